/*
 * Checks the floating preview path from a saved pen memo to the thumbnail paths sent to the pen
 * app. A memo is saved through FloatingSave, the thumbnail broadcast must leave a pending job for
 * FloatingPreviewService, and running that job must start a service in the pen app whose extra
 * maps each memo id to an existing thumbnail file.
 */
package com.lge.qmemoplus.ui.editor.penprime.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.penprime.FloatingWindowServiceTest;
import com.lge.qmemoplus.ui.editor.penprime.save.FloatingSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Recent memos as thumbnails for the pen app's floating preview, as Android reaches it: the
 * MAKE_THUMBNAIL_EVENT broadcast schedules FloatingPreviewService, whose job sends the paths.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingPreviewServiceTest {

    private Application mApp;

    @Before
    public void setUp() {
        StoreReset.reset();
        mApp = RuntimeEnvironment.getApplication();
        // Reuses the storage grant from FloatingWindowServiceTest so saving and thumbnail writing
        // have external storage.
        FloatingWindowServiceTest.storageGranted(mApp);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theThumbnailEventSendsTheRecentMemosThumbnailsToThePenApp() throws Exception {
        // A pen memo saved the way the floating window saves it.
        Bitmap drawing = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        drawing.eraseColor(Color.TRANSPARENT);
        // One black pixel keeps the drawing from being blank.
        drawing.setPixel(10, 10, Color.BLACK);
        new FloatingSave(mApp, drawing).saveToQMemoplus();
        List<Memo> memos = new MemoFacade(mApp).getMemos(AccountManager.getAccount(), 1);
        assertEquals(1, memos.size());

        // The broadcast is limited to this package, so only the app's own receiver gets it.
        mApp.sendBroadcast(new Intent("com.lge.qmemoplus.intent.action.MAKE_THUMBNAIL_EVENT")
                .setPackage(mApp.getPackageName()));
        ShadowLooper.idleMainLooper();
        JobScheduler scheduler = mApp.getSystemService(JobScheduler.class);
        JobInfo job = null;
        // The pending jobs are searched by service class name; if several match, the last one is
        // kept.
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getService().getClassName().equals(FloatingPreviewService.class.getName())) {
                job = pending;
            }
        }
        assertNotNull(job);

        FloatingPreviewService service = Robolectric.buildService(FloatingPreviewService.class).create().get();
        // The job is run directly; true means its work goes on in the background.
        assertTrue(service.onStartJob(null));
        Intent sent = null;
        // Polls for up to 400 times 25 ms, ten seconds, until the background work starts the
        // service.
        for (int i = 0; i < 400 && sent == null; i++) {
            Thread.sleep(25);
            sent = shadowOf(mApp).getNextStartedService();
        }
        assertNotNull(sent);
        assertEquals("com.lge.penprime", sent.getComponent().getPackageName());
        assertEquals("com.lge.qmemoplus.action.SEND_FLOATING_PREVIEW_MEMO", sent.getAction());
        ArrayList<HashMap<String, String>> thumbnails =
                (ArrayList<HashMap<String, String>>) sent.getSerializableExtra("thumbnail_path");
        assertEquals(1, thumbnails.size());
        // Each map is keyed by the memo id as a string, and its value is the thumbnail file path.
        String path = thumbnails.get(0).get(Long.toString(memos.get(0).getId()));
        assertTrue(new java.io.File(path).exists());
    }
}
