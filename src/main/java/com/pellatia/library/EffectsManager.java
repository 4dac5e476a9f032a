/*
 * Stores each audio effect setting (graphic EQ, SW, loudness, bass and treble, reverb, car mode
 * with DRC, crossfade) in SharedPreferences and sends it to the playback engine through
 * CCommandFramework commands. Most effects follow one pattern: a read method with a default value,
 * a Set method that writes and commits, an Apply method that reads the stored value back and sends
 * it, and a Reset method that turns the effect off only if it is on and reports whether anything
 * changed. DisableOtherEffect chains those Reset methods so that one selected effect turns off the
 * others. The GEQ methods share two static arrays that each call overwrites.
 */
package com.pellatia.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CCrossfadeInfo;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;

public class EffectsManager 
{
	public static final int EFFECTS_UI_ID = 111;
	
	/**
	 * Effect IDs taken by DisableOtherEffect; ID_GEQ is 0 and ID_EFFECT_COUNT is one more than the
	 * largest ID, 5.
	 */
	public static final int ID_BnT = 1;
	public static final int ID_SW = 2;
	public static final int ID_CAR = 3;
	public static final int ID_REVERB = 4;
	public static final int ID_LOUD = 5;
	public static final int ID_GEQ = 0;
	public static final int ID_EFFECT_COUNT = 6;
	
	//Data structure for GEQ;
	// Preference related constants
	public static final String STR_EQ_FLAG 				= "effectsEQFlag",
						STR_BAND_COUNT 				= "effectsBandCount", 
						STR_BAND_VALUE_ 			= "effectsBandValue_",
						STR_CUR_EQ_NAME 			= "effectsCurrentEqName" ;
	/**
	 * Number of EQ bands; sizes iaBandValues and the array from GEQ_GetBandData, and
	 * GEQ_SetBandData always stores exactly this count.
	 */
	public static final int BAND_COUNT = 9;
	/**
	 * Scratch input for ComputeGraphData, filled from preferences by GEQ_Apply or zeroed by
	 * GEQ_Set; being static, its contents carry over between calls.
	 */
	static int[] iaBandValues = new int[BAND_COUNT];
	/**
	 * Second array handed to every ComputeGraphData call, 1024 entries, allocated once and reused.
	 */
	static int[] iaGraphData = new int[1024];
	
	//Data structure for SW;
	public static final String STR_SW_FLAG 				= "effectsSWFlag";
	
	//Data structure for Loud;
	public static final String STR_LOUD_FLAG 				= "effectsLoudFlag";
	
	//Data structure for B&T;
	public static final String STR_TONE_FLAG				= "effectsToneFlag",
								STR_BASS_VALUE 					= "effectsBassValue",
								STR_TREBLE_VALUE 				= "effectsTrebleValue";
	
	//Data structure for Reverb...;
	public static final String STR_REVERB_FLAG				= "effectsReverbFlag",
								STR_REVERB_ENV_ID			= "effectsReverbEnvironmentId",
								STR_REVERB_ENV_NAME			= "effectsReverbEnvironmentName";
	
	//Data structure for Car;
	public static final String STR_CAR_FLAG				= "effectsCarFlag";
	
	//Data structure for DRC;
	public static final String STR_DRC_FLAG				= "effectsDrcFlag";
	
