package com.lge.qmemoplus.quickmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Capture the screen and draw on it: the hot key's broadcast, the launching service's screenshot,
 * the capture screen, a stroke, and "save to QMemo+".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = DisplayContextShadow.class)
public class CaptureFlowTest {

    @Test
    public void qButtonCapturesDrawsAndSavesAMemo() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        CaptureDevice.mountStorage();
        CaptureDevice.savingServiceForBinding();
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(QuickModeActions.TOGGLE_QUICKMODE).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(QuickModeLaunchingService.class, serviceIntent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickModeActions.ACTION_SYSTEM_CAPTURE_LAUNCH, launch.getAction());

        SystemCaptureActivity activity = Robolectric.buildActivity(SystemCaptureActivity.class, launch)
                .setup().get();
        ShadowLooper.idleMainLooper();
        CaptureDevice.stroke(activity.findViewById(R.id.drawView));

        activity.mDropDownItemListener.onDropDownItemSelected(
                new CommonListItem(0, null, R.string.app_name, "", ""));
        MemoFacade memos = new MemoFacade(app);
        assertTrue(CaptureDevice.waitFor(() -> !memos.getMemos("Quick Mode", "").isEmpty()));

        Memo memo = memos.getMemos("Quick Mode", "").get(0);
        assertEquals(3, memos.loadMemoObjects(memo.getId()).size());
        List<MemoPath> drawing = memos.loadMemoPaths(memo.getId());
        assertEquals(1, drawing.size());
        assertFalse(drawing.get(0).mFileName.isEmpty());
    }
}
