/*
 * Lets the user cut a region out of a screenshot and turn it into an emoticon image. onCreate
 * loads the screenshot named in the launching intent on a background task and sizes the capture
 * area to fit the screen. It then starts in lasso mode, where a SliceView path marks a region. The
 * crop button captures that region into mLassoBitmap and switches to emoticon mode, which shows
 * the cut piece on a square canvas where it can be pinched, rotated and drawn over. Saving
 * captures the capture layout again on a background task, scales its longer side to 440 pixels,
 * inserts it into the media store and returns the Uri to the caller. Toolbar callbacks, stylus
 * button events and the back key all read mViewMode, the toolbar's selected button and
 * mLastSelectedTool to choose the active tool or mode.
 */
package com.lge.qmemoplus.emoji;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.AdjustableImageView;
import com.lge.qmemoplus.common.widget.CheckBoxForCheckingVisibility;
import com.lge.qmemoplus.quickmode.ui.SliceView;
import com.lge.qmemoplus.ui.common.GestureNavigationManager;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.guide.GuideEvent;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.guide.Selectable;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.penprime.activepen.PenButtonController;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.LassoSelectorLayout;
import com.lge.qmemoplus.ui.editor.toolbar.MyEmoticonToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.PenSelectorLayout;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.media.Screenshot;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import com.lge.systemservice.core.OneHandOperationManager;

import java.io.File;

/**
 * Registered as the toolbar's listener in findView and handed to PenButtonController in onCreate,
 * so toolbar taps and stylus-button tool swaps both arrive as the callback methods below.
 */
public class MyEmoticonActivity extends Activity implements EditorToolbar.OnEditorToolbarListener, IPenButtonListener {
    private static final String TAG = MyEmoticonActivity.class.getSimpleName();
    /**
     * Result extra key; on RESULT_OK it holds the media store Uri of the saved emoticon as a
     * string.
     */
    public static final String EXTRA_SAVED_MEDIA_PATH = "savedMediaPath";
    /**
     * Launch extra key naming the source screenshot; BGImageLoadingTask parses its value as a Uri.
     */
    public static final String EXTRA_SCREENSHOT_IMAGE_PATH = "imagePath";
    /**
     * The two values mViewMode takes: lasso selects a region of the full screenshot, and emoticon
     * edits the piece cut from it.
     */
    private static final int MODE_LASSO = 0;
    private static final int MODE_EMOTICON = 1;
    // GUI
    private FrameLayout mMainLayout = null;
    /**
     * Its background is black while a selection guide is active (showBottomButton) and the
     * coloring color otherwise.
     */
    private FrameLayout mRootLayout = null;    
    /**
     * Check box whose checked state shows or hides mToolbar and its shadow through
     * mOnToolBarButtonCheckedChangeListener.
     */
    private CheckBox mToolBarToggleButton = null;
    private View mToolBarToggleLayout = null;
    private LassoSelectorLayout mLassoSelectorLayout;
    private PenSelectorLayout mPenSelectorLayout;
    private SliceView mSliceView = null;
    private QGuideLayout mQGuideLayout;
    /**
     * When checked, gesture navigation and navigation keys are blocked; inflated from a ViewStub
     * in findView.
     */
    private CheckBoxForCheckingVisibility mHomeTouchLockButton = null;
    // Tool and Function
    private MyEmoticonToolbar mEmoticonToolbar;
    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private Button mCancelBtn, mCropBtn;

    private DrawViewGroup mDrawView;
    private AdjustableImageView mImageView;   
    private View mCaptureLayout = null;
    private View mToolBarShadow = null;
    
    /**
     * Screenshot decoded by BGImageLoadingTask; shown in lasso mode and recycled in onDestroy.
     */
    private Bitmap mOriginalBitmap = null;
    /**
     * Region captured when cropping; a null capture makes changeViewMode stay in lasso mode.
     */
    private Bitmap mLassoBitmap = null;
    private ScaleGestureDetector mScaleDetector;
    private Intent mReceivedIntent = null;
    /**
     * Current scale of mImageView in emoticon mode. ScaleListener clamps it to MIN_ZOOM..MAX_ZOOM,
     * and changeViewMode resets both bounds relative to the fit scale.
     */
    private float mScale = 1.0f,
            MIN_ZOOM = 0.2f, MAX_ZOOM = 2.0f;
    // Rotate param
    private float mStartDegree = 0f, mFinalDegree = 0f;
    /**
     * Size computed for lasso mode by the first global layout pass; changeViewMode restores it
     * when returning to lasso mode.
     */
    private int mOriginalLayoutWidth, mOriginalLayoutHeight;
    private int mViewMode = MODE_LASSO;
    /**
     * Display rotation read once in setRotation; -1 until then.
     */
    private int mRotation = -1;
    /**
     * Degrees derived from mRotation and passed to the draw view in initDrawingView.
     */
    private int mRotationDegreeForDrawing = 0;
    /**
     * Read once in initData and passed to the navigation bar size query when the layout is fitted.
     */
    private int mSystemBarState = -1;
    /**
     * Shown by SaveTask.onPreExecute and cleared by dismissSaveDialog.
     */
    private ProgressDialog mSaveProgressPopup = null;
    //ActivePen
    PenButtonController mPenButtonController = null;
    private PenManager mPenManager;
    private UndoRedoManager mUndoRedoManager;    
    private GestureNavigationManager mGestureNavigationManager;
    /**
     * Stays null when its class is missing at runtime; the lock listener checks for null before
     * each use.
     */
    OneHandOperationManager mOneHandManager;
    /**
     * File that BGImageLoadingTask writes the screenshot into; onDestroy deletes it.
     */
    private File outFile;
    /**
     * Toolbar button index saved by setLastSelectedTool and restored by returnToLastSelectedTool.
     */
    private int mLastSelectedTool = 0;
    /**
     * Set by needToChangeTool and consumed by the next ACTION_UP in dispatchTouchEvent.
     */
    private boolean mNeedToChangeTool = false;
    /**
     * Lock state as toggled by the lock button's click listener, seeded from the device setting
     * after the first layout.
     */
    private boolean mSavedHomeTouchLockButtonStatus = true;
    /**
     * Event times of the last stylus button press and release; their difference decides eraser or
     * cancel.
     */
    private long mPenButtonPressTime = 0;
    private long mPenButtonReleaseTime = 0;

