/*
 * Home-screen widget that shows one feed item at a time from the list held by UpdateRss and lets
 * the user page through it, reload it, or open the current item. onUpdate builds the layout, wires
 * each button to a broadcast back to this provider (or to MainActivity), and starts UpdateService.
 * onReceive turns those broadcasts into starts of NextService or PrevService, a ContentActivity
 * launch, or a reload. The services and the provider share static state: cursor is the index of
 * the shown item, and remoteViews and widgetManager are reused by every service, each creating
 * them if they are still null. Every render pushes the views to all instances of this provider.
 */
package com.raldebex.inter.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.raldebex.inter.ContentActivity;
import com.raldebex.inter.MainActivity;
import com.raldebex.inter.R;
import com.raldebex.inter.service.UpdateRss;

public class RssReaderWidget extends AppWidgetProvider {

    /**
     * These strings are the intent actions that onReceive compares to route clicks.
     */
    public static String NEXT_ACTION_WIDGET_RECEIVER = "NextActionReceiverWidget";
    public static String PREV_ACTION_WIDGET_RECEIVER = "PrevActionReceiverWidget";
    public static String READ_ARTICLE_RECEIVER = "launchBrowserReceiver";
    public static String RELOAD_RECEIVER = "reloadReceiver";
    public static String PREFS_EDIT_RECEIVER = "prefsEditReceiver";
    public static String RANKING_RECEIVER = "rankingReceiver";

    /**
     * One RemoteViews object shared by onUpdate and all three services; each render overwrites its
     * texts and republishes it.
     */
    public static RemoteViews remoteViews;
    public static AppWidgetManager widgetManager;

    public static int[] widgetIds;
    private static Context context;

    public static int timeToChangeRss = 10000;
    public static boolean firstLoad = true;
    /**
     * Index into UpdateRss.getRssList(); onUpdate, a reload and UpdateService reset it to 0, and
     * NextService and PrevService move it by one.
     */
    public static int cursor = 0;

    public static SharedPreferences settings;

    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Kept static as the last context given to onUpdate; UpdateService uses its own.
        RssReaderWidget.context = context; // the context must be given as class static parameter

