/*
 * Applies one Typeface style, taken from getVariable, as StyleSpan ranges in an EditText's text
 * and keeps those ranges joined or split as the text and selection change. applyToSpan takes a
 * changed range (start, count) and either styles it or widens the span of the same style that ends
 * just before the caret. applyToSelection either lays one span over the selection or takes the
 * style off the selection while rebuilding the neighbouring spans' parts outside it. splitSpan
 * cuts a span in two at the selection. The methods share position fields that outlive each call:
 * values recorded by one call feed later ones, and deleteSpans pulls them back after a deletion.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.widget.EditText;

/**
 * Every span made here uses SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at a span's edge does not join
 * it; growing and splitting spans is done by hand in applyToSpan and splitSpan.
 */
public class TextStyleSpan extends BaseTextSpan<StyleSpan> {
    /**
     * Selection bounds put in order so start <= end for applyToSelection; the start can later be
     * swapped with the previous span's start.
     */
    private int mStyleSpanStartPosition;
    private int mStyleSpanEndPosition;
    /**
     * Range that applyToSpan styles bold, also the caret-case search range in getRemoveStyleSpans;
     * it runs from the character before the caret to the selection end, or over the changed range
     * start..start+count.
     */
    private int mBoldSpanStartPosition;
    private int mBoldSpanEndPosition;
    private int mItalicSpanStartPosition;
    private int mItalicSpanEndPosition;
    /**
     * Bounds of the last matching span found before the selection in applyToSelection; they are
     * not reset when none is found, and deleteSpans clamps them.
     */
    private int mPrevSelectionStartPosition;
    private int mPrevSelectionEndPosition;
    /**
     * Bounds of the last matching span found at the selection end in applyToSelection.
     */
    private int mNextSelectionStartPosition;
    private int mNextSelectionEndPosition;
    /**
     * Caret bounds recorded by applyToSpan; -1 until then, and reduced in deleteSpans.
     */
    private int mSelectionStartPosition;
    private int mSelectionEndPosition;
    /**
     * Style of the span last inspected by applyToSpan or splitSpan.
     */
    private int mPrevStyle;
    private int mPrevBoldSelectionStartPosition;
    private int mPrevBoldSelectionEndPoisition;
    private int mPrevItalicSelectionStartPosition;
    private int mPrevItalicSelectionEndPoisition;
    /**
     * Bold and italic spans found before the caret; null means none, which makes the bold and
     * italic operations create a fresh span instead of merging.
     */
    private StyleSpan mPrevBoldSpan;
    private StyleSpan mPrevItalicSpan;

    public TextStyleSpan(int attrValue) {
        super(StyleSpan.class, attrValue);
        mBoldSpanStartPosition = 0;
        mBoldSpanEndPosition = 0;
        mItalicSpanStartPosition = 0;
        mItalicSpanEndPosition = 0;
        // The prev and next position fields are not set here, so they start at Java's default 0.
        mSelectionStartPosition = -1;
        mSelectionEndPosition = -1;

        mPrevBoldSpan = null;
        mPrevItalicSpan = null;
    }

    @Override
    int getSpanVariable(final StyleSpan span) {
        return span.getStyle();
    }

    @Override
    public int getColor(final EditText editText) {
        return 0;
    }

