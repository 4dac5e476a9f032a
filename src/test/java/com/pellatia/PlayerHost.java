package com.pellatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellatia.library.AudioService;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CSkinManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part under Robolectric, which starts no service by itself: puts audio files on the
 * emulated SD card, launches PlayerUI through its launcher intent, creates AudioService for the
 * start intent that the app records and hands its binder to bindService, and runs the main looper.
 */
public final class PlayerHost {
	public AudioService service;

	/**
	 * Robolectric keeps the app's statics from one test to the next in its JVM: begin as a new
	 * process would, with no engine and no service running.
	 */
	public static void newProcess() throws ReflectiveOperationException, InterruptedException {
		// The engine first, and m_cf only once the last test's service has stopped polling it:
		// a poll loop that finds m_cf null starts the engine again.
		com.pellatia.utils.ShadowCCommandFramework.reset();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("ServiceBackgroundThread".equals(t.getName()))
				t.join(5000);
		}
		java.lang.reflect.Field cf = AudioService.class.getDeclaredField("m_cf");
		cf.setAccessible(true);
		cf.set(null, null);
		AudioService.m_bServiceStarted = false;
		AudioService.m_bServiceCreated = false;
		java.lang.reflect.Field trial = PlayerUI.class.getDeclaredField("m_TryStateFlag");
		trial.setAccessible(true);
		trial.set(null, false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The last test's AsyncTasks stop, and what they still post is dropped. This test's run on
		// a thread pool, as Android runs them for an app that targets API 12 or lower (this one
		// targets 10): the spectrum's endless task holds up no other.
		if (tasks != null)
			tasks.shutdownNow();
		java.lang.reflect.Field handler = android.os.AsyncTask.class.getDeclaredField("sHandler");
		handler.setAccessible(true);
		java.lang.reflect.Field callback = android.os.Handler.class.getDeclaredField("mCallback");
		callback.setAccessible(true);
		if (handler.get(null) != null)
			callback.set(handler.get(null), (android.os.Handler.Callback) m -> true);
		handler.set(null, null);
		tasks = java.util.concurrent.Executors.newCachedThreadPool();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	private static java.util.concurrent.ExecutorService tasks;

	/** A WAV file of the given length (8 kHz, 8-bit mono) with an ID3v1 tag at its end. */
	public static File writeTrack(String name, String title, String artist, String album, int seconds) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Music");
		dir.mkdirs();
		int dataSize = 8000 * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
		le(out, 36 + dataSize, 4);
		out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le(out, 16, 4);
		le(out, 1, 2);
		le(out, 1, 2);
		le(out, 8000, 4);
		le(out, 8000, 4);
		le(out, 1, 2);
		le(out, 8, 2);
		out.write("data".getBytes(StandardCharsets.US_ASCII));
		le(out, dataSize, 4);
		out.write(new byte[dataSize]);
		out.write("TAG".getBytes(StandardCharsets.US_ASCII));
		out.write(field(title, 30));
		out.write(field(artist, 30));
		out.write(field(album, 30));
		out.write(field("2012", 4));
		out.write(field("", 30));
		out.write(12);
		File f = new File(dir, name);
		try (FileOutputStream fo = new FileOutputStream(f)) {
			fo.write(out.toByteArray());
		}
		return f;
	}

	private static void le(ByteArrayOutputStream out, int v, int n) {
		for (int i = 0; i < n; i++)
			out.write((v >> (8 * i)) & 0xff);
	}

	private static byte[] field(String s, int n) {
		byte[] b = new byte[n];
		byte[] src = s.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(src, 0, b, 0, Math.min(n, src.length));
		return b;
	}

	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	public static ActivityController<PlayerUI> launch(Intent intent) {
		ActivityController<PlayerUI> c = Robolectric.buildActivity(PlayerUI.class, intent);
		c.setup();
		idle();
		return c;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the dialog on screen. */
	public static void answer(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		idle();
	}

	/** Title and message of the dialog on screen. */
	public static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	/** Runs the main looper, creating AudioService when the app starts it, until done() holds. */
	public boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null && service == null && AudioService.class.getName().equals(started.getComponent().getClassName())) {
				service = Robolectric.buildService(AudioService.class, started).create().startCommand(0, 1).get();
				shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
						service.onBind(started));
			}
			idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** The text of a skinned TextView of the activity (a CSkinManager RS_ID_ id). */
	public static String text(android.app.Activity a, int iSkinnedId) {
		TextView tv = (TextView) a.findViewById(CSkinManager.getObj(a).getSkinId(iSkinnedId));
		return tv == null ? null : tv.getText().toString();
	}

	/** The content of the popup window on screen, or null. */
	public static View popup() {
		android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w.isShowing() ? w.getContentView() : null;
	}

	/** The view under v (or v) that shows text. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}
}
