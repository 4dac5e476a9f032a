/*
 * An Android screen that shows one playlist's top-level groups as a grid of thumbnails, each
 * labelled with an album name and a track count, and requires the audio service to be running. On
 * start and after some child results, InitializationTask runs the playlist sort off the UI thread
 * and then installs a new ImageAdapter. A tap copies the tapped group's tracks into a custom
 * playlist at the playlist id plus 15 and opens the track list screen with request code 9999. A
 * long press opens a quick-action popup whose four actions work on the same group's tracks.
 * Results from child screens are mostly passed back to this screen's caller with setResult,
 * followed by finish.
 */
package com.pellatia.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.List;

public class Audio extends Activity implements IAlertCallback,COptionMenuMain.OnMenuItemSelectedListener {
	private GridView grid_main;
	/**
	 * Static, so it is shared by every instance and keeps its last value; updateUI reloads it only
	 * for playlist ids 2 and 4, and getView uses it as the fallback thumbnail.
	 */
	private static Bitmap mbmpMain;
	/**
	 * m_iPlaylistId comes from the "PlayListId" extra (0 if absent), and id plus 15 names the
	 * temporary custom playlist; m_iPlaylistTrackIndex is written only by LoadLastPlayedTrackInfo.
	 */
	int m_iPlaylistId,m_iPlaylistTrackIndex;
	String m_szPlaylistName;
	/**
	 * Grid position of the last tap; it is restored as the selection after a reload and saved as
	 * the group position when a 999 result is passed back.
	 */
	private int m_iLastItemIndex;
	private CCommandFramework cf;
	TextView m_tvTitle;
	private COptionMenuMain mOptionMenu;
	private InitializationTask m_inittask;
	CTrackInfo m_objTrackInfo;
	QuickAction qa;
	/**
	 * Grid position of the last long press; the quick-action listeners read it to pick their
	 * entry, so it is set before the popup is shown.
	 */
	int trackPosition;
	View childTrackView;
	/**
	 * Stays -1 unless a long press happens while the playlist id is 1.
	 */
	int childPosition=-1;
	ExpandableListView trackView;
    ShowPlaylistsClickHandler chShowPlaylist;
	 SharedPreferences myPreference;
	 
    
    /** Called when the activity is first created. */
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is built before setContentView, and before updateUI, because
        // setupNavigationBar hands mOptionMenu and myPreference to the playlist click handler.
        COptionMenuMain.setOrientation(this);
        myPreference = PreferenceManager.getDefaultSharedPreferences(this);
        CSkinManager.getObj(this);
    	mOptionMenu = new COptionMenuMain(1,this);
    	mOptionMenu.setCallback(this);
    	mOptionMenu.setLayoutInflater(this.getLayoutInflater());
    	mOptionMenu.setMenuListener(this);
    	mOptionMenu.setHideOnSelect(true);
    	mOptionMenu.setItemsPerLineInPortraitOrientation(1);
    	mOptionMenu.setItemsPerLineInLandscapeOrientation(1);
    	mOptionMenu.CreateGridOptionMenu(true);
        setContentView(R.layout.audio_grid);
        if(AudioService.isRunning()==false)
            	{
        			CTrackInfo.logData("Service is NOT running.");
        			finish();
        		}
        
        PreferencesUI.applyTheme(this);
        
