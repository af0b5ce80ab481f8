/*
 * Covers the presto memo flow from broadcast to stored memo. Each test sends PRESTO_MODE, runs the
 * PrestoModeLaunchingService intent the receiver queued, and builds PrestoMemoActivity from the
 * activity intent that service started. It then draws a stroke, taps the save button and looks for
 * a new memo in the Screen-off Memo category through CaptureDevice. The second test drops and
 * restores the saving service connection between two taps. It checks that a tap made while the
 * service is disconnected creates no memo, and that the next tap after reconnection does.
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

import com.lge.qmemoplus.App;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.quickmode.save.SavingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The lock-screen pen memo: START_PRESTOMEMO starts PrestoModeLaunchingService, which opens
 * PrestoMemoActivity; a stroke and the save button make a screen-off memo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class PrestoMemoTest {

    @Test
    public void penDetachOpensThePadAndTheStrokeIsSavedAsAMemo() {
        CaptureDevice.mountStorage();
        CaptureDevice.savingServiceForBinding();
        Application app = RuntimeEnvironment.getApplication();

        // setPackage keeps the broadcast inside this app; idling the main looper delivers it, so
        // the receiver runs before the started-service queue is read.
        app.sendBroadcast(new Intent(QuickModeActions.PRESTO_MODE).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and calls onStartCommand, which is what starts the activity.
        Robolectric.buildService(PrestoModeLaunchingService.class, serviceIntent).create().startCommand(0, 1);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickModeActions.ACTION_PRESTO_LAUNCH, launch.getAction());

        // The recorded intent is made explicit with setClass before the activity is built from it.
        PrestoMemoActivity activity = Robolectric.buildActivity(PrestoMemoActivity.class,
                launch.setClass(app, PrestoMemoActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // The app-level presto flag must read true once setup and the idle are done.
        assertTrue(((App) app).isPrestoModeLaunched());
        CaptureDevice.stroke(activity.findViewById(R.id.drawView));

        activity.findViewById(R.id.prestoSaveButton).performClick();
        // The save runs asynchronously; waitFor polls until the category holds a memo.
        assertTrue(CaptureDevice.waitFor(() -> !CaptureDevice.memosIn("Screen-off Memo").isEmpty()));

        Memo memo = CaptureDevice.memosIn("Screen-off Memo").get(0);
        // The new memo must have at least one stored path in MemoFacade.loadMemoPaths.
        assertFalse(new MemoFacade(app).loadMemoPaths(memo.getId()).isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSaveTappedWhileTheSavingServiceIsGoneWorksOnceItIsBack() {
        CaptureDevice.mountStorage();
        ServiceController<SavingService> service = CaptureDevice.savingServiceForBinding();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(QuickModeActions.PRESTO_MODE).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Robolectric.buildService(PrestoModeLaunchingService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        PrestoMemoActivity activity = Robolectric.buildActivity(PrestoMemoActivity.class,
                shadowOf(app).getNextStartedActivity().setClass(app, PrestoMemoActivity.class)).setup().get();
        // Waits until the activity has bound the saving service, so a recorded connection exists
        // for the test to drive by hand below.
        assertTrue(CaptureDevice.waitFor(() -> !shadowOf(app).getBoundServiceConnections().isEmpty()));
        CaptureDevice.stroke(activity.findViewById(R.id.drawView));

        // The saving service goes away, so this save cannot start and nothing is made.
        int memos = CaptureDevice.memosIn("Screen-off Memo").size();
        // Calling the activity's own ServiceConnection callbacks directly imitates the service
        // going away and coming back.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        ComponentName name = new ComponentName(app, SavingService.class);
        connection.onServiceDisconnected(name);
        activity.findViewById(R.id.prestoSaveButton).performClick();
        ShadowLooper.idleMainLooper();
        // Against the count taken before the tap, this tap must add no memo and must leave the
        // activity open.
        assertEquals(memos, CaptureDevice.memosIn("Screen-off Memo").size());
        assertFalse(activity.isFinishing());

        // Android connects it again, and the next tap saves the drawing.
        connection.onServiceConnected(name, service.get().onBind(null));
        // The reconnection passed the binder from the same controller's onBind; this tap must add
        // exactly one memo and finish the activity.
        activity.findViewById(R.id.prestoSaveButton).performClick();
        assertTrue(CaptureDevice.waitFor(() -> CaptureDevice.memosIn("Screen-off Memo").size() == memos + 1));
        assertTrue(activity.isFinishing());
    }
}
