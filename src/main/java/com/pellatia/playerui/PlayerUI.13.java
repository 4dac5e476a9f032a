package com.pellatia.playerui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.pellatia.clickhandlers.CSeekManager;
import com.pellatia.clickhandlers.ChangeFolderClickHandler;
import com.pellatia.library.AudioService;
import com.pellatia.library.EffectsManager;
import com.pellatia.library.PellatiaAudioWidgetProvider;
import com.pellatia.library.PellatiaAudioWidgetProviderLarge;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CRepeatMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.SpectrumView;

/**
 * This activity shows playback and reacts to messages from the audio service through
 * IncomingHandler.
 */
public class PlayerUI extends Activity implements IAlertCallback, COptionMenuMain.OnMenuItemSelectedListener {
	
	SpectrumView m_viewSpectrum;
	ImageViewEffect m_ivEffect;
	int m_iCrossFadeDuration;
	public TextView[] control_tv_Array;
	public SeekBar[] control_sb_Array;
	// Array Index in Control UI
	int m_tvElapseTime,m_sbbarSeek;
	boolean m_bGUIVisible, m_bIsBound = false;
	Messenger mService = null,mMessenger;
	CCommandFramework m_cf;
	CSeekManager m_seekMgr;
	int m_iNextCount;
	int m_iUpdateDisp;
	SharedPreferences myPreference;
	private boolean m_bAvoidCrossFade;
	protected String m_szActivePlayListName = "";
	protected boolean m_bResumeNoChange;
	protected int m_iCurPlayListIndex;
	protected int m_iActivePlayList;
	public CTrackInfo m_CurTrack;
	private static int m_iCurrentTime = 0, m_iTotalTime = 0;
	boolean m_bServiceConnected=false;
	/**
	 * <code>m_iAAViewWidth</code>Width of AlbumArt View
	 */
	private int m_iAAViewWidth;
	/**
	 * <code>m_iAAViewHeight</code>Height of AlbumArt View
	 */
	private int m_iAAViewHeight;
	private ServiceConnection mConnection ;
	private CRepeatMain m_objRepeat;
	int ErrtrackPlayed;

	/**
	 * Handler for messages from Background Service 
	 */
	class IncomingHandler extends Handler {

		private long lStart;
	
		/**
		 * -1 means no pending next track. The value is kept between messages.
		 */
		private int m_iNextTrackId = -1;
	
