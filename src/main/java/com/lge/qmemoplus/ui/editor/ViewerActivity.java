/*
 * Shows a memo file read-only in two background stages. onCreate takes the file either as a
 * content Uri (for ACTION_VIEW) or as a path extra, creates the view tables, wires the editor
 * fragment to its views, and starts ImportAsyncTask, which imports the file and returns a memo id.
 * That task's onPostExecute stores the id and a temp directory named after it, then calls
 * initMemo, which reads the memo through ViewModeFacade, applies paper and layout settings, and
 * starts LoadAsyncTask to load objects and drawings before editing is switched off. onDestroy
 * stops audio, removes the temp directory if one was set, and unregisters the receiver and
 * lifecycle callbacks registered in onCreate.
 */
package com.lge.qmemoplus.ui.editor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.LongImageScrollChangeMediator;
import com.lge.qmemoplus.common.view.LongImageScrollChangeNotifier;
import com.lge.qmemoplus.common.view.LongImageScrollChangeObserver;
import com.lge.qmemoplus.compatible.QMemoPlusImporter;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.ViewModeFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.helper.DatabaseHelper;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.player.CancelAudioNotiCallback;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.SDCardEjectReceiver;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;

/**
 * ViewerActivity.
 * Opens an LQM file read-only: the file is imported first,
 * then the imported memo is shown with editing disabled.
 */
