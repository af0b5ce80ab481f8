/*
 * Bridges Java callers to one native document interface that holds ink strokes and exposes what an
 * analyzer found in them: text lines, tables, shapes, groups, and a type and confidence per
 * stroke. Every public method checks its Java arguments, takes the native engine and target
 * handles from the EngineObject, resolves the interface with INTERFACE_ID, fills a ParameterList
 * subclass, and invokes one function slot chosen by a constant index. Failure is read from the
 * return value (false, -1, a negative float or a 0 pointer) and handed to Library.getError. The
 * class has no instance state, so calls share only what the native document itself holds. Strokes
 * go out as one interleaved x/y float buffer and come back through a two-call exchange that first
 * gets the count and then fills the buffer.
 */
package com.myscript.internal.analyzer;

import com.myscript.analyzer.AnalyzerGroup;
import com.myscript.analyzer.AnalyzerShape;
import com.myscript.analyzer.AnalyzerTable;
import com.myscript.analyzer.AnalyzerTextLine;
import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.IFloatStroke;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Float32;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.UInt32;

public final class IAnalyzerDocumentInvoker
{
  /**
   * Identifies the interface that every method passes to Library.getInterface. The lookup is
   * repeated on each call rather than cached, so each call works on whichever native target the
   * EngineObject refers to at that moment.
   */
  private static final int INTERFACE_ID = VO_ANALYZER_I.VO_IAnalyzerDocument.getValue();

  /**
   * Each constant is passed as the function index to a Library.invoke*InterfaceFunction call, so
   * its value alone decides which native function runs. GET_STROKE_AT is shared by the X, Y and XY
   * stroke getters, which differ only in the buffers they attach.
   */
  private static final int CLEAR = 0;
  private static final int ADD_STROKE = 1;
  private static final int GET_STROKE_COUNT = 2;
  private static final int GET_STROKE_AT = 3;
  private static final int GET_STROKE_TYPE_AT = 4;
  private static final int GET_STROKE_CONFIDENCE_AT = 5;
  private static final int GET_TEXT_LINE_COUNT = 6;
  private static final int GET_TEXT_LINE_AT = 7;
  private static final int GET_TABLE_COUNT = 8;
  private static final int GET_TABLE_AT = 9;
  private static final int GET_SHAPE_COUNT = 10;
  private static final int GET_SHAPE_AT = 11;
  private static final int GET_GROUP_COUNT = 12;
  private static final int GET_GROUP_AT = 13;
  private static final int SET_COORDINATE_RESOLUTION = 14;

  /**
   * Strided overload: point i is read from x[xOffset + i*xStride] and y[yOffset + i*yStride]. For
   * example, xOffset 1, xStride 2 and pointCount 3 read x[1], x[3] and x[5], so x must have at
   * least 6 elements.
   */
  public final void addStroke(EngineObject target_, float[] x_, int xOffset_, int xStride_, float[] y_, int yOffset_, int yStride_, int pointCount_) throws IllegalStateException, InvalidOperationException, NullPointerException, IllegalArgumentException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (x_ == null)
      throw new NullPointerException("invalid x coordinate array: null is not allowed");

    if (y_ == null)
      throw new NullPointerException("invalid y coordinate array: null is not allowed");

    // Zero is rejected along with negative counts, so the interleaved buffer built below always
    // has at least two elements, and elements 0 and 1 exist when the pointers are set.
    if (pointCount_ <= 0)
      throw new IllegalArgumentException("invalid count: must be >= 0");

    // These coarse length checks fail early with a simpler message, before any offset or stride
    // arithmetic is done.
    if (x_.length < pointCount_)
      throw new IllegalArgumentException("invalid x: not enough elements");

    if (y_.length < pointCount_)
      throw new IllegalArgumentException("invalid y: not enough elements");

    // The offset itself must index an element. This covers the first point, and the combined check
    // below covers the last one.
    if (xOffset_ < 0 || xOffset_ >= x_.length)
      throw new IllegalArgumentException("invalid xOffset: out of range");

