/*
 * Shows a quick-action popup of library views when the playlist icon is clicked, and opens the
 * chosen view as an activity for result. onClick is guarded by the static showplaylistflag and
 * hides the option menu. It builds the popup only when the command framework reports records;
 * otherwise it shows a toast. displayPlaylistQuickMenu builds items from four index-aligned arrays
 * filtered by baShown, and m_ClickListener passes each item's tag to onPlaylistSelected, which
 * picks the activity class, extras and request code. showDialogEx offers the same selection
 * through a COptionMenuMain dialog, and hidePlaylistIconAt clears baShown entries by playlist id.
 */
package com.pellatia.clickhandlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Messenger;
import android.view.View;
import android.widget.Toast;

import com.pellatia.utils.ActionItem;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IconContextMenu;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.QuickAction;

//-----------------------------------------------------------------------------------------
//**************************** Purpose : To Show PlayList, artist, album quick popup when clicked on playlist icon.
//-----------------------------------------------------------------------------------------
public class ShowPlaylistsClickHandler extends CPellatiaOnClickHandler {

    /**
     * This is the only id showDialogEx handles; any other id passed there does nothing.
     */
    public static final int DIALOG_PLAYLISTS = 9;

    /**
     * Static, so every instance shares it; it is false while onClick runs its body, and a click
     * that arrives then is ignored.
     */
    public static Boolean showplaylistflag = true;
    private COptionMenuMain m_objMain;
    /**
     * Null until the first click that finds records, then replaced by a new QuickAction on each
     * display, so hide calls reach only the latest popup.
     */
    QuickAction m_qaPlaylists;

    /**
     * Indexes into baShown and the three arrays below; hidePlaylistIconAt maps playlist ids onto
     * these indexes.
     */
    public static final int PLID_NP = 0;
    public static final int PLID_FV = 1;
    public static final int PLID_AT = 2;
    public static final int PLID_AR = 3;
    public static final int PLID_AL = 4;
    public static final int PLID_RA = 5;
    public static final int PLID_GE = 6;
    public static final int PLID_FA = 7;

    /**
     * One flag per entry, aligned with iaTags. Entries 3 to 6 are reread from preferences on each
     * display, so a false set by hidePlaylistIconAt lasts only for entries 0, 1, 2 and 7.
     */
    boolean[] baShown = {true,true,true,true,true,true,true,true};
    /**
     * Tag handed to onPlaylistSelected for each entry; for example, index PLID_FA (7) carries tag
     * 14, which opens FavoriteUI.
     */
    int[] iaTags = new int[]{
      13, 20, 0, 1, 2, 3, 4, 14
    };

    /**
     * Skinned string ids for the item labels, in iaTags order; all four arrays must keep the same
     * length of 8.
     */
    int iaStringIds[] = new int [] {
        13370, 13333, 13263, 13298,
            13297, 13300, 13299, 13328
    };

    /**
     * Skin drawable ids for the item icons, in iaTags order.
     */
    int iaDrawableIds[] = new int [] {
        2266, 2179, 2417,
            2062, 2059, 2423,
            2196, 2178
    };


    View.OnClickListener m_ClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // The popup is dismissed before the selection is acted on.
            if (m_qaPlaylists != null)
                m_qaPlaylists.hide();

            Integer iTag = (Integer)v.getTag();
            // A tag of -1 opens nothing.
            if (iTag != -1)
            {
                onPlaylistSelected(iTag);
            }
        }
    };

//************************************* Purpose : Constructor
    public ShowPlaylistsClickHandler(Context context, SharedPreferences pref) {
        super(context, pref);
    }

//************************************* Purpose : To set messenger of local activity
    @Override
    public void setMessanger(Messenger messanger) {
        super.setMessanger(messanger);
    }

//************************************* Purpose : To set COptionMenuMain object
    public void setParameter(COptionMenuMain objMain) {
        m_objMain = objMain;
    }

//************************************* Purpose : To check whether playlists quickpopup is showing or not
    public boolean IsPlaylistShowing() { return m_qaPlaylists != null ? m_qaPlaylists.window.isShowing() : false; }

