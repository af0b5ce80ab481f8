/*
 * Helpers that move media between files, content URIs and the platform MediaStore. The insert
 * methods build ContentValues (through setContentValues for images, inline for generic files) and
 * insert them. insertFileToMediaStore first asks getFileUriFromPath for an existing row so that a
 * path is not added twice. The resolver methods turn file, content or document URIs into paths,
 * MIME types or audio title and artist, and fall back to the resolver's type or to file names when
 * no path is known. The copy helpers check image headers or read display names, then write the
 * stream into the app's temp directories. Deletion walks a directory recursively, removing
 * MediaStore rows and files, and skips the file named under the shared "busy_file" preference when
 * that file is present.
 */
package com.lge.qmemoplus.utils.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

public class MediaUtils {
    private static final String TAG = MediaUtils.class.getSimpleName();

    public static final String MIME_TYPE_PDF = "application/pdf";
    public static final String MIME_TYPE_LQX = "application/x-penux";
    public static final String MIME_TYPE_VCARD = "text/x-vcard";
    public static final String MIME_TYPE_VCALENDAR = "text/x-vcalendar";
    public static final String MIME_TYPE_LQM = "application/x-qmemoplus";
    /**
     * Wildcard type used by setContentValues when the format code is neither PNG nor JPEG.
     */
    public static final String MIME_TYPE_IMAGE = "image/*";
    public static final String MIME_TYPE_AUDIO = "audio/*";
    public static final String MIME_TYPE_VIDEO = "video/*";
    public static final String MIME_TYPE_IMAGE_HEADER = "image/";
    public static final String MIME_TYPE_AUDIO_HEADER = "audio/";
    public static final String MIME_TYPE_VIDEO_HEADER = "video/";
    public static final String MIME_TYPE_JPEG = "image/jpeg";
    public static final String MIME_TYPE_PNG = "image/png";
    public static final String MIME_TYPE_GIF = "image/gif";

    public static final String SCHEME_CONTENT_HEADER = "content://";
    public static final String SCHEME_FILE_HEADER = "file://";
    public static final String SCHEME_CONTENT = "content";
    public static final String SCHEME_FILE = "file";

    public static final String TYPE_MP3 = "mp3";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";

    /**
     * Format codes read by setContentValues to choose the MIME_TYPE column.
     */
    public static final int IMG_FORMAT_DEFAULT = 0;
    public static final int IMG_FORMAT_PNG = 1;
    public static final int IMG_FORMAT_JPEG = 2;
    /**
     * Preference file and key that deleteFilesFromMediaStore reads to find the one file in a
     * directory it must keep.
     */
    public static final String PREF_FILE_SHARE = "share";
    public static final String PREF_KEY_BUSY_FILE = "busy_file";

    /**
     * getFrameAtTime() with no time argument returns a representative frame chosen by the
     * retriever. The finally block releases the retriever even when setDataSource throws, and that
     * exception still reaches the caller.
     */
    public static Bitmap getVideoFirstFrame(final Context context, final Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return retriever.getFrameAtTime();
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Same as the Context/Uri overload, but reads from a file system path.
     */
    public static Bitmap getVideoFirstFrame(final String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Any exception from release is logged and swallowed, so the callers' finally blocks never
     * replace their result or their original exception.
     */
    public static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Log.w(TAG, "retriever release failed");
        }
    }

