/*
 * Runs QuickModeLaunchingService with an enabled next-capture package installed and bound to an
 * in-process Messenger that reports scroll capture as on. The chooser window is found among the
 * window manager's views and its entries are clicked. setUp mounts storage, binds SavingService,
 * puts a browser task in front and records every local stop broadcast in mLocal. It then starts
 * the service with the toggle action and drains the main looper, so the chooser is already showing
 * when each test begins. Each test checks what a choice leads to: the service stopping itself,
 * whether a stop broadcast is sent and with which flag, and which service starts next.
 */
package com.lge.qmemoplus.quickmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.popani.PopAniService;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The capture-mode chooser: when the next-capture app answers the launching service, the chooser
 * offers the capture modes and each choice runs its branch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CaptureModeChooserTest {

    private Application mApp;
    /**
     * Kept from setUp so each test can ask the service's shadow whether it stopped itself.
     */
    private ServiceController<QuickModeLaunchingService> mService;
    /**
     * Holds every INTERNAL_ACTION_STOP intent sent through LocalBroadcastManager during a test; an
     * empty list means the capture screen was never told to close.
     */
    private final List<Intent> mLocal = new ArrayList<>();

    /**
     * The next-capture app: keeps the client that registers (18) and answers its value request
     * (38) with whether scroll capture is possible for the app in front.
     */
    private static Messenger nextCapture(int mode) {
        // The Handler runs on the main looper, so its replies are delivered only when the test
        // idles that looper, as setUp and each test do after acting.
        return new Messenger(new Handler(Looper.getMainLooper()) {
            // Held per Messenger; until a register message has arrived, value requests are ignored
            // rather than answered.
            private Messenger mClient;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 18) {
                    mClient = msg.replyTo;
                } else if (msg.what == 38 && mClient != null) {
                    try {
                        // The reply sends the same what code back with the mode in arg1, so
                        // passing MODE_ON makes the app in front look scroll-capturable to the
                        // launching service.
                        mClient.send(Message.obtain(null, 38, mode, 0));
                    } catch (RemoteException e) {
                        // A failed send becomes a test failure instead of being silently dropped.
                        throw new AssertionError(e);
                    }
                }
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        // These steps come before the service start at the end of setUp, so the launch it runs
        // already sees mounted storage, a bindable SavingService and a front app.
        CaptureDevice.mountStorage();
        CaptureDevice.savingServiceForBinding();
        CaptureDevice.densityFromDisplay();
        CaptureDevice.frontApp("com.example.browser", "com.example.browser.Main");
        mApp = RuntimeEnvironment.getApplication();
        // Together with applicationInfo carrying the same package name and the enabled flag, this
        // lets package manager lookups by the next-capture name find an installed, enabled app.
        PackageInfo info = new PackageInfo();
        info.packageName = QuickModeConstants.PACKAGE_NEXTCAPTURE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        shadowOf(mApp.getPackageManager()).installPackage(info);
        // Any bindService with exactly this intent (action plus package) gets the Messenger's
        // binder under the given component, so the launching service talks to nextCapture
        // in-process.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(QuickModeConstants.ACTION_BIND_NEXTCAPTURE).setPackage(info.packageName),
                new ComponentName(info.packageName, "LaunchModeService"),
                nextCapture(QuickModeLaunchingService.MODE_ON).getBinder());
        // Registered before the service starts, so a stop broadcast sent during the launch is
        // captured too.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mLocal.add(intent);
            }
        }, new IntentFilter(QuickModeActions.INTERNAL_ACTION_STOP));

        Intent start = new Intent(QuickModeActions.TOGGLE_QUICKMODE)
                .setClass(mApp, QuickModeLaunchingService.class);
        // startCommand(0, 1) delivers start id 1 with no flags; idling the main looper afterwards
        // runs the posted work, including the Messenger exchange, so the chooser is shown before
        // any test runs.
        mService = Robolectric.buildService(QuickModeLaunchingService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks every view root that WindowManagerGlobal holds; null means no chooser window is
     * attached, which the tests use to confirm it was dismissed.
     */
    private View shownChooser() {
        for (View view : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof LaunchModeChooserView && view.isAttachedToWindow()) {
                return view;
            }
        }
        return null;
    }

    /** The started service whose action or class matches, among all the app started. */
    private Intent startedService(String actionOrClass) {
        Intent intent;
        // getNextStartedService removes each intent it returns, so intents skipped here are gone
        // for later calls; null comes back once nothing left matches.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (actionOrClass.equals(intent.getAction()) || (intent.getComponent() != null
                    && actionOrClass.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Standard capture keeps the capture screen that is already open: the chooser closes and the
     * service stops itself, but no stop broadcast is sent.
     */
    @Test
    public void chooserOffersTheModesAndTheCurrentScreenKeepsTheCapture() {
        // The capture screen is open beneath the chooser.
        assertEquals(QuickModeActions.ACTION_SYSTEM_CAPTURE_LAUNCH,
                shadowOf(mApp).getNextStartedActivity().getAction());
        View chooser = shownChooser();
        assertNotNull(chooser);
        assertTrue(chooser.findViewById(R.id.standard_capture).isEnabled());
        assertTrue(chooser.findViewById(R.id.full_screen).isEnabled());

        chooser.findViewById(R.id.standard_capture).performClick();
        // Idling after the click runs whatever the click posted before the checks.
        ShadowLooper.idleMainLooper();

        assertNull(shownChooser());
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
        assertTrue(mLocal.isEmpty());
    }

    /**
     * The full-screen entry hands over to the next-capture app: exactly one stop broadcast,
     * flagged for next capture, and a service start aimed at that package.
     */
    @Test
    public void extendedCloseTheScreenAndHandsOverToNextCapture() throws Exception {
        // Starts left over from setUp are cleared so startedService only sees what the click
        // started.
        shadowOf(mApp).clearStartedServices();
        shownChooser().findViewById(R.id.full_screen).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, mLocal.size());
        assertTrue(mLocal.get(0).getBooleanExtra(QuickModeActions.EXTRA_NEXT_CAPTURE, false));
        Intent handOver = startedService(QuickModeConstants.ACTION_START_NEXTCAPTURE);
        assertEquals(QuickModeConstants.PACKAGE_NEXTCAPTURE, handOver.getComponent().getPackageName());
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
    }

    /**
     * The GIF entry closes the screen with a stop broadcast that is not flagged for next capture,
     * and starts PopAniService with event 0.
     */
    @Test
    public void gifCaptureClosesTheScreenAndStartsTheRecorder() {
        shadowOf(mApp).clearStartedServices();
        // a mid-high memory tier phone's chooser shows the GIF entry beside the capture modes
        View gif = shownChooser().findViewById(R.id.gif_capture);
        assertNotNull(gif);
        assertTrue(gif.isShown());
        gif.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, mLocal.size());
        // The default of true makes this fail if the extra is missing, so the extra must be
        // present and false.
        assertFalse(mLocal.get(0).getBooleanExtra(QuickModeActions.EXTRA_NEXT_CAPTURE, true));
        Intent recorder = startedService(PopAniService.class.getName());
        // The default of -1 separates a missing extra from the expected event 0.
        assertEquals(0, recorder.getIntExtra(QuickModeConstants.INTENT_EXTRA_POPANI_EVENT, -1));
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
    }

    @Test
    public void cancelBroadcastDismissesTheChooser() {
        assertNotNull(shownChooser());
        // Sent as an ordinary app broadcast, not through LocalBroadcastManager, so mLocal does not
        // see it.
        mApp.sendBroadcast(new Intent(QuickModeActions.ACTION_CANCEL_LAUNCH_CHOOSER));
        ShadowLooper.idleMainLooper();

        assertNull(shownChooser());
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
        assertTrue(mLocal.isEmpty());
    }

    /**
     * A second launch that names another app's picture through imagePath must leave that picture
     * alone; the provider's mDeleted count has to stay 0.
     */
    @Test
    public void anotherAppsPictureNamedByTheLaunchIsKept() {
        OtherModuleCaptureTest.GalleryWithAnotherAppsPicture gallery = Robolectric.setupContentProvider(
                OtherModuleCaptureTest.GalleryWithAnotherAppsPicture.class, MediaStore.AUTHORITY);
        Intent start = new Intent(QuickModeActions.TOGGLE_QUICKMODE)
                .setClass(mApp, QuickModeLaunchingService.class)
                .putExtra("imagePath", "content://media/external/images/media/7");
        Robolectric.buildService(QuickModeLaunchingService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(0, gallery.mDeleted);
    }
}
