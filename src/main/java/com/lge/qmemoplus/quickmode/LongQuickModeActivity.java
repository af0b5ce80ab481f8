/*
 * Runs the long-screenshot form of the quick capture editor: a tall captured image sits in a
 * vertical scroll view, the user draws over it, and the result is saved through a dedicated
 * long-saving service and task. After the touch layer's first layout the view jumps to the bottom,
 * then after a short delay animates back to the top. A help popup opens when that animation
 * starts. The toolbars and the scroll mediator are enabled only when it ends. In landscape the
 * capture layout is enlarged by mScaleRatio, and slice paths are shrunk by its inverse before use.
 */
package com.lge.qmemoplus.quickmode;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.LongImageScrollChangeMediator;
import com.lge.qmemoplus.common.view.LongImageScrollChangeNotifier;
import com.lge.qmemoplus.common.view.LongImageScrollChangeObserver;
import com.lge.qmemoplus.quickmode.save.LongSavingAsyncTask;
import com.lge.qmemoplus.quickmode.save.LongSavingData;
import com.lge.qmemoplus.quickmode.save.LongSavingService;
import com.lge.qmemoplus.quickmode.save.SavingData;
import com.lge.qmemoplus.quickmode.ui.LongImageViewWrapper;
import com.lge.qmemoplus.quickmode.ui.LongQuickRootLayout;
import com.lge.qmemoplus.quickmode.ui.LongQuickVerticalScrollView;
import com.lge.qmemoplus.ui.editor.draw.OnScrollChangedListener;
import com.lge.qmemoplus.ui.editor.draw.OnScrollStateChangeListener;
import com.lge.qmemoplus.ui.editor.draw.PositionInfo;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.pen.IPage;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.cache.ImageCache;
import com.lge.qmemoplus.utils.cache.ImageLoader;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.Screenshot;

import java.util.List;

public class LongQuickModeActivity extends SystemCaptureActivity implements LongImageScrollChangeNotifier {
    public static final String EXTRA_IMAGE_PATH_URI =  "imagePathUri";
    public static final int AUTO_SCROLL_DURATION = 1000;
    public static final String METHOD_SCROLL_Y = "scrollY";
    public static final int DELAY_START_AUTO_SCROLL = 300;
    public static final String SHAREDPREF_KEY_INIT_GUIDE_LONG = "INIT_GUIDE_LONG";

    /**
     * Layer whose first layout sizes the draw view and starts the intro scroll; the mediator also
     * wraps it.
     */
    private FrameLayout mTouchLayout;
    private LongQuickVerticalScrollView mScrollView;
    /**
     * Built at the end of findViews with its enabled flag false, and enabled only when the intro
     * animation ends; every use is null-checked so calls made before findViews are ignored.
     */
    private LongImageScrollChangeMediator mLongImageMediator;
    /**
     * Holds a single listener, replaced on each addScrollChangedListener call; findViews installs
     * the draw view here.
     */
    private OnScrollChangedListener mOnScrollChangedListener;
    private LongQuickRootLayout mRootLayout;
    private PositionInfo mPositionInfo = new PositionInfo();
    /**
     * Stays 1.0 (no scaling) until setRotation runs in landscape, where it becomes max/min screen
     * size, e.g. 2160 / 1080 = 2.0.
     */
    private float mScaleRatio = 1.0f;
    private Uri mImagePathUri;
    /**
     * Last scroll position recorded while focus was not on a guide control, used to push the view
     * back when it was.
     */
    private int mLastScrollY;
    private LongQuickModeHelpGuidePopup mHelpGuidePopup;


    @Override
    protected void setContentView() {
        // Tablet and phone layouts differ, but both must supply the view IDs looked up in
        // findViews.
        if (DeviceInfoUtils.isTabletLayout(this)) {
            setContentView(R.layout.activity_long_quick_mode);
        } else {
            setContentView(R.layout.activity_long_quick_mode_phone);
        }

        // When the system-property check matches, the inherited dismiss-guide flag is cleared.
        if (SystemPropertyInfoUtils.isATTmodels()) {
            mIsDoNotShowDismissGuide = false;
        }
    }

