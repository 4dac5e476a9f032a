/*
 * Shows the current track's lyrics full screen, highlighting and scrolling to the line that
 * matches the playback position. onCreate reads the track id and a Messenger to the audio service
 * from the intent, then builds the play, previous and next controls around that Messenger. Show
 * loads the lyrics into static arrays through initLyricsModule and starts an AsyncTask that
 * rebuilds the highlighted text through getLyrics about every two seconds. The lyrics state is
 * static and shared by every instance: resetLyrics clears it, and alertCallBack with id 40 reloads
 * it for a new track. The update loop ends once m_bStop or m_bForceStop becomes true.
 */
package com.pellatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellatia.clickhandlers.NextTrackClickHandler;
import com.pellatia.clickhandlers.PlayClickHandler;
import com.pellatia.clickhandlers.PrevTrackClickHandler;
import com.pellatia.empNew.R;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.ExternalLyricsLoader;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;

public class LyricsUI extends Activity implements IAlertCallback {
	SharedPreferences m_Pref;
	/**
	 * Set true in onStop, on the back key and on alert 41; once true, the update loop exits and
	 * onPostExecute finishes the activity.
	 */
	private boolean m_bStop = false;
	/**
	 * Static flag that ends the update loop without finishing the activity; StartLyricsThread
	 * clears it before each new task.
	 */
	public static boolean m_bForceStop = false;
	
	private static CCommandFramework mCF;
	private static int mTrackId;
	/**
	 * Parallel to mLyricsTimeArray: slot 0 is an empty placeholder with time 0, and slots 1..N
	 * hold the parsed entries.
	 */
	private static String[] mLyricsArray = null;
	private static int[] mLyricsTimeArray = null;
	
	public static int mLyricsExtracted = 0; //0-todo(Extract);1:Done;-1:NotAvailable
	public static String STR_SEPARATOR_NEW_LINE = "\n\n";
	/**
	 * The active line is wrapped in this marker and STR_SEPARATOR_ACTIVE_END by getLyrics, then
	 * both are replaced with HTML tags in onProgressUpdate.
	 */
	public static String STR_SEPARATOR_ACTIVE_START = "\b";
	public static String STR_SEPARATOR_ACTIVE_END = "\t";
	
