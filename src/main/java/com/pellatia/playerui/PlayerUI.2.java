package com.pellatia.playerui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import com.pellatia.clickhandlers.CSeekManager;
import com.pellatia.clickhandlers.ChangeFolderClickHandler;
import com.pellatia.clickhandlers.NextTrackClickHandler;
import com.pellatia.clickhandlers.PlayClickHandler;
import com.pellatia.clickhandlers.PrevTrackClickHandler;
import com.pellatia.clickhandlers.ShowPlaylistsClickHandler;
import com.pellatia.empNew.R;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;
import com.pellatia.library.PreferencesUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.RatePlayer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Activity for the main player screen. It checks storage and the file it was opened with, runs the
 * trial checks, and binds to the audio service through Messengers.
 */
public class PlayerUI extends Activity implements COptionMenuMain.OnMenuItemSelectedListener , IAlertCallback {
	/**
	 * This is static, so it counts onCreate calls across every PlayerUI instance in the process.
	 * The final log line of OnCreate_partial reports it.
	 */
	public static int g_iCreateCallCnt =0 ;
	private boolean m_bSDCardNotMountedInOnCreate ;

	protected int		m_iCurPlayListIndex;
	protected String	m_szActivePlayListName = "";
	protected int		m_iActivePlayList;
	protected boolean	m_bResumeNoChange ;

	public static int m_TryState = 3;
	static boolean m_TryStateFlag = false;
	String PublicSourceDirPath;
	int[] m_TryRemD;

	public static boolean m_bDoAutoRescan = false;
	public static boolean m_bAppVersionChanged = false;

	boolean m_bIsBound = false;
	Messenger mMessenger;
	Messenger mService = null;
	private ServiceConnection mConnection;
	NextTrackClickHandler m_NextBtnHandler;
	PlayClickHandler m_PlayBtnHandler;
	PrevTrackClickHandler m_PrevBtnHandler;
	
	CCommandFramework m_cf;
	ShowPlaylistsClickHandler m_ShowPlaylistBtnHandler;
	int m_iPlayListMode;

	COptionMenuMain mOptionMenu;
	CSeekManager m_seekMgr;
	GUIUpdateTask m_gut;
	public CTrackInfo m_CurTrack;
	String stateString;
	Animation m_BlinkAnimation;
	TelephonyManager telephonyManager ;
	PhoneStateListener listener ;
	SharedPreferences myPreference;
	int m_CILState;
	int m_AppTermination;
	int m_iTextChangeTimeout;

	private ScheduledExecutorService mTrackInfoChanger;
	private Handler mHandler;

	/**
	 * Runs on the mTrackInfoChanger thread. It does no work itself and only queues a message of
	 * type m_iTaskType to m_TaskHandler, whose thread does the work.
	 */
	private class UpdateCounterTask implements Runnable {
		int m_iTaskType;

		public UpdateCounterTask( int iType ) {
			m_iTaskType = iType; 
		}

