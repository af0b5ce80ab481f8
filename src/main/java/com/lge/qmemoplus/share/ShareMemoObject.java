/*
 * Builds an Android share Intent for one memo, either from a single bitmap or from the editor's
 * child views. Each attachment is first written or copied into the memo's share directory and then
 * exposed through a file provider URI. Each of the two setter methods fills the stored intent,
 * which getIntent returns; it stays null until a setter runs past its early return. Both setters
 * pass their URI list and text to createShareIntent, which picks the action, MIME type and clip
 * data from how many URIs there are.
 */
package com.lge.qmemoplus.share;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.ui.editor.views.QImageView;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.ui.editor.views.QView;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ShareMemoObject {

    private Context mContext;
    private long mMemoId;

    /**
     * Only the three-argument constructor sets this; with the two-argument one,
     * setIntentForShareObject returns without building an intent.
     */
    private ViewGroup mRootView;
    private Intent mIntent;

    public ShareMemoObject(Context context, ViewGroup rootView, long memoId) {
        mContext = context;
        mRootView = rootView;
        mMemoId = memoId;
    }

    public ShareMemoObject(Context context, long memoId) {
        mContext = context;
        mMemoId = memoId;
    }

    /**
     * Saves the bitmap as a JPEG under the memo's share directory and recycles it, so the caller
     * must not draw or reuse the bitmap afterwards. A null bitmap leaves any earlier intent in
     * place. If no provider URI can be made, the intent is still built, but as plain text with no
     * stream.
     */
    public void setIntentForShareBitmap(Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        // Save to a file in the share directory
        String sFilePath = FileUtils.getQMemoPlusShareDir(mContext, mMemoId)
                + File.separator + FileUtils.getNewAttachFileName(mContext
                        .getContentResolver()) + ".jpg";
        BitmapUtils.saveBitmapToFile(new File(sFilePath), bmp);
        bmp.recycle();

        ArrayList<Parcelable> attachFilePath = new ArrayList<Parcelable>();
        Uri attachFileUri = MediaUtils.getFileUriFromFileProvider(mContext, new File(sFilePath));
        if (attachFileUri != null) {
            attachFilePath.add(attachFileUri);
        }

        mIntent = createShareIntent(attachFilePath, null, false, mContext);
    }

    /**
     * Walks the root view's direct children in order. Type 1 children are image views whose files
     * are copied and attached, and types 0 and 5 are text views whose text is appended. Without a
     * root view, or with a memo id below 1, the intent is left untouched. An image whose copy
     * fails is skipped without any error.
     */
    public void setIntentForShareObject() {
        if (mRootView == null || mMemoId < 1) {
            return;
        }
        int childSize = mRootView.getChildCount();
        mIntent = new Intent();

        ArrayList<Parcelable> attachFilePath = new ArrayList<Parcelable>();
        String memoText = "";
        for (int i = 0; i < childSize; i++) {
            View childView = mRootView.getChildAt(i);
            if (childView instanceof QView) {
                QView qChildView = (QView) childView;
                if (qChildView.getQViewType() == 1) {
                    // Image View
                    QImageView imgView = (QImageView) childView;
                    String path = imgView.getImageAbsolutePath();
                    if (!TextUtils.isEmpty(path)) {
                        // Copy to a file in the share directory
                        String sFilePath = FileUtils.getQMemoPlusShareDir(mContext, mMemoId) + File.separator
                                + FileUtils.getFileName(path) + FileUtils.getExtension(path);
                        if (FileUtils.copy(path, sFilePath)) {
                            Uri attachFileUri = MediaUtils.getFileUriFromFileProvider(mContext, new File(sFilePath));
                            if (attachFileUri != null) {
                                attachFilePath.add(attachFileUri);
                            }
                        }
                    }
                } else if (qChildView.getQViewType() == 0) {
                    // Text View
                    QTextView qTxtView = (QTextView) childView;
                    // Each text block ends with one newline, so texts "a" and "b" give "a\nb\n".
                    memoText += qTxtView.getText().toString() + "\n";
                } else if (qChildView.getQViewType() == 5) {
                    QTextView qTxtView = (QTextView) childView;
                    memoText += qTxtView.getText().toString() + "\n";
                }
            }
        }
        // Reduce newline string.
        if (!TextUtils.isEmpty(memoText)) {
            // replaceAll works on non-overlapping matches, so one pass can leave a triple:
            // "a\n\n\n\nb" becomes "a\n\n\nb" and then "a\n\nb". The loop therefore repeats until
            // no run longer than two newlines remains.
            while (memoText.contains("\n\n\n")) {
                memoText = memoText.replaceAll("\n\n\n", "\n\n");
            }
        }
        mIntent = createShareIntent(attachFilePath, memoText, false, mContext);
    }

    public Intent getIntent() {
        return mIntent;
    }

    private static Intent createShareIntent(ArrayList<Parcelable> paths, String sData, boolean isPdf, Context context) {
        Intent shareIntent = new Intent();
        shareIntent.setType("image/*");
        shareIntent.setAction(Intent.ACTION_SEND);
        if (paths.size() == 0) {
            shareIntent.setType("text/plain");
        } else if (paths.size() == 1) {
            Uri uri = Uri.parse(paths.get(0).toString());
            context.grantUriPermission("com.lge.wfds.service.v3", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // ClipData carries the URI so that the read-grant flag added at the end applies to it.
            shareIntent.setClipData(ClipData.newRawUri("output", uri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, paths.get(0));
        } else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, paths);
            int size = paths.size();
            Uri firstUri = Uri.parse(paths.get(0).toString());
            context.grantUriPermission("com.lge.wfds.service.v3", firstUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The first URI creates the ClipData and the loop appends the rest from index 1, so
            // each URI appears exactly once.
            ClipData multiUris = ClipData.newRawUri("output", firstUri);
            for (int i = 1; i < size; i++) {
                Uri uri = Uri.parse(paths.get(i).toString());
                if (uri != null) {
                    multiUris.addItem(new ClipData.Item(uri));
                    context.grantUriPermission("com.lge.wfds.service.v3", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            shareIntent.setClipData(multiUris);
        }
        if (isPdf) {
            shareIntent.setType("application/pdf");
        }
        if (!TextUtils.isEmpty(sData)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, sData);
        }
        // Grants every URI held in the ClipData to whichever app receives the intent.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return shareIntent;
    }
}
