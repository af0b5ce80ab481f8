/*
 * A native-layout structure holding a point as two Float32 coordinates, x then y, with a factory
 * that creates contiguous arrays of it.
 */
package com.myscript.internal.geometry;

import com.myscript.internal.engine.Structure;

public final class voPoint extends Structure
{
  // Cached class object, resolved on first use
  static Class voPointClass;

  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  public static final voPoint[] newArray(int count) throws IllegalArgumentException
  {
    // The class object is resolved by name once and cached in voPointClass; if the class cannot be
    // found, the lookup fails with NoClassDefFoundError.
    return (voPoint[])Structure.newArray(voPointClass != null ? voPointClass : (voPointClass = classForName("com.myscript.internal.geometry.voPoint")), count);
  }
  
  public final Float32 x = new Float32();
  public final Float32 y = new Float32();
}
