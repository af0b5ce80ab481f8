/*
 * Validates a stroke index and a float point span once, then keeps them fixed; equals compares the
 * three fields with == and hashCode folds them in the same order, so ranges that compare equal
 * hash alike.
 */
package com.myscript.shape;

/**
 * Immutable range of points within one stroke, identified by stroke index.
 */
public final class ShapeInkRange
{
  public ShapeInkRange(int stroke, float firstPoint, float lastPoint) throws IllegalArgumentException
  {
    // Rules: stroke >= 0, firstPoint >= 0, lastPoint >= firstPoint. Zero is accepted for both, and
    // firstPoint == lastPoint gives a single-point range.
    if (stroke < 0)
      throw new IllegalArgumentException("invalid stroke value: must be positive");
    if (firstPoint < 0.0f)
      throw new IllegalArgumentException("invalid firstPoint value: must be positive");
    if (lastPoint < firstPoint)
      throw new IllegalArgumentException("invalid lastPoint value: must be higher than firstPoint");
    this.stroke = stroke;
    this.firstPoint = firstPoint;
    this.lastPoint = lastPoint;
  }

  public final boolean equals(Object object)
  {
    boolean equals;
    // Identity is tested first, so an instance still equals itself even when one of its float
    // fields compares unequal to itself.
    if (object == this)
      equals = true;
    else if (object == null || object.getClass() != getClass())
    {
      equals = false;
    }
    else
    {
      ShapeInkRange obj = (ShapeInkRange)object;
      equals = stroke == obj.stroke && firstPoint == obj.firstPoint && lastPoint == obj.lastPoint;
    }
    return equals;
  }

  public final float getFirstPoint()
  {
    return firstPoint;
  }

  public final float getLastPoint()
  {
    return lastPoint;
  }

  public final int getStroke()
  {
    return stroke;
  }

  public final int hashCode()
  {
    // Seed 629 plus the stroke, so stroke 2 starts at 631 before the two point values are folded
    // in.
    int hashCode = 17 * 37 + stroke;
    // Adding 0.0f turns -0.0f into 0.0f; the constructor lets -0.0f through and == treats it as
    // 0.0f, so both must give the same hash.
    hashCode = hashCode * 37 + Float.floatToIntBits(firstPoint + 0.0f);
    return hashCode * 37 + Float.floatToIntBits(lastPoint + 0.0f);
  }

  public final String toString()
  {
    StringBuffer sbuf = new StringBuffer();
    // Format is stroke:first-last, e.g. 2:0.0-3.5.
    sbuf.append(stroke);
    sbuf.append(':');
    sbuf.append(firstPoint);
    sbuf.append('-');
    sbuf.append(lastPoint);
    return sbuf.toString();
  }

  private final int stroke;
  private final float firstPoint;
  private final float lastPoint;
}
