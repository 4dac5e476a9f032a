/*
 * Lists the audio bookmarks of the track named in the launching intent and reports a choice back
 * through result codes. In view mode a tapped row returns its bookmark name and the track id with
 * BM_CODE_SUCCESS. In remove mode a Check All row sits at index 0, taps toggle checkboxes, and the
 * button removes every checked bookmark and reports how many. Names and checked flags live in
 * static lists that onCreate fills and that the static adapter, the listeners and UpdateCheckAll
 * index by row position. A track with no bookmarks finishes at once with BM_CODE_NO_ITEM.
 */
package com.pellatia.playerui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.pellatia.empNew.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.PreferencesUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.RatePlayer;

import java.util.ArrayList;

public class BookmarkUI extends ListActivity implements IAlertCallback
{		
	private int m_iTrackId;
	
	public static final String BM_TAG_MODE		=	"bm_mode";	// Bookmark Mode -> VIEW mode/ REMOVE mode
	public static final String BM_TAG_TRACKID	= 	"track_id";	// Track Id
	
	public static final int BM_MODE_VIEW			= 0;	// VIEW mode for BookMark UI
	public static final int BM_MODE_REMOVE			= 1;	// REMOVE mode for BookMark UI
	
	public static final int BM_CODE_SUCCESS 		= 1001;
	public static final int BM_CODE_NO_ITEM			= 1002;	// In View mode of BookmarkUI, If there are no bookmarks for current track
	public static final int BM_CODE_ONE_REMOVED 	= 1003; // In Remove mode of BookmarkUI, when only one bookmark is removed
	public static final int BM_CODE_MORE_REMOVED	= 1004; // In Remove mode of BookmarkUI, when more than one bookmark is removed
	public static final int BM_CODE_ZERO_REMOVED	= 1005; // In Remove mode of BookmarkUI, when no bookmark is removed
	
	/**
	 * Bookmark names by row; static so the static adapter can read them, which is why onCreate
	 * clears it before refilling.
	 */
	private static final ArrayList<String> m_ActiveList = new ArrayList<String>();	
	private static int mListSize;
	private static int m_iBookmarkMode;
	/**
	 * Checked flag per row, kept parallel to m_ActiveList; in remove mode index 0 is the Check All
	 * row.
	 */
	private static ArrayList<Boolean> arrIsRecSelected = new ArrayList<Boolean>();
	
	/**
	 * Recomputes the Check All flag after a single row toggles: it is true only when every
	 * bookmark row from index 1 on is checked. With three bookmarks the list holds four flags, and
	 * three checked rows give a count of 3, equal to mListSize, so Check All becomes checked.
	 */
	public void UpdateCheckAll()
	{
		int iCount = 0;
		CTrackInfo.logData("BookmarkUI::updateCheckall, arrSize=" + arrIsRecSelected.size() + "listsize=" + mListSize);
		for(int i = 1; i < arrIsRecSelected.size(); i++)
		{
			if ((arrIsRecSelected.get(i)))
			{
				iCount++;
			}
		}
		
		boolean bCurState = iCount == mListSize ? true : false; 
		
		// getChildAt counts only visible children, so the Check All row is the child at minus the
		// first visible position, and none while the list is scrolled past it.
		View vv = mListView.getChildAt(-mListView.getFirstVisiblePosition());
		// The flag is stored even when the row is off screen, so getView shows the right state
		// once it scrolls back.
		arrIsRecSelected.set(0, bCurState); 
		
		if (vv != null)
		{
			ViewHolder holder2 = (ViewHolder)vv.getTag();
			if (holder2 != null)
			{
				holder2.chkbox.setChecked(bCurState);
			}
			
		}
		
		
	}
	
	TrackListAdapter mListAdapter;
	private static CCommandFramework mCF;
	private ListView mListView;
	TextView m_tvTitle;	
	private int[] m_iaBookmarksCount;
	SharedPreferences myPreference;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		
		CSkinManager.getObj(this);
		
		COptionMenuMain.setOrientation(this);
			
		Intent mIntent = getIntent();
		
		// A missing extra leaves Integer.MIN_VALUE for both the track id and the mode; an unknown
		// mode falls to the view branch.
		m_iTrackId         = mIntent.getIntExtra(BM_TAG_TRACKID, Integer.MIN_VALUE);
		m_iBookmarkMode    = mIntent.getIntExtra(BM_TAG_MODE, Integer.MIN_VALUE);				
		
		mCF = new CCommandFramework();							
		m_iaBookmarksCount = new int[1];
		// The native call returns the names and writes their count into the one-element array.
		String[] mActiveListTmp = mCF.Pellatia_Command_GetAudioBookmarks(m_iTrackId, m_iaBookmarksCount);
				
		mListSize = m_iaBookmarksCount[0];
		
