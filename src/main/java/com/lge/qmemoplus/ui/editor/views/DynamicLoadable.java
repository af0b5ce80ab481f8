/*
 * Single-method contract, dynamicImageLoading, that implementing views supply for the editor to
 * call.
 */
package com.lge.qmemoplus.ui.editor.views;

public interface DynamicLoadable {
    void dynamicImageLoading();
}
