package com.pellatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pellatia.PlayerHost.find;
import static com.pellatia.PlayerHost.popup;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pellatia.empNew.R;
import com.pellatia.library.FavoriteAddUI;
import com.pellatia.library.FavoriteTrackListUI;
import com.pellatia.library.FavoriteUI;
import com.pellatia.library.NowPlayingUI;
import com.pellatia.library.RateTrackListUI;
import com.pellatia.library.RateTrackUI;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CSkinManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Favourite lists, a favourite list, the playing track to a list, ratings. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	final ArrayDeque<Intent> requests = new ArrayDeque<>();
	final List<File> files = new ArrayList<>();
	PlayerUI player;

	@Before
	public void setUp() throws Exception {
		PlayerHost.newProcess();
	}

	/** Morning, Noon, Night and more tracks up to n on the card; the player starts and shows the first. */
	void startPlayer(int n) throws Exception {
		files.add(PlayerHost.writeTrack("01 Morning.wav", "Morning", "The Examples", "First Light", 4));
		files.add(PlayerHost.writeTrack("02 Noon.wav", "Noon", "The Examples", "First Light", 5));
		files.add(PlayerHost.writeTrack("03 Night.wav", "Night", "Other Band", "Late", 6));
		for (int i = 4; i <= n; i++)
			files.add(PlayerHost.writeTrack(String.format("%02d T.wav", i), String.format("Track %02d", i), "B", "C", 3));
		ActivityController<PlayerUI> c = PlayerHost.launch(PlayerHost.launcherIntent());
		player = c.get();
		screens.push(c);
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(new PlayerHost().runUntil(() -> "00:04".equals(PlayerHost.text(player, CSkinManager.RS_ID_PELLATIA_TV_TIMETOTAL)), 20000));
		// The first run ends its start with the What's New dialog.
		assertTrue(new PlayerHost().runUntil(() -> PlayerHost.dialogText().startsWith(s(13513)), 10000));
		PlayerHost.answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** Taps the view showing text (or the row or item holding it). */
	static void tap(View root, String text) {
		View v = find(root, text);
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
		PlayerHost.idle();
	}

	static String s(int iSkinnedString) {
		return CSkinManager.getSkinnedString(iSkinnedString);
	}

	/** The screen's option menu, then its item. */
	void menu(String item) {
		Activity a = screens.peek().get();
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		tap(popup(), item);
	}

	/** Types text into the dialog's name field and presses its button. */
	static void name(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edt_url)).setText(text);
		PlayerHost.answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** The row at pos, scrolled into view. */
	static View row(ListView lv, int pos) {
		if (pos < lv.getFirstVisiblePosition() || pos > lv.getLastVisiblePosition()) {
			lv.setSelection(pos);
			PlayerHost.idle();
		}
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	static String rowText(ListView lv, int pos, int id) {
		return ((TextView) row(lv, pos).findViewById(id)).getText().toString();
	}

	static void longPress(ListView lv, int pos, String action) {
		row(lv, pos).performLongClick();
		PlayerHost.idle();
		tap(popup(), action);
	}

	/** The screen that the one on top started for a result opens. */
	<T extends Activity> T open(Class<T> cls) {
		Intent i = shadowOf(screens.peek().get()).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), i.getComponent().getClassName());
		screens.peek().pause().stop();
		requests.push(i);
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		screens.push(c);
		PlayerHost.idle();
		return c.get();
	}

	/** The screen on top has finished: its result goes to the one below, which comes back. */
	Activity back() {
		Activity child = screens.pop().get();
		assertTrue(child.isFinishing());
		ActivityController<? extends Activity> parent = screens.peek();
		parent.restart();
		shadowOf(parent.get()).receiveResult(requests.pop(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		parent.resume();
		PlayerHost.idle();
		return parent.get();
	}

	/** The first n ids of the list of all tracks (by title: Morning, Night, Noon, Track 04...). */
	static int[] ids(int n) {
		int[] ids = new int[n];
		new CCommandFramework().Pellatia_Command_GetTrackList(0, "", 0, n, ids, new int[n]);
		return ids;
	}

	/** The ids of favourite list name. */
	static int[] list(String name) {
		CCommandFramework cf = new CCommandFramework();
		int[] ids = new int[cf.Pellatia_Command_GetTrackCount(14, name)];
		cf.Pellatia_Command_GetTrackList(14, name, 0, ids.length, ids, new int[ids.length]);
		return ids;
	}

	static boolean checked(ListView lv, int pos) {
		return ((CheckBox) row(lv, pos).findViewById(R.id.favadd_checkbox)).isChecked();
	}

	/** Drags a row by its art to the place of another. */
	static void drag(ListView lv, int from, int to) {
		View grab = row(lv, from).findViewById(R.id.iImage);
		float x = grab.getLeft() + grab.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row(lv, from).getTop() + 2, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, row(lv, to).getTop() + 2, 0));
		PlayerHost.idle();
	}

	/** The favourites screen, from the player's playlists popup. */
	FavoriteUI openFavorites() {
		press(CSkinManager.RS_ID_PELLATIA_IB_PLAYLIST);
		tap(popup(), s(13328));
		return open(FavoriteUI.class);
	}

	/** The favourite list on the favourites screen's third row, from the player. */
	FavoriteTrackListUI openList() {
		ListView lv = openFavorites().getListView();
		lv.performItemClick(row(lv, 2), 2, 2);
		return open(FavoriteTrackListUI.class);
	}

	static int nowPlayingIndex() {
		int[] i = new int[1];
		new CCommandFramework().Pellatia_Command_GetTrackInfo(0, 9, i);
		return i[0];
	}

	static String heading(Activity a) {
		return ((TextView) a.findViewById(R.id.generic_tv_title)).getText().toString();
	}

	/** Presses a button of the player. */
	void press(int iSkinnedId) {
		player.findViewById(CSkinManager.getObj(player).getSkinId(iSkinnedId)).performClick();
		PlayerHost.idle();
	}

	/** Waits until the player shows the track. */
	void playing(String title) throws Exception {
		assertTrue(new PlayerHost().runUntil(() -> PlayerHost.text(player, CSkinManager.RS_ID_PELLATIA_TV_TRACKINFO).contains(title), 10000));
	}

	/** Picks an item of the list dialog on screen. */
	static void pick(int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getListView().performItemClick(d.getListView().getChildAt(item), item, item);
		PlayerHost.idle();
	}

	static int stars(int id) {
		int[] r = new int[1];
		new CCommandFramework().Pellatia_Command_GetTrackInfo(id, 18, r);
		return r[0];
	}

	/** Rates the playing track from the player's menu. */
	void rate(int stars, String title, int toast) {
		menu(s(13408));
		RateTrackUI rate = open(RateTrackUI.class);
		assertEquals(title, ((TextView) rate.findViewById(R.id.ratetrack_tv_title)).getText().toString());
		((RatingBar) rate.findViewById(R.id.ratetrack_rb_stars)).setRating(stars);
		tap(rate.getWindow().getDecorView(), s(13408));
		assertEquals(String.format(s(13187), s(toast)), ShadowToast.getTextOfLatestToast());
		back();
	}

	/** A MediaStore with two device playlists, "Road" and "Home", each holding the given tracks. */
	public static class DevicePlaylists extends ContentProvider {
		final List<File> members;

		DevicePlaylists(List<File> members) {
			this.members = members;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if ("members".equals(uri.getLastPathSegment())) {
				for (File f : members)
					c.addRow(new Object[] { f.getAbsolutePath() });
			} else if ("playlists".equals(uri.getLastPathSegment())) {
				c.addRow(new Object[] { 5, "Road" });
				c.addRow(new Object[] { 6, "Home" });
			}
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void favouriteLists() throws Exception {
		startPlayer(3);
		FavoriteUI fav = openFavorites();
		ListView lv = fav.getListView();
		assertEquals(s(13410), rowText(lv, 0, R.id.iTitle));
		assertEquals("3 " + s(13455), rowText(lv, 0, R.id.iMetadata));
		assertEquals(s(13411), rowText(lv, 1, R.id.iTitle));

		// Create "Mix": its name, then every track through "Check all"; the new list opens.
		menu(s(13160));
		name("Mix");
		FavoriteAddUI add = open(FavoriteAddUI.class);
		add.getListView().performItemClick(row(add.getListView(), 0), 0, 0);
		tap(add.getWindow().getDecorView(), s(13252));
		back();
		FavoriteTrackListUI list = open(FavoriteTrackListUI.class);
		assertEquals("Mix", list.getIntent().getStringExtra("PlayListName"));
		list.finish();
		back();
		lv = fav.getListView();
		assertEquals(3, lv.getCount());
		assertEquals("Mix", rowText(lv, 2, R.id.iTitle));
		assertEquals("3 " + s(13455), rowText(lv, 2, R.id.iMetadata));

		// Import the device's playlists: "Road" and "Home" come in with their two tracks each.
		ShadowContentResolver.registerProviderInternal("media", new DevicePlaylists(files.subList(1, 3)));
		menu(s(13168));
		assertEquals(s(13341), ShadowToast.getTextOfLatestToast());
		assertEquals(5, lv.getCount());
		assertEquals("Road", rowText(lv, 4, R.id.iTitle));
		assertEquals("2 " + s(13455), rowText(lv, 4, R.id.iMetadata));

		// Delete "Home" by long press, and "Mix" through the menu's multi-choice list.
		longPress(lv, 2, s(13396));
		assertEquals(4, lv.getCount());
		menu(s(13165));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getListView().performItemClick(d.getListView().getChildAt(0), 0, 0);
		PlayerHost.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, lv.getCount());
		assertEquals("Road", new CCommandFramework().Pellatia_Command_GetFavoriteCount(14, new int[1], null)[0]);

		// Play all of "Road": the player plays its first track.
		longPress(lv, 2, s(13394));
		back();
		playing("Noon");
	}

	@Test
	public void aFavouriteList() throws Exception {
		startPlayer(12);
		int[] ids = ids(12);
		new CCommandFramework().Pellatia_Command_CreateCustomPlayList(14, "Mix", ids, 11, 0);
		FavoriteTrackListUI list = openList();
		ListView lv = list.getListView();
		assertEquals("Mix (11 " + s(13455) + ")", heading(list));
		assertEquals("Morning", rowText(lv, 0, R.id.iTitle));

		// Rename it "Trip".
		menu(s(13166));
		name("Trip");
		assertEquals("Trip (11 " + s(13455) + ")", heading(list));
		assertEquals("Trip", new CCommandFramework().Pellatia_Command_GetFavoriteCount(14, new int[1], null)[0]);

		// Play from its second track: the player plays the list from there.
		lv.performItemClick(row(lv, 1), 1, 1);
		back();
		back();
		playing("Night");

		// Modify it: the picker shows its tracks ticked, the playing one locked; with the list
		// scrolled, untick and tick the first row in view; tick the last track, and all are ticked.
		list = openList();
		lv = list.getListView();
		menu(s(13170));
		FavoriteAddUI add = open(FavoriteAddUI.class);
		ListView alv = add.getListView();
		assertTrue(checked(alv, 11));
		assertTrue(!checked(alv, 12));
		alv.performItemClick(row(alv, 2), 2, 2);
		assertTrue(checked(alv, 2));
		alv.setSelection(5);
		PlayerHost.idle();
		alv.performItemClick(row(alv, 5), 5, 5);
		alv.performItemClick(row(alv, 5), 5, 5);
		assertTrue(checked(alv, 5));
		alv.performItemClick(row(alv, 12), 12, 12);
		assertTrue(checked(alv, 0));
		tap(add.getWindow().getDecorView(), s(13170));
		back();
		assertEquals("Trip (12 " + s(13455) + ")", heading(list));
		assertEquals(12, list("Trip").length);

		// Drag with the list scrolled: it stays scrolled. Drag the playing row: playback follows.
		lv.setSelection(3);
		PlayerHost.idle();
		drag(lv, 4, 6);
		assertEquals(3, lv.getFirstVisiblePosition());
		assertEquals(ids[5], list("Trip")[4]);
		assertEquals(ids[4], list("Trip")[6]);
		drag(lv, 1, 3);
		assertEquals(ids[1], list("Trip")[3]);
		assertEquals(3, nowPlayingIndex());

		// Remove a track: refused for the playing one, done for another.
		longPress(lv, 3, s(13395));
		assertEquals(s(13485), ShadowToast.getTextOfLatestToast());
		longPress(lv, 0, s(13395));
		assertEquals("Trip (11 " + s(13455) + ")", heading(list));
		assertEquals(ids[2], list("Trip")[0]);
	}

	@Test
	public void namesInUseAndEmptyChoicesAreRefused() throws Exception {
		startPlayer(3);
		new CCommandFramework().Pellatia_Command_CreateCustomPlayList(14, "Road", ids(3), 3, 0);
		FavoriteUI fav = openFavorites();

		// A list with no track is not made; a name in use (in any case) is not taken again.
		menu(s(13160));
		name("Mix");
		FavoriteAddUI add = open(FavoriteAddUI.class);
		tap(add.getWindow().getDecorView(), s(13252));
		assertEquals(s(13498), ShadowToast.getTextOfLatestToast());
		add.getListView().performItemClick(row(add.getListView(), 1), 1, 1);
		tap(add.getWindow().getDecorView(), s(13252));
		back();
		open(FavoriteTrackListUI.class).finish();
		back();
		menu(s(13160));
		name("road");
		assertEquals(s(13504), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(fav).getNextStartedActivityForResult());
		assertEquals(3, list("Road").length);

		// Renamed to its own name or to another list's, it keeps its name; while it plays, no rename.
		fav.getListView().performItemClick(row(fav.getListView(), 2), 2, 2);
		FavoriteTrackListUI mix = open(FavoriteTrackListUI.class);
		menu(s(13166));
		name("MIX");
		assertEquals(s(13508), ShadowToast.getTextOfLatestToast());
		menu(s(13166));
		name("ROAD");
		assertEquals(s(13509), ShadowToast.getTextOfLatestToast());
		mix.getListView().performItemClick(row(mix.getListView(), 0), 0, 0);
		back();
		back();
		openList();
		menu(s(13166));
		assertEquals(String.format(s(13507), "Mix"), ShadowToast.getTextOfLatestToast());
		assertEquals("Mix", new CCommandFramework().Pellatia_Command_GetFavoriteCount(14, new int[1], null)[1]);
	}

	@Test
	public void addThePlayingTrack() throws Exception {
		startPlayer(3);
		int[] ids = ids(3);
		press(CSkinManager.RS_ID_PELLATIA_IB_NEXT);
		playing("Night");

		// A new list: the dialog offers only "New list" while there is none.
		press(CSkinManager.RS_ID_PELLATIA_IB_FAVORITE);
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		pick(0);
		name("Mix");
		assertEquals(String.format(s(13259), "Mix"), ShadowToast.getTextOfLatestToast());
		assertEquals(ids[1], list("Mix")[0]);

		// An existing list.
		press(CSkinManager.RS_ID_PELLATIA_IB_PREV);
		playing("Morning");
		press(CSkinManager.RS_ID_PELLATIA_IB_FAVORITE);
		pick(1);
		assertTrue(new PlayerHost().runUntil(() -> String.format(s(13256), "Mix").equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(ids[0], list("Mix")[1]);

		// Now playing's "Save as" under the name of a list adds to that list.
		press(CSkinManager.RS_ID_PELLATIA_IB_PLAYLIST);
		tap(popup(), s(13370));
		open(NowPlayingUI.class);
		menu(s(13434));
		name("Mix");
		assertEquals(String.format(s(13191), "Mix"), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.toString(new int[] { ids[1], ids[0], ids[2] }), Arrays.toString(list("Mix")));
	}

	@Test
	public void ratings() throws Exception {
		startPlayer(3);
		int[] ids = ids(3);
		rate(4, "Morning", 13400);
		press(CSkinManager.RS_ID_PELLATIA_IB_NEXT);
		playing("Night");
		rate(2, "Night", 13401);
		press(CSkinManager.RS_ID_PELLATIA_IB_NEXT);
		playing("Noon");
		rate(5, "Noon", 13404);
		assertEquals(2, stars(ids[1]));

		// The by-rating list: the rated tracks with their stars, best first; sorted the other way.
		press(CSkinManager.RS_ID_PELLATIA_IB_PLAYLIST);
		tap(popup(), s(13300));
		RateTrackListUI byRating = open(RateTrackListUI.class);
		ListView lv = byRating.getListView();
		assertTrue(new PlayerHost().runUntil(() -> lv.getCount() == 3, 5000));
		assertEquals("Noon", rowText(lv, 0, R.id.ratetracklist_tv_title));
		assertEquals(4f, ((RatingBar) row(lv, 1).findViewById(R.id.ratetracklist_rb_stars)).getRating(), 0f);
		menu(s(13175));
		pick(1);
		assertEquals("Night", rowText(lv, 0, R.id.ratetracklist_tv_title));

		// Rate a row: the rating screen names that track, and Reset takes it off the list.
		longPress(lv, 0, s(13408));
		RateTrackUI rate = open(RateTrackUI.class);
		assertEquals("Night", ((TextView) rate.findViewById(R.id.ratetrack_tv_title)).getText().toString());
		((RatingBar) rate.findViewById(R.id.ratetrack_rb_stars)).setRating(0);
		tap(rate.getWindow().getDecorView(), s(13407));
		assertEquals(0, stars(ids[1]));
		back();
		assertTrue(new PlayerHost().runUntil(() -> lv.getCount() == 2, 5000));

		// Enqueue, add to a new favourite list, and play the first row (Morning).
		longPress(lv, 0, s(13325));
		assertEquals(s(13324), ShadowToast.getTextOfLatestToast());
		assertEquals(4, new CCommandFramework().Pellatia_Command_GetTrackCount(13, ""));
		longPress(lv, 0, s(13389));
		pick(0);
		name("Best");
		assertEquals(ids[0], list("Best")[0]);
		longPress(lv, 0, s(13393));
		back();
		playing("Morning");
	}
}
