/*
 * Type-safe constants that name the keyboard input and keyboard layout interfaces by fixed integer
 * codes, stored through the TypeSafeEnum base.
 */
package com.myscript.internal.keyboard;

import com.myscript.internal.engine.TypeSafeEnum;

public final class VO_KEYBOARD_I extends TypeSafeEnum {

    public static final VO_KEYBOARD_I VO_IKeyboardInput = new VO_KEYBOARD_I(9550);
    public static final VO_KEYBOARD_I VO_IKeyboardLayout = new VO_KEYBOARD_I(9551);
    private static final long serialVersionUID = 1L;

    private VO_KEYBOARD_I() {
    }

    private VO_KEYBOARD_I(int value) {
        super(value);
    }

}
