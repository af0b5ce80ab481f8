/*
 * Splits a widget's height budget between a text block and an image according to memo type.
 * setMaxHeight and setMemoType are invoked remotely by the names held in the constants.
 * onViewAdded captures the HeightLimitedTextLayout and ImageView children. setMemoType passes the
 * text child its limit, which is half the budget for mixed memos. onMeasure then rewrites the
 * image's layout height from the measured sizes.
 */
package com.lge.qmemoplus.appwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
public class ContentsLayout extends LinearLayout {
    /**
     * These strings must match the remotable method names below, because RemoteViews calls the
     * methods by name.
     */
    public static final String METHOD_SET_MAX_HEIGHT = "setMaxHeight";
    public static final String METHOD_SET_MEMO_TYPE = "setMemoType";
    public static final int MEMO_TYPE_TEXT_ONLY = 0;
    public static final int MEMO_TYPE_IMAGE_ONLY = 1;
    public static final int MEMO_TYPE_MIXED = 2;
    public static final int MEMO_TYPE_DRAW = 3;

    /**
     * Height budget in pixels. Call setMaxHeight before setMemoType, since setMemoType derives the
     * text limit from this value; for example, 400 with a mixed memo gives the text 200.
     */
    private int mMaxHeight;
    private int mMemoType = MEMO_TYPE_TEXT_ONLY;
    private HeightLimitedTextLayout mTextLayout;
    private ImageView mImageView;

    public ContentsLayout(Context context) {
        super(context);
    }

    public ContentsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RemotableViewMethod
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    @RemotableViewMethod
    public void setMemoType(int memoType) {
        mMemoType = memoType;
        // below code must be executed after layout_inflate
        if (mTextLayout == null) {
            return;
        }
        if (memoType == MEMO_TYPE_MIXED) {
            mTextLayout.setMaxHeight(mMaxHeight / 2);
        } else {
            mTextLayout.setMaxHeight(mMaxHeight);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof HeightLimitedTextLayout) {
            mTextLayout = (HeightLimitedTextLayout) child;
        } else if (child instanceof ImageView) {
            mImageView = (ImageView) child ;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure runs first so the children's measured sizes are available. The container
        // itself always goes back to wrap content.
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mMemoType == MEMO_TYPE_TEXT_ONLY) {
            return;
        }
        int viewHeight = mMaxHeight;
        // A drawing memo fills the whole budget.
        if (mMemoType == MEMO_TYPE_DRAW) {
            layoutParams.height = viewHeight;
            return;
        }
        // Without an image child there is nothing to size for image or mixed memos.
        if (mImageView == null) {
            return;
        }
        int imageHeight = mImageView.getMeasuredHeight();
        int imageWidth = mImageView.getMeasuredWidth();
        // For an image-only memo, an image wider than tall gets half the budget, and a taller
        // image is clamped to the budget. With a budget of 400, a 500×300 image gets 200, a
        // 300×500 image gets 400, and a 300×350 image keeps its height.
        if (mMemoType == MEMO_TYPE_IMAGE_ONLY) {
            if (imageHeight < imageWidth) {
                mImageView.getLayoutParams().height = viewHeight / 2;
            } else if (imageHeight > viewHeight) {
                mImageView.getLayoutParams().height = viewHeight;
            }
        } else {
            if (mTextLayout == null) {
                return;
            }
            // Worked example with a budget of 400 and text 150 tall: 250 remains. A portrait image
            // gets 250. A landscape image 300 tall is cut to 250, while one 120 tall gets 200. If
            // the text is 200 or taller, the image always gets 200.
            if (mMemoType == MEMO_TYPE_MIXED) {
                int textHeight = mTextLayout.getMeasuredHeight();
                int remainedHeight = viewHeight - textHeight;
                if (textHeight < viewHeight / 2) {
                    if (imageHeight > imageWidth) {
                        mImageView.getLayoutParams().height = remainedHeight;
                    } else {
                        if (imageHeight > remainedHeight) {
                            mImageView.getLayoutParams().height = remainedHeight;
                        } else {
                            mImageView.getLayoutParams().height = viewHeight / 2;
                        }
                    }
                } else {
                    mImageView.getLayoutParams().height = viewHeight / 2;
                }
            }
        }
    }
}
