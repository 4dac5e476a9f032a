/*
 * Settings activity for the player: it inflates the preference tree, relabels every entry through
 * CSkinManager strings, and pushes changes to AudioService by broadcast or to the shared
 * CCommandFramework. The changes it handles are lock screen, sleep timer, gapless playback and
 * crossfade. A folder-exclusion screen is built on demand from the subfolders of each storage
 * mount, with one checkbox per folder stored under prefKeyFSE1..N and a select-all box under
 * prefKeyFSE0. Leaving that screen restarts the activity with FSE_TO_PREF set; the new onCreate
 * calls FolderScanExclusion_Process_Response, which turns the stored checkboxes into an exclusion
 * array, hands it to the command framework and, on a change, starts a rescan watched by
 * GUIUpdateTask. Dialog results come back through alertCallBack, and static fields carry the
 * command framework, the player UI context and the exclusion progress flags across activity
 * instances.
 */
package com.pellatia.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pellatia.empNew.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CCrossfadeInfo;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.RatePlayer;
import com.pellatia.utils.SearchButtonListener;
import com.pellatia.utils.WhatsNewDlg;

public class PreferencesUI extends PreferenceActivity implements IAlertCallback {
	/**
	 * Set when the folder-exclusion screen has been opened; FolderScanExclusion_Process_Response
	 * does work only while it is true and clears it on entry, so one visit is applied once.
	 */
	public static boolean m_bFSEAccessed = false;
	/**
	 * True from the start of a folder-exclusion apply until GUIUpdateTask finishes, or until the
	 * apply ends without a rescan; while true, later calls to FolderScanExclusion_Process_Response
	 * only point the task at the newest context.
	 */
	public static boolean m_bFSEProcessBegin = false;
	static		CCommandFramework 	m_cf;             // instance of command framework
	static private Context 				m_conPlayerUI;     // player UI context
	static private IAlertCallback 		m_acbPlayerUI;     // instance of alert call back
	
