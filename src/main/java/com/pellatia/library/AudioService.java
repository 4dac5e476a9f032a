/*
 * Runs the app's long-lived music service around one shared CCommandFramework engine (m_cf), which
 * other classes also reach through the static methods. Commands arrive three ways: bound UI
 * clients send Messenger messages to IncomingHandler, widgets, notifications and the lock screen
 * send broadcasts to mIntentReceiver, and phone-state changes pause and resume; most of these end
 * in play, pause, next, prev or ChangeTrack. Playback runs through the engine when the codec
 * preference is on, and through an Android MediaPlayer otherwise. Once StartupHandler accepts a
 * start intent carrying ValidStart, a background thread polls the engine and forwards update codes
 * to a main-thread Handler. That Handler saves last-played-track data to SharedPreferences,
 * advances tracks when no client is attached and refreshes the notification, widgets and
 * callbacks, while the static flag m_bAllowActionProcessing drops overlapping user commands until
 * the previous one has finished.
 */
package com.pellatia.library;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.pellatia.clickhandlers.CSeekManager;
import com.pellatia.clickhandlers.ChangeFolderClickHandler;
import com.pellatia.empNew.R;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CRepeatMain;
import com.pellatia.utils.CShuffleMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.RemoteControlReceiver;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Started sticky through onStartCommand and also bound by the player UI; much of its state is
 * static, so a new instance after a restart sees the engine, callbacks and flags left by the
 * previous one.
 */
public class AudioService extends Service {

	public static final boolean JAVA_THREAD_JAVA = true;
	public static final int PELLATIA_AUDIO_SERVICE_ID = 999;
	/**
	 * Values for Message.what in messages a client sends to the service; replies from the service
	 * mostly carry their code in the data Bundle under key "msg" instead, the two register replies
	 * being the exceptions.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_GUI_SRV_SHOW_NOTIFICATION = 3;
	public static final int MSG_CLIENT_REGISTERED = 4;
	public static final int MSG_CLIENT_REGISTER_FAILED = 5;
	public static final int MSG_GUI_SRV_HIDE_NOTIFICATION = 6;
	public static final int MSG_GUI_SRV_PLAY = 10;
	public static final int MSG_GUI_SRV_PAUSE = 11;

	/**
	 * Some of these share numbers with the constants above: 10, 11 and 12 each appear twice.
	 * IncomingHandler switches on the number, so 10 is handled as the play/pause toggle, 11 as
	 * next track and 12 as previous track, whatever name the sender used.
	 */
	public static final int MSG_GUI_SRV_PREVTRACK = 12;
	public static final int MSG_GUI_SRV_PLAYPAUSE = 10;
	public static final int MSG_GUI_SRV_NEXTTRACK = 11;
	public static final int MSG_GUI_SRV_SEEK = 13;
	public static final int MSG_GUI_SRV_START = 14;
	public static final int MSG_GUI_SRV_STOP = 12;
	public static final int MSG_GUI_SRV_CHANGETRACK = 15;
	public static final int MSG_GUI_SRV_SEEK_OVER = 16;
	public static final int MSG_GUI_SRV_SET_GUI_VISIBLITY = 17;
	public static final int MSG_GUI_SRV_SET_PLAYLIST_INFO = 18;
	public static final int MSG_GUI_SRV_PLAYFROM = 19;

	/**
	 * Codes sent to clients in the Bundle key "msg". The poll loop in StartupHandler also sends
	 * the engine's raw update codes 0 to 7 under the same key, so a client sees both ranges.
	 */
	public static final int MSG_SRV_GUI_SEEK_DONE = 30;
	public static final int MSG_SRV_GUI_PREPARE_DONE = 31;
	public static final int MSG_SRV_GUI_COMPLETE_DONE = 32;
	public static final int MSG_SRV_GUI_ELAPSE_TIME = 33;
	public static final int MSG_SRV_GUI_REPEATING_TRACK = 34;
	public static final int MSG_SRV_GUI_UPDATE_PLAYBACK_STATE = 35;
	public static final int MSG_SRV_GUI_TIMER_EXPIRE = 36;
	public static final int MSG_SRV_TIMER_STOP = 41;
	public static final int MSG_SRV_UPDATE_LAST_TRACK_INFO = 40;
	public static final int MSG_UPDATE_LPT = 42;
	public static final int MSG_UPDATE_SEEKBAR = 43;

	/**
	 * -5 marks that no track has been chosen in this instance; the play/pause message then loads
	 * lptTrackId from the saved last-played data before toggling.
	 */
	private int m_iTrackID = -5;
	/**
	 * Current position of the playing track, persisted as lptResumeTime by SetElapseTime; the
	 * MediaPlayer paths fill it from getCurrentPosition, in milliseconds, and the engine path from
	 * the data of poll code 1.
	 */
	private int m_iElapsedTime = 0;
	/**
	 * Set by ChangeTrack when the engine returns a negative track id, which tells it to stop
	 * instead of playing the new track.
	 */
	private boolean m_bStopTrack = false;
	/**
	 * Track count from the last library scan, written by scanDrive and cleared by resetTrackCount.
	 */
	public static int TotalRecords = 0;
	/**
	 * Set by UPDATE_ACTION to 1 when playback is on and 2 when it is off; read back through
	 * getResumeFlag.
	 */
	public static int ResumeFlag = 0;

	/**
	 * How the last library scan was done: scanDrive sets 0 when the engine scanned the drives
	 * itself; 5 is the value before any scan.
	 */
	public static int scannerType = 5;
	/**
	 * Duration in milliseconds of the last full drive scan, taken from System.currentTimeMillis
	 * differences in scanDrive.
	 */
	public static long scanningTime = 0;

	public ScreenOnOffReceiver lockScreenRcvr = null;

	NotificationManager mNotificationManager;

	/**
	 * App files directory, set by getCF when it first creates the engine; onDestroy writes the
	 * mount-count file only when this is not null.
	 */
	static String szPath = null;

	/**
	 * When true and m_cbAlertLS is set, status updates go to the lock-screen callback instead of
	 * the widgets and the main callback, and poll-loop errors are not forwarded to clients.
	 */
	public static boolean lockScreenShowing = false;
	/**
	 * Sleep timer made by TIMERCMD; each command replaces the reference, and ForcefulStopService
	 * and TIMERCANCELCMD cancel the current one.
	 */
	MyCount timer = null;

	/**
	 * Values stored through PreferenceManagerEx as the current playback state and sent to clients
	 * under newState.
	 */
	public static final int STATE_STOPPED = -1;
	public static final int STATE_PAUSED = 0;
	public static final int STATE_PLAY = 1;
	/**
	 * Callback of the main UI; registerForTrackChangeUpdate and registerForTimer both store into
	 * it, so the later call replaces the earlier one.
	 */
	private static IAlertCallback m_cbAlert = null;
	/**
	 * Callback of the lock screen; it receives strings built by prepareLPT and its variants, and
	 * seek-bar positions as text.
	 */
	private static IAlertCallback m_cbAlertLS = null;
	/**
	 * AudioManager's media-button registration methods, looked up by reflection in the static
	 * initializer; each stays null when the platform lacks it, and the register and unregister
	 * helpers then do nothing.
	 */
	private static Method mRegisterMediaButtonEventReceiver;
	private static Method mUnregisterMediaButtonEventReceiver;
	/**
	 * m_bServiceCreated is set in onCreate and m_bServiceStarted in StartupHandler; onDestroy,
	 * CloseOnTimerFinish and StopService tear the engine down only when both are true, and then
	 * clear both.
	 */
	public static boolean m_bServiceCreated;
	public static boolean m_bServiceStarted;
	public static boolean m_bCFInitDone = false;
	private static CCommandFramework m_cf;
	/**
	 * Holds the AudioTrack handed to the engine by startThread; TerminateCF releases the track and
	 * sets this to null.
	 */
	public static CHolderAudioTrack m_hat;
	/**
	 * 100 selects playback through the engine, 101 through MediaPlayer; isDecodingModePellatia and
	 * setDecodingMode recompute it.
	 */
	private static int m_iPlayerMode;
	private static int m_iPlaylistID, m_iTrackIndex;
	private static String m_szPlaylistName;
	/**
	 * Engine worker threads built and started together by startThread; checkThreadStatus looks
	 * only at m_AV_Engine to decide whether they must be started again.
	 */
	static Thread m_AV_Engine;
	static Thread m_Lyrics_Engine;
	static Thread m_Audio_Engine;
	static Thread m_AV_SRCFading;
	static Thread m_PPM_Thread;
	static Thread m_UIEThread;
	static Thread m_CFThread;
	/**
	 * Set by scanDrive after an open-with file search: true when the file was found in the
	 * database, false when it was not.
	 */
	public static boolean m_IsTrackValid = true;
	public static int durationInsec = 0;
	public static int sizeInBytes = 0;
	/**
	 * Gate for user commands: next, prev and the toggles drop input while it is false and set it
	 * false before acting, while playfrom only checks it. It is set true again by
	 * SendNotification, the poll Handler, error code -14, StartupHandler, startThread and, when
	 * the GUI is hidden, at the end of each toggle. It stays null until startThread or
	 * StartupHandler first sets it.
	 */
	public static Boolean m_bAllowActionProcessing;

	/**
	 * Suffix appended to every action string below; the receiver registered in onCreate matches
	 * only actions that carry it.
	 */
	static String szVersion = ".pro";

	public static final String TOGGLEPAUSE_ACTION = "com.pellatia.toggle_play_pause"
			+ szVersion;
	protected static final String SETTRACKINFO_ACTION = "com.pellatia.set_track_info"
			+ szVersion;
	public static final String SERVICECMD = "com.pellatia.service_command"
			+ szVersion;
	public static final String UPDATE_LPT = "com.pellatia.update_lpt"
			+ szVersion;
	public static final String TIMERCMD = "com.pellatia.timer_command"
			+ szVersion;

	public static final String LOCK_SCRN_REGISTER_CMD = "com.pellatia.lockscreenRegister_command"
			+ szVersion;

	public static final String LOCK_SCRN_UNREGISTER_CMD = "com.pellatia.lockscreenUnRegister_command"
			+ szVersion;

	public static final String TIMERCANCELCMD = "com.pellatia.timer_cancelcommand"
			+ szVersion;
	public static final String TOGGLENEXT_ACTION = "com.pellatia.next" + szVersion;
	public static final String TOGGLEPREV_ACTION = "com.pellatia.prev" + szVersion;
	public static final String TOGGLEPLAYFROM_ACTION = "com.pellatia.toggle_playfrom"
			+ szVersion;
	public static final String TOGGLEREPEAT_ACTION = "com.pellatia.toggle_repeat"
			+ szVersion;
	public static final String TOGGLESHUFFLE_ACTION = "com.pellatia.toggle_shuffle"
			+ szVersion;
	public static final String UPDATE_ACTION = "com.pellatia.update" + szVersion;
	public static final String TIMER_EXPIRED = "com.pellatia.timer_expired"
			+ szVersion;

	/**
	 * This class only reads it: while true, the broadcast toggles show a toast instead of acting.
	 */
	public static boolean m_bIsRescanningMedia = false;
	public static boolean exitingLockScreen = false;
	/**
	 * Instance copy of the IsPlaybackOn preference; pause acts only when it is true, and play,
	 * pause and the broadcast handlers keep it in step with the preference.
	 */
	private boolean m_bIsPlaybackOn = false;
	private PellatiaAudioWidgetProvider mAppWidgetProvider = PellatiaAudioWidgetProvider
			.getInstance();
	private PellatiaAudioWidgetProviderLarge mApplargeWidgetProvider = PellatiaAudioWidgetProviderLarge
			.getInstance();

