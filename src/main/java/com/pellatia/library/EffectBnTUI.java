/*
 * Runs a bass-and-treble tone screen: an on/off button, a bass knob and a treble knob with their
 * number values, and a graph of band data, all read from and written to shared preferences through
 * EffectsManager. loadEffectsView inflates the layout, wires the listeners and paints the current
 * state; it runs at creation and again on each configuration change. Each control handler stores
 * new settings through EffectsManager with the command framework, then redraws the graph and the
 * button image from the stored preferences. Search and timer alerts finish the activity with a
 * result, and a search request first fills the music database on a worker thread behind a progress
 * dialog.
 */
package com.pellatia.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.empNew.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.GraphView;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.KnobView;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.RatePlayer;
import com.pellatia.utils.searchMusic;

/**
 * Implements IAlertCallback so the search and timer registrations made in onResume can deliver
 * their results to alertCallBack.
 */
public class EffectBnTUI extends Activity implements IAlertCallback
{

	ImageButton m_tbOnOff;	
	GraphView m_gvGraph;
	/**
	 * Taken from AudioService; passed to each EffectsManager call that switches an effect on or
	 * off, and used on a worker thread by onSearchRequested.
	 */
	CCommandFramework	m_cf;
	SharedPreferences	m_Pref;

	/**
	 * The initial 9-byte array is replaced by whatever GEQ_GetBandData returns, on each
	 * displayGraph call.
	 */
	private byte[]	m_iaBandValues = new byte[ 9 ];
	Display m_DisplayInfo;
	int m_iCurrentOrientation = Configuration.ORIENTATION_UNDEFINED;
	
	 
	  @Override 
	  public void onCreate(Bundle savedInstanceState) 
	  { 
	    CTrackInfo.logData("EffectsBnTUI::onCreate start");
	    super.onCreate(savedInstanceState);
	    
	    // Kept in step with the orientation that onConfigurationChanged receives.
	    m_iCurrentOrientation = getResources().getConfiguration().orientation;
		COptionMenuMain.setOrientation(this);
		CSkinManager.getObj(this);
		// Preferences and the command framework must be set before loadEffectsView, which reads
		// the effect state from m_Pref and installs handlers that use both.
		m_Pref = PreferenceManager.getDefaultSharedPreferences(this);
		m_cf = AudioService.getCF(this);
		CSkinManager.updateLocale(EffectBnTUI.this); 	    
		
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		m_DisplayInfo = w.getDefaultDisplay(); 		
		
		setTitle(CSkinManager.getSkinnedString( 13276 )); 
		loadEffectsView();
		RatePlayer.incrementScore(m_Pref, this);
	    CTrackInfo.logData("EffectsBnTUI::onCreate end");
	}
	
	
	@Override
	protected void onResume()
	{
		CTrackInfo.logData("EffectsBnTUI::onResume start");
		
	    searchMusic.resetSearchParams();
	    // Registrations repeat on every resume so that search results and timer expiry are
	    // delivered to alertCallBack.
	    searchMusic.registerForSearch(this);  
	    PreferencesUI.applyTheme(this);
	    COptionMenuMain.setOrientation(this);
	    AudioService.registerForTimer(this);
	    
		CTrackInfo.logData("EffectsBnTUI::onResume end");
	    super.onResume();
	}
	
    @Override 
    public void onPause() 
    {
        CTrackInfo.logData("EffectsBnTUI::onPause start");
        super.onPause(); 
        CTrackInfo.logData("EffectsBnTUI::onPause End");
    }

	@Override 
	public void onStop() 
	{
	    CTrackInfo.logData("EffectsBnTUI::onStop start");
	    super.onStop(); 
	    CTrackInfo.logData("EffectsBnTUI::onStop End");
	}

