/*
 * On click, sends MSG_GUI_SRV_PLAYPAUSE to the audio service Messenger, then asks an optional
 * callback to refresh the UI. Nothing happens until setMessanger has supplied a Messenger.
 */
package com.pellatia.clickhandlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;

import com.pellatia.utils.IAlertCallback;
import com.pellatia.library.AudioService;

public class PlayClickHandler extends CPellatiaOnClickHandler 
{
	private IAlertCallback m_UiUpdateCallback;
	
	public PlayClickHandler(Context con, SharedPreferences pref)
	{
		super(con, pref);
	}

	public void setCallback(IAlertCallback alert)
	{
		m_UiUpdateCallback = alert;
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
				m_ServiceMsnger.send(Message.obtain(null, AudioService.MSG_GUI_SRV_PLAYPAUSE, 0, 0));
			} 
			catch (RemoteException e) 
			{
				e.printStackTrace();
				// Returning here skips the UI callback when the message could not be sent.
				return;
			}

			// Runs only after a successful send and only if setCallback supplied a callback,
			// always passing code 23.
			if(m_UiUpdateCallback != null)
			{
				m_UiUpdateCallback.alertCallBack("",23);
			}
		}
	}

}
