/*
 * Scroll state callback; State tells scrolling, idle and dragging apart.
 */
package com.lge.qmemoplus.ui.editor.draw;

public interface OnScrollStateChangeListener {

    static public enum State {
        SCROLL, IDLE, DRAG
    }

    public void onScrollStateChange(State state);

}
