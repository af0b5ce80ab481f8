/*
 * Gets storage access for a feature and then relaunches it. onCreate reads REQUEST_REASON. If read
 * or write storage permission is missing, it asks through RequestPermissionsHelper; otherwise it
 * checks all-files access. Missing all-files access shows an explanation screen whose button opens
 * the system settings page for this package. Once all access is granted, restartService starts the
 * service that matches the reason code and finishes with RESULT_OK; any refusal finishes with
 * RESULT_CANCELED.
 */
package com.lge.qmemoplus.ui.notice;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.popani.PopAniService;
import com.lge.qmemoplus.quickmode.QuickModeActions;
import com.lge.qmemoplus.quickmode.QuickModeLaunchingService;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.QmemoPermissionProvider;

public class PermissionActivity extends Activity {
    private static final String TAG = PermissionActivity.class.getSimpleName();

    /**
     * Reason code from the launching intent; 0 when the extra is missing, which matches no case in
     * restartService.
     */
    private int mCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);

        mCode = getIntent().getIntExtra("REQUEST_REASON", 0);

        // Either storage permission missing is enough to request both.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            RequestPermissionsHelper.requestPermissionsIfNeeded(
                this, PermissionUtils.STORAGE_PERMISSIONS, new QmemoPermissionProvider());
        } else {
            if (!PermissionUtils.checkAllFilesAccessPermission()) {
                showAllFilesAccessLayout();
            } else {
                restartService();
            }
        }
    }

    private void showAllFilesAccessLayout() {
        Log.d(TAG, "[showAllFilesAccessLayout]");

        setContentView(R.layout.all_files_access_description_layout);

        TextView tvDesc = findViewById(R.id.all_files_permission_desc);
        // The app name fills the format placeholder of the description string.
        tvDesc.setText(String.format(getString(R.string.all_files_permisson_desc), getString(R.string.app_name)));

        Button btnOK = findViewById(R.id.all_files_permission_button);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.setData(Uri.parse("package:" + getPackageName()));
                // onActivityResult ignores this request code and result code and checks the
                // permission again itself.
                startActivityForResult(intent, 0);
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(
        int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 10000 is handled; results for other codes are ignored.
        if (requestCode == 10000) {
            if (grantResults.length > 0) {
                boolean granted = true;
                // A single denied permission is enough to cancel and finish.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }

                if (granted == true) {
                    if (!PermissionUtils.checkAllFilesAccessPermission()) {
                        showAllFilesAccessLayout();
                    } else {
                        restartService();
                    }
                }
            } else {
                // An empty result array, as for an interrupted request, is treated as a refusal.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The settings screen's own result is not trusted; the current all-files access state
        // decides between cancel and relaunch.
        if (!PermissionUtils.checkAllFilesAccessPermission()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            restartService();
        }
    }

    private void restartService() {
        Log.d(TAG, "[restartService]");
        // 10400 restarts PopAniService with the pen-detached event, 10500 sends SHOW_PEN_MEMO to
        // the penprime PenService, and 10600 starts QuickModeLaunchingService with the
        // next-capture path. Any other code starts nothing.
        switch (mCode) {
            case 10400:
                Log.d(TAG, "[restartService] gif capture re-lauching");
                Intent gifIntent = new Intent(getApplicationContext(), PopAniService.class);
                gifIntent.putExtra("POPANI_EVENT", PopAniService.EXTRA_ACCESSORY_PEN_DETACHED);
                startService(gifIntent);
                break;
            case 10500:
                Log.d(TAG, "[restartService] screen memo re-lauching");
                ComponentName target = new ComponentName("com.lge.penprime", "com.lge.penprime.PenService");
                Intent serviceIntent = new Intent();
                serviceIntent.setComponent(target);
                serviceIntent.setAction("com.lge.penprime.intent.action.SHOW_PEN_MEMO");
                startService(serviceIntent);
                break;
            case 10600:
                Log.d(TAG, "[restartService] scroll capture re-lauching");
                Intent intent = new Intent(getApplicationContext(), QuickModeLaunchingService.class);
                intent.putExtra("com.lge.intent.extra.Q_BUTTON_PATH", QuickModeActions.LAUNCHED_BY_QUICKTASK_NEXTCAPTURE);
                startService(intent);
                break;
            default:
                break;
        }

        // Reached on every path through restartService, so the caller sees RESULT_OK even when no
        // service was started.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
