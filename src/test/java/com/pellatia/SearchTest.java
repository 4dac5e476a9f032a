/*
 * Drives the player's search path under Robolectric. setUp puts three tagged WAV tracks on the SD
 * card, launches PlayerUI past its first dialog and waits until the first track is loaded. Each
 * test then either opens search from the option menu or builds searchMusic from a search or view
 * intent. SystemSearch supplies the searchable info that Robolectric's search service lacks, and
 * suggestions() calls that service's getSuggestions so the app's provider is asked as the system
 * would ask it. rows, click and find read and drive the views that the activities build.
 */
package com.pellatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.pellatia.empNew.R;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.searchMusic;

import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The search screen and its suggestions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.SystemSearch.class)
public class SearchTest {
	/** The system's search service, which Robolectric leaves out: the app's default searchable activity. */
	@Implements(SearchManager.class)
	public static class SystemSearch extends ShadowSearchManager {
		/**
		 * The component is ignored: every caller gets the app's default searchable activity, so a
		 * search view in any activity is set up the same way.
		 */
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName c) {
			return searchable();
		}

		/**
		 * Builds SearchableInfo from the application's android.app.default_searchable meta-data
		 * and that activity's own meta-data. Both are passed to the hidden static
		 * SearchableInfo.getActivityMetaData through reflection, with 0 as its int argument. A
		 * name that the package manager cannot find yields null.
		 */
		static SearchableInfo searchable() {
			try {
				Application app = RuntimeEnvironment.getApplication();
				PackageManager pm = app.getPackageManager();
				String name = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
						.getString("android.app.default_searchable");
				ActivityInfo ai = pm.getActivityInfo(new ComponentName(app, name), PackageManager.GET_META_DATA);
				return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
						ClassParameter.from(Context.class, app), ClassParameter.from(ActivityInfo.class, ai),
						ClassParameter.from(int.class, 0));
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
	}

	private ActivityController<PlayerUI> player;
	/**
	 * runUntil stores the AudioService it creates in this object, so later waits in the same test
	 * reuse that service and create no second one.
	 */
	private final PlayerHost host = new PlayerHost();

	@Before
	public void setUp() throws Exception {
		// Clears the statics that earlier tests left behind, before any file is written or
		// activity launched.
		PlayerHost.newProcess();
		// Tracks of 4, 5 and 6 seconds. Two share the artist The Examples, so a search for
		// "examples" must list Morning and Night Song, and only Night Song contains "nig".
		PlayerHost.writeTrack("01 Morning.wav", "Morning", "The Examples", "First Light", 4);
		PlayerHost.writeTrack("02 Noon.wav", "Noon", "Other Band", "Midday", 5);
		PlayerHost.writeTrack("03 Night.wav", "Night Song", "The Examples", "Dark", 6);
		player = PlayerHost.launch(PlayerHost.launcherIntent());
		// The launch leaves a dialog on screen; its negative button dismisses it.
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		// 00:04 is the first track's length (32000 data bytes at 8000 a second). The wait ends
		// only once runUntil has created the service and the track is loaded; 20 s leaves room for
		// the first scan.
		assertTrue(host.runUntil(() -> "00:04".equals(PlayerHost.text(player.get(), CSkinManager.RS_ID_PELLATIA_TV_TIMETOTAL)), 20000));
	}

	/** The player's menu item Search: the wait dialog while the search database is built, and the system search. */
	private SearchView openSearch(boolean waitForTheDatabase) throws InterruptedException {
		player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(click(PlayerHost.popup(),
				CSkinManager.getSkinnedString(13438)));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Choosing search shows a ProgressDialog and then the search dialog, so the wait dialog is
		// the next-to-last shown dialog and the search UI is the last one.
		final ProgressDialog wait = (ProgressDialog) shown.get(shown.size() - 2);
		assertEquals(CSkinManager.getSkinnedString(13440), shadowOf(wait).getMessage());
		// Without this wait the database is still being built, which
		// whileTheSearchDatabaseIsBuiltNeitherSearchNorSuggestionsRun needs.
		if (waitForTheDatabase)
			assertTrue(host.runUntil(() -> !wait.isShowing(), 5000));
		return find(shown.get(shown.size() - 1).getWindow().getDecorView(), SearchView.class);
	}

