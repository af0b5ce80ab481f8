/*
 * Wraps a native keyboard layout to which keys are added one at a time, each as a character placed
 * in a rectangle given by x, y, width and height. Instances come from create, which allocates the
 * native object with the keyboard-layout type value, and both addKey overloads pass through one
 * shared invoker.
 */
package com.myscript.keyboard;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InputCharacter;
import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.internal.engine.Library;
import com.myscript.internal.keyboard.IKeyboardLayoutInvoker;
import com.myscript.internal.keyboard.VO_KEYBOARD_T;

public final class KeyboardLayout extends EngineObject
{
  private static final IKeyboardLayoutInvoker iKeyboardLayoutInvoker = new IKeyboardLayoutInvoker();

  KeyboardLayout(Engine engine, long reference)
    throws NullPointerException, IllegalArgumentException
  {
    super(engine, reference);
  }

  public final void addKey(InputCharacter character, float x, float y, float width, float height)
    throws NullPointerException, InvalidObjectException, IllegalArgumentException, IllegalStateException
  {
    // Sends a raw flag value of 0 when no KeyFlags are given.
    iKeyboardLayoutInvoker.addKey(this, character, x, y, width, height, 0);
  }

  public final void addKey(InputCharacter character, float x, float y, float width, float height, KeyFlags flags)
    throws NullPointerException, InvalidObjectException, IllegalArgumentException, IllegalStateException
  {
    // The int is read from flags before the native call, so a null flags throws
    // NullPointerException here.
    iKeyboardLayoutInvoker.addKey(this, character, x, y, width, height, flags.getValue());
  }

  public static final KeyboardLayout create(Engine engine)
    throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    if (engine == null) {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }
    return new KeyboardLayout(engine, Library.createObject(engine.getNativeReference(), VO_KEYBOARD_T.VO_KeyboardLayout.getValue()));
  }
}
