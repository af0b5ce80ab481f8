/*
 * Applies, removes, splits and extends an on/off character style over an EditText's spannable
 * text: an underline or a strikethrough, chosen by the class passed in. Span ranges persist in
 * instance fields between calls. applyToSpan records the range to underline or the whole-text
 * strike range. applyToSelection and deleteSpans widen or clamp those ranges, and removal with a
 * caret reads them back. Removing the style inside a larger span deletes that span and sets the
 * parts outside the selection again. Positions before the caret go through EmojiUtilWrapper, so a
 * whole emoji's start index is used.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;

public class BaseBooleanSpan<T> implements Span<Boolean> {
	/**
	 * Strike ranges restart at this index, and a negative computed strike start is reset to it.
	 */
	private static final int STRIKE_SPAN_START_POSITION = 0;
	private Class<T> mClass;
	private int mBaseSpanStartPosition;
	private int mBaseSpanEndPosition;
	private int mPrevSelectionStartPosition;
	private int mPrevSelectionEndPosition;
	private int mNextSelectionEndPosition;
	private int mSelectionStartPosition;
	private int mSelectionEndPosition;
	/**
	 * Underline range recorded by setPosition and applyToSpan; getRemoveBaseSpans uses it in place
	 * of a zero-width caret selection.
	 */
	private int mUnderlineSpanStartPosition = 0;
	private int mUnderlineSpanEndPosition = 0;
	/**
	 * Strike range kept across calls; applyToSelection only lowers its start and raises its end.
	 */
	private int mStrikeSpanStartPosition = 0;
	private int mStrikeSpanEndPosition = 0;
	/**
	 * Underline found just before the selection by the latest applyToSpan, or null; it selects the
	 * branch taken in underlineSpanOperation.
	 */
	private UnderlineSpan mPrevUnderline;
	/**
	 * Text length passed to the last applyToSelection or applyToSpan; it bounds the strike range.
	 */
	private int mTextLength;

	public BaseBooleanSpan(Class<T> c) {
		mClass = c;
	}

	/**
	 * With a caret, checks the span on the last non-space character before it; with a range,
	 * checks spans overlapping it. A span counts only if its type matches getStyle: UnderlineSpan
	 * with 100, StrikethroughSpan with -1.
	 */
	@Override
	public boolean existsInSelection(Spannable s, TextSelection sel) {
		Object[] spans = null;
		if (sel.mStart == sel.mEnd) {
			spans = getPrevTspans(s, sel);
		} else {
			spans = s.getSpans(sel.mStart, sel.mEnd, mClass);
		}
		for (Object span : spans) {
			if (span instanceof UnderlineSpan && getStyle() == 100)
				return true;

			if (span instanceof StrikethroughSpan && getStyle() == -1)
				return true;
		}

		return false;
	}

	@Override
	public boolean existsInSelection(EditText v, TextSelection sel) {
		return existsInSelection(v.getText(), sel);
	}

	@Override
	public Boolean valueInSelection(EditText v) {
		return existsInSelection(v, new TextSelection(v));
	}

	/**
	 * Applying sets a new span. Removing finds the spans touching each side of the selection,
	 * deletes the spans in it, then restores the outer parts. Example: underline 0..10, selection
	 * 3..6; removal leaves 0..3 and 6..10.
	 */
	@Override
	public void applyToSelection(EditText v, Boolean value, boolean apply, int textLength) {
		mTextLength = textLength;
		Spannable s = v.getText();
		TextSelection sel = new TextSelection(v);
		mBaseSpanStartPosition = sel.mStart;
		mBaseSpanEndPosition = sel.mEnd;

		// Example: stored strike range 0..8, selection end 5 and textLength 12 give 0..12.
		mStrikeSpanStartPosition = Math.min(mStrikeSpanStartPosition, sel.mEnd);
		mStrikeSpanEndPosition = Math.max(mStrikeSpanEndPosition, mTextLength);

		// A backwards selection has start above end; swapping keeps the base range ordered for the
		// restore steps.
		if (mBaseSpanStartPosition > mBaseSpanEndPosition) {
			int reverseSwap = mBaseSpanStartPosition;
			mBaseSpanStartPosition = mBaseSpanEndPosition;
			mBaseSpanEndPosition = reverseSwap;
		}

		if (apply) {
			if (mClass == UnderlineSpan.class) {
				// The underline covers just the selection and is skipped when the selection is
				// empty or runs past the text.
				if (sel.mStart < sel.mEnd && sel.mEnd <= v.length()) {
					s.setSpan(new UnderlineSpan(), sel.mStart, sel.mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (mClass == StrikethroughSpan.class) {
				if (mStrikeSpanStartPosition < mStrikeSpanEndPosition && mStrikeSpanEndPosition <= v.length()) {
					s.setSpan(new StrikethroughSpan(), mStrikeSpanStartPosition, mStrikeSpanEndPosition,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

			}
		} else {
			// The last matching span on each side wins; its outer bound is kept in a field before
			// removeBaseSpans deletes it.
			Object tspanStart = null;
			for (T tspan : getPrevTspans(s, sel)) {
				if (tspan.getClass() == mClass) {
					mPrevSelectionStartPosition = s.getSpanStart(tspan);
					tspanStart = tspan;
				}
			}
			Object tspanEnd = null;
			for (T tspan : getNextTspans(s, sel)) {
				if (tspan.getClass() == mClass) {
					mNextSelectionEndPosition = s.getSpanEnd(tspan);
					tspanEnd = tspan;
				}
			}

			// getPrevTspans may have moved sel.mStart back over spaces, so removal starts there,
			// while the base positions were read before that move.
			removeBaseSpans(s, sel);

			if (tspanStart != null)
				setReapplyPrevSpan(s);

			if (tspanEnd != null)
				setReapplyNextSpan(s);
		}
	}

	/**
	 * Restores this instance's span from the previous span's start to the selection start, swapping the
	 * bounds if they are out of order.
	 */
	private void setReapplyPrevSpan(Spannable s) {
		if (mPrevSelectionStartPosition > mBaseSpanStartPosition) {
			int reverseSwap = mPrevSelectionStartPosition;
			mPrevSelectionStartPosition = mBaseSpanStartPosition;
			mBaseSpanStartPosition = reverseSwap;
		}
		// Example: previous start 0 and base start 3 restore 0..3; equal bounds restore nothing.
		if (mPrevSelectionStartPosition < mBaseSpanStartPosition && mBaseSpanStartPosition <= s.length()) {
			s.setSpan(mClass == StrikethroughSpan.class ? new StrikethroughSpan() : new UnderlineSpan(),
					mPrevSelectionStartPosition, mBaseSpanStartPosition,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Restores this instance's span from the selection end to the next span's end; nothing is set when that
	 * range is empty or runs past the text.
	 */
	private void setReapplyNextSpan(Spannable s) {
		// When the next span ends before the selection end, raising its end to match makes the
		// range empty.
		if (mBaseSpanEndPosition > mNextSelectionEndPosition) {
			mNextSelectionEndPosition = mBaseSpanEndPosition;
			mBaseSpanEndPosition = mBaseSpanEndPosition;
		}

		if (mBaseSpanEndPosition < mNextSelectionEndPosition && mNextSelectionEndPosition <= s.length()) {
			s.setSpan(mClass == StrikethroughSpan.class ? new StrikethroughSpan() : new UnderlineSpan(),
					mBaseSpanEndPosition, mNextSelectionEndPosition,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * A caret selection has zero width, so the stored underline or strike range is searched
	 * instead; other classes and real ranges use the selection.
	 */
	private T[] getRemoveBaseSpans(Spannable s, TextSelection sel) {
		T[] tspans = null;
		if (sel.mStart == sel.mEnd) {
			if (mClass == UnderlineSpan.class) {
				tspans = s.getSpans(mUnderlineSpanStartPosition, mUnderlineSpanEndPosition, mClass);
			} else if (mClass == StrikethroughSpan.class) {
				tspans = s.getSpans(mStrikeSpanStartPosition, mStrikeSpanEndPosition, mClass);
			} else {
				tspans = s.getSpans(sel.mStart, sel.mEnd, mClass);
			}
		} else {
			tspans = s.getSpans(sel.mStart, sel.mEnd, mClass);
		}
		return tspans;
	}

	/**
	 * Spans touching the selection start, the point at which splitSpan cuts them.
	 */
	private T[] getSpansBeforeSplit(Spannable s, TextSelection sel) {
		return s.getSpans(sel.mStart, sel.mStart, mClass);
	}

	/**
	 * Looks up underline spans at the start of the character before the selection, stepping back
	 * over a whole emoji when EmojiUtilWrapper supports it; at position 0 it looks at 0.
	 */
	private UnderlineSpan[] getUnderlineSpansBeforeSplit(Spannable s, TextSelection sel) {
		UnderlineSpan[] tspans;

		if (sel.mStart > 0) {
			int index = EmojiUtilWrapper.getCharStartPosition(s, sel.mStart - 1);
			tspans = s.getSpans(index, index, UnderlineSpan.class);
		} else {
			tspans = s.getSpans(sel.mStart, sel.mStart, UnderlineSpan.class);
		}
		return tspans;
	}

	/**
	 * 100 for UnderlineSpan and -1 for any other class; existsInSelection pairs these numbers with
	 * the span types.
	 */
	@Override
	public int getStyle() {
		if (mClass == UnderlineSpan.class)
			return 100;
		return -1;
	}

	/**
	 * Moves sel.mStart back over a run of spaces, changing the caller's TextSelection, then
	 * returns spans from the preceding character's start up to that point. Example: in "ab  " with
	 * the caret at 4, mStart becomes 2 and the query is 1..2, the span on b.
	 */
	private T[] getPrevTspans(Spannable s, TextSelection sel) {
		if (s.length() > 0) {
			for (int i = sel.mStart; i >= 0; i--) {
				if (sel.mStart > 0 && s.charAt(sel.mStart - 1) == ' ') {
					sel.mStart--;
				}
			}
		}
		T[] tspans;
		if (sel.mStart > 0) {
			int index = EmojiUtilWrapper.getCharStartPosition(s, sel.mStart - 1);
			tspans = s.getSpans(index, sel.mStart, mClass);

		} else {
			tspans = s.getSpans(sel.mStart, sel.mStart, mClass);
		}

		return tspans;
	}

	private T[] getNextTspans(Spannable s, TextSelection sel) {
		return s.getSpans(sel.mEnd, sel.mEnd, mClass);
	}

	/**
	 * Only spans whose runtime class equals mClass are removed; subclasses returned by getSpans
	 * stay.
	 */
	private void removeBaseSpans(Spannable s, TextSelection sel) {
		T[] tspans = getRemoveBaseSpans(s, sel);
		for (T tspan : tspans) {
			if (tspan.getClass() == mClass) {
				s.removeSpan(tspan);
			}
		}
	}

	/**
	 * Lowers each remembered position that lies at or past the current selection to the selection
	 * bound, first trimming mSelectionEndPosition by one. For strikethrough, it also narrows the
	 * strike range to the last textLength and removes the spans in that range, or in the selection
	 * when the selection is not a caret.
	 */
	@Override
	public void deleteSpans(EditText v, Boolean value, boolean value2) {
		Editable s = v.getText();
		TextSelection sel = new TextSelection(v);

		if (mPrevSelectionStartPosition >= sel.mStart) {
			mPrevSelectionStartPosition = sel.mStart;
		}

		if (mPrevSelectionEndPosition >= sel.mEnd) {
			mPrevSelectionEndPosition = sel.mEnd;
		}

		if (mNextSelectionEndPosition >= sel.mEnd) {
			mNextSelectionEndPosition = sel.mEnd;
		}

		if (mSelectionStartPosition >= sel.mStart) {
			mSelectionStartPosition = sel.mStart;
		}

		if (mSelectionEndPosition > 0) {
			mSelectionEndPosition -= 1;
		}

		if (mSelectionEndPosition >= sel.mEnd) {
			mSelectionEndPosition = sel.mEnd;
		}

		if (mClass == StrikethroughSpan.class) {
			mStrikeSpanStartPosition = Math.min(mStrikeSpanStartPosition, sel.mStart);
			mStrikeSpanEndPosition = Math.min(mStrikeSpanEndPosition, mTextLength);
			removeBaseSpans(s, sel);
		}
	}

	/**
	 * Runs on every call: it resets the ranges from the selection and, for strikethrough, sets the
	 * whole-text span again before any underline handling.
	 */
	@Override
	public void applyToSpan(EditText v, int textLength, Boolean value, CharSequence source, int spanStartPosition, int start, int count) {
		Spannable s = v.getText();
		TextSelection sel = new TextSelection(v);
		mTextLength = textLength;
		setPosition(v, s, sel);

		if (mClass == StrikethroughSpan.class) {
			strikeSpanOperation(v, s, sel);
		}

		// The recorded range is the inserted run: spanStartPosition 5 with count 3 gives 5..8.
		if (source != null) {
			mUnderlineSpanStartPosition = spanStartPosition;
			mUnderlineSpanEndPosition = spanStartPosition + count;
		}

		// Nothing more happens for empty text or a selection at 0, where no character precedes it.
		if (s.length() > 0 && sel.mStart > 0 && sel.mEnd > 0) {

			if (mClass == UnderlineSpan.class) {
				mPrevUnderline = null;
				// Only the first underline at the previous character is used as the span to extend
				// or split.
				UnderlineSpan[] tSpans = getUnderlineSpansBeforeSplit(s, sel);
				if (tSpans.length > 0) {

					UnderlineSpan tspan = tSpans[0];
					mPrevUnderline = tspan;
					int tspanStart = s.getSpanStart(tspan);
					int tspanEnd = s.getSpanEnd(tspan);
					mPrevSelectionStartPosition = tspanStart;
					mPrevSelectionEndPosition = tspanEnd;
				}
			}

			if (mClass == UnderlineSpan.class) {
				underlineSpanOperation(v, s, sel);
			}

		}
	}

	/**
	 * Three cases: with no underline before the selection, the recorded range is underlined; at a
	 * line start, the previous span is split or set again; otherwise the recorded range is merged
	 * into the previous span.
	 */
	private void underlineSpanOperation(EditText v, Spannable s, TextSelection newSel) {
		if (mPrevUnderline == null) {

			if (mUnderlineSpanStartPosition < mUnderlineSpanEndPosition
					&& mUnderlineSpanEndPosition <= v.length()) {
				removeBaseSpans(s, new TextSelection(
						mUnderlineSpanStartPosition, mUnderlineSpanEndPosition));
				s.setSpan(new UnderlineSpan(),
						mUnderlineSpanStartPosition, mUnderlineSpanEndPosition,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if (isNewlinePosition(v)) {
			// separate into two spans when pressing enter in the middle of
			// underline span
			if (mPrevSelectionStartPosition <= v.getSelectionStart()
					&& mPrevSelectionEndPosition >= v.getSelectionEnd()
					&& v.getSelectionStart() <= v.length()
					&& mPrevSelectionEndPosition <= v.length()) {
				removeBaseSpans(s, new TextSelection(
						mPrevSelectionStartPosition, mPrevSelectionEndPosition));
				s.setSpan(new UnderlineSpan(),
						mPrevSelectionStartPosition, v.getSelectionStart(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				s.setSpan(new UnderlineSpan(),
						v.getSelectionEnd(), mPrevSelectionEndPosition,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (mPrevSelectionStartPosition < mPrevSelectionEndPosition
					&& mPrevSelectionEndPosition <= v.length()) {
				// The selection lies outside the previous span, so that span is set again over its
				// own bounds.
				removeBaseSpans(s, new TextSelection(
						mPrevSelectionStartPosition, mPrevSelectionEndPosition));
				s.setSpan(new UnderlineSpan(),
						mPrevSelectionStartPosition,
						mPrevSelectionEndPosition,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if (mPrevUnderline.getClass() == mClass) {
			// Example: previous span 2..5 and typed range 5..7 are merged into one span 2..7, with
			// the end clamped to the text length.
			if (mUnderlineSpanStartPosition != mPrevSelectionStartPosition
					|| mUnderlineSpanEndPosition != mPrevSelectionEndPosition) {
				removeBaseSpans(s, new TextSelection(
						mPrevSelectionStartPosition, mPrevSelectionEndPosition));
				mUnderlineSpanStartPosition = Math.min(
						mPrevSelectionStartPosition,
						mUnderlineSpanStartPosition);
				mUnderlineSpanEndPosition = Math.max(mPrevSelectionEndPosition,
						mUnderlineSpanEndPosition);
				if (mUnderlineSpanEndPosition > s.length()) {
					mUnderlineSpanEndPosition = s.length();
				}
				if (mUnderlineSpanStartPosition < mUnderlineSpanEndPosition) {
					s.setSpan(new UnderlineSpan(),
							mUnderlineSpanStartPosition,
							mUnderlineSpanEndPosition,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

	/**
	 * setPosition has just set the range to 0..v.length(), so this normally covers the whole text.
	 * A textLength above v.length() raises the end past the text, and then nothing is set.
	 * Example: 12 characters with textLength 12 set 0..12.
	 */
	private void strikeSpanOperation(EditText v, Spannable s, TextSelection sel) {
		mStrikeSpanStartPosition = Math.min(mStrikeSpanStartPosition, sel.mEnd);
		if (mStrikeSpanStartPosition < 0) {
			mStrikeSpanStartPosition = STRIKE_SPAN_START_POSITION;
		}
		mStrikeSpanEndPosition = Math.max(mStrikeSpanEndPosition, mTextLength);
		if (mStrikeSpanStartPosition < mStrikeSpanEndPosition && mStrikeSpanEndPosition <= v.length()) {
			removeBaseSpans(s, new TextSelection(mStrikeSpanStartPosition, mStrikeSpanEndPosition));
			s.setSpan(new StrikethroughSpan(), mStrikeSpanStartPosition, mStrikeSpanEndPosition, 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * The underline range runs from the start of the character before the selection,
	 * emoji-adjusted, to the selection end; caret 6 gives 5..6. The strike range is reset to the
	 * whole text.
	 */
	private void setPosition(EditText v, Spannable s, TextSelection sel) {
		if (sel.mStart > 0) {
			int index = EmojiUtilWrapper.getCharStartPosition(s, sel.mStart - 1);
			mUnderlineSpanStartPosition = index;
		} else {
			mUnderlineSpanStartPosition = sel.mStart;
		}
		mUnderlineSpanEndPosition = sel.mEnd;
		mStrikeSpanStartPosition = STRIKE_SPAN_START_POSITION;
		mStrikeSpanEndPosition = v.length();
	}

	/**
	 * When the span touching the selection start covers the selection, that span is removed and,
	 * for underline, set again as two pieces around the selection.
	 */
	@Override
	public void splitSpan(EditText v) {
		Spannable s = v.getText();
		TextSelection sel = new TextSelection(v);

		if (s.length() > 0 && sel.mStart > 0 && sel.mEnd > 0) {
			for (T tspan : getSpansBeforeSplit(s, sel)) {
				if (tspan.getClass() == mClass) {
					int tspanStart = s.getSpanStart(tspan);
					int tspanEnd = s.getSpanEnd(tspan);
					mPrevSelectionStartPosition = tspanStart;
					mPrevSelectionEndPosition = tspanEnd;
				}
			}

			if (mPrevSelectionStartPosition <= v.getSelectionStart()
					&& mPrevSelectionEndPosition >= v.getSelectionEnd()) {
				removeBaseSpans(s, new TextSelection(
						mPrevSelectionStartPosition, mPrevSelectionEndPosition));

				// Only the underline class gets the pieces back; the second piece is skipped if
				// its end lies past the text.
				if (mClass == UnderlineSpan.class) {
					s.setSpan(new UnderlineSpan(),
							mPrevSelectionStartPosition, v.getSelectionStart(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					if (mPrevSelectionEndPosition <= v.length()) {
						s.setSpan(new UnderlineSpan(),
								v.getSelectionEnd(), mPrevSelectionEndPosition,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
	}

	/**
	 * True when the caret is at 0 or directly after a '\n'.
	 */
	private boolean isNewlinePosition(EditText v) {
		// newline pressed?
		int selectionStart = v.getSelectionStart();
		if (selectionStart == 0) {
			return true;
		} else {
			Spannable s = v.getText();
			if (s.toString().charAt(selectionStart - 1) == '\n') {
				return true;
			}
		}
		return false;
	}

	/**
	 * 0 for any editor; neither style carries a color.
	 */
	@Override
	public int getColor(EditText v) { 
		return 0;
	}

}
