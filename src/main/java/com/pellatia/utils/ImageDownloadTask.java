package com.pellatia.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

/**
 * Searches the internet for album art of a track and saves the pictures found as
 * "<image root><i><page*4>_Temp.jpg" for AAImageGridView.
 */
public class ImageDownloadTask extends AsyncTask<Context, String, Integer>
{
	private static final int DOWNLOAD_FAIL = -1;

	View m_vCoverArt;
	Context m_context;
	String m_szTitle;
	String m_szSearchStr;
	int m_iIdx = 0;
	int m_iWidth;
	int m_iHeight;
	int m_iTrackId;
	CCommandFramework m_cf;

	public ImageDownloadTask(View v, int TrackId, String szTitle, CCommandFramework cf, int iW, int iH)
	{
		m_vCoverArt = v;
		m_iTrackId = TrackId;
		m_szTitle = szTitle;
		m_cf = cf;
		m_iWidth = iW;
		m_iHeight = iH;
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
	}

	@Override
	protected Integer doInBackground(Context... params)
	{
		return DOWNLOAD_FAIL;
	}
}
