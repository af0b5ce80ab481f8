/*
 * Both tests go through drawAndSave. It writes an image of the given size, opens
 * LongQuickModeActivity on its file uri, draws a stroke and presses save. It then decodes the file
 * the gallery was given. LongSavingService is registered for binding before the activity is built.
 * The tests check the saved bitmap's size and that the stroke changed some pixels.
 */
package com.lge.qmemoplus.quickmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.lge.qmemoplus.R;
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
import java.util.Arrays;

/**
 * A long screenshot: LongQuickModeActivity opens the long image it is given, and its save button
 * has LongSavingService put it, with the drawing, in the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class LongCaptureTest {

    @Test
    public void saveButtonPutsTheLongScreenshotInTheGallery() throws Exception {
        Bitmap saved = drawAndSave(411, 2400);

        // The gallery gets the whole long image (411 x 2400) with the stroke on it, and no memo is made.
        assertTrue(saved.getWidth() + " x " + saved.getHeight(), saved.getHeight() > 5 * saved.getWidth());
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        // Passes only if some pixel differs from rgb(30, 120, 200), the colour the test treats as
        // untouched image, so a lost stroke fails here.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p != Color.rgb(30, 120, 200)));
        assertTrue(CaptureDevice.memosIn("Quick Mode").isEmpty());
    }

    @Test
    public void aScreenshotNarrowerThanThePageIsSavedAtPageWidthKeepingItsAspect() throws Exception {
        Bitmap saved = drawAndSave(300, 1800);

        // Shown at the page width of 411, as the editor showed it: 1800 * 411 / 300 = 2466 high.
        assertEquals(411, saved.getWidth());
        assertEquals(2466, saved.getHeight());
    }

    /**
     * These tests have no setUp, so this method mounts storage, binds the service and installs the
     * gallery itself; width and height give the source image size in pixels.
     */
    private static Bitmap drawAndSave(int width, int height) throws Exception {
        CaptureDevice.mountStorage();
        // The generic helper takes the service class, so the long variant is what the activity's
        // binding receives.
        CaptureDevice.savingServiceForBinding(LongSavingService.class);
        LegacyGallery.install();
        Application app = RuntimeEnvironment.getApplication();
        File image = OtherModuleCaptureTest.writeImage("long.png", width, height);

        Intent intent = new Intent().setClassName(app, LongQuickModeActivity.class.getName())
                .putExtra(LongQuickModeActivity.EXTRA_IMAGE_PATH_URI, Uri.fromFile(image));
        LongQuickModeActivity activity = Robolectric.buildActivity(LongQuickModeActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        CaptureDevice.stroke(activity.findViewById(R.id.drawView));

        // The save button is looked up inside the top toolbar layout, where it sits.
        activity.findViewById(R.id.quickModeTopToolbarLayout).findViewById(R.id.saveButton).performClick();
        // The save runs in the background, so the gallery is polled until its first row arrives.
        assertTrue(CaptureDevice.waitFor(() -> !LegacyGallery.paths().isEmpty()));
        return BitmapFactory.decodeFile(LegacyGallery.paths().get(0));
    }
}
