package com.myscript.im;

/**
 * What one item of a Result holds in a given language mode. Language.getModeResultItemType uses
 * the native code as the ordinal, so the order of the constants is the order of the native codes
 * (0, 1, 2).
 */
public enum ResultItemType
{
  /** Each item is one character. */
  CHARACTER,
  /** Each item is one word or one separator between words. */
  WORD,
  /** The whole input is one item. */
  TEXT
}
