/*
 * A background-color span that also records the text range it was applied to. Both ends stay -1
 * until setPosition is called.
 */
package com.lge.qmemoplus.ui.highlight;

import android.text.style.BackgroundColorSpan;

public class HighlightSpan extends BackgroundColorSpan implements IHighlightSpan {
    private int mFromPos = -1;
    private int mToPos = -1;

    public HighlightSpan(int color) {
        super(color);
    }

    @Override
    public void setPosition(int fromPos, int toPos) {
        mFromPos = fromPos;
        mToPos = toPos;
    }

    @Override
    public int getFromPos() {
        return mFromPos;
    }

    @Override
    public int getToPos() {
        return mToPos;
    }
}
