/*
 * Keeps an equalizer preset index for one ImageButton and sends each index to native code through
 * SetGEQState, first in the constructor and then on each HandleGeqChange call. setOnClickListener
 * only attaches the given listener.
 */
package com.pellatia.utils;

import android.view.View;
import android.widget.ImageButton;

public class CGEQMain{
	
	private int m_iGEQIndex;
	private View.OnClickListener m_GEQClickHandler;
	private ImageButton m_ibGEQ; 
	private CCommandFramework m_cf;
	
	public CGEQMain(ImageButton ibControl, int iDefaultValue, CCommandFramework cf){			
		
		m_iGEQIndex =iDefaultValue;		
		m_ibGEQ=ibControl;
		m_cf=cf;
		m_cf.Pellatia_Command_SetGEQState(m_iGEQIndex);
		UpdateGeqImage();			
	}	
	
	public void setOnClickListener(View.OnClickListener clicklistener ){
		m_GEQClickHandler=clicklistener;
		m_ibGEQ.setOnClickListener(m_GEQClickHandler);
		}    		
	
    public int getGeqID(){
    	return m_iGEQIndex;
    }
	
	// No equalizer state currently changes the button image
	public void UpdateGeqImage(){
			
		switch(m_iGEQIndex){
		}
	}
	
	public String HandleGeqChange(){
		
		String szMessage="Off";
			
		m_iGEQIndex++;			
						
		switch(m_iGEQIndex){
			case 1:
				szMessage ="Jazz";
				break;
			case 2:
				szMessage ="Pop";
				break;
			case 3:
				szMessage ="Classic";
				break;
			case 4:
				// Storing -1 makes the next call wrap to 0 and "Off", so the cycle runs Jazz (1),
				// Pop (2), Classic (3), then Rock with -1 sent to native code. A starting index
				// above 3 matches no case, reports "Off" and keeps growing.
				m_iGEQIndex=-1;
				szMessage ="Rock";
				break;
		}		
		UpdateGeqImage();
		m_cf.Pellatia_Command_SetGEQState(m_iGEQIndex);
		return szMessage;
		
	}


}
