/*
 * Background thread that repeatedly captures one region of the display as scaled bitmaps. The
 * constructor maps `mRectArea` into display coordinates for the current rotation (`changedRect`),
 * then derives the output size from that region (`measureScale`). `run` shifts the region for the
 * navigation bar, then captures about `mPerFps` frames per second until `mIsRunnable` turns false.
 * Each frame is passed to a `GifFrameManager` and put on a bounded queue that consumers read
 * through `getQueue`, with `mCount` counting the frames. `isFinish` reports when the queue has
 * been drained and the manager is no longer saving.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Process;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowManager;

import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.WindowManagerWrapper;
import com.lge.qmemoplus.utils.media.Screenshot;
import com.lge.view.SurfaceControlEx;
import com.lge.view.WindowManagerHelper;

import java.util.concurrent.ArrayBlockingQueue;

public class PopAniScreenShot extends Thread {
    private static final String TAG = PopAniScreenShot.class.getSimpleName();
    /**
     * Capacity of the bitmap queue, also handed to `GifFrameManager`; `put` blocks the capture
     * loop while 200 bitmaps wait.
     */
    private static final int QUEUE_SIZE = 200;
    /**
     * Output bounds: the longer side of the region is held to 640 and the shorter side to 360.
     */
    private static final int MAX_WIDTH = 640;
    private static final int MAX_HEIGHT = 360;
    /**
     * Pixels trimmed inward from each edge of `mRectArea` when building `mRotationArea`.
     */
    private static final int LINE_WIDTH = 3;

    private float mScaledBitmapWidth;
    private float mScaledBitmapHeight;

    private int mPerFps;
    private int mCount;
    private int mDelay;
    private int mWidth;
    private int mHeight;

    /**
     * Volatile so that a stop requested from another thread is seen by the capture loop.
     */
    private volatile boolean mIsRunnable = true;

    private WindowManager mWindowManager;
    private Display mDisplay;

    private Context mContext;
    protected RectF mRectArea;
    protected Rect mRotationArea;
    private Rect mScaledArea = new Rect();

    private ArrayBlockingQueue<Bitmap> mArrayScreenShotQueue = new ArrayBlockingQueue<>(QUEUE_SIZE);
    private GifFrameManager mGifFrameManager;

    private String mJobUid;

    public PopAniScreenShot(Context context, RectF rectF, String jobUid) {
        mContext = context;
        mRectArea = rectF;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();

        // Must run before `measureScale`, which reads the `mWidth` and `mHeight` set here.
        changedRect();

        float ratio = measureScale();

        // A 1080x720 region gives ratios 0.59 and 0.5; the smaller one wins, producing 540x360.
        mScaledBitmapWidth = (float) mWidth * ratio;
        mScaledBitmapHeight = (float) mHeight * ratio;

        mPerFps = 15;
        // Integer milliseconds per frame: 1000 / 15 = 66.
        mDelay = 1000 / mPerFps;
        mJobUid = jobUid;
        mCount = 0;
    }

    public void setFrame(boolean isCapturing) {
        // 15 fps gives a 66 ms delay, 10 fps gives 100 ms; the running loop picks up the new rate
        // on its next pass.
        mPerFps = isCapturing ? 15 : 10;
        mDelay = 1000 / mPerFps;
    }

    public ArrayBlockingQueue getQueue() {
        return mArrayScreenShotQueue;
    }

    public int getCount() {
        return mCount;
    }

    public float getWidth() {
        return mScaledBitmapWidth;
    }

    public float getHeight() {
        return mScaledBitmapHeight;
    }

    public void setIsRunnable(boolean isRunnable) {
        this.mIsRunnable = isRunnable;
    }

    public boolean getIsRunnable() {
        return mIsRunnable;
    }

    @Override
    public void run() {
        super.run();

        int sleepTime;
        mCount = 0;
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

        // Rotation 0 stays 0, otherwise the value becomes 4 minus rotation: ROTATION_90 gives 3,
        // ROTATION_180 gives 2 and ROTATION_270 gives 1.
        int orientation = mDisplay.getRotation() == Surface.ROTATION_0 ? mDisplay.getRotation()
                : 4 - mDisplay.getRotation();

        int lastState = DeviceInfoUtils.getSystemBarRegionState();
        int naviBarSize = DeviceInfoUtils.getNaviBarSize(mContext, lastState, Configuration.ORIENTATION_LANDSCAPE, false);

        // An alias rather than a copy, so the offsets below also move `mRotationArea` itself.
        Rect rotationArea = mRotationArea;


        // On phone layouts without gesture-only navigation, with the display at ROTATION_270
        // (orientation 1), the region moves up by the navigation bar size when the shown state is
        // 3 or 2.
        if (!DeviceInfoUtils.isTabletLayout(mContext) && DeviceInfoUtils.getNavigationMode(mContext) != DeviceInfoUtils.NAVIGATION_MODE_ONLY_GESTURE) {
            if (WindowManagerHelper.getSystemBarShownState() == 3 && orientation == 1) {
                Log.d(TAG, "[run] case 1");
                rotationArea.offset(0, -(naviBarSize));
            }

            if (WindowManagerHelper.getSystemBarShownState() == 2 && orientation == 1) {
                Log.d(TAG, "[run] case 2");
                rotationArea.offset(0, -naviBarSize);
            }
        }

        // Created only here, so `isFinish` stays false until `run` has started.
        mGifFrameManager = new GifFrameManager(mContext, QUEUE_SIZE, mJobUid);

        while (mIsRunnable) {
            // Takes up to `mPerFps` frames per pass, rechecking `mIsRunnable` before each one; the
            // outer loop repeats passes.
            for (int n = 0; n < mPerFps && mIsRunnable; n++) {
                long currentTime = System.currentTimeMillis();
                SurfaceControl sc;

                try {
                    // A SecurityException skips this frame and goes straight to the next iteration
                    // without sleeping.
                    sc = WindowManagerWrapper.getLowestLayer(
                            Screenshot.getLayerCheckList(true),
                            Screenshot.getQSlideLayerCheckList(),
                            mDisplay.getDisplayId());
                } catch (SecurityException se) {
                    continue;
                }
                // Captures the region directly at the scaled size, with the float dimensions
                // truncated to int.
                Bitmap bitmap = SurfaceControlEx.screenshotUpToLayer(mContext, mDisplay.getDisplayId(),
                        sc, rotationArea,
                        (int) mScaledBitmapWidth, (int) mScaledBitmapHeight, false, orientation);

                if (bitmap != null) {
                    // Hardware bitmaps give no software pixel access, so they are replaced by a
                    // mutable ARGB_8888 copy.
                    if (bitmap.getConfig().name().equals(Bitmap.Config.HARDWARE.name())) {
                        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    Log.d(TAG, "screen shot width : " + bitmap.getWidth());
                    Log.d(TAG, "screen shot height : " + bitmap.getHeight());

                    if (bitmap != null) {
                        try {
                            // The frame manager receives the result of `createBitmap`, while the
                            // queue receives `bitmap` itself.
                            mGifFrameManager.saveFrame(Bitmap.createBitmap(bitmap));

                            mArrayScreenShotQueue.put(bitmap);
                            ++mCount;
                            // Sleeps only for the remainder of the frame budget: a 40 ms capture
                            // at 15 fps sleeps 26 ms, and a capture longer than `mDelay` does not
                            // sleep.
                            sleepTime = (int) (System.currentTimeMillis() - currentTime);

                            if (sleepTime < mDelay) {
                                sleep(mDelay - sleepTime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Log.d(TAG, "Screen shot count : " + mCount);
    }

    private float measureScale() {

        float ratio;

        // Portrait regions compare width with 360 and height with 640, and landscape regions the
        // reverse; a region within both bounds is scaled by 0.99.
        if (mWidth < mHeight ? (mWidth > MAX_HEIGHT || mHeight > MAX_WIDTH)
                : (mWidth > MAX_WIDTH || mHeight > MAX_HEIGHT)) {

            float widthRatio = (float) MAX_WIDTH / (float) mWidth;
            float heightRatio = (float) MAX_HEIGHT / (float) mHeight;

            // For portrait the bounds swap: 720x1280 gives ratios 0.5 and 0.5, producing 360x640.
            if (mWidth < mHeight) {
                widthRatio = (float) MAX_HEIGHT / (float) mWidth;
                heightRatio = (float) MAX_WIDTH / (float) mHeight;
            }

            if (widthRatio > heightRatio) {
                ratio = heightRatio;
            } else {
                ratio = widthRatio;
            }
        } else {
            // A 300x200 region, for example, comes out at 297x198.
            ratio = 0.99f;
        }

        return ratio;
    }

    protected void changedRect() {
        int left, top, right, bottom;

        Log.d(TAG, "rotation : " + mDisplay.getRotation());

        DeviceInfoUtils.getRealDeviceMaxSize(mContext);
        DeviceInfoUtils.getRealDeviceMinSize(mContext);

        if (mDisplay.getRotation() == Surface.ROTATION_90) {
            // ROTATION_90 moves left and right by the notch indicator size; top and bottom are
            // only inset.
            top = (int) mRectArea.top + LINE_WIDTH;
            left = (int) mRectArea.left + LINE_WIDTH
                    + PopAniConstant.getIndicatorSizeForNotch(mContext);
            right = (int) mRectArea.right - LINE_WIDTH
                    + PopAniConstant.getIndicatorSizeForNotch(mContext);
            bottom = (int) mRectArea.bottom - LINE_WIDTH;
        } else if (mDisplay.getRotation() == Surface.ROTATION_270) {
            // ROTATION_270 moves all four edges by the button navigation bar size.
            top = (int) mRectArea.top + LINE_WIDTH + PopAniConstant.getNaviBarSizeForButton(mContext);
            left = (int) mRectArea.left + LINE_WIDTH + PopAniConstant.getNaviBarSizeForButton(mContext);
            right = (int) mRectArea.right - LINE_WIDTH + PopAniConstant.getNaviBarSizeForButton(mContext);
            bottom = (int) mRectArea.bottom - LINE_WIDTH + PopAniConstant.getNaviBarSizeForButton(mContext);
        } else if (mDisplay.getRotation() == Surface.ROTATION_180) {
            // ROTATION_180 mirrors the rect across the device and adds the notch size vertically.
            // With a 1080 px short side, left 100 and right 500 become left 583 and right 977.
            top = DeviceInfoUtils.getRealDeviceMaxSize(mContext)
                    - (int) mRectArea.bottom + LINE_WIDTH
                    + PopAniConstant.getIndicatorSizeForNotch(mContext);
            left = DeviceInfoUtils.getRealDeviceMinSize(mContext)
                    - (int) mRectArea.right + LINE_WIDTH;
            right = DeviceInfoUtils.getRealDeviceMinSize(mContext)
                    - (int) mRectArea.left - LINE_WIDTH;
            bottom = DeviceInfoUtils.getRealDeviceMaxSize(mContext)
                    - (int) mRectArea.top - LINE_WIDTH
                    + PopAniConstant.getIndicatorSizeForNotch(mContext);

            mRotationArea = new Rect(left, top, right, bottom);

            mWidth = mRotationArea.right - mRotationArea.left;
            mHeight = mRotationArea.bottom - mRotationArea.top;
            return;

        } else {
            // ROTATION_0 moves top and bottom down by the notch indicator size.
            top = (int) mRectArea.top + LINE_WIDTH
                    + PopAniConstant.getIndicatorSizeForNotch(mContext);
            left = (int) mRectArea.left + LINE_WIDTH;
            right = (int) mRectArea.right - LINE_WIDTH;
            bottom = (int) mRectArea.bottom - LINE_WIDTH
                    + PopAniConstant.getIndicatorSizeForNotch(mContext);
        }

        mRotationArea = new Rect(left, top, right, bottom);

        // Because of the 3 px inset on each side, the width is 6 px less than that of `mRectArea`.
        mWidth = mRotationArea.right - mRotationArea.left;
        mHeight = mRotationArea.bottom - mRotationArea.top;
    }

    public boolean isFinish() {
        // Returns false before `run` creates the frame manager; after that, true only once the
        // queue is empty and the manager is not saving.
        return mArrayScreenShotQueue.isEmpty() && mGifFrameManager != null && !mGifFrameManager.isSaving();
    }
}