    if (xStride_ < 1)
      throw new IllegalArgumentException("invalid xStride: out of range");

    // The last index read is xOffset + xStride*(pointCount-1), and it must be below x.length. With
    // xOffset 1, xStride 2 and count 3 this is 5, so a 5-element array is rejected and a 6-element
    // array passes.
    if (xOffset_ + xStride_ * (pointCount_ - 1) >= x_.length)
      throw new IllegalArgumentException("invalid xOffset, xStride and count combination: out of range");

    if (yOffset_ < 0 || yOffset_ >= y_.length)
      throw new IllegalArgumentException("invalid yOffset: out of range");

    if (yStride_ < 1)
      throw new IllegalArgumentException("invalid yStride: out of range");

    // Same bound for y. The two strides and offsets are checked independently because x and y may
    // come from different arrays with different layouts.
    if (yOffset_ + yStride_ * (pointCount_ - 1) >= y_.length)
      throw new IllegalArgumentException("invalid yOffset, yStride and count combination: out of range");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    // The handle lookup happens only after every argument check, so invalid Java input never
    // reaches the native library.
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    AddStrokeParameters addStrokeParameters_ = new AddStrokeParameters();
    // x and y are interleaved in one buffer, hence the 8-byte strides below
    Float32[] x2_ = (Float32[]) Float32.newArray(pointCount_ << 1);
    // The offsets are advanced in the loop header and not recomputed, so each step adds one
    // stride. For 3 points the buffer ends up as x0,y0,x1,y1,x2,y2, with point i at slots 2i and
    // 2i+1.
    for (int i0_ = 0, i2_ = 0 ; i0_ < pointCount_ ; ++i0_, xOffset_ += xStride_, yOffset_ += yStride_)
    {
      x2_[i2_++].set(x_[xOffset_]);
      x2_[i2_++].set(y_[yOffset_]);
    }
    addStrokeParameters_.engine.set(nativeEngine_);
    addStrokeParameters_.target.set(nativeTarget_);
    // x points at slot 0 and y at slot 1, one float later. With an 8-byte step from each start,
    // the native side reaches the even slots for x and the odd slots for y.
    addStrokeParameters_.x.set(x2_[0]);
    addStrokeParameters_.xByteStride.set(8);
    addStrokeParameters_.y.set(x2_[1]);
    addStrokeParameters_.yByteStride.set(8);
    addStrokeParameters_.pointCount.set(pointCount_);

