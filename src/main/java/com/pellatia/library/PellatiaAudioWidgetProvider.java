/*
 * Renders a music-player home-screen widget from the last-played-track values in the default
 * shared preferences and from skin bitmaps and colours, and wires its two click targets. The
 * album-art view opens a player activity. The play button sends ACTION_TOGGLE back to this
 * provider, whose onReceive either starts AudioService or redraws the widget and broadcasts a
 * toggle request to it. onUpdate, the ACTION_WIDGET_UPDATE branch, performUpdate and notifyChange
 * all build a fresh RemoteViews through updateWidgetControls and push it with AppWidgetManager.
 * The m_Pref field is shared between the toggle branch and updateWidgetControls, and each of them
 * reloads it before use.
 */
package com.pellatia.library;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pellatia.empNew.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.LastPlayedTrackInfo;

public class PellatiaAudioWidgetProvider extends AppWidgetProvider {
	/**
	 * Serves both as an Intent action handled in onReceive, which redraws every instance, and as
	 * the "Command" extra that onUpdate sends to the service.
	 */
	public static String ACTION_WIDGET_UPDATE = "ActionUpdateWidget";
	/**
	 * Action of the play button's broadcast PendingIntent, which names this class explicitly so
	 * the click comes back to onReceive.
	 */
	public static String ACTION_TOGGLE = "ToggleActionWidget";

	/**
	 * Lazily created single instance, kept apart from the provider objects the system creates to
	 * deliver each widget broadcast.
	 */
	private static PellatiaAudioWidgetProvider sInstance = null;
	SharedPreferences m_Pref;

	/**
	 * The method is synchronized, so two first calls racing each other still create only one
	 * instance.
	 */
	static synchronized PellatiaAudioWidgetProvider getInstance() {
		CTrackInfo
				.logData("---------------------------------------------------------------------getInstance Called");
		if (sInstance == null) {
			sInstance = new PellatiaAudioWidgetProvider();
		}
		return sInstance;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		CTrackInfo
				.logData("---------------------------------------------------------------------onUpdate Called");
		// Each widget id gets its own RemoteViews built from the same preference and skin state,
		// so all instances show identical content.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			final RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_main);
			updateWidgetControls(context, views);

			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

		// Passes the requested widget ids to the service together with the update command.
		final Intent updateIntent = new Intent(AudioService.SERVICECMD);
		updateIntent.putExtra("Command", ACTION_WIDGET_UPDATE);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				appWidgetIds);
		updateIntent.addFlags(1073741824);
		context.sendBroadcast(updateIntent);

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		CTrackInfo
				.logData("---------------------------------------------------------------------OnEnabled Called");

