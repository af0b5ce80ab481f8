/*
 * Starts CropShotWindowService for a crop image written to storage, finds its floating
 * CropShotView among the window manager's views, and clicks its save button. The test waits until
 * the gallery has a row and a stopped service is recorded. It then checks that the file moved into
 * the capture folder under the same name, that the gallery row names the new path, and that the
 * window is gone.
 */
package com.lge.qmemoplus.quickmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.quickmode.cropshot.CropShotView;
import com.lge.qmemoplus.quickmode.cropshot.CropShotWindowService;
import com.lge.qmemoplus.quickmode.utils.QuickModeUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;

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
 * Pin a cropped area: CropShotWindowService shows the crop as a floating window; its save button
 * moves the crop into the capture folder and tells the gallery, then the service ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CropShotWindowTest {

    /**
     * Only an attached, visible CropShotView counts, so a window that has been hidden or removed
     * after saving reads as null.
     */
    private static CropShotView shownWindow() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof CropShotView && view.isAttachedToWindow()
                    && view.getVisibility() == View.VISIBLE) {
                return (CropShotView) view;
            }
        }
        return null;
    }

    @Test
    public void cropIsPinnedAndSavedToTheGallery() throws Exception {
        CaptureDevice.mountStorage();
        LegacyGallery.install();
        Application app = RuntimeEnvironment.getApplication();
        File crop = OtherModuleCaptureTest.writeImage("crop_20261217.png", 200, 120);

        // The service gets the crop both as a FileProvider uri and as a plain path, with isRect
        // set to true.
        Intent intent = new Intent(app, CropShotWindowService.class)
                .putExtra("uri", MediaUtils.getFileUriFromFileProvider(app, crop))
                .putExtra("filePath", crop.getAbsolutePath())
                .putExtra("isRect", true);
        Robolectric.buildService(CropShotWindowService.class, intent).create().startCommand(0, 1);
        // The window appears asynchronously after start id 1 is delivered, hence the wait.
        assertTrue(CaptureDevice.waitFor(() -> shownWindow() != null));

        CropShotView window = shownWindow();
        assertNotNull(window.findViewById(R.id.image_view));
        window.findViewById(R.id.btn_save).performClick();

        // The expected destination is the capture folder for index 0, keeping the crop's own file
        // name.
        File saved = new File(QuickModeUtils.getSavingDirName(app, 0), crop.getName());
        // Both conditions are awaited together because the gallery insert and the service stop
        // each happen asynchronously.
        assertTrue(CaptureDevice.waitFor(() -> !LegacyGallery.sRows.isEmpty()
                && shadowOf(app).getNextStoppedService() != null));
        assertTrue(saved.isFile());
        // The original file no longer exists, so the crop was moved rather than copied.
        assertFalse(crop.exists());
        assertEquals(saved.getAbsolutePath(), LegacyGallery.paths().get(0));
        assertNull(shownWindow());
    }
}
