/*
 * Resolves the app's fixed resource codes into real resource ids, drawables, colors and strings.
 * They come from an installed skin package when one is stored as current, and from the app's own
 * package otherwise. The constructor asks the superclass's loadResources for an id table and a
 * Resources object for the app package, and also for the named skin package when the saved skin
 * index is not the default. Each code's low 11 bits minus one index those tables, and most lookups
 * read the skin table first and drop back to the app table where the skin holds zero. One instance
 * is shared through getObj and rebuilt only after resetSkinObject, so a skin picked in the
 * selection dialog is only written to preferences until then. Strings also pass through a language
 * manager that can substitute a localized text.
 */
package com.pellatia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Toast;

import com.pellatia.empNew.R;

import java.util.ArrayList;

/**
 * Holds, as instance state, the two id tables with their Resources objects, the scanned skin list
 * and the language manager. The skin pair is set together on a successful load and cleared
 * together on failure. A non-null m_iRemotePkgIds is the one test the lookups use to decide that a
 * skin is active. The codes below are grouped by kind, and within each group the low 11 bits
 * continue from where the previous group stopped, so all kinds share one flat index space in the
 * loaded tables.
 */
public class CSkinManager extends CPackageManager {
    /**
     * Name handed to the inherited ScanInstalledPackages call, together with STR_SEARCH_PKG,
     * whenever ScanInstalledSkinPackages rebuilds the skin list.
     */
    public static String STR_DEFAULT_SKIN_NAME = "Default";
    /**
     * Package-name prefix that selects skin packages. ScanInstalledSkinPackages passes it to the
     * inherited scan, and the dialog's download button passes the same prefix to
     * COptionMenuMain.DisplayMoreAppsByPellatia. The installed skins and the offered downloads are
     * therefore chosen by one string.
     */
    public static String STR_SEARCH_PKG = "com.pellatia.emp.skins.";
    /**
     * Preference key for the stored skin index, which is a position in the skin list as shown by
     * the selection dialog. The constructor compares it with INT_DEFAULT_SKIN to decide whether a
     * skin package has to be loaded at all.
     */
    public static String KEY_SKIN_INDEX = "CurSkinIndex";
    /**
     * Preference key for the skin's package name, written by setCurrentSkin in the same commit as
     * the index. The constructor reads it only when the index is not the default, so a name stored
     * beside a default index is ignored.
     */
    public static String KEY_SKIN_PKG_NAME = "CurSkinPkgName";

    /**
     * Index meaning that the app's own package supplies every resource. getCurrentSkinIndex also
     * returns it when nothing is stored, so a first run loads no skin package. Because the dialog
     * stores list positions, whichever entry sits at position 0 of the skin list is handled the
     * same way.
     */
    public static int INT_DEFAULT_SKIN = 0;
    /**
     * The mask built from it is (1 << 11) - 1 = 0x7FF, and each lookup computes (code & 0x7FF) -
     * 1, so bits 11 and up, which differ between the groups below, are discarded before indexing.
     * For RS_D_ADD_FAV, 0x0801 & 0x7FF = 1, giving slot 0. Low values 1 to 2047 give slots 0 to
     * 2046, while low bits of 0 would give -1.
     */
    public static int INT_SHIFT = 11; // 11, bits, corresponding max drawables are: 2048
    
    /**
     * Required version passed to loadResources for both the app and the skin package. The out flag
     * it can set is read only after the skin package load. There a true value shows the
     * lower-version warning, but the skin is still used.
     */
    public static int INT_CUR_SKIN_VERSION = 3;