public class ViewerActivity extends Activity
        implements EditorFragment.OnScaleChangedListener, LongImageScrollChangeNotifier {

    private static final String TAG = ViewerActivity.class.getSimpleName();
    /**
     * Key for a file path extra; it is read only when the intent action is not ACTION_VIEW.
     */
    public static final String EXTRA_LQM_PATH = "EXTRA_LQM_PATH";
    /**
     * Boolean extra; when true, initLayout shows the bottom bar with two buttons.
     */
    private static final String EXTRA_BUTTONS =
            "EXTRA_BUTTONS";
    /**
     * Text for the first bottom button, the one that sends the PendingIntent.
     */
    private static final String EXTRA_LABEL
            = "EXTRA_LABEL";
    /**
     * PendingIntent that the first bottom button sends before the activity finishes.
     */
    private static final String EXTRA_PARCELABLE
            = "EXTRA_PARCELABLE";
    /**
     * Intents with this action carry the file as their data Uri, and every other action goes
     * through EXTRA_LQM_PATH.
     */
    private static final String ACTION_VIEW = "com.lge.qmemoplus.intent.action.VIEW";

    private DatabaseHelper mDbHelper;
    private Uri mLqmUri;
    private String mLqmPath;
    /**
     * Holds -1 until ImportAsyncTask returns. The returned id, -1 included, is stored here and
     * also names the temp directory.
     */
    private long mMemoId = -1;
    /**
     * This stays null until the import finishes. If the activity closes earlier, onDestroy deletes
     * nothing and the import task deletes the directory itself.
     */
    private String mTempDirectory;
    private EditorFragment mEditorFragment;
    private Memo mCurrentMemo;
    private TouchManager mTouchManager;
    private TouchLayout mTouchLayout;
    private DrawViewGroup mDrawView;
    private QViewLayout mQViewLayout;
    private QGuideLayout mQGuideLayout;
    private QVerticalScrollView mQVerticalScrollView;
    private QMainRootLayout mParentLayout;
    private Button mAddButton = null;
    private Button mOkButton = null;
    private PendingIntent mResultIntent = null;
    private String mButtonLabel = null;
    /**
     * setButtonData must run before initLayout, because initLayout reads this flag to decide on
     * the bottom bar; onCreate keeps that order.
     */
    private boolean mIsButtonsEnabled = false;
    private CancelAudioNotiCallback mAudioNotiCancelCallback;
    private SDCardEjectReceiver mSDCardEjectReceiver;
    /**
     * Created at the end of initLayout. The two scroll-observer methods delegate to it, so it must
     * exist before any observer registers.
     */
    private LongImageScrollChangeMediator mLongImageMediator;

    /**
     * async task to import LQM file.
     */
    private class ImportAsyncTask extends AsyncTask<Void, Void, Long> {
        private ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the import starts and dismissed in onPostExecute once
            // the activity is still alive.
            mProgressDialog = ProgressDialog.show(ViewerActivity.this, null,
                    getString(R.string.Loading));
        }

        @Override
        protected Long doInBackground(Void... arg0) {
            QMemoPlusImporter importer = new QMemoPlusImporter(ViewerActivity.this, true,
                    null, false);
            // mLqmUri is set only on the ACTION_VIEW path, so otherwise the import uses the path
            // extra.
            if (mLqmUri != null) {
                return importer.start(mLqmUri);
            } else {
                return importer.start(mLqmPath);
            }

        }
        @Override
        protected void onPostExecute(Long memoId) {
            // A viewer closed during the import found no temp directory in onDestroy, so the
            // imported files are deleted here and nothing is loaded.
            if (isDestroyed()) {
                // Builds the same name as mTempDirectory below, the temp dir plus separator plus
                // id, so for id 42 this deletes "<temp>/42".
                FileUtils.delete(new File(FileUtils.getQMemoPlusTempDir(ViewerActivity.this)
                        + File.separator + memoId));
                return;
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (memoId == -1) {
                Log.d(TAG, "Failed to open LQM file");
            }
            // Stored before the directory is built, since the directory name is the memo id.
            mMemoId = memoId;
            mTempDirectory = FileUtils.getQMemoPlusTempDir(
                    ViewerActivity.this) + File.separator + mMemoId;
            // Publishes the directory through StatusManager so that code outside this activity can
            // reach the imported files.
            StatusManager.setViewerTemporaryDirectory(mTempDirectory);
            // Must come after both fields are set, because initMemo reads mMemoId and builds the
            // drawings path from mTempDirectory.
            initMemo();
        }
    }

    /**
     * async task to load components for editor screen.
     */
    private class LoadAsyncTask extends AsyncTask<Void, Void, Void> {
        private Dialog mProgressDialog = null;
        @Override
        protected void onPreExecute() {
            // Non-cancelable dialog that holds only a centred spinner, so the user cannot dismiss
            // it while objects and drawings load.
            mProgressDialog = new Dialog(ViewerActivity.this, R.style.circle_progress);
            mProgressDialog.setCancelable(false);
            ProgressBar mProgress = new ProgressBar(ViewerActivity.this);
            mProgressDialog.setContentView(mProgress,
                    new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT));
            Window window = mProgressDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wl = window.getAttributes();
                if (wl != null) {
                    wl.gravity = Gravity.CENTER;
                    window.setAttributes(wl);
                }
            }
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread. The drawings are loaded for mMemoId from the path that
            // initMemo set before starting this task.
            mQViewLayout.loadMemo(1);
            mDrawView.load(mMemoId, true);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // Editing is turned off only after loading finishes, on the UI thread, so the loaded
            // content ends up non-editable.
            mQViewLayout.enableEditor(false);
        }
    }

    /**
     * on create method.
     * @param savedInstanceState bundle object
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before anything is registered, so an early finish leaves no receiver or
        // callback; the null checks in onDestroy cover this path.
        if (!StorageUtils.isAvailableStorage()) {
            // finish activity if memo storage is not available
            Log.d(TAG, "[onCreate] is not AvailableStorage");
            Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mSDCardEjectReceiver = new SDCardEjectReceiver();
        registerReceiver(mSDCardEjectReceiver, mSDCardEjectReceiver.getIntentFilter());

        setContentView(R.layout.activity_viewer);

        if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
            // Folder-type phones are locked to portrait for this screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The storage-full check with this activity; onCreate continues whatever the check finds.
        StorageUtils.isStorageFullAndShowDialogFinish(102400, this);
        if (ACTION_VIEW.equals(getIntent().getAction())) {
            extractData();
        } else {
            extractDataFromIntent();
        }
        // Creates the view tables on the writable database before the import task starts.
        createTempTables();
        mTouchManager = new TouchManager();
        // One TouchManager in EDITOR mode is shared by the fragment, the touch layout and
        // QViewLayout. Read-only behaviour comes from setViewerMode and enableEditor(false), not
        // from this mode.
        mTouchManager.setMode(TouchManager.Mode.EDITOR);
        initLayout();

        // Started only after initLayout, because its completion path sets up the views that
        // initLayout has looked up.
        new ImportAsyncTask().execute();

        mAudioNotiCancelCallback = new CancelAudioNotiCallback();
        // Registered on the application rather than the activity, so onDestroy must unregister it
        // explicitly.
        getApplication().registerActivityLifecycleCallbacks(mAudioNotiCancelCallback);
    }

    private void createTempTables() {
        mDbHelper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        mDbHelper.createViewTables(db);
    }

    private void initLayout() {
        final ActionBar actionBar = getActionBar();
        // The up arrow is handled in onOptionsItemSelected, where android.R.id.home finishes the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.view_memo);

        mEditorFragment = (EditorFragment) getFragmentManager()
                .findFragmentById(R.id.fragment_drawing);
        mEditorFragment.setTouchManager(mTouchManager);
        mEditorFragment.setOnScaleChangedListener(this);

        mParentLayout = (QMainRootLayout) findViewById(R.id.editor_main);
        mQVerticalScrollView = (QVerticalScrollView) findViewById(R.id.scrollView);
        mTouchLayout = (TouchLayout) findViewById(R.id.touchView);
        mTouchLayout.setTouchManager(mTouchManager);
        mQViewLayout = (QViewLayout) findViewById(R.id.q_object_manager);
        mQViewLayout.setViewerMode(true);
        mQViewLayout.setTouchManager(mTouchManager);

        mDrawView = (DrawViewGroup) findViewById(R.id.drawView);
        mQGuideLayout = (QGuideLayout) findViewById(R.id.q_guideline);

        // Cross-links the root layout, guide layout, scroll view and QViewLayout, which keep
        // references to each other.
        mQViewLayout.setQMainRootLayout(mParentLayout);
        mQViewLayout.setQGuideLine(mQGuideLayout);
        mDrawView.setQGuideLine(mQGuideLayout);
        mQGuideLayout.setQVerticalScrollView(mQVerticalScrollView);
        mQViewLayout.setQVerticalScrollView(mQVerticalScrollView);
        mQVerticalScrollView.setQViewLayout(mQViewLayout);

        // Makes the draw view follow the fragment's scroll changes.
        mEditorFragment.addScrollChangedListener(mDrawView);

        if (mIsButtonsEnabled) {
            addBottomButtonLayout();
        }

        // The anonymous subclass asks the fragment for its scale on every call, so the mediator
        // always uses the current zoom rather than the zoom at creation.
        mLongImageMediator = new LongImageScrollChangeMediator(mQVerticalScrollView,
                mQViewLayout, true) {
            @Override
            public float getScale() {
                return mEditorFragment.getScale();
            }
        };
    }

    private void addBottomButtonLayout() {
        LinearLayout lbl = (LinearLayout) findViewById(R.id.bottom_bar);
        lbl.setVisibility(View.VISIBLE);
        // The caller-labelled button, bound to btn_cancel, sends mResultIntent if present and then
        // finishes. If send throws CanceledException, finish is skipped and the viewer stays open.
        mAddButton = (Button) findViewById(R.id.btn_cancel);
        mAddButton.setEnabled(true);
        mAddButton.setText(mButtonLabel);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mResultIntent != null) {
                        mResultIntent.send();
                    }
                    finish();
                } catch (PendingIntent.CanceledException e) {
                    Log.d(TAG, "Cannot perform send operation of PendingIntent");
                }
            }
        });
        mOkButton = (Button) findViewById(R.id.btn_ok);
        mOkButton.setEnabled(true);
        // The second button always reads close and only finishes, without sending anything.
        mOkButton.setText(R.string.btn_close);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void extractData() {
        Intent intent = getIntent();
        mLqmUri = intent.getData();
        setButtonData(intent);
    }

    private void extractDataFromIntent() {
        Intent intent = getIntent();
        mLqmPath = intent.getStringExtra(EXTRA_LQM_PATH);
        setButtonData(intent);
    }

    private void setButtonData(Intent intent) {
        mIsButtonsEnabled = intent.getBooleanExtra(EXTRA_BUTTONS, false);
        mButtonLabel = intent.getStringExtra(EXTRA_LABEL);
        // Reads from getIntent() rather than the parameter; both callers pass that same intent.
        mResultIntent = getIntent().getParcelableExtra(EXTRA_PARCELABLE);
    }

    private void initMemo() {
        final ViewModeFacade facade = new ViewModeFacade(getApplicationContext());
        mCurrentMemo = facade.getMemo(mMemoId);
        // With no memo for this id, nothing is set up and LoadAsyncTask is never started.
        if (mCurrentMemo == null) {
            return;
        }
        setAutolinkMode();
        // The saved drawing-layout height is written straight into the fragment field before any
        // content loads.
        mEditorFragment.mLoadedHeight = mCurrentMemo.getDrawLayoutHeight();

        mTouchLayout.setPaperColor(mCurrentMemo.getColor());
        mTouchLayout.setPaperStyle(mCurrentMemo.getStyle(),
                mCurrentMemo.getFontSizePx(), mCurrentMemo.getDeviceWidth());
        mQViewLayout.setCurrentMemoInfo(mCurrentMemo.getId(), mCurrentMemo.getFontSizePx(),
                mCurrentMemo.getDeviceWidth());

        // Drawings live under the memo's temp directory, for example "<temp>/42/drawings" for memo
        // 42.
        String drawingsPath = mTempDirectory + File.separator
                + "drawings";
        mDrawView.setCurrentDrawingsPath(drawingsPath);

        new LoadAsyncTask().execute();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The viewer flag is set in onResume and cleared in onPause, so it holds only while this
        // screen is in the foreground.
        StatusManager.setViewerMode(true);
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onPause uses the viewer-specific stop, while onDestroy calls the general
        // QAudioManager.stop.
        QAudioManager.stopForViewerMode();
        StatusManager.setViewerMode(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        QAudioManager.stop();

        // Deletes only when storage is available and the directory was set; the directory stays
        // null until the import completes.
        if (StorageUtils.isAvailableStorage()
                && !TextUtils.isEmpty(mTempDirectory)) {
            FileUtils.delete(new File(mTempDirectory));
        }

        if (mEditorFragment != null) {
            mEditorFragment.dispose();
        }

        if (mAudioNotiCancelCallback != null) {
            getApplication().unregisterActivityLifecycleCallbacks(mAudioNotiCancelCallback);
            mAudioNotiCancelCallback = null;
        }

        if (mSDCardEjectReceiver != null) {
            unregisterReceiver(mSDCardEjectReceiver);
            mSDCardEjectReceiver = null;
        }

        Log.d(TAG, "[onDestroy]");
    }

    @Override
    public void onScaleChanged(float scale) {
        // On any scale change, the root layout re-sizes its children using its own current height;
        // the scale value itself is not used.
        mParentLayout.refreshChildSize(mParentLayout.getHeight());
    }

    private void setAutolinkMode() {
        if (mCurrentMemo == null) {
            return;
        }

        // Only AUTOLINK_STATUS_LINKED turns autolink on, and any other value sets it off, so a
        // previous memo's setting never carries over.
        if (mCurrentMemo.getIsAutoLinked() == DataConstant.Memo.AUTOLINK_STATUS_LINKED) {
            StatusManager.setAutolinkMode(true);
        } else {
            StatusManager.setAutolinkMode(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Re-applies orientation to the fragment using the configuration current after the
        // multi-window change.
        mEditorFragment.refreshOrientation(getResources().getConfiguration());

        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void registerScrollChangeObserver(LongImageScrollChangeObserver observer) {
        // Pass-through to the mediator built in initLayout.
        mLongImageMediator.registerScrollChangeObserver(observer);
    }

    @Override
    public void unregisterScrollChangeObserver(LongImageScrollChangeObserver observer) {
        mLongImageMediator.unregisterScrollChangeObserver(observer);
    }
}
