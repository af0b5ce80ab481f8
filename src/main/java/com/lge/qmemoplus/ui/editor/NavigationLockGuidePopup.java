/*
 * Shows a one-time coach-mark dialog that points at the navigation lock button, placed from layout
 * params that the caller passes in. A flag in the default SharedPreferences marks the guide as
 * seen; show returns at once when the flag is set, and the flag is written when the guide is
 * closed with its button or cancelled. The first show creates the dialog; a later show, while the
 * dialog object still exists, takes the new params and checked state and refreshes the coach mark
 * and the fullscreen flag. update refreshes only while the dialog is showing.
 */
package com.lge.qmemoplus.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class NavigationLockGuidePopup {
    private static final String TAG = NavigationLockGuidePopup.class.getSimpleName();
    /**
     * Key set to true once the guide has been closed; nothing in this class sets it back to false.
     */
    public static final String SHAREDPREF_KEY_NAVI_LOCK_INIT_GUIDE = "NAVI_LOCK_INIT_GUIDE";

    /**
     * Null until the first show, and set back to null by dismiss; the cancel listener leaves it
     * set.
     */
    private Dialog mInitialGuide = null;
    private Context mContext;
    private ImageView mCoachMark;
    private TextView mGuideText;
    private Button mButton;
    private FrameLayout.LayoutParams mLayoutParam;
    private boolean mIsChecked;

    public NavigationLockGuidePopup(Context context) {
        mContext = context;
    }

    public void show(FrameLayout.LayoutParams lp, boolean isChecked) {
        if (getAlreadyShown())
            return;

        Log.d(TAG, "show()");
        // Works on a copy so the margins set in updateCoachMark do not change the caller's params
        // object.
        mLayoutParam = new FrameLayout.LayoutParams(lp);
        mIsChecked = isChecked;
        if (mInitialGuide == null) {
            createDialog();
        } else {
            updateLayout();
        }
    }

    public void dismiss() {
        // Only a showing dialog is dismissed and recorded as seen; for a hidden or never-created
        // guide the call does nothing.
        if (mInitialGuide != null && mInitialGuide.isShowing()) {
            Log.d(TAG, "dismiss()");
            mInitialGuide.dismiss();
            mInitialGuide = null;
            setAlreadyShown();
        }
    }

    public void update() {
        if (mInitialGuide != null && mInitialGuide.isShowing()) {
            updateCoachMark();
            updateSystemUiVisibility();
        }
    }

    private void createDialog() {
        mInitialGuide = new Dialog(mContext, R.style.navi_lock_guide_style);
        mInitialGuide.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mInitialGuide.getWindow().setNavigationBarColor(mContext.getColor(R.color.navi_lock_guide_bg_color));
        mInitialGuide.setContentView(R.layout.layout_navigation_lock_guide);

        mCoachMark = (ImageView) mInitialGuide.findViewById(R.id.naviLockGuideCoachMark);
        // show stores mIsChecked and mLayoutParam before it calls createDialog, so the first coach
        // mark uses the current values.
        updateCoachMark();

        mGuideText = (TextView) mInitialGuide.findViewById(R.id.naviLockGuideCoachText);
        // The text width is capped at the smaller real screen side minus the horizontal margin on
        // both sides; with a 1440 px side and a 48 px margin, 1440 − 2×48 = 1344 px.
        int maxWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext)
                - mContext.getResources().getDimensionPixelSize(R.dimen.navi_lock_guide_layout_margin_horizontal) * 2;
        mGuideText.setMaxWidth(maxWidth);

        mButton = (Button) mInitialGuide.findViewById(R.id.naviLockGuideButton);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Back or outside-touch cancels the dialog; this records the flag like the button does but
        // keeps the dialog reference.
        mInitialGuide.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d(TAG, "onCancel()");
                dialogInterface.dismiss();
                setAlreadyShown();
            }
        });

        // Sets or clears the fullscreen flag before the first show so the window opens in the
        // right mode.
        updateSystemUiVisibility();
        mInitialGuide.show();
    }

    private void updateLayout() {
        updateCoachMark();
        updateSystemUiVisibility();
        if (!mInitialGuide.isShowing()) {
            mInitialGuide.show();
        }
    }

    private void updateCoachMark() {
        mCoachMark.setImageResource(mIsChecked ? R.drawable.navi_lock_guide_coach_mark_ckecked
                : R.drawable.navi_lock_guide_coach_mark_unckecked);
        // Margins and padding are computed only when show has stored params; otherwise only the
        // image changes.
        if (mLayoutParam != null) {
            Context displayContext = DeviceInfoUtils.createDisplayContext(mContext);
            WindowManager windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            int naviSizeForBottomMargin = DeviceInfoUtils.getNaviBarHeightForBottomMargin(mContext, rotation, null);
            int bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.home_touch_lock_button_bottom_margin);
            // The bottom margin is the button's fixed margin plus the navigation bar height for
            // the current rotation; for example 40 + 126 = 166 px.
            mLayoutParam.bottomMargin = bottomMargin + naviSizeForBottomMargin;
            int startMargin;
            if (SystemPropertyInfoUtils.isEdgeDisplayModel()) {
                startMargin = mContext.getResources().getDimensionPixelSize(R.dimen.home_touch_lock_button_edge_margin);
            } else {
                startMargin = mContext.getResources().getDimensionPixelSize(R.dimen.content_foreground_padding_start_end);
            }
            // Only the left margin changes; the other margins keep the values copied from the
            // caller.
            mLayoutParam.leftMargin = startMargin;

            Log.d(TAG, "[updateCoachMark] startMargin : " + startMargin
                    + ", bottomMargin : " + bottomMargin
                    + ", naviSizeForBottomMargin : " + naviSizeForBottomMargin);

            int paddingSiz = mContext.getResources().getDimensionPixelSize(R.dimen.navi_lock_guide_mark_size_diff);
            // The padding offsets the mark image by the size difference; the bottom side also
            // removes the navigation height again, so with 166, a 10 px difference and 126 it is
            // 166 − 10 − 126 = 30 px, which is the fixed margin minus the difference.
            mCoachMark.setPadding(mLayoutParam.leftMargin - paddingSiz, 0,
                    0, (mLayoutParam.bottomMargin - paddingSiz
                            - naviSizeForBottomMargin
                    ));
        }
    }

    private void updateSystemUiVisibility() {
        // Fullscreen applies only in landscape outside multi-window; in every other case the flag
        // is cleared so the status bar stays visible.
        if (mContext.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                && !DeviceInfoUtils.isMultiWindow(mContext)) {
            mInitialGuide.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mInitialGuide.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void setAlreadyShown() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean(SHAREDPREF_KEY_NAVI_LOCK_INIT_GUIDE, true);
        // commit writes the flag synchronously, so the next getAlreadyShown already sees it.
        editor.commit();
    }

    private boolean getAlreadyShown() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(SHAREDPREF_KEY_NAVI_LOCK_INIT_GUIDE, false);
    }

}
