/*
 * Shows a popup menu anchored on a view with three skinned choices, and each click hides the popup
 * and passes the item's menu id to applyDownloadSelection. Choice 0 picks an image from the device
 * gallery through an activity result, choice 1 starts an ImageDownloadTask search, and choice 2
 * restores the track's own album art and deletes its saved external image. hideAAaction and
 * StopAADownload let the owner close the popup or cancel the search, and the static RemoveTempAA
 * deletes temporary search images and clears the per-page search flags.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.pellatia.library.AAImageGridView;

import java.io.File;

public class ExternalAALoader {
	
	/**
	 * RemoveTempAA loops pages 0 to MAX_PAGE_TO_SHOW inclusive with MAX_IMAGE_TO_DOWNLOAD images
	 * each, so 3 pages of 4 give 12 file names.
	 */
	public final static int MAX_PAGE_TO_SHOW = 2;
	public final static int MAX_IMAGE_TO_DOWNLOAD = 4;
	
	/**
	 * Holds the last started search so StopAADownload can cancel it; stays null until choice 1 is
	 * picked.
	 */
	ImageDownloadTask idTask = null;
	
	QuickAction qaSelection = null;
	
	
	public ExternalAALoader(View Albumimageview, Context context, int iTrackId, String szTitle, String szAlbum, CCommandFramework Cf, int iW, int iH)
	{
    	String[] saActiveList = {CSkinManager.getSkinnedString(13334),
    			CSkinManager.getSkinnedString(13335),
    			CSkinManager.getSkinnedString(13336)};
    	qaSelection = new QuickAction(Albumimageview);
    	

    	for (int i = 0; i < saActiveList.length; i++) {
            // Final so the click listener can read it; its menu id equals its list index, which is
            // the switch case in applyDownloadSelection.
            final ActionItem atObj = new ActionItem();
            atObj.setTitle(saActiveList[i]);
            atObj.setIcon(null);
            atObj.setMenuId(i);
            
            atObj.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	qaSelection.hide();
        			applyDownloadSelection(atObj.getMenuId(), Albumimageview, context, iTrackId, szTitle, szAlbum, Cf, iW, iH);
                }
            });
            qaSelection.addActionItem(atObj);
        }
    	
    	int[] location = new int[2];
    	Rect anchorRect = new Rect();
    	Albumimageview.getLocationOnScreen(location);
    	// A view at most 25 px from the screen edge gets a point a quarter into the view instead,
    	// e.g. x 0 with width 200 gives 50.
    	if (location[0] <= 25) location[0] = Albumimageview.getWidth() / 4;
    	if (location[1] <= 25) location[1] = Albumimageview.getHeight() / 4;
    	// The anchor is a 128 by 48 px box starting at that point.
    	anchorRect.left = location[0];
    	anchorRect.right = location[0] + 128;
    	anchorRect.top = location[1];
    	anchorRect.bottom = location[1] + 48;
    	qaSelection.setDisplayPosition(anchorRect, location);

    	qaSelection.setAnimStyle(3);
    	if (!qaSelection.window.isShowing()) 
    		qaSelection.show(1);
    }
	
    private void applyDownloadSelection(int iDownloadMethod, View v, Context context, int iTrackId, String szTitle, String szAlbum, CCommandFramework Cf, int iW, int iH)
    {
    	switch(iDownloadMethod)
    	{
    	case 0: // Gallery Image from Device
    		// The result comes back to the Activity's onActivityResult with request code 9998, so
    		// the context must be an Activity or the cast throws.
    		Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	    i.setType("image/*");
    	    
    	    ((Activity) context).startActivityForResult(i, 9998);
    		break;
    
    	case 1: // Internet Search
    		// Searches with the album name as the query, starting from page 0.
    		idTask = new ImageDownloadTask(v, iTrackId, szTitle, Cf, iW, iH);
    		idTask.setContext(context);
    		idTask.setImageUrl(szAlbum);
    		idTask.setSearchPageIdx(0);
    		idTask.execute(context);
    		
    		break;

    	case 2: // Album Art
    		// Clears the stored external art path first, so the album art loaded next at iW by iH
    		// is the track's own.
    		Cf.Pellatia_Command_SetExternalAlbumArt(iTrackId, "");
    		Bitmap bmpTemp = ImageViewEffect.getAlbumArtImage(context, Cf, iTrackId, iW, iH);
    		
    		// Views that are neither type get no image, but the saved file is still deleted.
    		if (v instanceof SpectrumView){
				SpectrumView v1 = (SpectrumView) v;
				v1.setAlbumArtImage(bmpTemp);
			}else if(v instanceof ImageView){
				ImageView v1 = (ImageView) v;
				v1.setImageBitmap(bmpTemp);
			}
    		
    		String szPath = CTrackInfo.getExternalImageStorageRootPath();
    		// Name pattern is trackId_title_albumart.jpg, for example "12_Song_albumart.jpg", with the
    		// title made a valid file name as CTrackInfo.getExternalBitmap saved it.
    		// Deleting a missing file just returns false.
    		String szNewPath = String.format("%s%d_%s_albumart.jpg", szPath, iTrackId, CTrackInfo.ValidateFileName(szTitle));
    		File file = new File(szNewPath);
    		file.delete();
    		
    		break;
    	}
    	
    }
    
    /**
     * Returns 1 if a visible popup was hidden and 0 otherwise, so the caller can tell whether
     * anything was closed.
     */
    public int hideAAaction()
    {
    	if (qaSelection != null && qaSelection.window.isShowing()) {
        	qaSelection.hide();
        	return 1;
    	}
    	else {
    		return 0;
    	}
    }
    
    /**
     * Dismisses the task's dialog before cancelling it with interrupt; does nothing if no search
     * was started.
     */
    public void StopAADownload() {
    	if(idTask != null) {
    		idTask.terminateDlg();
    		idTask.cancel(true);
    	}
    }
    
    public static void RemoveTempAA(SharedPreferences myPreference) {
		String szPath = CTrackInfo.getExternalImageStorageRootPath();
		for (int j = 0; j <= MAX_PAGE_TO_SHOW; j++) {
			for (int i = 0; i < MAX_IMAGE_TO_DOWNLOAD; i++) {
				// The name is index i followed by j times 4, e.g. i 1 on page 2 gives
				// "18_Temp.jpg".
				String szNewPath = String.format("%s" + "%d%d_%s.jpg", szPath, i, j * MAX_IMAGE_TO_DOWNLOAD, "Temp");
				File f = new File(szNewPath);
				if (f != null) {
					f.delete();
				}
			}
			
			// The key is STR_PAGE_NO plus "_" and the page number; commit writes each page's false
			// flag synchronously.
			String szSearchedPageNo = String.format("%s_%d", AAImageGridView.STR_PAGE_NO, j);
			SharedPreferences.Editor ed = myPreference.edit();
      ed.putBoolean(szSearchedPageNo, false);
      ed.commit();
		}
	}
}
