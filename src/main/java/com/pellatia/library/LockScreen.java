/*
 * Shows a full-screen media control panel in place of the lock screen: it holds the keyguard
 * disabled while visible and gives play, next, previous, seek, shuffle, repeat and unlock
 * controls. onCreate builds the window and calls LoadLockScreenWidget, which wires each control to
 * a broadcast for AudioService and loads the last played track and its album art from preferences.
 * onResume registers for track updates, which arrive in alertCallBack, and starts TimerUpdateTask
 * to tick the clock. The static AudioService flags lockScreenShowing and exitingLockScreen link
 * the unlock button, the lifecycle callbacks, exitScreen and the timer loop.
 */
package com.pellatia.library;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.empNew.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CRepeatMain;
import com.pellatia.utils.CShuffleMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.RatePlayer;

import java.util.Calendar;

/**
 * Gets track and timer updates through alertCallBack from IAlertCallback. The LockScreenMonitor
 * callbacks are implemented here as empty bodies.
 */
public class LockScreen extends Activity implements LockScreenMonitor.LockScreen, IAlertCallback{
	private static final String TAG = "Info.LockScreen";
	private static final boolean DEBUG = true;
	
	/**
	 * Registered at the moment the keyguard is disabled and unregistered in exitScreen, so its
	 * registration follows mKeyguardLock.
	 */
	LockScreenMonitor mMonitor;
	TelephonyManager mTelephonyManager;
	/**
	 * Non-null exactly while this activity holds the keyguard disabled; the null checks in
	 * onResume and the unlock handler keep a second lock from being created.
	 */
	KeyguardManager.KeyguardLock mKeyguardLock;
	KeyguardManager mKeyguardManager;
	LinearLayout mContent;
	FrameLayout mFrame;
	ImageButton UnlockScreen, Unlockshuffle, Unlockrepeat,UnlockPrev, UnlockNext,lockPlay;
    TextView UnlockTitle,UnlockPlaylistName,UnlockElapsedTime,UnlockTotalTime,Unlocksystime;
    ImageView UnlockAA;
    FrameLayout trackInfo;
    SharedPreferences m_Pref;
    CCommandFramework cf;
    SeekBar m_barSeek; 
    private CShuffleMain m_objShuffle;
	private CRepeatMain m_objRepeat;
	/**
	 * m_iElapsedTime is written by user seek drags and read when the drag stops; m_iTotalTime
	 * stays 0 until an iID 43 update sets it.
	 */
	int iPlaylistId,iTrackIndex,iTrackId,m_iElapsedTime,m_iTotalTime;
	boolean bPlaybackOn,bLPTPresent;
	String szPlaylistName;
	String szTitle;
	String szAlbumArtFilePath = "";
	boolean bAlbumArtFound = false;
	CRepeatMain Unlockobjrepeat;
	/**
	 * The running clock task; onPostExecute sets it back to null so a later onResume can start a
	 * new one.
	 */
	TimerUpdateTask gut;
	String currentTimeString;
	int totalLayoutWidth;
	int totalLayoutHeight;
	
	// Used to manage padding layouts
	final int trackinfoPadding = 5;
	final int controlPadding = 5;
	final int unlockPadding = 5;  
	/**
	 * Reads the playback flag from preferences and sets the play button from two skin drawables,
	 * using the opposite mapping to updatePlayIcon1; it is called before the toggle broadcast, so
	 * it works from the state before the toggle.
	 */
	private void updatePlayIcon()
	{
		bPlaybackOn = AudioService.getIsPlaybackOnFlag(m_Pref);
		if(bPlaybackOn){
			lockPlay.setImageDrawable(CSkinManager.getObj(LockScreen.this).getSkinDrawable(2328)); //image == ImageButton    
		}
		else{
			lockPlay.setImageDrawable(CSkinManager.getObj(LockScreen.this).getSkinDrawable(2317)); //image == ImageButton    
		}
	}
	
	/**
	 * Each button is set only if its view was found, so this can run before or without all views.
	 */
	private void updateControlImages()  //to update images on the control buttons
	{		
		if(UnlockNext!=null)
			UnlockNext.setImageDrawable(CSkinManager.getObj(LockScreen.this).getSkinDrawable(2256));
		if(UnlockPrev!=null)
			UnlockPrev.setImageDrawable(CSkinManager.getObj(LockScreen.this).getSkinDrawable(2352));
		if(UnlockScreen!=null)
			UnlockScreen.setImageDrawable(CSkinManager.getObj(LockScreen.this).getSkinDrawable(2213));	
	
	}
	
