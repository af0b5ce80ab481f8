/*
 * Structure describing one tag update, with a 64-bit tagId and 32-bit action and flags, plus a
 * helper that builds typed arrays of it.
 */
package com.myscript.internal.ink;

import com.myscript.internal.engine.Structure;

public final class voInkUpdateTagInfo extends Structure
{
  /**
   * Cached lazily by newArray: the first call resolves the class by name and later calls reuse it.
   */
  static Class voInkUpdateTagInfoClass;

  public static final voInkUpdateTagInfo[] newArray(int length)
      throws IllegalArgumentException
  {
    if (voInkUpdateTagInfoClass == null)
    {
      voInkUpdateTagInfoClass = classForName("com.myscript.internal.ink.voInkUpdateTagInfo");
    }
    return (voInkUpdateTagInfo[]) newArray(voInkUpdateTagInfoClass, length);
  }

  /**
   * Turns a missing class into NoClassDefFoundError, keeping the ClassNotFoundException as its
   * cause.
   */
  static final Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      NoClassDefFoundError result = new NoClassDefFoundError();
      throw (NoClassDefFoundError) result.initCause(e);
    }
  }

  public final Structure.Int64 tagId = new Structure.Int64();

  public final Structure.Int32 action = new Structure.Int32();

  public final Structure.Int32 flags = new Structure.Int32();
}
