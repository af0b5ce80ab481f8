/*
 * Saves a captured screen as image files off the UI thread, then records the result according to
 * the save mode: a new memo with its image objects, a notebook entry or a media store image.
 * onPreExecute binds a peer service, shows the chosen progress UI and, for editor modes, prepares
 * a thumbnail factory. doInBackground computes the target size, creates a memo row for memo modes,
 * writes the bitmaps and pushes the database records. onPostExecute tells the user, hands control
 * to the next screen or module, notifies the finish handler, and releases the bitmaps, binding and
 * dialogs. Instance fields carry the memo id, saved files and media URI from the background step
 * to the UI step, so these methods depend on that call order.
 */
package com.lge.qmemoplus.quickmode.save;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.compatible.image.MemoThumbnailFactory;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.quickmode.QuickModeConstants;
import com.lge.qmemoplus.quickmode.utils.QuickModeUtils;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qpair.api.r1.IPeerContext;
import com.lge.qpair.api.r1.IPeerIntent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The result is true when the files were written and, if enabled, the database push succeeded. As
 * an AsyncTask, an instance can be executed only once.
 */
public class SavingAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = SavingAsyncTask.class.getSimpleName();

    /**
     * Progress styles chosen by the constructor's type argument. NONE shows nothing. DLG shows a
     * modal progress popup. IN_LAYOUT shows a non-cancelable centered dialog holding only a
     * ProgressBar, which disposeBackgroundProcess may keep up for at least MIN_TIMEOUT.
     */
    public static final int PROGRESS_TYPE_NONE = 0;
    public static final int PROGRESS_TYPE_DLG = 1;
    public static final int PROGRESS_TYPE_IN_LAYOUT = 2;

    // bundle keys of the share result sent to the finish handler
    public static final String KEY_SHARE_PATH = "PATH";
    public static final String KEY_SHARE_TIME = "TIME";

    // minimum timeout milliseconds for PROGRESS_TYPE_IN_LAYOUT
    public static final int MIN_TIMEOUT = 500;

    /**
     * Receives one message per finished save, with what set to the save mode; when null, no
     * message is sent.
     */
    private Handler mFinishHandler = null;
    protected SavingData mSavingData = null;

    private int mProgressType = PROGRESS_TYPE_NONE;
    private Dialog mProgressInLayoutDialog = null;
    private ProgressDialog mProgressPopupDialog = null;

    /**
     * Row id of the memo created in doInBackground for memo modes, and -1 when none was created.
     * disposeBackgroundProcess checks it before deleting, and createSavingDirectory names the
     * background and drawing directories from it.
     */
    long mMemoId = -1;
    /**
     * Set by createSavingBitmapFile according to the directory type. mFullSavedFile is later read
     * by the media store, notebook, broadcast, peer and share-result steps.
     */
    File mFullSavedFile = null;
    File mBGSavedFile = null;
    private File mDrawingSavedFile = null;
    /**
     * When false, the bitmaps are still written but no database record is pushed, and
     * doInBackground goes through disposeBackgroundProcess instead.
     */
    boolean mPushDB = true;

    private MemoThumbnailFactory mMemoThumbnailFactory = null;
    /**
     * Media store URI returned by pushMediaDB; setResult passes it back to the calling activity.
     */
    private Uri mMediaDBUri = null;

    /**
     * Time the in-layout progress appeared; disposeBackgroundProcess measures elapsed time from
     * it.
     */
    private long mProgressTimeoutStamp;
    /**
     * Only the value 1 makes jumpToEditor target a specific display. It is set through
     * setDisplayId and defaults to 0.
     */
    private int mDisplayId;

    /**
     * Set and cleared by the service connection callbacks. It stays null until the bind completes,
     * so it may still be null when onPostExecute runs.
     */
    private IPeerContext mQPairService;

    /**
     * Same as the four-argument constructor with the database push enabled.
     */
    public SavingAsyncTask(int type, Handler finishHandler, SavingData savingData) {
        mProgressType = type;
        mFinishHandler = finishHandler;
        mSavingData = savingData;
        mPushDB = true;
    }

    public SavingAsyncTask(int type, Handler finishHandler, SavingData savingData, boolean isPushDB) {
        mProgressType = type;
        mFinishHandler = finishHandler;
        mSavingData = savingData;
        mPushDB = isPushDB;
    }

    /**
     * Runs on the UI thread before doInBackground, which is why the dialogs are created here. The
     * thumbnail factory is built only for the two editor modes because saveMemoThumbnail is
     * reached only in those modes.
     */
    @Override
    protected void onPreExecute() {
        // Binding starts early so the asynchronous connection has the whole background step to
        // complete before sendSavedInfoForQPair needs it.
        bindQPairService();

        if (mProgressType == PROGRESS_TYPE_DLG) {
            mProgressPopupDialog = ProgressDialog.show(mSavingData.mActivity, null,
                    mSavingData.mActivity.getString(R.string.saving));
        } else if (mProgressType == PROGRESS_TYPE_IN_LAYOUT) {
            // Stamp taken as the spinner is shown; disposeBackgroundProcess compares the current
            // time with it.
            mProgressTimeoutStamp = System.currentTimeMillis();
            mProgressInLayoutDialog = new Dialog(mSavingData.mActivity, R.style.circle_progress);
            mProgressInLayoutDialog.setCancelable(false);
            ProgressBar progressBar = new ProgressBar(mSavingData.mActivity);
            mProgressInLayoutDialog.setContentView(progressBar, new ViewGroup.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            Window window = mProgressInLayoutDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    params.gravity = Gravity.CENTER;
                    window.setAttributes(params);
                }
            }
            mProgressInLayoutDialog.show();
        }
        if (mSavingData.mMode == QuickModeConstants.SAVE_MODE_EDITOR
                || mSavingData.mMode == QuickModeConstants.SAVE_MODE_PRESTO_EDITOR) {
            mMemoThumbnailFactory = new MemoThumbnailFactory(mSavingData.mAppContext, 0);
        }
        super.onPreExecute();
    }

    /**
     * Binds with flags 0, so this bind does not create the service. Any exception or error is
     * logged and the task goes on without the peer service.
     */
    private void bindQPairService() {
        try {
            Intent serviceIntent = new Intent("com.lge.qpair.api.r1.QPairService").setPackage("com.lge.p2p");
            mSavingData.mAppContext.bindService(serviceIntent, mQPairServiceConnection, 0);
        } catch (Exception e) {
            Log.d(TAG, "[QPairBinding] Exception : " + e.getLocalizedMessage());
        } catch (Error e) {
            Log.d(TAG, "[QPairBinding] Error : " + e.getLocalizedMessage());
        }
    }

    /**
     * Holds the binder interface while connected; unbindQPairService releases the connection in
     * onPostExecute.
     */
    private ServiceConnection mQPairServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mQPairService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mQPairService = IPeerContext.Stub.asInterface(service);
        }
    };


    /**
     * Order matters here. adjustBitmapSize must run first because the drawing resize reads
     * mAdjustedBitmapSize. createMemoDB must run before saveBitmaps because the background and
     * drawing directories are named from mMemoId.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        adjustBitmapSize();

        if (mSavingData.mMode == QuickModeConstants.SAVE_MODE_EDITOR
                || mSavingData.mMode == QuickModeConstants.SAVE_MODE_TEXT
                || mSavingData.mMode == QuickModeConstants.SAVE_MODE_PRESTO_EDITOR) {
            // An empty memo row is inserted only to obtain an id; insertMemoObject later fills
            // that row through updateMemo.
            mMemoId = createMemoDB();
        }

        boolean isSaved = saveBitmaps();
        // On this path the pushDB result is returned directly and disposeBackgroundProcess is not
        // run.
        if (isSaved && mPushDB) {
            return pushDB();
        }

        // Reached when saving failed or when the database push is disabled; in both cases any memo
        // row created above is deleted.
        disposeBackgroundProcess();

        if (!isSaved) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Deletes the placeholder memo if one exists. For the in-layout spinner it then sleeps so the
     * spinner stays visible at least MIN_TIMEOUT ms. With 200 ms elapsed, waitTime is 200 - 500 =
     * -300 and the thread sleeps 300 ms; with 700 ms elapsed, waitTime is 200 and there is no
     * sleep. This runs on the background thread, so the sleep does not block the UI.
     */
    void disposeBackgroundProcess() {
        if (mMemoId != -1) {
            new MemoDeleteManager(mSavingData.mAppContext, false).deleteMemo(mMemoId, false);
        }
        if (mProgressType == PROGRESS_TYPE_IN_LAYOUT) {
            // keep the in-layout progress shown for at least MIN_TIMEOUT
            long waitTime = System.currentTimeMillis() - mProgressTimeoutStamp - MIN_TIMEOUT;
            if (waitTime < 0) {
                try {
                    Thread.sleep(-waitTime);
                } catch (InterruptedException e) {
                    Log.d(TAG, "InterruptedException: in sleep");
                }
            }
        }
    }

    /**
     * Uses the full bitmap when present, otherwise the background bitmap. One of the two must be
     * non-null or getWidth throws.
     */
    protected void adjustBitmapSize() {
        Bitmap targetBitmap;
        if (mSavingData.mFullBitmap != null) {
            targetBitmap = mSavingData.mFullBitmap;
        } else {
            targetBitmap = mSavingData.mBGBitmap;
        }
        int w = targetBitmap.getWidth();
        int h = targetBitmap.getHeight();
        mSavingData.mAdjustedBitmapSize = getAdjustedBitmapSizeWith(w, h);
    }

    /**
     * Overload for callers that already know the source dimensions.
     */
    protected void adjustBitmapSize(int w, int h) {
        mSavingData.mAdjustedBitmapSize = getAdjustedBitmapSizeWith(w, h);
    }

    /**
     * Scales the size down to the device's minimum width, less the layout padding
     * when the memo has no background, keeping the aspect ratio.
     */
    Point getAdjustedBitmapSizeWith(int w, int h) {
        Point size = new Point();
        float maxWidthOfDevice = DeviceInfoUtils.getRealDeviceMinSize(mSavingData.mAppContext);
        if (!mSavingData.mIsMemoBG) {
            maxWidthOfDevice -= 2 * DimenUtils.getQViewLayoutPadding(mSavingData.mAppContext);
        }
        // Widths at or below the limit keep both dimensions unchanged. For example, a device
        // minimum of 1080 less 2 x 20 padding gives 1040; a 2080 x 1040 bitmap has ratio 0.5 and
        // becomes 1040 x 520.
        if (w <= maxWidthOfDevice) {
            size.x = w;
            size.y = h;

        } else {
            size.x = (int) maxWidthOfDevice;
            float aspectRatio = (float) h / (float) w;
            size.y = (int) (aspectRatio * maxWidthOfDevice);
        }
        return size;
    }

    /**
     * Inserts a blank Memo and returns the id assigned by MemoFacade.saveMemo.
     */
    private long createMemoDB() {
        Memo newMemo = new Memo();
        MemoFacade memoFacade = new MemoFacade(mSavingData.mAppContext);
        return memoFacade.saveMemo(newMemo);
    }

    /**
     * Memo modes store the background and drawing layers as separate files; every other mode
     * writes one composed full bitmap.
     */
    private boolean saveBitmaps() {
        if (mSavingData.mMode == QuickModeConstants.SAVE_MODE_EDITOR
                || mSavingData.mMode == QuickModeConstants.SAVE_MODE_TEXT
                || mSavingData.mMode == QuickModeConstants.SAVE_MODE_PRESTO_EDITOR) {
            Log.d(TAG, "saveBitmaps: separated");
            if (!saveSeparatedBitmaps()) {
                return false;
            }

        } else {
            Log.d(TAG, "saveBitmaps: fully");
            if (!saveFullBitmap()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The background is written only when the memo has no color background (mIsMemoBG false), and
     * the drawing layer only when present. A false result comes only from createSavingBitmapFile.
     */
    protected boolean saveSeparatedBitmaps() {
        if (!mSavingData.mIsMemoBG) {
            if (!createSavingBitmapFile(QuickModeConstants.SAVE_FILE_BG, 1)) {
                return false;
            }
            BitmapUtils.saveBitmapToFile(mBGSavedFile, mSavingData.mBGBitmap);
        }
        if (mSavingData.mDrawingBitmap != null) {
            if (!createSavingBitmapFile(QuickModeConstants.SAVE_FILE_DRAWING, 1)) {
                return false;
            }
            Bitmap modifiedBitmap = rebuildDrawingBitmap(mSavingData.mDrawingBitmap);
            BitmapUtils.saveBitmapToFile(mDrawingSavedFile, modifiedBitmap);
        }
        return true;
    }

    /**
     * Resizes the drawing to the adjusted size, then places it on a full-screen canvas at the
     * drawing margins. Returns null only for a null source.
     */
    private Bitmap rebuildDrawingBitmap(Bitmap sourceBitmap) {
        Bitmap modifiedBitmap = buildResizedBitmap(sourceBitmap);
        if (modifiedBitmap == null) {
            return null;
        }
        return buildTransformedBitmap(modifiedBitmap);
    }

    /**
     * The source bitmap is recycled here once a copy replaces it, so callers must not use it
     * afterwards.
     */
    private Bitmap buildResizedBitmap(Bitmap sourceBitmap) {
        if (sourceBitmap == null) {
            return null;
        }
        Bitmap modifiedBitmap = sourceBitmap;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // The rotation is converted to degrees, and the layer's width and height are mapped
        // through that rotation for the current orientation.
        float degree = QuickModeUtils.getDegreesForRotation(mSavingData.mAppContext.getApplicationContext(),
                mSavingData.mRotation);
        Configuration config = mSavingData.mAppContext.getResources().getConfiguration();
        boolean isLand = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
        float rotatedArr[] = QuickModeUtils.getDimensionInRotation(isLand, degree, width, height);
        float rotatedWidth = rotatedArr[0];
        float rotatedHeight = rotatedArr[1];
        DeviceInfoUtils.getNaviBarSize(mSavingData.mAppContext, mSavingData.mSystemBarState,
                mSavingData.mRotation, isLand);
        // Cropped or sliced drawings skip the copy and are scaled as they are.
        if (!mSavingData.mIsCropped && !mSavingData.mIsSliced) {
            // Portrait: copies into a bitmap of the rotated size anchored at the top-left, so the
            // source is clipped or padded with transparent pixels.
            if (!isLand) {
                modifiedBitmap = Bitmap.createBitmap((int) rotatedWidth, (int) rotatedHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(modifiedBitmap);
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
                canvas.setBitmap(null);
            } else {
                // Landscape: the rotated height becomes the width and the rotated width becomes
                // the height. The width loses the system bar width and notch inset, and the height
                // loses the system bar height, so those strips are cut from the right and bottom
                // of the drawing.
                int systemBarWidth = DeviceInfoUtils.getSystemBarWidth(mSavingData.mContext, mSavingData.mRotation, 0);
                int systemBarHeight = DeviceInfoUtils.getSystemBarHeight(mSavingData.mContext, mSavingData.mRotation, 0);
                int notchInset = DeviceInfoUtils.getNotchInset(mSavingData.mActivity);
                modifiedBitmap = Bitmap.createBitmap((int) rotatedHeight - systemBarWidth - notchInset,
                        (int) rotatedWidth - systemBarHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(modifiedBitmap);
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
                canvas.setBitmap(null);
            }
            modifiedBitmap.setHasAlpha(true);
            modifiedBitmap.prepareToDraw();
        }
        if (sourceBitmap != modifiedBitmap) {
            sourceBitmap.recycle();
        }

        // The target width adds mDrawingBitmapDiff to the adjusted width. createScaledBitmap can
        // hand back its input when no scaling is needed, so identity is compared before recycling.
        final Bitmap resizedBitmap = Bitmap.createScaledBitmap(modifiedBitmap,
                mSavingData.mAdjustedBitmapSize.x + mSavingData.mDrawingBitmapDiff,
                mSavingData.mAdjustedBitmapSize.y,
                true);
        if (modifiedBitmap != resizedBitmap) {
            modifiedBitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * The canvas is the device minimum size by maximum size, a portrait full screen. The source is
     * drawn at the saved margins and then recycled.
     */
    Bitmap buildTransformedBitmap(Bitmap sourceBitmap) {
        Bitmap modifiedBitmap = Bitmap.createBitmap(DeviceInfoUtils.getRealDeviceMinSize(mSavingData.mAppContext),
                DeviceInfoUtils.getRealDeviceMaxSize(mSavingData.mAppContext),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(modifiedBitmap);
        canvas.drawBitmap(sourceBitmap, mSavingData.mDrawingLeftMargin, mSavingData.mDrawingTopMargin, null);
        sourceBitmap.recycle();
        return modifiedBitmap;
    }

    /**
     * Picks the directory type by mode: notebook, presto storage, gallery-originated saves, or the
     * default full directory.
     */
    protected boolean saveFullBitmap() {
        int dirType = QuickModeConstants.SAVE_FILE_FULL;

        if (mSavingData.mMode == QuickModeConstants.SAVE_MODE_NOTEBOOK) {
            dirType = QuickModeConstants.SAVE_FILE_FULL_NOTEBOOK;
        } else if (mSavingData.mMode != QuickModeConstants.SAVE_MODE_PRESTO_STORAGE) {
            if (mSavingData.mFromModule == QuickModeConstants.FROM_GALLERY) {
                dirType = QuickModeConstants.SAVE_FILE_FULL_GALLERY;
            }
        } else {
            dirType = QuickModeConstants.SAVE_FILE_FULL_PRESTO;
        }
        if (!createSavingBitmapFile(dirType, 1)) {
            return false;
        }
        BitmapUtils.saveBitmapToFile(mFullSavedFile, mSavingData.mFullBitmap);

        // Share mode records the new file's name under "busy_file" in the "share" preferences.
        if (mSavingData.mMode == QuickModeConstants.SAVE_MODE_SHARE) {
            Context context = mSavingData.mContext.getApplicationContext();
            PreferenceManager pm = new PreferenceManager(context, "share");
            if (mFullSavedFile != null) {
                pm.putData("busy_file", mFullSavedFile.getName());
            }
        }
        return true;
    }

    /**
     * Creates an empty file in the directory for dirType and stores it in the matching field.
     * Returns false if the directory, name or file cannot be made. Gallery saves are named from
     * the current time in the pattern yyyyMMdd_HHmmss plus ".png"; other types take their name
     * from QuickModeUtils using the saved time and page.
     */
    boolean createSavingBitmapFile(int dirType, int page) {
        File dir = createSavingDirectory(dirType, page);
        if (dir == null) {
            return false;
        }

        String filename = null;
        if (dirType == QuickModeConstants.SAVE_FILE_FULL_GALLERY) {
            long time = System.currentTimeMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            filename = dateFormat.format(new Date(time)) + ".png";
        } else {
            filename = QuickModeUtils.getSavingFileName(mSavingData.mAppContext, dir, mSavingData.mSavedTime, dirType, page);
        }
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        File newFile = FileUtils.makeEmptyFile(dir.getAbsolutePath(), filename);
        if (newFile == null) {
            return false;
        }

        if (dirType == QuickModeConstants.SAVE_FILE_FULL || dirType == QuickModeConstants.SAVE_FILE_FULL_NOTEBOOK ||
                dirType == QuickModeConstants.SAVE_FILE_FULL_PRESTO || dirType == QuickModeConstants.SAVE_FILE_FULL_GALLERY) {
            mFullSavedFile = newFile;
        } else if (dirType == QuickModeConstants.SAVE_FILE_BG) {
            mBGSavedFile = newFile;
        } else if (dirType == QuickModeConstants.SAVE_FILE_DRAWING) {
            mDrawingSavedFile = newFile;
        }

        return true;
    }

    /**
     * Share mode uses the share directory whatever the type. Background and drawing directories
     * are keyed by mMemoId, and the gallery directory by mPath. An unrecognised type leaves the
     * name null and returns null.
     */
    private File createSavingDirectory(int dirType, int page) {
        String dirName = null;
        if (mSavingData.mMode == QuickModeConstants.SAVE_MODE_SHARE) {
            dirName = FileUtils.getQMemoPlusShareDir(mSavingData.mContext);
        } else if (dirType == QuickModeConstants.SAVE_FILE_FULL || dirType == QuickModeConstants.SAVE_FILE_FULL_NOTEBOOK) {
            dirName = QuickModeUtils.getSavingDirName(mSavingData.mAppContext, dirType);
        } else if (dirType == QuickModeConstants.SAVE_FILE_BG || dirType == QuickModeConstants.SAVE_FILE_DRAWING) {
            dirName = QuickModeUtils.getSavingDirName(mSavingData.mAppContext, mMemoId, dirType);
        } else if (dirType == QuickModeConstants.SAVE_FILE_FULL_PRESTO) {
            dirName = QuickModeUtils.getSavingDirName(mSavingData.mAppContext, dirType);
        } else if (dirType == QuickModeConstants.SAVE_FILE_FULL_GALLERY) {
            dirName = QuickModeUtils.getSavingDirName(mSavingData.mAppContext, mSavingData.mPath, dirType);
        }
        if (TextUtils.isEmpty(dirName)) {
            return null;
        }

        File dir = new File(dirName);
        if (!FileUtils.makeDir(dir)) {
            return null;
        }
        return dir;
    }

    /**
     * Memo modes go to pushQMemoPlusDB and notebook mode to pushNotebookDB. Every other mode,
     * including storage and share, goes to pushMediaDB.
     */
    public boolean pushDB() {
        if (mSavingData.mMode == QuickModeConstants.SAVE_MODE_EDITOR
                || mSavingData.mMode == QuickModeConstants.SAVE_MODE_TEXT
                || mSavingData.mMode == QuickModeConstants.SAVE_MODE_PRESTO_EDITOR) {
            return pushQMemoPlusDB();

        } else if (mSavingData.mMode == QuickModeConstants.SAVE_MODE_NOTEBOOK) {
            return pushNotebookDB();
        }
        return pushMediaDB();
    }

    /**
     * The drawing path is inserted first; only insertMemoObject's result becomes the push result.
     */
    private boolean pushQMemoPlusDB() {
        insertDrawingBitmap();
        return insertMemoObject();
    }

    /**
     * Having no drawing file means nothing to store and counts as success. The drawing is stored
     * as a single path entry on page 0 with zero offset and origin, since buildTransformedBitmap
     * already placed it at its margins.
     */
    protected boolean insertDrawingBitmap() {
        if (mDrawingSavedFile == null) {
            return true;
        }
        MemoPath path = new MemoPath();
        String fileName = mDrawingSavedFile.getName();
        path.mFileName = fileName;
        path.mOffset = 0.0F;
        path.mLeft = 0.0F;
        path.mTop = 0.0F;
        path.mPage = 0;
        path.setMemoId(mMemoId);
        List<MemoPath> pathList = new ArrayList<MemoPath>();
        pathList.add(path);
        MemoFacade memoFacade = new MemoFacade(mSavingData.mAppContext);
        return memoFacade.saveMemoPaths(pathList, Collections.emptyList(),
                Collections.emptyList(),
                DeviceInfoUtils.getRealDeviceMaxSize(mSavingData.mAppContext), mMemoId);
    }

    /**
     * Fills the placeholder memo: finds or creates the category, sets layout and style values,
     * inserts its objects and the optional thumbnail, then updates the row and broadcasts the new
     * memo.
     */
    private boolean insertMemoObject() {
        String categoryName = "Quick Mode";
        if (mSavingData.mMode == QuickModeConstants.SAVE_MODE_PRESTO_EDITOR) {
            categoryName = "Screen-off Memo";
        }
        CategoryFacade categoryFacade = new CategoryFacade(mSavingData.mAppContext);
        Memo memo = MemoConstruct.getDefaultMemo(mSavingData.mAppContext);
        MemoFacade memoFacade = new MemoFacade(mSavingData.mAppContext);
        String originalAccount = null;
        // The account name is read from the MIME type the status provider returns for this URI;
        // when that is empty, AccountManager's account is used instead.
        Uri uri = Uri.withAppendedPath(Uri.parse("content://com.lge.qmemoplus.status"), "accountName");
        String type = mSavingData.mContext.getContentResolver().getType(uri);
        if (TextUtils.isEmpty(type)) {
            type = AccountManager.getAccount();
        }
        originalAccount = type;
        long categoryId = categoryFacade.getOriginalCategoryId(originalAccount, categoryName);
        // -1 means the account has no such category yet, so a default one with its standard icon
        // is created.
        if (categoryId == -1) {
            categoryId = categoryFacade.addDefaultCategory(categoryName, originalAccount,
                    CategoryUtils.instance().getDefaultCategoryInfo(mSavingData.mAppContext, categoryName).getIconId());
        }
        memo.setCategoryId(categoryId);
        memo.setDesc("");
        // Reuses the id created in doInBackground so updateMemo rewrites that placeholder instead
        // of adding a row.
        memo.setId(mMemoId);
        memo.setUid(UUID.randomUUID().toString());
        // The layout height covers the image plus the top margin, for example 1920 + 100 = 2020.
        memo.setDrawLayoutHeight(mSavingData.mAdjustedBitmapSize.y + (int) mSavingData.mDrawingTopMargin);
        memo.setObjectOrder("I");
        memo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(mSavingData.mAppContext));

        insertURLInfo(memo);

        ArrayList<MemoObject> memoObjectsToInsert = new ArrayList<>();
        // Objects are ordered with an empty text object at 0. Without a color background the image
        // follows at 1 and another empty text object at 2. mBGSavedFile is set in that case
        // because saveSeparatedBitmaps created it under the same condition.
        memoObjectsToInsert.add(MemoFacade.getEmptyTextObject(mMemoId, 0));
        if (mSavingData.mIsMemoBG) {
            memo.setColor(mSavingData.mBGColor);
        } else {
            int color = MemoColorManager.instance(mSavingData.mAppContext).getMemoDefaultColor();
            memo.setColor(color);
            final MemoObject memoInsertObject = new MemoObject();
            memoInsertObject.setMemoId(mMemoId);
            memoInsertObject.setOrder(1);
            memoInsertObject.setType(DataConstant.MemoObject.OBJECT_TYPE_IMAGE);
            String relativePath = FileUtils.getRelativePath(mSavingData.mAppContext, mBGSavedFile.getAbsolutePath());
            memoInsertObject.setFileName(relativePath);
            memoInsertObject.setAlignment(3);
            memoInsertObject.setAngle(0);
            memoInsertObject.setWidth(mSavingData.mAdjustedBitmapSize.x);
            memoInsertObject.setHeight(mSavingData.mAdjustedBitmapSize.y);
            memoObjectsToInsert.add(memoInsertObject);
            memoObjectsToInsert.add(MemoFacade.getEmptyTextObject(mMemoId, 2));
        }
        memoFacade.saveMemoObjects(memoObjectsToInsert);
        if (mSavingData.mMode == QuickModeConstants.SAVE_MODE_EDITOR
                || mSavingData.mMode == QuickModeConstants.SAVE_MODE_PRESTO_EDITOR) {
            // mMemoThumbnailFactory exists only for these two modes, since onPreExecute creates it
            // only for them.
            String previewImgeFileName = saveMemoThumbnail(memo);
            setPreviewImageForGrid(memo, previewImgeFileName);
        }
        boolean isSuccess = memoFacade.updateMemo(memo);
        MemoChangeBroadcast.sendNewMemo(mSavingData.mAppContext, memo);
        return isSuccess;
    }

    /**
     * With a drawing layer, the thumbnail becomes the draw image. Otherwise the background file
     * name serves as the preview, and with neither nothing is set.
     */
    void setPreviewImageForGrid(Memo memo, String previewImgeFileName) {
        if (mSavingData.mDrawingBitmap != null) {
            insertMemoThumbnail(memo, previewImgeFileName);
        } else if (mBGSavedFile != null) {
            memo.setPreviewImage(mBGSavedFile.getName());
        }
    }

    /**
     * Acts only when the memo has no color background and the background app is the browser
     * package checked below. An empty URL leaves the memo unchanged.
     */
    private void insertURLInfo(Memo memo) {
        if (mSavingData.mBGAppInfo == null) {
            return;
        }

        if (!mSavingData.mIsMemoBG) {
            String packageName = mSavingData.mBGAppInfo.getPackageName();
            if ("com.android.chrome".equals(packageName)) {
                String url = getChromeLastURL();
                if (!TextUtils.isEmpty(url)) {
                    memo.setBrowserUrl(url);
                }
            }
        }
    }

    /**
     * Queries the browser's bookmarks provider for rows with bookmark = 0, newest date first, and
     * returns the first url. Any exception is logged and yields "", including the one thrown when
     * reading an empty cursor. The cursor is closed in finally.
     */
    private String getChromeLastURL() {
        Cursor cursorTemp = null;
        String returnUrl = "";

        String[] columns = new String[] {
                "url"
        };
        Uri uriTemp = Uri.parse("content://com.android.chrome.browser/bookmarks");
        String urlTemp = null;

        try {
            String whereTemp = "";
            whereTemp = whereTemp + "bookmark = 0";

            cursorTemp = mSavingData.mAppContext.getContentResolver().query(uriTemp, columns, whereTemp, null, "date DESC");

            if (cursorTemp != null) {
                cursorTemp.moveToFirst();
                int columnIndex = cursorTemp.getColumnIndex("url");
                urlTemp = cursorTemp.getString(columnIndex);
                returnUrl = urlTemp;
            }

        } catch (Exception exceptTemp) {
            Log.d(TAG, "getChromeLastURL exception msg = " + exceptTemp.getMessage());
        } finally {
            if (cursorTemp != null && !cursorTemp.isClosed()) {
                cursorTemp.close();
            }
        }

        return returnUrl;
    }

    /**
     * Notebook mode hands the full image file to NotebookSavingHelper.
     */
    private boolean pushNotebookDB() {
        NotebookSavingHelper helper = new NotebookSavingHelper(mSavingData.mAppContext);
        return helper.pushToNotebook(mFullSavedFile);
    }

    /**
     * Width and height come from the full bitmap, and a referer URL is sent only when the
     * background app is the browser package. Success means a non-null media store URI.
     */
    private boolean pushMediaDB() {
        int width = getImageWidth();
        int height = getImageHeight();

        String referer = null;
        if (mSavingData.mBGAppInfo != null && "com.android.chrome".equals(mSavingData.mBGAppInfo.getPackageName())) {
            referer = getChromeLastURL();
            Log.d(TAG, "chrome URL : " + referer);
        }
        mMediaDBUri = MediaUtils.insertImageToMediaStore(mSavingData.mAppContext, mFullSavedFile,
                mSavingData.mSavedTime, width, height, 1, referer, mSavingData.mFromModule);
        return mMediaDBUri != null;
    }

    /**
     * Reads mFullBitmap, which is still alive here because disposeBitmaps recycles it only later
     * in onPostExecute.
     */
    int getImageHeight() {
        return mSavingData.mFullBitmap.getHeight();
    }

    int getImageWidth() {
        return mSavingData.mFullBitmap.getWidth();
    }

    /**
     * Stores the thumbnail path relative to app storage. It always returns true, and an empty name
     * leaves the draw image untouched.
     */
    boolean insertMemoThumbnail(Memo memo, String previewImgeFileName) {
        if (!TextUtils.isEmpty(previewImgeFileName)) {
            String relativePath = FileUtils.getRelativePath(mSavingData.mAppContext, previewImgeFileName);
            memo.setDrawImage(relativePath);
        }
        return true;
    }

    /**
     * The thumbnail background uses the memo's color when it has a color background, otherwise the
     * default memo color. Returns the saved file name.
     */
    private String saveMemoThumbnail(Memo memo) {
        int type = MemoColorManager.instance(mSavingData.mAppContext).getMemoDefaultColor();
        int backgroundColor = mSavingData.mIsMemoBG ? mSavingData.mBGColor : type;
        return mMemoThumbnailFactory.saveThumbnail(mMemoId,
                backgroundColor,
                DimenUtils.getFontSizeCompatible(mSavingData.mAppContext, 0.0F, 0),
                memo.getIsLocked(), true);
    }

    /**
     * Runs on the UI thread. Storage and notebook modes report only on success, while editor and
     * text modes report regardless of the flag. Share mode shows nothing and relies on the finish
     * message.
     */
    @Override
    protected void onPostExecute(Boolean isSaved) {
        Resources res = mSavingData.mAppContext.getResources();
        switch (mSavingData.mMode) {
            case QuickModeConstants.SAVE_MODE_STORAGE:
            case QuickModeConstants.SAVE_MODE_PRESTO_STORAGE:
                if (!isSaved) {
                    break;
                }
                // Needs the peer service bound in onPreExecute; a failure there is only logged.
                sendSavedInfoForQPair();
                sendbroadcastSaveInfo();
                String galleryLabel = RelatedPackages.getGalleryLabel(mSavingData.mContext);
                String quickModeDir = (mSavingData.mMode == QuickModeConstants.SAVE_MODE_PRESTO_STORAGE)
                        ? res.getString(R.string.presto_memo_directory)
                        : res.getString(R.string.quick_mode_directory);
                String toastMsg = res.getString(R.string.saved_to_in,
                        quickModeDir,
                        galleryLabel);
                Toast.makeText(mSavingData.mContext, toastMsg, Toast.LENGTH_SHORT).show();
                break;
            case QuickModeConstants.SAVE_MODE_EDITOR:
            case QuickModeConstants.SAVE_MODE_PRESTO_EDITOR:
                sendbroadcastSaveInfo();
                toastMsg = res.getString(R.string.saved_to,
                        res.getString(R.string.app_name));
                Toast.makeText(mSavingData.mContext, toastMsg, Toast.LENGTH_SHORT).show();
                break;
            case QuickModeConstants.SAVE_MODE_TEXT:
                sendbroadcastSaveInfo();
                // Opens the new memo in the editor with the keyboard requested.
                jumpToEditor();
                break;
            case QuickModeConstants.SAVE_MODE_SHARE:
                break;
            case QuickModeConstants.SAVE_MODE_NOTEBOOK:
                if (!isSaved) {
                    break;
                }
                sendbroadcastSaveInfo();
                toastMsg = res.getString(R.string.saved_to,
                        res.getString(R.string.notebook));
                Toast.makeText(mSavingData.mContext, toastMsg, Toast.LENGTH_SHORT).show();
                break;
            case QuickModeConstants.SAVE_MODE_OHTER_MODULE:
                if (isSaved) {
                    jumpToOtherModule();
                } else {
                    Toast.makeText(mSavingData.mContext, R.string.failed_to_import, Toast.LENGTH_SHORT).show();
                }
                break;
            // Any other mode returns here, so no finish message is sent and the binding, bitmaps
            // and dialogs are left as they are.
            default:
                return;
        }

        if (mFinishHandler != null) {
            // Share mode passes the file's absolute path (null if no file was created) and the
            // saved time under KEY_SHARE_PATH and KEY_SHARE_TIME. Other modes send an empty
            // message whose what is the mode.
            if (mSavingData.mMode == QuickModeConstants.SAVE_MODE_SHARE) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_SHARE_PATH,
                        mFullSavedFile != null ? mFullSavedFile.getAbsolutePath() : null);
                bundle.putLong(KEY_SHARE_TIME, mSavingData.mSavedTime);

                Message msg = new Message();
                msg.what = mSavingData.mMode;
                msg.setData(bundle);
                mFinishHandler.sendMessage(msg);
            } else {
                mFinishHandler.sendEmptyMessage(mSavingData.mMode);
            }
        }
        // Cleanup runs after the handler is notified. Bitmaps are recycled here, so no later step
        // may read them.
        unbindQPairService();
        disposeBitmaps();
        dismissProgress();
        Log.d(TAG, "[onPostExecute] save finished");
        super.onPostExecute(isSaved);
    }

    /**
     * Unbinding a connection that never bound throws IllegalArgumentException, which is caught and
     * logged along with anything else thrown.
     */
    private void unbindQPairService() {
        try {
            mSavingData.mAppContext.unbindService(mQPairServiceConnection);
        } catch (Exception e) {
            Log.d(TAG, "[QPairUnbinding] Exception : " + e.getLocalizedMessage());
        } catch (Error e) {
            Log.d(TAG, "[QPairUnbinding] Error : " + e.getLocalizedMessage());
        }
    }

    /**
     * Sends the full image to the peer device under the quick mode directory name plus the file
     * name, with a second intent for the result. If the service is not connected, the null field
     * throws, and that is caught and logged like a remote failure.
     */
    private void sendSavedInfoForQPair() {
        try {
            String target = mSavingData.mAppContext.getResources().getString(R.string.quick_mode_directory) + File.separator
                    + mFullSavedFile.getName();
            IPeerIntent intent = mQPairService.newPeerIntent();
            intent.setDataAndType(mFullSavedFile.getAbsolutePath(), "QMEMO");
            intent.setClassName("com.lge.p2p", "com.lge.p2pclients.qmemo.P2pQmemoService");
            intent.setAction("com.lge.p2pclients.qmemo.UPDATE_MEDIA_DATABASE");

            IPeerIntent resIntent = mQPairService.newPeerIntent();
            resIntent.setAction("com.lge.p2pclients.qmemo.RESULT");
            mQPairService.startServiceOnPeerWithFile(intent, target, resIntent);
        } catch (RemoteException e) {
            Log.d(TAG, "[QPairSending] RemoteException : " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.d(TAG, "[QPairSending] Exception : " + e.getLocalizedMessage());
        } catch (Error e) {
            Log.d(TAG, "[QPairSending] Error : " + e.getLocalizedMessage());
        }
    }

    /**
     * Memo modes send the pseudo-path "QMemoPlusId/" plus the id, for example "QMemoPlusId/42".
     * File modes send the absolute path of the full image. Any other mode returns without
     * broadcasting.
     */
    private void sendbroadcastSaveInfo() {
        ArrayList<String> paths = new ArrayList<String>();
        paths.clear();
        switch (mSavingData.mMode) {
            case QuickModeConstants.SAVE_MODE_STORAGE:
                paths.add(mFullSavedFile.getAbsolutePath());
                break;
            case QuickModeConstants.SAVE_MODE_PRESTO_STORAGE:
                paths.add(mFullSavedFile.getAbsolutePath());
                break;
            case QuickModeConstants.SAVE_MODE_EDITOR:
            case QuickModeConstants.SAVE_MODE_TEXT:
            case QuickModeConstants.SAVE_MODE_PRESTO_EDITOR:
                paths.add("QMemoPlusId/" + mMemoId);
                break;
            case QuickModeConstants.SAVE_MODE_NOTEBOOK:
                paths.add(mFullSavedFile.getAbsolutePath());
                break;
            default:
                return;
        }
        if (!paths.isEmpty()) {
            Intent intent = new Intent("com.lge.QuickClip.action.SEND_SAVED_PATH");
            intent.putExtra("saved_image", paths);
            mSavingData.mAppContext.sendBroadcast(intent);
        }
    }

    /**
     * Launches as a new single-top task excluded from recents. An mDisplayId of 1 sets the launch
     * display; other values use the default display.
     */
    private void jumpToEditor() {
        Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
        intent.putExtra("memo_id", mMemoId);
        intent.putExtra("showIME", true);
        intent.putExtra("from_quickmode", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        ActivityOptions options = null;
        if (mDisplayId == 1) {
            options = ActivityOptions.makeBasic();
            options.setLaunchDisplayId(mDisplayId);
        }
        mSavingData.mAppContext.startActivity(intent, (options != null) ? options.toBundle() : null);
    }

    /**
     * Email callers receive a send intent with the image; other callers receive an activity
     * result.
     */
    private void jumpToOtherModule() {
        if (mSavingData.mFromModule == QuickModeConstants.FROM_EMAIL) {
            startEmail();
        } else {
            setResult();
        }
    }

    /**
     * Shares the full image through the FileProvider URI with read permission granted to the named
     * component. A missing activity is only logged.
     */
    private void startEmail() {
        ComponentName componentName = new ComponentName(mSavingData.mSharePackageName,
                mSavingData.mShareClassName);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mSavingData.mAppContext,
                "com.lge.files.qmemoplus.fileprovider", mFullSavedFile));
        intent.putExtra("isFromOtherModule", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mSavingData.mAppContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Returns both the file path and the media store URI from pushMediaDB. Nothing is set when
     * there is no activity.
     */
    private void setResult() {
        Intent imageReturnIntent = new Intent();
        imageReturnIntent.putExtra("savedPath", mFullSavedFile.getAbsolutePath());
        imageReturnIntent.setData(mMediaDBUri);
        if (mSavingData.mActivity != null) {
            mSavingData.mActivity.setResult(Activity.RESULT_OK, imageReturnIntent);
        }
    }

    /**
     * Recycles each bitmap still held and clears the reference so it cannot be reused.
     */
    private void disposeBitmaps() {
        if (mSavingData.mBGBitmap != null) {
            mSavingData.mBGBitmap.recycle();
            mSavingData.mBGBitmap = null;
        }
        if (mSavingData.mDrawingBitmap != null) {
            mSavingData.mDrawingBitmap.recycle();
            mSavingData.mDrawingBitmap = null;
        }
        if (mSavingData.mFullBitmap != null) {
            mSavingData.mFullBitmap.recycle();
            mSavingData.mFullBitmap = null;
        }
    }

    /**
     * While the activity is finishing, this returns without dismissing the dialogs or clearing
     * their fields.
     */
    public void dismissProgress() {
        if (mSavingData.mActivity != null && mSavingData.mActivity.isFinishing()) {
            return;
        }
        if (mProgressInLayoutDialog != null) {
            if (mProgressInLayoutDialog.isShowing()) {
                mProgressInLayoutDialog.dismiss();
            }
            mProgressInLayoutDialog = null;
        }

        if (mProgressPopupDialog != null) {
            if (mProgressPopupDialog.isShowing()) {
                mProgressPopupDialog.dismiss();
            }
            mProgressPopupDialog = null;
        }
    }

    /**
     * Must be called before execute to take effect; only jumpToEditor reads the value.
     */
    public void setDisplayId(int displayId) {
        mDisplayId = displayId;
    }
}
