package com.pellatia.playerui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;
import com.pellatia.empNew.R;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.WhatsNewDlg;

/**
 * Main player screen. It takes alert callbacks and main option-menu selections, and it also
 * handles files opened from other apps through onNewIntent.
 */
public class PlayerUI extends Activity implements IAlertCallback, 
											 COptionMenuMain.OnMenuItemSelectedListener
{
	public static boolean m_bAppVersionChanged = false;
	
	private ServiceConnection mConnection;
	Messenger mMessenger;
	protected boolean m_bResumeNoChange;
	CCommandFramework m_cf;
	protected int m_iActivePlayList;
	protected int m_iCurPlayListIndex;
	SharedPreferences myPreference;
	protected String m_szActivePlayListName = "";
	boolean m_bIsBound = false;
	
	Messenger mService = null;
	
	int scanOver;
	int deletedTrack;
	
	private boolean m_bSDCardNotMountedInOnCreate;
	
        /**
         * Only fields are declared here. The next-track id starts at -1.
         */
        class IncomingHandler extends Handler 
        {
		private int m_iNextTrackId = -1;
		private long lStart;
	}

    
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		CTrackInfo.logData("PlayerUI-onCreate Start");
		CSkinManager.getObj(this);
		CTrackInfo.logData("PlayerUI-onCreate,ExtStorageState=" + 
				Environment.getExternalStorageState());

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			CTrackInfo.logData("PlayerUI-onCreate SDCARD NOT MOUNTED");
			m_bSDCardNotMountedInOnCreate = true;
			// ALert!!! SDCARD IS NOT MOUNTED YET
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(CSkinManager.getSkinnedString(13496));
			builder.setMessage(CSkinManager.getSkinnedString(13495)).setCancelable(false)
					.setPositiveButton(CSkinManager.getSkinnedString(13291),
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							// Message 2, with replyTo set, goes to the service only while bound
							// and connected. A RemoteException is ignored so that unbinding and
							// finish still happen.
							if(m_bIsBound && null != mService)
							{
								try 
								{
									Message msg = Message.obtain(null, 2);
									msg.replyTo = mMessenger;
									mService.send(msg);
								} 
								catch (RemoteException e) 
								{
								}
								if (mConnection != null) 
								{
									unbindService(mConnection);
									// Cleared so that mConnection is not unbound a second time.
									mConnection = null;
									CTrackInfo.logData("Unbinding.");
								}
								m_bIsBound = false;
							}
							// SDCARD is not mounted, so have to force quit.
							CTrackInfo.logData("calling finish activity as SDCARD is not mounted.");
							PlayerUI.this.finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			
		}
		else
		{
			String szPath = CTrackInfo.getExternalImageStorageRootPath();
			// An empty root path means external storage cannot be reached yet.
			if(0 == szPath.length())
			{
				CTrackInfo.logData("------------------------calling finish activity as SDCARD is not accessed yet------------------------");
				// we don't have access to SDCARD yet, we have to abort
				Toast.makeText(getApplicationContext(), 
						CSkinManager.getSkinnedString(13495), 
						Toast.LENGTH_LONG).show();

				finish();
			}
			
			Intent tIntent = intent;
			
			// Stored as the current intent so later getIntent() calls, including the one in
			// HomeKeyResumeTask, see it and the extras added below.
			setIntent(tIntent);
			String TempScheme = tIntent.getScheme();
			// A null scheme means a plain launch, and no file lookup is done.
			if(TempScheme != null) {
				boolean isFileFormatSupport = VerifyFileFormat();
				if(isFileFormatSupport == false) {
					// Alert!!! Unsupported Format not supported
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(
							CSkinManager.getSkinnedString(13487));
					builder.setMessage(
							CSkinManager.getSkinnedString(13501)).setCancelable(false)
							.setPositiveButton(CSkinManager.getSkinnedString(13291),
									new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int id) 
								{
									if(m_bIsBound && null != mService)
									{
										try 
										{
											Message msg = Message.obtain(null, 2);
											msg.replyTo = mMessenger;
											mService.send(msg);
										} 
										catch (RemoteException e) 
										{
										}
										if (mConnection != null) 
										{
											unbindService(mConnection);
											mConnection = null;
											CTrackInfo.logData("Unbinding.");
										}
										m_bIsBound = false;
									}
									CTrackInfo.logData("calling finish activity as SDCARD is not mounted.");
									PlayerUI.this.finish();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					String FileName;
					// Content URIs are parsed from the Uri itself. Any other scheme is parsed from
					// the data string.
					if(TempScheme.equals("content")) {
						FileName = ParseFileNameOW(tIntent.getData());
					} else {
						FileName = ParseFileName(tIntent.getDataString());
					}
					if(FileName != null) {
						String path = null;
						// Store the track name and its folder path in the preferences.
						SharedPreferences myPreferenceTemp =
								PreferenceManager.getDefaultSharedPreferences(this);
					
						if(TempScheme.equals("content")) {
					
							Uri uri = tIntent.getData();
							// For a content URI, the file path comes from the MediaStore DATA
							// column of the first row.
							Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA},
									null, null, null);
							if (cursor.moveToFirst()) {
								path = Uri.parse(cursor.getString(0)).getPath();
							}
							cursor.close();
						
						} else {
							String sFilePathExcludeName = tIntent.getDataString();
							path = Uri.decode(sFilePathExcludeName);
							String filerem= "file://";
							path = path.substring(filerem.length());
						}

						// Keeps the folder with its trailing slash, so "/sdcard/Music/a.mp3" gives
						// "/sdcard/Music/". A path without "/" gives "".
						String sFilePathExcludeName = path.substring(0, path.lastIndexOf("/")+1);
					
						SharedPreferences.Editor ed2 = myPreferenceTemp.edit();
						ed2.putString("FileNameToSearch",  FileName);
						ed2.putString("FilePathExcludeName", sFilePathExcludeName);
						ed2.commit();	
						
						SharedPreferences.Editor ed = myPreferenceTemp.edit();
						// Status 1 means a search is pending. The values read back below are 2 for
						// found, 3 for a search error and 4 for not found.
						ed.putInt("FindFileInDatabaseStatus", 1); // mark the status that the track is to be searched in database
						ed.commit();	
					}// end of if(FileName != null)
					m_bResumeNoChange = false;
					SharedPreferences myPreference1 =
							PreferenceManager.getDefaultSharedPreferences(this);
					// Read back from preferences, not from locals. If FileName was null, a status
					// and names stored by an earlier intent drive the search.
					int iFindFileInDatabaseStatus = myPreference1.getInt("FindFileInDatabaseStatus", 0);
					if(iFindFileInDatabaseStatus == 1) {
						// Search the file in the database and prepare the "Open With" playlist
						String sFileNameToSearch = myPreference1.getString("FileNameToSearch", null);
						String sFilePathExcludeName = myPreference1.getString("FilePathExcludeName", null);
						
						// One-element array that receives the found track id.
						int[] iaTrackId = new int[1];
						iFindFileInDatabaseStatus = 
								m_cf.Pellatia_Command_SearchFileInDB(sFileNameToSearch, sFilePathExcludeName, iaTrackId);
						if(iFindFileInDatabaseStatus == 2) {
							SharedPreferences.Editor ed = myPreference1.edit();
							ed.putInt("FindFileInDatabaseStatus", 2); // found the track in the db
							ed.commit();	
							AudioService.settrackstatus(true);
							// Clears the last-played record so the opened file is not overridden
							// by a resume of the old position.
							if(LastPlayedTrackInfo.IsLastPlayedTrackInfoPresent(myPreference1) == true) {
								LastPlayedTrackInfo.Reset(myPreference1);
							}
							CTrackInfo.logData("FavoriteTrackListView:;TouchListView :: Calling Update NowPlaying Playlist Index=");
							// Builds custom playlist 15, named "Open_With", holding the single
							// found track.
							int iStatus = m_cf.Pellatia_Command_CreateCustomPlayList(15, "Open_With", iaTrackId, 1, 0);
							CTrackInfo.logData("FavoriteTrackListView:;TouchListView :: Calling Update NowPlaying Playlist Added Cnt=" + iStatus);	
							// These extras make the player open playlist 15 at index 0.
							tIntent.putExtra("CallFromNotification", 6);
							tIntent.putExtra("PlayListId", 15); // 15 - custom play list
							tIntent.putExtra("IndexNo", 0);
							tIntent.putExtra("PlayListName", CSkinManager.getSkinnedString(13518));
						
						} else if(iFindFileInDatabaseStatus == 3) {
							// error in searching track
						} else if(iFindFileInDatabaseStatus == 4) {
							SharedPreferences.Editor ed = myPreference1.edit();
							ed.putInt("FindFileInDatabaseStatus", 4); // track not found
							ed.commit();	
							AudioService.settrackstatus(false);
							// No playlist is built for a track that was not found, but the same
							// extras are still set.
							iaTrackId[0] = -1;
							CTrackInfo.logData("FavoriteTrackListView:;TouchListView :: Calling Update NowPlaying Playlist Index=");
							tIntent.putExtra("CallFromNotification", 6);
							tIntent.putExtra("PlayListId", 15); // 15 - custom play list
							tIntent.putExtra("IndexNo", 0);
							tIntent.putExtra("PlayListName", CSkinManager.getSkinnedString(13518));
						}

					}
				}// end of else
			}// end of  if(TempScheme != null)
		}// End of else
	}// End of onNewIntent()
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}// End of onRestart
	
	
	/**
	 * Blocking progress dialog shown while scanOver is 0 or 2. setContext must be called before
	 * execute, because onPreExecute uses m_context.
	 */
	private class GUIUpdateTask extends AsyncTask <Context, Integer, Void> {

		public ProgressDialog dialog;
		Context m_context;
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(m_context);
			dialog.setTitle(String.format(CSkinManager.getSkinnedString(13343),
						PlayerUI.this.getApplicationContext().getString(R.string.app_name)));
			String szDlgMsg = "";
			if(CCommandFramework.BETA_VERSION) {
				szDlgMsg = CSkinManager.getSkinnedString(13318);
			}
			dialog.setMessage(szDlgMsg + CSkinManager.getSkinnedString(13478));
			
			dialog.setCancelable(false);
			dialog.show();
		}
		
		public void setContext(Context con) {
			m_context = con;
		}
		
		@Override
		protected Void doInBackground(Context... params) {
				CTrackInfo.logData("GUIUpdateTask, doInBG, Start");
				Thread.currentThread().setName("PlayerUIGUIupdateAsyncTask");
			
                // Polls the shared scanOver field every 2 seconds. The loop ends once another task
                // sets scanOver to any other value, such as 1 in HomeKeyResumeTask.
                while((scanOver == 0) || (scanOver ==2 ))
                {
                        try {
                                Thread.sleep(2000);
                                publishProgress(scanOver);
                        } catch (InterruptedException e) {
                                e.printStackTrace();
                                return null;    
                        }
                }
                
				CTrackInfo.logData("GUIUpdateTask, doInBG, end");
                return null;
		}
		
		@Override
		protected void onPostExecute (Void obj) {
			
			CTrackInfo.logData("GUIUpdateTask, onPostExecute Start");
			if(dialog.isShowing()) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
					//do nothing
				}
			}
			// The What's New dialog follows only after the progress dialog has closed, and only
			// when the version flag is set.
			if(m_bAppVersionChanged)
			{
				WhatsNewDlg.showWhatsNewDlg(m_context, myPreference.getString("prefAppVersionStr", ""));
			}
			CTrackInfo.logData("GUIUpdateTask, onPostExecute Complete");
		}
		
		@Override
		protected void onProgressUpdate (Integer... progress) {
			
			// Status 2 shows the current record count. Status 0 shows a fixed message.
			if(progress[0].equals(2)) {
				int records = 0;
				if(m_cf != null)
				{
					records = m_cf.Pellatia_Command_CheckNoRecords();
				}
				if(dialog.isShowing()) {
					dialog.setMessage(records + " "+ CSkinManager.getSkinnedString(13360));
				}
			} else if(progress[0].equals(0)) {
				if(dialog.isShowing()) {
					dialog.setMessage(CSkinManager.getSkinnedString(13354));
				}
			}
		}
	}
	
	
	/**
	 * Same polling dialog as GUIUpdateTask, but with a 300 ms interval, a different title and no
	 * What's New step.
	 */
	private class HomeKeyResumeGUIupdateTask extends AsyncTask <Context, Integer, Void> {

		public ProgressDialog dialog;
		Context m_context;
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(m_context);
			dialog.setTitle(String.format(CSkinManager.getSkinnedString(13358),
						PlayerUI.this.getApplicationContext().getString(R.string.app_name)));
			String szDlgMsg = "";
			if(CCommandFramework.BETA_VERSION) {
				szDlgMsg = CSkinManager.getSkinnedString(13318);
			}
			dialog.setMessage(szDlgMsg + CSkinManager.getSkinnedString(13478));
			
			dialog.setCancelable(false);
			dialog.show();
		}
		
		public void setContext(Context con) {
			m_context = con;
		}
		
		@Override
		protected Void doInBackground(Context... params) {
				CTrackInfo.logData("GUIUpdateTask, doInBG, Start");
				Thread.currentThread().setName("HomeKeyResumeGUIupdateTask AsyncTask");
			
                while((scanOver == 0) || (scanOver ==2 ))
                {
                        try {
                                Thread.sleep(300);
                                publishProgress(scanOver);
                        } catch (InterruptedException e) {
                                e.printStackTrace();
                                return null;    
                        }
                }
                
				CTrackInfo.logData("GUIUpdateTask, doInBG, end");
                return null;
		}
		
		@Override
		protected void onPostExecute (Void obj) {
			
			CTrackInfo.logData("GUIUpdateTask, onPostExecute Start");
			if(dialog.isShowing()) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
					//do nothing
				}
			}
			
			
			CTrackInfo.logData("GUIUpdateTask, onPostExecute Complete");
		}
		
		@Override
		protected void onProgressUpdate (Integer... progress) {
			
			if(progress[0].equals(2)) {
				int records = 0;
				if(m_cf != null)
				{
					records = m_cf.Pellatia_Command_CheckNoRecords();
				}
				if(dialog.isShowing()) {
					dialog.setMessage(records + " "+ CSkinManager.getSkinnedString(13360));
				}
			} else if(progress[0].equals(0)) {
				if(dialog.isShowing()) {
					dialog.setMessage(CSkinManager.getSkinnedString(13354));
				}
			}
		}
	}
	
	
	
	
	/**
	 * On resume from the home key, this checks for deleted tracks and then sets scanOver to 1,
	 * which ends both polling dialogs.
	 */
	private class HomeKeyResumeTask extends AsyncTask <Context, Integer, Integer> {

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Integer doInBackground(Context... params) {
			boolean bPlaybackOn;
			Thread.currentThread().setName("PlayerUIHomeKeyResumeAsyncTask");
			
			// 1. check the deleted track and set the proper index track to resume to last playlist.
			// 2. then stop the music playing if any.

			Intent tIntent1 = PlayerUI.this.getIntent();
			String TempScheme = tIntent1.getScheme();
			// Skipped for intents that carry a scheme, because the Open With path has already set
			// up the playlist.
			if(TempScheme == null) {	
				deletedTrack = m_cf.Pellatia_Command_Checkdeletedtrack(1);

				CTrackInfo.logData("ServiceStartTask, doInBG, after Checkdeletedtrack, deletedTrack="+deletedTrack);
				// A nonzero result means tracks were removed. Then the last-played record and the
				// cached folder and artist data no longer match and are reset.
				if(deletedTrack != 0)
				{
					LastPlayedTrackInfo.Reset(myPreference);	
					AudioService.m_bAllowActionProcessing = true;
					FolderViewUI.invalidateFolderData(myPreference);
					AudioArtistUI.resetGroupData();
					bPlaybackOn = myPreference.getBoolean("IsPlaybackOn", false);
					if(bPlaybackOn == true)
					{
						m_cf.Pellatia_Command_Stop(1);
						// -1 is stored as the playback state after stopping.
						PreferenceManagerEx.setCurrentPlaybackState(myPreference, -1);
						SharedPreferences.Editor ed = myPreference.edit();
						ed.putBoolean("IsPlaybackOn", false);
						ed.commit();	
					}
				}
			}
			// Set on every path, so the polling loops always end after this task.
			scanOver = 1;
			return scanOver;	
		}
		
	
		@Override
		protected void onPostExecute (Integer obj) {
			// Runs on the UI thread. After deletions, the player reloads playlist 0 at index 0
			// with CallFromNotification 1.
			if(deletedTrack != 0)
            {
				m_szActivePlayListName = COptionMenuMain.getPlaylistName(0);
				m_iCurPlayListIndex = 0;
				m_iActivePlayList = 0;	
				
				Intent mIntent = PlayerUI.this.getIntent();
				mIntent.putExtra("CallFromNotification", 1); // Resume Track TImePostion
				mIntent.putExtra("PlayListName", m_szActivePlayListName);
				mIntent.putExtra("PlayListId", m_iActivePlayList);
				mIntent.putExtra("IndexNo", m_iCurPlayListIndex);
				mIntent.putExtra("TrackTitle", "");
				PlayerUI.this.setIntent(mIntent);

				m_bResumeNoChange = false;
				PlayerUI.this.LoadPlayer();
            	
            }
		}
		
	
		@Override
		protected void onProgressUpdate (Integer... progress) {
		}
		
	}
}
