/*
 * Shows a captured bitmap in a draggable overlay window with save, share and close buttons. One
 * shared WindowManager.LayoutParams, mContentViewParams, holds the window's current x, y, width
 * and height. Touch callbacks pass drags to the presenter, which calls movingWindow and
 * endMoveWindow back to reposition the window. A release away from the settled spot slides the
 * window there with a Rect-valued ValueAnimator. setPresenter must come before start and before
 * any touch or orientation callback, because each of them calls the presenter. Close and save both
 * finish in destroy, which deletes the file at the manager's path if it still exists and stops the
 * window service.
 */
package com.lge.qmemoplus.quickmode.cropshot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.quickmode.QuickModeConstants;
import com.lge.qmemoplus.quickmode.utils.QuickModeUtils;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves both as the presenter's view and as the target of the touch and configuration callbacks
 * that CropShotView makes through ICropShotFloatingWindowOperation.
 */
class CropShotFloatingWindow implements CropShotContract.View, ICropShotFloatingWindowOperation {
    private static final String TAG = CropShotFloatingWindow.class.getSimpleName();

    /**
     * Milliseconds for the shrink-out in dismiss; save also sleeps this long before touching the
     * file.
     */
    private static final int SCALE_ANIMATION_DURATION = 150;
    private static final int ALPHA_ANIMATION_DURATION = 150;

    private CropShotContract.Presenter mPresenter;
    private CropShotView mCropShotView;
    /**
     * One params object reused for every add, update and remove. Drag callbacks, the bounce
     * listener and dismiss all change it in place, so its x, y and flags always reflect the latest
     * request.
     */
    private WindowManager.LayoutParams mContentViewParams;
    private WindowManager mWindowManager;
    private ICropShotManager mCropShotManager;
    private Context mContext;
    /**
     * Created lazily and then reused by every bounce animator that createBounceAnimator builds.
     */
    private BounceAnimationListener mAnimationListener;
    private ValueAnimator mBounceAnimator;

    private int mRealDeviceMinSize;
    private int mRealDeviceMaxSize;
    private int mStatusBarHeight;
    private int mNavigationBarHeight;
    /**
     * Lower bounds, read from dimension resources, that show raises a requested window size to.
     */
    private int mMinWindowHeightSize;
    private int mMinWindowWidthSize;

    /**
     * Shown and hidden as a group when the user taps the content view.
     */
    LinearLayout mButtonsLayout;
    private ImageView mBackgroundView;
    private ImageView mSaveButton;
    private ImageView mShareButton;
    private ImageView mCloseButton;
    private ImageView mImageView;

    CropShotFloatingWindow(Context context, ICropShotManager cropShotManager) {
        // Preconditions throws NullPointerException at once, so a missing dependency fails here
        // rather than later.
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(cropShotManager);
        init(context, cropShotManager);
    }

    private void init(Context context, ICropShotManager cropShotManager) {
        // All resources, system services and inflation below go through this themed context.
        mContext = ThemeUtils.getAppThemeContext(context);
        mCropShotManager = cropShotManager;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initConstant();
        initLayout();
        // Window params are built only here. densityChanged reruns initConstant and initLayout but
        // keeps these params, so the window's flags survive a density change.
        initWindowLayoutParams();
    }

    private void initConstant() {
        mRealDeviceMinSize = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        mRealDeviceMaxSize = DeviceInfoUtils.getRealDeviceMaxSize(mContext);
        mStatusBarHeight = DeviceInfoUtils.getIndicatorSize(mContext);
        mNavigationBarHeight = DeviceInfoUtils.getNaviBarSize(mContext,
                2, 0, false);
        mMinWindowHeightSize = mContext.getResources()
                .getDimensionPixelSize(R.dimen.cropshot_minimum_height_window_size);
        mMinWindowWidthSize = mContext.getResources()
                .getDimensionPixelSize(R.dimen.cropshot_minimum_width_window_size);
    }

