/*
 * Holds one track's playback fields and time formatting, plus static helpers for screen metrics,
 * thumbnail and album-art bitmaps, storage folders and player launch. Screen helpers share cached
 * statics: m_display, fScreenDensity, dScreenInches and m_bmpResourceThumbnail are filled on first
 * use and then reused. SetArtImage and SetGridArtImage derive a sibling file path from an
 * album-art path and may ask CCommandFramework's native code to pre-resize it. They then decode
 * that file, scale it to the target size with the native scaler and a Java fallback, write it back
 * as JPEG and show it in the ImageView. getExternalBitmap follows a similar path, writing thumb
 * and albumart files under the folder that getExternalImageStorageRootPath creates, then
 * registering the album art with the native layer.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CTrackInfo 
{	
	static public final String TITLE = "TrackTitle";
	static public final String PLAYLIST_INDEX = "IndexNo";
	static public final String PLAYLIST_ID = "PlayListId";
	static public final String PLAYLIST_NAME = "PlayListName";
	static public final String TRACKLISTUI_TITLE = "TrackListTitle";
		
	public String m_sTitle, m_sAlbum, m_sArtist, m_sGenre;
	public int m_iTotalTime;
	public int m_iElapsedTime;
	public int m_iUpdateDisplay;
	public int m_iErrorCode;
	public int m_iIsPlayed;
	public int m_iTrackId;
	public int m_iTrackPlayed;
	public int m_hPlaylistIndex;
	/**
	 * Together with MAX_IAMGE_WIDTH this forms a pixel-count threshold (2048 × 1536 = 3,145,728).
	 * Above it, getExternalBitmap decodes with subsampling; neither bound is checked on its own.
	 */
	public static int MAX_IAMGE_HEIGHT = 2048;
	public static int MAX_IAMGE_WIDTH = 1536;
	
	static public final String PK_MOVETO_NEXT_PLAYLIST_GROUP = "prefKeyAdvancePLFlag";
	static public final String CALL_FROM_ID = "CallFromNotification";
	static public final String HIDE_SORT_OPTION = "displaySortOption";
	
	final static public String strUnknownTitle   = "";
	final static public String strUnknownAlbum   = "";
	final static public String strUnknownArtist   = "";
	final static public String strUnknownGenre   = "";
	
	static public String STR_FIELD_SEPARATOR = "str@-@str";
	
	static public int MIN_LAYOUT_HEIGHT = 36;
	public final static boolean m_bLogData       = false;
	
	/**
	 * Filled by whichever of the four screen or thumbnail getters runs first, then reused by all
	 * of them, so later sizes are read from that same Display object.
	 */
	public static Display m_display = null;
	/**
	 * Zero means not yet measured; getScreenDensity fills it once and afterwards returns the
	 * cached value.
	 */
	private static float fScreenDensity = 0;
		
	/**
	 * Cache for GetDefaultAlbumArtThumbnail; once it is set, every later call returns this same
	 * bitmap object.
	 */
	public static Bitmap m_bmpResourceThumbnail = null;

	// Expected hash of the native library (placeholder values)
	public static final int g_iHMACHash[] =
	{
		0x00000000, 0x00000000, 0x00000000, 0x00000000,
		0x00000000, 0x00000000, 0x00000000, 0x00000000
	};
	
	
	/**
	 * Resets timing, playlist index and text fields so the object can be reused; m_iErrorCode,
	 * m_iUpdateDisplay and m_iTrackPlayed keep whatever values they had.
	 */
	public final void clear()
	{
		m_iTotalTime = m_iElapsedTime = 0;
		m_hPlaylistIndex = 0;
		
		m_sTitle  = strUnknownTitle;
		m_sAlbum  = strUnknownAlbum;
		m_sArtist = strUnknownArtist;
		m_sGenre  = strUnknownGenre;
		m_iIsPlayed = -1;
		m_iTrackId = -5;
	}

	/**
	 * Formats milliseconds as [HH:]MM:SS, dropping the millisecond remainder and adding the hours
	 * field only when there is at least one full hour. For example, 90500 gives "01:30". 3723000
	 * gives 3723 s, 62 min and 1 h, then minutes become 62 − 60 = 2, so "01:02:03".
	 */
	static public final String msToString(int iMS)
	{
		int iDurationInSec;
		int iDurationInMins;
		int iDurationInHours;
		
		iDurationInSec = iMS / 1000;
		iDurationInMins = iDurationInSec / 60;
		iDurationInHours = iDurationInMins / 60;
		// Seconds are reduced to 0–59 here, but minutes stay as total minutes until the hour
		// branch subtracts the full hours.
		iDurationInSec = iDurationInSec - (iDurationInMins * 60);
		String strTotal = new String();

		if (iDurationInHours > 0)
		{				
			if (iDurationInHours < 10)
				strTotal = "0" + iDurationInHours;
			else
				strTotal = "" + iDurationInHours;
			
			strTotal += ":";
			iDurationInMins = iDurationInMins - (iDurationInHours * 60);
		}
		
		if (iDurationInMins < 10)
			strTotal = strTotal + ("0" + iDurationInMins);
		else
			strTotal = strTotal+(iDurationInMins);

		if (iDurationInSec < 10)
			strTotal = strTotal+(":0") + iDurationInSec;
		else
			strTotal = strTotal + (":") + iDurationInSec;
		return strTotal;
	}
	
	public final String getElspasedTime()
	{		
		return msToString(m_iElapsedTime);
	}

	public final String getTotalTime()
	{		
		return msToString(m_iTotalTime);
	}
	
	/**
	 * Saves the resume point and the track's text fields under fixed keys, together with a
	 * presence flag; genre and playlist data are not stored. commit() writes synchronously, so
	 * this call blocks until the preferences are written.
	 */
	public void SetLastPlayedTrackInfo(SharedPreferences myPreference)
	{
		// put the values into the shared preference
		SharedPreferences.Editor ed = myPreference.edit();
		ed.putBoolean("LastPlayedTrackInfoPresent", true);		
		
		ed.putInt("ResumeTime", m_iElapsedTime);
		ed.putString("TrackName", m_sTitle);
		ed.putString("ArtistName", m_sArtist);
		ed.putString("AlbumName", m_sAlbum);
		logData("CTrackInfo::SetLastPlayedTrackIfno=Resumetime="+m_iElapsedTime);
		ed.commit();
	}
	
	//Get Time in MS from bookmark. Bookmark name will be stored as TimeinMS_TitleofBookmark
	public static int GetTimeFromBookmarkName(String szBookmarkName)
	{
		// Holds the underscore index first and is then reused for the parsed time. Only the text
		// before the first underscore is parsed: "90500_Intro" gives 90500, while "abc_Intro" or
		// an out-of-range number gives 0 through the NumberFormatException path.
		int uBookmarkTime = szBookmarkName.indexOf('_');
		
		if(uBookmarkTime != -1)//incase user manually changes the name of the bookmark with no underscore
		{
			String szTime = szBookmarkName.substring(0, uBookmarkTime);
			Integer iTime;
			try
			{
				iTime = Integer.valueOf(szTime);
			}
			catch(NumberFormatException e)
			{
				iTime = null;
			}
			
			if(iTime == null)
				uBookmarkTime = 0;
			else
				uBookmarkTime = iTime;
		}
		else
			uBookmarkTime = 0;
		
		return uBookmarkTime;
		
	}	
	
	//Get display time in hours:Minutes:Seconds:MS
	
	public static String GetTimeStringFromBookmarkName(String szBookmarkName)
	{		
		// The millisecond remainder is appended as a fourth field of three digits. For example,
		// 90500 gives "01:30:500", 90050 gives "01:30:050" and 0 gives "00:00:000".
		int iBookmarkTimeinMS = GetTimeFromBookmarkName(szBookmarkName);
		
		String szTime = msToString(iBookmarkTimeinMS);
		if(iBookmarkTimeinMS%1000 != 0)
			szTime +=  String.format(":%03d", iBookmarkTimeinMS%1000);
		else
			szTime +=  ":000";
		
		return szTime;
	}


	
	/**
	 * Returns the same fixed class name whatever preferences and playlist id are passed in.
	 */
	public static String getPlayerActivityClassName(SharedPreferences myPreference, int iPlaylistID)
	{
		String szClassName = "com.pellatia.playerui.PlayerUI";	
		return szClassName;
	}
	
	/**
	 * Maps a seek direction and speed to a skin icon id. Direction 1 selects the first group and
	 * any other direction the second. Within a group, speeds 2, 4 and 6 have their own ids, and
	 * every other speed falls to the group's last id.
	 */
	public static int getSeekSpeedIconId(int iSeekSpeed, int iDirection)
	{	
		int iIconId;
	    if (iDirection == 1)
	    {
		    if (iSeekSpeed == 2)
		    {
		    	iIconId = 0x886;
		    }
		    else if (iSeekSpeed == 4)
		    {
		    	iIconId = 0x888;
		    }
		    else if (iSeekSpeed == 6)
		    {
		    	iIconId = 0x88A;
		    }
		    else
		    {
		    	iIconId = 0x88C;
		    }
	    }
	    else
	    {
	    	if (iSeekSpeed == 2)
		    {
	    		iIconId = 0x952;
		    }
		    else if (iSeekSpeed == 4)
		    {
		    	iIconId = 0x954;
		    }
		    else if (iSeekSpeed == 6)
		    {
		    	iIconId = 0x956;
		    }
		    else
		    {
		    	iIconId = 0x958;
		    }
	    }	    
	    
	    return iIconId;
	}
	
	/**
	 * Takes one sixth of each screen side, keeps the smaller one and rounds it up to a multiple of
	 * 16. For example, 720×1280 gives 120 and 213, keeps 120, and (120 + 15) & ~15 gives 128. Both
	 * sides end up equal, so the returned height serves as both width and height and thumbnails
	 * are square.
	 */
	private static int getThumbnailDimension(int iScreenWidth, int iScreenHeight) {
		int dimWidth = iScreenWidth / 6;
		int dimHeight = iScreenHeight / 6;

		if (dimWidth > dimHeight) {
			dimWidth = dimHeight;
		} else {
			dimHeight = dimWidth;
		}

		dimWidth = (dimWidth + 15) & ~0xF; // align 16 pixel boundary
		dimHeight = (dimHeight + 15) & ~0xF;

		return dimHeight;
	}

	/**
	 * Returns the same value as getThumbnailHeight, since both compute from the cached m_display.
	 */
	public static int getThumbnailWidth(Context con) {
		if (m_display == null) {
			m_display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
		}
		return getThumbnailDimension(m_display.getWidth(), m_display.getHeight());
	}

	public static int getThumbnailHeight(Context con) {
		if (m_display == null) {
			m_display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
		}
		return getThumbnailDimension(m_display.getWidth(), m_display.getHeight());
	}

	public static int getScreenHeight(Context con) {
		if (m_display == null) {
			m_display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
		}
		return m_display.getHeight();
	}

	public static int getScreenWidth(Context con) {
		if (m_display == null) {
			m_display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
		}
		return m_display.getWidth();
	}
	
	/**
	 * The Context must be an Activity, or the cast throws ClassCastException. The density is read
	 * only on the first call and stays fixed afterwards.
	 */
	public static float getScreenDensity(Context con){
		if(fScreenDensity == 0){
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = ((android.app.Activity) con).getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			fScreenDensity = metrics.density;
		}
		return fScreenDensity;
	}

	/**
	 * Builds the default art once: skin bitmap 2061 is copied to RGB_565 and scaled without
	 * filtering to the square thumbnail size.
	 */
	public static Bitmap GetDefaultAlbumArtThumbnail(Context con) {
		if (m_bmpResourceThumbnail == null) {
			m_bmpResourceThumbnail = CSkinManager.getObj(con).getSkinBitmap(2061);
			m_bmpResourceThumbnail = m_bmpResourceThumbnail.copy(Bitmap.Config.RGB_565, false);

			m_bmpResourceThumbnail = Bitmap.createScaledBitmap(
					m_bmpResourceThumbnail, CTrackInfo.getThumbnailWidth(con),
					CTrackInfo.getThumbnailHeight(con), false);
		}
		return m_bmpResourceThumbnail;
	}
	 
	/**
	 * Picks a skin bitmap by playlist id and scales it with filtering to the thumbnail size,
	 * building a new bitmap on every call. Ids 1/10/16, 2/11/17 and 4/12/19 form groups, anything
	 * above 21 shares one image, and 14 and 3 have their own. Every other id, including 21 and 0,
	 * gets the default.
	 */
	public static Bitmap GetThumbnailImage(Context con, int mPlayListID) {

		
		int iSelectedResourceId;

		if ((mPlayListID == 1)
				|| (mPlayListID == 10)
				|| (mPlayListID == 16)) {
			iSelectedResourceId = 2062;
		} else if ((mPlayListID == 2)
				|| (mPlayListID == 11)
				|| (mPlayListID == 17)) {
			iSelectedResourceId = 2060;
		} else if ((mPlayListID == 4)
				|| (mPlayListID == 12)
				|| (mPlayListID == 19)) {
			iSelectedResourceId = 2197;
		} else if (mPlayListID > 21) {
			iSelectedResourceId = 2180;
		} else if (mPlayListID == 14) {
			iSelectedResourceId = 2345;
		} else if (mPlayListID == 3) {
			iSelectedResourceId = 2424;
		} else {
			iSelectedResourceId = 2418;
		}

		Bitmap bmpMain = CSkinManager.getObj(con).getSkinBitmap(iSelectedResourceId);
		bmpMain = Bitmap.createScaledBitmap(bmpMain, CTrackInfo
				.getThumbnailWidth(con), CTrackInfo.getThumbnailHeight(con), true);
		return bmpMain;
	}
	
	//Sets the list thumbnail for the given album art path, creating the thumbnail file if needed
	public static boolean SetArtImage(Context con, int iDefaultResourceId,	String szArtPath, ImageView ivControl)
	{
		CCommandFramework cf = new CCommandFramework();
		
		int iScreenWidth = 0;
		int iScreenHeight = 0;
		Bitmap bmpMain = null;
		boolean bResult = true;
		
		iScreenWidth = CTrackInfo.getThumbnailWidth(con);
		iScreenHeight = CTrackInfo.getThumbnailHeight(con);
		
		String szListThumbImagePath = szArtPath;
		// Every "albumart" in the path becomes "thumb". If the path has no "albumart", both paths
		// are equal: the existence check then sees the art file itself and the write-back at the
		// end is skipped.
		szListThumbImagePath = szListThumbImagePath.replace("albumart", "thumb");
							
		String ext = GetFileExt(szArtPath);
		File Gridfile = new File(szListThumbImagePath);
		// Native pre-resizing is tried only for a "jpg" extension, in any case, and only when no
		// thumbnail file exists yet. Other formats go through the Java decode-and-scale path
		// below.
		if(!(Gridfile.exists()) && (ext.equalsIgnoreCase("jpg"))){		
			cf.Pellatia_Command_Native_GenerateResizeImage(szArtPath, szListThumbImagePath, iScreenWidth, iScreenHeight);
		}
		
		if ( szListThumbImagePath.length() != 0 )
			bmpMain = BitmapFactory.decodeFile( szListThumbImagePath );		
		
		// Falls back to the full-size art when the thumbnail cannot be decoded, for example
		// because generation was skipped or failed.
		if ( bmpMain == null && szArtPath.length() != 0)
			bmpMain = BitmapFactory.decodeFile( szArtPath );
		
		if ( bmpMain != null )
		{
			int iWidth = bmpMain.getWidth();
			int iHeight = bmpMain.getHeight();
			
			// A stored thumbnail that already has the exact target size is shown as is, and
			// nothing is written.
			if ( (iWidth == iScreenWidth) && (iScreenHeight == iHeight) )
			{
				logData( "CTrackInfo::SetArtImage::else setimagebitmap" );
				ivControl.setImageBitmap( bmpMain );
			}
			else
			{
				bmpMain = bmpMain.copy(Bitmap.Config.RGB_565, false);
				Bitmap bmpScaled = Bitmap.createBitmap(iScreenWidth, iScreenHeight, Bitmap.Config.RGB_565 );
				int[] iaOutWidth = new int[1];
				int[] iaOutHeight = new int[1];
				iaOutWidth[0] = iScreenWidth;
				iaOutHeight[0] = iScreenHeight;
				
				// The native scaler fills bmpScaled. A result of -1 leads to a fresh decode and
				// Java scaling, and -2 to an unscaled RGB_565 copy; any other result keeps
				// bmpScaled as the native code filled it.
				int iResult = cf.Pellatia_Command_Native_ScaleBitmap(bmpMain, bmpScaled, iaOutWidth, iaOutHeight);
				
				if(iResult == -1 ){
					// Re-decoding makes the Java fallback scale from the full-size art rather than
					// from the thumbnail; if that decode fails, the converted copy is scaled
					// instead.
					Bitmap bmpArt = BitmapFactory.decodeFile(szArtPath);
					if(bmpArt != null)
						bmpMain = bmpArt;
					bmpScaled = Bitmap.createScaledBitmap(bmpMain, iScreenWidth, iScreenHeight, true);
				}			
				else if(iResult == -2){
					bmpScaled = bmpMain.copy(Bitmap.Config.RGB_565, true);
				}
						
				// The JPEG is written at quality 100 and replaces any existing thumbnail file, but
				// never the album art file itself. A write error
				// is only printed, and the bitmap is still shown.
				if(bmpScaled != null ){
					File file = new File(szListThumbImagePath);
					// Without braces this if guards only the try block, so setImageBitmap below
					// runs even when the write is skipped.
					if(!szListThumbImagePath.equals(szArtPath))
					try	{
						FileOutputStream fOut = null;  
						fOut = new FileOutputStream(file);
		 
						try {
							bmpScaled.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
							fOut.flush();
						} finally {
							fOut.close();
						}
					} 
		         	catch(Exception e) {
		 		      e.printStackTrace();
		 	        }
					ivControl.setImageBitmap(bmpScaled);	
				}

				// Only the RGB_565 working copy is recycled; the displayed bitmap is bmpScaled,
				// which after a -2 result is a separate copy.
				bmpMain.recycle();
			}
		}
		else
		{
			bResult = false;
		}
		// Returns false only when neither the thumbnail nor the art file could be decoded; a
		// failed write still returns true.
		return bResult;
	}
	
	//Sets the grid image for the given album art path, optionally storing the resized file
	public static boolean SetGridArtImage(Context con, int iDefaultResourceId,	String szArtPath, ImageView ivControl, int iGridWidth, int iGridHeight, int updatefile){
		// Follows the same steps as SetArtImage, with "grid" in place of "thumb" and the caller's
		// grid size as the target; GetgrideSize is one way to compute that size.
		CCommandFramework cf = new CCommandFramework();
		
		Bitmap bmpMain = null;
		boolean bResult = true;
				
		String szGridImagePath = szArtPath;
		szGridImagePath = szGridImagePath.replace("albumart", "grid");
		String ext = GetFileExt(szArtPath);
		File Gridfile = new File(szGridImagePath);
		if(!(Gridfile.exists()) && (ext.equalsIgnoreCase("jpg"))){		
			
			cf.Pellatia_Command_Native_GenerateResizeImage(szArtPath, szGridImagePath, iGridWidth, iGridHeight);
		}
		
		if ( szGridImagePath.length() != 0 )
			bmpMain = BitmapFactory.decodeFile( szGridImagePath );		
		
		if ( bmpMain == null && szArtPath.length() != 0)
			bmpMain = BitmapFactory.decodeFile( szArtPath );
		
		if ( bmpMain != null )
		{
			int iWidth = bmpMain.getWidth();
			int iHeight = bmpMain.getHeight();
			
			if ( (iWidth == iGridWidth) && (iGridHeight == iHeight) )
			{
				logData( "CTrackInfo::SetArtImage::else setimagebitmap" );
				ivControl.setImageBitmap( bmpMain );
			}
			else
			{
				bmpMain = bmpMain.copy(Bitmap.Config.RGB_565, false);
				Bitmap bmpScaled = Bitmap.createBitmap(iGridWidth, iGridHeight, Bitmap.Config.RGB_565 );
				int[] iaOutWidth = new int[1];
				int[] iaOutHeight = new int[1];
				iaOutWidth[0] = iGridWidth;
				iaOutHeight[0] = iGridHeight;
				
				int iResult = cf.Pellatia_Command_Native_ScaleBitmap(bmpMain, bmpScaled, iaOutWidth, iaOutHeight);
				
				if(iResult == -1 ){
					Bitmap bmpArt = BitmapFactory.decodeFile(szArtPath);
					if(bmpArt != null)
						bmpMain = bmpArt;
					bmpScaled = Bitmap.createScaledBitmap(bmpMain, iGridWidth, iGridHeight, true);
				}			
				else if(iResult == -2){
					bmpScaled = bmpMain.copy(Bitmap.Config.RGB_565, true);
				}
						
				if(bmpScaled != null )
				{
					// The resized image is stored only when updatefile is 1 and the grid path is not
					// the art path. Otherwise it is shown and not kept.
					if(updatefile==1 && !szGridImagePath.equals(szArtPath))
					{
						File file = new File(szGridImagePath);
						try	{
							FileOutputStream fOut = null;  
							fOut = new FileOutputStream(file);
		 
							try {
								bmpScaled.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
								fOut.flush();
							} finally {
								fOut.close();
							}
						} 
		         		catch(Exception e) {
		 		    	  e.printStackTrace();
		 	       		 }
					}
					ivControl.setImageBitmap(bmpScaled);	
				}
				bmpMain.recycle();
			}
		}
		else
		{
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Returns everything after the last dot, so "cover.JPG" gives "JPG". A name with no dot gives
	 * the whole string, because lastIndexOf returns -1 and the substring starts at 0. A dot in a
	 * folder name also counts, so "/a.b/cover" gives "b/cover".
	 */
	public static String GetFileExt(String FileName){
		String ext = FileName.substring(FileName.lastIndexOf(".") + 1, FileName.length());
		return ext;
	}
	
/**
 * The codec preference defaults to true, and then only a toast is shown; the streaming activity
 * starts only when the preference is false. The return value tells the caller whether the activity
 * was launched.
 */
public static boolean startStreamingMediaPlayer(Context mContext, SharedPreferences myPreference, String szUrl)
{
	boolean bPlayerMode = myPreference.getBoolean("prefKeyCodecOption", true);
	
	if(!bPlayerMode)
	{
		Intent mIntent = new Intent();
		mIntent.setClassName(mContext.getPackageName(), "com.pellatia.playerui.StreamingVideoMediaPlayer");
		mIntent.putExtra("OpenURL", szUrl);
		// This literal key equals CALL_FROM_ID's value, and 5 tags the launch.
		mIntent.putExtra("CallFromNotification", 5);
		mContext.startActivity(mIntent);	
	}
	else
	{
		Toast.makeText(mContext, "Please select decoding mode to system mode from preferences", Toast.LENGTH_SHORT).show();
	}
	
	 return (!bPlayerMode);
}


/**
 * Passes the path of the app's libcfjni.so and the eight-entry g_iHMACHash table to the native
 * call. A status of 0 sets CCommandFramework.FORCE_BETA_VERSION to true and any other status sets
 * it to false; the status is returned unchanged.
 */
public static int CHC(Context mContext) 
{
	logData("Beta Version = " + CCommandFramework.BETA_VERSION);
	
	String libraryPath = mContext.getApplicationInfo().dataDir + "/lib/libcfjni.so";
	
	CCommandFramework cf = new CCommandFramework();
	
	int iStatus = cf.PSec_SetTrackList(libraryPath, g_iHMACHash, 8);
	
	if(iStatus == 0)
	{
		CCommandFramework.FORCE_BETA_VERSION = true;
	}
	else
	{
		CCommandFramework.FORCE_BETA_VERSION = false;
	}
	
	return iStatus;
}


/**
 * Creates the folder and a .nomedia marker inside it, which tells Android's media scanner to skip
 * the folder. The marker path is built by plain concatenation, so szPath must end with a
 * separator, as the callers' paths do. An existing folder or marker is not an error, but an
 * exception makes the method return an empty string.
 */
public static String CreateStorageRootPath(String szPath)
{
	try
    {
		File wallpaperDirectory = new File(szPath);
		wallpaperDirectory.mkdirs();
		
		File file = new File(szPath + ".nomedia");
		file.createNewFile();
    }
    catch(IOException ioe)
    {
            logData("ExternalImageStoragePath, IOexception received");
            ioe.printStackTrace();
            szPath = "";
    }
    catch(Exception e)
    {
    	logData("ExternalImageStoragePath, exception received");
        e.printStackTrace();
        szPath = "";
    }
	
	return szPath;
}


/**
 * Creates both the external_aa and internal_aa folders under the package folder on external
 * storage, but returns only the external_aa path, or an empty string if creating it failed.
 */
public static String getExternalImageStorageRootPath()
{
	// Create the appropriate folder and return the folder path
	String szPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	if(CCommandFramework.BETA_VERSION)
		szPath += "/" + g_szPackageName + "/external_aa/";
	else
		szPath += "/" + g_szPackageName + "/external_aa/";
	
	szPath = CreateStorageRootPath(szPath);
	logData("ExternalImageStoragePath=" + szPath);
	
	String szPathInternal = Environment.getExternalStorageDirectory().getAbsolutePath();
	if(CCommandFramework.BETA_VERSION)
		szPathInternal += "/" + g_szPackageName + "/internal_aa/";
	else
		szPathInternal += "/" + g_szPackageName + "/internal_aa/";
	
	szPathInternal = CreateStorageRootPath(szPathInternal);
	logData("InternalImageStoragePath=" + szPathInternal);
	
	return szPath;
}

/**
 * Uses the same scheme with a single external_lyrics folder.
 */
public static String getExternalLyricStorageRootPath()
{
	// Create the appropriate folder and return the folder path
	String szPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	szPath += "/" + g_szPackageName + "/external_lyrics/";
	
	szPath = CreateStorageRootPath(szPath);
	logData("ExternalLyricStoragePath=" + szPath);
	
	return szPath;
}

	/**
	 * Names the folder under the external storage root in which every storage path above is built.
	 */
	public static String g_szPackageName = "com.pellatia.empNew";
	/**
	 * Zero means not yet computed; getScreenInches fills it once.
	 */
	static double dScreenInches = 0.0;
	
	/**
	 * Every diagnostic message in this class passes through this method.
	 */
	static public void logData(String szData) {
	}
	
	//Method to resize the bitmap
	public static void getExternalBitmap( Context con, int iTrackId, String szTitle, String szExternalImagePath,
			CCommandFramework m_cf, int iAAWidth, int iAAHeight, int iImageOrientation )
	{
		Bitmap bmpMain = null;
		// Calling this also creates the image folders; the returned external_aa path prefixes both
		// output files.
		String szPath = getExternalImageStorageRootPath();
		int[] iGridWidth = new int[1];
		int[] iGridHeight = new int[1];
		
		logData("getExternalBitmap, szExternalImagePath=" + szExternalImagePath);
		
		if ( szExternalImagePath.length() != 0 )
		{
			try
			{
				DisplayMetrics metrics = con.getResources().getDisplayMetrics();
				
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels, so
				// the sample size can be chosen before the real decode.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(szExternalImagePath, opt);
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inJustDecodeBounds = false;
				
				// Subsampling is applied only above 3,145,728 pixels; smaller images decode at
				// full size, even when they are larger than the screen.
				if ( (opt.outHeight*opt.outWidth) > (MAX_IAMGE_HEIGHT*MAX_IAMGE_WIDTH) )
				{
					// The screen's pixel size serves as the requested size, so
					// calculateInSampleSize allows up to about twice the screen's pixel count.
					opt.inSampleSize = calculateInSampleSize(opt, metrics.widthPixels, metrics.heightPixels);
				}
								
				bmpMain = BitmapFactory.decodeFile( szExternalImagePath, opt );
			}
			catch(Exception e)
			{
				bmpMain = null;
				e.printStackTrace();
			}
		}
		
		if ( bmpMain != null )
		{
			// The image's dimensions, taken again after a rotation. Both the size check and the
			// album-art resize below use them.
			int iWidth = bmpMain.getWidth();
			int iHeight = bmpMain.getHeight();
			Bitmap.Config iConfig = bmpMain.getConfig();
			
			// Makes sure the bitmap handed to rotation and both scalers is RGB_565.
			if ( iConfig != Bitmap.Config.RGB_565 )
				bmpMain = bmpMain.copy(Bitmap.Config.RGB_565, false);
			// Only positive orientations are applied, as degrees of clockwise rotation; with 90 or
			// 270 the width and height swap, which is why they are read again.
			if ( iImageOrientation > 0 )
			{
				Matrix matrix = new Matrix();
				matrix.postRotate(iImageOrientation);
				bmpMain = Bitmap.createBitmap(bmpMain , 0, 0, bmpMain.getWidth(), bmpMain.getHeight(), matrix, true);
				iWidth = bmpMain.getWidth();
				iHeight = bmpMain.getHeight();
			}
			
			GetgrideSize(con,iGridWidth,iGridHeight);
			
			int iScreenWidth = iGridWidth[0];
			int iScreenHeight = iGridHeight[0];
			
			// When the image already matches the grid size, nothing is written and no album art is
			// registered.
			if ( (iWidth != iScreenWidth) || (iScreenHeight != iHeight) )
			{
				
				String szValidTitle = ValidateFileName(szTitle);
				
				// The thumbnail is named "<root><trackId>_<title>_thumb.jpg", with the title
				// cleaned by ValidateFileName, and is saved at grid size.
				String szNewPath = String.format("%s%d_%s_thumb.jpg", szPath, iTrackId, szValidTitle );
			
				Bitmap bmpScaled = null;
				
				bmpScaled = Bitmap.createScaledBitmap(bmpMain, iScreenWidth, iScreenHeight, true);
			
			
				if(bmpScaled != null )
				{
					try
					{
						FileOutputStream fOut = null;  
						
						fOut = new FileOutputStream(szNewPath);
		 
						try {
							bmpScaled.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
							fOut.flush();
						} finally {
							fOut.close();
						}
					} 
		         	catch(Exception e) 
		         	{
		 		       e.printStackTrace();
		         		// A failed write ends the method before the album-art file is produced.
		         		return;
		 	        }
					
				}
				
				// The album art is fitted into a square whose side is the longer screen side,
				// keeping the aspect ratio. For a 3000×2000 image on a 720×1280 screen, the side
				// is 1280 and the ratios are 2.34375 and 1.5625. Dividing by 2.34375 gives
				// 1280×853, which the masks cut to 1280×848. An image smaller than the screen gets
				// a divisor below 1 and is enlarged.
				iScreenWidth = getScreenWidth(con);
				iScreenHeight = getScreenHeight(con);
				int iScreenDim = iScreenHeight;
				if ( iScreenWidth > iScreenHeight )
					iScreenDim = iScreenWidth;
				float iResizeW = iWidth/(float)iScreenDim;
				float iResizeH = iHeight/(float)iScreenDim;
				
				float iResize = (iResizeH<iResizeW)?iResizeW:iResizeH;
			
				logData( "iScreenDim=" +iScreenDim );
				logData( "iResizeH=" +iResizeH+ ", iResizeW=" +iResizeW );
				logData( "Screen WxH=" +iScreenWidth+ "x" +iScreenHeight );
				logData( "Input WxH=" +iWidth+ "x" +iHeight );
				logData( "Output WxH=" +iAAWidth+ "x" +iAAHeight );
				
				logData( "iResize=" +iResize );
				
				iWidth = (int)(iWidth/iResize);
				// Clearing the low three bits rounds down to a multiple of 8.
				iWidth = iWidth&~0x07;
				iHeight = (int)(iHeight/iResize);
				iHeight = iHeight&~0x07;
				
				logData( "Output aligned WxH=" +iWidth+ "x" +iHeight );
				bmpScaled = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565 );
				
				int[] iaOutWidth = new int[1];
				int[] iaOutHeight = new int[1];
				
				iaOutWidth[0] = iWidth;
				iaOutHeight[0] = iHeight;
				
				// Same result codes as in SetArtImage: -1 falls back to Java scaling at the
				// computed size, and -2 to an unscaled RGB_565 copy.
				int iResult = m_cf.Pellatia_Command_Native_ScaleBitmap( bmpMain, bmpScaled, iaOutWidth, iaOutHeight );
				
				
				if ( iResult == -1 )
				{
					bmpScaled = Bitmap.createScaledBitmap(bmpMain, iWidth, iHeight, true);
				}
				else if ( iResult == -2 )
				{
					//If resize failed, then copy the original bitmap as scaled bitmap
					bmpScaled = bmpMain.copy( Bitmap.Config.RGB_565, true );
				}
				
				if(bmpScaled != null )
				{
					String szValidTitleAA = ValidateFileName(szValidTitle);
					// The album-art file shares the thumbnail's root, track id and title, with an
					// _albumart suffix.
					szNewPath = String.format("%s%d_%s_albumart.jpg", szPath, iTrackId, szValidTitleAA );
					try
					{
						FileOutputStream fOut = null;  
						
						fOut = new FileOutputStream(szNewPath);
		 
						try {
							bmpScaled.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
							fOut.flush();
						} finally {
							fOut.close();
						}
					} 
		         	catch(Exception e) 
		         	{
		 		       e.printStackTrace();
		         		return;
		 	        }
					
					// The native layer learns about the album-art file only after it has been
					// written; the thumbnail file is not registered.
					m_cf.Pellatia_Command_SetExternalAlbumArt(iTrackId, szNewPath);
				}

				bmpMain.recycle();
				bmpScaled.recycle();				
			}
		}
	}
	
	/**
	 * Replaces each of nine characters that are not allowed in file names with an underscore, so
	 * "AC/DC: Live?" becomes "AC_DC_ Live_". A null title throws NullPointerException at contains.
	 */
	static public String ValidateFileName(String title)
	{
		String szTitle = title;
		String[] illegalCharArray = { "/", "\\", ":", "*", "?", "\"", "<", ">", "|" };

		for (int i = 0; i < illegalCharArray.length; i++)
		{
		    if (szTitle.contains(illegalCharArray[i]))
		    {
		    		szTitle = szTitle.replace(illegalCharArray[i], "_");
		    }
		}
		return szTitle;
	}

	
	
	/**
	 * Computes a square grid cell from the default display and writes it into element 0 of both
	 * arrays, which need at least one element each. In rotation 90 or 270 it starts from a quarter
	 * of each side, less 15 on the height. Otherwise it uses half the width and about a quarter of
	 * the height less 30, and both then take the larger value. A 720×1280 portrait display gives
	 * 290 and 360, so 360×360.
	 */
	public static void GetgrideSize(Context con,int[] iGridWidth,int[] iGridHeight){
		
		Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int iOrientation   = 0;
		int iWidth=0,iHeight=0;
		iOrientation = display.getOrientation();
		if(iOrientation==Surface.ROTATION_270||iOrientation==Surface.ROTATION_90)
		{
			iHeight=(display.getHeight()/4)-15 ;//Grid Space Adjustment
			iWidth=display.getWidth()/4;
			if(iHeight>iWidth)
				iWidth=iHeight;
			else if(iWidth>iHeight)
				iHeight=iWidth;
		}
		else
		{				
			iHeight=(display.getHeight()-(display.getHeight()/2))/2 - 30 ;//Grid Space Adjustment
			iWidth=display.getWidth() /2;
			if(iHeight>iWidth)
				iWidth=iHeight;
			else if(iWidth>iHeight)
				iHeight=iWidth;
		}			
		iGridWidth[0] = iWidth;
		iGridHeight[0] = iHeight;		
	}
	
	/**
	 * Returns true only when the advance preference is on (it defaults to off) and the current
	 * playlist is 16, 17, 19 or 21.
	 */
	public static boolean IsAdvancePlaylistOptionAllowed(SharedPreferences pref, int iCurPlaylistId)
	{
		return( pref.getBoolean(PK_MOVETO_NEXT_PLAYLIST_GROUP, false)
				&& (iCurPlaylistId == 21 
					|| iCurPlaylistId == 17
					|| iCurPlaylistId == 16
					|| iCurPlaylistId == 19));
	}
	
	/**
	 * Starts from the ratio of the shorter source side to the matching requested side, then raises
	 * the factor until the decoded pixel count is within twice the requested area. For 4000×3000
	 * with 720×1280, round(3000 / 1280) = 2 leaves 3,000,000 pixels, above the 1,843,200 cap, so
	 * it rises to 3, leaving about 1,333,333. Returns 1 when the image already fits.
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    if (height > reqHeight || width > reqWidth) {
	    
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }

			float totalPixels = width * height;
		    
	        // Allow up to twice the requested pixel count to keep more quality
	        final float totalReqPixelsCap = (reqWidth * reqHeight * 2);

	        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) 
			{
	            inSampleSize++;
	        }
	    }
	    return inSampleSize;
	}
	
	/**
	 * The Context must be an Activity. The diagonal comes from pixel counts divided by the
	 * physical dpi on each axis: 1080×1920 at 480 dpi gives 2.25 and 4 inches, so sqrt(5.0625 +
	 * 16) ≈ 4.59. The value is computed once and cached.
	 */
	public static double getScreenInches(Context con)
	{
		if(dScreenInches == 0)
		{
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) con).getWindowManager().getDefaultDisplay().getMetrics(dm);
			 
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
			dScreenInches = Math.sqrt(x + y);
			
			CTrackInfo.logData( "Screen inches : " + dScreenInches );
		}
	 	
		return dScreenInches;
	}
	
	/**
	 * Returns true for the large and xlarge size classes; small, normal and undefined give false.
	 */
	public static boolean isScreenSizeLarge(Context con)
	{		
		Configuration config = (con.getResources().getConfiguration());
		int iScreenSize  = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				
		boolean bScreenLarge = false;		
		
		switch(iScreenSize) 
		{
		    case Configuration.SCREENLAYOUT_SIZE_LARGE:
				bScreenLarge = true;
				break;
		       
		    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		        bScreenLarge = true;
				break;
		       
		    default:
		      break;
		}
	    
	    return bScreenLarge;
	}

}
