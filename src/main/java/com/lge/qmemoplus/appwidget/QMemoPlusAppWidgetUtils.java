/*
 * Static helpers used to build the widget layouts. They create PendingIntents that open the app's
 * activities (main screen, new memo by text, pen, camera or voice, full panel, widget settings) or
 * start the quick-mode and animation services, and they compute colors from per-widget
 * preferences. Each PendingIntent uses its intent's hashCode as the request code with
 * FLAG_CANCEL_CURRENT, so a matching existing PendingIntent is cancelled and replaced. The widget
 * id travels in the "new_memo_widget" or "appWidgetId" extra.
 */
package com.lge.qmemoplus.appwidget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.lge.qmemoplus.popani.PopAniService;
import com.lge.qmemoplus.popani.PopAniStatus;
import com.lge.qmemoplus.quickmode.QuickModeActions;
import com.lge.qmemoplus.quickmode.QuickModeConstants;
import com.lge.qmemoplus.quickmode.QuickModeLaunchingService;
import com.lge.qmemoplus.utils.data.DesignUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public final class QMemoPlusAppWidgetUtils {
    private QMemoPlusAppWidgetUtils() {
    }

    public static PendingIntent buildTitleIntent(Context context) {
        ComponentName cn = new ComponentName("com.lge.qmemoplus",
                "com.lge.qmemoplus.ui.main.MainActivity");
        Intent _intent = new Intent(Intent.ACTION_MAIN);
        _intent.addCategory(Intent.CATEGORY_LAUNCHER);
        _intent.setComponent(cn);
        return PendingIntent.getActivity(context, _intent.hashCode(), _intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildNewMemoTextIntent(Context context, int appWidgetId) {
        Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("new_memo_widget", appWidgetId);
        // Only the text variant adds showIME.
        intent.putExtra("showIME", true);
        return PendingIntent.getActivity(context, intent.hashCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildNewMemoPenIntent(Context context, int appWidgetId) {
        Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR_PEN");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("new_memo_widget", appWidgetId);
        return PendingIntent.getActivity(context, intent.hashCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildNewMemoIntent(Context context, int appWidgetId) {
        Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
        // Unlike the other editor intents, this one uses CLEAR_TOP instead of SINGLE_TOP.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("new_memo_widget", appWidgetId);
        return PendingIntent.getActivity(context, intent.hashCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildFullWidgetIntent(Context context, int appWidgetId) {
        Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_PANEL_ANIMATION");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("new_memo_widget", appWidgetId);
        return PendingIntent.getActivity(context, intent.hashCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildNewMemoCameraIntent(Context context, int appWidgetId) {
        Intent intent = new Intent("com.lge.qmemoplus.action.NEW_MEMO_CAMERA");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("new_memo_widget", appWidgetId);
        return PendingIntent.getActivity(context, intent.hashCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildNewMemoVoiceRecorderIntent(Context context, int appWidgetId) {
        Intent intent = new Intent("com.lge.qmemoplus.action.NEW_MEMO_VOICE_RECORDER");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("new_memo_widget", appWidgetId);
        return PendingIntent.getActivity(context, intent.hashCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static int setBackgroundColorAlpha(Context context, int backgroundColor) {
        // The color is masked to its low 24 bits, formatted as "#RRGGBB", stripped of the '#' and
        // given the "#66" alpha prefix. Example: 0xFF123456 becomes "#66123456", which is alpha
        // 0x66 (102 of 255).
        String _hexColor = "#66" + String.format("#%06X", (0xFFFFFF & backgroundColor)).substring(1);

        // Under an additional theme, the color is returned unchanged, keeping its own alpha.
        if (ThemeUtils.isAdditionalTheme(context)) {
            return backgroundColor;
        }
        return (Color.parseColor(_hexColor));
    }

    public static PendingIntent buildNewCapturePlus(Context context){
        Intent i = new Intent(context, QuickModeLaunchingService.class);
        i.putExtra("com.lge.intent.extra.Q_BUTTON_PATH", QuickModeActions.LAUNCHED_BY_QUICKTASK_QUICKMODE);
        return PendingIntent.getService(context, i.hashCode(), i,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildGifCapture(Context context){
        // The preference is set to true when the PendingIntent is built, not when it is used.
        PopAniStatus.setPopAniPreference(context, true);
        Intent i = new Intent(context, PopAniService.class);
        i.putExtra("POPANI_EVENT", PopAniService.EXTRA_ACCESSORY_PEN_DETACHED);
        i.putExtra("QUICKTASK_TOOL", QuickModeConstants.QUICK_TASK_TOOL_OPERATION);
        // Uses getForegroundService instead of getService, unlike the other capture builders.
        return PendingIntent.getForegroundService(context, i.hashCode(), i,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildNextCapture(Context context){
        Intent i = new Intent(context, QuickModeLaunchingService.class);
        i.putExtra("com.lge.intent.extra.Q_BUTTON_PATH", QuickModeActions.LAUNCHED_BY_QUICKTASK_NEXTCAPTURE);
        return PendingIntent.getService(context, i.hashCode(), i,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildCaptureCrop(Context context){
        Intent i = new Intent(context, QuickModeLaunchingService.class);
        i.putExtra("com.lge.intent.extra.Q_BUTTON_PATH", QuickModeActions.LAUNCHED_BY_QUICKTASK_CROP);
        return PendingIntent.getService(context, i.hashCode(), i,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildAppWidgetSetting(Context context, int appWidgetId, long memoId) {
        Intent intent = new Intent("com.lge.qmemoplus.action.APP_WIDGET_SETTING");
        // NEW_TASK together with CLEAR_TASK clears the existing task before the settings activity
        // starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("MEMO_ID", memoId);
        return PendingIntent.getActivity(context, intent.hashCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent buildListWidgetSetting(Context context, int appWidgetId) {
        Intent intent = new Intent("com.lge.qmemoplus.action.LIST_WIDGET_SETTING");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("appWidgetId", appWidgetId);
        return PendingIntent.getActivity(context, intent.hashCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private static final int TRANSPARENT_MAX = 255;

    private static int getBackgroundTransparentPercentage(int command) {
        // Integer math maps 0..255 onto 100..0 percent. Example: 255 gives 0, 0 gives 100, 127
        // gives 12800/255 = 50, and 128 gives 12700/255 = 49.
        return (TRANSPARENT_MAX - command) * 100 / TRANSPARENT_MAX;
    }

    // mostly transparent background: use the adaptive text color instead of the title color
    public static int calculateListWidgetTextColor(Context context, int appWidgetId) {
        // A widget with no saved transparency reads as 0, which is 100 percent, so it gets the
        // adaptive color. The cutoff falls between 127 (50 percent, adaptive) and 128 (49 percent,
        // title color).
        int trans = WidgetPreferenceUtils.getListWidgetTransparency(context, appWidgetId, 0);
        if (getBackgroundTransparentPercentage(trans) >= 50) {
            return DesignUtils.getAdaptiveTextColor(context);
        } else {
            return WidgetPreferenceUtils.getListWidgetTitleColor(context, appWidgetId, 0);
        }
    }

    public static int calculateDetailWidgetTextColor(Context context, int appWidgetId) {
        // The same 50 percent rule applies to detail widgets, using their own transparency and
        // title color preferences.
        int trans = WidgetPreferenceUtils.getDetailWidgetTransparency(context, appWidgetId, 0);
        if (getBackgroundTransparentPercentage(trans) >= 50) {
            return DesignUtils.getAdaptiveTextColor(context);
        } else {
            return WidgetPreferenceUtils.getDetailWidgetTitleColor(context, appWidgetId, 0);
        }
    }
}
