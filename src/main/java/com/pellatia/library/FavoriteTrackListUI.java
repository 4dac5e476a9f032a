/*
 * Shows the tracks of one favorite or custom playlist and lets the user play, remove, reorder,
 * inspect, add to or rename them, with all track data fetched through the CCommandFramework that
 * AudioService supplies. The loaded track ids sit in the static m_arrRecordNo, and the row count
 * in m_iTrackCount; the static TrackListAdapter reads both and queries each row's details as it is
 * drawn. For list id 14, onResume loads the ids directly; for any other list, InitializationTask
 * first sorts the list in the background and loads it in onPostExecute. Playing a track does not
 * start the player here: the activity returns result 999 with an intent naming the player
 * activity, list and index, then finishes. Drag-and-drop reorders the ids, saves the new order
 * and, when this list is the last played one, moves the playing index along with it.
 */
package com.pellatia.library;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * Most state is static so the static adapter, listeners and AsyncTask can reach the current list's
 * id, name, count and ids; onCreate resets the count and id list, so a newer instance replaces
 * what an older one left behind.
 */
public class FavoriteTrackListUI extends ListActivity implements IAlertCallback, COptionMenuMain.OnMenuItemSelectedListener
{
	// Static Variables
	static CCommandFramework m_CF ;
	/**
	 * getCount returns this value, so it must not exceed m_arrRecordNo's size or getItem and
	 * getView would read past the end of the list.
	 */
	static  int m_iTrackCount = 0 ;
	/**
	 * Defaults to 14 when the intent carries no id; 14 selects the synchronous load in onResume
	 * and is the only id for which add and rename are allowed.
	 */
	static int m_iFavoriteListId = 0 ;
	/**
	 * A single scratch object that getView refills for every row, so its fields only describe the
	 * row most recently drawn.
	 */
	static CTrackInfo m_CurTrackInfo;
	static String m_szFavoriteListName ;
	/**
	 * Static, so a new activity may start with the previous instance's adapter (or null) until
	 * onResume or onPostExecute installs a fresh one.
	 */
	static TrackListAdapter m_ListAdapter = null;
	ActionItem playAction;
	ActionItem removeAction;
	ActionItem detailsAction;
	/**
	 * True when the last played playlist name equals this list's name; the drop listener then
	 * keeps the playing index in step with a reorder.
	 */
	boolean m_bIsActiveFavList = false ;
	/**
	 * Default thumbnail for rows without usable album art; static so the static adapter can reach
	 * it.
	 */
	public static Bitmap mbmpMain = null;

	/**
	 * Built anew on every long press; the back key checks its window before closing the activity.
	 */
	QuickAction quickAction;
	View trackView;
	/**
	 * Set by the long press together with trackView; the play, remove and details actions read
	 * both to know which row was chosen.
	 */
	int trackPosition ;
	/**
	 * A -1 stands at any position whose id could not be fetched, keeping positions aligned with
	 * the list rows.
	 */
	static ArrayList <Integer> m_arrRecordNo  ;	// Track ids of the list

	SharedPreferences myPreference ;


	private InitializationTask m_inittask ;
	TouchListView lvList ;

	COptionMenuMain	mOptionMenu ;
	ShowPlaylistsClickHandler chShowPlaylist;
	/**
	 * Stays null if the layout has no title view, in which case setTitleEx falls back to the
	 * window title.
	 */
	TextView m_tvTitle;
	static Intent mIntent_temp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		COptionMenuMain.setOrientation(FavoriteTrackListUI.this);
		myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		// finish() only schedules the close and does not return from onCreate, so the setup below
		// still runs.
		if(!AudioService.isRunning())
		{
			CTrackInfo.logData("Service is NOT running.");
			finish();
		}

		// Setup the skin manager
		CSkinManager.getObj(this);

		mOptionMenu = new COptionMenuMain(4, this);

		// Setup Callback
		mOptionMenu.setCallback(this);

		// Inflate the menu
		mOptionMenu.setLayoutInflater(getLayoutInflater());

		// Set the menu listener
		mOptionMenu.setMenuListener(this);

		// Setup the menu
		mOptionMenu.setHideOnSelect(true);
		mOptionMenu.setItemsPerLineInPortraitOrientation(2);
		mOptionMenu.setItemsPerLineInLandscapeOrientation(4);

		mOptionMenu.CreateFavoriteTrackOptionMenu();



		// Every track query in this class goes through this shared command object.
		m_CF = AudioService.getCF(this);

		m_CurTrackInfo = new CTrackInfo();
		m_arrRecordNo = new ArrayList<Integer>();
		m_iTrackCount = 0;
		Intent mIntent = getIntent();
		m_szFavoriteListName = mIntent.getStringExtra("PlayListName");
		// 14 is used when the caller passes no PlayListId.
		m_iFavoriteListId = mIntent.getIntExtra("PlayListId", 14);	// Default Favorite List id
		mbmpMain =  CTrackInfo.GetThumbnailImage(FavoriteTrackListUI.this, m_iFavoriteListId);