	TextView m_tvHeading;
	TextView m_tvLyrics;
	ScrollView m_svRoot;
	PlayClickHandler m_PlayBtnHandler;
	PrevTrackClickHandler m_PrevBtnHandler;
	NextTrackClickHandler m_NextBtnHandler;
	ImageButton m_ibPlay;
	Messenger m_msngerService;
	TextView m_tvElapsedTime;
	/**
	 * Position in milliseconds last chosen on the seek bar, sent to the service as the resume time
	 * when the touch is released.
	 */
	int m_iProgress;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		
		m_Pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		Intent intent = getIntent();
		mTrackId = intent.getIntExtra("lptTrackId",0);
		// Requires the intent to carry extras; the same Messenger is handed to all three click
		// handlers and used by the seek bar.
		m_msngerService = (Messenger) intent.getExtras().get("TempMsnger");
		mCF = new CCommandFramework();
		CSkinManager.getObj(this);
		setupControls();	
		Show();
	}
	private void setupControls() {
		setContentView(R.layout.lyrics);
		
		RelativeLayout rlRoot = (RelativeLayout)findViewById(R.id.lyrics_rl_root);
		rlRoot.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2076));
		
		m_tvLyrics = (TextView)findViewById(R.id.lyrics_tv_data);
		m_svRoot = (ScrollView)findViewById(R.id.lyrics_scroll);
		
		
		RelativeLayout rlControls = (RelativeLayout)findViewById(R.id.lyrics_rl_control_root);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlControls.getLayoutParams();
		// The control strip takes 20% of the screen height; for example, a 1920 px screen gives
		// 384 px.
		lp.height  = (int) (0.2f * CTrackInfo.getScreenHeight(LyricsUI.this));
		rlControls.setLayoutParams(lp);
		
		//Play button
		m_PlayBtnHandler = new PlayClickHandler(this,m_Pref);
		m_PlayBtnHandler.setMessanger(m_msngerService);
		m_PlayBtnHandler.setCallback(LyricsUI.this);
		m_ibPlay = (ImageButton) findViewById( R.id.pellatia_ib_play );
		m_ibPlay.setOnClickListener( m_PlayBtnHandler );
		m_ibPlay.setVisibility(View.VISIBLE);
		
		//Prev button
		m_PrevBtnHandler = new PrevTrackClickHandler(this, m_Pref);
		m_PrevBtnHandler.setMessanger(m_msngerService);
		ImageButton m_ibPrev = (ImageButton) findViewById( R.id.pellatia_ib_prev );
		m_ibPrev.setOnClickListener( m_PrevBtnHandler );
		m_ibPrev.setVisibility(View.VISIBLE);
		m_ibPrev.setImageDrawable(CSkinManager.getObj(LyricsUI.this).getSkinDrawable(2352));
		
		//Next button
		m_NextBtnHandler = new NextTrackClickHandler(this, m_Pref);
		m_NextBtnHandler.setMessanger(m_msngerService);
		ImageButton m_ibNext = (ImageButton) findViewById( R.id.pellatia_ib_next );
		m_ibNext.setOnClickListener( m_NextBtnHandler );
		m_ibNext.setVisibility(View.VISIBLE);
		m_ibNext.setImageDrawable(CSkinManager.getObj(LyricsUI.this).getSkinDrawable(2256));
		
		ImageButton ibTemp = (ImageButton) findViewById( R.id.pellatia_ib_nextFolder );
		ibTemp.setVisibility(View.GONE);
		ImageButton ibTemp1 = (ImageButton) findViewById( R.id.pellatia_ib_prevFolder );
		ibTemp1.setVisibility(View.GONE);
		TextView tvTotal = (TextView) findViewById( R.id.pellatia_tv_timeTotal );
		tvTotal.setVisibility(View.GONE);
		m_tvElapsedTime = (TextView) findViewById( R.id.pellatia_tv_timeElapsed );
		m_tvElapsedTime.setVisibility(View.GONE);
		final SeekBar sbTemp = (SeekBar) findViewById( R.id.pellatia_sb_progress );
		sbTemp.setVisibility(View.GONE);
		if ( sbTemp != null )
		{

			sbTemp.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener() {
				
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					// Sends the position recorded by onProgressChanged, not the bar's position
					// read at release time.
					int ms = m_iProgress;
					perform_PlayFrom( ms );
					String s = CTrackInfo.msToString(ms);
					m_tvElapsedTime.setText( s );
				}
				
				
				private void perform_PlayFrom(int ms) {
					try 
					{
						// 19: play-from command for the audio service
						Message msg1 = Message.obtain( null, 19 );
						// The resume time goes in milliseconds under "lptResumeTime"; a
						// RemoteException is only logged, so the seek is dropped silently.
						Bundle b = new Bundle();
						b.putInt("lptResumeTime",ms);
						msg1.setData(b);
						m_msngerService.send(msg1);
					} 
					catch( RemoteException e ) 
					{							
						e.printStackTrace();
					}					
				}
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					if ( fromUser == true )
					{
						m_iProgress = progress;
						String s = CTrackInfo.msToString(m_iProgress);
						m_tvElapsedTime.setText( s );
					}
				}
			});
			sbTemp.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					m_iProgress = sbTemp.getProgress();
					String s = CTrackInfo.msToString(m_iProgress);
					m_tvElapsedTime.setText( s );
				}
			});
		}
		m_tvLyrics.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				String szArtist = LastPlayedTrackInfo.GetString("lptArtist", m_Pref);
				String szTitle = LastPlayedTrackInfo.GetString("lptTitle", m_Pref);
				// Uses the artist and title saved in preferences; the loader is kept in
				// Lyricloader so that onPause and onKeyDown can reach it.
				Lyricloader = new ExternalLyricsLoader(m_tvLyrics,LyricsUI.this,mTrackId,szTitle,szArtist,mCF);
				CTrackInfo.logData("Swipe :: long click event performed");
				return true;
			}
		});
	}
	public void Show()
	{
		String szTitle = "<b>";
		szTitle += LastPlayedTrackInfo.GetString("lptTitle", m_Pref);
		szTitle += "</b>";
		// Heading
		m_tvHeading = (TextView)findViewById(R.id.lyrics_tv_title);
		
		// The title is wrapped in bold tags and inserted into a skinned format string, and the
		// result is parsed as HTML.
		m_tvHeading.setText(Html.fromHtml( String.format(CSkinManager.getSkinnedString(13449),
				szTitle) ));
		m_tvHeading.setTextColor(CSkinManager.getObj(null).getSkinColor(4516));

		// Get Lyrics
		initLyricsModule(mTrackId);

		updatePlayIcon();
		// Only -1 shows the not-available text; both 0 and 1 start the task, because getLyrics
		// retries parsing while the state is 0.
		if ( mLyricsExtracted != -1 )
		{
			StartLyricsThread();
		}
		else
		{
			m_tvLyrics = (TextView)findViewById(R.id.lyrics_tv_data);
			m_tvLyrics.setText(CSkinManager.getSkinnedString(13366) + "\n\n" + CSkinManager.getSkinnedString(13321));
		}
	}
	
	public void StartLyricsThread()
	{
		m_bForceStop = false;
		ATaskUpdateLyrics task = new ATaskUpdateLyrics();
		task.execute(new Context[] { this });
	}

	public class ATaskUpdateLyrics extends AsyncTask<Context, Integer, Boolean>
	{
		/**
		 * Last active index; the view scrolls only when the index changes, so refreshes on the
		 * same line do not scroll again.
		 */
		int m_iPrevIndex = -1;
		@Override
		protected void onPreExecute(){}

		@Override
		protected Boolean doInBackground(Context... params) 
		{
			Thread.currentThread().setName("ATaskUpdateLyrics");			
			boolean bChanged = false;

			
			// Each pass publishes one update to the UI thread and then sleeps 2000 ms; an
			// interrupt is only logged and the loop continues.
			while(m_bStop == false)
			{
				if ( m_bForceStop == true ) break;
				publishProgress(1);
				try 
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
			// bChanged is never set, so the result is always false.
			return bChanged;
		}

		@Override
		protected void onPostExecute(Boolean obj){
			CTrackInfo.logData("ATaskUpdateLyrics, onPostExecute calling finish");
			// A force stop alone leaves the activity open; only m_bStop finishes it.
			if ( m_bStop == true )
				finish();
		}
		@Override
		protected void onProgressUpdate(Integer... progress){
			// One-element array used as an out parameter for the active entry's index.
			int []iaActiveLyricsIndex = new int[1];
			String szHilightedLyrics = getLyrics(mTrackId,iaActiveLyricsIndex);
			// getLyrics returns an empty string when no lyrics arrays exist.
			if (szHilightedLyrics.length() == 0)
			{
				m_tvLyrics = (TextView)findViewById(R.id.lyrics_tv_data);
				m_tvLyrics.setText(CSkinManager.getSkinnedString(13366) + "\n\n" + CSkinManager.getSkinnedString(13321));
			}
			else
			{
				int clr = CSkinManager.getObj(LyricsUI.this).getSkinColor(4493);
				// For example, "\bHello\t\n\n" becomes "<b><font
				// color=C>Hello</font></b><br><br>", where C is the skin color written as a
				// decimal int.
				szHilightedLyrics = szHilightedLyrics.replace(STR_SEPARATOR_ACTIVE_START, "<b><font color=" + clr + ">");
				szHilightedLyrics = szHilightedLyrics.replace(STR_SEPARATOR_ACTIVE_END, "</font></b>");	
				szHilightedLyrics = szHilightedLyrics.replace(STR_SEPARATOR_NEW_LINE, "<br><br>");
				m_tvLyrics = (TextView)findViewById(R.id.lyrics_tv_data);
				m_tvLyrics.setText(Html.fromHtml(szHilightedLyrics));
				if ( m_iPrevIndex != iaActiveLyricsIndex[0] )
				{
					int iLineHeight = m_tvLyrics.getLineHeight(); 
					// Each entry plus its blank-line separator is counted as three line heights,
					// so index 5 with a 40 px line height scrolls to (5-1)*3*40 = 480; index 0
					// gives -120, which is clamped to 0.
					int iScrollYPos = (iaActiveLyricsIndex[0]-1) * 3 * iLineHeight; 
					if ( iScrollYPos < 0 )
						iScrollYPos = 0;
					final int iY = iScrollYPos;
					// Posting puts the scroll after the new text has been laid out.
					m_svRoot.post(new Runnable() {
						public void run() {
							m_svRoot.smoothScrollTo(0, iY);							
						}
					}); 
					m_iPrevIndex  = iaActiveLyricsIndex[0];
				}
			} 
		}
	}	
	public static void SetForceStop(boolean value)
	{
		m_bForceStop = value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		COptionMenuMain.setOrientation(this);
		AudioService.registerForTrackChangeUpdate(this);
		AudioService.registerForTimer(this);
		super.onResume();
	}
	@Override
	protected void onStop()
	{
		m_bStop = true;
		super.onStop();
	}
	@Override
	protected void onPause() 
	{
		// Stops any external download that a long click has started.
		if (Lyricloader != null) {
			Lyricloader.StopLyricsDownload();
		}
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (Lyricloader != null) {
			// A return of 1 means the loader consumed the key, so the activity's own handling and
			// the resume flag are skipped.
			int ret = Lyricloader.hidelyricsaction();
			if (ret == 1) {
				return true;
			}
		}
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			m_bStop = true;
		}
		// The resume flag is set on every key that reaches here, not only back: 1 if playback is
		// on, otherwise 2.
		boolean bPlaybackOn = m_Pref.getBoolean("IsPlaybackOn", false);
		if ( bPlaybackOn )
		{
			AudioService.setResumeFlag(1);
		}
		else
		{
			AudioService.setResumeFlag(2);
		}		
		boolean bRet = false;
		bRet = super.onKeyDown(keyCode, event);
		return bRet;
	}
	private static void initLyricsModule(int iTrackId)
	{
		// Only the next line depends on this check; the statements after it run on every call
		// despite their indentation.
		if (mCF == null)
			mCF = new CCommandFramework();
			String ExternalLyricPath = CTrackInfo.getExternalLyricStorageRootPath();
			CTrackInfo mlCurTrackInfo=new CTrackInfo();
			mCF.Pellatia_Command_GetTrackInfo(iTrackId, mlCurTrackInfo);
			// For example, root R, track 12 and title "Song" give R + "12_Song.lrc".
			String szNewPath = String.format("%s%d_%s.lrc",ExternalLyricPath, iTrackId, mlCurTrackInfo.m_sTitle);
			CTrackInfo.logData("Pellatia_Command_ParseLyricsData from initLyricsModule");
			// A positive count means entries were parsed; a negative count marks the lyrics
			// unavailable; zero keeps the state at 0 so that getLyrics tries again.
			int TimeStampCount = mCF.Pellatia_Command_ParseLyricsData(iTrackId,szNewPath);
			if (TimeStampCount > 0)
			{
				mLyricsExtracted=1;
				// A count of 3 gives arrays of length 4; slot i takes parser entry i-1, with slot
				// 0 reserved.
				mLyricsArray = new String[TimeStampCount+1];
				mLyricsTimeArray = new int[TimeStampCount+1];
				mLyricsTimeArray[0] = 0;
				mLyricsArray[0] = "";
				for(int i1=1;i1<TimeStampCount+1;i1++)
				{
					mLyricsTimeArray[i1] = mCF.Pellatia_Command_GetLyricsTimeStamp(i1-1);
					mLyricsArray[i1] = mCF.Pellatia_Command_GetLyricsString(i1-1,null);
				}
			}
			else if ( TimeStampCount < 0 )
			{
				mLyricsExtracted = -1;
				mLyricsTimeArray = null;
				mLyricsArray = null;
			}
			else
			{
				mLyricsExtracted = 0;
				mLyricsTimeArray = null;
				mLyricsArray = null;
			}
	}
	//Returns whole lyrics with Active area format
	public static String getLyrics(int iTrackId, int []iaActiveIndex)
	{
		String szLyrics = "";
		CTrackInfo.logData("getLyrics..enter ");
		//Just in Case we are not coming from initLyricsModule
		if (mLyricsExtracted == 0)
			initLyricsModule(iTrackId);		
		if((mLyricsArray == null) || (mLyricsTimeArray == null))
		{
			return "";
		}
		
		boolean bAsynclyrics = true;
		// If every timestamp is zero, the lyrics are treated as untimed: the entries are joined
		// with no separators and no highlight.
		for ( int i = 1; i <= mLyricsArray.length; i++ )
		{
			if ( mLyricsTimeArray[i-1] != 0 )
			{
				bAsynclyrics = false;
				break;
			}			
		}
		if ( bAsynclyrics )
		{
			for ( int i = 1; i <= mLyricsArray.length; i++ )
			{
				String szTemp = mLyricsArray[i-1];
				szLyrics += szTemp;
			}
			return szLyrics;
		}
		/*
		 * If first entry in the lrc file is xyz without timestamp, then that line would be got in array with time 0.so we dont do +1 on array index
		 * if there is no initial part without timestamps and time stamps are present since beginning, then the array will have 
		 * 0th element with 0 time.
		 * 
		 */
		int iPrevTime = mLyricsTimeArray[0];
		// Entry k is active when the current time is at least its own time and less than the time
		// of entry k+1, and the last entry stays active until the total time. For example, with
		// times [0,1000,5000] and current time 3000, entry 1 is active. Before the first
		// timestamp, the empty placeholder at slot 0 is the active entry.
		for(int i=1;i<=mLyricsArray.length;i++)
		{
			String szTemp = mLyricsArray[i-1];
			// The current and total times are re-read for every entry from PlayerUI.
			int iCurTime = PlayerUI.getCurrentTime();
			int iTotalTime = PlayerUI.getTotalTime();

			if ( i == mLyricsArray.length )
			{
				if ( (iCurTime >= iPrevTime) && (iCurTime< iTotalTime) )
				{    				
    				szTemp = STR_SEPARATOR_ACTIVE_START + szTemp + STR_SEPARATOR_ACTIVE_END;
    				// If no entry matches, for example when the current time is at or past the
    				// total, the index is left as the caller set it.
    				iaActiveIndex[0] = i-1;
				}
				szTemp += STR_SEPARATOR_NEW_LINE;
				szLyrics += szTemp;
			}
			else
			{
				if (( iCurTime >= iPrevTime) && (iCurTime < mLyricsTimeArray[i]) )
				{
					szTemp = STR_SEPARATOR_ACTIVE_START + szTemp + STR_SEPARATOR_ACTIVE_END;
					iaActiveIndex[0] = i-1;
				}
				szTemp += STR_SEPARATOR_NEW_LINE; 
				szLyrics += szTemp;
				iPrevTime = mLyricsTimeArray[i];
			}
		}	
		return szLyrics;
	}

	public static void resetLyrics()
	{
		// The next getLyrics call sees state 0 and re-parses from scratch.
		mLyricsExtracted = 0;
		mLyricsTimeArray = null;
		mLyricsArray = null;
	}
	public void alertCallBack( String szNewStr, int id )
	{
		// Ids 23 and 35 refresh the play icon; 40 reloads the lyrics for the track id stored in
		// preferences; 41 clears the timer flag, returns result 1006 and finishes.
		if( ( id == 23 ) ||
				( id == 35 ) )
		{
			updatePlayIcon();
		}
		else if (id == 40)
		{
			mTrackId = m_Pref.getInt("lptTrackId", 0);
			
			// Show then calls StartLyricsThread, which clears this flag again before starting a
			// new task.
			m_bForceStop = true;
			resetLyrics();
			
			Show();
		}
		else if( id == 41 )
		{
			PreferenceManagerEx.setTimerFlag(m_Pref, false);
			setResult(1006);
			m_bStop = true;
			this.finish();
		}
	}
	private void updatePlayIcon()
	{
		// Playback state 1 gets drawable 2317; every other state gets 2328.
		if ( PreferenceManagerEx.getCurrentPlaybackState(m_Pref) == 1 )
			m_ibPlay.setImageDrawable(CSkinManager.getObj(LyricsUI.this).getSkinDrawable(2317));
		else if ( PreferenceManagerEx.getCurrentPlaybackState(m_Pref) == 0 )
			m_ibPlay.setImageDrawable(CSkinManager.getObj(LyricsUI.this).getSkinDrawable(2328));
		else
			m_ibPlay.setImageDrawable(CSkinManager.getObj(LyricsUI.this).getSkinDrawable(2328));			
	}
	@Override
	public boolean onSearchRequested() {
		// Returning false blocks the search request.
		return false;
	}
	/**
	 * Stays null until the first long click on the lyrics text.
	 */
	ExternalLyricsLoader Lyricloader = null;
}
