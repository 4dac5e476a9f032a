/*
 * Handles clicks on audio-effect controls. onClick dispatches on the id given to setEffectId: it
 * opens an effect activity, toggles stereo widening or LOUD, or shows a quick-action popup. The
 * effects popup is built once and reused, and each time it is shown its icons are refreshed from
 * EffectsManager state through getEffectIcon. The reverb popup is rebuilt each time it opens. The
 * paths that switch an effect on first ask EffectsManager to disable other effects, then show a
 * Toast with the outcome and notify the optional IAlertCallback.
 */
package com.pellatia.clickhandlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Messenger;
import android.view.View;
import android.widget.Toast;

import com.pellatia.empNew.R;
import com.pellatia.library.EffectsManager;
import com.pellatia.utils.ActionItem;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.QuickAction;

public class EffectsClickHandler extends CPellatiaOnClickHandler 
{
	/**
	 * Selects the branch onClick takes, so setEffectId must be called before the first click.
	 */
	private int m_iEffectId;
	/**
	 * Passed to every EffectsManager toggle and DisableOtherEffect call, so all effect changes
	 * from this handler go through this one instance.
	 */
	private CCommandFramework m_cf  = new CCommandFramework();
	
	/**
	 * Items of the effects popup; they are titled and wired on the first
	 * displayAudioEffectsQuickMenu call, and their icons are reassigned on every call.
	 */
	final ActionItem Eq 	  = new ActionItem();
	final ActionItem BnT 	  = new ActionItem();
	final ActionItem Car 	  = new ActionItem();
	final ActionItem SW		  = new ActionItem();
	final ActionItem LOUD	  = new ActionItem();
	final ActionItem Reverb	  = new ActionItem();
	
	/**
	 * Null until the effects popup is first shown; IsEffectShowing and hideMenu check for that.
	 */
	QuickAction m_qaEffect;
	/**
	 * Replaced by a new popup on each OpenReverbMenu call.
	 */
	QuickAction m_qaReverb;
	
	/**
	 * The index is the menu id that applyReverbEffect receives, and index 0 takes a separate path
	 * there.
	 */
	String      m_saReverbEffects[] = new String[6];
	
	
	/**
	 * Used to turn effect booleans into strings for the comparisons in getEffectIcon and to test
	 * the reverb environment string.
	 */
	static final String STR_ON  = "ON";
	static final String STR_OFF = "OFF";      
	
	/**
	 * Read only when the effects popup is first built, in index order 0,1,3,2,5,4, so the menu
	 * lists Eq, BnT, Car, SW, LOUD, Reverb.
	 */
	boolean m_baShowEffects[] = {true,  //EQ
								 true,  //Bass and Treble
								 true,  //Stereo Widening
								 true,  //Car
								 true,  //Reverb
								 true}; //LOUD
	
	IAlertCallback m_cbAlert = null;
	
	/**
	 * Static, so every instance shares it; it is set false while a dispatch in onClick runs and
	 * back to true after the switch.
	 */
	public static Boolean showeffectplaylistflag   = true;
	
	public  EffectsClickHandler(Context con, SharedPreferences pref)
	{
		super (con, pref);
		
		// Filled in menu-id order, so the reverb popup and applyReverbEffect index into the same
		// six entries.
		m_saReverbEffects[0] = CSkinManager.getSkinnedString(13425);
		m_saReverbEffects[1] = CSkinManager.getSkinnedString(13269);
		m_saReverbEffects[2] = CSkinManager.getSkinnedString(13352);
		m_saReverbEffects[3] = CSkinManager.getSkinnedString(13311);
		m_saReverbEffects[4] = CSkinManager.getSkinnedString(13317);
		m_saReverbEffects[5] = CSkinManager.getSkinnedString(13309);
		
	}	
	
	@Override
	public void setMessanger(Messenger msgr) {
		super.setMessanger(msgr);
	}
	
	public void setEffectId(int iEffectId)
	{
		m_iEffectId = iEffectId;
	}
	
