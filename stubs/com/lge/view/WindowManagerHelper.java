// Stand-in for LG's window helper (com.lge.view.WindowManagerHelper): adds, moves and removes views through
// the view's own WindowManager, and reports the system bars as shown (state 0, no LG flags).
package com.lge.view;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class WindowManagerHelper {
    private WindowManagerHelper() {
    }

    private static WindowManager windowManager(View view) {
        return (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static void addView(View view, ViewGroup.LayoutParams params, Display display, Object token) {
        windowManager(view).addView(view, params);
    }

    public static void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        windowManager(view).updateViewLayout(view, params);
    }

    public static void removeView(View view, boolean immediate) {
        if (immediate) {
            windowManager(view).removeViewImmediate(view);
        } else {
            windowManager(view).removeView(view);
        }
    }

    public static int getSystemBarShownState() {
        return 0;
    }

    public static int getLGSystemUiVisibility() {
        return 0;
    }
}
