/*
 * Type-safe constants for the keyboard input and layout types. Input is fixed at 9500, while
 * layout takes the value the no-argument TypeSafeEnum constructor gives it.
 */
package com.myscript.internal.keyboard;

import com.myscript.internal.engine.TypeSafeEnum;

public final class VO_KEYBOARD_T extends TypeSafeEnum {

    public static final VO_KEYBOARD_T VO_KeyboardInput = new VO_KEYBOARD_T(9500);
    public static final VO_KEYBOARD_T VO_KeyboardLayout = new VO_KEYBOARD_T();
    private static final long serialVersionUID = 1L;

    private VO_KEYBOARD_T() {
    }

    private VO_KEYBOARD_T(int value) {
        super(value);
    }
}