		@Override
		public void handleMessage(Message msg) {
			// LoadPlayer runs only for the first message with what 4. After that,
			// m_bServiceConnected sends every message to the else branch.
			if( msg.what == 4 && !m_bServiceConnected)
			{
				CTrackInfo.logData("PlayerUI::handleMessage calling loadplayer");
				
				if(m_CurTrack.m_iTrackId==-5){
					
					m_bResumeNoChange = false;
					
				}
				LoadPlayer();
				m_bServiceConnected = true;
    		}
			else
			{
		    	// Bundle.getInt returns 0 for a missing key, so any message without a "msg" entry
		    	// is handled by the error branch for code 0.
		    	int iMsg = msg.getData().getInt("msg");
		    	
				CTrackInfo.logData( "PlayerUO:Got msg from Service");
					    
		    	if (iMsg == 1) {
		    		ErrtrackPlayed = 0;
		    		int iNewTime = msg.getData().getInt("elapseTime");
		    		
		    		int iSeekDir = CSeekManager.getCurrentSeekDirection(myPreference);
		    	     
		    		// Example: direction 1 and speed 2 give a step of 2000. With 10000 shown, a
		    		// reported 11000 is ignored and 12000 is accepted. This keeps service updates
		    		// from pulling the seek bar back while a seek is running.
		    		int iIncrTime = (iSeekDir * CSeekManager.getCurrentSeekSpeed(myPreference) * 1000);
		    		
  					// Only directions -1, 0 and 1 can pass this test. Any other direction value
  					// drops every time update.
  					if (  ((iSeekDir ==1) && ( iNewTime >= (m_CurTrack.m_iElapsedTime + iIncrTime )))  ||
  							((iSeekDir ==-1) && ( iNewTime <= (m_CurTrack.m_iElapsedTime + iIncrTime )))  ||
  							(iSeekDir ==0 )
  						)
  					{
  						m_CurTrack.m_iElapsedTime = iNewTime;
  		    		
  			    		CTrackInfo.logData("PlayerUI::Elapse Time#" + m_CurTrack.m_iElapsedTime);
  			    		
  			    		// The time is capped at the total, so the text and seek bar never pass the
  			    		// track length.
  			    		if(m_CurTrack.m_iElapsedTime > m_CurTrack.m_iTotalTime)
  			    		{
  			    			CTrackInfo.logData("Elapse Time Larger than total time. ElapseTime="+m_CurTrack.m_iElapsedTime+" TotalTime="+m_CurTrack.m_iTotalTime);
  			    			m_CurTrack.m_iElapsedTime = m_CurTrack.m_iTotalTime;
  			    		}
  			    		String s = m_CurTrack.getElspasedTime();
  			    		control_tv_Array[m_tvElapseTime].setText(s);
  			    		control_sb_Array[m_sbbarSeek].setProgress(m_CurTrack.m_iElapsedTime);
  				    	// These fields are static, so every instance of this class shares them.
  				    	m_iCurrentTime = m_CurTrack.m_iElapsedTime; 
  				    	m_iTotalTime = m_CurTrack.m_iTotalTime;
  					}

    		}
    	
    		else if (iMsg == 7){
    			int flag=ChangeFolderClickHandler.getChangedFolderVariable();
    			// The folder flag is set only when it is still 0.
    			if(flag==0){
    				ChangeFolderClickHandler.setChangedFolderVariable();
    			}
    			
    		}
    		else if (iMsg == 100 )
    		{
    			// Message 100 ends the effect. Its images are released and the crossfade flag is
    			// cleared.
    			if ( m_ivEffect != null)
    			{
    				m_ivEffect.cleanImages();
    				m_ivEffect = null;
    			}				
				int iResult = msg.getData().getInt("result");
				
				if ( iResult == 2 )
				{
					updateAlbumArt();
				}
				
				SharedPreferences.Editor editor = myPreference.edit();
		    	editor.putBoolean("DoingCrossFade", false);
		    	editor.commit();
    		}
		    else if (iMsg == 2){

		    	lStart = System.currentTimeMillis(); 
		    	// While seeking, the next track id is not read and no effect starts. A paused
		    	// state is only reset.
		    	if (!m_seekMgr.isSeeking())
	    		{
	    			m_iNextTrackId = msg.getData().getInt("nextTrackId");
	    			// A negative id has its sign bit set. Example: 0x80000005 (-2147483643) masks
	    			// to 5. This path starts the effect without the short-track test and without
	    			// setting "DoingCrossFade".
	    			if(m_iNextTrackId<0){
	    				// Clear the sign bit to get the next track id
	    				m_iNextTrackId = 0x7FFFFFFF & m_iNextTrackId;
	    				m_ivEffect = new ImageViewEffect(m_CurTrack.m_iTrackId , m_iNextTrackId, m_viewSpectrum, m_cf, m_iCrossFadeDuration, PlayerUI.this, m_iAAViewWidth, m_iAAViewHeight  );
	    				m_ivEffect.setCurrentImage(m_viewSpectrum.getImageObject());
	    				m_ivEffect.setReplyMessenger( mMessenger);
	    				m_ivEffect.setContext(PlayerUI.this);
	    				m_ivEffect.setProgressText(CSkinManager.getSkinnedString(13267));
	    				m_ivEffect.execute();
	    			}
	    			else if( PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference) && !m_bAvoidCrossFade )
	    			{
	    				// This check stops a second effect from starting while one is still
	    				// running.
	    				if ( m_ivEffect != null)
	    				{
	    					CTrackInfo.logData("CrossFADE 111, Already fading, task is not Null");
	    				}
	    				else 
	    				{
	    					int[] iaDuration = new int[1];
	    					m_cf.Pellatia_Command_GetTrackInfo(m_iNextTrackId, 6, iaDuration);
	    		    			   
	    					// Short tracks are played gapless instead of cross faded
	    					if(   iaDuration[0] < 16000 )
	    					{
	    						EffectsManager.CF_SetGapless(myPreference, m_cf);
	    						// Nothing in this handler sets the flag back to false. While it is
	    						// true, the test above fails and later messages take the skipped
	    						// path.
	    						m_bAvoidCrossFade = true;
	    						CTrackInfo.logData("CrossFADE 111, AV No CrossFade");
	    					}
	    					else
	    					{
	    						EffectsManager.CF_Restore(myPreference, m_cf);
	    						m_bAvoidCrossFade = false;
	    						CTrackInfo.logData("CrossFADE 111, AV CrossFade YES");
	    					}
	    			   
	    					if( m_bAvoidCrossFade == false )
	    					{
	    						CTrackInfo.logData("CrossFADE 111, applied");
	    						// "DoingCrossFade" stays true until message 100, message 3 or the
	    						// general error branch clears it.
	    						SharedPreferences.Editor editor = myPreference.edit();
	    						editor.putBoolean("DoingCrossFade", true );
	    						editor.commit();
	    					   
	    						m_ivEffect = new ImageViewEffect(m_CurTrack.m_iTrackId , m_iNextTrackId, m_viewSpectrum, m_cf, m_iCrossFadeDuration, PlayerUI.this, m_iAAViewWidth, m_iAAViewHeight  );
	    						m_ivEffect.setCurrentImage(m_viewSpectrum.getImageObject());
	    						m_ivEffect.setReplyMessenger( mMessenger);
	    						m_ivEffect.setContext(PlayerUI.this);
	    						if ( myPreference.getBoolean("prefKeyGaplessPlayback", false ) == false && 
	    								Integer.parseInt(myPreference.getString("prefKeyCrossfadingDuration", "3")) != 0 )
	    						{
	    							m_ivEffect.setProgressText(CSkinManager.getSkinnedString(13268));
	    						}
	    						else
	    						{
	    							m_ivEffect.setProgressText(CSkinManager.getSkinnedString(13340));
	    						}
	    						m_ivEffect.execute();
	    						m_iNextTrackId=-1;
	    					}
	    					else
	    					{
	    						if ( m_ivEffect != null)
	    						{
	    							m_ivEffect.cleanImages();
	    							m_ivEffect = null;
	    						}
	    				    	
	    						// With no fade, the current id moves to the pending next track, so
	    						// the next play command starts that track. m_iNextTrackId keeps
	    						// its value between messages, so it may hold an earlier id.
	    						if ( m_iNextTrackId != -1 )
	    						{
	    							m_CurTrack.m_iTrackId = m_iNextTrackId;
	    							CTrackInfo.logData("Track Id updated as EOD detected and player is in pause state, so next play command should play next track" );
	    						}
	    				    
	    						CTrackInfo.logData("CrossFADE111, Skipped");
	    					}
	    				}
	    			}
	    			else
	    			{
	    				if ( m_ivEffect != null)
	    				{
	    					m_ivEffect.cleanImages();
	    					m_ivEffect = null;
	    				}
	    				
	    				if ( m_iNextTrackId != -1 )
	    				{
	    					m_CurTrack.m_iTrackId = m_iNextTrackId;
	    					CTrackInfo.logData("Track Id updated as EOD detected and player is in pause state, so next play command should play next track" );
	    				}
	    				
	    				CTrackInfo.logData("CrossFADE111, Skipped");
	    			}
				}
				else if (PreferenceManagerEx.isCurrentPlaybackStatePaused(myPreference))
		    	{
					PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1);
		    	}    			
	    			
	    		ErrtrackPlayed = 0;
	               
		    	m_CurTrack.m_iTrackPlayed = 1;

		    	if (CCommandFramework.FORCE_BETA_VERSION)
		    	{
		    		boolean isBetaVersion = msg.getData().getBoolean("beta");
		    		if (isBetaVersion == true)
		    		{
		    			Toast.makeText(PlayerUI.this, CSkinManager.getSkinnedString(13378), Toast.LENGTH_LONG).show();
		    		}
		    	}                                                                                          

		    	int seekDir = CSeekManager.getCurrentSeekDirection(myPreference);
		    	// A backward seek does not move to the next track.
		    	if (seekDir >= 0)
		    	{
		    		CTrackInfo.logData("PlayerUI::Handler::Sending ChangeTrack");
		    		handleChangeTrack(1, 0);
		    	}
	      		    	    
	    	    }
	    	    else if (iMsg == 3) 
	    	    {
	    	    	// lStart is set only by message 2, so this time is measured from that message.
	    	    	// It is 0 if message 2 never came.
	    	    	CTrackInfo.logData("Time:: EOD-EOT=" + (System.currentTimeMillis() - lStart));
					m_iUpdateDisp++;
					CTrackInfo.logData("-----------------------::NextCnt=" + m_iNextCount + ", UpdateDispCnt=" + m_iUpdateDisp );

	    	    	// The effect is only asked to stop here. Message 100 later cleans up its
	    	    	// images and drops the reference.
	    	    	if ( m_ivEffect != null)
		    		{
	    	    		m_ivEffect.setTerminateEffect();
		    		}

	    	    	SharedPreferences.Editor editor = myPreference.edit();
	    	    	editor.putBoolean("DoingCrossFade", false);
	               	editor.commit();
	    	    	
	    			int lptTrackId = msg.getData().getInt("lptTrackId");
	    			
	    			CTrackInfo.logData( "Updateing GUI Display, TrackID=" + lptTrackId);
	    			
	    			// A negative id marks the end of the playlist
	    			if( lptTrackId < 0 )
	    			{
	    				// Moving to the next playlist group returns early and skips the track
	    				// reset below. The saved fields are read after MoveToNextPlaylistGroup, so
	    				// they show the state that call leaves.
	    				if (CTrackInfo.IsAdvancePlaylistOptionAllowed(myPreference,m_iActivePlayList))
	    				{  
	    					AudioService.m_bAllowActionProcessing = true;
	    					int flag=ChangeFolderClickHandler.getChangedFolderVariable();
	    					if(flag==0){
	    						ChangeFolderClickHandler.setChangedFolderVariable();
	    					}
	    					MoveToNextPlaylistGroup();
	    					Intent intentLPT = new Intent();
	    					intentLPT.putExtra("PlayListId", m_iActivePlayList);
	    					intentLPT.putExtra("PlayListName", m_szActivePlayListName);
	    					intentLPT.putExtra("IndexNo", m_iCurPlayListIndex);
	    					intentLPT.putExtra("lptTrackId", m_CurTrack.m_iTrackId);
	    					intentLPT.putExtra("lptResumeTime", m_CurTrack.m_iElapsedTime);
	    					intentLPT.putExtra("lptTitle", m_CurTrack.m_sTitle);
	    					intentLPT.putExtra("lptAlbum", m_CurTrack.m_sAlbum);
	    					intentLPT.putExtra("lptArtist", m_CurTrack.m_sArtist);				    				
	    					LastPlayedTrackInfo.Save(intentLPT, myPreference );
	    					Intent active = new Intent(PlayerUI.this, PellatiaAudioWidgetProvider.class);
	    					active.setAction(PellatiaAudioWidgetProvider.ACTION_WIDGET_UPDATE);
	    					active.putExtra("msg", "Message for Button 1");
	    					sendBroadcast(active);
	    					Intent activelarge = new Intent(PlayerUI.this, PellatiaAudioWidgetProviderLarge.class);
	    					activelarge.setAction(PellatiaAudioWidgetProviderLarge.ACTION_LARGE_WIDGET_UPDATE);
	    					activelarge.putExtra("msg", "Message for Button 1");
	    					sendBroadcast(activelarge);
	    				    		
	    					AudioService.updateLPT();
	    				    		
	    					CTrackInfo.logData("after MoveToNextPlaylistGroup");
	    				    	
	    					return;
	    				}

	    				if (m_viewSpectrum != null)
	    				{
	    					// Hide spectrum view and show album
	    					// art.
	    					m_viewSpectrum.pauseSpectrumDisplay(true);
	    					m_viewSpectrum.setShowSpectrum(false);
	    				}
	    				ErrtrackPlayed = 0;
	    				PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1);
	    				updatePlayIcon();
	    				String s = m_CurTrack.getElspasedTime();
	    				control_tv_Array[m_tvElapseTime].setText(s);
	    				control_sb_Array[m_sbbarSeek].setProgress(m_CurTrack.m_iElapsedTime);
	    				// The sign bit is cleared so that the track reset below works on a
	    				// positive id.
	    				lptTrackId &= 0x7FFFFFFF;
	    				SendHideNotificationMsg();
	    			}
	    			  	    		
