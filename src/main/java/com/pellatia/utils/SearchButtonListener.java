/*
 * Consumes the first press of the search key and a long-press of the menu key by returning true;
 * every other key returns false, so the dialog handles it as usual.
 */
package com.pellatia.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class SearchButtonListener implements
DialogInterface.OnKeyListener {

  public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
      if ( (arg1 == KeyEvent.KEYCODE_SEARCH && arg2.getRepeatCount() == 0 )
         || (arg1 == KeyEvent.KEYCODE_MENU && arg2.isLongPress() )
         ) {
              return true; // consume the event so the dialog is not affected
      } else {
              return false;
      }
  }
}
