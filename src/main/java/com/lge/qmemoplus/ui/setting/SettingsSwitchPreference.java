/*
 * Keeps a switch preference row's accessibility description in step with its title, summary and
 * checked state. setSwitchPreferenceString builds the spoken prefix, and view creation, binding
 * and setChecked each rebuild the description from the latest view and state.
 */
package com.lge.qmemoplus.ui.setting;

import android.content.Context;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.R;

public class SettingsSwitchPreference extends SwitchPreference {
    Context mContext = null;
    View mView = null;
    /**
     * Spoken prefix: the title, plus ", " and the summary when one is given; title "Sync" with
     * summary "Daily" gives "Sync, Daily".
     */
    String mSubTalkbackString = null;
    String mTalkbackSwitchButton = null;

    public SettingsSwitchPreference(Context context) {
        super(context);
        mContext = context;
        mTalkbackSwitchButton = mContext.getResources().getString(R.string.swtich_button);
    }

    public void setSwitchPreferenceString(String title, String summary) {
        setTitle(title);
        mSubTalkbackString = (String) getTitle();
        // A null summary leaves any existing summary in place, and the prefix is then the title
        // alone.
        if(summary != null) {
            setSummary(summary);
            mSubTalkbackString += ", " + (String) getSummary();
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        mView = super.onCreateView(parent);
        setTalkbackString();
        return mView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Later descriptions go onto the view being bound, replacing the one kept from creation.
        mView = view;
        setTalkbackString();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Runs after super so isChecked already returns the new value.
        setTalkbackString();
    }

    /**
     * Sets the row's spoken description as title, summary, on or off, then the switch label. It
     * runs on view creation, on every bind and on every check change, so the description follows
     * the row and its state.
     */
    private void setTalkbackString() {
        // setChecked can run before any view exists, so nothing is set until creation or binding
        // supplies one.
        if(mView == null) {
            return;
        }

        String wholeSentence = "";
        if(isChecked()) {
            wholeSentence = mSubTalkbackString + ", " + mContext.getResources().getString(R.string.capital_on) + ", " + mTalkbackSwitchButton;
        } else {
            wholeSentence = mSubTalkbackString + ", " + mContext.getResources().getString(R.string.capital_off) + ", " + mTalkbackSwitchButton;
        }
        mView.setContentDescription(wholeSentence);
    }

}
