/*
 * Holds an immutable ink range: a stroke index plus first and last point positions, stored as
 * floats. Instances are built only inside this package, and equals, hashCode and toString all read
 * the same three fields.
 */
package com.myscript.analyzer;

public final class AnalyzerInkRange
{
  private final float firstPoint;
  private final float lastPoint;
  private final int stroke;

  AnalyzerInkRange(int stroke, float firstPoint, float lastPoint)
  {
    this.stroke = stroke;
    this.firstPoint = firstPoint;
    this.lastPoint = lastPoint;
  }

  public final boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if ((obj == null) || (obj.getClass() != getClass()))
    {
      return false;
    }
    AnalyzerInkRange range = (AnalyzerInkRange)obj;
    return (this.stroke == range.stroke) && (this.firstPoint == range.firstPoint) && (this.lastPoint == range.lastPoint);
  }

  public final float getFirstPoint()
  {
    return this.firstPoint;
  }

  public final float getLastPoint()
  {
    return this.lastPoint;
  }

  public final int getStroke()
  {
    return this.stroke;
  }

  /**
   * Folds the three fields into a seed of 17 with multiplier 37, using the float bit patterns so
   * fractional point positions also change the hash.
   */
  public final int hashCode()
  {
    int result = 17;
    result = 37 * result + this.stroke;
    result = 37 * result + Float.floatToIntBits(this.firstPoint);
    result = 37 * result + Float.floatToIntBits(this.lastPoint);
    return result;
  }

  /**
   * The format is stroke:first-last; for example, stroke 2 from 1.0 to 3.5 prints as 2:1.0-3.5.
   */
  public final String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(this.stroke);
    buf.append(':');
    buf.append(this.firstPoint);
    buf.append('-');
    buf.append(this.lastPoint);
    return buf.toString();
  }
}
