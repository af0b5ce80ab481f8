// Stand-in for LG's package manager extension (com.lge.content.pm.PackageManagerEx). The host has no
// icon-frame theme and no launcher-disabled packages: icons pass through unchanged.
package com.lge.content.pm;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PackageManagerEx {
    private static final PackageManagerEx sDefault = new PackageManagerEx();

    public static PackageManagerEx getDefault() {
        return sDefault;
    }

    public Drawable getIconDrawableAsIconFrameTheme(Context context, Drawable icon, String packageName, int resId) {
        return icon;
    }

    public String[] getDisabledByLGLauncherPackageList(int userId) throws android.os.RemoteException {
        return new String[0];
    }
}
