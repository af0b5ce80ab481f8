/*
 * Declares a single query: whether the device's default orientation is landscape.
 */
package com.lge.qmemoplus.utils.device;

public interface DeviceProperty {
    boolean isDefaultOrientationLandscape();
}
