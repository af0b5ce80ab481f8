package com.myscript.shape;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.IAttachTarget;
import com.myscript.engine.IFloatStroke;
import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.ModificationAccessDeniedException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.engine.UnsupportedSerializationException;
import com.myscript.internal.engine.IAttachTargetInvoker;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.Pointer;
import com.myscript.internal.shape.IShapeDocumentInvoker;
import com.myscript.internal.shape.ServiceInitializer;
import com.myscript.internal.shape.VO_SHAPE_DOCUMENT_PROP;
import com.myscript.internal.shape.VO_SHAPE_T;

/**
 * ShapeDocument encapsulates a shape document.
 */
public final class ShapeDocument
        extends EngineObject
        implements IAttachTarget
{

  /**
   * One invoker of each kind is shared by every document instance.
   */
  private final static IShapeDocumentInvoker iShapeDocumentInvoker = new IShapeDocumentInvoker();
  private final static IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();

  /**
   * Runs once when the class is initialized, before create or any other member of this class can
   * be used.
   */
  static
  {
    ServiceInitializer.initialize();
  }

  /**
   * Constructor.
   */
  ShapeDocument(Engine parent, long nativeReference)
          throws NullPointerException, IllegalArgumentException
  {
    // Package-private. Outside code obtains documents through create.
    super(parent, nativeReference);
  }

  /**
   * Creates a new empty shape document.
   *
   * @param parent : Parent engine (not null).
   * @throws NullPointerException   : parent==null.
   * @throws IllegalStateException  : The parent has expired.
   * @throws LimitExceededException : The parent already exports the maximum number of exported objects allowed.
   * @throws OutOfMemoryException   : The parent ran out of memory.
   */
  public static final ShapeDocument create(Engine parent)
          throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    // Check.
    if (parent == null)
    {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }

    // Create document.
    return new ShapeDocument(parent, Library.createObject(parent.getNativeReference(), VO_SHAPE_T.VO_ShapeDocument.getValue()));
  }

  /**
   * Adds a shape primitive.
   * The document takes ownership of the shape primitive.
   *
   * @param shape : The shape primitive.
   * @throws NullPointerException   : shape==null.
   * @throws InvalidObjectException : The primitive is already exported.
   * @throws IllegalStateException  : The object has expired.
   */
  public final void addPrimitive(ShapePrimitive shape)
          throws NullPointerException, InvalidObjectException, IllegalStateException
  {
    // Ownership passes to the document. The Javadoc says a primitive that is already exported is
    // refused with InvalidObjectException.
    iShapeDocumentInvoker.addPrimitive(this, shape);
  }

  /**
   * Adds a stroke in application units.
   *
   * @param stroke : The stroke.
   * @throws NullPointerException  : stroke==null.
   * @throws IllegalStateException : The object has expired.
   */
  public final void addStroke(IFloatStroke stroke)
          throws IllegalStateException, NullPointerException
  {
    iShapeDocumentInvoker.addStroke(this, stroke);
  }

  /**
   * Adds a stroke in application units.
   *
   * @param xCoordinates : The horizontal coordinates of the sample points.
   * @param yCoordinates : The vertical coordinates of the sample points.
   * @param pointCount   : The number of sample points of the stroke.
   * @throws NullPointerException     : xCoordinates==null or yCoordinates==null or strokeCoordinates==null.
   * @throws IllegalArgumentException : The stroke array length is not a multiple of 2, or smaller than 4, or greater than maxTraceSize.
   * @throws IllegalArgumentException : The index of a coordinate in the stroke is less than 0 or greater than InkPoint.VO_INK_COORDINATE_MAX.
   * @throws IllegalStateException    : The object has expired.
   */
  public final void addStroke(float[] xCoordinates, int xOff, int xStride, float[] yCoordinates, int yOff, int yStride, int pointCount)
          throws NullPointerException, IllegalArgumentException, IllegalStateException
  {
    iShapeDocumentInvoker.addStroke(this, xCoordinates, xOff, xStride, yCoordinates, yOff, yStride, pointCount);
  }

  /**
   * Adds a stroke in application units.
   * The arrays xCoordinates and yCoordinates must have a length of at least pointCount.
   *
   * @param xCoordinates : The horizontal coordinates of the sample points.
   * @param yCoordinates : The vertical coordinates of the sample points.
   * @param pointCount   : The number of sample points of the stroke.
   * @throws NullPointerException     : xCoordinates==null or yCoordinates==null or strokeCoordinates==null.
   * @throws IllegalArgumentException : The stroke array length is not a multiple of 2, or smaller than 4, or greater than maxTraceSize.
   * @throws IllegalArgumentException : The index of a coordinate in the stroke is less than 0 or greater than InkPoint.VO_INK_COORDINATE_MAX.
   * @throws IllegalStateException    : The object has expired.
   */
  public final void addStroke(float[] xCoordinates, int xOff, float[] yCoordinates, int yOff, int pointCount)
          throws NullPointerException, IllegalArgumentException, IllegalStateException
  {
    iShapeDocumentInvoker.addStroke(this, xCoordinates, xOff, yCoordinates, yOff, pointCount);
  }

  /**
   * Adds a stroke in application units.
   * The arrays xCoordinates and yCoordinates must have the same length.
   *
   * @param xCoordinates : The horizontal coordinates of the sample points.
   * @param yCoordinates : The vertical coordinates of the sample points.
   * @throws NullPointerException     : xCoordinates==null or yCoordinates==null or strokeCoordinates==null.
   * @throws IllegalArgumentException : The stroke array length is not a multiple of 2, or smaller than 4, or greater than maxTraceSize.
   * @throws IllegalArgumentException : The index of a coordinate in the stroke is less than 0 or greater than InkPoint.VO_INK_COORDINATE_MAX.
   * @throws IllegalStateException    : The object has expired.
   */
  public final void addStroke(float[] xCoordinates, float[] yCoordinates)
          throws NullPointerException, IllegalArgumentException, IllegalStateException
  {
    // Per the Javadoc, both arrays must have the same length.
    iShapeDocumentInvoker.addStroke(this, xCoordinates, yCoordinates);
  }

  /**
   * Attaches an engine object.
   *
   * @param attachedObject : The attached object.
   * @throws IllegalStateException                :        The object has expired.
   * @throws NullPointerException                 :        attachedObject==null.
   * @throws IllegalArgumentException             :        attachedObject has expired.
   * @throws InvalidObjectException               :        The object cannot be attached to this kind of object.
   * @throws UnsupportedSerializationException    :        The attached object does not support serialization.
   * @throws ModificationAccessDeniedException    :        The object is read-only.
   */
  public final void attach(EngineObject attachedObject)
          throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidObjectException,
                 UnsupportedSerializationException, ModificationAccessDeniedException
  {
    iAttachTargetInvoker.attach(this, attachedObject);
  }

  /**
   * Clears the content of the document.
   *
   * @throws IllegalStateException : The object has expired.
   */
  public final void clear()
          throws IllegalStateException
  {
    iShapeDocumentInvoker.clear(this);
  }

  /**
   * Commits the segmentation and recognition results to the ink model.
   *
   * @throws IllegalStateException : The object has expired.
   */
  public final void commitResult()
          throws IllegalStateException
  {
    // A null range array makes this overload commit everything, unlike the overload that commits
    // only given ranges.
    iShapeDocumentInvoker.commitResult(this, null);
  }

  /**
   * Commits the segmentation and recognition results to the ink model.
   * Only the ranges are committed.
   *
   * @param ranges : The ink ranges to commit.
   * @throws NullPointerException     : ranges==null.
   * @throws IllegalArgumentException : No range is specified in the array ranges (length == 0).
   * @throws IllegalStateException    : The object has expired.
   */
  public final void commitResult(ShapeInkRange[] ranges)
          throws NullPointerException, IllegalArgumentException, IllegalStateException
  {
    // A null array throws NullPointerException on this length read, before the invoker runs. An
    // empty array is refused here, so only the no-argument overload ever sends null.
    if (ranges.length == 0)
    {
      throw new IllegalArgumentException("invalid ranges: must be > 0");
    }
    iShapeDocumentInvoker.commitResult(this, ranges);
  }

  /**
   * Deletes a shape primitive or a segment of the document.
   *
   * @param index : The state index.
   * @throws IndexOutOfBoundsException : index >= stateCount.
   * @throws IllegalStateException     : The object has expired.
   */
  public final void deleteComponentAt(int index)
          throws IllegalStateException, IndexOutOfBoundsException
  {
    // The index counts states, not segments, so it is not the index that getSegmentAt and
    // removeSegmentAt take.
    iShapeDocumentInvoker.deleteComponentAt(this, index);
  }

  /**
   * Detaches an engine object.
   *
   * @param attachedObject : The attached object.
   * @throws IllegalStateException             :     The object has expired.
   * @throws NullPointerException              :     attachedObject==null.
   * @throws InvalidObjectException            :     attachedObject is not attached.
   * @throws ModificationAccessDeniedException :     The object is read-only.
   */
  public final void detach(EngineObject attachedObject)
          throws IllegalStateException, NullPointerException, InvalidObjectException, ModificationAccessDeniedException
  {
    iAttachTargetInvoker.detach(this, attachedObject);
  }

  /**
   * Ends the current shape segment.
   *
   * @throws IllegalStateException        : The object has expired.
   * @throws UnmatchedShapeSegmentException : Startsegment/EndSegment calls do not match.
   */
  public final void endSegment()
          throws IllegalStateException, UnmatchedShapeSegmentException
  {
    iShapeDocumentInvoker.endSegment(this);
  }

  /**
   * Gets the specified attached object.
   *
   * @param index : Attached object index.
   * @return The attached engine object.
   * @throws IndexOutOfBoundsException : index < 0 or index >= attachedCount.
   * @throws IllegalStateException     : The object has expired.
   * @throws LimitExceededException    : The parent already exports the maximum number of exported objects allowed.
   */
  public final EngineObject getAttachedAt(int index)
          throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
  {
    return iAttachTargetInvoker.getAttachedAt(this, index);
  }

  /**
   * Gets the number of attached objects.
   *
   * @throws IllegalStateException : The object has expired.
   */
  public final int getAttachedCount()
          throws IllegalStateException
  {
    return iAttachTargetInvoker.getAttachedCount(this);
  }

  /**
   * Tells if the partial auto-commit is disabled.
   *
   * @return The partial auto-commit is disabled if the result is true.
   * @throws IllegalStateException : The object has expired.
   */
  public final boolean getDisableAutoCommitResult()
          throws IllegalStateException
  {
    Int8 flag = new Int8();
    // Property calls take both the engine's native reference and this document's.
    Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_SHAPE_DOCUMENT_PROP.VO_SHAPE_DOCUMENT_DISABLE_AUTO_COMMIT_RESULT.getValue(), new Pointer(flag));
    // The flag is exchanged as a one-byte integer. Only exactly 1 reads as true; any other value
    // reads as false.
    return (flag.get() == 1);
  }

  /**
   * Tells if the automatic creation of segments is disabled.
   *
   * @return The boolean indicating the result.
   * @throws IllegalStateException : The object has expired.
   */
  public final boolean getDisableAutoSegmentCreation()
          throws IllegalStateException
  {
    Int8 flag = new Int8();
    Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_SHAPE_DOCUMENT_PROP.VO_SHAPE_DOCUMENT_DISABLE_AUTO_SEGMENT_CREATION.getValue(), new Pointer(flag));
    // Uses the same 1-means-true encoding as getDisableAutoCommitResult.
    return (flag.get() == 1);
  }

  /**
   * Gets the specified segment of the document.
   *
   * @param index : Segment index.
   * @return The specified segment of the document.
   * @throws IndexOutOfBoundsException : index < 0 or index >= segmentCount.
   * @throws LimitExceededException    : The parent already exports the maximum number of exported objects allowed.
   * @throws IllegalStateException     : The object has expired.
   */
  public final ShapeSegment getSegmentAt(int index)
          throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
  {
    return iShapeDocumentInvoker.getSegmentAt(this, index);
  }

  /**
   * Gets the number of segments in the document.
   *
   * @throws IllegalStateException : The object has expired.
   */
  public final int getSegmentCount()
          throws IllegalStateException
  {
    return iShapeDocumentInvoker.getSegmentCount(this);
  }

  /**
   * Gets an unmodifiable stroke representation of the specified raw stroke in application units.
   *
   * @param index : Stroke index.
   * @return The specified stroke.
   * @throws IndexOutOfBoundsException : index < 0 or index >= strokeCount.
   * @throws IllegalStateException     : The object has expired.
   */
  public final IFloatStroke getStrokeAt(int index)
          throws IllegalStateException, IndexOutOfBoundsException
  {
    // The coordinates are fetched once. The returned stroke reads only this snapshot and does not
    // follow later changes to the document.
    final float[] strokeXYAt = getStrokeXYAt(index);
    return new IFloatStroke()
    {
      @Override
      public int getPointCount()
      {
        // The array alternates x and y, so 6 floats give 3 points. An odd trailing value is
        // dropped by the integer division.
        return strokeXYAt.length / 2;
      }

      @Override
      public float getX(int index)
      {
        // Point i sits at elements 2i and 2i+1: for i = 1, x is element 2 and y is element 3. An
        // index at or past the point count throws ArrayIndexOutOfBoundsException from the array.
        return strokeXYAt[index * 2];
      }

      @Override
      public float getY(int index)
      {
        return strokeXYAt[index * 2 + 1];
      }
    };
  }

  /**
   * Gets the number of raw strokes in the document.
   *
   * @throws IllegalStateException : The object has expired.
   */
  public final int getStrokeCount()
          throws IllegalStateException
  {
    return iShapeDocumentInvoker.getStrokeCount(this);
  }

  /**
   * Gets the x-coordinates of the specified raw stroke in application units in an array.
   *
   * @param index : Stroke index.
   * @return The array containing the x-coordinates of the specified stroke.
   * @throws IndexOutOfBoundsException : index < 0 or index >= strokeCount.
   * @throws IllegalStateException     : The object has expired.
   */
  public final float[] getStrokeXAt(int index)
          throws IllegalStateException, IndexOutOfBoundsException
  {
    return iShapeDocumentInvoker.getStrokeXAt(this, index);
  }

  /**
   * Gets the specified raw stroke represented by the alternate sequence of x and y-coordinates in application units in an array.
   *
   * @param index : Stroke index.
   * @return The array containing the coordinates of the specified stroke.
   * @throws IndexOutOfBoundsException : index < 0 or index >= strokeCount.
   * @throws IllegalStateException     : The object has expired.
   */
  public final float[] getStrokeXYAt(int index)
          throws IllegalStateException, IndexOutOfBoundsException
  {
    return iShapeDocumentInvoker.getStrokeXYAt(this, index);
  }

  /**
   * Gets the y-coordinates of the specified raw stroke in application units in an array.
   *
   * @param index : Stroke index.
   * @return The array containing the y-coordinates of the specified stroke.
   * @throws IndexOutOfBoundsException : index < 0 or index >= strokeCount.
   * @throws IllegalStateException     : The object has expired.
   */
  public final float[] getStrokeYAt(int index)
          throws IllegalStateException, IndexOutOfBoundsException
  {
    return iShapeDocumentInvoker.getStrokeYAt(this, index);
  }

  /**
   * Inserts the specified segment at the specified index.
   *
   * @param segment : The segment.
   * @param index   : The segment index.
   * @throws IndexOutOfBoundsException    : index > segmentCount.
   * @throws InvalidObjectException       : The segment has expired.
   * @throws IllegalStateException        : The object has expired.
   */
  public final void insertSegmentAt(ShapeSegment segment, int index)
          throws IllegalStateException, IndexOutOfBoundsException, InvalidObjectException
  {
    // The Javadoc rejects only index > segmentCount, so index == segmentCount inserts after the
    // last segment.
    iShapeDocumentInvoker.insertSegmentAt(this, segment, index);
  }

  /**
   * Removes the specified segment.
   *
   * @param index : The segment index.
   * @throws IndexOutOfBoundsException : index >= segmentCount.
   * @throws IllegalStateException     : The object has expired.
   */
  public final void removeSegmentAt(int index)
          throws IllegalStateException, IndexOutOfBoundsException
  {
    iShapeDocumentInvoker.removeSegmentAt(this, index);
  }

  /**
   * Resets the disabled flag for the partial auto-commit.
   *
   * @throws IllegalStateException : The object has expired.
   */
  public final void resetDisableAutoCommitResult()
          throws IllegalStateException
  {
    // Passes a null pointer instead of a flag value, unlike setDisableAutoCommitResult(false),
    // which writes 0.
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_SHAPE_DOCUMENT_PROP.VO_SHAPE_DOCUMENT_DISABLE_AUTO_COMMIT_RESULT.getValue(), Pointer.NULL);
  }

  /**
   * Resets the disabled flag for the automatic segment creation.
   *
   * @throws IllegalStateException : The object has expired.
   */
  public final void resetDisableAutoSegmentCreation()
          throws IllegalStateException
  {
    // Passes a null pointer instead of a flag value, unlike setDisableAutoSegmentCreation(false),
    // which writes 0.
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_SHAPE_DOCUMENT_PROP.VO_SHAPE_DOCUMENT_DISABLE_AUTO_SEGMENT_CREATION.getValue(), Pointer.NULL);
  }

  /**
   * Sets the coordinate resolution value in application units.
   *
   * @param resolution : Resolution in application unit for the document.
   * @throws IllegalArgumentException : The resolution value is invalid.
   * @throws IllegalStateException    : The object has expired.
   */
  public final void setCoordinateResolution(float resolution)
          throws IllegalStateException, IllegalArgumentException
  {
    iShapeDocumentInvoker.setCoordinateResolution(this, resolution);
  }

  /**
   * Sets a flag to disable the partial auto-commit.
   * <p>Note: If the disabled mode is set to true, modifications are committed with the commitResult
   * function.
   *
   * @param flag : true to disable the partial commit, false to enable it.
   * @throws IllegalStateException : The object has expired.
   */
  public final void setDisableAutoCommitResult(boolean flag)
          throws IllegalStateException
  {
    Int8 disable = new Int8();
    // true is written as 1 and false as 0, the encoding that the getter reads back.
    disable.set(flag ? 1 : 0);
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_SHAPE_DOCUMENT_PROP.VO_SHAPE_DOCUMENT_DISABLE_AUTO_COMMIT_RESULT.getValue(), new Pointer(disable));
  }

  /**
   * Sets a flag to disable the automatic creation of segments.
   *
   * @param flag : Boolean to set.
   * @throws IllegalStateException : The object has expired.
   */
  public final void setDisableAutoSegmentCreation(boolean flag)
          throws IllegalStateException
  {
    Int8 disable = new Int8();
    // true is written as 1 and false as 0, matching getDisableAutoSegmentCreation.
    disable.set(flag ? 1 : 0);
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_SHAPE_DOCUMENT_PROP.VO_SHAPE_DOCUMENT_DISABLE_AUTO_SEGMENT_CREATION.getValue(), new Pointer(disable));
  }

  /**
   * Starts a segment.
   *
   * @throws IllegalStateException : The object has expired.
   */
  public final void startSegment()
          throws IllegalStateException
  {
    // Each call is expected to be paired with a later endSegment. A mismatch is reported there as
    // UnmatchedShapeSegmentException.
    iShapeDocumentInvoker.startSegment(this);
  }

  /**
   * Undeletes the component at the specified index.
   *
   * @param index : The state index.
   * @throws IndexOutOfBoundsException : index >= stateCount.
   * @throws IllegalStateException     : The object has expired.
   */
  public final void undeleteComponentAt(int index)
          throws IllegalStateException, IndexOutOfBoundsException
  {
    iShapeDocumentInvoker.undeleteComponentAt(this, index);
  }

}
