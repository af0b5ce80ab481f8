package com.myscript.internal.shape;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.shape.MissingShapeKnowledgeException;
import com.myscript.shape.ShapeModel;

/**
 * Routes calls to the engine's native shape-recognizer interface, covering model enumeration and
 * per-model detection sensitivity.
 */
public final class IShapeRecognizerInvoker
{
  /**
   * Slot indices into the native interface. The getter and setter for sensitivity occupy adjacent
   * slots, and all must follow the native function order.
   */
  private static final int GET_MODEL_COUNT = 0;
  private static final int GET_MODEL_AT = 1;
  private static final int GET_MODEL_DETECTION_SENSITIVITY = 2;
  private static final int SET_MODEL_DETECTION_SENSITIVITY = 3;
  private static final int IFACE =
    VO_SHAPE_I.VO_IShapeRecognizer.getValue();

 /**
  * Returns the index-th model of the given shape recognizer.
  * <p>
  * A new model is created every time this function is called.<br>
  * The object should be manually managed once created.</p>
  *
  * @param target A shape recognizer holding at least one model
  * @param index The index of the model to be returned
  * @return The index-th model of the given shape recognizer
  * @throws NullPointerException If target is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  * @throws LimitExceededException If the operation causes one of the engine limits to be exceeded.
  *                                Please check the message string for details on the exceeded limit.
  * @throws IndexOutOfBoundsException If index is out of bounds
  * @throws MissingShapeKnowledgeException if there is not enough knowledge to complete the operation
  */
  public final ShapeModel getModelAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException, MissingShapeKnowledgeException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");
    // The native index field is UInt32, so a negative value is stopped here rather than passed on
    // as a large unsigned number.
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    Engine engine = target.getEngine();
    long nativeEngine = engine.getNativeReference();
    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetModelAtParameters parameters = new GetModelAtParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.index.set(index);
    long nativeShapeModel = Library.invokePointerInterfaceFunction(nativeEngine, nativeInterface, GET_MODEL_AT, parameters);
    // A zero pointer marks failure.
    if (0  == nativeShapeModel)
    {
      Library.getError(nativeEngine);
    }
    // Checked only when assertions are enabled. Creation below always uses the model type
    // constant.
    assert VO_SHAPE_T.VO_ShapeModel.getValue() == Library.getType(nativeEngine, nativeShapeModel);
    return (ShapeModel)EngineObjectFactory.create(engine, VO_SHAPE_T.VO_ShapeModel.getValue(), nativeShapeModel);
  }

 /**
  * Returns the number of models of the given shape recognizer.
  *
  * @param target A shape recognizer holding at least one model
  * @return The number of models
  * @throws NullPointerException If target is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  * @throws MissingShapeKnowledgeException if there is no knowledge set yet
  */
  public final int getModelCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException, MissingShapeKnowledgeException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");

    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetModelCountParameters parameters = new GetModelCountParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    int result = Library.invokeIntInterfaceFunction(nativeEngine, nativeInterface, GET_MODEL_COUNT, parameters);
    // -1 marks failure, for example when no knowledge has been set yet.
    if (-1  == result)
    {
      Library.getError(nativeEngine);
    }
    return result;
  }

 /**
  * Returns the model detection sensitivity of the provided recognizer.
  *
  * @param target A shape recognizer holding at least one model
  * @param model A shape model
  * @return The model detection sensitivity in [0.0, 1.0]
  * @throws NullPointerException If target or model is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  * @throws IllegalArgumentException If the model does not belong to the same engine as the recognizer.
  * @throws InvalidObjectException If model is invalid. Invalid model is the result of at least one previous error
  * @throws MissingShapeKnowledgeException if there is not enough knowledge to complete the operation
  */
  public final float getModelDetectionSensitivity(EngineObject target, ShapeModel model)
    throws NullPointerException, IllegalStateException, InvalidOperationException, InvalidObjectException, IllegalArgumentException, MissingShapeKnowledgeException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");
    if (null == model)
      throw new NullPointerException("invalid model: null is not allowed");

    // The model's native reference is only meaningful inside the engine that owns it. Both objects
    // are therefore checked against the same engine before any reference is read.
    Library.checkEngine(target, model);
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long nativeModel = model.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetModelDetectionSensitivityParameters parameters = new GetModelDetectionSensitivityParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.model.set(nativeModel);
    float result = Library.invokeFloatInterfaceFunction(nativeEngine, nativeInterface, GET_MODEL_DETECTION_SENSITIVITY, parameters);
    // Valid sensitivity lies in [0.0, 1.0], so a negative result marks failure.
    if (result < 0.0f)
    {
      Library.getError(nativeEngine);
    }
    return result;
  }

 /**
  * Sets the model detection sensitivity of the provided recognizer.
  *
  * @param target A shape recognizer holding at least one model
  * @param model A shape model
  * @param sensitivity The new model detection sensitivity in [0.0, 1.0]
  * @throws NullPointerException If target or model is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws IllegalArgumentException If sensitivity is out of range or the shape model does not belong
  *                                  to the same engine as the recognizer.
  * @throws InvalidObjectException If model is invalid. Invalid model is the result of at least one previous error
  * @throws MissingShapeKnowledgeException if there is not enough knowledge to complete the operation
  */
  public final void setModelDetectionSensitivity(EngineObject target, ShapeModel model, float sensitivity)
    throws NullPointerException, IllegalStateException, InvalidObjectException, IllegalArgumentException, MissingShapeKnowledgeException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");
    if (null == model)
      throw new NullPointerException("invalid model: null is not allowed");
    // The range is enforced here, inclusive at both ends. Both 0.0f and 1.0f are accepted, and
    // out-of-range values never reach the engine.
    if (sensitivity < 0.0f || sensitivity > 1.0f)
      throw new IllegalArgumentException("invalid sensitivity: must lie in the 0.0f ... 1.0f range");

    // As with the getter, the engine match is verified before references are mixed in one native
    // call.
    Library.checkEngine(target, model);
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long nativeModel = model.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    SetModelDetectionSensitivityParameters parameters = new SetModelDetectionSensitivityParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.model.set(nativeModel);
    parameters.sensitivity.set(sensitivity);
    // A false result marks failure.
    if (!Library.invokeBooleanInterfaceFunction(nativeEngine, nativeInterface, SET_MODEL_DETECTION_SENSITIVITY, parameters))
    {
      Library.getError(nativeEngine);
    }
  }

  /**
   * Fields follow the native parameter order, with the sensitivity passed as a float32 value.
   */
  private static final class SetModelDetectionSensitivityParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer model = new OpaquePointer();
    final Float32 sensitivity = new Float32();
  }

  private static final class GetModelDetectionSensitivityParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer model = new OpaquePointer();
  }

  /**
   * The index is carried as UInt32, which is why negative values are rejected before this list is
   * filled.
   */
  private static final class GetModelAtParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final UInt32 index = new UInt32();
  }

  private static final class GetModelCountParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }
}
