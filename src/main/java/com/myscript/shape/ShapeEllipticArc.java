package com.myscript.shape;

import com.myscript.engine.Engine;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.Pointer;
import com.myscript.internal.shape.IShapeEllipticArcInvoker;
import com.myscript.internal.shape.VO_SHAPE_T;
import com.myscript.internal.shape.voShapeEllipticArcData;

/**
 * ShapeEllipticArc encapsulates an elliptic arc shape primitive.
 */
public final class ShapeEllipticArc extends ShapePrimitive
{
  /**
   * One invoker is shared by every elliptic arc instance.
   */
  private final static IShapeEllipticArcInvoker iShapeEllipticArcInvoker = new IShapeEllipticArcInvoker();

  /**
   * Constructor.
   */
  ShapeEllipticArc(Engine parent, long nativeReference)
          throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }

  /**
   * Creates a new elliptic arc shape primitive in the specified parent engine.
   *
   * @param parent : Parent engine (not null).
   * @param data   : The shape primitive data (not null).
   * @throws NullPointerException       : parent == null or data == null.
   * @throws IllegalStateException      : The parent has expired.
   * @throws LimitExceededException     : The parent already exports the maximum number of exported objects allowed.
   * @throws OutOfMemoryException       : The parent ran out of memory.
   */
  public static final ShapeEllipticArc create(Engine parent, ShapeEllipticArcData data)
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

    // The seven values are copied into a fresh native struct. This method does no range check on
    // the radii or angles.
    voShapeEllipticArcData vo = new voShapeEllipticArcData();
    ShapePointData center = data.getCenter();
    vo.center.x.set(center.getX());
    vo.center.y.set(center.getY());
    vo.minRadius.set(data.getMinRadius());
    vo.maxRadius.set(data.getMaxRadius());
    vo.orientation.set(data.getOrientation());
    vo.startAngle.set(data.getStartAngle());
    vo.sweepAngle.set(data.getSweepAngle());

    // Create shape.
    return new ShapeEllipticArc(parent, Library.createObject(parent.getNativeReference(), VO_SHAPE_T.VO_ShapeEllipticArc.getValue(), new Pointer(vo)));
  }

  /**
   * Gets the elliptic arc data in application units.
   *
   * @throws IllegalStateException : The object has expired.
   */
  public final ShapeEllipticArcData getData()
          throws IllegalStateException
  {
    // Each call reads the native data anew and returns new ShapePointData and ShapeEllipticArcData
    // objects. Changing them does not reach the primitive until setData is called.
    voShapeEllipticArcData vo = iShapeEllipticArcInvoker.getData(this);
    // The argument order must match the constructor: center, minRadius, maxRadius, orientation,
    // startAngle, sweepAngle. Swapping two floats would still compile.
    return new ShapeEllipticArcData(new ShapePointData(vo.center.x.get(), vo.center.y.get()), vo.minRadius.get(), vo.maxRadius.get(), vo.orientation.get(), vo.startAngle.get(), vo.sweepAngle.get());
  }

  /**
   * Sets the elliptic arc data in application units.
   *
   * @param data : The elliptic arc data.
   * @throws NullPointerException  : data==null.
   * @throws IllegalStateException : The object has expired.
   */
  public final void setData(ShapeEllipticArcData data)
          throws IllegalStateException, NullPointerException
  {
    if (data == null)
    {
      throw new NullPointerException("invalid data: null is not allowed");
    }

    // Uses the same field mapping as create. Keep the two in step when fields change.
    voShapeEllipticArcData vo = new voShapeEllipticArcData();
    ShapePointData center = data.getCenter();
    vo.center.x.set(center.getX());
    vo.center.y.set(center.getY());
    vo.minRadius.set(data.getMinRadius());
    vo.maxRadius.set(data.getMaxRadius());
    vo.orientation.set(data.getOrientation());
    vo.startAngle.set(data.getStartAngle());
    vo.sweepAngle.set(data.getSweepAngle());
    iShapeEllipticArcInvoker.setData(this, vo);
  }

}
