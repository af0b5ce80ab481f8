/*
 * Starts background exports and removes the folder of a memo exported earlier. startExport only
 * hands the memo id to EvernoteExportService. deleteExportedMemo first looks in the export root
 * for a subfolder whose name contains the given evernoteId and deletes the first match. Failing
 * that, it collects folders whose names split on "__" into two parts, or three with a blank last
 * part, and deletes the first of those that contains "__<memoId>__".
 */
package com.lge.qmemoplus.compatible.evernote;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class EvernoteExportManager {
    private static final String TAG = EvernoteExportManager.class.getSimpleName();

    public static void startExport(Context context, long memoId) {
        Intent intent = new Intent(context, EvernoteExportService.class);
        intent.putExtra(EvernoteExportService.EXTRA_MEMO_ID, memoId);
        context.startService(intent);
    }

    public static boolean deleteExportedMemo(Context context, String evernoteId, long memoId) {
        File evernoteExportRootDir = new File(FileUtils.getEvernoteExportRootPath(context));
        boolean isExportRootDirExist = evernoteExportRootDir.exists();
        int filesCount = -1;
        if (!isExportRootDirExist) {
            return false;
        }
        String[] items = evernoteExportRootDir.list();
        if (items != null) {
            filesCount = items.length;
        }

        ArrayList<String> backupDirList = new ArrayList<>();
        if (filesCount >= 1) {
            for (String name : items) {
                if (!TextUtils.isEmpty(name)) {
                    File file = new File(evernoteExportRootDir.getAbsolutePath()
                            + File.separator + name);
                    if (file.isDirectory()) {
                        // A match on evernoteId takes precedence over the memo-id fallback and
                        // returns the delete result at once.
                        if (name.contains(evernoteId)) {
                            // Found matched one
                            return FileUtils.delete(file);
                        }
                        // A folder named "note__42__" splits into ["note", "42"] because split
                        // drops trailing empty strings, so it qualifies here and later matches
                        // memoId 42 through "__42__".
                        String[] splitedNames = name.split("__");
                        if (splitedNames != null && (splitedNames.length == 2
                                || (splitedNames.length == 3 && TextUtils.isEmpty(
                                splitedNames[2].trim())))) {
                            backupDirList.add(name);
                        }
                    }

                }
            }

            return deleteExportedMemoUsingMemoId(
                    memoId, evernoteExportRootDir, backupDirList);
        }
        return false;
    }

    /**
     * Deletes only the first listed folder containing "__<memoId>__"; the delimiters keep memo 4
     * from matching a folder made for memo 42.
     */
    private static boolean deleteExportedMemoUsingMemoId(long memoId,
            File rootDir, ArrayList<String> backupDirList) {
        for (String name : backupDirList) {
            if (name.contains("__" + memoId + "__")) {
                File file = new File(
                        rootDir.getAbsolutePath() + File.separator + name);
                return FileUtils.delete(file);
            }
        }

        Log.d(TAG, "[deleteExportedMemo] not found " + memoId);
        return false;
    }
}
