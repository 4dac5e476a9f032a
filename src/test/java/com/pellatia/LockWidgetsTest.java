/*
 * Robolectric tests that drive the lock-screen player and the two home-screen widgets against the
 * audio service, using three tracks written before each test. Each test first calls playAlone,
 * which launches the player, declines the trial dialog, waits until Morning plays, then backs out
 * and destroys the player so only the service is left playing. screenOn fakes the screen turning
 * on over the keyguard and builds the LockScreen activity from the intent the app started in
 * reply. The HomeScreen shadow spreads a provider-wide widget update to every placed widget, so
 * getViewFor reads what each widget shows. tearDown restores the default time zone and tears down
 * whichever activities are still alive.
 */
package com.pellatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellatia.empNew.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.LockScreen;
import com.pellatia.library.PellatiaAudioWidgetProvider;
import com.pellatia.library.PellatiaAudioWidgetProviderLarge;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CShuffleMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The lock-screen player and the home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockWidgetsTest.HomeScreen.class)
public class LockWidgetsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
	private final PlayerHost host = new PlayerHost();
	/**
	 * The zone in effect before the test, kept because the lock-screen test replaces the default
	 * zone and tearDown must put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private ActivityController<PlayerUI> player;
	/**
	 * Stays null unless screenOn ran, which is why tearDown checks it before tearing it down.
	 */
	private ActivityController<LockScreen> lock;

	@Before
	public void setUp() throws Exception {
		PlayerHost.newProcess();
		// Durations are in seconds: the lock-screen test waits for Night to show 00:30, and seeks
		// to the middle of that track.
		PlayerHost.writeTrack("01 Morning.wav", "Morning", "The Examples", "First Light", 20);
		PlayerHost.writeTrack("02 Noon.wav", "Noon", "The Examples", "First Light", 5);
		PlayerHost.writeTrack("03 Night.wav", "Night", "Other Band", "Late", 30);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		// playAlone has already destroyed the player, so the isDestroyed checks keep a second
		// destroy from running on a controller that is finished.
		if (lock != null && !lock.get().isDestroyed())
			lock.pause().stop().destroy();
		if (player != null && !player.get().isDestroyed())
			player.pause().stop().destroy();
	}

	/** Launches the player, answers the trial dialog "No", waits for the first track, and leaves it. */
	private void playAlone(Intent launch) throws Exception {
		player = PlayerHost.launch(launch);
		PlayerUI ui = player.get();
		// Checks that the dialog shown is the trial one before answering it, so the wrong dialog
		// is not dismissed by mistake.
		assertTrue(PlayerHost.dialogText().contains("15"));
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		// Both the UI's current track and the stored playback state (1 here) must agree before the
		// player is left, or the service might not be playing yet.
		await(() -> ui.m_CurTrack != null && "Morning".equals(ui.m_CurTrack.m_sTitle)
				&& PreferenceManagerEx.getCurrentPlaybackState(pref) == 1);
		// A full key press, down then up, so the player handles Back as it would on a device
		// before the controller tears it down.
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		player.pause().stop().destroy();
		PlayerHost.idle();
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		assertTrue(host.runUntil(done, 10000));
	}

	private static String text(Activity a, int iId) {
		return ((TextView) a.findViewById(iId)).getText().toString();
	}

	private static String icon(Activity a, int iId) {
		return a.getResources().getResourceEntryName(shadowOf(
				((ImageView) a.findViewById(iId)).getDrawable()).getCreatedFromResId());
	}

	/** The screen turns on over the keyguard while the service plays; returns the lock screen started. */
	private LockScreen screenOn() {
		// In restricted input mode the keyguard reports itself locked, which is what makes the
		// screen-on broadcast start the lock screen.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		PlayerHost.idle();
		// getNextStartedActivity removes the intent from the queue, so a later call sees only
		// activities started after this.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreen.class.getName(), started.getComponent().getClassName());
		lock = Robolectric.buildActivity(LockScreen.class, started).setup();
		return lock.get();
	}

	@Test
	public void lockScreenShowsThePlayingTrackAndDrivesTheService() throws Exception {
		// The clock reads 12 o'clock as 12.
		long lNow = System.currentTimeMillis() % (24 * 3600000L);
		// Picks an offset that puts local time at 12:30, which leaves time before the hour
		// changes. With lNow at 20:00 UTC: (12.5 h - 20 h + 24 h) mod 24 h = 16.5 h, above 12 h,
		// so -7.5 h is used, and 20:00 - 7:30 reads 12:30.
		long lOffset = (12 * 3600000L + 1800000L - lNow + 24 * 3600000L) % (24 * 3600000L);
		TimeZone.setDefault(new SimpleTimeZone((int) (lOffset > 12 * 3600000L ? lOffset - 24 * 3600000L : lOffset), "Noon"));
		playAlone(PlayerHost.launcherIntent());
		LockScreen ls = screenOn();
		assertEquals("Morning", text(ls, R.id.widget_title));
		assertEquals("All tracks", text(ls, R.id.widget_playlist));
		assertNotNull(((ImageView) ls.findViewById(R.id.widget_aa)).getDrawable());
		assertEquals("pause_button", icon(ls, R.id.widget_play));
		await(() -> text(ls, R.id.tvtime).startsWith("12:"));

		ls.findViewById(R.id.next).performClick();
		await(() -> "Night".equals(text(ls, R.id.widget_title)) && "00:30".equals(text(ls, R.id.puip_tv_timeTotal)));

		// Released at 15 s of 30, the track plays on from there; the thumb is transparent.
		SeekBar bar = (SeekBar) ls.findViewById(R.id.puib_sb_progress);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) bar.getThumb()).getColor());
		// The middle of the bar's track area, between its paddings, which on a 30-second track
		// means 15 s.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		// Accepts 15 to 19 seconds because the track keeps playing while the wait polls.
		await(() -> text(ls, R.id.puip_tv_timeElapsed).matches("00:1[5-9]"));
		// Notification id 1 must have been posted while the service plays.
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));

		ls.findViewById(R.id.prev).performClick();
		await(() -> "Morning".equals(text(ls, R.id.widget_title)));
		ls.findViewById(R.id.widget_play).performClick();
		PlayerHost.idle();
		assertFalse(pref.getBoolean("IsPlaybackOn", true));
		assertEquals("play_button", icon(ls, R.id.widget_play));
		ls.findViewById(R.id.shuffle).performClick();
		assertEquals(CShuffleMain.SHUFFLE_ON, CShuffleMain.getShuffleMode(pref));

		// Unlock saves the last-played track and closes.
		int iTrackId = pref.getInt("lptTrackId", -1);
		// Clearing the saved id first means the next assertion only passes if Unlock writes it
		// again.
		pref.edit().putInt("lptTrackId", -1).commit();
		ls.findViewById(R.id.Unlock).performClick();
		PlayerHost.idle();
		assertEquals(iTrackId, pref.getInt("lptTrackId", -1));
		assertTrue(ls.isFinishing());
	}

	@Test
	public void sleepTimerClosesTheLockScreen() throws Exception {
		playAlone(PlayerHost.launcherIntent());
		LockScreen ls = screenOn();
		pref.edit().putString("prefKeySleepTimer", "1").commit();
		// The broadcast makes the service read the sleep-timer setting just stored.
		app.sendBroadcast(new Intent(AudioService.TIMERCMD));
		// Moves the main looper's clock 61 seconds, so the timer set just before can run out
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(ls.isFinishing());
		assertEquals(1006, shadowOf(ls).getResultCode());
		assertFalse(PreferenceManagerEx.getTimerFlag(pref));
	}

	/** Robolectric's home screen, which also takes an update for all of a provider's widgets. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		/**
		 * Robolectric's shadow keeps views per widget id, so a provider-wide update is passed on
		 * to every id of that provider.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private static HomeScreen home() {
		// The cast holds only because the class's @Config installs HomeScreen as the shadow of
		// AppWidgetManager.
		return (HomeScreen) Shadow.extract(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
	}

	private static String widgetText(int iWidget, int iId) {
		return ((TextView) home().getViewFor(iWidget).findViewById(iId)).getText().toString();
	}

	private static void tap(int iWidget, int iId) {
		home().getViewFor(iWidget).findViewById(iId).performClick();
		PlayerHost.idle();
	}

	/** Whether the widget's play button shows the skin's play icon (else its pause icon). */
	private boolean showsPlay(int iWidget) {
		ImageView play = (ImageView) home().getViewFor(iWidget).findViewById(R.id.widget_play);
		// Compares pixels with the skin's own bitmap, since the widget holds a bitmap and not a
		// resource id.
		return ((BitmapDrawable) play.getDrawable()).getBitmap().sameAs(
				CSkinManager.getObj(app).getSkinBitmapFromStateListDrawable(2439));
	}

	@Test
	public void widgetsShowTheLastTrackAndDriveTheService() throws Exception {
		// The first widget placed starts the service; with nothing scanned yet the playlist is empty.
		int small = home().createWidget(PellatiaAudioWidgetProvider.class, R.layout.widget_main);
		int large = home().createWidget(PellatiaAudioWidgetProviderLarge.class, R.layout.widget_large_main);
		assertEquals("Playlist Empty", widgetText(small, R.id.widget_title));
		assertEquals("Playlist Empty", widgetText(large, R.id.widget_title));
		// peekNextStartedService leaves the intent queued, unlike getNextStartedActivity.
		assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("ValidStart", false));
		await(() -> AudioService.isRunning());

		// The art opens the player, which still asks the trial question first.
		tap(small, R.id.widget_aa);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerUI.class.getName(), open.getComponent().getClassName());
		// The small widget's art passes -1 here, while the large widget's art later passes 1.
		assertEquals(-1, open.getIntExtra("CallFromNotification", 0));
		playAlone(open);
		assertEquals("Morning", widgetText(small, R.id.widget_title));
		assertEquals("Morning", widgetText(large, R.id.widget_title));
		assertEquals("All tracks", widgetText(large, R.id.widget_playlist));
		assertFalse(showsPlay(small));

		tap(small, R.id.widget_play);
		assertFalse(pref.getBoolean("IsPlaybackOn", true));
		assertTrue(showsPlay(small));
		assertTrue(showsPlay(large));
		// Play again: the widget stays whole even before the service redraws it.
		home().getViewFor(small).findViewById(R.id.widget_play).performClick();
		// Runs just one main-looper task, so the widget is checked before the service has handled
		// the play command.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Rebuilding the view from its stored RemoteViews shows whether the update sent so far
		// still carries the title.
		home().reconstructWidgetViewAsIfPhoneWasRotated(small);
		assertEquals("Morning", widgetText(small, R.id.widget_title));
		// Playback is still off until the looper is idled and the service acts on the click.
		assertFalse(pref.getBoolean("IsPlaybackOn", true));
		PlayerHost.idle();
		assertTrue(pref.getBoolean("IsPlaybackOn", false));
		tap(large, R.id.next);
		await(() -> "Night".equals(widgetText(large, R.id.widget_title)) && "Night".equals(widgetText(small, R.id.widget_title)));
		tap(large, R.id.prev);
		await(() -> "Morning".equals(widgetText(large, R.id.widget_title)));

		// The large widget's art opens the player through the provider, which leaves the widget whole.
		tap(large, R.id.widget_aa);
		open = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerUI.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("CallFromNotification", 0));
		// Rebuilt again after the art tap, to check that opening the player left this widget's
		// views complete.
		home().reconstructWidgetViewAsIfPhoneWasRotated(large);
		assertEquals("Morning", widgetText(large, R.id.widget_title));

		// With no last-played track (a full rescan resets it), the app's update broadcast shows the
		// track count's answer.
		LastPlayedTrackInfo.Reset(pref);
		// The explicit class sends the broadcast straight to the small widget's provider.
		app.sendBroadcast(new Intent(PellatiaAudioWidgetProvider.ACTION_WIDGET_UPDATE).setClass(app, PellatiaAudioWidgetProvider.class));
		PlayerHost.idle();
		assertEquals("Open Player", widgetText(small, R.id.widget_title));
	}
}
