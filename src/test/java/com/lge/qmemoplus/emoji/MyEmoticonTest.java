/*
 * Runs MyEmoticonActivity end to end with native graphics on a phone-sized screen and, in one
 * test, a tablet-sized one. setUp mounts storage and installs LegacyGallery, whose paths() list
 * the tests read to see what was saved. CaptureDevice draws strokes on views and polls until
 * layout or finishing happens. One test crops and draws a sticker and checks the content Uri
 * returned and the single saved file. Another starts without an image and expects a toast and no
 * save. The third checks that the pen and lasso selectors replace each other on a tablet.
 */
package com.lge.qmemoplus.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.quickmode.CaptureDevice;
import com.lge.qmemoplus.quickmode.LegacyGallery;
import com.lge.qmemoplus.quickmode.OtherModuleCaptureTest;
import com.lge.qmemoplus.utils.media.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * My emoticons: MyEmoticonActivity takes the image under imagePath, the user crops a sticker out
 * of it and draws on it, and the saved sticker's media Uri goes back under savedMediaPath.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class MyEmoticonTest {

    private Application mApp;

    @Before
    public void setUp() {
        CaptureDevice.mountStorage();
        LegacyGallery.install();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void croppedAndDrawnStickerIsSavedAndReturned() throws Exception {
        // Writes a 400 × 300 image to disk and passes it as a FileProvider content Uri string.
        File image = OtherModuleCaptureTest.writeImage("photo.png", 400, 300);
        Intent intent = new Intent().setClassName(mApp, MyEmoticonActivity.class.getName())
                .putExtra(MyEmoticonActivity.EXTRA_SCREENSHOT_IMAGE_PATH,
                        MediaUtils.getFileUriFromFileProvider(mApp, image).toString());
        MyEmoticonActivity activity = Robolectric.buildActivity(MyEmoticonActivity.class, intent)
                .setup().get();
        // Waits until the background view has a width, so the strokes that follow land on views
        // that have been laid out.
        assertTrue(CaptureDevice.waitFor(() -> activity.findViewById(R.id.quickmodeBG).getWidth() > 0));

        // a slice drawn over the picture brings up the crop bar
        CaptureDevice.stroke(activity.findViewById(R.id.sliceView));
        assertTrue(activity.findViewById(R.id.btn_ok).isShown());
        // Confirms the crop, then idles the main looper so the drawing view is ready before the
        // second stroke.
        activity.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        CaptureDevice.stroke(activity.findViewById(R.id.drawView));
        // Calls the save handler directly; the activity finishes once the sticker is saved, which
        // the wait below checks.
        activity.onSaveButtonSelect();
        assertTrue(CaptureDevice.waitFor(activity::isFinishing));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri saved = Uri.parse(shadowOf(activity).getResultIntent()
                .getStringExtra(MyEmoticonActivity.EXTRA_SAVED_MEDIA_PATH));
        // The result is a content Uri string, and exactly one file exists on disk at the path the
        // gallery recorded.
        assertEquals("content", saved.getScheme());
        assertEquals(1, LegacyGallery.paths().size());
        assertTrue(new File(LegacyGallery.paths().get(0)).isFile());
    }

    @Test
    public void noImagePathClosesTheScreenWithAToast() {
        // The intent carries no image extra at all.
        Intent intent = new Intent().setClassName(mApp, MyEmoticonActivity.class.getName());
        MyEmoticonActivity activity = Robolectric.buildActivity(MyEmoticonActivity.class, intent)
                .setup().get();
        assertTrue(CaptureDevice.waitFor(activity::isFinishing));

        // The toast shows the cannot-insert-files string, and nothing reached the gallery.
        assertEquals(mApp.getString(R.string.cannot_insert_files), ShadowToast.getTextOfLatestToast());
        assertTrue(LegacyGallery.paths().isEmpty());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletThePenAndLassoToolsDockTheirSelectors() throws Exception {
        // The tablet build property, combined with the wide landscape qualifiers on this test,
        // puts the activity in its tablet configuration.
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        File image = OtherModuleCaptureTest.writeImage("photo.png", 400, 300);
        Intent intent = new Intent().setClassName(mApp, MyEmoticonActivity.class.getName())
                .putExtra(MyEmoticonActivity.EXTRA_SCREENSHOT_IMAGE_PATH, Uri.fromFile(image).toString());
        MyEmoticonActivity activity = Robolectric.buildActivity(MyEmoticonActivity.class, intent)
                .setup().get();
        assertTrue(CaptureDevice.waitFor(() -> activity.findViewById(R.id.quickmodeBG).getWidth() > 0));

        activity.findViewById(R.id.penButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.penSelector).isShown());
        activity.findViewById(R.id.lassoButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.lassoSelector).isShown());
        // Opening the lasso selector hides the pen selector, so only one of the two is shown at a
        // time.
        assertFalse(activity.findViewById(R.id.penSelector).isShown());
    }
}
