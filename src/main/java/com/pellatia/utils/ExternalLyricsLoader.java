/*
 * Shows a popup with two skinned choices over a lyrics TextView, and a click hides it and passes
 * the item's menu id to applyDownloadSelection. Choice 0 starts an ImageDownloadLyricsTask search
 * using the artist, and choice 1 deletes the stored .lrc file for the track and restarts lyrics
 * extraction in the LyricsUI activity. Both choices set the LyricsUI force-stop flag before they
 * act.
 */
package com.pellatia.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pellatia.library.LyricsUI;

import java.io.File;

public class ExternalLyricsLoader {
	
	ImageDownloadLyricsTask idTask = null;
	
	QuickAction qaSelection = null;
	
	
	public ExternalLyricsLoader(TextView lyricsviewV, Context context, int iTrackId, String szTitle, String szArtist, CCommandFramework Cf)
	{
    	// Only two items here, so the menu id of the string that is item 1 in the album art popup
    	// is 0.
    	String[] saActiveList = {CSkinManager.getSkinnedString(13335),
    			CSkinManager.getSkinnedString(13336)};
    	qaSelection = new QuickAction(lyricsviewV);
    	

    	for (int i = 0; i < saActiveList.length; i++) {
            final ActionItem atObj = new ActionItem();
            atObj.setTitle(saActiveList[i]);
            atObj.setIcon(null);
            atObj.setMenuId(i);
            
            atObj.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	qaSelection.hide();
        			applyDownloadSelection(atObj.getMenuId(), lyricsviewV, context, iTrackId, szTitle, szArtist, Cf);
                }
            });
            qaSelection.addActionItem(atObj);
        }

    	qaSelection.setAnimStyle(3);
    	// Shown without an anchor rectangle, unlike the album art popup.
    	if (!qaSelection.window.isShowing()) 
    		qaSelection.show();
    }
	
    
    private void applyDownloadSelection(int iDownloadMethod, View v, Context context, int iTrackId, String szTitle, String szArtist, CCommandFramework Cf)
    {
    	switch(iDownloadMethod)
    	{
    	case 0: // Internet Search
    		// Stops any running lyrics work before the search starts.
    		LyricsUI.SetForceStop(true);
    		idTask = new ImageDownloadLyricsTask(v, iTrackId, szTitle, szArtist, Cf);
    		idTask.setContext(context);
    		idTask.setImageUrl(szArtist);
    		idTask.setSearchPageIdx(0);
    		idTask.execute(context);
    		
    		break;

    	// The context must be the LyricsUI activity, because it is cast to start the thread.
    	case 1: // Remove the downloaded lyrics file and reload the lyrics
    		LyricsUI.SetForceStop(true);
    		
    		String ExternalLyricPath = CTrackInfo.getExternalLyricStorageRootPath();
    		CTrackInfo			mlCurTrackInfo		= new CTrackInfo();
    		Cf.Pellatia_Command_GetTrackInfo(iTrackId, mlCurTrackInfo);
    		// The name is trackId_title.lrc using the raw title from GetTrackInfo, e.g.
    		// "12_Song.lrc"; deleting a missing file just returns false.
    		String szLrcFilePath = String.format("%s%d_%s.lrc", ExternalLyricPath, iTrackId, mlCurTrackInfo.m_sTitle);
    		File file = new File(szLrcFilePath);
    		file.delete();
    		
    		// The force stop is cleared and the extraction state reset to 0 before the thread
    		// restarts.
    		LyricsUI.SetForceStop(false);
    		
    		// Start the Thread
    		LyricsUI.mLyricsExtracted = 0;
    		if(LyricsUI.mLyricsExtracted != -1) {
    			((LyricsUI)context).StartLyricsThread();    			
    		}
    		
    		break;
    		
    	}
    	
    }


	public int hidelyricsaction()
    {
    	if (qaSelection != null && qaSelection.window.isShowing()) {
        	qaSelection.hide();
        	return 1;
    	}
    	else {
    		return 0;
    	}
    }
	
    public void StopLyricsDownload() {
    	if(idTask != null) {
    		idTask.cancel(true);
    	}
    }

}
