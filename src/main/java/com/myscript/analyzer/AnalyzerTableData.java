/*
 * Pairs two int counts in a value object whose equals, hashCode and toString each read both
 * fields, so instances that compare equal also hash alike. The constructor stores the counts
 * unchecked, so zero or negative values pass through as given.
 */
package com.myscript.analyzer;

/**
 * Immutable value holding a row count and a column count.
 */
public final class AnalyzerTableData
{
  private final int columnCount;
  private final int rowCount;

  /**
   * Rows come first here, although the fields are declared columns first; both are int, so swapped
   * arguments at a call site still compile.
   */
  AnalyzerTableData(int rowCount, int columnCount)
  {
    this.rowCount = rowCount;
    this.columnCount = columnCount;
  }

  public final boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // Exact class comparison; the class is final, so this matches instanceof.
    if ((obj == null) || (obj.getClass() != getClass()))
    {
      return false;
    }
    AnalyzerTableData data = (AnalyzerTableData)obj;
    return (this.rowCount == data.rowCount) && (this.columnCount == data.columnCount);
  }

  public final int getColumnCount()
  {
    return this.columnCount;
  }

  public final int getRowCount()
  {
    return this.rowCount;
  }

  /**
   * With rows 2 and columns 3: (37 * 17 + 2) * 37 + 3 = 23350.
   */
  public final int hashCode()
  {
    int result = 17;
    result = 37 * result + this.rowCount;
    result = 37 * result + this.columnCount;
    return result;
  }

  /**
   * Formats as rows-columns, for example "3-4".
   */
  public final String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(this.rowCount);
    buf.append('-');
    buf.append(this.columnCount);
    return buf.toString();
  }
}
