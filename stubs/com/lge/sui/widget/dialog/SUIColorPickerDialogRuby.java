/*
 * Stand-in for LG SUI's colour picker dialog (com.lge.sui.widget.dialog): an AlertDialog holding an
 * SUIColorPickerRuby, with Set and Cancel handed to the button handler.
 */
package com.lge.sui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lge.sui.widget.control.SUIColorPickerRuby;
import com.lge.sui.widget.control.color.OnSUIColorChangedListener;
import com.lge.sui.widget.control.color.SUIColor;

public class SUIColorPickerDialogRuby extends AlertDialog {

    public interface OnButtonHandler {
        void onSet(SUIColorPickerRuby colorPicker);

        void onCancel(SUIColorPickerRuby colorPicker);
    }

    private final SUIColorPickerRuby mPicker;
    private OnButtonHandler mButtonHandler;

    private SUIColorPickerDialogRuby(Context context, Builder b) {
        super(context);
        mPicker = new SUIColorPickerRuby(context);
        mPicker.setDefaultColorList();
        mPicker.setType(b.mType);
        mPicker.setPreviewColor(new SUIColor(b.mPreviewColor));
        mPicker.setUseRecentlyUsedColorsView(b.mUseRecent, b.mRecentPrefName);
        if (b.mInitialColor != null) {
            mPicker.setInitialCheckedColor(b.mInitialColor, false);
        }
        mPicker.setOnColorChangeListener(b.mListener);
        setView(mPicker);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, w) -> {
            mPicker.saveRecentlyUsedColor();
            if (mButtonHandler != null) {
                mButtonHandler.onSet(mPicker);
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (d, w) -> {
            if (mButtonHandler != null) {
                mButtonHandler.onCancel(mPicker);
            }
        });
    }

    public void setOnButtonHandler(OnButtonHandler handler) {
        mButtonHandler = handler;
    }

    public static class Builder {
        private final Context mContext;
        private final OnSUIColorChangedListener mListener;
        private int mType;
        private int mPreviewColor;
        private SUIColor mInitialColor;
        private boolean mUseRecent;
        private String mRecentPrefName;

        public Builder(Context context, OnSUIColorChangedListener listener) {
            mContext = context;
            mListener = listener;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public Builder setPreviewColor(int color) {
            mPreviewColor = color;
            return this;
        }

        public Builder setInitialColor(SUIColor color) {
            mInitialColor = color;
            return this;
        }

        public Builder useRecentlyUsedColorsView(boolean use, String prefName) {
            mUseRecent = use;
            mRecentPrefName = prefName;
            return this;
        }

        public SUIColorPickerDialogRuby build() {
            return new SUIColorPickerDialogRuby(mContext, this);
        }
    }
}
