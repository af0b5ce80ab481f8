/*
 * Shows one button that starts or stops recording. A tap while idle checks storage and then runs
 * capture-blocking checks, each able to show its own toast. If all pass, it may broadcast a
 * collapse to the floating bar, switches the button to its stop state and calls
 * mOperation.changedRecordView. A tap while recording asks mRecordOperation to interrupt with the
 * stop type. setOperation and setRecordOperation must be called before the first tap.
 */
package com.lge.qmemoplus.popani;

import android.app.ActivityManagerEx;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.WindowManagerWrapper;
import com.lge.qmemoplus.utils.mdm.LGMDMUtils;
import com.lge.qmemoplus.utils.media.Screenshot;

import java.lang.reflect.Field;

public class PopAniRecordView extends LinearLayout {
    private IPopAniOperation mOperation;
    private Context mContext;
    private ImageView mRecordView;
    private boolean mIsRecording = false;
    protected boolean mIsAttached = false;
    private PopAniStorageCheck mPopAniStorageCheck;
    private IRecordOperation mRecordOperation;

    public PopAniRecordView(Context context) {
        this(context, null);
    }

    public PopAniRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopAniRecordView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public PopAniRecordView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.mContext = context;
    }

    public void setOperation(IPopAniOperation iPopAniOperation) {
        mOperation = iPopAniOperation;
    }

    public void setRecordOperation(IRecordOperation recordOperation) {
        mRecordOperation = recordOperation;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecordView = findViewById(R.id.recordview);
        initRecordView();
    }

    private void initRecordView() {
        mRecordView.setX(0);
        mRecordView.setY(0);
        mPopAniStorageCheck = new PopAniStorageCheck(mContext, false);
        mRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The storage check applies only when starting, so a failing check never blocks
                // stopping.
                if (!mIsRecording && !mPopAniStorageCheck.checkStorage()) {
                    return;
                }

                if (!mIsRecording) {
                    // The component returned here is what the device-management capture check is
                    // evaluated against.
                    ComponentName name = DeviceInfoUtils.getBGAppComponentName(mContext, 0);
                    if (!isAbleToLaunch(name)) {
                        return;
                    }

                    // When DeviceInfoUtils reports floating-bar support, a collapse intent with
                    // state 1 is broadcast only to that package.
                    if (DeviceInfoUtils.isSupportFloatingBar(getContext())) {
                        Intent intent = new Intent("com.lge.quicktasktools.fab.collapse");
                        intent.putExtra("state", 1);
                        intent.setPackage("com.lge.floatingbar");

                        mContext.sendBroadcast(intent);
                    }

                    mRecordView.setContentDescription(mContext.getString(R.string.stop_recording));
                    mRecordView.setImageResource(R.drawable.gif_stop_button);
                    mOperation.changedRecordView();
                } else {
                    mRecordOperation.interruptAction(PopAniConstant.INTERRUPT_TYPE_STOP);
                }
                // Reached only when neither start check returned early, so a blocked start leaves
                // the state idle and the button unchanged.
                mIsRecording = !mIsRecording;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
    }

    private boolean isAbleToLaunch(final ComponentName callingComponentName) {
        // The checks run left to right and stop at the first that blocks, so later checks and
        // their toasts are skipped.
        return !(isSecureScreen() || isScreenshotBlocked() || isVMWareVisible()
                || LGMDMUtils.isMDMBlockedScreenCapture(mContext, callingComponentName)
                || isWideScreenMode());
    }

    /**
     * The return value of the layer query is ignored: the screen counts as secure only if the
     * query throws a SecurityException.
     */
    private boolean isSecureScreen() {
        try {
            WindowManagerWrapper.getLowestLayer(Screenshot.getLayerCheckList(true),
                    Screenshot.getQSlideLayerCheckList(), getDisplay().getDisplayId());
        } catch (SecurityException e) {
            Toast.makeText(mContext, mContext.getString(R.string.cannot_gif_capture),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private boolean isScreenshotBlocked() {
        boolean isScreenshotBlocked = false;
        try {
            // The setting key is read by reflection from a SCREENSHOT_BLOCKED field. If that field
            // is missing or anything else throws, both catches swallow it and the result stays
            // false.
            Field field = Settings.Secure.class.getDeclaredField("SCREENSHOT_BLOCKED");
            String screenshotBlocked = (String) field.get(new Settings.Secure());
            final int screenshotBlockedValue = Settings.Secure.getInt(mContext.getContentResolver(),
                    screenshotBlocked, 0);
            // An unset value defaults to 0, and only a stored 1 counts as blocked.
            if (screenshotBlockedValue == 1) {
                isScreenshotBlocked = true;
                Toast.makeText(mContext,
                        mContext.getString(R.string.disabled_screenshot_by_prolicy),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
        return isScreenshotBlocked;
    }

    private boolean isVMWareVisible() {
        if (DeviceInfoUtils.isVMWareVisible(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.disabled_screenshot_by_prolicy),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private boolean isWideScreenMode() {
        // When the service is not an ActivityManagerEx, the pattern match yields null and
        // wide-screen mode counts as off.
        ActivityManagerEx activityManagerEx = mContext.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManagerEx amEx ? amEx : null;
        if (activityManagerEx != null && activityManagerEx.getWideScreenMode()) {
            Toast.makeText(mContext, mContext.getString(R.string.cannot_gif_capture),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
