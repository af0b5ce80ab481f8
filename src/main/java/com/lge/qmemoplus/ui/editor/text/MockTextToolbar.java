/*
 * Implements TextToolbarInterface with views that are never placed on screen, built from a context
 * alone. Every getter but getColorButtonBG returns the same ImageButton, so any change made
 * through one getter shows through all eight of them. getColorButtonBG returns a plain View.
 * getColor always reports ToolBarConfig.DEFAULT_TEXT_COLOR whatever setColor receives, and the
 * touch and pre-IME key handlers return false, which leaves each event unconsumed for other
 * handlers.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;

/**
 * Text toolbar stand-in whose actions do nothing.
 */
class MockTextToolbar implements TextToolbarInterface {
    private final View mView;
    /**
     * Created once in the constructor and shared by every button getter.
     */
    private final ImageButton mButton;

    MockTextToolbar(Context context) {
        mView = new View(context);
        mButton = new ImageButton(context);
    }

    @Override
    public int getColor() {
        return ToolBarConfig.DEFAULT_TEXT_COLOR;
    }

    @Override
    public View getBoldButton() {
        return mButton;
    }

    @Override
    public View getItalicButton() {
        return mButton;
    }

    @Override
    public View getUnderlineButton() {
        return mButton;
    }

    @Override
    public View getLeftButton() {
        return mButton;
    }

    @Override
    public View getCenterButton() {
        return mButton;
    }

    @Override
    public View getRightButton() {
        return mButton;
    }

    @Override
    public View getColorButtonBG() {
        return mView;
    }

    @Override
    public View getColorButton() {
        return mButton;
    }

    @Override
    public View getCheckBoxButton() {
        return mButton;
    }

    @Override
    public void disableTextToolbarButton() {
        // nop
    }

    @Override
    public void enableTextToolbarButton() {
        // nop
    }

    @Override
    public void disableAlignmentButton() {
        // nop
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setTextSelected(boolean isSelected) {
        // nop
    }

    @Override
    public void setColor(int color) {
        // nop
    }

    @Override
    public void setOnColorChangeListener(TextToolbar.OnColorChangeListener colorChangeListener) {
        // nop
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return false;
    }
}
