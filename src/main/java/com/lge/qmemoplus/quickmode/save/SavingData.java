/*
 * Holds what one save request needs, such as mode, time, rotation, bitmaps, share target and
 * flags, as package-visible fields that the saving service and its tasks read. The clipboard task
 * also clears the clipboard bitmap. Each constructor fills a different subset, leaves the rest at
 * the defaults below, and then calls initialize(). initialize() works out whether the context is
 * an Activity or a Service and, for editor, text and presto-editor modes, measures the margins
 * that offset a drawing.
 */
package com.lge.qmemoplus.quickmode.save;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.quickmode.QuickModeConstants;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.utils.device.DimenUtils;

public class SavingData {

    // Activity or Service
    Context mContext = null;
    Activity mActivity = null;
    Service mService = null;
    Context mAppContext = null;
    int mMode = 0;
    long mSavedTime = 0;
    int mRotation = -1;
    int mSystemBarState = -1;
    Bitmap mFullBitmap = null;
    Bitmap mBGBitmap = null;
    Bitmap mDrawingBitmap = null;
    Bitmap mClipBoardBitmap = null;
    String mSharePackageName = null;
    String mShareClassName = null;
    boolean mIsCropped = false;
    boolean mIsSliced = false;
    boolean mIsMemoBG = false;
    int mBGColor = 0;
    int mFromModule = 0;
    String mPath = null;
    boolean mIsSavedClipBoard = false;
    /**
     * Null until LongSavingData.updateBitmapSize sets it.
     */
    Point mAdjustedBitmapSize = null;
    int mDrawingBitmapDiff = 0;
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative number. Both margins keep
     * this value whenever makeMarginForDrawing does not run or returns early.
     */
    float mDrawingTopMargin = Float.MIN_VALUE;
    float mDrawingLeftMargin = Float.MIN_VALUE;
    ComponentName mBGAppInfo = null;

    /**
     * Background-based form: bgBitmap goes to mBGBitmap, mFullBitmap stays null, and the caller
     * supplies any clipboard bitmap, which SaveClipBoardAsyncTask recycles after use.
     */
    public SavingData(Context context, int mode, long savedTime,
            int rotation, int systemBarState, Bitmap bgBitmap,
            Bitmap drawingBitmap, boolean isCropped, boolean isSliced,
            boolean isMemoBG, int bgColor, ComponentName bgAppInfo,
            boolean isSavedClipBoard, Bitmap clipBoardBitmap,
            int drawingBitmapDiff) {
        mContext = context;
        mMode = mode;
        mSavedTime = savedTime;
        mRotation = rotation;
        mSystemBarState = systemBarState;
        mBGBitmap = bgBitmap;
        mDrawingBitmap = drawingBitmap;
        mIsCropped = isCropped;
        mIsSliced = isSliced;
        mIsMemoBG = isMemoBG;
        mBGColor = bgColor;
        mBGAppInfo = bgAppInfo;
        mIsSavedClipBoard = isSavedClipBoard;
        mClipBoardBitmap = clipBoardBitmap;
        mDrawingBitmapDiff = drawingBitmapDiff;

        initialize();
    }

    /**
     * Share form: stores the share target's package and class, the source module and a path, with
     * no background or clipboard data.
     */
    public SavingData(Context context, int mode, long savedTime,
            int rotation, int systemBarState, Bitmap fullBitmap,
            String sharePackage, String shareClass, boolean isCropped, boolean isSliced,
            int fromModule, String path) {
        mContext = context;
        mMode = mode;
        mSavedTime = savedTime;
        mRotation = rotation;
        mSystemBarState = systemBarState;
        mFullBitmap = fullBitmap;
        mSharePackageName = sharePackage;
        mShareClassName = shareClass;
        mIsCropped = isCropped;
        mIsSliced = isSliced;
        mFromModule = fromModule;
        mPath = path;

        initialize();
    }

    public SavingData(Context context, int mode, long savedTime,
            int rotation, int systemBarState, Bitmap fullBitmap,
            boolean isCropped, boolean isSliced, int fromModule) {
        mContext = context;
        mMode = mode;
        mSavedTime = savedTime;
        mRotation = rotation;
        mSystemBarState = systemBarState;
        mFullBitmap = fullBitmap;
        mIsCropped = isCropped;
        mIsSliced = isSliced;
        mFromModule = fromModule;

        initialize();
    }

    /**
     * Of the four constructors, only this one makes its own clipboard bitmap, and only when the
     * clipboard flag is set and a full bitmap exists.
     */
    public SavingData(Context context, int mode, long savedTime,
            int rotation, int systemBarState, Bitmap fullBitmap,
            boolean isCropped, boolean isSliced,
            ComponentName bgAppInfo, boolean isSavedClipBoard) {
        mContext = context;
        mMode = mode;
        mSavedTime = savedTime;
        mRotation = rotation;
        mSystemBarState = systemBarState;
        mFullBitmap = fullBitmap;
        mIsCropped = isCropped;
        mIsSliced = isSliced;
        mBGAppInfo = bgAppInfo;
        mIsSavedClipBoard = isSavedClipBoard;
        // keep a separate copy for the clipboard
        if (isSavedClipBoard && mFullBitmap != null) {
            // A mutable copy is kept, so recycling the clipboard bitmap after the cliptray copy
            // leaves mFullBitmap usable, and the reverse.
            mClipBoardBitmap = mFullBitmap.copy(mFullBitmap.getConfig(), true);
        }

        initialize();
    }

    /**
     * mContext must not be null, because getApplicationContext is called on it. A context that is
     * neither an Activity nor a Service leaves both typed fields null.
     */
    private void initialize() {
        if (mContext instanceof Activity) {
            mActivity = (Activity) mContext;
        } else if (mContext instanceof Service) {
            mService = (Service) mContext;
        }
        mAppContext = mContext.getApplicationContext();
        // modes that need a drawing margin
        if (mMode == QuickModeConstants.SAVE_MODE_EDITOR
                || mMode == QuickModeConstants.SAVE_MODE_TEXT
                || mMode == QuickModeConstants.SAVE_MODE_PRESTO_EDITOR) {
            makeMarginForDrawing();
        }
    }

    /**
     * With a memo background the margins keep their defaults. Otherwise an empty QTextView is
     * measured with unspecified size and laid out at that size. Its height plus the layout padding
     * becomes the top margin, and the padding alone becomes the left margin. For example, a 60 px
     * empty view with 12 px padding gives a top margin of 72 and a left margin of 12.
     */
    private void makeMarginForDrawing() {
        if (mIsMemoBG) {
            return;
        }
        // measure an empty text view to get the space above the drawing
        QTextView qText = new QTextView(mAppContext, 0.0f);
        qText.blockingUndoPush(true);
        qText.getQEditText().setHtml("");
        qText.blockingUndoPush(false);
        qText.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        // Layout is needed before reading the height, because getHeight returns 0 until the view
        // has been laid out.
        qText.layout(0, 0, qText.getMeasuredWidth(), qText.getMeasuredHeight());
        mDrawingTopMargin = qText.getHeight() + DimenUtils.getQViewLayoutPadding(mAppContext);
        mDrawingLeftMargin = DimenUtils.getQViewLayoutPadding(mAppContext);
    }
}
