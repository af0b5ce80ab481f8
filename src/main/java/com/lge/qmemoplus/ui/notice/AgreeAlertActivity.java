/*
 * Shows the user's current consent state for the customized content service and for analytics.
 * onCreate inflates the layout, then initViews reads both consent flags from PreferenceManager and
 * picks a view. If either consent is on, showAgreementView fills the title, texts and agree or
 * withdraw dates; if both are off, showAllDenyView hides the three consent sections and shows the
 * all-deny section. The OK button and the home arrow both just finish the activity.
 */
package com.lge.qmemoplus.ui.notice;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.BackgroundThemeActivity;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.date.DateTimeUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class AgreeAlertActivity extends BackgroundThemeActivity {
    private static final String TAG = AgreeAlertActivity.class.getSimpleName();

    private TextView mContentServiceTitle;
    private TextView mContentServiceText;
    private TextView mAnalyticsText;

    private LinearLayout mContentLayout;
    private LinearLayout mAnalyticsLayout;
    private LinearLayout mMobileDataLayout;
    private LinearLayout mAllDenyLayout;
    private TextView mContentAgreeDate;
    private TextView mAnalyticsAgreeDate;

    private PreferenceManager mPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated and the views are bound before super.onCreate runs, so the base
        // class's onCreate already finds the content view in place.
        setContentView(R.layout.agree_alert_layout);

        initViews();
        setDynamicActionBar();

        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        mPreferenceManager = new PreferenceManager(this);

        mContentLayout = findViewById(R.id.content_agree_cont);
        mAnalyticsLayout = findViewById(R.id.analytics_agree_cont);
        mMobileDataLayout = findViewById(R.id.mobile_data_cont);
        mAllDenyLayout = findViewById(R.id.all_deny_cont);

        mContentServiceTitle = findViewById(R.id.content_service_title);
        mContentServiceText = findViewById(R.id.content_service_text);
        mAnalyticsText = findViewById(R.id.google_analytics_text);

        // Both flags default to false when never stored, which leads to the all-deny view.
        boolean bContentService = mPreferenceManager.getData("pref_content_service_key", false);
        boolean bAnalytics = mPreferenceManager.getData("pref_analytics_key", false);

        // Only both flags being false leads to the all-deny view; a single agreed consent is
        // enough for the full agreement view.
        if (bContentService || bAnalytics) {
            showAgreementView();
        } else {
            showAllDenyView();
        }
    }

    private void showAgreementView() {
        // GDPR or US builds get the _gdpr title and consent text; the not-agreed text is the same
        // string in both branches.
        if (SystemPropertyInfoUtils.isTargetGDPR() || SystemPropertyInfoUtils.isBuildTargetUS()) {
            Log.d(TAG, "country is EU GDPR, USA applied");
            mContentServiceTitle.setText(getString(R.string.adeula_st_customized_content_service_title_gdpr));
            if (mPreferenceManager.getData("pref_content_service_key", false)) {
                mContentServiceText.setText(getString(R.string.adeula_st_notice_collective_consent_customized_content_service_gdpr));
            } else {
                mContentServiceText.setText(getString(R.string.adeula_st_notice_popup_no_agree_customized_content_service));
            }
        } else {
            Log.d(TAG, "country is not EU GDPR , not USA applied");
            mContentServiceTitle.setText(getString(R.string.adeula_st_customized_content_service_title));
            if (mPreferenceManager.getData("pref_content_service_key", false)) {
                mContentServiceText.setText(getString(R.string.adeula_st_notice_collective_consent_customized_content_service));
            } else {
                mContentServiceText.setText(getString(R.string.adeula_st_notice_popup_no_agree_customized_content_service));
            }
        }

        // The analytics text is set again with the same strings near the end of this method, so
        // the final text does not change.
        if (mPreferenceManager.getData("pref_analytics_key", false)) {
            mAnalyticsText.setText(getString(R.string.adeula_st_notice_collective_analytics_for_firebase));
        } else {
            mAnalyticsText.setText(getString(R.string.adeula_st_notice_popup_no_agree_analytics_for_firebase));
        }

        // The date views are looked up here rather than in initViews, so they are bound only on
        // the agreement path; they are cleared before being filled.
        mContentAgreeDate = findViewById(R.id.content_agree_date_text);
        mContentAgreeDate.setText("");
        mAnalyticsAgreeDate = findViewById(R.id.analytics_agree_date_text);
        mAnalyticsAgreeDate.setText("");

        // Dates are visible only when pref_eu_gdpr_key is true; the date text below is still
        // computed when they are hidden.
        if (mPreferenceManager.getData("pref_eu_gdpr_key", false)) {
            mContentAgreeDate.setVisibility(View.VISIBLE);
            mAnalyticsAgreeDate.setVisibility(View.VISIBLE);
        } else {
            mContentAgreeDate.setVisibility(View.GONE);
            mAnalyticsAgreeDate.setVisibility(View.GONE);
        }

        // A stored 0 means no date was ever recorded and falls back to the current time. So a
        // consent that was never dated shows today's date.
        Long contentServiceDate = mPreferenceManager.getData("pref_content_service_date_key", (long) 0);
        if (contentServiceDate == 0) {
            contentServiceDate = System.currentTimeMillis();
        }
        if (mPreferenceManager.getData("pref_content_service_key", false)) {
            mContentAgreeDate.setText(DateTimeUtils.getAgreeDateLong(getApplicationContext(), contentServiceDate));
        } else {
            mContentAgreeDate.setText(DateTimeUtils.getDisableDateLong(getApplicationContext(), contentServiceDate));
        }

        // Same fallback for the analytics date: 0 becomes the current time.
        Long agreeDate = mPreferenceManager.getData("pref_analytics_date_key", (long) 0);
        if (agreeDate == 0) {
            agreeDate = System.currentTimeMillis();
        }
        if (mPreferenceManager.getData("pref_analytics_key", false)) {
            mAnalyticsAgreeDate.setText(DateTimeUtils.getAgreeDateLong(getApplicationContext(), agreeDate));
            mAnalyticsText.setText(this.getString(R.string.adeula_st_notice_collective_analytics_for_firebase));
        } else {
            mAnalyticsAgreeDate.setText(DateTimeUtils.getDisableDateLong(getApplicationContext(), agreeDate));
            mAnalyticsText.setText(this.getString(R.string.adeula_st_notice_popup_no_agree_analytics_for_firebase));
        }
    }

    /**
     * All-deny view: the content, analytics and mobile data sections are hidden, leaving only the
     * deny section.
     */
    private void showAllDenyView() {
        mContentLayout.setVisibility(View.GONE);
        mAnalyticsLayout.setVisibility(View.GONE);
        mMobileDataLayout.setVisibility(View.GONE);
        mAllDenyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The up arrow finishes the activity instead of navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    public void onClickBtn(View view) {
        int viewId = view.getId();

        // Only ok_button is handled; clicks from any other view id do nothing.
        switch (viewId) {
            case R.id.ok_button:
                finish();
                break;
        }
    }

    /**
     * The toolbar becomes the action bar only if the layout has one. getActionBar is then used
     * without a null check, so an action bar must exist by this point.
     */
    private void setDynamicActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        if (null != toolbar) {
            setActionBar(toolbar);
        }

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The action bar title is hidden because the AppBarLayout shows the activity title
        // instead, collapsed and without a subtitle.
        actionBar.setDisplayShowTitleEnabled(false);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (null != appBarLayout) {
            appBarLayout.setAppBarTitle(getTitle().toString());
            appBarLayout.setExpanded(false);
            appBarLayout.setAppBarSubTitleVisible(false);
        }
    }
}
