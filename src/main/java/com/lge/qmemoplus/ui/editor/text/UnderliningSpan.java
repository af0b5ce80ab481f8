/*
 * Binds BaseBooleanSpan to Android's UnderlineSpan by passing its class upward.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.text.style.UnderlineSpan;

public class UnderliningSpan extends BaseBooleanSpan<UnderlineSpan> {
    public UnderliningSpan() {
        super(UnderlineSpan.class);
    }
}
