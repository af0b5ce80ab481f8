/*
 * Static helpers for memo file storage. They build per-memo folder paths, create, read, copy, move
 * and delete files and directory trees, search trees by extension, and make names for new
 * attachments and exports. Most memo paths start at getDataAbsolutePath: type 0 maps to the app's
 * external files directory and any other type to the private "locked_memo" directory. To that base
 * the code appends "qmemo_" plus the memo id, then a subfolder such as images or drawings. File
 * and folder removals end in deleteFileAvoidEBUSY, and streams are released with closeStream in
 * finally blocks. All fields are constants, so no mutable state is shared between calls.
 */
package com.lge.qmemoplus.utils.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.Fileable;
import com.lge.qmemoplus.database.helper.DatabaseHelper;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.UUID;

public class FileUtils {

    public static final String DIR_IMAGES = "images";
    public static final String DIR_DRAWINGS = "drawings";
    public static final String DIR_AUDIOS = "audios";
    public static final String DIR_VIDEOS = "videos";
    /**
     * Names of drawing cache folders kept directly under the external files directory; each is
     * read by one of the get…TempPath or get…DrawingsPath methods below, which only build the path
     * and never create it.
     */
    public static final String DIR_TEMP = "QuickmodeDrawingCache";
    public static final String DIR_TEMP_FLOATING = "FloatingDrawingCache";
    public static final String DIR_TEMP_PRESTO = "PrestoDrawingCache";
    public static final String DIR_TEMP_GIF = "GifDrawingCache";
    public static final String DIR_TEMP_COLORING = "ColoringDrawingCache";
    public static final String DIR_TEMP_SCRATCH = "ScratchDrawingCache";
    public static final String DIR_TEMP_EMOTICON = "EmoticonDrawingCache";

    public static final String DIR_SHARE = "share";
    public static final String DIR_EVERNOTE = "evernote";
    public static final String TEMP_DIRECTORY = "temp";
    public static final String QMEMOPLUS_SYNC_TEMP_DIRECTORY_OLD = "QMemoPlusTemporary";
    public static final String RICHNOTE_SYNC_TEMP_DIRECTORY_OLD = "RichNoteTemporary";
    public static final String LOCKED_DIRECTORY = "locked_memo";
    /**
     * Prefix of each memo's own folder; the id follows it, so memo 42 lives in "qmemo_42", and
     * getQMemoPlusId recovers the id by splitting on "_".
     */
    public static final String QMEMOPLUS_DIRECTORY = "qmemo_";

    public static final String QMEMOPLUS_EXTENSION = ".lqm";
    public static final String QMEMOPLUS_EXTENSION_PENUX = ".lqx";
    public static final String QMEMOPLUS_EXTENSION_X = ".lqmx";
    public static final String NOTEBOOK_EXTENSION = ".note";
    public static final String MEMO_EXTENSION = ".rnt";
    public static final String PNG_EXTENSION = ".png";
    public static final String JPG_EXTENSION = ".jpg";
    public static final String PDF_EXTENSION = ".pdf";
    public static final String GIF_EXTENSION = ".gif";
    public static final String AUDIO_DEFAULT_EXTENSION = ".aac";
    public static final String AUDIO_3GP_EXTENSION = ".3gp";
    public static final String AUDIO_MP4_EXTENSION = ".mp4";
    public static final String AUDIO_AMR_EXTENSION = ".amr";
    public static final String AUDIO_AAC_EXTENSION = ".aac";
    public static final String VIDEO_DEFAULT_EXTENSION = ".mp4";
    /**
     * These entries have no leading dot, unlike the single-extension constants above and unlike
     * the value getExtension returns.
     */
    public static final String[] IMPORT_EXTENSIONS = {"lqm", "note", "rnt"};
    public static final String[] IMPORT_EXTENSIONS_PEN_SUPPORTED = {"lqm", "note", "rnt", "lqx"};
    public static final String[] IMPORT_EXTENSIONS_MIDHIGH = {"lqm", "note", "rnt", "pdf"};
    public static final String[] IMPORT_EXTENSIONS_MIDHIGH_PEN_SUPPORTED = {"lqm", "note", "rnt", "pdf", "lqx"};


    /**
     * Joins the parts of an Evernote export path in getEvernoteExportPath, giving
     * "evernote__<id>__<extension>".
     */
    public static final String EVERNOTE_SEPARATOR = "__";
    /**
     * Empty marker file placed in each shared folder this class creates, so the Android media
     * scanner skips that folder's images and audio.
     */
    public static final String FILENAME_NOMEDIA = ".nomedia";

    private static final String FILE_NAME_HOMEPANEL = "homepanel";

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Used by copy both as the size of the buffered stream wrappers and as the chunk size of each
     * read.
     */
    public static final int BUFFER_SIZE = 2048;

