package com.pellatia.playerui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.pellatia.clickhandlers.AddPlayingTrackToFavoriteClickHandler;
import com.pellatia.clickhandlers.CSeekManager;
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
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.CustomMenuItem;
import com.pellatia.utils.ExternalAALoader;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.SpectrumView;
import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;
import com.pellatia.library.AudioService;
import com.pellatia.library.EffectsManager;
import com.pellatia.library.PellatiaAudioWidgetProvider;
import com.pellatia.library.PellatiaAudioWidgetProviderLarge;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.LastPlayedTrackInfo;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.Window;
import android.view.animation.AnimationUtils;
import com.pellatia.empNew.R;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.FolderViewUI;
import com.pellatia.library.PreferencesUI;
import com.pellatia.utils.RatePlayer;
import java.util.concurrent.Executors;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.content.IntentFilter;
import android.view.ContextMenu;
import android.view.MenuInflater;
import com.pellatia.utils.searchMusic;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import com.pellatia.library.AAImageGridView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.pellatia.library.ImageShareMenu;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import com.pellatia.utils.ActionItem;
import com.pellatia.utils.CLanguageManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import com.pellatia.utils.WhatsNewDlg;
import android.provider.Settings;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.ServerManagedPolicy;

/**
 * alertCallBack and MenuItemSelectedEvent are the two callbacks this activity offers; each
 * dispatches on an integer id, and this class also calls alertCallBack itself with ids 41 and 21.
 */
public class PlayerUI extends Activity implements IAlertCallback, COptionMenuMain.OnMenuItemSelectedListener {
    public static final boolean g_bHardwareMode = true;
    /**
     * Trial state returned by PSec_InitTry in onCreate: 1 shows the days-left dialog, 2 the grace
     * dialog, 4 goes straight to OnCreate_partial, and 3 or any other value shows the expired
     * dialog. Being static, it keeps its value across activity instances in one process.
     */
    public static int m_TryState = 3;
    /**
     * Static gate that is set once a trial dialog has been answered or the state is 4.
     * ServiceStartTask sleeps in one-second steps until it is true, and onCreate skips the dialogs
     * when it is already true and the service is running.
     */
    static boolean m_TryStateFlag = false;
    /**
     * Set in onCreate when the stored app version differs from the installed one and parses to a
     * number not above 2.1185.
     */
    public static boolean m_bDoAutoRescan = false;
    /**
     * Set in onCreate whenever the stored version string differs; GUIUpdateTask.onPostExecute then
     * shows the what's-new dialog.
     */
    public static boolean m_bAppVersionChanged = false;
    /**
     * True after the user chose to save a changed now-playing list on back; alertCallBack id 5
     * then reports status 5, clears the flag and leaves the screen.
     */
    public static boolean m_NowPlayingPlaylist = false;
    /**
     * Call counters for onConfigurationChanged, onCreate and onDestroy; they only appear in log
     * lines.
     */
    public static int g_iConfigChangeCallCnt = 0;
    public static int g_iCreateCallCnt = 0;
    public static int g_iDestroyCallCnt = 0;
    /**
     * Direction of the last track change: 0 for an automatic change, otherwise the user's
     * direction as set in handleChangeTrack. MoveToNextPlaylistGroup moves to the previous folder
     * or group when it is negative and to the next one otherwise.
     */
    public static int m_iManualTrackChange = 0;
    //START ------ License related Variable
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = new byte[]{
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
            12, 13, 14, 15, 16, 17, 18, 19, 20
    };
    /**
     * Static copies of the elapsed and total time in ms, updated on each accepted time message (1
     * or 33) and readable through getCurrentTime and getTotalTime without an instance; message 3
     * sets the elapsed copy back to 0.
     */
    private static int m_iCurrentTime = 0;
    private static int m_iTotalTime = 0;
    /**
     * Path of the installed package file, passed to PSec_InitTry.
     */
    String PublicSourceDirPath;
    //END -------- License related Variable
    public ImageButton[] control_ib_Array;
    /**
     * Views of the current skin layout, each array of length 20 and indexed by the m_ib*, m_tv*,
     * m_album, playAAImage and m_sbbarSeek fields. parseControl fills them; a null slot means the
     * skin has no such control, and most code checks for null before use and falls back to an
     * option-menu entry.
     */
    public ImageView[] control_iv_Array;
    public SeekBar[] control_sb_Array;
    public TextView[] control_tv_Array;
    Handler handler;
    /**
     * Records the call state into stateString only; onDestroy unregisters it.
     */
    PhoneStateListener listener;
    /**
     * Wraps an IncomingHandler and is set as replyTo on messages to the service, so the service's
     * replies arrive on the main thread where that handler was built.
     */
    Messenger mMessenger;
    TelephonyManager telephonyManager;
    /**
     * Together with m_iActivePlayList and m_iCurPlayListIndex this names the current playlist and
     * position; they are sent to the service before play, saved as the last played track, and
     * restored by SetupResumePosition.
     */
    protected String m_szActivePlayListName = "";
    AddPlayingTrackToFavoriteClickHandler m_Add2FavBtnHandler;
    /**
     * Loaded in OnCreate_partial; updatePlayIcon runs it on the play button while the playback
     * state is 0.
     */
    Animation m_BlinkAnimation;
    SeekBar m_barSeek;
    PrevTrackClickHandler m_PrevBtnHandler;
    NextTrackClickHandler m_NextBtnHandler;
    PlayClickHandler m_PlayBtnHandler;
    ChangeFolderClickHandler m_PrevFolderBtnHandler;
    ChangeFolderClickHandler m_NextFolderBtnHandler;
    ShowPlaylistsClickHandler m_ShowPlaylistBtnHandler;
    TrackInfoClickHandler m_nowPlayingBtnHandler;
    EffectsClickHandler m_objEffectBtnHandler;
    TextView m_lblTotalTime;
    TextView m_lblElapsedTime;
    ViewGroup m_inflatedView;
    /**
     * Progress-dialog task started in OnCreate_partial; onCreateDialog and ServiceStartTask
     * dismiss its dialog and cancel it when startup fails.
     */
    GUIUpdateTask m_gut;
    /**
     * Started from onResume after an auto-minimize: m_homeresume checks for deleted tracks and
     * sets scanOver to 1, which ends the dialog loop of m_homeresumeGUIupdateTask.
     */
    HomeKeyResumeTask m_homeresume;
    HomeKeyResumeGUIupdateTask m_homeresumeGUIupdateTask;
    COptionMenuMain mOptionMenu;
    private Handler mHandler;
    /**
     * Created in OnCreate_partial, so it is null until the trial check has passed; ResetSeekSpeed,
     * updateSpectrumAnalyzer and updateNextPrevIcons check for that.
     */
    CSeekManager m_seekMgr;
    /**
     * Result of bindService in ServiceStartTask.onPostExecute; every unbind path clears it
     * together with mConnection.
     */
    boolean m_bIsBound = false;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; senders either check it or
     * catch the failure, as performPlayBtnClick does.
     */
    Messenger mService = null;
    /**
     * Set when the first message with what 4 arrives and LoadPlayer has run; from then on onResume
     * calls LoadPlayer itself.
     */
    boolean m_bServiceConnected = false;
    boolean m_bVeryFirstTime = false;
    /**
     * Created on a valid long press on the album-art view when the list has tracks; onPause, the
     * menu and back keys and the timer stop use it to stop a download or hide its actions.
     */
    ExternalAALoader extAlbumArtLoader = null;
    /**
     * m_bResumeOn caches the prefKeyResume preference. m_bResumeNoChange, when true, tells
     * SetupResumePosition that the user is only coming back, so the playlist and playback stay as
     * they are; onPause and most activity results set it, and SetupResumePosition clears it when
     * it consumes it.
     */
    protected boolean m_bResumeOn;
    protected boolean m_bResumeNoChange;
    /**
     * Default shared preferences, assigned in onCreate and read by nearly every method.
     */
    SharedPreferences myPreference;
    /**
     * Command framework from AudioService.getCF; all native playlist, track-info, bookmark and
     * playback commands go through it.
     */
    CCommandFramework m_cf;
    /**
     * Set to 1 in onCreate and by setPlaybackMode; the context menu is inflated only in mode 1.
     */
    int m_iPlayListMode;
    protected int m_iActivePlayList;
    protected int m_iCurPlayListIndex;
    /**
     * m_iCrossFadeDuration is the cross-fade length in ms (the preference's seconds times 1000, or
     * 0 when gapless is on); m_iCrossFadeTimeOut is the track's total time minus that length,
     * recomputed by LoadPlayer and updateControls.
     */
    int m_iCrossFadeTimeOut;
    int m_iCrossFadeDuration;
    int m_albumArtImageWidth;
    int m_albumArtImageHeight;
    /**
     * Track shown on screen; message 3, setupPlayerUI and SetupResumePosition refill it through
     * GetTrackInfo.
     */
    public CTrackInfo m_CurTrack;
    /**
     * Both are created in SetupClickHandlers, so updateControls and updateSkinIcons need
     * SetupClickHandlers to have run first.
     */
    private CShuffleMain m_objShuffle;
    private CRepeatMain m_objRepeat;
    /**
     * Termination cause set by TerminateApplication; when it is 1 onDestroy only calls super and
     * skips all cleanup.
     */
    int m_AppTermination;
    private ServiceConnection mConnection;
    /**
     * One-shot executor from updateSpectrumAnalyzer; the UPDATE_SA branch of m_TaskHandler shuts
     * it down and clears it after its task has posted.
     */
    private ScheduledExecutorService mUpdater;
    /**
     * Repeating executor started in OnCreate_partial that posts UPDATE_TRACKINFO every
     * m_iTextChangeTimeout ms; onDestroy shuts it down.
     */
    private ScheduledExecutorService mTrackInfoChanger;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    /**
     * License checker built only when ServiceStartTask runs the license check; onDestroy releases
     * it.
     */
    private LicenseChecker mChecker;

    /**
     * Message what codes for m_TaskHandler: 100 rotates the track-info text, 101 applies the
     * spectrum setting.
     */
    private final int UPDATE_TRACKINFO = 100;
    private final int UPDATE_SA = 101;