	/**
	 * The index follows the m_baShowEffects layout. It only changes the popup if called before the
	 * first displayAudioEffectsQuickMenu, and an index outside 0..5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void hideEffectIcon(int iEffectIndex){
		m_baShowEffects[iEffectIndex] = false;
	}
	
	public boolean IsEffectShowing(){
		// Returns false when the popup has not been built yet.
		return (m_qaEffect != null)? m_qaEffect.window.isShowing() : false;
	}
	
	
	public boolean IsReverbShowing(){
		return (m_qaReverb != null)? m_qaReverb.window.isShowing() : false;
	}
	
	@Override
	public void onClick(View v) {
		// The flag keeps a second click from being handled while one is in progress
		synchronized (showeffectplaylistflag){
		if(showeffectplaylistflag == true)
		{
		showeffectplaylistflag = false;
		// The audio-effects button opens the popup, and each effect id opens its activity, toggles
		// its effect or opens the reverb list; any other id does nothing.
		switch(m_iEffectId)
		{
			case CSkinManager.RS_ID_PELLATIA_IB_AUDIOEFFECTS: 
				{
					displayAudioEffectsQuickMenu(v);
				}break;
				
			case R.id.pui_esb_geq:
				{
					displayGeqUI();
				}break;
			
			case R.id.pui_esb_bass:
			{
				displayToneUI();
			}break;
			
			case R.id.pui_esb_car:
			{
				displayCarUI();
			}break;
			
			case R.id.pui_esb_sw:
			{
				displayStereoWideningUI();
			}break;
			
			case R.id.pui_esb_loud:
			{
				displayLOUDUI();
			}break;
			
			case R.id.pui_esb_reverb:
			{
				displayReverbUI(v);
			}break;
		   
			default:
				break;
		}
		showeffectplaylistflag = true;
		}
		}
	}
	
	public void OpenReverbMenu(View anchor)
	{
		// A new popup each time, so the highlighted row reflects the environment stored when it
		// opens.
		m_qaReverb = new QuickAction(anchor);
		
		int iCurReverbEnv = EffectsManager.Reverb_GetReverbEnvironmentId(m_pref);
		
		for(int i = 0; i < m_saReverbEffects.length; i++)
		{
			final ActionItem atObj = new ActionItem();
			
			atObj.setTitle(m_saReverbEffects[i]);
			atObj.setIcon(null);
			
			// Only the row whose index equals the stored environment id is highlighted; an id
			// outside 0..5 highlights none.
			if(iCurReverbEnv == i)
				atObj.setHighlightId(i);
			
			atObj.setMenuId(i);
			
			// Each listener captures its own atObj, so a click applies that row's index i.
			atObj.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 m_qaReverb.hide();	
					 applyReverbEffect(atObj.getMenuId());
				}
			});
			
			m_qaReverb.addActionItem(atObj);
		}
		
		m_qaReverb.setAnimStyle(3);
		
		if (!m_qaReverb.window.isShowing())
			m_qaReverb.show(1);
	}
	
	/**
	 * Maps a control id to a skin drawable id that reflects on/off state, or -1 for unlisted ids.
	 * Example: with Car on, Car_IsOn gives STR_ON, the compare with STR_OFF is nonzero, and the
	 * result is 2090.
	 */
	public int getEffectIcon(int iEffectId)
	{
		int iEffectResourceId;
		
		switch(iEffectId)
		{
			case CSkinManager.RS_ID_PELLATIA_IB_AUDIOEFFECTS:
			{
				if(IsAnyEffectOn())
				{
					iEffectResourceId = 2153;
				}
				else
				{
					iEffectResourceId = 2134;
				}
			}
			break;
			
			// The EQ and bass cases compute the same value: 2099 when GEQ or BnT is on, and 2097
			// only when both are off.
			case R.id.pui_esb_geq: 
			{
				boolean bEq   		= EffectsManager.GEQ_IsOn(m_pref); 
				
				if (bEq)
				{
					iEffectResourceId = 2099;
				}
				else
				{
					 String szEffectStatus = EffectsManager.BnT_IsOn(m_pref) ? STR_ON : STR_OFF;
					 
					 if(szEffectStatus.compareTo(STR_OFF) == 0)
					 {
						 iEffectResourceId = 2097;
					 }
					 else
					 {
						 iEffectResourceId = 2099;
					 }
				}
			}
			break;
			
			case R.id.pui_esb_bass: 
			{
				boolean bBass = EffectsManager.GEQ_IsOn(m_pref); 
				
				if (bBass)
				{
					 iEffectResourceId = 2099;
				}
				else
				{
					 String szEffectStatus = EffectsManager.BnT_IsOn(m_pref) ? STR_ON : STR_OFF;
					 
					 if(szEffectStatus.compareTo(STR_OFF) == 0)
					 {
						 iEffectResourceId = 2097;
					 }
					 else
					 {
						 iEffectResourceId = 2099;
					 }
				}
				
			}
			break;
			
			case R.id.pui_esb_car:
			{
				String szEffectStatus = EffectsManager.Car_IsOn(m_pref) ? STR_ON : STR_OFF; 
				
				if(szEffectStatus.compareTo(STR_OFF) == 0)
				{
					iEffectResourceId = 2088;
				}
				else
				{
					iEffectResourceId = 2090;
				}
			}
			break;
			
			case R.id.pui_esb_sw:
			{
				String szEffectStatus = EffectsManager.SW_IsOn(m_pref) ? STR_ON : STR_OFF; 
				
				if(szEffectStatus.compareTo(STR_OFF) == 0)
				{
					iEffectResourceId = 2123;
				}
				else
				{
					iEffectResourceId = 2125;
				}
			}
			break;
			
			case R.id.pui_esb_loud:
			{
				String szEffectStatus = EffectsManager.LOUD_IsOn(m_pref) ? STR_ON : STR_OFF; 
				
				if(szEffectStatus.compareTo(STR_OFF) == 0)
				{
					iEffectResourceId = 2102;
				}
				else
				{
					iEffectResourceId = 2104;
				}
			}
			break;
			
			case R.id.pui_esb_reverb:
			{
				// Reverb counts as off only when the stored environment string equals STR_OFF
				// exactly.
				if(EffectsManager.Reverb_GetReverbEnvironmentString(m_pref).compareTo(STR_OFF) == 0)
				{
					iEffectResourceId = 2108;
				}
				else
				{
					iEffectResourceId = 2110;
				}
			}
			break;
					
			
			default:
			{
				iEffectResourceId = -1;
			}
		}
		
		return iEffectResourceId;
	}

