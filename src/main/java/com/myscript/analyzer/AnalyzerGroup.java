package com.myscript.analyzer;

import com.myscript.engine.Engine;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.analyzer.IAnalyzerGroupInvoker;
import com.myscript.internal.engine.TypeSafeEnum;

/**
 * Final handle to a native analyzer group. Its elements are fetched on demand through a shared
 * invoker.
 */
public final class AnalyzerGroup extends AnalyzerElement
{
  /**
   * Loaded lazily by getType and cached. A racing first call stores the same Class, so the race is
   * harmless.
   */
  static Class analyzerGroupTypeClass;
  private static final IAnalyzerGroupInvoker iAnalyzerGroupInvoker = new IAnalyzerGroupInvoker();

  AnalyzerGroup(Engine engine, long reference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, reference);
  }

  // Resolves a class by name; a missing class is reported as NoClassDefFoundError.
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Access the sub-element at the specified position of the array.
   * The position should be greater or equal to zero, and strictly lesser than the
   * result of getElementCount() method.
   *
   * @param index Position of the sub-element
   * @return Sub-element at specified index
   * @throws IllegalStateException The group has been disposed
   * @throws IndexOutOfBoundsException The specified index is invalid
   * @throws LimitExceededException Maximum number of objects has been exceeded while creating new referenced objects
   */
  public final AnalyzerElement getElementAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
  {
    // The element's runtime subtype is decided by the invoker.
    return AnalyzerGroup.iAnalyzerGroupInvoker.getElementAt(this, index);
  }

  /**
   * Get the number of sub-elements of the analyzed group.
   *
   * @return Number of sub-elements of the analyzed group
   * @throws IllegalStateException The group has been disposed
   */
  public final int getElementCount() throws IllegalStateException
  {
    return AnalyzerGroup.iAnalyzerGroupInvoker.getElementCount(this);
  }

  /**
   * Get the type of the analyzed group.
   *
   * @return Type of the analyzed group
   * @throws IllegalStateException The group has been disposed
   */
  public final AnalyzerGroupType getType() throws IllegalStateException
  {
    int enumValue = AnalyzerGroup.iAnalyzerGroupInvoker.getType(this);
    // Maps the native int to AnalyzerGroupType and takes the first entry of the array that
    // TypeSafeEnum returns.
    Class enumClass = AnalyzerGroup.analyzerGroupTypeClass != null ? AnalyzerGroup.analyzerGroupTypeClass : (AnalyzerGroup.analyzerGroupTypeClass = com.myscript.analyzer.AnalyzerGroup.loadClass("com.myscript.analyzer.AnalyzerGroupType"));
    return (AnalyzerGroupType)TypeSafeEnum.valueOf(enumClass, enumValue)[0];
  }
}
