/*
 * Manages the app's display language. It stores the chosen language's index, name and package name
 * in shared preferences, and on construction loads string resources from the chosen language
 * package when the stored index is not the default. updateLanguage pushes a matching Locale into
 * both the app's resources and the remote ones. ScanInstalledLanguagePackages must fill
 * m_slLangPkgInfo before displaySelectionDialog can list choices. getLocalizedString then resolves
 * skinned string ids through the id table that loadResources returned.
 */
package com.pellatia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import com.pellatia.empNew.R;

import java.util.ArrayList;
import java.util.Locale;

public class CLanguageManager extends CPackageManager
{
	/**
	 * Package-name prefix used both to find installed language packages and to open the store
	 * listing for more of them.
	 */
	public static String STR_SEARCH_PKG = "com.pellatia.emp.languages.";
	public static String KEY_LANG_INDEX = "CurLangIndex";
	public static String KEY_LANG_NAME = "CurLangName";
	public static String KEY_LANG_PKG_NAME = "CurLangPkgName";
	
	public static final String STR_DEFAULT_LANG = "English";
	public static final int INT_DEFAULT_LANG =0;

	/**
	 * Passed to loadResources, which reports through bIsPkgVersionLower whether the installed
	 * package is older than this, triggering a warning toast.
	 */
	public final static int INT_CUR_LANG_VERSION = 3;
	Resources m_rRemote;
	ArrayList<InstalledPackageInfo> m_slLangPkgInfo = new ArrayList<CPackageManager.InstalledPackageInfo>();
	/**
	 * Static, so the id table loaded by the most recent constructor is shared by every instance;
	 * null means no remote language is active.
	 */
	static  int[] m_iRemotePkgIds = null;
	Context m_context;


	/**
	 * Only a stored index other than INT_DEFAULT_LANG triggers loading, so with index 0 m_rRemote
	 * and the id table stay unset and getLocalizedString returns null.
	 */
	CLanguageManager(Context context)
	{
		super(context);
		m_context=context;
		// One-element arrays act as out-parameters that loadResources fills, here and with
		// bIsPkgVersionLower.
		Resources[] res = new Resources[1];

		int iCurLangIndex = getCurrentLanguageIndex(m_pref);
		if(iCurLangIndex != INT_DEFAULT_LANG)
		{
			String szCurLangPkgName = getCurrentLanguagePkgName(m_pref);
			boolean[] bIsPkgVersionLower = new boolean[1];

			try{
				m_iRemotePkgIds = loadResources(szCurLangPkgName, res, INT_CUR_LANG_VERSION, bIsPkgVersionLower);
				m_rRemote = res[0];
				// Runs only after m_rRemote is assigned, because updateLanguage also updates the
				// remote resources' configuration.
				updateLanguage(m_context);
				if(bIsPkgVersionLower[0])
				{
					Toast.makeText(context, R.string.strWarningLowerLangPkg, Toast.LENGTH_SHORT).show();
				}
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				// If the stored package is gone, the remote state is cleared and the preferences
				// reset to English and the app's own package, so the next start skips loading.
				m_rRemote =null;
				m_iRemotePkgIds = null;
				setCurrentLanguage(m_pref, INT_DEFAULT_LANG, STR_DEFAULT_LANG,m_szOwnPkgName );
				e.printStackTrace();
			}		
		}
	}
	
	/**
	 * Requires m_rRemote to be non-null; both resource sets get the same Locale so app and
	 * language-package strings agree. Locale.setDefault also changes the process-wide default.
	 */
	public void updateLanguage(Context mContext) {
        String szLanguageName = getCurrentLanguageName(m_pref);
        String languageToLoad = getLanguageStr(szLanguageName);
        Locale locale = new Locale(languageToLoad); 
        Locale.setDefault(locale); 
        Configuration config = new Configuration(); 
        config.locale = locale; 
        mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
        m_rRemote.updateConfiguration(config, m_rRemote.getDisplayMetrics());
    }

