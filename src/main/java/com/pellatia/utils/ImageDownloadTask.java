/*
 * Runs an image search off the main thread for the string given to setImageUrl, with a progress
 * dialog on screen meanwhile. setImageUrl, setSearchPageIdx and setContext must all be called
 * before execute. doInBackground fills the saved paths, the width-by-height list and the image
 * count. onPostExecute then runs on the main thread and passes these to the grid as extras, or
 * shows a failure toast.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.pellatia.library.AAImageGridView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the internet for album art of a track, four images a page from the search page index,
 * saves them as "<image root><i><page index>_Temp.jpg" (the names RemoveTempAA deletes) and opens
 * AAImageGridView on them with request 9993.
 */
public class ImageDownloadTask extends AsyncTask<Context,String,Integer>
{
	/**
	 * Result codes handed from doInBackground to onPostExecute.
	 */
	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int DOWNLOAD_FAIL = -1;
	private static final int DOWNLOAD_FAIL_NO_NETWORK = -2;
	private static final String IMAGE_SEARCH_URL = "http://ajax.googleapis.com/ajax/services/search/images?v=1.0&rsz=4&q=";

	private ProgressDialog dialog;
	Context m_context;
	String 	m_szTitle;
	int 	m_iIdx=0;
	int     m_iImageCount;
	String 	m_szImagePaths;
	String  m_szSearchStr;
	String  m_szWebUrl;
	String  m_szWxH;
	int 	m_iTrackId;

	/**
	 * Only the track id and the title are kept; both go to the grid as extras.
	 */
	public ImageDownloadTask(View v, int TrackId, String szTitle, CCommandFramework cf, int iW, int iH)
	{
		m_szTitle = szTitle;
		m_iTrackId=TrackId;
	}
	public void setImageUrl(String szUrl)
	{
		m_szSearchStr = szUrl;
	}
	public void setSearchPageIdx(int iIdx)
	{
		m_iIdx = iIdx;
	}
	public void setContext(Context con)
	{
		m_context = con;
	}
	public void terminateDlg()
	{
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * m_context must be set through setContext before execute and must be an Activity, because
	 * the grid is started for a result from it.
	 */
	protected void onPreExecute()
	{
		dialog = new ProgressDialog(m_context);
		dialog.setTitle(CSkinManager.getSkinnedString(13248));
		dialog.setMessage(CSkinManager.getSkinnedString(13478));
		dialog.setCancelable(false);
		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE,CSkinManager.getSkinnedString(13287),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A cancelled AsyncTask skips onPostExecute, so the grid does not open.
						ImageDownloadTask.this.cancel(true);
					}
				});
		dialog.show();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	protected Integer doInBackground(Context... params) {
		Thread.currentThread().setName("ImageDownload AsyncTask");
		publishProgress(CSkinManager.getSkinnedString(13308));
		// Without a connected active network, the search is skipped and the no-network toast
		// follows.
		if(!isNetworkAvailable())
			return DOWNLOAD_FAIL_NO_NETWORK;
		try
		{
			m_szWebUrl = IMAGE_SEARCH_URL + URLEncoder.encode(m_szSearchStr, "UTF-8");
			// The page index becomes the start parameter; page index 4 makes the query end in
			// "&start=4".
			m_szWebUrl += String.format("%s%d","&start=", m_iIdx);
			publishProgress(CSkinManager.getSkinnedString(13312));

			URLConnection connection = new URL(m_szWebUrl).openConnection();
			StringBuilder builder = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				String line;
				while((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}
			// A reply without responseData.results throws JSONException and ends as DOWNLOAD_FAIL.
			JSONArray results = new JSONObject(builder.toString()).getJSONObject("responseData").getJSONArray("results");

			publishProgress(CSkinManager.getSkinnedString(13320));
			String szPath = CTrackInfo.getExternalImageStorageRootPath();
			m_szImagePaths = "";
			m_szWxH = "";
			m_iImageCount = 0;
			// Saves at most MAX_IMAGE_TO_DOWNLOAD images, and never more than the reply lists.
			for (int i = 0; i < results.length() && i < ExternalAALoader.MAX_IMAGE_TO_DOWNLOAD; i++)
			{
				JSONObject result = results.getJSONObject(i);
				// Candidate 3 of page index 2 is saved as "<root>32_Temp.jpg".
				String szNewPath = String.format("%s%d%d_%s.jpg", szPath, i, m_iIdx, "Temp");
				try (InputStream in = new URL(result.getString("url")).openStream();
					 FileOutputStream fOut = new FileOutputStream(szNewPath)) {
					byte[] buf = new byte[8192];
					// Copies until read returns 0 or -1.
					for (int n; (n = in.read(buf)) > 0; )
						fOut.write(buf, 0, n);
				}
				// Each entry ends with ";" and both lists keep the same order; two images of 60x40
				// and 80x80 give "60x40;80x80;".
				m_szImagePaths += szNewPath + ";";
				m_szWxH += result.getString("width") + "x" + result.getString("height") + ";";
				m_iImageCount++;
			}
		}
		catch (IOException | JSONException e)
		{
			e.printStackTrace();
			// Any read, write or parse error fails the whole run, even when some images were
			// already saved.
			return DOWNLOAD_FAIL;
		}
		// An empty result list also counts as a failure.
		return m_iImageCount > 0 ? DOWNLOAD_SUCCESS : DOWNLOAD_FAIL;
	}

	@Override
	protected void onPostExecute(Integer result) {
		terminateDlg();
		if (result == DOWNLOAD_SUCCESS)
		{
			Intent i = new Intent(m_context, AAImageGridView.class);
			i.putExtra(AAImageGridView.STR_IMAGE_COUNT, m_iImageCount);
			i.putExtra(AAImageGridView.STR_IMAGES_PATH, m_szImagePaths);
			i.putExtra(AAImageGridView.STR_IMAGES_TITLE, m_szWxH);
			i.putExtra("lptTrackId", m_iTrackId);
			i.putExtra("lptTitle", m_szTitle);
			i.putExtra("lptAlbum", m_szSearchStr);
			i.putExtra(AAImageGridView.STR_PAGE_NO, m_iIdx);
			((Activity) m_context).startActivityForResult(i, 9993);
		}
		else
		{
			// The toast text depends on whether the network was missing or the search failed.
			Toast.makeText(m_context, CSkinManager.getSkinnedString(result == DOWNLOAD_FAIL_NO_NETWORK ? 13493 : 13480), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Each string from publishProgress replaces the dialog's message.
		if(dialog != null)
			dialog.setMessage(progress[0]);
	}
}
