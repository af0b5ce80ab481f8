/*
 * Applies font size as dip-based AbsoluteSizeSpans, reading the target size, previous size and a
 * stored start position from shared static TextSettings fields. applyToSelection fixes the
 * variable and passes the editor's text and selection to applyToSpannable, which first calls
 * reApplySpan to remove overlapping size spans and restore their outside parts, then sets the new
 * span. With state true the range is the selection; with state false it runs from
 * TextSettings.sSizeSelectedPosition to the selection end.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

public class TextAbsoluteSizeSpan extends BaseTextSpan<AbsoluteSizeSpan> {

    public TextAbsoluteSizeSpan(int variable) {
        super(AbsoluteSizeSpan.class, variable);
    }

    @Override
    public boolean existsInSelection(Spannable s, TextSelection selection) {
        // A non-empty selection counts as present when any size span overlapping it passes
        // compareSpanType; an empty one is checked by checkSpanInSelection.
        if (selection.mStart != selection.mEnd) {
            for (AbsoluteSizeSpan fontSpan : getSizeSpans(s, selection, true)) {
                if (compareSpanType(fontSpan)) {
                    return true;
                }
            }
            return false;
        }

        return checkSpanInSelection(selection, s);
    }

    @Override
    public void applyToSelection(EditText editText, Boolean state, boolean fullSelection,
                                 int selectTextNum) {
        setVariable(TextSettings.sFontSize);
        applyToSpannable(editText.getText(), new TextSelection(editText), state, fullSelection);
    }

    public void applyToSpannable(Spannable s, TextSelection selection, Boolean state,
            boolean fullSelection) {
        reApplySpan(s, selection, state, fullSelection);
        // state is unboxed here and in reApplySpan, so a null value throws.
        if (state == true) {
            // The length check keeps setSpan from throwing IndexOutOfBoundsException when the
            // selection runs past the text.
            if (fullSelection == true && selection.mStart < selection.mEnd
                    && selection.mEnd <= s.length()) {
                s.setSpan(new AbsoluteSizeSpan(TextSettings.sFontSize, true), selection.mStart,
                        selection.mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // A stored position past the selection end is pulled back to it; for example position
            // 12 with end 8 becomes 8, and then no span is set.
            if (TextSettings.sSizeSelectedPosition > selection.mEnd) {
                TextSettings.sSizeSelectedPosition =
                        Math.min(
                                TextSettings.sSizeSelectedPosition,
                                selection.mEnd);
            }
            // With stored position 3 and selection end 8, the new size covers offsets 3 to 8.
            if (TextSettings.sSizeSelectedPosition < selection.mEnd && selection.mEnd <= s.length()) {
                s.setSpan(new AbsoluteSizeSpan(TextSettings.sFontSize, true),
                        TextSettings.sSizeSelectedPosition, selection.mEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public void applyToSpan(EditText editText, int spanStart, Boolean state, CharSequence s,
                            int start, int before, int count) {
    }

    @Override
    public void splitSpan(EditText editText) {
    }

    @Override
    public int getColor(EditText editText) {
        return 0;
    }

    @Override
    public void deleteSpans(EditText editText, Boolean state, boolean fullSelection) {
    }

    /**
     * Worked case with state true: an old span 2 to 10 and selection 4 to 7 is removed, then 7 to
     * 10 and 2 to 4 are re-added with sFontPreSize, leaving 4 to 7 for the new span.
     */
    private void reApplySpan(Spannable s, TextSelection selection, Boolean state, boolean fullSelection) {
        int preSpanStart;
        int preSpanEnd;
        int applyStart = Integer.MAX_VALUE;
        int applyEnd = -1;
        AbsoluteSizeSpan[] spans = getSizeSpans(s, selection, state);

        for (AbsoluteSizeSpan sizeSpan : spans) {
            if (compareSpanType(sizeSpan)) {
                preSpanStart = s.getSpanStart(sizeSpan);
                if (preSpanStart < selection.mStart) {
                    applyStart = Math.min(applyStart, preSpanStart);
                }
                preSpanEnd = s.getSpanEnd(sizeSpan);
                if (preSpanEnd > selection.mEnd) {
                    applyEnd = Math.max(applyEnd, preSpanEnd);
                }
                // Removed in both modes; the parts outside the written range are restored below.
                s.removeSpan(sizeSpan);

                // In state false mode the head is kept only up to the stored position, clamped to
                // the selection end, and restored parts keep the old span's own size.
                int restoreStart = state ? selection.mStart
                        : Math.min(TextSettings.sSizeSelectedPosition, selection.mEnd);
                int restoreSize = state ? TextSettings.sFontPreSize : sizeSpan.getSize();

                // Keep the previous size on the parts of the old span outside the selection
                if (selection.mEnd < preSpanEnd && preSpanEnd <= s.length()) {
                    s.setSpan(new AbsoluteSizeSpan(restoreSize, true), selection.mEnd, preSpanEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (preSpanStart < restoreStart && restoreStart <= s.length()) {
                    s.setSpan(new AbsoluteSizeSpan(restoreSize, true), preSpanStart, restoreStart,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private AbsoluteSizeSpan[] getSizeSpans(
            Spannable s, TextSelection selection, boolean state) {

        AbsoluteSizeSpan[] spans;
        // The query range matches the range applyToSpannable writes, so only spans overlapping it
        // are touched.
        if (state) {
            spans = s.getSpans(selection.mStart, selection.mEnd, AbsoluteSizeSpan.class);
        } else {
            spans = s.getSpans(
                    TextSettings.sSizeSelectedPosition, selection.mEnd,
                    AbsoluteSizeSpan.class);
        }
        return spans;
    }

    @Override
    int getSpanVariable(AbsoluteSizeSpan span) {
        return span.getSize();
    }

    @Override
    public int getStyle() {
        return -1;
    }
}