	/**
	 * Sets the play button from the stored playback flag; called once at load and again at the end
	 * of every alertCallBack.
	 */
	private void updatePlayIcon1()
	{
		bPlaybackOn = AudioService.getIsPlaybackOnFlag(m_Pref);
		if(bPlaybackOn){
			lockPlay.setImageDrawable(CSkinManager.getObj(LockScreen.this).getSkinDrawable(2317)); //image == ImageButton    
		}
		else{
			lockPlay.setImageDrawable(CSkinManager.getObj(LockScreen.this).getSkinDrawable(2328)); //image == ImageButton    
		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        // Both requestWindowFeature calls must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        m_Pref = PreferenceManager.getDefaultSharedPreferences(this);
        cf = AudioService.getCF(this);
        mMonitor = new LockScreenMonitor(this, this);
        // Forwards key presses to the activity's onKeyDown so that the key blocking there also
        // applies while this focused view receives keys; the other overrides only log before
        // calling super.
        mContent = new LinearLayout(this) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return LockScreen.this.onKeyDown(keyCode, event);
			}

			@Override
			protected void onFocusChanged(boolean gainFocus, int direction,
					Rect previouslyFocusedRect) {
	        	Log.d(TAG, "Focus changed: " + gainFocus + " " + direction + " " + previouslyFocusedRect);
				super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
			}

			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
	        	Log.d(TAG, "Window focus changed: " + hasWindowFocus);
				super.onWindowFocusChanged(hasWindowFocus);
			}

