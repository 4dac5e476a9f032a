/*
 * Shows one library playlist, with id 1, 2 or 4 in the code, as an expandable list, and turns taps
 * and long presses into track lists, playback or queue actions. All of these go through the
 * CCommandFramework object from AudioService. For id 1 each group row holds child rows built from
 * a second query level; for ids 2 and 4 groups have no children, and a tap opens the group
 * directly. Chosen tracks are copied into a custom playlist whose id is the base id plus 15.
 * TrackListUI or the player is then reached by startActivityForResult or by handing an intent back
 * to the caller with result 999. The static members keep their own copy of the group list plus a
 * selected group and child, so MoveToNewGroup can step to the next or previous group and rebuild
 * that custom playlist while this screen is closed.
 */
package com.pellatia.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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

/**
 * alertCallBack receives option-menu dialog results by numeric id, and MenuItemSelectedEvent
 * receives menu picks. Both are wired to this activity in onCreate through setCallback and
 * setMenuListener on the same COptionMenuMain.
 */
public class AudioArtistUI extends Activity implements IAlertCallback, COptionMenuMain.OnMenuItemSelectedListener {
    static final public String STR_GROUP_POSITION = "prefGroupPosition";
    static final public String STR_GROUP_CHILD_POSITION = "prefGroupPositionChild";

    private ExpandableListView m_elv;
    COptionMenuMain mOptionMenu;
    /**
     * Group list used by the static members. initGroupData fills it and it outlives any one
     * instance, unlike the adapter's m_arrListData, which is rebuilt from the framework whenever
     * the list reloads.
     */
    private static List<ExListEntry> m_arrGroupData = new ArrayList<ExListEntry>();
    private int m_iLastItemIndex;
    private CCommandFramework cf;
    private InitializationTask m_inittask;
    /**
     * m_iGroupId is the base playlist id that m_arrGroupData was built for, or 0 after
     * resetGroupData. The two selected indices are the group and child that MoveToNewGroup steps
     * from.
     */
    private static int m_iGroupId, m_iSelectedGroupIndex, m_iSelectedGroupChildIndex;
    /**
     * Base playlist id read from the launching intent in onCreate and again in onResume. Nearly
     * every branch here tests it against 1, 2 or 4, and custom playlists use it plus 15.
     */
    private static int m_iPlaylistID;	
    /**
     * Track ids of the group that MoveToNewGroup last built. getTrackIdFromIndex reads this array,
     * so it stays null until MoveToNewGroup has once got past its bounds checks.
     */
    static int[] m_iaTrackIdsInCurGroup;
    /**
     * Group and child of the row last opened through startTrackUI. They are handed to
     * setGroupPosition when TrackListUI returns 999, so MoveToNewGroup starts from that row.
     */
    private static int m_iLastGroup;
    private static int m_iLastChild;
    private static String m_szPlaylistName, m_szGroupName;
    /**
     * Fallback picture for child rows whose album art could not be set. updateUI loads it, so it
     * is refreshed on every create and resume.
     */
    private static Bitmap mbmpMain;
    /**
     * Reply intent of the last play-all action. alertCallBack also returns it with result 1006, so
     * at that point it holds whatever play-all last stored, or null if none ran in this process.
     */
    private static Intent mIntent;
    TextView m_tvTitle;
    View childTrackView;

    /**
     * Popup rebuilt on every long press. The back key checks its window first, so a showing popup
     * is closed instead of finishing the activity.
     */
    QuickAction qa;

    //NavBar
    ShowPlaylistsClickHandler chShowPlaylist; 
    /**
     * Row of the last long press, read later by the four popup listeners. For id 1 childPosition
     * is -1 when a group header was pressed; other ids leave it untouched.
     */
    int trackPosition;
    int childPosition=-1;
    
    static
    {
        m_iSelectedGroupIndex = 0;
        m_iSelectedGroupChildIndex = 0;
    }
    
    ExpandableListAdapter mAdapter;
    ExpandableListView trackView;

    /**
     * Default shared preferences, assigned in onCreate before updateUI, because setupNavigationBar
     * passes it to ShowPlaylistsClickHandler.
     */
    SharedPreferences myPreference;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        COptionMenuMain.setOrientation(this);
        CSkinManager.getObj(this);
        
    	// Framework object owned by the running AudioService; every query and playlist command in
    	// the instance methods goes through it.
    	cf = AudioService.getCF(this);
    	myPreference = PreferenceManager.getDefaultSharedPreferences(this);
        
    	setContentView(R.layout.artist_main);
    	
        // finish() only schedules the close, so the rest of onCreate still runs after this branch.
        if(!AudioService.isRunning())
        {
        	CTrackInfo.logData("Service is NOT running.");
        	finish();
        }
        
        // A local variable that shadows the static mIntent; the field keeps its earlier value.
        Intent mIntent = getIntent();
        m_iPlaylistID = mIntent.getIntExtra("PlayListId", 0);
        m_szPlaylistName = mIntent.getStringExtra("PlayListName"); 
        
        // The option menu must exist before updateUI runs, because setupNavigationBar hands
        // mOptionMenu to the playlist chooser.
        mOptionMenu = new COptionMenuMain(1, this);
        mOptionMenu.setCallback(this);
        mOptionMenu.setLayoutInflater( getLayoutInflater() );
        mOptionMenu.setMenuListener( this );
        mOptionMenu.setHideOnSelect ( true ); 
        mOptionMenu.setItemsPerLineInPortraitOrientation(1);
        mOptionMenu.setItemsPerLineInLandscapeOrientation(1);
        mOptionMenu.CreateListOptionMenu(true);
        
        updateUI();

