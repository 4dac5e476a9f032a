/*
 * Turns media button broadcasts into internal broadcasts for the audio service. A key-down on
 * play/pause or headset hook, next, or previous leads to four preference reads through
 * LastPlayedTrackInfo: the last track id, playlist id, index and playlist name. These go as extras
 * on an intent carrying the matching AudioService action, sent only to receivers registered at
 * runtime. The incoming broadcast is then aborted. Key-up events and other keys fall through, with
 * no send and no abort.
 */
package com.pellatia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.pellatia.library.AudioService;

public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	    String intentAction = intent.getAction();
            // Any other broadcast action is ignored.
            if( Intent.ACTION_MEDIA_BUTTON.equals(intentAction) ) {
			            CTrackInfo.logData("PAP Intent recvd");
			            KeyEvent ke = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					    
			            // Only ACTION_DOWN is handled, so one press and release sends a single
			            // toggle instead of two. The headset hook counts as play/pause.
			            if(ke.getAction() == KeyEvent.ACTION_DOWN
			            		&& (ke.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
			            			|| ke.getKeyCode() ==KeyEvent.KEYCODE_HEADSETHOOK)) {
				            SharedPreferences m_Pref = PreferenceManager.getDefaultSharedPreferences(context);
				            // The three branches read the same four values and send the same
				            // extras; only the intent action differs.
				            int iTrackId = LastPlayedTrackInfo.GetInt("lptTrackId", m_Pref);
				            int iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId", m_Pref);
	
							    Intent updateIntent = new Intent(AudioService.TOGGLEPAUSE_ACTION);
					            updateIntent.putExtra("PlayListId", iPlaylistId);
					            updateIntent.putExtra("IndexNo", LastPlayedTrackInfo.GetInt("IndexNo", m_Pref));
							    updateIntent.putExtra("PlayListName", LastPlayedTrackInfo.GetString("PlayListName", m_Pref));
							    updateIntent.putExtra("lptTrackId", iTrackId);
							    // Only receivers registered with registerReceiver get this intent;
							    // receivers declared in the manifest do not.
							    updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							    context.sendBroadcast(updateIntent);
							    
							    if (isOrderedBroadcast()) {
							    }
							    // When the media button broadcast is ordered, this stops it from
							    // reaching receivers of lower priority.
							    abortBroadcast();
			            } else if (ke.getAction() == KeyEvent.ACTION_DOWN
			            		&& ke.getKeyCode() ==KeyEvent.KEYCODE_MEDIA_NEXT) {
			            	
				            SharedPreferences m_Pref = PreferenceManager.getDefaultSharedPreferences(context);
				            int iTrackId = LastPlayedTrackInfo.GetInt("lptTrackId", m_Pref);
				            int iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId", m_Pref);
	
							    // Same extras as play/pause, with the next-track action.
							    Intent updateIntent = new Intent(AudioService.TOGGLENEXT_ACTION);
					            updateIntent.putExtra("PlayListId", iPlaylistId);
					            updateIntent.putExtra("IndexNo", LastPlayedTrackInfo.GetInt("IndexNo", m_Pref));
							    updateIntent.putExtra("PlayListName", LastPlayedTrackInfo.GetString("PlayListName", m_Pref));
							    updateIntent.putExtra("lptTrackId", iTrackId);
							    updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							    context.sendBroadcast(updateIntent);
							    
							    if (isOrderedBroadcast()) {
							    }
							    abortBroadcast();
			            } else if (ke.getAction() == KeyEvent.ACTION_DOWN
			            		&& ke.getKeyCode() ==KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			            	
				            SharedPreferences m_Pref = PreferenceManager.getDefaultSharedPreferences(context);
				            int iTrackId = LastPlayedTrackInfo.GetInt("lptTrackId", m_Pref);
				            int iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId", m_Pref);
	
							    // Same extras as play/pause, with the previous-track action.
							    Intent updateIntent = new Intent(AudioService.TOGGLEPREV_ACTION);
					            updateIntent.putExtra("PlayListId", iPlaylistId);
					            updateIntent.putExtra("IndexNo", LastPlayedTrackInfo.GetInt("IndexNo", m_Pref));
							    updateIntent.putExtra("PlayListName", LastPlayedTrackInfo.GetString("PlayListName", m_Pref));
							    updateIntent.putExtra("lptTrackId", iTrackId);
							    updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							    context.sendBroadcast(updateIntent);
							    
							    if (isOrderedBroadcast()) {
							    }
							    abortBroadcast();
			            }
            }
	}
    	
}
