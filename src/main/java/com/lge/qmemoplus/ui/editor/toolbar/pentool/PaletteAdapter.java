/*
 * Binds a list of Palette objects to list rows, each showing seven tinted color swatches, a name
 * and an AnimatingCheckbox, and lets the user pick which palettes are selected. Selection state
 * lives in a position-keyed map seeded from each palette's isSelected() at construction. Tapping a
 * row forwards to its checkbox, whose click handler toggles it, enforces the selection cap, writes
 * the result into both the map and the Palette, then notifies the Callback. Default palettes are
 * always shown checked and disabled. An accessibility delegate rebuilds each row's content
 * description from the palette name and checkbox state.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.CustomView.AnimatingCheckbox;

import java.util.ArrayList;
import java.util.HashMap;

public class PaletteAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Palette> mPaletteList;
    /**
     * Maps list position to checked state; the selection cap is checked against the count of true
     * values here, so it must stay in step with the palettes.
     */
    private HashMap<Integer, Boolean> mCheckedPalette = new HashMap<>();
    /**
     * Maximum number of checked palettes, default ones included, since those are also stored as
     * true in the map.
     */
    private static final int SELECT_LIMIT = 7;

    private Callback mCallback;

    interface Callback {
        void onPaletteSelectionChanged();
    }


    public PaletteAdapter(Context context, ArrayList<Palette> paletteList, Callback callback) {
        mContext = context;
        mPaletteList = paletteList;
        mCallback = callback;
        initCheckedStatus();
    }

    /**
     * Copies each palette's saved selection into the map once; positions added to the list later
     * have no entry until a click or a default bind writes one.
     */
    private void initCheckedStatus() {
        for (int i = 0; i < mPaletteList.size(); i++) {
            mCheckedPalette.put(i, mPaletteList.get(i).isSelected());
        }
    }

    @Override
    public int getCount() {
        return mPaletteList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPaletteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_palette, null);
            itemHolder = new ItemHolder(convertView, mPaletteList.get(position));

            convertView.setTag(itemHolder);
            convertView.setTag(R.id.palette_view_type, getItemViewType(position));
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
            // A recycled row is rebound to the palette now at this position, and the click
            // listener below is replaced on every bind so it captures the current position.
            itemHolder.initValues(convertView, mPaletteList.get(position));
        }

        itemHolder.mCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Default palettes cannot be toggled; their checkbox is also disabled below.
                if (mPaletteList.get(position).isDefault()) {
                    return;
                }

                if (v instanceof AnimatingCheckbox) {
                    AnimatingCheckbox cb = (AnimatingCheckbox)v;
                    // The box is flipped before the limit test, so a rejected check has to be
                    // undone explicitly.
                    cb.setChecked(!cb.isChecked(), true);
                    boolean paletteChecked = cb.isChecked();

                    // The map does not yet include this click, so the count covers the other
                    // checked palettes; with 7 already checked, checking an eighth gives 7 >= 7,
                    // shows the message and unchecks it again.
                    if (paletteChecked && (getCheckedPaletteSize() >= SELECT_LIMIT)) {
                        Toast.makeText(
                            mContext,
                            String.format(mContext.getString(R.string.emotional_palette_limit_desc), SELECT_LIMIT),
                            Toast.LENGTH_SHORT)
                            .show();
                        cb.setChecked(false, true);
                        return;
                    }

                    // Map and Palette are updated together so the cap count and the palette's own
                    // flag agree before the callback runs.
                    mCheckedPalette.put(position, paletteChecked);
                    mPaletteList.get(position).select(paletteChecked);
                    mCallback.onPaletteSelectionChanged();
                }
            }
        });

        // A missing entry is treated as unchecked rather than unboxed as null.
        Object obj = mCheckedPalette.get(position);
        boolean checked = (obj != null)
                ? (boolean) obj : false;
        boolean defaultPalette = mPaletteList.get(position).isDefault();
        itemHolder.mCheckbox.setChecked(checked || defaultPalette, false);

        // Marking defaults true in the map makes them count toward the cap even if their Palette
        // reports not selected.
        if (defaultPalette) {
            mCheckedPalette.put(position, true);
            itemHolder.mCheckbox.setEnabled(false);
        }

        convertView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                updateContentDescription(host);
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                super.sendAccessibilityEvent(host, eventType);
                // A click changes the checked state, so the description is refreshed to announce
                // the new value.
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    updateContentDescription(host);
                }
            }

            private void updateContentDescription(View host) {
                boolean checked = ((AnimatingCheckbox) host.findViewById(R.id.cb_palette)).isChecked();
                final String stateTitleDesc = mContext.getString(checked ?
                        R.string.talkback_checked : R.string.talkback_notchecked);
                host.setContentDescription(((TextView)host.findViewById(R.id.txt_palette_name)).getText()
                        + ", " + stateTitleDesc);
            }
        });
        return convertView;
    }

    private void checkSelectLimit(CompoundButton buttonView) {
        if (getCheckedPaletteSize() > SELECT_LIMIT) {
            Toast.makeText(
                    mContext,
                    String.format(mContext.getString(R.string.emotional_palette_limit_desc), 6),
                    Toast.LENGTH_SHORT)
                    .show();
            buttonView.setChecked(false);
            buttonView.jumpDrawablesToCurrentState();
        }
    }

    /**
     * Counts true entries across all positions; unchecked entries stay in the map as false.
     */
    private int getCheckedPaletteSize() {
        int result = 0;
        for (Integer key : mCheckedPalette.keySet()) {
            if (mCheckedPalette.get(key)) {
                ++result;
            }
        }

        return result;
    }

    private class ItemHolder {
        /**
         * One ImageView ID per swatch; their order matches the order of the palette's colors.
         */
        private final int[] mImgViewIds = {R.id.img_color_1, R.id.img_color_2, R.id.img_color_3, R.id.img_color_4,
                R.id.img_color_5, R.id.img_color_6, R.id.img_color_7};
        AnimatingCheckbox mCheckbox;
        TextView mTvPaletteName;
        ArrayList<ImageView> mColorViews = new ArrayList<>();

        ItemHolder(View convertView, Palette palette) {
            mCheckbox = (AnimatingCheckbox)convertView.findViewById(R.id.cb_palette);
            mTvPaletteName = (TextView)convertView.findViewById(R.id.txt_palette_name);

            initValues(convertView, palette);

            // The row click just forwards to the checkbox via performClick, so only the checkbox
            // path updates state.
            convertView.setSoundEffectsEnabled(false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckbox.performClick();
                }
            });
        }

        void initValues(View convertView, Palette palette) {
            mColorViews.clear();

            // Assumes each palette supplies at least seven colors, one per swatch ID.
            for (int i = 0; i < mImgViewIds.length; i++) {
                ImageView iv = (ImageView)convertView.findViewById(mImgViewIds[i]);
                Drawable paletteColorClipChildren = mContext.getDrawable(R.drawable.pentool_emotional_palette_color_view);
                // Mutating gives this drawable its own state, so tinting one swatch does not
                // recolor others loaded from the same resource.
                paletteColorClipChildren.mutate();
                paletteColorClipChildren.setTint(palette.getColors().get(i));
                iv.setImageDrawable(paletteColorClipChildren);
                mColorViews.add(iv);

                // getName() yields a string resource ID, resolved through the context.
                mTvPaletteName.setText(mContext.getString(palette.getName()));
            }
        }
    }

}
