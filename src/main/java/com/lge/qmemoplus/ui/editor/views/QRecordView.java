/*
 * Shows a voice recording in progress: it inflates the recorder layout, sizes it, and displays the
 * recording title and elapsed time. setMemoId must run before start(), because it builds the .aac
 * target path, the relative path, the artist and the default title. start() posts a notification,
 * switches the button to the stop drawable and starts a one-thread executor that sends a handler
 * message every 500 ms. Each tick refreshes the time through update() while this view is
 * QAudioManager's active view. stop() ends the ticks and reports path, title and artist to the
 * change listener.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.player.IAudioView;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class QRecordView extends LinearLayout implements IAudioView {

    private static final String LOG_TAG = QRecordView.class.getSimpleName();

    private Handler mRecordHandler;

    private TextView mTextRecordTime;
    private TextView mTextRecordTitle;
    private ImageView mRecordButton;
    private LinearLayout mRecordRoot;
    private ScheduledExecutorService mRecordService;

    private String mAudioAbsolutePath;
    private String mAudioRelativePath;
    private String mAudioTitle;
    private String mAudioArtist;

    private long mMemoId;
    /**
     * update() compares this value directly with QAudioManager.getCurrentPosition(); 42600 * 1000
     * = 42,600,000, which still fits in an int.
     */
    private static final int REMAIN_10MIN_RECORD_TIME = 42600 * 1000; // to remain 10 minutes to use record time(recording time - 10 minute)
    /**
     * Set on the first update() past the limit so the warning toast appears at most once; nothing
     * shown resets it.
     */
    private boolean mIsShowLimitMsg;
    /**
     * stop() calls this without a null check, so setOnAudioViewChangeListener must run before any
     * stop().
     */
    public onAudioViewChangeListener mAudioViewChangeListener;

    public interface onAudioViewChangeListener {
        void onChange(String filePath, String title, String artist);
    }

    public void setOnAudioViewChangeListener(onAudioViewChangeListener listener) {
        mAudioViewChangeListener = listener;
    }

    public QRecordView(Context context) {
        this(context, null);
    }

    public QRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so
     * initRecordLayout must come after it or its findViewById lookups fail. setWillNotDraw(false)
     * lets this layout run its own drawing.
     */
    public QRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutParams);
        setWillNotDraw(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.object_audio_recorder, this, true);

        initRecordLayout();
    }

    /**
     * Dimensions under 1 px get 0.5 added before the int cast. For example, margin 0.75 becomes
     * 1.25 and shadow 0.5 becomes 1.0, so heightSize = 1.25*4 + 1.0 + 0.5 = 6.5 and the root is 6
     * px shorter than the 312-unit audio size.
     */
    private void initRecordLayout() {
        mRecordRoot = (LinearLayout) findViewById(R.id.record_root);

        Context context = getContext();
        float margin = context.getResources().getDimension(R.dimen.object_background_margin);
        if (margin < 1) {
            margin += 0.5f;
        }
        float bottomShadow = context.getResources().getDimension(R.dimen.object_bottom_shadow);
        if (bottomShadow < 1) {
            bottomShadow += 0.5f;
        }
        float heightSize = margin * 4 + bottomShadow + 0.5f;

        mRecordRoot.getLayoutParams().height =
                DimenUtils.getAudioLayoutSize(context, 312) - (int) heightSize;
        ((FrameLayout) findViewById(R.id.record_button_layout)).getLayoutParams().width =
                DimenUtils.getAudioLayoutSize(getContext(), 312);

        mTextRecordTime = (TextView) findViewById(R.id.recording_time);
        mTextRecordTime.setIncludeFontPadding(false);
        mTextRecordTitle = (TextView) findViewById(R.id.record_title);
        mTextRecordTitle.setIncludeFontPadding(false);
        mRecordButton = (ImageView) findViewById(R.id.record_button);

        // Sizes are already pixels from DimenUtils, so COMPLEX_UNIT_PX stops a second density
        // scaling.
        mTextRecordTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DimenUtils.getAudioLayoutSize(getContext(), 136));
        mTextRecordTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DimenUtils.getAudioLayoutSize(getContext(), 48));
    }

    /**
     * Lock mode is passed as 1 or 0. ".aac" is appended to the returned name, and getRecordTitle
     * reads the first 14 characters (the yyyyMMddHHmmss time) of that file name.
     */
    private String createRecordAbsolutePath() {
        int isLock = StatusManager.getLockMode().isLock() ? 1 : 0;
        String filePath = FileUtils.getNewAttachAbsoluteName(
                getContext(), mMemoId, "audios", ".aac", isLock);
        return filePath + ".aac";
    }

    /**
     * Only ENTER and DPAD_CENTER reach the normal dispatch path. Every other key returns false
     * unhandled and never reaches the child views.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return super.dispatchKeyEvent(event);
        }

        return false;
    }

    public String getAbsolutePath() {
        return mAudioAbsolutePath;
    }

    public String getRelativePath() {
        return mAudioRelativePath;
    }

    /**
     * Runs on every handler tick. When storage falls below the 102400 threshold it cancels the
     * notification, stops QAudioManager and shows a toast, and the time label is left as it was.
     */
    public void update() {
        if (!StorageUtils.hasEnoughMemory(102400)) {
            QAudioManager.cancelNotification(getContext());
            QAudioManager.stop();
            Toast.makeText(getContext(), R.string.storage_full, Toast.LENGTH_SHORT).show();
        } else {
            int currentPosition = QAudioManager.getCurrentPosition();
            if ((currentPosition >= REMAIN_10MIN_RECORD_TIME) && (mIsShowLimitMsg == false)) {
                Toast.makeText(getContext(), R.string.remain_record_time, Toast.LENGTH_SHORT).show();
                mIsShowLimitMsg = true;
            }
            mTextRecordTime.setText(QAudioManager.getPlayTime(currentPosition, getAudioViewType()));
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so start() must be called on a
     * Looper thread such as the UI thread. The executor thread only sends messages, and all view
     * work happens in handleMessage.
     */
    public void start() {
        QAudioManager.sendNotification(getContext(), getTitle(), getMemoId(), getAudioViewType());
        mRecordHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Ticks that arrive after another audio view became active are ignored, so this
                // view never stops or updates someone else's playback.
                if (QAudioManager.isActiveView(QRecordView.this) == false) {
                    return;
                }

                if (QAudioManager.isPlaying()) {
                    update();
                } else {
                    QAudioManager.stop();
                    QAudioManager.cancelNotification(getContext());
                }
            }

        };
        Drawable stop = getContext().getDrawable(R.drawable.button_stop_audio_recorder);
        mRecordButton.setImageDrawable(stop);

        // The null check stops a repeated start() from creating a second executor. The running
        // task reads mRecordHandler on each tick, so it always posts to the newest handler.
        if (mRecordService == null) {
            mRecordService = Executors.newScheduledThreadPool(1);
            mRecordService.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    mRecordHandler.sendEmptyMessage(0);
                }
            }, 0, 500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * shutdownNow cancels the repeating task, and clearing the field lets a later start() create a
     * new executor.
     */
    public void stop() {
        if (mRecordService != null && mRecordService.isShutdown() == false) {
            mRecordService.shutdownNow();
            mRecordService = null;
        }
        mAudioViewChangeListener.onChange(getRelativePath(), getTitle(), getArtist());
    }


    public long getMemoId() {
        return mMemoId;
    }

    /**
     * mMemoId must be assigned first because createRecordAbsolutePath uses it. Each call creates a
     * new file path, so calling it again points the view at a different file.
     */
    public void setMemoId(long memoId, String title) {
        mMemoId = memoId;
        mAudioAbsolutePath = createRecordAbsolutePath();
        mAudioRelativePath = FileUtils.getRelativePath(getContext(), mAudioAbsolutePath);
        mAudioArtist = getContext().getResources().getString(R.string.user);

        // With no title given, the title comes from the file name's timestamp prefix, giving the
        // voice_recorder string followed by _yyMMdd_HHmmss.
        if (!TextUtils.isEmpty(title)) {
            mAudioTitle = title;
        } else {
            mAudioTitle = getRecordTitle(getContext(), mAudioAbsolutePath);
        }
        mTextRecordTitle.setText(mAudioTitle);
    }

    /**
     * Only the first 14 characters of the file name (yyyyMMddHHmmss) are parsed. Shorter names throw
     * StringIndexOutOfBoundsException, which is not caught. A prefix that fails to parse yields an
     * empty title. Both formats use the default locale and time zone.
     */
    public static String getRecordTitle(Context context, String filePath) {
        int tokenLength = 14;
        String stringToken = FileUtils.getFileName(filePath).substring(0, tokenLength);
        String title = "";
        try {
            SimpleDateFormat srcFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date convertDate = srcFormat.parse(stringToken);

            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd_HHmmss");
            String formatConvertDate = formatter.format(convertDate);
            title = context.getResources().getString(R.string.voice_recorder) + "_" + formatConvertDate;
        } catch (ParseException pe) {
            Log.d(LOG_TAG, "[ParseException]" + pe.getLocalizedMessage());
        }
        return title;
    }

    public void setTitle(String title) {
        mAudioTitle = title;
        mTextRecordTitle.setText(title);
    }

    public String getTitle() {
        return mAudioTitle;
    }

    public String getArtist() {
        return mAudioArtist;
    }

    public void setTempAbsolutePath(String absolutePathForWav) {
        // no-op
    }

    /**
     * Only the record button is enabled or disabled; the labels are unaffected.
     */
    public void setTouchable(boolean touchable) {
        mRecordButton.setEnabled(touchable);
    }

    /**
     * The notification in start() and the time formatting in update() both use this type.
     */
    @Override
    public int getAudioViewType() {
        return TYPE_AUDIO_RECORDER;
    }

}
