/*
 * FrameLayout for the launch-mode chooser. It records whether it is attached to a window, which it
 * reports through isAddedWindow. In landscape on a notched display, it pads itself away from the
 * notch when it is attached. It also tells an optional listener about configuration changes.
 */
package com.lge.qmemoplus.quickmode;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class LaunchModeChooserView extends FrameLayout implements ILaunchModeChooserWindow {

    private ILaunchModeChooserViewChangeListener mListener;

    private boolean mIsAddedWindow;

    public LaunchModeChooserView(Context context) {
        super(context);
    }

    public LaunchModeChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LaunchModeChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LaunchModeChooserView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setChangeListener(ILaunchModeChooserViewChangeListener listener) {
        mListener = listener;
    }

    /**
     * Padding is applied only at attach time, in landscape, on a notched display. ROTATION_90 pads
     * the left edge by the notch inset and ROTATION_270 pads the right edge; any other rotation
     * keeps the current padding.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAddedWindow = true;
        if (getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            if(DeviceInfoUtils.isNotchDisplay()){
                Context Cntext = getContext().getApplicationContext();
                int rotation = ((WindowManager) Cntext.getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                final int leftPadding = DeviceInfoUtils.getNotchInset(this);

                if (rotation == Surface.ROTATION_90) {
                    setPadding(leftPadding, 0, 0, 0);
                } else if (rotation == Surface.ROTATION_270) {
                    setPadding(0, 0 , leftPadding, 0);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAddedWindow = false;
    }

    @Override
    public boolean isAddedWindow() {
        return mIsAddedWindow;
    }

    /**
     * The listener is optional; with none set, a configuration change has no effect beyond the
     * framework's own handling.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mListener != null) {
            mListener.onChange();
        }
    }
}