	    			m_CurTrack.m_iTrackId = lptTrackId;
	    			m_CurTrack.m_iElapsedTime = 0;
	    			m_CurTrack.m_iTrackPlayed = 0;
	    			// The return value is reused as a status, and 0 counts as success. The track
	    			// fields were reset before this call, so they stay cleared if it fails.
	    			lptTrackId = m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack );
	    			m_iCurrentTime = 0;

	    			if ( lptTrackId != 0 )
	    				CTrackInfo.logData("Updateing GUI Display::GetTrackInfo Failed#" + lptTrackId);
	    			else
	    				CTrackInfo.logData("Updateing GUI Display::GetTrackInfo Passed");
	    				
	    			ResetSeekSpeed();
	    			updateControls();
	    			updateAlbumArt();
	    				
	    			// Action processing is turned back on only after the display has been updated.
	    			AudioService.m_bAllowActionProcessing = true;

	    	    }
	    		else if( iMsg == 0 ) 
	    		{
	    			
	    			int status=msg.getData().getInt("ErrorCode");
	    			CTrackInfo.logData("Player Handle, Error handled, Error is " + status);
					// Unmounted external storage takes priority over the reported error code.
					if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
					{
						
						boolean bPlaystate = myPreference.getBoolean("Playstate", false );
						if (bPlaystate == true) {
							control_sb_Array[m_sbbarSeek].setProgress(0);
							control_tv_Array[m_tvElapseTime].setText("00:00");
							performPlayBtnClick();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								PlayerUI.this);
						builder.setTitle(CSkinManager
								.getSkinnedString(13496)
								);
						builder.setMessage(
								CSkinManager
										.getSkinnedString(13495))
								.setCancelable(false)
								.setPositiveButton(
										CSkinManager
												.getSkinnedString(13291),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// The service is sent message 2 before unbinding. A
												// RemoteException is only logged, and the unbind
												// still happens. Setting mConnection to null stops a
												// second unbind.
												if (m_bIsBound
														&& mService != null) {
													try {
														Message msg = Message
																.obtain(
																		null,
																		2);
														msg.replyTo = mMessenger;
														mService.send(msg);
													} catch (RemoteException e) {

									    				CTrackInfo.logData("Exception from SDCARD Error.");
													}
									    			if(mConnection!=null){
									    				unbindService(mConnection);
									    				mConnection = null;
									    				CTrackInfo.logData("Unbinding.");
									    			}
													m_bIsBound = false;
												}
												m_cf.Pellatia_Command_Stop(1);
												ErrtrackPlayed = 0;
												PreferenceManagerEx
														.setCurrentPlaybackState(
																myPreference,
																-1);
												updatePlayIcon();
												AudioService.m_bAllowActionProcessing = true;
												CTrackInfo.logData("PUC_ERROR handler, calling finish activity as SDCARD is not mounted.");

												finish();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();

					}
					else
					{
						
						// Code -100 only shows a toast. Code -103 moves on to the next track. Code
						// -555 stops playback and waits for the dialog. Code -222 shuts down the
						// application.
						if (status == -100)
						{
							
						Toast.makeText(PlayerUI.this,CSkinManager.getSkinnedString(13511), Toast.LENGTH_SHORT).show();
							
						}
						else if (status == -103)
						{
							ResetSeekSpeed();
							handleChangeTrack(1, 0);
							Toast.makeText(PlayerUI.this,CSkinManager.getSkinnedString(13484), Toast.LENGTH_SHORT).show();
							
						}
						else if (status == -555)
						{
							m_cf.Pellatia_Command_Stop(1);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									PlayerUI.this);
							builder.setTitle(CSkinManager
									.getSkinnedString(13265)
									);
							builder.setMessage(
									CSkinManager
											.getSkinnedString(13264))
									.setCancelable(false)
									.setPositiveButton(
											CSkinManager
													.getSkinnedString(13291),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													if (m_bIsBound
															&& mService != null) {
														try {
															Message msg = Message
																	.obtain(
																			null,
																			2);
															msg.replyTo = mMessenger;
															mService.send(msg);
														} catch (RemoteException e) {

										    				CTrackInfo.logData("Exception from Phy. mem alloc fail.");
														}
										    			if(mConnection!=null){
										    				unbindService(mConnection);
										    				mConnection = null;
										    				CTrackInfo.logData("Unbinding.");
										    			}
														m_bIsBound = false;
													}
													CTrackInfo.logData("PUC_ERROR handler error -555, calling finish activity as SDCARD is not mounted.");

													finish();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
							
						}
						else if (status == -222)
						{
							Context context=PlayerUI.this;
							TerminateApplication(context, 0);
							((Activity) context).finish();
							
						}
						else
						{
							if ( m_ivEffect != null )
				    		{
			    				m_ivEffect.setErrorFlag();
		 	            		m_ivEffect.setTerminateEffect();
				    		}
						
				    		SharedPreferences.Editor editor = myPreference.edit();
				    		editor.putBoolean("DoingCrossFade", false );
				        	editor.commit();
				        	
				        	if(m_CurTrack.m_iTrackPlayed == 1)
				    		{
				    			m_CurTrack.m_iTrackPlayed = 0;
				    		}
							
					    	// make sure error message got viewed by the user 
							if ( m_bGUIVisible == true )
							{
								// The dialog waits for the user. The skip to the next track
								// happens only when OK is pressed.
								AlertDialog.Builder builder = new AlertDialog.Builder(PlayerUI.this);
				    	    	
				    	    	builder.setTitle(CSkinManager.getSkinnedString(13502));
				    	    	builder.setMessage(CSkinManager.getSkinnedString(13503))
				    	    		   .setCancelable(false)
				    	    		   .setPositiveButton(CSkinManager.getSkinnedString(13291), new DialogInterface.OnClickListener() {
				    	    		       public void onClick(DialogInterface dialog, int id) {
				    	    		    	   SharedPreferences preferm_objRepeat = PreferenceManager.getDefaultSharedPreferences(PlayerUI.this);
				    	    		
				    		    	            m_objRepeat.isRepeatOneMode();
				    		    	            
				    		    	            // ErrtrackPlayed counts failed tracks in a row.
				    		    	            // Messages 1 and 2 and the end-of-playlist path set
				    		    	            // it back to 0. When it reaches the playlist's track
				    		    	            // count, every track has failed. Example: 4 tracks
				    		    	            // and 4 errors in a row switch off repeat, and
				    		    	            // playback is stopped if "Playstate" is true.
				    		    	            ErrtrackPlayed = ErrtrackPlayed+1;
    		       									int mListSize = m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList,m_szActivePlayListName);
			    		     		CTrackInfo.logData("mListSize of video playlist is="+mListSize);
			    		     		CTrackInfo.logData("track played is"+ErrtrackPlayed);
		    		       						if(mListSize==ErrtrackPlayed){
		    		       							
		    		     							if ((m_objRepeat.getRepeatMode() == 1) || (m_objRepeat.isRepeatOneMode() == 1))
			    		    	            		{
			    		    	            			CTrackInfo.logData("In If loop m_iRepeatMode is"+m_objRepeat.getRepeatMode());
		    		    	            				m_objRepeat.setRepeatMode(0);
			    		    	            			ErrtrackPlayed=0;
			    		    	            		}
		    		     							boolean bPlaystate = preferm_objRepeat.getBoolean("Playstate", false );
					    						if (bPlaystate == true) {
					    							control_sb_Array[m_sbbarSeek].setProgress(0);
					    							control_tv_Array[m_tvElapseTime].setText("00:00");
					    							performPlayBtnClick();
					    							ErrtrackPlayed=0;
					    						}
		    		       						}
				    		    	            CTrackInfo.logData("m_iRepeatMode is"+m_objRepeat.getRepeatMode());
				    		    	    			AudioService.m_bAllowActionProcessing = true;
				    		    	    			// The skip to the next track still runs after the
				    		    	    			// all-failed check, even when repeat was switched
				    		    	    			// off.
				    		    	    			handleChangeTrack(1, 1);
				    	    		       }
				    	    		   });
				    	    	AlertDialog alert = builder.create();
				    	    	alert.show();
							}
						
							else
							{
								Toast.makeText(PlayerUI.this,
										CSkinManager.getSkinnedString(13502) +" "+
										CSkinManager.getSkinnedString(13503) , Toast.LENGTH_SHORT).show();
								
								SharedPreferences preferm_objRepeat = PreferenceManager.getDefaultSharedPreferences(PlayerUI.this);
		    		
		    	            	m_objRepeat.isRepeatOneMode();
		    	            
		    	            	// This is the same failure counting as in the dialog, but it runs
		    	            	// at once because no visible screen can show the dialog.
		    	            	ErrtrackPlayed = ErrtrackPlayed+1;
				       			int mListSize = m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList, m_szActivePlayListName);
			     				CTrackInfo.logData("mListSize of video playlist is="+mListSize);
			     				CTrackInfo.logData("track played is"+ErrtrackPlayed);
		       						if(mListSize==ErrtrackPlayed){
		       							
		     							if ((m_objRepeat.getRepeatMode() == 1) || (m_objRepeat.isRepeatOneMode() == 1))
			    	            		{
		     								CTrackInfo.logData("In If loop m_iRepeatMode is"+m_objRepeat.getRepeatMode());
		    	            				m_objRepeat.setRepeatMode(0);
		    	            				ErrtrackPlayed=0;
			    	            		}
		     							boolean bPlaystate = preferm_objRepeat.getBoolean("Playstate", false );
					    					if (bPlaystate == true) {
					    						control_sb_Array[m_sbbarSeek].setProgress(0);
					    						control_tv_Array[m_tvElapseTime].setText("00:00");
					    						performPlayBtnClick();
					    						ErrtrackPlayed = 0;
					    					}
		       						}
		     							CTrackInfo.logData("m_iRepeatMode is"+m_objRepeat.getRepeatMode());
		    	    			AudioService.m_bAllowActionProcessing = true;
		    	    			handleChangeTrack(1, 1); 
							}
						}
						// This runs for every error code while storage is mounted, including after
						// finish() for code -222.
						ResetSeekSpeed();
					}
								
	    		}
	    		else if (iMsg == 35) 
	    		{
	    	        int iNewPlaybackState = msg.getData().getInt("newState");
	    	    	
	    	        // The new state is stored before updateControls reads it.
	    	        PreferenceManagerEx.setCurrentPlaybackState(myPreference, iNewPlaybackState);
	    	        updateControls();
	    	        
	    	        AudioService.m_bAllowActionProcessing = true;
	    			CTrackInfo.logData("PlayerUI::Handler::UPDATE PLAYBACK STATE");
	    		    
	    	    }
	    		else if (iMsg == 36)
	    		{
	    		     CTrackInfo.logData("PlayerUI::MSG_SRV_GUI_TIMER_EXPIRE");
	    			 alertCallBack("", 41 );
	    	    }
	    		else
			{
				// Unknown codes are only logged.
				CTrackInfo.logData("PlayerUI::Handler::Unknown Message=" + iMsg );
			}
	    		}
	    		
		}
	}
}
