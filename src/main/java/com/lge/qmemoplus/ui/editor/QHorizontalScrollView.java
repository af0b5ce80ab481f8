/*
 * A horizontal scroll view whose touch handling is switched by one static flag shared by every
 * instance. When the flag is off it neither intercepts nor handles touches, so they go to children
 * or parents. The RemoteView annotation lets it appear in RemoteViews layouts.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.RemoteViews;

import com.lge.qmemoplus.ui.editor.guide.IScroller;

@RemoteViews.RemoteView
public class QHorizontalScrollView extends HorizontalScrollView implements
        IScroller {
    /**
     * Static: enable, disable or setTouchEnable on any path changes every instance, and
     * constructing any instance re-enables all of them.
     */
    private static boolean sIsEnabled = true;

    public QHorizontalScrollView(Context context) {
        this(context, null, 0);
    }

    public QHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sIsEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (sIsEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        else {
            // Returning false here leaves the gesture with the child views.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (sIsEnabled) {
            return super.onTouchEvent(ev);
        }
        else {
            // Returning false leaves the event unconsumed, so it passes back to the parent.
            return false;
        }
    }

    public static void enable() {
        sIsEnabled = true;
    }

    public static void disable() {
        sIsEnabled = false;
    }

    @Override
    public void setTouchEnable(boolean enable) {
        // Although an instance method, it sets the shared static flag and so affects other
        // instances too.
        sIsEnabled = enable;
    }
}
