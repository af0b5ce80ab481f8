/*
 * Sends quick mode and presto broadcasts to this app and checks what QuickModeReceiver does: which
 * service it starts, which local stop broadcast it sends and which wakeup it broadcasts. The
 * receiver keeps the time of the last accepted broadcast in a static AtomicLong, sReceviedTime,
 * and drops any broadcast that arrives within a second of it. For that reason setUp resets the
 * value by reflection, and tests call setUp again between broadcasts. The App flags for quick mode
 * and presto mode are set by hand and cleared at the end of each test that sets them.
 */
package com.lge.qmemoplus.quickmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lge.qmemoplus.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * QuickModeReceiver as Android reaches it: broadcasts matched by the manifest's filter.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickModeReceiverTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The last accepted time is static; each test starts as if no broadcast came before.
        lastAccepted(0);
    }

    /**
     * Writes the receiver's private static sReceviedTime by reflection; with 0, any current time
     * is more than a second later, so the next broadcast passes the throttle.
     */
    private static void lastAccepted(long time) throws Exception {
        Field field = QuickModeReceiver.class.getDeclaredField("sReceviedTime");
        field.setAccessible(true);
        ((AtomicLong) field.get(null)).set(time);
    }

    /**
     * Targets the app's package so the manifest receiver gets the broadcast, then idles the main
     * looper so onReceive runs before any check.
     */
    private void broadcast(Intent intent) {
        intent.setPackage(mApp.getPackageName());
        mApp.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Registers a local receiver that appends each matching action to the returned list; nothing
     * here unregisters it, so the list keeps growing across later broadcasts in the same test.
     */
    private List<String> collectLocal(String action) {
        List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return got;
    }

    @Test
    public void qButtonStartsTheLaunchingServiceWithTheExtras() {
        broadcast(new Intent(QuickModeActions.TOGGLE_QUICKMODE)
                .putExtra(QuickModeActions.EXTRA_LAUNCHED_MODE, QuickModeActions.LAUNCHED_BY_HOTKEY)
                .putExtra("display_id", 0));

        // The started service must be QuickModeLaunchingService, with the broadcast's action and
        // display_id passed through.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(QuickModeLaunchingService.class.getName(), started.getComponent().getClassName());
        assertEquals(QuickModeActions.TOGGLE_QUICKMODE, started.getAction());
        assertEquals(0, started.getIntExtra("display_id", -1));
    }

    @Test
    public void aBroadcastWithinASecondOfTheLastAcceptedIsDropped() throws Exception {
        // Last accepted 200 ms ago, which is inside the one-second window, so the receiver starts
        // nothing.
        lastAccepted(System.currentTimeMillis() - 200);
        broadcast(new Intent(QuickModeActions.TOGGLE_CAPTUREPLUS));
        assertNull(shadowOf(mApp).getNextStartedService());

        // More than a second after the last accepted one, the next is taken.
        lastAccepted(System.currentTimeMillis() - 1100);
        // 1100 ms ago is past the window, so this broadcast starts the launching service.
        broadcast(new Intent(QuickModeActions.TOGGLE_CAPTUREPLUS));
        assertEquals(QuickModeLaunchingService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startWhileLaunchedIsRefusedAndToggleStopsOrRestarts() throws Exception {
        ((App) mApp).setQuickModeLaunched(0, true);
        // Quick mode is marked launched on display 0, and the stop collector starts empty.
        List<String> stops = collectLocal(QuickModeActions.INTERNAL_ACTION_STOP);

        // START while already launched is refused outright: no service starts and no stop is sent.
        broadcast(new Intent(QuickModeActions.START_QUICKMODE));
        assertNull(shadowOf(mApp).getNextStartedService());
        assertTrue(stops.isEmpty());

        // Running on the main display, a toggle from the cover display stops and restarts.
        setUp();
        // display_id 1 differs from the launched display 0, so the receiver sends a stop and
        // starts the launching service again; the extra idle runs anything the receiver posted.
        broadcast(new Intent(QuickModeActions.TOGGLE_QUICKMODE).putExtra("display_id", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, stops.size());
        assertEquals(QuickModeLaunchingService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        // A toggle from the same display only stops.
        setUp();
        // Same display 0: the stop count rises to 2 and no service starts.
        broadcast(new Intent(QuickModeActions.TOGGLE_QUICKMODE).putExtra("display_id", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(2, stops.size());
        assertNull(shadowOf(mApp).getNextStartedService());
        ((App) mApp).setQuickModeLaunched(0, false);
    }

    @Test
    public void prestoStartsItsServiceAndAPenDetachWakesARunningOne() throws Exception {
        // With presto mode not launched, PRESTO_MODE starts PrestoModeLaunchingService.
        broadcast(new Intent(QuickModeActions.PRESTO_MODE));
        assertEquals(PrestoModeLaunchingService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        ((App) mApp).setPrestoModeLaunched(true);
        // Resets the throttle so the next broadcast, sent right after, is not dropped.
        setUp();
        broadcast(new Intent(QuickModeActions.PRESTO_MODE)
                .putExtra(QuickModeActions.PRESTO_LAUNCHED_PATH, QuickModeActions.LAUNCHED_BY_DETACHING_PEN));
        // A pen detach while presto mode runs starts no service; the last broadcast sent must be
        // PRESTO_ACTION_WAKEUP.
        assertNull(shadowOf(mApp).getNextStartedService());
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        assertEquals(QuickModeActions.PRESTO_ACTION_WAKEUP, sent.get(sent.size() - 1).getAction());
        ((App) mApp).setPrestoModeLaunched(false);
    }
}
