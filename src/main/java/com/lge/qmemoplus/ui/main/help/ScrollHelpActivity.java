/*
 * Shows one help page about scrolling while drawing. onCreate installs the toolbar as the action
 * bar and sets a collapsed app bar titled with the scroll-help string. initLayout then fills the
 * shared detail layout with the popup image, that title and a description string. The OK button
 * and the home item both close the page through onBackPressed. System UI visibility is reapplied
 * on resume, configuration change and multi-window change.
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

public class ScrollHelpActivity extends BackgroundThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same activity_help_detail layout as ColumnHelpActivity; only the resources set
        // in initLayout differ.
        setContentView(R.layout.activity_help_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // The toolbar lookup is guarded, but the getActionBar() calls that follow are not, so an
        // action bar must be present by this point.
        if (toolbar != null) {
            setActionBar(toolbar);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);

        AppBarLayout appbarlayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Collapsed with no subtitle, so only the scroll-help title appears in the bar.
        if (appbarlayout != null) {
            appbarlayout.setAppBarTitle(getResources().getString(R.string.sp_qmemo_scroll_help));
            appbarlayout.setExpanded(false);
            appbarlayout.setAppBarSubTitleVisible(false);
        }
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the flags again each time the page comes back to the foreground.
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Refreshes the flags after a change in multi-window mode.
        CommonUtils.updateSystemUiVisibility(this);
    }

    private void initLayout() {
        // The image's content description is set to the same string shown as the description text,
        // so screen readers announce the guide text for the picture.
        ImageView imageView = (ImageView) findViewById(R.id.help_img);
        imageView.setImageResource(R.drawable.qmemo_help_img_popup);
        imageView.setContentDescription(getString(R.string.initial_guide_scroll_in_drawing2));
        TextView title = (TextView) findViewById(R.id.help_title);
        title.setText(R.string.sp_qmemo_scroll_help);
        TextView description = (TextView) findViewById(R.id.help_description);
        description.setText(R.string.initial_guide_scroll_in_drawing2);
        // These lookups are not null-checked, so help_img, help_title, help_description and
        // help_ok must all exist in the layout.
        findViewById(R.id.help_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the home item is handled here, and it returns true to mark the item consumed; other
        // ids go to the superclass.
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
}
