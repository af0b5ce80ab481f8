/*
 * Checks that the quick-task widget, created through Robolectric's widget manager and shown in a
 * window, starts a service from each of its four buttons: the three capture buttons start
 * QuickModeLaunchingService, each with its own Q_BUTTON_PATH extra, and the GIF button starts
 * PopAniService with a QUICKTASK_TOOL extra of 1.
 */
package com.lge.qmemoplus.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.popani.PopAniService;
import com.lge.qmemoplus.quickmode.QuickModeLaunchingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The quick-task widget draws its capture buttons, each starting its capture. */
@RunWith(RobolectricTestRunner.class)
public class QuickTaskWidgetTest {

    @Test
    public void buttonsStartTheirCaptures() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(QuickTaskProvider.class, R.layout.quicktask_layout);
        // onHome puts the widget in a window so it is shown before anything is clicked.
        View view = WidgetTestData.onHome(widgets.getViewFor(id));
        assertNotNull(view);

        // Each pair is a button's view id and the Q_BUTTON_PATH value its click must send.
        int[][] buttons = {{R.id.capture_plus, 11004}, {R.id.nextcapture, 11005}, {R.id.capture_crop, 11006}};
        for (int[] button : buttons) {
            view.findViewById(button[0]).performClick();
            // getNextStartedService removes the intent it returns, so each button's service is
            // read before the next click; a click that started nothing gives null and the next
            // line fails.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(QuickModeLaunchingService.class.getName(), started.getComponent().getClassName());
            assertEquals(button[1], started.getIntExtra("com.lge.intent.extra.Q_BUTTON_PATH", -1));
        }
        view.findViewById(R.id.gifcapture).performClick();
        Intent gif = shadowOf(app).getNextStartedService();
        assertEquals(PopAniService.class.getName(), gif.getComponent().getClassName());
        assertEquals(1, gif.getIntExtra("QUICKTASK_TOOL", -1));
    }
}
