package com.pellatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pellatia.empNew.R;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CustomMenuItem;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.ShadowCCommandFramework;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3, 4 and 23: the player's transport, the service on its own, open-with, system decoding. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private PlayerUI ui;
	private PlayerHost host;
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		PlayerHost.newProcess();
		PlayerHost.writeTrack("01 Morning.wav", "Morning", "The Examples", "First Light", 4);
		PlayerHost.writeTrack("02 Noon.wav", "Noon", "The Examples", "First Light", 5);
		PlayerHost.writeTrack("03 Night.wav", "Night", "Other Band", "Late", 6);
	}

	/** Launches the player, answers the trial dialog "No", and waits until the first track plays. */
	private void start() throws Exception {
		ui = PlayerHost.launch(PlayerHost.launcherIntent()).get();
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		host = new PlayerHost();
		pref = PreferenceManager.getDefaultSharedPreferences(ui);
		await(() -> "Morning".equals(title()) && state() == 1);
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		assertTrue(host.runUntil(done, 10000));
	}

	private String title() {
		return ui.m_CurTrack == null ? "" : ui.m_CurTrack.m_sTitle;
	}

	private int state() {
		return PreferenceManagerEx.getCurrentPlaybackState(pref);
	}

	private void click(int iSkinnedId) {
		ui.findViewById(CSkinManager.getObj(ui).getSkinId(iSkinnedId)).performClick();
	}

	private void key(int iKeyCode) {
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, iKeyCode));
	}

	private void menu(int iId) {
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setId(iId);
		ui.MenuItemSelectedEvent(cmi);
	}

	private static void touch(View v, int iAction, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, iAction, x, y, 0));
	}

	@Test
	public void playPauseNextPrevFromButtonsKeysMenuAndSwipe() throws Exception {
		start();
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
		touch(spectrum, MotionEvent.ACTION_DOWN, 200, 10);
		touch(spectrum, MotionEvent.ACTION_UP, 40, 10);
		await(() -> "Night".equals(title()));
	}
}
