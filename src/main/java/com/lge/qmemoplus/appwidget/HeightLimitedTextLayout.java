/*
 * Clips a column of 16 text rows, each paired with a checkbox image, to a pixel height budget.
 * onFinishInflate collects the rows and checkboxes by id, top to bottom. setMaxHeight is called
 * remotely to set the budget. onMeasure sums measured row heights until the budget is crossed. At
 * that row it either trims the line count or hides the row with its checkbox, and it hides every
 * row after it.
 */
package com.lge.qmemoplus.appwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lge.qmemoplus.R;

import java.util.ArrayList;
import java.util.List;

@RemoteViews.RemoteView
public class HeightLimitedTextLayout extends LinearLayout {

    /**
     * Parallel lists: index i in both refers to the same row, and onMeasure hides a checkbox by
     * its text row's index.
     */
    private List<TextView> mTextViewList;
    private List<ImageView> mCheckBoxList;
    /**
     * Pixel budget, 0 until set. With 0, the first row that has any height is hidden along with
     * everything after it.
     */
    private int mMaxHeight;

    public HeightLimitedTextLayout(Context context) {
        super(context);
        mTextViewList = new ArrayList<TextView>();
        mCheckBoxList = new ArrayList<ImageView>();
    }

    public HeightLimitedTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextViewList = new ArrayList<TextView>();
        mCheckBoxList = new ArrayList<ImageView>();
    }

    public HeightLimitedTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextViewList = new ArrayList<TextView>();
        mCheckBoxList = new ArrayList<ImageView>();
    }

    @RemotableViewMethod
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Insertion order fixes the top-to-bottom order onMeasure walks, and both lists must
        // receive all 16 ids in the same order.
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_0));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_1));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_2));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_3));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_4));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_5));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_6));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_7));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_8));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_9));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_10));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_11));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_12));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_13));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_14));
        mTextViewList.add((TextView) findViewById(R.id.tv_content_text_15));

        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_0));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_1));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_2));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_3));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_4));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_5));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_6));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_7));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_8));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_9));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_10));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_11));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_12));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_13));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_14));
        mCheckBoxList.add((ImageView) findViewById(R.id.tv_content_checkbox_15));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured heights are read only after super.onMeasure has measured the children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // below code must be executed after layout_measure
        int totalHeight = 0;
        int textView_count = mTextViewList.size();
        int textView_index = 0;
        for (; textView_index < textView_count; textView_index++) {
            TextView view = mTextViewList.get(textView_index);
            totalHeight += view.getMeasuredHeight();
            if (totalHeight > mMaxHeight) {
                // Despite its name, availableHeight is the height used by the rows above this one.
                // Example: budget 200, rows 60, 60, 120, line height 30. The third row crosses
                // (240), 120 is used above, so (200 − 120) / 30 = 2 lines are kept. With a line
                // height of 100 the result is 0, and the row and its checkbox are hidden.
                int availableHeight = totalHeight - view.getMeasuredHeight();
                int lineCount = (mMaxHeight - availableHeight) / view.getLineHeight();
                if (lineCount > 0) {
                    view.setMaxLines(lineCount);
                } else {
                    view.setVisibility(View.GONE);
                    mCheckBoxList.get(textView_index).setVisibility(View.GONE);
                }
                break;
            }
        }
        // hide view which is not visible
        if (textView_index < textView_count) {
            for (int index = textView_index + 1; index < textView_count; index++) {
                mTextViewList.get(index).setVisibility(View.GONE);
                mCheckBoxList.get(index).setVisibility(View.GONE);
            }
        }
    }
}
