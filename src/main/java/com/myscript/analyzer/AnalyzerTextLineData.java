/*
 * Bundles a text line's top-left point, size, orientation, baseline position, text height and
 * justification into one value object. The constructor rejects nulls in the two object fields, and
 * equals, hashCode and toString then walk all seven fields in the same fixed order.
 */
package com.myscript.analyzer;

/**
 * Immutable geometry of a text line plus its justification.
 */
public final class AnalyzerTextLineData
{
  private final AnalyzerJustificationType justificationType;
  private final float baselinePos;
  private final float height;
  private final float orientation;
  private final float textHeight;
  private final AnalyzerPointData topLeftPoint;
  private final float width;

  /**
   * Both object fields are rejected when null, so equals, hashCode and toString can dereference
   * them freely. The float fields are stored unchecked.
   */
  AnalyzerTextLineData(AnalyzerPointData topLeftPoint, float width, float height, float orientation, float baselinePos, float textHeight, AnalyzerJustificationType justificationType) throws NullPointerException
  {
    // Both checks run before any field is assigned, so a rejected call never yields an instance.
    if (topLeftPoint == null)
    {
      throw new NullPointerException("invalid topLeftPoint: null is not allowed");
    }
    if (justificationType == null)
    {
      throw new NullPointerException("invalid justificationType: null is not allowed");
    }
    this.topLeftPoint = topLeftPoint;
    this.width = width;
    this.height = height;
    this.orientation = orientation;
    this.baselinePos = baselinePos;
    this.textHeight = textHeight;
    this.justificationType = justificationType;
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
    AnalyzerTextLineData data = (AnalyzerTextLineData)obj;
    // Float fields are compared with ==, so a NaN field makes two instances unequal.
    return (this.topLeftPoint.equals(data.topLeftPoint)) && (this.width == data.width) && (this.height == data.height) && (this.orientation == data.orientation) && (this.baselinePos == data.baselinePos) && (this.textHeight == data.textHeight) && (this.justificationType.equals(data.justificationType));
  }

  public final float getBaselinePos()
  {
    return this.baselinePos;
  }

  public final float getHeight()
  {
    return this.height;
  }

  /**
   * Returns the stored reference itself; no copy is made.
   */
  public final AnalyzerJustificationType getJustificationType()
  {
    return this.justificationType;
  }

  public final float getOrientation()
  {
    return this.orientation;
  }

  public final float getTextHeight()
  {
    return this.textHeight;
  }

  /**
   * Returns the stored point reference, not a copy.
   */
  public final AnalyzerPointData getTopLeftPoint()
  {
    return this.topLeftPoint;
  }

  public final float getWidth()
  {
    return this.width;
  }

  public final int hashCode()
  {
    // Starts at 17 and multiplies by 37 before adding each field. With seven fields the int result
    // usually wraps on overflow, which Java arithmetic allows silently and which is harmless for a
    // hash.
    int result = 17;
    result = 37 * result + this.topLeftPoint.hashCode();
    // Each float contributes its raw bit pattern through Float.floatToIntBits, folded in the same
    // order that equals compares the fields.
    result = 37 * result + Float.floatToIntBits(this.width);
    result = 37 * result + Float.floatToIntBits(this.height);
    result = 37 * result + Float.floatToIntBits(this.orientation);
    result = 37 * result + Float.floatToIntBits(this.baselinePos);
    result = 37 * result + Float.floatToIntBits(this.textHeight);
    result = 37 * result + this.justificationType.hashCode();
    return result;
  }

  /**
   * Formats as (topLeft-width-height-orientation-baselinePos-textHeight-justification).
   */
  public final String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append('(');
    // The point and the enum are appended through their own toString, and floats in Float.toString
    // form such as 12.5, so the output nests the point's format inside these brackets.
    buf.append(this.topLeftPoint);
    buf.append('-');
    buf.append(this.width);
    buf.append('-');
    buf.append(this.height);
    buf.append('-');
    buf.append(this.orientation);
    buf.append('-');
    buf.append(this.baselinePos);
    buf.append('-');
    buf.append(this.textHeight);
    buf.append('-');
    buf.append(this.justificationType);
    buf.append(')');
    return buf.toString();
  }
}
