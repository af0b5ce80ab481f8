/*
 * Copies a file from one path to another on a background thread, with a non-cancelable spinner
 * dialog shown and the clicked view disabled while it runs. onPreExecute sets up the dialog and
 * disables the view on the UI thread, doInBackground performs the copy, and onPostExecute
 * re-enables the view, dismisses the dialog and reports the result. On success the listener gets
 * the destination path, and on failure it gets onError.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;

public class TemporaryUnlockTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String mFromPath;
    private String mToPath;
    private View mClickedView;
    private ProgressDialog mProgDiag;

    public OnUnlockTaskListener mOnUnlockTaskListener;

    public void setOnUnlockTaskListener(OnUnlockTaskListener listener) {
        mOnUnlockTaskListener = listener;
    }

    public TemporaryUnlockTask(Context context, String fromPath, String toPath, OnUnlockTaskListener listener, View view) {
        mContext = context;
        mFromPath = fromPath;
        mToPath = toPath;
        mOnUnlockTaskListener = listener;
        mClickedView = view;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The view stays disabled until onPostExecute, so it cannot be clicked again while the
        // copy is running.
        mClickedView.setEnabled(false);
        mProgDiag = new ProgressDialog(mContext);
        mProgDiag.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgDiag.setTitle(mContext.getString(R.string.unlock));
        mProgDiag.setMessage(mContext.getString(R.string.take_long_tie_for_large_file));
        // The dialog cannot be cancelled, so it stays on screen until the copy finishes.
        mProgDiag.setCancelable(false);
        mProgDiag.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return FileUtils.copy(mFromPath, mToPath);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        mClickedView.setEnabled(true);
        if (mProgDiag != null && mProgDiag.isShowing()) {
            mProgDiag.dismiss();
        }

        if (success) {
            startActivityForLock();
        } else {
            mOnUnlockTaskListener.onError();
        }
    }

    /**
     * onComplete fires only when the destination path is non-null and the file exists there.
     * Otherwise neither listener method is called after a reported success.
     */
    private void startActivityForLock() {
        if (mToPath != null) {
            File file = new File(mToPath);
            if (file.exists()) {
                mOnUnlockTaskListener.onComplete(mToPath);
            }
        }
    }

    public interface OnUnlockTaskListener {
        void onComplete(String filePath);
        void onError();
    }
}
