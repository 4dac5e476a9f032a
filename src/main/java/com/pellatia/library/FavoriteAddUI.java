package com.pellatia.library;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.empNew.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.RatePlayer;

import java.util.ArrayList;

/**
 * Lets the user tick tracks of one playlist and returns their ids to the caller as a favorites
 * result. Row 0 of the list is an "ALL" row, so the track at playlist index i sits at list
 * position i + 1.
 */
public class FavoriteAddUI extends ListActivity implements IAlertCallback {

	private static int mListSize = 0;
	private static CCommandFramework mCF;

	TrackListAdapter mListAdapter;
	public static CTrackInfo mlCurTrackInfo;
	static int m_iCurrentPlayingTrackPosition = -1; // "-1" represents Reset
	private static int mPlaylistID;
	private static String mPlaylistName;

	/**
	 * One-element buffers for reading the playlist one track at a time.
	 */
	private static int[] maTrackId;
	private static int[] maTrackFilled;

	/**
	 * Sized to the track count, so it can hold every track. Only the first FavTrackCount entries
	 * are meaningful.
	 */
	private static int[] maTrackIds;

	/**
	 * Parallel to arrRecordNo: same length and same indices, including the ALL entry at 0.
	 */
	private static ArrayList<Boolean> arrIsRecSelected;
	private static ArrayList<Integer> arrRecordNo;

	static boolean m_bIsModifyFavoriteList = false;
	static SharedPreferences myPreference;

	private ListView mListView;
	TextView m_tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Orientation
        COptionMenuMain.setOrientation(this);

        // get the shared preference
    	myPreference = PreferenceManager.getDefaultSharedPreferences(this);

        CSkinManager.getObj(FavoriteAddUI.this);
		
        // check that the service is running
        if (!AudioService.isRunning()) {
			CTrackInfo.logData("Service is NOT running.");
        	finish();  // must be finished immediately.
        }

		setContentView(R.layout.favadd_main);

		// Background Image
		RelativeLayout rlRoot = (RelativeLayout)findViewById(R.id.favadd_main_rlayout);
		rlRoot.setBackgroundDrawable(
				CSkinManager.getObj(FavoriteAddUI.this).getSkinDrawable(2076));

		setupNavigationBar();

		mCF = AudioService.getCF(FavoriteAddUI.this);
		// Reset on each creation because these fields are static and keep values from an earlier
		// instance.
		m_iCurrentPlayingTrackPosition = -1;
		m_bIsModifyFavoriteList = false;

		mListView = (ListView) findViewById(android.R.id.list);

		mListView.setFastScrollEnabled(true);
		mListView.setItemsCanFocus(false);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				ViewHolder holder = (ViewHolder) v.getTag();

				// If a track is currently being played, simply return as this track cannot be added to favorites
				if (position == m_iCurrentPlayingTrackPosition) {
					return;
				}

