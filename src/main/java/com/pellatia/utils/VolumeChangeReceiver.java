/*
 * Reports the music stream volume in decibels relative to its maximum, using an AudioManager kept
 * in static fields, and registers and unregisters a receiver for media-button broadcasts on an
 * Activity.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.KeyEvent;

public class VolumeChangeReceiver {

	private static float m_fMaxVolume;
	BroadcastReceiver volButtonChangeReceiver = null;
	Context mContext;
	private static AudioManager m_am = null;
	
	/**
	 * The context must be an Activity, since registering and unregistering cast it to one.
	 */
	public VolumeChangeReceiver(Context context)
	{
		mContext = context;
		m_am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		m_fMaxVolume = getDbValue(m_am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}
	
	/**
	 * 20·log10 of a volume step; step 0 yields negative infinity.
	 */
	static float getDbValue(float fValue)
	{
		 float dBValue = (float) (20 * Math.log10(fValue));
		 return dBValue;
	}
	
	/**
	 * Example: a maximum of 15 steps and current step 5 give 13.98 − 23.52 ≈ −9.54 dB, and the
	 * maximum itself gives 0; the shared AudioManager is set up here if no instance was
	 * constructed.
	 */
	public static float getVolumeIndB(Context context)
	{
		if(m_am == null)
		{
			m_am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			m_fMaxVolume = getDbValue(m_am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		}
		int iCurVolume = m_am.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		float fCurVolInDb = getDbValue(iCurVolume);
		float fVolumeIndB = fCurVolInDb - m_fMaxVolume;
		
		return fVolumeIndB;
	}
	
    public void registerVolumeChangeReceiver() {
        volButtonChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    KeyEvent key = (KeyEvent) intent
                            .getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                    if (key.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                        // insert UpVolume code here
                    	
                    } else
                    if (key.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        // insert DownVolume code here
                    
                    }
                }
        };
 
        // Listens for ACTION_MEDIA_BUTTON and reads the key event extra from each broadcast.
        IntentFilter volButFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        ((Activity) mContext).registerReceiver(volButtonChangeReceiver, volButFilter);
    }
    
    public void unregisterVolumeChangeReceiver() {
        // Clearing the field makes a second call, or one before registering, do nothing.
        if (volButtonChangeReceiver != null) {
            ((Activity) mContext).unregisterReceiver(volButtonChangeReceiver);

            volButtonChangeReceiver = null;
        }
    }
}