	/**
	 * Stops at the first effect found on; reverb counts as on whenever its environment string
	 * differs from STR_OFF.
	 */
	public boolean IsAnyEffectOn()
	{
		boolean bEffectOn = false;
		
		if(	EffectsManager.GEQ_IsOn(m_pref)                                  || 
			EffectsManager.SW_IsOn(m_pref)                                   ||
			EffectsManager.LOUD_IsOn(m_pref)                                 ||
			EffectsManager.Car_IsOn(m_pref)									 ||
			EffectsManager.BnT_IsOn(m_pref)                                  || 
			EffectsManager.Reverb_GetReverbEnvironmentString(m_pref).compareTo(STR_OFF) != 0 )
		{
			bEffectOn = true;
		}
		
		return bEffectOn; 
	}
	
	/**
	 * Returns 2283 when IsAnyEffectOn is true and 2282 otherwise.
	 */
	public int getOptionMenuIconAsPerEffectStatus()
	{
		int iEffectResourceId;
		
		if(IsAnyEffectOn())
		{
			iEffectResourceId = 2283;
		}
		else
		{
			iEffectResourceId = 2282;
		}
		
		return iEffectResourceId;
	}
	
	/**
	 * Starts the named activity in the app's own package with request code 111; m_context must be
	 * an Activity, or the cast throws ClassCastException.
	 */
	public void displayGeqUI()
	{
		Intent mIntent = new Intent();
		mIntent.setClassName(m_context.getPackageName(), "com.pellatia.library.EffectGeqUI");
		((Activity)m_context).startActivityForResult(mIntent, 111);
	}
	
	
	public void displayToneUI()
	{
		Intent mIntent = new Intent();
		mIntent.setClassName(m_context.getPackageName(), "com.pellatia.library.EffectBnTUI");
		((Activity)m_context).startActivityForResult(mIntent, 111);
		
	}
	
