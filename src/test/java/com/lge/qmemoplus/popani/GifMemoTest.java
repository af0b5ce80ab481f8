package com.lge.qmemoplus.popani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.quickmode.CaptureDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.util.function.BooleanSupplier;

/**
 * GIF memo: PopAniService records the frames of a screen area into a GIF, opens the GIF editor,
 * and the editor saves the drawn-on GIF to the gallery folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class GifMemoTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("emulated");
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mApp.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), mApp.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(mApp.getPackageManager()).setPackagesForUid(mApp.getApplicationInfo().uid, mApp.getPackageName());
        // The legal notice was accepted with "do not show again" on an earlier run.
        mApp.getSharedPreferences("ILLEGAL_GUIDE", Context.MODE_PRIVATE).edit()
                .putBoolean(InitGuidePopUp.SHAREDPREF_KEY_INIT_GUIDE, true).commit();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    private static <T extends View> T window(Class<T> type) {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(view) && view.isAttachedToWindow()) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static String header(File file) throws Exception {
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(6, in.read(head));
        }
        return new String(head, "US-ASCII");
    }

    /** Starts the GIF capture (PopAniService, event 0) and waits for its record window. */
    private void openRecordWindow() throws InterruptedException {
        Intent start = new Intent(mApp, PopAniService.class).putExtra(PopAniService.INTENT_EXTRA_POPANI_EVENT, 0);
        Robolectric.buildService(PopAniService.class, start).create().startCommand(0, 1);
        assertTrue(waitFor(() -> window(PopAniRecordView.class) != null));
    }

    /** Taps record in a new record window and lets a second of frames go by. */
    private void startRecording() throws InterruptedException {
        openRecordWindow();
        window(PopAniRecordView.class).findViewById(R.id.recordview).performClick();
        assertTrue(waitFor(() -> window(PopAniTimeView.class) != null));
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recordedAreaBecomesAGifThatTheEditorSaves() throws Exception {
        // Start recording, let a second of frames go by, then stop.
        startRecording();
        window(PopAniRecordView.class).findViewById(R.id.recordview).performClick();
        assertTrue(waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null));

        Intent editor = shadowOf(mApp).getNextStartedActivity();
        assertEquals(GifEditorActivity.class.getName(), editor.getComponent().getClassName());
        File gif = new File(editor.getStringExtra(PopAniConstant.EXTRA_GIF_EDITOR_GIF_PATH));
        assertTrue(gif.length() > 0);
        assertEquals("GIF89a", header(gif));

        GifEditorActivity activity = Robolectric.buildActivity(GifEditorActivity.class, editor).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_edit).performClick();
        ShadowLooper.idleMainLooper();
        CaptureDevice.stroke(activity.findViewById(R.id.gif_draw_view));
        activity.onSaveButtonSelect();
        assertTrue(waitFor(activity::isFinishing));

        // The drawing is merged into every frame and encoded again into a new GIF.
        File[] saved = new File(GifSaveUtils.makeGifTargetDir(mApp)).listFiles();
        assertEquals(1, saved.length);
        assertEquals("GIF89a", header(saved[0]));
        assertNotNull(shadowOf(mApp).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().orElse(null));
    }

    /** The "Storage full" popup is on screen with its title, message and icon, and its OK closes it. */
    public static void storageFullShowsAndOkClosesIt(Context context) {
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup != null && popup.isShowing());
        TextView title = popup.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
        assertEquals(context.getString(R.string.storage_full), title.getText().toString());
        TextView message = popup.findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.not_enough_internal_storage), message.getText().toString());
        assertNotNull(((ImageView) popup.findViewById(android.R.id.icon)).getDrawable());

        popup.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
    }

    @Test
    public void recordWithTooLittleFreeSpaceShowsStorageFullAndRecordsNothing() throws Exception {
        openRecordWindow();

        // The storage fills up (400 KB left, under the 100 MB a recording needs) before the record tap.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100, 100);
        window(PopAniRecordView.class).findViewById(R.id.recordview).performClick();
        ShadowLooper.idleMainLooper();

        storageFullShowsAndOkClosesIt(mApp);

        // Nothing is recorded: the button still offers to start, no recording time shows and no GIF editor opens.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(mApp.getString(R.string.gif_capture),
                window(PopAniRecordView.class).findViewById(R.id.recordview).getContentDescription().toString());
        assertNull(window(PopAniTimeView.class));
        assertNull(shadowOf(mApp).peekNextStartedActivity());
    }

    @Test
    public void stopEndsTheRecordingEvenWhenTheStorageHasFilledUp() throws Exception {
        startRecording();

        // The storage fills up while recording; the stop tap still ends it and opens the editor
        // within a few seconds, long before the 15 second limit.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100, 100);
        window(PopAniRecordView.class).findViewById(R.id.recordview).performClick();
        long deadline = System.currentTimeMillis() + 5000;
        while (shadowOf(mApp).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        Intent editor = shadowOf(mApp).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(GifEditorActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void editorOpenedOnAGifThatIsGoneClosesWithoutACrash() {
        Intent editor = new Intent(mApp, GifEditorActivity.class)
                .putExtra(PopAniConstant.EXTRA_GIF_EDITOR_GIF_PATH, new File(mApp.getCacheDir(), "gone.gif").getPath())
                .putExtra(PopAniConstant.EXTRA_GIF_EDITOR_JOB_UID, "1");
        GifEditorActivity activity = Robolectric.buildActivity(GifEditorActivity.class, editor).setup().get();
        assertTrue(activity.isFinishing());
    }
}
