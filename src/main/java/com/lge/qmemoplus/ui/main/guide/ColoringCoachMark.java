/*
 * Full-screen guide activity that explains coloring with an image, a description and an OK button.
 * The description embeds a gallery label, and its "(+)" marker is drawn as the FAB icon. Pressing
 * OK stores "pref_show_coloring_coach_mark" as false and closes the screen. On configuration
 * changes the layout is rebuilt, and the activity finishes if the locale differs from the one
 * captured at creation.
 */
package com.lge.qmemoplus.ui.main.guide;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.ui.main.CenterImageSpan;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.Locale;

public class ColoringCoachMark extends Activity {
    private Locale mLocale;
    protected int mRotation = -1;

    private PreferenceManager mPreferenceManager;
    private Button mOkButton;
    private TextView mFabDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        initLayout();
        // Captured after the first layout so onConfigurationChanged can tell when the language
        // changed.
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
        setContentView(R.layout.coloring_coach_mark_guide);
        ImageView imageView = findViewById(R.id.coloring_help_image);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // On a second display the image gets a fixed height and is center-cropped to fill it;
        // otherwise it wraps its content.
        if (DeviceInfoUtils.isSecondDisplay(this)) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.guide_popup_height_subdisplay);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        String span = getString(R.string.coloring_initial_guide_desc_fab, RelatedPackages.getGalleryLabel(this));
        SpannableStringBuilder spanSB = new SpannableStringBuilder(span);
        // Replace the "(+)" marker with the FAB icon
        int pos = span.indexOf("+");
        // Only the first '+' is found. Requiring pos > 0 leaves room for the character before it.
        // The span runs from pos - 1 to pos + 2 (end exclusive), so in "Tap (+) here" it covers
        // exactly "(+)".
        if (pos > 0) {
            CenterImageSpan icon = new CenterImageSpan(this, R.drawable.ic_coloring_guide_fab);
            spanSB.setSpan(icon, pos - 1, pos + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        mFabDesc = findViewById(R.id.coloring_fab_desc);
        mFabDesc.setText(spanSB, TextView.BufferType.SPANNABLE);
        // The spoken description swaps "(+)" for the coloring page text, because the image span
        // has nothing to read aloud.
        String desc = span.replace("(+)", getResources().getString(R.string.coloring_page));
        mFabDesc.setContentDescription(desc);

        mOkButton = findViewById(R.id.coloring_coach_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreferenceManager.putData("pref_show_coloring_coach_mark", false);
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // initLayout sets the content view again and looks up every view anew, so the fields point
        // at the freshly inflated layout.
        setContentView(R.layout.coloring_coach_mark_guide);
        initLayout();

        CommonUtils.updateSystemUiVisibility(this);

        // A locale change closes the guide instead of refreshing the strings already formatted in
        // initLayout.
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
