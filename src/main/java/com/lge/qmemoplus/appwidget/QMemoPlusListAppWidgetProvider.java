/*
 * Drives a scrollable memo-list app widget whose rows come from QMemoPlusListAppWidgetService.
 * buildLayout assembles one widget's views from its stored background color, alpha and computed
 * text color. It also wires the title, add, settings and empty-view clicks, and attaches the
 * remote adapter and a row-click template. onUpdate rebuilds the widgets it is given. onReceive
 * either refreshes one widget after a settings change, or rebuilds every list widget and reloads
 * their lists, scrolling to the top a widget named by a new-memo broadcast.
 */
package com.lge.qmemoplus.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.data.DesignUtils;
import com.lge.qmemoplus.utils.data.MemoColorManager;

public class QMemoPlusListAppWidgetProvider extends AppWidgetProvider {
    private static final String METHOD_SET_BACKGROUND_COLOR = "setBackgroundColor";
    private static final String METHOD_SET_COLOR_FILTER = "setColorFilter";
    private static final String METHOD_SET_ALPHA = "setAlpha";
    private static final String TAG = QMemoPlusListAppWidgetProvider.class.getSimpleName();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.i(TAG,"appwidget onDeleted:");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.i(TAG,"appwidget onDisabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        Log.i(TAG,"appwidget onReceive:" + action);

        //notify to widget about the any memo update
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // endsWith is called on the constant, so this branch runs when action equals the
        // settings-change action or is a tail of that string.
        if ("com.lge.qmemoplus.action.LIST_WIDGET_SETTING_CHANGE".endsWith(action)) {
            actionWidgetSettingChange(context, awm, intent);
        } else {
            // Every other broadcast, including memo changes, rebuilds all placed list widgets of
            // this provider.
            int[] appWidgetIds = getAllWidgetIds(context, QMemoPlusListAppWidgetProvider.class.getName(), awm);
            for (int i = 0; i < appWidgetIds.length; i++) {
                RemoteViews views = buildLayout(context, appWidgetIds[i]);
                if ("com.lge.qmemoplus.action.MEMO_UPDATE_NEW".equals(action)) {
                    // A missing extra gives -1, which the > -1 test rejects; with widgets 12 and
                    // 15 and an extra of 15, only widget 15 is scrolled back to its first row.
                    int updatedId = intent.getIntExtra("new_memo_widget", -1);
                    if (updatedId > -1 && updatedId == appWidgetIds[i])
                        views.setScrollPosition(R.id.listView, 0);
                }
                awm.updateAppWidget(appWidgetIds[i], views);
                // Asks the list of every list widget to reload its data after the layout update.
                awm.notifyAppWidgetViewDataChanged(awm.getAppWidgetIds(new ComponentName(context, QMemoPlusListAppWidgetProvider.class)), R.id.listView);
            }
        }
    }

    /**
     * Looks widgets up by package and class name, the same component as the ComponentName built
     * from the class in onReceive.
     */
    private int[] getAllWidgetIds(Context context, String providerName, AppWidgetManager appWidgetManager) {
        ComponentName widgetComponent = new ComponentName(context.getPackageName(), providerName);
        return appWidgetManager.getAppWidgetIds(widgetComponent);
    }

