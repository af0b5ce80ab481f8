/*
 * Configuration screen for the list widget: builds a live preview from the list layout and a
 * ListAppWidgetAdapter over the current memos, applies the chosen background color, transparency
 * and title color, and stores them per widget id. It fills the hooks of
 * WidgetConfigurationActivity: getWidgetSettingValue loads stored values into the inherited
 * fields, setWidgetView builds the preview, updatePreview reapplies the fields, and
 * updateAppWidget saves them and broadcasts a change. initView must run before anything that
 * touches the views or mAdapter.
 */
package com.lge.qmemoplus.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.MemoChangeBroadcast;

public class ListAppWidgetConfigurationActivity extends WidgetConfigurationActivity {

    private static final String TAG = ListAppWidgetConfigurationActivity.class.getSimpleName();
    private ListAppWidgetAdapter mAdapter;

    private RelativeLayout mAdaptiveLayout;
    private LinearLayout mTitleView;
    private TextView mTitleWhite;
    private TextView mTitleBlack;
    private ImageView mNewMemo;
    private ImageView mSetting;

    private ListView mListView;
    private ImageView mBgTop;
    private ImageView mBgCenter;
    private ImageView mBgBottom;

    private FrameLayout mEmptyView;
    private TextView mEmptyWhite;
    private TextView mEmptyBlack;

    /**
     * Background alpha from 0 to 1, derived from the 0 to 255 transparency.
     */
    private float mAlpha;

    /**
     * Title color saved by updateAppWidget; it is copied from mTextColor only in updatePreview.
     */
    private int mAdaptiveTextColor;
    private View mTitleDivider;

    @Override
    void setWidgetView() {// for create
        initView();
        // Views and the adapter must exist before the title, list and background are filled.
        loadMemoContents();
    }

    @Override
    void updatePreview() {
        // For example, a transparency of 128 gives an alpha of about 0.502, and 255 gives 1.0.
        mAlpha = (float) mTransparency / 0xFF;

        setBackgroundColor();
        setTitle();

        mAdaptiveTextColor = mTextColor;
    }

