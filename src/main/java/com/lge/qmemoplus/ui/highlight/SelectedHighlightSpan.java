/*
 * Bold style span that also paints a background and text color. Highlighter uses it to mark the
 * selected match, while getBackgroundColor lets it tell this span apart from plain ones.
 */
package com.lge.qmemoplus.ui.highlight;

import android.text.TextPaint;
import android.text.style.StyleSpan;

public class SelectedHighlightSpan extends StyleSpan implements IHighlightSpan {
    private int mBGColor;
    private int mTextColor;
    /**
     * Stays -1 until setPosition is called; Highlighter sets the range before attaching the span.
     */
    private int mFromPos = -1;
    private int mToPos = -1;

    public SelectedHighlightSpan(int bgColor, int textColor, int style) {
        super(style);
        mBGColor = bgColor;
        mTextColor = textColor;
    }

    @Override
    public void setPosition(int start, int end) {
        mFromPos = start;
        mToPos = end;
    }

    @Override
    public int getFromPos() {
        return mFromPos;
    }

    @Override
    public int getToPos() {
        return mToPos;
    }

    @Override
    public int getBackgroundColor() {
        return mBGColor;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.bgColor = mBGColor;
        textPaint.setColor(mTextColor);
        super.updateDrawState(textPaint);
    }
}
