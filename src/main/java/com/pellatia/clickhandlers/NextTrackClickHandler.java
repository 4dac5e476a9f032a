/*
 * On click, sends MSG_GUI_SRV_NEXTTRACK to the audio service Messenger with both arguments 0. The
 * click is ignored when no Messenger has been set, and a RemoteException is only printed.
 */
package com.pellatia.clickhandlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import com.pellatia.library.AudioService;

public class NextTrackClickHandler extends CPellatiaOnClickHandler 
{

	public NextTrackClickHandler(Context con, SharedPreferences pref)
	{
		super(con, pref);
	}
	
	@Override
	public void setMessanger(Messenger msgr) 
	{
		super.setMessanger(msgr);
	}

	@Override
	public void onClick(View v) 
	{
		if (m_ServiceMsnger != null)
		{
			try 
			{
				m_ServiceMsnger.send(Message.obtain(null, AudioService.MSG_GUI_SRV_NEXTTRACK, 0, 0));
			} 
			catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}
	}

}
