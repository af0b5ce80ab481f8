package com.myscript.internal.ink;

import static com.myscript.internal.engine.Library.getError;
import static com.myscript.internal.engine.Library.getInterface;
import static com.myscript.internal.engine.Library.invokeBooleanInterfaceFunction;
import static com.myscript.internal.engine.Library.invokeIntInterfaceFunction;
import static com.myscript.internal.engine.Library.invokeLongInterfaceFunction;
import static com.myscript.internal.engine.Library.invokePointerInterfaceFunction;

import com.myscript.engine.EngineObject;
import com.myscript.geometry.Point;
import com.myscript.internal.engine.Float32;
import com.myscript.internal.engine.Int32;
import com.myscript.internal.engine.Int64;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.geometry.voPoint;

/**
 * Forwards IInkStroke calls on an engine object to the native library. It holds no state: every
 * method works out the engine, the target and the interface again from its target argument.
 */
final public class IInkStrokeInvoker {

  private static final int IFACE = VO_INK_I.VO_IInkStroke.getValue();

  /**
   * Function indices in the native IInkStroke interface. They are not consecutive, so each value
   * has to match the native function table and must not be renumbered.
   */
  private static final int GET_FORMAT = 0;
  private static final int GET_TIMESTAMP = 1;
  private static final int IS_FIRST_POINT_INCLUDED = 2;
  private static final int IS_LAST_POINT_INCLUDED = 3;
  private static final int IS_FIRST_POINT_PEN_DOWN = 4;
  private static final int IS_LAST_POINT_PEN_UP = 5;
  private static final int GET_SAMPLE_COUNT = 6;
  private static final int GET_POINTS = 9;
  private static final int GET_VALUES_AS_FLOAT = 12;
  private static final int GET_VALUES_AS_INT32 = 15;
  private static final int GET_VALUES_AS_INT64 = 18;

  public IInkStrokeInvoker() {

  }  


  /**
   * Get the native reference to the format of this stroke.
   */
  public final long getFormat(EngineObject target) {
	    long nativeEngine = target.getEngine().getNativeReference();
	    long nativeTarget = target.getNativeReference();
	    long iface = getInterface(nativeEngine, nativeTarget, IFACE);

	    DefaultParameters parameters = new DefaultParameters();
	    parameters.engine.set(nativeEngine);
	    parameters.target.set(nativeTarget);
	    
	    // A result of 0 is taken as failure. The engine error is then fetched, and 0 is still
	    // returned if getError returns.
	    long rc = invokePointerInterfaceFunction(nativeEngine, iface, GET_FORMAT, parameters);
	    if (rc == 0)
	    {
	      getError(nativeEngine);
	    }
	    return rc;
  }
  
    /**
   * Copy the coordinates of the points from the Points array to the coordinate
   * arrays
   * @param target   the engine object. Couldn't be null
   * @param first    the first point to copy
   * @param count    the number of points to copy
   * @param x        the array to receive point x-coordinates
   * @param xOffset  the array offset to copy x-coordinates
   * @param xStride  the array stride to copy x-coordinates
   * @param y        the array to receive point y-coordinates
   * @param yOffset  the array offset to copy y-coordinates
   * @param yStride  the array stride to copy y-coordinates
   */
  public final void getPoints(EngineObject target,
                              int           first,
                              int           count,
                              float[]       x,
                              int           xOffset,
                              int           xStride,
                              float[]       y,
                              int           yOffset,
                              int           yStride) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface        = getInterface(nativeEngine, nativeTarget, IFACE);

    // A temporary buffer of count points that the engine fills and the loop below reads back.
    // points[0] is passed as the start of the buffer, so count must be at least 1.
    voPoint[] points = voPoint.newArray(count);
    
    GetPointsParameters parameters = new GetPointsParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.sampleOffset.set(first);
    parameters.sampleCount.set(count);
    parameters.points.set(points[0]);
    
