/*
 * Handles next and previous folder clicks by skipping folders through FolderViewUI and passing the
 * new folder name to a UI callback. A click acts only when the service's processing flag is true
 * and the shared change flag has been set with setChangedFolderVariable. Both flags are cleared
 * while the skip runs, and then processing is re-enabled. A later click before the change flag is
 * set again is logged and ignored.
 */
package com.pellatia.clickhandlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Messenger;
import android.view.View;

import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;

public class ChangeFolderClickHandler extends CPellatiaOnClickHandler {
    
    public static final int NEXT_FOLDER=0;
    public static final int PREV_FOLDER=1;
    
    /**
     * Shared by every instance: 1 lets one folder change proceed, and onClick sets it back to 0
     * after that use.
     */
    static int m_ChangeFolder = 0;// Global
    
    int m_iFolderDirection ;
    IAlertCallback m_UiCallback;

    public ChangeFolderClickHandler(Context con, SharedPreferences pref, int iDirection, IAlertCallback alert) {
        super(con, pref);
        // NEXT_FOLDER selects the next folder, and any other value, not only PREV_FOLDER, selects
        // the previous one.
        m_iFolderDirection = iDirection;
        m_UiCallback=alert;
    }
    
    @Override
    public void setMessanger(Messenger msgr) {
        super.setMessanger(msgr);
    }

    @Override
    public void onClick(View v) {
        synchronized (AudioService.m_bAllowActionProcessing) 
        {
            if(AudioService.m_bAllowActionProcessing && (m_ChangeFolder == 1))
            {//if Track/Folder is allow to change only then do action 
                AudioService.m_bAllowActionProcessing = false;
                m_ChangeFolder = 0;
                
                String szNewFolderName = getChangedFolderName(m_iFolderDirection,m_pref);
                
                // The callback is called without a null check, so one must be given at
                // construction.
                m_UiCallback.alertCallBack(szNewFolderName,21);
                AudioService.m_bAllowActionProcessing = true;
            }
            else
            {
                CTrackInfo.logData("-----------------------::I ate Next Folder Button Click");
            }
            
        }//synchronized
    }
    
    
    
    //Static function to get changed folder status
    public static int getChangedFolderVariable(){
        return m_ChangeFolder;
    }
    
    public static void setChangedFolderVariable(){
        m_ChangeFolder=1;
    }
    
    public static String getChangedFolderName(int iDirection, SharedPreferences mPref){
        String szNewFolderName;
        
        if (iDirection==NEXT_FOLDER){
            szNewFolderName = FolderViewUI.SkipToNextFolder(mPref);
        }
        else{
            szNewFolderName = FolderViewUI.SkipToPreviousFolder(mPref);
        }
        
        return szNewFolderName;
    }
    
}
