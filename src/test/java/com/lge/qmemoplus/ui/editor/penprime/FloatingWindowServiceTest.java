/*
 * Drives FloatingWindowService with the start commands the system sends for pen detach and dock,
 * then checks the result through the windows it adds. Windows are found by reading
 * WindowManagerGlobal's private view list, which is process-wide, so tearDown removes every window
 * left behind. Each test begins with a cleared store, storage access granted and a freshly created
 * service controller. The service's effects are then checked through memo counts, popup windows,
 * layout flags, a saved drawing file, the clock listener reached by reflection and the activity it
 * starts.
 */
package com.lge.qmemoplus.ui.editor.penprime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.penprime.view.MinimizeView;
import com.lge.qmemoplus.ui.editor.penprime.view.ResizeView;
import com.lge.qmemoplus.ui.editor.penprime.view.RootView;
import com.lge.qmemoplus.ui.editor.penprime.view.TitleView;
import com.lge.qmemoplus.ui.editor.penprime.popup.EraserToolPopup;
import com.lge.qmemoplus.ui.editor.penprime.popup.PenToolPopup;
import com.lge.qmemoplus.ui.editor.penprime.popup.SavePopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The floating pen memo as Android reaches it: FloatingWindowService started with the pen event
 * that the system sends when the stylus leaves or enters its slot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class FloatingWindowServiceTest {

    /**
     * Both fields are replaced in setUp for every test.
     */
    private Application mApp;
    private ServiceController<FloatingWindowService> mController;

    /** Storage permissions and all-files access granted, external storage mounted with room. */
    public static void storageGranted(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The uid is mapped to this package so the AppOps mode set next applies to the app's own
        // uid and name.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Mounted state and an existing directory are both set, so calls that read or write
        // external storage find it in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        Environment.getExternalStorageDirectory().mkdirs();
        // The directory is given nonzero block stats, so a free-space check on it reports room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
    }

    @Before
    public void setUp() {
        // The store is reset before the service exists, so memo counts start from what this test
        // makes.
        StoreReset.reset();
        mApp = RuntimeEnvironment.getApplication();
        storageGranted(mApp);
        // Only create runs here; each test sends its own start commands.
        mController = Robolectric.buildService(FloatingWindowService.class).create();
    }

    @After
    public void tearDown() {
        for (View view : windows()) {
            // Removing with the immediate flag drops each view at once, so the next test starts
            // with no windows.
            WindowManagerGlobal.getInstance().removeView(view, true);
        }
    }

    private void penEvent(int event) {
        // Every pen event uses startId 1.
        Intent intent = new Intent(mApp, FloatingWindowService.class)
                .putExtra(FloatingWindowConstant.INTENT_EXTRA_PEN_EVENT, event);
        mController.withIntent(intent).startCommand(0, 1);
        idle();
    }

    private static List<View> windows() {
        // The result is a copy, so callers may remove windows while iterating over it.
        List<View> views = new ArrayList<>();
        try {
            Field field = WindowManagerGlobal.class.getDeclaredField("mViews");
            field.setAccessible(true);
            // WindowManagerGlobal keeps its views in a private field; reading it lists every
            // window the service added.
            views.addAll((List<View>) field.get(WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of looking like an empty screen.
            throw new AssertionError(e);
        }
        return views;
    }

    private static <T extends View> T window(Class<T> type) {
        for (View view : windows()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        // Null means no window of that type is showing; when several match, the first added is
        // returned.
        return null;
    }

    private static void idle() {
        // Ten rounds of running the main looper and then sleeping 10 ms of real time let work from
        // other threads post back and be handled.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
    }

    private static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        int n = 30;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // A 30-event diagonal from (40, 40) to (156, 127), moving 4 pixels right and 3 down
            // per event.
            MotionEvent e = MotionEvent.obtain(t, t + 16L * i, action, 40 + 4 * i, 40 + 3 * i, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    private List<Memo> memos() {
        // Counts are compared before and after an action, so the result only needs to be
        // consistent between calls.
        return new MemoFacade(mApp).getMemos(AccountManager.getAccount(), 1);
    }

    @Test
    public void penOutOpensThePadAndWhatIsDrawnIsSavedAsAMemo() {
        // Detaching the pen must add the pad, the title bar and the resize handle as separate
        // windows.
        penEvent(FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED);
        RootView pad = window(RootView.class);
        TitleView title = window(TitleView.class);
        assertNotNull(pad);
        assertNotNull(title);
        assertNotNull(window(ResizeView.class));

        stroke(pad.findViewById(R.id.drawView));
        // Counted after the stroke, so only the save can add a memo.
        int before = memos().size();

        // No default place is set yet: the save popup asks, and its first row saves a memo.
        title.findViewById(R.id.btn_save).performClick();
        SavePopup popup = window(SavePopup.class);
        assertNotNull(popup);
        popup.findViewById(R.id.save_to_qmemoplus).performClick();
        ShadowLooper.idleMainLooper();

        // Picking a row closes the save popup as well as saving.
        assertNull(window(SavePopup.class));
        assertEquals(before + 1, memos().size());
    }

    @Test
    public void titleButtonsOpenThePopupsAndSeeThroughLetsTouchesPass() {
        penEvent(FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED);
        TitleView title = window(TitleView.class);
        RootView pad = window(RootView.class);

        // The pen button opens the pen popup on the first tap.
        title.findViewById(R.id.btn_pen).performClick();
        idle();
        assertNotNull(window(PenToolPopup.class));

        // The first eraser tap only takes the eraser; the second opens its popup in place of the pen's.
        title.findViewById(R.id.btn_eraser).performClick();
        idle();
        assertNull(window(EraserToolPopup.class));
        title.findViewById(R.id.btn_eraser).performClick();
        idle();
        assertNotNull(window(EraserToolPopup.class));
        assertNull(window(PenToolPopup.class));

        // The see-through button toggles FLAG_NOT_TOUCHABLE on the pad's layout params: set after
        // one tap, cleared after the next.
        title.findViewById(R.id.btn_transl).performClick();
        idle();
        int flags = ((WindowManager.LayoutParams) pad.getLayoutParams()).flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        title.findViewById(R.id.btn_transl).performClick();
        idle();
        flags = ((WindowManager.LayoutParams) pad.getLayoutParams()).flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void savingAnEmptyPadMakesNoMemo() {
        penEvent(FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED);
        // The save preference is set to 0 before the tap, and the memo count must stay the same
        // because nothing was drawn.
        android.preference.PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putInt("pop_memo_save", 0).commit();
        int before = memos().size();
        window(TitleView.class).findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, memos().size());
    }

    @Test
    public void anAlarmMinimizesThePadAndTheIconBringsItBack() throws Exception {
        penEvent(FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED);
        ClockNotificationListener listener = clockListener();

        // Another app's notification changes nothing.
        listener.onNotificationPosted(notification("message"));
        ShadowLooper.idleMainLooper();
        assertNull(window(MinimizeView.class));

        // Only a notification whose TYPE extra is "alarm" swaps the pad for the minimize icon.
        listener.onNotificationPosted(notification("alarm"));
        ShadowLooper.idleMainLooper();
        MinimizeView icon = window(MinimizeView.class);
        assertNotNull(icon);
        assertNull(window(RootView.class));

        // Tapping the icon removes it and adds the pad back.
        icon.findViewById(R.id.minimizeIcon).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(window(MinimizeView.class));
        assertNotNull(window(RootView.class));
    }

    @Test
    public void aPadHiddenThenMinimizedComesBackVisibleFromTheIcon() throws Exception {
        penEvent(FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED);
        // Pen in and out for a while (TEMP_ACTION 1), with an alarm while the pad is hidden.
        mController.withIntent(new Intent(mApp, FloatingWindowService.class).putExtra("TEMP_ACTION", 1)
                .putExtra(FloatingWindowConstant.INTENT_EXTRA_PEN_EVENT,
                        FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DOCKED)).startCommand(0, 2);
        // The pad is hidden by a docked event carrying TEMP_ACTION 1, then the alarm arrives while
        // it is hidden.
        idle();
        clockListener().onNotificationPosted(notification("alarm"));
        ShadowLooper.idleMainLooper();
        // Each start command uses a new startId, here 2 and then 3.
        mController.withIntent(new Intent(mApp, FloatingWindowService.class).putExtra("TEMP_ACTION", 1)
                .putExtra(FloatingWindowConstant.INTENT_EXTRA_PEN_EVENT,
                        FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED)).startCommand(0, 3);
        idle();

        window(MinimizeView.class).findViewById(R.id.minimizeIcon).performClick();
        ShadowLooper.idleMainLooper();
        // Both the pad and the title bar must come back visible, not just present.
        assertEquals(View.VISIBLE, window(RootView.class).getVisibility());
        assertEquals(View.VISIBLE, window(TitleView.class).getVisibility());
    }

    @Test
    public void penInWhileThePadRestartsAfterAResolutionChangeKeepsItClosed() {
        penEvent(FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED);
        // The resolution-switch broadcast makes the pad restart; the dock then arrives while it
        // does.
        mApp.sendBroadcast(new Intent(FloatingWindowConstant.ACTION_RESOLUTION_SWITCH));
        ShadowLooper.idleMainLooper();

        penEvent(FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DOCKED);
        // Two seconds of looper time let delayed tasks run, so a pad reopened late would still
        // show up here.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void theHandleResizesThePadWithinItsMinimum() {
        penEvent(FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED);
        RootView pad = window(RootView.class);
        View handle = window(ResizeView.class).findViewById(R.id.resizeHandler);
        int width = ((WindowManager.LayoutParams) pad.getLayoutParams()).width;
        // The smallest width the pad may shrink to, read from resources.
        int minWidth = mApp.getResources().getDimensionPixelSize(R.dimen.penprime_min_window_width);

        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
        ShadowLooper.idleMainLooper();
        // Dragging the handle from x 300 to 250 narrows the pad by exactly the 50 pixels moved.
        assertEquals(width - 50, ((WindowManager.LayoutParams) pad.getLayoutParams()).width);

        // A drag far past the left edge must stop at the minimum width rather than go below it.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, -5000, 300, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, -5000, 300, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(minWidth, ((WindowManager.LayoutParams) pad.getLayoutParams()).width);
    }

    @Test
    public void penInClosesThePadAndKeepsTheDrawingForNextTime() {
        penEvent(FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED);
        stroke(window(RootView.class).findViewById(R.id.drawView));

        penEvent(FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DOCKED);
        assertTrue(windows().isEmpty());
        // On dock the drawing is written to a file whose path is kept in preferences.
        String kept = new com.lge.qmemoplus.utils.data.PreferenceManager(mApp)
                .getData(FloatingWindowConstant.PREF_KEY_DRAWING_TEMP, FloatingWindowConstant.PREF_NO_DRAWING);
        assertTrue(new java.io.File(kept).exists());

        penEvent(FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED);
        assertNotNull(window(RootView.class));
        // Detaching again reopens the pad and deletes the kept file after loading it.
        assertFalse(new java.io.File(kept).exists());
    }

    @Test
    public void withoutStorageAccessThePenOpensThePermissionScreenInstead() {
        // Turning all-files access to errored overrides the grant made in setUp.
        mApp.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), mApp.getPackageName(), AppOpsManager.MODE_ERRORED);
        penEvent(FloatingWindowConstant.EXTRA_ACCESSORY_PEN_DETACHED);
        assertTrue(windows().isEmpty());
        // Instead of a window, the pen event starts the permission activity with the expected
        // action and reason code.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.action.OPEN_PERMISSION_ACTIVITY", started.getAction());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(10500, started.getIntExtra("REQUEST_REASON", 0));
    }

    private ClockNotificationListener clockListener() throws Exception {
        // The listener sits two private fields deep: the service's floating window, then that
        // window's clock listener.
        Field windowField = FloatingWindowService.class.getDeclaredField("mFloatingWindow");
        windowField.setAccessible(true);
        Object window = windowField.get(mController.get());
        Field listenerField = FloatingWindow.class.getDeclaredField("mClockListener");
        listenerField.setAccessible(true);
        return (ClockNotificationListener) listenerField.get(window);
    }

    private StatusBarNotification notification(String type) {
        // A notification on channel "clock" whose only extra is TYPE, the field the listener
        // reads.
        Notification notification = new Notification.Builder(mApp, "clock").build();
        Bundle extras = new Bundle();
        extras.putString("TYPE", type);
        notification.extras = extras;
        // Posted from the clock package with id 1, no tag, the current user and a post time of 0.
        return new StatusBarNotification("com.lge.clock", "com.lge.clock", 1, null, 0, 0, notification,
                UserHandle.CURRENT, null, 0L);
    }
}