    /**
     * Writes content to path, replacing any existing file, which is first removed through
     * deleteFileAvoidEBUSY. Returns false for a null argument or on IOException. The text is
     * encoded with the platform default charset, because OutputStreamWriter is built without one.
     */
    public static boolean makeFile(String path, String content) {
        if (path == null)
            return false;
        if (content == null)
            return false;

        File file = new File(path);
        if (file.exists()) {
            boolean isDelete = deleteFileAvoidEBUSY(file);
            Log.d(TAG, "[makeFile] isDelete : " + isDelete);
        } else {
            Log.d(TAG, "[makeFile] file is no exist");

            // make parent file
            File parentFile = file.getParentFile();
            // mkdir creates only the immediate parent. When a higher folder is also missing, mkdir
            // fails, opening the FileOutputStream then throws, and the method returns false.
            if (parentFile != null && parentFile.exists() == false) {
                boolean isMakeParentFile = parentFile.mkdir();
                Log.d(TAG, "[makeFile] isMakeParentFile : " + isMakeParentFile);
            }
        }

        FileOutputStream fos = null;
        OutputStreamWriter osWriter = null;
        BufferedWriter bufWriter = null;
        try {
            fos = new FileOutputStream(path);
            osWriter = new OutputStreamWriter(fos);
            bufWriter = new BufferedWriter(osWriter);
            bufWriter.write(content);
            bufWriter.flush();
            return true;
        } catch (IOException e) {
            Log.d(TAG, "[makeFile] IOException");
            Log.d(TAG, "[makeFile] " + e.getLocalizedMessage());
        } finally {
            // Closing the BufferedWriter also closes the streams it wraps, so the two later calls
            // act on streams that are already closed.
            FileUtils.closeStream(bufWriter);
            FileUtils.closeStream(osWriter);
            FileUtils.closeStream(fos);
        }
        return false;
    }

