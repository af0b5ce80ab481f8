/*
 * Shows a one-time calligraphy guide dialog with a "do not show this again" checkbox, and stores
 * the user's choice in the default SharedPreferences. show() reads that stored flag and returns
 * early when it is set; otherwise createDialog() builds a fresh Dialog whose title, message,
 * image, checkbox and OK button come from a layout resolved by name. The checkbox only updates the
 * field mIsDoNotShowGuide. The OK button writes that field to preferences and then dismisses the
 * dialog. refresh() rebuilds a dialog that is currently showing, for example after a display
 * change.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class CalligraphyGuidePopup {
    /**
     * Preference key for the "do not show again" flag: true suppresses the guide, and a missing
     * key reads as false, so the guide appears on first use.
     */
    public static final String SHAREDPREF_KEY_CALLIGRAPHY_INIT_GUIDE = "CALLIGRAPHY_INIT_GUIDE";

    private Context mContext;
    private Dialog mInitialGuide;
    /**
     * Mirrors the checkbox and starts checked; it reaches preferences only when OK is pressed.
     * Because it outlives a single dialog, a refresh keeps the user's last choice.
     */
    private boolean mIsDoNotShowGuide = true;

    public CalligraphyGuidePopup(Context context) {
        mContext = context;
    }

    public void show() {
        // Every call that gets past this check builds a brand-new Dialog through createDialog().
        if (getDoNotShowAgain()) {
            return;
        }

        createDialog();
        mInitialGuide.show();
    }

    private void dismiss() {
        // Clearing the field makes a second call do nothing and makes refresh() see no showing
        // dialog.
        if (mInitialGuide != null) {
            mInitialGuide.dismiss();
            mInitialGuide = null;
        }
    }

    @SuppressWarnings("deprecation")
    private void createDialog() {
        // When isATTmodels() is true the checkbox starts unchecked, so pressing OK without
        // touching it leaves the guide enabled.
        if (SystemPropertyInfoUtils.isATTmodels()) {
            mIsDoNotShowGuide = false;
        }
        Resources resources = mContext.getResources();
        // The theme and the layout are looked up by name at runtime in another package's resources
        // rather than through R constants.
        int themeId = resources.getIdentifier("Theme.LGE.White.Dialog.MinWidth.Initial", "style", "com.lge");
        mInitialGuide = new Dialog(mContext, themeId);
        if (mInitialGuide != null) {
            Window window = mInitialGuide.getWindow();
            // requestFeature must be called before setContentView below, or the window throws an
            // AndroidRuntimeException.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets only the inflated layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        int layoutId = resources.getIdentifier("dialog_init_guide", "layout", "com.lge");
        mInitialGuide.setContentView(layoutId);

        TextView title = (TextView) mInitialGuide.findViewById(android.R.id.title);
        title.setText(R.string.calligraphy);
        title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        TextView messageView = (TextView) mInitialGuide.findViewById(android.R.id.message);
        messageView.setText(R.string.calligraphy_initial_guide_desc);

        ImageView imageView = (ImageView) mInitialGuide.findViewById(android.R.id.icon);
        imageView.setImageResource(R.drawable.help_image_calligraphy_pen);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // On the second display the image gets a fixed height from a dimension resource; elsewhere
        // it wraps its content.
        if (DeviceInfoUtils.isSecondDisplay(mContext)) {
            lp.height = (int) mContext.getResources().getDimension(R.dimen.guide_popup_height_subdisplay);
        } else {
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        imageView.setLayoutParams(lp);

        CheckBox checkBoxView = (CheckBox) mInitialGuide.findViewById(android.R.id.checkbox);
        checkBoxView.setText(R.string.do_not_show_this_again);
        checkBoxView.setChecked(mIsDoNotShowGuide);
        checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsDoNotShowGuide = isChecked;
            }
        });
        checkBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Button okButton = (Button) mInitialGuide.findViewById(android.R.id.button1);
        okButton.setText(resources.getString(android.R.string.ok));
        // Only OK persists the choice; closing the dialog any other way writes nothing, so the
        // guide shows again next time.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDoNotShowAgain(mIsDoNotShowGuide);
                dismiss();
            }
        });
    }

    private void setDoNotShowAgain(boolean isChecked) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SHAREDPREF_KEY_CALLIGRAPHY_INIT_GUIDE, isChecked);
        // commit() writes synchronously, so the flag is stored before the dialog is dismissed.
        editor.commit();
    }

    private boolean getDoNotShowAgain() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPref.getBoolean(SHAREDPREF_KEY_CALLIGRAPHY_INIT_GUIDE, false);
    }

    public void refresh() {
        // A rebuild happens only while a dialog is visible. show() rechecks the stored flag, which
        // stays false until OK is pressed, so the guide comes back with the checkbox in its
        // previous state.
        if (mInitialGuide != null && mInitialGuide.isShowing()) {
            dismiss();
            show();
        }
    }
};
