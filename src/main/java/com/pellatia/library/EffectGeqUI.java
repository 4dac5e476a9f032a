/*
 * Runs a nine-band graphic equalizer screen with bass and treble controls, and keeps the current
 * band gains and preset name in shared preferences through EffectsManager. onCreate builds the
 * preset list from ten hard-coded gain tables and any .peq files in the app's private files
 * directory, where a file replaces a list entry of the same name. It then reads the saved state
 * and inflates the layout. loadEffectsView rebuilds every view and runs again after an orientation
 * change, a preset selection or a preset deletion. Band seek bars write into the shared
 * m_iaBandValues array, which the graph, the save path and SavePresetData all read. Dragging the
 * bands off flat renames the preset to skinned string 13475; leaving the screen then offers a save
 * dialog (back key) or reverts to the last saved preset (onPause).
 */
package com.pellatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.clickhandlers.EffectsClickHandler;
import com.pellatia.empNew.R;
import com.pellatia.utils.ActionItem;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.GraphView;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.RatePlayer;
import com.pellatia.utils.VerticalSeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements IAlertCallback so the save dialog and the effects menu handler can report back
 * through alertCallBack, where the callback id chooses the branch.
 */
public class EffectGeqUI extends Activity  implements IAlertCallback{
	
	/**
	 * Gains are signed steps from -CENTER_BAND_VAL to +CENTER_BAND_VAL. A band seek bar runs
	 * 0..MAX_BAND_VAL and its progress is gain plus CENTER_BAND_VAL, so gain -4 shows as progress
	 * 2 and progress 9 reads back as gain +3.
	 */
	public final static int BAND_COUNT = 9;
	public final static int CENTER_BAND_VAL = 6;
	public final static int MAX_BAND_VAL = 12;
	
	/**
	 * Mode passed to GraphView.updateGraph: 4 while the equalizer is on or after a band drag, 0
	 * otherwise.
	 */
	int m_iEffectId = 0;
	/**
	 * Added to a band index to form that band seek bar's view id; the band listener subtracts it
	 * again to find its slot in m_iaBandValues, so band 3 gets id 13.
	 */
	final private int ID_BAND_VALUE = 10;
	/**
	 * Request codes for showDialogEx: the first builds the preset selection popup, the second the
	 * delete popup.
	 */
	private final int DIALOG_LOAD_PRESET = 90;
	private final int DIALOG_REMOVE_PRESET = 91;
	
	Display m_DisplayInfo;

	/**
	 * Command object passed to every EffectsManager call that changes an effect's state.
	 */
	CCommandFramework m_cf; 
	/**
	 * m_iBandWidth comes from the first band seek bar's layout width and is only set while still
	 * zero, so it keeps its first value across later layout rebuilds.
	 */
	int m_iBandWidth;
	int m_iBandHeight;
	int m_iPaddingForBands;
	int m_iVerticalPaddingForBands;
	
	/**
	 * Read on every layout build; loadEffectsView and setupToneLayout choose the landscape or
	 * portrait arrangement from it.
	 */
	int m_iCurrentOrientation=0;
	/**
	 * Set when the back key opened the save dialog. onPause then skips its revert, and
	 * alertCallBack finishes the activity once the dialog answers. onResume clears it.
	 */
	boolean m_bKeyDownDone=false;
	/**
	 * Only set and logged.
	 */
	boolean m_bOnSaveInstanceDone=false;
	/**
	 * Name shown on the preset button and persisted with the bands. It becomes skinned string
	 * 13475 once a user drag leaves any band non-zero, and mEqList[0] when every band is back at
	 * zero.
	 */
	String m_szPresetName = "";
	/**
	 * Working copy of the nine gains shared by the band listeners, the graph, select, delete and
	 * save. initEffectsData and displayGraph replace it with the array EffectsManager returns.
	 */
	byte[] m_iaBandValues = new byte[BAND_COUNT];
	
	SharedPreferences m_Pref;
	
	/**
	 * Labels for bands 0 to 8 in order, each double the one before; SetupBand looks them up by
	 * band number.
	 */
	String[] m_saBandFreq = new String[]{
		"50", "100", "200", "400", "800",
		"1.6K", "3.2K", "6.4K", "12.8K"
		};

	/**
	 * Ten built-in preset names are filled in onCreate.
	 */
	String[] mEqList = new String[BAND_COUNT + 1];
	
	/**
	 * Every preset offered in the popups: the ten built-ins first, with index 0 the all-zero
	 * preset used as the fallback, then saved files. Popup menu ids are indexes into this list.
	 */
	ArrayList<PresetInfo> m_alPresetInfo = new ArrayList<PresetInfo>();
	/**
	 * Saved presets are files named as the preset name plus this extension, each holding the nine
	 * gain bytes.
	 */
	String m_szPresetFileExtension = ".peq";
	
	TextView m_tvBass, m_tvTreble;
	SeekBar m_sbBassBar, m_sbTrebleBar;
    ImageButton m_ibGeqOnOff, m_ibToneOnOff;
    GraphView m_gvGraph;
    /**
     * Created anew by setupSFX on each layout build; onKeyDown asks it whether its menus are
     * showing.
     */
    EffectsClickHandler objEffectBtnHandler;
    Button m_btnSelectPreset;
    /**
     * Shared by the load and delete popups and replaced each time either one opens.
     */
    QuickAction m_qaPresets;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation must be known before loadEffectsView runs, because the layout branches
		// on it.
		m_iCurrentOrientation = getResources().getConfiguration().orientation;
		COptionMenuMain.setOrientation(this);
		// The skin manager is obtained with this context before any skinned string or drawable is
		// requested below.
		CSkinManager.getObj(this);
    	m_Pref=PreferenceManager.getDefaultSharedPreferences(this);
    	m_cf = new CCommandFramework();
    	// Fills the ten built-in names in the same order in which fillPresetInfo assigns its gain
    	// tables, so mEqList[k] names built-in preset k.
    	int index = 0;
    	mEqList[index++] =  CSkinManager.getSkinnedString(13331);
        mEqList[index++] =  CSkinManager.getSkinnedString(13345);
        mEqList[index++] =  CSkinManager.getSkinnedString(13379);
        mEqList[index++] =  CSkinManager.getSkinnedString(13310);
        mEqList[index++] =  CSkinManager.getSkinnedString(13429);
        mEqList[index++] =  CSkinManager.getSkinnedString(13316);
        mEqList[index++] =  CSkinManager.getSkinnedString(13372);
        mEqList[index++] =  CSkinManager.getSkinnedString(13357);
        mEqList[index++] =  CSkinManager.getSkinnedString(13412);
        mEqList[index++] =  CSkinManager.getSkinnedString(13467);
        
    	m_DisplayInfo = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	
    	// Order matters: fillPresetInfo copies names out of mEqList, initEffectsData may fall back
    	// to mEqList[0], and loadEffectsView needs both the preset name and the band values.
    	fillPresetInfo();
    	
    	CTrackInfo.logData("EffectsGeqUI::onCreate , fill preset data done");

    	initEffectsData();
        loadEffectsView();
        
