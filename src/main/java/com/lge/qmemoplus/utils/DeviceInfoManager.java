/*
 * Keeps device width and height in shared static fields, zero by default.
 */
package com.lge.qmemoplus.utils;

public class DeviceInfoManager {

    public static int sDeviceWidth  = 0;
    public static int sDeviceHeight = 0;

}
