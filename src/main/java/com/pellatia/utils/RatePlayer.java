/*
 * Keeps a usage score in SharedPreferences and asks the user to rate the app once the score passes
 * a threshold. Each incrementScore call adds 2. When the total exceeds 200, the score is reset to
 * 0 and the dialog appears, which happens on the 101st call (101*2=202>200). The positive and
 * negative buttons set the already-rated flag, which stops all further counting; the neutral
 * button writes nothing, so the prompt returns after another 101 calls.
 */
package com.pellatia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class RatePlayer {
	
    private  static  final String   STR_SCORE_STAT = "prefKeyScore";
    private  static  final String   STR_RATED = "prefKeyAlreadyRated" ;
    private  static  final float      FLT_INCREMENT = 2;

	private static void resetScore(SharedPreferences pref) {
		SharedPreferences.Editor ed = null;
	    ed= pref.edit();
	    ed.putFloat(STR_SCORE_STAT, 0);          
	    ed.commit();
	}

    private static void setDontRemind(SharedPreferences pref) {
    	SharedPreferences.Editor ed = null;
        ed= pref.edit();
        ed.putBoolean(STR_RATED, true);          
        ed.commit();
    }

    private static void  updateScore(float fAdd, SharedPreferences pref, Context context) {
        // Once the rated flag is set, the score neither grows nor triggers the dialog.
        if (!pref.getBoolean(STR_RATED, false)){
        	float   fOld = pref.getFloat(STR_SCORE_STAT,0);
            float   fNew = fOld + fAdd;
			SharedPreferences.Editor ed = null;

            ed= pref.edit();
            ed.putFloat(STR_SCORE_STAT, fNew);
            ed.commit();

            if ( fNew > 200 ) {
                    // Resets before showing, so further calls while the dialog is open count from
                    // 0.
                    resetScore(pref);
                    Show(context,pref);
            }
       }
  }	

	public static void  Show(final Context context, final SharedPreferences pref) {
		//Build Dialog
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(CSkinManager.getSkinnedString(13403));
    	builder.setMessage(CSkinManager.getSkinnedString(13402));


    	builder.setPositiveButton(CSkinManager.getSkinnedString(13293),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			// Opens the store listing for this app's own package name before setting the flag.
    			COptionMenuMain.DisplayGooglePlayStore(context,context.getPackageName());
    			setDontRemind(pref);

    		}
    	});

    	builder.setNegativeButton(CSkinManager.getSkinnedString(13288),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			//close dialog
    			setDontRemind(pref);
    		}
    	});



    	builder.setNeutralButton(CSkinManager.getSkinnedString(13289),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			//close dialog
    		}
    	});

    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {                                
    		public void onCancel(DialogInterface dialog) {
    		}
    	});	        

    	// Swallows the search key and a long-press of the menu key while the dialog is open.
    	builder.setOnKeyListener(new SearchButtonListener());

    	AlertDialog alert = builder.create();
	    alert.show();
	}

	
	public static void incrementScore(SharedPreferences pref, Context mContext) {      
        updateScore(FLT_INCREMENT,pref, mContext);
	}
	
}
