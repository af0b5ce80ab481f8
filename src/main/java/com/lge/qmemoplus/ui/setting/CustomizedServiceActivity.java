/*
 * Settings screen that turns a content service on or off, with rows and texts chosen by a GDPR or
 * US build check. The service state and the time of its last change are kept in preferences. At
 * creation they set the switch, label and date text, and onResume reloads the switch from the
 * stored state. Turning the service on before the ad-EULA agreement flag is stored sends the user
 * to CheckAdEulaActivity and leaves the switch off. Other switch changes go through
 * setContentSwitch, which stores the state and time and reports them through LGAdManager.
 */
package com.lge.qmemoplus.ui.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.BackgroundThemeActivity;
import com.lge.qmemoplus.ui.notice.CheckAdEulaActivity;
import com.lge.qmemoplus.utils.LGAdManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.date.DateTimeUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;

import java.util.Locale;

public class CustomizedServiceActivity extends BackgroundThemeActivity {

    private TextView mContentServiceTou;
    private TextView mCustomizedServiceTou;
    private TextView mInformationAdsSetting;
    private TextView mPersonalizedAdsSetting;
    private TextView mAgreeDateText;
    private TextView mContentGuideText;

    private Switch mContentSwitch;
    private View mSwitchRootView;
    private TextView mSwitchText;

    private PreferenceManager mPreferenceManager;

    private static final String TAG =  CustomizedServiceActivity.class.getSimpleName();
    /**
     * Copy of the service state, read from preferences at creation and updated by the switch
     * handlers; it decides whether the date text reads as an agree or a disable date.
     */
    private boolean mIsUsing;
    /**
     * Locale at creation or at the last locale change; onConfigurationChanged reloads the texts
     * only when the new locale differs.
     */
    private Locale mLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view and views are set up before the base onCreate call, so they exist while
        // it runs.
        setContentView(R.layout.customized_content_layout);
        initViews();
        setDynamicActionBar();
        mLocale = Locale.getDefault();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        mContentServiceTou = (TextView) findViewById(R.id.prf_content_service_tou);
        mCustomizedServiceTou = (TextView) findViewById(R.id.prf_customized_service_tou);
        mPersonalizedAdsSetting = (TextView) findViewById(R.id.prf_personalized_ads_setting);
        mInformationAdsSetting = (TextView) findViewById(R.id.prf_information_ads_setting);
        mSwitchRootView = findViewById(R.id.setting_switch_root);
        mSwitchText = (TextView) findViewById(R.id.setting_switch_bar_text);
        mContentSwitch = (Switch) findViewById(R.id.setting_switch);
        mAgreeDateText = (TextView) findViewById(R.id.agree_date_text);
        mContentGuideText = (TextView) findViewById(R.id.content_guide_text);

