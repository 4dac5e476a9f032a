/*
 * Holds the player's repeat mode in the default shared preferences under "RepeatMode". Each change
 * is written there and forwarded to the command framework when one exists. The optional image
 * button cycles OFF, ALL, ONE and back to OFF on each click, updates its skinned icon and shows a
 * toast with the mode text. Static methods let other code read or set the mode without an
 * instance.
 */
package com.pellatia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pellatia.library.AudioService;

public class CRepeatMain
{
	public static final int REPEAT_OFF 		= 0;
	public static final int REPEAT_ALL		= 1;
	public static final int REPEAT_ONE		= 2;

	ImageButton m_ibRepeat = null;
	CCommandFramework m_cf;
	SharedPreferences myPreference;
	Context m_context;

	//Listener when ImageButton is pressed
	private View.OnClickListener m_RepeatModeClickHandler = new View.OnClickListener() {

		public void onClick(View v)
		{
			String szMessage = ChangeRepeatMode();
			Toast.makeText(v.getContext(), szMessage, Toast.LENGTH_SHORT).show();


		}
	};

	public CRepeatMain(ImageButton ibRepeat, Context con)
	{	
		m_context = con;
		myPreference = PreferenceManager.getDefaultSharedPreferences(con); 
		// May be null, in which case only the preference changes; setRepeatMode checks for this.
		m_cf = AudioService.getCF(con);

		//Get image button to GUI item.  Also determine the default value and set it in the control
		m_ibRepeat = ibRepeat;
		if (m_ibRepeat != null) {
			m_ibRepeat.setOnClickListener(m_RepeatModeClickHandler);
			// Sets the icon from the stored mode so the button matches the saved state at startup.
			updateRepeatIcon();
		}
	}

	public static int getRepeatMode(SharedPreferences pref)
	{
		int iRetValue = pref.getInt("RepeatMode", REPEAT_OFF);

		return iRetValue;
	}

	public static void setRepeatMode(SharedPreferences pref, CCommandFramework cf, int iNewRepeatMode)
	{
		// Save to preferences
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt("RepeatMode", iNewRepeatMode);
		ed.commit();

		// Update CPP with new value
		if (cf != null)
		{
			cf.Pellatia_Command_SetRepeatMode(iNewRepeatMode);
		}	
	}

	public static boolean isRepeatOneMode(SharedPreferences pref)
	{
		return (getRepeatMode(pref) == REPEAT_ONE);
	}


	public int getRepeatMode()
	{
		return getRepeatMode(myPreference);
	}

	public void setRepeatMode(int iNewRepeatMode)
	{
		setRepeatMode(myPreference, m_cf, iNewRepeatMode);
	}

	/**
	 * Returns 1 or 0 rather than a boolean, unlike the static isRepeatOneMode.
	 */
	public int isRepeatOneMode()
	{
		return (getRepeatMode()==REPEAT_ONE) ? 1 : 0;
	}

	public void performManualClick(View v)
	{
		m_RepeatModeClickHandler.onClick(v);
	}

	public String ChangeRepeatMode() //Click Repeat button
	{
		int iNewRepeatMode = getRepeatMode();

		// ONE wraps to OFF; any other value is incremented, so OFF(0) becomes ALL(1) and ALL(1)
		// becomes ONE(2).
		if (iNewRepeatMode == REPEAT_ONE)
		{
			//Off
			iNewRepeatMode = REPEAT_OFF;
		}
		else
		{
			iNewRepeatMode++;
		}

		setRepeatMode(iNewRepeatMode);

		//Display repeat mode change notification

		return updateRepeatIcon();
	}

	public String updateRepeatIcon()
	{
		String szMessage = null;
		int iMode =getRepeatMode();

		switch (iMode)
		{
		case CRepeatMain.REPEAT_ALL:
		{
			szMessage = CSkinManager.getSkinnedString(13417);
			break;
		}
		case CRepeatMain.REPEAT_ONE: 
		{
			szMessage = CSkinManager.getSkinnedString(13419);
			break;
		}
		// Any unknown stored value is reported as off.
		case CRepeatMain.REPEAT_OFF:
		default:
		{
			szMessage = CSkinManager.getSkinnedString(13418);
			break;
		}
		}

		// Called for its side effect of updating the button drawable; the returned id is ignored
		// here.
		getRepeatIconId();
		CTrackInfo.logData(szMessage);

		return szMessage;
	}

	public int getRepeatIconId()
	{

		int iIconId;

		switch (getRepeatMode())
		{
		case CRepeatMain.REPEAT_ALL:
		{
			iIconId = 2370;
			break;
		}
		case CRepeatMain.REPEAT_ONE: 
		{
			iIconId = 2376;
			break;
		}
		case CRepeatMain.REPEAT_OFF:
		default:
		{
			iIconId = 2373;
			break;
		}
		}
		if (m_ibRepeat != null)   	m_ibRepeat.setImageDrawable(CSkinManager.getObj(m_context).getSkinDrawable(iIconId));

		return iIconId;
	}
	/**
	 * Uses separate skin ids for the option menu and never touches the button.
	 */
	public int getRepeatIconIdForOptionMenu()
	{

		int iIconId;

		switch (getRepeatMode())
		{
		case CRepeatMain.REPEAT_ALL:
		{
			iIconId = 2301;
			break;
		}
		case CRepeatMain.REPEAT_ONE: 
		{
			iIconId = 2303;
			break;
		}
		case CRepeatMain.REPEAT_OFF:
		default:
		{
			iIconId = 2302;
			break;
		}
		}
		return iIconId;
	}

}
