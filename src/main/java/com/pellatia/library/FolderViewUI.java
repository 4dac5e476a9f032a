/*
 * Lists the music library's folders and turns the chosen folder into custom playlist 21 for the
 * player and track screens. initFolderData fills static tables (folder names, indexes, track
 * counts and one sample track id per folder) from CCommandFramework, and reloads only after
 * invalidateFolderData sets m_iTrackCount back to -1. SetupFolderPlaylist, the skip methods and
 * the activity all read and change the shared static selection, so other screens can step through
 * folders without this activity running. Tapping a row opens TrackListUI and a long press offers
 * four quick actions. Results from child screens are mostly passed back to this screen's caller
 * before it finishes.
 */
package com.pellatia.library;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.clickhandlers.ShowPlaylistsClickHandler;
import com.pellatia.empNew.R;
import com.pellatia.utils.ActionItem;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.CustomMenuItem;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.RatePlayer;
import com.pellatia.utils.searchMusic;

/**
 * Receives dialog results through alertCallBack and option-menu picks through
 * MenuItemSelectedEvent; both are wired to mOptionMenu in onCreate.
 */
public class FolderViewUI extends ListActivity implements IAlertCallback, COptionMenuMain.OnMenuItemSelectedListener {

	public static final String STR_FOLDER_POSITION = "prefFolderPosition";
	/**
	 * External storage root; getView removes it from track paths so each row shows a folder path
	 * relative to storage.
	 */
	static final String STR_MEDIA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	static final String STR_DIR_SEPARATOR = "/";

	/**
	 * Indexed by folder position; comes from splitting the ';'-joined string returned with the
	 * folder data.
	 */
	static String[] 	m_saFolderNames; 
	/**
	 * These three tables get m_iTrackCount slots, room for one folder per track; the adapter reads
	 * only positions below m_iFolderCount.
	 */
	static int[] 		m_iaFolderIndexes; 
	/**
	 * Track ids of the folder last passed to SetupFolderPlaylist; getTrackIdFromIndex reads from
	 * it.
	 */
	static int[] 		m_iaTrackIdsInCurFolder;
	static int[] 		m_iaFolderTrackCount;
	/**
	 * One track id per folder, which getView uses to fetch that folder's album art and path.
	 */
	static int[] 		m_iaFolderTrackIds;


	/**
	 * Current folder; m_iSelectedPositionTemp keeps the value it had before the last
	 * SetupFolderPlaylist, so a cancelled pick can be rolled back.
	 */
	public static int m_iSelectedPosition = 0;
	public static int m_iSelectedPositionTemp = 0;
	static int m_iFolderCount = 0;
	/**
	 * -1 means the tables are not loaded; a library with 0 tracks stays at 0 and is not queried
	 * again until invalidateFolderData.
	 */
	static int m_iTrackCount = -1;
	static int m_FolderInitDone = 0;

	int childPosition = -1;


	FavListAdapter mMainListAdapter;
	COptionMenuMain mOptionMenu;
	QuickAction qa;
	View trackView;
	/**
	 * Row last long-pressed; the quick-action handlers read the folder at this position.
	 */
	int trackPosition;
	ActionItem Eq,BnT,enqueueToNP,playAfterCurrent;
	/**
	 * First visible row when a folder was opened; onResume scrolls back to it.
	 */
	int m_iLastItemIndex;
	String m_szPlaylistName;
	int m_iPlaylistID;
	TextView m_tvTitle;
	ShowPlaylistsClickHandler chShowPlaylist;

	/**
	 * Default thumbnail for rows whose folder has no usable album art.
	 */
	public static Bitmap mbmpMain;
	static CCommandFramework m_cf;
	private static Intent mIntent;

	SharedPreferences myPreference;

