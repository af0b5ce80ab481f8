/*
 * Swallows every secondary-finger down event before any child sees it and passes all other events
 * to normal FrameLayout dispatch.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Consumes pointer-down events so that children only receive single-touch input.
 */
public class QQuickRootLayout extends FrameLayout {

    public QQuickRootLayout(Context context) {
        this(context, null);
    }

    public QQuickRootLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QQuickRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        switch (action) {
            // Returning true marks the event handled without dispatching it, so no child is told
            // that an extra pointer went down.
            case MotionEvent.ACTION_POINTER_DOWN: {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
