/*
 * Shows the tracks of one playlist and hands the chosen track back to the activity that opened it.
 * onResume asks the command framework mCF for the track count, then for the id at each playlist
 * position, and stores them in mTrackIdList. SortTrackList copies that list into
 * mSortedTrackIdList, either as is or reversed, and the static adapter draws rows from the sorted
 * copy. A tap, or the long-press quick action that starts the player, returns result 999 with the
 * playlist and the unsorted index, then finishes. The lists, the count and the adapter are static,
 * so they are shared across instances and are rebuilt on each resume.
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
 * Implements IAlertCallback so the option menu's dialogs report back through alertCallBack, and
 * OnMenuItemSelectedListener so menu taps arrive in MenuItemSelectedEvent.
 */
public class TrackListUI extends ListActivity implements IAlertCallback,COptionMenuMain.OnMenuItemSelectedListener{
    /**
     * Track ids in playlist order: entry i is the id at playlist position i, or -1 when the lookup
     * for that position returned a negative status, so indices stay aligned with positions.
     */
    private static ArrayList<Integer> mTrackIdList   = new ArrayList<Integer>(); 
    /**
     * Track ids in display order; getView indexes this list by row position, and SortTrackList
     * rebuilds it.
     */
    private static ArrayList<Integer> mSortedTrackIdList   = new ArrayList<Integer>(); 

    private static  CCommandFramework mCF 	= null;
    private static  Intent mIntent             = null;

    /**
     * Recreated on every onResume, and attached to the list by SortTrackList.
     */
    private static TrackListAdapter mListAdapter= null;
    public static String            mTitle         = null;
    /**
     * Track count reported by GetTrackCount; it is also the adapter's row count and the base for
     * mapping a reversed row back to its playlist position.
     */
    private static int             mListSize       = 0;
    public static int              mPlaylistResourceId;
    public static String           mPlayListName       = null; 
    public static int              mPlayListID; 

    /**
     * Fallback row image, loaded per playlist in onResume and used whenever a track has no usable
     * album art.
     */
    public static Bitmap mbmpMain = null;
    /**
     * Single buffer that GetTrackInfo fills for each row in getView, so its fields describe only
     * the row most recently drawn.
     */
    public static CTrackInfo mlCurTrackInfo = null;
    
    SharedPreferences myPreference = null;
    
    private COptionMenuMain mOptionMenu; 
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        COptionMenuMain.setOrientation(this);
        myPreference = PreferenceManager.getDefaultSharedPreferences(this);
        
        if(false == AudioService.isRunning())
        {
            //Since the service is not running, we won't be able to do much in this activity.
            CTrackInfo.logData("Service is NOT running.");
            this.finish();
        }
        CSkinManager.getObj(this);
        // Every track query and queue command in this class goes through this framework object.
        mCF = AudioService.getCF(this);
       
        
        mlCurTrackInfo = new CTrackInfo();
        
        Intent mIntent1 = getIntent();
        mPlayListID         = mIntent1.getIntExtra("PlayListId",0);
        mPlayListName       = mIntent1.getStringExtra("PlayListName");
        // When this extra is true, the sort item is hidden from the menu; the default of false
        // keeps it.
        boolean bHideSortOption  = mIntent1.getBooleanExtra("displaySortOption",false);
        mOptionMenu = new COptionMenuMain(1,this);
        mOptionMenu.setCallback(this);
        mOptionMenu.setLayoutInflater(getLayoutInflater());
        mOptionMenu.setMenuListener(this);
        mOptionMenu.setHideOnSelect(true);
        mOptionMenu.setItemsPerLineInPortraitOrientation(5);
        mOptionMenu.setItemsPerLineInLandscapeOrientation(5);
        if(bHideSortOption) {
            mOptionMenu.hideSortOptionItem();
        }
        mOptionMenu.CreateTrackUIOptionMenu();

        // The layout must be set before updateUI, which looks up the root layout and the title
        // view inside it.
        setContentView(R.layout.generic_list);
        updateUI();

