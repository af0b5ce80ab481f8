/*
 * Backs a home-screen widget whose four buttons start capture actions. On each update it builds
 * one layout per widget id, binds each button to a pending intent from the widget utilities, and
 * pushes the result to the widget manager. The other callbacks only delegate to the base class and
 * log.
 */
package com.lge.qmemoplus.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.lge.qmemoplus.R;

public class QuickTaskProvider extends AppWidgetProvider {

    private static final String TAG = QuickTaskProvider.class.getSimpleName();

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns widget broadcasts into the onUpdate, onDeleted, onEnabled and
        // onDisabled calls, so it must run first; the action here is only logged.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d(TAG, "action : " + action);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(TAG, "update");

        // Each widget id receives its own freshly built copy of the same layout.
        for (int i = 0; i < appWidgetIds.length; i++) {
            RemoteViews layout = buildLayout(context, appWidgetIds[i]);
            appWidgetManager.updateAppWidget(appWidgetIds[i], layout);
        }
    }

    private RemoteViews buildLayout(Context context, int appWidgetId) {
        Log.d(TAG, "buildLayout");
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.quicktask_layout);

        rv.setOnClickPendingIntent(R.id.capture_plus,
                QMemoPlusAppWidgetUtils.buildNewCapturePlus(context));
        rv.setOnClickPendingIntent(R.id.nextcapture,
                QMemoPlusAppWidgetUtils.buildNextCapture(context));
        rv.setOnClickPendingIntent(R.id.capture_crop,
                QMemoPlusAppWidgetUtils.buildCaptureCrop(context));
        rv.setOnClickPendingIntent(R.id.gifcapture,
                QMemoPlusAppWidgetUtils.buildGifCapture(context));

        return rv;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d(TAG, "onDeleted");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(TAG, "onEnabled");
    }

}
