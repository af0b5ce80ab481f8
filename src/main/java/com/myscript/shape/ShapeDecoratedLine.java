package com.myscript.shape;

import com.myscript.engine.Engine;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.Pointer;
import com.myscript.internal.engine.TypeSafeEnum;
import com.myscript.internal.shape.IShapeDecoratedLineInvoker;
import com.myscript.internal.shape.VO_SHAPE_T;
import com.myscript.internal.shape.voShapeDecoratedLineData;

/**
 * ShapeDecoratedLine encapsulates a decorated line shape primitive.
 */
public final class ShapeDecoratedLine extends ShapePrimitive
{
  /**
   * Lazily filled cache of the DecorationType class used by getData. It is null until the first
   * call.
   */
  static Class decorationTypeClass;
  private final static IShapeDecoratedLineInvoker iShapeDecoratedLineInvoker = new IShapeDecoratedLineInvoker();



  /**
   * Constructor.
   */
  ShapeDecoratedLine(Engine parent, long nativeReference)
          throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }

  /**
   * Loads the class with the given name, turning a missing class into a NoClassDefFoundError.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      // ClassNotFoundException is checked, so it is rethrown as an unchecked Error that keeps the
      // original as its cause.
      NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(e);
      throw error;
    }
  }

  /**
   * Creates a new decorated line shape primitive in the specified parent engine.
   *
   * @param parent : Parent engine (not null).
   * @param data   : The shape primitive data (not null).
   * @throws NullPointerException       : parent==null or data==null.
   * @throws IllegalStateException      : The parent has expired.
   * @throws LimitExceededException     : The parent already exports the maximum number of exported objects allowed.
   * @throws OutOfMemoryException       : The parent ran out of memory.
   */
  public static final ShapeDecoratedLine create(Engine parent, ShapeDecoratedLineData data)
          throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    // Check.
    if (parent == null)
    {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }
    if (data == null)
    {
      throw new NullPointerException("invalid data: null is not allowed");
    }

    // Copies both endpoints and both decorations into a fresh native struct.
    // ShapeDecoratedLineData never holds a null line or decoration, so these getters need no null
    // checks.
    voShapeDecoratedLineData vo = new voShapeDecoratedLineData();
    ShapeLineData line = data.getLine();
    ShapePointData lineP1 = line.getP1();
    ShapePointData lineP2 = line.getP2();
    DecorationType p1Decoration = data.getP1Decoration();
    DecorationType p2Decoration = data.getP2Decoration();
    vo.line.p1.x.set(lineP1.getX());
    vo.line.p1.y.set(lineP1.getY());
    vo.line.p2.x.set(lineP2.getX());
    vo.line.p2.y.set(lineP2.getY());
    // Decorations cross to the native side as their getValue result. getData maps them back
    // through TypeSafeEnum.valueOf.
    vo.p1Decoration.set(p1Decoration.getValue());
    vo.p2Decoration.set(p2Decoration.getValue());

    // Create shape.
    return new ShapeDecoratedLine(parent, Library.createObject(parent.getNativeReference(), VO_SHAPE_T.VO_ShapeDecoratedLine.getValue(), new Pointer(vo)));
  }

  /**
   * Gets the decorated line data in application units.
   *
   * @throws IllegalStateException : The object has expired.
   */
  public final ShapeDecoratedLineData getData()
          throws IllegalStateException
  {
    // Each call reads the native data anew and builds a new ShapeDecoratedLineData, so the result
    // is a snapshot.
    voShapeDecoratedLineData vo = iShapeDecoratedLineInvoker.getData(this);
    float lineP1X = vo.line.p1.x.get();
    float lineP1Y = vo.line.p1.y.get();
    float lineP2X = vo.line.p2.x.get();
    float lineP2Y = vo.line.p2.y.get();
    // The first call fills the cache. The same lookup below then always finds it already set.
    Class enumClass = decorationTypeClass == null ? decorationTypeClass = ShapeDecoratedLine.loadClass("com.myscript.shape.DecorationType") : decorationTypeClass;
    // Uses the first element of the array that valueOf returns.
    DecorationType p1Decoration = (DecorationType) TypeSafeEnum.valueOf(enumClass, vo.p1Decoration.get())[0];
    enumClass = decorationTypeClass == null ? decorationTypeClass = ShapeDecoratedLine.loadClass("com.myscript.shape.DecorationType") : decorationTypeClass;
    DecorationType p2Decoration = (DecorationType) TypeSafeEnum.valueOf(enumClass, vo.p2Decoration.get())[0];
    return new ShapeDecoratedLineData(lineP1X, lineP1Y, lineP2X, lineP2Y, p1Decoration, p2Decoration);
  }

  /**
   * Gets the tangent angle (in degrees [0,180[) formed by the line at the P1 endpoint and the horizontal axis.
   *
   * @throws IllegalStateException : The object has expired.
   */
  public final float getP1TangentAngle()
          throws IllegalStateException
  {
    return iShapeDecoratedLineInvoker.getP1TangentAngle(this);
  }

  /**
   * Gets the tangent angle (in degrees [0,180[) formed by the line at the P2 endpoint and the horizontal axis.
   *
   * @throws IllegalStateException : The object has expired.
   */
  public final float getP2TangentAngle()
          throws IllegalStateException
  {
    return iShapeDecoratedLineInvoker.getP2TangentAngle(this);
  }

  /**
   * Sets the decorated line data in application units.
   *
   * @param data : The decorated line data.
   * @throws NullPointerException  : data==null.
   * @throws IllegalStateException : The object has expired.
   */
  public final void setData(ShapeDecoratedLineData data)
          throws IllegalStateException, NullPointerException
  {
    if (data == null)
    {
      throw new NullPointerException("invalid data: null is not allowed");
    }

    // Uses the same field mapping as create. A field added to one must be added to the other.
    voShapeDecoratedLineData vo = new voShapeDecoratedLineData();
    ShapePointData lineP1 = data.getLine().getP1();
    ShapePointData lineP2 = data.getLine().getP2();
    vo.line.p1.x.set(lineP1.getX());
    vo.line.p1.y.set(lineP1.getY());
    vo.line.p2.x.set(lineP2.getX());
    vo.line.p2.y.set(lineP2.getY());
    vo.p1Decoration.set(data.getP1Decoration().getValue());
    vo.p2Decoration.set(data.getP2Decoration().getValue());
    iShapeDecoratedLineInvoker.setData(this, vo);
  }

}