				// Row 0 sets every row to the new state of ALL, except the row of the playing
				// track, which keeps its state.
				if (position == 0) {
					int iCurrentPlayingTrackId = LastPlayedTrackInfo.GetInt("lptTrackId", myPreference);
					String playlistName = LastPlayedTrackInfo.GetString("PlayListName", myPreference);
					int iCount = arrIsRecSelected.size();
					boolean bCurState = holder.chkbox.isChecked();
					holder.chkbox.setChecked(!bCurState);

					for (int i = 0; i < iCount; i++) {
						if (i != m_iCurrentPlayingTrackPosition &&
								!(iCurrentPlayingTrackId == arrRecordNo.get(i) && playlistName.compareTo(mPlaylistName) == 0)) {

							// getChildAt indexes the visible child views. Rows without a view
							// still get the new state in arrIsRecSelected, and getView applies it
							// when it binds them.
							View vv = parent.getChildAt(i);

							if (vv != null) {
								ViewHolder holder2 = (ViewHolder) vv.getTag();
								if (holder2 != null) {
									holder2.chkbox.setChecked(!bCurState);
								}
							}
							arrIsRecSelected.set(i, !bCurState);
						}
					}

				} else {
					boolean bCurState = holder.chkbox.isChecked();
					holder.chkbox.setChecked(!bCurState);
					// A single toggle may complete or break the full selection, so ALL is
					// recomputed.
					arrIsRecSelected.set(position, !bCurState);
					UpdateCheckAll();
				}
			}// onItemClick

		});

		Button b = (Button) findViewById(R.id.favadd_main_add);
		b.setText(CSkinManager.getSkinnedString(13252));
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// OK button is pressed
				int iCount = arrRecordNo.size();
				int iSelectedCount = 0;

				// Starts at 1 to skip the ALL row, whose record number is -1.
				for (int i = 1; i < iCount; i++) {
					if (arrIsRecSelected.get(i) && arrRecordNo.get(i) != -1) {
						maTrackIds[iSelectedCount++] = arrRecordNo.get(i);
					}
				}

				if (iSelectedCount == 0) {
					Toast t = Toast.makeText(getApplicationContext(), CSkinManager
							.getSkinnedString(13498),
							Toast.LENGTH_SHORT);
					t.show();
					return;
				}

				Intent mParentIntent = new Intent();
				mParentIntent.putExtra("FavListName", mPlaylistName);
				mParentIntent.putExtra("FavTrackIds", maTrackIds);
				mParentIntent.putExtra("FavTrackCount", iSelectedCount);
				// Result code 1000 carries the playlist name, the id array and the count of valid
				// ids in it.
				FavoriteAddUI.this.setResult(1000, mParentIntent);

				finish();
			}
		});

		//increment the ratings count value
		RatePlayer.incrementScore(myPreference, this);
    }

    @Override
	protected void onResume() {
		// register the Activity to get the Msg
		AudioService.registerForTimer(this);

		//Orientation
    	COptionMenuMain.setOrientation(this);

    	// Everything below runs again on each resume, so the lists are rebuilt from the playlist
    	// and the intent each time.
    	myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		PreferencesUI.applyTheme(this);

		Intent mIntent = getIntent();
		mPlaylistName = mIntent.getStringExtra("PlayListName");
		mPlaylistID = mIntent.getIntExtra("PlayListId", Integer.MIN_VALUE);
		ArrayList<Integer> iaTrackIds = mIntent.getIntegerArrayListExtra("FavTrackIds");
		// A track id list in the intent means an existing favorites list is being edited, and the
		// button text changes to match.
		if (iaTrackIds != null) {
			Button b = (Button) findViewById(R.id.favadd_main_add);
			b.setText(CSkinManager.getSkinnedString(13170));
			m_bIsModifyFavoriteList = true;
		}

		CTrackInfo.logData("TrackListUI" + mPlaylistName + " " + mPlaylistID);

		// A count of zero or less takes the else branch, which shows a message and closes the
		// screen.
		mListSize = mCF.Pellatia_Command_GetTrackCount(mPlaylistID, mPlaylistName);

		if (mListSize > 0) {
			mListAdapter = new TrackListAdapter(this);

			mlCurTrackInfo = new CTrackInfo();
			maTrackId = new int[1];
			maTrackFilled = new int[1];
			maTrackIds = new int[mListSize];
			arrRecordNo = new ArrayList<Integer>();
			arrIsRecSelected = new ArrayList<Boolean>();

			int iCurrentPlayingTrackId = LastPlayedTrackInfo.GetInt("lptTrackId", myPreference);

			int iCheckedCount = 0; // Number of checkboxes checked

			for (int i = 0; i < mListSize; i++) {


				int iStatus = mCF.Pellatia_Command_GetTrackList(mPlaylistID, mPlaylistName, i, 1, maTrackId, maTrackFilled);

				if (iStatus == 0) {
					arrRecordNo.add(maTrackId[0]);
				} else {
					// -1 marks a track whose read failed.
					arrRecordNo.add(-1);
					maTrackId[0] = -1;
				}

				if (iaTrackIds != null) {
					Integer objTrackId = new Integer(maTrackId[0]);

					if (iaTrackIds.contains(objTrackId)) {
						arrIsRecSelected.add(true);
						iCheckedCount++;
					} else {
						// getView disables the playing track's checkbox only while this flag stays
						// true. It is cleared when the playing track is not among the passed ids.
						if (iCurrentPlayingTrackId == maTrackId[0]) {
							m_bIsModifyFavoriteList = false;
						}
						arrIsRecSelected.add(false);
					}
				} else {
					arrIsRecSelected.add(false);
				}
			}

			// Add the item for "ALL" to the arrays (Note: this is the 0th element)
			arrRecordNo.add(0, -1);
			// ALL starts checked only if every track came in preselected.
			if (iCheckedCount == mListSize) {
				// If all the songs are checked then the -  "ALL" is also marked checked (Note: this is the 0th element)
				arrIsRecSelected.add(0, true);
			} else {
				// If "iCheckedCount" is not equal to "mListSize", mark the "ALL" item's checkbox as unchecked
				arrIsRecSelected.add(0, false);
			}

			// Set the list elements
			setListAdapter(mListAdapter);
		} else {
			mListSize = 0;
			Toast.makeText(FavoriteAddUI.this,
					String.format(CSkinManager.getSkinnedString(
							13499), mPlaylistName), Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		if (m_tvTitle != null) {
			m_tvTitle.setText(mPlaylistName);
		} else {
			setTitle(mPlaylistName);
		}

		super.onResume();
	}

    // Summary: Function to update the state of <ALL> checkbox
    // Return: None
    // Parameters: None
	public void UpdateCheckAll() {
        int iCount = 0;
        boolean bCurState;

        // Offset by one to skip the ALL entry. With 4 tracks it reads indices 1 to 4.
        for (int i = 0; i < mListSize; i++) {
            if (arrIsRecSelected.get(i + 1)) {
                iCount++;
            }
        }

        bCurState = iCount == mListSize;  // The state for <ALL> checkbox

        View vv = mListView.getChildAt(0 - mListView.getFirstVisiblePosition());   // Get the <ALL> checkbox from the ListView, if it is in view
        arrIsRecSelected.set(0, bCurState);    // Update the Checked list
	 
        if (vv != null) {
            ViewHolder holder2 = (ViewHolder) vv.getTag();

            if (holder2 != null) {
                holder2.chkbox.setChecked(bCurState);  // Update the checkbox state
            }
        }
    }
	
    /**
     * Reads the activity's static lists. Its count includes the ALL row.
     */
    private static class TrackListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TrackListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrRecordNo.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
	public View getView(int position, View curView, ViewGroup parent) {

		ViewHolder holder;

		// Create the row view, an inflated version of fav_tracklist

		if (curView == null) {
			curView = mInflater.inflate(R.layout.fav_tracklist, null);

			// Find all the views that are to be populated (to an extent, static items) in the display and store into a holder object.
			holder = new ViewHolder();
			holder.chkbox = (CheckBox) curView.findViewById(R.id.favadd_checkbox);
			holder.Title = (TextView) curView.findViewById(R.id.favadd_title);
			holder.Title.setTextColor(CSkinManager.getObj(null).getSkinColor(4516));
			holder.Image = (ImageView) curView.findViewById(R.id.favadd_image);

			//  Store the holder with the view.
			curView.setTag(holder);

		} else {
			holder = (ViewHolder) curView.getTag();
		}

		if (position == 0) {
			holder.Title.setText(CSkinManager.getSkinnedString(13307));
		} else {
			// mlCurTrackInfo is one shared object, filled again for each row.
			mCF.Pellatia_Command_GetTrackInfo(arrRecordNo.get(position), mlCurTrackInfo);
			holder.Title.setText(mlCurTrackInfo.m_sTitle);

			if (m_bIsModifyFavoriteList) {
				int iCurrentPlayingTrackId = LastPlayedTrackInfo.GetInt("lptTrackId", myPreference);
				String playlistName = LastPlayedTrackInfo.GetString("PlayListName", myPreference);

				if (iCurrentPlayingTrackId == arrRecordNo.get(position)
						&& playlistName.compareTo(mPlaylistName) == 0) {
					holder.chkbox.setEnabled(false);
					// Stored so that onItemClick ignores taps on this row and the ALL toggle skips
					// it.
					m_iCurrentPlayingTrackPosition = position;
				} else {
					holder.chkbox.setEnabled(true);
				}
			}
		}

		holder.Image.setImageDrawable(CSkinManager.getObj(null).getSkinDrawable(2083));
		// Checked state always comes from arrIsRecSelected, because recycled views still show the
		// state of their previous row.
		holder.chkbox.setChecked(arrIsRecSelected.get(position));

		// Title Gravity to vertical center
		holder.Title.setGravity(Gravity.CENTER_VERTICAL);

		return curView;
	}

    }

	//---------------------
	// ViewHolder inner class
	// Holds references to the views of a list row. Used to avoid multiple calls to "findViewById".
	//---------------------
	static class ViewHolder {
		CheckBox chkbox;
		TextView Title;
		ImageView Image;
	}

	@Override
	public boolean onSearchRequested() {
		// searching not supported
		return false;
	}

	@Override
	public void alertCallBack(String szNewFav, int id) {
		switch (id) {
		case 41: {
			// Reset the preference of TimerFlag in non-idle state
			PreferenceManagerEx.setTimerFlag(myPreference, false);

			// popup the Timer UI
			Intent TimerIntent = new Intent();
			// Result 1006 asks the caller to show the timer UI.
			setResult(1006, TimerIntent);
			finish();
		}

			break;
		default:
			break;
		}
	}

	/**
	 * helper function; setups up the navigation bar at the top of the view
	 * hide the menu button, show the back button
	 */
	private void setupNavigationBar() {
		m_tvTitle = (TextView) findViewById(R.id.generic_tv_title);
		COptionMenuMain.setupBackButton(this);
		COptionMenuMain.hideOpenMenuButton(this);
		COptionMenuMain.hideOpenMenuButton(this); // Just to be sure, hide
													// again
	}
}
