// Stand-in for LG's UI version constants (com.lge.os.Build). The host reports no LG UI (version 0).
package com.lge.os;

public final class Build {
    private Build() {
    }

    public static final class LGUI_VERSION {
        public static final int RELEASE = 0;

        private LGUI_VERSION() {
        }
    }
}
