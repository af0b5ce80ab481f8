/*
 * Saves and reloads the bitmap pages of a memo's handwriting. saveDraw gathers the IDs of pens to
 * delete, then walks the pages from last to first to drop trailing empty pages and queue inserts
 * and updates. It passes all three lists, along with the recomputed layout height, to
 * MemoFacade.saveMemoPaths in a single call. loadDraw reads the stored paths, measures the first
 * page's bitmap to reset the page height, rescales stored files when their width differs from the
 * device width, and builds one BitmapPen per path. Both operations read and change the shared
 * mHandwritingPageHeight and mDrawLayoutHeight.
 */
package com.lge.qmemoplus.ui.editor.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimingLogger;

import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.ViewModeFacade;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.ui.editor.pen.BitmapPen;
import com.lge.qmemoplus.ui.editor.pen.IPage;
import com.lge.qmemoplus.ui.editor.pen.IPen;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveManager {
    //---------------------------------------------------------------------------//
    // Static variables Definition
    //---------------------------------------------------------------------------//
    private static final String TAG = "SaveManager";

    //---------------------------------------------------------------------------//
    // Fields Definition
    //---------------------------------------------------------------------------//
    private Context mContext;
    private MemoFacade mMemoFacade;

    //---------------------------------------------------------------------------//
    // Height of layout containing Memo
    //---------------------------------------------------------------------------//
    private int mDrawLayoutHeight;

    //---------------------------------------------------------------------------//
    // Height of each handwriting page
    //---------------------------------------------------------------------------//
    private int mHandwritingPageHeight;

    //---------------------------------------------------------------------------//
    // Constructor Definition
    //---------------------------------------------------------------------------//
    /**
     * Constructor of SaveManager.
     *
     * @param context Activity context
     */
    public SaveManager(Context context) {
        mContext = context;
        mMemoFacade = new MemoFacade(mContext);

        // The page height starts as the device's real maximum dimension. The compound multiply
        // below scales it as a float and casts it back to int; for example, 2400 becomes 3600 in
        // the popup case.
        mHandwritingPageHeight = DeviceInfoUtils.getRealDeviceMaxSize(mContext);

        if (mContext.getDisplay().getDisplayId() == 4) {
            mHandwritingPageHeight = DeviceInfoUtils
                    .getRealDeviceMaxSize(mContext.getApplicationContext());
        } else if (DeviceInfoUtils.isPopupWindows(mContext)) {
            mHandwritingPageHeight *= 1.5f;
        }

        // The layout starts out exactly one page tall. saveDraw and loadDraw later grow or shrink
        // it.
        mDrawLayoutHeight = mHandwritingPageHeight;
    }

    //---------------------------------------------------------------------------//
    // Public Methods Definition
    //---------------------------------------------------------------------------//
    public void updateEmptyInfo(long memoId, int pageNo, boolean isEmpty) {
        mMemoFacade.updateEmptyInfo(memoId, pageNo, isEmpty);
    }

    public boolean saveDraw(List<IPage> pageList, List<IPen> penList, long memoId, int pageNo,
                            int objectBottom) {
        List<Long> listForDelete = new ArrayList<Long>();
        List<MemoPath> listForInsert = new ArrayList<MemoPath>();
        List<MemoPath> listForUpdate = new ArrayList<MemoPath>();

        // Deletes must be collected first, because executeInsertUpdate appends the IDs of removed
        // empty pages to the same list. mDrawLayoutHeight is read only after executeInsertUpdate
        // has updated it.
        executeDelete(listForDelete, penList);
        executeInsertUpdate(pageList, memoId, listForInsert, listForUpdate, listForDelete,
                objectBottom);

        boolean isExecuteSaveMemoPaths = mMemoFacade.saveMemoPaths(listForInsert, listForUpdate,
                listForDelete, mDrawLayoutHeight, memoId);

        // Flags are cleared only after a successful save, so a failed save keeps them set and the
        // next save queues the same pages again.
        removeFlag(pageList, isExecuteSaveMemoPaths);

        return isExecuteSaveMemoPaths;
    }

    public int getDrawLayoutHeight() {
        return mDrawLayoutHeight;
    }

    //---------------------------------------------------------------------------//
    // Private Methods Definition
    //---------------------------------------------------------------------------//
    private void executeDelete(List<Long> list, List<IPen> penList) {
        if (!penList.isEmpty()) {
            // Every pen in the list adds its ID, so the list may contain duplicates if the
            // caller's list does.
            for (IPen pen : penList) {
                list.add(pen.getId());
            }
        }
    }

    /**
     * Pages are visited from last to first. removeEmptyPage runs only when objectBottom is above
     * the page's bottom edge, because the && short-circuits. Once it returns false,
     * isEmptyPageContinued stays false and no earlier page is removed. Example with a page height
     * of 2000, pages at offsets 0, 2000 and 4000, objectBottom 2500, and the top two pages empty:
     * the page at 4000 is removed and the height becomes 4000; the page at 2000 is removed and the
     * height becomes 2000. For the page at 0, 2500 < 2000 is false, so it is kept and the height
     * stays 2000.
     */
    private void executeInsertUpdate(List<IPage> pageList, long memoId, List<MemoPath> listForInsert, List<MemoPath> listForUpdate, List<Long> listForDelete, int objectBottom) {
        boolean isEmptyPageContinued = true;

        for (int i = pageList.size() - 1; i >= 0; i--) {
            IPage iPage = pageList.get(i);
            final float startY = iPage.getOffsetY();

            Log.d(TAG, "[executeInsertUpdate] objectBottom " + objectBottom
                    + " page " + iPage.getPageNo()
                    + " page Bottom " + (startY + mHandwritingPageHeight));

            if (objectBottom < startY + mHandwritingPageHeight
                    && (isEmptyPageContinued = removeEmptyPage(isEmptyPageContinued, memoId, iPage, listForDelete))) {
                // A removed page shrinks the layout to that page's top. If the first page is
                // removed, the layout is set to one page instead of zero.
                mDrawLayoutHeight = (int) startY;
                if (i == 0) {
                    mDrawLayoutHeight = mHandwritingPageHeight;
                }
            } else {
                // A kept page grows the layout only as far as needed to reach its own bottom edge.
                if (mDrawLayoutHeight < startY + mHandwritingPageHeight) {
                    mDrawLayoutHeight = (int) startY + mHandwritingPageHeight;
                }

                // Only pages not flagged for deletion and flagged for insert or update become a
                // MemoPath. When both flags are set, insert wins.
                if (!iPage.getDeleteFlag() && (iPage.getInsertFlag() || iPage.getUpdateFlag())) {
                    MemoPath memoPath = new MemoPath();
                    memoPath.mFileName = iPage.getFileName();
                    memoPath.mOffset = iPage.getOffsetY();
                    memoPath.mLeft = iPage.getDirtyRect().left;
                    memoPath.mTop = iPage.getDirtyRect().top;
                    memoPath.mPage = iPage.getPageNo();
                    Log.e(TAG, "save pageNo : " + iPage.getPageNo());
                    memoPath.setMemoId(memoId);

                    if (iPage.getInsertFlag()) {
                        listForInsert.add(memoPath);
                    } else if (iPage.getUpdateFlag()) {
                        // An update reuses the page's stored ID so the facade can target the
                        // existing row.
                        memoPath.setId(iPage.getId());
                        listForUpdate.add(memoPath);
                    }
                }
            }
        }
    }

    private boolean removeEmptyPage(boolean isEmptyPageContinued, long memoId, IPage iPage, List<Long> listForDelete) {
        // remove the page and its file only while the trailing pages are empty
        if (isEmptyPageContinued && iPage.isEmpty()) {
            // An ID of -1 adds no database delete, but the page's file is still removed below.
            if (iPage.getId() != -1) {
                listForDelete.add(iPage.getId());
            }

            Log.d(TAG, "[removeEmptyPage] remove empty path ID "
                    + iPage.getId() + " page " + iPage.getPageNo());

            // The drawings folder depends on lock mode, which is passed as 1 or 0. loadDraw uses
            // the same rule, so both methods resolve the same folder.
            int mode = StatusManager.getLockMode().isLock() ? 1 : 0;
            String drawingsPath = FileUtils.getCurrentDrawingsPath(mContext, memoId, mode);
            File file = new File(drawingsPath, iPage.getFileName());
            if (file.exists()) {
                file.delete();
            }

            // Returning true tells the caller to shrink the layout and keep checking the next
            // earlier page.
            return true;
        }

        return false;
    }

    private void removeFlag(List<IPage> pageList, boolean isExecuteSaveMemoPaths) {
        if (isExecuteSaveMemoPaths) {
            for (IPage iPage : pageList) {
                iPage.setInsertFlag(false);
                iPage.setUpdateFlag(false);
                iPage.setDeleteFlag(false);
            }
        }
    }

    public List<IPage> loadDraw(long memoId, boolean isViewMode) {
        List<IPage> list = new ArrayList<IPage>();

        List<MemoPath> memoPahtList;
        String dir;
        if (isViewMode) {
            // View mode reads paths through ViewModeFacade from the viewer's temp drawings folder.
            // Otherwise MemoFacade and the lock-mode drawings folder are used.
            memoPahtList = new ViewModeFacade(mContext).loadMemoPaths(memoId);
            dir = StatusManager.getViewerTempDirectory() + File.separator + "drawings";
        } else {
            memoPahtList = new MemoFacade(mContext).loadMemoPaths(memoId);
            int mode = StatusManager.getLockMode().isLock() ? 1 : 0;
            dir = FileUtils.getCurrentDrawingsPath(mContext, memoId, mode);
        }

        TimingLogger timer = new TimingLogger("load", "드로잉 load");
        timer.addSplit("db load");

        // This must run before the loop, because every offset and BitmapPen below uses the page
        // height it may reset.
        boolean isSaveScaleBitmap = calculateHandwritingPageHeight(memoPahtList, dir);

        for (MemoPath memoPath : memoPahtList) {
            if (memoPath.mFileName != null) {
                BitmapUtils.makeEmptyBitmapFile(mContext, dir, memoPath.mFileName);

                // The stored offset is replaced with one derived from the page number; for
                // example, page 3 with a page height of 1920 gets offset 5760.
                memoPath.mOffset = memoPath.mPage * mHandwritingPageHeight;
                if (isSaveScaleBitmap) {
                    saveScaledBitmapPen(dir, memoPath);
                }

                int width = DeviceInfoUtils.getRealDeviceMinSize(mContext);

                IPage iPage = new BitmapPen(mContext, width, mHandwritingPageHeight,
                        memoPath.mOffset, memoPath.mLeft, memoPath.mTop, dir,
                        memoPath.mFileName);
                iPage.setId(memoPath.getId());
                iPage.setPageNo(memoPath.mPage);
                list.add(iPage);

                // The layout height only grows here, up to the bottom of the lowest loaded page,
                // and never shrinks.
                int drawLayoutHeightTemp = (int) memoPath.getOffset() + mHandwritingPageHeight;
                if (drawLayoutHeightTemp > mDrawLayoutHeight) {
                    mDrawLayoutHeight = drawLayoutHeightTemp;
                }
            } else {
                // Paths without a file name are logged and produce no page.
                android.util.Log.e(TAG, "loadDraw(" + memoId + ") : memoPath.mFileName is null");
            }
        }

        timer.addSplit("info setting");

        timer.dumpToLog();

        return list;
    }

    /**
     * Overwrites the stored file with a copy resized to the device's minimum dimension by the
     * current page height. If decoding fails, the method returns without writing anything.
     */
    private void saveScaledBitmapPen(String drawingPath, MemoPath memoPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(drawingPath + "/" + memoPath.mFileName);
        if (bitmap == null) {
            Log.d(TAG, "saveScaledBitmapPen: failed, bitmap is null");
            return;
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                DeviceInfoUtils.getRealDeviceMinSize(mContext), mHandwritingPageHeight, false);
        BitmapUtils.saveBitmapToFile(new File(drawingPath, memoPath.mFileName), scaledBitmap);

        bitmap.recycle();
        scaledBitmap.recycle();
    }

    private BitmapFactory.Options getBitmapPenBounds(String drawingPath, String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(drawingPath + "/" + fileName, options);

        return options;
    }

    /**
     * Only the first path's bitmap is measured, and every page is assumed to match it. On an empty
     * list, a null first entry, a blank name or a missing file, the method returns false and
     * leaves the height unchanged. Example: a device minimum of 1080 and a stored bitmap of
     * 1440x2560 give a factor of 0.75 and a height of 1920, and the method returns true so files
     * are rescaled. A factor of exactly 1 returns false.
     */
    private boolean calculateHandwritingPageHeight(List<MemoPath> memoPahtList, String drawingsPath) {
        if (memoPahtList.isEmpty()) {
            return false;
        }

        MemoPath memoPath = memoPahtList.get(0);
        if (memoPath == null || TextUtils.isEmpty(memoPath.mFileName)) {
            return false;
        }

        File file = new File(drawingsPath, memoPath.mFileName);
        if (!file.exists()) {
            return false;
        }

        BitmapFactory.Options options = getBitmapPenBounds(drawingsPath, memoPath.mFileName);

        float scaleFactor = (float) DeviceInfoUtils.getRealDeviceMinSize(mContext)
                / (float) options.outWidth;
        mHandwritingPageHeight = (int) (options.outHeight * scaleFactor);

        return scaleFactor < 1 || scaleFactor > 1;
    }

    public int getHandwritingPageHeight() {
        return mHandwritingPageHeight;
    }

}
