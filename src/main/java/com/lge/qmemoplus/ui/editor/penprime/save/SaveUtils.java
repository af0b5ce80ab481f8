/*
 * Supplies the directory and a non-clashing file name for flattened images: a folder under
 * external storage named by a string resource, and a file name made of that same string plus a
 * timestamp, with a numbered suffix when the name is already taken.
 */
package com.lge.qmemoplus.ui.editor.penprime.save;

import android.content.Context;
import android.os.Environment;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveUtils {

    /**
     * Returns null when the directory cannot be created.
     */
    public static File getFloatingMemoDir(Context context) {
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String popMemoDir = context.getResources().getString(R.string.pop_memo_directory);
        String saveDirectory = sdcardPath + File.separator + popMemoDir;
        File fileDirectory = new File(saveDirectory);
        if (FileUtils.makeDir(fileDirectory)) {
            return fileDirectory;
        }
        return null;
    }

    public static String getSavingFileName(Context context, File dir, long dateTaken) {
        String formatString = "yyyy-MM-dd-HH-mm-ss";
        String date;
        // For Arabic and Farsi the date is formatted with the US locale, so the digits in the name
        // do not follow the device locale; other languages use the default locale.
        if (DeviceInfoUtils.isArabicFarsiLanguage()) {
            date = new SimpleDateFormat(formatString, Locale.US).format(
                    new Date(dateTaken));
        } else {
            date = new SimpleDateFormat(formatString).format(
                    new Date(dateTaken));
        }
        String popMemoDir = context.getResources().getString(R.string.pop_memo_directory);
        // The name has the form directory string, underscore, formatted date, then ".png".
        String baseName = String.format(popMemoDir + "_%s", date);
        String fileName = baseName + ".png";
        if (!new File(dir, fileName).exists()) {
            return fileName;
        } else {
            // Name taken: try numbered variants of the same base name
            for (int i = 0; i < 1000; i++) {
                fileName = baseName + "(" + i + ")" + ".png";
                if (!new File(dir, fileName).exists()) {
                    return fileName;
                }
            }
        }
        return null;
    }
}
