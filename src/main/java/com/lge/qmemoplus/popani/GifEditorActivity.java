/*
 * Shows a captured animated GIF full screen and lets the user either save it unchanged or switch
 * to an edit mode, where they draw an overlay on top of it and then save or share the result.
 * onCreate reads the GIF path and the frame job id from the launching intent, picks a tablet or
 * phone layout, and connects shared pen and undo managers to the draw view and the toolbars. It
 * then starts in chooser mode unless a saved state says otherwise. Saving and sharing run
 * SaveTask, which snapshots the drawing on the UI thread, merges it onto every frame in the
 * background, and feeds the merged bitmaps through a queue to a PopAniEncoder while a progress
 * dialog tracks the count. The screen can be ended by an incoming call in chooser mode, a finish
 * broadcast, the share-completed broadcast or certain keys, and onDestroy deletes the temporary
 * frames unless a state save asked to keep them.
 */
package com.lge.qmemoplus.popani;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.GifImageView;
import com.lge.qmemoplus.ui.dialog.GeneralProgressDialog;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.penprime.activepen.PenButtonController;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.GifEditorTabletToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.PenSelectorLayout;
import com.lge.qmemoplus.ui.editor.toolbar.SystemCaptureBottomToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.SystemCaptureTopToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.reflector.ResourceReflector;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * The toolbars call back into this activity through OnEditorToolbarListener and
 * OnCapturePlusTopButtonListener. PenButtonController calls back through IPenButtonListener for
 * the eraser switch driven by the stylus button.
 */
