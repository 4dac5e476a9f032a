package com.pellatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellatia.empNew.R;
import com.pellatia.library.EffectBnTUI;
import com.pellatia.library.EffectCarMode;
import com.pellatia.library.EffectGeqUI;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.KnobView;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.ShadowCCommandFramework;
import com.pellatia.utils.SpectrumView;
import com.pellatia.utils.VerticalSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowToast;

/**
 * The effects popup, graphic EQ, car mode, bass and treble, spectrum, art fade;
 * then presets named like built-in ones and the default art at its own size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectsTest.ShadowDeviceBitmap.class)
public class EffectsTest {
	/**
	 * The host's part: Robolectric's legacy Bitmap hands back a mutable source itself from
	 * createBitmap(source), where a device makes a new (mutable) bitmap, on which the player's art
	 * and its fade rely.
	 */
	@Implements(value = Bitmap.class, isInAndroidSdk = false)
	public static class ShadowDeviceBitmap extends ShadowLegacyBitmap {
		@Implementation
		protected static Bitmap createBitmap(Bitmap src) {
			return src.isMutable() ? src.copy(src.getConfig(), true) : src;
		}
	}

	ActivityController<PlayerUI> player;

	@Before
	public void setUp() throws Exception {
		PlayerHost.newProcess();
	}

	@Test
	public void effectsPopupTogglesExclusiveEffectsAndOpensTheirScreens() throws Exception {
		PlayerUI ui = startPlayer();
		ImageView fx = (ImageView) ui.findViewById(CSkinManager.getObj(ui).getSkinId(CSkinManager.RS_ID_PELLATIA_IB_AUDIOEFFECTS));
		assertTrue(shows(fx, 2134));
		fx.performClick();
		pick(13392);
		assertEquals(str(13347), ShadowToast.getTextOfLatestToast());
		assertEquals(1, engine("loudness"));
		assertTrue(shows(fx, 2153));

		// Stereo widening and loudness exclude each other; the popup's icons show which is on.
		fx.performClick();
		assertTrue(shows(icon(13392), 2104) && shows(icon(13398), 2123));
		pick(13398);
		assertEquals(str(13346) + ", " + str(13432), ShadowToast.getTextOfLatestToast());
		assertEquals(0, engine("loudness"));
		assertEquals(1, engine("stereoWidening"));

		// A reverb room, then reverb off: loudness then finds nothing else on to switch off.
		fx.performClick();
		pick(13397);
		pick(13311);
		assertEquals(3, engine("reverb"));
		assertEquals(0, engine("stereoWidening"));
		fx.performClick();
		pick(13397);
		pick(13425);
		assertEquals(0, engine("reverb"));
		assertEquals(str(13426), ShadowToast.getTextOfLatestToast());
		fx.performClick();
		pick(13392);
		assertEquals(str(13347), ShadowToast.getTextOfLatestToast());

		fx.performClick();
		pick(13391);
		ShadowActivity.IntentForResult eq = shadowOf(ui).getNextStartedActivityForResult();
		assertEquals(EffectGeqUI.class.getName(), eq.intent.getComponent().getClassName());
		assertEquals(111, eq.requestCode);
		fx.performClick();
		pick(13390);
		assertEquals(EffectCarMode.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void graphicEqPresetsBandsSavedPresetsToneAndBack() throws Exception {
		EffectGeqUI geq = open(startPlayer(), 13391, EffectGeqUI.class);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(geq);
		assertEquals(str(13331), presetButton(geq).getText());
		presetButton(geq).performClick();
		pick(13345);
		settle(geq);
		assertEquals(str(13345), presetButton(geq).getText());
		assertArrayEquals(new int[] { 6, -6, -2, -4, -1, -4, 2, -6, 6 }, (int[]) engine("eqBands"));

		// The switch turns the EQ off and on again.
		View eqSwitch = geq.findViewById(R.id.geq_in_eqTitle).findViewById(R.id.generic_ib_extraMenu);
		eqSwitch.performClick();
		settle(geq);
		assertArrayEquals(new int[9], (int[]) engine("eqBands"));
		eqSwitch.performClick();
		settle(geq);
		assertEquals(-4, ((int[]) engine("eqBands"))[3]);

		// Dragging band 400 Hz to the top: stored, applied, named unsaved.
		drag(geq.findViewById(13), 0);
		settle(geq);
		assertEquals(str(13475), presetButton(geq).getText());
		assertEquals(6, pref.getInt("effectsBandValue_3", 0));
		assertEquals(6, ((int[]) engine("eqBands"))[3]);

		// Saved under the name offered, then deleted.
		geq.findViewById(R.id.geq_ib_eqSavePreset).performClick();
		answer(13436, AlertDialog.BUTTON_POSITIVE);
		File saved = new File(geq.getFilesDir(), "GEQ_PRESET_0.peq");
		assertEquals(6, Files.readAllBytes(saved.toPath())[3]);
		assertEquals("GEQ_PRESET_0", presetButton(geq).getText());
		geq.findViewById(R.id.geq_ib_eqDeletePreset).performClick();
		pick("GEQ_PRESET_0");
		settle(geq);
		assertFalse(saved.exists());
		assertEquals(str(13331), presetButton(geq).getText());
		assertArrayEquals(new int[9], (int[]) engine("eqBands"));

		// The tone switch turns the EQ off; the bass bar sets the bass.
		View tone = geq.findViewById(R.id.geq_ll_toneControlsRoot);
		tone.findViewById(R.id.generic_ib_extraMenu).performClick();
		assertEquals(str(13338), ShadowToast.getTextOfLatestToast());
		assertFalse(pref.getBoolean("effectsEQFlag", true));
		drag(geq.findViewById(R.id.geq_in_bass).findViewById(R.id.generic_sb_Level), 1000);
		assertEquals(100f, engine("bass"));
		assertTrue(pref.getBoolean("effectsToneFlag", false));

		// Back with an unsaved edit asks to save; Cancel drops the edit and closes.
		drag(geq.findViewById(15), 0);
		geq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PlayerHost.idle();
		answer(13436, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(geq.isFinishing());
		assertEquals(0, pref.getInt("effectsBandValue_5", 9));
	}

	@Test
	public void presetSavedUnderABuiltInNameReplacesIt() throws Exception {
		PlayerUI ui = startPlayer();
		EffectGeqUI geq = open(ui, 13391, EffectGeqUI.class);
		drag(geq.findViewById(11), 0);
		settle(geq);
		geq.findViewById(R.id.geq_ib_eqSavePreset).performClick();
		((EditText) dialog(13436).findViewById(R.id.edt_url)).setText("jazz");
		answer(13436, AlertDialog.BUTTON_POSITIVE);
		// One entry of that name, in this visit and the next, and it loads the saved bands.
		for (EffectGeqUI screen : new EffectGeqUI[] { geq, open(ui, 13391, EffectGeqUI.class) }) {
			presetButton(screen).performClick();
			ArrayList<View> found = new ArrayList<View>();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewsWithText(found, "Jazz", View.FIND_VIEWS_WITH_TEXT);
			assertEquals(1, found.size());
			pick("jazz");
			assertEquals(6, ((int[]) engine("eqBands"))[1]);
		}
	}

	@Test
	public void carModeDrcBalanceDelaysAndMasterSwitch() throws Exception {
		PlayerUI ui = startPlayer();
		EffectCarMode car = open(ui, 13390, EffectCarMode.class);
		car.findViewById(R.id.car_ib_drcOnOff).performClick();
		assertEquals(1, engine("drc"));
		car.findViewById(R.id.car_ib_drcInfo).performClick();
		assertEquals(str(13315), shadowOf(dialog(13302)).getMessage());
		SeekBar balance = (SeekBar) car.findViewById(R.id.car_sb_balanceBar);
		drag(balance, balance.getWidth() / 4);
		int iRight = balance.getProgress();
		assertTrue(iRight < 100);
		SeekBar left = (SeekBar) car.findViewById(R.id.car_ll_leftDelayRoot).findViewById(R.id.generic_sb_Level);
		drag(left, left.getWidth());
		assertArrayEquals(new int[] { 20, 0, 100, iRight }, (int[]) engine("carMode"));

		// On the next visit, bars released where they stand keep their values.
		car = open(ui, 13390, EffectCarMode.class);
		for (int iBar : new int[] { R.id.car_ll_balanceRoot, R.id.car_ll_leftDelayRoot, R.id.car_ll_rightDelayRoot }) {
			View root = car.findViewById(iBar);
			SeekBar bar = (SeekBar) root.findViewById(iBar == R.id.car_ll_balanceRoot ? R.id.car_sb_balanceBar : R.id.generic_sb_Level);
			shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		}
		assertArrayEquals(new int[] { 20, 0, 100, iRight }, (int[]) engine("carMode"));

		// The master switch turns car mode off: neutral values reach the engine.
		car.findViewById(R.id.car_in_carTitle).findViewById(R.id.generic_ib_extraMenu).performClick();
		assertArrayEquals(new int[] { 0, 0, 100, 100 }, (int[]) engine("carMode"));
		assertEquals(0, engine("drc"));
	}

	@Test
	public void bassAndTrebleKnobsAndSwitch() throws Exception {
		Intent start = new Intent().setClassName(startPlayer(), EffectBnTUI.class.getName());
		EffectBnTUI bnt = Robolectric.buildActivity(EffectBnTUI.class, start).setup().get();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(bnt);
		ImageView onOff = (ImageView) bnt.findViewById(R.id.ebntui_tbOnOff);
		ViewGroup bass = (ViewGroup) bnt.findViewById(R.id.ebntui_bass), treble = (ViewGroup) bnt.findViewById(R.id.ebntui_treble);
		// Each knob is turned by a touch: straight up is 50, right is 80.
		View bassKnob = bass.getChildAt(1), trebleKnob = treble.getChildAt(1);
		touch(bassKnob, bassKnob.getWidth() / 2, 0, bassKnob.getWidth() / 2, 0);
		touch(trebleKnob, trebleKnob.getWidth(), trebleKnob.getHeight() / 2, trebleKnob.getWidth(), trebleKnob.getHeight() / 2);
		assertEquals("50", ((TextView) bass.findViewById(R.id.eui_tvValue)).getText());
		assertEquals("80", ((TextView) treble.findViewById(R.id.eui_tvValue)).getText());
		assertEquals(50f, engine("bass"));
		assertEquals(80f, engine("treble"));
		assertTrue(pref.getBoolean("effectsToneFlag", false) && shows(onOff.getBackground(), 2315));

		// The switch turns the tone off and on; the values are kept.
		onOff.performClick();
		assertEquals(0f, engine("bass"));
		onOff.performClick();
		assertEquals(80f, engine("treble"));
		bnt = Robolectric.buildActivity(EffectBnTUI.class, start).setup().get();
		bass = (ViewGroup) bnt.findViewById(R.id.ebntui_bass);
		assertEquals("50", ((KnobView) bass.getChildAt(1)).getKnobValueString());
	}

	@Test
	public void spectrumFollowsTheEngineTapTogglesSwipeChangesTrack() throws Exception {
		ShadowCCommandFramework.setPlayerSpeed(0.1);
		final PlayerUI ui = startPlayer();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ui);
		final View sa = ui.findViewById(R.id.spectrum_view);
		PlayerHost host = new PlayerHost();
		assertTrue(host.runUntil(() -> bars(sa)[0] > 0, 10000));
		assertEquals(1, engine("spectrumOn"));

		// A tap on the strip hides it, and the bars stop; another shows it again.
		touch(sa, 100, sa.getHeight() - 5, 100, sa.getHeight() - 5);
		assertFalse(pref.getBoolean("prefKeyShowSA", true));
		assertEquals(0, engine("spectrumOn"));
		assertTrue(host.runUntil(() -> !taskRunning(sa), 5000));
		touch(sa, 100, sa.getHeight() - 5, 100, sa.getHeight() - 5);
		assertEquals(1, engine("spectrumOn"));
		assertTrue(host.runUntil(() -> taskRunning(sa), 5000));

		// A long press opens the art menu only where the finger stayed put.
		touch(sa, 100, 50, 100, 50);
		assertTrue(sa.performLongClick());
		long t = SystemClock.uptimeMillis();
		sa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		sa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 80, 0));
		assertFalse(sa.performLongClick());

		// A swipe to the left goes to the next track.
		touch(sa, 300, 100, 50, 100);
		assertTrue(host.runUntil(() -> PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TRACKINFO).contains("Noon"), 10000));
	}

	@Test
	public void albumArtFadesToTheNextTracksArt() throws Exception {
		ShadowCCommandFramework.setPlayerSpeed(0.05);
		final PlayerUI ui = startPlayer(17);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ui);
		// Each track has its own art: red, then blue.
		CCommandFramework cf = new CCommandFramework();
		int[] ids = new int[2];
		cf.Pellatia_Command_GetTrackList(0, "", 0, 2, ids, new int[2]);
		cf.Pellatia_Command_SetExternalAlbumArt(ids[0], artFile(ui, "red_albumart.png", Color.RED));
		cf.Pellatia_Command_SetExternalAlbumArt(ids[1], artFile(ui, "blue_albumart.png", Color.BLUE));

		// Near the crossfade point the art passes through blends of the two, and ends blue.
		final SpectrumView sa = (SpectrumView) ui.findViewById(R.id.spectrum_view);
		final Set<Integer> blends = new HashSet<Integer>();
		ShadowCCommandFramework.advancePlayerClock(13500);
		ShadowCCommandFramework.setPlayerSpeed(0.5);
		assertTrue(new PlayerHost().runUntil(() -> {
			Bitmap art = sa.getImageObject();
			int c = art == null || art.isRecycled() ? 0 : art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
			if (Color.red(c) > 20 && Color.blue(c) > 20)
				blends.add(c);
			return c == Color.BLUE && !pref.getBoolean("DoingCrossFade", true);
		}, 15000));
		assertTrue("blends seen: " + blends.size(), blends.size() >= 10);
	}

	@Test
	public void defaultArtAskedForAtItsOwnSizeIsTheArt() {
		// The scaler is skipped (-2) when the sizes already match: when first made, when the
		// cached art was recycled, and when it had another size.
		Context app = RuntimeEnvironment.getApplication();
		Bitmap art = CSkinManager.getObj(app).getSkinBitmap(2061);
		int w = art.getWidth(), h = art.getHeight(), c = art.getPixel(w / 2, h / 2);
		ImageViewEffect.releaseResourceBmp();
		assertEquals(c, ImageViewEffect.getDefaultAlbumArt(app, w, h).getPixel(w / 2, h / 2));
		ImageViewEffect.getDefaultAlbumArt(app, w, h).recycle();
		assertEquals(c, ImageViewEffect.getDefaultAlbumArt(app, w, h).getPixel(w / 2, h / 2));
		ImageViewEffect.getDefaultAlbumArt(app, w * 2, h);
		assertEquals(c, ImageViewEffect.getDefaultAlbumArt(app, w, h).getPixel(w / 2, h / 2));
	}

	/** Starts the player on two tracks, past the trial dialog, and waits for the first track. */
	PlayerUI startPlayer() throws Exception {
		return startPlayer(4);
	}

	PlayerUI startPlayer(int iSeconds) throws Exception {
		PlayerHost.writeTrack("01 Morning.wav", "Morning", "The Examples", "First Light", iSeconds);
		PlayerHost.writeTrack("02 Noon.wav", "Noon", "The Examples", "First Light", iSeconds + 1);
		player = PlayerHost.launch(PlayerHost.launcherIntent());
		final PlayerUI ui = player.get();
		answer(13479, AlertDialog.BUTTON_NEGATIVE);
		PlayerHost host = new PlayerHost();
		String szTotal = String.format("00:%02d", iSeconds);
		assertTrue(host.runUntil(() -> szTotal.equals(PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMETOTAL)), 20000));
		return ui;
	}

	/** Picks the popup's entry for the item and starts the screen it asks for. */
	static <T extends Activity> T open(PlayerUI ui, int iItem, Class<T> screen) {
		ImageView fx = (ImageView) ui.findViewById(CSkinManager.getObj(ui).getSkinId(CSkinManager.RS_ID_PELLATIA_IB_AUDIOEFFECTS));
		fx.performClick();
		pick(iItem);
		T a = Robolectric.buildActivity(screen, shadowOf(ui).getNextStartedActivity()).setup().get();
		PlayerHost.idle();
		return a;
	}

	static Button presetButton(Activity a) {
		return (Button) a.findViewById(R.id.geq_b_eqLoadPreset);
	}

	/** Drags a seek bar from its middle to the point (from the top of a vertical one, or the left). */
	static void drag(View bar, int iTo) {
		boolean bVertical = bar instanceof VerticalSeekBar;
		float x = bar.getWidth() / 2, y = bar.getHeight() / 2;
		touch(bar, x, y, bVertical ? x : iTo, bVertical ? iTo : y);
	}

	/** An image file of one colour, for a track's art. */
	static String artFile(Context c, String name, int iColour) throws IOException {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(iColour);
		File f = new File(c.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** A touch from one point to another. */
	static void touch(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
		PlayerHost.idle();
	}

	/** The spectrum view's bars, and whether its polling task runs. */
	static int[] bars(View sa) {
		return (int[]) field(sa, "m_iaSpectrumValues");
	}

	static boolean taskRunning(View sa) {
		return (Boolean) field(sa, "m_bTaskStarted");
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the screen's curve is drawn. */
	static void settle(Activity a) throws Exception {
		final View graph = a.findViewById(R.id.graph_view);
		assertTrue(new PlayerHost().runUntil(() -> !(Boolean) field(graph, "m_bGraphUpdating"), 5000));
	}

	/**
	 * The dialog on screen with the skinned title. Found by its title, as a What's New that an
	 * earlier test's player shows late may lie over it.
	 */
	static AlertDialog dialog(int iTitle) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && str(iTitle).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		throw new AssertionError("no dialog " + str(iTitle));
	}

	static void answer(int iTitle, int iButton) {
		dialog(iTitle).getButton(iButton).performClick();
		PlayerHost.idle();
	}

	static String str(int iStringId) {
		return CSkinManager.getSkinnedString(iStringId);
	}

	/** The entry of the popup on screen that shows the skinned string. */
	static View entry(String title) {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		ArrayList<View> found = new ArrayList<View>();
		pw.getContentView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		return (View) found.get(0).getParent();
	}

	static void pick(int iStringId) {
		pick(str(iStringId));
	}

	static void pick(String title) {
		entry(title).performClick();
		PlayerHost.idle();
	}

	static ImageView icon(int iStringId) {
		return (ImageView) ((ViewGroup) entry(str(iStringId))).getChildAt(0);
	}

	/** Whether the view shows the skin drawable. */
	static boolean shows(ImageView v, int iSkinDrawable) {
		return shows(v.getDrawable(), iSkinDrawable);
	}

	static boolean shows(Drawable d, int iSkinDrawable) {
		return shadowOf(d).getCreatedFromResId()
				== shadowOf(CSkinManager.getObj(null).getSkinDrawable(iSkinDrawable)).getCreatedFromResId();
	}

	/** A setting the engine keeps. */
	static Object engine(String name) throws ReflectiveOperationException {
		Field f = Class.forName("com.pellatia.utils.CfjniMedia").getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