    private void initLayout() {
        // Each call inflates a fresh CropShotView, so densityChanged replaces the view and every
        // button reference with new ones.
        LayoutInflater layoutInflater = Preconditions.checkNotNull(
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mCropShotView = (CropShotView) layoutInflater
                .inflate(R.layout.layout_cropshot_view, null);
        mCropShotView.setCropShotFloatingWindowOperation(CropShotFloatingWindow.this);
        mImageView = mCropShotView.findViewById(R.id.image_view);
        mBackgroundView = mCropShotView.findViewById(R.id.background_view);
        mSaveButton = mCropShotView.findViewById(R.id.btn_save);
        // Save shrinks the window without destroying it. save then calls destroy itself once the
        // file has been moved and inserted.
        mSaveButton.setOnClickListener(v -> {
            dismiss(false);
            save();
        });
        mShareButton = mCropShotView.findViewById(R.id.btn_share);
        mShareButton.setOnClickListener(v -> share());
        mCloseButton = mCropShotView.findViewById(R.id.btn_close);
        // Close passes true, so the shrink animation ends in destroy.
        mCloseButton.setOnClickListener(v -> {
            CommonUtils.addMLTLog(mContext, "Qmemo_Cropshot", "close");
            dismiss(true);
        });
        mButtonsLayout = mCropShotView.findViewById(R.id.cropshot_btns);
        // Toggles the button row. An alpha of exactly 0 counts as hidden. A tap during a fade-in
        // sees alpha above 0 and fades the row out again.
        mCropShotView.setOnClickListener(v -> {
            if (mButtonsLayout.getAlpha() == 0) {
                mButtonsLayout
                        .animate()
                        .setDuration(ALPHA_ANIMATION_DURATION)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                super.onAnimationStart(animator);
                                // The row is made visible when the fade-in starts so the fade can
                                // be seen. On the way out it becomes GONE only after it reaches
                                // alpha 0.
                                mButtonsLayout.setVisibility(View.VISIBLE);
                            }
                        })
                        .alpha(1);
            } else {
                mButtonsLayout
                        .animate()
                        .setDuration(ALPHA_ANIMATION_DURATION)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                mButtonsLayout.setVisibility(View.GONE);
                            }
                        })
                        .alpha(0);
            }
        });
    }

    private void initWindowLayoutParams() {
        // WRAP_CONTENT is replaced by explicit sizes in show. FLAG_NOT_FOCUSABLE leaves key input
        // to the window below. FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges.
        mContentViewParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // With left/top gravity, x and y are plain pixel offsets of the window's top-left corner
        // from the screen's top-left.
        mContentViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The platform style is looked up by name at runtime. getIdentifier returns 0 when no
        // match exists, which means no window animation. dismiss sets this to 0 itself before
        // removing the window.
        mContentViewParams.windowAnimations = mContext.getResources()
                .getIdentifier("Animation.ZoomButtons", "style", "android");
    }

    void start() {
        Log.d(TAG, "start");
        // Throws NullPointerException if setPresenter has not been called.
        mPresenter.subscribe();
    }

    void destroy() {
        Log.d(TAG, "destroy");
        mPresenter.unSubscribe();
        // The exists check means nothing is deleted when no file remains at this path.
        File file = new File(mCropShotManager.getFilePath());
        if (file.exists()) {
            file.delete();
        }
        Intent cropShotServiceIntent = new Intent(mContext, CropShotWindowService.class);
        mContext.stopService(cropShotServiceIntent);
    }

    @Override
    public void setPresenter(CropShotContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void show(int contentViewWidth, int contentViewHeight) {
        Log.d(TAG, "show");
        mImageView.setImageBitmap(mCropShotManager.getBitmap());
        int minWidth = mMinWindowWidthSize;
        contentViewWidth = contentViewWidth < minWidth ? minWidth : contentViewWidth;
        int minHeight = mMinWindowHeightSize;
        contentViewHeight = contentViewHeight < minHeight ? minHeight : contentViewHeight;
        mContentViewParams.x = 0;
        mContentViewParams.y = mStatusBarHeight;
        mContentViewParams.width = contentViewWidth;
        mContentViewParams.height = contentViewHeight;
        Log.d(TAG, "show : " + "width = " + mContentViewParams.width
                + " height = " + mContentViewParams.height);
        // Updating when already attached lets show run again on the same view without a second
        // addView.
        if (mCropShotView.isAttachedToWindow()) {
            updateViewSafety(mCropShotView, mContentViewParams);
        } else {
            addViewSafety(mCropShotView, mContentViewParams);
        }
        mCropShotView.refreshDensity();
    }

    @Override
    public void dismiss(boolean destroy) {
        Log.d(TAG, "dismiss");
        mCropShotView
                .animate()
                .setDuration(SCALE_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Touches pass through while the window shrinks. Clearing windowAnimations
                        // means removal plays no system window animation after the shrink.
                        mContentViewParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                        mContentViewParams.windowAnimations = 0;
                        updateViewSafety(mCropShotView, mContentViewParams);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mCropShotView.setVisibility(View.GONE);
                        removeViewSafety(mCropShotView);
                        // Only close passes true. Save passes false because it calls destroy after
                        // its file work.
                        if (destroy) {
                            destroy();
                        }
                    }
                })
                .scaleX(0)
                .scaleY(0);
    }

    @Override
    public void movingWindow(int movedAbsoluteX, int movedAbsoluteY) {
        mContentViewParams.x = movedAbsoluteX;
        mContentViewParams.y = movedAbsoluteY;
        updateViewSafety(mCropShotView, mContentViewParams);
    }

    @Override
    public void endMoveWindow(int left, int top, int right, int bottom) {
        // Only the top-left decides whether a bounce is needed. right and bottom go only into the
        // animator's target rectangle. An unchanged position just reapplies the current params.
        if (mContentViewParams.x != left || mContentViewParams.y != top) {
            createBounceAnimator(new Rect(left, top, right, bottom));
            mBounceAnimator.start();
        } else {
            updateViewSafety(mCropShotView, mContentViewParams);
        }
    }

    @Override
    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    @Override
    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    @Override
    public int getMaxRealDeviceSize() {
        return mRealDeviceMaxSize;
    }

    @Override
    public int getMinRealDeviceSize() {
        return mRealDeviceMinSize;
    }

    @Override
    public boolean isPortrait() {
        Configuration config = mContext.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void addViewSafety(View view, WindowManager.LayoutParams windowLayoutParams) {
        // WindowManager throws when adding a view that is already attached, or when updating or
        // removing one that is not. Each wrapper below skips those cases and null views silently.
        if (view == null || view.isAttachedToWindow()) {
            return;
        }
        mWindowManager.addView(view, windowLayoutParams);
    }

    private void removeViewSafety(View view) {
        if (view == null || !view.isAttachedToWindow()) {
            return;
        }
        mWindowManager.removeView(view);
    }

    private void updateViewSafety(View view, WindowManager.LayoutParams windowLayoutParams) {
        if (view == null || !view.isAttachedToWindow()) {
            return;
        }
        mWindowManager.updateViewLayout(view, windowLayoutParams);
    }

    @Override
    public void handleStartMoveEvent(MotionEvent event) {
        mPresenter.startMove((int) event.getRawX(), (int) event.getRawY(),
                mContentViewParams.x, mContentViewParams.y);
    }

    @Override
    public void handleMovingEvent(MotionEvent event) {
        mPresenter.moving((int) event.getRawX(), (int) event.getRawY());
    }

    @Override
    public void handleEndMoveEvent() {
        Configuration config = mContext.getResources().getConfiguration();
        // Orientation is refreshed on the view before the presenter computes the settle position.
        mCropShotView.refreshOrientation();
        // The rectangle is left, top, right, bottom with right = x + width. For example, x=40,
        // y=100, w=300, h=200 gives (40, 100, 340, 300).
        mPresenter.endMove(new Rectangle(mContentViewParams.x,
                        mContentViewParams.y,
                        mContentViewParams.x + mContentViewParams.width,
                        mContentViewParams.y + mContentViewParams.height),
                config.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void orientationChanged() {
        Configuration config = mContext.getResources().getConfiguration();
        mCropShotView.refreshOrientation();
        // The presenter may correct the position for the new orientation. Only left and top are
        // taken from its answer, so the window size stays the same.
        Rectangle rectangle = mPresenter.getEndPositionForOrientationChanged(new Rectangle(
                        mContentViewParams.x, mContentViewParams.y,
                        mContentViewParams.x + mContentViewParams.width,
                        mContentViewParams.y + mContentViewParams.height),
                config.orientation == Configuration.ORIENTATION_PORTRAIT);
        if (rectangle.getLeft() != mContentViewParams.x
                || rectangle.getTop() != mContentViewParams.y) {
            mContentViewParams.x = rectangle.getLeft();
            mContentViewParams.y = rectangle.getTop();
        }
        // The layout is updated even when the position is unchanged, so the view is relaid out in
        // the new configuration.
        updateViewSafety(mCropShotView, mContentViewParams);
    }

    @Override
    public void densityChanged(float densityRatio) {
        // This holds the same object as mContentViewParams, not a copy. The scaled sizes are still
        // right because they are computed before show overwrites width and height. For example,
        // width 600 at ratio 1.5 passes 900.
        WindowManager.LayoutParams previousSizeLayoutParams = mContentViewParams;
        mCropShotView.refreshDensity();
        mCropShotView.setVisibility(View.GONE);
        // The old view is removed before initLayout inflates its replacement. show then adds the
        // new view at (0, statusBarHeight), so the window's earlier position is not kept.
        removeViewSafety(mCropShotView);
        initConstant();
        initLayout();
        show((int) (previousSizeLayoutParams.width * densityRatio),
                (int) (previousSizeLayoutParams.height * densityRatio));
    }

    private void createBounceAnimator(Rect endRect) {
        // The start rectangle is the window's current bounds, taken from the shared params.
        Rect startRect = new Rect();
        startRect.left = mContentViewParams.x;
        startRect.top = mContentViewParams.y;
        startRect.right = startRect.left + mContentViewParams.width;
        startRect.bottom = startRect.top + mContentViewParams.height;
        // A new animator is built for every bounce. The shared listener is attached to each new
        // one.
        mBounceAnimator = ValueAnimator.ofObject(new RectEvaluator(), startRect, endRect);
        if (mAnimationListener == null) {
            mAnimationListener = new BounceAnimationListener();
        }
        // Sets the skip-position flag when start and end share a top-left. endMoveWindow only
        // builds an animator when they differ.
        mAnimationListener.checkWhatToUpdate(startRect, endRect);
        // Fast at first and slowing toward the end, which gives the settle its bounce feel.
        mBounceAnimator.setInterpolator(new DecelerateInterpolator());
        mBounceAnimator.addUpdateListener(mAnimationListener);
        mBounceAnimator.addListener(mAnimationListener);
    }

    private void share() {
        CommonUtils.addMLTLog(mContext, "Qmemo_Cropshot", "share");
        ComponentName got = new ComponentName("com.lge.qmemoplus",
                "com.lge.qmemoplus.ui.editor.penprime.ShareActivity");
        Intent it = new Intent();
        it.setComponent(got);
        // NEW_TASK is needed to start an activity from a context that need not be an activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("penprime_shared_file_uri", mCropShotManager.getUri());
        // The share screen opens on the same display as the window.
        int displayId = mCropShotView.getDisplay().getDisplayId();
        ActivityOptions activityOptions = ActivityOptions.makeBasic();
        activityOptions.setLaunchDisplayId(displayId);
        // When the view's display id equals 1, no-history and multiple-task flags are added, so
        // each launch there starts its own task and is not kept in history.
        if (displayId == 1) {
            it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        mContext.startActivity(it, activityOptions.toBundle());
    }

    private void save() {
        CommonUtils.addMLTLog(mContext, "Qmemo_Cropshot", "save");
        // A single-thread executor runs the two tasks strictly in order. finishTask's
        // onPostExecute is therefore posted after the insert task's, so the toast appears before
        // destroy.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        AsyncTask<Void, Void, Uri> insertImageToMediaStoreTask = new AsyncTask<Void, Void, Uri>() {

            @Override
            protected Uri doInBackground(Void... voids) {
                try {
                    // Waiting one shrink duration puts the file work after dismiss's animation.
                    Thread.sleep(SCALE_ANIMATION_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Creates the save directory, moves the capture there, and then builds the new
                // path from the old file name. getFilePath still returns the old location.
                FileUtils.makeDir(
                        new File(QuickModeUtils
                                .getSavingDirName(mContext, QuickModeConstants.SAVE_FILE_FULL)));
                FileUtils.moveFile(mCropShotManager.getFilePath(),
                        QuickModeUtils.getSavingDirName(mContext, QuickModeConstants.SAVE_FILE_FULL));
                File file = new File(mCropShotManager.getFilePath());
                return MediaUtils.insertImageToMediaStore(mContext,
                        new File(QuickModeUtils
                                .getSavingDirName(mContext, QuickModeConstants.SAVE_FILE_FULL),
                                file.getName()), System.currentTimeMillis(),
                        mCropShotManager.getBitmap().getWidth(),
                        mCropShotManager.getBitmap().getHeight(),
                        1);
            }

            @Override
            protected void onPostExecute(Uri uri) {
                // A null Uri means the media store insert failed. That case is only logged.
                if (uri != null) {
                    String galleryLabel = RelatedPackages.getGalleryLabel(mContext);
                    String saveSuccessString = mContext.getString(R.string.saved_to_in,
                            mContext.getString(R.string.quick_mode_directory), galleryLabel);
                    Toast.makeText(mContext, saveSuccessString, Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "save success");
                } else {
                    Log.d(TAG, "save fail");
                }
            }
        };
        AsyncTask<Void, Void, Void> finishTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void result) {
                destroy();
            }

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        };
        insertImageToMediaStoreTask.executeOnExecutor(executor);
        finishTask.executeOnExecutor(executor);
        // shutdown lets both queued tasks finish but accepts no new work.
        executor.shutdown();
    }

    /**
     * Interpolates each edge linearly. The int cast truncates toward zero: going from left 0 to
     * 100 at fraction 0.333 gives 33, and from 100 to 0 gives 100 + (int)(-33.3) = 67.
     */
    private class RectEvaluator implements TypeEvaluator<Rect> {

        @Override
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
            final Rect result = new Rect();

            result.left = startValue.left
                    + (int) ((endValue.left - startValue.left) * fraction);
            result.right = startValue.right
                    + (int) ((endValue.right - startValue.right) * fraction);
            result.top = startValue.top
                    + (int) ((endValue.top - startValue.top) * fraction);
            result.bottom = startValue.bottom
                    + (int) ((endValue.bottom - startValue.bottom) * fraction);

            return result;
        }
    }

    /**
     * One object serves as both the per-frame update listener and the start/end listener, so both
     * share the flags below.
     */
    private class BounceAnimationListener
            extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        /**
         * When true, frames leave the window's position alone.
         */
        private boolean mDontUpdatePosition = false;
        /**
         * Set only by onAnimationStart, so onAnimationEnd restores touch only after a start it has
         * seen.
         */
        private boolean mRunningAnimation = false;

        private void checkWhatToUpdate(Rect startRect, Rect finishRect) {
            if (startRect.left == finishRect.left
                    && startRect.top == finishRect.top) {
                mDontUpdatePosition = true;
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Rect value = (Rect) animation.getAnimatedValue();
            // getAnimatedValue can return null. Such a frame is logged and skipped.
            if (value == null) {
                Log.w(TAG, "Cannot onAnimationUpdate in BounceAnimationListener"
                        + " - Fail to getAnimatedValue");
                return;
            }
            // Only left and top are applied. The evaluator computes right and bottom too, but the
            // window size stays fixed.
            if (!mDontUpdatePosition) {
                mContentViewParams.x = value.left;
                mContentViewParams.y = value.top;
                updateViewSafety(mCropShotView, mContentViewParams);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            mRunningAnimation = true;
            // The window ignores touches while the bounce runs, so a new drag cannot fight the
            // animator.
            mContentViewParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            updateViewSafety(mCropShotView, mContentViewParams);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // onAnimationEnd also fires after a cancel, and this guard restores touch at most once
            // per started animation.
            if (!mRunningAnimation) {
                return;
            }
            mContentViewParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            updateViewSafety(mCropShotView, mContentViewParams);
            mRunningAnimation = false;
        }
    }
}
