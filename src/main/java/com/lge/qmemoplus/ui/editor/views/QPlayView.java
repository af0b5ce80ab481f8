/*
 * Shows an audio clip as a player row: its title, artist, duration and album art while idle, and a
 * seek bar with elapsed time while playing. Callers set the memo id, the optional widget data path
 * and the Uri, then pass the clip path through setAudioInfo or setAudioRelativePath. That call
 * resolves an absolute path, reads metadata with MediaMetadataRetriever and fills the views.
 * QAudioManager drives playback and calls start, update and stop through IAudioView. start runs a
 * one-thread scheduler that posts a message every 500 ms to a Handler, which refreshes progress
 * only while this view is the active one.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.RoundImageView;
import com.lge.qmemoplus.ui.editor.player.IAudioView;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Listens to its own seek bar and handles the TemporaryUnlockTask callbacks: onComplete starts
 * playback from the unlocked copy, and onError shows a toast.
 */
public class QPlayView extends LinearLayout implements IAudioView, SeekBar.OnSeekBarChangeListener,
        TemporaryUnlockTask.OnUnlockTaskListener {
    
    private final static String LOG_TAG = QPlayView.class.getSimpleName();
    
    /**
     * Path under the memo's audios folder; the absolute path is derived from it once and cached in
     * mAudioAbsolutePath until resetAudioInfo clears that cache.
     */
    private String mAudioRelativePath;
    private String mAudioAbsolutePath;
    private String mDataAbsolutePathForWidget;
    /**
     * Set by onComplete when a locked clip has been copied out for playback; getAbsolutePath
     * prefers it only while lock mode is on, and stop clears it in lock mode.
     */
    private String mAudioTempAbsolutePath;
    private String mAudioTitle;
    private String mAudioArtist;

    private long mMemoId;
    private Uri mUri;
    /**
     * Holds the raw millisecond string from the retriever until initMediaInfo rewrites it as mm:ss
     * or hh:mm:ss text.
     */
    private String mDuration;
    /**
     * Album art decoded from the embedded picture; resetAudioInfo recycles it after detaching it
     * from the image view.
     */
    private Bitmap mBitmap;

    private ImageView mPlayButton;
    private SeekBar mSeekBar;
    private TextView mTextTitle;
    private TextView mTextArtist;
    /**
     * Pixel width left for the title and artist text, computed once during layout setup and read
     * by getEllipsedTitle; zero or less turns ellipsizing off.
     */
    private int mTitleWidth;
    private TextView mTextDuration;
    private TextView mTextSeekDuration;
    private TextView mTextSeekCurrentTime;
    private LinearLayout mLayoutAudioInfo;
    private LinearLayout mLayoutPlayTime;
    private FrameLayout mLayoutPlaySeekbar;
    private LinearLayout mAudioRoot;
    private RoundImageView mImageAlbum;

    /**
     * Whole seconds of the clip, truncated from the millisecond duration.
     */
    private long mTotalSecond;

    /**
     * Non-null only between start and stop, so a repeated start does not schedule a second polling
     * task.
     */
    private ScheduledExecutorService mAudioService;
    /**
     * Replaced on each start; it is bound to the looper of the thread that calls start and
     * receives the polling ticks there.
     */
    private Handler mAudioHandler;

    public QPlayView(Context context) {
        this(context, null);
    }

    public QPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        setLayoutParams(lp);
        // Clears the will-not-draw flag that a ViewGroup has by default, so onDraw is called for
        // this layout.
        setWillNotDraw(false);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attachToRoot true, so the children become children of this view and the
        // findViewById calls in initAudioLayout find them.
        inflater.inflate(R.layout.object_audio_player, this, true);
        initAudioLayout();
    }

    private void initAudioLayout() {
        mAudioRoot = (LinearLayout) findViewById(R.id.play_root);
        FrameLayout audioAlbumFrameLayout = (FrameLayout) findViewById(R.id.play_album_layout);

        Context c = getContext();
        float backgroundMargin = c.getResources().getDimension(R.dimen.object_background_margin);
        // A sub-pixel margin gets half a pixel added, so it still counts once reduceLayout is
        // truncated to int; for example, 0.6 becomes 1.1.
        if (backgroundMargin < 1) {
            backgroundMargin += 0.5f;
        }
        float bottomShadow = c.getResources().getDimension(R.dimen.object_bottom_shadow);
        if (bottomShadow < 1) {
            bottomShadow += 0.5f;
        }

        // Height removed from the root is both background margins plus the bottom shadow, plus 0.5
        // so the int cast rounds. For example, margin 2.0 and shadow 1.5 give 2*2+1.5+0.5 = 6.0,
        // so the root is 6 px shorter than the 312-unit size.
        float reduceLayout = backgroundMargin*2 + bottomShadow + 0.5f;

        ViewGroup.LayoutParams layoutParams = mAudioRoot.getLayoutParams();
        layoutParams.height = DimenUtils.getAudioLayoutSize(c, 312) - (int) reduceLayout;

        // The album frame width uses the same 312-unit size, without the reduction applied to the
        // root height.
        audioAlbumFrameLayout.getLayoutParams().width = DimenUtils.getAudioLayoutSize(c, 312);

        // Audio layout total width minus width and margins of play-album
        mTitleWidth = DeviceInfoUtils.getRealDeviceMinSize(c) - (DimenUtils.getQViewLayoutPadding(c) * 2)
                      - DimenUtils.getAudioLayoutSize(c, 312)
                      - (getResources().getDimensionPixelSize(R.dimen.audio_title_margin) * 2)
                      - (getResources().getDimensionPixelSize(R.dimen.object_background_margin) * 2);

        mLayoutAudioInfo = (LinearLayout) findViewById(R.id.play_info);
        mTextTitle = (TextView) findViewById(R.id.play_title);
        mTextArtist = (TextView) findViewById(R.id.play_artist);
        mTextDuration = (TextView) findViewById(R.id.play_duration);
        mImageAlbum = (RoundImageView) findViewById(R.id.play_album);
        mLayoutPlayTime = (LinearLayout) findViewById(R.id.play_time_layout);
        mTextSeekCurrentTime = (TextView) findViewById(R.id.play_seek_current_time);
        mTextSeekDuration = (TextView) findViewById(R.id.play_seek_duration);
        mLayoutPlaySeekbar = (FrameLayout) findViewById(R.id.play_seek_layout);
        mPlayButton = (ImageView) findViewById(R.id.play_button);
        mSeekBar = (SeekBar) findViewById(R.id.play_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks ancestor views not to intercept touches while the seek bar is pressed and
                // releases them on finger up; returning false lets the SeekBar still handle the
                // touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        // The title gets a 16-unit bottom gap in the idle layout; start sets it to 0 and stop
        // restores it.
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) mTextTitle.getLayoutParams();
        titleParams.bottomMargin = DimenUtils.getAudioLayoutSize(c, 16);
        // DimenUtils scales the design units to pixels, so text sizes are set in raw pixels rather
        // than sp.
        mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getAudioLayoutSize(c, 84));

        mTextArtist.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getAudioLayoutSize(c, 56));
        mTextDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getAudioLayoutSize(c, 56));
        mTextSeekCurrentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getAudioLayoutSize(c, 56));
        mTextSeekDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getAudioLayoutSize(c, 56));

        mImageAlbum.setRoundType(9);
        mImageAlbum.setClipPadding(0.0f);
        mImageAlbum.setScaleEnable(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only center and enter reach the children; every other key is reported unhandled without
        // being passed down.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return super.dispatchKeyEvent(event);
        }
        return false;
    }

    /**
     * The absolute path is resolved only when none is cached, that is, on the first call after
     * construction or resetAudioInfo. When a path exists, metadata is read and shown at once.
     */
    public void setAudioRelativePath(String relativePath) {
        mAudioRelativePath = relativePath;
        if (TextUtils.isEmpty(mAudioAbsolutePath)) {
            mAudioAbsolutePath = getAudioAbsolutePath();
        }

        if (!TextUtils.isEmpty(mAudioAbsolutePath)) {
            initMediaInfo(mAudioAbsolutePath);
            setMediaInfo();
        }
    }

    /**
     * Clears the cached path and the shown metadata so the next setAudioRelativePath resolves
     * again; the image view drops the bitmap before it is recycled.
     */
    public void resetAudioInfo() {
        mAudioAbsolutePath = null;
        mTextDuration.setText("");
        mTextSeekDuration.setText("");
        mTextTitle.setText("");
        mTextArtist.setText("");
        mImageAlbum.setImageBitmap(null);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public void setMemoId(long memoId) {
        mMemoId = memoId;
    }
    
    public void setDataAbsolutePath(String dataAbsolutePath) {
        mDataAbsolutePathForWidget = dataAbsolutePath;
    }

    public void setUri(Uri memoUri) {
        mUri = memoUri;
    }

    /**
     * Builds the path through FileUtils from the memo id, the audios folder and the current lock
     * status. In viewer mode the result is replaced by viewer temp dir/audios/relative path, so a
     * temp dir of /t and a.m4a give /t/audios/a.m4a.
     */
    private String getAudioAbsolutePath() {
        String absolutePath = FileUtils.getAbsolutePath(getContext(), mMemoId, "audios", mAudioRelativePath, mDataAbsolutePathForWidget, StatusManager.getLockMode().getLockStatus());
        if (StatusManager.isViewerMode()) {
            StringBuilder builder = new StringBuilder();
            builder.append(StatusManager.getViewerTempDirectory());
            builder.append(File.separator).append("audios")
                    .append(File.separator).append(mAudioRelativePath);
            absolutePath = builder.toString();
        }
        return absolutePath;
    }

    public void setParseAudioInfoFromDB(String htmlPath) {
        // The title is the text before the first newline and the artist the text after the last
        // newline. "Song\nBand" gives Song and Band, while "A\nB\nC" gives A and C. Empty input or
        // text with no newline leaves both fields unchanged.
        int titleLastIndex = TextUtils.isEmpty(htmlPath) ? -1 : htmlPath.indexOf("\n");
        if (-1 != titleLastIndex) {
            mAudioTitle = htmlPath.substring(0, titleLastIndex);
            int artistStartIndex = htmlPath.lastIndexOf("\n");
            if (-1 != artistStartIndex) {
                mAudioArtist = htmlPath.substring(artistStartIndex + 1, htmlPath.length());
            }
        }
    }

    public void setAudioInfoFromUri(Uri uri) {
        // The returned array holds the title at index 0 and the artist at index 1; a null result
        // leaves both fields unchanged.
        String [] infoFromMediaStore = MediaUtils.getAudioInfoFromMediaStore(getContext(), uri);
        if (null != infoFromMediaStore) {
            mAudioTitle = infoFromMediaStore[0]; // Audio title
            mAudioArtist = infoFromMediaStore[1]; // Audio artist
        }
    }

    public void initMediaInfo(String filePath) {
        // Make MediaMetadataRetriever instance and set data source.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            // When a Uri is set it wins over filePath as the data source. If setDataSource throws,
            // the retriever is released and nulled, so only the fallbacks below run.
            if (mUri == null) {
                metaRetriever.setDataSource(filePath);
            } else {
                metaRetriever.setDataSource(getContext(), mUri);
            }
        } catch (RuntimeException e) {
            MediaUtils.releaseRetriever(metaRetriever);
            metaRetriever = null;
        }

        // A null retriever here means setDataSource failed, so mBitmap and mDuration keep whatever
        // an earlier call left in them.
        if (null != metaRetriever) {
            // Get album art from the embedded picture.
            byte[] photoByte = metaRetriever.getEmbeddedPicture();
            if (null != photoByte) {
                mBitmap = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
            }

            // Get running time from the metadata.
            mDuration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            MediaUtils.releaseRetriever(metaRetriever);
        }

        // When meta data of title or artist is not existed, just set like below:
        if (TextUtils.isEmpty(mAudioTitle)) {
            // Fallback title from the file name. For example, "123abc" becomes "123", and a name
            // that starts with a non-digit is kept whole.
            mAudioTitle = FileUtils.getFileName(filePath);
            // Keep only the leading digits of the file name, the date of an attached file's name
            String shortened = "";
            char[] chars = mAudioTitle.toCharArray();
            for (int i = 0; i < chars.length && Character.isDigit(chars[i]); i++) {
                shortened += chars[i];
            }
            if (!shortened.isEmpty()) {
                mAudioTitle = shortened;
            }
        }

        if (TextUtils.isEmpty(mAudioArtist)) {
            mAudioArtist = "";
        }

        if (TextUtils.isEmpty(mDuration)) {
            mDuration = "";
        } else {
            try {
                // Milliseconds become whole seconds and are then split. 3725000 ms gives 3725 s:
                // hour 1, min 2, sec 5, shown as 01:02:05. 65000 ms has no hours and shows as
                // 01:05.
                mTotalSecond = (Long.parseLong(mDuration) / 1000);
                int sec = (int) (mTotalSecond % 60);
                int min = (int) (mTotalSecond / 60) % 60;
                int hour = (int) mTotalSecond / 3600;

                if (hour > 0) {
                    mDuration = String.format("%02d:%02d:%02d", hour, min, sec);
                } else {
                    mDuration = String.format("%02d:%02d", min, sec);
                }
            } catch (NumberFormatException e) {
                // A non-numeric duration stays as the raw string, and mTotalSecond keeps its
                // previous value.
                Log.d(LOG_TAG, "mDuration NumberFormatException");
            }
        }
    }

    public void setMediaInfo() {
        mTextDuration.setText(mDuration);
        mTextSeekDuration.setText(mDuration);
        mTextTitle.setHorizontallyScrolling(true);
        // Title and artist are shortened by getEllipsedTitle to fit mTitleWidth before they are
        // set; horizontal scrolling is on only while the text is assigned.
        mTextTitle.setText(getEllipsedTitle(mAudioTitle, false));
        mTextTitle.setHorizontallyScrolling(false);

        mTextArtist.setHorizontallyScrolling(true);
        mTextArtist.setText(getEllipsedTitle(mAudioArtist, true));
        mTextArtist.setHorizontallyScrolling(false);

        if (null != mBitmap) {
            mImageAlbum.setImageBitmap(mBitmap);
        } else {
            mImageAlbum.setImageBitmap(((BitmapDrawable) getContext().getDrawable(R.drawable.music_album_grid_unknown_01)).getBitmap());
        }

        String title = getContext().getString(R.string.audio);
        // The accessibility description joins the localized audio label, the title and the artist,
        // separated by periods.
        setContentDescription(title + ". " + mAudioTitle + ". " + mAudioArtist);
    }

    /**
     * Returns the text unchanged when it fits on one line within the width, or when no width was
     * computed. Otherwise it cuts the text and appends "...". For artist text the width first
     * loses the measured width of the duration view and its margin.
     */
    public String getEllipsedTitle(String aTitle, boolean isArtist) {
        int titleWidth = mTitleWidth;
        if (titleWidth <= 0) {
            return aTitle;
        }
        float titleSize = mTextTitle.getTextSize();
        if (isArtist) {
            // UNSPECIFIED specs let the duration view report its natural text width.
            int widthSpec = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
            int heightSpec = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
            mTextDuration.measure(widthSpec, heightSpec);
            int durationWidth = mTextDuration.getMeasuredWidth();
            titleWidth -= durationWidth;
            titleWidth -= (int) getResources().getDimension(R.dimen.play_duration_margin);
            Log.d(LOG_TAG, "durationWidth " + durationWidth);
            titleSize = mTextArtist.getTextSize();
        }

        TextPaint titleTextPaint = new TextPaint();
        titleTextPaint.setTextSize(titleSize);
        // A StaticLayout with the same paint and width shows whether the text wraps; more than one
        // line means it overflows.
        StaticLayout layout = new StaticLayout(aTitle, titleTextPaint, titleWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        if (layout.getLineCount() > 1) {
            String endPoint = "...";
            Rect rect = new Rect();
            titleTextPaint.getTextBounds(aTitle, 0, aTitle.length(), rect);
            int indexWidth = 0;
            int textLength = aTitle.length();
            float[] tWidth = new float[textLength];
            float totalTextWidth = 0.f;
            titleTextPaint.getTextWidths(aTitle, tWidth);

            // Finds the first character whose cumulative advance exceeds the width; widths of 10,
            // 10 and 10 against 25 stop at index 2. If no character overflows, because the wrap
            // came from a line break, the start index falls back to 0.
            for (indexWidth = 0; indexWidth < textLength; ++indexWidth) {
                totalTextWidth += tWidth[indexWidth];
                if (totalTextWidth > titleWidth) {
                    break;
                }
            }
            if (indexWidth >= textLength) {
                indexWidth = 0;
            }
            // Each pass lays out the prefix plus "..." and steps one character back until the
            // result fits on one line.
            while (layout.getLineCount() > 1) {
                String minusEndPoint = aTitle.substring(0, indexWidth) + endPoint;
                layout = new StaticLayout(minusEndPoint, titleTextPaint, titleWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                indexWidth--;
            }
            // The loop stepped one past the prefix that fit.
            return aTitle.substring(0, indexWidth + 1) + endPoint;

        } else {
            return aTitle;
        }
        
    }
    
    public void setAudioInfo(String audioPath, String audioTitle, String audioArtist) {
        // Title and artist are stored before the path is set, because initMediaInfo derives them
        // only when they are empty.
        mAudioArtist = audioArtist;
        mAudioTitle = audioTitle;
        setAudioRelativePath(audioPath);
    }

    @Override
    public String getAbsolutePath() {
        String absolutePath = mAudioAbsolutePath;
        // In lock mode the unlocked temporary copy, when present, is the file to play; otherwise
        // the cached absolute path is used.
        if (StatusManager.getLockMode().isLock() && !TextUtils.isEmpty(mAudioTempAbsolutePath)) {
            absolutePath = mAudioTempAbsolutePath;
        }
        return absolutePath;
    }

    @Override
    public String getRelativePath() {
        return mAudioRelativePath;
    }

    @Override
    public void update() {
        // Runs on each tick while playing. setProgress here fires onProgressChanged with fromUser
        // false, so it does not seek the player back.
        int currentPosition = QAudioManager.getCurrentPosition();
        mSeekBar.setProgress(currentPosition);
        mTextSeekCurrentTime.setText(QAudioManager.getPlayTime(currentPosition, getAudioViewType()));
    }

    @Override
    public void start() {
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) mTextTitle.getLayoutParams();
        titleParams.bottomMargin = 0;
        QAudioManager.sendNotification(getContext(), getTitle(), getMemoId(), getAudioViewType());
        // A fresh Handler is made on every start. Ticks for a view that is no longer active are
        // ignored. Once playback has ended, the first tick stops the player and removes the
        // notification.
        mAudioHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (QAudioManager.isActiveView(QPlayView.this)) {
                    if (QAudioManager.isPlaying()) {
                        update();
                    } else {
                        QAudioManager.stop();
                        QAudioManager.cancelNotification(getContext());
                    }
                }
            }
        };

        mPlayButton.setImageResource(R.drawable.button_stop_audio_player);
        mLayoutPlayTime.setVisibility(VISIBLE);
        mSeekBar.setVisibility(VISIBLE);
        mLayoutPlaySeekbar.setVisibility(VISIBLE);
        mLayoutAudioInfo.setVisibility(GONE);
        // The seek bar range equals the player duration, so progress values are player positions.
        mSeekBar.setMax(QAudioManager.getDuration());

        // One polling task per start/stop cycle: the first tick fires at once, then each next one
        // 500 ms after the previous finishes.
        if (mAudioService == null) {
            mAudioService = Executors.newScheduledThreadPool(1);
            mAudioService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread, so it only posts a message and leaves all view
                    // work to handleMessage.
                    mAudioHandler.sendEmptyMessage(0);
                }
            }, 0, 500, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stop() {
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) mTextTitle.getLayoutParams();
        titleParams.bottomMargin = DimenUtils.getAudioLayoutSize(getContext(), 16);
        mPlayButton.setImageResource(R.drawable.button_start_player);
        mLayoutPlayTime.setVisibility(GONE);
        mSeekBar.setVisibility(GONE);
        mLayoutPlaySeekbar.setVisibility(GONE);
        mLayoutAudioInfo.setVisibility(VISIBLE);
        mTextSeekCurrentTime.setText("00:00");
        mSeekBar.setProgress(0);

        if (mAudioService != null && !mAudioService.isShutdown()) {
            mAudioService.shutdownNow();
            mAudioService = null;
        }

        // In lock mode the unlocked copy under the lock temp dir is deleted on a background
        // thread. The path field is cleared first, so getAbsolutePath falls back to the regular
        // path at once.
        if (StatusManager.getLockMode().isLock()) {
            mAudioTempAbsolutePath = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String path = StatusManager.getLockTempDir(getContext()) + File.separator + mAudioRelativePath;
                    boolean isLockPathDelete = FileUtils.deleteFileAvoidEBUSY(new File(path));
                    Log.d(LOG_TAG, "[stop]isLockPathDelete : " + isLockPathDelete);
                }
            }).start();
        }
    }

    @Override
    public long getMemoId() {
        return mMemoId;
    }

    @Override
    public String getTitle() {
        return mAudioTitle;
    }

    @Override
    public String getArtist() {
        return mAudioArtist;
    }

    @Override
    public void setTempAbsolutePath(String absolutePath) {
        mAudioTempAbsolutePath = absolutePath;
    }

    @Override
    public int getAudioViewType() {
        return TYPE_AUDIO_PLAYER;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int importantForAccessibility = mSeekBar.getImportantForAccessibility();
        if (fromUser) {
            if (importantForAccessibility != View.IMPORTANT_FOR_ACCESSIBILITY_YES) {
                mSeekBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            QAudioManager.seekTo(progress);
        } else {
            if (importantForAccessibility != View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
                mSeekBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
    }

    @Override
    public void onComplete(String absolutePath) {
        setTempAbsolutePath(absolutePath);
        QAudioManager.prepare(this);
        QAudioManager.start();
    }

    @Override
    public void onError() {
        Log.d(LOG_TAG, "[onError]");
        String message = getContext().getString(R.string.cannot_play_audio);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setTouchable(boolean touchable) {
        mPlayButton.setEnabled(touchable);
        mSeekBar.setEnabled(touchable);
    }
}