        // UpdateService always shows item 0, so the cursor must start there too.
        RssReaderWidget.cursor = 0;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.rss_reader_widget);
        widgetManager = appWidgetManager;
        widgetIds = appWidgetIds;
        settings = context.getSharedPreferences("InterNewsPrefsFile", Context.MODE_PRIVATE);

        // Fetching happens on the service's own thread; the click wiring below still runs
        // immediately.
        Intent updateIntent = new Intent(context, UpdateService.class);
        context.startService(updateIntent);

        // Build the intents for all future actions
        Intent intentNextRssItem = new Intent(context, RssReaderWidget.class);
        intentNextRssItem.setAction(RssReaderWidget.NEXT_ACTION_WIDGET_RECEIVER);
        // onReceive dispatches on the action string only; this extra is not read there.
        intentNextRssItem.putExtra("action", "next");

        Intent intentPrevRssItem = new Intent(context, RssReaderWidget.class);
        intentPrevRssItem.setAction(RssReaderWidget.PREV_ACTION_WIDGET_RECEIVER);
        intentPrevRssItem.putExtra("action", "prev");

        Intent intentLaunchBrowser = new Intent(context, RssReaderWidget.class);
        intentLaunchBrowser.setAction(READ_ARTICLE_RECEIVER);
        intentLaunchBrowser.putExtra("action", "dialog");

        Intent intentRefreshRss = new Intent(context, RssReaderWidget.class);
        intentRefreshRss.setAction(RssReaderWidget.RELOAD_RECEIVER);

        // Targets MainActivity directly, so a tap opens the app instead of sending a broadcast.
        Intent intentRanking = new Intent(context, MainActivity.class);
        intentRanking.setAction(RANKING_RECEIVER);


        // All requests share code 0, but the actions differ, so Android treats these as distinct
        // PendingIntents instead of merging them.
        PendingIntent actionNextRssItem = PendingIntent.getBroadcast(context, 0, intentNextRssItem, 0);
        PendingIntent actionPreviousRssItem = PendingIntent.getBroadcast(context, 0, intentPrevRssItem, 0);
        PendingIntent launchBrowserIntent = PendingIntent.getBroadcast(context, 0, intentLaunchBrowser, 0);
        PendingIntent reloadIntent = PendingIntent.getBroadcast(context, 0, intentRefreshRss, 0);
        PendingIntent appIntent = PendingIntent.getActivity(context, 0, intentRanking, 0);

        // Link all actions to its respective button.
        remoteViews.setOnClickPendingIntent(R.id.next_rss_item, actionNextRssItem);
        remoteViews.setOnClickPendingIntent(R.id.prev_rss_item, actionPreviousRssItem);
        remoteViews.setOnClickPendingIntent(R.id.text_area, launchBrowserIntent);
        remoteViews.setOnClickPendingIntent(R.id.reloading, reloadIntent);
        remoteViews.setOnClickPendingIntent(R.id.ranking_button, appIntent);

        // Only the ids passed in are updated here; the services later update every instance
        // through a ComponentName.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // Handled separately so a deleted widget reaches onDeleted with only its own id;
            // super.onReceive is skipped in this branch.
            final int appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[] { appWidgetId });
            }
        } else {
            if (intent.getAction().equals(NEXT_ACTION_WIDGET_RECEIVER)) {
                // NextService increments cursor before rendering, so this check keeps cursor on
                // the last item rather than past it.
                if (UpdateRss.getRssList() != null && cursor  < UpdateRss.getRssList().size() - 1) {
                    // With 5 items, cursor 3 passes (3 < 4) and becomes 4; at cursor 4 the tap is
                    // ignored.
                    nextRssItem(context);
                }
            } else if (intent.getAction().equals(PREV_ACTION_WIDGET_RECEIVER)) {
                // Keeps PrevService's decrement from taking cursor below 0.
                if (cursor  > 0) {
                    prevRssItem(context);
                }
            } else if (intent.getAction().equals(READ_ARTICLE_RECEIVER)) {
                // Opens the item only when cursor still indexes an existing entry, for example
                // cursor 2 needs at least 3 items.
                if (UpdateRss.getRssList() != null && UpdateRss.getRssList().size() > cursor) {
                    Intent intentRss = new Intent(context, ContentActivity.class);
                    intentRss.putExtra("titleId", 0);
                    intentRss.putExtra("browser", "true");

                    // The chosen position is passed to ContentActivity through static UpdateRss
                    // fields, not through intent extras.
                    UpdateRss.fromWidget = true;
                    UpdateRss.currentPosition = cursor;

                    // Wrapped in a PendingIntent and sent at once to start the activity from this
                    // receiver's context.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentRss, 0);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            } else if (intent.getAction().equals(RELOAD_RECEIVER)) {
                // Reset before the service runs, so paging restarts from the first item of the new
                // list.
                cursor = 0;
                Intent updateIntent = new Intent(context, UpdateService.class);
                context.startService(updateIntent);
            }

            // Lets the base class route standard widget broadcasts, such as updates, to onUpdate;
            // the custom actions have no effect there.
            super.onReceive(context, intent);
        }
    }

    public void nextRssItem(Context context) {
        Intent updateIntent = new Intent(context, NextService.class);
        context.startService(updateIntent);
    }

    public void prevRssItem(Context context) {
        Intent updateIntent = new Intent(context, PrevService.class);
        context.startService(updateIntent);
    }

    public static class PrevService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        public void onStart(Intent intent, int startId) {
            // The decrement comes before rendering; onReceive only starts this service when cursor
            // > 0.
            cursor--;

            // The static views can be null in a fresh process, so a new layout is inflated before
            // rendering.
            if (remoteViews == null)
                remoteViews = new RemoteViews(getPackageName(), R.layout.rss_reader_widget);
            if (remoteViews != null)
            {
                // Only a non-empty list is rendered; otherwise the views are pushed unchanged.
                if (UpdateRss.getRssList() != null && UpdateRss.getRssList().size() > 0) {
                    remoteViews.setTextViewText(R.id.rss_title, UpdateRss.getRssList().get(cursor).getTitle());
                    if (UpdateRss.getRssList().get(cursor).getDescription() != null)
                        remoteViews.setTextViewText(R.id.rss_description, UpdateRss.getRssList().get(cursor).getDescription());
                    else
                        remoteViews.setTextViewText(R.id.rss_description, "");

                    // The info line is "site - date", using the item's display date.
                    remoteViews.setTextViewText(R.id.rss_info, UpdateRss.getRssList().get(cursor).getSite() + " - " + UpdateRss.getRssList().get(cursor).getDisplayDate().toString());
                }

                // A ComponentName updates every placed instance of this widget, not only the
                // stored widgetIds.
                ComponentName thisWidget = new ComponentName(this, RssReaderWidget.class);
                widgetManager = AppWidgetManager.getInstance(this);
                widgetManager.updateAppWidget(thisWidget, remoteViews);

            }
            // stopSelf(startId) stops the service only if no newer start request has arrived.
            stopSelf(startId);
        }
    }

    public static class NextService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        public void onStart(Intent intent, int startId) {
            // The increment comes before rendering; onReceive only starts this service when cursor
            // is below the last index.
            cursor++;

            if (remoteViews == null)
                remoteViews = new RemoteViews(getPackageName(), R.layout.rss_reader_widget);
            if (remoteViews != null)
            {
                // Unlike PrevService, this also requires cursor < size, so an index past the end
                // leaves the previous texts shown.
                if (UpdateRss.getRssList() != null && UpdateRss.getRssList().size() > 0
                        && UpdateRss.getRssList().size() > cursor) {
                    remoteViews.setTextViewText(R.id.rss_title, UpdateRss.getRssList().get(cursor).getTitle());
                    if (UpdateRss.getRssList().get(cursor).getDescription() != null)
                        remoteViews.setTextViewText(R.id.rss_description, UpdateRss.getRssList().get(cursor).getDescription());
                    else
                        remoteViews.setTextViewText(R.id.rss_description, "");

                    remoteViews.setTextViewText(R.id.rss_info, UpdateRss.getRssList().get(cursor).getSite() + " - " + UpdateRss.getRssList().get(cursor).getDisplayDate().toString());

                }

                // As in PrevService, this pushes the views to every instance of the widget.
                ComponentName thisWidget = new ComponentName(this, RssReaderWidget.class);
                widgetManager = AppWidgetManager.getInstance(this);
                widgetManager.updateAppWidget(thisWidget, remoteViews);
            }
            stopSelf(startId);
        }
    }

    public static class UpdateService extends Service {

        public void onStart(Intent intent, final int startId) {
            // onStart runs on the main thread, so the feed fetch and synchronization run on a
            // separate thread, with the service's own context: RssReaderWidget.context is only set
            // by onUpdate, not in a process started by a reload tap.
            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    try {
                        // Fetches the list and then synchronizes it, both before anything is
                        // rendered, so the code below reads the refreshed list.
                        UpdateRss.getList(UpdateService.this);
                        UpdateRss.synchronization(UpdateService.this);

                        // In a process started by a reload tap, onUpdate has made no views yet.
                        if (RssReaderWidget.remoteViews == null)
                            RssReaderWidget.remoteViews = new RemoteViews(getPackageName(), R.layout.rss_reader_widget);

                        if (UpdateRss.getRssList() != null && UpdateRss.getRssList().size() > 0) {

                            // A reload always shows the first item, so the shared index is reset
                            // to match.
                            RssReaderWidget.cursor = 0;

                            RssReaderWidget.remoteViews.setTextViewText(R.id.rss_title, UpdateRss.getRssList().get(0).getTitle());
                            if (UpdateRss.getRssList().get(0).getDescription() != null)
                                remoteViews.setTextViewText(R.id.rss_description, UpdateRss.getRssList().get(0).getDescription());
                            else
                                remoteViews.setTextViewText(R.id.rss_description, "");

                            RssReaderWidget.remoteViews.setTextViewText(R.id.rss_info, UpdateRss.getRssList().get(0).getSite() + " - " + UpdateRss.getRssList().get(0).getDisplayDate().toString());

                            ComponentName thisWidget = new ComponentName(UpdateService.this, RssReaderWidget.class);

                            // widgetManager is reused when onUpdate has set it; a fresh process
                            // looks it up here.
                            if (widgetManager == null)
                                widgetManager = AppWidgetManager.getInstance(UpdateService.this);

                            widgetManager.updateAppWidget(thisWidget, remoteViews);
                        }

                        // remoteViews was created above, so this block runs on every pass; it
                        // renders item 0 again, or sets only the title to "No connexion." when the
                        // list is null or empty.
                        if (RssReaderWidget.remoteViews != null) {
                            if (UpdateRss.getRssList() != null && UpdateRss.getRssList().size() > 0) {
                                RssReaderWidget.remoteViews.setTextViewText(R.id.rss_title, UpdateRss.getRssList().get(0).getTitle());
                                if (UpdateRss.getRssList().get(0).getDescription() != null)
                                    remoteViews.setTextViewText(R.id.rss_description, UpdateRss.getRssList().get(0).getDescription());
                                else
                                    remoteViews.setTextViewText(R.id.rss_description, "");

                                RssReaderWidget.remoteViews.setTextViewText(R.id.rss_info, UpdateRss.getRssList().get(0).getSite() + " - " + UpdateRss.getRssList().get(0).getDisplayDate().toString());
                            } else {
                                RssReaderWidget.remoteViews.setTextViewText(R.id.rss_title, "No connexion.");
                            }

                            ComponentName thisWidget = new ComponentName(UpdateService.this, RssReaderWidget.class);
                            if (widgetManager == null)
                                widgetManager = AppWidgetManager.getInstance(UpdateService.this);

                            widgetManager.updateAppWidget(thisWidget, remoteViews);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Called from the worker thread after it finishes, so the service stays
                    // started while the fetch runs.
                    stopSelf(startId);
                }
            });

            t.start();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
