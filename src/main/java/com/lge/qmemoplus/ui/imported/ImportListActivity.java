/*
 * Hosts ImportListFragment in content_frame under a toolbar whose custom view holds a collapsed
 * and an expanded title. onCreate sets the layout, builds the action bar, and adds the fragment
 * only on first creation; after recreation it looks up the fragment the framework restored. Unless
 * a system property turns it off, an app bar offset listener animates the two titles in portrait
 * and shows only the collapsed title in landscape. The menu key clicks the fragment's OK button
 * when that button is enabled. System UI visibility is refreshed on resume, configuration change
 * and multi-window change.
 */
package com.lge.qmemoplus.ui.imported;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.lgdynamicactionbar.CollapsingToolbarLayout;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class ImportListActivity extends Activity {

    private ImportListFragment mImportListFrag;
    private FragmentTransaction mFragTransaction;
    /**
     * Both title views are set in getSelectAllView, which runs before the offset listener that
     * uses them is registered.
     */
    private TextView mDynamicActionBarTitleCollapsed;
    private TextView mDynamicActionBarTitleExpanded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_import);

        setCustomActionBarSytle();

        // A transaction and a new fragment are created every time, but they are only used on first
        // creation. On recreation the new fragment is replaced by the restored one and the
        // transaction is never committed.
        mFragTransaction = getFragmentManager().beginTransaction();
        mImportListFrag = new ImportListFragment();

        // Adding again after recreation would put a second fragment in content_frame, because the
        // framework already restores the old one there.
        if (savedInstanceState == null) {
            mFragTransaction.add(R.id.content_frame, mImportListFrag);
            mFragTransaction.commit();
        } else {
            mImportListFrag = (ImportListFragment) getFragmentManager().findFragmentById(R.id.content_frame);
        }
    }

    private void setCustomActionBarSytle() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        CollapsingToolbarLayout collapsingToolbarLayout =
                (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        // The standard text1 and text2 views, if the layout has them, are hidden at the end so
        // only the custom title view shows.
        TextView toolbarTitle = (TextView) findViewById(android.R.id.text1);
        TextView toolbarSubtitle = (TextView) findViewById(android.R.id.text2);

        if (toolbar != null) {
            setActionBar(toolbar);
        }
        if (getActionBar() != null) {
            // setDisplayOptions with a single flag clears every other display option, so only the
            // custom view is shown.
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(getSelectAllView(),
                    new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(false);
        }
        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitleEnabled(false);
        }
        // The property defaults to "false". Only the exact value "true" skips the listener, and
        // the bar is collapsed in either case.
        String hideDynamicActionBar =
                SystemProperties.get("ro.product.lge.hidedynamicactionbar", "false");
        if (appBarLayout != null) {
            appBarLayout.setExpanded(false);
            if (!"true".equals(hideDynamicActionBar)) {
                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    // Title padding changes are ignored.
                    public void onTitlePaddingChanged(AppBarLayout layout, int leftPadding,
                            int rightPadding) {
                    }

                    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                        // In landscape the titles ignore the offset: the collapsed one stays fully
                        // opaque and the expanded one transparent. In portrait, CommonUtils blends
                        // them from the offset and the total scroll range.
                        if (getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_LANDSCAPE) {
                            mDynamicActionBarTitleCollapsed.setVisibility(View.VISIBLE);
                            mDynamicActionBarTitleCollapsed.setAlpha(1f);
                            mDynamicActionBarTitleExpanded.setAlpha(0f);
                        } else {
                            CommonUtils.performDynamicTitleAnimation(ImportListActivity.this,
                                    mDynamicActionBarTitleCollapsed, mDynamicActionBarTitleExpanded, verticalOffset, layout.getTotalScrollRange());
                        }
                    }
                });
            }
        }

        if (toolbarTitle != null) {
            toolbarTitle.setVisibility(View.GONE);
        }
        if (toolbarSubtitle != null) {
            toolbarSubtitle.setVisibility(View.GONE);
        }
    }

    private View getSelectAllView() {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The inflated view becomes the action bar's custom view. Its two title text views are
            // kept for the offset listener.
            view = inflater.inflate(R.layout.select_all_title_view, null);
            mDynamicActionBarTitleCollapsed = (TextView) view.findViewById(R.id.title_collapsed);
            mDynamicActionBarTitleExpanded = (TextView) view.findViewById(R.id.title_expanded);
        }
        return view;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is always consumed, even when the fragment has no view or OK is disabled,
        // so it never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mImportListFrag != null && mImportListFrag.getView() != null) {
                // The OK button is clicked through callOnClick only when it is enabled, so the
                // menu key cannot import while the on-screen button is disabled.
                if (mImportListFrag.getView().findViewById(R.id.btn_ok).isEnabled()) {
                    mImportListFrag.getView().findViewById(R.id.btn_ok).callOnClick();
                }
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same refresh runs on resume, on configuration change and on multi-window change, so
        // system UI matches the current window state.
        CommonUtils.updateSystemUiVisibility(ImportListActivity.this);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonUtils.updateSystemUiVisibility(ImportListActivity.this);
    }
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        CommonUtils.updateSystemUiVisibility(ImportListActivity.this);
    }

}
