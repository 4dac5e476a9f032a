package com.pellatia.playerui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.widget.ImageButton;
import android.widget.Toast;
import com.pellatia.clickhandlers.NextTrackClickHandler;
import com.pellatia.library.AudioService;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;

/**
 * Player screen. SetupResumePosition uses the CallFromNotification extra, the stored preferences
 * and the resume flag to decide whether the current track is kept, resumed, restarted or replaced.
 */
public class PlayerUI extends Activity 
	implements IAlertCallback, COptionMenuMain.OnMenuItemSelectedListener
{
	public CTrackInfo m_CurTrack;	
	protected boolean m_bResumeOn;
	protected boolean m_bResumeNoChange;
	protected int m_iActivePlayList;
	protected int m_iCurPlayListIndex;
	protected String m_szActivePlayListName= "";
	NextTrackClickHandler m_NextBtnHandler;
	COptionMenuMain mOptionMenu;			//Option menu
	SharedPreferences myPreference;
	CCommandFramework m_cf;
	Messenger mService = null;
	public ImageButton[] control_ib_Array;
	Messenger mMessenger;
	int m_ibNext;
	boolean m_bTrackChangeCalled;
	/**
	 * Function Name-SetupResumePosition
	 * Description-This function sets up the resume position depending on whether the user has selected a track from the list, pressed the next or previous button, or auto playback is off.
	 * It gets the useful information from the last played track information. Depending on that information the player stops or starts the playback as per user's selection or whether the
	 * playback is on or off.
	 * @return void
	 */
	private void SetupResumePosition()
	{
		Intent mIntent = getIntent();
		boolean bPlaybackOn= myPreference.getBoolean("IsPlaybackOn", false);
		int iCalledFromNotification = mIntent.getIntExtra("CallFromNotification", -1);
		// A missing PlayListId or IndexNo defaults to the current member, so such an Intent
		// compares as the current position in the checks below.
		int iCurPLID = mIntent.getIntExtra("PlayListId", m_iActivePlayList);
		// getStringExtra gives null when the extra is absent; codes 0 and 1 call compareTo on this
		// name, so they need PlayListName present.
		String szPLName = mIntent.getStringExtra("PlayListName");
		String TitleName = mIntent.getStringExtra("TrackTitle");
		int iTrackIndex= mIntent.getIntExtra("IndexNo", m_iCurPlayListIndex);
		int resumeflag=AudioService.getResumeFlag();

		//Resume flag 2: take the index from the last played track
		if(resumeflag==2)
		{
			iTrackIndex=LastPlayedTrackInfo.GetInt("IndexNo", myPreference);
			// Only the local copy is cleared, so a flag of 2 counts as 0 below and still allows
			// the resume-from-time path; the stored flag changes only in the screen check that
			// follows.
			resumeflag=0;
		}
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean bIsScreenOn = pm.isScreenOn();
		// resumeflag was already read above, so clearing the stored flag does not affect this
		// pass; with the screen off the stored flag is kept for a later pass.
		if(bIsScreenOn)
			AudioService.setResumeFlag(0);

		//Case 1:
		//Playback was on; Before this activity was called from UI, 
		//  Playback was stopped by stop button from notification bar
		//Status:From Stopped/Paused state goes to Paused state
		//If Playback was on and any change to pl/index/track is done from notification bar
		// actually the change is stored. 
		if(bPlaybackOn && m_bResumeNoChange == false)
		{
			//Get playlist/index/trackid info and store it in playerts local members
			m_szActivePlayListName= myPreference.getString("PlayListName",
					COptionMenuMain.getPlaylistName(0));
			// Members are reloaded from the stored preferences, so later comparisons against the
			// Intent use the stored position; the index is then recovered from the track id
			// through a one-element out array.
			m_iActivePlayList = myPreference.getInt("PlayListId", 0);
			m_CurTrack.m_iElapsedTime=LastPlayedTrackInfo.GetInt("lptResumeTime", myPreference);
			CTrackInfo.logData("Playerui::GetElapseTime=Resumetime="+m_CurTrack.m_iElapsedTime);
			m_CurTrack.m_iTrackId= LastPlayedTrackInfo.GetInt("lptTrackId", myPreference);
			CTrackInfo.logData("Playerui::GetElapseTime=TrackIDDD="+m_CurTrack.m_iTrackId);
			int iaCurrentIndex[]=new int[1];
			m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, 
					9, iaCurrentIndex);
			m_iCurPlayListIndex= iaCurrentIndex[0];
			CTrackInfo.logData("SetupResumePosition:: bPlaybackOn is true,m_iCurPlayListIndex"+m_iCurPlayListIndex);
		}
		CTrackInfo.logData("iCalledFromNotification is"+iCalledFromNotification);
		if(iCalledFromNotification == 4)
		{
			performPlayBtnClick();
			//Set iCalledFromNotification to 0 as the application will be called from resume also here
			mIntent.putExtra("CallFromNotification", 0);
		}
		//Case if called from now playing list.
		else if(iCalledFromNotification == 5)
		{
			CTrackInfo.logData("Called From Now playing ui");
			if(m_bResumeNoChange)	//case for backbutton coming back to now playlist
			{
				//reset the m_bResumeNoChange to false to indicate a normal call
				m_bResumeNoChange = false;
				CTrackInfo.logData("pressed back from now playing ui");
			}
			else 	//case for play track button clicked from now playing list
			{
				int iStatus = 0;
				CTrackInfo.logData("either same or diff track is selected");
				
				int []piTrackIdList= new int[1];
				int []piTrackFilledCount= new int[1];
				// On a non-zero status only a log line is written; piTrackIdList[0] keeps its
				// default 0 and still takes part in the comparison below. The other GetTrackList
				// calls in this method behave the same way.
				iStatus= m_cf.Pellatia_Command_GetTrackList(13, szPLName, iTrackIndex,
						1, piTrackIdList, piTrackFilledCount);
				if(iStatus!=0)
					CTrackInfo.logData("setupPlayerUI::GetTrackList Failed#"+iStatus);				
				CTrackInfo.logData("iTrackIndex="+iTrackIndex+" TrackId="+piTrackIdList[0]);
				CTrackInfo.logData("m_iCurPlayListIndex="+ m_iCurPlayListIndex+
									" m_CurTrack.m_iTrackId="+m_CurTrack.m_iTrackId);
				
				if(iTrackIndex==m_iCurPlayListIndex && piTrackIdList[0]==m_CurTrack.m_iTrackId)
				{
					CTrackInfo.logData("Same track is selected, resume if paused");
					// The play click is sent only in the paused state; if the same track is
					// already playing, nothing is sent.
					if(PreferenceManagerEx.isCurrentPlaybackStatePaused(myPreference)==true)
					{
						CTrackInfo.logData("Same track is selected, Resumed Same track");
						performPlayBtnClick();
					}
				}
				else 	//Case if user click on a different track and playback is on.
				{
					CTrackInfo.logData("stop playback");
					// The stop and the stored state -1 come before the members change and before
					// the play click, so that click acts on the newly chosen track.
					m_cf.Pellatia_Command_Stop(1);
					PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1); //ST_STOPPED
					//Set local variables
					m_iActivePlayList= iCurPLID;
					m_iCurPlayListIndex= iTrackIndex;
					m_szActivePlayListName= szPLName;
					CTrackInfo.logData("SetupResumePosition:: after stop(1)," +
							"m_iCurPlayListIndex"+m_iCurPlayListIndex);
					m_CurTrack.m_iTrackId= piTrackIdList[0];
					m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack);
											
					CTrackInfo.logData("Setting active index of now playing list");
					m_cf.Pellatia_Command_SetActivePlayList(-1, "", iTrackIndex);				
				
					performPlayBtnClick();
					m_bTrackChangeCalled= true;
					updateAlbumArt();
				}		
			}//if(m_bResumeNoChange)
		}//if(iCalledFromNotification)
		//Case from Lock screen
		else if(iCalledFromNotification == 1)
		{
			if(m_bResumeNoChange)	//case for backbutton coming back to main window
			{
				//reset the m_bResumeNoChange to false to indicate a normal call
				m_bResumeNoChange = false;
			}
			else if(bPlaybackOn && szPLName.compareTo((String)CSkinManager.getSkinnedString(
					13518))!=0)
			{

				// With playback on and a name other than skinned string 13518, only the UI is
				// refreshed and the state set to 1; the members loaded above are kept.
				int iStatus= m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack);
				if(iStatus!=0)
					CTrackInfo.logData("SetupResumePos::GetTrackInfo Failed#"+iStatus);
				else
					CTrackInfo.logData("SetupResumePos::GetTrackInfo Passed");
				//playback on
				PreferenceManagerEx.setCurrentPlaybackState(myPreference, 1);
				updatePlayIcon();
				updateAlbumArt();
			}
			else
			{
				//initialise the member values from the last played track
				//Set default values, Call setup playerui.
				if(LastPlayedTrackInfo.IsLastPlayedTrackInfoPresent(myPreference))
				{
					//Get playlist/index/trackid info and store it in playerts local members
					m_iActivePlayList = LastPlayedTrackInfo.GetInt("PlayListId", myPreference);
					m_szActivePlayListName = LastPlayedTrackInfo.GetString("PlayListName", myPreference);
					m_iCurPlayListIndex= LastPlayedTrackInfo.GetInt("IndexNo", myPreference); 
					CTrackInfo.logData("SetupResumePosition:: LPT available, m_iCurPlayListIndex"+m_iCurPlayListIndex);
					// A name equal to skinned string 13518 always starts at index 0, whatever
					// index was stored.
					if(m_szActivePlayListName.compareTo((String)CSkinManager.getSkinnedString(
							13518))==0)
						m_iCurPlayListIndex=0;
				}
				else
				{
					m_iCurPlayListIndex=0;
				}
				int iStatus= setupPlayerUI();
				if(iStatus!=0)
				{

					Toast.makeText(PlayerUI.this, String.format(
							(String)CSkinManager.getSkinnedString(
									13499), 
									m_szActivePlayListName), Toast.LENGTH_SHORT).show();
					SetPlayControlAccess(false);					
				}
				else	//Get info succesful
				{	
					SetPlayControlAccess(true);

					boolean bAutoStartPlayback =PreferenceManagerEx.getAutoPlayFlag(
							myPreference);
					
					if(bAutoStartPlayback == true)
					{

						m_bResumeOn = myPreference.getBoolean("prefKeyResume", true); 
						int iLastTrackId = myPreference.getInt("lptTrackId", -1);
						// The track resumes from its stored time only if the resume preference
						// (default true) is on and the stored id matches the loaded track; the
						// play click comes first and the seek follows it.
						if(m_bResumeOn && iLastTrackId ==m_CurTrack.m_iTrackId )
						{
							CTrackInfo.logData("Resume on 1");
							m_CurTrack.m_iElapsedTime=LastPlayedTrackInfo.GetInt("lptResumeTime", myPreference);
							performPlayBtnClick();
							CTrackInfo.logData("playback off, PlayFromTime="+m_CurTrack.m_iElapsedTime);
							perform_PlayFrom(m_CurTrack.m_iElapsedTime);
						}
						else
						{
							CTrackInfo.logData("Resume off 1");
							// Otherwise the track is stopped first, so the play click below starts
							// it from the beginning.
							m_cf.Pellatia_Command_Stop(1);
							performPlayBtnClick();	
						}
					}//if(bAutoStartPlayback == true)
					else
					{
						//Stop playback
						m_cf.Pellatia_Command_Stop(1);
						// With auto-play off, the current position is sent to the bound service as
						// message 18 and also written to preferences; commit writes synchronously.
						if(mService != null)	//if bound to service
						{
							try
							{
								Message msg= Message.obtain(null, 
										18);
								Bundle b = new Bundle();
								b.putInt("PlayListId", m_iActivePlayList);
								b.putString("PlayListName", m_szActivePlayListName);
								b.putInt("lptTrackId", m_CurTrack.m_iTrackId);
								b.putInt("lptResumeTime", m_CurTrack.m_iElapsedTime);
								b.putInt("IndexNo", m_iCurPlayListIndex);
								msg.setData(b);					
								msg.replyTo = mMessenger;
								// If send throws RemoteException, the preference writes below are
								// skipped because they follow it in the same try; the exception is
								// otherwise ignored.
								mService.send(msg);					
								//Also store the trackid
								SharedPreferences.Editor ed = myPreference.edit();
								ed.putInt("lptTrackId", m_CurTrack.m_iTrackId);
								ed.putInt("lptResumeTime", m_CurTrack.m_iElapsedTime);
								CTrackInfo.logData("Service::SetTrackID::TrackID="+m_CurTrack.m_iTrackId);
								ed.commit();
							} 
							catch (RemoteException e)
							{
							}
						}//	if(mService != null)						
					}//if(bAutoStartPlayback == true)
				}
			}
		}
		else if(m_bResumeNoChange)
		{
			// Any code not handled above with m_bResumeNoChange set only clears the flag; no
			// playback or UI change is made.
			m_bResumeNoChange = false;
		}
		//playback is on
		else if(bPlaybackOn)
		{
			if(iCalledFromNotification == -1)
			{
				if(m_bResumeNoChange == true)
				{
					m_bResumeNoChange = false;
				}
				else
				{
					// m_iCurPlayListIndex is already set 
					// Just initialise the UI
					int iStatus= m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack);
					if(iStatus!=0)
					{
						CTrackInfo.logData("SetupResumePos::GetTrackInfo Failed#"+iStatus);
						//assumption playback is stopped
						//Close the command framework
						m_cf.Pellatia_Command_Stop(1);
						PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1);
						updatePlayIcon();
						Toast.makeText(PlayerUI.this, CSkinManager.getSkinnedString(
								13486), Toast.LENGTH_SHORT).show();	
					}
					else
					{
						CTrackInfo.logData("SetupResumePos::GetTrackInfo Passed");						
						PreferenceManagerEx.setCurrentPlaybackState(myPreference, 1);
						updatePlayIcon();
						updateAlbumArt();
					}
				}
			}
			// This is a plain if, not else-if, so code -1 passes the block above and then matches
			// none of 2, 0 or 6.
			if(iCalledFromNotification == 2)	//From Lock screen
			{
				int iStatus= m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack);
				if(iStatus!=0)
					CTrackInfo.logData("SetupResumePos::GetTrackInfo Failed#"+iStatus);
				else
					CTrackInfo.logData("SetupResumePos::GetTrackInfo Passed");
				//playback on
				//playback state
				PreferenceManagerEx.setCurrentPlaybackState(myPreference, 1);
				updatePlayIcon();

				//Now Get the cover art and title,album.
				updateAlbumArt();
			}
			else if(iCalledFromNotification == 0)  	//from notif
			{
				//Check with the preference
				int piTrackIdList[]= new int[1];	//array of 1
				int piTrackFilledCount[]=new int[1];			
				int iStatus= m_cf.Pellatia_Command_GetTrackList(iCurPLID, szPLName,
						iTrackIndex, 1, piTrackIdList, piTrackFilledCount);
				if(iStatus!=0)	//if fetch of trackid failed
					CTrackInfo.logData("setupPlayerUI::GetTrackList Failed#"+iStatus);
				
				//Check if this list is same as current.
				if(iCurPLID == m_iActivePlayList && iTrackIndex== m_iCurPlayListIndex
					&& szPLName.compareToIgnoreCase(m_szActivePlayListName)==0
					&& piTrackIdList[0]== m_CurTrack.m_iTrackId || resumeflag==1)
				{
					//Show playlist and index and track title and cover art
					iStatus= m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack);
					if(iStatus!=0)
						CTrackInfo.logData("SetupResumePos::GetTrackInfo Failed#"+iStatus);
					else
						CTrackInfo.logData("SetupResumePos::GetTrackInfo Passed");

					PreferenceManagerEx.setCurrentPlaybackState(myPreference, 1);
					updatePlayIcon();

					//Now Get the cover art and title,album.
					updateAlbumArt();
				}
				else
				{
					//call stop
					m_cf.Pellatia_Command_Stop(1);
					PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1); //ST_STOPPED
					//Set local variables
					m_iActivePlayList= iCurPLID;
					m_iCurPlayListIndex= iTrackIndex;
					m_szActivePlayListName= szPLName;
					CTrackInfo.logData("SetupResumePosition:: after stop(1)," +
							"m_iCurPlayListIndex"+m_iCurPlayListIndex);
					
					//populate UI, 
					setupPlayerUI();
					//send play command
					performPlayBtnClick();
				}	
			}
			else if(iCalledFromNotification == 6)  	//from notif
			{
				//Check with the preference
				int piTrackIdList[]= new int[1];	//array of 1
				int piTrackFilledCount[]=new int[1];
				
				if(AudioService.gettrackstatus()==false)
				{
					// The dialog does not block; the track list fetch below runs at once, and only
					// the positive button sets the track status back to true.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(CSkinManager.getSkinnedString(13487));
					builder.setMessage(CSkinManager.getSkinnedString(13501))
					       .setCancelable(false)
					       .setPositiveButton(CSkinManager.getSkinnedString(13291), 
					    		   new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   AudioService.settrackstatus(true);
					    }});
					AlertDialog alert = builder.create();
					alert.show();
				}
				
				int iStatus= m_cf.Pellatia_Command_GetTrackList(iCurPLID, szPLName,
						iTrackIndex, 1, piTrackIdList, piTrackFilledCount);
				if(iStatus!=0)	//if fetch of trackid failed
					CTrackInfo.logData("setupPlayerUI::GetTrackList Failed#"+iStatus);
				
				//Check if this list is same as current.
				if(iCurPLID == m_iActivePlayList && iTrackIndex== m_iCurPlayListIndex
					&& piTrackIdList[0]== m_CurTrack.m_iTrackId)
				{
					//Show playlist and index and track title and cover art
					iStatus= m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack);
					if(iStatus!=0)
						CTrackInfo.logData("SetupResumePos::GetTrackInfo Failed#"+iStatus);
					else
						CTrackInfo.logData("SetupResumePos::GetTrackInfo Passed");

					PreferenceManagerEx.setCurrentPlaybackState(myPreference, 1);
					updatePlayIcon();
					//Now Get the cover art and title,album.
					updateAlbumArt();
				}
				else
				{
					//call stop
					m_cf.Pellatia_Command_Stop(1);
					PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1); 
					//Set local variables
					m_iActivePlayList= iCurPLID;
					m_iCurPlayListIndex= iTrackIndex;
					m_szActivePlayListName= szPLName;
					CTrackInfo.logData("SetupResumePosition:: after stop(1)," +
							"m_iCurPlayListIndex"+m_iCurPlayListIndex);
					
					//populate UI, 
					int iRet = setupPlayerUI();
					if(iRet == 0)
					{
						performPlayBtnClick();
					}
					else
					{
						Toast.makeText(PlayerUI.this, CSkinManager.getSkinnedString(
								13501), Toast.LENGTH_SHORT).show();
						
						SetPlayControlAccess(false);
					}
				}	
			}
		}//if(bPlaybackOn)
		else		//Playback is off
		{
			
			if(iCalledFromNotification == 0)
			{
				//Set default values, Call setup playerui.
				int iStatus = 0;
				// Unlike the playback-on path, the title is compared too; TitleName comes from the
				// Intent and is dereferenced here, so code 0 with playback off needs the
				// TrackTitle extra.
				if(iCurPLID == m_iActivePlayList && iTrackIndex== m_iCurPlayListIndex &&
						szPLName.compareToIgnoreCase(m_szActivePlayListName)==0 && 
						TitleName.compareToIgnoreCase(m_CurTrack.m_sTitle)==0)
				{					
					iStatus = m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack);
					if(iStatus!=0)
					{
						CTrackInfo.logData("SetupResumePos call4m=0::GetTrackInfo Failed#"+iStatus);
						// If the track info cannot be loaded, a click on the next button is
						// simulated, so playback moves on from the track that failed.
						m_NextBtnHandler.onClick(control_ib_Array[m_ibNext]);
					}
					else
					{
						CTrackInfo.logData("SetupResumePos call4m=0::GetTrackInfo Passed");
						if(PreferenceManagerEx.isCurrentPlaybackStatePaused(myPreference) ==true)
							performPlayBtnClick();
						updateAlbumArt();
					}
					CTrackInfo.logData("SetupResumePos call4m=0::return");
					// Returning skips the generic setup below; on a mismatch the stop falls
					// through to the final else, where code 0 keeps the Intent's playlist, name
					// and index.
					return;
				}
				else
				{					
					//stop since not same call stop
					m_cf.Pellatia_Command_Stop(1);
				}
			}
			if(iCalledFromNotification == 2)
			{
				int iStatus= m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack);
				if(iStatus!=0)
					CTrackInfo.logData("SetupResumePos call4m=2::GetTrackInfo Failed#"+iStatus);
				else
					CTrackInfo.logData("SetupResumePos call4m=2::GetTrackInfo Passed");

				//Now Get the cover art and title,album.
				updateAlbumArt();
				//Playback Off, send Play command
				if(PreferenceManagerEx.isCurrentPlaybackStatePaused(myPreference) ==true)
					performPlayBtnClick();	//this run of the code will place play call on pause state
			}
			else	//call back in any state other than 2
			{
				if(iCalledFromNotification==-1)
				{
					if(LastPlayedTrackInfo.IsLastPlayedTrackInfoPresent(myPreference))
					{
						//Get playlist/index/trackid info and store it in playerts local members
						iCurPLID = LastPlayedTrackInfo.GetInt("PlayListId", myPreference);
						szPLName = LastPlayedTrackInfo.GetString("PlayListName", myPreference);
						iTrackIndex = LastPlayedTrackInfo.GetInt("IndexNo", myPreference); 
						CTrackInfo.logData("SetupResumePosition:: iCalledFromNotification=-1," +
								"m_iCurPlayListIndex"+iTrackIndex);
					}
					else
					{
						iCurPLID = m_iActivePlayList;
						szPLName = m_szActivePlayListName;

						//Get last PlayList Id and index here to maintain Asc and Desc Order
						if(mOptionMenu.getSortOrder()!=0){
								int mListSize= m_cf.Pellatia_Command_GetTrackCount(
								iCurPLID, szPLName);
								// With a non-zero sort order the last position is used: a list of
								// 10 tracks gives index 9, and an empty list gives -1.
								iTrackIndex = mListSize - 1;
						}
						else
							iTrackIndex = 0;
					}
				}
				else if(iCalledFromNotification==6)
				{
					if(AudioService.gettrackstatus()==false)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(CSkinManager.getSkinnedString(13487));
						builder.setMessage(CSkinManager.getSkinnedString(13501))
						       .setCancelable(false)
						       .setPositiveButton(CSkinManager.getSkinnedString(13291), 
						    		   new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   AudioService.settrackstatus(true);
						    }});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				//Initialised from the last played track info
				m_iActivePlayList = iCurPLID;
				m_iCurPlayListIndex= iTrackIndex;
				m_szActivePlayListName= szPLName;

				//Set up the UI with the required information 
				int iStatus= setupPlayerUI();
				if(iStatus==0)	//Get info succesful
				{
					SetPlayControlAccess(true);	//enable both prev and next buttons
					boolean bAutoStartPlayback =PreferenceManagerEx.getAutoPlayFlag(
							myPreference);
					//Based on auto start playback and resume
					// If CUrrent Playlist = command Playlist						
					//	and cur Track = Command track
					//play
					if(bAutoStartPlayback == false && iCalledFromNotification==-1)
					{
						//Stop playerts playback
						m_cf.Pellatia_Command_Stop(1);
						if(mService != null)	//if bound to service
						{
							try
							{
								// Unlike the code-1 path, no resume time is sent or stored here.
								Message msg= Message.obtain(null, 
										18);
								Bundle b = new Bundle();
								b.putInt("PlayListId", m_iActivePlayList);
								b.putString("PlayListName", m_szActivePlayListName);
								b.putInt("lptTrackId", m_CurTrack.m_iTrackId);
								b.putInt("IndexNo", m_iCurPlayListIndex);
								msg.setData(b);					
								msg.replyTo = mMessenger;
								mService.send(msg);					
								//Also store the trackid
								SharedPreferences.Editor ed = myPreference.edit();
								ed.putInt("lptTrackId", m_CurTrack.m_iTrackId);
								CTrackInfo.logData("Service::SetTrackID::TrackID="+m_CurTrack.m_iTrackId);
								ed.commit();
							} 
							catch (RemoteException e)
							{
							}
						}//	if(mService != null)
					}//if(bAutoStartPlayback == false)
					else
					{
						m_bResumeOn = myPreference.getBoolean("prefKeyResume", true); 
						int iLastTrackId = myPreference.getInt("lptTrackId", -1);
						// resumeflag must also be 0, so a flag of 1 restarts the track from the
						// beginning, while a flag of 2 was turned into 0 above and allows the
						// resume.
						if(m_bResumeOn && iLastTrackId ==m_CurTrack.m_iTrackId && resumeflag==0 )
						{
							CTrackInfo.logData("Resume on 1");
							m_CurTrack.m_iElapsedTime=LastPlayedTrackInfo.GetInt("lptResumeTime", myPreference);
							performPlayBtnClick();
							CTrackInfo.logData("playback off, PlayFromTime="+m_CurTrack.m_iElapsedTime);
							perform_PlayFrom(m_CurTrack.m_iElapsedTime);
						}
						else
						{
							//Resume off  or track Id changed
							m_cf.Pellatia_Command_Stop(1);
							CTrackInfo.logData("Resume off 3");
							performPlayBtnClick();
						}
					}//if(bAutoStartPlayback == false)
				}
				else	//Get info failed, Some error occured
				{
					//Put a Toast saying that the Playlist is wrong
					if(m_szActivePlayListName.compareTo((String)CSkinManager.getSkinnedString(
							13518))==0)
						Toast.makeText(PlayerUI.this, CSkinManager.getSkinnedString(
								13501), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(PlayerUI.this, String.format(
								(String)CSkinManager.getSkinnedString(
										13499), 
										m_szActivePlayListName), Toast.LENGTH_SHORT).show();
					SetPlayControlAccess(false);					
				}//if(iStatus==0)
			}//case call back in any state other than 2
		}//if(bPlaybackOn)
	}
}
