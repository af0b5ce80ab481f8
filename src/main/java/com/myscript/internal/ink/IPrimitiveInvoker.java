/*
 * Forwards queries about an ink primitive to the native engine through its VO_IPrimitive
 * interface. Each public method reads the engine and target native references from the
 * EngineObject, looks up the interface on the target, fills a ParameterList subclass with the
 * call's arguments, and invokes the function slot picked by one of the index constants. Boolean
 * calls signal failure with false and int calls with -1, and either case leads to Library.getError
 * on the engine. No state is kept between calls, so the interface is looked up again every time.
 */
package com.myscript.internal.ink;

import com.myscript.engine.EngineObject;
import com.myscript.internal.engine.Float32;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.Structure;

public final class IPrimitiveInvoker
{
  private static final int IFACE = VO_INK_I.VO_IPrimitive.getValue();

  /**
   * Slot indices within VO_IPrimitive, 0 to 4, passed as the function number to the invoke calls;
   * the value, not the order of the methods below, picks the native function.
   */
  private static final int GET_DATA = 0;

  private static final int GET_FIRST_DECORATION = 1;

  private static final int GET_FIRST_TANGENT_ANGLE = 2;

  private static final int GET_LAST_DECORATION = 3;

  private static final int GET_LAST_TANGENT_ANGLE = 4;

  private static final class GetDataParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final Pointer       data    = new Pointer();
    /**
     * Set from data.getSize() in getData, so the size of the caller's Structure travels alongside
     * the pointer to it.
     */
    final OpaquePointer sizeOfData = new OpaquePointer();

  }

  /**
   * Fills the caller's Structure in place and returns nothing, so the caller reads the result from
   * data after the call returns.
   */
  public final void getData(EngineObject target, Structure data)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    GetDataParameters parameters = new GetDataParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.data.set(data);
    parameters.sizeOfData.set(data.getSize());

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_DATA, parameters))
    {
      Library.getError(engine);
    }
  }

  private static final class GetDecorationParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
  }

  public final int getFirstDecoration(EngineObject target)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    GetDecorationParameters parameters = new GetDecorationParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);

    // -1 marks failure and triggers getError; any other value is passed back unchanged as the
    // decoration.
    int decoration = Library.invokeIntInterfaceFunction(engine, iface, GET_FIRST_DECORATION, parameters);
    if (decoration == -1)
    {
      Library.getError(engine);
    }
    return decoration;
  }

  private static final class GetTangentAngleParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final Pointer       angle   = new Pointer();

  }

  public final float getFirstTangentAngle(EngineObject target)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    // The Float32 acts as an out-parameter: it is handed to the engine through the Pointer field,
    // and its value is read back with angle.get() after the call.
    Float32 angle = new Float32();
    GetTangentAngleParameters parameters = new GetTangentAngleParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.angle.set(angle);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_FIRST_TANGENT_ANGLE, parameters))
    {
      Library.getError(engine);
    }
    return angle.get();
  }

  /**
   * Same steps as getFirstDecoration, sharing GetDecorationParameters, but invoking slot
   * GET_LAST_DECORATION.
   */
  public final int getLastDecoration(EngineObject target)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    GetDecorationParameters parameters = new GetDecorationParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);

    int decoration = Library.invokeIntInterfaceFunction(engine, iface, GET_LAST_DECORATION, parameters);
    if (decoration == -1)
    {
      Library.getError(engine);
    }
    return decoration;
  }

  /**
   * Mirror of getFirstTangentAngle that invokes slot GET_LAST_TANGENT_ANGLE with the same
   * out-parameter pattern.
   */
  public final float getLastTangentAngle(EngineObject target)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    Float32 angle = new Float32();
    GetTangentAngleParameters parameters = new GetTangentAngleParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.angle.set(angle);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_LAST_TANGENT_ANGLE, parameters))
    {
      Library.getError(engine);
    }
    return angle.get();
  }
}