    if (!invokeBooleanInterfaceFunction(nativeEngine, iface, GET_POINTS, parameters))
    {
      getError(nativeEngine);
    }
    // The destination index is offset + i * stride. For example, xOffset 0, yOffset 1 and both
    // strides 2 fill a single array as x0, y0, x1, y1. Each array needs at least offset + (count -
    // 1) * stride + 1 elements.
    for (int i = 0 ; i < count ; i++)
    {
      x[xOffset + i * xStride] = points[i].x.get();
      y[yOffset + i * yStride] = points[i].y.get();
    }
  }
  
    /**
   * Copy the coordinates of the points from the Points array to the coordinate
   * arrays
   * @param target   the engine object. Couldn't be null
   * @param first    the first point to copy
   * @param count    the number of points to copy
   * @param array    the array of instantiated points to fill
   */
  public final void getPoints(EngineObject target,
                              int           first,
                              int           count,
                              Point[]       array) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface        = getInterface(nativeEngine, nativeTarget, IFACE);

    // A temporary buffer of count points that the engine fills. points[0] is passed as its start,
    // so count must be at least 1.
    voPoint[] points = voPoint.newArray(count);
    
    GetPointsParameters parameters = new GetPointsParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.sampleOffset.set(first);
    parameters.sampleCount.set(count);
    parameters.points.set(points[0]);
    
    if (!invokeBooleanInterfaceFunction(nativeEngine, iface, GET_POINTS, parameters))
    {
      getError(nativeEngine);
    }
    for (int i = 0 ; i < count ; i++)
    {
    	// Points already in array are updated in place and only null slots get a new Point. The
    	// array must hold at least count entries, and it may be partly prefilled.
    	if (array[i] == null)
    		array[i] = new Point(points[i].x.get(), points[i].y.get());
    	else
    	{
    		array[i].x = points[i].x.get();
    		array[i].y = points[i].y.get();
    	}
    }
  }
  

  /**
   * Get the number of points in this stroke
   */
  public final int getSampleCount(EngineObject target) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface = getInterface(nativeEngine, nativeTarget, IFACE);

    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    int rc = invokeIntInterfaceFunction(nativeEngine, iface, GET_SAMPLE_COUNT, parameters);
    // -1 signals failure. The value is returned unchanged, so callers can still see -1.
    if (rc == -1)
    {
      getError(nativeEngine);
    }
    return rc;
  }

  /**
   * Get the timestamp of this stroke
   */
  public final long getTimestamp(EngineObject target) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface = getInterface(nativeEngine, nativeTarget, IFACE);

    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    long rc = invokeLongInterfaceFunction(nativeEngine, iface, GET_TIMESTAMP, parameters);
    // -1 signals failure. The value is returned unchanged after getError.
    if (rc == -1)
    {
      getError(nativeEngine);
    }
    return rc;
  }

  /**
   * Get an array of float values associated with the points of this stroke.
   *
   * @param target   the engine object
   *
   * @param channel  the channel index
   *
   * @param first    the first value to copy
   *
   * @param count    the number of values to copy
   *
   * @param dst      the array to receive the values
   *
   * @param offset   the offset in the array to start to copy the values
   *
   * @param stride   the value stride in the destination array
   *
   */
  public final void getValuesAsFloat(EngineObject target,
                                     int           channel,
                                     int           first, 
                                     int           count,
                                     float[]       dst, 
                                     int           offset, 
                                     int           stride) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface        = getInterface(nativeEngine, nativeTarget, IFACE);

    // The engine writes count floats into this buffer; they are then copied into dst.
    Float32[] value32 = Float32.newArray(count);
    
    GetValuesParameters parameters = new GetValuesParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.channelIndex.set(channel);
    parameters.sampleOffset.set(first);
    parameters.sampleCount.set(count);
    parameters.firstValue.set(value32[0]);
    // A byte stride of 4 is the size of one Float32, so the engine writes the values back to back
    // into value32.
    parameters.byteStride.set(4);
    
    if (!invokeBooleanInterfaceFunction(nativeEngine, iface, GET_VALUES_AS_FLOAT, parameters))
    {
      getError(nativeEngine);
    }

    // For example, offset 2, stride 3 and count 2 write dst[2] and dst[5]. dst needs at least
    // offset + (count - 1) * stride + 1 elements.
    for (int i = 0 ; i < count ; i++)
    {
      dst[offset + i * stride] = value32[i].get();
    }
  }

  /**
   * Get an array of integer values associated with the points of this stroke.
   *
   * @param target   the engine object
   *
   * @param channel  the channel index
   *
   * @param first    the first value to copy
   *
   * @param count    the number of values to copy
   *
   * @param dst      the array to receive the values
   *
   * @param offset   the offset in the array to start to copy the values
   *
   * @param stride   the value stride in the destination array
   *
   */
  public final void getValuesAsInt32(EngineObject target,
                                     int           channel,
                                     int           first,
                                     int           count,
                                     int[]         dst,
                                     int           offset,
                                     int           stride) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface        = getInterface(nativeEngine, nativeTarget, IFACE);

    Int32[] value32 = Int32.newArray(count);
    
    GetValuesParameters parameters = new GetValuesParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.channelIndex.set(channel);
    parameters.sampleOffset.set(first);
    parameters.sampleCount.set(count);
    parameters.firstValue.set(value32[0]);
    // A byte stride of 4 is the size of one Int32, so the values land back to back in value32.
    // count must be at least 1 because value32[0] is passed.
    parameters.byteStride.set(4);
    
    if (!invokeBooleanInterfaceFunction(nativeEngine, iface, GET_VALUES_AS_INT32, parameters))
    {
      getError(nativeEngine);
    }

    // Same index rule as the float variant: offset + i * stride for each value.
    for (int i = 0 ; i < count ; i++)
    {
      dst[offset + i * stride] = value32[i].get();
    }
  }

  /**
   * Get an array of long values associated with the points of this stroke.
   *
   * @param target   the engine object
   *
   * @param channel  the channel index
   *
   * @param first    the first value to copy
   *
   * @param count    the number of values to copy
   *
   * @param dst      the array to receive the values
   *
   * @param offset   the offset in the array to start to copy the values
   *
   * @param stride   the value stride in the destination array
   *
   */
  public final void getValuesAsInt64(EngineObject target,
                                     int           channel,
                                     int           first, 
                                     int           count,
                                     long[]        dst,
                                     int           offset, 
                                     int           stride) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface        = getInterface(nativeEngine, nativeTarget, IFACE);

    Int64[] value64 = Int64.newArray(count);
    
    GetValuesParameters parameters = new GetValuesParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    parameters.channelIndex.set(channel);
    parameters.sampleOffset.set(first);
    parameters.sampleCount.set(count);
    parameters.firstValue.set(value64[0]);
    // A byte stride of 8 is the size of one Int64, so the values land back to back in value64.
    // count must be at least 1 because value64[0] is passed.
    parameters.byteStride.set(8);
    
    if (!invokeBooleanInterfaceFunction(nativeEngine, iface, GET_VALUES_AS_INT64, parameters))
    {
      getError(nativeEngine);
    }
    
    for (int i = 0 ; i < count ; i++)
    {
      dst[offset + i * stride] = value64[i].get();
    }
  }

  /**
   * Indicate whether the first point of this stroke is de-facto a part of this 
   * stroke.
   *
   * @return true if the first point of this stroke is included in this stroke, or 
   * false otherwise.
   */
  public final boolean isFirstPointIncluded(EngineObject target) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface = getInterface(nativeEngine, nativeTarget, IFACE);

    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    // The native result 1 means true and -1 means failure. Any other value gives false, which
    // includes -1 when getError returns.
    int rc = invokeIntInterfaceFunction(nativeEngine, iface, IS_FIRST_POINT_INCLUDED, parameters);
    if (rc == -1)
    {
      getError(nativeEngine);
    }
    return rc == 1;
  }

  /**
   * Indicate whether the first point of this stroke is "pen down".
   */
  public final boolean isFirstPointPenDown(EngineObject target) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface = getInterface(nativeEngine, nativeTarget, IFACE);

    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    // Same result rule: 1 gives true, -1 is failure, and anything else gives false.
    int rc = invokeIntInterfaceFunction(nativeEngine, iface, IS_FIRST_POINT_PEN_DOWN, parameters);
    if (rc == -1)
    {
      getError(nativeEngine);
    }
    return rc == 1;
  }

  /**
   * Indicate whether the last point of this stroke is de-facto a part of this 
   * stroke.
   *
   * @return true if the last point of this stroke is included in this stroke, or 
   * false otherwise.
   */
  public final boolean isLastPointIncluded(EngineObject target) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface = getInterface(nativeEngine, nativeTarget, IFACE);

    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    // Same result rule: 1 gives true, -1 is failure, and anything else gives false.
    int rc = invokeIntInterfaceFunction(nativeEngine, iface, IS_LAST_POINT_INCLUDED, parameters);
    if (rc == -1)
    {
      getError(nativeEngine);
    }
    return rc == 1;
  }

  /**
   * Indicate whether the last point of this stroke is "pen up".
   */
  public final boolean isLastPointPenUp(EngineObject target) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface = getInterface(nativeEngine, nativeTarget, IFACE);

    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    // Same result rule: 1 gives true, -1 is failure, and anything else gives false.
    int rc = invokeIntInterfaceFunction(nativeEngine, iface, IS_LAST_POINT_PEN_UP, parameters);
    if (rc == -1)
    {
      getError(nativeEngine);
    }
    return rc == 1;
  }


  /**
   * Arguments shared by every call that takes only the engine and the target references.
   */
  private static final class DefaultParameters extends ParameterList {

    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  /**
   * Arguments for GET_POINTS: the sample range plus the start of the point buffer to fill.
   */
  private static final class GetPointsParameters extends ParameterList {

    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32         sampleOffset = new Int32();
    final Int32         sampleCount = new Int32();
    final Pointer       points = new Pointer();
  }

  /**
   * Arguments for the GET_VALUES_AS_* calls: the channel, the sample range, the buffer start and
   * the byte distance between values.
   */
  private static final class GetValuesParameters extends ParameterList {

    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32         channelIndex = new Int32();
    final Int32         sampleOffset = new Int32();
    final Int32         sampleCount = new Int32();
    final Pointer       firstValue = new Pointer();
    final OpaquePointer byteStride = new OpaquePointer();
  }
}
