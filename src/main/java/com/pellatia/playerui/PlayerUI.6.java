package com.pellatia.playerui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;
import com.pellatia.clickhandlers.CSeekManager;
import com.pellatia.clickhandlers.EffectsClickHandler;
import com.pellatia.library.AAImageGridView;
import com.pellatia.library.AudioService;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CRepeatMain;
import com.pellatia.utils.CShuffleMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.ExternalAALoader;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;

public class PlayerUI extends Activity implements IAlertCallback, COptionMenuMain.OnMenuItemSelectedListener
{
	public ImageButton[] control_ib_Array;
	public SeekBar[] control_sb_Array;

	CCommandFramework m_cf;
	protected String m_szActivePlayListName = "";
	protected int m_iActivePlayList;
	protected int m_iCurPlayListIndex;
	int m_iPlayListMode;

	public CTrackInfo m_CurTrack;

	COptionMenuMain mOptionMenu;
	private int m_iAAViewWidth;
	private int m_iAAViewHeight;

	protected boolean m_bResumeNoChange;

	EffectsClickHandler m_objEffectBtnHandler;
	private CRepeatMain m_objRepeat;
	private CShuffleMain m_objShuffle;
	SharedPreferences myPreference;

	private ServiceConnection mConnection;
	boolean m_bIsBound = false;
	Messenger mMessenger;
	Messenger mService = null;
	String stateString;
	int deletedTrack;

	int m_ibRepeat;
	int m_ibFavorite;
	int m_ibPlaylist;
	int m_ibShuffle;
	int m_ibAudioeffects;
	int m_ibPrevFolder;
	int m_ibNextFolder;
	int m_sbbarSeek;

	ImageViewEffect m_ivEffect;
	boolean m_bAutoMinimize;
	private boolean m_bSDCardNotMountedInOnCreate;
	String m_szGalleryAAPath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		String[] filePathColumn;
		Cursor cursor;
		int columnIndex;

