/*
 * Persists one boolean in the app's default SharedPreferences under the key prefKeyServiceStarted;
 * getServiceState returns false until setServiceState has stored a value.
 */
package com.pellatia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AudioServiceState{
		
	private String m_szPlaybackStateKey="prefKeyServiceStarted";
	/**
	 * Holds only the value last read by getServiceState; setServiceState never updates it.
	 */
	private boolean m_bPlaybackState;

	public boolean getServiceState(Context appContext){		
		SharedPreferences m_Preference = PreferenceManager.getDefaultSharedPreferences(appContext);
		m_bPlaybackState = m_Preference.getBoolean(m_szPlaybackStateKey, false);	
		return m_bPlaybackState;
	}
	
	public void setServiceState(Context appContext, boolean bPlaybackState){	
		SharedPreferences m_Preference = PreferenceManager.getDefaultSharedPreferences(appContext);		
		SharedPreferences.Editor ed=m_Preference.edit();
		ed.putBoolean(m_szPlaybackStateKey,bPlaybackState);
		// commit writes to storage synchronously before returning.
		ed.commit();
	}
	
}
