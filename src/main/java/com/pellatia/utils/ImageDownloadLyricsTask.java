/*
 * Downloads lyrics for one track in the background and saves them as a .lrc file. onPreExecute
 * shows a progress dialog whose only way out is its Cancel button. doInBackground checks the
 * network, queries a JSON lyrics API by artist and song, and fetches the page URL it returns. It
 * then cuts the lyrics out of that page's HTML and writes them under the external lyric storage
 * path. onPostExecute dismisses the dialog, shows a toast for each failure code and restarts
 * LyricsUI's lyrics thread. setContext and setImageUrl must run before execute, and the context
 * must be a LyricsUI because it is cast to one.
 */
package com.pellatia.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellatia.library.LyricsUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownloadLyricsTask extends AsyncTask<Context,String,Integer>
{
	/**
	 * Result codes returned by doInBackground and dispatched in onPostExecute; DOWNLOAD_SUCCESS
	 * gets no toast.
	 */
	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int DOWNLOAD_FAIL = -1;
	private static final int DOWNLOAD_FAIL_NO_NETWORK = -2;
	/**
	 * Returned when the lyrics are empty or "Not found", when the page's end marker is missing, or
	 * when the output file would land outside the lyric folder.
	 */
	private static final int DOWNLOAD_FAIL_IMAGE_CHECK = -3;

	private ProgressDialog dialog;
	ImageView m_ivCoverArt;
	Context m_context;
	String 	m_szTitle;
	String 	m_szArtist;
	String 	m_szAlbumStr;
	int 	m_iIdx=0;
	int     m_iImageCount;
	String 	m_szImagePaths;
	String  m_szSearchStr;
	String  m_szSearchSong;
	String  m_szWebUrl;
	String  m_szWxH;
	int	m_iWidth;
	int	m_iHeight;
	int 	m_iTrackId;
	CCommandFramework m_cf;
	JSONObject json;

	/**
	 * The title is used both as the song query and, via the track info, in the output file name.
	 */
	public ImageDownloadLyricsTask(View iv, int TrackId, String szTitle, String szArtist, CCommandFramework cf)
	{
		m_szTitle = szTitle;
		m_szSearchSong=szTitle;
		m_szArtist=szArtist;
		m_cf = cf;
		m_iTrackId=TrackId;
	}
	/**
	 * The value becomes the artist search string that doInBackground encodes, and it also
	 * overwrites m_szArtist.
	 */
	public void setImageUrl(String szUrl)
	{
		m_szSearchStr = szUrl;
		m_szArtist = szUrl;
	}
	public void setSearchPageIdx(int iIdx)
	{
		m_iIdx = iIdx;
	}
	public void setContext(Context con)
	{
		m_context = con;
	}

	protected void onPreExecute()
	{
		dialog = new ProgressDialog(m_context);
		dialog.setTitle(CSkinManager.getSkinnedString(13247));
		dialog.setMessage(CSkinManager.getSkinnedString(13478));
		dialog.setCancelable(false);

		CTrackInfo.logData("onPreExecute complted");
		// Cancel interrupts the task, clears LyricsUI's force-stop flag, resets mLyricsExtracted
		// to 0 and restarts the lyrics thread.
		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE,CSkinManager.getSkinnedString(13287), // get the text for Cancel Button
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ImageDownloadLyricsTask.this.cancel(true);
						LyricsUI.SetForceStop(false);
						LyricsUI.mLyricsExtracted = 0;
						if(LyricsUI.mLyricsExtracted!=-1)
						{
							((LyricsUI)m_context).StartLyricsThread();
						}
					}
				});


		dialog.show();
	}

	/**
	 * getActiveNetworkInfo returns null when there is no network, so true means an active network
	 * that reports connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	protected Integer doInBackground(Context... params) {
		Thread.currentThread().setName("ImageLyricsDownload AsyncTask");
		int iResult = DOWNLOAD_SUCCESS;
		try
		{ 
			publishProgress(CSkinManager.getSkinnedString(13308));
			if(!isNetworkAvailable())
				return DOWNLOAD_FAIL_NO_NETWORK;

			// The case-insensitive "Unknown Artist" placeholder is replaced by the title, so the
			// query carries real text.
			if(m_szSearchStr.compareToIgnoreCase("Unknown Artist") ==0)
			{
				m_szSearchStr = m_szTitle;
			}


			// Both parts are UTF-8 URL-encoded before joining, e.g. "Let It Be" becomes
			// "Let+It+Be", so spaces and ampersands don't break the query string.
			m_szSearchStr =  URLEncoder.encode(m_szSearchStr, "UTF-8");
			m_szSearchSong =  URLEncoder.encode(m_szSearchSong, "UTF-8");
			m_szWebUrl = "http://lyrics.wikia.com/api.php?action=lyrics&artist=";
			m_szWebUrl += m_szSearchStr;

			m_szWebUrl += "&song=";
			m_szWebUrl += m_szSearchSong;

			m_szWebUrl+="&fmt=realjson&func=getSong.";
			CTrackInfo.logData("make lyricsWeburl ");

			String.format("%s%d","&start=", m_iIdx);


			URL url = new URL(m_szWebUrl);
			CTrackInfo.logData("Thumb URL QueryUrl=>"+ url.toString());
			publishProgress(CSkinManager.getSkinnedString(13313));

			URLConnection connection = url.openConnection();
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = null;
			// Lines are joined with no newlines. The finally block closes the reader even if
			// reading throws, and the IOException then becomes DOWNLOAD_FAIL.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line ="";
			try {
				while((line = reader.readLine()) != null) { //read the whole json response
					builder.append(line);
				}
			} finally {
				reader.close();
			}

			try
			{
				CTrackInfo.logData("Parse JSON ");
				json = new JSONObject(builder.toString());

				// getString throws JSONException when a key is missing, so a response without
				// page_id, song or artist ends as DOWNLOAD_FAIL even though those values are
				// discarded.
				json.getString("page_id");
				json.getString("song");
				String Lyrics=json.getString("lyrics");
				String LyrWeburl=json.getString("url");
				json.getString("artist");
				
				if (Lyrics.contentEquals("Not found") || Lyrics.equals("") || Lyrics.equals(null)) //if no lyrics are found
					return DOWNLOAD_FAIL_IMAGE_CHECK;
				
				java.net.URL lyricsurl = new URL(LyrWeburl); //create URL for requesting lyrics webpage
				
				URLConnection Lyrconnection = lyricsurl.openConnection(); //connect to lyrics webpage and read html code
				StringBuilder Lyrbuilder = new StringBuilder();
				BufferedReader Lyrdatareader = null;
				Lyrdatareader = new BufferedReader(new InputStreamReader(Lyrconnection.getInputStream()));
				String Lyrline ="";
				try {
					while((Lyrline = Lyrdatareader.readLine()) != null) { //checks if end of html code has been reached
						Lyrbuilder.append(Lyrline);
					}
				} finally {
					Lyrdatareader.close();
				}
				CTrackInfo.logData("Get response from Actual Lyrics url ");
				String Lyricsstring=Lyrbuilder.toString();

				// Lyrics sit between the first rtMatcher div and the next one preceded by an
				// encoded newline. If the tag starts at index 100, its 23 characters put the start
				// at 123, where the end search begins.
				String Lyrtag="<div class='rtMatcher'>";
				int startoffset = Lyricsstring.indexOf(Lyrtag);
				startoffset += Lyrtag.length();
				int Endffset=Lyricsstring.indexOf("&#10;<div class='rtMatcher'>",startoffset);

				// A missing end marker gives -1 and ends the task.
				if(Endffset<0||startoffset<0)
					return DOWNLOAD_FAIL_IMAGE_CHECK;

				String Lyricsline = Lyricsstring.substring(startoffset,Endffset);

				String ExternalLyricPath = CTrackInfo.getExternalLyricStorageRootPath();

				CTrackInfo mlCurTrackInfo;
				mlCurTrackInfo = new CTrackInfo();
				
				m_cf.Pellatia_Command_GetTrackInfo(m_iTrackId, mlCurTrackInfo); //get the track title for the .lrc file name
				// Name is root + trackId + "_" + title + ".lrc" with no separator added, e.g.
				// track 42 titled "Help" gives root + "42_Help.lrc".
				String szLrcFilePath = String.format("%s%d_%s.lrc", ExternalLyricPath, m_iTrackId,mlCurTrackInfo.m_sTitle);
				// The parent folder comes from the same pattern without the title, so a title
				// containing ".." or separators that escapes it is rejected.
				File lyricFolder = new File(String.format("%s%d_.lrc", ExternalLyricPath, m_iTrackId)).getAbsoluteFile().getParentFile();
				if(lyricFolder == null || !isInsideFolder(lyricFolder, new File(szLrcFilePath)))
					return DOWNLOAD_FAIL_IMAGE_CHECK;

				// fromHtml strips tags and turns entities such as &#10; into characters.
				String Lyrstring = Html.fromHtml(Lyricsline).toString();

				// The first ten characters of the API's lyrics snippet (fewer if shorter) mark
				// where the lyrics begin; if they aren't found, the whole text is kept.
				startoffset = Lyrstring.indexOf(Lyrics.substring(0,Math.min(10, Lyrics.length()))); //find the actual lyrics within the html tags
				if(startoffset <0)
					startoffset = 0;

				String FinalLyrics = Lyrstring.substring(startoffset);

				FinalLyrics += "\n\n";
				FinalLyrics += CSkinManager.getSkinnedString(13148);

				FinalLyrics.length();

				FileOutputStream fOut = new FileOutputStream(szLrcFilePath);
				try {
					// getBytes uses the platform default charset; close runs in finally even if
					// the write fails.
					fOut.write(FinalLyrics.getBytes()); //write the lyrics to a file
					fOut.flush();
				} finally {
					fOut.close();
				}

				// Reset to 0 so onPostExecute restarts the lyrics thread after a success.
				LyricsUI.mLyricsExtracted = 0;
				
			} catch (JSONException e) {
				e.printStackTrace();
				iResult = DOWNLOAD_FAIL;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			iResult = DOWNLOAD_FAIL;
		} catch (IOException e) {
			e.printStackTrace();
			iResult = DOWNLOAD_FAIL;
		}             

		return iResult;
	}       

	/**
	 * Canonical paths resolve ".." and symlinks. The trailing separator stops a sibling such as
	 * "/lyrics2" matching "/lyrics". An IOException here propagates and becomes DOWNLOAD_FAIL.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator))
			folderPath += File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}

	@Override
	protected void onPostExecute(Integer result) {


		super.onPostExecute(result);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		// Each failure clears the force-stop flag and resets mLyricsExtracted; generic and check
		// failures show the same message, and no-network shows another.
		if(result == DOWNLOAD_FAIL)
		{
			CTrackInfo.logData("Image Download failed");
			LyricsUI.SetForceStop(false);
			LyricsUI.mLyricsExtracted = 0;
			Toast toast = Toast.makeText(m_context, CSkinManager.getSkinnedString(13366), Toast.LENGTH_SHORT);
			toast.show();
		}
		else if(result == DOWNLOAD_FAIL_NO_NETWORK)
		{
			LyricsUI.SetForceStop(false);
			LyricsUI.mLyricsExtracted = 0;
			Toast toast = Toast.makeText(m_context, CSkinManager.getSkinnedString(13493), Toast.LENGTH_SHORT);
			toast.show();
		}
		else if(result == DOWNLOAD_FAIL_IMAGE_CHECK)
		{
			LyricsUI.SetForceStop(false);
			LyricsUI.mLyricsExtracted = 0;
			Toast toast = Toast.makeText(m_context, CSkinManager.getSkinnedString(13366), Toast.LENGTH_SHORT);
			toast.show();
		}
		// Runs for success as well as failure, so the lyrics thread is restarted whenever the flag
		// is not -1.
		if(LyricsUI.mLyricsExtracted!=-1)
		{
			((LyricsUI)m_context).StartLyricsThread();
		}
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Only the first progress string is shown.
		if(dialog != null)
			dialog.setMessage(progress[0]);

	}
}