		// The list is active if it is the last played list
		String playlistName = LastPlayedTrackInfo.GetString("PlayListName", myPreference);
		// Compares names only, case-sensitively; the list id plays no part in deciding whether
		// this is the active list.
		if(playlistName.compareTo(m_szFavoriteListName) != 0)
		{
			m_bIsActiveFavList = false ;
		}
		else
			m_bIsActiveFavList = true ;

		/* Remove Action Item */
		removeAction = new ActionItem();
		removeAction.setTitle(CSkinManager.getSkinnedString(13395));
		removeAction.setIcon(CSkinManager.getObj(FavoriteTrackListUI.this).getSkinDrawable(2278));

		//handle the click for removing a track from favourite list

		removeAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quickAction.hide();
				m_CF.Pellatia_Command_GetTrackCount(m_iFavoriteListId, m_szFavoriteListName);
				int[] iRecordNoArray = new int[1];
				int[] iReturnTrackCount = new int[1];
				String lastplayedFile = "";
				String removeFile = "";
				String listName = null;
				if(mOptionMenu.isShowing()) {
					mOptionMenu.hide();
				}
				//get the track info based on Id
				m_CF.Pellatia_Command_GetTrackList(m_iFavoriteListId, m_szFavoriteListName, trackPosition, 1, iRecordNoArray, iReturnTrackCount);
				removeFile = m_CF.Pellatia_Command_GetTrackInfo(iRecordNoArray[0], 10, removeFile);
				if(LastPlayedTrackInfo.IsLastPlayedTrackInfoPresent(myPreference))
				{
					lastplayedFile = myPreference.getString("lptTitle", "");
					int trackId = LastPlayedTrackInfo.GetInt("lptTrackId",myPreference); // trackID
					listName = LastPlayedTrackInfo.GetString("PlayListName", myPreference); //playlist Name
					lastplayedFile = m_CF.Pellatia_Command_GetTrackInfo(trackId, 10, lastplayedFile);
				}
					//call the backend function to remove trackID from lists stored in database

