/*
 * Builds the per-job temp layout for GIF work and moves a finished GIF into shared storage. Frames
 * go under <temp dir>/temp_gif/<jobUid>/frame and the encoded GIF under <temp
 * dir>/temp_gif/<jobUid>/gif/<yyyyMMdd_HHmmss>.gif, and the getters create their folders as a side
 * effect. saveAndScanning moves the GIF into a folder under external storage, shows a toast and
 * asks the media scanner to index it. deleteTempPath removes the whole job folder.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GifSaveUtils {

    private static final String TAG = GifSaveUtils.class.getSimpleName();

    private static final String TEMP_FOLDER = "temp_gif";
    private static final String FRAME_FOLDER = "frame";
    private static final String GIF_FOLDER = "gif";

    /**
     * Root of one job's temp tree; every other temp path here hangs off it.
     */
    private static String getTempPath(Context context, String jobUid) {
        StringBuilder path = new StringBuilder();

        path.append(FileUtils.getQMemoPlusTempDir(context));
        path.append(File.separator);
        path.append(TEMP_FOLDER);
        path.append(File.separator);
        path.append(jobUid);

        return path.toString();
    }

    /**
     * Deletes the job's whole temp tree, frames and GIF included.
     */
    public static void deleteTempPath(Context context, String jobUid) {
        File file = new File(getTempPath(context, jobUid));
        FileUtils.delete(file);
    }

    public static String getFramePath(Context context, String jobUid) {
        StringBuilder path = new StringBuilder();
        path.append(getTempPath(context, jobUid));
        path.append(File.separator);
        path.append(FRAME_FOLDER);

        File dir = new File(path.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path.toString();
    }

    public static String getTempGifFilePath(Context context, String jobUid) {
        StringBuilder path = new StringBuilder();
        path.append(getTempPath(context, jobUid));
        path.append(File.separator);
        path.append(GIF_FOLDER);

        File dir = new File(path.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The file name is the current local time, from year down to second, formatted in the
        // default locale.
        long date = System.currentTimeMillis();
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(date));
        path.append(File.separator);
        path.append(fileName);
        path.append(".gif");
        return path.toString();
    }

    /**
     * Folder under external storage named by the gif_capture_directory string resource, created if
     * missing.
     */
    public static String makeGifTargetDir(Context context) {
        StringBuilder path = new StringBuilder();
        path.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        path.append(File.separator);
        path.append(context.getResources().getString(R.string.gif_capture_directory));

        File gif = new File(path.toString());
        if (!gif.exists()) {
            gif.mkdirs();
        }
        return gif.getAbsolutePath();
    }

    public static void saveAndScanning(Context context, String jobUid, String gifPath) {
        File file = new File(gifPath);
        // With no GIF to move, the job's temp tree is deleted and nothing is saved.
        if (!file.exists()) {
            deleteTempPath(context, jobUid);
            Log.d(TAG, "[saveAndScanning] not exist gif");
            return;
        }

        String targetDir = makeGifTargetDir(context);

        StringBuilder targetPath = new StringBuilder();
        targetPath.append(targetDir);
        targetPath.append(File.separator);
        targetPath.append(file.getName());

        File target = new File(targetPath.toString());
        // renameTo moves the file and keeps its name; when it returns false, the method stops
        // before the toast and the scan.
        if (!file.renameTo(target)) {
            Log.e(TAG, "[saveAndScanning] failed to move gif");
            return;
        }

        Toast.makeText(
                context,
                context.getString(R.string.saved_to,
                        RelatedPackages.getGalleryLabel(context)), Toast.LENGTH_SHORT)
                .show();

        // Broadcasts the moved file's URI so the media scanner indexes it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(target));
        context.sendBroadcast(intent);
    }
}
