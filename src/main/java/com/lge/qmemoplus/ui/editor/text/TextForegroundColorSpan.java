/*
 * Reads and applies foreground color spans on an EditText's text, keeping the current color
 * through setVariable so getColor can report it. applyToSpan handles typed or composed input. It
 * works out the target range with setPosition or from the query range, then finds the color span
 * on the character before the caret. If that span has the same color and no clickable span is
 * there, adjustSpanPosition widens it. Otherwise addNewSpan splits it around a new span.
 * applyToSelection recolors a selected range: it clears the color spans inside the range and
 * re-adds the cut pieces of the spans on either side. The position fields are state shared between
 * these calls, and each entry point sets the mColorSpan range before the helpers read it.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

public class TextForegroundColorSpan extends BaseTextSpan<ForegroundColorSpan> {

    /**
     * Colors of the span before the caret and the span after it; addNewSpan, removePrevColorSpan
     * and applyToSelection read them to rebuild the split pieces.
     */
    private int mPrevColor;
    private int mNextColor;

    /**
     * Range the new color will cover. It is filled by setPosition, the composing query range or
     * the selection, and getRemoveColorSpans reads it when the selection is empty.
     */
    private int mColorSpanStartPosition = 0;
    private int mColorSpanEndPosition = 0;

    /**
     * Bounds of the neighbouring spans, taken from getSpanStart and getSpanEnd. If no neighbour is
     * found, they keep whatever an earlier call left.
     */
    private int mPrevSelectionStartPosition;
    private int mNextSelectionStartPosition;
    private int mSelectionStartPosition;

    private int mPrevSelectionEndPosition;
    private int mNextSelectionEndPosition;
    private int mSelectionEndPosition;

    /**
     * Composing region bounds, recorded by setPosition only when BaseInputConnection reports one.
     */
    private int mComposingStartPosition = 0;
    private int mComposingEndPosition = 0;

    public TextForegroundColorSpan(int color) {
        super(ForegroundColorSpan.class, color);
    }

    @Override
    public int getStyle() {
        return -1;
    }

    @Override
    public boolean existsInSelection(Spannable text, TextSelection selection) {

        ForegroundColorSpan[] colorSpans;
        // With a caret, looks at the character just before it, so the color of the text to the
        // left counts; with a range, looks at any span that overlaps it.
        if (selection.mStart == selection.mEnd) {
            colorSpans = getPrevColorSpans(text, selection);
        } else {
            colorSpans = getColorSpans(text, selection);
        }

        if (colorSpans != null && colorSpans.length > 0) {
            // When exactly one character is selected and several color spans cover it, the last
            // one returned is removed so fewer colors compete there.
            if (colorSpans != null
                    && colorSpans.length > 1
                    && (selection.mEnd - selection.mStart) == 1) {
                text.removeSpan(colorSpans[colorSpans.length - 1]);
            }
            setVariable(colorSpans[0].getForegroundColor());
            return true;
        }
        return false;
    }

    @Override
    public void splitSpan(EditText v) {
    }

    @Override
    int getSpanVariable(ForegroundColorSpan span) {
        return span.getForegroundColor();
    }

    @Override
    public void applyToSpan(EditText v, int color, Boolean overWriteColor, CharSequence composing,
            int queryStart, int start, int count) {

        // A color value of 0 leaves the text untouched, and the stored color is not changed
        // either.
        if (color == 0) {
            return;
        }

        setVariable(color);
        Spannable text = v.getText();
        TextSelection selection = new TextSelection(v);

        // Composing input uses the committed range instead; for example queryStart 5 and count 3
        // give the range 5..8.
        if (composing == null) {
            setPosition(v, text, selection);
        } else {
            mColorSpanStartPosition = queryStart;
            mColorSpanEndPosition = queryStart + count;
        }

        // Does nothing for empty text or a caret or selection that starts at offset 0.
        if (text.length() > 0 && selection.getSelectionStart() > 0 && selection.getSelectionEnd() > 0) {
            ForegroundColorSpan[] colorSpans = null;
            // With the caret at 1 the lookup is made at the selection end rather than on the
            // character before it.
            if (selection.getSelectionStart() == 1) {
                colorSpans = getNextColorSpans(text, selection);
            } else {
                colorSpans = getSpansBeforeSplit(text, selection);
            }
            if (colorSpans != null && colorSpans.length > 0) {
                // The last span returned is treated as the previous span, and its color and bounds
                // are kept for the helpers.
                mPrevColor = colorSpans[colorSpans.length - 1].getForegroundColor();
                int prevSpanStart = text.getSpanStart(colorSpans[colorSpans.length - 1]);
                int prevSpanEnd = text.getSpanEnd(colorSpans[colorSpans.length - 1]);
                mPrevSelectionStartPosition = prevSpanStart;
                mPrevSelectionEndPosition = prevSpanEnd;

                // The clickable span check is made on the character before the selection end; for
                // example, end 6 checks offset 5.
                int selectionEnd = selection.getSelectionEnd();
                if(selectionEnd > 0) {
                    selectionEnd--;
                }
                ClickableSpan[] clickableSpans =
                        text.getSpans(selectionEnd, selectionEnd, ClickableSpan.class);

                // The same color with no clickable span there widens the existing span. A
                // clickable span, or a different color, makes a separate span instead.
                if (mPrevColor == color && clickableSpans.length != 0) {
                    addNewSpan(text, color);
                } else if (mPrevColor == color && clickableSpans.length == 0) {
                    adjustSpanPosition(text, color);
                } else {
                    addNewSpan(text, color);
                }
            } else {
                // No neighbouring color span, so the range is colored directly, provided it is
                // non-empty and inside the text.
                if (mColorSpanStartPosition < mColorSpanEndPosition
                        && mColorSpanEndPosition <= text.length()) {
                    text.setSpan(new ForegroundColorSpan(color), mColorSpanStartPosition,
                            mColorSpanEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * add new spans to text
     *
     * @param text
     * @param color
     */
    private void addNewSpan(Spannable text, int color) {
        // When the previous span contains the new range, its spans of the previous color are
        // removed and up to three pieces are laid down. For example, previous span 2..10 and new
        // range 5..7 give 2..5 in the old color, 5..7 in the new color and 7..10 in the old color.
        // Each piece is added only if it is non-empty and ends within the text.
        if (mPrevSelectionStartPosition <= mColorSpanStartPosition && mPrevSelectionEndPosition >= mColorSpanEndPosition) {
            TextSelection selection = new TextSelection(mPrevSelectionStartPosition, mPrevSelectionEndPosition);
            removePrevColorSpan(text, selection);
            if (mPrevSelectionStartPosition < mColorSpanStartPosition
                    && mColorSpanStartPosition <= text.length()) {
                text.setSpan(new ForegroundColorSpan(mPrevColor), mPrevSelectionStartPosition,
                        mColorSpanStartPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (mColorSpanStartPosition < mColorSpanEndPosition
                    && mColorSpanEndPosition <= text.length()) {
                text.setSpan(new ForegroundColorSpan(color), mColorSpanStartPosition,
                        mColorSpanEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (mColorSpanEndPosition < mPrevSelectionEndPosition && mPrevSelectionEndPosition <= text.length()) {
                text.setSpan(new ForegroundColorSpan(mPrevColor), mColorSpanEndPosition,
                        mPrevSelectionEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            if (mColorSpanStartPosition < mColorSpanEndPosition
                    && mColorSpanEndPosition <= text.length()) {
                text.setSpan(new ForegroundColorSpan(color), mColorSpanStartPosition,
                        mColorSpanEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * adjust the position of foreground color spans
     * reset the color span with new position
     *
     * @param text
     * @param color
     */
    private void adjustSpanPosition(Spannable text, int color) {
        // Takes the union of the previous span and the new range; for example, 2..5 and 4..6 give
        // 2..6, clamped to the text length.
        mColorSpanStartPosition = Math.min(mPrevSelectionStartPosition, mColorSpanStartPosition);
        mColorSpanEndPosition = Math.max(mPrevSelectionEndPosition, mColorSpanEndPosition);
        if (mColorSpanEndPosition > text.length()) {
            mColorSpanEndPosition = text.length();
        }
        // If the union equals the previous span, the new range was already inside it and nothing
        // changes. Otherwise all color spans in the union are replaced by one span.
        if (!(mColorSpanStartPosition == mPrevSelectionStartPosition
                && mColorSpanEndPosition == mPrevSelectionEndPosition)) {

            if (mColorSpanStartPosition < mColorSpanEndPosition
                    && mColorSpanEndPosition <= text.length()) {
                TextSelection selection = new TextSelection(mColorSpanStartPosition, mColorSpanEndPosition);
                removeColorSpan(text, selection);
                text.setSpan(new ForegroundColorSpan(color), mColorSpanStartPosition,
                        mColorSpanEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * set pre start, selection start and end position
     *
     * @param v
     * @param text
     * @param selection
     */
    private void setPosition(EditText v, Spannable text, TextSelection selection) {

        // The range starts at the start of the character before the caret, as given by
        // EmojiUtilWrapper.getCharStartPosition, and ends at the selection end.
        if (selection.getSelectionStart() > 0) {
            mColorSpanStartPosition = EmojiUtilWrapper.getCharStartPosition(text,
                    selection.getSelectionStart() - 1);
        } else {
            mColorSpanStartPosition = selection.getSelectionStart();
        }

        mColorSpanEndPosition = selection.getSelectionEnd();

        // A value of -1 from BaseInputConnection means there is no composing region. When there is
        // one, the range is widened to cover it.
        if (BaseInputConnection.getComposingSpanStart(text) > -1) {
            mComposingStartPosition = BaseInputConnection.getComposingSpanStart(text);
            mColorSpanStartPosition = Math.min(mColorSpanStartPosition, mComposingStartPosition);
        }

        if (BaseInputConnection.getComposingSpanEnd(text) > -1) {
            mComposingEndPosition = BaseInputConnection.getComposingSpanEnd(text);
            mColorSpanEndPosition = Math.max(mColorSpanEndPosition, mComposingEndPosition);
        }
    }

    private ForegroundColorSpan[] getSpansBeforeSplit(Spannable s, TextSelection selection) {
        ForegroundColorSpan[] colorSpans = null;
        if (selection.getSelectionStart() > 0) {
            // When several spans sit at the start of the character before the caret, the last is
            // removed and the lookup repeated, so the returned array reflects the removal.
            int prev = EmojiUtilWrapper.getCharStartPosition(s, selection.getSelectionStart() - 1);
            colorSpans = s.getSpans(prev, prev, ForegroundColorSpan.class);
            if (colorSpans != null && colorSpans.length > 1) {
                s.removeSpan(colorSpans[colorSpans.length - 1]);
            }
            colorSpans = s.getSpans(prev, prev, ForegroundColorSpan.class);
        } else {
            colorSpans = s.getSpans(selection.getSelectionStart(), selection.getSelectionStart(),
                    ForegroundColorSpan.class);
        }
        return colorSpans;
    }

    private ForegroundColorSpan[] getPrevColorSpans(Spannable s, TextSelection selection) {
        ForegroundColorSpan[] colorSpans = null;
        if (selection.getSelectionStart() > 0) {
            int prev = EmojiUtilWrapper.getCharStartPosition(s, selection.getSelectionStart() - 1);
            // Spans overlapping the stretch from the start of the character before the caret up to
            // the caret.
            colorSpans = s.getSpans(prev, selection.getSelectionStart(),
                    ForegroundColorSpan.class);
        } else {
            colorSpans = s.getSpans(selection.getSelectionStart(), selection.getSelectionStart(),
                    ForegroundColorSpan.class);
        }
        return colorSpans;
    }

    private ForegroundColorSpan[] getNextColorSpans(Spannable s, TextSelection selection) {
        return s.getSpans(selection.getSelectionEnd(),
                selection.getSelectionEnd(), ForegroundColorSpan.class);
    }

    private ForegroundColorSpan[] getColorSpans(Spannable s, TextSelection selection) {
        return s.getSpans(selection.getSelectionStart(),
                selection.getSelectionEnd(), ForegroundColorSpan.class);
    }

    private ForegroundColorSpan[] getRemoveColorSpans(Spannable s, TextSelection selection) {
        ForegroundColorSpan[] colorSpans;
        // An empty selection falls back to the mColorSpan range, so callers must set those fields
        // before removing spans.
        if (selection.getSelectionStart() == selection.getSelectionEnd()) {
            colorSpans = s.getSpans(mColorSpanStartPosition, mColorSpanEndPosition,
                    ForegroundColorSpan.class);
        } else {
            colorSpans = s.getSpans(selection.getSelectionStart(), selection.getSelectionEnd(),
                    ForegroundColorSpan.class);
        }
        return colorSpans;
    }

    private void removeSelectionColorSpan(Spannable s, TextSelection selection) {
        ForegroundColorSpan[] colorSpans = getRemoveColorSpans(s, selection);
        for (ForegroundColorSpan span : colorSpans) {
            s.removeSpan(span);
        }
    }

    private void removeColorSpan(Spannable s, TextSelection selection) {
        ForegroundColorSpan[] colorSpans = getRemoveColorSpans(s, selection);
        for (ForegroundColorSpan span : colorSpans) {
            s.removeSpan(span);
        }
    }

    private void removePrevColorSpan(Spannable s, TextSelection selection) {
        ForegroundColorSpan[] colorSpans = getRemoveColorSpans(s, selection);
        for (ForegroundColorSpan span : colorSpans) {
            // Only spans in the previous color are removed; spans of other colors in the range
            // stay.
            if (span.getForegroundColor() == mPrevColor) {
                s.removeSpan(span);
            }
        }
    }

    @Override
    public void applyToSelection(EditText v, Boolean overWriteColor, boolean holo, int color) {
        setVariable(color);
        Spannable s = v.getText();
        TextSelection selection = new TextSelection(v);

        // The first span before the caret and the first span at the selection end give the bounds
        // of the pieces to keep.
        ForegroundColorSpan[] colorSpans = getPrevColorSpans(s, selection);
        if (colorSpans.length > 0) {
            ForegroundColorSpan span = colorSpans[0];
            mPrevColor = span.getForegroundColor();
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            mPrevSelectionStartPosition = start;
            mPrevSelectionEndPosition = end;
        }

        colorSpans = getNextColorSpans(s, selection);
        if (colorSpans.length > 0) {
            ForegroundColorSpan span = colorSpans[0];
            mNextColor = span.getForegroundColor();
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            mNextSelectionStartPosition = start;
            mNextSelectionEndPosition = end;
        }

        mColorSpanStartPosition = selection.getSelectionStart();
        mColorSpanEndPosition = selection.getSelectionEnd();

        if (mColorSpanStartPosition > mColorSpanEndPosition) {
            int temp = mColorSpanStartPosition;
            mColorSpanStartPosition = mColorSpanEndPosition;
            mColorSpanEndPosition = temp;
        }

        // Clears the color spans in the selection, or in the mColorSpan range for a caret, before
        // the neighbours are rebuilt.
        removeSelectionColorSpan(s, selection);
        if (mPrevSelectionStartPosition > mColorSpanStartPosition) {
            mPrevSelectionStartPosition = mColorSpanStartPosition;
        }

        if (mPrevSelectionStartPosition < 0) {
            mPrevSelectionStartPosition = 0;
        }
        // If the new start lies inside the previous span, its head is restored; for example,
        // previous 0..8 and selection 3..5 give 0..3 in the previous color.
        if (mColorSpanStartPosition > mPrevSelectionStartPosition && mColorSpanStartPosition < mPrevSelectionEndPosition
                && mColorSpanStartPosition <= s.length()) {
            s.setSpan(new ForegroundColorSpan(mPrevColor), mPrevSelectionStartPosition,
                    mColorSpanStartPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (mColorSpanEndPosition > mNextSelectionEndPosition) {
            mNextSelectionEndPosition = mColorSpanEndPosition;
        }


        // If the new end lies inside the next span, its tail is restored; for example, next 4..10
        // and selection 3..6 give 6..10 in the next color.
        if (mColorSpanEndPosition > mNextSelectionStartPosition &&
                mColorSpanEndPosition < mNextSelectionEndPosition
                && mNextSelectionEndPosition <= s.length()) {
            s.setSpan(new ForegroundColorSpan(mNextColor), mColorSpanEndPosition,
                    mNextSelectionEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The selected range gets the new color last, and only if it is non-empty.
        if (mColorSpanStartPosition < mColorSpanEndPosition
                && mColorSpanEndPosition <= s.length()) {
            s.setSpan(new ForegroundColorSpan(color), mColorSpanStartPosition,
                    mColorSpanEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void deleteSpans(EditText v, Boolean overWriteColor, boolean holo) {
        TextSelection selection = new TextSelection(v);
        // Each stored bound at or past the matching selection bound is pulled back to it; for
        // example, a previous end of 12 with a selection end of 7 becomes 7. No spans change.
        if (mPrevSelectionStartPosition >= selection.getSelectionStart()) {
            mPrevSelectionStartPosition = selection.getSelectionStart();
        }
        if (mPrevSelectionEndPosition >= selection.getSelectionEnd()) {
            mPrevSelectionEndPosition = selection.getSelectionEnd();
        }
        if (mNextSelectionStartPosition >= selection.getSelectionStart()) {
            mNextSelectionStartPosition = selection.getSelectionStart();
        }
        if (mNextSelectionEndPosition >= selection.getSelectionEnd()) {
            mNextSelectionEndPosition = selection.getSelectionEnd();
        }
        if (mSelectionStartPosition >= selection.getSelectionStart()) {
            mSelectionStartPosition = selection.getSelectionStart();
        }
        if (mSelectionEndPosition >= selection.getSelectionEnd()) {
            mSelectionEndPosition = selection.getSelectionEnd();
        }
    }

    @Override
    public int getColor(EditText editText) {
        // Returns the last color stored by existsInSelection, applyToSpan or applyToSelection; the
        // EditText argument is not read.
        return getVariable();
    }
}
