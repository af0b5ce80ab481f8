/*
 * Routes ink-selection operations from Java to a native engine interface. Each public method takes
 * the engine handle and the target's native reference from the given EngineObject. It then looks
 * up the selection interface with Library.getInterface, fills the private parameter class that
 * matches the call, and invokes the native function by its index. String arguments are first
 * encoded as UTF-8 into a voString. When a boolean call returns false, or getInk gets a zero
 * pointer, the engine handle goes to Library.getError. The class holds no state between calls, so
 * the methods can be called in any order.
 */
package com.myscript.internal.ink;

import com.myscript.engine.EngineObject;
import com.myscript.ink.SelectionModifier;
import com.myscript.internal.engine.Int64;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.voString;
import com.myscript.internal.geometry.voCircle;

/**
 * Internal use only.
 */
public final class IInkSelectionInvoker
{
  /**
   * Interface identifier passed to Library.getInterface on every call, to find the selection
   * interface on the target object.
   */
  private static final int IFACE                       = VO_INK_I.VO_IInkSelection.getValue();

  /**
   * Function indices within that interface, passed as the third argument of each invoke call.
   */
  private static final int GET_INK                     =  0;
  private static final int PARSE                       =  1;
  private static final int SELECT_INTERVAL             =  2;
  private static final int SELECT_TAG                  =  3;
  private static final int SELECT_STROKE               =  4;
  private static final int SELECT_INTERVALS            =  5;
  private static final int ADJUST_TO_STROKE_BOUNDARIES =  6;
  private static final int ADJUST_TO_TAG_BOUNDARIES    =  7;
  private static final int HIT_STROKE                  =  8;
  private static final int HIT_TAG                     =  9;
  
