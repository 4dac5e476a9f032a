package com.pellatia.playerui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import com.android.vending.licensing.LicenseChecker;
import com.pellatia.clickhandlers.CSeekManager;
import com.pellatia.empNew.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.PellatiaAudioWidgetProvider;
import com.pellatia.library.PellatiaAudioWidgetProviderLarge;
import com.pellatia.library.PreferencesUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.SpectrumView;
import com.pellatia.utils.searchMusic;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlayerUI extends Activity implements IAlertCallback,
COptionMenuMain.OnMenuItemSelectedListener {

protected int						m_iCurPlayListIndex;
protected int						m_iActivePlayList;
protected String					m_szActivePlayListName = "";

ImageViewEffect							m_ivEffect;
SpectrumView										m_viewSpectrum;
boolean									m_bAutoMinimize;
protected boolean								m_bResumeNoChange;
public CTrackInfo 						m_CurTrack;
int											m_AppTermination;
private LicenseChecker						mChecker;
TelephonyManager 							telephonyManager;
PhoneStateListener							listener;
SharedPreferences 							myPreference;
int											m_iCrossFadeDuration;
int											m_iCrossFadeTimeOut;
int										m_iPlayListMode;
HomeKeyResumeTask							m_homeresume;
int											m_iTextChangeTimeout;		
boolean 									m_bIsBound = false;
private ServiceConnection 					mConnection;
Messenger 									mService = null;	
Messenger 									mMessenger;
boolean 									m_bServiceConnected = false;
boolean 									m_bGUIVisible;
int											scanOver;
private ScheduledExecutorService 			mTrackInfoChanger;
CCommandFramework							 m_cf;
CSeekManager								m_seekMgr;
HomeKeyResumeGUIupdateTask					m_homeresumeGUIupdateTask;



@Override
protected void onResume() 
{
	super.onResume();
	
	String strSDState = Environment.getExternalStorageState();
	// The else branch sets m_bSDCardNotMountedInOnCreate, and nothing here clears it, so once it
	// is set every later resume shows the dialog again, even after the card is mounted.
	if (strSDState.equals(Environment.MEDIA_MOUNTED) && m_bSDCardNotMountedInOnCreate == false) 
	{		
		IntentFilter      intentFilter;
		intentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		intentFilter.setPriority(1000);
		int pr = intentFilter.getPriority();
		CTrackInfo.logData("PlayerUI-OnResume, intent priority="+pr);
		COptionMenuMain.setOrientation(this);
		m_bAutoMinimize = myPreference.getBoolean("bautoMinimize", false);
		
		if (m_bAutoMinimize)
		{
			// scanOver is reset before the resume tasks start.
			scanOver = 0;
			m_homeresume = new HomeKeyResumeTask();
			m_homeresume.execute(this);
			CTrackInfo.logData("PlayerUI-OnResume, m_bAutoMinimize true" );
			m_homeresumeGUIupdateTask = new HomeKeyResumeGUIupdateTask();
			m_homeresumeGUIupdateTask.setContext(this);
			m_homeresumeGUIupdateTask.execute(this);
		}

		PreferencesUI.FolderScanExclusion_Process_Response(this, false);
		AudioService.registerForTimer(this);
		searchMusic.registerForSearch(this);
		// This must be set before LoadPlayer so LoadPlayer takes the visible path and does not
		// save last-played info.
		m_bGUIVisible = true;

		if (m_bServiceConnected)
		{
			CTrackInfo.logData("PlayerUI-OnResume calling loadplayer" );
			LoadPlayer();

			if (mService != null)
			{
				try 
				{
					mService.send(Message.obtain(null, 17, 1, 0));
				}
				catch (RemoteException e)
				{
				}
			}
		}


		// bautoMinimize is cleared after use, so it only affects the single resume that follows
		// the write.
		SharedPreferences.Editor ed2 = myPreference.edit();
		ed2.putBoolean("bautoMinimize", false);
		ed2.commit();
		m_bAutoMinimize = false;

		updateSkinIcons();
        CTrackInfo.logData("PlayerUI-OnResume End");

	}
	else
	{
		// onDestroy checks this same flag and skips the view and service cleanup while it is set.
		m_bSDCardNotMountedInOnCreate = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(CSkinManager.getSkinnedString(13496));
		builder.setMessage(CSkinManager.getSkinnedString(13495))
       	.setCancelable(false)
       	.setPositiveButton(CSkinManager.getSkinnedString(13291), new DialogInterface.OnClickListener() {
       		public void onClick(DialogInterface dialog, int id) {

       			// Message 2 goes out with replyTo before unbinding, while the binding still
       			// exists; mConnection is nulled so unbindService runs only once.
       			if (m_bIsBound && mService != null){
       				try {
       					Message msg1 = Message.obtain(null, 2);
       					msg1.replyTo = mMessenger;
       					mService.send(msg1);
       				} catch (RemoteException e) {
       				}
       				if (mConnection != null)
       				{
						unbindService(mConnection);
						mConnection = null;
						CTrackInfo.logData("Unbinding.");
       				}

       				m_bIsBound = false;
       			}
       			CTrackInfo.logData("calling finish activity as SDCARD is not mounted.");
       			finish();
       		}
       	});
       	AlertDialog alert = builder.create();
       	alert.show();
	}        
}

protected void LoadPlayer()
{
	CTrackInfo.logData("PlayerUI-LoadPlayer Start" );
	SendHideNotificationMsg();
	
	if (m_bGUIVisible == false)
		m_bResumeNoChange = false;
	else // when the GUI is visible, notify the service.
	{
		if (mService != null)
		{
			try 
			{
				mService.send(Message.obtain(null, 17, 1, 0));
			}
			catch (RemoteException e)
			{
			}
		}
	}

		PreferencesUI.applyTheme(PlayerUI.this);
		
		setPlaybackMode();
		SetupResumePosition();
		updateControls();
		updateSpectrumAnalyzer();
			
		searchMusic.resetSearchParams();
		String durationValue =  myPreference.getString("prefKeyCrossfadingDuration", "3");
		// parseInt throws NumberFormatException if the stored value is not an integer string; the
		// default "3" gives 3000 ms.
		int CFSec = Integer.parseInt(durationValue);
		
		boolean gapLess = myPreference.getBoolean("prefKeyGaplessPlayback", false);
		// Gapless playback forces a zero crossfade, so the timeout equals the full track time.
		if(gapLess)
		{
			CFSec = 0;
		}
		
		m_iCrossFadeDuration = CFSec*1000;
		// For example, a total of 200000 ms with a 3000 ms crossfade gives 197000. The result is
		// negative when the track is shorter than the crossfade.
		m_iCrossFadeTimeOut = m_CurTrack.m_iTotalTime - m_iCrossFadeDuration;
		
		// Only when the GUI is hidden are the last-played track and widget refreshes written out.
		if (m_bGUIVisible == false)
		{
			
			Intent intentLPT = new Intent();
			intentLPT.putExtra("PlayListId", m_iActivePlayList);
			intentLPT.putExtra("PlayListName", m_szActivePlayListName);
			intentLPT.putExtra("IndexNo", m_iCurPlayListIndex);
			intentLPT.putExtra("lptTrackId", m_CurTrack.m_iTrackId);
			intentLPT.putExtra("lptResumeTime", m_CurTrack.m_iElapsedTime);
			intentLPT.putExtra("lptTitle", m_CurTrack.m_sTitle);
			intentLPT.putExtra("lptAlbum", m_CurTrack.m_sAlbum);
			intentLPT.putExtra("lptArtist", m_CurTrack.m_sArtist);
			
			LastPlayedTrackInfo.Save(intentLPT, myPreference);
			
			Intent active = new Intent(this, PellatiaAudioWidgetProvider.class);
	        active.setAction(PellatiaAudioWidgetProvider.ACTION_WIDGET_UPDATE);
	        active.putExtra("msg", "Message for Button 1");
	        sendBroadcast(active);
	        
	        Intent activelarge = new Intent(this, PellatiaAudioWidgetProviderLarge.class);
	        activelarge.setAction(PellatiaAudioWidgetProviderLarge.ACTION_LARGE_WIDGET_UPDATE);
	        activelarge.putExtra("msg", "Message for Button 1");
	        sendBroadcast(activelarge);
			
			boolean bBackgroundPlaybackON =myPreference.getBoolean("prefKeyBackground", true);
			// Playback continues in the service only if it was playing, background playback is on,
			// no seek direction is stored and no seek is in progress.
			if(PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference)== true && bBackgroundPlaybackON == true && CSeekManager.getCurrentSeekDirection(myPreference) == 0 && (m_seekMgr.isSeeking() == false))
			{
				CTrackInfo.logData("PlayerUI::LoadPlayer, GuiVisible = false");
				int[] ia = new int[1];
				/******************COMMAND FRAMEWORK(PLS)**************************/
				m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, 9, ia);
				/****************************************************************/
				if (ia[0] >= 0)
					m_iCurPlayListIndex = ia[0];
				else
					m_iCurPlayListIndex = myPreference.getInt("IndexNo", m_iCurPlayListIndex);
				/*******************COMMAND FRAMEWORK(PLS)*****************************************/
				m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, 9, ia);
				// The second lookup overwrites the index chosen above with ia[0] as returned.
				m_iCurPlayListIndex = ia[0];
				CTrackInfo.logData("PlayerUI::LoadPlayer:: Playing m_iCurPlayListIndex" + m_iCurPlayListIndex);
				// onDestroy reads IsPlaybackOn to decide whether to stop AudioService.
				SharedPreferences.Editor edAudioOn = myPreference.edit();
		  		edAudioOn.putBoolean("IsPlaybackOn", true);
		  		edAudioOn.commit();
				if (mService != null)
				{
					try 
					{
						Message msg = Message.obtain(null, 3);
						Bundle b = new Bundle();
						b.putInt("PlayListId", m_iActivePlayList);
						b.putString("PlayListName", m_szActivePlayListName);
						b.putInt("lptTrackId", m_CurTrack.m_iTrackId); //last played trackId
						msg.setData(b);
						msg.replyTo = mMessenger;
						mService.send(msg);
				
					} 
					catch (RemoteException e)
					{
					}
				}
			}
			else
			{
		      CTrackInfo.logData("PlayerUI::onPause, Audio is not playing so reset isplaybackon");
			    SharedPreferences.Editor edAudioOff = myPreference.edit();
			    edAudioOff.putBoolean("IsPlaybackOn", false);
			    edAudioOff.commit();
			}
		}
		CTrackInfo.logData("sPlayerUI-LoadPlayer end" );

}

