package com.lge.qmemoplus.quickmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.quickmode.save.LongSavingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * A long screenshot memo: LongQuickModeActivity opens the long image it is given, and
 * LongSavingService saves it with the drawing as a memo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class LongCaptureTest {

    @Test
    public void longScreenshotIsSavedAsAMemo() throws Exception {
        CaptureDevice.mountStorage();
        CaptureDevice.savingServiceForBinding(LongSavingService.class);
        Application app = RuntimeEnvironment.getApplication();
        File image = OtherModuleCaptureTest.writeImage("long.png", 411, 2400);

        Intent intent = new Intent().setClassName(app, LongQuickModeActivity.class.getName())
                .putExtra(LongQuickModeActivity.EXTRA_IMAGE_PATH_URI, Uri.fromFile(image));
        LongQuickModeActivity activity = Robolectric.buildActivity(LongQuickModeActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        CaptureDevice.stroke(activity.findViewById(R.id.drawView));

        activity.mDropDownItemListener.onDropDownItemSelected(
                new CommonListItem(0, null, R.string.app_name, "", ""));
        assertTrue(CaptureDevice.waitFor(() -> !CaptureDevice.memosIn("Quick Mode").isEmpty()));

        // The long image is the memo's picture, kept at its own proportions (411 x 2400).
        Memo memo = CaptureDevice.memosIn("Quick Mode").get(0);
        MemoObject picture = null;
        for (MemoObject object : new MemoFacade(app).loadMemoObjects(memo.getId())) {
            if (object.getType() == 1) {
                picture = object;
            }
        }
        assertTrue(picture.getHeight() > 5 * picture.getWidth());
        assertTrue(new File(FileUtils.getAbsolutePath(app, memo.getId(), "images", picture.getFileName(), 0)).isFile());
        // The stroke is kept as the drawing of the page it was made on.
        assertFalse(new MemoFacade(app).loadMemoPaths(memo.getId()).isEmpty());
    }
}
