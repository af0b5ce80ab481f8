/*
 * Bridges Java calls on an ink-intervals engine object to the native IInkIntervals interface. Each
 * method resolves the engine and target native references, obtains the interface, fills a small
 * parameter structure and invokes one function slot. It then checks the return value and hands any
 * failure to Library.getError. Results come back either as the slot's return value or through
 * caller-supplied objects passed by pointer, so callers own the voInkInterval, voInkCursor, Int32
 * and UInt8 objects they pass.
 */
package com.myscript.internal.ink;

import com.myscript.engine.EngineObject;
import com.myscript.internal.engine.Int32;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.UInt8;

public final class IInkIntervalsInvoker
{
  /**
   * The function indices below are the slots passed to the invoke calls.
   */
  private static final int IFACE = VO_INK_I.VO_IInkIntervals.getValue();
  private static final int TO_SEGMENT = 0;
  private static final int GET_INTERVAL_COUNT = 1;
  private static final int GET_INTERVAL_AT = 2;
  private static final int LOOKUP = 3;
  private static final int INTERSECTS = 4;
  
  /**
   * Fills the caller's voInkInterval with the interval at index; a false return from the slot is
   * handed to Library.getError.
   */
  public final void getIntervalAt(EngineObject object, int index, voInkInterval interval)
  {
    long engine = object.getEngine().getNativeReference();
    long target = object.getNativeReference();
    long iface = Library.getInterface(engine, target, IFACE);
    GetIntervalAtParameters parameters = new GetIntervalAtParameters();
    parameters.engine.set(engine);
    parameters.target.set(target);
    parameters.index.set(index);
    parameters.interval.set(interval);
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_INTERVAL_AT, parameters)) {
      Library.getError(engine);
    }
  }
  
  public final int getIntervalCount(EngineObject object)
  {
    long engine = object.getEngine().getNativeReference();
    long target = object.getNativeReference();
    long iface = Library.getInterface(engine, target, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engine);
    parameters.target.set(target);
    // A negative count signals failure and is handed to Library.getError before being returned.
    int count = Library.invokeIntInterfaceFunction(engine, iface, GET_INTERVAL_COUNT, parameters);
    if (count < 0) {
      Library.getError(engine);
    }
    return count;
  }
  
  /**
   * Tests the target against another engine object, passing ref's native reference and a pointer
   * to the caller's UInt8.
   */
  public final boolean intersects(EngineObject object, EngineObject ref, UInt8 equals)
  {
    long engine = object.getEngine().getNativeReference();
    long target = object.getNativeReference();
    long refReference = ref.getNativeReference();
    long iface = Library.getInterface(engine, target, IFACE);
    IntersectsParameters parameters = new IntersectsParameters();
    parameters.engine.set(engine);
    parameters.target.set(target);
    parameters.ref.set(refReference);
    parameters.equals.set(equals);
    // A result of -1 means failure, 1 means true, and any other value, such as 0, yields false.
    int result = Library.invokeIntInterfaceFunction(engine, iface, INTERSECTS, parameters);
    if (result == -1) {
      Library.getError(engine);
    }
    return result == 1;
  }
  
  /**
   * Passes the caller's cursor and Int32 by pointer and maps the result the same way intersects
   * does: -1 is failure, 1 is true, and anything else is false.
   */
  public final boolean lookup(EngineObject object, voInkCursor cursor, Int32 index)
  {
    long engine = object.getEngine().getNativeReference();
    long target = object.getNativeReference();
    long iface = Library.getInterface(engine, target, IFACE);
    LookupParameters parameters = new LookupParameters();
    parameters.engine.set(engine);
    parameters.target.set(target);
    parameters.cursor.set(cursor);
    parameters.ptr_index.set(index);
    int result = Library.invokeIntInterfaceFunction(engine, iface, LOOKUP, parameters);
    if (result == -1) {
      Library.getError(engine);
    }
    return result == 1;
  }
  
  /**
   * Returns the raw native reference produced by the TO_SEGMENT slot; a zero reference signals
   * failure and is handed to Library.getError.
   */
  public final long toSegment(EngineObject object)
  {
    long engine = object.getEngine().getNativeReference();
    long target = object.getNativeReference();
    long iface = Library.getInterface(engine, target, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engine);
    parameters.target.set(target);
    long segment = Library.invokePointerInterfaceFunction(engine, iface, TO_SEGMENT, parameters);
    if (segment == 0L) {
      Library.getError(engine);
    }
    return segment;
  }
  
  /**
   * Shared by getIntervalCount and toSegment, whose slots take only the engine and target
   * references.
   */
  private static final class DefaultParameters
    extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }
  
  private static final class GetIntervalAtParameters
    extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final ParameterList.Int32 index = new ParameterList.Int32();
    final Pointer interval = new Pointer();
  }
  
  private static final class IntersectsParameters
    extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer ref = new OpaquePointer();
    final Pointer equals = new Pointer();
  }
  
  private static final class LookupParameters
    extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer cursor = new Pointer();
    final Pointer ptr_index = new Pointer();
  }
}
