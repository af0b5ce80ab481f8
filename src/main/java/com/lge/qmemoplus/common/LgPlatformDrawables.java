package com.lge.qmemoplus.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * LG's platform list-item foregrounds, named by their numeric ids in LG's framework resources.
 * Where those resources are not installed (any non-LG host) there is no such drawable and rows
 * simply get no foreground.
 */
public final class LgPlatformDrawables {
    private LgPlatformDrawables() {
    }

    public static Drawable get(Context context, int platformId) {
        try {
            return context.getDrawable(platformId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