        Display display = getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth();
        int height = display.getHeight();
        CTrackInfo.logData("Display H=" + height + ",w=" + width);
        // The command framework is fetched only after the service check, and the ImageAdapter and
        // every track query below depend on it.
        cf = AudioService.getCF(this);
        Intent mIntent = getIntent();
        m_iPlaylistId = mIntent.getIntExtra("PlayListId", 0);
        m_szPlaylistName = mIntent.getStringExtra("PlayListName");
        // Needs m_iPlaylistId already read, because it chooses the fallback thumbnail by that id.
        updateUI();
        grid_main = (GridView)findViewById(R.id.audio_grid);
        grid_main.setFastScrollEnabled(true);
        // Positions index arrSelected, which is the list getCount reports, so a grid position maps
        // straight to its entry; level 1 asks for the tracks under that group.
        grid_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		 m_iLastItemIndex = position;
        		 ImageAdapter ia = ((ImageAdapter)grid_main.getAdapter());
        		 ImageAdapter.GridEntry ge = ia.arrSelected.get(position);
        		 startTrackUI(ge.szText, ge.iIndex, 1);
        	 }
			 });
		
        // The four action items are built once and reused by every popup; each listener hides the
        // popup first and then resolves its entry through trackPosition.
        ActionItem Eq = new ActionItem();	
    	Eq.setTitle(CSkinManager.getSkinnedString(13389));
    	Eq.setIcon(CSkinManager.getObj(this).getSkinDrawable(2272));
    	Eq.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {qa.hide();
		ImageAdapter ia = ((ImageAdapter)grid_main.getAdapter());
		 ImageAdapter.GridEntry ge = ia.arrSelected.get(trackPosition);
		 QuickActionPrepareTrackList(ge.szText, ge.iIndex, 1);}});
    	ActionItem BnT = new ActionItem();
    	BnT.setTitle(CSkinManager.getSkinnedString(13394));
    	BnT.setIcon(CSkinManager.getObj(this).getSkinDrawable(2267));
    	BnT.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v) {qa.hide();
			 ImageAdapter ia = ((ImageAdapter)grid_main.getAdapter());
			 ImageAdapter.GridEntry ge = ia.arrSelected.get(trackPosition);
			 QuickActionPlayAll(ge.szText, ge.iIndex, 1);
		}});
		 
		 // Flag 0 and flag 1 are passed to the now-playing add call and also choose which toast
		 // text is shown.
		 View.OnClickListener enqueueToNPListener = new View.OnClickListener(){public void onClick(View v) {qa.hide();
		 ImageAdapter ia = ((ImageAdapter)grid_main.getAdapter());
		 ImageAdapter.GridEntry ge = ia.arrSelected.get(trackPosition);
		 QuickActionAddPlayqueueAll(ge.szText, ge.iIndex, 1, 0);}};
		 ActionItem enqueueToNP = new ActionItem();	
			enqueueToNP.setTitle(CSkinManager.getSkinnedString(13325));
	    	enqueueToNP.setIcon(CSkinManager.getObj(this).getSkinDrawable(2284));
	    	enqueueToNP.setOnClickListener(enqueueToNPListener);
	
	    	 View.OnClickListener playAfterCurrentListener = new View.OnClickListener(){public void onClick(View v) {qa.hide();
	    	 ImageAdapter ia = ((ImageAdapter)grid_main.getAdapter());
	    	 ImageAdapter.GridEntry ge = ia.arrSelected.get(trackPosition);
	    	 QuickActionAddPlayqueueAll(ge.szText, ge.iIndex, 1, 1);}};
		 ActionItem playAfterCurrent = new ActionItem();	
		 playAfterCurrent.setTitle(CSkinManager.getSkinnedString(13376));
	    	 playAfterCurrent.setIcon(CSkinManager.getObj(this).getSkinDrawable(2292));
	    	 playAfterCurrent.setOnClickListener(playAfterCurrentListener);
	    	 grid_main.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
	             // Returning true consumes the long press, so the item click listener does not
	             // also run for it.
	             public boolean onItemLongClick(AdapterView<?> av, View v,int pos, long id) {
	                     onLongListItemClick(v,pos,id);
	                     return true;
	             }
	     
	             private void onLongListItemClick(View v, int pos, long id) {
	                     CTrackInfo.logData("TrackUI-Starting PlayerUIII");
	                     // The grid position is used directly. For playlist id 1 the child
	                     // position is also decoded from the item id.
	                     trackPosition = pos;
	                     if(m_iPlaylistId==1)
	                     {
	                  	     childPosition = ExpandableListView.getPackedPositionChild(id);
	                     }
	                     
	                 	 // A new popup is anchored to the pressed cell on each long press, and qa
	                 	 // is assigned here before any action listener can use it.
	                 	 qa = new QuickAction(v);
	                 	 qa.addActionItem(Eq);
	                     qa.addActionItem(BnT);
	                     qa.addActionItem(enqueueToNP);
	                     qa.addActionItem(playAfterCurrent);
	                     qa.setAnimStyle(2);
	                     qa.show(1);
	             }
	     });
        
        // m_tvTitle was looked up by setupNavigationBar; if the layout has no such view, the
        // activity title is used instead.
        if(m_tvTitle==null)
		{
		   this.setTitle(COptionMenuMain.getPlaylistName(m_iPlaylistId));
		}
		else
		{
			m_tvTitle.setText(COptionMenuMain.getPlaylistName(m_iPlaylistId));
		}
        m_objTrackInfo = new CTrackInfo();
        
       
        // The grid has no adapter until this task's onPostExecute installs one.
        m_inittask = new InitializationTask();
		m_inittask.execute(this);
		RatePlayer.incrementScore(myPreference, this);

    }

    

    /**
     * Runs from onCreate and from every onResume, so the background, the navigation bar and the
     * playlist click handler are rebuilt on each resume.
     */
    private void updateUI() {
		RelativeLayout rlRoot = (RelativeLayout)findViewById(R.id.audio_gridlayout);
    	rlRoot.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2076));
    	setupNavigationBar();	
    	
	    if(m_iPlaylistId == 2)
		{
    		
    		mbmpMain = CTrackInfo.GetThumbnailImage(this,2);
		}
	    else if(m_iPlaylistId == 4)
		{
	    	mbmpMain = CTrackInfo.GetThumbnailImage(this,4);
		}
	}
    private void startTrackUI(String szTitle, int iIndex, int iLevel)
    {
    	// The last parenthesised part is stripped from the name, and replace removes every copy of
    	// it. Example: "Albums" and "Blue (12)" give "Albums - Blue (12)"; "(12)" is removed,
    	// leaving "Albums - Blue " with its trailing space.
    	String szRecentPLName = m_szPlaylistName + " - " + szTitle;
    	int iOpen = szRecentPLName.lastIndexOf("(");
    	int iClose = szRecentPLName.lastIndexOf(")");
    	if(iOpen >= 0 && iClose >= iOpen)
    	{
    		String szTemp = szRecentPLName.substring(iOpen, iClose + 1);
    		szRecentPLName = szRecentPLName.replace(szTemp, "");
    	}
    	// A count of 0 still passes the test, which creates an empty playlist and opens the track
    	// list for it.
    	int iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistId, m_szPlaylistName, iIndex, iLevel);
    	if(iCount1 >= 0)
		{
			int[] iaTrackIds1 = new int[iCount1];
			int[] iaTrackFilled1 = new int[iCount1];
			// The arrays are sized from the first count, and the list call returns how many it
			// actually filled; that number is used as the playlist length.
			iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistId, m_szPlaylistName, iIndex, iLevel, iCount1, 0, iaTrackIds1, iaTrackFilled1);
			/*Create PlayList*/
			cf.Pellatia_Command_CreateCustomPlayList(m_iPlaylistId + 15, szRecentPLName, iaTrackIds1, iCount1, 0);
			Intent mIntent = new Intent();
			mIntent.setClassName(this.getPackageName(), "com.pellatia.library.ByAlbumTrackList");
			mIntent.putExtra("PlayListId", m_iPlaylistId + 15);
			mIntent.putExtra("PlayListName", szRecentPLName);
    		mIntent.putExtra("TrackListTitle", szTitle);
			// Request code 9999 sends this screen's result to the 9999 branch of onActivityResult,
			// which may reload the grid and remove this custom playlist.
			startActivityForResult(mIntent, 9999);
		
		}
    }
    /**
     * Gathers the group's track ids the same way as startTrackUI, but passes them to the options
     * menu and opens the add-to-favourites menu instead of creating a playlist.
     */
    private void QuickActionPrepareTrackList(String szTitle, int iIndex, int iLevel)
    {
    	int iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistId, m_szPlaylistName, iIndex, iLevel);
    	if(iCount1 >= 0)
		{
			int[] iaTrackIds1 = new int[iCount1];
			int[] iaTrackFilled1 = new int[iCount1];
			iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistId, m_szPlaylistName, iIndex, iLevel, iCount1, 0, iaTrackIds1, iaTrackFilled1);
    		mOptionMenu.setTrackIdArray(iaTrackIds1, iCount1);
    		mOptionMenu.OpenAddToFavMenu();
        
		}
    }
    private void QuickActionAddPlayqueueAll(String szTitle, int iIndex, int iLevel, int flag)
    {
    	int iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistId, m_szPlaylistName, iIndex, iLevel);
    	int iStatus=0;
    	if(iCount1 >= 0)
		{
			int[] iaTrackIds1 = new int[iCount1];
			int[] iaTrackFilled1 = new int[iCount1];
			iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistId, m_szPlaylistName, iIndex, iLevel, iCount1, 0, iaTrackIds1, iaTrackFilled1);
		
			for(int i=0;i<iCount1;i++)
			{
				// iStatus keeps only the last add's status, so the toast depends on the final
				// track. With zero tracks the loop does not run, iStatus stays 0 and the toast
				// still shows.
				iStatus=cf.Pellatia_Command_Native_AddToNowPlayingIndexFile(iaTrackIds1[i], flag);
			}			
			if(flag==0){
				if(iStatus==0)			
					Toast.makeText(this, CSkinManager.getSkinnedString(13324), 
					Toast.LENGTH_LONG).show();
			}
			else{
				if(iStatus==0)			
					Toast.makeText(this, CSkinManager.getSkinnedString(13377), 
					Toast.LENGTH_LONG).show();
			}
		}
    }
    private void QuickActionPlayAll(String szTitle, int iIndex, int iLevel)
    {
    	// Example: "Albums" and "Blue (12)" give "Albums (Blue (12)".
    	String szRecentPLName = m_szPlaylistName + " (" + szTitle;
    	int iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistId, m_szPlaylistName, iIndex, iLevel);
    	// Unlike the other helpers this one needs at least one track, because it reads the first
    	// or last track id below.
    	if(iCount1 > 0)
		{
			int[] iaTrackIds1 = new int[iCount1];
			int[] iaTrackFilled1 = new int[iCount1];
			iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistId, m_szPlaylistName, iIndex, iLevel, iCount1, 0, iaTrackIds1, iaTrackFilled1);
			/*Create PlayList*/
			cf.Pellatia_Command_CreateCustomPlayList(m_iPlaylistId + 15, szRecentPLName, iaTrackIds1, iCount1, 0);
			Intent mIntent = new Intent();
			mIntent.setClassName(this.getPackageName(), CTrackInfo.getPlayerActivityClassName(PreferenceManager.getDefaultSharedPreferences(this), m_iPlaylistId));
			mIntent.putExtra("PlayListId", m_iPlaylistId + 15);
			mIntent.putExtra("PlayListName", szRecentPLName);
			mIntent.putExtra("CallFromNotification", 0);
			String selectedFilePath = null;
			// Sort order 0 starts at the first track with IndexNo 0; any other order starts at the
			// last one. Example: with 5 tracks, IndexNo is 4 and the info fetched with code 3
			// comes from the fifth id.
			if(mOptionMenu.getSortOrder() == 0)
			{
				selectedFilePath = cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[0], 3, selectedFilePath);
				mIntent.putExtra("TrackTitle", selectedFilePath);
				mIntent.putExtra("IndexNo", 0);
			}
			else 
			{
				selectedFilePath = cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[iCount1 - 1], 3, selectedFilePath);
				mIntent.putExtra("TrackTitle", selectedFilePath);
				mIntent.putExtra("IndexNo",iCount1 - 1);
			}
			// Instead of opening the player itself, this hands the player intent back to the
			// calling screen as result 999 and closes.
			setResult(999, mIntent);
		    finish();
		}
    }
    
    
    /**
     * Dispatches on the callback id. 41 clears the timer flag, returns 1006 and closes. 5 adds a
     * favourite named szNewFav and reports the outcome. 39 turns the search text into an intent
     * returned as 999. 2, when the playback flag is off, or 40 redraws the resume bar, and 3
     * starts streaming szNewFav.
     */
    public void alertCallBack(String szNewFav, int id) {
		if(id == 41)
    	{    	
			PreferenceManagerEx.setTimerFlag(myPreference, false);
    		Intent mIntent = getIntent();
    		setResult(1006,mIntent);
    		finish();
    	}
    	else
    	{
			if(id==5)
			{
				int iResult = mOptionMenu.AddToFavInNew(szNewFav);
				mOptionMenu.DisplayAddToFavResult(szNewFav, iResult);
			}
    		if(id == 39)
        	{	
    			Intent intent = COptionMenuMain.handlesearchResult(szNewFav);
    			setResult(999, intent);
       		    finish();
        	}
    		boolean bPlaybackOn;
				bPlaybackOn = AudioService.getIsPlaybackOnFlag(myPreference);
    		if((id == 2 && bPlaybackOn == false) || id == 40)
    			LastPlayedTrackInfo.Display(this);
    		else if(id == 3)
    			    CTrackInfo.startStreamingMediaPlayer(this, myPreference, szNewFav);
    	}
	}
    
	/**
	 * Picks the first track of playlist 0 ("All tracks"), or its last track when the sort order is
	 * 1. If the track list and info calls both return 0, it stores the index, name and id in
	 * preferences. Example: sort order 1 with 10 tracks gives index 9; with 0 tracks the index
	 * stays 0.
	 */
	public void LoadLastPlayedTrackInfo()
	{
		
		int iStatus;
		// This local preference object and the local cf inside hide the fields of the same name.
		SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		boolean bTrackFound = false;
		if(bTrackFound == false)
		{
		if(AudioService.m_bCFInitDone){
			CCommandFramework cf = AudioService.getCF(this);
			m_iPlaylistId = 0;
			m_iPlaylistTrackIndex = 0;
			m_szPlaylistName = "All tracks";
			int iSortOrder = mOptionMenu.getSortOrder();
			if(iSortOrder == 1)
			{
				m_iPlaylistTrackIndex= cf.Pellatia_Command_GetTrackCount(m_iPlaylistId, m_szPlaylistName);
				if(m_iPlaylistTrackIndex > 0)
					m_iPlaylistTrackIndex--;
			}
			
			int[] piTrackIdList = new int[1];
			int[] piTrackFilledCount = new int[1];
			
			iStatus = cf.Pellatia_Command_GetTrackList(m_iPlaylistId, m_szPlaylistName, m_iPlaylistTrackIndex, 1, piTrackIdList, piTrackFilledCount);
			if(iStatus == 0)
			{
				m_objTrackInfo.m_iTrackId = piTrackIdList[0];
				iStatus = cf.Pellatia_Command_GetTrackInfo(m_objTrackInfo.m_iTrackId, m_objTrackInfo);
				if(iStatus == 0)
				{
					SharedPreferences.Editor ed = myPreference.edit();
					ed.putInt("IndexNo", m_iPlaylistTrackIndex);
					ed.putString("PlayListName", m_szPlaylistName);
					ed.putInt("PlayListId", m_iPlaylistId);
					ed.commit();
					m_objTrackInfo.m_iElapsedTime = 0;
				}
			}
			}
			else
			iStatus=-1;if(iStatus < 0)
			{
				m_objTrackInfo.m_iElapsedTime = 0;	
				m_objTrackInfo.m_sAlbum = "";
				m_objTrackInfo.m_sArtist = "";
				m_objTrackInfo.m_sTitle = "";
				m_szPlaylistName = "";
			}
			
			
		}
		else
		{
			m_iPlaylistId = myPreference.getInt("PlayListId", 0);
			m_iPlaylistTrackIndex = myPreference.getInt("IndexNo", 0);
			m_szPlaylistName = myPreference.getString("PlayListName", "All tracks");
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display rotations 1 and 3 are the 90 and 270 degree rotations, which get 3 columns; 0
		// and 180 degrees get 2. getView uses the same rule to size its cells.
		int iCurOrientation = display.getOrientation();
		
		CTrackInfo.logData("Audio::onConfigChange::" + iCurOrientation);
		
		if(iCurOrientation != 3  && iCurOrientation != 1)
		{
			grid_main.setNumColumns(2);
		}
		else
		{
			grid_main.setNumColumns(3);
		}
		 if (mOptionMenu != null) {
             // The options menu is hidden because its layout was built for the previous
             // orientation.
             mOptionMenu.hide();
     	}
		super.onConfigurationChanged(newConfig);
		
	}

    @Override
    protected void onResume() {
    	 searchMusic.resetSearchParams();
         searchMusic.registerForSearch(this);
        getRequestedOrientation();
              
    	myPreference = PreferenceManager.getDefaultSharedPreferences(this);
        COptionMenuMain.setOrientation(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int iCurOrientation = display.getOrientation();
		
		CTrackInfo.logData("Orientation::" + iCurOrientation);
		
		// Repeats the column rule because the rotation may have changed while the activity was
		// paused.
		if(iCurOrientation != 3  && iCurOrientation != 1)
		{
			grid_main.setNumColumns(2);
			CTrackInfo.logData("Column2");
		}
		else
		{
			grid_main.setNumColumns(3);
			CTrackInfo.logData("Column4");
		}
		PreferencesUI.applyTheme(this);
    	updateUI();
        // The resume bar is registered again on each resume before it is drawn.
        LastPlayedTrackInfo.RegisterUI(this, R.id.tracklist_resume_bar);
        LastPlayedTrackInfo.Display(this);
		super.onResume();
		

    }
    @Override
    public void onStop() {
    	
    	 super.onStop(); 
    }
    @Override
	protected void onPause() {
    	 super.onPause();
    	
	}

	@Override
    protected void onDestroy() {
		
		super.onDestroy();
		
	}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added here; the menu key opens the custom options menu in onKeyDown
		// instead.
		return true;
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
    	item.getItemId();
		mOptionMenu.HandleItemSelected(item);
	     return true;
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	 	
		// 1006 is passed up, and the custom playlist (id plus 15, under the base playlist name) is
		// removed before closing.
		if(resultCode==1006){
			Intent TimerIntent = new Intent();
			setResult(1006,TimerIntent);
			cf.Pellatia_Command_RemoveCustomPlayList(m_iPlaylistId + 15,
                    m_szPlaylistName);
    		finish();
		}
		else
		{	
			CTrackInfo.logData("AudioArtistUI::onActivityResult:: Start");
			// 1010 goes back to the caller as result 0 with the child's data.
			if(resultCode == 1010)
	        {
	        	setResult(0,data);
	        	finish();
	        }
		
			// Covers request 9987 from MenuItemSelectedEvent: a 0 result closes this screen with
			// the child's data.
			if(requestCode != 9999 && resultCode == 0){
			setResult(0,data);
			finish();
			}
			if(requestCode == 9999)
			{
				if(resultCode == 999){
				setResult(resultCode,data);
				AudioArtistUI.setGroupId(m_iPlaylistId, m_szPlaylistName, myPreference);
				AudioArtistUI.setGroupPosition(m_iLastItemIndex, 0, myPreference);
				finish();
				}
				else if(resultCode == 0 ||
		                resultCode == -555) {
					m_inittask = new InitializationTask();
	        		m_inittask.execute(this);
					cf.Pellatia_Command_RemoveCustomPlayList(m_iPlaylistId + 15, m_szPlaylistName);
				}
			}
			else
			{
				// For requests other than 9999, a 999 result is passed up and the group id and
				// position are saved, as in the 9999 branch.
				if(resultCode == 999){
				setResult(resultCode,data);
				AudioArtistUI.setGroupId(m_iPlaylistId, m_szPlaylistName, myPreference);
				AudioArtistUI.setGroupPosition(m_iLastItemIndex, 0, myPreference);
				finish();
				
				}
			}
			CTrackInfo.logData("AudioArtistUI::onActivityResult:: End");
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean result=true;
		CTrackInfo.logData("Audio::OnKeyDown, Start");
    	if(keyCode==KeyEvent.KEYCODE_MENU)
    		{
    		// The menu is anchored to the grid's root layout.
    		mOptionMenu.doMenu((RelativeLayout)findViewById(R.id.audio_gridlayout));
    		}
    	
   
    	else if(keyCode==KeyEvent.KEYCODE_BACK)
    		{
    		// Back closes the first open overlay in this order: the options menu, then the
    		// playlist popup, then the quick-action popup. Only when none is showing does it set
    		// result 0 and let the default back handling run.
    		if(mOptionMenu.isShowing())
    			{
    					mOptionMenu.hide();
    			}
    		else if(chShowPlaylist != null && chShowPlaylist.IsPlaylistShowing())
	    	{
	    			chShowPlaylist.hideMenu();
	    			
	    	}
        	else if(qa != null && qa.window.isShowing()) {
        		qa.hide();
          
        	}
    		else
    		{
    			LastPlayedTrackInfo.invalidateProgress();
    			setResult(0);
    			result =  super.onKeyDown(keyCode, event);
    		}
    	}
    	else
    		{
    			result =  super.onKeyDown(keyCode, event);
    		}
		return result;
	 }


	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		int iSelectedMenuItemID = selection.getId();
		switch(iSelectedMenuItemID)
    	{
	    	// Item 20 switches to the list view: it stores "LIST" under CustomView and opens
	    	// AudioArtistUI for the same playlist with request 9987. Result 0 is set first as this
	    	// screen's pending result.
	    	case 20:
				{
					Intent mIntent = new Intent();
					mIntent.setClassName(getPackageName(), "com.pellatia.library.AudioArtistUI");
					mIntent.putExtra("PlayListId", m_iPlaylistId);
					mIntent.putExtra("PlayListName", m_szPlaylistName);
					setResult(0, mIntent);
					SharedPreferences.Editor ed = myPreference.edit();
					ed.putString("CustomView", "LIST");
					ed.commit();
					
					startActivityForResult(mIntent, 9987);
				}
				break;
			default:
				mOptionMenu.HandleItemSelected2(iSelectedMenuItemID);
			break;
		}
		 
		
	}
	public boolean onSearchRequested() {
		// The busy flag stays set until the database fill ends; it is cleared on the UI thread
		// with the dialog dismissal. The super call returns without waiting for the fill.
		PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, true);
		final ProgressDialog dialog = ProgressDialog.show(this, "", CSkinManager.getSkinnedString(13440), true);
      	
         Thread backgroundThread=new Thread(new Runnable(){
         	public void run(){
         		cf.Pellatia_Command_FillMusicDatabase();
         		runOnUiThread(new Runnable(){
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
    /**
     * Builds all of its entries in the constructor with synchronous framework calls, so creating
     * it blocks the thread that does so; onPostExecute creates it on the UI thread.
     */
    public class ImageAdapter extends BaseAdapter {
        Context mContext;
        /**
         * Every entry is marked bAdded, so arrSelected ends up holding the same entries as
         * arrEntry, in the same order.
         */
        List<GridEntry> arrEntry, arrSelected;
        public class GridEntry
        {
        	String szText;
        	int iImageId, iIndex, iTrackId;
        	boolean bAdded;
        	String szText_album;
        }
        class GridViewHolder
        {
        	ImageView iv;
            TextView tv;
        }
        public ImageAdapter(Context c) {
        	mContext = c;
        	arrEntry = new ArrayList<GridEntry>();
        	arrSelected = new ArrayList<GridEntry>();
        	int iCount = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistId, m_szPlaylistName, 0, 0);
        	CTrackInfo.logData("Got MLCount=" + iCount);
        	if(iCount > 0)
        	{
            	int[] iaTrackIds = new int[iCount];
            	int[] iaTrackFilled = new int[iCount];
            	// For each top-level group, iaTrackIds gives a track whose album names the cell,
            	// and iaTrackFilled gives the group index used for the level-1 count and later by
            	// taps.
            	iCount = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistId, m_szPlaylistName, 0, 0, iCount, 0, iaTrackIds, iaTrackFilled);
            	for(int i = 0; i < iCount; i++)
            	{
            			GridEntry ge = new GridEntry(); 
            			ge.bAdded = true;
            			CTrackInfo mlCurTrackInfo = new CTrackInfo();
            			cf.Pellatia_Command_GetTrackInfo(iaTrackIds[i], mlCurTrackInfo);
            			int iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistId, m_szPlaylistName, iaTrackFilled[i], 1);
            			String szName = null;
            			// Counts of 1 and above both give "Album (n)", for example "Blue (12)". A
            			// count of 0 or less leaves the label null.
            			if(iCount1 == 1)
            			{
            				szName = mlCurTrackInfo.m_sAlbum + " (" + iCount1 + ")";
            				
            			}
            			else if(iCount1 > 1)
            			{
                			szName = mlCurTrackInfo.m_sAlbum + " (" + iCount1 + ")";
            			}
            	    	ge.szText = szName;
            	    	ge.szText_album = mlCurTrackInfo.m_sAlbum; 
            	    	ge.iTrackId = iaTrackIds[i];
            	    	ge.iIndex = iaTrackFilled[i];
            	    	
            	    	arrEntry.add(ge);
            	    	if(ge.bAdded)
            	    		arrSelected.add(ge);
            	}
        
        }
        }

        public int getCount() {
        		CTrackInfo.logData("grid::getCount, Selected Size=" + arrSelected.size());
            	return arrSelected.size();
           
        }

        public Object getItem(int position) {
        	 // Returns the position, not the entry; callers use arrSelected directly.
        	 return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        
        public View getView(int position, View convertView, ViewGroup parent) {
        	GridViewHolder holder;
        	// Cells are inflated once and then recycled, with their views cached in the holder
        	// tag.
        	if (convertView == null) {  
                convertView = getLayoutInflater().inflate(R.layout.audio, null);
                holder = new GridViewHolder();
                holder.tv = (TextView)(convertView.findViewById(R.id.audio_text));
                holder.tv.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
                holder.iv = (ImageView)(convertView.findViewById(R.id.audio_image));
                holder.iv.setScaleType( ImageView.ScaleType.CENTER_INSIDE);                
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
              }
        	int iCurOrientation, iHeight, iWidth, Updatefileflag;
        	Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        	iCurOrientation = display.getOrientation();
        	// At 0 or 180 degrees the height is a quarter of the display minus 30 and the width is
        	// half; both are then set to the larger. Example: 480x800 gives 170 and 240, so
        	// 240x240. Otherwise both are quarters, minus 15 on height: 800x480 gives 105 and 200,
        	// so 200x200.
        	if(iCurOrientation != 3 && iCurOrientation != 1)
        	{
        		iHeight = (display.getHeight() -  display.getHeight()/2)/2;
        		iHeight = iHeight - 30;
        		iWidth = display.getWidth()/2;
        		if(iHeight > iWidth)
        		{
        			iWidth = iHeight;
        		}
        		else if(iWidth > iHeight)
        		{
        			iHeight = iWidth;
        		}
        		Updatefileflag = 1;
        	}
        	else
        	{
        		iHeight = display.getHeight()/4;
        		iHeight -= 15;
        		iWidth = display.getWidth()/4;
        		if(iHeight > iWidth)
        		{
        			iWidth = iHeight;
        		}
        		else if(iWidth > iHeight)
        		{
        			iHeight = iWidth;
        		}
        		Updatefileflag = 0;
        	}
        	holder.iv.setLayoutParams(new LinearLayout.LayoutParams(iWidth,iHeight));
        	GridEntry ge = arrSelected.get(position);
           
        	holder.tv.setText(ge.szText);
        	/*Setting the album art thumbnail*/
        	String szAlbumArtFilePath="";
    			// The value fetched with info code 7 is used as the album-art path.
    			szAlbumArtFilePath = cf.Pellatia_Command_GetTrackInfo(ge.iTrackId, 7, szAlbumArtFilePath);

    		// Playlist 2 tries the art file and falls back to mbmpMain when the path is null,
    		// empty or fails to load; playlist 4 always uses mbmpMain. For other ids no image is
    		// set, so a recycled cell keeps its previous picture.
    		if(m_iPlaylistId == 2)
    		{
    			if(szAlbumArtFilePath == null)
    				holder.iv.setImageBitmap(mbmpMain);
    			else if(szAlbumArtFilePath.length() == 0)
    				holder.iv.setImageBitmap(mbmpMain);
    			else
    			{
        			boolean bAADone = CTrackInfo.SetGridArtImage(mContext, -1, szAlbumArtFilePath, holder.iv, iWidth, iHeight, Updatefileflag);
        			if(bAADone == false)
        				holder.iv.setImageBitmap(mbmpMain);
    			}
    		}
    		else  if(m_iPlaylistId == 4)
    		{
    				holder.iv.setImageBitmap(mbmpMain);
    		}
        	
        	CTrackInfo.logData("grid::getView for null, Position=" + position + "ge.szText=" + ge.szText);
        	return convertView;
        }

        
    }

    
    class InitializationTask extends AsyncTask<Context, Integer, String> {
		private ProgressDialog dialog;
		
		@Override
		protected String doInBackground(Context... params) {
			Thread.currentThread().setName("AudioJavaInitializationAsyncTask");
			String szRetValue;
			int iRet;
			// A return of 1 from the sort waits two seconds and reports "0", so the grid is not
			// rebuilt. Any other return reports "1".
			iRet = cf.Pellatia_Command_Sort(m_iPlaylistId);
			if (iRet == 1) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				szRetValue = "0";
			} else {
				CTrackInfo.logData("TabbedUI, doInBG complete");
				szRetValue = "1";
			}
			return szRetValue;
		}
		protected void onProgressUpdate(Integer... progress ) {
			if (progress[0].equals(0))
				dialog.setMessage(CSkinManager.getSkinnedString(13478));
		}
		protected void onPreExecute() {

			// The dialog cannot be cancelled, so it stays on screen until onPostExecute dismisses
			// it.
			dialog = new ProgressDialog(Audio.this);
			String szTitle = String.format(CSkinManager.getSkinnedString(13456), m_szPlaylistName);
			dialog.setTitle(szTitle);
			dialog.setMessage(CSkinManager.getSkinnedString(13478));
			dialog.setCancelable(false);
			dialog.show();
		}
		 
		protected void onPostExecute(String result)
		{
			if(dialog.isShowing()){
				try{
				 dialog.dismiss();
				 dialog = null;
				} catch (Exception e){}
			
			}	
			// On "1" a fresh adapter replaces the old one, the last tapped position is selected
			// again and the fly-in animation plays.
			if(result.compareToIgnoreCase("0") == 0)
			{
				CTrackInfo.logData("onPostExec failed");
				
			}
			else
			{
				if(grid_main != null)
				{
					ImageAdapter ia=new ImageAdapter(Audio.this);
					grid_main.setAdapter(ia);
					grid_main.setSelection(m_iLastItemIndex);
					Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flyin);
					findViewById(R.id.audio_grid).setAnimation(anim);
					anim.start();
					CTrackInfo.logData("Adapter Set");
				}
			}
		}
	}
    /**
     * Called by updateUI on every create and resume; it needs mOptionMenu and myPreference already
     * set, and it creates a new playlist click handler each time.
     */
    private void setupNavigationBar() {
		m_tvTitle = (TextView) findViewById(R.id.generic_tv_title);
		COptionMenuMain.setupBackButton(this);
		chShowPlaylist = new ShowPlaylistsClickHandler(this, myPreference);
		chShowPlaylist.setParameter(mOptionMenu);
		chShowPlaylist.hidePlaylistIconAt(2);
		COptionMenuMain.setupOtherPlaylistButton(this, chShowPlaylist);
		COptionMenuMain.setupMenuButton(this);
	}
    
    
}
