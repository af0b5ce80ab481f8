// Stand-in for the LG backup-and-restore (BNR) framework's agent base class. On a device the BNR
// app asks an app to back up or restore by a broadcast carrying BNR_MODE, the backup file
// (LBF_PATH_AND_NAME) and the app's item in it (ITEM_OFFSET, ITEM_SIZE); the app's agent, built
// on this class, lists its files and the framework zips them into the item, or unzips the item
// back under a folder the agent names. This stand-in does that share for real: it zips and unzips
// the item, and records progress and the outcome in "<backup file>.result" beside the backup file.
package com.lge.bnr.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lge.bnr.model.BNRFailItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class LGBackupAgent {
    private static final String TAG = "LGBackupAgent";

    /** Set by an agent's onBackupCancel; a running zip or unzip stops at its next file. */
    public static volatile boolean isCancle = false;

    private final Context mFrameworkContext;
    private final Intent mRequest;
    private final Framework mFramework = new Framework();

    public LGBackupAgent(Context context, Intent intent) {
        mFrameworkContext = context;
        mRequest = intent != null ? intent : new Intent();
    }

    public abstract void onBackup(IBNRFrameworkAPI api);

    public abstract void onBackupCancel(IBNRFrameworkAPI api);

    public abstract void onRestore(IBNRFrameworkAPI api, int versionCode, String versionName,
            String osVersion);

    public abstract void onRestoreOld(IBNRFrameworkAPI api, ArrayList<String> oldFileList);

    public void startBackup() {
        isCancle = false;
        onBackup(mFramework);
    }

    public void startRestore() {
        isCancle = false;
        onRestore(mFramework, mRequest.getIntExtra("nVersionCode", 0),
                mRequest.getStringExtra("sVersionName"), Build.VERSION.RELEASE);
    }

    public void startRestoreOld(ArrayList<String> oldFileList) {
        isCancle = false;
        onRestoreOld(mFramework, oldFileList);
    }

    /**
     * The backup file the request names, or, when it names none, "<packageName>.lbf" in the
     * device's backup folder (LGBackup on external storage).
     */
    public File getBackupFile(String packageName) {
        String path = mRequest.getStringExtra("LBF_PATH_AND_NAME");
        if (path == null || path.isEmpty()) {
            File dir = new File(Environment.getExternalStorageDirectory(), "LGBackup");
            return new File(dir, packageName + ".lbf");
        }
        return new File(path);
    }

    /**
     * Zips the files into this app's item of the backup file, each entry named by the file's
     * absolute path, and reports progress from start to end percent by bytes written.
     */
    public void writeZip(String packageName, ArrayList<File> files, int start, int end)
            throws LGBackupException {
        File lbf = getBackupFile(packageName);
        File parent = lbf.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_WRITE);
        }
        long total = 0;
        for (File file : files) {
            if (file.isFile()) {
                total += file.length();
            }
        }
        File tmp = new File(lbf.getAbsolutePath() + ".part");
        long done = 0;
        byte[] buffer = new byte[16 * 1024];
        try (ZipOutputStream zip = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(tmp)))) {
            for (File file : files) {
                if (isCancle) {
                    throw new LGBackupException(LGBackupErrorCode.ETC_UNKNOWN);
                }
                if (!file.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(file.getAbsolutePath()));
                try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, n);
                        done += n;
                    }
                }
                zip.closeEntry();
                mFramework.setBackupProgress(packageName, scale(start, end, done, total));
            }
        } catch (IOException e) {
            Log.d(TAG, "writeZip: " + e.getMessage());
            tmp.delete();
            throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_WRITE);
        } catch (LGBackupException e) {
            tmp.delete();
            throw e;
        }

        long offset = mRequest.getLongExtra("ITEM_OFFSET", 0);
        try (RandomAccessFile out = new RandomAccessFile(lbf, "rw");
             InputStream in = new FileInputStream(tmp)) {
            if (offset == 0) {
                out.setLength(0);
            }
            out.seek(offset);
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            mFramework.mItemSize = tmp.length();
        } catch (IOException e) {
            Log.d(TAG, "writeZip: " + e.getMessage());
            throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_WRITE);
        } finally {
            tmp.delete();
        }
        mFramework.setBackupProgress(packageName, end);
    }

    /**
     * Unzips this app's item of the backup file under prefix (an entry "/a/b" becomes
     * "prefix/a/b") and returns the paths of the files written, reporting progress from start to
     * end percent by bytes read.
     */
    public ArrayList<String> writeUnzip(String packageName, String prefix, int start, int end)
            throws LGBackupException {
        File lbf = getBackupFile(packageName);
        if (prefix == null || !lbf.isFile()) {
            throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_READ);
        }
        long offset = mRequest.getLongExtra("ITEM_OFFSET", 0);
        long size = mRequest.getLongExtra("ITEM_SIZE", 0);
        if (size <= 0) {
            size = lbf.length() - offset;
        }
        ArrayList<String> result = new ArrayList<>();
        File root = new File(prefix);
        byte[] buffer = new byte[16 * 1024];
        ItemInputStream item = null;
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(
                item = new ItemInputStream(lbf, offset, size)))) {
            String rootPath = root.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (isCancle) {
                    throw new LGBackupException(LGBackupErrorCode.ETC_UNKNOWN);
                }
                File target = new File(root, entry.getName());
                // An entry may not leave the unzip folder.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                result.add(target.getAbsolutePath());
                mFramework.setRestoreProgress(packageName,
                        scale(start, end, size - item.mRemaining, size));
            }
        } catch (IOException e) {
            Log.d(TAG, "writeUnzip: " + e.getMessage());
            throw new LGBackupException(LGBackupErrorCode.LBFILEMGR_FAIL_TO_READ);
        }
        mFramework.setRestoreProgress(packageName, end);
        return result;
    }

    private static int scale(int start, int end, long done, long total) {
        if (total <= 0) {
            return end;
        }
        return (int) (start + (end - start) * done / total);
    }

    /** Reads size bytes of the backup file from offset: this app's item. */
    private static class ItemInputStream extends InputStream {
        private final RandomAccessFile mFile;
        private long mRemaining;

        ItemInputStream(File file, long offset, long size) throws IOException {
            mFile = new RandomAccessFile(file, "r");
            mFile.seek(offset);
            mRemaining = size;
        }

        @Override
        public int read() throws IOException {
            if (mRemaining <= 0) {
                return -1;
            }
            int b = mFile.read();
            if (b >= 0) {
                mRemaining--;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (mRemaining <= 0) {
                return -1;
            }
            int n = mFile.read(b, off, (int) Math.min(len, mRemaining));
            if (n > 0) {
                mRemaining -= n;
            }
            return n;
        }

        @Override
        public void close() throws IOException {
            mFile.close();
        }
    }

    /**
     * The framework's side of the callbacks: it keeps the last progress and writes the state to
     * "<backup file>.result" (package, mode, progress, failCode, version, item size).
     */
    private class Framework implements IBNRFrameworkAPI {
        private int mProgress;
        private long mItemSize;

        @Override
        public void setBackupProgress(String packageName, int percent) {
            mProgress = percent;
            Log.d(TAG, packageName + " backup progress " + percent);
        }

        @Override
        public void setRestoreProgress(String packageName, int percent) {
            mProgress = percent;
            Log.d(TAG, packageName + " restore progress " + percent);
        }

        @Override
        public void setBackupComplete(String packageName, BNRFailItem item) {
            Log.d(TAG, packageName + " complete, failCode " + item.getFailCode());
            Properties result = new Properties();
            result.setProperty("package", String.valueOf(item.getPackageNm()));
            result.setProperty("mode", String.valueOf(mRequest.getIntExtra("BNR_MODE", 0)));
            result.setProperty("progress", String.valueOf(mProgress));
            result.setProperty("failCode", String.valueOf(item.getFailCode()));
            result.setProperty("versionName", String.valueOf(item.getPackageVersion()));
            result.setProperty("versionCode", String.valueOf(item.getPackageVersionCode()));
            result.setProperty("itemSize", String.valueOf(mItemSize));
            File file = new File(getBackupFile(packageName).getAbsolutePath() + ".result");
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Written aside and renamed, so a reader never sees a half-written result.
            File part = new File(file.getAbsolutePath() + ".part");
            try (OutputStream out = new FileOutputStream(part)) {
                result.store(out, "BNR result");
            } catch (IOException e) {
                Log.d(TAG, "cannot write result: " + e.getMessage());
            }
            if (!part.renameTo(file)) {
                Log.d(TAG, "cannot write result " + file);
            }
        }
    }
}
