/*
 * Holds an immutable line segment as two endpoint AnalyzerPointData values. The constructor
 * rejects null endpoints, so equals, hashCode and toString can dereference both without checks.
 */
package com.myscript.analyzer;

public final class AnalyzerLineData
{
  private final AnalyzerPointData p1;
  private final AnalyzerPointData p2;

  AnalyzerLineData(AnalyzerPointData p1, AnalyzerPointData p2) throws NullPointerException
  {
    if (p1 == null)
    {
      throw new NullPointerException("invalid p1: null is not allowed");
    }
    if (p2 == null)
    {
      throw new NullPointerException("invalid p2: null is not allowed");
    }
    this.p1 = p1;
    this.p2 = p2;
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
    AnalyzerLineData data = (AnalyzerLineData)obj;
    // Endpoints are compared position by position, p1 with p1 and p2 with p2, so endpoint order
    // matters.
    return (this.p1.equals(data.p1)) && (this.p2.equals(data.p2));
  }

  public final AnalyzerPointData getP1()
  {
    return this.p1;
  }

  public final AnalyzerPointData getP2()
  {
    return this.p2;
  }

  public final int hashCode()
  {
    int result = 17;
    result = 37 * result + this.p1.hashCode();
    result = 37 * result + this.p2.hashCode();
    return result;
  }

  /**
   * Renders as (p1-p2), using each point's own toString.
   */
  public final String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append('(');
    buf.append(this.p1);
    buf.append('-');
    buf.append(this.p2);
    buf.append(')');
    return buf.toString();
  }
}
