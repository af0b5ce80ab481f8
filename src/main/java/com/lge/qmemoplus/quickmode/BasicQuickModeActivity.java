/*
 * Base activity for a quick-mode drawing screen: subclasses supply the layout, views, background,
 * receivers and drawing-file cleanup through abstract hooks, while this class runs the lifecycle,
 * sharing, the save-target dialog and the saving-service binding. A share runs from saveForShare,
 * which builds a bitmap and starts a SavingAsyncTask. SavingHandler receives the result and calls
 * openShareActivity, which opens a chooser. When the user picks a target, the chooser sends a
 * broadcast, and the receiver registered in onCreate deletes the drawing file and finishes.
 * mSavingAsyncTask blocks a second share while one is running, and mInSaving decides whether
 * onDestroy stops SavingService. mReceivedIntent must be set before setRotation or setBGAppInfo is
 * called.
 */
package com.lge.qmemoplus.quickmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonDropDownList;
import com.lge.qmemoplus.common.CommonListAdapter;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.quickmode.save.SavingAsyncTask;
import com.lge.qmemoplus.quickmode.save.SavingData;
import com.lge.qmemoplus.quickmode.save.SavingService;
import com.lge.qmemoplus.quickmode.ui.MenuDropDownList;
import com.lge.qmemoplus.quickmode.ui.SaveDropDownList;
import com.lge.qmemoplus.quickmode.ui.SliceView;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.SystemCaptureTopToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.notice.NoticeUiHelper;
import com.lge.qmemoplus.ui.setting.SettingsPreferenceActivity;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BasicQuickModeActivity extends Activity {

    private static final String TAG = BasicQuickModeActivity.class.getSimpleName();
    /**
     * Set by onUserLeaveHint and cleared at the end of each onResume, so onStop closes the screen
     * only when the user has just navigated away, not on other stops.
     */
    private boolean mIsUserLeaveHint;

    /**
     * Request code of the share chooser; onActivityResult passes every result on to the notice
     * helper without checking this code.
     */
    public static final int REQUEST_CODE_SHARE = 42;
    public static final String URI_STRING_QUICKMODE = "android-app://com.lge.qmemoplus.quickmode";
    /**
     * Action of the broadcast the chooser sends, through the PendingIntent built in
     * openShareActivity, once a share target is chosen; the receiver registered in onCreate
     * listens for it.
     */
    public static final String ACTION_SHARE_COMPLETED = "com.lge.qmemoplus.intent.action.SHARE_COMPLETED";

    protected String mPathForDelete;
    /**
     * Receives the SavingAsyncTask result messages; it is a SavingHandler, so it holds this
     * activity only weakly.
     */
    protected Handler mSavingHandler;
    private BroadcastReceiver mShareCompleteReceiver;

    protected DrawViewGroup mDrawView;
    protected MenuDropDownList mMenuDropdown;
    protected SaveDropDownList mSaveDropDown;
    protected QGuideLayout mQuickModeQGuideLayout;
    protected QGuideLayout mQGuideLayout;
    protected PenManager mPenManager;
    protected UndoRedoManager mUndoRedoManager;

    protected View mCaptureLayout = null;
    protected EditorToolbar mToolBar = null;
    protected SystemCaptureTopToolbar mTopToolbar = null;
    /**
     * Where the screen was launched from; FROM_MMS stops onStop from finishing the screen, and the
     * value is also passed into SavingData.
     */
    protected int mFromModule = QuickModeConstants.FROM_NO_NEED;
    protected SavingAsyncTask mSavingAsyncTask = null;
    protected ComponentName mBGAppInfo = null;
    /**
     * -1 means no rotation has been read yet; setRotation replaces it with the display rotation
     * when the launch intent carries none.
     */
    protected int mRotation = -1;
    protected Intent mReceivedIntent = null;
    protected int mRotationDegreeForDrawing = 0;
    protected int mLaunchedMode = 0;
    protected int mSystemBarState = -1;
    protected int mBGType = QuickModeConstants.BG_TYPE_SCREENSHOT;
    protected int mBGColor = 0;
    /**
     * onDestroy stops SavingService only while this is false; saveForShare clears it before each
     * share save.
     */
    protected boolean mInSaving = false;

    protected PreferenceManager mPreferenceManager;

    private NoticeUiHelper mNoticeUiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference manager has to exist before the notice helper, which takes it as an
        // argument.
        mPreferenceManager = new PreferenceManager(getApplicationContext());
        mNoticeUiHelper = new NoticeUiHelper(this, mPreferenceManager);
        mNoticeUiHelper.runNoticeUiIfNeeded();

        // The subclass layout must be set before findViews looks up views, and mDrawView must be
        // assigned by findViews, because it is dereferenced at the end of onCreate.
        setContentView();
        mSavingHandler = new SavingHandler(this);

        // After any share, the drawing file is deleted and the screen finishes; the chosen app's
        // label is announced for accessibility only when the broadcast names the chosen component.
        mShareCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra(Intent.EXTRA_CHOSEN_COMPONENT)) {
                    ComponentName sharedPackage = intent.getParcelableExtra(
                            Intent.EXTRA_CHOSEN_COMPONENT);
                    Log.d(TAG, "Share Completed:to:" + sharedPackage.getPackageName());
                    String appLable = DeviceInfoUtils.getAppLable(context,
                            sharedPackage.getPackageName());
                    shareAnnounceForAccessibility(appLable);
                }
                deleteDrawingFile();
                finish();
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_SHARE_COMPLETED);
        // Not exported, so only this app can deliver the broadcast; the chooser's PendingIntent
        // qualifies because it is sent under this app's identity.
        registerReceiver(mShareCompleteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        findViews();

        initBackgroundImageView();

        mDrawView.setSupportPenOnlyMode(false);
    }

    abstract protected void findViews();
    abstract protected void setContentView();

    @Override
    protected void onStart() {
        super.onStart();
        // Subclass receivers are registered again on every start, not once in onCreate.
        registerReceivers();

        // Collapse StatusBar at Qmemo+ Quickmode
        StatusBarManager sbm = (StatusBarManager) getApplicationContext()
                .getSystemService(Context.STATUS_BAR_SERVICE);
        // The system service can be null, in which case the collapse is skipped.
        if (sbm != null) {
            sbm.collapsePanels();
        }
    }

    abstract protected void registerReceivers();

    @Override
    protected void onResume() {
        // The subclass hook runs before the framework resume; the leave flag is reset afterwards,
        // so a new leave hint is needed before onStop can finish the screen.
        executeBeforeResume();
        super.onResume();
        mIsUserLeaveHint = false;
    }

    abstract protected void executeBeforeResume();

    abstract protected void initBackgroundImageView();

    @Override
    protected void onPause() {
        super.onPause();
        // The dropdowns are dismissed only when the activity is finishing, so a plain pause leaves
        // them open.
        if (isFinishing()) {
            if (mMenuDropdown != null) {
                mMenuDropdown.dismiss();
            }
            if (mSaveDropDown != null) {
                mSaveDropDown.dismiss();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The screen finishes only if the user left it, it was not launched from MMS, it is not
        // already finishing and every required permission is granted; if any permission is
        // missing, it stays alive.
        if (mIsUserLeaveHint && mFromModule != QuickModeConstants.FROM_MMS) {
            if (!isFinishing()) {
                if (!PermissionUtils.checkAllGrantedRequiredPermission(this)) {
                    return;
                }
                finish();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        mIsUserLeaveHint = true;
    }

    protected void dispose() {}

    protected abstract void deleteDrawingFile();

    /**
     * Builds the share bitmap, wraps it in SavingData and saves it in the background;
     * SavingHandler opens the chooser when the save reports back.
     */
    protected void saveForShare(boolean isSliced, boolean isCropped) {
        // Returns at once while an earlier save task is still running, so repeated taps do not
        // start parallel saves.
        if (mSavingAsyncTask != null
                && mSavingAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
            return;
        }

        int type = 3;
        mInSaving = false;

        //Crop Shot GuideLine Exception
        if(mQuickModeQGuideLayout != null){
            mQuickModeQGuideLayout.cropShotVisibility(View.INVISIBLE);
        }

        Bitmap bitmap = buildBitmapForShare(isSliced, isCropped);
        if(mQuickModeQGuideLayout != null){
            mQuickModeQGuideLayout.cropShotVisibility(View.VISIBLE);
        }
        long startTime = System.currentTimeMillis();

        SavingData savingData = new SavingData(this, type, startTime, mRotation,
                mSystemBarState, bitmap, isCropped, isSliced, mFromModule);

        // A sliced share with no bitmap is rejected (checkValidationCropArea shows a toast) and
        // the crop area is reset instead of saved.
        if (checkValidationCropArea(isSliced, bitmap)) {
            mSavingAsyncTask = new SavingAsyncTask(2, mSavingHandler, savingData,
                    false);
            mSavingAsyncTask.execute();
        } else {
            // reset all cropped area
            resetCropArea();
        }
    }
    protected abstract Bitmap buildBitmapForShare(boolean isSliced, boolean isCropped);

    /**
     * With slicing on and a non-empty slice path, the image is cut to that path; a cropped request
     * also uses the path, even when it is empty; otherwise the whole drawing is taken. A fully
     * transparent result becomes null, which checkValidationCropArea rejects for sliced shares.
     */
    protected Bitmap retrieveDrawing(boolean isSliced, boolean isCropped) {
        Bitmap imageSrc = null;
        Path slicePath = getSlicePath();
        if (isSliced && !slicePath.isEmpty()) {
            imageSrc = mDrawView.getBitmap(slicePath);
        } else if (isCropped) {
            imageSrc = mDrawView.getBitmap(slicePath);
        } else {
            imageSrc = mDrawView.getBitmap();
        }
        return BitmapUtils.isCleanTransparentBitmap(imageSrc) == true ? null : imageSrc;
    }

    /**
     * Default answers for a screen without slicing or cropping; subclasses that support them
     * override these.
     */
    protected boolean isSliceMode() {
        return false;
    }

    protected boolean isSliced() {
        return false;
    }

    /**
     * mSliceView must be set by the subclass before this is called, and retrieveDrawing always
     * calls it.
     */
    Path getSlicePath() {
        return mSliceView.getSlicePath();
    }

    protected SliceView mSliceView = null;

    protected boolean isCropped(){
        return false;
    }

    /**
     * Static and holding a WeakReference, so queued save messages do not keep a destroyed activity
     * alive; a collected activity makes the message a no-op.
     */
    static class SavingHandler extends Handler {
        private final WeakReference<BasicQuickModeActivity> mActivity;

        SavingHandler(BasicQuickModeActivity activity) {
            mActivity = new WeakReference<BasicQuickModeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            BasicQuickModeActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            switch (what) {
                // Text saves and saves for another module both close the screen and stop
                // SavingService.
                case QuickModeConstants.SAVE_MODE_TEXT:
                case QuickModeConstants.SAVE_MODE_OHTER_MODULE:
                    activity.finish();
                    Intent SavingServiceIntent = new Intent(activity, SavingService.class);
                    activity.stopService(SavingServiceIntent);
                    break;
                // The save task passes the file path and the save time in the message bundle under
                // "PATH" and "TIME".
                case QuickModeConstants.SAVE_MODE_SHARE:
                    Bundle data = msg.getData();
                    String path = data.getString("PATH");
                    long time = data.getLong("TIME");

                    activity.openShareActivity(path, time);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Sends the saved PNG through a FileProvider content URI, with the save time formatted as
     * date, hour and minute for the subject. The chooser reports the chosen target back through
     * the ACTION_SHARE_COMPLETED broadcast.
     */
    private void openShareActivity(String path, long time) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");

        Uri savedUri = MediaUtils.getFileUriFromFileProvider(this, new File(path));
        intent.putExtra(Intent.EXTRA_SUBJECT, DateFormat.format("yyyy-MM-dd kk:mm", time)
                .toString());
        intent.putExtra(Intent.EXTRA_STREAM, savedUri);

        intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse(URI_STRING_QUICKMODE));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the chosen app read the content URI it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every share reuse the same PendingIntent.
        // The chooser fills in EXTRA_CHOSEN_COMPONENT when it sends it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this, 0, new Intent(ACTION_SHARE_COMPLETED),
                PendingIntent.FLAG_UPDATE_CURRENT);

        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.share),
                        pendingIntent.getIntentSender()),
                REQUEST_CODE_SHARE);
    }

    protected void loadDrawing(boolean constrained, int strokeColor) {}

    /**
     * Uses the rotation sent in the launch intent, but falls back to the current display rotation
     * when it is missing or when launched for image edit. The orientation is then locked to match,
     * for example ROTATION_90 gives landscape, and any other value gives NOSENSOR.
     */
    protected void setRotation() {
        mRotation = mReceivedIntent.getIntExtra("rotation", -1);
        if (mRotation == -1 || mLaunchedMode == QuickModeActions.LAUNCHED_BY_IMAGE_EDIT) {
            mRotation = getDisplay().getRotation();
        }
        mRotationDegreeForDrawing = BitmapUtils.getDegrees(mRotation);

        switch (mRotation) {
            case Surface.ROTATION_0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_180:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                break;
        }
    }

    protected void showSaveDropDown(int imageSrcId) {}

    protected void onGallerySave() {}
    protected void onNotebookSave() {}
    protected void onEditorSave() {}

    /**
     * Only a sliced request with a null bitmap fails; a null bitmap from a cropped or full capture
     * still passes.
     */
    protected boolean checkValidationCropArea(boolean isSliced, Bitmap bitmap) {
        if (isSliced && (bitmap == null)) {
            Toast.makeText(getApplicationContext(), R.string.no_area_slice, Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else {
            return true;
        }
    }

    protected void resetCropArea(){}

    protected void setBGAppInfo() {
        mBGAppInfo = mReceivedIntent.getParcelableExtra("bgAppInfo");
    }

    /**
     * Kept in a field because the dialog's item-click listener looks items up by position in this
     * list.
     */
    public ArrayList<CommonListItem> mListItems;

    protected void showDoneDialog() {
        mListItems = getListItem();

        AlertDialog.Builder aDlg = new AlertDialog.Builder(this);
        buildListChooserDialog(aDlg, this, mListItems);
        aDlg.show();
    }

    protected CheckBox mDefaultCheckBox = null;

    /**
     * Builds a list of save targets with a footer row that toggles mDefaultCheckBox, and wraps the
     * list in a LinearLayout as the dialog view.
     */
    protected void buildListChooserDialog(AlertDialog.Builder aDlg, Context context,
            ArrayList<CommonListItem> listItems) {
        final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;

        View checkLayout = LayoutInflater.from(this).inflate(
                R.layout.dropdown_check_default_view, null);
        mDefaultCheckBox = (CheckBox) checkLayout.findViewById(R.id.dropdown_checkbox);
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckBox();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);

        ListView listView = new ListView(this);
        CommonListAdapter adapter = new CommonListAdapter(context, R.layout.dialog_list_item,
                listItems);
        listView.setLayoutParams(params);
        listView.setFooterDividersEnabled(true);
        listView.addFooterView(checkLayout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonListItem item = mListItems.get(position);
                String appName = item.getLabel();
                int labelResId = item.getLabelResId();
                // The gallery entry is matched by its label text, since getListItem builds it from
                // a label string; the other entries are matched by their label resource id.
                if (RelatedPackages.getGalleryLabel(BasicQuickModeActivity.this).equals(appName)) {
                    onGallerySave();
                } else if (labelResId == R.string.app_name) {
                    onEditorSave();
                } else if (labelResId == R.string.notebook) {
                    onNotebookSave();
                }
            }
        });

        LinearLayout parent_layout = new LinearLayout(this);
        parent_layout.addView(listView);

        aDlg.setView(parent_layout);
    }

    /**
     * Builds the save targets in a fixed order: this app first, the notebook app only if it is
     * enabled, and the gallery last. Indexes run on from 0, so with the notebook disabled the
     * gallery gets index 1. Missing icons fall back to a bundled or a default activity icon.
     */
    protected ArrayList<CommonListItem> getListItem () {
        ArrayList<CommonListItem> list = new ArrayList<>();
        int index = 0;
        Drawable icon = DeviceInfoUtils.getAppIcon(getApplicationContext(),
                getApplicationContext().getPackageName());

        if (icon == null) {
            list.add(new CommonListItem(index++,
                    getApplicationContext().getDrawable(R.drawable.qmemoplus_icon),
                    R.string.app_name,"","") );
        } else {
            list.add(new CommonListItem(index++,
                    icon, R.string.app_name, "", ""));
        }

        if (DeviceInfoUtils.APP_STATE_ENABLED == DeviceInfoUtils.getAppState(
                getApplicationContext(), "com.lge.Notebook")) {
            icon = DeviceInfoUtils.getAppIcon(getApplicationContext(),
                    "com.lge.Notebook");
            if (icon == null) {
                icon = getApplicationContext().getPackageManager()
                        .getDefaultActivityIcon();
            }
            list.add(new CommonListItem(index++, icon, R.string.notebook,
                    "", ""));
        }

        Drawable appIcon = RelatedPackages.getGalleryIcon(getApplicationContext());
        String appName = RelatedPackages.getGalleryLabel(getApplicationContext());
        list.add(new CommonListItem(index++, appIcon, appName, R.string.save_copy_to, "", ""));

        return list;
    }

    /**
     * On connect, keeps the service reference, marks it bound and also starts the service, so it
     * keeps running after unbind until stopService is called.
     */
    protected ServiceConnection mSavingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "[onServiceConnected] SavingService connected");
            SavingService.SavingServiceBinder binder = (SavingService.SavingServiceBinder) service;
            mSavingService = binder.getService();
            mBound = true;

            Intent SavingServiceIntent = new Intent();
            SavingServiceIntent.setClass(getApplicationContext(), SavingService.class);
            startService(SavingServiceIntent);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "[onServiceConnected] SavingService disconnected");
            mSavingService = null;
            mBound = false;
        }
    };

    private boolean mBound = false;
    protected SavingService mSavingService;

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the connection callback then
     * starts it.
     */
    protected void bindSavingService() {
        Intent SavingServiceIntent = new Intent(this, SavingService.class);
        bindService(SavingServiceIntent, mSavingServiceConnection,
                Context.BIND_AUTO_CREATE |
                Context.BIND_IMPORTANT);
    }

    /**
     * Teardown runs in this order: the subclass dispose hook, the pen work bitmaps, unbinding
     * (only when both bound and holding a service), unregistering the share receiver, then
     * stopping SavingService unless a save is in progress.
     */
    @Override
    protected void onDestroy() {
        dispose();

        if (mPenManager != null) {
            mPenManager.disposeWorkBitmaps();
        }

        if (mBound) {
            if (mSavingService != null) {
                unbindService(mSavingServiceConnection);
            }
        }

        if (mShareCompleteReceiver != null) {
            unregisterReceiver(mShareCompleteReceiver);
            mShareCompleteReceiver = null;
        }

        if (!mInSaving) {
            Intent SavingServiceIntent = new Intent(this, SavingService.class);
            stopService(SavingServiceIntent);
        }

        super.onDestroy();
    }

    protected void setBG() {}
    protected void setLayout() {}

    protected int getMode() {
        return ToolBarConfig.SHOWING_QUICK_MODE;
    }

    protected void onDone() {}

    private void setCheckBox() {
        boolean flag = mDefaultCheckBox.isChecked();
        mDefaultCheckBox.setChecked(!flag);
    }

    /**
     * Swallows MENU key-up by closing both dropdowns; key-down events and every other key pass
     * through unhandled.
     */
    protected CommonDropDownList.OnKeyListener mDropDownListOnKeyListener =
            new CommonDropDownList.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (action == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        if (mMenuDropdown != null) {
                            mMenuDropdown.dismiss();
                        }
                        if (mSaveDropDown != null) {
                            mSaveDropDown.dismiss();
                        }
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * The gallery check by label is separate from the switch, which still runs on the same item's
     * label resource id; after any selection, both dropdowns are dismissed.
     */
    protected CommonDropDownList.OnDropDownItemSelectedListener mDropDownItemListener =
            new CommonDropDownList.OnDropDownItemSelectedListener() {
        @Override
        public void onDropDownItemSelected(CommonListItem item) {
            String appName = item.getLabel();

            if (RelatedPackages.getGalleryLabel(BasicQuickModeActivity.this).equals(appName)) {
                CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Quick_Save", "Gallery");
                onGallerySave();
            }

            switch (item.getLabelResId()) {
                case R.string.action_settings:
                    Intent intent = new Intent(getApplicationContext(),
                            SettingsPreferenceActivity.class);
                    startActivity(intent);
                    break;
                // Done finishes the job through onDone when another module launched the screen,
                // and otherwise saves to the gallery.
                case R.string.done:
                    if (QuickModeActions.LAUNCHED_BY_OTHER_MODULE == mLaunchedMode) {
                        onDone();
                    } else {
                        onGallerySave();
                    }
                    break;
                case R.string.notebook:
                    CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Quick_Save", "Notebook");
                    onNotebookSave();
                    break;
                case R.string.app_name:
                    CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Quick_Save", "QMemo");
                    onEditorSave();
                    break;
                case R.string.share:
                    saveForShare(isSliced(), isCropped());
                    break;
                default:
                    break;
            }

            if (mMenuDropdown != null) {
                mMenuDropdown.dismiss();
            }
            if (mSaveDropDown != null) {
                mSaveDropDown.dismiss();
            }
        }
    };

    /**
     * For request code 10000, the screen finishes if the result array is empty or if any
     * permission was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10000:{
                if(grantResults.length > 0) {
                    for(int result:grantResults) {
                        if(result != PackageManager.PERMISSION_GRANTED) {
                            finish();
                        }
                    }
                } else {
                    finish();
                }
            }
            break;
        }
    }

    /**
     * Every activity result, including the share chooser's, is also passed to the notice helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mNoticeUiHelper.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract void shareAnnounceForAccessibility(String lable);

}
