/*
 * Full-screen guide activity that explains scratch drawing with an image, a description naming the
 * app, and an OK button. Pressing OK stores "pref_show_scratch_coach_mark" as false and finishes.
 * The layout is rebuilt on each configuration change, system UI visibility is reapplied on resume
 * and on multi-window changes, and a locale change closes the screen.
 */
package com.lge.qmemoplus.ui.main.guide;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.Locale;

public class ScratchCoachMark extends Activity {
    /**
     * Locale at creation, compared in onConfigurationChanged.
     */
    private Locale mLocale;
    private TextView mDesc;

    private PreferenceManager mPreferenceManager;
    private Button mOkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        initLayout();
        mLocale = Locale.getDefault();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.updateSystemUiVisibility(this);
    }

    private void init() {
        mPreferenceManager = new PreferenceManager(this);
    }

    private void initLayout() {
        setContentView(R.layout.scratch_coach_mark_guide);
        ImageView imageView = (ImageView) findViewById(R.id.scratch_help_image);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // A second display gets a fixed image height with center crop; other displays let the
        // image size itself.
        if (DeviceInfoUtils.isSecondDisplay(this)) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.guide_popup_height_subdisplay);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        mDesc = findViewById(R.id.scratch_help_desc);
        // The app name is formatted into the description string, so it changes with the locale.
        final String desc = getString(R.string.scratch_initial_guide_desc,
                        getString(R.string.app_name));
        mDesc.setText(desc);

        mOkButton = findViewById(R.id.scratch_coach_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as false so the guide is not shown again.
                mPreferenceManager.putData("pref_show_scratch_coach_mark", false);
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the layout through setContentView inside initLayout and rebinds the views
        // and click listener for the new configuration.
        initLayout();

        CommonUtils.updateSystemUiVisibility(this);

        // Finishes instead of keeping text formatted in the old language.
        if (!mLocale.equals(newConfig.locale)) {
            finish();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);

        CommonUtils.updateSystemUiVisibility(this);
    }
}
