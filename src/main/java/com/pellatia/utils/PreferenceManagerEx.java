/*
 * Static helpers read and write flags in a SharedPreferences object that the caller passes in, and
 * every write commits at once. Boolean settings use the public key constants. Playback state is
 * kept under two separate keys: a boolean "PlayState", and an int "tempCurPlaybackState" where 0
 * counts as paused and 1 as played. The timer, search-database and auto-play helpers are thin
 * wrappers over getBooleanValue and setBooleanValue, each with a fixed key and default.
 */
package com.pellatia.utils;

import android.content.SharedPreferences;

/**
 * PreferenceManagerEx class
 * 
 * Helper for reading and writing values in the shared preferences.
 * 
 */
public class PreferenceManagerEx {
	
	/**
	 * Shared Preference Object
	 */
	SharedPreferences m_Pref = null;
	
	/**
	 * Constant Variables
	 */
	public static final String PREF_BOOL_AUTO_PLAY = "prefKeyAutoStartPlayback";
	public static final String PREF_BOOL_TIMER = "prefKeyTimer";
	public static final String PREF_BOOL_BUSY_BUILD_SEARCHDB = "bBusyinBuildDB";
	public static final String PREF_BOOL_LOCKSCREEN = "prefKeyLockScreen";

	
	/**
	 * Constructor
	 */
	public PreferenceManagerEx(SharedPreferences pref) {
		m_Pref = pref;
	}
	
	/**
	 * Get Boolean Value
	 */
	public static boolean getBooleanValue(SharedPreferences pref, String szKey, boolean bDefaultValue) {
		// Returns bDefaultValue when the key has never been written.
		return pref.getBoolean(szKey, bDefaultValue);
	}
	
	/**
	 * Set Boolean Value
	 */
	public static void setBooleanValue(SharedPreferences pref, String szKey, boolean bNewValue) {
		SharedPreferences.Editor ed;
		ed = pref.edit();
		ed.putBoolean(szKey, bNewValue);
		// commit writes synchronously, so a read made right after this call sees the new value.
		ed.commit();
	}


    /**
     * Get the Playback State
     */
     public static boolean getPlaybackState(SharedPreferences pref) {
    	 return pref.getBoolean("PlayState", false);
	}

     /**
      * Set the Playback State.
      */
      public static void setPlaybackState(SharedPreferences pref, boolean bNewValue) {
	       SharedPreferences.Editor ed;
	       ed = pref.edit();
	       ed.putBoolean("PlayState", bNewValue);
	       ed.commit();
      }
      
      public static boolean isCurrentPlaybackStatePaused(SharedPreferences pref) {
    	  // When nothing is stored, the default -1 makes both this check and
    	  // isCurrentPlaybackStatePlayed return false.
    	  return (getCurrentPlaybackState(pref) == 0);
      }
      
      public static boolean isCurrentPlaybackStatePlayed(SharedPreferences pref) {
    	  return (getCurrentPlaybackState(pref) == 1);
      }
      
      public static int getCurrentPlaybackState(SharedPreferences pref) {
    	  return pref.getInt("tempCurPlaybackState", -1);
      }
      
      public static boolean setCurrentPlaybackState(SharedPreferences pref, int iNewPlayState) {
    	   // Returns false without writing when pref is null, so a caller can tell that nothing
    	   // was stored.
    	   if (pref == null)
    		   return false;
    	   
           SharedPreferences.Editor ed;
           ed = pref.edit();
           ed.putInt("tempCurPlaybackState", iNewPlayState);
           ed.commit();
           return true;
      }
      
      public static void setTimerFlag(SharedPreferences pref, boolean bNewValue) {
    	  setBooleanValue(pref, PREF_BOOL_TIMER, bNewValue);
      }

      public static boolean getTimerFlag(SharedPreferences pref) {
    	  return getBooleanValue(pref, PREF_BOOL_TIMER, false);
      }
	
	public static void setBusyBuildSearchDBFlag(SharedPreferences pref, boolean bNewValue) {
		setBooleanValue(pref, PREF_BOOL_BUSY_BUILD_SEARCHDB, bNewValue);
	}
	
	public static boolean getBusyBuildSearchDBFlag(SharedPreferences pref) {
		// Defaults to false, so an unset key reads as not busy.
		return getBooleanValue(pref, PREF_BOOL_BUSY_BUILD_SEARCHDB, false);
	}

	
	public static boolean getAutoPlayFlag(SharedPreferences prefs) {
		// Defaults to true, so auto play stays on until the key is written as false.
		return getBooleanValue(prefs, PREF_BOOL_AUTO_PLAY, true);
	}

}