			@Override
			protected void onWindowVisibilityChanged(int visibility) {
				Log.d(TAG, "Window visibility changed: " + visibility);
				super.onWindowVisibilityChanged(visibility);
			}
        };
        mContent.setId(0);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getLayoutInflater().inflate(R.layout.lock_screen, mContent, true);
        mContent.setFocusable(true);
        mContent.setFocusableInTouchMode(true);
        // Blocking descendant focus keeps focus on mContent itself, so hardware keys reach the
        // forwarding onKeyDown rather than a child button.
        mContent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mFrame = new FrameLayout(this);
        mFrame.addView(mContent);
        int flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_DITHER;
        // MATCH_PARENT in both dimensions makes mFrame fill the content area of the window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_KEYGUARD, flags, PixelFormat.OPAQUE);
        lp.setTitle("Keyguard");
        setContentView(mFrame, lp);
        
	    RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.lockscreen_rl_rootMain);
	    // Set skinnable background
		rlRoot.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2076));	    
	    
	    // Must follow setContentView, because LoadLockScreenWidget finds its views by id in the
	    // inflated layout.
	    LoadLockScreenWidget();   
	    RatePlayer.incrementScore(m_Pref,this);
    }
    
    /**
     * Builds the four click handlers and the seek bar, finds the views, sizes the layouts as
     * fractions of screen height, and fills the title, playlist name and album art from the last
     * played track.
     */
    public void LoadLockScreenWidget()
    {
    	// Clears lockScreenShowing, which ends the timer loop, and sets exitingLockScreen so that
    	// onPause also runs exitScreen. It disables the keyguard if it is not already held,
    	// broadcasts UPDATE_ACTION with the current playlist and track, then runs exitScreen and
    	// finishes.
    	View.OnClickListener m_UnlockBtnHandler = new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) {
       			AudioService.lockScreenShowing = false;
       			AudioService.exitingLockScreen = true;
    			// Unlock the keyguard manager
    			updateNetworkInformation();
    			if (mKeyguardLock == null) {
    	            mMonitor.registerReceiver();
    				mKeyguardLock = mKeyguardManager.newKeyguardLock(TAG);
    				mKeyguardLock.disableKeyguard();
    				if (DEBUG)Log.d(TAG, "Disabled keyguard.");
    			}
    	    	    
    			Intent updateIntent = new Intent(AudioService.UPDATE_ACTION);
    			updateIntent.putExtra("PlayListId",iPlaylistId);
    			updateIntent.putExtra("IndexNo",LastPlayedTrackInfo.GetInt("IndexNo",m_Pref));
    			updateIntent.putExtra("PlayListName",szPlaylistName);
    			updateIntent.putExtra("lptTrackId",iTrackId);
    			// With this flag only receivers registered at runtime get the broadcast; receivers
    			// declared in the manifest are not started.
    			updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
    			sendBroadcast(updateIntent);	
    			exitScreen();
    			finish();
    		}
    	};
	    
	    // The locals iTrackId and iPlaylistId hide the fields, so the broadcast carries the values
	    // stored in preferences, while PlayListName comes from the field szPlaylistName.
	    View.OnClickListener m_lockPlayBtnHandler = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				
				m_Pref = PreferenceManager.getDefaultSharedPreferences(LockScreen.this);	
				int iTrackId = LastPlayedTrackInfo.GetInt("lptTrackId",m_Pref);
				int iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId",m_Pref);	
				 
				// If the service is not running, the tap only starts it with ValidStart and shows
				// a toast; no toggle is sent in that case.
				if(!AudioService.isRunning())
				{			
					Intent svcIntent = new Intent(LockScreen.this,AudioService.class);
					svcIntent.putExtra("ValidStart", true);
					startService(svcIntent);

					Toast.makeText(LockScreen.this, CSkinManager.getObj(LockScreen.this).getSkinnedString(13505), Toast.LENGTH_SHORT).show();
				}
				else
				{
					updatePlayIcon();
					Intent updateIntent = new Intent(AudioService.TOGGLEPAUSE_ACTION);
					updateIntent.putExtra("PlayListId",iPlaylistId);
					updateIntent.putExtra("IndexNo",LastPlayedTrackInfo.GetInt("IndexNo",m_Pref));
					updateIntent.putExtra("PlayListName",szPlaylistName);
					updateIntent.putExtra("lptTrackId",iTrackId);
					updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					LockScreen.this.sendBroadcast(updateIntent);
				}			
			}
		};
		
		View.OnClickListener m_lockNextBtnHandler = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored while AudioService.m_bAllowActionProcessing is false; otherwise
				// this follows the same start-or-broadcast path as play, but sends
				// TOGGLENEXT_ACTION.
				if(AudioService.m_bAllowActionProcessing) {

					m_Pref = PreferenceManager.getDefaultSharedPreferences(LockScreen.this);	
					int iTrackId = LastPlayedTrackInfo.GetInt("lptTrackId",m_Pref);
					int iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId",m_Pref);	
					bPlaybackOn = m_Pref.getBoolean("IsPlaybackOn", false);
					
					if(!AudioService.isRunning())
					{			
						Intent svcIntent = new Intent(LockScreen.this,AudioService.class);
						svcIntent.putExtra("ValidStart", true);
						startService(svcIntent);

						Toast.makeText(LockScreen.this, CSkinManager.getObj(LockScreen.this).getSkinnedString(13505), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Intent updateIntent = new Intent(AudioService.TOGGLENEXT_ACTION);
						updateIntent.putExtra("PlayListId",iPlaylistId);
						updateIntent.putExtra("IndexNo",LastPlayedTrackInfo.GetInt("IndexNo",m_Pref));
						updateIntent.putExtra("PlayListName",szPlaylistName);
						updateIntent.putExtra("lptTrackId",iTrackId);
						updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						LockScreen.this.sendBroadcast(updateIntent);
					}	
					
				}
			}
		};
		
		// Same as the next handler except that it broadcasts TOGGLEPREV_ACTION.
		View.OnClickListener m_lockPrevBtnHandler = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AudioService.m_bAllowActionProcessing) {

					m_Pref = PreferenceManager.getDefaultSharedPreferences(LockScreen.this);	
					int iTrackId = LastPlayedTrackInfo.GetInt("lptTrackId",m_Pref);
					int iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId",m_Pref);	
					bPlaybackOn = m_Pref.getBoolean("IsPlaybackOn", false);
					
					if(!AudioService.isRunning())
					{			
						Intent svcIntent = new Intent(LockScreen.this,AudioService.class);
						svcIntent.putExtra("ValidStart", true);
						startService(svcIntent);

						Toast.makeText(LockScreen.this, CSkinManager.getObj(LockScreen.this).getSkinnedString(13505), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Intent updateIntent = new Intent(AudioService.TOGGLEPREV_ACTION);
						updateIntent.putExtra("PlayListId",iPlaylistId);
						updateIntent.putExtra("IndexNo",LastPlayedTrackInfo.GetInt("IndexNo",m_Pref));
						updateIntent.putExtra("PlayListName",szPlaylistName);
						updateIntent.putExtra("lptTrackId",iTrackId);
						updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						LockScreen.this.sendBroadcast(updateIntent);
					}					
					
				}
			}
		};
		
		//SeekBar
		m_barSeek = (SeekBar)findViewById(R.id.puib_sb_progress);
		// Replacing the progress drawable leaves the new drawable without the old bounds, so they
		// are saved here and restored at 310 to keep the bar at its laid-out size.
		Rect bounds = m_barSeek.getProgressDrawable().getBounds();
		m_barSeek.setProgressDrawable(CSkinManager.getObj(LockScreen.this).getSkinDrawable(2411));
        // SeekBar ignores a setProgress equal to the current value, so setting two different
        // values in a row forces at least one real change, which refreshes the new drawable's
        // level.
        m_barSeek.setProgress(10);
        m_barSeek.setProgress(20);
		m_barSeek.getProgressDrawable().setBounds(bounds);	
		m_barSeek.setThumb(new ColorDrawable(Color.TRANSPARENT));
		m_barSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// Sends the position recorded during the drag, clamped to between 0 and total minus
			// 10000 ms. With a total of 180000, a drag to 175000 sends 170000; with a total of
			// 5000, the upper clamp gives -5000 and the lower clamp then gives 0.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = m_iElapsedTime;
				CTrackInfo.logData("onStopTrackingTouch PlayFromTime="+progress);
				progress = (progress >= m_iTotalTime-10000)?m_iTotalTime-10000:progress;
				progress = (progress < 0)?0:progress;

				Intent updateIntent = new Intent(AudioService.TOGGLEPLAYFROM_ACTION);
				updateIntent.putExtra("PlayListId",iPlaylistId);
				updateIntent.putExtra("IndexNo",LastPlayedTrackInfo.GetInt("IndexNo",m_Pref));
				updateIntent.putExtra("PlayListName",szPlaylistName);
				updateIntent.putExtra("lptTrackId",iTrackId);
				updateIntent.putExtra("",progress);
				updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				sendBroadcast(updateIntent);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				CTrackInfo.logData("player onStartTrackingTouch "+seekBar.getProgress());
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags are recorded, so the programmatic setProgress calls from track
				// updates never overwrite m_iElapsedTime.
				if(fromUser){ 
					CTrackInfo.logData("player onProgressChanged"+progress);
					m_iElapsedTime = progress;
					
				}
			}
				
		});
		m_barSeek.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CTrackInfo.logData("player"+m_barSeek.getProgress());
				m_iElapsedTime = m_barSeek.getProgress();
				CTrackInfo.logData("playerSeekbar::onClick#"+m_barSeek.getProgress());
			}
		});
		
		//end of seekbar 
		
       
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int iScreenWidth = metrics.widthPixels;
        int iScreenHeight = metrics.heightPixels;
      
        UnlockScreen = (ImageButton) findViewById(R.id.Unlock);        
        UnlockScreen.setOnClickListener(m_UnlockBtnHandler);
        
        lockPlay = (ImageButton) findViewById(R.id.widget_play);
        UnlockAA = (ImageView) findViewById(R.id.widget_aa);
        UnlockNext = (ImageButton) findViewById(R.id.next);
        UnlockPrev = (ImageButton) findViewById(R.id.prev);
        UnlockTitle = (TextView) findViewById(R.id.widget_title);
        UnlockPlaylistName = (TextView) findViewById(R.id.widget_playlist);  	
        trackInfo = (FrameLayout) findViewById(R.id.Album_art);  
        Unlockrepeat = (ImageButton) findViewById(R.id.repeat);
        Unlockshuffle = (ImageButton) findViewById(R.id.shuffle);
        
        UnlockElapsedTime = (TextView) findViewById(R.id.puip_tv_timeElapsed);
        UnlockTotalTime   = (TextView) findViewById(R.id.puip_tv_timeTotal);	
        Unlocksystime= (TextView) findViewById(R.id.tvtime);
        

        m_Pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Initialize & update shuffle icon
		m_objShuffle = new CShuffleMain(Unlockshuffle, cf, m_Pref);
		m_objShuffle.updateShuffleIcon();
		
		// Initialize & update repeat icon
		
		m_objRepeat = new CRepeatMain(Unlockrepeat,getApplicationContext());
		m_objRepeat.updateRepeatIcon(); 
		//lockscreen_title_color	
        UnlockTitle.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
        UnlockPlaylistName.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
        UnlockElapsedTime.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
        UnlockTotalTime.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));  
        
        // Retrieve the screen layout lockscreen

        RelativeLayout trackInfoBar = (RelativeLayout) findViewById(R.id.Track_info);
        RelativeLayout controlButton = (RelativeLayout) findViewById(R.id.control_button);
        RelativeLayout unLock = (RelativeLayout) findViewById(R.id.widget42);
        // Track info size
        ViewGroup.LayoutParams lptrackInfo = trackInfoBar.getLayoutParams();
        // Heights are fractions of the screen height: on a 1920 px screen the track info bar gets
        // 192, the control row 288 and the unlock row 288, and the album art gets 960 further
        // down, 90% in all.
        lptrackInfo.height = (int)(0.10f * iScreenHeight);
        trackInfoBar.setLayoutParams(lptrackInfo);
        // Next, Prev buttons size
        ViewGroup.LayoutParams lpcontrol = controlButton.getLayoutParams();
        lpcontrol.height = (int)(0.15f * iScreenHeight);
        controlButton.setLayoutParams(lpcontrol);
        //UnlockScreen
        ViewGroup.LayoutParams lpunLock = unLock.getLayoutParams();
        lpunLock.height = (int)(0.15f * iScreenHeight);
        unLock.setLayoutParams(lpunLock);
        
        
        // Read from preferences before the bLPTPresent check, so the album art load at 463 has a
        // track id even when no valid last-played entry exists.
        iTrackId = LastPlayedTrackInfo.GetInt("lptTrackId",m_Pref);
        iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId",m_Pref);	
        bPlaybackOn = m_Pref.getBoolean("IsPlaybackOn", false);
        // Check if its a valid LastPlayedTrackInfo entry
        bLPTPresent = LastPlayedTrackInfo.IsLastPlayedTrackInfoPresent(m_Pref);
		
        // Sets the play icon from the stored flag using the updatePlayIcon1 mapping, before any
        // handler can run.
        updatePlayIcon1();
        updateControlImages();
        lockPlay.setOnClickListener(m_lockPlayBtnHandler) ;
        UnlockNext.setOnClickListener(m_lockNextBtnHandler);
        UnlockPrev.setOnClickListener(m_lockPrevBtnHandler);
        

		Bitmap m_bmpPrev = null;
        
        // Update album art
        if(bLPTPresent) {
			iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId",m_Pref);
			szTitle = LastPlayedTrackInfo.GetString("lptTitle",m_Pref);
			iTrackId = LastPlayedTrackInfo.GetInt("lptTrackId",m_Pref);
			iTrackIndex=LastPlayedTrackInfo.GetInt("IndexNo", m_Pref);
			szPlaylistName = LastPlayedTrackInfo.GetString("PlayListName",m_Pref);
    		boolean[] baNoPrevAA = new boolean[1];
    		ViewGroup.LayoutParams lpAA = trackInfo.getLayoutParams();
    		lpAA.width = iScreenWidth;
    		lpAA.height =(int)(0.50f * iScreenHeight);
    		trackInfo.setLayoutParams(lpAA);        
    		int m_iImageWidth = lpAA.width;
    		int m_iImageHeight = lpAA.height;
    		m_bmpPrev = ImageViewEffect.getImageFromMedia(this, cf, iTrackId, m_iImageWidth, m_iImageHeight, baNoPrevAA);
    		// With no bitmap the image view keeps whatever the layout gave it and bAlbumArtFound
    		// stays false.
    		if(m_bmpPrev!=null) {
				UnlockAA.setImageBitmap(m_bmpPrev);
    			bAlbumArtFound = true;
    			CTrackInfo.logData("---------------------------------------------------------------------updateWidgetControls, Set AA");
    		}
	    	UnlockTitle.setText(szTitle);
	    	UnlockPlaylistName.setText(szPlaylistName);
		}
       
        // Runs whether or not a last-played entry exists; without one, szTitle and szPlaylistName
        // may still be null, and TextView.setText(null) shows empty text.
        boolean[] baNoPrevAA = new boolean[1];
		ViewGroup.LayoutParams lpAA = trackInfo.getLayoutParams();
		lpAA.width = iScreenWidth;
		lpAA.height =(int)(0.50f * iScreenHeight);
		trackInfo.setLayoutParams(lpAA);        
		int m_iImageWidth = lpAA.width;
		int m_iImageHeight = lpAA.height;
		m_bmpPrev = ImageViewEffect.getImageFromMedia(this, cf, iTrackId, m_iImageWidth, m_iImageHeight, baNoPrevAA);
		
		if(m_bmpPrev!=null) {
			UnlockAA.setImageBitmap(m_bmpPrev);
			bAlbumArtFound = true;
			CTrackInfo.logData("---------------------------------------------------------------------updateWidgetControls, Set AA");
		}
    	UnlockTitle.setText(szTitle);
		UnlockPlaylistName.setText(szPlaylistName);
		
    }
    
    
    /**
     * Registers this activity for track-change callbacks, marks the lock screen as showing, starts
     * the clock task only if none is running, and disables the keyguard if this activity does not
     * already hold it.
     */
    @Override
    public void onResume() {
    	super.onResume();    	
    	
    	AudioService.registerForTrackChangeUpdateLockScreen(this);
    	
    	if (DEBUG)Log.d(TAG, "Resumed: keyguardRestricted: " + mKeyguardManager.inKeyguardRestrictedInputMode());
    	AudioService.lockScreenShowing = true;
    	AudioService.exitingLockScreen = false;

    	if(gut == null){ 
    		gut = new TimerUpdateTask();
    		gut.execute(this);
    	}
    	
		updateNetworkInformation();
		if (mKeyguardLock == null) {
            mMonitor.registerReceiver();
			mKeyguardLock = mKeyguardManager.newKeyguardLock(TAG);
			mKeyguardLock.disableKeyguard();
			if (DEBUG)Log.d(TAG, "Disabled keyguard.");
		}
    }
    
    /**
     * exitScreen runs here only on the unlock path, which set exitingLockScreen; other pauses
     * leave the keyguard state as it is.
     */
    @Override
    public void onPause() {
    	super.onPause();
    	if (AudioService.exitingLockScreen) exitScreen();
    	Log.d(TAG, "Paused: keyguardRestricted: " + mKeyguardManager.inKeyguardRestrictedInputMode());
    }
    
    /**
     * If the activity stops while still marked as showing, exitScreen puts the keyguard back and
     * removes the callbacks.
     */
    @Override
    public void onStop() {
    	Log.d(TAG, "Stopping: keyguardRestricted: " + mKeyguardManager.inKeyguardRestrictedInputMode());
    	super.onStop();
    	if (AudioService.lockScreenShowing) exitScreen();
    	Log.d(TAG, "Stopped: keyguardRestricted: " + mKeyguardManager.inKeyguardRestrictedInputMode());
    }
    
	@Override
	public void onBatteryUpdate(int plugState, int level) {
		
	}

	@Override
	public void onConfigurationChange() {
		
	}

	@Override
	public void onTimeUpdate() {
	}
	

	/**
	 * Returns true, meaning consumed, for back, menu, home and every other key except volume up
	 * and down. Those two go to the default handling so volume still works on this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (DEBUG) Log.d(TAG, "Key down: " + event + ", restricted: " + mKeyguardManager.inKeyguardRestrictedInputMode());
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || 
				keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	} 
	
	/**
	 * Hides the whole frame whenever the window loses focus and shows it again when focus returns.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		mFrame.setVisibility(hasWindowFocus ? View.VISIBLE : View.GONE);
		Log.d(TAG, "Window focus changed: " + hasWindowFocus);
	}

/**
 * Finishes only when the keyguard is not in restricted input mode. If the lock is held it
 * re-enables the keyguard and unregisters the monitor, then clears lockScreenShowing (ending the
 * timer loop) and stops track updates. Because mKeyguardLock is set to null, a repeat call skips
 * the re-enable block.
 */
