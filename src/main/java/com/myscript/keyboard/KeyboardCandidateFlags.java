/*
 * Extends the generic candidate flags with keyboard-only RAW, FUZZY and SMOOTH values, each built
 * from its native flag constant. When the class initializes, the static block registers these
 * three with the CandidateFlags class, whose Class object is loaded by name once and kept in a
 * static field.
 */
package com.myscript.keyboard;

import com.myscript.internal.engine.TypeSafeBitFlags;
import com.myscript.internal.keyboard.VO_KEYBOARD_CANDIDATE_FLAG;
import com.myscript.text.CandidateFlags;

public class KeyboardCandidateFlags extends CandidateFlags
{
  /**
   * Built from CandidateFlags.NONE through the TypeSafeBitFlags constructor.
   */
  public static final KeyboardCandidateFlags NONE = new KeyboardCandidateFlags(CandidateFlags.NONE);

  public static final KeyboardCandidateFlags RAW = new KeyboardCandidateFlags(VO_KEYBOARD_CANDIDATE_FLAG.RAW);

  public static final KeyboardCandidateFlags FUZZY = new KeyboardCandidateFlags(VO_KEYBOARD_CANDIDATE_FLAG.FUZZY);

  public static final KeyboardCandidateFlags SMOOTH = new KeyboardCandidateFlags(VO_KEYBOARD_CANDIDATE_FLAG.SMOOTH);
  private static final long serialVersionUID = 1L;
  static Class candidateFlagsClass;

  // Register the keyboard-specific flags with the base CandidateFlags type
  static
  {
    // The field initializers above run before this block because they precede it, so RAW, FUZZY
    // and SMOOTH are already non-null when registered.
    Object flagsClass = candidateFlagsClass;
    if (flagsClass == null)
    {
      flagsClass = loadClass("com.myscript.text.CandidateFlags");
      candidateFlagsClass = (Class)flagsClass;
    }
    register((Class)flagsClass, RAW);

    // The cache is reread before each register call; after the first load the null check fails and
    // no lookup repeats.
    flagsClass = candidateFlagsClass;

    if (flagsClass == null)
    {
      flagsClass = loadClass("com.myscript.text.CandidateFlags");
      candidateFlagsClass = (Class)flagsClass;
    }
    register((Class)flagsClass, FUZZY);

    flagsClass = candidateFlagsClass;

    if (flagsClass == null)
    {
      flagsClass = loadClass("com.myscript.text.CandidateFlags");
      candidateFlagsClass = (Class)flagsClass;
    }
    register((Class)flagsClass, SMOOTH);
  }

  private KeyboardCandidateFlags(int value)
  {
    super(value);
  }

  private KeyboardCandidateFlags(TypeSafeBitFlags flags)
  {
    super(flags);
  }

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
    }
  }
}
