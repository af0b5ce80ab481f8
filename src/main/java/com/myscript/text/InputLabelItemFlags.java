/*
 * A typed bit-flag set for label items, with NONE and SUBSTITUTED at bit value 1. Its protected
 * constructors let subclasses add further flags.
 */
package com.myscript.text;

import com.myscript.internal.engine.TypeSafeBitFlags;

public class InputLabelItemFlags extends TypeSafeBitFlags
{
  private static final long serialVersionUID = 1L;
  public static final InputLabelItemFlags NONE = new InputLabelItemFlags();
  public static final InputLabelItemFlags SUBSTITUTED = new InputLabelItemFlags(1);

  private InputLabelItemFlags()
  {
  }

  protected InputLabelItemFlags(int value)
  {
    super(value);
  }

  protected InputLabelItemFlags(TypeSafeBitFlags flags)
  {
    super(flags);
  }
}
