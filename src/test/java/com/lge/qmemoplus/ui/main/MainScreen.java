package com.lge.qmemoplus.ui.main;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.MemoStoreTest;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the main screen tests: memos in the store, the screen started as Android does. */
final class MainScreen {
    private MainScreen() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh store with storage granted and the first-run notices already passed. */
    static void freshStore() {
        StoreReset.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // mounted external storage with free space, as a device has
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
                1_000_000, 500_000, 500_000);
    }

    static long category(String originalName) {
        return CategoryUtils.makeDefaultCategory(context(), originalName);
    }

    static long memo(long categoryId, String text, long createdTime) {
        Memo memo = MemoConstruct.getDefaultMemo(context());
        memo.setCategoryId(categoryId);
        memo.setObjectOrder("T");
        memo.setCreatedTime(createdTime);
        memo.setModifiedTime(createdTime);
        return MemoStoreTest.save(context(), memo, text);
    }

    static ActivityController<MainActivity> start(Intent intent) {
        intent.setClass(context(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        controller.setup();
        // the first frames pass, as they do on a device before the app's 200 ms start-up work
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return controller;
    }

    /**
     * Picks an item of the action bar's overflow (the MENU button's action provider) as a user
     * does: the activity handles the MENU tap, the provider fills its sub-menu for the screen's state and the item tapped must be in it.
     */
    static void overflowAction(MainActivity activity, int id) {
        android.view.MenuItem button = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_button);
        org.junit.Assert.assertTrue(button.isVisible());
        com.lge.qmemoplus.ui.menu.MenuActionProvider provider =
                (com.lge.qmemoplus.ui.menu.MenuActionProvider) button.getActionProvider();
        android.view.SubMenu overflow = new org.robolectric.fakes.RoboSubMenu(activity);
        activity.onOptionsItemSelected(button); // the tap on MENU hands the provider the screen's counts
        provider.onPrepareSubMenu(overflow);
        android.view.MenuItem item = overflow.findItem(id);
        org.junit.Assert.assertTrue("overflow lacks item " + id, item != null && item.isVisible());
        provider.onMenuItemClick(item);
    }

    static MainFragment fragment(MainActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.lge.qmemoplus.R.id.content_frame);
    }

    /** The next activity started with this action, skipping others started before it; null if none. */
    static Intent started(android.app.Activity activity, String action) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** Lets real time pass while the main thread keeps running. */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the main thread until the condition holds; loaders and tasks work on other threads. */
    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
