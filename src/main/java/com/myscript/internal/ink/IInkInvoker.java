/*
 * Forwards ink operations to a native interface. Each public method reads native references from
 * the Java engine objects and fetches the interface's function table with getInterface and IFACE.
 * It then fills a fresh parameter-list object and calls one function by its index. A failed call
 * shows in the return value (false, 0 or -1 depending on the call), and the method then calls
 * getError on the engine. The class keeps no mutable state, since every call builds its own
 * parameter list.
 */
package com.myscript.internal.ink;

import static com.myscript.internal.engine.Library.getError;
import static com.myscript.internal.engine.Library.getInterface;
import static com.myscript.internal.engine.Library.invokeBooleanInterfaceFunction;
import static com.myscript.internal.engine.Library.invokeIntInterfaceFunction;
import static com.myscript.internal.engine.Library.invokeLongInterfaceFunction;
import static com.myscript.internal.engine.Library.invokePointerInterfaceFunction;

import com.myscript.engine.EngineObject;
import com.myscript.geometry.Transform;
import com.myscript.ink.InkStroke;
import com.myscript.internal.engine.Int64;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.voString;
import com.myscript.internal.geometry.voTransform;

import java.io.UnsupportedEncodingException;

/** Invoke functions of the {@code IInk} interface. */
public final class IInkInvoker {

  /**
   * Function indices within the interface table. Each public method passes exactly one of these to
   * an invoke call, so each value selects which native function runs.
   */
  private static final int ADD_LISTENER = 0;
  private static final int REMOVE_LISTENER = 1;
  private static final int ADD_STROKE = 2;
  private static final int ADD_STROKE_EX = 3;
  private static final int PASTE = 4;
  private static final int ERASE = 5;
  private static final int CHOP = 6;
  private static final int TRANSFORM = 7;
  private static final int GET_RAW_STROKES = 8;
  private static final int GET_STROKE_INTERVAL = 9;
  private static final int ADD_TAG = 10;
  private static final int UPDATE_TAG = 11;
  private static final int TAG_LOOKUP_COUNT = 12;
  private static final int TAG_LOOKUP = 13;
  private static final int GET_STROKE_ID = 14;
  private static final int GET_STROKE_FROM_ID = 15;

  /**
   * Computed once when the class loads and passed to every getInterface call to pick this
   * interface on the target.
   */
  private static final int IFACE = VO_INK_I.VO_IInk.getValue();

  /**
   * Registers object as a listener on target through the boolean-returning function. A false
   * result routes to getError, and the method then returns normally if getError does.
   */
  public final void addListener(EngineObject target, EngineObject object) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();
    long pObject = object.getNativeReference();

    // Looked up on every call rather than cached, because the function table comes from the
    // specific target and engine passed in.
    long pFunction = getInterface(pEngine, pTarget, IFACE);

    DefaultWithObjectParameters pl = new DefaultWithObjectParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.object.set(pObject);

