/*
 * Binds CommonListItem entries to a row layout with an icon and a label, reusing recycled rows
 * through a holder stored as the view tag. Each row's icon, text and accessibility description
 * come from its item. A -1 resource id means the plain string, or the label text, is used instead.
 */
package com.lge.qmemoplus.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.ThemeUtils;

import java.util.List;

public class CommonListAdapter extends ArrayAdapter<CommonListItem> {

    protected List<CommonListItem> mListItem;
    protected Context mContext;
    /**
     * Holder for the row currently being bound; every getView call reassigns it rather than
     * keeping one per row.
     */
    protected QMemoListViewHolder mViewHolder;
    /**
     * Row layout resource; it must contain views with ids packageIcon and packageLabel.
     */
    private int mListID;
    /**
     * When true, visible icons are tinted with the theme's primary text color.
     */
    private boolean mIsSetTintColor;

    public class QMemoListViewHolder {
        public ImageView mPackageIcon;
        public TextView mPackageLabel;
    }

    public CommonListAdapter(Context context, int listID, List<CommonListItem> listItem) {
        super(context, listID, listItem);
        mContext = context;
        mListID = listID;
        mListItem = listItem;

    }

    public CommonListAdapter(Context context, int listID, List<CommonListItem> listItem, boolean isSetTintColor) {
        super(context, listID, listItem);
        mContext = context;
        mListID = listID;
        mListItem = listItem;
        mIsSetTintColor = isSetTintColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row gets a holder stored as its tag, and a recycled row's tag is read back, so
        // convertView must come from this adapter.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mListID, null);
            mViewHolder = new QMemoListViewHolder();
            mViewHolder.mPackageIcon = (ImageView) convertView.findViewById(R.id.packageIcon);
            mViewHolder.mPackageLabel = (TextView) convertView.findViewById(R.id.packageLabel);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (QMemoListViewHolder) convertView.getTag();
        }

        Drawable iconDrawable = mListItem.get(position).getDrawIcon();
        // A null icon hides the image view with GONE, so the label takes the row's space.
        if (iconDrawable != null) {
            mViewHolder.mPackageIcon.setVisibility(View.VISIBLE);
            mViewHolder.mPackageIcon.setImageDrawable(iconDrawable);

            if (mIsSetTintColor) {
                mViewHolder.mPackageIcon.setColorFilter(ThemeUtils.getColor(mContext, android.R.attr.textColorPrimary));
            }
        } else {
            mViewHolder.mPackageIcon.setVisibility(View.GONE);
        }

        int labelResId = mListItem.get(position).getLabelResId();

        // -1 means no string resource, so the item's plain label is shown.
        if (labelResId == -1) {
            mViewHolder.mPackageLabel.setText(mListItem.get(position).getLabel());
        } else {
            mViewHolder.mPackageLabel.setText(labelResId);
        }

        int accessibilityId = mListItem.get(position).getAccessibilityStringId();

        // With an accessibility string id, the label text is passed as its format argument;
        // otherwise the label itself becomes the content description.
        if (accessibilityId == -1) {
            convertView.setContentDescription(mViewHolder.mPackageLabel.getText());
        } else {
            convertView.setContentDescription(
                    getContext().getString(accessibilityId, mViewHolder.mPackageLabel.getText()));
        }

        return convertView;
    }
}
