package com.myscript.im;

/**
 * Kind of input a language mode expects. Language.getModeInputType uses the native code as the
 * ordinal, so the order of the constants is the order of the native codes (0, 1, 2).
 */
public enum InputType
{
  /** One character at a time, written over the previous one (superimposed writing). */
  SUPERIMPOSED_CHARACTERS,
  /** Words written side by side on one line. */
  SINGLE_LINE_TEXT,
  /** Text written on several lines. */
  MULTI_LINE_TEXT
}
