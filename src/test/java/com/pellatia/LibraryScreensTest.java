package com.pellatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pellatia.PlayerHost.popup;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatia.empNew.R;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.FolderViewUI;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.ActionItem;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.ShadowCCommandFramework;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The library screens, opened from the player's playlists popup on four tracks
 * the test wrote, and the pick each hands back to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
	private final PlayerHost host = new PlayerHost();
	private final CCommandFramework cf = new CCommandFramework();
	private ActivityController<PlayerUI> player;
	private SharedPreferences pref;
	/** The player's request for the screen it opened, and whether the player is behind a screen. */
	private ShadowActivity.IntentForResult started;
	private boolean paused;

	@Before
	public void setUp() throws Exception {
		PlayerHost.newProcess();
		// The player clock stands nearly still, so no track ends while a test runs.
		ShadowCCommandFramework.setPlayerSpeed(0.001);
		new File(Environment.getExternalStorageDirectory(), "Music/Live").mkdirs();
		PlayerHost.writeTrack("01 Alpha.wav", "Alpha", "Ann", "First Light", 61);
		PlayerHost.writeTrack("02 Bravo.wav", "Bravo", "Ann", "Second Wind", 62);
		PlayerHost.writeTrack("03 Charlie.wav", "Charlie", "Ben", "First Light", 63);
		PlayerHost.writeTrack("Live/04 Delta.wav", "Delta", "Dee", "Live Set", 64);
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		FolderViewUI.invalidateFolderData(pref);
		AudioArtistUI.resetGroupData();
		player = PlayerHost.launch(PlayerHost.launcherIntent());
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(host.runUntil(() -> "01:01".equals(PlayerHost.text(player.get(), CSkinManager.RS_ID_PELLATIA_TV_TIMETOTAL)), 20000));
		assertEquals("Alpha", playing());
	}

	/** The player leaves the screen, so its spectrum polling stops before the next test. */
	@After
	public void tearDown() {
		if (!paused)
			player.pause();
	}

	/** All tracks with album and time, sorted descending, quick actions, a tap plays. */
	@Test
	public void allTracksSortAndPick() throws Exception {
		Activity tracks = open(13263);
		ListView lv = (ListView) list(tracks);
		assertEquals(Arrays.asList("Alpha|First Light|01:01|", "Bravo|Second Wind|01:02|",
				"Charlie|First Light|01:03|", "Delta|Live Set|01:04|"), rows(lv));

		menu(tracks, 13175);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		PlayerHost.idle();
		assertEquals("Delta|Live Set|01:04|", rows(lv).get(0));

		// The playing track may not be queued again; another track plays after it.
		quickAction(lv, 3, 13325);
		assertEquals(CSkinManager.getSkinnedString(13369), ShadowToast.getTextOfLatestToast());
		quickAction(lv, 2, 13376);
		assertEquals(CSkinManager.getSkinnedString(13377), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Alpha", "Bravo", "Bravo", "Charlie", "Delta"), titles(13, ""));

		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals(2, pick(tracks).getIntExtra("IndexNo", -1));
		assertEquals("Charlie", playing());
	}

	/** The artist tree, genres, the album grid and an album's tracks, whose Play all plays. */
	@Test
	public void artistsAlbumsAndGenres() throws Exception {
		Activity artists = open(13298);
		ExpandableListView tree = (ExpandableListView) list(artists);
		assertEquals(Arrays.asList("Ann (2 albums)|First Light (1)|Second Wind (1)|", "Ben (1 album)|First Light (1)|",
				"Dee (1 album)|Live Set (1)|"), groups(tree));
		tree.expandGroup(0);
		PlayerHost.idle();
		tree.performItemClick(tree.getChildAt(2), 2, tree.getItemIdAtPosition(2));
		Activity tracks = start(shadowOf(artists).getNextStartedActivityForResult().intent);
		assertEquals(Arrays.asList("Bravo|Ann|01:02|"), rows(list(tracks)));
		pressBack(tracks);
		back(pass(tracks, artists));
		Activity genres = open(13299);
		assertEquals(Arrays.asList("Other (4 songs)|"), groups((ExpandableListView) list(genres)));
		back(genres);

		// The grid shows every album, whatever library tabs the settings hide (here the artists).
		pref.edit().putBoolean("prefKeyTab2", false).commit();
		Activity grid = open(13297);
		assertEquals(Arrays.asList("First Light (2)|", "Live Set (1)|", "Second Wind (1)|"), rows(list(grid)));
		list(grid).performItemClick(list(grid).getChildAt(0), 0, 0);
		Activity album = start(shadowOf(grid).getNextStartedActivityForResult().intent);
		assertEquals(Arrays.asList("Alpha|Ann|01:01|", "Charlie|Ben|01:03|"), rows(list(album)));

		// Play all starts at the album's first track, whichever row was long-pressed before.
		quickAction((ListView) list(album), 1, -1);
		album.findViewById(R.id.pellatia_ib_playall).performClick();
		album = pass(album, grid);
		Intent picked = pick(album);
		assertEquals(0, picked.getIntExtra("IndexNo", -1));
		assertEquals("Alpha", picked.getStringExtra("TrackTitle"));
		assertEquals("Alpha", playing());
		assertEquals(Arrays.asList("Alpha", "Charlie"), titles(17, picked.getStringExtra("PlayListName")));

		// The grid's menu turns it into the list of albums, from now on.
		grid = open(13297);
		menu(grid, 13183);
		assertEquals("LIST", pref.getString("CustomView", ""));
		Activity albums = start(shadowOf(grid).getNextStartedActivityForResult().intent);
		assertEquals("First Light (2 songs)|", groups((ExpandableListView) list(albums)).get(0));
	}

	/** The group quick actions; an artist's header covers all its albums. */
	@Test
	public void groupQuickActions() throws Exception {
		Activity grid = open(13297);
		AbsListView cells = list(grid);
		quickAction(cells, 0, 13325);
		assertEquals(CSkinManager.getSkinnedString(13324), ShadowToast.getTextOfLatestToast());
		// Play after current: each group follows the current track in its own order, after the one before.
		quickAction(cells, 2, 13376);
		quickAction(cells, 0, 13376);
		assertEquals(Arrays.asList("Alpha", "Bravo", "Alpha", "Charlie", "Bravo", "Charlie", "Delta", "Alpha", "Charlie"),
				titles(13, ""));
		quickAction(cells, 0, 13389);
		addToNewFavourite("Light");
		assertEquals(Arrays.asList("Alpha", "Charlie"), titles(14, "Light"));
		back(grid);

		Activity artists = open(13298);
		ExpandableListView tree = (ExpandableListView) list(artists);
		quickAction(tree, 0, 13394);
		Intent picked = pick(artists);
		assertEquals(16, picked.getIntExtra("PlayListId", -1));
		assertEquals(Arrays.asList("Alpha", "Bravo"), titles(16, picked.getStringExtra("PlayListName")));
		assertEquals("Alpha", playing());

		// A popup shown once shows an action added after it too.
		QuickAction qa = new QuickAction(tree);
		qa.addActionItem(new ActionItem("One", null, v -> {}, 0));
		qa.show(1);
		qa.hide();
		boolean[] clicked = new boolean[1];
		qa.addActionItem(new ActionItem("Two", null, v -> clicked[0] = true, 1));
		qa.show(1);
		assertTrue(click(popup(), "Two") && clicked[0]);
	}

	/** Folders with their counts and paths; opening one lists its tracks, a tap plays. */
	@Test
	public void folderView() throws Exception {
		Activity folders = open(13333);
		// The path shown is the folder's parent, from the storage root on.
		List<String> rows = rows(list(folders));
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("Music(3)|"));
		assertTrue(rows.get(1), rows.get(1).startsWith("Live(1)|") && rows.get(1).endsWith("/Music|"));
		list(folders).performItemClick(list(folders).getChildAt(1), 1, 1);
		Activity tracks = start(shadowOf(folders).getNextStartedActivityForResult().intent);
		assertEquals(Arrays.asList("Delta|Live Set|01:04|"), rows(list(tracks)));
		list(tracks).performItemClick(list(tracks).getChildAt(0), 0, 0);
		Intent picked = pick(pass(tracks, folders));
		assertEquals(21, picked.getIntExtra("PlayListId", -1));
		assertEquals("Delta", playing());
	}

	/** The queue with the playing track marked; remove, drag, save as, a tap plays. */
	@Test
	public void nowPlayingQueue() throws Exception {
		Activity queue = open(13370);
		ListView lv = (ListView) list(queue);
		assertEquals(Arrays.asList("Alpha|First Light|01:01|", "Bravo|Second Wind|01:02|",
				"Charlie|First Light|01:03|", "Delta|Live Set|01:04|"), rows(lv));
		assertEquals(CSkinManager.getObj(queue).getSkinColor(4523), time(lv, 0));

		quickAction(lv, 1, 13414);
		assertEquals(CSkinManager.getSkinnedString(13188), ShadowToast.getTextOfLatestToast());
		drag(lv, 2, 0);
		assertEquals(Arrays.asList("Delta", "Alpha", "Charlie"), titles(13, ""));
		assertEquals("Alpha", playing());

		menu(queue, 13434);
		addToNewFavourite("Queue");
		assertEquals(Arrays.asList("Delta", "Alpha", "Charlie"), titles(14, "Queue"));

		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertEquals(5, pick(queue).getIntExtra("CallFromNotification", -1));
		assertEquals("Charlie", playing());
	}

	/**
	 * The resume bar shows the list and track playing, follows a track change, and a tap
	 * returns to the player, also from an album's tracks; a screen opened after the change still fills.
	 */
	@Test
	public void resumeBar() throws Exception {
		Activity tracks = open(13263);
		assertEquals("All tracks|Alpha|", bar(tracks));
		// Past the limited mode's 20 s the track ends, and Bravo plays.
		ShadowCCommandFramework.advancePlayerClock(21000);
		assertTrue(host.runUntil(() -> bar(tracks).equals("All tracks|Bravo|"), 10000));

		tracks.findViewById(R.id.generic_ib_extraMenu).performClick();
		assertTrue(click(popup(), CSkinManager.getSkinnedString(13297)));
		Activity grid = start(shadowOf(tracks).getNextStartedActivityForResult().intent);
		assertEquals(3, list(grid).getAdapter().getCount());
		assertEquals("All tracks|Bravo|", bar(grid));
		list(grid).performItemClick(list(grid).getChildAt(0), 0, 0);
		Activity album = start(shadowOf(grid).getNextStartedActivityForResult().intent);
		assertEquals("All tracks|Bravo|", bar(album));
		ShadowCCommandFramework.advancePlayerClock(21000);
		assertTrue(host.runUntil(() -> bar(album).equals("All tracks|Charlie|"), 10000));
		album.findViewById(R.id.tracklist_resume_bar).performClick();
		assertEquals(2, pick(pass(pass(album, grid), tracks)).getIntExtra("CallFromNotification", -1));
		assertEquals("Charlie", playing());
	}

	/**
	 * Group stepping after a rescan has dropped the group data: the next group's list is named
	 * after the group list, and each group is stepped once.
	 */
	@Test
	public void groupSteppingAfterARescan() throws Exception {
		AudioArtistUI.resetGroupData();
		assertEquals("Albums - Live Set", AudioArtistUI.MoveToNewGroup(17, pref, 0));
		assertEquals(Arrays.asList("Delta"), titles(17, "Albums - Live Set"));
		assertEquals("Albums - Second Wind", AudioArtistUI.MoveToNewGroup(17, pref, 0));
		assertEquals("Albums - First Light", AudioArtistUI.MoveToNewGroup(17, pref, 0));
		assertEquals(0, AudioArtistUI.getGroupPosition(pref));
	}

	/**
	 * A drag in the queue keeps the playing track playing after a track change has refreshed the
	 * rows of the scrolled list, and a track queued twice moves the copy that was dragged.
	 */
	@Test
	public void nowPlayingDragKeepsThePlayingTrack() throws Exception {
		Activity grid = open(13297);
		quickAction(list(grid), 0, 13325);
		back(grid);
		Activity queue = open(13370);
		ListView lv = (ListView) list(queue);
		lv.setSelection(1);
		PlayerHost.idle();
		// Past the limited mode's 20 s the track ends: Bravo plays, and the service refreshes the rows.
		ShadowCCommandFramework.advancePlayerClock(21000);
		assertTrue(host.runUntil(() -> "Bravo".equals(pref.getString("lptTitle", "")), 10000));
		assertEquals(CSkinManager.getObj(queue).getSkinColor(4523), time(lv, 1));
		assertEquals(CSkinManager.getObj(queue).getSkinColor(4516), time(lv, 4));
		drag(lv, 4, 1);
		List<String> order = titles(13, "");
		assertEquals(Arrays.asList("Alpha", "Alpha", "Bravo", "Charlie", "Delta", "Charlie"), order);
		assertEquals("Bravo", playing());
	}

	// ---------------------------------------------------------------- helpers

	/** The title of the current track of now playing, which the engine plays. */
	private String playing() {
		int[] index = new int[1];
		cf.Pellatia_Command_GetTrackInfo(0, 9, index);
		List<String> queue = titles(13, "");
		return index[0] < 0 || index[0] >= queue.size() ? "" : queue.get(index[0]);
	}

	/** Opens the playlists popup of the player, picks the item (a skinned string id), shows the screen. */
	private Activity open(int item) throws Exception {
		PlayerUI ui = player.get();
		ui.findViewById(CSkinManager.getObj(ui).getSkinId(CSkinManager.RS_ID_PELLATIA_IB_PLAYLIST)).performClick();
		PlayerHost.idle();
		assertTrue(click(popup(), CSkinManager.getSkinnedString(item)));
		started = shadowOf(ui).getNextStartedActivityForResult();
		player.pause();
		paused = true;
		Activity a = start(started.intent);
		player.stop();
		return a;
	}

	/** Creates and shows the screen an intent names, and waits for its list to fill. */
	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		assertTrue(host.runUntil(() -> list(a).getAdapter() != null, 10000));
		return a;
	}

	/** Hands a finished screen's result to the screen that started it; returns that one. */
	private static Activity pass(Activity screen, Activity caller) {
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		PlayerHost.idle();
		return caller;
	}

	/** Hands the screen's result 999 back to the player, which resumes; the result's data. */
	private Intent pick(Activity screen) throws Exception {
		assertEquals(999, shadowOf(screen).getResultCode());
		return toPlayer(screen);
	}

	/** Leaves the screen with Back, back to the player. */
	private void back(Activity screen) throws Exception {
		pressBack(screen);
		toPlayer(screen);
	}

	private static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private Intent toPlayer(Activity screen) throws Exception {
		assertTrue(screen.isFinishing());
		Intent data = shadowOf(screen).getResultIntent();
		shadowOf(player.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(), data);
		player.restart().resume();
		paused = false;
		PlayerHost.idle();
		return data;
	}

	private static AbsListView list(Activity a) {
		View v = a.findViewById(android.R.id.list);
		if (v == null)
			v = a.findViewById(R.id.audio_grid);
		if (v == null)
			v = a.findViewById(R.id.artist_listView);
		return (AbsListView) v;
	}

	/** Opens the screen's option menu and picks the item (a skinned string id). */
	private static void menu(Activity a, int item) {
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(click(popup(), CSkinManager.getSkinnedString(item)));
	}

	/** Long-presses a row and picks the quick action (a skinned string id), or closes it with Back (-1). */
	private static void quickAction(AbsListView lv, int position, int action) {
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, position, lv.getItemIdAtPosition(position));
		PlayerHost.idle();
		if (action == -1) {
			Activity a = (Activity) lv.getContext();
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			assertTrue(click(popup(), CSkinManager.getSkinnedString(action)));
		}
	}

	/** Picks "new list" in the add-to-favourites menu and names the list. */
	private static void addToNewFavourite(String name) {
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		if (menu.findViewById(R.id.edt_url) == null) {
			shadowOf(menu).clickOnItem(0);
			PlayerHost.idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_url)).setText(name);
		PlayerHost.answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** Drags a row of the touch list by its image onto another row, both on screen. */
	private static void drag(ListView lv, int from, int to) {
		View src = lv.getChildAt(from - lv.getFirstVisiblePosition());
		View grab = src.findViewById(R.id.iImage);
		View dst = lv.getChildAt(to - lv.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, grab.getLeft() + 1,
				src.getTop() + src.getHeight() / 2f, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, lv.getWidth() / 2f,
				dst.getTop() + dst.getHeight() / 2f, 0));
		PlayerHost.idle();
	}

	/** Clicks the first view under root that shows text and takes clicks (itself or a parent). */
	private static boolean click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.hasOnClickListeners()) {
					v.performClick();
					PlayerHost.idle();
					return true;
				}
			}
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (click(((ViewGroup) root).getChildAt(i), text))
				return true;
		}
		return false;
	}

	/** The text of the resume bar. */
	private static String bar(Activity a) {
		return texts(a.findViewById(R.id.tracklist_resume_bar));
	}

	/** The colour of the time of a row on screen. */
	private static int time(ListView lv, int position) {
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.iTime)).getCurrentTextColor();
	}

	/** The texts of a list's rows, each as "text|text|". */
	private static List<String> rows(AbsListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(texts(lv.getAdapter().getView(i, null, lv)));
		return l;
	}

	/** The texts of each group of a tree with its children. */
	private static List<String> groups(ExpandableListView tree) {
		ExpandableListAdapter ad = tree.getExpandableListAdapter();
		List<String> l = new ArrayList<String>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			String s = texts(ad.getGroupView(g, false, null, tree));
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				s += texts(ad.getChildView(g, c, false, null, tree));
			l.add(s);
		}
		return l;
	}

	private static String texts(View v) {
		if (v instanceof TextView)
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** The titles of an engine list. */
	private List<String> titles(int type, String name) {
		List<String> l = new ArrayList<String>();
		int[] id = new int[1];
		for (int i = 0; i < cf.Pellatia_Command_GetTrackCount(type, name); i++) {
			cf.Pellatia_Command_GetTrackList(type, name, i, 1, id, new int[1]);
			l.add(cf.Pellatia_Command_GetTrackInfo(id[0], 3, ""));
		}
		return l;
	}
}
