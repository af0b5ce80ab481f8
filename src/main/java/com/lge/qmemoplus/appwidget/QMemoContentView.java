/*
 * Renders one memo inside a widget by building editor views for its sub-contents and scaling the
 * whole layout to fit the widget. Callers set the TouchManager first. They then call resetView,
 * which finds the child layouts, clears the previous memo and works out the target size and scale.
 * Only after that comes loadMemo, which needs the target size to decide where to stop. loadMemo
 * gets one view per sub-content from makeItemView and inserts it at that sub-content's order. The
 * background color is remembered so its alpha can be changed later without losing the red, green
 * and blue.
 */
package com.lge.qmemoplus.appwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.MemoEditorContent;
import com.lge.qmemoplus.database.entity.MemoEditorSubContent;
import com.lge.qmemoplus.ui.editor.QHorizontalScrollView;
import com.lge.qmemoplus.ui.editor.QVerticalScrollView;
import com.lge.qmemoplus.ui.editor.TouchLayout;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.views.QAudioView;
import com.lge.qmemoplus.ui.editor.views.QImageView;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.ui.editor.views.QUnsupportView;
import com.lge.qmemoplus.ui.editor.views.QVideoView;
import com.lge.qmemoplus.ui.editor.views.QView;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;

@RemoteViews.RemoteView
public class QMemoContentView extends RelativeLayout {

    private static final String TAG = QMemoContentView.class.getSimpleName();

    private QViewLayout mQViewLayout;
    private QMemoGradientShaderView mMemoGradient;
    private QGuideLayout mQGuideLayout;
    private QVerticalScrollView mQVerticalScrollView;
    private Context mContext;
    private TouchLayout mTouchLayout;
    private TouchManager mTouchManager;

    /**
     * resizeBy sets the target size, which is the unscaled layout size, and loadMemo reads it.
     * mBackgroundColor keeps the last color set so setBackgroundAlpha can reuse its red, green and
     * blue.
     */
    private int mTargetWidth, mTargetHeight, mBackgroundColor;
    private long mMemoId;

    public QMemoContentView(Context context) {
        super(context);
        initContentsView(context);
    }

    public void setTouchManager(TouchManager touchManager) {
        this.mTouchManager = touchManager;
    }

