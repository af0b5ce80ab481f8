/*
 * Supplies the rows of a share-format chooser dialog, each with a title and an optional
 * description. The constructor fixes the row set once from two flags, and the LQM row always comes
 * first. isEmptyTextImage swaps the text/image row for the capture row, and the full version
 * without that flag shows both. A PDF row is appended only when
 * DeviceInfoUtils.isOverMidHighMemoryTier passes. getView binds rows through a ViewHolder, and
 * callers tell rows apart by the string resource id from getItemTitle.
 */
package com.lge.qmemoplus.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.ArrayList;

public class ShareAsDialogListAdapter extends BaseAdapter {
    /**
     * Keys for getItemForType only, not row positions: position 1 is the text/image row in one set
     * and the capture row in another.
     */
    public static final int SHARE_TYPE_LQM = 0;
    public static final int SHARE_TYPE_TEXTIMAGE = 1;
    public static final int SHARE_TYPE_CAPTURE = 2;
    public static final int SHARE_TYPE_PDF = 3;

    /**
     * Inner class so it can read the adapter's mContext; strings are resolved when the item is
     * built, not when the row is drawn.
     */
    private class Item {
        int mTitleResId;
        String mTitle;
        String mDesc;

        public void setItem(int titleId, int descId) {
            mTitleResId = titleId;
            mTitle = mContext.getString(titleId);
            mDesc = mContext.getString(descId);
        }

        /**
         * Title-only row. The LQM title is formatted with the app name, and mDesc stays null so
         * getView hides the second line.
         */
        public void setItem(int titleId) {
            mTitleResId = titleId;
            if (mTitleResId == R.string.lqm_file) {
                mTitle = mContext.getString(R.string.lqm_file, mContext.getString(R.string.app_name));
            } else {
                mTitle = mContext.getString(titleId);
            }
            mDesc = null;
        }
    }

    private int mItemLayoutRes;
    private Context mContext;
    private ArrayList<Item> mItems;
    private LayoutInflater mInflater;
    private boolean mIsLightVersion = false;
    private boolean mIsEmptyTextImage = false;

    private class ViewHolder {
        TextView mText1;
        TextView mText2;
    }

    public ShareAsDialogListAdapter(Context context, int itemLayoutRes, LayoutInflater inflater,
                                    boolean isLightVersion, boolean isEmptyTextImage) {
        this.mItemLayoutRes = itemLayoutRes;
        this.mInflater = inflater;
        this.mContext = context;
        this.mIsLightVersion = isLightVersion;
        this.mIsEmptyTextImage = isEmptyTextImage;

        mItems = new ArrayList<>();
        // The resulting rows are LQM and capture when isEmptyTextImage is set, LQM and text/image
        // for the light version, and LQM, text/image and capture otherwise, each optionally
        // followed by PDF.
        if (mIsLightVersion) {
            if (mIsEmptyTextImage) {
                setHolderForCapture();
            } else {
                setHolderForTextImage();
            }
        } else {
            if (mIsEmptyTextImage) {
                setHolderForCapture();
            } else {
                setHolderForBoth();
            }
        }
    }

    private void setHolderForCapture() {
        mItems.add(getItemForType(SHARE_TYPE_LQM));
        mItems.add(getItemForType(SHARE_TYPE_CAPTURE));
        addPDFItem();
    }

    private void setHolderForTextImage() {
        mItems.add(getItemForType(SHARE_TYPE_LQM));
        mItems.add(getItemForType(SHARE_TYPE_TEXTIMAGE));
        addPDFItem();
    }

    private void setHolderForBoth() {
        mItems.add(getItemForType(SHARE_TYPE_LQM));
        mItems.add(getItemForType(SHARE_TYPE_TEXTIMAGE));
        mItems.add(getItemForType(SHARE_TYPE_CAPTURE));
        addPDFItem();
    }

    private void addPDFItem() {
        if (DeviceInfoUtils.isOverMidHighMemoryTier(mContext)) {
            mItems.add(getItemForType(SHARE_TYPE_PDF));
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the title resource id so a caller can identify the chosen option whatever its
     * position.
     */
    public int getItemTitle(int position) {
        return mItems.get(position).mTitleResId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayoutRes, parent, false);

            holder = new ViewHolder();
            holder.mText1 = (TextView) convertView.findViewById(android.R.id.text1);
            holder.mText2 = (TextView) convertView.findViewById(android.R.id.text2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mText1.setText(mItems.get(position).mTitle);
        holder.mText2.setText(mItems.get(position).mDesc);

        // Visibility is set on every bind because a recycled view may still carry the state of a
        // different row.
        if (mItems.get(position).mDesc == null) {
            holder.mText2.setVisibility(View.GONE);
        } else {
            holder.mText2.setVisibility(View.VISIBLE);
        }

        // In RTL languages the description becomes a single-line marquee, and setSelected(true) is
        // what lets a TextView marquee scroll.
        if(DeviceInfoUtils.isRTLLanguage()){
            holder.mText2.setSingleLine();
            holder.mText2.setSelected(true);
            holder.mText2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        return convertView;
    }

    private Item getItemForType(int type) {
        Item item = new Item();

        if (type == SHARE_TYPE_LQM) {
            item.setItem(R.string.lqm_file);
        } else if (type == SHARE_TYPE_TEXTIMAGE) {
            item.setItem(R.string.text_image, R.string.share_content_without_handwriting);
        } else if (type == SHARE_TYPE_CAPTURE) {
            item.setItem(R.string.image_file);
        } else if (type == SHARE_TYPE_PDF) {
            item.setItem(R.string.pdf_file_subject);
        }

        return item;
    }
}