public class GifEditorActivity extends Activity implements
        EditorToolbar.OnEditorToolbarListener,
        SystemCaptureTopToolbar.OnCapturePlusTopButtonListener,
        IPenButtonListener {

    private static final String TAG = GifEditorActivity.class.getSimpleName();

    /**
     * Bundle key for mViewMode, so that a recreated activity comes back in the same chooser or
     * edit mode.
     */
    private static final String SAVED_INSTANCE_VIEW_MODE = "view_mode";

    /**
     * Preference flag for the discard dialog. When it is true, showDiscardPopup returns false and
     * the drawing is discarded without asking.
     */
    private static final String SHAREDPREF_KEY_GIF_DISCARD_SHOW = "GIF_DISCARD_SHOW";

    /**
     * Chooser mode shows the playing GIF with Save and Edit buttons and hides the draw view and
     * the bottom toolbar.
     */
    private static final int VIEW_MODE_CHOOSER = 0;

    /**
     * Edit mode shows the draw view, the action bar and the bottom toolbar, and hides the Save and
     * Edit buttons.
     */
    private static final int VIEW_MODE_EDIT = 1;

    /**
     * Action of the broadcast the system sends through the chooser's IntentSender once a share
     * target is picked. registerShare listens for it.
     */
    public static final String ACTION_SHARE_COMPLETED = "com.lge.qmemoplus.intent.action"
            + ".SHARE_COMPLETED";

    /**
     * Request code passed to startActivityForResult for the share chooser.
     */
    public static final int REQUEST_CODE_SHARE = 1802;

    private LinearLayout mSaveButton;

    private LinearLayout mEditButton;

    private Toolbar mTopToolbarLayout;

    private RelativeLayout mBottomToolbarLayout;

    private DrawViewGroup mDrawView;

    private EditorToolbar mGifEditorToolbar;

    private SystemCaptureBottomToolbar mBottomToolbar;

    private SystemCaptureTopToolbar mTopToolbar;

    private PenSelectorLayout mPenSelectorLayout;

    /**
     * Job id read from the "extra_gif_editor_frame_path" extra. It keys the frame list, the
     * temporary GIF path and the temporary folder that finishGif deletes.
     */
    private String mJobUid = null;

    /**
     * Path of the GIF being shown. It comes from an intent extra or is resolved from EXTRA_STREAM,
     * and initData rejects the intent when it stays empty.
     */
    private String mGifPath = null;

    /**
     * Current mode. It is saved in onSaveInstanceState and read by CallStateListener, so only
     * chooser mode auto-saves on an incoming call.
     */
    private int mViewMode = VIEW_MODE_CHOOSER;

    /**
     * Size of the still bitmap decoded from the GIF. It sets the preview aspect ratio, the size of
     * each merged frame and the encoder output size.
     */
    private Point mGifSize = new Point();

    private GifImageView mGifImageView;

    /**
     * Last call state reported, so that the save-and-finish happens only on a transition into
     * ringing and not on a repeated ringing callback.
     */
    private int mCurrentCallState = TelephonyManager.CALL_STATE_IDLE;

    private TelephonyManager mTelephonyManager;

    private CallStateListener mCallStateListener;

    private int mOriginalStatusBarColor;

    private View mEditLayout;

    /**
     * Still bitmap decoded from the GIF file. It sizes the preview and is set into the image view
     * after layout.
     */
    private Bitmap mGifBitmap;

    /**
     * Progress dialog of the running SaveTask. It is null when no save is in progress, and
     * dismissProcessingDialog clears it.
     */
    private GeneralProgressDialog mProgDiag;

    /**
     * Checkbox state of the discard dialog, true by default. It is stored under the discard
     * preference key only when the user confirms the discard.
     */
    private boolean mIsDoNotShowDismissGuide = true;

    private PreferenceManager mPreferenceManager;

    private UndoRedoManager mUndoRedoManager;

    private PenManager mPenManager;

    /**
     * Set true by onSaveInstanceState and back to false on restore and in onResume. While it is
     * true, finishGif leaves the temporary frames in place for the recreated instance.
     */
    private boolean mKeepTempFile = false;

    /**
     * When the intent sets this to false, the preview area also subtracts the navigation bar
     * height before fitting the GIF.
     */
    private boolean mHasNavigationSize;

    /**
     * Surface rotation derived from the requested orientation and given to the draw view in
     * initView.
     */
    private int mRotation;

    PenButtonController mPenButtonController = null;

    /**
     * Toolbar button id recorded by setLastSelectedTool before a temporary switch to the eraser.
     * returnToLastSelectedTool restores it.
     */
    private int mLastSelectedTool = 0;

    /**
     * Set by needToChangeTool and consumed on the next ACTION_UP in dispatchTouchEvent, which
     * switches back from the eraser.
     */
    private boolean mNeedToChangeTool = false;

    /**
     * Event times of the stylus button press and release. Their difference decides between
     * starting the eraser and cancelling the long press.
     */
    private long mPenButtonPressTime = 0;

    private long mPenButtonReleaseTime = 0;

    private BroadcastReceiver mPopAniFinishReceiver;

    private BroadcastReceiver mShareCompleteReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks GIF editing as active. onDestroy clears the flag, and onDestroy also runs when
        // onCreate finishes early below.
        PopAniStatus.setGifEditPreference(getApplicationContext(), true);

        Log.d(TAG, "[onCreate]");
        // After recreation, restore the previous mode. The frames kept by the earlier state save
        // now belong to this instance, so temp-file keeping is reset.
        if (savedInstanceState != null) {
            mViewMode = savedInstanceState.getInt(
                    SAVED_INSTANCE_VIEW_MODE, VIEW_MODE_CHOOSER);
            mKeepTempFile = false;
        }

        Intent intent = getIntent();
        // Without extras there is no path to show. Finishing here happens before any view is
        // found, which is why onDestroy checks mDrawView for null.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }

        if (!initData(intent)) {
            finish();
            return;
        }

        // The tablet check picks the layout here, and findView, initPenTool and the tool callbacks
        // branch on the same check. The mode-specific toolbar fields are null in the other branch.
        if (DeviceInfoUtils.isTabletLayout(this)) {
            setContentView(R.layout.activity_gif_editor_tablet);
        } else {
            setContentView(R.layout.activity_gif_editor);
        }

        // Order matters: views must be found before the drawing cache, the view setup and the pen
        // tools use them, and changeViewMode needs the bottom toolbar layout and draw view in
        // place.
        findView();
        initDrawingsCache();
        initView();
        initPenTool();
        changeViewMode(mViewMode);

        registerPopAniFinishReceiver();
        registerDeviceStateReceiver();

        // Created after the views because onGenericMotionEvent forwards stylus button presses to
        // it.
        mPenButtonController = new PenButtonController(this);

        getWindow().setNavigationBarColor(
                getColor(R.color.gif_editor_background_color));
        getWindow().setStatusBarColor(
                getColor(R.color.gif_editor_background_color));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Setting mKeepTempFile stops finishGif from deleting the frames if this instance is
        // destroyed for recreation. The new instance reads the same job id from the intent.
        Log.d(TAG, "[onSaveInstanceState]");
        outState.putInt(SAVED_INSTANCE_VIEW_MODE, mViewMode);
        mKeepTempFile = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Locks the activity to the orientation passed in (portrait by default) and reads the paths.
     * The GIF path falls back to the EXTRA_STREAM uri resolved to a file path. It returns false
     * only when no GIF path results; a file that cannot be decoded is caught later by initView.
     */
    private boolean initData(Intent intent) {
        int orientation = intent.getIntExtra(
                "extra_gif_editor_orientation",
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // For example, SCREEN_ORIENTATION_LANDSCAPE gives Surface.ROTATION_90 here, and
        // setRequestedOrientation then fixes the screen to that orientation.
        mRotation = getRotation(orientation);
        Log.d(TAG, "[initData] rotation " + mRotation);
        setRequestedOrientation(orientation);

        mJobUid = intent
                .getStringExtra("extra_gif_editor_frame_path");

        mGifPath = intent
                .getStringExtra("extra_gif_editor_gif_path");

        mHasNavigationSize = intent.getBooleanExtra(
                "extra_gif_has_navigation", true);

        if (TextUtils.isEmpty(mGifPath)) {
            Uri uri = null;
            Parcelable extraStream = intent
                    .getParcelableExtra(Intent.EXTRA_STREAM);
            if (extraStream != null) {
                uri = (Uri) extraStream;
            }
            if (uri != null) {
                mGifPath = MediaUtils.getRealPathFromUri(this, uri);
            }
        }

        if (TextUtils.isEmpty(mGifPath)) {
            return false;
        }

        return true;
    }

    /**
     * Finds the shared views, then builds the mode-specific toolbars. A tablet gets a single
     * GifEditorTabletToolbar wired to the pen selector. A phone gets a top toolbar and a bottom
     * toolbar with crop, lasso and the margin views hidden.
     */
    private void findView() {
        mEditLayout = findViewById(R.id.edit_layout);
        mGifImageView = (GifImageView) findViewById(R.id.image_view);
        mSaveButton = (LinearLayout) findViewById(R.id.btn_save);
        mEditButton = (LinearLayout) findViewById(R.id.btn_edit);
        mTopToolbarLayout = (Toolbar) findViewById(R.id.gif_top_toolbar);

        mDrawView = (DrawViewGroup) findViewById(R.id.gif_draw_view);
        mDrawView.setSupportPenOnlyMode(false);

        // The Toolbar becomes the action bar so that getActionBar() below and in changeViewMode
        // controls it. Its content insets are zeroed so the added toolbars fill it.
        setActionBar(mTopToolbarLayout);
        mTopToolbarLayout.setContentInsetsAbsolute(0, 0);

        mBottomToolbarLayout = (RelativeLayout) findViewById(R.id.gif_bottom_toolbar);
        if (DeviceInfoUtils.isTabletLayout(this)) {
            mPenSelectorLayout = (PenSelectorLayout) findViewById(R.id.penSelector);
            mGifEditorToolbar = new GifEditorTabletToolbar(getActionBar()
                    .getThemedContext(), mPenSelectorLayout);
            ((RelativeLayout) findViewById(R.id.top_toolbar))
                    .addView(mGifEditorToolbar);
        } else {
            mTopToolbar = new SystemCaptureTopToolbar(this);
            ((RelativeLayout) findViewById(R.id.top_toolbar))
                    .addView(mTopToolbar);

            mBottomToolbar = new SystemCaptureBottomToolbar(this,
                    getActionBar().getThemedContext());

            // Each of these views is hidden only when the bottom toolbar returned one.
            View cropbutton = mBottomToolbar.getCropButton();
            View lassoButton = mBottomToolbar.getLassoButton();
            View startMargin = mBottomToolbar.getStartMarginView();
            View endMargin = mBottomToolbar.getEndMarginView();
            if (cropbutton != null) {
                cropbutton.setVisibility(View.GONE);
            }
            if (lassoButton != null) {
                lassoButton.setVisibility(View.GONE);
            }
            if (startMargin != null) {
                startMargin.setVisibility(View.GONE);
            }
            if (endMargin != null) {
                endMargin.setVisibility(View.GONE);
            }

            ((RelativeLayout) findViewById(R.id.bottom_toolbar))
                    .addView(mBottomToolbar);
        }

        // The action bar starts hidden because chooser mode shows only the GIF. Edit mode shows it
        // with a slide.
        getActionBar().hide();
    }

    private void initDrawingsCache() {
        // Creates the temporary folder for drawing data and hands its path to the draw view before
        // any stroke is made.
        String path = FileUtils
                .getGifEditorDrawingTempPath(getApplicationContext());
        FileUtils.makeDir(new File(path));
        mDrawView.setCurrentDrawingsPath(path);
    }

    /**
     * Decodes the GIF into a still bitmap for sizing, starts the animated playback, and defers the
     * preview sizing until the layout has real dimensions. If decoding fails the activity
     * finishes, but the rest of onCreate still runs.
     */
    private void initView() {
        mDrawView.setOrientation(BitmapUtils.getDegrees(mRotation));

        getActionBar().setDisplayShowTitleEnabled(false);
        mGifBitmap = BitmapFactory.decodeFile(mGifPath);
        if (mGifBitmap == null) {
            finish();
            return;
        }
        mGifImageView.setGifPath(mGifPath);
        mGifImageView.start();
        mGifSize.set(mGifBitmap.getWidth(), mGifBitmap.getHeight());

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_GIFCapture_Editor",
                        "Save");
                GifSaveUtils.saveAndScanning(GifEditorActivity.this, mJobUid,
                        mGifPath);
                finish();
            }
        });

        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_GIFCapture_Editor",
                        "Edit");
                changeViewMode(VIEW_MODE_EDIT);
            }
        });

        // Runs after the first layout pass, when mEditLayout has a measured size. It scales the
        // GIF to the largest size that fits while keeping its aspect ratio.
        mEditLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int availableWidth = mEditLayout.getWidth();
                        int availableHeight = mEditLayout.getHeight();
                        availableHeight -= DeviceInfoUtils
                                .getIndicatorSize(GifEditorActivity.this);

                        Configuration config = getApplicationContext()
                                .getResources().getConfiguration();
                        // The navigation bar height is looked up from a framework dimension
                        // through reflection. An id of -1 or a lookup exception leaves the height
                        // at 0, so nothing extra is subtracted.
                        if (!mHasNavigationSize) {
                            int navigationBarHeightId = ResourceReflector
                                    .getResId(
                                            "com.android.internal.R$dimen",
                                            "navigation_bar_height",
                                            GifEditorActivity.this);
                            int navigationBarHeight = 0;
                            if (navigationBarHeightId != -1) {
                                try {
                                    navigationBarHeight = getResources()
                                            .getDimensionPixelSize(
                                                    navigationBarHeightId);
                                } catch (RuntimeException e) {
                                    Log.d(TAG, "onGlobalLayout / "
                                            + "getDimensionPixelSize RuntimeException");
                                }
                            }
                            availableHeight -= navigationBarHeight;
                        }

                        float widthRatio = (float) availableWidth
                                / mGifSize.x;
                        float heightRatio = (float) availableHeight
                                / mGifSize.y;
                        // The smaller ratio makes both sides fit. For example, a 1080x1700 area
                        // and a 540x960 GIF give width ratio 2.0 and height ratio about 1.77. The
                        // ratio is then 1.77, and the preview is 956x1700.
                        float ratio = widthRatio > heightRatio ? heightRatio
                                : widthRatio;

                        int previewWidth = (int) ((float) mGifSize.x * ratio);
                        int previewHeight = (int) ((float) mGifSize.y * ratio);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mEditLayout
                                .getLayoutParams();
                        params.width = previewWidth;
                        params.height = previewHeight;
                        // Weight is zeroed so that LinearLayout uses the fixed width and height
                        // instead of handing out leftover space by weight.
                        params.weight = 0.0f;

                        mEditLayout.setLayoutParams(params);
                        // Removed so the resize runs once. setLayoutParams triggers another layout
                        // pass, which would otherwise call this listener again.
                        mEditLayout.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        mGifImageView.setImageBitmap(mGifBitmap);
                        mGifImageView.invalidate();
                    }
                });
    }

    /**
     * Creates each manager only if it is missing. The same PenManager and UndoRedoManager go to
     * the draw view and to the active toolbar, so the toolbar's tool choice and undo history refer
     * to the strokes on this view. processOnKeyUp reads that history to decide whether anything
     * would be discarded.
     */
    private void initPenTool() {
        if (this.mPenManager == null) {
            this.mPenManager = new PenManager();
        }

        if (this.mUndoRedoManager == null) {
            this.mUndoRedoManager = new UndoRedoManager();
        }

        if (this.mPreferenceManager == null) {
            this.mPreferenceManager = new PreferenceManager(
                    getApplicationContext());
        }

        this.mDrawView.setPenManager(this.mPenManager, this.mUndoRedoManager);

        // Callbacks go to this activity: the tablet toolbar uses one listener, and the phone
        // layout registers the top and the bottom toolbar separately.
        if (DeviceInfoUtils.isTabletLayout(this)) {
            this.mGifEditorToolbar.setManager(this.mPenManager,
                    this.mUndoRedoManager);
            this.mGifEditorToolbar.setOnEditorToolbarListener(this);
        } else {
            this.mTopToolbar.setOnCapturePlusTopButtonListener(this);
            this.mBottomToolbar.setManager(this.mPenManager,
                    this.mUndoRedoManager);
            this.mBottomToolbar.setOnEditorToolbarListener(this);
        }
    }

    /**
     * Stores the mode and updates the window. Chooser mode sets the preview background and hides
     * the editing views. Edit mode registers the share-completed receiver, slides the action bar
     * in from the top, shows the draw view and bottom toolbar, and hides the Save and Edit
     * buttons.
     */
    private void changeViewMode(final int viewMode) {
        mViewMode = viewMode;
        if (viewMode == VIEW_MODE_CHOOSER) {
            getWindow().getDecorView().setBackgroundColor(
                    getColor(R.color.gif_editor_preview_background_color));
            getActionBar().hide();
            mOriginalStatusBarColor = getWindow().getStatusBarColor();

            mDrawView.setVisibility(View.GONE);
            mBottomToolbarLayout.setVisibility(View.GONE);
        } else if (viewMode == VIEW_MODE_EDIT) {
            getWindow().getDecorView().setBackgroundColor(
                    getColor(R.color.gif_editor_background_color));
            registerShare();

            ViewGroup renderView = (ViewGroup) findViewById(R.id.gif_edit_root_layout);
            Transition transition = new Slide();
            ((Slide) transition).setSlideEdge(Gravity.TOP);
            // beginDelayedTransition animates the visibility changes made right after it within
            // the root layout, so it must be called before them.
            TransitionManager.beginDelayedTransition(renderView, transition);
            getActionBar().show();

            mDrawView.setVisibility(View.VISIBLE);

            mEditButton.setVisibility(View.INVISIBLE);
            mSaveButton.setVisibility(View.INVISIBLE);
            mBottomToolbarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Re-enables the status bar and removes the job's temporary folder, except when a state save
     * asked to keep it for recreation.
     */
    private void finishGif() {
        DeviceInfoUtils.enableStatusBar(this);

        if (!mKeepTempFile) {
            GifSaveUtils.deleteTempPath(this, mJobUid);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "[onPause]");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "[onResume]");
        // Back on the same instance, so a state save made earlier no longer keeps the frames.
        mKeepTempFile = false;
        CommonUtils.updateSystemUiVisibility(this);
    }

    private void disableStatusBar() {
        DeviceInfoUtils.disableStatusBar(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While visible, the window is put into the discard-buttons-only lock state. onStop and
        // onDestroy release it.
        interceptTouchKey(getWindow(), true);

        Log.d(TAG, "[onStart]");
    }

    @Override
    protected void onStop() {
        super.onStop();
        interceptTouchKey(getWindow(), false);
        // Re-enabled when leaving the screen because the save and discard paths disable the status
        // bar.
        DeviceInfoUtils.enableStatusBar(this);
        Log.d(TAG, "[onStop]");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "[onDestroy]");

        // The view is missing when onCreate finished early
        if (mDrawView != null) {
            mDrawView.dispose();
        }

        PopAniStatus.setGifEditPreference(getApplicationContext(), false);

        interceptTouchKey(getWindow(), false);
        finishGif();
        unregisterDeviceStateReceiver();

        unregisterPopAniFinishReceiver();
        unregisterShareReceiver();
        dismissProcessingDialog();
    }

    /**
     * Only the tablet layout has a pen selector. A tap toggles the selector, its shadow and its
     * wrapper together, and a non-tap hides all three. Every caller here passes true.
     */
    private void togglePenSelectorLayout(boolean isTap) {
        if (!DeviceInfoUtils.isTabletLayout(this)) {
            return;
        }

        View shadow = findViewById(R.id.penSelectorShadow);
        View wrapper = findViewById(R.id.penSelectorWrapper);
        if (isTap) {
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
     * Starts listening for call state changes, creating the service handle and the listener only
     * the first time.
     */
    private void registerDeviceStateReceiver() {
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        }
        if (mCallStateListener == null) {
            mCallStateListener = new CallStateListener();
        }
        if (mTelephonyManager != null && mCallStateListener != null) {
            mTelephonyManager.listen(mCallStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * LISTEN_NONE stops call-state updates so the listener no longer fires after destruction.
     */
    private void unregisterDeviceStateReceiver() {
        if (mTelephonyManager != null && mCallStateListener != null) {
            mTelephonyManager.listen(mCallStateListener,
                    PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * When the phone starts ringing while the user is still in chooser mode, saves the unedited
     * GIF and closes the screen. In edit mode the drawing is left alone.
     */
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String ignored) {

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "CALL_STATE_RINGING");
                    if (mCurrentCallState != TelephonyManager.CALL_STATE_RINGING) {
                        if (mViewMode == VIEW_MODE_CHOOSER) {
                            GifSaveUtils.saveAndScanning(GifEditorActivity.this,
                                    mJobUid, mGifPath);
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Recorded after every callback, so a second ringing notification in a row does not
            // save twice.
            mCurrentCallState = state;
        }
    }

    /**
     * Registered once per instance. When the finish broadcast arrives, the original GIF is saved
     * as is, in either mode, and the activity closes.
     */
    private void registerPopAniFinishReceiver() {
        if (mPopAniFinishReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lge.qmemoplus.popani.intent.action.POP_ANI_FINISH");
            mPopAniFinishReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.lge.qmemoplus.popani.intent.action.POP_ANI_FINISH".equals(intent
                            .getAction())) {
                        GifSaveUtils.saveAndScanning(GifEditorActivity.this,
                                mJobUid, mGifPath);
                        finish();
                    }
                }
            };
            registerReceiver(mPopAniFinishReceiver, filter);
        }
    }

    /**
     * Each unregister nulls its field, so a second call does nothing.
     */
    private void unregisterPopAniFinishReceiver() {
        if (mPopAniFinishReceiver != null) {
            unregisterReceiver(mPopAniFinishReceiver);
            mPopAniFinishReceiver = null;
        }
    }

    private void unregisterShareReceiver() {
        if (mShareCompleteReceiver != null) {
            unregisterReceiver(mShareCompleteReceiver);
            mShareCompleteReceiver = null;
        }
    }

    @Override
    public void onPenButtonSelect() {
        // Selecting any drawing tool leaves text-conversion mode and toggles the pen selector on
        // the tablet layout.
        mDrawView.setDrawToTextConvertMode(false);
        togglePenSelectorLayout(true);
    }

    @Override
    public void onFavoriteButtonSelect() {
        mDrawView.setDrawToTextConvertMode(false);
        togglePenSelectorLayout(true);
    }

    @Override
    public void onEraserButtonSelect() {
        mDrawView.setDrawToTextConvertMode(false);
        togglePenSelectorLayout(true);
    }

    @Override
    public void onClearAllSelect() {
        // Clears every stroke, passing true to the draw view.
        mDrawView.clear(true);
    }

    @Override
    public void onSaveButtonSelect() {
        mGifImageView.stop();
        disableStatusBar();
        SaveTask saveTask = new SaveTask(GifEditorActivity.this,
                R.string.saving, new SaveListener() {
                    @Override
                    public void onSaveFinish(String savedPath) {
                        GifSaveUtils.saveAndScanning(GifEditorActivity.this,
                                mJobUid, savedPath);
                        finish();
                    }
                }, false);
        saveTask.execute();
    }

    @Override
    public void onShareButtonSelect() {
        mGifImageView.stop();
        disableStatusBar();
        SaveTask saveTask = new SaveTask(GifEditorActivity.this,
                R.string.saving, new SaveListener() {
                    @Override
                    public void onSaveFinish(String savedPath) {
                        mGifImageView.start();
                        File src = new File(savedPath);
                        StringBuilder sb = new StringBuilder();
                        File dest = new File(
                                sb.append(
                                        FileUtils.getQMemoPlusShareDir(getApplicationContext()))
                                        .append(File.separator)
                                        .append(src.getName())
                                        .toString());
                        src.renameTo(dest);

                        openShareActivity(dest.getAbsolutePath());
                    }
                }, true);
        saveTask.execute();
    }

    /**
     * Calligraphy-style conversion mode, which returnToLastSelectedTool restores for the
     * calligraphy tool id.
     */
    @Override
    public void onConvertFontButtonSelect() {
        mDrawView.setDrawToTextConvertMode(true);
    }

    @Override
    public void onConvertFontLassoButtonSelect() {
    }

    /**
     * Lasso and crop are not offered here: both return false, and the phone layout hides their
     * buttons.
     */
    @Override
    public boolean onLassoButtonSelect() {
        return false;
    }

    @Override
    public boolean onCropButtonSelect() {
        return false;
    }

    @Override
    public void onInstantCaptureButtonSelect() {
    }

    @Override
    public void onUndoButtonSelect() {
    }

    @Override
    public void onRedoButtonSelect() {
    }

    @Override
    public void onTextButtonSelect(boolean selectedByPen) {
    }

    @Override
    public void onMenuClick() {
    }

    @Override
    public void onScratchEraserButtonSelect() {
    }

    /**
     * Save runs in three phases. onPreExecute, on the UI thread, opens the progress dialog and
     * snapshots the drawing. doInBackground merges the snapshot into each frame and waits for the
     * encoder. onPostExecute, back on the UI thread, closes the dialog and passes the resulting
     * path to the listener.
     */
    private class SaveTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * String resource id of the dialog title.
         */
        private int mMessage;

        /**
         * True when the snapshot is fully transparent, meaning nothing was drawn and no
         * re-encoding is needed.
         */
        private boolean mIsEmptyDrawView;

        private SaveListener mSaveListener;

        /**
         * Copy of the draw view's drawing cache. It is taken on the UI thread and recycled in
         * onPostExecute.
         */
        private Bitmap mDrawViewBitmap;

        /**
         * Frame image paths of the job. A null or empty list takes the no-encoding path.
         */
        private ArrayList<String> mFrames;

        private Context mContext;

        /**
         * When true, the result must be a separate file that can be moved for sharing and never
         * the original GIF.
         */
        private boolean mIsShare;

        private String mSavedPath;

        public SaveTask(Context c, int message, SaveListener listener,
                boolean isShare) {
            mContext = c;
            mMessage = message;
            mSaveListener = listener;
            mIsShare = isShare;
        }

        /**
         * Prepares everything that must happen on the UI thread. It loads the frame list to size
         * the progress bar (max 0 when there are no frames), dims and key-locks the dialog window,
         * and snapshots the draw view.
         */
        @Override
        protected void onPreExecute() {
            mFrames = GifFrameManager.getFrameList(mContext, mJobUid);

            int max = 0;
            max = mFrames != null ? mFrames.size() : 0;

            mProgDiag = new GeneralProgressDialog(mContext);
            mProgDiag.showHorizontalProgressDialog(mMessage,
                    R.string.take_long_tie_for_large_file, max);

            Window w = mProgDiag.getWindow();
            if (w != null) {
                w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                interceptTouchKey(w, true);
            }

            mDrawView.setDrawingCacheEnabled(true);
            // createBitmap copies the cache, so the snapshot stays valid after the drawing cache
            // is turned off on the next line.
            mDrawViewBitmap = Bitmap.createBitmap(mDrawView.getDrawingCache());
            mDrawView.setDrawingCacheEnabled(false);
            mIsEmptyDrawView = BitmapUtils
                    .isCleanTransparentBitmap(mDrawViewBitmap);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Nothing drawn or no frames means the original GIF is the result. Sharing copies it
            // to the job's temp GIF path, and saving reuses mGifPath directly. The false result is
            // not read by onPostExecute.
            if (mIsEmptyDrawView || mFrames == null || mFrames.size() == 0) {
                if (mIsShare) {
                    mSavedPath = GifSaveUtils.getTempGifFilePath(mContext, mJobUid);
                    FileUtils.copy(mGifPath, mSavedPath);
                } else {
                    mSavedPath = mGifPath;
                }
                return false;
            }

            int frameLength = mFrames.size();
            // Capacity equals the frame count, and each frame is put at most once, so put never
            // waits for the encoder.
            ArrayBlockingQueue<Bitmap> queue = new ArrayBlockingQueue<Bitmap>(
                    frameLength);

            mSavedPath = GifSaveUtils.getTempGifFilePath(mContext, mJobUid);
            // The encoder runs on its own thread, taking merged bitmaps from the queue and writing
            // a GIF of the original size for this job.
            PopAniEncoder encoder = new PopAniEncoder(queue, mContext,
                    mGifSize.x, mGifSize.y, mJobUid);
            encoder.setRunnable(true);
            encoder.start();

            // Frames are produced on this background thread while the encoder consumes them.
            addFrameToCache(mDrawViewBitmap, mFrames, queue, encoder);

            long start = System.currentTimeMillis();
            // Polls every 100 ms until the encoder reports all frames added, updating the progress
            // bar. It stops early on interruption or after 2*1000*60 = 120000 ms.
            while (frameLength > encoder.getAddedCount()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
                updateProcessingDialog(
                        (encoder != null ? encoder.getAddedCount() : 0),
                        frameLength);

                long end = System.currentTimeMillis();
                long elapse = end - start;
                Log.d(TAG, "[SaveTask] encodingTime " + elapse);
                if (elapse > 2 * 1000 * 60) {
                    Log.d(TAG, "[SaveTask] time out");
                    break;
                }
            }

            Log.d(TAG, "[SaveTask] finish " + (System.currentTimeMillis() - start));
            // Clearing the run flag and interrupting ends the encoder thread once waiting is over.
            encoder.setRunnable(false);
            encoder.interrupt();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread. The snapshot is recycled here, after the background work no
            // longer uses it.
            dismissProcessingDialog();
            mDrawViewBitmap.recycle();
            mDrawViewBitmap = null;
            mSaveListener.onSaveFinish(mSavedPath);
        }
    }

    /**
     * Receives the path of the GIF to save or share once SaveTask has finished.
     */
    private interface SaveListener {

        void onSaveFinish(String savedPath);
    }

    /**
     * Shares the GIF through a FileProvider uri with read permission. The chooser gets the
     * IntentSender of a broadcast PendingIntent, so the system sends ACTION_SHARE_COMPLETED with
     * EXTRA_CHOSEN_COMPONENT after a target is picked.
     */
    private void openShareActivity(String path) {
        Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
        targetShareIntent.setType("image/gif");
        File file = new File(path);
        Uri uri = MediaUtils.getFileUriFromFileProvider(this, file);
        targetShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        targetShareIntent.putExtra(Intent.EXTRA_REFERRER, Uri
                .parse("android-app://com.lge.qmemoplus.quickmode"));
        targetShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        targetShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PendingIntent sender = PendingIntent.getBroadcast(this, 0, new Intent(
                ACTION_SHARE_COMPLETED),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent chooser = Intent.createChooser(targetShareIntent,
                getString(R.string.share), sender.getIntentSender());
        startActivityForResult(chooser, REQUEST_CODE_SHARE);
    }

    /**
     * Registered when edit mode starts and not exported. After a share target is chosen, it logs
     * the target package, deletes the job's temporary folder and finishes.
     */
    private void registerShare() {
        mShareCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra(Intent.EXTRA_CHOSEN_COMPONENT)) {
                    ComponentName componentName = (ComponentName) intent
                            .getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
                    Log.d(TAG, "Share Completed:to:" + componentName.getPackageName());
                }

                GifSaveUtils.deleteTempPath(getApplicationContext(), mJobUid);
                finish();
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_SHARE_COMPLETED);
        registerReceiver(mShareCompleteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Returns false without showing anything when the user has opted out before, so processOnKeyUp
     * discards directly. Otherwise it shows the confirmation dialog, key-locks its window and
     * returns true.
     */
    private boolean showDiscardPopup(final int keyCode, final KeyEvent event) {
        if (mPreferenceManager.getData(SHAREDPREF_KEY_GIF_DISCARD_SHOW, false)) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(buildDiscardDialogContentView());
        builder.setPositiveButton(R.string.discard,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the checkbox choice only on confirmation, then finishes. For Home
                        // or App switch, the key is sent again so the system action still happens
                        // after the screen closes.
                        mPreferenceManager.commitData(SHAREDPREF_KEY_GIF_DISCARD_SHOW,
                                mIsDoNotShowDismissGuide);
                        Toast.makeText(getApplicationContext(),
                                R.string.sp_msg_discarded_toast_message_NORMAL,
                                Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        finish();

                        if (isDiscardKeyCode(keyCode)) {
                            CommonUtils.sendKey(GifEditorActivity.this, keyCode, event);
                        }
                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Releases the dialog window's key lock however the dialog goes away.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window w = ((AlertDialog) dialog).getWindow();
                if (w != null) {
                    interceptTouchKey(w, false);
                }
            }
        });

        Dialog dialog = builder.create();
        Window w = dialog.getWindow();
        if (w != null) {
            // Window features must be requested before the dialog builds its content, which
            // happens when it is shown.
            w.requestFeature(Window.FEATURE_NO_TITLE);
            interceptTouchKey(w, true);
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
        disableStatusBar();
        return true;
    }

    /**
     * Builds the dialog body from platform layouts by resource id: a message row with the discard
     * text and a checkbox row. The checkbox starts from mIsDoNotShowDismissGuide and writes every
     * change back to it.
     */
    private View buildDiscardDialogContentView() {
        LayoutInflater inflater = getLayoutInflater();
        // System dialog layouts: base frame, message row and checkbox row
        View content = inflater.inflate(33751061, null);
        LinearLayout layout = (LinearLayout) content
                .findViewById(android.R.id.content);
        View message = inflater.inflate(33751045, layout,
                false);
        View checkbox = inflater.inflate(33751052, layout,
                false);
        layout.addView(message);
        layout.addView(checkbox);
        TextView messageText = (TextView) message.findViewById(android.R.id.text1);
        messageText.setText(R.string.discard_gif);
        CheckBox messageCheckbox = (CheckBox) checkbox
                .findViewById(android.R.id.checkbox);
        messageCheckbox.setText(R.string.do_not_show_this_again);
        messageCheckbox.setChecked(mIsDoNotShowDismissGuide);
        messageCheckbox
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        mIsDoNotShowDismissGuide = isChecked;
                    }
                });
        messageCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return content;
    }

    /**
     * Sets or clears the discard-buttons-only lock on the given window through the status bar
     * service.
     */
    private void interceptTouchKey(Window w, boolean intercept) {
        DeviceInfoUtils.setDiscardButtonsOnlyLockState(w,
                (StatusBarManager) getSystemService("statusbar"), intercept);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // processOnKeyUp returns true only when it has shown the discard dialog. Otherwise the key
        // also reaches the default handling.
        if (processOnKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles Home, App switch, Window and Back. If the undo history is not empty, something was
     * drawn: the user is asked, or, after opting out, the drawing is discarded with a toast. For
     * Home and App switch the key is sent again after finishing. With no history the lock is
     * released and the screen closes, re-sending every key except Back. For example, Home with no
     * strokes finishes and re-sends Home.
     */
    boolean processOnKeyUp(final int keyCode, final KeyEvent event) {
        if (isDiscardKeyCode(keyCode) || isFinishKeyCode(keyCode)) {
            if (mUndoRedoManager.getUndoHistorySize() > 0) {

                if (showDiscardPopup(keyCode, event)) {
                    return true;
                }
                Toast.makeText(getApplicationContext(),
                        R.string.sp_msg_discarded_toast_message_NORMAL,
                        Toast.LENGTH_SHORT).show();
                finish();

                if (isDiscardKeyCode(keyCode)) {
                    CommonUtils.sendKey(GifEditorActivity.this, keyCode, event);
                }
            } else {
                interceptTouchKey(this.getWindow(), false);
                finish();
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    CommonUtils.sendKey(GifEditorActivity.this, keyCode, event);
                }
            }
        }
        return false;
    }

    /**
     * For each frame that decodes, makes an ARGB_8888 bitmap of GIF size, draws the frame at the
     * origin, then stretches the whole snapshot over it. For example, a 956x1700 drawing is scaled
     * down onto a 540x960 frame. Undecodable frames are skipped, and an interrupted put drops that
     * frame.
     */
    private void addFrameToCache(final Bitmap drawViewBitmap,
            ArrayList<String> framePathList,
            ArrayBlockingQueue<Bitmap> queue, PopAniEncoder encoder) {
        int length = framePathList.size();
        Bitmap mergedBitmap;
        Canvas canvas;
        Rect bitmapRect = new Rect(0, 0, drawViewBitmap.getWidth(),
                drawViewBitmap.getHeight());
        Rect canvasRect = new Rect(0, 0, mGifSize.x, mGifSize.y);
        Paint paint = new Paint();

        for (int i = 0; i < length; i++) {
            Bitmap decodedBitmap = BitmapFactory.decodeFile(framePathList
                    .get(i));
            if (decodedBitmap != null) {
                mergedBitmap = Bitmap.createBitmap(mGifSize.x, mGifSize.y,
                        Bitmap.Config.ARGB_8888);
                canvas = new Canvas(mergedBitmap);
                canvas.drawBitmap(decodedBitmap, 0, 0, paint);
                canvas.drawBitmap(drawViewBitmap, bitmapRect, canvasRect, paint);

                try {
                    queue.put(mergedBitmap);
                } catch (InterruptedException e) {
                    continue;
                }
                // Reports progress after each queued frame, using the encoder's added count rather
                // than this loop's index.
                updateProcessingDialog(encoder.getAddedCount(), length);
            }
        }
    }

    /**
     * Can be called from the background thread and posts the update to the UI thread. The null
     * check covers a dialog dismissed before the runnable runs.
     */
    private synchronized void updateProcessingDialog(final int value,
            final int max) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgDiag != null) {
                    mProgDiag.progressUpdate(value, max);
                }
            }
        });
    }

    /**
     * Called from onPostExecute and onDestroy. It releases the dialog's key lock and nulls the
     * field, so a second call does nothing.
     */
    private synchronized void dismissProcessingDialog() {
        if (mProgDiag != null) {
            Window w = mProgDiag.getWindow();
            if (w != null) {
                interceptTouchKey(w, false);
            }
            mProgDiag.dismissProcessingDialog();
            mProgDiag = null;
        }
    }

    /**
     * Called for the stylus long press: switches the active toolbar to the eraser and leaves
     * text-conversion mode.
     */
    @Override
    public void changeToEraserTool() {
        if (DeviceInfoUtils.isTabletLayout(this)) {
            mGifEditorToolbar.selectEraser();
        } else {
            mBottomToolbar.selectEraser();
        }
        mDrawView.setDrawToTextConvertMode(false);
    }

    @Override
    public void returnToLastSelectedTool() {
        Log.d(TAG, "returnToLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);
        // Tool ids as reported by the toolbar's getButtonSelected(): 1 pen, 31 calligraphy
        switch (mLastSelectedTool) {
            case ToolBarConfig.NORMAL_PEN:
                if (DeviceInfoUtils.isTabletLayout(this)) {
                    mGifEditorToolbar.selectPen();
                } else {
                    mBottomToolbar.selectPen();
                }
                mDrawView.setDrawToTextConvertMode(false);
                break;
            case ToolBarConfig.CALLIGRAPHY_FONT_FIRST:
                if (DeviceInfoUtils.isTabletLayout(this)) {
                    mGifEditorToolbar.selectCalligraphy();
                } else {
                    mBottomToolbar.selectCalligraphy();
                }
                mDrawView.setDrawToTextConvertMode(true);
                break;
        }
    }

    @Override
    public void clearSelectors() {
        if (DeviceInfoUtils.isTabletLayout(this)) {
            mGifEditorToolbar.disposeSelectors();
        } else {
            mBottomToolbar.disposeSelectors();
        }
    }

    @Override
    public void setLastSelectedTool() {
        if (DeviceInfoUtils.isTabletLayout(this)) {
            mLastSelectedTool = mGifEditorToolbar.getButtonSelected();
        } else {
            mLastSelectedTool = mBottomToolbar.getButtonSelected();
        }
        Log.d(TAG, "setLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);
    }

    @Override
    public int getLastSelectedTool() {
        return mLastSelectedTool;
    }

    @Override
    public boolean isDrawing() {
        // Reports whether a touch is currently down on the draw view.
        return mDrawView.isTouchDowned();
    }

    /**
     * When a touch lifts while the eraser is active only because of the pen button
     * (mNeedToChangeTool), and the recorded tool was not the eraser, the recorded tool is
     * restored. The event is always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tool id 10 is the eraser
        if ((ev.getActionMasked() == MotionEvent.ACTION_UP)) {
            if (DeviceInfoUtils.isTabletLayout(this)) {
                if ((mGifEditorToolbar.getButtonSelected() == ToolBarConfig.ERASER)
                        && (mLastSelectedTool != ToolBarConfig.ERASER)
                        && (mNeedToChangeTool)) {
                    returnToLastSelectedTool();
                    mNeedToChangeTool = false;
                }
            } else {
                if ((mBottomToolbar.getButtonSelected() == ToolBarConfig.ERASER)
                        && (mLastSelectedTool != ToolBarConfig.ERASER)
                        && (mNeedToChangeTool)) {
                    returnToLastSelectedTool();
                    mNeedToChangeTool = false;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void needToChangeTool() {
        mNeedToChangeTool = true;
        mDrawView.setChangeTool(true);
    }

    /**
     * Skips stylus handling when the tablet toolbar has the text tool selected; on phones
     * mGifEditorToolbar is null. For the stylus button, the held time is the release time minus
     * the press time. For example, event times 1000 and 1900 give 900, which is compared with
     * LONG_PRESS_TIMEOUT to start the eraser or cancel the long press.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        final int action = event.getAction();
        Log.d(TAG, "action : " + action);
        if (mGifEditorToolbar != null
                && mGifEditorToolbar.getButtonSelected() == ToolBarConfig.TEXT) {
            return super.onGenericMotionEvent(event);
        }
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            if (action == MotionEvent.ACTION_BUTTON_PRESS) {
                mPenButtonPressTime = event.getEventTime();
                mPenButtonController.checkForLongPress(action);

            } else if (action == MotionEvent.ACTION_BUTTON_RELEASE) {
                mPenButtonReleaseTime = event.getEventTime();
                long elapsedTime = mPenButtonReleaseTime - mPenButtonPressTime;
                // A press longer than 800 ms switches to the eraser
                if (elapsedTime > PenButtonController.LONG_PRESS_TIMEOUT) {
                    mPenButtonController.startEraser(action);
                } else {
                    mPenButtonController.cancelLongPress();
                }
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }

    /**
     * Maps the requested screen orientation to a Surface rotation: landscape to 90, reverse
     * portrait to 180 and reverse landscape to 270. Portrait and any other value give ROTATION_0.
     */
    private int getRotation(int orientation) {
        int rotation = Surface.ROTATION_0;

        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                rotation = Surface.ROTATION_90;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                rotation = Surface.ROTATION_180;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                rotation = Surface.ROTATION_270;
                break;
        }
        return rotation;
    }

    /**
     * Keys that leave the app. After the activity finishes they are sent again so the system still
     * handles them.
     */
    boolean isDiscardKeyCode(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
            return true;
        }
        return false;
    }

    /**
     * Keys that only close this screen. They are re-sent after finishing only when nothing was
     * drawn, and Back is never re-sent.
     */
    boolean isFinishKeyCode(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_WINDOW || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
