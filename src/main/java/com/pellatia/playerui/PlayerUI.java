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

public class PlayerUI extends Activity implements IAlertCallback,
        COptionMenuMain.OnMenuItemSelectedListener {
    public static final boolean g_bHardwareMode = true;
    public static int m_TryState = 3;
    static boolean m_TryStateFlag = false;
    public static boolean m_bDoAutoRescan = false;
    public static boolean m_bAppVersionChanged = false;
    public static boolean m_NowPlayingPlaylist = false;
    public static int g_iConfigChangeCallCnt = 0;
    public static int g_iCreateCallCnt = 0;
    public static int g_iDestroyCallCnt = 0;
    public static int m_iManualTrackChange = 0;
    //START ------ License related Variable
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = new byte[]{
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
            12, 13, 14, 15, 16, 17, 18, 19, 20
    };
    private static int m_iCurrentTime = 0;
    private static int m_iTotalTime = 0;
    String PublicSourceDirPath;
    //END -------- License related Variable
    public ImageButton[] control_ib_Array;
    public ImageView[] control_iv_Array;
    public SeekBar[] control_sb_Array;
    public TextView[] control_tv_Array;
    Handler handler;
    PhoneStateListener listener;
    Messenger mMessenger;
    TelephonyManager telephonyManager;
    protected String m_szActivePlayListName = "";
    AddPlayingTrackToFavoriteClickHandler m_Add2FavBtnHandler;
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
    GUIUpdateTask m_gut;
    HomeKeyResumeTask m_homeresume;
    HomeKeyResumeGUIupdateTask m_homeresumeGUIupdateTask;
    COptionMenuMain mOptionMenu;
    private Handler mHandler;
    CSeekManager m_seekMgr;
    boolean m_bIsBound = false;
    Messenger mService = null;
    boolean m_bServiceConnected = false;
    boolean m_bVeryFirstTime = false;
    ExternalAALoader extAlbumArtLoader = null;
    protected boolean m_bResumeOn;
    protected boolean m_bResumeNoChange;
    SharedPreferences myPreference;
    CCommandFramework m_cf;
    int m_iPlayListMode;
    protected int m_iActivePlayList;
    protected int m_iCurPlayListIndex;
    int m_iCrossFadeTimeOut;
    int m_iCrossFadeDuration;
    int m_albumArtImageWidth;
    int m_albumArtImageHeight;
    public CTrackInfo m_CurTrack;
    private CShuffleMain m_objShuffle;
    private CRepeatMain m_objRepeat;
    int m_AppTermination;
    private ServiceConnection mConnection;
    private ScheduledExecutorService mUpdater;
    private ScheduledExecutorService mTrackInfoChanger;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;

    /**
     * Message codes understood by m_TaskHandler.
     */
    private final int UPDATE_TRACKINFO = 100;
    private final int UPDATE_SA = 101;

    float topLayout = 0, bottomLayout = 0, middleLayout = 0, lowermiddleLayout = 0;
    float topLayoutWidth = 0, bottomLayoutWidth = 0, middleLayoutWidth = 0, lowermiddleLayoutWidth = 0;
    int m_iTopBarHeight = 0, m_iBottomBarHeight = 0, m_imiddleBarHeight = 0, m_ilowermiddleBarHeight = 0;
    int m_iTopBarWidth = 0, m_iBottomBarWidth = 0, m_imiddleBarWidth = 0, m_ilowermiddleBarWidth = 0;
    SpectrumView m_viewSpectrum; int scanOver = 0;
    int searchOver = 0;
    String stateString = "N/A";
    int ErrtrackPlayed = 0;
    private int m_iAAViewWidth;
    private int m_iAAViewHeight;
    boolean PlayerCrashed = false;
    int showingTrackDetail = 0;
    int deletedTrack = 0;
    /**
     * Indexes into the control arrays
     **/
    int m_index = 0;
    int m_albumArtLayoutindex = 0;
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
    /**
     * Elapsed and total time sit directly after the track info entry in control_tv_Array.
     */
    int m_tvElapseTime = m_tvTrackinfo + 1;
    int m_tvtimeTotal = m_tvTrackinfo + 2;
    int playAAImage = 0;
    int m_sbbarSeek = 0;
    Context themePackage = null;
    String packageName = null;
    ImageViewEffect m_ivEffect = null;
    boolean m_bAutoMinimize = false; boolean m_bAllowFolderProcessing = true;
    /**
     * Bar indexes run 0 to 3 in order: top, middle, lower middle, bottom.
     */
    int TOP_BAR = 0;
    int MIDDLE_BAR = TOP_BAR + 1;
    int LOWERMIDDLE_BAR = MIDDLE_BAR + 1;
    int BOTTOM_BAR = LOWERMIDDLE_BAR + 1;
    private int m_bLicenseChackComplete = 0;
    int[] m_TryRemD = new int[1];
    int m_CILState = -1;
    boolean m_bGUIVisible = false;
    /**
     * Interval in milliseconds between track info text changes.
     */
    int m_iTextChangeTimeout = 5000; //5 sec
    int m_iTextChangeId = 0; ArrayList<String> m_saTrackInfo = new ArrayList<String>();
    int m_iNextCount = 0;
    int m_iUpdateDisp = 0;
    /**
     * Entries are lower case with a leading dot, so "track.ogg" matches but a name merely ending
     * in "ogg" does not.
     */
    private String[] strArrayFileSupports = {
            ".wav", ".mp3", ".aac", ".aif", ".aiff",
            ".mp4", ".flac", ".ape", ".ogg", ".amr",
            ".m4a"
    };
    private boolean m_bAvoidCrossFade = false;
    private boolean m_bSDCardNotMountedInOnCreate = false;
    /**
     * Created during field initialization, so it is bound to the looper of the thread constructing
     * the activity. It handles only UPDATE_SA and UPDATE_TRACKINFO.
     */
    Handler m_TaskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == UPDATE_SA) {
                CTrackInfo.logData("UpdateSA event called");

                // The spectrum display defaults to shown when the preference was never set. The
                // command layer receives it as 1 or 0.
                boolean bShowSA = myPreference.getBoolean("prefKeyShowSA", true);

                CTrackInfo.logData("UpdateSA event called, bShowSA=" + bShowSA);
                m_cf.Pellatia_Command_SetSA(bShowSA ? 1 : 0);
                if (m_viewSpectrum != null) {
                    // The spectrum view takes a pause flag, which is the inverse of the played
                    // state.
                    boolean bCurPlayingStat = PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference) ?
                            false : true;

                    CTrackInfo.logData("UpdateSA event called, bCurPlayingStat(PauseFlag=" + bCurPlayingStat);
                    m_viewSpectrum.pauseSpectrumDisplay(bCurPlayingStat);
                    m_viewSpectrum.setShowSpectrum(bShowSA);
                }
                // The updater is stopped and awaited for at most 1000 ms. This handler runs on the
                // thread that built the activity, so that wait blocks it.
                if (mUpdater != null) {
                    mUpdater.shutdown();

                    try {
                        mUpdater.awaitTermination(1000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared even when the wait was interrupted, so later code sees no running
                // updater.
                mUpdater = null;
            } else if (msg.what == UPDATE_TRACKINFO) {
                // Rotates the track info line only while playback is in the played state and no
                // seek is in progress. Otherwise it pins to the first entry. With 3 entries, index
                // 2 wraps to 0 on the next tick.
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
                    // Runs whenever the list is non-empty, so a pause or seek shows entry 0 at
                    // once. An empty list leaves the text unchanged.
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
     * A long press on the next button seeks forward (direction 1). Returning true consumes the
     * press, so no ordinary click (track change) follows it.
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
     * Same as the forward handler with direction -1, triggered from the previous button.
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
    QuickAction m_qaManageBM = null;
    View.OnClickListener m_clManageBM = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_qaManageBM.hide();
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
     * Returns true only for next, previous, play/pause, headset hook, fast forward and rewind.
     * Stop, volume and unknown keys are only logged and reported unprocessed.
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
            // The headset hook button toggles playback just like the play/pause key.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                CTrackInfo.logData("RCRx::OnReceive:: key code is play/pause");
                performPlayBtnClick();
                bProcessedKeyEvent = true;
                break;
            // Fast forward reuses the next button's long press, so it seeks exactly as holding
            // that button would. The key counts as processed even when the button is absent.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                CTrackInfo.logData("RCRx::OnReceive:: key code is ffwd");
                if (control_ib_Array[m_ibNext] != null) {
                    control_ib_Array[m_ibNext].performLongClick();
                }
                bProcessedKeyEvent = true;
                break;
            // Rewind mirrors fast forward through the previous button's long press.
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

    /**
     * Decodes percent escapes, then keeps the text after the last '/'. "/sdcard/a%20b.mp3" gives
     * "a b.mp3". A path without '/' is returned whole, and null gives null.
     */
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
     * Reads the "_data" column of the first row for the URI. If the query returns no rows, the
     * result is null.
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
     * Accepts only "file" and "content" intents whose path ends in a listed extension. Any
     * exception, such as a missing scheme or path, yields false.
     */
    private boolean VerifyFileFormat() {
        boolean IsFileValid = false;
        Intent mIntent = getIntent();
        try {
            String path = null;
            if (mIntent.getScheme().equals("file")) {
                path = Uri.decode(mIntent.getDataString());
                // The loop stops at the first matching extension. Lowercasing makes the match
                // case-insensitive, so "SONG.MP3" passes.
                for (int i = 0; i < strArrayFileSupports.length && !IsFileValid; i++) {
                    path = path.toLowerCase();
                    IsFileValid = path.endsWith(strArrayFileSupports[i]);
                }
            } else if (mIntent.getScheme().equals("content")) {
                // The file path of a content URI comes from its "_data" column before the
                // extension check.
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
}
