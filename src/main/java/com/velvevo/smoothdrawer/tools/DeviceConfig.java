/*
 * Holds a static tablet flag that initConfig sets for the whole process, next to fixed screen-size
 * constants.
 */
package com.velvevo.smoothdrawer.tools;

public class DeviceConfig {
    public static boolean sIsTablet;

    public static final int QHD_WIDTH = 1440;
    public static final int SCREEN_DEFAULT = 0;
    public static final int SCREEN_1080_1920 = 1;

    public static void initConfig(boolean isTablet) {
        sIsTablet = isTablet;
    }


}
