/*
 * Base activity for editing one DrawingArt memo. It stops at startup when storage is unavailable,
 * floats a home-touch lock toggle over the decor view, and saves, shares, trashes or deletes the
 * drawing. Subclasses supply the root view to capture, the background save, the default category
 * and the string ids. Saving runs through SaveTask: onPreExecute captures bitmaps on the UI
 * thread, doInBackground writes the drawing, background, thumbnail and then the record, and
 * onPostExecute shows a toast and then either finishes or clears mSaveTask. onPause starts such a
 * save whenever none is pending and the activity is not on a desktop display. The static
 * sSavingMemoStatus records which memo is being saved.
 */
package com.lge.qmemoplus.ui.editor.coloring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.widget.CheckBoxForCheckingVisibility;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DrawingArtFacade;
import com.lge.qmemoplus.database.entity.DrawingArt;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.common.GestureNavigationManager;
import com.lge.qmemoplus.ui.dialog.ExportShareDialog;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.SDCardEjectReceiver;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import com.lge.systemservice.core.OneHandOperationManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The lifecycle and save code here reads mDrawViewGroup, mDrawingArt, mUndoRedoManager and
 * mRootView without null checks, so a subclass must set them before onPostCreate, onPause and
 * onDestroy run.
 */
public abstract class DrawingArtActivity extends Activity {
    public static final String TAG = DrawingArtActivity.class.getSimpleName();
    protected DrawViewGroup mDrawViewGroup;
    protected DrawingArt mDrawingArt;
    /**
     * Read only in SaveTask.onPostExecute, where a true value suppresses the "deleted" toast.
     */
    protected boolean mIsNew;
    /**
     * Set by the delete dialog when the memo is already in Trash; it makes a finishing SaveTask
     * delete the record instead of writing files.
     */
    protected boolean mIsDeleted = false;
    /**
     * Set by the delete dialog for a memo outside Trash. A SaveTask then persists the new category
     * even when nothing was edited.
     */
    protected boolean mIsMoveToTrash = false;
    /**
     * Computed once in onPostCreate from the memo's category, after the subclass has loaded
     * mDrawingArt.
     */
    protected boolean mIsTrashCategory = false;
    protected UndoRedoManager mUndoRedoManager;
    protected RelativeLayout mRootView;
    protected ProgressBar mProgressBar;
    /**
     * Non-null while a save is pending; onPause starts no second task while it is set. A
     * non-finishing task resets it in onPostExecute.
     */
    protected SaveTask mSaveTask;
    /**
     * Filled in onPreExecute only for a finishing save with the gallery preference on, so the
     * worker thread does not have to read views. saveAtGallery consumes it and sets it back to
     * null.
     */
    private Bitmap mGalleryBitmap;
    protected CheckBoxForCheckingVisibility mHomeTouchLockButton;
    /**
     * Flipped by each click on the lock toggle and overwritten by switchPenMode.
     */
    protected boolean mSavedHomeTouchLockButtonStatus = true;
    /**
     * Created once and reused, so repeated presses change the text of one toast instead of queuing
     * new ones.
     */
    protected Toast mToastForHomeTouchButtonsLock;
    protected GestureNavigationManager mGestureNavigationManager;

    protected SDCardEjectReceiver mSDCardEjectReceiver;
    /**
     * Static, so every editor instance shares it. It holds a single memo id and a saving flag, set
     * in onPreExecute and cleared in onPostExecute.
     */
    protected static SavingStatus sSavingMemoStatus = new SavingStatus();

