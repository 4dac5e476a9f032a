/*
 * Drives a large home-screen music widget. It draws the last-played track's title, playlist name
 * and album art into a RemoteViews, then wires the artwork, play, next and previous buttons to
 * broadcasts aimed back at this provider. onUpdate and the ACTION_LARGE_WIDGET_UPDATE branch of
 * onReceive only redraw through updateWidgetControls. The open-player branch redraws and launches
 * a player activity; the toggle, next and prev branches redraw and then forward a broadcast to
 * AudioService, built from values in the default SharedPreferences. Before acting, each of these
 * four button actions requires AudioService to be running and
 * AudioService.m_bAllowActionProcessing to be true. The service itself can push redraws through
 * getInstance, performUpdate and notifyChange.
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
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pellatia.empNew.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.ImageViewEffect;
import com.pellatia.utils.LastPlayedTrackInfo;

/**
 * Simple widget to show currently playing album art along with play/pause and
 * next track buttons.
 */
public class PellatiaAudioWidgetProviderLarge extends AppWidgetProvider {
	/**
	 * These strings serve as the actions on the PendingIntents that updateWidgetControls builds,
	 * so onReceive can match them. ACTION_LARGE_WIDGET_UPDATE is also sent to the service as the
	 * "Command" extra. They are public, static and not final, so changing one at runtime changes
	 * both what is sent and what is matched.
	 */
	public static String   ACTION_LARGE_WIDGET_UPDATE = "ActionUpdateLargeWidget";
	public static String   ACTION_TOGGLE = "ToggleActionWidget";
    public static String   ACTION_NEXT = "nextActionWidget";
    public static String   ACTION_PREV = "prevActionWidget";
    public static String   ACTION_OPEN_PLAYER = "openplayer";
	
    /**
     * Lazily created shared instance used by the service-side calls. The system still creates its
     * own provider objects to deliver each broadcast, so this one never serves onReceive.
     */
    private static PellatiaAudioWidgetProviderLarge sInstance = null;
    
	/**
	 * Reassigned to the default SharedPreferences at the start of each action branch and in
	 * updateWidgetControls, so it is always reloaded before use within a call.
	 */
	SharedPreferences m_Pref;

	/**
	 * Synchronized so that two threads calling at once cannot both see null and create two
	 * instances.
	 */
	static synchronized PellatiaAudioWidgetProviderLarge getInstance() {
		CTrackInfo.logData("---------------------------------------------------------------------getInstance Called");
		if (sInstance == null) {
			sInstance = new PellatiaAudioWidgetProviderLarge();
		}
		return sInstance;
	}
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    	CTrackInfo.logData("---------------------------------------------------------------------onUpdate Called");
        
    	final int N = appWidgetIds.length;

