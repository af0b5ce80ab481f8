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
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Capture the screen and draw on it: the hot key's broadcast, the launching service's screenshot,
 * the capture screen, a stroke, and "save to QMemo+".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CaptureFlowTest {

    @Test
    public void qButtonCapturesDrawsAndSavesAMemo() {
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
        assertTrue(CaptureDevice.waitFor(() -> !CaptureDevice.memosIn("Quick Mode").isEmpty()));

        Memo memo = CaptureDevice.memosIn("Quick Mode").get(0);
        MemoFacade memos = new MemoFacade(app);
        // The capture is the memo's image, between two empty text rows; the stroke is its drawing.
        List<MemoObject> objects = memos.loadMemoObjects(memo.getId());
        List<Integer> types = new ArrayList<>();
        for (MemoObject object : objects) {
            if (object.getType() != 6) {
                types.add(object.getType());
            }
        }
        assertEquals(Arrays.asList(0, 1, 0), types);
        List<MemoPath> drawing = memos.loadMemoPaths(memo.getId());
        assertEquals(1, drawing.size());
        assertFalse(drawing.get(0).mFileName.isEmpty());
    }
}