    public QMemoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentsView(context);
    }

    void initContentsView(Context context) {
        mContext = context;
    }

    /**
     * The children must be found before they are cleared. resizeBy must run before loadMemo,
     * because loadMemo reads the target size that resizeBy computes.
     */
    protected void resetView(int rawDeviceWidth, int rawDeviceHeight) {
        findChildViews();
        removeMemoContents();
        resizeBy(rawDeviceWidth, rawDeviceHeight);
    }

    private void findChildViews() {
        mQViewLayout = (QViewLayout) this.findViewById(R.id.q_object_manager);
        mQGuideLayout = (QGuideLayout) this.findViewById(R.id.q_guideline);
        mMemoGradient = (QMemoGradientShaderView) this.findViewById(R.id.memo_gradient);
        mQViewLayout.setQGuideLine(mQGuideLayout);
        mQVerticalScrollView = (QVerticalScrollView) this.findViewById(R.id.scrollView);
        // In right-to-left languages the vertical scrollbar goes on the left edge.
        if (DeviceInfoUtils.isRTLLanguage()) {
            mQVerticalScrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        }
        mQVerticalScrollView.setQViewLayout(mQViewLayout);
        mQVerticalScrollView.setVerticalScrollBarEnabled(false);
        mQGuideLayout.setQVerticalScrollView(
                (QVerticalScrollView) this.findViewById(R.id.scrollView));
        mTouchLayout = (TouchLayout) this.findViewById(R.id.touchView);
        // Passes along whatever manager setTouchManager stored, so that setter must be called
        // first or the touch layout receives null.
        mTouchLayout.setTouchManager(mTouchManager);

        // These are static calls on the scroll view classes, not calls on the instance found
        // above.
        QHorizontalScrollView.disable();
        QVerticalScrollView.disable();
    }

    private void removeMemoContents() {
        // Drops every view of the previous memo without requesting a layout pass.
        mQViewLayout.removeAllViewsInLayout();
    }

    protected void loadMemo(MemoEditorContent memo) {
        int targetWidth = mTargetWidth;
        int targetHeight = mTargetHeight;
        // moveOffset stays 0, so loading stops at the first sub-content whose y lies past
        // targetHeight. overflowCount caps how many image and video items can start above the top
        // edge.
        int moveOffset = 0, overflowCount = 5, imageViewCount = 0;
        mQViewLayout.setPaddingRelative(memo.getPaddingStart(), memo.getPaddingTop(),
                memo.getPaddingEnd(), 0);
        mMemoId = memo.getMemoId();
        for (int loop = 0, count = memo.getSubContents().size(); loop < count; loop++) {
            // load subContents
            MemoEditorSubContent subContent = memo.getSubContents().get(loop);
            // The loop breaks instead of skipping, so every later sub-content is dropped too. The
            // counter is checked before it is raised: with overflowCount 5, six image or video
            // items with negative y still load, and the item after the sixth stops the loop.
            if (subContent.getY() > targetHeight + moveOffset
                    || imageViewCount > overflowCount) {
                Log.i(TAG, ":load stopped, overflown : " + subContent.getY() + " "
                        + targetHeight + " " + loop + " cntIV:" + imageViewCount);
                break;
            } else {
                if (subContent.getY() < 0 && (subContent.getType() == DataConstant.MemoObject.OBJECT_TYPE_IMAGE
                        || subContent.getType() == DataConstant.MemoObject.OBJECT_TYPE_VIDEO)) {
                    imageViewCount++;
                }
            }
            View contentView = makeItemView(targetWidth, targetHeight, subContent);
            int order = subContent.getOrder();
            int currentViewCount = mQViewLayout.getChildCount();
            // When order points past the end, placeholders fill the gap so that addView at that
            // index is valid. Example: with 2 children and order 4, i runs from 0 to 2, adding
            // three empty QTextViews for 5 children in total, and the real view is then inserted
            // at index 4, ahead of the last placeholder.
            if (currentViewCount < order) {
                for (int i = 0; i <= order - currentViewCount; i++) {
                    mQViewLayout.addView(new QTextView(mContext, 0, mTouchManager));
                    Log.d(TAG, " not matching order ");
                }
            }
            // Content is loaded after the view is inserted, using the memo's stored device width.
            // Each view is then tagged with the memo id under R.id.TAG_ID.
            mQViewLayout.addView(contentView, order);
            ((QView) contentView).loadContentForWidget(subContent, memo.getDeviceWidth());
            contentView.setTag(R.id.TAG_ID, mMemoId);
        }
        // measure(0, 0) passes unspecified specs of size 0, which lets the touch layout size
        // itself once initScreenInfo has given it the target size.
        mTouchLayout.initScreenInfo(targetWidth, targetHeight);
        mTouchLayout.measure(0, 0);
    }

    /**
     * Picks the view class from the sub-content type. Checkbox and unknown types both get a plain
     * QTextView, and audio chooses the record variant based on the raw description.
     */
    private View makeItemView(int targetWidth, int targetHeight, MemoEditorSubContent subContent) {
        View view;
        int type = subContent.getType();
        switch (type) {
            case DataConstant.MemoObject.OBJECT_TYPE_TEXT:
                view = new QTextView(mContext, 0, mTouchManager);
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_IMAGE:
                view = new QImageView(mContext, 0, null, mTouchManager);
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_AUDIO:
                String desc = subContent.getDescRaw();
                if (MediaUtils.getAudioViewType(desc) == QAudioView.VIEWSTATUS_RECORD) {
                    view = new QAudioView(mContext, true, mTouchManager);
                    String title = MediaUtils.getRecordViewTitle(desc);
                    ((QAudioView) view).setRecordTitle(title);
                } else {
                    view = new QAudioView(mContext, false, mTouchManager);
                }
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_VIDEO:
                view = new QVideoView(mContext, mTouchManager);
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX:
                view = new QTextView(mContext, 0, mTouchManager);
                break;
            // Clipboard image fills the whole target area
            case DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL:
                view = new QImageView(mContext, 0, null, mTouchManager);
                // These setters change the sub-content object itself, so it keeps the full target
                // size, zero rotation and centered alignment afterwards.
                subContent.setWidth(targetWidth);
                subContent.setHeight(targetHeight);
                subContent.setRotation(0);
                subContent.setAlignment(Gravity.CENTER);
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_UNSUPPORTVIEW:
                view = new QUnsupportView(mContext, targetWidth);
                break;
            default:
                view = new QTextView(mContext, 0, mTouchManager); // For Exception situation.
                break;
        }
        return view;
    }

    protected long getCurrentMemoId() {
        return mMemoId;
    }

    /**
     * The scale is the widget width divided by the display width, and the target size is the
     * widget size divided by that scale, so content is laid out at display width and then shrunk.
     * Example: a 1080-wide display and a 540 by 600 widget give scale 0.5 and a target of 1080 by
     * 1200. In landscape the scale is also multiplied by display width over the short side, which
     * makes the target width equal the short side.
     */
    private void resizeBy(int rawDeviceWidth, int rawDeviceHeight) {
        float deviceWidth = rawDeviceWidth;
        float scaleRateSwipe = deviceWidth / getDeviceWidth(getResources());

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int shortSideWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);
            scaleRateSwipe *= (float) getDeviceWidth(getResources()) / shortSideWidth;
        }

        mTargetWidth = Math.round(deviceWidth / scaleRateSwipe);
        mTargetHeight = Math.round(rawDeviceHeight / scaleRateSwipe);
        ViewGroup.LayoutParams params = getLayoutParams();
        // When the scale is above 1, the layout gets the widget width instead of the target width.
        if (scaleRateSwipe > 1) {
            params.width = rawDeviceWidth;
        } else {
            params.width = mTargetWidth;
        }
        params.height = mTargetHeight;
        // The pivot sits at the top-left corner, so scaling keeps that corner fixed inside the
        // widget.
        setPivotX(0);
        setPivotY(0);
        setScaleX(scaleRateSwipe);
        setScaleY(scaleRateSwipe);
    }

    private int getDeviceWidth(Resources resources) {
        return resources.getDisplayMetrics().widthPixels;
    }

    public long getMemoId() {
        return mMemoId;
    }

    public void setMemoId(long id) {
        mMemoId = id;
   }

    /**
     * Marked remotable so RemoteViews can call it; the color is stored so setBackgroundAlpha can
     * rebuild it.
     */
    @Override
    @RemotableViewMethod
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        mBackgroundColor = color;
    }

    /**
     * Alpha runs from 0 to 1 and is truncated into 0 to 255, so 0.5 gives 127. The stored color's
     * own alpha is ignored, and the stored color is left unchanged.
     */
    public void setBackgroundAlpha(float alpha) {
        super.setBackgroundColor(Color.argb((int) (alpha * 0xff), Color.red(mBackgroundColor), Color.green(mBackgroundColor), Color.blue(mBackgroundColor)));
    }
}