	//Data structure for Car Mode;
	public static final String STR_LEFTBALANCE_FLAG				= "effectsLeftBalanceFlag";
	/**
	 * Car mode keys: the readers in this class default the balances to 100 and the channel delays
	 * to 0 when a key is missing.
	 */
	public static final String STR_RIGHTBALANCE_FLAG				= "effectsRightBalanceFlag";
	public static final String STR_LEFTCHANNELDELAY_FLAG			= "effectsLeftChannelDelayFlag";
	public static final String STR_RIGHTCHANNELDELAY_FLAG			= "effectsRightChannelDelayFlag";

	
	/**
	 * Resets the other four of GEQ, B&T, SW, Loud and Reverb, and returns a comma-separated list
	 * of skinned labels for those that were actually on. Example with ID_BnT when only SW and
	 * Reverb were on: GEQ_Reset gives false, SW_Reset true (label A), LOUD_Reset false,
	 * REVERB_Reset true, so the result is "A, B". Car mode and DRC are never touched, and the
	 * context argument is not read.
	 */
	public static String DisableOtherEffect(Context context, int iSelectedEffectID, SharedPreferences myPreference, CCommandFramework m_cf)
	{
		String szDisableStatus = "";
		boolean bChanged = false;
		switch(iSelectedEffectID)
		{
		case ID_GEQ: //{SW, LOUD, B&T, Reverb}
		// ID_GEQ and every ID without its own case, such as ID_CAR or ID_EFFECT_COUNT, land here;
		// this branch leaves the GEQ itself on.
		default:
			{
				// The first reset in each branch assigns the label instead of appending, because
				// the string is still empty; later ones add ", " only when something is already
				// there.
				bChanged = BnT_Reset(myPreference, m_cf);
				if(bChanged)
				{
					szDisableStatus = CSkinManager.getSkinnedString(13274);
				}
				bChanged = SW_Reset(myPreference,m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13431);
				}
				bChanged = LOUD_Reset(myPreference,m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13346);
				}
				
				bChanged = REVERB_Reset(myPreference,m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13425);
				}
			}
		break;
		case ID_BnT: // {GEQ, SW, LOUD, Reverb}
			{
				bChanged = GEQ_Reset(myPreference,m_cf);
				if(bChanged)
				{
					szDisableStatus = CSkinManager.getSkinnedString(13338);
				}
				bChanged = SW_Reset(myPreference,m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13431);
				}
				bChanged = LOUD_Reset(myPreference,m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13346);
				}
				bChanged = REVERB_Reset(myPreference,m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13425);
				}
			}break;
		case ID_SW: // {GEQ, B&T, Loud, Reverb}
			{
				bChanged = GEQ_Reset(myPreference,m_cf);
				if(bChanged)
				{
					szDisableStatus = CSkinManager.getSkinnedString(13338);
				}
				bChanged = BnT_Reset(myPreference, m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13274);
				}
				bChanged = LOUD_Reset(myPreference,m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13346);
				}
				bChanged = REVERB_Reset(myPreference,m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13425);
				}
			}break;
		case ID_LOUD: // {GEQ, B&T, SW, Reverb}
			{
				bChanged = GEQ_Reset(myPreference,m_cf);
				if(bChanged)
				{
					szDisableStatus = CSkinManager.getSkinnedString(13338);
				}
				bChanged = BnT_Reset(myPreference, m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13274);
				}
				bChanged = SW_Reset(myPreference,m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13431);
				}
				bChanged = REVERB_Reset(myPreference,m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13425);
				}	
			}break;
		case ID_REVERB: // {GEQ, B&T, SW, Loud}
			{
		        	bChanged = GEQ_Reset(myPreference,m_cf);
				if(bChanged)
				{
					szDisableStatus = CSkinManager.getSkinnedString(13338);
				}
				
				bChanged = BnT_Reset(myPreference, m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13274);
				}
				
				bChanged = SW_Reset(myPreference,m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13431);
				}				
				bChanged = LOUD_Reset(myPreference,m_cf);
				if(bChanged)
				{
					if(szDisableStatus.length() != 0)
					{
						szDisableStatus += ", ";
					}
					szDisableStatus += CSkinManager.getSkinnedString(13346);
				}
			}break;
		}
		// An empty string means none of the other effects were on and no command was sent.
		return szDisableStatus;
	}
	
	/* ******************  SW Effects.. utility functions... start... ******************/
	public static void SW_Apply(SharedPreferences myPreference, CCommandFramework m_cf)
	{
		// Sends 1 or 0 from the stored flag, not from a parameter, so the flag must be written
		// before this call for a change to reach the engine.
		boolean bIsSWEnabled = SW_IsOn(myPreference);
		if(bIsSWEnabled)
		{
			m_cf.Pellatia_Command_SetSW(1);
		}
		else
		{
			m_cf.Pellatia_Command_SetSW(0);
		}
	}
	
	public static boolean SW_IsOn(SharedPreferences myPreference)
	{
		// A missing key counts as off.
		return myPreference.getBoolean(STR_SW_FLAG, false);
	}
	
	private static void SW_Set(SharedPreferences myPreference, boolean bNewSWFlag)
	{
		SharedPreferences.Editor ed = myPreference.edit();
		ed.putBoolean(STR_SW_FLAG, bNewSWFlag);
		// commit() writes synchronously, so the SW_IsOn read inside SW_Apply right after sees the
		// new value.
		ed.commit();	
	}
	public static boolean SW_Reset(SharedPreferences myPreference, CCommandFramework m_cf)
	{
		boolean bChanged = false;
		// Acts only when the flag is on, so a second reset sends no command and returns false.
		if(SW_IsOn(myPreference))
		{
			SW_Set(myPreference, false);
			SW_Apply(myPreference, m_cf);
			bChanged = true;
		}
		return bChanged;
	}
	
	public static void SW_Toggle(SharedPreferences myPreference, CCommandFramework m_cf)
	{
		// Inverts the stored flag, then re-sends it; two calls in a row restore both the
		// preference and the engine state.
		boolean bIsSWEnabled = SW_IsOn(myPreference);
		SW_Set(myPreference, !bIsSWEnabled);
		SW_Apply(myPreference, m_cf);
	}
	/*******************SW related utility functions are End ........ ****************/
	
	/*******************Loud related utility functions are start ********************/
	public static void LOUD_Apply(SharedPreferences myPreference, CCommandFramework m_cf)
	{
		// Same scheme as SW_Apply, but sent through the native loudness command.
		boolean bIsLOUDEnabled = LOUD_IsOn(myPreference);
		if(bIsLOUDEnabled)
		{
			m_cf.Pellatia_Command_Native_SetLoud(1);
		}
		else
		{
			m_cf.Pellatia_Command_Native_SetLoud(0);
		}
	}
	
	public static boolean LOUD_IsOn(SharedPreferences myPreference)
	{
		return myPreference.getBoolean(STR_LOUD_FLAG, false);
	}
	
	private static void LOUD_Set(SharedPreferences myPreference, boolean bNewLoudFlag)
	{
		SharedPreferences.Editor ed = myPreference.edit();
		ed.putBoolean(STR_LOUD_FLAG, bNewLoudFlag);
		ed.commit();	
	}
	
	public static boolean LOUD_Reset(SharedPreferences myPreference, CCommandFramework m_cf)
	{
		boolean bChanged = false;
		// Only an enabled loudness is cleared and re-sent; returns whether that happened.
		if(LOUD_IsOn(myPreference))
		{
			LOUD_Set(myPreference, false);
			LOUD_Apply(myPreference, m_cf);
			bChanged = true;
		}
		return bChanged;
	}
	
	public static void LOUD_Toggle(SharedPreferences myPreference, CCommandFramework m_cf)
	{
		boolean bIsLOUDEnabled = LOUD_IsOn(myPreference);
		LOUD_Set(myPreference, !bIsLOUDEnabled);
		LOUD_Apply(myPreference, m_cf);
	}
	/*******************Loud related utility functions are End ****************/
	
	/*******************B&T related utility functions are start ******************/
	public static void BnT_ApplyBass(SharedPreferences myPreference, CCommandFramework m_cf){
		// Sends the stored bass value whatever the tone flag is.
		float fBass = BnT_GetBass(myPreference);
		m_cf.Pellatia_Command_SetBassValue(fBass);
	}

	public static void BnT_ApplyTreble(SharedPreferences myPreference, CCommandFramework m_cf){
		float fTreble = BnT_GetTreble(myPreference);
		m_cf.Pellatia_Command_SetTrebleValue(fTreble);
	}

	public static float BnT_GetBass(SharedPreferences myPreference){
		return myPreference.getFloat(STR_BASS_VALUE, 0.0f);
	}

	public static float BnT_GetTreble(SharedPreferences myPreference){
		return myPreference.getFloat(STR_TREBLE_VALUE, 0.0f);
	}

	public static void BnT_SetBass(SharedPreferences myPreference, float fNewBassValue){
		SharedPreferences.Editor ed = myPreference.edit();
		ed.putFloat(STR_BASS_VALUE, fNewBassValue );
		ed.commit();	
	}

	public static void BnT_SetTreble(SharedPreferences myPreference, float fNewValue){
		SharedPreferences.Editor ed = myPreference.edit();
		ed.putFloat(STR_TREBLE_VALUE, fNewValue);
		ed.commit();	
	}
	
	/**
	 * Compares each argument with the stored value using exact float equality, and writes and
	 * sends only the values that differ. Example: stored bass 0.0 and treble 2.0, call with 3.0
	 * and 2.0; only bass is written and sent, and true is returned. The tone flag is neither read
	 * nor changed here.
	 */
	public static boolean BnT_Change(SharedPreferences myPreference, CCommandFramework mCf, float fBassValue, float fTreble)
	{
		boolean bChanged = false;
		if(fBassValue != BnT_GetBass(myPreference))
		{
			BnT_SetBass(myPreference, fBassValue);
			BnT_ApplyBass(myPreference, mCf);
			bChanged = true;
		}
		
		if(fTreble != BnT_GetTreble(myPreference))
		{
			BnT_SetTreble(myPreference, fTreble);
			BnT_ApplyTreble(myPreference, mCf);
			bChanged = true;
		}
		return bChanged;
	}
	
	public static boolean BnT_Reset(SharedPreferences myPreference, CCommandFramework m_cf){
		boolean bChanged = false;
		// Clearing goes through BnT_Set, which zeroes the engine values but keeps the stored bass
		// and treble.
		if(BnT_IsOn(myPreference))
		{
			BnT_Set(myPreference, m_cf, false);
			bChanged = true;
		}
		return bChanged;
	}

	public static void BnT_Set(SharedPreferences myPreference, CCommandFramework m_cf, boolean bNewValue){
		SharedPreferences.Editor ed = myPreference.edit();
		ed.putBoolean(STR_TONE_FLAG, bNewValue);
		ed.commit();	
		// Enabling re-sends the stored bass and treble. Disabling sends 0.0 for both without
		// overwriting the preferences, so turning the tone back on restores the earlier settings.
		if(bNewValue == true)
		{
			BnT_ApplyBass(myPreference, m_cf);
			BnT_ApplyTreble(myPreference, m_cf);
		}
		else
		{
			m_cf.Pellatia_Command_SetTrebleValue(0.0f);
			m_cf.Pellatia_Command_SetBassValue(0.0f);	
		}
	}

	public static boolean BnT_IsOn(SharedPreferences myPreference)
	{
		return myPreference.getBoolean(STR_TONE_FLAG, false);
	}
	/*******************B&T related utility functions are End ******************/
	
	/******************** Car Mode related utility functions are start *********************/
	//car flag...
	public static void Car_Set(SharedPreferences pref, CCommandFramework m_cf, boolean bNewCarFlag)
	{
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean(STR_CAR_FLAG, bNewCarFlag);
		ed.commit();
		// Turning car mode on sends the stored balance and delay values, then the stored DRC
		// value. Turning it off sends DRC 0 and the parameters (0, 0, 100, 100), which are zero
		// delays and the default balances of 100 in the argument order used by
		// Car_SetCarModeParams.
		if(bNewCarFlag)
		{
			Car_SetCarModeParams(pref, m_cf);
			Car_DRCSet(pref, m_cf);
		}
		else
		{
			m_cf.Pellatia_Command_SetDRCStatus(0);
			m_cf.Pellatia_Command_SetCarModeParams(0, 0, 100, 100);
		}
	}
	
	public static boolean Car_IsOn(SharedPreferences myPref)
	{
	  return myPref.getBoolean(STR_CAR_FLAG, false);
	}
	//end..
	
	//DRC...
	public static int Car_IsDRCOn(SharedPreferences myPreference, String szKey)
	{
		// Reads an int under whatever key the caller passes, defaulting to 0; it is not tied to
		// STR_DRC_FLAG.
		return myPreference.getInt(szKey, 0);
	}
	
	public static void Car_DRCSet(SharedPreferences myPreference, CCommandFramework m_cf)
	{		
		// The stored DRC int is logged and sent as is; 0 is the default.
		int iDrcValue = myPreference.getInt(STR_DRC_FLAG, 0);
		CTrackInfo.logData("DRC value is"+iDrcValue);
		m_cf.Pellatia_Command_SetDRCStatus(iDrcValue);
	}
	public static int Car_GetDRC(SharedPreferences myPreference)
	{
		int iDrcValue = myPreference.getInt(STR_DRC_FLAG, 0);
		return iDrcValue;
	}
	//End..
	
	//.. Car Mode Params...
	  public static void Car_SaveCarModeParams(SharedPreferences myPreference, int iNewValue, String szKey)
	    {
	        // Stores one car mode value under the given key but sends nothing;
	        // Car_SetCarModeParams or Car_Set(true) is needed for the engine to pick it up.
	        SharedPreferences.Editor ed = myPreference.edit();
	        ed.putInt(szKey, iNewValue );
	        ed.commit();
	    }

	    public static void Car_SetCarModeParams(SharedPreferences myPreference, CCommandFramework m_cf)
	    {
	        int leftBal = myPreference.getInt(STR_LEFTBALANCE_FLAG, 100);
	        int rightBal = myPreference.getInt(STR_RIGHTBALANCE_FLAG, 100);

	        int leftchannelDelay = myPreference.getInt(STR_LEFTCHANNELDELAY_FLAG, 0);
	        int rightchannelDelay = myPreference.getInt(STR_RIGHTCHANNELDELAY_FLAG, 0);

	        // Argument order is left delay, right delay, left balance, right balance.
	        m_cf.Pellatia_Command_SetCarModeParams(leftchannelDelay, rightchannelDelay, leftBal, rightBal);
	    }
	  
	    public static int Car_GetLeftBal(SharedPreferences myPreference)
	    {
	    	int leftBal = myPreference.getInt(STR_LEFTBALANCE_FLAG, 100);
	    	return leftBal;
	    }
	    
	    public static int Car_GetRightBal(SharedPreferences myPreference)
	    {
	    	int rightBal = myPreference.getInt(STR_RIGHTBALANCE_FLAG, 100);
	    	return rightBal;
	    }
	    
	    /**
	     * Merges the two balances into one slider position where 100 is the centre. Left at 100
	     * returns the right value (right 60 gives 60); right at 100 returns 200 minus the left
	     * value (left 60 gives 140); if neither is 100, the result stays at the initial 100.
	     */
	    public static int Car_GetProgressBal(int leftBal, int RightBal)
	    {
	    	int progress = 100;
	    	if(leftBal == 100 && RightBal == 100)
	    	{
	    		progress = 100;
	    	}
	    	else if(leftBal == 100)
	    	{
	    		progress = RightBal;
	    	}
	    	else if(RightBal == 100)
	    	{
	    		progress =  200 - leftBal;
	    	}
	    	return progress;
	    }
	    
	    public static int Car_GetLeftDelay(SharedPreferences myPreference)
	    {
	    	int leftDelay = myPreference.getInt(STR_LEFTCHANNELDELAY_FLAG, 0);
	    	return leftDelay;
	    }
	    
	    public static int Car_GetRightDelay(SharedPreferences myPreference)
	    {
	    	int rightDelay = myPreference.getInt(STR_RIGHTCHANNELDELAY_FLAG, 0);
	    	return rightDelay;
	    }
	//End Car Mode Params....

	/*******************Car Mode related utility functions are End ***********************/
	
	/******************** Reverb utility functions are start **********************/
	public static void Reverb_Apply(SharedPreferences myPreference, CCommandFramework m_cf){
		// Sends the stored environment ID; 0, the default, is the ID that Reverb_ChangeEnvironment
		// treats as off.
		int iReverbEnvIndex = Reverb_GetReverbEnvironmentId(myPreference);
		m_cf.Pellatia_Command_SetReverbEnvironment(iReverbEnvIndex);
	}

	public static int Reverb_GetReverbEnvironmentId(SharedPreferences myPreference)
	{
		return myPreference.getInt(STR_REVERB_ENV_ID, 0);
	}

	public static String Reverb_GetReverbEnvironmentString(SharedPreferences myPreference){
		// Returns "OFF" when no name has been stored.
		return myPreference.getString(STR_REVERB_ENV_NAME, "OFF");		
	}
	
	public static boolean Reverb_ChangeEnvironment(SharedPreferences myPreference, CCommandFramework m_cf, int iNewEnvironment, String szEnvName){
		boolean bChanged = false;
		// Returns false and writes nothing when the ID is unchanged. Otherwise REVERB_Set commits
		// the flag through its own editor, then this editor commits the ID and name, and only then
		// does Reverb_Apply read the ID back and send it.
		if(Reverb_GetReverbEnvironmentId(myPreference) != iNewEnvironment)
		{
			SharedPreferences.Editor ed = myPreference.edit();
			ed.putInt(STR_REVERB_ENV_ID, iNewEnvironment );
			// ID 0 means off: the stored name becomes "OFF" and szEnvName is ignored. The reverb
			// flag is set here for a non-zero ID and cleared for 0.
			if(iNewEnvironment != 0)
			{
				REVERB_Set(myPreference, true);
				ed.putString(STR_REVERB_ENV_NAME, szEnvName);
			}
			else
			{
				REVERB_Set(myPreference, false);
				ed.putString(STR_REVERB_ENV_NAME, "OFF");				
			}
			ed.commit();
			Reverb_Apply(myPreference, m_cf);
			bChanged = true;
		}
		return bChanged;		
	}
	
	public static void REVERB_TurnOff(SharedPreferences myPreference, CCommandFramework m_cf){
		// Goes through Reverb_ChangeEnvironment with ID 0; if the stored ID is already 0, nothing
		// is written or sent.
		Reverb_ChangeEnvironment(myPreference, m_cf, 0, CSkinManager.getSkinnedString(13425));
	}
	
	public static boolean REVERB_IsOn(SharedPreferences myPreference)
	{
		return myPreference.getBoolean(STR_REVERB_FLAG, false);
	}
	
	private static void REVERB_Set(SharedPreferences myPreference, boolean bNewReverbFlag){
		SharedPreferences.Editor ed = myPreference.edit();
		ed.putBoolean(STR_REVERB_FLAG, bNewReverbFlag);
		ed.commit();	
	}
	
	public static boolean REVERB_Reset(SharedPreferences myPreference, CCommandFramework m_cf)
	{
		boolean bChanged = false;
		// Clears the flag first, then turns the environment off; if the stored ID was already 0,
		// only the flag changes and no command is sent, yet true is still returned.
		if(REVERB_IsOn(myPreference))
		{
			REVERB_Set(myPreference, false);
			REVERB_TurnOff(myPreference, m_cf);
			bChanged = true;
		}
		return bChanged;
	}	
	/********************* Reverb utility functions are end ***********************/
	
	/******************** GRaphic EQ utility functions **********************/
   /*****************Graphic EQ is start here ...*****************/
	public static boolean GEQ_IsOn(SharedPreferences myPreference)
	{
		 return myPreference.getBoolean(STR_EQ_FLAG, false);
	}
	
	public static void GEQ_Set(SharedPreferences myPreference, CCommandFramework m_cf, boolean bOnOffFlag, boolean bUpdateGraph)
	{
		SharedPreferences.Editor ed = myPreference.edit();
		ed.putBoolean(STR_EQ_FLAG, bOnOffFlag);
		ed.commit();
		// With bUpdateGraph false, only the flag is stored. Turning the EQ off computes the graph
		// from all-zero bands but leaves the stored band values alone, so turning it on again
		// through GEQ_Apply reloads them.
		if(bUpdateGraph)
		{
			if(!bOnOffFlag)
			{
				for( int i=0; i<BAND_COUNT; i++ )
				{
					iaBandValues[i] = 0;
				}
				m_cf.Pellatia_Command_ComputeGraphData( iaBandValues, iaGraphData, 4 );
			}
			else
			{
				GEQ_Apply(myPreference, m_cf);
			}
		}
	}
	
	public static String GEQ_GetPresetName(SharedPreferences myPreference)
	{
		// An empty string is returned when no preset name has been stored.
		return myPreference.getString(STR_CUR_EQ_NAME, "");
	}
	
	public static void GEQ_SetPresetName(SharedPreferences myPreference, String szPresetName)
	{
		SharedPreferences.Editor ed = myPreference.edit();	
		ed.putString( STR_CUR_EQ_NAME, szPresetName );
		ed.commit();
	}
	
	public static void GEQ_Apply(SharedPreferences myPreference, CCommandFramework m_cf)
	{
		// Loads the band count, defaulting to BAND_COUNT, then each band under STR_BAND_VALUE_
		// plus its index, defaulting to 0, into the shared array before computing the graph.
		// GEQ_SetBandData always stores BAND_COUNT as the count. A larger stored count would run
		// past the nine-entry array and throw ArrayIndexOutOfBoundsException, and a smaller one
		// would leave the remaining entries from the previous call. The EQ flag is not checked.
		int iBandCnt = myPreference.getInt(STR_BAND_COUNT, BAND_COUNT);
		for(int i = 0 ;i<iBandCnt; i++)
		{
			iaBandValues[i] = myPreference.getInt(STR_BAND_VALUE_ + i, 0);
		}
		m_cf.Pellatia_Command_ComputeGraphData(iaBandValues, iaGraphData, 4);
	}
	
	public static boolean GEQ_Reset(SharedPreferences myPreference, CCommandFramework m_cf)
	{
		boolean bChanged = false;
		// Only an enabled EQ is switched off, with a graph update; returns whether that happened.
		if(GEQ_IsOn(myPreference))
		{
			GEQ_Set(myPreference, m_cf, false, true);	
			bChanged = true;
		}
		return bChanged;
	}
	
	public static byte[] GEQ_GetBandData(SharedPreferences myPreference){
		// This local byte array hides the static int array of the same name. Each stored int is
		// narrowed to a byte, so 200 becomes -56, and bands beyond the stored count stay 0.
		byte[] iaBandValues = new byte[BAND_COUNT];
		int iBandCnt = myPreference.getInt( STR_BAND_COUNT, BAND_COUNT);
		for(int i = 0 ;i<iBandCnt; i++)
		{
			iaBandValues[i] = (byte) myPreference.getInt(STR_BAND_VALUE_ + i, 0);
		}	
		return iaBandValues;
	}
	
	public static void GEQ_SetBandData(SharedPreferences myPreference, byte[] mIaBandValues){
		SharedPreferences.Editor ed = myPreference.edit();		
		// The count is always saved as BAND_COUNT, so the argument must have at least that many
		// entries or indexing throws. The literal key matches STR_BAND_VALUE_ plus the index.
		// Nothing is sent; GEQ_Apply is needed afterwards.
		ed.putInt( STR_BAND_COUNT, BAND_COUNT );
		for(int i = 0 ;i< BAND_COUNT; i++)
		{
			ed.putInt("effectsBandValue_"+i, mIaBandValues[i]); 
		}
		ed.commit();	
	}
	/*******************GEQ Related utilities ends here *******************/
	
	/*******************Crossfade Related utilities start here *********************/
	public static void CF_SetGapless(SharedPreferences myPreference, CCommandFramework m_cf)
	{
		// Sends a zero crossfade with gapless playback on; the preferences are neither read nor
		// written.
		CCrossfadeInfo Crossfade = new CCrossfadeInfo();
		Crossfade.CrossFadeSecond = 0;
		Crossfade.gaplessPlayback = 1;
		m_cf.Pellatia_Command_CrossFadeInfo(Crossfade);
	}
	
	public static void CF_Restore(SharedPreferences myPreference, CCommandFramework m_cf)
	{
		CCrossfadeInfo Crossfade = new CCrossfadeInfo();
		// The duration is stored as a string with default "3", so Integer.parseInt throws
		// NumberFormatException if the stored text is not a number.
		String durationValue = myPreference.getString("prefKeyCrossfadingDuration", "3");
		int CFSec = Integer.parseInt(durationValue);
		Crossfade.CrossFadeSecond = CFSec;
		boolean gapLess = myPreference.getBoolean("prefKeyGaplessPlayback", false);
		// The gapless preference wins; otherwise a duration of 0 also selects gapless. Examples:
		// "5" with gapless false sends (5 seconds, gapless 0); "0" sends (0, 1); gapless true
		// sends (0, 1) whatever the duration.
		if(gapLess)
		{
			Crossfade.CrossFadeSecond = 0;
			Crossfade.gaplessPlayback = 1;
		}
		else if(Crossfade.CrossFadeSecond != 0)
			Crossfade.gaplessPlayback = 0;					
		else
			Crossfade.gaplessPlayback = 1;
		m_cf.Pellatia_Command_CrossFadeInfo(Crossfade);
	}
	/***************Crossfade utilties are END here ************************/
}
