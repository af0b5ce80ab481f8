/*
 * Picks an importer by file extension or MIME type and runs it, and builds the list of files
 * offered for import from a storage root. importFile first checks that the file opens as a zip
 * (PDFs are exempt), then maps the type to one of four importers and returns its start result, or
 * FAILED_IMPORT. getImportFileList chooses the extension set from pen support and memory tier. It
 * then scans the root recursively, drops paths under folders from getIgnorePath, and sorts by
 * modification time and then by parent folder.
 */
package com.lge.qmemoplus.compatible;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.intentsync.Note;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import com.lge.qmemoplus.utils.storage.ZipUtils;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImportManager {
    private static final String TAG = ImportManager.class.getSimpleName();
    private Context mContext;
    private Note mEvernote;

    /**
     * Orders files by the text of their lastModified value, compared through a Collator.
     */
    private static Comparator<File> sFileComparator = new Comparator<File>() {
        private final Collator mCollector = Collator.getInstance();

        @Override
        public int compare(File file1, File file2) {
            return mCollector.compare(Long.toString(file1.lastModified()),
                    Long.toString(file2.lastModified()));
        }
    };

    /**
     * Groups files by parent path text. Collections.sort is stable, so files within one folder
     * keep the order from sFileComparator; that is why the time sort runs first.
     */
    private static Comparator<File> sDirectoryComparator = new Comparator<File>() {
        private final Collator mCollator = Collator.getInstance();

        @Override
        public int compare(File file1, File file2) {
            return mCollator.compare(file1.getParent(), file2.getParent());
        }
    };

    public ImportManager(Context context) {
        this(context, null);
    }

    /**
     * note is an optional Evernote note passed through to QMemoPlusImporter; it is null for
     * regular imports.
     */
    public ImportManager(Context context, Note note) {
        mContext = context;
        mEvernote = note;
    }

    public long importFile(String filePath) {
        return importFile(filePath, null, false);
    }

    public long importFile(String filePath, String mimetype) {
        return importFile(filePath, mimetype, false);
    }

    /**
     * The zip check uses the extension taken from the path, before any MIME override. A file named
     * .pdf therefore skips the check even when the MIME type marks it as a memo archive.
     */
    public long importFile(String filePath, String mimetype, boolean isEvernoteSync) {
        String extension = FileUtils.getExtension(filePath);
        if (!isValidFile(extension, filePath)) {
            return ImportInterface.FAILED_IMPORT;
        }
        // These two MIME types force the memo-archive importer whatever the file is named.
        if ("application/x-qmemoplus".equalsIgnoreCase(mimetype) ||
                "application/x-penux".equalsIgnoreCase(mimetype)) {
            extension = ".lqm";
        }
        ImportInterface importObj = null;
        if (extension.equalsIgnoreCase(".note")) {
            importObj = new NotebookImporter(mContext);
        } else if (extension.equalsIgnoreCase(".rnt")) {
            importObj = new RichNoteImporter(mContext);
        } else if (extension.equalsIgnoreCase(".lqm") ||
                extension.equalsIgnoreCase(".lqx")) {
            importObj = new QMemoPlusImporter(mContext, false, mEvernote, isEvernoteSync);
        } else if (extension.equalsIgnoreCase(".pdf")) {
            importObj = new PDFImporter(mContext);
        }


        // An unknown extension leaves no importer and returns FAILED_IMPORT.
        return (importObj != null ? importObj.start(filePath)
                : ImportInterface.FAILED_IMPORT);
    }

    /**
     * Every type but PDF must open as a zip, including extensions that no importer handles.
     */
    private boolean isValidFile(String extension, String filePath) {
        if (".pdf".equalsIgnoreCase(extension)) {
            return true;
        }
        if (!ZipUtils.isValidZip(filePath)) {
            Log.d(TAG,"zip file is invalid");
            return false;
        }
        return true;
    }

    /**
     * Returns null when there is no import path for storageType; otherwise returns a list that may
     * be empty.
     */
    public static ArrayList<File> getImportFileList(Context context, int storageType) {
        String path = StorageUtils.getImportStoragePath(context, storageType);

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        ArrayList<String> ignorePathList = new ArrayList<>();
        getIgnorePath(context, ignorePathList);

        ArrayList<File> fileList = new ArrayList<>();
        long before = System.currentTimeMillis();

        String[] extensions = FileUtils.IMPORT_EXTENSIONS;
        if (DeviceInfoUtils.isOverMidHighMemoryTier(context)) {
            extensions = FileUtils.IMPORT_EXTENSIONS_MIDHIGH;
        }

        // Pen support overrides the memory-tier choice above, then uses the same tier test to pick
        // between the two pen sets.
        if (SystemPropertyInfoUtils.isPenSupported(context.getApplicationContext())) {
            extensions = FileUtils.IMPORT_EXTENSIONS_PEN_SUPPORTED;
            if (DeviceInfoUtils.isOverMidHighMemoryTier(context)) {
                extensions = FileUtils.IMPORT_EXTENSIONS_MIDHIGH_PEN_SUPPORTED;
            }
        }
        // Passing true makes Commons IO listFiles walk all subfolders of the root.
        fileList.addAll(org.apache.commons.io.FileUtils.listFiles(
                new File(path), extensions, true));

        // Walks backwards so that removing an entry does not shift entries still to be checked.
        // The inner break stops at the first matching ignore path, so each file is removed at most
        // once. Matching is a plain substring test anywhere in the absolute path.
        if (ignorePathList.size() > 0) {
            for (int i = fileList.size() - 1; i >= 0; i--) {
                for (int j = 0; j < ignorePathList.size(); j++) {
                    if (fileList.get(i).getAbsolutePath().contains(ignorePathList.get(j))) {
                        fileList.remove(i);
                        break;
                    }
                }
            }
        }

        Collections.sort(fileList, sFileComparator);
        Collections.sort(fileList, sDirectoryComparator);

        Log.d(TAG, "[getImportFileList] time " + (System.currentTimeMillis() - before));
        return fileList;
    }

    /**
     * Appends to the caller's list without clearing it. The three fixed entries are relative
     * fragments matched by substring. The Evernote export, share and external cache folders are
     * added as full paths, and only when they exist.
     */
    public static void getIgnorePath(Context context, ArrayList<String> ignorePathList) {
        ignorePathList.add("Android/data/com.google.android");
        ignorePathList.add("Android/data/com.android.providers.calendar");
        ignorePathList.add("Android/data/com.android.calendar");

        String exportRootPath = FileUtils.getEvernoteExportRootPath(context);
        if (!TextUtils.isEmpty(exportRootPath)) {
            File exportRootDir = new File(exportRootPath);
            if (exportRootDir.exists()) {
                ignorePathList.add(exportRootPath);
            }
        }
        String shareDir = FileUtils.getQMemoPlusShareDir(context);
        if (!TextUtils.isEmpty(shareDir)) {
            File shareDirFile = new File(shareDir);
            if (shareDirFile.exists()) {
                ignorePathList.add(shareDir);
            }
        }

        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            ignorePathList.add(cacheDir.getAbsolutePath());
        }
    }
}
