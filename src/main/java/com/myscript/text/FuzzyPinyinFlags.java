/*
 * A typed bit-flag set in which each constant sets exactly one bit, from 1 for C_CH up to 2048 for
 * UAN_UANG, so every combination of them is distinct. NONE sets no bits. Both constructors are
 * private, so this class itself creates only the constants declared here.
 */
package com.myscript.text;

import com.myscript.internal.engine.TypeSafeBitFlags;

public class FuzzyPinyinFlags extends TypeSafeBitFlags
{
  private static final long serialVersionUID = 1L;
  public static final FuzzyPinyinFlags NONE = new FuzzyPinyinFlags();
  /**
   * Each value doubles the previous one, so the twelve flags occupy bits 0 through 11, and the
   * next free value is 4096.
   */
  public static final FuzzyPinyinFlags C_CH = new FuzzyPinyinFlags(1);
  public static final FuzzyPinyinFlags Z_ZH = new FuzzyPinyinFlags(2);
  public static final FuzzyPinyinFlags S_SH = new FuzzyPinyinFlags(4);
  public static final FuzzyPinyinFlags F_H = new FuzzyPinyinFlags(8);
  public static final FuzzyPinyinFlags K_G = new FuzzyPinyinFlags(16);
  public static final FuzzyPinyinFlags L_N = new FuzzyPinyinFlags(32);
  public static final FuzzyPinyinFlags L_R = new FuzzyPinyinFlags(64);
  public static final FuzzyPinyinFlags AN_ANG = new FuzzyPinyinFlags(128);
  public static final FuzzyPinyinFlags EN_ENG = new FuzzyPinyinFlags(256);
  public static final FuzzyPinyinFlags IN_ING = new FuzzyPinyinFlags(512);
  public static final FuzzyPinyinFlags IAN_IANG = new FuzzyPinyinFlags(1024);
  public static final FuzzyPinyinFlags UAN_UANG = new FuzzyPinyinFlags(2048);

  private FuzzyPinyinFlags()
  {
  }

  private FuzzyPinyinFlags(int value)
  {
    super(value);
  }
}
