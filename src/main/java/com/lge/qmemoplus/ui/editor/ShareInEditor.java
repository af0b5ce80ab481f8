/*
 * Lets the user pick a "share as" format for the memo open in the editor, then carries that choice
 * out. The four formats are text and images, a screenshot, an LQM export file or a PDF. Each
 * format runs an AsyncTask that first saves the memo through the shared MemoSaveManagerHelper
 * while one shared progress dialog is shown. That save is split across three steps: prepare on the
 * UI thread, doSaveMemo in the background, then onFinished back on the UI thread. Only after the
 * save does the task build what is shared, handing it to a chooser or share popup, or showing a
 * share-failed toast when nothing was produced.
 */
package com.lge.qmemoplus.ui.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.compatible.LQMExporter;
import com.lge.qmemoplus.compatible.image.MemoMultiPageExporter;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.share.ShareAsDialogListAdapter;
import com.lge.qmemoplus.share.ShareMemoObject;
import com.lge.qmemoplus.share.SharePopupUtils;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.media.Screenshot;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ShareInEditor {
    private Activity mActivity;
    private long mMemoId;
    private Memo mMemo;
    private final EditorBottomLayout mBottomLayout;
    private boolean mIsCategoryChanged;
    private boolean mIsChangedAutoLink;
    private QViewLayout mQViewLayout;
    private DrawViewGroup mDrawView;
    private ScrollView mQVerticalScrollView;
    private RelativeLayout mParentLayout;
    private ShareAsDialogListAdapter mShareListAdpater;
    /**
     * One helper serves every share task; each task gets its own key from prepare and must hand
     * that same key to doSaveMemo and onFinished.
     */
    private final MemoSaveManagerHelper mMemoSaveManagerHelper;
    /**
     * Built once in the constructor and reused by all four share tasks, so only one share should
     * be in progress at a time.
     */
    private Dialog mProgDlg;

    public ShareInEditor(Activity activity, Memo memo, boolean isCategoryChanged,
                         boolean isChangedAutoLink, QViewLayout textLayout, DrawViewGroup drawView,
                         ScrollView verticalScrollView, RelativeLayout parentLayout,
                         EditorBottomLayout bottomLayout) {
        mActivity = activity;
        // The id is read once here; shareLQM and shareTextAndImage use this copy, while sharePDF
        // reads the id from mMemo again.
        mMemoId = memo.getId();
        mMemo = memo;
        mBottomLayout = bottomLayout;
        mIsCategoryChanged = isCategoryChanged;
        mIsChangedAutoLink = isChangedAutoLink;
        mQViewLayout = textLayout;
        mDrawView = drawView;
        mQVerticalScrollView = verticalScrollView;
        mParentLayout = parentLayout;

        // Not cancelable, so the back key cannot hide the spinner while a save is still running in
        // the background.
        mProgDlg = new Dialog(mActivity, R.style.circle_progress);
        mProgDlg.setCancelable(false);
        mProgDlg.setContentView(new ProgressBar(mActivity), new WindowManager.LayoutParams
                (WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams
                        .WRAP_CONTENT));

        // Centers the spinner window; if the window or its attributes are null, the dialog keeps
        // its default placement.
        Window window = mProgDlg.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }
        }

        mMemoSaveManagerHelper = new MemoSaveManagerHelper(mActivity, mMemoId, mMemo, mDrawView,
                mQViewLayout, mBottomLayout, false);
    }

    /**
     * Shows the list of share formats; which rows appear is left to the adapter, based on the
     * light-version flag and on whether the text layout has any text or images.
     */
    public void showShareAsDialog() {
        boolean isLightVersion = DeviceInfoUtils.isLightVersion(mActivity.getApplicationContext());
        boolean isFolderSmartPhone = DeviceInfoUtils.isFolderSmartPhone(mActivity
                .getApplicationContext());
        // Folder phones are always given the light-version list, whatever isLightVersion reported.
        if (isFolderSmartPhone) {
            isLightVersion = true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.share_as));
        // The row layout is looked up by name in the platform package at runtime rather than
        // through R.
        int resId = mActivity.getResources().getIdentifier("dialog_c_2", "layout", "com.lge");
        mShareListAdpater = new ShareAsDialogListAdapter(mActivity.getApplicationContext(), resId,
                mActivity.getLayoutInflater(), isLightVersion, mQViewLayout.isEmptyTextImage());
        builder.setAdapter(mShareListAdpater, new ShareAsDialogListener());
        builder.show();
    }

    /**
     * Maps the tapped row to the string resource id of its title and dispatches on it; a title
     * that matches none of the four runs no share.
     */
    private class ShareAsDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int position) {
            // The list is closed before any work starts, so the progress dialog and chooser are
            // not shown over it.
            dialog.dismiss();
            int shareAsOption = mShareListAdpater.getItemTitle(position);

            // Called for every choice, before the share starts, but only when the host is an
            // EditorActivity.
            if (mActivity instanceof EditorActivity) {
                ((EditorActivity)mActivity).reduceResources();
            }
            if (shareAsOption == R.string.lqm_file) {
                shareLQM();
            } else if (shareAsOption == R.string.text_image) {
                shareTextAndImage();
            } else if (shareAsOption == R.string.image_file) {
                shareCaptureScreen();
            } else if (shareAsOption == R.string.pdf_file_subject) {
                sharePDF();
            }
        }
    }

    private void shareTextAndImage() {
        // Built on the UI thread from the current text layout before the task starts, so it reads
        // the views while they are still safe to touch.
        final ShareMemoObject shareMemoObject = new ShareMemoObject(mActivity.getApplicationContext(),
                mQViewLayout, mMemoId);
        new AsyncTask<Void, Void, Void>() {
            private String mSaveManagerKey;
            private int mDrawViewHeight;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgDlg.show();
                // prepare and the measured height must be taken here on the UI thread;
                // doInBackground only receives them through these fields.
                mSaveManagerKey = mMemoSaveManagerHelper.prepare();
                mDrawViewHeight = mDrawView.getMeasuredHeight();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                //save memo for share.
                mMemoSaveManagerHelper.doSaveMemo(mSaveManagerKey, mDrawViewHeight, mIsCategoryChanged, mIsChangedAutoLink, Integer.MAX_VALUE);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // onFinished must get the key from prepare; clearing it afterwards stops this task
                // instance from reusing it.
                mMemoSaveManagerHelper.onFinished(mSaveManagerKey);
                mSaveManagerKey = null;
                // Dismissing a dialog of a finishing or destroyed activity is skipped; the share
                // intent is still attempted below.
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    mProgDlg.dismiss();
                }

                // The share intent is built only after the save has finished; a null intent means
                // nothing could be shared, so a toast is shown instead.
                shareMemoObject.setIntentForShareObject();
                if (shareMemoObject.getIntent() != null) {
                    CommonUtils.addMLTLog(mActivity, "Qmemo_Share", "TextImage");
                    mActivity.startActivity(Intent.createChooser(shareMemoObject.getIntent(),
                            mActivity.getString(R.string.share_via)));
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.share_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void shareCaptureScreen() {
        // Focus moves to the draw view and the scroll bar is turned off before capture, so the
        // bitmap is taken in that state.
        mDrawView.requestFocus();
        final ShareMemoObject shareMemoObject = new ShareMemoObject(mActivity.getApplicationContext(), mMemoId);

        //Hide the vertical scroll bar while the screenshot is taken.
        mQVerticalScrollView.setVerticalScrollBarEnabled(false);
        // Captured synchronously on the UI thread, before the save starts, so the shared image
        // shows the screen as it was when the user chose the option.
        final Bitmap bitmap = Screenshot.getScreenshot(mParentLayout);
        new AsyncTask<Void, Void, Void>() {
            private String mSaveManagerKey;
            private int mDrawViewHeight;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgDlg.show();

                mSaveManagerKey = mMemoSaveManagerHelper.prepare();
                mDrawViewHeight = mDrawView.getMeasuredHeight();
            }

            @Override
            protected Void doInBackground(Void... params) {
                //save memo for share.
                mMemoSaveManagerHelper.doSaveMemo(mSaveManagerKey, mDrawViewHeight, mIsCategoryChanged, mIsChangedAutoLink, Integer.MAX_VALUE);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                mMemoSaveManagerHelper.onFinished(mSaveManagerKey);
                mSaveManagerKey = null;
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    mProgDlg.dismiss();
                }

                // The bitmap captured before the save is attached now; as with text sharing, a
                // null intent leads to the failure toast.
                shareMemoObject.setIntentForShareBitmap(bitmap);
                if (shareMemoObject.getIntent() != null) {
                    CommonUtils.addMLTLog(mActivity, "Qmemo_Share", "Image");
                    mActivity.startActivity(Intent.createChooser(shareMemoObject.getIntent(),
                            mActivity.getString(R.string.share_via)));
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.share_failed),
                            Toast.LENGTH_SHORT).show();
                }
                //Show the vertical scroll bar again.
                mQVerticalScrollView.setVerticalScrollBarEnabled(true);
            }
        }.execute();
    }

    /**
     * The background step returns the Uri of the exported file, or null when the export gave no
     * path.
     */
    private void shareLQM() {
        new AsyncTask<Void, Void, Uri>() {
            private String mSaveManagerKey;
            private int mDrawViewHeight;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgDlg.show();

                mSaveManagerKey = mMemoSaveManagerHelper.prepare();
                mDrawViewHeight = mDrawView.getMeasuredHeight();
            }

            @Override
            protected Uri doInBackground(Void... voids) {
                mMemoSaveManagerHelper.doSaveMemo(mSaveManagerKey, mDrawViewHeight, mIsCategoryChanged, mIsChangedAutoLink, Integer.MAX_VALUE);

                LQMExporter exporter = new LQMExporter(mActivity);
                // The export needs the unused-file list that the helper has after doSaveMemo, so
                // this call must follow the save in the same background step.
                String path = exporter.exportFile(mMemoId, 0, mMemoSaveManagerHelper.getUnusedFileList(), true);
                // An empty or null path becomes a null Uri, which onPostExecute turns into the
                // failure toast.
                if (TextUtils.isEmpty(path)) {
                    return null;
                }
                // A FileProvider Uri is handed out rather than a raw path, so receiving apps can
                // read the file.
                return MediaUtils.getFileUriFromFileProvider(mActivity, new File(path));
            }

            @Override
            protected void onPostExecute(Uri uri) {
                mMemoSaveManagerHelper.onFinished(mSaveManagerKey);
                mSaveManagerKey = null;
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    mProgDlg.dismiss();
                }

                if (uri != null) {
                    // The popup takes a list, so the single exported file is wrapped in a
                    // one-element list.
                    ArrayList<Uri> uriList = new ArrayList<>();
                    uriList.add(uri);
                    SharePopupUtils.showSharePopupForLQM(mActivity, uriList, true);
                } else {
                    /* Failed to create a exported LQM file to share memo */
                    Toast.makeText(mActivity, mActivity.getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();
    }

    private void sharePDF() {
        // The exporter is created on the UI thread and only configured and run inside
        // doInBackground.
        final MemoMultiPageExporter mmpe = new MemoMultiPageExporter(mActivity);

        new AsyncTask<Void, Void, Uri>() {
            private String mSaveManagerKey;
            private int mDrawViewHeight;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgDlg.show();

                mSaveManagerKey = mMemoSaveManagerHelper.prepare();
                mDrawViewHeight = mDrawView.getMeasuredHeight();
            }

            @Override
            protected Uri doInBackground(Void... voids) {
                mMemoSaveManagerHelper.doSaveMemo(mSaveManagerKey, mDrawViewHeight, mIsCategoryChanged, mIsChangedAutoLink, Integer.MAX_VALUE);
                // setExportInfo must come before startExport; the output goes to this memo's share
                // directory, with the memo id read from mMemo.
                mmpe.setExportInfo(mMemo, 0, 0, 0, FileUtils.getQMemoPlusShareDir(mActivity, mMemo.getId()) );

                // The memo's locked flag is passed to the export; an empty result path is treated
                // the same way as in shareLQM.
                String pdfPath = mmpe.startExport(mMemo.getIsLocked());
                if (TextUtils.isEmpty(pdfPath)) {
                    return null;
                }
                return MediaUtils.getFileUriFromFileProvider(mActivity, new File(pdfPath));
            }

            @Override
            protected void onPostExecute(Uri uri) {
                mMemoSaveManagerHelper.onFinished(mSaveManagerKey);
                mSaveManagerKey = null;
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    mProgDlg.dismiss();
                }

                // As with LQM, the single PDF Uri goes to the PDF share popup, and a null Uri
                // shows the failure toast.
                if (uri != null) {
                    ArrayList<Uri> uriList = new ArrayList<>();
                    uriList.add(uri);
                    SharePopupUtils.showSharePopupForPDF(mActivity, uriList, true);
                } else {
                    /* Failed to create a exported PDF file to share memo */
                    Toast.makeText(mActivity, mActivity.getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
                }

            }
        }.execute();
    }
}
