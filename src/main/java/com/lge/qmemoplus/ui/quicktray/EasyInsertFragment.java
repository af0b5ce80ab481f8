package com.lge.qmemoplus.ui.quicktray;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.AttachManager;
import com.lge.qmemoplus.ui.editor.EditorActivity;
import com.lge.qmemoplus.ui.editor.EditorBottomLayout;
import com.lge.qmemoplus.ui.editor.status.StatusManager;

/**
 * The editor's easy-insert panel, shown in R.id.easy_insert_frame by EditorActivity's insert
 * action: a grid of attachment types. Image and video open the quick tray's thumbnails of the
 * device's media, and a picked one is attached at once; the other types (camera, recorders,
 * music, location) and the tray's "more" button start the outside app through AttachManager, as
 * the insert dialog does. The panel closes after an attach.
 */
public class EasyInsertFragment extends Fragment implements IQuickTrayHolder {

    private AttachManager mAttachManager;
    private EditorBottomLayout mBottomLayout;
    private AttachmentTypeSelectorAdapter mAdapter;
    private QuickTrayManager mQuickTrayManager;
    private FrameLayout mQuickTrayLayout;
    private ProgressBar mProgressBar;

    public EasyInsertFragment() {
    }

    public EasyInsertFragment(AttachManager attachManager, EditorBottomLayout bottomLayout) {
        mAttachManager = attachManager;
        mBottomLayout = bottomLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);

        mQuickTrayLayout = new FrameLayout(context);
        GridView grid = new GridView(context);
        grid.setId(R.id.attach_gridview);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(QuickTrayManager.dipToPx(context, 80));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mQuickTrayLayout.addView(grid, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mQuickTrayLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(View.GONE);
        root.addView(mProgressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Activity activity = getActivity();
        boolean multiWindow = activity != null && activity.isInMultiWindowMode();
        mAdapter = new AttachmentTypeSelectorAdapter(context);
        mQuickTrayManager = new QuickTrayManager(this, mAdapter, multiWindow, false,
                QuickTrayType.ThumbnailQuickTrayItem);
        NotchUtil.setNotchPadding(NotchUtil.getRotation(context), mQuickTrayManager);

        if (mBottomLayout != null) {
            mBottomLayout.metaInfoViewLayout(false);
        }
        return root;
    }

    @Override
    public ViewGroup getQuickTrayLayout() {
        return mQuickTrayLayout;
    }

    @Override
    public void startExternalApps(int attachmentAdapterIndex) {
        if (mAttachManager == null) {
            return;
        }
        // As from the insert dialog: a locked memo stays open while the outside app runs.
        if (StatusManager.getLockMode().isLock()) {
            StatusManager.setLockMode(StatusManager.LockMode.TEMP_UNLOCK);
        }
        mAttachManager.startAttach(mAdapter.buttonToCommand(attachmentAdapterIndex));
        close();
    }

    @Override
    public void startAttachProcess(Intent uriIntent, int attachmentType) {
        if (mAttachManager == null) {
            return;
        }
        int command = attachmentType == QuickTrayItem.TYPE_VIDEO
                ? AttachManager.ATTACH_VIDEO : AttachManager.ATTACH_IMAGE;
        mAttachManager.attachForActivityResult(command, uriIntent);
        setNeedProgressBar(false);
        close();
    }

    @Override
    public void setNeedProgressBar(boolean need) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(need ? View.VISIBLE : View.GONE);
        }
    }

    /** Hides the panel the way the editor's back key does, and gives the meta info its place back. */
    private void close() {
        Activity activity = getActivity();
        if (activity instanceof EditorActivity) {
            ((EditorActivity) activity).insertLayoutChecker();
        }
        if (mBottomLayout != null) {
            mBottomLayout.metaInfoViewLayoutCheck();
        }
    }
}
