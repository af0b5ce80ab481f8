/*
 * Renders one memo's objects and handwriting layers onto page-sized canvases and writes them out
 * as a single PDF or as one JPG per page. setExportInfo sets the memo, colour, font size, page
 * height and destination, then initialize works out the paper size. startExport loads the memo's
 * objects and drawing files and builds an ImageListRecombine over the drawings. recombineAndSave
 * then has the base class draw the objects, and the drawingCanvas override splits any view that
 * does not fit across pages. Each filled canvas is flushed by releasePage before allocNewCanvas
 * starts the next one. exportMultiMemo repeats this for every memo on the same instance, so each
 * export runs on the fields left by the setExportInfo call just before it.
 */
package com.lge.qmemoplus.compatible.image;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lge.qmemoplus.compatible.OnCancelListener;
import com.lge.qmemoplus.compatible.ProgressUpdateListener;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.dao.MemoPathDAO;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.ui.editor.views.QAudioView;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.ui.editor.views.QVideoView;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.ImageListRecombine;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemoMultiPageExporter extends MemoImageConverter {
    private static final String TAG = MemoMultiPageExporter.class.getSimpleName();;
    /**
     * Page heights below this many pixels are replaced in initialize by an A4-proportioned height.
     */
    public static final int MIN_PAPER_HEIGHT = 100;
    public static final int EXPORT_TYPE_PDF = 0;
    public static final int EXPORT_TYPE_IMAGE = 1;
    private static final float PAPER_HEIGHT_RATIO_A4 = 1.414f; // mm ratio (297/210).
    /**
     * Passing this as maxHeight leads initialize to the A4 fallback, because it is below
     * MIN_PAPER_HEIGHT.
     */
    public static final int USING_DEFAULT_HEIGHT = -1;

    private long mMemoId;
    /**
     * Zero-based index of the page being filled. Page 0 gets a top margin and is emitted even when
     * blank, and releasePage advances it.
     */
    private int mCurrentPage = 0;

    private float mMarginTop;
    private int mMarginLeft;
    private int mPaperColor = Color.WHITE;
    private int mExportType = EXPORT_TYPE_PDF;
    private String mExportPath;
    /**
     * URIs of the JPG pages written. initialize replaces it, so after exportMultiMemo it holds
     * only the last memo's pages.
     */
    private ArrayList<Uri> mOutputList;
    private OnCancelListener mOnCancelListener;
    /**
     * Non-null only during a PDF export. releasePage uses its presence to choose the PDF branch
     * over the JPG branch.
     */
    private PDFExporter mPdfExporter;
    private ProgressUpdateListener mProgressUpdateListener;
    private boolean mIsOnEvernoteExport;

    /**
     * Stays null when no drawing file with readable dimensions exists. Pages then carry only the
     * memo objects.
     */
    private ImageListRecombine mImageListRecombine = null;
    /**
     * Read only in the JPG branch of releasePage.
     */
    private boolean mIsCropEmptyArea = false;

    public MemoMultiPageExporter(Context context) {
        super(context);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.mOnCancelListener = listener;
    }

    /**
     * Must be called before startExport. An empty path falls back to the storage path for
     * storageType, and a maxHeight below MIN_PAPER_HEIGHT falls back to A4.
     */
    public void setExportInfo(Memo memo, int maxHeight, int exportType,
            int storageType, String path) {
        mMemoId = memo.getId();
        mPaperColor = memo.getColor();
        mFontSize = DimenUtils.getFontSizeCompatible(mContext.getApplicationContext(),
                memo.getFontSizePx(), memo.getDeviceWidth());
        mPaperHeight = maxHeight;
        mExportType = exportType;

        if (TextUtils.isEmpty(path)) {
            mExportPath = StorageUtils.getExportStoragePath(mContext, storageType);
        } else {
            mExportPath = path;
        }

        boolean isAutoLinked = memo.getIsAutoLinked() == 0 ? true : false;

        // mPaperHeight must be set before this call, since initialize checks it for the fallback.
        initialize(mContext, memo.getDeviceWidth(), isAutoLinked);
    }

    @Override
    protected void initialize(Context context, int deviceWidth, boolean isSetAutoLink) {
        mIsSetAutoLink = isSetAutoLink;
        mCurrentPage = 0;
        mMemoWidth = deviceWidth;
        // Paper width comes from the device, not from the memo. A memo width below 1 is replaced
        // by it.
        mPaperWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        if (deviceWidth < 1) {
            mMemoWidth = mPaperWidth;
        }
        // Usable layout width is the paper width minus the layout padding on both sides.
        mQLayoutWidth = mPaperWidth - (DimenUtils.getQViewLayoutPadding(mContext) * 2);
        if (mPaperHeight <= 0 || mPaperHeight < MIN_PAPER_HEIGHT) {
            // fall back to an A4-proportioned page height.
            mPaperHeight = (int) (mPaperWidth * PAPER_HEIGHT_RATIO_A4);
        }

        mOutputList = new ArrayList<Uri>();
    }

    public void setProgressUpdateListener(ProgressUpdateListener listener) {
        mProgressUpdateListener = listener;
    }

    /**
     * Returns only PDF paths; JPG pages go to getExportedList. memoList must not be empty, because
     * it divides the sleep budget.
     */
    public ArrayList<String> exportMultiMemo(ArrayList<Memo> memoList, int exportType,
                int storageType, String destPath, boolean isShare) {
        ArrayList<String> resultPaths = new ArrayList<String>();
        String exportPath = destPath;
        int progress = 0;
        // Spreads about 500 ms over the batch. For example, 4 memos sleep 125 ms each.
        long sleepTime = 500 / memoList.size();
        ArrayList<Memo> deepCopyList = new ArrayList<Memo>();
        // Loops over a copy of the list, so changes to the caller's list during the export don't
        // disturb the loop.
        deepCopyList.addAll(memoList);

        for (Memo memo : deepCopyList) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                Log.d(TAG, "InterruptedException " + e);
                // Restores the interrupt flag and stops, returning the paths collected so far.
                Thread.currentThread().interrupt();
                break;
            }

            if (isShare) {
                // In share mode every memo gets its own share directory instead of destPath.
                exportPath = FileUtils.getQMemoPlusShareDir(mContext, memo.getId());
            }

            setExportInfo(memo, 0, exportType, storageType, exportPath);
            String exportFilePath = startExport(memo.getIsLocked());
            // The JPG export and failed or over-long PDF exports yield null, so nothing is added
            // for them.
            if (!TextUtils.isEmpty(exportFilePath)) {
                resultPaths.add(exportFilePath);
            }

            if (mProgressUpdateListener != null) {
                // One step per memo, counted only while a listener is set.
                progress++;
                mProgressUpdateListener.progressUpdate(progress);
            }
        }
        // The listener is cleared after each batch and must be set again for the next call.
        mProgressUpdateListener = null;
        return resultPaths;
    }

    public ArrayList<Uri> getExportedList() {
        return mOutputList;
    }

    /**
     * Returns the PDF path, or null for a JPG export or a failure.
     */
    public String startExport(int storagetype) {
        deleteDuplicateMemoPath();

        // load memo data
        String exportFilePath = null;
        MemoFacade memoFacade = new MemoFacade(mContext);
        List<MemoObject> memoObjects = memoFacade.loadMemoObjects(mMemoId);

        // generate pageNumber-path map
        List<MemoPath> memoPaths = memoFacade.loadMemoPaths(mMemoId);
        // Maps page number to drawing file path. A later row for the same page overwrites the
        // earlier one.
        HashMap<Integer, String> pathMap = new HashMap<Integer, String>();
        int resultHeight = 0;
        int resultWidth = 0;
        int maxPage = 0;
        // Reset so the previous memo's recombiner is never reused.
        mImageListRecombine = null;
        if(memoPaths.size() > 0) {
            for (int i = 0; i < memoPaths.size(); i++) {
                String path = FileUtils.getAbsolutePath(mContext, mMemoId,
                        "drawings", memoPaths.get(i).getFileName(),
                        storagetype);
                pathMap.put(memoPaths.get(i).getPage(), path);

                if(memoPaths.get(i).getPage() > maxPage) {
                    maxPage = memoPaths.get(i).getPage();
                }

                // Dimensions come from the first existing drawing file only. Once width and height
                // are both non-zero, later files are not probed.
                if(!TextUtils.isEmpty(path)
                        && (resultWidth == 0 || resultHeight == 0)) {
                    File pathFile = new File(path);
                    if (pathFile.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inDither = false;
                        options.inPurgeable = true;
                        // Reads only the image header, without allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        resultHeight = options.outHeight;
                        resultWidth = options.outWidth;
                        Log.i(TAG, "set source path info " + resultWidth +
                                " source path height " + resultHeight);
                    }
                }
            }
            Log.i(TAG, "result path width " + resultWidth +
                    " source path height " + resultHeight);
            if(resultWidth > 0 && resultHeight > 0) {
                mImageListRecombine = new ImageListRecombine(pathMap,
                        resultWidth, resultHeight, maxPage, mPaperWidth, mPaperHeight);
            }
        }
        exportFilePath = recombineAndSave(memoObjects, storagetype);
        // Cleared so a later export does not find a stale PDF exporter.
        mPdfExporter = null;
        return exportFilePath;
    }

    /**
     * Any SQLException is logged and swallowed, so the export goes on. The DAO is always closed in
     * finally.
     */
    private void deleteDuplicateMemoPath() {
        MemoPathDAO memoPathDAO = null;
        try {
            memoPathDAO = new MemoPathDAO(mContext);
            memoPathDAO.deleteDuplicateRow();
        } catch (SQLException e) {
            Log.d(TAG, "SQLException occured " + e.getMessage());
        } finally {
            if(memoPathDAO != null) {
                memoPathDAO.close();
            }
        }
    }

    private String recombineAndSave(List<MemoObject> list, int storageType) {
        int drawHeight;
        String exportFilePath = null;
        if (mExportType == EXPORT_TYPE_PDF) {
            // PDF pages are half the paper size. For example, 1080x1527 becomes 540x763.
            mPdfExporter = new PDFExporter(mContext, mPaperWidth / 2, mPaperHeight / 2);
            String fileUrl = FileUtils.getExportFileName(mContext, mExportPath, ".pdf");
            // Only the path is chosen here; releasePDF writes the file.
            exportFilePath = FileUtils.renameDuplicatedFileName(fileUrl);
        }

        mCurrentPage = 0;
        // Starts page 0 with both margins.
        allocNewCanvas();

        // Each view reaches drawingCanvas below, which handles the pagination.
        super.drawMemoObjects(list, true);

        // release remained contents
        drawHeight = mPaperHeight;
        int loopcount = 0;
        while (!releasePage(drawHeight, true)) {
            allocNewCanvas();
            loopcount++;
            // A runaway cap of 10000 extra pages: the result becomes null and no PDF is written.
            if(loopcount > 10000) {
                exportFilePath = null;
                break;
            }
            if(isCancel()) {
                // Cancelling keeps the path, so the pages made so far are still written to the
                // PDF.
                break;
            }
        }

        exportFilePath = releasePDF(exportFilePath);
        mCanvasDrawManager.dispose();

        return exportFilePath;
    }

    /**
     * Returns null when given null, when there is no PDF exporter, or when writing fails.
     * Otherwise it returns the path it was given.
     */
    private String releasePDF(String uriPath) {
        boolean result = false;
        String resultPath = uriPath;
        if (resultPath == null) {
            return resultPath;
        }

        if (mPdfExporter != null) {
            File file = new File(mExportPath);
            if (!file.exists()) {
                // Creates the export directory before the PDF is written into it.
                file.mkdirs();
            }
            result = mPdfExporter.releasePDF(resultPath);
        }
        if (result == false) {
            resultPath = null;
        }
        return resultPath;
    }

    /**
     * Flushes the current canvas as one page and advances mCurrentPage, except on the JPG early
     * returns. The returned value counts only in recombineAndSave's loop. It is true once no
     * drawing page was placed, or on cancel.
     */
    private boolean releasePage(int drawHeight, boolean isFinalPage) {
        Log.d(TAG, "[releasePage] drawheight " + drawHeight );
        boolean emptyBitmap = true;
        if(mImageListRecombine != null) {
            mImageListRecombine.changeOutputHeight(drawHeight);
            Bitmap recombineBitmap = mImageListRecombine.getNextPageBitmap();
            if (recombineBitmap != null) {
                mCanvasDrawManager.initCanvasPosition();
                // The drawing page is drawn at the canvas origin, on top of the objects already on
                // this canvas.
                mCanvasDrawManager.drawBitmap(recombineBitmap, 0, 0, null);
                emptyBitmap = false;
            }
        }
        // if memo export type is PDF
        if (mPdfExporter != null) {
            Bitmap tmpBitmap = Bitmap.createScaledBitmap(
                    mCanvasDrawManager.getCanvasBitmap(), mPaperWidth / 2, mPaperHeight / 2, true);
            // Blank pages after the first are skipped. mCurrentPage still advances, so the page
            // indices passed to createPage can have gaps.
            if (mCurrentPage == 0 || !BitmapUtils.isSameAllColor(tmpBitmap)) {
                mPdfExporter.createPage(tmpBitmap, mCurrentPage);
            }
        } else {
            String outputFilePath = null;
            Bitmap canvasBitmap = mCanvasDrawManager.getCanvasBitmap();

            if (canvasBitmap == null || canvasBitmap.getWidth() <= 0 ||
                    canvasBitmap.getHeight() <= 0 ) {
                // A missing or zero-sized canvas returns without saving and without advancing the
                // page.
                return isCancel() ? true : emptyBitmap;
            }
            if (mIsCropEmptyArea) {
                // Crops to the used height, clamped to the bitmap. For example, a 1080x1527 canvas
                // with drawHeight 900 becomes 1080x900 and then 540x450 after scaling.
                if (canvasBitmap.getHeight() < drawHeight) {
                    drawHeight = canvasBitmap.getHeight();
                }
                canvasBitmap = Bitmap.createBitmap(canvasBitmap, 0, 0,
                        canvasBitmap.getWidth(), drawHeight);
            }
            Bitmap tmpBitmap = Bitmap.createScaledBitmap(
                    canvasBitmap, canvasBitmap.getWidth() / 2, canvasBitmap.getHeight() / 2, true);
            if (mCurrentPage != 0 && BitmapUtils.isSameAllColor(tmpBitmap)) {
                // A blank page after the first is neither saved nor counted, so the next page
                // reuses its index.
                return emptyBitmap;
            }

            // JPG file names are keyed by the page index.
            outputFilePath = FileUtils.getExportJPGName(mContext, mExportPath,
                    String.valueOf(mCurrentPage), ".jpg");

            File outputFile = new File(outputFilePath);
            BitmapUtils.saveBitmapToFileUsingByte(outputFile, tmpBitmap);

            if (outputFile.exists()) {
                // add evernote exception.
                if (mIsOnEvernoteExport) {
                    // In this mode a FileProvider content URI is listed instead of a file URI. The
                    // package named below is granted read access to it.
                    Uri photoUri = FileProvider.getUriForFile(mContext,
                            "com.lge.files.qmemoplus.fileprovider", outputFile);
                    mContext.grantUriPermission("com.evernote", photoUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mOutputList.add(photoUri);
                } else {
                    mOutputList.add(Uri.fromFile(outputFile));
                }
            }
        }

        mCurrentPage++;

        return isCancel() ? true: emptyBitmap;
    }

    /**
     * Each new canvas is filled with the memo colour and always has a left margin. Only page 0
     * gets the top margin, so continuation pages start flush at the top.
     */
    private void allocNewCanvas() {
        mCanvasDrawManager.allocNewCanvas(mPaperWidth, mPaperHeight);
        mCanvasDrawManager.drawColor(mPaperColor);

        mMarginTop = 0;
        mMarginLeft = DimenUtils.getQViewLayoutPadding(mContext);

        if (mCurrentPage == 0) {
            mMarginTop = DimenUtils.getQViewLayoutPadding(mContext);
        }
        mCanvasDrawManager.setCanvasMargin(mMarginLeft, mMarginTop);
    }

    private void drawingCanvasForTextView(int drawHeight, View view, int childCount,
            int errorOffset) {
        TextView textview = ((QTextView) view).getQEditText();
        int deviceLineCount = drawHeight / textview.getLineHeight();
        Rect rect = new Rect();
        boolean isFullDraw = false;
        int lineCount = 0;
        int offsetTop = 0;
        int offsetBottom = offsetTop;
        if (deviceLineCount >= childCount) {
            isFullDraw = true;
            textview.getLineBounds(textview.getLineCount() - 1, rect);
            int lineHeight = rect.top;
            lineCount = textview.getLineCount();
            offsetBottom = lineHeight + lineCount;
        } else {
            // Finds the first line that does not fit: the lines already drawn plus those that fit
            // here.
            textview.getLineBounds((textview.getLineCount() - childCount) + deviceLineCount, rect);
            offsetTop = rect.top;
            offsetBottom = rect.top;
        }
        int canvasHeightInfo = mCanvasDrawManager.getCanvasRemainHeight();
        if (canvasHeightInfo < 0) {
            canvasHeightInfo = 0;
        }
        int leftoverLength = mPaperHeight - canvasHeightInfo + (offsetBottom - errorOffset);

        int width = 0;
        // In left-to-right layouts the text is shifted left by the layout padding; right-to-left
        // layouts keep 0.
        if (!DeviceInfoUtils.isRTLLanguage()) {
            width = -DimenUtils.getQViewLayoutPadding(mContext);
        }

        // When not even one line fits, nothing is drawn here. The page is released, and every
        // remaining line moves to the next page, starting at the first undrawn line.
        if (deviceLineCount > 0) {
            mCanvasDrawManager.drawCanvas(view, errorOffset, offsetTop,
                textview.getLineHeight(), mPaperColor, width);
        }

        if (!isFullDraw) {
            releasePage(leftoverLength, false);
            allocNewCanvas();
            drawingCanvasForTextView(mPaperHeight, view, childCount - deviceLineCount, offsetBottom);
        }
    }

    /**
     * Here childCount is the remaining pixel height. Example: a 2000 px view with 1527 px
     * remaining draws its first 1527 px, then recurses with 473 px from offset 1527.
     */
    private void drawingCanvasForNormalView(int drawHeight, View view, int childCount,
        int errorOffset) {
        int canvasHeightInfo = mCanvasDrawManager.getCanvasRemainHeight();
        boolean isFullDraw = false;
        int offsetBottom = view.getMeasuredHeight() - errorOffset;
        if (canvasHeightInfo >= childCount) {
            isFullDraw = true;
        } else {
            offsetBottom = errorOffset + canvasHeightInfo;
        }
        mCanvasDrawManager.drawCanvas(view, errorOffset, 0,  0, 0, 0);
        if (!isFullDraw) {
            releasePage(mPaperHeight, false);
            allocNewCanvas();
            drawingCanvasForNormalView(mPaperHeight, view,
                view.getMeasuredHeight() - offsetBottom, offsetBottom);
        }
    }

    /**
     * Text views are split by lines, other views by pixels. A non-text view may first move whole
     * to a new page.
     */
    @Override
    protected void drawingCanvas(View view, boolean isDestroy) {
        int remainHeight = mCanvasDrawManager.getCanvasRemainHeight();
        if (view instanceof QTextView) {
            TextView textview = ((QTextView) view).getQEditText();
            int totalViewHeight = textview.getLineCount();
            drawingCanvasForTextView(remainHeight, view, totalViewHeight, 0);
        } else {
            if (isNextPageDraw(view, remainHeight)) {
                // The page is flushed with the height used so far, paper height minus what
                // remains.
                releasePage(mPaperHeight - remainHeight, false);
                allocNewCanvas();
                remainHeight = mCanvasDrawManager.getCanvasRemainHeight();
            }
            drawingCanvasForNormalView(remainHeight, view, view.getMeasuredHeight(), 0);
        }

        if (isDestroy) {
            Log.d(TAG,"ViewGroup remove all views ");
            // When isDestroy is true, the view must be a ViewGroup, or this cast fails.
            ViewGroup viewGroup = (ViewGroup) view;
            viewGroup.removeAllViews();
        }
    }

    /**
     * Audio and video views move to a new page whenever they do not fit. Other views move only if
     * they could fit on one page. Example with a 1527 px page and 400 px remaining: a 600 px image
     * moves, but a 2000 px image starts here and is split.
     */
    private boolean isNextPageDraw(View view, int remainHeight) {
        if (view instanceof QAudioView || view instanceof QVideoView) {
            if (remainHeight < view.getMeasuredHeight()) {
                return true;
            }
        } else {
            if (view.getMeasuredHeight() > mPaperHeight) {
                return false;
            }
            if (remainHeight < view.getMeasuredHeight()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Bitmap loadBitmap(String path, int maxWidth, int maxHeight,
        boolean autoMaxHeight) {
        // Decodes at full size without scaling to the limits. Long images use RGB_565, which uses
        // 2 bytes per pixel instead of 4.
        boolean isLongImage = BitmapUtils.isLongImage(maxWidth, maxHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (isLongImage) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public void setIsCropEmptyArea(boolean crop) {
        mIsCropEmptyArea = crop;
    }

    @Override
    protected boolean isCuttable(float ratio, int newWidth, int newHeight, int dataWidth) {
        // Returns false for every ratio and size.
        return false;
    }

    private boolean isCancel() {
        // Without a listener the export can never be cancelled.
        if (mOnCancelListener == null) {
            return false;
        }
        return mOnCancelListener.isCancel();
    }

    /**
     * Affects only the URIs recorded in the JPG branch of releasePage.
     */
    public void setEvernoteExportMode(boolean isEvernote) {
        mIsOnEvernoteExport = isEvernote;
    }
}
