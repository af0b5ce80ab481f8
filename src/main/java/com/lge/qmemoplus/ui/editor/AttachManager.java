/*
 * Attaches images, videos, audio clips and map locations to the memo being edited. Each source is
 * copied into the memo's attachment storage and a matching view is added to the QViewLayout. Items
 * arrive from picker or capture activities (startAttach, then attachForActivityResult with the
 * same request code), from drag and drop, from keyboard-supplied content and from the insert
 * dialog. Single items go through the processing methods, which check size and per-type count,
 * copy the file in an AsyncTask behind a progress dialog and add the view on the UI thread;
 * multi-item drops use the Direct variants inside one background task. The static currentCount is
 * shared by every instance and holds the result of the latest count check.
 */
package com.lge.qmemoplus.ui.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.lge.lgmapui.lib.LGMapUI;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonListAdapter;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.common.chooser.ChooserGridViewAdapter;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.views.QAudioView;
import com.lge.qmemoplus.ui.editor.views.QImageView;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.ui.editor.views.QVideoView;
import com.lge.qmemoplus.ui.editor.views.QView;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.ScreenCaptureUtil;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.NetworkUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.media.StringUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The context given to the constructor must be an Activity, since picker launches, progress
 * dialogs, permission requests and storage checks all cast mContext to Activity.
 */
public class AttachManager {

    private static final String TAG = AttachManager.class.getSimpleName();

    public static final String TEMP_URI_INSTANCE_NAME = "TEMP_URI";
    /**
     * These limits are compared against views already in the layout; isAttachableObjectCount uses
     * the image value for images and the video value for both video and audio.
     */
    public static final int ATTACH_LIMIT_COUNT_IMAGE = 100;
    public static final int ATTACH_LIMIT_COUNT_VIDEO = 10;
    public static final int ATTACH_LIMIT_COUNT_AUDIO = 10;

    private static final String CHINA_MAP_URL = "http://wb.amap.com/?q=";
    private static final String GOOGLE_MAP_URL = "http://maps.google.com/maps?f=q&geocode=&q=";
    private long mMemoId = -1;
    /**
     * These values are both the attach kinds accepted by startAttach and the request codes given
     * to startActivityForResult, so attachForActivityResult can switch on the returned request
     * code directly.
     */
    public static final int ATTACH_IMAGE = 0;
    public static final int ATTACH_TAKE_IMAGE = 1;
    public static final int ATTACH_VIDEO = 2;
    public static final int ATTACH_REC_VIDEO = 3;
    public static final int ATTACH_AUDIO = 4;
    public static final int ATTACH_REC_AUDIO = 5;
    public static final int ATTACH_LOCATION = 6;

    /**
     * Results of isSupportFileSize; ATTACH_SIZE_UNKNOWN shares the value -1 with
     * ATTACH_UNSUPPORT_FILE_TYPE.
     */
    public static final int ATTACH_SIZE_FAIL = 0;
    public static final int ATTACH_SIZE_OK = 1;
    public static final int ATTACH_SIZE_UNKNOWN = -1;
    public static final int ATTACH_UNSUPPORT_FILE_TYPE = -1;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; a file of exactly that size passes, one byte more
     * gives ATTACH_SIZE_FAIL. ATTACH_SIZE_LIMIT_MB is the same limit formatted into the size-limit
     * toast.
     */
    public static final long ATTACH_SIZE_LIMIT = 100 * 1024 * 1024; // 100MB
    public static final int ATTACH_SIZE_LIMIT_MB = 100;
    private int iRemainAttachableNum = 1;
    /**
     * Default shared preferences; the attach*Layout methods read the "focusFlag" key from them,
     * defaulting to true.
     */
    public SharedPreferences mPrefs;
    Context mContext;
    private QViewLayout mQViewLayout;

    private ProgressDialog mProgDiag;
    private int mMemoWidth;
    private final boolean mIsPanelMemo;
    private int mMemoFontSize;
    private AlertDialog mInsertDialog;

    private Uri mTempCameraUri;
    /**
     * Static, so every AttachManager writes the same value; each call to
     * isAttachableObjectShowToast or isAttachableObjectNothingToast overwrites it with the count
     * just taken.
     */
    public static int currentCount;
    /**
     * mIsLocked is 1 or 0 from isLock() and is refreshed on drag events, keyboard content and
     * activity results; mLockStatus comes from getLockStatus() and is read just before
     * processingImage, processingVideo and attachInnerImage name their files.
     */
    private int mIsLocked;
    private int mLockStatus;