        // GDPR or US builds show the content-service terms row and the information-ads row; other
        // builds show the customized-service terms row and the personalized-ads row. Either way
        // two of the four rows are hidden, and contentClick opens the same screen for each pair.
        if (SystemPropertyInfoUtils.isTargetGDPR() || SystemPropertyInfoUtils.isBuildTargetUS()) {
            Log.d(TAG, "country is EU GDPR, USA applied");
            mContentGuideText.setText(getString(R.string.adeula_st_content_service_guide_gdpr));
            mContentServiceTou.setVisibility(View.VISIBLE);
            mCustomizedServiceTou.setVisibility(View.GONE);
            mPersonalizedAdsSetting.setVisibility(View.GONE);
            mInformationAdsSetting.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "country is not GDPR, not USA");
            mContentGuideText.setText(getString(R.string.adeula_st_content_service_guide));
            mContentServiceTou.setVisibility(View.GONE);
            mCustomizedServiceTou.setVisibility(View.VISIBLE);
            mPersonalizedAdsSetting.setVisibility(View.VISIBLE);
            mInformationAdsSetting.setVisibility(View.GONE);
        }

        mPreferenceManager = new PreferenceManager(this);
        // False when the state has never been stored.
        mIsUsing = mPreferenceManager.getData("pref_content_service_key", false);

        // A click on the bar asks for the opposite of the switch's state. Turning on without the
        // agreement flag goes to showInAppAdAgree, which keeps the switch off; otherwise
        // setChecked fires the checked-change listener below, which stores the state.
        mSwitchRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsUsing = !mContentSwitch.isChecked();
                if (mIsUsing &&
                        !mPreferenceManager.getData("pref_adeula_content_agree", false)) {
                    showInAppAdAgree();
                } else {
                    mContentSwitch.setChecked(mIsUsing);
                }
            }
        });

        // Set before the checked-change listener is attached, so restoring the stored state writes
        // no preferences and reports no history.
        mContentSwitch.setChecked(mIsUsing);

        if (mIsUsing) {
            mSwitchText.setText(getString(R.string.using_on));
            mSwitchText.setTextColor(getColor(R.color.app_accent_color));
            mSwitchText.setTypeface(null, Typeface.BOLD);
        } else {
            mSwitchText.setText(getString(R.string.using_off));
            mSwitchText.setTextColor(ThemeUtils.getColor
                   (this, android.R.attr.textColorPrimary));
            mSwitchText.setTypeface(null, Typeface.NORMAL);
        }

        // Runs for every checked change from here on: bar click, direct tap, onResume or
        // showInAppAdAgree. When a direct tap turned the switch on without agreement,
        // showInAppAdAgree sets it back to false, which comes back here with isChecked false and
        // stores the off state with a new time.
        mContentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !mPreferenceManager.getData
                        ("pref_adeula_content_agree", false)) {
                    showInAppAdAgree();
                } else {
                    mIsUsing = isChecked;
                    setContentSwitch(isChecked);
                }
            }
        });

        // The date line is shown only while the pref_eu_gdpr_key flag is stored true.
        if (mPreferenceManager.getData("pref_eu_gdpr_key", false)) {
            mAgreeDateText.setVisibility(View.VISIBLE);
        } else {
            mAgreeDateText.setVisibility(View.GONE);
        }
        // A stored time of 0 means no change has been saved, so the text is cleared and the rows
        // disabled. Otherwise the stored time is shown as an agree or a disable date by mIsUsing,
        // and the rows are enabled only while the service is on.
        Long contentServiceDate = mPreferenceManager.getData("pref_content_service_date_key", 0L);
        if (contentServiceDate > 0) {
            if (mIsUsing) {
                mAgreeDateText.setText(DateTimeUtils.getAgreeDateLong
                        (getApplicationContext(), contentServiceDate));
                setMenuItemEnable(true);
            } else {
                mAgreeDateText.setText(DateTimeUtils.getDisableDateLong
                        (getApplicationContext(), contentServiceDate));
                setMenuItemEnable(false);
            }
        } else {
            mAgreeDateText.setText("");
            setMenuItemEnable(false);
        }
    }

    /**
     * Applies a new state: label style and text, date text, stored state and current time, row
     * enabling, and a history entry through LGAdManager. The only caller is the checked-change
     * listener, so each change that reaches it is stored and reported.
     */
    private void setContentSwitch(final boolean isOn) {
        Log.d(TAG, "setContentSwitch bTF=" + isOn);
        if (isOn) {
            mSwitchText.setText(getString(R.string.using_on));
            mSwitchText.setTextColor(getColor(R.color.app_accent_color));
            mSwitchText.setTypeface(null, Typeface.BOLD);
            mAgreeDateText.setText(
                    DateTimeUtils.getAgreeDateLong(getApplicationContext(), System.currentTimeMillis()));
            mPreferenceManager.putData("pref_content_service_key", true);
            mPreferenceManager.putData("pref_content_service_date_key", System.currentTimeMillis());
            setMenuItemEnable(true);
        } else {
            mSwitchText.setText(getString(R.string.using_off));
            mSwitchText.setTextColor(ThemeUtils.getColor
                    (this, android.R.attr.textColorPrimary));
            mSwitchText.setTypeface(null, Typeface.NORMAL);
            mAgreeDateText.setText(
                    DateTimeUtils.getDisableDateLong(getApplicationContext(), System.currentTimeMillis()));
            mPreferenceManager.putData("pref_content_service_key", false);
            mPreferenceManager.putData("pref_content_service_date_key", System.currentTimeMillis());
            setMenuItemEnable(false);
        }
        // Set true on every change, whichever way the switch goes.
        mPreferenceManager.putData("pref_local_content_service_key", true);

        LGAdManager.pushAdEulaContentsHistory(getApplicationContext(), isOn);
    }



    /**
     * All four rows change together, including the pair hidden for this build.
     */
    private void setMenuItemEnable(boolean enable) {
            mContentServiceTou.setEnabled(enable);
            mCustomizedServiceTou.setEnabled(enable);
            mPersonalizedAdsSetting.setEnabled(enable);
            mInformationAdsSetting.setEnabled(enable);
    }

    /**
     * Ids are handled in pairs because each build shows one row of each pair; the two terms rows
     * both open the notice and the two ads rows both open the ads setting. Other ids are ignored.
     */
    public void contentClick(View view) {
        if (view.getId() == R.id.prf_content_service_tou) {
            Log.d(TAG, "prf_content_service_tou clicked");
            showInAppNotice();
        } else if (view.getId() == R.id.prf_customized_service_tou) {
            Log.d(TAG, "prf_customized_service_tou clicked");
            showInAppNotice();
        } else if (view.getId() == R.id.prf_personalized_ads_setting) {
            Log.d(TAG, "prf_personalized_ads_setting clicked");
            showPersonalAdsSetting();
        } else if (view.getId() == R.id.prf_information_ads_setting) {
            Log.d(TAG, "prf_information_ads_setting clicked");
            showPersonalAdsSetting();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the stored state differs from the switch, the checked-change listener runs: a stored
        // on without the agreement flag leads to showInAppAdAgree again, and any other change goes
        // through setContentSwitch.
        mContentSwitch.setChecked(mPreferenceManager.getData
                ("pref_content_service_key", false));
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a locale change triggers this; the texts are set again from resources because the
        // views still hold strings loaded under the old locale. Other configuration changes leave
        // the screen as it is.
        if (!mLocale.equals(newConfig.locale)) {
            mLocale = newConfig.locale;
            final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
            if (appBarLayout != null) {
                appBarLayout.setAppBarTitle(getString(R.string.adeula_st_customized_content_service_title_gdpr));
            }
            if (mContentSwitch.isChecked()) {
                mSwitchText.setText(getString(R.string.using_on));
                mSwitchText.setTextColor(getColor(R.color.app_accent_color));
                mSwitchText.setTypeface(null, Typeface.BOLD);
            } else {
                mSwitchText.setText(getString(R.string.using_off));
                mSwitchText.setTextColor(ThemeUtils.getColor
                        (this, android.R.attr.textColorPrimary));
                mSwitchText.setTypeface(null, Typeface.NORMAL);
            }

            if (SystemPropertyInfoUtils.isTargetGDPR() || SystemPropertyInfoUtils.isBuildTargetUS()) {
                mContentGuideText.setText(getString(R.string.adeula_st_content_service_guide_gdpr));
            } else {
                mContentGuideText.setText(getString(R.string.adeula_st_content_service_guide));
            }
            // Same date rule as initViews, but the rows' enabled state is left unchanged.
            Long contentServiceDate = mPreferenceManager.getData
                    ("pref_content_service_date_key", 0L);
            if (contentServiceDate > 0) {
                if (mIsUsing) {
                    mAgreeDateText.setText(DateTimeUtils.getAgreeDateLong
                            (getApplicationContext(), contentServiceDate));
                } else {
                    mAgreeDateText.setText(DateTimeUtils.getDisableDateLong
                            (getApplicationContext(), contentServiceDate));
                }
            } else {
                mAgreeDateText.setText("");
            }
            // All four row titles are reset, shown or hidden.
            mContentServiceTou.setText(getString(R.string.adeula_st_customized_content_service_title_gdpr));
            mCustomizedServiceTou.setText(getString(R.string.adeula_st_customized_content_service_title));
            mPersonalizedAdsSetting.setText(getString(R.string.adeula_st_customized_content_service_withdrawal_title));
            mInformationAdsSetting.setText(getString(R.string.adeula_st_customized_content_service_withdrawal_title_gdpr));
        }
    }

    /**
     * Without the agreement flag, the state is forced off and CheckAdEulaActivity is started;
     * nothing is stored here. With the flag, the label, date text and stored state are set to on
     * directly, without the row enabling, local flag or history entry that setContentSwitch adds.
     */
    private void showInAppAdAgree() {
        if (!mPreferenceManager.getData("pref_adeula_content_agree", false)) {
            Log.d(TAG, "showInAppAdAgree customized content... = false");
            mIsUsing = false;
            mContentSwitch.setChecked(false);
            Intent adIntent = new Intent(this,
                    CheckAdEulaActivity.class);
            startActivity(adIntent);
        } else {
            Log.d(TAG, "showInAppAdAgree customized content... = true");
            mSwitchText.setText(getString(R.string.using_on));
            mSwitchText.setTextColor(getColor(R.color.app_accent_color));
            mSwitchText.setTypeface(null, Typeface.BOLD);
            mAgreeDateText.setText(
                    DateTimeUtils.getAgreeDateLong(getApplicationContext(), System.currentTimeMillis()));
            mPreferenceManager.putData("pref_content_service_key", true);
            mPreferenceManager.putData("pref_content_service_date_key", System.currentTimeMillis());
        }
    }

    private void showInAppNotice() {
        // Check App Notice
        Intent intent = new Intent();
        // Opens an activity in another package by explicit class name, passing this app's package
        // name and fixed extras.
        intent.setClassName("com.lge.adeula",
                "com.lge.adeula.AdEulaActivity");
        intent.putExtra("package", getPackageName());
        intent.putExtra("type", 2);
        intent.putExtra("subject", 1);
        intent.putExtra("category", 0);
        startActivity(intent);
    }



    private void showPersonalAdsSetting() {
        // Change Personalization & Ads Setting
        Intent intent = new Intent();
        // Same target and extras as showInAppNotice; only the category value differs.
        intent.setClassName("com.lge.adeula",
                "com.lge.adeula.AdEulaActivity");
        intent.putExtra("type", 2);
        intent.putExtra("package", getPackageName());
        intent.putExtra("subject", 1);
        intent.putExtra("category", 3);
        startActivity(intent);
    }

    private void setDynamicActionBar() {
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            setActionBar(toolbar);
        }
        // getActionBar is called without a null check, so an action bar must exist at this point,
        // either the toolbar set above or one from the theme.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);

        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        if (appBarLayout != null) {
            // The page title is shown in the app bar layout, while the action bar's own title is
            // hidden above.
            appBarLayout.setAppBarTitle(getString(R.string.adeula_st_customized_content_service_title_gdpr));
            appBarLayout.setExpanded(false);
            appBarLayout.setAppBarSubTitleVisible(false);
        }
    }

}
