/*
 * Helpers for Drive sync: moving downloaded attachment files into a memo's directory or a design
 * folder, building a MemoObject, checking whether a sync is already running, and computing a
 * file's MD5. The move helpers rename where they can and copy when the rename fails. They return
 * only the file name, or null on any failure, so callers can store the name and treat null as
 * failure.
 */
package com.lge.qmemoplus.network.googledrive;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class DriveSyncUtils {
    public static final String LOG_TAG = DriveSyncUtils.class.getSimpleName();

    /**
     * Moves the file at sourcePath into a subfolder of the directory made for memo id and type,
     * chosen by sourceType. Returns null when the path is empty, the directory cannot be made, the
     * source is not an existing regular file, or copyFile fails.
     */
    protected static String moveFile(Context context, long id, String sourcePath, int type, int sourceType) {

        if (TextUtils.isEmpty(sourcePath)) {
            Log.d(LOG_TAG, "[moveFile] oldPath is null");
            return null;
        }

        File oldFile = new File(sourcePath);
        String newPath;
        boolean result = false;

        if ((newPath = FileUtils.makeQMemoPlusDir(context, id, type)) == null) {
            Log.d(LOG_TAG, "[moveFile] destinationPath is null, fail to make qmemoplus directory");
            return null;
        }

        // Directories and missing paths both fail here.
        if (oldFile.exists() && oldFile.isFile()) {
            result = copyFile(sourceType, newPath, oldFile);

            if (result == false) {
                Log.d(LOG_TAG, "[moveFile] fail to move file");
                return null;
            }
        } else {
            Log.d(LOG_TAG, "[moveFile] exists = " + oldFile.exists() + " / isFile = " + oldFile.isFile());
            return null;
        }

        // Only the name is returned; e.g. a source ".../abc.jpg" with the image type ends up as
        // "<memo dir>/images/abc.jpg", and the method returns "abc.jpg".
        return oldFile.getName();
    }

    /**
     * Maps sourceType to the images, audios or videos subfolder, with images and thumbnails
     * sharing one, and renames the file into it. Any other type leaves newFilePath null, skips the
     * copy fallback and returns false.
     */
    private static boolean copyFile(int sourceType, String newPath, File oldFile) {
        boolean result = false;
        String newFilePath = null;

        switch (sourceType) {
            case DataConstant.MemoObject.OBJECT_TYPE_IMAGE:
            case DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL:
                newFilePath = newPath + File.separator + "images";
                result = oldFile.renameTo(new File(newFilePath, oldFile.getName()));
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_AUDIO:
                newFilePath = newPath + File.separator + "audios";
                result = oldFile.renameTo(new File(newFilePath, oldFile.getName()));
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_VIDEO:
                newFilePath = newPath + File.separator + "videos";
                result = oldFile.renameTo(new File(newFilePath, oldFile.getName()));
                break;
            default:
                break;
        }

        // fall back to copying when the rename fails
        if (result == false && newFilePath != null) {
            // A rename cannot cross file systems, so a copy is the fallback; after a copy the
            // source file is left in place.
            result = android.os.FileUtils.copyFile(oldFile, new File(newFilePath, oldFile.getName()));
        }

        return result;
    }

    /**
     * Same flow as moveFile, but every file goes to the drawings subfolder, so there is no source
     * type; type is used only to make the memo directory.
     */
    public static String moveDrawingFile(Context context, long id, String sourcePath, int type) {
        if (TextUtils.isEmpty(sourcePath)) {
            Log.d(LOG_TAG, "[moveDrawingFile] oldPath is null");
            return null;
        }

        File oldFile = new File(sourcePath);
        String newPath;
        boolean result = false;

        if ((newPath = FileUtils.makeQMemoPlusDir(context, id, type)) == null) {
            Log.d(LOG_TAG, "[moveDrawingFile] destinationPath is null, fail to make qmemoplus directory");
            return null;
        }

        if (oldFile.exists() && oldFile.isFile()) {
            String destinationPath = newPath + File.separator + "drawings";
            result = oldFile.renameTo(new File(destinationPath, oldFile.getName()));

            if (result == false) {
                result = android.os.FileUtils.copyFile(oldFile, new File(destinationPath, oldFile.getName()));

                if (result == false) {
                    Log.d(LOG_TAG, "[moveFile] fail to move file");
                    return null;
                }
            }
        } else {
            Log.d(LOG_TAG, "[moveDrawingFile] exists = " + oldFile.exists() + " / isFile = " + oldFile.isFile());
            return null;
        }

        return oldFile.getName();
    }

    /**
     * Moves a file into a folder named saveDirName under the app's external data path rather than
     * a memo directory; both arguments must be non-empty.
     */
    public static String moveMyDesignFile(Context context, String sourcePath, String saveDirName) {

        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(saveDirName)) {
            Log.d(LOG_TAG, "[moveMyDesignFile] oldPath or dirName is null");
            return null;
        }

        File oldFile = new File(sourcePath);
        boolean result = false;

        String dstImageFilePath = FileUtils.getExternalDataAbsolutePath(context) + File.separator + saveDirName;
        // Creates the folder first, because a rename fails when the target's parent directory does
        // not exist.
        FileUtils.makeDir(new File(dstImageFilePath));
        if (oldFile.exists() && oldFile.isFile()) {
            result = oldFile.renameTo(new File(dstImageFilePath, oldFile.getName()));

            if (result == false) {
                result = android.os.FileUtils.copyFile(oldFile, new File(dstImageFilePath, oldFile.getName()));

                if (result == false) {
                    Log.d(LOG_TAG, "[moveMyDesignFile] fail to move file");
                    return null;
                }
            }
        } else {
            Log.d(LOG_TAG, "[moveMyDesignFile] exists = " + oldFile.exists() + " / isFile = " + oldFile.isFile());
            return null;
        }

        return oldFile.getName();
    }

    /**
     * Creates a MemoObject instance for use in the UI thread.
     *
     * @return memoObject instance
     */
    public static MemoObject makeMemoObject(long id, int type, int mediaCount, String description, String fileName) {
        MemoObject memoObject = new MemoObject();

        memoObject.setType(type);
        memoObject.setMemoId(id);
        // The order is the media count passed in, so the caller decides the position.
        memoObject.setOrder(mediaCount);

        // A null or empty name or description leaves the object's default; a description is stored
        // as both the desc and the raw desc.
        if (fileName != null && !fileName.isEmpty()) {
            memoObject.setFileName(fileName);
        }

        if (description != null && !description.isEmpty()) {
            memoObject.setDesc(description);
            memoObject.setDescRaw(description);
        }

        return memoObject;
    }

    /**
     * Returns whether the framework reports an active sync for this Google account on the app's
     * provider authority. When it does, it also shows a short toast, so it must be called from a
     * thread with a Looper, normally the UI thread.
     */
    public static boolean isSyncingStatus(Context context, String accountName) {
        String AUTHORITY_QPLUS = "com.lge.qmemoplus.provider";

        Account account = new Account(accountName, "com.google");

        boolean result = ContentResolver.isSyncActive(account, AUTHORITY_QPLUS);

        if (result) {
            Log.d(LOG_TAG, "sync is now active status");
            Toast.makeText(context, R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Returns the file's MD5 as lowercase hex. A null path, a missing file or a read error all
     * give an empty string, so an empty result means no checksum could be made.
     */
    protected static String getMd5Checksum(String filePath) {
        String md5Code = "";

        if (filePath == null)
            return "";

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            // DigestUtils.md5 reads the stream to its end, and the 16-byte digest becomes 32 hex
            // characters.
            md5Code = String.valueOf(Hex.encodeHex(DigestUtils.md5(inputStream)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released whether hashing worked or not.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return md5Code;
    }
}