	private void displayCarUI()
	{
		Intent mIntent = new Intent();
		mIntent.setClassName(m_context.getPackageName(), "com.pellatia.library.EffectCarMode");
		((Activity)m_context).startActivityForResult(mIntent, 111);
	}
	
	private void displayStereoWideningUI()
	{
		String szMessage = "";
		
		// Other effects are disabled only when stereo widening is about to turn on; turning it off
		// leaves them as they are.
		if(!EffectsManager.SW_IsOn(m_pref))
		{
			szMessage = EffectsManager.DisableOtherEffect(m_context, 2, m_pref, m_cf);
			// A non-empty message M becomes "M, " so the Toast reads M followed by the status
			// text.
			if(szMessage.length()!=0)
				szMessage += ", ";
		}
    	
		EffectsManager.SW_Toggle(m_pref, m_cf);
        
        String szEffectStatus; 
        // The state is read back after the toggle, so the Toast shows the new state.
        if(EffectsManager.SW_IsOn(m_pref))
        {
        	szEffectStatus = CSkinManager.getSkinnedString(13432);
        }
        else
        {
        	szEffectStatus = CSkinManager.getSkinnedString(13431);
        }
        
        Toast.makeText(m_context, szMessage + szEffectStatus , Toast.LENGTH_LONG).show();
        
        // Notifies the owner with code 111 after every change.
        if(m_cbAlert != null)
        	m_cbAlert.alertCallBack("",111);
	}
	
	private void displayLOUDUI()
	{
		
		String szMessage = "";
		// Follows the same sequence as displayStereoWideningUI, using effect index 5: disable
		// others only when turning LOUD on, toggle it, read the state back for the Toast, then
		// notify.
		if(!EffectsManager.LOUD_IsOn(m_pref))
		{
			szMessage = EffectsManager.DisableOtherEffect(m_context, 5, m_pref, m_cf);
			if(szMessage.length()!=0)
				szMessage += ", ";
		}
    	
		EffectsManager.LOUD_Toggle(m_pref, m_cf);
        
        String szEffectStatus; 
        if(EffectsManager.LOUD_IsOn(m_pref))
        {
        	szEffectStatus = CSkinManager.getSkinnedString(13347);
        }
        else
        {
        	szEffectStatus = CSkinManager.getSkinnedString(13346);
        }
        
        Toast.makeText(m_context, szMessage + szEffectStatus , Toast.LENGTH_LONG).show();
        
        if(m_cbAlert != null)
        	m_cbAlert.alertCallBack("",111);
	}
	
	/**
	 * iReverbId must be in 0..5 because it indexes m_saReverbEffects; a nonzero id first disables
	 * other effects, passing index 4.
	 */
	private void applyReverbEffect(int iReverbId)
	{
		String szMessage = "";
		
		if(iReverbId!=0)
		{
			szMessage = EffectsManager.DisableOtherEffect(m_context, 4, m_pref, m_cf);
			if(szMessage.length()!=0)
				szMessage += ", ";
		}
		
		// Stores the new environment id together with its display name.
		EffectsManager.Reverb_ChangeEnvironment(m_pref, m_cf, iReverbId, m_saReverbEffects[iReverbId]);
		
		// Read back after the change and inserted into the skinned format string with
		// String.format.
		String szEffectStatus = EffectsManager.Reverb_GetReverbEnvironmentString(m_pref);
		
		// Id 0 shows a fixed message, and szMessage is still empty on that path.
		if(iReverbId==0)
		{
			Toast.makeText(m_context, CSkinManager.getSkinnedString(13426), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(m_context, szMessage +String.format(CSkinManager.getSkinnedString(13427), szEffectStatus) , Toast.LENGTH_SHORT).show();
		}
		
		if(m_cbAlert != null)
        	m_cbAlert.alertCallBack("",111);
	}
	
	private void displayReverbUI(View v)
	{
		OpenReverbMenu(v);
	}
	
	/**
	 * The popup is built only on the first call, so the anchor view and the set of items are fixed
	 * then. The icons below are recomputed on every call, so the reused items show the current
	 * state.
	 */
	private void displayAudioEffectsQuickMenu(View v)
	{
		if(m_qaEffect == null)
		{
			Eq.setTitle(CSkinManager.getSkinnedString(13391));
			Eq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 m_qaEffect.hide();	
					 displayGeqUI();
				}
			});
	
