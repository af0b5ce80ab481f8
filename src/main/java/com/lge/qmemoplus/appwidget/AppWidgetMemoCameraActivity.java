/*
 * Starts the memo camera when a widget asks for a new camera memo, and closes itself once that
 * flow ends. onCreate runs the notice UI, then finishes early without storage, the expected
 * action, or enough free space, and otherwise reads the widget id from the intent. onResume
 * launches the camera once, guarded by mTakenPicture, through an AppWidgetMemoCamera that forwards
 * the widget id. Results from the editor, or a cancelled camera or scanner, finish the activity.
 */
package com.lge.qmemoplus.appwidget;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.ui.main.MemoCamera;
import com.lge.qmemoplus.ui.main.MemoCameraActivity;
import com.lge.qmemoplus.ui.notice.NoticeUiHelper;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.storage.StorageUtils;

public class AppWidgetMemoCameraActivity extends MemoCameraActivity {
    private static final String TAG = AppWidgetMemoCameraActivity.class.getSimpleName();

    /**
     * When the activity is created from widget, mIsNewMemoFromWidgetId is
     * retrieved for widget ID
     */
    protected int mIsNewMemoFromWidgetId;

    /**
     * Set once the camera has been started or a result has come back, so later onResume calls do
     * not start it again.
     */
    boolean mTakenPicture;
    private NoticeUiHelper mNoticeUiHelper;

    public AppWidgetMemoCameraActivity() {
        mTakenPicture = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[onCreate]");

        PreferenceManager pref = new PreferenceManager(getApplicationContext());
        mNoticeUiHelper = new NoticeUiHelper(this, pref);
        mNoticeUiHelper.runNoticeUiIfNeeded();

        if (!StorageUtils.isAvailableStorage()) {
            Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Any dismissed dialog ends the activity.
        mOnDisminssListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        };

        if (!"com.lge.qmemoplus.action.NEW_MEMO_CAMERA".equals(getIntent().getAction())) {
            finish();
            return;
        }
        if (!StorageUtils.hasEnoughMemory(StorageUtils.STORAGE_FULL_SIZE_KB)) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.not_enough_internal_storage),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Without extras the field keeps its default 0, which AppWidgetMemoCamera passes on
        // because it is not negative; with extras but no key it becomes -1.
        if (getIntent().getExtras() != null) {
            mIsNewMemoFromWidgetId = getIntent().getExtras()
                    .getInt("new_memo_widget", -1);
        }
    }

    @Override
    protected MemoCamera getMemoCamera() {
        AppWidgetMemoCamera camera = new AppWidgetMemoCamera(this);
        camera.setWidgetId(mIsNewMemoFromWidgetId);
        return camera;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set before super so the onResume that follows a returned result cannot relaunch the
        // camera.
        mTakenPicture = true;
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "[onActivityResult] result " + resultCode + " requestCode " + requestCode);

        mNoticeUiHelper.onActivityResult(requestCode, resultCode, data);

        // && binds tighter than ||, so any editor result finishes, while camera and scanner
        // results finish only when not RESULT_OK.
        if (requestCode == CommonUiConstant.REQ_CODE_MEMO_CAMERA_OPEN_EDITOR
                || requestCode == CommonUiConstant.REQ_CODE_MEMO_CAMERA && resultCode != RESULT_OK
                || requestCode == CommonUiConstant.REQ_CODE_PHOTO_SCANNER && resultCode != RESULT_OK) {
            Log.d(TAG, "[onActivityResult] finish");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Finishes this instance and starts a fresh one with the new intent, so onCreate's checks
        // and the one-time camera start run again for it.
        super.onNewIntent(intent);
        Log.d(TAG, "[onNewIntent]");
        finish();
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "[onResume]");
        startCamera();
    }

    private void startCamera() {
        if (!mTakenPicture) {
            Log.d(TAG, "[startCamera]");
            mTakenPicture = true;
            startMemoCamera();
        }
    }

    @Override
    protected boolean isActionItemVisible() {
        return false;
    }

    @Override
    protected boolean isSelectedCategory(String category) {
        return false;
    }
}
