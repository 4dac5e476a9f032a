/*
 * On a shutdown broadcast, marks playback as off in the default preferences, then has the audio
 * service save its state and stop itself, logging the start and the end.
 */
package com.pellatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;

public class ShutdownReceiver extends BroadcastReceiver
{
	CCommandFramework m_cf;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		CTrackInfo.logData("ShutdownReceiver:: Shutdown received");
		
		SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = myPreference.edit();
		ed.putBoolean("IsPlaybackOn", false);
		ed.commit();
		// The cast requires the receiver to be registered from an AudioService, so that the
		// broadcast context is that service; any other context throws ClassCastException.
		AudioService as  = (AudioService)context;
		
		as.SaveLPTMini();
		as.stopSelf();
		

		CTrackInfo.logData("ShutdownReceiver:: Shutdown received END");
	}
}
