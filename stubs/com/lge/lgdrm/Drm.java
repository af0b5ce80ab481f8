// Stand-in for LG's DRM build flag (com.lge.lgdrm.Drm). The host has no LG DRM.
package com.lge.lgdrm;

public final class Drm {
    public static final boolean LGDRM = false;

    private Drm() {
    }
}
