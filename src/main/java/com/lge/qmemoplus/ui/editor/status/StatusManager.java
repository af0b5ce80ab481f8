/*
 * Holds editor-wide status in static fields that any caller can set and read: the lock mode,
 * whether viewer mode is on, a viewer temporary directory path and whether autolink mode is on.
 * Nothing links or checks these values, so the last setter call wins and each value lasts for the
 * life of the process. getLockTempDir is the only member with side effects, creating a lock folder
 * under the app temp directory.
 */
package com.lge.qmemoplus.ui.editor.status;

import android.content.Context;

import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;

public class StatusManager {
    public static final int LOCK_STATUS_TEMP = -1;
    public final static String LOCK_DIR = "lock";

    /**
     * Starts as UNLOCK until setLockMode is called.
     */
    private static LockMode sLockMode = LockMode.UNLOCK;
    private static boolean sViewerMode = false;
    /**
     * Stays null until setViewerTemporaryDirectory is called.
     */
    private static String sViewerTempDirectory = null;
    private static boolean sAutolinkMode = false;

    public static void setLockMode(LockMode lockMode) {
        sLockMode = lockMode;
    }

    public static LockMode getLockMode() {
        return sLockMode;
    }

    public static String getLockTempDir(Context context) {
        String lockTemp = FileUtils.getQMemoPlusTempDir(context)
                + File.separator + LOCK_DIR;
        File lockTempDir = new File(lockTemp);
        // The folder and an empty .nomedia marker are created on every call, so callers can write
        // into the returned path at once, and media scanners skip its files.
        FileUtils.makeDir(lockTempDir);
        FileUtils.makeEmptyFile(lockTempDir + File.separator + ".nomedia");
        return lockTemp;
    }

    public static void setViewerMode(boolean isViewerMode) {
        sViewerMode = isViewerMode;
    }

    public static boolean isViewerMode() {
        return sViewerMode;
    }

    public static void setViewerTemporaryDirectory(String dir) {
        sViewerTempDirectory = dir;
    }

    public static String getViewerTempDirectory() {
        return sViewerTempDirectory;
    }

    public static void setAutolinkMode(boolean isAutolinkMode) {
        sAutolinkMode = isAutolinkMode;
    }

    public static boolean isAutolinkMode() {
        return sAutolinkMode;
    }

    public enum LockMode {
        UNLOCK(0), LOCK(1), TEMP_UNLOCK(LOCK_STATUS_TEMP);

        private final boolean mIsLock;
        private final boolean mIsTempLock;
        private final int mLockStatus;

        /**
         * Turns the status number into flags: 1 is a lock, 0 sets neither flag, and any other
         * value, such as LOCK_STATUS_TEMP, marks a temporary unlock.
         */
        LockMode(int status) {
            if (status == 1) {
                mIsLock = true;
                mIsTempLock = false;
            } else if (status == 0) {
                mIsLock = false;
                mIsTempLock = false;
            } else {
                mIsLock = false;
                mIsTempLock = true;
            }
            mLockStatus = status;
        }

        public boolean isLock() {
            return mIsLock;
        }

        public boolean isTempUnLock() {
            return mIsTempLock;
        }

        public int getLockStatus() {
            return mLockStatus;
        }
    }

}