    @Override 
    protected void onDestroy() 
    {
    	CTrackInfo.logData("EffectsBnTUI::onDestroy start");
	    super.onDestroy(); 
	    CTrackInfo.logData("EffectsBnTUI::onDestroy end");
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{	
	    super.onConfigurationChanged(newConfig);
	    
	    m_iCurrentOrientation = newConfig.orientation;
	    String szMsg = "EffectsBnTUI:: OnConfigChanged,newOrientation="+newConfig.orientation+".";
	    CTrackInfo.logData(szMsg);
	    
		// The whole view is rebuilt because setContentView replaces every widget; m_tbOnOff and
		// m_gvGraph are rebound to the new views and all listeners and values are applied again.
		loadEffectsView();
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{		
		CTrackInfo.logData("EffectsBnTUI::onSaveInstanceState Start"); 
		
		super.onSaveInstanceState(outState); 
		
		CTrackInfo.logData("EffectsBnTUI::onSaveInstanceState End");
	}
	
	
	/**
	 * Chooses one of two skin drawables for the on/off button; every caller passes BnT_IsOn, so
	 * the image follows the stored setting.
	 */
	private void displayToneEnableStatus( boolean bOnOrOff )
	{
		if( bOnOrOff ) 
			m_tbOnOff.setBackgroundDrawable( CSkinManager.getObj(this).getSkinDrawable( 2315 ) );
		else
			m_tbOnOff.setBackgroundDrawable( CSkinManager.getObj(this).getSkinDrawable( 2269 ) );
	}
	
	/**
	 * Writes a tone's label, followed by two spaces, and its integer value into the name and value
	 * text views of the given section; if the layout id is not found nothing changes.
	 */
	private void displayToneInfo(int iBnTLayoutId,String szBnTText,int fValue )
	{
		LinearLayout	llTone;
		
		llTone = (LinearLayout     )findViewById( iBnTLayoutId ); 
  		if( null != llTone )
  		{
  			TextView tv = (TextView)llTone.findViewById( R.id.eui_tvName );  					
  			tv.setText( szBnTText+"  " );
  			
  			TextView tvS = (TextView)llTone.findViewById( R.id.eui_tvValue );  					
       		tvS.setText( ""+fValue );
  		}		
	}	
	
	/**
	 * Reloads band data from preferences on each call so the graph shows what a handler just
	 * stored; m_gvGraph must already be bound, which loadEffectsView does before its own call.
	 */
	private void displayGraph( )
	{

		m_iaBandValues = EffectsManager.GEQ_GetBandData( m_Pref );

        // display on the graph
        m_gvGraph.updateGraph(m_iaBandValues, 0);
	}
	
	private void loadEffectsView()
	{
		LinearLayout	llBass,llTreble;
		
		// Replacing the content view discards the previous widgets, so every lookup below must
		// follow this call.
		this.setContentView(R.layout.effect_bnt_main);
	

		m_tbOnOff = (ImageButton) findViewById(R.id.ebntui_tbOnOff);
		m_tbOnOff.setOnClickListener( new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// if effect is being turned on, disable others and tell user about it.
				boolean bEnable = true;
				// The state is read before any change, and the toggle flips it: on becomes off,
				// off becomes on. Another effect is disabled only when turning on, and only a
				// non-empty message from DisableOtherEffect is shown as a toast.
				boolean bStatus = EffectsManager.BnT_IsOn( m_Pref );
				if( !bStatus )
				{
					String szMessage = EffectsManager.DisableOtherEffect(EffectBnTUI.this, 1, m_Pref, m_cf);
					if(szMessage.length()!=0)
						Toast.makeText(getApplicationContext(), szMessage, Toast.LENGTH_LONG).show();
				}
				// toggle it
				EffectsManager.BnT_Set(m_Pref,m_cf, bStatus?false:bEnable);

				// show values in UI
				displayToneInfo( R.id.ebntui_bass, CSkinManager.getSkinnedString( 13273 ), (int) EffectsManager.BnT_GetBass( m_Pref ) );
				displayToneInfo( R.id.ebntui_treble, CSkinManager.getSkinnedString( 13472 ), (int) EffectsManager.BnT_GetTreble( m_Pref ) );

				displayGraph();
				displayToneEnableStatus( EffectsManager.BnT_IsOn( m_Pref ) );
				
			}			
		});
		
		displayToneEnableStatus( EffectsManager.BnT_IsOn( m_Pref ) );
		
  		llBass = (LinearLayout     )findViewById(R.id.ebntui_bass ); 
  		if( null != llBass )
  		{
  			displayToneInfo(R.id.ebntui_bass,CSkinManager.getSkinnedString( 13273 ),(int) EffectsManager.BnT_GetBass( m_Pref ));
  			// The section's knob follows its name and value.
  			((KnobView) llBass.getChildAt( 1 )).setKnobValue( EffectsManager.BnT_GetBass( m_Pref ) );
  			// The child at index 1 carries the click handler that commits a new value; if that
  			// child is not a KnobView, the cast on the line above fails.
  			llBass.getChildAt( 1 ).setOnClickListener( m_BassClickHandler );
  		}  			
        
   		llTreble = (LinearLayout     )findViewById(R.id.ebntui_treble ); 
  		if( null != llTreble )
  		{
  			displayToneInfo(R.id.ebntui_treble, CSkinManager.getSkinnedString( 13472 ),(int) EffectsManager.BnT_GetTreble( m_Pref ));
  			((KnobView) llTreble.getChildAt( 1 )).setKnobValue( EffectsManager.BnT_GetTreble( m_Pref ) );
  			llTreble.getChildAt( 1 ).setOnClickListener( m_TrebleClickHandler );
  		}  			
 			
		TextView tvHeading = (TextView) findViewById(R.id.ebntui_tvHeading);
		String szText = CSkinManager.getSkinnedString( 13275 ) ;
		tvHeading.setText( szText );

        RelativeLayout containsGraph = (RelativeLayout) findViewById(R.id.ebntui_graph);
        // Bound before displayGraph, which draws into it.
        m_gvGraph = (GraphView) containsGraph.findViewById(R.id.graph_view);

        displayGraph();
 		 
	}
	