    /**
     * May stay null; the lock listener calls it only when it is set.
     */
    OneHandOperationManager mOneHandManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage is checked before anything else. On failure the activity finishes and returns
        // early, so the SD-card receiver is never registered.
        if (!isStorageAvailable()) {
            finish();
            return;
        }
        // The threshold and any dialog come from StorageUtils. Its return value is ignored, and
        // onCreate carries on either way.
        StorageUtils.isStorageFullAndShowDialogFinish(102400, this);
        setSDCardEjectControl();
        setOverflowButtonDesc();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, which is expected to have loaded mDrawingArt,
        // because isTrashCategory dereferences it.
        mIsTrashCategory = isTrashCategory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so the listener only lives while
        // the activity is in the foreground.
        registerDisplayChangedListener();
        if (mGestureNavigationManager != null) {
            mGestureNavigationManager.checkDisalbeGestureNavNeed();
        }
        CommonUtils.updateSystemUiVisibility(this);
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // One-shot listener. It removes itself on the first pre-draw, when the decor view has been
        // laid out, and recomputes the lock button margins. Returning false cancels that one
        // frame.
        decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                updateHomeTouchLockMargin();
                return false;
            }
        });
    }

    /**
     * Returns false when no Trash category exists (id -1); otherwise it compares the memo's
     * category id with Trash's id.
     */
    private boolean isTrashCategory() {
        long categoryId = CategoryUtils.getDefaultCategoryId(getApplicationContext(), "Trash");
        if (categoryId == -1) {
            return false;
        }
        return mDrawingArt.getMemo().getCategoryId() == categoryId;
    }

    /**
     * Searches the decor view for a view whose content description equals the overflow description
     * and gives it the same text as a tooltip. It retries on every global layout because the
     * overflow button may not exist at first.
     */
    protected void setOverflowButtonDesc() {
        final String overflowDescription = getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        ViewTreeObserver vto = decorView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int mCallCount = 0;

            @Override
            public void onGlobalLayout() {
                // Once more than ten layouts have passed, the listener is removed, so the search
                // stops even if no match appears. The current call still runs.
                if (mCallCount > 10) {
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                mCallCount++;
                ArrayList<View> outViews = new ArrayList<View>();
                decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                Log.d(TAG, "[setOverflowButtonDesc] onGlobalLayout " + mCallCount + " overflow Desc " + overflowDescription);
                if (outViews.isEmpty()) {
                    return;
                }
                // Only the first match gets the tooltip. The listener is then removed.
                outViews.get(0).setTooltipText(overflowDescription);
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private boolean isStorageAvailable() {
        if (!StorageUtils.isAvailableStorage()) {
            Log.d(TAG, "[onCreate] is not AvailableStorage");
            Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Unregistered and cleared in onDestroy.
     */
    private void setSDCardEjectControl() {
        mSDCardEjectReceiver = new SDCardEjectReceiver();
        registerReceiver(mSDCardEjectReceiver, mSDCardEjectReceiver.getIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // isFinishing() is passed along, so a save started while leaving ends with finish().
        // Otherwise the task clears mSaveTask, and the next pause can save again. Nothing is
        // started on a desktop display or while a task is pending.
        if (mSaveTask == null && !DeviceInfoUtils.isRunningOnDesktopDisplay(this)) {
            mSaveTask = new SaveTask(isFinishing());
            mSaveTask.execute();
        }

        // Called with false on every pause, paired with unregistering the display listener that
        // onResume registered.
        DeviceInfoUtils.disableSwipeInGestureHome(getApplicationContext(), false);
        unRegisterDisplayChangedListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the toggle is checked, unchecking it fires
        // mOnHomeTouchLockButtonCheckedChangeListener. That listener restores gesture navigation
        // and clears the lock state before the activity goes away.
        if (mHomeTouchLockButton != null) {
            mHomeTouchLockButton.setChecked(false);
        }
        // Called without a null check; subclasses must have created mDrawViewGroup.
        mDrawViewGroup.dispose();

        if (mSDCardEjectReceiver != null) {
            unregisterReceiver(mSDCardEjectReceiver);
            mSDCardEjectReceiver = null;
        }
    }

    /**
     * Idempotent: after the first call the existing button is kept. The button is inflated without
     * a parent and added straight to the decor view, so it floats above the content; setZ(1f)
     * keeps it above siblings at elevation 0.
     */
    protected void setHomeTouchButtonLock() {
        if (mHomeTouchLockButton != null) {
            return;
        }
        mHomeTouchLockButton =
                (CheckBoxForCheckingVisibility) (LayoutInflater.from(this).inflate(R.layout.button_toggle_home_touch, null));
        mHomeTouchLockButton.setVisibility(View.VISIBLE);
        mHomeTouchLockButton.setClickable(true);
        mHomeTouchLockButton.setOnClickListener(mHomeLockButtonClickListner);
        mHomeTouchLockButton.setOnCheckedChangeListener(mOnHomeTouchLockButtonCheckedChangeListener);
        // Runs before addView, while the button has no layout params yet, so
        // updateHomeTouchLockMargin creates bottom-gravity FrameLayout params for it.
        updateHomeTouchLockMargin();
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(mHomeTouchLockButton);
        mHomeTouchLockButton.setZ(1f);
    }

    protected void updateHomeTouchLockMargin() {
        if (mHomeTouchLockButton == null) {
            return;
        }
        Context context = DeviceInfoUtils.createDisplayContext(this);
        int displayId = getDisplay().getDisplayId();
        // For display id 4 the activity itself becomes the context, so rotation is read from the
        // activity's display instead of the helper-created context.
        if (displayId == 4) {
            context = this;
        }
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) mHomeTouchLockButton.getLayoutParams();
        // A null value means the button has never been laid out with params; bottom gravity
        // anchors it before the margins are applied.
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
        }

        View parent = getWindow().getDecorView();
        int startMargin = 0;
        int naviSizeForStartMargin =
                DeviceInfoUtils.getNaviBarHeightForStartMargin(this, parent);
        // startMargin is always 0, so both side margins equal the navigation-bar size that
        // DeviceInfoUtils reports, which keeps the button horizontally symmetric.
        int marginStart = startMargin + naviSizeForStartMargin;
        params.setMarginStart(marginStart);
        params.setMarginEnd(marginStart);

        int naviSizeForBottomMargin =
                DeviceInfoUtils.getNaviBarHeightForBottomMargin(this, rotation, parent);
        int bottomMargin =
                getResources()
                        .getDimensionPixelSize(R.dimen.home_touch_lock_button_bottom_margin);
        // The resource margin plus the navigation-bar size. For example, a 40px dimension with a
        // 96px bar gives 136px; with no bar it stays 40px.
        params.bottomMargin = bottomMargin + naviSizeForBottomMargin;

        mHomeTouchLockButton.setLayoutParams(params);
        Logd.d(TAG, "[updateHomeTouchLockMargin] startMargin : " + startMargin +
                ", naviSizeForStartMargin : " + naviSizeForStartMargin + ", bottomMargin : " +
                bottomMargin + ", naviSizeForBottomMargin : " + naviSizeForBottomMargin +
                ", rotation : " + rotation);
    }

    /**
     * Tracks its own saved status, but picks the toast text from isChecked() at click time, so the
     * message follows the checkbox and not the flipped boolean.
     */
    private View.OnClickListener mHomeLockButtonClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mSavedHomeTouchLockButtonStatus = !mSavedHomeTouchLockButtonStatus;
            Logd.d(TAG, "[onClick] mSavedHomeTouchLockButtonStatus : "
                    + mSavedHomeTouchLockButtonStatus);
            if (mToastForHomeTouchButtonsLock == null) {
                mToastForHomeTouchButtonsLock =
                        Toast.makeText(DrawingArtActivity.this,
                                R.string.sp_home_touch_buttons_locked, Toast.LENGTH_SHORT);
            }
            mToastForHomeTouchButtonsLock.setText(mHomeTouchLockButton.isChecked() ?
                    R.string.sp_home_touch_buttons_locked :
                    R.string.sp_home_touch_buttons_unlocked);
            mToastForHomeTouchButtonsLock.show();
        }
    };

    /**
     * Checked disables gesture navigation with mode 3 and acquires the one-hand block; unchecked
     * passes mode 2 and releases it. The one-hand calls sit inside the gesture-manager null check,
     * so they are skipped when that manager is absent. Acquire and release use the same tag string
     * and must stay matched.
     */
    protected CompoundButton.OnCheckedChangeListener mOnHomeTouchLockButtonCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    Logd.d(TAG, "[onCheckedChanged] checked : " + checked);
                    if (mGestureNavigationManager != null) {
                        if (checked) {
                            mGestureNavigationManager
                                    .disableGestureNavigation(3);
                            if (mOneHandManager != null) {
                                mOneHandManager.acquireBlock("DrawingArtEditor");
                            }
                        } else {
                            mGestureNavigationManager
                                    .disableGestureNavigation(2);
                            if (mOneHandManager != null) {
                                mOneHandManager.releaseBlock("DrawingArtEditor");
                            }
                        }
                    }
                    // Applied on every change, whether or not a gesture manager exists, through
                    // the status bar service.
                    DeviceInfoUtils.setHomeTouchButtonsLockState(getApplicationContext(), getWindow(),
                            (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE), checked);

                    // Margins are recomputed because locking can change the navigation-bar size
                    // that DeviceInfoUtils reports.
                    updateHomeTouchLockMargin();
                }

            };

    /**
     * While locked, navigation-bar keys are consumed. The down event switches the button to its
     * "selected" drawable as press feedback.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mHomeTouchLockButton != null && mHomeTouchLockButton.isChecked()
                && DeviceInfoUtils.isNavigationBarKey(keyCode)) {
            mHomeTouchLockButton.setButtonDrawable(R.drawable.checkbox_home_touch_buttons_lock_selected);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The matching up event restores the normal drawable and shows the "locked" toast.
        // Together with onKeyDown this swallows the whole key press.
        if (mHomeTouchLockButton != null && mHomeTouchLockButton.isChecked()
                && DeviceInfoUtils.isNavigationBarKey(keyCode)) {
            mHomeTouchLockButton.setButtonDrawable(R.drawable.checkbox_home_touch_buttons_lock);
            if (mToastForHomeTouchButtonsLock == null) {
                mToastForHomeTouchButtonsLock =
                        Toast.makeText(this, R.string.sp_home_touch_buttons_locked,
                                Toast.LENGTH_SHORT);
            }
            mToastForHomeTouchButtonsLock.show();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Category name passed to CategoryUtils when the export dialog opens from the share menu.
     */
    protected abstract String getDefaultCategory();

    /**
     * Writes the DrawingArt record. SaveTask calls it last, so the record names files that are
     * already on disk.
     */
    protected void save() {
        new DrawingArtFacade(this).updateDrawingArt(mDrawingArt);
    }

    protected void delete() {
        new DrawingArtFacade(this).deleteDrawingArt(mDrawingArt);
    }

    /**
     * Called on the SaveTask worker thread, after the drawing file and before the thumbnail.
     */
    protected abstract void saveBackground();

    /**
     * Source view for thumbnails, gallery copies and shared images.
     */
    protected abstract ViewGroup getDrawRootView();

    /**
     * Runs on the worker thread. An existing file name is reused, so later saves overwrite the
     * same PNG; a random UUID name is used only when none is set yet. The bitmap is recycled here,
     * so callers must not touch it afterwards.
     */
    protected void saveDrawing(Bitmap bitmap) {
        final String path = FileUtils.getCurrentDrawingsPath(this, mDrawingArt.getId(),
                mDrawingArt.getMemo().getIsLocked());
        FileUtils.makeDir(new File(path));
        String fileName;
        if (TextUtils.isEmpty(mDrawingArt.getDrawingFileName())) {
            fileName = UUID.randomUUID().toString() + ".png";
        } else {
            fileName = mDrawingArt.getDrawingFileName();
        }
        BitmapUtils.saveBitmapToFile(new File(path + File.separator + fileName), bitmap);
        mDrawingArt.setDrawingFile(fileName);
        bitmap.recycle();
    }

    /**
     * Copies the drawing cache because destroyDrawingCache releases the cache bitmap immediately
     * afterwards. SaveTask and ShareTask call it from onPreExecute on the UI thread.
     */
    public Bitmap getThumbnailCache() {
        getDrawRootView().setDrawingCacheEnabled(true);
        getDrawRootView().buildDrawingCache(true);
        Bitmap cache = getDrawRootView().getDrawingCache();
        Bitmap result = cache.copy(cache.getConfig(), false);
        getDrawRootView().setDrawingCacheEnabled(false);
        getDrawRootView().destroyDrawingCache();
        return result;
    }

    /**
     * When bitmap is null, it renders the root view with its width capped at getRealDeviceMinSize.
     * For example, a 1440px-wide view with a 1080px minimum gives a 1080px-wide bitmap at the
     * view's full height. A non-null bitmap is copied instead.
     */
    protected void saveThumbnail(Bitmap bitmap) {
        Bitmap thumbnail;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(
                    getDrawRootView().getWidth() > DeviceInfoUtils
                            .getRealDeviceMinSize(this)
                            ? DeviceInfoUtils.getRealDeviceMinSize(this)
                            : getDrawRootView().getWidth(),
                    getDrawRootView()
                            .getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            getDrawRootView().draw(canvas);
            thumbnail = bitmap;
        } else {
            thumbnail = Bitmap.createBitmap(bitmap);
        }
        final String path = FileUtils.getCurrentObjectsPath(this,
                mDrawingArt.getId(), mDrawingArt.getMemo().getIsLocked(), "images");

        FileUtils.makeDir(new File(path));
        // Unlike the drawing, the thumbnail gets a fresh UUID name on every save, and the previous
        // file is deleted first, so exactly one thumbnail file per save remains referenced.
        String fileName = UUID.randomUUID().toString() + ".png";
        if (!TextUtils.isEmpty(mDrawingArt.getThumbnailFileName())) {
            FileUtils.deleteFileAvoidEBUSY(
                    new File(path + File.separator + mDrawingArt.getThumbnailFileName()));
        }
        BitmapUtils.saveBitmapToFile(new File(path + File.separator + fileName), thumbnail);
        mDrawingArt.setThumbnail(fileName);
        // Both the input and the copy are recycled; the caller's bitmap is unusable after this
        // call.
        bitmap.recycle();
        thumbnail.recycle();
    }

    /**
     * Each constructor reads mUndoRedoManager.isEditStarted() once, so mIsDirty reflects the edit
     * state when the task was created, not when it runs.
     */
    protected class SaveTask extends AsyncTask<Void, Void, Void> {
        private boolean mIsFinish;
        private boolean mIsDirty;
        private Bitmap mBitmapDrawing;
        private Bitmap mBitmapThumbnail;
        /**
         * Toast shown after a save that had something to write, unless a listener or the trash
         * case overrides it.
         */
        private int mPostToastMsgStrId = -1;
        private OnSaveTaskListener mSaveTaskListener;
        /**
         * True forces the full write path even when nothing was edited; the share-as-file and
         * gallery-dialog paths use it.
         */
        private boolean mIsEmptyColoringSave;

        SaveTask(boolean finish) {
            mIsFinish = finish;
            mIsDirty = mUndoRedoManager.isEditStarted();
            mPostToastMsgStrId = R.string.saved;
            mIsEmptyColoringSave = false;
        }

        /**
         * Used by the delete dialog, which passes either the "deleted" or the "moved to trash"
         * string.
         */
        SaveTask(boolean finish, int postToastMsgId) {
            mIsFinish = finish;
            mIsDirty = mUndoRedoManager.isEditStarted();
            mPostToastMsgStrId = postToastMsgId;
            mIsEmptyColoringSave = false;
        }

        SaveTask(boolean finish, boolean isEmptyColoringSave) {
            mIsFinish = finish;
            mIsDirty = mUndoRedoManager.isEditStarted();
            mPostToastMsgStrId = R.string.saved;
            mIsEmptyColoringSave = isEmptyColoringSave;
        }

        /**
         * A set listener suppresses the save toast and is called once on the UI thread after the
         * task ends.
         */
        public void setOnSaveTaskListener(OnSaveTaskListener listener) {
            mSaveTaskListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread, so the bitmaps are captured here from the views rather
            // than in doInBackground. With nothing to save, it skips the saving status, the
            // capture and the progress bar.
            if (!mIsDirty && !mIsEmptyColoringSave) {
                return;
            }
            Logd.d(TAG, "[SaveTask] [onPreExecute]");
            // Marks this memo as being saved in the shared static status, so other code can check
            // it through isSaving(id).
            sSavingMemoStatus.setMemoId(mDrawingArt.getMemo().getId()).setSaving(true);
            mBitmapThumbnail = getThumbnailCache();
            mBitmapDrawing = mDrawViewGroup.getBitmap();
            // The gallery copy is captured now, on the UI thread, because saveAtGallery runs later
            // on the worker thread.
            if (mIsFinish && enableSaveAtGalleryPref()) {
                mGalleryBitmap = getThumbnailCache();
            }
            // The progress bar also makes the window untouchable, so the drawing cannot change
            // while files are written.
            showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Logd.d(TAG, "[SaveTask] [doInBackground]");
            // Permanent delete happens only on a finishing task. It returns before any file write,
            // and the delete dialog has already cleared the edit flag, so mIsDirty is false here.
            if (mIsDeleted && mIsFinish) {
                delete();
                return null;
            }
            if (!mIsMoveToTrash && !mIsDirty && !mIsEmptyColoringSave) {
                return null;
            }
            // A trash move without edits saves only the record, which carries the new Trash
            // category. Any edit or forced save takes the full path.
            if (mIsMoveToTrash && !mIsDirty) {
                save();
            } else {
                saveDrawing(mBitmapDrawing);
                saveBackground();
                saveThumbnail(mBitmapThumbnail);
                // memo should be saved at last.
                save();
                // Gallery export only happens when leaving with the preference on, which matches
                // the bitmap captured in onPreExecute.
                if (mIsFinish && enableSaveAtGalleryPref()) {
                    saveAtGallery();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Logd.d(TAG, "[SaveTask] [onPostExecute]");
            // Cleared in every case, including the paths where onPreExecute never set it.
            sSavingMemoStatus.setMemoId(mDrawingArt.getMemo().getId()).setSaving(false);
            super.onPostExecute(result);
            // No progress bar was shown on this path, so none is dismissed. A toast appears only
            // for deleting an existing memo or for a trash move.
            if (!mIsDirty && !mIsEmptyColoringSave) {
                if (mIsDeleted && !mIsNew) {
                    Toast.makeText(DrawingArtActivity.this, R.string.deleted, Toast.LENGTH_SHORT)
                            .show();
                } else if (mIsMoveToTrash) {
                    Toast.makeText(DrawingArtActivity.this, R.string.moved_to_trash,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                dismissProgressBar();
                if (mSaveTaskListener == null) {
                    if (mIsMoveToTrash) {
                        Toast.makeText(DrawingArtActivity.this, R.string.moved_to_trash,
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(DrawingArtActivity.this, mPostToastMsgStrId, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
            // The listener fires once and is dropped, so a reused reference cannot call it twice.
            if (mSaveTaskListener != null) {
                mSaveTaskListener.saveFinish();
                mSaveTaskListener = null;
            }
            // A finishing task ends the activity and leaves mSaveTask set, so onPause starts no
            // further save. Otherwise the field is cleared so a later pause can save.
            if (mIsFinish) {
                finish();
            } else {
                mSaveTask = null;
            }
        }
    }

    public interface OnSaveTaskListener {
        void saveFinish();
    }

    /**
     * Captures the root view on the UI thread, writes it in the background to this memo's share
     * directory, and turns the result into a FileProvider URI for an ACTION_SEND chooser. No save
     * of the memo happens first.
     */
    protected class ShareTask extends AsyncTask<Void, Void, Void> {
        private Uri mUri;
        private Bitmap mBitmap;

        ShareTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBitmap = getThumbnailCache();
            showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            mUri = shareToImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgressBar();

            // A null URI means the file could not be exposed. The progress bar is already gone, so
            // the task only shows a toast and stops.
            if (mUri == null) {
                Toast.makeText(DrawingArtActivity.this,
                        getApplicationContext().getString(R.string.share_failed),
                        Toast.LENGTH_SHORT).show();
                android.util.Log.d(TAG, "ShareTask uri is null, so stop share");
                return;
            }

            Intent shareIntent = new Intent();
            shareIntent.setType("image/*");
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            // Grants read access so the receiving app can open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent,
                    getApplicationContext().getString(R.string.share_via)));
        }

        /**
         * The file name comes from FileUtils.getNewAttachFileName plus ".jpg" inside the share
         * directory for this memo id. The captured bitmap is recycled after writing.
         */
        private Uri shareToImage() {
            Bitmap bitmap = mBitmap;

            String path = FileUtils.getQMemoPlusShareDir(getApplicationContext(),
                    mDrawingArt.getId())
                    + File.separator
                    + FileUtils.getNewAttachFileName(getApplicationContext().getContentResolver())
                    + ".jpg";
            BitmapUtils.saveBitmapToFile(new File(path), bitmap);
            bitmap.recycle();
            return MediaUtils.getFileUriFromFileProvider(getApplicationContext(),
                    new File(path));
        }
    }

    /**
     * Writes a PNG into a top-level external-storage folder named by getDirStringId. The file name
     * is that same string, an underscore and the capture time, and the image is registered with
     * MediaStore.
     */
    protected Uri saveAtGallery() {
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + getResources().getString(getDirStringId());
        FileUtils.makeDir(new File(path));

        long dateTaken = System.currentTimeMillis();
        String dateFormat = "yyyy-MM-dd-HH-mm-ss";

        // Locale.US keeps the digits and separators of the timestamp the same on every device
        // locale.
        String date = new SimpleDateFormat(dateFormat, Locale.US).format(new Date(dateTaken));
        String fileName = String.format(getResources().getString(getDirStringId()) + "_%s", date);
        File saveFile = new File(path, fileName + ".png");
        if (saveFile.exists()) {
            // if exist, generate the new file name
            int index;
            // On a name clash it tries "(0)" through "(999)" before the extension and keeps the
            // first name that is free.
            for (index = 0; index < 1000; index++) {
                String filePath = path + File.separator + fileName + "(" + index + ")";
                saveFile = new File(filePath + ".png");
                if (!saveFile.exists()) {
                    break;
                }
            }
        }
        // Prefers the bitmap prepared on the UI thread and clears the field so it is used only
        // once.
        Bitmap bitmap = mGalleryBitmap != null ? mGalleryBitmap : getThumbnailCache();
        mGalleryBitmap = null;

        BitmapUtils.saveBitmapToFile(saveFile, bitmap);

        // Width and height are read before the bitmap is recycled below; that is why the recycle
        // comes after this call.
        Uri uri = MediaUtils.insertImageToMediaStore(getApplicationContext(),
                saveFile, dateTaken, bitmap.getWidth(), bitmap.getHeight(),
                1);

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return uri;
    }

    protected boolean enableSaveAtGalleryPref() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // False when the key is missing, so gallery export is off until the user opts in.
        return preferences.getBoolean("pref_save_at_gallery_key", false);
    }

    /**
     * Returns true when nothing was edited and isSaveShare is false, so no question is needed.
     * Otherwise it reports whether the user has ever answered, since either stored value counts.
     */
    protected boolean existSaveAtGalleryPref(boolean isSaveShare) {
        if (!mUndoRedoManager.isEditStarted() && !isSaveShare) {
            return true;
        }
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        return preferences.contains("pref_save_at_gallery_key");
    }

    /**
     * Both buttons store the answer with commit(), a synchronous write, before starting a
     * finishing SaveTask. onPreExecute and doInBackground therefore read the new value. Cancelling
     * only dismisses: nothing is saved and the activity stays open.
     */
    protected void showSaveAtGalleryDialog(boolean isEmptyColoringSave) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.save_copy_to,
                RelatedPackages.getGalleryLabel(this)));
        builder.setMessage(getString(R.string.save_as_image_whenever_you_tap_question));
        // In Japanese the buttons read turn off and turn on; elsewhere they read cancel and save.
        builder.setNegativeButton(Locale.getDefault().getLanguage().equals("ja") ? R.string.sp_TurnOff_NORMAL : R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SharedPreferences preferences = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());
                        preferences
                                .edit()
                                .putBoolean(
                                        "pref_save_at_gallery_key",
                                        false).commit();

                        mSaveTask = new SaveTask(true, isEmptyColoringSave);
                        mSaveTask.execute();
                    }
                });
        builder.setPositiveButton(Locale.getDefault().getLanguage().equals("ja") ? R.string.turn_on : R.string.save,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SharedPreferences preferences = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());

                        preferences
                                .edit()
                                .putBoolean(
                                        "pref_save_at_gallery_key",
                                        true).commit();

                        mSaveTask = new SaveTask(true, isEmptyColoringSave);
                        mSaveTask.execute();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    protected abstract int getDirStringId();

    /**
     * Each call creates a new 200×200px spinner centered in mRootView and blocks touches on the
     * window. dismissProgressBar acts on the most recent spinner.
     */
    protected void showProgressBar() {
        mProgressBar = new ProgressBar(DrawingArtActivity.this,
                null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                200, 200);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootView.addView(mProgressBar, params);
        mProgressBar.setVisibility(View.VISIBLE);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Hides the last spinner and restores touch input on the window.
     */
    protected void dismissProgressBar() {
        mProgressBar.setVisibility(View.GONE);
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Item 0 exports the memo file, item 1 shares an image.
     */
    protected void showShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share);
        CharSequence[] choice = new CharSequence[] {
                getString(R.string.lqm_file, getString(getFeatureNameStringId())),
                getString(R.string.lqm_file, getString(R.string.image))
        };
        builder.setItems(choice, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    // A non-finishing forced save makes the memo files current before the export
                    // dialog reads them; the editor stays open.
                    mSaveTask = new SaveTask(false, true);
                    mSaveTask.setOnSaveTaskListener(new OnSaveTaskListener() {

                        @Override
                        public void saveFinish() {
                            // Opened from saveFinish, so the export sees the just-saved files. The
                            // selected list holds only this memo.
                            ExportShareDialog newDialog = new ExportShareDialog(
                                    DrawingArtActivity.this, new MainProcessing(
                                            DrawingArtActivity.this), true,
                                    CategoryUtils.getDefaultCategoryId(DrawingArtActivity.this,
                                            getDefaultCategory()));
                            ArrayList<Memo> selectedList = new ArrayList<Memo>();
                            selectedList.add(mDrawingArt.getMemo());
                            newDialog.setSelectedList(selectedList);
                            newDialog.setExportType(2);
                            newDialog.showExportAsDialog();
                        }
                    });
                    mSaveTask.execute();
                } else if (which == 1) {
                    // Image share captures the current view directly, with no save first.
                    new ShareTask().execute();
                }
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    protected abstract int getFeatureNameStringId();

    protected void showDeleteDialog(int strResId) {
        // Creates the Trash category when none exists (id -1), so the comparison below and the
        // category assignment in the listener have a real id to use.
        long trashCategoryId = CategoryUtils.getDefaultCategoryId(getApplicationContext(), "Trash");
        if (trashCategoryId == -1) {
            trashCategoryId = CategoryUtils.makeDefaultCategory(getApplicationContext(), "Trash");
        }
        final boolean isTrashCategory = mDrawingArt.getMemo().getCategoryId() == trashCategoryId;
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int toastStrResId;
                // An item already in Trash is deleted for good. Clearing the edit flag makes the
                // new SaveTask's mIsDirty false, so doInBackground takes the delete branch.
                if (isTrashCategory) {
                    mUndoRedoManager.setEditStarted(false);
                    mIsDeleted = true;
                    toastStrResId = R.string.deleted;
                } else {
                    mIsMoveToTrash = true;
                    toastStrResId = R.string.moved_to_trash;
                }
                // The category is set to Trash in both cases. For a trash move, this new category
                // is what save() persists.
                mDrawingArt.getMemo().setCategoryId(CategoryUtils.getDefaultCategoryId(getApplicationContext(),
                        "Trash"));
                mSaveTask = new SaveTask(true, toastStrResId);
                mSaveTask.execute();
            }
        };

        // An item already in Trash gets the permanent-delete message instead.
        CharSequence message = getString(R.string.delete_this_item, getString(strResId));
        if (isTrashCategory) {
            message = getString(R.string.permanently_delete_file);
        }
        MemoDeleteManager.showDeleteDialog(this, message, R.string.cancel, R.string.delete,
                listener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logd.d(TAG, "[onWindowFocusChanged] has " + hasFocus);
        // Rechecked when focus comes back, because a dialog or another window may have changed the
        // gesture-navigation state.
        if (mGestureNavigationManager != null && hasFocus) {
            mGestureNavigationManager.checkDisalbeGestureNavNeed();
        }
    }

    /**
     * Flips the pen-only drawing setting and sets the lock toggle to match its new value. If
     * pen-only was off, it turns on and the toggle is checked; the reverse also holds. Requires
     * setHomeTouchButtonLock to have run, because mHomeTouchLockButton is used without a null
     * check.
     */
    protected void switchPenMode() {
        Context context = this;
        boolean enable = DeviceInfoUtils.isEnableDrawWithOnlyPen(context);
        mSavedHomeTouchLockButtonStatus = !enable;
        // setChecked fires the checked-change listener whenever the state actually changes, which
        // applies the lock state as well.
        mHomeTouchLockButton.setChecked(!enable);
        DeviceInfoUtils.setEnableDrawWithOnlyPen(context, !enable);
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
     * A single-slot status. isSaving is true only for the id last stored. For example, while memo
     * 7 is saving, isSaving(7) returns true and isSaving(8) returns false. Setters return this so
     * they can be chained.
     */
    static class SavingStatus {
        private long mMemoId;
        private boolean mSaving;

        public SavingStatus setMemoId(long id) {
            mMemoId = id;
            return this;
        }

        public SavingStatus setSaving(boolean saving) {
            mSaving = saving;
            return this;
        }

        public long getMemoId() {
            return mMemoId;
        }

        public boolean isSaving(long memoId) {
            if (memoId != mMemoId) {
                return false;
            }
            return mSaving;
        }
    }

    /**
     * Replaced on every resume; onPause unregisters it but leaves the field set.
     */
    DisplayManager.DisplayListener mDisplayListener = null;

    private void registerDisplayChangedListener() {
        // Only changes matter. A change to the display this activity is on triggers a
        // recalculation of the lock button margins, for example after a rotation or a resize.
        mDisplayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }

            @Override
            public void onDisplayChanged(int displayId) {
                android.util.Log.d(TAG, "[onDisplayChanged] displayId : " + displayId);
                if (DeviceInfoUtils.getDisplayId(DrawingArtActivity.this) == displayId) {
                    updateHomeTouchLockMargin();
                }
            }
        };
        DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        // new Handler() binds to the looper of the calling thread. onResume runs on the main
        // thread, so callbacks arrive there and may touch views.
        dm.registerDisplayListener(mDisplayListener, new Handler());
    }

    private void unRegisterDisplayChangedListener() {
        if (mDisplayListener != null) {
            DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
            dm.unregisterDisplayListener(mDisplayListener);
        }
    }
}
