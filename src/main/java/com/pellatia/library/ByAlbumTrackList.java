/*
 * Shows the tracks of one playlist, named by the "PlayListId" and "PlayListName" intent extras,
 * and hands the chosen start track back to the calling screen as a result intent rather than
 * playing it here. setuplayout runs on every resume and configuration change. It asks the command
 * framework for the track count and then for each track ID one index at a time, and stores them in
 * the static mTrackIdList. SortTrackList then copies that list forward or reversed into
 * mSortedTrackIdList, which the static adapter reads row by row. Because the shown order may be
 * reversed, every action that reports a position first maps the shown row back to its index in
 * playlist order. Long presses open a quick-action popup whose five items are built once in
 * onCreate and act on the row saved in trackPosition and trackView. Menu and dialog outcomes
 * arrive in alertCallBack and child screens in onActivityResult, and both mostly pass a result
 * code on and finish.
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
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.pellatia.utils.Flip3dAnimation;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.RatePlayer;
import com.pellatia.utils.searchMusic;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------------
/**
* Album Track list Screen
**/
public class ByAlbumTrackList extends ListActivity implements
		IAlertCallback,COptionMenuMain.OnMenuItemSelectedListener {
	/** CommandFramework instance */
	private static CCommandFramework mCF;

	/** Adapter for List */
	private static TrackListAdapter mListAdapter;

	/** Intent*/
	private static Intent mIntent;

	/** Defines number of Tracks in a playlist */
	private static int mListSize;

	/** Defines current playlistID */
	public static int mPlayListID;

	/** Defines current PlayList Name */
	public static String mPlayListName;

	public static int mPlaylistResourceId;

	/** TrackId List */
	private static ArrayList<Integer>  mTrackIdList = new ArrayList<Integer>();

	/** Sorted TrackId List */
	private static ArrayList<Integer>  mSortedTrackIdList = new ArrayList<Integer>();

	/** CTrackInfo Instance */
	public static CTrackInfo  mlCurTrackInfo;

	private COptionMenuMain  mOptionMenu; // Option Menu Object
	private boolean  mIsFirstView;

	public static Bitmap  mbmpMain;

	public static String mTitle;
	ShowPlaylistsClickHandler  chShowPlaylist;
	TextView  m_tvTitle;
	/**
	 * Popup for the latest long press; a new one is made on each press, and the back key checks
	 * its window before leaving.
	 */
	QuickAction qa;
	/**
	 * Row view of the latest long press; openPlayer and trackDetails read the track title from its
	 * ViewHolder tag.
	 */
	View trackView;
	ImageView m_iv;
	SharedPreferences myPreference;
	/**
	 * Shown row of the latest long press. The quick actions overwrite it with the playlist-order
	 * index when the list is reversed.
	 */
	int trackPosition;
	ActionItem addToFav = null;
	ActionItem openPlayer = null;
	ActionItem trackDetails = null;
	ActionItem enqueueToNP = null;
	ActionItem playAfterCurrent = null;
	/**
	 * Kept so onDestroy can dismiss the search progress dialog if the activity goes away while the
	 * database build is still running.
	 */
	private ProgressDialog mSearchDialog;

	/**
	 * Builds the option menu, the command framework handle and the five quick-action items; the
	 * list itself is built later by setuplayout from onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		COptionMenuMain.setOrientation(this);
		myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		// finish() only asks for the activity to close, so the rest of onCreate still runs after
		// this check.
		if (AudioService.isRunning() == false) {
			CTrackInfo.logData("Service is NOT running.");
			finish();
		}

		CSkinManager.getObj(this);

		// Get PlayListID
		Intent intent = getIntent();
		// Defaults to 0 here, while setuplayout reads the same extra again with Integer.MIN_VALUE
		// as its default.
		mPlayListID = intent.getIntExtra("PlayListId", 0);
		mPlayListName = intent.getStringExtra("PlayListName");

		// Every position mapping below reads getSortOrder() from this menu, so it must exist
		// before any list callback fires.
		mOptionMenu = new COptionMenuMain(1,this);
		mOptionMenu.setCallback(this);
		mOptionMenu.setLayoutInflater(getLayoutInflater());
        mOptionMenu.setMenuListener(this);
        mOptionMenu.setHideOnSelect(true);
        mOptionMenu.setItemsPerLineInPortraitOrientation(5);
        mOptionMenu.setItemsPerLineInLandscapeOrientation(5);
        mOptionMenu.CreateTrackUIOptionMenu();

		mCF = AudioService.getCF(this);
		mlCurTrackInfo = new CTrackInfo();

		//Quick Action - add to Fav
		addToFav = new ActionItem();
		addToFav.setTitle(CSkinManager
				.getSkinnedString(13389));
		addToFav.setIcon(CSkinManager.getObj(ByAlbumTrackList.this)
				.getSkinDrawable(2272));
		addToFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qa.hide();
				int piTrackIdList[] = new int[1];
				int[] piTrackFilledCount = new int[1];
				if (mOptionMenu.isShowing())
					mOptionMenu.hide();
				// Maps the shown row to its playlist-order index when the list is reversed: with
				// 10 tracks, shown row 2 becomes 10 - 2 - 1 = 7.
				if (mOptionMenu.getSortOrder() != 0) {
					trackPosition = mListSize - trackPosition - 1;
				}
				// Fetches a single track ID, starting at the mapped index, into the one-element
				// array.
				mCF.Pellatia_Command_GetTrackList(mPlayListID,
						mPlayListName, trackPosition, 1, piTrackIdList,
						piTrackFilledCount);
				mOptionMenu.setTrackIdArray(piTrackIdList,1);
				mOptionMenu.OpenAddToFavMenu();
			}
		});

		//Quick Action - open player
		openPlayer = new ActionItem();
		openPlayer.setTitle(CSkinManager
				.getSkinnedString(13393));
		openPlayer.setIcon(CSkinManager.getObj(ByAlbumTrackList.this)
				.getSkinDrawable(2267));
		// Opens the player by returning result 999 with the playlist and start index to the
		// caller, the same way a plain row tap does.
		openPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qa.hide();

				CTrackInfo.logData("TrackUI-Starting PlayerUIII");
				mIntent = new Intent();
				mIntent.setClassName(
						getPackageName(),
						CTrackInfo.getPlayerActivityClassName(PreferenceManager
								.getDefaultSharedPreferences(ByAlbumTrackList.this), mPlayListID));

				mIntent.putExtra("PlayListId", mPlayListID);
				mIntent.putExtra("PlayListName", mPlayListName);
				TrackListAdapter.ViewHolder holder = (TrackListAdapter.ViewHolder) trackView
						.getTag();
				mIntent.putExtra("TrackTitle", holder.Title.getText());
				mIntent.putExtra("CallFromNotification", 0);

				// IndexNo is always in playlist order. trackPosition is not changed here, so the
				// mapping is done inline.
				if (mOptionMenu.getSortOrder() == 0)
					mIntent.putExtra("IndexNo", trackPosition);
				else
					mIntent.putExtra("IndexNo", mListSize - trackPosition - 1);
				setResult(999, mIntent);
				finish();

			}
		});
		// Quick action - fetch track details
		trackDetails = new ActionItem();
		trackDetails.setTitle(CSkinManager
				.getSkinnedString(13178));
		trackDetails.setIcon(CSkinManager.getObj(ByAlbumTrackList.this)
				.getSkinDrawable(2313));
		trackDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int piTrackIdList[] = new int[1];
				int[] piTrackFilledCount = new int[1];
				qa.hide();
				TrackListAdapter.ViewHolder holder = (TrackListAdapter.ViewHolder) trackView
						.getTag();
				mIntent.putExtra("TrackTitle", holder.Title.getText());
				// A separate COptionMenuMain instance, not mOptionMenu, opens the details screen
				// for the single track ID fetched below.
				COptionMenuMain mOption = new COptionMenuMain(13,
						ByAlbumTrackList.this);
				if (mOptionMenu.getSortOrder() != 0) {
					trackPosition = mListSize - trackPosition - 1;
				}
				mCF.Pellatia_Command_GetTrackList(mPlayListID,
						mPlayListName, trackPosition, 1, piTrackIdList,
						piTrackFilledCount);
				mOption.setTrackId(piTrackIdList[0]);
				mOption.OpenTrackDetails();
			}
		});

		//Quick action - enqueue to now playing
		enqueueToNP = new ActionItem();
		enqueueToNP.setTitle(CSkinManager
				.getSkinnedString(13325));
		enqueueToNP.setIcon(CSkinManager.getObj(ByAlbumTrackList.this)
				.getSkinDrawable(2284));
		// Differs from playAfterCurrent only in the second argument to AddToNowPlayingIndexFile (0
		// here, 1 there) and in the toast text.
		View.OnClickListener enqueueToNPListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qa.hide();
				int piTrackIdList[] = new int[1];
				int[] piTrackFilledCount = new int[1];
				if (mOptionMenu.getSortOrder() != 0) {
					trackPosition = mListSize - trackPosition - 1;
				}
				mCF.Pellatia_Command_GetTrackList(mPlayListID,
						mPlayListName, trackPosition, 1, piTrackIdList,
						piTrackFilledCount);

				// Check if NOT same as current track
				int CurTrackId = LastPlayedTrackInfo.GetInt(
						"lptTrackId", myPreference);
				// The last-played track ID saved in preferences is compared against the chosen
				// track, which is refused if it is that same track.
				if (CurTrackId ==  piTrackIdList[0]) {
					// Dont allow this to be added
					Toast.makeText(ByAlbumTrackList.this,
							CSkinManager.getSkinnedString(13369),
							Toast.LENGTH_SHORT).show();
				}else
					if (mCF.Pellatia_Command_Native_AddToNowPlayingIndexFile(
							piTrackIdList[0], 0) == 0) {
						// The confirmation toast appears only when the add call returns 0; any
						// other return value shows nothing.
						Toast.makeText(ByAlbumTrackList.this,
								CSkinManager.getSkinnedString(13324),
								Toast.LENGTH_LONG).show();
					}
			}
		};
		enqueueToNP.setOnClickListener(enqueueToNPListener);
		//Quick action - add after current track in now playing
		playAfterCurrent = new ActionItem();
		playAfterCurrent.setTitle(CSkinManager
				.getSkinnedString(13376));
		playAfterCurrent.setIcon(CSkinManager.getObj(ByAlbumTrackList.this)
				.getSkinDrawable(2292));
		View.OnClickListener playAfterCurrentListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qa.hide();
				int piTrackIdList[] = new int[1];
				int[] piTrackFilledCount = new int[1];
				if (mOptionMenu.getSortOrder() != 0) {
					trackPosition = mListSize - trackPosition - 1;
				}
				mCF.Pellatia_Command_GetTrackList(mPlayListID,
						mPlayListName, trackPosition, 1, piTrackIdList,
						piTrackFilledCount);
				// Check if NOT same as current track
				int CurTrackId = LastPlayedTrackInfo.GetInt(
						"lptTrackId", myPreference);
				if (CurTrackId ==  piTrackIdList[0]) {
					// Dont allow this to be added
					Toast.makeText(ByAlbumTrackList.this,
							CSkinManager.getSkinnedString(13369),
							Toast.LENGTH_SHORT).show();
				} else
					if (mCF.Pellatia_Command_Native_AddToNowPlayingIndexFile(
							piTrackIdList[0], 1) == 0) {
						Toast.makeText(ByAlbumTrackList.this,
								CSkinManager.getSkinnedString(13377),
								Toast.LENGTH_LONG).show();
					}
			}
		};
		playAfterCurrent.setOnClickListener(playAfterCurrentListener);
		// Runs once per activity creation, not on each resume.
		RatePlayer.incrementScore(myPreference,ByAlbumTrackList.this);
	}

	/**
	 * Sizes the album-art view from the screen size. For example, a 1080x1920 portrait screen
	 * gives a box 540 wide and 640 tall.
	 */
	public void setupAlbumArt()
	{
		int iCurOrientation = this.getResources().getConfiguration().orientation;

		m_iv = (ImageView) findViewById(CSkinManager
				.getObj(this).getSkinId(10989));

		if (iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {

			ViewGroup.LayoutParams  lp_1 = m_iv
					.getLayoutParams();

			lp_1.height = (CTrackInfo
					.getScreenHeight(getApplicationContext()) / 3);
			lp_1.width = CTrackInfo
					.getScreenWidth(getApplicationContext()) / 2;

			m_iv.setLayoutParams(lp_1);
		} else {
			ViewGroup.LayoutParams  lp_1 = m_iv
					.getLayoutParams();

			// -1 is ViewGroup.LayoutParams.MATCH_PARENT, so in landscape the art fills the
			// parent's height and a third of the screen width.
			lp_1.height = -1;
			lp_1.width = CTrackInfo
					.getScreenWidth(getApplicationContext()) / 3;

			m_iv.setLayoutParams(lp_1);
		}

	}

	/**
	 * Rebuilds the whole screen: layout, title, track IDs, album art, buttons and list. It is
	 * called from onResume and onConfigurationChanged, so it must tolerate running many times.
	 */
	public void setuplayout()
	{
		//Set up Track List View
		int iLayoutId =
				CSkinManager.getObj(getApplicationContext()).getSkinLayout(8708);
		// A skin layout of 0 means the skin has none, so the built-in default for the same key is
		// used.
		if (iLayoutId == 0)
			iLayoutId = CSkinManager.getObj(getApplicationContext()).getDefaultLayout(8708);
		setContentView(iLayoutId);

		RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.pellatia_rl_ByAlbum);
		rlRoot.setBackgroundDrawable(CSkinManager.getObj(this)
				.getSkinDrawable(2076));
		//------------------------------------------------------------------------------------------------

		// Get PlayListID
		mIntent = getIntent();
		mPlayListName = mIntent.getStringExtra("PlayListName");
		// The ID is read again from the intent; mPlayListID is static, so another instance may
		// have changed it.
		mPlayListID = mIntent.getIntExtra("PlayListId",
				Integer.MIN_VALUE);
		CTrackInfo.logData("TrackListUI" + mPlayListName + " " + mPlayListID);

        // Must run before the title is set, because it finds m_tvTitle, which decides where the
        // title goes.
        setupNavigationBar();

		// mListSize drives getCount() in the adapter, so the row count comes from this call, not
		// from the list sizes.
		mListSize = mCF.Pellatia_Command_GetTrackCount(mPlayListID, mPlayListName);

		if (mListSize <= 0) {
			CTrackInfo.logData("No Tracks");
			Toast.makeText(
					ByAlbumTrackList.this,
					String.format(CSkinManager.getSkinnedString(13499),
							mPlayListName), Toast.LENGTH_SHORT).show();

			// Playlist ID 9 stays open even when empty; any other ID returns -555 and closes.
			if (mPlayListID != 9) {
				CTrackInfo.logData("No Tracks");
				setResult(-555);
				finish();
			}
		}

		String szTitle = mIntent.getStringExtra("TrackListTitle");

		// A caller-given title wins. Otherwise counts 0 and 1 use one skinned word and larger
		// counts the other, e.g. 5 tracks gives "name (5 word)".
		if (szTitle == null) {
			if (mListSize == 0 || mListSize == 1){
			    szTitle = mPlayListName + " (" + mListSize + " "
					+ CSkinManager.getSkinnedString(13454) + ")";
			} else {
			    szTitle = mPlayListName + " (" + mListSize + " "
					+ CSkinManager.getSkinnedString(13455) + ")";
			}
		}

		if (m_tvTitle != null)
			m_tvTitle.setText(szTitle);
		else
			setTitle(szTitle);

		//----------------------------------------------------------------------------------------------------
		CTrackInfo.logData("TrackListUI::OnResume:: getthumbnailImage");

		mbmpMain = CTrackInfo.GetThumbnailImage(this, mPlayListID);

		setupAlbumArt();

		int mpiTrackIdList[] = new int[1];
		int[] mpiTrackFilledCount = new int[1];

		// Filled once per index. A failed fetch adds -1 so index i still lines up with row i.
		mTrackIdList.clear();
		for (int i = 0; i < mListSize; i++) {
			int iStatus = mCF.Pellatia_Command_GetTrackList(mPlayListID,
					mPlayListName, i, 1, mpiTrackIdList,
					mpiTrackFilledCount);
			if (iStatus >= 0)
				mTrackIdList.add(mpiTrackIdList[0]);
			else
				mTrackIdList.add(-1);
		}
		// Attaches and refreshes the last-played resume bar on this layout.
		LastPlayedTrackInfo.RegisterUI(this, R.id.tracklist_resume_bar);
		LastPlayedTrackInfo.Display(this);

        /////////////////////////////////////////////////////////////////////////

		// Album art and info come from the first track, if there is one
		if (!mTrackIdList.isEmpty()) {
			// Album art is decoded at half the screen width and height, and the default image
			// stays if no bitmap comes back.
			Bitmap bmpTemp = ImageViewEffect.getAlbumArtImage(ByAlbumTrackList.this, mCF, mTrackIdList.get(0),
					CTrackInfo.getScreenWidth(getApplicationContext())/2,CTrackInfo.getScreenHeight(getApplicationContext())/2);
			if(bmpTemp != null)
			{
				m_iv.setImageBitmap(bmpTemp);
			}

	        /////////////////////////////////////////////////////////////////////////

			mCF.Pellatia_Command_GetTrackInfo(mTrackIdList.get(0),
					mlCurTrackInfo);
		}
		TextView albumName = (TextView) findViewById(CSkinManager
				.getObj(this).getSkinId(10998));
		albumName.setText(CSkinManager.getSkinnedString(13394));
		TextView totalTracks = (TextView) findViewById(CSkinManager
				.getObj(this).getSkinId(11003));
		totalTracks.setText(CSkinManager.getSkinnedString(13388));
		totalTracks.setTextColor(CSkinManager.getObj(this).getSkinColor(
				4516));
		albumName.setTextColor(CSkinManager.getObj(this).getSkinColor(
				4516));
		//--for playall
		ImageButton playAll = (ImageButton) findViewById(CSkinManager
				.getObj(this).getSkinId(10983));
		playAll.setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(
				2333));
		//On--Click For Play ALL

		playAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards the get() calls below when the playlist has no tracks.
				if (mTrackIdList.isEmpty())
					return;
				mIntent = new Intent();
				mIntent.setClassName(
						getPackageName(),
						CTrackInfo.getPlayerActivityClassName(PreferenceManager
								.getDefaultSharedPreferences(ByAlbumTrackList.this), mPlayListID));

				mIntent.putExtra("PlayListId", mPlayListID);
				mIntent.putExtra("PlayListName", mPlayListName);
				// Play all starts at the first track shown, the album's last one in reversed order.
				mIntent.putExtra("TrackTitle", mCF.Pellatia_Command_GetTrackInfo(
						mTrackIdList.get(mOptionMenu.getSortOrder() == 0 ? 0 : mListSize - 1), 3, ""));
				mIntent.putExtra("CallFromNotification", 0);
				// Starts at the first shown row. With 8 tracks reversed, that is playlist index 8
				// - 1 = 7.
				if (mOptionMenu.getSortOrder() == 0)
					mIntent.putExtra("IndexNo", 0);
				else
					mIntent.putExtra("IndexNo", mListSize - 1);
				setResult(999, mIntent);
				finish();
			}
		});
		//--for FavAll
		ImageButton favAll = (ImageButton) findViewById(CSkinManager
				.getObj(this).getSkinId(10975));
		favAll.setImageDrawable(CSkinManager.getObj(this).getSkinDrawable(
				2058));
		//On-Click For ADD to fav ALL

		favAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes every ID in playlist order, -1 placeholders included, to the
				// add-to-favourites menu.
				int[] trackListArray = new int[mTrackIdList.size()];
				for(int i = 0;i<mTrackIdList.size();i++){
					trackListArray[i] = mTrackIdList.get(i);
				}
				mOptionMenu.setTrackIdArray(trackListArray, mTrackIdList.size());
				mOptionMenu.OpenAddToFavMenu();
			}
		});

		ListView lvList = (ListView) findViewById(android.R.id.list);
		lvList.setFastScrollEnabled(true);

		// On - Long Click @ list
		lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> av, View v,
		            int pos, long id) {
		        onLongListItemClick(v,pos,id);
		        return true;
		    }

		    private void onLongListItemClick(View v, int pos,
		                long id) {
		        CTrackInfo.logData("TrackUI-Starting PlayerUIII");

        		// Saves the pressed row for the quick-action items, which run after this method
        		// returns.
        		trackPosition = pos;
        		trackView = v;
        		// The item objects are reused, but each press gets a new popup anchored to the
        		// pressed row.
        		qa = new QuickAction(v);
        		qa.addActionItem(addToFav);
        		qa.addActionItem(openPlayer);
        		qa.addActionItem(trackDetails);
        		qa.addActionItem(enqueueToNP);
        		qa.addActionItem(playAfterCurrent);
        		qa.setAnimStyle(3);
        		qa.show(1);
		    }

		});
		// A new adapter is made on each layout pass, bound to this activity, and replaces the
		// static one.
		mListAdapter = new TrackListAdapter(this);

		// Fills the sorted list and binds the adapter to the list view; rows are not drawn before
		// this call.
		SortTrackList();
		// set Flyincover list animation.
		Animation anim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.flyin);
		// The same skinned view gets the back-key flip in onKeyDown.
		findViewById(CSkinManager.getObj(this).getSkinId(10992)).setAnimation(anim);
		anim.start();
	}

	/**
	 * setuplayout runs before super.onResume, so the list is rebuilt on every return to this
	 * screen.
	 */
	@Override
	protected void onResume()
	{
		searchMusic.resetSearchParams();
		searchMusic.registerForSearch(this);
		AudioService.registerForTimer(this);
		COptionMenuMain.setOrientation(this);
		PreferencesUI .applyTheme(this);
		setuplayout();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Closes the option menu so it does not stay over the screen when the activity comes back.
		if (mOptionMenu.isShowing())
			mOptionMenu.hide();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Rebuilds the music search database on a background thread while a progress dialog shows. The
	 * busy flag in preferences stays set until the build ends.
	 */
	@Override
	public boolean onSearchRequested() {
		PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, true);

		final ProgressDialog dialog = ProgressDialog.show(this, "",
				CSkinManager.getSkinnedString(13440), true);
		mSearchDialog = dialog;

		Thread backgroundThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// Runs off the UI thread. The dialog and the flag are then handled back on the UI
				// thread, since views may only be changed there.
				mCF.Pellatia_Command_FillMusicDatabase();
				ByAlbumTrackList.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog.isShowing())
							dialog.dismiss();
						PreferenceManagerEx.setBusyBuildSearchDBFlag(
								myPreference, false);
					}// run
				});
			}// run
		});
		backgroundThread.start();
		// Returns at once, so the system search opens while the build is still running.
		return super.onSearchRequested();
	}

	@Override
	protected void onDestroy() {
		// The adapter is static, so it is cleared only if this instance created it; a newer
		// instance's adapter stays untouched.
		if (mListAdapter != null && mListAdapter.mContext == this)
			mListAdapter = null;
		if (mSearchDialog != null && mSearchDialog.isShowing())
			mSearchDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Sort order 0 copies mTrackIdList as is, and 1 copies it reversed; for example [5, 8, 2]
	 * becomes [2, 8, 5]. getView reads this list by position up to mListSize.
	 */
	public void	SortTrackList()
	{
		int	iSortOrder = mOptionMenu.getSortOrder();

		mSortedTrackIdList.clear();
		if (iSortOrder == 0) {
			mSortedTrackIdList.addAll(mTrackIdList);
		} else if (iSortOrder == 1) {
			for (int i = mTrackIdList.size() - 1; i >= 0; i--) {
				mSortedTrackIdList.add(mTrackIdList.get(i));
			}
		}


		ListView lvList = (ListView) findViewById(android.R.id.list);
		// Setting the adapter again makes the list redraw every row from the refilled sorted list.
		lvList.setAdapter(mListAdapter);

	}

	/**
	 * Handles the id-coded outcomes of the option menu and its dialogs; szNewFav carries the text
	 * or value entered for that id.
	 */
	@Override
	public void alertCallBack(String szNewFav, int id) {
		CTrackInfo.logData("TrackListUI::alertCallBack:: Start");

		// After finishing, id 39 still reaches the else branch below, but none of its id tests
		// match 39.
		if (id == 39) {
			Intent intent = COptionMenuMain.handlesearchResult(szNewFav);

			setResult(999, intent);
			finish();
		}

		// Timer stop: clears the timer flag and returns 1006 with the last intent this screen
		// built.
		if (id == 41) {
			CTrackInfo.logData("TrackListUI::alertCallBack:: Timer Stopped");
			PreferenceManagerEx.setTimerFlag(myPreference, false);
			setResult(1006, mIntent);
			finish();
		} else {
			// Sort order changed in the menu: re-sort and rebind without fetching again.
			if (id == 0)
			{
				SortTrackList();
			}
			else
				if (id == 2)
				{
					// Playlist contents changed: count and IDs are fetched again the same way
					// setuplayout does, then re-sorted.
					mListSize = mCF.Pellatia_Command_GetTrackCount(mPlayListID,
							mPlayListName);
					if (mListSize <= 0) {
						CTrackInfo.logData("No Tracks");
						Toast.makeText(
								ByAlbumTrackList.this,
								String.format(CSkinManager.getSkinnedString(13499),
										mPlayListName), Toast.LENGTH_SHORT).show();
						// Returns -999 here, unlike the -555 from setuplayout; with a count of 0
						// the loop below adds nothing.
						setResult(-999);
						finish();
					}

					int mpiTrackIdList[] = new int[1];
					int[]  mpiTrackFilledCount = new int[1];

					mTrackIdList.clear();

					for (int i = 0; i < mListSize; i++)
					{
						int iStatus = mCF.Pellatia_Command_GetTrackList(mPlayListID,
								mPlayListName, i, 1, mpiTrackIdList,
								mpiTrackFilledCount);
						if (iStatus >= 0)
							mTrackIdList.add(mpiTrackIdList[0]);
						else
							mTrackIdList.add(-1);
					}

					SortTrackList();
				}
				else if (id == 3)
				{

					CTrackInfo.startStreamingMediaPlayer(this, myPreference, szNewFav);
				} else if (id == 5){
					mOptionMenu.AddToFavInNew(szNewFav);
				}

					// The resume bar is redrawn for id 40, and for id 2 only while playback is
					// off.
					boolean	bPlaybackOn =
							AudioService.getIsPlaybackOnFlag(myPreference);
					if ((id == 2
							&& !bPlaybackOn) || id == 40) {
						LastPlayedTrackInfo.Display(this);
					}
		}
	}

	/**
	 * The menu key opens the option menu anchored on the list. The back key first closes any open
	 * popup and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU)
		{

			mOptionMenu.doMenu(findViewById(android.R.id.list));
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Popups close in a fixed order: option menu, playlist chooser, then quick action.
			// Each consumes the key, so one press closes one popup.
			if( mOptionMenu.isShowing()){
				mOptionMenu.hide();
				return true;
			}

			if (chShowPlaylist != null && chShowPlaylist.IsPlaylistShowing() == true)
			{
				chShowPlaylist.hideMenu();
				return true;
			}
			if(qa!=null && qa.window.isShowing()){
				qa.hide();
				return true;
			}

			// With no popup open, the list container starts a 0 to 90 degree flip around the
			// screen centre before the back key's default handling.
			View m_rv = findViewById(CSkinManager.getObj(this).getSkinId(10992));
			m_rv.setVisibility(View.VISIBLE);
			m_rv.bringToFront();

			Flip3dAnimation rotation = new Flip3dAnimation(0, 90,
					CTrackInfo.getScreenWidth(getApplicationContext()) / 2,
					CTrackInfo.getScreenHeight(getApplicationContext()) / 2);
			// flip duration in milliseconds
			rotation.setDuration(300);
			// Do not alter animation after animation is over
			rotation.setFillAfter(true);
			// Affect the pace of the animation
			rotation.setInterpolator(new DecelerateInterpolator());

			m_rv.startAnimation(rotation);

			LastPlayedTrackInfo.invalidateProgress();

		}
		// Every key not consumed above, the back key after its flip included, gets the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Passes the chosen menu item's id to the option menu's own handler.
     */
    @Override
    public void MenuItemSelectedEvent(CustomMenuItem selection) {
        mOptionMenu.HandleItemSelected2(selection.getId());
    }

    /**
     * Rebuilds the layout so the list and the orientation-based album-art size match the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        mOptionMenu.hide();
        setuplayout();
    }

    /**
     * Returns the tapped track as the player's start. For example, with 10 tracks reversed, shown
     * row 0 sends IndexNo 9.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        CTrackInfo.logData("TrackUI-Starting PlayerUIII");
        mIntent = new Intent();
        mIntent.setClassName(
                getPackageName(),
                CTrackInfo.getPlayerActivityClassName(PreferenceManager
                        .getDefaultSharedPreferences(this), mPlayListID));

        mIntent.putExtra("PlayListId", mPlayListID);
        mIntent.putExtra("PlayListName", mPlayListName);
        TrackListAdapter.ViewHolder holder = (TrackListAdapter.ViewHolder) v.getTag();
        mIntent.putExtra("TrackTitle", holder.Title.getText());
        mIntent.putExtra("CallFromNotification", 0);

        if (mOptionMenu.getSortOrder() == 0)
            mIntent.putExtra("IndexNo", position);
        else
            mIntent.putExtra("IndexNo", mListSize - position - 1);
        setResult(999, mIntent);
        finish();
    }

    //--------------------------------------------------------------------------------------------------
    /**
	 * List adapter to handle List View's data
	 **/
    private static class TrackListAdapter extends BaseAdapter {
    	/**
    	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
    	 */
    	class ViewHolder {
    		ImageView Image;
    		TextView Title, Metadata,
    				Time;
    	}
        private LayoutInflater mInflater; /* Inflater */

        /**
         * onDestroy compares this with the activity to decide whether the static adapter belongs
         * to it.
         */
        Context mContext;

        //------------------------------------------------------------------------------------------------------
        /**
          * Constructor To create Adapter
        **/
        public TrackListAdapter(Context context) { /* Context */
        	// Cache the LayoutInflate to avoid asking for a new one each time.
        	mInflater = LayoutInflater.from(context);
            mContext = context;

        }
        //------------------------------------------------------------------------------------------------------
        /**
          * Returns size of the list
        **/
        @Override
        public int getCount() {
        	// The row count comes from the static mListSize, not from mSortedTrackIdList, so both
        	// must be set before the list draws.
        	return mListSize;
        }
        //------------------------------------------------------------------------------------------------------
        /**
          * Returns object from the position passed
        **/
        @Override
        public Object getItem(int position) {
            // Rows carry no data object; callers get the position back.
            return position;
        }
        //------------------------------------------------------------------------------------------------------
        /**
          * Returns Id from the position passed
         **/
        @Override
        public long getItemId(int position) {
            return position;
        }
        //------------------------------------------------------------------------------------------------------
        /**
          * In case the view is null, creates a new view
          * and returns the view
         **/
        @Override
		public View getView(int position, View curView,
        		ViewGroup parent) {
        	TrackListAdapter.ViewHolder holder;

        	 // A ViewHolder keeps references to children views to avoid unneccessary calls
        	 // to findViewById() on each row.

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (curView == null) {
                // Text colours are set only when a row is first inflated; recycled rows keep them.
                curView = mInflater.inflate(CSkinManager.getObj(mContext).getSkinId(8712),
                		null);
                holder = new TrackListAdapter.ViewHolder();
                holder.Metadata = (TextView) curView.findViewById(CSkinManager.getObj(mContext).getSkinId(10943));
                holder.Title = (TextView) curView.findViewById(CSkinManager.getObj(mContext).getSkinId(10945));
                holder.Time = (TextView) curView.findViewById(CSkinManager.getObj(mContext).getSkinId(10944));

                holder.Title.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
                holder.Metadata.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
                holder.Time.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));

                curView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (TrackListAdapter.ViewHolder) curView.getTag();
            }//if

            // Populate the data store from the engine
            mCF.Pellatia_Command_GetTrackInfo(
                    mSortedTrackIdList.get(position), mlCurTrackInfo);

			// mlCurTrackInfo is one shared object refilled for each row, so its fields are copied
			// into the views right after each fetch.
			holder.Title.setText(mlCurTrackInfo.m_sTitle);
            holder.Time.setText(mlCurTrackInfo.getTotalTime());

			// Playlist IDs 1/10/16 and 2/11/17 show the artist and 4/12/19 the genre. Any other ID
			// only rewrites the time.
			if(mPlayListID == 1 ||
					mPlayListID == 10 ||
					mPlayListID == 16 )
				holder.Metadata.setText(mlCurTrackInfo.m_sArtist);
			else if(mPlayListID == 2 || mPlayListID == 11
					|| mPlayListID == 17 )
				holder.Metadata.setText(mlCurTrackInfo.m_sArtist);
			else if (mPlayListID == 4 || mPlayListID == 12
					|| mPlayListID == 19)
				holder.Metadata.setText(mlCurTrackInfo.m_sGenre);
			else
				holder.Time.setText(mlCurTrackInfo.getTotalTime());

			 	String szAlbumArtFilePath = "";
			 	mCF.Pellatia_Command_GetTrackInfo(
	                    mSortedTrackIdList.get(position),
	                    7, szAlbumArtFilePath);
				return curView;

    } // getview end
  } // adapter end

    /**
     * Finds the title view, wires the back button, and sets up the playlist chooser with the
     * current playlist's icon hidden.
     */
    private void setupNavigationBar(){
        m_tvTitle = (TextView) findViewById(R.id.generic_tv_title);
        COptionMenuMain.setupBackButton(this);

        chShowPlaylist = new ShowPlaylistsClickHandler(this,myPreference);
        chShowPlaylist.setParameter(mOptionMenu);
        // hide the icon of the current playlist
        chShowPlaylist.hidePlaylistIconAt(mPlayListID);
        COptionMenuMain.setupOtherPlaylistButton(this, chShowPlaylist);

        // The menu button is shown only for playlist IDs 2 and 17 and hidden for all others.
        if(mPlayListID == 2 ||
                mPlayListID == 17 )
            COptionMenuMain.setupMenuButton(this);
        else
            COptionMenuMain.hideMenuButton(this);
    }



    /**
     * Child screens report here. Request 9994 only rebuilds the option menu, and any other request
     * passes its result back to this screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	CTrackInfo.logData("TrackListUI::onActivityResult:: Start"
				+ ", reqCode=" + requestCode + ", ResultCode=" + resultCode);

		if(requestCode == 9994){
    		if(resultCode == 1009)
    			mOptionMenu.CreateTrackUIOptionMenu();
    	}
		else{
			// 0 is Activity.RESULT_CANCELED. It and -555 are both passed on as 1010 with the
			// child's data.
			if (resultCode == 0 || resultCode == -555) {
				setResult(1010, data);
				finish();
			}

			// Timer expiry is passed on as 1006 with an empty intent, not the child's data.
			if (resultCode == 1006) {
				CTrackInfo.logData("TrackListUI::onActivityResult:: Timer Expired");
				Intent TimerIntent = new Intent();
				setResult(1006, TimerIntent);
				finish();
			} else if (resultCode == 999) {
				// A play request from the child goes to the caller unchanged.
				setResult(resultCode, data);
				finish();
			}
	    }

    }
}
