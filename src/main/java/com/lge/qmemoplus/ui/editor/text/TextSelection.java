/*
 * Holds a pair of text offsets, ordered low to high by the two-argument and EditText constructors,
 * and can set them back as an EditText's selection with apply.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.widget.EditText;

public class TextSelection {
    public int mStart = 0;
    public int mEnd = 0;

    public TextSelection() {
    }

    public TextSelection(int start, int end) {
        // A reversed pair is swapped, so (8, 3) becomes start 3 and end 8; the setters store
        // values as given and do not reorder.
        if (start > end) {
            mStart = end;
            mEnd = start;
        } else {
            mStart = start;
            mEnd = end;
        }
    }

    public TextSelection(EditText v) {
        this(v.getSelectionStart(), v.getSelectionEnd());
    }

    public void setSelectionStart(int start) {
        mStart = start;
    }

    public void setSelectionEnd(int end) {
        mEnd = end;
    }

    public int getSelectionStart() {
        return mStart;
    }

    public int getSelectionEnd() {
        return mEnd;
    }

    @Override
    public String toString() {
        return String.format("selection(%d, %d)", mStart, mEnd);
    }

    public boolean isEmpty() {
        return mStart == mEnd;
    }

    public void apply(EditText v) {
        v.setSelection(mStart, mEnd);
    }
}
