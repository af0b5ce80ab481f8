// Stand-in for LG's platform feature table (com.lge.config.Features), a device build constant set.
// This host has a plain rectangular display.
package com.lge.config;

public final class Features {
    public static final String LGE_DISPLAY_SHAPE = "RECTANGLE";

    private Features() {
    }
}
