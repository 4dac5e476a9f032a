/*
 * Wraps a broadcast receiver for the system user-present event and forwards each occurrence to an
 * IAlertCallback. The context must be an Activity, since registration and unregistration cast it.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Notifies the given callback when the user unlocks the device.
 */
public class CLockEventListener
{
	public CLockEventListener(Context context, IAlertCallback alert) 
	{
		mContext = context;
		mAlert = alert;
	}

	Context mContext;
	IAlertCallback mAlert;
	
	BroadcastReceiver lockEventReceiver = null;
	
	/**
	 * Pair each call with unregisterLockEventListener on the same Activity.
	 */
	public void registerLockEventListener() 
	{
		lockEventReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				// Code 1 with an empty text identifies the unlock event to the callback.
				mAlert.alertCallBack("", 1);
			}
		};
		IntentFilter lockEventFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		((Activity)mContext)	.registerReceiver(lockEventReceiver, lockEventFilter);
	}

	public void unregisterLockEventListener() 
	{
		if (lockEventReceiver != null) 
		{
			((Activity)mContext)			.unregisterReceiver(lockEventReceiver);
			// Clearing the field makes a second unregister call a no-op.
			lockEventReceiver = null;
		}
	}
	
	
	
}
