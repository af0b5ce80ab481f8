/*
 * Shows a horizontal bar with save and share image buttons for captured content, inflated from its
 * own layout in every constructor. Each click is logged as an MLT event under the toolbar group
 * name and then forwarded to the single registered OnCapturePlusTopButtonListener, so that
 * listener must be set before the bar can be tapped. Button content descriptions are refreshed
 * from string resources each time the view attaches to a window.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.CommonUtils;

/**
 * Capture plus top toolbar with save and share buttons
 */
public class SystemCaptureTopToolbar extends LinearLayout
        implements View.OnClickListener {

    /**
     * Single receiver of save and share clicks; onClick calls it without a null check, so it must
     * be set before the user can tap either button.
     */
    protected OnCapturePlusTopButtonListener mOnCapturePlusTopButtonListener;
    /**
     * Group name sent with every MLT log entry written by onClick; being protected, subclasses may
     * replace it.
     */
    protected String mMLTGroupName = "Qmemo_Toolbar";

    protected ImageView mSaveButton;
    protected ImageView mShareButton;

    public SystemCaptureTopToolbar(Context context) {
        super(context);
        init();
    }

    public SystemCaptureTopToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SystemCaptureTopToolbar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    public SystemCaptureTopToolbar(Context context, AttributeSet attrs, int style,
                                   int styleRes) {
        super(context, attrs, style, styleRes);
        init();
    }

    public void setOnCapturePlusTopButtonListener(OnCapturePlusTopButtonListener listener) {
        mOnCapturePlusTopButtonListener = listener;
    }

    /**
     * SystemCaptureTopToolbar init
     */
    private void init() {
        // Inflates the layout with this view as parent, so the buttons become children and the
        // findViewById calls below can resolve them.
        inflate(getContext(), R.layout.layout_capture_plus_top_toolbar, this);

        mSaveButton = findViewById(R.id.saveButton);
        mSaveButton.setOnClickListener(this);

        mShareButton = findViewById(R.id.shareButton);
        mShareButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        Context context = getContext();

        // Clicks from any other view fall to the default branch and are ignored; for both buttons
        // the log entry is written before the listener runs.
        switch (id) {
            case R.id.saveButton:
                CommonUtils.addMLTLog(context, mMLTGroupName, "Save");
                mOnCapturePlusTopButtonListener.onSaveButtonSelect();
                break;
            case R.id.shareButton:
                CommonUtils.addMLTLog(context, mMLTGroupName, "Share");
                mOnCapturePlusTopButtonListener.onShareButtonSelect();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Runs before the superclass callback so the descriptions reflect the context's current
        // resources on each re-attach, for example after a language change.
        checkLocale();
        super.onAttachedToWindow();
    }

    /**
     * Updates the button content descriptions for the current locale
     */
    public void checkLocale() {
        Resources res = getContext().getResources();
        if (mSaveButton != null) {
            mSaveButton.setContentDescription(res.getString(R.string.save));
        }
        if (mShareButton != null) {
            mShareButton.setContentDescription(res.getString(R.string.share));
        }
    }

    /**
     * Exposes the save button view created in init, not a copy.
     */
    public View getSaveButton() {
        return mSaveButton;
    }

    /**
     * SystemCaptureTopToolbar listener interface
     */
    public interface OnCapturePlusTopButtonListener {

        void onSaveButtonSelect();
        void onShareButtonSelect();
    }
}
