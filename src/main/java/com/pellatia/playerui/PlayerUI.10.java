package com.pellatia.playerui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.pellatia.clickhandlers.AddPlayingTrackToFavoriteClickHandler;
import com.pellatia.clickhandlers.CSeekManager;
import com.pellatia.clickhandlers.ChangeFolderClickHandler;
import com.pellatia.clickhandlers.EffectsClickHandler;
import com.pellatia.clickhandlers.NextTrackClickHandler;
import com.pellatia.clickhandlers.PrevTrackClickHandler;
import com.pellatia.clickhandlers.ShowPlaylistsClickHandler;
import com.pellatia.library.EffectsManager;
import com.pellatia.library.FolderViewUI;
import com.pellatia.utils.ActionItem;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CLanguageManager;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CRepeatMain;
import com.pellatia.utils.CShuffleMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.CustomMenuItem;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.SpectrumView;
import java.util.ArrayList;

/**
 * Player screen activity that handles option menu selections and alert callbacks, and keeps the
 * on-screen controls in step with the current track.
 */
public class PlayerUI extends Activity implements COptionMenuMain.OnMenuItemSelectedListener, IAlertCallback {

    /******************************************* Members *********************************************/

    CCommandFramework m_cf;
    protected String m_szActivePlayListName = "";

    public CTrackInfo m_CurTrack;

    /******************************************* Control Images *********************************************/
    int m_ibPlay;
    int m_ibPrev;
    int m_ibNext;
    int m_ibShuffle;
    int m_ibRepeat;
    int m_ibFavorite;
    int m_ibPrevFolder;
    int m_ibNextFolder;
    int m_ibPlaylist;

    /***************************************** Control Text views *******************************************/
    int m_tvTrackinfo;
    int m_tvElapseTime;
    int m_tvtimeTotal;
    int m_album;

    /**************************************** Control Seekbars ***********************************************/
    int m_sbbarSeek;

    protected boolean m_bResumeNoChange;

    /*********************
     * m_iCrossFadeDuration:It is the time in milliseconds when a song is to be switched when cross fading. m_iCrossFadeTimeOut is the time in ms. when cross fading a track will be Done.
     ********************/
    int m_iCrossFadeDuration, m_iCrossFadeTimeOut;

    /**
     * Entries are looked up by the m_ib*, m_tv* and m_sb* indexes; image button entries may be
     * null when the layout has no such button, so the update code checks them.
     */
    public SeekBar[] control_sb_Array;
    public TextView[] control_tv_Array;
    public ImageButton[] control_ib_Array;

    AddPlayingTrackToFavoriteClickHandler m_Add2FavBtnHandler;
    EffectsClickHandler m_objEffectBtnHandler;
    ShowPlaylistsClickHandler m_ShowPlaylistBtnHandler;
    NextTrackClickHandler m_NextBtnHandler;
    PrevTrackClickHandler m_PrevBtnHandler;
    ChangeFolderClickHandler m_NextFolderBtnHandler;
    ChangeFolderClickHandler m_PrevFolderBtnHandler;

    /*************************** seek and mSpeed variables ************************/

    SpectrumView m_viewSpectrum;
    CSeekManager m_seekMgr;

    private CShuffleMain m_objShuffle;
    private CRepeatMain m_objRepeat;

    /************************ Preferences ****************************************/

    SharedPreferences myPreference;

    int showingTrackDetail;
    private boolean m_bAvoidCrossFade;

    // Lines of track information shown one at a time in the track info view
    ArrayList<String> m_saTrackInfo;

    Handler m_TaskHandler;
    /**
     * One-shot flag that updateControls reads and then clears.
     */
    boolean m_bTrackChangeCalled;
    boolean m_bAutoMinimize;
    protected int m_iActivePlayList;
    protected int m_iCurPlayListIndex;
    /**
     * Index into m_saTrackInfo of the line shown in the track info view.
     */
    int m_iTextChangeId;

    /****************** For Option menu Main ************************************/
    COptionMenuMain mOptionMenu;

    Messenger mService = null;

    QuickAction m_qaManageBM;
    View.OnClickListener m_clManageBM;

    /**************************** Update the UI screen *****************************/

