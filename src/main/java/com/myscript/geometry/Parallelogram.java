package com.myscript.geometry;

/**
 * <i>Structure</i> that represents a 2D parallelogram, given by the position of
 * one of its corners, as well as the two vectors that origin at this point and
 * lie along the sides of the parallelogram.
 * 
 */
public final class Parallelogram
{
  /** Origin X co-ordinate */
  public float x;

  /** Origin Y co-ordinate */
  public float y;

  /** Vector O-U X co-ordinate */
  public float ux;

  /** Vector O-U Y co-ordinate */
  public float uy;

  /** Vector O-V X co-ordinate */
  public float vx;

  /** Vector O-V Y co-ordinate */
  public float vy;

  /**
   * <p>
   * Creates an uninitialized {@code Parallelogram} instance.
   * </p>
   */
  public Parallelogram()
  {
  }

  /**
   * <p>
   * Creates a {@code Parallelogram} instance with the specified vectors.
   * </p>
   * 
   * @param x
   *          the x-coordinate of the origin <i>O</i> of the parallelogram.
   * @param y
   *          the y-coordinate of the origin <i>O</i> of the parallelogram.
   * @param ux
   *          the x-axis component of the vector O-U.
   * @param uy
   *          the y-axis component of the vector O-U.
   * @param vx
   *          the x-axis component of the vector O-V.
   * @param vy
   *          the y-axis component of the vector O-V.
   */
  public Parallelogram(float x, float y, float ux, float uy, float vx, float vy)
  {
    // The four corners are O, O + U, O + V and O + U + V. Example: origin (1, 1), U (2, 0) and V
    // (0, 3) give (1, 1), (3, 1), (1, 4) and (3, 4). Nothing requires U and V to be non-parallel.
    this.x = x;
    this.y = y;
    this.ux = ux;
    this.uy = uy;
    this.vx = vx;
    this.vy = vy;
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
      Parallelogram tmp = (Parallelogram)obj;
      // Origin and both vectors must match in the same roles. Swapping U and V describes the same
      // shape but does not compare equal.
      return tmp.x == this.x && tmp.y == this.y && tmp.ux == this.ux
          && tmp.uy == this.uy && tmp.vx == this.vx && tmp.vy == this.vy;
    }
    return false;
  }

  public int hashCode()
  {
    return Float.floatToIntBits(x) ^ Float.floatToIntBits(y)
        ^ Float.floatToIntBits(ux) ^ Float.floatToIntBits(uy)
        ^ Float.floatToIntBits(vx) ^ Float.floatToIntBits(vy);
  }

  public final String toString()
  {
    StringBuffer result = new StringBuffer();

    result.append("Parallelogram(x=");
    result.append(x);
    result.append(", y=");
    result.append(y);
    result.append(", ux=");
    result.append(ux);
    result.append(", uy=");
    result.append(uy);
    result.append(", vx=");
    result.append(vx);
    result.append(", vy=");
    result.append(vy);
    result.append(")");
    return result.toString();
  }
};
