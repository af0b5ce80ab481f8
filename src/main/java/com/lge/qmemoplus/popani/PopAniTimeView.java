/*
 * Counts a fixed-length GIF recording on screen and drives its capture. startTimer fires a Timer
 * every second, and each tick posts a runnable to mHandler, so all state changes run on the thread
 * that owns that Handler. The first tick starts a PopAniScreenShot producer and a PopAniEncoder
 * that reads the screenshot's queue. Later ticks show elapsed seconds and encoded size, the tick
 * at MAX_TIME stops capture, and the next tick calls finishRecoding to tear down and hand the file
 * to saving or editing. interruptAction pushes the counter past MAX_TIME so the next tick ends
 * recording early.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PopAniTimeView extends LinearLayout implements IRecordOperation {
    private static final String TAG = PopAniTimeView.class.getSimpleName();
    /**
     * Recording length in seconds; mSec runs from 0 to MAX_TIME + 1, one step per tick.
     */
    private static final int MAX_TIME = 15;
    private static final long LOOP_MS = 1000L;

    private Context mContext;

    private RectF mRectArea;
    private IPopAniOperation mOperation;

    private int mSec = 0;
    protected boolean mIsAttached = false;

    private PopAniEncoder mEncoder;
    private PopAniScreenShot mScreenShot;
    private TimerTask mTimerTask;
    private Timer mTimer;
    private TextView mTimeText;
    private TextView mFileSize;
    private ImageView mRecordImage;
    private final Handler mHandler = new Handler();
    private Animation mAnimation;

    /**
     * Highest interrupt value accepted so far. interruptAction only accepts larger values, and
     * finishRecoding uses it to choose between saving and editing.
     */
    private int mInterruptType = PopAniConstant.INTERRUPT_TYPE_NONE;

    /**
     * Time-stamp string created on the first tick and shared by the screenshot, the encoder and
     * the saving steps so they all name the same job.
     */
    private String mJobUid;

    public PopAniTimeView(Context context) {
        this(context, null);
    }

    public PopAniTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopAniTimeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public PopAniTimeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mContext = context;
    }

    public void setRectArea(RectF rectF) {
        mRectArea = rectF;
    }

    public void setOperation(IPopAniOperation operation) {
        mOperation = operation;
    }

    private void initTimeView() {
        mRecordImage = (ImageView) findViewById(R.id.record);
        mTimeText = (TextView) findViewById(R.id.second);
        mFileSize = (TextView) findViewById(R.id.filesize);
        mFileSize.setText(mContext.getString(R.string.megabyteShort));
    }

    protected void startTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                timeUpdateView();
            }
        };

        mTimer = new Timer();
        // A delay of 0 makes the first tick, which starts capture, run at once; later ticks follow
        // every LOOP_MS.
        mTimer.schedule(mTimerTask, 0, LOOP_MS);
    }

    private void timeUpdateView() {
        final Runnable updater = new Runnable() {
            @Override
            public void run() {
                // Tick trace: mSec 0 shows "0/15" and starts capture, 1 to 14 show progress, 15
                // shows "15/15" and stops the screenshot thread, and 16 ends recording, so a full
                // run takes about 16 seconds of ticks.
                if (mSec == 0) {
                    DeviceInfoUtils.disableStatusBar(mContext);
                    mTimeText.setText(getTimeText(mSec));
                    mSec++;
                    mJobUid = System.currentTimeMillis() + "";
                    mScreenShot = new PopAniScreenShot(mContext, mRectArea, mJobUid);
                    GifSaveUtils.getTempGifFilePath(mContext, mJobUid);

                    // The encoder consumes the screenshot's queue, so the screenshot must exist
                    // first. Both threads start only after setFrame configures frames for the
                    // chosen encoder.
                    mEncoder = new PopAniEncoder(mScreenShot.getQueue(), mContext,
                            mScreenShot.getWidth(), mScreenShot.getHeight(), mJobUid);

                    mScreenShot.setFrame(mEncoder.isSymphonyEncoder());
                    mScreenShot.start();
                    mEncoder.start();

                    // Fades the record icon back and forth between opaque and clear, repeating
                    // without end.
                    mAnimation = new AlphaAnimation(1.0f, 0.0f);
                    mAnimation.setDuration(PopAniConstant.BLINK_INTERVAL);
                    mAnimation.setRepeatCount(Animation.INFINITE);
                    mAnimation.setRepeatMode(Animation.REVERSE);
                    mRecordImage.startAnimation(mAnimation);
                } else if (mSec < MAX_TIME) {
                    mTimeText.setText(getTimeText(mSec));
                    mSec++;
                    mFileSize.setText(String.format("%.2f", mEncoder.getFileSize())
                            + mContext.getString(R.string.megabyteShort));
                } else if (mSec == MAX_TIME) {
                    mTimeText.setText(getTimeText(mSec));
                    mSec++;
                    mFileSize.setText(String.format("%.2f", mEncoder.getFileSize())
                            + mContext.getString(R.string.megabyteShort));
                    mScreenShot.setIsRunnable(false);
                    mScreenShot.interrupt();
                } else {
                    // Passes this runnable so that it can be removed from the handler queue once
                    // finishing succeeds.
                    finishRecoding(this);
                }
            }
        };

        mHandler.post(updater);
    }

    private void finishRecoding(Runnable updater) {
        mOperation.removeRecordView();
        // While the screenshot thread has not finished, this returns without cancelling the timer,
        // so the next tick calls it again and finishing is retried once per second.
        if (mScreenShot != null && !mScreenShot.isFinish()) {
            return;
        }
        if (mEncoder != null) {
            mEncoder.setRunnable(false);
            mEncoder.interrupt();
        }

        mHandler.removeCallbacks(updater);
        // The timer must be cancelled here, or ticks would keep calling this method after the
        // views are gone.
        mTimerTask.cancel();
        mTimer.cancel();

        mOperation.removeAllView();
        DeviceInfoUtils.enableStatusBar(mContext);
        Intent intent
                = new Intent("com.lge.qmemoplus.popani.intent.action.POP_ANI_FINISH");
        mContext.sendBroadcast(intent);

        // With no captured frames, or no screenshot at all (an interrupt before the first tick
        // leaves it null), an error toast is shown instead of saving.
        if (mScreenShot == null || mScreenShot.getCount() <= 0) {
            Toast.makeText(mContext, R.string.cannot_gif_capture, Toast.LENGTH_SHORT).show();
            return;
        }

        // Interrupt type 3 saves the GIF directly instead of opening the editor
        if (mInterruptType == PopAniConstant.INTERRUPT_TYPE_CALL) {
            GifSaveUtils.saveAndScanning(mContext, mJobUid, mEncoder.mFilePath);
        } else {
            mOperation.showGifEditActivity(mEncoder.mFilePath, mJobUid);
        }
    }

    private String getTimeText(int sec) {
        // Example: sec 4 gives "4/15" followed by the seconds label; for Arabic the numbers swap
        // to "15/4".
        String time = String.format("%d/%d %s", sec, MAX_TIME,
                mContext.getString(R.string.sp_sec_NORMAL));

        if (DeviceInfoUtils.isArabicLanguage()) {
            time = String.format("%d/%d %s", MAX_TIME, sec,
                    mContext.getString(R.string.sp_sec_NORMAL));
        }

        return time;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initTimeView();
    }

    @Override
    protected void onAttachedToWindow() {
        // Publishes the recording flag while this view is in a window; onDetachedFromWindow clears
        // it.
        mIsAttached = true;
        PopAniStatus.setGifRecordingPreference(getContext(), true);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsAttached = false;
        PopAniStatus.setGifRecordingPreference(getContext(), false);
        super.onDetachedFromWindow();
    }

    @Override
    public void interruptAction(int nAction) {
        Log.d(TAG, "[interruptAction] current " + mInterruptType + " new " + nAction);
        mOperation.removeRecordView();

        // Set before the priority check, so any interrupt, even a repeated or lower one, makes the
        // next tick finish recording.
        mSec = MAX_TIME + 1;
        // An interrupt value lower than or equal to the current one keeps the current type.
        if (mInterruptType >= nAction) {
            return;
        }
        mInterruptType = nAction;

        // Stops only a screenshot thread that is still running; if recording has not begun there
        // is nothing to stop.
        if (mScreenShot != null && mScreenShot.getIsRunnable()) {
            mScreenShot.setIsRunnable(false);
            mScreenShot.interrupt();
        }
    }
}
