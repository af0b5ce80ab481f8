/*
 * Represents a line segment as two endpoints that are never null. It can be built from raw
 * coordinates or from existing points. Equality and hashing depend on endpoint order, so a segment
 * from A to B does not equal one from B to A.
 */
package com.myscript.shape;

public final class ShapeLineData
{
  /**
   * Each coordinate pair is wrapped in a new point, so no null check is needed on this path.
   */
  public ShapeLineData(float x1, float y1, float x2, float y2)
  {
    p1 = new ShapePointData(x1, y1);
    p2 = new ShapePointData(x2, y2);
  }

  /**
   * The given point references are stored as they are, without copying.
   */
  public ShapeLineData(ShapePointData p1, ShapePointData p2) throws NullPointerException
  {
    if (p1 == null)
      throw new NullPointerException("invalid p1: null is not allowed");
    if (p2 == null)
      throw new NullPointerException("invalid p2: null is not allowed");
    this.p1 = p1;
    this.p2 = p2;
  }

  public final boolean equals(Object object)
  {
    boolean equals;
    if (object == this)
      equals = true;
    else if (object == null || object.getClass() != getClass())
    {
      equals = false;
    }
    else
    {
      ShapeLineData obj = (ShapeLineData)object;
      equals = p1.equals(obj.p1) && p2.equals(obj.p2);
    }
    return equals;
  }

  public final ShapePointData getP1()
  {
    return p1;
  }

  public final ShapePointData getP2()
  {
    return p2;
  }

  public final int hashCode()
  {
    // The result is (17 * 37 + hash of p1) * 37 + hash of p2, which is why swapping the endpoints
    // normally changes the hash.
    int hashCode = 17 * 37 + p1.hashCode();
    return hashCode * 37 + p2.hashCode();
  }

  /**
   * Both setters keep the non-null invariant that equals, hashCode and toString depend on.
   */
  public final void setP1(ShapePointData point) throws NullPointerException
  {
    if (point == null)
      throw new NullPointerException("invalid point: null is not allowed");
    p1 = point;
  }

  public final void setP2(ShapePointData point) throws NullPointerException
  {
    if (point == null)
      throw new NullPointerException("invalid point: null is not allowed");
    p2 = point;
  }

  public final String toString()
  {
    // Endpoints whose text is a and b produce "(a-b)".
    StringBuffer sbuf = new StringBuffer();
    sbuf.append('(');
    sbuf.append(p1);
    sbuf.append('-');
    sbuf.append(p2);
    sbuf.append(')');
    return sbuf.toString();
  }

  private ShapePointData p1;
  private ShapePointData p2;
}