    // ------------------- NEW SKIN RESOURCE MAPPING -------------------//
    public static int LAST_DRAWABLE_INDEX = 395;
    /**
     * First drawable code: 0x0801 masks to 1 and reads slot 0. The group's last code, 0x098B,
     * masks to 0x18B = 395 and reads slot 394, so the drawables fill slots 0 to 394 and
     * LAST_DRAWABLE_INDEX (395) equals their count. Every drawable code carries 0x0800 above the
     * mask.
     */
    public static final int RS_D_ADD_FAV = 0X0801;
    public static final int RS_D_ADD_FAV_HDPI = 0X0802;
    public static final int RS_D_ADD_FAV_SELECTED = 0X0803;
    public static final int RS_D_ADD_FAV_SELECTED_HDPI = 0X0804;
    public static final int RS_D_ADD_FAVORITES = 0X0805;
    public static final int RS_D_ADDALL = 0X0806;
    public static final int RS_D_ADDALL_HDPI = 0X0807;
    public static final int RS_D_ADDALL_SELECTED = 0X0808;
    public static final int RS_D_ADDALL_SELECTED_HDPI = 0X0809;
    public static final int RS_D_ADDALLTOFAV_BUTTON = 0X080a;
    public static final int RS_D_ALBUM = 0X080b;
    public static final int RS_D_ALBUM72 = 0X080c;
    public static final int RS_D_ALBUMART = 0X080d;
    public static final int RS_D_ARTIST = 0X080e;
    public static final int RS_D_ARTIST_ARROWS = 0X080f;
    public static final int RS_D_ARTIST_DOWN = 0X0810;
    public static final int RS_D_ARTIST_RIGHT = 0X0811;
    public static final int RS_D_AUDIO = 0X0812;
    public static final int RS_D_BACK = 0X0813;
    public static final int RS_D_BACK_BOTTOM = 0X0814;
    public static final int RS_D_BACK_BUTTON = 0X0815;
    public static final int RS_D_BACK_HDPI = 0X0816;
    public static final int RS_D_BACK_SELECTED = 0X0817;
    public static final int RS_D_BACK_SELECTED_HDPI = 0X0818;
    public static final int RS_D_BACKGROUND = 0X0819;
    public static final int RS_D_BACKGROUND_FILL = 0X081a;
    public static final int RS_D_BG_PRIMARY = 0X081b;
    public static final int RS_D_BG_SECONDARY = 0X081c;
    public static final int RS_D_BLACK = 0X081d;
    public static final int RS_D_BLUETOOTH = 0X081e;
    public static final int RS_D_CUSTOM_MENU_HEADER = 0X081f;
    public static final int RS_D_CUSTOM_MENU_SELECTOR = 0X0820;
    public static final int RS_D_DLG_TITLE_ADD_FAV = 0X0821;
    public static final int RS_D_DLG_TITLE_INFO = 0X0822;
    public static final int RS_D_DLG_TITLE_PLAYLIST = 0X0823;
    public static final int RS_D_EDIT_META = 0X0824;
    public static final int RS_D_EDIT_META_BUTTON = 0X0825;
    public static final int RS_D_EDIT_META_SELECTED = 0X0826;
    public static final int RS_D_EFFECT = 0X0827;
    public static final int RS_D_EFFECT_CAR_OFF = 0X0828;
    public static final int RS_D_EFFECT_CAR_OFF_HDPI = 0X0829;
    public static final int RS_D_EFFECT_CAR_ON = 0X082a;
    public static final int RS_D_EFFECT_CAR_ON_HDPI = 0X082b;
    public static final int RS_D_EFFECT_DELETE_PRESET = 0X082c;
    public static final int RS_D_EFFECT_DELETE_PRESET_BUTTON = 0X082d;
    public static final int RS_D_EFFECT_DELETE_PRESET_HDPI = 0X082e;
    public static final int RS_D_EFFECT_DELETE_PRESET_SELECTED = 0X082f;
    public static final int RS_D_EFFECT_DELETE_PRESET_SELECTED_HDPI = 0X0830;
    public static final int RS_D_EFFECT_GEQ_OFF = 0X0831;
    public static final int RS_D_EFFECT_GEQ_OFF_HDPI = 0X0832;
    public static final int RS_D_EFFECT_GEQ_ON = 0X0833;
    public static final int RS_D_EFFECT_GEQ_ON_HDPI = 0X0834;
    public static final int RS_D_EFFECT_HDPI = 0X0835;
    public static final int RS_D_EFFECT_LOUD_OFF = 0X0836;
    public static final int RS_D_EFFECT_LOUD_OFF_HDPI = 0X0837;
    public static final int RS_D_EFFECT_LOUD_ON = 0X0838;
    public static final int RS_D_EFFECT_LOUD_ON_HDPI = 0X0839;
    public static final int RS_D_EFFECT_ON = 0X083a;
    public static final int RS_D_EFFECT_ON_HDPI = 0X083b;
    public static final int RS_D_EFFECT_REVERB_OFF = 0X083c;
    public static final int RS_D_EFFECT_REVERB_OFF_HDPI = 0X083d;
    public static final int RS_D_EFFECT_REVERB_ON = 0X083e;
    public static final int RS_D_EFFECT_REVERB_ON_HDPI = 0X083f;
    public static final int RS_D_EFFECT_SAVE_PRESET = 0X0840;
    public static final int RS_D_EFFECT_SAVE_PRESET_BUTTON = 0X0841;
    public static final int RS_D_EFFECT_SAVE_PRESET_HDPI = 0X0842;
    public static final int RS_D_EFFECT_SAVE_PRESET_SELECTED = 0X0843;
    public static final int RS_D_EFFECT_SAVE_PRESET_SELECTED_HDPI = 0X0844;
    public static final int RS_D_EFFECT_SELECT_PRESET = 0X0845;
    public static final int RS_D_EFFECT_SELECTED = 0X0846;
    public static final int RS_D_EFFECT_SELECTED_HDPI = 0X0847;
    public static final int RS_D_EFFECT_SFX = 0X0848;
    public static final int RS_D_EFFECT_SFX_BUTTON = 0X0849;
    public static final int RS_D_EFFECT_SFX_SELECTED = 0X084a;
    public static final int RS_D_EFFECT_SW_OFF = 0X084b;
    public static final int RS_D_EFFECT_SW_OFF_HDPI = 0X084c;
    public static final int RS_D_EFFECT_SW_ON = 0X084d;
    public static final int RS_D_EFFECT_SW_ON_HDPI = 0X084e;
    public static final int RS_D_EFFECT_TONE_OFF = 0X084f;
    public static final int RS_D_EFFECT_TONE_OFF_HDPI = 0X0850;
    public static final int RS_D_EFFECT_TONE_ON = 0X0851;
    public static final int RS_D_EFFECT_TONE_ON_HDPI = 0X0852;
    public static final int RS_D_EFFECTS_BAND_BACKGROUND = 0X0853;
    public static final int RS_D_EFFECTS_BAR_ACTIVE = 0X0854;
    public static final int RS_D_EFFECTS_BAR_BACKGROUND = 0X0855;
    public static final int RS_D_EFFECTS_BUTTON = 0X0856;
    public static final int RS_D_EFFECTS_CAR_DRC_OFF = 0X0857;
    public static final int RS_D_EFFECTS_CAR_DRC_OFF_BUTTON = 0X0858;
    public static final int RS_D_EFFECTS_CAR_DRC_OFF_HDPI = 0X0859;
    public static final int RS_D_EFFECTS_CAR_DRC_OFF_SELECTED = 0X085a;
    public static final int RS_D_EFFECTS_CAR_DRC_OFF_SELECTED_HDPI = 0X085b;
    public static final int RS_D_EFFECTS_CAR_DRC_ON = 0X085c;
    public static final int RS_D_EFFECTS_CAR_DRC_ON_BUTTON = 0X085d;
    public static final int RS_D_EFFECTS_CAR_DRC_ON_HDPI = 0X085e;
    public static final int RS_D_EFFECTS_CAR_DRC_ON_SELECTED = 0X085f;
    public static final int RS_D_EFFECTS_CAR_DRC_ON_SELECTED_HDPI = 0X0860;
    public static final int RS_D_EFFECTS_CAR_DRCINFO = 0X0861;
    public static final int RS_D_EFFECTS_CAR_DRCINFO_BUTTON = 0X0862;
    public static final int RS_D_EFFECTS_CAR_DRCINFO_HDPI = 0X0863;
    public static final int RS_D_EFFECTS_CAR_DRCINFO_SELECTED = 0X0864;
    public static final int RS_D_EFFECTS_CAR_DRCINFO_SELECTED_HDPI = 0X0865;
    public static final int RS_D_EFFECTS_KNOB = 0X0866;
    public static final int RS_D_EFFECTS_KNOB_SELECTED = 0X0867;
    public static final int RS_D_EFFECTS_MAIN_BG = 0X0868;
    public static final int RS_D_EFFECTS_ON_BUTTON = 0X0869;
    public static final int RS_D_EFFECTS_QUICKMENU_BASS = 0X086a;
    public static final int RS_D_EFFECTS_QUICKMENU_BG = 0X086b;
    public static final int RS_D_EFFECTS_QUICKMENU_EQ = 0X086c;
    public static final int RS_D_EFFECTS_QUICKMENU_REVERB = 0X086d;
    public static final int RS_D_EFFECTS_QUICKMENU_SW = 0X086e;
    public static final int RS_D_EFFECTS_QUICKMENU_TREBLE = 0X086f;
    public static final int RS_D_EFFECTS_SEEKBAR_BACKGROUND = 0X0870;
    public static final int RS_D_EFFECTS_SEEKBAR_BACKGROUND_5 = 0X0871;
    public static final int RS_D_EFFECTS_SEEKBAR_BACKGROUND_LR = 0X0872;
    public static final int RS_D_EFFECTS_SEEKBAR_BACKGROUND_LR_1 = 0X0873;
    public static final int RS_D_EFFECTS_SEEKBAR_MARKERS = 0X0874;
    public static final int RS_D_EFFECTS_SEEKBAR_PROGRESS = 0X0875;
    public static final int RS_D_EFFECTS_SEEKBAR_PROGRESS_BG_BUTTON = 0X0876;
    public static final int RS_D_EFFECTS_SEEKBAR_PROGRESS_BUTTON = 0X0877;
    public static final int RS_D_EFFECTS_SEEKBAR_THUMB = 0X0878;
    public static final int RS_D_EFFECTS_SEEKBAR_THUMB_BUTTON = 0X0879;
    public static final int RS_D_EFFECTS_SEEKBAR_THUMB_SELECTED = 0X087a;
    public static final int RS_D_EFFECTS_SEEKBAR_THUMB_VERTICAL = 0X087b;
    public static final int RS_D_EFFECTS_SEEKBAR_THUMB_VERTICAL_BUTTON = 0X087c;
    public static final int RS_D_EFFECTS_SEEKBAR_THUMB_VERTICAL_SELECTED = 0X087d;
    public static final int RS_D_EM_EDITTEXT_BG = 0X087e;
    public static final int RS_D_EM_TITLE_BG = 0X087f;
    public static final int RS_D_EM_TITLE_BG_OLD = 0X0880;
    public static final int RS_D_FACEBOOK = 0X0881;
    public static final int RS_D_FAVORITES = 0X0882;
    public static final int RS_D_FOLDER_VIEW = 0X0883;
    public static final int RS_D_FOLDER_VIEW72 = 0X0884;
    public static final int RS_D_FWD = 0X0885;
    public static final int RS_D_FWD_2 = 0X0886;
    public static final int RS_D_FWD_2_HDPI = 0X0887;
    public static final int RS_D_FWD_4 = 0X0888;
    public static final int RS_D_FWD_4_HDPI = 0X0889;
    public static final int RS_D_FWD_6 = 0X088a;
    public static final int RS_D_FWD_6_HDPI = 0X088b;
    public static final int RS_D_FWD_8 = 0X088c;
    public static final int RS_D_FWD_8_HDPI = 0X088d;
    public static final int RS_D_FWD_BUTTON = 0X088e;
    public static final int RS_D_FWD_SELECTED = 0X088f;
    public static final int RS_D_G10 = 0X0890;
    public static final int RS_D_G11 = 0X0891;
    public static final int RS_D_G6 = 0X0892;
    public static final int RS_D_G8 = 0X0893;
    public static final int RS_D_GENRE = 0X0894;
    public static final int RS_D_GENRE72 = 0X0895;
    public static final int RS_D_GEQ_TITLE_BG = 0X0896;
    public static final int RS_D_GMAIL = 0X0897;
    public static final int RS_D_GPLUS = 0X0898;
    public static final int RS_D_GRAY_GRADIENT_BACKGROUND = 0X0899;
    public static final int RS_D_GRID_SELECT = 0X089a;
    public static final int RS_D_GRID_VIEW = 0X089b;
    public static final int RS_D_HORIZONTAL_PROGRESS = 0X089c;
    public static final int RS_D_IBUTTON_STYLE = 0X089d;
    public static final int RS_D_IBUTTON_STYLE_WH = 0X089e;
    public static final int RS_D_IBUTTONTEXT_STYLE = 0X089f;
    public static final int RS_D_ICON = 0X08a0;
    public static final int RS_D_LIST_VIEW = 0X08a1;
    public static final int RS_D_LOCK_MAIN_BG = 0X08a2;
    public static final int RS_D_LOCK_SCREEN_BACKGROUND = 0X08a3;
    public static final int RS_D_LOCKSCREEN_UNLOCK = 0X08a4;
    public static final int RS_D_LOCKSCREEN_UNLOCK_BUTTON = 0X08a5;
    public static final int RS_D_LOCKSCREEN_UNLOCK_SELECTED = 0X08a6;
    public static final int RS_D_LPT_LAYOUT_BG = 0X08a7;
    public static final int RS_D_LPT_PAUSE = 0X08a8;
    public static final int RS_D_LPT_PLAY = 0X08a9;
    public static final int RS_D_LR_HORIZONTAL_PROGRESS = 0X08aa;
    public static final int RS_D_LR_PB_SEC = 0X08ab;
    public static final int RS_D_MAIL = 0X08ac;
    public static final int RS_D_MENU = 0X08ad;
    public static final int RS_D_MENU_BUTTON = 0X08ae;
    public static final int RS_D_MENU_HDPI = 0X08af;
    public static final int RS_D_MENU_SELECTED = 0X08b0;
    public static final int RS_D_MENU_SELECTED_HDPI = 0X08b1;
    public static final int RS_D_NAVIGATION_BAR_BACK = 0X08b2;
    public static final int RS_D_NAVIGATION_BAR_BACK_BUTTON = 0X08b3;
    public static final int RS_D_NAVIGATION_BAR_BACK_LARGE = 0X08b4;
    public static final int RS_D_NAVIGATION_BAR_BACK_LARGE_BUTTON = 0X08b5;
    public static final int RS_D_NAVIGATION_BAR_BACK_LARGE_SELECTED = 0X08b6;
    public static final int RS_D_NAVIGATION_BAR_BACK_SELECTED = 0X08b7;
    public static final int RS_D_NAVIGATION_BAR_BG = 0X08b8;
    public static final int RS_D_NAVIGATION_BAR_EFFECT_SFX_LARGE = 0X08b9;
    public static final int RS_D_NAVIGATION_BAR_EFFECT_SFX_LARGE_BUTTON = 0X08ba;
    public static final int RS_D_NAVIGATION_BAR_EFFECT_SFX_LARGE_SELECTED = 0X08bb;
    public static final int RS_D_NAVIGATION_BAR_MENU = 0X08bc;
    public static final int RS_D_NAVIGATION_BAR_MENU_BUTTON = 0X08bd;
    public static final int RS_D_NAVIGATION_BAR_MENU_LARGE = 0X08be;
    public static final int RS_D_NAVIGATION_BAR_MENU_LARGE_BUTTON = 0X08bf;
    public static final int RS_D_NAVIGATION_BAR_MENU_LARGE_SELECTED = 0X08c0;
    public static final int RS_D_NAVIGATION_BAR_MENU_SELECTED = 0X08c1;
    public static final int RS_D_NAVIGATION_BAR_OFF_LARGE = 0X08c2;
    public static final int RS_D_NAVIGATION_BAR_OFF_LARGE_BUTTON = 0X08c3;
    public static final int RS_D_NAVIGATION_BAR_OFF_LARGE_SELECTED = 0X08c4;
    public static final int RS_D_NAVIGATION_BAR_ON_LARGE = 0X08c5;
    public static final int RS_D_NAVIGATION_BAR_ON_LARGE_BUTTON = 0X08c6;
    public static final int RS_D_NAVIGATION_BAR_ON_LARGE_SELECTED = 0X08c7;
    public static final int RS_D_NAVIGATION_BAR_PLAYLIST = 0X08c8;
    public static final int RS_D_NAVIGATION_BAR_PLAYLIST_BUTTON = 0X08c9;
    public static final int RS_D_NAVIGATION_BAR_PLAYLIST_LARGE = 0X08ca;
    public static final int RS_D_NAVIGATION_BAR_PLAYLIST_LARGE_BUTTON = 0X08cb;
    public static final int RS_D_NAVIGATION_BAR_PLAYLIST_LARGE_SELECTED = 0X08cc;
    public static final int RS_D_NAVIGATION_BAR_PLAYLIST_SELECTED = 0X08cd;
    public static final int RS_D_NEXT = 0X08ce;
    public static final int RS_D_NEXT_AA_VIEW = 0X08cf;
    public static final int RS_D_NEXT_BUTTON = 0X08d0;
    public static final int RS_D_NEXT_FOLDER = 0X08d1;
    public static final int RS_D_NEXT_FOLDER_HDPI = 0X08d2;
    public static final int RS_D_NEXT_FOLDER_SELECTED = 0X08d3;
    public static final int RS_D_NEXT_FOLDER_SELECTED_HDPI = 0X08d4;
    public static final int RS_D_NEXT_FOLDERBUTTON = 0X08d5;
    public static final int RS_D_NEXT_HDPI = 0X08d6;
    public static final int RS_D_NEXT_SELECTED = 0X08d7;
    public static final int RS_D_NEXT_SELECTED_HDPI = 0X08d8;
    public static final int RS_D_NOTIFICATION_PLAY = 0X08d9;
    public static final int RS_D_NOW_PLAYING = 0X08da;
    public static final int RS_D_NOW_PLAYING_QM = 0X08db;
    public static final int RS_D_NOW_PLAYING_SELECTED = 0X08dc;
    public static final int RS_D_OFF_BUTTON = 0X08dd;
    public static final int RS_D_OMENU_ABOUT = 0X08de;
    public static final int RS_D_OMENU_ADDALL = 0X08df;
    public static final int RS_D_OMENU_ADDFAV = 0X08e0;
    public static final int RS_D_OMENU_BM_ADD = 0X08e1;
    public static final int RS_D_OMENU_BM_DELETE = 0X08e2;
    public static final int RS_D_OMENU_BM_MANAGE = 0X08e3;
    public static final int RS_D_OMENU_BM_VIEW = 0X08e4;
    public static final int RS_D_OMENU_BUYPRO = 0X08e5;
    public static final int RS_D_OMENU_DELETEFAV = 0X08e6;
    public static final int RS_D_OMENU_DL_LANG = 0X08e7;
    public static final int RS_D_OMENU_DL_SKIN = 0X08e8;
    public static final int RS_D_OMENU_EDIT_META = 0X08e9;
    public static final int RS_D_OMENU_EFFECTS = 0X08ea;
    public static final int RS_D_OMENU_EFFECTS_ON = 0X08eb;
    public static final int RS_D_OMENU_ENQUEU_TRACK = 0X08ec;
    public static final int RS_D_OMENU_IMPORTFAV = 0X08ed;
    public static final int RS_D_OMENU_MODIFYFAV = 0X08ee;
    public static final int RS_D_OMENU_NEXT_FOLDER = 0X08ef;
    public static final int RS_D_OMENU_NEXT_TRACK = 0X08f0;
    public static final int RS_D_OMENU_OPENURL = 0X08f1;
    public static final int RS_D_OMENU_PAUSE = 0X08f2;
    public static final int RS_D_OMENU_PLAY = 0X08f3;
    public static final int RS_D_OMENU_PLAY_AFTER = 0X08f4;
    public static final int RS_D_OMENU_PLAYALL = 0X08f5;
    public static final int RS_D_OMENU_PLAYLISTS = 0X08f6;
    public static final int RS_D_OMENU_PREF = 0X08f7;
    public static final int RS_D_OMENU_PREV_FOLDER = 0X08f8;
    public static final int RS_D_OMENU_PREV_TRACK = 0X08f9;
    public static final int RS_D_OMENU_QUICKADD = 0X08fa;
    public static final int RS_D_OMENU_RATETRACK = 0X08fb;
    public static final int RS_D_OMENU_RENAMEFAV = 0X08fc;
    public static final int RS_D_OMENU_REPEAT_ALL = 0X08fd;
    public static final int RS_D_OMENU_REPEAT_OFF = 0X08fe;
    public static final int RS_D_OMENU_REPEAT_ONE = 0X08ff;
    /**
     * Shows the mask at work: 0x0900 is bit 11 plus 0x100, so 0x0900 & 0x7FF = 256 and the code
     * reads slot 255. That is the slot right after RS_D_OMENU_REPEAT_ONE (0x08FF, slot 254), even
     * though the upper bits changed in between.
     */
    public static final int RS_D_OMENU_RESCAN = 0X0900;
    public static final int RS_D_OMENU_SAVEAS = 0X0901;
    public static final int RS_D_OMENU_SEARCH = 0X0902;
    public static final int RS_D_OMENU_SHARE_TRACK = 0X0903;
    public static final int RS_D_OMENU_SHOWLYRICS = 0X0904;
    public static final int RS_D_OMENU_SHUFFLE_OFF = 0X0905;
    public static final int RS_D_OMENU_SHUFFLE_ON = 0X0906;
    public static final int RS_D_OMENU_SORT = 0X0907;
    public static final int RS_D_OMENU_TOPRATED = 0X0908;
    public static final int RS_D_OMENU_TRACKINFO = 0X0909;
    public static final int RS_D_OMENU_USE_RINGTONE = 0X090a;
    public static final int RS_D_ON_BUTTON = 0X090b;
    public static final int RS_D_PAUSE = 0X090c;
    public static final int RS_D_PAUSE_BUTTON = 0X090d;
    public static final int RS_D_PAUSE_HDPI = 0X090e;
    public static final int RS_D_PAUSE_SELECTED = 0X090f;
    public static final int RS_D_PAUSE_SELECTED_HDPI = 0X0910;
    public static final int RS_D_PB_ACT = 0X0911;
    public static final int RS_D_PB_SEC = 0X0912;
    public static final int RS_D_PB_THUMB = 0X0913;
    public static final int RS_D_PB_THUMB_24 = 0X0914;
    public static final int RS_D_PB_THUMB_28 = 0X0915;
    public static final int RS_D_PICASA = 0X0916;
    public static final int RS_D_PLAY = 0X0917;
    public static final int RS_D_PLAY_BUTTON = 0X0918;
    public static final int RS_D_PLAY_HDPI = 0X0919;
    public static final int RS_D_PLAY_SELECTED = 0X091a;
    public static final int RS_D_PLAY_SELECTED_HDPI = 0X091b;
    public static final int RS_D_PLAYALL = 0X091c;
    public static final int RS_D_PLAYALL_BUTTON = 0X091d;
    public static final int RS_D_PLAYALL_HDPI = 0X091e;
    public static final int RS_D_PLAYALL_SELECTED = 0X091f;
    public static final int RS_D_PLAYALL_SELECTED_HDPI = 0X0920;
    public static final int RS_D_PLAYERUI_BOTTOM_BG = 0X0921;
    public static final int RS_D_PLAYERUI_BOTTOM_BG_ORG_MODIFIED = 0X0922;
    public static final int RS_D_PLAYERUI_CONTROLS_BG = 0X0923;
    public static final int RS_D_PLAYERUI_MAIN_BG = 0X0924;
    public static final int RS_D_PLAYERUI_RBTN_BG = 0X0925;
    public static final int RS_D_PLAYERUI_TOP_BG = 0X0926;
    public static final int RS_D_PLAYERUI_TOP_BG_ORG = 0X0927;
    public static final int RS_D_PLAYLIST = 0X0928;
    public static final int RS_D_PLAYLIST72 = 0X0929;
    public static final int RS_D_PLAYLIST_BUTTON = 0X092a;
    public static final int RS_D_PLAYLIST_HDPI = 0X092b;
    public static final int RS_D_PLAYLIST_SELECTED = 0X092c;
    public static final int RS_D_PLAYLIST_SELECTED_HDPI = 0X092d;
    public static final int RS_D_PREV = 0X092e;
    public static final int RS_D_PREV_AA_VIEW = 0X092f;
    public static final int RS_D_PREV_BUTTON = 0X0930;
    public static final int RS_D_PREV_FOLDER = 0X0931;
    public static final int RS_D_PREV_FOLDER_HDPI = 0X0932;
    public static final int RS_D_PREV_FOLDER_SELECTED = 0X0933;
    public static final int RS_D_PREV_FOLDER_SELECTED_HDPI = 0X0934;
    public static final int RS_D_PREV_FOLDERBUTTON = 0X0935;
    public static final int RS_D_PREV_HDPI = 0X0936;
    public static final int RS_D_PREV_SELECTED = 0X0937;
    public static final int RS_D_PREV_SELECTED_HDPI = 0X0938;
    public static final int RS_D_PROGRESS_BAR = 0X0939;
    public static final int RS_D_PROGRESS_FILL = 0X093a;
    public static final int RS_D_PROGRESS_VERTICAL = 0X093b;
    public static final int RS_D_PUI_AA_BG = 0X093c;
    public static final int RS_D_PUI_CONTROLS_BG = 0X093d;
    public static final int RS_D_PUI_TOP_BOTTOM_BG = 0X093e;
    public static final int RS_D_QA_BG = 0X093f;
    public static final int RS_D_QA_FG_NORMAL = 0X0940;
    public static final int RS_D_REPEAT_ALL = 0X0941;
    public static final int RS_D_REPEAT_ALL_BUTTON = 0X0942;
    public static final int RS_D_REPEAT_ALL_HDPI = 0X0943;
    public static final int RS_D_REPEAT_OFF = 0X0944;
    public static final int RS_D_REPEAT_OFF_BUTTON = 0X0945;
    public static final int RS_D_REPEAT_OFF_HDPI = 0X0946;
    public static final int RS_D_REPEAT_ONE = 0X0947;
    public static final int RS_D_REPEAT_ONE_BUTTON = 0X0948;
    public static final int RS_D_REPEAT_ONE_HDPI = 0X0949;
    public static final int RS_D_REPEAT_SELECTED = 0X094a;
    public static final int RS_D_REPEAT_SELECTED_HDPI = 0X094b;
    public static final int RS_D_RESUME_BACK = 0X094c;
    public static final int RS_D_RESUME_BACK_WH = 0X094d;
    public static final int RS_D_RESUME_BAR_PAUSE = 0X094e;
    public static final int RS_D_RESUME_BAR_PLAY = 0X094f;
    public static final int RS_D_ROUNDED_RECTANGLE = 0X0950;
    public static final int RS_D_RWD = 0X0951;
    public static final int RS_D_RWD_2 = 0X0952;
    public static final int RS_D_RWD_2_HDPI = 0X0953;
    public static final int RS_D_RWD_4 = 0X0954;
    public static final int RS_D_RWD_4_HDPI = 0X0955;
    public static final int RS_D_RWD_6 = 0X0956;
    public static final int RS_D_RWD_6_HDPI = 0X0957;
    public static final int RS_D_RWD_8 = 0X0958;
    public static final int RS_D_RWD_8_HDPI = 0X0959;
    public static final int RS_D_RWD_SELECTED = 0X095a;
    public static final int RS_D_SCREEN_WIDGET_NEXT = 0X095b;
    public static final int RS_D_SCREEN_WIDGET_PREV = 0X095c;
    public static final int RS_D_SELECT_TAB_WH = 0X095d;
    public static final int RS_D_SELECT_TEXT = 0X095e;
    public static final int RS_D_SHUFFLE_OFF = 0X095f;
    public static final int RS_D_SHUFFLE_OFF_BUTTON = 0X0960;
    public static final int RS_D_SHUFFLE_OFF_HDPI = 0X0961;
    public static final int RS_D_SHUFFLE_ON = 0X0962;
    public static final int RS_D_SHUFFLE_ON_BUTTON = 0X0963;
    public static final int RS_D_SHUFFLE_ON_HDPI = 0X0964;
    public static final int RS_D_SHUFFLE_SELECTED = 0X0965;
    public static final int RS_D_SHUFFLE_SELECTED_HDPI = 0X0966;
    public static final int RS_D_TABSTYLE_CHANGE = 0X0967;
    public static final int RS_D_TABSTYLE_CHANGE_WH = 0X0968;
    public static final int RS_D_TCOL = 0X0969;
    public static final int RS_D_TIME_SEEKBAR_BACKGROUND_FILL = 0X096a;
    public static final int RS_D_TIME_SEEKBAR_PROGRESS_BUTTON = 0X096b;
    public static final int RS_D_TIME_SEEKBAR_PROGRESS_FILL = 0X096c;
    public static final int RS_D_TIME_SEEKBAR_THUMB = 0X096d;
    public static final int RS_D_TIME_SEEKBAR_THUMB_BUTTON = 0X096e;
    public static final int RS_D_TIME_SEEKBAR_THUMB_SELECTED = 0X096f;
    public static final int RS_D_TIMER = 0X0970;
    public static final int RS_D_TITLE = 0X0971;
    public static final int RS_D_TITLE72 = 0X0972;
    public static final int RS_D_TOGGLE_OFF = 0X0973;
    public static final int RS_D_TOGGLE_OFF_SELECTED = 0X0974;
    public static final int RS_D_TOGGLE_ON = 0X0975;
    public static final int RS_D_TOGGLE_ON_SELECTED = 0X0976;
    public static final int RS_D_TOPRATED = 0X0977;
    public static final int RS_D_TOPRATED72 = 0X0978;
    public static final int RS_D_TRACKLIST_STYLE = 0X0979;
    public static final int RS_D_TRACKLIST_STYLE_WH = 0X097a;
    public static final int RS_D_TRACKLIST_TIME_BG = 0X097b;
    public static final int RS_D_TWITTER = 0X097c;
    public static final int RS_D_WIDGET_AA = 0X097d;
    public static final int RS_D_WIDGET_BACKGROUND = 0X097e;
    public static final int RS_D_WIDGET_BG = 0X097f;
    public static final int RS_D_WIDGET_NEXT = 0X0980;
    public static final int RS_D_WIDGET_NEXT_BUTTON = 0X0981;
    public static final int RS_D_WIDGET_NEXT_SELECTED = 0X0982;
    public static final int RS_D_WIDGET_PAUSE = 0X0983;
    public static final int RS_D_WIDGET_PAUSE_BUTTON = 0X0984;
    public static final int RS_D_WIDGET_PAUSE_SELECTED = 0X0985;
    public static final int RS_D_WIDGET_PLAY = 0X0986;
    public static final int RS_D_WIDGET_PLAY_BUTTON = 0X0987;
    public static final int RS_D_WIDGET_PLAY_SELECTED = 0X0988;
    public static final int RS_D_WIDGET_PREV = 0X0989;
    public static final int RS_D_WIDGET_PREV_BUTTON = 0X098a;
    /**
     * Last drawable: 0x098B gives slot 394. A new drawable added after it would need slot 395,
     * which the first color code already uses, so any group can grow only by moving the codes of
     * the groups that follow it.
     */
    public static final int RS_D_WIDGET_PREV_SELECTED = 0X098b;