        CTrackInfo.logData("EffectsGeqUI::onCreate , load effects view done");
        setTitle(CSkinManager.getSkinnedString(13337));
        RatePlayer.incrementScore(m_Pref, this);
        CTrackInfo.logData("EffectsGeqUI::onCreate end");
	}
	
	protected void onDestroy() {

        CTrackInfo.logData("EffectsGeqUI::onDestroy");
        super.onDestroy();
    }
    
    protected void onResume(){
    	CTrackInfo.logData("EffectsGeqUI::onResume");
    	COptionMenuMain.setOrientation(this);
    	// Registers with AudioService's timer each time the screen comes forward, and clears both
    	// exit flags so a later back press can offer the save dialog again.
    	AudioService.registerForTimer(this);
    	m_bKeyDownDone=false;
    	m_bOnSaveInstanceDone=false;
		super.onResume();
	}
    
    protected void onPause() {
    	CTrackInfo.logData("EffectsGeqUI::onPause, m_bKeyDownDone=" + m_bKeyDownDone);
    	CTrackInfo.logData("EffectsGeqUI::onPause, m_szPresetName=" + m_szPresetName);
    	CTrackInfo.logData("EffectsGeqUI::onPause, m_bOnSaveInstanceDone=" + m_bOnSaveInstanceDone);
		
		// Reverts unsaved band edits when the screen is left by any route other than the back
		// key's save dialog. The edited state is recognized only by the name 13475, compared
		// ignoring case.
		if(m_bKeyDownDone==false){
			if(m_szPresetName.compareToIgnoreCase(CSkinManager.getSkinnedString(13475)) == 0)
    		{
    			CTrackInfo.logData("EffectsGeqUI::onPause, Reset Preset");
    			ResetPresetToLastSavedPreset();
    		}
		}
        CTrackInfo.logData("EffectsGeqUI::onPause");
		super.onPause();
	} 
    
    protected void onRestart() { 
        CTrackInfo.logData("EffectsGeqUI::onRestart");
        super.onRestart();
    }
    protected void onStart() {
        CTrackInfo.logData("EffectsGeqUI::onStart");
        super.onStart();
    }
    
    protected void onStop() {
        CTrackInfo.logData("EffectsGeqUI::onStop");
        super.onStop();
    }
    
    protected void onSaveInstanceState (Bundle outState){
    	CTrackInfo.logData("EffectsGeqUI::onSaveInstanceState");
    	// Recorded for the pause log only.
    	m_bOnSaveInstanceDone=true;
    	super.onSaveInstanceState(outState);
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Stored before the rebuild so that loadEffectsView lays out for the new orientation.
        m_iCurrentOrientation = newConfig.orientation;
        String szMsg = "EffectsGeqUI:: OnConfigChanged,newOrientation=" + newConfig.orientation+ ".";
        
        // The popup is anchored to views that setContentView is about to replace, so it is closed
        // first.
        if(m_qaPresets != null)
        	m_qaPresets.hide();
        
        CTrackInfo.logData(szMsg);
        
        // Re-inflates the whole screen. Band gains survive because they live in m_iaBandValues,
        // not in the views, and tone levels are read back from preferences.
        loadEffectsView();
        
    }
    
    
	/**
	 * The back and delete keys first close an open preset popup, then an open effects or reverb
	 * menu, and each such press consumes the key. Only after that are band edits considered.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bHandled = true;
		CTrackInfo.logData("EffectsGeqUI::onKeyDown");
		
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL)
		{
			// m_qaPresets exists only after a popup has been opened once, hence the null check
			// before its window is read.
			if(m_qaPresets !=null)
			{
				if(m_qaPresets.window.isShowing())
				{
					m_qaPresets.hide();
					return bHandled;
				}
			}
			if(objEffectBtnHandler != null)
			{
				if(objEffectBtnHandler.IsEffectShowing())
				{
					objEffectBtnHandler.hideMenu();
					return bHandled;
				}
				else
				if(objEffectBtnHandler.IsReverbShowing())
				{
					objEffectBtnHandler.hideMenu();
					return bHandled;
				}
			}

			// Flatness is checked on the working array, which band listeners update on every
			// progress change.
			boolean bAllZero = AreBandValuesZero();

			// Example: after band 0 is dragged to +2 the name is 13475 and bAllZero is false, so
			// the dialog shows; if the band is dragged back to 0, the listener has already reset
			// the name and default handling runs.
			if(m_szPresetName.compareToIgnoreCase(CSkinManager.getSkinnedString(13475)) == 0 && bAllZero == false)
    		{
    			ShowSaveDialog(true);
    			m_bKeyDownDone = true;
    			// Returns false without calling super.onKeyDown, so the default back action does
    			// not run and the screen stays until alertCallBack finishes it.
    			return false;
    		}
			else
			{
				if(bAllZero)
				{
					m_szPresetName =  mEqList[0];
				}
			}
		}
		
		bHandled = super.onKeyDown(keyCode, event);
		return bHandled;
    }
	/**
	 * Builds m_alPresetInfo from ten hard-coded gain tables named from mEqList, then adds or
	 * overlays each .peq file. Every gain lies within -6..+6, so it fits the band seek bars. New
	 * byte arrays start at zero, so each table sets only the bands it changes;
	 * i16ClassicalModeUserGain, for example, lowers only bands 6 to 8 (3.2K to 12.8K).
	 */
	private void fillPresetInfo()
	{
		// Entry 0 must remain the all-zero preset, because performDeletePreset falls back to index
		// 0.
		PresetInfo piDefault = new PresetInfo();
		piDefault.m_szPresetName =  mEqList[0];
		for(int iIndex = 0; iIndex < BAND_COUNT; iIndex++)
			piDefault.m_baBandValues[iIndex] = 0;
		
		m_alPresetInfo.add(piDefault);
		
		piDefault = new PresetInfo();
		piDefault.m_szPresetName =  mEqList[1];
		piDefault.m_baBandValues = new byte[]{6,-6,-2,-4,-1,-4,2,-6,6};
		m_alPresetInfo.add(piDefault);
		
		piDefault = new PresetInfo();
		piDefault.m_szPresetName =  mEqList[2];
		piDefault.m_baBandValues = new byte[]{-3,2,4,4,4,2,-1,-2,-2};
		m_alPresetInfo.add(piDefault);
    	
		piDefault = new PresetInfo();
		piDefault.m_szPresetName =  mEqList[3];
		byte[] i16ClassicalModeUserGain = new byte[BAND_COUNT];
		i16ClassicalModeUserGain[6] = -3;
		i16ClassicalModeUserGain[7] = -4;
		i16ClassicalModeUserGain[8] = -5;
		
		piDefault.m_baBandValues = i16ClassicalModeUserGain;
		m_alPresetInfo.add(piDefault);
    	
		piDefault = new PresetInfo();
		piDefault.m_szPresetName =  mEqList[4];
		byte[] i16RockModeUserGain = new byte[BAND_COUNT];
		i16RockModeUserGain[0] = 5;
		i16RockModeUserGain[1] = 1;
		i16RockModeUserGain[2] = -3;
		i16RockModeUserGain[3] = -3;
		i16RockModeUserGain[4] = -2;
		i16RockModeUserGain[5] = 1;
		i16RockModeUserGain[6] = 3;
		i16RockModeUserGain[7] = 3;
		i16RockModeUserGain[8] = 5;
		
		piDefault.m_baBandValues = i16RockModeUserGain;
		m_alPresetInfo.add(piDefault);
    	
		piDefault = new PresetInfo();
		piDefault.m_szPresetName =  mEqList[5];
		byte[] i16DanceModeUserGain = new byte[BAND_COUNT];
		i16DanceModeUserGain[0] = 5;
		i16DanceModeUserGain[1] = 4;
		i16DanceModeUserGain[2] = 1;
		i16DanceModeUserGain[5] = -4;
		i16DanceModeUserGain[6] = -2;
		
		piDefault.m_baBandValues = i16DanceModeUserGain;
		m_alPresetInfo.add(piDefault);
    	
		piDefault = new PresetInfo();
		piDefault.m_szPresetName =  mEqList[6];
		byte[] i16PartyModeUserGain = new byte[BAND_COUNT];
		i16PartyModeUserGain[0] = 4;
		i16PartyModeUserGain[1] = 3;
		i16PartyModeUserGain[7] = 4;
		i16PartyModeUserGain[8] = 2;
		piDefault.m_baBandValues = i16PartyModeUserGain;
		m_alPresetInfo.add(piDefault);
    	
		piDefault = new PresetInfo();
		piDefault.m_szPresetName =  mEqList[7];
		byte[] i16LiveModeUserGain = new byte[BAND_COUNT];
		i16LiveModeUserGain[0] = -3;
		i16LiveModeUserGain[2] = 2;
		i16LiveModeUserGain[3] = 3;
		i16LiveModeUserGain[4] = 3;
		i16LiveModeUserGain[5] = 2;
		i16LiveModeUserGain[6] = 1;
		i16LiveModeUserGain[7] = 1;
		piDefault.m_baBandValues = i16LiveModeUserGain;
		m_alPresetInfo.add(piDefault);
    	
    	piDefault = new PresetInfo();
		piDefault.m_szPresetName =  mEqList[8];
		byte[] i16ReggaeModeUserGain = new byte[BAND_COUNT];
		i16ReggaeModeUserGain[3] = -4;
		i16ReggaeModeUserGain[5] = 3;
		piDefault.m_baBandValues = i16ReggaeModeUserGain;
		m_alPresetInfo.add(piDefault);
    	
		piDefault = new PresetInfo();
		piDefault.m_szPresetName =  mEqList[9];
		byte[] i16TechnoModeUserGain = new byte[BAND_COUNT];
		i16TechnoModeUserGain[0] = 4;
		i16TechnoModeUserGain[1] = 3;
		i16TechnoModeUserGain[3] = -2;
		i16TechnoModeUserGain[4] = -3;
		i16TechnoModeUserGain[6] = 3;
		i16TechnoModeUserGain[7] = 4;
		i16TechnoModeUserGain[8] = 1;
		piDefault.m_baBandValues = i16TechnoModeUserGain;
		m_alPresetInfo.add(piDefault);
    	
		// This is the private files directory that openFileInput and openFileOutput use, so only
		// bare file names are passed to them below.
		File home = new File(getFilesDir().getAbsolutePath());
		if(home.listFiles(new PEQFilter()).length > 0)
		{
		    // Files without a matching name are appended in the order listFiles returns them, and
		    // that becomes their order in the preset popup.
		    for (File EQPreset : home.listFiles(new PEQFilter()))
		    {
		    	PresetInfo piFile = new PresetInfo();
		    	// String.replace removes every occurrence of the extension; a file named Rock.peq
		    	// yields the preset name Rock.
		    	piFile.m_szPresetName = EQPreset.getName().replace(m_szPresetFileExtension, "");
		    	try
				{
					FileInputStream fis = openFileInput(EQPreset.getName());
					// Reads up to nine signed gain bytes into the entry's zero-filled array, in
					// the byte layout that alertCallBack writes.
					fis.read(piFile.m_baBandValues, 0, BAND_COUNT);
					fis.close();
					// A file named like a built-in preset takes that entry's place.
					int iIndex = m_alPresetInfo.size() - 1;
					while(iIndex >= 0 && piFile.m_szPresetName.compareToIgnoreCase(m_alPresetInfo.get(iIndex).m_szPresetName) != 0)
						iIndex--;
					if(iIndex >= 0)
						m_alPresetInfo.set(iIndex, piFile);
					else
						m_alPresetInfo.add(piFile);
				}
		    	catch(FileNotFoundException eNotFound)
				{
		    		// A file that cannot be opened or read is logged and skipped, and no entry is
		    		// added for it.
		    		CTrackInfo.logData("EffectsGeqUI fillPresetInfo file not found exception");
		    		eNotFound.printStackTrace();
				}
				catch(IOException e)
				{
					CTrackInfo.logData("EffectsGeqUI fillPresetInfo IO exception");
					e.printStackTrace();
				}
		    }
		}
		
		CTrackInfo.logData("EffectsGeqUI fillPresetInfo END SUCCESS");
	}
	
	
    /**
     * Loads the persisted preset name and bands. An empty stored name is replaced by the flat
     * preset name and written back, so later reads find a name.
     */
    private void initEffectsData()
    {
    	m_szPresetName = EffectsManager.GEQ_GetPresetName(m_Pref);
    	if(m_szPresetName.length() == 0){
    		m_szPresetName = mEqList[0];
    		EffectsManager.GEQ_SetPresetName(m_Pref,m_szPresetName);
    	}
    	// The band array comes from EffectsManager and replaces the zero array the field started
    	// with.
    	m_iaBandValues = EffectsManager.GEQ_GetBandData(m_Pref);
    	CTrackInfo.logData("EffectsGeqUI::initEffectsData, PresetName=" + m_szPresetName);
    }
    
    /**
     * Chooses one of four skin drawables by on/off state and by whether the screen counts as
     * large. Used for both the equalizer and the tone buttons after any change that may switch
     * either one.
     */
    private void displayOnOffStatus(ImageButton ibOnOff, boolean bOnOrOff)
    {
    	if(bOnOrOff)
    	{
    		if(CTrackInfo.isScreenSizeLarge(this) == false)
    			ibOnOff.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2315));
    		else
    			ibOnOff.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2246));
    	}
    	else
    	{
    		if(CTrackInfo.isScreenSizeLarge(this)== false)
        		ibOnOff.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2269));
    		else
    			ibOnOff.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2243));
    	}
    }
    
    /**
     * Replaces m_iaBandValues with the stored bands before drawing them in mode 0, so afterwards
     * the shared array and the graph match preferences.
     */
    private void displayGraph()
    {
    	m_iaBandValues = EffectsManager.GEQ_GetBandData(m_Pref);
    	m_gvGraph.updateGraph(m_iaBandValues, 0);
    }
    
    /**
     * Wires the preset row. The name button opens the selection popup anchored to itself, the
     * delete button opens the delete popup, and save opens the name dialog without a cancel
     * button. Must run after initEffectsData so the button shows the current name.
     */
    private void setupGeqControls()
    {
        LinearLayout llRoot = (LinearLayout)findViewById(R.id.geq_ll_eqControlsRoot);
        
        m_btnSelectPreset = (Button)llRoot.findViewById(R.id.geq_b_eqLoadPreset);
        
        m_btnSelectPreset.setOnClickListener(new OnClickListener() 
        {
      	  public void onClick(View v) 
      	  {
      		showDialogEx(DIALOG_LOAD_PRESET,v);
      	  }
        });
               
        m_btnSelectPreset.setText(m_szPresetName);
        ImageButton ib = (ImageButton)llRoot.findViewById(R.id.geq_ib_eqDeletePreset);
        ib.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2093));
        ib.setOnClickListener(new OnClickListener() 
        {
      	  public void onClick(View v) 
      	  {
      		  showDialogEx(DIALOG_REMOVE_PRESET,v);
      	  }
        });
        
        ImageButton ibSave = (ImageButton)llRoot.findViewById(R.id.geq_ib_eqSavePreset);
        ibSave.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2113));
        ibSave.setOnClickListener(new OnClickListener() 
        {
      	  public void onClick(View v) 
      	  {
      		  ShowSaveDialog(false);
      	  }
        });
        
    }
    
    /**
     * Applies a new bass level only when it differs from the stored level truncated to int, so the
     * paired calls from onProgressChanged and onStopTrackingTouch do the work once.
     * DisableOtherEffect gets id 1, as the tone toggle does. Tone stays enabled unless both levels
     * are zero: bass 0 with treble 0 switches it off, bass 0 with treble 30 keeps it on.
     */
    private void updateBass(float fBassValue)
    {
		int iCurrentBass = (int) EffectsManager.BnT_GetBass(m_Pref);
		if(iCurrentBass != fBassValue)
		{
			boolean bToneEnabled = true;
			String szMessage = EffectsManager.DisableOtherEffect(this, 1, m_Pref, m_cf);
			if(szMessage.length() != 0)
				Toast.makeText(getApplicationContext(),szMessage,Toast.LENGTH_LONG).show();
			
			EffectsManager.BnT_SetBass(m_Pref, fBassValue);
			
			bToneEnabled = true;
			
			if(fBassValue == 0.0f && (int) EffectsManager.BnT_GetTreble(m_Pref) == 0)
				bToneEnabled = false;
			EffectsManager.BnT_Set(m_Pref,m_cf,bToneEnabled); 
	    	m_tvBass.setText("" + (int)fBassValue);
	    	
	    	displayGraph();
	    
	    	displayOnOffStatus(m_ibToneOnOff, EffectsManager.BnT_IsOn(m_Pref));
	    	displayOnOffStatus(m_ibGeqOnOff, EffectsManager.GEQ_IsOn(m_Pref));
		}
    }
    
    /**
     * Works like updateBass but for treble: the same change check, the same id 1, and tone is
     * switched off only when the new treble and the stored bass are both zero.
     */
    private void updateTreble(float fTrebleValue)
    {
		int iCurrentTreble = (int) EffectsManager.BnT_GetTreble(m_Pref);
		if(iCurrentTreble != fTrebleValue)
		{
			String szMessage = EffectsManager.DisableOtherEffect(this, 1, m_Pref, m_cf);
			boolean bToneEnabled = true;
			if(szMessage.length() != 0)
				Toast.makeText(getApplicationContext(),szMessage,Toast.LENGTH_LONG).show();
			
			EffectsManager.BnT_SetTreble(m_Pref, fTrebleValue);
			
			bToneEnabled = true;
			if(fTrebleValue == 0.0f && (int) EffectsManager.BnT_GetBass(m_Pref) == 0)
				bToneEnabled = false;
			
			EffectsManager.BnT_Set(m_Pref, m_cf, bToneEnabled);
	    	m_tvTreble.setText("" + (int)fTrebleValue);
	    	displayGraph();
	    
	    	displayOnOffStatus(m_ibToneOnOff, EffectsManager.BnT_IsOn(m_Pref));
	    	displayOnOffStatus(m_ibGeqOnOff, EffectsManager.GEQ_IsOn(m_Pref));
		}
    }
    
    /**
     * Landscape tone panel built from vertical seek bars in the band item layout, with the same
     * 0..100 range as portrait. Here the effects menu button sits in the tone header, because
     * loadEffectsView hides the title bar one in landscape.
     */
    private void setupToneLayoutLandscape(LinearLayout llRoot)
    {
    	setupSFX(llRoot);

    	LinearLayout llBassPanel = (LinearLayout)findViewById(R.id.geq_in_bass);
    	LinearLayout llBassBandRoot = (LinearLayout)llBassPanel.findViewById(R.id.tone_in_bandBass);
    	
    	m_tvBass = (TextView)llBassBandRoot.findViewById(R.id.band_freq);
    	m_tvBass.setText(""+((int) EffectsManager.BnT_GetBass(m_Pref)));
    	m_tvBass.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
    	
    	TextView tBassMax = (TextView)llBassBandRoot.findViewById(R.id.bands_value);
    	tBassMax.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));

    	// The tone panels reuse the band item layout, so the bar has id band00 and the level label
    	// is band_freq; unlike the equalizer bands, no id offset or tag is set here.
    	VerticalSeekBar vSeek = (VerticalSeekBar)llBassBandRoot.findViewById(R.id.band00);
    	Drawable mDrawable = CSkinManager.getObj(this).getSkinDrawable(2172);
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        vSeek.setThumb(mDrawable);
        vSeek.setThumbOffset(-1);
        vSeek.setMax(100);
        vSeek.setProgress((int)EffectsManager.BnT_GetBass(m_Pref));
    	// Both a drag and the release call updateBass; its change check turns the second call into
    	// a no-op when the value already matches.
    	vSeek.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() 
    	{
		    public synchronized void onStartTrackingTouch(VerticalSeekBar seekBar)
		    {
		    	
		    }
		
		    public synchronized void onStopTrackingTouch(VerticalSeekBar seekBar)
		    {
		    	CTrackInfo.logData("player onStartTrackingTouch " + seekBar.getProgress());
		    	int progress = seekBar.getProgress();
		    	updateBass(progress);
		    }
		
		    public synchronized void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
		    {
		    	if(fromUser)
		    	{
		    		updateBass(progress);
		    	}
		    }
		});
    	
    	// Treble is wired exactly like bass, through updateTreble.
    	LinearLayout llTrebleRoot = (LinearLayout)findViewById(R.id.geq_in_treble);
    	LinearLayout llTrebleBandRoot = (LinearLayout)llTrebleRoot.findViewById(R.id.tone_in_bandTreble);
    	
    	m_tvTreble = (TextView)llTrebleBandRoot.findViewById(R.id.band_freq);
    	m_tvTreble.setText(""+((int) EffectsManager.BnT_GetTreble(m_Pref)));
    	m_tvTreble.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
    	
    	TextView tTrebleMax = (TextView)llTrebleBandRoot.findViewById(R.id.bands_value);
    	tTrebleMax.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));

    	VerticalSeekBar vSeekTreble = (VerticalSeekBar)llTrebleBandRoot.findViewById(R.id.band00);
    	mDrawable = CSkinManager.getObj(this).getSkinDrawable(2172);
    	mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
    	vSeekTreble.setThumb(mDrawable);
    	vSeekTreble.setThumbOffset(-1);
    	vSeekTreble.setMax(100);
    	vSeekTreble.setProgress((int)EffectsManager.BnT_GetTreble(m_Pref));
    	vSeekTreble.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() 
    	{
		    public synchronized void onStartTrackingTouch(VerticalSeekBar seekBar)
		    {
		    	
		    }
		
		    public synchronized void onStopTrackingTouch(VerticalSeekBar seekBar)
		    {
		    	CTrackInfo.logData("player onStartTrackingTouch " + seekBar.getProgress());
		    	int progress = seekBar.getProgress();
		    	updateTreble(progress);
		    }
		
		    public synchronized void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
		    {
		    	if(fromUser)
		    	{
		    		updateTreble(progress);
		    	}
		    }
		});
    }
    
    /**
     * Sets up the tone header, its on/off toggle and the bass and treble name labels, then splits
     * by orientation. Landscape passes the sliders to setupToneLayoutLandscape; portrait uses
     * horizontal seek bars and hides the header option button. m_tvBass and m_tvTreble are
     * assigned in both branches, and the toggle listener relies on them.
     */
    private void setupToneLayout()
    {
    	LinearLayout llRoot = (LinearLayout)findViewById(R.id.geq_ll_toneControlsRoot);
    	
    	TextView tvTitle   = (TextView)llRoot.findViewById(R.id.generic_tv_title);
        tvTitle.setText(CSkinManager.getSkinnedString(13399));
        ImageButton ib = (ImageButton)llRoot.findViewById(R.id.generic_ib_back);
        ib.setVisibility(View.GONE);
        
        LinearLayout llBassPanel = (LinearLayout)findViewById(R.id.geq_in_bass);
        TextView tvBassName = (TextView)llBassPanel.findViewById(R.id.eui_tvName);
        tvBassName.setText(CSkinManager.getSkinnedString(13273));
        tvBassName.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
        
        LinearLayout llTreblePanel = (LinearLayout)findViewById(R.id.geq_in_treble);
        TextView tvTrebleName = (TextView)llTreblePanel.findViewById(R.id.eui_tvName);
        tvTrebleName.setText(CSkinManager.getSkinnedString(13472));
        tvTrebleName.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
        
        m_ibToneOnOff = (ImageButton)llRoot.findViewById(R.id.generic_ib_extraMenu);
        displayOnOffStatus(m_ibToneOnOff, EffectsManager.BnT_IsOn(m_Pref));
        m_ibToneOnOff.setOnClickListener(new OnClickListener() 
        {
      	  public void onClick(View v) 
      	  {
      		// Turning tone on first asks EffectsManager to disable the conflicting effect (id 1);
      		// turning it off skips that step. The new state passed on is the inverse of bStatus.
      		boolean bEnable=true;
      		boolean bStatus = EffectsManager.BnT_IsOn(m_Pref);
      		if(bStatus == false)
      		{
      			String szMessage = EffectsManager.DisableOtherEffect(EffectGeqUI.this, 1, m_Pref, m_cf);
      			if(szMessage.length() != 0)
      				Toast.makeText(getApplicationContext(),szMessage,Toast.LENGTH_LONG).show();
      		}
      		
      		EffectsManager.BnT_Set(m_Pref, m_cf, bStatus ? false : bEnable);
      		
        	m_tvBass.setText(""+((int) EffectsManager.BnT_GetBass(m_Pref)));
        	m_tvTreble.setText(""+((int) EffectsManager.BnT_GetTreble(m_Pref)));
        	
        	displayGraph();
        
        	displayOnOffStatus(m_ibToneOnOff, EffectsManager.BnT_IsOn(m_Pref));
        	displayOnOffStatus(m_ibGeqOnOff, EffectsManager.GEQ_IsOn(m_Pref));
      	  }
        });
	
        // Landscape returns early, so the steps below run only in portrait.
        if(m_iCurrentOrientation==Configuration.ORIENTATION_LANDSCAPE)
        {
        	setupToneLayoutLandscape(llRoot);
        	return;
        }
        
        // In portrait, loadEffectsView attaches the effects menu to the title bar, so this header
        // button is hidden.
        ib = (ImageButton)llRoot.findViewById(R.id.generic_ib_optionMenu);
        ib.setVisibility(View.GONE);
        
        llBassPanel = (LinearLayout)findViewById(R.id.geq_in_bass);
        TextView tv = (TextView)llBassPanel.findViewById(R.id.eui_tvName);
        tv.setText(CSkinManager.getSkinnedString(13273));
        tv.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
        // The panel's separate value field is hidden; the current level shows in generic_tv_Zero
        // instead.
        tv = (TextView)llBassPanel.findViewById(R.id.eui_tvValue);
        tv.setVisibility(View.GONE);
        
        LinearLayout llBassBarRoot = (LinearLayout)llBassPanel.findViewById(R.id.generic_ll_BarRoot);
        m_tvBass = (TextView)llBassBarRoot.findViewById(R.id.generic_tv_Zero);
        m_tvBass.setText(""+((int) EffectsManager.BnT_GetBass(m_Pref)));
        m_tvBass.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
        TextView tBassMax = (TextView)llBassBarRoot.findViewById(R.id.generic_tv_Max);
        tBassMax.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
        View vDummy = llBassBarRoot.findViewById(R.id.generic_v_Dummy);
        vDummy.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2164));
        m_sbBassBar = (SeekBar)llBassBarRoot.findViewById(R.id.generic_sb_Level);
        
        Drawable mDrawable = CSkinManager.getObj(this).getSkinDrawable(2169);
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        m_sbBassBar.setThumb(mDrawable);
        m_sbBassBar.setThumbOffset(-1);
        // Bass and treble run 0..100. They are stored through EffectsManager and shown truncated
        // to int.
        m_sbBassBar.setMax(100);
        m_sbBassBar.setProgress((int)EffectsManager.BnT_GetBass(m_Pref));
        m_sbBassBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
		    	if(fromUser)
		    	{
		    		updateBass(progress);
		    	}
				
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				CTrackInfo.logData("player onStartTrackingTouch " + seekBar.getProgress());
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				
		    	CTrackInfo.logData("player onStartTrackingTouch " + seekBar.getProgress());
		    	int progress = seekBar.getProgress();
		    	updateBass(progress);
			}
        	
        });
        
        llTreblePanel = (LinearLayout)findViewById(R.id.geq_in_treble);
        tv = (TextView)llTreblePanel.findViewById(R.id.eui_tvName);
        tv.setText(CSkinManager.getSkinnedString(13472));
        tv.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
        tv = (TextView)llTreblePanel.findViewById(R.id.eui_tvValue);
        tv.setVisibility(View.GONE);
        
        LinearLayout llTrebleBarRoot = (LinearLayout)llTreblePanel.findViewById(R.id.generic_ll_BarRoot);
        m_tvTreble = (TextView)llTrebleBarRoot.findViewById(R.id.generic_tv_Zero);
        m_tvTreble.setText(""+((int) EffectsManager.BnT_GetTreble(m_Pref)));
        m_tvTreble.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
        TextView tTrebleMax = (TextView)llTrebleBarRoot.findViewById(R.id.generic_tv_Max);
        tTrebleMax.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
        vDummy = llTrebleBarRoot.findViewById(R.id.generic_v_Dummy);
        vDummy.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2164));
        m_sbTrebleBar = (SeekBar)llTrebleBarRoot.findViewById(R.id.generic_sb_Level);
        
        mDrawable = CSkinManager.getObj(this).getSkinDrawable(2169);
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        m_sbTrebleBar.setThumb(mDrawable);
        m_sbTrebleBar.setThumbOffset(-1);
        m_sbTrebleBar.setMax(100);
        m_sbTrebleBar.setProgress((int)EffectsManager.BnT_GetTreble(m_Pref));
        m_sbTrebleBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
		    	if(fromUser)
		    	{
		    		updateTreble(progress);
		    	}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				CTrackInfo.logData("Treble onStartTrackingTouch " + seekBar.getProgress());
				
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				CTrackInfo.logData("Treble onStartTrackingTouch " + seekBar.getProgress());
		    	
		    	int progress = seekBar.getProgress();
		    	updateTreble(progress);
			}
        	
        });
        
    }
    
    /**
     * Creates a fresh EffectsClickHandler for the given header's option button, with this activity
     * as its callback. Each layout build calls it once, on the tone header in landscape or the
     * title bar in portrait, and onKeyDown then uses the handler to close its menus.
     */
    private void setupSFX(LinearLayout llRoot)
    {
    	ImageButton ibSFX = (ImageButton)llRoot.findViewById(R.id.generic_ib_optionMenu);
    	
    	objEffectBtnHandler = new EffectsClickHandler(this,m_Pref);
		objEffectBtnHandler.setEffectId(10976);
		objEffectBtnHandler.hideEffectIcon(0);
		objEffectBtnHandler.hideEffectIcon(1);
		objEffectBtnHandler.setCallback(this);
		ibSFX.setOnClickListener(objEffectBtnHandler);
		
		ibSFX.setVisibility(View.VISIBLE);
		if(CTrackInfo.isScreenSizeLarge(this) == true)
			ibSFX.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2234));
		else
			ibSFX.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2121));
		
    }
    
    /**
     * Inflates the layout and rebuilds every control from the current fields and preferences; an
     * exception is logged and leaves the screen partly built. Order: title and equalizer toggle,
     * preset row, tone panels, graph, then the nine bands, whose spacing depends on the first
     * band's width.
     */
    private void loadEffectsView()
    {
    	try
        {
	        setContentView(R.layout.effect_geq_main);

	        LinearLayout llRoot = (LinearLayout)findViewById(R.id.geq_rl_mainRoot);
	        llRoot.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2076));
	        
	        LinearLayout llTitle = (LinearLayout)findViewById(R.id.geq_in_eqTitle);
	        llTitle.setBackgroundDrawable(CSkinManager.getObj(null).getSkinDrawable(2232));    
	        
	        TextView tvGeqTitle = (TextView)llTitle.findViewById(R.id.generic_tv_title);
	        tvGeqTitle.setText(CSkinManager.getSkinnedString(13337));
	        
	        ImageButton ibBack = (ImageButton)llTitle.findViewById(R.id.generic_ib_back);
	        
	        if(CTrackInfo.isScreenSizeLarge(this) == false)
	        	ibBack.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2227));
	        else
	        	ibBack.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2229));
	        	
	        ibBack.setOnClickListener(new OnClickListener() 
	        {
	      	  public void onClick(View v) 
	      	  {
	      		 COptionMenuMain.performBack(EffectGeqUI.this);
	      	  }
	        });
	        
	        m_ibGeqOnOff = (ImageButton)llTitle.findViewById(R.id.generic_ib_extraMenu);
	        m_ibGeqOnOff.setVisibility(View.VISIBLE);
	        // Turning the equalizer on first disables the conflicting effect with id 0; the new
	        // state is the inverse of bStatus.
	        m_ibGeqOnOff.setOnClickListener(new OnClickListener() 
	        {
	      	  public void onClick(View v) 
	      	  {
	      		boolean bEnable=true;
	      		boolean bStatus = EffectsManager.GEQ_IsOn(m_Pref);
	      		if(bStatus == false)
	      		{
	      			String szMessage = EffectsManager.DisableOtherEffect(EffectGeqUI.this, 0, m_Pref, m_cf);
	      			if(szMessage.length() != 0)
	      				Toast.makeText(getApplicationContext(),szMessage,Toast.LENGTH_LONG).show();
	      		}
	      		
	      		// Switching off sends the flat bands to the engine; switching on applies the bands
	      		// through the graph below (mode 4).
	      		EffectsManager.GEQ_Set(m_Pref, m_cf, bStatus ? false : bEnable,bStatus);
    	
	      		displayOnOffStatus(m_ibGeqOnOff, EffectsManager.GEQ_IsOn(m_Pref));
	        	
	            displayOnOffStatus(m_ibToneOnOff, EffectsManager.BnT_IsOn(m_Pref));
	            if(bStatus){
	            	byte[] iaBandValues = new byte[BAND_COUNT];
	            	m_gvGraph.updateGraph(iaBandValues,0);
	            }
	            else
	            {
	            	m_gvGraph.updateGraph(m_iaBandValues,4);
	            }

	      	  }
	        });
    		displayOnOffStatus(m_ibGeqOnOff, EffectsManager.GEQ_IsOn(m_Pref));
	        
	        setupGeqControls();
	        setupToneLayout();
	        
	        // m_gvGraph is assigned only here; listeners set up above use it only when they fire,
	        // later.
	        RelativeLayout rlGraph = (RelativeLayout)findViewById(R.id.geq_in_graph);
	        m_gvGraph = (GraphView)rlGraph.findViewById(R.id.graph_view);
	        
	        // Mode 4 when the equalizer is on, 0 when it is off. Reset and the dialog callback
	        // reuse this field when they redraw.
	        if(EffectsManager.GEQ_IsOn(m_Pref))
	        	 m_iEffectId = 4; 
	        else
	        	 m_iEffectId = 0; 
	        
	        m_gvGraph.updateGraph(m_iaBandValues,m_iEffectId);
	        
	        m_DisplayInfo = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        DisplayMetrics metrics = new DisplayMetrics();
	        m_DisplayInfo.getMetrics(metrics);
	        int iScreenWidth = m_DisplayInfo.getWidth();
	        int iScreenHeight = m_DisplayInfo.getHeight();
	        
	        // Landscape gives bands 40% of the screen height and measures spacing against 70% of
	        // the width, and it hides the title option button. Portrait gives bands 60% of half
	        // the height and attaches the effects menu to the title bar.
	        if(m_iCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE)
	        {
	        	m_iBandHeight = (int)(iScreenHeight * 0.4f);
	        	m_iVerticalPaddingForBands = 1;
	        	iScreenWidth = (int)(iScreenWidth *0.7f);
		        ImageButton ibOptionMenu = (ImageButton)llTitle.findViewById(R.id.generic_ib_optionMenu);
		        ibOptionMenu.setVisibility(View.GONE);
	        }
	        else
	        {
	        	m_iVerticalPaddingForBands = 1;
		        m_iBandHeight = (int) (float) ((iScreenHeight/2) * 0.6);
		        setupSFX(llTitle);
	        }
	        
	        int iIndex=0;
	        
	        //the first band gets a fixed 10 px left padding
	        m_iPaddingForBands = 10;
	        
	        // Must run before the width calculation below, because SetupBand records m_iBandWidth
	        // from this first band's seek bar.
	        SetupBand(iIndex++,R.id.egequi_band00);
	        
	        m_iPaddingForBands = 1;
	        int iNineBandWidth = 9*m_iBandWidth;
	        
	        //spread the remaining width evenly as left padding of the other bands
	        if( iNineBandWidth < (iScreenWidth -(10*2)))
	        	m_iPaddingForBands = ((iScreenWidth -(10*2)) - (iNineBandWidth))/(BAND_COUNT+1);
	        
	        SetupBand(iIndex++,R.id.egequi_band01);
	        
	        SetupBand(iIndex++,R.id.egequi_band02);
	        
	        SetupBand(iIndex++,R.id.egequi_band03);
	        
	        SetupBand(iIndex++,R.id.egequi_band04);
	        
	        SetupBand(iIndex++,R.id.egequi_band05);
	        
	        SetupBand(iIndex++,R.id.egequi_band06);
	        
	        SetupBand(iIndex++,R.id.egequi_band07);
	        
	        SetupBand(iIndex++,R.id.egequi_band08);
        
	        CTrackInfo.logData("EffectsGeqUI load effect View END SUCCESS");
        }
        catch(Exception e)
        {
        	CTrackInfo.logData("EffectsGeqUI load effect View EXCEPTION CATCHED");
        }
    }
    
    /**
     * Sets up one band column inside geq_ll_bandControlsSubRoot: frequency label, value label and
     * vertical seek bar with range 0..12 centred on 6. The seek bar and the value label point at
     * each other through tags, and both listeners depend on that. Any error is printed and the
     * band stays as far as it got.
     */
    void SetupBand(int iBand,int iLayoutId)
    {
    	try
        {
	    	LinearLayout llBandBarRoot = (LinearLayout)findViewById(R.id.geq_ll_bandControlsSubRoot);
	        LinearLayout rlBands = (LinearLayout)llBandBarRoot.findViewById(iLayoutId);
	        
	        rlBands.setPadding(m_iPaddingForBands, rlBands.getPaddingTop(), rlBands.getPaddingRight(), rlBands.getPaddingBottom());
	        
	        TextView tvFreq = (TextView)rlBands.findViewById(R.id.band_freq);
	        tvFreq.setText(m_saBandFreq[iBand]);
	    	tvFreq.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));

	    	tvFreq.setPadding(tvFreq.getPaddingLeft(), tvFreq.getPaddingTop(),tvFreq.getPaddingRight(),m_iVerticalPaddingForBands);
	    	
	    	VerticalSeekBar vSeek = (VerticalSeekBar)rlBands.findViewById(R.id.band00);
	        Drawable mDrawable = CSkinManager.getObj(this).getSkinDrawable(2172);
	        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
	        vSeek.setThumb(mDrawable);
	        vSeek.setThumbOffset(-1);
	        // Renames the seek bar so its listener can recover the band index; band 3 gets id 13.
	        vSeek.setId(iBand + ID_BAND_VALUE);
	        vSeek.setMax(MAX_BAND_VAL);
	        // Example: stored gain -4 gives progress 2, and gain +6 gives 12. Progress is set
	        // before the listener below is attached, so this first value cannot reach it.
	        vSeek.setProgress(m_iaBandValues[iBand]+CENTER_BAND_VAL);
	    	vSeek.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() 
	    	{
			    public synchronized void onStartTrackingTouch(VerticalSeekBar seekBar)
			    {
			    }
			
			    public synchronized void onStopTrackingTouch(VerticalSeekBar seekBar)
			    {
			        // Releasing a drag commits it: the graph draws in mode 4, the bands are
			        // persisted and the equalizer is switched on.
			        m_iEffectId = 4;
		        	m_gvGraph.updateGraph(m_iaBandValues,m_iEffectId);
		        	
			        EffectsManager.GEQ_SetBandData(m_Pref, m_iaBandValues);
		        	
		        	EffectsManager.GEQ_Set(m_Pref, m_cf,true,false);
		        	
		        	displayOnOffStatus(m_ibGeqOnOff, EffectsManager.GEQ_IsOn(m_Pref));
		        	displayOnOffStatus(m_ibToneOnOff, EffectsManager.BnT_IsOn(m_Pref));
		        	
			    }
			
			    public synchronized void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
			    {
					// Runs on every progress change, whether from the user or not. It disables the
					// conflicting effect, updates the value label and writes the gain; progress 9
					// on the bar with id 14 stores +3 in m_iaBandValues[4]. Only user changes
					// rename the preset.
					String szMessage = EffectsManager.DisableOtherEffect(EffectGeqUI.this, 0, m_Pref, m_cf);
					if(szMessage.length() != 0)
						Toast.makeText(getApplicationContext(),szMessage,Toast.LENGTH_LONG).show();
					
			        // The tag is the value label assigned further down in SetupBand.
			        TextView tBandValue = (TextView)seekBar.getTag();
			        tBandValue.setText("" + (progress-CENTER_BAND_VAL));
			        m_iaBandValues[seekBar.getId() - ID_BAND_VALUE] = (byte) (progress - CENTER_BAND_VAL);
			        
			        if(fromUser)
			        {
			            // Any non-zero band gives the preset name 13475, which onPause and
			            // onKeyDown check for.
			            if(AreBandValuesZero())
			    		{
			            	m_szPresetName =  mEqList[0];
			    		}
			            else
			            {
			            	m_szPresetName = CSkinManager.getSkinnedString(13475);
			            }
			        	
			            m_btnSelectPreset.setText(m_szPresetName);
			        }
			    }
		    });
	    	
	    	LinearLayout.LayoutParams paramsValue = (LinearLayout.LayoutParams)vSeek.getLayoutParams();
	    	 
	    	 // Only the first band call sets the width, and it stays set through later rebuilds.
	    	 if(m_iBandWidth == 0)
	    		 m_iBandWidth = paramsValue.width;
		    	
		    	vSeek.setLayoutParams(paramsValue);

		    	 TextView tBandValue = (TextView)rlBands.findViewById(R.id.bands_value);
		        tBandValue.setText("" + (vSeek.getProgress()-CENTER_BAND_VAL));
		        tBandValue.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
		        tBandValue.setPadding(tBandValue.getPaddingLeft(), m_iVerticalPaddingForBands,tBandValue.getPaddingRight(),tBandValue.getPaddingBottom());
		        tBandValue.setTag(vSeek);
		        // Tapping the value label lowers its band by one step through the tagged seek bar,
		        // the opposite of the frequency label below.
		        tBandValue.setOnClickListener(new OnClickListener() 
		        {
		           	  public void onClick(View v) 
		           	  {
		           		VerticalSeekBar seekBar = (VerticalSeekBar)v.getTag();
		           		seekBar.setProgress(seekBar.getProgress() - 1);
		           	  }
		        });
		        vSeek.setTag(tBandValue);
		        
		        //tapping the frequency label raises the band by one step
		        tvFreq.setTag(vSeek);
		        tvFreq.setOnClickListener(new OnClickListener() 
		        {
		           	  public void onClick(View v) 
		           	  {
		           		VerticalSeekBar seekBar = (VerticalSeekBar)v.getTag();
		           		seekBar.setProgress(seekBar.getProgress() + 1);
		           	  }
		        });
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * True when all nine working gains are zero, the flat preset. The loop stops at the first
     * non-zero band.
     */
    boolean AreBandValuesZero()
    {
    	boolean bZero = true;
    	for(int iIndex = 0; iIndex < BAND_COUNT; iIndex++)
    	{
    		if(m_iaBandValues[iIndex] != 0)
    		{
    			bZero = false;
    			break;
    		}
    	}
    	
    	return bZero;
    }
	
	/**
	 * Opens the name dialog only when the bands are not flat, so a flat set is never saved as a
	 * file. The default text is the first free GEQ_PRESET_n; alertCallBack's id 3 branch treats
	 * the returned text as the preset name. bShowCancel is true only when called from the back
	 * key.
	 */
	void ShowSaveDialog(boolean bShowCancel)
	{
		if(!AreBandValuesZero())
		{
			COptionMenuMain saveDlg = new COptionMenuMain(5, EffectGeqUI.this); 
			saveDlg.setCallback(EffectGeqUI.this); 
			saveDlg.setShowCancelButton(bShowCancel);
			saveDlg.setDefaultText(getDefaultPresetName("GEQ_PRESET_"));
			saveDlg.OpenURLWindow(CSkinManager.getSkinnedString(13436), 
			    		CSkinManager.getSkinnedString(13433),
			    		CSkinManager.getSkinnedString(13383), InputType.TYPE_TEXT_VARIATION_URI);
		}
	}
	
	/**
	 * Counts up from 0 until prefix plus counter matches no preset name, ignoring case. With
	 * GEQ_PRESET_0 and geq_preset_1 present it returns GEQ_PRESET_2. The whole list is rescanned
	 * for each candidate.
	 */
	String getDefaultPresetName(String szPrefix)
	{
		int iCntr = 0;
		boolean bMatchFound = false;

		while(true)
		{
			bMatchFound = false;
			for(int iIndex = 0; iIndex < m_alPresetInfo.size(); iIndex++)
			{
				if(m_alPresetInfo.get(iIndex).m_szPresetName.compareToIgnoreCase(szPrefix + iCntr) == 0)
				{
					bMatchFound = true;
					break;
				}
			}
			
			if(bMatchFound == false)
				break;
			
			iCntr++;
		}
		
		return(szPrefix + iCntr);
	}
	
	
	/**
	 * Copies entry iPresetId into the working bands, persists the name and bands, re-applies the
	 * equalizer as on and rebuilds the view so the bars and the button show the new preset. An id
	 * equal to the list size is ignored.
	 */
	private void performSelectPreset(int iPresetId)
	{
		   if(iPresetId != m_alPresetInfo.size())
  	       {
  	    	   m_szPresetName = m_alPresetInfo.get(iPresetId).m_szPresetName;
  	    	   for(int iIndex = 0; iIndex < BAND_COUNT; iIndex++)
  	    		   m_iaBandValues[iIndex] = m_alPresetInfo.get(iPresetId).m_baBandValues[iIndex];
  	    	   
  	       	   SavePresetData();
  	       	   EffectsManager.GEQ_Set(m_Pref, m_cf, true,true);
  	       	   loadEffectsView();
  	       }
	}
	
	/**
	 * Deletes the preset's file by name and shows a toast only if the file was removed. If it was
	 * the current preset, flat entry 0 becomes current, is persisted, is re-applied while the
	 * equalizer is on, and the view is rebuilt.
	 */
	private void performDeletePreset(int iPresetId)
	{
		if(iPresetId != m_alPresetInfo.size())
		   {
			  boolean bDeleted = deleteFile(m_alPresetInfo.get(iPresetId).m_szPresetName + m_szPresetFileExtension);
			  
	    	  if(bDeleted)
	    	  {
	    		  Toast.makeText(this, String.format(CSkinManager.getSkinnedString(13382), m_alPresetInfo.get(iPresetId).m_szPresetName), Toast.LENGTH_SHORT).show();
	    	  }

			  if(m_szPresetName.compareToIgnoreCase(m_alPresetInfo.get(iPresetId).m_szPresetName) == 0)
			  {
				  m_szPresetName = m_alPresetInfo.get(0).m_szPresetName;
		        	   for(int iIndex = 0; iIndex < BAND_COUNT; iIndex++)
		        		   m_iaBandValues[iIndex] = m_alPresetInfo.get(0).m_baBandValues[iIndex];
		           
		            EffectsManager.GEQ_SetBandData(m_Pref, m_iaBandValues);
		            EffectsManager.GEQ_SetPresetName(m_Pref, m_szPresetName);
		            
		            if(EffectsManager.GEQ_IsOn(m_Pref))
						EffectsManager.GEQ_Set(m_Pref, m_cf,true,true);
		            
		            loadEffectsView();
			  }
			  // The list entry is removed last in every case, so the lookups above still find it
			  // at iPresetId.
			  m_alPresetInfo.remove(iPresetId);
		   }
	}
	
	/**
	 * Places m_qaPresets at the anchor using its on-screen coordinates. getLocationOnScreen
	 * overwrites the values stored in location just before, giving x in [0] and y in [1]. The
	 * popup is shown only if it is not already visible.
	 */
	private void displayQuickMenu(View anchor){
	
		Rect offsetRect = new Rect(anchor.getLeft(), anchor.getTop(),
                anchor.getRight(), anchor.getBottom());
		
        int[] location = new int[2];
        
        location[0] = anchor.getTop();
        location[1] = anchor.getLeft();
        
        anchor.getLocationOnScreen(location);
        
		final int[] pos = location;		
		
		Rect anchorRect =
                new Rect(pos[0], pos[1], pos[0] + anchor.getWidth(),
                        pos[1] + anchor.getHeight());
		
        m_qaPresets.setDisplayPosition(anchorRect,location);
        
        m_qaPresets.setAnimStyle(3);

        if (!m_qaPresets.window.isShowing()){
        	m_qaPresets.show(1);
        }
	 	
	}
	
	/**
	 * Builds a new popup on each call, so the menu ids, which are indexes into m_alPresetInfo,
	 * match the list as it is when the popup opens.
	 */
	private void showDialogEx(int id, View anchor)
	{
		if(id==DIALOG_LOAD_PRESET)
		{
			m_qaPresets = new QuickAction(anchor);
						
	    	for(int i=0; i<m_alPresetInfo.size(); i++){
	    		
	    		final ActionItem atObj = new ActionItem();
	    		
	    		atObj.setTitle(m_alPresetInfo.get(i).m_szPresetName);
	    		atObj.setIcon(null);
	    		atObj.setMenuId(i);
	    		// The current preset, matched ignoring case, is highlighted.
	    		if(m_szPresetName.equalsIgnoreCase(m_alPresetInfo.get(i).m_szPresetName)){
	    			atObj.setHighlightId(i);
	    		}
	    		atObj.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(
								View v) {
							
							// Hidden before the selection, since performSelectPreset rebuilds the
							// views the popup is anchored to.
							m_qaPresets.hide();
							performSelectPreset(atObj.getMenuId());				
						}
	    			});	
	    		
	    		m_qaPresets.addActionItem(atObj);
	    	}
        	
        	displayQuickMenu(anchor);
	    	return;
		}
        
        if(id==DIALOG_REMOVE_PRESET)
		{
    		// The delete popup lists only presets that have a .peq file and a matching list entry,
    		// so built-ins without a file never appear.
    		File home = new File(getFilesDir().getAbsolutePath());
    		if(home.listFiles(new PEQFilter()).length > 0)
    		{
        		m_qaPresets = new QuickAction(anchor);
    		
	    	    for (File EQPreset : home.listFiles(new PEQFilter()))
	    	    {
	    	    	final String szCustomPreset = EQPreset.getName().replace(m_szPresetFileExtension, "");
	    	    	int iIndexOfPreset = -1;
	    	    	for(int iIndex = 0; iIndex < m_alPresetInfo.size(); iIndex++)
					{
						if(szCustomPreset.compareToIgnoreCase(m_alPresetInfo.get(iIndex).m_szPresetName) == 0)
						{
							iIndexOfPreset = iIndex;
							break;
						}
					}
					
					if(iIndexOfPreset == -1)
					{
						//file name is not a preset name
						continue;
					}
	    	    	
	    	    	final int index = iIndexOfPreset;
	    	    	final ActionItem atObj = new ActionItem();
		    		atObj.setTitle(szCustomPreset);
		    		atObj.setIcon(CSkinManager.getObj(this).getSkinDrawable(2092));
		    		
		    		atObj.setMenuId(index);
		    		
		    		
		    		atObj.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(
									View v) {
								
								// The menu id is the list index captured when this popup was
								// built.
								m_qaPresets.hide();
								performDeletePreset(atObj.getMenuId());				
							}
		    			});	
		    		
		    		m_qaPresets.addActionItem(atObj);

	    	    }
	    	    
	    	    displayQuickMenu(anchor);
	    	    
    		}
    		else
    		{
    			// With no saved files, a toast appears instead of the popup.
    			Toast.makeText(this, CSkinManager.getSkinnedString(13367), Toast.LENGTH_SHORT).show();
    		}
		}
	}
	
	/**
	 * Called from onPause while the name is 13475. Reloads the persisted name and, when a list
	 * entry has that name, its gains; then redraws, shows a toast and persists. If no entry
	 * matches, the current working bands are kept and stored under that name.
	 */
	void ResetPresetToLastSavedPreset()
    {
    	m_szPresetName = EffectsManager.GEQ_GetPresetName(m_Pref);
    	if(m_szPresetName.length() == 0){
    		m_szPresetName = mEqList[0];
    	}
    	for(int iIndex = 0; iIndex < m_alPresetInfo.size(); iIndex++)
    	{
    		if(m_szPresetName.compareToIgnoreCase(m_alPresetInfo.get(iIndex).m_szPresetName) == 0)
    		{
    			for(int iBand = 0; iBand < BAND_COUNT; iBand++)
    				m_iaBandValues[iBand] = m_alPresetInfo.get(iIndex).m_baBandValues[iBand];
    			
    			break;
    		}
    	}
    	
    	if(EffectsManager.GEQ_IsOn(m_Pref))
    	{
	    	// m_iEffectId is 4 here after any band drag, or when the equalizer was on when the
	    	// view was built.
	    	m_gvGraph.updateGraph(m_iaBandValues, m_iEffectId);
    	}
    	else
    		m_gvGraph.updateGraph(m_iaBandValues, 0);
    	
    	Toast.makeText(this, CSkinManager.getSkinnedString(13476), Toast.LENGTH_SHORT).show();
	  	SavePresetData();
    }
	
	/**
	 * Handles dialog and menu results by id: 41 clears the timer flag and leaves with result 1006,
	 * 3 handles the save dialog, and 111 refreshes both on/off buttons.
	 */
	@Override
	public void alertCallBack(String szData, int iID) 
	{
		if(iID == 41)
		{
			Intent mIntent = new Intent();
			PreferenceManagerEx.setTimerFlag(m_Pref, false);
			setResult(1006, mIntent);
	        finish();
		}
		else
		if(iID == 3)
		{

			// A null name while the back key opened the dialog counts as declining to save: the
			// edits are reverted as ResetPresetToLastSavedPreset does, and the screen closes with
			// RESULT_OK.
			if(szData == null && m_bKeyDownDone == true)
			{
				//finish effect
				
				m_szPresetName = EffectsManager.GEQ_GetPresetName(m_Pref);
		    	if(m_szPresetName.length() == 0){
		    		m_szPresetName = mEqList[0];
		    	}
		    	for(int iIndex = 0; iIndex < m_alPresetInfo.size(); iIndex++)
		    	{
		    		if(m_szPresetName.compareToIgnoreCase(m_alPresetInfo.get(iIndex).m_szPresetName) == 0)
		    		{
		    			for(int iBand = 0; iBand < BAND_COUNT; iBand++)
		    				m_iaBandValues[iBand] = m_alPresetInfo.get(iIndex).m_baBandValues[iBand];
		    			
		    			break;
		    		}
		    	}
		    	
		    	if(EffectsManager.GEQ_IsOn(m_Pref))
		    	{
			    	m_gvGraph.updateGraph(m_iaBandValues, m_iEffectId);
		    	}
		    	else
		    		m_gvGraph.updateGraph(m_iaBandValues, 0);
		    	
		    	Toast.makeText(this, CSkinManager.getSkinnedString(13476), Toast.LENGTH_SHORT).show();
			  	SavePresetData();
				setResult(RESULT_OK);
            	finish();
            	return;
			}
			
			// Writes the nine gain bytes to the preset file in private storage, in the layout that
			// fillPresetInfo reads back. openFileOutput rejects a name that contains a path
			// separator with IllegalArgumentException, which is caught below.
			String szCustomPresetFileName = szData + m_szPresetFileExtension;
			try
			{
				FileOutputStream fos = openFileOutput(szCustomPresetFileName, MODE_PRIVATE);
				try
				{
					fos.write(m_iaBandValues, 0, BAND_COUNT);
					fos.close();
					
					m_szPresetName = szData;
					m_btnSelectPreset.setText(m_szPresetName); 
					
					// An entry with the same name, compared case-insensitively, is replaced, a
					// built-in one too, as fillPresetInfo does when it reads the file back.
					for(int iIndex = 0; iIndex < m_alPresetInfo.size(); iIndex++)
					{
						if(m_szPresetName.compareToIgnoreCase(m_alPresetInfo.get(iIndex).m_szPresetName) == 0)
						{
							Toast.makeText(this, CSkinManager.getSkinnedString(13381), Toast.LENGTH_SHORT).show();
							
							PresetInfo piCustom = new PresetInfo();
							piCustom.m_szPresetName = szData;
							for(int iBandIndex = 0; iBandIndex < BAND_COUNT; iBandIndex++)
							{
								piCustom.m_baBandValues[iBandIndex] = m_iaBandValues[iBandIndex];
							}
							
							m_alPresetInfo.set(iIndex, piCustom);
							SavePresetData();
							
							// After a back-key save the screen closes once the entry is replaced;
							// otherwise it stays open.
							if(m_bKeyDownDone == true)
							{
								setResult(RESULT_OK);
				            	finish();
							}
							return;
						}
					}
					
					// A new name is appended to the list and reaches SavePresetData and the
					// back-key finish after the try block.
					PresetInfo piCustom = new PresetInfo();
					piCustom.m_szPresetName = szData;
					for(int iIndex = 0; iIndex < BAND_COUNT; iIndex++)
					{
						piCustom.m_baBandValues[iIndex] = m_iaBandValues[iIndex];
					}

					m_alPresetInfo.add(piCustom);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		// Reached after a new name is added or after a write failure, so the working bands and the
		// name are persisted in both cases; a save started from the back key then closes the
		// screen.
		SavePresetData();
		if(m_bKeyDownDone == true)
		{
			setResult(RESULT_OK);
        	finish();
		}
		}
		else 
		if(iID == 111)
		{
			displayOnOffStatus(m_ibToneOnOff, EffectsManager.BnT_IsOn(m_Pref));
	        displayOnOffStatus(m_ibGeqOnOff, EffectsManager.GEQ_IsOn(m_Pref));
		}
	}
	
	/**
	 * Persists the working bands and the current name after disabling the conflicting effect with
	 * id 0; called after select, reset and save.
	 */
	void SavePresetData()
	{
		String szMessage = EffectsManager.DisableOtherEffect(this, 0, m_Pref, m_cf);
		if(szMessage.length() != 0)
			Toast.makeText(getApplicationContext(),szMessage,Toast.LENGTH_LONG).show();
		
		EffectsManager.GEQ_SetBandData(m_Pref, m_iaBandValues);
		
		EffectsManager.GEQ_SetPresetName(m_Pref, m_szPresetName);
	}
	
	/**
	 * Accepts names ending in the preset extension, with case respected. It is an inner class so
	 * it can read the extension field.
	 */
	class PEQFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String name)	
		{
			return name.endsWith(m_szPresetFileExtension);
		}
	} 
	
	/**
	 * One preset: its name and nine gains. The array starts zero-filled, so any band that is not
	 * filled in stays flat.
	 */
	class PresetInfo
	{
		String m_szPresetName;
		byte[] m_baBandValues = new byte[BAND_COUNT];
	}

	/**
	 * Returning false disables the search key on this screen.
	 */
	@Override
	public boolean onSearchRequested()
	{
		return(false);
	}
	
	/**
	 * Closes this screen when the activity started with request code 111 returns result 0, which
	 * is RESULT_CANCELED.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 111 && resultCode==0)
		{
			finish();
		}
	}

}