	/**
	 * Loads only while m_iTrackCount is negative. For example, with 120 tracks it allocates three
	 * 120-slot tables, lets GetFolderData fill them, and reads the real folder count from the
	 * returned slot.
	 */
	public static void initFolderData(SharedPreferences myPreference)
	{
		if(m_iTrackCount < 0)
		{
			m_cf = new CCommandFramework();
			m_iTrackCount = m_cf.Pellatia_Command_GetTrackCount(0, "All Tracks");
			if (m_iTrackCount > 0)
			{
				m_iaFolderIndexes = new int[m_iTrackCount];
				m_iaFolderTrackCount = new int[m_iTrackCount];
				m_iaFolderTrackIds = new int[m_iTrackCount];

				// One-element array that GetFolderData writes the folder count into, serving as an
				// output parameter.
				int[] iFolderCount = new int[1];
				String	szFolderNames = m_cf.Pellatia_Command_GetFolderData(m_iTrackCount, m_iaFolderIndexes, m_iaFolderTrackIds, m_iaFolderTrackCount, iFolderCount);
				m_iFolderCount = iFolderCount[0];
				m_saFolderNames =  szFolderNames.split(";");
				// getFolderPosition returns the in-memory field, so a reload keeps the current
				// selection.
				m_iSelectedPosition = getFolderPosition(myPreference);
				m_FolderInitDone = 1;
			}
		}
	}

	/**
	 * The next initFolderData call will query the library again; the selection goes back to the
	 * first folder.
	 */
	public static void invalidateFolderData(SharedPreferences myPreference)
	{
		m_iTrackCount = -1;
		m_iFolderCount = 0;
		resetFolderPosition(myPreference);
	}

	public static void resetFolderPosition(SharedPreferences myPreference)
	{
		m_iSelectedPosition = 0;
	}

	/**
	 * These position helpers keep the value only in the static field; their preferences argument
	 * is not read.
	 */
	public static int getFolderPosition(SharedPreferences myPreference)
	{
		return m_iSelectedPosition;
	}

	public static void setFolderPosition(int iFolderResumePosition,SharedPreferences myPreference)
	{
		m_iSelectedPosition = iFolderResumePosition;
	}

	/**
	 * Expects 0 <= iPosition < m_iFolderCount. It fetches the folder's track ids, rebuilds
	 * playlist 21 under the folder name, makes the folder current and returns its name.
	 */
	public static String  SetupFolderPlaylist(int iPosition,SharedPreferences myPreference)
	{
		// An empty library has no folder to set up; callers read "" as no folder.
		if(m_iFolderCount == 0)
			return "";
		String szRecentPLName = m_saFolderNames[iPosition]; 
		int iTrackPerFolder = m_iaFolderTrackCount[iPosition];

		// Saved before setFolderPosition changes the selection, so onActivityResult can restore
		// the earlier folder.
		m_iSelectedPositionTemp = m_iSelectedPosition;
		m_iaTrackIdsInCurFolder = new int[iTrackPerFolder];
		m_cf.Pellatia_Command_GetFolderTrackList(m_iaFolderIndexes[iPosition], iTrackPerFolder, m_iaTrackIdsInCurFolder);

		// Playlist id 21 is the one this screen uses everywhere: in the TrackListUI intent, the
		// long-press actions and the removals in onActivityResult.
		m_cf.Pellatia_Command_CreateCustomPlayList(21 ,szRecentPLName, m_iaTrackIdsInCurFolder, iTrackPerFolder, 0);
		setFolderPosition(iPosition,myPreference);

		return szRecentPLName;
	}

	/**
	 * Only restores the earlier selection; playlist 21 is not rebuilt here.
	 */
	protected void ReSetupFolderPlaylist(int iPosition,SharedPreferences myPreference)	{
		m_iSelectedPosition = m_iSelectedPositionTemp;
	}

	/**
	 * Needs loaded tables and a valid m_iSelectedPosition.
	 */
	public static int getTracksPerFolder() {
		return m_iaFolderTrackCount[m_iSelectedPosition];
	}

	/**
	 * The index is within the folder last set up, not the whole library.
	 */
	public static int getTrackIdFromIndex(int iTrackIndex) {
		return m_iaTrackIdsInCurFolder[iTrackIndex];
	}

