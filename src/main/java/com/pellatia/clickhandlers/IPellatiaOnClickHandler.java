/*
 * A click listener that can also be given a service Messenger.
 */
package com.pellatia.clickhandlers;

import android.os.Messenger;
import android.view.View;

public interface IPellatiaOnClickHandler extends View.OnClickListener 
{
	void setMessanger(Messenger msgr);
}
