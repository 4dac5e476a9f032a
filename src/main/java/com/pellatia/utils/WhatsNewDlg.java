/*
 * Shows a one-button alert announcing the given version, with its title, message, button label and
 * icon taken from the skin manager, then enlarges the message text once the dialog is on screen.
 */
package com.pellatia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

public class WhatsNewDlg 
{
    public static void showWhatsNewDlg(Context context, String szCurVersion)
    {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(CSkinManager.getSkinnedString(13513));
	    // The skinned template gets the version through String.format, and a second skinned string
	    // is appended after it.
	    String szDlgMsg = String.format(CSkinManager.getSkinnedString(13251), szCurVersion);
	    szDlgMsg += CSkinManager.getSkinnedString(13512);
	    builder.setMessage(szDlgMsg);
	    builder.setOnKeyListener(new SearchButtonListener());
	    builder.setPositiveButton(CSkinManager.getSkinnedString(13291), new DialogInterface.OnClickListener() 
	    		{
	    			// Left empty because a positive button closes the dialog by itself.
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{
	    			/* Nothing to do; the dialog just closes */
	    			}
	    		}
	    		);
	    builder.setIcon(CSkinManager.getObj(context).getSkinDrawable(2270));
	    AlertDialog alert = builder.create();
	    alert.show();
	    // The message view exists only after show() has built the dialog's layout, so this lookup
	    // must follow show().
	    TextView msg = (TextView) alert.findViewById(android.R.id.message);
	    msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,16);   
    }
}