    /**
     * Inserts into the default external images collection. Unlike the overload below, it adds no
     * capture URL and does not choose a volume.
     */
    public static Uri insertImageToMediaStore(final Context context, final File file, final long modifiedTime, final int width, final int height, final int format) {

        ContentValues contentValues = setContentValues(context, file, modifiedTime, width, height, format);

        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    public static Uri insertImageToMediaStore(final Context context, final File file, final long modifiedTime,
                                              final int width, final int height, final int format, final String captureUrl, final int storageType) {
        ContentValues contentValues = setContentValues(context, file, modifiedTime, width, height, format);
        // capture_url is added only when the provider reports a version at or above the threshold
        // in the first column of the version URI. A failed query is logged, and the insert still
        // goes ahead without that column.
        if (contentValues != null && captureUrl != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        Uri.parse("content://media/external/version"), null, null, null, null);
                if (cursor != null && cursor.moveToNext() && cursor.getInt(0) >= 812) {
                    // put capture url supported version 812 or later
                    contentValues.put("capture_url", captureUrl);
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception : " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // The row goes to the "external_primary" volume unless storageType is 4, an SD volume
        // exists and the file path contains that volume's UUID. In that case the lowercased UUID
        // names the volume: a path "/storage/AB12-CD34/x.png" with UUID "AB12-CD34" gives
        // "ab12-cd34".
        StorageVolume externalSD = StorageUtils.getExternalSdCardVolume(context);
        String name = "external_primary";
        if (storageType == 4 && externalSD != null && file.getAbsolutePath().contains(externalSD.getUuid())) {
            name = externalSD.getUuid().toLowerCase();
        }

        return context.getContentResolver().insert(MediaStore.Images.Media.getContentUri(name), contentValues);
    }

    public static final String MEDIA_SCAN_STORAGE = "external";

    /**
     * Returns null when the file or context is null. Size comes from the file's current length, so
     * the image must be fully written before this is called.
     */
    private static ContentValues setContentValues(final Context context, final File file, final long modifiedTime, final int width, final int height, final int format) {
        String path = null;
        String title = null;
        String displayName = null;
        long created = 0;
        long size = 0;
        String mimeType = null;

        if (file == null || context == null) {
            return null;
        }

        path = file.getAbsolutePath();
        displayName = file.getName();
        // Title is the name up to its last dot, so "note.png" gives "note".
        title = displayName.substring(0, displayName.lastIndexOf('.'));
        // DATE_TAKEN keeps milliseconds, while DATE_ADDED and DATE_MODIFIED get seconds: a
        // modifiedTime of 5,000 gives 5.
        created = modifiedTime / 1000;
        size = file.length();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, modifiedTime);
        values.put(MediaStore.Images.Media.DATE_ADDED, created);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, created);

        switch (format) {
            case IMG_FORMAT_PNG:
                mimeType = MIME_TYPE_PNG;
                break;
            case IMG_FORMAT_JPEG:
                mimeType = MIME_TYPE_JPEG;
                break;
            default:
                mimeType = MIME_TYPE_IMAGE;
                break;
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        values.put(MediaStore.Images.Media.SIZE, size);

        return values;
    }

    /**
     * The path is matched with LIKE, with '%' and '_' escaped so they match only themselves. The first
     * matching row wins, and null is returned when nothing matches. Only IllegalStateException is
     * caught.
     */
    public static Uri getFileUriFromPath(Context context, String path) {
        Uri fileUri = null;
        final String[] projection = new String[]{MediaStore.Files.FileColumns._ID};
        final String selection = MediaStore.Files.FileColumns.DATA + " LIKE ? ESCAPE '\\'";
        // Backslash is escaped first so that the escapes added next are not doubled. For example,
        // "/a/my_file%.png" becomes "/a/my\_file\%.png".
        final String[] selectionArg = new String[]{path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")};
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Files.getContentUri(MEDIA_SCAN_STORAGE), projection, selection, selectionArg, null);

            // Only the first row is read. Its _id is appended to the same "external" Files
            // collection URI that was queried.
            if (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                fileUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri(MEDIA_SCAN_STORAGE), id);
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, "[getAudioUriFromPath] IllegalStateException" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileUri;
    }

    /**
     * The URI comes from the app's FileProvider authority, built with the application context.
     * Read permission is then granted to one fixed package. FileProvider.getUriForFile throws
     * IllegalArgumentException for files outside its configured roots.
     */
    public static Uri getFileUriFromFileProvider(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.lge.files.qmemoplus.fileprovider", file);
        context.grantUriPermission("com.lge.wfds.service.v3", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (uri != null) {
            Log.d(TAG, "[getFileUriFromFileProvider] Uri ");
        }

        return uri;
    }

    /**
     * Returns null for a null argument or a file that does not exist. An existing row found by
     * getFileUriFromPath is returned as is, so repeated calls for one path add only one row.
     */
    public static Uri insertFileToMediaStore(final Context context, final File file, final String mimeType) {
        String path = null;
        String displayName = null;
        long created = 0;
        Uri uri = null;
        long size = 0;
        int duration = 0;
        int index = -1;

        if (file == null || context == null) {
            return uri;
        }

        if (!file.exists()) {
            return uri;
        }

        path = file.getAbsolutePath();
        uri = getFileUriFromPath(context, path);
        if (uri != null) {
            Log.d(TAG, "[insertFileToMediaStore] saved Uri " + uri);
            return uri;
        }

        // Both dates are the current time in seconds, not the file's own modification time.
        created = System.currentTimeMillis();
        displayName = file.getName();
        index = displayName.lastIndexOf('.');
        created = created / 1000;
        size = file.length();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, path);
        // Title is the display name up to its last dot.
        values.put(MediaStore.Files.FileColumns.TITLE, displayName.substring(0, index));
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, created);
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, created);
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Files.FileColumns.SIZE, size);

        // The match is by substring, so "audio/mpeg" and "video/mp4" both qualify. A MediaPlayer
        // is created only to read the duration in milliseconds and is released at once. If create
        // returns null, the duration stays 0 and is still stored.
        if (!TextUtils.isEmpty(mimeType)) {
            if (mimeType.contains("audio") || mimeType.contains("video")) {
                MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(file));
                if (mp != null) {
                    duration = mp.getDuration();
                    mp.release();
                }
                // For audio, the extensions ".3gp", ".amr", ".aac" and ".mp4" get is_music "0";
                // other audio extensions leave is_music unset. The comparison includes the dot,
                // which matches what FileUtils.getExtension returns.
                if (mimeType.contains("audio")) {
                    String ext = FileUtils.getExtension(path);
                    if (".3gp".equalsIgnoreCase(ext) || ".amr".equalsIgnoreCase(ext) || ".aac".equalsIgnoreCase(ext)) {
                        values.put("is_music", "0");
                    } else if (".mp4".equalsIgnoreCase(ext)) {
                        values.put("is_music", "0");
                    }
                }

                values.put(MediaStore.Files.FileColumns.DURATION, String.valueOf(duration));
                Log.d(TAG, "[insertFileToMediaStore] duration " + duration);
            }
        }

        uri = context.getContentResolver().insert(MediaStore.Files.getContentUri(MEDIA_SCAN_STORAGE), values);
        if (uri != null) {
            Log.d(TAG, "[insertFileToMediaStore] insert uri ");
        }

        return uri;
    }

    /**
     * The method takes one of three routes. A media-documents URI is resolved by its document ID:
     * "image:42" gives type "image" and id "42", getDataColumn then queries the images collection
     * by _id, and an unknown type returns null. A file URI returns its path component. A content
     * URI has its own _data column queried, and any runtime exception leaves the result null.
     * Other schemes return null.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String path = null;
        if (isMediaDocument(contentUri)) {
            String wholeID = DocumentsContract.getDocumentId(contentUri);

            String[] splits = wholeID.split(":");
            String type = splits[0];
            String id = splits[1];

            Uri uri = null;
            if ("image".equals(type)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (uri == null) {
                return null;
            }

            String selection = "_id=?";
            String[] selectionArgs = new String[]{id};
            return getDataColumn(context, uri, selection, selectionArgs);
        }

        // This is reached only by URIs that are not media documents.
        if (SCHEME_FILE.equals(contentUri.getScheme())) {
            return contentUri.getPath();
        } else if (SCHEME_CONTENT.equals(contentUri.getScheme())) {


            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (IllegalStateException e) {
                // path stays null
            } catch (RuntimeException e) {
                // path stays null
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return path;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns _data from the first row, or null when the cursor is null or empty. There is no
     * catch here, so query exceptions reach the caller, and getColumnIndexOrThrow throws if the
     * provider has no _data column.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = new String[]{column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Only content URIs are copied; others return null. The extension comes from sniffing the
     * header, checking JPEG first, then GIF, and using ".png" for anything else.
     */
    public static String checkAndSaveDocumentImage(Context context, Uri uri) {
        if (!SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }

        Random random = new Random();
        String extName = null;

        if (isValidJPG(context, uri)) {
            extName = ".jpg";
        } else if (isValidGIF(context, uri)) {
            extName = ".gif";
        } else {
            extName = ".png";
        }

        String qmemoPlusDir = FileUtils.getQMemoPlusImageTempDir(context);
        // The name joins the current millis with a random int that may be negative: 1700000000000
        // and -42 give "1700000000000-42.jpg".
        String tempImage = qmemoPlusDir + File.separator + System.currentTimeMillis() + random.nextInt() + extName;
        File file = new File(tempImage);

        FileUtils.saveUriToFile(context, uri, file);

        // The path is returned whether or not saveUriToFile wrote anything, since its result is
        // not checked.
        return file.getAbsolutePath();
    }

    /**
     * Returns null for a null or non-content URI. The extension of the real path is looked up in
     * MimeTypeMap, and the resolver's getType is used when the path is empty, has no dot, or has
     * an unknown extension. "/x/Song.MP3" gives "mp3", then "audio/mpeg".
     */
    public static String getMimeTypeContentUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        if (!SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }

        String filePath = getRealPathFromUri(context, uri);

        if (TextUtils.isEmpty(filePath)) {
            return context.getContentResolver().getType(uri);
        }

        // lastIndexOf runs over the whole path, so "/a.b/file" yields "b/file". MimeTypeMap does
        // not know that, so the resolver is used.
        int elementIndex = filePath.lastIndexOf(".");
        if (elementIndex == -1) {
            return context.getContentResolver().getType(uri);
        }

        String extension = filePath.substring(elementIndex + 1).toLowerCase();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        if (TextUtils.isEmpty(mimeType)) {
            return context.getContentResolver().getType(uri);
        }

        return mimeType;
    }

    public static String getMimeType(Context context, Uri uri) {
        String ext = null;
        String mimeType = null;

        if (SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            mimeType = mimeTypeMap.getMimeTypeFromExtension(ext);
        } else if (SCHEME_CONTENT.equals(uri.getScheme())) {
            if (uri.toString().contains("image")) {
                mimeType = "image";
            } else if (uri.toString().contains("audio")) {
                mimeType = "audio";
            } else if (uri.toString().contains("video")) {
                mimeType = "video";
            } else {
                mimeType = getMimeTypeContentUri(context, uri);
            }
        } else {
            return null;
        }

        return mimeType;
    }

    /**
     * Returns "*" when there is no extension or it has no leading dot. "mp3" is returned directly.
     * Otherwise the MIME subtype is returned: ".jpg" maps to "image/jpeg" and gives "jpeg". An
     * extension MimeTypeMap does not know is returned without its dot.
     */
    public static String getTypeFromExtension(String path) {
        String ext = null;
        String type = null;

        ext = FileUtils.getExtension(path);

        if (TextUtils.isEmpty(ext)) {
            return "*";
        }

        type = ext.startsWith(".") ? ext.substring(1) : "*";
        if (TYPE_MP3.equals(type)) {
            return type;
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(type);
        if (!TextUtils.isEmpty(mimeType)) {
            type = mimeType.substring(mimeType.indexOf("/") + 1);
            Log.d(TAG, "[getTypeFromExtension] type " + type);
        }

        return type;
    }

    /**
     * The result is {title, artist}. File URIs give the file name, or File.getName when
     * FileUtils.getFileName is empty and the file exists, with no artist. Document URIs give only
     * the display name. Other URIs read title and artist from the first row.
     */
    public static String[] getAudioInfoFromMediaStore(Context context, Uri uri) {
        Cursor cursor = null;
        String[] resultInfo = {null, null};
        boolean isFile = false;

        if (SCHEME_FILE.equals(uri.getScheme())) {
            isFile = true;
        }

        if (isFile) {
            String name = FileUtils.getFileName(uri.getPath());
            if (TextUtils.isEmpty(name)) {
                String strPath = uri.getPath();
                File file = new File(strPath);
                if (file.exists()) {
                    name = file.getName();
                }
            }
            resultInfo[0] = name;
            resultInfo[1] = null;

            return resultInfo;
        }

        // document uri: only the display name is read
        if (DocumentsContract.isDocumentUri(context, uri)) {
            final String[] projection = {MediaStore.Files.FileColumns.DISPLAY_NAME};
            cursor = context.getContentResolver().query(uri, projection, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    resultInfo[0] = cursor.getString(0);
                }
                resultInfo[1] = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return resultInfo;
        }

        final String[] projection = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST};
        cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // A null cursor returns null, not an array of nulls, so callers must handle both.
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                resultInfo[0] = cursor.getString(1);//title
                resultInfo[1] = cursor.getString(2);//artist
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, "[getAudioInfoFromMediaStore] " + e.getMessage());
            resultInfo[0] = FileUtils.getFileName(uri.getPath());
            resultInfo[1] = null;
        } finally {
            cursor.close();
        }

        return resultInfo;
    }

    /**
     * File URIs are opened directly; all other schemes go through the resolver. Reading fewer than
     * three bytes, or any exception, returns false, and the stream is closed on every path.
     */
    public static boolean isValidJPG(final Context context, final Uri uri) {
        InputStream stream = null;
        byte buffer[] = new byte[3];

        if (uri == null) {
            return false;
        }

        try {
            if (SCHEME_FILE.equals(uri.getScheme())) {
                stream = new FileInputStream(new File(uri.getPath()));
            } else {
                stream = context.getContentResolver().openInputStream(uri);
            }

            if (stream.read(buffer, 0, 3) < 3) {
                return false;
            }

            // Each byte is masked with 0xFF so that it compares as unsigned against the fixed
            // three-byte signature.
            if (((buffer[0] & 0xFF) == 0xFF) && ((buffer[1] & 0xFF) == 0xD8)
                    && ((buffer[2] & 0xFF) == 0xFF)) {
                return true;
            } else {
                Log.d(TAG, "[isValidJPG] " + (buffer[0] & 0xFF) + ",  " + (buffer[1] & 0xFF) + ", " + (buffer[2] & 0xFF));
            }
        } catch (Exception e) {
            Log.d(TAG, "[isValidJPG] " + e.getMessage());
        } finally {
            FileUtils.closeStream(stream);
        }

        return false;
    }

    /**
     * Needs six readable bytes spelling "GIF87a" or "GIF89a". Short reads and exceptions return
     * false, with the stream always closed.
     */
    public static boolean isValidGIF(final Context context, final Uri uri) {
        InputStream stream = null;
        byte buffer[] = new byte[6];

        if (uri == null) {
            return false;
        }

        try {
            if (SCHEME_FILE.equals(uri.getScheme())) {
                stream = new FileInputStream(new File(uri.getPath()));
            } else {
                stream = context.getContentResolver().openInputStream(uri);
            }

            if (stream.read(buffer, 0, 6) < 6) {
                return false;
            }

            if (buffer[0] == 'G' && buffer[1] == 'I' && buffer[2] == 'F') {
                if (buffer[3] == '8' && (buffer[4] == '7' || buffer[4] == '9')
                        && buffer[5] == 'a') {
                    return true;
                } else {
                    Log.d(TAG, "[isValidGIF] " + buffer[3] + ",  " + buffer[4] + ", " + buffer[5]);
                }
            } else {
                Log.d(TAG, "[isValidGIF] " + buffer[0] + ",  " + buffer[1] + ", " + buffer[2]);
            }
        } catch (Exception e) {
            Log.d(TAG, "[isValidGIF] " + e.getMessage());
        } finally {
            FileUtils.closeStream(stream);
        }

        return false;
    }

    /**
     * True only when both hold: the type is one of the two codes and the URI uses the content
     * scheme.
     */
    public static boolean isAudioVideoFromContent(final Uri uri, final int type) {

        if (uri == null) {
            return false;
        }

        // 3: audio, 4: video
        if (type != 3 && type != 4) {
            return false;
        }

        if (SCHEME_CONTENT.equals(uri.getScheme())) {
            return true;
        }

        return false;
    }

    /**
     * Non-content URIs return null. The display name is read first, and any runtime exception from
     * the query leaves it null.
     */
    public static String saveAudioVideoFromContent(final Context context, final Uri uri) {
        String displayName = null;
        String name = null;
        Cursor cursor = null;
        String tempFilePath = null;

        if (!SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }

        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                if (!cursor.isNull(columnIndex)) {
                    displayName = cursor.getString(columnIndex);
                }
            }
        } catch (RuntimeException e) {
            // display name stays null
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String path = getRealPathFromUri(context, uri);
        // Content that resolves to a path under the external storage root is used in place,
        // without being copied.
        if (path != null && path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return path;
        }

        if (TextUtils.isEmpty(displayName)) {
            displayName = FileUtils.getFileName(path);
        }

        name = TextUtils.isEmpty(displayName) ? FileUtils.getNewAttachFileName(context.getContentResolver()) : displayName;
        // getName keeps only the last path segment, so "../x/a.mp3" becomes "a.mp3". An empty
        // result, ".", or ".." is replaced by a generated name.
        name = new File(name).getName();
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = FileUtils.getNewAttachFileName(context.getContentResolver());
        }

        String qmemoPlusDir = FileUtils.getQMemoPlusTempDir(context);

        // The copy goes into the temp directory under the resolved name, and its absolute path is
        // returned whatever saveUriToFile did.
        tempFilePath = qmemoPlusDir + File.separator + name;
        File file = new File(tempFilePath);

        FileUtils.saveUriToFile(context, uri, file);

        return file.getAbsolutePath();
    }

    /**
     * The info string is "type|title", split on an escaped pipe because split takes a regex.
     * "3|Memo" gives 3, and an empty string gives 10000. A first field that is not numeric makes
     * parseInt throw NumberFormatException.
     */
    public static int getAudioViewType(String audioInfo) {

        if (TextUtils.isEmpty(audioInfo)) return 10000;

        String[] values = audioInfo.split("\\|");
        int type = 10000;

        if (values != null && values.length >= 1) {
            type = Integer.parseInt(values[0]);
        }

        return type;
    }

    /**
     * Takes the second field: "3|Memo" gives "Memo", while "3" or an empty string gives "".
     */
    public static String getRecordViewTitle(String audioInfo) {
        if (TextUtils.isEmpty(audioInfo)) return "";
        String[] values = audioInfo.split("\\|");
        String title = "";

        if (values != null && values.length >= 2) {
            title = values[1];
        }

        return title;
    }

    /**
     * Returns early for a null path. Matching here is exact equality on DATA, not the escaped LIKE
     * used by getFileUriFromPath. Each matching image row is deleted one at a time by its _id.
     */
    public static void deleteImageFromMediaStore(final Context context, final String filePath) {
        Uri deleteUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.MediaColumns.DATA};
        if (filePath == null) {
            return;
        }

        String selection = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[]{filePath};
        Cursor cursor = null;

        cursor = context.getContentResolver().query(deleteUri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            context.getContentResolver().delete(deleteUri, null, null);
            cursor.moveToNext();
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Returns false for a null file or for one that list() cannot read, such as a non-directory.
     */
    public static boolean deleteFilesFromMediaStore(Context context, final File file, final boolean imageStore) {
        if (file == null) {
            return false;
        }

        String[] files = file.list();
        if (files == null) {
            return false;
        }

        // deletable becomes true only when the busy name is non-empty and sits directly in this
        // directory. In that case the busy file and ".nomedia" are skipped here.
        boolean deletable = true;
        String busyFile = new PreferenceManager(context, PREF_FILE_SHARE).getData(PREF_KEY_BUSY_FILE, "");
        if (TextUtils.isEmpty(busyFile) || !Arrays.asList(files).contains(busyFile)) {
            deletable = false;
        }

        for (String aFile : files) {
            File f = new File(file, aFile);
            if (deletable && (busyFile.equals(aFile) || ".nomedia".equals(aFile))) {
                continue;
            }

            // Plain files lose their row in the image or generic store, then the file itself is
            // deleted. Subdirectories recurse with the same flag and repeat their own busy check,
            // and their results are ignored.
            if (!f.isDirectory()) {
                if (imageStore) {
                    MediaUtils.deleteImageFromMediaStore(context, f.getAbsolutePath());
                } else {
                    MediaUtils.deleteFileFromMediaStore(context, f.getAbsolutePath());
                }
                f.delete();
            } else {
                MediaUtils.deleteFilesFromMediaStore(context, f, imageStore);
            }
        }

        // A directory without the busy file is removed through deleteFileAvoidEBUSY, and that
        // call's result is returned. A directory holding it is kept, and false is returned.
        return !deletable ? FileUtils.deleteFileAvoidEBUSY(file) : false;
    }

    /**
     * The row is found by the escaped LIKE match in getFileUriFromPath. When no row matches,
     * nothing is deleted.
     */
    public static void deleteFileFromMediaStore(final Context context, final String filePath) {
        Uri deleteUri = null;

        deleteUri = getFileUriFromPath(context, filePath);
        if (deleteUri == null) {
            return;
        }
        context.getContentResolver().delete(deleteUri, null, null);
    }
}
