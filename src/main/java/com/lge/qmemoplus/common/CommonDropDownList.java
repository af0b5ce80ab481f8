/*
 * Base for drop-down menus shown in a CommonPopupWindow anchored to a view. Subclasses supply the
 * items. initDropDownList inflates the list layout, attaches the adapter and creates the popup,
 * and show then positions it according to a layout mode. A click reports the item at the same
 * position in mListItems, so setDropDownListItems must hold the list in adapter order. dismiss
 * drops the popup, so initDropDownList or onCreatePopupWindow has to build a new one before the
 * next show.
 */
package com.lge.qmemoplus.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.List;

public abstract class CommonDropDownList {
    protected CommonPopupWindow mPopup;
    protected List<CommonListItem> mListItems;
    protected View mListLayout;
    protected ListView mListView;
    protected Context mContext;
    public OnDropDownItemSelectedListener mOnDropDownItemSelectedListener;
    public OnKeyListener mOnKeyListener;
    /**
     * Screen bounds of the anchor, captured in show and read by showQuickMode.
     */
    protected Rect mAnchorBounds;

    public interface OnDropDownItemSelectedListener {
        void onDropDownItemSelected(CommonListItem item);
    }

    public interface OnKeyListener {
        boolean onKey(View view, int keyCode, KeyEvent event);
    }

    public void setOnDropDownItemSelectedListener(OnDropDownItemSelectedListener listener) {
        mOnDropDownItemSelectedListener = listener;
    }

    public void setOnKeyListener(OnKeyListener listener) {
        mOnKeyListener = listener;
    }

    public CommonDropDownList(Context context) {
        mContext = context;
    }

    protected abstract List<CommonListItem> getListItem();

    protected abstract View getSelectedItem(View view);

    /**
     * The selection listener and mListItems must both be set before any click arrives, since the
     * click handler calls them directly.
     */
    public void initDropDownList(ListAdapter adapter) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListLayout = inflater.inflate(R.layout.dropdown_list_view, null, false);

        mListView = (ListView) mListLayout.findViewById(R.id.dropdown_list);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mOnDropDownItemSelectedListener.onDropDownItemSelected(mListItems.get(position));
            }
        });

        // An existing popup is reused with its current content view; only a missing popup is built
        // around the newly inflated layout.
        if (mPopup == null) {
            int width = (int) mContext.getResources().getDimension(R.dimen.dropdown_list_width);
            mPopup = new CommonPopupWindow(mListLayout, width, WindowManager.LayoutParams.WRAP_CONTENT, true, mContext);
        }
        mPopup.getContentView().setFocusable(true);
        mPopup.getContentView().setFocusableInTouchMode(true);
        mPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Without a registered key listener the handler returns false, so the key event
                // continues to default handling.
                if (mOnKeyListener != null) {
                    return mOnKeyListener.onKey(v, keyCode, event);
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Builds the adapter from getListItem() while clicks read mListItems, so both lists need the
     * same order.
     */
    public void initDropDownList() {
        initDropDownList(new CommonListAdapter(mContext, R.layout.dropdown_list_item, getListItem()));
    }

    /**
     * Always replaces mPopup with a fresh window around the current list layout, whereas
     * initDropDownList keeps an existing one.
     */
    public CommonPopupWindow onCreatePopupWindow() {
        int width = (int) mContext.getResources().getDimension(R.dimen.dropdown_list_width);
        mPopup = new CommonPopupWindow(mListLayout, width, WindowManager.LayoutParams.WRAP_CONTENT, true, mContext);

        return mPopup;
    }

    public void setDropDownListItems(List<CommonListItem> items) {
        mListItems = items;
    }


    public List<CommonListItem> getDropDownListItems() {
        return mListItems;
    }


    /**
     * mPopup is cleared even when dismissing throws IllegalArgumentException, which is logged.
     */
    public void dismiss() {
        try {
            if (mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.d("CommonDropDownList", e.getMessage());
        } finally {
            mPopup = null;
        }
    }

    /**
     * Has no effect when no popup exists, so it must follow popup creation.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        if (mPopup == null) {
            return;
        }
        mPopup.setOnDismissListener(onDismissListener);
    }

    // layoutMode: 0 default, 1 quick, 2 cone, 3 default reverse
    public void show(View view, int layoutMode) {
        // Does nothing without an anchor view or a popup; a layout mode outside 0 to 3 also shows
        // nothing.
        if (view != null && mPopup != null) {

            mPopup.getContentView().setContentDescription(mContext.getResources().getString(R.string.showing_items, mListView.getCount()));

            mAnchorBounds = new Rect();
            view.getBoundsOnScreen(mAnchorBounds);

            switch (layoutMode) {
                case 0:
                    View contentViewer = view.getRootView().findViewById(android.R.id.content);
                    int xOffset = 0;
                    int yOffset = 0;

                    if (contentViewer != null) {
                        // Moves the popup up from the anchor. With content top 0, anchor bottom
                        // 300 and anchor height 100, yOffset is 0 - 300 - 50 = -350.
                        yOffset = contentViewer.getTop() - mAnchorBounds.bottom - (mAnchorBounds.height() / 2);
                    }

                    // In multi-window mode the top of the base rectangle is added to the offset.
                    if (DeviceInfoUtils.isMultiWindow(mContext)) {
                        final Rect baseRect = DeviceInfoUtils.getBaseRect(mContext);
                        if (baseRect != null) {
                            yOffset += baseRect.top;
                        }
                    }

                    mPopup.showAsDropDown(view, xOffset, yOffset, Gravity.END);
                    break;
                case 2:
                    showConeMode(view);
                    break;
                case 1:
                case 3:
                    showQuickMode(view);
            }
        }
    }

    /**
     * Empty here, so cone mode shows nothing unless a subclass overrides this.
     */
    protected void showConeMode(View view) {
    }

    /**
     * Overlaps the anchor by half its height, e.g. -50 for a 100 px tall anchor. It relies on
     * mAnchorBounds having been set by show.
     */
    protected void showQuickMode(View view) {
        int xOffset = 0;
        int yOffset = -(mAnchorBounds.height() / 2);

        mPopup.showAsDropDown(view, xOffset, yOffset, Gravity.END);
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }
}