	/**
	 * Whether to resume when a call ends, captured when the phone starts ringing or goes off hook.
	 */
	boolean m_bResumeAfterCall;
	/**
	 * Last phone state the listener saw; on CALL_STATE_IDLE playback resumes only when this still
	 * says Ringing or Off Hook.
	 */
	String stateString = "N/A";
	TelephonyManager telephonyManager;
	PhoneStateListener listener;
	SharedPreferences myPreference;
	/**
	 * Makes startForeground run only once per foreground period; HideNotification clears it after
	 * stopForeground.
	 */
	boolean m_bIsServiceSetForeground = false;
	/**
	 * Matches image files for cleanDir. Only the .jpg test lower-cases the name, so "a.JPG"
	 * matches while "a.PNG" does not.
	 */
	static FilenameFilter mJpegFileFilter = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			return (filename.toLowerCase().endsWith(".jpg")
					|| filename.endsWith(".jpeg") || filename.endsWith(".bmp")
					|| filename.endsWith(".gif") || filename.endsWith(".png"));

		}
	};

	// Keeps track of all current registered clients.
	ArrayList<Messenger> mClients = new ArrayList<Messenger>();

	// Target we publish for clients to send messages to IncomingHandler.
	static Messenger mMessenger;
	/**
	 * Component of RemoteControlReceiver, passed to the reflected media-button methods.
	 */
	private ComponentName mRemoteControlResponder;
	private AudioManager mAudioManager;
	private Handler handler;

	/**
	 * Single-thread scheduler that sends MediaPlayer positions once a second; it is created only
	 * in MediaPlayer mode and shut down by StopUpdateTimeSender, after which callers set it to
	 * null.
	 */
	static private ScheduledExecutorService mUpdater = null;
	/**
	 * Body of the engine poll loop, built in StartupHandler and run by m_UIUpdater.
	 */
	private Runnable m_Runnable;
	/**
	 * Thread running m_Runnable; onDestroy and CloseOnTimerFinish interrupt it to end the loop.
	 */
	private Thread m_UIUpdater;
	/**
	 * UpdateCounterTask sends no position while this is true; StartTrack clears it.
	 */
	private boolean m_bIsPaused;
	/**
	 * Stops StartUpdateTimeSender from creating a second scheduler; StopUpdateTimeSender resets it
	 * in both of its branches.
	 */
	private static boolean m_bIsUpdateTimeSenderStarted = false;
	MediaPlayer m_objMP;
	/**
	 * Set by onUnbind so onRebind knows that the one listed client belongs to an earlier binding.
	 */
	boolean m_bUnbindCalled = false;
	boolean m_bTrackChangeCalled = false;
	float m_fPreviousVolume;
	float m_fCurrentVolume;
	/**
	 * The direction sent to the engine times iFromUser, so automatic changes give 0. With sort
	 * order 1 on playlists 16, 17, 19 and 21 the sort flip is undone, so there a user next gives 1
	 * and a user previous -1. The poll Handler uses it to choose which way to move to another
	 * folder or group.
	 */
	int m_iManualTrackChange = 0;

	/**
	 * Registered for ACTION_SHUTDOWN in onCreate and unregistered in onDestroy and
	 * CloseOnTimerFinish.
	 */
	private ShutdownReceiver reciever;

	/**
	 * Handler of incoming messages from clients.
	 */
	class IncomingHandler extends Handler {
		/**
		 * Runs on the main thread's looper, where onCreate builds it, so client messages never run
		 * at the same time as the poll Handler's code.
		 */
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_REGISTER_CLIENT:

				CTrackInfo.logData("In ServiceHandler, Client Registered");

				// A client is added only when the list is empty; a second one gets
				// MSG_CLIENT_REGISTER_FAILED straight back on its own replyTo, while the first
				// keeps receiving updates.
				if (mClients.size() == 0) {
					mClients.add(msg.replyTo);
					Message msg2UI = Message.obtain(null, MSG_CLIENT_REGISTERED);
				
					sendMessageToUI(msg2UI);
					// Starts the once-a-second MediaPlayer position sender for the new client; in
					// engine mode it does nothing, because the poll loop reports time instead.
					StartUpdateTimeSender();
				} else {

					Message msg2UI = Message.obtain(null,
							MSG_CLIENT_REGISTER_FAILED);
					try {
						msg.replyTo.send(msg2UI);
					}

					catch (RemoteException e) {
				
						CTrackInfo.logData("Service::SendMsgToUI:: Exeception in Send");
					}

				}
				break;

			case MSG_GUI_SRV_SET_GUI_VISIBLITY:
				// 0 means the UI is hidden; with 0, play posts a notification and the toggles set
				// the command gate true again themselves.
				m_iGUIVisible = msg.arg1;

				break;
			case MSG_GUI_SRV_SHOW_NOTIFICATION:
				// Logs the id held before this message's track id is read below.
				CTrackInfo.logData("In ServiceHandler, Notification Got, TrackID="
						+ m_iTrackID);

				// Same keys that SaveLPTMini writes to preferences; SendNotification then builds
				// its notification from these values.
				m_iTrackID = msg.getData().getInt("lptTrackId");
				m_iPlaylistID = msg.getData().getInt("PlayListId");
				m_szPlaylistName = msg.getData().getString("PlayListName");
				CTrackInfo.logData("In ServiceHandler, Notification Sent");
				SendNotification();

				break;

			case MSG_GUI_SRV_HIDE_NOTIFICATION:
				HideNotification();
				break;

			case MSG_UNREGISTER_CLIENT:
				mClients.remove(msg.replyTo);
				CTrackInfo.logData("In ServiceHandler, Client unregistered- ClientSize="
						+ mClients.size());
				break;

			case MSG_GUI_SRV_PLAYPAUSE:
				// A value still at -5 means no track was picked since the service started, so the
				// saved last-played id is used.
				if (m_iTrackID == -5) {
					m_iTrackID = LastPlayedTrackInfo.GetInt("lptTrackId",
							myPreference);

				}

				AS_TogglePlayState();

				break;

			case MSG_GUI_SRV_NEXTTRACK:
				next();

				break;

			case MSG_GUI_SRV_PREVTRACK:
				prev();
				break;

			case MSG_GUI_SRV_SEEK:
				// arg1 is the target in milliseconds; only a MediaPlayer is moved, so with no
				// player this has no effect.
				SeekTrack(msg.arg1);
				break;

			case MSG_GUI_SRV_PLAYFROM:
				// The resume point is stored first, so later saves of last-played data carry it.
				m_iElapsedTime = msg.getData().getInt("lptResumeTime");
				m_cf.Pellatia_Command_PlayFrom(m_iElapsedTime);
				break;
			case MSG_GUI_SRV_START:
				// The sender starts before the player; in MediaPlayer mode the first position tick
				// follows about one second later.
				StartUpdateTimeSender();
				StartTrack();
				break;

			case MSG_GUI_SRV_CHANGETRACK:

				// arg1 is the direction passed to the engine and arg2 is 1 when the user asked;
				// only a user change stops the current MediaPlayer here, without saving its
				// position.
				int iDirection = msg.arg1;
				int iFromUser = msg.arg2;
				if (iFromUser == 1) {
					StopTrack(0);
				}

				// Stopping and clearing the scheduler lets the StartUpdateTimeSender call for the
				// next track build a fresh one.
				StopUpdateTimeSender();
				mUpdater = null;
				m_bIsUpdateTimeSenderStarted = false;
				ChangeTrack(iDirection, iFromUser);
				break;

			case MSG_GUI_SRV_SEEK_OVER:
				break;

			case MSG_GUI_SRV_SET_PLAYLIST_INFO:
				m_iTrackID = msg.getData().getInt("lptTrackId");
				m_iPlaylistID = msg.getData().getInt("PlayListId");
				m_szPlaylistName = msg.getData().getString("PlayListName");
				m_iTrackIndex = msg.getData().getInt("IndexNo");

				// Persisted to preferences, so these values outlive this service instance.
				Editor ed = myPreference.edit();
				ed.putInt("PlayListId", msg.getData().getInt("PlayListId"));
				ed.putString("PlayListName", msg.getData().getString(
						"PlayListName"));
				ed.putInt("IndexNo", m_iTrackIndex);
				ed.commit();

				break;

			default:
				super.handleMessage(msg);
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Function : onBind
	//
	// Description : Estabilishes Two way connection between
	// client and service.
	//
	// Parameters : Intent onBind
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public IBinder onBind(Intent intent) {

		// Every binding gets the same static Messenger binder; the playlist id from the binding
		// intent, 0 when absent, replaces the current one.
		CTrackInfo.logData("Service::onBind");
		m_iPlaylistID = intent.getIntExtra("PlayListId", 0);

		CTrackInfo.logData("In OnBind, PL_ID=" + m_iPlaylistID
				+ ", PL_NAME=" + m_szPlaylistName + ", TrackID=" + m_iTrackID);

		return mMessenger.getBinder();
	}

	

	/**
	 * Called for new bindings because onUnbind returned true. When the intent carries MessengerObj
	 * and exactly one client is still listed from before the unbind, that entry is dropped so the
	 * rebinding UI can register again, since MSG_REGISTER_CLIENT accepts only into an empty list.
	 */
	@Override
	public void onRebind(Intent intent) {

		CTrackInfo.logData("Service::onReBind");
		Messenger mTemp = intent.getParcelableExtra("MessengerObj");
		if (mTemp == null) {
			CTrackInfo.logData("In OnReBind, Messenger not found");
		} else {
			if ((mClients.size() == 1) && (m_bUnbindCalled == true)) {
				mClients.remove(0);
			}

			CTrackInfo.logData("In OnReBind, Messenger found, size = "
					+ mClients.size());
		}
	}

	/**
	 * Returning true asks the system to call onRebind, rather than onBind, when clients bind
	 * again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {

		CTrackInfo.logData("Service::onUnBind, returning true");
		m_bUnbindCalled = true;
		return true;
	}

	/**
	 * Title of m_iTrackID from the engine, or an empty string when there is no engine or the
	 * lookup status is negative; generateNotification uses it as the text.
	 */
	private String getTitle() {
		String szTitle = "";
		if (m_cf == null) {
			szTitle = "";
		} else {
			CTrackInfo ct = new CTrackInfo();
			int iStatus = m_cf.Pellatia_Command_GetTrackInfo(m_iTrackID, ct);
			CTrackInfo.logData("In getTitle, szTitle=" + ct.m_sTitle);
			if (iStatus >= 0) {
				szTitle = ct.m_sTitle;
			} else {
				szTitle = "";
			}
		}
		return (szTitle);

	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Function Name :StartUpdateTimeSender
	// Description :To Start the UpdateTimeSender()
	// /////////////////////////////////////////////////////////////////////////////////////////////
	private void StartUpdateTimeSender() {
		// Schedules UpdateCounterTask one second after the call and then every second, but only in
		// MediaPlayer mode (prefKeyCodecOption false, default true); a second call while one is
		// running does nothing.
		CTrackInfo.logData("AS::StartUpdateTimeSender::Start");
		if (m_bIsUpdateTimeSenderStarted) {
			CTrackInfo.logData("AS::StartUpdateTimeSender::already started");
			CTrackInfo.logData("AS::StartUpdateTimeSender::End 1");
		} else {
			boolean bLatestDecodingMode = myPreference.getBoolean(
					"prefKeyCodecOption", true);
			if (!bLatestDecodingMode) {
				mUpdater = Executors.newSingleThreadScheduledExecutor();
				mUpdater.scheduleAtFixedRate(new UpdateCounterTask(this), 1000,
						1000, TimeUnit.MILLISECONDS);
				m_bIsUpdateTimeSenderStarted = true;
				CTrackInfo.logData("AS::StartUpdateTimeSender:: Started schedule");
				CTrackInfo.logData("AS::StartUpdateTimeSender::End");
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Function Name :stopUpdateTimeSender
	// Description :To Stop the UpdateTimeSender()
	// /////////////////////////////////////////////////////////////////////////////////////////////
	private static void StopUpdateTimeSender() {
		// Shuts the scheduler down and waits up to 1500 ms for a running tick to finish; it does
		// not null mUpdater, so callers do that themselves. With no scheduler it only clears the
		// started flag.
		CTrackInfo.logData("AS::StopUpdateTimeSender::Start");
		if (mUpdater == null) {
			CTrackInfo.logData("AS::StopUpdateTimeSender::mUpdater is null, flag="
					+ m_bIsUpdateTimeSenderStarted);
			m_bIsUpdateTimeSenderStarted = false;
		} else {
			if (mUpdater.isShutdown() == true) {
				CTrackInfo.logData("AS::StopUpdateTimeSender::Already stopped UpdateTime Sender, do nothing");
			}
			CTrackInfo.logData("AS::StopUpdateTimeSender:: calling shutdown");
			mUpdater.shutdown();
			try {
				CTrackInfo.logData("AS::StopUpdateTimeSender:: await");
				mUpdater.awaitTermination(1500, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_bIsUpdateTimeSenderStarted = false;
			CTrackInfo.logData("AS::StopUpdateTimeSender::End");
		}
	}

	/**
	 * Fills m_cf through getCF, which builds and initialises the engine on first use; returns
	 * false when initialisation fails.
	 */
	public boolean initCommandFramework(Context context) {

		CTrackInfo.logData("AS :: initCommandFramework, Start");

		m_cf = getCF(context);

		if (m_cf == null) {
			return false;
		}
		CTrackInfo.logData("initCommandFramework, Complete");

		return true;
	}
	
	/**
	 * Toggle used by the Messenger play/pause message. While a fast seek is active (speed not 1)
	 * it only resets the seek speed. Otherwise it flips between play and pause under the command
	 * gate, stores the new state in preferences and tells the client and the main callback.
	 */
	public void AS_TogglePlayState()
	{
		if(CSeekManager.getCurrentSeekSpeed(myPreference)!=1)
		{
			CSeekManager.ResetSeekSpeed(m_cf,myPreference,m_cbAlert);
		}
		else
		{
			
			synchronized (m_bAllowActionProcessing) {
				
				if(m_bAllowActionProcessing)
				{
					// Set false until the work settles; it is set true again right here only when
					// the GUI is hidden, otherwise a later step such as SendNotification or the
					// poll Handler does it.
					m_bAllowActionProcessing = false;
					if(PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference))
					{
						CTrackInfo.logData("AS_TogglePlayPause, Toggle Action Called Pause");
						pause();
						// Pausing saves the position, so the next start can resume there.
						SetElapseTime();
						PreferenceManagerEx.setCurrentPlaybackState(myPreference, STATE_PAUSED);
					}
					else
					{
						PreferenceManagerEx.setCurrentPlaybackState(myPreference, STATE_PLAY);
						CTrackInfo.logData("AS_TogglePlayPause, Toggle Action called Play");
						play();

					}
					
					Bundle b = new Bundle();
					Message msg2UI = new Message();
					b.putInt("msg", MSG_SRV_GUI_UPDATE_PLAYBACK_STATE);
					// Read back from preferences, so the client receives the state just written
					// above.
					b.putInt("newState", PreferenceManagerEx.getCurrentPlaybackState(myPreference));
					msg2UI.setData(b);
					sendMessageToUI(msg2UI);
					
					if((m_cbAlert != null))
					{
						m_cbAlert.alertCallBack("",MSG_SRV_GUI_UPDATE_PLAYBACK_STATE);
					}
					
					if(m_iGUIVisible == 0)
					{
						m_bAllowActionProcessing = true;
					}
				}
				else
				{
					CTrackInfo.logData("AS_TogglePlayPause::I ate TOGGLEPAUSE_ACTION");
				}
			}
		}
	}
	
	/**
	 * True only when the AV engine thread exists and is alive; the broadcast handlers call
	 * startThread when this is false.
	 */
	public static boolean checkThreadStatus()
	{
		if(m_AV_Engine == null)
		{
			return false;
		}
		
		
		if(m_AV_Engine.isAlive() == false)
		{
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Builds seven engine worker threads, each of which sets its own priority and calls one engine
	 * Run method once. It then creates a 48 kHz stereo 16-bit streaming AudioTrack, hands it to
	 * the engine, starts all threads and sets the command gate true.
	 */
	public static void startThread()
	{
		m_AV_Engine = new Thread(new Runnable() {
			public void run() {
				
				
				int tid = android.os.Process.myTid();
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
				int pri = android.os.Process.getThreadPriority(tid);
				
				CTrackInfo.logData("new Priority m_AV_Engine=   "+pri);
				CTrackInfo.logData("new thread id m_AV_Engine=   "+tid);
				
				// Checked once, not in a loop: each thread ends when its Run call returns.
				if (!Thread.interrupted())
					try {
						m_cf.Pellatia_Command_AVRun();
	
						Thread.sleep(10); // to yield thread
					} catch (InterruptedException e) {
	
					}
			}
		},"AV Engine native");

		m_Lyrics_Engine = new Thread(new Runnable() {
			public void run() {
				
				int tid = android.os.Process.myTid();
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
				int pri = android.os.Process.getThreadPriority(tid);
				
				CTrackInfo.logData("new Priority m_Lyrics_Engine=   "+pri);
				CTrackInfo.logData("new thread id m_Lyrics_Engine=   "+tid);
				
				if (!Thread.interrupted())
					try {
						m_cf.Pellatia_Command_LyricsRun();
	
						Thread.sleep(10); // to yield thread
					} catch (InterruptedException e) {
	
					}
			}
		},"Lyrics Engine native");

		m_Audio_Engine = new Thread(new Runnable() {
			public void run() {
				int tid = android.os.Process.myTid();
				android.os.Process.setThreadPriority(
						android.os.Process.THREAD_PRIORITY_AUDIO);
				int pri = android.os.Process.getThreadPriority(tid);
				CTrackInfo.logData("new Priority m_Audio_Engine=   "+pri);
				CTrackInfo.logData("new thread id m_Audio_Engine=   "+tid);
				
				if (!Thread.interrupted())
					try {
						m_cf.Pellatia_Command_AudioRun();
	
						Thread.sleep(10); // to yield thread
					} catch (InterruptedException e) {
	
					}
			}
		},"AEngine native");

		m_AV_SRCFading = new Thread(new Runnable() {
			public void run() {
				int tid = android.os.Process.myTid();
				CTrackInfo.logData("tid="+tid);
				int pri = android.os.Process.getThreadPriority(tid);

				CTrackInfo.logData("old Priority="+pri);
				
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
				pri = android.os.Process.getThreadPriority(tid);
				
				CTrackInfo.logData("new Priority m_AV_SRCFading=   "+pri);
				CTrackInfo.logData("new thread id m_AV_SRCFading=   "+tid);
				if (!Thread.interrupted())
					try {
						m_cf.Pellatia_Command_AudioSRCFadingRun();
	
						Thread.sleep(10); // to yield thread
					} catch (InterruptedException e) {
	
					}
			}
		},"Audio SrcFading native");

		m_PPM_Thread = new Thread(new Runnable() {
			public void run() {
				int tid = android.os.Process.myTid();
				android.os.Process.setThreadPriority(
						android.os.Process.THREAD_PRIORITY_AUDIO);
				int pri = android.os.Process.getThreadPriority(tid);
				
				CTrackInfo.logData("new Priority m_PPM_Thread=   "+pri);
				CTrackInfo.logData("new thread id m_PPM_Thread=   "+tid);
				
				if (!Thread.interrupted())
					try {
						m_cf.Pellatia_Command_PPMRun();

						Thread.sleep(10); // to yield thread
					} catch (InterruptedException e) {

					}
			}
		},"PPM native");

		m_UIEThread = new Thread(new Runnable() {
			public void run() {
				int tid = android.os.Process.myTid();
				// Plain niceness values: 9 and 8 rank just above THREAD_PRIORITY_BACKGROUND (10)
				// and below the default of 0.
				android.os.Process.setThreadPriority(9);
				int pri = android.os.Process.getThreadPriority(tid);
				
				CTrackInfo.logData("new Priority m_UIEThread=   "+pri);
				CTrackInfo.logData("new thread id m_UIEThread=   "+tid);
				
				if (!Thread.interrupted())
					try {
						m_cf.Pellatia_Command_UIERun();

						Thread.sleep(20); // to yield thread
					} catch (InterruptedException e) {

					}
			}
		},"UIE native");

		m_CFThread = new Thread(new Runnable() {
			public void run() {
				int tid = android.os.Process.myTid();
				android.os.Process.setThreadPriority(8);
				int pri = android.os.Process.getThreadPriority(tid);
				
				CTrackInfo.logData("new Priority m_CFThread=   "+pri);
				CTrackInfo.logData("new thread id m_CFThread=   "+tid);
				
				if (!Thread.interrupted())
					try {
						m_cf.Pellatia_Command_CFERun();

						Thread.sleep(20); // to yield thread
					} catch (InterruptedException e) {

					}
			}
		},"CF native");

		// getMinBufferSize gives the smallest buffer for this format, and the track uses it as its
		// streaming buffer size.
		m_hat = new CHolderAudioTrack();
		int minSize = AudioTrack
				.getMinBufferSize(48000, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
						(AudioFormat.ENCODING_PCM_16BIT));

		m_hat.m_atMain = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				(AudioFormat.ENCODING_PCM_16BIT), minSize, AudioTrack.MODE_STREAM);

		
		// The broadcast handlers call getCF before this; a missing engine is created bare here,
		// without the paths and Init call that getCF performs.
		if (m_cf == null)
			m_cf = new CCommandFramework();
		m_cf.Pellatia_Command_SetAudioTrack(m_hat);

		
		CTrackInfo.logData("AS::startThread::starting threads");
		{
			m_AV_Engine.start();// start AV engine
			m_Lyrics_Engine.start();// start lyrics engine
			m_Audio_Engine.start();// start audio engine
			m_AV_SRCFading.start();// start SRC fading
			m_PPM_Thread.start();// start PPM engine
			m_UIEThread.start();// start UIE thread
			m_CFThread.start();// start CF thread
		}
		
		m_bAllowActionProcessing = true;
		
		CTrackInfo.logData("AS::startThread::End");

	}
	
	/**
	 * Sets up receivers, the Messenger, the phone listener and media-button routing; playback
	 * itself starts only in StartupHandler. When external storage is not mounted it stops itself
	 * at once.
	 */
	@Override
	public void onCreate() {

		CTrackInfo.logData("AS::OnCreate::Start");

		CSkinManager.getObj(this);
		// A status of 0 only adds a short toast; creation goes on.
		int iCHCStatus = CTrackInfo.CHC(this);
		if(iCHCStatus == 0)
		{
			Toast.makeText(this,CSkinManager.getSkinnedString(13344), Toast.LENGTH_SHORT).show();
		}
			
		myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		// The screen on/off receiver is registered only when the lock-screen preference is on
		// (default true) and none is registered yet.
		boolean bLockScreen = myPreference.getBoolean("prefKeyLockScreen", true);
		
		if(bLockScreen && lockScreenRcvr == null)
		{
			lockScreenRcvr = new ScreenOnOffReceiver();
			IntentFilter filter1 = new IntentFilter();
			filter1.addAction("android.intent.action.SCREEN_ON");
			filter1.addAction("android.intent.action.SCREEN_OFF");
			
			registerReceiver(lockScreenRcvr, filter1);

		}
		
		reciever = new ShutdownReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.ACTION_SHUTDOWN");
		registerReceiver(reciever, filter);
		
		// Built here, so getServiceMessenger returns null before the first onCreate.
		mMessenger = new Messenger(new IncomingHandler());

		// Started stays false until StartupHandler runs, and teardown uses that to skip engine
		// shutdown.
		m_bServiceCreated = true;
		m_bServiceStarted = false;
		m_fPreviousVolume = 0.0f;
		m_fCurrentVolume = 0.0f;

		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(SERVICECMD);
		commandFilter.addAction(TOGGLEPAUSE_ACTION);
		commandFilter.addAction(TOGGLENEXT_ACTION);
		commandFilter.addAction(TOGGLEPREV_ACTION);
		commandFilter.addAction(TOGGLEPLAYFROM_ACTION);
		commandFilter.addAction(TOGGLEREPEAT_ACTION);
		commandFilter.addAction(TOGGLESHUFFLE_ACTION);
		commandFilter.addAction(TIMERCMD);
		commandFilter.addAction(TIMERCANCELCMD);
		commandFilter.addAction(LOCK_SCRN_REGISTER_CMD);
		
		commandFilter.addAction(LOCK_SCRN_UNREGISTER_CMD);
		
		commandFilter.addAction(UPDATE_ACTION);

		registerReceiver(mIntentReceiver, commandFilter);
		// With readAgain false, the defaults from R.xml.preferences are applied only if they were
		// never applied before.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Create a new PhoneStateListener
		listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				// The mode is read on every call, so the listener follows the current codec
				// preference; 100 means engine and 101 MediaPlayer, as elsewhere.
				boolean bLatestDecodingMode = myPreference.getBoolean(
						"prefKeyCodecOption", true);
				int m_iPlayerMode;
				if (bLatestDecodingMode == true) {
					m_iPlayerMode = 100;
				} else {
					m_iPlayerMode = 101;
				}

				switch (state) {
				// event for the incoming call
				case TelephonyManager.CALL_STATE_RINGING:
					stateString = "Ringing";
					// The resume flag is taken at this moment; both ringing and off-hook then
					// pause whichever player is active.
					m_bResumeAfterCall = myPreference.getBoolean(
							"PlayState", false);

					if (m_iPlayerMode == 100) {
						if (null != m_cf) {
							m_cf.Pellatia_Command_Pause();
						}
					} else {
						if (null != m_objMP) {
							if (null != m_objMP) {
								m_objMP.pause();
							}
						}
					}

					break;
				// event for the off-hook state
				case TelephonyManager.CALL_STATE_OFFHOOK:
					stateString = "Off Hook";
					m_bResumeAfterCall = getIsPlaybackOnFlag(myPreference);

					if (m_iPlayerMode == 100) {
						if (null != m_cf) {
							m_cf.Pellatia_Command_Pause();
						}
					}

					else {
						if (null != m_objMP) {
							if (null != m_objMP) {
								m_objMP.pause();
							}
						}
					}
					break;
				// no call active
				case TelephonyManager.CALL_STATE_IDLE:
					// Resumes only when a call interrupted playback that was on. Example: ringing
					// while playing sets the flag and pauses; on IDLE the engine plays m_iTrackID
					// again or the MediaPlayer resumes. An IDLE with no earlier ringing only
					// records Idle.
					if ((stateString == "Ringing" || stateString == "Off Hook")
							&& m_bResumeAfterCall == true) {

						if (m_iPlayerMode == 100) {
							if (null != m_cf) {
								m_cf.Pellatia_Command_Play(m_iTrackID);
							}
						} else {
							if (null != m_objMP) {

								m_objMP.start();

							}
						}
					}
					stateString = "Idle";
					break;
				default:
					break;
				}
			}
		};
		// Register the listener with the telephony manager
		telephonyManager.listen(listener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// Clears any foreground state; SendNotification enters foreground again when playback is
		// on.
		stopForeground(true);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mRemoteControlResponder = new ComponentName(getPackageName(),
				RemoteControlReceiver.class.getName());
		// Routes hardware media buttons to RemoteControlReceiver when the platform has the
		// reflected method.
		registerRemoteControl();
		
		// Without mounted external storage the service clears its state and stops at once.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

		} else
		{
			CTrackInfo.logData("AS::OnCreate::SDCARD NOT MOUNTED, so terminating in StartupHandler");
			ForcefulStopService();
		}
		
		CTrackInfo.logData("AS::OnCreate::End");
		
	}
	
	/**
	 * Cleans up without touching the engine: hides the notification, marks playback off, cancels a
	 * running sleep timer, pushes a last-played update to the lock screen or to both widgets and
	 * the main callback, then calls stopSelf.
	 */
	void ForcefulStopService()
	{
		HideNotification();
		CTrackInfo.logData("AS::ForcefulStopService:: notification clear");
		
		if (myPreference != null) {
			setIsPlaybackOnFlag(myPreference, false);
			boolean timerStatus = PreferenceManagerEx
					.getTimerFlag(myPreference);
			if (timerStatus) {
				PreferenceManagerEx.setTimerFlag(myPreference, false);

				if (timer != null) {
					timer.cancel();
				}
			}
		}
		
		// The routing rule used throughout: a showing lock screen with a callback takes the
		// update, otherwise the widgets and the main callback get it.
		if ((m_cbAlertLS != null) && (lockScreenShowing == true)) {
			m_cbAlertLS.alertCallBack(prepareLPT(), MSG_UPDATE_LPT);

		} else {
			if (mAppWidgetProvider != null)
				mAppWidgetProvider.notifyChange(this, UPDATE_LPT);

			if (mApplargeWidgetProvider != null)
				mApplargeWidgetProvider.notifyChange(this, UPDATE_LPT);

			if ((m_cbAlert != null)) {
				m_cbAlert.alertCallBack("",
						MSG_UPDATE_LPT);
			}
		}
		
		CTrackInfo.logData("AS::ForcefulStopService:: stopSelf called");
		stopSelf();
	}
	
	@Override
	public void onDestroy() {

		CTrackInfo.logData("AS::onDestroy::Start");

		super.onDestroy();
		// Writes the current mount list to picussdcardstatus in the files directory: the count on
		// the first line, then one path per line. getCF compares that count with the mounts of the
		// next run; for example a saved 1 and two mounts found later shows a toast.
		if (null != szPath) {
			File root = new File(szPath, "picussdcardstatus");

			try {
				FileWriter writer = new FileWriter(root);
				StorageOptions.determineStorageOptions();
				writer.write(StorageOptions.mMounts.size() + "");
				writer.append("\n");
				for (int i = 0; i < StorageOptions.mMounts.size(); i++) {
					CTrackInfo
							.logData("ScanCards.mMounts " + StorageOptions.mMounts.get(i));
					writer.append(StorageOptions.mMounts.get(i));
					writer.append("\n");
				}
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			StorageOptions.reset();
		}

		HideNotification();
		unregisterReceiver(reciever);
		unregisterRemoteControl();
		unregisterReceiver(mIntentReceiver);
		if (lockScreenRcvr != null) {
			unregisterReceiver(lockScreenRcvr);
			lockScreenRcvr = null;
		}

		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);

		// Full teardown only after StartupHandler ran: the poll thread is interrupted, engine
		// updates stop, the playback flag is cleared and TerminateCF releases the engine and
		// AudioTrack.
		if (m_bServiceCreated && m_bServiceStarted) {

			CTrackInfo.logData("AS::onDestroy::Service Created and Started");

			m_UIUpdater.interrupt();
			m_cf.Pellatia_Command_TerminatePollUpdates();
			CTrackInfo.logData("In DestroyService, updater interrupted");
			CTrackInfo.logData("Service::OnDestroy: TrackID=" + m_iTrackID);
			m_bServiceCreated = false;
			m_bServiceStarted = false;
			
			setAudioPlayingFlag(false);
			CTrackInfo.logData("AS::onDestroy::Calling Terminate CF");
			TerminateCF();
		}

		else {
			CTrackInfo
					.logData("AS::onDestroy::Service NOT STARTED");
		}

		CTrackInfo.logData("AS::onDestroy::End, Service STOPPED");
	}
	
	/**
	 * Tears the service down when the sleep timer ends, like onDestroy but without the mount file
	 * and the lock-screen receiver; here the engine is terminated before the playback flag is
	 * cleared.
	 */
	public void CloseOnTimerFinish() {

		CTrackInfo.logData("AS::CloseOnTimerFinish::Start");

		super.onDestroy();
		HideNotification();
		unregisterReceiver(reciever);
		unregisterRemoteControl();
		unregisterReceiver(mIntentReceiver);
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);

		if (m_bServiceCreated && m_bServiceStarted) {

			CTrackInfo.logData("AS::CloseOnTimerFinish::Service Created and Started");

			m_UIUpdater.interrupt();
			m_cf.Pellatia_Command_TerminatePollUpdates();
			CTrackInfo.logData("In CloseOnTimerFinish, updater interrupted");
			CTrackInfo.logData("Service::CloseOnTimerFinish: TrackID="
					+ m_iTrackID);
			m_bServiceCreated = false;
			m_bServiceStarted = false;
			
			CTrackInfo.logData("AS::CloseOnTimerFinish::Calling Terminate CF");
			TerminateCF();
			setAudioPlayingFlag(false);
		}

		else {
			CTrackInfo
					.logData("AS::CloseOnTimerFinish::Service NOT STARTED");
		}

		CTrackInfo.logData("AS::CloseOnTimerFinish::End, Service STOPPED");
	}

	/**
	 * Older start entry point; both it and onStartCommand pass through StartupHandler, which
	 * ignores a repeated start.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		CTrackInfo.logData("AS::onStart::Start");
		StartupHandler(intent, startId);
		CTrackInfo.logData("AS::onStart::End");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		CTrackInfo.logData("AS::onStartCommand::start, flags="+flags);
		StartupHandler(intent, startId);
		CTrackInfo.logData("AS::onStartCommand::End");
		
		// START_STICKY lets the system recreate the service with a null intent after it is killed;
		// StartupHandler treats that as an invalid start and stops.
		return START_STICKY;
	}
	
	/**
	 * Checks the start intent, then on the first valid start initialises the engine, reapplies
	 * saved effects and sort order, builds the poll loop and its Handler, and starts the poll
	 * thread. Later valid starts only set the command gate true.
	 */
	public void StartupHandler(Intent intent, int startid)
	{
		if (intent == null) {
			CTrackInfo.logData("AS::StartupHandler:: intent is null, must be recovered from crash");
			ForcefulStopService();
			return;
		}
		
		// Only starts that set ValidStart true are accepted; any other start stops the service.
		boolean b = intent.getBooleanExtra("ValidStart", false);
		
		if (b == false) {
			CTrackInfo.logData("AS::StartupHandler:: intent is not null but ValidStart is FALSE, must be recovered from crash");
			ForcefulStopService();
			return;
		}
		
		if (m_bServiceStarted == true) {
			CTrackInfo.logData("Service is already started");
			m_bAllowActionProcessing = true;
		} else {

			// Effects are restored from preferences into the new engine before anything plays:
			// bass and treble only when that effect is on, the rest applied from their saved
			// settings.
			initCommandFramework(this);
			EffectsManager.CF_Restore(this.myPreference, m_cf);
			if (EffectsManager.BnT_IsOn(myPreference) == true) {
				EffectsManager.BnT_ApplyBass(myPreference, m_cf);
				EffectsManager.BnT_ApplyTreble(myPreference, m_cf);
			}

			EffectsManager.Reverb_Apply(myPreference, m_cf);
			boolean bGeqStatus = EffectsManager.GEQ_IsOn(myPreference);
			EffectsManager.GEQ_Set(myPreference, m_cf, bGeqStatus, true);
			EffectsManager.SW_Apply(myPreference, m_cf);
			EffectsManager.LOUD_Apply(myPreference, m_cf);
			boolean bCarStatus = EffectsManager.Car_IsOn(myPreference);
			EffectsManager.Car_Set(myPreference, m_cf, bCarStatus);

			int iSortOrder = myPreference.getInt("prefKeySortOrder", 0);
			m_cf.Pellatia_Command_SetSortOrder(iSortOrder);
			

			CTrackInfo.getExternalImageStorageRootPath();
			CTrackInfo.logData("In AS, startuphandler, after getexternalimagestorage path");

			m_bIsUpdateTimeSenderStarted = false;
			m_Runnable = null;
			handler = null;

			// Loops until the thread is interrupted or PollUpdates returns non-zero. Each pass
			// receives one update code and one data value through the one-element arrays, forwards
			// them to the main-thread Handler for the service's own logic, and sends the same
			// Bundle to the client.
			m_Runnable = new Runnable() {

				public void run() {

					CTrackInfo.logData("In StartbackgroundPlayer Thread::Run");
						CTrackInfo
								.logData("In StartbackgroundPlayer, In If JAVA_THREAD");

						int tid = android.os.Process.myTid();
						android.os.Process
								.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						int pri = android.os.Process.getThreadPriority(tid);
						
						CTrackInfo.logData("new Priority StartbackgroundPlayer=   "+pri);
						
						int iStatus;
						int[] piUpdateCode = new int[1];
						int[] piUpdateData = new int[1];

						int msgToUI = 1;

						CTrackInfo.logData("In StartbackgroundPlayer, B4 entering into while loop");
						while (!Thread.interrupted()) {

							// Call the Command Framework
							CTrackInfo.logData("In StartbackgroundPlayer, in loop, m+cf="+String.valueOf(m_cf));
							// TerminateCF may have cleared m_cf, so it is fetched again through
							// getCF before polling.
							if (m_cf != null) {
								iStatus = m_cf
										.Pellatia_Command_PollUpdates(piUpdateCode,
												piUpdateData);
							} else {
								m_cf = getCF(AudioService.this);
								if (m_cf == null) {
									CTrackInfo
									.logData("In StartbackgroundPlayer, m_cf is null");
									CTrackInfo
											.logData("In StartbackgroundPlayer, stopself Forcefully stopping service");
									stopSelf();
								}
								iStatus = m_cf
										.Pellatia_Command_PollUpdates(piUpdateCode,
												piUpdateData);

							}

							// Any non-zero poll status ends the loop; the thread then finishes and
							// nothing more is forwarded.
							if (iStatus != 0) {
								CTrackInfo
										.logData("In StartbackgroundPlayer, Pollupdate failed, break");
								break;
							}

							// One Bundle feeds both messages, so the Handler and the client see
							// the same values.
							Bundle b = new Bundle();
							Message msg = new Message();
							Message msg2UI = new Message();

							switch (piUpdateCode[0]) {
							case 1:
								// Registered again on each time update while the engine reports
								// progress.
								registerRemoteControl();
								msgToUI = 1;
								b.putInt("msg", msgToUI);

								b.putInt("elapseTime", piUpdateData[0]);
								msg.setData(b);
								handler.sendMessage(msg);
								msg2UI.setData(b);
								sendMessageToUI(msg2UI);

								CTrackInfo
										.logData("In Service  Polling, Got Elapsed time="
												+ piUpdateData[0]);

								// With FORCE_BETA_VERSION, once the elapsed value passes 20000 an
								// extra code 2 message with the beta flag follows; the Handler
								// treats code 2 as a finished track and, with no client, may show
								// a toast and moves on.
								if (piUpdateData[0] > 20000) {
									if (CCommandFramework.FORCE_BETA_VERSION) {
										msgToUI = 2;
										Message msgBeta = new Message();
										Message msgBeta2Gui = new Message();
										Bundle bBeta = new Bundle();
										bBeta.clear();
										bBeta.putInt("msg", msgToUI);
										bBeta.putBoolean("beta", CCommandFramework.BETA_VERSION);
										msgBeta.setData(bBeta);
										handler.sendMessage(msgBeta);
										msgBeta2Gui.setData(bBeta);
										sendMessageToUI(msgBeta2Gui);
									}
								}
								break;

							case 4:
								CTrackInfo
										.logData("In Service  Polling, Got Update AA");

								String szAlbumArtFilePath = "";
								// Info field 7 of the track is read as a path string and sent to
								// the client as aapath.
								szAlbumArtFilePath = m_cf
										.Pellatia_Command_GetTrackInfo(m_iTrackID,
												7, szAlbumArtFilePath);
								CTrackInfo
										.logData("In Update AA handler, after gettrackinfo status="
												+ iStatus);
								msgToUI = 4;

								b.putInt("msg", msgToUI);
								b.putString("aapath", szAlbumArtFilePath);
								msg.setData(b);
								handler.sendMessage(msg);

								msg2UI.setData(b);
								sendMessageToUI(msg2UI);
								break;

							// Code 3 carries the track id to display; the Handler turns a negative
							// id into the stop or move-to-next-group logic.
							case 3:

								msgToUI = 3;
								b.putInt("msg", msgToUI);
								b.putInt("lptTrackId", piUpdateData[0]);
								msg.setData(b);
								handler.sendMessage(msg);
								msg2UI.setData(b);
								sendMessageToUI(msg2UI);
								CTrackInfo
										.logData("In Service Polling, Got Update Display");

								break;
							case 7:

								msgToUI = 7;
								b.putInt("msg", msgToUI);
								msg.setData(b);
								handler.sendMessage(msg);
								msg2UI.setData(b);
								sendMessageToUI(msg2UI);
								CTrackInfo
										.logData("In Service Polling, Got Play Done");

								break;
							case 0:
								CTrackInfo.logData("In Service  Polling, Got Error");
								msgToUI = 0;
								
								// Error -14 sets the command gate true straight away on this
								// thread.
								if(piUpdateData[0] == -14)
								{
									m_bAllowActionProcessing = true;
								}

								b.putInt("msg", msgToUI);
								b.putInt("ErrorCode", piUpdateData[0]);
								msg.setData(b);
								
								msg2UI.setData(b);
								handler.sendMessage(msg);
								// While the lock screen shows, errors are not sent to the client;
								// the Handler still handles them.
								if (lockScreenShowing == false) {
									sendMessageToUI(msg2UI);

								}
								break;

							// Codes 6 and 2 both carry the next track id under nextTrackId.
							case 6:

								msgToUI = 6;
								b.putInt("msg", msgToUI);
								b.putInt("nextTrackId", piUpdateData[0]);
								msg.setData(b);
								msg2UI.setData(b);
								handler.sendMessage(msg);
								sendMessageToUI(msg2UI);

								break;

							case 2:
								CTrackInfo
										.logData("In Service  Polling, Track Played");

								msgToUI = 2;
								b.putInt("msg", msgToUI);
								b.putInt("nextTrackId", piUpdateData[0]);
								msg.setData(b);
								handler.sendMessage(msg);
								msg2UI.setData(b);
								sendMessageToUI(msg2UI);

								break;
							// Code 5 carries a bookmark status value as msgStatus.
							case 5:
								CTrackInfo
										.logData("In Service Polling, update bookmark");

								CTrackInfo
										.logData(CSkinManager
												.getSkinnedString(13279));
								CTrackInfo.logData("Code" + piUpdateData[0]);

								msgToUI = 5;
								b.putInt("msg", msgToUI);
								b.putInt("msgStatus", piUpdateData[0]);
								msg.setData(b);
								handler.sendMessage(msg);
								msg2UI.setData(b);
								sendMessageToUI(msg2UI);

								break;
							default:
								break;
							}

						}

						CTrackInfo
								.logData("In service,PlayerUI thread poll while ended");

				}
			};

			// Created on the main thread running StartupHandler, so all poll updates are handled
			// there and not on the poll thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					int iMsg;
					iMsg = msg.getData().getInt("msg");
					// Code 1 stores the position in preferences and in the last-played progress,
					// and moves the lock-screen seek bar when that screen is showing.
					if (iMsg == 1) {
						m_iElapsedTime = msg.getData().getInt("elapseTime");
						SetElapseTime();
						
						
						if ((m_cbAlertLS != null)
								&& (lockScreenShowing == true)) {
							String time = m_iElapsedTime + "";
							m_cbAlertLS.alertCallBack(time,
									MSG_UPDATE_SEEKBAR);
						}
						LastPlayedTrackInfo.updatePlaybackProgress(m_iElapsedTime);

					} else if (iMsg == 2) {
						// Code 2 (track finished) is acted on only when no client is attached;
						// otherwise nothing happens here.
						if (mClients.size() == 0) {
							Editor ed = myPreference.edit();
							ed.putBoolean("DoingCrossFade", true);
							ed.commit();
							
							if(CCommandFramework.FORCE_BETA_VERSION)
							{
								boolean bBeta = msg.getData().getBoolean("beta");
								
								if(bBeta)
								{
									Toast.makeText(AudioService.this,
											CSkinManager.getSkinnedString(13378), Toast.LENGTH_LONG)
											.show();
								}
							}
							
							// Repeat mode 2 restarts the same track; any other mode asks the
							// engine for the next track in the sort-order direction.
							if(CRepeatMain.getRepeatMode(myPreference) == 2)
							{
								m_cf.Pellatia_Command_Stop(0);
								m_cf.Pellatia_Command_Play(m_iTrackID);
							}
							else
							{
								CTrackInfo.logData("In Service Handler, calling changetrack");
								int iSortOrder = myPreference.getInt(
										"prefKeySortOrder", 0);

								// Playlist 14 ignores the sort preference and always moves
								// forward. Example: sort order 1 on another playlist gives
								// ChangeTrack(-1, 0), while on playlist 14 it gives ChangeTrack(1,
								// 0).
								if (m_iPlaylistID == 14) {
									iSortOrder = 0; // we will always sort
													// favorite playlist in
													// non-ascending order
								}
								if (iSortOrder == 0) {
									m_cf.Pellatia_Command_ChangeTrack(1, 0);
								} else {
									m_cf.Pellatia_Command_ChangeTrack(-1, 0);
								}
							}
							

						}
					}

					else if (iMsg == 3) {
						int iTrackId = msg.getData().getInt("lptTrackId");

						CTrackInfo.logData("Updateing Service Display,TkId="
								+ iTrackId);
						boolean bStopService = false;
						// A negative id means the end of the list was reached. When moving on to
						// the next playlist group is not allowed, playback is marked stopped and
						// the id is made positive.
						if (iTrackId < 0) {
							if (CTrackInfo.IsAdvancePlaylistOptionAllowed(
									myPreference, m_iPlaylistID) == false) {
								CTrackInfo
										.logData("In Servce UpdateDisplay handler, Negative TrackId="
												+ iTrackId);

								setIsPlaybackOnFlag(myPreference, false);

								PreferenceManagerEx.setCurrentPlaybackState(myPreference,
										STATE_STOPPED);

								CTrackInfo
										.logData("In Servce UpdateDisplay handler, updated IsPlaybackON");

								// Clears the sign bit to get the real id: -2147483643 (0x80000005)
								// becomes 5.
								iTrackId = iTrackId & 0x7FFFFFFF;
								m_iElapsedTime = 0;
								bStopService = true;

							} else {
								CTrackInfo
										.logData("In Servce UpdateDisplay handler, Move to next playlist group is ON, mClients.size()="
												+ mClients.size()
												+ ", m_iGUIVisible="
												+ m_iGUIVisible);

								// Moving to another folder or group happens only with no client
								// and the GUI hidden; otherwise the Handler returns here and
								// m_iTrackID is not updated. Playlist 21 moves between folders,
								// 16, 17 and 19 between groups, and other playlist ids go on to
								// the shared tail below.
								if (mClients.size() == 0
										&& m_iGUIVisible == 0) {
									CTrackInfo
											.logData("In Servce UpdateDisplay handler, Client is not attached/visible");

									if (m_iPlaylistID == 21) {
										CTrackInfo
												.logData("In Servce UpdateDisplay handler, skip to next folder");

										// The folder direction comes from the last manual change:
										// 0 when it was zero or positive, 1 when it was negative,
										// so a user previous (-1) gives 1.
										int iFolderDirectoin = 1;
										if (m_iManualTrackChange >= 0) {
											iFolderDirectoin = 0;
										}

										String szNewFolderName = ChangeFolderClickHandler
												.getChangedFolderName(
														iFolderDirectoin,
														myPreference);

										// An empty folder name means there is no folder to move
										// to, so playback stops as in the plain end-of-list case.
										if (szNewFolderName.length() == 0) {
											CTrackInfo
													.logData("In Servce UpdateDisplay handler, skip to next folder FAILED, dont skip");

											setIsPlaybackOnFlag(myPreference,
													false);

											PreferenceManagerEx.setCurrentPlaybackState(myPreference,
													STATE_STOPPED);
											
											CTrackInfo
													.logData("In Servce UpdateDisplay handler, updated IsPlaybackON");

											iTrackId = iTrackId & 0x7FFFFFFF;
											m_iElapsedTime = 0;
											bStopService = true;

										} else {
											// Starts at the first track of the new folder, or at
											// the last with sort order 1; for example 12 tracks
											// per folder gives index 11.
											int iTrackIndex = 0;
											if (myPreference.getInt(
													"prefKeySortOrder", 0) == 1) {
												iTrackIndex = FolderViewUI
														.getTracksPerFolder() - 1;
											}
											iTrackId = FolderViewUI
													.getTrackIdFromIndex(iTrackIndex);
											CTrackInfo
													.logData("In Servce UpdateDisplay handler, skip to next folder Pass, NextTrackId="
															+ iTrackId);

											// The engine is stopped before the new folder becomes
											// the active playlist, then playback starts at the
											// chosen track.
											m_cf.Pellatia_Command_Stop(1);
											m_szPlaylistName = szNewFolderName;
											m_iTrackIndex = iTrackIndex;
											m_cf.Pellatia_Command_SetActivePlayList(
													m_iPlaylistID,
													m_szPlaylistName,
													m_iTrackIndex);
											m_iTrackID = iTrackId;
											play();

										}

									} else if ((m_iPlaylistID == 17)
											|| (m_iPlaylistID == 16)
											|| (m_iPlaylistID == 19)) {
										CTrackInfo
												.logData("In Servce UpdateDisplay handler, skip to next group");

										// Same steps as the folder case, using AudioArtistUI for
										// the group name, size and track id, with the manual
										// change passed in as the direction.
										String szNextGroupName = AudioArtistUI
												.MoveToNewGroup(m_iPlaylistID,
														myPreference,
														m_iManualTrackChange);

										if (szNextGroupName.length() == 0) {
											CTrackInfo
													.logData("In Servce UpdateDisplay handler, skip to next folder FAILED, dont skip");

											setIsPlaybackOnFlag(myPreference,
													false);
											PreferenceManagerEx.setCurrentPlaybackState(myPreference,
													STATE_STOPPED);
											CTrackInfo
													.logData("In Servce UpdateDisplay handler, updated IsPlaybackON");

											iTrackId = iTrackId & 0x7FFFFFFF;
											m_iElapsedTime = 0;
											bStopService = true;

										} else {
											int iTrackIndex = 0;
											if (myPreference.getInt(
													"prefKeySortOrder", 0) == 1) {
												iTrackIndex = AudioArtistUI
														.getTracksPerGroup() - 1;
											}
											iTrackId = AudioArtistUI
													.getTrackIdFromIndex(iTrackIndex);
											CTrackInfo
													.logData("In Servce UpdateDisplay handler, skip to next folder Pass, NextTrackId="
															+ iTrackId);

											m_cf.Pellatia_Command_Stop(1);
											m_szPlaylistName = szNextGroupName;
											m_iTrackIndex = iTrackIndex;
											m_cf.Pellatia_Command_SetActivePlayList(
													m_iPlaylistID,
													m_szPlaylistName,
													m_iTrackIndex);
											m_iTrackID = iTrackId;
											play();

										}

									}
								} else {
									// a client is attached or the GUI is visible
									return;
								}

							}
						}
						
						// Shared tail for code 3: the new id becomes current, the position
						// restarts at 0 and the id is saved.
						m_iTrackID = iTrackId;
						m_iElapsedTime = 0;
						SetTrackID();

						// Without a client the service updates everything itself: after a stop it
						// saves and publishes last-played data and removes the notification,
						// otherwise it refreshes the notification. With a client it only refreshes
						// the notification while the GUI is hidden.
						if (mClients.size() == 0) {
							Editor ed = myPreference.edit();
							ed.putBoolean("DoingCrossFade", false);
							ed.commit();
							if (bStopService == true) {
								if ((m_cbAlertLS != null)
										&& (lockScreenShowing == true)) {
									m_cbAlertLS.alertCallBack(prepareLPT(),
											MSG_UPDATE_LPT);

								} else {

									SaveLPT();

									if (mAppWidgetProvider != null)
										mAppWidgetProvider.notifyChange(
												AudioService.this, UPDATE_LPT);

									if (mApplargeWidgetProvider != null)
										mApplargeWidgetProvider.notifyChange(
												AudioService.this, UPDATE_LPT);

									if ((m_cbAlert != null)) {
										m_cbAlert.alertCallBack("",
												MSG_UPDATE_LPT);
									}
								}
								m_bAllowActionProcessing = true;
								HideNotification();
								CTrackInfo
										.logData("In Servce UpdateDisplay handler, Notification cleared");
							} else {
								m_bAllowActionProcessing = true;
								SendNotification();
							}
						} else {
							if (m_iGUIVisible == 0) {
								SendNotification();
							}
						}

					} else if (iMsg == 0) {
					
						CTrackInfo.logData("Service::Handler::GotError,ClientCount="+mClients.size());
						// Error recovery runs here only with no client attached; with a client, a
						// showing lock screen gets an error string, and otherwise the message goes
						// to the base Handler.
						if(mClients.size() == 0)
						{
							msg.getData().getInt("ErrorCode");

							{
								// A missing SD card ends playback and publishes last-played data
								// instead of skipping.
								if (!Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									Toast.makeText(
											AudioService.this,
											CSkinManager
													.getSkinnedString(13495),
											Toast.LENGTH_SHORT).show();

									HideNotification();
									setAudioPlayingFlag(false);
									if ((m_cbAlertLS != null)
											&& (lockScreenShowing == true)) {
										m_cbAlertLS.alertCallBack(prepareLPT(),
												MSG_UPDATE_LPT);

									} else {
										if (mAppWidgetProvider != null)
											mAppWidgetProvider.notifyChange(
													AudioService.this,
													UPDATE_LPT);

										if (mApplargeWidgetProvider != null)
											mApplargeWidgetProvider
													.notifyChange(
															AudioService.this,
															UPDATE_LPT);

										if ((m_cbAlert != null)) {
											m_cbAlert.alertCallBack("",
													MSG_UPDATE_LPT);
										}
									}

									return;
								}
							}

							{
								// Any other error skips the failing track in the sort-order
								// direction, next for 0 and prev otherwise, with playlist 14
								// always using next.
								int iSortOrder = myPreference.getInt(
										"prefKeySortOrder", 0);

								if (m_iPlaylistID == 14) {
									iSortOrder = 0; // we will always sort
													// favorite playlist in
													// non-ascending order
								}
								if (iSortOrder == 0) {
									next();
								} else {
									prev();
								}
							}
							
						}
						else
						{
							if ((m_cbAlertLS != null)
									&& (lockScreenShowing == true)) {
								m_cbAlertLS.alertCallBack(prepareLPT_error(),
										MSG_UPDATE_LPT);

							} else {
								CTrackInfo
										.logData("Service::Handler::Unknown Message="
												+ iMsg + "ClientCount="
												+ mClients.size());
								super.handleMessage(msg);
							}
						}
						
						// While the lock screen shows, the gate is set true after every error
						// message.
						if(lockScreenShowing == true)
						{
							m_bAllowActionProcessing = true;
						}

					}

				}
			};

			// The poll thread starts only after the Handler exists, because the loop sends every
			// update to it.
			StartBackgroundPlayer();

			m_bServiceStarted = true;
			m_bAllowActionProcessing = true;
			CTrackInfo.logData("PellatiaAudioService started");

		}
	}



	/**
	 * Static switch between engine (true, 100) and MediaPlayer (false, 101) decoding; it needs
	 * m_cf to exist.
	 */
	public static void setDecodingMode(boolean bDecodingMode) {
		if (bDecodingMode == true) {
			m_iPlayerMode = 100;
		} else {
			m_iPlayerMode = 101;
		}

		m_cf.Pellatia_Command_SetDecodingMode(m_iPlayerMode);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Function : getRealPathFromURI
	//
	// Description : for getting real file path
	//
	// Parameters : Content Uri and context instances
	//
	// Return : returns the real path
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////
	public static String getRealPathFromURI(Uri contentUri, Context context) {

		// The context must be an Activity, since it is cast for managedQuery; any exception,
		// including a failed cast or missing column, gives null, as does an empty result.
		String[] proj = { MediaStore.Audio.Media.DATA };

		try {
			Cursor cursor = ((Activity) context).managedQuery(contentUri,
					proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			if (cursor.moveToFirst()) {
				return cursor.getString(column_index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Function : isMediaScannerScanning
	//
	// Description : for Checking Media scanning
	//
	// Parameters : context instance of using activity
	//
	// Return : returns TRUE for scanning else FALSE
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean isMediaScannerScanning(Context context) {
	

		// True only when the scanner URI returns exactly one row whose volume is "external";
		// errors give false. Needs an Activity context, like getRealPathFromURI.
		boolean result = false;

		try {
			Cursor cursor = ((Activity) context).managedQuery(
					MediaStore.getMediaScannerUri(),
					new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null,
					null, null);
			if (null != cursor) {
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();

					result = "external".equals(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Static accessors for the scan results and resume flag, for use by other classes.
	 */
	public static int getAddedTrackCount() {

		return TotalRecords;
	}

	public static int getResumeFlag() {
		return ResumeFlag;
	}

	public static void setResumeFlag(int value) {
		ResumeFlag = value;
	}

	public static void resetTrackCount() {
		TotalRecords = 0;
	}

	public static int CheckScannerType() {
		return scannerType;
	}

	public static long getScanningTime() {
		return scanningTime;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Function : cleanDir
	//
	// Deletes the image files in the given directory
	//
	// Parameters : Absolute path
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////

	public static void cleanDir(String pathofDir) {
		// Deletes matching image files directly in the directory, not in subdirectories; a missing
		// or unreadable directory gives a null list and nothing is deleted.
		File dirPath = new File(pathofDir);
		File[] delList = dirPath.listFiles(mJpegFileFilter);
		if (delList != null) {
			for (int i = 0; i < delList.length; i++) {
				delList[i].delete();
			}
		}
	}
	
	/**
	 * Static and synchronized, so two calls never build the engine at the same time. With a null
	 * context it returns the existing engine or, when there is none, a new uninitialised one that
	 * is not stored. With a context it builds, configures and initialises m_cf on first use and
	 * returns null when Init fails.
	 */
	public static synchronized CCommandFramework getCF(Context context) {
		if (context == null) {
			if (m_cf == null) {
				CTrackInfo
						.logData("getCF::context and m_cf both are null, returning new CCmdFrmk");
				return new CCommandFramework();
			} else {
				CTrackInfo
						.logData("getCF::context is null, m_cf is not null , returning m_cf");
			}

		} else {
			if (m_cf == null) {
				String szMedia = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				szPath = context.getFilesDir().getAbsolutePath();
				m_cf = new CCommandFramework();

				try {
					StorageOptions.determineStorageOptions();
					Scanner scanner = new Scanner(new File((szPath
							+ "/picussdcardstatus")));
					String line = scanner.nextLine();
					// Example: the file saved 1 mount and two are found now, so a long toast is
					// shown.
					if (StorageOptions.mMounts.size() > Integer.parseInt(line)) {
						Toast.makeText(
								context,
								CSkinManager
										.getSkinnedString(13260),
								Toast.LENGTH_LONG).show();

					}
					scanner.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

				StorageOptions.reset();
				m_cf.Pellatia_Command_SetDatabasePath(szPath);
				m_cf.Pellatia_Command_SetMediaPath(szMedia);
				m_cf.Pellatia_Command_SetAAPath(szMedia);

				// A negative Init status tears the engine down and returns null; status 1 clears
				// both album-art image folders on external storage.
				int iStatus = m_cf.Pellatia_Command_Init();
				if (iStatus < 0) {
					CTrackInfo
							.logData("getCF::m_CF was null, CF initialize failed");
					TerminateCF();
					return null;
				}

				if (iStatus == 1) {

					cleanDir(szMedia + "/" + CTrackInfo.g_szPackageName
							+ "/internal_aa/");
					cleanDir(szMedia + "/" + CTrackInfo.g_szPackageName
							+ "/external_aa/");

				}

				// Repeat and shuffle modes are read from preferences and pushed into the new
				// engine.
				SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
				CRepeatMain.setRepeatMode(myPref, m_cf, CRepeatMain.getRepeatMode(myPref));
				CShuffleMain.setShuffleMode(myPref, m_cf, CShuffleMain.getShuffleMode(myPref));
			} else {
				CTrackInfo.logData("getCF::m_CF is not null");
			}

			return m_cf;
		}
		return m_cf;
	}

	public static boolean gettrackstatus() {
		return m_IsTrackValid;
	}

	public static void settrackstatus(boolean value) {
		m_IsTrackValid = value;
	}

	public static boolean getDeselectAllFolderStatus(Context tContext) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(tContext);
		boolean bFolderExcluded = pref.getBoolean("prefKeyFSEDeSelectAll",
				false);
		return bFolderExcluded;
	}

	public static boolean getSelectAllFolderStatus(Context tContext) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(tContext);
		return pref.getBoolean("prefKeyFSE0", false);
	}

	/**
	 * Builds the library when the engine reports no records, then handles a pending open-with file
	 * search. It needs m_cf to be set, the Activity casts below need context to be an Activity,
	 * and it sets m_bCFInitDone at the end.
	 */
	public static void scanDrive(Context context) {
	
		int undefine = 1;

		CTrackInfo.logData("In AS scanDrive");

		if (undefine == 1) {
			int state = m_cf.Pellatia_Command_CheckNoRecords();
			CTrackInfo.logData("getCF::state is " + state);
			if (state == 0) {
				boolean flag = AudioService.isMediaScannerScanning(context);
				flag = true;
				long startTime = System.currentTimeMillis();
				if (!flag) {

					scannerType = 1;

					String[] projection = new String[] {
							MediaStore.Audio.AudioColumns.ALBUM,
							MediaStore.Audio.AudioColumns.ARTIST,
							MediaStore.Audio.AudioColumns.DATA,
							MediaStore.Audio.AudioColumns.YEAR,
							MediaStore.Audio.AudioColumns.TITLE,
							MediaStore.Audio.AudioColumns.DURATION,
							MediaStore.Audio.AudioColumns.SIZE,
							MediaStore.Audio.AudioColumns.MIME_TYPE };
					try {

						Cursor mCur = ((Activity) context).managedQuery(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								projection, null, null, MediaStore.Audio.Media.TITLE+" ASC");


						mCur.moveToFirst();
						TotalRecords = mCur.getCount();
						CTrackInfo.logData("Total Records " + TotalRecords);
						while (mCur.isAfterLast() == false) {

							String ID = mCur.getString(7);
							CTrackInfo.logData("Diff is " + ID);
							durationInsec = Integer.parseInt(mCur.getString(5));
							sizeInBytes = Integer.parseInt(mCur.getString(6));
							String year, album, artist, title;
							if (mCur.getString(3) == null) {
								year = "UNKNOWN YEAR";
							} else {
								year = mCur.getString(3);
							}
							if (mCur.getString(0) == null) {
								album = "UNKNOWN ALBUM";
							} else {
								album = mCur.getString(0);
							}
							if (mCur.getString(1) == null) {
								artist = "UNKNOWN ARTIST";
							} else {
								artist = mCur.getString(1);
							}
							if (mCur.getString(4) == null) {
								title = "UNKNOWN TITLE";
							} else {
								title = mCur.getString(4);
							}
							m_cf.Pellatia_Command_Addtrack(album, artist,
									mCur.getString(2), null, year, title,
									durationInsec, sizeInBytes,
									mCur.getString(7));

							mCur.moveToNext();

						}
					} catch (Exception e) {
						e.printStackTrace();

						scannerType = 0;
						startTime = System.currentTimeMillis();

						m_cf.Pellatia_Command_ScanDrive();

						CTrackInfo.logData("AS:: scanDrive::m_CF=" + m_cf
								+ ", context=" + context);

						m_cf.Pellatia_Command_Sort(0);

						CTrackInfo.logData("AS:: scanDrive::after sort");

						TotalRecords = m_cf.Pellatia_Command_CheckNoRecords();
						CTrackInfo.logData("AS:: scanDrive:: after check record count");

					}
				} else {

					// No scan runs when all folders are excluded; every mount is scanned when all
					// are selected; with neither flag set nothing is scanned here.
					if (getDeselectAllFolderStatus(context)) {
						CTrackInfo
								.logData("All Folder are excluded So no need of scan drive");
					} else if (getSelectAllFolderStatus(context)) {

						scannerType = 0;
						long stopTime;
						startTime = System.currentTimeMillis();
						StorageOptions.determineStorageOptions();
						for (int i = 0; i < StorageOptions.mMounts.size(); i++) {
							CTrackInfo
									.logData("ScanCards.mMounts " + StorageOptions.mMounts.get(i));

						}
						// The engine's media path is switched to each mount before its scan, so it
						// is left on the last mount afterwards.
						for (int i = 0; i < StorageOptions.mMounts.size(); i++) {
							CTrackInfo
									.logData("ScanCards.mMounts " + StorageOptions.mMounts.get(i));
							
							m_cf.Pellatia_Command_SetMediaPath(StorageOptions.mMounts.get(i));
				            m_cf.Pellatia_Command_ScanDrive();

						}
						
						StorageOptions.reset();

						CTrackInfo.logData("AS:: scanDrive::m_CF=" + m_cf
								+ ", context=" + context);

						m_cf.Pellatia_Command_Sort(0);

						CTrackInfo.logData("AS:: scanDrive::after sort");

						TotalRecords = m_cf.Pellatia_Command_CheckNoRecords();
						CTrackInfo.logData("AS:: scanDrive:: after check record count");
						m_cf.Pellatia_Command_Sort(5);
						SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(context);
						// Any saved last-played track is reset after a full rescan.
						if(LastPlayedTrackInfo.IsLastPlayedTrackInfoPresent(myPreference) == true)
						{
							LastPlayedTrackInfo.Reset(myPreference);
						}
						stopTime = System.currentTimeMillis();

						// Elapsed milliseconds of the whole select-all scan, read later through
						// getScanningTime.
						scanningTime = stopTime - startTime;

						CTrackInfo.logData("AS:: Load Init scanDrive:: total time#"
										+ scanningTime);

					}

				}
			}

			SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(context);

			// A stored value of 1 asks for the file named in FileNameToSearch to be looked up; the
			// search result 2 or 4 is written back in its place.
			int iFindFileInDatabaseStatus = myPreference.getInt(
					"FindFileInDatabaseStatus", 0);

			if (iFindFileInDatabaseStatus == 1) {

				String sFileNameToSearch = myPreference.getString(
						"FileNameToSearch", null);
				String sFilePathExcludeName = myPreference.getString(
						"FilePathExcludeName", null);
				int[] iaTrackId = new int[1];

				iFindFileInDatabaseStatus = m_cf
						.Pellatia_Command_SearchFileInDB(sFileNameToSearch,
								sFilePathExcludeName, iaTrackId);
				// Found (2): playlist 15 named "Open_With" is created from the found track id, and
				// the Activity's intent is pointed at index 0 of that playlist.
				if (iFindFileInDatabaseStatus == 2) {

					Editor ed = myPreference.edit();
					ed.putInt("FindFileInDatabaseStatus", 2);
					ed.commit();
					m_IsTrackValid = true;
					FolderViewUI.invalidateFolderData(myPreference);

					int iStatus2;

					CTrackInfo
							.logData("FavoriteTrackListView:;TouchListView :: Calling Update NowPlaying Playlist Index=");

					{
						iStatus2 = m_cf.Pellatia_Command_CreateCustomPlayList(
								15,
								"Open_With", iaTrackId, 1, 0);
						CTrackInfo
								.logData("FavoriteTrackListView:;TouchListView :: Calling Update NowPlaying Playlist Added Cnt="
										+ iStatus2);

						Intent mIntent = ((Activity) context).getIntent();
						mIntent.putExtra("CallFromNotification", 6);
						mIntent.putExtra("PlayListId",
								15);
						mIntent.putExtra("IndexNo", 0);
						mIntent.putExtra("PlayListName", CSkinManager
								.getSkinnedString(13518));

					}

				} else if (iFindFileInDatabaseStatus == 4) {
				
					// Not found (4): the track is marked invalid and the Activity's intent is
					// pointed back at the current playlist and its saved index.
					Editor ed = myPreference.edit();
					ed.putInt("FindFileInDatabaseStatus", 4);
					ed.commit();
					m_IsTrackValid = false;

					iaTrackId[0] = -1;

					CTrackInfo
							.logData("FavoriteTrackListView:;TouchListView :: Calling Update NowPlaying Playlist Index=");

					Intent mIntent = ((Activity) context).getIntent();
					mIntent.putExtra("CallFromNotification", 6);
					mIntent.putExtra("PlayListId", m_iPlaylistID);

					SharedPreferences myPreference2 = PreferenceManager.getDefaultSharedPreferences(context);
					mIntent.putExtra("IndexNo",
							LastPlayedTrackInfo.GetInt("IndexNo",
									myPreference2));
					mIntent.putExtra("PlayListName", m_szPlaylistName);

				}
			}

			// Set whether or not a scan happened.
			m_bCFInitDone = true;
		
			CTrackInfo.logData(", CF initialized");
		}
	}

	/**
	 * Stops and terminates the engine, releases the AudioTrack, and clears m_hat and m_cf so the
	 * next getCF builds a fresh engine; it does nothing to the engine when m_cf is already null.
	 */
	public synchronized static void TerminateCF() {
		if (null != m_cf) {
			m_cf.Pellatia_Command_Stop(1);
			m_cf.Pellatia_Command_Terminate();
			if (m_hat != null) {
				m_hat.m_atMain.release();
				m_hat.m_atMain = null;
			}

			m_hat = null;
			m_cf = null;

		}
		CTrackInfo.logData("TerminateCF out");
	}

	/**
	 * Posts or refreshes the ongoing notification while playback is on, then publishes last-played
	 * data and sets the command gate true. Playlist ids 9 to 12 get no notification and no
	 * updates, and the gate is left as it is.
	 */
	public void SendNotification() {
	
		CTrackInfo.logData("In ServiceHandler, SendNotification Playlist ID="+m_iPlaylistID);

		if((m_iPlaylistID >= 9)&&(m_iPlaylistID <= 12))
		{
			CTrackInfo.logData("In ServiceHandler, Notification NOT Sent for Video, Playlist ID="+m_iPlaylistID);
		}
		else
		{
			CTrackInfo.logData("In ServiceHandler, Notification Start");

			// With playback off no notification is posted, but the last-played updates below still
			// go out.
			if(getIsPlaybackOnFlag(myPreference) == true)
			{
				Notification notification = generateNotification();
				// The first post outside foreground uses startForeground; id 1 is shared with
				// notify and with HideNotification's cancel, so later posts replace the same
				// notification.
				if(m_bIsServiceSetForeground == false)
				{
					m_bIsServiceSetForeground = true;
					startForeground(1, notification);
					CTrackInfo.logData("In ServiceHandler, StartForeground called");
				}
				mNotificationManager.notify(1,notification);
				CTrackInfo.logData("In ServiceHandler, Notification Sent");
			}
			else
			{
				CTrackInfo.logData("In ServiceHandler, Notification NOT Sent when playback is off");
			}
			

			// The lock screen gets the string with -1 and the position appended; otherwise the
			// data is saved and both widgets refreshed. The main callback below is told in both
			// cases.
			if ((m_cbAlertLS != null) && (lockScreenShowing == true)) {
				m_cbAlertLS.alertCallBack(prepareLPT_End(),
						MSG_UPDATE_LPT); 

			} else {
				SaveLPT();
				mAppWidgetProvider.notifyChange(this, UPDATE_LPT);
				mApplargeWidgetProvider.notifyChange(this, UPDATE_LPT);
			}

			if ((m_cbAlert != null)) {
				m_cbAlert.alertCallBack("", MSG_SRV_UPDATE_LAST_TRACK_INFO);
				
				m_cbAlert.alertCallBack("", MSG_UPDATE_LPT);
			}

			m_bAllowActionProcessing = true;
		}
		
	}

	private void sendMessageToUI(Message msg) {

		CTrackInfo.logData("Service::In sendMessageToUI,Size=" + mClients.size());

		// With no clients the loop body never runs; the inner size check covers removals made
		// earlier in the loop.
		for (int i = (mClients.size() - 1); i >= 0; i--) {
			try {
				CTrackInfo.logData("Service::Sending message to GUI");
				if (mClients.size() != 0) {
					mClients.get(i).send(msg);
				} else {
					CTrackInfo.logData("Service::NOT Sending message to GUI");

				}
			} catch (RemoteException e) {
				// The client is dead. Remove it from the list;
				// we are going through the list from back to front
				// so this is safe to do inside the loop.

				CTrackInfo.logData("Service::SendMsgToUI:: Exeception in Send");
				mClients.remove(i);

			} catch (Exception e) {
				e.printStackTrace();
				CTrackInfo.logData("Service::SendMsgToUI:: Exeception in Send 2");

			}
		}
	}

	public static boolean isRunning() {

		return m_bServiceStarted;
	}

	/**
	 * Saves the current track id as lptTrackId.
	 */
	public void SetTrackID() {
		Editor ed = myPreference.edit();
		ed.putInt("lptTrackId", m_iTrackID);
		CTrackInfo.logData("Service::SetTrackID::TrackID=" + m_iTrackID);
		ed.commit();
	}

	/**
	 * Synchronized because UpdateCounterTask calls it from the scheduler thread while the main
	 * thread may also call it.
	 */
	public synchronized void SetElapseTime() {
		Editor ed = myPreference.edit();
		ed.putInt("lptResumeTime", m_iElapsedTime);
		CTrackInfo.logData("AS::SetElapseTime=Resumetime=" + m_iElapsedTime);

		ed.commit();
	}

	/**
	 * Visibility reported by the client through MSG_GUI_SRV_SET_GUI_VISIBLITY; 0 means hidden.
	 */
	private int m_iGUIVisible;

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Function Name :StartBackgroundPlayer
	// Description : Starts the thread that polls the command framework for updates
	// /////////////////////////////////////////////////////////////////////////////////////////////
	public void StartBackgroundPlayer() {
		// Needs m_Runnable from StartupHandler; each call starts a new thread.
		CTrackInfo.logData("In Service, StartbackgroundPlayer Started, Sending notification");

		m_UIUpdater = new Thread(m_Runnable, "ServiceBackgroundThread");
		m_UIUpdater.start();

	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Function Name : onTrackComplete,StartTrack,StopTrack,SeekTrack
	// Description : Playback control through MediaPlayer
	// /////////////////////////////////////////////////////////////////////////////////////////////

	public void onTrackComplete(MediaPlayer mediaplayer) {

		// Called when a MediaPlayer track ends. In repeat-one mode the same player restarts from 0
		// and the client is told; otherwise the player is released, the position sender stopped
		// and ChangeTrack(1, 0) picks the next track as an automatic change.
		CTrackInfo.logData("AS::onTrackComplete::Start");
		m_objMP = mediaplayer;

		if (CRepeatMain.isRepeatOneMode(myPreference)) {
			CTrackInfo
					.logData("AS::onTrackComplete::Seeking to ZEROO");
			m_objMP.seekTo(0);
			m_objMP.start();
			
			Bundle b = new Bundle();
			Message msg2UI = new Message();
			b.putInt("msg", MSG_SRV_GUI_REPEATING_TRACK);
			msg2UI.setData(b);
			sendMessageToUI(msg2UI);
		}

		else {

			if (m_objMP != null) {
				CTrackInfo
						.logData("AS::onTrackComplete::Stopping MP");
				m_objMP.stop();
				m_objMP.release();
				m_objMP = null;
			}
			 
			CTrackInfo.logData("AS::onTrackComplete::Start, calling ChangeTrack(0)");
			
			StopUpdateTimeSender();
            mUpdater = null;
            m_bIsUpdateTimeSenderStarted = false;
            
			
			ChangeTrack(1, 0);
			CTrackInfo.logData("Updater task is stopped");
			CTrackInfo.logData("AS::onTrackComplete::End");
		}
	}

	/**
	 * MediaPlayer playback of one track: the file path comes from engine info field 10, any
	 * existing player is released, and a new player is wired with its listeners and prepared
	 * asynchronously. Returns 0 once preparation is requested and -1 when any step throws.
	 */
	private int PlayTrack(int iTrackId) {

		String path;

		try {

			String szFilePath = "";
			szFilePath = m_cf.Pellatia_Command_GetTrackInfo(iTrackId,
					10, szFilePath);
			path = szFilePath;

			CTrackInfo.logData("AS::PlayTrack::Start");

			if (m_objMP != null) {
				CTrackInfo
						.logData("AS::PlayTrack::Stopping MP");
				m_objMP.stop();
				m_objMP.release();
				m_objMP = null;
				
			} else {
				CTrackInfo
						.logData("AS::PlayTrack::MP is null");
			}

			m_objMP = new MediaPlayer();
			m_objMP.setScreenOnWhilePlaying(true);
			m_objMP.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				// Returning true tells MediaPlayer the error was handled, so OnCompletion is not
				// called for it.
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {

						Toast.makeText(
								AudioService.this,
								CSkinManager
										.getSkinnedString(13495),
								Toast.LENGTH_SHORT).show();
						setAudioPlayingFlag(false);
						HideNotification();

						CTrackInfo
								.logData("AS::onError::Sending ERROR to AMP");
						Bundle b = new Bundle();
						Message msg2UI = new Message();
						b.putInt("msg", 0);
						b.putInt("ErrorCode", what);
						msg2UI.setData(b);
						sendMessageToUI(msg2UI);

					} else {
						CTrackInfo
								.logData("AS::onError::Start::what:"+what+"    extra:"+extra);
						// A MEDIA_ERROR_UNKNOWN with extra -4 shows a toast; the error is still
						// reported below.
						if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
								&& extra == -4) {
							Toast.makeText(
									AudioService.this,
									CSkinManager
											.getSkinnedString(13329),
									Toast.LENGTH_SHORT).show();

						}
						// After a server-died error it waits 2 s on the callback thread, then
						// marks playback off and reports the error.
						if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								
								e.printStackTrace();
							}
							Editor edAudioOn = myPreference.edit();
							edAudioOn.putBoolean("IsPlaybackOn", false);
							edAudioOn.commit();
							HideNotification();

							CTrackInfo
									.logData("AS::onError::Sending ERROR to AMP");
							Bundle b = new Bundle();
							Message msg2UI = new Message();
							b.putInt("msg", 0);
							b.putInt("ErrorCode", what);
							msg2UI.setData(b);
							sendMessageToUI(msg2UI);
						} else {
							// Other errors are reported to the client and the position sender is
							// stopped.
							if (mp != null) {
								CTrackInfo
										.logData("AS::onError::Sending ERROR to AMP");
								Bundle b = new Bundle();
								Message msg2UI = new Message();
								b.putInt("msg", 0);
								b.putInt("ErrorCode", what);
								msg2UI.setData(b);
								sendMessageToUI(msg2UI);
								
								StopUpdateTimeSender();
	                            mUpdater = null;
	                            m_bIsUpdateTimeSenderStarted = false;
								
							}
						}
						m_objMP = mp;
						CTrackInfo.logData("AS::onError::End");

					}
					return true;
				}
			});

			// Reports the position reached after a seek as Time, in milliseconds.
			m_objMP.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				public void onSeekComplete(MediaPlayer mp) {
					m_objMP = mp;
					CTrackInfo
							.logData("AS::onSeekComplete::Start");
					Bundle b = new Bundle();
					Message msg2UI = new Message();
					b.putInt("msg", MSG_SRV_GUI_SEEK_DONE);
					b.putInt("Time", m_objMP.getCurrentPosition());
					msg2UI.setData(b);
					sendMessageToUI(msg2UI);
					CTrackInfo.logData("AS::onSeekComplete::End");

				}
			});

			// Tells the client the track ended before onTrackComplete repeats it or changes track.
			m_objMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					CTrackInfo
							.logData("AS::OnCompletion::Start");

					Bundle b = new Bundle();
					Message msg2UI = new Message();
					b.putInt("msg", MSG_SRV_GUI_COMPLETE_DONE);
					msg2UI.setData(b);

					sendMessageToUI(msg2UI);

					onTrackComplete(mp);
					CTrackInfo.logData("AS::OnCompletion::End");

				}
			});

			// With a client attached, the client is told the track is ready and starting is left
			// to it; with none, playback starts right away.
			m_objMP.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					m_objMP = mp;
					CTrackInfo
							.logData("AS::onPrepared::Start");
					if (mClients.size() != 0) {
						CTrackInfo
								.logData("AS::onPrepared::calling Sending Message To AMP");
						Bundle b = new Bundle();
						Message msg2UI = new Message();
						b.putInt("msg", MSG_SRV_GUI_PREPARE_DONE);
						b.putInt("lptTrackId", m_iTrackID);
						msg2UI.setData(b);
						sendMessageToUI(msg2UI);
					} else {
						CTrackInfo
								.logData("AS::onPrepared::calling StartTrack");
						StartTrack();
					}
					CTrackInfo.logData("AS::onPrepared::End");

				}
			});
			
			
			// prepareAsync returns at once; playback begins only after onPrepared.
			m_objMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m_objMP.setDataSource(path);
			m_objMP.prepareAsync();
			

			CTrackInfo.logData("AS::PlayTrack::End");

		} catch (Exception e) {

			// The half-built player is released so no player object is left behind.
			if (m_objMP != null) {
				CTrackInfo.logData("AS::PlayTrack::in catch");
				m_objMP.stop();
				m_objMP.release();
				m_objMP = null;
			}
			return -1;
		}

		return 0;

	}

	/**
	 * Starts the prepared MediaPlayer and tells the engine the current track is playing; without a
	 * player nothing happens. Always returns 0.
	 */
	private int StartTrack() {

		CTrackInfo.logData("AS::StartTrack::Start");

		if (m_objMP != null) {
			CTrackInfo
					.logData("AS::StartTrack::calling mp.start");
			m_objMP.start();

			m_cf.Pellatia_Command_Play(m_iTrackID);
			m_bIsPaused = false;

		}

		CTrackInfo.logData("AS::StartTrack::End");
		return 0;

	}

	/**
	 * Stops and releases the MediaPlayer and the position sender, and resets the client's time
	 * display to 0; with iSaveStopTime 1 the position is first saved as the resume time. Always
	 * returns 0.
	 */
	private int StopTrack(int iSaveStopTime) {
	
		CTrackInfo.logData("AS::StopTrack::Start");
		if (m_objMP != null) {

			CTrackInfo
					.logData("AS::StopTrack::save time=" + iSaveStopTime);
			if (iSaveStopTime == 1) {
				CTrackInfo.logData("StopTrack-ElapseTime=" + m_objMP.getCurrentPosition());
				m_iElapsedTime = m_objMP.getCurrentPosition();
				SetElapseTime();
			}
			CTrackInfo
					.logData("AS::StopTrack::calling stop update time");
			StopUpdateTimeSender();
			mUpdater = null;
			CTrackInfo.logData("AS::StopTrack::calling mp.stop");

			m_objMP.stop();
			m_objMP.release();
			m_objMP = null;
		}
		else
		{
			CTrackInfo
			.logData("AS::StopTrack::calling stop update time 2");
			StopUpdateTimeSender();
			mUpdater = null;
		}
		CTrackInfo
				.logData("AS::StopTrack::sending msg to AMP");
		Bundle b = new Bundle();
		Message msg2UI = new Message();
		b.putInt("msg", MSG_SRV_GUI_ELAPSE_TIME);
		b.putInt("elapseTime", 0);
		msg2UI.setData(b);
		sendMessageToUI(msg2UI);

		CTrackInfo.logData("AS::StopTrack::End");
		return 0;

	}

	/**
	 * Moves the MediaPlayer to the given millisecond position; the result arrives through
	 * OnSeekCompleteListener. Always returns 0.
	 */
	private int SeekTrack(int iSeekTimeMs) {

		CTrackInfo.logData("AS::SeekTrack::Start");

		if (m_objMP != null) {
			m_objMP.seekTo(iSeekTimeMs);
			CTrackInfo
					.logData("AS::SeekTrack::called mp.seek");

		}
		CTrackInfo.logData("AS::SeekTrack::End");
		return 0;

	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Function Name : ChangeTrack
	// Description : Changes track
	// /////////////////////////////////////////////////////////////////////////////////////////////
	void ChangeTrack(int iDirection, int iFromUser) {
		// Asks the engine for the neighbouring track and saves it as current. Without a client it
		// plays it or, on a stop signal, stops and clears IsPlaybackOn; with a client it sends
		// message 3 with the new id and StopTrack flag, and plays unless stopping.
		CTrackInfo.logData("AS::ChangeTrack::Start");
		m_bStopTrack = false;
		int iNewTrackId = 0;

		{
			int iSortOrder = myPreference.getInt("prefKeySortOrder", 0);
			// Sort order 1 reverses directions: a next (1) becomes -1 before it reaches the
			// engine.
			if (iSortOrder == 1) {
				iDirection = iDirection * -1;
			}
			// a negative id means playback has to stop after this track
			iNewTrackId = m_cf.Pellatia_Command_ChangeTrack(iDirection,
					iFromUser);

			if (iNewTrackId < 0) {

				// The sign bit is cleared to recover the id, and the stop flag is set.
				iNewTrackId = iNewTrackId & 0x7FFFFFFF;
				m_bStopTrack = true;
			}

		
			m_iTrackID = iNewTrackId;

		}
		CTrackInfo
				.logData("AS::ChangeTrack::New TrackId=" + m_iTrackID);
		SetTrackID();

		if (mClients.size() == 0) {

			if (m_bStopTrack == false) {
				CTrackInfo
						.logData("AS::ChangeTrack::No Client Sending Play");
				PlayTrack(m_iTrackID);
				SendNotification();
			} else {
				CTrackInfo
						.logData("AS::ChangeTrack::No Client StopTrack");
				StopTrack(0);
				HideNotification();
				Editor ed = myPreference.edit();
				ed.putBoolean("IsPlaybackOn", false);
				ed.commit();
			}

		}

		else {
			CTrackInfo
					.logData("AS::ChangeTrack::Sending Msg to AMP");
			Bundle b = new Bundle();
			Message msg2UI = new Message();
			b.putInt("msg", 3);
			b.putInt("lptTrackId", m_iTrackID);
			b.putBoolean("StopTrack", m_bStopTrack);
			msg2UI.setData(b);
			sendMessageToUI(msg2UI);
			if (m_bStopTrack == false) {
				PlayTrack(m_iTrackID);
			}

		}
		CTrackInfo.logData("AS::ChangeTrack::End");
	}

	/**
	 * Returns null until onCreate builds the Messenger.
	 */
	public static Messenger getServiceMessenger() {
		return mMessenger;
	}

	/**
	 * Static teardown that needs no instance: stops engine updates and terminates the engine, but
	 * leaves the poll thread, receivers and notification as they are.
	 */
	public static void StopService() {
		if (m_bServiceCreated && m_bServiceStarted) {

			CTrackInfo.logData("AS::StopService::Shutdown handler");

			m_cf.Pellatia_Command_TerminatePollUpdates();
			m_bServiceCreated = false;
			m_bServiceStarted = false;
			CTrackInfo
					.logData("AS::StopService::Shutdown Calling Terminate CF");
			TerminateCF();
		}

		else {
			CTrackInfo
					.logData("AS::StopService::Shutdown::Service NOT STARTED");
		}
	}

	/**
	 * Both register methods write the same field, so the later call wins.
	 */
	public static void registerForTrackChangeUpdate(IAlertCallback cbAlert) {
		m_cbAlert = cbAlert;
	}
	
	public static void registerForTimer(IAlertCallback cbAlert) {
		m_cbAlert = cbAlert;
	}

	/**
	 * Lock-screen registration; the unregister method below clears it.
	 */
	public static void registerForTrackChangeUpdateLockScreen(
			IAlertCallback cbAlert) {
		m_cbAlertLS = cbAlert;
	}

	public static void unregisterForTrackChangeUpdateLockScreen() {
		m_cbAlertLS = null;
	}

	public static void unregisterForTrackChangeUpdate() {
		m_cbAlert = null;
	}
	
	/**
	 * Reads the IsPlaybackOn preference, which outlives the instance, rather than the instance
	 * field.
	 */
	public boolean isAudioPlaying() 
	{
		return myPreference.getBoolean("IsPlaybackOn", false);
	}
	
	public void setAudioPlayingFlag(boolean bAudioPlaying)
	{
		Editor ed = myPreference.edit();
		ed.putBoolean("IsPlaybackOn", bAudioPlaying);
		ed.commit();
	}

	public static boolean getIsPlaybackOnFlag(SharedPreferences myPref)
	{
		return (myPref.getBoolean("IsPlaybackOn", false));
	}
	
	public static void setIsPlaybackOnFlag(SharedPreferences myPref,boolean bNewValue)
	{
		Editor ed = myPref.edit();
		ed.putBoolean("IsPlaybackOn", bNewValue);
		ed.commit();
	}
	
	
	/**
	 * Also updates the static m_iPlayerMode as a side effect; true means engine mode
	 * (prefKeyCodecOption, default true).
	 */
	public boolean isDecodingModePellatia() {
		boolean bLatestDecodingMode = myPreference.getBoolean(
				"prefKeyCodecOption", true);
		if (bLatestDecodingMode == true) {
			m_iPlayerMode = 100;
		} else {
			m_iPlayerMode = 101;
		}
		if (m_iPlayerMode == 100) {
			return true;
		}
		return false;

	}
	
	/**
	 * Pauses only when this instance believes playback is on, through the engine or the
	 * MediaPlayer by mode, then clears the playback flags, saves last-played data and publishes
	 * it.
	 */
	public void pause()
	{
		if (m_bIsPlaybackOn) {

			if (isDecodingModePellatia()) {
				 {
					if(m_cf!=null)
					{
						m_cf.Pellatia_Command_Pause();					
					}					
				}
			}

			else {
				if (m_objMP != null) {
					m_objMP.pause();
				}
			}
			PreferenceManagerEx.setPlaybackState(myPreference, false);
			m_bIsPlaybackOn = false;
			setAudioPlayingFlag(m_bIsPlaybackOn);
			SaveLPT();

			if ((m_cbAlertLS != null) && (lockScreenShowing == true)) {
				m_cbAlertLS.alertCallBack(prepareLPT(), MSG_UPDATE_LPT);

			} else {
				if (mAppWidgetProvider != null)
					mAppWidgetProvider.notifyChange(this, UPDATE_LPT);

				if (mApplargeWidgetProvider != null)
					mApplargeWidgetProvider.notifyChange(this, UPDATE_LPT);

				if ((m_cbAlert != null)) {
					m_cbAlert.alertCallBack("", MSG_UPDATE_LPT);
				}
			}
		}
	}
	
	/**
	 * Starts or resumes playback by mode and publishes the new state. In engine mode an empty
	 * playlist shows a toast and returns before any flag changes; in MediaPlayer mode a paused
	 * player resumes, and with no player the current track is loaded.
	 */
	public void play()
	{
		if (isDecodingModePellatia()) {

			if (m_cf != null) {
				
				int iTrackCount = m_cf.Pellatia_Command_GetTrackCount(m_iPlaylistID,m_szPlaylistName);
				if(iTrackCount <= 0)
				{
					String szToastMsg = String.format(CSkinManager.getSkinnedString(13499), m_szPlaylistName);
					Toast.makeText(this, szToastMsg,Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					m_cf.Pellatia_Command_Play(m_iTrackID);
				}
				
				
			}
		} else {
			if (m_objMP != null) {
				m_objMP.start();
			} else {
				PlayTrack(m_iTrackID);
			}
		}

		PreferenceManagerEx.setPlaybackState(myPreference, true);
		m_bIsPlaybackOn = true;
		setAudioPlayingFlag(m_bIsPlaybackOn);
		SaveLPT();

		if ((m_cbAlertLS != null) && (lockScreenShowing == true)) {
			m_cbAlertLS.alertCallBack(prepareLPT(), MSG_UPDATE_LPT);

		} else {
			if (mAppWidgetProvider != null)
				mAppWidgetProvider.notifyChange(this, UPDATE_LPT);

			if (mApplargeWidgetProvider != null)
				mApplargeWidgetProvider.notifyChange(this, UPDATE_LPT);

			if ((m_cbAlert != null)) {
				m_cbAlert.alertCallBack("", MSG_UPDATE_LPT);
			}
		}

		// Send Notification for change status
		if (m_iGUIVisible == 0) {
			SendNotification();
		}
	}
	
	/**
	 * Before a manual track change: clears the crossfade flag and turns a paused state into
	 * stopped.
	 */
	private void doPreChangeTrack()
	{
		Editor ed = myPreference.edit();
		ed.putBoolean("DoingCrossFade", false);
		ed.commit();
		
		if(PreferenceManagerEx.getCurrentPlaybackState(myPreference) == STATE_PAUSED)
		{
			PreferenceManagerEx.setCurrentPlaybackState(myPreference, STATE_STOPPED);
		}
	}
	
	/**
	 * Sends a track change to the active player. MediaPlayer mode stops the current track and uses
	 * ChangeTrack. Engine mode applies the sort order (ignored for playlist 14), replays the track
	 * for automatic changes in repeat-one mode, and otherwise asks the engine to change and
	 * records m_iManualTrackChange for the folder and group logic.
	 */
	private void handleChangeTrack(int iDirection,int iFromUser)
	{
		if (!isDecodingModePellatia()) {
			// The system player changes tracks as message 15 does.
			StopTrack(0);
			ChangeTrack(iDirection, iFromUser);
			return;
		}
		int iSortOrder = myPreference.getInt(
				"prefKeySortOrder", 0);

		if (m_iPlaylistID == 14) {
			iSortOrder = 0; // we will always sort
							// favorite playlist in
							// non-ascending order
		}
		if (iSortOrder == 1)
		{
			iDirection = iDirection * -1;
		}

		if((iFromUser==0) && CRepeatMain.isRepeatOneMode(myPreference))
		{
			m_cf.Pellatia_Command_Stop(0);
			m_cf.Pellatia_Command_Play(m_iTrackID);
		}
		else
		{
			m_cf.Pellatia_Command_ChangeTrack(iDirection, iFromUser);
			m_bTrackChangeCalled = true;
			// Example: sort order 1 and a user next on playlist 21 turned direction 1 into -1, so
			// the stored value is -1 * -1 * 1 = 1; the same next on a playlist outside 16, 17, 19
			// and 21 stores -1.
			if ((iSortOrder == 1)
					&& ((m_iPlaylistID == 21)
							|| (m_iPlaylistID == 17)
							|| (m_iPlaylistID == 16) || (m_iPlaylistID == 19))) {
				m_iManualTrackChange = iDirection * -1
						* iFromUser;
			} else {
				m_iManualTrackChange = iDirection * iFromUser;
			}
			PlayerUI.m_iManualTrackChange = m_iManualTrackChange;
		}
		
	}
	
	/**
	 * Next-track command. It is dropped while the gate is false or the playlist is empty;
	 * otherwise the gate is set false, the change is prepared and sent, and any fast seek is
	 * reset. The update paths set the gate true again later.
	 */
	public void next()
	{
		if (m_bAllowActionProcessing) {
			int iTrackCount = m_cf.Pellatia_Command_GetTrackCount(m_iPlaylistID,m_szPlaylistName);
			
			if(iTrackCount <= 0)
			{
				CTrackInfo.logData("next click handler::No Tracks");
				return;

			}
			else
			{
				m_bAllowActionProcessing = false;
				doPreChangeTrack();
				handleChangeTrack(1,1);
				CSeekManager.ResetSeekSpeed(m_cf,myPreference,m_cbAlert);
			}

		}

		else {
			CTrackInfo.logData("-----------------------AS::I ate Button Next Button Click");
		}
	}

	public void prev()
	{
		if (m_bAllowActionProcessing) {
					int iTrackCount = m_cf.Pellatia_Command_GetTrackCount(m_iPlaylistID,m_szPlaylistName);
					
					if(iTrackCount <= 0)
					{
						CTrackInfo.logData("prev click handler::No Tracks");
						return;

					}
					else
					{
						m_bAllowActionProcessing = false;
						doPreChangeTrack();
						handleChangeTrack(-1, 1);

						CSeekManager.ResetSeekSpeed(m_cf,myPreference,m_cbAlert);
					}
				}

				else {
					CTrackInfo
							.logData("-----------------------::I ate Button Prev Button Click");
				}
	}

	/**
	 * Moves the engine to m_iElapsedTime; unlike next and prev it checks the gate without setting
	 * it false.
	 */
	public void playfrom() {

		if (m_bAllowActionProcessing) {

			m_cf.Pellatia_Command_PlayFrom(m_iElapsedTime);
			if ((m_cbAlertLS != null) && (lockScreenShowing == true)) {
				String time = m_iElapsedTime + "";
				m_cbAlertLS.alertCallBack(time,
						MSG_UPDATE_SEEKBAR);
			}

		} else {
			CTrackInfo
					.logData("-----------------------::I ate Button Prev Button Click");
		}
	}

	/**
	 * The shuffle and repeat toggles delegate to CShuffleMain and CRepeatMain, which hold the mode
	 * logic.
	 */
	public void shuffle() {

		CShuffleMain objShuffle = new CShuffleMain(null,m_cf,myPreference);
		objShuffle.toggleShuffleMode();
	}

	public void repeat() {
		CRepeatMain objRepeat = new CRepeatMain(null,this);
		objRepeat.ChangeRepeatMode();
	}

	/**
	 * Writes the current track, position, playlist and the track's index in it (engine info field
	 * 9) straight into preferences, without title or artist.
	 */
	public void SaveLPTMini() {
		int iPlayListIndex;

		CTrackInfo curTrackInfo = new CTrackInfo();
		curTrackInfo.clear();
		curTrackInfo.m_iTrackId = m_iTrackID;
		curTrackInfo.m_iElapsedTime = m_iElapsedTime;

		int[] iaCurrentIndex = new int[1];

		m_cf.Pellatia_Command_GetTrackInfo(curTrackInfo.m_iTrackId,
				9, iaCurrentIndex);
		iPlayListIndex = iaCurrentIndex[0];
		CTrackInfo.logData("AS::SaveLPT::m_iCurPlayListIndex" + iPlayListIndex);
		CTrackInfo.logData("AS::SaveLPT::m_iTrackId" + m_iTrackID);

		Editor ed = myPreference.edit();
		ed.putBoolean("LastPlayedTrackInfoPresent", true);

		ed.putInt("lptResumeTime", m_iElapsedTime);
		ed.putInt("lptTrackId", curTrackInfo.m_iTrackId);
		ed.putInt("PlayListId", m_iPlaylistID);
		ed.putInt("IndexNo", iPlayListIndex);
		ed.putString("PlayListName", m_szPlaylistName);
		ed.commit();

	}
	
	/**
	 * Builds the lock-screen string: track id, playlist name and title joined by
	 * STR_FIELD_SEPARATOR. Example: id 42 in playlist "Rock" with title "Song" gives 42, Rock and
	 * Song with that separator between them.
	 */
	public String prepareLPT()
	{
		CTrackInfo curTrackInfo = new CTrackInfo();
		curTrackInfo.clear();
		curTrackInfo.m_iTrackId = m_iTrackID;
		curTrackInfo.m_iElapsedTime = m_iElapsedTime;
		
		m_cf.Pellatia_Command_GetTrackInfo(m_iTrackID, curTrackInfo);
        String lockScreenString = ""+m_iTrackID+CTrackInfo.STR_FIELD_SEPARATOR+m_szPlaylistName+CTrackInfo.STR_FIELD_SEPARATOR+curTrackInfo.m_sTitle;
        return (lockScreenString);
	}
	/**
	 * The same string with -1 appended as a fourth field.
	 */
	public String prepareLPT_error()
	{
		 String str = prepareLPT();
		return (str+CTrackInfo.STR_FIELD_SEPARATOR +(-1));
	}
	
	/**
	 * The same string with -1 and the current position appended, five fields in all.
	 */
	public String prepareLPT_End()
	{
		 String str = prepareLPT();
		return (str+CTrackInfo.STR_FIELD_SEPARATOR +(-1)+CTrackInfo.STR_FIELD_SEPARATOR+m_iElapsedTime);
	}
	
	/**
	 * Collects the current track's index, title, album and artist from the engine and passes them,
	 * with playlist and position, to LastPlayedTrackInfo.Save.
	 */
	public void SaveLPT() {
		int iPlayListIndex;

		CTrackInfo curTrackInfo = new CTrackInfo();
		curTrackInfo.clear();
		curTrackInfo.m_iTrackId = m_iTrackID;
		curTrackInfo.m_iElapsedTime = m_iElapsedTime;

		int[] iaCurrentIndex = new int[1];
		// Creates a bare engine when none exists, so the lookups below have an object to call.
		if (m_cf == null) {
			m_cf = new CCommandFramework();
		}
		m_cf.Pellatia_Command_GetTrackInfo(curTrackInfo.m_iTrackId,
				9, iaCurrentIndex);
		iPlayListIndex = iaCurrentIndex[0];
		m_cf.Pellatia_Command_GetTrackInfo(m_iTrackID, curTrackInfo);
		CTrackInfo.logData("AS::SaveLPT::m_iCurPlayListIndex" + iPlayListIndex);
		CTrackInfo.logData("AS::SaveLPT::m_iTrackId" + m_iTrackID);

		Intent intentLPT = new Intent();
		intentLPT.putExtra("PlayListId", m_iPlaylistID);
		intentLPT.putExtra("PlayListName", m_szPlaylistName);
		intentLPT.putExtra("IndexNo", iPlayListIndex);
		intentLPT.putExtra("lptTrackId", m_iTrackID);
		intentLPT.putExtra("lptResumeTime", m_iElapsedTime);
		intentLPT.putExtra("lptTitle", curTrackInfo.m_sTitle);
		intentLPT.putExtra("lptAlbum", curTrackInfo.m_sAlbum);
		intentLPT.putExtra("lptArtist", curTrackInfo.m_sArtist);

		LastPlayedTrackInfo.Save(intentLPT, myPreference);

	}

	/**
	 * Asks the main callback to reload last-played info; nothing happens when no callback is
	 * registered.
	 */
	public static void updateLPT() {
	

		if ((m_cbAlert != null)) {
			m_cbAlert.alertCallBack("", MSG_SRV_UPDATE_LAST_TRACK_INFO);
		}
	}

	/**
	 * Builds the ongoing notification: the app name plus " Playing" as title, the track title as
	 * text, and a tap that opens PlayerUI with the current playlist, track, position and
	 * CallFromNotification 1.
	 */
	Notification generateNotification() {

		int icon = R.drawable.icon;
		CharSequence tickerText = getString(R.string.app_name);
		Notification notification = new Notification(icon, tickerText, 0);
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Context context = getApplicationContext();
		CharSequence contentTitle = tickerText + " Playing";
		CharSequence contentText = getTitle();
		// CLEAR_TOP with SINGLE_TOP brings back an existing PlayerUI, clearing activities above
		// it, instead of stacking a new one.
		Intent notificationIntent = new Intent(this, PlayerUI.class);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		notificationIntent.putExtra("PlayListId", m_iPlaylistID);
		notificationIntent.putExtra("PlayListName", m_szPlaylistName);

		notificationIntent.putExtra("lptTrackId", m_iTrackID);
		notificationIntent.putExtra("ElapsedTime", m_iElapsedTime);
		notificationIntent.putExtra("CallFromNotification", 1);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		return notification;
	}

	/**
	 * Leaves foreground only when SendNotification entered it, then cancels notification id 1.
	 */
	public void HideNotification() {
		if(m_bIsServiceSetForeground == true)
		{
			stopForeground(true);
			m_bIsServiceSetForeground = false;
		}
		if (mNotificationManager != null) {
			mNotificationManager.cancel(1);
		}

	}

	static {
		// Runs once when the class loads, before any instance exists.
		initializeRemoteControlRegistrationMethods();
	}

	/**
	 * Looks up AudioManager's media-button registration methods by name; when they are absent, the
	 * fields stay null and registration is skipped.
	 */
	private static void initializeRemoteControlRegistrationMethods() {
		try {
			if (mRegisterMediaButtonEventReceiver == null) {
				mRegisterMediaButtonEventReceiver = AudioManager.class
						.getMethod("registerMediaButtonEventReceiver",
								new Class[] { ComponentName.class });
			}
			if (mUnregisterMediaButtonEventReceiver == null) {
				mUnregisterMediaButtonEventReceiver = AudioManager.class
						.getMethod("unregisterMediaButtonEventReceiver",
								new Class[] { ComponentName.class });
			}
		} catch (NoSuchMethodException nsme) {
			// Silently fail when the methods are unavailable.
		}
	}

	// ==================================================
	private void registerRemoteControl() {
		// Failures of the reflected call are unwrapped: runtime exceptions and errors are rethrown
		// as they are, other causes are wrapped in RuntimeException, and an access failure is only
		// logged.
		try {
			if (mRegisterMediaButtonEventReceiver == null) {
				return;
			}
			mRegisterMediaButtonEventReceiver.invoke(mAudioManager,
					mRemoteControlResponder);
		} catch (InvocationTargetException ite) {
			// Unpack original exception when possible
			Throwable cause = ite.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				// Unexpected checked exception; wrap and re-throw
				throw new RuntimeException(ite);
			}
		} catch (IllegalAccessException ie) {
			CTrackInfo.logData("unexpected " + ie);
		}
	}

	private void unregisterRemoteControl() {
		try {
			if (mUnregisterMediaButtonEventReceiver == null) {
				return;
			}
			mUnregisterMediaButtonEventReceiver.invoke(mAudioManager,
					mRemoteControlResponder);
		} catch (InvocationTargetException ite) {
			// Unpack original exception when possible
			Throwable cause = ite.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				// Unexpected checked exception; wrap and re-throw
				throw new RuntimeException(ite);
			}
		} catch (IllegalAccessException ie) {
			CTrackInfo.logData("unexpected " + ie);
		}
	}

	/**
	 * Handles the broadcasts registered in onCreate. Timer and lock-screen commands are checked
	 * first, then at most one playback or update action runs; widget updates are recognised by the
	 * Command extra rather than the action.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String cmd = intent.getStringExtra("Command");

			CTrackInfo.logData("AS::BR::onReceive, Action=" + action
					+ ",Command=" + cmd);

			if (TIMERCMD.equals(action)) {
				int TimerInMin = 0;

				// timer set in minutes
				String timerValue = myPreference.getString("prefKeySleepTimer",
						"10");
				// The sleep time is stored as a string of minutes: "30" gives 30 * 60 * 1000 =
				// 1,800,000 ms, counted down in 1 s ticks.
				TimerInMin = Integer.parseInt(timerValue);

				timer = new MyCount(AudioService.this, TimerInMin * 60 * 1000,
						1000);
				timer.start();


			}
			
			if (TIMERCANCELCMD.equals(action)) {
				if (timer != null) {
					timer.cancel();
				}
			}
			if (LOCK_SCRN_REGISTER_CMD.equals(action)) {
				
				lockScreenRcvr = new ScreenOnOffReceiver();
				IntentFilter filter1 = new IntentFilter();
				filter1.addAction("android.intent.action.SCREEN_ON");
				filter1.addAction("android.intent.action.SCREEN_OFF");
				registerReceiver(lockScreenRcvr, filter1);
			}

			if (LOCK_SCRN_UNREGISTER_CMD.equals(action)) {
				if (lockScreenRcvr != null) {
					unregisterReceiver(lockScreenRcvr);
					lockScreenRcvr = null;
				}

			}
			
			// Toggle from outside the UI. When the engine threads are not running they are started
			// first, and the later play is treated as a cold start that restores the playlist and
			// resume point.
			if (TOGGLEPAUSE_ACTION.equals(action)) {

				CTrackInfo.logData("AS::BR::onReceive, Toggle Action");
				
				boolean bPlaybackStopped = false;
				if(checkThreadStatus() == false)
				{
					m_cf = AudioService.getCF(context);
					startThread();
					bPlaybackStopped = true;
					CTrackInfo.logData("AS::BR::onReceive, Start thread called bPlaybackStopped is true");
				}
				

				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(
							AudioService.this,
							CSkinManager
									.getSkinnedString(13495),
							Toast.LENGTH_SHORT).show();
				} else if (AudioService.m_bIsRescanningMedia == true) {
					Toast.makeText(
							AudioService.this,
							CSkinManager
									.getSkinnedString(13510),
							Toast.LENGTH_SHORT).show();

				} else 
				{
					// Same gate as AS_TogglePlayState: a toggle that arrives while another is in
					// progress is dropped.
					synchronized (m_bAllowActionProcessing) {
						
						if (m_bAllowActionProcessing == true) {
							
							m_bAllowActionProcessing = false;
							
				
							// The intent supplies the track and playlist to act on, replacing the
							// current ones.
							m_iTrackID = intent.getIntExtra("lptTrackId", 0);
							m_iPlaylistID = intent.getIntExtra("PlayListId", 0);
							m_szPlaylistName = intent
									.getStringExtra("PlayListName");
							m_iTrackIndex = intent.getIntExtra("IndexNo", 0);
							
							int iTrackCount = m_cf.Pellatia_Command_GetTrackCount(m_iPlaylistID,m_szPlaylistName);
							
							// An empty playlist sets the gate true and ends here without changing
							// playback.
							if(iTrackCount <= 0)
							{
								m_bAllowActionProcessing = true;
								return;
							}
							m_bIsPlaybackOn = isAudioPlaying();

							if (m_bIsPlaybackOn) {
								CTrackInfo
										.logData("AS::BR::onReceive, Toggle Action Called Pause");

								pause();
								SetElapseTime();
								HideNotification();

							} else {
								// Read before play so the saved resume point can be applied after
								// it.
								int iElapsedTime = LastPlayedTrackInfo
										.GetInt("lptResumeTime", myPreference);

								
								if(bPlaybackStopped == true)
								{
									CTrackInfo.logData("AS::play(), Pl_Id="
											+ m_iPlaylistID + "PL_NAME="
											+ m_szPlaylistName);
							        m_cf.Pellatia_Command_SetActivePlayList(m_iPlaylistID, m_szPlaylistName, m_iTrackIndex);
								}

								CTrackInfo
										.logData("AS::BR::onReceive, Toggle Action called Play");
								play();
								boolean bResumeOn = myPreference.getBoolean(
										"prefKeyResume", true);
								// The resume point is applied only on a cold start with
								// prefKeyResume on (default true).
								if ((true == bPlaybackStopped) && bResumeOn) {
									m_cf.Pellatia_Command_PlayFrom(iElapsedTime);
									CTrackInfo
											.logData("Resume on in Service PlayFromTime="
													+ iElapsedTime);
								}
							}
							
							Bundle b = new Bundle();
							Message msg2UI = new Message();
							b.putInt("msg", MSG_SRV_GUI_UPDATE_PLAYBACK_STATE);
							// Read again after the toggle, so the client gets the resulting state.
							m_bIsPlaybackOn = isAudioPlaying();
							b.putInt("newState", m_bIsPlaybackOn?STATE_PLAY:STATE_PAUSED);
							msg2UI.setData(b);
							sendMessageToUI(msg2UI);
							
							// With the GUI visible the gate stays false here until a later update
							// sets it true.
							if(m_iGUIVisible == 0)
							{
								m_bAllowActionProcessing = true;
							}
						}
						else
						{
							CTrackInfo.logData("-----------------------::I ate TOGGLEPAUSE_ACTION");
						}
						
					}

				}

			} else if (TOGGLENEXT_ACTION.equals(action)) {
				CTrackInfo.logData("AS::BR::onReceive, Toggle Action, Next");
				
				// As with the toggle, starting the engine threads makes this a cold start, so the
				// playlist from the intent is made active before next.
				boolean bplaybackstopped = false;
				if(checkThreadStatus() == false)
				{
					m_cf = AudioService.getCF(context);
					startThread();
					bplaybackstopped = true;
					CTrackInfo.logData("AS::BR::onReceive, Start thread called bPlaybackStopped is true");
				}
				
				m_iPlaylistID = intent.getIntExtra("PlayListId", 0);
				m_szPlaylistName = intent.getStringExtra("PlayListName");
				m_iTrackIndex = intent.getIntExtra("IndexNo", 0);

				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(
							AudioService.this,
							CSkinManager
									.getSkinnedString(13495),
							Toast.LENGTH_SHORT).show();
				} else if (AudioService.m_bIsRescanningMedia == true) {
					Toast.makeText(
							AudioService.this,
							CSkinManager
									.getSkinnedString(13510),
							Toast.LENGTH_SHORT).show();

				}
			
				else {
					m_bIsPlaybackOn = isAudioPlaying();

					// While playback is off the notification is hidden before the track changes.
					if(m_bIsPlaybackOn == false)
					{
						HideNotification();

					}
					
					if(bplaybackstopped == true)
					{
						CTrackInfo.logData("AS::play(), Pl_Id="
								+ m_iPlaylistID + "PL_NAME="
								+ m_szPlaylistName);
				        m_cf.Pellatia_Command_SetActivePlayList(m_iPlaylistID, m_szPlaylistName, m_iTrackIndex);
					}
					
					next();
					
					
				}
			} else if (TOGGLEPREV_ACTION.equals(action)) {
				CTrackInfo.logData("AS::BR::onReceive, Toggle Action");
				if(checkThreadStatus() == false)
				{
					m_cf = AudioService.getCF(context);
					startThread();
					CTrackInfo
					.logData("AS::BR::onReceive, Start thread called bPlaybackStopped is true");
				}
				
				m_iPlaylistID = intent.getIntExtra("PlayListId", 0);
				m_szPlaylistName = intent.getStringExtra("PlayListName");
				m_iTrackIndex = intent.getIntExtra("IndexNo", 0);

				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(
							AudioService.this,
							CSkinManager
									.getSkinnedString(13495),
							Toast.LENGTH_SHORT).show();
				} else if (AudioService.m_bIsRescanningMedia == true) {
					Toast.makeText(
							AudioService.this,
							CSkinManager
									.getSkinnedString(13510),
							Toast.LENGTH_SHORT).show();

				} else {
					m_bIsPlaybackOn = isAudioPlaying();

					if(m_bIsPlaybackOn == true)
					{
						HideNotification();
					}
					
					prev();
				}
			
			} else if (TOGGLEPLAYFROM_ACTION.equals(action)) {
				
				CTrackInfo.logData("AS::BR::onReceive, Toggle Action");
				if(checkThreadStatus() == false)
				{
					m_cf = AudioService.getCF(context);
					startThread();
					CTrackInfo
					.logData("AS::BR::onReceive, Start thread called bPlaybackStopped is true");
				}
				
				m_iPlaylistID = intent.getIntExtra("PlayListId", 0);
				m_szPlaylistName = intent.getStringExtra("PlayListName");
				m_iTrackIndex = intent.getIntExtra("IndexNo", 0);
				m_iElapsedTime = intent.getIntExtra("", 0);

				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(
							AudioService.this,
							CSkinManager
									.getSkinnedString(13495),
							Toast.LENGTH_SHORT).show();
				} else if (AudioService.m_bIsRescanningMedia == true) {
					Toast.makeText(
							AudioService.this,
							CSkinManager
									.getSkinnedString(13510),
							Toast.LENGTH_SHORT).show();

				} else {

					m_bIsPlaybackOn = isAudioPlaying();
					if(m_bIsPlaybackOn == false)
					{
						HideNotification();
					}
		
					
					playfrom();
				}
				
			} else if (TOGGLEREPEAT_ACTION.equals(action)) {

				repeat();

			} else if (TOGGLESHUFFLE_ACTION.equals(action)) {

				shuffle();
			}
			
			else if(UPDATE_ACTION.equals(action))
			{

				// Records the track and playlist from the intent, saves them as last-played data,
				// stores in ResumeFlag whether playback was on (1 on, 2 off) and refreshes both
				// widgets.
				m_iPlaylistID = intent.getIntExtra("PlayListId", 0);
				m_szPlaylistName = intent.getStringExtra("PlayListName");
				m_iTrackIndex = intent.getIntExtra("IndexNo", 0);
				m_iTrackID = intent.getIntExtra("lptTrackId", 0);
				
				SaveLPT();
				m_bIsPlaybackOn = isAudioPlaying();

				if (m_bIsPlaybackOn) {
					setResumeFlag(1);
				}
				else
				{
					setResumeFlag(2);
				}
	            mAppWidgetProvider.notifyChange(AudioService.this,UPDATE_LPT);
	            mApplargeWidgetProvider.notifyChange(AudioService.this,UPDATE_LPT);
	        
			}
			else if(SETTRACKINFO_ACTION.equals(action))
			{
				
				m_iTrackID = intent.getIntExtra("lptTrackId", 0);
				m_iPlaylistID = intent.getIntExtra("PlayListId", 0);
				m_szPlaylistName = intent.getStringExtra("PlayListName");
				
			}
			else if(PellatiaAudioWidgetProvider.ACTION_WIDGET_UPDATE.equals(cmd))
			{
	
				CTrackInfo.logData("AS::BR::onReceive, WIDGET UPDATE Action");
				// The widget ids come from the appWidgetIds extra and are refreshed through the
				// provider instance.
				int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				mAppWidgetProvider.performUpdate(AudioService.this, appWidgetIds);	
			}
			else if(PellatiaAudioWidgetProviderLarge.ACTION_LARGE_WIDGET_UPDATE.equals(cmd))
			{
	
				CTrackInfo.logData("AS::BR::onReceive, WIDGET UPDATE Action");
				int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
				mApplargeWidgetProvider.performUpdate(AudioService.this, appWidgetIds);	
			}
		
		}
			

		
	}	;

	/**
	 * Sleep timer that counts down and ends playback when it finishes; onTick does nothing.
	 */
	public class MyCount extends CountDownTimer {
	    AudioService AudioServiceContext;

		/**
		 * The context must be an AudioService; it is cast and later used for stopSelf.
		 */
		public MyCount(Context context,long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
	        AudioServiceContext = (AudioService) context;

		}
	

		
		/**
		 * On expiry: sets the command gate false, marks playback off, tells the lock screen, saves
		 * and publishes last-played data, broadcasts TIMER_EXPIRED and tells the main callback. It
		 * then stops the service when no client is attached, or sends MSG_SRV_GUI_TIMER_EXPIRE to
		 * the client.
		 */
		public void onFinish() {
			CTrackInfo.logData("Timer OnFinish() start");

				CTrackInfo.logData("Timer OnFinish() connected client size is ZERO");
				
				m_bAllowActionProcessing = false;
				
				setAudioPlayingFlag(false);
				if (m_cbAlertLS != null) {
					
					m_cbAlertLS.alertCallBack(prepareLPT(), MSG_UPDATE_LPT);
					m_cbAlertLS.alertCallBack(prepareLPT(), MSG_SRV_TIMER_STOP);
				}
				
				SaveLPT();
				if (mAppWidgetProvider != null)
					mAppWidgetProvider.notifyChange(AudioService.this, UPDATE_LPT);

				if (mApplargeWidgetProvider != null)
					mApplargeWidgetProvider.notifyChange(AudioService.this, UPDATE_LPT);
				
				Intent intentTimerOff = new Intent(TIMER_EXPIRED);
				sendBroadcast(intentTimerOff);
				if ((m_cbAlert != null)) {
					m_cbAlert.alertCallBack("", MSG_SRV_TIMER_STOP);
				}
			
			if(mClients.size() == 0)
			{
				CTrackInfo.logData("Timer OnFinish() calling stopSelf");
				
				AudioServiceContext.stopSelf();

			}
			else
			{

				
				Bundle b = new Bundle();
				Message msg2UI = new Message();
				b.putInt("msg", MSG_SRV_GUI_TIMER_EXPIRE);
				
				msg2UI.setData(b);

				sendMessageToUI(msg2UI);
				
				CTrackInfo.logData("Timer OnFinish() NOT CALLING STOPSELF");
			}
		}

		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Builds a list of candidate storage mount points from /proc/mounts and vold.fstab. mMounts is
	 * one static list shared by all callers: determineStorageOptions refills it, and the callers
	 * in this class read it and then call reset. szFileContent collects a text log of everything
	 * read.
	 */
	public static class StorageOptions {

		public static String[] labels;

		public static String[] paths;

		public static int count = 0;

		public static String szFileContent = "";
		static String szMedia;

		public static ArrayList<String> mMounts = new ArrayList<String>();
		private static void readMountsFile() {
			/**
			 * Scan the /proc/mounts file and look for lines like this:
			 * /dev/block/vold/179:1 /mnt/sdcard vfat rw,dirsync,nosuid,nodev,
			 * noexec,relatime,uid=1000,gid=1015,fmask=0602,dmask= 0602,allow_utime=20,
			 * codepage
			 * =cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro
			 * 0 0	
			 * When one is found, split it into its elements and then pull out the
			 * path to the that mount point add it to the mMounts ArrayList
			 */
			mMounts.add(szMedia);
			// With the default path already first in the list, /proc/mounts is read line by line
			// when it exists, and every line is added to the log.
			File mFile = new File("/proc/", "mounts");
			Scanner scanner;

			boolean bFile = mFile.exists();
			try {
				if (bFile) {
					scanner = new Scanner(new File("/proc/mounts"));
					while (scanner.hasNext()) {
						String line = scanner.nextLine();
						szFileContent = szFileContent + line + "\n";

						// Volume-daemon block devices and cifs shares are taken; the second
						// space-separated field is the mount point, and the default path is not
						// added twice.
						if (line.startsWith("/dev/block/vold/")) {
							String[] lineElements = line.split(" ");
							String element = lineElements[1];

							// don't add the default vold path
							// it's already in the list.
							if (!element.equals(szMedia))
								mMounts.add(element);
						} else if(line.indexOf(" cifs ") != -1)
						{
							// Example: "//host/share /mnt/net cifs rw 0 0" contains " cifs " and
							// yields "/mnt/net".
							String[] lineElements = line.split(" ");
							String element = lineElements[1];

							// don't add the default vold path
							// it's already in the list.
							if (!element.equals(szMedia))
								mMounts.add(element);
						}
						
					}
					
					scanner.close();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		private static void readVoldFile() {

			/**
			 * Scan the /system/etc/vold.fstab file and look for lines like
			 * this: dev_mount sdcard /mnt/sdcard 1
			 * /devices/platform/s3c-sdhci.0/mmc_host/mmc0 When one is found,
			 * split it into its elements and then pull out the path to the that
			 * mount point and add it to the arraylist
			 */

			File mFile = new File("/system/etc/", "vold.fstab");
			Scanner scanner;

			boolean bFile = mFile.exists();

			try {
				if (bFile) {
					scanner = new Scanner(new File("/system/etc/vold.fstab"));
					while (scanner.hasNext()) {
						String line = scanner.nextLine();
						szFileContent = szFileContent + line + "\n";
						if (line.startsWith("dev_mount")) {

							// Fields are split on tabs, or on spaces when the line has no tab,
							// since a single element means no tab was found.
							String[] lineElements = line.split("\t");

							if (lineElements.length == 1) {
								lineElements = line.split(" ");
							}

							// Lines with fewer than three fields are ignored; the third field is
							// the mount point.
							if (lineElements.length > 2)
							{
								String element = lineElements[2];

								// A ":" suffix is cut off, so "/mnt/sdcard:auto" becomes
								// "/mnt/sdcard".
								if (element.contains(":")) {
									element = element.substring(0,
											element.indexOf(":"));
								}

								// don't add the default vold path
								// it's already in the list.
								boolean i = mMounts.contains(element);
								// Paths already listed, or equal to the default path, are not
								// added.
								if(i == false)
								{
									if(!element.equals(szMedia))
									{
										mMounts.add(element);
									}
								}

								
							}
						}
					}

					scanner.close();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		private static void compareMountsWithVold() {
			for (int i = 0; i < mMounts.size(); i++) {
				String mount = mMounts.get(i);
				try {
					
						File root = new File(mount, "picussdcardstatus");
						FileWriter writer = new FileWriter(root);
						writer.write("Test File");
						writer.flush();
						writer.close();
						root.delete();
					

				} catch (Exception e) {

					e.printStackTrace();
					String remove = mMounts.get(i);

					szFileContent = szFileContent
							+ "\nFile Write Failed on=" + remove + "\n";

					mMounts.remove(i--);

				}
			}
		}
		/**
		 * Drops entries that do not exist, are not directories or cannot be read, logging each
		 * reason in szFileContent. The index steps back after a removal so the next entry is not
		 * skipped, and any exception ends the check with the remaining entries left as they are.
		 */
		private static void testAndCleanMountsList() {
			/**
			 * Now that we have a cleaned list of mount paths ensure that:
			 * - the mount point exists
			 * - it's a directory
			 * - it's readable
			 */
			for (int i = 0; i < mMounts.size(); i++) {
				String mount = mMounts.get(i);
		
				try {
					File root = new File(mount);
					// A failing mount also gets its write permission logged, but lack of write
					// access alone does not remove it.
					if (!root.exists() || !root.isDirectory() || !root.canRead()) {

						if(!root.canRead())
						{
							szFileContent = szFileContent
									+ "\n"+" testAndCleanMountsList, canRead failed for ="
									+ mount + "\n";
						}
						if(!root.exists())
						{
							szFileContent = szFileContent
									+ "\n"+" testAndCleanMountsList, root exist failed for ="
									+ mount + "\n";
						}
						if(!root.isDirectory())
						{
							szFileContent = szFileContent
									+ "\n"+" testAndCleanMountsList, isDirectory failed for ="
									+ mount + "\n";
						}
						if(!root.canWrite())
						{
							szFileContent = szFileContent
									+ "\n"+" testAndCleanMountsList, canWrite failed for ="
									+ mount + "\n";
						}
						
						{
							mMounts.remove(i--);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;

				}
			}
		}

	

		/**
		 * Refills mMounts: the default external path, then /proc/mounts entries, then vold.fstab
		 * entries, then removal of unusable ones. Every call starts from an empty list because
		 * reset runs first.
		 */
		public static void determineStorageOptions() {

			try {
				szMedia = Environment.getExternalStorageDirectory().getAbsolutePath();
				
				// Starts a new diagnostic log for this run.
				StorageOptions.szFileContent = "==> Original External Path \n\n"+szMedia;
				
				StorageOptions.reset();
				
				StorageOptions.szFileContent = StorageOptions.szFileContent+"\n\n==> /proc/mounts file\n\n";
				StorageOptions.readMountsFile();
				
				StorageOptions.szFileContent = StorageOptions.szFileContent+"\n\n==> Found Drives\n\n";
				for(int i=0;i<mMounts.size();i++)
				{
					StorageOptions.szFileContent = StorageOptions.szFileContent+mMounts.get(i);
					StorageOptions.szFileContent = StorageOptions.szFileContent+"\n";
				}

				StorageOptions.szFileContent = StorageOptions.szFileContent+"\n\n==> /system/etc/vold.fstab\n\n";
				StorageOptions.readVoldFile();
				
				StorageOptions.szFileContent = StorageOptions.szFileContent+"\n\n==> Found Drives\n\n";
				for(int i=0;i<mMounts.size();i++)
				{
					StorageOptions.szFileContent = StorageOptions.szFileContent+mMounts.get(i);
					StorageOptions.szFileContent = StorageOptions.szFileContent+"\n";
				}

				testAndCleanMountsList();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Empties the shared mount list; the callers in this class run it after reading the list.
		 */
		public static void reset() {

			mMounts.clear();
		}

		private static void setProperties() {
			int j = 0;
			ArrayList<String> mount = new ArrayList<String>();

			if (mMounts.size() > 0 && mMounts.size() > 1) {
				for (int i = 1; i < mMounts.size(); i++) {
					mount.add("External SD Card " + (i + j));
				}
			}

			labels = new String[mount.size()];
			mount.toArray(labels);

			paths = new String[mMounts.size()];
			mMounts.toArray(paths);

			count = Math.min(labels.length, paths.length);
			mMounts.clear();
		}

	}
	
	/**
	 * Runs on the scheduler thread once a second in MediaPlayer mode: while not paused it saves
	 * the player's position as the resume time and sends it to the client.
	 */
	private class UpdateCounterTask implements Runnable {

		public UpdateCounterTask(Context con) 	{	}
		
		public void run() 
		{
			if (m_bIsPaused) 
			{
				CTrackInfo.logData("UpdateTimeTask:: Player is paused, no update time sent");
			}
			else
			{
			
				if(m_objMP != null)
				{
					Bundle b = new Bundle();
			        Message msg2UI = new Message();
			        b.putInt("msg", MSG_SRV_GUI_ELAPSE_TIME);
					b.putInt("elapseTime", m_objMP.getCurrentPosition());
					
					m_iElapsedTime = m_objMP.getCurrentPosition();
					SetElapseTime();
					
			        CTrackInfo.logData("UpdateTimeTask:: update time sent="+m_iElapsedTime);
			        msg2UI.setData(b);
					sendMessageToUI(msg2UI);
					
					
					if(m_objMP != null)
					{
						// With FORCE_BETA_VERSION, passing 20000 ms ends the track through
						// onTrackComplete, on the scheduler thread.
						if (m_objMP.getCurrentPosition() > 20000) {
							if(CCommandFramework.FORCE_BETA_VERSION)
							{
								onTrackComplete(m_objMP);
							}
						}
					}
					
				}
				else
				{
					if(mUpdater == null)
					{
						CTrackInfo.logData("UpdateTimeTask:: updater object null");
					}
					else
					{
						CTrackInfo.logData("UpdateTimeTask:: updater object not null");
					}
					CTrackInfo.logData("UpdateTimeTask:: MP object null");
				}
					
				CTrackInfo.logData("UpdateTimeTask:: about to end flag="+m_bIsUpdateTimeSenderStarted);
				CTrackInfo.logData("UpdateTimeTask:: mUpdater"+String.valueOf(mUpdater));

		        CTrackInfo.logData("UpdateTimeTask:: End flag false");
			}
		}
	}

	// Shows the lock screen when the screen turns on while the keyguard is active and playback is on
	class ScreenOnOffReceiver extends BroadcastReceiver {

		/**
		 * Only SCREEN_ON is acted on; SCREEN_OFF is delivered too and ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
				CTrackInfo.logData("Screen is On");

				if (!lockScreenShowing) {

					KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
					boolean keylock = mKeyguardManager
							.inKeyguardRestrictedInputMode();
					boolean PlaybackOnFlag = getIsPlaybackOnFlag(myPreference);

					// The lock screen is launched only when the keyguard is up, playback is on and
					// the lock screen is not already showing.
					if (keylock && (PlaybackOnFlag)) {
						Intent lock_screen = new Intent();
						lock_screen.setClassName(getPackageName(),
								"com.pellatia.library.LockScreen");
						// NEW_TASK is required to start an activity from a service; NO_HISTORY
						// keeps the lock screen out of the back stack once it is left.
						lock_screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(lock_screen);

					}

				}

			}

		}

	}

	
}