        {
            // First popup item: gathers the pressed row's track ids and opens the add-to-favorites
            // menu. For ids 2 and 4 it queries level 1 at the group's index. For id 1, a header
            // row collects every child's tracks through the _Artist variant, and a child row
            // queries level 2 at that child's index.
            ActionItem Eq = new ActionItem();

            Eq.setTitle(CSkinManager.getSkinnedString(13389));
            Eq.setIcon(CSkinManager.getObj(this).getSkinDrawable(2272));
            Eq.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    qa.hide();
                    if((m_iPlaylistID == 4) || (m_iPlaylistID == 2))
                    	{
	                    EntryPair ep = (EntryPair) mAdapter.getGroup(trackPosition);
                        QuickActionPrepareTrackList(ep.szName, ep.iIndex, 1);                        
                    	}
                    if(m_iPlaylistID == 1)
                    	{
                    	if(childPosition == -1) //Header Row is Long Clicked
                    		{
        	                EntryPair ep = (EntryPair) mAdapter.getGroup(trackPosition);
        	                QuickActionPrepareTrackList_Artist(ep.szName, ep.iIndex, 1);
            	              
                    		}
                    	else                                         //Child Row is Long Clicked
                    		{
        	                EntryPair ep = (EntryPair)mAdapter.getChild(trackPosition, childPosition);
        	                QuickActionPrepareTrackList(ep.szName, ep.iIndex, 2);
                        	             
                    		}
                    	}
                }
            });

            // Second item plays the row's tracks. The called methods build a player intent, end
            // this activity with result 999 and leave starting the player to the caller.
            ActionItem BnT = new ActionItem();
            BnT.setTitle(CSkinManager.getSkinnedString(13394));
            BnT.setIcon(CSkinManager.getObj(this).getSkinDrawable(2267));
            BnT.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	qa.hide();
                	if((m_iPlaylistID == 4) || (m_iPlaylistID == 2))
                	{
	                    EntryPair ep = (EntryPair) mAdapter.getGroup(trackPosition);
	                    QuickActionPlayAll(ep.szName, ep.iIndex, 1);
                	}
                	if(m_iPlaylistID == 1)
                	{
                	if(childPosition == -1) //Header Row is Long Clicked
                		{
    	                EntryPair ep = (EntryPair) mAdapter.getGroup(trackPosition);
                        QuickActionPlayAll_Artist(ep.szName, ep.iIndex, 1);
                		}
                	else                                         //Child Row is Long Clicked
                		{
    	                EntryPair ep = (EntryPair)mAdapter.getChild(trackPosition, childPosition);
                        QuickActionPlayAll(ep.szName, ep.iIndex, 2);                       
                		}        	                
                	}
                	
                }
            });
            
            // Third item appends the row's tracks to the now-playing queue; the final argument 0
            // is the flag handed to AddToNowPlayingIndexFile and selects the toast text.
            View.OnClickListener enqueueToNPListener = new View.OnClickListener() {
                public void onClick(View v) {
                	qa.hide();
                	if((m_iPlaylistID == 4) || (m_iPlaylistID == 2))
                	{
                    EntryPair ep = (EntryPair) mAdapter.getGroup(trackPosition);
                    QuickActionAddPlayqueueAll(ep.szName, ep.iIndex, 1, 0);
                	}
                    if(m_iPlaylistID == 1)
                    {
                   	if(childPosition == -1) //Header Row is Long Clicked
                   		{
       	                EntryPair ep = (EntryPair) mAdapter.getGroup(trackPosition);
                            QuickActionAddPlayQueue_Artist(ep.szName, ep.iIndex, 1,0);
                		}
                   	else                                         //Child Row is Long Clicked
                   		{
       	                EntryPair ep = (EntryPair)mAdapter.getChild(trackPosition, childPosition);
                           QuickActionAddPlayqueueAll(ep.szName, ep.iIndex, 2, 0);                       
                   		}        	                
                    }
                }
            };
            
            ActionItem enqueueToNP = new ActionItem();
            enqueueToNP.setTitle(CSkinManager.getSkinnedString(13325));
            enqueueToNP.setIcon(CSkinManager.getObj(this).getSkinDrawable(2284));
            enqueueToNP.setOnClickListener(enqueueToNPListener);       

            // Fourth item differs from the third only by passing flag 1, which
            // AddToNowPlayingIndexFile receives and which picks the other toast string.
            View.OnClickListener playAfterCurrentListener = new View.OnClickListener() {
                public void onClick(View v) {
                	qa.hide();
                	if((m_iPlaylistID == 4) || (m_iPlaylistID == 2))
                	{
                    EntryPair ep = (EntryPair) mAdapter.getGroup(trackPosition);
                    QuickActionAddPlayqueueAll(ep.szName, ep.iIndex, 1, 1);
                	}
                    if(m_iPlaylistID == 1)
                    {
                   	if(childPosition == -1) //Header Row is Long Clicked
                   		{
       	                EntryPair ep = (EntryPair) mAdapter.getGroup(trackPosition);
                            QuickActionAddPlayQueue_Artist(ep.szName, ep.iIndex, 1,1);
                		}
                   	else                                         //Child Row is Long Clicked
                   		{
       	                EntryPair ep = (EntryPair)mAdapter.getChild(trackPosition, childPosition);
                           QuickActionAddPlayqueueAll(ep.szName, ep.iIndex, 2, 1);                       
                   		}
                    }
                }
                };
            
            ActionItem playAfterCurrent = new ActionItem();
            playAfterCurrent.setTitle(CSkinManager.getSkinnedString(13376));
            playAfterCurrent.setIcon(CSkinManager.getObj(this).getSkinDrawable(2292));
            playAfterCurrent.setOnClickListener(playAfterCurrentListener);    
            
            // Fast scroll lets long artist or album lists be dragged by the thumb.
            m_elv = (ExpandableListView) findViewById(R.id.artist_listView);
            m_elv.setFastScrollEnabled(true);
          
            // Set up our child click listener, which will be triggered when the user
            // taps a child row in the list.
            m_elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                // Only id 1 has child rows. A child opens its own tracks at level 2, and the group
                // and child are remembered for a later 999 result. Returning false leaves the rest
                // of the click handling to the list.
                public boolean onChildClick(ExpandableListView parent, View view,
                        int groupPosition, int childPosition, long id) {

                	if(m_iPlaylistID == 1)
                {
	                    EntryPair ep = (EntryPair) mAdapter.getChild(groupPosition, childPosition);
	                    startTrackUI(ep.szName, ep.iIndex, 2);
	                    m_iLastChild = childPosition;
	                    m_iLastGroup = groupPosition;	                
                	}
                	return false;
                }
            });
            
            // For ids 2 and 4 a group tap opens its tracks, and returning true stops the list from
            // trying to expand the row. For id 1 it returns false, so the group expands to show
            // its children.
            m_elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            	public boolean onGroupClick(ExpandableListView elv, View view,
            			int iGroupPos, long iRowId) {
            		boolean bRetVal = false;

            		if(m_iPlaylistID == 4 || m_iPlaylistID == 2)
            		{
            			EntryPair ep = (EntryPair)mAdapter.getGroup(iGroupPos);
            			startTrackUI(ep.szName, ep.iIndex, 1);
            			m_iLastChild = 0;
            			m_iLastGroup = iGroupPos;
            			bRetVal = true;
            		}
            		return bRetVal;
            	}
            });

            m_elv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                // Returning true consumes the long press, so no normal click fires after the popup
                // opens.
                public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
                    onLongListItemClick(v, pos, id);
                    return true;
                }

                private void onLongListItemClick(View v, int pos, long id) {
                	CTrackInfo.logData("TrackUI-Starting PlayerUIII");
                    // For id 1 the row id is decoded as a packed position. This works because
                    // getGroupId and getChildId return positions, so the group and child come back
                    // directly, and the child is -1 for a header row. Groups of ids 2 and 4 never
                    // expand, so their flat position is already the group index.
                    if(m_iPlaylistID == 1)	
                    {
                    	trackPosition = ExpandableListView.getPackedPositionGroup(id);
                        childPosition= ExpandableListView.getPackedPositionChild(id); 
                    }
                    else
                    	trackPosition = pos;
                    
                    // Creating the instance of QuickAction      
                    qa = new QuickAction(v);

                    // Add action items into QuickAction
                     qa.addActionItem(Eq);
                     qa.addActionItem(BnT);
                     qa.addActionItem(enqueueToNP);
                     qa.addActionItem(playAfterCurrent);
                    // Animations
                     qa.setAnimStyle(3);

                    // The popup is shown only after all four items are added, and it is anchored
                    // to the pressed row view.
                    qa.show(1);
                }
            });

            // The skinned drawable replaces the default expand/collapse indicator on group rows.
            Drawable icon = CSkinManager.getObj(this).getSkinDrawable(2063);
            m_elv.setGroupIndicator(icon);
            // m_tvTitle comes from setupNavigationBar, which runs inside updateUI. When the layout
            // has no generic title view, the window title is used instead.
            if(m_tvTitle == null)
                setTitle(COptionMenuMain.getPlaylistName(m_iPlaylistID));
            else
            {
                m_tvTitle.setText(COptionMenuMain.getPlaylistName(m_iPlaylistID));
            }
        }
        
        // Counted on each creation of this screen.
        RatePlayer.incrementScore(myPreference,this);
    }

    /**
     * Applies the skinned background, rebuilds the navigation bar and reloads the fallback
     * thumbnail. onCreate and onResume both call it, so each resume creates a new
     * ShowPlaylistsClickHandler.
     */
    private void updateUI()
    {
        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.artist_rl_rootMain);
        rlRoot.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2076));
        setupNavigationBar();
		mbmpMain = CTrackInfo.GetThumbnailImage(this,2);
    }

    protected void onResume()
    {
        // Initialize search parameters, in case user pressed search button.
        searchMusic.resetSearchParams();
        // The search parameters are reset and this activity is registered before the user can
        // press the search key here.
        searchMusic.registerForSearch(this);

    	// The ids are re-read on every resume because the static fields may have been overwritten
    	// by another instance of this class.
    	m_iPlaylistID = getIntent().getIntExtra("PlayListId", 0);
        m_szPlaylistName = getIntent().getStringExtra("PlayListName"); 

        // Each resume starts a fresh sort-and-load task, so the list is rebuilt whenever the
        // screen comes back to the front.
        m_inittask = new InitializationTask();
        m_inittask.execute(this);
        CTrackInfo.logData("AudioArtistUI::onResume:: Start");

        COptionMenuMain.setOrientation(this);
        PreferencesUI.applyTheme(this);
    	
        updateUI();

	    // The resume bar view is registered before Display, which fills it with the last-played
	    // track.
	    LastPlayedTrackInfo.RegisterUI(this, R.id.tracklist_resume_bar);
        LastPlayedTrackInfo.Display(this);

        CTrackInfo.logData("AudioArtistUI::onResume:: end");
        super.onResume();
    }

    /**
     * Copies one row's tracks into the custom playlist (base id + 15) and opens TrackListUI for
     * request 9999. iLevel is 1 for a group of ids 2 and 4 and 2 for a child of id 1.
     */
    private void startTrackUI( String szTitle, int iIndex, int iLevel)
    {
        // Example: playlist name "Lib" and title "Blue (3 n)" give "Lib - Blue (3 n)". The last
        // "(" is at 11 and the last ")" at 15, so "(3 n)" is removed, leaving "Lib - Blue " with
        // its trailing space.
        String szRecentPLName = new String(m_szPlaylistName + " - " + szTitle);
        // The first visible row is stored so onPostExecute can scroll back to it after the list
        // reloads.
        m_iLastItemIndex = m_elv.getFirstVisiblePosition();
        
        int iOpen = szRecentPLName.lastIndexOf("(");
        int iClose = szRecentPLName.lastIndexOf(")");
        if(iOpen >= 0 && iClose >= iOpen)
        {
            String szTemp = szRecentPLName.substring(iOpen, iClose+1);
            szRecentPLName = szRecentPLName.replace(szTemp, "");
        }

        int iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel);

        // A count of 0 still passes: empty arrays are filled, an empty custom playlist is created
        // and TrackListUI is opened.
        if(iCount1 >= 0)
        {
            int iaTrackIds1[] = new int[iCount1];
            int iaTrackFilled1[] = new int[iCount1];
            // The count returned by the list call replaces the first one, and only that many ids
            // are used.
            iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel, iCount1, 0, iaTrackIds1, iaTrackFilled1);

            cf.Pellatia_Command_CreateCustomPlayList(m_iPlaylistID + 15, szRecentPLName, iaTrackIds1, iCount1,0);
            
            Intent mIntent = new Intent();
            mIntent.setClassName(getPackageName(), "com.pellatia.library.TrackListUI");
            mIntent.putExtra("PlayListId", m_iPlaylistID + 15);
            mIntent.putExtra("PlayListName", szRecentPLName);
            mIntent.putExtra("TrackListTitle", szTitle);
            // Request code 9999 is what onActivityResult checks to tell TrackListUI replies from
            // other results.
            startActivityForResult(mIntent, 9999);
        }
    }
    
    /**
     * Used for a single group of ids 2 and 4 or a child of id 1. It hands the ids and their count
     * to the option menu, which keeps them for the favorites menu opened next.
     */
    private void QuickActionPrepareTrackList(String szTitle, int iIndex, int iLevel)
    {
    		
        int iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel);

        if(iCount1 >= 0)
        {
            int iaTrackIds1[] = new int[iCount1];
            int iaTrackFilled1[] = new int[iCount1];
            iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel, iCount1, 0, iaTrackIds1, iaTrackFilled1);
            mOptionMenu.setTrackIdArray(iaTrackIds1,iCount1);
            mOptionMenu.OpenAddToFavMenu();
        }
    }
    
    /**
     * Header-row form for id 1: collects the tracks of every child under the pressed group into
     * one array before opening the favorites menu.
     */
    private void QuickActionPrepareTrackList_Artist(String szTitle, int iIndex, int iLevel) //(Artist Case Special)
    {
    		int j,k,iCount2;
    		int TotalArtistarrayCount=0,totalArtistCount=0;
    	
    	
        int iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel);

        if(iCount1 >= 0)
        {
            int iaTrackIds1[] = new int[iCount1];
            int iaTrackFilled1[] = new int[iCount1];
            iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel, iCount1, 0, iaTrackIds1, iaTrackFilled1);
            // First pass: sums each child's level-2 track count so the combined array can be
            // sized. Example: children with 3 and 5 tracks give totalArtistCount 8.
            for (j=0;j<iCount1;j++)
            {
            
            CTrackInfo mlCurTrackInfo = new CTrackInfo();
            cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[j],mlCurTrackInfo);           

            iCount2 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName, iaTrackFilled1[j], 2);
            totalArtistCount=totalArtistCount+iCount2;
            }
            // The second pass writes at a running offset. With 3 and 5 tracks it fills slots 0 to
            // 2 from the first child and 3 to 7 from the second.
            int TotalArtistTrackArry[] = new int[totalArtistCount];
             for (j=0;j<iCount1;j++)
               {
            	          
                CTrackInfo mlCurTrackInfo = new CTrackInfo();
                cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[j],mlCurTrackInfo);           
              
              iCount2 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName, iaTrackFilled1[j], 2);
           
              int iaTrackIds1_track[] = new int[iCount2];
              int iaTrackFilled1_track[] = new int[iCount2];
             
              // Counts come from iaTrackFilled1[j], but the list is read through the adapter's
              // child j of trackPosition. The two must stay in the same order, which holds while
              // both come from the same level-1 query.
              EntryPair ep = (EntryPair)mAdapter.getChild(trackPosition, j);           
              cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistID, m_szPlaylistName,ep.iIndex, 2, iCount2, 0, iaTrackIds1_track, iaTrackFilled1_track);            	            		             
              for (k=0;k<iCount2;k++)
              {
               TotalArtistTrackArry[TotalArtistarrayCount]=iaTrackIds1_track[k];
               TotalArtistarrayCount++;
              }
               }
             // The total from the first pass is passed as the count, not the running offset; the
             // two are equal when each level-2 query returns the same number both times.
             mOptionMenu.setTrackIdArray(TotalArtistTrackArry,totalArtistCount);
             mOptionMenu.OpenAddToFavMenu();
        	        }
    }
    
    
    /**
     * Play-all for an id 1 header row: gathers every child's tracks as the favorites variant does,
     * stores them as the custom playlist and returns a player intent to the caller.
     */
    private void QuickActionPlayAll_Artist(String szTitle, int iIndex, int iLevel)
    {
    	int j,k,iCount2;
    	int TotalArtistarrayCount=0,totalArtistCount=0;
    	
    	// Playlist name is the base name, " (" and the row title, which already ends in the
    	// adapter's count suffix.
    	String szRecentPLName = new String(m_szPlaylistName + " (" + szTitle);
        
        int iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel);
      
        // Unlike the queue and favorites variants, this needs a count above 0, so an empty group
        // does nothing and the activity stays open.
        if(iCount1 > 0)
        {
            int iaTrackIds1[] = new int[iCount1];
            int iaTrackFilled1[] = new int[iCount1];
            iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel, iCount1, 0, iaTrackIds1, iaTrackFilled1);
             for (j=0;j<iCount1;j++)
            {
            
            CTrackInfo mlCurTrackInfo = new CTrackInfo();
            cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[j],mlCurTrackInfo);           

            iCount2 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName, iaTrackFilled1[j], 2);
            totalArtistCount=totalArtistCount+iCount2;
            }
            int TotalArtistTrackArry[] = new int[totalArtistCount];
             for (j=0;j<iCount1;j++)
               {
            	 
                 CTrackInfo mlCurTrackInfo = new CTrackInfo();
                 cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[j],mlCurTrackInfo);           
               
               iCount2 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName, iaTrackFilled1[j], 2);
            
               int iaTrackIds1_track[] = new int[iCount2];
               int iaTrackFilled1_track[] = new int[iCount2];
                 
               EntryPair ep = (EntryPair)mAdapter.getChild(trackPosition, j);           
               cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistID, m_szPlaylistName,ep.iIndex, 2, iCount2, 0, iaTrackIds1_track, iaTrackFilled1_track);            	            		             
               for (k=0;k<iCount2;k++)
               {
                TotalArtistTrackArry[TotalArtistarrayCount]=iaTrackIds1_track[k];
                TotalArtistarrayCount++;
               }
               }

            cf.Pellatia_Command_CreateCustomPlayList(m_iPlaylistID + 15, szRecentPLName, TotalArtistTrackArry, totalArtistCount,0);
            
           // Written to the static field so alertCallBack can return the same intent on a 1006
           // result.
           mIntent = new Intent();
            // The player activity class is chosen from the preferences and the base id, not fixed.
            mIntent.setClassName(getPackageName(), CTrackInfo.getPlayerActivityClassName(PreferenceManager.getDefaultSharedPreferences(this), m_iPlaylistID));            
            mIntent.putExtra("PlayListId", m_iPlaylistID + 15);
            mIntent.putExtra("PlayListName", szRecentPLName);
            mIntent.putExtra("CallFromNotification", 0);
            String selectedFilePath = null;
           // Sort order 0 starts the player at index 0, using GetTrackInfo field 3 of
           // iaTrackIds1[0] as TrackTitle. Any other order starts at the last combined track,
           // index totalArtistCount-1.
           if(mOptionMenu.getSortOrder() == 0)
            {
                selectedFilePath = cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[0], 3, selectedFilePath);
                mIntent.putExtra("TrackTitle", selectedFilePath);
                mIntent.putExtra("IndexNo", 0);
            }
            else
            {
                selectedFilePath = cf.Pellatia_Command_GetTrackInfo(TotalArtistTrackArry[totalArtistCount-1], 3, selectedFilePath);
                mIntent.putExtra("TrackTitle", selectedFilePath);
                mIntent.putExtra("IndexNo", totalArtistCount-1);
            }

            // Result 999 tells the caller to start this intent; this activity finishes right away.
            setResult(999, mIntent);
            finish();
        }
    }
    
    /**
     * Queue form for an id 1 header row: builds the same combined array, then adds each track to
     * the now-playing index file with the given flag.
     */
    private void QuickActionAddPlayQueue_Artist (String szTitle, int iIndex, int iLevel, int flag) //Added for Artist Case
    {
    	int i,j,k,iCount2;
		int TotalArtistarrayCount=0,totalArtistCount=0;
		int retval = 0;
		
    	
        int iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel);

        if(iCount1 >= 0)
        {
            int iaTrackIds1[] = new int[iCount1];
            int iaTrackFilled1[] = new int[iCount1];
            iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel, iCount1, 0, iaTrackIds1, iaTrackFilled1);
            int TotalArtistTrackArry[];
            for (j=0;j<iCount1;j++)
            {
            
            CTrackInfo mlCurTrackInfo = new CTrackInfo();
            cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[j],mlCurTrackInfo);           

            iCount2 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName, iaTrackFilled1[j], 2);
            totalArtistCount=totalArtistCount+iCount2;
            }
            TotalArtistTrackArry = new int[totalArtistCount];
             for (j=0;j<iCount1;j++)
               {
            	          
                CTrackInfo mlCurTrackInfo = new CTrackInfo();
                cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[j],mlCurTrackInfo);           
              
              iCount2 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName, iaTrackFilled1[j], 2);
              
              int iaTrackIds1_track[] = new int[iCount2];
              int iaTrackFilled1_track[] = new int[iCount2];
             
              EntryPair ep = (EntryPair)mAdapter.getChild(trackPosition, j);           
              cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistID, m_szPlaylistName,ep.iIndex, 2, iCount2, 0, iaTrackIds1_track, iaTrackFilled1_track);            	            		             
             for (k=0;k<iCount2;k++)
              {
               TotalArtistTrackArry[TotalArtistarrayCount]=iaTrackIds1_track[k];
               TotalArtistarrayCount++;
              }
            		

               }

        // Only the value of the last add is kept, so the toast depends on the last track's result
        // alone.
        for (i = 0; i < TotalArtistarrayCount; i++)
        {
            retval = cf.Pellatia_Command_Native_AddToNowPlayingIndexFile(TotalArtistTrackArry[i],flag);
        }
        // With no tracks the loop never runs and retval stays 0, so the success toast still
        // appears.
        if(flag == 0)
        {
            if(retval == 0)
                Toast.makeText(this, CSkinManager.getSkinnedString(13324), Toast.LENGTH_LONG).show();
        }
        else
        {
            if(retval == 0)
                Toast.makeText(this, CSkinManager.getSkinnedString(13377), Toast.LENGTH_LONG).show();
        }
    }
    }
    
    /**
     * Adds one group's or one child's tracks to now playing in list order, passing the flag to
     * each call.
     */
    private void QuickActionAddPlayqueueAll(String szTitle, int iIndex, int iLevel, int flag)
    {
       int retval = 0;
        int iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel);

        if(iCount1 >= 0)
        {
            int iaTrackIds1[] = new int[iCount1];
            int iaTrackFilled1[] = new int[iCount1];
            iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel, iCount1, 0, iaTrackIds1, iaTrackFilled1);

        for (int i = 0; i < iCount1; i++)
        {
            // retval is overwritten on each pass; after the loop it holds the result for the last
            // track only.
            retval = cf.Pellatia_Command_Native_AddToNowPlayingIndexFile(iaTrackIds1[i],flag);
        }
        if(flag == 0)
        {
            if(retval == 0)
                Toast.makeText(this, CSkinManager.getSkinnedString(13324), Toast.LENGTH_LONG).show();
        }
        else
        {
            if(retval == 0)
                Toast.makeText(this, CSkinManager.getSkinnedString(13377), Toast.LENGTH_LONG).show();
        }
    }
    }
    
    /**
     * Play-all for a single group or child: builds the custom playlist from that row alone and
     * returns the player intent with result 999, as the _Artist variant does.
     */
    private void QuickActionPlayAll(String szTitle, int iIndex, int iLevel)
    {
        String szRecentPLName = new String(m_szPlaylistName + " (" + szTitle);

        int iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel);

        if(iCount1 > 0)
        {
            int iaTrackIds1[] = new int[iCount1];
            int iaTrackFilled1[] = new int[iCount1];
            iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistID, m_szPlaylistName,iIndex, iLevel, iCount1, 0, iaTrackIds1, iaTrackFilled1);

            cf.Pellatia_Command_CreateCustomPlayList(m_iPlaylistID + 15, szRecentPLName, iaTrackIds1, iCount1,0);
            
           mIntent = new Intent();
            mIntent.setClassName(getPackageName(), CTrackInfo.getPlayerActivityClassName(PreferenceManager.getDefaultSharedPreferences(this), m_iPlaylistID));            
            mIntent.putExtra("PlayListId", m_iPlaylistID + 15);
            mIntent.putExtra("PlayListName", szRecentPLName);
            mIntent.putExtra("CallFromNotification", 0);
            String selectedFilePath = null;
            if(mOptionMenu.getSortOrder() == 0)
            {
                selectedFilePath = cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[0], 3, selectedFilePath);
                mIntent.putExtra("TrackTitle", selectedFilePath);
                mIntent.putExtra("IndexNo", 0);
            }
            else
            {
                // Any non-zero sort order starts at the last track: with 7 tracks, IndexNo is 6.
                selectedFilePath = cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[iCount1-1], 3, selectedFilePath);
                mIntent.putExtra("TrackTitle", selectedFilePath);
                mIntent.putExtra("IndexNo", iCount1-1);
            }

            setResult(999, mIntent);
            finish();
        }
    }

    /**
     * Routes results from TrackListUI (request 9999), the grid view (request 9987) and other
     * screens. Several branches finish this activity and pass a result up to the caller.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	CTrackInfo.logData("AudioArtistUI::onActivityResult:: Start, reqCode=" + requestCode + ", ResultCode=" + resultCode);

		// 1006 is passed straight up, and the custom playlist is removed before finishing.
		if(resultCode == 1006)
		{
            CTrackInfo.logData("AudioArtistUI::onActivityResult:: TimerExpired");
            Intent TimerIntent = new Intent();
		    setResult(1006, TimerIntent);
            cf.Pellatia_Command_RemoveCustomPlayList(m_iPlaylistID + 15, m_szPlaylistName);
            finish();
		}
		else
		{
			// Finishing here does not return; the checks below still run on the same result.
			if(resultCode == 1010)
			{
				setResult(0, data);
				finish();
			}

		    // A 0 from any request other than 9999, such as the grid view, closes this screen with
		    // result 0.
		    if(requestCode != 9999 && resultCode == 0)
		    {
			    setResult(0, data);
			    finish();
		    }
		    
		    if(requestCode == 9999)
		    {
			    // Playback was chosen in TrackListUI. The playlist and last opened row are
			    // recorded in the statics so MoveToNewGroup can step from them, and the intent
			    // goes up with 999.
			    if(resultCode == 999)
			    {
			        setResult(resultCode, data);
			        setGroupId(m_iPlaylistID, m_szPlaylistName, myPreference);
			        setGroupPosition(m_iLastGroup, m_iLastChild, myPreference);
			        finish();			    	
			    }
			    else if(resultCode == 0 || resultCode == -555)
			    {
					// A 0 or -555 from TrackListUI reloads the list in place, resets the indicator
					// and title, and removes the custom playlist made for that visit.
					m_inittask = new InitializationTask();
					m_inittask.execute(this);

					Drawable icon = CSkinManager.getObj(this).getSkinDrawable(2063);
					m_elv.setGroupIndicator(icon);
					setTitle(COptionMenuMain.getPlaylistName(m_iPlaylistID));
					cf.Pellatia_Command_RemoveCustomPlayList(m_iPlaylistID + 15, m_szPlaylistName);
			    }
		    }
		    else if(resultCode == 999)
			    {
			        // 999 from a request other than 9999 records the same group state and passes
			        // the result up.
			        setResult(resultCode, data);
			        setGroupId(m_iPlaylistID, m_szPlaylistName, myPreference);
			        setGroupPosition(m_iLastGroup, m_iLastChild, myPreference);
			        finish();			    	
			    }		    
		    
		    CTrackInfo.logData("AudioArtistUI::onActivityResult:: End");
			super.onActivityResult(requestCode, resultCode, data);
		}
    }

	/**
	 * Receives dialog and menu results by id. 41 ends the screen with 1006, 5 adds to a new
	 * favorites list named szData, and 39 turns a search result into a 999 reply.
	 */
	public void alertCallBack(String szData, int iID)
	{
		if(iID == 41)
		{
		    CTrackInfo.logData("AudioArtistUI::alertCallBack:: TimerExpired");
			// The timer flag is cleared before the 1006 result is sent up.
			PreferenceManagerEx.setTimerFlag(myPreference, false);
		    setResult(1006, mIntent);
		    cf.Pellatia_Command_RemoveCustomPlayList(m_iPlaylistID + 15, m_szPlaylistName);
		    finish();
		}
		else
		{
		    if(iID == 5)
		    {
		        int iResult = mOptionMenu.AddToFavInNew(szData);
		        mOptionMenu.DisplayAddToFavResult(szData, iResult);
		    }
		    
	        // handlesearchResult builds the intent from szData, and it is returned as a 999 reply
	        // like a play action.
	        if(iID == 39)
	        {
	            Intent intent = COptionMenuMain.handlesearchResult(szData);
	            setResult(999, intent);
	            finish();
	        }
		    
        	// Every id except 41 reaches this check. The last-played bar is redrawn for id 40, or
        	// for id 2 while playback is off.
        	boolean bPlaybackOn = AudioService.getIsPlaybackOnFlag(myPreference); 
        	
        	if(((iID == 2) && (bPlaybackOn == false)) || (iID == 40))
        		LastPlayedTrackInfo.Display(this);
    		}
	}

    /**
     * The menu key opens the option menu only for id 2, matching the menu button shown by
     * setupNavigationBar. The back key first closes any open overlay and only otherwise leaves
     * with result 0.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        CTrackInfo.logData("AudioArtistUI::OnKeyDown, Start");

    	boolean bRetVal = true;
    	if(keyCode == KeyEvent.KEYCODE_MENU)
    		{
            if(m_iPlaylistID == 2)
            {
                mOptionMenu.doMenu(findViewById(R.id.artist_listView));
                return true;
            }
    		}
    	else if(keyCode == KeyEvent.KEYCODE_BACK)
    		{
    		// Overlays are closed in a fixed order: option menu, playlist chooser, then popup.
    		// Only one closes per key press.
    		if(mOptionMenu.isShowing()) 
    		{
    			mOptionMenu.hide();
    			return true;
    		}
            else if(chShowPlaylist != null && chShowPlaylist.IsPlaylistShowing()) //Playlist show button
       		{
       			chShowPlaylist.hideMenu();
       			return true;
       		}
    		else if( (qa != null) && (qa.window.isShowing() == true) )
    		{
    			qa.hide();
    			return true;
    		}          
    		
            // The result is set to 0 before the default handling finishes the activity. For
            // request 9999, that makes onActivityResult in a parent list reload its own list.
            LastPlayedTrackInfo.invalidateProgress();
            setResult(0);
    		}

    	bRetVal = super.onKeyDown(keyCode, event);
    	
    	return bRetVal;
    }

    /**
     * Id 20 switches to the grid view, and the other ids go to the option menu's own handler.
     */
    public void MenuItemSelectedEvent(CustomMenuItem selection)
    {
        int iSelectedMenuItemID = selection.getId();
        switch (iSelectedMenuItemID)
        {
        case 20:
            Intent mIntent = new Intent();
            mIntent.setClassName(getPackageName(), "com.pellatia.library.Audio");
            mIntent.putExtra("PlayListId", m_iPlaylistID);
            mIntent.putExtra("PlayListName", m_szPlaylistName);
            // Result 0 is set before starting the grid screen, so if this activity is later
            // finished by the system flow the caller sees 0 with the playlist extras.
            setResult(0, mIntent);

            // The grid choice is saved to the preferences so later screens use the grid view.
            SharedPreferences.Editor ed = myPreference.edit();
            ed.putString("CustomView", "GRID");
            ed.commit();
            
            // Request 9987 has no branch of its own in onActivityResult: a 0 from it finishes this
            // screen, and a 999 is passed up.
            startActivityForResult(mIntent, 9987);
            break;
        default:
        	mOptionMenu.HandleItemSelected2(iSelectedMenuItemID);
        	break;
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    // The menu is hidden before the configuration change, because its layout depends on the
	    // orientation.
	    if(mOptionMenu != null)
	        mOptionMenu.hide();
		super.onConfigurationChanged(newConfig);
	}

    @Override
    public boolean onSearchRequested()
    {
        // The busy flag stays set until the background rebuild calls back on the UI thread.
        PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, true);
        final ProgressDialog dialog = ProgressDialog.show(this, "", CSkinManager.getSkinnedString(13440), true);

        // Rebuild the search database off the UI thread.
        Thread backgroundThread = new Thread(new Runnable() {
            // The database fill runs on a plain thread. Only the dialog dismissal and clearing the
            // flag are posted back to the UI thread.
            public void run() {
                cf.Pellatia_Command_FillMusicDatabase();
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, false);
                    }
                });
            }
        });
        backgroundThread.start();
        // The search UI opens at once; it does not wait for the rebuild to finish.
        return super.onSearchRequested();
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Rebuilds m_arrGroupData only when the base id changes, so repeated calls for the same
     * playlist keep the current list and indices.
     */
    public static void setGroupId(int iPlaylistId, String szPlaylistName, SharedPreferences myPreference)
    {
    	if(m_iGroupId != iPlaylistId)
    	{
    		// Reset clears the indices and zeroes m_iGroupId. m_szGroupName must then be set
    		// before initGroupData, which reads the name from that field.
    		resetGroupData();

    		m_iGroupId = iPlaylistId;
    		m_szGroupName = szPlaylistName;
    		initGroupData(m_iGroupId, myPreference);
    	}
    }

    /**
     * Stores the indices only in static fields; the preferences argument is not written to, so the
     * position lasts for the life of the process.
     */
    public static void setGroupPosition(int iGroupResumePosition, int iGroupChildPos, SharedPreferences myPreference)
    {
        m_iSelectedGroupIndex = iGroupResumePosition;
        m_iSelectedGroupChildIndex = iGroupChildPos;
    }

    /**
     * Returns the group last stored by setGroupPosition or MoveToNewGroup, or 0 after a reset.
     */
    public static int getGroupPosition(SharedPreferences myPreference)
    {
        return m_iSelectedGroupIndex;
    }

    public static int getGroupPositionChild(SharedPreferences myPreference)
    {
        return m_iSelectedGroupChildIndex;
    }

    /**
     * Static copy of the adapter's group building, used when no activity is open. It has no count
     * suffix in group names but keeps iCount, iLevel and the playlist id and name, which
     * MoveToNewGroup needs to rebuild tracks.
     */
    public static void initGroupData(int iPlaylistId, SharedPreferences myPreference)
    {
        int iCount = 0;
        String szPlaylistName = m_szGroupName;
        // A new framework instance is created because a static method has no access to cf.
        CCommandFramework cf = new CCommandFramework();

        // Level 0 with index 0 lists the top-level groups; each group's own contents are then
        // counted at level 1 with the index returned for it.
        iCount = cf.Pellatia_Command_GetMultiLevelTrackCount(iPlaylistId, szPlaylistName,0, 0);
        CTrackInfo.logData("Got MLCount=" + iCount);
        if(iCount > 0)
        {
            int iaTrackIds[] = new int[iCount];
            int iaTrackFilled[] = new int[iCount];
            iCount = cf.Pellatia_Command_GetMultiLevelTrackList(iPlaylistId, szPlaylistName,0, 0, iCount, 0, iaTrackIds, iaTrackFilled);

            for(int i = 0; i < iCount; i++)
            {
                CTrackInfo mlCurTrackInfo = new CTrackInfo();
                int iCount1;
                cf.Pellatia_Command_GetTrackInfo(iaTrackIds[i], mlCurTrackInfo);

                iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(iPlaylistId, szPlaylistName,iaTrackFilled[i], 1);

                {
                    ExListEntry ep = new ExListEntry();
                    ep.epParent.iID = iaTrackIds[i];
                    ep.epParent.iIndex = iaTrackFilled[i];
                    // For id 1 this is the number of child entries under the group, which
                    // getTracksPerGroup returns.
                    ep.epParent.iCount = iCount1;
                    ep.iPlaylistId = iPlaylistId;
                    ep.szPlaylistName = szPlaylistName;

                    // For ids 2 and 4, level 1 at the parent's index gives the tracks. A group
                    // whose count is 0 keeps a null name but is still added.
                    if(iPlaylistId == 2)
                    {
                        ep.iLevel = 1; // this is what we want plainTracks of an album
                        if(iCount1 == 1)
                            ep.epParent.szName = mlCurTrackInfo.m_sAlbum;
                        else if(iCount1 > 1)
                            ep.epParent.szName = mlCurTrackInfo.m_sAlbum;
                    }
                    else if(iPlaylistId == 4)
                    {
                        ep.iLevel = 1;
                        if(iCount1 == 1)
                            ep.epParent.szName = mlCurTrackInfo.m_sGenre;
                        else if(iCount1 > 1)
                            ep.epParent.szName = mlCurTrackInfo.m_sGenre;
                    }
                    else if(iPlaylistId == 1)
                    {
                        // For id 1, tracks are fetched per child at level 2, so MoveToNewGroup
                        // uses the child's index and count instead of the parent's.
                        ep.iLevel = 2;
                        if(iCount1 > 0)
                        {
                            if(iCount1 == 1)
                                ep.epParent.szName = mlCurTrackInfo.m_sArtist;
                            else
                                ep.epParent.szName = mlCurTrackInfo.m_sArtist;

                            int iaTrackIds1[] = new int[iCount1];
                            int iaTrackFilled1[] = new int[iCount1];
                            iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(iPlaylistId, szPlaylistName,iaTrackFilled[i], 1, iCount1, 0, iaTrackIds1, iaTrackFilled1);
                            for (int j = 0; j < iCount1; j++)
                            {
                                // The same CTrackInfo is reused for each child, so each album name
                                // comes from the child just queried.
                                cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[j],mlCurTrackInfo);

                                int iCount2 = cf.Pellatia_Command_GetMultiLevelTrackCount(iPlaylistId, szPlaylistName,iaTrackFilled1[j], 2);
								EntryPair epChild = new EntryPair();
								epChild.iID = iaTrackIds1[j];
								epChild.iIndex = iaTrackFilled1[j];
								epChild.iCount = iCount2;
								if(iCount2 == 1)
									epChild.szName = mlCurTrackInfo.m_sAlbum + " (" + iCount2 + ")";
								else if(iCount2 > 1)
								    epChild.szName = mlCurTrackInfo.m_sAlbum + " (" + iCount2 + ")";
								ep.epChildren.add(epChild);
                            }
                        }
                    }
                    // Every queried group is added, including ids other than 1, 2 or 4, which get
                    // no name or level set.
                    m_arrGroupData.add(ep);
                }
            }
        }
    }

    /**
     * Clears the children first and then the list, and zeroes the indices and m_iGroupId so the
     * next setGroupId or MoveToNewGroup rebuilds.
     */
    public static void resetGroupData()
    {
        for(int i = 0; i < m_arrGroupData.size(); i++)
            if(m_arrGroupData.get(i).epChildren != null)
            m_arrGroupData.get(i).epChildren.clear();
        m_arrGroupData.clear();
        m_iSelectedGroupIndex = 0;
        m_iSelectedGroupChildIndex = 0;
        m_iGroupId = 0;
    }

    /**
     * Moves to the next group (direction >= 0) or the previous one, wrapping at both ends. It
     * rebuilds that group's track ids into the custom playlist and returns its name, or "" when
     * there is no data or an index falls out of range.
     */
    public static String MoveToNewGroup(int iCurPLId, SharedPreferences myPreference, int iDirection)
    {
    	boolean bPlaylistChanged = false;
        // iCurPLId is the custom playlist id, so subtracting 15 recovers the base id the group
        // data was built for.
        if(m_iGroupId != (iCurPLId - 15))
        	bPlaylistChanged = true;

        if((m_arrGroupData.size() == 0) || bPlaylistChanged == true)
        {
            if(bPlaylistChanged == true)
                resetGroupData();

            String tempPlaylistName = COptionMenuMain.getPlaylistName(iCurPLId - 15);

            m_szGroupName = tempPlaylistName;
            m_iGroupId = iCurPLId - 15;
            initGroupData(m_iGroupId, myPreference);
            // An empty rebuild means nothing to move to, so "" is returned without touching the
            // track array.
            if(m_arrGroupData.size() == 0)
                return "";
        }
        
        ExListEntry eEntry = new ExListEntry(); 
        EntryPair ePair = new EntryPair();
        String s = "";
        try
        {            
            // Ids 1 and 16 step through children across groups; every other id steps through
            // groups.
            if( (iCurPLId == 1) || 
                 (iCurPLId == 16) )
            {
                eEntry = m_arrGroupData.get(m_iSelectedGroupIndex);
                int iPosition;
                // Forward example with child counts [2, 3]: from (0,1), child 1 is the last, so
                // the group becomes 1 and the position is 0. From (1,2) the group wraps to 0 and
                // the position is again 0. Otherwise the child simply goes up by one.
                if(iDirection >= 0)
                {
                    if(m_iSelectedGroupChildIndex == eEntry.epChildren.size() - 1)
                    	m_iSelectedGroupChildIndex = -1;
                    	
                    // Check if we want to set the next group or not
                    if(m_iSelectedGroupChildIndex == -1)
                    {
                        if(m_iSelectedGroupIndex == m_arrGroupData.size() - 1)
                        	m_iSelectedGroupIndex = 0;
                        else
                        	m_iSelectedGroupIndex++;
                        eEntry = m_arrGroupData.get(m_iSelectedGroupIndex);
                        m_iSelectedGroupChildIndex = -1;
                    }

                    iPosition = m_iSelectedGroupChildIndex + 1;
                }
                else
                {
                    // Backward example with counts [2, 3]: from (1,0), the child index becomes 3,
                    // which equals the size, so the group becomes 0 and the position is that
                    // group's size minus one, 1. From (0,0) the group wraps to 1 and the position
                    // is 2.
                    if( (m_iSelectedGroupChildIndex == 0) )
                    	m_iSelectedGroupChildIndex = eEntry.epChildren.size();
                    	
                    // Check if we want to set the previous group or not
                    if( (m_iSelectedGroupChildIndex == eEntry.epChildren.size()) )
                    {
                        if(m_iSelectedGroupIndex == 0)
                        	m_iSelectedGroupIndex = m_arrGroupData.size() -1;
                        else
                        	m_iSelectedGroupIndex--;
                        eEntry = m_arrGroupData.get(m_iSelectedGroupIndex);
                        m_iSelectedGroupChildIndex = eEntry.epChildren.size();
                    }

                    iPosition = m_iSelectedGroupChildIndex - 1;
                }
                // The new position is stored, so the next call steps from it.
                ePair = eEntry.epChildren.get(iPosition);
                setGroupPosition(m_iSelectedGroupIndex, iPosition, myPreference);
            }
            else 
            {
                int iPosition;

                // Group stepping with 4 groups: forward from 3 goes to 0 through the -1 set just
                // above, and backward from 0 goes to 3 because the index is first set to the size.
                if(iDirection >= 0)
                {
                    if(m_iSelectedGroupIndex == m_arrGroupData.size() - 1)
                    	m_iSelectedGroupIndex = -1;

                    iPosition = m_iSelectedGroupIndex + 1;
                }
                else
                {
                    if(m_iSelectedGroupIndex == 0)
                    	m_iSelectedGroupIndex = m_arrGroupData.size() ;
                    iPosition = m_iSelectedGroupIndex - 1;
                }
                eEntry = m_arrGroupData.get(iPosition);
                ePair = eEntry.epParent;
                setGroupPosition(iPosition, 0, myPreference);
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            // Empty child lists or a stale index end here, and "" is returned without changing the
            // custom playlist.
            return s;
        }
        
        // create IDs of new playlist
        CCommandFramework cf = new CCommandFramework();       
        // Cuts any " - " suffix from the stored name. This changes the cached entry itself, so the
        // base name is used for the query and for the new title.
        int iIdx = eEntry.szPlaylistName.indexOf(" - ");
        if(iIdx != -1)
            eEntry.szPlaylistName = eEntry.szPlaylistName.substring(0, iIdx);

        s = new String(eEntry.szPlaylistName + " - "+ ePair.szName);        
        // The child's or group's stored count sizes the array; the count returned by the list call
        // is what the playlist gets.
        int iTrackPerFolder = ePair.iCount;
        m_iaTrackIdsInCurGroup = new int[iTrackPerFolder];
        int iaTrackFilled1[] = new int[iTrackPerFolder];
        iTrackPerFolder = cf.Pellatia_Command_GetMultiLevelTrackList(eEntry.iPlaylistId, eEntry.szPlaylistName,ePair.iIndex, eEntry.iLevel, iTrackPerFolder, 0, m_iaTrackIdsInCurGroup, iaTrackFilled1);

        // The custom playlist id is again base + 15, the same slot startTrackUI and the play-all
        // methods use.
        cf.Pellatia_Command_CreateCustomPlayList(eEntry.iPlaylistId + 15, s, m_iaTrackIdsInCurGroup, iTrackPerFolder,0);
        
        return s;
    }

    /**
     * Returns epParent.iCount of the selected group. For id 1 that is the group's child count.
     * Returns 0 when the list is empty or the index is out of range.
     */
    public static int getTracksPerGroup()
    {
        int iRetVal = 0;
        if(m_arrGroupData.size() != 0)
        {
            try
            {
                ExListEntry eEntry = new ExListEntry();
                eEntry = m_arrGroupData.get(m_iSelectedGroupIndex);
                iRetVal = eEntry.epParent.iCount;
            }
            catch( IndexOutOfBoundsException e)
            {
                iRetVal  = 0;
            }
        }
        return iRetVal;
    }

    /**
     * Reads the array built by the last successful MoveToNewGroup; the index must lie below the
     * count used there.
     */
    public static int getTrackIdFromIndex(int iIndex)
    {
        return m_iaTrackIdsInCurGroup[iIndex];
    }
    
    /**
     * Builds the title view, back button, playlist chooser and menu button. It needs mOptionMenu
     * and myPreference set first, because both are handed to ShowPlaylistsClickHandler.
     */
    private void setupNavigationBar()
    {  
        m_tvTitle = (TextView) findViewById(R.id.generic_tv_title);
        
        COptionMenuMain.setupBackButton(this);
        
        chShowPlaylist = new ShowPlaylistsClickHandler(this, myPreference);
        chShowPlaylist.setParameter(mOptionMenu);
        chShowPlaylist.hidePlaylistIconAt(m_iPlaylistID);
        COptionMenuMain.setupOtherPlaylistButton(this, chShowPlaylist);
        
        // Only id 2 shows a menu button, which matches the menu key handling in onKeyDown.
        if(m_iPlaylistID == 2)
            COptionMenuMain.setupMenuButton(this);
        else
            COptionMenuMain.hideMenuButton(this);
    }

    /**
     * Sorts the playlist on a worker thread behind a progress dialog that cannot be cancelled,
     * then builds the adapter on the UI thread.
     */
    class InitializationTask extends AsyncTask<Context, Integer, String>
    {
        // can use UI thread here
        protected void onPreExecute()
        {
            dialog = new ProgressDialog(AudioArtistUI.this);
            // The skinned format string takes the playlist name as its argument.
            String szTitle = String.format(CSkinManager.getSkinnedString(13456), m_szPlaylistName);
            dialog.setTitle(szTitle);
            dialog.setMessage(CSkinManager.getSkinnedString(13478));
            dialog.setCancelable(false);
            dialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        protected String doInBackground(final Context... args)
        {
            String szTemp = "0";
            Thread.currentThread().setName("AudioArtistUIInitializationAsyncTask");
            int bSortResult = cf.Pellatia_Command_Sort(m_iPlaylistID);
            // A sort result of exactly 1 waits 500 ms and returns "0", which onPostExecute treats
            // as failure and leaves the list unchanged. Any other value returns "1" and the list
            // is rebuilt.
            if(bSortResult == 1)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                szTemp = "1";
                CTrackInfo.logData("TabbedUI, doInBG complete");
            }
            return szTemp;
        }

        // can use UI thread here
        protected void onProgressUpdate(final Integer... progress)
        {
            if (progress[0].equals(0))
            {
                dialog.setMessage(CSkinManager.getSkinnedString(13478));
            }
        }

        // can use UI thread here
        protected void onPostExecute(final String result)
        {
            // The dialog is dropped after dismissal, and any exception from dismissing is
            // swallowed so the list can still be built.
            if(dialog.isShowing())
            {
                try
                {
                    dialog.dismiss();
                    dialog = null;
                }
                catch (Exception ex){}
            }

            if(result.compareToIgnoreCase("0") == 0)
            {
                CTrackInfo.logData("onPostExec failed");
            }
            else
            {
                // The adapter constructor runs every framework query on the UI thread, and may
                // itself finish the activity with -999 when the playlist is empty.
                mAdapter = new MyExpandableListAdapter(AudioArtistUI.this);
                m_elv.setAdapter(mAdapter);
                // Scrolls back to the first visible row saved by startTrackUI; it is 0 if none was
                // saved.
                m_elv.setSelectionFromTop(m_iLastItemIndex, 0);

                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flyin);
                findViewById(R.id.artist_listView).setAnimation(anim);
                anim.start();

                CTrackInfo.logData(" onPostExec complete");
            }
        }

        /**
         * Shared by onPreExecute, onProgressUpdate and onPostExecute; it is null only after a
         * dismissal that did not throw.
         */
        private ProgressDialog dialog;
    }

    /**
     * Reads the groups (and for id 1 their children) from the framework once at construction.
     * Group and child ids are their positions, which the long-press decoding in onCreate depends
     * on.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {

        Context mContext;
        public List<ExListEntry> m_arrListData = new ArrayList<ExListEntry>();

        MyExpandableListAdapter(Context c)
        {
            mContext = c;
	     // Clean list
            m_arrListData.clear();
            

            // Same level 0 / level 1 / level 2 query path as initGroupData, but labels carry a
            // count and a skinned word.
            int iCount = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName,0, 0);
            CTrackInfo.logData("Got MLCount=" + iCount);
            if(iCount > 0)
            {
                int iaTrackIds[] = new int[iCount];
                int iaTrackFilled[] = new int[iCount];
                iCount = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistID, m_szPlaylistName,0, 0, iCount, 0, iaTrackIds, iaTrackFilled);

                for(int i = 0; i < iCount; i++)
                {
                    CTrackInfo mlCurTrackInfo = new CTrackInfo();
                    int iCount1;
                    cf.Pellatia_Command_GetTrackInfo(iaTrackIds[i], mlCurTrackInfo);

                    iCount1 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName,iaTrackFilled[i], 1);

                    {
                        ExListEntry ep = new ExListEntry();
                        ep.epParent.iID = iaTrackIds[i];
                        ep.epParent.iIndex = iaTrackFilled[i];
                        if(m_iPlaylistID == 1)
                        {
                            if(iCount1 > 0)
                            {
                                // One skinned word is picked for a count of exactly one and
                                // another for larger counts, with the count in brackets after the
                                // name. startTrackUI later strips that bracket again.
                                if(iCount1 == 1)
                                    ep.epParent.szName = mlCurTrackInfo.m_sArtist + " (" + iCount1 + " " + CSkinManager.getSkinnedString(13261) + ")"; 
                                else
                                    ep.epParent.szName = mlCurTrackInfo.m_sArtist + " (" + iCount1 + " " + CSkinManager.getSkinnedString(13262) + ")"; 

                                int iaTrackIds1[] = new int[iCount1];
                                int iaTrackFilled1[] = new int[iCount1];
                                iCount1 = cf.Pellatia_Command_GetMultiLevelTrackList(m_iPlaylistID, m_szPlaylistName,iaTrackFilled[i], 1, iCount1, 0, iaTrackIds1, iaTrackFilled1);
                                for (int j = 0; j < iCount1; j++)
                                {
                                    cf.Pellatia_Command_GetTrackInfo(iaTrackIds1[j],mlCurTrackInfo);

                                    int  iCount2 = cf.Pellatia_Command_GetMultiLevelTrackCount(m_iPlaylistID, m_szPlaylistName,iaTrackFilled1[j], 2);
                                    EntryPair epChild = new EntryPair();
                                    epChild.iID = iaTrackIds1[j];
                                    epChild.iIndex = iaTrackFilled1[j];
                                    // Child labels are the album name plus the track count in
                                    // brackets. A child whose count is 0 keeps a null name.
                                    if(iCount2 == 1)
                                    {
                                        epChild.szName = mlCurTrackInfo.m_sAlbum + " (" + iCount2 + ")";
                                    }
                                    else if(iCount2 > 1)
                                    {
                                        epChild.szName = mlCurTrackInfo.m_sAlbum + " (" + iCount2 + ")";
                                    }
                                    ep.epChildren.add(epChild);
                                }
                            }
                        }
                        else if(m_iPlaylistID == 2)
                        {
                            if(iCount1 == 1)
                                ep.epParent.szName = mlCurTrackInfo.m_sAlbum + " (" + iCount1 + " " + CSkinManager.getSkinnedString(13454) + ")";
                            else if(iCount1 > 1)
                                ep.epParent.szName = mlCurTrackInfo.m_sAlbum + " (" + iCount1 + " " + CSkinManager.getSkinnedString(13455) + ")";
                        }
                        else if(m_iPlaylistID == 4)
                        {
                            if(iCount1 == 1)
                                ep.epParent.szName = mlCurTrackInfo.m_sGenre + " (" + iCount1 + " " + CSkinManager.getSkinnedString(13454) + ")";
                            else if(iCount1 > 1)
                                ep.epParent.szName = mlCurTrackInfo.m_sGenre + " (" + iCount1 + " " + CSkinManager.getSkinnedString(13455) + ")";
                        }
                        m_arrListData.add(ep);
                    }
                }
            }
            else
            {
                // An empty playlist shows a toast and ends the screen with -999. No entries are
                // added, so the list stays empty.
                String szMsg = String.format(CSkinManager.getSkinnedString(13499), m_szPlaylistName);
                Toast.makeText(c, szMsg, Toast.LENGTH_SHORT).show();
                setResult(-999);
                finish();
            }
        }

        /**
         * Returns null for an out-of-range group or child instead of throwing, so callers that
         * cast and read the result must pass valid positions.
         */
        public Object getChild(int groupPosition, int childPosition) {

            Object oReturn = null;
            try
            {
                ExListEntry ep = m_arrListData.get(groupPosition);
                if(ep.epChildren != null)
                	oReturn = ep.epChildren.get(childPosition);
            }
            catch (IndexOutOfBoundsException e)
            {
            }
            return oReturn;
        }

        /**
         * Returning the position as the id is what makes the decoded packed position in the
         * long-press handler equal the child position.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            int iReturn = 0;
            try
            {
                ExListEntry ep = m_arrListData.get(groupPosition);
                if(ep.epChildren != null)
                	iReturn = ep.epChildren.size();
            }
            catch (IndexOutOfBoundsException e)
            {
            }
            return iReturn;
        }

        /**
         * Reuses convertView when given. The label and colour are set on each call, and album art
         * comes from GetTrackInfo field 7 of the child's id, with the fallback thumbnail when
         * SetArtImage returns false.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.artist_child, null);
            }

            EntryPair ep = (EntryPair)getChild(groupPosition, childPosition);
            TextView tv;
            tv =(TextView) convertView.findViewById(R.id.artist_text);
            tv.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
            ImageView iv = (ImageView)convertView.findViewById(R.id.artist_image);
            tv.setText(ep.szName);
            String szAlbumArtFilePath = "";
            szAlbumArtFilePath = cf.Pellatia_Command_GetTrackInfo(ep.iID, 7, szAlbumArtFilePath);
			boolean bAADone = CTrackInfo.SetArtImage(mContext, -1, szAlbumArtFilePath, iv);

			if(!bAADone)
				iv.setImageBitmap(mbmpMain);
			return convertView;
        }

        /**
         * Returns the parent pair of the group, or null when the position is out of range.
         */
        public Object getGroup(int groupPosition) {
            EntryPair pair = null;
            try
            {
                pair = m_arrListData.get(groupPosition).epParent;
            }
            catch (IndexOutOfBoundsException e)
            {
            }
            return pair;
        }

        public int getGroupCount()
        {
            return m_arrListData.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Each bound view gets the parent's label and the skinned text colour, on reused views as
         * well.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.artist_group, null);
            }

            EntryPair ep = (EntryPair)getGroup(groupPosition);
            TextView tv;
            tv = (TextView)convertView.findViewById(R.id.artist_grouptext);
            tv.setText(ep.szName);
            tv.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4516));
            return convertView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Stable ids hold only while the list is not changed, because ids are positions; a reload
         * builds a new adapter rather than changing this one.
         */
        public boolean hasStableIds() {
            return true;
        }
    }
	 
}
