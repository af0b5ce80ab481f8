/*
 * Keeps one process-wide slice type in a static field, 0 until set.
 */
package com.lge.qmemoplus.quickmode.ui;

public class SliceViewSettings {
    private static int sSliceType;

    public static void setSliceType(int sliceType) {
        sSliceType = sliceType;
    }

    public static int getSliceType() {
        return sSliceType;
    }
}
