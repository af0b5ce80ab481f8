/*
 * Binds a list of CommonListItem entries to grid cells, each showing an optional icon and a text
 * label. New cells are inflated from the layout resource passed to the constructor, and their
 * child views are cached in a holder stored in the view tag so recycled cells skip the lookup.
 */
package com.lge.qmemoplus.common.chooser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonListItem;

import java.util.List;

public class ChooserGridViewAdapter extends ArrayAdapter<CommonListItem> {

    /**
     * Layout resource inflated for every new cell, taken from the constructor's
     * textViewResourceId.
     */
    private int mListID;
    private List<CommonListItem> mListItem;
    /**
     * Holder of the cell bound most recently; getView reassigns it on every call, so it is only
     * valid within that call.
     */
    private ChooserGridViewHolder mViewHolder;

    private class ChooserGridViewHolder {
        ImageView mPackageIcon;
        TextView mPackageLabel;
    }

    public ChooserGridViewAdapter(Context context, int textViewResourceId,
                                List<CommonListItem> objects) {
        super(context, textViewResourceId, objects);
        mListID = textViewResourceId;
        mListItem = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout parameters from the layout file
            // are not applied against the grid.
            view = inflater.inflate(mListID, null);

            mViewHolder = new ChooserGridViewHolder();
            mViewHolder.mPackageIcon = view.findViewById(R.id.chooserGridViewItemIcon);
            mViewHolder.mPackageLabel = view.findViewById(R.id.chooserGridViewItemName);

            view.setTag(mViewHolder);
        } else {
            // A recycled cell always carries the holder set when it was first inflated, so the
            // cast is valid for views produced by this adapter.
            mViewHolder = (ChooserGridViewHolder)view.getTag();
        }

        Drawable icon = mListItem.get(position).getDrawIcon();
        if (icon != null) {
            mViewHolder.mPackageIcon.setVisibility(View.VISIBLE);
            mViewHolder.mPackageIcon.setImageDrawable(icon);
        } else {
            // GONE instead of INVISIBLE lets the label use the icon's space when an item has no
            // drawable.
            mViewHolder.mPackageIcon.setVisibility(View.GONE);
        }

        int resId = mListItem.get(position).getLabelResId();
        // A label resource id of -1 means the item carries a plain string label instead of a
        // string resource.
        if (resId == -1) {
            mViewHolder.mPackageLabel.setText(mListItem.get(position).getLabel());
        } else {
            mViewHolder.mPackageLabel.setText(resId);
        }
        // The content description is copied from the label after it is set, so accessibility reads
        // the same text for either label source.
        view.setContentDescription(mViewHolder.mPackageLabel.getText());

        return view;
    }
}
