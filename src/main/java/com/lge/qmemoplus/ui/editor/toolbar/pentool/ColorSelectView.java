package com.lge.qmemoplus.ui.editor.toolbar.pentool;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.Logd;

/**
 * The colour chart of the pen tool: pages of colour cells (ChartPagerAdapter). Launched from the
 * pen select view (LaunchMode.Inside) a picked colour becomes the pen's colour; launched from
 * elsewhere (LaunchMode.Outside, e.g. the calligraphy font colours) the colour only goes to the
 * OnColorSelected listener. Either way the listener hears it and the chart closes.
 */
public class ColorSelectView extends BasePentoolView {
    private static final String TAG = "[ColorSelectView] ";

    public interface OnColorSelected {
        void onSelected(int selectedColor);
    }

    interface IColorSelectView extends BasePentoolView.IBasePenToolView {
        void dismissView();

        void onColorSelectViewClosed();
    }

    private IColorSelectView mCallback;
    private OnColorSelected mOnColorSelected;
    private ViewPager mViewPager;
    private ChartPagerAdapter mAdapter;
    /** The colour shown as selected when launched from outside the pen tool. */
    private int mDefaultColor;

    public ColorSelectView(Context context, IColorSelectView callback) {
        super(context);
        mCallback = callback;
        inflate(context, R.layout.layout_pentool_color_selector, this);
        mWidth = (int) getResources().getDimension(R.dimen.layout_color_selector_width);
        mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        mViewPager = (ViewPager) findViewById(R.id.pentool_color_chart_pager);
        mAdapter = new ChartPagerAdapter(context, new ChartPagerAdapter.Callback() {
            @Override
            public void onColorChartSelected(int color) {
                onColorPicked(color);
            }

            @Override
            public int getSelectedColor() {
                return ColorSelectView.this.getSelectedColor();
            }
        });
        mViewPager.setAdapter(mAdapter);
        // The first and last pages are copies that let the pages wrap around; start on the first
        // real one.
        mViewPager.setCurrentItem(1, false);
    }

    public void setOnColorSelected(OnColorSelected listener) {
        mOnColorSelected = listener;
    }

    public void setDefaultColor(int color) {
        mDefaultColor = color;
    }

    int getSelectedColor() {
        if (mLaunchMode == LaunchMode.Outside) {
            return mDefaultColor;
        }
        return mCallback.getToolbarSetting().getColor();
    }

    private void onColorPicked(int color) {
        Logd.d(TAG + "[onColorPicked] color : " + color + ", mode : " + mLaunchMode);
        if (mLaunchMode == LaunchMode.Inside) {
            mCallback.getToolbarSetting().setCustomColor(color);
            mCallback.getToolbarSetting().setColor(color);
        } else {
            mDefaultColor = color;
        }
        if (mOnColorSelected != null) {
            mOnColorSelected.onSelected(color);
        }
        hide();
    }

    public void reloadPenSetting() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPosition(Rect rect) {
        if (rect.left < 0) {
            mX = (getScreenWidth() - mWidth) / 2f;
            mY = getScreenHeight() / 4f;
        } else {
            mX = rect.left;
            mY = rect.top;
        }
    }

    @Override
    protected void show() {
        reloadPenSetting();
        avoidIndicatorArea(true);
        super.show();
    }

    @Override
    protected void hide() {
        if (isShowing()) {
            mCallback.onColorSelectViewClosed();
        }
        super.hide();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mCallback.dismissView();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
