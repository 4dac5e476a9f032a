package com.pellatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pellatia.library.EffectCarMode;
import com.pellatia.library.EffectGeqUI;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CSkinManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16 and 17: the effects popup, graphic EQ, car mode, bass and treble, spectrum, art fade. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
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

	/** Starts the player on two tracks, past the trial dialog, and waits for the first track. */
	static PlayerUI startPlayer() throws Exception {
		PlayerHost.writeTrack("01 Morning.wav", "Morning", "The Examples", "First Light", 4);
		PlayerHost.writeTrack("02 Noon.wav", "Noon", "The Examples", "First Light", 5);
		final PlayerUI ui = PlayerHost.launch(PlayerHost.launcherIntent()).get();
		PlayerHost.answer(AlertDialog.BUTTON_NEGATIVE);
		PlayerHost host = new PlayerHost();
		assertTrue(host.runUntil(() -> "00:04".equals(PlayerHost.text(ui, CSkinManager.RS_ID_PELLATIA_TV_TIMETOTAL)), 20000));
		return ui;
	}

	static String str(int iStringId) {
		return CSkinManager.getSkinnedString(iStringId);
	}

	/** The entry of the popup on screen that shows the skinned string. */
	static View entry(int iStringId) {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		ArrayList<View> found = new ArrayList<View>();
		pw.getContentView().findViewsWithText(found, str(iStringId), View.FIND_VIEWS_WITH_TEXT);
		return (View) found.get(0).getParent();
	}

	static void pick(int iStringId) {
		entry(iStringId).performClick();
		PlayerHost.idle();
	}

	static ImageView icon(int iStringId) {
		return (ImageView) ((android.view.ViewGroup) entry(iStringId)).getChildAt(0);
	}

	/** Whether the view shows the skin drawable. */
	static boolean shows(ImageView v, int iSkinDrawable) {
		return shadowOf(v.getDrawable()).getCreatedFromResId()
				== shadowOf(CSkinManager.getObj(null).getSkinDrawable(iSkinDrawable)).getCreatedFromResId();
	}

	/** A setting the engine keeps. */
	static Object engine(String name) throws Exception {
		Field f = Class.forName("com.pellatia.utils.CfjniMedia").getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