    /**
     * Only stores its arguments and loads default preferences; no view or dialog is created until
     * an attach method runs.
     */
    public AttachManager(Context context, long memoId, int memoFontSize, int memoWidth, QViewLayout viewLayout,
                         boolean isPanelMemo) {
        this.mContext = context;
        this.mMemoId = memoId;
        this.mQViewLayout = viewLayout;
        this.mMemoWidth = memoWidth;
        this.mIsPanelMemo = isPanelMemo;
        this.mMemoFontSize = memoFontSize;
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public String getTempCameraFilePath() {
        return mTempCameraUri != null ? mTempCameraUri.getPath() : null;
    }

    public void setTempCameraFilePath(String string) {
        mTempCameraUri = Uri.fromFile(new File(string));
    }

    /**
     * Installs a drag listener on the given view, so drops on it are routed through onDrop.
     */
    public void setViewDropListener(View view) {
        view.setOnDragListener(new View.OnDragListener() {

            // Refreshes mIsLocked on every drag event, because the Direct methods used by
            // multi-item drops name their files with it.
            @Override
            public boolean onDrag(View view, DragEvent dragevent) {
                // Check for action type.
                mIsLocked = StatusManager.getLockMode().isLock() ? 1 : 0;
                switch (dragevent.getAction()) {
                    // Returning false here tells the framework this view wants no further events
                    // for the current drag, so a clip carrying only text-type MIME types is never
                    // delivered to onDrop.
                    case DragEvent.ACTION_DRAG_STARTED:
                        boolean checkMimeType = getSupportedMimeType(dragevent.getClipDescription());
                        if (checkMimeType) {
                            Log.d(TAG, "ACTION_DRAG_STARTED checkMimeType ");
                            return true;
                        } else {
                            Log.d(TAG, "ACTION_DRAG_STARTED checkMimeType null");
                            return false;
                        }
                    // Taking focus on entry keeps the editor's focused position in step with the
                    // drag.
                    case DragEvent.ACTION_DRAG_ENTERED:
                        view.requestFocus();
                        return true;
                    case DragEvent.ACTION_DRAG_EXITED:
                        return false;
                    case DragEvent.ACTION_DROP: {
                        Log.d(TAG, "ACTION_DROP");
                        return onDrop(view, dragevent);
                    }
                    case DragEvent.ACTION_DRAG_ENDED:
                    default:
                        break;
                }
                return false;
            }

        });
    }

    /**
     * Accepts the clip if any one of its MIME types is non-empty and not one of the four text
     * types; for example, a description listing text/plain and image/png returns true at the
     * second entry.
     */
    private boolean getSupportedMimeType(ClipDescription cd) {
        if (null == cd) {
            return false;
        }

        for (int i = 0; i < cd.getMimeTypeCount(); i++) {
            String mimeType = cd.getMimeType(i);
            if (TextUtils.isEmpty(mimeType) || mimeType.equals(ClipDescription.MIMETYPE_TEXT_HTML)
                    || mimeType.equals(ClipDescription.MIMETYPE_TEXT_INTENT)
                    || mimeType.equals(ClipDescription.MIMETYPE_TEXT_PLAIN)
                    || mimeType.equals(ClipDescription.MIMETYPE_TEXT_URILIST)) {
                continue;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a MIME string to "image", "video" or "audio" by substring, so "image/png" gives
     * "image"; null, empty or any other type gives null.
     */
    private String getSupportedMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        if (mimeType.contains("image/")) {
            return "image";
        } else if (mimeType.contains("video/")) {
            return "video";
        } else if (mimeType.contains("audio/")) {
            return "audio";
        }

        return null;
    }

    /**
     * Handles a drop on the editor: multi-item clips go to attachMultiFiles; a single item is
     * type-checked, size-checked, storage-checked and count-checked and then handed to the
     * matching processing method.
     */
    private boolean onDrop(View v, DragEvent event) {
        String desc_type;
        ClipData cd = event.getClipData();
        if (cd == null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        int itemCount = cd.getItemCount();
        final ContentResolver cr = mContext.getContentResolver();
        String type;
        desc_type = null;
        // A description-level type is used only when the description lists exactly one MIME type
        // and that type is not a text type; otherwise each Uri's type is asked from the
        // ContentResolver.
        if (cd.getDescription() != null) {
            int count = cd.getDescription().getMimeTypeCount();
            if (count == 1) {
                desc_type = getUriMimeTypeFirst(cd.getDescription());
            }
            Log.d(TAG, "[onDrop] mimeType Count " + count + " desc type " + desc_type);
        }

        // With more than one item the work moves to a background task, and the drop is reported as
        // handled at once.
        if (itemCount > 1) {
            return attachMultiFiles(cd, desc_type, cr);
        } else {
            Uri uri = cd.getItemAt(0).getUri();
            if (uri == null) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                        .show();
                return false;
            }

            // The single description type wins over the resolver type, so a provider whose getType
            // returns null can still be attached if the clip states its MIME type.
            if (!TextUtils.isEmpty(desc_type)) {
                type = desc_type;
            } else {
                type = cr.getType(uri);
            }

            String checkMimeType = getSupportedMimeType(type);

            Log.d(TAG, "[onDrop] uri " + type + " checkMimeType " + checkMimeType);

            // Audio drops are refused inside PanelEditorActivity without a toast.
            if (checkMimeType != null && checkMimeType.equals("audio")
                    && mContext instanceof PanelEditorActivity) {
                return false;
            }

            // checkAttachment with an item count of 1 shows the size-limit toast for
            // ATTACH_SIZE_FAIL and the generic failure toast for an unknown size.
            int sizeResult = isSupportFileSize(mContext, uri);
            if (!checkAttachment(itemCount, sizeResult)) {
                return false;
            }

            // Refuses the drop when StorageUtils reports the storage full for the 102400 threshold
            // argument; that call shows its own dialog.
            if (StorageUtils.isStorageFullAndShowDialog(102400, (Activity) mContext)) {
                return false;
            }
            boolean isProcess = false;
            if (!TextUtils.isEmpty(checkMimeType)) {
                // view types: 1 = image, 4 = video, 3 = audio
                isProcess = ("image".equals(checkMimeType))
                        && isAttachableObjectShowToast(mQViewLayout, DataConstant.MemoObject.OBJECT_TYPE_IMAGE) ? processingImage(uri,
                        false) : false;
                // Each assignment calls its processing method only when its type matches and the
                // count check passes, otherwise it keeps the earlier value. For "video", the first
                // line sets false, this line runs processingVideo, and the audio line keeps its
                // result.
                isProcess = "video".equals(checkMimeType)
                        && isAttachableObjectShowToast(mQViewLayout, DataConstant.MemoObject.OBJECT_TYPE_VIDEO) ? processingVideo(uri)
                        : isProcess;
                isProcess = ("audio".equals(checkMimeType))
                        && isAttachableObjectShowToast(mQViewLayout, DataConstant.MemoObject.OBJECT_TYPE_AUDIO) ? processingAudio(uri)
                        : isProcess;
                if (!isProcess) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Attaches every item of a multi-item drop in one AsyncTask: counts are read on the UI thread,
     * files are copied in the background, and the views are added in onPostExecute. The method
     * itself always returns true.
     */
    private boolean attachMultiFiles(ClipData cd, String desc_type, final ContentResolver cr) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            ClipData.Item mItem = null;
            Uri mUri = null;
            // Running per-type counts start from the views already in the layout and rise as items
            // are accepted, so several items of one drop cannot together pass a limit.
            final int mItemCount = cd.getItemCount();
            boolean mIsAttachableImage = true;
            boolean mIsAttachableAudio = true;
            boolean mIsAttachableVideo = true;
            int mImageObjectCount = 0;
            int mVideoObjectCount = 0;
            int mAudioObjectCount = 0;
            ArrayList<AttachType> mInsertList = new ArrayList<>();

            // One copied item waiting to be turned into a view: its object type, source Uri
            // (needed later for audio info) and the relative path of the copy.
            class AttachType {
                public Uri mUri;
                public int mObjectType;
                public String mRelativePath;

                AttachType(int type, Uri uri, String relativePath) {
                    mObjectType = type;
                    mUri = uri;
                    mRelativePath = relativePath;
                }
            }

            // Layout children may only be read on the UI thread, which is why the counts are taken
            // here rather than in doInBackground.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showAttachingDialog();

                mImageObjectCount = getObjectCount(mQViewLayout, DataConstant.MemoObject.OBJECT_TYPE_IMAGE);
                mVideoObjectCount = getObjectCount(mQViewLayout, DataConstant.MemoObject.OBJECT_TYPE_VIDEO);
                mAudioObjectCount = getObjectCount(mQViewLayout, DataConstant.MemoObject.OBJECT_TYPE_AUDIO);
            }

            // Copies each acceptable item with the Direct methods, which show no toasts, and
            // records each success in mInsertList for onPostExecute.
            @Override
            protected Boolean doInBackground(Void... voids) {
                for (int i = 0; i < mItemCount; i++) {
                    mItem = cd.getItemAt(i);
                    mUri = mItem.getUri();
                    // Items without a Uri are skipped and count as failures in the final toast.
                    if (mUri == null) {
                        continue;
                    }

                    String type;
                    if (!TextUtils.isEmpty(desc_type)) {
                        type = desc_type;
                    } else {
                        type = cr.getType(mUri);
                    }

                    String checkMimeType = getSupportedMimeType(type);
                    Log.d(TAG, "[onDrop] uri " + type + " checkMimeType " + checkMimeType);

                    // With more than one item, checkAttachment rejects any size other than
                    // ATTACH_SIZE_OK silently.
                    int sizeResult = isSupportFileSize(mContext, mUri);
                    if (!checkAttachment(mItemCount, sizeResult)) {
                        continue;
                    }

                    // A full storage stops the loop, but onPostExecute still runs and attaches
                    // whatever was copied before this point.
                    if (StorageUtils.isStorageFullAndShowDialog(102400, (Activity) mContext)) {
                        return false;
                    }

                    if (checkMimeType == null) {
                        continue;
                    }

                    // Once a type hits its limit its flag stays false and later items of that type
                    // are skipped. With 8 videos present and 3 dropped: 8<10 accepts (9), 9<10
                    // accepts (10), then 10<10 fails, so 2 of 3 are attached.
                    if ("image".equals(checkMimeType) && mIsAttachableImage) {
                        mIsAttachableImage = isAttachableObjectCount(DataConstant.MemoObject.OBJECT_TYPE_IMAGE, mImageObjectCount);
                        if (mIsAttachableImage) {
                            String relativePath = processingImageDirect(mUri, false);
                            mInsertList.add(new AttachType(DataConstant.MemoObject.OBJECT_TYPE_IMAGE, mUri, relativePath));
                            mImageObjectCount++;
                        }
                    }

                    if ("video".equals(checkMimeType) && mIsAttachableVideo) {
                        mIsAttachableVideo = isAttachableObjectCount(DataConstant.MemoObject.OBJECT_TYPE_VIDEO, mVideoObjectCount);
                        if (mIsAttachableVideo) {
                            String relativePath = processingVideoDirect(mUri);
                            mInsertList.add(new AttachType(DataConstant.MemoObject.OBJECT_TYPE_VIDEO, mUri, relativePath));
                            mVideoObjectCount++;
                        }
                    }

                    if ("audio".equals(checkMimeType) && mIsAttachableAudio) {
                        mIsAttachableAudio = isAttachableObjectCount(DataConstant.MemoObject.OBJECT_TYPE_AUDIO, mAudioObjectCount);
                        if (mIsAttachableAudio) {
                            String relativePath = processingAudioDirect(mUri);
                            mInsertList.add(new AttachType(DataConstant.MemoObject.OBJECT_TYPE_AUDIO, mUri, relativePath));
                            mAudioObjectCount++;
                        }
                    }
                }

                return true;
            }

            // Adds the views in drop order on the UI thread and then reports the outcome; the
            // Boolean from doInBackground is not read.
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dismissAttachingDialog();
                int count = mInsertList.size();
                for (int i = 0; i < count; i++) {
                    AttachType type = mInsertList.get(i);
                    if (type.mObjectType == DataConstant.MemoObject.OBJECT_TYPE_IMAGE) {
                        attachImageLayout(type.mRelativePath);
                    } else if (type.mObjectType == DataConstant.MemoObject.OBJECT_TYPE_VIDEO) {
                        attachVideoLayout(type.mRelativePath);
                    } else if (type.mObjectType == DataConstant.MemoObject.OBJECT_TYPE_AUDIO) {
                        attachAudioLayout(type.mRelativePath, type.mUri);
                    }
                }
                // The number of views added is compared with the number of dropped items: none
                // gives the "cannot insert files" toast, fewer than all gives the "some files"
                // toast.
                if (count == 0) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_files),
                            Toast.LENGTH_SHORT).show();
                } else if (count < mItemCount) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_some_files),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The task runs after this returns; the caller only learns that the drop was taken.
        task.execute();
        return true;
    }