    private void updateNextPrevIcons() {
        // Does nothing unless both buttons and the seek manager exist.
        if ((control_ib_Array[m_ibNext] == null) || (control_ib_Array[m_ibPrev] == null) || (m_seekMgr == null))
            return;

        // While seeking, the button for the seek direction shows the speed icon and the other
        // keeps its normal icon; a positive direction is the next button.
        if (m_seekMgr.isSeeking()) {
            int iDirection = CSeekManager.getCurrentSeekDirection(myPreference);
            int iSeekIconId = CTrackInfo.getSeekSpeedIconId(CSeekManager.getCurrentSeekSpeed(myPreference), iDirection);

            if (iDirection > 0) {
                control_ib_Array[m_ibNext].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(iSeekIconId));
                control_ib_Array[m_ibPrev].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(2352));
            } else {
                control_ib_Array[m_ibNext].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(2256));
                control_ib_Array[m_ibPrev].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(iSeekIconId));
            }

        } else {
            control_ib_Array[m_ibNext].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(2256));
            control_ib_Array[m_ibPrev].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(2352));
        }
    }


    /**
     * Rebuilds the whole screen from m_CurTrack and the active playlist. A control missing from
     * the layout gets its state shown through the option menu instead.
     */
    private void updateControls() {
        // Sets the shuffle mode to its own current value before the icon is drawn.
        m_objShuffle.setShuffleMode(m_objShuffle.getShuffleMode());
        if (control_ib_Array[m_ibShuffle] != null)
            m_objShuffle.updateShuffleIcon();
        else
            mOptionMenu.updateShuffleIcon(m_objShuffle.getShuffleIconForOptionMenu());

        if (control_ib_Array[m_ibRepeat] != null)
            m_objRepeat.updateRepeatIcon();
        else
            mOptionMenu.updateRepeatIcon(m_objRepeat.getRepeatIconIdForOptionMenu());

        String szFolderName = "";
        int iPlaylistType = View.INVISIBLE;
        boolean bHideIt = false;

        // 21 is the folder playlist
        if (m_iActivePlayList == 21) {
            szFolderName = CSkinManager.getSkinnedString(13463) + m_szActivePlayListName;
            iPlaylistType = View.VISIBLE;
            bHideIt = false;
        } else {
            // Outside the folder playlist the folder buttons stay hidden and the saved folder
            // position is reset.
            bHideIt = true;
            FolderViewUI.resetFolderPosition(myPreference);
        }


        if (control_ib_Array[m_ibNextFolder] != null)
            control_ib_Array[m_ibNextFolder].setVisibility(iPlaylistType);
        if (control_ib_Array[m_ibPrevFolder] != null)
            control_ib_Array[m_ibPrevFolder].setVisibility(iPlaylistType);

        // The option menu shows folder navigation only when the layout has neither folder button.
        if (control_ib_Array[m_ibNextFolder] == null && control_ib_Array[m_ibPrevFolder] == null)
            mOptionMenu.UpdateFolderNavigationButtons(bHideIt);

        // The info lines are rebuilt from scratch, so stale fields from the previous track never
        // remain.
        m_saTrackInfo.clear();
        m_iTextChangeId = 0;
        control_tv_Array[m_tvTrackinfo].setText("");


        int iCount = m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList, m_szActivePlayListName);
        // Lines are added only for non-empty fields, in the order title, folder, artist, album,
        // genre, and only when the playlist has tracks.
        if (iCount > 0) {
            if (m_CurTrack.m_sTitle.length() != 0)
                m_saTrackInfo.add((CSkinManager.getSkinnedString(13466) + m_CurTrack.m_sTitle));
            if (szFolderName.length() != 0)
                m_saTrackInfo.add(szFolderName);
            if (m_CurTrack.m_sArtist.length() != 0)
                m_saTrackInfo.add((CSkinManager.getSkinnedString(13459) + m_CurTrack.m_sArtist));
           if (m_CurTrack.m_sAlbum.length() != 0)
               m_saTrackInfo.add((CSkinManager.getSkinnedString(13458) + m_CurTrack.m_sAlbum));

            if (m_CurTrack.m_sGenre.length() != 0)
                m_saTrackInfo.add((CSkinManager.getSkinnedString(13464) + m_CurTrack.m_sGenre));
        }

        if (control_tv_Array[m_album] != null)
            control_tv_Array[m_album].setText(m_szActivePlayListName);

        // After a track change in the folder playlist, index 1 is shown first; that is the folder
        // line only when the title is non-empty.
        if (m_bTrackChangeCalled == true) {
            m_bTrackChangeCalled = false;
            if (m_iActivePlayList == 21)
                m_iTextChangeId = 1;
        }

        if(m_saTrackInfo.size()>0)
        {control_tv_Array[m_tvTrackinfo].setText(m_saTrackInfo.get(m_iTextChangeId));}


        if (PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference)) {
            if (m_viewSpectrum != null) {
                m_viewSpectrum.pauseSpectrumDisplay(false);
                Message msgStartSpectrum = Message.obtain(m_TaskHandler,
                        101);
                m_TaskHandler.sendMessage(msgStartSpectrum);
            }
        } else {
            if (m_viewSpectrum != null) {
                m_viewSpectrum.pauseSpectrumDisplay(true);
                m_viewSpectrum.setShowSpectrum(false);
            }
        }

        updatePlayIcon();
        updateTimerIcon();

        updateNextPrevIcons();
        // Must come after updatePlayIcon, which would otherwise overwrite this icon while seeking
        // during playback.
        if (m_seekMgr != null && m_seekMgr.isSeeking() && PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference))
            control_ib_Array[m_ibPlay].setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(2328));

        control_sb_Array[m_sbbarSeek].setProgress(m_CurTrack.m_iElapsedTime);
        control_sb_Array[m_sbbarSeek].setMax(m_CurTrack.m_iTotalTime);
        String szGet = m_CurTrack.getTotalTime();

        control_tv_Array[m_tvtimeTotal].setText(szGet);

        szGet = m_CurTrack.getElspasedTime();
        control_tv_Array[m_tvElapseTime].setText(szGet);
        // tracks shorter than 16 seconds play gapless instead of cross fading
        m_iCrossFadeTimeOut = m_CurTrack.m_iTotalTime - m_iCrossFadeDuration;
        if (m_CurTrack.m_iTotalTime < 16000) {
            EffectsManager.CF_SetGapless(myPreference, m_cf);
            m_bAvoidCrossFade = true;
        } else {
            EffectsManager.CF_Restore(myPreference, m_cf);
            m_bAvoidCrossFade = false;
        }

    }

    @Override
    public void MenuItemSelectedEvent(CustomMenuItem selectedItem) {
        int iSelectedMenuItemID = selectedItem.getId();
        // Any menu selection first resets the seek speed.
        ResetSeekSpeed();
        // menu item ids as handled by COptionMenuMain
        switch (iSelectedMenuItemID) {
            // No break: after turning auto-minimize off, this id falls through to default and is
            // also passed to HandleItemSelected2.
            case 1:
                SharedPreferences.Editor ed2 = myPreference.edit();
                ed2.putBoolean("bautoMinimize", false);
                ed2.commit();
                m_bAutoMinimize = false;
                m_bResumeNoChange = true;
            default:
                mOptionMenu.HandleItemSelected2(iSelectedMenuItemID);
                break;

            // Id 10 is taken here and never reaches HandleItemSelected2.
            case 10:
                break;

            case 2:

                // The play state and last played track are saved before the menu handles the item.
                if (PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference)) {
                    mOptionMenu.setTrackPlaystate(true);
                } else {
                    mOptionMenu.setTrackPlaystate(false);
                }

                Intent intentLPT = new Intent();
                intentLPT.putExtra("PlayListId", m_iActivePlayList);
                intentLPT.putExtra("PlayListName", m_szActivePlayListName);
                intentLPT.putExtra("IndexNo", m_iCurPlayListIndex);
                intentLPT.putExtra("lptTrackId", m_CurTrack.m_iTrackId);
                intentLPT.putExtra("lptResumeTime", m_CurTrack.m_iElapsedTime);
                intentLPT.putExtra("lptTitle", m_CurTrack.m_sTitle);
                intentLPT.putExtra("lptAlbum", m_CurTrack.m_sAlbum);
                intentLPT.putExtra("lptArtist", m_CurTrack.m_sArtist);
                LastPlayedTrackInfo.Save(intentLPT, myPreference);

                mOptionMenu.HandleItemSelected2(iSelectedMenuItemID);
                break;

            case 13:
                mOptionMenu.setTrackId(m_CurTrack.m_iTrackId);
                mOptionMenu.HandleItemSelected2(iSelectedMenuItemID);
                showingTrackDetail = 1;
                break;

            case 40:
                mOptionMenu.setTrackId(m_CurTrack.m_iTrackId);
                mOptionMenu.OpenRateTrackUI();
                break;

            case 37:
                mOptionMenu.setTrackId(m_CurTrack.m_iTrackId);
                mOptionMenu.OpenViewLyricsUI(m_CurTrack.m_sTitle, mService);
                break;

            case 38:
                mOptionMenu.setTrackId(m_CurTrack.m_iTrackId);
                mOptionMenu.OpenShareUI(m_CurTrack.m_sTitle);
                break;

            case 17:

                // Bookmarking an empty playlist shows the same message as an unknown bookmark
                // status.
                int iCount = m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList, m_szActivePlayListName);
                if (iCount <= 0) {
                    Toast.makeText(this.getApplicationContext(), CSkinManager.getSkinnedString(13277), Toast.LENGTH_SHORT).show();
                    break;
                }

                // Status 0 and 1 each have their own message; any other value falls back to the
                // failure message.
                int iStatus = m_cf.Pellatia_Command_AddAudioBookmark(m_CurTrack.m_iTrackId, m_CurTrack.m_iElapsedTime);
                if (iStatus == 0)
                    Toast.makeText(this.getApplicationContext(),
                            CSkinManager.getSkinnedString(13279), Toast.LENGTH_SHORT)
                            .show();
                else if (iStatus == 1)
                    Toast.makeText(this.getApplicationContext(),
                            CSkinManager.getSkinnedString(13280),
                            Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this.getApplicationContext(),
                            CSkinManager.getSkinnedString(13277),
                            Toast.LENGTH_SHORT).show();

                break;

            case 18:
                OpenBookmarkActivity(0);
                break;

            case 19:
                OpenBookmarkActivity(1);
                break;

            case 41:
                onSearchRequested();
                break;

            case 25:
                // A throwaway View stands in for the button, then the menu icon is brought in line
                // with the new mode.
                m_objRepeat.performManualClick(new View(PlayerUI.this));
                mOptionMenu.updateRepeatIcon(m_objRepeat.getRepeatIconIdForOptionMenu());
                break;

            case 26:
                m_objShuffle.performManualClick(new View(PlayerUI.this));
                mOptionMenu.updateShuffleIcon(m_objShuffle.getShuffleIconForOptionMenu());
                break;

            case 36:
                performEditMetaClickEvent();
                break;

            case 34:
                performPlayBtnClick();
                break;

            case 29:
                m_ShowPlaylistBtnHandler.onClick(control_ib_Array[m_ibPlaylist]);
                break;

            case 28:
                m_Add2FavBtnHandler.onClick(control_ib_Array[m_ibFavorite]);
                break;

            case 27:
                m_objEffectBtnHandler.onClick(new View(PlayerUI.this));
                break;

            case 30:
                m_NextBtnHandler.onClick(control_ib_Array[m_ibNext]);
                break;

            case 31:
                m_PrevBtnHandler.onClick(control_ib_Array[m_ibPrev]);
                break;

            case 32:
                // Folder navigation is ignored unless the folder playlist is active.
                if (m_iActivePlayList == 21)
                    m_NextFolderBtnHandler.onClick(control_ib_Array[m_ibNextFolder]);
                break;

            case 33:
                if (m_iActivePlayList == 21)
                    m_PrevFolderBtnHandler.onClick(control_ib_Array[m_ibPrevFolder]);
                break;

            case 42:
                mOptionMenu.OpenDownload(CSkinManager.STR_SEARCH_PKG);
                break;

            case 43:
                mOptionMenu.OpenDownload(CLanguageManager.STR_SEARCH_PKG);
                break;

            case 44:
                DisplayBMMenu();
                break;

            case 15:
                COptionMenuMain.DisplayGooglePlayStore(this, "com.pellatia.empUnlocker");
                break;
        }
    }


    /**
     * Builds a three-entry bookmark popup from parallel arrays, so each index must match across
     * names, ids and icons. The ids are the same as the menu ids for adding a bookmark and opening
     * bookmarks in mode 0 or 1.
     */
    private void DisplayBMMenu() {
        final int[] iaNames = {13157, 13180, 13163};
        final int[] iaId = {17, 18, 19};

        final int[] iaDrawableIds = {2273, 2276, 2274};

        // A new popup is built on every call, and m_clManageBM receives the clicks.
        m_qaManageBM = new QuickAction(new View(this));

        for (int i = 0; i < iaNames.length; i++) {
            ActionItem aiMain = new ActionItem(CSkinManager.getSkinnedString(iaNames[i]), CSkinManager.getObj(this)
                    .getSkinDrawable(iaDrawableIds[i]), m_clManageBM, iaId[i]);

            m_qaManageBM.addActionItem(aiMain);
        }

        if (m_qaManageBM.window.isShowing() == false)
            m_qaManageBM.show(1);
    }

    /**
     * Same path as menu id 36: the track id is set first so the editor opens for the playing
     * track.
     */
    private void performEditMetaClickEvent() {
        {
            mOptionMenu.setTrackId(m_CurTrack.m_iTrackId);
            mOptionMenu.HandleItemSelected2(36);
            showingTrackDetail = 1;
        }
    }

    /**
     * Enables or disables only play, next, previous and favorite; shuffle, repeat and folder
     * buttons are left as they are.
     */
    private void SetPlayControlAccess(boolean isEnable) {
        if (control_ib_Array[m_ibPlay] != null)
            control_ib_Array[m_ibPlay].setEnabled(isEnable);
        if (control_ib_Array[m_ibNext] != null)
            control_ib_Array[m_ibNext].setEnabled(isEnable);
        if (control_ib_Array[m_ibPrev] != null)
            control_ib_Array[m_ibPrev].setEnabled(isEnable);

        if (control_ib_Array[m_ibFavorite] != null)
            control_ib_Array[m_ibFavorite].setEnabled(isEnable);
    }


}
