// Stand-in for LG's screenshot extension of SurfaceControl (com.lge.view.SurfaceControlEx). The host has no
// compositor to read back, so the "screen" is this app's own application windows drawn in order onto a
// black screen-sized bitmap; overlay and system windows (the capture tools themselves) are the layers
// above the cut and are left out. The crop is then scaled to the asked size.
package com.lge.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.util.ArrayList;

public final class SurfaceControlEx {
    private SurfaceControlEx() {
    }

    public static Bitmap screenshotUpToLayer(Context context, int displayId, SurfaceControl layer,
            Rect sourceCrop, int width, int height, boolean useIdentityTransform, int rotation) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (screenWidth <= 0 || screenHeight <= 0) {
            return null;
        }
        Bitmap screen = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (View window : windows) {
            ViewGroup.LayoutParams params = window.getLayoutParams();
            if (!(params instanceof WindowManager.LayoutParams)
                    || ((WindowManager.LayoutParams) params).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
                    || window.getVisibility() != View.VISIBLE
                    || window.getWidth() <= 0 || window.getHeight() <= 0) {
                continue;
            }
            int[] location = new int[2];
            window.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            window.draw(canvas);
            canvas.restore();
        }

        Rect crop = new Rect(0, 0, screenWidth, screenHeight);
        if (sourceCrop != null && !sourceCrop.isEmpty() && !crop.intersect(sourceCrop)) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(screen, crop.left, crop.top, crop.width(), crop.height());
        if (width > 0 && height > 0 && (width != crop.width() || height != crop.height())) {
            return Bitmap.createScaledBitmap(cropped, width, height, true);
        }
        return cropped;
    }
}
