/*
 * Lets an activity close itself when the audio service broadcasts that the sleep timer has
 * expired. registerSleepTimer registers a receiver for AudioService.TIMER_EXPIRED on the activity.
 * When it fires, it clears the timer flag in the default preferences, sets result code 1006 and
 * finishes the activity. unregisterSleepTimer removes the receiver and should be paired with
 * registration.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pellatia.library.AudioService;

public class SleepTimerOffReceiver  {
	
	SharedPreferences myPreference;
	Activity mContext;
	BroadcastReceiver  batteryLevelReceiver=null;
	
	public SleepTimerOffReceiver(Activity context) {
		mContext = context;
		myPreference  = PreferenceManager.getDefaultSharedPreferences(mContext); 
		
	}
	

	  public void registerSleepTimer() {
	    
	      batteryLevelReceiver = new BroadcastReceiver() {


		    	public void onReceive(Context context, Intent intent) {

		    		CTrackInfo.logData("registerSleepTimer::onReceive Timer Expired");

		    			PreferenceManagerEx.setTimerFlag(myPreference, false);
                        mContext.setResult(1006);
                        mContext.finish();
		    		
		    	}
	      };

	      IntentFilter batteryLevelFilter = new IntentFilter(AudioService.TIMER_EXPIRED);
	      mContext.registerReceiver(batteryLevelReceiver, batteryLevelFilter);

	  }
	  
	  public void unregisterSleepTimer() {
		// The null check and the reset after it mean that repeated calls, or a call made before
		// registering, do nothing.
		if (batteryLevelReceiver != null) {
			mContext.unregisterReceiver(batteryLevelReceiver);
			batteryLevelReceiver = null;
		}
	  }
	  
}