        // The quick action listeners below all read trackPosition and trackView, which the
        // long-press handler sets just before showing the popup.
        final ActionItem addToFavAction = new ActionItem();
        addToFavAction.setTitle(CSkinManager.getSkinnedString(13389));
        addToFavAction.setIcon(CSkinManager.getObj(this).getSkinDrawable(2272));
        addToFavAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qa.hide();
                int piTrackIdList[] = new int[1]; 
                int piTrackFilledCount[] = new int[1];

                if(mOptionMenu.isShowing()) {
                    mOptionMenu.hide();
                }  
                // A non-zero sort order shows the list reversed, so display row p is playlist
                // position mListSize - p - 1; with 10 tracks, row 0 maps to position 9.
                if (mOptionMenu.getSortOrder() != 0) {
                    trackPosition = mListSize - trackPosition - 1;
                }
                // Fetches a single track id at that playlist position into the one-element array.
                mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, trackPosition, 1,piTrackIdList, piTrackFilledCount); 
                // Passes that one id to the menu before opening the add-to-favourites menu, which
                // acts on it.
                mOptionMenu.setTrackIdArray(piTrackIdList,1);
                mOptionMenu.OpenAddToFavMenu();
            } 
        });

        final ActionItem startPlayerAction = new ActionItem();
        startPlayerAction.setTitle(CSkinManager.getSkinnedString(13393));
        startPlayerAction.setIcon(CSkinManager.getObj(this).getSkinDrawable(2267));
        startPlayerAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                qa.hide();
                CTrackInfo.logData("TrackUI-Starting PlayerUIII");
                mIntent = new Intent();
                // The player activity class is chosen from the saved preferences and the playlist
                // id.
                mIntent.setClassName(TrackListUI.this.getPackageName(), CTrackInfo.getPlayerActivityClassName(PreferenceManager.getDefaultSharedPreferences(TrackListUI.this),mPlayListID));
                mIntent.putExtra("PlayListId",          mPlayListID);
                mIntent.putExtra("PlayListName",  mPlayListName);
                // The title comes from the ViewHolder that getView attached to the pressed row.
                ViewHolder holder = (ViewHolder) trackView.getTag();
                mIntent.putExtra("TrackTitle",  holder.Title.getText());
                mIntent.putExtra("CallFromNotification" , 0);

                // IndexNo must be the playlist position, not the row, so reversed rows are mapped
                // back the same way as in the other actions.
                if (mOptionMenu.getSortOrder() == 0) {
                    //No Sorting
                    mIntent.putExtra("IndexNo", trackPosition); // Pass the actual track number to the Player UI from the play list
                }
                else {
                    //Currently sorted position
                    mIntent.putExtra("IndexNo", mListSize- trackPosition - 1); // Pass the actual track number to the Player UI from the play list
                }

                // Hands the intent back to the caller with result 999 and closes this list.
                TrackListUI.this.setResult(999, mIntent);
                TrackListUI.this.finish();
            }

        });
        final ActionItem trackDetailsAction = new ActionItem();
        trackDetailsAction.setTitle(CSkinManager.getSkinnedString(13178));
        trackDetailsAction.setIcon(CSkinManager.getObj(this).getSkinDrawable(2313));
        trackDetailsAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int piTrackIdList[] = new int[1]; 
                int piTrackFilledCount[] = new int[1];

                qa.hide();
                ViewHolder holder = (ViewHolder) trackView.getTag();
                mIntent.putExtra("TrackTitle",  holder.Title.getText());

                // A separate menu object built with mode 13 does the detail work, so the main
                // option menu is left as it is.
                COptionMenuMain mOption = new COptionMenuMain(13, TrackListUI.this);
                if (mOptionMenu.getSortOrder() != 0) {
                    trackPosition = mListSize - trackPosition - 1;
                }
                mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, trackPosition, 1,piTrackIdList, piTrackFilledCount);
                mOption.setTrackId(piTrackIdList[0]);
                mOption.OpenTrackDetails();
            }

        });
        // Resolves the pressed row to a track id, then sets that track as a ringtone, passing its
        // title taken from the row.
        View.OnClickListener ringtonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int piTrackIdList[] = new int[1]; 
                int piTrackFilledCount[] = new int[1];

                qa.hide();
                ViewHolder holder = (ViewHolder) trackView.getTag();
                mIntent.putExtra("TrackTitle",  holder.Title.getText());

                COptionMenuMain mOption = new COptionMenuMain(13, TrackListUI.this);

                if (mOptionMenu.getSortOrder() != 0) {
                    trackPosition = mListSize - trackPosition - 1;
                }
                mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, trackPosition, 1,piTrackIdList, piTrackFilledCount);
                mOption.setTrackId(piTrackIdList[0]);
                mOption.setTrackAsRingTone(TrackListUI.this, piTrackIdList[0], (String) holder.Title.getText(), 1);
            }

        };
        final ActionItem ringtoneAction = new ActionItem();
        ringtoneAction.setTitle(CSkinManager.getSkinnedString(13179));
        ringtoneAction.setIcon(CSkinManager.getObj(this).getSkinDrawable(2314));
        ringtoneAction.setOnClickListener(ringtonListener);

        // Adds the pressed track to the now-playing queue with a second argument of 0, unless it
        // is the last-played track.
        final View.OnClickListener enqueueToNPListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                qa.hide();
                int piTrackIdList[] = new int[1]; 
                int piTrackFilledCount[] = new int[1];
                if (mOptionMenu.getSortOrder() != 0) { 
                    trackPosition = mListSize - trackPosition - 1;
                }

                mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, trackPosition, 1,piTrackIdList, piTrackFilledCount);
                // The last-played track id stored in preferences is compared first; if it matches,
                // only a toast is shown and nothing is queued.
                int CurTrackId = LastPlayedTrackInfo.GetInt("lptTrackId", myPreference);
                if(CurTrackId == piTrackIdList[0]){
                    Toast.makeText(TrackListUI.this, CSkinManager.getSkinnedString(13369), Toast.LENGTH_SHORT).show();

                }
                else {
                    // A result of 0 shows the confirmation toast; any other result shows nothing.
                    int iAddResult = mCF.Pellatia_Command_Native_AddToNowPlayingIndexFile(piTrackIdList[0], 0);
                    if (iAddResult == 0) {
                        Toast.makeText(TrackListUI.this, CSkinManager.getSkinnedString(13324),Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        final ActionItem enqueueToNP = new ActionItem();
        enqueueToNP.setTitle(CSkinManager.getSkinnedString(13325));
        enqueueToNP.setIcon(CSkinManager.getObj(this).getSkinDrawable(2284));
        enqueueToNP.setOnClickListener(enqueueToNPListener);

        // Same flow as the enqueue listener, but passes 1 as the second argument and shows its own
        // confirmation string.
        final View.OnClickListener playAfterCurrentListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                qa.hide();
                int retval =0;
                int piTrackIdList[] = new int[1]; 
                int piTrackFilledCount[] = new int[1];
                if (mOptionMenu.getSortOrder() != 0) { 
                    trackPosition = mListSize - trackPosition - 1;
                }
                mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, trackPosition, 1,piTrackIdList, piTrackFilledCount);
                int CurTrackId = LastPlayedTrackInfo.GetInt("lptTrackId", myPreference);
                if(CurTrackId == piTrackIdList[0]) {
                    Toast.makeText(TrackListUI.this, CSkinManager.getSkinnedString(13369),Toast.LENGTH_SHORT).show();
                }
                else {
                    retval = mCF.Pellatia_Command_Native_AddToNowPlayingIndexFile(piTrackIdList[0], 1);
                    if (retval == 0) {
                        Toast.makeText(TrackListUI.this, CSkinManager.getSkinnedString(13377),Toast.LENGTH_LONG).show();
                    }
                }
            }
        };  
        final ActionItem playAfterCurrent = new ActionItem();
        playAfterCurrent.setTitle(CSkinManager.getSkinnedString(13376));
        playAfterCurrent.setIcon(CSkinManager.getObj(this).getSkinDrawable(2292));
        playAfterCurrent.setOnClickListener(playAfterCurrentListener);

        ListView lvList = (ListView)findViewById(android.R.id.list);
        lvList.setFastScrollEnabled(true);

        // Returning true consumes the long press, so onListItemClick does not also fire for it.
        lvList.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
                onLongListItemClick(v,pos,id);
                return true;
            }

            private void onLongListItemClick(View v,int pos,long id){
                CTrackInfo.logData("TrackUI-Starting PlayerUIII");
                // Saves the row so the action listeners, which run later, know which track was
                // pressed.
                trackPosition   = pos;
                trackView = v;

                // A fresh popup anchored to the pressed row is built on each long press, holding
                // the six action items in this order.
                qa = new QuickAction(v);
                qa.addActionItem(addToFavAction);
                qa.addActionItem(startPlayerAction);
                qa.addActionItem(trackDetailsAction);
                qa.addActionItem(ringtoneAction);
                qa.addActionItem(enqueueToNP);
                qa.addActionItem(playAfterCurrent);
                qa.setAnimStyle(3);
                qa.show(1);
            }
        } );
        RatePlayer.incrementScore(myPreference,this);
    }
    /**
     * Reapplies the skinned background and rebuilds the navigation bar; it is called from
     * onCreate, from onResume and after the result that reports a skin change.
     */
    private void updateUI(){
        RelativeLayout rlRoot = (RelativeLayout)findViewById(R.id.genericlist_rl_rootMain);
        rlRoot.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2076));
        setupNavigationBar();
    }
    @Override
    protected void onResume() {
        // Everything is reloaded from the intent on each resume, so the list reflects changes made
        // while another screen was in front.
        searchMusic.resetSearchParams();
        searchMusic.registerForSearch(this);
        COptionMenuMain.setOrientation(this);
        PreferencesUI.applyTheme(this);
        updateUI();
        
        mIntent      = getIntent();
        mPlayListName        = mIntent.getStringExtra("PlayListName");
        // Unlike onCreate, a missing id defaults to Integer.MIN_VALUE here.
        mPlayListID          = mIntent.getIntExtra("PlayListId",Integer.MIN_VALUE);
        
        CTrackInfo.logData("TrackListUI" + mPlayListName +  " " + mPlayListID );
        mListSize = mCF.Pellatia_Command_GetTrackCount(mPlayListID,mPlayListName);
        
        // An empty playlist shows a toast; it finishes with result -555 unless the playlist id is
        // 9, in which case it stays open with no rows.
        if(mListSize <= 0) {
            CTrackInfo.logData("No Tracks");
            Toast.makeText(this, String.format(CSkinManager.getSkinnedString(13499), mPlayListName), Toast.LENGTH_SHORT).show();
            if(mPlayListID != 9) {
                CTrackInfo.logData("No Tracks");
                setResult(-555);
                this.finish();
            }
        }
        // A TrackListTitle extra wins; otherwise the title is the name plus the count and a
        // skinned word, using string 13454 for 0 or 1 tracks and 13455 for more, e.g. a count of 3
        // uses 13455.
        String szTitle = mIntent.getStringExtra("TrackListTitle");
        if(szTitle==null){
            if ((mListSize==0)||(mListSize==1))
                szTitle =  mPlayListName + " (" + mListSize + " " +CSkinManager.getSkinnedString(13454) + ")";
            else
                szTitle =  mPlayListName + " (" + mListSize + " " +CSkinManager.getSkinnedString(13455)+ ")";
        }

        // m_tvTitle is set by setupNavigationBar; if the layout has no such view, the activity
        // title is used instead.
        if(m_tvTitle != null){
            m_tvTitle.setText(szTitle);
        }else
            setTitle(szTitle);

        CTrackInfo.logData("TrackListUI::OnResume:: getthumbnailImage");
        mbmpMain = CTrackInfo.GetThumbnailImage(this, mPlayListID);
        int mpiTrackIdList[] = new int[1]; 
        int mpiTrackFilledCount[] = new int[1];
        int iStatus = 0;
        // Makes one GetTrackList call per position, so n tracks take n calls, reusing the same
        // one-element arrays each time.
        mTrackIdList.clear();
        for(int i=0;i<mListSize;i++) {
            iStatus = mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, i, 1,mpiTrackIdList, mpiTrackFilledCount);
            if(iStatus>=0)
                mTrackIdList.add(mpiTrackIdList[0]);
            else
                mTrackIdList.add(-1);
        }
        // Binds the resume bar view before Display fills it with the last-played track.
        LastPlayedTrackInfo.RegisterUI(this,R.id.tracklist_resume_bar);
        LastPlayedTrackInfo.Display(this);
        // SortTrackList attaches this new adapter after filling the sorted list it reads from.
        mListAdapter = new TrackListAdapter(this);
        SortTrackList();
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.flyin);
        findViewById(android.R.id.list).setAnimation(anim);
        anim.start();
        super.onResume();
    }
    @Override
    protected void onPause() {
        // Closes an open option menu so it is not left showing over the next screen.
        if(mOptionMenu.isShowing()) {
            mOptionMenu.hide();
        }
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public boolean onSearchRequested() {
        // The busy flag is set before the search database rebuild starts, and is cleared together
        // with the dialog on the UI thread once FillMusicDatabase returns.
        PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference,true);

        final ProgressDialog dialog = ProgressDialog.show(this, "", CSkinManager.getSkinnedString(13440), true);

        Thread backgroundThread = new Thread(new Runnable() {
            public void run() {

                mCF.Pellatia_Command_FillMusicDatabase();
                
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference,false);
                    }
                });
            }
        });

        backgroundThread.start();

        // Returns at once while the rebuild runs on the background thread; the dialog stays up
        // until it finishes.
        return super.onSearchRequested();
    }
    @Override
    protected void onDestroy() {
        // The adapter is static, so it is cleared only if this instance created it; a newer
        // instance may already have replaced it.
        if (mListAdapter != null && mListAdapter.mContext == this) {
            mListAdapter = null;
        }
        super.onDestroy();
    }
    /**
     * Caches a row's child views so getView skips findViewById when a row is recycled; it is
     * stored as the row's tag.
     */
    static class ViewHolder {
        ImageView Image;
        TextView  Metadata;
        TextView         Title;
        TextView         Time;
    }

    private static class TrackListAdapter extends BaseAdapter {
        Context mContext;
        private LayoutInflater mInflater;
        public TrackListAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            mContext      = context;
        }
        /**
         * The count comes from mListSize, so it must match the size of mSortedTrackIdList or
         * getView would index past its end.
         */
        public int getCount() {
            return mListSize;
        }
        /**
         * Items and ids are simply the row position; the track id is looked up in getView.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View curView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When curView is null, we can't reuse it directly, so we have to inflate a 
            // new row layout.
            if (curView == null) {
                curView = mInflater.inflate(R.layout.track_list, null);
                holder = new ViewHolder();
                holder.Metadata  = (TextView) curView.findViewById(R.id.iMetadata);
                holder.Title = (TextView) curView.findViewById(R.id.iTitle);
                holder.Image     = (ImageView) curView.findViewById(R.id.iImage);
                holder.Time     = (TextView) curView.findViewById(R.id.iTime);
                // Text colours are applied once, when the row is inflated; recycled rows keep
                // them.
                holder.Title.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
                holder.Metadata.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
                holder.Time.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));

                curView.setTag(holder);

            } else {
                holder = (ViewHolder) curView.getTag();
            }

            // The id is taken from the sorted list, so rows follow the current sort order.
            mCF.Pellatia_Command_GetTrackInfo(mSortedTrackIdList.get(position), mlCurTrackInfo);
            holder.Title.setText(mlCurTrackInfo.m_sTitle);
            holder.Time.setText(CTrackInfo.msToString(mlCurTrackInfo.m_iTotalTime));
            // Playlist ids 1, 10, 16, 2, 11 and 17 show the artist; every other id shows the
            // album.
            if((mPlayListID==1)||(mPlayListID==10 ||mPlayListID==16)){
                holder.Metadata.setText(mlCurTrackInfo.m_sArtist);
            }
            else if((mPlayListID==2)||(mPlayListID==11)||(mPlayListID==17)){
                holder.Metadata.setText(mlCurTrackInfo.m_sArtist);
            }
            else if((mPlayListID==4)||(mPlayListID==12)||(mPlayListID==19)){
                holder.Metadata.setText(mlCurTrackInfo.m_sAlbum);
            }
            else{
                holder.Metadata.setText(mlCurTrackInfo.m_sAlbum);
            }

            String szAlbumArtFilePath = "";
            // Field 7 of the track info returns the album art path; a null or empty path, or a
            // failed SetArtImage, falls back to the playlist thumbnail.
            szAlbumArtFilePath = mCF.Pellatia_Command_GetTrackInfo(mSortedTrackIdList.get(position),7, szAlbumArtFilePath);     


            if ((szAlbumArtFilePath == null) || szAlbumArtFilePath.length() == 0) {
            	holder.Image.setImageBitmap(mbmpMain);
            }
            else {
                boolean bAlbumArtDone = CTrackInfo.SetArtImage(mContext, mPlaylistResourceId, szAlbumArtFilePath,  holder.Image);
                if (bAlbumArtDone == false) {
                	holder.Image.setImageBitmap(mbmpMain);
                }
            }
            return curView;
        }//getView

    }//List adapter

    /**
     * Order 0 copies the ids as they are; order 1 reverses them, so [5, 8, 2] becomes [2, 8, 5].
     * Resetting the adapter redraws the list from the new order.
     */
    public void SortTrackList() {
        int iSortOrder = mOptionMenu.getSortOrder();
        mSortedTrackIdList.clear();
        if (iSortOrder == 0) {
            mSortedTrackIdList.addAll(mTrackIdList);
        }
        else if (iSortOrder == 1) {
            for (int i=mTrackIdList.size()-1; i>=0; i--) {
                mSortedTrackIdList.add(mTrackIdList.get(i));    
            }
        }
        ListView lvList = (ListView)findViewById(android.R.id.list);
        lvList.setAdapter(mListAdapter);
    }

    /**
     * Dispatches on id: 39 returns a search result, 41 reports the timer, 0 re-sorts, 2 reloads
     * the tracks, 3 starts streaming and 5 adds to a new favourite list.
     */
    public void alertCallBack(String szNewFav,int id) {
        CTrackInfo.logData("TrackListUI::alertCallBack:: Start");
        
        if(id == 39){
            Intent intent =  COptionMenuMain.handlesearchResult(szNewFav);
            setResult(999, intent);
            this.finish();
        }

        if(id == 41) {
            CTrackInfo.logData("TrackListUI::alertCallBack:: Timer Stopped");
		    PreferenceManagerEx.setTimerFlag(myPreference,false);
            // Result 1006 passes the stopped timer up to the caller.
            setResult(1006, mIntent);
            this.finish();
        }
        else {
            if (id == 0) {
                SortTrackList();
            }else if(id == 2){
                // Reloads the count and ids the same way onResume does, then re-sorts; an empty
                // result finishes with -999.
                mListSize = mCF.Pellatia_Command_GetTrackCount(mPlayListID,mPlayListName);
                if(mListSize <= 0) {
                    CTrackInfo.logData("No Tracks");
                    Toast.makeText(this, String.format(CSkinManager.getSkinnedString(13499), mPlayListName), Toast.LENGTH_SHORT).show();
                    setResult(-999);
                    this.finish();
                }
                int mpiTrackIdList[] = new int[1]; 
                int mpiTrackFilledCount[] = new int[1];
                int iStatus = 0;
                mTrackIdList.clear();
                for(int i=0;i<mListSize;i++) {
                    iStatus = mCF.Pellatia_Command_GetTrackList(mPlayListID, mPlayListName, i, 1,mpiTrackIdList, mpiTrackFilledCount);
                    if(iStatus>=0)
                        mTrackIdList.add(mpiTrackIdList[0]);
                    else
                        mTrackIdList.add(-1);
                }
                SortTrackList();
            }else if(id == 3){
                CTrackInfo.startStreamingMediaPlayer(this, myPreference, szNewFav);
            }else if(id == 5){
                mOptionMenu.AddToFavInNew(szNewFav);
            }
        
            // Because && binds tighter than ||, the resume bar is refreshed for id 40, or for id 2
            // only when playback is off.
            boolean bPlaybackOn = AudioService.getIsPlaybackOnFlag(myPreference);
            if(id == 2 && bPlaybackOn == false || id == 40){
                LastPlayedTrackInfo.Display(this);
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes whichever overlay is open, first the option menu, then the playlist menu,
        // then the quick action, consuming the key each time; only with none open does it reach
        // the default handling.
        boolean bReturn = true;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mOptionMenu.doMenu(findViewById(android.R.id.list));
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(mOptionMenu.isShowing()){
                    mOptionMenu.hide();
                    return bReturn;
                }
                if(chShowPlaylist != null && chShowPlaylist.IsPlaylistShowing()){
                    chShowPlaylist.hideMenu();
                    return bReturn;
                }
                if(qa != null && qa.window.isShowing()){
                    qa.hide();
                    return bReturn;
                }
                LastPlayedTrackInfo.invalidateProgress();
            }
            bReturn = super.onKeyDown(keyCode, event);
        }
        return bReturn;
    }

    public void MenuItemSelectedEvent(CustomMenuItem selection) {

        // Menu taps go straight to the option menu, which performs the selected item.
        mOptionMenu.HandleItemSelected2(selection.getId());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the option menu when the configuration changes.
        mOptionMenu.hide();
    }

    /**
     * Title view found by setupNavigationBar; when it is null, onResume uses the activity title
     * instead.
     */
    TextView m_tvTitle;
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        CTrackInfo.logData("TrackUI-Starting PlayerUIII");
        mIntent = new Intent();
        mIntent.setClassName(TrackListUI.this.getPackageName(), CTrackInfo.getPlayerActivityClassName(PreferenceManager.getDefaultSharedPreferences(TrackListUI.this),mPlayListID));
        mIntent.putExtra("PlayListId",         mPlayListID);
        mIntent.putExtra("PlayListName",       mPlayListName);
        ViewHolder holder = (ViewHolder) v.getTag();
        mIntent.putExtra("TrackTitle",     holder.Title.getText());
        mIntent.putExtra("CallFromNotification" , 0);
        if (mOptionMenu.getSortOrder() == 0) {
            //No Sorting
            mIntent.putExtra("IndexNo", position); // Sending actual position of the track in the Track_listUI
        }
        else {
            //Currently sorted position
            mIntent.putExtra("IndexNo", mListSize- position - 1); // Sending actual position of the track in the Track_listUI
        }

        TrackListUI.this.setResult(999, mIntent);
        TrackListUI.this.finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CTrackInfo.logData("TrackListUI::onActivityResult:: Start, reqCode=" + requestCode + ", ResultCode=" + resultCode);
        // Request 9994 with result 1009 rebuilds the skinned UI and the menu; other requests pass
        // their result up to this activity's caller.
        if(requestCode == 9994 ) {
            if(resultCode == 1009 ) {
                updateUI();
                mOptionMenu.CreateTrackUIOptionMenu();
            }
        }
        else {
            if(resultCode == 1006) {
                CTrackInfo.logData("TrackListUI::onActivityResult:: Timer Expired");
                Intent TimerIntent = new Intent();
                setResult(1006, TimerIntent);
                this.finish();
            }

            if(resultCode == 999)
            {
                setResult(999,data);
                this.finish();
            }

            // Result 0 is the platform's cancel code and -555 is the code this class uses for an
            // empty playlist; both are passed on as 1010.
            if ((resultCode == 0) || (resultCode == -555)) {
                setResult(1010,data);
                this.finish();
            }
        }
    }
    /**
     * Built in setupNavigationBar; onKeyDown checks it for null before asking whether the playlist
     * menu is showing.
     */
    ShowPlaylistsClickHandler chShowPlaylist;
    /**
     * Creates a new playlist handler on each call and hides the icon of the current playlist, so
     * it does not offer itself as a target.
     */
    private void setupNavigationBar() {
        m_tvTitle = (TextView) findViewById(R.id.generic_tv_title);
        COptionMenuMain.setupBackButton(this);
        chShowPlaylist = new ShowPlaylistsClickHandler(TrackListUI.this, myPreference);
        chShowPlaylist.setParameter(mOptionMenu);
        chShowPlaylist.hidePlaylistIconAt(mPlayListID);
        COptionMenuMain.setupOtherPlaylistButton(this, chShowPlaylist);
        COptionMenuMain.setupMenuButton(this);
    }
    /**
     * The popup from the last long press; onKeyDown uses it to close the popup's window on back.
     */
    QuickAction qa;
    /**
     * Row position from the last long press; some action listeners change it in place when the
     * list is reversed.
     */
    int trackPosition;
    /**
     * Row view from the last long press; the actions read the track title from its ViewHolder tag.
     */
    View trackView;
}//class
