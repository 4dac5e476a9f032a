/*
 * Shows one track's title and star rating and lets the user store a new rating or clear it through
 * the native command framework. onCreate takes the track id from the launching intent and builds
 * the controls. Show then fills them by querying track info, and both buttons finish with result
 * 1007 after their native call. On resume the activity registers with AudioService, so a
 * track-change alert reloads the track id from preferences and refreshes the view, and a
 * sleep-timer alert closes it with result 1006.
 */
package com.pellatia.library;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.empNew.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.PreferenceManagerEx;

public class RateTrackUI extends Activity implements IAlertCallback
{
	SharedPreferences m_Pref;
	
	/* Controls */
	RatingBar	m_rbStars;
	Button		m_rbStarsReset;
	TextView	m_tvTrackTitle;
	Button		m_bRateIt;
		
	/**
	 * Static, so the id is shared by every instance of this activity; both buttons and Show read
	 * it.
	 */
	private static int m_iTrackId;
	private static CCommandFramework m_CF;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		
		m_Pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Falls back to track id 0 when the launching intent carries no lptTrackId extra.
		m_iTrackId = getIntent().getIntExtra("lptTrackId", 0);
		
		m_CF = new CCommandFramework();
		
		/* Setup controls */
		setupControls();
				
		// Must run after setupControls, since Show writes into the views that setupControls looks
		// up.
		Show();		
	}

	private void setupControls()
	{
		setContentView(R.layout.rate_track_main);

		m_tvTrackTitle = (TextView)findViewById(R.id.ratetrack_tv_title);
		
		m_rbStars = (RatingBar)findViewById(R.id.ratetrack_rb_stars);
		m_rbStars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() 
		{

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) 
			{
			}
		});
		
		m_rbStarsReset = (Button)findViewById(R.id.ratetrack_b_reset);
		m_rbStarsReset.setText(CSkinManager.getSkinnedString(13407));	
		m_rbStarsReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{				
				// The native reset runs only for a nonzero stored rating, so clearing an unrated track
				// writes nothing.
				int[] iaStoredRate = new int[1];
				// 18: track rating
				m_CF.Pellatia_Command_GetTrackInfo(m_iTrackId, 18, iaStoredRate);
				if (iaStoredRate[0] != 0) 
				{
					m_rbStars.setRating(0.0f);
					
					m_CF.Pellatia_Command_Native_RateTrack(m_iTrackId, 0);
				}
								
				setResult(1007);
				finish();
			}
		});
		
		m_bRateIt = (Button)findViewById(R.id.ratetrack_b_rate);	
		m_bRateIt.setText(CSkinManager.getSkinnedString(13408));
		m_bRateIt.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{			
				int[] iaTrackRate = new int[1];
			
				// 18: track rating
				m_CF.Pellatia_Command_GetTrackInfo(m_iTrackId, 18, iaTrackRate);
				
				// The float rating is truncated, so a bar showing 3.5 stars is stored and
				// described as 3.
				int iRate = (int)m_rbStars.getRating();
				// Skips the native write when the stored rating already equals the chosen one.
				if (iaTrackRate[0] != iRate)
				{
					m_CF.Pellatia_Command_Native_RateTrack(m_iTrackId, (int)m_rbStars.getRating());
				}
				
				String szRateDescription;
				
				switch (iRate) 
				{
					case 1:
					{
						szRateDescription = CSkinManager.getSkinnedString(13406);
						break;
					}
					case 2:
					{
						szRateDescription = CSkinManager.getSkinnedString(13401);
						break;
					}
					case 3:
					{
						szRateDescription = CSkinManager.getSkinnedString(13405);
						break;
					}
					case 4:
					{
						szRateDescription = CSkinManager.getSkinnedString(13400);
						break;
					}
					case 5:
					{
						szRateDescription = CSkinManager.getSkinnedString(13404);
						break;
					}
					// Reached for 0 and for any value outside 1 to 5.
					default:
					{
						szRateDescription = CSkinManager.getSkinnedString(13409);
						break;
					}
				}
				
				// The chosen description fills the format placeholder of the confirmation text
				// shown in the toast.
				String szMsg = String.format(CSkinManager.getSkinnedString(13187), szRateDescription);

				Toast toast = Toast.makeText(RateTrackUI.this, szMsg, Toast.LENGTH_SHORT);
				toast.show();

				setResult(1007);
				finish();
			}
		});
	}
	
	public void Show() 
	{		
		// Info 3 is requested as a string and wrapped in bold tags, which Html.fromHtml renders as
		// bold text.
		String szTitle = "<b>" + m_CF.Pellatia_Command_GetTrackInfo(m_iTrackId, 3, "") + "</b>";
		
		m_tvTrackTitle.setText(Html.fromHtml(szTitle));
			
		int[] iaTrackRate = new int[1];
		
		m_CF.Pellatia_Command_GetTrackInfo(m_iTrackId, 18, iaTrackRate);
			
		// The stored integer rating sets whole stars on the bar.
		m_rbStars.setRating(iaTrackRate[0]);
	}
	
	@Override
	protected void onResume() 
	{
		COptionMenuMain.setOrientation(this);
		AudioService.registerForTrackChangeUpdate(this);
		super.onResume();
	}
	
	/******************** Implement the IAlertCallback interface ********************/

	@Override
	public void alertCallBack(String szNewStr, int id) 
	{
		// 40: track changed
		if (id == 40) 
		{
			// The new track id comes from preferences, not the intent, under the same lptTrackId
			// key.
			m_iTrackId = m_Pref.getInt("lptTrackId", 0);
			
			Show();
		}
		// 41: sleep timer expired
		else if (id == 41) 
		{
			PreferenceManagerEx.setTimerFlag(m_Pref, false);
			setResult(1006);
			finish();
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false ignores the search key on this screen.
		return false;
	}
}
