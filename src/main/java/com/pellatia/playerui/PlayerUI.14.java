package com.pellatia.playerui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.LastPlayedTrackInfo;

import java.io.File;

public class PlayerUI	extends Activity
						implements IAlertCallback,COptionMenuMain.OnMenuItemSelectedListener {
	int scanOver;
	int deletedTrack;
	SharedPreferences myPreference;
	CCommandFramework m_cf;
	GUIUpdateTask m_gut;
	
	Messenger mMessenger;
	boolean m_bIsBound = false;
	Handler m_TaskHandler;
	private int m_bLicenseChackComplete;
	static boolean m_TryStateFlag = false;
	
	int m_CILState;
	private ServiceConnection mConnection;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;
	// Generate 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };
	
	// Result codes: 0 = pending, 1 = not allowed or error, 2 = allowed.
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		@Override
		public void allow() {
			// No result is stored once the activity is finishing.
			if (!isFinishing()) {
				m_bLicenseChackComplete = 2;
			}
		}

		@Override
		public void dontAllow() {
			if (!isFinishing()) {
				m_bLicenseChackComplete = 1;
			}
		}

		@Override
		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			if (!isFinishing()) {
				m_bLicenseChackComplete = 1;
			}
		}
	}
	
	/**
	 * Starts AudioService, runs the license check when required, then rescans media and returns 1
	 * or -1 to onPostExecute.
	 */
	private class ServiceStartTask extends AsyncTask <Context, Integer,Integer>{
		Context m_context;
		
		@Override
		protected void onPreExecute(){
			CTrackInfo.logData("ServiceStartTask, onPreExecute");
		}

		public void setContext(Context con) {
			m_context = con;
		}
		
		@Override
		protected Integer doInBackground(Context... params) {
			CTrackInfo.logData("ServiceStartTask, doInBG, Start");
			
			// A named thread makes this task easy to tell apart in thread dumps.
			Thread.currentThread().setName("PlayerUIServiceStartAsyncTask");
		    
			// first start the service
			Intent svcIntent = new Intent(params[0], AudioService.class);
			svcIntent.putExtra("ValidStart", true);
			startService(svcIntent);
			// startService returns before the service is up, so this thread polls every 100 ms
			// until AudioService reports running. Every AudioService call below depends on it.
			// There is no timeout, so the task cannot finish until the service runs.
			while(!AudioService.isRunning()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// 0 means pending. The callback writes 1 or 2 from another thread.
			m_bLicenseChackComplete = 0;
			
			if (!CCommandFramework.BETA_VERSION) {

				// m_TryStateFlag is static and set outside this task. m_CILState is read only
				// after it turns true, checked once a second.
				while( !m_TryStateFlag ) {
					try {
						Thread.sleep(1000);
						CTrackInfo.logData("TabbedUI, doInBG waiting in m_TryStateFlag == false");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(m_CILState == 1) {
					
		            m_bLicenseChackComplete = 0;
		            publishProgress(1);
	
	
	    	       	CTrackInfo.logData("TabbedUI, onCreate get Device Id");
		            /*
			         * LICENSING START
			     	*/		
			        // Try to use more data here. ANDROID_ID is a single point of attack.
			        String Id = Settings.Secure.getString(getContentResolver(),  
			                                     Settings.Secure.ANDROID_ID);
	
		            	CTrackInfo.logData("TabbedUI, onCreate g0t Device Id=" + Id);
	
			    	// Construct the LicenseCheckerCallback. The library calls this when done.
			        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
			
			        // Construct the LicenseChecker with a Policy.
			        mChecker = new LicenseChecker(
			                params[0], new ServerManagedPolicy(
			                		params[0],
			                		new AESObfuscator(SALT, getPackageName(), Id)),
			                "YOUR_BASE64_PUBLIC_KEY"  // Your public licensing key.
			                );
			        
				
		            // The nonce comes from m_cf, the instance held before the reassignment below,
		            // so m_cf must already be set whenever m_CILState is 1.
		            int NonceToSet = m_cf.PSec_GetNonce();
		            mChecker.SetNonce(NonceToSet);
	
		            CTrackInfo.logData("TabbedUI, onCreate b4 doCheck");
		            doCheck();
		            CTrackInfo.logData("TabbedUI, onCreate after doCheck");
			        /*
			         * LICENSING ENDS
			         */
					        
		            while( m_bLicenseChackComplete == 0 ) {
		            	try {
		            		CTrackInfo.logData("TabbedUI, waiting for license check");
		            		Thread.sleep(1000);
		            	} catch (InterruptedException e) {
		            		e.printStackTrace();
		            	}
		            }
					CTrackInfo.logData("TabbedUI, doInBG complete");
		            
					if(m_bLicenseChackComplete == 2) {
			    		CTrackInfo.logData("\nPLVL: << LICENSE RESPONSE RECEIVED FROM GOOGLE PLAY >>");
		    			// Only an allowed result passes the response code, signed data and
		    			// signature on to m_cf.
		    			m_cf.PSec_Rst(	mChecker.getResCode(), 
		    							mChecker.getSigData(),
		    							mChecker.getSigDataLen(),
		    							mChecker.getSignature());
					} else {
		    			CTrackInfo.logData("\nPLVL: << LICENSE RESPONSE COULD NOT BE RECEIVED FROM GOOGLE PLAY >>");
					}
				} // end of m_CILState == 1.
				else {
					// no license check needed in this state
					m_bLicenseChackComplete = 2;
				}
				
			} //end IF !BETA_VERSION 
			else {
				CTrackInfo.logData("TabbedUI, doInBG complete, Beta");
				m_bLicenseChackComplete = 2;
			}
	
			// This value is always overwritten below, so the task returns 1 when the license
			// result is 2 and -1 otherwise.
			scanOver = 2;
			
			if (m_bLicenseChackComplete == 2 ) {
    			
				// Without mounted storage the scan is skipped but the result is still 1.
				if ( Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					CTrackInfo.logData("ServiceStartTask, doInBG, calling getcf");
					
					m_cf=AudioService.getCF(params[0]);
					
					Intent mIntent =getIntent();
	
					//Manipulations for Last played track information
					boolean bPlaybackOn = myPreference.getBoolean("IsPlaybackOn", false);
					String szPLName = LastPlayedTrackInfo.GetString("PlayListName", myPreference);
					String TempScheme1 =mIntent.getScheme();
					int TrackId = -1;
					
					// This branch runs when playback was on in the playlist named by skinned
					// string 13518 and the intent has no scheme. It first checks whether the last
					// played track's file still exists.
					if( bPlaybackOn &&
						szPLName.compareTo(CSkinManager.getSkinnedString(13518)) == 0 &&
						TempScheme1 == null) {
						String szFilePath = null;
						TrackId = LastPlayedTrackInfo.GetInt("lptTrackId", myPreference);
						szFilePath = m_cf.Pellatia_Command_GetTrackInfo(TrackId, 0, szFilePath);
						File CurFile = new File(szFilePath);
						if(!CurFile.exists()) {
							AudioService.scanDrive(params[0]);
							Intent tIntent = getIntent();
							String TempScheme = tIntent.getScheme();
							int iOpenWithSkipFSE = 1;
							// Deleted tracks are checked only when the activity was not opened
							// with a data URI.
							if(TempScheme == null) {
								deletedTrack = m_cf.Pellatia_Command_Checkdeletedtrack(iOpenWithSkipFSE);
								CTrackInfo.logData("ServiceStartTask, doInBG, after Checkdeletedtrack, deletedTrack="
										+ deletedTrack);
								if(deletedTrack != 0) {
									LastPlayedTrackInfo.Reset(myPreference);
									AudioService.m_bAllowActionProcessing = true;
									FolderViewUI.invalidateFolderData(myPreference);
									AudioArtistUI.resetGroupData();
									// bPlaybackOn is always true here because the branch condition
									// requires it, so playback is always stopped.
									if(bPlaybackOn) {
										m_cf.Pellatia_Command_Stop(1);
										SharedPreferences.Editor ed = myPreference.edit();
										ed.putBoolean("IsPlaybackOn", false);
										ed.commit();
									}
								}
							}
						} else if(!AudioService.getDeselectAllFolderStatus(params[0])) {
							AudioService.scanDrive(params[0]);
							String TempScheme = getIntent().getScheme();
							int iOpenWithSkipFSE = 1;
							if(TempScheme == null) {
								deletedTrack = m_cf.Pellatia_Command_Checkdeletedtrack(iOpenWithSkipFSE);
								CTrackInfo.logData("ServiceStartTask, doInBG, after Checkdeletedtrack, deletedTrack="
										+ deletedTrack);
								if(deletedTrack != 0) {
									AudioService.m_bAllowActionProcessing = true;
									FolderViewUI.invalidateFolderData(myPreference);
									AudioArtistUI.resetGroupData();
								}
							}
						}
					
					} else {
						AudioService.scanDrive(params[0]);
						CTrackInfo.logData("ServiceStartTask, doInBG, calling Checkdeletedtrack");
						String TempScheme = getIntent().getScheme();
						int iOpenWithSkipFSE = 1;
						if(TempScheme == null) {
							deletedTrack = m_cf.Pellatia_Command_Checkdeletedtrack(iOpenWithSkipFSE);
							CTrackInfo.logData("ServiceStartTask, doInBG, after Checkdeletedtrack, deletedTrack="
									+ deletedTrack);
							if(deletedTrack != 0) {
								LastPlayedTrackInfo.Reset(myPreference);
								AudioService.m_bAllowActionProcessing = true;
								FolderViewUI.invalidateFolderData(myPreference);
								AudioArtistUI.resetGroupData();
								// Here bPlaybackOn can be false, and then stopping and clearing
								// IsPlaybackOn are skipped.
								if(bPlaybackOn) {
									m_cf.Pellatia_Command_Stop(1);
									SharedPreferences.Editor ed = myPreference.edit();
									ed.putBoolean("IsPlaybackOn", false);
									ed.commit();
								}
							}
						}
					}//end else of bPlaybackOn
					
				} // check for external storage mount status
				scanOver = 1;
			} else {
				scanOver = -1;
			}
				
    		// The service thread is started whatever the license result was.
    		if( ! AudioService.checkThreadStatus())
    			AudioService.startThread();
			CTrackInfo.logData("ServiceStartTask, doInBG, Complete, scanover=" + scanOver);
			
			return scanOver;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Integer obj) {
            
			// The toast shows on every completion, before the result is handled.
			boolean bFolderExcluded = myPreference.getBoolean("prefKeyFSEDeSelectAll", false);
			if(bFolderExcluded)
				Toast.makeText(	PlayerUI.this, 
								CSkinManager.getSkinnedString(13332), 
								Toast.LENGTH_LONG)
					 .show();
			

			// With result 1 the service is bound. With -1 dialog 0 is shown. Any other value ends
			// the activity after the GUI update task and its dialog are shut down.
			if(obj == 1) {
				CTrackInfo.logData("ServiceStartTask, onPostExecute Start");
				
				if(AudioService.isRunning()) {
					CTrackInfo.logData("ServiceStartTask, onPostExecute, Service is RUNNING");

					Intent svcIntent = new Intent(getApplicationContext(), AudioService.class);
				    // Pass the Messenger interface to the Service.
					svcIntent.putExtra("MessengerObj", mMessenger);
			        // m_bIsBound records whether bindService succeeded. The Messenger goes with
			        // the intent so the service can reply.
			        m_bIsBound = bindService(svcIntent, mConnection, Context.BIND_AUTO_CREATE);
					CTrackInfo.logData("Binding.");
					
					CTrackInfo.logData("ServiceStartTask, onPostExecute checked audioservice running state");
					
					boolean bLatestDecodingMode = myPreference.getBoolean("prefKeyCodecOption", true);
		 			int m_iPlayerMode;
					// prefKeyCodecOption defaults to true, giving mode 100. false gives 101.
					if(bLatestDecodingMode)
						m_iPlayerMode = 100;
					else
						m_iPlayerMode = 101;
		 			m_cf.Pellatia_Command_SetDecodingMode(m_iPlayerMode);
		 			
					CTrackInfo.logData("ServiceStartTask, onPostExecute Complete");
				} 
				else {
					CTrackInfo.logData("ServiceStartTask, onPostExecute, Service is NOT RUNNING.");
					finish();
					CTrackInfo.logData("ServiceStartTask, onPostExecute, finish activity called.");
				}
			} 
			else {
				CTrackInfo.logData("ServiceStartTask, onPostExecute Start Failed, calling finish");

				if( obj == -1) {				
					showDialog(0);
				} 
				else {
					if(m_gut != null) {
						if (m_gut.dialog != null && m_gut.dialog.isShowing()) {
							m_gut.dialog.dismiss();
						}
						m_gut.cancel(true);
					}
					finish();
				}
			}			
		}

	}
	
	private class UpdateCounterTask implements Runnable {
		int m_iTaskType;

		public UpdateCounterTask( int iType ) {
			m_iTaskType = iType;
		}

		@Override
		public void run() {
			CTrackInfo.logData("in update counter thread run method.");
			// The message's what field carries the task type, and m_TaskHandler handles it on its
			// own thread.
			Message msg = Message.obtain(m_TaskHandler, m_iTaskType);
			m_TaskHandler.sendMessage(msg);
		}
	}
	
}
