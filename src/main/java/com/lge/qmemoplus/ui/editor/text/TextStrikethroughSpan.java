/*
 * Strikethrough style handled through BaseBooleanSpan, with StrikethroughSpan as its span type.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.text.style.StrikethroughSpan;

public class TextStrikethroughSpan extends BaseBooleanSpan<StrikethroughSpan> {

    public TextStrikethroughSpan() {
        super(StrikethroughSpan.class);
    }
}
