/*
 * Shows the track list of one playlist, fetched through the command framework of the running
 * AudioService, and lets the user pick, remove or drag-reorder tracks. onResume reads the playlist
 * id and name from the launching intent and fills mTrackIdList in playlist order, one id per
 * framework call. SortTrackList copies that list, as is or reversed, into mSortedTrackIdList,
 * which the static adapter draws. A drop rewrites mTrackIdList and sends the whole order back as a
 * custom playlist, with the playing index shifted to match. The state lives in static fields
 * shared with the static adapter, and results reach the caller through setResult codes followed by
 * finish.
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
import com.pellatia.utils.RatePlayer;
import com.pellatia.utils.searchMusic;

import java.util.ArrayList;

/**
 * Registered as the option menu's alert callback and menu listener in onCreate, so alertCallBack
 * and MenuItemSelectedEvent receive the menu's results; the remove listener also calls
 * alertCallBack to reload the list.
 */
public class NowPlayingUI extends ListActivity implements IAlertCallback,
		COptionMenuMain.OnMenuItemSelectedListener {
	/**
	 * Track count reported by the framework; the adapter uses it as its row count, and the fill
	 * loops make both id lists exactly this long.
	 */
	private static int mListSize;
	/**
	 * Track ids in playlist order; an index whose fetch failed holds -1, so positions stay aligned
	 * with playlist indexes.
	 */
	private static ArrayList<Integer> mTrackIdList = new ArrayList<Integer>();
	/**
	 * Display order: the same as mTrackIdList, or reversed when the effective sort order is 1.
	 */
	private static ArrayList<Integer> mSortedTrackIdList = new ArrayList<Integer>();
	private static Intent mIntent;
	private static CCommandFramework mCF;
	/**
	 * Adapter position of the row showing the playing track, -1 until getView or alertCallBack
	 * finds it; onDrop reads it to adjust the playing index.
	 */
	static int m_iPlayingPosition;
	static int m_iDefColor;
	static int m_iSelColor;
	/**
	 * When false, SortTrackList restores the scroll to m_iDropIndex instead of jumping to the
	 * playing track.
	 */
	boolean m_bSelectNowPlayingListItem = true;
	static SharedPreferences m_prefMain;
	static Bitmap m_bmpMain;
	private static TrackListAdapter mListAdapter;
	private COptionMenuMain mOptionMenu;
	TouchListView mListView;
	public static String mTitle;
	public static String mPlayListName;
	public static int mPlayListID;
	/**
	 * mPlayListID is used to fetch tracks; this id picks the metadata column, the thumbnail and
	 * the sort override, and it is passed on to the player.
	 */
	public static int mActualPlayListID;
	public static CTrackInfo mlCurTrackInfo;
	QuickAction m_qaLongPressMenu;
	/**
	 * Display position of the last long-pressed row; the remove listener converts it in place to a
	 * playlist index.
	 */
	int m_iLongPressIndex;
	ActionItem m_aiRemove;
	TextView m_tvTitle;
	ShowPlaylistsClickHandler chShowPlaylist;
	int m_iDropIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CSkinManager.getObj(this);
		COptionMenuMain.setOrientation(this);
		m_prefMain = PreferenceManager.getDefaultSharedPreferences(this);
		// finish only marks the activity to close, so the remaining setup below still runs.
		if (!AudioService.isRunning()) {
			CTrackInfo.logData("Service is NOT running.");
			finish();
		}

		// The menu reports back through setCallback and setMenuListener, which makes this activity
		// receive alertCallBack and MenuItemSelectedEvent.
		mOptionMenu = new COptionMenuMain(1,
				this);
		mOptionMenu.setCallback(this);
		mOptionMenu.setLayoutInflater(getLayoutInflater());
		mOptionMenu.setMenuListener(this);
		mOptionMenu.setHideOnSelect(true);

		// Set Items per Line
		mOptionMenu.setItemsPerLineInPortraitOrientation(5);
		mOptionMenu.setItemsPerLineInLandscapeOrientation(5);

		mOptionMenu.CreateNowPlayingMenu();

		// Static and shared with the adapter, which calls it for every row it draws.
		mCF = AudioService.getCF(this);

		mlCurTrackInfo = new CTrackInfo();
		m_iPlayingPosition = -1;

		// The content view must be set before updateUI, because updateUI looks up views inside
		// this layout.
		setContentView(R.layout.generic_touchlist);
		updateUI();

		// This listener is assigned after the first updateUI, so the remove item that carries it
		// is the one rebuilt by updateUI in onResume.
		m_listnerRemove = new View.OnClickListener() {
			public void onClick(View v) {
				m_qaLongPressMenu.hide();
				int[] piTrackIdList = new int[1];
				int[] piTrackFilledCount = new int[1];

				// With the reversed display, row p is playlist index size-p-1; for example, with
				// 10 tracks a press on row 2 becomes index 7.
				if ((mActualPlayListID != 14)
						&& (mOptionMenu.getSortOrder() != 0)) {
					m_iLongPressIndex = mListSize - m_iLongPressIndex - 1;
				}

				// Fetches just the one id at that playlist index into the one-element out array.
				mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName,
						m_iLongPressIndex, 1, piTrackIdList, piTrackFilledCount);
				int CurTrackId = LastPlayedTrackInfo.GetInt("lptTrackId",
						m_prefMain);
				// The track stored as last played cannot be removed, so only a toast is shown.
				if (CurTrackId == piTrackIdList[0]) {
					Toast.makeText(NowPlayingUI.this,
							CSkinManager.getSkinnedString(13369),
							Toast.LENGTH_SHORT).show();
				} else {

					String szMsg;
					// A return value of 0 selects one message and any other value selects the
					// second.
					if (mCF.Pellatia_Command_Native_RemoveTrackFromNowPlaying(
							piTrackIdList[0]) == 0) {
						szMsg = CSkinManager.getSkinnedString(13188);
					} else {
						szMsg = CSkinManager.getSkinnedString(13189);
					}
					Toast.makeText(NowPlayingUI.this, szMsg,
							Toast.LENGTH_SHORT).show();

					// Id 2 makes alertCallBack refetch the count and ids and resort, so mListSize
					// is already updated when the title below is built.
					NowPlayingUI.this.alertCallBack(
							"",
							2);
					// Now update the title of UI
					String szUITitle = String
							.format(CSkinManager.getSkinnedString(13370)
									+ " (" + mListSize + " Songs)");
					setTitleEx(szUITitle);
				}
			}
		};

		ListView lvList = (ListView) findViewById(android.R.id.list);
		lvList.setFastScrollEnabled(true);

		// Returning true consumes the long press, so onListItemClick does not also fire for the
		// same touch.
		lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				onLongListItemClick(v, pos, id);
				return true;
			}

			private void onLongListItemClick(View v, int pos, long id) {
				m_iLongPressIndex = pos;

				// A new popup is anchored to the pressed row each time; onKeyDown checks this
				// field to close it on Back.
				m_qaLongPressMenu = new QuickAction(v);
				m_qaLongPressMenu.addActionItem(m_aiRemove);
				m_qaLongPressMenu.setAnimStyle(3);
				m_qaLongPressMenu.show(0);
			}
		});

		RatePlayer.incrementScore(m_prefMain, this);

	}

	/**
	 * Reapplies the skin background, the navigation bar, the row colours and the remove action. It
	 * is called from onCreate, from onResume and after a skin result in onActivityResult. The
	 * colours are static because the adapter reads them.
	 */
	private void updateUI() {
		RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.generictouchlist_rl_rootMain);
		rlRoot.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(
				2076));

		// Builds a new playlist click handler on each call, and onKeyDown checks that handler.
		setupNavigationBar();
		
		m_iDefColor = CSkinManager.getObj(this).getSkinColor(4516);
		m_iSelColor = CSkinManager.getObj(this).getSkinColor(4523);

		m_aiRemove = new ActionItem();
		m_aiRemove.setTitle(CSkinManager.getSkinnedString(13414));
		m_aiRemove.setIcon(CSkinManager.getObj(this).getSkinDrawable(2278));
		m_aiRemove.setOnClickListener(m_listnerRemove);
	}

	@Override
	protected void onResume() {
		searchMusic.resetSearchParams();
		searchMusic.registerForSearch(this);

		COptionMenuMain.setOrientation(this);
		PreferencesUI.applyTheme(this);
		updateUI();
		// Now fill up the data for UI.
		mIntent = getIntent();
		

		mPlayListName = mIntent.getStringExtra("PlayListName");
		mPlayListID = mIntent.getIntExtra("PlayListId", Integer.MIN_VALUE);
		mActualPlayListID = mIntent.getIntExtra("ActualPlaylistId",
				Integer.MIN_VALUE);

		CTrackInfo.logData("TrackListUI" + mPlayListName + " " + mPlayListID);

		mListSize = mCF.Pellatia_Command_GetTrackCount(mPlayListID, mPlayListName);

		// For an empty list a toast is shown. Unless the playlist id is 9, the activity also
		// reports -999 and closes; with id 9 it stays open showing an empty list.
		if (mListSize <= 0) {
			CTrackInfo.logData("No Tracks");
			Toast.makeText(this,
					String.format(CSkinManager.getSkinnedString(13499),
							mPlayListName), Toast.LENGTH_SHORT).show();
			if (mPlayListID != 9) {
				CTrackInfo.logData("No Tracks");
				setResult(-999);
				finish();
			}
		}

		m_bmpMain = CTrackInfo.GetThumbnailImage(this, mActualPlayListID);

		// First get Track IDs of all items in the list.
		int[] mpiTrackIdList = new int[1];
		int[] mpiTrackFilledCount = new int[1];

		// One call per index with a count of 1. A failing status stores -1, so for example three
		// tracks with the second failing give [a, -1, c].
		mTrackIdList.clear();
		for (int i = 0; i < mListSize; i++) {
			int iStatus = mCF.Pellatia_Command_GetTrackList(mPlayListID,
					mPlayListName, i, 1, mpiTrackIdList, mpiTrackFilledCount);
			if (iStatus >= 0) {
				mTrackIdList.add(mpiTrackIdList[0]);
			} else {
				mTrackIdList.add(-1);
			}
		}

		// Show playing status bar
		LastPlayedTrackInfo.RegisterUI(this, R.id.tracklist_resume_bar);
		LastPlayedTrackInfo.Display(this);

		// A new adapter is made on each resume and bound to this activity; onDestroy clears the
		// static field only while it still refers to this instance.
		mListAdapter = new TrackListAdapter(this);

		// Sets the adapter, the drag listeners and the initial selection, so it must run after the
		// ids are filled.
		SortTrackList();

		String szUITitle = String
				.format(CSkinManager.getSkinnedString(13370) + " (" + mListSize
						+ " Songs)");

		setTitleEx(szUITitle);

		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_up);
		findViewById(android.R.id.list).setAnimation(anim);
		anim.start();

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Hides an open option menu before pausing.
		if (mOptionMenu.isShowing())
			mOptionMenu.hide();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onSearchRequested() {
		final SharedPreferences myPreference = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The busy flag is raised before the database build and cleared on the UI thread once
		// FillMusicDatabase returns. This method returns at once without waiting for the thread.
		PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, true);
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				CSkinManager.getSkinnedString(13440), true);
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				mCF.Pellatia_Command_FillMusicDatabase();

				NowPlayingUI.this.runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						PreferenceManagerEx.setBusyBuildSearchDBFlag(
								myPreference, false);
					}
				});
			}
		});

		backgroundThread.start();

		return super.onSearchRequested();
	}

	@Override
	protected void onDestroy() {
		// The static field may already hold an adapter made by a newer instance, so it is cleared
		// only when it belongs to this one.
		if (mListAdapter != null && mListAdapter.mContext == this)
			mListAdapter = null;
		super.onDestroy();
	}

	/**
	 * Static, so it reads the outer static fields. getCount uses mListSize while rows come from
	 * mSortedTrackIdList; both are filled to the same length.
	 */
	private static class TrackListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		Context mContext;

		public TrackListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		public int getCount() {
			return mListSize;
		}

		public Object getItem(int position) {
			return mSortedTrackIdList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a row through its ViewHolder. Track info is read into the single shared
		 * mlCurTrackInfo and used at once, before the next row overwrites it.
		 */
		public View getView(int position, View curView, ViewGroup parent) {
			ViewHolder holder;
			if (curView == null) {
				curView = mInflater.inflate(R.layout.track_list, null);

				holder = new ViewHolder();

				holder.Metadata = ((TextView) curView
						.findViewById(R.id.iMetadata));
				holder.Title = ((TextView) curView.findViewById(R.id.iTitle));
				holder.Time = ((TextView) curView.findViewById(R.id.iTime));
				holder.Image = ((ImageView) curView.findViewById(R.id.iImage));
				curView.setTag(holder);
			} else {
				holder = (ViewHolder) curView.getTag();
			}

			holder.iTrackId = mSortedTrackIdList.get(position);
			mCF.Pellatia_Command_GetTrackInfo(holder.iTrackId, mlCurTrackInfo);
			holder.Title.setText(mlCurTrackInfo.m_sTitle);

			holder.Time.setText(CTrackInfo
					.msToString(mlCurTrackInfo.m_iTotalTime));

			// Playlist ids 1, 10 and 16 show the artist; 2, 11 and 17 the album; 4, 12 and 19 the
			// genre; any other id shows the album.
			if ((mActualPlayListID == 1)
					|| (mActualPlayListID == 10)
					|| (mActualPlayListID == 16)) {
				holder.Metadata.setText(mlCurTrackInfo.m_sArtist);
			} else if ((mActualPlayListID == 2)
					|| (mActualPlayListID == 11)
					|| (mActualPlayListID == 17)) {
				holder.Metadata.setText(mlCurTrackInfo.m_sAlbum);
			} else if ((mActualPlayListID == 4)
					|| (mActualPlayListID == 12)
					|| (mActualPlayListID == 19)) {
				holder.Metadata.setText(mlCurTrackInfo.m_sGenre);
			} else {
				holder.Metadata.setText(mlCurTrackInfo.m_sAlbum);
			}

			// The playing row is found by track id, not by index. If an id appears twice, the row
			// drawn last sets m_iPlayingPosition.
			int iCurrentPlayingTrackId = LastPlayedTrackInfo.GetInt(
					"lptTrackId", m_prefMain);
			if (iCurrentPlayingTrackId == holder.iTrackId) {
				holder.Title.setTextColor(m_iSelColor);
				holder.Metadata.setTextColor(m_iSelColor);
				holder.Time.setTextColor(m_iSelColor);
				m_iPlayingPosition = position;
			} else {
				holder.Title.setTextColor(m_iDefColor);
				holder.Metadata.setTextColor(m_iDefColor);
				holder.Time.setTextColor(m_iDefColor);
			}

			String szAlbumArtFilePath = "";
			// Field 7 returns a path to album art. A null or empty path, or a failed SetArtImage,
			// falls back to the playlist thumbnail.
			szAlbumArtFilePath = mCF.Pellatia_Command_GetTrackInfo(
					holder.iTrackId, 7,
					szAlbumArtFilePath);
			if (szAlbumArtFilePath == null) {
				holder.Image.setImageBitmap(m_bmpMain);
			} else if (szAlbumArtFilePath.length() == 0) {
				holder.Image.setImageBitmap(m_bmpMain);
			} else {
				boolean bAADone = CTrackInfo.SetArtImage(mContext, 0,
						szAlbumArtFilePath, holder.Image);
				if (!bAADone) {
					holder.Image.setImageBitmap(m_bmpMain);
				}
			}

			return curView;
		}
	}

	/**
	 * iTrackId lets alertCallBack recolour visible rows without rebinding them.
	 */
	static class ViewHolder {
		ImageView Image;
		TextView Metadata;
		TextView Title;
		TextView Time;
		int iTrackId;
	}

	/**
	 * Asks the framework for the current playlist-order index through a one-element out array;
	 * SortTrackList mirrors it for the reversed display.
	 */
	public int getCurIndexFromPlaylist() {
		int[] iaCurrentIndex = new int[1];
		mCF.Pellatia_Command_GetTrackInfo(0, 9,
				iaCurrentIndex);
		CTrackInfo.logData("getCurIndexFromPlaylist=" + iaCurrentIndex[0]);
		return iaCurrentIndex[0];
	}

	/**
	 * Only logs the event; no track is removed here.
	 */
	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
		public void remove(int which) {
			CTrackInfo.logData("TouchListView :: Remove, which=" + which);
		}
	};

	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {

		// Works out where the playing track ends up after the move. For example, with sort 0 and
		// playing row 5 at index 5, a drag from 2 to 7 passes over it, giving index 4; dragging
		// row 5 itself to 2 gives 5-3=2.
		public void drop(int iSrc, int iDest) {
			CTrackInfo.logData("TouchListView :: Drop Original, from=" + iSrc
					+ ",to=" + iDest + ", PlayingPosition="
					+ m_iPlayingPosition);
			if (iSrc != iDest) {
				CTrackInfo.logData("TouchListView :: Drop Original, from="
						+ iSrc + ",to=" + iDest + ", PlayingPosition="
						+ m_iPlayingPosition);
				int iSortOrder = mOptionMenu.getSortOrder();
				if (mActualPlayListID == 14) {
					iSortOrder = 0;
				}

				//iPlayingItemIndex has current playing index
				int iPlayingItemIndex = getCurIndexFromPlaylist(); 

				//Now we need to find the real index of the current item.
				CTrackInfo.logData("TouchListView :: Drop Original, from="
						+ iSrc + ",to=" + iDest + ", Index=" + iPlayingItemIndex
						+ ",SortOrder=" + iSortOrder);
				// In the reversed view the directions flip. For example, with 10 tracks and the
				// playing track on row 5 (index 4), a drag from row 2 to row 7 moves index 7 to
				// index 2, giving 4+1=5.
				if (iSortOrder == 1){
			
					if(iSrc == m_iPlayingPosition){//m_iPlayingPosition position in listView
						if(iDest > m_iPlayingPosition)
							iPlayingItemIndex = iPlayingItemIndex - (iDest - iSrc);
						else
							iPlayingItemIndex = iPlayingItemIndex + (iSrc - iDest);
					}
					else if(iSrc < m_iPlayingPosition && iDest >= m_iPlayingPosition)
						iPlayingItemIndex = iPlayingItemIndex+1;
					else if(iSrc > m_iPlayingPosition && iDest <= m_iPlayingPosition)
						iPlayingItemIndex = iPlayingItemIndex-1;
					
					// map the list position back to the unsorted order
					iDest = mTrackIdList.size() - iDest - 1;

				}else{
				
					if(iSrc == m_iPlayingPosition){//m_iPlayingPosition position in listView
						if(iDest > m_iPlayingPosition)
							iPlayingItemIndex = iPlayingItemIndex + (iDest - iSrc);
						else
							iPlayingItemIndex = iPlayingItemIndex - (iSrc - iDest);
					}
					else if(iSrc < m_iPlayingPosition && iDest >= m_iPlayingPosition)
						iPlayingItemIndex = iPlayingItemIndex-1;
					else if(iSrc > m_iPlayingPosition && iDest <= m_iPlayingPosition)
						iPlayingItemIndex = iPlayingItemIndex+1;
				   

				}
				CTrackInfo.logData("TouchListView :: Drop According to sorting, from="
						+ iSrc + ",to=" + iDest + ", Index=" + iPlayingItemIndex
						+ ",SortOrder=" + iSortOrder);

				// Now do the list operation in mTrackIdList
				Integer iTrackId = (Integer) mListAdapter.getItem(iSrc);
				CTrackInfo.logData("TouchListView :: Drop, from=" + iSrc + ",to="
						+ iDest);

				// The dragged entry goes by its index in playlist order, so a track queued twice
				// moves the copy that was dragged.
				mTrackIdList.remove(iSortOrder == 1 ? mTrackIdList.size() - iSrc - 1 : iSrc);
				mTrackIdList.add(iDest, iTrackId);
				CTrackInfo.logData("TouchListView :: Drop, from=" + iSrc + ",to="
						+ iDest);

				{
					// Sends the full playlist order and the adjusted playing index. The custom
					// playlist call with id 13 takes the place of the previous order.
					int[] iaNewOrder = new int[mListSize];
					for (int i = 0; i < mListSize; i++) {
						iaNewOrder[i] = mTrackIdList.get(i);
					}
					CTrackInfo
							.logData("TouchListView :: Calling Update NowPlaying Playlist Index="
									+ iPlayingItemIndex);
					mCF.Pellatia_Command_CreateCustomPlayList(
							13, "", iaNewOrder,
							mListSize, iPlayingItemIndex);
				}
				// The flag is lowered so the resort keeps the first visible row in place, then
				// raised again for later calls.
				m_bSelectNowPlayingListItem = false;
				m_iDropIndex = mListView.getFirstVisiblePosition();
				SortTrackList();
				String szUITitle = String.format(CSkinManager
						.getSkinnedString(13370)
						+ " (" + mListSize + " Songs)");
				setTitleEx(szUITitle);
				m_bSelectNowPlayingListItem = true;
			}
		}
	};

	/**
	 * Rebuilds the display list from mTrackIdList and resets the adapter, so every row rebinds.
	 * Playlist id 14 forces sort order 0. For sort 1 the playing index is mirrored; for example,
	 * with 10 tracks index 3 is shown on row 6.
	 */
	public void SortTrackList() {
		int iSortOrder = mOptionMenu.getSortOrder();
		if (mActualPlayListID == 14) {
			iSortOrder = 0;
		}
		int iPlayingItemIndex = getCurIndexFromPlaylist();
		mSortedTrackIdList.clear();

		if (iSortOrder == 0) {
			mSortedTrackIdList.addAll(mTrackIdList);
		} else if (iSortOrder == 1) {
			for (int i = mTrackIdList.size() - 1; i >= 0; i--) {
				mSortedTrackIdList.add(mTrackIdList.get(i));
			}
			iPlayingItemIndex = mTrackIdList.size() - iPlayingItemIndex - 1;
		}

		// The cast requires the layout's list view to be a TouchListView, which supplies the drag
		// and remove callbacks.
		mListView = (TouchListView) getListView();
		setListAdapter(mListAdapter);

		mListView.setDropListener(onDrop);
		mListView.setRemoveListener(onRemove);

		if (m_bSelectNowPlayingListItem) {
			mListView.setSelection(iPlayingItemIndex);
		} else {
			mListView.setSelection(m_iDropIndex);
		}

	}

	// /////////////////////////////////////////////////
	// IAlertCallback Implementation
	// /////////////////////////////////////////////////
	public void alertCallBack(String szNewFav, int id) {
		// Id 0 only resorts, id 39 returns a search result with code 999, and id 41 clears the
		// timer flag and returns 1006.
		if (id == 0) {
			SortTrackList();
		} else if (id == 39) {
			Intent intent;
			intent = COptionMenuMain.handlesearchResult(szNewFav);
			setResult(999, intent);
			finish();

		} else if (id == 41) {
			PreferenceManagerEx.setTimerFlag(m_prefMain, false);
			Intent TimerIntent = new Intent();
			setResult(1006, TimerIntent);
			finish();
		}
		// /////////////////////////////////////////////
		// Update the current list as per new changes
		// /////////////////////////////////////////////
		else {
			// Reloads after a change elsewhere, such as a removal: it refetches the count and ids
			// in the same way as onResume, then resorts.
			if (id == 2) {
				mListSize = mCF.Pellatia_Command_GetTrackCount(mPlayListID,
						mPlayListName);

				if (mListSize <= 0) {
					CTrackInfo.logData("No Tracks");
					Toast.makeText(
							this,
							String.format(CSkinManager
									.getSkinnedString(13499), mPlayListName),
							Toast.LENGTH_SHORT).show();
					setResult(-999);
					finish();
				}

				// First get Track IDs of all items in the list.
				int[] mpiTrackIdList = new int[1];
				int[] mpiTrackFilledCount = new int[1];

				mTrackIdList.clear();
				for (int i = 0; i < mListSize; i++) {
					int iStatus = mCF.Pellatia_Command_GetTrackList(mPlayListID,
							mPlayListName, i, 1, mpiTrackIdList,
							mpiTrackFilledCount);
					if (iStatus >= 0) {
						mTrackIdList.add(mpiTrackIdList[0]);
					} else {
						mTrackIdList.add(-1);
					}
				}
				SortTrackList();
			} else if (id == 3) {
				CTrackInfo.startStreamingMediaPlayer(this, m_prefMain, szNewFav);
			} else if (id == 5) {
				// Adds to favourites under the name in szNewFav; a non-negative status gives the
				// success toast.
				int iStatus = mOptionMenu.AddToFavInNew(szNewFav);
				if (iStatus >= 0) {
					Toast.makeText(
							this,
							String.format(CSkinManager
									.getSkinnedString(13191), szNewFav),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							this,
							String.format(CSkinManager
									.getSkinnedString(13255), szNewFav),
							Toast.LENGTH_SHORT).show();
				}
			}

		}

		boolean bPlaybackOn = AudioService.getIsPlaybackOnFlag(m_prefMain);
		// Runs for id 2 while the playback flag is off, and for id 40. It recolours only the
		// visible rows in place and updates m_iPlayingPosition without rebinding the list.
		if ((id == 2 && !bPlaybackOn)
				|| (id == 40)) {
			LastPlayedTrackInfo.Display(this);

			{
				CTrackInfo.logData("LPT_UPDATE, m_iPlayingPosition="
						+ m_iPlayingPosition);

				// Child indexes count from the first visible row; the playing position is kept
				// as an adapter position, as getView and onDrop use it.
				int iChildCount = mListView.getChildCount();
				int iCurrentPlayingTrackId = LastPlayedTrackInfo.GetInt(
						"lptTrackId", m_prefMain);
				for (int i = 0; i < iChildCount; i++) {
					CTrackInfo.logData("LPT_UPDATE, i=" + i);
					View row = mListView.getChildAt(i);
					ViewHolder holder = (ViewHolder) row.getTag();
					if (iCurrentPlayingTrackId == holder.iTrackId) {
						holder.Title.setTextColor(m_iSelColor);
						holder.Metadata.setTextColor(m_iSelColor);
						holder.Time.setTextColor(m_iSelColor);

						m_iPlayingPosition = mListView.getFirstVisiblePosition() + i;
						CTrackInfo.logData("LPT_UPDATE, Updated, i=" + i);
					} else {
						holder.Title.setTextColor(m_iDefColor);
						holder.Metadata.setTextColor(m_iDefColor);
						holder.Time.setTextColor(m_iDefColor);
					}

				}
				// With shuffle on, it scrolls to the stored IndexNo, mirrored for the reversed
				// display unless the playlist id is 14.
				if (m_prefMain.getInt("ShuffleOn", 0) == 1) {
					int iPlayingItemIndex = LastPlayedTrackInfo.GetInt(
							"IndexNo", m_prefMain);
					if ((mActualPlayListID != 14)
							&& (mOptionMenu.getSortOrder() == 1)) {
						iPlayingItemIndex = mTrackIdList.size() - iPlayingItemIndex - 1;
					}
					mListView.setSelection(iPlayingItemIndex);
				}
				CTrackInfo.logData("LPT_UPDATE, 2 m_iPlayingPosition="
						+ m_iPlayingPosition);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu opens the custom option menu. Back first closes whichever popup is open: the menu,
		// then the playlist popup, then the long-press popup.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mOptionMenu.doMenu(findViewById(android.R.id.list));
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mOptionMenu.isShowing()) {
				mOptionMenu.hide();
				return true;
			} else if ((chShowPlaylist != null)
					&& chShowPlaylist.IsPlaylistShowing()) {
				chShowPlaylist.hideMenu();
				return true;
			} else if ((m_qaLongPressMenu != null)
					&& m_qaLongPressMenu.window.isShowing()) {
				m_qaLongPressMenu.hide();
				return true;
			}
			// Nothing was open, so the progress display is invalidated, the slide-out plays and
			// the default Back handling proceeds.
			LastPlayedTrackInfo.invalidateProgress();

			Animation anim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.slide_out_up);
			findViewById(android.R.id.list).setAnimation(anim);
			anim.start();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		int iSelectedId = selection.getId();

		// If sending for addition to favorite as new favorite
		// then send the list of track to addition.
		if (iSelectedId == 5) {
			int iaTrackIds[] = new int[mListSize];
			for (int i = 0; i < mListSize; i++) {
				iaTrackIds[i] = mSortedTrackIdList.get(i);
			}
			mOptionMenu.setTrackIdArray(iaTrackIds, mListSize);
		}

		mOptionMenu.HandleItemSelected2(iSelectedId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The menu's dialog would be lost on rotation, so it is hidden.
		mOptionMenu.hide(); // If dialog is showing and orientation changed,
							// Dialog is no longer visible.
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		CTrackInfo.logData("TrackUI-Starting PlayerUIII");
		mIntent = new Intent();
	 
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		String classNames = CTrackInfo.getPlayerActivityClassName(sharedPrefs, mPlayListID);
        

		mIntent.setClassName(getPackageName(), classNames);
		mIntent.putExtra("PlayListId", mActualPlayListID);
		mIntent.putExtra("PlayListName", mPlayListName);
		ViewHolder holder = (ViewHolder) v.getTag();
		mIntent.putExtra("TrackTitle", holder.Title.getText());
		mIntent.putExtra("CallFromNotification", 5);

		int iSortOrder = mOptionMenu.getSortOrder();
		if (mActualPlayListID == 14) {
			iSortOrder = 0;
		}

		if (iSortOrder == 0) {
			mIntent.putExtra("IndexNo", position);
		} else {
			mIntent.putExtra("IndexNo", mListSize - position - 1);
		}

		setResult(999, mIntent);
		finish();
	}

	private void setupNavigationBar() {
		m_tvTitle = (TextView) findViewById(R.id.generic_tv_title);

		COptionMenuMain.setupBackButton(this);

		chShowPlaylist = new ShowPlaylistsClickHandler(this, m_prefMain);
		chShowPlaylist.setParameter(mOptionMenu);
		chShowPlaylist.hidePlaylistIconAt(13);
		COptionMenuMain.setupOtherPlaylistButton(this, chShowPlaylist);
		COptionMenuMain.setupMenuButton(this);
	}

	/**
	 * Uses the layout's title view when it exists and falls back to the activity title otherwise.
	 */
	private void setTitleEx(final String szText) {
		if (m_tvTitle != null) {
			m_tvTitle.setText(szText);
		} else {
			setTitle(szText);
		}
	}

	View.OnClickListener m_listnerRemove;

	/**
	 * Request 9994 with result 1009 reapplies the skin and rebuilds the menu. For other requests,
	 * results 1006, 999 and 0 are passed up unchanged and 1010 is passed up as 0; since the codes
	 * differ, at most one branch runs.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		CTrackInfo.logData("TrackListUI::onActivityResult:: Start, reqCode="
				+ requestCode + ", ResultCode=" + resultCode);
		if (requestCode == 9994) {
			if (resultCode == 1009) {
				updateUI();

				mOptionMenu.CreateNowPlayingMenu();
			}
		} else {
			if (resultCode == 1006) {
				CTrackInfo.logData("TrackListUI::onActivityResult:: Timer Expired");
				Intent TimerIntent = new Intent();
				setResult(1006, TimerIntent);
				finish();
			}
			if (resultCode == 999) {
				setResult(999, data);
				finish();
			}
			if (resultCode == 1010) {
				setResult(0, data);
				finish();
			}
			if (resultCode == 0) {
				setResult(0, data);
				finish();
			}

		}
	}
}
