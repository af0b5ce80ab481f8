package com.myscript.geometry;

/**
 * <i>Structure</i> that represents a 2D extent in the X-Y plane that is defined
 * by a x-interval and a y-interval (<i>i.e.</i> an upright rectangle).
 * 
 */
public final class Extent
{
  /** Minimum X co-ordinate */
  public float xmin;

  /** Minimum Y co-ordinate */
  public float ymin;

  /** Maximum X co-ordinate */
  public float xmax;

  /** Maximum Y co-ordinate */
  public float ymax;

  /**
   * <p>
   * Creates an uninitialized {@code Extent} instance.
   * </p>
   */
  public Extent()
  {
  }

  /**
   * <p>
   * Creates an {@code Extent} instance with the specified extreme coordinates.
   * </p>
   * 
   * @param xmin
   *          the minimum X coordinate of the <i>interior</i> of the extent
   * @param ymin
   *          the minimum Y coordinate of the <i>interior</i> of the extent
   * @param xmax
   *          the maximum X coordinate of the <i>interior</i> of the extent
   * @param ymax
   *          the maximum Y coordinate of the <i>interior</i> of the extent
   */
  public Extent(float xmin, float ymin, float xmax, float ymax)
  {
    // Stored as given. Nothing enforces xmin <= xmax or ymin <= ymax.
    this.xmin = xmin;
    this.ymin = ymin;
    this.xmax = xmax;
    this.ymax = ymax;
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
      Extent tmp = (Extent)obj;
      return tmp.xmin == this.xmin && tmp.ymin == this.ymin
          && tmp.xmax == this.xmax && tmp.ymax == this.ymax;
    }
    return false;
  }

  public int hashCode()
  {
    // XOR of the raw float bit patterns, so the result does not depend on the order of the fields.
    return Float.floatToIntBits(xmin) ^ Float.floatToIntBits(ymin)
        ^ Float.floatToIntBits(xmax) ^ Float.floatToIntBits(ymax);
  }

  public final String toString()
  {
    StringBuffer result = new StringBuffer();

    result.append("Extent(xmin=");
    result.append(xmin);
    result.append(", ymin=");
    result.append(ymin);
    result.append(", xmax=");
    result.append(xmax);
    result.append(", ymax=");
    result.append(ymax);
    result.append(")");
    return result.toString();
  }

  /**
   * <p>
   * Converts the extent into the {@link Rectangle geometry.Rectangle} shape.
   * </p>
   * 
   * @return the extent represented as a rectangle
   */
  public final Rectangle toRectangle()
  {
    Rectangle rect;

    // Width and height are plain differences with no reordering. Example: xmin 2, xmax 5 gives
    // width 3, while an inverted extent yields a negative width or height.
    rect = new Rectangle(xmin, ymin, xmax - xmin, ymax - ymin);
    return rect;
  }
};
