package com.myscript.analyzer;

import com.myscript.engine.Engine;
import com.myscript.engine.IFloatStroke;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.internal.analyzer.IAnalyzerDocumentInvoker;
import com.myscript.internal.analyzer.ServiceInitializer;
import com.myscript.internal.analyzer.VO_ANALYZER_T;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.TypeSafeEnum;

/**
 * Final handle to a native analyzer document. Every operation goes through one shared invoker, and
 * the invoker reports bad indexes and disposed documents.
 */
public final class AnalyzerDocument extends AnalyzerElement
{
  /**
   * Filled in on the first getStrokeTypeAt call and reused after that. Access is not synchronized,
   * but concurrent first calls all store the same Class, so the race cannot change the result.
   */
  static Class analyzerStrokeTypeClass;
  private static final IAnalyzerDocumentInvoker iAnalyzerDocumentInvoker;

  /**
   * The service initializer runs before the invoker is built, once per class load. Keep that
   * order.
   */
  static
  {
    ServiceInitializer.initialize();
    iAnalyzerDocumentInvoker = new IAnalyzerDocumentInvoker();
  }

  /**
   * Package-private, so documents come from create(), which supplies a fresh native reference.
   */
  AnalyzerDocument(Engine engine, long reference) throws NullPointerException, IllegalArgumentException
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
      // The ClassNotFoundException is kept as the cause so the failing class name survives in the
      // trace.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Create a new analyzer document object.
   *
   * @param engine Engine defining valid context for the document
   * @return The new analyzer document
   * @throws NullPointerException The specified engine is null
   * @throws IllegalStateException The engine has been disposed
   * @throws LimitExceededException Maximum number of objects has been exceeded
   * @throws OutOfMemoryException There is not enough memory to complete the operation
   */
  public static final AnalyzerDocument create(Engine engine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    // The engine is checked before getNativeReference() is called, so a null engine fails with
    // this message rather than a bare dereference.
    if (engine == null)
    {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }
    // The native object exists before the Java wrapper does. If the constructor threw, this
    // reference would have no owner.
    long newReference = Library.createObject(engine.getNativeReference(), VO_ANALYZER_T.VO_AnalyzerDocument.getValue());
    return new AnalyzerDocument(engine, newReference);
  }

  /**
   * Append a new stroke to the document content.
   *
   * @param stroke Input stroke
   * @throws NullPointerException The specified stroke is null
   * @throws IllegalStateException The document has been disposed
   */
  public final void addStroke(IFloatStroke stroke) throws IllegalStateException, NullPointerException
  {
    // A null stroke is reported by the invoker as NullPointerException.
    AnalyzerDocument.iAnalyzerDocumentInvoker.addStroke(this, stroke);
  }

  /**
   * Append a new stroke to the document content.
   *
   * @param x X coordinates array
   * @param xSize X coordinates array size
   * @param xIncrement X coordinates array increment
   * @param y Y coordinates array
   * @param ySize Y coordinates array size
   * @param yIncrement Y coordinates array increment
   * @param pointCount The number of points to process
   * @throws NullPointerException The x or y array is null
   * @throws IllegalArgumentException The coordinate arrays or their parameters are invalid
   * @throws IllegalStateException The document has already been disposed
   */
  public final void addStroke(float[] x, int xSize, int xIncrement, float[] y, int ySize, int yIncrement, int pointCount) throws NullPointerException, IllegalArgumentException, IllegalStateException
  {
    // Size and increment are passed through unchanged. The invoker checks them against pointCount
    // and the array lengths.
    AnalyzerDocument.iAnalyzerDocumentInvoker.addStroke(this, x, xSize, xIncrement, y, ySize, yIncrement, pointCount);
  }

