/*
 * Hands out a TextToolbar instance to whoever needs one.
 */
package com.lge.qmemoplus.ui.editor.text;

public interface TextToolbarSupplier {
    TextToolbar getTextToolbar();
}
