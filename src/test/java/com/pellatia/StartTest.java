/*
 * Drives PlayerUI's start under Robolectric through PlayerHost: each test launches it by the
 * launcher intent, answers the dialog it shows and checks the screen text, the dialog message, the
 * next started activity or whether the activity is finishing. Trial age is set through
 * ShadowCCommandFramework.setTrialStart and the SD card state through ShadowEnvironment, both
 * before the launch they affect.
 */
package com.pellatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.ShadowCCommandFramework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The start, the trial and licence gate, and the missing SD card. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		PlayerHost.newProcess();
	}

	@Test
	public void startScansAndShowsTheFirstTrack() throws Exception {
		PlayerHost.writeTrack("01 Morning.wav", "Morning", "The Examples", "First Light", 4);
		PlayerHost.writeTrack("02 Noon.wav", "Noon", "The Examples", "First Light", 5);
		final PlayerUI ui = PlayerHost.launch(PlayerHost.launcherIntent()).get();
		// "No" on the trial dialog lets the start continue to the scan.
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		PlayerHost host = new PlayerHost();
		// Polls up to 20000 ms: the 4 given to writeTrack for the first file, "01 Morning.wav",
		// shows as a total time of "00:04".
		assertTrue(host.runUntil(() -> "00:04".equals(PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMETOTAL)), 20000));
		assertTrue(PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TRACKINFO).contains("Morning"));
	}

	@Test
	public void trialGate() throws Exception {
		// A fresh install: the days left, and "Yes" opens the Unlocker's store page and ends the app.
		PlayerUI ui = PlayerHost.launch(PlayerHost.launcherIntent()).get();
		// A fresh install shows 15 days left in the trial dialog.
		assertTrue(PlayerHost.dialogText().contains("15"));
		PlayerHost.answer(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(ui).getNextStartedActivity();
		assertEquals("market://details?id=com.pellatia.empNewUnlocker", store.getDataString());
		assertTrue(ui.isFinishing());

		// Within the grace days after the trial, then past them: the app ends.
		PlayerHost.newProcess();
		// 17 days ago is 17 × 86,400,000 = 1,468,800,000 ms back: past the 15 trial days but still
		// within the grace days, so the dialog carries skinned string 13339.
		ShadowCCommandFramework.setTrialStart(System.currentTimeMillis() - 17L * 24 * 3600 * 1000);
		PlayerHost.launch(PlayerHost.launcherIntent());
		assertEquals(CSkinManager.getSkinnedString(13339), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		PlayerHost.newProcess();
		// At 40 days back the grace days are over too, so string 13473 is shown.
		ShadowCCommandFramework.setTrialStart(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
		ui = PlayerHost.launch(PlayerHost.launcherIntent()).get();
		assertEquals(CSkinManager.getSkinnedString(13473), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ui.isFinishing());

		// With the Unlocker installed the licence is checked, and the refusal shows the licence dialog.
		PlayerHost.newProcess();
		ShadowCCommandFramework.setTrialStart(null);
		PackageInfo unlocker = new PackageInfo();
		unlocker.packageName = RuntimeEnvironment.getApplication().getPackageName() + "Unlocker";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(unlocker);
		final PlayerUI licensed = PlayerHost.launch(PlayerHost.launcherIntent()).get();
		PlayerHost host = new PlayerHost();
		assertTrue(host.runUntil(() -> PlayerHost.dialogText() != null
				&& PlayerHost.dialogText().startsWith(CSkinManager.getSkinnedString(13356)), 20000));
	}

	@Test
	public void noSdCardShowsTheStorageDialogAndFinishes() throws Exception {
		// With the card reported as removed, start stops at the storage dialog before any scan.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PlayerUI ui = PlayerHost.launch(PlayerHost.launcherIntent()).get();
		assertEquals(CSkinManager.getSkinnedString(13495), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		PlayerHost.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ui.isFinishing());
	}
}