    /**
     * Bar heights and widths as fractions of the screen, read from the skin's layout-size asset as
     * percentages and divided by 100; in portrait setupMainLayout replaces the album-art bar's
     * height with what the other bars leave of 0.95.
     */
    float topLayout = 0, bottomLayout = 0, middleLayout = 0, lowermiddleLayout = 0;
    float topLayoutWidth = 0, bottomLayoutWidth = 0, middleLayoutWidth = 0, lowermiddleLayoutWidth = 0;
    /**
     * Pixel sizes of the four bars, computed in setupMainLayout from the fractions above and the
     * screen size.
     */
    int m_iTopBarHeight = 0, m_iBottomBarHeight = 0, m_imiddleBarHeight = 0, m_ilowermiddleBarHeight = 0;
    int m_iTopBarWidth = 0, m_iBottomBarWidth = 0, m_imiddleBarWidth = 0, m_ilowermiddleBarWidth = 0;
    /**
     * m_viewSpectrum takes the place of the album-art image view in the layout and shows either
     * album art or the spectrum. scanOver holds startup progress: 0 and 2 keep the progress-dialog
     * tasks polling, 1 means done, and -1 means the license was refused.
     */
    SpectrumView m_viewSpectrum; int scanOver = 0;
    /**
     * Set to 1 when the background database fill started by onSearchRequested ends.
     */
    int searchOver = 0;
    /**
     * Last call state seen by the phone listener: Idle, Off Hook or Ringing, or N/A before any
     * callback.
     */
    String stateString = "N/A";
    /**
     * Count of consecutive track errors, kept by the error branch of IncomingHandler.
     */
    int ErrtrackPlayed = 0;
    /**
     * Size in pixels that album-art bitmaps are loaded and scaled to; set by setupSepctrumAnalzer
     * or its landscape form.
     */
    private int m_iAAViewWidth;
    private int m_iAAViewHeight;
    boolean PlayerCrashed = false;
    /**
     * Set to 1 when the track-details or edit-meta screen is opened.
     */
    int showingTrackDetail = 0;
    /**
     * Result of Checkdeletedtrack from the startup or resume tasks; when it is non-zero
     * setupPlayerUI shows a toast once and clears it.
     */
    int deletedTrack = 0;
    /**
     * Indexes into the control arrays
     **/
    int m_index = 0;
    /**
     * m_index is the bar parseControl is currently walking; m_albumArtLayoutindex copies it when
     * the album-art view is found.
     */
    int m_albumArtLayoutindex = 0;
    /**
     * Slots in control_ib_Array. The text-view slots below reuse 0 to 2 because they index
     * control_tv_Array, a separate array; m_album (3) is also used with control_tv_Array.
     */
    int m_ibRepeat = 0;
    int m_ibFavorite = 1;
    int m_ibPlaylist = 2;
    int m_album = 3;
    int m_ibShuffle = 4;
    int m_ibAudioeffects = 5;
    int m_ibPlay = 6;
    int m_ibPrev = 7;
    int m_ibNext = 8;
    int m_ibPrevFolder = 9;
    int m_ibNextFolder = 10;
    int m_ibAddBM = 11;
    int m_ibViewBM = 12;
    int m_ibRemoveBM = 13;
    int m_ibEditMeta = 14;
    int m_ibTimerBtn = 15;
    int m_ibMenuBtn = 16;
    int m_ibBackBtn = 17;
    int m_ibSearchBtn = 18;
    int m_tvTrackinfo = 0;
    int m_tvElapseTime = m_tvTrackinfo + 1;
    int m_tvtimeTotal = m_tvTrackinfo + 2;
    /**
     * Slot of the album-art image in control_iv_Array; the entry name playAAImage maps to the next
     * slot, 1.
     */
    int playAAImage = 0;
    int m_sbbarSeek = 0;
    /**
     * Context whose resources and assets belong to the current skin package, or this activity when
     * the skin is the app itself or cannot be found; packageName holds the skin's package name.
     */
    Context themePackage = null;
    String packageName = null;
    /**
     * Cross-fade image effect while one is running, otherwise null; message 100, several error
     * paths, the timer stop and onDestroy clean it up and clear it.
     */
    ImageViewEffect m_ivEffect = null;
    /**
     * m_bAutoMinimize mirrors the bautoMinimize preference that onSaveInstanceState writes when
     * the screen is on.
     */
    boolean m_bAutoMinimize = false; boolean m_bAllowFolderProcessing = true;
    /**
     * Child indexes of the four bars inside the inflated root; findLayoutID overwrites the
     * defaults 0 to 3 from the skin layout and resetParams restores them.
     */
    int TOP_BAR = 0;
    int MIDDLE_BAR = TOP_BAR + 1;
    int LOWERMIDDLE_BAR = MIDDLE_BAR + 1;
    int BOTTOM_BAR = LOWERMIDDLE_BAR + 1;
    /**
     * License result polled by ServiceStartTask; its values are listed above
     * MyLicenseCheckerCallback.
     */
    private int m_bLicenseChackComplete = 0;
    /**
     * One-element output array filled by PSec_InitTry; its value is the number shown in the trial
     * dialog.
     */
    int[] m_TryRemD = new int[1];
    /**
     * Result of PSec_Init; ServiceStartTask runs the license check only when it is 1.
     */
    int m_CILState = -1;
    /**
     * True from onResume until onPause; it picks between an error dialog and a toast, and
     * LoadPlayer saves state and decides on background playback only when it is false.
     */
    boolean m_bGUIVisible = false;
    /**
     * Also the longest time onDestroy waits for the rotation executor to end.
     */
    int m_iTextChangeTimeout = 5000; //5 sec
    /**
     * Index of the line of m_saTrackInfo that the track-info view shows; updateControls rebuilds
     * the list and the UPDATE_TRACKINFO message steps through it.
     */
    int m_iTextChangeId = 0; ArrayList<String> m_saTrackInfo = new ArrayList<String>();
    int m_iNextCount = 0;
    int m_iUpdateDisp = 0;
    /**
     * Supported file endings; VerifyFileFormat lower-cases the path before comparing, so an
     * upper-case ending still matches.
     */
    private String[] strArrayFileSupports = {
            ".wav", ".mp3", ".aac", ".aif", ".aiff",
            ".mp4", ".flac", ".ape", ".ogg", ".amr",
            ".m4a"
    };
    /**
     * True when the current or next track is shorter than 16 s; the message-2 branch then skips
     * the cross-fade effect.
     */
    private boolean m_bAvoidCrossFade = false;
    /**
     * Once set, onPause, onResume, onConfigurationChanged, onActivityResult and onDestroy skip
     * their normal work; nothing in this class sets it back to false.
     */
    private boolean m_bSDCardNotMountedInOnCreate = false;
    /**
     * Built in a field initializer, so it is bound to the main thread that constructs the
     * activity; UpdateCounterTask posts to it from executor threads and updateControls posts 101
     * directly, so both actions touch views only on the main thread.
     */
    Handler m_TaskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Applies the prefKeyShowSA preference (default true) to the native side as 1 or 0 and
            // to the spectrum view.
            if (msg.what == UPDATE_SA) {
                CTrackInfo.logData("UpdateSA event called");

                boolean bShowSA = myPreference.getBoolean("prefKeyShowSA", true);

                CTrackInfo.logData("UpdateSA event called, bShowSA=" + bShowSA);
                m_cf.Pellatia_Command_SetSA(bShowSA ? 1 : 0);
                if (m_viewSpectrum != null) {
                    // The pause flag is the inverse of the played state, so the spectrum runs only
                    // while playing.
                    boolean bCurPlayingStat = PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference) ?
                            false : true;

                    CTrackInfo.logData("UpdateSA event called, bCurPlayingStat(PauseFlag=" + bCurPlayingStat);
                    m_viewSpectrum.pauseSpectrumDisplay(bCurPlayingStat);
                    m_viewSpectrum.setShowSpectrum(bShowSA);
                }
                // This message is the only task of mUpdater, so its executor is shut down here;
                // the wait of up to one second runs on the main thread.
                if (mUpdater != null) {
                    mUpdater.shutdown();

                    try {
                        mUpdater.awaitTermination(1000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mUpdater = null;
            } else if (msg.what == UPDATE_TRACKINFO) {
                // Lines advance only while playing and not seeking and wrap to the first;
                // otherwise the first line is shown. With three lines, index 2 steps to 3, which
                // wraps to 0.
                if (m_saTrackInfo.size() > 0) {
                    if (PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference) &&
                            !m_seekMgr.isSeeking()) {
                        m_iTextChangeId++;
                        if (m_iTextChangeId >= m_saTrackInfo.size()) {
                            m_iTextChangeId = 0;
                        }
                    } else {
                        m_iTextChangeId = 0;
                    }
                    control_tv_Array[m_tvTrackinfo].setText(
                            m_saTrackInfo.get(m_iTextChangeId));
                }
            }
            super.handleMessage(msg);
        }
    };
    String m_szGalleryAAPath = "";
    boolean m_bTrackChangeCalled = false;
    /**
     * Bound as the long-click listener of the next button in SetupClickHandlers, and a
     * fast-forward media key reaches it through performLongClick. Direction 1 asks the seek
     * manager to seek forward from the current playback state.
     */
    private View.OnLongClickListener m_FfwdHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            m_seekMgr.performSeeking(
                    m_cf,
                    1,
                    PreferenceManagerEx.getCurrentPlaybackState(myPreference),
                    m_CurTrack.m_iTrackPlayed);
            return true;
        }
    };
    /**
     * The rewind counterpart, bound to the previous button, with direction -1.
     */
    private View.OnLongClickListener m_RwndHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            m_seekMgr.performSeeking(
                    m_cf,
                    -1,
                    PreferenceManagerEx.getCurrentPlaybackState(myPreference),
                    m_CurTrack.m_iTrackPlayed);
            return true;
        }
    };
    int m_iControlsBarHeight = 0;
    /**
     * Bookmark quick action built by DisplayBMMenu; the menu and back keys hide it and set it to
     * null.
     */
    QuickAction m_qaManageBM = null;
    View.OnClickListener m_clManageBM = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_qaManageBM.hide();
            // The tag is the item id given to ActionItem in DisplayBMMenu (17, 18 or 19), which is
            // fed back through MenuItemSelectedEvent as if chosen from the option menu.
            Integer iTag = (Integer) v.getTag();
            // a tag of -1 marks an entry without a menu action
            if (iTag.intValue() != -1) {
                CustomMenuItem cmi = new CustomMenuItem();
                cmi.setId(iTag);
                MenuItemSelectedEvent(cmi);
            }
        }
    };

    /**
     * Maps media and headset keys to the same handlers as the on-screen buttons and returns true
     * only for keys it acted on. Stop and volume keys are only logged and return false, so
     * onKeyDown reports them as not handled.
     */
    private boolean MediaButtonKeyEventHandler(int keycode, KeyEvent key_event) {
        boolean bProcessedKeyEvent = false;

        switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                CTrackInfo.logData("RCRx::OnReceive:: key code is stop");
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                CTrackInfo.logData("RCRx::OnReceive:: key code is volume up");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CTrackInfo.logData("RCRx::OnReceive:: key code is volume down");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                CTrackInfo.logData("RCRx::OnReceive:: key code is next");
                m_NextBtnHandler.onClick(control_ib_Array[m_ibNext]);
                bProcessedKeyEvent = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                CTrackInfo.logData("RCRx::OnReceive:: key code is previous");
                m_PrevBtnHandler.onClick(control_ib_Array[m_ibPrev]);
                bProcessedKeyEvent = true;
                break;
            // Headset hook and play/pause both toggle playback through performPlayBtnClick, which
            // first sends the playlist position to the service.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                CTrackInfo.logData("RCRx::OnReceive:: key code is play/pause");
                performPlayBtnClick();
                bProcessedKeyEvent = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                CTrackInfo.logData("RCRx::OnReceive:: key code is ffwd");
                // Fast forward and rewind go through the buttons' long-click listeners,
                // m_FfwdHandler and m_RwndHandler; without the button nothing happens, yet the key
                // is still reported as handled.
                if (control_ib_Array[m_ibNext] != null) {
                    control_ib_Array[m_ibNext].performLongClick();
                }
                bProcessedKeyEvent = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                CTrackInfo.logData("RCRx::OnReceive:: key code is rewind");
                if (control_ib_Array[m_ibPrev] != null) {
                    control_ib_Array[m_ibPrev].performLongClick();
                }
                bProcessedKeyEvent = true;
                break;
            default:
                CTrackInfo.logData("RCRx::OnReceive:: key code=" + keycode);
                break;
        }

        return bProcessedKeyEvent;
    }

    private String ParseFileName(String Filepath) {
        String s;
        if (Filepath != null) {
            String path = Uri.decode(Filepath);
            int indexofffwdslace = path.lastIndexOf("/");
            s = path.substring(indexofffwdslace + 1);
        } else {
            s = null;
        }
        return s;
    }

    /**
     * Resolves a content URI through its _data column and returns the name after the last slash of
     * that path; it returns null for a null URI or when the query has no row.
     */
    private String ParseFileNameOW(Uri uri) {
        String temp = null;
        if (uri != null) {
            Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor.moveToFirst()) {
                String path = Uri.parse(cursor.getString(0)).getPath();
                int indexofffwdslace = path.lastIndexOf("/");
                temp = path.substring(indexofffwdslace + 1);
            }
            cursor.close();
        }
        return temp;
    }

    /**
     * Checks the activity's current intent rather than a parameter, so a caller handling a new
     * intent must call setIntent first. A file URI is decoded, a content URI resolved through
     * _data, and the lower-cased path tested against each supported ending; any exception, such as
     * from a null scheme or a query with no row, gives false.
     */
    private boolean VerifyFileFormat() {
        boolean IsFileValid = false;
        Intent mIntent = getIntent();
        try {
            String path = null;
            if (mIntent.getScheme().equals("file")) {
                path = Uri.decode(mIntent.getDataString());
                // Lower-casing makes /music/A.MP3 match .mp3; the loop stops at the first match.
                for (int i = 0; i < strArrayFileSupports.length && !IsFileValid; i++) {
                    path = path.toLowerCase();
                    IsFileValid = path.endsWith(strArrayFileSupports[i]);
                }
            } else if (mIntent.getScheme().equals("content")) {
                Uri uri = mIntent.getData();
                Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                if (cursor.moveToFirst()) {
                    path = Uri.parse(cursor.getString(0)).getPath();
                }
                cursor.close();
                for (int i = 0; i < strArrayFileSupports.length && !IsFileValid; i++) {
                    path = path.toLowerCase();
                    IsFileValid = path.endsWith(strArrayFileSupports[i]);
                }
            } else {
                IsFileValid = false;
            }
        } catch (Exception e) {
            IsFileValid = false;
        }
        return IsFileValid;
    }

	/**
	 * Handler for messages from Background Service 
	 */
	class IncomingHandler extends Handler {

		/**
		 * The handler is created in OnCreate_partial on the main thread. The first message with
		 * what 4 finishes startup; every other message carries its type as the int "msg" in its
		 * data bundle. lStart holds the time of the last message 2 and is logged as the gap until
		 * the next message 3.
		 */
		private long lStart;
	
		/**
		 * Id of the track that follows the current one, as last sent with message 2; -1 when none
		 * is pending.
		 */
		private int m_iNextTrackId = -1;
	
		@Override
		public void handleMessage(Message msg) {
			// what 4 is acted on only before the first connection; after that a what-4 message
			// falls to the else branch like any other.
			if( msg.what == 4 && !m_bServiceConnected)
			{
				CTrackInfo.logData("PlayerUI::handleMessage calling loadplayer");
				
				// A current track id of -5 clears m_bResumeNoChange, so SetupResumePosition takes
				// its full path instead of treating this as a return.
				if(m_CurTrack.m_iTrackId==-5){
					
					m_bResumeNoChange = false;
					
				}
				LoadPlayer();
				m_bServiceConnected = true;
    		}
			else
			{
		    	int iMsg = msg.getData().getInt("msg");
		    	
				CTrackInfo.logData( "PlayerUO:Got msg from Service");
					    
		    	// Elapsed-time update. While seeking, a new time is accepted only once it has
		    	// passed the expected step, which keeps the display from jumping back. Seeking
		    	// forward at speed 2 from 30000 ms gives a step of 2000, so only times of 32000 or
		    	// more are taken; backward at speed 2 takes 28000 or less; with no seek every time
		    	// is taken.
		    	if (iMsg == 1 || iMsg == 33) {
		    		ErrtrackPlayed = 0;
		    		int iNewTime = msg.getData().getInt("elapseTime");
		    		
		    		int iSeekDir = CSeekManager.getCurrentSeekDirection(myPreference);
		    	     
		    		int iIncrTime = (iSeekDir * CSeekManager.getCurrentSeekSpeed(myPreference) * 1000);
		    		
  					if (  ((iSeekDir ==1) && ( iNewTime >= (m_CurTrack.m_iElapsedTime + iIncrTime )))  ||
  							((iSeekDir ==-1) && ( iNewTime <= (m_CurTrack.m_iElapsedTime + iIncrTime )))  ||
  							(iSeekDir ==0 )
  						)
  					{
  						m_CurTrack.m_iElapsedTime = iNewTime;
  		    		
  			    		CTrackInfo.logData("PlayerUI::Elapse Time#" + m_CurTrack.m_iElapsedTime);
  			    		
  			    		// A time past the track's end is held at the total time.
  			    		if(m_CurTrack.m_iElapsedTime > m_CurTrack.m_iTotalTime)
  			    		{
  			    			CTrackInfo.logData("Elapse Time Larger than total time. ElapseTime="+m_CurTrack.m_iElapsedTime+" TotalTime="+m_CurTrack.m_iTotalTime);
  			    			m_CurTrack.m_iElapsedTime = m_CurTrack.m_iTotalTime;
  			    		}
  			    		String s = m_CurTrack.getElspasedTime();
  			    		control_tv_Array[m_tvElapseTime].setText(s);
  			    		// Progress is in ms, matching the seek bar's max set in updateControls.
  			    		control_sb_Array[m_sbbarSeek].setProgress(m_CurTrack.m_iElapsedTime);
  				    	m_iCurrentTime = m_CurTrack.m_iElapsedTime; 
  				    	m_iTotalTime = m_CurTrack.m_iTotalTime;
  					}

    		}
    	
    		else if (iMsg == 31){
    			// The system player has prepared the track: the service starts it on message 14.
    			try {
    				mService.send(Message.obtain(null, AudioService.MSG_GUI_SRV_START));
    			} catch (RemoteException e) {
    			}
    		}
    		else if (iMsg == 7){
    			// Message 7 sets the folder-change flag of ChangeFolderClickHandler when it is not
    			// set already.
    			int flag=ChangeFolderClickHandler.getChangedFolderVariable();
    			if(flag==0){
    				ChangeFolderClickHandler.setChangedFolderVariable();
    			}
    			
    		}
    		else if (iMsg == 100 )
    		{
    			// Message 100 drops the current image effect; a result of 2 reloads album art, and
    			// DoingCrossFade is cleared so updateAlbumArt stops drawing the faded bitmap.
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

		    	// Message 2 names the following track before message 3 switches the display to it,
		    	// so a cross-fade image effect can start early; nothing below starts while
		    	// seeking.
		    	lStart = System.currentTimeMillis(); 
		    	if (!m_seekMgr.isSeeking())
	    		{
	    			m_iNextTrackId = msg.getData().getInt("nextTrackId");
	    			if(m_iNextTrackId<0){
	    				// Clear the sign bit to get the next track id
	    				m_iNextTrackId = 0x7FFFFFFF & m_iNextTrackId;
	    				// A negative id was masked to the real one, for example -2147483641
	    				// becomes 7; in that case the effect starts whatever the play state and
	    				// cross-fade settings are, and m_iNextTrackId keeps the id.
	    				m_ivEffect = new ImageViewEffect(m_CurTrack.m_iTrackId , m_iNextTrackId, m_viewSpectrum, m_cf, m_iCrossFadeDuration, PlayerUI.this, m_iAAViewWidth, m_iAAViewHeight  );
	    				m_ivEffect.setCurrentImage(m_viewSpectrum.getImageObject());
	    				m_ivEffect.setReplyMessenger( mMessenger);
	    				m_ivEffect.setContext(PlayerUI.this);
	    				m_ivEffect.setProgressText(CSkinManager.getSkinnedString(13267));
	    				m_ivEffect.execute();
	    			}
	    			else if( PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference) && !m_bAvoidCrossFade )
	    			{
	    				// An effect already running is left alone, so only one runs at a time.
	    				if ( m_ivEffect != null)
	    				{
	    					CTrackInfo.logData("CrossFADE 111, Already fading, task is not Null");
	    				}
	    				else 
	    				{
	    					int[] iaDuration = new int[1];
	    					// Field 6 of the next track is read as its length in ms. A next track
	    					// of 15000 ms switches to gapless and skips the effect; one of 16000
	    					// ms or more restores cross-fade.
	    					m_cf.Pellatia_Command_GetTrackInfo(m_iNextTrackId, 6, iaDuration);
	    		    			   
	    					// Short tracks are played gapless instead of cross faded
	    					if(   iaDuration[0] < 16000 )
	    					{
	    						EffectsManager.CF_SetGapless(myPreference, m_cf);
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
	    						// DoingCrossFade makes updateAlbumArt draw the effect's faded
	    						// bitmap until message 3, message 100 or an error clears it.
	    						SharedPreferences.Editor editor = myPreference.edit();
	    						editor.putBoolean("DoingCrossFade", true );
	    						editor.commit();
	    					   
	    						m_ivEffect = new ImageViewEffect(m_CurTrack.m_iTrackId , m_iNextTrackId, m_viewSpectrum, m_cf, m_iCrossFadeDuration, PlayerUI.this, m_iAAViewWidth, m_iAAViewHeight  );
	    						m_ivEffect.setCurrentImage(m_viewSpectrum.getImageObject());
	    						m_ivEffect.setReplyMessenger( mMessenger);
	    						m_ivEffect.setContext(PlayerUI.this);
	    						// The progress text depends on whether a real fade will happen:
	    						// gapless off and a non-zero duration preference show one text,
	    						// anything else the other.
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
	    						// Cleared after use so a later pass cannot copy this id into
	    						// m_CurTrack.
	    						m_iNextTrackId=-1;
	    					}
	    					else
	    					{
	    						// No fade for this track: any effect is dropped and m_CurTrack
	    						// points at the next track, so a later play command starts that
	    						// one.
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
	    			}
	    			else
	    			{
	    				// Not playing, or cross-fade avoided: handled the same way as the skipped
	    				// case above.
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
					// While seeking, a paused state becomes -1 here.
					PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1);
		    	}    			
	    			
	    		ErrtrackPlayed = 0;
	               
		    	// m_iTrackPlayed 1 marks the span between message 2 and message 3; seek-bar
		    	// touches, bookmark jumps and group changes check it and flag the pending effect.
		    	m_CurTrack.m_iTrackPlayed = 1;

		    	// Only builds with FORCE_BETA_VERSION show the toast for the service's beta flag.
		    	if (CCommandFramework.FORCE_BETA_VERSION)
		    	{
		    		boolean isBetaVersion = msg.getData().getBoolean("beta");
		    		if (isBetaVersion == true)
		    		{
		    			Toast.makeText(PlayerUI.this, CSkinManager.getSkinnedString(13378), Toast.LENGTH_LONG).show();
		    		}
		    	}                                                                                          

		    	// An automatic change (iFromUser 0) is requested only when the seek direction is 0
		    	// or forward, so a backward seek does not advance the track.
		    	int seekDir = CSeekManager.getCurrentSeekDirection(myPreference);
		    	if (seekDir >= 0)
		    	{
		    		CTrackInfo.logData("PlayerUI::Handler::Sending ChangeTrack");
		    		handleChangeTrack(1, 0);
		    	}
	      		    	    
	    	    }
	    	    else if (iMsg == 3) 
	    	    {
	    	    	// Message 3 switches the display to the track the service now plays.
	    	    	CTrackInfo.logData("Time:: EOD-EOT=" + (System.currentTimeMillis() - lStart));
					m_iUpdateDisp++;
					CTrackInfo.logData("-----------------------::NextCnt=" + m_iNextCount + ", UpdateDispCnt=" + m_iUpdateDisp );

	    	    	// Any running effect is told to finish, and DoingCrossFade is cleared so album
	    	    	// art is loaded directly again.
	    	    	if ( m_ivEffect != null)
		    		{
	    	    		m_ivEffect.setTerminateEffect();
		    		}

	    	    	SharedPreferences.Editor editor = myPreference.edit();
	    	    	editor.putBoolean("DoingCrossFade", false);
	               	editor.commit();
	    	    	
	    			// lptTrackId is the id of the new track; a negative value is handled below.
	    			int lptTrackId = msg.getData().getInt("lptTrackId");
	    			
	    			CTrackInfo.logData( "Updateing GUI Display, TrackID=" + lptTrackId);
	    			
	    			// A negative id marks the end of the playlist
	    			if( lptTrackId < 0 )
	    			{
	    				// When the playlist may advance, the next folder or group is loaded, the
	    				// position saved for the widgets and LastPlayedTrackInfo, and the method
	    				// returns without touching m_CurTrack.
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

	    				// No advance: playback ends here, so the screen shows the stopped state
	    				// and the notification is hidden.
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
	    				// The masked id is the track to show, e.g. -2147483643 becomes 5; it then
	    				// goes through the normal update below.
	    				lptTrackId &= 0x7FFFFFFF;
	    				SendHideNotificationMsg();
	    			}
	    			  	    		
	    			// Elapsed time and the played flag are reset for the new track; lptTrackId is
	    			// then reused for the GetTrackInfo status, where 0 means success.
	    			m_CurTrack.m_iTrackId = lptTrackId;
	    			m_CurTrack.m_iElapsedTime = 0;
	    			m_CurTrack.m_iTrackPlayed = 0;
	    			lptTrackId = m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack );
	    			m_iCurrentTime = 0;

	    			if ( lptTrackId != 0 )
	    				CTrackInfo.logData("Updateing GUI Display::GetTrackInfo Failed#" + lptTrackId);
	    			else
	    				CTrackInfo.logData("Updateing GUI Display::GetTrackInfo Passed");
	    				
	    			// Seek speed is reset and the screen rebuilt before action processing is
	    			// allowed again.
	    			ResetSeekSpeed();
	    			updateControls();
	    			updateAlbumArt();
	    				
	    			AudioService.m_bAllowActionProcessing = true;

	    	    }
	    		else if( iMsg == 0 ) 
	    		{
	    			
	    			// Message 0 reports a playback error. Without mounted storage nothing else is
	    			// tried: a play click is sent when the PlayState preference is true, and a
	    			// dialog ends the app.
	    			int status=msg.getData().getInt("ErrorCode");
	    			CTrackInfo.logData("Player Handle, Error handled, Error is " + status);
					if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
					{
						
						boolean bPlaystate = myPreference.getBoolean("PlayState", false );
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
												// On OK the service gets message 2 with our
												// messenger, the connection is dropped, native
												// playback stopped and the activity finished.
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
						
						// With storage present the error code picks the action: -100 only shows a
						// toast, -103 skips to the next track, -555 stops and ends the app through
						// a dialog, -222 terminates at once, and anything else counts as a track
						// error.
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
							// Cause 0, unlike the trial exits, keeps onDestroy's normal cleanup.
							Context context=PlayerUI.this;
							TerminateApplication(context, 0);
							((Activity) context).finish();
							
						}
						else
						{
							// Any other code: the running effect is flagged and ended, the
							// cross-fade flag cleared and the played flag dropped, then the user
							// is told and playback moves on.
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
								// The dialog waits for OK; the counting and the skip happen in its
								// listener.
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
				    		    	            // playback is stopped if "PlayState" is true.
				    		    	            ErrtrackPlayed = ErrtrackPlayed+1;
    		       									int mListSize = m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList,m_szActivePlayListName);
			    		     		CTrackInfo.logData("mListSize of video playlist is="+mListSize);
			    		     		CTrackInfo.logData("track played is"+ErrtrackPlayed);
		    		       						// Every track of the list has failed in a row:
		    		       						// repeat is switched off so the loop ends, and a
		    		       						// play click is sent when PlayState is true.
		    		       						if(mListSize==ErrtrackPlayed){
		    		       							
		    		     							if ((m_objRepeat.getRepeatMode() == 1) || (m_objRepeat.isRepeatOneMode() == 1))
			    		    	            		{
			    		    	            			CTrackInfo.logData("In If loop m_iRepeatMode is"+m_objRepeat.getRepeatMode());
		    		    	            				m_objRepeat.setRepeatMode(0);
			    		    	            			ErrtrackPlayed=0;
			    		    	            		}
		    		     							boolean bPlaystate = preferm_objRepeat.getBoolean("PlayState", false );
					    						if (bPlaystate == true) {
					    							control_sb_Array[m_sbbarSeek].setProgress(0);
					    							control_tv_Array[m_tvElapseTime].setText("00:00");
					    							performPlayBtnClick();
					    							ErrtrackPlayed=0;
					    						}
		    		       						}
				    		    	            CTrackInfo.logData("m_iRepeatMode is"+m_objRepeat.getRepeatMode());
				    		    	    			AudioService.m_bAllowActionProcessing = true;
				    		    	    			// iFromUser 1 makes handleChangeTrack advance even
				    		    	    			// in repeat-one mode instead of replaying the failed
				    		    	    			// track.
				    		    	    			handleChangeTrack(1, 1);
				    	    		       }
				    	    		   });
				    	    	AlertDialog alert = builder.create();
				    	    	alert.show();
							}
						
							else
							{
								// Hidden screen: the same counting and skip as the dialog's
								// listener, but with a toast and without waiting.
								Toast.makeText(PlayerUI.this,
										CSkinManager.getSkinnedString(13502) +" "+
										CSkinManager.getSkinnedString(13503) , Toast.LENGTH_SHORT).show();
								
								SharedPreferences preferm_objRepeat = PreferenceManager.getDefaultSharedPreferences(PlayerUI.this);
		    		
		    	            	m_objRepeat.isRepeatOneMode();
		    	            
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
		     							boolean bPlaystate = preferm_objRepeat.getBoolean("PlayState", false );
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
						// Seek speed is reset on every error path that has storage.
						ResetSeekSpeed();
					}
								
	    		}
	    		else if (iMsg == 35) 
	    		{
	    	        // Message 35 carries a new playback state from the service, which is stored
	    	        // and shown.
	    	        int iNewPlaybackState = msg.getData().getInt("newState");
	    	    	
	    	        PreferenceManagerEx.setCurrentPlaybackState(myPreference, iNewPlaybackState);
	    	        updateControls();
	    	        
	    	        AudioService.m_bAllowActionProcessing = true;
	    			CTrackInfo.logData("PlayerUI::Handler::UPDATE PLAYBACK STATE");
	    		    
	    	    }
	    		else if (iMsg == 36)
	    		{
	    		     // Message 36 (logged as a timer expiry) is handled like the timer stop of
	    		     // alertCallBack id 41, which stops playback and finishes.
	    		     CTrackInfo.logData("PlayerUI::MSG_SRV_GUI_TIMER_EXPIRE");
	    			 alertCallBack("", 41 );
	    	    }
	    		else
			{
				CTrackInfo.logData("PlayerUI::Handler::Unknown Message=" + iMsg );
			}
	    		}
	    		
		}
	}

	/**
	 * Runs on an executor thread and only posts its message type to m_TaskHandler, so the real
	 * work runs on the main thread: 100 comes from mTrackInfoChanger, 101 from
	 * updateSpectrumAnalyzer.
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

	/**
	 * Does the checks that need no service: storage, an opened file, the app version and the trial
	 * state. The rest of startup is in OnCreate_partial, reached directly or from a trial dialog
	 * button after this method has returned.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CTrackInfo.logData("PlayerUI-onCreate Start");
		g_iCreateCallCnt++;
		// A window feature must be requested before any content is set, which setupMainLayout does
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The skin object is reset and rebuilt for this activity before any skinned string is
		// read.
		CSkinManager.resetSkinObject();
		CSkinManager.getObj(this);
		CTrackInfo.logData("PlayerUI-onCreate,ExtStorageState=" + Environment.getExternalStorageState()) ;
		// No mounted storage: the flag makes the lifecycle methods skip their work, and the
		// dialog's OK unbinds if bound and finishes.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			CTrackInfo.logData("PlayerUI-onCreate SDCARD NOT MOUNTED");
			m_bSDCardNotMountedInOnCreate = true ;
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setTitle(CSkinManager.getSkinnedString(13496));
			builder.setMessage(CSkinManager.getSkinnedString(13495))
			.setCancelable(false)
			.setPositiveButton(CSkinManager.getSkinnedString(13291), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(m_bIsBound)
					{
						if(mService!=null)
						{
							try {
								Message msg = Message.obtain(null, AudioService.MSG_UNREGISTER_CLIENT);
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
			// An empty image root path means storage is not reachable yet, so the activity ends at
			// once.
			String szPath = CTrackInfo.getExternalImageStorageRootPath() ;
			if (szPath.length()==0) {
				CTrackInfo.logData("------------------------calling finish activity as SDCARD is not accessed yet------------------------") ;
				Toast.makeText(getApplicationContext(), CSkinManager.getSkinnedString(13495), Toast.LENGTH_LONG).show() ;
				finish() ;
				return ;
			}

			COptionMenuMain.setOrientation(this);
			PreferencesUI.setAlert(this);
			m_bIsBound = false;
			// m_cf and myPreference are set before anything below reads them.
			m_cf=AudioService.getCF(this);
			myPreference = PreferenceManager.getDefaultSharedPreferences(this);
			// prefKeyFSE0 is written as true only when it is missing, which is on the first run.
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
				// An unsupported file ends startup with a dialog; OnCreate_partial never runs, so
				// the service is not started.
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
										Message msg = Message.obtain(null, AudioService.MSG_UNREGISTER_CLIENT);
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
			// A changed version string is stored, the timer flag reset and the change marked. An
			// old version that parses to a number below 2.1185, such as 2.10, also asks for a
			// rescan; 3.0 does not.
			String szCurVersion = "";
			try { szCurVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName; } 
			catch ( PackageManager.NameNotFoundException e) { e.printStackTrace(); }
			String szOldVersion = myPreference.getString("prefAppVersionStr", "");
			m_bDoAutoRescan = false;
			m_bAppVersionChanged = false;
			if ( szCurVersion.compareToIgnoreCase(szOldVersion) != 0 ) {
				Float f = 2.1185f;
				try { f = Float.parseFloat(szOldVersion); } catch ( Exception parseError ) { /** Leave it at 2.1185 */ }
				if ( f <= 2.1185) m_bDoAutoRescan = true;
				SharedPreferences.Editor ed = myPreference.edit();
				ed.putString("prefAppVersionStr", szCurVersion);
				ed.commit();
				PreferenceManagerEx.setTimerFlag(myPreference, false);
				m_bAppVersionChanged = true;
			}

			// IsPlaybackOn is stale when the service has not started in this process, so it is
			// cleared.
			boolean bPlaybackOn  =	myPreference.getBoolean("IsPlaybackOn", false);
			if ( bPlaybackOn && AudioService.m_bServiceStarted == false ) {
				SharedPreferences.Editor ed = myPreference.edit();
				ed.putBoolean( "IsPlaybackOn", false );
				ed.commit();
			} 
			
			// Start state: empty track, no seek at speed 1, playback state -1, and playlist 0 at
			// index 0.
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
			// The stored list id less 15 is kept for the artist panel only from 1 to 4, else 0: a
			// stored 17 gives 2, a stored 21 gives 6 and so 0.
			if (iPLId<1 || iPLId>4) iPLId=0 ;
 
			AudioArtistUI.setGroupId(iPLId, COptionMenuMain.getPlaylistName(iPLId), myPreference);
			AudioArtistUI.setGroupPosition(myPreference.getInt("prefGroupPosition", 0), myPreference.getInt("prefGroupPositionChild", 0), myPreference);

			//Creating option menu
			mOptionMenu = new COptionMenuMain(2, this);

			// The menu reports selections to this activity; four items fit on a line in portrait
			// and six in landscape.
			mOptionMenu.setCallback(this);		// mOption menu is will help to handle events
			mOptionMenu.setLayoutInflater(getLayoutInflater()); 
	        mOptionMenu.setMenuListener(this);
	        mOptionMenu.setHideOnSelect(true);	/* Close popup on item select, Set false to keep popup open */
	        mOptionMenu.setItemsPerLineInPortraitOrientation(4);
	        mOptionMenu.setItemsPerLineInLandscapeOrientation(6);
	        
			// PSec_InitTry fills m_TryRemD and returns the trial state.
			PublicSourceDirPath = getApplicationInfo().publicSourceDir;
			m_TryState = m_cf.PSec_InitTry(getApplicationContext(), getContentResolver(),PublicSourceDirPath, m_TryRemD); 
			// The layout is built before any trial dialog, so it is already behind the dialog.
			setupMainLayout();
			// The trial dialogs appear unless the service is already running for a player that got
			// past them in this process; a widget or the lock screen may have started it.
			if(!AudioService.isRunning() || !m_TryStateFlag)
			{
				// Cleared before the dialogs; each dialog choice sets it again.
				m_TryStateFlag = false;
				if(m_TryState == 1)
				{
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
				m_TryStateFlag = true;
				OnCreate_partial();
			}
		}
	}
	
	/**
	 * Second half of startup, run once the trial state allows it. It registers the phone listener,
	 * builds the messenger and service connection, creates the seek manager, starts
	 * ServiceStartTask and the progress-dialog task, and starts the track-info rotation.
	 */
	public void OnCreate_partial() 
	{
		// Obtain the TelephonyManager reference from system service
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// PSec_Init's result later decides in ServiceStartTask whether a license check runs.
		m_CILState = m_cf.PSec_Init(getApplicationContext(), getContentResolver(), "/data/");
		// Creating a call state listener
		listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Only the state text is kept; onSaveInstanceState reads it to pause playback
				// during a call.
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
		// On connect the messenger reaches the play, next, previous and playlist handlers, which
		// may have been created while mService was null, and this client registers with replyTo
		// set so the service can answer.
		mConnection =new ServiceConnection() 
		{

			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				mService=new Messenger(service);
				CTrackInfo.logData("Attached.");
				m_PlayBtnHandler.setMessanger(mService);
				m_NextBtnHandler.setMessanger(mService);
				m_PrevBtnHandler.setMessanger(mService);
				m_ShowPlaylistBtnHandler.setMessanger(mService);
				try {
					Message msg = Message.obtain(null, AudioService.MSG_REGISTER_CLIENT);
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
				// After a disconnect mService is null, so senders that check it stop sending.
				mService=null;
				CTrackInfo.logData("Disconnected.");
			}
		};

		m_seekMgr = new CSeekManager(this, myPreference, this);

		CTrackInfo.logData("-->> starting ServiceStartTask");
		// Starts the service, checks the license and scans in the background; its onPostExecute
		// binds, and the first what-4 message then runs LoadPlayer.
		ServiceStartTask sst =new ServiceStartTask(); 
		sst.setContext(this);
		sst.execute(this);	
		CTrackInfo.logData("-->> starting ServiceStartTask Done");

		CTrackInfo.logData("-->> starting GUT");
		// Shows the startup progress dialog until scanOver leaves 0 and 2.
		m_gut = new GUIUpdateTask(); 
		m_gut.setContext(this);
		m_gut.execute(this);

		// Used by updatePlayIcon for playback state 0.
		m_BlinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);

		mTrackInfoChanger = Executors.newSingleThreadScheduledExecutor();
        // First run after one timeout, then every m_iTextChangeTimeout ms.
        mTrackInfoChanger.scheduleAtFixedRate(new UpdateCounterTask(100), m_iTextChangeTimeout, m_iTextChangeTimeout,TimeUnit.MILLISECONDS);
        mHandler = new Handler();
		CTrackInfo.logData("PlayerUI-onCreate getPackageName()=" + getPackageName()) ;
		RatePlayer.incrementScore( myPreference, this ) ;
		CTrackInfo.logData("PlayerUI-onCreate End,Cnt=" + g_iCreateCallCnt) ;
	}

	/**
	 * Drops the service link and marks playback off, without stopping the service or finishing;
	 * callers finish themselves. Cause 1, used by the trial dialogs, makes onDestroy skip its
	 * cleanup.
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
					Message msg = Message.obtain(null, AudioService.MSG_UNREGISTER_CLIENT);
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
		ed.putBoolean("IsPlaybackOn",false);
		ed.commit();

		if (m_CurTrack != null) {
			m_CurTrack.m_iIsPlayed = -1;	// Terminated
		}
		CTrackInfo.logData("Application Terminated...");

		return;
	}
	/**
	 * Every way out ends the app with cause 1; the positive button first opens the store page for
	 * the package name plus Unlocker. The gate flag is set so a waiting ServiceStartTask can go
	 * on.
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
	 * The positive button opens the same store page and ends the app; the negative button and
	 * cancelling continue startup through OnCreate_partial.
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
	/* Show a popup to notify user about the unfinished trial period */
    public void TrialPeriodMessage(final Context context, int daysLeft) {
		// daysLeft is formatted into skinned string 13474; buying ends the app as in the grace
		// dialog, and the other choices continue startup.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(CSkinManager.getSkinnedString(13479));
		builder.setIcon(CSkinManager.getObj(PlayerUI.this)
				.getSkinDrawable(2208));
        String szDesc2 = CSkinManager.getSkinnedString(13474);
		String szDesc = String.format(szDesc2, daysLeft);
		builder.setMessage(szDesc);
		builder.setPositiveButton(CSkinManager.getSkinnedString(13295), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_TryStateFlag = true;
						COptionMenuMain.DisplayGooglePlayStore(context,getPackageName() + "Unlocker");
						TerminateApplication(context, 1);
						finish();
					}
				});

		builder.setNegativeButton(CSkinManager.getSkinnedString(13290),
				new DialogInterface.OnClickListener() {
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
		alert.show();
	}

	@Override
	public void onStart() {
		CTrackInfo.logData("PlayerUI-onStart Start");
		super.onStart();
		CTrackInfo.logData("PlayerUI-onStart end");
	}

	/**
	 * When connected with storage present, saves where playback is: the playlist index, whether
	 * playback goes on in the background, the last played track, the intent extras and the list
	 * position, then tells widgets and the service and marks the screen hidden. Early exits skip
	 * all of that when the service is not running, not yet connected, or storage is missing.
	 */
	@Override
    public void onPause() {
		if (extAlbumArtLoader != null) {
			extAlbumArtLoader.StopAADownload();
		}
		if (!AudioService.isRunning()) {
			CTrackInfo.logData("PlayerUI-onPause Start,SERVICE IS NOT RUNNING");
			super.onPause();
			return;
		}

		if (!m_bServiceConnected) {
			CTrackInfo.logData("PlayerUI-onPause Start,PlayerUI IS NOT CONNECTED TO SERVICEar");
			super.onPause();
			return;
		}
		CTrackInfo.logData("PlayerUI-onPause Start,state="
				+ Environment.getExternalStorageState()
				+ ", m_bSDCardNotMountedInOnCreate="
				+ m_bSDCardNotMountedInOnCreate);
		if ((!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
				|| m_bSDCardNotMountedInOnCreate) {
			super.onPause();
			CTrackInfo.logData("PlayerUI-onPause end");
			return;
		}

		if (mOptionMenu != null && mOptionMenu.isShowing()) {
			mOptionMenu.hide();
		}

		{
            int[] iaCurrentIndex = new int[1];

            // Field 9 is the track's index in the active playlist; a negative result falls back to
            // the index stored as IndexNo.
            m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, 9, iaCurrentIndex);
            if (iaCurrentIndex[0] >= 0) {
                m_iCurPlayListIndex = iaCurrentIndex[0];
            } else {
                m_iCurPlayListIndex = myPreference.getInt("IndexNo", m_iCurPlayListIndex);
            }


			CTrackInfo.logData("PlayerUI::onPause, Audio mode");


			// Playback goes on in the background only when playing, allowed by prefKeyBackground
			// (default true) and not seeking; then IsPlaybackOn is set and the service shows its
			// notification.
			boolean bBackgroundPlaybackON = myPreference.getBoolean("prefKeyBackground", true);
			if (PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference) && bBackgroundPlaybackON &&
					CSeekManager.getCurrentSeekDirection(myPreference) == 0 && !m_seekMgr.isSeeking()) {
				CTrackInfo.logData("PlayerUI::onPause, Audio is playing");

				/* Find the index value with respect to the active playlist */
				m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, 9, iaCurrentIndex);
				if (iaCurrentIndex[0] >= 0)
					m_iCurPlayListIndex = iaCurrentIndex[0];
				CTrackInfo.logData("OnPause:: Playing m_iCurPlayListIndex"
						+ m_iCurPlayListIndex);

				SharedPreferences.Editor edAudioOn = myPreference.edit();
				edAudioOn.putBoolean("IsPlaybackOn", true);
				edAudioOn.commit();
				try {
					Message msg = Message.obtain(null, AudioService.MSG_GUI_SRV_SHOW_NOTIFICATION);
					Bundle b = new Bundle();
					b.putInt("PlayListId", m_iActivePlayList);
					b.putString("PlayListName", m_szActivePlayListName);

					b.putInt("lptTrackId", m_CurTrack.m_iTrackId);
					msg.setData(b);

					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (Exception e) {
				}
			} else {
				CTrackInfo
						.logData("PlayerUI::onPause, Audio is not playing so reset isplaybackon");
				SharedPreferences.Editor edAudioOn = myPreference.edit();
				edAudioOn.putBoolean("IsPlaybackOn", false);
				edAudioOn.commit();
/* Is not bound, so index should be mapped with native */
				if (!m_bIsBound) {
					// Unbound and not playing: the native side maps the index into the actual
					// playlist, or the index goes to 0 when it returns -1.
					int iNewIndex = m_cf
							.Pellatia_Command_Native_AdjustTrackIndexInActualPlaylist(
									m_iActivePlayList, m_iCurPlayListIndex);
					if (iNewIndex != -1) {
						m_iCurPlayListIndex = iNewIndex;
					} else {
						m_iCurPlayListIndex = 0;
					}
				}

			}
			CTrackInfo.logData("OnPause::m_iCurPlayListIndex"
					+ m_iCurPlayListIndex);
			CTrackInfo.logData("OnPause::m_iTrackId" + m_CurTrack.m_iTrackId);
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
			// The current intent gets the position too, because SetupResumePosition reads its
			// extras on return.
			Intent tIntent = getIntent();
			tIntent.putExtra("IndexNo", m_iCurPlayListIndex);
			tIntent.putExtra("PlayListId", m_iActivePlayList);
			tIntent.putExtra("PlayListName", m_szActivePlayListName);

			// A return should leave playback alone; SetupResumePosition consumes this flag.
			m_bResumeNoChange = true;
			SharedPreferences.Editor ed = myPreference.edit();


			// Folder list 21 saves the folder position; lists 16, 17 and 19 save the AudioArtistUI
			// group positions.
			if (m_iActivePlayList == 21) {
				ed.putInt("prefFolderPosition", FolderViewUI.getFolderPosition(myPreference));
			} else if (m_iActivePlayList == 17 || m_iActivePlayList == 16
						|| m_iActivePlayList == 19) {
				ed.putInt("prefGroupPosition", AudioArtistUI.getGroupPosition(myPreference));
				ed.putInt("prefGroupPositionChild", AudioArtistUI.getGroupPositionChild(myPreference));
			}

			ed.commit();
			Intent active = new Intent(this, PellatiaAudioWidgetProvider.class);
			active.setAction(PellatiaAudioWidgetProvider.ACTION_WIDGET_UPDATE);
			active.putExtra("msg", "Message for Button 1");
			sendBroadcast(active);
			Intent activelarge = new Intent(this, PellatiaAudioWidgetProviderLarge.class);
			activelarge.setAction(PellatiaAudioWidgetProviderLarge.ACTION_LARGE_WIDGET_UPDATE);
			activelarge.putExtra("msg", "Message for Button 1");
			sendBroadcast(activelarge);

			if (m_viewSpectrum != null) {
				m_viewSpectrum.setShowSpectrum(false);
			}


			// Message 17 with arg1 0 goes to the service when it is connected, after the widget
			// broadcasts.
			if (mService != null){
				try {
					mService.send(Message.obtain(null,
							17, 0, 0));
				} catch (RemoteException e) {
				}
			}

			m_bGUIVisible = false;
		}

		super.onPause();
		CTrackInfo.logData("PlayerUI-onPause end");
	}

	@Override
	public void onStop() {
		CTrackInfo.logData("PlayerUI-onStop Start");
		super.onStop();
		CTrackInfo.logData("PlayerUI-onStop end");
	}

	/**
	 * Rebuilds the screen for a new configuration without recreating the activity. packageName is
	 * cleared first because setupMainLayout rebuilds only when CSkinManager.isSkinChanged reports
	 * a change for it. Play controls are disabled when the active list is empty.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		CSkinManager.updateLocale(this);
		super.onConfigurationChanged(newConfig);
		int iTrackCount;
		g_iConfigChangeCallCnt++;
		CTrackInfo.logData("OnConfigChanged, Count="
				+ g_iConfigChangeCallCnt);

		if ((!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
				|| m_bSDCardNotMountedInOnCreate) {
			return;
		}
		// m_cf and myPreference are fetched again if they are still null.
		if (m_cf == null) {
			m_cf = AudioService.getCF(this);
		}
		if (myPreference == null) {
			myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		}
		// Popups are closed before the views they belong to are replaced.
		if (m_viewSpectrum != null) {
			m_viewSpectrum.setShowSpectrum(false);
		}
		if (m_ShowPlaylistBtnHandler != null) {
			m_ShowPlaylistBtnHandler.hideMenu();
		}
		if (m_objEffectBtnHandler != null) {
			m_objEffectBtnHandler.hideMenu();
		}
        packageName = null;
		setupMainLayout();

		updateControls();
		mOptionMenu.hide();
		updatePlayIcon();
		updateSpectrumAnalyzer();

		/* No data case */
		iTrackCount = m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList,m_szActivePlayListName);
		if (iTrackCount <= 0) {
			CTrackInfo.logData("onConfigChange::No Tracks");
			SetPlayControlAccess(false);
		} else {
			SetPlayControlAccess(true);
		}
		updateSkinIcons();
		updateAlbumArt();
	}
	/**
	 * Function Name-SetupResumePosition
	 * Description-This function sets up the resume position depending on whether the user has selected a track from the list, pressed the next or previous button, or auto playback is off.
	 * It gets the useful information from the last played track information. Depending on that information the player stops or starts the playback as per user's selection or whether the
	 * playback is on or off.
	 * @return void
	 */
	private void SetupResumePosition()
	{
		// The CallFromNotification extra picks the branch below; onSaveInstanceState writes 4,
		// onNewIntent 6, alertCallBack 2, 0 or -1, the resume task 1, and a search result whatever
		// value it carries. The absence of the extra reads as -1. Each branch may stop, play or
		// only refresh the track.
		Intent mIntent = getIntent();
		boolean bPlaybackOn= myPreference.getBoolean("IsPlaybackOn", false);
		int iCalledFromNotification = mIntent.getIntExtra("CallFromNotification", -1);
		int iCurPLID = mIntent.getIntExtra("PlayListId", m_iActivePlayList);
		String szPLName = mIntent.getStringExtra("PlayListName");
		String TitleName = mIntent.getStringExtra("TrackTitle");
		int iTrackIndex= mIntent.getIntExtra("IndexNo", m_iCurPlayListIndex);
		// A service resume flag of 2 takes the index from the last played track and then counts as
		// 0 below.
		int resumeflag=AudioService.getResumeFlag();

		//Resume flag 2: take the index from the last played track
		if(resumeflag==2)
		{
			iTrackIndex=LastPlayedTrackInfo.GetInt("IndexNo", myPreference);
			resumeflag=0;
		}
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// With the screen on the service's flag is cleared, while the local copy keeps its value
		// for the checks below.
		boolean bIsScreenOn = pm.isScreenOn();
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
			// Playback went on while away and this is not a plain return, so the playlist, resume
			// time, track and its index are reloaded from what was stored.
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
		// 4 is written by onSaveInstanceState when a call paused playback; this click toggles it
		// back on.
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
				// Looks up the track id at the requested index in list 13 by name, to compare with
				// the one shown.
				iStatus= m_cf.Pellatia_Command_GetTrackList(13, szPLName, iTrackIndex,
						1, piTrackIdList, piTrackFilledCount);
				if(iStatus!=0)
					CTrackInfo.logData("setupPlayerUI::GetTrackList Failed#"+iStatus);				
				CTrackInfo.logData("iTrackIndex="+iTrackIndex+" TrackId="+piTrackIdList[0]);
				CTrackInfo.logData("m_iCurPlayListIndex="+ m_iCurPlayListIndex+
									" m_CurTrack.m_iTrackId="+m_CurTrack.m_iTrackId);
				
				// Same index and id: only a paused track is resumed. Otherwise playback stops, the
				// new list and index are taken, the native active index set and the new track
				// started.
				if(iTrackIndex==m_iCurPlayListIndex && piTrackIdList[0]==m_CurTrack.m_iTrackId)
				{
					CTrackInfo.logData("Same track is selected, resume if paused");
					if(PreferenceManagerEx.isCurrentPlaybackStatePaused(myPreference)==true)
					{
						CTrackInfo.logData("Same track is selected, Resumed Same track");
						performPlayBtnClick();
					}
				}
				else 	//Case if user click on a different track and playback is on.
				{
					CTrackInfo.logData("stop playback");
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
					// Makes the next updateControls start the folder list's text on the folder
					// line.
					m_bTrackChangeCalled= true;
					updateAlbumArt();
				}		
			}//if(m_bResumeNoChange)
		}//if(iCalledFromNotification)
		//Case from Lock screen
		else if(iCalledFromNotification == 1)
		{
			// A plain return clears the flag and changes nothing.
			if(m_bResumeNoChange)	//case for backbutton coming back to main window
			{
				//reset the m_bResumeNoChange to false to indicate a normal call
				m_bResumeNoChange = false;
			}
			else if(bPlaybackOn && szPLName.compareTo(CSkinManager.getSkinnedString(
					13518))!=0)
			{

				// Still playing from a list other than the single-file one named by skinned string
				// 13518: the track is refreshed and the state set to 1.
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
					// Without a still-playing track the last played position is restored; the
					// single-file list always restarts at index 0.
					m_szActivePlayListName = LastPlayedTrackInfo.GetString("PlayListName", myPreference);
					m_iCurPlayListIndex= LastPlayedTrackInfo.GetInt("IndexNo", myPreference); 
					CTrackInfo.logData("SetupResumePosition:: LPT available, m_iCurPlayListIndex"+m_iCurPlayListIndex);
					if(m_szActivePlayListName.compareTo(CSkinManager.getSkinnedString(
							13518))==0)
						m_iCurPlayListIndex=0;
				}
				else
				{
					m_iCurPlayListIndex=0;
				}
				// A failed setup shows the list name in a toast and disables the play controls.
				int iStatus= setupPlayerUI();
				if(iStatus!=0)
				{

					Toast.makeText(PlayerUI.this, String.format(
							CSkinManager.getSkinnedString(
									13499), 
									m_szActivePlayListName), Toast.LENGTH_SHORT).show();
					SetPlayControlAccess(false);					
				}
				else	//Get info succesful
				{	
					SetPlayControlAccess(true);

					boolean bAutoStartPlayback =PreferenceManagerEx.getAutoPlayFlag(
							myPreference);
					
					// Auto-play resumes from the saved time when resume is on and the saved id is
					// the shown track; otherwise it stops and plays from the start.
					if(bAutoStartPlayback == true)
					{

						m_bResumeOn = myPreference.getBoolean("prefKeyResume", true); 
						int iLastTrackId = myPreference.getInt("lptTrackId", -1);
						if(m_bResumeOn && iLastTrackId ==m_CurTrack.m_iTrackId )
						{
							CTrackInfo.logData("Resume on 1");
							m_CurTrack.m_iElapsedTime=LastPlayedTrackInfo.GetInt("lptResumeTime", myPreference);
							performPlayBtnClick();
							CTrackInfo.logData("playback off, PlayFromTime="+m_CurTrack.m_iElapsedTime);
							// Play is sent before the seek position.
							perform_PlayFrom(m_CurTrack.m_iElapsedTime);
						}
						else
						{
							CTrackInfo.logData("Resume off 1");
							m_cf.Pellatia_Command_Stop(1);
							performPlayBtnClick();	
						}
					}//if(bAutoStartPlayback == true)
					else
					{
						//Stop playback
						m_cf.Pellatia_Command_Stop(1);
						// Without auto-play, message 18 gives the service the position without
						// playing, and the track id and resume time are stored.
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
			// A plain return consumes the flag and leaves everything as it is.
			m_bResumeNoChange = false;
		}
		//playback is on
		else if(bPlaybackOn)
		{
			// -1 while playing: the shown track is refreshed; if its info cannot be read, playback
			// is stopped and a toast shown.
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
			// 2 while playing refreshes the track and shows it as playing.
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
				// Looks up the track id at the requested index to compare with the current one.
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
					// A different position: stop, take the requested list and index, rebuild the
					// screen and play.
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
				
				// onNewIntent clears the track status when an opened file is not in the database;
				// the dialog reports that before the list loads, and its OK sets the status back.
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
					// Play only when the new list loaded; otherwise a toast is shown and the
					// controls disabled.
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
			
			// Playback off with 0: the same list, index, name and title only refresh the track,
			// resuming a paused one or moving next when its info fails, and return; anything else
			// stops and falls through.
			if(iCalledFromNotification == 0)
			{
				//Set default values, Call setup playerui.
				int iStatus = 0;
				if(iCurPLID == m_iActivePlayList && iTrackIndex== m_iCurPlayListIndex &&
						szPLName.compareToIgnoreCase(m_szActivePlayListName)==0 && 
						TitleName.compareToIgnoreCase(m_CurTrack.m_sTitle)==0)
				{					
					iStatus = m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, m_CurTrack);
					if(iStatus!=0)
					{
						CTrackInfo.logData("SetupResumePos call4m=0::GetTrackInfo Failed#"+iStatus);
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
					return;
				}
				else
				{					
					//stop since not same call stop
					m_cf.Pellatia_Command_Stop(1);
				}
			}
			// Playback off with 2: refresh the track and resume it when paused.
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
					// -1 takes the last played position; without one it starts at the list's first
					// index, or at its last when the sort order is not 0, so 12 tracks start at
					// index 11.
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
				// The chosen position becomes the active one before setupPlayerUI loads it.
				m_iCurPlayListIndex= iTrackIndex;
				m_szActivePlayListName= szPLName;

				//Set up the UI with the required information 
				int iStatus= setupPlayerUI();
				// On success, auto-play off with -1 sends message 18 without playing; otherwise
				// the resume rule above applies, and only when resumeflag is 0.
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
					if(m_szActivePlayListName.compareTo(CSkinManager.getSkinnedString(
							13518))==0)
						Toast.makeText(PlayerUI.this, CSkinManager.getSkinnedString(
								13501), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(PlayerUI.this, String.format(
								CSkinManager.getSkinnedString(
										13499), 
										m_szActivePlayListName), Toast.LENGTH_SHORT).show();
					// A failed load disables play controls after the toast, which names the list
					// unless it is the single-file list.
					SetPlayControlAccess(false);					
				}//if(iStatus==0)
			}//case call back in any state other than 2
		}//if(bPlaybackOn)
	}



