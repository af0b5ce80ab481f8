/*
 * Bridges Java calls on a glyph engine object to the native IGlyph interface: each method resolves
 * the engine and target native references, looks up the interface, fills a matching parameter
 * structure and invokes one function slot. Each failure is detected from the slot's return value
 * and handed to Library.getError. String results use a two-pass exchange through a voString: the
 * first call reports a byte count, the caller allocates that many bytes, and a second call with
 * the same parameters fills them for UTF-8 decoding. Structured results such as lines,
 * parallelogram and score are read back from structures the native call writes.
 */
package com.myscript.internal.ink;

import com.myscript.engine.EngineObject;
import com.myscript.geometry.Parallelogram;
import com.myscript.ink.Glyph;
import com.myscript.internal.engine.Float32;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.voString;
import com.myscript.internal.geometry.voParallelogram;

import java.io.UnsupportedEncodingException;

public final class IGlyphInvoker
{
  /**
   * The function indices below are the slots passed to the invoke calls.
   */
  private static final int IFACE = VO_INK_I.VO_IGlyph.getValue();
  private static final int GET_LABEL = 0;
  private static final int GET_PARALLELOGRAM = 1;
  private static final int HAS_LINES = 2;
  private static final int GET_LINES = 3;
  private static final int GET_ALTERNATE_COUNT = 4;
  private static final int GET_ALTERNATE_AT = 5;
  
