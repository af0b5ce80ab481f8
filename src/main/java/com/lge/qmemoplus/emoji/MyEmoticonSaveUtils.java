/*
 * Builds a new timestamp-named PNG file for a saved emoticon drawing. It picks either a folder at
 * the external storage root or the editor drawings folder from FileUtils, and creates that folder
 * first if it is missing.
 */
package com.lge.qmemoplus.emoji;

import android.content.Context;
import android.os.Environment;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyEmoticonSaveUtils {
    private static final String TAG  = MyEmoticonSaveUtils.class.getSimpleName();

    public static String getSavingDirName(Context context) {
        // The folder name comes from a string resource, so its last path segment follows the app's
        // resources rather than a literal.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                context.getResources().getString(R.string.my_emoji_name);
        return dirPath;
    }

    public static File getSavingFile(Context context, boolean newExternalFile) {
        String currentDir;
        File stickerFile;
        if (newExternalFile) {
            currentDir = getSavingDirName(context);
        } else {
            currentDir = FileUtils.getEmoticonEditorDrawingsPath(context);
        }
        File fileCheck = new File(currentDir);
        if (!fileCheck.exists()) {
            fileCheck.mkdirs();
        }

        final long date = System.currentTimeMillis();
        // Names have one-second resolution, so two calls within the same second build the same
        // path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String stickerName = dateFormat.format(new Date(date));
        stickerFile = FileUtils.makeEmptyFile(currentDir + File.separator + stickerName + ".png");
        return stickerFile;
    }
}
