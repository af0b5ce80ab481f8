/*
 * A frame layout that, while the device is in pinned lock-task mode, intercepts touches before its
 * children see them and shows a toast about leaving pinning, choosing the message from the
 * navigation mode DeviceInfoUtils reports. Outside pinning it intercepts nothing, so children
 * receive touches as usual.
 */
package com.lge.qmemoplus.ui.notice;

import android.app.ActivityManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class AdContainerLayout extends FrameLayout {
    private static final String TAG = AdContainerLayout.class.getSimpleName();

    /**
     * Context given at construction, used for the ActivityManager lookup, the navigation mode
     * query and the toasts.
     */
    private Context mContext;

    public AdContainerLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    public AdContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    // While the screen is pinned, swallow touches and tell the user how to unpin.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The flag stays false when the ActivityManager is null, so a missing service never blocks
        // touches.
        boolean bIsLockTaskMode = false;
        if (activityManager != null
                && ActivityManager.LOCK_TASK_MODE_PINNED == activityManager.getLockTaskModeState()) {
            bIsLockTaskMode = true;
        }
        if (bIsLockTaskMode) {
            // Mode 2 selects the full-gesture string, mode 0 the lock-to-app string, and any other
            // value the recents-invisible string; getNavigationMode may be queried twice for one
            // event.
            if (DeviceInfoUtils.getNavigationMode(mContext) == 2) {
                Toast.makeText(mContext,
                        R.string.screen_pinning_toast_full_gesture, Toast.LENGTH_SHORT).show();
            } else if (DeviceInfoUtils.getNavigationMode(mContext) == 0) {
                Toast.makeText(mContext,
                        R.string.lock_to_app_toast, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext,
                        R.string.screen_pinning_toast_recents_invisible, Toast.LENGTH_SHORT).show();
            }
        }
        // Returning true keeps the event from the child views; a toast is shown on each call made
        // while pinned.
        return bIsLockTaskMode;
    }
}