    // ------------------- COLORS -------------------//
    public static int LAST_COLOR_INDEX = 439;
    /**
     * Color codes continue the flat index: 0x118C & 0x7FF = 0x18C = 396, which is slot 395, right
     * after the last drawable's slot 394. The group ends at 0x11B7, slot 438, and LAST_COLOR_INDEX
     * (439) is one past that final slot. Every color code carries 0x1000 above the mask, and
     * getSkinColor and getSkinColorStateList resolve them.
     */
    public static final int RS_C_LYRICSNORMAL = 0X118c;
    public static final int RS_C_LYRICSSELECTED = 0X118d;
    public static final int RS_C_THEMEBLUE = 0X118e;
    public static final int RS_C_ACTIONBARBG = 0X118f;
    public static final int RS_C_ACTIONBARBTNBG = 0X1190;
    public static final int RS_C_ACTIONBARBTNSELECTEDBG = 0X1191;
    public static final int RS_C_ACTIONBARNORMALTEXT = 0X1192;
    public static final int RS_C_ACTIONBARSELECTEDTEXT = 0X1193;
    public static final int RS_C_BACK = 0X1194;
    public static final int RS_C_BLACK = 0X1195;
    public static final int RS_C_BLUE = 0X1196;
    public static final int RS_C_BORDERCOLOR = 0X1197;
    public static final int RS_C_EFFECTSEEKBARBACKGROUND = 0X1198;
    public static final int RS_C_EFFECTSEEKBARPROGRESS = 0X1199;
    public static final int RS_C_EFFECTVERTICALSEEKBARBACKGROUND = 0X119a;
    public static final int RS_C_EFFECTVERTICALSEEKBARPROGRESS = 0X119b;
    public static final int RS_C_GEQBARENDCOLOR = 0X119c;
    public static final int RS_C_GEQBARSTARTCOLOR = 0X119d;
    public static final int RS_C_GEQEBARSTARTCOLOR = 0X119e;
    public static final int RS_C_GRAPHBORDER = 0X119f;
    public static final int RS_C_GRAPHTEXT = 0X11a0;
    public static final int RS_C_GRAPHWAV = 0X11a1;
    public static final int RS_C_LAYOUTBG = 0X11a2;
    public static final int RS_C_MARKERCOLOR = 0X11a3;
    public static final int RS_C_NORMALTEXT = 0X11a4;
    public static final int RS_C_OPTIONMENUBG = 0X11a5;
    public static final int RS_C_OPTIONMENUSELECTED = 0X11a6;
    public static final int RS_C_PICUSHIGHLIGHT = 0X11a7;
    public static final int RS_C_PICUSNORMAL = 0X11a8;
    public static final int RS_C_PUI_BG_END = 0X11a9;
    public static final int RS_C_PUI_BG_START = 0X11aa;
    public static final int RS_C_SELECTEDTEXT = 0X11ab;
    public static final int RS_C_SKIN_BACKGROUND = 0X11ac;
    public static final int RS_C_SKIN_BLACK = 0X11ad;
    public static final int RS_C_SKIN_FONT = 0X11ae;
    public static final int RS_C_SPECTRUMBOTTOMCOLOR = 0X11af;
    public static final int RS_C_SPECTRUMTOPCOLOR = 0X11b0;
    public static final int RS_C_TIMESEEKBARBG = 0X11b1;
    public static final int RS_C_TIMESEEKBARPROGRESS = 0X11b2;
    public static final int RS_C_TITLEBARBG = 0X11b3;
    public static final int RS_C_TITLETEXTCOLOR = 0X11b4;
    public static final int RS_C_TRANSPARENT_BLUE = 0X11b5;
    public static final int RS_C_WIDGETBG = 0X11b6;
    public static final int RS_C_WIDGETCONTROLBG = 0X11b7;

    // ------------------- ANIMATES -------------------//
    public static int LAST_ANIM_INDEX = 457;
    /**
     * Animation codes take slots 439 to 456: 0x19B8 & 0x7FF = 0x1B8 = 440, minus one is 439, and
     * 0x19C9 gives 456, one below LAST_ANIM_INDEX (457). No getter here is specific to animations.
     * getSkinId or getSkinLayout index these slots the same way as any other code.
     */
    public static final int RS_A_BLINK = 0X19b8;
    public static final int RS_A_FLYIN = 0X19b9;
    public static final int RS_A_FLYIN_IN = 0X19ba;
    public static final int RS_A_GROW_FROM_BOTTOM = 0X19bb;
    public static final int RS_A_GROW_FROM_BOTTOMLEFT_TO_TOPRIGHT = 0X19bc;
    public static final int RS_A_GROW_FROM_BOTTOMRIGHT_TO_TOPLEFT = 0X19bd;
    public static final int RS_A_GROW_FROM_TOP = 0X19be;
    public static final int RS_A_GROW_FROM_TOPLEFT_TO_BOTTOMRIGHT = 0X19bf;
    public static final int RS_A_GROW_FROM_TOPRIGHT_TO_BOTTOMLEFT = 0X19c0;
    public static final int RS_A_RAIL = 0X19c1;
    public static final int RS_A_SHRINK_FROM_BOTTOM = 0X19c2;
    public static final int RS_A_SHRINK_FROM_BOTTOMLEFT_TO_TOPRIGHT = 0X19c3;
    public static final int RS_A_SHRINK_FROM_BOTTOMRIGHT_TO_TOPLEFT = 0X19c4;
    public static final int RS_A_SHRINK_FROM_TOP = 0X19c5;
    public static final int RS_A_SHRINK_FROM_TOPLEFT_TO_BOTTOMRIGHT = 0X19c6;
    public static final int RS_A_SHRINK_FROM_TOPRIGHT_TO_BOTTOMLEFT = 0X19c7;
    public static final int RS_A_SLIDE_IN_UP = 0X19c8;
    public static final int RS_A_SLIDE_OUT_UP = 0X19c9;

    // ------------------- LAYOUTS -------------------//

    public static int LAST_LAYOUT_INDEX = 523;
    /**
     * Layout codes take slots 457 to 522: 0x21CA gives 0x1CA = 458 less one, and 0x220B gives 522,
     * one below LAST_LAYOUT_INDEX (523). getSkinLayout returns the skin table's id for them with
     * no fallback, and getDefaultLayout returns the app table's id.
     */
    public static final int RS_L_AA_GRID_LAYOUT = 0X21ca;
    public static final int RS_L_AA_IMAGEGRID = 0X21cb;
    public static final int RS_L_ACTION_ITEM = 0X21cc;
    public static final int RS_L_ARTIST_CHILD = 0X21cd;
    public static final int RS_L_ARTIST_GROUP = 0X21ce;
    public static final int RS_L_ARTIST_MAIN = 0X21cf;
    public static final int RS_L_AUDIO = 0X21d0;
    public static final int RS_L_AUDIO_GRID = 0X21d1;
    public static final int RS_L_BRIGHTNESS = 0X21d2;
    public static final int RS_L_CAR_MODE = 0X21d3;
    public static final int RS_L_CAR_MODE_LANDSCAPE = 0X21d4;
    public static final int RS_L_CUSTOM_LISTITEM = 0X21d5;
    public static final int RS_L_CUSTOM_MENU = 0X21d6;
    public static final int RS_L_CUSTOM_MENU_ITEM = 0X21d7;
    public static final int RS_L_DLG_MAIN = 0X21d8;
    public static final int RS_L_EDIT_META_KEYVAL = 0X21d9;
    public static final int RS_L_EDIT_META_MAIN = 0X21da;
    public static final int RS_L_EFFECT_BANDS = 0X21db;
    public static final int RS_L_EFFECT_BNT_MAIN = 0X21dc;
    public static final int RS_L_EFFECT_CAR_BALANCE_MAIN = 0X21dd;
    public static final int RS_L_EFFECT_CAR_MAIN = 0X21de;
    public static final int RS_L_EFFECT_GEQ_MAIN = 0X21df;
    public static final int RS_L_EFFECT_GEQ_MAIN_OLD = 0X21e0;
    public static final int RS_L_EFFECT_GEQ_MIDDLEBAR = 0X21e1;
    public static final int RS_L_EFFECT_GRAPH = 0X21e2;
    public static final int RS_L_EFFECT_MAIN = 0X21e3;
    public static final int RS_L_EFFECT_SETTINGS = 0X21e4;
    public static final int RS_L_EFFECTS_MAIN = 0X21e5;
    public static final int RS_L_FAV_TRACKLIST = 0X21e6;
    public static final int RS_L_FAVADD_MAIN = 0X21e7;
    public static final int RS_L_GENERIC_BNT = 0X21e8;
    public static final int RS_L_GENERIC_EFFECTSTATUS_ITEM = 0X21e9;
    public static final int RS_L_GENERIC_EQ = 0X21ea;
    public static final int RS_L_GENERIC_LIST = 0X21eb;
    public static final int RS_L_GENERIC_TITLE = 0X21ec;
    public static final int RS_L_GENERIC_TONE = 0X21ed;
    public static final int RS_L_GENERIC_TOUCHLIST = 0X21ee;
    public static final int RS_L_LIBRARY_MAIN = 0X21ef;
    public static final int RS_L_LIBRARY_TABBEDMAIN = 0X21f0;
    public static final int RS_L_LOCK_SCREEN = 0X21f1;
    public static final int RS_L_LYRICS = 0X21f2;
    public static final int RS_L_MAIN = 0X21f3;
    public static final int RS_L_OPEN_URL = 0X21f4;
    public static final int RS_L_PLAYBACKUI_BOTTOMBAR = 0X21f5;
    public static final int RS_L_PLAYBACKUI_CENTERBAR = 0X21f6;
    public static final int RS_L_PLAYBACKUI_CONTROLS = 0X21f7;
    public static final int RS_L_PLAYBACKUI_EFFECTSTATUSBAR = 0X21f8;
    public static final int RS_L_PLAYBACKUI_LOWERMIDDLE = 0X21f9;
    public static final int RS_L_PLAYBACKUI_MAIN = 0X21fa;
    public static final int RS_L_PLAYBACKUI_MIDDLEBAR = 0X21fb;
    public static final int RS_L_PLAYBACKUI_PROGRESSBAR = 0X21fc;
    public static final int RS_L_PLAYBACKUI_TOPBAR = 0X21fd;
    public static final int RS_L_QUICKACTION = 0X21fe;
    public static final int RS_L_RATE_TRACK_LIST = 0X21ff;
    public static final int RS_L_RATE_TRACK_MAIN = 0X2200;
    public static final int RS_L_RESULT = 0X2201;
    public static final int RS_L_RESUME_BAR = 0X2202;
    public static final int RS_L_SEARCH = 0X2203;
    public static final int RS_L_SPECIFIC_LIST = 0X2204;
    public static final int RS_L_SPECIFIC_TRACKLIST = 0X2205;
    public static final int RS_L_SPECTRUM_MAIN = 0X2206;
    public static final int RS_L_TAB_INDICATOR = 0X2207;
    public static final int RS_L_TRACK_LIST = 0X2208;
    public static final int RS_L_VIDEOS = 0X2209;
    public static final int RS_L_WIDGET_LARGE_MAIN = 0X220a;
    public static final int RS_L_WIDGET_MAIN = 0X220b;