        // Each requested id gets its own freshly built RemoteViews, so no view state carries over
        // from one instance to the next.
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Build the widget update
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_main);
			updateWidgetControls(context, updateViews);
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }

        // Send broadcast intent to the running AudioService
        Intent intent = new Intent(AudioService.SERVICECMD);
        // The service receives the widget ids together with a command naming the large widget, so
        // it can tell which provider asked for the refresh.
        intent.putExtra("Command", ACTION_LARGE_WIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // With this flag only receivers registered at runtime get the broadcast, so it reaches
        // nothing while the service's receiver is not registered.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
        
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {

    	CTrackInfo.logData("---------------------------------------------------------------------OnEnabled Called");

    	// onEnabled runs when the first instance of this widget is placed. The service is started
    	// only if it is not already running, with the "ValidStart" extra set to true.
    	if(false == AudioService.isRunning())
    	{
			Intent svcIntent = new Intent(context, AudioService.class);
			svcIntent.putExtra("ValidStart", true);
			context.startService(svcIntent);
    		CTrackInfo.logData("---------------------------------------------------------------------OnEnabled started svc");
    	}
    	
    }

    @Override
    public void onDisabled(Context context) {
    	CTrackInfo.logData("---------------------------------------------------------------------OnDisabled Called");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {	
    	CTrackInfo.logData("---------------------------------------------------------------------OnDeleted Called");
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {

      	String action = intent.getAction();
    	CTrackInfo.logData("---------------------------------------------------------------------OnReceive Called, action=" + action);
    	     	
      	// A deletion broadcast carries a single id. It is wrapped in a one-element array for
      	// onDeleted, and an invalid id is skipped. The return means super.onReceive is not reached
      	// for this action.
      	if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
    		CTrackInfo.logData("---------------------------------------------------------------------OnReceive  action DELETED");
        	int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                 AppWidgetManager.INVALID_APPWIDGET_ID);
        	if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[] { appWidgetId });
      		}
      		return;
        }
		// Is this an update request?
    	else if (intent.getAction().equals(ACTION_LARGE_WIDGET_UPDATE)) {
    		CTrackInfo.logData("---------------------------------------------------------------------OnReceive  action UPDATE");
            
            // Updating by ComponentName replaces the views of every placed instance of this
            // provider at once, unlike onUpdate's per-id loop.
            ComponentName thisWidget = new ComponentName(context,
                    PellatiaAudioWidgetProviderLarge.class);

    		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_main);

            AppWidgetManager gm = AppWidgetManager.getInstance(context);
    		updateWidgetControls(context, updateViews);
    		gm.updateAppWidget(thisWidget, updateViews);
    	}
    	else if (intent.getAction().equals(ACTION_OPEN_PLAYER)) {
    		
    		CTrackInfo.logData("---------------------------------------------------------------------OnReceive  action OPEN_PLAYER");
    		
        	// If the service is down, the tap only starts it and shows a skinned toast, then
        	// returns without opening the player. The user has to tap again once the service is
        	// up. This same guard repeats in the toggle, next and prev branches.
        	if(false == AudioService.isRunning())
        	{
    			Intent svcIntent = new Intent(context, AudioService.class);
    			svcIntent.putExtra("ValidStart", true);
    			context.startService(svcIntent);
    			
    			CSkinManager.getObj(context);
    			String szData = CSkinManager.getSkinnedString(13505);

    			Toast toast = Toast.makeText(context, szData, Toast.LENGTH_SHORT);
    			toast.show();
    			CTrackInfo.logData("<------------->");
        		return;
        	}
        	
        	// While the service reports that action processing is not allowed, the tap is logged
        	// and dropped with no redraw.
        	if(false == AudioService.m_bAllowActionProcessing)
        	{
        		CTrackInfo.logData("---------------------------------------------------------------------OnReceive  action OPEN_PLAYER Discarded");
        		return;        		
        	}
        	
        	
        	m_Pref = PreferenceManager.getDefaultSharedPreferences(context);
        	
            Intent configIntent = new Intent();

        	RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_main);
        	
        	// The stored playlist id is used twice: it picks the activity class to launch, and it
        	// is passed along as the "PlayListId" extra.
        	int iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId", m_Pref);
        	boolean playBackOn = m_Pref.getBoolean("IsPlaybackOn", false);
    		updateWidgetControls(context, updateViews);

            AppWidgetManager gm = AppWidgetManager.getInstance(context);
            // Pushes the redrawn widget to every placed instance. If no id array comes back,
            // the update goes by component instead.
            int[] appWidgetIds = gm.getAppWidgetIds(new ComponentName(context, getClass()));
            if (appWidgetIds != null) {
                gm.updateAppWidget(appWidgetIds, updateViews);
            } else {
                gm.updateAppWidget(new ComponentName(context, getClass()), updateViews);
            }	       	 

            // "CallFromNotification" is 1 when the stored IsPlaybackOn flag is true and -1
            // otherwise, which is a missing flag by default. The same rule sets the extra in
            // updateWidgetControls.
            if(playBackOn)
        	{
        		CTrackInfo.logData("---------------------------------------------------------------------updateWidgetControls, playback True");
        		configIntent.putExtra("CallFromNotification", 1); //True
        	}
        	else
        	{
        		CTrackInfo.logData("---------------------------------------------------------------------updateWidgetControls, playback false");
        		configIntent.putExtra("CallFromNotification", -1); //False
        	}
    		PellatiaAudioWidgetProvider.updatePlayIcon(m_Pref, updateViews, context);
    		
            String szClassName = CTrackInfo.getPlayerActivityClassName(m_Pref, iPlaylistId);
            
    		configIntent.putExtra("PlayListId", iPlaylistId);
      		// IndexNo and PlayListName come from the incoming broadcast, filled in by
      		// updateWidgetControls when it built the artwork PendingIntent. A missing IndexNo
      		// becomes 0. PlayListId, by contrast, is read fresh from preferences.
      		configIntent.putExtra("IndexNo", intent.getIntExtra("IndexNo", 0));
      		configIntent.putExtra("PlayListName", intent.getStringExtra("PlayListName"));

 	        configIntent.setClassName(context.getPackageName(), szClassName);			
        	// Starting an activity from a receiver context, which is not an Activity, requires
        	// FLAG_ACTIVITY_NEW_TASK. setComponent then points the intent at the same class that
        	// setClassName already named.
        	configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        ComponentName theApp = new ComponentName(context, szClassName);
	        configIntent.setComponent(theApp);
	        context.startActivity(configIntent);

	        } else if (intent.getAction().equals(ACTION_TOGGLE)) {
    		CTrackInfo.logData("---------------------------------------------------------------------OnReceive  action TOGGLE");
    		
        	if(false == AudioService.isRunning())
        	{
    			Intent svcIntent = new Intent(context, AudioService.class);
    			svcIntent.putExtra("ValidStart", true);
    			context.startService(svcIntent);
    			
    			CSkinManager.getObj(context);
    			String szData = CSkinManager.getSkinnedString(13505);
    			Toast toast = Toast.makeText(context, szData, Toast.LENGTH_SHORT);
    			toast.show();
        		return;
        	}
        	
        	if(false == AudioService.m_bAllowActionProcessing)
        	{
        		CTrackInfo.logData("---------------------------------------------------------------------OnReceive  action TOGGLE Discarded");
        		return;        		
        	}
        	
        	
        	m_Pref = PreferenceManager.getDefaultSharedPreferences(context);
        	
    		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_main);

    		int iTrackId = LastPlayedTrackInfo.GetInt("lptTrackId",m_Pref);
    		int iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId", m_Pref);
    		
    		updateWidgetControls(context, updateViews);

            AppWidgetManager gm = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = gm.getAppWidgetIds(new ComponentName(context, getClass()));
            if (appWidgetIds != null) {
                gm.updateAppWidget(appWidgetIds, updateViews);
            } else {
                gm.updateAppWidget(new ComponentName(context, getClass()), updateViews);
            }
       	 
    		// The toggle broadcast carries the stored playlist id, index, playlist name and track
    		// id, so the service can act on the last-played track. The resume flag is reset to 0
    		// on every toggle before the broadcast is sent.
    		Intent updateIntent = new Intent(AudioService.TOGGLEPAUSE_ACTION);
    		
    		updateIntent.putExtra("PlayListId", iPlaylistId);
     		updateIntent.putExtra("IndexNo", LastPlayedTrackInfo.GetInt("IndexNo", m_Pref));
     		updateIntent.putExtra("PlayListName", LastPlayedTrackInfo.GetString("PlayListName", m_Pref));
     		updateIntent.putExtra("lptTrackId", iTrackId);
    		AudioService.setResumeFlag(0);
    		updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(updateIntent);
    	} else if (intent.getAction().equals(ACTION_NEXT)) {  
    		
    		CTrackInfo.logData("---------------------------------------------------------------------OnReceive  action NEXT");

    		if(false == AudioService.isRunning())
        	{
    			Intent svcIntent = new Intent(context, AudioService.class);
    			svcIntent.putExtra("ValidStart", true);
    			context.startService(svcIntent);
    			
    			CSkinManager.getObj(context);
    			String szData = CSkinManager.getSkinnedString(13505);

    			Toast toast = Toast.makeText(context, szData, Toast.LENGTH_SHORT);
    			toast.show();
        		return;
        	}
        	
        	if(false == AudioService.m_bAllowActionProcessing)
        	{
        		CTrackInfo.logData("---------------------------------------------------------------------OnReceive  action NEXT Discarded");
        		return;        		
        	}
        	
    		m_Pref = PreferenceManager.getDefaultSharedPreferences(context);
        	
    		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_main);

    		// The extras are read from preferences before the redraw, and IsPlaybackOn is captured
    		// here to decide the resume flag below.
    		int iTrackId = LastPlayedTrackInfo.GetInt("lptTrackId",m_Pref);
    		int iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId", m_Pref);
    		boolean playBackOn = m_Pref.getBoolean("IsPlaybackOn", false);
    		updateWidgetControls(context, updateViews);
            AppWidgetManager gm = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = gm.getAppWidgetIds(new ComponentName(context, getClass()));
            if (appWidgetIds != null) {
                gm.updateAppWidget(appWidgetIds, updateViews);
            } else {
                gm.updateAppWidget(new ComponentName(context, getClass()), updateViews);
            }
       	 
    		Intent updateIntent = new Intent(AudioService.TOGGLENEXT_ACTION);
    		
    		updateIntent.putExtra("PlayListId", iPlaylistId);
     		updateIntent.putExtra("IndexNo", LastPlayedTrackInfo.GetInt("IndexNo", m_Pref));
     		updateIntent.putExtra("PlayListName", LastPlayedTrackInfo.GetString("PlayListName", m_Pref));
     		updateIntent.putExtra("lptTrackId", iTrackId);
            // The resume flag is set to 1 only when playback was off at the moment of the tap.
            // When playback was on, it is left as it was.
            if(false == playBackOn)
            {
        		AudioService.setResumeFlag(1);
            }
    		updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(updateIntent);
        } else if (intent.getAction().equals(ACTION_PREV)) {
        	
    		CTrackInfo.logData("---------------------------------------------------------------------OnReceive  action PREV");

        	if(false == AudioService.isRunning())
        	{
    			Intent svcIntent = new Intent(context, AudioService.class);
    			svcIntent.putExtra("ValidStart", true);
    			context.startService(svcIntent);
    			
    			CSkinManager.getObj(context);
    			String szData = CSkinManager.getSkinnedString(13505);

    			Toast toast = Toast.makeText(context, szData, Toast.LENGTH_SHORT);
    			toast.show();
        		return;
        	}
        	
        	if(false == AudioService.m_bAllowActionProcessing)
        	{
        		CTrackInfo.logData("---------------------------------------------------------------------OnReceive  action PREV Discarded");
        		return;        		
        	}
        	
        	m_Pref = PreferenceManager.getDefaultSharedPreferences(context);
        	
    		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_main);

    		int iTrackId = LastPlayedTrackInfo.GetInt("lptTrackId",m_Pref);
    		int iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId", m_Pref);
    		boolean playBackOn = m_Pref.getBoolean("IsPlaybackOn", false);
    		updateWidgetControls(context, updateViews);
            AppWidgetManager gm = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = gm.getAppWidgetIds(new ComponentName(context, getClass()));
            if (appWidgetIds != null) {
                gm.updateAppWidget(appWidgetIds, updateViews);
            } else {
                gm.updateAppWidget(new ComponentName(context, getClass()), updateViews);
            }
       	 
    		Intent updateIntent = new Intent(AudioService.TOGGLEPREV_ACTION);
    		
    		updateIntent.putExtra("PlayListId", iPlaylistId);
     		updateIntent.putExtra("IndexNo", LastPlayedTrackInfo.GetInt("IndexNo", m_Pref));
     		updateIntent.putExtra("PlayListName", LastPlayedTrackInfo.GetString("PlayListName", m_Pref));
     		updateIntent.putExtra("lptTrackId", iTrackId);
            // This mirrors the next branch: the resume flag is set to 1 only when playback was off
            // at the time of the tap.
            if(false == playBackOn)
            {
        		AudioService.setResumeFlag(1);
            }
    		updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(updateIntent);
        }
        // Reached by every branch that does not return early, and by actions none of the branches
        // match. AppWidgetProvider's own handling turns the standard system broadcasts into calls
        // to onUpdate, onEnabled, onDisabled and onDeleted.
        super.onReceive(context, intent);
    }

	/**
	 * Fills updateViews from preferences and the skin, then attaches click PendingIntents. When
	 * last-played info exists, it shows that track and gives each button its own action. When it
	 * does not, it shows placeholder text and routes every button to the open-player intent. It
	 * does not push the views itself, so each caller must call updateAppWidget afterwards.
	 */
	public void updateWidgetControls(Context context, RemoteViews updateViews) {

		m_Pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		CCommandFramework cf = AudioService.getCF(context);

		Bitmap m_bmpPrev = null;
				
		CTrackInfo.logData("---------------------------------------------------------------------updateWidgetControls Called");
		
		String szTitle = "";
		String szPlaylistName = "";
		String szAlbumArtFilePath = "";
		int iTrackIndex = 0;
		int iPlaylistId = 0;
		
		boolean bAlbumArtFound = false;
		// Every later choice branches on this flag: the text shown, whether album art is looked
		// up, and which PendingIntent each button gets.
		boolean bLPTPresent = LastPlayedTrackInfo.IsLastPlayedTrackInfoPresent(m_Pref);

		if(true == bLPTPresent)
		{
			iPlaylistId = LastPlayedTrackInfo.GetInt("PlayListId", m_Pref);
			szTitle= LastPlayedTrackInfo.GetString("lptTitle", m_Pref);
			int iTrackId = LastPlayedTrackInfo.GetInt("lptTrackId",m_Pref);
			iTrackIndex= LastPlayedTrackInfo.GetInt("IndexNo", m_Pref);
			szPlaylistName= LastPlayedTrackInfo.GetString("PlayListName", m_Pref);

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();

			boolean[] baNoPrevAA = new boolean[1]; 

			// The art is requested at 112 dp converted to pixels and truncated to an int. For
			// example, density 2.0 gives 224 px and density 1.5 gives 168 px.
			int m_iImageWidth =  (int) (112.0 * metrics.density);
			int m_iImageHeight = (int) (112.0 * metrics.density);

			// A null bitmap leaves bAlbumArtFound false, so the skin's default art is drawn
			// further down.
			m_bmpPrev = ImageViewEffect.getImageFromMedia(context, cf, iTrackId, m_iImageWidth, m_iImageHeight, baNoPrevAA);
			CTrackInfo.logData("---------------------------------------------------------------------updateWidgetControls, AA Path="+szAlbumArtFilePath);
			if(null != m_bmpPrev)
			{
				updateViews.setImageViewBitmap(R.id.widget_aa, m_bmpPrev);
				bAlbumArtFound = true;
				CTrackInfo.logData("---------------------------------------------------------------------updateWidgetControls, Set AA");
			}
		}
		else
		{
			// With no last-played track, the widget falls back to playlist id 0 named "All Tracks"
			// at index 0. These values also fill the open-player intent's extras.
			szPlaylistName = "All Tracks";
			iTrackIndex = 0;
			iPlaylistId = 0;

			// The title depends on the track count: 0 gives "Playlist Empty", and any other count
			// gives "Open Player".
			if(0 == cf.Pellatia_Command_GetTrackCount(iPlaylistId, szPlaylistName))
			{
				szTitle = "Playlist Empty";
			}
			else
			{
				szTitle = "Open Player";
			}
		}
		
		updateViews.setTextViewText(R.id.widget_title, szTitle);
		// The title and playlist texts both take their color from the same skin color entry.
		updateViews.setTextColor(R.id.widget_title, CSkinManager.getObj(context).getSkinColor(4516));
		updateViews.setTextViewText(R.id.widget_playlist, szPlaylistName);		
		updateViews.setTextColor(R.id.widget_playlist, CSkinManager.getObj(context).getSkinColor(4516));
		
		// This also covers the case with no last-played track, where no art lookup is attempted at
		// all.
		if(false == bAlbumArtFound)
		{
			Bitmap bmpTemp = CSkinManager.getObj(context).getSkinBitmap(2429);
			updateViews.setImageViewBitmap(R.id.widget_aa, bmpTemp);
			CTrackInfo.logData("---------------------------------------------------------------------updateWidgetControls, Set default AA");
		}
		
		// Link actions buttons to intents
		CTrackInfo.logData("PAWP::UpdateControl:: Setting intent");
		
        // This intent targets this provider with ACTION_OPEN_PLAYER. onReceive reads back its
        // IndexNo and PlayListName extras when the artwork or a fallback button is tapped.
        Intent configIntent = new Intent(context, PellatiaAudioWidgetProviderLarge.class);

        if(m_Pref.getBoolean("IsPlaybackOn", false))
    	{
    		CTrackInfo.logData("---------------------------------------------------------------------updateWidgetControls, playback True");
			configIntent.putExtra("CallFromNotification", 1); //True
    	}
    	else
    	{
    		CTrackInfo.logData("---------------------------------------------------------------------updateWidgetControls, playback false");
    		configIntent.putExtra("CallFromNotification", -1); //False
    	}
		PellatiaAudioWidgetProvider.updatePlayIcon(m_Pref, updateViews, context);

		configIntent.setAction(ACTION_OPEN_PLAYER);
        
		configIntent.putExtra("PlayListId", iPlaylistId);
 		configIntent.putExtra("IndexNo", iTrackIndex);
 		configIntent.putExtra("PlayListName",szPlaylistName );

        // With flags 0, if a PendingIntent with the same action, component and request code
        // already exists, the system returns that one and its extras are not replaced. Otherwise a
        // new one is created carrying the current extras.
        PendingIntent actionPendingIntentAA = PendingIntent.getBroadcast(context, configIntent.hashCode(), configIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.widget_aa, actionPendingIntentAA);
    	
		Intent actionIntent = new Intent();

		actionIntent = new Intent(context, PellatiaAudioWidgetProviderLarge.class);

		actionIntent.setAction(ACTION_TOGGLE);

		PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context,actionIntent.hashCode(), actionIntent, 0);
		// The play button toggles playback only when a last-played track exists. Otherwise it
		// shares the artwork's open-player PendingIntent.
		if(true == bLPTPresent)
		{
			updateViews.setOnClickPendingIntent(R.id.widget_play, actionPendingIntent);
		}
		else
		{
			updateViews.setOnClickPendingIntent(R.id.widget_play, actionPendingIntentAA);			
		}

		actionIntent = new Intent();

		actionIntent = new Intent(context, PellatiaAudioWidgetProviderLarge.class);

		actionIntent.setAction(ACTION_NEXT);

		PendingIntent nextactionPendingIntent = PendingIntent.getBroadcast(context,actionIntent.hashCode(), actionIntent, 0);

		// The background and button bitmaps are applied only when the skin returns one. Otherwise
		// the image from the layout stays in place.
		Bitmap bmpTempBG = CSkinManager.getObj(context).getSkinBitmap(2430);
		if(null != bmpTempBG)
		{
			updateViews.setImageViewBitmap(R.id.widget_iv_bg, bmpTempBG);
		}
		
		// The next icon is taken from a state-list drawable in the skin, flattened to a single
		// bitmap before it goes into the RemoteViews.
		Bitmap bmpTemp1 = CSkinManager.getObj(context).getSkinBitmapFromStateListDrawable(2433);		
		if(null != bmpTemp1)
		{
			updateViews.setImageViewBitmap(R.id.next, bmpTemp1);
		}
		
		// As with play, next is wired to its own action only when last-played info exists, and
		// falls back to opening the player otherwise.
		if(true == bLPTPresent)
		{
			updateViews.setOnClickPendingIntent(R.id.next, nextactionPendingIntent);
		}
		else
		{
			updateViews.setOnClickPendingIntent(R.id.next, actionPendingIntentAA);			
		}
		actionIntent = new Intent();

		actionIntent = new Intent(context, PellatiaAudioWidgetProviderLarge.class);

		actionIntent.setAction(ACTION_PREV);

		PendingIntent prevactionPendingIntent = PendingIntent.getBroadcast(context,actionIntent.hashCode(), actionIntent, 0);
		Bitmap bmpTemp = CSkinManager.getObj(context).getSkinBitmapFromStateListDrawable(2442);
		if(null != bmpTemp)
		{
			updateViews.setImageViewBitmap(R.id.prev, bmpTemp);
		}

		// The prev button follows the same rule as play and next.
		if(true == bLPTPresent)
		{
			updateViews.setOnClickPendingIntent(R.id.prev, prevactionPendingIntent);
		}
		else
		{
			updateViews.setOnClickPendingIntent(R.id.prev, actionPendingIntentAA);						
		}
	}
	
	/**
	 * Service-side redraw, run without any incoming broadcast. With a null id array the update
	 * goes by ComponentName, so every placed instance gets the same views.
	 */
	public void performUpdate(AudioService service, int[] appWidgetIds) {

        final RemoteViews updateViews = new RemoteViews(service.getPackageName(), R.layout.widget_large_main);

        // Update the widget to show title / playlist
		updateWidgetControls(service, updateViews);

        // Push update for this widget to the home screen
        AppWidgetManager gm = AppWidgetManager.getInstance(service);
        if (appWidgetIds != null) {
            gm.updateAppWidget(appWidgetIds, updateViews);
        } else {
            gm.updateAppWidget(new ComponentName(service, getClass()), updateViews);
        }	       	 
	}


    /**
     * Redraws only when at least one instance of this widget is placed and the change being
     * reported equals AudioService.UPDATE_LPT. It passes null ids, so performUpdate updates every
     * instance by component.
     */
    void notifyChange(AudioService service, String what) {

    	AppWidgetManager manager = AppWidgetManager.getInstance(service);
    	ComponentName cn = new ComponentName(service, getClass());
        int[] ids = manager.getAppWidgetIds(cn);
 
        if (ids.length > 0) {
            if ((AudioService.UPDATE_LPT.equals(what))) { 
            	performUpdate(service, null); //Forcefully update all widget controls
            }
        }
    }
}