//************************************* Purpose : Click handler to show playlists quick popup.
    @Override
    public void onClick(View v) {

        synchronized (showplaylistflag) {
            if (showplaylistflag == true) {
                showplaylistflag = false;
                CTrackInfo.logData("showplaylistflag false");
                {
                    // An open option menu is hidden before the playlist popup can appear.
                    if (m_objMain != null && m_objMain.isShowing())
                        m_objMain.hide();

                    CCommandFramework cf = new CCommandFramework();
                    // A result of zero or less means no records, so no popup is built and a toast
                    // names the last played playlist.
                    int i = cf.Pellatia_Command_CheckNoRecords();

                    if (i > 0) {
                        // Seek speed is reset before the popup is shown; with no option menu set,
                        // a null callback is passed.
                        if (m_objMain != null)
                            CSeekManager.ResetSeekSpeed(cf, m_pref, m_objMain.getCallback());
                        else
                            CSeekManager.ResetSeekSpeed(cf, m_pref, null);
                        displayPlaylistQuickMenu(v);
                    }
                    else {
                        // The skinned text is a format string that is filled with the stored
                        // PlayListName.
                        Toast.makeText(
                        		m_context,
                        		String.format(
                        			CSkinManager.getSkinnedString(13499),
                                    LastPlayedTrackInfo.GetString("PlayListName",m_pref)),
                            Toast.LENGTH_SHORT
                        ).show();
                    }
                }
                CTrackInfo.logData("showplaylistflag true");
                showplaylistflag = true;
            }
        }


    }

//************************************* Purpose : This function will create quickmenu dynamically and show all available menu.
    private void displayPlaylistQuickMenu(View v)
    {
        // A fresh popup is made on each call, so items from an earlier popup are not carried over.
        m_qaPlaylists = new QuickAction(new View(m_context));
        Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

        int[] location = new int[2];
        location[0] = v.getTop();
        location[1] = v.getLeft();

        // Anchor the popup at the view's on-screen position
        v.getLocationOnScreen(location);
        // The rect spans the view on screen; for example, a 48x48 view at screen (100, 20) gives
        // (100, 20, 148, 68).
        r = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
        m_qaPlaylists.setDisplayPosition(r, location);
        // Keys prefKeyTab2 to prefKeyTab5 control entries PLID_AR to PLID_GE in that order, and a
        // missing key counts as shown.
        int i = 2;
        baShown[PLID_AR] = m_pref.getBoolean("prefKeyTab" + i++, true);
        baShown[PLID_AL] = m_pref.getBoolean("prefKeyTab" + i++, true);
        baShown[PLID_RA] = m_pref.getBoolean("prefKeyTab" + i++, true);
        baShown[PLID_GE] = m_pref.getBoolean("prefKeyTab" + i++, true);

        // Items are added in array order, and entries whose baShown flag is false are skipped.
        for (i=0; i<iaTags.length; i++) {
            if (baShown[i]) {
                m_qaPlaylists.addActionItem(new ActionItem(
                    CSkinManager.getSkinnedString(iaStringIds[i]),
                    CSkinManager.getObj(m_context).getSkinDrawable(iaDrawableIds[i]),
                    m_ClickListener, iaTags[i]
                ));
            }
        }
        m_qaPlaylists.setAnimStyle(3);
        // show(1) runs only when the window is not already showing.
        if(!m_qaPlaylists.window.isShowing())
            m_qaPlaylists.show(1);
    }

