/*
 * Copies each playlist in the external media store into the app. For each playlist row it queries
 * the member file paths, then passes the name, the path array and its count to
 * Pellatia_Command_ImportSystemPlaylist.
 */
package com.pellatia.library;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;

import java.util.ArrayList;

public class ImportFavoriteLists {
	public void ImportNow(Context context, CCommandFramework cf)
	{
		String[] projection = {
				MediaStore.Audio.Playlists._ID,
				MediaStore.Audio.Playlists.NAME
			};
			ArrayList<String> szPathsInPlaylist = new ArrayList<String>();
			try
				{
				// managedQuery needs the context to be an Activity; any exception, a failed cast
				// included, ends the whole import, and playlists already passed on stay imported.
				Cursor mCur  = ((Activity) context).managedQuery(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, null);
				mCur.moveToFirst();
				while (mCur.isAfterLast() == false)
				{
					int iId = mCur.getInt(0);
					String szName = mCur.getString(1);
					// The list is reused, so it is cleared per playlist; a playlist with a
					// non-positive id is still imported, with no tracks.
					szPathsInPlaylist.clear();
					if (iId>0)
					{
						String[] projection2 = {MediaStore.Audio.Media.DATA};
						 Cursor cursor = ((Activity) context).managedQuery(MediaStore.Audio.Playlists.Members.getContentUri("external", iId), projection2, null, null, null);
					        cursor.moveToFirst();
					        while (cursor.isAfterLast() == false)
					        {
					        	String szPath = cursor.getString(0);
					        	szPathsInPlaylist.add(szPath);
					        	CTrackInfo.logData(szPath);
					        	cursor.moveToNext();
					        }
					        ((Activity) context).stopManagingCursor(cursor);
					        cursor.close();
					}
				

					String[] trackArray = new String[szPathsInPlaylist.size()];
					szPathsInPlaylist.toArray(trackArray);
					cf.Pellatia_Command_ImportSystemPlaylist(szName, trackArray, szPathsInPlaylist.size());
					CTrackInfo.logData(szName);
					mCur.moveToNext();
				}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
	}
}
