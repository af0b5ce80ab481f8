/*
 * Turns a list of content Uris and a MIME type into a send intent and offers it through the system
 * chooser. The public entry points differ only in the MIME type and the usage-log label they pass
 * to showSharePopup. That method turns away a null or empty list with a toast, logs the share,
 * builds the intent with makeShareIntent and starts the chooser.
 */
package com.lge.qmemoplus.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;

import java.util.ArrayList;

/**
 * Shares exported memo files (.lqm, .lqx, PDF, images) to another app: one file goes out with
 * ACTION_SEND, several with ACTION_SEND_MULTIPLE, through the system chooser. The receiver gets
 * read access to the files' content Uris.
 */
public class SharePopupUtils {
    private static final String TAG = SharePopupUtils.class.getSimpleName();

    private SharePopupUtils() {
    }

    public static void showSharePopupForLQM(Activity activity, ArrayList<Uri> uriList, boolean isEditor) {
        showSharePopup(activity, uriList, MediaUtils.MIME_TYPE_LQM, "LQM");
    }

    public static void showSharePopupForPDF(Activity activity, ArrayList<Uri> uriList, boolean isEditor) {
        showSharePopup(activity, uriList, MediaUtils.MIME_TYPE_PDF, "PDF");
    }

    public static void showSharePopupForLQX(Activity activity, ArrayList<Uri> uriList) {
        showSharePopup(activity, uriList, MediaUtils.MIME_TYPE_LQX, "LQX");
    }

    public static void showSharePopupForIMG(Activity activity, ArrayList<Uri> uriList) {
        showSharePopup(activity, uriList, MediaUtils.MIME_TYPE_IMAGE, "IMG");
    }

    /**
     * Needs a non-empty list, since uriList.get(0) is read in either case; showSharePopup checks
     * this before calling.
     */
    static Intent makeShareIntent(ArrayList<Uri> uriList, String mimeType) {
        Intent intent = new Intent();
        intent.setType(mimeType);
        // One Uri goes as a single stream extra and more as a list; receivers read EXTRA_STREAM
        // with a different type for each action.
        if (uriList.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        }
        // The Uris are also copied into ClipData, because FLAG_GRANT_READ_URI_PERMISSION grants
        // access to the intent's data and ClipData Uris, not to extras. With three Uris, the clip
        // holds items 0, 1 and 2 of the list.
        ClipData clipData = ClipData.newRawUri("output", uriList.get(0));
        for (int i = 1; i < uriList.size(); i++) {
            clipData.addItem(new ClipData.Item(uriList.get(i)));
        }
        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void showSharePopup(Activity activity, ArrayList<Uri> uriList, String mimeType, String logType) {
        if (uriList == null || uriList.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        CommonUtils.addMLTLog(activity, "Qmemo_Share", logType);
        Intent chooser = Intent.createChooser(makeShareIntent(uriList, mimeType),
                activity.getString(R.string.share_via));
        // When no activity can take the chooser, the failure toast is shown instead of the app
        // crashing.
        try {
            activity.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app to share with: " + e.getMessage());
            Toast.makeText(activity, activity.getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