  /**
   * Append a new stroke to the document content.
   *
   * @param x X coordinates array
   * @param size X coordinates array size
   * @param y Y coordinates array
   * @param increment Y coordinates array size
   * @param pointCount The number of points to process
   * @throws NullPointerException The x or y array is null
   * @throws IllegalArgumentException The coordinate arrays or their parameters are invalid
   * @throws IllegalStateException The document has already been disposed
   */
  public final void addStroke(float[] x, int size, float[] y, int increment, int pointCount) throws NullPointerException, IllegalArgumentException, IllegalStateException
  {
    AnalyzerDocument.iAnalyzerDocumentInvoker.addStroke(this, x, size, y, increment, pointCount);
  }

  /**
   * Append a new stroke to the document content.
   *
   * @param x X coordinates array
   * @param y Y coordinates array
   * @throws NullPointerException The x or y array is null
   * @throws IllegalArgumentException The coordinate arrays are invalid
   * @throws IllegalStateException The document has already been disposed
   */
  public final void addStroke(float[] x, float[] y) throws NullPointerException, IllegalArgumentException, IllegalStateException
  {
    AnalyzerDocument.iAnalyzerDocumentInvoker.addStroke(this, x, y);
  }

  /**
   * Clear the document.
   *
   * @throws IllegalStateException The document has been disposed
   */
  public final void clear() throws IllegalStateException
  {
    AnalyzerDocument.iAnalyzerDocumentInvoker.clear(this);
  }