    // ------------------- IDS -------------------//
    public static int LAST_ID_INDEX = 855;
    /**
     * View-id values are not declared in numeric order. This one, 0x2A21 & 0x7FF = 0x221 = 545,
     * reads slot 544 in the middle of the group. The lookups use only the numeric value, so the
     * order of declaration has no effect.
     */
    public static final int RS_ID_ADDBOOKMARK = 0X2A21;
    /**
     * Lowest view-id value: 0x2A0C & 0x7FF = 0x20C = 524, slot 523, directly after the last layout
     * slot 522. The highest, RS_ID_WORD at 0x2B57, gives slot 854, so this group spans slots 523
     * to 854 and LAST_ID_INDEX (855) is one past its end.
     */
    public static final int RS_ID_ALBUM_ART = 0X2A0C;
    public static final int RS_ID_ARTIST_CHILDLAYOUT = 0X2A22;
    public static final int RS_ID_ARTIST_GROUPLAYOUT = 0X2A23;
    public static final int RS_ID_ARTIST_GROUPTEXT = 0X2A24;
    public static final int RS_ID_ARTIST_IMAGE = 0X2A25;
    public static final int RS_ID_ARTIST_LISTVIEW = 0X2A26;
    public static final int RS_ID_ARTIST_RL_ROOTMAIN = 0X2A27;
    public static final int RS_ID_ARTIST_TEXT = 0X2A28;
    public static final int RS_ID_AUDIO_GRID = 0X2A2A;
    public static final int RS_ID_AUDIO_GRIDLAYOUT = 0X2A2B;
    public static final int RS_ID_AUDIO_IMAGE = 0X2A2C;
    public static final int RS_ID_AUDIO_IVPLAY = 0X2A2D;
    public static final int RS_ID_AUDIO_IVPLAYLIST = 0X2A2E;
    public static final int RS_ID_AUDIO_LINEARLAYOUT = 0X2A29;
    public static final int RS_ID_AUDIO_TEXT = 0X2A2F;
    public static final int RS_ID_AUDIO_TXTPLAYLIST = 0X2A30;
    public static final int RS_ID_AUDIO_TXTTRACK = 0X2A31;
    public static final int RS_ID_BALANCE = 0X2A32;
    public static final int RS_ID_BALANCEBAR = 0X2A33;
    public static final int RS_ID_BALANCEBARTITLE = 0X2A34;
    public static final int RS_ID_BAND00 = 0X2A35;
    public static final int RS_ID_BAND_FREQ = 0X2A36;
    public static final int RS_ID_BANDS_ROOT = 0X2A37;
    public static final int RS_ID_BANDS_VALUE = 0X2A38;
    public static final int RS_ID_BRIGHTNESS_BAR = 0X2A39;
    public static final int RS_ID_BRIGHTNESS_LAYOUT = 0X2A3A;
    public static final int RS_ID_BYALBUMMETADATA = 0X2A0D;
    public static final int RS_ID_BYALBUMTITLE = 0X2A0E;
    public static final int RS_ID_CAR_IB_DRCINFO = 0X2A3B;
    public static final int RS_ID_CAR_IB_DRCONOFF = 0X2A3C;
    public static final int RS_ID_CAR_IN_BALANCEMAIN = 0X2A3D;
    public static final int RS_ID_CAR_IN_BALANCETITLE = 0X2A3E;
    public static final int RS_ID_CAR_IN_CARTITLE = 0X2A3F;
    public static final int RS_ID_CAR_IN_LEFTDELAYMAIN = 0X2A40;
    public static final int RS_ID_CAR_IN_LEFTDELAYTITLE = 0X2A41;
    public static final int RS_ID_CAR_IN_RIGHTDELAYMAIN = 0X2A42;
    public static final int RS_ID_CAR_IN_RIGHTDELAYTITLE = 0X2A43;
    public static final int RS_ID_CAR_LL_SEEKBARROOT = 0X2A44;
    public static final int RS_ID_CAR_LL_SEEKBARROOT2 = 0X2A45;
    public static final int RS_ID_CAR_LL_BALANCECONTROLSROOT = 0X2A46;
    public static final int RS_ID_CAR_LL_BALANCEROOT = 0X2A47;
    public static final int RS_ID_CAR_LL_DELAYROOT = 0X2A48;
    public static final int RS_ID_CAR_LL_DRCROOT = 0X2A49;
    public static final int RS_ID_CAR_LL_LEFTDELAYROOT = 0X2A4A;
    public static final int RS_ID_CAR_LL_RIGHTDELAYROOT = 0X2A4B;
    public static final int RS_ID_CAR_LL_TITLEROOT = 0X2A4C;
    public static final int RS_ID_CAR_RL_MAINROOT = 0X2A4D;
    public static final int RS_ID_CAR_SB_BALANCEBAR = 0X2A4E;
    public static final int RS_ID_CAR_TV_DRCDUMMY = 0X2A4F;
    public static final int RS_ID_CAR_TV_DRCTITLE = 0X2A50;
    public static final int RS_ID_CAR_TV_LEFT = 0X2A51;
    public static final int RS_ID_CAR_TV_RIGHT = 0X2A52;
    public static final int RS_ID_CAR_V_DUMMY = 0X2A53;
    public static final int RS_ID_CAR_V_DUMMYLEFT = 0X2A54;
    public static final int RS_ID_CAR_V_DUMMYZERO = 0X2A55;
    public static final int RS_ID_CONTROL_BUTTON = 0X2A56;
    public static final int RS_ID_CUSTOM_MENU_ITEM_CAPTION = 0X2A57;
    public static final int RS_ID_CUSTOM_MENU_ITEM_ICON = 0X2A58;
    public static final int RS_ID_CUSTOM_MENU_TABLE = 0X2A59;
    public static final int RS_ID_DEFINITION = 0X2A5A;
    public static final int RS_ID_DRCTITLE = 0X2A0F;
    public static final int RS_ID_EBNDRC_TBONOFF = 0X2A5B;
    public static final int RS_ID_EBNRESET_TBONOFF = 0X2A5C;
    public static final int RS_ID_EBNTUI_BASS = 0X2A5D;
    public static final int RS_ID_EBNTUI_GRAPH = 0X2A5E;
    public static final int RS_ID_EBNTUI_ROOT = 0X2A5F;
    public static final int RS_ID_EBNTUI_ROOT2 = 0X2A60;
    public static final int RS_ID_EBNTUI_TBONOFF = 0X2A61;
    public static final int RS_ID_EBNTUI_TREBLE = 0X2A62;
    public static final int RS_ID_EBNTUI_TVHEADING = 0X2A63;
    public static final int RS_ID_EDT_URL = 0X2A64;
    public static final int RS_ID_EFFECT_IB_PRESET = 0X2A65;
    public static final int RS_ID_EFFECT_IB_REMOVE = 0X2A66;
    public static final int RS_ID_EFFECT_IB_SAVE = 0X2A67;
    public static final int RS_ID_EFFECT_RL_PRESETS2 = 0X2A68;
    public static final int RS_ID_EFFECT_SETTINGS_RL_MAIN = 0X2A69;
    public static final int RS_ID_EFFECTS_MAIN = 0X2A6A;
    public static final int RS_ID_EFFECTS_MAIN_TITLE = 0X2A6B;
    public static final int RS_ID_EFFECTS_ROOT = 0X2A6C;
    public static final int RS_ID_EGEQUI_BAND_ROOT = 0X2A76;
    public static final int RS_ID_EGEQUI_BAND00 = 0X2A6D;
    public static final int RS_ID_EGEQUI_BAND01 = 0X2A6E;
    public static final int RS_ID_EGEQUI_BAND02 = 0X2A6F;
    public static final int RS_ID_EGEQUI_BAND03 = 0X2A70;
    public static final int RS_ID_EGEQUI_BAND04 = 0X2A71;
    public static final int RS_ID_EGEQUI_BAND05 = 0X2A72;
    public static final int RS_ID_EGEQUI_BAND06 = 0X2A73;
    public static final int RS_ID_EGEQUI_BAND07 = 0X2A74;
    public static final int RS_ID_EGEQUI_BAND08 = 0X2A75;
    public static final int RS_ID_EGEQUI_GRAPH = 0X2A77;
    public static final int RS_ID_EGEQUI_PRESETS = 0X2A78;
    public static final int RS_ID_EGEQUI_TBONOFF = 0X2A79;
    public static final int RS_ID_EM_AA_ROOT = 0X2A7A;
    public static final int RS_ID_EM_BUTTON_ROOT = 0X2A7B;
    public static final int RS_ID_EM_ET_GENVALUE = 0X2A7C;
    public static final int RS_ID_EM_IB_CANCEL = 0X2A7D;
    public static final int RS_ID_EM_IB_UPDATEMETA = 0X2A7E;
    public static final int RS_ID_EM_IV_AA = 0X2A7F;
    public static final int RS_ID_EM_IV_TITLEICON = 0X2A80;
    public static final int RS_ID_EM_KEYVAL_ALBUM = 0X2A81;
    public static final int RS_ID_EM_KEYVAL_ARTIST = 0X2A82;
    public static final int RS_ID_EM_KEYVAL_GENRE = 0X2A83;
    public static final int RS_ID_EM_KEYVAL_TITLE = 0X2A84;
    public static final int RS_ID_EM_ROOT = 0X2A85;
    public static final int RS_ID_EM_ROOT_2 = 0X2A86;
    public static final int RS_ID_EM_TITLE_ROOT = 0X2A87;
    public static final int RS_ID_EM_TV_GENKEY = 0X2A88;
    public static final int RS_ID_EM_TV_PATH = 0X2A89;
    public static final int RS_ID_EM_TV_SEC_INFO = 0X2A8A;
    public static final int RS_ID_EM_TV_TITLETEXT = 0X2A8B;
    public static final int RS_ID_EQ = 0X2A8C;
    public static final int RS_ID_EQ_IN_TONETITLE = 0X2A8D;
    public static final int RS_ID_EUI_TVNAME = 0X2A8E;
    public static final int RS_ID_EUI_TVVALUE = 0X2A8F;
    public static final int RS_ID_FAVADD_CHECKBOX = 0X2A90;
    public static final int RS_ID_FAVADD_IMAGE = 0X2A91;
    public static final int RS_ID_FAVADD_LAYOUT = 0X2A92;
    public static final int RS_ID_FAVADD_MAIN_ADD = 0X2A93;
    public static final int RS_ID_FAVADD_MAIN_RLAYOUT = 0X2A94;
    public static final int RS_ID_FAVADD_TITLE = 0X2A95;
    public static final int RS_ID_FLING = 0X2A96;
    public static final int RS_ID_GENERIC_IB_BACK = 0X2A97;
    public static final int RS_ID_GENERIC_IB_EXTRAMENU = 0X2A98;
    public static final int RS_ID_GENERIC_IB_OPTIONMENU = 0X2A99;
    public static final int RS_ID_GENERIC_LL_BARROOT = 0X2A9A;
    public static final int RS_ID_GENERIC_LL_SEEKBARROOT = 0X2A9B;
    public static final int RS_ID_GENERIC_LL_DETAILSROOT = 0X2A9C;
    public static final int RS_ID_GENERIC_NAVIGATION_BAR = 0X2A9D;
    public static final int RS_ID_GENERIC_RL_ROOT = 0X2A9E;
    public static final int RS_ID_GENERIC_SB_LEVEL = 0X2A9F;
    public static final int RS_ID_GENERIC_TV_MAX = 0X2AA0;
    public static final int RS_ID_GENERIC_TV_ZERO = 0X2AA1;
    public static final int RS_ID_GENERIC_TV_TITLE = 0X2AA2;
    public static final int RS_ID_GENERIC_V_DUMMY = 0X2AA3;
    public static final int RS_ID_GENERICGEQ_RL_MAINROOT = 0X2AA4;
    public static final int RS_ID_GENERICLIST_RL_ROOTMAIN = 0X2AA5;
    public static final int RS_ID_GENERICTOUCHLIST_RL_ROOTMAIN = 0X2AA6;
    public static final int RS_ID_GEQ_B_EQLOADPRESET = 0X2AA7;
    public static final int RS_ID_GEQ_IB_EQDELETEPRESET = 0X2AA8;
    public static final int RS_ID_GEQ_IB_EQSAVEPRESET = 0X2AA9;
    public static final int RS_ID_GEQ_IN_BANDS = 0X2AAA;
    public static final int RS_ID_GEQ_IN_BASS = 0X2AAB;
    public static final int RS_ID_GEQ_IN_EQBAR = 0X2AAC;
    public static final int RS_ID_GEQ_IN_EQROOT = 0X2AAD;
    public static final int RS_ID_GEQ_IN_EQTITLE = 0X2AAE;
    public static final int RS_ID_GEQ_IN_GRAPH = 0X2AAF;
    public static final int RS_ID_GEQ_IN_TONEROOT = 0X2AB0;
    public static final int RS_ID_GEQ_IN_TONETITLE = 0X2AB1;
    public static final int RS_ID_GEQ_IN_TREBLE = 0X2AB2;
    public static final int RS_ID_GEQ_LL_BANDBARROOT = 0X2AB3;
    public static final int RS_ID_GEQ_LL_BANDCONTROLSROOT = 0X2AB4;
    public static final int RS_ID_GEQ_LL_BANDCONTROLSSUBROOT = 0X2AB5;
    public static final int RS_ID_GEQ_LL_EQCONTROLSROOT = 0X2AB6;
    public static final int RS_ID_GEQ_LL_EQTONEROOT = 0X2AB7;
    public static final int RS_ID_GEQ_LL_GRAPHROOT = 0X2AB8;
    public static final int RS_ID_GEQ_LL_TITLEROOT = 0X2AB9;
    public static final int RS_ID_GEQ_LL_TONECONTROLSROOT = 0X2ABA;
    public static final int RS_ID_GEQ_RL_MAINROOT = 0X2ABB;
    public static final int RS_ID_GRAPH_VIEW = 0X2ABC;
    public static final int RS_ID_HOME_CONTAINER = 0X2ABD;
    public static final int RS_ID_IIMAGE = 0X2ABE;
    public static final int RS_ID_IMAGEGRID = 0X2A10;
    public static final int RS_ID_IMAGE_GRIDLAYOUT = 0X2A11;
    public static final int RS_ID_IMETADATA = 0X2ABF;
    public static final int RS_ID_ITIME = 0X2AC0;
    public static final int RS_ID_ITITLE = 0X2AC1;
    public static final int RS_ID_ICON = 0X2AC2;
    public static final int RS_ID_ITEMCHECKBOX = 0X2AC3;
    public static final int RS_ID_ITEMTEXTVIEW = 0X2AC4;
    public static final int RS_ID_IVIMAGE = 0X2AC5;
    public static final int RS_ID_LAYOUT_RESUME_BAR = 0X2AC6;
    public static final int RS_ID_LAYOUT_RESUME_BAR2 = 0X2AC7;
    public static final int RS_ID_LEFT = 0X2AC8;
    public static final int RS_ID_LEFTCHANNELDELAY = 0X2AC9;
    public static final int RS_ID_LEFTCHANNELDELAY0 = 0X2ACA;
    public static final int RS_ID_LEFTCHANNELDELAY20 = 0X2ACB;
    public static final int RS_ID_LEFTCHANNELDELAYSEEKBAR = 0X2ACC;
    public static final int RS_ID_LEFTDELAYTITLE = 0X2A12;
    public static final int RS_ID_LIBIMAGE = 0X2A13;
    public static final int RS_ID_LIBTEXT = 0X2A14;
    public static final int RS_ID_LINEARLAYOUT01 = 0X2A15;
    public static final int RS_ID_LIST = 0X2ACD;
    public static final int RS_ID_LOCKSCREEN_RL_ROOTMAIN = 0X2ACE;
    public static final int RS_ID_LOCKSCREEN_V_DUMMY = 0X2ACF;
    public static final int RS_ID_LPT_SB_PROGRESS = 0X2AD0;
    public static final int RS_ID_LYRICS_RL_CONTROL_ROOT = 0X2AD1;
    public static final int RS_ID_LYRICS_RL_ROOT = 0X2AD2;
    public static final int RS_ID_LYRICS_SCROLL = 0X2AD3;
    public static final int RS_ID_LYRICS_TV_DATA = 0X2AD4;
    public static final int RS_ID_LYRICS_TV_TITLE = 0X2AD5;
    public static final int RS_ID_MAIN_LAYOUT = 0X2AD6;
    public static final int RS_ID_NEXT = 0X2AD7;
    public static final int RS_ID_NEXT_AA = 0X2AD8;
    public static final int RS_ID_NONE = 0X2AD9;
    public static final int RS_ID_PAGE_IDX = 0X2ADA;
    public static final int RS_ID_PBW_MENUITEM_JAZZ = 0X2ADB;
    public static final int RS_ID_PBW_MENUITEM_OFF = 0X2ADC;
    public static final int RS_ID_PBW_MENUITEM_POP = 0X2ADD;
    public static final int RS_ID_PBW_MENUITEM_ROCK = 0X2ADE;
    public static final int RS_ID_PELLATIA_IB_ALLFAVORITE = 0X2ADF;
    public static final int RS_ID_PELLATIA_IB_AUDIOEFFECTS = 0X2AE0;
    public static final int RS_ID_PELLATIA_IB_BACK = 0X2AE1;
    public static final int RS_ID_PELLATIA_IB_FAVORITE = 0X2AE2;
    public static final int RS_ID_PELLATIA_IB_MENU = 0X2AE3;
    public static final int RS_ID_PELLATIA_IB_NEXT = 0X2AE4;
    public static final int RS_ID_PELLATIA_IB_NEXTFOLDER = 0X2AE5;
    public static final int RS_ID_PELLATIA_IB_PLAY = 0X2AE6;
    public static final int RS_ID_PELLATIA_IB_PLAYALL = 0X2AE7;
    public static final int RS_ID_PELLATIA_IB_PLAYLIST = 0X2AE8;
    public static final int RS_ID_PELLATIA_IB_PREV = 0X2AE9;
    public static final int RS_ID_PELLATIA_IB_PREVFOLDER = 0X2AEA;
    public static final int RS_ID_PELLATIA_IB_REPEAT = 0X2AEB;
    public static final int RS_ID_PELLATIA_IB_SHUFFLE = 0X2AEC;
    public static final int RS_ID_PELLATIA_IV_ALBUMART = 0X2AED;
    public static final int RS_ID_PELLATIA_IV_PLAYAAIMAGE = 0X2AEE;
    public static final int RS_ID_PELLATIA_LL_BOTTOMBAR = 0X2AEF;
    public static final int RS_ID_PELLATIA_RL_BYALBUM = 0X2AF0;
    public static final int RS_ID_PELLATIA_RL_LOWERMIDDLEBAR = 0X2AF1;
    public static final int RS_ID_PELLATIA_RL_MIDDLEBAR = 0X2AF2;
    public static final int RS_ID_PELLATIA_RL_TOPBAR = 0X2AF3;
    public static final int RS_ID_PELLATIA_SB_PROGRESS = 0X2AF4;
    public static final int RS_ID_PELLATIA_SV_SPECTRUMVIEW = 0X2AF5;
    public static final int RS_ID_PELLATIA_TV_BYALBUMTRACKINFO = 0X2AF6;
    public static final int RS_ID_PELLATIA_TV_ALBUM = 0X2AF7;
    public static final int RS_ID_PELLATIA_TV_TIMEELAPSED = 0X2AF8;
    public static final int RS_ID_PELLATIA_TV_TIMETOTAL = 0X2AF9;
    public static final int RS_ID_PELLATIA_TV_TRACKINFO = 0X2AFA;
    public static final int RS_ID_PELLATIA_TV_TRACKINFO_1 = 0X2AFB;
    public static final int RS_ID_PELLATIA_V_DUMMY = 0X2AFC;
    public static final int RS_ID_PLAY = 0X2AFD;
    public static final int RS_ID_PLAYAAIMAGE = 0X2AFE;
    public static final int RS_ID_PLAY_PROGRESS = 0X2AFF;
    public static final int RS_ID_PLAYBACKUI_BOTTOM_BORDERROOT = 0X2B00;
    public static final int RS_ID_PLAYBACKUI_BOTTOM_CONTROLROOT = 0X2B01;
    public static final int RS_ID_PLAYBACKUI_BOTTOM_ROOT = 0X2B02;
    public static final int RS_ID_PLAYBACKUI_CONTROLS_ROOT = 0X2B03;
    public static final int RS_ID_PLAYBACKUI_MAIN_LOWERMIDDLE = 0X2B04;
    public static final int RS_ID_PLAYBACKUI_MAIN_LOWERMIDDLE_1 = 0X2B05;
    public static final int RS_ID_PLAYBACKUI_MAIN_LOWERMIDDLE_2 = 0X2B06;
    public static final int RS_ID_PLAYBACKUI_MAIN_LOWERMIDDLE_3 = 0X2B07;
    public static final int RS_ID_PLAYBACKUI_MAIN_MIDDLE = 0X2B08;
    public static final int RS_ID_PLAYBACKUI_MAIN_ROOT = 0X2B09;
    public static final int RS_ID_PLAYBACKUI_PROGRESS_ROOT = 0X2B0A;
    public static final int RS_ID_PLAYBACKUI_SA_ROOT = 0X2B0B;
    public static final int RS_ID_PLAYBACKUI_TOP_ROOT = 0X2B0C;
    public static final int RS_ID_PREV = 0X2B0D;
    public static final int RS_ID_PREV_AA = 0X2B0E;
    public static final int RS_ID_PUI_EFFECTSTATUSBAR = 0X2B0F;
    public static final int RS_ID_PUI_ESB_BASS = 0X2B10;
    public static final int RS_ID_PUI_ESB_CAR = 0X2B11;
    public static final int RS_ID_PUI_ESB_GEQ = 0X2B12;
    public static final int RS_ID_PUI_ESB_LOUD = 0X2B13;
    public static final int RS_ID_PUI_ESB_REVERB = 0X2B14;
    public static final int RS_ID_PUI_ESB_SW = 0X2B15;
    public static final int RS_ID_PUIB_IB_TIMER = 0X2B16;
    public static final int RS_ID_PUIB_SB_PROGRESS = 0X2B17;
    public static final int RS_ID_PUIB_TV_TIMEELAPSED = 0X2B18;
    public static final int RS_ID_PUIB_TV_TIMETOTAL = 0X2B19;
    public static final int RS_ID_PUIC_IB_NEXT = 0X2B1A;
    public static final int RS_ID_PUIC_IB_NEXT_FOLDER = 0X2B1B;
    public static final int RS_ID_PUIC_IB_PLAY = 0X2B1C;
    public static final int RS_ID_PUIC_IB_PREVIOUS = 0X2B1D;
    public static final int RS_ID_PUIC_IB_PREVIOUS_FOLDER = 0X2B1E;
    public static final int RS_ID_PUIP_TV_TIMEELAPSED = 0X2B1F;
    public static final int RS_ID_PUIP_TV_TIMETOTAL = 0X2B20;
    public static final int RS_ID_RATETRACK_B_RATE = 0X2B21;
    public static final int RS_ID_RATETRACK_B_RESET = 0X2B22;
    public static final int RS_ID_RATETRACK_LL_BTNROOT = 0X2B23;
    public static final int RS_ID_RATETRACK_LL_ROOT = 0X2B24;
    public static final int RS_ID_RATETRACK_RB_STARS = 0X2B25;
    public static final int RS_ID_RATETRACK_TV_TITLE = 0X2B26;
    public static final int RS_ID_RATETRACKLIST_IV_AA = 0X2B27;
    public static final int RS_ID_RATETRACKLIST_LL_RIGHT = 0X2B28;
    public static final int RS_ID_RATETRACKLIST_LL_ROOT = 0X2B29;
    public static final int RS_ID_RATETRACKLIST_RB_STARS = 0X2B2A;
    public static final int RS_ID_RATETRACKLIST_TV_TITLE = 0X2B2B;
    public static final int RS_ID_REPEAT = 0X2B2C;
    public static final int RS_ID_RESUME_TIMER = 0X2B2D;
    public static final int RS_ID_RIGHT = 0X2B2E;
    public static final int RS_ID_RIGHTCHANNELDELAY = 0X2B2F;
    public static final int RS_ID_RIGHTCHANNELDELAY0 = 0X2B30;
    public static final int RS_ID_RIGHTCHANNELDELAY20 = 0X2B31;
    public static final int RS_ID_RIGHTCHANNELDELAYSEEKBAR = 0X2B32;
    public static final int RS_ID_RIGHTDELAYTITLE = 0X2A1B;
    public static final int RS_ID_RLBALANCEBARTITLE = 0X2A1A;
    public static final int RS_ID_RLDRCBUTTON = 0X2A16;
    public static final int RS_ID_RLLEFTDELAYTITLE = 0X2A17;
    public static final int RS_ID_RLRESETBUTTON = 0X2A18;
    public static final int RS_ID_RLRIGHTDELAYTITLE = 0X2A19;
    public static final int RS_ID_SCROLL = 0X2B33;
    public static final int RS_ID_SECONDARYPROGRESS = 0X2A1C;
    public static final int RS_ID_SHUFFLE = 0X2B34;
    public static final int RS_ID_SLIDE = 0X2B35;
    public static final int RS_ID_SLIDELEFT = 0X2B36;
    public static final int RS_ID_SLIDERIGHT = 0X2B37;
    public static final int RS_ID_SPECTRUM_VIEW = 0X2B38;
    public static final int RS_ID_STR_ARTIST = 0X2B39;
    public static final int RS_ID_STR_BATTERY = 0X2B3A;
    public static final int RS_ID_STR_TITLE = 0X2B3B;
    public static final int RS_ID_STR_WNDTITLE = 0X2B3C;
    public static final int RS_ID_TAB_LABEL = 0X2B3D;
    public static final int RS_ID_TEXT = 0X2B3E;
    public static final int RS_ID_TEXT1 = 0X2B3F;
    public static final int RS_ID_TEXTLAYOUT = 0X2B41;
    public static final int RS_ID_TEXTLAYOUT2 = 0X2B42;
    public static final int RS_ID_TEXTTITLE = 0X2B40;
    public static final int RS_ID_TEXTVIEW01 = 0X2A1D;
    public static final int RS_ID_THUMBIMAGE = 0X2B43;
    public static final int RS_ID_TIME = 0X2B44;
    public static final int RS_ID_TIME_ELAPSED = 0X2B45;
    public static final int RS_ID_TITLE = 0X2B46;
    public static final int RS_ID_TONE_IN_BANDBASS = 0X2B47;
    public static final int RS_ID_TONE_IN_BANDTREBLE = 0X2B48;
    public static final int RS_ID_TRACK_INFO = 0X2A1E;
    public static final int RS_ID_TRACKLIST_RESUME_BAR = 0X2B49;
    public static final int RS_ID_TRACKS = 0X2B4A;
    public static final int RS_ID_TVTIME = 0X2B4B;
    public static final int RS_ID_TXTURL = 0X2B4C;
    public static final int RS_ID_UNLOCK = 0X2A1F;
    public static final int RS_ID_VIDEOSURFACE = 0X2A20;
    public static final int RS_ID_WIDGET_AA = 0X2B50;
    public static final int RS_ID_WIDGET_IV_BG = 0X2B51;
    public static final int RS_ID_WIDGET_PLAY = 0X2B52;
    public static final int RS_ID_WIDGET_PLAYLIST = 0X2B53;
    public static final int RS_ID_WIDGET_ROOTLAYOUT = 0X2B55;
    public static final int RS_ID_WIDGET_TITLE = 0X2B56;
    public static final int RS_ID_WORD = 0X2B57;
    /**
     * Declared after RS_ID_WORD but numerically lower: 0x2B54 gives 0x354 = 852, slot 851. That
     * places it between RS_ID_WIDGET_PLAYLIST (slot 850) and RS_ID_WIDGET_ROOTLAYOUT (slot 852).
     */
    public static final int RS_ID_WIDGET_RL_TEMP = 0X2B54;
    public static final int RS_ID_WIDGET40 = 0X2B4D;
    public static final int RS_ID_WIDGET41 = 0X2B4E;
    public static final int RS_ID_WIDGET42 = 0X2B4F;