	/**
	 * Case-insensitive match from display name to a two-letter language code, e.g. "german" gives
	 * "de"; any name not listed, including a misspelled one, falls back to "en".
	 */
	private String getLanguageStr(String szLanguageName) {
		return szLanguageName.equalsIgnoreCase("English")?"en":
                       szLanguageName.equalsIgnoreCase("French")?"fr":
                              szLanguageName.equalsIgnoreCase("Portuguese")?"pt":
                                     szLanguageName.equalsIgnoreCase("Spanish")?"es":
                                            szLanguageName.equalsIgnoreCase("Afrikaans")?"af":
                                                   szLanguageName.equalsIgnoreCase("Indonesian")?"id":
                                                          szLanguageName.equalsIgnoreCase("Catalan")?"ca":
                                                                 szLanguageName.equalsIgnoreCase("Czech")?"cs":
                                                                        szLanguageName.equalsIgnoreCase("Danish")?"da":
                                                                              szLanguageName.equalsIgnoreCase("German")?"de":
                                                                                     szLanguageName.equalsIgnoreCase("Italian")?"it":
                                                                                            szLanguageName.equalsIgnoreCase("Croatian")?"hr":
                                                                                                   szLanguageName.equalsIgnoreCase("Latvian")?"lv":
                                                                                                          szLanguageName.equalsIgnoreCase("Lithuanian")?"lt":
                                                                                                                 szLanguageName.equalsIgnoreCase("Hungarian")?"hu":
                                                                                                                        szLanguageName.equalsIgnoreCase("Dutch")?"nl":
                                                                                                                              szLanguageName.equalsIgnoreCase("Norwegian-Bokmol")?"nb":
                                                                                                                                     szLanguageName.equalsIgnoreCase("Polish")?"pl":
                                                                                                                                            szLanguageName.equalsIgnoreCase("Romanian")?"ro":
                                                                                                                                                   szLanguageName.equalsIgnoreCase("Slovak")?"sk":
                                                                                                                                                          szLanguageName.equalsIgnoreCase("Slovenian")?"sl":
                                                                                                                                                                 szLanguageName.equalsIgnoreCase("Finnish")?"fi":
                                                                                                                                                                        szLanguageName.equalsIgnoreCase("Swedish")?"sv":
                                                                                                                                                                               szLanguageName.equalsIgnoreCase("Vietnamese")?"vi":
                                                                                                                                                                                      szLanguageName.equalsIgnoreCase("Turkish")?"tr":
                                                                                                                                                                                             szLanguageName.equalsIgnoreCase("Greek")?"el":
                                                                                                                                                                                                    szLanguageName.equalsIgnoreCase("Bulgarian")?"bg":
                                                                                                                                                                                                           szLanguageName.equalsIgnoreCase("Russian")?"ru":
                                                                                                                                                                                                                  szLanguageName.equalsIgnoreCase("Korean")?"ko":
                                                                                                                                                                                                                         szLanguageName.equalsIgnoreCase("Chinese")?"zh":
                                                                                                                                                                                                          					   szLanguageName.equalsIgnoreCase("Japanese")?"ja":
                                                                                                                                                                                                          	                                   szLanguageName.equalsIgnoreCase("Thai")?"th":"en";
	}

	/**
	 * Writes all three keys in one commit, which saves them synchronously, so they always change
	 * together.
	 */
	public static void setCurrentLanguage(SharedPreferences pref,  int iLangIndex, String szLangName,String szLangPkgName)
	{
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(KEY_LANG_INDEX, iLangIndex);
		ed.putString(KEY_LANG_PKG_NAME, szLangPkgName);
		ed.putString(KEY_LANG_NAME, szLangName);
		ed.commit();	
	}

	public static int getCurrentLanguageIndex(SharedPreferences pref)
	{
		return pref.getInt(KEY_LANG_INDEX, INT_DEFAULT_LANG);
	}

