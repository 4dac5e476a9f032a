/*
 * Builds the app's custom option menus and opens the dialogs and screens their items lead to. Each
 * screen fills m_menuItems through the Add and Create methods, setOptionMenu publishes that list,
 * and show lays it out as a grid in a PopupWindow at the bottom of the screen. HandleItemSelected2
 * maps a chosen item id to the dialog or activity it opens, and dialog results go back to the
 * owning screen through the IAlertCallback set with setCallback, together with one of the TRACKUI_
 * or FAVTRKUI_ ids. A rescan runs on its own thread while GUIUpdateTask polls the shared scanOver
 * flag and shows a live record count, and m_RescanHandler reports the outcome once the thread
 * finishes. Adding tracks to a favorite list needs setTrackIdArray first, then OpenAddToFavMenu or
 * the name dialog, then AddToFavInNew or AddToFavInExistingArray, with DisplayAddToFavResult
 * turning the result code into a toast.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.clickhandlers.ShowPlaylistsClickHandler;
import com.pellatia.empNew.R;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;
import com.pellatia.library.ImageShareMenu;
import com.pellatia.playerui.PlayerUI;

import java.util.ArrayList;
import java.util.Arrays;

public class COptionMenuMain 
{
	public int activity_flag = 1;

	/**
	 * Menu item ids. They are stored in each CustomMenuItem with setId, HandleItemSelected2
	 * switches on them, and several are also passed to IAlertCallback.alertCallBack so the
	 * callback can tell which dialog produced the text it receives.
	 */
	public final static int TRACKUI_SORT 			= 0;
	public final static int TRACKUI_PREF 			= 1;
	public final static int TRACKUI_RESCAN 		= 2;
	public final static int TRACKUI_OPENURL 		= 3;
	public final static int TRACKUI_ABOUT 			= 4;
	public final static int TRACKUI_ADDTOFAV 		= 5;	
	
	public final static int TRACKUI_DELTOFAV 		= 6;	
	public final static int PLAYERUI_AUTOBOOKMARK 	= 7;		
	public final static int PLAYERUI_DELBOOKMARK 	= 8;	
	public final static int PLAYERUI_VIEWBOOKMARK 	= 9;	
	
	public final static int PLAYERUI_USEASRINGTONE = 10;
	public final static int FAVTRKUI_MODIFY 		= 11;
	public final static int FAVTRKUI_EDIT 			= 12;
	public final static int PLAYERUI_TRACKDETAILS 	= 13;	
	public final static int PLAYERUI_BRIGHTNESS 	= 14;
	
	public final static int PLAYERUI_BUYPRO 		= 15;	
	public final static int TRACKUI_IMPORTFAV 		= 16;
	public final static int PLAYERUI_ADD_ABM 		= 17;
	public final static int PLAYERUI_VIEW_ABM 		= 18;
	public final static int PLAYERUI_REMOVE_ABM 	= 19;	
	public final static int VIEW_ABM_GENRE 		= 20;	
	public final static int CB_FOLDER_CHANGED 		= 21;	
	public final static int CB_SEEK_DONE 			= 22;	
	
	public final static int CB_PLAY_DONE 			= 23;
	public final static int CB_SKIN_SELECTED 		= 24;
	
	public final static int OMENU_REPEAT			= 25;
	public final static int OMENU_SHUFFLE 			= 26;	
	public final static int OMENU_EFFECTS 			= 27;
	public final static int OMENU_QUICKFAV 		= 28;
	public final static int OMENU_SHOW_PLAYLIST 	= 29;

	public final static int OMENU_NEXT_TRACK 		= 30;
	public final static int OMENU_PREV_TRACK 		= 31;
	public final static int OMENU_NEXT_FOLDER 		= 32;
	public final static int OMENU_PREV_FOLDER 		= 33;
	public final static int OMENU_PLAY_PAUSE 		= 34;

	public final static int CB_LANG_SELECTED 		= 35;
	public final static int OMENU_EDIT_META 		= 36;
	public final static int OMENU_VIEW_LYRICS 		= 37;
	public final static int OMENU_VIEW_SHARE 		= 38;

	public final static int SEARCH_RESULT 			= 39;
	public final static int OMENU_RATE_TRACK 		= 40;
	public final static int OMENU_SEARCH 			= 41;

	public final static int OMENU_DL_SKIN 			= 42;
	public final static int OMENU_DL_LANG 			= 43;

	public final static int OMENU_MANAGE_ABM 		= 44;
	
	/**
	 * Activity result codes. The rescan thread sets RESULTCODE_RESCAN on the hosting activity once
	 * a scan of either mode has finished.
	 */
	public final static int RESULTCODE_CANCEL 						= 0;
	public final static int RESULTCODE_TRACKSELECTED 				= 999;
	public final static int RESULTCODE_TRACKS_ADDED 				= 1000;
	public final static int RESULTCODE_BM_CODE_SUCCESS 				= 1001;
	public final static int RESULTCODE_BM_CODE_NO_ITEM 				= 1002;
	public final static int RESULTCODE_BM_CODE_ONE_REMOVED 			= 1003;
	public final static int RESULTCODE_BM_CODE_MORE_REMOVED 		= 1004;
	public final static int RESULTCODE_BM_CODE_ZERO_REMOVED 		= 1005;
	public final static int RESULTCODE_TIMEREXPIRE 					= 1006;
	public final static int REQUESTCODE_TIMEREXPIRE 				= 1006;
	public final static int RESULTCODE_LIST_VIEW 					= 1007;
	public final static int REQUESTCODE_TRACK_RATED					= 1007;
	public final static int RESULTCODE_GRID_VIEW 					= 1008;
	public final static int RESULTCODE_PREF_MODIFIED 				= 1009;
	public final static int RESULTCODE_FROMSHORTCUT 				= 1010;	
	
	public final static int RESULTCODE_NOTRACKS 					= -999;
	public final static int RESULTCODE_ERROR 						= -555;
	public final static int RESULTCODE_RESCAN 						= -99;
	
	/**
	 * Request codes for startActivityForResult. ACTIVITY_PREF, ACTIVITY_RATE_TRACK,
	 * ACTIVITY_EDIT_META and ACTIVITY_VIEW_LYRICS are used by the launch methods below.
	 */
	public final static int ACTIVITY_CUSTOM 				= 9981;
	public final static int ACTIVITY_BY_FOLDER 			= 9982;
	public final static int ACTIVITY_NOW_PLAYING 			= 9983;
	public final static int ACTIVITY_BY_TITLE 				= 9984;
	public final static int ACTIVITY_BY_GENRE 				= 9985;		
	public final static int ACTIVITY_BY_ARTIST 			= 9986;	
	public final static int ACTIVITY_BY_ALBUM 				= 9987;	
	public final static int ACTIVITY_RATE_TRACK 			= 9988;	
	public final static int ACTIVITY_VIEW_LYRICS 			= 9989;	
	public final static int ACTIVITY_SEARCHLIST 			= 9990;	
	public final static int ACTIVITY_FINISH_GALLERY_VIEW 	= 9991;	
	public final static int ACTIVITY_EDIT_META 			= 9992;	
	public final static int ACTIVITY_PELLATIA_GALLERY 		= 9993;	
	public final static int ACTIVITY_PREF 					= 9994;	
	public final static int ACTIVITY_LOCKSCREEN 			= 9995;	
	public final static int ACTIVITY_BOOKMARK 				= 9996;	
	public final static int ACTIVITY_FAVADD 				= 9997;
	public final static int ACTIVITY_GALLERY 				= 9998;	
	public final static int ACTIVITY_TRACKLIST 			= 9999;	
	
	/**
	 * Prefix for generated list names. getDefaultFavoriteListName appends the first free counter
	 * to it, so the first name offered is Favorite_List_0.
	 */
	public final static String STR_DEFAULT_FAV_LIST_NAME = "Favorite_List_";
	/**
	 * Names offered in the remove-from-favorites dialog, set by setFavList. They must be set
	 * before OpenRemoveFromFavWindow runs, because that method sizes its selection array from this
	 * array's length.
	 */
	CharSequence m_arrLists[];
	
	// skinned string ids of the playlist names, indexed by playlist id
	public static int iaStringIds[] = {
		13263,
		13298,
		13297,
		13300,
		13299
	};
	
	/**
	 * The list that show renders. setMenuItems stores the same reference as m_menuItems, so icon
	 * changes made later through the update methods appear the next time show builds the popup.
	 */
	private ArrayList<CustomMenuItem> mMenuItems;
	/**
	 * Row count computed by show from the item count and the items per line.
	 */
	private int mRows;
	private boolean m_HideOnSelect;
	/**
	 * True from show until hide. While it is set, setMenuItems throws and setOptionMenu does
	 * nothing, so the visible list cannot be swapped out from under the popup.
	 */
	private boolean m_IsShowing;
	/**
	 * Items per row for each orientation. show divides by the matching value, so both must be set
	 * above zero before show runs.
	 */
	private int m_ItemsPerLineInLandscapeOrientation;
	private int m_ItemsPerLineInPortraitOrientation;
	private PopupWindow mPopupWindow = null;
	/**
	 * Called by every item click in the popup without a null check, so it must be set before the
	 * user can tap an item.
	 */
	private OnMenuItemSelectedListener mListener = null;
	/**
	 * show inflates the popup and every item view with this inflater, so setLayoutInflater must be
	 * called before show.
	 */
	LayoutInflater m_LayoutInflater = null;
	/**
	 * Working list that the Add methods append to and the Create methods clear first. The order of
	 * the Add calls is the left-to-right, row-by-row order in which show lays out the items.
	 */
	ArrayList<CustomMenuItem> m_menuItems = new ArrayList<CustomMenuItem>();
	
	public static int durationInsec = 0;
	public static int sizeInBytes = 0;
	/**
	 * When true, OpenURLWindow also adds a negative button, and pressing it sends a null text to
	 * the callback.
	 */
	boolean m_bShowCancelButton = false;	
	
	/**
	 * Platform menu kept for setEnable, which looks items up in it by id.
	 */
	Menu m_menuMain;
	
	/**
	 * Defaults to -1. The value 2 makes DisplayRescanProcess use the play state given through
	 * setTrackPlaystate instead of the stored playback flag, and makes DisplayPreferenceWindow
	 * always send EnableCodecFlag 0.
	 */
	int m_iActivityId;
	/**
	 * Sort order kept in preferences: 0 sorts ascending and 1 descending in applySortingOrder, and
	 * OpenSortWindow uses it as the preselected index.
	 */
	int m_sortorder;
	
	/**
	 * Text that prefills the edit field of OpenURLWindow and OpenAddToFavoriteWindow. Nothing
	 * clears it after use, so a value set for one dialog also fills the next one.
	 */
	String m_szDefaultText= "";
	
	/**
	 * Every call site checks this for null before calling it, so a menu without a callback still
	 * opens its dialogs but reports nothing back.
	 */
	IAlertCallback m_cbAlert;
	Context m_context;
	/**
	 * Number of valid entries in m_iTrackIDArray. The favorite-list methods pass it to the engine
	 * as the track count.
	 */
	int gCount=0;
	int[] m_iTrackIDArray;
	/**
	 * A negative id makes the rate, edit-metadata, lyrics and share methods show a toast instead
	 * of opening their screen.
	 */
	int m_iTrackID;
	/**
	 * Set to true by the rescan thread when it ends, for readers on other threads. Nothing in this
	 * class sets it back to false.
	 */
	public static volatile boolean FSEscanOver = false;
	boolean playstate;
	boolean playerUIplayState;
	/**
	 * Counts written by the rescan thread and read on the handler's thread to decide whether the
	 * library changed. records holds the current total, refreshed during the progress display.
	 */
	int recordsAdded;
	int recordsDeleted; 
	int records;	
	int scannerType =5;
    String scannerIs = null;
	/**
	 * Handshake between the two rescan workers: the rescan thread sets it to 1 when it is done,
	 * and GUIUpdateTask polls for that and then puts it back to 0 for the next scan.
	 */
	int scanOver;	
	/**
	 * Elapsed milliseconds of the timed scan steps, written to the log only.
	 */
	long scannigTime =0;
	
	/**
	 * Receives the empty message the rescan thread sends when it finishes, and runs on the thread
	 * that created this object. The callback receives "Changed" only when the scan added or
	 * removed records, for example 3 added and 0 deleted, and receives the empty string otherwise.
	 */
	private Handler m_RescanHandler= new Handler() {
		public void handleMessage(Message msg) {
			String szResultStr = "";
			if (recordsDeleted != 0 || recordsAdded != 0)
			{
				Toast.makeText(m_context, CSkinManager.getSkinnedString(13423),Toast.LENGTH_LONG).show();
				szResultStr = "Changed";
			}
			
			if (m_cbAlert != null)
				m_cbAlert.alertCallBack(szResultStr, TRACKUI_RESCAN);
		}
	};
	
	/**
	 * Adds the tracks in m_iTrackIDArray to the existing list named at giFavoriteListIndex in
	 * mActiveList. The work runs off the UI thread behind a progress dialog that cannot be
	 * cancelled, and the result toast follows afterwards. giFavoriteListIndex must be set before
	 * execute, as the click handler in OpenAddToFavMenu does.
	 */
	private class AddFavUpdateTask extends AsyncTask<Context, Integer, Integer>
	{
	    private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(m_context);
			dialog.setTitle(CSkinManager.getSkinnedString(13253));
			dialog.setMessage(CSkinManager.getSkinnedString(13478));
			dialog.setCancelable(false);
			dialog.show();
		}
		@Override
		protected Integer doInBackground(Context... params) {	
			CTrackInfo.logData("AddFavUpdateTask, doInBG, Start");
			Thread.currentThread().setName("AddFavUpdateTask AsyncTask");
			// Index 0 of mActiveList is the create-new entry, so only indexes from 1 upward lead
			// here.
			int iResult = AddToFavInExistingArray(mActiveList.get(giFavoriteListIndex));
			CTrackInfo.logData("AddFavUpdateTask, doInBG, end");
			return iResult;
		}

		protected void onProgressUpdate(Integer... progress) 
		{
		}
	
	    protected void onPostExecute(Integer obj) {
	    	CTrackInfo.logData("AddFavUpdateTask, onPostExecute Start");
			// The dismiss is guarded and its exceptions are swallowed, so a window that is already
			// gone does not stop the result toast below.
			if (dialog.isShowing()) 
			{
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
				}
			}				
			// Reads the list name again on the UI thread so the toast can show it. The integer is
			// one of the codes returned by AddToFavInExistingArray.
			DisplayAddToFavResult(mActiveList.get(giFavoriteListIndex), obj.intValue());
	    	CTrackInfo.logData("AddFavUpdateTask, onPostExecute Complete");
	    }
	}

	/**
	 * The first two constructors leave m_context null, so any method that builds a dialog, reads
	 * preferences or calls the engine needs the context constructor instead.
	 */
	public COptionMenuMain()
	{
		m_iActivityId = -1;
	}
	
	public COptionMenuMain(int iActivityId)
	{
		m_iActivityId = iActivityId;
	}
	
	/**
	 * Reads the stored sort order at once, so the context passed here must not be null.
	 */
	public COptionMenuMain(int iActivityId, Context context)
	{
		m_iActivityId = iActivityId;
		m_context = context;
		m_sortorder = getSortOrder();
		m_cbAlert = null;
	}
	
	/**
	 * Shows a progress dialog that cannot be cancelled for as long as the rescan thread runs. It
	 * polls scanOver every 200 ms, and each poll publishes a progress tick that refreshes the
	 * record count on the UI thread. It is always started together with startRescanThread.
	 */
	private class GUIUpdateTask extends AsyncTask<Context, Integer, Void> {
	    private ProgressDialog dialog;
	    CCommandFramework cf;

		@Override
		protected void onPreExecute() {
			// The cast requires m_context to be an Activity.
			dialog = new ProgressDialog((Activity)m_context);
			cf = AudioService.getCF(m_context);
			dialog.setTitle(CSkinManager.getSkinnedString(13420));
			String szDlgMsg = "";
			if (CCommandFramework.BETA_VERSION)
				szDlgMsg = CSkinManager.getSkinnedString(13318);
			dialog.setMessage(szDlgMsg+CSkinManager.getSkinnedString(13478));
			dialog.setCancelable(false);
			dialog.show();			
		}
		@Override
		protected Void doInBackground(Context... params) {	
			CTrackInfo.logData("ServiceStartTask, doInBG, Start");
			Thread.currentThread().setName("Coptionmenu Guiupdate task AsyncTask");         
	        // The loop ends only when the rescan thread sets scanOver to 1. An interrupt is
	        // printed and the loop carries on polling.
	        while (scanOver == 0) {
	            try {
	         	Thread.sleep(200);// 0.2 sec
	         	publishProgress(0);
	            } catch (InterruptedException e) {
	              e.printStackTrace();
	            }
	          }  
			// Resetting the flag lets the next scan's task wait again instead of finishing at
			// once.
			scanOver = 0;			
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			// Asks the engine for the total record count on every tick, about five times a second,
			// so the dialog shows the count rising during the scan.
			records = cf.Pellatia_Command_CheckNoRecords();
			String szDlgMsg = "";
			if (CCommandFramework.BETA_VERSION)
				szDlgMsg = CSkinManager.getSkinnedString(13318);
			dialog.setMessage(szDlgMsg+records+" "+CSkinManager.getSkinnedString(13360));
		}
	
	    protected void onPostExecute(Void obj) {
	    	CTrackInfo.logData("ServiceStartTask, onPostExecute Start");
			if (dialog.isShowing()) 
			{
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {
				}
			}
			CTrackInfo.logData("ServiceStartTask, onPostExecute Complete");
	    }
	}	
	
	public void setCallback(IAlertCallback cbAlert)
	{
		m_cbAlert = cbAlert;
	}
	
	/**
	 * Also caches the value in m_sortorder. With no stored value the order is 0.
	 */
	public int getSortOrder()
	{
		SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(m_context);
		m_sortorder = myPreference.getInt("prefKeySortOrder", 0);
		return m_sortorder;	
	}
	
	/**
	 * Always returns true so the platform treats the selection as consumed, whichever id it was.
	 */
	public boolean HandleItemSelected(MenuItem item)
	{
		HandleItemSelected2(item.getItemId());
		return true;
	}
	
	/**
	 * Ids without a case here, such as OMENU_SHUFFLE or PLAYERUI_ADD_ABM, fall through to the
	 * default and do nothing.
	 */
	public void HandleItemSelected2(int id)
	{
		switch (id) {
		case TRACKUI_SORT:
			OpenSortWindow();
			break;
		case TRACKUI_PREF:
			DisplayPreferenceWindow();
			break;
		case TRACKUI_RESCAN:
			DisplayRescanProcess();
			break;
		case TRACKUI_OPENURL:
			// A limit of 0 means OpenURLWindow adds no length filter.
			OpenURLWindow(CSkinManager.getSkinnedString(13171), CSkinManager.getSkinnedString(13171),"URL:",0);
			break;
		case TRACKUI_ABOUT:
			OpenAboutWindow();
			break;
		case TRACKUI_ADDTOFAV:
			// Picks a free default name and refills mActiveList before the name dialog opens, so
			// AddToFavInNew can later check the typed name against the existing lists.
			setDefaultText(getAvailableFavoriteListName(STR_DEFAULT_FAV_LIST_NAME));
			OpenAddToFavoriteWindow(TRACKUI_ADDTOFAV, CSkinManager.getSkinnedString(13160), CSkinManager.getSkinnedString(13160));
			break;
		case TRACKUI_DELTOFAV:
			OpenRemoveFromFavWindow();			
			break;
		case FAVTRKUI_EDIT:
			OpenAddToFavoriteWindow(FAVTRKUI_EDIT, CSkinManager.getSkinnedString(13166), CSkinManager.getSkinnedString(13166));
			break;
		case PLAYERUI_TRACKDETAILS:
			OpenTrackDetails();			
			break;						
		case OMENU_EDIT_META:
			OpenEditMetadataUI();
			break;						
		default:
			break;
		}
	}
	
	/**
	 * Each Add method creates one item with a skinned caption, an icon id and a menu id, and
	 * appends it to m_menuItems.
	 */
	public void AddRescan()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13174));
		cmi.setImageResourceId(2304);
		cmi.setId(TRACKUI_RESCAN);
		m_menuItems.add(cmi);
	}	

	private void AddSort()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13175));
		cmi.setImageResourceId(2311);
		cmi.setId(TRACKUI_SORT);
		m_menuItems.add(cmi);
	}	
	
	public void AddPreference()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13172));
		cmi.setImageResourceId(2295);
		cmi.setId(TRACKUI_PREF);
		m_menuItems.add(cmi);
	}	
	
	private void AddOpenURL()
	{
	}
	
	public void AddAbout()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13156));
		cmi.setImageResourceId(2270);
		cmi.setId(TRACKUI_ABOUT);
		m_menuItems.add(cmi);
	}
	
	public void AddDownloadSkin()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(CSkinManager.RS_S_SPTSKINDOWNLOAD));
		cmi.setImageResourceId(CSkinManager.RS_D_OMENU_DL_SKIN);
		cmi.setId(OMENU_DL_SKIN);
		m_menuItems.add(cmi);
	}

	public void AddDownloadLang()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(CSkinManager.RS_S_STRLANGDOWNLOAD));
		cmi.setImageResourceId(CSkinManager.RS_D_OMENU_DL_LANG);
		cmi.setId(OMENU_DL_LANG);
		m_menuItems.add(cmi);
	}

	// Shows the store's apps whose package names begin with the skin or language prefix.
	public void OpenDownload(String szPkgPrefix)
	{
		DisplayMoreAppsByPellatia(m_context, szPkgPrefix);
	}

	public void AddGridView()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13183));
		cmi.setImageResourceId(2209);
		cmi.setId(VIEW_ABM_GENRE);
		m_menuItems.add(cmi);
	}
	
	public void AddListView()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13182));
		cmi.setImageResourceId(2203);
		cmi.setId(VIEW_ABM_GENRE);
		m_menuItems.add(cmi);
	}
	
	/**
	 * Rebuilds the track screen's menu. The sort entry is left out once hideSortOptionItem has
	 * been called, and setOptionMenu then publishes the list to the popup.
	 */
	public void CreateTrackUIOptionMenu()
	{
		if (m_menuItems != null){
			m_menuItems.clear();
		}
		if (m_bHideSortOption == false)
			AddSort();		
		AddOpenURL();		
		AddAbout();
		setOptionMenu();
	}	

	/**
	 * The save entry comes first and carries id 5, so HandleItemSelected2 handles it the same way
	 * as TRACKUI_ADDTOFAV.
	 */
	public void CreateNowPlayingMenu()
	{
		if (m_menuItems != null){
			m_menuItems.clear();
		}
		AddSaveAs();
		AddAbout();
		setOptionMenu();
	}	

	public void CreateFolderViewUIOptionMenu()
	{
		if (m_menuItems != null){
			m_menuItems.clear();
		}
		AddAbout();
		setOptionMenu();
	}
	
	/**
	 * Offers add, remove and import entries for favorite lists, followed by the about entry.
	 */
	public void CreateFavoriteOptionMenu()
	{
		if (m_menuItems != null){
			m_menuItems.clear();
		}		
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13160));
		cmi.setImageResourceId(2272);
		cmi.setId(TRACKUI_ADDTOFAV);
		m_menuItems.add(cmi);
		
		CustomMenuItem cmi1 = new CustomMenuItem();
		cmi1.setCaption(CSkinManager.getSkinnedString(13165));
		cmi1.setImageResourceId(2278);
		cmi1.setId(TRACKUI_DELTOFAV);
		m_menuItems.add(cmi1);

		CustomMenuItem cmi2 = new CustomMenuItem();
		cmi2.setCaption(CSkinManager.getSkinnedString(13168));
		cmi2.setImageResourceId(2285);
		cmi2.setId(TRACKUI_IMPORTFAV);
		m_menuItems.add(cmi2);

		AddAbout();
		setOptionMenu();
	}
	
	private void AddBuyPro()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13162));
		cmi.setImageResourceId(2277);
		cmi.setId(PLAYERUI_BUYPRO);
		m_menuItems.add(cmi);
	}	

	/**
	 * Tries the market: details link first. If no app handles it, it opens the same package page
	 * on the store's website, and an ActivityNotFoundException thrown by DisplayWebLink then
	 * reaches the caller.
	 */
	public static void DisplayGooglePlayStore(Context con, String szPackageName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + szPackageName));
		try 
		{
			con.startActivity(intent);
		} 
		catch (ActivityNotFoundException anfe) 
		{
			DisplayWebLink(con, Uri.parse("https://play.google.com/store/apps/details?id=" + szPackageName));
		}
	}
	
	/**
	 * Runs a store search for szSearchStr. If no store app is installed, it falls back to a fixed
	 * developer page on the web, and that page ignores the search string.
	 */
	public static void DisplayMoreAppsByPellatia(Context con, String szSearchStr)
	{
	    String szMoreAppUrl = "market://search?q="+szSearchStr;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(szMoreAppUrl));
		try 
		{
			con.startActivity(intent);
		} 
		catch (ActivityNotFoundException anfe) 
		{
			DisplayWebLink(con, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Apps+Studio"));
		}		
	}
	
	/**
	 * The BROWSABLE category limits the choice to apps that can open web links, such as browsers.
	 */
	public static void DisplayWebLink(Context con, Uri szUrl)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(szUrl);
		con.startActivity(intent);		
	}	
	
	public void AddManageBM()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13169));
		cmi.setImageResourceId(2275);
		cmi.setId(OMENU_MANAGE_ABM);
		m_menuItems.add(cmi);
	}
	
	public void AddAddBM()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13157));
		cmi.setImageResourceId(2273);
		cmi.setId(PLAYERUI_ADD_ABM);
		m_menuItems.add(cmi);
	}
	
	public void AddViewBM()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13180));
		cmi.setImageResourceId(2276);
		cmi.setId(PLAYERUI_VIEW_ABM);
		m_menuItems.add(cmi);
	}
	
	public void AddRemoveBM()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13163));
		cmi.setImageResourceId(2274);
		cmi.setId(PLAYERUI_REMOVE_ABM);
		m_menuItems.add(cmi);
	}
	
	/**
	 * Clears the list and sets every tracked index and the folder flag back to their initial
	 * values, because the old positions no longer exist after the clear. The buy entry is added
	 * for every m_TryState except 4. Unlike the other Create methods, it does not call
	 * setOptionMenu.
	 */
	public void CreatePlayerUIOptionMenu(boolean bAddRescan)
	{
		if (com.pellatia.utils.COptionMenuMain.this.m_menuItems != null){
			com.pellatia.utils.COptionMenuMain.this.m_menuItems.clear();
		}
		m_iEffectIndex = -1;
		m_iShuffleIndex = -1;
		m_iRepeatIndex = -1;
		m_iFolderNavigationBtnIndex = -1;
		m_bFolderBtnShown = false;
		
		if (PlayerUI.m_TryState != 4)
		{
			AddBuyPro();		
		}
		
		if (bAddRescan)
		{
			AddRescan();
		}		
		AddManageBM();
	}
		
	/**
	 * Does not clear m_menuItems first, so the entry is appended after any items already in the
	 * list.
	 */
	public void CreateGridOptionMenu(boolean bAddRescan) 
	{
		AddGridView();
		setOptionMenu();
	}
	
	public void CreateListOptionMenu(boolean bAddRescan) 
	{
		AddListView();
		setOptionMenu();
	}
		
	/**
	 * Publishes m_menuItems only while the popup is hidden, which keeps setMenuItems from
	 * throwing. If an exception does occur, it is shown in an alert instead of being raised.
	 */
	public void setOptionMenu(){
		if (!isShowing()) 
		{
			try
			{
				setMenuItems(com.pellatia.utils.COptionMenuMain.this.m_menuItems);
			}
			catch (Exception e)
			{
			AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
			alert.setTitle("Egads!");
			alert.setMessage(e.getMessage());
			alert.show();
			}
		}										
	}	
	
	/**
	 * Sets the list of menu items; not allowed while the menu is displayed.
	 * 
	 * @param items
	 * @throws Exception if the menu is showing
	 */
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> items) throws Exception {
		// Assigns the caller's list itself rather than a copy.
		if (m_IsShowing)
			throw new Exception("Menu list may not be modified while menu is displayed.");
		else
			mMenuItems = items;
	}	
		
	/**
	 * Offers the modify and edit entries for a favorite track list, followed by about.
	 */
	public void CreateFavoriteTrackOptionMenu()
	{
		if (m_menuItems != null){
			m_menuItems.clear();
		}		
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13170));
		cmi.setImageResourceId(2286);
		cmi.setId(FAVTRKUI_MODIFY);
		m_menuItems.add(cmi);
		
		CustomMenuItem cmi1 = new CustomMenuItem();
		cmi1.setCaption(CSkinManager.getSkinnedString(13166));
		cmi1.setImageResourceId(2300);
		cmi1.setId(FAVTRKUI_EDIT);
		m_menuItems.add(cmi1);
		AddAbout();
		setOptionMenu();
	}
	
	/**
	 * The version name comes from the package manager. If the lookup fails, an empty string is
	 * formatted into the version text instead.
	 */
	public void OpenAboutWindow()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		Resources res = m_context.getResources();
		String szTitle = CSkinManager.getSkinnedString(13156)+" "+res.getString(R.string.app_name);
		builder.setTitle(szTitle);
		builder.setIcon(CSkinManager.getObj(m_context).getSkinDrawable(2270));
		String szArg = "";
		try {
			szArg = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String szVersion = String.format(CSkinManager.getSkinnedString(13251), szArg);
		String szDesc = CSkinManager.getSkinnedString(13250);
		builder.setMessage(szVersion+""+szDesc);
		builder.setOnKeyListener( new SearchButtonListener());
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void AddTrackDetails()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13178));
		cmi.setImageResourceId(2313);
		cmi.setId(PLAYERUI_TRACKDETAILS);
		m_menuItems.add(cmi);
		
	}
	
	public void setTrackId(int iTrackID)
	{
		m_iTrackID = iTrackID;
	}
	
	/**
	 * Copies the first count ids into a new array, so count must not exceed iTrackID.length.
	 * gCount records how many are valid.
	 */
	public void setTrackIdArray(int iTrackID[], int count)
	{
		m_iTrackIDArray = new int[count];
		gCount=count;
		for(int i=0; i<count; i++)
			m_iTrackIDArray[i] = iTrackID[i];
	}	
	
	public void setTrackPlaystate(boolean bplayState)
	{
		playerUIplayState = bplayState;		
	}
	
	/**
	 * Shortens the value to 17 characters plus "..." once it is longer than 17. A 20-character
	 * title keeps its first 17 characters, and an 8-character one is appended whole.
	 */
	private String getInfoString (String szPreText, String szPostText)
	{
		String szFinalString = szPreText;
		if (szPostText.length()>17)
			szFinalString = szFinalString + szPostText.substring(0, 17) + "...";
		else
			szFinalString = szFinalString + szPostText;	
		return szFinalString;		
	}
	
	/**
	 * Fetches the track's fields from the engine and adds one dialog line for each field that is
	 * non-empty or non-zero, so a track without an album simply has no album line.
	 */
	public void OpenTrackDetails() 
	{
		CCommandFramework cf = AudioService.getCF(m_context);
		ArrayList<String> saItems = new ArrayList<String>();
		
    	CTrackInfo ctInfo = new CTrackInfo();
		ctInfo.clear();
		ctInfo.m_iTrackId = m_iTrackID;
    	CustomizeDialog cDlg = new CustomizeDialog(m_context, CSkinManager.getSkinnedString(13178), 2082);    	
    	
    	int iStatus = cf.Pellatia_Command_GetTrackInfo(m_iTrackID, ctInfo);
		// Any non-zero status from the engine shows a toast and opens no dialog.
		if (iStatus != 0){
			Toast.makeText(m_context, CSkinManager.getSkinnedString(13500) , Toast.LENGTH_SHORT).show();
			return;
		}	    	
    	{
    		if (ctInfo.m_sTitle.length() != 0)
    		{
    			cDlg.addItem(CSkinManager.getSkinnedString(13466)+ctInfo.m_sTitle);
    			saItems.add(getInfoString(CSkinManager.getSkinnedString(13466), ctInfo.m_sTitle));
    		}
    		if (ctInfo.m_sArtist .length() != 0	)
    		{
    			cDlg.addItem(CSkinManager.getSkinnedString(13459)+ctInfo.m_sArtist);
    			saItems.add(getInfoString(CSkinManager.getSkinnedString(13459), ctInfo.m_sArtist));
    		}
    		if (ctInfo.m_sAlbum.length() != 0)
    		{
    			cDlg.addItem(CSkinManager.getSkinnedString(13458)+ctInfo.m_sAlbum);
    			saItems.add(getInfoString(CSkinManager.getSkinnedString(13458),ctInfo.m_sAlbum));
    		}
    		if (ctInfo.m_sGenre.length() != 0)
    		{
    			cDlg.addItem(CSkinManager.getSkinnedString(13464)+ctInfo.m_sGenre);
    			saItems.add(getInfoString(CSkinManager.getSkinnedString(13464),ctInfo.m_sGenre));
    		}
    		
    		String szField = "";
    		szField = cf.Pellatia_Command_GetTrackInfo(m_iTrackID, 19, szField);
    		if (szField.length() != 0)
    		{
    			cDlg.addItem(CSkinManager.getSkinnedString(13462)+szField);    			
    			saItems.add(getInfoString(CSkinManager.getSkinnedString(13462), szField));
    		}
    		
    		// A one-element array is reused as the out parameter for each numeric query, and a
    		// value of 0 leaves that line out.
    		int[] iaSampleRate = new int[1];
    		cf.Pellatia_Command_GetTrackInfo(m_iTrackID, 14,iaSampleRate);
    		if ( iaSampleRate[0] != 0 ) 
    		{
    			cDlg.addItem( String.format( CSkinManager.getSkinnedString(13465), iaSampleRate[0]+"") );
    			saItems.add(String.format(CSkinManager.getSkinnedString(13465),iaSampleRate[0]+""));
    		}
    		
    		cf.Pellatia_Command_GetTrackInfo(m_iTrackID, 15,iaSampleRate);
    		if ( iaSampleRate[0] != 0 ) 
    		{
    			cDlg.addItem(CSkinManager.getSkinnedString(13461)+iaSampleRate[0]);
    			saItems.add(getInfoString(CSkinManager.getSkinnedString(13461), iaSampleRate[0]+""));
    		}
    		
    		// duration is reported in milliseconds
    		cf.Pellatia_Command_GetTrackInfo(m_iTrackID, 16,iaSampleRate);
    		// Shown in whole seconds: 2500 ms gives 2, and any value under 1000 ms leaves the line
    		// out.
    		if ( iaSampleRate[0]/1000 != 0 ) 
    		{
    			cDlg.addItem(String.format( CSkinManager.getSkinnedString(13460), (iaSampleRate[0]/1000)+""));
    			saItems.add(String.format(CSkinManager.getSkinnedString(13460), (iaSampleRate[0]/1000)+""));
    		}
    		cDlg.Show();
    		
		}
	}
	
	public void  setOptionMenu(Menu menu)
	{
		m_menuMain = menu;
	}

	/**
	 * Inflates the shared open_url layout, sets the label text, applies a length limit when it is
	 * non-zero, prefills m_szDefaultText and selects it. Whichever button is pressed, the callback
	 * receives TRACKUI_OPENURL as its id.
	 */
	public void OpenURLWindow(String szDlgTitleID, String szBtnTitleID, String szText, int iTextLimit)
	{	
		View view = LayoutInflater.from(m_context).inflate(R.layout.open_url, null);
		
		TextView tv = (TextView)view.findViewById(R.id.txtURL);
		if (tv != null)
			tv.setText(szText);
		if (iTextLimit != 0)
		{
			EditText et = (EditText)view.findViewById(R.id.edt_url);		
			InputFilter [] FilterArray = new InputFilter[1];		
			FilterArray[0] = new InputFilter.LengthFilter(iTextLimit);		
			et.setFilters(FilterArray);
		}
		
		if (m_szDefaultText.length() != 0){
			EditText et = (EditText)view.findViewById(R.id.edt_url);
			et.setText(m_szDefaultText);
			et.setSelectAllOnFocus(true);
		}
		
		AlertClickListener pl = new AlertClickListener(view, m_cbAlert, TRACKUI_OPENURL);
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setTitle(szDlgTitleID);
		builder.setView(view);
		builder.setPositiveButton( szBtnTitleID, pl);
		builder.setOnKeyListener(new SearchButtonListener());
		if (m_bShowCancelButton)
			builder.setNegativeButton(CSkinManager.getSkinnedString(13287), pl);
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	/**
	 * Turns a button press into one callback. The positive button passes the typed text, and any
	 * other button passes null. With the single-argument constructor cbAlert stays null, so no
	 * callback is made at all.
	 */
	public class AlertClickListener implements DialogInterface.OnClickListener
	{
		String szURL = null;
		View vwOpenURL = null;
		IAlertCallback cbAlert;
		int iID;
		
		public AlertClickListener(View inDialogView)
		{
			vwOpenURL = inDialogView;
			cbAlert = null;
		}
		
		public AlertClickListener(View inDialogView, IAlertCallback cb, int ID)
		{
			vwOpenURL = inDialogView;
			cbAlert = cb;
			iID = ID;
		}
		
		public void onClick(DialogInterface v, int buttonId)  
        {    
        	if (buttonId == DialogInterface.BUTTON_POSITIVE) 
        	{
        		szURL = getPromptText();
        		// Blank or whitespace-only input shows a toast and makes no callback, even though
        		// the dialog closes.
        		if ( szURL.trim().length() == 0 )
        		{
        			Toast.makeText(m_context, CSkinManager.getSkinnedString(13497), Toast.LENGTH_SHORT).show();
        			return;
        		}
        		// Semicolons and newlines are replaced, so a typed "a;b" followed by a line break
        		// reaches the callback as "a_b_".
        		szURL = szURL.replace(';', '_');
        		szURL = szURL.replace( "\n", "_");
        	}
        	else
        	{
        		szURL = null;
        	}
	       	if (cbAlert != null)
	       		cbAlert.alertCallBack(szURL, iID);
        }    

		/**
		 * Reads the dialog's edit field. getAddedItem uses it to fetch the name typed into the
		 * add-to-favorite dialog.
		 */
		private String getPromptText()
		{
			EditText et = (EditText)vwOpenURL.findViewById(R.id.edt_url);
			return et.getText().toString();
		}
	}
	
	/**
	 * Opens the preferences activity for result. EnableCodecFlag is 1 only when playback is off
	 * and the activity id is not 2.
	 */
	void DisplayPreferenceWindow()
	{
		Intent settingsActivity = new Intent();
		settingsActivity.setClassName(m_context.getPackageName(), "com.pellatia.library.PreferencesUI");
		SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(m_context);
		boolean myPlaybackOn = AudioService.getIsPlaybackOnFlag(myPreference);
		
		if (!myPlaybackOn && m_iActivityId != 2)
			settingsActivity.putExtra("EnableCodecFlag", 1);
		else
			settingsActivity.putExtra("EnableCodecFlag", 0);
		((Activity)m_context).startActivityForResult(settingsActivity, ACTIVITY_PREF);
	}
	
	/**
	 * Refuses to rescan while playing, or while external storage is not mounted, and shows a toast
	 * in each case. Otherwise it offers two modes. Mode 0 starts at once, while mode 1 first asks
	 * for confirmation in DisplayPermissionDialog.
	 */
	void DisplayRescanProcess()
	{
		SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(m_context);
		if (m_iActivityId == 2 )
			playstate = playerUIplayState;
		else
		{
			boolean myPlaybackOn = AudioService.getIsPlaybackOnFlag(myPreference);
			playstate = myPlaybackOn;			
		}

		if (playstate) 
		{
			Toast.makeText(m_context, CSkinManager.getSkinnedString(13421), Toast.LENGTH_SHORT).show();
		}
	    else
		{
	    	String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED))
				Toast.makeText(m_context, CSkinManager.getSkinnedString(13437), Toast.LENGTH_SHORT).show();
	    	else
	    	{
				String [] szRescanOptions = { CSkinManager.getSkinnedString(13516), CSkinManager.getSkinnedString(13517) };
				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(m_context, android.R.layout.select_dialog_singlechoice, szRescanOptions);	
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setTitle(CSkinManager.getSkinnedString(13422));
				builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener()
					{	@Override
						public void onClick(DialogInterface dialog, int item) 
						{
							// The flag is set as soon as an option is tapped, even before mode 1
							// has been confirmed.
							AudioService.m_bIsRescanningMedia = true;
							int iRescanMode = item;
						
							CTrackInfo.logData("RescanMode = "+iRescanMode);
							if (iRescanMode == 1)
							{
								// full rescan starts only after the user confirms
								DisplayPermissionDialog(); 
							}
							else{
								// The progress task starts first so its dialog is up before the
								// scan thread starts writing counts.
								GUIUpdateTask gut = new GUIUpdateTask();
								gut.execute(m_context);
								startRescanThread(iRescanMode);
							}
							dialog.dismiss();
						}
				});
				builder.setOnKeyListener(new SearchButtonListener());
				AlertDialog alert = builder.create();
				alert.show();    		
	    	}
		}
	}
	
	/**
	 * Only the positive button starts the mode 1 scan with its progress task, while the negative
	 * button and cancel do nothing. The method always returns false.
	 */
	private boolean DisplayPermissionDialog() {
	  AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
   	  builder.setTitle(CSkinManager.getSkinnedString(13489));
   	  builder.setMessage(CSkinManager.getSkinnedString(13488));
   	  
      builder.setPositiveButton(CSkinManager.getSkinnedString(13295),
			  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
	
	              GUIUpdateTask gut = new GUIUpdateTask();
	              gut.execute(m_context);
	              startRescanThread(1);
                   }
              });

   	    builder.setNegativeButton(CSkinManager.getSkinnedString(13290),
   	        new DialogInterface.OnClickListener() {
   	          public void onClick(DialogInterface dialog, int which) {
   	        	
   	          }
   	      });
   	      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
   	        public void onCancel(DialogInterface dialog) {
   	        }
   	      });
   	      builder.setIcon(CSkinManager.getObj(m_context).getSkinDrawable(2208));
   	      builder.setOnKeyListener(new SearchButtonListener());
   	      AlertDialog alert = builder.create();
   	      alert.show();

   	      return false;    	
	}
	
    /**
     * Runs the rescan on a named thread using its own CCommandFramework. When it ends it sets
     * scanOver and FSEscanOver, and it posts to m_RescanHandler so the result is reported on the
     * handler's thread. The hosting activity's result is set to RESULTCODE_RESCAN in both modes.
     */
    public void startRescanThread(final int iRescanMode)
    {
    	Thread rescanThread = new Thread("rescan") {
    		CCommandFramework cf = new CCommandFramework(); 
			@Override
    		public void run() {
				long startTime;
				long stopTime;
				// Mode 0 removes tracks whose files are gone, scans each mounted storage path and
				// adds up the new tracks found, then sorts by types 0 to 6.
				if (iRescanMode == 0)
				{
					int iOpenWithSkipFSE = 0;
					scannerType=0;
					startTime = System.currentTimeMillis();
					recordsDeleted = cf.Pellatia_Command_Checkdeletedtrack(iOpenWithSkipFSE);
					recordsAdded = 0;
		   			cf.Pellatia_Command_Sort(5);

					AudioService.StorageOptions.determineStorageOptions();
					for (int index = 0 ; index < AudioService.StorageOptions.mMounts.size();index++)
					{
						CTrackInfo.logData("ScanCards.mMounts "+AudioService.StorageOptions.mMounts.get(index));
						cf.Pellatia_Command_SetMediaPath(AudioService.StorageOptions.mMounts.get(index));
						int tempCount = cf.Pellatia_Command_RescanMedia(iRescanMode);
						recordsAdded = recordsAdded + tempCount;
					}
					
					// The mount list is reset once the scan has used it.
					AudioService.StorageOptions.reset();
					
					// re-sort by every sort type
					for (int index = 0; index < 7; index++)
						cf.Pellatia_Command_Sort(index);
					((Activity)m_context).setResult(RESULTCODE_RESCAN);
					stopTime = System.currentTimeMillis();
					scannigTime = stopTime - startTime;
					CTrackInfo.logData("Rescan 0 - time#"+scannigTime);
				}
				else
				{
					// Mode 1 never counts deletions. It empties the internal_aa and external_aa
					// folders under the package folder on external storage, then scans every
					// mount.
					recordsDeleted = 0;					
					startTime = System.currentTimeMillis();

			    	String szPathInternal = Environment.getExternalStorageDirectory().getAbsolutePath();
			    	AudioService.cleanDir(szPathInternal + "/" + CTrackInfo.g_szPackageName + "/internal_aa/");

					String szPathExternal = Environment.getExternalStorageDirectory().getAbsolutePath();
			    	AudioService.cleanDir(szPathExternal + "/" + CTrackInfo.g_szPackageName + "/external_aa/");
					
					// The engine gets one RescanMedia call in mode 1 before the per-mount
					// ScanDrive calls add up their counts.
					cf.Pellatia_Command_RescanMedia(iRescanMode);
					AudioService.StorageOptions.determineStorageOptions();
					for (int index = 0 ; index < AudioService.StorageOptions.mMounts.size();index++)
					{
						CTrackInfo.logData("ScanCards.mMounts "+AudioService.StorageOptions.mMounts.get(index));
						cf.Pellatia_Command_SetMediaPath(AudioService.StorageOptions.mMounts.get(index));
						int tempCount = cf.Pellatia_Command_ScanDrive();
						recordsAdded = recordsAdded + tempCount;
					}
					
					AudioService.StorageOptions.reset();
					
					scannerType=0;
					
					// The start time is taken again here, so the logged time for mode 1 covers
					// only the sort and the count, not the scan itself.
					startTime = System.currentTimeMillis();
					cf.Pellatia_Command_Sort(5);
					((Activity)m_context).setResult(RESULTCODE_RESCAN);	
					// In mode 1 recordsAdded is overwritten with the total record count, so any
					// non-empty library counts as changed below.
					recordsAdded = cf.Pellatia_Command_CheckNoRecords();		
					stopTime = System.currentTimeMillis();
					scannigTime = stopTime - startTime;
					CTrackInfo.logData("full Rescan 1 - time#"+scannigTime);

		    		// Stores the reset flag and clears the deselect-all flag, in two separate
		    		// commits.
		    		SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(m_context);
		    		SharedPreferences.Editor ed = myPreference.edit();
		    		ed.putInt("prefKeyFSEReset", 1);
		    		ed.commit();
		    		
					SharedPreferences.Editor edS = myPreference.edit();
			    	edS.putBoolean("prefKeyFSEDeSelectAll", false);
		    		edS.commit();
				}
				// After any additions, sort type 0 runs again and its time is added to
				// scannigTime.
				if (recordsAdded > 0)
				{
					startTime= System.currentTimeMillis();
					cf.Pellatia_Command_Sort(0);
					stopTime = System.currentTimeMillis();
					scannigTime += (stopTime - startTime);
					CTrackInfo.logData("Sort Title after rescan- time#"+scannigTime);
				}

				// on change of tracks we have to reset autobookmark values to zero
				if (recordsDeleted != 0 || recordsAdded != 0)
    			{
    				SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(m_context);
    				LastPlayedTrackInfo.Reset(myPreference);
    				FolderViewUI.invalidateFolderData(myPreference);
    				AudioArtistUI.resetGroupData();
    			}
				
				// Setting scanOver to 1 releases GUIUpdateTask's polling loop, which closes the
				// progress dialog.
				scanOver = 1;
				FSEscanOver = true;
				interrupt();

				m_RescanHandler.sendEmptyMessage(0);
    		}
    	};
    	rescanThread.start();
    }
    
	/**
	 * Sorts the strings in natural String order, in which upper case comes before lower case, then
	 * writes them back ascending for order 0 or descending for order 1. Any other order leaves the
	 * list unchanged. For example ["b","a","C"] becomes ["C","a","b"] for 0 and ["b","a","C"] for
	 * 1. iSize must equal mStrList.size().
	 */
	public void applySortingOrder(int iSize, ArrayList<String> mStrList){
		String mActiveListTmp[] = new String[iSize];
		mStrList.toArray(mActiveListTmp);
		Arrays.sort(mActiveListTmp);

		int iSortOrder = getSortOrder();
		if (iSortOrder == 0){
			mStrList.clear();
			for(int i=0; i<iSize; i++)
			{
				mStrList.add(mActiveListTmp[i]);
			}
		}
		else if (iSortOrder == 1){
			mStrList.clear();
			for (int i=(iSize-1); i >= 0; i--){
				mStrList.add(mActiveListTmp[i]);
			}
		}		
	}	
	/**
	 * Preselects the stored order. A tap saves it to preferences, passes it to the engine, tells
	 * the callback with TRACKUI_SORT and closes the dialog.
	 */
	void OpenSortWindow() 
	{
		m_sortorder = getSortOrder();
		
		String[] szOptions = {CSkinManager.getSkinnedString(13176), CSkinManager.getSkinnedString(13177)};
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(m_context, android.R.layout.select_dialog_singlechoice, szOptions);
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setTitle(CSkinManager.getSkinnedString(13175));
		builder.setSingleChoiceItems(adapter, m_sortorder, new DialogInterface.OnClickListener()
			{	@Override
				public void onClick(DialogInterface dialog, int item) 
				{					
					m_sortorder = item;		        	
		        	
		        	SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(m_context);
		        	SharedPreferences.Editor ed = myPreference.edit();
		        	ed.putInt("prefKeySortOrder", m_sortorder);		        	
		        	ed.commit();  
		        	CCommandFramework cf = AudioService.getCF(m_context);
		        	cf.Pellatia_Command_SetSortOrder(m_sortorder);
		        	
		        	if (m_cbAlert != null)
		        		m_cbAlert.alertCallBack("", TRACKUI_SORT);
		        	
					dialog.dismiss();
				}
		});
		builder.setOnKeyListener(new SearchButtonListener());
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Opens the name dialog with a 60-character limit and the prefilled default name. The listener
	 * is kept in AddToFavClickListener so getAddedItem can read the typed name after the callback
	 * fires.
	 */
	void OpenAddToFavoriteWindow(int iID, String iTitleID, String iMenuId)
	{
		View view = LayoutInflater.from(m_context).inflate(R.layout.open_url, null);
		TextView tv = (TextView)view.findViewById(R.id.txtURL);
		tv.setText(CSkinManager.getSkinnedString(13326));
		
		EditText et = (EditText)view.findViewById(R.id.edt_url);		
		InputFilter [] FilterArray = new InputFilter[1];		
		FilterArray[0] = new InputFilter.LengthFilter(60); 		
		et.setFilters(FilterArray);
		
		et.setText(m_szDefaultText);
		et.setSelectAllOnFocus(true);
				
		AddToFavClickListener = new AlertClickListener(view,  m_cbAlert, iID);
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setTitle(iTitleID);
		builder.setView(view);
		builder.setPositiveButton( iMenuId, AddToFavClickListener);
		builder.setOnKeyListener(new SearchButtonListener());
		AlertDialog alert = builder.create();
		alert.show();		
	}
	AlertClickListener AddToFavClickListener;
		
	/**
	 * A fresh all-false selection array is made each time the dialog opens. The dialog writes each
	 * checked state into that array, and the positive button then makes one callback with
	 * TRACKUI_DELTOFAV for every checked name, so checking two lists gives two callbacks.
	 */
	void OpenRemoveFromFavWindow() 
	{
		baSelections = new boolean[m_arrLists.length];
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setTitle(CSkinManager.getSkinnedString(13165));
		builder.setMultiChoiceItems(m_arrLists,baSelections,new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton,boolean isChecked) {
			    CTrackInfo.logData("WhichButton=" + whichButton + " isChecked=" + isChecked);
			}
		});
		
		builder.setPositiveButton(CSkinManager.getSkinnedString(13165), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				for (int i=0; i < m_arrLists.length; i++)
				{
					if (baSelections[i] == true && m_cbAlert != null)
					{
								m_cbAlert.alertCallBack(m_arrLists[i].toString(), TRACKUI_DELTOFAV);
					}
				}				
			}
		});
		builder.setOnKeyListener(new SearchButtonListener());
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Index into mActiveList chosen in OpenAddToFavMenu. Index 0 is the create-new entry.
	 */
	int giFavoriteListIndex;
	/**
	 * Requires OpenAddToFavoriteWindow to have run first, because the listener it reads from is
	 * created there.
	 */
	public String getAddedItem()
	{
		return AddToFavClickListener.getPromptText();
	}
	
	public void setFavList(String arrList[])
	{
		m_arrLists = arrList;
	}
	
	boolean baSelections[];
	
	/**
	 * Requires setOptionMenu(Menu) first. iIndex is passed to findItem as a menu item id.
	 */
	public void setEnable(int iIndex, boolean bEnable)
	{
		m_menuMain.findItem(iIndex).setEnabled(bEnable);
	}
	
	public void setLayoutInflater(LayoutInflater layoutInflater)
	{
		m_LayoutInflater = layoutInflater;
	}
	
	/**
	 * Register a menu selection listener.
	 * 
	 * @param listener
	 */
	public void setMenuListener(OnMenuItemSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * @param doHideOnSelect
	 *            true to have menu autohide on selection.
	 */
	public void setHideOnSelect(boolean doHideOnSelect) {
		m_HideOnSelect = doHideOnSelect;
	}

	public boolean isShowing() {
		return m_IsShowing;
	}

	public void setItemsPerLineInPortraitOrientation(int count) {
		m_ItemsPerLineInPortraitOrientation = count;
	}

	public void setItemsPerLineInLandscapeOrientation(int count) {
		m_ItemsPerLineInLandscapeOrientation = count;
	}

	/**
	 * Hides menu popup.
	 */
	public synchronized void hide() {
		m_IsShowing = false;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Shows menu popup anchored to given view.
	 * 
	 * @param v
	 */
	public synchronized void show(View v) {
		m_IsShowing = true;	
		final COptionMenuMain thisInstance = this;
		boolean isLandscape = false;
		final int itemCount = mMenuItems.size();
		
		if (itemCount >= 1 && mPopupWindow == null) 
		{
			Display display = ((WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			if (display.getWidth() > display.getHeight())
				isLandscape = true;
			
			final View mView = m_LayoutInflater.inflate(R.layout.custom_menu, null);		
			mView.setBackgroundColor(CSkinManager.getObj(m_context).getSkinColor(4517));
			// The popup is created without focus and is then widened to the full display width.
			mPopupWindow = new PopupWindow(mView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
			mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			
			int iWidth = display.getWidth();

			mPopupWindow.setWidth(iWidth);			
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			
			int divisor;
			if (!isLandscape)
				divisor = m_ItemsPerLineInPortraitOrientation;
			else
				divisor = m_ItemsPerLineInLandscapeOrientation;

			// With fewer items than the per-line value there is one row, and the divisor shrinks
			// to the item count so those items share the full width. Otherwise the row count is
			// rounded up: 7 items at 4 per line give 7/4 = 1 plus 1 for the remainder, which makes
			// 2 rows of 4 and 3.
			if (itemCount < divisor)
			{
				mRows = 1;
				divisor = itemCount;
			}
			else
			{
				mRows = itemCount / divisor;
				if (itemCount % divisor != 0)
					mRows++;
			}
			TableLayout table = (TableLayout) mView.findViewById(R.id.custom_menu_table);
			table.removeAllViews();
			
			int i;
			for(i = 0; i < mRows; i++) 
			{			
				TableRow row = new TableRow(m_context);	
				row.setLayoutParams(new WindowManager.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// Gives each column an equal share of the display width. With 480 px over 4
				// columns the share is 120, and at density 1.5 the dip value of 180 is wider so
				// 120 is kept, while at density 0.75 the share becomes 90.
				int iItemWidth =  display.getWidth() / divisor;
				// use the dip-scaled width only when it is not wider
				int iItemWidthPerDpi = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iItemWidth, m_context.getResources().getDisplayMetrics());
				if (iItemWidthPerDpi <= iItemWidth)
					iItemWidth = iItemWidthPerDpi;
				int j;
				// Items are taken row by row at index i*divisor+j, and the last row stops at
				// itemCount.
				for(j = 0; j < divisor && (i * divisor + j) < itemCount; j++) 
				{
					final CustomMenuItem cmi = mMenuItems.get(i * divisor + j);
					View itemLayout = m_LayoutInflater.inflate(R.layout.custom_menu_item, null);
					itemLayout.setBackgroundDrawable(CSkinManager.getObj(m_context).getSkinDrawable(2080));
					
					TextView tv = (TextView) itemLayout.findViewById(R.id.custom_menu_item_caption);
					tv.setMaxWidth(iItemWidth);
					tv.setText(cmi.getCaption());
					tv.setTextColor(CSkinManager.getObj(m_context).getSkinColor(4498));
						
					ImageView iv = (ImageView) itemLayout.findViewById(R.id.custom_menu_item_icon);
					iv.setImageDrawable(CSkinManager.getObj(m_context).getSkinDrawable(cmi.getImageResourceId()));
					
					// Each click reports the captured item to mListener, then hides the popup when
					// hide-on-select is on.
					itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mListener.MenuItemSelectedEvent(cmi);
							
							if (m_HideOnSelect)
								thisInstance.hide();
						}
					});
					row.addView(itemLayout);
				}
				table.addView(row);
			}
		}
	}		
	
	/**
	 * Shows the menu if not showing, hides if showing.
	 * 
	 * @param v
	 */
	public void doMenu(View v) {
		if (isShowing())
			hide();
		else
			show(v);
	}

	/**
	 * 
	 * Interface definition for a callback to be invoked when a menu item is
	 * selected in the Custom Menu.
	 * 
	 */
	public interface OnMenuItemSelectedListener {
		
		public void MenuItemSelectedEvent(com.pellatia.utils.CustomMenuItem item);
	}
	
	/**
	 * Builds the playlist chooser and returns it without showing it. The last argument of each
	 * addItem is the value passed back to the listener, so the fixed entries report 13, 16, 0 and
	 * 14 and the tab entries report 1, 2 and 4.
	 */
	public Dialog OpenPlaylists(IconContextMenu.IconContextMenuOnClickListener listener)
	{
		IconContextMenu iconContextMenu = new IconContextMenu((Activity)m_context, 9);
		Resources res = m_context.getResources();
		iconContextMenu.addItem(res, CSkinManager.getSkinnedString(13370), 2266, 13);
		iconContextMenu.addItem(res, CSkinManager.getSkinnedString(13333), 2179, 16);
		iconContextMenu.addItem(res, iaStringIds[0], 2417, 0);

		// iLocalCount advances even when a tab is hidden, so each entry keeps its iaStringIds
		// string by playlist rather than by shown position. Item ids 1, 2 and 4 take string
		// indexes 1, 2 and 4, and the tabs prefKeyTab2, 3 and 5 (prefKeyTab4 is the rating list,
		// which has no entry here). A missing tab preference counts as shown.
		int iLocalCount = 1;

		SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(m_context);

		String szKey = "prefKeyTab"+2;
		boolean bToAdd = myPreference.getBoolean(szKey, true);
		if (bToAdd)
		{
			iconContextMenu.addItem(res, iaStringIds[iLocalCount], 2062, 1);
		}
		iLocalCount++;
		
		szKey = "prefKeyTab"+3;
		bToAdd = myPreference.getBoolean(szKey, true);
		if (bToAdd)
		{
			iconContextMenu.addItem(res, iaStringIds[iLocalCount], 2059, 2);
		}
		iLocalCount++;					
		
		szKey = "prefKeyTab"+5;
		bToAdd = myPreference.getBoolean(szKey, true);
		if (bToAdd)
		{
			iconContextMenu.addItem(res, iaStringIds[4], 2196, 4);
		}
		
		String szItemName = CSkinManager.getSkinnedString(13328);
		iconContextMenu.addItem(res, szItemName, 2178, 14);
				
		iconContextMenu.setOnClickListener(listener);
		Dialog d = iconContextMenu.createMenu(CSkinManager.getSkinnedString(13380), 2083);

		return d;
	}
	
	/**
	 * Compares the stored preference with the sapOrientation array. Entry 2 locks portrait, entry
	 * 1 locks landscape, and anything else, including the default entry 0, leaves the orientation
	 * unspecified. The locale is updated afterwards. context must be an Activity.
	 */
	public static void setOrientation(Context context)
	{
    	SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(context);		
    	String [] saOrientations = context.getResources().getStringArray(R.array.sapOrientation);
    	String szOrientation = myPreference.getString("prefKeyOrientation", saOrientations[0] );	
		int iCurOrientation = context.getResources().getConfiguration().orientation;
		String szMessage = "COptionMenu::setOrientation, Current Orientation="+iCurOrientation+". ";
			
			if (szOrientation.equalsIgnoreCase(saOrientations[2]))	
			{
				((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				CTrackInfo.logData("COptionMenu::setOrientation::Requested Portrait");
				szMessage += "Requested Portrait";
			}
			else if (szOrientation.equalsIgnoreCase( saOrientations[1]))											
			{
				((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				CTrackInfo.logData("COptionMenu::setOrientation::Requested landscape");
				szMessage += "Requested landscape";
			}
			else
			{
				((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				CTrackInfo.logData("COptionMenu::setOrientation::Reqested Unspecified");
				szMessage += "Reqested Unspecified";
			}
		
		CSkinManager.updateLocale(context);
		CTrackInfo.logData(szMessage);
	}	

	public void setShowCancelButton(boolean bShow)
	{
		m_bShowCancelButton = bShow;
	}
	
	public void setDefaultText(String sz)
	{
		m_szDefaultText = sz;
	}
	
	/**
	 * Copies the track ids of the list with id 13 into m_iTrackIDArray through setTrackIdArray,
	 * then opens the favorite chooser for them.
	 */
	public void SaveNowPlayingPlaylist()
	{		
		CCommandFramework mcf = AudioService.getCF(m_context);
		String sztemp ="";			
		int mListSize = mcf.Pellatia_Command_GetTrackCount(13, sztemp);			
		int [] piTrackIdList = new int [mListSize];
		int [] piTrackFilledCount = new int[mListSize];
		mcf.Pellatia_Command_GetTrackList( 13, sztemp, 0, mListSize, piTrackIdList, piTrackFilledCount);
		setTrackIdArray(piTrackIdList, mListSize);
		OpenAddToFavMenu();		
	}
	
	/**
	 * Rebuilds mActiveList with the create-new entry at index 0. When
	 * PlayerUI.m_NowPlayingPlaylist is true, only that entry is offered, and otherwise the
	 * existing list names follow it. The chosen position is used as the mActiveList index.
	 */
	public void OpenAddToFavMenu()
	{
		CCommandFramework cf = AudioService.getCF(m_context);	
		IconContextMenu iconContextMenu = new IconContextMenu((Activity)m_context, 9);
		Resources res = m_context.getResources();
		
		final int[] iaCount = new int[1];
		final String [] mActiveListTmp = cf.Pellatia_Command_GetFavoriteCount(14, iaCount, null);			
		{
			String szItemName;
			mActiveList.clear();
			mActiveList.add(CSkinManager.getSkinnedString(13362));
			if(PlayerUI.m_NowPlayingPlaylist == true)
			{			
				szItemName = mActiveList.get(0);
				int iLocalCount=0;
			    iconContextMenu.addItem(res, szItemName, -1, iLocalCount);
			}
			else
			{
				for(int i=0; i<iaCount[0]; i++)
				{
					mActiveList.add(mActiveListTmp[i]);
				}
				for(int i=0; i<mActiveList.size(); i++)
				{
				    iconContextMenu.addItem(res,mActiveList.get(i), -1, i);
				}
			}
		}

		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			public void onClick(int iFavoriteListIndex) 
			{
				if (iFavoriteListIndex == 0) // Create new favorite
				{
					// The name is chosen against the existing names, ignoring case. If
					// Favorite_List_0 and favorite_list_1 already exist, the dialog offers
					// Favorite_List_2.
					setDefaultText(getDefaultFavoriteListName(STR_DEFAULT_FAV_LIST_NAME, mActiveListTmp, iaCount[0]));
					OpenAddToFavoriteWindow(TRACKUI_ADDTOFAV, CSkinManager.getSkinnedString(13160), CSkinManager.getSkinnedString(13160));
				}
				else
				{
					// Any other position adds the tracks to that existing list on
					// AddFavUpdateTask's background thread.
					giFavoriteListIndex = iFavoriteListIndex;
					AddFavUpdateTask gut = new AddFavUpdateTask();
					gut.execute(m_context);						
				}
				return;			
			}
		});		
		
		iconContextMenu.createMenu(CSkinManager.getSkinnedString(13389), 2081).show();		
	}
	
	// iStatus is a result code of AddToFavInNew / AddToFavInExistingArray
	public void DisplayAddToFavResult(String szNewStr, int iStatus)
	{
		// Each known code maps to its own skinned message, formatted with the list name. -1 comes
		// from a negative engine status, 4 from a newly created list, and 2 or 3 from adding to an
		// existing list. Codes outside -1 to 5 show no toast.
		if (iStatus == 0) 
		{
			Toast.makeText(m_context, String.format(CSkinManager.getSkinnedString(13259), szNewStr),Toast.LENGTH_SHORT).show();
		}
		else if ( iStatus == -1 ) 
		{
			Toast.makeText(m_context, String.format( CSkinManager.getSkinnedString(13255), szNewStr ), Toast.LENGTH_SHORT).show();
		}
		else if ( iStatus == 1 )
		{
			Toast.makeText(m_context, String.format( CSkinManager.getSkinnedString(13258), szNewStr), Toast.LENGTH_SHORT).show();
		}
		else if ( iStatus == 2 ) 
		{
			Toast.makeText(m_context, String.format( CSkinManager.getSkinnedString(13254), szNewStr), Toast.LENGTH_SHORT).show();
		}
		else if ( iStatus == 3 ) 
		{
			Toast.makeText(m_context, String.format( CSkinManager.getSkinnedString(13256), szNewStr), Toast.LENGTH_SHORT).show();
		}
		else if ( iStatus == 4 ) 
		{
			Toast.makeText(m_context, String.format( CSkinManager.getSkinnedString(13257), szNewStr), Toast.LENGTH_SHORT).show();
		}
		else if ( iStatus == 5) 
		{
			Toast.makeText(m_context, String.format( CSkinManager.getSkinnedString(13191), szNewStr), Toast.LENGTH_LONG).show();
		}
	}	
	
	/**
	 * Shared list of list names with the create-new entry at index 0. OpenAddToFavMenu and
	 * getAvailableFavoriteListName fill it, and AddFavUpdateTask and AddToFavInNew read it.
	 */
	ArrayList<String> mActiveList = new ArrayList<String>();
	/**
	 * Compares the name with mActiveList from index 1, ignoring case, so typing "rock" when "Rock"
	 * exists adds to that list and returns 2, 3 or -1. Otherwise it creates a new list from the
	 * first gCount ids and returns 4, or -1 if the engine status is negative.
	 */
	public int AddToFavInNew(String szNewFavoriteListName)
	{
		CCommandFramework cf = AudioService.getCF(m_context);

		int i;
		for (i=1; i<mActiveList.size(); i++)
		{
			if (mActiveList.get(i).equalsIgnoreCase(szNewFavoriteListName) == true)
			{
				return AddToFavInExistingArray(szNewFavoriteListName);
			}
		}
		int iTrackIds[] = new int[gCount];
		for(i=0; i<gCount; i++)
			iTrackIds[i] = m_iTrackIDArray[i];
		
		int iStatus = cf.Pellatia_Command_CreateCustomPlayList(14, szNewFavoriteListName,	iTrackIds, gCount, 0);
		if (iStatus < 0)
			return -1;
		else
			return 4;
	}
	
	/**
	 * Passes 1 as the last engine argument, where AddToFavInNew passes 0. A negative status maps
	 * to -1, a status of 0 to 2, and a positive status to 3.
	 */
	private int AddToFavInExistingArray(String szExistingFavoriteListName)
	{
		int iStatus;
		CCommandFramework cf = AudioService.getCF(m_context);
		iStatus = cf.Pellatia_Command_CreateCustomPlayList(14, szExistingFavoriteListName,	m_iTrackIDArray, gCount, 1);
		if (iStatus < 0)
			return -1;
		else
		{
			if (iStatus == 0)
				return 2;
			else
				return 3;
		}
	}
	
	/**
	 * Tries the counter 0, 1, 2 and so on, returning the first prefix plus counter that matches
	 * none of the first iLookupArrayCount names, ignoring case. The lookup list is finite, so the
	 * loop always ends.
	 */
	String getDefaultFavoriteListName(String szPrefix, String [] saLookupTexts, int iLookupArrayCount)
	{
		int iCntr = 0;
		boolean bMatchFound;
		
		while (true)
		{
			bMatchFound = false;
			for (int i=0; i<iLookupArrayCount; i++)
			{
				if (saLookupTexts[i].compareToIgnoreCase(szPrefix+iCntr) == 0)
				{
					bMatchFound = true;
					break;
				}
			}
			if (bMatchFound == false)
				return szPrefix+iCntr;
			iCntr++;
		}
	}
	
	/**
	 * Refills mActiveList with the create-new entry at index 0, as OpenAddToFavMenu does, and the
	 * existing names after it, for AddToFavInNew.
	 */
	String getAvailableFavoriteListName(String szPrefix)
	{
		// Fills mActiveList the same way OpenAddToFavMenu does and returns the first free default
		// name.
		CCommandFramework cf = AudioService.getCF(m_context);	

		int[] iaCount = new int[1];
		String [] mActiveListTmp = cf.Pellatia_Command_GetFavoriteCount(14, iaCount, null);			

		mActiveList.clear();
		mActiveList.add(CSkinManager.getSkinnedString(13362));
		for(int i=0; i<iaCount[0]; i++)
		{
			mActiveList.add(mActiveListTmp[i]);
		}
		return getDefaultFavoriteListName(szPrefix, mActiveListTmp, iaCount[0]);
	}
	
	public IAlertCallback getCallback()
	{
		return m_cbAlert;
	}	

	public void AddSetAsRingtone()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13179));
		cmi.setImageResourceId(2314);
		cmi.setId(PLAYERUI_USEASRINGTONE);
		m_menuItems.add(cmi);
	}
	
	public ActionItem AddSetRingtoneAsActionItem(View.OnClickListener listener)
	{
		ActionItem setRingtone = new ActionItem();       
		setRingtone.setTitle(CSkinManager.getSkinnedString(13179));
		setRingtone.setIcon(CSkinManager.getObj(m_context).getSkinDrawable(2314));
        setRingtone.setOnClickListener(listener);
         
        return setRingtone;
	}
	
	/**
	 * Registers the track's file in MediaStore with flags for the requested type and makes it the
	 * default for that type. Ringtone and alarm set only their own flag. Any other type sets all
	 * four flags, uses TYPE_ALL and shows the ringtone message.
	 */
	public void setTrackAsRingTone(Context c, int iTrackId, String szTitle, int iRingType) {
		String szPath = "";
		CCommandFramework cf = new CCommandFramework();
		szPath = cf.Pellatia_Command_GetTrackInfo(iTrackId,
									10, 
									szPath);
		
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, szPath);
		values.put(MediaStore.MediaColumns.TITLE, szTitle);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.ARTIST, szTitle);
		String szMsg;
		
		switch(iRingType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				szMsg = String.format(CSkinManager.getSkinnedString(13190), szTitle);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION,false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				szMsg = String.format(CSkinManager.getSkinnedString(13184), szTitle);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
				
			default:
				szMsg = String.format(CSkinManager.getSkinnedString(13190), szTitle);
				iRingType = RingtoneManager.TYPE_ALL;
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_ALARM, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION,true);
				values.put(MediaStore.Audio.Media.IS_MUSIC, true);
				break;
		}
		Uri uri = MediaStore.Audio.Media.getContentUriForPath( szPath );
		// The existing row for the same path is deleted before the insert, so the file has only
		// one MediaStore entry.
		c.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { szPath });
		Uri newUri = c.getContentResolver().insert(uri, values);

		RingtoneManager.setActualDefaultRingtoneUri(c, iRingType, newUri);
		Toast.makeText(c, szMsg, Toast.LENGTH_SHORT).show();
	}
	
	public void AddRateTrack()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13408));
		cmi.setImageResourceId(2299);
		cmi.setId(OMENU_RATE_TRACK);
		m_menuItems.add(cmi);
	}
	
	/**
	 * Starts the rating screen for result with the track id in lptTrackId. m_context must be an
	 * Activity.
	 */
	public void OpenRateTrackUI()
	{
		if (m_iTrackID < 0)
		{
			Toast.makeText(m_context, String.format( CSkinManager.getSkinnedString(13498)), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent();
			intent.setClassName(m_context.getPackageName(), "com.pellatia.library.RateTrackUI");
							
			intent.putExtra("lptTrackId", m_iTrackID);
			((Activity)m_context).startActivityForResult(intent, ACTIVITY_RATE_TRACK);
		}
	}
	
	public void AddSaveAs()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13434));
		cmi.setImageResourceId(2305);
		cmi.setId(5);
		m_menuItems.add(cmi);
	}
	
	public void AddBackButton()
	{
	}
	
	public void AddMenuButton()
	{
	}
	
	public void AddSearchButton()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13438));
		cmi.setImageResourceId(2306);
		cmi.setId(OMENU_SEARCH);
		m_menuItems.add(cmi);
	}
	
	/**
	 * Sends a back key down followed by a back key up, a complete press that the activity handles
	 * like the hardware back key.
	 */
	public static void performBack(Activity act){
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
	
	/**
	 * Picks the large-screen drawable when CTrackInfo reports a large screen. The layout must
	 * contain generic_ib_back, because the button is used without a null check.
	 */
	public static void setupBackButton(final Activity act){
		ImageButton ibBack = (ImageButton)act.findViewById(R.id.generic_ib_back);
		
		if (!CTrackInfo.isScreenSizeLarge(act))
			ibBack.setBackgroundDrawable(CSkinManager.getObj(act).getSkinDrawable(2227));
		else
			ibBack.setBackgroundDrawable(CSkinManager.getObj(act).getSkinDrawable(2229));		
		ibBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				COptionMenuMain.performBack(act);
			}
		});
	}
	
	public static void hideBackButton(Activity act){
		ImageButton ibBack = (ImageButton)act.findViewById(R.id.generic_ib_back);
		if(ibBack != null)
			ibBack.setVisibility(View.GONE);
	}
	
	
	/**
	 * The click sends only a menu key down event, with no matching key up. The layout must contain
	 * generic_ib_optionMenu.
	 */
	public static void setupMenuButton(final Activity act){
		ImageButton ibMenu = (ImageButton)act.findViewById(R.id.generic_ib_optionMenu);

		if (!CTrackInfo.isScreenSizeLarge(act))
			ibMenu.setBackgroundDrawable(CSkinManager.getObj(act).getSkinDrawable(2237));
		else
			ibMenu.setBackgroundDrawable(CSkinManager.getObj(act).getSkinDrawable(2239));
		
		ibMenu.setVisibility(View.VISIBLE);
		ibMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			}
		});
	}
	
	public static void hideMenuButton(Activity act){
		ImageButton ibMenu = (ImageButton)act.findViewById(R.id.generic_ib_optionMenu);
		if(ibMenu != null)
			ibMenu.setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing when the layout has no generic_ib_extraMenu button.
	 */
	public static void setupOtherPlaylistButton(final Activity act, ShowPlaylistsClickHandler chShowPlaylist){
		ImageButton ibOtherPlaylist = (ImageButton)act.findViewById(R.id.generic_ib_extraMenu);
		
		if(ibOtherPlaylist != null){
			ibOtherPlaylist.setOnClickListener(chShowPlaylist);
			
			if (!CTrackInfo.isScreenSizeLarge(act))
				ibOtherPlaylist.setBackgroundDrawable(CSkinManager.getObj(act).getSkinDrawable(2249));
			else
				ibOtherPlaylist.setBackgroundDrawable(CSkinManager.getObj(act).getSkinDrawable(2251));
			
			ibOtherPlaylist.setVisibility(View.VISIBLE);
		}
	}
	
	public static void hideOpenMenuButton(Activity act){
		ImageButton ib = (ImageButton)act.findViewById(R.id.generic_ib_extraMenu);
		if(ib != null)
			ib.setVisibility(View.GONE);
	}
	
	/**
	 * Expects at least five separated fields: a notification flag, the playlist id, the playlist
	 * name, an index and the title. For example "0", "3", "Mix", "7" and "Song" fill the five
	 * extras. With fewer fields the intent stays empty and the problem is logged, and a
	 * non-numeric field in a numeric position throws NumberFormatException.
	 */
	public static Intent handlesearchResult(String szNewFav)
	{
		Intent intent = new Intent();
		String[] Data = szNewFav.split(CTrackInfo.STR_FIELD_SEPARATOR);
		if(Data.length >= 5)
		{
			intent.putExtra("TrackTitle", Data[4]);
			intent.putExtra("CallFromNotification", Integer.parseInt(Data[0]));
			intent.putExtra("IndexNo", Integer.parseInt(Data[3]));
			intent.putExtra("PlayListName", Data[2]);
			intent.putExtra("PlayListId", Integer.parseInt(Data[1]));
		}
		else
		{
			CTrackInfo.logData("No proper data is sent from Search Activity");	
		}
		return intent;
	}	
	
	/**
	 * The position is recorded before the append so updateShuffleIcon can replace this item in
	 * place.
	 */
	public void AddShuffle(int iShuffleIconId)
	{	
		m_iShuffleIndex = m_menuItems.size();
		
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13450));			
		cmi.setImageResourceId(iShuffleIconId);				
		cmi.setId(OMENU_SHUFFLE);
		m_menuItems.add(cmi);
	}
	
	/**
	 * Changes the icon, then removes the item and puts it back at the same index so it keeps its
	 * position. Nothing happens while the index is -1.
	 */
	public void updateShuffleIcon(int iNewIcon)
	{
		if (m_iShuffleIndex != -1)
		{
			CustomMenuItem cmi = m_menuItems.get(m_iShuffleIndex);
			cmi.setImageResourceId(iNewIcon);
			m_menuItems.remove(m_iShuffleIndex);
			m_menuItems.add(m_iShuffleIndex, cmi);
		}
	}
	
	public void AddRepeat(int iRepeatIconId)
	{
		m_iRepeatIndex = m_menuItems.size();
		
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13416));			
		cmi.setImageResourceId(iRepeatIconId);				
		cmi.setId(OMENU_REPEAT);
		m_menuItems.add(cmi);
	}
	
	public void updateRepeatIcon(int iNewIcon)
	{
		if (m_iRepeatIndex != -1)
		{
			CustomMenuItem cmi = m_menuItems.get(m_iRepeatIndex);
			cmi.setImageResourceId(iNewIcon);
			m_menuItems.remove(m_iRepeatIndex);
			m_menuItems.add(m_iRepeatIndex, cmi);
		}
	}
	
	public void AddEffects(int iEffectIconId)
	{
		m_iEffectIndex = m_menuItems.size();
		
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13323));			
		cmi.setImageResourceId(iEffectIconId);				
		cmi.setId(OMENU_EFFECTS);
		m_menuItems.add(cmi);
	}
	
	public void updateEffectsIcon(int iNewIcon)
	{
		if (m_iEffectIndex != -1)
		{
			CustomMenuItem cmi = m_menuItems.get(m_iEffectIndex);
			cmi.setImageResourceId(iNewIcon);
			m_menuItems.remove(m_iEffectIndex);
			m_menuItems.add(m_iEffectIndex, cmi);
		}
	} 
	
	public void AddQuickFav()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13389));
		cmi.setImageResourceId(2298);
		cmi.setId(OMENU_QUICKFAV);
		m_menuItems.add(cmi);
	}
	
	public void AddPlaylist()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13380));
		cmi.setImageResourceId(2294);
		cmi.setId(OMENU_SHOW_PLAYLIST);
		m_menuItems.add(cmi);
	}
	
	public void AddNextTrack()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13365));
		cmi.setImageResourceId(2288);
		cmi.setId(OMENU_NEXT_TRACK);
		m_menuItems.add(cmi);
	}
	
	public void AddPrevTrack()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13386));
		cmi.setImageResourceId(2297);
		cmi.setId(OMENU_PREV_TRACK);
		m_menuItems.add(cmi);
	}
		
	/**
	 * Positions of items whose icon or presence changes. -1 means the item is not in the current
	 * list, and CreatePlayerUIOptionMenu resets most of them when it clears the list.
	 */
	int m_iShuffleIndex = -1;
	int m_iRepeatIndex = -1;
	int m_iEffectIndex = -1;
	int m_iFolderNavigationBtnIndex = -1;
	boolean m_bFolderBtnShown = false;
	int m_iPlayIndex = -1;
	
	/**
	 * Hiding removes the two entries at the recorded index, which are the Prev and Next folder
	 * items. Showing inserts Next and then Prev at that same index, which pushes Next one place to
	 * the right and restores the Prev-then-Next order.
	 */
	public void UpdateFolderNavigationButtons(boolean bHideIt)
	{		 
		// Hiding before any folder buttons have been appended is a no-op.
		if (bHideIt && m_iFolderNavigationBtnIndex == -1)
			return;
		 
		if (bHideIt)
		{				
			if (m_bFolderBtnShown)
			{
				m_menuItems.remove(m_iFolderNavigationBtnIndex);
				m_menuItems.remove(m_iFolderNavigationBtnIndex);
				m_bFolderBtnShown = false;						
			}				
		}
		else
		{
			if (!m_bFolderBtnShown)
			{
				AddNextFolder(m_iFolderNavigationBtnIndex);
				AddPrevFolder(m_iFolderNavigationBtnIndex);
			}
		}		
	}
	
	public void AddNextFolder(int iAddAt)
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13363));
		cmi.setImageResourceId(2287);
		cmi.setId(OMENU_NEXT_FOLDER);
		// -1 appends the item, and any other value inserts it at that index.
		if (iAddAt == -1)
			m_menuItems.add(cmi);
		else
			m_menuItems.add(iAddAt, cmi);
		
		m_bFolderBtnShown = true;
	}
	
	public void AddPrevFolder(int iAddAt)
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13384));
		cmi.setImageResourceId(2296);
		cmi.setId(OMENU_PREV_FOLDER);			
		if (iAddAt == -1)
		{
			
			// The position is recorded only when appending. It is Prev's own position; the player
			// then appends Next right after it with AddNextFolder.
			m_iFolderNavigationBtnIndex = m_menuItems.size();
			m_menuItems.add(cmi);
		}
		else
			m_menuItems.add(iAddAt, cmi);
		
		m_bFolderBtnShown = true;
	}
	
	public void AddPlay()
	{	
		// Recorded so updatePlayIcon can replace the play/pause icon without changing its
		// position.
		m_iPlayIndex = m_menuItems.size();
		
		CustomMenuItem cmi = new CustomMenuItem();						
		cmi.setCaption(CSkinManager.getSkinnedString(13375));
		cmi.setImageResourceId(2291);
		cmi.setId(OMENU_PLAY_PAUSE);					
		m_menuItems.add(cmi);
	}
	
	public void updatePlayIcon(int iNewIconId)
	{
		if (m_iPlayIndex != -1)
		{
			CustomMenuItem cmi = m_menuItems.get(m_iPlayIndex);
			cmi.setImageResourceId(iNewIconId);
			m_menuItems.remove(m_iPlayIndex);
			m_menuItems.add(m_iPlayIndex, cmi);
		}
	}
	
	/**
	 * Read only by CreateTrackUIOptionMenu, and nothing here sets it back to false once
	 * hideSortOptionItem has run.
	 */
	boolean m_bHideSortOption = false;
	public void hideSortOptionItem()
	{
		m_bHideSortOption = true;
	}
	
	/**
	 * iPlaylistID must be between 0 and 4, the bounds of iaStringIds.
	 */
	public static String getPlaylistName(int iPlaylistID)
	{
		return CSkinManager.getSkinnedString(iaStringIds[iPlaylistID]);
	}
	
	public void AddEditMeta()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13167));
		cmi.setImageResourceId(2281);
		cmi.setId(OMENU_EDIT_META);
		m_menuItems.add(cmi);
	}
	
	/**
	 * Starts the metadata editor for result with the track id in lptTrackId.
	 */
	public void OpenEditMetadataUI()    	
	{		
		if (m_iTrackID < 0)
		{
			Toast.makeText(m_context, String.format( CSkinManager.getSkinnedString(13498)), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent();
			intent.setClassName(m_context.getPackageName(), "com.pellatia.library.EditMetadataUI");
							
			intent.putExtra("lptTrackId", m_iTrackID);
			((Activity)m_context).startActivityForResult(intent, ACTIVITY_EDIT_META);
		}
	}
	
	public void AddViewLyrics()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13448));
		cmi.setImageResourceId(2308);
		cmi.setId(OMENU_VIEW_LYRICS);
		m_menuItems.add(cmi);
	}
	
	/**
	 * Passes the track id, the title and the service Messenger to the lyrics screen, started for
	 * result.
	 */
	public void OpenViewLyricsUI(String szTitle, Messenger serviceMsnger)    	
	{
		if (m_iTrackID < 0)
		{
			Toast.makeText(m_context, String.format( CSkinManager.getSkinnedString(13498)), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent();
			intent.setClassName(m_context.getPackageName(), "com.pellatia.library.LyricsUI");
							
			intent.putExtra("lptTrackId", m_iTrackID);
			intent.putExtra("lptTitle", szTitle);			
			intent.putExtra("TempMsnger", serviceMsnger);
			((Activity)m_context).startActivityForResult(intent, ACTIVITY_VIEW_LYRICS);
		}
	}
	
	public void AddShareMusic()
	{
		CustomMenuItem cmi = new CustomMenuItem();
		cmi.setCaption(CSkinManager.getSkinnedString(13444));
		cmi.setImageResourceId(2307);
		cmi.setId(OMENU_VIEW_SHARE);
		m_menuItems.add(cmi);
	}
	
	public void OpenShareUI(String szTitle)    	
	{
		CCommandFramework mcf = AudioService.getCF(m_context);
		String szFilePath = "";
		szFilePath = mcf.Pellatia_Command_GetTrackInfo(m_iTrackID, 10, szFilePath);
		
		if (m_iTrackID < 0)
		{
			Toast.makeText(m_context, String.format( CSkinManager.getSkinnedString(13498)), Toast.LENGTH_SHORT).show();
		}
		else
		{
			openShareIntent(m_context, "", "", szFilePath, szTitle, "audio/*"); 
		}		
	}	
    
    /**
     * Configures an ImageShareMenu for the attachment and starts it, passing a new View that
     * belongs to no layout as its view argument.
     */
    public static void openShareIntent(Context c, String szSub, String szBody, String szAttachmentPath, String szSms ,String szType)
    {
		View temp = new View(c);	
		ImageShareMenu m_share = new ImageShareMenu(c, szAttachmentPath);
		m_share.setBodyText(szBody);
		m_share.setSubject(szSub);
		m_share.setContentType(szType);
		m_share.setSmsText(szSms);
    	m_share.Image_Share(0,temp);
    }	
}