    // ------------------- STRINGS -------------------//
    public static int LAST_STRING_INDEX = 1231;
    /**
     * String codes start at 0x3358: 0x358 = 856, slot 855, directly after the last view-id slot
     * 854. getSkinString returns these from the skin or app package, and getSkinnedString lets a
     * language pack override them first.
     */
    public static final int RS_S_BLUETOOTH = 0X3358;
    public static final int RS_S_FACEBOOK = 0X3359;
    public static final int RS_S_GMAIL = 0X335a;
    public static final int RS_S_GPLUS = 0X335b;
    public static final int RS_S_LYRICSLICENSE = 0X335c;
    /**
     * This value and RS_S_MESSAGING's are listed in reverse numeric order: 0x335E reads slot 861
     * and 0x335D reads slot 860. As elsewhere, only the value matters to the lookups.
     */
    public static final int RS_S_MAIL = 0X335e;
    public static final int RS_S_MESSAGING = 0X335d;
    public static final int RS_S_PICASA = 0X335f;
    public static final int RS_S_SHARING = 0X3360;
    public static final int RS_S_TWITTER = 0X3361;
    public static final int RS_S_APP_LOCK_WIDGET = 0X3362;
    public static final int RS_S_APP_NAME = 0X3363;
    public static final int RS_S_MENUABOUT = 0X3364;
    public static final int RS_S_MENUADDBM = 0X3365;
    public static final int RS_S_MENUADDBOOKMARK = 0X3366;
    public static final int RS_S_MENUADDITEM = 0X3367;
    public static final int RS_S_MENUADDTOFAV = 0X3368;
    public static final int RS_S_MENUBRIGHTNESS = 0X3369;
    public static final int RS_S_MENUBUYPRO = 0X336a;
    public static final int RS_S_MENUDELBM = 0X336b;
    public static final int RS_S_MENUDELBOOKMARK = 0X336c;
    public static final int RS_S_MENUDELFMFAV = 0X336d;
    public static final int RS_S_MENUEDITLISTNAME = 0X336e;
    public static final int RS_S_MENUEDITMETA = 0X336f;
    public static final int RS_S_MENUIMPORTFAV = 0X3370;
    public static final int RS_S_MENUMANAGEBM = 0X3371;
    public static final int RS_S_MENUMODIFYLIST = 0X3372;
    public static final int RS_S_MENUOPENURL = 0X3373;
    public static final int RS_S_MENUPREF = 0X3374;
    public static final int RS_S_MENUREMOVETRACK = 0X3375;
    public static final int RS_S_MENURESCAN = 0X3376;
    public static final int RS_S_MENUSORT = 0X3377;
    public static final int RS_S_MENUSORTASC = 0X3378;
    public static final int RS_S_MENUSORTDES = 0X3379;
    public static final int RS_S_MENUTRACKDETAILS = 0X337a;
    public static final int RS_S_MENUUSEASRINGTONE = 0X337b;
    public static final int RS_S_MENUVIEWBM = 0X337c;
    public static final int RS_S_MENUVIEWBOOKMARK = 0X337d;
    public static final int RS_S_MENUVIEWGRID = 0X337e;
    public static final int RS_S_MENUVIEWLIST = 0X337f;
    public static final int RS_S_MSGALARMTONESET = 0X3380;
    public static final int RS_S_MSGEDITAADONE = 0X3381;
    public static final int RS_S_MSGEDITMETADONE = 0X3382;
    public static final int RS_S_MSGRATINGDONE = 0X3383;
    public static final int RS_S_MSGREMOVEFROMNPDONE = 0X3384;
    public static final int RS_S_MSGREMOVEFROMNPFAIL = 0X3385;
    public static final int RS_S_MSGRINGTONESET = 0X3386;
    public static final int RS_S_MSGSAVEASDONE = 0X3387;
    public static final int RS_S_PREFCATAUDIO = 0X3388;
    public static final int RS_S_PREFCATGENERAL = 0X3389;
    public static final int RS_S_PREFCATPLAYER = 0X338a;
    public static final int RS_S_PREFCATUI = 0X338b;
    public static final int RS_S_SEARCH_HINT = 0X338c;
    public static final int RS_S_SEARCH_LABEL = 0X338d;
    public static final int RS_S_SPDADVPL = 0X338e;
    public static final int RS_S_SPDAUTOSTARTPLAYBACK = 0X338f;
    public static final int RS_S_SPDBACKGROUND = 0X3390;
    public static final int RS_S_SPDCODECOPTION = 0X3391;
    public static final int RS_S_SPDCROSSFADINGDURATION = 0X3392;
    public static final int RS_S_SPDFSEBACKTOAST = 0X3393;
    public static final int RS_S_SPDFSEDESC = 0X3394;
    public static final int RS_S_SPDFSERESCANDLGMSG = 0X3395;
    public static final int RS_S_SPDFSERESCANDLGTITLE = 0X3396;
    public static final int RS_S_SPDFSESELECTALL = 0X3397;
    public static final int RS_S_SPDGAPLESSPLAYBACK = 0X3398;
    public static final int RS_S_SPDLANGUAGE = 0X3399;
    public static final int RS_S_SPDLOCKSCREEN = 0X339a;
    public static final int RS_S_SPDORIENTATION = 0X339b;
    public static final int RS_S_SPDRATEAPP = 0X339c;
    public static final int RS_S_SPDRESUME = 0X339d;
    public static final int RS_S_SPDSA = 0X339e;
    public static final int RS_S_SPDSELPL = 0X339f;
    public static final int RS_S_SPDSKIN = 0X33a0;
    public static final int RS_S_SPDSKINDOWNLOAD = 0X33a1;
    public static final int RS_S_SPDTIMER = 0X33a2;
    public static final int RS_S_SPTADVANCEPLAYLIST = 0X33a3;
    public static final int RS_S_SPTAUTOSTARTPLAYBACK = 0X33a4;
    public static final int RS_S_SPTBACKGROUND = 0X33a5;
    public static final int RS_S_SPTCODECOPTION = 0X33a6;
    public static final int RS_S_SPTCROSSFADINGDURATION = 0X33a7;
    public static final int RS_S_SPTFAQ = 0X33a8;
    public static final int RS_S_SPTFSEMAIN = 0X33a9;
    public static final int RS_S_SPTFEEDBACK = 0X33aa;
    public static final int RS_S_SPTFORUM = 0X33ab;
    public static final int RS_S_SPTGAPLESSPLAYBACK = 0X33ac;
    public static final int RS_S_SPTLANGUAGE = 0X33ad;
    public static final int RS_S_SPTLOCKSCREEN = 0X33ae;
    public static final int RS_S_SPTMOREAPPS = 0X33af;
    public static final int RS_S_SPTORIENTATION = 0X33b0;
    public static final int RS_S_SPTRATEAPP = 0X33b1;
    public static final int RS_S_SPTRESUME = 0X33b2;
    public static final int RS_S_SPTSA = 0X33b3;
    public static final int RS_S_SPTSELPL = 0X33b4;
    public static final int RS_S_SPTSHAREAPP = 0X33b5;
    /**
     * Resolved through getSkinnedString as the title of the skin selection dialog, so both a
     * language pack and a skin package can replace the title text.
     */
    public static final int RS_S_SPTSKIN = 0X33b6;
    /**
     * Label of the dialog's extra button, whose listener opens the list of apps matching
     * STR_SEARCH_PKG.
     */
    public static final int RS_S_SPTSKINDOWNLOAD = 0X33b7;
    public static final int RS_S_SPTSLEEPTIMER = 0X33b8;
    public static final int RS_S_SPTSLEEPTIMERERROR = 0X33b9;
    public static final int RS_S_SPTTIMER = 0X33ba;
    public static final int RS_S_SPTUSERGUIDE = 0X33bb;
    public static final int RS_S_SPTWHATSNEW = 0X33bc;
    public static final int RS_S_STRAADOWNLOADLYRICS = 0X33bd;
    public static final int RS_S_STRAADOWNLOADTITLE = 0X33be;
    public static final int RS_S_STRAALOADINGLYRICS = 0X33bf;
    public static final int RS_S_STRAALOADINGTITLE = 0X33c0;
    public static final int RS_S_STRAARESULTPASS = 0X33c1;
    public static final int RS_S_STRABOUT = 0X33c2;
    public static final int RS_S_STRABOUTVERSION = 0X33c3;
    public static final int RS_S_STRADD = 0X33c4;
    public static final int RS_S_STRADDFAVDLGTITLE = 0X33c5;
    public static final int RS_S_STRADDFAVRESULTALREADYEXISTS = 0X33c6;
    public static final int RS_S_STRADDFAVRESULTFAILED = 0X33c7;
    public static final int RS_S_STRADDFAVRESULTMULIPLEEXISTING = 0X33c8;
    public static final int RS_S_STRADDFAVRESULTMULIPLENEW = 0X33c9;
    public static final int RS_S_STRADDFAVRESULTSINGLEEXISTING = 0X33ca;
    public static final int RS_S_STRADDFAVRESULTSINGLENEW = 0X33cb;
    public static final int RS_S_STRADDONSDCARD = 0X33cc;
    public static final int RS_S_STRALBUM = 0X33cd;
    public static final int RS_S_STRALBUMS = 0X33ce;
    public static final int RS_S_STRALLTRACKS = 0X33cf;
    public static final int RS_S_STRALLOCFAILMSG = 0X33d0;
    public static final int RS_S_STRALLOCFAILTITLE = 0X33d1;
    public static final int RS_S_STRAUDIO = 0X33d2;
    public static final int RS_S_STRAUDIOFADEMSG = 0X33d4;
    public static final int RS_S_STRAUDIOFADELASTMSG = 0X33d3;
    public static final int RS_S_STRAUDITORIUM = 0X33d5;
    public static final int RS_S_STRAUTOBOOKMARKADDFAILED = 0X33d6;
    public static final int RS_S_STRAUTOBOOKMARKADDED = 0X33d7;
    public static final int RS_S_STRAUTOBOOKMARKALREADYEXISTS = 0X33d8;
    public static final int RS_S_STRBASS = 0X33d9;
    public static final int RS_S_STRBNTOFF = 0X33da;
    public static final int RS_S_STRBNTSETTINGS = 0X33db;
    public static final int RS_S_STRBNTUITITLE = 0X33dc;
    public static final int RS_S_STRBOOKMARKADDFAILED = 0X33dd;
    public static final int RS_S_STRBOOKMARKADDNOTALLOWED = 0X33de;
    public static final int RS_S_STRBOOKMARKADDED = 0X33df;
    public static final int RS_S_STRBOOKMARKALREADYEXISTS = 0X33e0;
    public static final int RS_S_STRBOOKMARKLOADED = 0X33e1;
    public static final int RS_S_STRBOOKMARKMOREREMOVED = 0X33e2;
    public static final int RS_S_STRBOOKMARKNONE = 0X33e3;
    public static final int RS_S_STRBOOKMARKREMOVED = 0X33e4;
    public static final int RS_S_STRBOOKMARKZEROREMOVED = 0X33e5;
    public static final int RS_S_STRBTNTEXT_BUYPRO = 0X33e6;
    public static final int RS_S_STRBTNTEXT_CANCEL = 0X33e7;
    public static final int RS_S_STRBTNTEXT_DONTRATE = 0X33e8;
    public static final int RS_S_STRBTNTEXT_LATER = 0X33e9;
    public static final int RS_S_STRBTNTEXT_NO = 0X33ea;
    public static final int RS_S_STRBTNTEXT_OK = 0X33eb;
    public static final int RS_S_STRBTNTEXT_QUIT = 0X33ec;
    public static final int RS_S_STRBTNTEXT_RATE = 0X33ed;
    public static final int RS_S_STRBTNTEXT_UPDATE = 0X33ee;
    public static final int RS_S_STRBTNTEXT_YES = 0X33ef;
    public static final int RS_S_STRBUYIT = 0X33f0;
    public static final int RS_S_STRBYALBUMS = 0X33f1;
    public static final int RS_S_STRBYARTISTS = 0X33f2;
    public static final int RS_S_STRBYGENRES = 0X33f3;
    public static final int RS_S_STRBYRATING = 0X33f4;
    public static final int RS_S_STRCARBALANCE = 0X33f5;
    public static final int RS_S_STRCARDRC = 0X33f6;
    public static final int RS_S_STRCARLEFTDELAY = 0X33f7;
    public static final int RS_S_STRCARMODECOMINGSOON = 0X33f8;
    public static final int RS_S_STRCARMODEUITITLE = 0X33f9;
    public static final int RS_S_STRCARRIGHTDELAY = 0X33fa;
    public static final int RS_S_STRCHECKALL = 0X33fb;
    public static final int RS_S_STRCHECKINGINTERNETMSG = 0X33fc;
    public static final int RS_S_STRCLASSROOM = 0X33fd;
    public static final int RS_S_STRCLASSICAL = 0X33fe;
    public static final int RS_S_STRCONCERTHALL = 0X33ff;
    public static final int RS_S_STRCONNECTINGINTERNETMSG = 0X3400;
    public static final int RS_S_STRCONNECTINGINTERNETMSGFORLYRICS = 0X3401;
    public static final int RS_S_STRCONTINUE = 0X3402;
    public static final int RS_S_STRDRC = 0X3403;
    public static final int RS_S_STRDANCE = 0X3404;
    public static final int RS_S_STRDANCEHALL = 0X3405;
    public static final int RS_S_STRDBLIMITATION = 0X3406;
    public static final int RS_S_STRDECODINGMODECHANGEMSG = 0X3407;
    public static final int RS_S_STRDOWNLOADAAMSG = 0X3408;
    public static final int RS_S_STRDOWNLOADLYRICSMSG = 0X3409;
    public static final int RS_S_STREDITMETATITLE = 0X340a;
    public static final int RS_S_STREFFECTS = 0X340b;
    public static final int RS_S_STRENQUEUMSG = 0X340c;
    public static final int RS_S_STRENQUEUE = 0X340d;
    public static final int RS_S_STRFAVLISTNAME = 0X340e;
    public static final int RS_S_STRFAVORITELISTDELETEERROR = 0X340f;
    public static final int RS_S_STRFAVORITES = 0X3410;
    public static final int RS_S_STRFILENOTFOUNDERROR = 0X3411;
    public static final int RS_S_STRFIRSTFOLDERMSG = 0X3412;
    public static final int RS_S_STRFLAT = 0X3413;
    public static final int RS_S_STRFOLDEREXCLUDEDWARNING = 0X3414;
    public static final int RS_S_STRFOLDERVIEW = 0X3415;
    public static final int RS_S_STRFROMGALLERY = 0X3416;
    public static final int RS_S_STRFROMINTERNET = 0X3417;
    public static final int RS_S_STRFROMTRACK = 0X3418;
    public static final int RS_S_STRGEQUITITLE = 0X3419;
    public static final int RS_S_STRGEQOFF = 0X341a;
    public static final int RS_S_STRGRACEPERIODMESSAGE = 0X341b;
    public static final int RS_S_STRIMAGEFADEMSG = 0X341c;
    public static final int RS_S_STRIMPORTRESULT = 0X341d;
    public static final int RS_S_STRIMPORTRESULTNONE = 0X341e;
    public static final int RS_S_STRINITTITLE = 0X341f;
    public static final int RS_S_STRINSTALLATIONERROR = 0X3420;
    public static final int RS_S_STRJAZZ = 0X3421;
    public static final int RS_S_STRLOUDOFF = 0X3422;
    public static final int RS_S_STRLOUDON = 0X3423;
    public static final int RS_S_STRLANGDOWNLOAD = 0X3424;
    public static final int RS_S_STRLANGUAGENAME = 0X3425;
    public static final int RS_S_STRLANGUAGESELECTED = 0X3426;
    public static final int RS_S_STRLASTFOLDERMSG = 0X3427;
    public static final int RS_S_STRLECTUREHALL = 0X3428;
    public static final int RS_S_STRLIBRARYMODIFIED = 0X3429;
    public static final int RS_S_STRLICENSECHECKMSG = 0X342a;
    public static final int RS_S_STRLICENSECHECKRESULT = 0X342b;
    public static final int RS_S_STRLICENSECHECKTITLE = 0X342c;
    public static final int RS_S_STRLIVE = 0X342d;
    public static final int RS_S_STRLOADPLAYER = 0X342e;
    public static final int RS_S_STRLOADPRESET = 0X342f;
    public static final int RS_S_STRMEDIAFOUND = 0X3430;
    public static final int RS_S_STRMEMORYCARDERROR = 0X3431;
    public static final int RS_S_STRNEWFAVLIST = 0X3432;
    public static final int RS_S_STRNEXTFOLDER = 0X3433;
    public static final int RS_S_STRNEXTGROUPTRACKPLAYED = 0X3434;
    public static final int RS_S_STRNEXTTRACK = 0X3435;
    public static final int RS_S_STRNOLYRICS = 0X3436;
    public static final int RS_S_STRNOPRESETTOREMOVEMSG = 0X3437;
    public static final int RS_S_STRNOTRACKFOUNDINSEARCH = 0X3438;
    public static final int RS_S_STRNOTALLOWEDCPT = 0X3439;
    public static final int RS_S_STRNOWPLAYING = 0X343a;
    public static final int RS_S_STRPACKAGENAME = 0X343b;
    public static final int RS_S_STRPARTY = 0X343c;
    public static final int RS_S_STRPAUSE = 0X343d;
    public static final int RS_S_STRPICUSMODEPLAYING = 0X343e;
    public static final int RS_S_STRPLAY = 0X343f;
    public static final int RS_S_STRPLAYAFTERCURRENT = 0X3440;
    public static final int RS_S_STRPLAYAFTERCURRENTMSG = 0X3441;
    public static final int RS_S_STRPLAYBACKLIMITATION = 0X3442;
    public static final int RS_S_STRPOP = 0X3443;
    public static final int RS_S_STRPREFPLAYLIST = 0X3444;
    public static final int RS_S_STRPRESETOVERWRITTEN = 0X3445;
    public static final int RS_S_STRPRESETREMOVEMSG = 0X3446;
    public static final int RS_S_STRPRESETTITLE = 0X3447;
    public static final int RS_S_STRPREVFOLDER = 0X3448;
    public static final int RS_S_STRPREVGROUPTRACKPLAYED = 0X3449;
    public static final int RS_S_STRPREVTRACK = 0X344a;
    public static final int RS_S_STRPROCESSINGRESULTMSG = 0X344b;
    public static final int RS_S_STRQAADDALL = 0X344c;
    public static final int RS_S_STRQAADDTOFAV = 0X344d;
    public static final int RS_S_STRQACAR = 0X344e;
    public static final int RS_S_STRQAGEQ = 0X344f;
    public static final int RS_S_STRQALOUD = 0X3450;
    public static final int RS_S_STRQAPLAY = 0X3451;
    public static final int RS_S_STRQAPLAYALL = 0X3452;
    public static final int RS_S_STRQAREMFROMFAV = 0X3453;
    public static final int RS_S_STRQAREMOVEFAVLIST = 0X3454;
    public static final int RS_S_STRQAREVERB = 0X3455;
    public static final int RS_S_STRQASW = 0X3456;
    public static final int RS_S_STRQATONE = 0X3457;
    public static final int RS_S_STRRATEABOVELIKE = 0X3458;
    public static final int RS_S_STRRATEBELOWLIKE = 0X3459;
    public static final int RS_S_STRRATEDLGMSG = 0X345a;
    public static final int RS_S_STRRATEDLGTITLE = 0X345b;
    public static final int RS_S_STRRATEEXCELLENT = 0X345c;
    public static final int RS_S_STRRATELIKE = 0X345d;
    public static final int RS_S_STRRATEPOOR = 0X345e;
    public static final int RS_S_STRRATERESET = 0X345f;
    public static final int RS_S_STRRATETRACK = 0X3460;
    public static final int RS_S_STRRATEUNRATED = 0X3461;
    public static final int RS_S_STRRECENTLYADDED = 0X3462;
    public static final int RS_S_STRRECENTLYPLAYED = 0X3463;
    public static final int RS_S_STRREGGAE = 0X3464;
    public static final int RS_S_STRREMOVE = 0X3465;
    public static final int RS_S_STRREMOVEFROMNP = 0X3466;
    public static final int RS_S_STRREMOVEPRESET = 0X3467;
    public static final int RS_S_STRREPEAT = 0X3468;
    public static final int RS_S_STRREPEATALL = 0X3469;
    public static final int RS_S_STRREPEATOFF = 0X346a;
    public static final int RS_S_STRREPEATONE = 0X346b;
    public static final int RS_S_STRRESCANDLGTITLE = 0X346c;
    public static final int RS_S_STRRESCANERROR = 0X346d;
    public static final int RS_S_STRRESCANOPTION = 0X346e;
    public static final int RS_S_STRRESCANRESULT = 0X346f;
    public static final int RS_S_STRREVERB = 0X3470;
    public static final int RS_S_STRREVERBOFF = 0X3471;
    public static final int RS_S_STRREVERBOFFMSG = 0X3472;
    public static final int RS_S_STRREVERBSETMSG = 0X3473;
    public static final int RS_S_STRREVERBTITLE = 0X3474;
    public static final int RS_S_STRROCK = 0X3475;
    public static final int RS_S_STRROTATIONTITLE = 0X3476;
    public static final int RS_S_STRSWOFF = 0X3477;
    public static final int RS_S_STRSWON = 0X3478;
    public static final int RS_S_STRSAVE = 0X3479;
    public static final int RS_S_STRSAVEAS = 0X347a;
    public static final int RS_S_STRSAVENP = 0X347b;
    public static final int RS_S_STRSAVEPRESET = 0X347c;
    public static final int RS_S_STRSDCARDERROR = 0X347d;
    public static final int RS_S_STRSEARCH = 0X347e;
    public static final int RS_S_STRSEARCHAT = 0X347f;
    public static final int RS_S_STRSEARCHDBBUILD = 0X3480;
    public static final int RS_S_STRSEEKINGRATE = 0X3481;
    public static final int RS_S_STRSELECTFROMTRACKLIST = 0X3482;
    public static final int RS_S_STRSELECTEDFOLDER = 0X3483;
    public static final int RS_S_STRSHAREMUSIC = 0X3484;
    public static final int RS_S_STRSHAREPOSTMSG = 0X3485;
    public static final int RS_S_STRSHAREPREMSG = 0X3486;
    public static final int RS_S_STRSHARESUBJECT = 0X3487;
    public static final int RS_S_STRSHOWLYRICS = 0X3488;
    public static final int RS_S_STRSHOWINGLYRICS = 0X3489;
    public static final int RS_S_STRSHUFFLE = 0X348a;
    public static final int RS_S_STRSHUFFLEIS = 0X348b;
    public static final int RS_S_STRSKINSELECTED = 0X348c;
    public static final int RS_S_STRSMSTEXT = 0X348d;
    public static final int RS_S_STRSONG = 0X348e;
    public static final int RS_S_STRSONGS = 0X348f;
    public static final int RS_S_STRSORTINGDLGTITLE = 0X3490;
    public static final int RS_S_STRSYTEMMODEPLAYING = 0X3491;
    public static final int RS_S_STRTI_ALBUM = 0X3492;
    public static final int RS_S_STRTI_ARTIST = 0X3493;
    public static final int RS_S_STRTI_BITRATE = 0X3494;
    public static final int RS_S_STRTI_CHANNELS = 0X3495;
    public static final int RS_S_STRTI_CODEC = 0X3496;
    public static final int RS_S_STRTI_FOLDER = 0X3497;
    public static final int RS_S_STRTI_GENRE = 0X3498;
    public static final int RS_S_STRTI_SAMPLERATE = 0X3499;
    public static final int RS_S_STRTI_TITLE = 0X349a;
    public static final int RS_S_STRTECHNO = 0X349b;
    public static final int RS_S_STRTIMERTURNOFFMSG = 0X349c;
    public static final int RS_S_STRTIMERTURNON = 0X349d;
    public static final int RS_S_STRTIMERTURNONMSG = 0X349e;
    public static final int RS_S_STRTITLEARTIST = 0X349f;
    public static final int RS_S_STRTREBLE = 0X34a0;
    public static final int RS_S_STRTRIALEXPIREDMESSAGE = 0X34a1;
    public static final int RS_S_STRTRIALPERIODMESSAGE = 0X34a2;
    public static final int RS_S_STRUNSAVEDPRESET = 0X34a3;
    public static final int RS_S_STRUNSAVEDPRESETDISCARDED = 0X34a4;
    public static final int RS_S_STRVIDEOS = 0X34a5;
    public static final int RS_S_STRWAITMSG = 0X34a6;
    public static final int RS_S_STRWARNING = 0X34a7;
    public static final int RS_S_STRWARNINGAAFINDFAILED = 0X34a8;
    public static final int RS_S_STRWARNINGAAFINDFAILEDFROMGALARY = 0X34a9;
    public static final int RS_S_STRWARNINGCFONGOING = 0X34aa;
    public static final int RS_S_STRWARNINGCREATE = 0X34ab;
    public static final int RS_S_STRWARNINGCROSSFADESEEKERR = 0X34ac;
    public static final int RS_S_STRWARNINGDELETE = 0X34ad;
    public static final int RS_S_STRWARNINGERRORTRACKINFO = 0X34ae;
    public static final int RS_S_STRWARNINGFILEERROROPENWITH = 0X34af;
    public static final int RS_S_STRWARNINGFULLRESCAN = 0X34b0;
    public static final int RS_S_STRWARNINGFULLRESCANTITLE = 0X34b1;
    public static final int RS_S_STRWARNINGLOWERLANGPKG = 0X34b2;
    /**
     * Mapped code for the lower-version skin warning. The constructor does not use it and shows
     * that warning through the app's own R.string id; the reason is given at that call.
     */
    public static final int RS_S_STRWARNINGLOWERSKINPKG = 0X34b3;
    public static final int RS_S_STRWARNINGMODIFYNOTALLOWED = 0X34b4;
    public static final int RS_S_STRWARNINGNOINTERNET = 0X34b5;
    public static final int RS_S_STRWARNINGNOPLAYLIST = 0X34b6;
    public static final int RS_S_STRWARNINGNOSDCARD = 0X34b7;
    public static final int RS_S_STRWARNINGNOSDCARDTITLE = 0X34b8;
    public static final int RS_S_STRWARNINGNOTEXTENTERED = 0X34b9;
    public static final int RS_S_STRWARNINGNOTRACKSELECTED = 0X34ba;
    public static final int RS_S_STRWARNINGNOTRACKS = 0X34bb;
    public static final int RS_S_STRWARNINGNOTRACKSINFO = 0X34bc;
    public static final int RS_S_STRWARNINGNOTRACKSOPENWITH = 0X34bd;
    public static final int RS_S_STRWARNINGPLAYINGNEXT = 0X34bf;
    public static final int RS_S_STRWARNINGPLAYBACKERRORTITLE = 0X34be;
    public static final int RS_S_STRWARNINGPLAYLISTALREADYEXIST = 0X34c0;
    public static final int RS_S_STRWARNINGPRESSPLAYAGAIN = 0X34c1;
    public static final int RS_S_STRWARNINGRENAMENOTALLOWED = 0X34c2;
    public static final int RS_S_STRWARNINGRENAMENOTALLOWEDFORACTIVEPL = 0X34c3;
    public static final int RS_S_STRWARNINGRENAMENOTDONE = 0X34c4;
    public static final int RS_S_STRWARNINGRENAMENOTDONE2 = 0X34c5;
    public static final int RS_S_STRWARNINGRESCANONGOING = 0X34c6;
    public static final int RS_S_STRWARNINGSEEKNOTSUPPORTED = 0X34c7;
    public static final int RS_S_STRWHATSNEWDLGMSG = 0X34c8;
    public static final int RS_S_STRWHATSNEWDLGTITLE = 0X34c9;
    public static final int RS_S_STRWIDGETMEDIUMNAMELITE = 0X34ca;
    public static final int RS_S_STRWIDGETSMALLNAMELITE = 0X34cb;
    public static final int RS_S_STRARRRESCANOPTIONFAST = 0X34cc;
    public static final int RS_S_STRARRRESCANOPTIONSLOW = 0X34cd;
    public static final int RS_S_STROPENWITH = 0X34ce;
    /**
     * Highest string code: 0x34CF & 0x7FF = 0x4CF = 1231, slot 1230, one below LAST_STRING_INDEX
     * (1231). Later codes could use slots up to 2046 before their low bits would spill into bit 11
     * and be cut off by the mask.
     */
    public static final int RS_S_STRQUIT = 0X34cf;

