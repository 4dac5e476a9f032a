/*
 * Robolectric tests drive the player activity and its audio service through PlayerHost: setUp
 * writes three wav tracks, and each test launches the player, answers the trial dialog, then lets
 * the host run until a condition on the current title, the stored playback state, a toast, a
 * skinned label or the notification holds. start() fills the shared fields player, ui, host and
 * pref, which the small helpers below read, so they must run after it. The stored state is 1 while
 * a track plays and 0 after a pause, and the sleep-timer test expects -1.
 */
package com.pellatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pellatia.empNew.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;
import com.pellatia.library.TrackListUI;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.playerui.StreamingVideoMediaPlayer;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CRepeatMain;
import com.pellatia.utils.CShuffleMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CustomMenuItem;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.ShadowCCommandFramework;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player's transport, the service on its own, open-with, system decoding. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Set by start() or by a test that launches the player itself; tearDown destroys it only if a
	 * test has not already done so.
	 */
	private ActivityController<PlayerUI> player;
	private PlayerUI ui;
	/**
	 * Created only after the player is launched; its runUntil returns whether the condition held
	 * before the time limit passed.
	 */
	private PlayerHost host;
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		PlayerHost.newProcess();
		// The last argument is the length in seconds, as the 30 s seek-bar test shows. The tests
		// expect Next from Morning to reach Night rather than Noon, so list order is not file-name
		// order.
		PlayerHost.writeTrack("01 Morning.wav", "Morning", "The Examples", "First Light", 4);
		PlayerHost.writeTrack("02 Noon.wav", "Noon", "The Examples", "First Light", 5);
		PlayerHost.writeTrack("03 Night.wav", "Night", "Other Band", "Late", 6);
	}

	/** Closes the player, which ends its spectrum's task. */
	@After
	public void tearDown() {
		// leavePlayer and several tests destroy the player themselves, so it is skipped here when
		// that has already happened.
		if (player != null && !player.get().isDestroyed())
			player.pause().stop().destroy();
	}

	/** Launches the player, answers the trial dialog "No", and waits until the first track plays. */
	private void start(String szFirstTitle) throws Exception {
		player = PlayerHost.launch(PlayerHost.launcherIntent());
		ui = player.get();
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		host = new PlayerHost();
		pref = PreferenceManager.getDefaultSharedPreferences(ui);
		// A failed wait fails the test, so start() returns only once the named track is current
		// and playing.
		await(() -> szFirstTitle.equals(title()) && state() == 1);
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		// Ten seconds is the limit for every wait made through this helper.
		assertTrue(host.runUntil(done, 10000));
	}

	private String title() {
		// An empty title keeps the waits' equals checks false instead of throwing while no track
		// is loaded.
		return ui.m_CurTrack == null ? "" : ui.m_CurTrack.m_sTitle;
	}

	private int state() {
		return PreferenceManagerEx.getCurrentPlaybackState(pref);
	}

	private View view(int iSkinnedId) {
		// View ids depend on the active skin, so every lookup maps the logical id through the skin
		// manager first.
		return ui.findViewById(CSkinManager.getObj(ui).getSkinId(iSkinnedId));
	}

	private void click(int iSkinnedId) {
		view(iSkinnedId).performClick();
	}

	private void key(int iKeyCode) {
		// Only a key-down is sent; the player acts on that alone.
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, iKeyCode));
	}

	private void menu(int iId) {
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setId(iId);
		ui.MenuItemSelectedEvent(cmi);
	}

	private static void touch(View v, int iAction, float x, float y) {
		// Down time and event time are both 0 and meta state is 0; only the action and the
		// position matter to the views.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, iAction, x, y, 0));
	}

	@Test
	public void playPauseNextPrevFromButtonsKeysMenuAndSwipe() throws Exception {
		start("Morning");
		// Pause and resume by the play button, the play-pause key and menu item 34, then step
		// tracks with the next button, the previous key and menu items 30 and 31.
		click(CSkinManager.RS_ID_PELLATIA_IB_PLAY);
		await(() -> state() == 0);
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		await(() -> state() == 1);
		menu(34);
		await(() -> state() == 0);
		click(CSkinManager.RS_ID_PELLATIA_IB_NEXT);
		await(() -> "Night".equals(title()));
		key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		await(() -> "Morning".equals(title()));
		menu(30);
		await(() -> "Night".equals(title()));
		menu(31);
		await(() -> "Morning".equals(title()));
		View spectrum = ui.findViewById(R.id.spectrum_view);
		// A drag from x 200 to x 40 is a 160 px leftward swipe on the spectrum, which moves from
		// Morning to Night.
		touch(spectrum, MotionEvent.ACTION_DOWN, 200, 10);
		touch(spectrum, MotionEvent.ACTION_UP, 40, 10);
		await(() -> "Night".equals(title()));
	}

	@Test
	public void seekByLongPressAndSeekBar() throws Exception {
		// A 30 s track that the player starts with, long enough to seek in.
		PlayerHost.writeTrack("00 Dawn.wav", "Dawn", "The Examples", "First Light", 30);
		start("Dawn");
		View next = view(CSkinManager.RS_ID_PELLATIA_IB_NEXT);
		next.performLongClick();
		// Each long press on Next raises the fast-forward factor the toast shows: 2, then 4.
		assertEquals(String.format(CSkinManager.getSkinnedString(13441), 2), ShadowToast.getTextOfLatestToast());
		next.performLongClick();
		assertEquals(String.format(CSkinManager.getSkinnedString(13441), 4), ShadowToast.getTextOfLatestToast());
		assertTrue(host.runUntil(() -> ui.m_CurTrack.m_iElapsedTime >= 6000, 3000));
		final int iForward = ui.m_CurTrack.m_iElapsedTime;
		// Rewind drops the factor shown to 2, and the elapsed time must fall below where
		// fast-forward got to.
		key(KeyEvent.KEYCODE_MEDIA_REWIND);
		assertEquals(String.format(CSkinManager.getSkinnedString(13441), 2), ShadowToast.getTextOfLatestToast());
		await(() -> ui.m_CurTrack.m_iElapsedTime < iForward);

		// Dragging the seek bar to 8 s (of 30) plays from there, at normal speed.
		View bar = view(CSkinManager.RS_ID_PELLATIA_SB_PROGRESS);
		// The x position is in proportion to 8 s of 30; with a 300 px bar it is 80 px.
		float x = bar.getWidth() * 8000f / 30000;
		touch(bar, MotionEvent.ACTION_DOWN, x, 5);
		touch(bar, MotionEvent.ACTION_UP, x, 5);
		// The elapsed label jumps to the dropped position before any playback time passes.
		assertEquals("00:08", PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMEELAPSED));
		// A condition that never holds just lets 1.5 s pass; at normal speed the position stays
		// below 10 s, which a factor of 2 or 4 would pass.
		host.runUntil(() -> false, 1500);
		assertTrue(ui.m_CurTrack.m_iElapsedTime >= 8000 && ui.m_CurTrack.m_iElapsedTime < 10000);
	}

	/** The skinned drawable an image button shows, by its resource name. */
	private String icon(int iSkinnedId) {
		// The Robolectric drawable shadow keeps the resource id it was built from, which gives the
		// name.
		int iResId = shadowOf(((ImageButton) view(iSkinnedId)).getDrawable())
				.getCreatedFromResId();
		return ui.getResources().getResourceEntryName(iResId);
	}

	@Test
	public void trackEndMovesOnOrRepeatsAndShuffleToggles() throws Exception {
		// The shadow's player speed is set before launch; this test waits for whole tracks to end.
		ShadowCCommandFramework.setPlayerSpeed(4);
		start("Morning");
		await(() -> "Night".equals(title()));
		// Repeat clicks cycle through modes: the second gives repeat one, the third turns repeat
		// off.
		click(CSkinManager.RS_ID_PELLATIA_IB_REPEAT);
		assertEquals(CSkinManager.getSkinnedString(13417), ShadowToast.getTextOfLatestToast());
		click(CSkinManager.RS_ID_PELLATIA_IB_REPEAT);
		assertEquals(CSkinManager.getSkinnedString(13419), ShadowToast.getTextOfLatestToast());
		assertEquals(CRepeatMain.REPEAT_ONE, CRepeatMain.getRepeatMode(pref));
		assertEquals("repeat_one_button", icon(CSkinManager.RS_ID_PELLATIA_IB_REPEAT));
		// Repeat one: at its end the track starts again.
		await(() -> ui.m_CurTrack.m_iElapsedTime > 3000);
		await(() -> ui.m_CurTrack.m_iElapsedTime < 1000);
		assertEquals("Night", title());
		click(CSkinManager.RS_ID_PELLATIA_IB_REPEAT);
		assertEquals(CSkinManager.getSkinnedString(13418), ShadowToast.getTextOfLatestToast());
		assertEquals("repeat_off_button", icon(CSkinManager.RS_ID_PELLATIA_IB_REPEAT));

		click(CSkinManager.RS_ID_PELLATIA_IB_SHUFFLE);
		assertEquals(String.format(CSkinManager.getSkinnedString(13451), "On"), ShadowToast.getTextOfLatestToast());
		assertEquals(CShuffleMain.SHUFFLE_ON, CShuffleMain.getShuffleMode(pref));
		assertEquals("shuffle_on_button", icon(CSkinManager.RS_ID_PELLATIA_IB_SHUFFLE));
	}

	/** Back on the player while it plays: the player closes and the service plays on alone. */
	private void leavePlayer() {
		// A full key press, down then up, as the system delivers Back.
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		player.pause().stop().destroy();
		PlayerHost.idle();
	}

	/** A headset or media key, as the system sends it to the media button receiver. */
	private static void mediaButton(int iKeyCode) {
		// An ordered broadcast with no permission, holding only a key-down event.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(
				Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, iKeyCode)), null);
		PlayerHost.idle();
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts its playback notification under id 1.
		return shadowOf(nm).getNotification(1);
	}

	private String notificationText() {
		Notification n = notification();
		// Null when nothing is posted, so the waits can compare without throwing.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void serviceAloneNotificationAndMediaButtons() throws Exception {
		start("Morning");
		leavePlayer();
		assertEquals(ui.getString(R.string.app_name) + " Playing",
				notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Morning", notificationText());
		mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
		await(() -> "Night".equals(notificationText()));
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		// Pausing removes the notification and clears IsPlaybackOn; the second press posts it
		// again on the same track.
		assertEquals(null, notification());
		assertFalse(pref.getBoolean("IsPlaybackOn", true));
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals("Night", notificationText());
		mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		await(() -> "Morning".equals(notificationText()));

		// The notification opens the player on the playing track.
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		// The content intent marks a launch from the notification with this extra set to 1.
		assertEquals(1, open.getIntExtra("CallFromNotification", -1));
		player = PlayerHost.launch(open);
		ui = player.get();
		await(() -> "Morning".equals(title()) && state() == 1);

		// Shutting the device down saves the last-played track and stops the service.
		pref.edit().putInt("lptTrackId", -1).commit();
		// Android hands a receiver that a service registered the service as its context, where
		// Robolectric hands its ContextImpl: the host's delivery is done here.
		Intent off = new Intent(Intent.ACTION_SHUTDOWN);
		// Each receiver registered for shutdown gets the intent with the service as its context.
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(off))
			r.onReceive(host.service, off);
		assertEquals(ui.m_CurTrack.m_iTrackId, pref.getInt("lptTrackId", -1));
		assertFalse(pref.getBoolean("IsPlaybackOn", true));
		assertTrue(shadowOf(host.service).isStoppedBySelf());
	}

	private int resumeTime() {
		// -1 while the service has not stored a resume time.
		return pref.getInt("lptResumeTime", -1);
	}

	/** Lets the service poll for ms and tells whether the engine reported a new position meanwhile. */
	private boolean positionMoves(long ms) throws InterruptedException {
		final int iBefore = resumeTime();
		// Any change counts, so a value that keeps moving shows playback going on.
		return host.runUntil(() -> resumeTime() != iBefore, ms);
	}

	@Test
	public void serviceAloneCallPausesAndSleepTimerEndsIt() throws Exception {
		PlayerHost.writeTrack("00 Dawn.wav", "Dawn", "The Examples", "First Light", 30);
		start("Dawn");
		leavePlayer();
		ShadowTelephonyManager phone = shadowOf(
				(TelephonyManager) ui.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		PlayerHost.idle();
		// The first short poll absorbs an update still on its way after the ring; only the longer
		// one must see no movement.
		positionMoves(300);
		assertFalse(positionMoves(1500));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Back to idle, playback resumes and the position moves again within 2.5 s.
		assertTrue(positionMoves(2500));

		// The sleep timer (prefKeySleepTimer minutes) ends playback and the service.
		sleepTimerExpires();
		assertTrue(shadowOf(host.service).isStoppedBySelf());
		assertFalse(pref.getBoolean("IsPlaybackOn", true));
	}

	/** Sets the sleep timer as the settings do and lets its minutes pass. */
	private void sleepTimerExpires() {
		// The timer is stored as a string of minutes, as a list preference stores it; 61 s of
		// main-looper time covers one minute.
		pref.edit().putString("prefKeySleepTimer", "1").commit();
		ui.sendBroadcast(new Intent(AudioService.TIMERCMD));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
	}

	@Test
	public void sleepTimerStopsPlaybackAndClosesThePlayer() throws Exception {
		PlayerHost.writeTrack("00 Dawn.wav", "Dawn", "The Examples", "First Light", 30);
		start("Dawn");
		sleepTimerExpires();
		// The player closes, the state becomes -1, and the position stops moving.
		assertTrue(ui.isFinishing());
		assertEquals(-1, state());
		positionMoves(300);
		assertFalse(positionMoves(1500));
	}

	/** A VIEW intent for a file, as a file manager sends it to open an audio file with the player. */
	private static Intent openWith(File f) {
		// A file URI with an audio type, addressed to the player class so it is the activity that
		// receives it.
		return new Intent(Intent.ACTION_VIEW).setDataAndType(
				Uri.parse("file://" + f.getAbsolutePath()), "audio/*").setClass(
				RuntimeEnvironment.getApplication(), PlayerUI.class);
	}

	private static File music(String szName) {
		// setUp writes its tracks here, so these paths match the engine's data sources.
		return new File(new File(Environment.getExternalStorageDirectory(), "Music"), szName);
	}

	/** Android pauses a singleTop activity for a new intent and resumes it after. */
	private void newIntent(Intent intent) {
		player.pause().newIntent(intent).resume();
	}

	@Test
	public void openWithPlaysTheFileAsTheOpenWithList() throws Exception {
		// The same steps as start(), but the player's first intent opens Noon.
		player = PlayerHost.launch(openWith(music("02 Noon.wav")));
		ui = player.get();
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		host = new PlayerHost();
		pref = PreferenceManager.getDefaultSharedPreferences(ui);
		await(() -> "Noon".equals(title()) && state() == 1);
		// The album label shows the open-with list's name, not the track's album.
		assertEquals(CSkinManager.getSkinnedString(13518), PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_ALBUM));
	}

	@Test
	public void openWithAddsANewFileAndRefusesOtherFormats() throws Exception {
		start("Morning");
		// A file written after launch is still played when opened with the player.
		File rain = PlayerHost.writeTrack("04 Rain.wav", "Rain", "Other Band", "Late", 5);
		newIntent(openWith(rain));
		await(() -> "Rain".equals(title()) && state() == 1);
		assertEquals(CSkinManager.getSkinnedString(13518), PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_ALBUM));

		File notes = music("notes.txt");
		// An empty text file: the player refuses it with a dialog, and OK closes the player.
		new FileOutputStream(notes).close();
		newIntent(openWith(notes));
		assertEquals(CSkinManager.getSkinnedString(13487) + ": " + CSkinManager.getSkinnedString(13501), PlayerHost.dialogText());
		PlayerHost.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ui.isFinishing());
	}

	@Test
	public void systemDecodingPlaysTheEnginePathsThroughMediaPlayer() throws Exception {
		// The device plays each file for 3 s.
		ShadowMediaPlayer.setMediaInfoProvider(
				ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("prefKeyCodecOption", false).commit();
		start("Morning");
		// The newest MediaPlayer is the one playing the current track.
		ShadowMediaPlayer mp = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(music("01 Morning.wav").getPath()), mp.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
		// 1.5 s of main-looper time moves the elapsed label to 00:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		await(() -> "00:01".equals(PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMEELAPSED)));
		// Another 1.6 s passes the 3 s end, so the service moves on to Night.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		await(() -> "Night".equals(title()) && players.get(players.size() - 1).getState()
				== ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(music("03 Night.wav").getPath()),
				players.get(players.size() - 1).getDataSource());
		click(CSkinManager.RS_ID_PELLATIA_IB_NEXT);
		await(() -> "Noon".equals(title()) && players.get(players.size() - 1).getState()
				== ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(music("02 Noon.wav").getPath()),
				players.get(players.size() - 1).getDataSource());
		// The player used for Night must have been released once Noon started on a new one.
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 2).getState());
	}

	/** Clicks the entry of the popup that is showing (skinned string id). */
	private static void pickFromPopup(int iStringId) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ArrayList<View> found = new ArrayList<>();
		popup.getContentView().findViewsWithText(found, CSkinManager.getSkinnedString(iStringId), View.FIND_VIEWS_WITH_TEXT);
		// The first view whose text matches gets the click.
		found.get(0).performClick();
	}

	/** Picks "All tracks" in the playlists popup that is showing; returns the list screen it starts. */
	private Intent allTracksFromPlaylistsPopup() {
		pickFromPopup(13263);
		// The popup starts the list screen from the player, so the intent is read from the
		// player's shadow.
		return shadowOf(ui).getNextStartedActivity();
	}

	@Test
	public void openUrlStartsTheStreamingPlayerInSystemMode() throws Exception {
		start("Morning");
		click(CSkinManager.RS_ID_PELLATIA_IB_PLAYLIST);
		// The list screen is built from the popup's own intent and not launched through the
		// player.
		TrackListUI list = Robolectric.buildActivity(
				TrackListUI.class, allTracksFromPlaylistsPopup()).setup().get();
		CustomMenuItem openUrl = new CustomMenuItem();
		openUrl.setId(COptionMenuMain.TRACKUI_OPENURL);
		String szUrl = "http://127.0.0.1:9/stream.mp3";

		// With the engine decoding, the URL is refused with a hint.
		list.MenuItemSelectedEvent(openUrl);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edt_url)).setText(szUrl);
		PlayerHost.answer(AlertDialog.BUTTON_POSITIVE);
		// While the engine decodes, the URL is refused and the toast hints at system mode.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("system mode"));

		pref.edit().putBoolean("prefKeyCodecOption", false).commit();
		list.MenuItemSelectedEvent(openUrl);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edt_url)).setText(szUrl);
		PlayerHost.answer(AlertDialog.BUTTON_POSITIVE);
		Intent stream = shadowOf(list).getNextStartedActivity();
		// With system decoding chosen, the URL goes to the streaming player in the OpenURL extra.
		assertEquals(szUrl, stream.getStringExtra("OpenURL"));

		ShadowMediaPlayer.setMediaInfoProvider(
				ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		StreamingVideoMediaPlayer streaming = Robolectric.buildActivity(
				StreamingVideoMediaPlayer.class, stream).setup().get();
		PlayerHost.idle();
		assertEquals(DataSource.toDataSource(szUrl), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Four seconds outlasts the stream's 3 s, after which the streaming player closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(streaming.isFinishing());
	}

	@Test
	public void playlistsMenuItemWithoutAPlaylistButton() throws Exception {
		start("Morning");
		// As with a skin that has no playlist button: the option menu carries the item instead.
		ui.control_ib_Array[2] = null;
		menu(29);
		Intent list = allTracksFromPlaylistsPopup();
		assertEquals(TrackListUI.class.getName(), list.getComponent().getClassName());
	}

	/** Plays folder iPosition of the folder screen, which the player's playlists popup opens. */
	private void playFolder(int iPosition) {
		click(CSkinManager.RS_ID_PELLATIA_IB_PLAYLIST);
		pickFromPopup(13333);
		Intent folders = shadowOf(ui).getNextStartedActivity();
		// The player is paused and stopped while the folder screen is in front, as it would be on
		// a device.
		player.pause().stop();
		FolderViewUI screen = Robolectric.buildActivity(
				FolderViewUI.class, folders).setup().get();
		ListView lv = (ListView) screen.findViewById(android.R.id.list);
		// A long press on the row, then entry 13394 of its popup, picks that folder for playback.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(iPosition, null, lv), iPosition, iPosition);
		pickFromPopup(13394);
		player.restart();
		// The folder screen's result goes back to the player before it resumes, as the system
		// would deliver it.
		shadowOf(ui).receiveResult(folders, 999, shadowOf(screen).getResultIntent());
		player.resume();
	}

	private String album() {
		return PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_ALBUM);
	}

	@Test
	public void folderButtonsAndRollOverStepForward() throws Exception {
		// Moves A.wav and B.wav into subfolders A and B of Music, giving three folders.
		for (String szFolder : new String[] { "A", "B" }) {
			File f = PlayerHost.writeTrack(szFolder + ".wav", "In " + szFolder, "Other Band", "Late", 4);
			new File(f.getParentFile(), szFolder).mkdirs();
			assertTrue(f.renameTo(new File(new File(f.getParentFile(), szFolder), f.getName())));
		}
		start("In A");
		playFolder(0);
		// Folder 0 is Music, whose name the album label shows.
		await(() -> "Music".equals(album()) && state() == 1);
		click(CSkinManager.RS_ID_PELLATIA_IB_NEXTFOLDER);
		await(() -> "A".equals(album()) && "In A".equals(title()));
		click(CSkinManager.RS_ID_PELLATIA_IB_PREVFOLDER);
		await(() -> "Music".equals(album()) && "Morning".equals(title()));

		// Alone at the end of a folder, the service moves on to the next one (prefKeyAdvancePLFlag).
		pref.edit().putBoolean("prefKeyAdvancePLFlag", true).commit();
		leavePlayer();
		ShadowCCommandFramework.setPlayerSpeed(4);
		// Waits until a track outside Music plays; the next folder is expected to be A.
		await(() -> notificationText() != null && !"Morning".equals(notificationText())
				&& !"Night".equals(notificationText()) && !"Noon".equals(notificationText()));
		assertEquals("In A", notificationText());
	}

	@Test
	public void folderButtonWithEveryTrackGoneFindsNoFolder() throws Exception {
		start("Morning");
		// Morning plays to its end, and the folder buttons take clicks.
		ShadowCCommandFramework.advancePlayerClock(5000);
		await(() -> "Noon".equals(title()));
		click(CSkinManager.RS_ID_PELLATIA_IB_PLAY);
		await(() -> state() == 0);
		// All three tracks are deleted, so a library rescan finds no folder.
		for (String szName : new String[] { "01 Morning.wav", "02 Noon.wav", "03 Night.wav" })
			assertTrue(music(szName).delete());
		// Settings entry 13174 opens a list; item 0 starts a task with a progress dialog that
		// closes when done.
		SettingsMenuTest.menu(ui, 13174);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Dialog progress = ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
		click(CSkinManager.RS_ID_PELLATIA_IB_NEXTFOLDER);
		// The next-folder click with no folder left must not leave the service refusing later
		// actions.
		assertTrue(AudioService.m_bAllowActionProcessing);
	}

	@Test
	public void nextOnAnEmptyListLeavesLaterActionsWorking() throws Exception {
		start("Morning");
		leavePlayer();
		mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
		await(() -> "Night".equals(notificationText()));
		// A widget still showing a favourite list that is gone asks for its next track.
		ui.sendBroadcast(new Intent(AudioService.TOGGLENEXT_ACTION)
				.putExtra("PlayListId", 14).putExtra("PlayListName", "Gone"));
		PlayerHost.idle();
		mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		await(() -> "Morning".equals(notificationText()));
	}

	@Test
	public void serviceStartedAndStoppedBeforeItsEngineThreadsRan() throws Exception {
		// As a home-screen widget starts it, before any player has run.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				AudioService.class).putExtra("ValidStart", true);
		// Create, start with flags 0 and start id 1, then destroy at once, before its engine
		// threads run.
		Robolectric.buildService(AudioService.class, intent).create()
				.startCommand(0, 1).destroy();
		assertFalse(AudioService.isRunning());
	}

	@Test
	public void playStateIsReadWhereItIsWritten() throws Exception {
		start("Morning");
		// A tap on the spectrum strip while playing hides the spectrum.
		View spectrum = ui.findViewById(R.id.spectrum_view);
		// Two pixels above the bottom edge lies the strip whose tap toggles the spectrum.
		touch(spectrum, MotionEvent.ACTION_DOWN, 20, spectrum.getHeight() - 2);
		touch(spectrum, MotionEvent.ACTION_UP, 20, spectrum.getHeight() - 2);
		assertFalse(pref.getBoolean("prefKeyShowSA", true));

		// A playback error with the SD card gone pauses, then the dialog closes the player.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(music("03 Night.wav").delete());
		click(CSkinManager.RS_ID_PELLATIA_IB_NEXT);
		await(() -> state() == 0);
		assertEquals("00:00", PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMEELAPSED));
		assertEquals(CSkinManager.getSkinnedString(13496) + ": " + CSkinManager.getSkinnedString(13495), PlayerHost.dialogText());
		PlayerHost.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ui.isFinishing());
	}
}