    @Override
    public boolean existsInSelection(final Spannable text, final TextSelection selection) {
        final StyleSpan[] spans;

        if (selection.mStart == selection.mEnd) {
            spans = getPrevStyleSpans(text, selection);
        } else {
            spans = getStyleSpans(text, selection);
        }

        final int len = spans.length;
        for (int i = 0; i < len; i++) {
            if (compareSpanType(spans[i])) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void applyToSelection(final EditText editText, final Boolean isSpanShow, final boolean isRemoveSpan, final int color) {
        final Spannable text = editText.getText();
        final TextSelection selection = new TextSelection(editText);

        mStyleSpanStartPosition = selection.mStart;
        mStyleSpanEndPosition = selection.mEnd;

        // A selection dragged backwards has start > end; swap so later comparisons can assume
        // start <= end.
        if (mStyleSpanStartPosition > mStyleSpanEndPosition) {
            mStyleSpanStartPosition = selection.mEnd;
            mStyleSpanEndPosition = selection.mStart;
        }

        if (isRemoveSpan) {
            removeStyleSpans(text, selection);
            // Skip an empty range or one past the text, which setSpan would reject.
            if (mStyleSpanStartPosition < mStyleSpanEndPosition
                    && mStyleSpanEndPosition <= text.length()) {
                setStyleSpan(text, mStyleSpanStartPosition, mStyleSpanEndPosition);
            }
        } else {

            // The previous span's bounds are kept for rebuilding the part before the selection.
            // This call also moves selection.mStart back over spaces, which changes the range
            // removeStyleSpans uses below.
            final StyleSpan[] prevSpans = getPrevStyleSpans(text, selection);
            for (final StyleSpan span : prevSpans) {
                if (compareSpanType(span)) {
                    final int spanStart = text.getSpanStart(span);
                    final int spanEnd = text.getSpanEnd(span);

                    mPrevSelectionStartPosition = spanStart;
                    mPrevSelectionEndPosition = spanEnd;
                }
            }

            // Matching spans at the selection end supply the part to rebuild after it.
            final StyleSpan[] nextSpans = getNextStyleSpans(text, selection);
            for (final StyleSpan span : nextSpans) {
                if (compareSpanType(span)) {
                    final int spanStart = text.getSpanStart(span);
                    final int spanEnd = text.getSpanEnd(span);
                    mNextSelectionStartPosition = spanStart;
                    mNextSelectionEndPosition = spanEnd;
                }
            }

            // Remove before rebuilding so the new pieces are not themselves removed.
            removeStyleSpans(text, selection);
            // If the previous span begins after the selection start, exchange the two so the
            // rebuild runs from the earlier position.
            if (mPrevSelectionStartPosition > mStyleSpanStartPosition) {
                int tempStart = mPrevSelectionStartPosition;
                mPrevSelectionStartPosition = mStyleSpanStartPosition;
                mStyleSpanStartPosition = tempStart;
            }
            // Rebuild prevStart..selectionStart only when the selection start lies strictly inside
            // the previous span; otherwise none of that span is before the selection.
            if (mStyleSpanStartPosition > mPrevSelectionStartPosition
                    && mStyleSpanStartPosition < mPrevSelectionEndPosition
                    && mStyleSpanStartPosition <= text.length()) {
                setStyleSpan(text, mPrevSelectionStartPosition, mStyleSpanStartPosition);
            }
            // A selection reaching past the next span's end sets nextEnd to the selection end, so
            // the strict test below fails and nothing is rebuilt after it.
            if (mStyleSpanEndPosition > mNextSelectionEndPosition) {
                int tempEnd = mStyleSpanEndPosition;
                mNextSelectionEndPosition = tempEnd;
                mStyleSpanEndPosition = tempEnd;
            }
            // Rebuild selectionEnd..nextEnd only when the selection end lies strictly inside the
            // next span.
            if (mStyleSpanEndPosition > mNextSelectionStartPosition
                    && mStyleSpanEndPosition < mNextSelectionEndPosition
                    && mNextSelectionEndPosition <= text.length()) {
                setStyleSpan(text, mStyleSpanEndPosition, mNextSelectionEndPosition);
            }

        }

    }

    private void setStyleSpan(final Spannable text, final int start, final int end) {
        text.setSpan(new StyleSpan(getVariable()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private StyleSpan[] getStyleSpans(final Spannable spannable, final TextSelection selection) {
        // Returns StyleSpans of every style overlapping the selection; callers filter them with
        // compareSpanType.
        return spannable.getSpans(selection.mStart, selection.mEnd, StyleSpan.class);
    }

    private StyleSpan[] getRemoveStyleSpans(final Spannable spannable, final TextSelection selection) {
        // A range uses the spans overlapping it. A caret uses the bold or italic range last set by
        // setSpanSelection or applyToSpan, and the caret itself for other styles.
        final StyleSpan[] spans;

        if (selection.mStart != selection.mEnd) {
            spans = getStyleSpans(spannable, selection);
            return spans;
        }
        final int style = getVariable();
        switch (style) {
        case Typeface.BOLD:
            spans = spannable.getSpans(mBoldSpanStartPosition, mBoldSpanEndPosition, StyleSpan.class);
            break;
        case Typeface.ITALIC:
            spans = spannable.getSpans(mItalicSpanStartPosition, mItalicSpanEndPosition, StyleSpan.class);
            break;
        default:
            spans = getStyleSpans(spannable, selection);
            break;
        }
        return spans;
    }

    private StyleSpan[] getPrevStyleSpans(final Spannable spannable, final TextSelection selection) {
        // Decrements selection.mStart over spaces directly before the caret; the loop runs
        // mStart+1 times, enough to pass every character before it. Example: "ab  " with the caret
        // at 4 moves mStart to 2.
        if (spannable.length() > 0) {
            int chPostion = selection.mStart;
            while (chPostion >= 0) {
                if (selection.mStart > 0
                        && spannable.charAt(selection.mStart - 1) == ' ') {
                    selection.mStart -= 1;
                }
                chPostion -= 1;
            }
        }
        // Query from the start of the character before the moved caret up to the caret; at
        // position 0 fall back to the spans at 0.
        if (selection.mStart > 0) {
            return spannable.getSpans(EmojiUtilWrapper.getCharStartPosition(spannable, selection.mStart - 1),
                    selection.mStart, StyleSpan.class);
        } else {
            return getSpansBeforeSplit(spannable, selection);
        }
    }

    private StyleSpan[] getNextStyleSpans(final Spannable spannable, final TextSelection selection) {
        // Point query at the selection end, returning spans that cover or touch that position.
        return spannable.getSpans(selection.mEnd, selection.mEnd, StyleSpan.class);
    }

    @Override
    public int getStyle() {
        return getVariable();
    }

    @Override
    public void deleteSpans(final EditText editText, final Boolean isSpanShow, final boolean isRemoveSpan) {
        final TextSelection selection = new TextSelection(editText);

        if (mPrevSelectionStartPosition >= selection.mStart) {
            mPrevSelectionStartPosition = selection.mStart;
        }
        if (mPrevSelectionEndPosition >= selection.mEnd) {
            mPrevSelectionEndPosition = selection.mEnd;
        }
        if (mNextSelectionStartPosition >= selection.mStart) {
            mNextSelectionStartPosition = selection.mStart;
        }
        if (mNextSelectionEndPosition >= selection.mEnd) {
            mNextSelectionEndPosition = selection.mEnd;
        }
        if (mSelectionStartPosition >= selection.mStart) {
            mSelectionStartPosition = selection.mStart;
        }
        if (mSelectionEndPosition > 0) {
            mSelectionEndPosition -= 1;
        }
        if (mSelectionEndPosition >= selection.mEnd) {
            mSelectionEndPosition = selection.mEnd;
        }
    }

    private void removeStyleSpans(final Spannable text, final TextSelection selection) {
        // Only spans of this style are removed; other StyleSpans in range stay.
        final StyleSpan[] spans = getRemoveStyleSpans(text, selection);
        for (final StyleSpan span : spans) {
            if (compareSpanType(span)) {
                text.removeSpan(span);
            }
        }
    }

    private StyleSpan[] getSpansBeforeSplit(final Spannable spannable, final TextSelection selection) {
        // Point query at the start of the character before the caret, as EmojiUtilWrapper reports
        // it, or at 0 when the caret is at 0. A point query also returns spans ending exactly
        // there, which is how a span ending at the caret is found.
        final StyleSpan[] spans;
        if (selection.mStart > 0) {
            final int tempStart = EmojiUtilWrapper.getCharStartPosition(spannable, selection.mStart - 1);
            spans = spannable.getSpans(tempStart, tempStart, StyleSpan.class);
        } else {
            spans = spannable.getSpans(selection.mStart, selection.mStart, StyleSpan.class);
        }
        return spans;
    }

    @Override
    public void applyToSpan(final EditText editText, final int color, final Boolean isSpanShow, final CharSequence text, final int start, final int before,
            final int count) {
        mPrevBoldSpan = null;
        mPrevItalicSpan = null;
        final Spannable spannable = editText.getText();
        final TextSelection selection = new TextSelection(editText);
        setSpanSelection(spannable, selection);

        // The changed range replaces the caret-based range set by setSpanSelection.
        if (text != null) {
            mBoldSpanStartPosition = mItalicSpanStartPosition = start;
            mBoldSpanEndPosition = mItalicSpanEndPosition = start + count;
        }

        final int style = getVariable();
        if (spannable.length() > 0 && selection.mStart > 0 && selection.mEnd > 0) {
            mSelectionStartPosition = selection.mStart;
            mSelectionEndPosition = selection.mEnd;

            // The first span of this style at the character before the caret is the one to widen.
            final StyleSpan[] spans = getSpansBeforeSplit(spannable, new TextSelection(mSelectionStartPosition, mSelectionEndPosition));
            // check for Bold and Italic Spans only
            for (final StyleSpan span : spans) {
                mPrevStyle = span.getStyle();
                if (mPrevStyle == style) {
                    final int spanStart = spannable.getSpanStart(span);
                    final int spanEnd = spannable.getSpanEnd(span);
                    if (mPrevStyle == Typeface.BOLD) {
                        mPrevBoldSelectionStartPosition = spanStart;
                        mPrevBoldSelectionEndPoisition = spanEnd;
                        mPrevBoldSpan = span;
                        break;
                    } else if (mPrevStyle == Typeface.ITALIC) {
                        mPrevItalicSelectionStartPosition = spanStart;
                        mPrevItalicSelectionEndPoisition = spanEnd;
                        mPrevItalicSpan = span;
                        break;
                    }
                }
            }
            if (style == Typeface.BOLD) {
                boldSpanOperation(spannable, selection, style);
            } else if (style == Typeface.ITALIC) {
                italicSpanOperation(spannable, selection, style);
            }
        }
    }

    /**
     * With no bold span before the caret, only the new range is made bold. Otherwise, unless the
     * range already equals that span, bold over the span is removed and one span set over the
     * union. Example: bold 0..5 and one character typed at 5, so the caret is 6 and the range
     * 5..6; span 0..5 is found at position 5, removed, and 0..6 set.
     */
    private void boldSpanOperation(final Spannable spannable, final TextSelection selection, final int style) {
        if (mPrevBoldSpan == null) {
            if (mBoldSpanStartPosition < mBoldSpanEndPosition
                    && mBoldSpanEndPosition <= spannable.length()) {
                spannable.setSpan(new StyleSpan(style),
                        mBoldSpanStartPosition, mBoldSpanEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (mPrevStyle == style) {

            // Equal bounds mean the span already covers the range, so the remove and re-add is
            // skipped.
            if (mBoldSpanStartPosition != mPrevBoldSelectionStartPosition
                    || mBoldSpanEndPosition != mPrevBoldSelectionEndPoisition) {
                TextSelection temp = new TextSelection(mPrevBoldSelectionStartPosition, mPrevBoldSelectionEndPoisition);
                removeStyleSpans(spannable, temp);
                mBoldSpanStartPosition = Math.min(mPrevBoldSelectionStartPosition, mBoldSpanStartPosition);
                mBoldSpanEndPosition = Math.max(mPrevBoldSelectionEndPoisition, mBoldSpanEndPosition);

                if (mBoldSpanStartPosition < mBoldSpanEndPosition
                        && mBoldSpanEndPosition <= spannable.length()) {
                    setStyleSpan(spannable, mBoldSpanStartPosition, mBoldSpanEndPosition);
                }
            }
        }
    }

    /**
     * Same merge as boldSpanOperation, using the italic fields.
     */
    private void italicSpanOperation(final Spannable spannable, final TextSelection selection, final int style) {
        if (mPrevItalicSpan == null) {
            if (mItalicSpanStartPosition < mItalicSpanEndPosition
                    && mItalicSpanEndPosition <= spannable.length()) {
                spannable.setSpan(new StyleSpan(style),
                        mItalicSpanStartPosition, mItalicSpanEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (mPrevStyle == style) {
            if (mItalicSpanStartPosition != mPrevItalicSelectionStartPosition
                    || mItalicSpanEndPosition != mPrevItalicSelectionEndPoisition) {

                TextSelection temp = new TextSelection(mPrevItalicSelectionStartPosition, mPrevItalicSelectionEndPoisition);
                removeStyleSpans(spannable, temp);
                mItalicSpanStartPosition = Math.min(mPrevItalicSelectionStartPosition, mItalicSpanStartPosition);
                mItalicSpanEndPosition = Math.max(mPrevItalicSelectionEndPoisition, mItalicSpanEndPosition);
                if (mItalicSpanStartPosition < mItalicSpanEndPosition
                        && mItalicSpanEndPosition <= spannable.length()) {
                    setStyleSpan(spannable, mItalicSpanStartPosition, mItalicSpanEndPosition);
                }
            }
        }
    }

    private void setSpanSelection(final Spannable spannable, final TextSelection selection) {
        // Start at the character before the caret as EmojiUtilWrapper reports it, so that
        // character is inside the range; at position 0 use the caret.
        if (selection.mStart > 0) {
            mBoldSpanStartPosition = EmojiUtilWrapper.getCharStartPosition(spannable, selection.mStart - 1);
        } else {
            mBoldSpanStartPosition = selection.mStart;
        }
        mBoldSpanEndPosition = selection.mEnd;

        if (selection.mStart > 0) {
            mItalicSpanStartPosition = EmojiUtilWrapper.getCharStartPosition(spannable, selection.mStart - 1);
        } else {
            mItalicSpanStartPosition = selection.mStart;
        }
        mItalicSpanEndPosition = selection.mEnd;
    }

    @Override
    public void splitSpan(final EditText editText) {
        final Spannable spannable = editText.getText();
        final TextSelection selection = new TextSelection(editText);
        final int style = getVariable();
        if (spannable.length() > 0 && selection.mStart > 0 && selection.mEnd > 0) {
            // style spans just before the cursor
            final StyleSpan[] spans = getSpansBeforeSplit(spannable, selection);
            for (final StyleSpan span : spans) {
                final int spanStart = spannable.getSpanStart(span);
                final int spanEnd = spannable.getSpanEnd(span);
                mPrevStyle = span.getStyle();
                // check for Bold and Italic Spans only

                if (style == Typeface.BOLD && mPrevStyle == Typeface.BOLD) {
                    mPrevBoldSelectionStartPosition = spanStart;
                    mPrevBoldSelectionEndPoisition = spanEnd;
                    mPrevBoldSpan = span;
                } else if (style == Typeface.ITALIC && mPrevStyle == Typeface.ITALIC) {
                    mPrevItalicSelectionStartPosition = spanStart;
                    mPrevItalicSelectionEndPoisition = spanEnd;
                    mPrevItalicSpan = span;
                }
                if (mPrevStyle == Typeface.BOLD) {
                    // Split only when the recorded span reaches from at or before the selection
                    // start to at or after its end.
                    if (mPrevBoldSelectionStartPosition <= selection.mStart
                            && mPrevBoldSelectionEndPoisition >= selection.mEnd) {
                        // span is selected for split
                        if (selection.mStart <= spannable.length()
                                && mPrevBoldSelectionEndPoisition <= spannable.length()) {
                            // Remove the whole span, then set the left and right parts with the
                            // same style.
                            removeStyleSpans(spannable, new TextSelection(mPrevBoldSelectionStartPosition, mPrevBoldSelectionEndPoisition));
                            spannable.setSpan(new StyleSpan(mPrevStyle), mPrevBoldSelectionStartPosition, selection.mStart,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new StyleSpan(mPrevStyle), selection.mEnd, mPrevBoldSelectionEndPoisition,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } else if (mPrevStyle == Typeface.ITALIC) {
                    // Mirrors the bold case, but its start test reads the EditText's selection
                    // start directly.
                    if (mPrevItalicSelectionStartPosition <= editText.getSelectionStart()
                            && mPrevItalicSelectionEndPoisition >= selection.mEnd) {

                        // span is selected for split
                        if (selection.mStart <= spannable.length()
                                && mPrevItalicSelectionEndPoisition <= spannable.length()) {
                            removeStyleSpans(spannable, new TextSelection(mPrevItalicSelectionStartPosition, mPrevItalicSelectionEndPoisition));
                            spannable.setSpan(new StyleSpan(mPrevStyle), mPrevItalicSelectionStartPosition, selection.mStart,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new StyleSpan(mPrevStyle), selection.mEnd, mPrevItalicSelectionEndPoisition,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
    }

}