    /**
     * Returns the newly created file only when it did not exist before. Returns null for an empty
     * argument, for a file that already exists, or when createNewFile throws. This null is
     * expected when a folder's .nomedia marker is already present.
     */
    public static File makeEmptyFile(String path, String name) {
        if(TextUtils.isEmpty(path) || TextUtils.isEmpty(name)) return null;
        File file = new File(path, name);
        if(file.exists()) return null;
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.d(TAG, "[makeEmptyFile] IOException");
            Log.d(TAG, "[makeEmptyFile] : " + e.getLocalizedMessage());
            return null;
        }
        return file;
    }

    /**
     * Same contract as the two-argument form, but on a full path. Missing parent folders are not
     * created, so createNewFile throws IOException and null is returned.
     */
    public static File makeEmptyFile(String path) {
        if(TextUtils.isEmpty(path)) return null;
        File file = new File(path);
        if(file.exists()) return null;
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.d(TAG, "[makeEmptyFile] IOException");
            Log.d(TAG, "[makeEmptyFile] : " + e.getLocalizedMessage());
            return null;
        }
        return file;
    }

    /**
     * path must not be null, because new File(null) throws. Returns null when the file does not
     * exist.
     */
    public static String loadFile(String path) {
        if (!new File(path).exists())
            return null;

        StringBuilder stringBuilder = new StringBuilder();
        FileInputStream fis = null;
        InputStreamReader isReader = null;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream(path);
            isReader = new InputStreamReader(fis);
            reader = new BufferedReader(isReader);
            String str = "";
            // readLine strips line terminators and nothing is appended in their place, so a file
            // holding "a\nb" loads as "ab". On IOException, the text read so far is still
            // returned.
            while (null != (str = reader.readLine())) {
                stringBuilder.append(str);
            }
        } catch (IOException e) {
            Log.d(TAG, "[loadFile] IOException");
            Log.d(TAG, "[loadFile] " + e.getLocalizedMessage());
        } finally {
            FileUtils.closeStream(reader);
            FileUtils.closeStream(isReader);
            FileUtils.closeStream(fis);
        }
        return stringBuilder.toString();
    }

    /**
     * Rejects null or empty paths with false before any File is built.
     */
    public static boolean copy(String source, String dest) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(dest)) {
            return false;
        }
        return copy(new File(source), new File(dest));
    }

    /**
     * For a regular file, streams its bytes into dest, overwriting it, and returns true or returns
     * false on IOException. For a directory, it creates dest with a single mkdir and copies each
     * child recursively through the String overload. The children's results are not checked, so
     * the return is true once the source can be listed.
     */
    public static boolean copy(File source, File dest) {
        if (source.isDirectory() == false) {
            FileOutputStream fos = null;
            FileInputStream fis = null;
            BufferedOutputStream bos = null;
            BufferedInputStream bis = null;
            try {
                fis = new FileInputStream(source);
                bis = new BufferedInputStream(fis, BUFFER_SIZE);
                fos = new FileOutputStream(dest);
                bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                byte[] buf = new byte[BUFFER_SIZE];
                for (;;) {
                    // Each pass moves at most BUFFER_SIZE bytes and writes exactly the count read;
                    // read returns -1 only at end of stream, which ends the loop.
                    int len = fis.read(buf, 0, BUFFER_SIZE);
                    if (len == -1) {
                        break;
                    }
                    bos.write(buf, 0, len);
                }
                bos.flush();
                return true;
            } catch (IOException e) {
                Log.d(TAG, "[copy] IOException");
                Log.d(TAG, "[copy] " + e.getLocalizedMessage());
            } finally {
                FileUtils.closeStream(bis);
                FileUtils.closeStream(bos);
                FileUtils.closeStream(fis);
                FileUtils.closeStream(fos);
            }
            return false;
        }

        if (dest.exists() == false)
            dest.mkdir();
        String[] files = source.list();
        // list returns null when source cannot be read as a directory or an I/O error occurs, so
        // the copy reports false without creating children.
        if (files == null) {
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            copy(source.getAbsoluteFile() + File.separator + files[i], dest.getAbsolutePath() + File.separator
                    + files[i]);
        }
        return true;
    }

    /**
     * Deletes a directory tree depth-first, then the directory itself, and returns only the result
     * of that last deletion. File.list returns null for a plain file, so passing a regular file
     * returns false and leaves it in place. A child that cannot be removed leaves the directory
     * non-empty, which makes the final delete fail.
     */
    public static boolean delete(File dirPath) {
        if (dirPath == null) {
            return false;
        }

        String[] filesList = dirPath.list();
        if (filesList == null) {
            return false;
        }
        for (int i = 0; i < filesList.length; i++) {
            File entry = new File(dirPath, filesList[i]);

            if (entry.isDirectory()) {
                delete(entry);
            } else {
                deleteFileAvoidEBUSY(entry);
            }
        }
        return deleteFileAvoidEBUSY(dirPath);
    }
    /**
     * Empties a directory tree but keeps dirPath itself. Returns true whenever the directory can
     * be listed, whatever happened to its children.
     */
    public static boolean deleteFiles(File dirPath) {
        if (dirPath == null) {
            return false;
        }

        String[] filesList = dirPath.list();
        if (filesList == null) {
            return false;
        }
        for (int i = 0; i < filesList.length; i++) {
            File entry = new File(dirPath, filesList[i]);

            if (entry.isDirectory()) {
                delete(entry);
            } else {
                deleteFileAvoidEBUSY(entry);
            }
        }
        return true;
    }
    /**
     * Renames the file to the current millisecond count in the same parent folder, for example
     * /d/a.png to /d/<millis>, then deletes the renamed entry. The rename result is not checked.
     * If the rename fails, newfile does not exist, delete returns false, and the original stays.
     * This also deletes empty directories, because File.delete accepts them.
     */
    public static boolean deleteFileAvoidEBUSY(File file) {
        if (file == null || file.exists() == false) {
            return false;
        }
        File newfile = new File(file.getParent(), String.valueOf(System.currentTimeMillis()));
        file.renameTo(newfile);
        return newfile.delete();
    }

    /**
     * Does nothing and returns false unless StorageUtils.isAvailableStorage() is true. Otherwise
     * removes the whole memo folder tree; for type 0 and memo 42 that is <external
     * files>/qmemo_42.
     */
    public static boolean deleteMemoDir(Context context, long memoId, int type) {
       if(!StorageUtils.isAvailableStorage()){
           return false;
       }
        String qmemoplusDirectory = getDataAbsolutePath(context, memoId, type) + File.separator + QMEMOPLUS_DIRECTORY
                + memoId;
        File qmemoplusFile = new File(qmemoplusDirectory);
        return delete(qmemoplusFile);
    }

    public static void clearApplicationData(Context context) {

        // The database handle is closed before the files under the app directory are removed.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        if (db != null) {
            db.close();
        }

        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return;
        }
        // The parent of the cache directory is the app's own data directory.
        File appDir = new File(cacheDir.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            if (children == null)
                return;
            for (String s : children) {
                // Every child except "lib" is passed to delete. That method removes only
                // directories, so plain files lying directly in the data directory stay.
                if (!s.equals("lib")) {
                    delete(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Returns true when dir already exists, even if it is a regular file. Otherwise it calls
     * mkdirs, which also creates every missing ancestor.
     */
    public static boolean makeDir(File dir) {
        if(dir == null) {
            return false;
        }
        if (dir.exists()) {
            return true;
        }
        return dir.mkdirs();
    }

    /**
     * Accepts null. A failing close is logged and swallowed, so the finally blocks here never
     * throw from cleanup.
     */
    public static void closeStream(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.d(TAG, "[closeStream] IOException");
                Log.d(TAG, "[closeStream] " + e.getLocalizedMessage());
            }
        }
    }


    /**
     * Returns the text from the last dot to the end, dot included: "a/b.png" gives ".png". A path
     * with no dot, or an empty path, gives "".
     */
    public static String getExtension(String path){
        String fileExtension = "";
        if (!TextUtils.isEmpty(path) && path.contains(".")) {
            fileExtension = path.substring(path.lastIndexOf("."), path.length());
            // For "dir.v2/file" the last dot sits inside a folder name, so the candidate
            // ".v2/file" holds a separator and is discarded.
            if (fileExtension.contains(File.separator)) {// the dot belongs to a directory name
                fileExtension = "";
            }
        }
        return fileExtension;
    }
    /**
     * Returns the last name of path without its extension, as in "/x/photo.jpg" giving "photo".
     * The result is "" when the name has no dot, starts with its only dot as in ".nomedia", or
     * ends with a dot as in "a.".
     */
    public static String getFileName(String path){
        String fileName = "";
        if(TextUtils.isEmpty(path)) {
            return fileName;
        }
        File file = new File(path);
        fileName = file.getName();
        int idx = fileName.lastIndexOf(".");
        // idx > 0 requires text before the dot; idx <= length - 2 requires at least one character
        // after it.
        if(idx > 0 && idx <= fileName.length() - 2) {
            fileName = fileName.substring(0, idx);
        }
        else {
            fileName = "";
        }
        return fileName;

    }
    /**
     * Recursively adds to fileList every non-empty regular file whose extension equals format,
     * ignoring case. getExtension keeps the dot, so format must include it, as in ".mp3".
     */
    private static void searchFile(ArrayList<File> fileList, String baseDir, ArrayList<String> rejList, String format) {
        if (TextUtils.isEmpty(baseDir)) {
            return;
        } // if baseDir is not exist, return;
        File dir = new File(baseDir);
        if (dir.exists() == false) {
            return;
        }

        int i = 0;
        String[] flist;
        flist = dir.list();

        if (flist == null) {
            return;
        }

        for (i = 0; i < flist.length; i++) {
            if (TextUtils.isEmpty(flist[i])) {
                continue;
            }
            String path = baseDir + File.separator + flist[i];
            File file = new File(path);
            if (file.exists() == false) { // if file is not exist, continue;
                continue;
            }

            if (file.isFile()) {
                // Zero-length files are skipped even when their extension matches.
                if ((file.length() != 0) && getExtension(file.getName()).equalsIgnoreCase(format)) {
                    fileList.add(file);
                }
            } else if (file.isDirectory()) {

                // A subdirectory is skipped, with its whole subtree, when its full path contains
                // any rejList entry as a substring. An entry that also occurs in baseDir therefore
                // rejects every subdirectory, and "tmp" also rejects "/a/tmpfiles".
                if (rejList != null && rejList.isEmpty() == false) {
                    boolean isRej = false;
                    for (int j = 0; j < rejList.size(); j++) {
                        if (path.contains(rejList.get(j))) {
                            isRej = true;
                            break;
                        }
                    }

                    if (isRej) {
                        continue;
                    }

                    searchFile(fileList, path, rejList, format);

                } else {
                    searchFile(fileList, path, rejList, format);
                }
            }

        } // end for

        return;
    }

    /**
     * Adds every regular file in the tree, empty ones included, to the caller's list, with no
     * extension filter. It returns silently when baseDir is empty or missing.
     */
    public static void searchFile(ArrayList<File> fileList, String baseDir) {
        if (TextUtils.isEmpty(baseDir)) {
            return;
        } // if baseDir is not exist, return;
        File dir = new File(baseDir);
        if (dir.exists() == false) {
            return;
        }

        int i = 0;
        String[] flist;
        flist = dir.list();

        if (flist == null) {
            return;
        }

        for (i = 0; i < flist.length; i++) {
            if (TextUtils.isEmpty(flist[i])) {
                continue;
            }
            String path = baseDir + File.separator + flist[i];
            File file = new File(path);
            if (file.exists() == false) { // if file is not exist, continue;
                continue;
            }

            if (file.isFile()) {
                fileList.add(file);
            } else if (file.isDirectory()) {
                searchFile(fileList, path);
            }
        } // end for

        return;
    }

    /**
     * do search in dir and in sub dir. and find file which is end with format.
     *
     * @param format
     *            ex) .mp3
     */
    public static ArrayList<File> searchFile(String baseDir, String format) {

        // No reject list is given, so every subdirectory is searched.
        ArrayList<File> fileList = new ArrayList<File>();
        searchFile(fileList, baseDir, null, format);

        return fileList;
    }

    public static ArrayList<File> searchFile(String baseDir, ArrayList<String> rejList, String format) {

        // Each call starts a fresh result list, so separate searches never share results.
        ArrayList<File> fileList = new ArrayList<File>();
        searchFile(fileList, baseDir, rejList, format);

        return fileList;
    }

    /**
     * Repeatedly divides by 1024 while the next quotient is at least 0.9, at most four times. The
     * number of divisions picks the unit label from resources. For example, 1000 bytes becomes
     * 0.977, which prints as "0.98" with the kilobyte label, while 500 bytes stays "500" with the
     * byte label.
     */
    public static String convertFileSize(Context context, long size) {
        String hrSize = "";
        String K = context.getResources().getString(R.string.kilobyteShort);
        String M = context.getResources().getString(R.string.megabyteShort);
        String G = context.getResources().getString(R.string.gigabyteShort);
        String B = context.getResources().getString(R.string.byteShort);

        String[] type = { B, K, M, G };

        float fKb = size;
        int i = 0;
        for (i = 0; i < 4; i++) {
            float temp = fKb / 1024;
            // The 0.9 threshold moves to the larger unit slightly before a full 1024. This is why
            // 1000 bytes shows as 0.98 kilobytes rather than 1000 bytes.
            if (temp < 0.9) {
                break;
            }
            fKb = temp;
        }

        // i reaches 4 only when all four divisions happened, for sizes of about 0.9 × 1024^4 bytes
        // or more. hrSize then stays empty.
        if (i < 4) {
            // Values of 100 or more print with no decimals and smaller ones with two.
            // String.format uses the default locale, so the decimal mark can be a comma.
            if (fKb >= 100) {
                hrSize = String.format("%.0f", fKb) + " " + type[i];
            } else {
                hrSize = String.format("%.2f", fKb) + " " + type[i];
            }
        }
        // RTL Language Support
        if (DeviceInfoUtils.isRTLLanguage()) {
            // U+202A (left-to-right embedding) and U+202C (pop directional formatting) keep the
            // number and the unit in left-to-right order inside right-to-left text.
            return "\u202A" + hrSize + "\u202C";
        } else {
            return hrSize;
        }

    }

    /**
     * Returns path unchanged when nothing exists there. Otherwise it tries "name(2).ext",
     * "name(3).ext" and so on until a free path is found. If /d/a.png and /d/a(2).png both exist,
     * the result is /d/a(3).png.
     */
    public static String renameDuplicatedFileName(String path) {
        File file = new File(path);
        if (file.exists()) {
            int number = 2;
            String newPath = "";
            while (true) {
                String baseName = FileUtils.getFileName(file.getName());
                String extension = getExtension(path);
                // getFileName returns "" for names like "README" or ".nomedia". The counter is
                // then appended to the whole name, giving "README(2)".
                if (baseName.isEmpty()) {
                    baseName = file.getName();
                    extension = "";
                }
                newPath = file.getParent() + File.separator + baseName + "(" + number
                        + ")" + extension;
                File f = new File(newPath);
                if (f.exists()) {
                    number++;
                } else {
                    break;
                }
            }
            return newPath;
        } else {
            return path;
        }
    }

    /**
     * Flattens a tree into its regular files only; directories themselves are never added. A path
     * that is a plain file yields a list holding just that file, and a missing path yields an
     * empty list.
     */
    public static ArrayList<File> getOnlyFileList(String targetPath) {

        ArrayList<File> filesList = new ArrayList<File>();
        File file = new File(targetPath);
        File[] fList = file.listFiles();

        if (fList == null) {
            if(file.isFile()){
                filesList.add(file);
            }
            return filesList;
        }

        for (File ff : fList) {
            if (ff.isDirectory()) {
                filesList.addAll(getOnlyFileList(ff.getAbsolutePath()));
            } else {
                filesList.add(ff);
            }
        }
        return filesList;
    }

    /**
     * Copies the content behind source into dest and returns dest. On any exception, it closes
     * both streams, deletes the partial dest, and returns null. setWritable(true, false) grants
     * write permission to everyone, not only the owner.
     */
    public static File saveUriToFile(Context context, Uri source, File dest) {
        if (source == null) {
            Log.w(TAG, "saveUriToFile / uri is null");
            return null;
        }
        OutputStream output = null;
        InputStream input = null;
        boolean errorhandling = false;
        try {
            input = context.getContentResolver().openInputStream(source);
            dest.setWritable(true, false);
            output = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.w(TAG, "saveUriToFile / IOException" + e.getLocalizedMessage());
            errorhandling = true;
            return null;
        } finally {
            FileUtils.closeStream(output);
            FileUtils.closeStream(input);
            // The finally block runs after the catch has chosen to return null, so the partial
            // file is already removed when the caller sees null.
            if (errorhandling) {
                FileUtils.deleteFileAvoidEBUSY(dest);
            }
        }

        return dest;

    }

    /**
     * Same as the six-argument form with no override base directory.
     */
    public static String getAbsolutePath(Context context, long qmemoId, String dir, String filepath, int type){
        return getAbsolutePath(context, qmemoId, dir, filepath, null, type);
    }
    /**
     * Returns null for an empty filepath. A non-empty drmFilePath replaces the base returned by
     * getDataAbsolutePath. For type 0, id 7, dir "images" and file "x.jpg", the result is
     * <external files>/qmemo_7/images/x.jpg. No folder is created.
     */
    public static String getAbsolutePath(Context context, long qmemoId, String dir, String filepath, String drmFilePath, int type) {
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }
        String path = drmFilePath;
        if(path == null || path.isEmpty()) {
            path = getDataAbsolutePath(context, qmemoId, type);
        }
        return path + File.separator + QMEMOPLUS_DIRECTORY + qmemoId + File.separator + dir
                + File.separator + filepath;
    }

    public static String getRelativePath(Context context, String absolutePath) {
        if (TextUtils.isEmpty(absolutePath)) {
            return null;
        }
        // Keeps only the text after the last separator, so ".../images/x.jpg" gives "x.jpg". With
        // no separator, lastIndexOf returns -1, so the whole string is returned.
        return absolutePath.substring(absolutePath.lastIndexOf(File.separator) + 1, absolutePath.length());
    }

    /**
     * Creates, in order, the base directory, the memo folder, and its images, drawings, audios and
     * videos subfolders, then returns the memo folder path. It returns null at the first folder
     * that cannot be made; folders created before that point are kept.
     */
    public static String makeQMemoPlusDir(Context context, long qmemoId, int type) {
        String[] dirs = new String[6];

        dirs[0] = getDataAbsolutePath(context, qmemoId, type);
        dirs[1] = dirs[0] + File.separator + QMEMOPLUS_DIRECTORY + qmemoId;
        dirs[2] = dirs[1] + File.separator + DIR_IMAGES;
        dirs[3] = dirs[1] + File.separator + DIR_DRAWINGS;
        dirs[4] = dirs[1] + File.separator + DIR_AUDIOS;
        dirs[5] = dirs[1] + File.separator + DIR_VIDEOS;

        for (String dir : dirs) {
            if (false == makeDir(new File(dir))) {
                return null;
            }
        }
        return dirs[1];
    }

    /**
     * get file name like date+time+unique ID
     */
    public static String getNewAttachFileName(ContentResolver cr) {
        // The name is a 17-digit millisecond timestamp in the default time zone, followed by the
        // device's Android ID. A null ID would appear as the text "null". Two calls in the same
        // millisecond give the same name, and getNewAttachAbsoluteName resolves such collisions.
        long dateNow = System.currentTimeMillis();
        Date date = new Date(dateNow);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String time = dateFormat.format(date);
        String Id = Settings.Secure.getString(cr, "android_id");

        String name = time + Id;

        return name;
    }

    /**
     * Returns a full path without the extension; the caller appends format. The memo's subfolder
     * is created first, and null is returned if that fails.
     */
    public static String getNewAttachAbsoluteName(Context context, long qmemoId, String dir, String format, int type) {
        String name = FileUtils.getNewAttachFileName(context.getContentResolver());
        String path = getDataAbsolutePath(context, qmemoId, type) + File.separator + QMEMOPLUS_DIRECTORY + qmemoId
                + File.separator + dir;
        if (makeDir(new File(path)) == false)
            return null;
        path = path + File.separator + name;

        if (!(new File(path + format)).exists())
            return path;

        // When name+format is taken, the code tries "name(0)" up to "name(999)" and returns null
        // if all of them exist.
        final int maxTryCount = 1000;
        for (int i = 0; i < maxTryCount; i++) {
            String temp = path + "(" + i + ")";
            if (!(new File(temp + format)).exists()) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Splits on "_" and parses the second piece, so "qmemo_42" gives 42 and a path without "_"
     * gives -1. The first underscore must be the one after "qmemo". For "/x_y/qmemo_5" the second
     * piece is "y/qmemo", and parseInt throws NumberFormatException.
     */
    public static int getQMemoPlusId(String path) {
        if (!path.contains("_")) {
            return -1;
        }
        String[] temp = path.split("_");
        return Integer.parseInt(temp[1]);
    }

    /**
     * Path of the memo's drawings folder; the folder is not created here.
     */
    public static String getCurrentDrawingsPath(Context context, long qmemoId, int type) {
        return getDataAbsolutePath(context, qmemoId, type) + File.separator + FileUtils.QMEMOPLUS_DIRECTORY + qmemoId
                + File.separator + FileUtils.DIR_DRAWINGS;
    }

    /**
     * Same layout as getCurrentDrawingsPath, with the subfolder supplied by the caller.
     */
    public static String getCurrentObjectsPath(Context context, long qmemoId, int type, String dir) {
        return getDataAbsolutePath(context, qmemoId, type) + File.separator + FileUtils.QMEMOPLUS_DIRECTORY + qmemoId
                + File.separator + dir;
    }

    /**
     * get location of the quick mode drawing cache
     */
    public static String getCurrentQuickModeDrawingsPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator
                + FileUtils.DIR_TEMP;
    }

    /**
     * Like the other cache-path getters, this only builds a path under the external files
     * directory and does not create the folder.
     */
    public static String getPrestoModeDrawingTempPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator
                + FileUtils.DIR_TEMP_PRESTO;
    }

    public static String getFloatingDrawingTempPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator
                + FileUtils.DIR_TEMP_FLOATING;
    }

    public static String getGifEditorDrawingTempPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator
                + FileUtils.DIR_TEMP_GIF;
    }

    public static String getColoringDrawingTempPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator
                + FileUtils.DIR_TEMP_COLORING;
    }

    public static String getScratchEditorDrawingTempPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator
                + FileUtils.DIR_TEMP_SCRATCH;
    }

    public static String getEmoticonEditorDrawingsPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator
                + DIR_TEMP_EMOTICON;
    }

    /**
     * The folder sits under the root of shared external storage, in a folder named by
     * R.string.directory. It is created on each call along with its .nomedia marker. When the
     * marker already exists, makeEmptyFile returns null, and that result is ignored.
     */
    public static String getQMemoPlusTempDir(Context context) {
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        String directory = extStorageDirectory
                + File.separator
                + context.getResources().getString(R.string.directory)
                + File.separator + TEMP_DIRECTORY;

        File fileDir = new File(directory);
        FileUtils.makeDir(fileDir);
        FileUtils.makeEmptyFile(fileDir + File.separator + FILENAME_NOMEDIA);

        return directory;
    }

    /**
     * getQMemoPlusImageTempDir first ensures that the shared images folder exists, so makeDir only
     * has to add the per-memo folder.
     */
    public static String getQMemoPlusImageShareDir(Context context, long memoId) {
        String path = getQMemoPlusImageTempDir(context)
                + File.separator
                + FileUtils.QMEMOPLUS_DIRECTORY + memoId;

        File dir = new File(path);
        FileUtils.makeDir(dir);
        FileUtils.makeEmptyFile(dir + File.separator + FILENAME_NOMEDIA);

        return path;
    }

    public static String getQMemoPlusShareDir(Context context) {
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        String directory = extStorageDirectory
                + File.separator
                + context.getResources().getString(R.string.directory)
                + File.separator + DIR_SHARE;

        File fileDir = new File(directory);
        FileUtils.makeDir(fileDir);
        FileUtils.makeEmptyFile(fileDir + File.separator + FILENAME_NOMEDIA);

        return directory;
    }

    /**
     * Builds on the shared share folder, which the one-argument overload creates with its
     * .nomedia, then adds a per-memo folder with its own marker.
     */
    public static String getQMemoPlusShareDir(Context context, long memoId) {
        String path = getQMemoPlusShareDir(context)
                + File.separator
                + FileUtils.QMEMOPLUS_DIRECTORY + memoId;

        File dir = new File(path);
        FileUtils.makeDir(dir);
        FileUtils.makeEmptyFile(dir + File.separator + FILENAME_NOMEDIA);

        return path;
    }

    public static String getQMemoPlusImageTempDir(Context context) {
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        String directory = extStorageDirectory
                + File.separator
                + context.getResources().getString(R.string.directory)
                + File.separator + DIR_IMAGES;

        File fileDir = new File(directory);
        FileUtils.makeDir(fileDir);
        FileUtils.makeEmptyFile(fileDir + File.separator + FILENAME_NOMEDIA);

        return directory;
    }

    /**
     * Produces path/<directory name>_yyMMdd_HHmmss<extension>. The time has one-second
     * granularity, so two exports started in the same second get the same name.
     */
    public static String getExportFileName(Context context, String path, String extension) {
        long millis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss");
        String result = sdf.format(new Date(millis));
        String name = path
                + File.separator
                + context.getResources().getString(R.string.directory) + "_" + result + extension;
        return name;
    }

    /**
     * The page label is placed between the app folder name and the time, giving path/<directory
     * name>_<page>_yyMMdd_HHmmss<extension>.
     */
    public static String getExportJPGName(Context context, String path, String page, String extension) {
        long millis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss");
        String result = sdf.format(new Date(millis));
        String name = path
                + File.separator
                + context.getResources().getString(R.string.directory) + "_" + page + "_" + result + extension;
        return name;
    }

    /**
     * Lives in internal app storage, not in shared storage, and is created if missing.
     */
    public static String getEvernoteExportRootPath(Context context) {
        File file = new File(context.getFilesDir() + File.separator + DIR_EVERNOTE);
        makeDir(file);

        return file.getAbsolutePath();
    }

    public static String getEvernoteExportPath(Context context, String extension, long qmemoId) {
        // For id 9 and extension "pdf", this gives <files>/evernote/evernote__9__pdf. The whole
        // string is then created as a directory, not as a file.
        String path = getEvernoteExportRootPath(context) + File.separator + "evernote" + FileUtils.EVERNOTE_SEPARATOR + qmemoId + FileUtils.EVERNOTE_SEPARATOR;
        if(!TextUtils.isEmpty(extension)){
            path += extension;
        }
        makeDir(new File(path));
        return path;
    }

    public static String getDataDir(Context context, String dir) {
        // Context.getDir creates the directory if it is missing. Mode 0 is MODE_PRIVATE.
        return context.getDir(dir, 0).getAbsolutePath();
    }

    /**
     * Each file is copied and then deleted; a file whose copy fails is kept. Per-file results are
     * logged. It returns false when src cannot be listed or any copy fails.
     */
    public static boolean moveFiles(String src, String dst) {
        // The dst folder, and the matching folders for nested directories, must already exist,
        // because neither copy nor this method creates them for files. Otherwise the
        // FileOutputStream cannot open, those files are kept, and the result is false. Emptied
        // source folders are not removed here.
        File srcDir = new File(src);
        File[] files = srcDir.listFiles();
        if(files == null) {
            return false;
        }

        boolean result = true;
        for (File file : files) {
            if (file.isFile()) {
                boolean isCopy = false;
                isCopy = copy(file.getAbsolutePath(), dst + File.separator + file.getName());
                boolean isdelete = isCopy && file.delete();
                if (!isCopy) {
                    result = false;
                }
                Log.d(TAG, "[moveFiles] Copy success ?" + isCopy);
                Log.d(TAG, "[moveFiles] Delete success ?" + isdelete);

            } else if (file.isDirectory()) {
                if (!moveFiles(file.getAbsolutePath(), dst + File.separator + file.getName())) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Returns false when the copy fails, and the source is then kept; otherwise true. The delete
     * result is only logged. dst is the target directory, and the file keeps its name.
     */
    public static boolean moveFile(String src, String dst){
        // When src is missing or is a directory, nothing is copied or deleted and true is
        // returned.
        File file = new File(src);
        if(file.isFile()){
            boolean isCopy = false;
            isCopy = copy(file.getAbsolutePath(), dst + File.separator + file.getName());
            boolean isdelete = isCopy && file.delete();
            Log.d(TAG, "[moveFile] Copy success ?" + isCopy);
            Log.d(TAG, "[moveFile] Delete success ?" + isdelete);
            return isCopy;
        }
        return true;
    }

    public static String getExternalDataAbsolutePath(Context context){
        return context.getExternalFilesDir(null).getAbsolutePath();
    }
    public static String getDataAbsolutePath(Context context, long qmemoId, int type) {
        String path ;
        // Type 0 selects the external files directory; every other type value selects the private
        // "locked_memo" directory.
        if(type == 0){
            path  = getExternalDataAbsolutePath(context);
        } else{
            path = getDataDir(context, FileUtils.LOCKED_DIRECTORY);
        }
        return path;
    }

    /* Move lock memo objects */
    public static boolean moveMemoObjectFile(Context context, long fromObjectId, long toObjectId,
                                             int type) {
        // Only type 1 means a move from the locked store to normal storage; any other value moves
        // from normal storage into the locked store.
        boolean isLockToNormal = true;
        if (type != 1) {
            isLockToNormal = false;
        }

        // Both ends are built by getLockedDataDir, which creates the memo folder and its four
        // media subfolders. moveFiles therefore finds its destination subfolders in place. For
        // type 1 with ids 3 and 8, files move from <locked>/qmemo_3 to <external>/qmemo_8.
        String srcPath = getLockedDataDir(context, fromObjectId, !isLockToNormal);
        String destPath = getLockedDataDir(context, toObjectId, isLockToNormal);
        if (srcPath == null || destPath == null) {
            return false;
        }

        boolean result = moveFiles(srcPath, destPath);
        // Delete source directory
        if(result) {
            delete(new File(srcPath));
        }
        return result;
    }

    /**
     * Mirrors makeQMemoPlusDir, but the base is chosen by a flag instead of a type. It returns the
     * memo folder path, or null when any of the six folders cannot be made.
     */
    private static String getLockedDataDir(Context context, long qmemoId, boolean isExternal){
        String[] dirs = new String[6];
        if(isExternal) dirs[0] = context.getExternalFilesDir(null).getAbsolutePath();
        else dirs[0] = context.getDir(LOCKED_DIRECTORY, 0).getAbsolutePath();
        dirs[1] = dirs[0] + File.separator + QMEMOPLUS_DIRECTORY + qmemoId;
        dirs[2] = dirs[1] + File.separator + DIR_IMAGES;
        dirs[3] = dirs[1] + File.separator + DIR_DRAWINGS;
        dirs[4] = dirs[1] + File.separator + DIR_AUDIOS;
        dirs[5] = dirs[1] + File.separator + DIR_VIDEOS;

        for (String dir : dirs) {
            if (false == makeDir(new File(dir))) {
                return null;
            }
        }
        return dirs[1];
    }

    /**
     * Ensures the internal files directory holds a .nomedia marker and returns the directory's
     * path.
     */
    public static String getFilesDir(Context context) {
        String location = context.getFilesDir().getAbsolutePath();
        File fileDir = new File(location);
        FileUtils.makeDir(fileDir);
        FileUtils.makeEmptyFile(fileDir + File.separator + FILENAME_NOMEDIA);
        return location;
    }

    public static String getHomePanelPreviewAbsoluteName(Context context){
        File externalDir = context.getExternalFilesDir(null);
        // Returns "" instead of a path when the external files directory is not available, so
        // callers must check for an empty result.
        if(externalDir == null){
            Log.w(TAG, "ExternalFilesDir is not ready.");
            return "";
        }
        return externalDir.getAbsolutePath() + File.separator+ FILE_NAME_HOMEPANEL;
    }

    /* Get File path by fileable */
    public static String getObjectFilePath(Context context, Fileable object, int type) {
        String path;
        path = getDataAbsolutePath(context, object.getMemoId(), type);
        path = path + File.separator + QMEMOPLUS_DIRECTORY + object.getMemoId() + File.separator;
        int objectType = object.getType();
        switch (objectType) {
            case DataConstant.MemoObject.OBJECT_TYPE_IMAGE:
            case DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL:
                path = path + DIR_IMAGES + File.separator + object.getFileName();
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_AUDIO:
                path = path + DIR_AUDIOS + File.separator + object.getFileName();
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_VIDEO:
                path = path + DIR_VIDEOS + File.separator + object.getFileName();
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_COLORING_BACKGROUND_IMAGE:
                path = path + DIR_IMAGES + File.separator + object.getFileName();
                break;
            default:
                path = null;
        }
        return path;
    }

    /**
     * Always resolves into the drawings subfolder, whatever object.getType() returns.
     */
    public static String getDrawingFilePath(Context context, Fileable object, int type) {
        String path;
        path = getDataAbsolutePath(context, object.getMemoId(), type);
        path = path + File.separator + QMEMOPLUS_DIRECTORY + object.getMemoId() + File.separator;
        path = path + DIR_DRAWINGS + File.separator + object.getFileName();
        return path;
    }

    public static boolean copyResourceToFile(Context context, File dest, int rawResId) {
        OutputStream output = null;
        // The raw resource is opened before the try block, so an exception from openRawResource
        // reaches the caller instead of producing false.
        InputStream input = context.getResources().openRawResource(rawResId);
        boolean errorhandling = false;
        // Follows the same copy-and-clean-up pattern as saveUriToFile. On any exception, the
        // partial dest is deleted and false is returned.
        try {
            dest.setWritable(true, false);
            output = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.w(TAG, "saveUriToFile / IOException" + e.getLocalizedMessage());
            errorhandling = true;
            return false;
        } finally {
            FileUtils.closeStream(output);
            FileUtils.closeStream(input);
            if (errorhandling) {
                FileUtils.deleteFileAvoidEBUSY(dest);
            }
        }
        return true;
    }

    /**
     * A random type-4 UUID in its 36-character hyphenated form.
     */
    public static String createRandomUUIDName() {
        return UUID.randomUUID().toString();
    }

    /**
     * The extension is appended unchanged, so it must carry its own dot: ".png" gives
     * "<uuid>.png".
     */
    public static String createRandomUUIDFileNameWithExtention(String extention) {
        return UUID.randomUUID().toString() + extention;
    }

    /**
     * Joins the parts with one separator and no normalisation, so a directory ending in a
     * separator produces a doubled separator.
     */
    public static String makeFilePath(String fileDirPath, String fileName) {
        return fileDirPath + File.separator + fileName;
    }

    /**
     * The extension is appended directly after the name, so it must include the leading dot.
     */
    public static String makeFilePath(String fileDirPath, String fileName, String extension) {
        return fileDirPath + File.separator + fileName + extension;
    }
}
