/*
 * Shows and edits the car-mode audio settings: a dynamic range compression (DRC) toggle, a
 * left/right balance bar and a delay bar for each channel, under a title row with back, car-mode
 * on/off and effects-menu buttons. Every setting is read from and written to the default
 * SharedPreferences through EffectsManager. After each edit, displayCarModeStatus(false) works out
 * car mode again from all stored settings and applies it through the shared CCommandFramework. The
 * whole layout is rebuilt from the stored values on create and on each configuration change, so
 * the cached bar values last only until the next rebuild.
 */
package com.pellatia.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellatia.clickhandlers.EffectsClickHandler;
import com.pellatia.empNew.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.SearchButtonListener;

public class EffectCarMode extends Activity implements IAlertCallback {
	
	/**
	 * Label shown at the top of both delay bars; it matches the setMax(20) calls in the two delay
	 * setups.
	 */
	private final String STR_MAX_DELAY = "20";
	SharedPreferences m_Pref;
	CCommandFramework m_cf;
	ImageButton m_tbOnOff;
	/**
	 * Last balance-bar position, from the stored balance until the user moves or clicks the bar.
	 * It is read by onStopTrackingTouch instead of the bar's own progress.
	 */
	int m_balProgress;
	/**
	 * Last left-delay value chosen on the bar, saved when a touch ends; it starts as the stored
	 * left delay.
	 */
	int m_leftchProgress = 0;
	/**
	 * Last right-delay value chosen on the bar; it starts as the value the bar holds after loading
	 * the stored right delay.
	 */
	int m_rightchProgress = 0;
	ImageButton m_ibCarModeOnOff;
	/**
	 * Balance levels, where 100 means full level; every balance handler sets both from the bar
	 * position before saving them.
	 */
	int m_LeftBal=100, m_RightBal=100;
	SeekBar m_LRBalanceSeekBar;
	SeekBar m_LeftchDelaySeekBar;
	TextView m_LeftchDelaytv;
	TextView m_RightchDelaytv;
		
	/**
	 * Effects-menu handler for the title row; it stays null until setupCarUITitle runs, which is
	 * why onKeyDown checks it.
	 */
	EffectsClickHandler objEffectBtnHandler = null;
	
