/*
 * Renders the rows of a single-choice list dialog, each showing a title, an optional icon and a
 * radio button that is checked only at the selected position. The title list is handed to
 * ArrayAdapter and also kept for binding. The icon list, when given, is read by the same index as
 * the titles.
 */
package com.lge.qmemoplus.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.ThemeUtils;

import java.util.List;

public class CategoryListAdapter extends ArrayAdapter<String> {

    Context mContext;
    int mResId;
    List<String> mList;
    List<Integer> mIconList;
    /**
     * Position whose radio button is checked, fixed at construction here.
     */
    int mSelectedPos;

    private class ViewHolder {
        TextView mTitle;
        RadioButton mRadioBtn;
        ImageView mIcon;
    }

    /**
     * Holder of the row being bound, overwritten on every getView call.
     */
    ViewHolder mViewHolder;

    public CategoryListAdapter(Context context, int resId,
            List<String> list, List<Integer> iconList, int selectedPos) {
        super(context, resId, list);
        mContext = context;
        mResId = resId;
        mList = list;
        mIconList = iconList;
        mSelectedPos = selectedPos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so the row's root layout params are not applied from the
            // list.
            v = inflater.inflate(mResId, null);

            mViewHolder = new ViewHolder();
            mViewHolder.mTitle = (TextView) v.findViewById(R.id.dialog_list_item_title);
            mViewHolder.mIcon = (ImageView) v.findViewById(R.id.dialog_list_item_icon);
            mViewHolder.mRadioBtn = (RadioButton) v.findViewById(R.id.dialog_radio_btn);

            v.setTag(mViewHolder);

        } else {
            // A recycled row already carries its holder as a tag, so the child views are not
            // looked up again.
            mViewHolder = (ViewHolder) v.getTag();
        }

        mViewHolder.mTitle.setText(mList.get(pos));

        // With icons, the title gets a start margin and the icon is tinted with the theme's
        // primary text color. The title's parent must be a LinearLayout for the cast to work.
        if (mIconList != null) {
            mViewHolder.mIcon.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewHolder.mTitle
                    .getLayoutParams();
            lp.setMarginStart(mContext
                    .getResources()
                    .getDimensionPixelOffset(R.dimen.radio_dialog_margin_space));
            mViewHolder.mTitle.setLayoutParams(lp);
            mViewHolder.mIcon.setImageDrawable(mContext.getDrawable(mIconList.get(pos)));
            mViewHolder.mIcon.setColorFilter(ThemeUtils.getColor(mContext,
                    android.R.attr.textColorPrimary));
        } else {
            mViewHolder.mIcon.setVisibility(View.GONE);
        }

        // Both branches set the state explicitly, because a recycled row may still hold another
        // position's checked state.
        if (mSelectedPos == pos) {
            mViewHolder.mRadioBtn.setChecked(true);
        } else {
            mViewHolder.mRadioBtn.setChecked(false);
        }

        return v;
    }
}
