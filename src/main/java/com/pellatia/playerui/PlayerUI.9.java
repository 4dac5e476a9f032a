package com.pellatia.playerui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.pellatia.clickhandlers.CSeekManager;
import com.pellatia.library.PreferencesUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.ExternalAALoader;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.SpectrumView;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlayerUI extends Activity implements IAlertCallback ,
COptionMenuMain.OnMenuItemSelectedListener {

	/** Option menu */
	COptionMenuMain mOptionMenu;

	/** CCommandFramework object */
	CCommandFramework m_cf;

	/** For identifying current active playlist */
	protected int m_iActivePlayList;
	
	protected String m_szActivePlayListName = "";
	
	ExternalAALoader extAlbumArtLoader = null;


	private ScheduledExecutorService mUpdater;

	/** Posts the given message type to the task handler when run */
	private class UpdateCounterTask implements Runnable {
		/**
		 * The message type posted to m_TaskHandler on each run.
		 */
		int m_iTaskType;

		public UpdateCounterTask(int iType) {
			m_iTaskType = iType;
		}

		@Override
		public void run() {
			CTrackInfo.logData("in update counter thread run method.");
			// Message.obtain takes a message from the shared pool instead of allocating one.
			Message msg = Message.obtain(PlayerUI.this.m_TaskHandler, m_iTaskType);
			PlayerUI.this.m_TaskHandler.sendMessage(msg);
		}
	}
	
    /** View showing the album art and the spectrum analyzer */
	SpectrumView m_viewSpectrum;
	
	ImageViewEffect m_ivEffect;

	/**For animating play button in case media is opening for playing*/
    Animation m_BlinkAnimation;	
    
    /**
     * To define the current track info
     */
    public CTrackInfo m_CurTrack;
	
	/**This actually group the seek bar + current time text + total track length text
	 * this is separate class as code reusability
	 */
	CSeekManager m_seekMgr;

	SharedPreferences myPreference;

	int m_albumArtImageHeight;
	int m_albumArtImageWidth;
	private int m_iAAViewWidth;
	private int m_iAAViewHeight;

	// Defines the layout size
	float topLayout, bottomLayout, middleLayout, lowermiddleLayout;

	// Calculating the layout width
	float topLayoutWidth, bottomLayoutWidth, middleLayoutWidth,
			lowermiddleLayoutWidth;

	// Defining intergers for putting the height of the layout
	int m_iTopBarHeight, m_iBottomBarHeight, m_imiddleBarHeight,
			m_ilowermiddleBarHeight;

	// Defining integers for putting the width of the layout
	int m_iTopBarWidth, m_iBottomBarWidth, m_imiddleBarWidth,
			m_ilowermiddleBarWidth;
	
	// max widget supported in layout
	public ImageButton control_ib_Array[];
	public TextView control_tv_Array[];
	public ImageView control_iv_Array[];
	public SeekBar control_sb_Array[];


	// loop index to be used globally
	int m_index;

	int m_albumArtLayoutindex;

	Context themePackage;
    String packageName;
    
    
    int m_ibPlay;
    int m_ibPrev;
    int m_ibNext;
    int m_ibTimerBtn;

	int playAAImage;
	
	public void setupSepctrumAnalzer_land() {
		// The album-art child is resized to the computed image size. The same size is stored for
		// album-art loading and the long-click loader.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_inflatedView
				.getChildAt(m_albumArtLayoutindex).getLayoutParams();

		lp.height = m_albumArtImageHeight;
		lp.width = m_albumArtImageWidth;
		m_inflatedView.getChildAt(m_albumArtLayoutindex).setLayoutParams(lp);

		m_iAAViewHeight = m_albumArtImageHeight;
		m_iAAViewWidth = m_albumArtImageWidth;
		m_viewSpectrum.setClickable(false);
		m_viewSpectrum.setPreference(myPreference);
		m_viewSpectrum.setSwipeButtons(control_ib_Array[m_ibNext], control_ib_Array[m_ibPrev],null,null);
		
		
		m_viewSpectrum.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long click that fails checkValidLongClick returns false, so the event is not
				// consumed.
				if(m_viewSpectrum.checkValidLongClick()){
				int iTrackCount = m_cf.Pellatia_Command_GetTrackCount(
						m_iActivePlayList, m_szActivePlayListName);
				// The external album-art loader is created only when the active playlist has
				// tracks. The click is still consumed when it has none.
				if (iTrackCount > 0) {
					extAlbumArtLoader = new ExternalAALoader(
							m_viewSpectrum, PlayerUI.this,
							m_CurTrack.m_iTrackId,
							m_CurTrack.m_sTitle, m_CurTrack.m_sAlbum,
							m_cf, m_iAAViewWidth, m_iAAViewHeight);
				}
				CTrackInfo.logData("Swipe :: long click event performed");
				return true;
				}
				CTrackInfo.logData("Swipe :: long click event discarded");
				return false;
			}
		});
	}


	/**
	 * The cast requires layout params from a RelativeLayout parent. Any other params make it throw
	 * ClassCastException.
	 */
	public void setupTopHeightWidth(int height, int width, View topBar) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBar
				.getLayoutParams();
		// Defining the widht and height for layout
		lp.height = height;
		lp.width = width;
		topBar.setLayoutParams(lp);
	}

	public void setupBottomHeightWidth(int height, int width, View bottomBar) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBar
				.getLayoutParams();
		// Defining the widht and height for layout

		lp.height = height;
		lp.width = width;
		bottomBar.setLayoutParams(lp);
	}

	public void setupLowerMiddleHeightWidth(int height, int width,
			View lowerMiddleBar) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lowerMiddleBar
				.getLayoutParams();
		// Defining the widht and height for layout
		lp.height = height;
		lp.width = width;
		lowerMiddleBar.setLayoutParams(lp);
	}

	public void setupMiddleHeightWidth(int height, int width, View middleBar) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) middleBar
				.getLayoutParams();
		// Defining the widht and height for layout
		lp.height = height;
		lp.width = width;
		middleBar.setLayoutParams(lp);
	}

	// Child indexes of the layout bars, set in findLayoutID
	int TOP_BAR;
	int MIDDLE_BAR;
	int LOWERMIDDLE_BAR;
	int BOTTOM_BAR;

	public void findLayoutID(ViewGroup inflatedView) {

		// Bars are matched by resource entry name, ignoring case, and only among FrameLayout,
		// RelativeLayout and LinearLayout children. A bar that is not found keeps its earlier
		// index, which is the resetParams default.
		for (int i = 0; i < inflatedView.getChildCount(); i++) {

			View child = inflatedView.getChildAt(i);

			int controlId = child.getId();

			String str = themePackage.getResources().getResourceEntryName(
					controlId);
			
			if(child instanceof FrameLayout){
				if (str.equalsIgnoreCase("pellatia_rl_topbar")) {
					TOP_BAR = i;
				} else if (str.equalsIgnoreCase("pellatia_rl_middlebar")) {
					MIDDLE_BAR = i;
				} else if (str.equalsIgnoreCase("pellatia_rl_lowermiddlebar")) {
					LOWERMIDDLE_BAR = i;
				} else if (str.equalsIgnoreCase("pellatia_rl_bottombar")) {
					BOTTOM_BAR = i;
				}
			} else if (child instanceof RelativeLayout) {
				if (str.equalsIgnoreCase("pellatia_rl_topbar")) {
					TOP_BAR = i;
				} else if (str.equalsIgnoreCase("pellatia_rl_middlebar")) {
					MIDDLE_BAR = i;
				} else if (str.equalsIgnoreCase("pellatia_rl_lowermiddlebar")) {
					LOWERMIDDLE_BAR = i;
				} else if (str.equalsIgnoreCase("pellatia_rl_bottombar")) {
					BOTTOM_BAR = i;
				}
			} else if(child instanceof LinearLayout){
				if (str.equalsIgnoreCase("pellatia_rl_topbar")) {
					TOP_BAR = i;
				} else if (str.equalsIgnoreCase("pellatia_rl_middlebar")) {
					MIDDLE_BAR = i;
				} else if (str.equalsIgnoreCase("pellatia_rl_lowermiddlebar")) {
					LOWERMIDDLE_BAR = i;
				} else if (str.equalsIgnoreCase("pellatia_rl_bottombar")) {
					BOTTOM_BAR = i;
				}
			}
		}
	}

	/**
	 * These defaults assume the children are ordered top, middle, lower middle, bottom, with the
	 * album art in child 0.
	 */
	public void resetParams() {
		m_albumArtLayoutindex = 0;

		m_index = 0;
		TOP_BAR = 0;
		MIDDLE_BAR = 1;
		LOWERMIDDLE_BAR = 2;
		BOTTOM_BAR = 3;
		
	}

	ViewGroup m_inflatedView;
	
	private void setupMainLayout(){
		
	// Just to check if user has changed the Skin manually
    if(CSkinManager.isSkinChanged(packageName, myPreference))
    {
        PreferencesUI.applyTheme(PlayerUI.this);
        try{
        	//If skin changed, set the resource id for the new skin
        	packageName = CSkinManager.getCurrentSkinPkgName(myPreference);
			// Resources come from the activity itself when the skin is this app's own package, and
			// from the skin's package context otherwise. If that package is not found, the
			// activity itself is used.
			if(packageName.equalsIgnoreCase(getPackageName()))
			{
				themePackage = PlayerUI.this;
			}
			else
			{
				themePackage = PlayerUI.this.createPackageContext(packageName, 0);
			}
        }
        catch(PackageManager.NameNotFoundException e){
        	themePackage = PlayerUI.this;
          e.printStackTrace();
        }
        int iCurOrientation = PlayerUI.this.getResources().getConfiguration().orientation;
	// Fresh arrays of 20 slots are made on each rebuild, so widgets from the previous skin are
	// dropped.
	control_ib_Array = new ImageButton[20];
	control_tv_Array = new TextView[20];
	control_iv_Array = new ImageView[20];
	control_sb_Array = new SeekBar[20];

	int iLayoutId = CSkinManager.getObj(PlayerUI.this).getSkinLayout(8698);
	// A result of 0 means the skin supplies no layout. The default layout id belongs to this app,
	// so themePackage is reset to the activity to inflate it.
	if (iLayoutId == 0) {
		themePackage = PlayerUI.this;
		iLayoutId = CSkinManager.getObj(PlayerUI.this).getDefaultLayout(
				8698);
	}
	
	
	m_inflatedView = (ViewGroup) ((LayoutInflater) themePackage
			.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
			iLayoutId, null);
	m_inflatedView.setBackgroundDrawable(CSkinManager.getObj(
			PlayerUI.this).getSkinDrawable(2075));
	
	// 1 is Configuration.ORIENTATION_PORTRAIT. Any other value takes the landscape path.
	if(iCurOrientation == 1){
				try {
				readSubLayoutSize();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		// Only 95% of the screen height is shared among the four bars.
		float fTotal = 0.95f;
		findLayoutID(m_inflatedView);
		// This passes the middle bar height left from any earlier pass. It is recomputed from the
		// fractions below.
		parseControl(m_imiddleBarHeight,m_inflatedView);
		
				
		if (m_albumArtLayoutindex == TOP_BAR) {
			// The album-art bar takes whatever the other three fractions leave of 0.95. For
			// example, 0.10 + 0.15 + 0.20 = 0.45 leaves 0.50 for the album art. This must run
			// after readSubLayoutSize and findLayoutID, so the fractions and bar indexes compared
			// here are the current ones.
			topLayout = fTotal - (middleLayout + lowermiddleLayout + bottomLayout);
		} else if (m_albumArtLayoutindex == MIDDLE_BAR) {
			middleLayout = fTotal - (topLayout + lowermiddleLayout + bottomLayout);
		} else if (m_albumArtLayoutindex == LOWERMIDDLE_BAR) {
			lowermiddleLayout = fTotal - (topLayout + middleLayout+ bottomLayout);
		} else if (m_albumArtLayoutindex == BOTTOM_BAR) {
			bottomLayout = fTotal - (topLayout + middleLayout+ lowermiddleLayout);
		}

		
		// Heights are truncated to whole pixels. For example, a screen height of 800 times 0.50
		// gives 400.
		m_iTopBarHeight = (int) (CTrackInfo.getScreenHeight(PlayerUI.this) * topLayout);
		m_iBottomBarHeight = (int) (CTrackInfo.getScreenHeight(PlayerUI.this) * bottomLayout);
		m_ilowermiddleBarHeight = (int) (CTrackInfo.getScreenHeight(PlayerUI.this) * lowermiddleLayout);
		m_imiddleBarHeight = (int) (CTrackInfo.getScreenHeight(PlayerUI.this) * middleLayout);

		
		// Album art bar is made 5 pixels shorter
		if (m_albumArtLayoutindex == TOP_BAR) {
			// Only in portrait does the album-art bar lose 5 pixels. The same reduced value
			// becomes the album-art image height.
			m_iTopBarHeight = m_iTopBarHeight - 5;
			m_albumArtImageHeight = m_iTopBarHeight;
		} else if (m_albumArtLayoutindex == MIDDLE_BAR) {
			m_imiddleBarHeight = m_imiddleBarHeight - 5;
			m_albumArtImageHeight = m_imiddleBarHeight;
		} else if (m_albumArtLayoutindex == LOWERMIDDLE_BAR) {
			m_ilowermiddleBarHeight = m_ilowermiddleBarHeight - 5;
			m_albumArtImageHeight = m_ilowermiddleBarHeight;
		} else if (m_albumArtLayoutindex == BOTTOM_BAR) {
			m_iBottomBarHeight = m_iBottomBarHeight - 5;
			m_albumArtImageHeight = m_iBottomBarHeight;
		}


				m_iTopBarWidth = (int) (CTrackInfo.getScreenWidth(PlayerUI.this) * topLayoutWidth);
				m_iBottomBarWidth = (int) (CTrackInfo.getScreenWidth(this) * bottomLayoutWidth);
				m_ilowermiddleBarWidth = (int) (CTrackInfo.getScreenWidth(this) * lowermiddleLayoutWidth);
				m_imiddleBarWidth = (int) (CTrackInfo.getScreenWidth(this) * middleLayoutWidth);

		setupTopHeightWidth(m_iTopBarHeight, m_iTopBarWidth,
				m_inflatedView.getChildAt(TOP_BAR));
		setupMiddleHeightWidth(m_imiddleBarHeight, m_imiddleBarWidth,
				m_inflatedView.getChildAt(MIDDLE_BAR));
		setupLowerMiddleHeightWidth(m_ilowermiddleBarHeight, m_ilowermiddleBarWidth,
				m_inflatedView.getChildAt(LOWERMIDDLE_BAR));
		setupBottomHeightWidth(m_iBottomBarHeight, m_iBottomBarWidth,
				m_inflatedView.getChildAt(BOTTOM_BAR));
		
		// The spectrum view is set up only when the layout holds the album-art image view.
		if(control_iv_Array[playAAImage]!=null){
		setupSepctrumAnalzer();
		}
		
	}
	else{
		try {
			readSubLayoutSize_land();
		} catch (IOException e1) {
				e1.printStackTrace();
			}
		findLayoutID(m_inflatedView);
		parseControl(m_imiddleBarHeight,m_inflatedView);
		
		m_iTopBarHeight = (int) (CTrackInfo.getScreenHeight(this) * topLayout);
		m_iBottomBarHeight = (int) (CTrackInfo.getScreenHeight(this) * bottomLayout);
		m_ilowermiddleBarHeight = (int) (CTrackInfo.getScreenHeight(this) * lowermiddleLayout);
		m_imiddleBarHeight = (int) (CTrackInfo.getScreenHeight(this) * middleLayout);

		
		m_iTopBarWidth = (int) (CTrackInfo.getScreenWidth(this) * topLayoutWidth);
		m_iBottomBarWidth = (int) (CTrackInfo.getScreenWidth(this) * bottomLayoutWidth);
		m_ilowermiddleBarWidth = (int) (CTrackInfo.getScreenWidth(this) * lowermiddleLayoutWidth);
		m_imiddleBarWidth = (int) (CTrackInfo.getScreenWidth(this) * middleLayoutWidth);

		setupTopHeightWidth(m_iTopBarHeight, m_iTopBarWidth, m_inflatedView.getChildAt(TOP_BAR));
		setupBottomHeightWidth(m_iBottomBarHeight, m_iBottomBarWidth,m_inflatedView.getChildAt(BOTTOM_BAR));
		setupLowerMiddleHeightWidth(m_ilowermiddleBarHeight, m_ilowermiddleBarWidth, m_inflatedView.getChildAt(LOWERMIDDLE_BAR));
		setupMiddleHeightWidth(m_imiddleBarHeight, m_imiddleBarWidth,m_inflatedView.getChildAt(MIDDLE_BAR));
		
		// In landscape the album art takes the full size of its bar, with no 5-pixel reduction.
		if (m_albumArtLayoutindex == TOP_BAR) {
			m_albumArtImageHeight = m_iTopBarHeight;
			m_albumArtImageWidth = m_iTopBarWidth;
			
		} else if (m_albumArtLayoutindex == MIDDLE_BAR) {
			m_albumArtImageHeight = m_imiddleBarHeight;
			m_albumArtImageWidth = m_imiddleBarWidth;
		} else if (m_albumArtLayoutindex == LOWERMIDDLE_BAR) {
			m_albumArtImageHeight = m_ilowermiddleBarHeight;
			m_albumArtImageWidth = m_ilowermiddleBarWidth;
		} else if (m_albumArtLayoutindex == BOTTOM_BAR) {
			m_albumArtImageHeight = m_iBottomBarHeight;
			m_albumArtImageWidth = m_iBottomBarWidth;
		}
		
		if(control_iv_Array[playAAImage]!=null){
			setupSepctrumAnalzer_land();	
		}
	}
	
	// Adds the view to the base
			setContentView(m_inflatedView);
			SetupClickHandlers();
    }
	}


	



	//updates the spectrum analyzer animation
	private void updateSpectrumAnalyzer() {
		// The update is scheduled only while the user is not dragging the seek bar, or when there
		// is no seek manager.
		if (m_seekMgr == null || m_seekMgr.isSeeking() == false) {
			CTrackInfo.logData("updateSpectrumAnalyzer Task generated");
			mUpdater = Executors.newSingleThreadScheduledExecutor();
			// Message type 101 is posted to m_TaskHandler after 500 ms. The handling then runs on
			// the handler's thread rather than the executor's.
			mUpdater.schedule(new UpdateCounterTask(101),500,TimeUnit.MILLISECONDS);
			}
	}
	
	private void updateTimerIcon() {
		boolean timerStatus = PreferenceManagerEx.getTimerFlag(myPreference);
		if (timerStatus) {
			if (control_ib_Array[m_ibTimerBtn] != null) {
				// Alpha fades 1 to 0 over 500 ms and then reverses, repeating forever, which gives
				// a 1-second blink cycle.
				Animation animation = new AlphaAnimation(1.0F, 0.0F);
				animation.setDuration(500L);
				animation.setInterpolator(new LinearInterpolator());
				animation.setRepeatCount(Animation.INFINITE);
				animation.setRepeatMode(Animation.REVERSE);

				control_ib_Array[m_ibTimerBtn]
						.setImageDrawable(CSkinManager.getObj(this)
								.getSkinDrawable(2416));
				control_ib_Array[m_ibTimerBtn].startAnimation(animation);
				control_ib_Array[m_ibTimerBtn].setVisibility(View.VISIBLE);
			}
		} else {
			if (control_ib_Array[m_ibTimerBtn] != null) {
				// clearAnimation stops the blink before the button is hidden.
				control_ib_Array[m_ibTimerBtn].clearAnimation();
				control_ib_Array[m_ibTimerBtn].setVisibility(View.INVISIBLE);
			}
		}
	}
	private void updateAlbumArt() {
		Bitmap bmpTemp = null;
		try {
			// Without an effect object the image is loaded directly at the stored album-art view
			// size.
			if(m_ivEffect == null)
			{
				if(m_viewSpectrum!=null)
				{
				bmpTemp = ImageViewEffect.getAlbumArtImage(PlayerUI.this,m_cf,m_CurTrack.m_iTrackId,m_iAAViewWidth,m_iAAViewHeight);
				if(bmpTemp !=null)
				{
				m_viewSpectrum.setAlbumArtImage(bmpTemp);
				bmpTemp.recycle();
				}
				}
			}
			else
			{
				// While a cross-fade is running, the faded bitmap from the effect is shown instead
				// of a freshly loaded one.
				if(myPreference.getBoolean("DoingCrossFade", false) == true)
				{
					if(m_viewSpectrum!=null)
					{
						
						m_ivEffect.setCurrentView(m_viewSpectrum);
						Bitmap bmpFaded = m_ivEffect.getFadedBitmap();
						m_viewSpectrum.setAlbumArtImage(bmpFaded);
					}
				}
				else
				{
					if(m_viewSpectrum!=null)
					{
					//No fading in progress, simply get bitmap
					bmpTemp = ImageViewEffect.getAlbumArtImage(PlayerUI.this,m_cf,m_CurTrack.m_iTrackId,m_iAAViewWidth,m_iAAViewHeight);
					if(bmpTemp !=null)
					{
					m_viewSpectrum.setAlbumArtImage(bmpTemp);
					bmpTemp.recycle();
					}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while loading falls back to the default album-art thumbnail.
			e.printStackTrace();
			if(m_viewSpectrum!=null)
			{
				Bitmap bmpScaled = CTrackInfo.GetDefaultAlbumArtThumbnail(PlayerUI.this);
				m_viewSpectrum.setAlbumArtImage(bmpScaled);
			}
		}
	}
	private void updatePlayIcon() {
		if (control_ib_Array[m_ibPlay] != null) {
			// In state 1 the play button is shown without blinking.
			if (PreferenceManagerEx.getCurrentPlaybackState(myPreference) == 1) {
				control_ib_Array[m_ibPlay]
						.setImageDrawable(CSkinManager
								.getObj(PlayerUI.this).getSkinDrawable(2317));
				control_ib_Array[m_ibPlay].clearAnimation();
			} else if (PreferenceManagerEx.getCurrentPlaybackState(myPreference) == 0) {
				control_ib_Array[m_ibPlay].setImageDrawable(CSkinManager
								.getObj(PlayerUI.this).getSkinDrawable(2328));
				control_ib_Array[m_ibPlay].startAnimation(m_BlinkAnimation);
			} else {
				control_ib_Array[m_ibPlay]
						.setImageDrawable(CSkinManager
								.getObj(PlayerUI.this).getSkinDrawable(2328));
				control_ib_Array[m_ibPlay].clearAnimation();
			}
		} else {
			// When the skin has no play button, the icon in the option menu is updated instead. It
			// becomes 2291 in state 1 and 2290 otherwise.
			int iNewPlayIconId = 2290;
			if (PreferenceManagerEx.getCurrentPlaybackState(myPreference) == 1) {
				iNewPlayIconId = 2291;
			}
			mOptionMenu.updatePlayIcon(iNewPlayIconId);
		}

	}
}
