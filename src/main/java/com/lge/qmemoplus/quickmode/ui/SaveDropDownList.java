/*
 * Shows a popup list of places to save a copy of the memo: this app, the notebook app when it is
 * enabled, and the gallery, with a checkbox footer below them. initDropDownList inflates the list
 * layout, attaches the footer, wires item clicks and creates the popup only once. getListItem
 * builds the entries and passes them to the base class. A tap on an entry goes to the selection
 * listener, and a tap on the footer toggles the checkbox, whose state callers read through
 * getCheckBox. The popup is placed near the top-left, or at the top-end in RTL.
 */
package com.lge.qmemoplus.quickmode.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonDropDownList;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.common.CommonPopupWindow;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class SaveDropDownList extends CommonDropDownList {
    /**
     * Footer checkbox. It is null until addCheckBoxView runs inside initDropDownList.
     */
    private CheckBox mDefaultCheckBox = null;

    public SaveDropDownList(Context context) {
        super(context);
        initDropDownList();
    }

    @Override
    public void initDropDownList(ListAdapter mListAdapter) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListLayout = inflater.inflate(R.layout.dropdown_list_view, null, false);
        mListView = (ListView) mListLayout.findViewById(R.id.dropdown_list);
        // The footer is added before setAdapter, which older platform versions require for
        // ListView footers.
        addCheckBoxView();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer rows come after the data rows, so any position at or past the entry count
                // is the checkbox row. With three entries, position 3 toggles it.
                if (position >= mListItems.size()) {
                    setCheckBox();
                } else {
                    mOnDropDownItemSelectedListener
                            .onDropDownItemSelected(mListItems.get(position));
                }
            }
        });
        // The popup is built only on the first call, with a fixed width from resources and a
        // height that wraps the list.
        if (mPopup == null) {
            int SaveDropDownListWidth = (int) mContext.getResources().getDimension(
                    R.dimen.save_dropdown_list_width);
            mPopup = new CommonPopupWindow(mListLayout, SaveDropDownListWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true, mContext);
        }
        // The content view has to be focusable to receive key events. The listener forwards them
        // to mOnKeyListener and reports them as unhandled when none is set.
        mPopup.getContentView().setFocusable(true);
        mPopup.getContentView().setFocusableInTouchMode(true);

        mPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return mOnKeyListener == null ? false : mOnKeyListener.onKey(v, keyCode, event);
            }
        });
    }

    @Override
    protected List<CommonListItem> getListItem() {
        List<CommonListItem> appList = new ArrayList<CommonListItem>();
        // Ids start at 0. This app gets 0, the notebook gets 1 when present, and the gallery takes
        // the next value, so 1 or 2.
        int id = 0;
        Drawable icon = DeviceInfoUtils
                .getAppIcon(mContext, mContext.getPackageName());
        // Falls back to the bundled launcher drawable when the app icon cannot be read.
        if (icon == null) {
            appList.add(new CommonListItem(id++, mContext.getDrawable(R.drawable.qmemoplus_icon),
                    R.string.app_name, R.string.save_copy_to, "", ""));
        } else {
            appList.add(new CommonListItem(id++, icon, R.string.app_name, R.string.save_copy_to,
                "",
                    ""));
        }

        // The notebook entry appears only when its package is reported as enabled. A missing icon
        // falls back to the platform default activity icon.
        if (DeviceInfoUtils.APP_STATE_ENABLED == DeviceInfoUtils
                .getAppState(mContext, "com.lge.Notebook")) {
            icon = DeviceInfoUtils
                    .getAppIcon(mContext, "com.lge.Notebook");
            if (icon == null) {
                icon = mContext.getPackageManager().getDefaultActivityIcon();
            }
            appList.add(new CommonListItem(id++, icon, R.string.notebook,
                    R.string.save_copy_to,
                    "", ""));
        }

        // The gallery entry uses a label string read at runtime rather than a string resource.
        Drawable drawable = RelatedPackages.getGalleryIcon(mContext);
        String galleryTitle = RelatedPackages.getGalleryLabel(mContext);
        appList.add(new CommonListItem(id, drawable, galleryTitle, R.string.save_copy_to, "",
                ""));

        setDropDownListItems(appList);
        return appList;
    }

    @Override
    public void setOnDropDownItemSelectedListener(
            OnDropDownItemSelectedListener onDropDownItemSelectedListener) {
        super.setOnDropDownItemSelectedListener(onDropDownItemSelectedListener);
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    public void addCheckBoxView() {
        View v = View.inflate(mContext, R.layout.dropdown_check_default_view, null);
        mDefaultCheckBox = (CheckBox) v.findViewById(R.id.dropdown_checkbox);
        // The default checkbox starts checked only when isVZWmodels reports true; otherwise it
        // starts unchecked.
        if (SystemPropertyInfoUtils.isVZWmodels()) {
            mDefaultCheckBox.setChecked(true);
        }
        mListView.setFooterDividersEnabled(true);
        mListView.addFooterView(v);
    }

    private void setCheckBox() {
        boolean onCheck = mDefaultCheckBox.isChecked();
        mDefaultCheckBox.setChecked(!onCheck);
    }

    public CheckBox getCheckBox() {
        return mDefaultCheckBox;
    }

    @Override
    protected void showQuickMode(View root) {
        // One dimension serves as both the left and the top margin. In portrait the notch inset is
        // added to the top, so a margin of 16 plus an inset of 80 gives y 96.
        int marginFromLeft = (int) mContext.getResources().getDimension(R.dimen.save_drop_down_top_left_margin);
        int marginFromTop = (int) mContext.getResources().getDimension(R.dimen.save_drop_down_top_left_margin);
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            marginFromTop += DeviceInfoUtils.getNotchInset(root);
        }
        if (DeviceInfoUtils.isRTLLanguage()) { // RTL language
            mPopup.showAtLocation(root, Gravity.END | Gravity.TOP, marginFromLeft, marginFromTop);
        } else { // LTR language
            mPopup.showAtLocation(root, Gravity.NO_GRAVITY, marginFromLeft, marginFromTop);
        }
    }

    @Override
    protected void showConeMode(View root) {
        // Landscape cone mode uses an absolute x offset. Portrait pins the popup to the top-left,
        // opposite the menu popup's top-right.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int value = (int) (mContext.getResources()
                    .getDimension(R.dimen.mini_activity_popup_margin));
            mPopup.showAtLocation(root, Gravity.NO_GRAVITY, value, 0);
        } else {
            mPopup.showAtLocation(root, Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }

    @Override
    protected View getSelectedItem(View itemView) {
        return itemView;
    }
}
