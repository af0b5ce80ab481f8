package com.myscript.analyzer;

/**
 * Cell description.
 */
public final class AnalyzerCellData{
  
  /**
   * topLeftPoint is stored as given and must not be null, because equals and hashCode call methods
   * on it.
   */
  AnalyzerCellData(int firstRow, int lastRow, int firstColumn, int lastColumn, com.myscript.analyzer.AnalyzerPointData topLeftPoint, float width, float height, float orientation, boolean leftBorder, boolean topBorder, boolean rightBorder, boolean bottomBorder){
    this.firstRow = firstRow;
    this.lastRow = lastRow;
    this.firstColumn = firstColumn;
    this.lastColumn = lastColumn;
    this.topLeftPoint = topLeftPoint;
    this.width = width;
    this.height = height;
    this.orientation = orientation;
    this.leftBorder = leftBorder;
    this.topBorder = topBorder;
    this.rightBorder = rightBorder;
    this.bottomBorder = bottomBorder;
  }
  
  @Override
  public final boolean equals(Object obj){
    if (obj == this) {
      return true;
    }
    // The class is final, so the getClass() comparison only rules out null and objects of other
    // types.
    if (obj == null || obj.getClass() != this.getClass()) {
      return false;
    }
    AnalyzerCellData that = (AnalyzerCellData)obj;
    if (this.firstRow != that.firstRow) {
      return false;
    }
    if (this.lastRow != that.lastRow) {
      return false;
    }
    if (this.firstColumn != that.firstColumn) {
      return false;
    }
    if (this.lastColumn != that.lastColumn) {
      return false;
    }
    // Compared by value through AnalyzerPointData.equals, not by reference.
    if (!this.topLeftPoint.equals(that.topLeftPoint)) {
      return false;
    }
    if (this.width != that.width) {
      return false;
    }
    if (this.height != that.height) {
      return false;
    }
    if (this.orientation != that.orientation) {
      return false;
    }
    if (this.leftBorder != that.leftBorder) {
      return false;
    }
    if (this.topBorder != that.topBorder) {
      return false;
    }
    if (this.rightBorder != that.rightBorder) {
      return false;
    }
    if (this.bottomBorder != that.bottomBorder) {
      return false;
    }
    return true;
  }
  
  /**
   * Returns the cell's first column.
   * 
   * @return First column of the cell.
   */
  public final int getFirstColumn(){
    return firstColumn;
  }
  
  /**
   * Returns the cell's first row.
   * 
   * @return First row of the cell.
   */
  public final int getFirstRow(){
    return firstRow;
  }
  
  /**
   * Returns the cell's height.
   * 
   * @return Height of the cell.
   */
  public final float getHeight(){
    return height;
  }
  
  /**
   * Returns the cell's last column.
   * 
   * @return Last column of the cell.
   */
  public final int getLastColumn(){
    return lastColumn;
  }
  
  /**
   * Returns the cell's last row.
   * 
   * @return Last row of the cell.
   */
  public final int getLastRow(){
    return lastRow;
  }
  
  /**
   * Returns the cell's orientation.
   * 
   * @return Orientation of the cell.
   */
  public final float getOrientation(){
    return orientation;
  }
  
  /**
   * Returns the cell's top-left point.
   * 
   * @return Top-left point of the cell.
   */
  public final AnalyzerPointData getTopLeftPoint(){
    return topLeftPoint;
  }
  
  /**
   * Returns the cell's width.
   * 
   * @return Width of the cell.
   */
  public final float getWidth(){
    return width;
  }
  
  /**
   * Returns whether the bottom border of the cell exists.
   * 
   * @return <code>true</code> if the cell's bottom border is present, <code>false</code> otherwise.
   */
  public final boolean hasBottomBorder(){
    return bottomBorder;
  }
  
  /**
   * Returns whether the left border of the cell exists.
   * 
   * @return <code>true</code> if the cell's left border is present, <code>false</code> otherwise.
   */
  public final boolean hasLeftBorder(){
    return leftBorder;
  }
  
  /**
   * Returns whether the right border of the cell exists.
   * 
   * @return <code>true</code> if the cell's right border is present, <code>false</code> otherwise.
   */
  public final boolean hasRightBorder(){
    return rightBorder;
  }
  
  /**
   * Returns whether the top border of the cell exists.
   * 
   * @return <code>true</code> if the cell's top border is present, <code>false</code> otherwise.
   */
  public final boolean hasTopBorder(){
    return topBorder;
  }
  
  @Override
  public final int hashCode(){
    // Accumulates over the same fields equals compares, in the same order; overflow wraps
    // silently. Example: firstRow 1 and lastRow 2 give 17*37+1 = 630, then 630*37+2 = 23312.
    int result = 17;
    result = result * 37 + firstRow;
    result = result * 37 + lastRow;
    result = result * 37 + firstColumn;
    result = result * 37 + lastColumn;
    result = result * 37 + topLeftPoint.hashCode();
    // Floats contribute their bit patterns; the booleans below contribute 1 or 0.
    result = result * 37 + Float.floatToIntBits(width);
    result = result * 37 + Float.floatToIntBits(height);
    result = result * 37 + Float.floatToIntBits(orientation);
    result = result * 37 + (leftBorder ? 1 : 0);
    result = result * 37 + (topBorder ? 1 : 0);
    result = result * 37 + (rightBorder ? 1 : 0);
    result = result * 37 + (bottomBorder ? 1 : 0);
    return result;
  }
  
  @Override
  public final String toString(){
    // Fields are joined by '-' in constructor order. For example, rows 0-1, columns 2-3, width 10,
    // height 5, orientation 0, with only the left and right borders present, gives
    // "0-1-2-3-<point>-10.0-5.0-0.0-true-false-true-false". A negative orientation yields a
    // doubled dash.
    return new StringBuffer().append(firstRow).append('-').append(lastRow).append('-').append(firstColumn).append('-').append(lastColumn).append('-').append(topLeftPoint).append('-').append(width).append('-').append(height).append('-').append(orientation).append('-').append(leftBorder).append('-').append(topBorder).append('-').append(rightBorder).append('-').append(bottomBorder).toString();
  }
  
  
  /**
   * All fields are final and set only in the constructor, so an instance never changes after
   * construction.
   */
  private final int firstRow;
  private final int lastRow;
  private final int firstColumn;
  private final int lastColumn;
  private final com.myscript.analyzer.AnalyzerPointData topLeftPoint;
  private final float width;
  private final float height;
  private final float orientation;
  private final boolean leftBorder;
  private final boolean topBorder;
  private final boolean rightBorder;
  private final boolean bottomBorder;
}
