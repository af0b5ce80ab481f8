/*
 * Shows a memo's weather icon and temperature in the meta-info row and hides itself when the memo
 * has no weather. The child views are looked up lazily on the first memo that has weather. When
 * hidden, its start margin is set to 0 so no gap remains, and the original margin is remembered
 * for when it is shown again.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.weather.WeatherConstant;

public class QMetaInfoWeatherView extends LinearLayout {
    protected static final String TAG = "QMetaInfoWeatherView";
    private Memo mCurrentMemo;
    private ImageView mBtnWeather;
    private TextView mTvWeather;
    /**
     * Null until the view is first hidden; it then holds the margin from the layout.
     */
    private Integer mDefaultMarginStart;

    public QMetaInfoWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Memo memo) {
        mCurrentMemo = memo;
        if (!TextUtils.isEmpty(mCurrentMemo.getWeather())) {
            initViews();
            setVisibility(VISIBLE);
            // Restores the margin only if an earlier hide saved it. Otherwise the layout's own
            // margin is left as it is.
            if (mDefaultMarginStart != null) {
                ((LinearLayout.LayoutParams) getLayoutParams()).setMarginStart(mDefaultMarginStart);
            }
            mBtnWeather.setBackgroundResource(WeatherConstant.getWeatherIconResource(getContext(),
                    mCurrentMemo.getWeather()));
            mTvWeather.setText(WeatherConstant.appendTempIcon(mCurrentMemo.getTemperature()));
        } else {
            setVisibility(GONE);
            // Captured only on the first hide, so a later hide does not save the zeroed value over
            // the real one.
            if (mDefaultMarginStart == null) {
                mDefaultMarginStart = ((LinearLayout.LayoutParams) getLayoutParams()).getMarginStart();
            }
            ((LinearLayout.LayoutParams) getLayoutParams()).setMarginStart(0);
        }
    }

    private void initViews() {
        // The child lookup runs once; later loads reuse the same views.
        if (mBtnWeather == null) {
            // Weather
            mBtnWeather = (ImageView) findViewById(R.id.btn_weather);
            mBtnWeather.setSelected(true);
            mTvWeather = (TextView) findViewById(R.id.textview_weather);
            // India-language devices use a fixed 12dip weather text size.
            if (DeviceInfoUtils.isIndiaLanguage()) {
                mTvWeather.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
        }
    }

    public int getTextHeight() {
        // Returns 0 before any memo with weather has been loaded. Once the views exist, it returns
        // the measured height, which stays 0 until a measure pass.
        if (mTvWeather == null) {
            return 0;
        }
        return mTvWeather.getMeasuredHeight();
    }
}
