/*
 * Holds a mutable description of an elliptic arc: a center point that is never null, a minimum and
 * a maximum radius, an orientation, and a start and a sweep angle. equals and hashCode are built
 * from all six fields. Every field has a setter, so changing an arc that is stored as a key in a
 * hash-based collection changes its hash code. toString prints the six values in the same order as
 * the constructor's parameters.
 */
package com.myscript.shape;

public final class ShapeEllipticArcData
{
  public ShapeEllipticArcData(ShapePointData center, float minRadius, float maxRadius, float orientation, float startAngle, float sweepAngle) throws NullPointerException
  {
    // The null check keeps the invariant that center is never null, which equals, hashCode and
    // toString rely on because they use center without checking it.
    if (center == null)
      throw new NullPointerException("invalid center: null is not allowed");
    this.center = center;
    this.minRadius = minRadius;
    this.maxRadius = maxRadius;
    this.orientation = orientation;
    this.startAngle = startAngle;
    this.sweepAngle = sweepAngle;
  }

  public final boolean equals(Object object)
  {
    boolean equals;
    // The class is final, so the getClass comparison accepts exactly the same objects an
    // instanceof test would.
    if (object == this)
      equals = true;
    else if (object == null || object.getClass() != getClass())
    {
      equals = false;
    }
    else
    {
      ShapeEllipticArcData obj = (ShapeEllipticArcData)object;
      // The center is compared with its own equals, while each float must match exactly under ==.
      equals = center.equals(obj.center) && minRadius == obj.minRadius && maxRadius == obj.maxRadius && orientation == obj.orientation && startAngle == obj.startAngle && sweepAngle == obj.sweepAngle;
    }
    return equals;
  }

  public final ShapePointData getCenter()
  {
    return center;
  }

  public final float getMaxRadius()
  {
    return maxRadius;
  }

  public final float getMinRadius()
  {
    return minRadius;
  }

  public final float getOrientation()
  {
    return orientation;
  }

  public final float getStartAngle()
  {
    return startAngle;
  }

  public final float getSweepAngle()
  {
    return sweepAngle;
  }

  public final int hashCode()
  {
    // Starts from 17 and folds in each field in constructor order by multiplying by 37 and adding.
    // Each float contributes its raw bit pattern from Float.floatToIntBits, and int overflow
    // simply wraps.
    int hashCode = 17 * 37 + center.hashCode();
    hashCode = hashCode * 37 + Float.floatToIntBits(minRadius);
    hashCode = hashCode * 37 + Float.floatToIntBits(maxRadius);
    hashCode = hashCode * 37 + Float.floatToIntBits(orientation);
    hashCode = hashCode * 37 + Float.floatToIntBits(startAngle);
    return hashCode * 37 + Float.floatToIntBits(sweepAngle);
  }

  /**
   * Rejecting null here keeps the same invariant that the constructor sets up.
   */
  public final void setCenter(ShapePointData center) throws NullPointerException
  {
    if (center == null)
      throw new NullPointerException("invalid center: null is not allowed");
    this.center = center;
  }

  public final void setMaxRadius(float maxRadius)
  {
    this.maxRadius = maxRadius;
  }

  public final void setMinRadius(float minRadius)
  {
    this.minRadius = minRadius;
  }

  public final void setOrientation(float orientation)
  {
    this.orientation = orientation;
  }

  public final void setStartAngle(float startAngle)
  {
    this.startAngle = startAngle;
  }

  public final void setSweepAngle(float sweepAngle)
  {
    this.sweepAngle = sweepAngle;
  }

  public final String toString()
  {
    // With a center whose text is c, radii 1 and 2, and zero angles, this yields
    // "(c,1.0,2.0,0.0,0.0,0.0)".
    StringBuffer sbuf = new StringBuffer();
    sbuf.append('(');
    sbuf.append(center);
    sbuf.append(',');
    sbuf.append(minRadius);
    sbuf.append(',');
    sbuf.append(maxRadius);
    sbuf.append(',');
    sbuf.append(orientation);
    sbuf.append(',');
    sbuf.append(startAngle);
    sbuf.append(',');
    sbuf.append(sweepAngle);
    sbuf.append(')');
    return sbuf.toString();
  }

  /**
   * Never null: both the constructor and setCenter enforce this.
   */
  private ShapePointData center;
  private float minRadius;
  private float maxRadius;
  private float orientation;
  private float startAngle;
  private float sweepAngle;
}
