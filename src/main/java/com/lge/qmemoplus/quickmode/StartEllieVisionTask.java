/*
 * Saves the background screenshot of a QuickModeActivity to a file off the main thread, then
 * finishes the activity and opens the image through ACTION_START_ELLIEVISION. onPreExecute shows a
 * centered spinner that cannot be cancelled. doInBackground writes activity.mBGScreenshot to the
 * file from QuickModeUtils.getEllieVisionFile. onPostExecute dismisses the spinner, finishes the
 * activity and starts the target with a content URI. Each step fetches the activity again from a
 * weak reference and stops if it has been cleared.
 */
package com.lge.qmemoplus.quickmode;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.quickmode.utils.QuickModeUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class StartEllieVisionTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = StartEllieVisionTask.class.getSimpleName();
    /**
     * Weak, so a pending task does not keep a finished activity in memory.
     */
    private WeakReference<QuickModeActivity> mActivityReference;
    private Dialog mDialog;

    StartEllieVisionTask(QuickModeActivity context) {
        mActivityReference = new WeakReference<QuickModeActivity>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        QuickModeActivity activity = mActivityReference.get();
        if (activity == null) {
            Log.d(TAG, "QuickModeActivity reference cleared");
            return;
        }

        mDialog = new Dialog(activity, R.style.circle_progress);
        // Not cancelable, so the back key cannot dismiss the spinner while the file is being
        // written.
        mDialog.setCancelable(false);

        ProgressBar progressBar = new ProgressBar(activity);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mDialog.setContentView(progressBar, layoutParams);

        Window dialog = mDialog.getWindow();
        if (dialog != null) {
            WindowManager.LayoutParams lp = dialog.getAttributes();
            if (lp != null) {
                lp.gravity = Gravity.CENTER;
                dialog.setAttributes(lp);
            }
        }
        mDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {

        QuickModeActivity activity = mActivityReference.get();
        if (activity == null) {
            Log.d(TAG, "QuickModeActivity reference cleared");
            return null;
        }

        // With no screenshot nothing is written. onPostExecute still runs, and it launches only if
        // a file already exists at that path.
        if (activity.mBGScreenshot == null) {
            Log.d(TAG, "Bitmap of BGScreenshot is null");
            return null;
        }

        File ellieVisionFile = QuickModeUtils.getEllieVisionFile(activity.getApplicationContext());
        BitmapUtils.saveBitmapToFileUsingByte(ellieVisionFile, activity.mBGScreenshot);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        QuickModeActivity activity = mActivityReference.get();
        if (activity == null) {
            Log.d(TAG, "QuickModeActivity reference cleared");
            return;
        }

        // Dismiss before the activity is finished so the dialog window does not leak. Once the
        // activity is destroyed its windows are already gone and dismiss would throw.
        if (mDialog != null && mDialog.isShowing() && !activity.isDestroyed()) {
            mDialog.dismiss();
            mDialog = null;
        }

        // Called before the file check, so the activity finishes even when the launch below is
        // skipped.
        activity.forceFinished();

        if (DeviceInfoUtils.isSupportFloatingBar(activity.getApplicationContext())) {
            // collapse the floating bar
            Intent intent = new Intent("com.lge.quicktasktools.fab.collapse");
            intent.putExtra("state", 0);
            intent.setPackage("com.lge.floatingbar");
            activity.sendBroadcast(intent);
        }

        final Intent intent = new Intent(QuickModeActions.ACTION_START_ELLIEVISION);
        File ellieVisionFile = QuickModeUtils.getEllieVisionFile(activity.getApplicationContext());
        // Without the file there is nothing to hand over, so the task ends here with the activity
        // already finished.
        if (!ellieVisionFile.exists()) {
            Log.d(TAG, "file does not exist");
            return;
        }
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority, so the authority string must match a FileProvider
        // declared for the app.
        Uri ellieVisionUri = FileProvider.getUriForFile(
                activity.getApplicationContext(),
                "com.lge.files.qmemoplus.fileprovider",
                ellieVisionFile);
        intent.setDataAndType(ellieVisionUri, "image/*");

        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving activity read the content URI.
        // NEW_TASK starts it in its own task rather than in the finishing activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
