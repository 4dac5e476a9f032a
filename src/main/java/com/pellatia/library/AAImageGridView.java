/*
 * Shows one page of image search results as a grid of thumbnails and returns the image the user
 * picks to the activity that started it. The page's count, semicolon-separated paths and titles
 * arrive in the intent and are cached in SharedPreferences under keys suffixed with the page
 * number, so revisiting a page reads the cache instead. DisplayImageAsync decodes and scales each
 * path into BitmapFiles in order and refreshes ImageAdapter after each one; the adapter binds
 * bitmap i and title i to cell i. Next opens another instance of this activity for the following
 * page (or starts a download), and selections are passed back through each page's result. Several
 * fields are static and so shared by every open page, which is why onResume restores Num_Images.
 */
package com.pellatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatia.empNew.R;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.IconContextMenu;
import com.pellatia.utils.ImageDownloadTask;
import com.pellatia.utils.PreferenceManagerEx;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AAImageGridView extends Activity implements IAlertCallback
{
	/**
	 * Every holder bound in getView is appended here, so it grows with each bind, including
	 * rebinds of recycled views.
	 */
	private static List<GridViewHolder>  HolderList;
	/**
	 * Display height and width, read once in onCreate; thumbnails and cell layout params are both
	 * these values divided by ImageViewFactor.
	 */
	private static int DisplayHeight;
	private static int DisplayWidth;
	/**
	 * Full-size bitmap recycled in onActivityResult when both codes are 0.
	 */
	static Bitmap FullImageView;
	static String DisplayImage = "DisplayFullImage";
	/**
	 * Image count for the visible page; static, so a newly started page overwrites it and the
	 * adapter's getCount and the loader's loop both read it.
	 */
	public static int Num_Images;
	/**
	 * Static grid reference, used by DisplayImageAsync to reach the adapter for refreshes.
	 */
	private static GridView ImageGrid;		
    /**
     * Semicolon-separated image paths for this page, from the intent or the page cache; split into
     * ImageList.
     */
    public String m_CurrentViewImagePath = null;
    public String m_CurrentViewImageTitles =  null;    
    static File StoredBitmapsDir;
    static List<File> newFileList;
    private static Bitmap imageBitmap;
    private static Button m_b_page_idx;
    private static GridViewHolder holder;
    private static List<Boolean> imageIndex;      // This will hold whether the image has been loaded or not
    /**
     * Set to 0 while thumbnails are loading and to 1 in onPostExecute; the Prev and Next buttons
     * and the Back shortcut only act when it is 1.
     */
    public int m_iAllowProcess = 1;    
    /**
     * Download task started by Next when the next page is not cached; cancelled in onPause.
     */
    ImageDownloadTask  idTask = null;
    /**
     * Divisor for thumbnail and cell size: with 2, a 480x800 display gives 240x400 cells.
     */
    int ImageViewFactor = 2;
    /**
     * Counts non-empty paths processed by the loader, whether or not they decoded.
     */
    int TotalImageCounts = 0;
    int SelectedIndex = 0;
    Display display;
    ImageButton m_ibPrev_pg_srch;
    ImageButton m_ibNext_pg_srch;
    /**
     * Search index of this page; each page spans 4, so index 8 is page 2 and Next passes index +
     * 4.
     */
    public int m_iOnSearchPageIdx;
    
    // Handle to SharedPreferences for this app    
    SharedPreferences myPreference;
    
    String m_szAlbumStr;
    String m_szTitle;
    int m_iTrackId;
    List<Bitmap> BitmapFiles;
    Context m_cContext;
    
    String[] ImageList;  // Paths of the images to display     
    String[] ImageTitleList;  // Titles corresponding to the images in ImageList 
    
    /**
     * Used both as intent extra keys and, with "_<page>" appended, as SharedPreferences keys for a
     * cached page.
     */
    public static String STR_IMAGE_COUNT = "AA_COUNT";
    public static String STR_IMAGES_PATH = "AA_PATHS";
    public static String STR_IMAGES_PREV_PATH = "AA_PREV_PATHS";
    public static String STR_IMAGES_NEXT_PATH = "AA_NEXT_PATHS";
    public static String STR_SELECTED_IMAGE_PATH = "AA_SEL_PATH";
    public static String STR_IMAGES_TITLE = "AA_WxH";
    public static String STR_IMAGES_PREV_TITLE = "AA_PREV_WxH";
    public static String STR_IMAGES_NEXT_TITLE = "AA_NEXT_WxH";
    /**
     * Extra holding the search index, and prefix of the "search_page_no_<page>" boolean that marks
     * a page as cached.
     */
    public static String STR_PAGE_NO= "search_page_no";
    public static String STR_MAX_PAGE_SEARCH = "max_searched_page";
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Intent m_intent  = getIntent();
        // A missing count yields 0, which ends the activity without building the grid.
        Num_Images = m_intent.getIntExtra(STR_IMAGE_COUNT, 0);
        if (Num_Images == 0)
        {
        	CTrackInfo.logData("No Images to display");
        	finish();
        }
        else
        {
	        // Buttons and the Back shortcut stay inert until loading finishes.
	        this.m_iAllowProcess = 0;
	        requestWindowFeature(Window.FEATURE_NO_TITLE);//Remove title bar	
	        setContentView(R.layout.aa_imagegrid);
	        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        
	        // Get a handle to the SharedPreferences obj
	        myPreference = PreferenceManager.getDefaultSharedPreferences(this);
	        // Check if this search page is already present in the preferences        
	        m_iOnSearchPageIdx = m_intent.getIntExtra(STR_PAGE_NO,0);
	        // Integer division maps the search index to a page: index 4 gives page 1.
	        int iPageNo = m_iOnSearchPageIdx/4;
	        
	        String szSearchedPageNo = String.format("%s_%d", STR_PAGE_NO, iPageNo);
	        boolean pageAvailable = myPreference.getBoolean(szSearchedPageNo, false);
	        // A cached page takes precedence over the intent's paths and titles, but the count
	        // still comes from the intent and is checked against the cached lists below.
	        if (pageAvailable)
	        {
	        	String szImagesPath = String.format("%s_%d", STR_IMAGES_PATH, iPageNo);
	        	String szImagesTitle = String.format("%s_%d", STR_IMAGES_TITLE, iPageNo);
	        	
	        	// Get the image paths and titles from the preferences        
		        m_CurrentViewImagePath = myPreference.getString(szImagesPath, null);
		        m_CurrentViewImageTitles = myPreference.getString(szImagesTitle, null);
	        }
	        else 
	        {
		        // Get the image paths and titles from the bundle        
		        m_CurrentViewImagePath = m_intent.getStringExtra(STR_IMAGES_PATH);
		        m_CurrentViewImageTitles = m_intent.getStringExtra(STR_IMAGES_TITLE);
		        
		        String szImagesPath = String.format("%s_%d", STR_IMAGES_PATH, iPageNo);
	        	String szImagesTitle = String.format("%s_%d", STR_IMAGES_TITLE, iPageNo);
	        	String szImagesCount = String.format("%s_%d", STR_IMAGE_COUNT, iPageNo);
	        	
		        // We have a new title string, so let's save it to SharedPreferences for later use
				SharedPreferences.Editor ed = myPreference.edit();
				// The first visit stores paths, titles and count so Next from an earlier page can
				// reopen this page without downloading.
				ed.putString(szImagesPath, m_CurrentViewImagePath);
				ed.putString(szImagesTitle, m_CurrentViewImageTitles);
				ed.putInt(szImagesCount, Num_Images);
				ed.putBoolean(szSearchedPageNo, true);
				// commit writes synchronously, so the page is marked cached before the grid is
				// shown.
				ed.commit();
	        }        
	        // Either string missing, from intent or cache, ends the activity before split would
	        // fail.
	        if ((m_CurrentViewImagePath == null) || (m_CurrentViewImageTitles == null))
	        {
	        	finish();
	        	return;
	        }
	        
	        // String.split drops trailing empty entries, so "a;b;" yields 2 items and fails the
	        // count check when 3 were expected.
	        ImageList = m_CurrentViewImagePath.split(";");
	    	ImageTitleList = m_CurrentViewImageTitles.split(";");
	        
	    	int iLen = ImageList.length;
	    	// Paths and titles must both number exactly Num_Images, because the adapter indexes
	    	// both arrays by cell position.
	    	if(iLen != Num_Images)
	    	{
	    		finish(); 
	    	}
	    	else
	    	{
	    		iLen = ImageTitleList.length;
	        	if(iLen != Num_Images)
	        	{
	        		finish(); 
	        	}
	        	else
	        	{
	        		m_iTrackId = m_intent.getIntExtra("lptTrackId", -1);
			    	m_szAlbumStr = m_intent.getStringExtra("lptAlbum");
			    	m_szTitle = m_intent.getStringExtra("lptTitle");
			    	
			        m_cContext = (Context)this;
			        
			        HolderList = new ArrayList<GridViewHolder>();
			        imageIndex = new ArrayList<Boolean>();
			        // Synchronized because the background loader appends while getView reads on
			        // the UI thread.
			        BitmapFiles = Collections.synchronizedList(new ArrayList<Bitmap>()); 
			        newFileList = new ArrayList<File>();        
			        ImageGrid = (GridView) findViewById(R.id.ImageGrid);	
			        ImageGrid.setVisibility(View.VISIBLE);
			        // calculating image size
			        DisplayHeight = display.getHeight();
			        DisplayWidth = display.getWidth();        
			        // Instance of ImageAdapter Class
			        ImageAdapter ia = new ImageAdapter(this);
			        // The adapter starts with no bitmaps; cells fill in as the loader reports
			        // progress.
			        ImageGrid.setAdapter(ia);
			        
			        m_b_page_idx = (Button)findViewById(R.id.page_idx);
			        // Label shows the page number, e.g. search index 8 gives "Page 2".
			        String szNewPageNo = String.format("%s %d", "Page",iPageNo);
			        m_b_page_idx.setText(szNewPageNo);
			        
			        // Let's check if Next Aa should be displayed or not?
			        m_ibNext_pg_srch = (ImageButton)findViewById(R.id.next_aa);
			        // Next is only offered on pages 0 and 1, so at most three pages can be
			        // reached.
			        if (iPageNo < 2)
			        	m_ibNext_pg_srch.setOnClickListener(m_Next_aa_Handler);
			        else
			        	m_ibNext_pg_srch.setVisibility(View.INVISIBLE);
			        
			        // Let's check if Prev Aa should be displayed or not?
			        m_ibPrev_pg_srch = (ImageButton) findViewById(R.id.prev_aa);
			        // Page 0 has no previous page; Prev on later pages just finishes back to the
			        // page that launched this one.
			        if (iPageNo != 0)
			        	m_ibPrev_pg_srch.setOnClickListener(m_Prev_aa_Handler);
			        else
			        	m_ibPrev_pg_srch.setVisibility(View.INVISIBLE);
			        
			        // Taps are handled by each cell's ImageView listener set in getView, not here.
			        ImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		            {
		                @Override
		                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		                {			                	
		                }                
		            });
			        
			        // start AsyncTask
			        if (ImageList.length != 0) 
			        {
			        	// The full path array is passed; the loader reads it up to Num_Images.
			        	new DisplayImageAsync().execute(ImageList);
			        }
	        		// end else part of ImageTitleList
	        	}
	    		// end else part of ImageList
		    }
       }	
       // end else part of  Num_Images        
    }    
    /**
     * Passes results from a later page back up the chain of pages.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A page opened by Next reports a selection with 999; this page forwards the same path,
		// track id and rotation with 999 and finishes, so the choice reaches the first caller. A
		// 9991 result from a later page is not handled, leaving this page on screen.
		if (resultCode == 999)
		{
			String selected_image_path = intent.getStringExtra(STR_SELECTED_IMAGE_PATH);
			int iTrackId = intent.getIntExtra("lptTrackId", -1); 
			int iRotation = intent.getIntExtra("rotation", 0);
			Intent ViewGalleryImage = new Intent();
			ViewGalleryImage.putExtra(STR_SELECTED_IMAGE_PATH, selected_image_path);
			ViewGalleryImage.putExtra("lptTrackId", iTrackId);
			ViewGalleryImage.putExtra("rotation", iRotation);
			setResult(999, ViewGalleryImage);  
			finish();  
		}
		// Result and request code both 0 release the shared full-size bitmap.
		if ((resultCode==0) && (requestCode==0))
		{
			FullImageView.recycle();
		}		
	}    
    @Override
	public void alertCallBack(String szData, int iID) {
		switch(iID) {
			// Callback id 41 passes false to PreferenceManagerEx.setTimerFlag and finishes with
			// result 1006.
			case 41:
			    Intent mIntent = new Intent();
			    PreferenceManagerEx.setTimerFlag(myPreference, false);
			    setResult(1006, mIntent);
				finish();
				break;
				
			default:
				break;
		}		
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// Back on any page after the first, once loading is done, finishes with 9991 like Prev; on
    	// page 0 or during loading only the default key handling applies.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (m_iAllowProcess == 1) && (m_iOnSearchPageIdx != 0))
		{
			Intent i = new Intent();
			setResult(9991, i);
			finish(); 
		}
    	return super.onKeyDown(keyCode, event);
    }   
 
    
    @Override
	protected void onPause()
	{	
		// Stops a next-page download still running when the user leaves.
		if(idTask != null)
		{
			idTask.cancel(true);
		}
		super.onPause();
	}
    
    @Override
	protected void onResume()
	{	
		super.onResume();
		// The count is shared by all pages, so this page's own count is restored on return.
		if (ImageList != null)
			Num_Images = ImageList.length;
		// Register for timer callback 
		AudioService.registerForTimer(this);	
	}
    
    /**
     * Returning false suppresses the search UI.
     */
    @Override
	public boolean onSearchRequested() {
    	return false;
    }
    
    private View.OnClickListener  m_Prev_aa_Handler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishing with 9991 returns to the previous page's instance, whose onActivityResult
			// ignores that code and whose onResume restores its count.
			if (m_iAllowProcess == 1)
			{
				Intent i = new Intent();
				setResult(9991, i);
				finish(); 
			}
		}
    };
    
    
    private View.OnClickListener  m_Next_aa_Handler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (m_iAllowProcess == 1)
			{
				// Example: from search index 4, next index is 8 and next page is 2.
				int iNextPage = m_iOnSearchPageIdx+4;
				int iPageNo = iNextPage/4;
				boolean NextpageAvailable = false;
				
				String szSearchedPageNo = String.format("%s_%d", STR_PAGE_NO, iPageNo);
				NextpageAvailable = myPreference.getBoolean(szSearchedPageNo, false);
				
				// A cached next page is reopened from preferences as a new instance of this
				// activity; otherwise the images are fetched by ImageDownloadTask.
				if (NextpageAvailable)
				{
					Intent i = new Intent();
					i.setClass(m_cContext, AAImageGridView.class);
					String szImagesCount = String.format("%s_%d", STR_IMAGE_COUNT, iPageNo);
					String szImagesPath = String.format("%s_%d", STR_IMAGES_PATH, iPageNo);
					String szImagesTitle = String.format("%s_%d", STR_IMAGES_TITLE, iPageNo);
							
					int iLennext = myPreference.getInt(szImagesCount, 0);
					String szImagePathpref = myPreference.getString(szImagesPath, null);
					String szImageTitlepref = myPreference.getString(szImagesTitle, null);
					i.putExtra(STR_IMAGE_COUNT, iLennext);
					i.putExtra("lptTrackId", m_iTrackId);
					i.putExtra(STR_IMAGES_PATH,szImagePathpref);
					i.putExtra(STR_IMAGES_TITLE,szImageTitlepref);
					i.putExtra("lptTitle",m_szTitle );
					i.putExtra("lptAlbum",m_szAlbumStr);
					// Request code 9993; this page later receives the new page's 999 or 9991
					// result in onActivityResult.
					i.putExtra(STR_PAGE_NO, iNextPage);
					((Activity) m_cContext).startActivityForResult(i, 9993);
				}
				else 
				{
					// The download gets the track id, title, the album string as its URL and the
					// next search index.
					idTask = new ImageDownloadTask(null, m_iTrackId, m_szTitle, null, 0, 0);
        	    	idTask.setContext(m_cContext);
        	    	idTask.setImageUrl(m_szAlbumStr);
        	    	idTask.setSearchPageIdx(iNextPage);
        	       	idTask.execute(m_cContext);
				}
			}
		}
    };
    
    /**
     * Decodes each path off the UI thread and appends one bitmap per position to BitmapFiles, so
     * bitmap i always belongs to ImageList[i].
     */
    public class DisplayImageAsync extends AsyncTask<String, Integer, Void> 
    {	    	
		protected Void doInBackground(String... path) 
		{
			Thread.currentThread().setName("DisplayImageAsyncTask");
			// An entry with an empty path gets a blank bitmap, so every bitmap keeps the index of
			// its path and title.
			for (int i = 0; i < Num_Images; i++) 
			{    		
				// Loop is bounded by Num_Images, which onCreate has checked equals path.length.
				if (path[i].length() != 0) 
				{  
	                Bitmap Image = BitmapFactory.decodeFile(path[i]);                  	                
	                if (Image != null) 
	                {
	                	// calculate icon width and height depending on number of icons per screen for landscape mode
	                    imageBitmap = Bitmap.createScaledBitmap(Image, DisplayWidth / ImageViewFactor, DisplayHeight / ImageViewFactor, true);
	                    // The scaled copy is kept and the full decode recycled, so only
	                    // thumbnail-sized bitmaps stay in memory.
	                    BitmapFiles.add(imageBitmap);                    
	                    publishProgress(i);   
	                    Image.recycle();
	                    imageIndex.add(true);
	                    imageIndex.set(TotalImageCounts, false);
	                    ++TotalImageCounts; // number of images loaded			
	                }
	                else
	                {
	                	// A path that fails to decode still gets a blank bitmap of thumbnail size
	                	// so later positions do not shift.
	                	Bitmap emptybitmap = Bitmap.createBitmap(DisplayWidth / ImageViewFactor, DisplayHeight / ImageViewFactor, Bitmap.Config.RGB_565);	  
                        BitmapFiles.add(emptybitmap);
                        publishProgress(i); 
                        imageIndex.add(true);
                        imageIndex.set(TotalImageCounts, false);
                        ++TotalImageCounts;		                    	                        
	                }
				}//end if				
				else
				{
					BitmapFiles.add(Bitmap.createBitmap(DisplayWidth / ImageViewFactor, DisplayHeight / ImageViewFactor, Bitmap.Config.RGB_565));
					publishProgress(i);
				}
			}//end for
			return null;
		}
	    
		/**
		 * Runs on the UI thread after every path is processed; a final refresh, then buttons and
		 * Back become active.
		 */
		protected void onPostExecute(Void result) {
	    	ImageAdapter temp = (ImageAdapter) ImageGrid.getAdapter();
	    	temp.notifyDataSetChanged();        
			
			m_iAllowProcess = 1;
	    }
		
	    /**
	     * Runs on the UI thread after each appended bitmap, so thumbnails appear one by one.
	     */
	    protected void onProgressUpdate(Integer... progress) 
	    {	    	
	    	// reference the grid's adapter
	    	ImageAdapter temp = (ImageAdapter) ImageGrid.getAdapter();

	    	temp.notifyDataSetChanged();
	    }
	}

   
    
    
    public class ImageAdapter extends BaseAdapter
    {
        Context mContext;

        public ImageAdapter(Context c) 
        {
            mContext = c;                    
        }
       
        /**
         * Reads the static count, so it reflects whichever page last set Num_Images.
         */
        public int getCount() 
        {
            return Num_Images;
        }
       
        public long getItemId(int position) 
        {
            return position;
        }
       
        public Object getItem(int position) 
        {
            return position;
        }

        /**
         * Binds cell position to its title and, once loaded, its thumbnail, and sets the tap and
         * long-press handlers for that cell.
         */
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            View view = null;
            // Positions past the count return null instead of a view.
            if (position >= Num_Images) 
            {
                CTrackInfo.logData("---->AAIGV=getView, position >= Num_Images");
            } else 
            { 
                // Standard holder reuse: a new view is inflated and tagged with its holder, a
                // recycled one gives its holder back via getTag.
                if (convertView == null) 
                {  
                    convertView = getLayoutInflater().inflate(R.layout.aa_grid_layout, null);
                    holder = new GridViewHolder();
                    holder.imageV = (ImageView) convertView.findViewById(R.id.thumbimage);
                    holder.checkboxV = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
                    holder.checkboxV.setVisibility(View.GONE);
                    holder.textV = (TextView) convertView.findViewById(R.id.itemTextView);
                    holder.Rotation = 0;
                    convertView.setTag(holder);
                } else 
                { 
                    holder = (GridViewHolder) convertView.getTag();
                }
                HolderList.add(holder);
                
                RelativeLayout.LayoutParams params;
                int iHeight;
    			int iWidth;
    			
                // Both orientation branches give the same size: half the display in each dimension
                // with ImageViewFactor 2.
                int iCurOrientation = display.getOrientation();
				if(iCurOrientation == Surface.ROTATION_270 || iCurOrientation == Surface.ROTATION_90) 
    			{
    				iHeight = DisplayHeight/ImageViewFactor;
    				iWidth = DisplayWidth/ImageViewFactor;
    			}
    			else
    			{
    				iHeight = DisplayHeight/ImageViewFactor;
    				iWidth = DisplayWidth/ImageViewFactor;
    			}
    			
    			// Cell size matches the thumbnail size created by the loader.
    			params = new RelativeLayout.LayoutParams(iWidth, iHeight);
    			holder.imageV.setLayoutParams( params ); 		
                
                // Set IDs for ImageView and CheckBox
                holder.imageV.setId(position);
                holder.checkboxV.setId(position);
                SelectedIndex = position; 
                
                // The view id set above carries the position into the click handlers, which use it
                // to index ImageList and BitmapFiles.
                String text = ImageTitleList[position];
                
                CTrackInfo.logData("---->AAIGV=getView, text="+text);
                holder.textV.setText(text);
                
                CTrackInfo.logData("---->AAIGV=getView, BitmapFiles.size()="+BitmapFiles.size()+", position="+position);
                // Until the loader has appended bitmap number position, this cell gets no new
                // image here.
                if (BitmapFiles.size() > position) 
                {
                	CTrackInfo.logData("---->AAIGV=getView, BitmapFiles.size()>position");
                    // check if this image already loaded or not
                    holder.imageV.setImageBitmap(BitmapFiles.get(position));
                    // The stored bitmap is unrotated, so the cell's angle starts again at 0.
                    holder.Rotation = 0;
                } 
                else
                {
                	CTrackInfo.logData("---->AAIGV=getView, ELSE OF BitmapFiles.size()>position");
                	
                	
                    if (Num_Images == 0) 
                    {
                    	CTrackInfo.logData("---->AAIGV=getView, ELSE 1 OF BitmapFiles.size()>position");
                        if (position < ImageViewFactor * 2) 
                        {
                        	CTrackInfo.logData("---->AAIGV=getView, ELSE 2 OF BitmapFiles.size()>position"); 
                            holder.imageV.setImageResource(R.drawable.albumart);   
                        }
                    }
                }
                // Tagging the ImageView with its holder lets the click handlers read and update
                // Rotation.
                holder.imageV.setTag(holder);
                
                // Tapping a thumbnail returns its path, the track id and the cell's current
                // rotation with result 999 and finishes this page.
                holder.imageV.setOnClickListener(new View.OnClickListener() {			
    				@Override
    				public void onClick(View v) {														
    					final int id = v.getId();
    					GridViewHolder gvh = (GridViewHolder) ((ImageView)v).getTag();
    					
    					Intent ViewGalleryImage = new Intent();
    					ViewGalleryImage.putExtra(STR_SELECTED_IMAGE_PATH, ImageList[id]);	
    					ViewGalleryImage.putExtra("lptTrackId", m_iTrackId);    
    					ViewGalleryImage.putExtra("rotation", gvh.Rotation);  					
    		    		setResult(999, ViewGalleryImage);    
    		    		finish();
    				}
                });
                
                // Long press offers rotation choices for the thumbnail; the chosen angle is stored
                // in the holder and returned on tap.
                final View.OnLongClickListener m_RotationMenuHandler = new View.OnLongClickListener() {
        			public boolean onLongClick(View v) {
        				final View vtemp = v;
        				final int id = v.getId();
        				IconContextMenu iconContextMenu = new IconContextMenu((Activity)mContext,10);
        				Resources res = mContext.getResources(); 
        				String[] saActiveList  = res.getStringArray(R.array.strarrRotateCoverArt);
        				// Menu item ids are array indexes, so the first three entries map to cases
        				// 0, 1 and 2 below.
        				for (int i = 0; i < saActiveList.length; i++) {
        					iconContextMenu.addItem(res, saActiveList[i], -1 , i);
        				}
        				// handle menu items  clicks
        				iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {

        					public void onClick(int menuId) {  
        						GridViewHolder gvh = (GridViewHolder) ((ImageView)vtemp).getTag();
        						int lastrotation = gvh.Rotation; 
        	                    // Always rotates the unrotated bitmap from BitmapFiles by the
        	                    // total angle, so repeated rotations do not compound and
        	                    // BitmapFiles itself is not changed.
        	                    Bitmap bitmapOrg = BitmapFiles.get(id);        	                    
        	            		Matrix matrix = new Matrix();
        	            		int width = bitmapOrg.getWidth();
        	            		int height = bitmapOrg.getHeight();
        	            		int newWidth = bitmapOrg.getWidth();
        	            		int newHeight = bitmapOrg.getHeight();
        	            		// calculate the scale
        	            		float scaleWidth = ((float) newWidth) / width;
        	            		// New size equals old size, so both scale factors are 1 and the
        	            		// matrix in effect only rotates.
        	            		float scaleHeight = ((float) newHeight) / height;
        	            		// resize the bit map
        	            		matrix.postScale(scaleWidth, scaleHeight);
        	            		// rotate the Bitmap
        	            		
        	                	switch(menuId){
        	                	// Angles accumulate, e.g. a cell at 270 rotated by 180 reaches 450
        	                	// and wraps to 90; any other menu id leaves the angle unchanged
        	                	// but still redraws.
        	                	case 0: //rotate 90 degree
        	                		lastrotation += 90;
        	                		break;
        	                	case 1: //rotate 180 degree
        	                		lastrotation += 180;
        	                		break;
        	                	case 2: //rotate 270 degree
        	                		lastrotation += 270;
        	                		break;         	                		
        	                	}
        	                	
        	                	// One subtraction is enough because the previous angle is below
        	                	// 360 and the most added is 270.
        	                	if(lastrotation >= 360)
        	                		lastrotation -= 360;
        	                    // recreate the new Bitmap
        	                    matrix.postRotate(lastrotation);
        	                    // A 90 or 270 degree rotation swaps the bitmap's width and height,
        	                    // while the ImageView keeps its fixed layout size.
        	                    Bitmap resizedBitmap = Bitmap.createBitmap( bitmapOrg, 0, 0,
        	                            width, height, matrix, true); 
        	                    ((ImageView) vtemp).setImageBitmap(resizedBitmap);
        	                    // Stored angle is in degrees, 0 to 270, and goes back to the
        	                    // caller as the "rotation" extra.
        	                    gvh.Rotation = lastrotation;
        	                    ((ImageView) vtemp).setTag(gvh);
        					}
        				});
        				// create and show AlertDialog
        				iconContextMenu.createMenu(CSkinManager.getSkinnedString(13430), -1).show();                	
        				// Consume the event
        				return true;
        			}
        		};	
    			// set the callback
    			holder.imageV.setOnLongClickListener(m_RotationMenuHandler);

                // The inflated or recycled view is returned only for positions within the count.
                view = convertView;
            }
            return view;
        }       
    }
    
 // single cell of the grid view
    class GridViewHolder {
    	CheckBox checkboxV;
        ImageView imageV;
        TextView textV;
        /**
         * Clockwise angle applied to this cell's thumbnail, reset to 0 whenever a stored bitmap is
         * bound.
         */
        int Rotation;
    }
}
