/*
 * Runs the coloring-book editor: it opens or creates a Coloring entry, shows its background and
 * outline images under a DrawViewGroup, and wires a ColoringEditorToolbar, PenManager and
 * UndoRedoManager to it. onCreate calls findViews, then loadColoring, then init, which sets up
 * tools, the drawings cache, the guide images and the saved drawing, and reloads once if a save of
 * the same memo is still running. Guide images come from the stored entry, from a raw preload
 * resource, or from file paths in the launching Intent; saveBackground and saveOutline copy the
 * latter two into the entry's images folder the first time the entry is saved. Menu items, the
 * back key and stylus button events drive undo and redo, sharing, deletion, restoring from trash,
 * saving and a temporary switch to the eraser.
 */
package com.lge.qmemoplus.ui.editor.coloring;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DrawingArtFacade;
import com.lge.qmemoplus.database.entity.Coloring;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.common.GestureNavigationManager;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.penprime.activepen.PenButtonController;
import com.lge.qmemoplus.ui.editor.toolbar.ColoringEditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.PaletteSet;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.main.MainUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.Watcher;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.systemservice.core.OneHandOperationManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Acts as the toolbar's listener and as the pen-button listener. Toolbar callbacks with empty
 * bodies or a false return do nothing here, so those actions have no effect from this activity.
 */
public class ColoringEditorActivity extends DrawingArtActivity implements EditorToolbar.OnEditorToolbarListener, IPenButtonListener {
    private static final String TAG = ColoringEditorActivity.class.getSimpleName();

    private RelativeLayout mDrawViewWrapper;
    private ColoringEditorToolbar mColoringEditorToolbar;
    private PenManager mPenManager;
    private PaletteSet mPaletteSet;

    private ImageView mColoringOutline;
    private ImageView mColoringBackground;

    private MenuItem mUndomenuItem;
    private MenuItem mRedoMenuItem;

    /**
     * Built in onCreate from this activity; onGenericMotionEvent feeds it stylus button presses
     * and releases.
     */
    PenButtonController mPenButtonController = null;
    /**
     * Tool id recorded by setLastSelectedTool before the pen button switches to the eraser;
     * returnToLastSelectedTool goes back to the pen only when this equals
     * ToolBarConfig.NORMAL_PEN. Starts at 0.
     */
    private int mLastSelectedTool = 0;

    private PreferenceManager mPreferenceManager;
    /**
     * Guide visibility as read from preferences in setColoringBackground; onPause and
     * onSaveButtonSelect compare it with the current visibility to decide whether to write the
     * preference back.
     */
    private boolean mIsDisplayBackground;

    /**
     * Source paths from the Intent for a user-created page, used when the entry has no stored
     * images yet; saveBackground and saveOutline read them again to copy the images.
     */
    private String mColoringCreatedPath;
    private String mColoringCreatedOutlinePath;

    /**
     * True when the Intent marks the page as newly created; together with mIsNew it lets an
     * untouched page count as empty in isEmptyColoring.
     */
    private boolean mIsNewCreated;
    /**
     * Id of the entry being edited. A value of -1 means no id was given, in which case
     * loadColoring creates an entry and stores its new id here.
     */
    private long mColoringId;

    /**
     * Raw resource shown as both guide images when mIsPreload is true.
     */
    private int mColoringPreloadResId;
    private boolean mIsPreload;
    /**
     * Set by needToChangeTool; the next ACTION_UP in dispatchTouchEvent uses it to switch back
     * from the eraser, then clears it.
     */
    private boolean mNeedToChangeTool = false;

    /**
     * Event times of the last stylus button press and release, in milliseconds, compared in
     * onGenericMotionEvent against an 800 ms threshold.
     */
    private long mPenButtonPressTime = 0;
    private long mPenButtonReleaseTime = 0;

