package com.lge.qmemoplus.appwidget;

import android.app.WallpaperManager;
import android.app.WallpaperManagerEx;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: Robolectric 4.18.1's own wallpaper shadow names a class of Android 16
 * (android.app.wallpaper.WallpaperDescription) that the SDK 35 host lacks, so WallpaperManager
 * cannot even be loaded under it. This shadow takes its place; as on the LG devices the app is
 * made for, the system's wallpaper manager is LG's WallpaperManagerEx.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {
    private static WallpaperManager sInstance;

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = ReflectionHelpers.callConstructor(WallpaperManagerEx.class);
        }
        return sInstance;
    }
}
