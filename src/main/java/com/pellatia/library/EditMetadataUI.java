/*
 * Screen for viewing and editing one track's metadata and album art, where the track id arrives in
 * the "lptTrackId" intent extra. onCreate loads the track into a CTrackInfo through
 * CCommandFramework, and Show builds the layout from it: art, file path, secondary details and
 * four editable fields for title, artist, album and genre. The update button starts ATaskUpdateDB,
 * which writes back only the fields that differ from the loaded values, re-sorts, and finishes
 * with result 999 when something changed. Album art replaced through a picker is applied in
 * onActivityResult, which also reports 999 to the caller.
 */
package com.pellatia.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.empNew.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.ExternalAALoader;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;

import java.io.File;
import java.text.DecimalFormat;

public class EditMetadataUI extends Activity implements IAlertCallback{
	
	/** Current title text*/
	private String mTitle;
	
	/** Current title image resource*/
	private int mTitleImage = -1;
	
	ImageView m_ivAA;
	EditText m_etTitle;
	EditText m_etArtist;
	EditText m_etAlbum;
	EditText m_etGenre;
	
	/** Handle to the context to be used now and later*/
	private Context mContext;
	
	/** Handle to the Command Frame Work*/
	private CCommandFramework mCF;
	
	/** Track Id to be used in Pellatia calls*/
	private int mTrackId;
	
	/** Some more properties of to be used now and later*/
	int mAAViewWidth;
	/**
	 * Both hold half of the screen size. Show uses the smaller one as a square art size, while
	 * onActivityResult reloads art at the full width by height.
	 */
	int mAAViewHeight;
	
	/** Shared preference*/
	SharedPreferences myPreference;
	
	/** Handle to the TrackInfo present*/
	private CTrackInfo mTrackInfo;	
	
	/**
	 * Stays null until the art is long-pressed, so onPause checks it before stopping a download.
	 */
	ExternalAALoader AlbumArtLoader = null;
	
