/*
 * Defines the four transliteration schemes as fixed constants of a type-safe enumeration; the
 * private constructor leaves the static block's four instances as the only ones code can use.
 */
package com.myscript.internal.text;

import com.myscript.internal.engine.TypeSafeEnum;

public final class VO_TRANSLITERATION_SCHEME extends TypeSafeEnum
{
  public static final VO_TRANSLITERATION_SCHEME VO_DEFAULT_TRANSLITERATION;
  public static final VO_TRANSLITERATION_SCHEME VO_INITIAL_AND_SMART_TRANSLITERATION;
  public static final VO_TRANSLITERATION_SCHEME VO_INITIAL_TRANSLITERATION;
  public static final VO_TRANSLITERATION_SCHEME VO_FULL_SYLLABLE_TRANSLITERATION;
  private static final long serialVersionUID = 1L;
  
  static
  {
    // Builds the constants in declaration order, from default first to full-syllable last.
    VO_DEFAULT_TRANSLITERATION = new VO_TRANSLITERATION_SCHEME();
    VO_INITIAL_AND_SMART_TRANSLITERATION = new VO_TRANSLITERATION_SCHEME();
    VO_INITIAL_TRANSLITERATION = new VO_TRANSLITERATION_SCHEME();
    VO_FULL_SYLLABLE_TRANSLITERATION = new VO_TRANSLITERATION_SCHEME();
  }
  
  private VO_TRANSLITERATION_SCHEME() {}
}