  /**
   * Access the top-level analyzer group at the specified position of the array.
   * The position should be greater or equal to zero, and strictly lesser than the
   * result of getGroupCount() method.
   *
   * @param index Position of the group
   * @return Top-level analyzer group at the specified position
   * @throws IllegalStateException The document has been disposed
   * @throws IndexOutOfBoundsException The specified index is invalid
   * @throws LimitExceededException Maximum number of objects has been exceeded while creating new referenced objects
   */
  public final AnalyzerGroup getGroupAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getGroupAt(this, index);
  }

  /**
   * Get the number of top-level analyzer groups of the document.
   *
   * @return Number of top-level analyzer groups of the document
   * @throws IllegalStateException The document has been disposed
   */
  public final int getGroupCount() throws IllegalStateException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getGroupCount(this);
  }

  /**
   * Access the top-level analyzer shape at the specified position of the array.
   * The position should be greater or equal to zero, and strictly lesser than the
   * result of getShapeCount() method.
   *
   * @param index Position of the shape
   * @return Top-level analyzer shape at the specified position
   * @throws IllegalStateException The document has been disposed
   * @throws IndexOutOfBoundsException The specified index is invalid
   * @throws LimitExceededException Maximum number of objects has been exceeded while creating new referenced objects
   */
  public final AnalyzerShape getShapeAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getShapeAt(this, index);
  }

  /**
   * Get the number of top-level analyzer shapes of the document.
   *
   * @return Top-level analyzer shapes of the document
   * @throws IllegalStateException The document has been disposed
   */
  public final int getShapeCount() throws IllegalStateException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getShapeCount(this);
  }

  /**
   * Access the stroke of the document at specified index. The position should
   * be greater or equal to zero, and strictly lesser than the result of getStrokeCount() method.
   *
   * @param index The index of the stroke
   * @return Stroke of the document at specified index
   * @throws IllegalStateException The document has been disposed
   * @throws IndexOutOfBoundsException The provided index is invalid
   */
  public final IFloatStroke getStrokeAt(int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    // The points are fetched once. The returned view reads only this snapshot, so later changes to
    // the document do not show in it.
    float[] storedPoints = getStrokeXYAt(index);
    // Stroke view over the interleaved coordinates x0, y0, x1, y1, ...
    return new IFloatStroke()
    {
      private int origin = 0;
      private int limit = (storedPoints.length - 2) / 2;

      public int size()
      {
        return this.limit - this.origin + 1;
      }

      // The index is relative to the current window origin, not to the start of the array.
      public float x(int index)
      {
        return storedPoints[2 * (this.origin + index)];
      }

      public float y(int index)
      {
        return storedPoints[2 * (this.origin + index) + 1];
      }

      // This narrows the window of this same object and returns it; no copy is made. Indexes are
      // relative to the current window. On 5 points, subStroke(1, 3) gives origin = 1, limit = 3, and a
      // later subStroke(0, 1) gives origin = 1, limit = 2.
      public IFloatStroke subStroke(int fromIndex, int toIndex)
      {
        if (fromIndex >= 0 && toIndex >= fromIndex && toIndex <= size() - 1)
        {
          // Both bounds are computed from the old origin before either field changes. Updating origin
          // first would shift newLimit.
          int newLimit = this.origin + toIndex;
          int newOrigin = this.origin + fromIndex;
          this.limit = newLimit;
          this.origin = newOrigin;
        }
        else
        {
          // Throws when fromIndex is negative, when toIndex is below fromIndex, or when toIndex
          // passes the last point of the current window. The window is then left unchanged.
          throw new IllegalArgumentException("Invalid arguments are used.");
        }
        return this;
      }

      // Returns a fresh copy of the window, so callers may modify it freely.
      public float[] getXCoordinates()
      {
        float[] xs = new float[this.limit - this.origin + 1];
        for (int i = 0; i < xs.length; i++)
        {
          xs[i] = storedPoints[2 * (this.origin + i)];
        }
        return xs;
      }

      public float[] getYCoordinates()
      {
        float[] ys = new float[this.limit - this.origin + 1];
        for (int i = 0; i < ys.length; i++)
        {
          ys[i] = storedPoints[2 * (this.origin + i) + 1];
        }
        return ys;
      }

      // The result is interleaved again as x, y pairs, with length 2 * size().
      public float[] getXYCoordinates()
      {
        float[] xys = new float[(this.limit - this.origin + 1) * 2];
        float[] xs = getXCoordinates();
        float[] ys = getYCoordinates();
        for (int i = 0; i < xs.length; i++)
        {
          xys[(2 * i)] = xs[i];
          xys[(2 * i + 1)] = ys[i];
        }
        return xys;
      }
    };
  }

  /**
   * Access the stroke confidence at the specified position of the array.
   * The position should be greater or equal to zero, and strictly lesser than the
   * result of getStrokeCount() method.
   *
   * @param index Position of the stroke confidence
   * @return Stroke confidence at the specified position
   * @throws IllegalStateException The document has been disposed
   * @throws IndexOutOfBoundsException The specified index is invalid
   */
  public final float getStrokeConfidenceAt(int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getStrokeConfidenceAt(this, index);
  }

  /**
   * Get the number of strokes of the document.
   *
   * @return Number of strokes of the document
   * @throws IllegalStateException The document has been disposed
   */
  public final int getStrokeCount() throws IllegalStateException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getStrokeCount(this);
  }

  /**
   * Access the stroke type of the document at specified index. The position should
   * be greater or equal to zero, and strictly lesser than the result of getStrokeCount() method.
   *
   * @param index The index of the stroke
   * @return The type of the stroke at the given document index
   * @throws IllegalStateException The document has been disposed
   * @throws IndexOutOfBoundsException The provided index is invalid
   */
  public final AnalyzerStrokeType getStrokeTypeAt(int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    int enumValue = AnalyzerDocument.iAnalyzerDocumentInvoker.getStrokeTypeAt(this, index);
    // The enum class is loaded by name and cached. The native int is then mapped through
    // TypeSafeEnum, and the first entry of the array it returns is used.
    Class enumClass = AnalyzerDocument.analyzerStrokeTypeClass != null ? AnalyzerDocument.analyzerStrokeTypeClass : (AnalyzerDocument.analyzerStrokeTypeClass = com.myscript.analyzer.AnalyzerDocument.loadClass("com.myscript.analyzer.AnalyzerStrokeType"));
    return (AnalyzerStrokeType)TypeSafeEnum.valueOf(enumClass, enumValue)[0];
  }

  /**
   * Access stroke point X coordinates array at the specified position of the array.
   * The position should be greater or equal to zero, and strictly lesser than the
   * result of getStrokeCount() method.
   *
   * @param index Position of the stroke
   * @return Stroke point X coordinates array at the specified position
   * @throws IllegalStateException The document has been disposed
   * @throws IndexOutOfBoundsException The specified index is invalid
   */
  public final float[] getStrokeXAt(int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getStrokeXAt(this, index);
  }

  /**
   * Access stroke point X and Y coordinates array at the specified position of the array.
   * The position should be greater or equal to zero, and strictly lesser than the
   * result of getStrokeCount() method.
   *
   * @param index Position of the stroke
   * @return Stroke point X and Y coordinates array at the specified position
   * @throws IllegalStateException The document has been disposed
   * @throws IndexOutOfBoundsException The specified index is invalid
   */
  public final float[] getStrokeXYAt(int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getStrokeXYAt(this, index);
  }

  /**
   * Access stroke point Y coordinates array at the specified position of the array.
   * The position should be greater or equal to zero, and strictly lesser than the
   * result of getStrokeCount() method.
   *
   * @param index Position of the stroke
   * @return Stroke point Y coordinates array at the specified position
   * @throws IllegalStateException The document has been disposed
   * @throws IndexOutOfBoundsException The specified index is invalid
   */
  public final float[] getStrokeYAt(int index) throws IllegalStateException, IndexOutOfBoundsException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getStrokeYAt(this, index);
  }

  /**
   * Access the top-level analyzer table at the specified position of the array.
   * The position should be greater or equal to zero, and strictly lesser than the
   * result of getTableCount() method.
   *
   * @param index Position of the table
   * @return Top-level analyzer table at the specified position
   * @throws IllegalStateException The document has been disposed
   * @throws IndexOutOfBoundsException The specified index is invalid
   * @throws LimitExceededException Maximum number of objects has been exceeded while creating new referenced objects
   */
  public final AnalyzerTable getTableAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getTableAt(this, index);
  }

  /**
   * Get the number of top-level analyzer tables of the document.
   *
   * @return Number of top-level analyzer tables of the document
   * @throws IllegalStateException The document has been disposed
   */
  public final int getTableCount() throws IllegalStateException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getTableCount(this);
  }

  /**
   * Access the top-level analyzer text line at the specified position of the array.
   * The position should be greater or equal to zero, and strictly lesser than the
   * result of getTextLineCount() method.
   *
   * @param index Position of the text line
   * @return Top-level analyzer text line at the specified position
   * @throws IllegalStateException The document has been disposed
   * @throws IndexOutOfBoundsException The specified index is invalid
   * @throws LimitExceededException Maximum number of objects has been exceeded while creating new referenced objects
   */
  public final AnalyzerTextLine getTextLineAt(int index) throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getTextLineAt(this, index);
  }

  /**
   * Get the number of top-level analyzer text lines of the document.
   *
   * @return Number of top-level analyzer text lines of the document
   * @throws IllegalStateException The document has been disposed
   */
  public final int getTextLineCount() throws IllegalStateException
  {
    return AnalyzerDocument.iAnalyzerDocumentInvoker.getTextLineCount(this);
  }

  /**
   * Set the coordinate resolution of the analysis document.
   *
   * @param coordinateResolution The coordinate resolution
   * @throws IllegalStateException The document has been disposed
   * @throws IllegalArgumentException The coordinateResolution parameter is invalid
   */
  public final void setCoordinateResolution(float coordinateResolution) throws IllegalStateException, IllegalArgumentException
  {
    // The invoker validates the value and throws IllegalArgumentException if it is rejected.
    AnalyzerDocument.iAnalyzerDocumentInvoker.setCoordinateResolution(this, coordinateResolution);
  }
}
