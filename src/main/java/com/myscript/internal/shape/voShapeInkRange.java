/*
 * Holds one stroke number with a first and last point value, and builds arrays of this record
 * through Structure.newArray, looking up its own Class by name the first time.
 */
package com.myscript.internal.shape;

import com.myscript.internal.engine.Structure;

public final class voShapeInkRange extends Structure
{
  /**
   * Stays null until the first newArray call fills it, then is reused.
   */
  static Class voShapeInkRangeClass;
  public final Int32 stroke = new Int32();
  public final Float32 firstPoint = new Float32();
  public final Float32 lastPoint = new Float32();

  public static final voShapeInkRange[] newArray(int elementCount)
  {
    Class cls = voShapeInkRangeClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.internal.shape.voShapeInkRange");
      voShapeInkRangeClass = cls;
    }
    return (voShapeInkRange[])Structure.newArray(cls, elementCount);
  }

  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException caught)
    {
      // Turns the checked exception into an unchecked error so callers need not declare it,
      // keeping the original as the cause.
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(caught);
    }
  }
}