    /**
     * App package id table, indexed by (code & 0x7FF) - 1 just like the skin table. It is the
     * fallback whenever the skin table holds 0 and the only source when no skin is loaded. It
     * stays null if the app package load throws, and every method that reads it would then throw
     * NullPointerException.
     */
    int m_iDefaultPkgIds[];
    /**
     * Resources for the app package. The fallback branches always pair an id from m_iDefaultPkgIds
     * with this object, because an Android resource id is resolved against the package that
     * defined it.
     */
    Resources m_rDefault;
    /**
     * Skin package id table, null whenever no skin is loaded. That null is the switch tested by
     * both getSkinResourceId and getSkinResourcesObj. A 0 entry means the skin supplies nothing
     * for that slot, which the drawable, color, id and string getters turn into a fallback to the
     * app package.
     */
    int m_iRemotePkgIds[];
    /**
     * Resources of the skin package. It is set in the same try block as m_iRemotePkgIds and nulled
     * with it in the catch, so the two fields agree on whether a skin is active.
     */
    Resources m_rRemote;
    /**
     * Language manager created at the end of the constructor. getSkinnedString and updateLocale
     * ask it whether the default language is active before deciding where a string comes from or
     * whether to apply a pack.
     */
    CLanguageManager m_lmMain;
    /**
     * Installed skins as found by ScanInstalledSkinPackages. The selection dialog shows them in
     * list order and saves the chosen position as the skin index, so the dialog reflects real
     * packages only after a scan. With an empty list the dialog gets no names and a preselected
     * index of 0.
     */
    ArrayList<InstalledPackageInfo> m_slSkinPkgInfo = new ArrayList<InstalledPackageInfo>();
    /**
     * Shared instance, created lazily by getObj and cleared by resetSkinObject. Since the
     * constructor is private, getObj is the only way other classes obtain one.
     */
    private static CSkinManager m_self;
    /**
     * Context the static helpers pass to getObj, so they can work without a caller-supplied
     * context. The constructor and the first getObj call write it, and resetSkinObject leaves it
     * in place, so a rebuild reuses the same context.
     */
    private static Context m_context;

