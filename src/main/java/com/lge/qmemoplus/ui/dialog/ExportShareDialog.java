/*
 * Walks the user through choosing an export or share format and, for backups, a storage location,
 * then hands everything to MainProcessing.exportShareMemo. mExportAs and mExportTo are shared
 * across the dialogs and their click listeners. The constructor picks a starting format from the
 * memo category. Callers set the selection and editor data, then call showExportAsDialog. A
 * cancelled dialog calls processingCancel, and so does any export that returns false.
 */
package com.lge.qmemoplus.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.EditorConstant;
import com.lge.qmemoplus.ui.editor.MemoSaveManagerHelper;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.util.ArrayList;

public class ExportShareDialog {
    /**
     * Starts as LQM and can be changed by the constructor for coloring or scratch categories, by
     * setExportType, or by a list choice.
     */
    private int mExportAs = EXPORT_AS_LQM;
    // 0: internal storage, 1: SD card
    private int mExportTo = StorageUtils.STORAGE_TYPE_INTERNAL;
    /**
     * mLayoutHeight and mIsCategoryChanged are only passed through to exportShareMemo.
     */
    private int mLayoutHeight;
    private boolean mIsCategoryChanged;
    private Context mContext;
    private MainProcessing mMainProcessing;
    private boolean mIsShare;
    /**
     * Stays null unless setSaveInfoForEditor is called; it is passed on as it is.
     */
    private MemoSaveManagerHelper mMemoSaveManagerHelper = null;
    private ArrayList<Memo> mSelectedList;
    /**
     * Set only for coloring or scratch categories; otherwise it stays 0 and
     * showShareColoringScratchDialog is not reached from showExportAsDialog.
     */
    private long mCategoryId;
    public static final int EXPORT_AS_LQM = 0;
    public static final int EXPORT_AS_PDF = 1;
    public static final int EXPORT_AS_LQX = 2;
    public static final int EXPORT_AS_IMG = 3;
    public static final int EXPORT_AS_PENUX = 4;

    public ExportShareDialog(Context context, MainProcessing mainProcessing,
                             boolean isShare, long categoryId) {
        mContext = context;
        mMainProcessing = mainProcessing;
        mIsShare = isShare;
        // The two default category IDs are looked up by name each time a dialog object is built.
        if (categoryId == EditorConstant.CATEGORY_ID_COLORING_SCRATCH_VIEW ||
                categoryId ==  CategoryUtils.getDefaultCategoryId(context, "Coloring book") ||
                categoryId ==  CategoryUtils.getDefaultCategoryId(context, "Scratch art")) {
            // PENUX marks a share that showExportAsDialog routes to the coloring/scratch share
            // dialog; for a backup, LQX is chosen up front and the format list is skipped.
            mExportAs = isShare ? EXPORT_AS_PENUX : EXPORT_AS_LQX;
            mCategoryId = categoryId;
        }
    }

    /**
     * Must be called before a show method, since every export call passes this list on.
     */
    public void setSelectedList(ArrayList<Memo> selectedList) {
        mSelectedList = selectedList;
    }

    public void setExportType(int value) {
        mExportAs = value;
    }

    public void setSaveInfoForEditor(MemoSaveManagerHelper memoSaveManagerHelper,
                                     int layoutHeight, boolean categoryChanged) {
        mMemoSaveManagerHelper = memoSaveManagerHelper;
        mLayoutHeight = layoutHeight;
        mIsCategoryChanged = categoryChanged;
    }

