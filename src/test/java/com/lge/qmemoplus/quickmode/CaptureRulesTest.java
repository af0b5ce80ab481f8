/*
 * Checks three rules with Robolectric shadows standing in for storage, toasts and the service
 * lifecycle. setUp mounts storage with ample room and installs LegacyGallery; each test then
 * changes one condition. The first shrinks the free space before starting the launching service.
 * The second hands SavingService a drawing with nothing on it. The third asks QuickModeUtils for
 * file names while the earlier ones already exist on disk.
 */
package com.lge.qmemoplus.quickmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.quickmode.save.SavingData;
import com.lge.qmemoplus.quickmode.save.SavingService;
import com.lge.qmemoplus.quickmode.utils.QuickModeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The rules the capture jobs rest on: the launch refuses without room to save, a blank memo is not
 * saved, and two saves in the same second keep both files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CaptureRulesTest {

    private Application mApp;

    @Before
    public void setUp() {
        CaptureDevice.mountStorage();
        LegacyGallery.install();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launchWithoutRoomToSaveRefusesAndStops() {
        // Registers the same directory again with 10 free and 10 available blocks instead of
        // 100000, leaving too little room for the launch.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 10, 10);
        Intent start = new Intent(QuickModeActions.TOGGLE_QUICKMODE).setClass(mApp, QuickModeLaunchingService.class);
        ServiceController<QuickModeLaunchingService> service =
                Robolectric.buildService(QuickModeLaunchingService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(mApp.getString(R.string.not_enough_internal_storage), ShadowToast.getTextOfLatestToast());
        // No capture screen is started and the static screenshot stays null, so the refusal comes
        // before any screenshot is taken.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(QuickModeLaunchingService.sScreenshot);
    }

    @Test
    public void blankDrawingOnAMemoBackgroundIsNotSaved() {
        // The service is created but not bound; save is called on it directly.
        ServiceController<SavingService> service = Robolectric.buildService(SavingService.class).create();
        Bitmap background = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A fresh 100 x 100 ARGB bitmap has nothing drawn on it, so this drawing layer is blank.
        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        service.get().save(new SavingData(mApp, 1, System.currentTimeMillis(), 0, 0, background, blank,
                false, false, true, Color.YELLOW, null, false, null, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(mApp.getString(R.string.blank_memo_message), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The refusal leaves no memo in the Quick Mode category.
        assertTrue(CaptureDevice.memosIn("Quick Mode").isEmpty());
    }

    @Test
    public void savesInTheSameSecondKeepBothFiles() throws Exception {
        // Every name is asked for with the same timestamp, and each file is created before the
        // next request, forcing each new name to collide with the ones before it.
        File dir = new File(QuickModeUtils.getSavingDirName(mApp, 0));
        dir.mkdirs();
        long now = System.currentTimeMillis();
        String first = QuickModeUtils.getSavingFileName(mApp, dir, now, 0, 1);
        assertTrue(new File(dir, first).createNewFile());
        String second = QuickModeUtils.getSavingFileName(mApp, dir, now, 0, 1);
        assertTrue(new File(dir, second).createNewFile());
        String third = QuickModeUtils.getSavingFileName(mApp, dir, now, 0, 1);

        // Worked case: if first is name.png, second is name(0).png and third is name(1).png, so
        // the counter starts at 0 and moves past names already taken on disk.
        assertEquals(first.replace(".png", "(0).png"), second);
        assertEquals(first.replace(".png", "(1).png"), third);
    }
}
