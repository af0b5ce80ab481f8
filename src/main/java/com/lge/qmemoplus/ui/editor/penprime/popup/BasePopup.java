/*
 * Base LinearLayout for floating popups that close themselves on Back, on a touch-down outside
 * their bounds or on ACTION_OUTSIDE, in each case by passing themselves to
 * IPopupOperation.dismissPopup. Attach and detach callbacks keep a flag that isAddedWindow reports
 * to the floating-window interface. setOnPopupOperation must be called before anything can dismiss
 * the popup, otherwise dismiss throws NullPointerException.
 */
package com.lge.qmemoplus.ui.editor.penprime.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.lge.qmemoplus.ui.editor.penprime.IFloatingWindow;

public abstract class BasePopup extends LinearLayout implements IFloatingWindow {

    private IPopupOperation mOperation;
    private boolean mIsAddedWindow;

    public BasePopup(Context context) {
        super(context);
    }

    public BasePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BasePopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Without a dispatcher state the press cannot be tracked, so Back falls through to
            // normal handling.
            if (getKeyDispatcherState() == null) {
                return super.dispatchKeyEvent(event);
            }

            // Back down with no repeat starts tracking and is consumed; the matching up dismisses
            // only if tracked and not cancelled, so a Back that started elsewhere does not close
            // the popup.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                    state.startTracking(event, this);
                }
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null && state.isTracking(event) && !event.isCanceled()) {
                    dismiss();
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // A down outside 0..width-1 and 0..height-1 in view coordinates counts as an outside tap;
        // for a 300x200 popup, x=300 or y=-1 dismisses, while x=299, y=199 does not.
        if ((event.getAction() == MotionEvent.ACTION_DOWN)
                && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
            dismiss();
            return true;
        }

        // ACTION_OUTSIDE is delivered for touches beyond the window and also dismisses.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }

        return super.onTouchEvent(event);
    }

    public void setOnPopupOperation(IPopupOperation operation) {
        mOperation = operation;
    }

    /**
     * Throws rather than silently ignoring the request when no operation was set.
     */
    public void dismiss() {
        if (mOperation == null) {
            throw new NullPointerException("Did you set PopupOperation?");
        } else {
            mOperation.dismissPopup(BasePopup.this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Tracks attachment so isAddedWindow reflects whether the view is currently in a window.
        mIsAddedWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mIsAddedWindow = false;
    }

    @Override
    public boolean isAddedWindow() {
        return mIsAddedWindow;
    }
}
