/*
 * Tray modes; QuickTrayManager applies padding, resizing and visibility checks only for
 * ThumbnailQuickTrayItem.
 */
package com.lge.qmemoplus.ui.quicktray;

public enum QuickTrayType {
    ThumbnailQuickTrayItem,
    ImageKeyboardItem;
}