    //Also called when user adds a appwidget
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i(TAG,"appwidget onUpdate:");
        for (int i = 0; i < appWidgetIds.length; i++) {
            RemoteViews views = buildLayout(context, appWidgetIds[i]);
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
        // Logs a usage entry with two fixed labels once the widgets are drawn.
        CommonUtils.addMLTLog(context, "Qmemo_Widget", "3x2");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void actionWidgetSettingChange(Context context, AppWidgetManager appWidgetManager, Intent intent) {
        // Refreshes only the widget named in the broadcast; without the extra, the invalid widget
        // id is passed on unchanged.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        appWidgetManager.updateAppWidget(appWidgetId, buildLayout(context, appWidgetId));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView);
    }

    /**
     * Colors come from per-widget preferences, so widgets can differ; the background falls back to
     * the memo default color.
     */
    private RemoteViews buildLayout(Context context, int appWidgetId) {
        RemoteViews widgetScrollable = new RemoteViews(context.getPackageName(), R.layout.appwidget_list_layout);
        MemoColorManager colorManager = MemoColorManager.instance(context);
        int defaultBgColor = colorManager.getMemoDefaultColor();
        int bgColor = WidgetPreferenceUtils.getListWidgetBGColor(context, appWidgetId, defaultBgColor);
        int textColor = QMemoPlusAppWidgetUtils.calculateListWidgetTextColor(context, appWidgetId);
        // The stored alpha fraction is scaled by 255 and truncated: 0.5 gives 127, and a missing
        // value gives 0.
        int alpha = (int) (WidgetPreferenceUtils.getListWidgetBGAlpha(context, appWidgetId, 0f) * 255);

        setRemoteViewForTitle(context, widgetScrollable, textColor);
        setRemoteViewBackground(widgetScrollable, bgColor, alpha);
        setRemoteViewPendingIntent(widgetScrollable, context, appWidgetId);

        // The intent is written into its own data URI so intents for different widget ids differ
        // under Intent.filterEquals, which ignores extras. Without that, the system could reuse
        // one adapter for all widgets.
        Intent intent = new Intent(context, QMemoPlusListAppWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        widgetScrollable.setRemoteAdapter(R.id.listView, intent);
        widgetScrollable.setEmptyView(R.id.listView, R.id.emptyView_list);

        Intent clickIntent = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Template for clicks on the list items.
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, clickIntent.hashCode
                (), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetScrollable.setPendingIntentTemplate(R.id.listView, clickPendingIntent);

        return widgetScrollable;
    }

    /**
     * The text color picks the theme: when DesignUtils.isBrightness is true, the appwidget_w_
     * button drawables and the light divider color are used, otherwise the plain drawables and the
     * dark divider. Each title and empty text exists twice, and exactly one of each pair is shown.
     */
    private void setRemoteViewForTitle(Context context, RemoteViews views, int textColor) {
        if (DesignUtils.isBrightness(textColor)) {
            views.setImageViewResource(R.id.widget_new_memo, R.drawable.appwidget_w_add_button);
            views.setImageViewResource(R.id.widget_setting, R.drawable.appwidget_w_setting_button);
            views.setInt(R.id.title_divider, METHOD_SET_BACKGROUND_COLOR, context.getResources().getColor(R.color.widget_title_divider));
            views.setViewVisibility(R.id.widget_title_text, View.VISIBLE);
            views.setViewVisibility(R.id.widget_title_text_bk, View.GONE);
            views.setViewVisibility(R.id.widget_empty_text_list, View.VISIBLE);
            views.setViewVisibility(R.id.widget_empty_text_list_bk, View.GONE);
        } else {
            views.setImageViewResource(R.id.widget_new_memo, R.drawable.appwidget_add_button);
            views.setImageViewResource(R.id.widget_setting, R.drawable.appwidget_setting_button);
            views.setInt(R.id.title_divider, METHOD_SET_BACKGROUND_COLOR, context.getResources().getColor(R.color.widget_title_divider_dark));
            views.setViewVisibility(R.id.widget_title_text, View.GONE);
            views.setViewVisibility(R.id.widget_title_text_bk, View.VISIBLE);
            views.setViewVisibility(R.id.widget_empty_text_list, View.GONE);
            views.setViewVisibility(R.id.widget_empty_text_list_bk, View.VISIBLE);
        }
    }

    /**
     * Each of the three background slices is reset to its drawable, tinted with bgColor through
     * setColorFilter and given the same alpha, all invoked by name on the ImageViews.
     */
    private void setRemoteViewBackground(RemoteViews views, int bgColor, int alpha) {
        views.setImageViewResource(R.id.widget_top_bg, R.drawable.widget_top_bg);
        views.setInt(R.id.widget_top_bg, METHOD_SET_COLOR_FILTER, bgColor);
        views.setInt(R.id.widget_top_bg, METHOD_SET_ALPHA, alpha);

        views.setImageViewResource(R.id.widget_center_bg, R.drawable.widget_center_bg);
        views.setInt(R.id.widget_center_bg, METHOD_SET_COLOR_FILTER, bgColor);
        views.setInt(R.id.widget_center_bg, METHOD_SET_ALPHA, alpha);

        views.setImageViewResource(R.id.widget_bottom_bg, R.drawable.widget_bottom_bg);
        views.setInt(R.id.widget_bottom_bg, METHOD_SET_COLOR_FILTER, bgColor);
        views.setInt(R.id.widget_bottom_bg, METHOD_SET_ALPHA, alpha);
    }

    /**
     * Both title variants open the same title intent, so the click works whichever one is visible;
     * the add button and the empty view both start a new memo for this widget.
     */
    private void setRemoteViewPendingIntent(RemoteViews views, Context context, int appWidgetId) {
        views.setOnClickPendingIntent(R.id.widget_title_text, QMemoPlusAppWidgetUtils.buildTitleIntent(context));
        views.setOnClickPendingIntent(R.id.widget_title_text_bk, QMemoPlusAppWidgetUtils.buildTitleIntent(context));
        views.setOnClickPendingIntent(R.id.widget_new_memo, QMemoPlusAppWidgetUtils.buildNewMemoIntent(context, appWidgetId));
        views.setOnClickPendingIntent(R.id.widget_setting, QMemoPlusAppWidgetUtils.buildListWidgetSetting(context, appWidgetId));
        views.setOnClickPendingIntent(R.id.emptyView_list, QMemoPlusAppWidgetUtils.buildNewMemoIntent(context, appWidgetId));
    }
}
