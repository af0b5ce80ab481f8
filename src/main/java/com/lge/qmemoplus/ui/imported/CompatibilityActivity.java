/*
 * Checks that the activity was opened with a VIEW intent carrying a data URI, then lets a subclass
 * ask the user and import that one file. onCreate sets mIsFinishForError when the intent is wrong
 * or when the storage check returns true, and subclasses can read this protected flag after
 * calling super. showImportDialog calls the subclass's doImport when the user taps yes, and
 * finishes the activity on no or cancel. The inner CompatibilityImportTask imports a file path off
 * the main thread. It then refreshes widgets and memo observers, opens the editor matching the new
 * memo's type and finishes.
 */
package com.lge.qmemoplus.ui.imported;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.compatible.ImportManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.DataContract;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.EditorActivity;
import com.lge.qmemoplus.ui.editor.coloring.ColoringEditorActivity;
import com.lge.qmemoplus.ui.editor.coloring.ScratchActivity;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

/**
 * Abstract base for activities that import a single file opened with a VIEW intent.
 */
public abstract class CompatibilityActivity extends Activity {

    private static final String TAG = CompatibilityActivity.class.getSimpleName();
    /**
     * True once onCreate has finished the activity for a bad intent, or when the storage check
     * returned true.
     */
    protected boolean mIsFinishForError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When DeviceInfoUtils.isFolderSmartPhone is true, this screen is locked to portrait.
        if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // All three must hold: a non-null intent, action VIEW and a non-null data URI. Any failure
        // skips the storage check below.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            Log.d(TAG, "[onCreate] wrong intent");
            showErrorToastAndFinish();

            // finish() does not end onCreate, so the flag is what tells a subclass not to go on
            // after super.onCreate returns.
            mIsFinishForError = true;
            return;
        }

        // The storage check is called with STORAGE_FULL_SIZE_KB and this activity, and its boolean
        // result becomes the error flag.
        mIsFinishForError = StorageUtils.isStorageFullAndShowDialogFinish(StorageUtils.STORAGE_FULL_SIZE_KB, this);
    }

    /**
     * if failed to get file, show toast.
     */
    protected void showErrorToastAndFinish() {
        Toast.makeText(this, R.string.not_supported_file, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Import Dialog.
     */
    protected void showImportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.import_txt);
        builder.setMessage(R.string.single_file_import_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation dialog is dismissed before doImport runs, so it is gone before
                // anything the subclass starts.
                dialog.dismiss();
                doImport();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Tapping no closes the activity without importing anything.
                finish();
            }
        });
        // Because the dialog is cancelable, back or a touch outside it reaches the cancel
        // listener, which also finishes the activity.
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Package-private, so only subclasses in this package can implement it; here it is called only
     * from the yes button.
     */
    abstract void doImport();

    /**
     * Takes file paths as input and only uses the first one, and yields the new memo id or -1 on
     * failure. Call setMimeType before execute, because doInBackground passes mMimeType to
     * importFile and the field is null until it is set.
     */
    protected class CompatibilityImportTask extends AsyncTask<String, Void, Long> {
        private ProgressDialog mProgDiag;
        private String mMimeType;
        /**
         * Written in doInBackground and read in onPostExecute. It stays 0 when the imported memo
         * cannot be loaded.
         */
        private int mMemoType;

        public void setMimeType(String mimeType) {
            this.mMimeType = mimeType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgDiag != null) {
                if (mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                    mProgDiag = null;
                }
            }
            // Shows the importing message while the work runs. onPostExecute dismisses it.
            mProgDiag = ProgressDialog.show(CompatibilityActivity.this, null,
                    getString(R.string.importing));
        }

        @Override
        protected Long doInBackground(String... filePaths) {
            // An empty argument array throws ArrayIndexOutOfBoundsException here.
            String filePath = filePaths[0];
            long memoId = new ImportManager(CompatibilityActivity.this)
                    .importFile(filePath, mMimeType, true);
            // -1 from importFile means the import failed. It is passed on unchanged so
            // onPostExecute shows the failure toast.
            if (memoId == -1) {
                return memoId;
            }
            // The memo is reloaded only to learn its type, which decides which editor
            // startActivity opens.
            Memo memo = new MemoFacade(CompatibilityActivity.this).loadMemo(memoId);
            if (memo != null) {
                mMemoType = memo.getType();
            }
            return memoId;
        }

        @Override
        protected void onPostExecute(Long memoId) {
            super.onPostExecute(memoId);
            if (mProgDiag != null) {
                if (mProgDiag.isShowing()) {
                    // Any exception from dismiss is logged and ignored, so the result handling
                    // below still runs. The finally clears the reference either way.
                    try {
                        mProgDiag.dismiss();
                    } catch (Exception e) {
                        Log.d(TAG, "[CompatibilityActivity] exception " + e.getMessage());
                    } finally {
                        mProgDiag = null;
                    }
                }
            }
            // On success, widgets are told to refresh and observers of the memo content URI are
            // notified before the editor opens.
            if (memoId != -1) {
                MemoChangeBroadcast.sendRefreshAllWidgets(CompatibilityActivity.this);
                getContentResolver().notifyChange(
                        DataContract.Memo.CONTENT_URI, null, false);
                Toast.makeText(CompatibilityActivity.this, R.string.imported, Toast.LENGTH_SHORT)
                        .show();
                startActivity(memoId, mMemoType);
            } else {
                Toast.makeText(CompatibilityActivity.this, R.string.failed_to_import,
                        Toast.LENGTH_SHORT).show();
            }
            // The activity finishes after success and after failure alike, so it lives only as
            // long as the import. An editor started above stays open.
            finish();
        }

        // memo type: 0 = note, 1 = coloring, 2 = scratch
        private void startActivity(long memoId, int memoType) {
            // A type that matches none of the three constants opens nothing. The import toast has
            // still been shown.
            if (memoType == DataConstant.Memo.TYPE_MEMO) {
                startEditorActivity(memoId);
            } else if (memoType == DataConstant.Memo.TYPE_COLORING) {
                startColoringActivity(memoId);
            } else if (memoType == DataConstant.Memo.TYPE_SCRATCH) {
                startScratchActivity(memoId);
            }
        }

        private void startEditorActivity(long memoId) {
            Intent intent = new Intent(CompatibilityActivity.this, EditorActivity.class);
            intent.putExtra("memo_id", memoId);
            // Only the note editor receives this CHANNEL extra; the coloring and scratch editors
            // get just memo_id.
            intent.putExtra("CHANNEL", 2);
            CompatibilityActivity.this.startActivity(intent);
        }

        private void startScratchActivity(long memoId) {
            Intent intent = new Intent(CompatibilityActivity.this, ScratchActivity.class);
            intent.putExtra("memo_id", memoId);
            CompatibilityActivity.this.startActivity(intent);
        }

        private void startColoringActivity(long memoId) {
            Intent intent = new Intent(CompatibilityActivity.this,
                    ColoringEditorActivity.class);
            intent.putExtra("memo_id", memoId);
            CompatibilityActivity.this.startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both animation resources are 0, so leaving this screen plays no transition animation.
        overridePendingTransition(0, 0);
    }

}
