/*
 * Contract for a text attribute whose value of type T lives as spans in an EditText: apply it to a
 * selection or changed text, split or delete spans, read it back, and test presence.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.text.Spannable;
import android.widget.EditText;

public interface Span<T> {
    void applyToSelection(EditText editText, T var, boolean fullSelection, int selectTextNum);

    void splitSpan(EditText editText);

    T valueInSelection(EditText editText);

    void applyToSpan(EditText editText, int spanStart, T var, CharSequence s,
            int start, int before, int count);

    void deleteSpans(EditText editText, T var, boolean isCheckboxRemoved);

    boolean existsInSelection(Spannable s, TextSelection selection);

    boolean existsInSelection(EditText editText, TextSelection selection);

    int getColor(EditText editText);

    int getStyle();
    
}