//************************************* Purpose : Click handler for playlist item clicked action, this handler will open selected playlists activity.
    private void onPlaylistSelected( int menuId ) {
        Intent mIntent=new Intent();
        // 9999 stays as the request code when no branch sets one, for example when none of the
        // name comparisons below match.
        int reuestCode=9999;
        // Tags 0, 14, 13, 20, 2 and 3 each have their own branch; tags 1 and 4 reach the final
        // branch and open AudioArtistUI.
        if(menuId == 0)
        {
            mIntent.setClassName(m_context.getPackageName(), com.pellatia.library.TrackListUI.class.getName());
            mIntent.putExtra("PlayListId",menuId);
            mIntent.putExtra("PlayListName",CSkinManager.getSkinnedString(13263));
            reuestCode=9984;
        }
        else if(menuId == 14)
        {
            mIntent.setClassName(m_context.getPackageName(), com.pellatia.library.FavoriteUI.class.getName());
            reuestCode=9981;
        }
        else if(menuId == 13)
        {
            mIntent.setClassName(m_context.getPackageName(), com.pellatia.library.NowPlayingUI.class.getName());
            mIntent.putExtra("PlayListName",LastPlayedTrackInfo.GetString("PlayListName",m_pref));
            // PlayListId is fixed at 13, while the last played list's own id goes into
            // ActualPlaylistId and IndexNo comes from the stored track info.
            mIntent.putExtra("PlayListId",13);
            mIntent.putExtra("ActualPlaylistId",LastPlayedTrackInfo.GetInt("PlayListId",m_pref));
            mIntent.putExtra("IndexNo",LastPlayedTrackInfo.GetInt("IndexNo",m_pref));
            reuestCode=9983;
        }
        else if(menuId == 20)
        {
            mIntent.setClassName(m_context.getPackageName(), com.pellatia.library.FolderViewUI.class.getName());
            reuestCode=9982;
        }
        else if(menuId ==2)
        {
            // CustomView defaults to GRID, so only an explicit LIST opens AudioArtistUI; any other
            // value opens Audio.
            if(m_pref.getString("CustomView", "GRID").compareTo("LIST")==0)
            {
                mIntent.setClassName(m_context.getPackageName(), com.pellatia.library.AudioArtistUI.class.getName());
                mIntent.putExtra("PlayListId", menuId);
                mIntent.putExtra("PlayListName",COptionMenuMain.getPlaylistName(menuId));

                // The request code is chosen by comparing the playlist name with three skinned
                // strings; if none matches, it stays 9999.
                if(COptionMenuMain.getPlaylistName(menuId)==CSkinManager.getSkinnedString(13297))
                    reuestCode=9987;
                if(COptionMenuMain.getPlaylistName(menuId)==CSkinManager.getSkinnedString(13298))
                    reuestCode=9986;
                if(COptionMenuMain.getPlaylistName(menuId)==CSkinManager.getSkinnedString(13299))
                    reuestCode=9985;
            }
            else
            {
                mIntent.setClassName(m_context.getPackageName(), com.pellatia.library.Audio.class.getName());
                mIntent.putExtra("PlayListId", menuId);
                mIntent.putExtra("PlayListName",COptionMenuMain.getPlaylistName(menuId));

                if(COptionMenuMain.getPlaylistName(menuId)==CSkinManager.getSkinnedString(13297))
                    reuestCode=9987;
                if(COptionMenuMain.getPlaylistName(menuId)==CSkinManager.getSkinnedString(13298))
                    reuestCode=9986;
                if(COptionMenuMain.getPlaylistName(menuId)==CSkinManager.getSkinnedString(13299))
                    reuestCode=9985;
            }
        }
        else if(menuId ==3)
        {
            //same view doesnt work in rate track list.
            mIntent.setClassName(m_context.getPackageName(), com.pellatia.library.RateTrackListUI.class.getName());
            mIntent.putExtra("PlayListId", menuId);
            mIntent.putExtra("PlayListName",CSkinManager.getSkinnedString(13300));
            reuestCode=9988;

        }
        else
        {
            mIntent.setClassName(m_context.getPackageName(), com.pellatia.library.AudioArtistUI.class.getName());
            mIntent.putExtra("PlayListId", menuId);
            mIntent.putExtra("PlayListName",COptionMenuMain.getPlaylistName(menuId));

            if(COptionMenuMain.getPlaylistName(menuId)==CSkinManager.getSkinnedString(13297))
                reuestCode=9987;
            if(COptionMenuMain.getPlaylistName(menuId)==CSkinManager.getSkinnedString(13298))
                reuestCode=9986;
            if(COptionMenuMain.getPlaylistName(menuId)==CSkinManager.getSkinnedString(13299))
                reuestCode=9985;
        }
        ((Activity)m_context).startActivityForResult(mIntent,reuestCode);
    }

//************************************* Purpose : Function to show Playlist quickpopup via alertdialog.
    public void showDialogEx(int id) {
        switch (id) {
            case DIALOG_PLAYLISTS:
                // A new COptionMenuMain is built on each call, and the menuId it reports goes
                // through the same onPlaylistSelected routing as the popup.
                COptionMenuMain mOptionMenu = new COptionMenuMain(0, m_context);
                mOptionMenu.OpenPlaylists(new IconContextMenu.IconContextMenuOnClickListener()
                {
                    public void onClick( int menuId ) {
                        onPlaylistSelected(menuId);
                    }
                }
                ).show();
                break;
        }
    }

//************************************* Purpose : Function to hide playlist icon based on playlist id.
    public void hidePlaylistIconAt(int iPlayListID) {
        int iPlaylistIndex = 0;
        // Several ids can clear one entry; for example, 20 and 21 both clear PLID_FV (1).
        switch (iPlayListID) {
            case 13:
                iPlaylistIndex = PLID_NP; break;
            case 20:
            case 21:
                iPlaylistIndex = PLID_FV; break;
            case 0:
                iPlaylistIndex = PLID_AT; break;
            case 1:
            case 16:
                iPlaylistIndex = PLID_AR; break;
            case 2:
            case 17:
                iPlaylistIndex = PLID_AL; break;
            case 3:
                iPlaylistIndex = PLID_RA; break;
            case 4:
            case 19:
                iPlaylistIndex = PLID_GE; break;
            case 14:
                iPlaylistIndex = PLID_FA; break;

            default:
                return;
        }
        // Ids not matched by any case hide no entry.
        baShown[iPlaylistIndex] = false;
    }

    /**
     * Does nothing before the first popup has been built.
     */
    public void hideMenu() {
        if (m_qaPlaylists != null) {
            m_qaPlaylists.hide();
        }
    }

}