	public static String getCurrentLanguagePkgName(SharedPreferences pref)
	{
		// With nothing stored, the default is the app's own package name, matching what the
		// constructor writes on fallback.
		return pref.getString(KEY_LANG_PKG_NAME, m_szOwnPkgName);
	}

	public static String getCurrentLanguageName(SharedPreferences pref)
	{
		return pref.getString(KEY_LANG_NAME, STR_DEFAULT_LANG);
	}
	
	public boolean IsDefaultLanguageActive(SharedPreferences pref)
	{		
		int iCurLangId = getCurrentLanguageIndex(pref);
		return (iCurLangId == INT_DEFAULT_LANG);
	}
	/**
	 * Returns false without scanning when no package manager is available; otherwise the base
	 * class fills m_slLangPkgInfo from packages matching the prefix.
	 */
	public boolean ScanInstalledLanguagePackages()
	{
		boolean bScanStatus=false;
		if(m_pkgMgr == null)
		{
			bScanStatus=false;
		}
		else
		{
			bScanStatus=ScanInstalledPackages(STR_SEARCH_PKG, STR_DEFAULT_LANG, m_slLangPkgInfo);
		}
		return  bScanStatus;
	}
	/**
	 * Shows a single-choice list of scanned languages with a select button and a download button;
	 * the list is empty unless ScanInstalledLanguagePackages ran first.
	 */
	public void displaySelectionDialog(final Context context)
	{
		DialogInterface.OnClickListener listenerDownload = new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				COptionMenuMain.DisplayMoreAppsByPellatia(context, STR_SEARCH_PKG);
				dialog.dismiss();
			} 
		};

		DialogInterface.OnClickListener listenerSelect = new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButon)
			{
				// The stored index is the list position, and the constructor treats 0 as the
				// default language, so the entry at position 0 is never loaded remotely.
				int item=((AlertDialog) dialog).getListView().getCheckedItemPosition();
				setCurrentLanguage(m_pref, item, m_slLangPkgInfo.get(item).m_szName, m_slLangPkgInfo.get(item).m_szPackageName);
					((IAlertCallback)context).alertCallBack(m_slLangPkgInfo.get(item).m_szName,35);
				dialog.dismiss();
			}
		};

		CharSequence[] names = new CharSequence[m_slLangPkgInfo.size()];

		String szCurLangPkgName = getCurrentLanguagePkgName(m_pref);
		// Stays 0 when no scanned package name matches the stored one, so the first entry is
		// preselected.
		int iCurLangIndex = 0;
		for (int i=0;i<m_slLangPkgInfo.size();i++)
		{
			names[i]= m_slLangPkgInfo.get(i).m_szName;
			if (szCurLangPkgName.equalsIgnoreCase(m_slLangPkgInfo.get(i).m_szPackageName))
				iCurLangIndex=i;
		}
		displaySelectionDialog(context, CSkinManager.getSkinnedString(13229), iCurLangIndex, names, listenerSelect, CSkinManager.getSkinnedString(13348), listenerDownload);
		
	}

	public String getLocalizedString(int iID)
	{
		String szLocalizedStr = null;
		// Keeps only the low INT_SHIFT bits of the id and makes them zero-based; if those bits
		// hold 5, slot 4 of the table is read.
		int iResourceId = (((1<<CSkinManager.INT_SHIFT)-1) & iID) - 1;
		if(m_iRemotePkgIds !=(null))
		{
			iResourceId = m_iRemotePkgIds[iResourceId];	
			// A zero entry means the language package has no string for this id, and the method
			// returns null.
			if(iResourceId != 0)
			{
				try
				{
					szLocalizedStr = m_rRemote.getString(iResourceId);
				}
				catch(Exception e)
				{
                    e.printStackTrace();
				}
			}
		}
		return szLocalizedStr;
	}
}