  /**
   * Sends a float ratio to the stroke-boundaries function for the target selection; a false return
   * from the native call is handed to Library.getError.
   */
  public final void adjustToStrokeBoundaries(EngineObject arg0, float arg1)
  {
    // Both handles come from the same EngineObject: the engine it belongs to, and its own native
    // reference, which becomes the call's target.
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);
    final AdjustToStrokeBoundariesParameters parameters = new AdjustToStrokeBoundariesParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);
    parameters.lengthRatio.set(arg1);
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, ADJUST_TO_STROKE_BOUNDARIES, parameters))
      Library.getError(engine);
  }
  /**
   * Works like adjustToStrokeBoundaries but also names a tag, whose name is encoded as UTF-8
   * before the call.
   */
  public final void adjustToTagBoundaries(EngineObject arg0, java.lang.String arg1, float arg2)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);
    final voString string1 = new voString();
    try {
      // The voString carries a pointer to the first encoded byte plus an explicit byte count, so
      // no terminator is appended; for example "ab" gives byteCount 2.
      byte[] utf8_1 = arg1.getBytes("UTF-8");
      string1.bytes.set(Int8.newArray(utf8_1)[0]);
      string1.byteCount.set(utf8_1.length);
    } catch (java.io.UnsupportedEncodingException e) {
      // UTF-8 is one of the charsets every Java runtime must support, so this branch is not
      // expected to run.
      throw new AssertionError("Non conforming JVM");
    }
    final AdjustToTagBoundariesParameters parameters = new AdjustToTagBoundariesParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);
    parameters.charset.set(0);//UTF-8
    parameters.tagName.set(string1);
    parameters.overlapRatio.set(arg2);
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, ADJUST_TO_TAG_BOUNDARIES, parameters))
      Library.getError(engine);
  }
  /**
   * Returns the native reference produced by the ink function; a zero result means failure, is
   * passed to Library.getError, and is then returned as zero.
   */
  public final long getInk(EngineObject arg0)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);
    final GetInkParameters parameters = new GetInkParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);
    long result = Library.invokePointerInterfaceFunction(engine, iface, GET_INK, parameters);
    if (result == 0)
      Library.getError(engine);
    return ((long) result);
  }
  /**
   * Circle hit test over strokes; the SelectionModifier is sent as its integer value, which tells
   * the native side how to combine the hits with the current selection.
   */
  public final void hitStroke(EngineObject arg0, voCircle arg1, SelectionModifier arg2)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);
    final HitStrokeParameters parameters = new HitStrokeParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);
    parameters.circle.set(arg1);
    parameters.modifier.set(arg2.getValue());
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, HIT_STROKE, parameters))
      Library.getError(engine);
  }
  /**
   * Circle hit test restricted to a named tag; arg3_ptr goes into a Pointer field, so the native
   * side receives the address of that Int64 rather than its value.
   */
  public final void hitTag(EngineObject arg0, java.lang.String arg1, voCircle arg2, Int64 arg3_ptr, SelectionModifier arg4)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);
    final voString string1 = new voString();
    try {
      byte[] utf8_1 = arg1.getBytes("UTF-8");
      string1.bytes.set(Int8.newArray(utf8_1)[0]);
      string1.byteCount.set(utf8_1.length);
    } catch (java.io.UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }
    final HitTagParameters parameters = new HitTagParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);
    parameters.charset.set(0);//UTF-8
    parameters.tagName.set(string1);
    parameters.circle.set(arg2);
    parameters.ptr_tagId.set(arg3_ptr);
    parameters.modifier.set(arg4.getValue());
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, HIT_TAG, parameters))
      Library.getError(engine);
  }
  /**
   * Passes a text form of a selection to the native parse function along with the modifier, using
   * the same UTF-8 encoding as the tag-name methods.
   */
  public final void parse(EngineObject arg0, java.lang.String arg1, SelectionModifier arg2)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);
    final voString string1 = new voString();
    try {
      byte[] utf8_1 = arg1.getBytes("UTF-8");
      string1.bytes.set(Int8.newArray(utf8_1)[0]);
      string1.byteCount.set(utf8_1.length);
    } catch (java.io.UnsupportedEncodingException e) {
      throw new AssertionError("Non conforming JVM");
    }
    final ParseParameters parameters = new ParseParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);
    parameters.string.set(string1);
    parameters.charset.set(0);//UTF-8
    parameters.modifier.set(arg2.getValue());
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, PARSE, parameters))
      Library.getError(engine);
  }
  /**
   * Selects a single interval; the voInkInterval is passed by pointer and combined with the
   * current selection according to the modifier.
   */
  public final void selectInterval(EngineObject arg0, voInkInterval arg1, SelectionModifier arg2)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);
    final SelectIntervalParameters parameters = new SelectIntervalParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);
    parameters.interval.set(arg1);
    parameters.modifier.set(arg2.getValue());
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, SELECT_INTERVAL, parameters))
      Library.getError(engine);
  }
  /**
   * Unlike selectInterval, the intervals arrive as another EngineObject, and only its native
   * reference is passed, as the object argument.
   */
  public final void selectIntervals(EngineObject arg0, EngineObject arg1, SelectionModifier arg2)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long object2 = arg1.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);
    final SelectObjectParameters parameters = new SelectObjectParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);
    parameters.object.set(object2);
    parameters.modifier.set(arg2.getValue());
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, SELECT_INTERVALS, parameters))
      Library.getError(engine);
  }
  /**
   * Uses the same parameter layout as selectIntervals; only the function index differs.
   */
  public final void selectStroke(EngineObject arg0, EngineObject arg1, SelectionModifier arg2)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long object2 = arg1.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);
    final SelectObjectParameters parameters = new SelectObjectParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);
    parameters.object.set(object2);
    parameters.modifier.set(arg2.getValue());
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, SELECT_STROKE, parameters))
      Library.getError(engine);
  }
  /**
   * The tag is identified by a 64-bit id, held in an Int64 slot rather than a pointer.
   */
  public final void selectTag(EngineObject arg0, long arg1, SelectionModifier arg2)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);
    final SelectTagParameters parameters = new SelectTagParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);
    parameters.tagId.set(arg1);
    parameters.modifier.set(arg2.getValue());
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, SELECT_TAG, parameters))
      Library.getError(engine);
  }

  /**
   * Argument block for hitTag; each nested parameter class holds only the slots its method fills.
   */
  private static final class HitTagParameters extends com.myscript.internal.engine.ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer tagName = new Pointer();
    final Pointer circle = new Pointer();
    final Pointer ptr_tagId = new Pointer();
    final Int32 modifier = new Int32();
  }
  /**
   * Argument block for hitStroke: engine, target, circle pointer and modifier.
   */
  private static final class HitStrokeParameters extends com.myscript.internal.engine.ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer circle = new Pointer();
    final Int32 modifier = new Int32();
  }
  /**
   * Argument block for adjustToTagBoundaries; the tag name goes by pointer and the ratio as a
   * 32-bit float.
   */
  private static final class AdjustToTagBoundariesParameters extends com.myscript.internal.engine.ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer tagName = new Pointer();
    final Float32 overlapRatio = new Float32();
  }
  /**
   * Argument block for adjustToStrokeBoundaries, carrying only the float ratio beside the two
   * handles.
   */
  private static final class AdjustToStrokeBoundariesParameters extends com.myscript.internal.engine.ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Float32 lengthRatio = new Float32();
  }
  /**
   * Shared by selectIntervals and selectStroke, since both pass a second engine object by its
   * native reference.
   */
  private static final class SelectObjectParameters extends com.myscript.internal.engine.ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer object = new OpaquePointer();
    final Int32 modifier = new Int32();
  }
  /**
   * Argument block for selectTag.
   */
  private static final class SelectTagParameters extends com.myscript.internal.engine.ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int64 tagId = new Int64();
    final Int32 modifier = new Int32();
  }
  /**
   * Argument block for selectInterval, with the interval passed by pointer.
   */
  private static final class SelectIntervalParameters extends com.myscript.internal.engine.ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer interval = new Pointer();
    final Int32 modifier = new Int32();
  }
  /**
   * Argument block for parse, carrying the UTF-8 string, its charset code and the modifier.
   */
  private static final class ParseParameters extends com.myscript.internal.engine.ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer string = new Pointer();
    final Int32 modifier = new Int32();
  }
  /**
   * Minimal block with only engine and target, used by getInk.
   */
  private static final class GetInkParameters extends com.myscript.internal.engine.ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }
}
