package com.pellatia.playerui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pellatia.clickhandlers.CSeekManager;
import com.pellatia.clickhandlers.EffectsClickHandler;
import com.pellatia.clickhandlers.PlayClickHandler;
import com.pellatia.clickhandlers.ShowPlaylistsClickHandler;
import com.pellatia.empNew.R;
import com.pellatia.library.ImageShareMenu;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CRepeatMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.ExternalAALoader;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.SpectrumView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class PlayerUI extends Activity implements  IAlertCallback, COptionMenuMain.OnMenuItemSelectedListener
{
	public static  boolean  m_NowPlayingPlaylist = false;
	public static  int		m_iManualTrackChange = 0;
	
	PlayClickHandler        m_PlayBtnHandler;
	EffectsClickHandler     m_objEffectBtnHandler;
	ShowPlaylistsClickHandler m_ShowPlaylistBtnHandler;
	QuickAction				m_qaManageBM;
	
	
	public CTrackInfo        m_CurTrack;

	CCommandFramework       m_cf; 
	
	CSeekManager            m_seekMgr;

	SharedPreferences 		myPreference;

	public ImageButton[] control_ib_Array;
	public TextView[] control_tv_Array;
	public ImageView[] control_iv_Array;
	public SeekBar[] control_sb_Array;
	COptionMenuMain         mOptionMenu;
	
	
	private  CRepeatMain    m_objRepeat; 
	
	ViewGroup m_inflatedView;
	
	protected int           m_iCurPlayListIndex;        // must be a unique ID of the 'currently playing' list
	protected int           m_iActivePlayList;
	protected String        m_szActivePlayListName = ""; 
	Messenger mService = null;
	ExternalAALoader extAlbumArtLoader = null;
	SpectrumView          m_viewSpectrum;
	/*Pellatia Layout Size Changes*/
	float topLayout;
	float bottomLayout;
	float middleLayout;
	float lowermiddleLayout;
	float topLayoutWidth;
	float bottomLayoutWidth;
	float middleLayoutWidth;
	float lowermiddleLayoutWidth;
	int                     m_index;
	int 					m_albumArtLayoutindex;
	int                     m_ibRepeat,m_ibFavorite,m_ibPlaylist,m_album;
	int                     m_ibShuffle, m_ibAudioeffects, m_ibPlay, m_ibPrev,
	m_ibNext, m_ibPrevFolder, m_ibNextFolder,m_ibEditMeta,
	m_tvTrackinfo, m_tvElapseTime, m_tvtimeTotal, playAAImage, m_sbbarSeek,m_ibTimerBtn,m_ibMenuBtn,m_ibBackBtn,m_ibSearchBtn;
	Context themePackage;	
	String packageName;
	ImageViewEffect m_ivEffect;
	Messenger mMessenger;
	
	/**
	 * These values are used both as child indices of m_inflatedView and as values of m_index.
	 */
	int TOP_BAR;
	int MIDDLE_BAR;
	int LOWERMIDDLE_BAR;
	int BOTTOM_BAR;
     
    /** Set once a track change has been requested. */
	boolean m_bTrackChangeCalled;
	/**
	 * TODO: Verify that our handling of KEYCODE_BACK and KEYCODE_MENU is appropriate here.
	 */	
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent objKeyEvent)
	{
		
		boolean bKeyPressHandled = true;
		CTrackInfo.logData("PlayerUI::OnKeyDown, Start");
		
		// A short MENU press toggles the options menu, then closes at most one overlay and returns
		// true. If no overlay was showing, the press falls through to MediaButtonKeyEventHandler,
		// whose result is returned. A long press goes straight there.
		if (iKeyCode == KeyEvent.KEYCODE_MENU && !objKeyEvent.isLongPress()) {
			// Toggle the visibility of the 'options' menu. No need to forward this event to the super class since we are handling it.
			mOptionMenu.doMenu(m_inflatedView.getChildAt(TOP_BAR));
			// Stop any running image effect when the menu key is pressed.
			
			if(m_ivEffect != null)
			{
				CTrackInfo.logData("OnActivityResult::TrackList::m_iVEffect not null");
				m_ivEffect.setErrorFlag();
				m_ivEffect.setTerminateEffect();
			}
			if(extAlbumArtLoader != null){
				int ret = extAlbumArtLoader.hideAAaction();
				if(ret==1)
					return bKeyPressHandled;
			}
			if(m_ShowPlaylistBtnHandler != null  && m_ShowPlaylistBtnHandler.IsPlaylistShowing())
			{
				m_ShowPlaylistBtnHandler.hideMenu();
				return bKeyPressHandled;
			}
			
			//hide effects menu while accessing menu key/
			if(m_objEffectBtnHandler != null  )
			{
				if(m_objEffectBtnHandler.IsEffectShowing())
				{
					m_objEffectBtnHandler.hideMenu();
					
					return bKeyPressHandled;
				}
				else if(m_objEffectBtnHandler.IsReverbShowing())
				{
					m_objEffectBtnHandler.hideMenu();
					
					
					return bKeyPressHandled;
				}
			}
			//hide bookmark while clicking menu key.
			if(m_qaManageBM != null  )
			{
				if(m_qaManageBM.window.isShowing())
				{
					m_qaManageBM.hide();
					// The reference is cleared after hiding, so later key presses skip the
					// bookmark checks.
					m_qaManageBM = null;
					return bKeyPressHandled;
				}
			}
			
		}

		if ((iKeyCode == KeyEvent.KEYCODE_BACK) || (iKeyCode == KeyEvent.KEYCODE_DEL)){
			if(m_ivEffect != null)
			{
				CTrackInfo.logData("OnActivityResult::TrackList::m_iVEffect not null");
				m_ivEffect.setErrorFlag();
				m_ivEffect.setTerminateEffect();
			}
			// Back and Delete close one thing per press in this order: options menu, bookmarks,
			// share menu, album art, playlists, effects. Only when nothing was closed does the
			// activity handle the key as leaving the player.
			if (mOptionMenu.isShowing()) {
				// Hide the 'options' menu on a 'back' press if it is already showing. Don't forward this event to the super class since we are handling it.
				mOptionMenu.hide();
			}else if(m_qaManageBM != null  && m_qaManageBM.window.isShowing())
			{
				m_qaManageBM.hide();
				m_qaManageBM = null;
			}	
			else if (ImageShareMenu.Image_ShareHide() ) {
				// The share menu was showing and has been hidden.
			}
			else {
				if(extAlbumArtLoader != null){
					int ret = extAlbumArtLoader.hideAAaction();
					if(ret==1)
						return bKeyPressHandled;
				}
				if(m_ShowPlaylistBtnHandler != null  && m_ShowPlaylistBtnHandler.IsPlaylistShowing())
				{
					
					m_ShowPlaylistBtnHandler.hideMenu();
					return bKeyPressHandled;
				}
				if(m_objEffectBtnHandler != null  )
				{
					if(m_objEffectBtnHandler.IsEffectShowing())
					{
						m_objEffectBtnHandler.hideMenu();
						
						return bKeyPressHandled;
					}
					else if(m_objEffectBtnHandler.IsReverbShowing())
					{
						m_objEffectBtnHandler.hideMenu();
						
						
						return bKeyPressHandled;
					}
				}
				// A running fast-forward or rewind is reset before leaving.
				if (CSeekManager.getCurrentSeekDirection(myPreference) != 0) {
					// Reset the speed of the Fast-Forward / Fast-Reverse operation.
					ResetSeekSpeed();
				}
				// The now-playing list is checked for changes only when playback is not in the
				// played state.
				if(!PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference)){
					CTrackInfo.logData("PlayerUI::OnKeyDown, Audio is not playing so stop");
					m_cf.Pellatia_Command_Stop(1);
					int ret = m_cf.Pellatia_Command_Native_IsNowPlayingIndexFileChanged();

					if(ret == 1) {
						// The now-playing list has changed. Ask the user whether to save it;
						// Partial_KeyDown is called when the user declines.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(CSkinManager.getSkinnedString(13434));
						builder.setMessage(CSkinManager.getSkinnedString(13435));
						builder.setPositiveButton(CSkinManager.getSkinnedString(13295), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reset the now-playing changed flag.
								m_cf.Pellatia_Command_Native_ResetNowPlayingFlag();
								// This flag is static, so it stays set across PlayerUI instances.
								m_NowPlayingPlaylist = true;
								// Let the user save the now-playing playlist.
								mOptionMenu.SaveNowPlayingPlaylist();
							}
						});
						builder.setNegativeButton(CSkinManager.getSkinnedString(13290), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reset the now-playing changed flag.
								m_cf.Pellatia_Command_Native_ResetNowPlayingFlag();
								Partial_KeyDown();  
								COptionMenuMain.performBack(PlayerUI.this);
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
						// Partial_KeyDown is not called here while the dialog is open. The
						// negative button runs it afterwards, followed by performBack.
						return (super.onKeyDown(iKeyCode, objKeyEvent));

					}else{
						
						Partial_KeyDown();
						
					}
				}
				else{
					
					Partial_KeyDown();
					
				}
				bKeyPressHandled = super.onKeyDown(iKeyCode, objKeyEvent);
			}
		}
		else
		{
			// Give the 'media button event handler' a chance to handle KeyDown messages for Headset Mic keys.
			bKeyPressHandled = MediaButtonKeyEventHandler(iKeyCode, objKeyEvent);
		}
		return bKeyPressHandled ;
	}



	void perform_PlayFrom(int iPlayFromTimems)
	{
		// Does nothing while the service is not bound. A failed send is only logged.
		if ( mService != null)
		{
			try {
				Message msg = Message.obtain(null, 19);
				Bundle data = new Bundle();
				// The resume position is in milliseconds.
				data.putInt("lptResumeTime", iPlayFromTimems);
				msg.setData(data);
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}				
		}
	}
	void performPlayBtnClick()
	{
		try{			
			// If mService or m_CurTrack is null, the exception is caught and the method returns.
			// The play button handler is then never invoked.
			Message msg1 = Message.obtain(null, 18);
			Bundle data1 = new Bundle();
			data1.putInt("PlayListId",m_iActivePlayList);
			data1.putString("PlayListName",m_szActivePlayListName);
			data1.putInt("lptTrackId", m_CurTrack.m_iTrackId);
			data1.putInt("IndexNo", m_iCurPlayListIndex);
			msg1.setData(data1);
			msg1.replyTo = mMessenger;
			mService.send(msg1);				

			// The track id is stored only after the send succeeded. commit() writes synchronously
			// before the play handler runs.
			SharedPreferences.Editor ed = myPreference.edit();		
			ed.putInt("lptTrackId", m_CurTrack.m_iTrackId);
			CTrackInfo.logData("Service::SetTrackID::TrackID="+m_CurTrack.m_iTrackId);
			ed.commit();
		}catch (Exception e) {
			return;
		}
		m_PlayBtnHandler.onClick(control_ib_Array[m_ibPlay]);
	}
	 /**
     * Handles change-track events; in repeat-one mode an automatic change replays the current track instead.
     */
    private void handleChangeTrack(int iDirection, int iFromUser)
    {
    	int iSortOrder = mOptionMenu.getSortOrder();
    	
		// Sort order is ignored for active playlist 14, so its direction is never flipped.
		if(m_iActivePlayList == 14)
		   iSortOrder = 0;
    	// Do some juggling to get the deltaIndex (the direction in which the next track should be searched.
    	if (iSortOrder == 1) iDirection *= -1; // Reversed sort-order? Do an inc/dec based on this
    	


		// An automatic change (iFromUser 0) in repeat-one mode never advances. It replays the
		// current track if the state is played, or stops otherwise. It returns before
		// Pellatia_Command_ChangeTrack, so m_bTrackChangeCalled is left as it was.
		if(iFromUser == 0)
		{
			if(m_objRepeat.isRepeatOneMode() == 1) // if repeat one
			{
				if(PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference))
				{
					m_cf.Pellatia_Command_Stop(0);	
					m_cf.Pellatia_Command_Play(m_CurTrack.m_iTrackId);
					return;
				}
				else{
					m_cf.Pellatia_Command_Stop(1);
					return;
				}
			}
			else
				m_iManualTrackChange = 0;
			
			
		}else{
			// For user changes with a reversed sort on playlists 21, 17, 16 or 19, the stored
			// value undoes the flip above. Example: Next gives +1, sort order 1 flips it to -1,
			// and m_iManualTrackChange stores +1. Everywhere else it stores the flipped value.
			if ((iSortOrder == 1) && ((m_iActivePlayList == 21)||(m_iActivePlayList == 17)||(m_iActivePlayList == 16)||(m_iActivePlayList == 19)))
				m_iManualTrackChange = iDirection*-1;
			else
				m_iManualTrackChange = iDirection;
		}


		m_cf.Pellatia_Command_ChangeTrack(iDirection, iFromUser);
		
		m_bTrackChangeCalled = true;
    }
    void ResetSeekSpeed()
    {
		if (m_seekMgr != null)
			    m_seekMgr.ResetSeekSpeed(m_cf);
    }
		
	/*Pellatia Layout Size Change*/
	
	public void parseControl(int iHeight,ViewGroup group )
	{
				
		// Recursively binds views to the control arrays by resource entry name. Each ImageView's
		// height is set to iHeight. The control arrays and index fields must already be set up.
		for(int i = 0; i < group.getChildCount();i++)
		{		
					View child = group.getChildAt(i);
						
					int resourceID = child.getId();		
					// Every child needs an id that the theme package's resources can resolve, or
					// getResourceEntryName throws.
					String str = themePackage.getResources().getResourceEntryName(resourceID);
					CTrackInfo.logData("ParseControl::Str="+str);
					CTrackInfo.logData("ParseControl::controlId="+resourceID);
			
					 // ImageButton is a subclass of ImageView, so this test must come before the
					 // ImageView branch. Otherwise buttons would land in control_iv_Array.
					 if(child instanceof  ImageButton)
					  {
						  // Every bound view name must be listed in getButtonindex. An unlisted
						  // name returns -1, and indexing an array with it throws.
						  control_ib_Array[getButtonindex(str)] = (ImageButton )group.findViewById(resourceID);	 							 
					  }
					 else if(child instanceof  TextView)
					 {
							control_tv_Array[getButtonindex(str)] = (TextView )group.findViewById(resourceID);							
					 }	
					 else if(child instanceof  ImageView)
					  {
						 control_iv_Array[getButtonindex(str)] = (ImageView )group.findViewById(resourceID);
   						 ViewGroup.LayoutParams lp_1 = 	control_iv_Array[getButtonindex(str)].getLayoutParams();
						 lp_1.height = iHeight;
						
						 control_iv_Array[getButtonindex(str)].setLayoutParams(lp_1);
						
						// When this ImageView is reached, m_index holds the bar index of the
						// enclosing matched layout, which becomes the album art's bar.
						if(str.equalsIgnoreCase("pellatia_iv_playAAImage"))
						{
							// Replace the album art image with the spectrum view.
							m_albumArtLayoutindex = m_index;
							m_viewSpectrum= new SpectrumView(this);
							m_viewSpectrum.setId(R.id.spectrum_view);
							// The spectrum view is inserted at the same index it replaces. The
							// child count and loop index stay valid, and the spectrum view keeps
							// the album art's place and layout position.
							group.removeViewAt(i);
							group.addView(m_viewSpectrum,i);
						}
					  }
					 else if(child instanceof  SeekBar)
					 {
						 control_sb_Array[getButtonindex(str)] = (SeekBar )group.findViewById(resourceID);	 							
					 }
					 else if(child instanceof FrameLayout)
					 {
						 // FrameLayouts are walked without touching m_index.
						 parseControl(iHeight,(ViewGroup) child);
					 }
					 else if(child instanceof RelativeLayout)
					 {
						 // m_index changes only when the layout name matches and is not restored
						 // after recursion. Unmatched nested layouts inherit it, and later
						 // siblings see the last bar set.
						 if(str.equalsIgnoreCase("pellatia_rl_topbar"))
							 m_index = TOP_BAR;
						 else if(str.equalsIgnoreCase("pellatia_rl_middlebar"))
							 m_index = MIDDLE_BAR;
						 else if(str.equalsIgnoreCase("pellatia_rl_lowermiddlebar"))
							 m_index = LOWERMIDDLE_BAR;
						 else if(str.equalsIgnoreCase("pellatia_rl_bottombar"))
							 m_index = BOTTOM_BAR;
						 
						CTrackInfo.logData("str1");	
						parseControl(iHeight,(ViewGroup) child);
					 }
					 else if(child instanceof LinearLayout)
					 {
						
						 if(str.equalsIgnoreCase("pellatia_ll_topbar"))
							 m_index = TOP_BAR;
						 else if(str.equalsIgnoreCase("pellatia_ll_middlebar"))
							 m_index = MIDDLE_BAR;
						 else if(str.equalsIgnoreCase("pellatia_ll_lowermiddlebar"))
							 m_index = LOWERMIDDLE_BAR;
						 else if(str.equalsIgnoreCase("pellatia_ll_bottombar"))
							 m_index = BOTTOM_BAR;
						 
						CTrackInfo.logData("str1");	
						parseControl(iHeight,(ViewGroup) child);
					 }
				}
			}		
			
			public int  getButtonindex(String ButtonName)
			{
				// Names are compared ignoring case, and the first match wins. Any name not listed
				// returns -1.
				return (ButtonName.equalsIgnoreCase("pellatia_ib_repeat")) ? m_ibRepeat :
					(ButtonName.equalsIgnoreCase("pellatia_ib_favorite")) ? m_ibFavorite :
						(ButtonName.equalsIgnoreCase("pellatia_ib_playlist")) ? m_ibPlaylist :
					(ButtonName.equalsIgnoreCase("pellatia_tv_trackinfo")) ? m_tvTrackinfo :					
					(ButtonName.equalsIgnoreCase("pellatia_tv_timeElapsed")) ? m_tvElapseTime :
					(ButtonName.equalsIgnoreCase("pellatia_tv_timeTotal"))   ? m_tvtimeTotal  :
					(ButtonName.equalsIgnoreCase("pellatia_tv_album")) ? m_album  :	
					(ButtonName.equalsIgnoreCase("pellatia_ib_shuffle")) ? m_ibShuffle  :					
					(ButtonName.equalsIgnoreCase("pellatia_ib_Audioeffects")) ? m_ibAudioeffects :					
					(ButtonName.equalsIgnoreCase("pellatia_ib_play")) ? m_ibPlay :
					(ButtonName.equalsIgnoreCase("pellatia_ib_prev")) ? m_ibPrev :					
					(ButtonName.equalsIgnoreCase("pellatia_ib_next")) ? m_ibNext :
					(ButtonName.equalsIgnoreCase("pellatia_ib_prevFolder")) ? m_ibPrevFolder :
					(ButtonName.equalsIgnoreCase("pellatia_ib_nextFolder")) ? m_ibNextFolder :
					(ButtonName.equalsIgnoreCase("pellatia_iv_playAAImage")) ? playAAImage  :	
					(ButtonName.equalsIgnoreCase("puib_ib_Timer")) ? m_ibTimerBtn  :
					(ButtonName.equalsIgnoreCase("playAAImage")) ? playAAImage + 1  :
					(ButtonName.equalsIgnoreCase("pellatia_sb_progress")) ? m_sbbarSeek :					
					(ButtonName.equalsIgnoreCase("pellatia_ib_editmeta")) ? m_ibEditMeta :
					(ButtonName.equalsIgnoreCase("pellatia_ib_back")) ? m_ibBackBtn :
					(ButtonName.equalsIgnoreCase("pellatia_ib_menu")) ? m_ibMenuBtn :
					(ButtonName.equalsIgnoreCase("pellatia_ib_search")) ? m_ibSearchBtn : -1 ;
					
			}
	
	public void writeSubLayoutSize()
	{
		String szPellatiaPath = getFilesDir().getAbsolutePath();
		// The file lives in internal storage and is overwritten on each call. readSubLayoutSize
		// also overwrites this file with the asset copy.
		File pellatiaSubLayoutFile = new File(szPellatiaPath, "pellatiaLayoutSize");
		try {
	     FileWriter fw = new FileWriter(pellatiaSubLayoutFile);
	     
	     fw.write("Top=");
	     fw.write("60");
	     fw.write("\n");
	     
	     fw.write("Middle=");
	     fw.write("6");
	     fw.write("\n");	     

	     fw.write("lowerMiddle=");
	     fw.write("20");
	     fw.write("\n");
	     
	     fw.write("Bottom=");
	     fw.write("10");
	     fw.write("\n");
	     
	     fw.flush();
	     fw.close();
	    } catch (IOException e) {
	     e.printStackTrace();
	    }
	}
	public void readSubLayoutSize() throws IOException
	{
		String inputFile = "pellatiaLayoutSize"; 
		String AssetsXML = packageName + "/" + inputFile;
		// The theme package's assets are searched first under a folder named packageName. The
		// fallback folder, this app's package name, is still read from the theme package's assets.
		String []pathList = themePackage.getAssets().list(packageName);
		if(pathList.length == 0)
		{
			CTrackInfo.logData("Please put layout size file named " + inputFile + " in assets folder" + 1);		   
		   String szDefaultPkgName = getPackageName();
		   AssetsXML = szDefaultPkgName + "/" +inputFile;
		   pathList = themePackage.getAssets().list(szDefaultPkgName);
		   // If neither folder has entries, the activity finishes and every layout field keeps its
		   // previous value.
		   if(pathList.length == 0)
		   {
			   finish();
			   return;
		   }
		}

		// Only folder contents were checked above, so open throws IOException if the file itself
		// is absent.
		InputStream is = themePackage.getAssets().open(AssetsXML);
		int size = is.available();
		// Read the entire asset into a local byte buffer.
		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();
		String szPellatiaPath = getFilesDir().getAbsolutePath();
		File pellatiaSubLayoutFile = new File(szPellatiaPath, inputFile);
		// The asset is copied into internal storage, replacing any existing file, and parsed from
		// that copy.
		FileOutputStream fos = new FileOutputStream(pellatiaSubLayoutFile);
		fos.write(buffer);
		fos.close(); 

		Scanner scanner = null;
		try
		{
			scanner = new Scanner(new File(new StringBuilder().append(szPellatiaPath).append("/").append(inputFile).toString()));
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();          
		}

		// Each value is a percentage; store it as a fraction.
		while (scanner.hasNext())
		{
			String line = scanner.nextLine();
			// Prefixes are case-sensitive. Lines matching no prefix are ignored, and a repeated
			// key overrides the earlier value.
			if(line.startsWith("Top_Height="))
		    {
		    	String[] lineElements = line.split("=");
				// A line like "Top_Height=" splits into one element, so it is skipped and the
				// field keeps its previous value.
				if(lineElements.length >= 2)
				{
					String element = lineElements[1];
					// Values must be plain integers. Something like "25.5" or trailing spaces
					// makes parseInt throw NumberFormatException.
					topLayout = Integer.parseInt(element);			
					// The field is a float, so "Top_Height=25" gives 0.25, not 0.
					topLayout = topLayout/100;	
				}				
		    }
		    else if(line.startsWith("Top_Width="))
		    {
		    	String[] lineElements = line.split("=");
				if(lineElements.length >= 2)
				{
					String element = lineElements[1];
					topLayoutWidth = Integer.parseInt(element);			
					topLayoutWidth = topLayoutWidth/100;	
				}
		    }
		    else if(line.startsWith("Bottom_Height="))
		    {
		    	String[] lineElements = line.split("=");
				if(lineElements.length >= 2)
				{
					String element = lineElements[1];
					bottomLayout = Integer.parseInt(element);			
					bottomLayout = bottomLayout/100;	
				}				
		    }
		    else if(line.startsWith("Bottom_Width="))
		    {
		    	String[] lineElements = line.split("=");
				if(lineElements.length >= 2)
				{
					String element = lineElements[1];
					bottomLayoutWidth = Integer.parseInt(element);			
					bottomLayoutWidth = bottomLayoutWidth/100;
				}
		    }
		    else if(line.startsWith("Middle_Height="))
		    {
		    	String[] lineElements = line.split("=");
				if(lineElements.length >= 2)
				{
					String element = lineElements[1];
					middleLayout = Integer.parseInt(element);			
					middleLayout = middleLayout/100;	
				}				
		    }
		    else if(line.startsWith("Middle_Width="))
		    {
		    	String[] lineElements = line.split("=");
				if(lineElements.length >= 2)
				{
					String element = lineElements[1];
					middleLayoutWidth = Integer.parseInt(element);			
					middleLayoutWidth = middleLayoutWidth/100;
				}
		    }
		    else if(line.startsWith("lowerMiddle_Height="))
		    {
		    	String[] lineElements = line.split("=");
				if(lineElements.length >= 2)
				{
					String element = lineElements[1];
					lowermiddleLayout = Integer.parseInt(element);			
					lowermiddleLayout = lowermiddleLayout/100;
				}
		    }
		    else if(line.startsWith("lowerMiddle_Width="))
		    {
		    	String[] lineElements = line.split("=");
				if(lineElements.length >= 2)
				{
					String element = lineElements[1];
					lowermiddleLayoutWidth = Integer.parseInt(element);			
					lowermiddleLayoutWidth = lowermiddleLayoutWidth/100;
				}
		    }
		   
		}		
	}
}
