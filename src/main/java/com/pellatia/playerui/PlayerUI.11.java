package com.pellatia.playerui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.ImageButton;
import android.widget.Toast;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.pellatia.clickhandlers.CSeekManager;
import com.pellatia.clickhandlers.ChangeFolderClickHandler;
import com.pellatia.clickhandlers.EffectsClickHandler;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.ExternalAALoader;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.PreferenceManagerEx;

public class PlayerUI extends Activity implements IAlertCallback,
COptionMenuMain.OnMenuItemSelectedListener{
	public static boolean m_NowPlayingPlaylist = false;
	
	
	public CTrackInfo m_CurTrack;

	CCommandFramework m_cf;
	COptionMenuMain mOptionMenu;
	SharedPreferences myPreference;
	
	GUIUpdateTask m_gut;

	public static int m_iManualTrackChange = 0;
	protected int m_iCurPlayListIndex;
	protected int m_iActivePlayList;
	protected String m_szActivePlayListName = "";
	protected boolean m_bResumeNoChange;
	EffectsClickHandler m_objEffectBtnHandler;
	ChangeFolderClickHandler m_NextFolderBtnHandler;
	ChangeFolderClickHandler m_PrevFolderBtnHandler;
	private static int m_iCurrentTime = 0;
	private static int m_iTotalTime = 0;
	
	boolean m_bIsBound = false;
	Messenger mService = null;
	Messenger mMessenger;
	private ServiceConnection mConnection;
	
	public ImageButton[] control_ib_Array;
	int m_ibAudioeffects;
	int m_ibPrevFolder;
	int m_ibNextFolder;
	
	ExternalAALoader extAlbumArtLoader = null;
	ImageViewEffect m_ivEffect;
	boolean m_bAutoMinimize;

	private Handler mHandler;

	int searchOver;
	
	
	@Override
	public void alertCallBack(String szNewStr, int id)
	{
		if( id == 2 )
		{
			int iTrackCount = 0;
			iTrackCount = m_cf.Pellatia_Command_GetTrackCount(
					m_iActivePlayList, m_szActivePlayListName);

			Intent mIntent 	= getIntent();
			if( szNewStr.length() == 0 )
			{
				// We have came from setting and cancelled.
				mIntent.putExtra("CallFromNotification", 2);
			}
			else
			{
				// After a rescan the player falls back to playlist 0 from its first track.
				m_iActivePlayList 		= 0;
				m_szActivePlayListName 	= COptionMenuMain.getPlaylistName( m_iActivePlayList );
				m_iCurPlayListIndex		= 0;
			
				mIntent.putExtra("CallFromNotification", -1);
				// Stop player because after deleting database, active
				// play list will point to all tracks list or it will be empty.
				m_cf.Pellatia_Command_Stop(1);
				// Saved playback state is reset only when it says playback was on.
				boolean bPlaybackOn = myPreference.getBoolean("IsPlaybackOn", false);
				if(bPlaybackOn){
					SharedPreferences.Editor ed = myPreference.edit();
					ed.putBoolean("IsPlaybackOn", false);
					ed.commit();
					PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1);
				}
			}
		
			// Stored so LoadPlayer reads the updated extras.
			setIntent(mIntent);
			
			// Enable the play controls only when the active play list
			// has tracks, then display the requested play list.
			if( iTrackCount <= 0 )
			{
				// hide all controls.
				CTrackInfo.logData("No Tracks");
				SetPlayControlAccess(false);
				LoadPlayer();
			}
			else
			{	SetPlayControlAccess(true);
				LoadPlayer();
			}
			AudioService.m_bIsRescanningMedia = false;
		}
		else if(id == 5)
		{
			int iStatus = mOptionMenu.AddToFavInNew(szNewStr);
			// Status 4 is reported as 0, and the now-playing case always reports 5.
			if( iStatus == 4 )
				iStatus = 0;
			
			if( m_NowPlayingPlaylist == true )
				iStatus = 5;
			
			mOptionMenu.DisplayAddToFavResult(szNewStr,iStatus);
			if(m_NowPlayingPlaylist)
			{
				// The static flag is cleared before going back, so later id-5 results are reported
				// without the override to 5.
				m_NowPlayingPlaylist = false;
				Partial_KeyDown();			
				COptionMenuMain.performBack(this);
			}
		}
		else if (id == 41)
		{
			CTrackInfo.logData("PlayerUI::AlertCallback TimerStop Message");
			PreferenceManagerEx.setTimerFlag(myPreference, false);
			PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1);
			AudioService.setResumeFlag(0);
			if(m_ivEffect != null)
			{
				m_ivEffect.setErrorFlag();
				m_ivEffect.setTerminateEffect();
				m_ivEffect.cleanImages();
				// Dropped after cleanup so no later call reaches the stopped effect.
				m_ivEffect = null;
			}
			if(extAlbumArtLoader != null)
			{
				extAlbumArtLoader.StopAADownload();
			}			
			if(mOptionMenu.isShowing()) {
				mOptionMenu.hide();
			}

			if(CSeekManager.getCurrentSeekDirection(myPreference) != 0) {
				ResetSeekSpeed();
			}
			
			if(PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference)){
				CTrackInfo.logData("PlayerUI::alertCallBack, Audio is not playing so stop");
				m_cf.Pellatia_Command_Stop(1);
			}
			if(m_bIsBound && mService != null)
			{
				try {
					// The message must go out while still bound; after unbinding the service may
					// be gone.
					Message msg = Message.obtain(null, 2);
	                msg.replyTo = mMessenger;
	                mService.send(msg);
				} catch (RemoteException e) {
					CTrackInfo.logData("Exception from alertCallBack.");
				}
				if(mConnection != null)
				{
		        	unbindService(mConnection);
		        	// Clearing the connection keeps a second pass from calling unbindService
		        	// twice, which Android rejects with an exception.
		        	mConnection = null;
		        	CTrackInfo.logData("Unbinding.");
				}
	        	// The bound flag is cleared even when no connection object was left.
	        	m_bIsBound = false;
			}
			finish();
		}
		else if( id == 21 )
		{
			// There are no more files in the current group.
			
			if(mOptionMenu.isShowing()) {
				mOptionMenu.hide();
			}

			// Let discuss the situation, when EOD comes just
			// followed by EOT, but nothing is being played between 
			// these.
			if( m_CurTrack.m_iTrackPlayed == 1 )
			{
				CTrackInfo.logData("We are Between EOD and EOT");
				if(m_ivEffect != null)
				{
					m_ivEffect.setErrorFlag();
				}
				// Cleared before stopping so the next end-of-group message does not stop again.
				m_CurTrack.m_iTrackPlayed = 0;
				m_cf.Pellatia_Command_Stop(1);
			}
			
			if( szNewStr.length() != 0 )
			{
				ResetSeekSpeed();
				
				int iIndexNo = 0;
				// With sort order 1, playback of the new group starts at its last track: 12 tracks
				// per folder gives IndexNo 11. Otherwise it starts at index 0.
				if( mOptionMenu.getSortOrder() == 1 )
				{
					// For Hierarchical Display cases.
					if( m_iActivePlayList != 17
							&& m_iActivePlayList != 16
							&& m_iActivePlayList != 19 )
						iIndexNo = FolderViewUI.getTracksPerFolder() -1;
					else
						iIndexNo = AudioArtistUI.getTracksPerGroup() -1;
				}
				
				Intent mIntent = getIntent();
				mIntent.putExtra("PlayListName", szNewStr);
				mIntent.putExtra("PlayListId", m_iActivePlayList);
				mIntent.putExtra("IndexNo", iIndexNo);
				mIntent.putExtra("CallFromNotification", 0);
				mIntent.putExtra("TrackTitle", "");
				setIntent(mIntent);
				
				AudioService.setResumeFlag(0);
				// Load new play list
				LoadPlayer();				
			}
		}
		else if (id == 22)
		{
			updateNextPrevIcons();
			updatePlayIcon();
		}
		else if (id == 23)
		{
			updatePlayIcon();
		}
		
		else if (id == 39)
		{
			SharedPreferences.Editor ed = myPreference.edit();
			ed.putBoolean("bautoMinimize", false);
			ed.commit();
			
			m_bAutoMinimize = false;				

			Intent intent = new Intent();
			
			// split() treats the separator as a regular expression. Fields are 0
			// CallFromNotification, 1 PlayListId, 2 PlayListName, 3 IndexNo, 4 TrackTitle. Fields
			// 0, 1 and 3 must parse as integers, or parseInt throws here.
			String []Data = szNewStr.split(CTrackInfo.STR_FIELD_SEPARATOR);
				
			if(Data.length>=5)
			{
				m_bResumeNoChange = false;
				
				intent.putExtra("TrackTitle", Data[4]);
				intent.putExtra("CallFromNotification", Integer.parseInt(Data[0]));
				intent.putExtra("IndexNo", Integer.parseInt(Data[3]));
				intent.putExtra("PlayListName", Data[2]);
				intent.putExtra("PlayListId", Integer.parseInt(Data[1]));
				// A fresh Intent replaces the old one, so extras not set above are dropped. With
				// fewer than five fields the current intent is kept.
				setIntent(intent);
			}
			else
			{
				CTrackInfo.logData("No proper data is sent from Search Activity");
			}
		}
		
		else if(id == 111) {
			// Without the effects button the icon lives in the option menu instead.
			if(control_ib_Array[m_ibAudioeffects]!=null) {
				int iAudioEffectIcon = m_objEffectBtnHandler.getEffectIcon(10976);
				control_ib_Array[m_ibAudioeffects].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(iAudioEffectIcon));
			}
			else {
				mOptionMenu.updateEffectsIcon(m_objEffectBtnHandler.getOptionMenuIconAsPerEffectStatus());
			}
		}
	}

	private void SendHideNotificationMsg() {
		if(mService != null)
		{
			// Sent only when a service messenger exists; the bound flag is not checked.
			Message msg2Service = Message.obtain(null, 6);
			msg2Service.replyTo = mMessenger;
			try {
				mService.send(msg2Service);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void OpenBookmarkActivity(int iMode)
	{
		int iTrackCount = m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList, m_szActivePlayListName);
		// Bookmarks are looked up only when the active list has tracks and a track id other than
		// -1 is set.
		if(iTrackCount > 0 && m_CurTrack.m_iTrackId != -1){
			// One-element array used as an out parameter for the bookmark count.
			int[] iaBookmarksCount = new int[1];
			m_cf.Pellatia_Command_GetAudioBookmarks(m_CurTrack.m_iTrackId, iaBookmarksCount);
			if(iaBookmarksCount[0]<=0) {
				Toast.makeText(this, CSkinManager.getSkinnedString(13283), Toast.LENGTH_SHORT).show();
			}
			else {
				ResetSeekSpeed();
				Intent mIntent = new Intent();
				mIntent.setClassName(this.getPackageName(), "com.pellatia.playerui.BookmarkUI");
				mIntent.putExtra("track_id", m_CurTrack.m_iTrackId);
				mIntent.putExtra("bm_mode", iMode);
				// The request code carries the mode: mode 1 gives 9997, so the result handler must
				// subtract 9996.
				startActivityForResult(mIntent, iMode + 9996);
			}
		}
		else {
			Toast.makeText(getApplicationContext(), CSkinManager.getSkinnedString(13278), 
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;
	private int m_bLicenseChackComplete;
	
	private void doCheck()
	{
		setProgressBarIndeterminateVisibility(true);
		mChecker.checkAccess(mLicenseCheckerCallback);
	}
	
	private void displayResult(final String result) 
	{
		// Posting through the handler lets callers on any thread show the toast, which needs a
		// looper thread.
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(PlayerUI.this, result, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The id is ignored, so every dialog request builds this same dialog. Each of its three exits
	 * marks the check complete, stops the update task and its progress dialog, and finishes the
	 * activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		return new AlertDialog.Builder(this)
				.setTitle(CSkinManager.getSkinnedString(13356))
				.setMessage(CSkinManager.getSkinnedString(13355))
				.setPositiveButton(CSkinManager.getSkinnedString(13286), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						m_bLicenseChackComplete = 1;
						COptionMenuMain.DisplayGooglePlayStore(PlayerUI.this, getPackageName());
						
						if( m_gut != null )
						{							
							if (m_gut.dialog != null && m_gut.dialog.isShowing() )
								m_gut.dialog.dismiss();
							
							m_gut.cancel(true);
						}
					
						finish();
					}
				})
				.setNegativeButton(CSkinManager.getSkinnedString(13292), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						m_bLicenseChackComplete = 1;
						if( m_gut != null )
						{							
							if (m_gut.dialog != null && m_gut.dialog.isShowing() )
								m_gut.dialog.dismiss();
							
							m_gut.cancel(true);
						}
						finish();
					}
				})
				.setOnCancelListener( new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						m_bLicenseChackComplete = 1;	
						if( m_gut != null )
						{							
							if (m_gut.dialog != null && m_gut.dialog.isShowing() )
								m_gut.dialog.dismiss();
							
							m_gut.cancel(true);
						}
						finish();
					}
				})
				
				.setIcon(CSkinManager.getObj(this).getSkinDrawable(2208)).create();
	}
		
	// This function moves the current file to the next or previous folder
	// depending upon the view between list, sorted listed by folder or 
	// sort by artist
	private void MoveToNextPlaylistGroup()
	{
		// if m_iManualTrackChange < 0 then move to the previous folder	
		if( m_iActivePlayList == 21 )
		{
			// Negative change moves to the previous folder by simulating the folder button click;
			// zero or positive moves forward.
			if( m_iManualTrackChange < 0 )
				m_PrevFolderBtnHandler.onClick(control_ib_Array[m_ibPrevFolder]);
			else
				m_NextFolderBtnHandler.onClick(control_ib_Array[m_ibNextFolder]);
		}
		else if( m_iActivePlayList == 17
				|| m_iActivePlayList == 16
				|| m_iActivePlayList == 19 )
		{
			// Get the next group to be played.
			String szNextGroupName = AudioArtistUI.MoveToNewGroup( 
									m_iActivePlayList, myPreference, m_iManualTrackChange );
			
			CTrackInfo.logData("--------->" + szNextGroupName );
			// This runs the id-21 branch before the empty-name check, so an empty name still hides
			// the menu and may stop a track, but loads nothing. The return then skips the
			// direction toast.
			alertCallBack(szNextGroupName, 21 );
			
			if( szNextGroupName.length() == 0 )
			{
				Toast.makeText(this, "SOMETHING WRONG IN MOVE TO NEXT GROUP.", Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// Zero counts as forward.
		if( m_iManualTrackChange >= 0 )
			Toast.makeText(this, CSkinManager.getSkinnedString(13364), 
															Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, CSkinManager.getSkinnedString(13385), 
															Toast.LENGTH_SHORT).show();
	}
	
	public static int getCurrentTime()
	{
		return m_iCurrentTime;
	}
	
	public static int getTotalTime()
	{
		return m_iTotalTime;
	}
	
	@Override
	public boolean onSearchRequested(){
		final ProgressDialog dialog;
			
		// The busy flag stays set until the fill ends and is cleared on the UI thread together
		// with the dialog.
		PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, true);
		
		dialog = ProgressDialog.show(PlayerUI.this, "", 
		        CSkinManager.getSkinnedString(13440), true);

		 Thread backgroundThread = new Thread(new Runnable() { 
	            @Override
	            public void run() {
	                // do the thing that takes a long time 
                	m_cf.Pellatia_Command_FillMusicDatabase();		                	
                	
	                PlayerUI.this.runOnUiThread(new Runnable() {
	                    public void run() { // finished 
	                        dialog.dismiss();
	                        PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, false);
	                        searchOver = 1;
	                    }
	                }); 
	                
	            }
	        });
	        backgroundThread.start(); 
		
		// Returns at once; the search UI opens while the database fill is still running on the
		// background thread.
		return super.onSearchRequested();
	}
	
}
