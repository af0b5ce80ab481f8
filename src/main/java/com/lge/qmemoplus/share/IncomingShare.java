/*
 * Turns an incoming share intent (ACTION_SEND, ACTION_SEND_MULTIPLE or the Google CREATE_NOTE
 * action) into entries appended to two caller-owned parallel lists. list holds a text, path, URL
 * or null, and listType holds the matching type code at the same index. dataMiningFromIntent
 * checks the intent first. The single-item path then splits on whether the intent type contains
 * "text", while the multiple path walks every EXTRA_STREAM URI. For single text shares,
 * parsingStreamUri parks stream content in mStreamText and mStreamImage, and addTextObject and
 * addImageObject consume it later, so these fields only carry meaning within one call. File URIs
 * under the app's own data directory become null entries with type -1.
 */
package com.lge.qmemoplus.share;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.media.StringUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class IncomingShare {
    private static final String TAG = IncomingShare.class.getSimpleName();
    /**
     * Needed for content resolution, the app data directory and the image temp directory.
     */
    private Context mContext = null;
    /**
     * Text read from a text stream URI by parsingStreamFileUri or parsingStreamContentUri, waiting
     * to be joined onto the next text entry.
     */
    private String mStreamText = null;
    /**
     * Path of an image stream, added as a type 1 entry at the very end by addImageObject.
     */
    private String mStreamImage = null;

    public IncomingShare(Context c) {
        mContext = c;
    }

    /**
     * Appends to list and listType without clearing them, so earlier entries stay. Nothing is
     * added when the intent type is empty or the intent has no extras. Actions other than the
     * three handled ones are ignored.
     */
    public void dataMiningFromIntent(Intent intent, ArrayList<String> list, ArrayList<Integer> listType) {
        if (TextUtils.isEmpty(intent.getType())) {
            Log.w(TAG, "[dataMiningFromIntent] type is empty");
            return;
        }

        if (intent.getExtras() == null) {
            Log.w(TAG, "[dataMiningFromIntent] extra is null");
            return;
        }

        if (Intent.ACTION_SEND.equals(intent.getAction())
                || "com.google.android.gms.actions.CREATE_NOTE"
                .equals(intent.getAction())) {
            incomingSingleAction(intent, list, listType);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            incomingMultiAction(intent, list, listType);
        }
    }

    /**
     * Builds the entries for a single share whose type contains "text", and the order matters.
     * Whatever StringUtils.getURL extracts from EXTRA_TEXT comes first as type 2. Then come any
     * audio or unsupported entry from the stream URI, then subject and text joined with the stream
     * text, then the CREATE_NOTE name and text, then images. For example, subject "A", text "B"
     * and a text stream holding "C" give one type 0 entry "A\nBC".
     */
    private void imcomingSingleText(Uri streamUri, Intent intent, ArrayList<String> list, ArrayList<Integer> listType) {
        String subject = intent.getExtras().getString(Intent.EXTRA_SUBJECT);
        String text = intent.getExtras().getString(Intent.EXTRA_TEXT);

        String googleTitle = intent.getExtras().getString("com.google.android.gms.actions.extra.NAME");
        String googleText = intent.getExtras().getString("com.google.android.gms.actions.extra.TEXT");

        addUrl(list, listType, text);
        String subjectText = appendTitle(subject, text);
        String googleSubjectText = appendTitle(googleTitle, googleText);

        // Cleared before parsing so that nothing from a previous share on this instance leaks into
        // this one.
        mStreamText = null;
        mStreamImage = null;

        // find text, uri, url
        parsingStreamUri(streamUri, list, listType);

        // Text + Subject
        addTextObject(list, listType, subjectText);

        // stream text is appended only to the first text object
        mStreamText = null;

        addTextObject(list, listType, googleSubjectText);

        // Image
        addImageObject(intent, list, listType);
    }

    /**
     * A null or empty result from StringUtils.getURL adds nothing.
     */
    private void addUrl(ArrayList<String> list, ArrayList<Integer> listType, String text) {
        String url = StringUtils.getURL(text);
        if (TextUtils.isEmpty(url) == false) {
            list.add(url);
            listType.add(2);
        }
    }

    /**
     * Joins subject and text with a newline only when both are non-empty; otherwise returns
     * whichever one is set. ("Trip", null) gives "Trip", (null, "x") gives "x", and (null, null)
     * gives null.
     */
    private String appendTitle(String subject, String text) {
        String subjectText;
        if (TextUtils.isEmpty(subject) == false) {
            if (TextUtils.isEmpty(text) == false) {
                subjectText = subject + "\n" + text;
            } else {
                subjectText = subject;
            }
        } else {
            subjectText = text;
        }
        return subjectText;
    }

    /**
     * A null URI, or a scheme other than content or file, adds nothing to the lists.
     */
    private void parsingStreamUri(Uri streamUri, ArrayList<String> list, ArrayList<Integer> listType) {
        if (streamUri != null) {
            Log.d(TAG, "[parsingStreamUri] streamUri ");
            if (ContentResolver.SCHEME_CONTENT.equals(streamUri.getScheme())) {
                parsingStreamContentUri(streamUri, list, listType);
            } else if (ContentResolver.SCHEME_FILE.equals(streamUri.getScheme())) {
                parsingStreamFileUri(streamUri, list, listType);
            }
        } else {
            Log.d(TAG, "[parsingStreamUri] streamUri is null");
        }
    }

    /**
     * Takes the MIME type from the extension after the last dot of the last path segment,
     * lower-cased. For example, "Notes.TXT" gives "txt", which MimeTypeMap maps to a text type, so
     * the file contents go to mStreamText; an image extension keeps the path in mStreamImage.
     * Neither case adds an entry here. No dot, an empty extension such as "a.", an unknown
     * extension or any other type adds null with type -1.
     */
    private void parsingStreamFileUri(Uri uri, ArrayList<String> list, ArrayList<Integer> listType) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) == false) {
            return;
        }

        if (isPrivateAppFile(uri)) {
            list.add(null);
            listType.add(-1);
            return;
        }

        String path = uri.getLastPathSegment();
        int index = path == null ? -1 : path.lastIndexOf(".");
        String mimeType = null;

        if (index == -1) {
            list.add(null);
            listType.add(-1);
            return;
        }

        String type = path.substring(index + 1);
        type = type.toLowerCase();

        if (TextUtils.isEmpty(type)) {
            list.add(null);
            listType.add(-1);
            return;
        }

        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        Log.d(TAG, "[dataMiningFromIntent] " + mimeType);

        if (TextUtils.isEmpty(mimeType)) {
            list.add(null);
            listType.add(-1);
        } else if (mimeType.contains("text")) {
            mStreamText = StringUtils.getTextFromFile(uri);
        } else if (mimeType.contains("image")) {
            mStreamImage = uri.getPath();
        } else {
            list.add(null);
            listType.add(-1);
        }
    }

    /**
     * Compares canonical forms of the URI path and the app's data directory, so "." and ".."
     * segments are judged by where they resolve. The separator appended before startsWith keeps a
     * sibling such as dataDir + "2/x" from matching. Non-file schemes and a null path return
     * false, while a path that cannot be resolved returns true and is rejected.
     */
    private boolean isPrivateAppFile(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) == false) {
            return false;
        }
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        try {
            String target = new File(path).getCanonicalPath();
            String dataDir = new File(mContext.getApplicationInfo().dataDir).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * The MIME type comes from MediaUtils.getMimeTypeContentUri, not from an extension. Text goes
     * to mStreamText and images to mStreamImage without adding an entry. Audio is added at once as
     * type 3 with the name saveAudioVideoFromContent returns, or as null with type -1 when that
     * name is empty. Anything else, video included, adds null with type -1.
     */
    private void parsingStreamContentUri(Uri uri, ArrayList<String> list, ArrayList<Integer> listType) {
        String mimeType = MediaUtils.getMimeTypeContentUri(mContext, uri);
        if (TextUtils.isEmpty(mimeType)) {
            Log.d(TAG, "[parsingStreamContentUri] mimeType is empty ");
            list.add(null);
            listType.add(-1);
        } else if (mimeType.contains("text")) {
            mStreamText = StringUtils.getTextFromContentUri(mContext, uri);
        } else if (mimeType.contains("image")) {
            mStreamImage = MediaUtils.checkAndSaveDocumentImage(mContext, uri);
        } else if (mimeType.contains("audio")) {
            Log.d(TAG, "[parsingStreamContentUri] audio");
            String audioName = MediaUtils.saveAudioVideoFromContent(mContext, uri);
            if (TextUtils.isEmpty(audioName)) {
                list.add(null);
                listType.add(-1);
            } else {
                list.add(audioName);
                listType.add(3);
            }
        } else {
            list.add(null);
            listType.add(-1);
        }
    }

    /**
     * mStreamText is appended directly to text with no separator, or used alone when text is
     * empty. A type 0 entry is added only when the combined result is non-empty.
     */
    private void addTextObject(ArrayList<String> list, ArrayList<Integer> listType, String text) {
        if (TextUtils.isEmpty(mStreamText) == false) {
            if (TextUtils.isEmpty(text) == false)
                text += mStreamText;
            else
                text = mStreamText;
        }

        if (TextUtils.isEmpty(text) == false) {
            list.add(text);
            listType.add(0);
        }
    }

    /**
     * Adds up to two type 1 entries: first a bitmap passed in the EXTRA_SHARE_SCREENSHOT extra,
     * then mStreamImage. The bitmap is written to the temp directory as
     * <dir>share_screenshot<millis>.jpg. It is listed only when saveRRImageToFile returns a bitmap
     * and the temp directory path is non-empty.
     */
    private void addImageObject(Intent intent, ArrayList<String> list, ArrayList<Integer> listType) {
        // Capture Image
        Bitmap bm = (Bitmap) intent.getExtras().getParcelable(
                ShareDataType.EXTRA_SHARE_SCREENSHOT);
        if (bm != null) {
            String path = FileUtils.getQMemoPlusImageTempDir(mContext);
            if (TextUtils.isEmpty(path) == false) {
                String fileName = path + ShareDataType.EXTRA_SHARE_SCREENSHOT
                        + Long.toString(System.currentTimeMillis()) + ".jpg";
                Bitmap image = BitmapUtils.saveRRImageToFile(mContext, new File(fileName), bm, 0);
                if (image != null) {
                    list.add(fileName);
                    listType.add(1);
                }
            }
        }

        if (TextUtils.isEmpty(mStreamImage) == false) {
            list.add(mStreamImage);
            listType.add(1);
        }
    }

    /**
     * Handles a single share whose intent type lacks "text". A null stream adds nothing, not even
     * the subject. URL and subject entries come first. The stream entry follows, with its type
     * taken from the intent type rather than from the URI.
     */
    private void incomingSingleNotText(Uri streamUri, Intent intent, ArrayList<String> list, ArrayList<Integer> listType) {
        if (streamUri == null) {
            return;
        }
        int mineType = -1;
        String uriString = null;
        String mimetype = intent.getType();

        String subject = intent.getExtras().getString(Intent.EXTRA_SUBJECT);
        String text = intent.getExtras().getString(Intent.EXTRA_TEXT);
        addUrl(list, listType, text);
        String subjectText = appendTitle(subject, text);
        if (TextUtils.isEmpty(subjectText) == false) {
            list.add(subjectText);
            listType.add(0);
        }

        Log.d(TAG, "ACTION_SEND  mimetype " + mimetype);

        // The URL and subject entries already added stay in place; only the stream entry becomes
        // null with type -1.
        if (isPrivateAppFile(streamUri)) {
            list.add(null);
            listType.add(-1);
            return;
        }

        mineType = getObjectType(mimetype);

        if (mineType == 1) {
            uriString = MediaUtils.checkAndSaveDocumentImage(mContext,
                    streamUri);
        }

        // remote video streams are not supported
        if ((mineType == 4)
                && streamUri.toString().contains("https")) {
            mineType = -1;
            uriString = "null";
        }

        // When the save returns a path, streamUri is rewritten as a file URI to it, so the
        // audio/video step below reports the saved copy instead of the original URI.
        if (MediaUtils.isAudioVideoFromContent(streamUri, mineType)) {
            uriString = MediaUtils.saveAudioVideoFromContent(mContext,
                    streamUri);
            if (uriString != null) {
                streamUri = Uri.fromFile(new File(uriString));
            }
        }

        // Falls back to MediaUtils.getRealPathFromUri only when neither the image step nor the
        // audio/video step produced a string.
        if (TextUtils.isEmpty(uriString))
            uriString = MediaUtils.getRealPathFromUri(mContext, streamUri);

        if (mimetype.contains("audio") || mimetype.contains("video")) {
            uriString = streamUri.toString();
        }

        list.add(uriString);
        listType.add(mineType);
    }

    // 0 text, 1 image, 3 audio, 4 video, -1 unsupported
    private int getObjectType(String mimetype) {
        int mineType = -1;
        if (mimetype.contains("audio")) {
            mineType = 3;
        } else if (mimetype.contains("video")) {
            mineType = 4;
        } else if (mimetype.contains("image")) {
            mineType = 1;
        } else if (mimetype.contains("text")) {
            if (!"text/x-vcalendar".equalsIgnoreCase(mimetype) && !"text/x-vcard".equalsIgnoreCase(mimetype)) {
                mineType = 0;
            }
        }

        return mineType;
    }

    private void incomingSingleAction(Intent intent, ArrayList<String> list, ArrayList<Integer> listType) {
        String mimetype = intent.getType();
        Log.d(TAG, "[dataMiningFromIntent] ACTION_SEND " + mimetype);
        Uri streamUri = null;

        Parcelable uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            streamUri = (Uri) uri;
        }

        if (mimetype.contains("text")) {
            imcomingSingleText(streamUri, intent, list, listType);
        } else {
            incomingSingleNotText(streamUri, intent, list, listType);
        }
    }

    private String getMimeType(Context c, Uri uri) {
        String mimetype = MediaUtils.getMimeType(c, uri);
        if (TextUtils.isEmpty(mimetype)) {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                mimetype = "image/*";
            } else {
                mimetype = "unknown";
            }
        }
        Log.d(TAG, "ACTION_SEND_MULTIPLE mimetype " + mimetype);

        return mimetype;
    }

    /**
     * Subject and text are added even when no stream URIs are attached. A null or empty
     * EXTRA_STREAM list simply adds no further entries.
     */
    private void incomingMultiAction(Intent intent, ArrayList<String> list, ArrayList<Integer> listType) {
        String mimetype = intent.getType();
        Log.d(TAG, "[attachObjectFromIntent] ACTION_SEND_MULTIPLE " + mimetype);

        String subject = intent.getExtras().getString(Intent.EXTRA_SUBJECT);
        String text = intent.getExtras().getString(Intent.EXTRA_TEXT);
        addUrl(list, listType, text);

        String subjectText = appendTitle(subject, text);
        if (TextUtils.isEmpty(subjectText) == false) {
            list.add(subjectText);
            listType.add(0);
        }

        ArrayList<Parcelable> uris = intent
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris != null && uris.size() > 0) {
            addParcelableObject(uris, list, listType);
        }
    }

    /**
     * Adds exactly one entry per URI, in input order, so each URI's result lines up by index with
     * the entries before it. A null or private URI becomes null with type -1.
     */
    private void addParcelableObject(ArrayList<Parcelable> uris, ArrayList<String> list, ArrayList<Integer> listType) {
        for (Parcelable p : uris) {
            Uri uri = (Uri) p;
            if (uri == null || isPrivateAppFile(uri)) {
                list.add(null);
                listType.add(-1);
                continue;
            }
            String uriString = null;
            String mimetype = getMimeType(mContext, uri);

            int mineType = getObjectType(mimetype);

            if (mineType == 1) {
                uriString = MediaUtils.checkAndSaveDocumentImage(mContext, uri);
            }

            if (MediaUtils.isAudioVideoFromContent(uri, mineType)) {
                uriString = MediaUtils.saveAudioVideoFromContent(mContext, uri);
                if (uriString != null) {
                    uri = Uri.fromFile(new File(uriString));
                }
            }

            if (TextUtils.isEmpty(uriString))
                uriString = MediaUtils.getRealPathFromUri(mContext, uri);

            // For text types the path is replaced by the text read from the content or file URI,
            // so the entry holds the contents themselves.
            if (mineType == 0) {
                String scheme = uri.getScheme();
                Log.d(TAG, "[addParcelableObject] scheme " + scheme);
                if (TextUtils.isEmpty(scheme) == false) {
                    if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        uriString = StringUtils.getTextFromContentUri(mContext, uri);
                    } else if ("file".equals(scheme)) {
                        uriString = StringUtils.getTextFromFile(uri);
                    }
                }
            }

            // Any other empty result is stored as "" rather than null, so within this loop only
            // rejected URIs produce null entries.
            if (TextUtils.isEmpty(uriString)) {
                uriString = "";
            }

            if (mimetype.contains("audio") || mimetype.contains("video")) {
                uriString = uri.toString();
            }

            Log.d(TAG, "add object type " + mineType);

            list.add(uriString);
            listType.add(mineType);
        }
    }
}
