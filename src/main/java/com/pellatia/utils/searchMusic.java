/*
 * Runs a music search screen: each word of a typed query goes to the command framework's music
 * search, which fills the static display arrays with record ids and field bitmasks, and those
 * records are shown through a MatrixCursor and a SimpleCursorAdapter. getresults fills a separate
 * pair of suggestion arrays and returns a suggestion cursor whose intent data is the row index.
 * onResume maps an ACTION_VIEW index back through those arrays to show one record, or runs a full
 * search for ACTION_SEARCH. A row tap opens a QuickAction whose three items act on the record at
 * trackPosition. Search state sits in static fields shared by the static and instance methods, and
 * onDestroy clears it.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.empNew.R;
import com.pellatia.library.AudioService;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Implements IAlertCallback so the option menu can call back into alertCallBack (see setCallback
 * in onCreate).
 */
public class searchMusic extends Activity implements IAlertCallback ,COptionMenuMain.OnMenuItemSelectedListener 
{
	private static ListView   mListView;
	/**
	 * Record ids of the rows on screen, parallel to m_DisplayFieldResult, which holds each row's
	 * field bitmask; only the first m_noOfRecords slots are valid.
	 */
	static int            []m_DisplayRecordResult  = new int[100];
	static int            []m_DisplayFieldResult   = new int[100];
	// Suggestion results filled by getresults, kept apart from the displayed list.
	static int            []m_SuggestRecordResult  = new int[100];
	static int            []m_SuggestFieldResult   = new int[100];
	/**
	 * Count of valid display entries; TrackListAdapter.getCount returns it directly.
	 */
	static int m_noOfRecords=0;
	private static TrackListAdapter mListAdapter;
	/**
	 * Shared scratch object: each GetTrackInfo call overwrites it, so a caller must read the
	 * fields it needs before the next call.
	 */
	public static CTrackInfo mlCurTrackInfo ;
	private static Intent mIntent;
	/**
	 * Set by registerForSearch; the BnT action and alertCallBack id 41 call it without a null
	 * check, so registration must come first.
	 */
	private static IAlertCallback m_cbAlert = null;
	static QuickAction qa;
	static   View trackView ;
	SharedPreferences myPreference;
	Context m_con;
	/**
	 * Row index of the last tapped row; the quick-action handlers read m_DisplayRecordResult at
	 * this index.
	 */
	static int trackPosition=0;
	/**
	 * Static so that getresults and the other static methods can use it; several paths fetch it
	 * lazily from AudioService when it is null.
	 */
	static CCommandFramework m_cf;	
	private COptionMenuMain mOptionMenu;
	private TextView mTextView;
	/**
	 * Row adapter over the static display arrays, with a ViewHolder per inflated row.
	 */
	private static class TrackListAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
        Context mContext;
        public static int mPlayListID;
	    public TrackListAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            mContext=context;
        }

        public int getCount() 
        {
        	return m_noOfRecords;
        }

        public Object getItem(int position) 
        {
            // Returns the position itself; the record id has to be looked up in
            // m_DisplayRecordResult.
            return position;
        }

        public long getItemId(int position) 
        {
            return position;
        }
       /**
        * True only when every bit of fieldId is set in codedFieldIndex, so a mask of 15 needs all
        * four low bits, not just one.
        */
       boolean chekFieldPresent(int codedFieldIndex,int fieldId)
       {
           return  (( codedFieldIndex  & fieldId) == fieldId );
       }
       
       /**
        * Tests four 4-bit nibbles in order and the first full match wins. 240 fails the 15 test
        * (240&15 is 0) and passes the 240 test, giving 2. 255 passes the first test and gives 0.
        * 16 fills no whole nibble and gives -1.
        */
       public int getPlaylistFromField(int field)
       {
    	   if(chekFieldPresent(field, 15))
    	   { 
    		   return 0;
    	   }
    	   else if(chekFieldPresent(field, 240))
    	   {
    		   return 2;
    	   }
    	   else if(chekFieldPresent(field, 3840))
    	   {
    		   return 1;
    	   }
    	   
    	   else if(chekFieldPresent(field, 61440))
    	   {
    		   return 4;
    	   }
    	   return -1;
       }
	  
        public View getView(int position, View curView, ViewGroup parent) 
        {
            ViewHolder holder;
            
            if (curView == null) 
            {
                // The layout and view ids come from the skin manager, so the ViewHolder caches the
                // two lookups that each recycled row would otherwise repeat.
                curView = mInflater.inflate(CSkinManager.getObj(mContext).getSkinId(8709), null);    

                holder = new ViewHolder();
                holder.Metadata    = (TextView)  curView.findViewById(CSkinManager.getObj(mContext).getSkinId(10765));
                holder.Title = (TextView)  curView.findViewById(CSkinManager.getObj(mContext).getSkinId(10766));
                curView.setTag(holder);
            } else {
                holder = (ViewHolder) curView.getTag();
            }
            
            String szAlbumArtFilePath = "";
            // Loads the record for this row into the shared mlCurTrackInfo, and the static
            // mPlayListID is recomputed per row, so both hold only the most recent row's data.
            m_cf.Pellatia_Command_GetTrackInfo(m_DisplayRecordResult[position],mlCurTrackInfo);
            mPlayListID=getPlaylistFromField(m_DisplayFieldResult[position]); 
            holder.Title.setText(mlCurTrackInfo.m_sTitle);
            // alternate row shading
    		if((position%2)==0)
    		{
    			// ARGB colours with alpha 0x30: even rows get translucent black, odd rows
    			// translucent grey.
    			curView.setBackgroundColor(0x30000000);
    		}
    		else
    		{
    			curView.setBackgroundColor(0x30808080);
    		}
            // A value of -1 from getPlaylistFromField matches no branch, so a recycled row keeps
            // the metadata text it showed before.
            if(mPlayListID==1 || mPlayListID==10 || mPlayListID==16) 
            {
                holder.Metadata.setText(mlCurTrackInfo.m_sArtist);
                holder.Metadata.setHighlightColor(Color.WHITE);                    
                holder.Metadata.setSelected(true);
            }
            else if(mPlayListID==2 || mPlayListID==11 || mPlayListID==17)
            {
                 holder.Metadata.setText(mlCurTrackInfo.getTotalTime());
                 holder.Metadata.setHighlightColor(Color.WHITE);                    
                 holder.Metadata.setSelected(true);
            }
            else if(mPlayListID==4 || mPlayListID==12 || mPlayListID==19)
            {
                 holder.Metadata.setText(mlCurTrackInfo.m_sGenre);
                 holder.Metadata.setHighlightColor(Color.WHITE);                    
                 holder.Metadata.setSelected(true);
            }
            else if(mPlayListID==0)
            {
                 holder.Metadata.setText(mlCurTrackInfo.m_sTitle);
                 holder.Metadata.setHighlightColor(Color.WHITE);                    
                 holder.Metadata.setSelected(true);
            }
            
            m_cf.Pellatia_Command_GetTrackInfo(m_DisplayRecordResult[position], 7, szAlbumArtFilePath );
  
            return curView;
        }
	}
    /**
     * Caches the row's child views in the view tag so getView skips findViewById on recycled rows.
     */
    static class ViewHolder
    {
        TextView   Metadata;
        TextView   Title;
        ImageView  Image;
    } 
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // Gets the command framework before any search or track lookup; the static methods rely on
        // this field.
        m_cf = AudioService.getCF(this);
       
        mlCurTrackInfo = new CTrackInfo();
        mTextView= (TextView)findViewById(R.id.text);
        mTextView.setText(CSkinManager.getSkinnedString(13439));
        mListView = (ListView) findViewById(R.id.list);
        mListView.setFastScrollEnabled(true);
        // The list's adapter is replaced by the SimpleCursorAdapter that showResults or
        // QuickshowResults builds.
        mListAdapter = new TrackListAdapter(this);
        
        this.getIntent();
        
        mIntent = new Intent();
	    myPreference = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    AudioService.registerForTimer(this);

        mOptionMenu=new COptionMenuMain(1,this);
    	mOptionMenu.setCallback(this);
    	mOptionMenu.setLayoutInflater(this.getLayoutInflater());
    	mOptionMenu.setMenuListener(this);
    	mOptionMenu.setHideOnSelect(true);

    	mOptionMenu.setItemsPerLineInPortraitOrientation(5);
    	mOptionMenu.setItemsPerLineInLandscapeOrientation(5);
    	mOptionMenu.CreateTrackUIOptionMenu();
    	
        // The three ActionItems are built once here and added to each new QuickAction that a tap
        // or long press creates.
        Eq = new ActionItem();
        
        Eq.setTitle(CSkinManager.getSkinnedString(13389));
        Eq.setIcon(CSkinManager.getObj(this).getSkinDrawable(2272));
        Eq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Wraps the chosen record in a one-element array because the option menu takes an
            	// id array plus a count.
            	int[] piTrackIdList = new int[1];
            	qa.hide();
            	piTrackIdList[0] = m_DisplayRecordResult[trackPosition];
            	mOptionMenu.setTrackIdArray(piTrackIdList, 1);
            	mOptionMenu.OpenAddToFavMenu();
            	
            }
        });
        
        
        BnT = new ActionItem();
        BnT.setTitle(CSkinManager.getSkinnedString(13393));
        BnT.setIcon(CSkinManager.getObj(this).getSkinDrawable(2267));
        BnT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	int[] piTrackIdList = new int[1];
                CTrackInfo.logData("TrackUI-Starting PlayerUIII");
                qa.hide();
                mIntent = new Intent();
                piTrackIdList[0] = m_DisplayRecordResult[trackPosition];
                // The one-track list is the one-off custom list 15; 16 and up are read as list types.
                m_cf.Pellatia_Command_CreateCustomPlayList(15 , "searchMusic", piTrackIdList, 1,0);
	  		 	 int mPlaListID=15;
	  		 	 String mPlayListName="searchMusic";
	  		 	 if(mlCurTrackInfo == null)
	    			{
	    			mlCurTrackInfo = new CTrackInfo();
	    			}
	  		 	m_cf.Pellatia_Command_GetTrackInfo(m_DisplayRecordResult[trackPosition], mlCurTrackInfo);
	  		 	
	  		// The callback string joins "0", list id 15, the name "searchMusic", "0" and the track
	  		// title with CTrackInfo.STR_FIELD_SEPARATOR, and is sent with id 39 to the callback
	  		// registered through registerForSearch.
	  		m_cbAlert.alertCallBack("0" + CTrackInfo.STR_FIELD_SEPARATOR + mPlaListID + 
							CTrackInfo.STR_FIELD_SEPARATOR + mPlayListName + CTrackInfo.STR_FIELD_SEPARATOR + 
							"0" + CTrackInfo.STR_FIELD_SEPARATOR + mlCurTrackInfo.m_sTitle
							, 39 );
      		int i;
      		// The arrays and the framework's search state are cleared before finish, so the next
      		// search starts with no results.
      		for(i=0;i<MaxRecordforSearch;i++)
    		{
    			m_DisplayRecordResult[i] =0;
                m_DisplayFieldResult[i]=0;
    		}
              m_cf.Pellatia_Command_ResetSearchParams();
                searchMusic.this.finish();
            }
        });
        
        SW = new ActionItem();
        SW.setTitle(CSkinManager.getSkinnedString(13178));
        SW.setIcon(CSkinManager.getObj(this).getSkinDrawable(2313));
        SW.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                qa.hide();
            	// Opens track details for the chosen record through a new option menu object
            	// rather than the activity's mOptionMenu.
            	COptionMenuMain mOption=new COptionMenuMain(13,searchMusic.this);
              	mOption.setTrackId(m_DisplayRecordResult[trackPosition]);
              	mOption.OpenTrackDetails();

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			public void onItemClick(AdapterView<?> av, View v, int pos, long id)
			{
			     CTrackInfo.logData("I got clicked");
				 CTrackInfo.logData("TrackUI-Starting PlayerUIII");
				 // Both handlers store the position and view before the QuickAction is built,
				 // because the action items read trackPosition when clicked.
				 trackPosition=pos;
				 trackView = v;
				 qa = new QuickAction(v);
                 qa.addActionItem(Eq);
                  qa.addActionItem(BnT);
                 qa.addActionItem(SW);
                 
                 qa.setAnimStyle(3);
                 qa.show(1);
                 
			}
		});
        
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
        {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id)
			{
			    	onLongListItemClick(v, pos, id);
                    // Returning true consumes the long press so no normal click follows it.
                    return true;
		    }
		    private void onLongListItemClick(View v, int pos, long id) 
			{
				 CTrackInfo.logData("TrackUI-Starting PlayerUIII");
				 trackPosition=pos;
				 trackView = v;
				 qa = new QuickAction(v);
                 qa.addActionItem(Eq);
                 qa.addActionItem(BnT);
                 qa.addActionItem(SW);
                 
                 qa.setAnimStyle(3);
                 qa.show(1);
			}

		});
        }
		
		@Override
		protected void onResume()
		{
			super.onResume();
			
			// getIntent returns the latest intent because onNewIntent stores each new one with
			// setIntent.
			Intent intent = getIntent();
			
			
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				CTrackInfo.logData("Suggestion got clicked");			
				// the intent data holds the index of the chosen suggestion
				String index=intent.getDataString();			
				// The index refers to the suggestion arrays as getresults filled them. Integer.parseInt
				// throws on non-numeric data.
				int recNo=0;
				recNo=m_SuggestRecordResult[Integer.parseInt(index)];
				int fieldId=m_SuggestFieldResult[Integer.parseInt(index)];
				// Shows exactly one record, the suggestion's record and field, in display slot 0.
				QuickshowResults(this, recNo,fieldId,1);
			int i=0;
		}
		else if (Intent.ACTION_SEARCH.equals(intent.getAction())) 
		{
			SharedPreferences myPreferenceTemp =PreferenceManager.getDefaultSharedPreferences(this);
	    	Boolean bBusyInBuildDB = PreferenceManagerEx.getBusyBuildSearchDBFlag(myPreferenceTemp);
	    	// While the search database is being built, no search runs and the activity closes at
	    	// once.
	    	if(bBusyInBuildDB)
	        {
	        	finish();
	        	return;
	        }
			if(m_cf==null)
			{
			m_cf = AudioService.getCF(this);
			}
			// The framework's search state is cleared so this query does not merge with an earlier
			// one.
			m_cf.Pellatia_Command_ResetSearchParams();
            String query = intent.getStringExtra(SearchManager.QUERY); 
            // Passes MaxRecordforSearch as the record limit and 1 as the merge code.
            showResults(this,query,1,MaxRecordforSearch);
            }
        
		}
		
        @Override 
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
		    // Back first closes an open option menu, then an open QuickAction; only when neither
		    // is open does it clear progress, store bautoMinimize as false and fall through to the
		    // default back handling.
		    if (keyCode == KeyEvent.KEYCODE_BACK)
		    {
		    	if(mOptionMenu.isShowing())
		    	{
		    		mOptionMenu.hide();
		    		return true;
		    	}
		    	else if ((qa != null) && (qa.window.isShowing()))
                {
                    qa.hide();  // Close QuickAction Window
    		    	return true;
                }
		    	
		    	LastPlayedTrackInfo.invalidateProgress();
		    	SharedPreferences.Editor ed2 = myPreference.edit();
				ed2.putBoolean("bautoMinimize", false);
				ed2.commit();
		    }
			return super.onKeyDown(keyCode, event);
		}
        /**
         * Static, so the click handlers and both QuickAction builders share one set; onDestroy
         * sets them to null.
         */
        static ActionItem Eq;
        static ActionItem BnT;
        static ActionItem SW;
	    
		/**
		 * Stores the callback that the BnT action and timer expiry notify; a later call replaces
		 * the earlier one.
		 */
		public static void registerForSearch(IAlertCallback cbAlert)
		{
			m_cbAlert  = cbAlert;
        }
       /**
        * Clearing loops reset only this many slots of the 100-slot result arrays, and showResults
        * passes it as the record limit.
        */
       static int MaxRecordforSearch=50;
       static 	boolean chekFieldPresent(int codedFieldIndex,int fieldId)
       {
           return  (( codedFieldIndex  & fieldId) == fieldId );
       }
       /**
        * Static copy of the adapter's nibble test, used by the cursor builders, which run without
        * an adapter instance.
        */
       public static int getPlaylistFromField(int field)
       {
    	   if(chekFieldPresent(field, 15))
    	   { 
    		   return 0;
    	   }
    	   else if(chekFieldPresent(field, 240))
    	   {
    		   return 2;
    	   }
    	   else if(chekFieldPresent(field, 3840))
    	   {
    		   return 1;
    	   }
    	   
    	   else if(chekFieldPresent(field, 61440))
    	   {
    		   return 4;
    	   }
    	   
    	   return -1;
       }
	    static void QuickshowResults(Context con,int recNo,int fieldId,int NoofRecords)
	    
	    {
	    	String recordNo="Record_No";
	    	String fieldID="FieldID";
	    	String FieldID = null;			
	    	// Puts the record in slot 0 and sets the count to 1, so the quick actions
	    	// (trackPosition 0) and the adapter count match the single shown row.
	    	searchMusic.m_DisplayFieldResult[0]=fieldId;
	    	searchMusic.m_DisplayRecordResult[0]=recNo;
	        searchMusic.m_noOfRecords=1;
	        MatrixCursor c=new MatrixCursor(new String[] {BaseColumns._ID,SearchManager.SUGGEST_COLUMN_ICON_1,recordNo,fieldID});
	   		int row_index=0;
	   		m_cf.Pellatia_Command_GetTrackInfo(recNo, mlCurTrackInfo);
	   		// The label is a skinned prefix plus artist (1), album (2), genre (4) or title (0); -1
	   		// leaves FieldID null.
	   		int mPlayListID=searchMusic.getPlaylistFromField(fieldId);
	        if(mPlayListID==1 ||  mPlayListID==10|| mPlayListID==16 )
	        {
	        	FieldID=CSkinManager.getSkinnedString(13459)+mlCurTrackInfo.m_sArtist;
	        	
	        }
	        else if(mPlayListID==2 ||  mPlayListID==11|| mPlayListID==17)
	        {
	        	FieldID=CSkinManager.getSkinnedString(13458)+mlCurTrackInfo.m_sAlbum;
	        	
	        }
	        else if(mPlayListID==4 ||  mPlayListID==12|| mPlayListID==19)
	        {
	        	FieldID=CSkinManager.getSkinnedString(13464)+mlCurTrackInfo.m_sGenre;
	        	
	        }
	        else if(mPlayListID==0)
	        {
	        	FieldID=CSkinManager.getSkinnedString(13466)+mlCurTrackInfo.m_sTitle;
	        	
	        }
	   		
	        // Row values follow the cursor columns: row index as _ID, album icon, title under
	        // Record_No and the label under FieldID.
	        c.newRow().add(Integer.valueOf(row_index)).
					add(R.drawable.album).
					add(mlCurTrackInfo.m_sTitle).add(FieldID);
					 row_index++;
		        // Maps icon, title and label to the icon, word and definition views of the result
		        // layout.
		        String[] from=new String[]{SearchManager.SUGGEST_COLUMN_ICON_1,recordNo,fieldID};
	   			int[] to=new int[]{R.id.icon,R.id.word,R.id.definition};
	   			SimpleCursorAdapter words = new SimpleCursorAdapter(con, R.layout.result, c,from,
	   					to);
	            mListView.setAdapter(words); 
	    }

    static void showResults(Context con,String query,int mergeCode, int NoofRecords) 
    {
    	 ArrayList<String> array_list= new ArrayList<String>();
    	
    	String recordNo="Record_No";
    	String fieldID="FieldID";
    	String FieldID= null;
    	// Resets the framework search state and clears the display arrays and count, so an empty
    	// or no-match query leaves zero rows.
    	m_cf.Pellatia_Command_ResetSearchParams();
		       int i;
		       for( i=0;i<MaxRecordforSearch;i++)
		    	{
			    		m_DisplayRecordResult[i] =0;
		                m_DisplayFieldResult[i]=0;
		    	}
					m_noOfRecords=0;
			       // Splits on whitespace only: "beat it" runs two searches, "beat" then "it", and
			       // m_noOfRecords holds the count from the "it" call. An empty query runs none
			       // and leaves the count at 0.
			       StringTokenizer st = new StringTokenizer(query);
			       int toknums = st.countTokens();
			       String lastToken =null;
			       // search token by token; the last search leaves the merged result
			       while (st.hasMoreTokens()) 
					{
			    	    lastToken = st.nextToken();
			    	    if(lastToken!=null)
			    	    {
			    	    	m_noOfRecords=m_cf.Pellatia_Command_MusicSearch(lastToken, m_DisplayRecordResult,m_DisplayFieldResult,mergeCode,NoofRecords);
			    	    }				   
					}
	            
	            CTrackInfo.logData("m_noOfRecords_1"+m_noOfRecords);
	       
	            MatrixCursor c=new MatrixCursor(new String[] {BaseColumns._ID,SearchManager.SUGGEST_COLUMN_ICON_1,recordNo,fieldID});
	    		
	    		int row_index=0;
		   		
	            if(m_noOfRecords>0)
				{
					for(i=0;i<m_noOfRecords;i++)
					{
						// FieldID is not reset per row, so a record whose field gives -1 reuses
						// the label of the row before it, or null on the first row.
						m_cf.Pellatia_Command_GetTrackInfo(m_DisplayRecordResult[i], mlCurTrackInfo);
						int mPlayListID=searchMusic.getPlaylistFromField(m_DisplayFieldResult[i]);
						if(mPlayListID==1 ||  mPlayListID==10|| mPlayListID==16 )
			            {
			            	FieldID=CSkinManager.getSkinnedString(13459)+mlCurTrackInfo.m_sArtist;
			            	
			            }
			            else if(mPlayListID==2 ||  mPlayListID==11|| mPlayListID==17)
			            {
			            	FieldID=CSkinManager.getSkinnedString(13458)+mlCurTrackInfo.m_sAlbum;
			            	
			            }
			            else if(mPlayListID==4 ||  mPlayListID==12|| mPlayListID==19)
			            {
			            	FieldID=CSkinManager.getSkinnedString(13464)+mlCurTrackInfo.m_sGenre;
			            	
			            }
			            else if(mPlayListID==0)
			            {
			            	FieldID=CSkinManager.getSkinnedString(13466)+mlCurTrackInfo.m_sTitle;
			            	
			            }
			            c.newRow().add(Integer.valueOf(row_index)).
						add(R.drawable.album).
						add(mlCurTrackInfo.m_sTitle).add(FieldID);
						row_index++;
					}
				}
				else
				{
					CTrackInfo.logData("m_noOfRecords_1"+m_noOfRecords);
					// With no matches the toast is shown and an empty cursor is still set, which
					// clears the previous list.
					Toast.makeText(con, CSkinManager.getSkinnedString(13368),Toast.LENGTH_LONG).show();
				}
			  String[] from=new String[]{SearchManager.SUGGEST_COLUMN_ICON_1,recordNo,fieldID};
			    			int[] to=new int[]{R.id.icon,R.id.word,R.id.definition};
			    			SimpleCursorAdapter words = new SimpleCursorAdapter(con, R.layout.result, c,from,
			    					to);
			             mListView.setAdapter(words); 
    }

   /**
    * Id 41 (timer stop) clears the timer flag, sets result 1006, notifies the registered callback
    * and finishes. Id 5 adds a favourite with the given name. After that, the last-played display
    * opens for id 40, or for id 2 when playback is off.
    */
   public void alertCallBack(String szNewFav, int id)
   {
   	   CTrackInfo.logData("TrackListUI::alertCallBack:: Start");
   	   
   	   boolean bPlaybackOn = false;
   	   
   	   if(id == 41)
	   {
    	   CTrackInfo.logData("TrackListUI::alertCallBack:: Timer Stopped");
		   PreferenceManagerEx.setTimerFlag(myPreference, false);
		   setResult(1006,mIntent);
			m_cbAlert.alertCallBack("", 41);
			finish();
			return;
	   }
	   else if(id == 5)
	   {
		   mOptionMenu.AddToFavInNew(szNewFav);
	   }
	   
	   bPlaybackOn = AudioService.getIsPlaybackOnFlag(myPreference);
	   if (((id == 2) && (!bPlaybackOn)) || (id == 40))
	   {
		   LastPlayedTrackInfo.Display(searchMusic.this);	   
	   }
   }
   	/**
   	 * Returns null while the search database is being built; otherwise it returns a cursor, empty
   	 * when nothing matches. The suggestion arrays are overwritten on every call, so a suggestion
   	 * index always refers to the latest call.
   	 */
   	public static Cursor getresults(String query,int mergeCode,int NoofRecords,Context m_context)
    {
		final MatrixCursor c;
    	SharedPreferences myPreferenceTemp =PreferenceManager.getDefaultSharedPreferences( m_context);
    	Boolean bBusyInBuildDB = PreferenceManagerEx.getBusyBuildSearchDBFlag(myPreferenceTemp);
    	if(!bBusyInBuildDB)
    	{
    	if(m_cf==null)
    	{
    		m_cf = AudioService.getCF(m_context);
    	}
	       int i;
	       for( i=0;i<MaxRecordforSearch;i++)
	    	{
		    		m_SuggestRecordResult[i] =0;
	                m_SuggestFieldResult[i]=0;
	    	}
				int noOfSuggestions=0;
			// Search state is reset only for an empty query, so non-empty queries keep the
			// framework's search state from earlier calls.
			if("".equals(query))
	            m_cf.Pellatia_Command_ResetSearchParams();
	
				noOfSuggestions=m_cf.Pellatia_Command_MusicSearch(query, m_SuggestRecordResult,m_SuggestFieldResult,mergeCode,NoofRecords);
	       
	            CTrackInfo.logData("m_noOfRecords_2"+noOfSuggestions);
	       	// suggestion columns: id, icon, two text lines, and the result index as intent data
	            c=new MatrixCursor(new String[] {BaseColumns._ID,SearchManager.SUGGEST_COLUMN_ICON_1,SearchManager.SUGGEST_COLUMN_TEXT_1,SearchManager.SUGGEST_COLUMN_TEXT_2,SearchManager.SUGGEST_COLUMN_INTENT_DATA});
	    		
	    		int row_index=0;
		   		String FieldID=null;
		   		
                // Creates the scratch object when the activity has not done so, since this static
                // path can run without onCreate.
                if(mlCurTrackInfo==null)
                {
                	mlCurTrackInfo = new CTrackInfo();
                }
	            if(noOfSuggestions>0)
				{
					for(i=0;i<noOfSuggestions;i++)
					{
						m_cf.Pellatia_Command_GetTrackInfo(m_SuggestRecordResult[i], mlCurTrackInfo);
						int mPlayListID=searchMusic.getPlaylistFromField(m_SuggestFieldResult[i]);
						if(mPlayListID==1 ||  mPlayListID==10|| mPlayListID==16 )
			            {
			            	FieldID=CSkinManager.getSkinnedString(13459)+mlCurTrackInfo.m_sArtist;
			            	
			            }
			            else if(mPlayListID==2 ||  mPlayListID==11|| mPlayListID==17)
			            {
			            	FieldID=CSkinManager.getSkinnedString(13458)+mlCurTrackInfo.m_sAlbum;
			            	
			            }
			            else if(mPlayListID==4 ||  mPlayListID==12|| mPlayListID==19)
			            {
			            	FieldID=CSkinManager.getSkinnedString(13464)+mlCurTrackInfo.m_sGenre;
			            	
			            }
			            else if(mPlayListID==0)
			            {
			            	FieldID=CSkinManager.getSkinnedString(13466)+mlCurTrackInfo.m_sTitle;
			            	
			            }
			            // The intent data column holds the loop index as text ("0", "1", …);
			            // onResume parses it back to index the suggestion arrays.
			            c.newRow().add(Integer.valueOf(row_index)).
						add(R.drawable.album).
						add(mlCurTrackInfo.m_sTitle).add(FieldID).add(i+"");
						row_index++;
					}
					return c;
				}
				else
				{
					CTrackInfo.logData("m_noOfRecords_2"+noOfSuggestions);
					return c;
				}
			}
    	 return null;
			 
	    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding any items.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	   return true;
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		 
		CTrackInfo.logData("TrackUI-Starting PlayerUIII");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		   CTrackInfo.logData("TrackListUI::onActivityResult:: Start, reqCode=" + requestCode + ", ResultCode=" + resultCode);
				   
		   // Result 1006 is passed up with the same code and this activity finishes, so a timer
		   // expiry closes every activity in the chain that handles it this way.
		   if(resultCode == 1006)
		   {
			   CTrackInfo.logData("TrackListUI::onActivityResult:: Timer Expired");
			   Intent TimerIntent = new Intent();
				setResult(1006,TimerIntent);
				finish();			   
		   }
	}

	public void MenuItemSelectedEvent(CustomMenuItem selection) {
	}
	/**
	 * Does nothing when m_cf is null, so the arrays keep their contents before the framework has
	 * been fetched.
	 */
	public static void resetSearchParams() {
		if(m_cf != null)
		{
			m_cf.Pellatia_Command_ResetSearchParams();
			int i;
			for(i=0;i<MaxRecordforSearch;i++)
	    		{
		    		m_DisplayRecordResult[i] =0;
	                m_DisplayFieldResult[i] = 0;
	    		}
			m_noOfRecords = 0;
		}
	}
	/**
	 * Both rank methods fetch m_cf lazily and pass the request on to the framework.
	 */
	public void increaseResultRank()
	{
		if(m_cf  == null)
		{
			m_cf = AudioService.getCF(this);
		}
		m_cf.Pellatia_Command_IncreaseResultRank();
	}
	public void decrementResultRank()
	{
		if(m_cf  == null)
		{
			m_cf = AudioService.getCF(this);
		}
		m_cf.Pellatia_Command_decrementResultRank();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the framework search state and the display results, then nulls the static view
		// and action references so they no longer point at this activity's views.
		m_cf.Pellatia_Command_ResetSearchParams();
		int i;
  		for(i=0;i<MaxRecordforSearch;i++)
		{
			m_DisplayRecordResult[i] =0;
            m_DisplayFieldResult[i]=0;
		}
  		
  		m_noOfRecords=0;
  		mListView = null;
  		mListAdapter = null;
  		qa = null;
  		trackView = null;
  		Eq = null;
  		BnT = null;
  		SW = null;
	}
	@Override
	public boolean onSearchRequested() 
	  {
	    return super.onSearchRequested();
	  }
	@Override
	protected void onNewIntent(Intent intent) {
		// onNewIntent runs before onResume, so a new query or suggestion handed to this running
		// activity is handled on the next resume.
		super.onNewIntent(intent);
		// store the new intent, otherwise getIntent() returns the old one
		setIntent(intent);

	}
}