    /**
     * Returns the shared instance, building it on the first call. Later calls ignore con, so the
     * instance keeps the preferences and packages read with the first context until
     * resetSkinObject is called. For example, getObj(a) followed by getObj(b) returns the object
     * built with a.
     */
    public static CSkinManager getObj(Context con)
    {
        if (m_self == null)
        {
            m_self = new CSkinManager(con);
            m_context = con;
        }

        return m_self;
    }

    /**
     * Drops the shared instance so the next getObj runs the constructor again. That re-reads the
     * stored skin, reloads both packages and creates a new language manager. Objects already
     * holding the old instance keep using it and its old skin.
     */
    public static void resetSkinObject()
    {
        m_self = null;
    }

    private CSkinManager(Context con)
    {
        // The superclass constructor runs first. m_pref and m_szOwnPkgName, used below, are not
        // declared in this class and come from the superclass.
        super(con);
        int iCurSkinIndex;
        int iResIds[];
        String szCurSkinPkgName;

        m_context = con;
        // One-element arrays serve as out parameters for loadResources. It returns the id table,
        // and the code below reads the Resources object from res[0] and the version flag from
        // bIsPkgVersionLower[0] afterwards.
        Resources res[] = new Resources[1];
        boolean bIsPkgVersionLower[] = new boolean[1];

        try
        {
            // The app's own package is loaded first so the fallback table exists before any skin
            // is considered. res[0] is copied into m_rDefault at once because the same array is
            // reused for the skin package. The version flag from this call is not examined.
            m_iDefaultPkgIds = loadResources(con.getPackageName(), res, INT_CUR_SKIN_VERSION, bIsPkgVersionLower);
            m_rDefault = res[0];
        } catch (PackageManager.NameNotFoundException e)
        {
            // should not occur
            e.printStackTrace();
        }

        // check current skin
        iCurSkinIndex = getCurrentSkinIndex(m_pref);

        // With the default index stored, nothing else is loaded and both skin fields stay null, so
        // every lookup resolves against the app package.
        if (iCurSkinIndex != INT_DEFAULT_SKIN)
        {
            // load remote skin resources
            szCurSkinPkgName = getCurrentSkinPkgName(m_pref);

            try
            {
                // The skin package is loaded with the same required version. Its name comes from
                // preferences and falls back to the app's own package name when none was stored.
                iResIds = loadResources(szCurSkinPkgName, res, INT_CUR_SKIN_VERSION, bIsPkgVersionLower);
                m_iRemotePkgIds = iResIds;
                m_rRemote = res[0];

                // The skin has already been placed in the fields above when this flag is checked,
                // so an older skin package shows the warning but stays in use.
                if (bIsPkgVersionLower[0])
                {
                    // The app's R id is used directly rather than getSkinnedString. That method
                    // calls getObj, and m_self is assigned only after this constructor returns, so
                    // it would start another construction. m_lmMain does not exist yet either.
                    Toast.makeText(con, R.string.strWarningLowerSkinPkg, Toast.LENGTH_SHORT).show();
                }
            } catch (PackageManager.NameNotFoundException e)
            {
                // When the package is not installed, both skin fields are cleared together, so
                // getSkinResourcesObj and getSkinResourceId agree on using the app package.
                m_rRemote = null;
                m_iRemotePkgIds = null;
                // Rewrites the stored choice to the default index and the app's package name.
                // Later constructions then do not try the missing package again, and isSkinChanged
                // compares against the app's name.
                setCurrentSkin(INT_DEFAULT_SKIN, m_szOwnPkgName, m_pref);
                CTrackInfo.logData("CSkinMgr::ctor, exception");
                e.printStackTrace();
            }
        }

        // Created last. getSkinnedString, updateLocale and the language-pack methods dereference
        // it, so it has to be set before getObj hands the instance out.
        m_lmMain = new CLanguageManager(m_context);
    }


