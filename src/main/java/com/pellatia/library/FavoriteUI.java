/*
 * Shows the user's favourite lists as a screen whose rows are two fixed entries from mInteralList
 * followed by user lists from mActiveList, all kept in static lists that the static
 * getListName/getListId and the adapter read by row position. onResume rebuilds both lists from
 * the command framework m_cf, sorts them through the option menu and attaches a fresh adapter, so
 * m_cf must be set in onCreate first. A long press opens a quick action that either removes a user
 * list or returns its first track to the caller. Row clicks open a track list for the chosen row,
 * and result codes from child screens are passed on through setResult before the screen closes.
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
import com.pellatia.utils.searchMusic;

import java.util.ArrayList;

public class FavoriteUI extends ListActivity implements IAlertCallback,COptionMenuMain.OnMenuItemSelectedListener{
	/**
	 * Result intent built by the play action and by the timer callback, then handed to setResult
	 * just before finish.
	 */
	static Intent mIntent_temp;
	/**
	 * Static so the static adapter can query track counts while binding rows.
	 */
	public static CCommandFramework m_cf;
	/**
	 * Static adapter; onDestroy clears it only when it belongs to the activity being destroyed.
	 */
	public static FavListAdapter mMainListAdapter;
	/**
	 * User list names shown after the internal rows; rebuilt on every resume and edited in place
	 * on add and remove.
	 */
	private static final ArrayList<String> mActiveList = new ArrayList<String>();
	/**
	 * Fixed entries shown first; onResume refills it with two skinned names, so positions 0 and 1
	 * are always internal rows.
	 */
	private static final ArrayList<String> mInteralList = new ArrayList<String>();
	private COptionMenuMain mOptionMenu;
	QuickAction qa;
	/**
	 * Row position and view of the last long press, read later by the Eq and BnT click listeners.
	 */
	int trackPosition;
	View trackView;
    SharedPreferences myPreference;
    ListView lvList;
    /**
     * First visible row saved on a row click and restored by setSelectionFromTop in onResume.
     */
    private int m_iLastItemIndex;
    ShowPlaylistsClickHandler chShowPlaylist;
    TextView m_tvTitle;
    /**
     * Icon scaled once to the thumbnail size; when it is null the adapter loads the skin drawable
     * for each row instead.
     */
    private static Bitmap m_bmpFavIcon=null;
    /**
     * Quick action items built once in onCreate and added to a new QuickAction on each long press.
     */
    ActionItem  BnT, Eq;
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		COptionMenuMain.setOrientation(this);
		myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		if (AudioService.isRunning() == false) {
			CTrackInfo.logData("Service is NOT running.");
			finish();
		}
		CSkinManager.getObj(FavoriteUI.this); // initialize skin manager object
		setContentView(R.layout.generic_list);
		
		// Must be set before onResume, which calls m_cf to load the favourite names.
		m_cf = AudioService.getCF(this);

		mOptionMenu = new COptionMenuMain(3,FavoriteUI.this);
		mOptionMenu.setCallback(this);
		mOptionMenu.setLayoutInflater(getLayoutInflater());
		mOptionMenu.setMenuListener(this);
		mOptionMenu.setHideOnSelect(true);
		mOptionMenu.setItemsPerLineInPortraitOrientation(3);
		mOptionMenu.setItemsPerLineInLandscapeOrientation(6);
		mOptionMenu.CreateFavoriteOptionMenu();
		
		// Runs after mOptionMenu is built because setupNavigationBar hands the menu to the
		// playlist click handler.
		updateUI();
		
		 m_bmpFavIcon = CSkinManager.getObj(FavoriteUI.this).getSkinBitmap(2345);
 		if (null != m_bmpFavIcon) 
 			m_bmpFavIcon = Bitmap.createScaledBitmap(m_bmpFavIcon, CTrackInfo.getThumbnailWidth(FavoriteUI.this), CTrackInfo.getThumbnailHeight(FavoriteUI.this),true);
 	
	     Eq = new ActionItem();

		 Eq.setTitle(CSkinManager.getSkinnedString(13396));
		 Eq.setIcon(CSkinManager.getObj(this).getSkinDrawable(2278));
		 // Removes the long-pressed list (list id 14) by name; on status 0 the first
		 // case-insensitive match leaves mActiveList and the adapter is reattached so the row
		 // count is read again; any other status shows a skinned toast.
		 Eq.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                qa.hide();
               String szListName = getListName(trackPosition);
               int iStatus;
               iStatus = m_cf.Pellatia_Command_RemoveCustomPlayList(14,szListName );
               if ( iStatus == 0) {
                   for ( int i = 0; i < mActiveList.size(); i++)
                   {
                   	if ( mActiveList.get(i).equalsIgnoreCase(szListName)) {
                   		mActiveList.remove(i);
                   		break;
                   	}
                   }
                   ListView lvList = (ListView) findViewById(android.R.id.list);
                   lvList.setFastScrollEnabled(true);
                   lvList.setAdapter(mMainListAdapter);
               } else {
				   Toast.makeText(getApplicationContext(), CSkinManager.getSkinnedString(13327), Toast.LENGTH_SHORT).show();
               }
               }
           });  
		 
		 BnT = new ActionItem();
		 BnT.setTitle(CSkinManager.getSkinnedString(13394));
		 BnT.setIcon(CSkinManager.getObj(this).getSkinDrawable(2267));
		 // Returns the long-pressed list's first track to the caller; an empty list only shows a
		 // toast formatted with the list name.
		 BnT.setOnClickListener(new View.OnClickListener() {  
 			public void onClick(View v) {
               String szListName = getListName(trackPosition);
               int iListId=getListId(trackPosition);
               int mListSize=m_cf.Pellatia_Command_GetTrackCount(iListId, szListName);
               if(mListSize==0)
               {
            	   Toast.makeText(FavoriteUI.this, String.format(CSkinManager.getSkinnedString(13499),szListName), Toast.LENGTH_SHORT).show();
                   qa.hide();
               }else{
					qa.hide();
					// Arrays are sized to the reported count and filled from offset 0, so
					// mListTrackIDs[0] exists because the count is nonzero here.
					int mListTrackIDs[] = new int[mListSize];
					int mListTrackFilled[] = new int[mListSize];
					m_cf.Pellatia_Command_GetTrackList(iListId, szListName, 0,
							mListSize, mListTrackIDs, mListTrackFilled);
					CTrackInfo
							.logData("TrackUI-Starting PlayerUIII");
					mIntent_temp = new Intent();
					mIntent_temp
							.setClassName(
									getPackageName(),
									CTrackInfo
											.getPlayerActivityClassName(
													PreferenceManager
															.getDefaultSharedPreferences(FavoriteUI.this),
													iListId));
					mIntent_temp.putExtra("PlayListId", iListId);
					mIntent_temp.putExtra("PlayListName", szListName);
					mIntent_temp.putExtra("CallFromNotification",
							0);
					String selectedFilePath = null;
					// Info of kind 3 for the first track id travels as TrackTitle, with IndexNo 0
					// marking the first entry.
					selectedFilePath = m_cf
							.Pellatia_Command_GetTrackInfo(
									mListTrackIDs[0],
									3,
									(String) null);
					mIntent_temp.putExtra("TrackTitle",
							selectedFilePath);
					mIntent_temp.putExtra("IndexNo", 0);
					// Result 999 goes back to the activity that started this screen, together with
					// the list id, name and first track.
					FavoriteUI.this.setResult(
							999,
							mIntent_temp);
					FavoriteUI.this.finish();
               }
               }
           });
	}
	

 	/**
 	 * Applies the skinned background, rebuilds the navigation bar and sets the title on the bar's
 	 * text view, or on the activity title when the layout has no such view.
 	 */
 	private void updateUI() {
 		RelativeLayout rlRoot=(RelativeLayout) findViewById(R.id.genericlist_rl_rootMain);
 		rlRoot.setBackgroundDrawable(CSkinManager.getObj(FavoriteUI.this).getSkinDrawable(2076));
 		setupNavigationBar();
		String szFavorites=CSkinManager.getSkinnedString(13328);
 		if(null==m_tvTitle)
 			setTitle(szFavorites);
 		else
 			m_tvTitle.setText(szFavorites);
	}

	
	/**
	 * Rebuilds the row data on every resume so lists changed elsewhere appear; both static lists
	 * are cleared first so entries are not duplicated.
	 */
	protected void onResume() {
		searchMusic.resetSearchParams();
		searchMusic.registerForSearch(this);
		COptionMenuMain.setOrientation(this);
		PreferencesUI.applyTheme(this);
		updateUI();
		
		mActiveList.clear();
		mInteralList.clear();
		mInteralList.add(CSkinManager.getSkinnedString(13410));
		mInteralList.add(CSkinManager.getSkinnedString(13411));
		int[] iaCount = new int[1];
		// Returns the names and writes how many are valid into iaCount[0]; only that many entries
		// are copied.
		String mActiveListTmp[] = m_cf.Pellatia_Command_GetFavoriteCount(14, iaCount, null);
		for (int i = 0; i < iaCount[0]; i++) {
			mActiveList.add(mActiveListTmp[i]);
		}

		// Sorting happens before the adapter is created so row order matches what getListName
		// returns for each position.
		mOptionMenu.applySortingOrder(mActiveList.size(), mActiveList);
		mMainListAdapter = new FavListAdapter(this);
		ListView lvList = (ListView) findViewById(android.R.id.list);
		lvList.setAdapter(mMainListAdapter);
		lvList.setSelectionFromTop(m_iLastItemIndex, 0);
 		  // Returning true consumes the long press, so onListItemClick does not also fire for it.
 		  lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
 	           public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {  
 	              onLongListItemClick(v,pos,id);
 	               return true;
 	           }  

 	           private void onLongListItemClick(View v, int pos, long id) {  
                CTrackInfo
				.logData("TrackUI-Starting PlayerUIII");
                  trackPosition=pos; 
                  trackView=v;
              	 // Rows 0 and 1 are internal lists, so they get only the play action; user lists
              	 // also get the remove action.
              	 if (trackPosition == 0 || trackPosition == 1) {
      	           qa = new QuickAction(v);
      	           qa.addActionItem(BnT);
                   qa.setAnimStyle(3);
                   qa.show(1);
              	}else{
	                  qa = new QuickAction(v);
	 		          qa.addActionItem(Eq);
	                  qa.addActionItem(BnT);
	                  qa.setAnimStyle(3);
	                  qa.show(1);    
              	}
 	           }
 	       });

		
		// Binds the resume bar view and shows the last played track on it.
		LastPlayedTrackInfo.RegisterUI(FavoriteUI.this,R.id.tracklist_resume_bar);
		LastPlayedTrackInfo.Display(FavoriteUI.this);
		Animation anim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.flyin);
		findViewById(android.R.id.list).setAnimation(anim);
		anim.start();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
	    // Hides an open option menu so it is not left showing when the screen pauses.
	    if(mOptionMenu.isShowing()) mOptionMenu.hide();
		super.onPause();
	}
	

	@Override
	public void onStop() {
		super.onStop();
	}
	


	/**
	 * Sets a busy flag and shows an indeterminate dialog while a background thread fills the music
	 * search database; the dialog is dismissed and the flag cleared on the UI thread. The method
	 * returns at once without waiting for the thread.
	 */
	public boolean onSearchRequested() {
		PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, true);
		final ProgressDialog dialog = ProgressDialog.show(this, "", CSkinManager.getSkinnedString(13440), true);
	    Thread backgroundThread = new Thread (new Runnable()
	    {
	    public void run(){
	    	m_cf.Pellatia_Command_FillMusicDatabase();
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
	
	@Override
	protected void onDestroy() {
		// Clears the static adapter only if this activity created it, so an adapter set by a newer
		// instance is kept.
		if (mMainListAdapter != null && mMainListAdapter.mContext == this)
			mMainListAdapter = null;
		super.onDestroy();
	}

	/**
	 * Dispatches dialog and menu callbacks by id: 39 returns a search result, 41 clears the timer
	 * flag and returns 1006, 5 starts adding a named list, 6 removes one, 0 re-sorts, and 2 or 40
	 * may refresh the last played bar. Id 39 is not 41, so it also enters the else branch, where
	 * only the final playback check can act.
	 */
	public void alertCallBack(String szNewFav, int id) {
		if (id == 39) {
			Intent intent = COptionMenuMain.handlesearchResult(szNewFav);
			setResult(999, intent);
			finish();
		}
		if (id == 41) {
			PreferenceManagerEx.setTimerFlag(myPreference,false);
			mIntent_temp = new Intent();
 			setResult(1006,mIntent_temp);
 			finish();
		}else {
		// A new name matching an existing list case-insensitively is rejected with a toast before
		// anything is launched.
		if (id == 5) {
			for (int i = 0; i < mActiveList.size(); i++) {
				if (mActiveList.get(i).equalsIgnoreCase(szNewFav) == true) {
					Toast.makeText(this,CSkinManager.getSkinnedString(13504), Toast.LENGTH_SHORT).show();
				return;
				}
			}
			ListView lvList = (ListView) findViewById(android.R.id.list);
			lvList.setAdapter(mMainListAdapter);

			Intent mIntent = new Intent();
			int iPlayListID = 0;

			// The add screen gets list id 0 and the new name; its reply arrives in
			// onActivityResult under request 9997.
			mIntent.setClassName(getPackageName(), "com.pellatia.library.FavoriteAddUI");
			mIntent.putExtra("PlayListId", iPlayListID);
			mIntent.putExtra("PlayListName", szNewFav);
			startActivityForResult(mIntent, 9997);
			 } else if (id == 6) {
				
			int iStatus;

			iStatus = m_cf.Pellatia_Command_RemoveCustomPlayList(14,szNewFav);
			if (iStatus == 0) {
				for (int i = 0; i < mActiveList.size(); i++) {
					if (mActiveList.get(i).equalsIgnoreCase(szNewFav)) {
						mActiveList.remove(i);
						break;
					}
				}
				ListView lvList = (ListView) findViewById(android.R.id.list);
				lvList.setAdapter(mMainListAdapter);

			} else
				Toast.makeText(getApplicationContext(), CSkinManager.getSkinnedString(13327), Toast.LENGTH_SHORT).show();
			}
		// Id 0 re-sorts the existing names and reattaches the adapter so rows redraw in the new
		// order.
		if(id==0) {
			mOptionMenu.applySortingOrder(mActiveList.size(), mActiveList);
			ListView lvList = (ListView) findViewById(android.R.id.list);
			lvList.setAdapter(mMainListAdapter);
		}
		 // With id 2 the bar is refreshed only when playback is off; id 40 refreshes it in every
		 // case.
		 boolean bPlaybackOn=AudioService.getIsPlaybackOnFlag(myPreference);
		if ((id == 2 && bPlaybackOn == false) || id == 40) {
			LastPlayedTrackInfo.Display(FavoriteUI.this);
			} 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 9994 with result 1009 reapplies the skin and rebuilds the menu; for any other
		// request, result 1006 is passed up and the screen closes. Everything else goes to the
		// switch.
		if (requestCode == 9994) {
			if (resultCode == 1009) {
				updateUI();
				mOptionMenu.CreateFavoriteOptionMenu();
			}
		} else if (resultCode == 1006) {
			Intent TimerIntent = new Intent();
			setResult(1006, TimerIntent);
			finish();
		} else {
		switch (requestCode) {
		// The add screen answered 1000 with a name, track ids and a count; these create list id
		// 14, and a negative return shows a toast formatted with the name.
		case 9997: {
			if (resultCode == 1000) {
				String szNewFav = data.getStringExtra("FavListName");
				int[] iaTrackIds = data.getIntArrayExtra("FavTrackIds");
				int iTrackCount = data.getIntExtra("FavTrackCount", 0);
				int iRet = m_cf.Pellatia_Command_CreateCustomPlayList(14, szNewFav,iaTrackIds, iTrackCount, 0);
				if (iRet < 0) {
					Toast.makeText(getApplicationContext(),String.format(CSkinManager.getSkinnedString(13483), szNewFav), Toast.LENGTH_SHORT).show();
				} else {
					// Opens the new list at once; the name is appended at the end, outside the
					// sorted order, until the next resume sorts it.
					displayFavoriteListTracks(14, szNewFav);
					mActiveList.add(szNewFav);
					ListView lvList = (ListView) findViewById(android.R.id.list);
					lvList.setAdapter(mMainListAdapter);

				}
			}
		}
			break;
		// Replies from the track list: 999 is passed up unchanged and 1010 becomes
		// RESULT_CANCELED, both closing this screen.
		case 9999:
			if (resultCode == 999) {
				setResult(resultCode, data);
				finish();

			} else if (resultCode == 1010) {
				setResult(RESULT_CANCELED, data);
				finish();

			}
			break;

		// Any other request also passes up 999, maps 1010 to cancelled, and closes when the child
		// was cancelled.
		default:
			if (resultCode == 999) {
				setResult(999, data);
				finish();

			} else if (resultCode == 1010) {
				setResult(RESULT_CANCELED, data);
				finish();
			}
			if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED, data);
				finish();
			}
			break;
		}
		}
	}

	/**
	 * Ids of 14 and above open FavoriteTrackListUI; lower ids open TrackListUI with a sort option.
	 * For example, row 0 gives id 7 and opens TrackListUI, and a user row gives id 14 and opens
	 * FavoriteTrackListUI. Replies come back under request 9999.
	 */
	public void displayFavoriteListTracks(int iNewListID, String szNewListName) {
		Intent mIntent = new Intent();
		if (iNewListID >= 14) {
			mIntent.setClassName(getPackageName(),
					"com.pellatia.library.FavoriteTrackListUI");
		} else {
			mIntent.setClassName(getPackageName(),
					"com.pellatia.library.TrackListUI");
			mIntent.putExtra("displaySortOption", true);
		}
		mIntent.putExtra("PlayListName", szNewListName);
		mIntent.putExtra("PlayListId", iNewListID);

		startActivityForResult(mIntent, 9999);
	}

	/**
	 * Maps a row to its name: with two internal entries, row 1 is mInteralList[1] and row 3 is
	 * mActiveList[1]. A row past both lists throws IndexOutOfBoundsException.
	 */
	static public String getListName(int iSelectedAt) {
		String szListName;
		if (iSelectedAt < mInteralList.size())
			szListName = mInteralList.get(iSelectedAt);
		else
			szListName = mActiveList.get(iSelectedAt
					- mInteralList.size());
		return szListName;
	}

	/**
	 * Row 0 maps to 7, row 1 to 8, any further internal row to 15, and every user row to 14.
	 */
	static public int getListId(int iSelectedAt) {
		int iListID;

		if (iSelectedAt < mInteralList.size()) {
			if (iSelectedAt == 0)
				iListID = 7;
			else if (iSelectedAt == 1)
				iListID = 8;
			else
				iListID = 15;
		} else
			iListID = 14;
		return iListID;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // Saved before leaving so onResume can restore the scroll position.
        m_iLastItemIndex = l.getFirstVisiblePosition();
        displayFavoriteListTracks(getListId(position), getListName(position));
	}

	/**
	 * Rows are the internal entries followed by the user lists; getItem and getItemId both return
	 * the position, and names are resolved through getListName.
	 */
	private static class FavListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
 
		public FavListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext=context;
		}

		public int getCount() {
			return mActiveList.size() + mInteralList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its ViewHolder; the time view is hidden only when a row is
		 * first inflated, and recycled rows keep that state.
		 */
		public View getView(int position, View curView, ViewGroup parent) {
			ViewHolder holder;

			if (curView == null) {
				curView = mInflater.inflate(R.layout.track_list, null);

				holder = new ViewHolder();
				holder.text = (TextView) curView.findViewById(R.id.iTime);
				holder.text.setVisibility(View.GONE);
				holder.text = (TextView) curView.findViewById(R.id.iTitle);
				holder.Metadata = (TextView) curView.findViewById(R.id.iMetadata);
				holder.text.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
				holder.Metadata.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
				holder.image = (ImageView) curView.findViewById(R.id.iImage);

				curView.setTag(holder);
			} else {
				holder = (ViewHolder) curView.getTag();
			}

			String szListName = getListName(position);
			int iListId = getListId(position);
			
			// Track count is queried from m_cf each time a row is bound; counts of 0 or 1 use one
			// skinned suffix and larger counts another.
			int iTrackCount = m_cf.Pellatia_Command_GetTrackCount(iListId,szListName);
			if (iTrackCount == 0 || iTrackCount == 1) {
				holder.text.setText(szListName);
				holder.Metadata.setText(iTrackCount+ " " + CSkinManager.getSkinnedString(13454));
				} else {
				holder.text.setText(szListName);
				holder.Metadata.setText(iTrackCount+ " " + CSkinManager.getSkinnedString(13455));
			}

	
			// Uses the shared scaled icon when onCreate produced one, otherwise the unscaled skin
			// drawable.
			if (null != m_bmpFavIcon) {
				holder.image.setImageBitmap(m_bmpFavIcon);
			} else {
				holder.image.setImageDrawable(CSkinManager.getObj(mContext).getSkinDrawable(2345));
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
	 * Hides the option menu on rotation so it can be rebuilt for the new items per line.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mOptionMenu.hide();
	}
	/**
	 * Item 6 needs at least one user list and passes the names to the menu; item 16 counts lists,
	 * imports, reloads and re-sorts, then compares counts. Every item that does not return early
	 * reaches HandleItemSelected2.
	 */
	public void MenuItemSelectedEvent(CustomMenuItem menuItem) {
		int iSelectedId = menuItem.getId();
		if (iSelectedId == 6) {
			if (mActiveList.size() == 0) {
				Toast.makeText(FavoriteUI.this,CSkinManager.getSkinnedString(13494), Toast.LENGTH_SHORT).show();
				return;
			}
			mOptionMenu.setFavList(mActiveList.toArray(new String[mActiveList.size()]));
		} else if (iSelectedId == 16) {
			int[] iaCount1 = new int[1];
			m_cf.Pellatia_Command_GetFavoriteCount(14, iaCount1, null);
			ImportFavoriteLists objSysPlaylists = new ImportFavoriteLists();
			objSysPlaylists.ImportNow(this, m_cf);

			mActiveList.clear();
			int[] iaCount = new int[1];
			String mActiveListTmp[] = m_cf.Pellatia_Command_GetFavoriteCount(14, iaCount, null);
			for (int i = 0; i < iaCount[0]; i++) {
				mActiveList.add(mActiveListTmp[i]);
			}

			mOptionMenu.applySortingOrder(mActiveList.size(), mActiveList);
			ListView lvList = (ListView) findViewById(android.R.id.list);
			lvList.setAdapter(mMainListAdapter);
			
			// Counts are compared before and after the import: for example, 3 before and 5 after
			// shows the first toast, while equal counts show the second.
			if(iaCount1[0] != iaCount[0])
				Toast.makeText(FavoriteUI.this,CSkinManager.getSkinnedString(13341), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(FavoriteUI.this,CSkinManager.getSkinnedString(13342), Toast.LENGTH_LONG).show();
		}
		mOptionMenu.HandleItemSelected2(iSelectedId);
	}
	/**
	 * The menu key opens the option menu. Back closes the topmost popup in order (option menu,
	 * playlist menu, quick action); with none open it resets the progress display and falls
	 * through to the default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mOptionMenu.doMenu(findViewById(android.R.id.list));
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mOptionMenu.isShowing()) {
				mOptionMenu.hide();
				return true;
			} else if (chShowPlaylist != null
					&& chShowPlaylist.IsPlaylistShowing()) {
				chShowPlaylist.hideMenu();
				return true;
			} else if (qa != null && qa.window.isShowing()) {
				qa.hide();
				return true;
			}
			else 
				LastPlayedTrackInfo.invalidateProgress();
		}
		return super.onKeyDown(keyCode, event);


    } 
	
    /**
     * Called by every updateUI, so a new playlist click handler is made each time, bound to the
     * current option menu and hiding the icon for list id 14.
     */
    private void setupNavigationBar() {
  	   	m_tvTitle=(TextView) findViewById(R.id.generic_tv_title);
  		COptionMenuMain.setupBackButton(FavoriteUI.this);
		chShowPlaylist = new ShowPlaylistsClickHandler(FavoriteUI.this,myPreference);
		chShowPlaylist.setParameter(mOptionMenu);
		chShowPlaylist.hidePlaylistIconAt(14);
		COptionMenuMain.setupOtherPlaylistButton(FavoriteUI.this,chShowPlaylist);
		COptionMenuMain.setupMenuButton(FavoriteUI.this);
	}
 
}
