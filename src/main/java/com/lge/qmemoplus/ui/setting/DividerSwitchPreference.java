/*
 * SwitchPreference whose row click does nothing and whose bound row shows a divider image, if the
 * row has one, found by resource name.
 */
package com.lge.qmemoplus.ui.setting;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DividerSwitchPreference extends SwitchPreference {

    private View mBindView = null;

    public DividerSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerSwitchPreference(Context context) {
        super(context);
    }

    /**
     * Left empty, so a click on the row body doesn't toggle the switch.
     */
    @Override
    protected void onClick() {
        // Do nothing
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        String divider_id = "switchDivider";
        // The divider id is looked up by name in another package's resources; if the row has no
        // such view, the null check leaves it unchanged.
        ImageView divider = (ImageView) view.findViewById(getContext()
                .getResources().getIdentifier(divider_id, "id", "com.lge"));
        if (divider != null)
            divider.setVisibility(View.VISIBLE);
        mBindView = view;
    }

}
