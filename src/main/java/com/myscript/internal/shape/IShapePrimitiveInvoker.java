package com.myscript.internal.shape;

import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidOperationException;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;

/**
 * Routes each call to the engine's native shape-primitive interface. Every method re-fetches that
 * interface for the given target and invokes one function slot by index.
 */
public final class IShapePrimitiveInvoker
{
  /**
   * These slot indices select functions inside the native interface, so they must stay in step
   * with its function order. Renumbering one calls a different native function with the wrong
   * parameter list.
   */
  private static final int GET_POINTS = 0;
  private static final int GET_INK_RANGE_COUNT = 1;
  private static final int GET_INK_RANGE_AT = 2;
  private static final int IFACE =
    VO_SHAPE_I.VO_IShapePrimitive.getValue();

 /**
  * Retrieves the index-th ink range attached to the given primitive.
  * <p>
  * <b>Note</b>:<br>
  * The function returns a copy of the underlying ink range.<br>
  * The internal array is therefore preserved from alteration.
  * </p>
  *
  * @param target A shape primitive containing one or more ink ranges
  * @param index The index of the ink range to be returned
  * @return A voShapeInkRange structure
  * @throws NullPointerException If target is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  * @throws IndexOutOfBoundsException If index is out of bounds or no ink range is attached to the target
  */
  public final voShapeInkRange getInkRangeAt(EngineObject target, int index)
    throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");
    // The native index field is unsigned (UInt32), so a negative value would arrive as a huge
    // index. It is rejected here before any native call.
    if (index < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetInkRangeAtParameters parameters = new GetInkRangeAtParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.index.set(index);
    // The native function fills this Java-side structure through the pointer set below. Because
    // the caller receives this fresh object, later changes to it do not reach the primitive.
    voShapeInkRange range = new voShapeInkRange();
    parameters.range.set(range);
    // A false result signals failure, and the engine's error is then passed to Library.getError.
    if (!Library.invokeBooleanInterfaceFunction(nativeEngine, nativeInterface, GET_INK_RANGE_AT, parameters))
    {
      Library.getError(nativeEngine);
    }
    return range;
  }

 /**
  * Returns the number of ink ranges attached to the given primitive.
  * <p><b>Note</b>: This number can be zero.</p>
  *
  * @param target A shape primitive containing one or more ink ranges
  * @return The number of ink ranges attached to target
  * @throws NullPointerException If target is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  */
  public final int getInkRangeCount(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");

    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetInkRangeCountParameters parameters = new GetInkRangeCountParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    int result = Library.invokeIntInterfaceFunction(nativeEngine, nativeInterface, GET_INK_RANGE_COUNT, parameters);
    // -1 is the native failure marker. Zero is a legitimate count, since a primitive may carry no
    // ink range.
    if (-1  == result)
    {
      Library.getError(nativeEngine);
    }
    return result;
  }

 /**
  * Returns the points of the given primitive as an array of float.<p>
  * The array contains both x and y coordinates:<br>
  * x and y coordinates of the first point, x and y coordinates of the second point, etc.</p>
  * <p>
  * To retrieve separately only the x or y coordinates, use {@link IShapePrimitiveInvoker#getPointsX(EngineObject)}
  * or {@link IShapePrimitiveInvoker#getPointsY(EngineObject)} respectively.</p>
  * <b>Note</b>: The function returns a copy of the underlying array.<br>
  * The internal array is therefore preserved from alteration.
  *
  * @param target A shape primitive
  * @return An array containing the points
  * @throws NullPointerException If target is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  */
  public final float[] getPointsXY(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");

    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetPointsParameters parameters = new GetPointsParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    com.myscript.internal.engine.UInt32 count = new com.myscript.internal.engine.UInt32();
    parameters.pointCount.set(count);
    if (!Library.invokeBooleanInterfaceFunction(nativeEngine, nativeInterface, GET_POINTS, parameters))
    {
      Library.getError(nativeEngine);
    }
    // Room for interleaved pairs, two Float32 values per point. Example: a count of 3 gives 6
    // slots, laid out x0 y0 x1 y1 x2 y2.
    com.myscript.internal.engine.Float32[] array = com.myscript.internal.engine.Float32.newArray((int)count.get() * 2);
    parameters.x.set(array[0]);
    // A stride of 8 bytes skips one 4-byte float after each write. X values land in the even slots
    // starting at array[0], and y values in the odd slots starting at array[1].
    parameters.xByteStride.set(8);
    parameters.y.set(array[1]);
    parameters.yByteStride.set(8);
    if (!Library.invokeBooleanInterfaceFunction(nativeEngine, nativeInterface, GET_POINTS, parameters))
    {
      Library.getError(nativeEngine);
    }
    // The values are copied into a plain float array, so the result has no link to the Float32
    // buffer used for the native call.
    float[] points = new float[array.length];
    for (int i = 0; i < array.length; ++i)
    {
      points[i] = array[i].get();
    }
    return points;
  }

