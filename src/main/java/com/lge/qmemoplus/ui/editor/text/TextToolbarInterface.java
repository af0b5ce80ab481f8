/*
 * Declares the toolbar operations that TextToolbar implements: getting and setting the color with
 * a change listener, access to each button view, enabling and disabling buttons, and the
 * text-selected flag. It also declares key and touch entry points with View's own signatures.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public interface TextToolbarInterface {
    public void setOnColorChangeListener(TextToolbar.OnColorChangeListener listener);
    public void setColor(int color);
    public int getColor();
    public View getColorButton();
    public View getColorButtonBG();
    public View getCheckBoxButton();
    public View getBoldButton();
    public View getItalicButton();
    public View getUnderlineButton();
    public View getLeftButton();
    public View getCenterButton();
    public View getRightButton();
    public boolean dispatchKeyEventPreIme(KeyEvent event);
    public boolean onTouchEvent(MotionEvent event);
    public void disableTextToolbarButton();
    public void enableTextToolbarButton();
    public void disableAlignmentButton();
    public void setTextSelected(boolean selected);
}
