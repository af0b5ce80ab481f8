package com.myscript.analyzer;

import com.myscript.engine.Engine;
import com.myscript.internal.analyzer.IAnalyzerCellInvoker;

/**
 * Represents a cell recognized by the Analyzer.
 * 
 * It represents a rectangular area covering one or several rows and columns of a table.
 */
public final class AnalyzerCell extends AnalyzerElement{
  
  /**
   * Package-private; instances wrap a native reference supplied by code in this package.
   */
  AnalyzerCell(Engine engine, long nativeReference)
    throws NullPointerException, IllegalArgumentException{
    super(engine, nativeReference);
  }
  
  /**
   * Retrieves data associated with this AnalyzerCell.
   * 
   * @return Data associated with this AnalyzerCell.
   * @throws IllegalStateException This AnalyzerCell is released.
   */
  public final AnalyzerCellData getData() throws IllegalStateException{
    // Each call copies the native fields into a new immutable AnalyzerCellData; row and column
    // indices are narrowed to int, and any nonzero border flag becomes true.
    com.myscript.internal.analyzer.voAnalyzerCellData internal = iAnalyzerCellInvoker.getData(this);
    AnalyzerCellData result = new AnalyzerCellData(
      (int)internal.firstRow.get()
    , (int)internal.lastRow.get()
    , (int)internal.firstColumn.get()
    , (int)internal.lastColumn.get()
    , new AnalyzerPointData(internal.topLeftPoint.x.get(), internal.topLeftPoint.y.get())
    , internal.width.get()
    , internal.height.get()
    , internal.orientation.get()
    , internal.leftBorder.get() != 0
    , internal.topBorder.get() != 0
    , internal.rightBorder.get() != 0
    , internal.bottomBorder.get() != 0
    );
    return result;
  }
  
  
  private static final IAnalyzerCellInvoker iAnalyzerCellInvoker = new IAnalyzerCellInvoker();
  
}
