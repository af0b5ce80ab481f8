/*
 * Bit flags for a keyboard key; each named flag uses its own bit (1, 2, 4), so a value of 5 would
 * stand for case and related alternates both disabled.
 */
package com.myscript.keyboard;

import com.myscript.internal.engine.TypeSafeBitFlags;

public class KeyFlags extends TypeSafeBitFlags
{
  public static final KeyFlags NONE = new KeyFlags();
  public static final KeyFlags DISABLE_CASE_ALTERNATES = new KeyFlags(1);
  public static final KeyFlags DISABLE_ACCENTUATION_ALTERNATES = new KeyFlags(2);
  public static final KeyFlags DISABLE_RELATED_ALTERNATES = new KeyFlags(4);
  private static final long serialVersionUID = 1L;

  private KeyFlags() {}

  private KeyFlags(int value)
  {
    super(value);
  }
}
