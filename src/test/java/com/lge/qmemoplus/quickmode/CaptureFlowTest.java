package com.lge.qmemoplus.quickmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp", shadows = DisplayContextShadow.class)
public class CaptureFlowTest {

    @Test
    public void qButtonCapturesTheScreenAndOpensTheCaptureScreen() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        CaptureDevice.mountStorage();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(QuickModeActions.TOGGLE_QUICKMODE).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(QuickModeLaunchingService.class, serviceIntent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertNotNull(launch);
        assertEquals(QuickModeActions.ACTION_SYSTEM_CAPTURE_LAUNCH, launch.getAction());
        SystemCaptureActivity activity = Robolectric.buildActivity(SystemCaptureActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity);
    }
}
