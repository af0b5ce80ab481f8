/*
 * Lets an activity switch system gesture navigation off and back on, acting only on releases newer
 * than Android P. Disabling marks the whole root view as a system gesture exclusion area and sets
 * hide-navigation, sticky-immersive and extra raw flags on the decor view; enabling clears them.
 * The mDisableGestureNavigation flag is the shared state. The layout listener re-applies the
 * exclusion area when the view's size changes, and the system UI visibility listener re-applies
 * the disabled state when the bars change. Callers drive it through disableGestureNavigation with
 * ENABLE or DISABLE.
 */
package com.lge.qmemoplus.ui.common;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.lge.qmemoplus.utils.Logd;

import java.util.ArrayList;
import java.util.List;

public class GestureNavigationManager {
    private static final String TAG = "[GestureNavigationManager] ";
    /**
     * NONE is only the starting value of mLastGestureStatus, so the first ENABLE or DISABLE
     * request is never skipped as a duplicate.
     */
    public static final int NONE = 1;
    public static final int ENABLE = 2;
    public static final int DISABLE = 3;
    Activity mActivity;
    /**
     * Tells updateScreenSize and checkDisalbeGestureNavNeed which state to restore after layout or
     * system UI changes.
     */
    private boolean mDisableGestureNavigation = false;
    private int mLastGestureStatus = NONE;
    View mRootView;

    public GestureNavigationManager(Activity context, View view) {
        mActivity = context;
        mRootView = view;
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The OR is zero only when all four edges are zero, which happens before the view
                // has real bounds, so no zero-size exclusion area is applied.
                if ((left | top | right | bottom) == 0) {
                    return;
                }
                // Exclusion rects are in the view's own coordinates, so a rect computed for the
                // old size would be wrong after a resize or rotation.
                updateScreenSize();
            }
        });

        setOnSystemUiVisibilityChangeListener();
    }

    public void checkDisalbeGestureNavNeed() {
        Logd.d(TAG, "[checkDisalbeGestureNavNeed] mDisableGestureNavigation "
                + mDisableGestureNavigation);
        // View.setSystemGestureExclusionRects exists only from API 29, the release after P.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return;
        }
        // Only re-applies the disabled state; when the flag is false, nothing is cleared here.
        if (mDisableGestureNavigation) {
            setExcludeGestureNavigation(true);
            setImmersiveMode(true);
        }
    }

    public void disableGestureNavigation(int status) {
        Logd.d(TAG, "[disableGestureNavigation] mLastGestureStatus " + mLastGestureStatus +
                ", request status : " + status);
        // Repeated requests for the same status return early. On P and older mLastGestureStatus
        // stays NONE, because the SDK check returns before the switch.
        if (mLastGestureStatus == status) {
            return;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return;
        }
        // Any value other than ENABLE or DISABLE, including NONE, changes nothing.
        switch (status) {
            case ENABLE:
                setExcludeGestureNavigation(false);
                mLastGestureStatus = ENABLE;
                setImmersiveMode(false);
                mDisableGestureNavigation = false;
                break;
            case DISABLE:
                mLastGestureStatus = DISABLE;
                setExcludeGestureNavigation(true);
                setImmersiveMode(true);
                mDisableGestureNavigation = true;
                break;
        }
    }

    private void setImmersiveMode(boolean enable) {
        // Reads the current flags and only sets or clears the bits below, so other visibility bits
        // set elsewhere are kept.
        int uiOptions = mActivity.getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // Besides the public flags, additional platform system UI flags are given as raw values.
        if (enable) {
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            newUiOptions |= 0x2000000;
            newUiOptions |= 0x10000;
            newUiOptions |= 0x200000;
            newUiOptions |= 0x1000000;
            newUiOptions |= 0x400000;

        } else {
            // The hide-navigation bit is cleared only when the decor view currently reports it.
            if (isNavHideNow()) {
                newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            newUiOptions &= ~0x2000000;
            newUiOptions &= ~0x10000;
            newUiOptions &= ~0x200000;
            newUiOptions &= ~0x1000000;
            newUiOptions &= ~0x400000;
        }
        mActivity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

        // Reads the flags back from the decor view, so the log shows what the view holds after the
        // set.
        Logd.d(TAG, "[setImmersiveMode] set immersive now " + isImmersiveNow() + ", nav bar hide now ? " + isNavHideNow());
    }

    public void setExcludeGestureNavigation(boolean exclude) {
        Logd.d(TAG, "[setExcludeGestureNavigation] exclude " + exclude);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return;
        }
        // Posting runs the update on the view's message queue after pending layout, so getWidth
        // and getHeight reflect the laid-out size.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                if (exclude) {
                    List<Rect> outlines = new ArrayList<>();
                    int left = mRootView.getLeft();
                    int right = mRootView.getRight();
                    int height = mRootView.getHeight();
                    int top = mRootView.getTop();
                    // The rect starts at 0,0 because exclusion rects are relative to the view
                    // itself; left, top and right are only logged. Example: a 1080x2000 root view
                    // gives Rect(0, 0, 1080, 2000).
                    outlines.add(new Rect(0, 0, mRootView.getWidth(), height));
                    Logd.d(TAG, "[setExcludeGestureNavigation] apply. left :  " + left + ", top : " + top + ", right : " + right + ", height : " + height);
                    mRootView.setSystemGestureExclusionRects(outlines);
                } else {
                    List<Rect> outlines = new ArrayList<>();
                    // A single empty rect replaces the earlier full-view rect, so no area stays
                    // excluded.
                    outlines.add(new Rect(0, 0, 0, 0));
                    Logd.d(TAG, "[setExcludeGestureNavigation] remove apply. set all to 0");
                    mRootView.setSystemGestureExclusionRects(outlines);
                }
            }
        });


    }

    private void updateScreenSize() {
        Logd.d(TAG, "[updateScreenSize] mExcludeGestureNavigation : " + mDisableGestureNavigation);
        setExcludeGestureNavigation(mDisableGestureNavigation);
    }

    private boolean isImmersiveNow() {
        int uiOptions = mActivity.getWindow().getDecorView().getSystemUiVisibility();
        return (uiOptions & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    private boolean isNavHideNow() {
        int uiOptions = mActivity.getWindow().getDecorView().getSystemUiVisibility();
        return (uiOptions & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    /**
     * Setting this listener replaces any other one already set on the decor view.
     */
    private void setOnSystemUiVisibilityChangeListener() {
        mActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        Logd.d(TAG, "[onSystemUiVisibilityChange] visibility " + visibility);
                        checkDisalbeGestureNavNeed();
                    }
                });
    }
}
