/*
 * Saves one editing pass of a memo in two phases. init supplies the views and the Memo.
 * preSaveMemo must run on the UI thread to strip toolbar underline spans, fill preview data and
 * create a thumbnail factory. doSaveMemo then saves drawing and editor objects, regenerates the
 * thumbnail when content changed and saves the reminder. It updates the Memo row only when
 * something changed or the height moved far enough. The factory is released on the main thread at
 * the end, so each doSaveMemo needs its own preSaveMemo first.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lge.qmemoplus.compatible.image.MemoThumbnailFactory;
import com.lge.qmemoplus.data.PreviewUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.views.QTextUtils;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.util.List;

public class MemoSaveManager {
    private final static String TAG = MemoSaveManager.class.getSimpleName();
    protected Context mContext;
    protected long mMemoId;
    private MemoFacade mMemoFacade;
    private Memo mCurrentMemo;
    private DrawViewGroup mDrawView;
    private QViewLayout mQViewLayout;
    private EditorBottomLayout mBottomLayout;
    private MemoThumbnailFactory mThumbnail;
    /**
     * Baseline paper style and color. saveMemoObject compares the memo against them to detect a
     * style change and then adopts the new values.
     */
    private int mPaperStyle;
    private int mPaperColor;
    private boolean mIsNewMemo = true;
    private boolean mIsAutoLinkChanged;

    public void init(Context context, long memoId, Memo memo, DrawViewGroup drawView, QViewLayout qViewLayout,
                     EditorBottomLayout bottomLayout, int paperStyle, int paperColor) {
        mContext = context;
        mMemoId = memoId;
        mCurrentMemo = memo;
        mDrawView = drawView;
        mQViewLayout = qViewLayout;
        mBottomLayout = bottomLayout;
        mPaperStyle = paperStyle;
        mPaperColor = paperColor;
        mMemoFacade = new MemoFacade(mContext.getApplicationContext());
    }

    protected MemoThumbnailFactory createMemoThumbnailFactory() {
        return new MemoThumbnailFactory(mContext, mCurrentMemo.getDeviceWidth());
    }

    public void preSaveMemo() {
        QTextUtils.removeUnderlineSpanAlignWithToolbar(mContext, mQViewLayout);
        PreviewUtils.setPreviewObjectData(mContext.getApplicationContext(), mCurrentMemo, mQViewLayout);
        mThumbnail =createMemoThumbnailFactory();
    }

    /**
     * Uses the root view's visible height as one screen. It returns true when the text layout is
     * at least that tall, or when the stored draw layout height reaches it and at least one
     * drawing page exists. For example, a visible rect from 0 to 2000 with a measured layout of
     * 2400 gives true.
     */
    private boolean isMoreThanTwoPages() {
        Rect visibleRect = new Rect();
        mQViewLayout.getRootView().getLocalVisibleRect(visibleRect);
        int screenHeight = visibleRect.bottom - visibleRect.top;
        return mQViewLayout.getMeasuredHeight() >= screenHeight
                || (mCurrentMemo.getDrawLayoutHeight() >= screenHeight
                        && mDrawView.getDrawingPageList() != null
                        && mDrawView.getDrawingPageList().size() > 0);
    }

    public boolean doSaveMemo(
            int originalHeight,
            boolean forceSave,
            boolean isAutoLinkChanged,
            int objectBottom) {
        // mThumbnail is set only by preSaveMemo and cleared after a save, so this catches a save
        // with no preparation or one that reuses an old preparation.
        if (mThumbnail == null) {
            throw new IllegalStateException("preSaveMemo must be called on UI thread before.");
        }
        mIsAutoLinkChanged = isAutoLinkChanged;
        Log.d(TAG, "[doSaveMemo] " + forceSave);
        // isContainText holds whether the drawing, editor objects, style/auto-link or meta info
        // changed, not only the text.
        boolean isContainText = saveMemoObject(objectBottom);

        if (!mIsNewMemo && isContainText ) {
            CommonUtils.addMLTLog(mContext, "Qmemo_EditMemo");
        }

        List<MemoObject> memoObjectsThumbnail = mMemoFacade.loadMemoObjectTumbnail(mMemoId);
        boolean containOnePageScreenMemo = false;
        // With pen support and no thumbnail objects loaded, the thumbnail is rebuilt even when
        // nothing changed.
        if (DeviceInfoUtils.isSupportPenPrime(mContext)
                && (memoObjectsThumbnail == null || memoObjectsThumbnail.size() == 0)) {
            containOnePageScreenMemo = true;
        }

        if (isContainText || containOnePageScreenMemo) {
            long time = System.currentTimeMillis();

            float scaleTextSize = DimenUtils.getFontSizeCompatible(mContext,
                    mCurrentMemo.getFontSizePx(),
                    mCurrentMemo.getDeviceWidth());
            boolean isFirstLineAutoLinked = mCurrentMemo.getIsAutoLinked() == DataConstant.Memo.AUTOLINK_STATUS_LINKED;

            String thumbnail = null;
            // Texture-style memos pass an extra true flag to the thumbnail factory.
            if (mCurrentMemo.getStyle() == DataConstant.Memo.MEMO_STYLE_TEXTURE) {
                thumbnail = mThumbnail.saveThumbnail(mMemoId, mCurrentMemo.getColor(), scaleTextSize, mCurrentMemo.getIsLocked(), isFirstLineAutoLinked, true);
            } else {
                thumbnail = mThumbnail.saveThumbnail(mMemoId, mCurrentMemo.getColor(), scaleTextSize, mCurrentMemo.getIsLocked(), isFirstLineAutoLinked);
            }
            time = System.currentTimeMillis() - time;
            Log.d(TAG, " thumb time " + (time / 1000) + "." + (time % 1000));
            // When the factory reports no drawing, the memo's draw image is cleared to an empty
            // string instead of pointing at the new file.
            if (!mThumbnail.getHasDrawing()) {
                setThumbnailPath(null);
            } else {
                setThumbnailPath(thumbnail);
            }
        }
        // The reminder is saved on every call, whether or not the memo row is updated.
        mBottomLayout.saveReminder();
        int drawHeight = measureLayoutHeight(originalHeight, objectBottom);
        Log.d(TAG, "mCurrentMemo.getDrawLayoutHeight() " + mCurrentMemo.getDrawLayoutHeight());
        // A height-only change counts when it exceeds one handwriting page. A stored 3000, a
        // measured 4500 and a page height of 1200 give a difference of 1500, so the row is saved;
        // a difference of 1000 leaves the row untouched.
        boolean isSaved = false;
        //if object changed, always save memo without comparing drawLayoutHeight
        if (isContainText ||
                forceSave ||
                Math.abs(drawHeight - mCurrentMemo.getDrawLayoutHeight()) > mDrawView.getHandwritingPageHeight()) {
            isSaved = true;
        }
        if (mIsNewMemo && isMoreThanTwoPages()) {
            CommonUtils.addMLTLog(mContext, "Qmemo_SavedMoreThanTwoPages");
        }
        Log.d(TAG, "[isSaved]  : " + isSaved);
        if (isSaved) {
            mCurrentMemo.setDrawLayoutHeight(drawHeight);
            // Locked memos are marked as needing no sync while the mode is SyncMode.EVERNOTE;
            // every other saved memo is marked as needing sync.
            if (mCurrentMemo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED && SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE) {
                mCurrentMemo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NO_NEED);
            } else {
                mCurrentMemo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
            }
            mCurrentMemo.setModifiedTime(System.currentTimeMillis());
            mCurrentMemo.setIsEmpty(DataConstant.Memo.MEMO_NOT_EMPTY);
            updateMemoDB(mCurrentMemo);
        }
        // Disposal is posted to the main looper, so the factory created on the UI thread is
        // released there too, possibly after this method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mThumbnail != null) {
                    mThumbnail.dispose();
                    mThumbnail = null;
                }
            }
        });
        return isSaved;
    }

    /**
     * Chooses the draw height to store. An objectBottom of Integer.MAX_VALUE means use
     * originalHeight. Otherwise it takes the larger of the drawing's saved height and
     * objectBottom, capped at originalHeight. For example, a drawing of 1800, an objectBottom of
     * 2200 and an original of 2000 give 2200, capped to 2000.
     */
    private int measureLayoutHeight(int originalHeight, int objectBottom) {
        if (objectBottom == Integer.MAX_VALUE) {
            Log.d(TAG, "[measureLayoutHeight] select original height "+ originalHeight);
            return originalHeight;
        }

        int saveDrawHeight = mDrawView.getSavedDrawHeight();
        int savedDocumentHeight = 0;
        if (objectBottom < saveDrawHeight) {
            Log.d(TAG, "[measureLayoutHeight] select drawHeight "+ saveDrawHeight);
            savedDocumentHeight = saveDrawHeight;
        } else {
            Log.d(TAG, "[measureLayoutHeight] select objectBottom "+ objectBottom);
            savedDocumentHeight = objectBottom;
        }

        if (originalHeight  < savedDocumentHeight) {
            Log.d(TAG, "[measureLayoutHeight] select original height "+ originalHeight);
            savedDocumentHeight = originalHeight;
        }

        return savedDocumentHeight;
    }

    private void setThumbnailPath(String thumbnail) {
        // A non-empty path is stored relative to app storage, and the draw image is left unchanged
        // if no relative form comes back. Null or empty clears the draw image to "".
        if (!TextUtils.isEmpty(thumbnail)) {
            String relativePath = FileUtils.getRelativePath(mContext, thumbnail);
            if (!TextUtils.isEmpty(relativePath)) {
                mCurrentMemo.setDrawImage(relativePath);
            }
        } else {
            mCurrentMemo.setDrawImage("");
        }
    }

    private boolean saveMemoObject(int objectBottom) {

        // All four checks run before the final OR, so the drawing and editor saves always happen,
        // even when an earlier one already reports a change.
        boolean isDrawingSaved = mDrawView.save(mMemoId, objectBottom);
        Log.d(TAG, "[saveMemo] drawing saved : " + isDrawingSaved);
        boolean isEditorSaved = mQViewLayout.saveDB();
        Log.d(TAG, "[saveMemo] editor saved : " + isEditorSaved);
        boolean isStyleSaved = false;
        if (mCurrentMemo.getStyle() != mPaperStyle ||
                mCurrentMemo.getColor() != mPaperColor ||
                mIsAutoLinkChanged) {
            // After adopting the new values, a later call on this instance reports a style change
            // only if the style changes again, or when mIsAutoLinkChanged is set.
            mPaperStyle = mCurrentMemo.getStyle();
            mPaperColor = mCurrentMemo.getColor();
            isStyleSaved = true;
        }
        Log.d(TAG, "[saveMemo] style changed : " + isStyleSaved);
        boolean isMetaChanged = mBottomLayout.isMetaChanged();
        Log.d(TAG, "[saveMemo] metaInfo changed : " + isMetaChanged);
        return isDrawingSaved || isEditorSaved || isStyleSaved || isMetaChanged;
    }

    /**
     * Protected so a subclass can change how the row is written.
     */
    protected void updateMemoDB(Memo memo) {
        Log.d(TAG, "[updateMemoDB]  : " +  memo.getId());
        mMemoFacade.updateMemo(memo);
    }

    /**
     * Chooses which usage log doSaveMemo records: existing memos log an edit when something
     * changed, and new memos log when they span more than a screen.
     */
    public void setIsNewMemo(boolean isNewMemo) {
        mIsNewMemo = isNewMemo;
    }
}
