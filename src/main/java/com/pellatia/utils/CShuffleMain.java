/*
 * Keeps the shuffle on/off state in the given preferences under "ShuffleOn" and forwards each
 * change to the command framework when one is present. The optional button toggles the state on
 * click, refreshes its skinned icon and shows a toast built from a skinned format string. The
 * static and instance setters do the same write and forward, differing only in their log text.
 */
package com.pellatia.utils;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class CShuffleMain 
{
	public static final String PREF_STR_SHUFFLE				= "ShuffleOn";
	public static final int SHUFFLE_OFF	= 0;
	public static final int SHUFFLE_ON	= 1;

	ImageButton  m_ibShuffle;
	CCommandFramework m_cf;
	SharedPreferences m_Pref;

	private View.OnClickListener m_ShuffleClickHandler = new View.OnClickListener()
	{

		public void onClick(View v) 
		{
		
			String szOnOff = toggleShuffleMode();
			// The skinned string is used as a format pattern and receives the literal "On" or
			// "Off" returned by toggleShuffleMode.
			Toast.makeText(v.getContext(), String.format(CSkinManager.getSkinnedString(13451),szOnOff), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Pref must be non-null, since every getter and setter reads it directly.
	 */
	public CShuffleMain(ImageButton ibShuffle, CCommandFramework cf, SharedPreferences Pref)
	{
		m_ibShuffle = ibShuffle;
		m_cf = cf;
		m_Pref=Pref;

		if (m_ibShuffle != null) {
			m_ibShuffle.setOnClickListener(m_ShuffleClickHandler);
			updateShuffleIcon();
		}
	}

	public static int getShuffleMode(SharedPreferences pref)
	{		
		return pref.getInt(PREF_STR_SHUFFLE, SHUFFLE_OFF);
	}

	public static void setShuffleMode(SharedPreferences pref,CCommandFramework cf, int iNewShuffleMode)
	{
		CTrackInfo.logData("CShuffleMain::setShuffleMode, static start,iNewShuffleMode=" + iNewShuffleMode + ", cf=" + cf);

		//Save to preferences
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(PREF_STR_SHUFFLE, iNewShuffleMode);
		ed.commit();

		//Send request to changeCPP
		if (cf != null)
		{
			cf.Pellatia_Command_SetShuffleMode(iNewShuffleMode);
		}

	}

	public int getShuffleMode()
	{
		// Get value from preferences
		return (m_Pref.getInt(PREF_STR_SHUFFLE, SHUFFLE_OFF));
	}

	/**
	 * Repeats the static setter's logic against this instance's preferences and framework.
	 */
	public void setShuffleMode( int iNewShuffleMode)
	{
		CTrackInfo.logData("CShuffleMain::setShuffleMode, normal start,iNewShuffleMode=" + iNewShuffleMode);

		//Save to preferences
		SharedPreferences.Editor ed = m_Pref.edit();
		ed.putInt(PREF_STR_SHUFFLE, iNewShuffleMode);
		ed.commit();

		//Send request to changeCPP
		if (m_cf != null)
		{
			m_cf.Pellatia_Command_SetShuffleMode(iNewShuffleMode);
		}

	}

	public int updateShuffleIcon()
	{
		int iNewShuffleIconID;
		if (getShuffleMode() == SHUFFLE_ON)
		{
			iNewShuffleIconID = 2403;
		}
		else
		{
			iNewShuffleIconID = 2400;
		}
		if (m_ibShuffle != null)  	m_ibShuffle.setImageDrawable(CSkinManager.getObj(null).getSkinDrawable(iNewShuffleIconID));

		return iNewShuffleIconID;
	}
	public int getShuffleIconForOptionMenu()
	{
		int iNewShuffleIconID;
		if (getShuffleMode() == SHUFFLE_ON)
		{
			iNewShuffleIconID = 2310;
		}
		else
		{
			iNewShuffleIconID = 2309;
		}
		return iNewShuffleIconID;
	}
	/**
	 * Only an exact SHUFFLE_ON turns off; any other stored value, including unknown ones, switches
	 * shuffle on.
	 */
	public String toggleShuffleMode()
	{
		String szOnOff;
		int iTempShuffleMode;
		if (getShuffleMode() == SHUFFLE_ON)
		{
			szOnOff = "Off";
			iTempShuffleMode = SHUFFLE_OFF;
		}
		else
		{
			iTempShuffleMode = SHUFFLE_ON;
			szOnOff = "On";
		}

		setShuffleMode(iTempShuffleMode);
		// Refreshes the icon explicitly; setShuffleMode alone does not change the button.
		updateShuffleIcon();

		return szOnOff;
	}
	public void performManualClick(View v)
	{		
		m_ShuffleClickHandler.onClick(v);
	}
}
