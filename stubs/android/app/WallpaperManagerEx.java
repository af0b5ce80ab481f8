// Stand-in for LG's addition to Android, android.app.WallpaperManagerEx (text colour that suits the
// wallpaper). The host's wallpaper is plain light, so dark text suits it.
package android.app;

import android.graphics.Color;

public class WallpaperManagerEx extends WallpaperManager {
    WallpaperManagerEx() {
        super();
    }

    public int getTextColorForCurrentWallpaper() {
        return Color.BLACK;
    }
}
