/*
 * Turns a list of memo objects into one tall bitmap by laying each one out on a reusable view and
 * drawing it into the shared CanvasDrawManager. drawMemoObjects picks a builder for each object
 * type, and each builder measures and lays out its view at mQLayoutWidth. drawingCanvas then
 * paints that view and moves the canvas origin down by its measured height. One view instance
 * serves every object of its kind, so each builder loads new content into its view before
 * measuring. The image frame has its child removed after drawing so the next image can add it
 * again.
 */
package com.lge.qmemoplus.compatible.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.RoundImageView;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.views.QAudioView;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.ui.editor.views.QUnsupportView;
import com.lge.qmemoplus.ui.editor.views.QVideoView;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.IOException;
import java.util.List;

public abstract class MemoImageConverter {
    private static final String TAG = MemoImageConverter.class.getSimpleName();
    /**
     * Views shared by all objects of the same kind; each get*ObjectBitmap call overwrites their
     * content and layout instead of creating new views.
     */
    private FrameLayout mImageLayout = null;
    private QTextView mTextView = null;
    private QTextView mCheckTextView = null;
    /**
     * Points at either mAudioRecordView or mAudioPlayView, chosen again for each audio object.
     */
    private QAudioView mAudioView = null;
    private QAudioView mAudioPlayView = null;
    private QAudioView mAudioRecordView = null;
    private QVideoView mVideoView = null;

    private RoundImageView mImageView = null;

    private QUnsupportView mUnsupportView = null;

    /**
     * Returns the axis-aligned bounds of a width by height rectangle rotated by angle degrees
     * about its centre. Example: 200x100 at 90 degrees, about (100,50), gives bounds
     * (50,-50)-(150,150), a 100x200 box. Callers use only the width and height of the result.
     */
    private RectF estimateRotatedSize(int widthPX, int heightPX, int angle) {
        RectF rect = new RectF(0, 0, widthPX, heightPX);

        if (angle == 0) {
            return rect;
        }
        Path path = new Path();
        path.reset();
        path.addRect(rect, Path.Direction.CW);

        Matrix matrix = new Matrix();
        matrix.setRotate(angle, rect.centerX(), rect.centerY());
        path.transform(matrix);
        path.computeBounds(rect, true);

        return rect;
    }

    protected abstract void initialize(Context context, int memoWidth, boolean autoLink);

    /**
     * Receives the rotated, scaled height as currentOriginHeight and decides whether the image is
     * cut down to heightWithoutCrop.
     */
    protected abstract boolean isCuttable(float widthHeightRatio, int angle, int currentOriginHeight,
            int heightWithoutCrop);

    protected Context mContext;
    protected CanvasDrawManager mCanvasDrawManager;
    protected int mMemoWidth;
    protected int mPaperWidth;
    protected int mPaperHeight;
    protected int mQLayoutWidth;
    protected float mFontSize;
    protected boolean mIsSetAutoLink;

    public MemoImageConverter(Context context) {
        mContext = context;
        mImageLayout = new FrameLayout(mContext);
        mVideoView = new QVideoView(mContext);
        mImageView = new RoundImageView(mContext);

        mUnsupportView = new QUnsupportView(mContext, mMemoWidth);

        mTextView = new QTextView(mContext);
        mCheckTextView = new QTextView(mContext);

        mAudioRecordView = new QAudioView(mContext, true);
        mAudioPlayView = new QAudioView(mContext, false);
        mCanvasDrawManager = new CanvasDrawManager();
    }

