/*
 * Entry point for content shared from other apps. After a storage check, it may save an image from
 * a uri-list clip to a file, then forwards to one of two places. Where the model supports it and
 * EXTRA_TEXT is an http or https URL, it goes to the activity named by class in startSnapPage.
 * Otherwise the incoming intent is redirected to EditorActivity. Both paths call finish; onPause
 * and onResume finish it again if it is shown after the editor was started.
 */
package com.lge.qmemoplus.ui.editor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;

public class ShareActivity extends Activity {

    private static final String TAG = ShareActivity.class.getSimpleName();
    public static final int SNAP_REQUEST_CODE = 100;
    private static final String SHARE_IMAGE = "shareImage.jpg";

    private String mExtractedText = null;
    private Intent mSharedIntent = null;
    private String mChromePath = null;
    private boolean mIsStartEditor = false;
    private boolean mIsNeedFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);

        // Without storage the share is dropped after a toast and nothing is forwarded.
        if (!StorageUtils.isAvailableStorage()) {
            Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Newmemo", "NewOtherApp");

        mSharedIntent = getIntent();
        // Only the first clip item is examined, and only when the first MIME type is
        // text/uri-list.
        if (null != mSharedIntent.getClipData()) {
            if (null != mSharedIntent.getClipData().getDescription()) {
                if ((null != mSharedIntent.getClipData().getDescription().getMimeType(0))
                        && mSharedIntent.getClipData().getDescription().getMimeType(0).equals("text/uri-list")){
                    ClipData.Item clipDataItem = mSharedIntent.getClipData().getItemAt(0);
                    if (clipDataItem == null) {
                        Log.d(TAG, "item is null");
                    } else {
                        Uri uri = clipDataItem.getUri();
                        if (uri != null) {
                            // A decoded image is written under one fixed name in the share
                            // directory, so each share overwrites the last. A failed decode leaves
                            // mChromePath null, and startSnapPage then passes on the
                            // share_screenshot extra instead.
                            Bitmap bmp = BitmapUtils.decodeBitmapFromContentUri(getApplicationContext(), uri);
                            if (bmp == null) {
                                mChromePath = null;
                            } else {
                                mChromePath = FileUtils.getQMemoPlusShareDir(getApplicationContext());
                                mChromePath = mChromePath + File.separator + SHARE_IMAGE;
                                BitmapUtils.saveBitmapToFile(new File(mChromePath), bmp);
                            }
                        }
                    }
                }
            }
        }

        // isUrlShared also stores mExtractedText, which startSnapPage forwards; because of the
        // short-circuit it runs only on supported models.
        if ((DeviceInfoUtils.isSupportedModelSnapPage(this)) && isUrlShared()) {
            startSnapPage();
        } else {
            startEditorActivity();
        }
    }

    private boolean isUrlShared() {
        mExtractedText = mSharedIntent.getStringExtra(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(mExtractedText)) {
            return false;
        }
        // The text must itself start with the scheme; words followed by a URL return false.
        boolean isValidUrl = URLUtil.isHttpUrl(mExtractedText) || URLUtil.isHttpsUrl(mExtractedText);
        Log.d(TAG, "Valid URL: " + isValidUrl);
        return isValidUrl;
    }

    private void startSnapPage() {
        Intent intent = new Intent();
        intent.setClassName("com.lge.snappage", "com.lge.snappage.SnapPageActivity");
        intent.setPackage(getPackageName());
        intent.putExtra(Intent.EXTRA_SUBJECT, mSharedIntent.getStringExtra(Intent.EXTRA_SUBJECT));
        intent.putExtra(Intent.EXTRA_TEXT, mExtractedText);
        if (!TextUtils.isEmpty(mChromePath)) {
            intent.putExtra("chrome_screenshot", mChromePath);
        } else {
            intent.putExtra("share_screenshot",
                    (Parcelable) mSharedIntent.getParcelableExtra("share_screenshot"));
        }

        Resources resources = getResources();
        // Display strings handed to the target activity.
        intent.putExtra("SavedString",
                resources.getString(R.string.saved_to, resources.getString(R.string.app_name)));
        intent.putExtra("ProcessingString", resources.getString(R.string.Loading));
        intent.putExtra("FeatureName", resources.getString(R.string.scrap));

        // If the target is missing, the failure is only logged and this activity still finishes,
        // with no fallback to the editor.
        try {
            startActivity(intent);
            CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Newmemo", "SnapPage");
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "startActivity exception:" + e.getMessage());
        }

        finish();
    }

    private void startEditorActivity() {
        // Reuses the incoming intent, with its action, data, clip and extras, redirected to
        // EditorActivity.
        mSharedIntent.setClass(getApplicationContext(), EditorActivity.class);
        Uri referrerUri = getReferrer();
        if (referrerUri != null) {
            String host = referrerUri.getHost();
            Log.d(TAG, "[startEditorActivity] " + host);
            // A referrer host equal to this package means the share came from within this app.
            // setFlags replaces any existing flags with NEW_TASK and CLEAR_TOP.
            if (getPackageName().equals(host)) {
                mSharedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Log.d(TAG, "[startEditorActivity] add flag");
            }
        }
        // Added after setFlags so the flag is not overwritten; it passes read access for the
        // shared URIs on to the editor.
        mSharedIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(mSharedIntent);
        mIsStartEditor = true;
        finish();
    }

    @Override
    protected void onResume () {
        super.onResume();

        // Set only after a pause that followed starting the editor.
        if (mIsNeedFinish) {
            finish();
        }
    }

    @Override
    protected void onPause () {
        super.onPause();

        if (mIsStartEditor) {
            mIsNeedFinish = true;
        }
    }
}
