/*
 * Renders one memo row: HTML text parsed by QHtml into a TextView, plus a CheckBox that is shown
 * for checkbox types. onLoad sets the text, checkbox state and type. Toggling the checkbox adds or
 * removes a full-length strikethrough, updates the stored type and notifies OnCheckedListener.
 * Ambient mode strips color spans and switches to white text and an ambient checkbox drawable;
 * exiting re-parses the saved HTML to bring those spans back.
 */
package com.lge.qmemoplus.view;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.MemoDataConstant;
import com.lge.qmemoplus.ui.editor.text.QHtml;

public class QTextView extends LinearLayout {
    private TextView mTextView;
    private CheckBox mCheckBox;
    private String   mSavedText;
    private String   mType;
    /**
     * QDisplayView attaches this only after onLoad, so checkbox changes made during loading are
     * not reported.
     */
    protected OnCheckedListener mOnCheckedListener;

    public interface OnCheckedListener {
        void onCheckBoxChanged();
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        mOnCheckedListener = listener;
    }

    public QTextView(Context context) {
        this(context, null, 0);
    }

    public QTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        inflate(context, R.layout.textview, this);

        setOrientation(HORIZONTAL);
        setLayoutDirection(LAYOUT_DIRECTION_LOCALE);

        mCheckBox = (CheckBox) findViewById(R.id.checkBox);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cast relies on the text being set with BufferType.EDITABLE, as onLoad and
                // exitAmbientMode do.
                Spannable desc = (Spannable) mTextView.getText();
                if (isChecked) {
                    desc.setSpan(new StrikethroughSpan(), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mType = MemoDataConstant.MAP_KEY_TYPE_CHECKED_BOX;
                } else {
                    // Removes every strikethrough span, not just one added above, so any
                    // strikethrough coming from the HTML is cleared too.
                    StrikethroughSpan strikethroughSpans[] = desc.getSpans(0, desc.length(), StrikethroughSpan.class);
                    for (StrikethroughSpan strikeSpan : strikethroughSpans) {
                        desc.removeSpan(strikeSpan);
                    }
                    mType = MemoDataConstant.MAP_KEY_TYPE_UNCHECKED_BOX;
                }

                if (mOnCheckedListener != null) {
                    mOnCheckedListener.onCheckBoxChanged();
                }
                invalidate();
            }
        });

        mTextView = (TextView) findViewById(R.id.textView);
    }

    public void onLoad(String desc, String type, long memoId, boolean isAmbientMode) {
        Spanned result = QHtml.fromHtml(desc);
        mTextView.setText(result, TextView.BufferType.EDITABLE);
        setSavedText(desc);

        // Text rows leave the checkbox visibility untouched; only checkbox types make it visible.
        if (!type.equals(MemoDataConstant.MAP_KEY_TYPE_TEXT)) {
            mCheckBox.setVisibility(View.VISIBLE);

            if (type.equals(MemoDataConstant.MAP_KEY_TYPE_CHECKED_BOX)) {
                // If the box was unchecked, this fires onCheckedChanged, which adds the
                // strikethrough. setChecked(false) on an already unchecked box fires nothing,
                // since the state does not change.
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }
        }

        // Set after setChecked so the passed type wins over the value the checked-change callback
        // wrote.
        setType(type);

        if (isAmbientMode) {
            Spannable spannable = (Spannable) mTextView.getText();
            // Color spans from the HTML would override setTextColor, so they are removed before
            // switching to white.
            ForegroundColorSpan[] contentSpans = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan contentSpan : contentSpans) {
                spannable.removeSpan(contentSpan);
            }
            mTextView.setTextColor(getResources().getColor(android.R.color.white));
            mCheckBox.setButtonDrawable(R.drawable.checkbox_button_ambient);
        }
    }

    private void setSavedText(String text) {
        mSavedText = text;
    }

    public String getSavedText() {
        return mSavedText;
    }

    public boolean isCheckBoxChecked() {
        return mCheckBox.isChecked();
    }

    private void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    /** Sets the text to normal color. */
    public void exitAmbientMode() {
        // Null until onLoad stores text, in which case nothing is restored.
        if (mSavedText != null) {
            // Re-parsing the saved HTML restores the color spans that enterAmbientMode removed but
            // drops the strikethrough, which is reapplied below when the box is checked.
            Spanned result = QHtml.fromHtml(mSavedText);
            mTextView.setText(result, TextView.BufferType.EDITABLE);

            mTextView.setTextColor(getResources().getColor(android.R.color.black));

            if (mCheckBox.isChecked()) {
                Spannable spannable = (Spannable) mTextView.getText();
                spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mCheckBox.setButtonDrawable(R.drawable.checkbox_button);
        }
    }

    /** Sets the text to white color */
    public void enterAmbientMode() {
        // Unlike exitAmbientMode, this works on the current text, so a checked row keeps its
        // strikethrough.
        Spannable spannable = (Spannable) mTextView.getText();
        ForegroundColorSpan[] contentSpans = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan contentSpan : contentSpans) {
            spannable.removeSpan(contentSpan);
        }
        mTextView.setTextColor(getResources().getColor(android.R.color.white));
        mCheckBox.setButtonDrawable(R.drawable.checkbox_button_ambient);
    }
}