			BnT.setTitle(CSkinManager.getSkinnedString(13399));
			BnT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 m_qaEffect.hide();	
					 displayToneUI();	
				}
			});
			
			Car.setTitle(CSkinManager.getSkinnedString(13390));
			Car.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 m_qaEffect.hide();	
					 displayCarUI();
				}
			});
	
			SW.setTitle(CSkinManager.getSkinnedString(13398));
			SW.setIcon(CSkinManager.getObj(m_context).getSkinDrawable(2313));
			SW.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 m_qaEffect.hide();	
					 displayStereoWideningUI();
				}
			});
			
			LOUD.setTitle(CSkinManager.getSkinnedString(13392));
			LOUD.setIcon(CSkinManager.getObj(m_context).getSkinDrawable(2313));
			LOUD.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 m_qaEffect.hide();	
					 displayLOUDUI();
				}
			});
			
			// Captured so the Reverb item opens its list at the view the effects popup was first
			// built on.
			final View anchor = v;
			Reverb.setTitle(CSkinManager.getSkinnedString(13397));
			Reverb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 m_qaEffect.hide();	
					 displayReverbUI(anchor);
				}
			});
	
			m_qaEffect= new QuickAction(v);
			
			if(m_baShowEffects[0]) m_qaEffect.addActionItem(Eq    );
			if(m_baShowEffects[1]) m_qaEffect.addActionItem(BnT   );
			if(m_baShowEffects[3]) m_qaEffect.addActionItem(Car   );
			if(m_baShowEffects[2]) m_qaEffect.addActionItem(SW    );
			if(m_baShowEffects[5]) m_qaEffect.addActionItem(LOUD  );
			if(m_baShowEffects[4]) m_qaEffect.addActionItem(Reverb);
			
			m_qaEffect.setAnimStyle(3);
		}
		
		
		
		int iEffectIconId = getEffectIcon(R.id.pui_esb_geq);
		Eq.setIcon(CSkinManager.getObj(m_context).getSkinDrawable(iEffectIconId));
		
		iEffectIconId = getEffectIcon(R.id.pui_esb_bass);
		BnT.setIcon(CSkinManager.getObj(m_context).getSkinDrawable(iEffectIconId));
		
		iEffectIconId = getEffectIcon(R.id.pui_esb_car);
		Car.setIcon(CSkinManager.getObj(m_context).getSkinDrawable(iEffectIconId));
		
		iEffectIconId = getEffectIcon(R.id.pui_esb_sw);
		SW.setIcon(CSkinManager.getObj(m_context).getSkinDrawable(iEffectIconId));
		
		iEffectIconId = getEffectIcon(R.id.pui_esb_loud);
		LOUD.setIcon(CSkinManager.getObj(m_context).getSkinDrawable(iEffectIconId));
		
		iEffectIconId = getEffectIcon(R.id.pui_esb_reverb);
		Reverb.setIcon(CSkinManager.getObj(m_context).getSkinDrawable(iEffectIconId));
		
		// Skips show when the popup is already on screen.
		if (!m_qaEffect.window.isShowing())
			m_qaEffect.show(1);
	}
	
	public void setCallback(IAlertCallback cbAlert)
	{
		m_cbAlert = cbAlert;
	}

	/**
	 * Does nothing for a popup that has not been built yet.
	 */
	public void hideMenu(){
		if(m_qaEffect != null)
			m_qaEffect.hide();
		if(m_qaReverb != null)
			m_qaReverb.hide();
	}
}