    if (!invokeBooleanInterfaceFunction(pEngine, pFunction, ADD_LISTENER, pl)) {
      getError(pEngine);
    }
  }

  /**
   * Adds an existing native stroke to target, with the same argument shape and failure handling as
   * addListener but a different function index.
   */
  public final void addStroke(EngineObject target, InkStroke stroke) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();
    long pStroke = stroke.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    DefaultWithObjectParameters pl = new DefaultWithObjectParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.object.set(pStroke);

    if (!invokeBooleanInterfaceFunction(pEngine, pFunction, ADD_STROKE, pl)) {
      getError(pEngine);
    }
  }

  /**
   * Adds a stroke together with tag values. The Java long array is first copied into engine-side
   * Int64 cells so the native function can read them through a pointer and a count.
   */
  public final void addStrokeEx(EngineObject target, InkStroke stroke, long[] tags) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();
    long pStroke = stroke.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    // For example, tags {5, 9} gives two Int64 cells holding 5 and 9.
    Int64[] tagArray = Int64.newArray(tags.length);
    for (int i = 0; i < tags.length; ++i) {
      tagArray[i].set(tags[i]);
    }

    AddStrokeExParameters pl = new AddStrokeExParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.stroke.set(pStroke);
    // Only the first cell is set as the pointer. The native side receives that address plus
    // tagCount, which is 2 in the example above.
    pl.tags.set(tagArray[0]);
    pl.tagCount.set(tags.length);

    if (!invokeBooleanInterfaceFunction(pEngine, pFunction, ADD_STROKE_EX, pl)) {
      getError(pEngine);
    }
  }

  /**
   * Creates a tag over the given intervals with optional data and returns the engine's tag id. A
   * null intervals or data argument is sent as reference 0, and a result of -1 means failure.
   */
  public final long addTag(EngineObject target, String name, EngineObject intervals, EngineObject data) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();
    long pIntervals = (null == intervals ? 0 : intervals.getNativeReference());
    long pData = (null == data ? 0 : data.getNativeReference());

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    voString oName = new voString();

    try {
      // The name is sent as UTF-8 bytes plus a byte count. For example, "ab" gives byteCount 2
      // with bytes pointing at the first Int8.
      byte[] bytes = name.getBytes("UTF-8");
      Int8[] chars = Int8.newArray(bytes);
      // An empty name leaves bytes unset and sends byteCount 0, which avoids reading chars[0] from
      // a zero-length array.
      if (bytes.length != 0)
        oName.bytes.set(chars[0]);
      oName.byteCount.set(bytes.length);
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this branch is not expected to run. The checked
      // exception is turned into an error instead of being declared.
      throw new AssertionError("Non conforming JVM");
    }

    AddTagParameters pl = new AddTagParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.name.set(oName);
    // The charset argument is passed as 0 next to the UTF-8 encoded name.
    pl.charset.set(0L);
    pl.intervals.set(pIntervals);
    pl.data.set(pData);

    // The result is returned even after getError runs, so a caller that continues may see -1.
    long result = invokeLongInterfaceFunction(pEngine, pFunction, ADD_TAG, pl);
    if (result == -1) {
      getError(pEngine);
    }
    return result;
  }

  /**
   * Chops target using object, through the shared three-pointer argument shape; false means
   * failure.
   */
  public final void chop(EngineObject target, EngineObject object) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();
    long pObject = object.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    DefaultWithObjectParameters pl = new DefaultWithObjectParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.object.set(pObject);

    if (!invokeBooleanInterfaceFunction(pEngine, pFunction, CHOP, pl)) {
      getError(pEngine);
    }
  }

  /**
   * Erases from target using object; the call shape and failure check are identical to chop.
   */
  public final void erase(EngineObject target, EngineObject object) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();
    long pObject = object.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    DefaultWithObjectParameters pl = new DefaultWithObjectParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.object.set(pObject);

    if (!invokeBooleanInterfaceFunction(pEngine, pFunction, ERASE, pl)) {
      getError(pEngine);
    }
  }

  /**
   * Returns a native pointer to target's raw strokes. A result of 0 is treated as failure and
   * still returned after getError.
   */
  public final long getRawStrokes(EngineObject target) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    DefaultParameters pl = new DefaultParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);

    long result = invokePointerInterfaceFunction(pEngine, pFunction, GET_RAW_STROKES, pl);
    if (result == 0) {
      getError(pEngine);
    }
    return result;
  }

  /**
   * Resolves a stroke id back to a native stroke pointer. The id structure is passed by pointer,
   * and 0 means failure.
   */
  public final long getStrokeFromId(EngineObject target, voInkStrokeId id) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    GetStrokeFromIdParameters pl = new GetStrokeFromIdParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.id.set(id);

    long result = invokePointerInterfaceFunction(pEngine, pFunction, GET_STROKE_FROM_ID, pl);
    if (result == 0) {
      getError(pEngine);
    }
    return result;
  }

  /**
   * Builds an empty id structure and hands its address to the native function, which fills it in.
   * The same object is returned, even after a failed call.
   */
  public final voInkStrokeId getStrokeId(EngineObject target, InkStroke stroke) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();
    long pStroke = stroke.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    GetStrokeIdParameters pl = new GetStrokeIdParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.object.set(pStroke);

    // Created here so the caller receives a filled id without providing one.
    voInkStrokeId id = new voInkStrokeId();
    pl.id.set(id);

    if (!invokeBooleanInterfaceFunction(pEngine, pFunction, GET_STROKE_ID, pl)) {
      getError(pEngine);
    }
    return id;
  }

  /**
   * The caller supplies interval as an output structure. The native function writes the stroke's
   * interval into it, and nothing is returned.
   */
  public final void getStrokeInterval(EngineObject target, InkStroke stroke, voInkInterval interval) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();
    long pStroke = stroke.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    GetStrokeIntervalParameters pl = new GetStrokeIntervalParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.stroke.set(pStroke);
    pl.interval.set(interval);

    if (!invokeBooleanInterfaceFunction(pEngine, pFunction, GET_STROKE_INTERVAL, pl)) {
      getError(pEngine);
    }
  }

  /**
   * Pastes object into target; the argument shape and failure handling match addListener.
   */
  public final void paste(EngineObject target, EngineObject object) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();
    long pObject = object.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    DefaultWithObjectParameters pl = new DefaultWithObjectParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.object.set(pObject);

    if (!invokeBooleanInterfaceFunction(pEngine, pFunction, PASTE, pl)) {
      getError(pEngine);
    }
  }

  /**
   * Unregisters object as a listener on target, mirroring addListener with the REMOVE_LISTENER
   * index.
   */
  public final void removeListener(EngineObject target, EngineObject object) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();
    long pObject = object.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    DefaultWithObjectParameters pl = new DefaultWithObjectParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.object.set(pObject);

    if (!invokeBooleanInterfaceFunction(pEngine, pFunction, REMOVE_LISTENER, pl)) {
      getError(pEngine);
    }
  }

  /**
   * Runs a tag query and returns a native pointer to the result. A result of 0 is treated as
   * failure.
   */
  public final long tagLookup(EngineObject target, voInkTagQuery query) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    TagLookupParameters pl = new TagLookupParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.query.set(query);

    long result = invokePointerInterfaceFunction(pEngine, pFunction, TAG_LOOKUP, pl);
    if (result == 0) {
      getError(pEngine);
    }
    return result;
  }

  /**
   * Counts the results of a tag query, using the same parameter class as tagLookup so both read
   * the query the same way. A result of -1 means failure.
   */
  public final int tagLookupCount(EngineObject target, voInkTagQuery query) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    TagLookupParameters pl = new TagLookupParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.query.set(query);

    int result = invokeIntInterfaceFunction(pEngine, pFunction, TAG_LOOKUP_COUNT, pl);
    if (result == -1) {
      getError(pEngine);
    }
    return result;
  }

  /**
   * Applies a geometric transform to the given intervals of target. Unlike addTag, intervals is
   * dereferenced directly, so a null argument fails in Java before any native call.
   */
  public final void transform(EngineObject target, EngineObject intervals, Transform transform) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();
    long pIntervals = intervals.getNativeReference();

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    // The Java Transform is copied into an engine-side structure so it can be passed by pointer.
    voTransform oTransform = new voTransform(transform);

    TransformStrokesParameters pl = new TransformStrokesParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.intervals.set(pIntervals);
    pl.transform.set(oTransform);

    if (!invokeBooleanInterfaceFunction(pEngine, pFunction, TRANSFORM, pl)) {
      getError(pEngine);
    }
  }

  /**
   * Replaces the intervals and data of an existing tag, identified by tagId. A null newIntervals
   * or newData argument is sent as reference 0.
   */
  public final void updateTag(EngineObject target, long tagId, EngineObject newIntervals, EngineObject newData) {
    long pEngine = target.getEngine().getNativeReference();
    long pTarget = target.getNativeReference();
    long pNewIntervals = (null == newIntervals ? 0 : newIntervals.getNativeReference());
    long pNewData = (null == newData ? 0 : newData.getNativeReference());

    long pFunction = getInterface(pEngine, pTarget, IFACE);

    UpdateTagParameters pl = new UpdateTagParameters();
    pl.engine.set(pEngine);
    pl.target.set(pTarget);
    pl.tagId.set(tagId);
    pl.newIntervals.set(pNewIntervals);
    pl.newData.set(pNewData);

    if (!invokeBooleanInterfaceFunction(pEngine, pFunction, UPDATE_TAG, pl)) {
      getError(pEngine);
    }
  }

  /**
   * Each nested class holds one field per native argument, with engine and target first in all of
   * them.
   */
  private static final class DefaultParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  private static final class DefaultWithObjectParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer object = new OpaquePointer();
  }

  /**
   * OpaquePointer fields receive raw native references from getNativeReference. Pointer fields
   * receive engine-side structures such as Int64 cells, voString, voTransform, queries, ids and
   * intervals.
   */
  private static final class AddStrokeExParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer stroke = new OpaquePointer();
    final Pointer tags = new Pointer();
    /**
     * Holds the number of tags; it is an Int32, so the long array length is narrowed to that type.
     */
    final Int32 tagCount = new Int32();
  }

  private static final class TransformStrokesParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer intervals = new OpaquePointer();
    final Pointer transform = new Pointer();
  }

  private static final class GetStrokeIntervalParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer stroke = new OpaquePointer();
    final Pointer interval = new Pointer();
  }

  /**
   * The name is a Pointer to a voString, while charset, intervals and data are opaque references.
   */
  private static final class AddTagParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer name = new Pointer();
    final OpaquePointer intervals = new OpaquePointer();
    final OpaquePointer data = new OpaquePointer();
  }

  private static final class UpdateTagParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    /**
     * A plain 64-bit integer value, not a reference, since tag ids are returned as long by addTag.
     */
    final ParameterList.Int64 tagId = new ParameterList.Int64();
    final OpaquePointer newIntervals = new OpaquePointer();
    final OpaquePointer newData = new OpaquePointer();
  }

  /**
   * Shared by tagLookup and tagLookupCount.
   */
  private static final class TagLookupParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer query = new Pointer();
  }

  /**
   * The id field points at the voInkStrokeId that the native call fills.
   */
  private static final class GetStrokeIdParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer object = new OpaquePointer();
    final Pointer id = new Pointer();
  }

  /**
   * The id field points at a caller-supplied voInkStrokeId that is read by the native call.
   */
  private static final class GetStrokeFromIdParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer id = new Pointer();
  }
}
