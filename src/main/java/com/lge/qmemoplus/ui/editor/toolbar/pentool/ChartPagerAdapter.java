/*
 * Feeds a ViewPager with color-chart pages, each a 7×7 grid of tappable color cells. The pages are
 * a copy of ChartColorSet.EXPANDED_SET with its last set added at the front and its first set
 * added at the end. Cells get ids 0–48, which updateView uses to find each cell, tint it and mark
 * the color the Callback reports as selected. A tap passes the color to the Callback and calls
 * notifyDataSetChanged; because getItemPosition returns POSITION_NONE, every page is rebuilt and
 * the selection mark moves.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.CustomView.ColorCellView;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.ArrayList;

public class ChartPagerAdapter extends PagerAdapter {

    interface Callback {
        void onColorChartSelected(int color);
        int getSelectedColor();
    }

    /**
     * 49 cells fill 7 rows of 7. Each int[] in the set must hold at least 49 colors, because
     * updateView reads indexes 0–48.
     */
    private final int COLOR_COUNT = 49;
    private final int COLUMN_COUNT = 7;
    private Context mContext;
    private Callback mCallback;
    private ArrayList<int[]> mColorChartSet;
    private int mDelay = 0;

    public ChartPagerAdapter(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
        // ArrayList.clone copies only the list, so adding pages changes this copy and not
        // EXPANDED_SET; the int arrays are shared. Example: sets A,B,C become pages C,A,B,C,A, a
        // count of 5.
        mColorChartSet = (ArrayList<int[]>) ChartColorSet.EXPANDED_SET.clone();
        mColorChartSet.add(ChartColorSet.EXPANDED_SET.get(0));
        mColorChartSet.add(0, ChartColorSet.EXPANDED_SET.get(ChartColorSet.EXPANDED_SET.size() - 1));
    }

    @Override
    public int getCount() {
        return mColorChartSet.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each call builds a fresh grid, fills it for this position and tags it with the position.
        LinearLayout chartView = createChartView();
        updateView(chartView, position);
        container.addView(chartView);
        chartView.setTag(R.id.pager_pos, position);
        return chartView;
    }

    private LinearLayout createChartView() {
        LinearLayout chartView = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        chartView.setLayoutParams(params);
        chartView.setOrientation(LinearLayout.VERTICAL);
        chartView.setGravity(Gravity.CENTER);

        LinearLayout row = null;
        for (int i = 0; i < COLOR_COUNT; i++) {
            // Example: i = 23 gives row 23/7+1 = 4 and column 23%7+1 = 3.
            int column = i % COLUMN_COUNT;
            if (column == 0) {
                row = new LinearLayout(mContext);
                row.setLayoutParams(params);
                row.setOrientation(LinearLayout.HORIZONTAL);
                chartView.addView(row);
            }
            ColorCellView button = new ColorCellView(mContext);
            button.useSmallSize(false);
            // The ids only need to be unique within one page, because updateView searches inside a
            // single chartView.
            button.setId(i);
            button.setOnClickListener(mColorChartClickListener);
            int margin = mContext.getResources().getDimensionPixelSize(R.dimen.color_btn_large_margin);
            // First-column cells get no start padding, so gaps appear only between cells; every
            // cell gets the bottom gap.
            if (column == 0) {
                button.setPaddingRelative(0, 0, 0, margin);
            } else {
                button.setPaddingRelative(margin, 0, 0, margin);
            }
            // The spoken label reads row then column, or column then row for RTL languages.
            if (!DeviceInfoUtils.isRTLLanguage()) {
                button.setContentDescription("" + (i / COLUMN_COUNT + 1) + mContext.getString(R.string.loc_row) +
                        (column + 1) + mContext.getString(R.string.loc_column));
            } else {
                button.setContentDescription("" + (column + 1) + mContext.getString(R.string.loc_column) +
                        (i / COLUMN_COUNT + 1) + mContext.getString(R.string.loc_row));
            }
            row.addView(button);
        }
        return chartView;
    }

    public void setStartDelay(int time) {
        mDelay = time;
    }

    private void updateView(LinearLayout chartView, int pos) {
        int[] set = mColorChartSet.get(pos);
        for (int i = 0; i < COLOR_COUNT; i++) {
            ColorCellView button = (ColorCellView) chartView.findViewById(i);
            button.setImageDrawable(getColorButtonImage(set[i]));
            button.setTag(R.id.palette_color, set[i]);
            // Every cell is cleared first, so a page reused after a color change shows no stale
            // mark.
            button.setSelected(false, false, 0);
            if (set[i] == mCallback.getSelectedColor()) {
                button.setSelected(true, true, mDelay);
                /* reset mDelay */
                if (mDelay > 0) {
                    // Only the first matching cell uses the start delay; later matches on this
                    // page and on later pages animate with no delay.
                    mDelay = 0;
                }
            }
        }
    }

    private Drawable getColorButtonImage(int resId) {
        Drawable colorImage = mContext.getDrawable(R.drawable.btn_pentool_color_chart_large);
        // mutate gives this drawable its own state, so the tint does not spread to other cells
        // that use the same resource. The argument is the color value from the set.
        colorImage.mutate();
        colorImage.setTint(resId);

        mContext.getResources().getDimension(R.dimen.color_btn_large_check_size);
        return colorImage;
    }

    private View.OnClickListener mColorChartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag(R.id.palette_color) != null) {
                int resIdColor = (int) view.getTag(R.id.palette_color);
                // The color comes from the tag that updateView set on the cell.
                mCallback.onColorChartSelected(resIdColor);
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and re-create every page on
        // notifyDataSetChanged, so updateView runs again for each one.
        return POSITION_NONE;
    }
}
