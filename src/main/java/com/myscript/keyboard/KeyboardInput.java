/*
 * Wraps a native keyboard-input object that gathers single keys, characters, strings,
 * transliteration breaks and pointer traces. Each input method hands this object to one shared
 * invoker that makes the native call. The auto-space setting instead goes through the generic
 * Library property calls keyed by VO_ENABLE_AUTO_SPACE_BETWEEN_UNITS, using a one-byte buffer
 * wrapped in a Pointer.
 */
package com.myscript.keyboard;

import com.myscript.engine.Charset;
import com.myscript.engine.Engine;
import com.myscript.engine.Input;
import com.myscript.engine.InputCharacter;
import com.myscript.engine.InputString;
import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.Pointer;
import com.myscript.internal.engine.UInt8;
import com.myscript.internal.keyboard.IKeyboardInputInvoker;
import com.myscript.internal.keyboard.VO_KEYBOARDINPUT_PROP;
import com.myscript.internal.keyboard.VO_KEYBOARD_T;

public final class KeyboardInput extends Input
{
  private static final IKeyboardInputInvoker iKeyboardInputInvoker = new IKeyboardInputInvoker();

  KeyboardInput(Engine engine, long reference)
    throws NullPointerException, IllegalArgumentException
  {
    super(engine, reference);
  }

  public static final KeyboardInput create(Engine engine)
    throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    // Checking engine first gives the caller this message rather than a bare NullPointerException
    // from getNativeReference; the native object is then created with the keyboard-input type
    // value and wrapped.
    if (engine == null) {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }
    return new KeyboardInput(engine, Library.createObject(engine.getNativeReference(), VO_KEYBOARD_T.VO_KeyboardInput.getValue()));
  }

  public final void addAnyKey()
    throws IllegalStateException
  {
    iKeyboardInputInvoker.addAnyKey(this);
  }

  public final void addCharacter(InputCharacter character)
    throws NullPointerException, InvalidObjectException, IllegalStateException
  {
    iKeyboardInputInvoker.addCharacter(this, character);
  }

  public final void addString(Charset charset, byte[] bytes)
    throws IllegalStateException, NullPointerException, InvalidObjectException, IllegalArgumentException
  {
    // The Charset tells how the raw bytes are encoded, unlike the InputString and String overloads
    // below.
    iKeyboardInputInvoker.addString(this, charset, bytes);
  }

  public final void addString(InputString string)
    throws NullPointerException, InvalidObjectException, IllegalStateException
  {
    iKeyboardInputInvoker.addString(this, string);
  }

  public final void addString(String string)
    throws IllegalStateException, NullPointerException, IllegalArgumentException
  {
    iKeyboardInputInvoker.addString(this, string);
  }

  public final void addTransliterationBreak()
    throws IllegalStateException
  {
    iKeyboardInputInvoker.addTransliterationBreak(this);
  }

  public final void clear()
    throws IllegalStateException
  {
    iKeyboardInputInvoker.clear(this);
  }

  public final boolean getEnableAutoSpaceBetweenUnits()
    throws IllegalStateException
  {
    UInt8 value = new UInt8();
    // The native side writes the setting into the byte through the Pointer; any nonzero byte reads
    // as true, so 1 gives true and 0 gives false.
    Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_KEYBOARDINPUT_PROP.VO_ENABLE_AUTO_SPACE_BETWEEN_UNITS.getValue(), new Pointer(value));
    return value.get() != 0;
  }

  public final void pointerDown(float x, float y, long timestamp, KeyboardInputCapitalization capitalization)
    throws NullPointerException, IllegalArgumentException, IllegalStateException
  {
    // Only the down event carries a capitalization; move and up pass position and timestamp alone.
    iKeyboardInputInvoker.pointerDown(this, x, y, timestamp, capitalization);
  }

  public final void pointerMove(float x, float y, long timestamp)
    throws IllegalStateException
  {
    iKeyboardInputInvoker.pointerMove(this, x, y, timestamp);
  }

  public final void pointerUp(float x, float y, long timestamp)
    throws IllegalStateException
  {
    iKeyboardInputInvoker.pointerUp(this, x, y, timestamp);
  }

  public final void resetEnableAutoSpaceBetweenUnits()
    throws IllegalStateException
  {
    // Differs from the setter only in sending Pointer.NULL in place of a byte buffer.
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_KEYBOARDINPUT_PROP.VO_ENABLE_AUTO_SPACE_BETWEEN_UNITS.getValue(), Pointer.NULL);
  }

  public final void setEnableAutoSpaceBetweenUnits(boolean enable)
    throws IllegalStateException
  {
    UInt8 value = new UInt8();
    // The byte keeps its freshly constructed value when enable is false and is set to 1 when true,
    // matching the getter's nonzero test.
    if (enable) {
      value.set(1);
    }
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_KEYBOARDINPUT_PROP.VO_ENABLE_AUTO_SPACE_BETWEEN_UNITS.getValue(), new Pointer(value));
  }
}
