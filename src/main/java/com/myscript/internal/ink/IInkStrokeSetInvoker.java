/*
 * Wraps the native stroke-set interface so Java code can count the strokes of an engine object and
 * get a native reference to one stroke by index. Each call takes the engine and target native
 * references, resolves the interface with IFACE, fills a small parameter list and invokes one
 * interface slot chosen by the GET_ constants.
 */
package com.myscript.internal.ink;

import static com.myscript.internal.engine.Library.getError;
import static com.myscript.internal.engine.Library.getInterface;
import static com.myscript.internal.engine.Library.invokeIntInterfaceFunction;
import static com.myscript.internal.engine.Library.invokePointerInterfaceFunction;

import com.myscript.engine.EngineObject;
import com.myscript.internal.engine.ParameterList;

final public class IInkStrokeSetInvoker {

  private static final int IFACE = VO_INK_I.VO_IInkStrokeSet.getValue();

  private static final int GET_STROKE_COUNT = 0;
  private static final int GET_STROKE_AT = 1;

  public IInkStrokeSetInvoker() {

  }  

  /**
   * Returns the native reference of the stroke at index; a result of 0 is treated as failure,
   * getError is called, and the 0 is still returned to the caller.
   */
  public final long getStrokeAt(EngineObject target, int index) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface        = getInterface(nativeEngine, nativeTarget, IFACE);

    GetStrokeAtParameters parameters = new GetStrokeAtParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);
    // The stroke index is carried in the Int32 field named integer.
    parameters.integer.set(index);

    long rc = invokePointerInterfaceFunction(nativeEngine, iface, GET_STROKE_AT, parameters);
    if (rc == 0) {
    	  getError(nativeEngine);
    }
    return rc;
  }

  public final int getStrokeCount(EngineObject target) {
    long nativeEngine = target.getEngine().getNativeReference();
    long nativeTarget = target.getNativeReference();
    long iface = getInterface(nativeEngine, nativeTarget, IFACE);

    GetStrokeCountParameters parameters = new GetStrokeCountParameters();
    parameters.engine.set(nativeEngine);
    parameters.target.set(nativeTarget);

    int rc = invokeIntInterfaceFunction(nativeEngine, iface, GET_STROKE_COUNT, parameters);
    // Any negative count, not only -1, is taken as a failed call and sent to getError before being
    // returned.
    if (rc < 0) {
      getError(nativeEngine);
    }
    return rc;
  }

  private static final class GetStrokeAtParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 integer = new Int32();
  }

  private static final class GetStrokeCountParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }
}
