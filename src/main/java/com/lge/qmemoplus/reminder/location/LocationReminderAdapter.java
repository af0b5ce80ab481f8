/*
 * Fills list rows of a location picker from either search results or saved reminders. Each row
 * shows a name and an address line and hides the divider under the last row. Views are recycled
 * with a ViewHolder kept in the row's tag, and the holder for the row being bound is also kept in
 * a field.
 */
package com.lge.qmemoplus.reminder.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.reminder.location.search.Place;

import java.util.List;

/**
 * T is left open so one adapter can show Place items or Reminder items; getView only fills text
 * for those two types.
 */
public class LocationReminderAdapter<T> extends ArrayAdapter<T> {

    private Context mContext;
    private List<T> mPlaceList;
    private ViewHolder mViewHolder;

    public LocationReminderAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mPlaceList = objects;
    }

    /**
     * A new row is inflated and its three views are looked up once; a recycled row reuses the
     * holder from its tag. Example: with 3 items, position 2 gives 2 + 1 >= 3, so its divider is
     * GONE, while positions 0 and 1 show it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null ) {
            mViewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.dialog_location_row, null);
            mViewHolder.mLocationName = (TextView) v.findViewById(R.id.textview_location_name);
            mViewHolder.mAddress = (TextView) v.findViewById(R.id.textview_address);
            mViewHolder.mDivider = (ImageView) v.findViewById(R.id.locaton_divider);
            v.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) v.getTag();
        }

        // The size check guards against a position beyond the list passed to the constructor,
        // which the adapter keeps a reference to and reads directly.
        if (mViewHolder != null && mPlaceList.size() > position) {
            T item = mPlaceList.get(position);
            if (item instanceof Place) {
                mViewHolder.mLocationName.setText(((Place) item).getName());
                mViewHolder.mAddress.setText(((Place) item).getFormattedAddress());
            } else if (item instanceof Reminder) {
                mViewHolder.mLocationName.setText(((Reminder) item).getLocationName());
                mViewHolder.mAddress.setText(((Reminder) item).getAddress());
            }
            if (position + 1 >= mPlaceList.size()) {
                mViewHolder.mDivider.setVisibility(View.GONE);
            } else {
                mViewHolder.mDivider.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    class ViewHolder {
        private TextView mLocationName;
        private TextView mAddress;
        private ImageView mDivider;
    }
}
