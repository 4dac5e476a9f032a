package com.pellatia;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.ShadowCCommandFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, under Robolectric as the Android host (README):
 * mvn -B -q test -Dtest=StartPlayer -Dsurefire.failIfNoSpecifiedTests=false
 * It puts three tracks on the emulated SD card, launches PlayerUI through its launcher intent,
 * answers the trial dialog with "No", lets the start task run and prints what the player shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlayer {
	@Test
	public void start() throws Exception {
		ShadowCCommandFramework.reset();
		PlayerHost.writeTrack("01 Morning.wav", "Morning", "The Examples", "First Light", 4);
		PlayerHost.writeTrack("02 Noon.wav", "Noon", "The Examples", "First Light", 5);
		PlayerHost.writeTrack("03 Night.wav", "Night", "Other Band", "Late", 6);
		final PlayerUI ui = PlayerHost.launch(PlayerHost.launcherIntent()).get();
		System.out.println("Dialog: " + PlayerHost.dialogText());
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		PlayerHost host = new PlayerHost();
		host.runUntil(() -> host.service != null && PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMETOTAL) != null
				&& !PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMETOTAL).isEmpty(), 20000);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ui);
		System.out.println("Track: " + PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TRACKINFO));
		System.out.println("Album: " + PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_ALBUM));
		System.out.println("Time: " + PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMEELAPSED) + " / "
				+ PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMETOTAL));
		System.out.println("Play state: " + PreferenceManagerEx.getCurrentPlaybackState(pref));
	}
}
