/*
 * Shows one audio attachment of a memo, hosting either a recording child (QRecordView) or a
 * playback child (QPlayView) inside the inflated audio_root layout, with mIAudioView always
 * pointing at whichever child is current. Clicks toggle playback through the static QAudioManager,
 * and in lock mode they first decrypt the file to a temporary path. onLoad reads a stored memo
 * object to choose and configure the child. onBind writes this view's state back into a prepared
 * SQLite statement. When the recording child reports a finished recording via onChange, it is
 * swapped for a playback child, and the next onBind marks the view dirty.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.MemoEditorSubContent;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.ui.editor.guide.GuideEvent;
import com.lge.qmemoplus.ui.editor.guide.Selectable;
import com.lge.qmemoplus.ui.editor.player.IAudioView;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.undo.OnUndoRedoListener;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;

import java.io.File;

public class QAudioView extends LinearLayout implements QView, Selectable, OnUndoRedoListener, QRecordView.onAudioViewChangeListener {
    private static final String LOG_TAG = QAudioView.class.getSimpleName();

    /**
     * Status codes written as the prefix of the raw description ("status|title"); parseRecordInfo
     * turns a stored RECORD status back into record mode.
     */
    public static final int VIEWSTATUS_NOT_RECORD = 10000;
    public static final int VIEWSTATUS_RECORD = 10001;

    public static final int AUDIO_TYPE = 0;
    public static final int AUDIO_TITLE = 1;

    private MemoObject mMemoObject;
    private long mMemoId;
    private String mAudioTitle;
    private String mAudioArtist;
    private String mAudioRelativePath;

    /**
     * Current child, either mQRecordView or mQPlayView; all playback, path and title queries go
     * through it, so it must be reassigned on every swap.
     */
    private IAudioView mIAudioView;
    private QRecordView mQRecordView;
    private QPlayView mQPlayView;
    private boolean mIsRecordView;
    /**
     * Mode as parsed in onLoad, compared with mIsRecordView in onBind to detect that a recording
     * turned into playable audio since loading.
     */
    private boolean mIsLoadRecordView;
    private LinearLayout mAudioRoot;

    private TouchManager mTouchManager;

    public QAudioView(Context context, boolean isRecordView) {
        this(context, null, isRecordView, null);
    }

    public QAudioView(Context context, boolean isRecordView, TouchManager unUsed) {
        this(context, null, isRecordView, unUsed);
    }

    public QAudioView(Context context, AttributeSet attrs, boolean isRecordView, TouchManager unUsed) {
        this(context, attrs, 0, isRecordView, unUsed);
    }

    /**
     * Clicks are enabled only when a TouchManager is supplied and it is in EDITOR mode; otherwise
     * the children are made untouchable.
     */
    public QAudioView(Context context, AttributeSet attrs, int defStyle, boolean isRecordView, TouchManager unUsed) {
        super(context, attrs, defStyle);

        this.mTouchManager = unUsed;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginValue = DimenUtils.getQViewLayoutPadding(getContext());
        params.setMargins(marginValue, 0, marginValue, 0);
        params.height = DimenUtils.getAudioLayoutSize(getContext(), 312);
        setLayoutParams(params);
        // Needed so draw() actually runs for this layout and can paint the focus frame over the
        // children.
        setWillNotDraw(false);

        initAudioLayout(isRecordView);

        setFocusable(true);
        // Repaints on focus change because draw() decides from isFocused() whether to paint the
        // highlight.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                invalidate();
            }
        });

        setOnClickListener(mTouchManager != null
                && mTouchManager.getMode() == TouchManager.Mode.EDITOR);
    }

    private void initAudioLayout(boolean isRecordView) {
        mIsRecordView = isRecordView;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.object_audio, this, true);

        mAudioRoot = (LinearLayout) findViewById(R.id.audio_root);

        // Exactly one child is created here; the other field stays null until onLoad or onChange
        // swaps modes.
        if (mIsRecordView) {
            mQRecordView = new QRecordView(getContext());
            mQRecordView.setOnAudioViewChangeListener(QAudioView.this);
            mIAudioView = mQRecordView;
        } else {
            mQPlayView = new QPlayView(getContext());
            mIAudioView = mQPlayView;
        }
        mAudioRoot.addView((View) mIAudioView);
    }

    /**
     * Despite the parameter name, the flag is used: it sets touchability on the children and
     * installs or removes the click handler. When the play view is current, it is the same object
     * as mIAudioView and receives the call twice.
     */
    public void setOnClickListener(boolean unUsed) {
        final boolean enable = unUsed;

        if (mQPlayView != null) {
            mQPlayView.setTouchable(enable);
        }
        if (mIAudioView != null) {
            mIAudioView.setTouchable(enable);
        }

        if (enable) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isLock = StatusManager.getLockMode().isLock();
                    // In lock mode a recording child cannot be used, so a toast is shown and
                    // nothing plays.
                    if (isLock && mIsRecordView) {
                        String msg = getContext().getResources().getString(
                                R.string.sp_lockmemo_recording);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                        return;
                    }

                    // Nothing playing anywhere starts this audio; otherwise mediaStop either stops
                    // this view or switches playback to it.
                    if (!QAudioManager.isPlaying()) {
                        mediaPlay(isLock, v);
                    } else {
                        mediaStop(isLock, v);
                    }
                }
            });
        } else {
            // null cannot match the boolean overload, so this resolves to View's
            // setOnClickListener and clears the handler.
            setOnClickListener(null);
        }
    }

    private void mediaPlay(boolean isLock, View v) {
        if (!QAudioManager.isPossiblePlay(getContext(), mIsRecordView)) {
            return;
        }

        // start lock temp manager
        if (isLock) {
            // Locked audio is first copied to getLockTempPath() by TemporaryUnlockTask. The
            // current child must implement its OnUnlockTaskListener, or the cast fails.
            new TemporaryUnlockTask(getContext(), mIAudioView.getAbsolutePath(),
                    getLockTempPath(), (TemporaryUnlockTask.OnUnlockTaskListener) mIAudioView,
                    v).execute();
        } else {
            new PlayAsyncTask(this).execute();
        }
    }

    /**
     * Acts as a toggle: if this view owns the running playback it only stops; if another view owns
     * it, that playback is stopped and this one started.
     */
    private void mediaStop(boolean isLock, View v) {
        // if this view is the one playing, just stop it
        if (QAudioManager.isActiveView(mIAudioView)) {
            QAudioManager.stop();
            QAudioManager.cancelNotification(getContext());
        } else {
            QAudioManager.stop();
            QAudioManager.cancelNotification(getContext());
            mediaPlay(isLock, v);
        }
    }

    private void showErrorToastMsg() {
        String msg = !mIsRecordView ? getContext().getString(
                R.string.cannot_play_audio) : getContext()
                .getString(R.string.cannot_recording);
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Caches the child's relative path on first use. With a lock dir "/d/lock" and relative path
     * "a.m4a", the result is "/d/lock/a.m4a".
     */
    private String getLockTempPath() {
        if (TextUtils.isEmpty(mAudioRelativePath)) {
            mAudioRelativePath = mIAudioView.getRelativePath();
        }

        return StatusManager.getLockTempDir(getContext()) + File.separator
                + mAudioRelativePath;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only center/enter keys reach the children; any other key returns false unhandled, so a
        // parent can process it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return super.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isFocused()) {
            // The focus frame is drawn after the children, tinted with the theme accent and sized
            // to the drawing rect from getSelectableRectF().
            NinePatchDrawable background = (NinePatchDrawable) getContext().getDrawable(R.drawable.cab_top_focused_holo_light_tint);
            Rect focusRect = new Rect();
            getSelectableRectF().round(focusRect);
            background.setBounds(focusRect);
            background.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor(getContext(), android.R.attr.colorAccent), PorterDuff.Mode.SRC_ATOP));
            background.draw(canvas);
        }
    }

    /**
     * Valid only in play mode; mQPlayView is null while a recording child is shown.
     */
    public void setAudioRelativePath(String path) {
        mQPlayView.setAudioRelativePath(path);
    }

    public void resetAudioInfo() {
        if (mQPlayView == null)
            return;
        mQPlayView.resetAudioInfo();
    }

    public void setMemoId(long memoId) {
        mMemoId = memoId;
        // The record child receives a null title here; onLoad passes the parsed title instead.
        if (mIsRecordView) mQRecordView.setMemoId(memoId, null);
        else mQPlayView.setMemoId(memoId);
    }

    /**
     * Like setAudioRelativePath, this requires play mode.
     */
    public void setAudioInfoFromUri(Uri uri) {
        mQPlayView.setAudioInfoFromUri(uri);
    }

    public void setParseAudioInfoFromDB(String value) {
        if (!mIsRecordView) {
            mQPlayView.setParseAudioInfoFromDB(value);
        }
    }

    @Override
    public RectF getSelectableRectF() {
        Rect rect = new Rect();
        // getDrawingRect includes the scroll offset, so the rect is in this view's own drawing
        // coordinates.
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

        if (event.getAction() == GuideEvent.ACTION_DELETE) {
            // On delete, playback owned by this view is stopped and its notification removed, so
            // audio does not keep running for a removed object.
            if (QAudioManager.isPlaying() && QAudioManager.isActiveView(mIAudioView)) {
                QAudioManager.stop();
                QAudioManager.cancelNotification(getContext());
            }
        }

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
        // The drawing cache exists only while enabled, so the bitmap is created from it before the
        // cache is turned off again.
        setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    public void onLoad(MemoObject memo) {
        mMemoObject = memo;
        mMemoId = mMemoObject.getMemoId();

        String fileName = mMemoObject.getFileName();
        String value = mMemoObject.getDesc();
        String valueRaw = mMemoObject.getDescRaw();

        // Sets mIsRecordView and mAudioTitle from the raw description before the child is chosen
        // below.
        parseRecordInfo(valueRaw);

        mIsLoadRecordView = mIsRecordView;

        if (!mIsLoadRecordView) {
            // A view constructed as a recorder holds no play view, so the record child is replaced
            // by a new QPlayView.
            if (mQPlayView == null) {
                mAudioRoot.removeView(mQRecordView);
                mQRecordView = null;
                mQPlayView = new QPlayView(getContext());
                mAudioRoot.addView(mQPlayView);
            }
            mQPlayView.setMemoId(mMemoId);
            mQPlayView.setParseAudioInfoFromDB(value);
            mQPlayView.setAudioRelativePath(fileName);
            mIAudioView = mQPlayView;
        } else {
            // Record mode always rebuilds a fresh QRecordView carrying the parsed title, dropping
            // whatever child existed.
            mAudioRoot.removeView(mQPlayView);
            mAudioRoot.removeView(mQRecordView);
            mQPlayView = null;
            mQRecordView = new QRecordView(getContext());
            mQRecordView.setOnAudioViewChangeListener(this);
            mQRecordView.setMemoId(mMemoId, mAudioTitle);
            mIAudioView = mQRecordView;
            mAudioRoot.addView(mQRecordView);
        }

        // In viewer mode a recording placeholder gets no click handling.
        if (mIsRecordView && StatusManager.isViewerMode()) {
            setOnClickListener(false);
        }
    }

    @Override
    public void onBind(SQLiteStatement diff) {
        QViewUtils.bindObject(diff, mMemoObject);
        diff.bindLong(QView.TYPE_BIND_IDX, getQViewType());
        // Mode differs from load time (for example after onChange), so the view is tagged dirty
        // for saving.
        if (mIsRecordView != mIsLoadRecordView) {
            setTag(R.id.TAG_DIRTY_BIT, true);
        }
        mAudioRelativePath = mIAudioView.getRelativePath();
        // bindString rejects null, so a missing path is stored as SQL NULL.
        if (mAudioRelativePath == null)
            diff.bindNull(QView.FILE_NAME_BIND_IDX);
        else
            diff.bindString(QView.FILE_NAME_BIND_IDX, mAudioRelativePath);
        diff.bindLong(QView.X_BIND_IDX, getLeft());
        diff.bindLong(QView.Y_BIND_IDX, getTop());
        diff.bindLong(QView.WIDTH_BIND_IDX, getWidth());
        diff.bindLong(QView.HEIGHT_BIND_IDX, getHeight());
        // Alignment and angle are written as fixed constants; this view never stores a rotation.
        diff.bindLong(QView.ALIGNMENT_BIND_IDX, 3L);
        diff.bindLong(QView.ANGLE_BIND_IDX, 0L);
        mAudioTitle = mIAudioView.getTitle();
        mAudioArtist = mIAudioView.getArtist();
        // Raw description is "status|title". For a record view that is not playing, with title
        // "Memo", it becomes "10001|Memo" and the display text uses the unsupported-format string.
        // A record view that is the active player is saved with status 10000 instead.
        if (mIsRecordView) {
            if (QAudioManager.isPlaying()
                    && QAudioManager.isActiveView(mIAudioView)) {
                String value = String.valueOf(QAudioView.VIEWSTATUS_NOT_RECORD);
                diff.bindString(QView.DESC_BIND_IDX, mAudioTitle + "\n" + mAudioArtist);
                diff.bindString(QView.DESC_RAW_BIND_IDX, value + "|" + mAudioTitle);
            } else {
                String desc = getContext().getResources().getString(R.string.unsupported_format);
                String value = String.valueOf(QAudioView.VIEWSTATUS_RECORD);
                diff.bindString(QView.DESC_BIND_IDX, desc + "\n" + mAudioArtist);
                diff.bindString(QView.DESC_RAW_BIND_IDX, value + "|" + mAudioTitle);
            }
        } else {
            String desc = mAudioTitle + "\n" + mAudioArtist;
            String value = String.valueOf(QAudioView.VIEWSTATUS_NOT_RECORD);
            diff.bindString(QView.DESC_BIND_IDX, desc);
            diff.bindString(QView.DESC_RAW_BIND_IDX, value + "|" + mAudioTitle);
        }
    }

    @Override
    public int getSelectableAlignment() {
        return Gravity.CENTER;
    }

    @Override
    public int getSelectableMenu() {
        return Selectable.DELETE_BUTTON;
    }

    @Override
    public int getSelectableType() {
        return Selectable.AUDIO_SELECTABLE;
    }

    @Override
    public Path getSelectedPath() {
        return null;
    }

    /**
     * Prepares playback off the UI thread while showing a spinner in place of the play button,
     * then starts playback or shows an error toast.
     */
    private class PlayAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private QAudioView mQAuidoView;
        private ProgressBar mLoadingView;
        private ImageView mPlayButton;

        PlayAsyncTask(QAudioView qAudioView) {
            mQAuidoView = qAudioView;
            mPlayButton = (ImageView) mQAuidoView.findViewById(R.id.play_button);
            mLoadingView = (ProgressBar) mQAuidoView.findViewById(R.id.play_loading_bg);
        }

        @Override
        protected void onPreExecute() {
            // Disabling the view blocks repeated clicks while preparation is running.
            mQAuidoView.setEnabled(false);

            if (mPlayButton != null) {
                mPlayButton.setVisibility(View.GONE);
            }

            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Reads the outer mIAudioView at run time, so a child swap before this runs changes
            // what is prepared.
            return QAudioManager.prepare(mIAudioView);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mQAuidoView.setEnabled(true);

            if (mPlayButton != null) {
                mPlayButton.setVisibility(View.VISIBLE);
            }
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }

            if (success) {
                // Preparing can succeed while starting still fails; both failures show the same
                // toast.
                if (!QAudioManager.start()) {
                    showErrorToastMsg();
                }
            } else {
                showErrorToastMsg();
            }
        }
    }

    @Override
    public void setTouchable(boolean unUsed) {
        boolean enable = unUsed;
        setOnClickListener(enable);
    }

    @Override
    public int getQViewType() {
        return DataConstant.MemoObject.OBJECT_TYPE_AUDIO;
    }

    @Override
    public void loadContentForWidget(MemoEditorSubContent e, int dirtyBit) {
        // In record mode the raw description is reparsed, which also recomputes mIsRecordView,
        // before the title is pushed to the record child.
        mMemoId = e.getMemoId();
        if (mIsRecordView) {
            parseRecordInfo(e.getDescRaw());
            mQRecordView.setTitle(mAudioTitle);
        } else {
            mQPlayView.setMemoId(mMemoId);
            mQPlayView.setParseAudioInfoFromDB(e.getDesc());
            mQPlayView.setDataAbsolutePath(e.getDataAbsolutePath());
            mQPlayView.setUri(e.getUri());
            mQPlayView.setAudioRelativePath(e.getFileName());
        }
    }

    // Callback
    @Override
    public void onChange(String title, String unUsed, String realPath) {
        mAudioRoot.removeView(mQRecordView);
        mQRecordView = null;
        mIsRecordView = false;
        mQPlayView = new QPlayView(getContext());
        mQPlayView.setMemoId(mMemoId);
        mQPlayView.setAudioInfo(title, unUsed, realPath);
        mIAudioView = mQPlayView;
        mAudioRoot.addView(mQPlayView);
    }

    public boolean isActive() {
        // True only if QAudioManager's active view is this view's current child.
        return QAudioManager.isActiveView(mIAudioView);
    }

    private void parseRecordInfo(String value) {
        // Any value whose parsed type is not VIEWSTATUS_RECORD, including unparseable ones,
        // selects play mode.
        if (MediaUtils.getAudioViewType(value) == QAudioView.VIEWSTATUS_RECORD) {
            mIsRecordView = true;
        } else {
            mIsRecordView = false;
        }
        mAudioTitle = MediaUtils.getRecordViewTitle(value);
    }

    public void setRecordTitle(String title) {
        mAudioTitle = title;
        // The title is always cached for later binding, but only a record child displays it.
        if (mIsRecordView) {
            mQRecordView.setTitle(title);
        }
    }
}