				if(lastplayedFile.compareTo(removeFile) != 0)
				{
					m_CF.Pellatia_Command_RemoveTrackFromFavoriteList(m_iFavoriteListId, m_szFavoriteListName, iRecordNoArray[0], trackPosition);
					// Calls onResume directly so the list reloads from the backend and the removed
					// row disappears.
					onResume();
				}
				else if(listName.compareTo(m_szFavoriteListName) != 0)
				{
					m_CF.Pellatia_Command_RemoveTrackFromFavoriteList(m_iFavoriteListId, m_szFavoriteListName, iRecordNoArray[0], trackPosition);
					onResume();
				}
				else
				{
					Toast.makeText(FavoriteTrackListUI.this, CSkinManager.getSkinnedString(13485), Toast.LENGTH_SHORT).show();
				}
			}
		});

		playAction = new ActionItem();
		playAction.setTitle(CSkinManager.getSkinnedString(13393));
		playAction.setIcon(CSkinManager.getObj(FavoriteTrackListUI.this).getSkinDrawable(2267));
		playAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					quickAction.hide();
					m_CF.Pellatia_Command_GetTrackCount(m_iFavoriteListId, m_szFavoriteListName);

					CTrackInfo.logData("TrackUI-Starting PlayerUIII");
					// Held in a static field; setResult hands it back to the calling activity,
					// which receives result 999 and is left to start the player.
					mIntent_temp = new Intent();
					mIntent_temp.setClassName(getPackageName(), CTrackInfo.getPlayerActivityClassName(PreferenceManager.getDefaultSharedPreferences(FavoriteTrackListUI.this), m_iFavoriteListId));

					mIntent_temp.putExtra("PlayListId", m_iFavoriteListId);
					mIntent_temp.putExtra("PlayListName", m_szFavoriteListName);
					// The row's tag is the ViewHolder set in getView, so the title sent is the one
					// currently shown.
					ViewHolder holder = (ViewHolder) trackView.getTag();
					mIntent_temp.putExtra("TrackTitle", holder.Title.getText());
					mIntent_temp.putExtra("CallFromNotification",0);
					mIntent_temp.putExtra("IndexNo", trackPosition);
					setResult(999,mIntent_temp);
					finish();


				}
		});


		detailsAction = new ActionItem();
		detailsAction.setTitle(CSkinManager.getSkinnedString(13178));
		detailsAction.setIcon(CSkinManager.getObj(FavoriteTrackListUI.this).getSkinDrawable(2313));
		detailsAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int[] iTrackIdArray = new int[1];
					int[] iReturnTrackCount = new int[1];

					quickAction.hide();
					// A separate menu object, created with code 13, exists only to open the
					// details of this track; it shadows the activity's option menu field.
					COptionMenuMain mOptionMenu = new COptionMenuMain(13, FavoriteTrackListUI.this);
					m_CF.Pellatia_Command_GetTrackCount(m_iFavoriteListId, m_szFavoriteListName);
					 // Resolves the long-pressed row position to its track id before the details
					 // are opened.
					 m_CF.Pellatia_Command_GetTrackList(m_iFavoriteListId, m_szFavoriteListName, trackPosition, 1, iTrackIdArray, iReturnTrackCount);

					 mOptionMenu.setTrackId(iTrackIdArray[0]);
					 mOptionMenu.OpenTrackDetails();

				}
		});



	    // Initialization
		setContentView(R.layout.generic_touchlist);
		// Setup the UI
		updateUI();

		// The generic_touchlist layout must provide a TouchListView as the list, or this cast
		// fails.
		lvList = (TouchListView) getListView();
		/*show the fast scroller*/
		lvList.setFastScrollEnabled(true);
		setListAdapter(m_ListAdapter);
		lvList.setDropListener(onDrop);
        lvList.setRemoveListener(onRemove);

        lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				onLongListItemClick(v,pos,id);
				// Returning true consumes the long press so onListItemClick does not also fire.
				return true;
			}
			private void onLongListItemClick(View v,int pos, long id)
    		{
				CTrackInfo.logData("TrackUI-Starting PlayerUIII");

				trackPosition = pos;
				trackView = v;

				// Lists 7 and 8 do not offer removing a track
				if(m_iFavoriteListId != 7 && m_iFavoriteListId != 8) {
				 quickAction = new QuickAction(v);
				 quickAction.addActionItem(removeAction);
				 quickAction.addActionItem(playAction);
				 quickAction.addActionItem(detailsAction);

				quickAction.setAnimStyle(3);
				quickAction.show(0);
				}
				else {
					quickAction = new QuickAction(v);
					 quickAction.addActionItem(playAction);
					 quickAction.addActionItem(detailsAction);
					 quickAction.setAnimStyle(3);
						 quickAction.show(0);
				}
			}
        });

		// Update Rate Me Score
		RatePlayer.incrementScore(myPreference, this);

	}


	@Override
	protected void onResume() {
		// Reset the search state
		searchMusic.resetSearchParams();
		// Search state is reset and re-registered on every resume, since another screen may have
		// registered in the meantime.
		searchMusic.registerForSearch(this);

		// Registering for Timer
		AudioService.registerForTimer(this);

		COptionMenuMain.setOrientation(FavoriteTrackListUI.this);
		PreferencesUI.applyTheme(this);

		LastPlayedTrackInfo.RegisterUI(this, R.id.tracklist_resume_bar);
		LastPlayedTrackInfo.Display(this);

		// List 14 is loaded right here on the UI thread; every other list goes through the sorting
		// task instead.
		if(m_iFavoriteListId == 14){
			 m_iTrackCount = m_CF.Pellatia_Command_GetTrackCount(m_iFavoriteListId, m_szFavoriteListName);
			// An empty list only shows a toast; the code below still builds an empty adapter and
			// sets the title.
			if(m_iTrackCount <= 0)
			{
				Toast.makeText(this, String.format(CSkinManager.getSkinnedString(13499), m_szFavoriteListName), Toast.LENGTH_SHORT).show();
			}

			int[] mpiTrackIdList = new int[1];
			int[] mpiTrackFilledCount = new int[1];
			m_arrRecordNo.clear();
		    // One GetTrackList call per position with a count of 1; e.g. 3 tracks make 3 calls
		    // that fill positions 0, 1 and 2 in order.
		    for(int i = 0 ; i<m_iTrackCount;i++)
		    {
		    	int iStatus = m_CF.Pellatia_Command_GetTrackList( m_iFavoriteListId, m_szFavoriteListName, i, 1, mpiTrackIdList, mpiTrackFilledCount);
				 if(iStatus == 0 )
				 {
					 m_arrRecordNo.add(mpiTrackIdList[0]);
				 }
				 else
				 {
					 // If track id can not be fetched then assign -1
					 m_arrRecordNo.add(-1);
				 }
				 CTrackInfo.logData("OnResume :: TrackId="+mpiTrackIdList[0]);
		    }
	    	// A new adapter bound to this activity each time, so onDestroy can tell whether the
	    	// static adapter is its own.
	    	m_ListAdapter = new TrackListAdapter(this);
	    	lvList.setAdapter(m_ListAdapter);
			Animation anim=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.flyin);
			findViewById(android.R.id.list).setAnimation(anim);
			anim.start();
			setTitleEx(m_szFavoriteListName,m_iTrackCount);
		}
		else {
			// Build the Song
			m_inittask=new InitializationTask();
			// A fresh task is created on every resume because an AsyncTask instance can be
			// executed only once.
			m_inittask.execute(this);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {

		// Hides the custom option menu so it is not left showing over the paused activity.
		if (mOptionMenu.isShowing()) {
			mOptionMenu.hide();
		}

		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onSearchRequested() {
		// Call to Update the Search DB Flag
		PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, true);

		// The busy flag is set before the database fill starts and cleared only on the UI thread
		// once the fill ends; the method returns without waiting for it.
		final ProgressDialog dialog = ProgressDialog.show(this, "", CSkinManager.getSkinnedString(13440), true);
		final Thread backgroundThread = new Thread(new Runnable() {
			public void run() {

				m_CF.Pellatia_Command_FillMusicDatabase(); // Call in Stacked Thread
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						dialog.dismiss();

						// Call to Update the Search DB Flag
						PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, false);
					}
				});
			}
		});
		backgroundThread.start();

		return super.onSearchRequested();
	}

	@Override
	protected void onDestroy() {
		// Clears the static adapter only if this activity created it, so an adapter that belongs
		// to a newer instance survives.
		if(m_ListAdapter != null && m_ListAdapter.mContext == this)
		{
			m_ListAdapter = null;
		}
		super.onDestroy();
	}

	/**
	 * Update the UI
	 */
	private void updateUI()
	{
		// Setup the Skin
		RelativeLayout rlRoot = (RelativeLayout)findViewById(R.id.generictouchlist_rl_rootMain);
		rlRoot.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2076));

		setupNavigationBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 9994 with result 1009 re-skins the screen and rebuilds the option menu.
		if(requestCode == 9994)
		{
			if(resultCode == 1009)
			{
				updateUI();
				//Create option menu
				mOptionMenu.CreateFavoriteTrackOptionMenu();
			}
		}
		else if(resultCode == 1006){
			 Intent TimerIntent = new Intent();
			  setResult(1006,TimerIntent);
			  finish();
		}
		else
		{
			switch(requestCode)
			{
				// Result of FavoriteAddUI, started from menu item 11; result 1000 carries the new
				// name, the track ids and their count.
				case 9997:
					if(resultCode == 1000)
					{
						String szNewFav = data.getStringExtra("FavListName");
						int[] iaTrackIds = data.getIntArrayExtra("FavTrackIds");
						int iTrackCount = data.getIntExtra("FavTrackCount", 0);

						int iStatus;
						CCommandFramework mCF = new CCommandFramework();
						// Mode 0 saves the returned ids under the returned name; a negative status
						// shows a toast and leaves the local ids untouched.
						iStatus = mCF.Pellatia_Command_CreateCustomPlayList(m_iFavoriteListId, szNewFav, iaTrackIds, iTrackCount, 0);

						if(iStatus < 0)
						{
							Toast.makeText(getApplicationContext(), String.format(CSkinManager.getSkinnedString(13483), szNewFav),Toast.LENGTH_SHORT).show();
							return;
						}

						// The local count and ids are replaced only after the save succeeds, then
						// the adapter is rebound so the rows redraw.
						m_iTrackCount = iTrackCount;
						m_arrRecordNo.clear();
						for(int index=0; index < iTrackCount; index++) {
							m_arrRecordNo.add(iaTrackIds[index]);
						}
						lvList.setAdapter(m_ListAdapter);
					}
					break;
				default:
					// These are independent checks: 999 forwards the player intent unchanged,
					// while 1010 and 0 both forward the data with result 0.
					if(resultCode == 999)
					{
						// Return to the Parent UI....Namley FavoriteUI
						setResult(999, data);
						finish();
					}
					if(resultCode == 1010)
					{
						// Return to the Parent of Favorite UI
						setResult(0, data);
						finish();
					}
					if(resultCode == 0)
					{
						// Return to the Parent of Favorite UI
						setResult(0, data);
						finish();
					}
					break;
			}
		}
	}

	public void alertCallBack(String szNewFav, int id) {

		Intent intent;
		// Handle the Search Events
		if(id == 39)
		{
			// Id 39 carries a search result, which is returned as result 999 like a play request;
			// because 39 is not 41, the else branch below still runs afterward.
			intent = COptionMenuMain.handlesearchResult(szNewFav);
			setResult(999, intent);
			finish();
		}

		// Id 41 clears the timer flag and passes result 1006 up.
		if (id == 41) {
			PreferenceManagerEx.setTimerFlag(myPreference, false);

			 Intent TimerIntent = new Intent();
			  setResult(1006,TimerIntent);
			  finish();
		}
		else
		{
			// Handle if it was a rename of play list
			if(id == 12)
			{
				// Check for Favorite List and Udpate the same
				if(szNewFav.compareToIgnoreCase(m_szFavoriteListName)==0)
				{
					// A new name equal to the current one, ignoring case, is rejected with a
					// toast.
					Toast.makeText(getApplicationContext(), CSkinManager.getSkinnedString(13508), Toast.LENGTH_SHORT).show();
					return;
				}

				// Check duplication
				int[] iaCount = new int[1];
				// Fills iaCount[0] with the number of lists under id 14 and returns their names,
				// which are then checked for a case-insensitive match.
				String[] mActiveListTmp=m_CF.Pellatia_Command_GetFavoriteCount(14, iaCount, null);

				// Find for same list names
				for(int i=0;i<iaCount[0];i++) {
					if(mActiveListTmp[i].compareToIgnoreCase(szNewFav) == 0) {
						Toast.makeText(getApplicationContext(), CSkinManager.getSkinnedString(13509), Toast.LENGTH_SHORT).show();
						return;
					}
				}

				int iStatus;
				// A rename is done by removing the list under its old name and then creating it
				// again under the new name with the same ids.
				iStatus = m_CF.Pellatia_Command_RemoveCustomPlayList(14, m_szFavoriteListName);
				if(iStatus < 0)
				{
					Toast.makeText(getApplicationContext(), CSkinManager.getSkinnedString(13327),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Update the Favorite List Name
				m_szFavoriteListName = szNewFav;
				// Copies the ids in their shown order, including any -1 placeholders, into the
				// array that the create call expects.
				int[] iaTrackIds = new int[m_iTrackCount];
				for(int i=0;i < m_iTrackCount; i++) {
					iaTrackIds[i] = m_arrRecordNo.get(i);
				}
				int iTrackCount = m_CF.Pellatia_Command_CreateCustomPlayList(14, szNewFav, iaTrackIds, m_iTrackCount, 0);
				if(iTrackCount < 0)
				{
					Toast.makeText(getApplicationContext(), String.format(CSkinManager.getSkinnedString(13483), szNewFav),Toast.LENGTH_SHORT).show();
					return;
				}

				// Update the Title Bar
				setTitleEx(m_szFavoriteListName, m_iTrackCount);

			}


			// Check for Universal Last Played Bar
			boolean bPlaybackOn = AudioService.getIsPlaybackOnFlag(myPreference);
			// The last played bar is redrawn for id 2 when playback is off, or always for id 40.
			if((id == 2 && bPlaybackOn == false) || id == 40)
			{
				LastPlayedTrackInfo.Display(this);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent mIntent = new Intent();
		mIntent.setClassName(getPackageName(), CTrackInfo.getPlayerActivityClassName(PreferenceManager.getDefaultSharedPreferences(this), m_iFavoriteListId));

		mIntent.putExtra("PlayListId", m_iFavoriteListId);
		mIntent.putExtra("PlayListName", m_szFavoriteListName);
		m_CF.Pellatia_Command_GetTrackCount( m_iFavoriteListId, m_szFavoriteListName);

		// Here obtaining playing positions by passing the index
		mIntent.putExtra("IndexNo", position);
		ViewHolder holder = (ViewHolder) v.getTag();
		mIntent.putExtra("TrackTitle", holder.Title.getText());

		mIntent.putExtra("CallFromNotification",0);
		setResult(999,mIntent);
		finish();
	}



	/**
	 * Reads the static count, ids and thumbnail of the enclosing activity; each row's details are
	 * fetched from the backend when the row is drawn.
	 */
	private static class TrackListAdapter extends BaseAdapter {


        private LayoutInflater mInflater;
		/**
		 * Kept for skin lookups and album art loading, and compared in onDestroy to find out which
		 * activity owns the adapter.
		 */
		private Context mContext;

		public TrackListAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
			mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return m_iTrackCount;
        }

        public Object getItem(int position) {
            return m_arrRecordNo.get(position);
        }

        /**
         * The position doubles as the row id; the track id is available through getItem.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View curView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are recycled, so text colors are set only when a new row is inflated, and the
            // holder is reused after that.
            if (curView == null) {
                curView = mInflater.inflate(R.layout.track_list, null);
                holder = new ViewHolder();
                holder.Metadata = (TextView) curView.findViewById(R.id.iMetadata);
                holder.Title = (TextView) curView.findViewById(R.id.iTitle);
                holder.Image = (ImageView) curView.findViewById(R.id.iImage);
                holder.Time = (TextView) curView.findViewById(R.id.iTime);

            	holder.Metadata.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
                holder.Title.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
                holder.Time.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));

                curView.setTag(holder);
            } else {
                holder = (ViewHolder) curView.getTag();
            }
			// Fills the shared m_CurTrackInfo for this row's id; title, time and album are read
			// from it right away, before another row can overwrite it.
			m_CF.Pellatia_Command_GetTrackInfo(m_arrRecordNo.get(position).intValue(),m_CurTrackInfo);

			holder.Title.setText(m_CurTrackInfo.m_sTitle);
			holder.Time.setText(CTrackInfo.msToString(m_CurTrackInfo.m_iTotalTime));

			holder.Metadata.setText(m_CurTrackInfo.m_sAlbum);

			// Set the Thumbnail

			String szAlbumArtFilePath="";
			// Get the File Path
			szAlbumArtFilePath = m_CF.Pellatia_Command_GetTrackInfo(m_arrRecordNo.get(position).intValue(), 7, szAlbumArtFilePath);
			// Every branch sets an image, because a recycled row would otherwise keep the previous
			// track's art; null, empty or failed loads all fall back to mbmpMain.
			if(szAlbumArtFilePath == null)
			{
				holder.Image.setImageBitmap(mbmpMain);
			}
			else
			{
				if(szAlbumArtFilePath.length() == 0)
				{
					holder.Image.setImageBitmap(mbmpMain);
				}
				else
				{
					// Load all the Album Art Details
					boolean bAADone = CTrackInfo.SetArtImage(mContext, -1, szAlbumArtFilePath, holder.Image);
					if(bAADone == false)
					{
						// Load the Default
						holder.Image.setImageBitmap(mbmpMain);
					}
				}
			}
            return curView;
        }



    }



    /**
     * The ViewHolder used to hold references to individual TrackUI's elements.
     */
    static class ViewHolder {
        TextView Title;
        TextView Metadata;
        ImageView Image;
        TextView Time;
    }

    /**
     * Handles a drag from row `from` to row `to`; nothing happens when the two are equal.
     */
    private TouchListView.DropListener onDrop=new TouchListView.DropListener() {
        @Override
        public void drop(int from, int to) {

			if(from != to)
			{
				int[]	iaCurrentIndex = new int[1];
				if(m_bIsActiveFavList) {
					// Find out the current index
					m_CF.Pellatia_Command_GetTrackInfo(0, 9, iaCurrentIndex);
					CTrackInfo.logData("FavoriteTrackListView:;TouchListView :: Active Favorite List,Drop Original, from="+from+",to="+to+"PlayingPosition="+iaCurrentIndex[0]);

					// Shifts the playing index to follow the move; e.g. with index 5, moving 5→2
					// gives 2, moving 2→7 gives 4, moving 8→3 gives 6, and moves entirely to one
					// side of 5 leave it unchanged.
					if(from == iaCurrentIndex[0])
					{
						if(to > iaCurrentIndex[0])
							iaCurrentIndex[0] = iaCurrentIndex[0] + to - from ;
						else
							iaCurrentIndex[0] = iaCurrentIndex[0] - (from - to) ;
					}
					else if(from < iaCurrentIndex[0])
					{
						if(to >= iaCurrentIndex[0])
							iaCurrentIndex[0] = iaCurrentIndex[0] - 1 ;
					}
					else if(from > iaCurrentIndex[0])
					{
						if(to <= iaCurrentIndex[0])
							iaCurrentIndex[0] = iaCurrentIndex[0] + 1 ;
					}

					CTrackInfo.logData("FavoriteTrackListView:;TouchListView :: Drop According to sorting, from="+from+",to="+to+", Index="+iaCurrentIndex[0]);

				}

				// Update the View
				Integer temp = (Integer)m_ListAdapter.getItem(from);
	            // Removes the first entry equal to the moved id, by value rather than by index,
	            // then inserts it at `to`; e.g. [10,20,30] with 0→2 becomes [20,30,10].
	            m_arrRecordNo.remove(temp);
	            m_arrRecordNo.add(to, temp);


				int[] iaTrackIds = new int[m_iTrackCount];

				// Update the track id(s) and call for save
				for(int i = 0; i < m_iTrackCount; i++) {
					iaTrackIds[i] = m_arrRecordNo.get(i);
					CTrackInfo.logData("TouchListView :: TrackId="+iaTrackIds[i]);
				}

				CTrackInfo.logData("FavoriteTrackListView:;TouchListView :: Calling Update NowPlaying Playlist Index=");
				// Saves the new order under list 14 using mode 2, unlike the mode 0 used when
				// creating or renaming a list.
				int iStatus = m_CF.Pellatia_Command_CreateCustomPlayList(14, m_szFavoriteListName, iaTrackIds, m_iTrackCount, 2);
				CTrackInfo.logData("FavoriteTrackListView:;TouchListView :: Calling Update NowPlaying Playlist Added Cnt="+iStatus);

	            // Update the Current Playing Index
	            if(m_bIsActiveFavList)
				{
	            	CTrackInfo.logData("FavoriteTrackListView:;TouchListView :: Calling SetActivePL");
	            	// Pushes the adjusted playing index so the track now playing stays current
	            	// after the reorder.
	            	m_CF.Pellatia_Command_SetActivePlayList(-1, "", iaCurrentIndex[0]);
				}

	            // Rebinding the adapter resets the scroll position, so the first visible row is
	            // restored afterward.
	            int iFirstVisible = lvList.getFirstVisiblePosition();
	            lvList.setAdapter(m_ListAdapter);

	            lvList.setSelection(iFirstVisible);
	            return ;
			}
        }
    };
    private TouchListView.RemoveListener onRemove=new TouchListView.RemoveListener() {
        @Override
        public void remove(int which) {
    		// Only logs the event; the drop listener handles all changes to the list.
    		CTrackInfo.logData("FavoriteTrackListView:;TouchListView :: Remove, which="+which);
        	// Not used as not required
        }
    };

    /**
     * Sorts the list in the background, then loads its tracks into the list view.
     */
    class InitializationTask extends AsyncTask<Context, Integer, String>
    {
    	   /**
    	    * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
    	    */
    	   private ProgressDialog dialog;

           protected String doInBackground(Context... params)
           {
        	   Thread.currentThread().setName("FavTrkUIInitializationAsyncTask");
        	   String bRet = "0";

        	  // Pellatia_Command_Sort returning 1 yields "0" after a 2 second pause, and
        	  // onPostExecute then loads nothing. Any other return yields "1", which triggers the
        	  // load.
        	  if(m_CF.Pellatia_Command_Sort(m_iFavoriteListId)==1){
        		  try {
  					Thread.sleep(2000);
  				} catch (InterruptedException e) {
  					e.printStackTrace();
  				}
        		   bRet = "0";
        	   }
        	   else {
        		   CTrackInfo.logData("TabbedUI, doInBG complete");
        		   bRet = "1";
        	   }

        	   return bRet;

          }

          protected void onProgressUpdate(Integer... progress)
          {
				//Default Flow
				if(progress[0].equals(0)) {
					dialog.setMessage(CSkinManager.getSkinnedString(13478));
					return ;
				}


          }

          /**
           * The non-cancelable dialog, titled with the list name, stays up until the sort
           * finishes.
           */
          protected void onPreExecute()
          {
				dialog = new ProgressDialog(FavoriteTrackListUI.this);
                String szTitle = String.format(CSkinManager.getSkinnedString(13456), m_szFavoriteListName);
				dialog.setTitle(szTitle);
				dialog.setMessage(CSkinManager.getSkinnedString(13478));
                dialog.setCancelable(false);
                dialog.show();

          }
          protected void onPostExecute(String result)
          {
        	  if (dialog.isShowing())
        	  {
	              // Dismissing can throw if the activity's window is no longer attached, so any
	              // exception here is ignored.
	              try {
	            	  	dialog.dismiss();
	            	  	dialog = null;
	              } catch (Exception e) { }
        	  }

        	  // Only a result other than "0", which doInBackground returns as "1", loads the
        	  // tracks.
        	  if (result.compareToIgnoreCase("0") != 0)
        	  {


        		// Same loading steps as the list 14 path in onResume, run here once sorting is
        		// done.
        		m_iTrackCount = m_CF.Pellatia_Command_GetTrackCount(m_iFavoriteListId, m_szFavoriteListName);
        	        if(m_iTrackCount <= 0)
        	        {
        	        	Toast.makeText(FavoriteTrackListUI.this, String.format(CSkinManager.getSkinnedString(13499), m_szFavoriteListName), Toast.LENGTH_SHORT).show();
        	        }

        			int[] mpiTrackIdList = new int[1];
        			int[] mpiTrackFilledCount = new int[1];
        			m_arrRecordNo.clear();
        		    for(int i = 0 ; i<m_iTrackCount;i++)
        		    {
        		    	int iStatus = m_CF.Pellatia_Command_GetTrackList( m_iFavoriteListId, m_szFavoriteListName, i, 1, mpiTrackIdList, mpiTrackFilledCount);
        				 if(iStatus == 0 )
        				 {
        					 m_arrRecordNo.add(mpiTrackIdList[0]);
        				 }
        				 else
        				 {
        					 // If track id can not be fetched then assign -1
        					 m_arrRecordNo.add(-1);
        				 }
        		    }
        	    	m_ListAdapter = new TrackListAdapter(FavoriteTrackListUI.this);

					lvList.setAdapter(m_ListAdapter);
					setTitleEx(m_szFavoriteListName,m_iTrackCount);
					Animation anim=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.flyin);
					findViewById(android.R.id.list).setAnimation(anim);
					anim.start();
        	     		CTrackInfo.logData(" onPostExec complete");
        	        }
        	  else
	      	  {
	      		CTrackInfo.logData("onPostExec failed");
	      	  }

          }
    }


	private void setTitleEx(String mPlayListName, int mListSize)
	{
		String szTitle = null;
		// Counts 0 and 1 use one skinned word and all others use another; e.g. "Mix" with 3 tracks
		// becomes "Mix (3 " plus the second word and ")".
		if(mListSize == 0 || mListSize == 1)
		{
			szTitle = mPlayListName + " (" + mListSize + " " + CSkinManager.getSkinnedString(13454) + ")";
		}
		else
		{
			szTitle = mPlayListName + " (" + mListSize + " " + CSkinManager.getSkinnedString(13455) + ")";
		}

		if(m_tvTitle == null)
		{
			// If Title Bar is not configured, then revert to default
			setTitle(szTitle);
		}
		else
		{
			m_tvTitle.setText(szTitle);
		}
	}


	/**
	 * Items 11 (add) and 12 (rename) are checked here first; item 12 and every other item end in
	 * HandleItemSelected2.
	 */
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		int iSelectedMenuItemId = selection.getId();
		switch(iSelectedMenuItemId)
		{
			case 11:
		        // Adding is allowed only for list 14; other lists get a toast.
		        if(m_iFavoriteListId != 14) {
		        	Toast.makeText(getApplicationContext(), String.format(CSkinManager.getSkinnedString(13492), m_szFavoriteListName), Toast.LENGTH_SHORT).show();
					return;
		        }

				Intent mIntent = new Intent();
				mIntent.setClassName(getPackageName(), "com.pellatia.library.FavoriteAddUI");

				mIntent.putExtra("PlayListId", 0);
				mIntent.putExtra("PlayListName", m_szFavoriteListName);
				mIntent.putExtra("PlayListId", 0);
				// Hands the current ids to FavoriteAddUI; its answer arrives in onActivityResult
				// under request 9997.
				mIntent.putIntegerArrayListExtra("FavTrackIds", m_arrRecordNo);

		    	startActivityForResult(mIntent, 9997);
		        break;

			case 12:
		        if(m_iFavoriteListId != 14) {
		        	Toast.makeText(getApplicationContext(), String.format(CSkinManager.getSkinnedString(13506), m_szFavoriteListName), Toast.LENGTH_SHORT).show();
					return;
		        }

				// Don't allow to rename when the caller is already in PlayUI
				int iActivePlaylistID = myPreference.getInt("PlayListId", 0);
				String szActivePlaylistName = myPreference.getString("PlayListName", "");

				if(iActivePlaylistID == m_iFavoriteListId && szActivePlaylistName.compareToIgnoreCase(m_szFavoriteListName) == 0)
				{
					Toast.makeText(getApplicationContext(), String.format(CSkinManager.getSkinnedString(13507), m_szFavoriteListName), Toast.LENGTH_SHORT).show();
					// break rather than fall-through, so the rename dialog is never opened for the
					// active list.
					break;
				}


				// Pre-fills the rename dialog with the current name; alertCallBack treats id 12 as
				// a rename.
				mOptionMenu.setDefaultText(m_szFavoriteListName);
				// Falls through to the common menu handling
			default:
				mOptionMenu.HandleItemSelected2(iSelectedMenuItemId);
				break;
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		// Hides the custom menu so it is not left laid out for the old orientation.
		super.onConfigurationChanged(newConfig);

		// Hide the Options Menu
		mOptionMenu.hide();
	};

	/**
	 * The menu key opens the custom menu anchored on the list, and back closes the first overlay
	 * that is open (option menu, playlist chooser, quick action) before it will leave the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    boolean bRet = true;
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			mOptionMenu.doMenu(findViewById(android.R.id.list));
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(mOptionMenu.isShowing())
			{
				mOptionMenu.hide();
			}
			else if (chShowPlaylist != null && chShowPlaylist.IsPlaylistShowing())
			{
				chShowPlaylist.hideMenu();
			}
			else if(quickAction != null && quickAction.window.isShowing())
			{
				quickAction.hide();
			}
			else
			{
				// Invalidate the progress
				LastPlayedTrackInfo.invalidateProgress();
				bRet = super.onKeyDown(keyCode, event);
			}
		}
		else
		{
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	/**
	 * Sets m_tvTitle, which setTitleEx writes to, and wires the back, playlists and menu buttons;
	 * the playlists chooser hides its icon for list 14.
	 */
	private void setupNavigationBar()
	{
		m_tvTitle = (TextView)findViewById(R.id.generic_tv_title);

		COptionMenuMain.setupBackButton(this);

		chShowPlaylist = new ShowPlaylistsClickHandler(FavoriteTrackListUI.this , myPreference);
		chShowPlaylist.setParameter(mOptionMenu);
		chShowPlaylist.hidePlaylistIconAt(14);
		COptionMenuMain.setupOtherPlaylistButton(FavoriteTrackListUI.this, chShowPlaylist);
		COptionMenuMain.setupMenuButton(this);
	}
}