    @Override
    protected void initBackgroundImageView() {
        // The cache holds decoded images for the wrapper; 7 is passed as the memory cache size and
        // entries are compressed as PNG.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, ""); //$NON-NLS-1$
        cacheParams.memCacheSize = 7;
        cacheParams.compressFormat = Bitmap.CompressFormat.PNG;

        ImageLoader loader = new ImageLoader(this);
        loader.addImageCache(cacheParams);

        View view = findViewById(R.id.quickmodeBG);
        // The wrapper gets only the view and loader here; the image itself is assigned later in
        // setBGScreenshot.
        mImageViewWrapper = new LongImageViewWrapper();
        ((LongImageViewWrapper) mImageViewWrapper).setImageView(view);
        ((LongImageViewWrapper) mImageViewWrapper).setBitmapCache(loader);
    }

    @Override
    public void onClearAllSelect() {
        mDrawView.clear(false, true);
    }
    @Override
    protected void buildCustomActionBar() {
        super.buildCustomActionBar();
        // Cropping is not offered in long mode; findViews also hides the crop view.
        mToolBar.getCropButton().setVisibility(View.GONE);
    }

    @Override
    protected void findViews() {
        // The parent's views, such as mDrawView and mCropView, must exist before the lines below
        // touch them.
        super.findViews();
        mScrollView = (LongQuickVerticalScrollView) findViewById(R.id.scrollView);
        mRootLayout = (LongQuickRootLayout) findViewById(R.id.captureLayoutRoot);
        mQGuideLayout = (QGuideLayout) findViewById(R.id.q_guideline);
        mQGuideLayout.addOnGuideEventListener(this);
        mQGuideLayout.setQVerticalScrollView(mScrollView);
        mQGuideLayout.useBlockBoundary(false);
        mDrawView.setQGuideLine(mQGuideLayout);
        // The draw view becomes the only scroll listener and so receives every scroll position
        // reported by the state listener set in onPostCreate.
        addScrollChangedListener(mDrawView);
        mCropView.setVisibility(View.GONE);

        mTouchLayout = (FrameLayout) findViewById(R.id.touchView);
        mTouchLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself first makes this run on the first layout only, so later
                // relayouts do not restart the intro.
                mTouchLayout.removeOnLayoutChangeListener(this);
                // The draw view takes the touch layer's full size, with right and bottom as width
                // and height since the layer starts at zero.
                mDrawView.setLayout(right, bottom);

                // Starting at the bottom lets the animation sweep the whole image length back up
                // to the top.
                mScrollView.scrollTo(0, bottom);
                mScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The animator drives setScrollY from the current position down to 0 over
                        // 1000 ms with deceleration, 300 ms after the jump.
                        ObjectAnimator anim = ObjectAnimator.ofInt(mScrollView, METHOD_SCROLL_Y, 0); //$NON-NLS-1$
                        anim.setDuration(AUTO_SCROLL_DURATION);
                        anim.setInterpolator(new DecelerateInterpolator());
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                // The popup receives the tablet-layout flag and a preference key,
                                // which the popup class can use to remember that the guide was
                                // seen.
                                mHelpGuidePopup = new LongQuickModeHelpGuidePopup(LongQuickModeActivity.this, DeviceInfoUtils
                                        .isTabletLayout(LongQuickModeActivity.this));
                                mHelpGuidePopup.setPreferenceKey(SHAREDPREF_KEY_INIT_GUIDE_LONG);
                                mHelpGuidePopup.show();
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The toolbars stay hidden during the intro scroll and are
                                // revealed with an animation only once it finishes.
                                View toBottomToolbar = findViewById(R.id.quickModeBottomToolBarLayout);
                                toBottomToolbar.setVisibility(View.VISIBLE);
                                toBottomToolbar.startAnimation(getRevealAnimation());

                                View topToolbar = findViewById(R.id.quickModeTopToolbarLayout);
                                topToolbar.setVisibility(View.VISIBLE);
                                topToolbar.startAnimation(getRevealAnimation());

                                // The mediator is switched on only after the intro, so the
                                // automatic scroll is not relayed to observers.
                                if (mLongImageMediator != null) {
                                    mLongImageMediator.setEnabled(true);
                                }
                                enableHomeTouchButtonsLock();
                            }