	/**
	 * True while a sub-screen (folder exclusion or the player info screen) replaces the root; the
	 * back key then restarts the activity instead of just leaving it.
	 */
	boolean m_bFSEScreen = false;
	SharedPreferences myPreference;
	/**
	 * Static so the static FolderScanExclusion_Process_Response can reach it; replaced in each
	 * onResume because an AsyncTask instance can be executed only once.
	 */
	static GUIUpdateTask m_gut;
	static boolean m_bFSECreated = false;
	/**
	 * Copy of prefKeyFSEReset read when the exclusion screen is built; a value of 1 sets the
	 * select-all key to true and writes the stored flag back to 0.
	 */
	static int m_bFSEReset = 0;
	/**
	 * Total subfolders across all mounts, summed by the exclusion screen builder and read later by
	 * its click listeners as the number of prefKeyFSE folder boxes.
	 */
	int RootFolderCnt = 0;
	/**
	 * Number of storage mounts found when the exclusion screen was last built; it sizes the
	 * per-card arrays.
	 */
	int m_iFSE_TotalCards = 0;
	/**
	 * Codec option as it was at creation; the back key compares it with the current value and
	 * shows a notice when they differ.
	 */
	boolean myDecodingMode;
	
	
	/**
	 * Re-reads every title and summary from CSkinManager so the screen follows the current
	 * language. It looks entries up by key, so it must run after onCreate has inflated
	 * R.xml.preferences and added the generated prefKeySelTabs screen. It ends by relabelling the
	 * player info section.
	 */
	void updateTextAsPerLanguage()
	{
		setTitle(CSkinManager.getSkinnedString(13172));
		
		PreferenceScreen root = (PreferenceScreen)getPreferenceManager().findPreference("prefMain");
		root.setTitle(CSkinManager.getSkinnedString(13172));
		
		PreferenceCategory pCatGen = (PreferenceCategory)this.findPreference("prefKeyCatGen");
		pCatGen.setTitle(CSkinManager.getSkinnedString(13193));
		
		PreferenceCategory pCatAudio = (PreferenceCategory)this.findPreference("prefKeyCatAudio");
		pCatAudio.setTitle(CSkinManager.getSkinnedString(13192));
		
		PreferenceCategory pCatUI = (PreferenceCategory)this.findPreference("prefKeyCatUI");
		pCatUI.setTitle(CSkinManager.getSkinnedString(13195));
		
		PreferenceScreen pscrn = (PreferenceScreen)this.findPreference("prefKeySelTabs");
		pscrn.setTitle(CSkinManager.getSkinnedString(13236));
		pscrn.setSummary(CSkinManager.getSkinnedString(13215));
		
		// Same index range as the tab screen built in onCreate: entry 0 of iaStringIds has no box,
		// and entry i maps to key prefKeyTab(i+1).
		for(int i = 1; i < COptionMenuMain.iaStringIds.length; i++)
		{
			CheckBoxPreference cb = (CheckBoxPreference)this.findPreference("prefKeyTab"+ (i+1));
			cb.setTitle(CSkinManager.getObj(this).getSkinString(COptionMenuMain.iaStringIds[i])); 
			
		}

		
		ListPreference lpref = (ListPreference)this.findPreference("prefKeyOrientation");
		lpref.setTitle(CSkinManager.getSkinnedString(13232));
		lpref.setSummary(CSkinManager.getSkinnedString(13211));
		
		
		Preference prefLanguage = this.findPreference("prefLanguage");
		prefLanguage.setTitle(CSkinManager.getSkinnedString(13229));
		prefLanguage.setSummary(CSkinManager.getSkinnedString(13209));
		
		Preference customPref = this.findPreference("prefSkinName");
		customPref.setTitle(CSkinManager.getSkinnedString(13238));
		customPref.setSummary(CSkinManager.getSkinnedString(13216));
		
		CheckBoxPreference prefCB = (CheckBoxPreference)this.findPreference("prefKeyShowSA");
		prefCB.setTitle(CSkinManager.getSkinnedString(13235));
		prefCB.setSummary(CSkinManager.getSkinnedString(13214));

		CheckBoxPreference prefCB1 = (CheckBoxPreference)this.findPreference("prefKeyLockScreen");
		prefCB1.setTitle(CSkinManager.getSkinnedString(13230));
		prefCB1.setSummary(CSkinManager.getSkinnedString(13210));

		CheckBoxPreference prefCB2 = (CheckBoxPreference)this.findPreference("prefKeyResume");
		prefCB2.setTitle(CSkinManager.getSkinnedString(13234));
		prefCB2.setSummary(CSkinManager.getSkinnedString(13213));
		
		CheckBoxPreference prefCB3 = (CheckBoxPreference)this.findPreference("prefKeyAutoStartPlayback");
		prefCB3.setTitle(CSkinManager.getSkinnedString(13220));
		prefCB3.setSummary(CSkinManager.getSkinnedString(13199));
		
		CheckBoxPreference prefCB4 = (CheckBoxPreference)this.findPreference("prefKeyAdvancePLFlag");
		prefCB4.setTitle(CSkinManager.getSkinnedString(13219));
		prefCB4.setSummary(CSkinManager.getSkinnedString(13198));
		
		CheckBoxPreference prefCB5 = (CheckBoxPreference)this.findPreference("prefKeyBackground");
		prefCB5.setTitle(CSkinManager.getSkinnedString(13221));
		prefCB5.setSummary(CSkinManager.getSkinnedString(13200));
		
		CheckBoxPreference prefCB6 = (CheckBoxPreference)this.findPreference("prefKeyGaplessPlayback");
		prefCB6.setTitle(CSkinManager.getSkinnedString(13228));
		prefCB6.setSummary(CSkinManager.getSkinnedString(13208));
		
		ListPreference lpref1 = (ListPreference) this.findPreference("prefKeyCrossfadingDuration");
		lpref1.setTitle(CSkinManager.getSkinnedString(13223));
		lpref1.setSummary(CSkinManager.getSkinnedString(13202));
		
		CheckBoxPreference prefCB7 = (CheckBoxPreference)this.findPreference("prefKeyTimer");
		prefCB7.setTitle(CSkinManager.getSkinnedString(13242));
		prefCB7.setSummary(CSkinManager.getSkinnedString(13218));
		
		Preference prefFSE = this.findPreference("prefKeySelTabsFSE");
		prefFSE.setTitle(CSkinManager.getSkinnedString(13225));
		prefFSE.setSummary(CSkinManager.getSkinnedString(13204));
		
		addPlayerInfoPref();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without mounted external storage the activity closes at once, and none of the preference
		// screens or listeners are set up.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			CTrackInfo.logData("PreferenceUI-onCreate SDCARD NOT MOUNTED");
			finish();
		}
		else
		{
			m_cf = new CCommandFramework();
			// The framework comes from AudioService and is kept in the static field, so the static
			// exclusion code can still use it after this activity is gone.
			m_cf = AudioService.getCF(this);
			
			COptionMenuMain.setOrientation(this);
			
			myPreference = PreferenceManager.getDefaultSharedPreferences(this);
			
			RatePlayer.incrementScore(myPreference, this);
			myDecodingMode = myPreference.getBoolean("prefKeyCodecOption", true);
			// Set to 1 only when the activity is restarted by the back key on a sub-screen; the
			// pending folder-exclusion choices are then applied before the screen is built, with
			// no back toast.
			int FseToPrefMenuFlag = getIntent().getIntExtra("FSE_TO_PREF", 0);
			
			if(FseToPrefMenuFlag == 1)
				FolderScanExclusion_Process_Response(PreferencesUI.this, false);

			addPreferencesFromResource(R.xml.preferences);
			
			final PreferenceScreen root = (PreferenceScreen)getPreferenceManager().findPreference("prefMain");
			
			// Defaults to 5 when the extra is missing, which lands in the disabled branch below,
			// since only 1 enables the background option.
			int codecEnableFlag = getIntent().getIntExtra("EnableCodecFlag", 5);
			
			CheckBoxPreference cbLockScrn = (CheckBoxPreference)root.findPreference("prefKeyLockScreen");
			cbLockScrn.setOnPreferenceClickListener
			(  
			  new Preference.OnPreferenceClickListener()
			  {  
			      // A CheckBoxPreference toggles itself before this listener runs, so isChecked
			      // already holds the new state. The service is registered for timer broadcasts
			      // first, so it receives the register or unregister command. Returning false
			      // keeps the default click handling.
			      public boolean onPreferenceClick(Preference preference) 
			      {
						CheckBoxPreference cbLockScrn = (CheckBoxPreference)((PreferenceScreen)PreferencesUI.this.getPreferenceManager().findPreference("prefMain")).
						findPreference("prefKeyLockScreen");
			        if(cbLockScrn.isChecked() == false)
					{
			        	AudioService.registerForTimer(PreferencesUI.this);
						Intent updateIntent = new Intent(AudioService.LOCK_SCRN_UNREGISTER_CMD);
						updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						sendBroadcast(updateIntent);
					}
					else
					{
						AudioService.registerForTimer(PreferencesUI.this);
						Intent updateIntent = new Intent(AudioService.LOCK_SCRN_REGISTER_CMD);
						updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						sendBroadcast(updateIntent);
					}
			        return false;			      	
			      }  
			   });  
			
			Preference cbwhtsnew = root.findPreference("prefKeywhatsNew");
			cbwhtsnew.setOnPreferenceClickListener
			(  
			  new Preference.OnPreferenceClickListener()
			  {  
			      public boolean onPreferenceClick(Preference preference) 
			      {
			    	  WhatsNewDlg.showWhatsNewDlg(PreferencesUI.this, myPreference.getString("prefAppVersionStr", ""));
			    	  return true;			      	
			      }  
			   });  
			
			final CheckBoxPreference cbTimer = (CheckBoxPreference)root.findPreference("prefKeyTimer");
			// A timer that is already switched on is registered with the service again whenever
			// the settings open.
			if(cbTimer.isChecked())
			{
				AudioService.registerForTimer(this);
			}
			
			cbTimer.setOnPreferenceClickListener
			(  
			  new Preference.OnPreferenceClickListener()
			  {  
			      public boolean onPreferenceClick(Preference preference) 
			      {
						final CheckBoxPreference cbKeyTimer = (CheckBoxPreference)((PreferenceScreen)PreferencesUI.this.getPreferenceManager().findPreference("prefMain")).
						findPreference("prefKeyTimer");
						
			    	  // Checking the box does not start the timer. It opens a value dialog seeded
			    	  // with the last stored timeout (default 10) and unchecks the box again;
			    	  // alertCallBack checks it once a valid value comes back. Unchecking cancels
			    	  // the timer straight away by broadcast.
			    	  if (cbKeyTimer.isChecked() == true)
						{
							COptionMenuMain saveDlg = new COptionMenuMain(5, PreferencesUI.this);
							saveDlg.setCallback(PreferencesUI.this);
							saveDlg.setShowCancelButton(true);
							saveDlg.setDefaultText(myPreference.getString("prefKeySleepTimer", "10"));
							saveDlg.OpenURLWindow(CSkinManager.getSkinnedString(13242), CSkinManager.getSkinnedString(13469), CSkinManager.getSkinnedString(13240), 2);
							cbKeyTimer.setChecked(false);
						}
						else
						{
							Toast.makeText(PreferencesUI.this, CSkinManager.getSkinnedString(13468), Toast.LENGTH_SHORT).show();
							AudioService.registerForTimer(PreferencesUI.this);
							Intent updateIntent = new Intent(AudioService.TIMERCANCELCMD);
							updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
							sendBroadcast(updateIntent);
						}
			        return false;			      	
			      }  
			   });  
			
			CheckBoxPreference cbBackground = (CheckBoxPreference)root.findPreference("prefKeyBackground");
			// Example: DisplayPreferenceWindow_FromFSEBack passes 0 while playback is on, so the
			// background option is greyed out; with playback stopped it passes 1 and the option is
			// enabled.
			if (codecEnableFlag == 1)
			{
				cbBackground.setEnabled(true);
			}
			else
			{
				cbBackground.setEnabled(false);
			}
			
			final CheckBoxPreference cbGapless = (CheckBoxPreference)root.findPreference("prefKeyGaplessPlayback");
			final ListPreference lpCrossfade = (ListPreference)root.findPreference("prefKeyCrossfadingDuration");
			
			cbGapless.setOnPreferenceClickListener
			(  
			  new Preference.OnPreferenceClickListener()
			  {  
			      // Works on the new checkbox state and sends a full CCrossfadeInfo each time.
			      // Turning gapless off re-enables the duration list and sends the stored
			      // duration: a stored "2" gives CrossFadeSecond 2 and gaplessPlayback 0, while a
			      // stored "0" keeps gaplessPlayback at 1. Turning gapless on sends 0 seconds with
			      // gapless set.
			      public boolean onPreferenceClick(Preference preference) 
			      {
			    	  PreferenceScreen root = (PreferenceScreen)PreferencesUI.this.getPreferenceManager().findPreference("prefMain");
			    	  CheckBoxPreference cbGapless = (CheckBoxPreference)root.findPreference("prefKeyGaplessPlayback");
			    	  ListPreference lpCrossfade = (ListPreference)root.findPreference("prefKeyCrossfadingDuration");
			    	  
					  CCrossfadeInfo Crossfade = new CCrossfadeInfo();
						
			          if(cbGapless.isChecked() == false)
			          {
							lpCrossfade.setEnabled(true);
							
							Crossfade.gaplessPlayback = 0;			
							String oldValue = myPreference.getString("prefKeyCrossfadingDuration", "3");
							int CFSec = Integer.parseInt(oldValue);
							Crossfade.CrossFadeSecond = CFSec;	
							
							if (Crossfade.CrossFadeSecond == 0)
								Crossfade.gaplessPlayback = 1;			
			          }
			          else 
			          {
							lpCrossfade.setEnabled(false);
							
							Crossfade.gaplessPlayback = 1;
							Crossfade.CrossFadeSecond = 0;
			          }
			          
					  m_cf.Pellatia_Command_CrossFadeInfo(Crossfade);		       	
			    	  return false;			      	
			      }  
			   });  
			
			lpCrossfade.setOnPreferenceChangeListener
			(  
					new Preference.OnPreferenceChangeListener()
			  {  
					// Returns false so the framework does not store the value itself. Only values
					// of 3 or less are sent and then written with setValue, so a larger choice
					// leaves the old value in place. Example: "3" sends 3 seconds with
					// gaplessPlayback 0, and "0" sends 0 seconds with gaplessPlayback 1.
					public boolean onPreferenceChange(Preference preference, Object newValue) 
					{
						ListPreference lpCrossfade = (ListPreference)((PreferenceScreen)PreferencesUI.this.getPreferenceManager().findPreference("prefMain")).
						findPreference("prefKeyCrossfadingDuration");
						
						
						String szValue = (String) newValue;
						
						int CFSec = Integer.parseInt(szValue);					
						if (CFSec <= 3)
						{
							CCrossfadeInfo Crossfade = new CCrossfadeInfo();
							Crossfade.CrossFadeSecond = CFSec;	
							
							if (CFSec != 0)
							{
								Crossfade.gaplessPlayback = 0;									
							}
							else
							{
								Crossfade.gaplessPlayback = 1;		
							}
							
							m_cf.Pellatia_Command_CrossFadeInfo(Crossfade);
							
							lpCrossfade.setValue(szValue);
						}
						return false;			      
					}  
			   });  
			
			PreferenceCategory pCatGen = (PreferenceCategory)root.findPreference("prefKeyCatGen");
			// The tab selection screen is built in code rather than XML: one box for each entry of
			// iaStringIds after the first, each keyed prefKeyTab(i+1) and checked by default.
			// Example: five ids give keys prefKeyTab2 to prefKeyTab5.
			PreferenceScreen pscrn = getPreferenceManager().createPreferenceScreen(this);
			pscrn.setKey("prefKeySelTabs");
			pscrn.setOrder(0);
			for(int i = 1; i < COptionMenuMain.iaStringIds.length; i++)
			{
				CheckBoxPreference cb = new CheckBoxPreference(this);
				cb.setKey("prefKeyTab" + (i+1));
				cb.setTitle(CSkinManager.getObj(this).getSkinString(COptionMenuMain.iaStringIds[i])); 
				cb.setSummary("");
				cb.setDefaultValue(true);
				pscrn.addItemFromInflater(cb);
			}		

			pCatGen.addItemFromInflater((pscrn));
			
			pCatGen.setOrder(0);
			
			Preference customPref = findPreference("prefSkinName");
			customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				public boolean onPreferenceClick(Preference preference) 
				{
					CSkinManager skinMgr = CSkinManager.getObj(PreferencesUI.this);
					// The selection dialog opens only if the scan found at least one installed
					// skin package; otherwise the click shows nothing.
					boolean bSkinFound = skinMgr.ScanInstalledSkinPackages();
					
					if (bSkinFound == true)
					{
						skinMgr.displaySelectionDialog(PreferencesUI.this);
					}
					return true;
				}
			});	
			
			Preference prefLanguage = findPreference("prefLanguage");
			prefLanguage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				public boolean onPreferenceClick(Preference preference) 
				{
					CSkinManager skinMgr = CSkinManager.getObj(PreferencesUI.this);
					// The language list opens only when the scan reports at least one language
					// pack.
					boolean bLangPacksFound = skinMgr.scanLanguagePacks();
					
					if (bLangPacksFound == true)
					{
						skinMgr.displayLanguagePacks(PreferencesUI.this);
					}
					return true;
				}
			});	
			
			
			Preference FSEPref = findPreference("prefKeySelTabsFSE");
			FSEPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				
				// Builds the folder-exclusion screen afresh on each click. A first pass over the
				// mounts sums the subfolder counts so the flat status array can be sized. A second
				// pass, in the same mount order, collects the names and each card's status values
				// into that array, so index i refers to the same folder in both.
				public boolean onPreferenceClick(Preference preference) 
				{
					 CTrackInfo.logData(" FSE INFO :: User opened FSE Preference Screen...");
					
					 PreferenceScreen pscrnFSE = PreferencesUI.this.getPreferenceManager().createPreferenceScreen(preference.getContext());
					 pscrnFSE.setKey("prefKeySelTabsFSESub");
					 pscrnFSE.setTitle(CSkinManager.getSkinnedString(13225));
					 pscrnFSE.setSummary(CSkinManager.getSkinnedString(13204));
					 pscrnFSE.setOrder(0);
					 
					m_cf = new CCommandFramework();
					String szRootFolderPath = "";
					String szFolderNames = "";
					int FolderCnt = 0;
					RootFolderCnt = 0;
					AudioService.StorageOptions.determineStorageOptions();
					m_iFSE_TotalCards= AudioService.StorageOptions.mMounts.size();
					// Per mount, the number of folders it contributes and its root path; these
					// label each folder box with the card it lives on.
					int [] RootFoldersPerCard = new int[m_iFSE_TotalCards];
					String [] RootFolderNames = new String[m_iFSE_TotalCards];
					for (int i = 0; i < AudioService.StorageOptions.mMounts.size(); i++) {
					
						CTrackInfo.logData("ScanCards.mMounts " + AudioService.StorageOptions.mMounts.get(i));
						szRootFolderPath = AudioService.StorageOptions.mMounts.get(i);
						
						FolderCnt = m_cf.Pellatia_Command_FolderScanExclusion_GetRootSubFolderCount(szRootFolderPath);
						if (FolderCnt <= 0)
						{
							 RootFoldersPerCard[i] = 0;
							 RootFolderNames[i] = szRootFolderPath;
						}
						else
						{
							 RootFoldersPerCard[i] = FolderCnt;
							 RootFolderNames[i] = szRootFolderPath;
							 RootFolderCnt = RootFolderCnt + FolderCnt;
							
						}
							 CTrackInfo.logData(" FSE INFO :: Root Folder Count = " + RootFolderCnt);
					}	
					
					int FolderStatusCnt = 0;
					int[] pszFolderExcludedStatus = new int [RootFolderCnt];
					
					for (int i = 0; i < AudioService.StorageOptions.mMounts.size(); i++) 
					{
						int[] pszFolderExcludedStatusPerCard = null;
						
					    CTrackInfo.logData("ScanCards.mMounts " + AudioService.StorageOptions.mMounts.get(i));
						szRootFolderPath = AudioService.StorageOptions.mMounts.get(i);
						
						FolderCnt = m_cf.Pellatia_Command_FolderScanExclusion_GetRootSubFolderCount(szRootFolderPath);
						if (FolderCnt > 0)
						{
							CTrackInfo.logData(" FSE INFO :: Folder Count = " + FolderCnt);
							CTrackInfo.logData(" FSE INFO :: Root Folder Count = " + RootFolderCnt);
							pszFolderExcludedStatusPerCard = new int [FolderCnt];
							// The framework fills the per-card status array and returns this
							// card's folder names, which are appended to the running string split
							// on colons further down.
							szFolderNames = szFolderNames + m_cf.Pellatia_Command_FolderScanExclusion_GetSubFolderInfo(pszFolderExcludedStatusPerCard, FolderCnt, szRootFolderPath);
							CTrackInfo.logData(" FSE INFO :: Folder Names = " + szFolderNames);
							
							for (int j = 0; j < FolderCnt; j++)
							{//transfer folder status into array per card into total array
								pszFolderExcludedStatus[FolderStatusCnt] = pszFolderExcludedStatusPerCard[j];
								FolderStatusCnt++;
							}
						}
						else
						{
							CTrackInfo.logData(" FSE INFO :: Folder Count = " + FolderCnt);
							CTrackInfo.logData(" FSE INFO :: Root Folder Count = " + RootFolderCnt);
						}
					}	
					
					// Names line up with pszFolderExcludedStatus by the same index i.
					String[] m_saFolderNames = szFolderNames.split(":");
					
					m_bFSEReset = myPreference.getInt("prefKeyFSEReset", 0);
					if (m_bFSEReset == 1)
					{
						SharedPreferences.Editor ed = myPreference.edit();
						ed.putBoolean("prefKeyFSE0", true);
						ed.commit();
						ed.putInt("prefKeyFSEReset", 0);
						ed.commit();
					}
					
					// Select-all box, stored under prefKeyFSE0. It is written true, then written
					// false as soon as any folder has status 1, which is shown as an unchecked
					// folder box. Example: statuses {0, 0, 1} leave it false.
					CheckBoxPreference cbCheckAll = new CheckBoxPreference(PreferencesUI.this);
					cbCheckAll.setKey("prefKeyFSE0");
					cbCheckAll.setTitle(CSkinManager.getSkinnedString(13207));
					SharedPreferences.Editor edS = myPreference.edit();
					edS.putBoolean("prefKeyFSE0", true);
					edS.commit();
					for (int i = 0; i < RootFolderCnt; i++) 
					{
						boolean bFolderExcluded;
						if (pszFolderExcludedStatus[i] == 1)
							bFolderExcluded = false;
						else
							bFolderExcluded = true;
						
				     if (bFolderExcluded == false)
				     {
						SharedPreferences.Editor ed = myPreference.edit();
						ed.putBoolean("prefKeyFSE0", false);
						ed.commit(); 
						break;
				     }
				   }
					pscrnFSE.addItemFromInflater(cbCheckAll);
					
					cbCheckAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
					{
						
						// Copies the select-all state onto every folder box from prefKeyFSE1 to
						// prefKeyFSE(RootFolderCnt).
						public boolean onPreferenceClick(Preference preference) 
						{
						
							for (int i = 0; i < RootFolderCnt; i++)
							{
								boolean checked = cbCheckAll.isChecked();
								CheckBoxPreference cb = (CheckBoxPreference) PreferencesUI.this.getPreferenceManager().findPreference("prefKeyFSE" + (i+1));
								cb.setChecked(checked);
							}
							
							return true;
						}
					});
					
					// j counts folder boxes already placed under card k, and k moves on, past
					// cards with no folders, once j reaches that card's count. Example:
					// RootFoldersPerCard {2,0,1} gives card 0 for i=0 and i=1, then k=2 for i=2.
					int j = 0;
					int k = 0;
					for (int i = 0; i < RootFolderCnt; i++) 
					{
						CheckBoxPreference cb = new CheckBoxPreference(PreferencesUI.this);
						cb.setKey("prefKeyFSE" + (i+1));
						cb.setTitle("   " + m_saFolderNames[i]);
						
						while (j >= RootFoldersPerCard[k])
						{
							k++;
							j=0;
						}
						cb.setSummary("     " + RootFolderNames[k]);
						j++;
							
						// Status 1 shows as an unchecked box and any other value as checked. The
						// value is also written to prefKeyFSE(i+1), so the stored preference
						// matches the screen before the user changes anything.
						boolean bChecked = false;
						if (pszFolderExcludedStatus[i] == 1)
							bChecked = false;
						else
							bChecked = true;
						
						cb.setDefaultValue(bChecked);
						cb.setChecked(bChecked);
						SharedPreferences.Editor ed = myPreference.edit();
						ed.putBoolean("prefKeyFSE" + (i+1), bChecked);
						ed.commit();
						 	
						cb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
						{
							// Keeps the select-all box in step: unchecking any folder unchecks it,
							// and checking one checks it again only if no stored prefKeyFSE value
							// among the folders is false.
							public boolean onPreferenceClick(Preference preference) 
							{
								boolean bSelAllChecked = true;
								if (cb.isChecked())
								{
									for (int j = 0; j < RootFolderCnt; j++) 
									{
										boolean bFolderExcluded = myPreference.getBoolean("prefKeyFSE" + (j+1), true);
										if (bFolderExcluded == false)
										{
											cbCheckAll.setChecked(false); 
											bSelAllChecked = false;
											break;
									    }
									}
									if (bSelAllChecked == true)
										cbCheckAll.setChecked(true);
						
								}
								else
									cbCheckAll.setChecked(false);
								
								return true;
							}
						});
						pscrnFSE.addItemFromInflater(cb);
					}			
					
					
					// Replaces the root screen. The two flags below make the back key restart the
					// activity and make the restarted instance apply the choices.
					PreferencesUI.this.setPreferenceScreen(pscrnFSE);
			        
					m_bFSEScreen = true;
					m_bFSEAccessed = true;
					
					return false;		
				}
			});
			
			this.setPreferenceScreen(root);
			updateTextAsPerLanguage();
		}
		
	}
	
	/**
	 * Picks the style from prefKeyTheme: "Deep Blue" in any letter case gives Theme_White, and
	 * every other value, including a missing key read as empty, gives Theme_Black. setTheme takes
	 * effect only when called before the context inflates its views.
	 */
	public static void applyTheme(Context mContext)
	{
		SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		String Str = myPreference.getString("prefKeyTheme", "");
		if(Str.equalsIgnoreCase("Deep Blue"))
		{
			mContext.setTheme(R.style.Theme_White);
		}
		else
		{			
			mContext.setTheme(R.style.Theme_Black);
		}
	}	

	/**
	 * Search is swallowed and returns true. Back or delete on a sub-screen starts a new instance
	 * of this activity and closes the current one. On the root screen they show a notice if the
	 * codec option changed since creation, then fall into the default case, so the normal key
	 * handling still runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
            break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DEL:
            	if(m_bFSEScreen)
            	{
            		CTrackInfo.logData(" FSE INFO :: User Pressed Back Key, Out Of FSE Screen and creating root preference screen");
            		m_bFSEScreen = false;
            		DisplayPreferenceWindow_FromFSEBack();
            		finish();
            		break;
            	}
            	else
            	{
            		boolean bLatestDecodingMode = myPreference.getBoolean("prefKeyCodecOption", true);
            		
            		if (bLatestDecodingMode != myDecodingMode)
            		{
            			Toast.makeText(this, CSkinManager.getSkinnedString(13319), Toast.LENGTH_SHORT).show();
            		}
            	}
            default : return super.onKeyDown(keyCode, event);
        }
		return true;
    }
	
	/**
	 * Restarts this activity with FSE_TO_PREF set to 1, which makes the new onCreate apply the
	 * folder-exclusion choices. EnableCodecFlag is 0 while playback is on and 1 otherwise, which
	 * decides whether the background option is enabled.
	 */
	private void DisplayPreferenceWindow_FromFSEBack()
	{
		Intent settingsActivity = new Intent();
		settingsActivity.setClassName(this.getPackageName(), "com.pellatia.library.PreferencesUI");
		
		boolean myPlaybackOn = AudioService.getIsPlaybackOnFlag(myPreference);
		if (myPlaybackOn == true) 
			settingsActivity.putExtra("EnableCodecFlag", 0);
		else
			settingsActivity.putExtra("EnableCodecFlag", 1);
		
		settingsActivity.putExtra("FSE_TO_PREF", 1);
		startActivity(settingsActivity);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		PreferenceScreen root = (PreferenceScreen)getPreferenceManager().findPreference("prefMain");
		CheckBoxPreference cbGapless = (CheckBoxPreference)root.findPreference("prefKeyGaplessPlayback");
		
		ListPreference etCrossfadeSecond = (ListPreference)root.findPreference("prefKeyCrossfadingDuration");
		if (cbGapless.isChecked()) {
			etCrossfadeSecond.setEnabled(false);
		}
		else {
			etCrossfadeSecond.setEnabled(true);
		}
	}
	
	/**
	 * Receives results from dialogs that were given this object as callback; iID picks the branch.
	 */
	public void alertCallBack(String szData, int iID) 
	{
		// Clears the timer flag and closes with result 1006, passing the original intent back.
		if(iID == 41)
		{
			PreferenceManagerEx.setTimerFlag(myPreference, false);
			
			Intent mIntent = this.getIntent(); 
			this.setResult(1006, mIntent); 
			this.finish();
		}
		else if(iID == 3)
		{
			// szData is parsed as the sleep timeout, and only 1 to 99 is accepted. An accepted
			// value is stored as prefKeySleepTimer, checks the timer box, is sent to the service,
			// and closes the activity. Example: "15" is accepted, "0" or "120" only shows a
			// notice, and "abc" fails to parse, which clears both the stored value and the timer
			// flag.
			if(szData != null)
			{
				try
				{
					int iSleepTimeout = Integer.parseInt(szData);
					if( iSleepTimeout > 0 && iSleepTimeout <= 99)
					{
						SharedPreferences.Editor ed = myPreference.edit();
						ed.putString("prefKeySleepTimer", szData);
						ed.commit();
						
						final CheckBoxPreference cbKeyTimer = (CheckBoxPreference)((PreferenceScreen)this.getPreferenceManager().findPreference("prefMain")).
						findPreference("prefKeyTimer");
						
						cbKeyTimer.setChecked(true);
						Toast.makeText(this, String.format(CSkinManager.getSkinnedString(13470), szData), Toast.LENGTH_SHORT).show();
						AudioService.registerForTimer(this);
						Intent updateIntent = new Intent(AudioService.TIMERCMD);
						updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
						sendBroadcast(updateIntent);
						
						finish();
					}
					else 
					{
						Toast.makeText(this, CSkinManager.getSkinnedString(13241), Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					SharedPreferences.Editor ed = myPreference.edit();
					ed.putString("prefKeySleepTimer", "");
					ed.commit();
					PreferenceManagerEx.setTimerFlag(myPreference, false);
					Toast.makeText(this, CSkinManager.getSkinnedString(13241), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				SharedPreferences.Editor ed = myPreference.edit();
				ed.putString("prefKeySleepTimer", "");
				ed.commit();
				
				PreferenceManagerEx.setTimerFlag(myPreference, false);
			}
		}
		else if(iID == 24)
		{
			// A non-empty szData is applied as the new skin. The skin object is rebuilt from the
			// player UI context when setAlert has supplied one. Result 1009 is then set, and both
			// widget providers are sent an update broadcast so they redraw.
			if(szData != null && szData.length() != 0)
			{
				if(m_conPlayerUI != null)
				{
					CSkinManager.resetSkinObject();			
					CSkinManager.getObj(m_conPlayerUI);
					
					String szMsg = String.format(CSkinManager.getSkinnedString(13452), szData);
					Toast.makeText(this, szMsg, Toast.LENGTH_SHORT).show();
				}
				

				//to reset the artwork resources, if skins were changed
				ImageViewEffect.releaseResourceBmp();

				setResult(1009);
				
				Intent active = new Intent(this, PellatiaAudioWidgetProvider.class);
				active.setAction(PellatiaAudioWidgetProvider.ACTION_WIDGET_UPDATE);
				active.putExtra("msg", "Message for Button 1");
			    sendBroadcast(active);			

				Intent activelarge = new Intent(this, PellatiaAudioWidgetProviderLarge.class);
				activelarge.setAction(PellatiaAudioWidgetProviderLarge.ACTION_LARGE_WIDGET_UPDATE);
				activelarge.putExtra("msg", "Message for Button 1");
			    sendBroadcast(activelarge);
				
			}
		}
		else if(iID == 35)
		{
			// Same steps as the skin branch, but for a language: after the skin object is rebuilt,
			// the screen is relabelled through updateTextAsPerLanguage. Nothing is rebuilt or
			// relabelled when setAlert has not been called.
			if(szData != null && szData.length() != 0)
			{
				if(m_conPlayerUI != null)
				{
					CSkinManager.resetSkinObject();			
					CSkinManager.getObj(m_conPlayerUI);
					
					updateTextAsPerLanguage();
					
					String szMsg = String.format(CSkinManager.getSkinnedString(13350), szData);
					Toast.makeText(this, szMsg, Toast.LENGTH_SHORT).show();
				}
				
				setResult(1009);
			}
		}
	}
	
	/**
	 * acb must also be a Context, because the same object is stored as the player UI context used
	 * for skin rebuilds and as the callback handed to the rescan; any other type makes the cast
	 * throw.
	 */
	public static void setAlert(IAlertCallback acb)
	{
		m_acbPlayerUI = (IAlertCallback)(m_conPlayerUI = (Context)acb);
	}
	
	/**
	 * Turns stored checkbox values into an exclusion array and hands it to the command framework.
	 * It relies on m_cf having been set by an earlier onCreate, and on the mounts being listed in
	 * the same order as when the screen was built. When the framework reports a change, the
	 * per-folder keys are removed, a rescan thread starts and GUIUpdateTask shows progress until
	 * the rescan ends.
	 */
	public static void FolderScanExclusion_Process_Response(Context cContext, boolean bShowBackToast)
	{	
		if(m_bFSEAccessed)
		{
			m_bFSEAccessed = false;
			m_bFSEProcessBegin = true;
		
			CTrackInfo.logData(" FSE Process :: User accessed FSE Screen");
			String szRootFolderPath = "";
			int FolderCnt = 0;
			int RootFolderCnt = 0;
			// Recounts folders the same way the screen builder does, so index i maps to the same
			// prefKeyFSE(i+1) key; the mount list is reset afterwards.
			for (int i = 0; i < AudioService.StorageOptions.mMounts.size(); i++)
			{
				CTrackInfo.logData("ScanCards.mMounts " + AudioService.StorageOptions.mMounts.get(i));
				szRootFolderPath = AudioService.StorageOptions.mMounts.get(i);
				
				FolderCnt = m_cf.Pellatia_Command_FolderScanExclusion_GetRootSubFolderCount(szRootFolderPath);
				if (FolderCnt > 0)
				{
					RootFolderCnt = RootFolderCnt + FolderCnt;
			    }
					CTrackInfo.logData(" FSE INFO :: Root Folder Count = " + RootFolderCnt);
			}	
			AudioService.StorageOptions.reset();
			int[] pszFolderExcludedStatus = new int [RootFolderCnt];
			SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(cContext);
			String szKey;
			// A missing key counts as checked. Checked boxes become status 0 and unchecked ones
			// status 1, the reverse of the mapping used when the boxes were built. Example: stored
			// true, false and missing give {0, 1, 0}.
			for (int i = 0; i < RootFolderCnt; i++)
			{
			    szKey = "prefKeyFSE"+ (i+1);
			    boolean bFolderExcluded = myPreference.getBoolean(szKey, true);
			    if (bFolderExcluded)
			       pszFolderExcludedStatus[i] = 0;
			    else
		    	   pszFolderExcludedStatus[i] = 1;
		    }
			
			// prefKeyFSEDeSelectAll ends true only when no folder has status 0, that is, when
			// every box was unchecked or there were no folders.
			SharedPreferences.Editor edS = myPreference.edit();
			edS.putBoolean("prefKeyFSEDeSelectAll", true);
			edS.commit();
			
			for (int i = 0; i < RootFolderCnt; i++)
			{ 
				if (pszFolderExcludedStatus[i] == 0)
				{
					SharedPreferences.Editor edS1 = myPreference.edit();
					edS1.putBoolean("prefKeyFSEDeSelectAll", false);
					edS1.commit();
					break;
				}
			}  
			CTrackInfo.logData(" FSE Process :: Calling Pellatia_Command_FolderScanExclusion_Process()...");
			// A return of 1 from the framework means the statuses changed and a rescan is needed;
			// any other value just ends the process.
			if (m_cf.Pellatia_Command_FolderScanExclusion_Process(pszFolderExcludedStatus, RootFolderCnt) == 1)
			{
				CTrackInfo.logData(" FSE Process :: User modified FSE status...");
				for (int i = 0; i < RootFolderCnt; i++) 
				{
					SharedPreferences.Editor ed = myPreference.edit();
					ed.remove("prefKeyFSE" + (i+1));
					ed.commit(); 
			    }
				
				COptionMenuMain FSE_ReScanThread = new COptionMenuMain(5, cContext);
				FSE_ReScanThread.setCallback(m_acbPlayerUI);
				COptionMenuMain.FSEscanOver = false;
				// Without a task the rescan still starts, but no progress dialog is shown and the
				// flag is cleared at once.
				if (m_gut != null)
				{
					m_gut.setContext(cContext, bShowBackToast);
					m_gut.execute(cContext);
				}
				else
					m_bFSEProcessBegin = false;
				FSE_ReScanThread.startRescanThread(0);				
			}
			else
				m_bFSEProcessBegin = false;
		}
		// While an apply is still marked as running, the current task is pointed at the newest
		// context and toast choice.
		if (m_bFSEProcessBegin && m_gut != null)
		{
			m_gut.setContext(cContext, bShowBackToast);
		}
	}
	
	/**
	 * Watches the rescan in the background. It shows a non-cancellable progress dialog, polls
	 * COptionMenuMain.FSEscanOver every 200 ms off the main thread, then dismisses the dialog and
	 * clears m_bFSEProcessBegin. setContext must be called with an Activity before execute,
	 * because onPreExecute casts it.
	 */
	public class GUIUpdateTask extends AsyncTask<Context, Integer, Void> {

		private Context con;
		private ProgressDialog dialog;
		private boolean bShowBackToast;
		
		public void setContext(Context c, boolean b) {
			con = c;
			bShowBackToast = b;
		}
		
		@Override
        protected void onPreExecute() {
			
			dialog = new ProgressDialog((Activity) con);
			dialog.setTitle(CSkinManager.getSkinnedString(13206));
			dialog.setMessage(CSkinManager.getSkinnedString(13205) + " " + CSkinManager.getSkinnedString(13478));
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new SearchButtonListener());
			dialog.show();
		}

		@Override
		protected Void doInBackground(Context... params) {	
			Thread.currentThread().setName("PrefGUIUpdateAsyncTask");
			
			// Ends only when the rescan sets FSEscanOver; an interrupt is printed and the loop
			// keeps polling.
			while(COptionMenuMain.FSEscanOver == false)
			{
				try
				{
					Thread.sleep(200);
					publishProgress(0);
				} catch (InterruptedException e) {
				    e.printStackTrace();
				}
			}
				
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
		protected void onPostExecute(Void obj) {
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {}
			}
			
			// The toast appears only when the caller asked for it; the call from onCreate passes
			// false.
			if(bShowBackToast)
				Toast.makeText(con, CSkinManager.getSkinnedString(13203),Toast.LENGTH_SHORT).show();

			m_bFSEProcessBegin = false;
		}
		
	};

	@Override
	public boolean onSearchRequested() {
		// return false to disable in-built global search option
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A fresh task on each resume, since a task that has already executed cannot run again.
		m_gut = new GUIUpdateTask();
	}
	
	/**
	 * Localises the player info section and wires its entries. The about screen replaces the root
	 * and sets m_bFSEScreen, so the back key restarts the activity. The other entries open the
	 * store page, a share action or web pages through COptionMenuMain helpers.
	 */
	private void addPlayerInfoPref()
	{		
		PreferenceCategory pCatUI = (PreferenceCategory)this.findPreference("prefKeyCatPlayer");
		pCatUI.setTitle(CSkinManager.getSkinnedString(13194));
				
		PreferenceScreen prefScrnAbout = (PreferenceScreen)findPreference("prefMain2");
		prefScrnAbout.setTitle(CSkinManager.getSkinnedString(13194));
		prefScrnAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				PreferenceScreen screen = prefScrnAbout;
				screen.setOrder(0);
				PreferencesUI.this.setPreferenceScreen(screen);
				
		        m_bFSEScreen = true;
			    
				return false;
			}
		});
		
		
		Preference prefTemp = findPreference("prefKeywhatsNew");
		prefTemp.setTitle(CSkinManager.getSkinnedString(13244));		
		
		prefTemp = findPreference("prefKeyRateApp");
		prefTemp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				COptionMenuMain.DisplayGooglePlayStore(PreferencesUI.this, getPackageName());
				return true;
			}
		});
		prefTemp.setTitle(CSkinManager.getSkinnedString(13233));		

		Preference prefShare = findPreference("prefKeyShareApp");
		prefShare.setTitle(CSkinManager.getSkinnedString(13237));		
		prefShare.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				// Subject, body and SMS text are skinned format strings filled in with the app
				// name from resources.
				String szSub = String.format(CSkinManager.getSkinnedString(13447), getString(R.string.app_name));
				String szBody = String.format(CSkinManager.getSkinnedString(13446), getString(R.string.app_name));
				szBody += CSkinManager.getSkinnedString(13250);
				szBody += CSkinManager.getSkinnedString(13445);
				final String szContentType = "text/*";	
				String szSmsText = String.format(CSkinManager.getSkinnedString(13453), getString(R.string.app_name));
				COptionMenuMain.openShareIntent(PreferencesUI.this, szSub, szBody, "", szSmsText, szContentType);
				return true;
			}
		});
		
		prefTemp = findPreference("prefKeyUserGuide");
		prefTemp.setTitle(CSkinManager.getSkinnedString(13243));		
		prefTemp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				COptionMenuMain.DisplayWebLink(PreferencesUI.this, Uri.parse("http://www.app-site.example/help.htm"));
				return true;
			}
		});
		
		prefTemp = findPreference("prefKeyFAQ");
		prefTemp.setTitle(CSkinManager.getSkinnedString(13224));		
		prefTemp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				COptionMenuMain.DisplayWebLink(PreferencesUI.this, Uri.parse("http://www.app-site.example/faq.htm"));
				return true;
			}
		});
		
		prefTemp = findPreference("prefKeyForum");
		prefTemp.setTitle(CSkinManager.getSkinnedString(13227));		
		prefTemp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				COptionMenuMain.DisplayWebLink(PreferencesUI.this, Uri.parse("http://www.app-forum.example/forums/viewforum.php?f=5"));
				return true;
			}
		});
		
		prefTemp = findPreference("prefFeedback");
		prefTemp.setTitle(CSkinManager.getSkinnedString(13226));		
		prefTemp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				COptionMenuMain.DisplayWebLink(PreferencesUI.this, Uri.parse("http://www.app-site.example/contact.htm"));
				return true;
			}
		});	
		
		prefTemp = findPreference("prefMoreApp");
		prefTemp.setTitle(CSkinManager.getSkinnedString(13231));		
		
		prefTemp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				COptionMenuMain.DisplayMoreAppsByPellatia(PreferencesUI.this, "pub:\"Sample Dev Studio\"");
				return true;
			}
		});	
		
	}
}
