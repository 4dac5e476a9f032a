/*
 * Tracks fast-forward and rewind speed and direction in shared preferences and turns repeated seek
 * requests into seek commands. performSeeking is the entry point: it refuses while stopped or past
 * end of data. Otherwise UpdateSeekSpeed raises the speed, notifies the UI callback, sends speed
 * times direction to the command framework and shows the new speed. The static getters, setters
 * and ResetSeekSpeed let other handlers read and clear the same stored state without an instance.
 */
package com.pellatia.clickhandlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.IAlertCallback;

public class CSeekManager extends CPellatiaOnClickHandler  {
    
    /**
     * NO_SEEK, value 1, is the stored speed for normal playback and the default when nothing is
     * stored. Direction values multiply the speed to give a signed seek value.
     */
    public final static int SEEK_DIR_RWND=-1,SEEK_DIR_NONE=0,SEEK_DIR_FWND=1,NO_SEEK=1;
    
    IAlertCallback m_UiUpdateCallback;
    
    public CSeekManager(Context con, SharedPreferences pref,IAlertCallback alert) { 
        super(con, pref);
        m_UiUpdateCallback=alert;
    }
    
    //Seek variable get/set functions
    public static int getCurrentSeekSpeed(SharedPreferences pref){
        if(pref != null){
            return pref.getInt("tempCurSeekSpeed",NO_SEEK);
        }
        
        return NO_SEEK;
    }
    
    public static boolean setCurrentSeekSpeed(SharedPreferences pref, int iNewPlayState){
        if (pref != null){
            SharedPreferences.Editor ed = pref.edit();
            ed.putInt("tempCurSeekSpeed", iNewPlayState);
            ed.commit();
        }
        else{
            //no preferences, nothing saved
            return false;
        }
        
        return true;
    }
    
    public static int getCurrentSeekDirection(SharedPreferences pref){
        // Without preferences this reports forward, not SEEK_DIR_NONE, while the setters return
        // false and store nothing.
        if(pref ==null)
            return SEEK_DIR_FWND;
        
        return pref.getInt("tempCurSeekDirection",SEEK_DIR_NONE);
    }
    
    public static boolean setCurrentSeekDirection(SharedPreferences pref, int iNewSeekDirection){
        if (pref != null){
            SharedPreferences.Editor ed = pref.edit();
            ed.putInt("tempCurSeekDirection", iNewSeekDirection);
            ed.commit();
        }
        else{
            //no preferences, nothing saved
            return false;
        }
        
        return true;
    }
    
    //function to get seeking functionality
    public boolean isSeeking(){
        // Seeking means any stored speed other than NO_SEEK, whatever the stored direction.
        if(getCurrentSeekSpeed(m_pref) == NO_SEEK)
            return false;
        
        return true;
    }
    
    private void UpdateSeekSpeed(CCommandFramework mCF, int iDirection)
    {
        //if direction changed, then reset and fast forward
        if(getCurrentSeekDirection(m_pref) != iDirection)
        {
            // On a change of direction a running seek is reset first, so the speed climbs again
            // from normal in the new direction.
            if(getCurrentSeekSpeed(m_pref)!=NO_SEEK)//to reset the seek speed , send normal play command
            {
                 ResetSeekSpeed(mCF);
            }//if
            
            setCurrentSeekDirection(m_pref, iDirection);
        }//if
        
        // Speed steps from 1 to 2, then by 2 to 4, 6 and 8. A request made at 8 resets to normal
        // play instead of going faster.
        if(getCurrentSeekSpeed(m_pref) < (8))//speed not reach to castastrophic speed
        {
            if(getCurrentSeekSpeed(m_pref)==NO_SEEK){
                setCurrentSeekSpeed(m_pref, (getCurrentSeekSpeed(m_pref) +1));
            }
            else{
                setCurrentSeekSpeed(m_pref, (getCurrentSeekSpeed(m_pref) +2));
            }
            
            if(m_UiUpdateCallback!=null){
                m_UiUpdateCallback.alertCallBack("", 22);
            }
            
            // The sign carries the direction, so rewinding at speed 4 sends -4 and forwarding at 6
            // sends 6.
            mCF.Pellatia_Command_Seek(getCurrentSeekSpeed(m_pref)*iDirection);
            
            //update with the current seeking value, can get from Share preference directly
            Toast.makeText(m_context, 
                    String.format(CSkinManager.getSkinnedString(13441),
                    getCurrentSeekSpeed(m_pref)), 0).show();
            
        }//if
        else{
            ResetSeekSpeed(mCF);
        }
    }
    
    public static void ResetSeekSpeed(CCommandFramework cf, SharedPreferences pref, IAlertCallback callback) {
        // Does nothing at normal speed, so repeated calls send no extra command. Otherwise it
        // stores NO_SEEK and no direction, notifies the callback and sends 1 as the seek value.
        if(getCurrentSeekSpeed(pref) != NO_SEEK)
        {
            setCurrentSeekSpeed(pref, NO_SEEK);
            setCurrentSeekDirection(pref, SEEK_DIR_NONE);
            if(callback!=null){
                callback.alertCallBack("", 22);
            }
            cf.Pellatia_Command_Seek(getCurrentSeekSpeed(pref));
        }
    }
    
    
    public void ResetSeekSpeed(CCommandFramework mCf){
        ResetSeekSpeed(mCf, m_pref, m_UiUpdateCallback);
        
    }
    
    public void performSeeking(CCommandFramework mCf, int seekDirFwnd, int iCurPlayState, int iTrackPlayed){
            //no seeking while stopped or between end of data and end of track
            if(iCurPlayState==-1){
                // A play state of -1 counts as stopped, and both refusals return before any stored
                // speed or direction changes.
                CTrackInfo.logData("Player is stop state, can't seek");
                return;
            }

            if(iTrackPlayed==1)
            {
                CTrackInfo.logData("We are Between EOD and EOT, can't seek");
                Toast.makeText(m_context,CSkinManager.getSkinnedString(13484), 
                        Toast.LENGTH_SHORT).show();
                return;
            }
            
            // The direction argument is used as is, so SEEK_DIR_RWND produces negative seek
            // values.
            UpdateSeekSpeed(mCf,seekDirFwnd);            
    }
    

    /**
     * Left empty, because this class acts through performSeeking rather than as a click listener.
     */
    @Override
    public void onClick(View v) {
    }

}