  /**
   * Returns the label and score of the alternate at index; the native call writes the score into a
   * Float32 that parameters.p points to.
   */
  public final Glyph.Alternate getAlternateAt(EngineObject object, int index)
  {
    long engine = object.getEngine().getNativeReference();
    long target = object.getNativeReference();
    long iface = Library.getInterface(engine, target, IFACE);
    Float32 score = new Float32();
    voString string = new voString();
    // Starting with zero bytes and no buffer lets the first call report only the required length.
    string.byteCount.set(0L);
    GetAlternateAtParameters parameters = new GetAlternateAtParameters();
    parameters.engine.set(engine);
    parameters.target.set(target);
    parameters.index.set(index);
    parameters.p.set(score);
    parameters.charset.set(0L);
    parameters.string.set(string);
    // First call retrieves the byte count of the label, second call fills the buffer
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_ALTERNATE_AT, parameters)) {
      Library.getError(engine);
    }
    // The long byte count is narrowed to int for the allocation; for example, a count of 6 yields
    // a six-element Int8 array.
    int byteCount = (int)string.byteCount.get();
    String label;
    // A zero count needs no second call, so the label is the empty string.
    if (byteCount == 0)
    {
      label = "";
    }
    else
    {
      Int8[] bytes = Int8.newArray(byteCount);
      // Pointing the voString at the first element hands the whole contiguous array to the native
      // side; the same parameters object is reused, so index and score stay set.
      string.bytes.set(bytes[0]);
      if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_ALTERNATE_AT, parameters)) {
        Library.getError(engine);
      }
      try
      {
        label = new String(Int8.toByteArray(bytes), "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        // Every Java platform must support UTF-8, so this branch cannot be reached.
        throw new AssertionError("unreachable code");
      }
    }
    return new Glyph.Alternate(label, score.get());
  }
  
  /**
   * A negative count signals failure and is handed to Library.getError before the value is
   * returned.
   */
  public final int getAlternateCount(EngineObject object)
  {
    long engine = object.getEngine().getNativeReference();
    long target = object.getNativeReference();
    long iface = Library.getInterface(engine, target, IFACE);
    GetAlternateCountParameters parameters = new GetAlternateCountParameters();
    parameters.engine.set(engine);
    parameters.target.set(target);
    int count = Library.invokeIntInterfaceFunction(engine, iface, GET_ALTERNATE_COUNT, parameters);
    if (count < 0) {
      Library.getError(engine);
    }
    return count;
  }
  
  /**
   * Uses the same two-pass label exchange as getAlternateAt, but reads the glyph's own label, with
   * no index or score.
   */
  public final String getLabel(EngineObject object)
  {
    long engine = object.getEngine().getNativeReference();
    long target = object.getNativeReference();
    long iface = Library.getInterface(engine, target, IFACE);
    voString string = new voString();
    string.byteCount.set(0L);
    GetLabelParameters parameters = new GetLabelParameters();
    parameters.engine.set(engine);
    parameters.target.set(target);
    parameters.charset.set(0L);
    parameters.string.set(string);
    // First call retrieves the byte count of the label, second call fills the buffer
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_LABEL, parameters)) {
      Library.getError(engine);
    }
    int byteCount = (int)string.byteCount.get();
    String label;
    if (byteCount == 0)
    {
      label = "";
    }
    else
    {
      Int8[] bytes = Int8.newArray(byteCount);
      string.bytes.set(bytes[0]);
      if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_LABEL, parameters)) {
        Library.getError(engine);
      }
      try
      {
        label = new String(Int8.toByteArray(bytes), "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new AssertionError("unreachable code");
      }
    }
    return label;
  }
  
  /**
   * Reads the baseline and x-height that the native call writes into a voGlyphLines structure.
   */
  public final Glyph.Lines getLines(EngineObject object)
  {
    long engine = object.getEngine().getNativeReference();
    long target = object.getNativeReference();
    long iface = Library.getInterface(engine, target, IFACE);
    voGlyphLines lines = new voGlyphLines();
    GetLinesParameters parameters = new GetLinesParameters();
    parameters.engine.set(engine);
    parameters.target.set(target);
    parameters.lines.set(lines);
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_LINES, parameters)) {
      Library.getError(engine);
    }
    return new Glyph.Lines(lines.baseline.get(), lines.x_height.get());
  }
  
  /**
   * The native call fills a voParallelogram, which is then converted to the public Parallelogram
   * type.
   */
  public final Parallelogram getParallelogram(EngineObject object)
  {
    long engine = object.getEngine().getNativeReference();
    long target = object.getNativeReference();
    long iface = Library.getInterface(engine, target, IFACE);
    voParallelogram parallelogram = new voParallelogram();
    GetParallelogramParameters parameters = new GetParallelogramParameters();
    parameters.engine.set(engine);
    parameters.target.set(target);
    parameters.parallelogram.set(parallelogram);
    if (!Library.invokeBooleanInterfaceFunction(engine, iface, GET_PARALLELOGRAM, parameters)) {
      Library.getError(engine);
    }
    return parallelogram.toParallelogram();
  }
  
  public final boolean hasLines(EngineObject object)
  {
    long engine = object.getEngine().getNativeReference();
    long target = object.getNativeReference();
    long iface = Library.getInterface(engine, target, IFACE);
    HasLinesParameters parameters = new HasLinesParameters();
    parameters.engine.set(engine);
    parameters.target.set(target);
    // The int result has three outcomes: -1 means failure, 1 means the glyph has lines, and any
    // other value, such as 0, yields false.
    int result = Library.invokeIntInterfaceFunction(engine, iface, HAS_LINES, parameters);
    if (result == -1) {
      Library.getError(engine);
    }
    return result == 1;
  }
  
  /**
   * p points to the Float32 score and string to the voString used for the label exchange; charset
   * stays zero.
   */
  private static final class GetAlternateAtParameters
    extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 index = new Int32();
    final Pointer p = new Pointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer string = new Pointer();
  }
  
  private static final class GetAlternateCountParameters
    extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }
  
  private static final class GetLabelParameters
    extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final OpaquePointer charset = new OpaquePointer();
    final Pointer string = new Pointer();
  }
  
  private static final class GetParallelogramParameters
    extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer parallelogram = new Pointer();
  }
  
  private static final class HasLinesParameters
    extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }
  
  private static final class GetLinesParameters
    extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer lines = new Pointer();
  }
}
