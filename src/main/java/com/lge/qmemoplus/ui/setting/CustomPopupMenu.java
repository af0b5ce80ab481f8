/*
 * Builds a vertical popup menu inside a PopupWindow and anchors it to a child of an AdapterView.
 * Callers add item layouts with addMenu, which puts a divider view between items and tags each
 * view with its child index; a click on an item passes that index to setSelect and closes the
 * popup. show opens the popup, then in a one-shot pre-draw pass measures the popup, anchor and
 * parent and reopens it either above the anchor or overlapping it. The root layout reports
 * configuration changes, so the popup is dismissed and shown again at the last parent and position
 * given to show.
 */
package com.lge.qmemoplus.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.ArrayList;

/**
 * Support Popup menu.
 */
public class CustomPopupMenu {
    private static final String TAG = "[CustomPopupMenu]";
    /**
     * Tag value stored under R.id.simple_popup on divider views; item views get their non-negative
     * child index instead, so the tag alone tells the two apart in isDivider.
     */
    private static final int TAG_DIVIDER = -1;
    /**
     * LinearLayout that hands configuration changes to one listener before the base class handles
     * them; it is the popup's content view, so the menu hears about rotation and similar changes
     * while it is open.
     */
    private static class MyRootLayout extends LinearLayout {
        interface OnConfigurationChangedListener {
            void onCongigurationChanged(Configuration newConfig);
        }

        private OnConfigurationChangedListener mConfigChangeListener = null;
        public MyRootLayout(Context context) {
            super(context);
        }

        public MyRootLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyRootLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public void
                setOnConfigurationChanged(OnConfigurationChangedListener listener) {
            mConfigChangeListener = listener;
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            if (mConfigChangeListener != null) {
                mConfigChangeListener.onCongigurationChanged(newConfig);
            }
            // don't change the below position.
            // It should call last
            super.onConfigurationChanged(newConfig);
        }
    }


    private Context mContext = null;
    private PopupWindow mPopupWindow = null;
    /**
     * Overlap in pixels from a dimension resource, read once; show subtracts it from the vertical
     * offset so the popup covers part of the anchor.
     */
    private final float mOverlaySize;
    private OnSelectedListener mOnSelectedListener = null;
    private OnUnselectedListener mOnUnselectedListener = null;
    /**
     * Last arguments given to show, kept so the configuration listener can show the menu again at
     * the same place.
     */
    private AdapterView<?> mParent;
    private int mPosition;
    private MyRootLayout mMyRoot = null;

