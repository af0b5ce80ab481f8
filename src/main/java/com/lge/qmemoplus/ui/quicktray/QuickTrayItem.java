/*
 * Base for quick-tray attachment items: it shows the item's layout inside the tray container and
 * passes chosen media URIs to the holder's startAttachProcess. addItem classifies a URI by MIME
 * prefix as image or video. It then either attaches the URI at once or, when more than one item
 * may be selected, queues it. mAttachImageHandler drains the queue one URI at a time, and only
 * while mProcessingUris is empty; mSyncLock guards the lists that addItem and the handler share.
 */
package com.lge.qmemoplus.ui.quicktray;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.ui.editor.AttachManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickTrayItem {
    private static final String TAG = QuickTrayItem.class.getSimpleName();
    protected static final boolean DEBUG = false;
    /**
     * These are public and mutable; addItem copies them into mMaxMediaCount, and at their initial
     * value of 1 every image or video takes the immediate-attach path.
     */
    public static int MAX_IMAGE_ATTACHABLE_NUMBER = 1;
    public static int MAX_VIDEO_ATTACHABLE_NUMBER = 1;

    protected static final int TYPE_IMAGE = 1;
    protected static final int TYPE_VIDEO = 2;

    protected int mAttachmentAdapterIndex;
    private boolean mIsBinding;
    protected int mAttachmentType;
    /**
     * A URI is added here and to mCheckedUriMap when its attach starts; while this list is
     * non-empty, the handler starts no further pending URI.
     */
    protected List<Uri> mProcessingUris = new ArrayList<Uri>();
    protected Map<Uri, Uri> mCheckedUriMap = new HashMap<Uri, Uri>();
    /**
     * mPendingUris and mPendingMimeTypes are parallel lists: index i of one pairs with index i of
     * the other, so both are appended to and removed from together.
     */
    protected List<Uri> mPendingUris = new ArrayList<Uri>();
    protected List<String> mPendingMimeTypes = new ArrayList<String>();
    protected final Object mSyncLock = new Object();
    protected ViewGroup mLayout;
    protected IQuickTrayHolder mQuickTrayHolder;
    protected int mMaxMediaCount;

    protected ViewGroup mQuickTrayLayout;
    private static int mMaxSlideCount;
    protected boolean mIsByKeyboard;
    protected boolean mIsMediaAlreadyAttachedInSlide = false;
    public QuickTrayItem(IQuickTrayHolder quickTrayHolder) {
        mQuickTrayHolder = quickTrayHolder;
        mContext = quickTrayHolder.getContext();
        mMaxSlideCount = iRemainAttachableNum;

    }

    public QuickTrayItem(IQuickTrayHolder quickTrayHolder, int attachmentAdapterIndex) {
        mQuickTrayHolder = quickTrayHolder;
        mContext = quickTrayHolder.getContext();
        mAttachmentAdapterIndex = attachmentAdapterIndex;
        mMaxSlideCount = iRemainAttachableNum;

    }

    public void bind() {
        mIsBinding = true;

        if (mQuickTrayLayout.getParent() != null) {
            mQuickTrayLayout.removeView(mQuickTrayLayout.getRootView());
        }
        // After mLayout is added, the child at index 0, the earliest added, is removed whenever
        // more than one child exists, so a previously bound layout gets replaced instead of
        // stacking.
        mQuickTrayLayout.addView(mLayout);
        mLayout.requestFocus();

        if (mQuickTrayLayout.getChildCount() > 1) {
            mQuickTrayLayout.removeViewAt(0);
        }
    }

    public void unbind() {
        mIsBinding = false;

        mQuickTrayLayout.removeAllViews();
        mQuickTrayLayout.setVisibility(View.GONE);
    }

    protected boolean isBinding() {
        return mIsBinding;
    }

    public void requestFocus() {
        mLayout.postDelayed(new Runnable() {
            public void run() {
                mLayout.requestFocus();
            }
        }, 300);
    }

    protected boolean isMultiSelectionMode() {
        return mMaxMediaCount > 1;
    }

    protected static final int HANDLE_PENDING = 1;
    protected static final int HANDLE_MAX_PENDING_DELAY_TIME = 250;

    /**
     * Static, so every instance shares the context of the most recently constructed item.
     */
    static protected Context mContext;

    /**
     * The Handler is built without a Looper argument, so it runs on the Looper of the thread that
     * creates the item.
     */
    protected Handler mAttachImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_PENDING:
                    synchronized (mSyncLock) {
                        int pendingCount = mPendingUris.size();
                        int processingCount = mProcessingUris.size();
                        Log.d(TAG, "[handleMessage] pendingCount = " + pendingCount);
                        Log.d(TAG, "[handleMessage] processingCount = " + processingCount);

                        // Each message starts at most one pending URI, and none while an attach is
                        // still processing; for example, with three pending and one processing,
                        // this message does nothing.
                        if (mPendingUris.size() == 0)
                            break;
                        else {
                            if (mProcessingUris.size() > 0)
                                break;
                        }
                        mQuickTrayHolder.setNeedProgressBar(true);
                        List<Uri> uris = new ArrayList<Uri>();
                        Uri pendingUri = mPendingUris.remove(0);
                        String pendingMimeType = mPendingMimeTypes.remove(0);
                        mCheckedUriMap.put(pendingUri, null);
                        mProcessingUris.add(pendingUri);
                        uris.add(pendingUri);
                        Intent uriIntent = new Intent();
                        // The single URI is sent both as EXTRA_STREAM in a one-element list and as
                        // the intent data, with the MIME type attached only when it is non-empty.
                        uriIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) uris);

                        if (TextUtils.isEmpty(pendingMimeType)) {
                            uriIntent.setData(pendingUri);
                        } else {
                            uriIntent.setDataAndType(pendingUri, pendingMimeType);
                        }
                        mQuickTrayHolder.startAttachProcess(uriIntent, mAttachmentType);
                    }

                    break;
            }
        }

    };
    private int iRemainAttachableNum = 5;

    public boolean addItem(Uri uri, String mimeType) {
        synchronized (mSyncLock) {
            // for select attachment type.
            if (mimeType.startsWith("image")) {
                mAttachmentAdapterIndex = AttachManager.ATTACH_IMAGE;
                mAttachmentType = TYPE_IMAGE;
                mMaxMediaCount = MAX_IMAGE_ATTACHABLE_NUMBER;
            } else if (mimeType.startsWith("video")) {
                mAttachmentAdapterIndex = AttachManager.ATTACH_VIDEO;
                mAttachmentType = TYPE_VIDEO;
                mMaxMediaCount = MAX_VIDEO_ATTACHABLE_NUMBER;
            } else {
                Log.w(TAG, "[addImageKeyboardItem] not supported type to attach by quicktray!");
                return false;
            }

            if (isMultiSelectionMode()) {
                if (!mPendingUris.contains(uri)) {
                    mPendingUris.add(uri);
                    mPendingMimeTypes.add(mimeType);
                } else {
                    Log.d(TAG, "[addItem] already added to pending list");
                }
                int currentPendingCount = mPendingUris.size();
                Log.d(TAG, "[addItem] currentPendingCount = " + currentPendingCount);
                if (currentPendingCount > 0) {
                    // At most one HANDLE_PENDING message is queued at a time, so several addItem
                    // calls within 250 ms share one delayed message.
                    if (!mAttachImageHandler.hasMessages(HANDLE_PENDING)) {
                        mAttachImageHandler.sendEmptyMessageDelayed(HANDLE_PENDING, HANDLE_MAX_PENDING_DELAY_TIME);
                    }
                }
            } else {
                // The single-selection path starts the attach immediately, without the
                // EXTRA_STREAM list that the queued path adds.
                mCheckedUriMap.put(uri, null);
                mProcessingUris.add(uri);
                Intent uriIntent = new Intent();
                uriIntent.setDataAndType(uri, mimeType);
                mQuickTrayHolder.startAttachProcess(uriIntent, mAttachmentType);
            }
        }
        return true;
    }

    public boolean isSupportLandscape() {
        return true;
    }

    public void resize(boolean multiWindow, boolean presentation) {
    }

    public void pause() {
    }

    public void resume() {
    }
}
