/*
 * Each test starts from a capture screen opened through the hot-key path with a stroke already
 * drawn, picks one target, and waits for the background save by idling the main looper. setUp
 * registers SavingService for binding before opening the screen. It also installs LegacyGallery,
 * so gallery inserts are recorded with their file paths. The last test breaks and restores the
 * service connection by hand. It checks that a save tapped while disconnected does nothing and
 * that a later tap succeeds.
 */
package com.lge.qmemoplus.quickmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.quickmode.save.SavingService;
import com.lge.qmemoplus.quickmode.utils.QuickModeUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Where SavingService and its task put a capture: the gallery, a memo opened in the editor, and a
 * file handed to ACTION_SEND.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CaptureSaveTargetsTest {

    private Application mApp;
    private SystemCaptureActivity mActivity;

    @Before
    public void setUp() {
        CaptureDevice.mountStorage();
        // Registered before openCaptureScreen so the binding the screen makes can be answered.
        CaptureDevice.savingServiceForBinding();
        LegacyGallery.install();
        mApp = RuntimeEnvironment.getApplication();
        mActivity = CaptureDevice.openCaptureScreen();
        // The stroke gives the drawing layer content before any save is tried.
        CaptureDevice.stroke(mActivity.findViewById(R.id.drawView));
    }

    @Test
    public void galleryGetsTheWholeCaptureInTheCaptureFolder() {
        // Simulates picking the gallery entry from the drop-down; the item carries the gallery
        // label and the save-copy string.
        mActivity.mDropDownItemListener.onDropDownItemSelected(new CommonListItem(0, null,
                RelatedPackages.getGalleryLabel(mApp), R.string.save_copy_to, "", ""));
        // The save runs in the background; waitFor idles the main looper for up to 600 rounds with
        // 25 ms pauses, about 15 seconds, until the gallery has a row.
        assertTrue(CaptureDevice.waitFor(() -> !LegacyGallery.paths().isEmpty()));

        File saved = new File(LegacyGallery.paths().get(0));
        // The file lands in the capture folder for index 0, and no memo is created.
        assertEquals(QuickModeUtils.getSavingDirName(mApp, 0), saved.getParent());
        assertTrue(saved.isFile());
        assertTrue(CaptureDevice.memosIn("Quick Mode").isEmpty());
    }

    @Test
    public void textOpensTheNewMemoInTheEditor() {
        mActivity.mDropDownItemListener.onDropDownItemSelected(
                new CommonListItem(0, null, R.string.text, "", ""));
        Intent[] editor = new Intent[1];
        // getNextStartedActivity removes what it returns, so every round drains the queue and
        // keeps the editor intent wherever it appears among other started activities.
        assertTrue(CaptureDevice.waitFor(() -> {
            for (Intent started; (started = shadowOf(mApp).getNextStartedActivity()) != null; ) {
                if ("com.lge.qmemoplus.action.OPEN_EDITOR".equals(started.getAction())) {
                    editor[0] = started;
                }
            }
            return editor[0] != null;
        }));
        Memo memo = CaptureDevice.memosIn("Quick Mode").get(0);
        // The editor is opened on the memo this save just created.
        assertEquals(memo.getId(), editor[0].getLongExtra("memo_id", -1));
    }

    @Test
    public void shareHandsTheSavedFileToActionSend() {
        mActivity.onShareButtonSelect();
        // peek leaves the intent queued, so it can still be taken on the next line.
        assertTrue(CaptureDevice.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null));

        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Exactly one png sits in the share directory, and the stream's decoded path ends with its
        // name, tying the shared uri to that file.
        File[] shared = new File(FileUtils.getQMemoPlusShareDir(mApp)).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, shared.length);
        assertTrue(Uri.decode(stream.getPath()).endsWith(shared[0].getName()));
    }

    @Test
    public void aSaveTappedWhileTheSavingServiceIsGoneWorksOnceItIsBack() {
        // Waits until the screen has bound SavingService, so its connection can then be driven by
        // hand.
        assertTrue(CaptureDevice.waitFor(() -> !shadowOf(mApp).getBoundServiceConnections().isEmpty()));
        ServiceConnection connection = shadowOf(mApp).getBoundServiceConnections().get(0);
        ComponentName name = new ComponentName(mApp, SavingService.class);

        // The saving service goes away, so this save cannot start and nothing reaches the gallery.
        connection.onServiceDisconnected(name);
        mActivity.onSaveButtonSelect();
        ShadowLooper.idleMainLooper();
        // With the service gone, the save reaches neither the gallery nor finishes the screen.
        assertTrue(LegacyGallery.paths().isEmpty());
        assertFalse(mActivity.isFinishing());

        // Android connects it again, and the next tap saves the capture.
        connection.onServiceConnected(name, CaptureDevice.savingServiceForBinding().get().onBind(null));
        mActivity.onSaveButtonSelect();
        assertTrue(CaptureDevice.waitFor(() -> !LegacyGallery.paths().isEmpty()));
        // Only a save that succeeds finishes the screen.
        assertTrue(mActivity.isFinishing());
    }
}
