/*
 * Tests the list widget through the rows its ListView actually shows. setUp gives each test a
 * fresh store, the context and the home screen's widget shadow. rows() asks the list's adapter,
 * which the widget's RemoteViews service fills, for every row view and gathers each row's first
 * text line into a set. The first test adds a memo after placement and checks the list after a
 * list-widget broadcast. The second test taps the setting button and checks the intent it starts.
 */
package com.lge.qmemoplus.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.MemoChangeBroadcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

/**
 * The list widget lists the memos through its RemoteViews service and follows a new memo; its
 * setting button opens the widget's settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWallpaperManager.class, HostAppWidgetManager.class})
public class ListWidgetTest {
    private Context mContext;
    private ShadowAppWidgetManager mWidgets;

    @Before
    public void setUp() {
        WidgetTestData.freshStore();
        mContext = WidgetTestData.context();
        mWidgets = WidgetTestData.homeScreen();
    }

    /** The first text line of each row the widget's list shows. */
    private Set<String> rows(int widgetId) {
        // The adapter is the one the RemoteViews service supplies to the host view's ListView.
        ListView list = WidgetTestData.hostView(mWidgets, widgetId).findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view forces a new row each time; the throwaway FrameLayout gives the
            // inflated row a parent for its layout parameters.
            View row = adapter.getView(i, null, new FrameLayout(mContext));
            TextView line = row.findViewById(R.id.tv_content_text_0);
            // Collected into a set, so row order is ignored and two rows with the same first line
            // count once; the test memos all have distinct texts.
            texts.add(line.getText().toString());
        }
        return texts;
    }

    @Test
    public void listsTheMemosAndANewOne() {
        long now = System.currentTimeMillis();
        // The timestamps are 1000 ms apart so each memo has its own time, though the set
        // comparison ignores order.
        WidgetTestData.memo("Shopping list", now - 1000);
        WidgetTestData.memo("Meeting notes", now);
        int widgetId = mWidgets.createWidget(QMemoPlusListAppWidgetProvider.class,
                R.layout.appwidget_list_layout);
        ShadowLooper.idleMainLooper();
        // Idling after placement lets the provider's first update fill the list with both memos.
        assertEquals(Set.of("Shopping list", "Meeting notes"), rows(widgetId));

        long added = WidgetTestData.memo("Ideas", now + 1000);
        // Only the new memo's id is sent; the list must still show all three memos afterwards.
        Intent intent = new Intent("com.lge.qmemoplus.action.MEMO_UPDATE_NEW").putExtra("memo_id", added);
        MemoChangeBroadcast.sendIntentToListWidgets(mContext, intent);
        ShadowLooper.idleMainLooper();
        // rows() reads the adapter again, so this sees the list after the broadcast was handled.
        assertEquals(Set.of("Shopping list", "Meeting notes", "Ideas"), rows(widgetId));
    }

    @Test
    public void theSettingButtonOpensTheWidgetsSettings() {
        WidgetTestData.memo("Shopping list", System.currentTimeMillis());
        int widgetId = mWidgets.createWidget(QMemoPlusListAppWidgetProvider.class,
                R.layout.appwidget_list_layout);
        ShadowLooper.idleMainLooper();
        AppWidgetHostView host = WidgetTestData.onHome(WidgetTestData.hostView(mWidgets, widgetId));
        Application app = (Application) mContext;

        host.findViewById(R.id.widget_setting).performClick();
        Intent setting = shadowOf(app).getNextStartedActivity();
        // The extra must carry this widget's id; -1 would mean it is missing.
        assertEquals(widgetId, setting.getIntExtra("appWidgetId", -1));
        assertEquals(ListAppWidgetConfigurationActivity.class.getName(),
                mContext.getPackageManager().resolveActivity(setting, 0).activityInfo.name);
    }
}
