/*
 * Runs the scratch-art editor: it loads or creates a Scratch record by id, shows a background
 * image under a drawable scratch layer, and saves through the inherited SaveTask flow. onCreate
 * must run findViews, then loadScratch, then init, because init reads mDrawingArt and the views
 * that findViews binds. A single TouchManager in draw mode is shared by the draw root and the
 * touch layout. Layout and configuration callbacks keep the drawing area portrait-sized and scale
 * it by mZoom in landscape, with the scroll listener moving the scale pivot. Stylus button timing
 * and toolbar callbacks switch between pen and eraser tools.
 */
package com.lge.qmemoplus.ui.editor.coloring;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DrawingArtFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.Scratch;
import com.lge.qmemoplus.ui.common.GestureNavigationManager;
import com.lge.qmemoplus.ui.editor.QRootLayout;
import com.lge.qmemoplus.ui.editor.QVerticalScrollView;
import com.lge.qmemoplus.ui.editor.TouchLayout;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.penprime.activepen.PenButtonController;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.ScratchEditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.Watcher;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.systemservice.core.OneHandOperationManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/**
 * Editor screen for one Scratch drawing art, acting as its own toolbar listener and pen-button
 * listener.
 */
public class ScratchActivity extends DrawingArtActivity implements EditorToolbar.OnEditorToolbarListener, IPenButtonListener {
    private static final String TAG = ScratchActivity.class.getSimpleName();

    private QVerticalScrollView scrollView;
    private ImageView mBackgroundImageView;
    private ScratchGuideTextView mGuideTextView;
    private ScratchEditorToolbar mEditorToolbar;
    private TouchLayout mTouchLayout;
    private QRootLayout mDrawRoot;

    /**
     * Created in onCreate and driven by onGenericMotionEvent from stylus button press and release
     * times.
     */
    PenButtonController mPenButtonController = null;

    /**
     * Toolbar button id captured by setLastSelectedTool; returnToLastSelectedTool acts only when
     * it equals ToolBarConfig.ERASER.
     */
    private int mLastSelectedTool = 0;
    /**
     * Set by needToChangeTool and cleared on the next ACTION_UP that restores the previous tool in
     * dispatchTouchEvent.
     */
    private boolean mNeedToChangeTool = false;

    private PenManager mPenManager;
    /**
     * -1 means no stored record; after loadScratch it holds the id that was loaded or newly
     * created.
     */
    private long mScratchId;
    /**
     * Raw resource id chosen by setBackground when no background file is stored, later copied to
     * disk by saveBackground.
     */
    private int mBackgroundImageId;

    /**
     * Event times in milliseconds of the last stylus button press and release, compared against an
     * 800 ms threshold.
     */
    private long mPenButtonPressTime = 0, mPenButtonReleaseTime = 0;
    // scale applied to the draw root (1 in portrait)
    private float mZoom = 1;
    /**
     * Created during activity construction, so its looper is the main thread's and posted
     * Runnables may touch views.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "[lifecycle] onCreate");
        findViews();

        // A load can leave mDrawingArt null, for example when no record has the stored id, and the
        // editor then closes before init touches it.
        loadScratch(savedInstanceState);
        if (mDrawingArt == null) {
            Log.d(TAG, "mDrawingArt is null, so finish");
            finish();
            return;
        }
        init();

        mPenButtonController = new PenButtonController(this);

        // The one-hand manager class may not exist on the device; the error is caught and
        // mOneHandManager is left unset.
        try {
            mOneHandManager = new OneHandOperationManager(getApplicationContext());
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "[OneHandOperation] " + e.getMessage());
        }
        mGestureNavigationManager = new GestureNavigationManager(this, mRootView);

        // Posting defers the lock-button sync to a later message on the UI thread, after the
        // current setup finishes.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                mSavedHomeTouchLockButtonStatus = DeviceInfoUtils.isEnableDrawWithOnlyPen(getApplicationContext());
                mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key as the intent extra, so a recreated activity reloads this id instead
        // of creating a second new record.
        outState.putLong("memo_id", mScratchId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "[lifecycle] onResume");

        // Each check shows its own toast and closes the editor; only the first matching condition
        // applies.
        if (DeviceInfoUtils.isRunningOnDesktopDisplay(this)) {
            Toast.makeText(this, R.string.can_not_open_in_desktop, Toast.LENGTH_LONG).show();
            finish();
        } else if (DeviceInfoUtils.isMultiWindow(this)) {
            Toast.makeText(this, R.string.cannot_open_in_multi_or_popup_window, Toast.LENGTH_LONG).show();
            finish();
        } else if (getDisplay().getDisplayId() == 4) {
            Toast.makeText(this, R.string.cannot_open_scratch_art, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Id precedence is saved state, then intent extra, then a new record. Example: intent -1 and
     * saved 42 loads record 42; both -1 creates a Scratch in the default "Scratch art" category
     * and stores its assigned id.
     */
    private void loadScratch(Bundle savedInstanceState) {
        long scratchId = -1L;
        if (savedInstanceState != null) {
            scratchId = savedInstanceState.getLong("memo_id", -1L);
        }

        mScratchId = getIntent().getLongExtra("memo_id", -1L);

        if (scratchId != -1L) {
            mScratchId = scratchId;
        }

        DrawingArtFacade drawArtFacade = new DrawingArtFacade(this);
        if (mScratchId == -1L) {
            CommonUtils.addMLTLog(this, "Qmemo_Scratch", "new_scratch");

            /* Create new Scratch DrawingArt */
            mIsNew = true;
            mDrawingArt = new Scratch(CategoryUtils.getDefaultCategoryId(this, "Scratch art"));
            drawArtFacade.createDrawingArt(mDrawingArt);
            mScratchId = mDrawingArt.getId();
        } else {
            CommonUtils.addMLTLog(this, "Qmemo_Scratch", "load_scratch");

            /* Load Scratch DrawingArt */
            mIsNew = false;
            mDrawingArt = drawArtFacade.loadDrawingArt(mScratchId);
        }
    }