/**
 * On each return with storage present: runs the auto-minimize tasks, registers for timer and
 * search callbacks, marks the screen visible, and once the service has connected calls LoadPlayer
 * and reports visibility. Without storage it shows the exit dialog.
 */
@Override
protected void onResume() 
{
	super.onResume();
	
	String strSDState = Environment.getExternalStorageState();
	if (strSDState.equals(Environment.MEDIA_MOUNTED) && m_bSDCardNotMountedInOnCreate == false) 
	{		
		IntentFilter      intentFilter;
		intentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		intentFilter.setPriority(1000);
		int pr = intentFilter.getPriority();
		CTrackInfo.logData("PlayerUI-OnResume, intent priority="+pr);
		COptionMenuMain.setOrientation(this);
		m_bAutoMinimize = myPreference.getBoolean("bautoMinimize", false);
		
		// bautoMinimize was set by onSaveInstanceState with the screen on; scanOver 0 keeps the
		// dialog task polling until HomeKeyResumeTask sets it to 1.
		if (m_bAutoMinimize)
		{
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
		m_bGUIVisible = true;

		// Before the first connection LoadPlayer is called from message 4 instead.
		if (m_bServiceConnected)
		{
			CTrackInfo.logData("PlayerUI-OnResume calling loadplayer" );
			LoadPlayer();

			if (mService != null)
			{
				try 
				{
					mService.send(Message.obtain(null, AudioService.MSG_GUI_SRV_SET_GUI_VISIBLITY, 1, 0));
				}
				catch (RemoteException e)
				{
				}
			}
		}


		// The auto-minimize mark is consumed so the next resume does not repeat the tasks.
		SharedPreferences.Editor ed2 = myPreference.edit();
		ed2.putBoolean("bautoMinimize", false);
		ed2.commit();
		m_bAutoMinimize = false;

		updateSkinIcons();
        CTrackInfo.logData("PlayerUI-OnResume End");

	}
	else
	{
		// The flag stays set, so later lifecycle calls skip their work until the activity ends.
		m_bSDCardNotMountedInOnCreate = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(CSkinManager.getSkinnedString(13496));
		builder.setMessage(CSkinManager.getSkinnedString(13495))
       	.setCancelable(false)
       	.setPositiveButton(CSkinManager.getSkinnedString(13291), new DialogInterface.OnClickListener() {
       		public void onClick(DialogInterface dialog, int id) {

       			if (m_bIsBound && mService != null){
       				try {
       					Message msg1 = Message.obtain(null, AudioService.MSG_UNREGISTER_CLIENT);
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

/**
 * Brings the screen in line with the service: hides the notification, applies the theme, resolves
 * the position with SetupResumePosition, refreshes controls and spectrum, and recomputes
 * cross-fade timing. When called with the screen hidden it also saves the position and chooses
 * background playback the way onPause does.
 */
protected void LoadPlayer()
{
	CTrackInfo.logData("PlayerUI-LoadPlayer Start" );
	SendHideNotificationMsg();
	
	// Hidden screen: a return is not assumed.
	if (m_bGUIVisible == false)
		m_bResumeNoChange = false;
	else // when the GUI is visible, notify the service.
	{
		if (mService != null)
		{
			try 
			{
				mService.send(Message.obtain(null, AudioService.MSG_GUI_SRV_SET_GUI_VISIBLITY, 1, 0));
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
		// Preference 3 gives 3000 ms and gapless gives 0; with a 200000 ms track the timeout is
		// then 197000.
		String durationValue =  myPreference.getString("prefKeyCrossfadingDuration", "3");
		int CFSec = Integer.parseInt(durationValue);
		
		boolean gapLess = myPreference.getBoolean("prefKeyGaplessPlayback", false);
		if(gapLess)
		{
			CFSec = 0;
		}
		
		m_iCrossFadeDuration = CFSec*1000;
		m_iCrossFadeTimeOut = m_CurTrack.m_iTotalTime - m_iCrossFadeDuration;
		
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
				// As in onPause, a negative index keeps the one chosen above.
				if (ia[0] >= 0)
					m_iCurPlayListIndex = ia[0];
				CTrackInfo.logData("PlayerUI::LoadPlayer:: Playing m_iCurPlayListIndex" + m_iCurPlayListIndex);
				SharedPreferences.Editor edAudioOn = myPreference.edit();
		  		edAudioOn.putBoolean("IsPlaybackOn", true);
		  		edAudioOn.commit();
				if (mService != null)
				{
					try 
					{
						Message msg = Message.obtain(null, AudioService.MSG_GUI_SRV_SHOW_NOTIFICATION);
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

/**
 * Cause 1 from a trial dialog skips all cleanup. Otherwise, with storage present, it ends the
 * effect and spectrum, unregisters the phone listener, stops the rotation executor and license
 * checker, stops the service and any timer when playback is off, detaches drawables and frees
 * bitmaps; without storage it only handles the listener and executor. Any binding is dropped last.
 */
@Override
protected void onDestroy() 
{
	CTrackInfo.logData("PlayerUI::OnDestroy, Start" );
	if(m_AppTermination == 1)
	{
		CTrackInfo.logData("PlayerUI::OnDestroy, PSEC Module Terminated Application" );
		super.onDestroy();
	}
	else
	{
		g_iDestroyCallCnt++;
		String strSDState = Environment.getExternalStorageState();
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
			// Waits up to m_iTextChangeTimeout for a running rotation task; the license checker is
			// released in this block too.
			if (mTrackInfoChanger != null) 
			{
			    // Disable new tasks from being submitted
				mTrackInfoChanger.shutdown();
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
				boolean bPlaybackOn =  myPreference.getBoolean("IsPlaybackOn", false);
				// The service keeps running while playback goes on in the background; otherwise
				// any timer is cancelled by broadcast and the service stopped.
				if (bPlaybackOn == false)
				{
					CTrackInfo.logData("PlayerUI::OnDestroy, Stop service called" );
					//unregister the alarm
					boolean timerStatus = PreferenceManagerEx.getTimerFlag(myPreference);
					if(timerStatus)
					{
						PreferenceManagerEx.setTimerFlag(myPreference, false);
						Intent updateIntent = new Intent(AudioService.TIMERCANCELCMD);
						updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						sendBroadcast(updateIntent);
					}


					stopService(new Intent(this, AudioService.class));
				}//if (bPlaybackOn == false)
			}

			// Drawables are detached from the whole view tree before the shared bitmaps are
			// released.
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
		else
		{
			if(telephonyManager != null)
			{
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
			}
			if (mTrackInfoChanger != null)
			{
				mTrackInfoChanger.shutdown();
				mTrackInfoChanger = null;
			}
		}

		if (m_bIsBound && mConnection != null)
		{
			unbindService(mConnection);
			mConnection = null;
			m_bIsBound = false;
		}

		super.onDestroy();
		CTrackInfo.logData("PlayerUI::OnDestroy, End Cnt="+g_iDestroyCallCnt );
	}
}

/**
 * Depth-first: each view's background loses its callback, children are handled before their group
 * is emptied, and a null view is ignored.
 */
private void unbindDrawables(View view) 
{
	if(view != null)
	{
	    if (view.getBackground() != null) 
	        view.getBackground().setCallback(null);
	    
	    if (view instanceof ViewGroup) 
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        
	        ((ViewGroup) view).removeAllViews();
	    }
    }

}

/**
 * The menu resource is inflated only in playlist mode 1.
 */
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
{
   super.onCreateContextMenu(menu, v, menuInfo);
   if(m_iPlayListMode == 1)
   {
		MenuInflater inflater = getMenuInflater();    
		inflater.inflate(R.menu.menu, menu);
   }
}


/**
 * Calls onDestroy directly instead of finishing the activity.
 */
public void TimerFinish()
{
	this.onDestroy();
}

	/**
	 * Handles results of screens this one started; nothing happens without storage. Otherwise the
	 * layout is rebuilt, result 1006 from any request but 100 stops and ends the app, and the
	 * request code picks the rest; most cases set m_bResumeNoChange so the coming LoadPlayer knows
	 * whether a new position was chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		String[] filePathColumn;
		Cursor cursor;
		int columnIndex;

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
		SharedPreferences.Editor ed = myPreference.edit();
		ed.putBoolean("bautoMinimize", false);
		ed.commit();
		m_bAutoMinimize = false;

		setupMainLayout();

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

			if (m_bIsBound == true && mService != null)
			{
				try
				{
					Message msg = Message.obtain(null, AudioService.MSG_UNREGISTER_CLIENT);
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
				// Result 999 makes the returned intent the current one, so SetupResumePosition
				// reads its extras, and stops any running effect; any other result keeps current
				// playback.
				case 111:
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
					}
					else
					{
						m_bResumeNoChange=true;
					}
					break;
				// Same as 111, and the service's resume flag is cleared as well.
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
						AudioService.setResumeFlag(0);
					}
					else
					{
						m_bResumeNoChange=true;					
					}
					break;
				// Bookmark jump from OpenBookmarkActivity mode 0 (9996 + 0). Between messages 2
				// and 3 the jump is dropped and the pending effect flagged. Otherwise, for the
				// shown track, the time is parsed from the bookmark name and applied by play
				// state: paused seeks then resumes, stopped plays then seeks, playing only seeks.
				case 9996:
					//Bookmarks
					m_bResumeNoChange=true;	//Assume you want to resume
					if (resultCode == 1001)
					{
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
							if (lptTrackId == m_CurTrack.m_iTrackId)
							{
								String szBookmarkName=data.getStringExtra("BookmarkName");
								int iBookmarkTime=CTrackInfo.GetTimeFromBookmarkName(szBookmarkName);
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
				// Loop results from mode 1 (9997) only show a toast for each result code.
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
				// 999 refreshes the shown track and takes the list name from the last played
				// track.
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
				// Picked gallery image: the path and orientation columns are read; a null path
				// shows a toast, an empty one is ignored, and otherwise the image becomes the
				// track's album art at the view size.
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
							// The orientation column is the second entry of filePathColumn.
							columnIndex = cursor.getColumnIndex(filePathColumn[++iIndex]);
							Integer iOrientation = cursor.getInt(columnIndex);	// Orientation of the image
							
							// Close the cursor.
							cursor.close();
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
					
						m_szGalleryAAPath="";
					}
					break;
				// Thumbnail-grid pick: applied only when it was for the shown track; the temporary
				// art is removed in every case.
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
					ExternalAALoader.RemoveTempAA(myPreference);
					break;
				// Like 111 plus the resume-flag reset; -999 leaves the flag unchanged, and -99
				// shows a toast and stops playback.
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

				// The timer icon is refreshed on every return; 1009 re-skins the icons and rebinds
				// the click handlers.
				case 9994:
                    updateTimerIcon();   //Checking and changing the timer icon if it is enable
                    if (resultCode == 1009)
                    {
						updateSkinIcons();
						SetupClickHandlers();

				    }
					break;
		
			// Any other request code is handled like 9999.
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
	 * Reloads skin drawables for the buttons and seek bar, then album art; the effects icon goes
	 * to the option menu when the skin has no effects button.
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
				Rect bounds = control_sb_Array[m_sbbarSeek].getProgressDrawable().getBounds();

				control_sb_Array[m_sbbarSeek].setProgressDrawable(CSkinManager.getObj(this).getSkinDrawable(
						2411));
				// Progress is moved by one each way because ProgressBar ignores setProgress to its
				// current value; the change makes the new drawable take the current level.
				control_sb_Array[m_sbbarSeek].setProgress(m_CurTrack.m_iElapsedTime - 1);
				control_sb_Array[m_sbbarSeek].setProgress(m_CurTrack.m_iElapsedTime + 1);

				control_sb_Array[m_sbbarSeek].getProgressDrawable().setBounds(bounds);

				Drawable mDrawable = CSkinManager.getObj(this).getSkinDrawable(
						2414);
				// The thumb gets bounds of its own size before it is set.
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
		m_iPlayListMode = 1;
	}

	/**
	 * Loads the track at m_iCurPlayListIndex of the active list. It returns -1 for an empty list,
	 * otherwise the status of GetTrackList or GetTrackInfo, where 0 means success; the native
	 * active list is set first so later commands use it, and m_CurTrack is cleared in both cases.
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
			// A pending deleted-track result is shown once here.
			if (deletedTrack != 0)
			{
				Toast.makeText(this, CSkinManager.getSkinnedString(13353), Toast.LENGTH_SHORT).show();
				deletedTrack = 0;
			}
			m_cf.Pellatia_Command_SetActivePlayList(m_iActivePlayList, m_szActivePlayListName, m_iCurPlayListIndex);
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

	/**
	 * Prepares the next resume as the screen goes away: during a call a playing track is paused
	 * and CallFromNotification set to 4 so SetupResumePosition resumes it. A dark screen with
	 * playback on sets the service's resume flag to 1; a lit screen marks auto-minimize; in either
	 * case seek is reset and m_bResumeNoChange set.
	 */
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
	
	/**
	 * A touch on the screen closes the option menu.
	 */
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
		// Unregisters from the service and unbinds without stopping it, so playback can go on;
		// when not bound it does nothing.
		if (m_bIsBound == true && mService != null)
		{
			try
			{
				Message msg = Message.obtain(null, AudioService.MSG_UNREGISTER_CLIENT);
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
	/**
	 * TODO: Verify that our handling of KEYCODE_BACK and KEYCODE_MENU is appropriate here.
	 */	
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent objKeyEvent)
	{
		
		// Menu toggles the option menu and closes one open popup per press. Back and delete close
		// the first open popup; with none open, playback that is not running is stopped, a changed
		// now-playing list may be offered for saving, and the service is unbound before the
		// default back handling. Other keys go to MediaButtonKeyEventHandler.
		boolean bKeyPressHandled = true;
		CTrackInfo.logData("PlayerUI::OnKeyDown, Start");
		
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
			// A hidden album-art action ends the handling, as does each popup closed below.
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
				if (CSeekManager.getCurrentSeekDirection(myPreference) != 0) {
					// Reset the speed of the Fast-Forward / Fast-Reverse operation.
					ResetSeekSpeed();
				}
				// Not playing: stop playback and check whether the now-playing list changed.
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
						// The default key handling still runs while the save dialog is showing.
						return (super.onKeyDown(iKeyCode, objKeyEvent));

					}else{
						
						Partial_KeyDown();
						
					}
				}
				else{
					
					// Still playing: only unbind, so the service keeps playing after the activity
					// goes.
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



	/**
	 * Asks the service to play from the given ms; nothing is sent when not connected.
	 */
	void perform_PlayFrom(int iPlayFromTimems)
	{
		if ( mService != null)
		{
			try {
				Message msg = Message.obtain(null, AudioService.MSG_GUI_SRV_PLAYFROM);
				Bundle data = new Bundle();
				data.putInt("lptResumeTime", iPlayFromTimems);
				msg.setData(data);
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}				
		}
	}
	/**
	 * Sends the playlist, track and index to the service and stores the track id before the play
	 * handler runs. Without a connection mService.send throws, the catch returns, and the play
	 * button handler is not called.
	 */
	void performPlayBtnClick()
	{
		try{			
			Message msg1 = Message.obtain(null, AudioService.MSG_GUI_SRV_SET_PLAYLIST_INFO);
			Bundle data1 = new Bundle();
			data1.putInt("PlayListId",m_iActivePlayList);
			data1.putString("PlayListName",m_szActivePlayListName);
			data1.putInt("lptTrackId", m_CurTrack.m_iTrackId);
			data1.putInt("IndexNo", m_iCurPlayListIndex);
			msg1.setData(data1);
			msg1.replyTo = mMessenger;
			mService.send(msg1);				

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
    	// List 14 ignores the sort order; a reversed order (1) flips the direction, so next,
    	// direction 1, becomes -1.
    	int iSortOrder = mOptionMenu.getSortOrder();
    	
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
			// For a user change on the folder list or lists 16, 17 and 19 in reversed order the
			// sign is flipped back, so m_iManualTrackChange keeps the user's direction: next gives
			// 1 again.
			if ((iSortOrder == 1) && ((m_iActivePlayList == 21)||(m_iActivePlayList == 17)||(m_iActivePlayList == 16)||(m_iActivePlayList == 19)))
				m_iManualTrackChange = iDirection*-1;
			else
				m_iManualTrackChange = iDirection;
		}


		// Unlike the repeat-one path, this marks a track change, which updateControls uses.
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
				
		// Walks the view tree depth-first and stores each control in the slot getButtonindex gives
		// for its resource entry name, looked up in the skin package, so every child needs an id
		// there and a name getButtonindex knows. ImageButton is tested before ImageView, its
		// superclass, so buttons are not taken as images. Image views get height iHeight, and bars
		// set m_index before their children are walked.
		for(int i = 0; i < group.getChildCount();i++)
		{		
					View child = group.getChildAt(i);
						
					int resourceID = child.getId();		
					String str = themePackage.getResources().getResourceEntryName(resourceID);
					CTrackInfo.logData("ParseControl::Str="+str);
					CTrackInfo.logData("ParseControl::controlId="+resourceID);
			
					 if(child instanceof  ImageButton)
					  {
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
						
						if(str.equalsIgnoreCase("pellatia_iv_playAAImage"))
						{
							// Replace the album art image with the spectrum view.
							m_albumArtLayoutindex = m_index;
							m_viewSpectrum= new SpectrumView(this);
							m_viewSpectrum.setId(R.id.spectrum_view);
							// Removing and adding at i swaps in the SpectrumView at the same child
							// position, so the loop goes on with the next sibling.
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
						 parseControl(iHeight,(ViewGroup) child);
					 }
					 else if(child instanceof RelativeLayout)
					 {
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
			
			/**
			 * Matches names ignoring case. Slot numbers overlap between arrays, for example 0 is
			 * both the repeat button and the track-info text, since each kind of view has its own
			 * array; an unknown name gives -1.
			 */
			public int  getButtonindex(String ButtonName)
			{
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
	
	/**
	 * Writes four fixed percentages to pellatiaLayoutSize in the app's files directory, replacing
	 * any earlier file.
	 */
	public void writeSubLayoutSize()
	{
		String szPellatiaPath = getFilesDir().getAbsolutePath();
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
	/**
	 * Finds the portrait size file in the assets folder named after the skin package, or the app's
	 * package if that folder is empty, and finishes the activity when both are empty. The asset is
	 * copied into the files directory, then each KEY=value line sets one fraction: Top_Height=60
	 * gives 0.6. Unknown keys are ignored, and a missing key keeps the previous fraction.
	 */
	public void readSubLayoutSize() throws IOException
	{
		String inputFile = "pellatiaLayoutSize"; 
		String AssetsXML = packageName + "/" + inputFile;
		String []pathList = themePackage.getAssets().list(packageName);
		if(pathList.length == 0)
		{
			CTrackInfo.logData("Please put layout size file named " + inputFile + " in assets folder" + 1);		   
		   String szDefaultPkgName = getPackageName();
		   AssetsXML = szDefaultPkgName + "/" +inputFile;
		   pathList = themePackage.getAssets().list(szDefaultPkgName);
		   if(pathList.length == 0)
		   {
			   finish();
			   return;
		   }
		}

		InputStream is = themePackage.getAssets().open(AssetsXML);
		int size = is.available();
		// Read the entire asset into a local byte buffer.
		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();
		String szPellatiaPath = getFilesDir().getAbsolutePath();
		File pellatiaSubLayoutFile = new File(szPellatiaPath, inputFile);
		FileOutputStream fos = new FileOutputStream(pellatiaSubLayoutFile);
		try {
			fos.write(buffer);
		} finally {
			fos.close();
		}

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
			if(line.startsWith("Top_Height="))
		    {
		    	// A line such as Top_Height= with nothing after the sign splits into one element
		    	// and is skipped.
		    	String[] lineElements = line.split("=");
				if(lineElements.length >= 2)
				{
					String element = lineElements[1];
					topLayout = Integer.parseInt(element);			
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
		scanner.close();
	}
	
	
	/**
	 * Writes four fixed landscape percentages to a file named picussdcardstatus in the files
	 * directory.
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
     * Landscape form of readSubLayoutSize, reading pellatiaLayoutSize_land with the same keys and
     * the same fallback.
     */
    public void readSubLayoutSize_land() throws IOException
    {
        String inputFile="pellatiaLayoutSize_land";
        
        String AssetsXML = inputFile;
        String packVersionCodePath = packageName + "/" + AssetsXML;
        
        
        String[] list = themePackage.getAssets().list(packageName);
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
        try {
            fos.write(buffer);
        } finally {
            fos.close();
        }
        
         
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
        scanner.close();
    }    

	/**
	 * Creates the click handlers and attaches each to its skin control, or adds the matching
	 * option-menu item when the skin lacks the control. Some menu items are added in every case,
	 * and setOptionMenu runs before the play item is added. Handlers get mService as it is now,
	 * possibly null; onServiceConnected hands it to four of them later.
	 */
	void SetupClickHandlers()
	{
		mOptionMenu.CreatePlayerUIOptionMenu(true);
		
		// Shuffle and repeat take their button even when it is null, and then supply the
		// option-menu icon.
		m_objShuffle =new CShuffleMain(control_ib_Array[m_ibShuffle] ,m_cf,myPreference); // setup shuffle here
		if(control_ib_Array[m_ibShuffle] == null)
		{
			mOptionMenu.AddShuffle(m_objShuffle.getShuffleIconForOptionMenu());
		}
		
		m_objRepeat =new CRepeatMain(control_ib_Array[m_ibRepeat] ,getApplicationContext());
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
		
		// The effects handler reports back through alertCallBack.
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

		ImageButton ib_editMeta = control_ib_Array[m_ibEditMeta]; // we need to set here only if the button is available in theme else we handle it in option menu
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
		ImageButton ib_playerBackBtn = control_ib_Array[m_ibBackBtn];		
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
		
		ImageButton ib_playerMenuBtn = control_ib_Array[m_ibMenuBtn];
		if(ib_playerMenuBtn != null)
		{
	    	ib_playerMenuBtn.setBackgroundDrawable(CSkinManager.getObj(PlayerUI.this).getSkinDrawable(2222));
			ib_playerMenuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_MENU));
				}
			});
		}
		else
		{
			mOptionMenu.AddMenuButton();
		}
		
		ImageButton ib_playerSearchBtn = control_ib_Array[m_ibSearchBtn];		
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
		
		// Two separate handlers serve the track-info and playlist-name texts; the field keeps the
		// second.
		m_nowPlayingBtnHandler = new TrackInfoClickHandler(this,myPreference);
		if(control_tv_Array[m_tvTrackinfo] != null)
		{
			control_tv_Array[m_tvTrackinfo].setOnClickListener(m_nowPlayingBtnHandler);
		}
		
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
			// Dragging updates the track's time and the label as the bar moves; the seek itself is
			// sent only when the touch ends.
			control_sb_Array[m_sbbarSeek].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
				@Override 
				public void onStopTrackingTouch(SeekBar seekBar) {
					// For a 180000 ms track a drag to 175000 plays from 170000; for an 8000 ms
					// track the limit of -2000 becomes 0.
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
					perform_PlayFrom(progress);
					m_CurTrack.m_iElapsedTime = progress;
					String s = m_CurTrack.getElspasedTime();
                	control_tv_Array[m_tvElapseTime].setText(s);
                	ResetSeekSpeed();
				} 

				@Override 
				public void onStartTrackingTouch(SeekBar seekBar) { 
	        CTrackInfo.logData("player onStartTrackingTouch "+seekBar.getProgress());
	        
	        // A drag between messages 2 and 3 flags the pending effect and clears the played flag.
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
			// A click copies the bar's position into the label without seeking.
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
	 * Portrait setup of the album-art view: its bar gets the album-art height, and bitmaps use the
	 * screen width. Swipes go to the next and previous buttons, and a valid long press opens
	 * ExternalAALoader when the list has tracks.
	 */
	public void setupSepctrumAnalzer()
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)m_inflatedView.getChildAt(m_albumArtLayoutindex).getLayoutParams();
		lp.height = m_albumArtImageHeight;
		//Setting height as the albumArt
		m_inflatedView.getChildAt(m_albumArtLayoutindex).setLayoutParams(lp);

		m_iAAViewHeight = m_albumArtImageHeight;
		m_iAAViewWidth = CTrackInfo.getScreenWidth(this);
		
		m_viewSpectrum.setClickable(false);
		m_viewSpectrum.setPreference(myPreference);
		m_viewSpectrum.setSwipeButtons(control_ib_Array[m_ibNext],control_ib_Array[m_ibPrev],null,null);


		m_viewSpectrum.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if(m_viewSpectrum.checkValidLongClick())
				{
					int iTrackCount =  m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList,m_szActivePlayListName);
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
	
	/**
	 * Landscape form; the width comes from the album-art bar instead of the screen.
	 */
	public void setupSepctrumAnalzer_land() {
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
				if(m_viewSpectrum.checkValidLongClick()){
				int iTrackCount = m_cf.Pellatia_Command_GetTrackCount(
						m_iActivePlayList, m_szActivePlayListName);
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
	 * These four setters require the bars to have RelativeLayout params, since they cast them.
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

	/**
	 * Finds the four bars among the root's direct children and stores their indexes. Only
	 * pellatia_rl_* names are matched here, whatever the container type, and each child needs an
	 * id the skin package can name.
	 */
	public void findLayoutID(ViewGroup inflatedView) {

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
	 * Puts the bar and album-art indexes back to their defaults.
	 */
	public void resetParams() {
		m_albumArtLayoutindex = 0;

		m_index = 0;
		TOP_BAR = 0;
		MIDDLE_BAR = 1;
		LOWERMIDDLE_BAR = 2;
		BOTTOM_BAR = 3;
		
	}
	
	/**
	 * Rebuilds the whole screen, but only when CSkinManager reports the skin as changed for
	 * packageName. It picks the skin context, inflates the skin's layout or the default one, reads
	 * bar sizes for the orientation, maps the controls, sizes the bars and the album-art view,
	 * sets the content and attaches the click handlers.
	 */
	private void setupMainLayout(){
		
	// Just to check if user has changed the Skin manually
    if(CSkinManager.isSkinChanged(packageName, myPreference))
    {
        PreferencesUI.applyTheme(PlayerUI.this);
        try{
        	//If skin changed, set the resource id for the new skin
        	packageName = CSkinManager.getCurrentSkinPkgName(myPreference);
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
	// New arrays, so slots left from an older skin do not survive.
	control_ib_Array = new ImageButton[20];
	control_tv_Array = new TextView[20];
	control_iv_Array = new ImageView[20];
	control_sb_Array = new SeekBar[20];

	// 0 means the skin has no layout of its own; the app's default layout and context are used.
	int iLayoutId = CSkinManager.getObj(PlayerUI.this).getSkinLayout(8698);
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
	
	if(iCurOrientation == 1){
				try {
				readSubLayoutSize();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		// In portrait the album-art bar gets what the other three bars leave of 0.95 of the
		// height: with top 0.1, lower-middle 0.2 and bottom 0.1 a middle album-art bar gets 0.55,
		// about 440 pixels on an 800-pixel screen, less 5.
		float fTotal = 0.95f;
		findLayoutID(m_inflatedView);
		parseControl(m_imiddleBarHeight,m_inflatedView);
		
				
		if (m_albumArtLayoutindex == TOP_BAR) {
			topLayout = fTotal - (middleLayout + lowermiddleLayout + bottomLayout);
		} else if (m_albumArtLayoutindex == MIDDLE_BAR) {
			middleLayout = fTotal - (topLayout + lowermiddleLayout + bottomLayout);
		} else if (m_albumArtLayoutindex == LOWERMIDDLE_BAR) {
			lowermiddleLayout = fTotal - (topLayout + middleLayout+ bottomLayout);
		} else if (m_albumArtLayoutindex == BOTTOM_BAR) {
			bottomLayout = fTotal - (topLayout + middleLayout+ lowermiddleLayout);
		}

		
		m_iTopBarHeight = (int) (CTrackInfo.getScreenHeight(PlayerUI.this) * topLayout);
		m_iBottomBarHeight = (int) (CTrackInfo.getScreenHeight(PlayerUI.this) * bottomLayout);
		m_ilowermiddleBarHeight = (int) (CTrackInfo.getScreenHeight(PlayerUI.this) * lowermiddleLayout);
		m_imiddleBarHeight = (int) (CTrackInfo.getScreenHeight(PlayerUI.this) * middleLayout);

		
		// Album art bar is made 5 pixels shorter
		if (m_albumArtLayoutindex == TOP_BAR) {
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
			// The click handlers need the new control arrays, so they are attached after parsing.
			SetupClickHandlers();
    }
	}


	



	//updates the spectrum analyzer animation
	private void updateSpectrumAnalyzer() {
		// Schedules one UPDATE_SA message 500 ms ahead on a new single-thread executor; nothing is
		// scheduled while seeking.
		if (m_seekMgr == null || m_seekMgr.isSeeking() == false) {
			CTrackInfo.logData("updateSpectrumAnalyzer Task generated");
			mUpdater = Executors.newSingleThreadScheduledExecutor();
			mUpdater.schedule(new UpdateCounterTask(101),500,TimeUnit.MILLISECONDS);
			}
	}
	
	/**
	 * With the timer set the button blinks, fading from 1 to 0 over 500 ms and back without end;
	 * otherwise it stops and is hidden but keeps its space.
	 */
	private void updateTimerIcon() {
		boolean timerStatus = PreferenceManagerEx.getTimerFlag(myPreference);
		if (timerStatus) {
			if (control_ib_Array[m_ibTimerBtn] != null) {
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
				control_ib_Array[m_ibTimerBtn].clearAnimation();
				control_ib_Array[m_ibTimerBtn].setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Without an effect, or with one but no cross-fade running, the track's album art is loaded at
	 * the view size, shown and its bitmap recycled. During a cross-fade the effect's faded bitmap
	 * is shown. Any exception shows the default thumbnail.
	 */
	private void updateAlbumArt() {
		Bitmap bmpTemp = null;
		try {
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
			e.printStackTrace();
			if(m_viewSpectrum!=null)
			{
				Bitmap bmpScaled = CTrackInfo.GetDefaultAlbumArtThumbnail(PlayerUI.this);
				m_viewSpectrum.setAlbumArtImage(bmpScaled);
			}
		}
	}
	/**
	 * State 1 shows one drawable without animation, 0 another with the blink, any other value the
	 * second without animation. Without a play button the option menu gets one icon id for state 1
	 * and another otherwise.
	 */
	private void updatePlayIcon() {
		if (control_ib_Array[m_ibPlay] != null) {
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
			int iNewPlayIconId = 2290;
			if (PreferenceManagerEx.getCurrentPlaybackState(myPreference) == 1) {
				iNewPlayIconId = 2291;
			}
			mOptionMenu.updatePlayIcon(iNewPlayIconId);
		}

	}

    /**************************** Update the UI screen *****************************/

    private void updateNextPrevIcons() {
        // While seeking, the button in the seek direction shows the speed icon and the other its
        // normal icon; both buttons and the seek manager must exist.
        if ((control_ib_Array[m_ibNext] == null) || (control_ib_Array[m_ibPrev] == null) || (m_seekMgr == null))
            return;

        if (m_seekMgr.isSeeking()) {
            int iDirection = CSeekManager.getCurrentSeekDirection(myPreference);
            int iSeekIconId = CTrackInfo.getSeekSpeedIconId(CSeekManager.getCurrentSeekSpeed(myPreference), iDirection);

            if (iDirection > 0) {
                control_ib_Array[m_ibNext].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(iSeekIconId));
                control_ib_Array[m_ibPrev].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(2352));
            } else {
                control_ib_Array[m_ibNext].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(2256));
                control_ib_Array[m_ibPrev].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(iSeekIconId));
            }

        } else {
            control_ib_Array[m_ibNext].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(2256));
            control_ib_Array[m_ibPrev].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(2352));
        }
    }


    /**
     * Refreshes shuffle and repeat, folder buttons, the rotating track-info lines, the playlist
     * name, spectrum, play, timer and seek icons, the seek bar and labels, and the cross-fade
     * choice; the shuffle and repeat objects come from SetupClickHandlers.
     */
    private void updateControls() {
        m_objShuffle.setShuffleMode(m_objShuffle.getShuffleMode());
        if (control_ib_Array[m_ibShuffle] != null)
            m_objShuffle.updateShuffleIcon();
        else
            mOptionMenu.updateShuffleIcon(m_objShuffle.getShuffleIconForOptionMenu());

        if (control_ib_Array[m_ibRepeat] != null)
            m_objRepeat.updateRepeatIcon();
        else
            mOptionMenu.updateRepeatIcon(m_objRepeat.getRepeatIconIdForOptionMenu());

        String szFolderName = "";
        int iPlaylistType = View.INVISIBLE;
        boolean bHideIt = false;

        // 21 is the folder playlist
        if (m_iActivePlayList == 21) {
            szFolderName = CSkinManager.getSkinnedString(13463) + m_szActivePlayListName;
            iPlaylistType = View.VISIBLE;
            bHideIt = false;
        } else {
            // Other lists hide folder navigation and reset the saved folder position.
            bHideIt = true;
            FolderViewUI.resetFolderPosition(myPreference);
        }


        if (control_ib_Array[m_ibNextFolder] != null)
            control_ib_Array[m_ibNextFolder].setVisibility(iPlaylistType);
        if (control_ib_Array[m_ibPrevFolder] != null)
            control_ib_Array[m_ibPrevFolder].setVisibility(iPlaylistType);

        if (control_ib_Array[m_ibNextFolder] == null && control_ib_Array[m_ibPrevFolder] == null)
            mOptionMenu.UpdateFolderNavigationButtons(bHideIt);

        m_saTrackInfo.clear();
        m_iTextChangeId = 0;
        control_tv_Array[m_tvTrackinfo].setText("");


        // Lines are added only for non-empty fields and only when the list has tracks, in the
        // order title, folder, artist, album, genre.
        int iCount = m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList, m_szActivePlayListName);
        if (iCount > 0) {
            if (m_CurTrack.m_sTitle.length() != 0)
                m_saTrackInfo.add((CSkinManager.getSkinnedString(13466) + m_CurTrack.m_sTitle));
            if (szFolderName.length() != 0)
                m_saTrackInfo.add(szFolderName);
            if (m_CurTrack.m_sArtist.length() != 0)
                m_saTrackInfo.add((CSkinManager.getSkinnedString(13459) + m_CurTrack.m_sArtist));
           if (m_CurTrack.m_sAlbum.length() != 0)
               m_saTrackInfo.add((CSkinManager.getSkinnedString(13458) + m_CurTrack.m_sAlbum));

            if (m_CurTrack.m_sGenre.length() != 0)
                m_saTrackInfo.add((CSkinManager.getSkinnedString(13464) + m_CurTrack.m_sGenre));
        }

        if (control_tv_Array[m_album] != null)
            control_tv_Array[m_album].setText(m_szActivePlayListName);

        if (m_bTrackChangeCalled == true) {
            m_bTrackChangeCalled = false;
            if (m_iActivePlayList == 21 && m_saTrackInfo.size() > 1)
                m_iTextChangeId = 1;
        }

        if(m_saTrackInfo.size()>0)
        {control_tv_Array[m_tvTrackinfo].setText(m_saTrackInfo.get(m_iTextChangeId));}


        if (PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference)) {
            if (m_viewSpectrum != null) {
                m_viewSpectrum.pauseSpectrumDisplay(false);
                // Posting 101 applies the spectrum setting on a later pass of the main loop.
                Message msgStartSpectrum = Message.obtain(m_TaskHandler,
                        101);
                m_TaskHandler.sendMessage(msgStartSpectrum);
            }
        } else {
            if (m_viewSpectrum != null) {
                m_viewSpectrum.pauseSpectrumDisplay(true);
                m_viewSpectrum.setShowSpectrum(false);
            }
        }

        updatePlayIcon();
        updateTimerIcon();

        updateNextPrevIcons();
        if (m_seekMgr != null && m_seekMgr.isSeeking() && PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference))
            control_ib_Array[m_ibPlay].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(2328));

        control_sb_Array[m_sbbarSeek].setProgress(m_CurTrack.m_iElapsedTime);
        control_sb_Array[m_sbbarSeek].setMax(m_CurTrack.m_iTotalTime);
        String szGet = m_CurTrack.getTotalTime();

        control_tv_Array[m_tvtimeTotal].setText(szGet);

        szGet = m_CurTrack.getElspasedTime();
        control_tv_Array[m_tvElapseTime].setText(szGet);
        // tracks shorter than 16 seconds play gapless instead of cross fading
        m_iCrossFadeTimeOut = m_CurTrack.m_iTotalTime - m_iCrossFadeDuration;
        // A track under 16 s plays gapless: 15000 ms avoids cross-fade, 16000 ms restores it.
        if (m_CurTrack.m_iTotalTime < 16000) {
            EffectsManager.CF_SetGapless(myPreference, m_cf);
            m_bAvoidCrossFade = true;
        } else {
            EffectsManager.CF_Restore(myPreference, m_cf);
            m_bAvoidCrossFade = false;
        }

    }

    /**
     * Handles option-menu and quick-action ids after resetting seek speed. Case 1 clears
     * auto-minimize and sets m_bResumeNoChange, then falls through to the default, which passes
     * the id to the option menu.
     */
    @Override
    public void MenuItemSelectedEvent(CustomMenuItem selectedItem) {
        int iSelectedMenuItemID = selectedItem.getId();
        ResetSeekSpeed();
        // menu item ids as handled by COptionMenuMain
        switch (iSelectedMenuItemID) {
            case 1:
                SharedPreferences.Editor ed2 = myPreference.edit();
                ed2.putBoolean("bautoMinimize", false);
                ed2.commit();
                m_bAutoMinimize = false;
                m_bResumeNoChange = true;
            default:
                mOptionMenu.HandleItemSelected2(iSelectedMenuItemID);
                break;

            case 10:
                break;

            // The current position is saved as the last played track before the menu handles item
            // 2.
            case 2:

                if (PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference)) {
                    mOptionMenu.setTrackPlaystate(true);
                } else {
                    mOptionMenu.setTrackPlaystate(false);
                }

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

                mOptionMenu.HandleItemSelected2(iSelectedMenuItemID);
                break;

            case 13:
                mOptionMenu.setTrackId(m_CurTrack.m_iTrackId);
                mOptionMenu.HandleItemSelected2(iSelectedMenuItemID);
                showingTrackDetail = 1;
                break;

            case 40:
                mOptionMenu.setTrackId(m_CurTrack.m_iTrackId);
                mOptionMenu.OpenRateTrackUI();
                break;

            case 37:
                mOptionMenu.setTrackId(m_CurTrack.m_iTrackId);
                mOptionMenu.OpenViewLyricsUI(m_CurTrack.m_sTitle, mService);
                break;

            case 38:
                mOptionMenu.setTrackId(m_CurTrack.m_iTrackId);
                mOptionMenu.OpenShareUI(m_CurTrack.m_sTitle);
                break;

            case 17:

                // Adding a bookmark needs tracks; status 0 and 1 have their own toasts, any other
                // the failure toast.
                int iCount = m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList, m_szActivePlayListName);
                if (iCount <= 0) {
                    Toast.makeText(this.getApplicationContext(), CSkinManager.getSkinnedString(13277), Toast.LENGTH_SHORT).show();
                    break;
                }

                int iStatus = m_cf.Pellatia_Command_AddAudioBookmark(m_CurTrack.m_iTrackId, m_CurTrack.m_iElapsedTime);
                if (iStatus == 0)
                    Toast.makeText(this.getApplicationContext(),
                            CSkinManager.getSkinnedString(13279), Toast.LENGTH_SHORT)
                            .show();
                else if (iStatus == 1)
                    Toast.makeText(this.getApplicationContext(),
                            CSkinManager.getSkinnedString(13280),
                            Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this.getApplicationContext(),
                            CSkinManager.getSkinnedString(13277),
                            Toast.LENGTH_SHORT).show();

                break;

            // 18 and 19 open the bookmark screen in mode 0 and mode 1.
            case 18:
                OpenBookmarkActivity(0);
                break;

            case 19:
                OpenBookmarkActivity(1);
                break;

            case 41:
                onSearchRequested();
                break;

            // Repeat and shuffle get a fresh view for the click and then update the menu icon.
            case 25:
                m_objRepeat.performManualClick(new View(PlayerUI.this));
                mOptionMenu.updateRepeatIcon(m_objRepeat.getRepeatIconIdForOptionMenu());
                break;

            case 26:
                m_objShuffle.performManualClick(new View(PlayerUI.this));
                mOptionMenu.updateShuffleIcon(m_objShuffle.getShuffleIconForOptionMenu());
                break;

            case 36:
                performEditMetaClickEvent();
                break;

            case 34:
                performPlayBtnClick();
                break;

            case 29:
                m_ShowPlaylistBtnHandler.onClick(new View(PlayerUI.this));
                break;

            case 28:
                m_Add2FavBtnHandler.onClick(control_ib_Array[m_ibFavorite]);
                break;

            case 27:
                m_objEffectBtnHandler.onClick(new View(PlayerUI.this));
                break;

            case 30:
                m_NextBtnHandler.onClick(control_ib_Array[m_ibNext]);
                break;

            case 31:
                m_PrevBtnHandler.onClick(control_ib_Array[m_ibPrev]);
                break;

            // Folder moves act only on the folder list 21.
            case 32:
                if (m_iActivePlayList == 21)
                    m_NextFolderBtnHandler.onClick(control_ib_Array[m_ibNextFolder]);
                break;

            case 33:
                if (m_iActivePlayList == 21)
                    m_PrevFolderBtnHandler.onClick(control_ib_Array[m_ibPrevFolder]);
                break;

            case 42:
                mOptionMenu.OpenDownload(CSkinManager.STR_SEARCH_PKG);
                break;

            case 43:
                mOptionMenu.OpenDownload(CLanguageManager.STR_SEARCH_PKG);
                break;

            case 44:
                DisplayBMMenu();
                break;

            case 15:
                COptionMenuMain.DisplayGooglePlayStore(this, getPackageName() + "Unlocker");
                break;
        }
    }


    /**
     * Builds a three-item bookmark popup whose ids 17, 18 and 19 come back through m_clManageBM;
     * it is shown only when not showing already.
     */
    private void DisplayBMMenu() {
        final int[] iaNames = {13157, 13180, 13163};
        final int[] iaId = {17, 18, 19};

        final int[] iaDrawableIds = {2273, 2276, 2274};

        m_qaManageBM = new QuickAction(new View(this));

        for (int i = 0; i < iaNames.length; i++) {
            ActionItem aiMain = new ActionItem(CSkinManager.getSkinnedString(iaNames[i]), CSkinManager.getObj(this)
                    .getSkinDrawable(iaDrawableIds[i]), m_clManageBM, iaId[i]);

            m_qaManageBM.addActionItem(aiMain);
        }

        if (m_qaManageBM.window.isShowing() == false)
            m_qaManageBM.show(1);
    }

    /**
     * The same as menu item 36, with the shown track's id.
     */
    private void performEditMetaClickEvent() {
        {
            mOptionMenu.setTrackId(m_CurTrack.m_iTrackId);
            mOptionMenu.HandleItemSelected2(36);
            showingTrackDetail = 1;
        }
    }

    /**
     * Enables or disables the play, next, previous and favourite buttons that exist in the skin.
     */
    private void SetPlayControlAccess(boolean isEnable) {
        if (control_ib_Array[m_ibPlay] != null)
            control_ib_Array[m_ibPlay].setEnabled(isEnable);
        if (control_ib_Array[m_ibNext] != null)
            control_ib_Array[m_ibNext].setEnabled(isEnable);
        if (control_ib_Array[m_ibPrev] != null)
            control_ib_Array[m_ibPrev].setEnabled(isEnable);

        if (control_ib_Array[m_ibFavorite] != null)
            control_ib_Array[m_ibFavorite].setEnabled(isEnable);
    }
	
	
	/**
	 * Callback chosen by id: 2 after settings, 5 a favourites result, 41 timer stop, 21 a new
	 * group, 22 and 23 icon refresh, 39 a search result, 111 the effects icon.
	 */
	@Override
	public void alertCallBack(String szNewStr, int id)
	{
		if( id == 2 )
		{
			int iTrackCount = 0;
			// The count is taken from the list that is active before any reset below.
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
				// Otherwise the active list goes back to 0 at index 0, and playback is stopped and
				// marked off.
				m_iActivePlayList 		= 0;
				m_szActivePlayListName 	= COptionMenuMain.getPlaylistName( m_iActivePlayList );
				m_iCurPlayListIndex		= 0;
			
				mIntent.putExtra("CallFromNotification", -1);
				// Stop player because after deleting database, active
				// play list will point to all tracks list or it will be empty.
				m_cf.Pellatia_Command_Stop(1);
				boolean bPlaybackOn = myPreference.getBoolean("IsPlaybackOn", false);
				if(bPlaybackOn){
					SharedPreferences.Editor ed = myPreference.edit();
					ed.putBoolean("IsPlaybackOn", false);
					ed.commit();
					PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1);
				}
			}
		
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
			// Status 4 is reported as 0; a save from the back key reports 5 and then leaves the
			// screen.
			int iStatus = mOptionMenu.AddToFavInNew(szNewStr);
			if( iStatus == 4 )
				iStatus = 0;
			
			if( m_NowPlayingPlaylist == true )
				iStatus = 5;
			
			mOptionMenu.DisplayAddToFavResult(szNewStr,iStatus);
			if(m_NowPlayingPlaylist)
			{
				m_NowPlayingPlaylist = false;
				Partial_KeyDown();			
				COptionMenuMain.performBack(this);
			}
		}
		else if (id == 41)
		{
			// Timer stop: ends the effect and any download, resets seek, stops playback if
			// playing, unbinds and finishes.
			CTrackInfo.logData("PlayerUI::AlertCallback TimerStop Message");
			PreferenceManagerEx.setTimerFlag(myPreference, false);
			AudioService.setResumeFlag(0);
			if(m_ivEffect != null)
			{
				m_ivEffect.setErrorFlag();
				m_ivEffect.setTerminateEffect();
				m_ivEffect.cleanImages();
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
			PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1);
			if(m_bIsBound && mService != null)
			{
				try {
					Message msg = Message.obtain(null, AudioService.MSG_UNREGISTER_CLIENT);
	                msg.replyTo = mMessenger;
	                mService.send(msg);
				} catch (RemoteException e) {
					CTrackInfo.logData("Exception from alertCallBack.");
				}
				if(mConnection != null)
				{
		        	unbindService(mConnection);
		        	mConnection = null;
		        	CTrackInfo.logData("Unbinding.");
				}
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
				m_CurTrack.m_iTrackPlayed = 0;
				m_cf.Pellatia_Command_Stop(1);
			}
			
			// A non-empty group name loads that group at index 0, or at its last index for a
			// reversed order, so 8 tracks per folder give 7.
			if( szNewStr.length() != 0 )
			{
				ResetSeekSpeed();
				
				int iIndexNo = 0;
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
				
				// The intent names the group with CallFromNotification 0 and an empty title before
				// LoadPlayer reads it.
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
			
			// The search result splits into call type, list id, list name, index and title, in
			// that order; fewer than five fields are ignored.
			String []Data = szNewStr.split(CTrackInfo.STR_FIELD_SEPARATOR);
				
			if(Data.length>=5)
			{
				m_bResumeNoChange = false;
				
				intent.putExtra("TrackTitle", Data[4]);
				intent.putExtra("CallFromNotification", Integer.parseInt(Data[0]));
				intent.putExtra("IndexNo", Integer.parseInt(Data[3]));
				intent.putExtra("PlayListName", Data[2]);
				intent.putExtra("PlayListId", Integer.parseInt(Data[1]));
				setIntent(intent);
			}
			else
			{
				CTrackInfo.logData("No proper data is sent from Search Activity");
			}
		}
		
		else if(id == 111) {
			if(control_ib_Array[m_ibAudioeffects]!=null) {
				int iAudioEffectIcon = m_objEffectBtnHandler.getEffectIcon(10976);
				control_ib_Array[m_ibAudioeffects].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(iAudioEffectIcon));
			}
			else {
				mOptionMenu.updateEffectsIcon(m_objEffectBtnHandler.getOptionMenuIconAsPerEffectStatus());
			}
		}
	}

	/**
	 * Asks the service to hide its notification when connected.
	 */
	private void SendHideNotificationMsg() {
		if(mService != null)
		{
			Message msg2Service = Message.obtain(null, AudioService.MSG_GUI_SRV_HIDE_NOTIFICATION);
			msg2Service.replyTo = mMessenger;
			try {
				mService.send(msg2Service);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Request code 9996 + mode routes the result to the jump (9996) or loop (9997) case of
	 * onActivityResult. It needs tracks, a track id other than -1, and at least one bookmark.
	 */
	private void OpenBookmarkActivity(int iMode)
	{
		int iTrackCount = m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList, m_szActivePlayListName);
		if(iTrackCount > 0 && m_CurTrack.m_iTrackId != -1){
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
				startActivityForResult(mIntent, iMode + 9996);
			}
		}
		else {
			Toast.makeText(getApplicationContext(), CSkinManager.getSkinnedString(13278), 
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Starts the license check; the callback sets m_bLicenseChackComplete.
	 */
	private void doCheck()
	{
		setProgressBarIndeterminateVisibility(true);
		mChecker.checkAccess(mLicenseCheckerCallback);
	}
	
	/**
	 * Posts the toast to mHandler, which belongs to the main thread, so it may be called from any
	 * thread.
	 */
	private void displayResult(final String result) 
	{
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(PlayerUI.this, result, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * One dialog for every id, shown through showDialog(0) when ServiceStartTask gets -1. Each
	 * exit marks the check done, closes and cancels the progress task and finishes; the positive
	 * button first opens the app's store page.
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
			// The folder list uses the folder buttons' handlers; the direction comes from the last
			// track change.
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
			
			// For groups the new name goes to alertCallBack id 21, which loads it.
			CTrackInfo.logData("--------->" + szNextGroupName );
			alertCallBack(szNextGroupName, 21 );
			
			if( szNextGroupName.length() == 0 )
			{
				Toast.makeText(this, "SOMETHING WRONG IN MOVE TO NEXT GROUP.", Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// The toast names the direction: 0 or more is forward.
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
	
	/**
	 * Marks the search database as busy, fills it on a new thread behind a progress dialog, and
	 * clears the mark on the main thread. The search UI is requested right away, before the fill
	 * ends.
	 */
	@Override
	public boolean onSearchRequested(){
		final ProgressDialog dialog;
			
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
		
		return super.onSearchRequested();
	}

    
	/**
	 * Handles an intent for the running activity much as onCreate does: storage checks, then an
	 * opened file. The new intent becomes the current one first, so VerifyFileFormat and
	 * SetupResumePosition see it and the extras added later land on it.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		CTrackInfo.logData("PlayerUI-onCreate Start");
		CSkinManager.getObj(this);
		CTrackInfo.logData("PlayerUI-onCreate,ExtStorageState=" + 
				Environment.getExternalStorageState());

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			CTrackInfo.logData("PlayerUI-onCreate SDCARD NOT MOUNTED");
			m_bSDCardNotMountedInOnCreate = true;
			// ALert!!! SDCARD IS NOT MOUNTED YET
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(CSkinManager.getSkinnedString(13496));
			builder.setMessage(CSkinManager.getSkinnedString(13495)).setCancelable(false)
					.setPositiveButton(CSkinManager.getSkinnedString(13291),
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							if(m_bIsBound && null != mService)
							{
								try 
								{
									Message msg = Message.obtain(null, AudioService.MSG_UNREGISTER_CLIENT);
									msg.replyTo = mMessenger;
									mService.send(msg);
								} 
								catch (RemoteException e) 
								{
								}
								if (mConnection != null) 
								{
									unbindService(mConnection);
									mConnection = null;
									CTrackInfo.logData("Unbinding.");
								}
								m_bIsBound = false;
							}
							// SDCARD is not mounted, so have to force quit.
							CTrackInfo.logData("calling finish activity as SDCARD is not mounted.");
							PlayerUI.this.finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			
		}
		else
		{
			String szPath = CTrackInfo.getExternalImageStorageRootPath();
			if(0 == szPath.length())
			{
				CTrackInfo.logData("------------------------calling finish activity as SDCARD is not accessed yet------------------------");
				// we don't have access to SDCARD yet, we have to abort
				Toast.makeText(getApplicationContext(), 
						CSkinManager.getSkinnedString(13495), 
						Toast.LENGTH_LONG).show();

				finish();
				return;
			}
			
			setIntent(intent);
			String TempScheme = intent.getScheme();
			if(TempScheme != null) {
				boolean isFileFormatSupport = VerifyFileFormat();
				if(isFileFormatSupport == false) {
					// Alert!!! Unsupported Format not supported
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(
							CSkinManager.getSkinnedString(13487));
					builder.setMessage(
							CSkinManager.getSkinnedString(13501)).setCancelable(false)
							.setPositiveButton(CSkinManager.getSkinnedString(13291),
									new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int id) 
								{
									if(m_bIsBound && null != mService)
									{
										try 
										{
											Message msg = Message.obtain(null, AudioService.MSG_UNREGISTER_CLIENT);
											msg.replyTo = mMessenger;
											mService.send(msg);
										} 
										catch (RemoteException e) 
										{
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
									PlayerUI.this.finish();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					String FileName;
					if(TempScheme.equals("content")) {
						FileName = ParseFileNameOW(intent.getData());
					} else {
						FileName = ParseFileName(intent.getDataString());
					}
					// For a supported file, its name and folder are stored for the database lookup
					// below.
					if(FileName != null) {
						String path = null;
						// Store the track name and its folder path in the preferences.
						SharedPreferences myPreferenceTemp =
								PreferenceManager.getDefaultSharedPreferences(this);
					
						if(TempScheme.equals("content")) {
					
							Uri uri = intent.getData();
							Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA},
									null, null, null);
							if (cursor.moveToFirst()) {
								path = Uri.parse(cursor.getString(0)).getPath();
							}
							cursor.close();
						
						} else {
							String sFilePathExcludeName = intent.getDataString();
							path = Uri.decode(sFilePathExcludeName);
							String filerem= "file://";
							path = path.substring(filerem.length());
						}

						String sFilePathExcludeName = path.substring(0, path.lastIndexOf("/")+1);
					
						SharedPreferences.Editor ed2 = myPreferenceTemp.edit();
						ed2.putString("FileNameToSearch",  FileName);
						ed2.putString("FilePathExcludeName", sFilePathExcludeName);
						ed2.commit();	
						
						SharedPreferences.Editor ed = myPreferenceTemp.edit();
						ed.putInt("FindFileInDatabaseStatus", 1); // mark the status that the track is to be searched in database
						ed.commit();	
					}// end of if(FileName != null)
					m_bResumeNoChange = false;
					SharedPreferences myPreference1 =
							PreferenceManager.getDefaultSharedPreferences(this);
					// The status just written is read back to start the lookup.
					int iFindFileInDatabaseStatus = myPreference1.getInt("FindFileInDatabaseStatus", 0);
					if(iFindFileInDatabaseStatus == 1) {
						// Search the file in the database and prepare the "Open With" playlist
						String sFileNameToSearch = myPreference1.getString("FileNameToSearch", null);
						String sFilePathExcludeName = myPreference1.getString("FilePathExcludeName", null);
						
						int[] iaTrackId = new int[1];
						iFindFileInDatabaseStatus = 
								m_cf.Pellatia_Command_SearchFileInDB(sFileNameToSearch, sFilePathExcludeName, iaTrackId);
						// 2, found: single-file list 15 is created with that track and the intent
						// asks for its index 0 with CallFromNotification 6. 4, not found: the
						// track status is cleared so SetupResumePosition shows a dialog, with the
						// same extras. 3 changes nothing.
						if(iFindFileInDatabaseStatus == 2) {
							SharedPreferences.Editor ed = myPreference1.edit();
							ed.putInt("FindFileInDatabaseStatus", 2); // found the track in the db
							ed.commit();	
							AudioService.settrackstatus(true);
							if(LastPlayedTrackInfo.IsLastPlayedTrackInfoPresent(myPreference1) == true) {
								LastPlayedTrackInfo.Reset(myPreference1);
							}
							CTrackInfo.logData("FavoriteTrackListView:;TouchListView :: Calling Update NowPlaying Playlist Index=");
							int iStatus = m_cf.Pellatia_Command_CreateCustomPlayList(15, "Open_With", iaTrackId, 1, 0);
							CTrackInfo.logData("FavoriteTrackListView:;TouchListView :: Calling Update NowPlaying Playlist Added Cnt=" + iStatus);	
							intent.putExtra("CallFromNotification", 6);
							intent.putExtra("PlayListId", 15); // 15 - custom play list
							intent.putExtra("IndexNo", 0);
							intent.putExtra("PlayListName", CSkinManager.getSkinnedString(13518));
						
						} else if(iFindFileInDatabaseStatus == 3) {
							// error in searching track
						} else if(iFindFileInDatabaseStatus == 4) {
							SharedPreferences.Editor ed = myPreference1.edit();
							ed.putInt("FindFileInDatabaseStatus", 4); // track not found
							ed.commit();	
							AudioService.settrackstatus(false);
							iaTrackId[0] = -1;
							CTrackInfo.logData("FavoriteTrackListView:;TouchListView :: Calling Update NowPlaying Playlist Index=");
							intent.putExtra("CallFromNotification", 6);
							intent.putExtra("PlayListId", 15); // 15 - custom play list
							intent.putExtra("IndexNo", 0);
							intent.putExtra("PlayListName", CSkinManager.getSkinnedString(13518));
						}

					}
				}// end of else
			}// end of  if(TempScheme != null)
		}// End of else
	}// End of onNewIntent()
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}// End of onRestart
	
	
	/**
	 * Shows the startup dialog while ServiceStartTask works: it polls scanOver every 2 s while it
	 * is 0 or 2, shows the record count during a scan (2), and ends with the what's-new dialog
	 * when the version changed. cancel(true) interrupts the sleep and ends the loop.
	 */
	private class GUIUpdateTask extends AsyncTask <Context, Integer, Void> {

		public ProgressDialog dialog;
		Context m_context;
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(m_context);
			dialog.setTitle(String.format(CSkinManager.getSkinnedString(13343),
						PlayerUI.this.getApplicationContext().getString(R.string.app_name)));
			String szDlgMsg = "";
			if(CCommandFramework.BETA_VERSION) {
				szDlgMsg = CSkinManager.getSkinnedString(13318);
			}
			dialog.setMessage(szDlgMsg + CSkinManager.getSkinnedString(13478));
			
			dialog.setCancelable(false);
			dialog.show();
		}
		
		public void setContext(Context con) {
			m_context = con;
		}
		
		@Override
		protected Void doInBackground(Context... params) {
				CTrackInfo.logData("GUIUpdateTask, doInBG, Start");
				Thread.currentThread().setName("PlayerUIGUIupdateAsyncTask");
			
                while((scanOver == 0) || (scanOver ==2 ))
                {
                        try {
                                Thread.sleep(2000);
                                publishProgress(scanOver);
                        } catch (InterruptedException e) {
                                e.printStackTrace();
                                return null;    
                        }
                }
                
				CTrackInfo.logData("GUIUpdateTask, doInBG, end");
                return null;
		}
		
		@Override
		protected void onPostExecute (Void obj) {
			
			CTrackInfo.logData("GUIUpdateTask, onPostExecute Start");
			if(dialog.isShowing()) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
					//do nothing
				}
			}
			if(m_bAppVersionChanged)
			{
				WhatsNewDlg.showWhatsNewDlg(m_context, myPreference.getString("prefAppVersionStr", ""));
			}
			CTrackInfo.logData("GUIUpdateTask, onPostExecute Complete");
		}
		
		@Override
		protected void onProgressUpdate (Integer... progress) {
			
			if(progress[0].equals(2)) {
				int records = 0;
				if(m_cf != null)
				{
					records = m_cf.Pellatia_Command_CheckNoRecords();
				}
				if(dialog.isShowing()) {
					dialog.setMessage(records + " "+ CSkinManager.getSkinnedString(13360));
				}
			} else if(progress[0].equals(0)) {
				if(dialog.isShowing()) {
					dialog.setMessage(CSkinManager.getSkinnedString(13354));
				}
			}
		}
	}
	
	
	/**
	 * The resume form: it polls every 300 ms and shows no what's-new dialog.
	 */
	private class HomeKeyResumeGUIupdateTask extends AsyncTask <Context, Integer, Void> {

		public ProgressDialog dialog;
		Context m_context;
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(m_context);
			dialog.setTitle(String.format(CSkinManager.getSkinnedString(13358),
						PlayerUI.this.getApplicationContext().getString(R.string.app_name)));
			String szDlgMsg = "";
			if(CCommandFramework.BETA_VERSION) {
				szDlgMsg = CSkinManager.getSkinnedString(13318);
			}
			dialog.setMessage(szDlgMsg + CSkinManager.getSkinnedString(13478));
			
			dialog.setCancelable(false);
			dialog.show();
		}
		
		public void setContext(Context con) {
			m_context = con;
		}
		
		@Override
		protected Void doInBackground(Context... params) {
				CTrackInfo.logData("GUIUpdateTask, doInBG, Start");
				Thread.currentThread().setName("HomeKeyResumeGUIupdateTask AsyncTask");
			
                while((scanOver == 0) || (scanOver ==2 ))
                {
                        try {
                                Thread.sleep(300);
                                publishProgress(scanOver);
                        } catch (InterruptedException e) {
                                e.printStackTrace();
                                return null;    
                        }
                }
                
				CTrackInfo.logData("GUIUpdateTask, doInBG, end");
                return null;
		}
		
		@Override
		protected void onPostExecute (Void obj) {
			
			CTrackInfo.logData("GUIUpdateTask, onPostExecute Start");
			if(dialog.isShowing()) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
					//do nothing
				}
			}
			
			
			CTrackInfo.logData("GUIUpdateTask, onPostExecute Complete");
		}
		
		@Override
		protected void onProgressUpdate (Integer... progress) {
			
			if(progress[0].equals(2)) {
				int records = 0;
				if(m_cf != null)
				{
					records = m_cf.Pellatia_Command_CheckNoRecords();
				}
				if(dialog.isShowing()) {
					dialog.setMessage(records + " "+ CSkinManager.getSkinnedString(13360));
				}
			} else if(progress[0].equals(0)) {
				if(dialog.isShowing()) {
					dialog.setMessage(CSkinManager.getSkinnedString(13354));
				}
			}
		}
	}
	
	
	
	
	/**
	 * Runs on resume after auto-minimize. Unless an opened file is in the intent it checks for
	 * deleted tracks, resets saved data and stops playback if any were found; setting scanOver to
	 * 1 ends the dialog task, and onPostExecute then reloads list 0 from index 0.
	 */
	private class HomeKeyResumeTask extends AsyncTask <Context, Integer, Integer> {

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Integer doInBackground(Context... params) {
			boolean bPlaybackOn;
			Thread.currentThread().setName("PlayerUIHomeKeyResumeAsyncTask");
			
			// 1. check the deleted track and set the proper index track to resume to last playlist.
			// 2. then stop the music playing if any.

			Intent tIntent1 = PlayerUI.this.getIntent();
			String TempScheme = tIntent1.getScheme();
			if(TempScheme == null) {	
				deletedTrack = m_cf.Pellatia_Command_Checkdeletedtrack(1);

				CTrackInfo.logData("ServiceStartTask, doInBG, after Checkdeletedtrack, deletedTrack="+deletedTrack);
				if(deletedTrack != 0)
				{
					LastPlayedTrackInfo.Reset(myPreference);	
					AudioService.m_bAllowActionProcessing = true;
					FolderViewUI.invalidateFolderData(myPreference);
					AudioArtistUI.resetGroupData();
					bPlaybackOn = myPreference.getBoolean("IsPlaybackOn", false);
					if(bPlaybackOn == true)
					{
						m_cf.Pellatia_Command_Stop(1);
						PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1);
						SharedPreferences.Editor ed = myPreference.edit();
						ed.putBoolean("IsPlaybackOn", false);
						ed.commit();	
					}
				}
			}
			scanOver = 1;
			return scanOver;	
		}
		
	
		@Override
		protected void onPostExecute (Integer obj) {
			if(deletedTrack != 0)
            {
				m_szActivePlayListName = COptionMenuMain.getPlaylistName(0);
				m_iCurPlayListIndex = 0;
				m_iActivePlayList = 0;	
				
				Intent mIntent = PlayerUI.this.getIntent();
				mIntent.putExtra("CallFromNotification", 1); // Resume Track TImePostion
				mIntent.putExtra("PlayListName", m_szActivePlayListName);
				mIntent.putExtra("PlayListId", m_iActivePlayList);
				mIntent.putExtra("IndexNo", m_iCurPlayListIndex);
				mIntent.putExtra("TrackTitle", "");
				PlayerUI.this.setIntent(mIntent);

				m_bResumeNoChange = false;
				PlayerUI.this.LoadPlayer();
            	
            }
		}
		
	
		@Override
		protected void onProgressUpdate (Integer... progress) {
		}
		
	}
	
	// Result codes: 0 = pending, 1 = not allowed or error, 2 = allowed.
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		/**
		 * Results are ignored once the activity is finishing.
		 */
		@Override
		public void allow() {
			if (!isFinishing()) {
				m_bLicenseChackComplete = 2;
			}
		}

		@Override
		public void dontAllow() {
			if (!isFinishing()) {
				m_bLicenseChackComplete = 1;
			}
		}

		@Override
		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			if (!isFinishing()) {
				m_bLicenseChackComplete = 1;
			}
		}
	}
	
	/**
	 * Starts the service and waits for it, waits for the trial gate, runs the license check when
	 * m_CILState is 1, then scans media and checks for deleted tracks. It returns 1 to bind or -1
	 * when the license was refused; onPostExecute binds, shows the license dialog or finishes.
	 */
	private class ServiceStartTask extends AsyncTask <Context, Integer,Integer>{
		Context m_context;
		
		@Override
		protected void onPreExecute(){
			CTrackInfo.logData("ServiceStartTask, onPreExecute");
		}

		public void setContext(Context con) {
			m_context = con;
		}
		
		@Override
		protected Integer doInBackground(Context... params) {
			CTrackInfo.logData("ServiceStartTask, doInBG, Start");
			
			Thread.currentThread().setName("PlayerUIServiceStartAsyncTask");
		    
			// first start the service
			Intent svcIntent = new Intent(params[0], AudioService.class);
			svcIntent.putExtra("ValidStart", true);
			startService(svcIntent);
			// Polls every 100 ms until the service reports it is running.
			while(!AudioService.isRunning()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			m_bLicenseChackComplete = 0;
			
			if (!CCommandFramework.BETA_VERSION) {

				// Sleeps in one-second steps until a trial dialog or state 4 sets the gate.
				while( !m_TryStateFlag ) {
					try {
						Thread.sleep(1000);
						CTrackInfo.logData("TabbedUI, doInBG waiting in m_TryStateFlag == false");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(m_CILState == 1) {
					
		            m_bLicenseChackComplete = 0;
		            publishProgress(1);
	
	
	    	       	CTrackInfo.logData("TabbedUI, onCreate get Device Id");
		            /*
			         * LICENSING START
			     	*/		
			        // Try to use more data here. ANDROID_ID is a single point of attack.
			        String Id = Settings.Secure.getString(getContentResolver(),  
			                                     Settings.Secure.ANDROID_ID);
	
		            	CTrackInfo.logData("TabbedUI, onCreate g0t Device Id=" + Id);
	
			    	// Construct the LicenseCheckerCallback. The library calls this when done.
			        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
			
			        // Construct the LicenseChecker with a Policy.
			        mChecker = new LicenseChecker(
			                params[0], new ServerManagedPolicy(
			                		params[0],
			                		new AESObfuscator(SALT, getPackageName(), Id)),
			                "YOUR_BASE64_PUBLIC_KEY"  // Your public licensing key.
			                );
			        
				
		            // A nonce from the native side goes to the checker before the request.
		            int NonceToSet = m_cf.PSec_GetNonce();
		            mChecker.SetNonce(NonceToSet);
	
		            CTrackInfo.logData("TabbedUI, onCreate b4 doCheck");
		            doCheck();
		            CTrackInfo.logData("TabbedUI, onCreate after doCheck");
			        /*
			         * LICENSING ENDS
			         */
					        
		            while( m_bLicenseChackComplete == 0 ) {
		            	// Waits until the callback moves the result away from 0.
		            	try {
		            		CTrackInfo.logData("TabbedUI, waiting for license check");
		            		Thread.sleep(1000);
		            	} catch (InterruptedException e) {
		            		e.printStackTrace();
		            	}
		            }
					CTrackInfo.logData("TabbedUI, doInBG complete");
		            
					// On success the response code, signed data and signature are passed to
					// PSec_Rst.
					if(m_bLicenseChackComplete == 2) {
			    		CTrackInfo.logData("\nPLVL: << LICENSE RESPONSE RECEIVED FROM GOOGLE PLAY >>");
		    			m_cf.PSec_Rst(	mChecker.getResCode(), 
		    							mChecker.getSigData(),
		    							mChecker.getSigDataLen(),
		    							mChecker.getSignature());
					} else {
		    			CTrackInfo.logData("\nPLVL: << LICENSE RESPONSE COULD NOT BE RECEIVED FROM GOOGLE PLAY >>");
					}
				} // end of m_CILState == 1.
				else {
					// no license check needed in this state
					m_bLicenseChackComplete = 2;
				}
				
			} //end IF !BETA_VERSION 
			else {
				CTrackInfo.logData("TabbedUI, doInBG complete, Beta");
				m_bLicenseChackComplete = 2;
			}
	
			// 2 makes the dialog tasks show the record count while the scan runs.
			scanOver = 2;
			
			if (m_bLicenseChackComplete == 2 ) {
    			
				if ( Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					CTrackInfo.logData("ServiceStartTask, doInBG, calling getcf");
					
					m_cf=AudioService.getCF(params[0]);
					
					Intent mIntent =getIntent();
	
					//Manipulations for Last played track information
					boolean bPlaybackOn = myPreference.getBoolean("IsPlaybackOn", false);
					String szPLName = LastPlayedTrackInfo.GetString("PlayListName", myPreference);
					String TempScheme1 =mIntent.getScheme();
					int TrackId = -1;
					
					// Playing from the single-file list without a new file: a missing file leads
					// to a scan and a deleted-track check that resets saved data; an existing file
					// scans only when some folder is still selected and keeps the last played
					// track. Any other case scans and checks.
					if( bPlaybackOn &&
						szPLName.compareTo(CSkinManager.getSkinnedString(13518)) == 0 &&
						TempScheme1 == null) {
						String szFilePath = null;
						TrackId = LastPlayedTrackInfo.GetInt("lptTrackId", myPreference);
						// Field 0 returns the track's path.
						szFilePath = m_cf.Pellatia_Command_GetTrackInfo(TrackId, 0, szFilePath);
						File CurFile = new File(szFilePath);
						if(!CurFile.exists()) {
							AudioService.scanDrive(params[0]);
							Intent tIntent = getIntent();
							String TempScheme = tIntent.getScheme();
							int iOpenWithSkipFSE = 1;
							if(TempScheme == null) {
								deletedTrack = m_cf.Pellatia_Command_Checkdeletedtrack(iOpenWithSkipFSE);
								CTrackInfo.logData("ServiceStartTask, doInBG, after Checkdeletedtrack, deletedTrack="
										+ deletedTrack);
								if(deletedTrack != 0) {
									LastPlayedTrackInfo.Reset(myPreference);
									AudioService.m_bAllowActionProcessing = true;
									FolderViewUI.invalidateFolderData(myPreference);
									AudioArtistUI.resetGroupData();
									if(bPlaybackOn) {
										m_cf.Pellatia_Command_Stop(1);
										SharedPreferences.Editor ed = myPreference.edit();
										ed.putBoolean("IsPlaybackOn", false);
										ed.commit();
									}
								}
							}
						} else if(!AudioService.getDeselectAllFolderStatus(params[0])) {
							AudioService.scanDrive(params[0]);
							String TempScheme = getIntent().getScheme();
							int iOpenWithSkipFSE = 1;
							if(TempScheme == null) {
								deletedTrack = m_cf.Pellatia_Command_Checkdeletedtrack(iOpenWithSkipFSE);
								CTrackInfo.logData("ServiceStartTask, doInBG, after Checkdeletedtrack, deletedTrack="
										+ deletedTrack);
								if(deletedTrack != 0) {
									AudioService.m_bAllowActionProcessing = true;
									FolderViewUI.invalidateFolderData(myPreference);
									AudioArtistUI.resetGroupData();
								}
							}
						}
					
					} else {
						AudioService.scanDrive(params[0]);
						CTrackInfo.logData("ServiceStartTask, doInBG, calling Checkdeletedtrack");
						String TempScheme = getIntent().getScheme();
						int iOpenWithSkipFSE = 1;
						if(TempScheme == null) {
							deletedTrack = m_cf.Pellatia_Command_Checkdeletedtrack(iOpenWithSkipFSE);
							CTrackInfo.logData("ServiceStartTask, doInBG, after Checkdeletedtrack, deletedTrack="
									+ deletedTrack);
							if(deletedTrack != 0) {
								LastPlayedTrackInfo.Reset(myPreference);
								AudioService.m_bAllowActionProcessing = true;
								FolderViewUI.invalidateFolderData(myPreference);
								AudioArtistUI.resetGroupData();
								if(bPlaybackOn) {
									m_cf.Pellatia_Command_Stop(1);
									SharedPreferences.Editor ed = myPreference.edit();
									ed.putBoolean("IsPlaybackOn", false);
									ed.commit();
								}
							}
						}
					}//end else of bPlaybackOn
					
				} // check for external storage mount status
				// 1 tells onPostExecute to bind; -1 marks a refused license.
				scanOver = 1;
			} else {
				scanOver = -1;
			}
				
    		if( ! AudioService.checkThreadStatus())
    			AudioService.startThread();
			CTrackInfo.logData("ServiceStartTask, doInBG, Complete, scanover=" + scanOver);
			
			return scanOver;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Integer obj) {
            
			// A toast reports that all folders are deselected.
			boolean bFolderExcluded = myPreference.getBoolean("prefKeyFSEDeSelectAll", false);
			if(bFolderExcluded)
				Toast.makeText(	PlayerUI.this, 
								CSkinManager.getSkinnedString(13332), 
								Toast.LENGTH_LONG)
					 .show();
			

			if(obj == 1) {
				CTrackInfo.logData("ServiceStartTask, onPostExecute Start");
				
				if(AudioService.isRunning()) {
					CTrackInfo.logData("ServiceStartTask, onPostExecute, Service is RUNNING");

					Intent svcIntent = new Intent(getApplicationContext(), AudioService.class);
				    // Pass the Messenger interface to the Service.
					svcIntent.putExtra("MessengerObj", mMessenger);
			        // Binds with the messenger in the intent; m_bIsBound keeps the result.
			        m_bIsBound = bindService(svcIntent, mConnection, Context.BIND_AUTO_CREATE);
					CTrackInfo.logData("Binding.");
					
					CTrackInfo.logData("ServiceStartTask, onPostExecute checked audioservice running state");
					
					// prefKeyCodecOption (default true) picks mode 100, false picks 101.
					boolean bLatestDecodingMode = myPreference.getBoolean("prefKeyCodecOption", true);
		 			int m_iPlayerMode;
					if(bLatestDecodingMode)
						m_iPlayerMode = 100;
					else
						m_iPlayerMode = 101;
		 			m_cf.Pellatia_Command_SetDecodingMode(m_iPlayerMode);
		 			
					CTrackInfo.logData("ServiceStartTask, onPostExecute Complete");
				} 
				else {
					CTrackInfo.logData("ServiceStartTask, onPostExecute, Service is NOT RUNNING.");
					finish();
					CTrackInfo.logData("ServiceStartTask, onPostExecute, finish activity called.");
				}
			} 
			else {
				CTrackInfo.logData("ServiceStartTask, onPostExecute Start Failed, calling finish");

				// -1 shows the license dialog; any other result closes the progress task and
				// finishes.
				if( obj == -1) {				
					showDialog(0);
				} 
				else {
					if(m_gut != null) {
						if (m_gut.dialog != null && m_gut.dialog.isShowing()) {
							m_gut.dialog.dismiss();
						}
						m_gut.cancel(true);
					}
					finish();
				}
			}			
		}

	}
}
