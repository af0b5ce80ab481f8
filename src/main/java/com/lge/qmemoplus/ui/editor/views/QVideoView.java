/*
 * Shows a video attachment as its first-frame thumbnail under a play icon, and opens the video in
 * an external player on click. The thumbnail loads lazily: a pre-draw listener calls
 * dynamicImageLoading, which starts load when the view is visible and still shows a color
 * placeholder. load then takes the frame from the ImageLoader cache or from BitmapLoaderTask
 * running getFirstFrame in the background, and cross-fades it in. setVideoRelativePath, reached
 * through onLoad or loadContentForWidget, must run first, because it fixes the video and .jpg
 * paths that every later step reads. In lock mode a click hands the file to TemporaryUnlockTask
 * and playback starts in onComplete; dispose detaches the listener and cancels the task.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.RoundImageView;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.MemoEditorSubContent;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.ui.editor.guide.GuideEvent;
import com.lge.qmemoplus.ui.editor.guide.Selectable;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.undo.OnUndoRedoListener;
import com.lge.qmemoplus.utils.cache.ImageLoader;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;

public class QVideoView extends LinearLayout implements QView, Selectable, OnUndoRedoListener,
        DynamicLoadable, TemporaryUnlockTask.OnUnlockTaskListener {
    private static final String LOG_TAG = QVideoView.class.getSimpleName();

    /**
     * Shared transparent start layer of every cross-fade and the image left by unload. Being a
     * ColorDrawable, it makes dynamicImageLoading treat the view as not yet loaded.
     */
    private static final ColorDrawable DEFAULT_DRAWABLE = new ColorDrawable(
            Color.TRANSPARENT);
    /**
     * Length in milliseconds of the cross-fade, and also the delay before the plain bitmap
     * replaces the transition.
     */
    private static final int TRANSITION_TIME = 300;
    /**
     * Set only by loadContentForWidget. When true, initialize adds no pre-draw listener and
     * loading is started directly instead.
     */
    private boolean mIsWidget = false;
    private Context mContext;
    private ImageView mPlayIconImageView;
    private RoundImageView mImageView;
    private String mVideoRelativePath;
    /**
     * The video path with its extension replaced by .jpg; the first frame is decoded from or
     * handed to this file.
     */
    private String mFirstFrameAbsolutePath;
    private String mDataAbsolutePathForWidget;
    /**
     * Content Uri supplied by the widget. When set, the first frame is always extracted from it,
     * even if the .jpg file exists.
     */
    private Uri mUri;
    private MemoObject mMemoObject;
    private BitmapLoaderTask mBitmapLoaderTask;
    private long mMemoId;
    private TouchManager mTouchManager;
    private ImageLoader mImageLoader;
    /**
     * Click debounce flag. A click clears it, and it is set again after one second, on a failed
     * player launch, or when the view becomes visible.
     */
    private boolean mIsClickable = true;
    /**
     * Kept so dispose can detach exactly this listener; a non-null value also stops initialize
     * from adding a second one.
     */
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener;

    public QVideoView(Context context, TouchManager touchManager) {
        this(context, null, touchManager);
    }

    public QVideoView(Context context) {
        this(context, null, null);
    }

    /**
     * The height is a 4:3 box across the device's smaller side minus both side margins, with the
     * integer division done first. A 1080-pixel side and 24-pixel padding give (1080 - 48) / 4 * 3
     * = 774.
     */
    public QVideoView(Context context, AttributeSet attrs, int defStyle, TouchManager touchManager) {
        super(context, attrs, defStyle);

        mTouchManager = touchManager;
        mContext = context;

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        int qViewLayoutPadding = DimenUtils.getQViewLayoutPadding(mContext);
        params.setMargins(qViewLayoutPadding, 0, qViewLayoutPadding, 0);
        setWillNotDraw(false);

        int height = (DeviceInfoUtils.getRealDeviceMinSize(mContext) - (qViewLayoutPadding * 2)) / 4 * 3;
        params.height = height;
        setLayoutParams(params);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.object_video, this, true);
        mImageView = (RoundImageView) findViewById(R.id.iv_first_image);
        mImageView.setContentDescription(getResources().getString(R.string.video));
        mImageView.setScaleEnable(true);

        mPlayIconImageView = (ImageView) findViewById(R.id.video_play_icon);

        setFocusable(true);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                invalidate();
            }
        });
    }

    public QVideoView(Context context, AttributeSet attrs, TouchManager touchManager) {
        this(context, attrs, 0, touchManager);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible again re-enables clicks even if the one-second timer has not fired yet.
        if(visibility == View.VISIBLE) {
            mIsClickable = true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isFocused()) {
            NinePatchDrawable overlay = (NinePatchDrawable) getContext().getDrawable(
                    R.drawable.cab_top_focused_holo_light_tint);
            Rect bound = new Rect();
            getSelectableRectF().round(bound);
            overlay.setBounds(bound);
            overlay.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor(mContext,
                    android.R.attr.colorAccent), PorterDuff.Mode.SRC_ATOP));
            overlay.draw(canvas);
        }
    }

    @Override
    public int getQViewType() {
        return DataConstant.MemoObject.OBJECT_TYPE_VIDEO;
    }

    public void setHardImageView() {
        mImageView.setImageBitmap(getFirstFrame());
    }

    public void setVideoRelativePath(String videoRelativePath, long memoId) {
        mVideoRelativePath = videoRelativePath;
        mMemoId = memoId;
        String videoAbsolutePath = getVideoAbsolutePath();
        // Clicks play the video only when a TouchManager is present and in EDITOR mode; otherwise
        // the listener is cleared and the play icon disabled.
        setOnClickListener(mTouchManager != null
                && (mTouchManager.getMode() == TouchManager.Mode.EDITOR));
        // Example: .../videos/clip.mp4 becomes .../videos/clip.jpg; the cut is at the last dot, so
        // earlier dots in the path are kept.
        if (!TextUtils.isEmpty(videoAbsolutePath)) {
            int index = videoAbsolutePath.lastIndexOf(".");
            mFirstFrameAbsolutePath = videoAbsolutePath.substring(0, index) + ".jpg";
        }
        // initialize puts the placeholder color back, which is the state dynamicImageLoading looks
        // for before it loads a frame.
        initialize();
    }

    private void setOnClickListener(boolean isEditor) {
        if (null != mPlayIconImageView) {
            mPlayIconImageView.setEnabled(isEditor);
        }
        if (isEditor) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap within one second is dropped. The Handler, created on the
                    // click's thread, clears the block after 1000 ms.
                    if(!mIsClickable) return;
                    mIsClickable = false;
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            mIsClickable = true;
                            return true;
                        }
                    });
                    handler.sendEmptyMessageDelayed(0, 1000);
                    String videoPath = getVideoAbsolutePath();
                    StatusManager.LockMode lockMode = StatusManager.getLockMode();
                    // In lock mode the file goes to TemporaryUnlockTask with a destination under
                    // the lock temp directory, and the player is started from onComplete with the
                    // path the task reports.
                    if (lockMode.isLock()) {
                        String lockTempPath = getLockTempPath();
                        TemporaryUnlockTask unlockTask = new TemporaryUnlockTask(mContext, videoPath, lockTempPath,
                                QVideoView.this, v);
                        unlockTask.execute();
                    } else {
                        // FileProvider wraps the file in a content Uri, and
                        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving player read it. An
                        // empty path does nothing, and with no player available the click block is
                        // lifted at once.
                        if (!TextUtils.isEmpty(videoPath)) {
                            File shareFile = new File(videoPath);
                            Uri videoUri = FileProvider.getUriForFile(QVideoView.this.getContext().getApplicationContext(),
                                    "com.lge.files.qmemoplus.fileprovider", shareFile);
                            Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                            intent.setDataAndType(videoUri, "video/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                mIsClickable = true;
                                Log.d(LOG_TAG, e.getMessage());
                            }
                        }
                    }
                }
            });
        } else {
            setOnClickListener(null);
        }
    }

    private String getVideoAbsolutePath() {
        // FileUtils resolves the stored path from the memo id, the "videos" folder, the relative
        // name, the widget's data path and the lock status. In viewer mode that result is replaced
        // by the same name under the viewer temp directory.
        String absolutePath = FileUtils.getAbsolutePath(mContext, mMemoId,
                "videos", mVideoRelativePath, mDataAbsolutePathForWidget, StatusManager.getLockMode().getLockStatus());
        return StatusManager.isViewerMode() ?
                StatusManager.getViewerTempDirectory() + File.separator
                        + "videos" + File.separator
                        + mVideoRelativePath : absolutePath;
    }

    private String getLockTempPath() {
        return StatusManager.getLockTempDir(mContext) + File.separator + mVideoRelativePath;
    }

    private void initialize() {
        // Shows the theme background color as a placeholder; because it is a ColorDrawable,
        // dynamicImageLoading will load the real frame once the view is visible. The listener
        // returns true so the current frame is still drawn.
        int defColor = ThemeUtils.getColor(mContext, android.R.attr.colorBackground);
        Drawable drawable = new ColorDrawable(defColor);
        mImageView.setImageDrawable(drawable);
        if (!mIsWidget && mPreDrawListener == null) {
            ViewTreeObserver observer = getViewTreeObserver();
            mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    dynamicImageLoading();
                    return true;
                }
            };
            observer.addOnPreDrawListener(mPreDrawListener);
        }
    }

    public String getVideoRelativePath() {
        return mVideoRelativePath;
    }

    /**
     * doInBackground runs getFirstFrame off the main thread, since it may decode files or extract
     * a frame from the video. onPostExecute, on the main thread, caches the result under the .jpg
     * path and fades it in, unless unload cancelled the task first.
     */
    private class BitmapLoaderTask extends AsyncTask<Integer, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Integer... params) {
            return getFirstFrame();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if(isCancelled()) {
                return;
            }
            BitmapDrawable bitmapDrawable = new BitmapDrawable(QVideoView.this.getResources(), result);
            if (null != mImageLoader
                    && !TextUtils.isEmpty(mFirstFrameAbsolutePath)) {
                mImageLoader.addBitmapToCache(mFirstFrameAbsolutePath, bitmapDrawable);
            }
            loadBitmapTransition(bitmapDrawable);

        }

    }

    public void setBitmapCache(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * Nothing starts while a task is still held or while no .jpg path is known. A cache hit is
     * shown at once; a miss starts BitmapLoaderTask, whose reference stays set, so at most one
     * task starts until unload or dispose clears it.
     */
    private void load() {
        if (null == mBitmapLoaderTask && !TextUtils.isEmpty(mFirstFrameAbsolutePath)) {
            BitmapDrawable bitmapDrawable = null;
            if (null != mImageLoader) {
                bitmapDrawable = mImageLoader.getImageFromCache(FileUtils.getAbsolutePath(mContext, mMemoId,
                        "videos", mFirstFrameAbsolutePath,  StatusManager.getLockMode().getLockStatus()));
            }
            if (null == bitmapDrawable) {
                mBitmapLoaderTask = new BitmapLoaderTask();
                mBitmapLoaderTask.execute();
            } else {
                loadBitmapTransition(bitmapDrawable);
            }
        }
    }

    private void unload() {
        // Cancelling with interrupt and dropping the reference lets a later load start afresh. The
        // transparent drawable marks the view as not loaded.
        if(mBitmapLoaderTask != null) {
            mBitmapLoaderTask.cancel(true);
            mBitmapLoaderTask = null;
        }
        mImageView.setImageDrawable(DEFAULT_DRAWABLE);
    }

    /**
     * Sources are tried in order. When no widget Uri is set, an existing .jpg is decoded at half
     * size (1920x1080 becomes 960x540). Otherwise a frame is pulled from the Uri or from the video
     * file.
     */
    private Bitmap getFirstFrame() {
        if (TextUtils.isEmpty(mFirstFrameAbsolutePath)) {
            return null;
        }
        File file = new File(mFirstFrameAbsolutePath);
        Bitmap bitmap = null;
        if (file.exists() && mUri == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(mFirstFrameAbsolutePath, options);
        } else {
            try {
                if(mUri == null) {
                    bitmap = MediaUtils.getVideoFirstFrame(FileUtils.getAbsolutePath(mContext,
                            mMemoId, "videos", mVideoRelativePath, StatusManager.getLockMode().getLockStatus()));
                } else {
                    bitmap = MediaUtils.getVideoFirstFrame(mContext, mUri);
                }
            } catch (RuntimeException e) {
                // falls back to the default artwork below
            }
            // With no frame, the bundled unknown-album artwork is returned and nothing is passed
            // on for the .jpg file.
            if (null == bitmap) {
                BitmapDrawable drawable = (BitmapDrawable) getContext().getDrawable(
                        R.drawable.albumart_mp_unknown_01);
                return drawable.getBitmap();
            }
            // The orientation is read from the video file. The frame, the .jpg File and that
            // rotation go to BitmapUtils.saveRRImageToFile, whose bitmap is returned.
            int rotate = BitmapUtils.getImageOrientation(FileUtils.getAbsolutePath(mContext,
                    mMemoId, "videos", mVideoRelativePath, StatusManager.getLockMode().getLockStatus()));
            bitmap = BitmapUtils.saveRRImageToFile(mContext, file, bitmap, rotate);
        }
        return bitmap;
    }

    /**
     * The new bitmap fades in over the transparent layer for TRANSITION_TIME ms. A Handler on the
     * calling thread's looper then swaps in the bare BitmapDrawable, so the TransitionDrawable is
     * shown only during the fade.
     */
    private void loadBitmapTransition(final BitmapDrawable bitmapDrawable) {
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                DEFAULT_DRAWABLE, bitmapDrawable});
        mImageView.setImageDrawable(transition);
        transition.setCrossFadeEnabled(true);
        transition.startTransition(TRANSITION_TIME);
        Handler mTrantionHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (null != mImageView && null != bitmapDrawable) {
                    mImageView.setImageDrawable(bitmapDrawable);
                }
            }
        };
        mTrantionHandler.sendEmptyMessageDelayed(0,
                TRANSITION_TIME);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public int getSelectableType() {
        return Selectable.VIDEO_SELECTABLE;
    }

    @Override
    public int getSelectableMenu() {
        return Selectable.DELETE_BUTTON;
    }

    @Override
    public int getSelectableAlignment() {
        return Gravity.CENTER;
    }

    @Override
    public Path getSelectedPath() {
        return null;
    }

    @Override
    public RectF getSelectableRectF() {
        Rect rect = new Rect();
        getDrawingRect(rect);
        return new RectF(rect);
    }

    @Override
    public float getSelectableRotation() {
        return getRotation();
    }

    @Override
    public boolean onGuideEvent(GuideEvent event) {
        Log.d(LOG_TAG, "onGuideEvent()");
        event.getAction();
        invalidate();
        return true;
    }

    @Override
    public void onUndo() {
        Log.d(LOG_TAG, "onUndo()");
    }

    @Override
    public void onRedo() {
        Log.d(LOG_TAG, "onRedo()");
    }

    @Override
    public Bitmap getSelectableBitmap() {
        setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    public void onLoad(MemoObject memoObject) {
        // Only the memo id and file name are read here; they feed setVideoRelativePath, which sets
        // up the paths and the click behavior.
        mMemoObject = memoObject;
        long memoId = mMemoObject.getMemoId();
        String fileName = mMemoObject.getFileName();
        setVideoRelativePath(fileName, memoId);
    }

    @Override
    public void onBind(SQLiteStatement statement) {
        QViewUtils.bindObject(statement, mMemoObject);
        // Width and height are written as laid-out pixel sizes with no scaling. Alignment is
        // always written as 3 and angle as 0, whatever the view's rotation.
        statement.bindLong(QView.TYPE_BIND_IDX, this.getQViewType());
        if (this.getVideoRelativePath() == null) {
            statement.bindNull(QView.FILE_NAME_BIND_IDX);
        } else {
            statement.bindString(QView.FILE_NAME_BIND_IDX, this.getVideoRelativePath());
        }
        statement.bindLong(QView.X_BIND_IDX, this.getLeft());
        statement.bindLong(QView.Y_BIND_IDX, this.getTop());
        statement.bindLong(QView.WIDTH_BIND_IDX, this.getWidth());
        statement.bindLong(QView.HEIGHT_BIND_IDX, this.getHeight());
        statement.bindLong(QView.ALIGNMENT_BIND_IDX, 3);
        statement.bindLong(QView.ANGLE_BIND_IDX, 0);
    }

    @Override
    public void dynamicImageLoading() {
        if (mImageView == null) {
            return;
        }
        Drawable drawable = mImageView.getDrawable();
        Rect actualRect = new Rect();
        boolean visible = getLocalVisibleRect(actualRect);
        if (visible) {
            if (drawable instanceof ColorDrawable) {
                load();
            }
        } else {
            if (drawable instanceof TransitionDrawable) {
                unload();
            }
        }
    }

    @Override
    public void loadContentForWidget(MemoEditorSubContent subContent, int memoWidth) {
        // mIsWidget and mUri must be set before setVideoRelativePath, so that its initialize call
        // skips the pre-draw listener and getFirstFrame reads the Uri. load is then called
        // directly, since no listener will call it.
        mIsWidget = true;
        mDataAbsolutePathForWidget = subContent.getDataAbsolutePath();
        mUri = subContent.getUri();
        setVideoRelativePath(subContent.getFileName(), subContent.getMemoId());
        load();
    }

    @Override
    public void setTouchable(boolean touchable) {
        // true installs the player click listener and enables the play icon; false clears the
        // listener and disables the icon.
        setOnClickListener(touchable);
    }

    @Override
    public void onComplete(String filepath) {
        // Lock mode is switched to TEMP_UNLOCK before the player starts, and a missing player
        // lifts the click block at once.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri videoUri = FileProvider.getUriForFile(QVideoView.this.getContext().getApplicationContext(),
                "com.lge.files.qmemoplus.fileprovider", new File(filepath));
        intent.setDataAndType(videoUri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        StatusManager.setLockMode(StatusManager.LockMode.TEMP_UNLOCK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mIsClickable = true;
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    @Override
    public void onError() {
        // A failed unlock is only logged; the click block is lifted later by the one-second timer.
        Log.d(LOG_TAG, "[onError]");
    }

    protected void dispose() {
        Log.d(LOG_TAG, "[dispose]");

        // A dead ViewTreeObserver throws on any call except isAlive, so removal is skipped in that
        // case, and the field is cleared either way. After this, mImageView is null and
        // dynamicImageLoading returns early.
        if (null != mPreDrawListener) {
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(mPreDrawListener);
            }
            mPreDrawListener = null;
        }

        if (null != mImageView) {
            mImageView.setImageDrawable(null);
            mImageView = null;
        }
        if (null != mBitmapLoaderTask) {
            mBitmapLoaderTask.cancel(true);
            mBitmapLoaderTask = null;
        }
    }
}
