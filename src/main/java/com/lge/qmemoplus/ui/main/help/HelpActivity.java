/*
 * Shows the help menu as a list of two topics, change view and scroll, whose rows come from the
 * inner HelpListAdapter. onCreate sets up the action bar and a collapsed app bar, then calls
 * initLayout and setAdater in that order. Tapping row 0 opens ColumnHelpActivity and tapping row 1
 * opens ScrollHelpActivity. The home item goes back through onBackPressed, and system UI
 * visibility is refreshed on resume, configuration change and multi-window change.
 */
package com.lge.qmemoplus.ui.main.help;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.BackgroundThemeActivity;
import com.lge.qmemoplus.utils.CommonUtils;

import java.util.ArrayList;

public class HelpActivity extends BackgroundThemeActivity {
    /**
     * Created once in setAdater and used only by mListView.
     */
    private HelpListAdapter mListAdapter;
    private ListView mListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            setActionBar(toolbar);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);

        AppBarLayout appbarlayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (appbarlayout != null) {
            appbarlayout.setAppBarTitle(getResources().getString(R.string.help));
            appbarlayout.setExpanded(false);
            appbarlayout.setAppBarSubTitleVisible(false);
        }
        initLayout();
        // Must run after initLayout, because it uses mListView, which is still null before that
        // call.
        setAdater();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }

    private void initLayout() {
        mListView = (ListView)findViewById(R.id.help_list);
    }

    private void setAdater() {
        mListAdapter = new HelpListAdapter(this, R.layout.help_list_row);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Intent intent;
                // Positions map by index to the order in which initData adds the strings, so
                // adding or reordering a topic needs a matching change in both places; any other
                // position does nothing.
                switch(pos){
                    case 0:
                        intent = new Intent(HelpActivity.this, ColumnHelpActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(HelpActivity.this, ScrollHelpActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * The ArrayAdapter's own array stays empty, and getCount and getView are overridden to serve
     * mHelpList instead, so calling add or remove on the adapter would not change the rows shown.
     */
    private class HelpListAdapter extends ArrayAdapter {
        private Context mContext;
        private ArrayList<String> mHelpList = null;
        private TextView mTextView;
        private ImageView mDivider;

        public HelpListAdapter(Context context, int layout) {
            // The layout id handed to super is not used for rendering, because the overridden
            // getView inflates help_list_row itself.
            super(context, layout);
            mContext = context;
            initData();
        }

        private void initData() {
            mHelpList = new ArrayList<String>();
            // getString resolves through the enclosing HelpActivity, so the row text follows that
            // activity's resources.
            mHelpList.add(getString(R.string.change_view));
            mHelpList.add(getString(R.string.sp_qmemo_scroll_help));
        }

        @Override
        public int getCount() {
            // mHelpList is filled in the constructor, so in practice this returns 2; the null
            // check only yields 0 before initData has run.
            return mHelpList == null ? 0 : mHelpList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a fresh row on every call without using convertView, and passes a null
            // parent, so the root's layout parameters from XML are not applied.
            convertView = vi.inflate(R.layout.help_list_row, null);

            // mTextView and mDivider are overwritten on each call, so they only ever refer to the
            // most recently built row.
            mTextView = (TextView) convertView.findViewById(R.id.textView);
            mTextView.setText(mHelpList.get(position));

            mDivider = (ImageView) convertView.findViewById(R.id.divider);
            // The divider is hidden only on the last row. With two items, position 1 equals
            // getCount() - 1 and has no divider, while row 0 keeps its divider.
            mDivider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

            // Framework ripple drawables for the first and second rows
            if (position == 0)
                convertView.setForeground(mContext.getDrawable(33687113));
            else if (position == 1)
                convertView.setForeground(mContext.getDrawable(33687111));
            return convertView;
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the home item is consumed here; all other ids fall through to the superclass.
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
        // Refreshes system UI visibility after entering or leaving multi-window mode.
        CommonUtils.updateSystemUiVisibility(this);
    }

}