		@Override
		public void run() {
			CTrackInfo.logData("in update counter thread run method.");
			Message msg;
			msg = Message.obtain(m_TaskHandler, m_iTaskType); 
			m_TaskHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CTrackInfo.logData("PlayerUI-onCreate Start");
		g_iCreateCallCnt++;
		// requestWindowFeature must run before any content is set on the window, so it comes ahead
		// of setupMainLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		CSkinManager.resetSkinObject();
		CSkinManager.getObj(this);
		CTrackInfo.logData("PlayerUI-onCreate,ExtStorageState=" + Environment.getExternalStorageState()) ;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			CTrackInfo.logData("PlayerUI-onCreate SDCARD NOT MOUNTED");
			m_bSDCardNotMountedInOnCreate = true ;
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setTitle(CSkinManager.getSkinnedString(13496));
			builder.setMessage(CSkinManager.getSkinnedString(13495))
			.setCancelable(false)
			.setPositiveButton(CSkinManager.getSkinnedString(13291), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The service is told to drop this client and then unbound only when both
					// m_bIsBound is set and mService is non-null. Otherwise the connection is left
					// as it is.
					if(m_bIsBound)
					{
						if(mService!=null)
						{
							try {
								Message msg = Message.obtain(null, 2);
								msg.replyTo = mMessenger;
								mService.send(msg);
							} catch (RemoteException e) 
							{
								// There is nothing special we need to do if the service
								// has crashed.
							}
							
							if( mConnection != null)
							{
								unbindService(mConnection);
								mConnection = null;
								CTrackInfo.logData("Unbinding.");
							}
							
							m_bIsBound = false;
						}
					}
					
					CTrackInfo.logData("calling finish activity as SDCARD is not mounted.");
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show() ;
		}
		else {
			String szPath = CTrackInfo.getExternalImageStorageRootPath() ;
			if (szPath.length()==0) {
				CTrackInfo.logData("------------------------calling finish activity as SDCARD is not accessed yet------------------------") ;
				Toast.makeText(getApplicationContext(), CSkinManager.getSkinnedString(13495), Toast.LENGTH_LONG).show() ;
				finish() ;
			}

			COptionMenuMain.setOrientation(this);
			PreferencesUI.setAlert(this);
			m_bIsBound = false;
			m_cf=AudioService.getCF(this);
			myPreference = PreferenceManager.getDefaultSharedPreferences(this);
			// This is written only when the key is absent, so a value the user already stored is
			// never overwritten.
			if(!myPreference.contains("prefKeyFSE0"))
			{
				SharedPreferences.Editor editor = myPreference.edit();
				editor.putBoolean("prefKeyFSE0",true);
				editor.commit();
			}
			Intent mIntent = getIntent();
			String TempScheme=mIntent.getScheme();
			String FileName = null;
			// Started with a file: remember its name and folder for the database lookup
			if (TempScheme != null)
			{
				boolean isFileFormatSupport = VerifyFileFormat();
				if(!isFileFormatSupport)	// The file format is not supported.
				{
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
					builder.setTitle(CSkinManager.getSkinnedString(13487));
					builder.setMessage(CSkinManager.getSkinnedString(13501))
					.setCancelable(false)
					.setPositiveButton(CSkinManager.getSkinnedString(13291), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if(m_bIsBound)
							{
								if(mService!=null)
								{
									try {
										Message msg = Message.obtain(null, 2);
										msg.replyTo = mMessenger;
										mService.send(msg);
									} catch (RemoteException e) 
									{
										// There is nothing special we need to do if the service
										// has crashed.
									}
									if( mConnection != null)
									{
										unbindService(mConnection);
										mConnection = null;
										CTrackInfo.logData("Unbinding.");
									}
									m_bIsBound = false;
								}
							}
							CTrackInfo.logData("calling finish activity as SDCARD is not mounted.");
							finish();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();	
					// Returning here skips all the setup below, so the activity only shows the
					// dialog and finishes when the button is pressed.
					return ;
				}
				if(TempScheme.equals("content")){
					FileName=ParseFileNameOW(mIntent.getData());

				}
				else{
					FileName=ParseFileName(mIntent.getDataString());
				}

				if(FileName!=null){  

					String sFilePathExcludeName=null;
					SharedPreferences myPreferenceTemp= PreferenceManager.getDefaultSharedPreferences(this);
					if(TempScheme.equals("content")){
						Uri uri = mIntent.getData();  
						Cursor cursor =getContentResolver().query(uri,new String[]{MediaStore.Images.Media.DATA},  null, null, null);  

						if (cursor.moveToFirst())
						{   
							sFilePathExcludeName= Uri.parse(cursor.getString(0)).getPath();
						}
						cursor.close(); 
					}
					else{
						String AudioFileDataString = mIntent.getDataString();
						String DecodedFileName = Uri.decode(AudioFileDataString);		

						String REmoveString="file://";
						sFilePathExcludeName=DecodedFileName.substring(REmoveString.length());
					}

					// This keeps the folder with its trailing slash, so "/sdcard/Music/a.mp3"
					// gives "/sdcard/Music/". A path with no slash gives an empty folder, since
					// lastIndexOf returns -1.
					sFilePathExcludeName = sFilePathExcludeName.substring(0, sFilePathExcludeName.lastIndexOf("/")+1);
					SharedPreferences.Editor pathEditor = myPreferenceTemp.edit();
					pathEditor.putString("FileNameToSearch", FileName);
					pathEditor.putString("FilePathExcludeName", sFilePathExcludeName);
					pathEditor.commit();

					SharedPreferences.Editor ed = myPreferenceTemp.edit();
					ed.putInt("FindFileInDatabaseStatus", 1);
					ed.commit();

				}			
			}
			String szCurVersion = "";
			try { szCurVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName; } 
			catch ( PackageManager.NameNotFoundException e) { e.printStackTrace(); }
			String szOldVersion = myPreference.getString("prefAppVersionStr", "");
			m_bDoAutoRescan = false;
			m_bAppVersionChanged = false;
			// This runs only when the stored version differs from the installed one. The new
			// version is then saved, so it runs once per version change.
			if ( szCurVersion.compareToIgnoreCase(szOldVersion) != 0 ) {
				Float f = 2.1185f;
				// A stored version that is missing or not a number stays at 2.1185 and so triggers
				// a rescan. For example "2.1" gives 2.1 <= 2.1185 and a rescan, while "2.2" does
				// not.
				try { f = Float.parseFloat(szOldVersion); } catch ( Exception parseError ) { /** Leave it at 2.1185 */ }
				if ( f <= 2.1185) m_bDoAutoRescan = true;
				SharedPreferences.Editor ed = myPreference.edit();
				ed.putString("prefAppVersionStr", szCurVersion);
				ed.commit();
				PreferenceManagerEx.setTimerFlag(myPreference, false);
				m_bAppVersionChanged = true;
			}

			boolean bPlaybackOn  =	myPreference.getBoolean("IsPlaybackOn", false);
			// The flag can be left true from an earlier run. It is cleared when the service has
			// not started, so the UI does not assume playback is on.
			if ( bPlaybackOn && AudioService.m_bServiceStarted == false ) {
				SharedPreferences.Editor ed = myPreference.edit();
				ed.putBoolean( "IsPlaybackOn", false );
				ed.commit();
			} 
			
			m_CurTrack=new CTrackInfo();
			m_CurTrack.clear();
			m_iPlayListMode=1;
			ChangeFolderClickHandler.getChangedFolderVariable();
			CSeekManager.setCurrentSeekDirection(myPreference, 0);
			CSeekManager.setCurrentSeekSpeed(myPreference, 1);
			PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1);
			m_bResumeNoChange = false;
			m_szActivePlayListName = COptionMenuMain.getPlaylistName(0);
			m_iCurPlayListIndex = 0;
			m_iActivePlayList = 0;

			FolderViewUI.setFolderPosition(myPreference.getInt("prefFolderPosition", 0), myPreference);
			// Update Artist Panel for last displayed panel
			int iPLId = myPreference.getInt("PlayListId", 0) - 15 ;
			if (iPLId<1 || iPLId>4) iPLId=0 ;
 
			AudioArtistUI.setGroupId(iPLId, COptionMenuMain.getPlaylistName(iPLId), myPreference);
			AudioArtistUI.setGroupPosition(myPreference.getInt("prefGroupPosition", 0), myPreference.getInt("prefGroupPositionChild", 0), myPreference);

			//Creating option menu
			mOptionMenu = new COptionMenuMain(2, this);

			mOptionMenu.setCallback(this);		// mOption menu is will help to handle events
			mOptionMenu.setLayoutInflater(getLayoutInflater()); 
	        mOptionMenu.setMenuListener(this);
	        mOptionMenu.setHideOnSelect(true);	/* Close popup on item select, Set false to keep popup open */
	        mOptionMenu.setItemsPerLineInPortraitOrientation(4);
	        mOptionMenu.setItemsPerLineInLandscapeOrientation(6);
	        
			PublicSourceDirPath = getApplicationInfo().publicSourceDir;
			m_TryState = m_cf.PSec_InitTry(getApplicationContext(), getContentResolver(),PublicSourceDirPath, m_TryRemD); 
			setupMainLayout();
			// The trial dialogs appear only when the service is not already running. A running
			// service goes straight to OnCreate_partial.
			if(!AudioService.isRunning())
			{
				// Each trial state sets m_TryStateFlag to true in its own path, either here for
				// state 4 or in the dialog buttons. It starts false for this check.
				m_TryStateFlag = false;
				if(m_TryState == 1)
				{
					// For state 1, the first element of m_TryRemD is passed to TrialPeriodMessage.
					int md = m_TryRemD[0];
					TrialPeriodMessage(PlayerUI.this, md);
				}
				else if (m_TryState == 2)
				{
					GracePeriodMessage(PlayerUI.this);
				}
				else if (m_TryState == 3)
				{
					TrialExpiredMessage(PlayerUI.this);
				}
				else if (m_TryState == 4)
				{
					m_TryStateFlag = true;
					OnCreate_partial();
				}
				else 
				{
					TrialExpiredMessage(PlayerUI.this);
				}
			}
			else
			{
				OnCreate_partial();
			}
		}
	}
	
