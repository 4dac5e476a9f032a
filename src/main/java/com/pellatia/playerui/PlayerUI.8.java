package com.pellatia.playerui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pellatia.clickhandlers.AddPlayingTrackToFavoriteClickHandler;
import com.pellatia.clickhandlers.ChangeFolderClickHandler;
import com.pellatia.clickhandlers.EffectsClickHandler;
import com.pellatia.clickhandlers.NextTrackClickHandler;
import com.pellatia.clickhandlers.PlayClickHandler;
import com.pellatia.clickhandlers.PrevTrackClickHandler;
import com.pellatia.clickhandlers.ShowPlaylistsClickHandler;
import com.pellatia.clickhandlers.TrackInfoClickHandler;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CRepeatMain;
import com.pellatia.utils.CShuffleMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.ExternalAALoader;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.SpectrumView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Activity for the player screen. Each control the theme may lack is looked up through an index
 * into the control arrays; a null slot means the theme has no such control, and the matching
 * action is offered through the option menu instead.
 */
public class PlayerUI extends Activity implements IAlertCallback,COptionMenuMain.OnMenuItemSelectedListener
{
	private static int m_iTotalTime = 0;
	public SeekBar[] control_sb_Array;
	public TextView[] control_tv_Array;
	public ImageButton[] control_ib_Array;
	COptionMenuMain mOptionMenu;
	SharedPreferences myPreference;
	AddPlayingTrackToFavoriteClickHandler m_Add2FavBtnHandler;
	ShowPlaylistsClickHandler m_ShowPlaylistBtnHandler;
	EffectsClickHandler m_objEffectBtnHandler;
	PrevTrackClickHandler m_PrevBtnHandler;
	NextTrackClickHandler m_NextBtnHandler;
	ChangeFolderClickHandler m_PrevFolderBtnHandler;
	ChangeFolderClickHandler m_NextFolderBtnHandler;
	PlayClickHandler m_PlayBtnHandler;
	TrackInfoClickHandler m_nowPlayingBtnHandler;
		
	public CTrackInfo m_CurTrack;

	protected String m_szActivePlayListName = "";
	CCommandFramework m_cf;

	protected int m_iActivePlayList;	
	Messenger mService = null;
	
	
	ExternalAALoader extAlbumArtLoader = null;

	ViewGroup m_inflatedView;
	int m_albumArtImageHeight;
	private int m_iAAViewHeight;
	private int m_iAAViewWidth;

	/*****************************************
	 * layout fractions read from the theme's layout size file
	 * */
	float topLayout;
	float bottomLayout;
	float middleLayout;
	float lowermiddleLayout;
	
	float topLayoutWidth;
	float bottomLayoutWidth;
	float middleLayoutWidth;
	float lowermiddleLayoutWidth;
	
	// indices into the control arrays
	int m_albumArtLayoutindex;
	int				m_ibRepeat;
	int				m_ibFavorite;
	int				m_ibPlaylist;
	int				m_album;				
	int				m_ibShuffle;	
	int				m_ibAudioeffects;	
	int				m_ibPlay;		 
	int				m_ibPrev;		 
	int				m_ibNext;		 
	int				m_ibPrevFolder; 
	int				m_ibNextFolder;

	int				m_ibAddBM;	
	int				m_ibViewBM;	
	int				m_ibRemoveBM;	
	int				m_ibEditMeta;
	int				m_ibMenuBtn;
	int				m_ibBackBtn;
	int				m_ibSearchBtn;
	int				m_tvTrackinfo;
	int				m_tvElapseTime;
	int				m_tvtimeTotal;
	int				m_sbbarSeek;
	
	Context themePackage;
	String packageName;
    
	ImageViewEffect m_ivEffect;
	SpectrumView m_viewSpectrum;
	
