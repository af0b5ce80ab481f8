/*
 * One test takes the home-panel widget through placement, a memo update, a tap and a memo
 * deletion. WidgetTestData supplies the fresh store, the context and the home screen's widget
 * shadow. The test writes the panel preview file itself and checks both the widget's image area
 * and the file's removal. Each broadcast is followed by idling the main looper so the provider's
 * work is done before asserting.
 */
package com.lge.qmemoplus.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.ui.editor.PanelAnimationActivity;
import com.lge.qmemoplus.ui.editor.PanelUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The home-panel widget shows the panel memo's preview, opens the panel, and drops a deleted memo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWallpaperManager.class, HostAppWidgetManager.class})
public class HomePanelWidgetTest {

    @Test
    public void showsThePanelMemoAndOpensThePanel() throws IOException {
        WidgetTestData.freshStore();
        Application app = (Application) WidgetTestData.context();
        ShadowAppWidgetManager widgets = WidgetTestData.homeScreen();
        long memoId = WidgetTestData.memo("Panel memo", System.currentTimeMillis());
        // the panel saved this memo's preview when it closed
        PanelUtils.putPanelId(app, memoId);
        // The preview path is the one FileUtils gives with ".jpg" appended; a blank 40x60 JPEG is
        // enough for the widget to show its image area.
        File preview = new File(FileUtils.getHomePanelPreviewAbsoluteName(app) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(preview)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // Placing the widget and idling lets the provider's first update run.
        int widgetId = widgets.createWidget(QMemoPlusFullAppWidgetProvider.class, R.layout.appwidget_full_layout);
        ShadowLooper.idleMainLooper();
        // An update for the panel memo makes the widget read the preview and show its image area.
        MemoChangeBroadcast.sendIntentToWidgets(app,
                new Intent("com.lge.qmemoplus.action.MEMO_UPDATE").putExtra("memo_id", memoId));
        ShadowLooper.idleMainLooper();
        View view = WidgetTestData.onHome(widgets.getViewFor(widgetId));
        assertEquals(View.VISIBLE, view.findViewById(R.id.image_layout).getVisibility());

        // The click fires the widget's pending intent, which the application shadow records as the
        // next started activity.
        view.findViewById(R.id.widget_layout_memo).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.action.OPEN_PANEL_ANIMATION", started.getAction());
        // The widget's own id travels in "new_memo_widget"; -1 would mean the extra is missing.
        assertEquals(widgetId, started.getIntExtra("new_memo_widget", -1));
        assertEquals(PanelAnimationActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        Intent deleted = new Intent("com.lge.qmemoplus.action.MEMO_DELETE")
                .putExtra("memo_id_list", new long[] {memoId});
        // The delete broadcast is made explicit to the full widget provider instead of going
        // through MemoChangeBroadcast.
        deleted.setClass(app, QMemoPlusFullAppWidgetProvider.class);
        app.sendBroadcast(deleted);
        ShadowLooper.idleMainLooper();
        // The view is fetched again after the broadcast so the check sees the widget as it was
        // redrawn.
        assertEquals(View.GONE, widgets.getViewFor(widgetId).findViewById(R.id.image_layout).getVisibility());
        // Deleting the panel memo must also delete its saved preview file.
        assertFalse(preview.exists());
    }
}
