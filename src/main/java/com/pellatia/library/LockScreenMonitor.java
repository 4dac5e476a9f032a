/*
 * Turns system broadcasts about configuration, time and battery into calls on a LockScreen
 * callback. The receiver only reads the action and extras and posts a message; the Handler, bound
 * to the looper of the constructing thread, sends each message to a handle method that calls the
 * callback. Nothing arrives until registerReceiver is called, and unregisterReceiver must follow a
 * matching register, since the platform throws for a receiver that is not registered. Subclasses
 * can override the protected handle methods to change the dispatch.
 */
package com.pellatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Encapsulates intent receiving and broadcasting for the lock screen.
 */
public class LockScreenMonitor {
    private static final String TAG = "Info.LockScreenMonitor";

    /**
     * When true, every received action is logged under TAG.
     */
    private static final boolean DEBUG = true;

    // messages for callback handler
    private static final int MSG_CONFIGURATION_CHANGED = 300;
    private static final int MSG_TIME_UPDATE = 301;
    private static final int MSG_BATTERY_UPDATE = 302;

    private final  LockScreen mScreen;

    private final Context mContext;
    
    private final Handler mHandler;
    
    IntentFilter mFilter;
    
    BroadcastReceiver mReceiver;
    
    /**
     * Callback for significant events.
     */
    interface LockScreen {

        /**
         * Updates the view in response to a configuration change.
         */
        void onConfigurationChange();

        /**
         * Updates the view in response to a time tick or change in time zone
         */
        void onTimeUpdate();

        /**
         * Updates the view in response to a battery update.
         * @param status see {@link android.os.BatteryManager#EXTRA_STATUS}
         * @param level see {@link android.os.BatteryManager#EXTRA_LEVEL}
         */
        void onBatteryUpdate(int status, int level);

     }

    public LockScreenMonitor(Context context, LockScreen callback) {
        mContext = context;
        mScreen = callback;
        
        // A no-argument Handler uses the current thread's looper, so construct the monitor on a
        // thread that has one; messages with any other what value are ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CONFIGURATION_CHANGED:
                        handleConfigurationChange();
                        break;
                    case MSG_TIME_UPDATE:
                        handleTimeUpdate();
                        break;
                    case MSG_BATTERY_UPDATE:
                        handleBatteryUpdate(msg.arg1, msg.arg2);
                        break;
                }
            }
        };
        
        // One filter serves all five actions; battery changes are sticky, so registering delivers
        // the current battery state straight away.
        mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        mFilter.addAction(Intent.ACTION_TIME_TICK);
        mFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (DEBUG) Log.d(TAG, "received broadcast " + action);

                // Tick, time change and time zone change all become the same time-update message.
                if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_CONFIGURATION_CHANGED));
                } else if (Intent.ACTION_TIME_TICK.equals(action)
                        || Intent.ACTION_TIME_CHANGED.equals(action)
                        || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TIME_UPDATE));
                } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    // Status defaults to BATTERY_STATUS_UNKNOWN and level to 0 when the extra is
                    // missing; both travel in arg1 and arg2, so a level of 57 reaches
                    // handleBatteryUpdate as its second argument.
                    final int pluggedInStatus = intent
                     .getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    Message msg = mHandler.obtainMessage(
                         MSG_BATTERY_UPDATE, pluggedInStatus, batteryLevel);
                    mHandler.sendMessage(msg);
                } 
            }
            
        };
        
    }
    
    protected void handleBatteryUpdate(int pluggedInStatus, int batteryLevel) {
        mScreen.onBatteryUpdate(pluggedInStatus, batteryLevel);
    }

    protected void handleTimeUpdate() {
        mScreen.onTimeUpdate();
    }

    protected void handleConfigurationChange() {
        mScreen.onConfigurationChange();
    }

    /**
     * Events sent before this call are not seen.
     */
    public void registerReceiver() {
        mContext.registerReceiver(mReceiver, mFilter);
    }
    
    public void unregisterReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }
    
}
