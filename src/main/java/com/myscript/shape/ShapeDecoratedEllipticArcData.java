package com.myscript.shape;

/**
 * ShapeDecoratedEllipticArcData encapsulates the data of a decorated ellipse or elliptic arc shape primitive.
 */
public final class ShapeDecoratedEllipticArcData
{

  /**
   * All three fields are non-null after construction and after every setter, so equals, hashCode
   * and toString dereference them without checks.
   */
  private ShapeEllipticArcData arc;
  private DecorationType firstDecoration;
  private DecorationType lastDecoration;

  /**
   * ShapeDecoratedEllipticArcData constructor.
   *
   * @param arc             : The elliptic arc data.
   * @param firstDecoration : The decoration at the beginning of the elliptic arc.
   * @param lastDecoration  : The decoration at the end of the elliptic arc.
   * @throws NullPointerException :      arc==null or firstDecoration==null or lastDecoration==null.
   */
  public ShapeDecoratedEllipticArcData(
          ShapeEllipticArcData arc,
          DecorationType firstDecoration,
          DecorationType lastDecoration)
          throws NullPointerException
  {
    // Every argument is checked before any field is assigned, so a failing call leaves no partly
    // filled object.
    if (arc == null)
    {
      throw new NullPointerException("invalid arc: null is not allowed");
    }
    if (firstDecoration == null)
    {
      throw new NullPointerException("invalid firstDecoration: null is not allowed");
    }
    if (lastDecoration == null)
    {
      throw new NullPointerException("invalid lastDecoration: null is not allowed");
    }
    // The arc is stored by reference, not copied, so changes made to it through another reference
    // show through this object.
    this.arc = arc;
    this.firstDecoration = firstDecoration;
    this.lastDecoration = lastDecoration;
  }

  /**
   * ShapeDecoratedEllipticArcData constructor.
   *
   * @param center          : Ellipse center (in application units).
   * @param minRadius       : Smallest elliptic arc radius (in application units).
   * @param maxRadius       : Largest elliptic arc radius (in application units).
   * @param orientation     : Angle (in degrees [0,180[) between x axis and the ellipse main direction.
   * @param startAngle      : Angle (in degrees [0,360[) of the first point of the arc, relative to the first direction of the ellipse.
   * @param sweepAngle      : Elliptic arc angle (in degrees [-360,360]). This starts at @a startAngle and is measured clockwise (CW).
   * @param firstDecoration : The decoration at the beginning of the elliptic arc.
   * @param lastDecoration  : The decoration at the end of the elliptic arc.
   * @throws NullPointerException :      center == null or firstDecoration==null or lastDecoration==null.
   */
  public ShapeDecoratedEllipticArcData(
          ShapePointData center,
          float minRadius,
          float maxRadius,
          float orientation,
          float startAngle,
          float sweepAngle,
          DecorationType firstDecoration,
          DecorationType lastDecoration)
          throws NullPointerException
  {
    // Only the center is checked here. The radii and angles go to the ShapeEllipticArcData
    // constructor as given.
    if (center == null)
    {
      throw new NullPointerException("invalid center: null is not allowed");
    }
    if (firstDecoration == null)
    {
      throw new NullPointerException("invalid firstDecoration: null is not allowed");
    }
    if (lastDecoration == null)
    {
      throw new NullPointerException("invalid lastDecoration: null is not allowed");
    }
    this.arc = new ShapeEllipticArcData(center, minRadius, maxRadius, orientation, startAngle, sweepAngle);
    this.firstDecoration = firstDecoration;
    this.lastDecoration = lastDecoration;
  }

  public final boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }

    // Compares the exact class. Since the class is final, this matches an instanceof test for any
    // non-null argument.
    if (o == null || o.getClass() != this.getClass())
    {
      return false;
    }

    ShapeDecoratedEllipticArcData obj = (ShapeDecoratedEllipticArcData) o;
    return this.arc.equals(obj.arc) && this.firstDecoration.equals(obj.firstDecoration) && this.lastDecoration.equals(obj.lastDecoration);
  }

  /**
   * Returns the stored instance rather than a copy.
   */
  public final ShapeEllipticArcData getArc()
  {
    return this.arc;
  }

  /**
   * Gets the decoration at the beginning of the elliptic arc.
   */
  public final DecorationType getFirstDecoration()
  {
    return firstDecoration;
  }

  /**
   * Gets the decoration at the end of the elliptic arc.
   */
  public final DecorationType getLastDecoration()
  {
    return lastDecoration;
  }

  /**
   * Hashes the fields in declaration order with 17 and 37. For field hashes a, b, c the result is
   * 861101 + 1369a + 37b + c, wrapping on int overflow. Keep this over the same fields that equals
   * compares.
   */
  public final int hashCode()
  {
    int result = 17;
    result = 37 * result + this.arc.hashCode();
    result = 37 * result + this.firstDecoration.hashCode();
    result = 37 * result + this.lastDecoration.hashCode();
    return result;
  }

  /**
   * Every setter changes the hash code, so an instance mutated while it is a key in a hash-based
   * collection can no longer be found there.
   */
  public final void setArc(ShapeEllipticArcData arc)
          throws NullPointerException
  {
    if (arc == null)
    {
      throw new NullPointerException("invalid arc: null is not allowed");
    }
    this.arc = arc;
  }

  /**
   * Sets the decoration at the beginning of the elliptic arc.
   */
  public final void setFirstDecoration(DecorationType firstDecoration)
          throws NullPointerException
  {
    if (firstDecoration == null)
    {
      throw new NullPointerException("invalid decoration: null is not allowed");
    }
    this.firstDecoration = firstDecoration;
  }

  /**
   * Sets the decoration at the end of the elliptic arc.
   */
  public final void setLastDecoration(DecorationType lastDecoration)
          throws NullPointerException
  {
    if (lastDecoration == null)
    {
      throw new NullPointerException("invalid decoration: null is not allowed");
    }
    this.lastDecoration = lastDecoration;
  }

  /**
   * Produces "(arc,first,last)" from each field's own toString.
   */
  public final String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append('(');
    buffer.append(this.arc);
    buffer.append(',');
    buffer.append(this.firstDecoration);
    buffer.append(',');
    buffer.append(this.lastDecoration);
    buffer.append(')');
    return buffer.toString();
  }
}