	private View.OnLongClickListener m_RwndHandler;
	private View.OnLongClickListener m_FfwdHandler;
	private CShuffleMain m_objShuffle;
	private CRepeatMain m_objRepeat;
	
	
	/**
	 * Overwrites "picussdcardstatus" in the files directory with fixed percentages: Top 25, Middle
	 * 50, lowerMiddle 50, Bottom 25.
	 */
	public void writeSubLayoutSize_land()
	{
		String szPath = getFilesDir().getAbsolutePath();
		File root = new File(szPath, "picussdcardstatus");
		FileWriter writer = null;
		try
		{
			writer = new FileWriter(root);

			writer.write("Top=");
			writer.write(25+"");
			writer.write("\n");
			
			writer.write("Middle=");
			writer.write(50+"");
			writer.write("\n");
			
			writer.write("lowerMiddle=");
			writer.write(50+"");
			writer.write("\n");

			writer.write("Bottom=");
			writer.write(25+"");
			writer.write("\n");
			
			writer.flush();
			writer.close();			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}
	
    /**
     * Reads the landscape layout fractions from the theme package's assets, copies the file into
     * the files directory, then parses it. Each recognised "Key=NN" line stores NN/100, so
     * "Top_Height=25" gives topLayout 0.25. A non-integer value throws NumberFormatException, and
     * unknown lines are ignored.
     */
    public void readSubLayoutSize_land() throws IOException
    {
        String inputFile="pellatiaLayoutSize_land";
        
        String AssetsXML = inputFile;
        String packVersionCodePath = packageName + "/" + AssetsXML;
        
        
        String[] list = themePackage.getAssets().list(packageName);
        // An empty asset folder for the theme's package name falls back to this app's own package
        // folder. If that is empty too, the activity finishes and every layout fraction keeps its
        // previous value.
        if(list.length == 0)
        {
            CTrackInfo.logData("Please put layout size file named pellatiaLayoutSize in assets folder2");
            String szDefaultPkgName = getPackageName();      
            packVersionCodePath = szDefaultPkgName + "/" + AssetsXML;
            list = themePackage.getAssets().list(szDefaultPkgName);
            if(list.length == 0)
            {
                finish();
                return;
            }            
        }
         
        InputStream is = themePackage.getAssets().open(packVersionCodePath);
        int size = is.available();
         
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        // copy the asset into the app's files directory before parsing it
        String szPath = getFilesDir().getAbsolutePath();
        File root = new File(szPath, AssetsXML);                        
        FileOutputStream fos = new FileOutputStream(root);
        fos.write(buffer);
        fos.close();
        
         
        Scanner scanner = null;
        try 
        {
            scanner = new Scanner(new File(szPath + "/" + AssetsXML));
        } 
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        while(scanner.hasNext())
        {
            String line = scanner.nextLine(); 
              
            if (line.startsWith("Top_Height="))
            {
                // split drops trailing empty strings, so "Top_Height=" yields one element and
                // leaves the field unchanged. The same applies to every key below.
                String[] lineElements = line.split("=");
                if (lineElements.length>1)
                {
                    String e = lineElements[1];                                             
                    topLayout=Integer.parseInt(e);
                    topLayout/=100;                             
                }
            }else  if (line.startsWith("Top_Width="))
            {
                String[] lineElements = line.split("=");
                if (lineElements.length>1)
                {
                    String e = lineElements[1];                                             
                    topLayoutWidth=Integer.parseInt(e);
                    topLayoutWidth/=100;                             
                }
            }else if (line.startsWith("Bottom_Height="))
            {
                String[] lineElements = line.split("=");
                if (lineElements.length>1)
                {
                    String e = lineElements[1];                                             
                    bottomLayout=Integer.parseInt(e);
                    bottomLayout/=100;              
                }
            }else if (line.startsWith("Bottom_Width="))
            {
                String[] lineElements = line.split("=");
                if (lineElements.length>1)
                {
                    String e = lineElements[1];                                             
                    bottomLayoutWidth=Integer.parseInt(e);
                    bottomLayoutWidth/=100;              
                }
            } else if (line.startsWith("Middle_Height="))
            {
                String[] lineElements = line.split("=");
                if (lineElements.length>1)
                {
                    String e = lineElements[1];                                             
                    middleLayout=Integer.parseInt(e);
                    middleLayout/=100;              
                }
            }else  if (line.startsWith("Middle_Width="))
            {
                String[] lineElements = line.split("=");
                if (lineElements.length>1)
                {
                    String e = lineElements[1];                                             
                    middleLayoutWidth=Integer.parseInt(e);
                    middleLayoutWidth/=100;              
                }
            }else if (line.startsWith("lowerMiddle_Height="))
            {
                String[] lineElements = line.split("=");
                if (lineElements.length>1)
                {
                    String e = lineElements[1];                                             
                    lowermiddleLayout=Integer.parseInt(e);
                    lowermiddleLayout/=100;             
                }
            }else  if (line.startsWith("lowerMiddle_Width="))
            {
                String[] lineElements = line.split("=");
                if (lineElements.length>1)
                {
                    String e = lineElements[1];                                             
                    lowermiddleLayoutWidth=Integer.parseInt(e);
                    lowermiddleLayoutWidth/=100;             
                }
            }
        }    
    }    

	/**
	 * Call only after the control arrays, their indices, mOptionMenu, m_cf and mService are set.
	 * The menu is created first because every Add* call below adds to it.
	 */
	void SetupClickHandlers()
	{
		mOptionMenu.CreatePlayerUIOptionMenu(true);
		
		// Shuffle and repeat objects are built even when their button is null, because the
		// option-menu entry takes its icon from them.
		m_objShuffle =new CShuffleMain((ImageButton) control_ib_Array[m_ibShuffle] ,m_cf,myPreference); // setup shuffle here
		if(control_ib_Array[m_ibShuffle] == null)
		{
			mOptionMenu.AddShuffle(m_objShuffle.getShuffleIconForOptionMenu());
		}
		
		m_objRepeat =new CRepeatMain((ImageButton) control_ib_Array[m_ibRepeat] ,getApplicationContext());
		if(control_ib_Array[m_ibRepeat] == null)
		{
			mOptionMenu.AddRepeat(m_objRepeat.getRepeatIconIdForOptionMenu());
		}
		
		m_Add2FavBtnHandler = new AddPlayingTrackToFavoriteClickHandler(this,myPreference);
		m_Add2FavBtnHandler.setParameter(mOptionMenu);		
		if(control_ib_Array[m_ibFavorite] != null)
		{
			control_ib_Array[m_ibFavorite].setOnClickListener(m_Add2FavBtnHandler);
			
		}
		else
		{
			mOptionMenu.AddQuickFav();
		}
		
		m_ShowPlaylistBtnHandler = new ShowPlaylistsClickHandler(this,myPreference);
		m_ShowPlaylistBtnHandler.setParameter(mOptionMenu);
		if(control_ib_Array[m_ibPlaylist] != null)
		{
			control_ib_Array[m_ibPlaylist].setOnClickListener(m_ShowPlaylistBtnHandler);
		}
		else
		{
			mOptionMenu.AddPlaylist();
		}
		
		m_objEffectBtnHandler = new EffectsClickHandler(this,myPreference);
		m_objEffectBtnHandler.hideEffectIcon(1);
		m_objEffectBtnHandler.setCallback(this);
		m_objEffectBtnHandler.setEffectId(0x2AE0);
		if(control_ib_Array[m_ibAudioeffects] != null)
		{
			control_ib_Array[m_ibAudioeffects].setOnClickListener(m_objEffectBtnHandler);
		}
		else
		{
			mOptionMenu.AddEffects(m_objEffectBtnHandler.getOptionMenuIconAsPerEffectStatus());
		}
		
		
		
		m_PrevBtnHandler = new PrevTrackClickHandler(this,myPreference);
		// The handler gets the Messenger reference held at this moment. Assigning mService later
		// does not reach handlers already built.
		m_PrevBtnHandler.setMessanger(mService);
		if(control_ib_Array[m_ibPrev] != null)
		{
			control_ib_Array[m_ibPrev].setOnClickListener(m_PrevBtnHandler);
			control_ib_Array[m_ibPrev].setOnLongClickListener(m_RwndHandler);
		}
		else
		{
			mOptionMenu.AddPrevTrack();
		}
		
		
		m_NextBtnHandler = new NextTrackClickHandler(this,myPreference);
		m_NextBtnHandler.setMessanger(mService);
		if(control_ib_Array[m_ibNext] != null)
		{
			control_ib_Array[m_ibNext].setOnClickListener(m_NextBtnHandler);
			control_ib_Array[m_ibNext].setOnLongClickListener(m_FfwdHandler);
		}
		else
		{
			mOptionMenu.AddNextTrack();
		}
		
				
		// The third argument selects direction: 1 for the previous folder, 0 for the next.
		m_PrevFolderBtnHandler = new ChangeFolderClickHandler(this,myPreference,1,this);
		if(control_ib_Array[m_ibPrevFolder] != null)
		{
			control_ib_Array[m_ibPrevFolder].setOnClickListener(m_PrevFolderBtnHandler);
		}
		else
		{
			mOptionMenu.AddPrevFolder(-1);
		}
		
		
		m_NextFolderBtnHandler = new ChangeFolderClickHandler(this,myPreference,0,this);
		if(control_ib_Array[m_ibNextFolder] != null)
		{
			control_ib_Array[m_ibNextFolder].setOnClickListener(m_NextFolderBtnHandler);
		}
		else
		{
			mOptionMenu.AddNextFolder(-1);
		}
		ImageButton addBMButton = control_ib_Array[m_ibAddBM];
		ImageButton viewBMButton = control_ib_Array[m_ibViewBM];
		ImageButton removeBMButton = control_ib_Array[m_ibRemoveBM];

		ImageButton ib_editMeta = (ImageButton) control_ib_Array[m_ibEditMeta]; // we need to set here only if the button is available in theme else we handle it in option menu
		if(ib_editMeta != null)
		{
			ib_editMeta.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performEditMetaClickEvent();
				}
			});
		}
		else
		{
			mOptionMenu.AddEditMeta();
		}
		ImageButton ib_playerBackBtn = (ImageButton) control_ib_Array[m_ibBackBtn];		
		if(ib_playerBackBtn != null)
		{
	    	ib_playerBackBtn.setBackgroundDrawable(CSkinManager.getObj(PlayerUI.this).getSkinDrawable(2069));
			ib_playerBackBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					COptionMenuMain.performBack(PlayerUI.this);
				}
			});			
		}
		else
		{
			mOptionMenu.AddBackButton();
		}
		
		ImageButton ib_playerMenuBtn = (ImageButton) control_ib_Array[m_ibMenuBtn];
		if(ib_playerMenuBtn != null)
		{
	    	ib_playerMenuBtn.setBackgroundDrawable(CSkinManager.getObj(PlayerUI.this).getSkinDrawable(2222));
			ib_playerMenuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// Sends a MENU key-down through dispatchKeyEvent, so the on-screen button
					// follows the same path as the hardware menu key.
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MENU));
				}
			});
		}
		else
		{
			mOptionMenu.AddMenuButton();
		}
		
		ImageButton ib_playerSearchBtn = (ImageButton) control_ib_Array[m_ibSearchBtn];		
		if(ib_playerSearchBtn != null)
		{
	    	ib_playerSearchBtn.setBackgroundDrawable(CSkinManager.getObj(PlayerUI.this).getSkinDrawable(2306));
	    	ib_playerSearchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					onSearchRequested();
				}
			});
		}
		else
		{
			mOptionMenu.AddSearchButton();
		}
		
		mOptionMenu.AddViewLyrics();
		mOptionMenu.AddShareMusic();
		mOptionMenu.AddRateTrack();
		mOptionMenu.AddTrackDetails();
		mOptionMenu.AddPreference();
		mOptionMenu.AddDownloadSkin();
		mOptionMenu.AddDownloadLang();
		mOptionMenu.AddAbout();
		mOptionMenu.setOptionMenu();
		
		m_PlayBtnHandler = new PlayClickHandler(this,myPreference);
		m_PlayBtnHandler.setMessanger(mService);
		if(control_ib_Array[m_ibPlay] != null)
		{
			control_ib_Array[m_ibPlay].setOnClickListener(m_PlayBtnHandler);
		}
		else
		{
			mOptionMenu.AddPlay();
		}
		
		m_nowPlayingBtnHandler = new TrackInfoClickHandler(this,myPreference);
		if(control_tv_Array[m_tvTrackinfo] != null)
		{
			control_tv_Array[m_tvTrackinfo].setOnClickListener(m_nowPlayingBtnHandler);
		}
		
		// Each text view gets its own handler instance, and the field ends up holding the one
		// attached to the album view.
		m_nowPlayingBtnHandler = new TrackInfoClickHandler(this,myPreference);
		if(control_tv_Array[m_album] != null)
		{
			control_tv_Array[m_album].setOnClickListener(m_nowPlayingBtnHandler);
		}
		
		if(control_tv_Array[m_tvElapseTime] != null)
		{
			control_tv_Array[m_tvElapseTime].setTextColor(CSkinManager.getObj(PlayerUI.this).getSkinColor(4516));
		}
		if(control_tv_Array[m_tvtimeTotal] != null)
		{
			control_tv_Array[m_tvtimeTotal].setTextColor(CSkinManager.getObj(PlayerUI.this).getSkinColor(4516));
		}
		if(control_sb_Array[m_sbbarSeek] != null)
		{
			control_sb_Array[m_sbbarSeek].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
				@Override 
				public void onStopTrackingTouch(SeekBar seekBar) {
					int progress = m_CurTrack.m_iElapsedTime;
					CTrackInfo.logData("onStopTrackingTouch PlayFromTime="+progress);
					// keep the seek position at least 10 seconds before the end of the track
					if(progress >= (m_CurTrack.m_iTotalTime - 10000))
					{
						progress = m_CurTrack.m_iTotalTime - 10000;
					}
					if(progress < 0)
					{
						progress = 0;
					}
					// The actual seek happens only on release. The elapsed time is stored after
					// the play request so the label matches the clamped position.
					perform_PlayFrom(progress);
					m_CurTrack.m_iElapsedTime = progress;
					String s = m_CurTrack.getElspasedTime();
                	control_tv_Array[m_tvElapseTime].setText(s);
                	ResetSeekSpeed();
				} 

				@Override 
				public void onStartTrackingTouch(SeekBar seekBar) { 
	        CTrackInfo.logData("player onStartTrackingTouch "+seekBar.getProgress());
	        
	        // A value of 1 is reset to 0 when the user starts dragging, and the effect view, if
	        // present, gets its error flag set.
	        if(m_CurTrack.m_iTrackPlayed == 1)
	        {
	          CTrackInfo.logData("We are Between EOD and EOT");
	          if(m_ivEffect !=null)
	          {
	            m_ivEffect.setErrorFlag();
	          }
	          m_CurTrack.m_iTrackPlayed = 0;
	        }
	        
	      }
				
				@Override 
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
				{ 
					// Only user drags update the elapsed time and label. Programmatic progress
					// updates leave m_iElapsedTime as the player set it.
					if(fromUser)
					{
						CTrackInfo.logData("player onProgressChanged"+progress);
						m_CurTrack.m_iElapsedTime = progress;
						String s = m_CurTrack.getElspasedTime();
	                	control_tv_Array[m_tvElapseTime].setText(s);
	                	ResetSeekSpeed();
					}
				}
			});
			// A plain click only updates the stored time and label from the bar's progress. No
			// seek is issued here.
			control_sb_Array[m_sbbarSeek].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CTrackInfo.logData("player"+control_sb_Array[m_sbbarSeek].getProgress());
					m_CurTrack.m_iElapsedTime = control_sb_Array[m_sbbarSeek].getProgress();
					String s = m_CurTrack.getElspasedTime();
                	control_tv_Array[m_tvElapseTime].setText(s);
                	CTrackInfo.logData("playerSeekbar::onClick#" +control_sb_Array[m_sbbarSeek].getProgress());
				}
			});
		}
	}
		
	/**
	 * Sizes the album-art child to m_albumArtImageHeight and records the view size later handed to
	 * ExternalAALoader. The child at m_albumArtLayoutindex must carry RelativeLayout.LayoutParams,
	 * or the cast throws ClassCastException.
	 */
	public void setupSepctrumAnalzer()
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)m_inflatedView.getChildAt(m_albumArtLayoutindex).getLayoutParams();
		lp.height = m_albumArtImageHeight;
		//Setting height as the albumArt
		m_inflatedView.getChildAt(m_albumArtLayoutindex).setLayoutParams(lp);

		m_iAAViewHeight = m_albumArtImageHeight;
		// The width is the full screen width, not the measured width of the view.
		m_iAAViewWidth = CTrackInfo.getScreenWidth(this);
		
		m_viewSpectrum.setClickable(false);
		m_viewSpectrum.setPreference(myPreference);
		// Swipes are wired to the next and previous buttons. Either of them may be null when the
		// theme lacks it.
		m_viewSpectrum.setSwipeButtons(control_ib_Array[m_ibNext],control_ib_Array[m_ibPrev],null,null);


		m_viewSpectrum.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Returning true consumes the long click. Returning false lets it fall through to
				// normal click handling.
				if(m_viewSpectrum.checkValidLongClick())
				{
					int iTrackCount =  m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList,m_szActivePlayListName);
					// A loader is created only when the active playlist has at least one track,
					// and each valid long click replaces the previous one.
					if(iTrackCount > 0)
					{
						extAlbumArtLoader= new ExternalAALoader(m_viewSpectrum,PlayerUI.this,m_CurTrack.m_iTrackId,m_CurTrack.m_sTitle,m_CurTrack.m_sAlbum,m_cf,m_iAAViewWidth,m_iAAViewHeight);
					}
					CTrackInfo.logData("Swipe :: long click event performed");
					return true;					
				}
				CTrackInfo.logData("Swipe :: long click event discarded");
				return false;
			}			
		});
	}
	
}