    public CustomPopupMenu(Context context) {
        mContext = context;
        mMyRoot = new MyRootLayout(mContext);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mMyRoot.setLayoutParams(llp);
        mMyRoot.setOrientation(LinearLayout.VERTICAL);

        // Uses the popup background drawable of a throwaway Spinner, so the menu is drawn with the
        // same background as a spinner dropdown.
        Drawable d = (new Spinner(context)).getPopupBackground();
        mMyRoot.setBackground(d);

        mMyRoot.setOnConfigurationChanged(
                new MyRootLayout.OnConfigurationChangedListener() {
                    @Override
                    public void onCongigurationChanged(Configuration newConfig) {
                        Logd.d(TAG, "onCongigurationChanged : "
                                + newConfig.orientation);
                        // Dismisses at once and reopens on a later pass of the parent's message
                        // queue, after the new configuration has been applied. mParent is set only
                        // in show, so this relies on show having run before a configuration change
                        // reaches the root.
                        mPopupWindow.dismiss();
                        mParent.post(new Runnable() {
                            @Override
                            public void run() {
                                // The context is cast to Activity here, so the menu must be built
                                // with an Activity context; reshowing is skipped when that
                                // activity is finishing or destroyed, since its window is going
                                // away.
                                boolean isDestroyed = ((Activity) context)
                                        .isDestroyed();
                                boolean isFinishing = ((Activity) context)
                                        .isFinishing();
                                Logd.d(TAG,
                                        "isDestroyed : " + isDestroyed +
                                                ", isFinishing : " + isFinishing);
                                if (!isDestroyed && !isFinishing) {
                                    show(mParent, mPosition);
                                }
                            }
                        });
                    }
                });
        // The final true makes the popup focusable, so it receives key input while open.
        mPopupWindow = new PopupWindow(mMyRoot, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mOverlaySize = context.getResources().getDimension(R.dimen.simple_popup_overlay_size);
    }

    /**
     * Appends one item; items must be added in display order. Each gets its child index as its
     * tag, counting dividers, so the second item has tag 2 (item 0, divider 1, item 2). A click
     * passes that tag to setSelect, which indexes the root's children directly.
     */
    public void addMenu(ViewGroup layout) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelect((int) v.getTag(R.id.simple_popup));
                mPopupWindow.dismiss();
            }
        });
        // A divider goes in front of every item except the first.
        if (mMyRoot.getChildCount() >= 1) {
            mMyRoot.addView(getDivider());
        }

        layout.setTag(R.id.simple_popup, mMyRoot.getChildCount());
        mMyRoot.addView(layout);
    }

    /**
     * Inflates a full-width divider line whose height and start/end margins come from dimension
     * resources; the TAG_DIVIDER tag makes setSelect leave it out of the unselected list.
     */
    private View getDivider() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ImageView view = (ImageView) inflater.inflate(R.layout.divider,
                null);
        int margin = (int) mContext.getResources().getDimension(R.dimen.simple_popup_divider_margin);
        float lineHeight = mContext.getResources().getDimension(R.dimen.simple_popup_divider_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) lineHeight);
        params.setMarginStart(margin);
        params.setMarginEnd(margin);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setTag(R.id.simple_popup, TAG_DIVIDER);
        return view;
    }

    /**
     * Stores parent and position for reshowing, shows the popup as a plain dropdown below the
     * anchor, and corrects the offset once sizes are known. position is passed to getChildAt, so
     * it counts the parent's current child views. Returns null without showing when no child
     * exists there, otherwise this.
     */
    public CustomPopupMenu show(final AdapterView<?>parent, int position) {
        mParent = parent;
        mPosition = position;
        final View anchorView = parent.getChildAt(position);
        if (anchorView == null) {
            Log.w(TAG, "[show] anchor view is null");
            return null;
        }
        Logd.d(TAG, "[show] start");
        mPopupWindow.setIsClippedToScreen(true);
        mPopupWindow.setIsLaidOutInScreen(false);
        mPopupWindow.setAttachedInDecor(true);
        // The listener removes itself on its first call, so the repositioning runs once per show
        // even though it dismisses and reshows the window.
        mPopupWindow.getContentView().getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        Logd.d(TAG, "[onPreDraw]. anchorView : " + anchorView);
                        mPopupWindow.getContentView().getViewTreeObserver()
                                .removeOnPreDrawListener(this);

                        Rect popupRect = new Rect();
                        mPopupWindow.getContentView().getHitRect(popupRect);
                        int popupHeight = mPopupWindow.getContentView().getHeight();

                        Rect anchorRect = new Rect();
                        anchorView.getHitRect(anchorRect);
                        int anchorHeight = anchorView.getHeight();

                        Rect parentRect = new Rect();
                        parent.getHitRect(parentRect);

                        Logd.d(TAG,
                                "popupHeight : " + popupHeight
                                        + ", anchorHeight : " + anchorHeight
                                        + ", parentRect : " + parentRect
                                        + ", popupRect : "
                                        + popupRect + ", anchorRect : "
                                        + anchorRect);
                        int xoff = 0;
                        // In right-to-left languages the popup is moved left by its own width.
                        if (DeviceInfoUtils.isRTLLanguage()) {
                            xoff = -popupRect.width();
                        }
                        // Case 1: a drop-down would pass the parent's bottom, so the popup is
                        // moved up. Example: anchor bottom 900, parent bottom 1000, popup height
                        // 300, overlay 20; 900+300 > 1000, yoff = -(900-1000+20+300) = -220, so
                        // the popup top lands at 680 and its bottom at 980, 20 above the parent's
                        // bottom.
                        if (anchorRect.bottom + popupHeight > parentRect.bottom) {
                            Logd.d(TAG, "case 1");
                            // over bottom. make the popup to go up.
                            int yoff = -(int) (anchorRect.bottom - parentRect.bottom
                                    + mOverlaySize + popupHeight);
                            // The window is dismissed and shown again so the computed offsets take
                            // effect.
                            mPopupWindow.dismiss();
                            mPopupWindow.showAsDropDown(anchorView, xoff, yoff);
                        } else {
                            // over top of screen
                            if (anchorRect.top < 0) {
                                // When the anchor is scrolled partly above the parent (top < 0),
                                // only its visible height is used: height 100 with top -40 becomes
                                // 60.
                                anchorHeight += anchorRect.top;
                            }
                            // Pulls the popup up over the anchor, leaving overlay size of it
                            // showing above. Continuing the example with overlay 20: yoff =
                            // -(60-20) = -40, so the popup top is 40 px above the anchor bottom
                            // (60), at 20, which is 20 px below the visible top.
                            int yoff = -(int) (anchorHeight - mOverlaySize);
                            Logd.d(TAG, "case 2. anchorRect.top : "
                                    + anchorRect.top + ", anchorHeight : "
                                    + anchorHeight
                                    + ", yoff : " + yoff);
                            mPopupWindow.dismiss();
                            mPopupWindow.showAsDropDown(anchorView, xoff, yoff);
                        }
                        // Returning false cancels this draw pass, so the uncorrected first
                        // placement is not drawn.
                        return false;
                    }
                });
        mPopupWindow.setAnimationStyle(R.style.my_anim);
        // This first show lays out the content, so the pre-draw listener can read the popup's
        // measured height.
        mPopupWindow.showAsDropDown(anchorView);
        return this;
    }

    /**
     * Set the popup menu item by index
     */
    public void setSelect(int index) {
        // index is a child index of the root, counting dividers. An index at or beyond the child
        // count returns with no changes or callbacks. A negative index matches no child, so every
        // item is cleared and reported as unselected. The selected listener gets whatever view is
        // at the index.
        ArrayList<View> unSelectedList = new ArrayList<View>();
        final int totalCount = mMyRoot.getChildCount();
        if (index >= totalCount) {
            return;
        }
        for (int i = 0; i < totalCount; i++) {
            View v = mMyRoot.getChildAt(i);
            if (i == index) {
                v.setSelected(true);
                if (mOnSelectedListener != null) {
                    mOnSelectedListener.onSelected(v);
                }
            } else {
                if (!isDivider(v)) {
                    v.setSelected(false);
                    unSelectedList.add(v);
                }
            }
        }
        // Runs once after the loop with all non-divider views other than the selected one; the
        // list can be empty.
        if (mOnUnselectedListener != null) {
            mOnUnselectedListener.onUnselected(unSelectedList);
        }
    }

    public void setOnSelectedListener(OnSelectedListener l) {
        mOnSelectedListener = l;
    }

    public void setOnUnSelectedListener(OnUnselectedListener l) {
        mOnUnselectedListener = l;
    }

    public interface OnSelectedListener {
        void onSelected(View selectView);
    }

    public interface OnUnselectedListener {
        void onUnselected(ArrayList<View> unSelectedViewList);
    }

    private boolean isDivider(View v) {
        if (v == null) {
            return false;
        }
        // Every child gets an int tag from addMenu or getDivider, and the root is private to this
        // class, so this unboxing cast holds for its children.
        int tag = (int) v.getTag(R.id.simple_popup);
        if (tag == TAG_DIVIDER) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowing() {
        boolean isShowing = mPopupWindow.isShowing();
        Logd.d(TAG, "[isShowing] : " + isShowing);
        return isShowing;
    }

    public void dismiss() {
        Logd.d(TAG, "[dismiss]");
        mPopupWindow.dismiss();

    }



}
