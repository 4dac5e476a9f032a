/*
 * Shows one playlist's tracks as a list with title, star rating and album art, and lets the user
 * open, queue, rate or inspect a track. Each onResume reads the playlist id and name from the
 * launching intent and runs InitializationTask, which asks the command framework to sort the
 * playlist. If that succeeds, it loads the track count and ids and builds the adapter.
 * SortTrackList then copies the ids into display order. The static adapter reads shared static
 * state (mCF, mListSize, mSortedTrackIdList, mlCurTrackInfo, mbmpMain), so those must be filled
 * before the list draws. Tapping a row, or the "player" quick action, does not start a player: it
 * returns result 999 with an intent naming the player class and playlist index, then finishes.
 */
package com.pellatia.library;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.RatingBar;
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

public class RateTrackListUI extends ListActivity implements IAlertCallback,
		COptionMenuMain.OnMenuItemSelectedListener {
	/**
	 * Replaced on every onResume with a new task, because an AsyncTask instance can be executed
	 * only once.
	 */
	@SuppressWarnings("unused")
	private InitializationTask m_inittask;
    /**
     * One shared object that the adapter refills for every row, so a row's title must be read
     * right after the fill call.
     */
    public static CTrackInfo mlCurTrackInfo;
    /**
     * Fallback thumbnail for rows without usable album art; loaded in onPostExecute from the
     * playlist id.
     */
    public static Bitmap mbmpMain ;
    private static TrackListAdapter mListAdapter;
    /**
     * Track ids in playlist order. A position whose fetch failed holds -1, so indices still line
     * up with playlist positions.
     */
    private static ArrayList<Integer> mTrackIdList = new ArrayList<Integer>();
    /**
     * The same ids in display order; the adapter indexes it by row position.
     */
    private static ArrayList<Integer> mSortedTrackIdList = new ArrayList<Integer>();
	public static String mTitle;
	public static int mPlayListID;
	public static String mPlayListName;
	/**
	 * Set by a long press and read later by the quick-action handlers, which run after the press
	 * has returned.
	 */
	View trackView;
	int trackPosition;
	private COptionMenuMain mOptionMenu;
	SharedPreferences myPreference;
	QuickAction qa ;
	TextView m_tvTitle ;
	private static Intent mIntent ; 
	private static CCommandFramework mCF ;
	/**
	 * Track count from the framework. getCount returns it and the reversed-index math uses it, so
	 * it must stay in step with mSortedTrackIdList.
	 */
	private static int mListSize ;
	ShowPlaylistsClickHandler chShowPlaylist;
	/**
	 * Passed to CTrackInfo.SetArtImage for rows that have an album art path.
	 */
	public static int mPlaylistResourceId;
	
	/**
	 * Builds the skin, the option menu, the command framework handle and seven quick-action items,
	 * then wires long press to show them. The list contents are loaded later, in onResume.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		COptionMenuMain.setOrientation(this);
		myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		
		// finish() only asks for the activity to close, so the setup below still runs for this
		// instance.
		if (!AudioService.isRunning())
		{
			CTrackInfo.logData(" Rate track Service is NOT running.");
			finish();
		}
		
	
	CSkinManager.getObj(this);
	mOptionMenu = new COptionMenuMain(1, this);
	mOptionMenu.setCallback(this);
	mOptionMenu.setLayoutInflater(getLayoutInflater());
	mOptionMenu.setMenuListener(this);
	mOptionMenu.setHideOnSelect(true);
	mOptionMenu.setItemsPerLineInPortraitOrientation(5);
	mOptionMenu.setItemsPerLineInLandscapeOrientation(5);
	mOptionMenu.CreateTrackUIOptionMenu();
	// Stored statically because the static adapter calls it too.
	mCF=AudioService.getCF(this);
	
	mlCurTrackInfo = new CTrackInfo();
	setContentView(R.layout.generic_list);
	updateUI();
	
	ActionItem addToFavItem = new ActionItem();
	addToFavItem.setTitle(CSkinManager.getSkinnedString(13389));
	addToFavItem.setIcon(CSkinManager.getObj(this).getSkinDrawable(2272));
	addToFavItem.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			qa.hide();
			// The one-element arrays are out parameters: GetTrackList writes one id into
			// piTrackIdList[0] and the filled count into piTrackFilledCount[0].
			int[] piTrackIdList = new int[1];
			int[] piTrackFilledCount = new int[1];
			if(mOptionMenu.isShowing()==true)
				mOptionMenu.hide();
		
			// sort order 0 is ascending; otherwise the list is shown reversed
			if(mOptionMenu.getSortOrder()!=0)
			{
				
				// Maps the shown row back to a playlist index. With 10 tracks in reversed order,
				// row 2 becomes 10-2-1 = 7.
				trackPosition=mListSize-(trackPosition)-1;
			}
			// Asks for exactly one id, starting at the mapped index.
			mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, trackPosition, 1, piTrackIdList, piTrackFilledCount);
			// The menu needs the id before it opens the add-to-favorites screen.
			mOptionMenu.setTrackIdArray(piTrackIdList, 1);
			mOptionMenu.OpenAddToFavMenu();			
		}
	});

	ActionItem playerItem = new ActionItem();
	playerItem.setTitle(CSkinManager.getSkinnedString(13393));
	playerItem.setIcon(CSkinManager.getObj(this).getSkinDrawable(2267));
	playerItem.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			qa.hide();
			CTrackInfo.logData("TrackUI-Starting PlayerUIII");
			
			// Builds a result intent instead of starting the activity. The caller receives code
			// 999 and launches the class named here.
			mIntent = new Intent();
			mIntent.setClassName(getPackageName(), CTrackInfo.getPlayerActivityClassName(PreferenceManager.getDefaultSharedPreferences(RateTrackListUI.this), mPlayListID));
			mIntent.putExtra("PlayListId", mPlayListID);
			mIntent.putExtra("PlayListName", mPlayListName);
			// trackView is the long-pressed row, so its holder gives that row's title.
			ViewHolder holder = (ViewHolder) trackView.getTag();
			mIntent.putExtra("TrackTitle", holder.Title.getText());
			mIntent.putExtra("CallFromNotification",0);
			
			// Unlike the other handlers, this one computes the reversed index straight into the
			// extra and leaves trackPosition as it is.
			if(mOptionMenu.getSortOrder()==0)		
				mIntent.putExtra("IndexNo",trackPosition);
			else
				mIntent.putExtra("IndexNo", mListSize - (trackPosition) -1);
			
			RateTrackListUI.this.setResult(999, mIntent);
			finish();
				}
	});
	ActionItem details = new ActionItem();
	details.setTitle(CSkinManager.getSkinnedString(13178));
	details.setIcon(CSkinManager.getObj(this).getSkinDrawable(2313));
	details.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			int[] piTrackIdList = new int[1];
			int[] piTrackFilledCount = new int[1];
			qa.hide();
			ViewHolder holder = (ViewHolder) trackView.getTag();
			mIntent.putExtra("TrackTitle", holder.Title.getText());
			// A second COptionMenuMain, built with 13, carries the single track id to the details
			// screen.
			COptionMenuMain mOption= new COptionMenuMain(13, RateTrackListUI.this);
			if(mOptionMenu.getSortOrder()!=0)
			{
				
				trackPosition=mListSize-(trackPosition)-1;
			}
			mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, trackPosition, 1, piTrackIdList, piTrackFilledCount);
			mOption.setTrackId(piTrackIdList[0]);
			mOption.OpenTrackDetails();
		}
	});
	
	View.OnClickListener ringtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			int[] piTrackIdList = new int[1];
			int[] piTrackFilledCount = new int[1];
			qa.hide();
			ViewHolder holder = (ViewHolder) trackView.getTag();
			mIntent.putExtra("TrackTitle", holder.Title.getText());
			COptionMenuMain mOption= new COptionMenuMain(13, RateTrackListUI.this);
			if(mOptionMenu.getSortOrder()!=0)
			{
				trackPosition=mListSize-(trackPosition)-1;
			}
			mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, trackPosition, 1, piTrackIdList, piTrackFilledCount);
			mOption.setTrackId(piTrackIdList[0]);
			// Passes both the track id and the row's title text on to setTrackAsRingTone.
			mOption.setTrackAsRingTone(RateTrackListUI.this,piTrackIdList[0],(String) holder.Title.getText(),1);
			}
	};
	ActionItem ringTone = new ActionItem();
	ringTone.setTitle(CSkinManager.getSkinnedString(13179));
	ringTone.setIcon(CSkinManager.getObj(this).getSkinDrawable(2314));
	ringTone.setOnClickListener(ringtonListener);
	
	View.OnClickListener enqueueToNPListener = new View.OnClickListener() {
		public void onClick(View v) {
			qa.hide();
			int[] piTrackIdList = new int[1];
			int[] piTrackFilledCount = new int[1];
			// Enqueue passes 0 as the insert argument, while play-after-current passes 1;
			// otherwise the two handlers match.
			int iInsertPosition = 0;
			if(mOptionMenu.getSortOrder()!=0)
			{
				trackPosition=mListSize-(trackPosition)-1;
			}
			mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, trackPosition, 1, piTrackIdList, piTrackFilledCount);
			// Compares with the last-played track id stored in preferences; a match shows a
			// message and adds nothing.
			int CurTrackId = LastPlayedTrackInfo.GetInt("lptTrackId",myPreference);
			if(CurTrackId == piTrackIdList[0])
				Toast.makeText(RateTrackListUI.this, CSkinManager.getSkinnedString(13369), Toast.LENGTH_SHORT).show();
			else
			{
				// A confirmation toast appears only when the call returns 0; any other value stays
				// silent.
				int iRet = mCF.Pellatia_Command_Native_AddToNowPlayingIndexFile(piTrackIdList[0], iInsertPosition);
				if (iRet == 0)
					Toast.makeText(RateTrackListUI.this, CSkinManager.getSkinnedString(13324), Toast.LENGTH_LONG).show();
			}
			}
	};
	final		ActionItem enqueueToNP = new ActionItem();
	enqueueToNP.setTitle(CSkinManager.getSkinnedString(13325));
	enqueueToNP.setIcon(CSkinManager.getObj(this).getSkinDrawable(2284));
	enqueueToNP.setOnClickListener(enqueueToNPListener);

	View.OnClickListener playAfterCurrentListener = new View.OnClickListener() {
		public void onClick(View v) {
			int retval = 0;
			qa.hide();
			int[] piTrackIdList = new int[1];
			int[] piTrackFilledCount = new int[1];
			
			if(mOptionMenu.getSortOrder()!=0)
			{
				
				trackPosition=mListSize-(trackPosition)-1;
			}
			mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, trackPosition, 1, piTrackIdList, piTrackFilledCount);
			int CurTrackId = LastPlayedTrackInfo.GetInt("lptTrackId",myPreference);
			if(CurTrackId == piTrackIdList[0])
				Toast.makeText(RateTrackListUI.this, CSkinManager.getSkinnedString(13369), Toast.LENGTH_SHORT).show();
			else
			{
				retval = mCF.Pellatia_Command_Native_AddToNowPlayingIndexFile(piTrackIdList[0], 1);
			if (retval == 0)
				Toast.makeText(RateTrackListUI.this, CSkinManager.getSkinnedString(13377), Toast.LENGTH_LONG).show();
			}
		}
	};
	final ActionItem playAfterCurrent = new ActionItem();
	playAfterCurrent.setTitle(CSkinManager.getSkinnedString(13376));
	playAfterCurrent.setIcon(CSkinManager.getObj(this).getSkinDrawable(2292));
	playAfterCurrent.setOnClickListener(playAfterCurrentListener);
		
	final ActionItem RateTrack = new ActionItem();
	RateTrack.setTitle(CSkinManager.getSkinnedString(13408));
	RateTrack.setIcon(CSkinManager.getObj(this).getSkinDrawable(2299));
	RateTrack.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			int[] piTrackIdList = new int[1];
			int[] piTrackFilledCount = new int[1];
			qa.hide();
			ViewHolder holder = (ViewHolder) trackView.getTag();
			mIntent.putExtra("TrackTitle", holder.Title.getText());
			COptionMenuMain mOption= new COptionMenuMain(13, RateTrackListUI.this);
			if(mOptionMenu.getSortOrder()!=0)
			{
				
				trackPosition=mListSize-(trackPosition)-1;
			}
			mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, trackPosition, 1, piTrackIdList, piTrackFilledCount);
			mOption.setTrackId(piTrackIdList[0]);
			mOption.OpenRateTrackUI();
		}
	});
	
	
	// Normal taps go to onListItemClick; long presses are handled here.
	ListView lvList = (ListView)findViewById(android.R.id.list);
	lvList.setFastScrollEnabled(true);
	lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
				long id) {
			onLongListItemClick(v, pos, id);
			// Returning true consumes the long press, so onListItemClick does not also fire for
			// it.
			return true;
		}

		private void onLongListItemClick(View v, int pos, long id) {
			CTrackInfo.logData("TrackUI-Starting PlayerUIII");
			// Saves the position and view for the action handlers, which run after this method
			// returns.
			trackPosition = pos;
			trackView = v;
			// A new QuickAction is anchored on the pressed row each time, always holding the same
			// seven items.
			qa = new QuickAction(v);
			qa.addActionItem(addToFavItem);			
			qa.addActionItem(playerItem);
			qa.addActionItem(details);
			qa.addActionItem(ringTone);
			qa.addActionItem(enqueueToNP);
			qa.addActionItem(playAfterCurrent);
			qa.addActionItem(RateTrack);
			qa.setAnimStyle(3);
			qa.show(1);

		}
	});
	
	// Called once per onCreate.
	RatePlayer.incrementScore(myPreference, this);  
	}
	
	/**
	 * Applies the skin background and rebuilds the navigation bar. It runs in onCreate, on every
	 * onResume and after a theme change returns 1009.
	 */
	private void updateUI()
	{	
		RelativeLayout rlRoot = (RelativeLayout)findViewById(R.id.genericlist_rl_rootMain);
        rlRoot.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2076));
     
        setupNavigationBar();
	}
	/**
	 * Re-reads the intent extras and reloads the list on every resume, so changes made in other
	 * screens show up on return.
	 */
	@Override
	protected void onResume() {
		
		searchMusic.resetSearchParams();
		searchMusic.registerForSearch(this);
		COptionMenuMain.setOrientation(this);
		PreferencesUI.applyTheme(this);
		updateUI();
		// Later code depends on this: onPostExecute reads TrackListTitle from mIntent, and several
		// handlers put extras into it.
		mIntent = this.getIntent();
		mPlayListName=mIntent.getStringExtra("PlayListName");
		// Integer.MIN_VALUE marks a missing playlist id.
		mPlayListID = mIntent.getIntExtra("PlayListId", Integer.MIN_VALUE);
		CTrackInfo.logData("TrackListUI" +mPlayListName+ " "+ mPlayListID);
		
		m_inittask = new InitializationTask();
		m_inittask.execute(this);
		
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.flyin);
		findViewById(android.R.id.list).setAnimation(anim);
		anim.start();

		// Hooks the resume bar in this layout up to the last-played track display.
		LastPlayedTrackInfo.RegisterUI(this,R.id.tracklist_resume_bar);
        LastPlayedTrackInfo.Display(this);
        
		super.onResume();
	}
	
	protected void onPause() {
		if (mOptionMenu.isShowing())
			mOptionMenu.hide();
		
			super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Sets the busy flag and shows a progress dialog, then fills the music database on a worker
	 * thread. super is called at once, without waiting for the fill.
	 */
	public boolean onSearchRequested( ) {
		
		
		PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference,true);
	    final ProgressDialog dialog = ProgressDialog.show(this, "" , CSkinManager.getSkinnedString(13440), true);
     
	    Thread backgroundThread = new Thread(new Runnable()
	    {
	        public void run()
	        {
	            mCF.Pellatia_Command_FillMusicDatabase();
	             
	        
	        // The dialog can only be dismissed on the UI thread; the busy flag is cleared there as
	        // well, after the fill ends.
	        runOnUiThread(new Runnable()
	        {
	            public void run()
	            {
	                 
	                dialog.dismiss();
	                PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference,false);
	            }
	        });
	        }
	    });
	    backgroundThread.start();
	    return super.onSearchRequested();
	}
	
	@Override
	protected void onDestroy() {
		// The adapter is static and can outlive this activity. It is cleared only if it belongs to
		// this instance, so a newer instance keeps its own.
		if (mListAdapter != null && mListAdapter.mContext == this)
			mListAdapter = null;

		super.onDestroy();
	}

	/**
	 * Order 0 copies the ids as they are; order 1 copies them reversed, e.g. [4,9,2] becomes
	 * [2,9,4].
	 */
	public void SortTrackList()
	{
		int iSortOrder = mOptionMenu.getSortOrder();
		mSortedTrackIdList.clear();
		if(iSortOrder==0)
		{
			
				mSortedTrackIdList.addAll(mTrackIdList);
				
		}
		else if(iSortOrder==1)
		{
			for(int i=mTrackIdList.size()-1;i>=0;i--)
				mSortedTrackIdList.add(mTrackIdList.get(i));
			
		}
		ListView lvList = (ListView)findViewById(android.R.id.list);
		// Setting the adapter again makes the ListView redraw in the new order.
		lvList.setAdapter(mListAdapter);
	}
	
	/**
	 * Dispatches on the callback id. Id 39 returns a search result, 41 stops the timer, 0
	 * re-sorts, 2 reloads the list, 3 starts streaming from szNewFav and 5 adds a new favorite.
	 */
	public void alertCallBack(String szNewFav, int id) {
	    
		CTrackInfo.logData("TrackListUI::alertCallBack:: Start");
		// This if is not chained to the next one, so id 39 also enters the else block below, where
		// none of its cases match.
		if(id==39)
		{
			Intent intent  = COptionMenuMain.handlesearchResult(szNewFav);
			setResult(999, intent);
			finish();
		}
		if(id== 41)
		{
			CTrackInfo.logData("TrackListUI::alertCallBack:: Timer Stopped");
			PreferenceManagerEx.setTimerFlag(myPreference, false);
			setResult(1006, mIntent);
			finish();
			}
		
		else
		{
		if(id==0)
		{
			SortTrackList();
		}
			
		else if (id == 2)
		{
			 // Reloads the count and ids as onPostExecute does, but without running the sort task
			 // first.
			 mListSize = mCF.Pellatia_Command_GetTrackCount(mPlayListID, mPlayListName);
				if (mListSize <= 0) {
					CTrackInfo.logData("No Tracks");
					Toast.makeText(this,String.format(CSkinManager.getSkinnedString(13499), mPlayListName), Toast.LENGTH_SHORT).show();
					// On an empty playlist the activity finishes with -999; the loop below then
					// runs zero times.
					this.setResult(-999);
					this.finish();
				}
				int[] mpiTrackIdList = new int[1];
				int[] mpiTrackFilledCount = new int[1];
				mTrackIdList.clear();
				for (int i = 0; i < mListSize; i++) {
					int iStatus = mCF.Pellatia_Command_GetTrackList(mPlayListID,
							mPlayListName, i, 1, mpiTrackIdList,
							mpiTrackFilledCount);
					if (iStatus >= 0)
					{
						
							mTrackIdList.add(mpiTrackIdList[0]);
					
					}
					else
					{
						mTrackIdList.add(-1);
					}
						
				}
				SortTrackList();
		}
		
		else if(id==3)
		{
			CTrackInfo.startStreamingMediaPlayer(this,myPreference,szNewFav);
		}
		else if(id==5)
			mOptionMenu.AddToFavInNew(szNewFav);
		
		// Redraws the resume bar after a reload while nothing is playing, or whenever the id is
		// 40.
		boolean bPlaybackOn=AudioService.getIsPlaybackOnFlag(myPreference);
		if((id==2&&!bPlaybackOn) || id == 40 )
		{
			LastPlayedTrackInfo.Display(this);
		}
		
	}
	}
	
	/**
	 * Menu opens the option menu. Back closes the topmost popup, checking the option menu, then
	 * the playlist chooser, then the quick action. Only when none is open does back clear progress
	 * and reach super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		if (keyCode == KeyEvent.KEYCODE_MENU) 
			mOptionMenu.doMenu(findViewById(android.R.id.list));
		else
		{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mOptionMenu.isShowing()) {
				mOptionMenu.hide();
				return handled;
			} 
			
			if(chShowPlaylist!=null && chShowPlaylist.IsPlaylistShowing())
			{
				chShowPlaylist.hideMenu();
				return handled;
			}
			
			// qa stays null until the first long press, hence the null check.
			if (qa != null && qa.window.isShowing()) {
				qa.hide();
				return handled;
			}  
			
			LastPlayedTrackInfo.invalidateProgress();
		}

		handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		mOptionMenu
				.HandleItemSelected2(selection.getId());
	}
	
	/**
	 * The menu is hidden on a configuration change.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mOptionMenu.hide();
	}
	
	/**
	 * Returns the same result as the player quick action, using the tapped position and the
	 * reversed-index rule.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		CTrackInfo.logData("TrackUI-Starting PlayerUIII");
		
		mIntent = new Intent();
		mIntent.setClassName(getPackageName(), CTrackInfo.getPlayerActivityClassName(PreferenceManager.getDefaultSharedPreferences(this), mPlayListID));
		mIntent.putExtra("PlayListId", mPlayListID);
		mIntent.putExtra("PlayListName", mPlayListName);
		ViewHolder holder = (ViewHolder) v.getTag();
		mIntent.putExtra("TrackTitle", holder.Title.getText());
		mIntent.putExtra("CallFromNotification",0);
		
		if(mOptionMenu.getSortOrder()==0)		
			mIntent.putExtra("IndexNo",position);
		else
			mIntent.putExtra("IndexNo", mListSize - (position) -1);
		
		this.setResult(999, mIntent);
		finish();
	
	}

	/**
	 * Request 9994 with result 1009 re-skins the screen and rebuilds the menu. For any other
	 * request, results 1006, 999, 1010 and 0 are passed up to the caller, and 1010 is passed as 0.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		
		CTrackInfo.logData("TrackListUI::onActivityResult:: Start, reqCode=" + requestCode + ", ResultCode=" + resultCode);
		if(requestCode==9994)
		{
			
			if(resultCode==1009)
			{
				updateUI();
				mOptionMenu.CreateTrackUIOptionMenu();
			}
		}
		else
		if(resultCode==1006)
		{
			CTrackInfo.logData("TrackListUI::onActivityResult:: Timer Expired");
			Intent TimerIntent = new Intent ();
			// The timer-expired result is passed up with a new, empty intent.
			RateTrackListUI.this.setResult(1006, TimerIntent);
			finish();
		}
		else
		{
		if(resultCode==999)
		{
			setResult(999, data);
			finish();
		}
		if (resultCode == 1010 )
		{
			setResult(0, data);
			finish();
		}
		
		if (resultCode == 0)
		{
			setResult(0, data);
			finish();
		}
		
		}
	}
	
	/**
	 * Holds a row's three child views so getView looks them up only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView Title;
		ImageView Image;
		RatingBar Metadata;

	}
	
	/**
	 * Static, so it reaches the list data only through the outer class's static fields. Each item
	 * is simply its position.
	 */
	private static class TrackListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
		Context mContext;

        public TrackListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        /**
         * Counts from mListSize, not from the size of mSortedTrackIdList.
         */
        public int getCount() {
            return mListSize;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View curView, ViewGroup parent) {
             
        	
           
        	 ViewHolder holder;
        	
        	// A new row is inflated and tagged only when the list has no recycled view to reuse.
        	if (curView == null) {
            	curView = mInflater.inflate(R.layout.rate_track_list, null);
            	holder = new ViewHolder();
             	holder.Metadata = (RatingBar) curView.findViewById(R.id.ratetracklist_rb_stars);
            	
             	 holder.Title = (TextView) curView.findViewById(R.id.ratetracklist_tv_title);
                
            	 holder.Title.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
            	 holder.Image = (ImageView) curView
            	.findViewById(R.id.ratetracklist_iv_aa);
                
               
                curView.setTag(holder);
            } else {
            	

                holder = (ViewHolder) curView.getTag();
            }
            
            // setting the required data
            mCF.Pellatia_Command_GetTrackInfo(mSortedTrackIdList.get(position), mlCurTrackInfo);
           
            
            holder.Title.setText(mlCurTrackInfo.m_sTitle);
            
            int[] iaTrackRatings = new int[1];
            // The call with 18 fills one int, which is shown as the star rating.
            mCF.Pellatia_Command_GetTrackInfo(mSortedTrackIdList.get(position), 18, iaTrackRatings);
        	holder.Metadata.setRating(iaTrackRatings[0]);
        	
        	String szAlbumArtFilePath="";
			// The call with 7 returns a string that is used as the album art file path.
			szAlbumArtFilePath = mCF.Pellatia_Command_GetTrackInfo(mSortedTrackIdList.get(position), 7, szAlbumArtFilePath);
			
			// A null path, an empty path or a failed SetArtImage all fall back to mbmpMain.
			if(szAlbumArtFilePath == null)
				  holder.Image.setImageBitmap(mbmpMain);
			else if(szAlbumArtFilePath.length()==0)
				  holder.Image.setImageBitmap(mbmpMain);
			  else
			  {
				  boolean bAlbumArtDone;
				  bAlbumArtDone = CTrackInfo.SetArtImage(mContext, mPlaylistResourceId, szAlbumArtFilePath,holder.Image);
			   
				  if (!bAlbumArtDone)
					  holder.Image.setImageBitmap(mbmpMain);
			  }
            
            return curView;
        }

     
    }
	
	/**
	 * onPreExecute shows a dialog that cannot be cancelled, and doInBackground asks the framework
	 * to sort the playlist. onPostExecute dismisses the dialog and loads the list only when the
	 * result is "1".
	 */
	class InitializationTask extends AsyncTask<Context, Integer, String> {

		private ProgressDialog dialog;
	
		
		@Override
		protected String doInBackground(Context... params) {
			String result;
			Thread.currentThread().setName("RateTrackUIInitializationAsyncTask");
		
			int iRet = 1;
			iRet = mCF.Pellatia_Command_Sort(mPlayListID);
			
			// A return value of 1 leads to result "0", after a 500 ms sleep, and onPostExecute
			// then logs a failure without loading the list. Any other value gives "1".
			if(iRet == 1)
			{
			
			try {
				   
			    Thread.sleep(500);
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
			result = "0";
			}
			else
			{
				CTrackInfo.logData("TabbedUI, doInBG complete");
				result = "1";
			}
			return result;
		}

		/**
		 * Resets the dialog message whenever a progress value of 0 arrives.
		 */
		protected void onProgressUpdate(Integer... progress) {
			if (progress[0].equals(0))
				dialog.setMessage(CSkinManager.getSkinnedString(13478));
		}

		 @Override
		 protected void onPreExecute() {
			 // Showing progress dialog while the playlist is prepared
			  dialog = new ProgressDialog(RateTrackListUI.this);
			  String szTitle = String.format(CSkinManager.getSkinnedString(13456), mPlayListName);
				dialog.setTitle(szTitle);
		      dialog.setMessage(CSkinManager.getSkinnedString(13478));
		      dialog.setCancelable(false);
		      dialog.show();
		 }
		
		protected void onPostExecute(String result) {
			if (dialog.isShowing()) {
			    // Any exception thrown while dismissing is ignored.
			    try {
				dialog.dismiss();
				dialog = null;
			    } catch (Exception e) {
			    }
			}
			if (result.compareToIgnoreCase("0") == 0) {
			    CTrackInfo.logData("onPostExec failed");
			} else {
			    CTrackInfo.logData(" onPostExec complete");
			    
			    
				mListSize = mCF.Pellatia_Command_GetTrackCount(mPlayListID, mPlayListName);
				if(mListSize <= 0)
				{
					CTrackInfo.logData("No Tracks");
					Toast.makeText(RateTrackListUI.this,String.format(CSkinManager.getSkinnedString(13499), mPlayListName), Toast.LENGTH_SHORT).show();
					
					// An empty playlist finishes with -555, except for playlist id 9, which stays
					// open with an empty list.
					if(mPlayListID != 9 )
					{
						CTrackInfo.logData("No Tracks");
						RateTrackListUI.this.setResult(-555);
						finish();
						
					}
				}
				
				
				// The TrackListTitle extra is used when present; otherwise the title is the name
				// plus the count, with string 13454 for 0 or 1 tracks and 13455 for more.
				String szTitle = mIntent.getStringExtra("TrackListTitle");
				
				if(szTitle==null){
					if(mListSize==0||mListSize==1)
						szTitle = mPlayListName + " (" + mListSize + " " + CSkinManager.getSkinnedString(13454) + ")";
					else
						szTitle = mPlayListName + " (" + mListSize + " " + CSkinManager.getSkinnedString(13455) + ")";
				}
				// Uses the title view in the navigation bar when the layout has one, otherwise the
				// window title.
				if (m_tvTitle != null)
					m_tvTitle.setText(szTitle);
				else
					RateTrackListUI.this.setTitle(szTitle);
				CTrackInfo.logData("TrackListUI::OnResume:: getthumbnailImage");
				 
				mbmpMain = CTrackInfo.GetThumbnailImage(RateTrackListUI.this,mPlayListID); 
				int[] mpiTrackIdList = new int[1];
		int[] mpiTrackFilledCount = new int[1];
		mTrackIdList.clear();
		for (int i = 0; i < mListSize; i++) {
			int iStatus = mCF.Pellatia_Command_GetTrackList(mPlayListID,
					mPlayListName, i, 1, mpiTrackIdList,
					mpiTrackFilledCount);
			if (iStatus >= 0)
			{
					mTrackIdList.add(mpiTrackIdList[0]);
			
			}
			else
			{
				mTrackIdList.add(-1);
			}
				
		}

		
		// The adapter is created only after the ids are loaded; SortTrackList fills the display
		// order and attaches it.
		mListAdapter = new TrackListAdapter(RateTrackListUI.this);    
				SortTrackList();
			}
		}
	}
	
/**
 * Finds the title view and sets up the back, playlist chooser and menu buttons. The chooser
 * handler is recreated on every updateUI call and is given the option menu.
 */
private void setupNavigationBar() {
		
		m_tvTitle = (TextView) findViewById(R.id.generic_tv_title);

		COptionMenuMain.setupBackButton(this);
		chShowPlaylist = new ShowPlaylistsClickHandler(this,myPreference);
		chShowPlaylist.setParameter(mOptionMenu);
		chShowPlaylist.hidePlaylistIconAt(3);
		COptionMenuMain.setupOtherPlaylistButton(this,chShowPlaylist);
		
		COptionMenuMain.setupMenuButton(this);
	}
}
