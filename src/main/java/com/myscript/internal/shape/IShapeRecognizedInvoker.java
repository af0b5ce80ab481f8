package com.myscript.internal.shape;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.shape.ShapeModel;
import com.myscript.shape.ShapePrimitive;

/**
 * Routes calls to the engine's native recognized-shape interface for the given target, one
 * function slot per method.
 */
public final class IShapeRecognizedInvoker
{
  /**
   * Slot indices into the native interface. Their order must match its function order.
   */
  private static final int GET_MODEL = 0;
  private static final int GET_RESEMBLANCE_SCORE = 1;
  private static final int GET_NORMALIZED_RECOGNITION_SCORE = 2;
  private static final int GET_PRIMITIVE_COUNT = 3;
  private static final int GET_PRIMITIVE_AT = 4;
  private static final int IFACE =
    VO_SHAPE_I.VO_IShapeRecognized.getValue();

 /**
  * Returns the model associated with the given recognized shape.
  *
  * @param target A shape recognized object
  * @return A shape model
  * @throws NullPointerException If target is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  * @throws LimitExceededException If the operation causes one of the engine limits to be exceeded.
  *                                Please check the message string for details on the exceeded limit.
  */
  public final ShapeModel getModel(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");

    // The Engine object itself is kept, not just its native reference, because the factory needs
    // it to wrap the returned model.
    Engine engine = target.getEngine();
    long nativeEngine = engine.getNativeReference();
    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    // A zero pointer is the failure marker for pointer-returning functions.
    long nativeModel = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, GET_MODEL, parameters);
    if (0  == nativeModel)
    {
      Library.getError(nativeEngine);
    }
    // This check runs only with assertions enabled. The factory below is given the model type
    // constant directly, not the type reported by the engine.
    assert VO_SHAPE_T.VO_ShapeModel.getValue() == Library.getType(nativeEngine, nativeModel);
    return (ShapeModel)EngineObjectFactory.create(engine, VO_SHAPE_T.VO_ShapeModel.getValue(), nativeModel);
  }

 /**
  * Returns the normalized recognition score of the given recognized shape in [0.0, +inf).
  *
  * @param target A shape recognized object
  * @return The normalized recognition score in [0.0, +inf)
  * @throws NullPointerException If target is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  */
  public final float getNormalizedRecognitionScore(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");

    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    float result = Library.invokeFloatInterfaceFunction(nativeEngine, nativeInterface, GET_NORMALIZED_RECOGNITION_SCORE, parameters);
    // Valid scores start at 0.0, so any negative value can serve as the native failure marker.
    if (result < 0.0f)
    {
      Library.getError(nativeEngine);
    }
    return result;
  }

 /**
  * Returns the index-th primitive attached to the given recognized shape.
  * <p>
  * A new primitive is created every time this function is called. The object
  * should be manually managed once created.
  *
  * @param target A recognized shape
  * @param index The index of the primitive to be returned
  * @return A shape primitive
  * @throws NullPointerException If target is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  * @throws LimitExceededException If the operation causes one of the engine limits to be exceeded.
  *                                Please check the message string for details on the exceeded limit.
  * @throws IndexOutOfBoundsException If index is out of bounds
  */
  public final ShapePrimitive getPrimitiveAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");
    // Negative indices are refused before reaching the native call.
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    Engine engine = target.getEngine();
    long nativeEngine = engine.getNativeReference();
    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetPrimitiveAtParameters parameters = new GetPrimitiveAtParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.index.set(index);
    long nativeShapePrimitive = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, GET_PRIMITIVE_AT, parameters);
    if (0  == nativeShapePrimitive)
    {
      Library.getError(nativeEngine);
    }
    // The concrete type is read from the engine for each returned object, not fixed to one
    // constant. The factory then builds the matching wrapper, which is cast to ShapePrimitive.
    return (ShapePrimitive)EngineObjectFactory.create(engine, Library.getType(nativeEngine, nativeShapePrimitive), nativeShapePrimitive);
  }

 /**
  * Returns the number of primitives attached to the given recognized shape.
  *
  * @param target A recognized shape
  * @return The number of primitives
  * @throws NullPointerException If target is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  */
  public final int getPrimitiveCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");

    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    int result = Library.invokeIntInterfaceFunction(nativeEngine, nativeInterface, GET_PRIMITIVE_COUNT, parameters);
    // -1 marks failure. Zero primitives is a valid answer.
    if (-1  == result)
    {
      Library.getError(nativeEngine);
    }
    return result;
  }

 /**
  * Returns the resemblance score of the given recognized shape.
  *
  * @param target A shape recognized object
  * @return The resemblance score
  * @throws NullPointerException If target is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  */
  public final float getResemblanceScore(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");

    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetParameters parameters = new GetParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    float result = Library.invokeFloatInterfaceFunction(nativeEngine, nativeInterface, GET_RESEMBLANCE_SCORE, parameters);
    // A negative result marks failure, as with the normalized score.
    if (result < 0.0f)
    {
      Library.getError(nativeEngine);
    }
    return result;
  }

  /**
   * Public type with a package-private constructor, so instances can only be built inside this
   * package. Fields follow the native parameter order, with the index as a signed Int32.
   */
  public static final class GetPrimitiveAtParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 index = new Int32();

    GetPrimitiveAtParameters() {}
  }

  /**
   * Shared by every function here that needs only the engine and the target.
   */
  public static final class GetParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();

    GetParameters() {}
  }
}