	/**
	 * Wraps at the end. With 5 folders and position 4, the position becomes -1, so folder 0 is set
	 * up. With no folders, SetupFolderPlaylist returns "".
	 */
	public static String SkipToNextFolder(SharedPreferences myPreference)
	{
		if(m_iTrackCount < 0)
			initFolderData(myPreference);
		if(m_iSelectedPosition == (m_iFolderCount-1) )
			m_iSelectedPosition = -1;
		return SetupFolderPlaylist(m_iSelectedPosition + 1,myPreference);
	}

	/**
	 * Wraps at the start. With 5 folders and position 0, the position becomes 5, so folder 4 is
	 * set up.
	 */
	public static String SkipToPreviousFolder(SharedPreferences myPreference)
	{
		if(m_iTrackCount < 0)
			initFolderData(myPreference);
		if(m_iSelectedPosition == 0)
		m_iSelectedPosition = m_iFolderCount ;
		return SetupFolderPlaylist(m_iSelectedPosition - 1,myPreference);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		CTrackInfo.logData("Folder view enter");
		super.onCreate(savedInstanceState);

		setContentView( R.layout.generic_list );
		myPreference = PreferenceManager.getDefaultSharedPreferences(this);

		
		CSkinManager.getObj(this);
		// The menu must exist before updateUI, because setupNavigationBar hands it to the playlist
		// click handler.
		mOptionMenu = new COptionMenuMain(1, this);
		mOptionMenu.setCallback(this);
		mOptionMenu.setLayoutInflater(getLayoutInflater());
		mOptionMenu.setMenuListener(this);
		mOptionMenu.setHideOnSelect(true);
		mOptionMenu.setItemsPerLineInPortraitOrientation(4);
		mOptionMenu.setItemsPerLineInLandscapeOrientation(4);
		mOptionMenu.CreateFolderViewUIOptionMenu();

		updateUI();

		// m_tvTitle is looked up in setupNavigationBar; if the layout has no such view, the window
		// title is used instead.
		if(m_tvTitle != null)
		m_tvTitle.setText(CSkinManager.getSkinnedString(13333));
		else
			setTitle(CSkinManager.getSkinnedString(13333));

		// finish() only schedules closing, so the rest of onCreate still runs.
		if(!AudioService.isRunning()) {
			CTrackInfo.logData("Service is NOT running.");
			finish();
		}
		
		
		
    	RatePlayer.incrementScore(myPreference, this);

    
		// Fetches the long-pressed folder's track ids and opens the option menu's
		// add-to-favourites menu with them.
		Eq= new ActionItem(); 
		Eq.setTitle(CSkinManager.getSkinnedString(13389));
		Eq.setIcon(CSkinManager.getObj(this).getSkinDrawable(2272));
		Eq.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				qa.hide();
				int iTrackCount =  m_iaFolderTrackCount[trackPosition];
				int iTrackPerFolder = m_iaFolderTrackCount[trackPosition];
				int[] iaTrackIds1 = new int[iTrackPerFolder];
				m_cf.Pellatia_Command_GetFolderTrackList(m_iaFolderIndexes[trackPosition], iTrackPerFolder, iaTrackIds1);
				mOptionMenu.setTrackIdArray(iaTrackIds1,iTrackCount);
				mOptionMenu.OpenAddToFavMenu();
			}
		});	

		// Rebuilds playlist 21 from the long-pressed folder, makes it current and returns result
		// 999 with player details, so the caller can start playback.
		BnT= new ActionItem(); 
		BnT.setTitle(CSkinManager.getSkinnedString(13394));
		BnT.setIcon(CSkinManager.getObj(this).getSkinDrawable(2267));
		BnT.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				qa.hide();
				int iTrackCount =  m_iaFolderTrackCount[trackPosition];
				int iTrackPerFolder = m_iaFolderTrackCount[trackPosition];
				int[] iaTrackIds1 = new int[iTrackPerFolder];
				m_cf.Pellatia_Command_GetFolderTrackList(m_iaFolderIndexes[trackPosition], iTrackPerFolder, iaTrackIds1);
				m_cf.Pellatia_Command_CreateCustomPlayList(m_iPlaylistID, m_szPlaylistName, iaTrackIds1, iTrackCount, 0);
				setFolderPosition(trackPosition,myPreference);
				mIntent = new Intent();
				mIntent.setClassName(getPackageName(), CTrackInfo.getPlayerActivityClassName(PreferenceManager.getDefaultSharedPreferences(FolderViewUI.this),m_iPlaylistID));
				mIntent.putExtra("PlayListId", m_iPlaylistID);
				mIntent.putExtra("PlayListName", m_szPlaylistName);
				mIntent.putExtra("CallFromNotification", 0);
				String selectedFilePath = null;
				// Sort order 0 starts at the first track (IndexNo 0). Otherwise playback starts at
				// the last one; with 8 tracks, IndexNo is 7.
				if(mOptionMenu.getSortOrder() == 0)
				{
					selectedFilePath = FolderViewUI.m_cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[0], 3, selectedFilePath);
					mIntent.putExtra("TrackTitle", selectedFilePath);
					mIntent.putExtra("IndexNo", 0);
				}
				else
				{
					selectedFilePath = FolderViewUI.m_cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[iTrackCount - 1], 3, selectedFilePath);
					mIntent.putExtra("TrackTitle", selectedFilePath);
					mIntent.putExtra("IndexNo", iTrackCount - 1);
				}
				setResult(999, mIntent);
				finish();
			}
		});	
		
		
		
		// Appends each track of the folder to now playing with mode 0. Only the last call's return
		// value is checked, and the toast shows when it is 0.
		View.OnClickListener enqueueToNPListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				qa.hide();
				int retval=0;
				int iTrackPerFolder  = m_iaFolderTrackCount[trackPosition];
				int[] iaTrackIds1 = new int[iTrackPerFolder];
				m_cf.Pellatia_Command_GetFolderTrackList(m_iaFolderIndexes[trackPosition], iTrackPerFolder, iaTrackIds1);
				for(int i1=0;i1<iTrackPerFolder;i1++)
					retval = m_cf.Pellatia_Command_Native_AddToNowPlayingIndexFile(iaTrackIds1[i1],0);

				if(retval == 0)
					Toast.makeText(FolderViewUI.this, CSkinManager.getSkinnedString(13324), Toast.LENGTH_LONG).show();
			}
		};
		enqueueToNP= new ActionItem(); 
		enqueueToNP.setTitle(CSkinManager.getSkinnedString(13325));
		enqueueToNP.setIcon(CSkinManager.getObj(this).getSkinDrawable(2284));
		enqueueToNP.setOnClickListener(enqueueToNPListener);
		
		
		// Same as the enqueue action, except that it passes mode 1 to the now-playing call.
		View.OnClickListener playAfterCurrentListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {	
				qa.hide();
				int retval=0;
				int iTrackPerFolder  = m_iaFolderTrackCount[trackPosition];
				int[] iaTrackIds1 = new int[iTrackPerFolder];
				m_cf.Pellatia_Command_GetFolderTrackList(m_iaFolderIndexes[trackPosition], iTrackPerFolder, iaTrackIds1);
				for(int i1=0;i1<iTrackPerFolder;i1++)
					retval = m_cf.Pellatia_Command_Native_AddToNowPlayingIndexFile(iaTrackIds1[i1],1);
				if(retval == 0)
					Toast.makeText(FolderViewUI.this, CSkinManager.getSkinnedString(13377), Toast.LENGTH_LONG).show();
			}
		};
		playAfterCurrent= new ActionItem(); 
		playAfterCurrent.setTitle(CSkinManager.getSkinnedString(13376));
		playAfterCurrent.setIcon(CSkinManager.getObj(this).getSkinDrawable(2292));
		playAfterCurrent.setOnClickListener(playAfterCurrentListener);


		initFolderData(myPreference);
	}

	@Override
	protected void onResume()
	{
		COptionMenuMain.setOrientation(this);

		PreferencesUI.applyTheme(this); //In order to set global theme

		updateUI();
		// Loads the tables before the adapter is built, so getCount sees the folder count.
		initFolderData(myPreference);

		searchMusic.resetSearchParams();
		searchMusic.registerForSearch(this);		

		mMainListAdapter = new FavListAdapter(this);
		ListView lvList = (ListView)findViewById( android.R.id.list );
		lvList.setFastScrollEnabled( true );
		lvList.setAdapter(mMainListAdapter);
		lvList.setSelectionFromTop(m_iLastItemIndex, 0);
		AudioService.registerForTimer(this);

		LastPlayedTrackInfo.RegisterUI(this, R.id.tracklist_resume_bar);
		LastPlayedTrackInfo.Display(this);
		// A new listener is set on every resume; each long press builds a fresh QuickAction
		// holding the four items made in onCreate.
		lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				onLongListItemClick(v,pos,id);
				return true;
			}
			private void onLongListItemClick(View v, int pos, long id) 
			{
				CTrackInfo.logData("TrackUI-Starting PlayerUIII");
				// Stores the folder row, name and playlist id 21 that the quick-action handlers
				// read later.
				trackPosition=pos;
				trackView=v;
				m_szPlaylistName = m_saFolderNames[trackPosition];
				m_iPlaylistID = 21;
				
				qa = new QuickAction(v);
				qa.addActionItem(Eq);
				qa.addActionItem(BnT);
				qa.addActionItem(enqueueToNP);
				qa.addActionItem(playAfterCurrent);
				qa.setAnimStyle(3);
				qa.show(1);
			}
		});

		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flyin);
		findViewById(android.R.id.list).setAnimation(anim);
		anim.start();

		super.onResume();
	}

	@Override
	protected void onPause()
	{
		if( mOptionMenu.isShowing() )
			mOptionMenu.hide();

		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}


	/**
	 * Called from onCreate, onResume and after a skin change, so the background, navigation bar
	 * and default thumbnail follow the current skin.
	 */
	private void updateUI() 
	{
		final RelativeLayout rlRoot = (RelativeLayout)findViewById( R.id.genericlist_rl_rootMain);
		rlRoot.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2076));

		setupNavigationBar();
		
		mbmpMain = CTrackInfo.GetThumbnailImage(this,22);
	}

	/**
	 * Fills the search database on a worker thread behind a progress dialog. The busy flag is
	 * cleared on the UI thread when filling ends; the method returns super's result without
	 * waiting.
	 */
	@Override
	public boolean onSearchRequested()
	{
		PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, true);
		final ProgressDialog dialog = ProgressDialog.show(this, "", CSkinManager.getSkinnedString(13440), true);
		final Thread backgroundThread = new Thread(new Runnable() {
			@Override
			public void run() {
				m_cf.Pellatia_Command_FillMusicDatabase();
				FolderViewUI.this.runOnUiThread(new Runnable(){
					public void run(){
						dialog.dismiss();
						PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, false);
					}
				});
			} 
		});
		backgroundThread.start();

		return super.onSearchRequested();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Id 39 returns a search result; id 41 clears the timer flag and returns 1006. Id 5 adds to a
	 * new favourite, and ids 2 (with playback off) and 40 refresh the resume bar.
	 */
	public void alertCallBack(String szNewFav,int id)
	{
		if( id == 39 )
		{
				Intent intent = COptionMenuMain.handlesearchResult( szNewFav );
				setResult( 999, intent );
				finish();
		} 
		if (id == 41) {
			PreferenceManagerEx.setTimerFlag(myPreference, false);
			Intent TimerIntent = new Intent();
			setResult(1006, TimerIntent); 
			finish();
		} else {
			if (id == 5) {
				mOptionMenu.AddToFavInNew(szNewFav);
			}

			boolean bPlaybackOn = AudioService.getIsPlaybackOnFlag(myPreference);
			if ((id == 2 && !bPlaybackOn)
				|| (id == 40)) {
				LastPlayedTrackInfo.Display(this);
			}
		}
	}


	/**
	 * Builds playlist 21 for the tapped folder before TrackListUI opens; request code 9999 lets
	 * onActivityResult undo or forward the pick.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		m_iLastItemIndex = l.getFirstVisiblePosition();

		String szRecentPLName = SetupFolderPlaylist( position,myPreference);

		Intent mIntent = new Intent();
		mIntent.setClassName(getPackageName(), "com.pellatia.library.TrackListUI");
		mIntent.putExtra("PlayListId", 21);
		mIntent.putExtra("PlayListName", szRecentPLName);

		startActivityForResult(mIntent, 9999);
	}

	/**
	 * 9994 with 1009 refreshes the skin. A 1006 result from any request passes the timer result
	 * up. A 9999 result is forwarded when it is 999 and rolled back otherwise.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 9994) 
		{
			if(resultCode == 1009)
			{
				updateUI();
				mOptionMenu.CreateFolderViewUIOptionMenu();
			}
		}
		else if(resultCode == 1006) 
		{
			Intent TimerIntent = new Intent();
			setResult(1006, TimerIntent);
			// SetupFolderPlaylist is called for the folder name it returns, which names the
			// playlist 21 to remove.
			m_cf.Pellatia_Command_RemoveCustomPlayList(21, SetupFolderPlaylist(getFolderPosition(myPreference),myPreference));
			finish();
		}
		else
		{
			if(requestCode == 9999 ) {
				if(resultCode == 999)
				{
					setFolderPosition(getFolderPosition(myPreference),myPreference);
					setResult(resultCode, data);
					finish();
				}
				else
				{
					// Rolls back the tap. Going from folder 2 to 5 left Temp=2; this call makes
					// folder 2 current (Temp becomes 5) and removes the playlist built for it.
					m_cf.Pellatia_Command_RemoveCustomPlayList(21, SetupFolderPlaylist(m_iSelectedPositionTemp, myPreference));
				}
			}

			// Any request other than 9999 passes its result up and closes this screen.
			if(requestCode != 9999) {
				setResult(resultCode, data);
				finish();
			}

			// Also applies after the 9999 branch: a 1010 result makes this screen return 0 and
			// finish.
			if( resultCode == 1010 ) {
				setResult( 0, data );
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
		mOptionMenu.hide();
	}

	/**
	 * Each menu id is handled by the option menu itself.
	 */
	public void MenuItemSelectedEvent(CustomMenuItem item) {
		final int iSelectedId = item.getId();

		mOptionMenu.HandleItemSelected2( iSelectedId );
	}	

	/**
	 * Back closes the top open overlay first: option menu, then playlist popup, then quick action.
	 * Only when none is open does default back handling run.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean bHandled = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			bHandled = true;
			mOptionMenu.doMenu(findViewById(android.R.id.list));
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mOptionMenu.isShowing()) {
				mOptionMenu.hide();
				bHandled = true;
			} else if ( (null != chShowPlaylist) && 
					( chShowPlaylist.IsPlaylistShowing() ) ) {
				chShowPlaylist.hideMenu();
				bHandled = true;
			}else if(qa != null && qa.window.isShowing()){
				qa.hide();
				bHandled = true;
			} else {
				LastPlayedTrackInfo.invalidateProgress();
			}
		}
		if (!bHandled)
			bHandled = super.onKeyDown(keyCode, event);

		return bHandled;
	}

	/**
	 * Rows come straight from the static tables, so their number is m_iFolderCount.
	 */
	private static class FavListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public FavListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return m_iFolderCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		* Make a view to hold each row.
		*
		* @see android.widget.ListAdapter#getView(int, android.view.View,
		*      android.view.ViewGroup)
		*/
		@Override
		public View getView(int position, View curView, ViewGroup parent) {

			ViewHolder holder;

			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			if (curView == null) {
				curView = mInflater.inflate(R.layout.track_list, null);

				// Creates a ViewHolder and stores references to the children views
				// we want to bind data to.
				holder = new ViewHolder();
				// The time view is hidden once when a row is inflated; holder.text is then pointed
				// at the title view.
				holder.text = (TextView) curView.findViewById(R.id.iTime);
				holder.text.setVisibility(View.GONE);
				holder.text = (TextView) curView.findViewById(R.id.iTitle);
				holder.Metadata = (TextView) curView.findViewById(R.id.iMetadata);
				holder.text.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
				holder.Metadata.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
				holder.image = (ImageView) curView.findViewById(R.id.iImage);

				curView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) curView.getTag();
			}
			// Skips filling a row whose position is beyond any table, for example when the split
			// gave fewer names than the folder count.
			if (m_saFolderNames.length > position && m_iaFolderTrackCount.length > position
				&& m_iaFolderTrackIds.length > position) {
				String szListName = m_saFolderNames[position];
				int iTrackCount = m_iaFolderTrackCount[position];
				String szDisplayText;
				// Both branches build the same text, for example "Rock(3)".
				if (iTrackCount == 0 || iTrackCount == 1)
					szDisplayText = szListName + "(" + iTrackCount + ")";
				else
					szDisplayText = szListName + "("+ iTrackCount + ")";

				String szAlbumArtFilePath = "";
				// Info kind 7 is used as an album art path; a null or empty result, or a failed
				// SetArtImage, shows the default thumbnail.
				szAlbumArtFilePath = FolderViewUI.m_cf.Pellatia_Command_GetTrackInfo(m_iaFolderTrackIds[position],7, szAlbumArtFilePath);
				if(szAlbumArtFilePath == null)
					holder.image.setImageBitmap(mbmpMain);
				else if (szAlbumArtFilePath.length() == 0)
					holder.image.setImageBitmap(mbmpMain);
				else 
				{
					boolean bAADone = CTrackInfo.SetArtImage(mContext, -1, szAlbumArtFilePath, holder.image);
					if( !bAADone )
						holder.image.setImageBitmap(mbmpMain);
				}
				// The string for info kind 0 is treated as a path. After the storage root is
				// removed, two components are cut off: "<root>/Music/Rock/a.mp3" becomes
				// "/Music/Rock/a.mp3", then "/Music/Rock", then "/Music". An empty result shows
				// "/".
				szAlbumArtFilePath = FolderViewUI.m_cf.Pellatia_Command_GetTrackInfo(m_iaFolderTrackIds[position], 0, szAlbumArtFilePath);
				if (szAlbumArtFilePath != null) {
					if (szAlbumArtFilePath.indexOf(STR_MEDIA_PATH) == 0)
						szAlbumArtFilePath = szAlbumArtFilePath.replace(STR_MEDIA_PATH, "");
					int iLastDirSeparator =
						szAlbumArtFilePath.lastIndexOf(STR_DIR_SEPARATOR);
					if (iLastDirSeparator != -1)
						szAlbumArtFilePath = szAlbumArtFilePath.substring(0, iLastDirSeparator);
					iLastDirSeparator =
						szAlbumArtFilePath.lastIndexOf(STR_DIR_SEPARATOR);
					if (iLastDirSeparator != -1)
						szAlbumArtFilePath = szAlbumArtFilePath.substring(0, iLastDirSeparator);
					if (szAlbumArtFilePath.length() == 0) {
						szAlbumArtFilePath = STR_DIR_SEPARATOR;
					}
				} else {
					szAlbumArtFilePath = STR_DIR_SEPARATOR;
				}
				holder.text.setText(szDisplayText);
				holder.Metadata.setText(szAlbumArtFilePath);
			}
			return curView;
		}

		static class ViewHolder {
			TextView text;
			TextView Metadata;
			ImageView image;
		}
	}

	/**
	 * Runs on each updateUI, so the playlist handler is recreated each time and hides the icon for
	 * playlist 21, the one this screen builds.
	 */
	private void setupNavigationBar()
	{
		m_tvTitle = (TextView)findViewById(R.id.generic_tv_title);
		COptionMenuMain.setupBackButton(this);
		chShowPlaylist = new ShowPlaylistsClickHandler(this, myPreference);
		chShowPlaylist.setParameter(mOptionMenu);
		chShowPlaylist.hidePlaylistIconAt(21);
		COptionMenuMain.setupOtherPlaylistButton(this, chShowPlaylist);
		COptionMenuMain.setupMenuButton(this);
	}
}
