/*
 * Drives the player in Robolectric through its menus and popups, then checks the result both on
 * screen and through CCommandFramework for track 1. start writes two tracks, launches the player
 * and answers its first dialog. opened builds the activity the player started for a result, and
 * back hands that activity's result to the player; the two are linked through the started field.
 * ImageSearchServer and LyricsServer serve files from the app's files directory, and each test
 * stops its server in a finally block.
 */
package com.pellatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatia.empNew.R;
import com.pellatia.library.AAImageGridView;
import com.pellatia.library.EditMetadataUI;
import com.pellatia.library.LyricsUI;
import com.pellatia.playerui.BookmarkUI;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.servers.ImageSearchServer;
import com.pellatia.servers.LyricsServer;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Bookmarks, tag editing, album art and lyrics. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksArtLyricsTest {
	/**
	 * LRC lines stamped at 0, 2, 4 and 30 seconds; the lyrics test checks the 2 s line and then
	 * the 4 s line.
	 */
	private static final String LYRICS = "[00:00.00]Hello sun\n[00:02.00]Hello moon\n[00:04.00]Goodbye night\n[00:30.00]The end";

	private PlayerUI ui;
	private PlayerHost host;
	/**
	 * Intent of the activity last opened, which back needs to match the result to its request.
	 */
	private Intent started;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a fresh player state.
		PlayerHost.newProcess();
	}

	/** The player after the start, playing the first of two 12 s tracks. */
	private void start() throws Exception {
		PlayerHost.writeTrack("01 Morning.wav", "Morning: Intro", "Sun & Moon", "First Light", 12);
		PlayerHost.writeTrack("02 Noon.wav", "Noon", "Sun & Moon", "First Light", 12);
		ui = PlayerHost.launch(PlayerHost.launcherIntent()).get();
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		host = new PlayerHost();
		// A total time of 00:12 means the first 12 s track is loaded.
		assertTrue(host.runUntil(() -> "00:12".equals(PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMETOTAL)), 20000));
	}

	private int elapsed() {
		String[] s = PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMEELAPSED).split(":");
		// Turns "mm:ss" into seconds, so "01:05" gives 65.
		return Integer.parseInt(s[0]) * 60 + Integer.parseInt(s[1]);
	}

	private void pressPlay() {
		// In these tests each press switches between playing and paused.
		ui.findViewById(CSkinManager.getObj(ui).getSkinId(CSkinManager.RS_ID_PELLATIA_IB_PLAY)).performClick();
		PlayerHost.idle();
	}

	/** Opens the player's option menu and picks the item with that skinned caption. */
	private void menu(int iCaption) {
		ui.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		popup(iCaption);
	}

	/** Taps the item with that skinned caption in the popup on screen. */
	private static void popup(int iCaption) {
		// The caption's view may sit inside the clickable row, so the loop climbs through parents
		// until one has a click listener.
		View v = PlayerHost.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				CSkinManager.getSkinnedString(iCaption));
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		PlayerHost.idle();
	}

	/** The activity the player started for a result, created and shown. */
	private <T extends Activity> T opened(Class<T> c) throws InterruptedException {
		// Polls for up to 10 s, because the player may start the activity only after background
		// work.
		assertTrue(host.runUntil(() -> shadowOf(ui).peekNextStartedActivityForResult() != null, 10000));
		started = shadowOf(ui).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(c, started).setup().get();
	}

	/** Hands the finished activity's result back to the player. */
	private void back(Activity a) {
		assertTrue(a.isFinishing());
		// Passes the finished activity's result code and data back as the answer to the started
		// intent.
		shadowOf(ui).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		PlayerHost.idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String art() {
		// The path of track 1's album art, or "" when it has none.
		return new CCommandFramework().Pellatia_Command_GetTrackInfo(1, CCommandFramework.TI_TRACK_ALBUM_ART, "");
	}

	private static void writeImage(File f, int w, int h) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A solid-colour JPEG of the given size; the art tests check only its dimensions.
		b.eraseColor(0xff3366cc);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private void longPressArt() {
		View art = ui.findViewById(R.id.spectrum_view);
		// The down event sets a touch position before the long click.
		art.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(art.performLongClick());
		PlayerHost.idle();
	}

	@Test
	public void bookmarkAddViewAndRemove() throws Exception {
		start();
		assertTrue(host.runUntil(() -> elapsed() >= 2, 10000));
		pressPlay();
		host.runUntil(() -> false, 500); // the last elapsed time, from the pause, arrives
		// The bookmark is added twice at the same paused time, and the second add gives a
		// different toast than the first.
		menu(13169);
		popup(13157);
		assertEquals(CSkinManager.getSkinnedString(13279), toast());
		menu(13169);
		popup(13157);
		assertEquals(CSkinManager.getSkinnedString(13280), toast());

		// Further on, the bookmark picked in the list plays from its time again.
		pressPlay();
		assertTrue(host.runUntil(() -> elapsed() >= 5, 10000));
		menu(13169);
		popup(13180);
		BookmarkUI view = opened(BookmarkUI.class);
		shadowOf(view.getListView()).performItemClick(0);
		back(view);
		// Picking the bookmark made at 2 s or later brings the time back below 5 s, but not below
		// 2 s.
		assertTrue(host.runUntil(() -> elapsed() < 5, 3000));
		assertTrue(elapsed() >= 2);

		menu(13169);
		popup(13163);
		BookmarkUI remove = opened(BookmarkUI.class);
		// Checks the only bookmark and removes it, so none are left.
		shadowOf(remove.getListView()).performItemClick(0);
		remove.findViewById(R.id.favadd_main_add).performClick();
		back(remove);
		assertEquals(CSkinManager.getSkinnedString(13284), toast());
		int[] count = new int[1];
		new CCommandFramework().Pellatia_Command_GetAudioBookmarks(1, count);
		assertEquals(0, count[0]);
	}

	@Test
	public void bookmarkListTimesAndCheckAllWhenScrolled() throws Exception {
		start();
		// Bookmarks at 50, 100 and so on up to 1000.
		for (int i = 1; i <= 20; i++)
			new CCommandFramework().Pellatia_Command_AddAudioBookmark(1, i * 50);
		menu(13169);
		popup(13163);
		BookmarkUI remove = opened(BookmarkUI.class);
		ListView list = remove.getListView();
		// Row 0 holds the "Check all" box, so row 1 shows the first bookmark, 50.
		assertEquals("00:00:050", ((TextView) list.getChildAt(1).findViewById(R.id.favadd_title)).getText().toString());
		// Checking row 0 checks every bookmark.
		shadowOf(list).performItemClick(0);
		list.setSelection(12);
		PlayerHost.idle();
		assertTrue(list.getFirstVisiblePosition() > 0);
		// Row 14 holds bookmark 14 × 50 = 700, and unchecking it leaves 19 checked. It is clicked
		// through the list because it only comes on screen after the scroll.
		list.performItemClick(list.getChildAt(14 - list.getFirstVisiblePosition()), 14, 14);
		// The first row on screen stays checked, as it is, and "Check all" is cleared.
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.favadd_checkbox)).isChecked());
		list.setSelection(0);
		PlayerHost.idle();
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.favadd_checkbox)).isChecked());
		remove.findViewById(R.id.favadd_main_add).performClick();
		back(remove);
		assertEquals(CSkinManager.getSkinnedString(13282), toast());
		int[] count = new int[1];
		// Only the 700 bookmark remains, listed with the track's title.
		assertEquals("700_Morning: Intro", new CCommandFramework().Pellatia_Command_GetAudioBookmarks(1, count)[0]);
		assertEquals(1, count[0]);
	}

	@Test
	public void editTagsUpdatesTheLibraryAndThePlayer() throws Exception {
		start();
		menu(13167);
		EditMetadataUI edit = opened(EditMetadataUI.class);
		// The path and details shown belong to the first track, a 12 s file.
		assertTrue(((TextView) edit.findViewById(R.id.em_tv_path)).getText().toString().endsWith("/Music/01 Morning.wav"));
		assertEquals("00:12\n93.9 KB\nPCM\n8000Hz\n64kbps\n1\n", ((TextView) edit.findViewById(R.id.em_tv_sec_info)).getText().toString());
		String[] values = { "Zenith", "Star & Sky", "FIRST LIGHT", "Ambient" };
		int[] rows = { R.id.em_keyval_title, R.id.em_keyval_artist, R.id.em_keyval_album, R.id.em_keyval_genre };
		for (int i = 0; i < rows.length; i++)
			((EditText) edit.findViewById(rows[i]).findViewById(R.id.em_et_genValue)).setText(values[i]);
		edit.findViewById(R.id.em_ib_updateMeta).performClick();
		// The editor finishes only after the update completes, so the test waits before calling
		// back.
		assertTrue(host.runUntil(edit::isFinishing, 5000));
		back(edit);

		assertTrue(PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TRACKINFO).contains("Zenith"));
		CTrackInfo info = new CTrackInfo();
		CCommandFramework cf = new CCommandFramework();
		cf.Pellatia_Command_GetTrackInfo(1, info);
		// All four edited values are now stored for track 1.
		assertEquals("Zenith Star & Sky FIRST LIGHT Ambient", info.m_sTitle + " " + info.m_sArtist + " " + info.m_sAlbum + " " + info.m_sGenre);
		int[] ids = new int[2];
		cf.Pellatia_Command_GetTrackList(0, "", 0, 2, ids, new int[2]);
		// After the edit, track 1 is the second id in the two-track list.
		assertEquals(1, ids[1]);
	}

	@Test
	public void albumArtFromTheGalleryThenFromTheTrack() throws Exception {
		start();
		longPressArt();
		popup(13334);
		// The gallery pick is an ACTION_PICK request; its intent is kept so the test can answer
		// it.
		assertEquals(Intent.ACTION_PICK, shadowOf(ui).peekNextStartedActivityForResult().intent.getAction());
		started = shadowOf(ui).getNextStartedActivityForResult().intent;
		// The gallery's part: an image in the media store.
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Images.Media.DISPLAY_NAME, "cover.jpg");
		cv.put(MediaStore.Images.Media.ORIENTATION, 0);
		// The new media store row is queried for its file path, and a 60×40 image is written
		// there.
		Uri image = ui.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		try (Cursor c = ui.getContentResolver().query(image, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			writeImage(new File(c.getString(0)), 60, 40);
		}
		shadowOf(ui).receiveResult(started, Activity.RESULT_OK, new Intent().setData(image));
		PlayerHost.idle();
		// The saved art is named from track id 1 and the title, with the title's ":" written as
		// "_".
		File file = new File(CTrackInfo.getExternalImageStorageRootPath(), "1_Morning_ Intro_albumart.jpg");
		assertEquals(file.getPath(), art());
		assertTrue(file.exists());

		longPressArt();
		// This choice removes the art, clearing the stored path and deleting the file.
		popup(13336);
		assertEquals("", art());
		assertFalse(file.exists());
	}

	@Test
	public void albumArtFromTheInternetRotated() throws Exception {
		File images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images");
		// Five images match the album's name and one does not; the grid shows four.
		for (int i = 0; i < 5; i++)
			writeImage(new File(images, "first light " + i + ".jpg"), 60, 40);
		writeImage(new File(images, "other album.jpg"), 60, 40);
		ImageSearchServer server = new ImageSearchServer(images);
		try {
			start();
			longPressArt();
			popup(13335);
			AAImageGridView grid = opened(AAImageGridView.class);
			// One width-by-height entry for each downloaded image.
			assertEquals("60x40;60x40;60x40;60x40;", started.getStringExtra(AAImageGridView.STR_IMAGES_TITLE));
			// Waits until the grid accepts taps.
			assertTrue(host.runUntil(() -> grid.m_iAllowProcess == 1, 5000));
			GridView cells = grid.findViewById(R.id.ImageGrid);
			assertEquals(4, cells.getChildCount());
			View cell = ((ViewGroup) cells.getChildAt(1)).getChildAt(0);
			cell.performLongClick();
			// A long press and then the dialog's first item turn the image before it is picked.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			cell.performClick();
			back(grid);
		} finally {
			server.stop();
		}
		// The picked image, turned a quarter, is the track's art; the candidates are gone.
		Bitmap art = BitmapFactory.decodeFile(art());
		// A 60×40 image turned a quarter is 40 wide by 60 high.
		assertTrue(art.getHeight() > art.getWidth());
		// In ImageDownloadTask's naming, "10_Temp.jpg" is candidate 1 of page index 0.
		assertFalse(new File(CTrackInfo.getExternalImageStorageRootPath(), "10_Temp.jpg").exists());
	}

	@Test
	public void lyricsDownloadedShownInSyncAndRemoved() throws Exception {
		File lyrics = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lyrics");
		File song = new File(lyrics, "Sun & Moon/Morning: Intro.lrc");
		song.getParentFile().mkdirs();
		Files.write(song.toPath(), LYRICS.getBytes(StandardCharsets.UTF_8));
		LyricsServer server = new LyricsServer(lyrics);
		try {
			start();
			assertTrue(host.runUntil(() -> elapsed() >= 2, 10000));
			pressPlay();
			menu(13448);
			LyricsUI view = opened(LyricsUI.class);
			TextView text = view.findViewById(R.id.lyrics_tv_data);
			// Before the download, the text starts with the same skinned message that it shows
			// again after the removal.
			assertTrue(host.runUntil(() -> text.getText().toString().startsWith(CSkinManager.getSkinnedString(13366)), 5000));

			text.performLongClick();
			popup(13335);
			// Saved under track id 1 and the title, this time with the ":" kept.
			File lrc = new File(CTrackInfo.getExternalLyricStorageRootPath(), "1_Morning: Intro.lrc");
			assertTrue(host.runUntil(lrc::exists, 10000));
			assertTrue(new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8).startsWith(LYRICS));
			// Shown with the line playing in bold, paused at 2 s, then playing on.
			assertTrue(host.runUntil(() -> "Hello moon".equals(bold(text)), 5000));
			view.findViewById(R.id.pellatia_ib_play).performClick();
			assertTrue(host.runUntil(() -> "Goodbye night".equals(bold(text)), 8000));

			text.performLongClick();
			popup(13336);
			assertFalse(lrc.exists());
			assertTrue(host.runUntil(() -> text.getText().toString().startsWith(CSkinManager.getSkinnedString(13366)), 5000));
		} finally {
			server.stop();
		}
	}

	/**
	 * Returns the text under the first StyleSpan, or null when the text has no spans.
	 */
	private static String bold(TextView tv) {
		if (!(tv.getText() instanceof Spanned))
			return null;
		Spanned s = (Spanned) tv.getText();
		StyleSpan[] spans = s.getSpans(0, s.length(), StyleSpan.class);
		return spans.length == 0 ? null : s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString();
	}
}