    /**
     * Decides whether a size result allows attaching: ATTACH_SIZE_OK always passes, and any other
     * result fails. Only a single-item call explains the failure with a toast, so multi-item drops
     * fail quietly.
     */
    public boolean checkAttachment(int itemCount, int sizeResult) {
        if (sizeResult == ATTACH_SIZE_OK) {
            return true;
        }

        if (itemCount != 1) {
            return false;
        }

        if (sizeResult == ATTACH_SIZE_FAIL) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.file_size_limit, ATTACH_SIZE_LIMIT_MB),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                    .show();
        }
        return false;
    }

    /**
     * Returns the description's first MIME type, or null when there is none or it is one of the
     * four text types; later entries are not examined.
     */
    public static String getUriMimeTypeFirst(ClipDescription clipDescription) {
        if (null == clipDescription) {
            return null;
        }

        if (clipDescription.getMimeTypeCount() == 0) {
            return null;
        }

        String mimeType = clipDescription.getMimeType(0);
        if (TextUtils.isEmpty(mimeType) || mimeType.equals(ClipDescription.MIMETYPE_TEXT_HTML)
                || mimeType.equals(ClipDescription.MIMETYPE_TEXT_INTENT) || mimeType.equals(ClipDescription.MIMETYPE_TEXT_PLAIN)
                || mimeType.equals(ClipDescription.MIMETYPE_TEXT_URILIST)) {
            Log.d(TAG, "[getUriMimeType] unsupported type " + mimeType);
            mimeType = null;
        }

        return mimeType;
    }

    /**
     * Dispatches an ATTACH_* kind to its launcher; unknown values, including the -1 from
     * convertTypeForAttach, do nothing.
     */
    public void startAttach(int type) {
        switch (type) {
            case ATTACH_IMAGE:
                startActivityImage();
                break;
            case ATTACH_TAKE_IMAGE:
                startActivityTakeImage();
                break;
            case ATTACH_VIDEO:
                startActivityVideo();
                break;
            case ATTACH_REC_VIDEO:
                startActivityRecVideo();
                break;
            case ATTACH_AUDIO:
                startActivityAudio();
                break;
            case ATTACH_REC_AUDIO:
                startActivityRecAudio();
                break;
            case ATTACH_LOCATION:
                startActivityLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a content picker for images. When getAppState reports 1 for the gallery package, the
     * intent is pinned to that package, or on builds where both SystemPropertyInfoUtils checks
     * pass it becomes an ACTION_PICK on MediaStore external images. Any launch exception becomes a
     * toast.
     */
    public void startActivityImage() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
        i.setType("image/*");
        if (1 == DeviceInfoUtils.getAppState(mContext, "com.android.gallery3d")) {
            if (SystemPropertyInfoUtils.isTelstraModel() && SystemPropertyInfoUtils.isBuildTargetAU()) {
                i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
            } else {
                i.setPackage("com.android.gallery3d");
            }
        }

        try {
            ((Activity) mContext).startActivityForResult(i, ATTACH_IMAGE);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.feature_not_allowed), Toast.LENGTH_SHORT).show();
        }
    }

    public void startActivityTakeImage() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String imageDirStr = FileUtils.getQMemoPlusImageTempDir(mContext) + File.separator
                + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File file = new File(imageDirStr);
        mTempCameraUri = Uri.fromFile(file);
        i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext.getApplicationContext(),
                "com.lge.files.qmemoplus.fileprovider", file));
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            ((Activity) mContext).startActivityForResult(i, ATTACH_TAKE_IMAGE);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(mContext, mContext.getString(R.string.feature_not_allowed), Toast.LENGTH_SHORT).show();
            mTempCameraUri = null;
        }
    }

    public void startActivityVideo() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
        i.setType("video/*");
        if (1 == DeviceInfoUtils.getAppState(mContext, "com.android.gallery3d")) {
            if (SystemPropertyInfoUtils.isTelstraModel() && SystemPropertyInfoUtils.isBuildTargetAU()) {
                i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                i.setType("video/*");
            } else {
                i.setPackage("com.android.gallery3d");
            }
        }

        try {
            ((Activity) mContext).startActivityForResult(i, ATTACH_VIDEO);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.feature_not_allowed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives the recorder the same 104,857,600-byte cap as EXTRA_SIZE_LIMIT, so a recording should
     * not later fail the size check in processingVideo.
     */
    public void startActivityRecVideo() {
        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        i.putExtra(MediaStore.EXTRA_SIZE_LIMIT, ATTACH_SIZE_LIMIT);
        try {
            ((Activity) mContext).startActivityForResult(i, ATTACH_REC_VIDEO);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(mContext, mContext.getString(R.string.feature_not_allowed), Toast.LENGTH_SHORT).show();
        }
    }

    public void startActivityAudio() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("audio/*");

        if(1 == DeviceInfoUtils.getAppState(mContext,"com.lge.musicpicker")) {
            i.setPackage("com.lge.musicpicker");
        }

        try {
            ((Activity) mContext).startActivityForResult(i, ATTACH_AUDIO);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.feature_not_allowed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Voice recording starts no activity; it adds a recording-mode audio view inline, so no
     * ATTACH_REC_AUDIO result arrives from this path.
     */
    public void startActivityRecAudio() {
        attachRecordLayout();
        CommonUtils.addMLTLog(mContext, "Qmemo_Insertion", "VoiceRecord");
    }

    /**
     * Without the location permission, it requests it under code 10300 and stops; the activity
     * receiving the permission result must call showMapUI again.
     */
    public void startActivityLocation() {
        if (PermissionUtils.checkGrantedLocationPermission(mContext)) {
            showMapUI();
        } else {
            PermissionUtils.requestLocationPermission((Activity) mContext, 10300);
        }
    }

    /**
     * Outside builds where isBuildTargetChina is true, high-accuracy location must be on;
     * otherwise a location request is raised under code 10013 and the map is not opened.
     */
    public void showMapUI() {
        if (!SystemPropertyInfoUtils.isBuildTargetChina() && !NetworkUtils.isLocationAccuracyEnabled(mContext)) {
            NetworkUtils.requestLocation((Activity) mContext, 10013);
            return;
        }

        // Builds the map library's attach-location intent; the result comes back as
        // ATTACH_LOCATION and is handled by processingLocation.
        Intent locationMapIntent = new LGMapUI.IntentBuilder().createIntentToAttachLocaton();

        locationMapIntent.putExtra("extra_theme_type", "map_theme_qmemoplus");

        try {
            ((Activity)mContext).startActivityForResult(locationMapIntent, ATTACH_LOCATION);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, mContext.getText(R.string.feature_not_allowed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles content committed by a keyboard; image is tested before video, and content of any
     * other type is ignored.
     */
    public void attachImageOnImageKeyboard(InputContentInfoCompat inputContentInfo) {
        mIsLocked = StatusManager.getLockMode().isLock() ? 1 : 0;
        if (inputContentInfo.getDescription().hasMimeType("image/*")) {
            processingImage(inputContentInfo.getContentUri(), false);
        } else if (inputContentInfo.getDescription().hasMimeType("video/*")) {
            processingVideo(inputContentInfo.getContentUri());
        }
    }

    /**
     * Routes a picker or capture result by request code. mIsLocked is refreshed first because
     * processingAudio and processingLocation name their files with it.
     */
    public void attachForActivityResult(int requestCode, Intent data) {
        mIsLocked = StatusManager.getLockMode().isLock() ? 1 : 0;
        switch (requestCode) {
            case AttachManager.ATTACH_IMAGE:
                CommonUtils.addMLTLog(mContext, "Qmemo_Insertion", "Image");
                processingImage(data.getData(), false);
                break;
            case AttachManager.ATTACH_TAKE_IMAGE:
                CommonUtils.addMLTLog(mContext, "Qmemo_Insertion", "TakeImage");
                // The camera result carries no data Uri, so the stored temp file is used and
                // marked for deletion after copying; the field is cleared whatever the outcome.
                processingImage(mTempCameraUri, true);
                mTempCameraUri = null;
                break;
            case AttachManager.ATTACH_VIDEO:
                CommonUtils.addMLTLog(mContext, "Qmemo_Insertion", "Video");
                processingVideo(data.getData());
                break;
            case AttachManager.ATTACH_REC_VIDEO:
                CommonUtils.addMLTLog(mContext, "Qmemo_Insertion", "RecordingVideo");
                processingVideo(data.getData());
                break;
            case AttachManager.ATTACH_AUDIO:
                CommonUtils.addMLTLog(mContext, "Qmemo_Insertion", "Audio");
                processingAudio(data.getData());
                break;
            case AttachManager.ATTACH_REC_AUDIO:
                CommonUtils.addMLTLog(mContext, "Qmemo_Insertion", "VoiceRecord");
                processingAudio(data.getData());
                break;
            case AttachManager.ATTACH_LOCATION:
                CommonUtils.addMLTLog(mContext, "Qmemo_Insertion", "Location");
                processingLocation(data);
                break;
            default:
                break;
        }
    }

    /**
     * Attaches one image: it chooses the extension, validates path and size, and checks the image
     * count without a toast. It then saves the image in the background and adds a QImageView. It
     * returns true once the task starts, before the copy finishes.
     */
    public boolean processingImage(final Uri uri, final boolean isOriginDelete) {
        final String extension;
        // JPEG and GIF content keep their format; anything else is stored as .png.
        if (MediaUtils.isValidJPG(mContext, uri)) {
            extension = ".jpg";
        } else if (MediaUtils.isValidGIF(mContext, uri)) {
            extension = ".gif";
        } else {
            extension = ".png";
        }
        // getNewAttachAbsoluteName returns a path without extension, and the extension is appended
        // when the File is built.
        mLockStatus = StatusManager.getLockMode().getLockStatus();
        final String dirName = FileUtils.getNewAttachAbsoluteName(mContext, mMemoId,
                "images", extension, mLockStatus);
        if (dirName == null || uri == null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        int sizeResult = isSupportFileSize(mContext, uri);
        if (sizeResult != ATTACH_SIZE_OK) {
            if (sizeResult == ATTACH_SIZE_FAIL) {
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.file_size_limit, ATTACH_SIZE_LIMIT_MB),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file),
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        final File file = new File(dirName + extension);

        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showAttachingDialog();
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bmp = null;
                // GIFs are copied byte for byte so their frames survive, then decoded once only to
                // confirm the copy is a readable image; other formats are re-encoded by
                // saveRRImageToFile.
                if (".gif".equals(FileUtils.getExtension(file.getAbsolutePath()))) {
                    final File saveFile = FileUtils.saveUriToFile(mContext, uri, file);
                    bmp = (saveFile != null) ? BitmapFactory.decodeFile(saveFile.getAbsolutePath()) : null;
                } else {
                    bmp = BitmapUtils.saveRRImageToFile(mContext, file, uri);
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                dismissAttachingDialog();

                if (bitmap == null) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String relativePath = FileUtils.getRelativePath(mContext, file.getAbsolutePath());
                    attachImageLayout(relativePath);
                }

                // The source is deleted whether or not the copy succeeded; only the camera temp
                // file is passed with isOriginDelete true.
                if (isOriginDelete) {
                    FileUtils.deleteFileAvoidEBUSY(new File(uri.getPath()));
                }
            }
        };

        // The count check uses ATTACH_TAKE_IMAGE, which isAttachableObjectCount maps to the image
        // limit. It runs before execute, so when the limit is reached no copy happens and the
        // camera temp file is left in place.
        if (!isAttachableObjectNothingToast(mQViewLayout, ATTACH_TAKE_IMAGE)) {
            // When image cannot insert, uri should not delete
            return false;
        }
        task.execute();
        return true;
    }

    /**
     * Background counterpart of processingImage for multi-item drops: no dialog, toast or count
     * check; it returns the attachment's relative path, or null on any failure.
     */
    private String processingImageDirect(Uri uri, boolean isOriginDelete) {
        final String extension;
        if (MediaUtils.isValidJPG(mContext, uri)) {
            extension = ".jpg";
        } else if (MediaUtils.isValidGIF(mContext, uri)) {
            extension = ".gif";
        } else {
            extension = ".png";
        }
        // Uses mIsLocked, captured on the UI thread during the drag, because lock state is not
        // read from the background thread.
        final String dirName = FileUtils.getNewAttachAbsoluteName(mContext, mMemoId,
                "images", extension, mIsLocked);
        if (dirName == null || uri == null) {
            return null;
        }

        int sizeResult = isSupportFileSize(mContext, uri);
        if (sizeResult != ATTACH_SIZE_OK) {
            return null;
        }

        File file = new File(dirName + extension);
        Bitmap bmp = null;

        // saveUriToFile's result replaces file, so a failed GIF copy yields a null bitmap and a
        // null return.
        if (".gif".equals(extension)) {
            file = FileUtils.saveUriToFile(mContext, uri, file);
            bmp = (file != null) ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        } else {
            bmp = BitmapUtils.saveRRImageToFile(mContext, file, uri);
        }

        if (bmp == null) {
            return null;
        }

        String relativePath = FileUtils.getRelativePath(mContext, file.getAbsolutePath());
        if (isOriginDelete) {
            FileUtils.deleteFileAvoidEBUSY(new File(uri.getPath()));
        }

        return relativePath;
    }

    /**
     * Attaches one video: it reads name and size, stores the copy plus a first-frame .jpg
     * thumbnail with the same base name, and adds a QVideoView. It returns true once the task
     * starts.
     */
    public boolean processingVideo(final Uri uri) {
        final MediaInfo mediaInfo = getMediaInfo(mContext, uri, false);
        if (mediaInfo == null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        // if size is less than or equal to 0 then it is unknown size
        if (mediaInfo.mSize <= 0) {
            // getMediaInfo reports a missing file as length 0, and a provider's size column may
            // hold 0, so both are refused as unknown rather than treated as small.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        if (mediaInfo.mSize > ATTACH_SIZE_LIMIT) {
            Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.file_size_limit, ATTACH_SIZE_LIMIT_MB),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        mLockStatus = StatusManager.getLockMode().getLockStatus();
        // getExtension yields the dot-prefixed form, as the ".gif" comparison in processingImage
        // shows; a display name without one falls back to ".mp4".
        String extension = FileUtils.getExtension(mediaInfo.mFileName);
        if (TextUtils.isEmpty(extension)) {
            extension = ".mp4";
        }
        final String dirName = FileUtils.getNewAttachAbsoluteName(mContext, mMemoId,
                "videos", extension, mLockStatus);

        if (dirName == null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        // The thumbnail shares dirName with the video, so for base path P the files are P.mp4 and
        // P.jpg.
        final File videoFile = new File(dirName + extension);
        final File imageFile = new File(dirName + ".jpg");

        AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showAttachingDialog();
            }

            @Override
            protected File doInBackground(Void... voids) {
                // A failed copy returns null and leads to the failure toast. A RuntimeException
                // while grabbing the first frame deletes the copied video so no orphan file stays
                // in storage.
                final File saveFile = FileUtils.saveUriToFile(mContext, uri, videoFile);
                if (saveFile != null) {
                    try {
                        Bitmap bmp = MediaUtils.getVideoFirstFrame(saveFile.getAbsolutePath());
                        int orientation = BitmapUtils.getImageOrientation(saveFile.getAbsolutePath());
                        if (bmp != null) {
                            BitmapUtils.saveRRImageToFile(mContext, imageFile, bmp, orientation);
                        }
                    } catch (RuntimeException ex) {
                        if (saveFile != null && saveFile.exists()) {
                            FileUtils.deleteFileAvoidEBUSY(saveFile);
                        }
                        return null;
                    }
                }
                return saveFile;
            }

            @Override
            protected void onPostExecute(File saveFile) {
                dismissAttachingDialog();
                if (saveFile == null) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String relativePath = FileUtils.getRelativePath(mContext, videoFile.getAbsolutePath());
                    attachVideoLayout(relativePath);
                }
            }
        };

        // The video count check runs without a toast; the caller is expected to have shown it
        // already, as onDrop and isAttachable do.
        if (!isAttachableObjectNothingToast(mQViewLayout, DataConstant.MemoObject.OBJECT_TYPE_VIDEO)) {
            return false;
        }
        task.execute();
        return true;
    }

    /**
     * Background counterpart of processingVideo used by attachMultiFiles; it follows the same
     * checks and file layout and returns the video's relative path or null.
     */
    private String processingVideoDirect(Uri uri) {
        final MediaInfo mediaInfo = getMediaInfo(mContext, uri, false);

        if (mediaInfo == null) {
            return null;
        }

        if (mediaInfo.mSize <= 0) {
            return null;
        }

        if (mediaInfo.mSize > ATTACH_SIZE_LIMIT) {
            return null;
        }

        String extension = FileUtils.getExtension(mediaInfo.mFileName);
        if (TextUtils.isEmpty(extension)) {
            extension = ".mp4";
        }
        final String dirName = FileUtils.getNewAttachAbsoluteName(mContext, mMemoId,
                "videos", extension, mIsLocked);

        if (dirName == null) {
            return null;
        }

        final File videoFile = new File(dirName + extension);
        final File imageFile = new File(dirName + ".jpg");

        final File saveFile = FileUtils.saveUriToFile(mContext, uri, videoFile);
        if (saveFile != null) {
            try {
                Bitmap bmp = MediaUtils.getVideoFirstFrame(saveFile.getAbsolutePath());
                int orientation = BitmapUtils.getImageOrientation(saveFile.getAbsolutePath());
                if (bmp != null) {
                    BitmapUtils.saveRRImageToFile(mContext, imageFile, bmp, orientation);
                }
            } catch (RuntimeException ex) {
                if (saveFile != null && saveFile.exists()) {
                    FileUtils.deleteFileAvoidEBUSY(saveFile);
                }
                return null;
            }
        }

        // Reached when the copy failed; the thumbnail step was skipped above.
        if (saveFile == null) {
            return null;
        }

        return FileUtils.getRelativePath(mContext, videoFile.getAbsolutePath());
    }

    /**
     * Attaches one audio file: it validates the Uri and size, copies with a ".aac" fallback
     * extension, confirms the copy opens as media, and adds a QAudioView. Unlike image and video,
     * its count check shows the limit toast.
     */
    private boolean processingAudio(final Uri uri) {
        if (uri == null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        final MediaInfo mediaInfo = getMediaInfo(mContext, uri, true);
        if (mediaInfo == null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        // if size is less than or equal to 0 then it is unknown size
        if (mediaInfo.mSize <= 0) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        if (mediaInfo.mSize > ATTACH_SIZE_LIMIT) {
            Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.file_size_limit, ATTACH_SIZE_LIMIT_MB),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // The display name decides the stored extension; without one, ".aac" is used.
        String extension = FileUtils.getExtension(mediaInfo.mFileName);
        if (TextUtils.isEmpty(extension)) {
            extension = ".aac";
        }
        final String dirName = FileUtils.getNewAttachAbsoluteName(mContext, mMemoId,
                "audios", extension, mIsLocked);

        if (dirName == null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        final File audioFile = new File(dirName + extension);

        AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showAttachingDialog();
            }

            @Override
            protected File doInBackground(Void... voids) {
                final File saveFile = FileUtils.saveUriToFile(mContext, uri, audioFile);
                if (saveFile == null) {
                    return null;
                }

                // setDataSource works as a format probe: a copy it rejects is deleted and null is
                // returned; the retriever is released on every path.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(saveFile.getAbsolutePath());
                } catch (RuntimeException ex) {
                    if (saveFile != null && saveFile.exists()) {
                        FileUtils.deleteFileAvoidEBUSY(saveFile);
                        return null;
                    }
                } finally {
                    MediaUtils.releaseRetriever(retriever);
                }

                return saveFile;
            }

            @Override
            protected void onPostExecute(File saveFile) {
                dismissAttachingDialog();
                if (saveFile == null) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String relativePath = FileUtils.getRelativePath(mContext, saveFile.getAbsolutePath());
                    // The original Uri is passed along so the view can read the audio's details
                    // from the source.
                    attachAudioLayout(relativePath, uri);
                }
            }
        };

        if (!isAttachableObjectShowToast(mQViewLayout, DataConstant.MemoObject.OBJECT_TYPE_AUDIO)) {
            return false;
        }
        task.execute();
        return true;
    }

    /**
     * Background counterpart of processingAudio for multi-item drops; it returns the copy's
     * relative path or null, and shows nothing.
     */
    private String processingAudioDirect(Uri uri) {
        if (uri == null) {
            return null;
        }

        final MediaInfo mediaInfo = getMediaInfo(mContext, uri, true);
        if (mediaInfo == null) {
            return null;
        }

        // if size is less than or equal to 0 then it is unknown size
        if (mediaInfo.mSize <= 0) {
            return null;
        }

        if (mediaInfo.mSize > ATTACH_SIZE_LIMIT) {
            return null;
        }

        String extension = FileUtils.getExtension(mediaInfo.mFileName);
        if (TextUtils.isEmpty(extension)) {
            extension = ".aac";
        }
        final String dirName = FileUtils.getNewAttachAbsoluteName(mContext, mMemoId,
                "audios", extension, mIsLocked);

        if (dirName == null) {
            return null;
        }

        final File audioFile = new File(dirName + extension);

        final File saveFile = FileUtils.saveUriToFile(mContext, uri, audioFile);
        if (saveFile == null) {
            return null;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(saveFile.getAbsolutePath());
        } catch (RuntimeException ex) {
            if (saveFile != null && saveFile.exists()) {
                FileUtils.deleteFileAvoidEBUSY(saveFile);
                return null;
            }
        } finally {
            MediaUtils.releaseRetriever(retriever);
        }

        if (saveFile == null) {
            return null;
        }

        return FileUtils.getRelativePath(mContext, saveFile.getAbsolutePath());
    }

    /**
     * Synchronized with dismiss so one dialog at most is tracked; any previous dialog is closed
     * first. The message gains the app name when isSoftBankModel is true.
     */
    private synchronized void showAttachingDialog() {
        dismissAttachingDialog();
        String msg = SystemPropertyInfoUtils.isSoftBankModel() ? mContext.getString(R.string.attaching_for,
                mContext.getString(R.string.app_name)) : mContext.getString(R.string.attaching);
        mProgDiag = ProgressDialog.show((Activity) mContext, null, msg);
    }

    /**
     * Clears the field after dismissing, so a second dismiss or a following show is harmless.
     */
    private synchronized void dismissAttachingDialog() {
        if (mProgDiag != null) {
            mProgDiag.dismiss();
            mProgDiag = null;
        }
    }

    public static int isSupportFileSize(Context context, Uri uri) {
        if (uri == null) {
            return ATTACH_SIZE_UNKNOWN;
        } else if (TextUtils.isEmpty(uri.toString())) {
            return ATTACH_SIZE_UNKNOWN;
        } else if (uri.toString().contains("file://")) {
            long attachSize = new File(uri.getPath()).length();
            if (attachSize > ATTACH_SIZE_LIMIT) {
                return ATTACH_SIZE_FAIL;
            } else if (attachSize <= 0) {
                return ATTACH_SIZE_UNKNOWN;
            }

            return ATTACH_SIZE_OK;
        }

        Cursor c = null;

        try {
            // Only the first row is read. A null cursor or an empty result falls through to
            // UNKNOWN, and the finally block closes the cursor on every path.
            c = context.getContentResolver().query(uri, null, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int nSizeIndex = c.getColumnIndex(OpenableColumns.SIZE);
                if (c.isNull(nSizeIndex)) {
                    return ATTACH_SIZE_UNKNOWN;
                }
                // The size is read as a string and parsed; a non-numeric value or a missing column
                // throws a RuntimeException, which maps to UNKNOWN.
                long attachSize = Long.parseLong(c.getString(nSizeIndex));
                if (attachSize > ATTACH_SIZE_LIMIT) {
                    return ATTACH_SIZE_FAIL;
                } else if (attachSize <= 0) {
                    return ATTACH_SIZE_UNKNOWN;
                }

                return ATTACH_SIZE_OK;
            }
        } catch (RuntimeException ex) {
            return ATTACH_SIZE_UNKNOWN;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ATTACH_SIZE_UNKNOWN;
    }

    public static MediaInfo getMediaInfoForFileUri(Context context, final Uri uri, boolean isAudio) {
            if (uri == null) {
                return null;
            }

            final String urlStr = uri.toString();
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(urlStr);
            if (TextUtils.isEmpty(fileExtension)) {
                return null;
            }

            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            if (TextUtils.isEmpty(mimeType)) {
                return null;
            }

            MediaInfo mediaInfo = null;

            // A type that is neither audio nor video leaves mediaInfo null, so the caller refuses
            // the file.
            if (mimeType.contains("audio")) {
                if (!isAudio) {
                    return null;
                }
                mediaInfo = new MediaInfo();
                mediaInfo.mSize = new File(uri.getPath()).length();
                mediaInfo.mFileName = FileUtils.getFileName(uri.getPath());
            } else if (mimeType.contains("video")) {
                if (isAudio) {
                    return null;
                }
                mediaInfo = new MediaInfo();
                // get file size explicitly
                mediaInfo.mSize = new File(uri.getPath()).length();
                mediaInfo.mFileName = FileUtils.getFileName(uri.getPath());
            }

            return mediaInfo;
    }

    /**
     * Plain holder for a source's byte size and file name; mSize at or below 0 means the size is
     * unknown.
     */
    public static class MediaInfo {
        public long mSize;
        public String mFileName;
    }

    // isAudio : true -> Audio, False -> Video
    public static MediaInfo getMediaInfo(Context context, final Uri uri, boolean isAudio) {
        // Returns size and display name for a source, or null when the Uri is null, the query
        // returns no row, the size column is null or the lookup throws.
        if (uri == null) {
            return null;
        }

        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return getMediaInfoForFileUri(context, uri, isAudio);
        }

        Cursor c = null;
        MediaInfo mediaInfo = null;
        try {
            c = context.getContentResolver().query(uri, null, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int nSizeIndex = c.getColumnIndex(OpenableColumns.SIZE);
                int nDispNameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // A null size means unknown, so no MediaInfo is built; the display name may still
                // be null and then the callers' default extension applies.
                if (c.isNull(nSizeIndex)) {
                    return null;
                }
                long attachSize = Long.parseLong(c.getString(nSizeIndex));
                mediaInfo = new MediaInfo();
                mediaInfo.mSize = attachSize;
                mediaInfo.mFileName = c.getString(nDispNameIndex);
            }
        } catch (RuntimeException ex) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return mediaInfo;
    }

    /**
     * Handles the map result: the data Uri points to a snapshot image, saved as a .png attachment,
     * and the address and coordinates are turned into a text line. Coordinates missing from the
     * intent default to 0.0. All work runs on the UI thread.
     */
    private boolean processingLocation(Intent data) {
        Uri uri = data.getData();
        String addr = data.getStringExtra("extra_address");
        double latitude = data.getDoubleExtra("extra_loc_latitude", 0.0);
        double longitude = data.getDoubleExtra("extra_loc_longitude", 0.0);

        Bitmap bmp = BitmapUtils.getBitmapFromUri(mContext, uri);
        if (bmp == null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        String dirName = FileUtils.getNewAttachAbsoluteName(mContext, mMemoId, "images",
                ".png", mIsLocked);

        final File file = new File(dirName + ".png");
        BitmapUtils.saveBitmapToFile(file, bmp);
        // Whether the save worked is judged only by the file existing afterwards.
        if (file.exists()) {
            String relativePath = FileUtils.getRelativePath(mContext, file.getAbsolutePath());
            attachLocationLayout(relativePath, addr, latitude, longitude);
            return true;
        }
        Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                .show();
        return false;
    }

    /**
     * Counts direct children of vg that are QViews of targetType; views nested deeper are not
     * counted.
     */
    public static int getObjectCount(ViewGroup vg, int targetType) {
        int count = 0;
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = vg.getChildAt(i);
            if (view instanceof QView && ((QView) view).getQViewType() == targetType) {
                count++;
            }
        }
        return count;
    }

    /**
     * Checks the count limit for type and shows the limit toast when it is reached; it also stores
     * the count in the static currentCount.
     */
    public static boolean isAttachableObjectShowToast(ViewGroup vg, int type) {
        currentCount = getObjectCount(vg, type);
        Log.d(TAG, "object count (DB) " + currentCount + " type:" + type);

        boolean bFlag = isAttachableObjectCount(type, currentCount);
        if (!bFlag) {
            Toast.makeText(vg.getContext(), R.string.limit_exceeded_file_count, Toast.LENGTH_SHORT).show();
        }

        return bFlag;
    }

    /**
     * Same check without the toast, for callers whose caller has already warned the user.
     */
    public static boolean isAttachableObjectNothingToast(ViewGroup vg, int type) {
        currentCount = getObjectCount(vg, type);
        Log.d(TAG, "object count (DB) " + currentCount + " type:" + type);

        return isAttachableObjectCount(type, currentCount);
    }

    /**
     * ATTACH_TAKE_IMAGE maps to 100; the audio and video object types map to 10; any other type
     * gets 0 and is always refused. With 10 audio views present, 10<10 is false.
     */
    private static boolean isAttachableObjectCount(int type, int count) {
        int limit = 0;
        boolean bRet = false;

        if (type == ATTACH_TAKE_IMAGE) {
            limit = ATTACH_LIMIT_COUNT_IMAGE;
        } else if (type == DataConstant.MemoObject.OBJECT_TYPE_AUDIO || type == DataConstant.MemoObject.OBJECT_TYPE_VIDEO) {
            limit = ATTACH_LIMIT_COUNT_VIDEO;
        }

        if (count < limit) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Returns the count from the latest limit check by any instance, not a live count.
     */
    public static int getAttachCount() {
        return currentCount;
    }

    /**
     * The empty view is removed first and re-added last, and the additions sit inside one batch
     * operation. The address text view goes right after the image.
     */
    public void attachLocationLayout(String relativePath, String addr, double latitude, double longitude) {
        QImageView qImage = new QImageView(mContext, mMemoWidth, mQViewLayout.getUndoRedoManager(), mQViewLayout
                .getTouchManager());
        mQViewLayout.removeQEmptyView();
        mQViewLayout.beginBatchOperation();
        mQViewLayout.addQView(qImage);
        qImage.setImageRelativePath(relativePath, mMemoId);

        SpannableString ssLoc = getLocationAddress(addr, latitude, longitude);
        if (ssLoc != null) {
            QTextView qTextView = new QTextView(mContext, mMemoFontSize, mMemoWidth, mQViewLayout.getTouchManager(),
                    mQViewLayout.getUndoRedoManager());
            // Inserting at the image's index plus one places the text directly below it even when
            // the image was not added at the end.
            int childCount = mQViewLayout.indexOfChild(qImage) + 1;
            // The text is set while blockingUndoPush is on, so the initial address is not recorded
            // as a separate edit.
            qTextView.blockingUndoPush(true);
            qTextView.getQEditText().setText(ssLoc);
            qTextView.blockingUndoPush(false);
            mQViewLayout.addQView(qTextView, childCount);
        }
        mQViewLayout.endBatchOperation();
        mQViewLayout.addQEmptyView();
    }

    /**
     * Returns null without an address. Otherwise it gives the address, a newline, then the map URL
     * chosen by isBuildTargetChina with "latitude,longitude" and a trailing space; for address A
     * at 37.5, 127.0 it ends "...37.5,127.0 ".
     */
    public SpannableString getLocationAddress(String addr, double latitude, double longitude) {
        if (addr == null) {
            return null;
        }

        String loc_url;

        if (SystemPropertyInfoUtils.isBuildTargetChina()) {
            loc_url = CHINA_MAP_URL;
        } else {
            loc_url = GOOGLE_MAP_URL;
        }

        StringBuilder locaddress = new StringBuilder();

        locaddress.append(addr + "\n");
        locaddress.append(loc_url + latitude + ',' + longitude + ' ');
        SpannableString ssText = new SpannableString(locaddress.toString());

        return ssText;
    }

    /**
     * The image path is set after the view joins the layout; addLastTextLine follows so typing can
     * continue below the image.
     */
    public void attachImageLayout(String relativePath) {
        QImageView qImage = new QImageView(mContext, mMemoWidth, mQViewLayout.getUndoRedoManager(), mQViewLayout
                .getTouchManager());
        // "focusFlag" defaults to true, so focus moves to the text before insertion unless the
        // preference was set to false.
        if (mPrefs.getBoolean("focusFlag", true)) {
            mQViewLayout.requestFocusOnText();
        }
        mQViewLayout.removeQEmptyView();
        mQViewLayout.beginBatchOperation();
        mQViewLayout.addQView(qImage);
        qImage.setImageRelativePath(relativePath, mMemoId);
        mQViewLayout.addLastTextLine();
        mQViewLayout.endBatchOperation();
        mQViewLayout.addQEmptyView();
    }

    /**
     * Unlike the image view, the video view receives its path before it is added to the layout.
     */
    public void attachVideoLayout(String relativePath) {
        QVideoView qVideo = new QVideoView(mContext, mQViewLayout.getTouchManager());
        qVideo.setVideoRelativePath(relativePath, mMemoId);
        if (mPrefs.getBoolean("focusFlag", true)) {
            mQViewLayout.requestFocusOnText();
        }
        mQViewLayout.removeQEmptyView();
        mQViewLayout.beginBatchOperation();
        mQViewLayout.addQView(qVideo);
        mQViewLayout.addLastTextLine();
        mQViewLayout.endBatchOperation();
        mQViewLayout.addQEmptyView();
    }

    /**
     * The audio view gets the memo id, its details from the source Uri and the stored copy's path
     * before it is added.
     */
    public void attachAudioLayout(String relativePath, Uri uri) {
        QAudioView qAudio = new QAudioView(mContext, false, mQViewLayout.getTouchManager());
        qAudio.setMemoId(mMemoId);
        qAudio.setAudioInfoFromUri(uri);
        qAudio.setAudioRelativePath(relativePath);
        mQViewLayout.removeQEmptyView();
        mQViewLayout.beginBatchOperation();
        mQViewLayout.addQView(qAudio);
        mQViewLayout.addLastTextLine();
        mQViewLayout.endBatchOperation();
        mQViewLayout.addQEmptyView();
    }

    /**
     * Adds an audio view in recording mode (the true argument) with no file yet; the view itself
     * is left to produce the recording.
     */
    public void attachRecordLayout() {
        QAudioView qAudio = new QAudioView(mContext, true, mQViewLayout.getTouchManager());
        qAudio.setMemoId(mMemoId);
        mQViewLayout.removeQEmptyView();
        mQViewLayout.beginBatchOperation();
        mQViewLayout.addQView(qAudio);
        mQViewLayout.addLastTextLine();
        mQViewLayout.endBatchOperation();
        mQViewLayout.addQEmptyView();
    }

    /**
     * Builds the list of insert choices from device and editor state and shows it as a
     * bottom-sheet grid or a plain list. A tap first checks the count limit for that choice, and
     * only then dismisses the dialog and starts the attachment.
     */
    public void showInsertDialog() {
        final ArrayList<CommonListItem> listItems = new ArrayList<>();

        listItems.add(RelatedPackages.getGalleryInfo(mContext));

        if (DeviceInfoUtils.isSupportedCamera(mContext)) {
            listItems.add(RelatedPackages.getCameraInfo(mContext));
        }

        listItems.add(RelatedPackages.getVideoInfo(mContext));

        if (DeviceInfoUtils.isSupportedCamera(mContext)) {
            listItems.add(RelatedPackages.getRecodingVideoInfo(mContext));
        }

        if (!mIsPanelMemo) {
            listItems.add(RelatedPackages.getMusicInfo(mContext));
        }

        // Voice recording is offered only when the memo is unlocked and not a panel memo; panel
        // memos also lose the music entry.
        if (!StatusManager.getLockMode().isLock() && !mIsPanelMemo) {
            listItems.add(RelatedPackages.getVoiceRecorderInfo(mContext));
        }
        listItems.add(RelatedPackages.getLocationInfo(mContext));

        // The grid layout is used when isVZWmodels is true or getOSVersion is above 21; otherwise
        // a plain list dialog is built.
        if (SystemPropertyInfoUtils.isVZWmodels() || SystemPropertyInfoUtils.getOSVersion() > 21) {
            mInsertDialog = new AlertDialog.Builder(mContext, CommonUtils.getBottomSheetTheme(mContext)).create();
            mInsertDialog.setTitle(R.string.insert);
            GridView gridBidil = (GridView) View.inflate(mContext, R.layout.layout_chooser_gridview_dialog, null);
            gridBidil.setAdapter(new ChooserGridViewAdapter(mContext, R.layout.layout_chooser_gridview_item, listItems));
            mInsertDialog.setView(gridBidil);
            gridBidil.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Entries are identified by their label string resource id, which isAttachable
                    // and convertTypeForAttach both match on.
                    int type = listItems.get(position).getLabelResId();
                    // If Insert Disabled, ignore click event
                    if (isAttachable(type)) {
                        if (mInsertDialog != null && mInsertDialog.isShowing()) {
                            mInsertDialog.dismiss();
                        }
                        // A locked memo is switched to TEMP_UNLOCK before the attach starts.
                        if (StatusManager.getLockMode().isLock()) {
                            StatusManager.setLockMode(StatusManager.LockMode.TEMP_UNLOCK);
                        }
                        startAttach(convertTypeForAttach(type));
                    }
                }
            });
            mInsertDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.insert);
            CommonListAdapter adapter = new CommonListAdapter(mContext, R.layout.dialog_list_item, listItems);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int type = listItems.get(which).getLabelResId();
                    // If Insert Disabled, ignore click event
                    if (isAttachable(type)) {
                        dialog.dismiss();
                        if (StatusManager.getLockMode().isLock()) {
                            StatusManager.setLockMode(StatusManager.LockMode.TEMP_UNLOCK);
                        }
                        startAttach(convertTypeForAttach(type));
                    }
                }
            });

            mInsertDialog = builder.create();
            mInsertDialog.show();
        }
    }

    /**
     * Image, take-photo and location entries share the image limit, audio and voice-recording
     * share the audio limit, and video and video-recording share the video limit. Any other entry
     * is allowed.
     */
    private boolean isAttachable(int resId) {
        int type = resId;
        boolean isOk = true;

        if (type == StringUtils.getImageString(mContext.getApplicationContext()) || type == R.string.take_photo
                || type == R.string.location) {
            isOk = isAttachableObjectShowToast(mQViewLayout, ATTACH_TAKE_IMAGE);
        } else if (type == R.string.audio || type == R.string.record_voice) {
            isOk = isAttachableObjectShowToast(mQViewLayout, DataConstant.MemoObject.OBJECT_TYPE_AUDIO);
        } else if (type == R.string.video || type == R.string.record_video) {
            isOk = isAttachableObjectShowToast(mQViewLayout, DataConstant.MemoObject.OBJECT_TYPE_VIDEO);
        }

        return isOk;
    }

    /**
     * Maps a label resource id to an ATTACH_* kind; unmatched ids give -1, which startAttach
     * ignores.
     */
    private int convertTypeForAttach(int resId) {
        int attachType = -1;
        int type = resId;
        if (type == StringUtils.getImageString(mContext.getApplicationContext())) {
            attachType = ATTACH_IMAGE;
        } else if (type == R.string.take_photo) {
            attachType = ATTACH_TAKE_IMAGE;
        } else if (type == R.string.video) {
            attachType = ATTACH_VIDEO;
        } else if (type == R.string.record_video) {
            attachType = ATTACH_REC_VIDEO;
        } else if (type == R.string.audio) {
            attachType = ATTACH_AUDIO;
        } else if (type == R.string.record_voice) {
            attachType = ATTACH_REC_AUDIO;
        } else if (type == R.string.location) {
            attachType = ATTACH_LOCATION;
        }

        return attachType;
    }

    /**
     * Only acts when the insert dialog is showing: it closes it and builds a fresh one, so entries
     * and theme are read again.
     */
    public void checkSharePopup() {
        if (mInsertDialog != null && mInsertDialog.isShowing()) {
            mInsertDialog.dismiss();
            mInsertDialog = null;
            showInsertDialog();
        }
    }

    /**
     * Attaches a screen capture as a .jpg through saveRRImageToFile, with no progress dialog.
     * Afterwards it asks ScreenCaptureUtil to delete the captured file by name, whether or not the
     * copy worked.
     */
    public boolean attachInnerImage(final Uri uri) {
        Logd.d(TAG, "[attachInnerImage] uri : " + uri);

        mLockStatus = StatusManager.getLockMode().getLockStatus();
        final String extension = ".jpg";
        final String dirName = FileUtils.getNewAttachAbsoluteName(mContext, mMemoId, "images",
                extension, mLockStatus);

        if (dirName == null || uri == null) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        int sizeResult = isSupportFileSize(mContext, uri);
        if (sizeResult != ATTACH_SIZE_OK) {
            if (sizeResult == ATTACH_SIZE_FAIL) {
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.file_size_limit, ATTACH_SIZE_LIMIT_MB),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file),
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        final File file = new File(dirName + extension);

        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bmp = null;
                bmp = BitmapUtils.saveRRImageToFile(mContext, file, uri);
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                if (bitmap == null) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_file),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String relativePath = FileUtils.getRelativePath(mContext, file.getAbsolutePath());
                    attachImageLayout(relativePath);
                }
                // The file is removed by its bare name, so only the last path segment of the Uri
                // matters here.
                File f = new File(uri.getPath());
                ScreenCaptureUtil.deleteCapturedFile(mContext, f.getName());
            }
        };

        // When the image limit is reached the task never runs, so the captured file is not
        // deleted.
        if (!isAttachableObjectNothingToast(mQViewLayout, ATTACH_TAKE_IMAGE)) {
            // When image cannot insert, uri should not delete
            return false;
        }
        task.execute();
        return true;
    }
}
