/*
 * Keeps the last played track in SharedPreferences and shows it in a resume bar whose tap returns
 * to the player. Save copies track, playlist and position extras from an Intent. Display reads
 * them back into the bar's views, and the click listener turns them into a result Intent for the
 * registered activity before finishing it. State is static: RegisterUI must run before a tap so
 * the listener has an Activity, and updatePlaybackProgress writes to the seek bar that Display
 * last found until invalidateProgress drops it.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellatia.empNew.R;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;
import com.pellatia.playerui.PlayerUI;

public class LastPlayedTrackInfo  {
	
	/**
	 * Set by RegisterUI; the click listener uses it for preferences, the package name, setResult
	 * and finish, and it is null after UnregisterUI.
	 */
	public static Context m_context;
	/**
	 * Kept across Display calls so that a later call with the timer flag off can stop the blinking
	 * an earlier call started.
	 */
	static ImageButton timerBtn	=	null;
	/**
	 * Null until Display finds a progress bar, and again after invalidateProgress.
	 */
	static SeekBar sbProgress = null;
	
	/**
	 * Preference keys; Save also reads the same strings as Intent extra names.
	 */
	public static final String STR_LPT_PRESENT		=	"LastPlayedTrackInfoPresent";
	public static final String STR_RESUME_TIME		=	"lptResumeTime";
	public static final String STR_TRACK_ID		=	"lptTrackId";
	public static final String STR_TITLE			=	"lptTitle";
	public static final String STR_ARTIST			=	"lptArtist";
	public static final String STR_ALBUM			=	"lptAlbum";
	public static final String STR_ROTATION		    =   "rotation";

	/**
	 * The context must be an Activity that also implements IAlertCallback, since it is cast to
	 * both, and the layout id must exist in it; Display attaches the same listener to the text
	 * views.
	 */
	public static void RegisterUI(Context context, int iControlId)
	{
		RelativeLayout rl = (RelativeLayout)((Activity)context).findViewById(iControlId);
		rl.setOnClickListener(m_LPTListener);
		AudioService.registerForTrackChangeUpdate((IAlertCallback)context);
		m_context = context;
	}

	public static void UnregisterUI()
	{
		AudioService.unregisterForTrackChangeUpdate();
		m_context = null;
	}

	/**
	 * Marks the track absent, sets the track id to -1 and zeroes or empties the playlist and text
	 * fields; commit writes synchronously.
	 */
	public static void Reset(SharedPreferences myPreference)
	{

		SharedPreferences.Editor ed = myPreference.edit();
		ed.putBoolean(STR_LPT_PRESENT, false);
		ed.putInt(STR_RESUME_TIME, 0);
		ed.putInt(STR_TRACK_ID, 	-1);

		ed.putInt("PlayListId", 	0);
		ed.putInt("IndexNo", 0);
		ed.putString("PlayListName", "");
		ed.putString(STR_TITLE, "");
		ed.putString(STR_ARTIST, "");
		ed.putString(STR_ALBUM, "");
		ed.commit();
	}

	/**
	 * Missing int extras are stored as 0, the track id included, whereas Reset uses -1. A missing
	 * string extra gives null, and putString with null removes that key, so GetString later
	 * returns the empty default. Always returns 0.
	 */
	public static int Save(Intent intentObject, SharedPreferences myPreference)
	{
		SharedPreferences.Editor ed = myPreference.edit();
		ed.putBoolean(STR_LPT_PRESENT, true);
		ed.putInt(STR_RESUME_TIME, 		intentObject.getIntExtra(STR_RESUME_TIME, 0));
		ed.putInt(STR_TRACK_ID, 		intentObject.getIntExtra(STR_TRACK_ID, 0));

		CTrackInfo.logData("LPT::Save::ResumeTime="+intentObject.getIntExtra(STR_RESUME_TIME, 0));
		CTrackInfo.logData("LPT::Save::Track ID="+intentObject.getIntExtra(STR_TRACK_ID, 0));
		ed.putInt("PlayListId", 	intentObject.getIntExtra("PlayListId", 0));
		ed.putInt("IndexNo", intentObject.getIntExtra("IndexNo", 0));
		ed.putString("PlayListName", intentObject.getStringExtra("PlayListName"));
		CTrackInfo.logData("LPT::Save::PL ID="+intentObject.getIntExtra("PlayListId", 0));
		CTrackInfo.logData("LPT::Save::PL INDEX="+intentObject.getIntExtra("IndexNo", 0));
		CTrackInfo.logData("LPT::Save::PL NAME="+intentObject.getStringExtra("PlayListName"));
		String SzTitle	=	intentObject.getStringExtra(STR_TITLE);
		ed.putString(STR_TITLE, SzTitle);
		ed.putString(STR_ARTIST, intentObject.getStringExtra(STR_ARTIST));
		ed.putString(STR_ALBUM, intentObject.getStringExtra(STR_ALBUM));
		CTrackInfo.logData("LPT::Save::STR_TITLE="+intentObject.getStringExtra(STR_TITLE));
		CTrackInfo.logData("LPT::Save::STR_ARTIST="+intentObject.getStringExtra(STR_ARTIST));
		CTrackInfo.logData("LPT::Save::STR_ALBUM="+intentObject.getStringExtra(STR_ALBUM));
		// Playlist id 21 also stores the folder list position, and 16, 17 and 19 store the group
		// and child positions; other ids store neither and leave any earlier values in place.
		int iActivePlaylist = intentObject.getIntExtra("PlayListId",0);
		// Remember the list position so the view can be restored
		if(iActivePlaylist == 21){
			ed.putInt("prefFolderPosition", FolderViewUI.getFolderPosition(myPreference));
		}
		else if(iActivePlaylist == 17 || iActivePlaylist == 16 || iActivePlaylist == 19){
			ed.putInt("prefGroupPosition", AudioArtistUI.getGroupPosition(myPreference));
			ed.putInt("prefGroupPositionChild", AudioArtistUI.getGroupPositionChild(myPreference));
		}
		ed.commit();

		return 0;
	}

	/**
	 * False when the flag has never been written.
	 */
	public static boolean IsLastPlayedTrackInfoPresent(SharedPreferences myPreference)
	{
		return	myPreference.getBoolean(STR_LPT_PRESENT, false);
	}

	/**
	 * A missing key reads as 0; the value is read once for the log and again for the return.
	 */
	public static int GetInt(String szKey, SharedPreferences myPreference)
	{
		CTrackInfo.logData("LPT::GetInt::Key="+szKey);
		CTrackInfo.logData("LPT::GetInt::Value from Pref="+myPreference.getInt(szKey, 0));
		return	myPreference.getInt(szKey, 0);
	}

	/**
	 * A missing key reads as the empty string.
	 */
	public static String GetString(String szKey, SharedPreferences myPreference)
	{
		CTrackInfo.logData("LPT::GetString::Key="+szKey);
		CTrackInfo.logData("LPT::GetString::Value from Pref="+myPreference.getString(szKey, ""));
		return	myPreference.getString(szKey, "");
	}

	/**
	 * When no track is saved, a tap only logs. Otherwise it builds an Intent for the player
	 * activity chosen from the saved playlist id. The Intent carries the playlist id, name and
	 * index and a CallFromNotification value of 2, and is set as result code 999 on the registered
	 * activity before it finishes. The seek bar reference is then dropped, so later progress
	 * updates do nothing.
	 */
	private static View.OnClickListener m_LPTListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			SharedPreferences		myPreference	=	PreferenceManager.getDefaultSharedPreferences(m_context);
			if(IsLastPlayedTrackInfoPresent(myPreference)==false)
			{
				CTrackInfo.logData("playLastTrack:: no trak info available");
			}
			else
			{
				CTrackInfo.logData("playLastTrack:: calling player ui");
				Intent mIntent= new Intent();
				//PlayList ID
				int	iPlaylistId	= GetInt("PlayListId", myPreference);
				mIntent.setClassName(m_context.getPackageName(), CTrackInfo.getPlayerActivityClassName(myPreference, iPlaylistId));
				mIntent.putExtra("PlayListId", iPlaylistId);
				mIntent.putExtra("PlayListName", GetString("PlayListName", myPreference));
				mIntent.putExtra("IndexNo", GetInt("IndexNo", myPreference));
				mIntent.putExtra("CallFromNotification", 2);
				((Activity)m_context).setResult(999, mIntent);
				((Activity)m_context).finish();
				invalidateProgress();
			}
		}
	};


	/**
	 * The text views are filled even when no track is saved, showing stored or empty strings; the
	 * images, timer, progress and background are set only when the present flag is true.
	 */
	public static void Display(Activity act)
	{
		SharedPreferences		myPreference	=	PreferenceManager.getDefaultSharedPreferences(act);

		int	iPlaylistId	= myPreference.getInt("PlayListId", 0);

		//Playlist name
		TextView tv = (TextView)act.findViewById(R.id.audio_txtPlaylist);
		if(tv!=null)
		{
			String	szSubStr;
			String	szPLName	= myPreference.getString("PlayListName", "");
			// For ids other than 14, a name with two distinct " (" markers shows only the text
			// from two characters after the first marker up to the last marker: "A (B) (C)" gives
			// "B)". With one marker or none, the full name is shown.
			if(iPlaylistId!=14)
			{
				int iStart	=	szPLName.indexOf(" (");
				int iEnd	=	szPLName.lastIndexOf(" (");
				if(iEnd!=-1 && iStart!=-1 && iEnd!=iStart)
					szSubStr	=	szPLName.substring(iStart+2,iEnd);
				else
					szSubStr	=	szPLName;
			}
			else
			{
				szSubStr	=	szPLName;
			}
			tv.setText(szSubStr);
			tv.setOnClickListener(m_LPTListener);
		}

		//Track Name
		TextView tv1 = (TextView)act.findViewById(R.id.audio_txtTrack);
		if(tv1!=null)
		{
			tv1.setMovementMethod(new ScrollingMovementMethod());
			tv1.setText(myPreference.getString(STR_TITLE, ""));
			tv1.setOnClickListener(m_LPTListener);
		}

		//no data available to be shown: reset the image
		if(IsLastPlayedTrackInfoPresent(myPreference)==false)
		{
			ImageView iv1 = (ImageView)act.findViewById(R.id.audio_ivPlay);
			iv1.setImageBitmap(null);
			ImageView iv2 = (ImageView)act.findViewById(R.id.audio_ivPlaylist);
			iv2.setImageBitmap(null);
		}
		//image data to be shown
		else
		{
			//Play/pause image
			ImageView iv = (ImageView)act.findViewById(R.id.audio_ivPlay);
			if(iv!=null)
			{
				// The play or pause drawable follows the saved playback flag, not the live player.
				if(AudioService.getIsPlaybackOnFlag(myPreference))
				{
					iv.setImageDrawable(CSkinManager.getObj(m_context).getSkinDrawable(2383));
				}
				else
				{
					iv.setImageDrawable(CSkinManager.getObj(m_context).getSkinDrawable(2382));
				}
			}
			//Playlist type image
			iv = (ImageView)act.findViewById(R.id.audio_ivPlaylist);
			if(iv!=null)
			{
				int iImageId ;
				// Order matters: ids 16, 17 and 19 get their own images before the rule for ids
				// above 15, so 18 and 21 fall to that rule; 0 and 3 have their own images, and the
				// remaining low ids share the last one.
				if(iPlaylistId == 1 || iPlaylistId == 16) {
					iImageId = 2062;
				} else if(iPlaylistId == 2 || iPlaylistId == 17){
					iImageId = 2059;
				}else if(iPlaylistId == 4 || iPlaylistId == 19) {
					iImageId = 2196;
				}else if(iPlaylistId == 0){
					iImageId = 2417;
				}else if(iPlaylistId>15){
					iImageId = 2179;
				}else if(iPlaylistId==3){
					iImageId = 2423;
				}else {
					iImageId = 2178;
				}
				iv.setImageDrawable(CSkinManager.getObj(act).getSkinDrawable(iImageId));

				// With the timer flag set, the timer button blinks: alpha goes from 1 to 0 over
				// 500 ms and back, repeating without end.
				boolean timerStatus = PreferenceManagerEx.getTimerFlag(myPreference);

				if(timerStatus) {
					Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
					animation.setDuration(500);
					animation.setInterpolator(new LinearInterpolator());
					animation.setRepeatCount(Animation.INFINITE);
					animation.setRepeatMode(Animation.REVERSE);

					timerBtn = (ImageButton) act.findViewById(R.id.resume_timer);
					timerBtn.setImageDrawable(CSkinManager.getObj(act).getSkinDrawable(2416));
					timerBtn.setVisibility(View.VISIBLE);
					timerBtn.startAnimation(animation);
				}else{
					// If no earlier call showed the button, timerBtn is null and nothing changes.
					if(timerBtn != null){
						timerBtn.clearAnimation();
						timerBtn.setVisibility(View.GONE);
					}}
			}

			sbProgress = (SeekBar)act.findViewById(R.id.lpt_sb_progress);
			if(sbProgress!=null)
			{
				sbProgress.setMax(PlayerUI.getTotalTime());
				// The old drawable's bounds are reapplied to the skin drawable so the bar keeps
				// its size; setting iTime-1 and iTime+1 first means each setProgress call differs
				// from the one before it.
				Rect bounds = sbProgress.getProgressDrawable().getBounds();
				int iTime	=	GetInt(STR_RESUME_TIME, myPreference);
				sbProgress.setProgressDrawable(CSkinManager.getObj(act).getSkinDrawable(2411));
				sbProgress.setProgress(iTime-1);
				sbProgress.setProgress(iTime+1);
				sbProgress.getProgressDrawable().setBounds(bounds);
				sbProgress.setProgress(GetInt(STR_RESUME_TIME, myPreference));
				// A transparent thumb and no clicks make the bar display-only.
				sbProgress.setThumb(new ColorDrawable(Color.TRANSPARENT));
				sbProgress.setClickable(false);
			}

			//root relative layout
			RelativeLayout rlRoot = (RelativeLayout)act.findViewById(R.id.tracklist_resume_bar);
			// The background is reskinned only when a track is saved.
			if(rlRoot!=null)
			{
				rlRoot.setBackgroundDrawable(CSkinManager.getObj(act).getSkinDrawable(2215));
			}
		}

	}


	/**
	 * Does nothing until Display has found a seek bar, or after invalidateProgress.
	 */
	public static void updatePlaybackProgress(int iNewTime)
	{
		if(sbProgress!=null)
			sbProgress.setProgress(iNewTime);
	}

	/**
	 * Called from the click listener after the activity finishes, so later updates skip that
	 * activity's seek bar.
	 */
	public static void invalidateProgress()
	{
		sbProgress	=	null;
	}

}