    /**
     * Stores the index and package name together. It does not touch any loaded resources, so the
     * running instance keeps its current skin until resetSkinObject and getObj rebuild it. Being
     * static, it also serves callers that have only a SharedPreferences object.
     */
    public static void setCurrentSkin(int iSkinIndex, String szSkinName, SharedPreferences pref)
    {
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(KEY_SKIN_INDEX, iSkinIndex);
        ed.putString(KEY_SKIN_PKG_NAME, szSkinName);
        // commit writes before returning, so a constructor run right after sees the new values.
        // Its boolean result is not read.
        ed.commit();
    }

    /**
     * An unset preference yields INT_DEFAULT_SKIN, which makes the constructor load no skin
     * package.
     */
    public static int getCurrentSkinIndex(SharedPreferences pref)
    {
        return pref.getInt(KEY_SKIN_INDEX, INT_DEFAULT_SKIN);
    }

    /**
     * An unset preference yields m_szOwnPkgName, the app's own package. That is the same name
     * setCurrentSkin receives when a skin package cannot be loaded.
     */
    public static String getCurrentSkinPkgName(SharedPreferences pref)
    {
        return pref.getString(KEY_SKIN_PKG_NAME, m_szOwnPkgName);
    }

    /**
     * Returns the drawable for a drawable code. getSkinResourceId supplies the id from the skin
     * table if a skin is loaded, else from the app table. A nonzero id is read through
     * getSkinResourcesObj, the Resources matching that table, while 0 sends the lookup to the app
     * table and m_rDefault. With no skin loaded both steps read the app table, so a 0 stored there
     * reaches getDrawable as id 0.
     */
    public Drawable getSkinDrawable(int iDrawableId)
    {
        int iResourceId;
        Resources res;

        iResourceId = getSkinResourceId(iDrawableId);
        if (iResourceId == 0)
        {
            // Error drawable... get default pkg drawable
            iResourceId = ((1 << INT_SHIFT) - 1 & iDrawableId) - 1;
            iResourceId = m_iDefaultPkgIds[iResourceId];
            res = m_rDefault;
        } else
        {
            res = getSkinResourcesObj();
        }

        // Resources.getDrawable throws Resources.NotFoundException when res does not define the
        // id, so a code whose slot holds an unusable id fails here rather than returning null.
        return res.getDrawable(iResourceId);
    }

    /**
     * Returns the bitmap that a state-list drawable currently shows. The code must resolve to a
     * StateListDrawable whose current child is a BitmapDrawable; otherwise one of the casts throws
     * ClassCastException.
     */
    public Bitmap getSkinBitmapFromStateListDrawable(int iResId)
    {
        Drawable slDrawable = getSkinDrawable(iResId);
        // getCurrent returns the child chosen for the drawable's present state and can be null
        // when no child is selected. A null passes the cast, and the next line then throws
        // NullPointerException.
        BitmapDrawable bd = (BitmapDrawable) (((StateListDrawable) slDrawable).getCurrent());
        Bitmap bmpTemp = bd.getBitmap();
        return bmpTemp;
    }

    /**
     * Returns the bitmap behind a plain bitmap resource. The code must resolve to a
     * BitmapDrawable, so a shape, state-list or nine-patch resource makes the cast throw
     * ClassCastException.
     */
    public Bitmap getSkinBitmap(int iResourceId)
    {
        BitmapDrawable bd = (BitmapDrawable) getSkinDrawable(iResourceId);
        Bitmap bmpTemp = bd.getBitmap();
        return bmpTemp;
    }

    /**
     * Returns an ARGB color for a color code, following the same path as getSkinDrawable. It uses
     * the skin table and its Resources when the entry is nonzero, and the app table with
     * m_rDefault when the skin entry is 0.
     */
    public int getSkinColor(int iMappedColorId)
    {
        int iSkinColorId, iSkinColor;
        Resources res;

        iSkinColorId = getSkinResourceId(iMappedColorId);
        if (iSkinColorId == 0)
        {
            // Missing color... get default pkg color
            iSkinColorId = ((1 << INT_SHIFT) - 1 & iMappedColorId) - 1;
            // Example: RS_C_BLACK, 0x1195, masks to 0x195 = 405 and reads slot 404 of the app
            // table.
            iSkinColorId = m_iDefaultPkgIds[iSkinColorId];
            res = m_rDefault;
        } else
        {
            res = getSkinResourcesObj();
        }

        // If the id names a color state list rather than a single color, Resources.getColor
        // returns that list's default color; getSkinColorStateList keeps the per-state values.
        iSkinColor = res.getColor(iSkinColorId);
        return iSkinColor;
    }

    /**
     * Same resolution path as getSkinColor, but returns the whole ColorStateList so selector
     * colors keep their per-state values. A plain color resource comes back as a list holding that
     * single color.
     */
    public ColorStateList getSkinColorStateList(int iMappedColorId)
    {
        int iSkinColorId;
        ColorStateList iSkinColor;
        Resources res;

        iSkinColorId = getSkinResourceId(iMappedColorId);
        if (iSkinColorId == 0)
        {
            // Missing color... get default pkg color
            iSkinColorId = ((1 << INT_SHIFT) - 1 & iMappedColorId) - 1;
            // Example: RS_C_NORMALTEXT, 0x11A4, masks to 0x1A4 = 420 and reads slot 419 of the app
            // table.
            iSkinColorId = m_iDefaultPkgIds[iSkinColorId];
            res = m_rDefault;
        } else
        {
            res = getSkinResourcesObj();
        }

        iSkinColor = res.getColorStateList(iSkinColorId);
        return iSkinColor;
    }

    /**
     * Returns the Resources matching the table getSkinResourceId reads: the skin's when
     * m_iRemotePkgIds is set, else the app's. Both methods test the same field, so an id and its
     * Resources come from one package.
     */
    private Resources getSkinResourcesObj()
    {
        return m_iRemotePkgIds != null ? m_rRemote : m_rDefault;
    }

    /**
     * Converts a code into a real id from the active table. Java binds minus tighter than &, so
     * the expression is 0x7FF & code, then minus one; RS_L_MAIN, 0x21F3, gives 0x1F3 = 499 and
     * slot 498. A 0 in the table is returned unchanged and callers decide whether to fall back. A
     * slot beyond the table's length throws ArrayIndexOutOfBoundsException.
     */
    private int getSkinResourceId(int iMappedId)
    {
        int iResourceId;

        // Extract resource id
        iResourceId = ((1 << INT_SHIFT) - 1 & iMappedId) - 1;

        // The null test is the only thing that tells this method a skin is active. One call reads
        // exactly one table, so ids from the two packages are never mixed.
        if (m_iRemotePkgIds == null)
        {
            // Use default Pkg
            iResourceId = m_iDefaultPkgIds[iResourceId];
        } else
        {
            iResourceId = m_iRemotePkgIds[iResourceId];
        }

        return iResourceId;
    }

    /**
     * Returns the skin table's layout id for a layout code with no fallback. A 0, meaning the skin
     * supplies no such layout, reaches the caller unchanged, and getDefaultLayout gives the app's
     * layout for that case.
     */
    public int getSkinLayout(int iMappedLayoutId)
    {
        int iSkinnedLayoutId;

        iSkinnedLayoutId = getSkinResourceId(iMappedLayoutId);

        return iSkinnedLayoutId;
    }

    // Resolves the id from the default package only
    public int getDefaultLayout(int iMappedLayoutId)
    {
        int iSkinnedLayoutId;

        // Extract resource id
        iSkinnedLayoutId = ((1 << INT_SHIFT) - 1 & iMappedLayoutId) - 1;

        // Reads the app table even when a skin is loaded, so the id belongs to the app package.
        // Example: RS_L_WIDGET_MAIN, 0x220B, gives slot 522.
        return m_iDefaultPkgIds[iSkinnedLayoutId];
    }

    /**
     * Returns a view id for an id code. It prefers the skin table and uses the app table where the
     * skin entry is 0. The result is a bare number with no Resources attached, taken from
     * whichever package's table supplied it.
     */
    public int getSkinId(int iMappedId)
    {
        int iSkinnedId;

        iSkinnedId = getSkinResourceId(iMappedId);

        if (iSkinnedId == 0)
        {
            // Use default id
            iSkinnedId = ((1 << INT_SHIFT) - 1 & iMappedId) - 1;
            iSkinnedId = m_iDefaultPkgIds[iSkinnedId];
        }

        return iSkinnedId;
    }

    /**
     * Returns a string from the skin, or from the app package where the skin entry is 0, without
     * consulting the language manager. getSkinnedString adds the localized layer on top of this.
     */
    public String getSkinString(int iMappedStringId)
    {
        // Extract resource id
        int iSkinnedStrId = getSkinResourceId(iMappedStringId);
        Resources res;

        if (iSkinnedStrId == 0)
        {
            iSkinnedStrId = ((1 << INT_SHIFT) - 1 & iMappedStringId) - 1;
            iSkinnedStrId = m_iDefaultPkgIds[iSkinnedStrId];
            res = m_rDefault;
        } else
        {
            res = getSkinResourcesObj();
        }


        // getString throws Resources.NotFoundException for an id the chosen Resources cannot
        // resolve, including a 0 read from the app table.
        return res.getString(iSkinnedStrId);
    }

    /**
     * Refreshes m_slSkinPkgInfo through the inherited scan, using the skin prefix and default
     * name. The boolean is passed through from that scan unchanged.
     */
    public boolean ScanInstalledSkinPackages()
    {
        return ScanInstalledPackages(STR_SEARCH_PKG, STR_DEFAULT_SKIN_NAME, m_slSkinPkgInfo);
    }

    /**
     * Shows a single-choice list of the scanned skins with the current one preselected, plus a
     * button leading to more skins. Choosing an item only stores it and reports it to the caller;
     * the resources in use change when the instance is rebuilt.
     */
    public void displaySelectionDialog(final Context context)
    {
        // One name per scanned entry in list order, so dialog position i and m_slSkinPkgInfo index
        // i refer to the same skin.
        CharSequence names[] = new CharSequence[m_slSkinPkgInfo.size()];
        String szCurSkinPkgName = getCurrentSkinPkgName(m_pref);
        // Stays 0 when no scanned package matches the stored name, so the first list entry is then
        // preselected.
        int iCurSkinIndex = 0;
        // Download button: opens the app listing for STR_SEARCH_PKG and closes the dialog, leaving
        // the stored skin untouched.
        DialogInterface.OnClickListener listenerDownload = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Display more apps matching the skin package prefix
                COptionMenuMain.DisplayMoreAppsByPellatia(context, STR_SEARCH_PKG);
                dialog.dismiss();
            }
        };

        // Select button: the list's checked position is read when the button is pressed, not when
        // an item is tapped, so only the final choice is saved.
        DialogInterface.OnClickListener listenerSelect = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The dialog is cast to AlertDialog to reach its list view. The returned position
                // indexes m_slSkinPkgInfo directly, because the loop below builds names in the
                // same order.
                int item = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                // Saves the position as the skin index together with the entry's package name. The
                // next line passes the entry's name and the code 24 to the context, which must
                // implement IAlertCallback or that cast throws ClassCastException.
                setCurrentSkin(item, m_slSkinPkgInfo.get(item).m_szPackageName, m_pref);
                ((IAlertCallback) context).alertCallBack(m_slSkinPkgInfo.get(item).m_szName, 24);
                dialog.dismiss();
            }
        };

        // Fills names and finds the preselected position in one pass. If several entries matched,
        // the last match would win, because later iterations overwrite iCurSkinIndex.
        for (int i = 0; i < m_slSkinPkgInfo.size(); i++)
        {
            names[i] = m_slSkinPkgInfo.get(i).m_szName;

            // The comparison ignores letter case, as isSkinChanged does, so a stored name that
            // differs only in case still selects its entry.
            if (szCurSkinPkgName.equalsIgnoreCase(m_slSkinPkgInfo.get(i).m_szPackageName))
            {
                iCurSkinIndex = i;
            }
        }

        // Hands off to the seven-argument overload. The title and download label go through
        // getSkinnedString, so they follow both the active skin and the active language.
        displaySelectionDialog(context, getSkinnedString(RS_S_SPTSKIN), iCurSkinIndex, names, listenerSelect, getSkinnedString(RS_S_SPTSKINDOWNLOAD), listenerDownload);
    }

    /**
     * Static string lookup that honours the language setting. With the default language active it
     * returns getSkinString's result. Otherwise it asks the language manager and falls back to
     * getSkinString when that returns null. It gets the instance through getObj with the stored
     * m_context, so a first call may build it.
     */
    public static String getSkinnedString(int iID)
    {
        String szLocalizedStr;
        CSkinManager skinMgr = CSkinManager.getObj(m_context);

        // The instance's preferences decide which language is active, and both branches pass the
        // same mapped code.
        if (skinMgr.m_lmMain.IsDefaultLanguageActive(skinMgr.m_pref))
        {
            szLocalizedStr = skinMgr.getSkinString(iID);
        } else
        {
            szLocalizedStr = skinMgr.m_lmMain.getLocalizedString(iID);

            // A null from the language manager means it has no text for this code, so the skin's
            // or app's string is used instead.
            if (szLocalizedStr == null)
            {
                szLocalizedStr = skinMgr.getSkinString(iID);
            }
        }

        return szLocalizedStr;
    }

    // ----------------------------------------------------------------------------------
    // Functions for language packages
    // ----------------------------------------------------------------------------------
    public boolean scanLanguagePacks()
    {
        // Delegates to the language manager's own package scan and passes its result through.
        return m_lmMain.ScanInstalledLanguagePackages();
    }

    /**
     * Shows the language manager's selection dialog; the choice of language is handled entirely by
     * that object.
     */
    public void displayLanguagePacks(Context c)
    {
        m_lmMain.displaySelectionDialog(c);
    }

    /**
     * Applies the selected language pack when a language other than the default is active; with
     * the default language nothing changes. The instance comes from the stored m_context, while c
     * is only passed on to updateLanguage.
     */
    public static void updateLocale(Context c)
    {
        CSkinManager skinMgr = CSkinManager.getObj(m_context);

        if (!skinMgr.m_lmMain.IsDefaultLanguageActive(skinMgr.m_pref))
        {
            skinMgr.m_lmMain.updateLanguage(c);
        }
    }

    // Static functions
    // -----------------------------------------------------------------
    public static boolean isSkinChanged(String packageName, SharedPreferences pref)
    {
        // Returns true when the given package differs, ignoring letter case, from the stored skin
        // package name, and also when the name is null. With nothing stored, the stored name is
        // the app's own package, so passing that name returns false.
        boolean bSkinChanged;

        bSkinChanged = true;
        // A null packageName skips the comparison and leaves the result true.
        if (packageName != null && getCurrentSkinPkgName(pref).equalsIgnoreCase(packageName))
        {
            bSkinChanged = false;
        }

        return bSkinChanged;
    }
}