	/**
	 *	 Called when this Activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		mTitle = CSkinManager.getSkinnedString(13322);
		mContext = this;
		mTitleImage = 2281;
		// With no extra the id falls back to 0.
		mTrackId = getIntent().getIntExtra("lptTrackId", 0);
		mTrackInfo = new CTrackInfo();
		// The object is cleared and given the id before the framework fills it, so fields the call
		// leaves unset stay at their cleared values.
		mTrackInfo.clear();
		mTrackInfo.m_iTrackId =  mTrackId;
		mCF = new CCommandFramework();
		mCF.Pellatia_Command_GetTrackInfo(mTrackId, mTrackInfo);    
		mAAViewWidth = (CTrackInfo.getScreenWidth(mContext) / 2) ;
		mAAViewHeight = (CTrackInfo.getScreenHeight(mContext) / 2) ;		
		myPreference = PreferenceManager.getDefaultSharedPreferences(mContext);			
		CSkinManager.getObj(this); 	
		// Called last because Show reads mTrackInfo, mCF and the art view sizes set above.
		Show();
    }
	
	/**
	 * Picks the 1024-based unit from the base-1024 logarithm, truncated. For 1536 bytes,
	 * log10(1536)/log10(1024) is about 1.06, giving group 1 and 1536/1024 = "1.5 KB"; 500 bytes
	 * gives group 0 and "500 B". Zero or negative sizes return "0".
	 */
	public static String getSizeString(long size) {
	    String s = "";
	    if (size<=0) s = "0";
	    else {
	    String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    s= new StringBuilder(String.valueOf(new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)))).append(" ").append(units[digitGroups]).toString();
	    } 
	    return s;
	}

	public void Show()
	{
		String szTemp = "";
		// Single-element out-parameter reused for each integer read below, so each call overwrites
		// the previous value.
		int iaTemp[] = new int[1];
		setContentView(R.layout.edit_meta_main);
		
		TextView tv = (TextView)findViewById(R.id.em_tv_titleText);
		tv.setText(mTitle);
		ImageView ivIcon = (ImageView)findViewById(R.id.em_iv_titleIcon);
		if(mTitleImage != -1)
			ivIcon.setImageDrawable(CSkinManager.getObj(mContext).getSkinDrawable(mTitleImage));
		else
			ivIcon.setVisibility(View.GONE);		

		m_ivAA = (ImageView) findViewById(R.id.em_iv_aa);		
		// Takes the smaller half-dimension so the art is square and fits either way. On a 1080 by
		// 1920 screen both sides become 540.
		int iAAWnH = (mAAViewHeight > mAAViewWidth ) ? (mAAViewWidth) : (mAAViewHeight);
		Bitmap bmpTemp = ImageViewEffect.getAlbumArtImage(this,mCF, mTrackId, iAAWnH, iAAWnH);						
		m_ivAA.setImageBitmap(bmpTemp);
		ViewGroup.LayoutParams lp = m_ivAA.getLayoutParams();
		// The view is sized to the bitmap actually returned, not to the requested size.
		lp.width = bmpTemp.getWidth();
		lp.height = bmpTemp.getHeight();
		m_ivAA.setLayoutParams(lp);

		// Copied into a final local so the long-click listener can capture it.
		final int aaSize = iAAWnH;
		m_ivAA.setOnLongClickListener(new View.OnLongClickListener() {            
			@Override
			public boolean onLongClick(View v) {				
				// A new loader is created on each long press, and the field keeps only the latest
				// one for onPause to stop.
				AlbumArtLoader  = new ExternalAALoader(m_ivAA, EditMetadataUI.this, mTrackId,mTrackInfo.m_sTitle,mTrackInfo.m_sAlbum,mCF,aaSize,aaSize);
				return true;
			}
		});
		
		// 10: file path of the track
		szTemp = mCF.Pellatia_Command_GetTrackInfo(mTrackId, 10, szTemp);
		String szSecodaryMetaInfo = szTemp;
		TextView tv1 = (TextView)findViewById(R.id.em_tv_path);
		tv1.setText(szSecodaryMetaInfo);
		// File.length returns 0 for a missing file, so a bad path shows "0" as the size.
		File f = new File(szTemp);
		szTemp = getSizeString(f.length());
				
		// The secondary text is built line by line: total time, file size, then the framework
		// values read below, each ending in a newline.
		szSecodaryMetaInfo = mTrackInfo.getTotalTime()+"\n"+szTemp+"\n";
		szTemp = mCF.Pellatia_Command_GetTrackInfo(mTrackId, 19, szTemp);
		szSecodaryMetaInfo += szTemp +"\n";
		mCF.Pellatia_Command_GetTrackInfo(mTrackId, 14, iaTemp);		
		szSecodaryMetaInfo += iaTemp[0] + "Hz\n";
		mCF.Pellatia_Command_GetTrackInfo(mTrackId, 16, iaTemp);		
		// Integer division by 1000 drops the remainder, so 320500 shows as "320kbps".
		szSecodaryMetaInfo += iaTemp[0]/1000 + "kbps\n";
		mCF.Pellatia_Command_GetTrackInfo(mTrackId, 15, iaTemp);		
		szSecodaryMetaInfo += iaTemp[0] + "\n";
		TextView tv2 = (TextView)findViewById(R.id.em_tv_sec_info);
		tv2.setText(szSecodaryMetaInfo);		
		tv2.setClickable(false);
		
		//filling of EditText area
		LinearLayout ll = (LinearLayout)findViewById(R.id.em_keyval_title);
		TextView tv3 = (TextView)ll.findViewById(R.id.em_tv_genKey);
		tv3.setText(CSkinManager.getSkinnedString(13466));
		m_etTitle = (EditText)ll.findViewById(R.id.em_et_genValue);
		m_etTitle.setText(mTrackInfo.m_sTitle);
		
		LinearLayout ll1 = (LinearLayout)findViewById(R.id.em_keyval_artist);
		TextView tv4 = (TextView)ll1.findViewById(R.id.em_tv_genKey);
		tv4.setText(CSkinManager.getSkinnedString(13459));
		m_etArtist = (EditText)ll1.findViewById(R.id.em_et_genValue);
		m_etArtist.setText(mTrackInfo.m_sArtist);

		LinearLayout ll2 = (LinearLayout)findViewById(R.id.em_keyval_album);
		TextView tv5 = (TextView)ll2.findViewById(R.id.em_tv_genKey);
		tv5.setText(CSkinManager.getSkinnedString(13458));
		m_etAlbum = (EditText)ll2.findViewById(R.id.em_et_genValue);
		m_etAlbum.setText(mTrackInfo.m_sAlbum);

		LinearLayout ll3 = (LinearLayout)findViewById(R.id.em_keyval_genre);
		TextView tv6 = (TextView)ll3.findViewById(R.id.em_tv_genKey);
		tv6.setText(CSkinManager.getSkinnedString(13464));
		m_etGenre = (EditText)ll3.findViewById(R.id.em_et_genValue);
		m_etGenre.setText(mTrackInfo.m_sGenre);
		Button ib = (Button)findViewById(R.id.em_ib_updateMeta);
		ib.setText(CSkinManager.getSkinnedString(13294));
		ib.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View arg0) {					
					// The activity is passed as the task parameter, but the task body reads the
					// outer fields directly.
					new ATaskUpdateDB().execute(EditMetadataUI.this);
				}
			}
		);
		Button ib1 = (Button)findViewById(R.id.em_ib_cancel);
		ib1.setText(CSkinManager.getSkinnedString(13287));
		ib1.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			}
		);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode)
		{
			// Request from a gallery pick that returns a content Uri. The MediaStore data and
			// orientation columns turn it into a file path and rotation for the art setter.
			case 9998:
				//This is case we didnt get the SelectedImagePath as filesystem path
				// but we have got the image Uri in "Uri-content:// format"
				// so we need to convert this to string as file system format
				// using cursor query.
				if (resultCode == RESULT_OK)
				{
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };											
					Cursor cursor = ((Context)EditMetadataUI.this).getContentResolver().query(selectedImage,filePathColumn, null, null, null);         
					// Only the first row is read, since a single picked image yields one row.
					cursor.moveToFirst();											
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String m_szGalleryAAPath = cursor.getString(columnIndex);						

					columnIndex = cursor.getColumnIndex(filePathColumn[1]);
					Integer iOrientation = cursor.getInt(columnIndex);
					cursor.close();
					if (m_szGalleryAAPath.length() != 0) {
						//Now we have the AlbumArtPath of current track
						//and CummandFramework
						//Do the AlbumArt Set
						CTrackInfo.getExternalBitmap(EditMetadataUI.this,mTrackId,mTrackInfo.m_sTitle,m_szGalleryAAPath,mCF,mAAViewWidth,mAAViewHeight,iOrientation);
						// Re-reads the stored art so the view shows what was saved, not the picked
						// file itself.
						Bitmap bmpNew = ImageViewEffect.getAlbumArtImage(this,mCF, mTrackId, mAAViewWidth, mAAViewHeight);						
						m_ivAA.setImageBitmap(bmpNew);
						Toast tst = Toast.makeText(mContext, CSkinManager.getSkinnedString(13185), Toast.LENGTH_SHORT);
						tst.show();
						// Result 999 tells the calling screen that the track changed, the same
						// code the metadata update uses.
						setResult(999);
					}								
				}
				break;
			// Result from AAImageGridView, which reports a chosen path with result code 999.
			case 9993:
				if(resultCode == 999)
				{
					String m_szGalleryAAPath = data.getStringExtra(AAImageGridView.STR_SELECTED_IMAGE_PATH);
					int iTrackId = data.getIntExtra("lptTrackId",-1);
					int iRotation = data.getIntExtra("rotation", 0);
					if (m_szGalleryAAPath.length() != 0) {
						//Now we have the AlbumArtPath of current track
						//and CummandFramework
						//Do the AlbumArt Set
						if(iTrackId == mTrackInfo.m_iTrackId){																		
							CTrackInfo.getExternalBitmap(EditMetadataUI.this,mTrackInfo.m_iTrackId,mTrackInfo.m_sTitle,m_szGalleryAAPath,mCF,mAAViewWidth,mAAViewHeight,iRotation);
							Bitmap bmpNew = ImageViewEffect.getAlbumArtImage(this,mCF, mTrackId, mAAViewWidth, mAAViewHeight);						
							m_ivAA.setImageBitmap(bmpNew);							
							Toast tst = Toast.makeText(mContext, CSkinManager.getSkinnedString(13185), Toast.LENGTH_SHORT);
							tst.show();						
							setResult(999);						
						}
					}
				}
				// Temporary art is removed for every 9993 result, whether or not an image was
				// applied.
				ExternalAALoader.RemoveTempAA(PreferenceManager.getDefaultSharedPreferences(this));	
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * Called when activity is destroyed.
	 */
	@Override	
	protected void onDestroy() 
	{		
		super.onDestroy();

	}

	/*
	 * Called when Key is pressed.
	 */
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{		
		return super.onKeyDown(keyCode, event);
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		COptionMenuMain.setOrientation(this);
		// Registers each time the screen comes to the front, after the orientation is set.
		AudioService.registerForTimer(EditMetadataUI.this);
	}	
	
	/**
	 * Stops any running album art download when the activity is paused.
	 */
	@Override
	protected void onPause()
	{
		if (AlbumArtLoader != null)
			AlbumArtLoader.StopAADownload();
		super.onPause();	
	}	 

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Writes edited metadata off the UI thread while a progress dialog is shown, and returns
	 * whether any field was written.
	 */
	private class ATaskUpdateDB extends AsyncTask <Context, Integer, Boolean> {
		public ProgressDialog dialog;

		@Override
		protected void onPreExecute() {			
			dialog = ProgressDialog.show(EditMetadataUI.this,"", CSkinManager.getSkinnedString(13478));
		}	

		/**
		 * Each field follows the same pattern: compare with the loaded value, write it with its
		 * field code, re-sort with the matching code, and mark a change. Unchanged fields cause no
		 * native call.
		 */
		protected Boolean doInBackground(Context... params) {
			Thread.currentThread().setName("ATaskUpdateDB");
			boolean bChanged = false;
			String szData = m_etTitle.getText().toString();
			// The comparison is case-sensitive, so an edit that only changes letter case is written
			// and re-sorted.
			if(!szData.equals(mTrackInfo.m_sTitle))
			{			
				mCF.Pellatia_Command_Native_SetMetadataField(mTrackId,3,szData);
				mCF.Pellatia_Command_Sort(0);
				bChanged = true;
			}

			szData = m_etArtist.getText().toString();
			if(!szData.equals(mTrackInfo.m_sArtist))
			{				
		  		// When the saved active playlist id is 16, its stored display name is rebuilt with
		  		// the new artist before the write. Album and genre below do the same for ids 17
		  		// and 19.
		  		int playlistid  = LastPlayedTrackInfo.GetInt("PlayListId", myPreference);
		  		if (playlistid == 16) {
		  			UpdatePlaylistName(playlistid, szData); 
		  		}
				mCF.Pellatia_Command_Native_SetMetadataField(mTrackId,1,szData);
				mCF.Pellatia_Command_Sort(1);
				bChanged = true;
			}

			
			szData = m_etAlbum.getText().toString();
			if(!szData.equals(mTrackInfo.m_sAlbum))
			{		
				int playlistid  = LastPlayedTrackInfo.GetInt("PlayListId", myPreference);
		  		if (playlistid == 17) {
		  			UpdatePlaylistName(playlistid, szData); 
		  		}
				
				mCF.Pellatia_Command_Native_SetMetadataField(mTrackId,2,szData);
				mCF.Pellatia_Command_Sort(2);
				bChanged = true;
			}

			
			szData = m_etGenre.getText().toString();
			if(!szData.equals(mTrackInfo.m_sGenre))
			{			
				int playlistid  = LastPlayedTrackInfo.GetInt("PlayListId", myPreference);
		  		if (playlistid == 19) {
		  			UpdatePlaylistName(playlistid, szData); 
		  		} 
				mCF.Pellatia_Command_Native_SetMetadataField(mTrackId,4,szData);
				mCF.Pellatia_Command_Sort(4);
				bChanged = true;
			}

			// True if at least one of the four fields was written.
			return bChanged;
		}	

		protected void onPostExecute(Boolean obj) {
			CTrackInfo.logData("GUIUpdateTask, onPostExecute Start");
			
			// The dialog is dismissed only while still showing, and any exception from dismissing
			// is ignored so finish still runs.
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
					dialog = null;
				} catch (Exception e) {					
				}
			}

			// The success result and toast appear only when something changed. The screen closes
			// in both cases.
			if (obj == true){
				setResult(999);
				Toast tst = Toast.makeText(mContext, CSkinManager.getSkinnedString(13186), Toast.LENGTH_SHORT);
				tst.show();
			}
				finish();
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Maps the playlist id to a name index by subtracting 15, so id 16 reads name 1. Stores
		 * "<name> - <new value>" under "PlayListName" with a synchronous commit.
		 */
		protected void UpdatePlaylistName(int PlaylistID,String szData) {
			 String m_szActivePlayListName = COptionMenuMain.getPlaylistName(PlaylistID - 15); 

			 String szPlaylistName = m_szActivePlayListName + " - " + szData;
			 SharedPreferences.Editor ed = myPreference.edit(); 
			 ed.putString("PlayListName", szPlaylistName);
			 ed.commit();
		}
	}

	@Override
	public void alertCallBack(String szData, int iID) {
		 // Only alert id 41 is handled: the timer flag is cleared, result 1006 is returned with an
		 // empty intent, and the screen closes. Other ids are ignored.
		 if (iID == 41) {
			 Intent mIntent = new Intent();
			  PreferenceManagerEx.setTimerFlag(myPreference,false);
		      setResult(1006, mIntent);
		      finish();  			 
		 }
	}
}