		// If storage is not mounted now or was not mounted at creation, the result is dropped and
		// none of the state below changes.
		boolean m_bSDCardNotMountedOnResume = true;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			m_bSDCardNotMountedOnResume = false;
		}

		if (m_bSDCardNotMountedOnResume) {
			return;
		}
		if (m_bSDCardNotMountedInOnCreate) {
			return;
		}
		// Clears the auto-minimize flag that onSaveInstanceState persists when the screen is on.
		SharedPreferences.Editor ed = myPreference.edit();
		ed.putBoolean("bautoMinimize", false);
		ed.commit();
		m_bAutoMinimize = false;

		setupMainLayout();

		// Result 1006 from any request except 100 stops playback, drops the service binding and
		// closes the player.
		if ((resultCode == 1006) && (requestCode != 100))
		{
			CTrackInfo.logData("OnActivityResult::PlayerUI::resultcode=1000");
			PreferenceManagerEx.setTimerFlag(myPreference, false);
			m_cf.Pellatia_Command_Stop(1);
			PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1);
			if (mOptionMenu.isShowing()==true)
			{
				mOptionMenu.hide();
			}
			
			if (CSeekManager.getCurrentSeekDirection(myPreference) != 0)
			{	// It means Seek is in progress. Need to reset seek
				ResetSeekSpeed();
			}

			// Message 2 is sent before unbinding. The connection is nulled so a second teardown
			// never unbinds twice. The bound flag is cleared even if the send failed.
			if (m_bIsBound == true && mService != null)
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
					CTrackInfo.logData("Exception from OnActivityResult::PlayerUI.");
				}

				if (mConnection != null)
				{
					unbindService(mConnection);
					mConnection = null;
					CTrackInfo.logData("Unbinding.");
				}

				m_bIsBound = false;
			}

			CTrackInfo.logData("Exception from OnActivityResult::PlayerUI, calling finish");
			finish();
		}
		else
		{
			switch (requestCode)
			{
				case 111:
					if (resultCode == 999)
					{
						// Stores the result so later reads of getIntent() see the chosen track.
						setIntent(data);

						CTrackInfo.logData("OnActivityResult::TrackList::resultcode=999");
						if (m_ivEffect != null)
						{
							CTrackInfo.logData("OnActivityResult::TrackList::m_iVEffect not null");
							m_ivEffect.setErrorFlag();
							m_ivEffect.setTerminateEffect();
						}
						m_bResumeNoChange = false;
					}
					else
					{
						m_bResumeNoChange=true;
					}
					break;
				case 9988:
				case 9989:
					if (resultCode == 999)
					{
						setIntent(data);
						
						CTrackInfo.logData("OnActivityResult::TrackList::resultcode=999");
						if (m_ivEffect != null)
						{
							CTrackInfo.logData("OnActivityResult::TrackList::m_iVEffect not null");
							m_ivEffect.setErrorFlag();
							m_ivEffect.setTerminateEffect();
							
						}
						m_bResumeNoChange = false;					
						// Unlike request 111, this also resets the service resume flag.
						AudioService.setResumeFlag(0);
					}
					else
					{
						m_bResumeNoChange=true;					
					}
					break;
				case 9996:
					//Bookmarks
					m_bResumeNoChange=true;	//Assume you want to resume
					if (resultCode == 1001)
					{
						// Between the two end markers the bookmark is not applied. The effect view
						// is flagged and the played marker is cleared.
						if (m_CurTrack.m_iTrackPlayed==1)
						{	// We are in between the portion of After EOD and before EOT
							CTrackInfo.logData("We are Between EOD and EOT");
							if (m_ivEffect!=null)
							{
								m_ivEffect.setErrorFlag();
							}
							m_CurTrack.m_iTrackPlayed=0;
						}
						else
						{
							int lptTrackId=data.getIntExtra("lptTrackId",-1);
							// A bookmark for a track other than the current one is ignored with no
							// toast.
							if (lptTrackId == m_CurTrack.m_iTrackId)
							{
								String szBookmarkName=data.getStringExtra("BookmarkName");
								int iBookmarkTime=CTrackInfo.GetTimeFromBookmarkName(szBookmarkName);
								// The order depends on state. When paused, seek first and then
								// resume. With no playback, start playing first so the seek has a
								// track to act on. While playing, only seek.
								if (PreferenceManagerEx.isCurrentPlaybackStatePaused(myPreference)==true)
								{
									perform_PlayFrom(iBookmarkTime);
									performPlayBtnClick();	//Resume the track
								}
								else if (PreferenceManagerEx.getCurrentPlaybackState(myPreference)==-1)	//No current playback
								{
									performPlayBtnClick();	//Resume the track
									perform_PlayFrom(iBookmarkTime);
								}
								else
								{
									perform_PlayFrom(iBookmarkTime);
								}
								Toast.makeText(this,
									CSkinManager.getSkinnedString(13281), Toast.LENGTH_SHORT)
									.show();
							}
						}
					}
					else if (resultCode == 1002)
					{  //No bookmark to jump
						Toast.makeText(this,
								CSkinManager.getSkinnedString(13283), Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 9997:
					//A Loop
					m_bResumeNoChange=true;	//Assume you want to resume
					if (resultCode == 1002)
					{//No bookmark to set loop
						Toast.makeText(this,
								CSkinManager.getSkinnedString(13283), Toast.LENGTH_SHORT)
								.show();
					}
					else if (resultCode == 1005)
					{
						Toast.makeText(this,
								CSkinManager.getSkinnedString(13285), Toast.LENGTH_SHORT)
								.show();
					}
					else if (resultCode == 1003)
					{
						Toast.makeText(this,
								CSkinManager.getSkinnedString(13284), Toast.LENGTH_SHORT)
								.show();
					}
					else if (resultCode == 1004)
					{
						Toast.makeText(this,
								CSkinManager.getSkinnedString(13282), Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 9992:
					if(resultCode==999)
					{	
						//Refresh the UI with playing track information
						m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack);
						m_szActivePlayListName = LastPlayedTrackInfo.GetString("PlayListName",myPreference);
						updateControls();
						updateAlbumArt();
					}
					break;
				case 9998:	//Gallery intent for AA
					m_bResumeNoChange=true;	//Assume you want to resume.
					if (resultCode == RESULT_OK)
					{
						int iIndex=0;
						// Let's read picked image data - its URI
						Uri selectedImage = data.getData();
						// Let's read picked image path using content resolver
						filePathColumn = new String[] 
						{
						                             MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION
						};
						cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						if(cursor!=null)							
						{
							cursor.moveToFirst();
							columnIndex = cursor.getColumnIndex(filePathColumn[iIndex]);
							m_szGalleryAAPath = cursor.getString(columnIndex);
							// The pre-increment moves to the second column, the orientation.
							columnIndex = cursor.getColumnIndex(filePathColumn[++iIndex]);
							Integer iOrientation = cursor.getInt(columnIndex);	// Orientation of the image
							
							// Close the cursor.
							cursor.close();
							// A null path shows an error toast, while an empty path is skipped
							// silently.
							if (m_szGalleryAAPath == null)
							{	// A null path means we did not pick a valid image
								Toast.makeText(getApplicationContext(), CSkinManager.getSkinnedString(13481), Toast.LENGTH_SHORT).show();
							}												
							else	
							{
								if(m_szGalleryAAPath.length()!=0)
								{
									CTrackInfo.getExternalBitmap(this,m_CurTrack.m_iTrackId, m_CurTrack.m_sTitle, m_szGalleryAAPath, m_cf, m_iAAViewWidth, m_iAAViewHeight, iOrientation);
									updateAlbumArt();	
								}
							}
						}
						else
						{
							Toast.makeText(getApplicationContext(), CSkinManager.getSkinnedString(13481), Toast.LENGTH_SHORT).show();
						}
					
						// The path is only meaningful inside this handler and is reset after every
						// pick.
						m_szGalleryAAPath="";
					}
					break;
				case 9993:	//ThumbNail Intent for AA
					m_bResumeNoChange=true;	//Assume you want to resume.
					if (resultCode == 999)
					{
						m_szGalleryAAPath = data.getStringExtra(AAImageGridView.STR_SELECTED_IMAGE_PATH);
						int iTrackId=data.getIntExtra("lptTrackId", -1);
						int iRotation = data.getIntExtra("rotation",0);
						if(m_szGalleryAAPath.length()!=0)
						{
							if (iTrackId == m_CurTrack.m_iTrackId)
							{
	    						CTrackInfo.getExternalBitmap(this,m_CurTrack.m_iTrackId, m_CurTrack.m_sTitle, m_szGalleryAAPath, m_cf, m_iAAViewWidth, m_iAAViewHeight, iRotation);
	    						updateAlbumArt();							
							}
						}
					
						m_szGalleryAAPath="";
					}
					// The temporary art is removed whatever the result code.
					ExternalAALoader.RemoveTempAA(myPreference);
					break;
				case 9999:
					if (resultCode == 999)
					{
						setIntent(data);

						CTrackInfo.logData("OnActivityResult::TrackList::resultcode=999");
						if (m_ivEffect != null)
						{
							CTrackInfo.logData("OnActivityResult::TrackList::m_iVEffect not null");
							m_ivEffect.setErrorFlag();
							m_ivEffect.setTerminateEffect();
						}
						m_bResumeNoChange = false;					
						AudioService.setResumeFlag(0);
					}
					else if (resultCode == -999)
					{
						// m_bResumeNoChange is left as it is
					}
					else if (resultCode == -99)
					{
						m_bResumeNoChange = false;
						Toast.makeText(this,
								CSkinManager.getSkinnedString(13423), Toast.LENGTH_SHORT)
								.show();
						m_cf.Pellatia_Command_Stop(1);
					}
					else
					{
						m_bResumeNoChange = true;
					}
					break;

				case 9994:
                    updateTimerIcon();   //Checking and changing the timer icon if it is enable
                    if (resultCode == 1009)
                    {
						updateSkinIcons();
						SetupClickHandlers();

				    }
					break;
		
			// Request codes not listed are handled like 9999.
			default:
			    if (resultCode == 999)
				{
					setIntent(data);
					
					CTrackInfo.logData("OnActivityResult::TrackList::resultcode=999");
					if (m_ivEffect != null)
					{
						CTrackInfo.logData("OnActivityResult::TrackList::m_iVEffect not null");
						m_ivEffect.setErrorFlag();
						m_ivEffect.setTerminateEffect();
						
					}
					m_bResumeNoChange = false;					
					AudioService.setResumeFlag(0);
				}
				else if (resultCode == -999)
				{
					// m_bResumeNoChange is left as it is
				}
				else if (resultCode == -99)
				{
					m_bResumeNoChange = false;
					Toast.makeText(this,
							CSkinManager.getSkinnedString(13423), Toast.LENGTH_SHORT)
							.show();
					m_cf.Pellatia_Command_Stop(1);

				}
				else
				{
					m_bResumeNoChange = true;
				}
				
				break;
		}

	}
	}

	/**
	 * Controls may be absent from the skin's layout, so each array entry is null-checked. Without
	 * an effects button, the option menu icon is updated instead.
	 */
	private void updateSkinIcons()
	{

		if (control_ib_Array != null)
		{
			if (control_ib_Array[m_ibRepeat] != null)
			{
				control_ib_Array[m_ibRepeat].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(
						m_objRepeat.getRepeatIconId()));
			}

			if (control_ib_Array[m_ibShuffle] != null)
			{
				control_ib_Array[m_ibShuffle].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(
						m_objShuffle.updateShuffleIcon()));
			}

			if (control_ib_Array[m_ibFavorite] != null)
			{
				control_ib_Array[m_ibFavorite].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(
						2053));
			}

			if (control_ib_Array[m_ibPlaylist] != null)
			{
				control_ib_Array[m_ibPlaylist].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(
						2346));
			}

			if (control_ib_Array[m_ibAudioeffects] != null)
			{
				int iAudioEffectIcon = m_objEffectBtnHandler
						.getEffectIcon(10976);
				control_ib_Array[m_ibAudioeffects].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(
						iAudioEffectIcon));
			}
			else
			{
				mOptionMenu.updateEffectsIcon(m_objEffectBtnHandler.getOptionMenuIconAsPerEffectStatus());
			}
			if (control_ib_Array[m_ibNextFolder] != null)
			{
				control_ib_Array[m_ibNextFolder].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(
						2261));
			}
			if (control_ib_Array[m_ibPrevFolder] != null)
			{
				control_ib_Array[m_ibPrevFolder].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(
						2357));
			}
		}
		if (control_sb_Array != null)
		{
			if (control_sb_Array[m_sbbarSeek] != null)
			{
				// Keep the old drawable's bounds so the replacement is laid out at the same size.
				Rect bounds = control_sb_Array[m_sbbarSeek].getProgressDrawable().getBounds();

				control_sb_Array[m_sbbarSeek].setProgressDrawable(CSkinManager.getObj(this).getSkinDrawable(
						2411));
				// Two different progress values in a row make the bar redraw with the new progress
				// drawable; the bar ends at elapsed time plus one.
				control_sb_Array[m_sbbarSeek].setProgress(m_CurTrack.m_iElapsedTime - 1);
				control_sb_Array[m_sbbarSeek].setProgress(m_CurTrack.m_iElapsedTime + 1);

				control_sb_Array[m_sbbarSeek].getProgressDrawable().setBounds(bounds);

				Drawable mDrawable = CSkinManager.getObj(this).getSkinDrawable(
						2414);
				// The thumb gets explicit bounds at its intrinsic size before it is set.
				mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
				control_sb_Array[m_sbbarSeek].setThumb(mDrawable);

				control_sb_Array[m_sbbarSeek].setProgress(m_CurTrack.m_iElapsedTime - 1);
				control_sb_Array[m_sbbarSeek].setProgress(m_CurTrack.m_iElapsedTime + 1);
			}
		}
		updateAlbumArt();
	}

	private void setPlaybackMode()
	{
		// The mode is always set to 1.
		m_iPlayListMode = 1;
	}

	/**
	 * Loads the track at the current playlist index into m_CurTrack. Returns -1 for an empty
	 * playlist, else the status of the last command run. m_CurTrack is cleared first in both
	 * cases.
	 */
	private int setupPlayerUI()
	{
		int iStatus = -1;
		int iTrackCount = m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList, m_szActivePlayListName);
		CTrackInfo.logData("setupPlayerUI:: iTrackCount=" + iTrackCount);
		CTrackInfo.logData("setupPlayerUI:: m_iCurPlayListIndex=" + m_iCurPlayListIndex);
		CTrackInfo.logData("setupPlayerUI:: m_szActivePlayListName=" + m_szActivePlayListName);
		if (iTrackCount > 0)
		{
			m_CurTrack.clear();
			// The deleted-track toast shows once, only when tracks remain, and then the flag is
			// reset.
			if (deletedTrack != 0)
			{
				Toast.makeText(this, CSkinManager.getSkinnedString(13353), Toast.LENGTH_SHORT).show();
				deletedTrack = 0;
			}
			m_cf.Pellatia_Command_SetActivePlayList(m_iActivePlayList, m_szActivePlayListName, m_iCurPlayListIndex);
			// One-element arrays act as out parameters for a one-track request.
			int[] piTrackIdList = new int[1];
			int[] piTrackFilledCount = new int[1];
			iStatus = m_cf.Pellatia_Command_GetTrackList(m_iActivePlayList, m_szActivePlayListName, m_iCurPlayListIndex, 1,
					piTrackIdList, piTrackFilledCount);
			if (iStatus != 0)
			{
				CTrackInfo.logData("setupPlayerUI::GetTrackList Failed#" + iStatus);
			}
			else
			{
				m_CurTrack.m_iTrackId = piTrackIdList[0];
				CTrackInfo.logData("setupPlayerUI::TrackId=" + m_CurTrack.m_iTrackId);
				iStatus = m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack);
				if (iStatus != 0)
				{
					CTrackInfo.logData("setupPlayerUI::GetTrackInfo Failed#" + iStatus);
				}
				else
				{
					CTrackInfo.logData("setupPlayerUI::GetTrackInfo Passed");
					updateAlbumArt();
				}
			}
		}
		else
		{
			m_CurTrack.clear();
			updateAlbumArt();
		}
		return iStatus;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if ("Ringing".equals(stateString) || "Off Hook".equals(stateString))
		{	// A call is in progress
			if (PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference) == true)
			{
				performPlayBtnClick();
				m_bResumeNoChange = false;
				getIntent().putExtra("CallFromNotification", 4);
			}
			else
			{
				ResetSeekSpeed();
				m_bResumeNoChange = true;
			}
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean bIsScreenOn = pm.isScreenOn();
		boolean bPlaybackOn = myPreference.getBoolean("IsPlaybackOn", false);
		// Screen off with playback on sets the service resume flag. Screen on is treated as a
		// minimize and persisted.
		if (!bIsScreenOn && bPlaybackOn)
		{
			AudioService.setResumeFlag(1);
		}
		if (bIsScreenOn)
		{
			SharedPreferences.Editor ed = myPreference.edit();
			ed.putBoolean("bautoMinimize", true);
			ed.commit();
			m_bAutoMinimize = true;
		}
		if (!bIsScreenOn || m_bAutoMinimize)
		{
			ResetSeekSpeed();
			m_bResumeNoChange = true;
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(mOptionMenu.isShowing()==true)
		{
			mOptionMenu.hide();
		}
		
		return super.onTouchEvent(event);
	}
	//====================Power Save Mode Sending Message=================

	public void Partial_KeyDown()
	{
		// Same service teardown as the 1006 result path, but the activity is not finished.
		if (m_bIsBound == true && mService != null)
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
				CTrackInfo.logData("Exception from Partial_KeyDown.");
			}

			if (mConnection != null)
			{
				unbindService(mConnection);
				mConnection = null;
				CTrackInfo.logData("Unbinding.");
			}

			m_bIsBound = false;
		}
		CTrackInfo.logData("PlayerUI::Partial_KeyDown, End");
	}

}