    private class ExportAsClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Item 1 is the PDF entry; item 0 leaves mExportAs as it was, so it stays LQM unless
            // setExportType changed it.
            dialog.dismiss();
            if (which == 1) {
                mExportAs = EXPORT_AS_PDF;
            }
            // Sharing exports at once, while a backup still needs a storage location.
            if (mIsShare) {
                if (!mMainProcessing.exportShareMemo(mMemoSaveManagerHelper, mLayoutHeight,
                        mIsCategoryChanged, mSelectedList, mExportAs, mExportTo, mIsShare)) {
                    mMainProcessing.processingCancel();
                }
            } else {
                showExportToDialog();
            }
        }
    }

    private class ExportToClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Item 0 is internal storage; any other index means the SD card.
            if (which == 0) {
                mExportTo = StorageUtils.STORAGE_TYPE_INTERNAL;
            } else {
                mExportTo = StorageUtils.STORAGE_TYPE_SDCARD;
            }
            if (!mMainProcessing.exportShareMemo(mMemoSaveManagerHelper, mLayoutHeight,
                    mIsCategoryChanged, mSelectedList, mExportAs, mExportTo, mIsShare)) {
                mMainProcessing.processingCancel();
            }
        }
    }

    private class ShareColoringScratchClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Item 1 is the image entry; item 0 shares the coloring or scratch file as LQX,
            // replacing the PENUX marker set in the constructor.
            if (which == 1) {
                mExportAs = EXPORT_AS_IMG;
            } else {
                mExportAs = EXPORT_AS_LQX;
            }
            if (!mMainProcessing.exportShareMemo(mMemoSaveManagerHelper, mLayoutHeight, mIsCategoryChanged,
                    mSelectedList, mExportAs, mExportTo, mIsShare)) {
                mMainProcessing.processingCancel();
            }
        }
    }

    private void showShareColoringScratchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.share_as));

        String itemString1;
        String itemString2;
        // Any category other than the coloring book gets the scratch label.
        if (mCategoryId == CategoryUtils.getDefaultCategoryId(mContext, "Coloring book")) {
            itemString1 = mContext.getString(R.string.lqm_file, mContext.getResources().getString(R.string.coloring));
        } else {
            itemString1 = mContext.getString(R.string.lqm_file, mContext.getResources().getString(R.string.scratch));
        }
        itemString2 = mContext.getString(R.string.lqm_file, mContext.getString(R.string.image));
        String[] items = new String[]{itemString1, itemString2};
        builder.setItems(items, new ShareColoringScratchClickListener());
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mMainProcessing.processingCancel();
            }
        });
        builder.show();
    }

    public void showExportAsDialog() {
        // Entry point: a coloring or scratch share takes its own two-choice dialog and never
        // reaches the format list below.
        if (mIsShare && mExportAs == EXPORT_AS_PENUX) {
            showShareColoringScratchDialog();
            return;
        }
        // The LQM/PDF choice is offered only on devices above the mid-high memory tier and never
        // for LQX; other cases go on with the current mExportAs.
        if (DeviceInfoUtils.isOverMidHighMemoryTier(mContext) && mExportAs != EXPORT_AS_LQX) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            String backupAs = mContext.getString(R.string.backup_as);
            // The same list serves share and backup, so only the title changes.
            builder.setTitle((mIsShare) ? mContext.getString(R.string.share_as) : backupAs);

            String itemString1;
            if (mExportAs == EXPORT_AS_LQX) {
                itemString1 = mContext.getResources().getString(R.string.coloring_scratch_file);
            } else {
                itemString1 = mContext.getString(R.string.lqm_file, mContext.getResources().getString(R.string.app_name));
            }
            String itemString2 = mContext.getString(R.string.pdf_file);
            String[] items = new String[]{itemString1, itemString2};
            builder.setItems(items, new ExportAsClickListener());
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    mMainProcessing.processingCancel();
                }
            });
            builder.show();
        } else {
            // No format choice was shown, so sharing exports at once and a backup goes straight to
            // the location step.
            if (mIsShare) {
                if (!mMainProcessing.exportShareMemo(mMemoSaveManagerHelper, mLayoutHeight, mIsCategoryChanged,
                        mSelectedList, mExportAs, mExportTo, mIsShare)) {
                    mMainProcessing.processingCancel();
                }
            } else {
                showExportToDialog();
            }
        }
    }

    public void showExportToDialog() {
        String[] items;

        // Without an external SD card, the backup goes to internal storage with no dialog.
        if (!StorageUtils.isExistExternalSDCard(mContext)) {
            mExportTo = StorageUtils.STORAGE_TYPE_INTERNAL;
            if (!mMainProcessing.exportShareMemo(mMemoSaveManagerHelper, mLayoutHeight,
                    mIsCategoryChanged, mSelectedList, mExportAs, mExportTo, mIsShare)) {
                mMainProcessing.processingCancel();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.backup_to));

            String itemString1 = mContext.getString(R.string.internal_storage);
            if (StorageUtils.isExistExternalSDCard(mContext)) {
                String itemString2 = mContext.getString(R.string.sd_card);
                items = new String[]{itemString1, itemString2};
            } else {
                items = new String[]{itemString1};
            }
            // The list order must match ExportToClickListener, where index 0 means internal
            // storage.
            builder.setItems(items, new ExportToClickListener());
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    mMainProcessing.processingCancel();
                }
            });
            // Both the Cancel button and a dismiss by back or outside touch end the pending
            // processing.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mMainProcessing.processingCancel();
                }
            });
            builder.show();
        }
    }
}
