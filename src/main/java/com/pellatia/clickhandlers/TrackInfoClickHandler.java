/*
 * Opens NowPlayingUI for the last played track when clicked. It passes the stored playlist name,
 * that list's id as ActualPlaylistId and the stored IndexNo, with PlayListId fixed at 13.
 */
package com.pellatia.clickhandlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Messenger;
import android.view.View;

import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.LastPlayedTrackInfo;

public class TrackInfoClickHandler extends CPellatiaOnClickHandler {

    public void setCallback(IAlertCallback objCB) {
    }

    @Override
    public void setMessanger(Messenger messanger) {
        super.setMessanger(messanger);
    }

    public TrackInfoClickHandler(Context context, SharedPreferences pref) {
        super(context, pref);
    }

    @Override
    public void onClick(View v) {
        // The extras match menu id 13 in ShowPlaylistsClickHandler.onPlaylistSelected, but the
        // activity starts with request code 9999 instead of 9983, and m_context must be an
        // Activity.
        Intent mIntent=new Intent();
        mIntent.setClassName(m_context.getPackageName(), com.pellatia.library.NowPlayingUI.class.getName());
        mIntent.putExtra("PlayListName",LastPlayedTrackInfo.GetString("PlayListName",m_pref));
        mIntent.putExtra("PlayListId", 13);
        mIntent.putExtra("ActualPlaylistId", LastPlayedTrackInfo.GetInt("PlayListId",m_pref));
        mIntent.putExtra("IndexNo", LastPlayedTrackInfo.GetInt("IndexNo",m_pref));
        ((Activity)m_context).startActivityForResult(mIntent,9999);
    }
}