	/**
	 * The skin manager, preferences and command framework must exist before loadEffectCarModeView,
	 * because each setup method reads m_Pref and the car-mode handlers pass m_cf.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CTrackInfo.logData("EffectsBnTUI::onCreate start");
		super.onCreate(savedInstanceState);
		COptionMenuMain.setOrientation(this);
		
		CSkinManager.getObj(this); //init the skin manager
		m_Pref = PreferenceManager.getDefaultSharedPreferences(this);
		m_cf = new CCommandFramework();
		  
		this.setTitle(CSkinManager.getSkinnedString(13305)); // car
		
		loadEffectCarModeView();
		CTrackInfo.logData("EffectsBnTUI::onCreate end");
	}

	/**
	 * Builds the title row; it must run before the other setups because it assigns
	 * m_ibCarModeOnOff, which displayCarModeStatus draws on.
	 */
	private void setupCarUITitle()
	{
		LinearLayout llTitle = (LinearLayout) this.findViewById(R.id.car_in_carTitle);
		TextView tvCarTitle = (TextView) llTitle.findViewById(R.id.generic_tv_title);
		tvCarTitle.setText(CSkinManager.getSkinnedString(13305));

		ImageButton ibBack = (ImageButton) llTitle.findViewById(R.id.generic_ib_back);
		if(!CTrackInfo.isScreenSizeLarge(this)){
			ibBack.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2227));	
		}
		else{
			ibBack.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2229));	
		}

		ibBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				COptionMenuMain.performBack(EffectCarMode.this);
			}
		});
		
		m_ibCarModeOnOff = (ImageButton) llTitle.findViewById(R.id.generic_ib_extraMenu);
		m_ibCarModeOnOff.setVisibility(View.VISIBLE);
		// Passing true only shows the stored on/off flag; it does not work the flag out again from
		// the settings.
		displayCarModeStatus(true);
		
		// Manual toggle of the stored flag. A later edit to any setting calls
		// displayCarModeStatus(false), which sets the flag again from the settings, so a manual
		// off can be undone while a setting is off its default.
		m_ibCarModeOnOff.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean bStatus = EffectsManager.Car_IsOn(m_Pref);
				EffectsManager.Car_Set(m_Pref, m_cf, !bStatus);
				displayCarModeStatus(true);
			}
		});

		ImageButton ibSFX = (ImageButton) llTitle.findViewById(R.id.generic_ib_optionMenu);
		// The handler is kept in a field so onKeyDown can ask whether its menus are open and close
		// them.
		objEffectBtnHandler = new EffectsClickHandler(this, m_Pref);
		objEffectBtnHandler.setEffectId(10976);
		objEffectBtnHandler.hideEffectIcon(3);
		objEffectBtnHandler.hideEffectIcon(1);
		
		ibSFX.setOnClickListener(objEffectBtnHandler);
		ibSFX.setVisibility(View.VISIBLE);
		// The button icon depends on screen size, as with the back button above.
		if(!CTrackInfo.isScreenSizeLarge(this)){
			ibSFX.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2121));	
		}
		else{
			ibSFX.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2234));	
		}
	}
	
	private void setupDRC()
	{
		LinearLayout llDrcRoot = (LinearLayout) this.findViewById(R.id.car_ll_drcRoot);
		TextView tvTitle =(TextView) llDrcRoot.findViewById(R.id.car_tv_drcTitle);
		tvTitle.setText(CSkinManager.getSkinnedString(13302));
		tvTitle.setPadding(10, 0, 0, 0);
		tvTitle.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
		
		m_tbOnOff = (ImageButton)llDrcRoot.findViewById(R.id.car_ib_drcOnOff);
		// m_tbOnOff is assigned first because displayDRCEnableStatus draws on it.
		int g_iDrcEffectVal = EffectsManager.Car_GetDRC(m_Pref);
		displayDRCEnableStatus(g_iDrcEffectVal);
		
		m_tbOnOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// A stored flag of 1 becomes 0, and any other value becomes 1.
				int bStatus;
				if(EffectsManager.Car_IsDRCOn(m_Pref, "effectsDrcFlag") == 1){
					bStatus=0;
				}else{
					bStatus=1;
				}
				EffectsManager.Car_SaveCarModeParams(m_Pref, bStatus, "effectsDrcFlag");
				displayDRCEnableStatus(EffectsManager.Car_IsDRCOn(m_Pref, "effectsDrcFlag"));
				// DRC is one of the settings that decide car mode, so car mode is worked out again
				// after each toggle.
				displayCarModeStatus(false);
			}
		});
		ImageButton ibTemp = (ImageButton) llDrcRoot.findViewById(R.id.car_ib_drcInfo);
		ibTemp.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2146));
		ibTemp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				OpenDRCInfoWindow();
			}
		});
		
	}
	/**
	 * Shows a dialog with the skinned DRC title, icon and description text; it sets no buttons.
	 */
	public void OpenDRCInfoWindow()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		String szTitle = CSkinManager.getSkinnedString(13302);
		builder.setTitle(szTitle);
		builder.setIcon(CSkinManager.getObj(this).getSkinDrawable(2145));
		
		String szDesc = CSkinManager.getSkinnedString(13315);
		builder.setMessage(szDesc);
		builder.setOnKeyListener(new SearchButtonListener());
		AlertDialog alert = builder.create();  
		alert.show();		
	}
	/**
	 * Sets up the balance bar. Its 0..200 position maps to two levels: 100 gives both 100, below
	 * 100 keeps left at 100 and sets right to the position, above 100 keeps right at 100 and sets
	 * left to 200 minus the position.
	 */
	private void setupBalance()
	{
		LinearLayout llRoot = (LinearLayout) this.findViewById(R.id.car_ll_balanceRoot);
		TextView tvTitle =(TextView)llRoot.findViewById(R.id.generic_tv_title);
		tvTitle.setText(CSkinManager.getSkinnedString(13301));
		tvTitle.setPadding(10, 0, 0, 0);
		
		ImageButton ib =(ImageButton) llRoot.findViewById(R.id.generic_ib_back);
		ib.setVisibility(View.GONE);
		ImageButton ib1 =(ImageButton) llRoot.findViewById(R.id.generic_ib_extraMenu);
		ib1.setVisibility(View.GONE);
		ImageButton ib2 =(ImageButton) llRoot.findViewById(R.id.generic_ib_optionMenu);
		ib2.setVisibility(View.GONE);
		m_LRBalanceSeekBar = (SeekBar) llRoot.findViewById(R.id.car_sb_balanceBar);
		// A range of 0..200 puts the centre, equal balance, at 100.
		m_LRBalanceSeekBar.setMax(200);
		TextView tvLR =(TextView) llRoot.findViewById(R.id.car_tv_left);
		tvLR.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
		TextView tvLR1 =(TextView) llRoot.findViewById(R.id.car_tv_right);
		tvLR1.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
		
		View vDummy = llRoot.findViewById(R.id.car_v_Dummy);
		vDummy.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2164));
		vDummy = llRoot.findViewById(R.id.car_v_DummyLeft);
		vDummy.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2164));
		vDummy = llRoot.findViewById(R.id.car_v_DummyZero);
		vDummy.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(4515));
		
		int init_m_LeftBal = EffectsManager.Car_GetLeftBal(m_Pref);
		int init_m_RightBal = EffectsManager.Car_GetRightBal(m_Pref);
		
		int initProgress = 0;
		// Also seeds m_balProgress, so a touch that ends without moving the thumb saves the stored
		// balance unchanged.
		initProgress=EffectsManager.Car_GetProgressBal(init_m_LeftBal,init_m_RightBal);
		m_balProgress = initProgress;
		
		// ProgressBar ignores a setProgress call whose value equals the current one. Stepping away
		// and back makes the bar apply its level to the newly set drawable, and the old drawable's
		// bounds are copied so the new one is drawn at the same size.
		Rect bounds=m_LRBalanceSeekBar.getProgressDrawable().getBounds();
		m_LRBalanceSeekBar.setProgressDrawable( CSkinManager.getObj(this).getSkinDrawable(2218) );
		m_LRBalanceSeekBar.setProgress(initProgress+1);
		m_LRBalanceSeekBar.setProgress(initProgress-1);
		m_LRBalanceSeekBar.getProgressDrawable().setBounds(bounds);
		m_LRBalanceSeekBar.setProgress(initProgress);
		
		Drawable mDrawable = CSkinManager.getObj(this).getSkinDrawable(2169);
		// The thumb drawable gets its intrinsic size as bounds before it is handed to the bar.
		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		m_LRBalanceSeekBar.setThumb(mDrawable);
		m_LRBalanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saves the cached position, not the bar's, through the mapping. For example, 150
				// gives left 50 and right 100, and 40 gives left 100 and right 40.
				int progress = 0;
				progress=m_balProgress;
				if(progress == 100){
					m_LeftBal= 100;
					m_RightBal= 100;
				}
				else if(progress < 100){
					m_LeftBal= 100;
					m_RightBal= progress;
				}
				else if(progress > 100){
					m_RightBal=100;
					m_LeftBal=200-progress;
				}
				
				CTrackInfo.logData("lEft Bal is " + m_LeftBal);
				CTrackInfo.logData("Right Bal is " + m_RightBal);

				EffectsManager.Car_GetLeftBal(m_Pref);
				EffectsManager.Car_SaveCarModeParams(m_Pref, m_LeftBal, "effectsLeftBalanceFlag");
				EffectsManager.Car_SaveCarModeParams(m_Pref, m_RightBal, "effectsRightBalanceFlag");
				// Moving back to centre can turn car mode off if the other settings are also at
				// their defaults.
				displayCarModeStatus(false);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				CTrackInfo.logData("player onStartTrackingTouch " + seekBar.getProgress());
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Changes made in code are skipped; only the user's drags and taps save levels
				// here.
				if (fromUser) {
					CTrackInfo.logData("player" + m_LRBalanceSeekBar.getProgress());
					m_balProgress = m_LRBalanceSeekBar.getProgress();
					CTrackInfo.logData("playerSeekbar::onClick#" + m_LRBalanceSeekBar.getProgress());
					
					// The same mapping is applied on every step, so the stored balance follows the
					// thumb while it moves, before the touch ends.
					if(m_balProgress == 100){
						m_LeftBal= 100;
						m_RightBal= 100;
					}
					else if(m_balProgress < 100){
						m_LeftBal= 100;
						m_RightBal=m_balProgress;
					}
					else if(progress > 100){
						m_RightBal=100;
						m_LeftBal=200-m_balProgress;
					}
					
					CTrackInfo.logData("lEft Bal is " + m_LeftBal);
					CTrackInfo.logData("Right Bal is " + m_RightBal);

					EffectsManager.Car_SaveCarModeParams(m_Pref, m_LeftBal, "effectsLeftBalanceFlag");
					EffectsManager.Car_SaveCarModeParams(m_Pref, m_RightBal, "effectsRightBalanceFlag");
					displayCarModeStatus(false);
				}
			}});
		// A click caches the bar position for the next onStopTrackingTouch without saving it.
		m_LRBalanceSeekBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				CTrackInfo.logData("player" + m_LRBalanceSeekBar.getProgress());
				m_balProgress = m_LRBalanceSeekBar.getProgress();
				CTrackInfo.logData("playerSeekbar::onClick#" + m_LRBalanceSeekBar.getProgress());	
			}
		});
	}
	
	/**
	 * Sets up the left delay bar, 0..20. The value label follows the thumb live, but the value is
	 * stored and applied only when a touch ends.
	 */
	private void setupLeftChannelDelay()
	{
		LinearLayout llRoot = (LinearLayout) this.findViewById(R.id.car_ll_leftDelayRoot);
		TextView tvTitle =(TextView)llRoot.findViewById(R.id.generic_tv_title);
		tvTitle.setText(CSkinManager.getSkinnedString(13303));
		tvTitle.setPadding(10, 0, 0, 0);
		
	
		ImageButton ib =(ImageButton) llRoot.findViewById(R.id.generic_ib_back);
		ib.setVisibility(View.GONE);
		ImageButton ib1 =(ImageButton) llRoot.findViewById(R.id.generic_ib_extraMenu);
		ib1.setVisibility(View.GONE);
		ImageButton ib2 =(ImageButton) llRoot.findViewById(R.id.generic_ib_optionMenu);
		ib2.setVisibility(View.GONE);
		TextView tvMax = (TextView) llRoot.findViewById(R.id.generic_tv_Max);
		tvMax.setText(STR_MAX_DELAY);
		// This text view shows the current delay value, updated by the bar handlers.
		m_LeftchDelaytv = (TextView) llRoot.findViewById(R.id.generic_tv_Zero);
		m_LeftchDelaytv.setText(""+EffectsManager.Car_GetLeftDelay(m_Pref));
		tvMax.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
		m_LeftchDelaytv.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));

		View vDummy = llRoot.findViewById(R.id.generic_v_Dummy);
		vDummy.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2164));
		
		m_LeftchDelaySeekBar = (SeekBar) llRoot.findViewById(R.id.generic_sb_Level);
		
		int iCurProgress = EffectsManager.Car_GetLeftDelay(m_Pref);
		m_leftchProgress = iCurProgress;
		
		Drawable mDrawable = CSkinManager.getObj(this).getSkinDrawable(2169);
		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		m_LeftchDelaySeekBar.setThumb(mDrawable);
		// The maximum is set before the progress so the stored delay is placed on the 0..20 range.
		m_LeftchDelaySeekBar.setMax(20);
		m_LeftchDelaySeekBar.setProgress(iCurProgress);
		m_LeftchDelaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = 0;
				// Saves the value cached by onProgressChanged or onClick, which starts at the
				// stored delay.
				progress=m_leftchProgress;
				
				EffectsManager.Car_SaveCarModeParams(m_Pref, progress, "effectsLeftChannelDelayFlag");
				// After storing the delay, the stored car-mode parameters are applied through the
				// command framework, and then car mode is worked out again.
				EffectsManager.Car_SetCarModeParams(m_Pref, m_cf);
				displayCarModeStatus(false);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				CTrackInfo.logData("player onStartTrackingTouch " + seekBar.getProgress());
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only the label and the cache change here; nothing is stored until the touch
				// ends.
				if (fromUser) {
					CTrackInfo.logData("player onProgressChanged" + progress);
					m_leftchProgress = progress;
					String s = new StringBuilder().append(m_leftchProgress).toString();
					m_LeftchDelaytv.setText(s);
				}
			}});
		m_LeftchDelaySeekBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				CTrackInfo.logData("player" + m_LeftchDelaySeekBar.getProgress());
				m_leftchProgress = m_LeftchDelaySeekBar.getProgress();
				String s = new StringBuilder().append(m_leftchProgress).toString();
				m_LeftchDelaytv.setText(s);
				CTrackInfo.logData("playerSeekbar::onClick#" + m_LeftchDelaySeekBar.getProgress());	
			}
		});
		
		// The details row may be absent from this layout; it is hidden only when present.
		LinearLayout llRoot1 = (LinearLayout) llRoot.findViewById(R.id.generic_ll_detailsRoot);
		if(llRoot1 != null)
		{
			llRoot1.setVisibility(View.GONE);
		}
	}
	
	SeekBar m_RightchDelaySeekBar;
	/**
	 * Works like setupLeftChannelDelay but uses the right-channel view, getter and preference key.
	 */
	private void setupRightChannelDelay()
	{
		LinearLayout llRoot = (LinearLayout) this.findViewById(R.id.car_ll_rightDelayRoot);
		TextView tvTitle =(TextView)llRoot.findViewById(R.id.generic_tv_title);
		tvTitle.setText(CSkinManager.getSkinnedString(13306));
		tvTitle.setPadding(10, 0, 0, 0);
		
	
		ImageButton ib =(ImageButton) llRoot.findViewById(R.id.generic_ib_back);
		ib.setVisibility(View.GONE);
		ImageButton ib1 =(ImageButton) llRoot.findViewById(R.id.generic_ib_extraMenu);
		ib1.setVisibility(View.GONE);
		ImageButton ib2 =(ImageButton) llRoot.findViewById(R.id.generic_ib_optionMenu);
		ib2.setVisibility(View.GONE);
		TextView tvMax = (TextView) llRoot.findViewById(R.id.generic_tv_Max);
		tvMax.setText(STR_MAX_DELAY);
		
		m_RightchDelaytv = (TextView) llRoot.findViewById(R.id.generic_tv_Zero);
		m_RightchDelaytv.setText(""+EffectsManager.Car_GetRightDelay(m_Pref));
		tvMax.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));
		m_RightchDelaytv.setTextColor(CSkinManager.getObj(this).getSkinColor(4516));

		View vDummy = llRoot.findViewById(R.id.generic_v_Dummy);
		vDummy.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2164));
		
		m_RightchDelaySeekBar = (SeekBar) llRoot.findViewById(R.id.generic_sb_Level);
		
		Drawable mDrawable = CSkinManager.getObj(this).getSkinDrawable(2169);
		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		m_RightchDelaySeekBar.setThumb(mDrawable);
		m_RightchDelaySeekBar.setMax(20);
		m_RightchDelaySeekBar.setProgress(EffectsManager.Car_GetRightDelay(m_Pref));
		// Reading the value back from the bar gives the value as the bar holds it, clamped by
		// ProgressBar to 0..20.
		m_rightchProgress = m_RightchDelaySeekBar.getProgress();
		m_RightchDelaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = 0;
				// Saves the value cached by onProgressChanged or onClick, which starts at the
				// stored delay.
				progress=m_rightchProgress;
				
				EffectsManager.Car_SaveCarModeParams(m_Pref, progress, "effectsRightChannelDelayFlag");
				EffectsManager.Car_SetCarModeParams(m_Pref, m_cf);
				displayCarModeStatus(false);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				CTrackInfo.logData("player onStartTrackingTouch " + seekBar.getProgress());
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					CTrackInfo.logData("player onProgressChanged" + progress);
					m_rightchProgress = progress;
					String s = new StringBuilder().append(m_rightchProgress).toString();
					m_RightchDelaytv.setText(s);
				}
			}});
		m_RightchDelaySeekBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				CTrackInfo.logData("player" + m_RightchDelaySeekBar.getProgress());
				m_rightchProgress = m_RightchDelaySeekBar.getProgress();
				String s = new StringBuilder().append(m_rightchProgress).toString();
				m_RightchDelaytv.setText(s);
				CTrackInfo.logData("playerSeekbar::onClick#" + m_RightchDelaySeekBar.getProgress());	
			}
		});
		
		LinearLayout llRoot1 = (LinearLayout) llRoot.findViewById(R.id.generic_ll_detailsRoot);
		if(llRoot1 != null)
		{
			llRoot1.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Sets the layout and runs each section setup. The title row goes first because the later
	 * handlers and setups update its car-mode button.
	 */
	private void loadEffectCarModeView(){
		setContentView(R.layout.effect_car_main);
		
		LinearLayout llRoot = (LinearLayout) this.findViewById(R.id.car_rl_mainRoot);
		llRoot.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2076));
	
		setupCarUITitle();
		setupDRC();
		setupBalance();
		setupLeftChannelDelay();
		setupRightChannelDelay();
	}
	
	/**
	 * With false, car mode is on unless every setting is at its default, and the result is stored
	 * and applied through Car_Set. With true, the stored flag is only read. In both cases the
	 * title button icon is then updated.
	 */
	private void displayCarModeStatus(boolean bToggleCarMode)
	{
		boolean bCarEffectStatus;
		
		if(bToggleCarMode == false)
		{
			// car mode is switched off only when every setting is at its default
			bCarEffectStatus = true;
			
			int iLeftBal = EffectsManager.Car_GetLeftBal(m_Pref);
			int iRightBal = EffectsManager.Car_GetRightBal(m_Pref);
			int iLeftChDelay = EffectsManager.Car_GetLeftDelay(m_Pref);
			int iRightChDelay = EffectsManager.Car_GetRightDelay(m_Pref);
			int iDrcOnOff = EffectsManager.Car_GetDRC(m_Pref);
			
			// Defaults are balance 100/100, both delays 0 and DRC 0. For example, a left delay of
			// 5 with everything else at its default turns car mode on.
			if( (iLeftBal == 100) && (iRightBal == 100) &&
				(iLeftChDelay == 0) && (iRightChDelay == 0) &&
				(iDrcOnOff == 0) )
			{
				bCarEffectStatus = false;
			}
					
			EffectsManager.Car_Set(m_Pref, m_cf,bCarEffectStatus);
		}
		else
		{
			bCarEffectStatus = EffectsManager.Car_IsOn(m_Pref);
		}
		
		// The icon is picked by both the car-mode state and the screen size.
		if(bCarEffectStatus == true)
		{
			if(!CTrackInfo.isScreenSizeLarge(this)){
				m_ibCarModeOnOff.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2315));
			}
			else{
				m_ibCarModeOnOff.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2246));	
			}
		}
		else
		{
			if(!CTrackInfo.isScreenSizeLarge(this)){
				m_ibCarModeOnOff.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2269));
			}
			else{
				m_ibCarModeOnOff.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2243));	
			}
		}
	}

	/**
	 * Only the value 1 shows the "on" icon; any other value shows the "off" icon.
	 */
	private void displayDRCEnableStatus(int bOnOrOff)
	{
		if(bOnOrOff == 1){ // show drc status (on/off) icon according to stored status
			m_tbOnOff.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2141));	
		}
		else{
			m_tbOnOff.setBackgroundDrawable(CSkinManager.getObj(this).getSkinDrawable(2136));
		}		
		
	}
	/**
	 * Rebuilds the whole layout from stored settings, which resets the cached bar values and
	 * replaces objEffectBtnHandler with a new handler.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		loadEffectCarModeView();
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Only alert id 41 is handled: it clears the timer flag, returns result code 1006 to the
	 * caller and closes this screen. Other ids are ignored.
	 */
	@Override
	public void alertCallBack(String szData, int iID) {
		if(iID == 41){
			Intent mIntent = new Intent();
			PreferenceManagerEx.setTimerFlag(m_Pref, false);
			EffectCarMode.this.setResult(1006,mIntent);
			this.finish();
		}
	}
	/**
	 * Returning false keeps the search UI from opening on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return false; 
	}
	
	/**
	 * Orientation is applied again on every resume, and this activity is registered with
	 * AudioService for timer callbacks.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		COptionMenuMain.setOrientation(EffectCarMode.this);
		AudioService.registerForTimer(this);
	}
	
	/**
	 * Back and Delete first close the effects or reverb menu if one is open, and consume the key.
	 * The key goes to default handling only when neither menu is showing or the handler is still
	 * null.
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {

		CTrackInfo.logData("EffectsCarMode::onKeyDown");
		boolean result = true;
		if(((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_DEL))&& (objEffectBtnHandler != null)){
			if(objEffectBtnHandler.IsEffectShowing()){
				objEffectBtnHandler.hideMenu();
			}
			else if(objEffectBtnHandler.IsReverbShowing()){
				objEffectBtnHandler.hideMenu();
			}
			else{
				result = super.onKeyDown(keyCode, event);
			}
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * If the activity started with request code 111 is cancelled, this screen closes too; other
	 * results have no effect.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 111){
			if(resultCode == RESULT_CANCELED){
				finish();
			}
		}
	}

}