private void exitScreen() {
		if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
			finish();
		}
			
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
			if (DEBUG)Log.d(TAG, "Reenabled keyguard.");
			mMonitor.unregisterReceiver();
		}
		
		AudioService.lockScreenShowing = false;
		AudioService.unregisterForTrackChangeUpdateLockScreen();
		// Once back from Lockscreen, disable resume flag
		if(! AudioService.getIsPlaybackOnFlag(m_Pref))
		{
			AudioService.setResumeFlag(0);
		}
	}
    
	/**
	 * Reads the operator name only when the SIM is ready, falling back to the SIM operator name
	 * when the network name is null.
	 */
	protected void updateNetworkInformation() {
		// Use the TelephonyManager as a cheap information provider.
		if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			String network = mTelephonyManager.getNetworkOperatorName();
			if (network == null) network = mTelephonyManager.getSimOperatorName();
		}
	}
	
	/**
	 * The background loop sleeps 800 ms and publishes progress for as long as lockScreenShowing is
	 * true; onProgressUpdate then redraws the clock on the UI thread. Because 800 is under 1000,
	 * ticks fall at 0, 0.8, 1.6, 2.4 s and so on, and every second gets at least one tick.
	 */
	private class TimerUpdateTask extends AsyncTask< Context, Integer, Void> {
		
		@Override
		protected void onPreExecute() {

		}
		
		@Override
		protected Void doInBackground(Context... params) {
			Thread.currentThread().setName("LSTimerUpdateAsyncTask");
			while (AudioService.lockScreenShowing) {
				try {
					Thread.sleep(800);
					publishProgress();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void obj) {
			CTrackInfo.logData("GUIUpdateTask, onPostExecute Complete");
			gut=null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			DisplayTime();
		}
	}
	
	/**
	 * Sets a TextView, so it must run on the UI thread; TimerUpdateTask calls it only from
	 * onProgressUpdate.
	 */
	void DisplayTime()
	{
	    String hour,min,sec;
	    Calendar c=Calendar.getInstance();        
	    int seconds=c.get(Calendar.SECOND);
	    int Min=c.get(Calendar.MINUTE);
	    // The 24-hour field, 0 to 23. Each part is zero-padded, so 9:05:07 shows as "09:05:07" and
	    // 13:00:00 as "13:00:00".
	    int Hour=c.get(Calendar.HOUR_OF_DAY);
	   
	    if(Hour < 10)
	        hour = "0"+Hour;
	    else
	    	hour =Hour+"";
	    if(Min < 10)
	        min = "0"+Min;
	    else
	    	min =Min+"";
	    if(seconds < 10)
	        sec = "0"+seconds;
	    else
	    	sec =seconds+"";
	    currentTimeString=hour+":"+min+":"+sec;
	    Unlocksystime.setText(currentTimeString);
	}

	/**
	 * Acts on iID. For 41 it broadcasts UPDATE_ACTION with the stored playlist name, clears the
	 * timer flag, sets result 1006 and finishes. For 43 it updates the elapsed and total times.
	 * For 42 it applies a new track.
	 */
	@Override
	public void alertCallBack(String szData, int iID) {
		if(iID  ==41)
		{
			Intent updateIntent = new Intent(AudioService.UPDATE_ACTION);
			updateIntent.putExtra("PlayListId",iPlaylistId);
			updateIntent.putExtra("IndexNo",LastPlayedTrackInfo.GetInt("IndexNo",m_Pref));
			updateIntent.putExtra("PlayListName",LastPlayedTrackInfo.GetString("PlayListName", m_Pref));
			updateIntent.putExtra("lptTrackId",iTrackId);
			updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			sendBroadcast(updateIntent);	
	    	PreferenceManagerEx.setTimerFlag(m_Pref, false);
	    	setResult(1006);
			finish();
		}
		if(iID  ==43)
		{
			String time,Totaltime;
			// This local hides the field m_iElapsedTime, so the value recorded from user drags
			// stays unchanged. Integer.parseInt throws NumberFormatException if szData is not
			// numeric.
			final int m_iElapsedTime = Integer.parseInt(szData);
			CTrackInfo m_CurTrack = new CTrackInfo();
			cf.Pellatia_Command_GetTrackInfo(iTrackId, m_CurTrack);
			m_iTotalTime = m_CurTrack.m_iTotalTime;
			m_barSeek.setMax(m_CurTrack.m_iTotalTime);
			time = CTrackInfo.msToString(m_iElapsedTime);
			Totaltime = CTrackInfo.msToString(m_iTotalTime);
			final String Totaltime1=Totaltime,time1=time;
	    	// runOnUiThread lets this callback run on any thread; when it is already on the UI
	    	// thread, the Runnable runs at once.
	    	runOnUiThread(new Runnable() {
	            public void run() {
	            	UnlockElapsedTime.setText(time1);	
	        		UnlockTotalTime.setText(Totaltime1);
			    	m_barSeek.setProgress(m_iElapsedTime);
	            }});
		}
		if(iID == 42)
		{			
			// String.split treats the separator as a regex and drops trailing empty fields. The
			// fields are track id, playlist name, title, error code and elapsed ms. Three fields
			// such as 12, Rock, Song give track 12, playlist Rock, title Song and errorcode 0; an
			// input ending in an empty title yields only two fields, so the title becomes "".
			String[] Data = szData.split(CTrackInfo.STR_FIELD_SEPARATOR);
			int il = Data.length,errorcode = 0;
			if(il==1)
			{
				iTrackId = Integer.parseInt(Data[0]);
		    	szPlaylistName = "";
		    	szTitle = "";
			}
			else if(il==2)
			{
				iTrackId = Integer.parseInt(Data[0]);
		    	szPlaylistName = Data[1];
		    	szTitle = "";
			}
			else if(il==3)
			{
				iTrackId = Integer.parseInt(Data[0]);
		    	szPlaylistName = Data[1];
		    	szTitle = Data[2];
			}
			else if(il==4)
			{
				iTrackId = Integer.parseInt(Data[0]);
		    	szPlaylistName = Data[1];
		    	szTitle = Data[2];
		    	errorcode = Integer.parseInt(Data[3]);
			}
			else if(il>=5)
			{
				iTrackId = Integer.parseInt(Data[0]);
		    	szPlaylistName = Data[1];
		    	szTitle = Data[2];
		    	errorcode = 0;
		    	final int m_iElapsedTime = Integer.parseInt(Data[4]);
				final String time = CTrackInfo.msToString(m_iElapsedTime);
		    	runOnUiThread(new Runnable() {
		            public void run() {
		            UnlockElapsedTime.setText(time);	
		    	    m_barSeek.setProgress(m_iElapsedTime);	
		            }});
			}
			/****************Update albumart************************************/			
			CTrackInfo.logData("---------------------------------------------------------------------LockScreen, update");
			DisplayMetrics metrics = getResources().getDisplayMetrics();
	        int iScreenWidth = metrics.widthPixels;
	        int iScreenHeight = metrics.heightPixels;
	        Bitmap m_bmpPrev;
    		boolean[] baNoPrevAA = new boolean[1];
    		ViewGroup.LayoutParams lpAA = trackInfo.getLayoutParams();
    		lpAA.width = iScreenWidth;
    		lpAA.height =(int)(0.50f * iScreenHeight);
    		trackInfo.setLayoutParams(lpAA);        
    		int m_iImageWidth = lpAA.width;
    		int m_iImageHeight = lpAA.height;
    		m_bmpPrev = ImageViewEffect.getImageFromMedia(this, cf, iTrackId, m_iImageWidth, m_iImageHeight, baNoPrevAA);
    		if(m_bmpPrev!=null)
    		{
    			UnlockAA.setImageBitmap(m_bmpPrev);
    			bAlbumArtFound = true;
    			CTrackInfo.logData("---------------------------------------------------------------------updateWidgetControls, Set AA");
    		}	
	    	/****************Done************************************/			
	    	UnlockTitle.setText(szTitle);
	    	UnlockPlaylistName.setText(szPlaylistName);
	    	// On a nonzero error code it shows two toasts, then skips the track. performClick runs
	    	// the next handler (prefKeySortOrder 0) or the previous handler synchronously, subject
	    	// to m_bAllowActionProcessing.
	    	if(errorcode!=0)
	    	{
		    	Toast.makeText(LockScreen.this,CSkinManager.getObj(LockScreen.this).getSkinString(13502), Toast.LENGTH_SHORT).show();
		    	Toast.makeText(LockScreen.this,CSkinManager.getObj(LockScreen.this).getSkinString(13503), Toast.LENGTH_SHORT).show();
				if(m_Pref.getInt("prefKeySortOrder", 0)==0)
				{
					UnlockNext.performClick();
				}
				else
				{
					UnlockPrev.performClick();
				}
	    	}			
		} 
		// Runs for every iID, including 41 after finish(), refreshing the play icon and texts from
		// the current fields.
		updatePlayIcon1();
		
		UnlockTitle.setText(szTitle);
    	UnlockPlaylistName.setText(szPlaylistName);	        
			
	}
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
	@Override
	public boolean onSearchRequested() {
		// Returning false means the search UI is never started from this screen.
		return false; //disable search
	}
}
