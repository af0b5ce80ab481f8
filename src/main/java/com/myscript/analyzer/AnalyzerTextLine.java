package com.myscript.analyzer;

import com.myscript.engine.Engine;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.analyzer.IAnalyzerTextLineInvoker;
import com.myscript.internal.analyzer.voAnalyzerInkRange;
import com.myscript.internal.analyzer.voAnalyzerTextLineData;
import com.myscript.internal.engine.TypeSafeEnum;
import com.myscript.text.RecognitionResult;

/**
 * Final handle to a native text line. Its data and ink ranges are copied into immutable Java
 * values on each call.
 */
public final class AnalyzerTextLine extends AnalyzerElement
{
  /**
   * Loaded lazily by getData and cached. Concurrent first calls store the same Class.
   */
  static Class analyzerJustificationTypeClass;
  private static final IAnalyzerTextLineInvoker iAnalyzerTextLineInvoker = new IAnalyzerTextLineInvoker();

  AnalyzerTextLine(Engine engine, long reference) throws NullPointerException, IllegalArgumentException
  {
    super(engine, reference);
  }

  // Resolves a class by name; a missing class is reported as NoClassDefFoundError.
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Get the data of the text line.
   *
   * @return Data of the text line
   * @throws IllegalStateException The text line has been disposed
   */
  public final AnalyzerTextLineData getData() throws IllegalStateException
  {
    // Every field is read out of the native struct here, so the returned value does not depend on
    // the struct afterwards.
    voAnalyzerTextLineData data = AnalyzerTextLine.iAnalyzerTextLineInvoker.getData(this);
    AnalyzerPointData topLeftPoint = new AnalyzerPointData(data.topLeftPoint.x.get(), data.topLeftPoint.y.get());
    float width = data.width.get();
    float height = data.height.get();
    float orientation = data.orientation.get();
    float baselinePos = data.baselinePos.get();
    float textHeight = data.textHeight.get();
    int enumValue = data.justificationType.get();
    Class enumClass = AnalyzerTextLine.analyzerJustificationTypeClass != null ? AnalyzerTextLine.analyzerJustificationTypeClass : (AnalyzerTextLine.analyzerJustificationTypeClass = com.myscript.analyzer.AnalyzerTextLine.loadClass("com.myscript.analyzer.AnalyzerJustificationType"));
    // Maps the native int to AnalyzerJustificationType and takes the first entry of the array that
    // TypeSafeEnum returns. The AnalyzerTextLineData constructor rejects a null result.
    AnalyzerJustificationType justificationType = (AnalyzerJustificationType)TypeSafeEnum.valueOf(enumClass, enumValue)[0];
    return new AnalyzerTextLineData(topLeftPoint, width, height, orientation, baselinePos, textHeight, justificationType);
  }

  /**
   * Access the ink range at the specified position of the array.
   * The position should be greater or equal to zero, and strictly lesser than the
   * result of getInkRangeCount() method.
   *
   * @param index Position of the ink range
   * @return Ink range at specified index
   * @throws IllegalStateException The text line has been disposed
   * @throws IndexOutOfBoundsException The specified index is invalid
   */
  public final AnalyzerInkRange getInkRangeAt(int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    voAnalyzerInkRange inkRange = AnalyzerTextLine.iAnalyzerTextLineInvoker.getInkRangeAt(this, index);
    // Each call builds a new value. Compare ranges with equals, not with ==.
    return new AnalyzerInkRange(inkRange.stroke.get(), inkRange.firstPoint.get(), inkRange.lastPoint.get());
  }

  /**
   * Get the number of ink ranges of the text line.
   *
   * @return Number of ink ranges of the text line
   * @throws IllegalStateException The text line has been disposed
   */
  public final int getInkRangeCount() throws IllegalStateException
  {
    return AnalyzerTextLine.iAnalyzerTextLineInvoker.getInkRangeCount(this);
  }

  /**
   * Get the text line recognition result.
   *
   * @return Text line recognition result
   * @throws IllegalStateException The text line has been disposed
   */
  public final RecognitionResult getResult() throws IllegalStateException
  {
    return AnalyzerTextLine.iAnalyzerTextLineInvoker.getResult(this);
  }

  /**
   * Access the underline at the specified position of the array.
   * The position should be greater or equal to zero, and strictly lesser than the
   * result of getUnderlineCount() method.
   *
   * @param index Position of the underline
   * @return Underline at specified index
   * @throws IllegalStateException The text line has been disposed
   * @throws IndexOutOfBoundsException The specified index is invalid
   * @throws LimitExceededException Maximum number of objects has been exceeded while creating new referenced objects
   */
  public final AnalyzerUnderline getUnderlineAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
  {
    return AnalyzerTextLine.iAnalyzerTextLineInvoker.getUnderlineAt(this, index);
  }

  /**
   * Get the number of underlines of the text line.
   *
   * @return Number of underlines of the text line
   * @throws IllegalStateException The text line has been disposed
   */
  public final int getUnderlineCount() throws IllegalStateException
  {
    return AnalyzerTextLine.iAnalyzerTextLineInvoker.getUnderlineCount(this);
  }
}
