package com.lge.qmemoplus.ui.editor.guide;

/**
 * Interface definition to control parent scroller.
 */
public interface IScroller {

    /**
     * Set parent scroller touch enable.
     * @param val Enable or Disable.
     */
    public void setTouchEnable(boolean val);
}