private boolean m_bSDCardNotMountedInOnCreate = false;
public static int g_iDestroyCallCnt = 0;

@Override
protected void onDestroy() 
{
	CTrackInfo.logData("PlayerUI::OnDestroy, Start" );
	if(m_AppTermination == 1)
	{
		// When m_AppTermination is 1, all cleanup is skipped and only the framework teardown runs.
		CTrackInfo.logData("PlayerUI::OnDestroy, PSEC Module Terminated Application" );
		super.onDestroy();
	}
	else
	{
		// This counts only the non-termination passes, including calls made through TimerFinish.
		g_iDestroyCallCnt++;
		String strSDState = Environment.getExternalStorageState();
		// This is the same condition as onResume, so the cleanup runs only if onResume took its
		// normal path.
		if (strSDState.equals(Environment.MEDIA_MOUNTED) && m_bSDCardNotMountedInOnCreate == false) 
		{

			if (m_ivEffect != null)
			{
				m_ivEffect.setErrorFlag();
				m_ivEffect.setTerminateEffect();			
				m_ivEffect.cleanImages();
				m_ivEffect = null;
			}	

			if(m_viewSpectrum != null)
			{
				CTrackInfo.logData("PlayerUI::OnDestroy, setting showspectrum false" );
				m_viewSpectrum.pauseSpectrumDisplay(true);
				m_viewSpectrum.setShowSpectrum(false);
			}
			else
			{
				CTrackInfo.logData("PlayerUI::OnDestroy, spectrumview is null" );
			}
			
			// Unregister the phone state listener
	       	if(telephonyManager != null)
	       	{
	       		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
	       	}
			if (mTrackInfoChanger != null) 
			{
			    // Disable new tasks from being submitted
				mTrackInfoChanger.shutdown();
			    // shutdown() does not interrupt running tasks. Tasks still running after
			    // m_iTextChangeTimeout ms are left to finish on their own.
			    try  
			    {
			      // Wait a while for existing tasks to terminate
					mTrackInfoChanger.awaitTermination(m_iTextChangeTimeout, TimeUnit.MILLISECONDS);
			    } 
			    catch (InterruptedException ie)
			    {
			      	ie.printStackTrace();
			    }
						
				mTrackInfoChanger = null;
						
				if(mChecker != null)
		   			mChecker.onDestroy();
			}

			if (myPreference != null)
			{
				// A missing key reads as false, which cancels the timer and stops the service.
				boolean bPlaybackOn =  myPreference.getBoolean("IsPlaybackOn", false);
				if (bPlaybackOn == false)
				{
					CTrackInfo.logData("PlayerUI::OnDestroy, Stop service called" );
					//unregister the alarm
					boolean timerStatus = PreferenceManagerEx.getTimerFlag(myPreference);
					if(timerStatus)
					{
						PreferenceManagerEx.setTimerFlag(myPreference, false);
						Intent updateIntent = new Intent(AudioService.TIMERCANCELCMD);
						// Only receivers registered at runtime get the cancel broadcast, not ones
						// declared in the manifest.
						updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						sendBroadcast(updateIntent);
					}


					stopService(new Intent(this, AudioService.class));
				}//if (bPlaybackOn == false)
			}

			// Views are detached from their drawables before the shared bitmaps are released.
			unbindDrawables(findViewById(R.id.playbackui_main_root));
			ImageViewEffect.releaseResourceBmp();
			
			if (m_viewSpectrum != null)
			{
				m_viewSpectrum.destroyView();
			}
			
			//Force garbage collector to get unused bitmap memory
			System.gc();
			Runtime.getRuntime().gc();    	       	
		}//if (strSDState.equals(Environment.MEDIA_MOUNTED))

		super.onDestroy();
		CTrackInfo.logData("PlayerUI::OnDestroy, End Cnt="+g_iDestroyCallCnt );
	}
}

private void unbindDrawables(View view) 
{
	if(view != null)
	{
	    // Clearing the callback stops the background drawable from holding a reference to this
	    // view.
	    if (view.getBackground() != null) 
	        view.getBackground().setCallback(null);
	    
	    if (view instanceof ViewGroup) 
	    {
	        // Children are visited before removeAllViews, because removing them first would make
	        // getChildCount return 0.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        
	        ((ViewGroup) view).removeAllViews();
	    }
    }

}

public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
{
   super.onCreateContextMenu(menu, v, menuInfo);
   // The context menu gets items only in playlist mode 1; otherwise it is left as the superclass
   // builds it.
   if(m_iPlayListMode == 1)
   {
		MenuInflater inflater = getMenuInflater();    
		inflater.inflate(R.menu.menu, menu);
   }
}


public void TimerFinish()
{
	// This runs the onDestroy teardown directly without calling finish(), so the activity itself
	// is not closed here.
	this.onDestroy();
}

}
