package com.pellatia.playerui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import com.pellatia.clickhandlers.CSeekManager;
import com.pellatia.clickhandlers.EffectsClickHandler;
import com.pellatia.clickhandlers.ShowPlaylistsClickHandler;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;
import com.pellatia.library.PellatiaAudioWidgetProvider;
import com.pellatia.library.PellatiaAudioWidgetProviderLarge;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.COptionMenuMain;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.ExternalAALoader;
import com.pellatia.utils.IAlertCallback;
import com.pellatia.utils.LastPlayedTrackInfo;
import com.pellatia.utils.PreferenceManagerEx;
import com.pellatia.utils.SpectrumView;

public class PlayerUI extends Activity implements IAlertCallback ,
		COptionMenuMain.OnMenuItemSelectedListener {
	/**
	 * Static, so it stays set for later instances in the same process.
	 */
	static boolean m_TryStateFlag = false;

	protected String m_szActivePlayListName = "";
	protected int m_iActivePlayList;
	public CTrackInfo m_CurTrack;

	/* GUI object declarations */
	ShowPlaylistsClickHandler m_ShowPlaylistBtnHandler;
	EffectsClickHandler m_objEffectBtnHandler;

	CSeekManager m_seekMgr;
    COptionMenuMain mOptionMenu;
	SpectrumView m_viewSpectrum;

	/**
	 * Static, so the count keeps rising across instances in the same process.
	 */
	static public int g_iConfigChangeCallCnt = 0;

	Messenger mMessenger;

	SharedPreferences myPreference;
	boolean m_bIsBound = false;
	Messenger mService = null;
	boolean m_bServiceConnected = false;
    protected boolean m_bResumeNoChange;
    protected int m_iCurPlayListIndex;
	ExternalAALoader extAlbumArtLoader = null;
	CCommandFramework m_cf;
    String packageName;
	/* Show a popup to notify user about the unfinished trial period */
    public void TrialPeriodMessage(final Context context, int daysLeft) {
		// All three exits set m_TryStateFlag; only "yes" leaves the app, while "no" and cancel go
		// on with OnCreate_partial().
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(CSkinManager.getSkinnedString(R.string.mp_trial_info));
		builder.setIcon(CSkinManager.getObj(PlayerUI.this)
				.getSkinDrawable(R.drawable.alert_dialog_icon));
        String szDesc2 = CSkinManager.getSkinnedString(R.string.mp_string_II_S002);
		// The skinned string is a format pattern that receives daysLeft.
		String szDesc = String.format(szDesc2, daysLeft);
		builder.setMessage(szDesc);
		builder.setPositiveButton(CSkinManager.getSkinnedString(R.string.mp_yes_button_string), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_TryStateFlag = true;
						COptionMenuMain.DisplayGooglePlayStore(context,getPackageName() + "Unlocker");
						TerminateApplication(context, 1);
						finish();
					}
				});

		builder.setNegativeButton(CSkinManager.getSkinnedString(R.string.mp_no_button_string),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_TryStateFlag = true;
						OnCreate_partial();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				m_TryStateFlag = true;
				OnCreate_partial();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onStart() {
		CTrackInfo.logData("PlayerUI-onStart Start");
		super.onStart();
		CTrackInfo.logData("PlayerUI-onStart end");
	}

	boolean m_bGUIVisible;
	private boolean m_bSDCardNotMountedInOnCreate;

	@Override
    public void onPause() {
		if (extAlbumArtLoader != null) {
			extAlbumArtLoader.StopAADownload();
		}
		if (!AudioService.isRunning()) {
			CTrackInfo.logData("PlayerUI-onPause Start,SERVICE IS NOT RUNNING");
			super.onPause();
			return;
		}

		if (!m_bServiceConnected) {
			CTrackInfo.logData("PlayerUI-onPause Start,PlayerUI IS NOT CONNECTED TO SERVICEar");
			super.onPause();
			return;
		}
		CTrackInfo.logData("PlayerUI-onPause Start,state="
				+ Environment.getExternalStorageState()
				+ ", m_bSDCardNotMountedInOnCreate="
				+ m_bSDCardNotMountedInOnCreate);
		// With storage unmounted now or at creation, nothing is saved and m_bGUIVisible keeps its
		// value; super.onPause() must still run on every early return or Android throws
		// SuperNotCalledException.
		if ((!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
				|| m_bSDCardNotMountedInOnCreate) {
			super.onPause();
			CTrackInfo.logData("PlayerUI-onPause end");
			return;
		}

		if (mOptionMenu != null && mOptionMenu.isShowing()) {
			mOptionMenu.hide();
		}

		{
            int[] iaCurrentIndex = new int[1];

            // A negative index means the track was not found in the active list, so the last saved
            // "IndexNo" is kept instead.
            m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, 9, iaCurrentIndex);
            if (iaCurrentIndex[0] >= 0) {
                m_iCurPlayListIndex = iaCurrentIndex[0];
            } else {
                m_iCurPlayListIndex = myPreference.getInt("IndexNo", m_iCurPlayListIndex);
            }


			CTrackInfo.logData("PlayerUI::onPause, Audio mode");


			boolean bBackgroundPlaybackON = myPreference.getBoolean("prefKeyBackground", true);
			// Background playback counts as on when the preference was never set; the service is
			// only told to keep playing if no seek is in progress.
			if (PreferenceManagerEx.isCurrentPlaybackStatePlayed(myPreference) && bBackgroundPlaybackON &&
					CSeekManager.getCurrentSeekDirection(myPreference) == 0 && !m_seekMgr.isSeeking()) {
				CTrackInfo.logData("PlayerUI::onPause, Audio is playing");

				/* Find the index value with respect to the active playlist */
				m_cf.Pellatia_Command_GetTrackInfo(m_CurTrack.m_iTrackId, 9, iaCurrentIndex);
				m_iCurPlayListIndex = iaCurrentIndex[0];
				CTrackInfo.logData("OnPause:: Playing m_iCurPlayListIndex"
						+ m_iCurPlayListIndex);

				SharedPreferences.Editor edAudioOn = myPreference.edit();
				edAudioOn.putBoolean("IsPlaybackOn", true);
				// commit() writes synchronously, so "IsPlaybackOn" is stored before the service is
				// messaged and before the activity goes to the background.
				edAudioOn.commit();
				try {
					Message msg = Message.obtain(null, 3);
					Bundle b = new Bundle();
					b.putInt("PlayListId", m_iActivePlayList);
					b.putString("PlayListName", m_szActivePlayListName);

					b.putInt("lptTrackId", m_CurTrack.m_iTrackId);
					msg.setData(b);

					// replyTo lets the service answer this activity's messenger.
					msg.replyTo = mMessenger;
					// Any failure here, including a null mService, is swallowed so the rest of the
					// pause still saves state.
					mService.send(msg);
				} catch (Exception e) {
				}
			} else {
				CTrackInfo
						.logData("PlayerUI::onPause, Audio is not playing so reset isplaybackon");
				SharedPreferences.Editor edAudioOn = myPreference.edit();
				edAudioOn.putBoolean("IsPlaybackOn", false);
				edAudioOn.commit();
/* Is not bound, so index should be mapped with native */
				if (!m_bIsBound) {
					int iNewIndex = m_cf
							.Pellatia_Command_Native_AdjustTrackIndexInActualPlaylist(
									m_iActivePlayList, m_iCurPlayListIndex);
					if (iNewIndex != -1) {
						m_iCurPlayListIndex = iNewIndex;
					} else {
						m_iCurPlayListIndex = 0;
					}
				}

			}
			CTrackInfo.logData("OnPause::m_iCurPlayListIndex"
					+ m_iCurPlayListIndex);
			CTrackInfo.logData("OnPause::m_iTrackId" + m_CurTrack.m_iTrackId);
			Intent intentLPT = new Intent();
			intentLPT.putExtra("PlayListId", m_iActivePlayList);
			intentLPT.putExtra("PlayListName", m_szActivePlayListName);

			intentLPT.putExtra("IndexNo", m_iCurPlayListIndex);
			intentLPT.putExtra("lptTrackId", m_CurTrack.m_iTrackId);
			intentLPT.putExtra("lptResumeTime", m_CurTrack.m_iElapsedTime);
			intentLPT.putExtra("lptTitle", m_CurTrack.m_sTitle);
			intentLPT.putExtra("lptAlbum", m_CurTrack.m_sAlbum);
			intentLPT.putExtra("lptArtist", m_CurTrack.m_sArtist);

			LastPlayedTrackInfo.Save(intentLPT, myPreference);
			// Writing into the activity's own intent lets later reads of getIntent() see the
			// position saved here.
			Intent tIntent = getIntent();
			tIntent.putExtra("IndexNo", m_iCurPlayListIndex);
			tIntent.putExtra("PlayListId", m_iActivePlayList);
			tIntent.putExtra("PlayListName", m_szActivePlayListName);

			m_bResumeNoChange = true;
			SharedPreferences.Editor ed = myPreference.edit();


			// Only for these list ids is the browse position copied, so returning restores the
			// same folder or group.
			if (m_iActivePlayList == 21) {
				ed.putInt("prefFolderPosition", FolderViewUI.getFolderPosition(myPreference));
			} else if (m_iActivePlayList == 17 || m_iActivePlayList == 16
						|| m_iActivePlayList == 19) {
				ed.putInt("prefGroupPosition", AudioArtistUI.getGroupPosition(myPreference));
				ed.putInt("prefGroupPositionChild", AudioArtistUI.getGroupPositionChild(myPreference));
			}

			ed.commit();
			// Both widget sizes get their own broadcast so each refreshes with the state just
			// saved.
			Intent active = new Intent(this, PellatiaAudioWidgetProvider.class);
			active.setAction(PellatiaAudioWidgetProvider.ACTION_WIDGET_UPDATE);
			active.putExtra("msg", "Message for Button 1");
			sendBroadcast(active);
			Intent activelarge = new Intent(this, PellatiaAudioWidgetProviderLarge.class);
			activelarge.setAction(PellatiaAudioWidgetProviderLarge.ACTION_LARGE_WIDGET_UPDATE);
			activelarge.putExtra("msg", "Message for Button 1");
			sendBroadcast(activelarge);

			if (m_viewSpectrum != null) {
				m_viewSpectrum.setShowSpectrum(false);
			}


			// Message 17 is only sent while a service messenger exists; a failed send is ignored.
			if (mService != null){
				try {
					mService.send(Message.obtain(null,
							17, 0, 0));
				} catch (RemoteException e) {
				}
			}

			// Reached only on the full path.
			m_bGUIVisible = false;
		}

		super.onPause();
		CTrackInfo.logData("PlayerUI-onPause end");
	}

	@Override
	public void onStop() {
		CTrackInfo.logData("PlayerUI-onStop Start");
		super.onStop();
		CTrackInfo.logData("PlayerUI-onStop end");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// The locale is refreshed first so the layout rebuilt below uses skinned strings for the
		// new configuration.
		CSkinManager.updateLocale(this);
		super.onConfigurationChanged(newConfig);
		int iTrackCount;
		g_iConfigChangeCallCnt++;
		CTrackInfo.logData("OnConfigChanged, Count="
				+ g_iConfigChangeCallCnt);

		// Without mounted storage the old layout is kept and nothing is rebuilt.
		if ((!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
				|| m_bSDCardNotMountedInOnCreate) {
			return;
		}
		// These may still be null here, and everything below uses them.
		if (m_cf == null) {
			m_cf = AudioService.getCF(this);
		}
		if (myPreference == null) {
			myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		}
		if (m_viewSpectrum != null) {
			m_viewSpectrum.setShowSpectrum(false);
		}
		if (m_ShowPlaylistBtnHandler != null) {
			m_ShowPlaylistBtnHandler.hideMenu();
		}
		if (m_objEffectBtnHandler != null) {
			m_objEffectBtnHandler.hideMenu();
		}
        packageName = null;
		setupMainLayout();

		updateControls();
		mOptionMenu.hide();
		updatePlayIcon();
		updateSpectrumAnalyzer();

		/* No data case */
		iTrackCount = m_cf.Pellatia_Command_GetTrackCount(m_iActivePlayList,m_szActivePlayListName);
		// A count of zero or less disables the play controls.
		if (iTrackCount <= 0) {
			CTrackInfo.logData("onConfigChange::No Tracks");
			SetPlayControlAccess(false);
		} else {
			SetPlayControlAccess(true);
		}
		updateSkinIcons();
		updateAlbumArt();
	}

}