		if (mListSize > 0)
		{			
			setContentView(R.layout.favadd_main);
			
			RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.favadd_main_rlayout);
			rlRoot.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2076));
			
			setupNavigationBar();
			
			// The lists are static and still hold the previous instance's rows, so they are
			// emptied first.
			m_ActiveList.clear();
			arrIsRecSelected.clear();
			
			// Relies on the returned array holding at least as many names as the reported count.
			for (int i=0; i<m_iaBookmarksCount[0]; i++) 
			{
				m_ActiveList.add(mActiveListTmp[i]);
			
				arrIsRecSelected.add(false);
			}
			
			mListView = (ListView)findViewById(android.R.id.list);			
			Button b = (Button)findViewById(R.id.favadd_main_add);
			
			if(m_iBookmarkMode == BM_MODE_REMOVE)
			{
				// Inserting at index 0 shifts every bookmark down one row, so list position and
				// list index stay equal for the adapter and the listeners.
				m_ActiveList.add(0, "Check All");
				arrIsRecSelected.add(0, false);
				
				mListView.setItemsCanFocus(false);
				// This listener takes all row taps in remove mode, so onListItemClick is not
				// reached there.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) 
					{
						ViewHolder holder = (ViewHolder)v.getTag(); // the view instance that sent event					
						
						// Tapping Check All flips its own box and sets every flag, itself
						// included, to the new state. Only rows currently attached to the list are
						// redrawn here, because getChildAt returns null past the visible children;
						// the rest take their state from the flags in getView.
						if(position == 0)
						{
							int iCount = arrIsRecSelected.size();
							boolean bCurState = holder.chkbox.isChecked();
							holder.chkbox.setChecked(!bCurState);
							View vv;
							for(int i = 0; i < iCount; i++)
							{
								vv = parent.getChildAt(i);
								if(vv != null)
								{
									ViewHolder holder2 = (ViewHolder)vv.getTag();
									if(holder2!=null)
									holder2.chkbox.setChecked(!bCurState);
									
								}
							arrIsRecSelected.set(i, !bCurState);
							}
						}
						else
						{
							boolean bCurState = holder.chkbox.isChecked();
							holder.chkbox.setChecked(!bCurState);										
							// Flags are indexed by list position, then UpdateCheckAll brings the
							// Check All row in line.
							arrIsRecSelected.set(position, !bCurState);
							BookmarkUI.this.UpdateCheckAll();
						}											
					}
				});

				b.setVisibility(View.VISIBLE);
				b.setText(CSkinManager.getSkinnedString(13413));
				b.setOnClickListener(new View.OnClickListener() 
				{					
					@Override
					public void onClick(View v) 
					{									
						int iCount = arrIsRecSelected.size();
						int iRemovedCount = 0;
						// Starts at 1 to skip the Check All row. Selecting two bookmarks removes
						// both and yields BM_CODE_MORE_REMOVED; selecting none removes nothing and
						// yields BM_CODE_ZERO_REMOVED.
						for(int i = 1; i < iCount; i++)
						{
							if (arrIsRecSelected.get(i))
							{
								mCF.Pellatia_Command_RemoveAudioBookmark(m_iTrackId, m_ActiveList.get(i));
								iRemovedCount++;
							}
						}
						
						Intent intent = new Intent(v.getContext(), PlayerUI.class);
						
						if (iRemovedCount == 0)
						{
							setResult(BM_CODE_ZERO_REMOVED, intent);
						}
						else if(iRemovedCount == 1)
						{	
							setResult(BM_CODE_ONE_REMOVED, intent);
						}
						else
						{
							setResult(BM_CODE_MORE_REMOVED, intent);
						}
						finish();
					}
				});
					
				// m_tvTitle is set by setupNavigationBar; when the layout has no such title view,
				// the window title is used instead.
				if (m_tvTitle != null)
				{
					m_tvTitle.setText(CSkinManager.getSkinnedString(13164));
				}
				else
				{
					setTitle(CSkinManager.getSkinnedString(13164));
				}
			}
			else
			{
				mListView.setItemsCanFocus(true);
				b.setVisibility(View.GONE);
			
				if (m_tvTitle != null)
				{
					m_tvTitle.setText(CSkinManager.getSkinnedString(13181));
				}
				else
				{
					setTitle(CSkinManager.getSkinnedString(13181));
				}
			}		
			
			String szAlbumArtFilePath = "";
			Bitmap bmpTemp = null;
			
			
			// 7: album image path
			szAlbumArtFilePath = mCF.Pellatia_Command_GetTrackInfo(m_iTrackId, 7, szAlbumArtFilePath);
			
			
			// An empty path skips decoding, and a path that fails to decode also leaves bmpTemp
			// null, so both cases fall back to the default thumbnail.
			if (szAlbumArtFilePath.length() != 0)
			{
				bmpTemp = BitmapFactory.decodeFile(szAlbumArtFilePath);
			}
		
			Bitmap bmpScaled;
			if (bmpTemp != null)
		    {
		    	bmpScaled = Bitmap.createScaledBitmap(bmpTemp, CTrackInfo.getThumbnailWidth(this), CTrackInfo.getThumbnailHeight(this), true);
		    	// createScaledBitmap can return the source itself when the size already matches,
		    	// so the source is recycled only when a new bitmap was made.
		    	if (bmpScaled != bmpTemp)
		    	{
		    		bmpTemp.recycle();
		    	}
		    }
		    else
		    {
		    	bmpScaled = Bitmap.createBitmap(CTrackInfo.GetDefaultAlbumArtThumbnail(this));
		    }
			
			mListAdapter = new TrackListAdapter(this, bmpScaled);
			setListAdapter(mListAdapter);
			RatePlayer.incrementScore(myPreference, this);
		}
		else
		{
			// Reset so the static count does not keep a previous instance's value.
			mListSize = 0;
			Intent intent = new Intent(this, PlayerUI.class);
			setResult(BM_CODE_NO_ITEM, intent);
			finish();
		}
	}
	
	/**
	 * Adapts the static lists to rows; being static, it reads the mode and lists from BookmarkUI's
	 * static fields rather than from an instance.
	 */
	private static class TrackListAdapter extends BaseAdapter 
	{		
	    private LayoutInflater mInflater;
	    private Bitmap mAlbumArtBmp; 
	    
	    public TrackListAdapter(Context context, Bitmap bmpAlbumArt) 
	    {
	        mInflater = LayoutInflater.from(context);
	        mAlbumArtBmp = bmpAlbumArt;
	    }

	    public int getCount() {
	        return arrIsRecSelected.size();
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View _cv, ViewGroup parent) 
	    {
	
	    	View cv = _cv;
	        ViewHolder holder;
	        	        
	        if (cv == null) 
	        {
	            cv = mInflater.inflate(R.layout.fav_tracklist, null);	            
	            holder = new ViewHolder();
	            holder.chkbox = (CheckBox) cv.findViewById(R.id.favadd_checkbox);
	            holder.Title = (TextView) cv.findViewById(R.id.favadd_title);
	            holder.Title.setTextColor(CSkinManager.getObj(null).getSkinColor(4516));
	            holder.Image = (ImageView) cv.findViewById(R.id.favadd_image);
	            cv.setTag(holder);
	        } 
	        else 
	        {
	            holder = (ViewHolder) cv.getTag();
	        }
	        
	        holder.Title.setGravity(Gravity.CENTER_VERTICAL);
	    	
	    	if(m_iBookmarkMode == BM_MODE_REMOVE)
	        {	
				holder.chkbox.setVisibility(View.VISIBLE);
		        // Recycled views keep the last row's checkbox state, so each one is reset from the
		        // flag for this position.
		        holder.chkbox.setChecked(arrIsRecSelected.get(position));
		        
		        if (position == 0)
		        {
		        	holder.Title.setText(CSkinManager.getSkinnedString(13307));
		        }
		        else
		        {
		        	holder.Title.setText(CTrackInfo.GetTimeStringFromBookmarkName(m_ActiveList.get(position)));
		        }
	        }
	        else
	        {
	        	holder.Title.setText(CTrackInfo.GetTimeStringFromBookmarkName(m_ActiveList.get(position)));
	        	// INVISIBLE rather than GONE keeps the checkbox's space in the row layout.
	        	holder.chkbox.setVisibility(View.INVISIBLE);
	        }
	        
	        holder.Image.setImageBitmap(mAlbumArtBmp);	        
	        
	        return cv;
	    }	    

	}
	
	static class ViewHolder 
	{
		CheckBox chkbox;
        TextView Title;
        ImageView Image;
    }
	
	@Override
	protected void onResume() 
	{
		COptionMenuMain.setOrientation(this);	    		
		PreferencesUI.applyTheme(this);
		AudioService.registerForTimer(this);
		super.onResume();
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, PlayerUI.class);
		// Returns the tapped row's bookmark name and the track id to the caller under
		// BM_CODE_SUCCESS.
		intent.putExtra("BookmarkName",m_ActiveList.get(position));		
		intent.putExtra("lptTrackId", m_iTrackId);
		setResult(BM_CODE_SUCCESS, intent);
		finish();
	}
	
	@Override
	public void alertCallBack(String szData, int iID) 
	{
		// 41: sleep timer expired
		if (iID == 41) 
		{
			Intent mIntent=new Intent(); 
			PreferenceManagerEx.setTimerFlag(myPreference, false);
			setResult(1006, mIntent);
			finish();
		}
		// 40: track changed
		else if(iID == 40)
		{			
			setResult(RESULT_CANCELED); // Notify parent that track has been changed
			finish(); // Close current activity
		}
	}
	
	@Override
	public boolean onSearchRequested() 
	{
		return false;
	}
	
	private void setupNavigationBar()
	{
		m_tvTitle = (TextView)findViewById(R.id.generic_tv_title);
		COptionMenuMain.setupBackButton(this);
		COptionMenuMain.hideMenuButton(this);
		COptionMenuMain.hideOpenMenuButton(this);
	}	
}
