/*
 * Shows one help page explaining how to pinch to change the memo view. onCreate installs the
 * toolbar as the action bar and sets a collapsed app bar titled with the change-view string.
 * initLayout then fills the shared detail layout's image, title and description. The OK button and
 * the home item both just call onBackPressed. System UI visibility is reapplied on resume,
 * configuration change and multi-window change.
 */
package com.lge.qmemoplus.ui.main.help;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.BackgroundThemeActivity;
import com.lge.qmemoplus.utils.CommonUtils;

public class ColumnHelpActivity extends BackgroundThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_help_detail is the same layout ScrollHelpActivity uses; only the content set in
        // initLayout differs between the two pages.
        setContentView(R.layout.activity_help_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // Only the toolbar lookup is null-checked; getActionBar() below is dereferenced directly,
        // so an action bar must exist by this point or these calls throw a NullPointerException.
        if (toolbar != null) {
            setActionBar(toolbar);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);

        AppBarLayout appbarlayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Collapsed with no subtitle, so only the change-view title shows in the bar.
        if (appbarlayout != null) {
            appbarlayout.setAppBarTitle(getResources().getString(R.string.change_view));
            appbarlayout.setExpanded(false);
            appbarlayout.setAppBarSubTitleVisible(false);
        }
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the flags again each time the activity returns to the foreground.
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }

    private void initLayout() {
        // None of these lookups is null-checked, so the layout must contain help_img, help_title,
        // help_description and help_ok.
        ImageView imageView = (ImageView) findViewById(R.id.help_img);
        imageView.setImageResource(R.drawable.qmemo_help_img_pinch);
        imageView.setContentDescription(getString(R.string.pinch_to_change));
        TextView title = (TextView) findViewById(R.id.help_title);
        title.setText(R.string.change_view);
        TextView description = (TextView) findViewById(R.id.help_description);
        description.setText(R.string.pinch_to_change);
        // OK closes the page the same way Back does, returning to the activity that started it,
        // which is HelpActivity when the page is opened from its list.
        findViewById(R.id.help_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the home (up) item is handled here and consumed by returning true; every other id
        // is passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default:
                return super.onMenuItemSelected(featureId, item);
        }

        return true;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }
}
