/*
 * Storage checks and dialogs used around saving, import and export. It covers free-space queries
 * in KB for primary shared storage and for a removable SD card, non-cancelable "no storage" and
 * "storage full" dialogs, locating a mounted removable volume, summing a folder tree's size, and
 * building import and export paths. The isStorageFull and isSDCardFull methods pair a space check
 * with a dialog and return true when space is short. checkFolderSize keeps its running total in a
 * static field shared by every call.
 */
package com.lge.qmemoplus.utils.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.lge.qmemoplus.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {
    private static final String TAG = StorageUtils.class.getSimpleName();
    public static final int STORAGE_TYPE_INTERNAL = 0;
    public static final int STORAGE_TYPE_SDCARD = 1;

    /**
     * 100 * 1024 = 102400 KB, which is 100 MB in the KB unit used by hasEnoughMemory.
     */
    public static final int STORAGE_FULL_SIZE_KB = 100 * 1024;

    /**
     * Running byte total for checkFolderSize; only a top-level call resets it.
     */
    private static long sSize = 0L;
    /**
     * Checks only that the primary shared-storage directory exists on disk. isExistInternalStorage
     * checks the mount state instead.
     */
    public static boolean isAvailableStorage() {
        File dir = Environment.getExternalStorageDirectory();
        return dir != null && dir.exists();
    }

    /**
     * The dialog has no title and cannot be cancelled, so OK is the only way to dismiss it. The
     * optional listener runs on that dismissal.
     */
    public static void showNoStorageDialog(final Activity activity, int message,
                                           OnDismissListener dimissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (dimissListener != null) {
            builder.setOnDismissListener(dimissListener);
        }
        builder.show();
    }

    /**
     * getAvailableMemory is queried twice, once for the log and once for the result, so the logged
     * figure can differ from the one compared. Equal values count as enough: 102400 available for
     * 102400 required returns true.
     */
    public static boolean hasEnoughMemory(int requiredSpaceKB) {
        Log.d(TAG, "[hasEnoughMemory] available memory : " + getAvailableMemory()
                + ", requireSpaceKB : " + requiredSpaceKB);
        return (getAvailableMemory() >= requiredSpaceKB);
    }

    /**
     * Unlike the other full-storage dialogs, OK here finishes the activity instead of only
     * dismissing the dialog.
     */
    public static boolean isStorageFullAndShowDialogFinish(int requiredSpaceKB,
                                                           final Activity activity) {
        boolean returnValue = false;
        returnValue = !hasEnoughMemory(requiredSpaceKB);
        if (returnValue) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.storage_full));
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setMessage(activity.getString(R.string.not_enough_internal_storage));
            builder.setPositiveButton(activity.getString(R.string.ok),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            activity.finish();
                        }
                    }
            );
            builder.setCancelable(false);
            builder.show();
        }
        return returnValue;
    }

    /**
     * Dispatches on the destination type. Any value other than the two storage types returns false
     * without checking space or showing anything.
     */
    public static boolean isStorageFullAndShowDialog(int mDestinationType,
                                                     int requiredSpaceKB, final Activity activity) {
        boolean returnValue = false;
        if (mDestinationType == StorageUtils.STORAGE_TYPE_INTERNAL) {
            returnValue = isStorageFullAndShowDialog(requiredSpaceKB, activity);
        } else if (mDestinationType == StorageUtils.STORAGE_TYPE_SDCARD) {
            returnValue = isSDCardFullAndShowDialog(requiredSpaceKB, activity);
        }
        return returnValue;
    }

    public static boolean isStorageFullAndShowDialog(int requiredSpaceKB,
                                                     final Activity activity) {
        return StorageUtils.isStorageFullAndShowDialog(requiredSpaceKB, activity, null);
    }

    public static boolean isStorageFullAndShowDialog(int requiredSpaceKB,
                                                     final Activity activity, OnDismissListener dismissListener) {
        boolean returnValue;
        returnValue = !hasEnoughMemory(requiredSpaceKB);
        if (returnValue) {
            showStorageFullDialog(activity, R.string.not_enough_internal_storage, dismissListener);
        }
        return returnValue;
    }

    /**
     * With no removable card, available memory is 0, so this returns false for any positive
     * requirement.
     */
    public static boolean hasSDCardEnoughMemory(Context context, int requiredSpaceKB) {
        return getSDCardAvailableMemory(context) >= requiredSpaceKB;
    }

    /**
     * requiredSpace is in KB, the same unit as the other checks.
     */
    public static boolean isSDCardFullAndShowDialog(int requiredSpace,
                                                    final Activity activity) {
        boolean returnValue;
        returnValue = !hasSDCardEnoughMemory(activity.getApplicationContext(), requiredSpace);
        if (returnValue) {
            showStorageFullDialog(activity, R.string.not_enough_sdcard_storage);
        }
        return returnValue;
    }

    public static void showStorageFullDialog(final Activity activity, int message) {
        StorageUtils.showStorageFullDialog(activity, message, null);
    }

    public static void showStorageFullDialog(final Activity activity, int message,
                                             OnDismissListener dimissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.storage_full));
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (dimissListener != null) {
            builder.setOnDismissListener(dimissListener);
        }

        builder.show();
    }

    // return available memory size KB
    public static long getAvailableMemory() {
        if (!isExistInternalStorage()) {
            return 0;
        }
        File sdCard = Environment.getExternalStorageDirectory();
        if (sdCard == null) {
            return 0;
        }
        StatFs stat = new StatFs(sdCard.getPath());
        long availableBlocks = stat.getAvailableBlocksLong();
        long blockSize = stat.getBlockSizeLong();
        // Long arithmetic multiplies before dividing. For example, 1000 free blocks of 4096 bytes
        // give 4,096,000 bytes, which is 4000 KB.
        return blockSize * availableBlocks / 1024;
    }

    // return available memory size KB
    public static long getSDCardAvailableMemory(Context context) {
        String path = getExternalSdPath(context);
        if (path == null) {
            return 0;
        }
        StatFs stat = new StatFs(path);
        long availableBlocks = stat.getAvailableBlocksLong();
        long blockSize = stat.getBlockSizeLong();
        return blockSize * availableBlocks / 1024;
    }

    /**
     * Calls StorageManager.getVolumeList and the StorageVolume accessors through reflection. It
     * returns the path of the first volume that is not primary, is removable and is mounted. A
     * null context, no matching volume or any reflection failure (stack trace printed) gives null.
     */
    public static String getExternalSdPath(Context context) {
        if (context == null) {
            Log.d(TAG, "[getExternalSdPath] context is null");
            return null;
        }

        StorageManager storageManager = (StorageManager) context.getApplicationContext().
                getSystemService(Context.STORAGE_SERVICE);

        String path = null;
        try {
            Class<?> storageManagerClass = Class.forName("android.os.storage.StorageManager");
            Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManagerClass.getMethod("getVolumeList");
            Method isPrimary = storageVolumeClass.getMethod("isPrimary");
            Method isRemovable = storageVolumeClass.getMethod("isRemovable");
            Method getPath = storageVolumeClass.getMethod("getPath");
            Method getState = storageVolumeClass.getMethod("getState");
            Object[] storageVolumes = (Object[]) getVolumeList.invoke(storageManager);
            for (int i = 0; i < storageVolumes.length; i++) {
                Object storageVolumeElement = storageVolumes[i];
                boolean primary = (Boolean) isPrimary.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                // All three conditions must hold, so a primary volume or a volume in any state
                // other than mounted is skipped.
                if (!primary && removable
                        && Environment.MEDIA_MOUNTED.equals((String) getState.invoke(storageVolumeElement))) {
                    path = (String) getPath.invoke(storageVolumeElement);
                    break;
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (path == null) {
            Log.d(TAG, "[getExternalSdPath] external sd path is null");
            return null;
        } else {
            return path;
        }
    }

    /**
     * Calls getVolumeList directly and, unlike getExternalSdPath, does not skip the primary
     * volume. The first mounted removable volume is returned, or null when none matches.
     */
    public static StorageVolume getExternalSdCardVolume(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(
                Context.STORAGE_SERVICE);
        StorageVolume[] storageVolumes = storageManager.getVolumeList();
        if (storageVolumes != null) {
            for (StorageVolume storageVolume : storageVolumes) {
                if (Environment.MEDIA_MOUNTED.equals(storageVolume.getState())
                        && storageVolume.isRemovable()) {
                    return storageVolume;
                }
            }
        }
        return null;
    }

    public static boolean isExistInternalStorage() {
        // True only when primary shared storage reports MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isExistExternalSDCard(Context context) {
        // True when getExternalSdPath finds a mounted, removable, non-primary volume.
        return !TextUtils.isEmpty(getExternalSdPath(context));
    }

    /**
     * Recursively sums file lengths in bytes; directories add nothing themselves. A top-level call
     * passes isChild false to reset the shared total, and recursive calls pass true so they add to
     * it. Null or missing input returns 0, and so does a file or an unlistable directory.
     */
    public static long checkFolderSize(File file, boolean isChild) {
        File[] listOfFile;
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (!isChild) {
            sSize = 0;
        }
        listOfFile = file.listFiles();
        if (listOfFile == null) {
            return 0L;
        }
        for (int i = 0; i < listOfFile.length; i++) {
            if (listOfFile[i].isFile()) {
                sSize += listOfFile[i].length();
            } else {
                // The recursive result is ignored because the child adds straight into sSize.
                checkFolderSize(listOfFile[i], true);
            }
        }
        return sSize;
    }

    /**
     * For internal storage, the primary shared-storage root is joined with the R.string.directory
     * name. For the SD card, the app-specific directory from getExternalFilesDirs is joined with
     * the same name. An unknown index returns "".
     */
    public static String getExportStoragePath(Context context, int selectPathIndex) {
        String dataPath = "";
        switch (selectPathIndex) {
            case STORAGE_TYPE_INTERNAL:
                dataPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator
                        + context.getResources()
                        .getString(R.string.directory);
                break;
            case STORAGE_TYPE_SDCARD:
                // Index 1 is the first app-specific directory after the primary one. When it is
                // missing or null, "" is returned.
                File[] externalFilesDirs =
                        ContextCompat.getExternalFilesDirs(context.getApplicationContext(),
                                null);
                if (externalFilesDirs.length < 2 || externalFilesDirs[1] == null) {
                    Log.d(TAG, "[getExportStoragePath] external sd path is null");
                    break;
                }
                File primaryExternalStoragePath = externalFilesDirs[1];
                Log.d(TAG, "primaryExternalStorage : " +
                        primaryExternalStoragePath.getAbsolutePath());
                dataPath = primaryExternalStoragePath + File.separator
                        + context.getResources().getString(R.string.directory);
                break;
        }
        return dataPath;
    }

    /**
     * Returns bare roots without the directory name. The SD branch yields null when no card is
     * found, while an unknown index returns "".
     */
    public static String getImportStoragePath(Context context, int selectPathIndex) {
        String dataPath = "";
        switch (selectPathIndex) {
            case STORAGE_TYPE_INTERNAL:
                dataPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                break;
            case STORAGE_TYPE_SDCARD:
                dataPath = getExternalSdPath(context);
                break;
        }
        return dataPath;
    }
}
