/*
 * Hosts the settings screen. onCreate attaches SettingsPreferenceFragment to content_frame only on
 * a fresh start, then sets up the toolbar and app bar, and calls super last. onResume sets up the
 * fragment's list each time the screen returns. Resume, configuration changes and multi-window
 * changes each end by refreshing system UI visibility through CommonUtils.
 */
package com.lge.qmemoplus.ui.setting;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.BackgroundThemeActivity;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class SettingsPreferenceActivity extends BackgroundThemeActivity {
    /**
     * A transaction is begun on every onCreate but committed only when there is no saved state.
     */
    FragmentTransaction mFragmentTransaction;
    /**
     * Created on every onCreate, but attached only on a fresh start; after recreation the fragment
     * manager restores the earlier fragment instead.
     */
    SettingsPreferenceFragment mSettingsPrefFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_preference);
        // to disable landscape mode for folder smart phone
        if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mFragmentTransaction = getFragmentManager().beginTransaction();
        mSettingsPrefFragment = new SettingsPreferenceFragment();
        // A fresh start has no saved state, so the fragment is placed here; on recreation the
        // restored fragment is left in place rather than replaced by a second copy.
        if (savedInstanceState == null) {
            // During initial setup, plug in the fragment.
            mFragmentTransaction.replace(R.id.content_frame, mSettingsPrefFragment);
            mFragmentTransaction.commit();
        }
        setActionBar();
        super.onCreate(savedInstanceState);
    }

    /**
     * Set custom action bar
     */
    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (toolbar != null) {
            // The toolbar becomes the action bar only if the layout contains it; otherwise
            // getActionBar below may return null and the action bar setup is skipped.
            setActionBar(toolbar);
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(false);
            // The action bar title stays hidden, so the visible heading is the settings string set
            // on the AppBarLayout below.
            getActionBar().setTitle(getTitle());
        }

        if (appBarLayout != null) {
            appBarLayout.setAppBarTitle(getResources()
                    .getString(R.string.action_settings));
            // Starts collapsed instead of showing the expanded title area.
            appBarLayout.setExpanded(false);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        // The up button closes this screen rather than navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is the preference fragment's list, looked up by the standard list id; it may be
        // absent, so each use is null-guarded.
        ListView listView = (ListView) findViewById(android.R.id.list);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (listView != null) {
            listView.setNestedScrollingEnabled(true);
            // onResume runs on every return to the screen, so the count check keeps the dummy
            // footer from being added more than once.
            if (listView.getFooterViewsCount() == 0) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                View dummyFooter = inflater.inflate(R.layout.list_dummy_footer, null);
                dummyFooter.setOnClickListener(null);
                listView.addFooterView(dummyFooter);
            }
        }

        if (appBarLayout != null) {
            // Reapplies the settings title on each resume.
            appBarLayout.setAppBarTitle(getResources()
                    .getString(R.string.action_settings));
        }
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // keep the text views in the new layout direction
        int newLayoutDir = newConfig.getLayoutDirection();
        // for text_assist
        View textAssistView = findViewById(android.R.id.textAssist);
        // Only a real direction change updates textAssist, and replaceText is updated in the same
        // branch.
        int curLayoutDir = textAssistView.getLayoutDirection();
        if (curLayoutDir != newLayoutDir) {
            textAssistView.setLayoutDirection(newLayoutDir);
            // for replace_text
            View replaceView = findViewById(android.R.id.replaceText);
            replaceView.setLayoutDirection(newLayoutDir);
        }
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode,
                                         Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }
}
