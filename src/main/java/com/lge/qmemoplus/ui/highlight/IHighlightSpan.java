/*
 * Span that records its own text range and background color.
 */
package com.lge.qmemoplus.ui.highlight;

public interface IHighlightSpan {
    public void setPosition(int start, int end);
    public int getFromPos();
    public int getToPos();
    public int getBackgroundColor();
}