    @Override
    void updateAppWidget() {
        WidgetPreferenceUtils.setListWidgetBGAlpha(this, mWidgetId, mAlpha);
        WidgetPreferenceUtils.setListWidgetBGColor(this, mWidgetId, mBackgroundColor);
        WidgetPreferenceUtils.setListWidgetBGTitleColor(this, mWidgetId, mAdaptiveTextColor);
        WidgetPreferenceUtils.setListWidgetTransparency(this, mWidgetId, mTransparency);

        // The intent carries the widget id so receivers can tell which widget changed.
        Intent intent = new Intent("com.lge.qmemoplus.action.LIST_WIDGET_SETTING_CHANGE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
        MemoChangeBroadcast.sendIntentToListWidgets(this, intent);
    }

    @Override
    void getWidgetSettingValue() {

        int defaultColor = DEFAULT_BG_COLOR;
        int color = WidgetPreferenceUtils.getListWidgetBGColor(this, mWidgetId, defaultColor);
        // Without a stored transparency, the default is derived from the stored or default color.
        int defaultTranspercy = extractTransparencyFromColor(color);
        mTransparency = WidgetPreferenceUtils.getListWidgetTransparency(this, mWidgetId, defaultTranspercy);

        mBackgroundColor = color;
        mTextColor = WidgetPreferenceUtils.getListWidgetTitleColor(this, mWidgetId, COLOR_WHITE);

        // Without a stored alpha, the transparency is rescaled; 204 gives 0.8.
        float defaultAlpha = mTransparency / 255.0f;
        mAlpha = WidgetPreferenceUtils.getListWidgetBGAlpha(this, mWidgetId, defaultAlpha);
    }

    private void initView() {
        ViewStub stub = findViewById(R.id.widget_stub);
        // A ViewStub can be inflated only once, so initView must run a single time.
        stub.setLayoutResource(R.layout.appwidget_list_layout);
        mAdaptiveLayout = (RelativeLayout) stub.inflate();

        mTitleView = mAdaptiveLayout.findViewById(R.id.widget_title);
        mTitleView.setClickable(false);

        mTitleWhite = mAdaptiveLayout.findViewById(R.id.widget_title_text);
        mTitleBlack = mAdaptiveLayout.findViewById(R.id.widget_title_text_bk);

        mNewMemo = mAdaptiveLayout.findViewById(R.id.widget_new_memo);
        mSetting = mAdaptiveLayout.findViewById(R.id.widget_setting);

        mListView = mAdaptiveLayout.findViewById(R.id.listView);

        mBgTop = mAdaptiveLayout.findViewById(R.id.widget_top_bg);
        mBgCenter = mAdaptiveLayout.findViewById(R.id.widget_center_bg);
        mBgBottom = mAdaptiveLayout.findViewById(R.id.widget_bottom_bg);

        mEmptyView = mAdaptiveLayout.findViewById(R.id.emptyView_list);
        mEmptyWhite = mAdaptiveLayout.findViewById(R.id.widget_empty_text_list);
        mEmptyBlack = mAdaptiveLayout.findViewById(R.id.widget_empty_text_list_bk);
        mTitleDivider = mAdaptiveLayout.findViewById(R.id.title_divider);

        // The adapter loads the memo list as it is constructed, so the preview shows real memos.
        mAdapter = new ListAppWidgetAdapter(this);

        // The backgrounds are set here so that setBackgroundColor finds drawables to tint.
        mBgTop.setBackgroundResource(R.drawable.widget_top_bg);
        mBgCenter.setBackgroundResource(R.drawable.widget_center_bg);
        mBgBottom.setBackgroundResource(R.drawable.widget_bottom_bg);
    }

    private void loadMemoContents() {
        setTitle();
        setListView();
        setBackgroundColor();
    }

    private void setBackgroundColor() {
        Drawable topDrawable = mBgTop.getBackground();
        // SRC_IN keeps each drawable's shape but fills it with the background color; transparency
        // is applied separately through the view alpha.
        topDrawable.setColorFilter(new PorterDuffColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN));
        mBgTop.setAlpha(mAlpha);

        Drawable centerDrawable = mBgCenter.getBackground();
        centerDrawable.setColorFilter(new PorterDuffColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN));
        mBgCenter.setAlpha(mAlpha);

        Drawable bottomDrawable = mBgBottom.getBackground();
        bottomDrawable.setColorFilter(new PorterDuffColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_IN));
        mBgBottom.setAlpha(mAlpha);

        // The rows of the list get the same alpha and are rebound.
        mAdapter.setBackgroundAlpha(mAlpha);
    }

    private void setTitle() {
        // Only exact white selects the light title variant; any other color gets the dark text,
        // icons and divider.
        if (mTextColor == COLOR_WHITE) {
            mTitleWhite.setVisibility(View.VISIBLE);
            mTitleBlack.setVisibility(View.GONE);

            mEmptyWhite.setVisibility(View.VISIBLE);
            mEmptyBlack.setVisibility(View.GONE);

            mNewMemo.setImageResource(R.drawable.appwidget_w_add_button);
            mSetting.setImageResource(R.drawable.appwidget_w_setting_button);
            mTitleDivider.setBackgroundColor(getResources().getColor(R.color.widget_title_divider, getTheme()));

        } else {
            mTitleWhite.setVisibility(View.GONE);
            mTitleBlack.setVisibility(View.VISIBLE);

            mEmptyWhite.setVisibility(View.GONE);
            mEmptyBlack.setVisibility(View.VISIBLE);

            mNewMemo.setImageResource(R.drawable.appwidget_add_button);
            mSetting.setImageResource(R.drawable.appwidget_setting_button);
            mTitleDivider.setBackgroundColor(getResources().getColor(R.color.widget_title_divider_dark, getTheme()));
        }
    }

    private void setListView() {
        mListView.setAdapter(mAdapter);

        // With no memos, the empty view replaces the list.
        if(mAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }
}