 /**
  * Returns the x coordinates of the points of the given primitive as an array of float (see {@link IShapePrimitiveInvoker#getPointsXY(EngineObject)}).
  * <p><b>Note</b>: The function returns a copy of the underlying array.<br>
  * The internal array is therefore preserved from alteration.</p>
  *
  * @param target A shape primitive
  * @return An array containing the x coordinates of the points
  * @throws NullPointerException If target is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  */
  public final float[] getPointsX(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");

    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetPointsParameters parameters = new GetPointsParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    com.myscript.internal.engine.UInt32 count = new com.myscript.internal.engine.UInt32();
    parameters.pointCount.set(count);
    if (!Library.invokeBooleanInterfaceFunction(nativeEngine, nativeInterface, GET_POINTS, parameters))
    {
      Library.getError(nativeEngine);
    }
    // One slot per point, because only x coordinates are requested and y stays unset.
    com.myscript.internal.engine.Float32[] array = com.myscript.internal.engine.Float32.newArray((int)count.get());
    parameters.x.set(array[0]);
    // A 4-byte stride, one float32, packs the x values next to each other.
    parameters.xByteStride.set(4);
    if (!Library.invokeBooleanInterfaceFunction(nativeEngine, nativeInterface, GET_POINTS, parameters))
    {
      Library.getError(nativeEngine);
    }
    float[] x = new float[array.length];
    for (int i = 0; i < array.length; ++i)
    {
      x[i] = array[i].get();
    }
    return x;
  }

 /**
  * Returns the y coordinates of the points of the given primitive as an array of float (see {@link IShapePrimitiveInvoker#getPointsXY(EngineObject)}).
  * <p>
  * <b>Note</b>: The function returns a copy of the underlying array.<br>
  * The internal array is therefore preserved from alteration.
  * </p>
  * @param target A shape primitive
  * @return An array containing the y coordinates of the points
  * @throws NullPointerException If target is null
  * @throws IllegalStateException If the underlying engine is not a reference engine
  * @throws InvalidOperationException If the operation is not supported by the target
  */
  public final float[] getPointsY(EngineObject target)
    throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (null == target)
      throw new NullPointerException("invalid target: null is not allowed");

    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();

    long nativeInterface = Library.getInterface(nativeEngine, nativeTarget, IFACE);
    GetPointsParameters parameters = new GetPointsParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    com.myscript.internal.engine.UInt32 count = new com.myscript.internal.engine.UInt32();
    parameters.pointCount.set(count);
    if (!Library.invokeBooleanInterfaceFunction(nativeEngine, nativeInterface, GET_POINTS, parameters))
    {
      Library.getError(nativeEngine);
    }
    // One slot per point, because only y coordinates are requested and x stays unset.
    com.myscript.internal.engine.Float32[] array = com.myscript.internal.engine.Float32.newArray((int)count.get());
    parameters.y.set(array[0]);
    // A 4-byte stride packs the y values next to each other, starting at array[0].
    parameters.yByteStride.set(4);
    if (!Library.invokeBooleanInterfaceFunction(nativeEngine, nativeInterface, GET_POINTS, parameters))
    {
      Library.getError(nativeEngine);
    }
    float[] y = new float[array.length];
    for (int i = 0; i < array.length; ++i)
    {
      y[i] = array[i].get();
    }
    return y;
  }

  /**
   * Field declaration order mirrors the native parameter layout of the points function. Keep the
   * two in step when editing.
   */
  private static final class GetPointsParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer x = new Pointer();
    /**
     * Byte distance between consecutive written coordinates. The get methods use 8 for interleaved
     * output and 4 for a single axis.
     */
    final OpaquePointer xByteStride = new OpaquePointer();
    final Pointer y = new Pointer();
    final OpaquePointer yByteStride = new OpaquePointer();
    final Pointer pointCount = new Pointer();
  }

  private static final class GetInkRangeCountParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  private static final class GetInkRangeAtParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final UInt32 index = new UInt32();
    final Pointer range = new Pointer();
  }
}