	@Test
	public void searchScreenListsTheMatchesAndPlaysOne() throws Exception {
		// Submitting (true) makes the search view start searchMusic from the player; the next line
		// collects that intent.
		openSearch(true).setQuery("examples", true);
		Intent search = shadowOf(player.get()).getNextStartedActivity();
		// Pauses and stops the player as a screen in front would; restart().resume() below brings
		// it back to show the chosen track.
		player.pause().stop();
		searchMusic screen = Robolectric.buildActivity(searchMusic.class, search).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Lays out the list's rows so that getChildAt and rows() see them.
		shadowOf(list).populateItems();
		assertEquals("Morning|Artist: The Examples|Night Song|Artist: The Examples|", rows(list));
		assertEquals(R.drawable.album, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

		// Row 1 is Night Song; the tap opens a popup whose entry with caption 13393 plays it and
		// finishes the search screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(click(PlayerHost.popup(),
				CSkinManager.getSkinnedString(13393)));
		assertTrue(screen.isFinishing());
		player.restart().resume();
		// 00:06 is Night Song's length, so this waits until the player has switched to that track.
		assertTrue(host.runUntil(() -> "00:06".equals(PlayerHost.text(player.get(), CSkinManager.RS_ID_PELLATIA_TV_TIMETOTAL)), 10000));
		assertEquals("Title: Night Song", PlayerHost.text(player.get(), CSkinManager.RS_ID_PELLATIA_TV_TRACKINFO));
		// The one-track list is the one-off list 15, not a list type (row 1 + 15 is the artist group).
		assertEquals(15, PreferenceManager.getDefaultSharedPreferences(player.get()).getInt("PlayListId", -1));
	}

	@Test
	public void suggestionOpensItsResult() throws Exception {
		SearchView view = openSearch(true);
		// Sets the text without submitting, so no search activity starts.
		view.setQuery("nig", false);
		Cursor c = suggestions("nig");
		assertEquals(1, c.getCount());
		// Hands the cursor to the view's adapter directly, so getView binds row 0 from it.
		view.getSuggestionsAdapter().changeCursor(c);
		View row = view.getSuggestionsAdapter().getView(0, null, view);
		assertEquals("Night Song", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Title: Night Song", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		assertEquals(R.drawable.album, shadowOf(((ImageView) row.findViewById(android.R.id.icon1)).getDrawable()).getCreatedFromResId());

		// Calls the text field's item-click listener as a tap on the row would, with a null parent
		// and position 0; the app answers with an ACTION_VIEW intent.
		find(view, AutoCompleteTextView.class).getOnItemClickListener().onItemClick(null, row, 0, 0);
		Intent chosen = shadowOf(player.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chosen.getAction());
		player.pause().stop();
		searchMusic screen = Robolectric.buildActivity(searchMusic.class, chosen).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		shadowOf(list).populateItems();
		assertEquals("Night Song|Title: Night Song|", rows(list));
	}

	@Test
	public void whileTheSearchDatabaseIsBuiltNeitherSearchNorSuggestionsRun() throws Exception {
		// Leaves the wait dialog up, so the database build is still running.
		SearchView view = openSearch(false);
		assertNull(suggestions("nig"));
		view.setQuery("examples", true);
		searchMusic screen = Robolectric.buildActivity(searchMusic.class, shadowOf(player.get()).getNextStartedActivity()).setup().get();
		// With the database not ready, searchMusic finishes at once and never sets an adapter.
		assertTrue(screen.isFinishing());
		assertNull(((ListView) screen.findViewById(R.id.list)).getAdapter());
	}

	@Test
	public void everyTokenMustMatchAndNoMatchSaysSo() throws Exception {
		// Suggestions as the query is typed, then replaced: the provider takes the edited token out.
		assertEquals(2, suggestions("ex").getCount());
		Cursor c = suggestions("no");
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getCount());
		assertEquals("Noon", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));

		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(player.get(), searchMusic.class);
		ActivityController<searchMusic> screen = Robolectric.buildActivity(searchMusic.class,
				new Intent(search).putExtra(SearchManager.QUERY, "examples  night")).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.list);
		shadowOf(list).populateItems();
		assertEquals("Night Song|Title: Night Song|", rows(list));
		// Feeds a new query to the same activity through pause, onNewIntent and resume; the list
		// is looked up again afterwards.
		screen.pause().newIntent(new Intent(search).putExtra(SearchManager.QUERY, "zzz")).resume();
		list = (ListView) screen.get().findViewById(R.id.list);
		shadowOf(list).populateItems();
		assertEquals("", rows(list));
		assertEquals(CSkinManager.getSkinnedString(13368), ShadowToast.getTextOfLatestToast());
	}

	/** The suggestions that the search view asks for as the query is typed (the system's call to the provider). */
	private static Cursor suggestions(String query) {
		// Calls the hidden getSuggestions(SearchableInfo, String) on the application's search
		// service by reflection. While the database is being built it returns null.
		return ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication().getSystemService(Context.SEARCH_SERVICE),
				"getSuggestions", ClassParameter.from(SearchableInfo.class, SystemSearch.searchable()),
				ClassParameter.from(String.class, query));
	}

	/**
	 * Each laid-out row adds its word and its definition, each followed by '|'. Two rows give four
	 * fields and an empty list gives "".
	 */
	private static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			b.append(((TextView) list.getChildAt(i).findViewById(R.id.word)).getText()).append('|')
					.append(((TextView) list.getChildAt(i).findViewById(R.id.definition)).getText()).append('|');
		return b.toString();
	}

	/**
	 * Depth-first search for a TextView whose text equals text. On a match it climbs to the
	 * nearest view with a click listener, clicks it and returns that click's result. It returns
	 * false when no view matches.
	 */
	static boolean click(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			while (!v.hasOnClickListeners())
				v = (View) v.getParent();
			return v.performClick();
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (click(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Returns the first view of type c in depth-first pre-order, v itself included, or null.
	 */
	static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null)
					return t;
			}
		return null;
	}
}
