/*
 * Binds shape object type identifiers from VO_SHAPE_T to Java classes through EngineObjectFactory,
 * and shape error codes from VO_SHAPE_ERR to exception classes through ExceptionFactory, while
 * this class is initialized. Each step of the static block reads the matching cache field and
 * resolves the class by name with classForName when that field is null. It then stores the class
 * and registers it. Registrations run in source order and stop at the first class that cannot be
 * found.
 */
package com.myscript.internal.shape;

import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.ExceptionFactory;

public final class ServiceInitializer
{
  /**
   * One cache per registration: sixteen object type classes followed by two exception classes.
   * None has an initializer, so each is null until its step in the static block sets it.
   */
  static Class shapeModelClass;
  static Class shapeKnowledgeClass;
  static Class shapeRecognizerClass;
  static Class shapeBeautifierClass;
  static Class shapeDocumentClass;
  static Class shapePrimitiveClass;
  static Class shapeLineClass;
  static Class shapeDecoratedLineClass;
  static Class shapeEllipticArcClass;
  static Class shapeDecoratedEllipticArcClass;
  static Class shapeSegmentClass;
  static Class shapeCandidateClass;
  static Class shapeRecognizedClass;
  static Class shapeScratchOutClass;
  static Class shapeErasedClass;
  static Class shapeRejectedClass;
  static Class missingShapeKnowledgeExceptionClass;
  static Class unmatchedShapeSegmentExceptionClass;

  private ServiceInitializer() {}

  // Registers the shape engine object types and error codes with their Java classes.
  static
  {
    // engineId and cls are reused by every step, and each step overwrites both before registering.
    // A step added without reassigning one of them would register the previous step's identifier
    // or class.
    int engineId = VO_SHAPE_T.VO_ShapeModel.getValue();
    Class cls = shapeModelClass;
    if (cls == null)
    {
      // Class.forName also initializes ShapeModel, so its static initializer runs before the
      // registration that follows.
      cls = classForName("com.myscript.shape.ShapeModel");
      shapeModelClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeKnowledge.getValue();
    cls = shapeKnowledgeClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeKnowledge");
      shapeKnowledgeClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeRecognizer.getValue();
    cls = shapeRecognizerClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeRecognizer");
      shapeRecognizerClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeBeautifier.getValue();
    cls = shapeBeautifierClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeBeautifier");
      shapeBeautifierClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeDocument.getValue();
    cls = shapeDocumentClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeDocument");
      shapeDocumentClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapePrimitive.getValue();
    cls = shapePrimitiveClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapePrimitive");
      shapePrimitiveClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeLine.getValue();
    cls = shapeLineClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeLine");
      shapeLineClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeDecoratedLine.getValue();
    cls = shapeDecoratedLineClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeDecoratedLine");
      shapeDecoratedLineClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeEllipticArc.getValue();
    cls = shapeEllipticArcClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeEllipticArc");
      shapeEllipticArcClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeDecoratedEllipticArc.getValue();
    cls = shapeDecoratedEllipticArcClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeDecoratedEllipticArc");
      shapeDecoratedEllipticArcClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeSegment.getValue();
    cls = shapeSegmentClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeSegment");
      shapeSegmentClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeCandidate.getValue();
    cls = shapeCandidateClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeCandidate");
      shapeCandidateClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeRecognized.getValue();
    cls = shapeRecognizedClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeRecognized");
      shapeRecognizedClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeScratchOut.getValue();
    cls = shapeScratchOutClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeScratchOut");
      shapeScratchOutClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeErased.getValue();
    cls = shapeErasedClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeErased");
      shapeErasedClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_T.VO_ShapeRejected.getValue();
    cls = shapeRejectedClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.ShapeRejected");
      shapeRejectedClass = cls;
    }
    EngineObjectFactory.register(engineId, cls);
    
    // From here engineId holds error codes from VO_SHAPE_ERR rather than object type identifiers,
    // and the pairs go to ExceptionFactory.
    engineId = VO_SHAPE_ERR.VO_MISSING_SHAPE_KNOWLEDGE.getValue();
    cls = missingShapeKnowledgeExceptionClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.MissingShapeKnowledgeException");
      missingShapeKnowledgeExceptionClass = cls;
    }
    ExceptionFactory.register(engineId, cls);
    
    engineId = VO_SHAPE_ERR.VO_UNMATCHED_SHAPE_SEGMENT.getValue();
    cls = unmatchedShapeSegmentExceptionClass;
    if (cls == null)
    {
      cls = classForName("com.myscript.shape.UnmatchedShapeSegmentException");
      unmatchedShapeSegmentExceptionClass = cls;
    }
    ExceptionFactory.register(engineId, cls);
  }

  /**
   * Rethrows the checked ClassNotFoundException as an unchecked NoClassDefFoundError, with the
   * original exception as its cause, because the static block cannot throw checked exceptions.
   * Thrown from there, it reaches the first user of this class wrapped in
   * ExceptionInInitializerError.
   */
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException caught)
    {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(caught);
    }
  }

  /**
   * Empty by design: calling a static method forces class initialization, which runs the static
   * block once, and later calls do nothing.
   */
  public static final void initialize() {}
}
