/*
 * Fills a list with one row per file, grouped visually by parent directory, and ticks each row's
 * checkbox from a Bundle keyed by position. setData replaces the contents. getView inflates or
 * reuses a row and its holder, and setComponentUsingItem then fills in name, size, date and icon.
 * It shows a directory header only where a file's parent differs from the row above, and picks
 * rounded backgrounds so each directory group looks like one card. Only neighbouring rows are
 * compared, so grouping is right only when files of one directory are adjacent in the list.
 */
package com.lge.qmemoplus.ui.imported;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.date.DateTimeUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ImportAdapter extends ArrayAdapter<File> {

    private Context mContext;
    /**
     * Holds the views of the row currently being bound. setComponentUsingItem and setFileIcon read
     * it, so they must run straight after getView has set it.
     */
    private ImportViewHolder mViewHolder;
    /**
     * Keys are row positions as strings, and a non-null value means checked. The passed reference
     * is kept, so later changes to that Bundle show on the next bind.
     */
    private Bundle mSelectedItem;

    public ImportAdapter(Context context, Bundle selectedItem) {
        // The layout given to super is never used, because getView always builds rows from
        // import_list_row.
        super(context, android.R.layout.simple_list_item_1);
        mContext = context;
        mSelectedItem = selectedItem;
    }

    /**
     * Passing null leaves the adapter empty rather than keeping the old files.
     */
    public void setData(ArrayList<File> fileList) {
        clear();
        if (fileList != null) {
            addAll(fileList);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            mViewHolder = new ImportViewHolder();
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.import_list_row, null);
            mViewHolder.mDirectoryLayout = (LinearLayout) view.findViewById(R.id.directory_layout);
            mViewHolder.mContainer = (LinearLayout) view.findViewById(R.id.container);
            mViewHolder.mDirectoryTextView = (TextView) view.findViewById(R.id.directory);
            mViewHolder.mThumbnail = (ImageView) view.findViewById(R.id.import_thumbnail);
            mViewHolder.mCheckbox = (CheckBox) view.findViewById(R.id.import_checkbox);
            mViewHolder.mFileName = (TextView) view.findViewById(R.id.import_file_name);
            mViewHolder.mFileSize = (TextView) view.findViewById(R.id.import_file_size);
            mViewHolder.mFileDate = (TextView) view.findViewById(R.id.import_file_date);
            mViewHolder.mDivider = (ImageView) view.findViewById(R.id.import_list_divider);

            view.setTag(mViewHolder);
        } else {
            // A recycled row brings its holder back through the tag set when it was first
            // inflated.
            mViewHolder = (ImportViewHolder) view.getTag();
        }

        File file = getItem(position);
        setComponentUsingItem(file, position);

        return view;
    }

    private void setComponentUsingItem(File file, int position) {
        // If the row layout has no file name view, nothing is bound and the row keeps whatever it
        // showed before.
        if (mViewHolder.mFileName == null) {
            return;
        }
        mViewHolder.mFileName.setText(file.getName());

        String fileSize = FileUtils.convertFileSize(getContext(), file.length());
        mViewHolder.mFileSize.setText(fileSize);
        // Example: row 3 is checked only if the Bundle holds a non-null value under key "3".
        // Otherwise it is explicitly unchecked, so a recycled row does not keep an old tick.
        if (!mSelectedItem.isEmpty() && mSelectedItem.get(Integer.toString(position)) != null) {
            mViewHolder.mCheckbox.setChecked(true);
        } else {
            mViewHolder.mCheckbox.setChecked(false);
        }

        String date = DateTimeUtils.changeDateToSystemFormat(mContext, file.lastModified());
        mViewHolder.mFileDate.setText(date);

        setFileIcon(file);

        // The header shows at row 0 and wherever the parent changes. Example: for /a/x, /a/y,
        // /b/z, headers show on rows 0 and 2, and row 1's header is gone.
        if (position == 0) {
            mViewHolder.mDirectoryLayout.setVisibility(View.VISIBLE);
        } else {
            File previousFile = getItem(position - 1);
            if (file.getParent().equals(previousFile.getParent())) {
                mViewHolder.mDirectoryLayout.setVisibility(View.GONE);
            } else {
                mViewHolder.mDirectoryLayout.setVisibility(View.VISIBLE);
            }
        }
        // The text is set even when the header is hidden, so a recycled row that later shows its
        // header is correct.
        mViewHolder.mDirectoryTextView.setText(file.getParent());

        if (mViewHolder.mContainer == null) {
            return;
        }
        // The index is clamped, so on the last row nextFile is the file itself. Example: with 3
        // items, position 2 gives index 2, not 3.
        File nextFile = getItem(position + 1 > getCount() - 1 ? getCount() - 1 : position + 1);
        // For /a/x, /a/y, /b/z the rows come out as follows. Row 0 has a header and the next file
        // shares its parent, so it gets the top-round background and a divider. Row 1 has no
        // header and the next parent differs, so it gets bottom-round with no divider. Row 2 has a
        // header and is last, so it gets fully round.
        if (getCount() == 1) {
            mViewHolder.mContainer.setForeground(mContext.getDrawable(R.drawable.item_background_round));
            mViewHolder.mDivider.setVisibility(View.GONE);
        } else if (mViewHolder.mDirectoryLayout.getVisibility() == View.VISIBLE) {
            if (!file.getParent().equals(nextFile.getParent()) || position == getCount() - 1) {
                mViewHolder.mContainer.setForeground(mContext.getDrawable(R.drawable.item_background_round));
                mViewHolder.mDivider.setVisibility(View.GONE);
            } else {
                mViewHolder.mContainer.setForeground(mContext.getDrawable(R.drawable.item_background_top_round));
                mViewHolder.mDivider.setVisibility(View.VISIBLE);
            }
        } else {
            // A row that is not a group's first is bottom-round when it ends the list or its
            // group, and square with a divider otherwise.
            if (position == getCount() - 1) {
                mViewHolder.mContainer.setForeground(mContext.getDrawable(R.drawable.item_background_bottom_round));
                mViewHolder.mDivider.setVisibility(View.GONE);
            } else if (!file.getParent().equals(nextFile.getParent())) {
                mViewHolder.mContainer.setForeground(mContext.getDrawable(R.drawable.item_background_bottom_round));
                mViewHolder.mDivider.setVisibility(View.GONE);
            } else {
                mViewHolder.mContainer.setForeground(mContext.getDrawable(R.drawable.item_background_noround));
                mViewHolder.mDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses a row icon from the file extension, compared case-insensitively and including the
     * dot. Any other extension keeps the default qmemoplus_icon.
     */
    private void setFileIcon(File file) {
        String fileName = file.getAbsolutePath();
        String extension = FileUtils.getExtension(fileName);
        Drawable icon = mContext.getDrawable(R.drawable.qmemoplus_icon);

        if (extension.equalsIgnoreCase(".note")) {
            icon = mContext.getDrawable(R.drawable.ic_list_notebook);

        } else if (extension.equalsIgnoreCase(".rnt")) {
            icon = mContext.getDrawable(R.drawable.ic_list_memo);

        } else if (extension.equalsIgnoreCase(".lqm")
                || extension.equalsIgnoreCase(".lqx")) {
            // For .lqm and .lqx files the app's own icon is looked up by package name, with
            // qmemoplus_icon as the fallback when that returns null.
            icon = DeviceInfoUtils.getAppIcon(mContext, mContext.getPackageName());
            if (icon == null) {
                icon = mContext.getDrawable(R.drawable.qmemoplus_icon);
            }

        } else if (extension.equalsIgnoreCase(".pdf")) {
            icon = mContext.getDrawable(R.drawable.ic_list_acrobat);
        }

        mViewHolder.mThumbnail.setImageDrawable(icon);
    }

    /**
     * The fields are private, but the enclosing adapter can still read and write them because it
     * is the outer class.
     */
    public class ImportViewHolder {
        private ImageView mThumbnail;
        private TextView mFileName;
        private TextView mFileSize;
        private TextView mFileDate;
        private CheckBox mCheckbox;
        private LinearLayout mContainer;
        private LinearLayout mDirectoryLayout;
        private TextView mDirectoryTextView;
        private ImageView mDivider;
    }

}
