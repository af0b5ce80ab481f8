/*
 * Static helpers that the coloring tests share. mountStorage() is called before an art screen
 * opens, so the screen finds shared storage mounted, permitted and with free space. idle() and
 * waitFor() pump the main looper so that posted and background work can finish. stroke() sends a
 * synthetic touch drag into a view. pixelsWithAlpha() samples a bitmap to tell whether anything
 * was drawn.
 */
package com.lge.qmemoplus.ui.editor.coloring;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device the art screens run on in these tests: shared storage mounted with room, the app
 * allowed to use it; and a finger that draws.
 */
final class ArtDevice {
    private ArtDevice() {
    }

    static void mountStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the storage permissions, maps the app's uid to its package so the app-ops mode
        // can be set for it, and allows the manage-all-files operation.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Marks external storage as mounted and registers block counts with ShadowStatFs, so
        // free-space checks on it see room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
    }

    /**
     * Ten rounds of idling the main looper, with 10 ms sleeps between them, give background work
     * time to post its results back.
     */
    static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
    }

    /** A finger stroke from (x0, y0) to (x1, y1). */
    static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Thirty samples 16 ms apart: the first is DOWN, the last is UP exactly at (x1, y1), and
        // the rest are MOVE. Sample i lies i/29 of the way along, so a stroke from 40 to 200
        // advances about 5.5 px per sample.
        int n = 30;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 16L * i, action,
                    x0 + (x1 - x0) * i / (n - 1), y0 + (y1 - y0) * i / (n - 1), 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** Runs the main looper until the condition holds (saves run on worker threads). */
    static boolean waitFor(BooleanSupplier condition) {
        // Up to 800 tries 25 ms apart, about 20 seconds, checking after each idle. An interrupt
        // ends the wait with false.
        for (int i = 0; i < 800; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    static List<Memo> memos() {
        return new MemoFacade(RuntimeEnvironment.getApplication()).getMemos(AccountManager.getAccount(), 1);
    }

    /** Pixels (every other one both ways) whose alpha is at least the given value. */
    static int pixelsWithAlpha(Bitmap b, int minAlpha, int maxAlpha) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                // Samples every second pixel in both directions, so a 300 x 300 bitmap checks 150
                // x 150 = 22,500 points. Alpha is the top byte, read with an unsigned shift, and
                // the range is inclusive at both ends.
                int a = b.getPixel(x, y) >>> 24;
                if (a >= minAlpha && a <= maxAlpha) {
                    n++;
                }
            }
        }
        return n;
    }
}
