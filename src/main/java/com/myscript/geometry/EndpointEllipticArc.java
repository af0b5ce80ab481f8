package com.myscript.geometry;

/**
 * <i>Structure</i> that represents an elliptic arc in <i>Endpoint</i>
 * representation, where x1 and y1 are the co-ordinates of the start point, x2
 * and y2 are the co-ordinates of the end point, rx and ry are the semi-axis,
 * phi is the rotation angle of the semi-axis, fA is the arc large flag (0 or
 * 1), and fS is the arc clockwise flag (0 if counterclockwise, 1 if
 * clockwise).
 * 
 */
public final class EndpointEllipticArc
{
  /** Start arc X co-ordinate */
  public float x1;

  /** Start arc Y co-ordinate */
  public float y1;

  /** End arc X co-ordinate */
  public float x2;

  /** End arc Y co-ordinate */
  public float y2;

  /** X semi-axis */
  public float rx;

  /** Y semi-axis */
  public float ry;

  /** Rotation angle (radian) */
  public float phi;

  /** Arc large flag (0 or 1) */
  public int fA;

  /** Arc clockwise flag (0 if counterclockwise, 1 if clockwise) */
  public int fS;

  /**
   * <p>
   * Creates an uninitialized {@code EndpointEllipticArc} instance.
   * </p>
   */
  public EndpointEllipticArc()
  {
  }

  /**
   * <p>
   * Creates a {@code EndpointEllipticArc} instance with the specified
   * <i>Endpoint</i> representation parameters.
   * </p>
   * 
   * @param x1
   *          the X coordinate of the start point
   * @param y1
   *          the Y coordinate of the start point
   * @param x2
   *          the X coordinate of the end point
   * @param y2
   *          the Y coordinate of the end point
   * @param rx
   *          the X semi-axis
   * @param ry
   *          the Y semi-axis
   * @param phi
   *          the rotation angle (radian)
   * @param fA
   *          Arc large flag (0 or 1)
   * @param fS
   *          Arc clockwise flag (0 if counter clockwise, 1 if clockwise)
   */
  public EndpointEllipticArc(
    float x1,
    float y1,
    float x2,
    float y2,
    float rx,
    float ry,
    float phi,
    int fA,
    int fS)
  {
    // fA and fS are stored as given. Nothing here limits them to 0 or 1.
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
    this.rx = rx;
    this.ry = ry;
    this.phi = phi;
    this.fA = fA;
    this.fS = fS;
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
      EndpointEllipticArc tmp = (EndpointEllipticArc)obj;
      // Every field is compared exactly with no tolerance, so arcs that differ only by rounding
      // are not equal.
      return tmp.x1 == this.x1 && tmp.y1 == this.y1 && tmp.x2 == this.x2
          && tmp.y2 == this.y2 && tmp.rx == this.rx && tmp.ry == this.ry
          && tmp.phi == this.phi && tmp.fA == this.fA && tmp.fS == this.fS;
    }
    return false;
  }

  public int hashCode()
  {
    // The flags are XORed in as plain ints, so arcs that differ only in having both flags set or
    // both clear share a hash code (1 ^ 1 == 0 ^ 0).
    return Float.floatToIntBits(x1) ^ Float.floatToIntBits(y1)
        ^ Float.floatToIntBits(x2) ^ Float.floatToIntBits(y2)
        ^ Float.floatToIntBits(rx) ^ Float.floatToIntBits(rx)
        ^ Float.floatToIntBits(phi) ^ fA ^ fS;
  }

  public final String toString()
  {
    StringBuffer result = new StringBuffer();

    // Fields are printed in declaration order: endpoints, then semi-axes, rotation and flags.
    result.append("EndpointEllipticArc(x1=");
    result.append(x1);
    result.append(", y1=");
    result.append(y1);
    result.append(", x2=");
    result.append(x2);
    result.append(", y2=");
    result.append(y2);
    result.append(", rx=");
    result.append(rx);
    result.append(", ry=");
    result.append(ry);
    result.append(", phi=");
    result.append(phi);
    result.append(", fA=");
    result.append(fA);
    result.append(", fS=");
    result.append(fS);
    result.append(")");
    return result.toString();
  }
}
