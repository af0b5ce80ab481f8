/*
 * Describes a native range of input items as a structure whose two nested locators mark its first
 * and last item, with a typed array factory for callers.
 */
package com.myscript.internal.text;

import com.myscript.internal.engine.Structure;

public final class voInputRangeElement extends Structure
{
  public final voInputItemLocator first = (voInputItemLocator)inner(new voInputItemLocator());
  public final voInputItemLocator last = (voInputItemLocator)inner(new voInputItemLocator());
  static Class voInputRangeElementClass;

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class becomes a NoClassDefFoundError that keeps the lookup failure as its cause.
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
    }
  }

  public static final voInputRangeElement[] newArray(int size)
  {
    // Lazily resolve and cache the class object
    Object elementClass = voInputRangeElementClass;
    // The Class is found by name once, kept in the static field, and then passed to
    // Structure.newArray to build size elements.
    if (elementClass == null)
    {
      elementClass = loadClass("com.myscript.internal.text.voInputRangeElement");
      voInputRangeElementClass = (Class)elementClass;
    }

    return (voInputRangeElement[])(Structure.newArray((Class)elementClass, size));
  }
}