                            // Under the Animator contract a cancelled animation still calls
                            // onAnimationEnd, so the toolbars and mediator are still enabled.
                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                        anim.start();
                    }
                }, DELAY_START_AUTO_SCROLL);
            }
        });

        // The third argument false creates it disabled; getScale is overridden so the mediator
        // always reads the scroll view's current scale.
        mLongImageMediator = new LongImageScrollChangeMediator(
                mScrollView, mTouchLayout, false) {
            @Override
            public float getScale() {
                return mScrollView.getScale();
            }};
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the touch-key interception on the activity window after the parent's teardown.
        interceptTouchKey(getWindow(), false);

        // Dismissing here keeps the popup window from outliving the activity.
        if (mHelpGuidePopup != null) {
            mHelpGuidePopup.dismiss();
            mHelpGuidePopup = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mHelpGuidePopup != null) {
            // Lets the popup re-layout for the new configuration instead of being recreated.
            mHelpGuidePopup.refresh();
        }
    }

    @Override
    protected void setBGScreenshot() {
        // The URI is kept because buildSavingData passes it to the saved data.
        mImagePathUri = mReceivedIntent.getParcelableExtra(EXTRA_IMAGE_PATH_URI);
        mImageViewWrapper.setImageUri(mImagePathUri);

        if (isLandscape()) {
            // In landscape the layout is made min-size wide and min/ratio tall, then scaled up by
            // the ratio: with min 1080 and ratio 2.0 it is laid out at 1080x540 and drawn at
            // 2160x1080.
            int minSize = DeviceInfoUtils.getRealDeviceMinSize(this);
            ViewGroup.LayoutParams params = mCaptureLayout.getLayoutParams();
            params.width = minSize;
            params.height = Math.round(minSize / mScaleRatio);
            mCaptureLayout.setLayoutParams(params);
            // A top-left pivot keeps the scaled layout anchored at the origin rather than growing
            // around its centre.
            mCaptureLayout.setPivotX(0);
            mCaptureLayout.setPivotY(0);
            mCaptureLayout.setScaleX(mScaleRatio);
            mCaptureLayout.setScaleY(mScaleRatio);
        }
    }

    @Override
    Bitmap getBackgroundBitmap() {
        // Sources are tried in order: the URI extra, then the "imagePath" string parsed as a URI,
        // and only when both are null the inherited file loader.
        String paths = mReceivedIntent.getStringExtra("imagePath");
        Uri uri = mReceivedIntent.getParcelableExtra(EXTRA_IMAGE_PATH_URI);

        Bitmap original = null;
        if (uri != null) {
            // Read permission is granted to this package for the URI before decoding.
            grantUriPermission(getPackageName(), uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            original = BitmapUtils.decodeSampledBitmapFromContentUri(getApplicationContext(), uri);
        } else if (paths != null) {
            uri = Uri.parse(paths);
            grantUriPermission(getPackageName(), uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            original = BitmapUtils.decodeSampledBitmapFromContentUri(getApplicationContext(), uri);
        } else {
            original = getBackgroundBitmapFromFile();
        }
        return original;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The scroll-state listener is attached once, after the first global layout, and the
        // layout listener is then removed.
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mScrollView.setOnScrollStateListener(new OnScrollStateChangeListener() {
                    @Override
                    public void onScrollStateChange(State scrollState) {
                        View focus = getWindow().getCurrentFocus();
                        // While focus is on the guide's delete or align controls, the scroll is
                        // pushed back to the last recorded position so the view holds still;
                        // otherwise the new position becomes the recorded one.
                        if (focus != null && (focus.getId() == R.id.guide_delete
                                || focus.getId() == R.id.align01
                                || focus.getId() == R.id.align02
                                || focus.getId() == R.id.align03)) {
                            mScrollView.setScrollY(mLastScrollY);
                        } else {
                            mLastScrollY = mScrollView.getScrollY();
                        }

                        // The listener receives the position after any push-back, so it sees the
                        // restored value.
                        if (mOnScrollChangedListener != null) {
                            mOnScrollChangedListener.onScrollChanged(scrollState, mScrollView.getScrollY());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void loadDrawing(boolean isModeSwitched, int iRot) {
        // Long mode does not reload earlier strokes: both arguments are ignored and the draw view
        // is cleared.
        mDrawView.clear(false);
    }

    @Override
    protected void bindSavingService() {
        final Intent intent = new Intent(this, LongSavingService.class);
        // Binds the long-image saving service instead of the parent's, through the inherited
        // connection.
        bindService(intent, mSavingServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
    }

    @Override
    protected SavingData getSavingData(int mode, boolean isShare, boolean isSaveAs) {
        // Share and save-as use the parent's data; the finally block calls finish after that data
        // is built, even if building throws.
        if (isShare || isSaveAs) {
            try {
                return super.getSavingData(mode, isShare, isSaveAs);
            } finally {
                finish();
            }
        } else {
            return buildSavingData(mode, isShare, isSaveAs, null);
        }
    }

    private SavingData buildSavingData(int mode, boolean isShare, boolean isSaveAs, Bitmap bitmap) {
        // The draw view is saved before its page list is read, so the list holds the current
        // strokes.
        mDrawView.save(0, Integer.MAX_VALUE);
        List<IPage> drawingPageModels = mDrawView.getDrawingPageList();
        LongImageViewWrapper wrapper = (LongImageViewWrapper) mImageViewWrapper;

        // Map the requested save mode to the capture type stored with the data
        int captureType;
        // Traced: mode 0 gives type 1, mode 1 gives 0, mode 2 stays 2, and any other mode, such as
        // the 3 passed by saveForShare, gives 3.
        if (mode == 0) {
            captureType = 1;
        } else if (mode == 1) {
            captureType = 0;
        } else if (mode == 2) {
            captureType = 2;
        } else {
            captureType = 3;
        }

        // Both callers pass a null bitmap, so the saved data carries the drawing pages plus the
        // source image's URI and original size; the memo flag is true only for a memo background.
        return new LongSavingData(this, captureType, System.currentTimeMillis(), mRotation, mSystemBarState, bitmap, null,
                isSaveAs, isShare, mBGType == QuickModeConstants.BG_TYPE_MEMO, mBGColor, mBGAppInfo, drawingPageModels, wrapper.getOriginalImageWidth(),
                wrapper.getOriginalImageHeight(), mImagePathUri, false);
    }

    @Override
    protected void saveForShare(boolean isShare, boolean isSaveAs) {
        // A save already running makes further requests return without effect.
        if (mSavingAsyncTask != null && mSavingAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        mInSaving = false;

        if (isShare || isSaveAs) {
            super.saveForShare(isShare, isSaveAs);
        } else {
            // Mediator resources are reduced before the data is built and the task is started.
            if (mLongImageMediator != null) {
                mLongImageMediator.reduceResources();
            }

            final SavingData sharedData = buildSavingData(3, isShare, isSaveAs, null);
            // The task reports to the inherited handler and is kept in mSavingAsyncTask, so the
            // running-state check above can see it.
            mSavingAsyncTask = new LongSavingAsyncTask(2, mSavingHandler, sharedData, false);
            mSavingAsyncTask.execute();
        }
    }

    @Override
    protected void setRotation() {
        super.setRotation();
        // The ratio is updated only in landscape; in other rotations it keeps its earlier value,
        // which is 1.0 until a landscape pass sets it.
        if (isLandscape()) {
            int minSize = DeviceInfoUtils.getRealDeviceMinSize(this);
            int maxSize = DeviceInfoUtils.getScreenMaxWidthExceptNaviBar(this);
            mScaleRatio = (float) maxSize / minSize;
        }
    }

    private boolean isLandscape() {
        return mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270;
    }

    @Override
    void onSave(int mode) {
        // Saving from the toolbar always asks startSave to finish the activity afterwards.
        startSave(mode, true);
    }

    @Override
    void onText() {
        // Ignored while a save is in progress.
        if (mInSaving) {
            return;
        }

        // A sliced or cropped image follows the parent's text flow; otherwise the long image is
        // saved in mode 2 and the activity stays open.
        if (isSliced() || isCropped()) {
            super.onText();
        } else {
            startSave(2, false);
        }
    }

    @Override
    boolean startSave(int option, boolean isfinish) {
        // Every save path through here reduces the mediator's resources before the parent starts
        // saving.
        if (mLongImageMediator != null) {
            mLongImageMediator.reduceResources();
        }
        return super.startSave(option, isfinish);
    }

    @Override
    AlertDialog buildPaperStyleDialog(final View paperStyleLayout) {
        AlertDialog paperStyleDialog = super.buildPaperStyleDialog(paperStyleLayout);

        final Window window = paperStyleDialog.getWindow();
        // While the paper-style dialog is shown, touch keys are intercepted on its window; the
        // dismiss listener releases them.
        if (window != null) {
            interceptTouchKey(window, true);
        }

        paperStyleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                final Window window = ((AlertDialog) dialogInterface).getWindow();
                if (window != null) {
                    interceptTouchKey(window, false);
                }
            }
        });

        paperStyleDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only key-up events count: a discard or finish key closes the dialog, and when
                // forceFinished accepts the key the activity finishes; a discard key is then sent
                // on again through CommonUtils.sendKey.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (isDiscardKeyCode(keyCode) || isFinishKeyCode(keyCode)) {
                        dialogInterface.dismiss();
                        if (forceFinished(keyCode)) {
                            finish();
                            if (isDiscardKeyCode(keyCode)) {
                                CommonUtils.sendKey(LongQuickModeActivity.this, keyCode, event);
                            }
                        }
                    }
                }
                // Returning false leaves the key unconsumed, so the dialog's default key handling
                // still runs.
                return false;
            }
        });

        return paperStyleDialog;
    }

    @Override
    void forceFinished() {
        // -1 is passed because no key triggered this finish.
        if (forceFinished(-1)) {
            finish();
        }
    }

    @Override
    public void registerScrollChangeObserver(LongImageScrollChangeObserver observer) {
        if (mLongImageMediator != null) {
            mLongImageMediator.registerScrollChangeObserver(observer);
        }
    }

    @Override
    public void unregisterScrollChangeObserver(LongImageScrollChangeObserver observer) {
        if (mLongImageMediator != null) {
            mLongImageMediator.unregisterScrollChangeObserver(observer);
        }
    }

    @Override
    protected void addCropShotButtonOnCropMode() {
    }

    @Override
    protected void saveDrawing() {
    }

    @Override
    protected QuickModeActivity getListener() {
        return this;
    }

    @Override
    protected int getPopupMessage() {
        return R.string.discard_this_screenshot_msg;
    }

    @Override
    protected int getMode() {
        return ToolBarConfig.SHOWING_LONG_QUICK_MODE;
    }

    @Override
    protected void playFlashAnimationDuringScreenshotBG() {
    }

    @Override
    protected Path getSlicePath() {
        Path slicePath = mSliceView.getSlicePath();
        // A ratio above 1.0 occurs only in landscape; scaling by its inverse maps the path from
        // the enlarged view back to layout coordinates, e.g. with ratio 2.0 the point (400, 200)
        // becomes (200, 100).
        if (mScaleRatio > 1.0f) {
            Matrix matrix = new Matrix();
            matrix.setScale(1.0f / mScaleRatio, 1.0f / mScaleRatio);
            slicePath.transform(matrix);
        }
        return slicePath;
    }

    @Override
    Bitmap getScreenshotBitmap(boolean captured, boolean paper, View rootView, Path path) {
        // When captured with a non-empty path, or in paper mode, the long screenshot is clipped to
        // the slice view's current path; otherwise the whole root view is captured.
        if (captured && !path.isEmpty()) {
            return Screenshot.getLongScreenshot(rootView, mSliceView.getSlicePath());
        } else if (paper) {
            return Screenshot.getLongScreenshot(rootView, mSliceView.getSlicePath());
        }
        return Screenshot.getLongScreenshot(rootView);
    }

    @Override
    protected void loadBG(PreferenceManager pref) {
        // Long mode always uses the screenshot background; only the memo colour is read from
        // preferences, falling back to the default memo colour, under the same key that saveBG
        // writes.
        mBGType = QuickModeConstants.BG_TYPE_SCREENSHOT;
        mBGColor = pref.getData("longquickmode_memo_bg_color",
                MemoColorManager.instance(getApplicationContext()).getMemoDefaultColor());
    }

    @Override
    protected void saveBG(PreferenceManager pref) {
        pref.putData("longquickmode_memo_bg_color", mBGColor);
    }

    public void addScrollChangedListener(OnScrollChangedListener listener) {
        // Replaces any listener set earlier instead of adding to it.
        mOnScrollChangedListener = listener;
    }
    @Override
    public boolean onCropButtonSelect() {
        dismissDropDown();
        mDrawView.setDrawToTextConvertMode(false);
        // Slice mode starts only when no draw stroke is in progress; otherwise nothing changes and
        // false is returned.
        if(mDrawView.isTouchDowned() == false) {
            // Touch goes to the slice view instead of the draw view while slicing.
            mDrawView.setSkipTouch(true);
            mSliceView.setSkipTouch(false);
            if(mCropShotButton != null) {
                mMainLayout.removeView(mCropShotButton);
            }
            mSliceView.setSlicePaint();
            showSliceView(true);
            // The wrapper ends at 0.8 scale, and its hit rect, in parent coordinates after
            // scaling, tells the slice view where the capture area sits.
            mCaptureLayoutWrapper.setScaleX(1.0f);
            mCaptureLayoutWrapper.setScaleY(1.0f);
            mCaptureLayoutWrapper.setScaleX(0.8f);
            mCaptureLayoutWrapper.setScaleY(0.8f);

            Rect rectangle = new Rect();
            mCaptureLayoutWrapper.getHitRect(rectangle);
            mSliceView.setCaptureWrapperGlobalRect(rectangle);
            return true;
        }
        return false;
    }
}
