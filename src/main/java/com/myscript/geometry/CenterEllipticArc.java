package com.myscript.geometry;

/**
 * <i>Structure</i> that represents an elliptic arc in <i>Center</i>
 * representation, where cx and cy are the coordinates of the center, rx and ry
 * are the semi-axis, phi is the rotation angle of the semi-axis, startAngle is
 * the start angle of the arc, and sweepAngle is the arc sweep angle. All angles
 * are expressed in radians .
 * 
 */
public final class CenterEllipticArc
{
  /** Center X co-ordinate */
  public float cx;

  /** Center Y co-ordinate */
  public float cy;

  /** X semi-axis */
  public float rx;

  /** Y semi-axis */
  public float ry;

  /** Rotation angle (radian) */
  public float phi;

  /** Start angle (radian) */
  public float startAngle;

  /** Sweep angle (radian) */
  public float sweepAngle;

  /**
   * <p>
   * Creates an uninitialized {@code CenterEllipticArc} instance.
   * </p>
   */
  public CenterEllipticArc()
  {
  }

  /**
   * <p>
   * Creates a {@code CenterEllipticArc} instance with the specified
   * <i>Center</i> representation parameters.
   * </p>
   * 
   * @param cx
   *          the X coordinate of the center
   * @param cy
   *          the Y coordinate of the center
   * @param rx
   *          the X semi-axis
   * @param ry
   *          the Y semi-axis
   * @param phi
   *          the rotation angle (radian)
   * @param startAngle
   *          the start angle (radian)
   * @param sweepAngle
   *          the sweep angle (radian)
   */
  public CenterEllipticArc(
    float cx,
    float cy,
    float rx,
    float ry,
    float phi,
    float startAngle,
    float sweepAngle)
  {
    // Values are stored as given. Nothing checks that the semi-axes are positive or that the
    // angles lie in any range.
    this.cx = cx;
    this.cy = cy;
    this.rx = rx;
    this.ry = ry;
    this.phi = phi;
    this.startAngle = startAngle;
    this.sweepAngle = sweepAngle;
  }

  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    else if (obj != null && obj.getClass() == this.getClass())
    {
      CenterEllipticArc tmp = (CenterEllipticArc)obj;
      // Exact float comparison with no tolerance. Arcs differing only by rounding are unequal, and
      // an instance holding NaN in a field equals only itself.
      return tmp.cx == this.cx && tmp.cy == this.cy && tmp.rx == this.rx
          && tmp.ry == this.ry && tmp.phi == this.phi
          && tmp.startAngle == this.startAngle
          && tmp.sweepAngle == this.sweepAngle;
    }
    return false;
  }

  public int hashCode()
  {
    // The raw bit patterns are combined by XOR, so the result does not depend on the order of the
    // fields.
    return Float.floatToIntBits(cx) ^ Float.floatToIntBits(cy)
        ^ Float.floatToIntBits(rx) ^ Float.floatToIntBits(rx)
        ^ Float.floatToIntBits(phi) ^ Float.floatToIntBits(startAngle)
        ^ Float.floatToIntBits(sweepAngle);
  }

  public final String toString()
  {
    StringBuffer result = new StringBuffer();

    // Every field is printed by name, in declaration order.
    result.append("CenterEllipticArc(cx=");
    result.append(cx);
    result.append(", cy=");
    result.append(cy);
    result.append(", rx=");
    result.append(rx);
    result.append(", ry=");
    result.append(ry);
    result.append(", phi=");
    result.append(phi);
    result.append(", startAngle=");
    result.append(startAngle);
    result.append(", sweepAngle=");
    result.append(sweepAngle);
    result.append(")");
    return result.toString();
  }
}