	/**
	 * Commits the knob's integer position as the bass setting only when it differs from the stored
	 * integer value, so a click that leaves the value unchanged does nothing. The effect stays on
	 * unless bass and treble are both 0: bass moved to 0 with treble at 3 keeps it on; bass moved
	 * to 0 with treble at 0 turns it off.
	 */
	private View.OnClickListener m_BassClickHandler = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{	
			KnobView knob = (KnobView     )v;
			// The float holds an int, so the comparison with the stored integer below is exact.
			float fBassValue = (int) knob.getKnobValueInt();
			int iCurrentBass = (int)EffectsManager.BnT_GetBass( m_Pref );
			if( iCurrentBass != fBassValue )
			{
				// determine if a different effect is already on, if so, notify user that
				// it's being turned off.
				String szMessage = EffectsManager.DisableOtherEffect(EffectBnTUI.this, 1, m_Pref, m_cf);
				if(szMessage.length()!=0)
					Toast.makeText(getApplicationContext(), szMessage, Toast.LENGTH_LONG).show();
				
				EffectsManager.BnT_SetBass( m_Pref, fBassValue );
				
				boolean bToneEnabled = true;
				if( ( (int)fBassValue == 0 ) && ( (int)EffectsManager.BnT_GetTreble( m_Pref ) == 0 ) )
					bToneEnabled = false;
				
				EffectsManager.BnT_Set(m_Pref,m_cf, bToneEnabled);
				
				LinearLayout	llBass;
				
		  		llBass = (LinearLayout     )findViewById(R.id.ebntui_bass ); 
	  			// The value text comes from the knob value, not from a fresh preference read.
	  			TextView tvS = (TextView     )llBass.findViewById(R.id.eui_tvValue ); 
	  			tvS.setText( 
	  					""+(int)fBassValue );
		
				displayGraph(); 

				displayToneEnableStatus( EffectsManager.BnT_IsOn( m_Pref ) );
			}
		}
	};


	/**
	 * Mirrors the bass handler with bass and treble swapped; DisableOtherEffect runs before the
	 * new value is stored, even when the result turns the tone off.
	 */
	private View.OnClickListener m_TrebleClickHandler = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{	
			KnobView knob = (KnobView     )v;
			float fTrebleValue = (int) knob.getKnobValueInt();
			int iCurrentTreble = (int)EffectsManager.BnT_GetTreble( m_Pref );
			if( iCurrentTreble != fTrebleValue )
			{
				// determine if a different effect is already on, if so, notify user that
				// it's being turned off.
				String szMessage = EffectsManager.DisableOtherEffect(EffectBnTUI.this, 1, m_Pref, m_cf);
				if(szMessage.length()!=0)
					Toast.makeText(getApplicationContext(), szMessage, Toast.LENGTH_LONG).show();

				EffectsManager.BnT_SetTreble( m_Pref, fTrebleValue );

				boolean bToneEnabled = true;
				if( ( (int)fTrebleValue == 0 ) && ( (int)EffectsManager.BnT_GetBass( m_Pref ) == 0 ) )
					bToneEnabled = false;
				
				EffectsManager.BnT_Set(m_Pref,m_cf, bToneEnabled);
				
				LinearLayout	llTreble;
				
		  		llTreble = (LinearLayout     )findViewById(R.id.ebntui_treble ); 
	  			TextView tvS = (TextView     )llTreble.findViewById(R.id.eui_tvValue ); 
	  			tvS.setText( 
	  					""+(int)fTrebleValue );
		
				displayGraph();
				
				displayToneEnableStatus( EffectsManager.BnT_IsOn( m_Pref ) );
			}
		}			
	};
	

	
 //Callback for search results and timer expiry 
 @Override 		
	 public void alertCallBack( String szData, int iID )
	 {
	   	//if search is  invoked 
	   	if ( ( iID == 39 ) )
	   	{
	   		// Search branch: the intent built from the search data is handed back as the activity
	   		// result.
	   		Intent mIntent = COptionMenuMain.handlesearchResult(szData); 
	   		//setResult() should be set before finish(), else there won't be 
	   		//any effect 
	   		setResult( 999, mIntent );
	   		finish(); 

	   	} 
	   	//If timer expires stop the activity 	
	   	if ( ( iID == 41 ) ) 
	   	{ 
	   		Intent mIntent = new Intent(); 
			// Timer branch: clears the stored timer flag, then closes with an empty intent as the
			// result.
			PreferenceManagerEx.setTimerFlag( m_Pref, false );
	   		setResult( 1006, mIntent );
	   		finish(); 
			
	   	}
	 }
 
 
	    @Override
		public boolean onSearchRequested() 
		{
	        final SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences( this );
			// The busy flag is raised before the fill starts and lowered only after it ends, at
			// the same moment the progress dialog is dismissed.
			PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, true);
	        final ProgressDialog dialog = ProgressDialog.show(EffectBnTUI.this, "",
	        		CSkinManager.getSkinnedString( 13440 ), true);			
	        
	         Thread backgroundThread = new Thread(new Runnable() 
	         {
	               public void run() 
	               {
	            	   // Runs on the worker thread so the UI thread is not held while the database
	            	   // fills.
	            	   m_cf.Pellatia_Command_FillMusicDatabase();

	            	   // Dismissing the dialog and clearing the flag are posted back to the UI
	            	   // thread, which owns the dialog.
	            	   runOnUiThread(new Runnable() 
	            	   {
	            		   public void run() 
	            		   {//updation of UI should be done in this thread.
	            			   dialog.dismiss();
	            			   PreferenceManagerEx.setBusyBuildSearchDBFlag(myPreference, false);
	            		   }
	            	   }); 
	               }
	         });
	         // The method returns at once, without waiting for the fill, so the search UI opens
	         // while the database is still being built.
	         backgroundThread.start();

	        // tell the app to continue processing the search request if it
	        // needs to 
	        return super.onSearchRequested();
		}	    
	    
}