    private void findViews() {
        // Content view must be set here before any findViewById call and before init uses these
        // views.
        setContentView(R.layout.activity_scratch_editor);
        scrollView = (QVerticalScrollView) findViewById(R.id.scrollView);
        mRootView = (RelativeLayout) findViewById(R.id.scratch_editor_root);
        mDrawRoot = (QRootLayout) findViewById(R.id.scratch_draw_root);
        mDrawViewGroup = (DrawViewGroup) findViewById(R.id.drawView);
        mTouchLayout = (TouchLayout) findViewById(R.id.touchView);
        mBackgroundImageView = (ImageView) findViewById(R.id.scratch_background_image);
        mGuideTextView = (ScratchGuideTextView) findViewById(R.id.scratch_guide_text);
        // One TouchManager instance is shared so the draw root and touch layout agree on the
        // current mode.
        TouchManager touchManager = new TouchManager();
        touchManager.setMode(TouchManager.Mode.DRAW);
        mDrawRoot.setTouchManager(touchManager);
        mTouchLayout.setTouchManager(touchManager);

        setHomeTouchButtonLock();

        // reload view size depends on orientation
        mDrawRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mDrawRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                reloadViewSize();
            }
        });

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // pivotY follows how far the scaled canvas extends below the visible area.
                // Example: height 2000, scrollY 1950, zoom 1.2, indicator 100 gives 2000-1950-120
                // = -70, so pivot becomes 70; with scrollY 500 the value is 1380 and pivot stays
                // 0.
                int indicatorSize = DeviceInfoUtils.getIndicatorSize(ScratchActivity.this);
                float scrollPivotY = scrollView.getHeight() - scrollY - mZoom * indicatorSize;

                if (scrollPivotY < 0) {
                    mDrawRoot.setPivotY(-scrollPivotY);
                } else {
                    mDrawRoot.setPivotY(0);
                }
            }
        });

        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // All-zero bounds mean the view has no layout yet, so the margin update is
                // skipped.
                if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                    return;
                }
                updateHomeTouchLockMargin();
            }
        });
    }

    /**
     * Sizes the draw area as the device's short side by its long side minus action bar and
     * indicator, so it stays portrait-shaped in both orientations. Example: 1440x3120 screen, bar
     * 168, indicator 100 gives 1440x2852.
     */
    private void reloadViewSize() {
        int maxWidth = DeviceInfoUtils.getRealDeviceMaxSize(this);
        int minWidth = DeviceInfoUtils.getRealDeviceMinSize(this);

        int drawViewHeight = maxWidth
                - getActionBar().getHeight()
                - DeviceInfoUtils.getIndicatorSize(this);

        mTouchLayout.setLayoutParams(new FrameLayout.LayoutParams(minWidth, drawViewHeight));
        mDrawViewGroup.setLayoutParams(new FrameLayout.LayoutParams(minWidth, drawViewHeight));

        mBackgroundImageView.setLayoutParams(new FrameLayout.LayoutParams(minWidth, drawViewHeight));
        // Rotation scaling waits until the background view has laid out with its new size, then
        // runs once.
        mBackgroundImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mBackgroundImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setScratchViewRotation();
                    }
                }
        );
    }

    /**
     * Pen tool setup precedes the cache path and bitmap load because setDrawing relies on
     * mDrawViewGroup already holding the pen and undo managers.
     */
    private void init() {
        initPenTool();
        initDrawingCache();
        setBackground();
        setDrawing();

        // sSavingMemoStatus is static, so a save still running for this memo from an earlier
        // editor instance is seen here, and the data just loaded may predate it.
        final long savingMemoId = sSavingMemoStatus.getMemoId();
        final boolean savingState = sSavingMemoStatus.isSaving(savingMemoId);
        if (mDrawingArt.getMemo().getId() == savingMemoId && savingState) {
            Logd.d(TAG, "[init] load later again...after saving finished.");
            // isQuit turns true once saving for that memo id ends; the callback ignores its
            // argument and reloads the record, background and drawing.
            new Watcher().setCondition(new Watcher.IWatcher() {
                @Override
                public void run(boolean isConditionSatisfied) {
                    // Work is moved to mHandler so view updates happen on the main thread, and
                    // skipped if the activity is closing or destroyed.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed()) {
                                DrawingArtFacade drawArtFacade = new DrawingArtFacade(ScratchActivity.this);
                                mDrawingArt = drawArtFacade.loadDrawingArt(mScratchId);
                                setBackground();
                                setDrawing();
                                Logd.d(TAG, "[init] load done");
                            }
                        }
                    });
                }

                @Override
                public boolean isQuit() {
                    return !sSavingMemoStatus.isSaving(savingMemoId);
                }
            }).submit();
        }

        // Black window background and navigation bar match the black fill passed to the drawing
        // bitmap.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setNavigationBarColor(getColor(android.R.color.black));
        }
        // The guide text is shown only for a newly created scratch.
        if (!mIsNew) {
            mGuideTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Null checks keep existing pen and undo managers if this runs again, so undo history is not
     * replaced.
     */
    private void initPenTool() {
        if (mPenManager == null) {
            mPenManager = new PenManager();
        }

        if (mUndoRedoManager == null) {
            mUndoRedoManager = new UndoRedoManager();
        }

        ActionBar actionBar = getActionBar();
        // Without an action bar the toolbar gets a null themed context.
        Context ctx = actionBar != null ? actionBar.getThemedContext() : null;
        mEditorToolbar = new ScratchEditorToolbar(this, ctx);
        mEditorToolbar.setManager(mPenManager, mUndoRedoManager);
        mEditorToolbar.setOnEditorToolbarListener(this);
        mEditorToolbar.resetSelected();

        mDrawViewGroup.setPenManager(mPenManager, mUndoRedoManager);
        mDrawViewGroup.setScratchMode(true);
    }

    private void initDrawingCache() {
        String cacheDirPath = FileUtils.getScratchEditorDrawingTempPath(getApplicationContext());
        // The temp drawings directory is created before the draw view is pointed at it.
        FileUtils.makeDir(new File(cacheDirPath));
        mDrawViewGroup.setCurrentDrawingsPath(cacheDirPath);
    }

    /**
     * A stored background file is decoded from the memo's images directory, whose location depends
     * on the memo lock state; otherwise a random raw resource is shown and its id kept in
     * mBackgroundImageId for saveBackground.
     */
    private void setBackground() {
        String fileName = mDrawingArt.getBackgroundImageFileName();
        if (!TextUtils.isEmpty(fileName)) {
            String imageDir = FileUtils.getCurrentObjectsPath(this, mDrawingArt.getId(),
                    mDrawingArt.getMemo().getIsLocked(), "images");
            File image = new File(imageDir + File.separator + mDrawingArt.getBackgroundImageFileName());
            Bitmap resultBitmap = BitmapFactory.decodeFile(image.getPath());
            mBackgroundImageView.setImageBitmap(resultBitmap);
        } else {
            // In case of default background is selected, set Scratch background image.
            mBackgroundImageId = getRandomBackgroundResource();
            Drawable drawable = null;
            // try-with-resources closes the raw stream; on IOException drawable stays null and the
            // view is cleared.
            try (InputStream is = getResources().openRawResource(mBackgroundImageId)) {
                drawable = Drawable.createFromStream(is, null);
            } catch (IOException e) {
                Log.e(TAG, "[setBackground] " + e.getMessage());
            }
            mBackgroundImageView.setImageDrawable(drawable);
        }
    }

    /**
     * The drawing file path is the memo's drawings directory plus the stored drawing file name;
     * black is passed as the fill color.
     */
    private void setDrawing() {
        StringBuilder builder = new StringBuilder();
        builder.append(FileUtils.getCurrentDrawingsPath(this, mDrawingArt.getId(),
                mDrawingArt.getMemo().getIsLocked())).append(File.separator);
        builder.append(mDrawingArt.getDrawingFileName());
        mDrawViewGroup.setBitmap(mDrawingArt != null ? new File(builder.toString()) : new File("scratch_dummy"),
                android.R.color.black);
        // Undo baseline is taken only after the bitmap has been set.
        mDrawViewGroup.initUndoImage();
    }

    @Override
    protected void saveBackground() {
        String filename = mDrawingArt.getBackgroundImageFileName();
        if (!TextUtils.isEmpty(filename)) {
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode reads width, height and MIME type without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), mBackgroundImageId, options);
        int width = options.outWidth;
        int height = options.outHeight;
        String mimeType = options.outMimeType;

        String extension = ".png";
        // Extension follows the MIME type: "image/jpeg" gives ".jpg", anything else or null gives
        // ".png".
        if (mimeType != null && mimeType.contains("jpeg")) {
            extension = ".jpg";
        }

        String dirPath = FileUtils.getCurrentObjectsPath(this, mDrawingArt.getId(),
                mDrawingArt.getMemo().getIsLocked(), "images");
        FileUtils.makeDir(new File(dirPath));

        // A random UUID name keeps each copied background file distinct within the images
        // directory.
        String fileName = UUID.randomUUID().toString() + extension;
        FileUtils.copyResourceToFile(this, new File(dirPath + File.separator + fileName), mBackgroundImageId);
        mDrawingArt.setBackgroundImageFile(fileName);
        // Recorded dimensions come from the bounds decode of the resource, not from the copied
        // file.
        mDrawingArt.getBackgroundImageObject().setWidth(width);
        mDrawingArt.getBackgroundImageObject().setHeight(height);
    }

    private int getRandomBackgroundResource() {
        Random randomGenerator = new Random();
        // nextInt(5) yields 0 to 4, and each of those keys is mapped below, so get never returns
        // null.
        int randomIndex = randomGenerator.nextInt(5);

        HashMap<Integer, Integer> bgHash = new HashMap<>();

        bgHash.put(0, R.raw.scratch_bg_01);
        bgHash.put(1, R.raw.scratch_bg_02);
        bgHash.put(2, R.raw.scratch_bg_03);
        bgHash.put(3, R.raw.scratch_bg_04);
        bgHash.put(4, R.raw.scratch_bg_05);

        return bgHash.get(randomIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        ActionBar.LayoutParams p = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_VERTICAL;
        // The toolbar is placed as the action bar's custom view, filling its width and centered
        // vertically.
        actionBar.setCustomView(mEditorToolbar, p);

        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        // Assumes the custom view's parent is a Toolbar; zero insets let the editor toolbar span
        // edge to edge.
        parent.setContentInsetsRelative(0, 0);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.scratch, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.restore:
            // Restore moves this memo from trash back to the default "Scratch art" category and
            // clears the trash flag so the menu switches on the next prepare.
            MainProcessing mainProcessing = new MainProcessing(this);
            ArrayList<Memo> memoList = new ArrayList<>();
            CategoryUtils.getDefaultCategoryId(this.getApplicationContext(), "Scratch art");
            memoList.add(mDrawingArt.getMemo());
            mainProcessing.moveMemo(memoList,
                    CategoryUtils.getDefaultCategoryId(this.getApplicationContext(), "Scratch art"), null);
            mIsTrashCategory = false;
            break;
        case R.id.share:
            showShareDialog();
            break;
        case R.id.delete:
            showDeleteDialog(R.string.scratch_drawing);
            break;
        case R.id.swith_pen_mode:
            switchPenMode();
            mDrawRoot.getDrawingMode();
            mTouchLayout.getDrawingMode();
            mDrawViewGroup.getDrawingMode();
            break;
        default:
            break;
        }
        // Every item, handled or not, is also passed to the superclass handler.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Restore is visible only in trash and share only outside it.
        menu.findItem(R.id.restore).setVisible(mIsTrashCategory);
        menu.findItem(R.id.share).setVisible(!mIsTrashCategory);
        // A new scratch with no edits keeps delete, share and restore disabled.
        if (mIsNew && !mUndoRedoManager.isEditStarted()) {
            menu.findItem(R.id.delete).setEnabled(false);
            menu.findItem(R.id.share).setEnabled(false);
            menu.findItem(R.id.restore).setEnabled(false);
        } else {
            menu.findItem(R.id.delete).setEnabled(true);
            menu.findItem(R.id.share).setEnabled(true);
            menu.findItem(R.id.restore).setEnabled(true);
        }
        // Set menu item for supported devices
        if (!SystemPropertyInfoUtils.isPenSupported(getApplicationContext()) ||
                getDisplay().getDisplayId() == 4) {
            menu.findItem(R.id.swith_pen_mode).setVisible(false);
        } else {
            menu.findItem(R.id.swith_pen_mode).setVisible(true);
            boolean isPenOnlyMode = DeviceInfoUtils.isEnableDrawWithOnlyPen(this);
            // The title names the toggle's result: with pen-only on it shows the off string.
            String penModeTitle = getString(isPenOnlyMode ? R.string.sp_penmode_off :
                    R.string.sp_penmode_on);
            menu.findItem(R.id.swith_pen_mode).setTitle(penModeTitle);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClearAllSelect() {
        // Clearing the scratch counts as interaction, so a visible guide text is hidden.
        mDrawViewGroup.clearOnScratch();
        if (mGuideTextView != null && mGuideTextView.getVisibility() == View.VISIBLE) {
            mGuideTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveButtonSelect() {
        // Empty new scratch saves at once; otherwise the gallery preference dialog comes first,
        // and a save already created is not started twice.
        if (isEmptyStrach() ){
            mSaveTask = new SaveTask(true);
            mSaveTask.execute();
        } else if (!(existSaveAtGalleryPref(false))) {
            showSaveAtGalleryDialog(false);
        } else if (mSaveTask != null) {
            return;
        } else {
        mSaveTask = new SaveTask(true);
        mSaveTask.execute();
        }
    }

    /**
     * This and the following toolbar callbacks take no action in this editor; lasso and crop
     * report false.
     */
    @Override
    public void onPenButtonSelect() {
    }

    @Override
    public void onInstantCaptureButtonSelect() {
    }

    @Override
    public boolean onLassoButtonSelect() {
        return false;
    }

    @Override
    public void onEraserButtonSelect() {
    }

    @Override
    public void onScratchEraserButtonSelect() {
    }

    @Override
    public void onMenuClick() {

    }

    @Override
    public void onConvertFontButtonSelect() {

    }

    @Override
    public void onConvertFontLassoButtonSelect() {

    }

    @Override
    public void onUndoButtonSelect() {

    }

    @Override
    public void onRedoButtonSelect() {

    }

    @Override
    public void onTextButtonSelect(boolean b) {
    }


    @Override
    public void onFavoriteButtonSelect() {
        // do not use
    }

    @Override
    public void onShareButtonSelect() {
        // do not use
    }

    @Override
    public boolean onCropButtonSelect() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Same order as the save button, except that once a save task exists and has finished,
        // back closes the editor; while it is pending or running, back is ignored.
        if (isEmptyStrach()) {
            mSaveTask = new SaveTask(true);
            mSaveTask.execute();
        } else if (!(existSaveAtGalleryPref(false))) {
            showSaveAtGalleryDialog(false);
        } else if (mSaveTask == null) {
            mSaveTask = new SaveTask(true);
            mSaveTask.execute();
        } else if (mSaveTask.getStatus() == AsyncTask.Status.RUNNING ||
                mSaveTask.getStatus() == AsyncTask.Status.PENDING) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Empty means a new scratch with no edit started; in that case mIsDeleted is also set true and
     * is not reset here.
     */
    private boolean isEmptyStrach() {
        boolean emptyScratch = false;
        if (mIsNew) {
            if (!(mUndoRedoManager.isEditStarted())) {
                emptyScratch = true;
                mIsDeleted = true;
            }
        }
        return emptyScratch;
    }

    @Override
    protected int getFeatureNameStringId() {
        return R.string.scratch;
    }


    @Override
    protected ViewGroup getDrawRootView() {
        // The touch layout, not the QRootLayout, is reported as the draw root.
        return mTouchLayout;
    }

    @Override
    public void changeToEraserTool() {
        mEditorToolbar.selectPen();
    }

    @Override
    public void returnToLastSelectedTool() {
        Log.d(TAG, "returnToLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);

        // Only the eraser is restored; any other remembered tool leaves the current selection.
        if (mLastSelectedTool == ToolBarConfig.ERASER) {
            mEditorToolbar.selectEraser();
        }
    }

    @Override
    public void clearSelectors() {
        mEditorToolbar.disposeSelectors();
    }

    @Override
    public void setLastSelectedTool() {
        // Snapshot of the toolbar's currently selected button for later restore.
        mLastSelectedTool = mEditorToolbar.getButtonSelected();
        Log.d(TAG, "setLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);
    }

    @Override
    public int getLastSelectedTool() {
        return mLastSelectedTool;
    }

    @Override
    public boolean isDrawing() {
        // Drawing is in progress while a touch is down on the touch layout.
        return mTouchLayout.isTouchDowned();
    }

    @Override
    protected String getDefaultCategory() {
        return "Scratch art";
    }

    @Override
    protected int getDirStringId() {
        return R.string.scratch_directory;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On finger or pen lift while the normal pen is selected, a pending tool change restores
        // the remembered tool once; the event always reaches super.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP &&
                mEditorToolbar.getButtonSelected() == ToolBarConfig.NORMAL_PEN) {
            if (mLastSelectedTool != ToolBarConfig.NORMAL_PEN && mNeedToChangeTool) {
                returnToLastSelectedTool();
                mNeedToChangeTool = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void needToChangeTool() {
        mNeedToChangeTool = true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        int action = event.getAction();

        Log.d(TAG, "action : " + action);
        // With the text tool selected, stylus button handling is skipped.
        if (mEditorToolbar.getButtonSelected() == ToolBarConfig.TEXT) {
            return super.onGenericMotionEvent(event);
        }

        // Only the first pointer's tool type is checked.
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            // pen button held longer than 800 ms switches to the eraser
            if (action == MotionEvent.ACTION_BUTTON_PRESS) {
                mPenButtonPressTime = event.getEventTime();
                mPenButtonController.checkForLongPress(action);
            } else if (action == MotionEvent.ACTION_BUTTON_RELEASE) {
                mPenButtonReleaseTime = event.getEventTime();
                // Hold time decides the action. Example: press at 1000 and release at 1900 gives
                // 900 > 800, so the eraser starts; release at 1700 gives 700 and the long press is
                // cancelled.
                if (mPenButtonReleaseTime - mPenButtonPressTime > 800L) {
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
        Log.d(TAG, "[lifecycle] onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // The same display-id check as onResume is repeated, since a configuration change may move
        // the activity.
        if (getDisplay().getDisplayId() == 4) {
            Toast.makeText(this, R.string.cannot_open_scratch_art, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Otherwise the zoom is recomputed for the new orientation.
            setScratchViewRotation();
        }
    }

    /**
     * In landscape, zoom is (long side minus indicator) divided by short side so the portrait
     * canvas fills the width; in portrait it is 1.
     */
    private void setScratchViewRotation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int maxWidth = DeviceInfoUtils.getRealDeviceMaxSize(this);
            int minWidth = DeviceInfoUtils.getRealDeviceMinSize(this);
            int indicatorSize = DeviceInfoUtils.getIndicatorSize(this);
            // Example: long side 3120, indicator 100, short side 1440 gives 3020 / 1440 ≈ 2.097.
            mZoom = ((float) (maxWidth - indicatorSize) / (float) minWidth);
        } else {
            mZoom = 1.0f;
        }

        // The draw view group gets the same zoom that is applied to the draw root's scale.
        mDrawViewGroup.setScale(mZoom);
        mDrawRoot.setScaleX(mZoom);
        mDrawRoot.setScaleY(mZoom);
        // Pivot reset to the top-left so scaling grows right and down; the scroll listener later
        // adjusts pivotY.
        mDrawRoot.setPivotY(0);
        mDrawRoot.setPivotX(0);
    }
}
