/*
 * Binds each ink object type identifier from VO_INK_T to its Java class through
 * EngineObjectFactory.register while this class is initialized. The static initializer resolves
 * each class by name with classForName, caches it in its matching field, and registers it in
 * source order.
 */
package com.myscript.internal.ink;

import com.myscript.internal.engine.EngineObjectFactory;

public final class ServiceInitializer
{
  private ServiceInitializer()
  {
  }

  // Calling this loads the class, which runs the registrations in the static initializer.
  public static final void initialize()
  {
  }

  /**
   * Package-private cache for the class registered under the same name below; like the other
   * fields, it is null until the static block fills it.
   */
  static Class inkStrokeFormatClass;


  static Class inkStrokeFormatBuilderClass;


  static Class inkStrokeClass;


  static Class inkStrokeBuilderClass;


  static Class inkClass;


  static Class inkIntervalsClass;


  static Class inkSegmentClass;


  static Class inkSelectionClass;


  static Class inkTagIteratorClass;


  static Class glyphClass;


  static Class arcPrimitiveClass;


  static Class linePrimitiveClass;

  /**
   * Twelve registrations, one per cache field. If any class name cannot be resolved, classForName
   * throws, the entries after it are skipped, and class initialization fails.
   */
  static
  {
    EngineObjectFactory.register(VO_INK_T.VO_InkStrokeFormat.getValue(), inkStrokeFormatClass != null ? inkStrokeFormatClass : (inkStrokeFormatClass = classForName("com.myscript.ink.InkStrokeFormat")));
    EngineObjectFactory.register(VO_INK_T.VO_InkStrokeFormatBuilder.getValue(), inkStrokeFormatBuilderClass != null ? inkStrokeFormatBuilderClass : (inkStrokeFormatBuilderClass = classForName("com.myscript.ink.InkStrokeFormatBuilder")));
    EngineObjectFactory.register(VO_INK_T.VO_InkStroke.getValue(), inkStrokeClass != null ? inkStrokeClass : (inkStrokeClass = classForName("com.myscript.ink.InkStroke")));
    EngineObjectFactory.register(VO_INK_T.VO_InkStrokeBuilder.getValue(), inkStrokeBuilderClass != null ? inkStrokeBuilderClass : (inkStrokeBuilderClass = classForName("com.myscript.ink.InkStrokeBuilder")));
    EngineObjectFactory.register(VO_INK_T.VO_Ink.getValue(), inkClass != null ? inkClass : (inkClass = classForName("com.myscript.ink.Ink")));
    EngineObjectFactory.register(VO_INK_T.VO_InkIntervals.getValue(), inkIntervalsClass != null ? inkIntervalsClass : (inkIntervalsClass = classForName("com.myscript.ink.InkIntervals")));
    EngineObjectFactory.register(VO_INK_T.VO_InkSegment.getValue(), inkSegmentClass != null ? inkSegmentClass : (inkSegmentClass = classForName("com.myscript.ink.InkSegment")));
    EngineObjectFactory.register(VO_INK_T.VO_InkSelection.getValue(), inkSelectionClass != null ? inkSelectionClass : (inkSelectionClass = classForName("com.myscript.ink.InkSelection")));
    EngineObjectFactory.register(VO_INK_T.VO_InkTagIterator.getValue(), inkTagIteratorClass != null ? inkTagIteratorClass : (inkTagIteratorClass = classForName("com.myscript.ink.InkTagIterator")));
    EngineObjectFactory.register(VO_INK_T.VO_Glyph.getValue(), glyphClass != null ? glyphClass : (glyphClass = classForName("com.myscript.ink.Glyph")));
    EngineObjectFactory.register(VO_INK_T.VO_ArcPrimitive.getValue(), arcPrimitiveClass != null ? arcPrimitiveClass : (arcPrimitiveClass = classForName("com.myscript.ink.ArcPrimitive")));
    EngineObjectFactory.register(VO_INK_T.VO_LinePrimitive.getValue(), linePrimitiveClass != null ? linePrimitiveClass : (linePrimitiveClass = classForName("com.myscript.ink.LinePrimitive")));
  }

  /**
   * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError so it can
   * be called from the static initializer. initCause returns the same error typed as Throwable,
   * which is why it is cast back before being thrown.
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
}
