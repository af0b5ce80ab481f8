/*
 * Drives both widget configuration screens through chooseBlackAndApply (black radio button,
 * transparency seek bar, Apply) and reads the saved background colour and transparency back
 * through WidgetPreferenceUtils. The memo widget's screen is reached from the widget's own setting
 * button after the widget has been switched to the other memo; the test checks the OK result with
 * the widget id and that the widget still shows that memo. The list widget's screen is started as
 * the home screen starts it on ACTION_APPWIDGET_CONFIGURE. setUp empties the store, and
 * WidgetTestData.homeScreen makes the shadow widget manager draw in a display context.
 */
package com.lge.qmemoplus.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.SeekBar;

import com.lge.qmemoplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The configuration screens save a widget's colour and transparency, and the widget redraws. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWallpaperManager.class, HostAppWidgetManager.class})
public class WidgetConfigurationTest {
    // The test application, set in setUp.
    private Application mApp;
    // The shadow widget manager, already pointed at the home-screen context by setUp.
    private ShadowAppWidgetManager mWidgets;

    @Before
    public void setUp() {
        WidgetTestData.freshStore();
        mApp = (Application) WidgetTestData.context();
        mWidgets = WidgetTestData.homeScreen();
    }

    /** Black background at transparency 127, then Apply; returns the screen. */
    private Activity chooseBlackAndApply(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        activity.findViewById(R.id.radio_btn_black).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar_transparent)).setProgress(128);
        activity.findViewById(R.id.btn_apply).performClick();
        // Runs any work Apply posted to the main looper before the saved values are read.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void memoWidgetSettingsAreSavedForTheChosenMemo() {
        long now = System.currentTimeMillis();
        long first = WidgetTestData.memo("Shopping list", now - 1000);
        long second = WidgetTestData.memo("Meeting notes", now);
        int widgetId = mWidgets.createWidget(QMemoPlusAppWidgetProvider.class, R.layout.appwidget_layout);
        // Lets the provider's first update run, which decides which memo the widget shows.
        ShadowLooper.idleMainLooper();
        // Picks whichever memo the widget does not show: if it shows first, other is second, and
        // the reverse.
        long other = WidgetIdMemoIdMatcher.getMemoId(mApp, widgetId) == first ? second : first;

        // the widget's setting button, while it shows the other memo
        WidgetIdMemoIdMatcher.setMemoId(mApp, widgetId, other);
        // The MEMO_UPDATE broadcast is sent straight to the provider so the widget redraws with
        // the other memo before its button is clicked.
        mApp.sendBroadcast(new Intent("com.lge.qmemoplus.action.MEMO_UPDATE").putExtra("memo_id", other)
                .setClass(mApp, QMemoPlusAppWidgetProvider.class));
        ShadowLooper.idleMainLooper();
        WidgetTestData.onHome(mWidgets.getViewFor(widgetId)).findViewById(R.id.widget_setting).performClick();
        Intent setting = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.action.APP_WIDGET_SETTING", setting.getAction());
        // Resolves the action through the manifest to an explicit activity class so the screen can
        // be built from the intent.
        setting.setClassName(mApp, mApp.getPackageManager().resolveActivity(setting, 0).activityInfo.name);

        Activity screen = chooseBlackAndApply(AppWidgetConfigurationActivity.class, setting);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(widgetId, shadowOf(screen).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(0xff262626, WidgetPreferenceUtils.getDetailWidgetBGColor(mApp, widgetId, 0));
        assertEquals(127, WidgetPreferenceUtils.getDetailWidgetTransparency(mApp, widgetId, 0));
        // Applying the settings leaves the widget showing the memo chosen before.
        assertEquals(other, WidgetIdMemoIdMatcher.getMemoId(mApp, widgetId));
    }

    @Test
    public void listWidgetSettingsAreSavedWhenTheWidgetIsPlaced() {
        WidgetTestData.memo("Shopping list", System.currentTimeMillis());
        int widgetId = mWidgets.createWidget(QMemoPlusListAppWidgetProvider.class,
                R.layout.appwidget_list_layout);
        ShadowLooper.idleMainLooper();

        // the home screen asks the widget's configuration screen as the widget is placed
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(mApp, ListAppWidgetConfigurationActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The list widget's screen gets the same choices and must save the same colour and
        // transparency for this widget id.
        Activity screen = chooseBlackAndApply(ListAppWidgetConfigurationActivity.class, configure);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(0xff262626, WidgetPreferenceUtils.getListWidgetBGColor(mApp, widgetId, 0));
        assertEquals(127, WidgetPreferenceUtils.getListWidgetTransparency(mApp, widgetId, 0));
    }
}
