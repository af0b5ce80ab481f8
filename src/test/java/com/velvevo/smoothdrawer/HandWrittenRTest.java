/*
 * Asks the app's resource table for the entry name behind each id held by the library R classes; a
 * mismatched name means the hand-written number points at some other resource. The test runs with
 * a plain Application, so the app's own Application subclass is not created just to get resources.
 */
package com.velvevo.smoothdrawer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The bundled libraries' hand-written R classes name the app's resources by number; those numbers
 * must be the ones aapt gave the resources (res/values/public.xml pins them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandWrittenRTest {

    @Test
    public void libraryIdsNameTheAppResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("acr_medium_dot", res.getResourceEntryName(R.drawable.acr_medium_dot));
        assertEquals("acr_small_dot", res.getResourceEntryName(R.drawable.acr_small_dot));
        assertEquals("brush36x36v3", res.getResourceEntryName(R.drawable.brush36x36v3));
        assertEquals("brush_bg_100_2", res.getResourceEntryName(R.drawable.brush_bg_100_2));
        assertEquals("finger_brush", res.getResourceEntryName(R.drawable.finger_brush));
        assertEquals("highlight2", res.getResourceEntryName(R.drawable.highlight2));
        assertEquals("ball_pen_width", res.getResourceEntryName(R.integer.ball_pen_width));
        // Besides naming the same entry, the library's id for ball_pen_width must be the same
        // number as the app's generated id.
        assertEquals(com.lge.qmemoplus.R.integer.ball_pen_width, R.integer.ball_pen_width);
        // The scissors library's ids are checked the same way, by entry name only.
        assertEquals("oval", res.getResourceEntryName(com.lyft.android.scissors2.R.id.oval));
        assertEquals("rectangle", res.getResourceEntryName(com.lyft.android.scissors2.R.id.rectangle));
    }
}