		// The service is started only when it reports itself not running, and the "ValidStart"
		// extra marks the start as coming from the widget.
		if (!AudioService.isRunning()) {
			Intent svcIntent = new Intent(context, AudioService.class);
			svcIntent
					.putExtra("ValidStart", true);
			context.startService(svcIntent);
			CTrackInfo
					.logData("---------------------------------------------------------------------OnEnabled started svc");
		}
	}

	@Override
	public void onDisabled(Context context) {
		CTrackInfo
				.logData("---------------------------------------------------------------------OnDisabled Called");
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		CTrackInfo
				.logData("---------------------------------------------------------------------OnDeleted Called");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		CTrackInfo
				.logData("---------------------------------------------------------------------OnReceive Called, action="
						+ action);

		// Deletion is handled here for one id only; an absent id falls back to
		// INVALID_APPWIDGET_ID and skips onDeleted, and this branch never reaches super.onReceive.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			CTrackInfo
					.logData("---------------------------------------------------------------------OnReceive  action DELETED");
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else
		{
			// This action redraws every instance at once by addressing the provider's
			// ComponentName instead of individual ids.
			if (intent.getAction().equals(ACTION_WIDGET_UPDATE)) {
				CTrackInfo
						.logData("---------------------------------------------------------------------OnReceive  action UPDATE");
				ComponentName cm = new ComponentName(context,
						PellatiaAudioWidgetProvider.class);
				final RemoteViews views = new RemoteViews(
						context.getPackageName(), R.layout.widget_main);
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);

				updateWidgetControls(context, views);
				appWidgetManager.updateAppWidget(cm, views);

			} else if (intent.getAction().equals(ACTION_TOGGLE)) {
				CTrackInfo
						.logData("---------------------------------------------------------------------OnReceive  action TOGGLE");

				// The toggle path reads the stored track and playlist ids first, because the
				// broadcast further down forwards them to the service.
				m_Pref = PreferenceManager
						.getDefaultSharedPreferences(context);
				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.widget_main);

				int iTrackId = LastPlayedTrackInfo.GetInt(
						"lptTrackId", m_Pref);
				int iPlaylistId = LastPlayedTrackInfo.GetInt(
						"PlayListId", m_Pref);

				// When the service is down, the click only starts it and shows a skinned toast.
				// The early return skips the redraw, the toggle broadcast and super.onReceive.
				if (!AudioService.isRunning()) {
					Intent svcIntent = new Intent(context, AudioService.class);
					svcIntent.putExtra(
							"ValidStart", true);
					context.startService(svcIntent);

					CSkinManager skinman = CSkinManager.getObj(context);
					Toast.makeText(
							context,
							skinman
									.getSkinnedString(13505),
							Toast.LENGTH_SHORT).show();

					return;
				}

				// The whole widget is redrawn (updateAppWidget replaces all of it), with the icon
				// from the stored playback flag before the service acts on the toggle.
				updateWidgetControls(context, views);

				AppWidgetManager gm = AppWidgetManager.getInstance(context);
				int[] appWidgetIds = gm
						.getAppWidgetIds(new ComponentName(context, getClass()));
				// With ids present, only those instances are updated; otherwise the whole provider
				// component is addressed.
				if (appWidgetIds != null) {
					gm.updateAppWidget(appWidgetIds, views);
				} else {
					gm.updateAppWidget(
							new ComponentName(context, getClass()), views);
				}

				// Ask the service to toggle play/pause for the last played track
				Intent updateIntent = new Intent(
						AudioService.TOGGLEPAUSE_ACTION);
				// The extras repeat the last-played playlist, index, name and track from
				// preferences, so the service can resume that exact track.
				updateIntent.putExtra("PlayListId", iPlaylistId);
				updateIntent.putExtra("IndexNo",
						LastPlayedTrackInfo.GetInt("IndexNo",
								m_Pref));
				updateIntent.putExtra(
						"PlayListName",
						LastPlayedTrackInfo.GetString(
								"PlayListName", m_Pref));
				updateIntent.putExtra("lptTrackId",
						iTrackId);

				// The resume flag is cleared before the toggle broadcast goes out.
				AudioService.setResumeFlag(0);
				updateIntent.addFlags(1073741824);
				context.sendBroadcast(updateIntent);
			} 
			// AppWidgetProvider's base onReceive maps the standard widget actions to onUpdate,
			// onEnabled, onDisabled and onDeleted. The two custom actions above have no match
			// there.
			super.onReceive(context, intent);
		}
	}

	/**
	 * Static, so callers need no provider instance. A playback flag of true selects skin
	 * state-list 2436, and false selects 2439; the chosen bitmap replaces the play button image.
	 */
	public static void updatePlayIcon(SharedPreferences pref,
			RemoteViews view, Context context) {
		boolean bPlaybackOn = AudioService.getIsPlaybackOnFlag(pref);
		int iResourceId;
		if (bPlaybackOn) {
			iResourceId = 2436;
		} else {
			iResourceId = 2439;
		}

		Bitmap bmpTemp = CSkinManager.getObj(context)
				.getSkinBitmapFromStateListDrawable(iResourceId);

		view.setImageViewBitmap(R.id.widget_play, bmpTemp);
	}

	/**
	 * Fills the title, album art, background, play icon and both click intents on the given views.
	 * The content depends on whether last-played-track info exists in preferences.
	 */
	public void updateWidgetControls(Context context, RemoteViews parentView) {
		boolean bLPTPresent;
		int iPlaylistId;
		int iTrackId;
		String szTitle = "Empty";
		int iTrackIndex;
		String szPlaylistName;
		String szAlbumArtFilePath = "";
		// Preferences are reloaded on every call, so the widget always mirrors the latest stored
		// playback state.
		m_Pref = PreferenceManager.getDefaultSharedPreferences(context);
		CCommandFramework cf = AudioService.getCF(context);
		Bitmap m_bmpPrev;
		boolean bAlbumArtFound = false;

		CTrackInfo
				.logData("---------------------------------------------------------------------updateWidgetControls Called");
		bLPTPresent = LastPlayedTrackInfo.IsLastPlayedTrackInfoPresent(m_Pref);
		if (bLPTPresent) {
			iPlaylistId = LastPlayedTrackInfo.GetInt(
					"PlayListId", m_Pref);
			szTitle = LastPlayedTrackInfo.GetString("lptTitle",
					m_Pref);
			iTrackId = LastPlayedTrackInfo.GetInt(
					"lptTrackId", m_Pref);
			iTrackIndex = LastPlayedTrackInfo.GetInt(
					"IndexNo", m_Pref);
			szPlaylistName = LastPlayedTrackInfo.GetString(
					"PlayListName", m_Pref);
			boolean[] baNoPrevAA = new boolean[1];
			// The returned path is used only in the log line further down.
			szAlbumArtFilePath = cf.Pellatia_Command_GetTrackInfo(iTrackId,
					7,
					szAlbumArtFilePath);
			// Converts 64 dp to pixels for a square art request; on a display with density 2.0
			// that gives 128 by 128 px.
			int px = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources()
							.getDisplayMetrics());
			m_bmpPrev = ImageViewEffect.getImageFromMedia(context, cf,
					iTrackId, px, px, baNoPrevAA);
			// A null bitmap leaves bAlbumArtFound false, so the skin's default art is applied
			// further down.
			if (m_bmpPrev != null) {
				parentView.setImageViewBitmap(R.id.widget_aa, m_bmpPrev);
				bAlbumArtFound = true;
				CTrackInfo
						.logData("---------------------------------------------------------------------updateWidgetControls, Set AA");
			} 
			CTrackInfo
					.logData("---------------------------------------------------------------------updateWidgetControls, AA Path="
							+ szAlbumArtFilePath);
		} else {
			// Without last-played info the widget targets playlist 0, "All Tracks". A track count
			// of 0 gives the title "Playlist Empty"; any other count gives "Open Player".
			iPlaylistId = 0;
			szPlaylistName = "All Tracks";
			iTrackIndex = 0;
			if (cf.Pellatia_Command_GetTrackCount(iPlaylistId, szPlaylistName) == 0)
				szTitle = "Playlist Empty";
			else
				szTitle = "Open Player";
		}
		parentView.setTextViewText(R.id.widget_title, szTitle);
		parentView.setTextColor(R.id.widget_title, CSkinManager.getObj(context)
				.getSkinColor(4516));

		// Fallback art also covers the case where last-played info exists but no image could be
		// loaded.
		if (bAlbumArtFound == false) {
			Bitmap bmpTemp = CSkinManager.getObj(context).getSkinBitmap(
					2429);
			parentView.setImageViewBitmap(R.id.widget_aa, bmpTemp);
			CTrackInfo
					.logData("---------------------------------------------------------------------updateWidgetControls, Set default AA");
		}

		Bitmap bmpTempBG = CSkinManager.getObj(context).getSkinBitmap(
				2430);
		// The background is replaced only when the skin supplies a bitmap; otherwise the layout's
		// own background stays.
		if (bmpTempBG != null) {
			parentView.setImageViewBitmap(R.id.widget_iv_bg, bmpTempBG);
		}
		CTrackInfo
				.logData("PAWP::UpdateControl:: Setting intent");
		// CallFromNotification carries 1 while playback is on and -1 otherwise, read from the same
		// preference flag as the play icon.
		Intent configIntent = new Intent();
			boolean bPlaybackOn = AudioService.getIsPlaybackOnFlag(m_Pref);
			if (bPlaybackOn) {
				CTrackInfo
						.logData("---------------------------------------------------------------------updateWidgetControls, playback True");
				configIntent.putExtra(
						"CallFromNotification",
						1);
			} else {
				CTrackInfo
						.logData("---------------------------------------------------------------------updateWidgetControls, playback false");
				configIntent.putExtra(
						"CallFromNotification",
						-1);
			}
		// set play/pause button image
		updatePlayIcon(m_Pref, parentView, context);
		
		// The activity class is chosen from preferences and the playlist id. Both setClassName and
		// setComponent below point at that same class.
		String szClassName = CTrackInfo.getPlayerActivityClassName(m_Pref,
				iPlaylistId);

		configIntent.putExtra("PlayListId", iPlaylistId);
		configIntent.putExtra("IndexNo", iTrackIndex);
		configIntent.putExtra("PlayListName", szPlaylistName);
		configIntent.setClassName(context.getPackageName(), szClassName);
		ComponentName cm = new ComponentName(context, szClassName);
		configIntent.setComponent(cm);
		// The request code is taken from the intent's hash code.
		PendingIntent configPendingIntent = PendingIntent.getActivity(context,
				configIntent.hashCode(), configIntent, 0);
		parentView.setOnClickPendingIntent(R.id.widget_aa,
				configPendingIntent);

		// For Play/Pause button OnClick call
		Intent filterIntent = new Intent();
		// The first Intent is replaced at once; only this explicit one, aimed at the provider, is
		// wrapped.
		filterIntent = new Intent(context, PellatiaAudioWidgetProvider.class);
		filterIntent.setAction(ACTION_TOGGLE);

		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,
				filterIntent.hashCode(), filterIntent, 0);
		// The play button toggles playback only when there is a last-played track to resume.
		if (bLPTPresent) {
			parentView.setOnClickPendingIntent(R.id.widget_play,
					actionPendingIntent);
		} else {
			// if lpt is not present, then on click perform same action as aa
			parentView.setOnClickPendingIntent(R.id.widget_play,
					configPendingIntent);
		}

	}

	/**
	 * Rebuilds the widget views and pushes them to the widgets.
	 */
	public void performUpdate(AudioService service, int[] appWidgetIds) {
		// The service acts as the Context, so the service process can redraw the widget without
		// any broadcast.
		final RemoteViews views = new RemoteViews(service.getPackageName(),
				R.layout.widget_main);
		updateWidgetControls(service, views);
		// Update specific list of appWidgetIds if given, other wise default to
		// all
		final AppWidgetManager gm = AppWidgetManager.getInstance(service);
		if (appWidgetIds != null) {
			gm.updateAppWidget(appWidgetIds, views);
		} else {
			gm.updateAppWidget(new ComponentName(service, getClass()), views);
		}
	}

	/**
	 * Only the UPDATE_LPT notification triggers a redraw, and only when at least one widget
	 * instance exists; any other value of what is ignored.
	 */
	void notifyChange(AudioService service, String what) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(service);
		ComponentName cn = new ComponentName(service, getClass());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);

		if (appWidgetIds.length > 0) {
			if (AudioService.UPDATE_LPT.equals(what)) {
				// Null ids make performUpdate update every instance through the provider's
				// ComponentName.
				performUpdate(service, null);
			}
		}
	}

}
