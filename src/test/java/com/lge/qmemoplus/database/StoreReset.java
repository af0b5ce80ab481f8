package com.lge.qmemoplus.database;

import android.os.Environment;

import com.lge.qmemoplus.account.AccountConstant;
import com.lge.qmemoplus.database.helper.DatabaseHelper;
import com.lge.qmemoplus.ui.editor.status.StatusManager;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Tests share one JVM, and DatabaseHelper keeps its instance in a static field; each test gets a
 * new application with new files, so the old helper is closed and dropped before a test begins.
 * The app's start ran its account set-up through that old helper, so it is made again on this
 * test's store (the first test of a JVM already has it). FileProvider keeps its roots per authority
 * for the JVM, pointing at an earlier test's folders, so they are dropped too.
 */
public final class StoreReset {
    private StoreReset() {
    }

    public static void reset() {
        try {
            Field field = DatabaseHelper.class.getDeclaredField("sInstance");
            field.setAccessible(true);
            DatabaseHelper helper = (DatabaseHelper) field.get(null);
            if (helper != null) {
                helper.close();
            }
            field.set(null, null);
            ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
            AccountFacade accounts = new AccountFacade(RuntimeEnvironment.getApplication());
            if (accounts.getAccounts().isEmpty()) {
                accounts.addAccount(AccountConstant.DEFAULT_ACCOUNT);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A new store with mounted storage, for the editor's tests: the editor's lock mode is the
     * process's, left by the memo an earlier test opened, so it is unlocked again.
     */
    public static void resetForEditor() {
        reset();
        StatusManager.setLockMode(StatusManager.LockMode.UNLOCK);
        mountStorage();
    }

    /** External storage mounted, present and with room, as the app's storage checks want it. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File ext = Environment.getExternalStorageDirectory();
        ext.mkdirs();
        ShadowStatFs.registerStats(ext, 1_000_000, 1_000_000, 1_000_000);
    }
}
