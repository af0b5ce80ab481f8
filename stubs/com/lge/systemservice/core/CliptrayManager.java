// Stand-in for LG's clip tray service client (com.lge.systemservice.core.CliptrayManager). The clip tray
// is a device app; here it is never connected, so callers take their plain-clipboard branch.
package com.lge.systemservice.core;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;

public class CliptrayManager {
    CliptrayManager(Context context) {
    }

    public boolean isServiceConnected() {
        return false;
    }

    public void copyToCliptray(ClipData data) {
    }

    public void copyImageToCliptray(Bitmap bitmap) {
    }
}
