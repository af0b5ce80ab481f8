package com.lge.qmemoplus.ui.editor.draw;

/**
 * Scroll의 ScrollY 변화 감지 용 listener.
 */
public interface OnScrollChangedListener {
    /**
     * Receives the current scroll state with the new vertical scroll position.
     */
    public void onScrollChanged(OnScrollStateChangeListener.State state, int scrollY);
}
