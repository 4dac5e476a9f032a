/*
 * Base for the click handlers. It keeps the context and preferences given at construction, plus a
 * messenger set later, in package-visible fields that subclasses read directly.
 */
package com.pellatia.clickhandlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Messenger;

public  abstract class CPellatiaOnClickHandler implements IPellatiaOnClickHandler {
    
    Context         m_context;
    Messenger       m_ServiceMsnger;
    SharedPreferences m_pref;
    
    public CPellatiaOnClickHandler(Context con, SharedPreferences pref){
        m_context = con;
        m_pref=pref;
    }
    
    @Override
    public void setMessanger(Messenger msgr){
        m_ServiceMsnger = msgr;
    }
    
}
