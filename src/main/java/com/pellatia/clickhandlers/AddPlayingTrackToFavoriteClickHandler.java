/*
 * Handles a click that offers to add the currently playing track to a favorites list through the
 * main option menu. Clicks do nothing until setParameter supplies the menu. A click first checks
 * that the database has records. It then hides the menu and clears any active seek. Last, it hands
 * the last played track id to the menu and opens its add-to-favorites view.
 */
package com.pellatia.clickhandlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Messenger;
import android.view.View;
import android.widget.Toast;

import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.LastPlayedTrackInfo;

public class AddPlayingTrackToFavoriteClickHandler extends CPellatiaOnClickHandler{
    
    /**
     * Stays null until setParameter is called, and onClick ignores clicks while it is null.
     */
    COptionMenuMain m_objMenu;

    public AddPlayingTrackToFavoriteClickHandler(Context con,
            SharedPreferences pref) {
        super(con, pref);
    }

    @Override
    public void setMessanger(Messenger msgr) {
        super.setMessanger(msgr);
    }

    public void setParameter(COptionMenuMain objMenu){
        m_objMenu = objMenu;
    }
    
    @Override
    public void onClick(View v) {
        if(m_objMenu != null){
            
            //check if empty db
            CCommandFramework cf = new CCommandFramework();
            int iRecordCount    = cf.Pellatia_Command_CheckNoRecords();
            // A count of zero or less means there is nothing to add to, so a message built with
            // the last playlist name is shown and the menu is left untouched.
            if(iRecordCount <= 0){
                String szText = String.format(CSkinManager.getSkinnedString(13499), 
                                                          LastPlayedTrackInfo.GetString("PlayListName", m_pref));
                
                Toast.makeText(m_context, szText, Toast.LENGTH_SHORT).show();
                return;
            }//if
            
            
            if(m_objMenu.isShowing())
                m_objMenu.hide();
            
            //reset seek speed 
            if(CSeekManager.getCurrentSeekDirection(m_pref) != CSeekManager.SEEK_DIR_NONE)
            {
                // The static reset only acts if the stored speed is not NO_SEEK, so this sends no
                // command when playback is already normal.
                CSeekManager.ResetSeekSpeed(new CCommandFramework(), m_pref, m_objMenu.getCallback());
            }
            
            //get Playing Track ID
            int[] TrackIDArray = new int[1];
            // A one-element array is used because setTrackIdArray takes an array plus a count,
            // here 1.
            TrackIDArray[0] = LastPlayedTrackInfo.GetInt("lptTrackId", m_pref);
            
            m_objMenu.setTrackIdArray(TrackIDArray, 1);
            m_objMenu.OpenAddToFavMenu();
            
        }
    }

}