    protected View getImageObjectBitmap(MemoObject object) {
        // Stored sizes are scaled to the current memo width before rotation is applied.
        float scale = DimenUtils.getCompatibleScale(mContext, mMemoWidth);
        int currentOriginWidth = (int) (scale * object.getWidth());
        int currentOriginHeight = (int) (scale * object.getHeight());
        int angle = object.getAngle();
        RectF rectF = estimateRotatedSize(currentOriginWidth, currentOriginHeight, angle);
        int newHeight = (int) rectF.height();
        int heightWithoutCrop = DimenUtils.getThumbnailHeight(mContext);

        // Uses the unrotated sizes; because this is float division, a zero height gives Infinity
        // (or NaN when the width is also zero) instead of throwing.
        float widthHeightRatio = (float) currentOriginWidth / currentOriginHeight;
        boolean cuttable = isCuttable(widthHeightRatio, angle, newHeight, heightWithoutCrop);
        // After a cut, the view and the frame both take the thumbnail height. rectF keeps its
        // width but is reset to start at the origin, so the centring below uses the cut height.
        if (cuttable) {
            currentOriginHeight = heightWithoutCrop;
            newHeight = heightWithoutCrop;
            rectF.set(0, 0, rectF.width(), newHeight);
        }

        // Layout params are set only on first use, so later calls keep the first height there. The
        // EXACTLY measure below still applies each call's height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageLayout
                .getLayoutParams();
        if (layoutParams == null) {
            mImageLayout.setLayoutParams(new LinearLayout.LayoutParams(mQLayoutWidth, newHeight));
        }
        mImageLayout.measure(View.MeasureSpec.makeMeasureSpec(mQLayoutWidth,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(newHeight,
                View.MeasureSpec.EXACTLY));
        mImageLayout.layout(0, 0, mImageLayout.getMeasuredWidth(), mImageLayout.getMeasuredHeight());

        // A view can have only one parent, so this addView works again on the next image only
        // because drawingCanvas removes all children after drawing.
        mImageLayout.addView(mImageView);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        // Measure and layout below use exact sizes directly, so these params do not size this
        // pass; they are attached only after the bitmap is set.
        if (params == null) {
            params = new FrameLayout.LayoutParams(currentOriginWidth, currentOriginHeight);
        }

        mImageView.measure(View.MeasureSpec.makeMeasureSpec(currentOriginWidth,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(currentOriginHeight,
                View.MeasureSpec.EXACTLY));
        mImageView.layout(0, 0, mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight());
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Rotation uses the view's centre as the default pivot, which matches the centre that
        // estimateRotatedSize rotates about.
        mImageView.setRotation(angle);
        mImageView.setScaleEnable(true);
        mImageView.setRoundStroke(mContext
                .getResources().getDimension(R.dimen.object_background_margin));

        int isLockMode = StatusManager.getLockMode().isLock() ? 1 : 0;
        String filePath = FileUtils.getAbsolutePath(mContext, object.getMemoId(),
                "images", object.getFileName(), isLockMode);

        // The frame height is passed, which after a cut is the thumbnail height.
        Bitmap selctedImageBitmap = loadBitmap(filePath, currentOriginWidth, newHeight, cuttable);

        mImageView.setImageBitmap(selctedImageBitmap);
        mImageView.setLayoutParams(params);

        // getWidth is the width from the layout above, so half the gap between the rotated bounds
        // and the view centres the view. Example: 200x100 rotated 90 degrees gives bounds 100
        // wide, so the start is (100-200)/2 = -50, before alignment shifts it.
        int positionX = getImageObjectLeftMargin(
                (int) ((rectF.width() - mImageView.getWidth()) / 2), rectF.width(),
                object.getAlignment());
        int positionY = (int) ((rectF.height() - mImageView.getHeight()) / 2);
        mImageView.setX(positionX);
        mImageView.setY(positionY);

        return mImageLayout;
    }

    /**
     * In the cut case only the top strip of the file is decoded. The display height is converted
     * to source pixels by the ratio of file width to display width. On IOException the method
     * returns null, and the decoder is recycled either way.
     */
    protected Bitmap loadBitmap(String filePath, int currentOriginWidth, int newHeight, boolean cuttable) {
        Bitmap selctedImageBitmap = null;
        if (cuttable) {
            BitmapRegionDecoder decoder = null;
            try {
                decoder = BitmapRegionDecoder.newInstance(filePath, false);

                int newWidth = decoder.getWidth();
                // Example: file width 2000, display width 500, newHeight 300 gives 300*2000/500 =
                // 1200, a 2000x1200 region. Multiplying before dividing avoids losing the
                // fraction.
                newHeight = newHeight * newWidth / currentOriginWidth;
                Rect rt = new Rect(0, 0, newWidth, newHeight);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inMutable = true;
                options.inSampleSize = 1;
                selctedImageBitmap = decoder.decodeRegion(rt, options);
            } catch (IOException e) {
                Log.e(TAG, "getImageObjectBitmap: IOException");
            } finally {
                if (decoder != null) {
                    decoder.recycle();
                }
            }
        } else {
            selctedImageBitmap = BitmapFactory.decodeFile(filePath);
        }
        return selctedImageBitmap;
    }

    /**
     * Moves the centred start so the image sits at the right or centre of the layout width; other
     * alignment values leave it unchanged. Example: bounds 300 wide in a 400 layout, leftMargin 0:
     * RIGHT gives 100, CENTER gives 50. When the bounds are wider than the layout, the same shift
     * comes out negative, and each branch keeps the offset positive before halving.
     */
    private int getImageObjectLeftMargin(int leftMargin, float viewWidth, int objectAlignment) {
        int offset;
        if (viewWidth > mQLayoutWidth) {
            offset = (int) (viewWidth - mQLayoutWidth);
            switch (objectAlignment) {
            case Gravity.RIGHT:
                leftMargin = leftMargin - offset;
                break;
            case Gravity.CENTER:
                leftMargin = leftMargin - offset / 2;
                break;
            default:
                break;
            }
        } else {
            offset = (int) (mQLayoutWidth - viewWidth );
            switch (objectAlignment) {
            case Gravity.RIGHT:
                leftMargin = leftMargin + offset;
                break;
            case Gravity.CENTER:
                leftMargin = leftMargin + offset / 2;
                break;
            default:
                break;
            }
        }
        return leftMargin;
    }

    protected View getTextObjectBitmap(String text, String html) {
        mTextView.initializeForIsNotEditor(mContext, mFontSize, mIsSetAutoLink);
        mTextView.blockingUndoPush(true);

        // Empty plain text is rendered as a single space, so the html argument is ignored in that
        // case.
        if (TextUtils.isEmpty(text)) {
            mTextView.getQEditText().setHtml(" ");
        } else {
            mTextView.getQEditText().setHtml(html);
        }

        // The width includes the layout padding, and drawingCanvas shifts text views left by that
        // padding in left-to-right layouts. The UNSPECIFIED height lets the text take its full
        // height.
        int viewWidth =
                MeasureSpec.makeMeasureSpec(mQLayoutWidth + DimenUtils.getQViewLayoutPadding(mContext),
                MeasureSpec.EXACTLY);
        int viewHeight = MeasureSpec.makeMeasureSpec(
                LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
        mTextView.measure(viewWidth, viewHeight);
        mTextView.layout(0, 0, mTextView.getMeasuredWidth(), mTextView.getMeasuredHeight());
        return mTextView;
    }

    protected View getCheckTextObjectBitmap(String html, int isChecked) {
        mCheckTextView.initializeForIsNotEditor(mContext, mFontSize, mIsSetAutoLink);
        mCheckTextView.blockingUndoPush(true);
        mCheckTextView.getQEditText().setHtml(html);

        // A value of 1 means checked: strikethrough covers the whole text, from 0 to its length.
        int length = mCheckTextView.getQEditText().getText().length();
        if (isChecked == 1) {
            mCheckTextView.getQEditText().textWatcherForStrikethrough(true, length);
            mCheckTextView.getCheckBox().setChecked(true);
        } else {
            mCheckTextView.getCheckBox().setChecked(false);
        }
        // Set on every call, because the view is shared and keeps the state of the previous
        // object.
        mCheckTextView.getCheckBox().setVisibility(View.VISIBLE);
        mCheckTextView.getCheckBoxHandler().setVisibility(View.VISIBLE);

        int viewWidth = MeasureSpec.makeMeasureSpec(mQLayoutWidth + DimenUtils.getQViewLayoutPadding(mContext),
                MeasureSpec.EXACTLY);
        int viewHeight = MeasureSpec.makeMeasureSpec(
                LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);

        mCheckTextView.measure(viewWidth, viewHeight);

        mCheckTextView.layout(0, 0, mCheckTextView.getMeasuredWidth(),
                mCheckTextView.getMeasuredHeight());

        return mCheckTextView;
    }

    protected View getAudioObjectBitmap(MemoObject memoObject) {
        String audioInfo = memoObject.getDescRaw();
        int audioViewType = MediaUtils.getAudioViewType(audioInfo);

        int viewWidth = MeasureSpec.makeMeasureSpec(mQLayoutWidth, MeasureSpec.EXACTLY);
        int viewHeight = MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
                MeasureSpec.UNSPECIFIED);

        if (QAudioView.VIEWSTATUS_RECORD == audioViewType) {
            mAudioView = mAudioRecordView;
        } else {
            mAudioView = mAudioPlayView;
        }
        // The view is measured twice, after the reset and again after the title or playback info
        // is applied, so the size it returns reflects the new content.
        mAudioView.resetAudioInfo();
        mAudioView.measure(viewWidth, viewHeight);
        mAudioView.layout(0, 0, mAudioView.getMeasuredWidth(),
                mAudioView.getMeasuredHeight());
        // Record views need only a title and memo id; play views parse the stored description and
        // take the file path.
        if (QAudioView.VIEWSTATUS_RECORD == audioViewType) {
            String title = MediaUtils.getRecordViewTitle(audioInfo);
            mAudioView.setMemoId(memoObject.getMemoId());
            mAudioView.setRecordTitle(title);
        } else {
            mAudioView.setParseAudioInfoFromDB(memoObject.getDesc());
            mAudioView.setMemoId(memoObject.getMemoId());
            mAudioView.setAudioRelativePath(memoObject.getFileName());
        }
        mAudioView.measure(viewWidth, viewHeight);
        mAudioView.layout(0, 0, mAudioView.getMeasuredWidth(),
                mAudioView.getMeasuredHeight());
        return mAudioView;
    }

    protected View getUnsupportObjectBitmap(MemoObject object) {
        int viewWidth = MeasureSpec.makeMeasureSpec(mQLayoutWidth, MeasureSpec.EXACTLY);
        int height = object.getHeight();
        // The height is the stored height scaled like image sizes, or wrap content when it is zero
        // or less.
        int viewHeight = makeAllViewWidthMeasureSpec(height, mMemoWidth);

        mUnsupportView.measure(viewWidth, viewHeight);
        mUnsupportView.layout(0, 0, mUnsupportView.getMeasuredWidth(),
                mUnsupportView.getMeasuredHeight());

        return mUnsupportView;
    }

    /**
     * Despite its name, this builds a height spec scaled like image sizes. A non-positive height
     * uses WRAP_CONTENT as the size, in UNSPECIFIED mode.
     */
    private int makeAllViewWidthMeasureSpec(int height, int memoWidth) {
        int newHeight;
        int mode = MeasureSpec.EXACTLY;

        if (height <= 0) {
            mode = MeasureSpec.UNSPECIFIED;
            newHeight = LayoutParams.WRAP_CONTENT;
        } else {
            float scale = DimenUtils.getCompatibleScale(mContext, memoWidth);
            newHeight = (int) (height * scale);
        }
        return MeasureSpec.makeMeasureSpec(newHeight, mode);
    }

    protected View getVideoObjectBitmap(MemoObject object) {
        mVideoView.setVideoRelativePath(object.getFileName(), object.getMemoId());

        int viewWidth = MeasureSpec.makeMeasureSpec(mQLayoutWidth, MeasureSpec.EXACTLY);
        // Fixed 4:3 box; dividing first truncates, so widths 1000 and 1001 both give 750.
        int viewHeight = MeasureSpec.makeMeasureSpec(mQLayoutWidth / 4 * 3,
                MeasureSpec.EXACTLY);

        mVideoView.measure(viewWidth, viewHeight);
        mVideoView.layout(0, 0, mVideoView.getMeasuredWidth(), mVideoView.getMeasuredHeight());
        // Called after layout, so it sees the measured size.
        mVideoView.setHardImageView();
        return mVideoView;
    }

    protected void drawingCanvas(View view, boolean containImage) {
        // Image frames taller than mPaperHeight are laid out only down to mPaperHeight, but the
        // canvas still advances by the measured height, because CanvasDrawManager uses
        // getMeasuredHeight.
        if (containImage && view.getMeasuredHeight() > mPaperHeight) {
            view.layout(0, 0, view.getMeasuredWidth(), mPaperHeight);
        }
        int margin = 0;
        // Only text views in left-to-right languages are shifted, to cancel the padding added to
        // their measured width.
        if (!DeviceInfoUtils.isRTLLanguage()) {
            if (view instanceof QTextView) {
                margin = - DimenUtils.getQViewLayoutPadding(mContext);
            }
        }
        mCanvasDrawManager.drawCanvas(view, margin);

        // Only the image frame is passed with containImage true, and removing its child lets the
        // next image call add it again.
        if (containImage) {
            Log.d(TAG, "ViewGroup remove all views ");
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Draws objects in order and returns the list size when all are drawn. Otherwise, once
     * remaining height drops below zero, it returns the index of the object that caused this; that
     * object has already been drawn, partly past the bottom. Example: remaining 1000 and heights
     * 400, 500, 300 leave -200 after the third, so 2 is returned. Types matching no branch draw
     * nothing.
     */
    protected int drawMemoObjects(List<MemoObject> memoObjectList, boolean drawAll) {
        int memoObjectSize = memoObjectList.size();
        int i = 0;
        for (i = 0; i < memoObjectSize; i++) {
            MemoObject obj = memoObjectList.get(i);
            int objType = obj.getType();
            // Checked first, so unsupported types take this branch before the numeric type codes
            // below.
            if(DataConstant.MemoObject.isVisibleUnsupportView(objType)) {
                drawingCanvas(getUnsupportObjectBitmap(obj), false);
            } else if (objType == 1) { // image
                drawingCanvas(getImageObjectBitmap(obj), true);
            } else if (objType == 0) { // text
                drawingCanvas(getTextObjectBitmap(obj.getDescRaw(), obj.getDesc()), false);
            } else if (objType == 5){ // check text
                drawingCanvas(getCheckTextObjectBitmap(obj.getDesc(), obj.getIsChecked()), false);
            } else if (objType == 3) { // audio
                drawingCanvas(getAudioObjectBitmap(obj), false);
            } else if (objType == 4) { // video
                drawingCanvas(getVideoObjectBitmap(obj), false);
            }
            // With drawAll set, overflow is ignored and every object is drawn.
            if (!drawAll) {
                int canvasRemainHeight = mCanvasDrawManager.getCanvasRemainHeight();
                if (canvasRemainHeight < 0) {
                    break;
                }
            }
        }
        return i;
    }

    /**
     * Returns the first thumbnail object in list order, or null if there is none.
     */
    protected MemoObject getThumbnailObject(List<MemoObject> movingObjectList) {
        for (MemoObject object : movingObjectList) {
            // 6: thumbnail object type
            if (object.getType() == DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL) {
                return object;
            }
        }
        return null;
    }

    /**
     * Releases only the image view's drawable; the canvas bitmap is left to mCanvasDrawManager.
     */
    public void dispose() {
        if(mImageView != null){
            mImageView.setImageDrawable(null);
        }
    }
}