    // A false status is routed to Library.getError, and the method then returns with no value.
    boolean status_ = Library.invokeBooleanInterfaceFunction(nativeEngine_, interface_, ADD_STROKE, addStrokeParameters_);
    if (!status_)
      Library.getError(nativeEngine_);
  }

  /**
   * Holds the ADD_STROKE arguments. Every addStroke overload fills all seven fields with the same
   * shape: two handles, two buffer pointers with byte strides, and the point count as a UInt32.
   */
  private static final class AddStrokeParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer x = new Pointer();
    final OpaquePointer xByteStride = new OpaquePointer();
    final Pointer y = new Pointer();
    final OpaquePointer yByteStride = new OpaquePointer();
    final UInt32 pointCount = new UInt32();
  }

  /**
   * Whole-array overload: point i is (x[i], y[i]), and the point count is the shared array length.
   */
  public final void addStroke(EngineObject target_, float[] x_, float[] y_) throws IllegalStateException, InvalidOperationException, NullPointerException, IllegalArgumentException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (x_ == null)
      throw new NullPointerException("invalid x coordinate array: null is not allowed");

    if (y_ == null)
      throw new NullPointerException("invalid y coordinate array: null is not allowed");

    // The lengths are compared here, and empty arrays are rejected before the buffer of
    // pointCount_ << 1 floats is built.
    if (x_.length != y_.length)
      throw new IllegalArgumentException("invalid x and y coordinate arrays: must have the same length");

    if (x_.length == 0)
      throw new IllegalArgumentException("invalid count: must be > 0");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    AddStrokeParameters addStrokeParameters_ = new AddStrokeParameters();
    // Taking the count from x alone is valid only because the lengths were checked as equal above.
    int pointCount_ = x_.length;
    Float32[] x2_ = (Float32[]) Float32.newArray(pointCount_ << 1);
    for (int i0_ = 0, i2_ = 0 ; i0_ < pointCount_ ; ++i0_)
    {
      x2_[i2_++].set(x_[i0_]);
      x2_[i2_++].set(y_[i0_]);
    }
    addStrokeParameters_.engine.set(nativeEngine_);
    addStrokeParameters_.target.set(nativeTarget_);
    addStrokeParameters_.x.set(x2_[0]);
    addStrokeParameters_.xByteStride.set(8);
    addStrokeParameters_.y.set(x2_[1]);
    addStrokeParameters_.yByteStride.set(8);
    addStrokeParameters_.pointCount.set(pointCount_);

    boolean status_ = Library.invokeBooleanInterfaceFunction(nativeEngine_, interface_, ADD_STROKE, addStrokeParameters_);
    if (!status_)
      Library.getError(nativeEngine_);
  }

  /**
   * Contiguous overload with stride 1: point i is read from x[xOffset + i] and y[yOffset + i].
   */
  public final void addStroke(EngineObject target_, float[] x_, int xOffset_, float[] y_, int yOffset_, int pointCount_) throws IllegalStateException, InvalidOperationException, NullPointerException, IllegalArgumentException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (x_ == null)
      throw new NullPointerException("invalid x coordinate array: null is not allowed");

    if (y_ == null)
      throw new NullPointerException("invalid y coordinate array: null is not allowed");

    if (pointCount_ <= 0)
      throw new IllegalArgumentException("invalid count: must be >= 0");

    if (x_.length < pointCount_)
      throw new IllegalArgumentException("invalid x: not enough elements");

    if (y_.length < pointCount_)
      throw new IllegalArgumentException("invalid y: not enough elements");

    // An offset equal to the array length is rejected even before the range check, so an offset
    // can never point past the end.
    if (xOffset_ < 0 || xOffset_ >= x_.length)
      throw new IllegalArgumentException("invalid xOffset: out of range");

    if (yOffset_ < 0 || yOffset_ >= y_.length)
      throw new IllegalArgumentException("invalid yOffset: out of range");

    // The run xOffset .. xOffset+count-1 must fit. For example, with x.length 5, xOffset 2 and
    // count 3, 2+3 = 5 is not greater than 5, so x[2..4] is accepted; count 4 would be rejected.
    if (xOffset_ + pointCount_ > x_.length || yOffset_ + pointCount_ > y_.length)
      throw new IllegalArgumentException("invalid count: out of range");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    AddStrokeParameters addStrokeParameters_ = new AddStrokeParameters();
    Float32[] x2_ = (Float32[]) Float32.newArray(pointCount_ << 1);
    for (int i0_ = 0, i2_ = 0 ; i0_ < pointCount_ ; ++i0_)
    {
      x2_[i2_++].set(x_[xOffset_ + i0_]);
      x2_[i2_++].set(y_[yOffset_ + i0_]);
    }
    addStrokeParameters_.engine.set(nativeEngine_);
    addStrokeParameters_.target.set(nativeTarget_);
    addStrokeParameters_.x.set(x2_[0]);
    addStrokeParameters_.xByteStride.set(8);
    addStrokeParameters_.y.set(x2_[1]);
    addStrokeParameters_.yByteStride.set(8);
    addStrokeParameters_.pointCount.set(pointCount_);

    boolean status_ = Library.invokeBooleanInterfaceFunction(nativeEngine_, interface_, ADD_STROKE, addStrokeParameters_);
    if (!status_)
      Library.getError(nativeEngine_);
  }

  /**
   * The point count and coordinates come from the stroke itself, and only an empty stroke is
   * rejected here.
   */
  public final void addStroke(EngineObject target_, IFloatStroke stroke_) throws IllegalStateException, InvalidOperationException, NullPointerException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (stroke_ == null)
      throw new NullPointerException("invalid stroke: null is not allowed");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    AddStrokeParameters addStrokeParameters_ = new AddStrokeParameters();
    // getPointCount is called once, and getX/getY are then called for indices 0 to count-1, so the
    // stroke must not change size during this call.
    int pointCount_ = stroke_.getPointCount();
    // This check comes after the interface lookup, unlike the array overloads, so a lookup failure
    // surfaces before an empty-stroke error.
    if (pointCount_ <= 0)
      throw new IllegalArgumentException("invalid stroke: must have at least one point");
    // Despite its name, this buffer holds both coordinates, interleaved as x,y pairs just like the
    // array overloads.
    Float32[] x_ = (Float32[]) Float32.newArray(pointCount_ << 1);
    for (int i0_ = 0, i2_ = 0 ; i0_ < pointCount_ ; ++i0_)
    {
      x_[i2_++].set(stroke_.getX(i0_));
      x_[i2_++].set(stroke_.getY(i0_));
    }
    addStrokeParameters_.engine.set(nativeEngine_);
    addStrokeParameters_.target.set(nativeTarget_);
    addStrokeParameters_.x.set(x_[0]);
    addStrokeParameters_.xByteStride.set(8);
    addStrokeParameters_.y.set(x_[1]);
    addStrokeParameters_.yByteStride.set(8);
    addStrokeParameters_.pointCount.set(pointCount_);

    boolean status_ = Library.invokeBooleanInterfaceFunction(nativeEngine_, interface_, ADD_STROKE, addStrokeParameters_);
    if (!status_)
      Library.getError(nativeEngine_);
  }

  /**
   * The native function returns the count directly. -1 marks failure and is routed to
   * Library.getError, and any other value is returned as the stroke count.
   */
  public final int getStrokeCount(EngineObject target_) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    ClearGetParameters clearGetParameters_ = new ClearGetParameters();
    clearGetParameters_.engine.set(nativeEngine_);
    clearGetParameters_.target.set(nativeTarget_);

    int result_ = Library.invokeIntInterfaceFunction(nativeEngine_, interface_, GET_STROKE_COUNT, clearGetParameters_);
    if (result_ == -1)
      Library.getError(nativeEngine_);
    return result_;
  }

  /**
   * Carries only the engine and target handles. clear and all four count getters use it because
   * their native functions take no further arguments.
   */
  private static final class ClearGetParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }

  /**
   * Returns the native stroke type code for the index. Only negative indices are rejected here,
   * which keeps the UInt32 index from receiving a negative value. An index at or past the stroke
   * count is passed to the native call unchanged.
   */
  public final int getStrokeTypeAt(EngineObject target_, int index_) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (index_ < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    GetAtParameters getAtParameters_ = new GetAtParameters();
    getAtParameters_.engine.set(nativeEngine_);
    getAtParameters_.target.set(nativeTarget_);
    getAtParameters_.index.set(index_);

    int result_ = Library.invokeIntInterfaceFunction(nativeEngine_, interface_, GET_STROKE_TYPE_AT, getAtParameters_);
    if (result_ == -1)
      Library.getError(nativeEngine_);
    return result_;
  }

  /**
   * Engine, target and a UInt32 index. It is shared by the stroke type and confidence getters and
   * by the four object getters.
   */
  private static final class GetAtParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final UInt32 index = new UInt32();
  }

  /**
   * Returns a float confidence for the stroke at the index, with the same index rule as
   * getStrokeTypeAt.
   */
  public final float getStrokeConfidenceAt(EngineObject target_, int index_) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (index_ < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    GetAtParameters getAtParameters_ = new GetAtParameters();
    getAtParameters_.engine.set(nativeEngine_);
    getAtParameters_.target.set(nativeTarget_);
    getAtParameters_.index.set(index_);

    float result_ = Library.invokeFloatInterfaceFunction(nativeEngine_, interface_, GET_STROKE_CONFIDENCE_AT, getAtParameters_);
    // Any negative result, not just -1, is treated as failure, so 0 is a valid confidence that is
    // returned as is.
    if (result_ < 0f)
      Library.getError(nativeEngine_);
    return result_;
  }

  /**
   * Invokes the CLEAR function on the native document. Its outcome is reported only through the
   * boolean status.
   */
  public final void clear(EngineObject target_) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    ClearGetParameters clearGetParameters_ = new ClearGetParameters();
    clearGetParameters_.engine.set(nativeEngine_);
    clearGetParameters_.target.set(nativeTarget_);

    boolean status_ = Library.invokeBooleanInterfaceFunction(nativeEngine_, interface_, CLEAR, clearGetParameters_);
    if (!status_)
      Library.getError(nativeEngine_);
  }

  /**
   * Returns the x coordinates of one stroke as a plain float array whose length equals the native
   * point count.
   */
  public final float[] getStrokeXAt(EngineObject target_, int index_) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (index_ < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    GetStrokeAtParameters getStrokeAtParameters_ = new GetStrokeAtParameters();
    getStrokeAtParameters_.engine.set(nativeEngine_);
    getStrokeAtParameters_.target.set(nativeTarget_);
    getStrokeAtParameters_.index.set(index_);
    UInt32 pointCount_ = new UInt32();
    // The pointCount field is set to point at this UInt32 holder, so the count the native call
    // produces is read back from pointCount_ and not from the return value.
    getStrokeAtParameters_.pointCount.set(pointCount_);
    // first call only fetches the point count, the second one fills the buffer
    boolean status_ = Library.invokeBooleanInterfaceFunction(nativeEngine_, interface_, GET_STROKE_AT, getStrokeAtParameters_);
    if (!status_)
      Library.getError(nativeEngine_);
    // The count arrives as an unsigned value and is narrowed to int to size the buffer. A count of
    // 5 yields 5 Float32 holders.
    Float32[] x_ = (Float32[]) Float32.newArray((int) pointCount_.get());
    getStrokeAtParameters_.x.set(x_[0]);
    // Only x and its stride are set before the second call, and y stays as constructed. The 4-byte
    // stride means consecutive x values land in consecutive holders.
    getStrokeAtParameters_.xByteStride.set(4);
    status_ = Library.invokeBooleanInterfaceFunction(nativeEngine_, interface_, GET_STROKE_AT, getStrokeAtParameters_);
    if (!status_)
      Library.getError(nativeEngine_);
    // The values are copied out of the Float32 holders into a new float[], so the caller gets an
    // ordinary Java array.
    float[] result_ = new float[x_.length];
    for (int i0_ = 0 ; i0_ < x_.length ; ++i0_)
      result_[i0_] = x_[i0_].get();
    return result_;
  }

  /**
   * Mirrors getStrokeXAt, but attaches only the y pointer with a 4-byte stride before the second
   * call.
   */
  public final float[] getStrokeYAt(EngineObject target_, int index_) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (index_ < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    GetStrokeAtParameters getStrokeAtParameters_ = new GetStrokeAtParameters();
    getStrokeAtParameters_.engine.set(nativeEngine_);
    getStrokeAtParameters_.target.set(nativeTarget_);
    getStrokeAtParameters_.index.set(index_);
    UInt32 pointCount_ = new UInt32();
    getStrokeAtParameters_.pointCount.set(pointCount_);
    boolean status_ = Library.invokeBooleanInterfaceFunction(nativeEngine_, interface_, GET_STROKE_AT, getStrokeAtParameters_);
    if (!status_)
      Library.getError(nativeEngine_);
    // Sized from the count obtained by the first call. The same parameter object is reused, so
    // index and pointCount keep their values for the fill call.
    Float32[] y_ = (Float32[]) Float32.newArray((int) pointCount_.get());
    getStrokeAtParameters_.y.set(y_[0]);
    getStrokeAtParameters_.yByteStride.set(4);
    status_ = Library.invokeBooleanInterfaceFunction(nativeEngine_, interface_, GET_STROKE_AT, getStrokeAtParameters_);
    if (!status_)
      Library.getError(nativeEngine_);
    float[] result_ = new float[y_.length];
    for (int i0_ = 0 ; i0_ < y_.length ; ++i0_)
      result_[i0_] = y_[i0_].get();
    return result_;
  }

  /**
   * Returns both coordinates interleaved as x0,y0,x1,y1,..., so a 3-point stroke gives a 6-element
   * array with point i at 2i and 2i+1.
   */
  public final float[] getStrokeXYAt(EngineObject target_, int index_) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (index_ < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    GetStrokeAtParameters getStrokeAtParameters_ = new GetStrokeAtParameters();
    getStrokeAtParameters_.engine.set(nativeEngine_);
    getStrokeAtParameters_.target.set(nativeTarget_);
    getStrokeAtParameters_.index.set(index_);
    UInt32 pointCount_ = new UInt32();
    getStrokeAtParameters_.pointCount.set(pointCount_);
    boolean status_ = Library.invokeBooleanInterfaceFunction(nativeEngine_, interface_, GET_STROKE_AT, getStrokeAtParameters_);
    if (!status_)
      Library.getError(nativeEngine_);
    // Twice the point count, because each point takes two slots.
    Float32[] x2_ = (Float32[]) Float32.newArray((int) pointCount_.get() << 1);
    getStrokeAtParameters_.x.set(x2_[0]);
    getStrokeAtParameters_.xByteStride.set(8);
    // y starts one slot after x, and both step 8 bytes. This is the same layout addStroke sends,
    // so the fill produces pairs in order.
    getStrokeAtParameters_.y.set(x2_[1]);
    getStrokeAtParameters_.yByteStride.set(8);
    status_ = Library.invokeBooleanInterfaceFunction(nativeEngine_, interface_, GET_STROKE_AT, getStrokeAtParameters_);
    if (!status_)
      Library.getError(nativeEngine_);
    // The result length is twice the point count. Callers split it by taking even indices for x
    // and odd indices for y.
    float[] result_ = new float[x2_.length];
    for (int i0_ = 0 ; i0_ < x2_.length ; ++i0_)
      result_[i0_] = x2_[i0_].get();
    return result_;
  }

  /**
   * Unlike AddStrokeParameters, pointCount here is a Pointer to a holder that the native call
   * writes into, and x and y may stay unset on the first call.
   */
  private static final class GetStrokeAtParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final UInt32 index = new UInt32();
    final Pointer x = new Pointer();
    final OpaquePointer xByteStride = new OpaquePointer();
    final Pointer y = new Pointer();
    final OpaquePointer yByteStride = new OpaquePointer();
    final Pointer pointCount = new Pointer();
  }

  /**
   * Same -1 protocol as getStrokeCount, applied to the text lines found by the analyzer.
   */
  public final int getTextLineCount(EngineObject target_) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    ClearGetParameters clearGetParameters_ = new ClearGetParameters();
    clearGetParameters_.engine.set(nativeEngine_);
    clearGetParameters_.target.set(nativeTarget_);

    int result_ = Library.invokeIntInterfaceFunction(nativeEngine_, interface_, GET_TEXT_LINE_COUNT, clearGetParameters_);
    if (result_ == -1)
      Library.getError(nativeEngine_);
    return result_;
  }

  /**
   * Fetches a native text line by index and wraps it in a Java AnalyzerTextLine. A 0 pointer marks
   * failure.
   */
  public final AnalyzerTextLine getTextLineAt(EngineObject target_, int index_) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (index_ < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    GetAtParameters getAtParameters_ = new GetAtParameters();
    getAtParameters_.engine.set(nativeEngine_);
    getAtParameters_.target.set(nativeTarget_);
    getAtParameters_.index.set(index_);

    // The native result is a raw pointer. Only 0 is tested as failure, and any other value is
    // taken to be a text line object.
    long nativeTextLine_ = Library.invokePointerInterfaceFunction(nativeEngine_, interface_, GET_TEXT_LINE_AT, getAtParameters_);
    if (nativeTextLine_ == 0)
      Library.getError(nativeEngine_);
    // The type check runs only when Java assertions are enabled. Without them, the handle is
    // wrapped without checking that its native type matches.
    assert(VO_ANALYZER_T.VO_AnalyzerTextLine.getValue() == Library.getType(nativeEngine_, nativeTextLine_));
    // EngineObjectFactory builds the Java wrapper from the engine, the expected type value and the
    // native handle. The cast relies on the factory producing an AnalyzerTextLine for that type
    // value.
    return (AnalyzerTextLine) EngineObjectFactory.create(
      engine_,
      VO_ANALYZER_T.VO_AnalyzerTextLine.getValue(),
      nativeTextLine_
    );
  }

  /**
   * Returns the number of tables, with -1 marking a failed call.
   */
  public final int getTableCount(EngineObject target_) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    ClearGetParameters clearGetParameters_ = new ClearGetParameters();
    clearGetParameters_.engine.set(nativeEngine_);
    clearGetParameters_.target.set(nativeTarget_);

    int result_ = Library.invokeIntInterfaceFunction(nativeEngine_, interface_, GET_TABLE_COUNT, clearGetParameters_);
    if (result_ == -1)
      Library.getError(nativeEngine_);
    return result_;
  }

  /**
   * Same pointer-then-wrap sequence as getTextLineAt, but with the table function and type value.
   */
  public final AnalyzerTable getTableAt(EngineObject target_, int index_) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (index_ < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    GetAtParameters getAtParameters_ = new GetAtParameters();
    getAtParameters_.engine.set(nativeEngine_);
    getAtParameters_.target.set(nativeTarget_);
    getAtParameters_.index.set(index_);

    long nativeTable_ = Library.invokePointerInterfaceFunction(nativeEngine_, interface_, GET_TABLE_AT, getAtParameters_);
    if (nativeTable_ == 0)
      Library.getError(nativeEngine_);
    // As with text lines, this type check is skipped unless assertions are enabled.
    assert(VO_ANALYZER_T.VO_AnalyzerTable.getValue() == Library.getType(nativeEngine_, nativeTable_));
    return (AnalyzerTable) EngineObjectFactory.create(
      engine_,
      VO_ANALYZER_T.VO_AnalyzerTable.getValue(),
      nativeTable_
    );
  }

  /**
   * Returns the number of shapes, with -1 routed to Library.getError.
   */
  public final int getShapeCount(EngineObject target_) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    ClearGetParameters clearGetParameters_ = new ClearGetParameters();
    clearGetParameters_.engine.set(nativeEngine_);
    clearGetParameters_.target.set(nativeTarget_);

    int result_ = Library.invokeIntInterfaceFunction(nativeEngine_, interface_, GET_SHAPE_COUNT, clearGetParameters_);
    if (result_ == -1)
      Library.getError(nativeEngine_);
    return result_;
  }

  /**
   * Fetches a shape by index. A 0 handle is treated as failure, and any other handle is wrapped as
   * an AnalyzerShape.
   */
  public final AnalyzerShape getShapeAt(EngineObject target_, int index_) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (index_ < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    GetAtParameters getAtParameters_ = new GetAtParameters();
    getAtParameters_.engine.set(nativeEngine_);
    getAtParameters_.target.set(nativeTarget_);
    getAtParameters_.index.set(index_);

    long nativeShape_ = Library.invokePointerInterfaceFunction(nativeEngine_, interface_, GET_SHAPE_AT, getAtParameters_);
    if (nativeShape_ == 0)
      Library.getError(nativeEngine_);
    assert(VO_ANALYZER_T.VO_AnalyzerShape.getValue() == Library.getType(nativeEngine_, nativeShape_));
    return (AnalyzerShape) EngineObjectFactory.create(
      engine_,
      VO_ANALYZER_T.VO_AnalyzerShape.getValue(),
      nativeShape_
    );
  }

  /**
   * Returns the number of groups, using the same -1 failure convention as the other counts.
   */
  public final int getGroupCount(EngineObject target_) throws NullPointerException, IllegalStateException, InvalidOperationException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    ClearGetParameters clearGetParameters_ = new ClearGetParameters();
    clearGetParameters_.engine.set(nativeEngine_);
    clearGetParameters_.target.set(nativeTarget_);

    int result_ = Library.invokeIntInterfaceFunction(nativeEngine_, interface_, GET_GROUP_COUNT, clearGetParameters_);
    if (result_ == -1)
      Library.getError(nativeEngine_);
    return result_;
  }

  /**
   * Fetches a group by index and wraps it as an AnalyzerGroup, following the same steps as the
   * other object getters.
   */
  public final AnalyzerGroup getGroupAt(EngineObject target_, int index_) throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException, LimitExceededException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    if (index_ < 0)
      throw new IndexOutOfBoundsException("invalid index: must be >= 0");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    GetAtParameters getAtParameters_ = new GetAtParameters();
    getAtParameters_.engine.set(nativeEngine_);
    getAtParameters_.target.set(nativeTarget_);
    getAtParameters_.index.set(index_);

    long nativeGroup_ = Library.invokePointerInterfaceFunction(nativeEngine_, interface_, GET_GROUP_AT, getAtParameters_);
    if (nativeGroup_ == 0)
      Library.getError(nativeEngine_);
    // The native type is compared only when assertions are enabled. The wrapper is created either
    // way.
    assert(VO_ANALYZER_T.VO_AnalyzerGroup.getValue() == Library.getType(nativeEngine_, nativeGroup_));
    return (AnalyzerGroup) EngineObjectFactory.create(
      engine_,
      VO_ANALYZER_T.VO_AnalyzerGroup.getValue(),
      nativeGroup_
    );
  }

  /**
   * Passes a strictly positive, finite resolution to the native document. A non-positive, NaN or
   * infinite value never reaches the native call.
   */
  public final void setCoordinateResolution(EngineObject target_, float resolution_) throws NullPointerException, IllegalStateException, InvalidOperationException, IllegalArgumentException
  {
    if (target_ == null)
      throw new NullPointerException("invalid target: null is not allowed");

    // This must come first, because NaN <= 0f is false, so the sign check alone would let NaN
    // through.
    if (Float.isNaN(resolution_))
      throw new IllegalArgumentException("invalid resolution: NaN is not allowed");

    // Positive infinity would pass the sign check, so it is rejected here. Negative infinity is
    // also caught here, before the sign check is reached.
    if (Float.isInfinite(resolution_))
      throw new IllegalArgumentException("invalid resolution: infinitely large magnitude is not allowed");

    if (resolution_ <= 0f)
      throw new IllegalArgumentException("invalid resolution: must be > 0");

    Engine engine_ = target_.getEngine();
    long nativeEngine_ = engine_.getNativeReference();
    long nativeTarget_ = target_.getNativeReference();
    long interface_ = Library.getInterface(nativeEngine_, nativeTarget_, INTERFACE_ID);
    SetCoordinateResolutionParameters setCoordinateResolutionParameters_ = new SetCoordinateResolutionParameters();
    setCoordinateResolutionParameters_.engine.set(nativeEngine_);
    setCoordinateResolutionParameters_.target.set(nativeTarget_);
    setCoordinateResolutionParameters_.resolution.set(resolution_);

    boolean status_ = Library.invokeBooleanInterfaceFunction(nativeEngine_, interface_, SET_COORDINATE_RESOLUTION, setCoordinateResolutionParameters_);
    if (!status_)
      Library.getError(nativeEngine_);

  }

  /**
   * Engine, target and the resolution as a Float32. It is used only by setCoordinateResolution.
   */
  private static final class SetCoordinateResolutionParameters extends ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Float32 resolution = new Float32();
  }
}
