/*
 * Runs the memo app's locked-memo flow and the PrivacyLock helpers under Robolectric. Each test
 * starts from a reset store on mounted external storage. The helpers save a locked memo, can
 * register the lock app's confirm screen, launch MainActivity and pick the overflow entry; the
 * test then checks the intent started for a result and feeds back an answer. The last two tests
 * call PrivacyLock's static helpers directly, against a fake installed package and a fake
 * lock-type provider.
 */
package com.lge.privacylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.lge.privacylock.util.PrivacyLock;
import com.lge.qmemoplus.OtherAppProvider;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.ui.main.MainActivity;
import com.lge.qmemoplus.ui.main.MainFragment;
import com.lge.qmemoplus.ui.menu.MenuActionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Locked memos open only after the device's privacy lock app confirms: the app asks it with
 * CONFIRM_LOCK (or its confirm screen by class name on older lock apps) and waits for the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyLockTest {
    /**
     * The Robolectric application that every helper and test here uses for package, provider and
     * activity setup.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The lock app's provider on the device: which lock is set. */
    public static class LockAppProvider extends OtherAppProvider {
        /**
         * Static so a test can set it before PrivacyLock queries the provider; null yields a
         * cursor with no rows, any other value yields exactly one row.
         */
        static String sLockType;

        /**
         * Ignores the uri, projection, selection and sort and always answers with the single
         * lock_type column.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"lock_type"});
            if (sLockType != null) {
                cursor.addRow(new Object[] {sLockType});
            }
            return cursor;
        }
    }

    @Before
    public void setUp() {
        // Clears saved memos and categories so each test sees only the memo it saves itself.
        StoreReset.reset();
        // Storage permissions and a mounted state are granted up front so saving a memo to
        // external storage does not stop at a permission or mount check.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage path so free-space queries there return
        // non-zero values instead of failing.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
    }

    /** The device's lock app with its confirm screen answering CONFIRM_LOCK. */
    private void installLockApp() {
        // The same package and component that the older-lock-app test expects the app to name
        // directly when no activity answers the action.
        ComponentName confirm = new ComponentName("com.lge.privacylock",
                "com.lge.privacylock.ConfirmLockActivity");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(confirm);
        IntentFilter filter = new IntentFilter(PrivacyLock.ACTION_CONFIRM_LOCK);
        // The DEFAULT category is needed because an implicit startActivity only resolves to
        // activities whose filter declares it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(confirm, filter);
    }

    /**
     * Returns the id that saveMemo hands back; the memo sits in a default category and is flagged
     * locked with 1.
     */
    private long lockedMemo(String text) {
        long category = CategoryUtils.makeDefaultCategory(mApp, "My memos");
        Memo memo = MemoConstruct.getDefaultMemo(mApp);
        memo.setCategoryId(category);
        memo.setDesc(text);
        memo.setIsLocked(1);
        return new MemoFacade(mApp).saveMemo(memo);
    }

    /**
     * Polls for up to 60 seconds, letting 20 ms of main-looper time pass and sleeping 20 ms per
     * round so background work can post its results; an interrupt ends the wait with false.
     */
    private static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // Checks once more after the loop, so a condition that turns true on the last round still
        // counts.
        return condition.getAsBoolean();
    }

    /**
     * setup() drives the activity through create, start, resume and visible; the 100 ms idle then
     * runs work the activity posted while starting.
     */
    private MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(mApp, MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    /** "Show locked memos" in the overflow menu. */
    private ShadowActivity.IntentForResult showLockedMemos(MainActivity activity) {
        // The provider behind the MENU button builds the overflow, so it is fetched before the tap
        // hands it the screen's counts.
        MenuActionProvider provider = (MenuActionProvider) shadowOf(activity).getOptionsMenu()
                .findItem(R.id.menu_button).getActionProvider();
        // the tap on MENU hands the provider the screen's counts; it fills the overflow with them
        android.view.MenuItem button = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_button);
        assertTrue(button.isVisible());
        activity.onOptionsItemSelected(button);
        android.view.SubMenu overflow = new org.robolectric.fakes.RoboSubMenu(activity);
        // A RoboSubMenu stands in for the real popup; onPrepareSubMenu fills it the way the
        // overflow would be filled when shown.
        provider.onPrepareSubMenu(overflow);
        android.view.MenuItem item = overflow.findItem(7);
        assertTrue(item != null && item.isVisible());
        provider.onMenuItemClick(item);
        // The tap is expected to start the lock confirmation for a result; this returns that
        // request and consumes it, so every ask needs a fresh call.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void lockedMemosShowOnlyAfterTheLockAppConfirms() {
        lockedMemo("secret plan");
        installLockApp();
        MainActivity activity = startMain();
        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);

        // First ask: it must be the implicit CONFIRM_LOCK action aimed at the lock app's package,
        // since installLockApp registered a screen for it.
        ShadowActivity.IntentForResult ask = showLockedMemos(activity);
        assertEquals(PrivacyLock.ACTION_CONFIRM_LOCK, ask.intent.getAction());
        assertEquals("com.lge.privacylock", ask.intent.getPackage());
        // The lock app says no: the locked memos stay hidden.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // After the cancel and a 200 ms idle the fragment is expected back in view status 0.
        assertEquals(0, fragment.getViewStatus());

        // A second ask is needed because the first request was consumed when its result was
        // delivered.
        ask = showLockedMemos(activity);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        // Confirming loads the locked memos off the main thread, so the test polls until status 5
        // shows exactly the one saved memo.
        assertTrue(waitFor(() -> fragment.getViewStatus() == 5 && fragment.getItemCount() == 1));
    }

    @Test
    public void anOlderLockAppIsAskedByItsConfirmScreensName() {
        lockedMemo("secret plan"); // the overflow offers "show locked memos" only when one is locked
        // installLockApp is skipped, so nothing answers CONFIRM_LOCK and the app must name the
        // confirm screen's component itself.
        MainActivity activity = startMain();
        ShadowActivity.IntentForResult ask = showLockedMemos(activity);
        assertEquals(new ComponentName("com.lge.privacylock",
                "com.lge.privacylock.PublicConfirmLockActivity"), ask.intent.getComponent());
        // The request code is checked along with the component because the result is matched to
        // this request by it.
        assertEquals(10006, ask.requestCode);
    }

    /** An app on the device that declares the memory tier its lock feature needs. */
    private void installAppNeedingTier(String packageName, String label, String tier) {
        // The tier is stored as string meta-data under the lock-condition key of the installed
        // package's ApplicationInfo; the label is set non-localized so it comes back as given.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.lge.privacylock.condition", tier);
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    @Test
    public void anAppGetsItsLockNameOnlyWhenTheDeviceMeetsTheTierItDeclares() {
        // the phone reports the mid-high memory tier
        installAppNeedingTier("com.example.notes", "Notes", "MID");
        installAppNeedingTier("com.example.vault", "Vault", "PREMIUM");
        // Notes declares MID and gets its label back, while Vault declares PREMIUM and gets null.
        assertEquals("Notes", PrivacyLock.getAppNameIfSupportLockFeature(mApp, "com.example.notes"));
        assertNull(PrivacyLock.getAppNameIfSupportLockFeature(mApp, "com.example.vault"));
    }

    @Test
    public void aLockCountsAsSetOnlyWhenTheLockAppHoldsOneOtherThanNone() {
        // Registers the fake provider under the lock app's authority, which existLock queries.
        Robolectric.setupContentProvider(LockAppProvider.class, "com.lge.privacylock");
        LockAppProvider.sLockType = null;
        // With no row there is no lock; the value None also counts as no lock, and only a real
        // type such as PIN counts as set.
        assertFalse(PrivacyLock.existLock(mApp));
        LockAppProvider.sLockType = "None";
        assertFalse(PrivacyLock.existLock(mApp));
        LockAppProvider.sLockType = "PIN";
        assertTrue(PrivacyLock.existLock(mApp));
    }
}
