/*
 * Tests the settings screen, the player's option menu, the track list's menu and the start-up
 * prompts under Robolectric. Each test starts from newProcess(); most then call startPlayer(),
 * which launches PlayerUI with two tagged tracks and waits until the first is loaded and no
 * progress dialog remains. Settings are opened from the player's menu, and the intent it starts is
 * kept so a test can return a result to the player later. The helpers press menu rows, preferences
 * and dialog buttons, then drain the main looper, so each assertion sees the state after all
 * posted work has run. HostMediaStore is registered as the media provider and records the rows
 * that the ringtone action inserts.
 */
package com.pellatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pellatia.PlayerHost.find;
import static com.pellatia.PlayerHost.popup;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatia.empNew.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.PreferencesUI;
import com.pellatia.library.TrackListUI;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.PreferenceManagerEx;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, the option menu, the rate-the-app prompt and What's New. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
	/**
	 * runUntil keeps the AudioService it creates here; the lock-screen checks read
	 * host.service.lockScreenRcvr.
	 */
	final PlayerHost host = new PlayerHost();
	PlayerUI ui;
	/**
	 * Set by openSettings; receiveResult needs this same intent to route a result back to the
	 * player.
	 */
	Intent settings;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		PlayerHost.newProcess();
		// The application's default preferences, the same ones the app reads; some tests seed
		// values here before startPlayer.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts the player past the trial dialog and waits for the first track and the start's end. */
	void startPlayer() throws Exception {
		// Both tracks share one artist and album; they are 4 and 5 seconds long.
		PlayerHost.writeTrack("01 Morning.wav", "Morning", "The Examples", "First Light", 4);
		PlayerHost.writeTrack("02 Noon.wav", "Noon", "The Examples", "First Light", 5);
		ui = PlayerHost.launch(PlayerHost.launcherIntent()).get();
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		// Also waits for !busy(), so the scan's progress dialog has closed before the test goes
		// on.
		assertTrue(host.runUntil(() -> "00:04".equals(PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMETOTAL)) && !busy(), 20000));
	}

	/** A progress dialog is on screen. */
	static boolean busy() {
		// True if any ProgressDialog shown so far in the test is still showing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof android.app.ProgressDialog && d.isShowing())
				return true;
		return false;
	}

	/** Opens the option menu with the menu key and taps the item with this skinned caption. */
	static void menu(Activity a, int iCaptionId) {
		// Sends the key to onKeyDown directly, which opens the skinned popup that popup() returns.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		tap(CSkinManager.getSkinnedString(iCaptionId));
	}

	/** Taps the entry with this text in the popup on screen. */
	static void tap(String text) {
		// find returns the first TextView with exactly this text. The loop climbs to the row that
		// holds the click listener, and idle() then runs what the click posted.
		View v = find(popup(), text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		PlayerHost.idle();
	}

	/** The rows of the activity's option menu, opened and closed again with the menu key. */
	static View popupOf(Activity a) {
		// The menu key toggles the popup: the first press opens it and the second closes it. The
		// row container, the popup content's first child, stays readable after the popup closes.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		View table = ((ViewGroup) popup()).getChildAt(0);
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return table;
	}

	/** Settings from the player's option menu, started as the player asks (request 9994). */
	PreferencesUI openSettings() {
		// Caption 13172 is the player's settings entry; the player starts settings for a result
		// with request code 9994.
		menu(ui, 13172);
		IntentForResult started = shadowOf(ui).getNextStartedActivityForResult();
		assertEquals(9994, started.requestCode);
		settings = started.intent;
		// Builds the settings activity from the exact intent the player started.
		return Robolectric.buildActivity(PreferencesUI.class, settings).setup().get();
	}

	/**
	 * Returns the preference so the caller can check its state after the click and the looper
	 * drain.
	 */
	static Preference click(PreferenceActivity a, String key) {
		Preference p = a.findPreference(key);
		p.performClick(a.getPreferenceScreen());
		PlayerHost.idle();
		return p;
	}

	/** Types into the text dialog on screen and presses its first button. */
	static void enter(String text) {
		// The entry field is R.id.edt_url inside the latest alert; its positive button submits it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edt_url)).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PlayerHost.idle();
	}

	/** Checks one row of the single-choice dialog on screen and presses OK. */
	static void choose(int row) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getListView().setItemChecked(row, true);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PlayerHost.idle();
	}

	static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PlayerHost.idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Actions of every broadcast the application has sent so far in the test, in order; the tests
	 * only check membership.
	 */
	static List<String> broadcasts() {
		List<String> l = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			l.add(i.getAction());
		return l;
	}

	/** The engine stand-in's crossfade in ms, as the player would use it. */
	static int engineCrossfadeMs() throws Exception {
		// Reads the static xfadeMs of CfjniPlayer by reflection, so the value is what the player
		// code last set.
		java.lang.reflect.Field f = Class.forName("com.pellatia.utils.CfjniPlayer").getDeclaredField("xfadeMs");
		f.setAccessible(true);
		return ((Number) f.get(null)).intValue();
	}

	/**
	 * A minimal installed package whose only label is nonLocalizedLabel; the skin and language
	 * pickers list installed packages by that label.
	 */
	static void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.versionCode = 3;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	// ---------------------------------------------------------------- settings

	@Test
	public void settingsReachTheEngineAndTheServiceAtOnce() throws Exception {
		startPlayer();
		PreferencesUI pref = openSettings();
		// The player starts playing, and while it plays the background option stays locked.
		assertFalse(pref.findPreference("prefKeyBackground").isEnabled());

		Preference crossfade = pref.findPreference("prefKeyCrossfadingDuration");
		// Turning gapless on sets the crossfade to 0 and disables the duration setting; turning it
		// off again restores 3000 ms.
		click(pref, "prefKeyGaplessPlayback");
		assertEquals(0, engineCrossfadeMs());
		assertFalse(crossfade.isEnabled());
		click(pref, "prefKeyGaplessPlayback");
		assertEquals(3000, engineCrossfadeMs());
		click(pref, "prefKeyCrossfadingDuration");
		// List row 2 gives 2000 ms and is stored as the string "2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		PlayerHost.idle();
		assertEquals(2000, engineCrossfadeMs());
		assertEquals("2", prefs.getString("prefKeyCrossfadingDuration", ""));

		// Each click toggles the service's lock-screen receiver between unregistered (null) and
		// registered.
		click(pref, "prefKeyLockScreen");
		assertNull(host.service.lockScreenRcvr);
		click(pref, "prefKeyLockScreen");
		assertNotNull(host.service.lockScreenRcvr);

		// The minutes dialog takes 1 to 99: 0 is refused and starts nothing.
		CheckBoxPreference timer = (CheckBoxPreference) click(pref, "prefKeyTimer");
		assertFalse(timer.isChecked());
		// 0 lies outside 1 to 99: a toast refuses it, and the box stays unticked.
		enter("0");
		assertEquals(CSkinManager.getSkinnedString(13241), toast());
		assertFalse(timer.isChecked() || broadcasts().contains(AudioService.TIMERCMD));
		click(pref, "prefKeyTimer");
		enter("1");
		// A valid minute count ticks the box, finishes settings and broadcasts TIMERCMD.
		assertTrue(timer.isChecked() && pref.isFinishing());
		assertTrue(broadcasts().contains(AudioService.TIMERCMD));
		// Unticking it cancels the timer; set again, it runs out after its minute.
		pref = openSettings();
		click(pref, "prefKeyTimer");
		assertEquals(CSkinManager.getSkinnedString(13468), toast());
		// Moves the main looper's clock 61 s, past the one-minute timer; after the cancel no
		// TIMER_EXPIRED may appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(broadcasts().contains(AudioService.TIMER_EXPIRED));
		click(pref, "prefKeyTimer");
		enter("1");
		// Set again to 1 minute, the same 61 s must now produce TIMER_EXPIRED.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(broadcasts().contains(AudioService.TIMER_EXPIRED));
	}

	@Test
	public void tabsOrientationAndCodecOption() throws Exception {
		startPlayer();
		PreferencesUI pref = openSettings();
		PreferenceScreen tabs = (PreferenceScreen) pref.findPreference("prefKeySelTabs");
		assertEquals(CSkinManager.getSkinnedString(13297), tabs.findPreference("prefKeyTab3").getTitle());
		// Toggles the tab captioned 13297; the player's list picker below must then leave that
		// caption out.
		tabs.findPreference("prefKeyTab3").performClick(tabs);
		click(pref, "prefKeyOrientation");
		// Orientation row 1; the new settings activity at the end must request landscape, which
		// ties row 1 to that value.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(pref, "prefKeyCodecOption");
		back(pref);
		assertEquals(CSkinManager.getSkinnedString(13319), toast());

		// The player's list picker leaves the albums out; a settings screen turns to landscape.
		ui.findViewById(CSkinManager.getObj(ui).getSkinId(CSkinManager.RS_ID_PELLATIA_IB_PLAYLIST)).performClick();
		PlayerHost.idle();
		assertNotNull(find(popup(), CSkinManager.getSkinnedString(13298)));
		assertNull(find(popup(), CSkinManager.getSkinnedString(13297)));
		// Built with no intent, so the requested orientation comes from the stored preference
		// alone.
		PreferencesUI again = Robolectric.buildActivity(PreferencesUI.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
	}

	@Test
	public void skinAndLanguageFromTheInstalledPackages() throws Exception {
		startPlayer();
		install("com.pellatia.emp.skins.blue", "Blue");
		install("com.pellatia.emp.languages.fr", "French");
		PreferencesUI pref = openSettings();
		click(pref, "prefSkinName");
		// Row 1 holds the installed skin package's label, ahead of it sits the list's first entry.
		assertEquals("Blue", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(1));
		choose(1);
		// The toast is caption 13452 formatted with the chosen label; the preferences then name
		// the package.
		assertEquals(String.format(CSkinManager.getSkinnedString(13452), "Blue"), toast());
		assertEquals("com.pellatia.emp.skins.blue", CSkinManager.getCurrentSkinPkgName(prefs));
		assertTrue(broadcasts().contains("ActionUpdateWidget"));
		click(pref, "prefLanguage");
		assertEquals("French", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(1));
		choose(1);
		assertEquals(String.format(CSkinManager.getSkinnedString(13350), "French"), toast());
		// Choosing the language package changes the locale in the player's configuration as well.
		assertEquals("fr", ui.getResources().getConfiguration().locale.getLanguage());
		assertEquals(1009, shadowOf(pref).getResultCode());
		// The player takes the result and builds its option menu anew, with the same entries.
		int iEntries = ((ViewGroup) popupOf(ui)).getChildCount();
		shadowOf(ui).receiveResult(settings, 1009, null);
		assertEquals(iEntries, ((ViewGroup) popupOf(ui)).getChildCount());

		// The download button of the picker searches the store for the prefix.
		click(pref, "prefSkinName");
		// The picker's negative button searches the store for the skin package prefix.
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://search?q=" + CSkinManager.STR_SEARCH_PKG, shadowOf(pref).getNextStartedActivity().getDataString());
	}

	@Test
	public void folderScanExclusionRescansWithoutTheFolder() throws Exception {
		// Writes the track into Music, then moves it into a sibling Podcasts folder, so the scan
		// finds 3 tracks in two folders.
		File talk = PlayerHost.writeTrack("talk.wav", "Talk", "Host", "Show", 3);
		File podcasts = new File(talk.getParentFile().getParentFile(), "Podcasts");
		podcasts.mkdirs();
		talk.renameTo(new File(podcasts, "talk.wav"));
		startPlayer();
		CCommandFramework cf = new CCommandFramework();
		assertEquals(3, cf.Pellatia_Command_CheckNoRecords());

		PreferencesUI pref = openSettings();
		click(pref, "prefKeySelTabsFSE");
		PreferenceScreen fse = pref.getPreferenceScreen();
		// Row 2 of the folder screen is Podcasts: its title is the folder name and its summary the
		// parent path.
		Preference box = fse.getPreference(2);
		assertEquals("Podcasts", box.getTitle().toString().trim());
		assertEquals(podcasts.getParent(), box.getSummary().toString().trim());
		// Unticking the folder and leaving makes settings finish and restart themselves with
		// FSE_TO_PREF set to 1.
		box.performClick(fse);
		back(pref);
		assertTrue(pref.isFinishing());
		Intent restart = shadowOf(pref).getNextStartedActivity();
		assertEquals(1, restart.getIntExtra("FSE_TO_PREF", 0));
		// The restarted settings show a rescan progress dialog; once it closes, 2 of the 3 tracks
		// remain.
		pref = Robolectric.buildActivity(PreferencesUI.class, restart).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(host.runUntil(() -> !progress.isShowing(), 10000));
		assertEquals(2, cf.Pellatia_Command_CheckNoRecords());
		assertEquals(CSkinManager.getSkinnedString(13423), toast());

		// The folder shows as left out; leaving the screen unchanged rescans nothing.
		click(pref, "prefKeySelTabsFSE");
		assertFalse(((CheckBoxPreference) pref.getPreferenceScreen().getPreference(2)).isChecked());
		back(pref);
		Robolectric.buildActivity(PreferencesUI.class, shadowOf(pref).getNextStartedActivity()).setup();
		// The latest dialog is still the earlier one, so leaving the folder screen unchanged
		// opened no new rescan dialog.
		assertTrue(progress == ShadowDialog.getLatestDialog());
	}

	@Test
	public void infoScreenStartsItsLinks() throws Exception {
		startPlayer();
		PreferencesUI pref = openSettings();
		click(pref, "prefMain2");
		// Clicking a nested screen replaces the activity's root screen, so later keys are looked
		// up within it.
		assertEquals("prefMain2", pref.getPreferenceScreen().getKey());
		click(pref, "prefKeywhatsNew");
		assertEquals(CSkinManager.getSkinnedString(13513), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(pref, "prefKeyRateApp");
		assertEquals("market://details?id=com.pellatia.empNew", shadowOf(pref).getNextStartedActivity().getDataString());
		click(pref, "prefKeyUserGuide");
		assertTrue(shadowOf(pref).getNextStartedActivity().getDataString().endsWith("/help.htm"));
		click(pref, "prefKeyFAQ");
		assertTrue(shadowOf(pref).getNextStartedActivity().getDataString().endsWith("/faq.htm"));
		click(pref, "prefKeyForum");
		assertTrue(shadowOf(pref).getNextStartedActivity().getDataString().contains("forum"));
		click(pref, "prefFeedback");
		assertTrue(shadowOf(pref).getNextStartedActivity().getDataString().endsWith("/contact.htm"));
		click(pref, "prefMoreApp");
		assertTrue(shadowOf(pref).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

		// Registers an app that takes SEND of text, so the share popup has an entry to tap.
		sendApp("com.example.mail", "com.example.mail.GmailCompose", "text/*");
		click(pref, "prefKeyShareApp");
		tap(CSkinManager.getSkinnedString(13146));
		// The started intent wraps the share intent in EXTRA_INTENT, aimed at the tapped app's
		// package.
		Intent share = shadowOf(pref).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.mail", share.getPackage());
		assertEquals(String.format(CSkinManager.getSkinnedString(13447), pref.getString(R.string.app_name)),
				share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** An installed app that takes SEND of this type. */
	static void sendApp(String pkg, String cls, String type) throws Exception {
		// Adds the activity and a SEND filter with the DEFAULT category and this MIME type, so the
		// package manager resolves SEND intents to it.
		ComponentName c = new ComponentName(pkg, cls);
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataType(type);
		pm.addIntentFilterForActivity(c, f);
	}

	// ---------------------------------------------------------------- the option menu

	void pause() throws Exception {
		// The play button toggles playback; the wait ends once the stored playback state reads
		// paused.
		ui.findViewById(CSkinManager.getObj(ui).getSkinId(CSkinManager.RS_ID_PELLATIA_IB_PLAY)).performClick();
		assertTrue(host.runUntil(() -> PreferenceManagerEx.isCurrentPlaybackStatePaused(prefs), 5000));
	}

	@Test
	public void rescanFastAndFullFromThePlayerMenu() throws Exception {
		startPlayer();
		// Refused while playing; the player starts playing at once.
		assertTrue(PreferenceManagerEx.isCurrentPlaybackStatePlayed(prefs));
		// Kept so that the check below can show the refused rescan opened no new alert.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		menu(ui, 13174);
		assertEquals(CSkinManager.getSkinnedString(13421), toast());
		assertTrue(last == ShadowAlertDialog.getLatestAlertDialog());

		pause();
		// Adds a third track while paused, so a fast rescan must count 3.
		PlayerHost.writeTrack("03 Night.wav", "Night", "Other Band", "Late", 6);
		menu(ui, 13174);
		// Row 0 of the rescan choice runs at once; its progress message ends as "3 " plus caption
		// 13360.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(host.runUntil(() -> !progress.isShowing(), 10000));
		assertEquals("3 " + CSkinManager.getSkinnedString(13360),
				((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		assertEquals(CSkinManager.getSkinnedString(13423), toast());
		assertEquals(3, new CCommandFramework().Pellatia_Command_CheckNoRecords());

		// The full rescan asks first. The player has started playing the first track again.
		pause();
		menu(ui, 13174);
		// Row 1 first asks for confirmation with message 13488; the positive button starts the
		// rescan.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(CSkinManager.getSkinnedString(13488), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		PlayerHost.answer(AlertDialog.BUTTON_POSITIVE);
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(host.runUntil(() -> !full.isShowing(), 10000));
		assertEquals(3, new CCommandFramework().Pellatia_Command_CheckNoRecords());
		// After the full rescan the player is on Morning, the first track, again.
		assertTrue(PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TRACKINFO).contains("Morning"));
	}

	@Test
	public void aboutDetailsDownloadsAndBuyFromThePlayerMenu() throws Exception {
		startPlayer();
		menu(ui, 13156);
		assertEquals(CSkinManager.getSkinnedString(13156) + " " + ui.getString(R.string.app_name) + ": "
				+ String.format(CSkinManager.getSkinnedString(13251), "2.12") + CSkinManager.getSkinnedString(13250),
				PlayerHost.dialogText());

		menu(ui, 13178);
		// The details list of the current track, Morning. Its 8000 Hz, 8-bit mono data gives 1
		// channel and 8000 × 8 / 1000 = 64 kbit/s.
		ListView details = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView01);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < details.getAdapter().getCount(); i++)
			rows.add((String) details.getAdapter().getItem(i));
		assertTrue(rows.contains(CSkinManager.getSkinnedString(13466) + "Morning"));
		assertTrue(rows.contains(String.format(CSkinManager.getSkinnedString(13465), "8000")));
		assertTrue(rows.contains(CSkinManager.getSkinnedString(13461) + "1"));
		assertTrue(rows.contains(String.format(CSkinManager.getSkinnedString(13460), "64")));
		// Dismissed so that later menu checks read the popup, not this dialog.
		ShadowDialog.getLatestDialog().dismiss();

		menu(ui, CSkinManager.RS_S_SPTSKINDOWNLOAD);
		assertEquals("market://search?q=com.pellatia.emp.skins.", shadowOf(ui).getNextStartedActivity().getDataString());
		menu(ui, CSkinManager.RS_S_STRLANGDOWNLOAD);
		assertEquals("market://search?q=com.pellatia.emp.languages.", shadowOf(ui).getNextStartedActivity().getDataString());
		// In the trial the menu offers the Unlocker.
		menu(ui, 13162);
		assertEquals("market://details?id=com.pellatia.empNewUnlocker", shadowOf(ui).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareATrackWithAMatchingApp() throws Exception {
		startPlayer();
		// Two apps take audio; the popup must list the mail one and leave out Editor.
		sendApp("com.example.mail", "com.example.mail.GmailCompose", "audio/*");
		sendApp("com.example.notes", "com.example.notes.Editor", "audio/*");
		menu(ui, 13444);
		// Only the apps that match a known service are listed.
		assertNull(find(popup(), "Editor"));
		tap(CSkinManager.getSkinnedString(13146));
		Intent chooser = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.mail", share.getPackage());
		// The stream is the file URI of the track now playing, Music/01 Morning.wav.
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Music/01 Morning.wav")),
				share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sortAndRingtoneOnTheTrackList() throws Exception {
		startPlayer();
		// The playlist button opens a popup; the entry with caption 13263 starts TrackListUI for a
		// result.
		ui.findViewById(CSkinManager.getObj(ui).getSkinId(CSkinManager.RS_ID_PELLATIA_IB_PLAYLIST)).performClick();
		PlayerHost.idle();
		tap(CSkinManager.getSkinnedString(13263));
		IntentForResult started = shadowOf(ui).getNextStartedActivityForResult();
		TrackListUI list = Robolectric.buildActivity(TrackListUI.class, started.intent).setup().get();
		menu(list, 13175);
		// Sort row 1 is stored as prefKeySortOrder 1 and puts Noon first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, prefs.getInt("prefKeySortOrder", 0));
		ListView lv = list.getListView();
		shadowOf(lv).populateItems();
		assertNotNull(find(lv.getChildAt(0), "Noon"));

		// Registers the provider under the authority "media" before the long click, so the app's
		// insert lands in rows.
		Robolectric.setupContentProvider(HostMediaStore.class, "media");
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		tap(CSkinManager.getSkinnedString(13179));
		assertEquals(String.format(CSkinManager.getSkinnedString(13190), "Noon"), toast());
		// The ringtone setting holds the inserted URI; its id is the row's index in
		// HostMediaStore.rows.
		Uri ringtone = Uri.parse(Settings.System.getString(ui.getContentResolver(), Settings.System.RINGTONE));
		ContentValues row = HostMediaStore.rows.get((int) ContentUris.parseId(ringtone));
		assertTrue(row.getAsString("_data").endsWith("02 Noon.wav") && row.getAsBoolean("is_ringtone"));
	}

	/** The host's media store, which the app adds the ringtone to. */
	public static class HostMediaStore extends ContentProvider {
		/**
		 * Shared by every instance and cleared in onCreate, so each registration starts empty; a
		 * row's id is its list index.
		 */
		static final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			rows.clear();
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			// Uses the URI's id as an index into rows; an id with no row throws
			// IndexOutOfBoundsException.
			return rows.get((int) ContentUris.parseId(uri)).getAsString("mime_type");
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The first insert gets id 0, the next 1, and so on.
			return ContentUris.withAppendedId(uri, rows.size() - 1);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- rate prompt, What's New

	/** The dialog shown with this title, or null. */
	static AlertDialog shown(int iTitleId) {
		// The first shown AlertDialog whose title equals the skinned string, whether or not it is
		// still showing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && CSkinManager.getSkinnedString(iTitleId).equals(shadowOf((AlertDialog) d).getTitle()))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void ratePromptAfterEnoughStartsAndWhatsNewAfterAnUpdate() throws Exception {
		// A score of 199 and a stored version of 2.11, older than the running 2.12, so both
		// prompts show on this start.
		prefs.edit().putFloat("prefKeyScore", 199).putString("prefAppVersionStr", "2.11").commit();
		startPlayer();
		// The latest dialog is What's New; the rate prompt is found by its title instead.
		assertEquals(CSkinManager.getSkinnedString(13513) + ": " + String.format(CSkinManager.getSkinnedString(13251), "2.12")
				+ CSkinManager.getSkinnedString(13512), PlayerHost.dialogText());
		shown(13403).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PlayerHost.idle();
		assertEquals("market://details?id=com.pellatia.empNew", shadowOf(ui).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean("prefKeyAlreadyRated", false));
	}

	@Test
	public void noPromptsBeforeEnoughStartsOrWithoutAnUpdate() throws Exception {
		// Score 197 and a stored version equal to the running one; the start raises the score to
		// 199 and neither prompt shows.
		prefs.edit().putFloat("prefKeyScore", 197).putString("prefAppVersionStr", "2.12").commit();
		startPlayer();
		assertNull(shown(13403));
		assertNull(shown(13513));
		assertEquals(199, prefs.getFloat("prefKeyScore", 0), 0);
	}
}