    /**
     * Length in pixels of the longer side of the saved emoticon.
     */
    private final static int EMOTICON_OUTPUT_SIZE = 440;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The order matters: initData creates the pen and undo managers that findView hands to the
    	// views, and setRotation must run before initDrawingView, which reads the drawing
    	// orientation.
    	Log.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);        
        // finish() does not end onCreate, so when storage is missing the remaining setup still
        // runs before the activity closes.
        checkStorage();
        initData(getIntent());
        setContentView(R.layout.activity_myemoticon_editor);
        findView();
        setRotation();
        initDrawingView();
        // Starts the asynchronous screenshot load; the layout is sized only after the bitmap
        // arrives.
        setBGScreenshot();
        addLDBLog();

        if (!PermissionUtils.checkAllGrantedRequiredPermission(this)) {
            PermissionUtils.requestPermissionsIfNeeded(this);
        }
        // Creating the manager throws NoClassDefFoundError where the class is absent; the field
        // then stays null.
        try {
            mOneHandManager = new OneHandOperationManager(getApplicationContext());
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "[OneHandOperation] " + e.getMessage());
        }
        // Created before the posted runnable below runs, because its setChecked call can fire the
        // lock listener, which uses this manager.
        mGestureNavigationManager = new GestureNavigationManager(this, mRootLayout);        
        // Posted so that it runs after the view hierarchy is attached. setChecked fires the lock
        // listener only when the state actually changes.
        mRootLayout.post(new Runnable() {
            @Override
            public void run() {
                mSavedHomeTouchLockButtonStatus = DeviceInfoUtils.isEnableDrawWithOnlyPen(getApplicationContext());
                mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
            }
        });
        mPenButtonController = new PenButtonController(this);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logd.d(TAG, "[onWindowFocusChanged] has " + hasFocus);
        // Re-applies the gesture navigation check each time the window regains focus, for example
        // after a dialog closes.
        if (mGestureNavigationManager != null && hasFocus) {
            mGestureNavigationManager.checkDisalbeGestureNavNeed();
        }
    }
    
    /**
     * With no usable storage it shows a toast and finishes. Otherwise it passes a threshold of 100
     * * 1024 = 102400 to the helper, which shows a dialog and finishes when space is short.
     */
    private void checkStorage() {
        if (!StorageUtils.isAvailableStorage()) {
            Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final int checkSize = 100 * 1024;
            StorageUtils.isStorageFullAndShowDialogFinish(checkSize, this);
        }
    }
    
    /**
     * Switches the editor between its two modes and finally clears the draw view. Lasso mode
     * restores the saved layout size and the original bitmap, resets rotation and scale, and
     * replays a tap on the toolbar's lasso button. Emoticon mode captures the selected region and,
     * when the capture succeeds, places it on a square canvas scaled to fit. A null capture
     * returns early, so the draw view is not cleared in that case.
     */
    private void changeViewMode(int mode) {
        mViewMode = mode;
        if (mViewMode == MODE_LASSO) {
            mSliceView.resetGuideMatrix();
            mEmoticonToolbar.getLassoButton().setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_bar).setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();
            lp.width = mOriginalLayoutWidth;
            lp.height = mOriginalLayoutHeight;
            lp.gravity = Gravity.CENTER;
            mMainLayout.setLayoutParams(lp);
            
            mImageView.setLayout(mOriginalLayoutWidth, mOriginalLayoutHeight);
            mImageView.setImageBitmap(mOriginalBitmap);
            mImageView.setRotation(0);
            mImageView.setScaleX(1);
            mImageView.setScaleY(1);
            
            // callOnClick runs the lasso button's own click handling, so the toolbar updates its
            // selection as it would on a real tap.
            mEmoticonToolbar.getLassoButton().callOnClick();
        } else if (mViewMode == MODE_EMOTICON) {
            boolean isSliced = isSliced();
            Path slicePath = getSlicePath();
            // Clips the capture to the slice path only when a path exists; otherwise the whole
            // capture layout is taken.
            mLassoBitmap = getScreenshotBitmap(isSliced, mCaptureLayout, slicePath);

            // A null capture reverts to lasso mode and replays the cancel button, which ends the
            // guide and clears the selection.
            if (mLassoBitmap == null) {
                mViewMode = MODE_LASSO;
                Toast.makeText(getApplicationContext(), R.string.selection_area_too_small, Toast.LENGTH_SHORT).show();
                mCancelBtn.callOnClick();
                return;
            }
            final ActionBar mActionBar = getActionBar();
            // Shown again because showBottomButton hid the action bar while the guide was active.
            mActionBar.show();
            mToolBarToggleLayout.setVisibility(View.VISIBLE);
            mEmoticonToolbar.getLassoButton().setVisibility(View.GONE);
            findViewById(R.id.bottom_bar).setVisibility(View.GONE);
            
            this.mRootLayout.setBackgroundColor(getColor(R.color.coloring_bg_color));
            mMainLayout.setBackgroundResource(R.drawable.coloring_book_emoticon_bg);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();
            // The canvas is a square whose side is the device's shorter real dimension.
            lp.width = DeviceInfoUtils.getRealDeviceMinSize(this.getApplicationContext());
            lp.height = DeviceInfoUtils.getRealDeviceMinSize(this.getApplicationContext());
            mMainLayout.setLayoutParams(lp);

            if (mLassoBitmap != null) {
                int displayWidth = mLassoBitmap.getWidth();
                int displayHeight = mLassoBitmap.getHeight();
                mImageView.setLayout(displayWidth, displayHeight);
                float parentSize = (float)((displayWidth > displayHeight) ? displayWidth : displayHeight);
                // The longer side of the cut piece fills 80% of the square. For example, with a
                // shorter device side of 1080 and a 600x400 piece, mScale = 1080 * 0.8 / 600 =
                // 1.44, MIN_ZOOM = 0.288 and MAX_ZOOM = 2.88.
                mScale = DeviceInfoUtils.getRealDeviceMinSize(this.getApplicationContext()) * 0.8f / parentSize;
                mImageView.setScaleX(mScale);
                mImageView.setScaleY(mScale);
                MIN_ZOOM = mScale * 0.2f;
                MAX_ZOOM = mScale * 2f;

                mImageView.setImageBitmap(mLassoBitmap);
            }
            // Replays a tap on the pen button so that drawing starts as the active tool in
            // emoticon mode.
            mEmoticonToolbar.getPenButton().callOnClick();
        }
        // Discards strokes from the previous mode; onClearAllSelect passes true instead.
        mDrawView.clear(false);
        
    }
    
    /**
     * Shared by the pen, eraser and favorite selections and by tool restore. It hides the lasso
     * selector, toggles the pen selector, ends the guide, and hides and clears the slice view, so
     * any pending selection is lost.
     */
    private void setDrawingMode() {
        toggleLassoSelectorLayout(false);
        toggleSelectorLayout(true);
        mQGuideLayout.end();
        showSliceView(false);
        mSliceView.resetGuideMatrix();
    }

    /**
     * Acts only on tablet layouts. True flips the pen selector and its shadow and wrapper
     * together, so selecting the pen twice hides the panel again; false always hides all three.
     */
    private void toggleSelectorLayout(boolean isEnable) {
        if (!DeviceInfoUtils.isTabletLayout(this)) {
          return;
        }
        View shadow = findViewById(R.id.penSelectorShadow);
        View wrapper = findViewById(R.id.penSelectorWrapper);
        if (isEnable) {
            if (mPenSelectorLayout.getVisibility() == View.GONE) {
                mPenSelectorLayout.setVisibility(View.VISIBLE);
                shadow.setVisibility(View.VISIBLE);
                wrapper.setVisibility(View.VISIBLE);
            } else {
                mPenSelectorLayout.setVisibility(View.GONE);
                shadow.setVisibility(View.GONE);
                wrapper.setVisibility(View.GONE);
            }
        } else {
            mPenSelectorLayout.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
            wrapper.setVisibility(View.GONE);
        }
    }
    
    /**
     * Same as toggleSelectorLayout, but for the lasso selector and its shadow and wrapper.
     */
    private void toggleLassoSelectorLayout(boolean isEnable) {
        if (!DeviceInfoUtils.isTabletLayout(this)) {
          return;
        }
        View shadow = findViewById(R.id.lassoSelectorShadow);
        View wrapper = findViewById(R.id.lassoSelectorWrapper);
        if (isEnable) {
            if (mLassoSelectorLayout.getVisibility() == View.GONE) {
                mLassoSelectorLayout.setVisibility(View.VISIBLE);
                shadow.setVisibility(View.VISIBLE);
                wrapper.setVisibility(View.VISIBLE);
            } else {
                mLassoSelectorLayout.setVisibility(View.GONE);
                shadow.setVisibility(View.GONE);
                wrapper.setVisibility(View.GONE);
            }
        } else {
            mLassoSelectorLayout.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
            wrapper.setVisibility(View.GONE);
        }
    }
    
    /**
     * Hiding also clears the slice path, so no selection outlives a hidden slice view. INVISIBLE
     * keeps the view's layout space.
     */
    private void showSliceView(boolean isEnable) {
        if (isEnable) {
            mSliceView.setVisibility(View.VISIBLE);
        } else {
            mSliceView.setVisibility(View.INVISIBLE);
            mSliceView.clearView();
        }
        mSliceView.invalidate();
    }
    
    /**
     * mUpdateChecked is reset so that onPostResume starts VersionCheckTask. The scale detector
     * receives events only from onTouchEvent in emoticon mode.
     */
    protected void initData(Intent intent) {
        mReceivedIntent = intent;
        mPenManager = new PenManager();        
        mUndoRedoManager = new UndoRedoManager();
        mScaleDetector = new ScaleGestureDetector(this.getApplicationContext(),
                new ScaleListener());
        mSystemBarState = DeviceInfoUtils.getSystemBarRegionState();
        mUndoRedoManager.clear();
        mUpdateChecked = false;
    }
    
    /**
     * Pins the requested orientation to the display's current rotation, so the activity stays in
     * that orientation afterwards. For example, ROTATION_90 maps to landscape and ROTATION_270 to
     * reverse landscape.
     */
    protected void setRotation() {
        Display display = getWindowManager().getDefaultDisplay();
        mRotation = display.getRotation();
        mRotationDegreeForDrawing = BitmapUtils.getDegrees(mRotation);
        switch (mRotation) {
            case Surface.ROTATION_0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                break;
        }
    }
    
    /**
     * Binds views and wires listeners. It must run only once, because the ViewStub below can be
     * inflated only once, and after initData, because it hands the pen and undo managers to the
     * draw view and toolbar.
     */
    protected void findView() {
        mRootLayout = (FrameLayout)findViewById(R.id.myemoticon_root_layout);
        mRootLayout.setBackgroundColor(getColor(R.color.coloring_bg_color));
    	mMainLayout = (FrameLayout) findViewById(R.id.quickmodeMain);
    	mCaptureLayout = findViewById(R.id.captureLayoutRoot);
        mToolbar = (Toolbar) findViewById(R.id.eToolbar);
        mEmoticonToolbar = (MyEmoticonToolbar) findViewById(R.id.emoticon_tool);
        mToolBarShadow = findViewById(R.id.toolBarShadow);
        mDrawView = (DrawViewGroup) findViewById(R.id.drawView);
        mImageView = (AdjustableImageView) findViewById(R.id.quickmodeBG);
        mSliceView = (SliceView) findViewById(R.id.sliceView);
        mQGuideLayout = (QGuideLayout) findViewById(R.id.q_sliceguideline);
        mDrawView.setQGuideLine(mQGuideLayout);
        mDrawView.setPenManager(mPenManager, mUndoRedoManager);
        mDrawView.setSupportPenOnlyMode(false);
        mSliceView.setQGuideLine(mQGuideLayout);
        mSliceView.setSelectableMenu(0);
        // A started guide shows the cancel/crop bar and an ended guide hides it, resetting the
        // guide matrix in lasso mode. Any other action is forwarded to the selectable view, which
        // must implement Selectable for the cast to hold.
        mQGuideLayout.addOnGuideEventListener(new QGuideLayout.OnGuideEventListener() {
            @Override
            public boolean onGuideEvent(View selectableMenu, GuideEvent e) {                
                if(e.getAction() == GuideEvent.ACTION_GUIDE_STARTED) {
                    showBottomButton();
                } else if (e.getAction() == GuideEvent.ACTION_GUIDE_ENDED) {
                    hideBottomButton();
                    if (mViewMode == MODE_LASSO) {
                        mSliceView.resetGuideMatrix();
                    }
                } else {
                    Selectable clip = (Selectable) selectableMenu;
                    clip.onGuideEvent(e);
                }
                return true;
            }
        });
        // Must precede every getActionBar() call, which would otherwise not return this toolbar.
        setActionBar(mToolbar);
        getActionBar().setDisplayShowTitleEnabled(false);
        mEmoticonToolbar.setManager(mPenManager, mUndoRedoManager);
        mEmoticonToolbar.setOnEditorToolbarListener(this);
        mPenSelectorLayout = (PenSelectorLayout) findViewById(R.id.penSelector);
        mPenSelectorLayout.setPenManager(mPenManager);
        mPenSelectorLayout.setSettings(mEmoticonToolbar.getEditorToolbarSettings());
        mLassoSelectorLayout = (LassoSelectorLayout) findViewById(R.id.lassoSelector);
        mLassoSelectorLayout.setSettings(mEmoticonToolbar.getEditorToolbarSettings());
        mToolbar.setContentInsetsAbsolute(0,0);
        // Inflated with the action bar's themed context so the toggle matches the toolbar's
        // styling.
        mToolBarToggleLayout = View.inflate(getActionBar().getThemedContext(), R.layout.layout_toolbar_toggle, null);
        LinearLayout toolbarToggleLayout = (LinearLayout) findViewById(R.id.eToolbarToggleLayout);
        toolbarToggleLayout.addView(mToolBarToggleLayout);
        mToolBarToggleButton = (CheckBox) mToolBarToggleLayout.findViewById(R.id.toolbarToggleButton);
        mToolBarToggleButton.setOnClickListener(mOnClickListenerForSoundEffect);
        mToolBarToggleButton.setOnCheckedChangeListener(mOnToolBarButtonCheckedChangeListener);

        // Sets the initial accessibility description the same way the checked-change listener does
        // later.
        String contentDescription = null;
        if (mToolBarToggleButton.isChecked()) {
            contentDescription = getApplicationContext().getResources().getString(
                    R.string.hide_toolbar_desc)
                    + " "
                    + getApplicationContext().getResources().getString(R.string.button);
        } else {
            contentDescription = getApplicationContext().getResources().getString(
                    R.string.show_toolbar_desc)
                    + " "
                    + getApplicationContext().getResources().getString(R.string.button);
        }
        mToolBarToggleLayout.setContentDescription(contentDescription);

        ViewStub v = (ViewStub)findViewById(R.id.quickModeStubToggleHomeTouch);
        mHomeTouchLockButton = (CheckBoxForCheckingVisibility)v.inflate();
        mHomeTouchLockButton.setOnClickListener(mHomeLockButtonClickListner);
        mHomeTouchLockButton.setOnCheckedChangeListener(mOnHomeTouchLockButtonCheckedChangeListener);
        mHomeTouchLockButton.setVisibility(View.VISIBLE);
        // The cast requires the lock button's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHomeTouchLockButton.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.home_touch_lock_button_bottom_margin);
        mHomeTouchLockButton.setLayoutParams(lp);

        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        // Abandons the current selection but stays in lasso mode, reselecting button index 6, the
        // same index that selectLasso selects.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomButton();
                mQGuideLayout.end();
                mSliceView.clearView();
                mSliceView.resetGuideMatrix();
                mEmoticonToolbar.setButtonSelected(6);
            }
        });
        mCropBtn = (Button) findViewById(R.id.btn_ok);
        mCropBtn.setText(R.string.crop);
        mCropBtn.setEnabled(true);
        mCropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeViewMode(MODE_EMOTICON);
            }
        });
        // Kept hidden until a selection guide starts.
        findViewById(R.id.bottom_bar).setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewMode != MODE_EMOTICON || event.getPointerCount() <= 1) {
            // just do nothing.
            return true;
        }
        mScaleDetector.onTouchEvent(event);

        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        // atan2 gives the line's angle. For example, pointers at (200,100) and (100,100) give 0
        // degrees; moving pointer 0 to (100,200) gives 90, so the next ACTION_MOVE adds 90
        // degrees.
        float radians = (float) Math.atan2(deltaY, deltaX);
        float degree = (float) Math.toDegrees(radians);
        // Rotate Image.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_POINTER_DOWN: {
            // Seeds from the image's current rotation, so a new gesture continues from the last
            // angle instead of snapping back.
            mFinalDegree = mImageView.getRotation();
            mStartDegree = degree;
            break;
        }
        case MotionEvent.ACTION_MOVE:
            float deltaDegree = degree - mStartDegree;
            mStartDegree = degree;
            mFinalDegree = mFinalDegree + deltaDegree;
            mImageView.setRotation(mFinalDegree);
            break;
        case MotionEvent.ACTION_POINTER_UP:
            break;
        default:
            return super.onTouchEvent(event);
        }
        return true;
    }
    
    /**
     * Creates the drawing directory and passes the orientation from setRotation, so it must run
     * after setRotation.
     */
    private void initDrawingView() {
        String drawingsPath = FileUtils.getEmoticonEditorDrawingsPath(this.getApplicationContext());
        File drawingDir = new File(drawingsPath);
        FileUtils.makeDir(drawingDir);
        mDrawView.setCurrentDrawingsPath(drawingsPath);
        mDrawView.setOrientation(mRotationDegreeForDrawing);
        mDrawView.initUndoImage();
    }
    
    /**
     * After a successful load, shows the bitmap and waits for the next global layout to size
     * mMainLayout. In lasso mode the image is fitted inside the usable screen area; in any other
     * mode the current size is kept. Either size is stored as the original layout size.
     */
    protected void setBGScreenshot() {
        new BGImageLoadingTask(this, new LoadingListener() {
            @Override
            public void onLoadingFinish() {
                mImageView.setImageBitmap(mOriginalBitmap);                
                mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();
                        int naviBarSize =  DeviceInfoUtils.getNaviBarSize(getApplicationContext(),
                                mSystemBarState, DeviceInfoUtils.getWindowRotation(getApplicationContext()), false);
                        int deviceWidth = DeviceInfoUtils.getRealDeviceMinSize(getApplicationContext());
                        // Portrait usable area is the shorter side by the longer side minus the
                        // navigation bar. Landscape uses the longer side minus the navigation bar
                        // by the shorter side minus the notch or indicator.
                        int deviceHeight = DeviceInfoUtils.getRealDeviceMaxSize(getApplicationContext()) - naviBarSize;
                        if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            deviceWidth = DeviceInfoUtils.getRealDeviceMaxSize(getApplicationContext()) - naviBarSize;
                            deviceHeight = DeviceInfoUtils.getRealDeviceMinSize(getApplicationContext())
                                - DeviceInfoUtils.getNotchOrIndicatorSize(getApplicationContext());
                        }
                        Log.d(TAG, "deviceWidth: " + deviceWidth + ", deviceHeight : " + deviceHeight);
                        if (mViewMode == MODE_LASSO) {
                            int imageWidth = mOriginalBitmap.getWidth();
                            int imageHeight = mOriginalBitmap.getHeight();
                            Log.d(TAG, "imageWidth: " + imageWidth + ", imageHeight : " + imageHeight);
                            float imageRatio = ((float) imageHeight) / imageWidth;
                            float deviceRatio = ((float) deviceHeight) / deviceWidth;
                            Log.d(TAG, "imageRatio: " + imageRatio);
                            Log.d(TAG, "deviceRatio: " + deviceRatio);
                            // Fits by aspect ratio. For example, a 1080x2220 portrait area has
                            // ratio 2.055; a 1080x2340 image (ratio 2.167) is taller, so height
                            // becomes 2220 and width becomes 2220 / 2.167 = 1024. A wider image
                            // fills the width instead.
                            if (deviceRatio >= 1) { 
                                if (imageRatio <= 1) {
                                    lp.width = deviceWidth;
                                    lp.height = ((int)(lp.width * imageRatio));
                                } else {
                                    if (imageRatio > deviceRatio) {
                                        lp.height = deviceHeight;
                                        lp.width = ((int)(lp.height / imageRatio));
                                    } else {
                                        lp.width = deviceWidth;
                                        lp.height = ((int)(lp.width * imageRatio));
                                    }
                                    
                                }
                            } else {
                                if (imageRatio >= 1) {
                                    lp.height = deviceHeight;
                                    lp.width = ((int)(lp.height / imageRatio));
                                } else {
                                    if (imageRatio < deviceRatio) {
                                        lp.width = deviceWidth;
                                        lp.height = ((int)(lp.width * imageRatio));
                                    } else {
                                        lp.height = deviceHeight;
                                        lp.width = ((int)(lp.height / imageRatio));
                                    }
                                }
                            }
                        }
                        Log.d(TAG, "lp.width : " + lp.width + ", lp.height : " + lp.height);
                        mImageView.setLayout(lp.width, lp.height);
                        lp.gravity = Gravity.CENTER;
                        mMainLayout.setLayoutParams(lp);

                        mOriginalLayoutWidth = lp.width;
                        mOriginalLayoutHeight = lp.height;

                        // Removed on the first pass, so later layouts do not recompute or
                        // overwrite the saved original size.
                        mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }).execute();
    }
    
    private View.OnClickListener mOnClickListenerForSoundEffect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    
    /**
     * CompoundButton toggles before calling its click listener, so isChecked already shows the new
     * state when the message is chosen. The one toast is reused so that repeated taps replace its
     * text.
     */
    private View.OnClickListener mHomeLockButtonClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSavedHomeTouchLockButtonStatus = !mSavedHomeTouchLockButtonStatus;
            Logd.d(TAG, "[onClick] mSavedHomeTouchLockButtonStatus : " + mSavedHomeTouchLockButtonStatus);
            int message = R.string.sp_home_touch_buttons_locked;
            if (mToastForHomeTouchButtonsLock == null) {
                mToastForHomeTouchButtonsLock = Toast.makeText(MyEmoticonActivity.this,
                        R.string.sp_home_touch_buttons_locked, Toast.LENGTH_SHORT);
            }
            if (!mHomeTouchLockButton.isChecked()) {
                message = R.string.sp_home_touch_buttons_unlocked;
            }
            mToastForHomeTouchButtonsLock.setText(message);
            mToastForHomeTouchButtonsLock.show();
        }
    };
    
    /**
     * Shows or hides the toolbar and its shadow, and sets the accessibility text to the action the
     * next tap will perform.
     */
    private OnCheckedChangeListener mOnToolBarButtonCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String contentDescription = null;
            if (isChecked) {
                mToolbar.setVisibility(View.VISIBLE);
                mToolBarShadow.setVisibility(View.VISIBLE);
                contentDescription = getApplicationContext().getResources().getString(
                        R.string.hide_toolbar_desc)
                        + " "
                        + getApplicationContext().getResources().getString(R.string.button);
            } else {
                mToolbar.setVisibility(View.GONE);
                mToolBarShadow.setVisibility(View.GONE);
                contentDescription = getApplicationContext().getResources().getString(
                        R.string.show_toolbar_desc)
                        + " "
                        + getApplicationContext().getResources().getString(R.string.button);
            }
            mToolBarToggleLayout.setContentDescription(contentDescription);
        }
    };

    /**
     * Created lazily by whichever of the click listener or processOnKeyUp needs it first, then
     * shared by both.
     */
    private Toast mToastForHomeTouchButtonsLock = null;
    /**
     * Checked blocks gesture navigation and one-hand mode, and unchecked releases both. The bottom
     * margin adds the navigation bar height except in landscape on devices without a gesture home
     * touch button. The final call applies the lock to the window and the status bar service.
     */
    private OnCheckedChangeListener mOnHomeTouchLockButtonCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logd.d(TAG, "[onCheckedChanged] checked : " + isChecked);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHomeTouchLockButton.getLayoutParams();
            if (isChecked) {
                mGestureNavigationManager.disableGestureNavigation(3);
                if (mOneHandManager != null) {
                    mOneHandManager.acquireBlock("MyEmoticonEditor");
                }
                if (!DeviceInfoUtils.isGestureHomeTouchButton(getApplicationContext())
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Setting margin for lock button : [height]
                    lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.home_touch_lock_button_bottom_margin);
                } else {
                    // Setting margin for lock button : [height] + [navi bar size]
                    lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.home_touch_lock_button_bottom_margin)
                            + DeviceInfoUtils.getNaviBarSize(getApplicationContext(), 3, 0, false);
                }
            } else {
                mGestureNavigationManager.disableGestureNavigation(2);
                if (mOneHandManager != null) {
                    mOneHandManager.releaseBlock("MyEmoticonEditor");
                }
                // Setting margin for lock button : [height]
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.home_touch_lock_button_bottom_margin);
            }
            mHomeTouchLockButton.setLayoutParams(lp);
            DeviceInfoUtils.setHomeTouchButtonsLockState(getApplicationContext(), 
                    getWindow(), (StatusBarManager)getSystemService("statusbar"), isChecked);
        }
    };

    /**
     * Multiplies mScale by each step's factor and clamps it. For example, 1.44 * 1.5 = 2.16 stays
     * within 0.288..2.88, but a further * 1.5 = 3.24 is clamped to 2.88.
     */
    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScale *= detector.getScaleFactor();
            mScale = Math.max(MIN_ZOOM, Math.min(mScale, MAX_ZOOM));
            Log.d(TAG, "onScale(), mScale : " + mScale);
            mImageView.setScaleX(mScale);
            mImageView.setScaleY(mScale);
            return true;
        }
    }
    
    /**
     * Shows a progress dialog, then captures and scales the capture layout off the main thread and
     * writes it to a file and the media store. On the main thread it dismisses the dialog and
     * reports the Uri only when both the capture and the insert succeeded.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;
        private Long mSaveTime;
        private SaveListener mSaveListener;
        private Uri mSavedPath;
        
        private SaveTask(Context context, Long saveTime, SaveListener saveListener) {
            mContext = context;
            mSaveTime = saveTime;
            mSaveListener = saveListener;
        }
        
        @Override
        protected void onPreExecute() {
            mSaveProgressPopup = ProgressDialog.show(mContext, null,
                    getApplicationContext().getResources().getString(R.string.saving));
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            File file = MyEmoticonSaveUtils.getSavingFile(getApplicationContext(), true);
            if (file == null) {
                return false;
            }
            Bitmap bitmap = Screenshot.getScreenshot(mCaptureLayout);
            if (bitmap == null) {
                return false;
            }

            // Scales so that the longer side is 440, truncating by integer division. For example,
            // 1080x720 gives 440x293 and 720x1080 gives 293x440; a square gives 440x440.
            int w = EMOTICON_OUTPUT_SIZE;
            int h = (bitmap.getHeight() * EMOTICON_OUTPUT_SIZE) / bitmap.getWidth();

            //if portrait mode, we need to fix size for horizontal
            if (bitmap.getHeight() > bitmap.getWidth()) {
                w = (bitmap.getWidth()* EMOTICON_OUTPUT_SIZE) / bitmap.getHeight();
                h = EMOTICON_OUTPUT_SIZE ;
            }
            Bitmap output = Bitmap.createScaledBitmap(bitmap, w, h, false);

            Log.d(TAG, "Save emoticon image width: " + w + ", height : " + h);
            BitmapUtils.saveBitmapToFile(file, output);
            mSavedPath = MediaUtils.insertImageToMediaStore(getApplicationContext(), file,
                    mSaveTime, output.getWidth(), output.getHeight(), 1);
            return true;
        }        
        @Override
        protected void onPostExecute(Boolean result) {
            dismissSaveDialog();
            // When the insert yields no Uri, the listener is not called, so the activity stays
            // open with the dialog dismissed.
            if (result && mSavedPath != null) {
                mSaveListener.onSaveFinish(mSavedPath);
            }
        }        
    }
    
    private interface SaveListener {
        void onSaveFinish(Uri savedPath);
    }
    
    /**
     * Blocks touches behind a spinner while the screenshot is copied into outFile and decoded into
     * mOriginalBitmap. Then it either continues with layout or shows a toast and finishes.
     */
    private class BGImageLoadingTask extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;
        private LoadingListener mLoadingListener;
        
        private BGImageLoadingTask(Context context, LoadingListener loadingListener) {
            mContext = context;
            mLoadingListener = loadingListener;
        }
        
        @Override
        protected void onPreExecute() {
            showProgressBar();
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            String screenshotPath = mReceivedIntent.getStringExtra(EXTRA_SCREENSHOT_IMAGE_PATH);
            outFile = MyEmoticonSaveUtils.getSavingFile(mContext, false);
            if (outFile != null) {
                // A missing path reaches saveRRImageToFile as a null Uri, which it answers with null.
                mOriginalBitmap = BitmapUtils.saveRRImageToFile(mContext, outFile,
                        screenshotPath != null ? Uri.parse(screenshotPath) : null);
            }
            // The task succeeds only when a bitmap was decoded; a null outFile also leads to
            // failure.
            return mOriginalBitmap != null ? true : false;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            dismissProgressBar();
            if (result) {
                mLoadingListener.onLoadingFinish();
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_insert_files), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
    
    private interface LoadingListener {
        void onLoadingFinish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the gesture navigation check and system UI visibility, which can change while
        // the activity is in the background.
        mGestureNavigationManager.checkDisalbeGestureNavNeed();
        CommonUtils.updateSystemUiVisibility(this);
        Log.d(TAG,"[onResume] rotation : " + mRotation);
    }
    
    private void addLDBLog() {
        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Quick_shown",
                "by_my_emoticon");
    }

    /**
     * Set true only when VersionCheckTask finishes, so a resume before it completes starts another
     * task.
     */
    private boolean mUpdateChecked = false;
    @Override
    protected void onPostResume() {
        if (!mUpdateChecked) {
            new VersionCheckTask().execute();
        }
        super.onPostResume();
    }

    private class VersionCheckTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            mUpdateChecked = true;
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            DeviceInfoUtils.startSeviceForAppManager(MyEmoticonActivity.this);
            return null;
        }
    }

    /* Toolbar */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown; the toolbar handles all
        // actions.
        return false;
    }
    
    @Override
    public void onInstantCaptureButtonSelect() {
    }
    
    @Override
    public void onPenButtonSelect() {
        // Re-enables draw view touches that selectLasso turned off.
        mDrawView.setSkipTouch(false);
        setDrawingMode();
    }

    @Override
    public void onFavoriteButtonSelect() {
        setDrawingMode();
    }

    @Override
    public void onTextButtonSelect(boolean isDown) {
    }
    
    @Override
    public void onConvertFontButtonSelect() {
    }

    @Override
    public void onEraserButtonSelect() {
        mDrawView.setSkipTouch(false);
        // Same touch re-enable as the pen, since selectLasso may have left the draw view skipping
        // touches.
        setDrawingMode();
    }

    @Override
    public void onScratchEraserButtonSelect() {
    }

    @Override
    public void onClearAllSelect() {
        mDrawView.clear(true);
    }
    
    @Override
    public boolean onLassoButtonSelect() {
        // Refuses the switch while a stroke is in progress; the return value tells the toolbar
        // whether lasso was selected.
        if (!mDrawView.isTouchDowned()) {
            selectLasso();
            return true;
        }
        return false;
    }
    
    /**
     * Routes touches to the slice view instead of the draw view, swaps the pen selector for the
     * lasso selector and shows the slice view for a new path.
     */
    private void selectLasso() {
        mEmoticonToolbar.setButtonSelected(6);
        mDrawView.setSkipTouch(true);
        mSliceView.setSkipTouch(false);
        toggleSelectorLayout(false);
        toggleLassoSelectorLayout(true);
        mSliceView.setSlicePaint();
        showSliceView(true);
    }

    @Override
    public void onConvertFontLassoButtonSelect() {
        
    }

    @Override
    public void onShareButtonSelect() {
        
    }

    @Override
    public void onUndoButtonSelect() {
        
    }

    @Override
    public void onRedoButtonSelect() {
        
    }
    
    @Override
    public void onMenuClick() {
        
    }

    @Override
    public void onSaveButtonSelect() {
        // The current time is passed as the media store time. On success the saved Uri goes back
        // to the caller and the activity closes.
        new SaveTask(this, System.currentTimeMillis(), new SaveListener() {
            @Override
            public void onSaveFinish(Uri savedPath) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SAVED_MEDIA_PATH, savedPath.toString());                
                setResult(RESULT_OK, intent);
                finish();
            }
        }).execute();
    }

    @Override
    public boolean onCropButtonSelect() {
        return false;
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (mHomeTouchLockButton != null && mHomeTouchLockButton.isChecked()
                && DeviceInfoUtils.isNavigationBarKey(keyCode)) {
            mHomeTouchLockButton.setButtonDrawable(R.drawable.checkbox_home_touch_buttons_lock_selected);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processOnKeyUp(keyCode)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles a locked navigation key by restoring the icon and showing the locked toast. Back
     * with empty undo history returns emoticon mode to lasso or finishes lasso mode; otherwise it
     * asks before discarding. Returning true skips the default back handling in Activity.onKeyUp.
     */
    boolean processOnKeyUp(int keyCode) {
        if (mHomeTouchLockButton != null && mHomeTouchLockButton.isChecked()
                && DeviceInfoUtils.isNavigationBarKey(keyCode)) {
            mHomeTouchLockButton.setButtonDrawable(R.drawable.checkbox_home_touch_buttons_lock);
            if (mToastForHomeTouchButtonsLock == null) {
                mToastForHomeTouchButtonsLock = Toast.makeText(getApplicationContext(), R.string.sp_home_touch_buttons_locked, Toast.LENGTH_SHORT);
            }
            mToastForHomeTouchButtonsLock.show();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK){
            if (mUndoRedoManager.getUndoHistorySize() <= 0) {
                if (mViewMode == MODE_EMOTICON) { // edit mode
                    changeViewMode(MODE_LASSO);
                } else {
                    finish();
                }
            } else {
                showCancelPopup();
            }
            return true;
        }
        return false;
    }

    /**
     * Discard finishes the whole activity, even in emoticon mode, rather than returning to lasso
     * mode.
     */
    private void showCancelPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.discard_emoticon_contents);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.discard),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.show();
    }
    
    Path getSlicePath() {
        return mSliceView.getSlicePath();
    }
    
    /**
     * Clips the capture to the slice path when one exists; otherwise the capture is unclipped.
     */
    Bitmap getScreenshotBitmap(boolean isSliced, View capturingView , Path slicePath) {
        Bitmap bitmap = null;
        if (isSliced && !slicePath.isEmpty()) {
            bitmap = Screenshot.getScreenshot(capturingView, slicePath);
        } else {
            bitmap = Screenshot.getScreenshot(capturingView);
        }
        return bitmap;
    }

    /* Toolbar */

    @Override
    protected void onPause() {
        // Clearing the undo history means that after a resume the back key no longer asks before
        // leaving.
        mUndoRedoManager.clear();
        super.onPause();
        if (mSliceView != null) {
            mSliceView.clearView();
        }
        DeviceInfoUtils.disableSwipeInGestureHome(getApplicationContext(), false);
        Log.d(TAG,"[onPause]");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "[onStop]");
    }
    
    @Override
    protected void onDestroy() {
        mDrawView.dispose();
        FileUtils.deleteFileAvoidEBUSY(outFile);
        if (mOriginalBitmap != null) {
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
        if (mLassoBitmap != null) {
            mLassoBitmap.recycle();
            mLassoBitmap = null;
        }
        if (mImageView != null) {
            mImageView.setImageBitmap(null);
        }
        mUndoRedoManager.clear();
        if(mPenManager != null){
            mPenManager.disposeWorkBitmaps();
        }
        if (mHomeTouchLockButton != null) {
            mHomeTouchLockButton.setChecked(false);
        }
        super.onDestroy();
        Log.d(TAG,"[onDestroy]");
    }

    protected boolean isSliced() {
        // True once the slice view holds a non-empty path.
        return !getSlicePath().isEmpty();
    }

    /**
     * Used while a selection guide is active: a black background, no action bar or toggle, the
     * cancel/crop bar and a visible slice view.
     */
    private void showBottomButton() {
        mRootLayout.setBackgroundColor(getColor(android.R.color.black));
        getActionBar().hide();
        mToolBarToggleLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
        showSliceView(true);
    }
    
    private void hideBottomButton() {
        this.mRootLayout.setBackgroundColor(getColor(R.color.coloring_bg_color));
        getActionBar().show();
        mToolBarToggleLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_bar).setVisibility(View.INVISIBLE);
        showSliceView(false);
    }
    
    /**
     * Sets FLAG_NOT_TOUCHABLE so that the window takes no touches until dismissProgressBar clears
     * the flag.
     */
    private void showProgressBar() {
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();
        lp.width = 200;
        lp.height = 200;
        lp.gravity = Gravity.CENTER;
        mMainLayout.addView(mProgressBar, lp);
        mProgressBar.setVisibility(View.VISIBLE);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
    
    private void dismissProgressBar() {
        mProgressBar.setVisibility(View.GONE);
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Safe to call when no dialog exists; the field is nulled so a later save starts fresh.
     */
    private void dismissSaveDialog() {
        if (mSaveProgressPopup != null) {
            if (mSaveProgressPopup.isShowing()) {
                mSaveProgressPopup.dismiss();
            }
            mSaveProgressPopup = null;
        }
    }

    @Override
    public void changeToEraserTool() {
        mEmoticonToolbar.selectEraser();
        setDrawingMode();
    }

    @Override
    public void returnToLastSelectedTool() {
        Log.d(TAG, "returnToLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);
        switch(mLastSelectedTool){
        case 1: // pen
            mEmoticonToolbar.selectPen();
            setDrawingMode();            
            break;
        case 6: // lasso
            mEmoticonToolbar.selectLasso();
            if(!mDrawView.isTouchDowned()){
                selectLasso();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void clearSelectors() {
        mEmoticonToolbar.disposeSelectors();        
    }

    @Override
    public void setLastSelectedTool() {
        // Records the toolbar's currently selected index so returnToLastSelectedTool can restore
        // it later.
        mLastSelectedTool = mEmoticonToolbar.getButtonSelected();
        Log.d(TAG, "setLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);
    }

    @Override
    public int getLastSelectedTool() {
        return mLastSelectedTool;
    }

    @Override
    public boolean isDrawing() {
        return mDrawView.isTouchDowned();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int actionMask = ev.getActionMasked();
        if (actionMask == MotionEvent.ACTION_UP
                && mEmoticonToolbar.getButtonSelected() == 10
                && mLastSelectedTool != 10
                && mNeedToChangeTool) {
            
            returnToLastSelectedTool();
            mNeedToChangeTool = false;          
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void needToChangeTool() {
        mNeedToChangeTool = true;
        // Also tells the draw view that a tool change is pending.
        mDrawView.setChangeTool(true);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        final int action = event.getAction();
        Log.d(TAG, "action : " + action);
        if(mEmoticonToolbar.getButtonSelected() == 8){
            return super.onGenericMotionEvent(event);
        }
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            switch (action) {
            case MotionEvent.ACTION_BUTTON_PRESS: // 11
                mPenButtonPressTime = event.getEventTime();
                mPenButtonController.checkForLongPress(action);
                break;
            case MotionEvent.ACTION_BUTTON_RELEASE: // 12
                mPenButtonReleaseTime = event.getEventTime();
                // For example, a press at 1000 ms and a release at 1900 ms give a gap of 900,
                // which starts the eraser; a gap of 500 cancels the long press.
                long gap = mPenButtonReleaseTime - mPenButtonPressTime;

                // a press held longer than 800 ms switches to the eraser
                if (gap > 800L) {
                    mPenButtonController.startEraser(action);
                } else {
                    mPenButtonController.cancelLongPress();
                }
                break;
            }
        }
        return super.onGenericMotionEvent(event);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies system UI visibility, which a configuration change can reset.
        CommonUtils.updateSystemUiVisibility(this);
    }
    
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Re-applies system UI visibility on entering or leaving multi-window mode.
        CommonUtils.updateSystemUiVisibility(this);
    }
    
}
