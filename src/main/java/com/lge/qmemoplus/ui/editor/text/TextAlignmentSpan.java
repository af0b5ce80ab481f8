/*
 * Keeps one AlignmentSpan.Standard per paragraph of an EditText and reports the alignment at the
 * caret's paragraph. Every path first runs calculateNewLine, which stores the paragraph bounds
 * around the current selection in fields. The other methods then read those fields, so their
 * results depend on that call having just run. applyToSelection re-aligns the selected paragraphs
 * one line at a time. applyToSpan extends, splits or replaces spans while the user types. The
 * remembered positions are shared state, and deleteSpans pulls them back to the selection after
 * text is removed.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

public class TextAlignmentSpan implements Span<Alignment> {
    /**
     * Set only by applyToSpan; getStyle maps it to a style code and treats null as the normal
     * alignment.
     */
    private Alignment mSpanAlign;
    /**
     * Alignment of the first span found at the paragraph start, recorded before spans are
     * rewritten so removePrevAlignmentSpan and the split pieces can reuse it.
     */
    private Alignment mPrevAlign;
    /**
     * Start of the paragraph around the selection start: index 0, or one past the nearest '\n'
     * before it.
     */
    private int mParagraphStartPosition = 0;
    /**
     * Index of the first '\n' at or after the selection end, or the text length if there is none;
     * spans end here and exclude the newline.
     */
    private int mParagraphEndPosition = 0;
    private int mNewlineStartPosition = 0;
    private int mComposingStartPosition;
    private int mComposingEndPosition;
    /**
     * Bounds of the span that held mPrevAlign, used to decide whether a typed selection lies
     * inside that span and has to be split.
     */
    private int mPrevSelectionStartPosition;
    private int mPrevSelectionEndPosition;
    private int mNextSelectionStartPosition;
    private int mNextSelectionEndPosition;
    private int mSelectionStartPosition;
    private int mSelectionEndPosition;
    private int mPrevParagrapshEndPosition;

    @Override
    public boolean existsInSelection(Spannable text, TextSelection selection) {
        return valueInSelection(text, selection) != null;
    }

    @Override
    public boolean existsInSelection(EditText editText, TextSelection selection) {
        return valueInSelection(editText) != null;
    }

    @Override
    public Alignment valueInSelection(EditText editText) {
        return valueInSelection(editText.getText(), new TextSelection(editText));
    }

    /**
     * Looks only at the paragraph's first position, so the span that covers the paragraph start
     * decides the result; null when no span touches it.
     */
    private Alignment valueInSelection(Spannable text, TextSelection selection) {
        Alignment align = null;
        calculateNewLine(text, selection);
        AlignmentSpan.Standard[] aligns = getAlignmentSpans(text,
                new TextSelection(mNewlineStartPosition, mParagraphEndPosition));
        if (aligns.length > 0) {
            // When several spans overlap that point, the last one returned by getSpans wins.
            align = aligns[aligns.length - 1].getAlignment();
        }
        return align;
    }

    @Override
    public void applyToSelection(EditText editText, Alignment alignment, boolean isReapply, int color) {
        if (isReapply) {
            checkParagraphArea(editText, alignment);
        }
    }

    /**
     * Worked example: text "ab\ncd" with a caret at 4 scans back from index 3, finds '\n' at 2 and
     * sets the start to 3. It finds no '\n' from 4 onward, so the end stays at length 5. The
     * resulting paragraph is [3,5).
     */
    private void calculateNewLine(CharSequence mText, TextSelection selection) {
        CharSequence text = mText;
        int start = selection.mStart;
        int end = selection.mEnd;
        mParagraphEndPosition = text.length();
        mNewlineStartPosition = 0;
        mParagraphStartPosition = 0;
        mParagraphEndPosition = text.length();
        int i;
        // Starting at start - 1 means a character already at the caret is not counted, and a start
        // of 0 skips the loop and keeps the start at 0.
        for (i = start - 1; i >= 0; i--) {
            if (text.charAt(i) == '\n') {
                mNewlineStartPosition = ++i;
                mParagraphStartPosition = mNewlineStartPosition;
                break;
            }
            mNewlineStartPosition = 0;
            mParagraphStartPosition = 0;
        }

        // A negative end skips the forward scan, which leaves the end at the text length.
        if (end > -1) {
            for (i = end; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    mParagraphEndPosition = i;
                    break;
                }
            }
        }
        // Keep the paragraph bounds in order
        if (mParagraphStartPosition > mParagraphEndPosition) {
            i = mParagraphEndPosition;
            int j = mParagraphStartPosition;
            mParagraphStartPosition = i;
            mNewlineStartPosition = i;
            mParagraphEndPosition = j;
        }
    }

    /**
     * Removes every alignment span overlapping the selected paragraphs, then sets one new span per
     * line. Each span covers the line's characters without its '\n'. When the selection is
     * collapsed, one span covers the whole paragraph.
     */
    private void checkParagraphArea(EditText editText, Alignment alignment) {
        Spannable text = editText.getText();
        TextSelection selection = new TextSelection(editText);
        int i;
        calculateNewLine(text, selection);

        // Records the first span at the paragraph start as the previous alignment before the
        // removal below discards it.
        AlignmentSpan.Standard[] aligns = getSpansBeforeSplit(text, new TextSelection(mParagraphStartPosition,
                mParagraphEndPosition));
        if (aligns.length > 0) {
            AlignmentSpan.Standard align = aligns[0];
            mPrevAlign = align.getAlignment();

            int spanStartPosition = text.getSpanStart(align);
            int spanEndPosition = text.getSpanEnd(align);
            mPrevSelectionStartPosition = spanStartPosition;
            mPrevSelectionEndPosition = spanEndPosition;
        }

        // remove all spans between start and end
        removeAlignmentSpan(text, new TextSelection(mParagraphStartPosition, mParagraphEndPosition));

        // Worked example: "ab\ncd\nef" with a selection of [1,7) gives a paragraph of [0,8). That
        // yields the spans [0,2), [3,5) and [6,8).
        if (selection.mStart != selection.mEnd) {
            CharSequence charSeq = editText.getText().toString(); // string
            int index_find = mParagraphStartPosition;
            // for next_start
            int next_start = index_find;

            // for previous_end
            int prev_end = mParagraphEndPosition;

            int index_for2 = index_find; // before find_position
            int index_for3 = mParagraphEndPosition; // after paragraph_end

            // check 1st line center has '\n'
            for (i = index_find; i < mParagraphEndPosition; i++) {
                if (charSeq.charAt(i) == '\n') {
                    // \n exist in 1st line
                    index_find = i;
                    if (mParagraphStartPosition < index_find
                            && index_find <= text.length()) {
                        // setSpan_1st
                        text.setSpan(new AlignmentSpan.Standard(alignment),
                                mParagraphStartPosition, index_find,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // get previous end pos
                    prev_end = index_find;
                    // for next paragraph start
                    next_start = index_find;

                    index_for2 = index_find;
                    index_find = prev_end;

                    break;
                }
            }

            // no more find after 1st line
            for (i = next_start + 1; i < mParagraphEndPosition; i++) {
                if (charSeq.charAt(i) == '\n') {
                    // \n exist in 2or'd line
                    index_for2++;
                    if (index_for2 < i && i <= text.length()) {
                        // setSpan_2or'd_center
                        text.setSpan(new AlignmentSpan.Standard(alignment),
                                index_for2, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // get previous end pos
                    prev_end = i;

                    index_for2 = prev_end;
                }
            }

            // prev_end moved, so at least one newline was found; the text after the last newline
            // up to the paragraph end becomes the final line's span.
            if (prev_end != mParagraphEndPosition) {
                index_for3 = prev_end + 1;

                if (index_for3 < mParagraphEndPosition
                        && mParagraphEndPosition <= text.length()) {
                    text.setSpan(new AlignmentSpan.Standard(alignment),
                            index_for3, mParagraphEndPosition,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Neither loop found a newline, so the whole range is a single line and gets one span.
            if (index_find == mParagraphStartPosition
                    && prev_end == mParagraphEndPosition
                    && mParagraphStartPosition < mParagraphEndPosition
                    && mParagraphEndPosition <= text.length()) {
                text.setSpan(new AlignmentSpan.Standard(alignment), mParagraphStartPosition,
                        mParagraphEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (mParagraphStartPosition < mParagraphEndPosition
                && mParagraphEndPosition <= text.length()) {
            text.setSpan(new AlignmentSpan.Standard(alignment), mParagraphStartPosition,
                    mParagraphEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Both branches query the single point selection.mStart, so only spans touching the start
     * position come back; mEnd is not used.
     */
    private AlignmentSpan.Standard[] getAlignmentSpans(Spannable text, TextSelection selection) {

        if (selection.mStart > 0) {
            return text.getSpans(selection.mStart, selection.mStart,
                    AlignmentSpan.Standard.class);
        }
        return text.getSpans(selection.mStart, selection.mStart, AlignmentSpan.Standard.class);
    }

    @Override
    public int getStyle() {
        int style;
        if (mSpanAlign != null) {
            if (mSpanAlign == Alignment.ALIGN_NORMAL) {
                style = 200;
            } else if (mSpanAlign == Alignment.ALIGN_CENTER) {
                style = 201;
            } else if (mSpanAlign == Alignment.ALIGN_OPPOSITE) {
                style = 202;
            } else {
                style = 200;
            }
        } else {
            style = 200;
        }
        return style;
    }

    @Override
    public int getColor(EditText editText) {
        return 0;
    }

    @Override
    public void deleteSpans(EditText editText, Alignment valueInSelection, boolean mIsReapply) {
        TextSelection selection = new TextSelection(editText);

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
        if (mSelectionEndPosition >= selection.mEnd) {
            mSelectionEndPosition = selection.mEnd;
        }
        if (mPrevParagrapshEndPosition >= selection.mEnd) {
            mPrevParagrapshEndPosition = selection.mEnd;
        }
        if (mParagraphEndPosition >= selection.mEnd) {
            mParagraphEndPosition = selection.mEnd;
        }
    }

    /**
     * True when the caret is at index 0 or directly after a '\n', meaning it sits at the start of
     * a line.
     */
    private boolean isNewlinePosition(EditText editText) {
        int selection_start = editText.getSelectionStart();
        if (selection_start == 0) {
            return true;
        }
        if (editText.getText().toString().charAt(selection_start - 1) == '\n') {
            return true;
        }
        return false;
    }

    /**
     * Same point query as getAlignmentSpans, at selection.mStart only.
     */
    private AlignmentSpan.Standard[] getSpansBeforeSplit(Spannable text, TextSelection selection) {
        if (selection.mStart > 0) {
            return text.getSpans(selection.mStart, selection.mStart,
                    AlignmentSpan.Standard.class);
        }
        return text.getSpans(selection.mStart, selection.mStart, AlignmentSpan.Standard.class);
    }

    /**
     * Unlike the point queries above, this returns every span overlapping the whole range.
     */
    private AlignmentSpan.Standard[] getRemoveAlignmentSpans(Spannable text, TextSelection selection) {
        return text.getSpans(selection.mStart, selection.mEnd,
                AlignmentSpan.Standard.class);
    }

    private void removeAlignmentSpan(Spannable text, TextSelection selection) {
        AlignmentSpan.Standard[] aligns = getRemoveAlignmentSpans(text, selection);
        for (AlignmentSpan.Standard align : aligns) {
            text.removeSpan(align);
        }
    }

    /**
     * Removes only the spans whose alignment is mPrevAlign, leaving spans of other alignments in
     * the range in place.
     */
    private void removePrevAlignmentSpan(Spannable text, TextSelection selection) {
        AlignmentSpan.Standard[] aligns = getRemoveAlignmentSpans(text, selection);
        for (AlignmentSpan.Standard align : aligns) {
            if (align.getAlignment() == mPrevAlign) {
                text.removeSpan(align);
            }
        }
    }

    @Override
    public void splitSpan(EditText editText) {
        // Not used.
    }

    @Override
    public void applyToSpan(EditText editText, int color, Alignment alignment, CharSequence mText,
            int start, int end, int spanMode) {
        Spannable text = editText.getText();
        TextSelection selection = new TextSelection(editText);
        mParagraphEndPosition = editText.getSelectionEnd();
        calculateNewLine(text, selection);

        mSpanAlign = alignment;

        // Composing text can reach outside the paragraph computed from the selection, so the
        // bounds are widened to include it. Only mParagraphStartPosition takes the minimum;
        // mNewlineStartPosition, which the code below uses, is left unchanged.
        if (BaseInputConnection.getComposingSpanStart(text) > -1) {
            mComposingStartPosition = BaseInputConnection.getComposingSpanStart(text);
            mParagraphStartPosition = Math.min(mParagraphStartPosition, mComposingStartPosition);
            mSelectionStartPosition = mComposingStartPosition;
        }
        if (BaseInputConnection.getComposingSpanEnd(text) > -1) {
            mComposingEndPosition = BaseInputConnection.getComposingSpanEnd(text);
            mParagraphEndPosition = Math.max(mParagraphEndPosition, mComposingEndPosition);
            mSelectionEndPosition = mComposingEndPosition;
        }
        // A caret at index 0, or empty text, leaves every span untouched.
        if (text.length() > 0 && selection.mStart > 0 && selection.mEnd > 0) {
            AlignmentSpan.Standard[] aligns = getSpansBeforeSplit(text, new TextSelection(
                    mNewlineStartPosition, mParagraphEndPosition));
            AlignmentSpan.Standard align = null;
            if (aligns.length > 0) {
                AlignmentSpan.Standard spansBeforeSplit = aligns[0];
                mPrevAlign = spansBeforeSplit.getAlignment();

                int spanStartPosition = text.getSpanStart(spansBeforeSplit);
                int spanEndPosition = text.getSpanEnd(spansBeforeSplit);
                mPrevSelectionStartPosition = spanStartPosition;
                mPrevSelectionEndPosition = spanEndPosition;
                align = spansBeforeSplit;
            }
            // No span touches the paragraph start, so any overlapping spans are cleared and one
            // span of the new alignment covers the paragraph.
            if (align == null) {
                if (mNewlineStartPosition < mParagraphEndPosition
                        && mParagraphEndPosition <= text.length()) {
                    removeAlignmentSpan(text,
                            new TextSelection(mNewlineStartPosition, mParagraphEndPosition));
                    text.setSpan(new AlignmentSpan.Standard(mSpanAlign),
                            mNewlineStartPosition, mParagraphEndPosition,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (isNewlinePosition(editText)) {
                // Worked example: a span [3,10) holds CENTER, text[5] is '\n', the selection is
                // [6,8) and the new alignment is NORMAL. The old span is removed and rebuilt as
                // [3,6) CENTER, [6,8) NORMAL and [8,10) CENTER. Pieces that would be empty are
                // skipped.
                if (mPrevSelectionStartPosition <= editText.getSelectionStart()
                        && mPrevSelectionEndPosition >= editText.getSelectionEnd()) {
                    removePrevAlignmentSpan(text, new TextSelection(mPrevSelectionStartPosition,
                            mPrevSelectionEndPosition));
                    if (mPrevSelectionStartPosition < editText.getSelectionStart()
                            && editText.getSelectionStart() <= text.length()) {
                        text.setSpan(new AlignmentSpan.Standard(mPrevAlign),
                                mPrevSelectionStartPosition, editText.getSelectionStart(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (editText.getSelectionStart() < editText.getSelectionEnd()
                            && editText.getSelectionEnd() <= text.length()) {
                        text.setSpan(new AlignmentSpan.Standard(mSpanAlign),
                                editText.getSelectionStart(), editText.getSelectionEnd(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (editText.getSelectionEnd() < mPrevSelectionEndPosition
                            && mPrevSelectionEndPosition <= text.length()) {
                        text.setSpan(new AlignmentSpan.Standard(mPrevAlign),
                                editText.getSelectionEnd(), mPrevSelectionEndPosition,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (mNewlineStartPosition < mParagraphEndPosition
                        && mParagraphEndPosition <= text.length()) {
                    // The selection lies outside the previous span, so the new span is added
                    // without removing anything.
                    text.setSpan(new AlignmentSpan.Standard(mSpanAlign),
                            mNewlineStartPosition, mParagraphEndPosition,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (mPrevAlign == mSpanAlign) {
                // Worked example: the span is [3,4) with the same alignment and typing has
                // extended the paragraph to [3,5), so the span is rebuilt as [3,5). If the bounds
                // already match, nothing changes.
                if (mNewlineStartPosition != mPrevSelectionStartPosition
                        || mParagraphEndPosition != mPrevSelectionEndPosition) {
                    if (mNewlineStartPosition < mParagraphEndPosition
                            && mParagraphEndPosition <= text.length()) {
                        removeAlignmentSpan(text,
                                new TextSelection(mNewlineStartPosition, mParagraphEndPosition));
                        text.setSpan(new AlignmentSpan.Standard(mSpanAlign),
                                mNewlineStartPosition, mParagraphEndPosition,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else if (mNewlineStartPosition < mParagraphEndPosition
                    && mParagraphEndPosition <= text.length()) {
                // The alignment differs, so the paragraph's spans are all replaced by one span of
                // the new alignment.
                removeAlignmentSpan(text,
                        new TextSelection(mNewlineStartPosition, mParagraphEndPosition));
                text.setSpan(new AlignmentSpan.Standard(mSpanAlign),
                        mNewlineStartPosition, mParagraphEndPosition,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * The second numeric argument acts as a length: the span covers [start, start + end). The
     * existing-span check only looks at the single point start.
     */
    public void alignIfEmpty(EditText editText, Alignment alignment, int start, int end) {
        Spannable text = editText.getText();

        // Get existing spans
        TextSelection selection = new TextSelection(editText);
        AlignmentSpan.Standard[] aligns = getAlignmentSpans(text, new TextSelection(start, start + end));

        // Creating new span if existing spans is not found
        if (aligns == null || aligns.length == 0) {
            text.setSpan(new AlignmentSpan.Standard(alignment), start, start + end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setSelection(selection.mStart, selection.mEnd);
        }
    }
}