	/**
	 * Second half of startup. It is reached directly for trial state 4 or a running service, or
	 * after the grace dialog is dismissed without going to the store.
	 */
	public void OnCreate_partial() 
	{
		// Obtain the TelephonyManager reference from system service
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		m_CILState = m_cf.PSec_Init(getApplicationContext(), getContentResolver(), "/data/");
		// Creating a call state listener
		listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					stateString = "Idle";
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					stateString = "Off Hook";
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					stateString = "Ringing";
					break;
				}
			}
		};

		// Register the listener with the telephony manager
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

		// set up the messenger and the connection to the audio service
		mMessenger=new Messenger(new IncomingHandler());
		// The connection is kept in mConnection so the terminate and dismiss paths can unbind it
		// and then null it, which prevents a second unbindService.
		mConnection =new ServiceConnection() 
		{

			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				mService=new Messenger(service);
				CTrackInfo.logData("Attached.");
				// The four button handlers must already exist when the service connects. They
				// receive mService so their clicks can message the service.
				m_PlayBtnHandler.setMessanger(mService);
				m_NextBtnHandler.setMessanger(mService);
				m_PrevBtnHandler.setMessanger(mService);
				m_ShowPlaylistBtnHandler.setMessanger(mService);
				try {
					// Message 1 carries mMessenger as replyTo, so the service can send updates
					// back to IncomingHandler. The unbind paths send message 2 with the same
					// replyTo.
					Message msg = Message.obtain(null, 1);
					msg.replyTo = mMessenger;
					mService.send(msg);
				}
				catch (Exception e) 
				{ 
					CTrackInfo.logData("Exception from OnServiceConnected."); 
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				// With mService null, the unbind paths skip both the send and unbindService.
				mService=null;
				CTrackInfo.logData("Disconnected.");
			}
		};

		m_seekMgr = new CSeekManager(this, myPreference, this);

		CTrackInfo.logData("-->> starting ServiceStartTask");
		ServiceStartTask sst =new ServiceStartTask(); 
		sst.setContext(this);
		sst.execute(this);	
		CTrackInfo.logData("-->> starting ServiceStartTask Done");

		CTrackInfo.logData("-->> starting GUT");
		m_gut = new GUIUpdateTask(); 
		m_gut.setContext(this);
		m_gut.execute(this);

		m_BlinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);

		mTrackInfoChanger = Executors.newSingleThreadScheduledExecutor();
        // The same m_iTextChangeTimeout is used as both the initial delay and the period. A period
        // of zero or less makes scheduleAtFixedRate throw.
        mTrackInfoChanger.scheduleAtFixedRate(new UpdateCounterTask(100), m_iTextChangeTimeout, m_iTextChangeTimeout,TimeUnit.MILLISECONDS);
        mHandler = new Handler();
		CTrackInfo.logData("PlayerUI-onCreate getPackageName()=" + getPackageName()) ;
		RatePlayer.incrementScore( myPreference, this ) ;
		CTrackInfo.logData("PlayerUI-onCreate End,Cnt=" + g_iCreateCallCnt) ;
	}

	/**
	 * This stops service updates, unbinds, records the termination cause, and marks playback as
	 * off. It does not finish the activity; callers do that.
	 */
	public void TerminateApplication(Context context, int iAppTermCause)
	{
		CTrackInfo.logData("calling finish activity.");
		// set the reason for application termination
		m_AppTermination = iAppTermCause;
		// Remove callbacks from the service so we stop getting updates from the 
		// service.
		if(m_bIsBound)
		{
			if(mService!=null)
			{
				try 
				{
					Message msg = Message.obtain(null, 2);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} 
				catch (RemoteException e) 
				{
					// There is nothing special we need to do if the service
					// has crashed.
				}

				if( mConnection != null)
				{
					unbindService(mConnection);
					mConnection = null;
					CTrackInfo.logData("Unbinding.");
				}

				m_bIsBound = false;
			}
		}

		// Set the flag in preferences saying that playback is off
		SharedPreferences.Editor ed = myPreference.edit();
		// This is committed here so the next onCreate does not read playback as on.
		ed.putBoolean("IsPlaybackOn",false);
		ed.commit();

		if (m_CurTrack != null) {
			m_CurTrack.m_iIsPlayed = -1;	// Terminated
		}
		CTrackInfo.logData("Application Terminated...");

		return;
	}
	/**
	 * Every path out of this dialog, whether store, close or cancel, terminates with cause 1 and
	 * finishes the activity.
	 */
	public void TrialExpiredMessage(Context context)
	{
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		builder.setTitle(CSkinManager.getSkinnedString(13479));
		builder.setIcon(CSkinManager.getObj(this).getSkinDrawable(2208));
		builder.setMessage(CSkinManager.getSkinnedString(13473));
		builder.setPositiveButton(CSkinManager.getSkinnedString(13296), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_TryStateFlag = true;
				// The store page opened is for this package name with "Unlocker" appended.
				COptionMenuMain.DisplayGooglePlayStore(context, getPackageName() + "Unlocker") ;
				TerminateApplication(context, 1) ;
				((Activity)context).finish();
			}
		});
		builder.setNegativeButton(CSkinManager.getSkinnedString(13519), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_TryStateFlag = true;
				TerminateApplication(context, 1) ;
				((Activity)context).finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				m_TryStateFlag = true;
				TerminateApplication(context, 1) ;
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show() ;
	}

	/**
	 * The store button terminates and finishes. The other button and cancelling both continue into
	 * OnCreate_partial, so startup completes.
	 */
	public void GracePeriodMessage(Context context) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		builder.setTitle(CSkinManager.getSkinnedString(13479));
		builder.setIcon(CSkinManager.getObj(this).getSkinDrawable(2208));
		builder.setMessage(CSkinManager.getSkinnedString(13339));
		builder.setPositiveButton(CSkinManager.getSkinnedString(13296), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_TryStateFlag = true;
				COptionMenuMain.DisplayGooglePlayStore(context, getPackageName() + "Unlocker") ;
				TerminateApplication(context, 1) ;
				finish();
			}
		});
		builder.setNegativeButton(CSkinManager.getSkinnedString(13314), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_TryStateFlag = true;
				OnCreate_partial();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				m_TryStateFlag = true;
				OnCreate_partial();
			}
		});
		AlertDialog alert = builder.create();
		alert.show() ;

	}

}
