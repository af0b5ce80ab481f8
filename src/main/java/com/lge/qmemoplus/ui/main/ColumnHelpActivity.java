/*
 * A help screen that loads activity_column_help and installs its toolbar as the action bar, with
 * an up arrow and no built-in title. The help title is shown in a collapsed dynamic app bar
 * instead. The up arrow acts like Back.
 */
package com.lge.qmemoplus.ui.main;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.BackgroundThemeActivity;

public class ColumnHelpActivity extends BackgroundThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_column_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // Without a main_toolbar in the layout, the activity's own action bar is configured
        // instead.
        if (toolbar != null) {
            setActionBar(toolbar);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);

        // The title comes from the dynamic app bar, which starts collapsed with its subtitle
        // hidden; this step is skipped if the layout has no app_bar.
        AppBarLayout dynamicAppbar = (AppBarLayout) findViewById(R.id.app_bar);
        if (dynamicAppbar != null) {
            dynamicAppbar.setAppBarTitle(getResources().getString(R.string.help));
            dynamicAppbar.setExpanded(false);
            dynamicAppbar.setAppBarSubTitleVisible(false);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // Up is handled as a back press, so it returns to whatever screen opened this one.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }
}