    /**
     * Bound to the looper of the thread that constructs the activity; the post-save reload is
     * posted here so it runs on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before loadColoring and init, because init and the code below use
        // mRootView, mDrawViewGroup and the image views it looks up.
        super.onCreate(savedInstanceState);
        Logd.d(TAG, "[LifeCycle][onCreate]");
        findViews();

        loadColoring(savedInstanceState);

        // If no entry was created or loaded, the activity closes before init, which reads
        // mDrawingArt throughout.
        if (mDrawingArt == null) {
            Log.d(TAG, "mDrawingArt is null, so finish");
            finish();
            return;
        }

        init();

        // NoClassDefFoundError is caught because the one-hand operation class can be absent at
        // runtime; mOneHandManager is then not assigned.
        try {
            mOneHandManager = new OneHandOperationManager(this.getApplicationContext());
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "[OneHandOperation] " + e.getMessage());
        }
        mPenButtonController = new PenButtonController(this);
        mGestureNavigationManager = new GestureNavigationManager(this, mRootView);

        // Copied to a final local so the posted Runnable can read it.
        final Bundle bundle = savedInstanceState;

        // Deferred to the root view's message queue, so it runs after onCreate has returned.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                final boolean isFreeformMode = DeviceInfoUtils.isFreeformMode(ColoringEditorActivity.this);
                boolean isHomeLockChecked;
                // A fresh start takes the lock state from the system pen-only setting; a
                // recreation takes the value onSaveInstanceState stored, which is absent in
                // freeform mode and then reads as false.
                if (bundle == null) {
                    isHomeLockChecked = DeviceInfoUtils.isEnableDrawWithOnlyPen(ColoringEditorActivity.this);
                } else {
                    isHomeLockChecked = bundle.getBoolean("home_touch_status");
                }
                mSavedHomeTouchLockButtonStatus = isHomeLockChecked;
                mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
                // In a freeform window the lock button is forced unchecked and hidden, whatever
                // state was restored.
                if (mHomeTouchLockButton != null && isFreeformMode ){
                    mHomeTouchLockButton.setChecked(false);
                    mHomeTouchLockButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        showPenUnusableToast();
    }

    /**
     * Shows a short toast when pen-only drawing is enabled while the activity is on display id 4;
     * it is checked on every onStart and on every configuration change.
     */
    private void showPenUnusableToast() {
        if (DeviceInfoUtils.isEnableDrawWithOnlyPen(this) &&
            getDisplay().getDisplayId() == 4) {
            Toast.makeText(this, R.string.cannot_use_pen, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key as the Intent extra so loadColoring prefers it on recreation;
        // for a new page this is the id just created, so recreation reopens that entry instead of
        // creating another.
        outState.putLong("memo_id", mColoringId);
        final boolean isFreeformMode = DeviceInfoUtils.isFreeformMode(this);
        final boolean isHomeLockChecked = mHomeTouchLockButton.isChecked();
        Logd.d(TAG, "[onSaveInstanceState] isFreeformMode : " + isFreeformMode + ", isHomeLockChecked : " + isHomeLockChecked);
        // In freeform mode nothing is stored, so the restore in onCreate reads false.
        if (!isFreeformMode) {
            outState.putBoolean("home_touch_status", isHomeLockChecked);
        }
        super.onSaveInstanceState(outState);
    }

    private void loadColoring(Bundle savedInstanceState) {
        // A saved-state id other than -1 wins over the Intent extra. E.g. Intent -1 and saved 42
        // opens entry 42; both -1 creates a new Coloring in the default coloring category and
        // persists it at once.
        long coloringId = -1;
        if(savedInstanceState != null) {
            coloringId = savedInstanceState.getLong("memo_id", -1);
        }

        mColoringId = getIntent().getLongExtra("memo_id", -1);

        if(coloringId != -1) {
            mColoringId = coloringId;
        }

        DrawingArtFacade drawingArtFacade = new DrawingArtFacade(this);
        if (mColoringId == -1) {
            mIsNew = true;
            mDrawingArt = new Coloring(CategoryUtils.getDefaultCategoryId(this, getDefaultCategory()));
            // The id is read from the entry after createDrawingArt, so the entry is created before
            // mColoringId is set.
            drawingArtFacade.createDrawingArt(mDrawingArt);
            mColoringId = mDrawingArt.getId();
        } else {
            mIsNew = false;
            mDrawingArt = drawingArtFacade.loadDrawingArt(mColoringId);
        }
    }

    private void findViews() {
        // setContentView comes first because every findViewById below depends on it.
        setContentView(R.layout.coloring_editor_activity_layout);
        mRootView = (RelativeLayout) findViewById(R.id.coloring_root_layout);
        mDrawViewWrapper = (RelativeLayout) findViewById(R.id.coloring_draw_wrapper);
        mDrawViewGroup = (DrawViewGroup) findViewById(R.id.coloring_drawview_group);
        mColoringOutline = (ImageView) findViewById(R.id.coloring_outline_view);
        mColoringBackground = (ImageView) findViewById(R.id.coloring_image_view);
        setHomeTouchButtonLock();

        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // An all-zero layout means the root view has no bounds yet, so the margin update
                // is skipped.
                if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                    return;
                }
                updateHomeTouchLockMargin();
            }
        });
    }

    private void init() {
        // Order matters: initPenTool builds the toolbar that setColoringBackgroundMenu uses, and
        // setColoringBackground sets the guide visibility that setColoringBackgroundMenu reads.
        initPenTool();
        initDrawingsCache();
        setColoringBackground();
        setColoringBackgroundMenu();
        setDrawing();

        // If this memo is still being written by an earlier save, the data loaded now may be
        // stale. The watcher waits until isSaving turns false, then reloads and redraws once; a
        // watch that times out first leaves the data loaded now.
        final long savingId = sSavingMemoStatus.getMemoId();
        final boolean isSaving = sSavingMemoStatus.isSaving(savingId);
        if (mDrawingArt.getMemo().getId() == savingId && isSaving) {
            Logd.d(TAG, "[init] load later again...after saving finished.");
            new Watcher().setCondition(new Watcher.IWatcher() {
                @Override
                public void run(boolean isQuit) {
                    // Acts only once the watch has quit; the reload is posted to mHandler so the
                    // entry and views are updated on its thread.
                    if (!isQuit) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final DrawingArtFacade drawingArtFacade = new DrawingArtFacade(ColoringEditorActivity.this);
                            // Only the entry, guide images and drawing are reloaded; the pen tools
                            // and drawings cache from the first init are kept.
                            mDrawingArt = drawingArtFacade.loadDrawingArt(mColoringId);
                            setColoringBackground();
                            setColoringBackgroundMenu();
                            setDrawing();
                            Logd.d(TAG, "[init] load done");
                        }
                    });
                }

                @Override
                public boolean isQuit() {
                    // The watch ends once the saving status no longer reports this memo id as
                    // saving.
                    return !sSavingMemoStatus.isSaving(savingId);
                }
            }).submit();
        }
    }

    private void initPenTool() {
        // The managers are created only when absent, so a repeated call keeps pen settings and
        // undo history, while the toolbar is rebuilt each time.
        if (mPenManager == null) {
            mPenManager = new PenManager();
        }

        if (mUndoRedoManager == null) {
            mUndoRedoManager = new UndoRedoManager();
        }

        // Built with the action bar's themed context because onCreateOptionsMenu places it in the
        // action bar as the custom view.
        mColoringEditorToolbar = new ColoringEditorToolbar(this, getActionBar().getThemedContext());
        mColoringEditorToolbar.setManager(mPenManager, mUndoRedoManager);
        mColoringEditorToolbar.setOnEditorToolbarListener(this);
        mPaletteSet = mColoringEditorToolbar.getPaletteSet();
        mDrawViewGroup.setPenManager(mPenManager, mUndoRedoManager);
        mDrawViewGroup.setColoringMode(true);

        // At each stroke start, pen-type tools add the stroke color to the palette's recent
        // colors, and the toolbar is told of the color for any tool.
        mDrawViewGroup.setOnDrawingEventListener(new DrawViewGroup.OnDrawingEventListener() {
            @Override
            public void onDrawingStart(int color) {
                if (mColoringEditorToolbar.getEditorToolbarSettings().isKindOfPenType()) {
                    mPaletteSet.addRecentlyUsedColor((color));
                }
                if (mColoringEditorToolbar != null) {
                    mColoringEditorToolbar.notifyPaletteSetChanged(color);
                }
            }
        });

        // Only a ColoringRootLayout root offers the intercept hook. On touch-down the toolbar's
        // sub popup is dismissed and that call's result is returned as the intercept decision;
        // other actions return false.
        if ((mRootView != null) && (mRootView instanceof ColoringRootLayout)) {
            ((ColoringRootLayout)mRootView).setOnInterceptTouchEventListener(new ColoringRootLayout.onInterceptTouchEventLisener() {
                @Override
                public boolean onInterceptTouchEvent(MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        return mColoringEditorToolbar.dismissSubPopup();
                    }
                    return false;
                }
            });
        }
    }

    private void initDrawingsCache() {
        // The temp directory for drawings is created if needed and handed to the draw view before
        // any drawing is loaded.
        String tempPath = FileUtils.getColoringDrawingTempPath(getApplicationContext());
        FileUtils.makeDir(new File(tempPath));
        mDrawViewGroup.setCurrentDrawingsPath(tempPath);
    }

    private void setColoringBackground() {
        // Guide visibility is stored per entry under the key from getColoringPreferenceKey and
        // defaults to shown.
        mPreferenceManager = new PreferenceManager(getApplicationContext());
        mIsDisplayBackground = mPreferenceManager.getData(
                getColoringPreferenceKey(mColoringId), true);
        setDisplayGuideImage(mIsDisplayBackground);

        // Three sources for the guide images: both stored file names present means an existing
        // page read from its images folder; otherwise the Intent decides between a raw preload
        // resource and created file paths.
        if (!TextUtils.isEmpty(mDrawingArt.getBackgroundImageFileName())
                && !TextUtils.isEmpty(mDrawingArt.getOutlineImageFileName())) {
            final String coloringImagePath = FileUtils.getCurrentObjectsPath(this, mDrawingArt.getId(), mDrawingArt.getMemo().getIsLocked(), "images");
            // set background image
            File coloringImageFile = new File(FileUtils.makeFilePath(coloringImagePath,
                    mDrawingArt.getBackgroundImageFileName()));
            Bitmap coloringBitmap = BitmapFactory.decodeFile(coloringImageFile.getPath());
            mColoringBackground.setImageBitmap(coloringBitmap);

            // set outline image
            File coloringOutIme = new File(FileUtils.makeFilePath(coloringImagePath,
                    mDrawingArt.getOutlineImageFileName()));
            Bitmap coloringOutBitmap = BitmapFactory.decodeFile(coloringOutIme.getPath());
            mColoringOutline.setImageBitmap(coloringOutBitmap);
        } else {
            final Intent intent = getIntent();
            // Without an Intent no images are set and mIsPreload keeps its earlier value.
            if(intent == null) {
                return;
            }
            mIsPreload = intent.getBooleanExtra("coloring_is_preload", false);
            mIsNewCreated = intent.getBooleanExtra("coloring_is_new_created", false);
            if (mIsPreload) {
                // A missing resource extra falls back to R.raw.coloring_01. The same drawable is
                // then shown as both background and outline.
                mColoringPreloadResId = intent.getIntExtra("coloring_preload_resource_id", R.raw.coloring_01);
                Drawable coloringImg = null;
                try (InputStream is = getResources().openRawResource(mColoringPreloadResId)) {
                    coloringImg = Drawable.createFromStream(is, null);
                } catch (IOException e) {
                    Log.d(TAG, "[setColoringBackground] " + e.getMessage());
                }
                mColoringBackground.setImageDrawable(coloringImg);
                mColoringOutline.setImageDrawable(coloringImg);
            } else {
                mColoringCreatedPath = intent.getStringExtra("coloring_created_file_path");
                // BitmapFactory.decodeFile returns null for a path it cannot read or decode, which
                // leaves the view without an image.
                Bitmap coloringImgBitmap = BitmapFactory.decodeFile(mColoringCreatedPath);
                mColoringBackground.setImageBitmap(coloringImgBitmap);
                mColoringCreatedOutlinePath = intent.getStringExtra("coloring_created_outline_file_path");
                Bitmap coloringOutlineImgBitmap = BitmapFactory.decodeFile(mColoringCreatedOutlinePath);
                mColoringOutline.setImageBitmap(coloringOutlineImgBitmap);
            }
        }
    }

    private void setColoringBackgroundMenu() {
        // The icon starts from the visibility already applied by setColoringBackground; each click
        // flips the icon state and both image views together.
        setColoringBackgroundMenuIcon(mColoringBackground.getVisibility() == View.VISIBLE);
        mColoringEditorToolbar.getColoringGuideButton().setOnClickListener((v) -> {
            boolean isDisplayed = mColoringBackground.getVisibility() == View.VISIBLE;
            setColoringBackgroundMenuIcon(!isDisplayed);
            setDisplayGuideImage(!isDisplayed);
        });
    }

    /**
     * The tooltip and description name the action the next click performs: hide while shown, show
     * while hidden.
     */
    private void setColoringBackgroundMenuIcon(boolean show) {
        View coloringGuideButton = mColoringEditorToolbar.getColoringGuideButton();
        if (show) {
            coloringGuideButton.setActivated(true);
            coloringGuideButton.setTooltipText(getText(R.string.hide_background_image));
            coloringGuideButton.setContentDescription(getText(R.string.hide_background_image));
        } else {
            coloringGuideButton.setActivated(false);
            coloringGuideButton.setTooltipText(getText(R.string.show_background_image));
            coloringGuideButton.setContentDescription(getText(R.string.show_background_image));
        }
    }

    /**
     * Both views always share one visibility, and mColoringBackground's visibility is the state
     * that the guide button, onPause and onSaveButtonSelect read back. INVISIBLE keeps the views'
     * space in the layout.
     */
    private void setDisplayGuideImage(boolean isDisplay) {
        if (isDisplay) {
            mColoringBackground.setVisibility(View.VISIBLE);
            mColoringOutline.setVisibility(View.VISIBLE);
        } else {
            mColoringBackground.setVisibility(View.INVISIBLE);
            mColoringOutline.setVisibility(View.INVISIBLE);
        }
    }

    private void setDrawing() {
        // The drawing file sits in the entry's drawings folder under getDrawingFileName; the
        // memo's lock flag is passed so FileUtils can choose the base folder.
        File drawingFile = null;
        StringBuilder drawingFilePath = new StringBuilder(FileUtils.getCurrentDrawingsPath(this,
                mDrawingArt.getId(), mDrawingArt.getMemo().getIsLocked()));
        drawingFilePath.append(File.separator).append(mDrawingArt.getDrawingFileName());

        drawingFile = mDrawingArt == null ? new File("coloring_dummy") : new File(drawingFilePath.toString());
        // Loaded over a transparent color, and initUndoImage is called only after the bitmap is
        // set so it sees the loaded drawing.
        mDrawViewGroup.setBitmapForColoring(drawingFile, android.R.color.transparent);
        mDrawViewGroup.initUndoImage();
    }

    @Override
    protected void saveBackground() {
        // Runs only while the entry has no stored background, so once a name is set later saves
        // skip the copy; saveOutline has its own guard of the same kind.
        if(!TextUtils.isEmpty(mDrawingArt.getBackgroundImageFileName())) {
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads width, height and MIME type without loading pixels. A type
        // containing jpeg, e.g. image/jpeg, gives .jpg; any other type, including an unknown one,
        // gives .png.
        options.inJustDecodeBounds = true;
        if (mIsPreload) {
            BitmapFactory.decodeResource(getResources(), mColoringPreloadResId, options);
        } else {
            BitmapFactory.decodeFile(mColoringCreatedPath, options);
        }

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        String memeType = options.outMimeType;
        String extension = (memeType != null && memeType.contains("jpeg")) ? ".jpg" : ".png";


        String coloringImagePath = FileUtils.getCurrentObjectsPath(this, mDrawingArt.getId(), mDrawingArt.getMemo().getIsLocked(), "images");
        FileUtils.makeDir(new File(coloringImagePath));
        // A random UUID name keeps files in the shared images folder apart.
        String coloringImageFileName = UUID.randomUUID().toString() + extension;

        File coloringImageFile = new File(coloringImagePath + File.separator + coloringImageFileName);
        // A preload page copies the raw resource as is; a created page is decoded and written
        // again through BitmapUtils.
        if (mIsPreload) {
            FileUtils.copyResourceToFile(this, coloringImageFile, mColoringPreloadResId);
        } else {
            Bitmap loadColoringImageFromLocationBitmap = BitmapFactory.decodeFile(mColoringCreatedPath);
            BitmapUtils.saveBitmapToFile(coloringImageFile, loadColoringImageFromLocationBitmap);
        }

        mDrawingArt.setBackgroundImageFile(coloringImageFileName);
        // The recorded size is the source image's, taken from the bounds decode above.
        mDrawingArt.getBackgroundImageObject().setWidth(imageWidth);
        mDrawingArt.getBackgroundImageObject().setHeight(imageHeight);
        saveOutline();
    }

    protected void saveOutline() {
        // Skipped once the outline has a file name. For a preload page the outline is a second
        // copy of the same resource as the background.
        if (!TextUtils.isEmpty(mDrawingArt.getOutlineImageObject().getFileName())) {
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (mIsPreload) {
            BitmapFactory.decodeResource(getResources(), mColoringPreloadResId, options);
        } else {
            BitmapFactory.decodeFile(mColoringCreatedOutlinePath, options);
        }

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        String memeType = options.outMimeType;
        String extension = (memeType != null && memeType.contains("jpeg")) ? ".jpg" : ".png";

        String coloringOutlineImagePath = FileUtils.getCurrentObjectsPath(this, mDrawingArt.getId(), mDrawingArt.getMemo().getIsLocked(), "images");
        FileUtils.makeDir(new File(coloringOutlineImagePath));
        String coloringOutlineImageFileName = FileUtils.createRandomUUIDFileNameWithExtention(extension);
        File coloringOutlineImageFile = new File(FileUtils.makeFilePath(coloringOutlineImagePath, coloringOutlineImageFileName));
        if (mIsPreload) {
            FileUtils.copyResourceToFile(this, coloringOutlineImageFile, mColoringPreloadResId);
        } else {
            Bitmap loadColoringOutlineImageFromLocationBitmap = BitmapFactory.decodeFile(mColoringCreatedOutlinePath);
            BitmapUtils.saveBitmapToFile(coloringOutlineImageFile, loadColoringOutlineImageFromLocationBitmap);
        }
        mDrawingArt.setOutlineImageFile(coloringOutlineImageFileName);
        mDrawingArt.getOutlineImageObject().setWidth(imageWidth);
        mDrawingArt.getOutlineImageObject().setHeight(imageHeight);
    }

    private void setRedoMenuEnable() {
        // When the toolbar shows both its own undo and redo buttons, the menu items are hidden; if
        // either toolbar button is not visible, both menu items are shown.
        if (mColoringEditorToolbar.getRedoButton().getVisibility() == View.VISIBLE && mColoringEditorToolbar.getUndoButton().getVisibility() == View.VISIBLE) {
            mRedoMenuItem.setVisible(false);
            mUndomenuItem.setVisible(false);
        } else {
            mRedoMenuItem.setVisible(true);
            mUndomenuItem.setVisible(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getActionBar();
        // The toolbar fills the action bar's width as its custom view, and zero content insets on
        // the parent Toolbar remove the default start gap.
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        actionBar.setCustomView(mColoringEditorToolbar, params);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsRelative(0, 0);
        getMenuInflater().inflate(R.menu.coloring_main, menu);

        // The undo and redo items are looked up only the first time the menu is built, and those
        // references are kept afterwards.
        if (mRedoMenuItem == null) {
            mRedoMenuItem =  menu.findItem(R.id.redo);
            mUndomenuItem = menu.findItem(R.id.undo);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                showShareDialog();
                break;
            case R.id.delete:
                showDeleteDialog(R.string.coloring_page);
                break;
            case R.id.undo:
                // After undo or redo each item is enabled only while its history is non-empty;
                // e.g. undoing the only step gives undo size 0, which disables undo, while a redo
                // size of 1 enables redo.
                mUndoRedoManager.undo();
                setRedoUndoEnable(mUndoRedoManager.getUndoHistorySize(), mUndomenuItem);
                setRedoUndoEnable(mUndoRedoManager.getRedoHistorySize(), mRedoMenuItem);
                break;
            case R.id.redo:
                mUndoRedoManager.redo();
                setRedoUndoEnable(mUndoRedoManager.getUndoHistorySize(), mUndomenuItem);
                setRedoUndoEnable(mUndoRedoManager.getRedoHistorySize(), mRedoMenuItem);
                break;
            case R.id.restore:
                // The memo moves back to the default coloring category and the trash flag is
                // cleared, so the next menu preparation shows share instead of restore.
                MainProcessing main = new MainProcessing(this);
                ArrayList<Memo> memoList = new ArrayList<>();
                long toCategoryId = CategoryUtils.getDefaultCategoryId(getApplicationContext(), getDefaultCategory());
                Memo memo = mDrawingArt.getMemo();
                memoList.add(memo);
                main.moveMemo(memoList, toCategoryId, null);
                mIsTrashCategory = false;
                break;
            case R.id.swith_pen_mode:
                switchPenMode();
                ((ColoringRootLayout) mRootView).getDrawingMode();
                mDrawViewGroup.getDrawingMode();
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Enabled exactly when the given history size is non-zero.
     */
    private void setRedoUndoEnable(int UndoRedoListSize, MenuItem item) {
        if(UndoRedoListSize == 0) {
            item.setEnabled(false);
        } else {
            item.setEnabled(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setRedoMenuEnable();

        // History-based enabling is applied only while the undo item is visible.
        if(mUndomenuItem.isVisible()) {
            setRedoUndoEnable(mUndoRedoManager.getUndoHistorySize(), mUndomenuItem);
            setRedoUndoEnable(mUndoRedoManager.getRedoHistorySize(), mRedoMenuItem);
        }

        menu.findItem(R.id.restore).setVisible(mIsTrashCategory);
        menu.findItem(R.id.share).setVisible(!mIsTrashCategory);

        // A new page with no recorded edit has delete, share and restore disabled; any other page
        // has all three enabled.
        if(mIsNew && !mUndoRedoManager.isEditStarted()) {
            menu.findItem(R.id.delete).setEnabled(false);
            menu.findItem(R.id.share).setEnabled(false);
            menu.findItem(R.id.restore).setEnabled(false);
        } else {
            menu.findItem(R.id.delete).setEnabled(true);
            menu.findItem(R.id.share).setEnabled(true);
            menu.findItem(R.id.restore).setEnabled(true);
        }

        // The pen-mode item appears only on pen-capable devices when not on display id 4; its
        // title offers the opposite of the current pen-only setting.
        if (SystemPropertyInfoUtils.isPenSupported(getApplicationContext()) &&
                getDisplay().getDisplayId() != 4) {
          menu.findItem(R.id.swith_pen_mode).setVisible(true);
          boolean isPenMode = DeviceInfoUtils.isEnableDrawWithOnlyPen(this);
          String title = getString(isPenMode ? R.string.sp_penmode_off : R.string.sp_penmode_on);
          menu.findItem(R.id.swith_pen_mode).setTitle(title);
        } else {
          menu.findItem(R.id.swith_pen_mode).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPenButtonSelect() {
    }

    @Override
    public void onUndoButtonSelect() {
    }

    @Override
    public void onRedoButtonSelect() {
    }

    /**
     * Clears the drawing view, passing true to DrawViewGroup.clear.
     */
    @Override
    public void onClearAllSelect() {
        mDrawViewGroup.clear(true);
    }

    @Override
    public void onFavoriteButtonSelect() {
    }

    @Override
    public void onShareButtonSelect() {
    }

    @Override
    public void onSaveButtonSelect() {
        // A changed guide visibility is written to preferences and counts as an edit, so a new
        // page whose only change is hiding the guide is not treated as empty.
        if(mIsDisplayBackground != (mColoringBackground.getVisibility() == View.VISIBLE)
                && mPreferenceManager != null) {
            mPreferenceManager.putData(getColoringPreferenceKey(mColoringId),
                    mColoringBackground.getVisibility() == View.VISIBLE);
            mUndoRedoManager.setEditStarted(true);
        }

        // An empty page is saved with a two-flag SaveTask even if one already exists; a non-empty
        // page starts a save only when none exists. In both cases the gallery dialog is shown
        // instead while its preference for that case is unset.
        if (isEmptyColoring()) {
            if (!existSaveAtGalleryPref(true)) {
                showSaveAtGalleryDialog(true);
                return;
            }

            mSaveTask = new DrawingArtActivity.SaveTask(true, true);
            mSaveTask.execute();
            return;
        } else {
            if (!existSaveAtGalleryPref(false)) {
                showSaveAtGalleryDialog(false);
                return;
            }
            if (mSaveTask != null) {
                return;
            }
            mSaveTask = new DrawingArtActivity.SaveTask(true);
            mSaveTask.execute();
        }
    }

    @Override
    public void onConvertFontButtonSelect() {
    }

    @Override
    public void onConvertFontLassoButtonSelect() {
    }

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
    public void onEraserButtonSelect() {
    }

    @Override
    public void onScratchEraserButtonSelect() {
    }

    @Override
    public void onTextButtonSelect(boolean isLassoMode) {
    }

    @Override
    public void onBackPressed() {
        // An untouched new page is not saved: the activity closes, first opening the coloring
        // design screen.
        if(isEmptyColoring()) {
            if(mIsNewCreated || mIsNew) {
                MainUtils.startColoringDesignActivity(this);
            }
            finish();
            return;
        }

        if (!existSaveAtGalleryPref(false)) {
            showSaveAtGalleryDialog(false);
            return;
        }

        // The first back press starts a save and returns; a later press reaches super only once
        // that task is neither pending nor running, so presses during a save do nothing.
        if(mSaveTask == null) {
            mSaveTask = new DrawingArtActivity.SaveTask(true);
            mSaveTask.execute();
            return;
        } else if (mSaveTask.getStatus() != AsyncTask.Status.RUNNING && mSaveTask.getStatus() != AsyncTask.Status.PENDING) {
            super.onBackPressed();
        }
    }

    @Override
    public void onMenuClick() {
    }

    @Override
    protected void onPause() {
        Logd.d(TAG, "[LifeCycle][onPause]");
        // Same guide-visibility persistence as in onSaveButtonSelect, so leaving the screen also
        // keeps the choice and marks the page edited.
        if (mIsDisplayBackground != (mColoringBackground.getVisibility() == View.VISIBLE)
                && mPreferenceManager != null) {
            mPreferenceManager.putData(getColoringPreferenceKey(mColoringId),
                    mColoringBackground.getVisibility() == View.VISIBLE);
            mUndoRedoManager.setEditStarted(true);
        }

        // Open pen tool popups are closed before the activity pauses.
        if (mColoringEditorToolbar != null) {
            mColoringEditorToolbar.dismissPentoolManager();
        }

        super.onPause();
    }

    /**
     * A page counts as empty only if it is new, here or by the Intent flag, and no edit was
     * recorded; existing pages are never empty.
     */
    private boolean isEmptyColoring() {
        if(!(mIsNew || mIsNewCreated)) {
            return false;
        }
        return !mUndoRedoManager.isEditStarted();
    }

    @Override
    protected ViewGroup getDrawRootView() {
        return mDrawViewWrapper;
    }

    /**
     * E.g. id 42 gives pref_coloring_background_display_state_42.
     */
    private String getColoringPreferenceKey(long coloringId) {
        return String.format("%s_%d",
                "pref_coloring_background_display_state", coloringId);
    }

    /**
     * Switches the toolbar to the eraser, as requested through the pen-button listener.
     */
    @Override
    public void changeToEraserTool() {
        mColoringEditorToolbar.selectEraser();
    }

    // Restores the pen after the pen button switched to the eraser
    @Override
    public void returnToLastSelectedTool() {
        Log.d(TAG, "returnToLastSelectedTool_mLastSelectedTool:"+mLastSelectedTool);
        if (mLastSelectedTool == ToolBarConfig.NORMAL_PEN) {
            mColoringEditorToolbar.selectPen();
        }
    }
    @Override
    public void clearSelectors() {
        mColoringEditorToolbar.disposeSelectors();
    }

    @Override
    public void setLastSelectedTool() {
        // Captured before an eraser switch so returnToLastSelectedTool can tell whether to go back
        // to the pen.
        mLastSelectedTool = mColoringEditorToolbar.getButtonSelected();
        Log.d(TAG, "setLastSelectedTool_mLastSelectedTool:"+mLastSelectedTool);
    }

    @Override
    public int getLastSelectedTool() {
        return mLastSelectedTool;
    }

    @Override
    public boolean isDrawing() {
        // True while a touch is down in the draw view.
        return mDrawViewGroup.isTouchDowned();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On touch-up, a pending tool change leaves the eraser for the last tool, but only when
        // the eraser is selected now and was not the tool before the switch.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if ((mColoringEditorToolbar.getButtonSelected() == ToolBarConfig.ERASER) && (mLastSelectedTool != ToolBarConfig.ERASER)
                    && mNeedToChangeTool) {
                returnToLastSelectedTool();
                mNeedToChangeTool = false;
            }
        }
        // Every touch event closes an open sub popup before normal dispatch.
        if (mColoringEditorToolbar != null) {
            mColoringEditorToolbar.dismissSubPopup();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void needToChangeTool() {
        mNeedToChangeTool = true;
        // The draw view is also flagged through setChangeTool.
        mDrawViewGroup.setChangeTool(true);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (mColoringEditorToolbar != null) {
            mColoringEditorToolbar.dismissPentoolManager();
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        final int action = event.getAction();
        Log.d(TAG,"action : " + action);
        // Pen button handling is skipped while tool 8 is selected
        if (mColoringEditorToolbar.getButtonSelected() == ToolBarConfig.TEXT) {
            return super.onGenericMotionEvent(event);
        }
        // If tool type is pen
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            // A press records its time and starts long-press checking; a release compares against
            // it. E.g. press at 1000 and release at 1900 gives 900, above 800, so the eraser
            // starts; release at 1500 gives 500 and the long press is cancelled.
            if (action == MotionEvent.ACTION_BUTTON_PRESS) {
                mPenButtonPressTime = event.getEventTime();
                mPenButtonController.checkForLongPress(action);
            } else if (action == MotionEvent.ACTION_BUTTON_RELEASE) {
                mPenButtonReleaseTime = event.getEventTime();
                // Released after a long press: switch to the eraser
                if (mPenButtonReleaseTime - mPenButtonPressTime > 800L) {
                    mPenButtonController.startEraser(action);
                } else {
                    // else, cancel the long press
                    mPenButtonController.cancelLongPress();
                }
            }

        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ((ColoringRootLayout) mRootView).resetZoom();
        showPenUnusableToast();
    }

    @Override
    protected String getDefaultCategory() {
        // Category name used by loadColoring and by restore to find the default category id.
        return "Coloring book";
    }

    @Override
    protected int getDirStringId() {
        return R.string.coloring_directory;
    }

    @Override
    protected int getFeatureNameStringId() {
        return R.string.coloring;
    }
}
