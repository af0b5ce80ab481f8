/*
 * Enumerates the capitalization modes AUTO, TITLECASE and UPPERCASE that KeyboardInput.pointerDown
 * passes to the invoker with each down event.
 */
package com.myscript.keyboard;

import com.myscript.internal.engine.TypeSafeEnum;

public final class KeyboardInputCapitalization extends TypeSafeEnum
{
  public static final KeyboardInputCapitalization AUTO = new KeyboardInputCapitalization();
  public static final KeyboardInputCapitalization TITLECASE = new KeyboardInputCapitalization();
  public static final KeyboardInputCapitalization UPPERCASE = new KeyboardInputCapitalization();
  private static final long serialVersionUID = 1L;
}
