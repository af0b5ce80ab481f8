package com.myscript.engine;

/**
 * <p>
 * This class represents the float structured input interface.
 * </p>
 * <p>
 * A structured input that contains float points and UTC timestamps, denoted
 * <code>&lt;float,UTC&gt;</code> structured input, is just a special case of
 * the more general {@link IStructuredInput structured input} model and thus
 * follows the same definition rules.
 * </p>
 * 
 * @see IStructuredInput
 * 
 */
public interface IFloatStructuredInput extends IStructuredInput
{
  /**
   * <p>
   * Adds the specified character into the structured input.
   * </p>
   * 
   * @param character
   *          the <i>non-NULL</i>, empty character instance to be added (cannot
   *          be <i>null</i>)
   * 
   * @throws NullPointerException
   *           if <i>character</i> is <i>null</i>
   * @throws InvalidObjectException
   *           if <i>character</i> is not empty
   * @throws IllegalStateException
   *           if <i>character</i> already belongs to another structured input,
   *           <i>or</i> if the bounding box of <i>character</i> does not match
   *           that of the translation of the single item of some element of the
   *           structured input by an entierely non-negative vector
   * 
   * @see #addCharacter(InputCharacter, float, float, float, float)
   */
  void addCharacter(InputCharacter character) throws NullPointerException,
      InvalidObjectException, IllegalStateException;

  /**
   * <p>
   * Adds the specified character into the structured input. <br>
   * The specified bounding box defines the extent of the input character on its
   * containing <i>eventual</i> line, and is considered as having the same units
   * as the stroke data in the structured input. If these units are not known,
   * they shall be specified on structured input creation.
   * </p>
   * 
   * @param character
   *          the <i>non-NULL</i>, empty character instance to be added (cannot
   *          be <i>null</i>)
   * @param x
   *          the X-coordinate of the upper-left corner of the bounding box
   * @param y
   *          the Y-coordinate of the upper-left corner of the bounding box
   * @param width
   *          the width of the bounding box (cannot be &lt;= 0.0f)
   * @param height
   *          the height of the bounding box (cannot be &lt;= 0.0f)
   * 
   * @throws NullPointerException
   *           if <i>character</i> is <i>null</i>
   * @throws InvalidObjectException
   *           if <i>character</i> is not empty
   * @throws IllegalArgumentException
   *           if <i>width</i> is &lt;= 0.0f, <i>or</i> if <i>height</i> is &lt;=
   *           0.0f
   * @throws IllegalStateException
   *           if <i>character</i> already belongs to another structured input,
   *           <i>or</i> if the bounding box of <i>character</i> does not match
   *           that of the translation of the single item of some element of the
   *           structured input by an entierely non-negative vector
   * 
   * @see #addCharacter(InputCharacter)
   */
  void addCharacter(
    InputCharacter character,
    float x,
    float y,
    float width,
    float height) throws NullPointerException, InvalidObjectException,
      IllegalArgumentException, IllegalStateException;

  /**
   * <p>
   * Adds the specified eventual string into the structured input.
   * </p>
   * 
   * @param string
   *          the <i>non-NULL</i>, empty string instance to be added (cannot be
   *          <i>null</i>)
   * 
   * @throws NullPointerException
   *           if <i>string</i> is <i>null</i>
   * @throws InvalidObjectException
   *           if <i>string</i> is not empty
   * @throws IllegalStateException
   *           if <i>string</i> already belongs to another structured input,
   *           <i>or</i> if the bounding box of <i>string</i> does not match
   *           that of the translation of the single item of some non-eventual
   *           element of the structured input by an entierely non-negative
   *           vector
   */
  void addString(InputString string) throws NullPointerException,
      InvalidObjectException, IllegalStateException;

  /**
   * <p>
   * Adds the specified point stroke into the structured input, after the last
   * added element of the structured input.
   * </p>
   * 
   * @param stroke
   *          the <i>non-NULL</i> point stroke instance to be added (cannot be
   *          <i>null</i>)
   * 
   * @throws NullPointerException
   *           if <i>stroke</i> is <i>null</i>
   * @throws IllegalArgumentException
   *           if <i>stroke</i> is empty
   * @throws IllegalStateException
   *           if <i>stroke</i> already belongs to another structured input
   * 
   * @see IStructuredInput#getElementCount()
   */
  void addStroke(IFloatStroke stroke) throws IllegalStateException,
      NullPointerException;

  /**
   * <p>
   * Adds the specified point stroke at the specified position into the
   * structured input.
   * </p>
   * 
   * @param stroke
   *          the <i>non-NULL</i> point stroke instance to be added (cannot be
   *          <i>null</i>)
   * @param index
   *          the <i>non-negative</i> position where to insert <i>stroke</i> into
   *          the structured input (the index of the first element in the
   *          structured input). It <i>must</i> be a value in the range [0 ;
   *          {@link IStructuredInput#getElementCount() getElementCount()}]
   * 
   * @throws NullPointerException
   *           if <i>stroke</i> is <i>null</i>
   * @throws IllegalArgumentException
   *           if <i>index</i> is &lt; 0, <i>or</i> if <i>index</i> is &gt;
   *           {@link IStructuredInput#getElementCount()}, <i>or</i> if
   *           <i>stroke</i> is empty
   * @throws IllegalStateException
   *           if <i>stroke</i> already belongs to another structured input
   * 
   * @see #addStroke(IFloatStroke)
   */
  void addStroke(IFloatStroke stroke, int index) throws IllegalStateException,
      NullPointerException, IllegalArgumentException;

  /**
   * <p>
   * Adds a series of points into the structured input, with each point having
   * the synchronized utc data specified.
   * </p>
   * 
   * @param xy
   *          the flattened array of <i>non-NULL</i> interleaved X- and
   *          Y-coordinate values, stored from 0 to <i>2 * pointCount - 1</i>,
   *          or starting from <i>xyOffset</i>, expressed in the units of the
   *          timed X-Y plane
   * @param xyOffset
   *          the <i>non-negative</i> offset of the first X-Y pair in <i>xy</i>
   *          (only used if <i>xy</i> is not <i>null</i>)
   * @param xyCount
   *          the <i>non-negative</i> actual number of elements in <i>xy</i>
   *          (only used when <i>xy</i> is specified)
   * @param ts
   *          the flattened array of <i>non-NULL</i> interleaved timestamp and
   *          diff time in milliseconds values, stored from 0 to
   *          <i>(pointCount - 1) * 2 + 1</i>, or starting from <i>tsOffset</i>.
   * @param tsOffset
   *          the <i>non-negative</i> offset of the first timestamp pair in
   *          <i>ts</i> (only used if <i>ts</i> is not <i>null</i>)
   * @param tsCount
   *          the <i>non-negative</i> actual number of elements in <i>ts</i>
   *          (only used when <i>ts</i> is specified)
   * @param pointCount
   *          the <i>non-negative</i> number of points to copy (must be &lt;=
   *          <i>xyCount/i> / 2 and &lt;= <i>tsCount</i> / 2)
   * 
   * @throws NullPointerException
   *           if <i>xy</i> is <i>null</i>, <i>or</i> if <i>ts</i> is
   *           <i>null</i>
   * @throws IllegalArgumentException
   *           if <i>xyOffset</i> is &lt; 0, <i>or</i> if <i>xyCount</i> is &lt;
   *           0, <i>or</i> if <i>xyCount/i> / 2 is &lt; <i>pointCount</i>, <i>or</i>
   *           if <i>tsOffset</i> is &lt; 0, <i>or</i> if <i>tsCount</i> is &lt;
   *           0, <i>or</i> if <i>tsCount</i> / 2 is &lt; <i>pointCount</i>,
   *           <i>or</i> if <i>pointCount</i> is &lt; 0
   * @throws IllegalStateException
   *           if the whole structured input already contains a point stroke
   *           element, <i>i.e.</i> if it is not empty
   */
  void addStroke(
    float[] xy,
    int xyOffset,
    int xyCount,
    float[] ts,
    int tsOffset,
    int tsCount,
    int pointCount) throws NullPointerException, IllegalArgumentException,
      IllegalStateException;

  /**
   * <p>
   * Adds a series of points into the structured input, with each point having
   * the synchronized utc data specified.
   * </p>
   * 
   * @param xy
   *          the flattened array of <i>non-NULL</i> interleaved X- and
   *          Y-coordinate values, stored from 0 to <i>2 * pointCount - 1</i>,
   *          or starting from <i>xyOffset</i>, expressed in the units of the
   *          timed X-Y plane
   * @param xyOffset
   *          the <i>non-negative</i> offset of the first X-Y pair in <i>xy</i>
   *          (only used if <i>xy</i> is not <i>null</i>)
   * @param xyCount
   *          the <i>non-negative</i> actual number of elements in <i>xy</i>
   *          (only used when <i>xy</i> is specified)
   * @param ts
   *          the flattened array of <i>non-NULL</i> interleaved timestamp and
   *          diff time in milliseconds values, stored from 0 to
   *          <i>(pointCount - 1) * 2 + 1</i>, or starting from <i>tsOffset</i>.
   * @param tsOffset
   *          the <i>non-negative</i> offset of the first timestamp pair in
   *          <i>ts</i> (only used if <i>ts</i> is not <i>null</i>)
   * @param tsCount
   *          the <i>non-negative</i> actual number of elements in <i>ts</i>
   *          (only used when <i>ts</i> is specified)
   * @param pointCount
   *          the <i>non-negative</i> number of points to copy (must be &lt;=
   *          <i>xyCount/i> / 2 and &lt;= <i>tsCount</i> / 2)
   * @param modified
   *          consider as created (0) or modified (!=0).
   * 
   * @throws NullPointerException
   *           if <i>xy</i> is <i>null</i>, <i>or</i> if <i>ts</i> is
   *           <i>null</i>
   * @throws InvalidObjectException
   *           if the whole structured input already contains a point stroke
   *           element, <i>i.e.</i> if it is not empty
   * @throws IllegalArgumentException
   *           if <i>xyOffset</i> is &lt; 0, <i>or</i> if <i>xyCount</i> is &lt;
   *           0, <i>or</i> if <i>xyCount/i> / 2 is &lt; <i>pointCount</i>, <i>or</i>
   *           if <i>tsOffset</i> is &lt; 0, <i>or</i> if <i>tsCount</i> is &lt;
   *           0, <i>or</i> if <i>tsCount</i> / 2 is &lt; <i>pointCount</i>,
   *           <i>or</i> if <i>pointCount</i> is &lt; 0
   * @throws IllegalStateException
   *           if the whole structured input already contains a point stroke
   *           element, <i>i.e.</i> if it is not empty
   */
  void addStroke(
    float[] xy,
    int xyOffset,
    int xyCount,
    float[] ts,
    int tsOffset,
    int tsCount,
    int pointCount,
    int modified) throws NullPointerException, InvalidObjectException,
      IllegalArgumentException, IllegalStateException;

  /**
   * <p>
   * Adds a series of points into the structured input.
   * </p>
   * <p>
   * Successive timestamps in the <i>ts</i> array and their differences are
   * considered delta-encoded, with the first timestamp being interpreted as the
   * absolute UTC timestamp of the first point of the stroke (expressed in
   * milliseconds since the Epoch) and the difference just being the diff time.
   * </p>
   * 
   * @param xy
   *          the flattened array of <i>non-NULL</i> interleaved X- and
   *          Y-coordinates, stored starting from <i>xyOffset</i>, and copied
   *          with the specified <i>step</i>
   * @param xyOffset
   *          the <i>non-negative</i> starting position in <i>xy</i>
   * @param ts
   *          the flattened array of <i>non-NULL</i> timestamps, stored starting
   *          from <i>tsOffset</i>.
   * @param tsOffset
   *          the <i>non-negative</i> starting position in <i>ts</i>
   * @param count
   *          the <i>non-negative</i> number of points to copy (must fit within
   *          the bounds of the actual array sizes)
   * 
   * @throws NullPointerException
   *           if <i>xy</i> is <i>null</i>, <i>or</i> if <i>ts</i> is
   *           <i>null</i>
   * @throws IllegalArgumentException
   *           if <i>xyOffset</i> is &lt; 0, <i>or</i> if <i>tsOffset</i> is &lt;
   *           0, <i>or</i> if <i>count</i> is &lt; 0
   * @throws IllegalStateException
   *           if the whole structured input already contains a point stroke
   *           element, <i>i.e.</i> if it is not empty
   */
  void addStroke(
    float[] xy,
    int xyOffset,
    float[] ts,
    int tsOffset,
    int count) throws NullPointerException, IllegalArgumentException,
      IllegalStateException;

  /**
   * <p>
   * Adds a series of points into the structured input.
   * </p>
   * <p>
   * Successive timestamps in the <i>ts</i> array and their differences are
   * considered delta-encoded, with the first timestamp being interpreted as the
   * absolute UTC timestamp of the first point of the stroke (expressed in
   * milliseconds since the Epoch) and the difference just being the diff time.
   * </p>
   * 
   * @param xy
   *          the flattened array of <i>non-NULL</i> interleaved X- and
   *          Y-coordinate values, stored starting from <i>xyOffset</i> and
   *          copied with the specified <i>step</i>, expressed in the units of
   *          the timed X-Y plane
   * @param xyOffset
   *          the <i>non-negative</i> starting position in <i>xy</i>
   * @param ts
   *          the flattened array of <i>non-NULL</i> timestamp values, stored
   *          starting from <i>tsOffset</i> and copied with the specified
   *          <i>step</i>
   * @param tsOffset
   *          the <i>non-negative</i> starting position in <i>ts</i>
   * @param count
   *          the <i>non-negative</i> number of points to copy (must fit within
   *          the bounds of the actual array sizes)
   * @param step
   *          the <i>non-negative</i> step width for reading the input
   *          coordinates and timestamps from xy and <i>ts</i>, arrays,
   *          respectively (cannot be 0)
   * 
   * @throws NullPointerException
   *           if <i>xy</i> is <i>null</i>, <i>or</i> if <i>ts</i> is
   *           <i>null</i>
   * @throws IllegalArgumentException
   *           if <i>xyOffset</i> is &lt; 0, <i>or</i> if <i>tsOffset</i> is &lt;
   *           0, <i>or</i> if <i>count</i> is &lt; 0, <i>or</i> if <i>step</i>
   *           is 0
   * @throws IllegalStateException
   *           if the whole structured input already contains a point stroke
   *           element, <i>i.e.</i> if it is not empty
   */
  void addStroke(
    float[] xy,
    int xyOffset,
    float[] ts,
    int tsOffset,
    int count,
    int step) throws NullPointerException, IllegalArgumentException,
      IllegalStateException;

  /**
   * <p>
   * Adds a series of points into the structured input.
   * </p>
   * <p>
   * Successive timestamps in the <i>ts</i> array and their differences are
   * considered delta-encoded, with the first timestamp being interpreted as the
   * absolute UTC timestamp of the first point of the stroke (expressed in
   * milliseconds since the Epoch) and the difference just being the diff time.
   * </p>
   * 
   * @param xy
   *          the array of <i>non-NULL</i> interleaved X- and Y-coordinate
   *          values in the X-Y plane, expressed in the units of the timed X-Y
   *          plane
   * @param ts
   *          the array of <i>non-NULL</i> timestamp values
   * 
   * @throws NullPointerException
   *           if <i>xy</i> is <i>null</i>, <i>or</i> if <i>ts</i> is
   *           <i>null</i>
   * @throws IllegalArgumentException
   *           if <i>ts</i> is not twice as long as <i>xy</i>
   * @throws IllegalStateException
   *           if the whole structured input already contains a point stroke
   *           element, <i>i.e.</i> if it is not empty
   */
  void addStroke(float[] xy, float[] ts) throws NullPointerException,
      IllegalArgumentException, IllegalStateException;

  /**
   * <p>
   * Appends a series of points to the end of the last added stroke.
   * </p>
   * 
   * <p>
   * If the last element of the structured input is not a stroke or is empty
   * then, a new stroke is created and {@code count} points are appends to the
   * newly created stroke.
   * </p>
   * 
   * 
   * <p>
   * Successive timestamps in the <i>ts</i> array and their differences are
   * considered delta-encoded, with the first timestamp being interpreted as the
   * absolute UTC timestamp of the first point of the stroke (expressed in
   * milliseconds since the Epoch) and the difference just being the diff time.
   * </p>
   * 
   * @param xy
   *          the array of <i>non-NULL</i> interleaved X- and Y-coordinate
   *          values in the X-Y plane, expressed in the units of the timed X-Y
   *          plane
   * @param ts
   *          the array of <i>non-NULL</i> timestamp values
   * @param count
   *          the number of points to append
   * 
   * @throws NullPointerException
   *           if <i>xy</i> is <i>null</i>, <i>or</i> if <i>ts</i> is
   *           <i>null</i>
   * @throws IllegalArgumentException
   *           if <i>ts</i> is not twice as long as <i>xy</i> or if
   *           {@code count} is greater than {@code xy.length} or if
   *           {@code count} is greater than {@code ts.length / 2}
   * @throws IllegalStateException
   *           if the whole structured input already contains a point stroke
   *           element, <i>i.e.</i> if it is not empty
   */
  void addStroke(float[] xy, float[] ts, int count)
      throws NullPointerException, IllegalArgumentException,
      IllegalStateException;

  /**
   * <p>
   * Specifies the coordinate resolution of the X-Y axes.
   * </p>
   * 
   * <p>
   * By default, this value shall be 1, corresponding to the coordinate
   * resolution (inverse of the scaling factor) of the device stylus.
   * </p>
   * 
   * @param coordinateResolution
   *          the coordinate resolution of the X-Y axes
   * 
   * @throws IllegalArgumentException
   *           if <i>coordinateResolution</i> is prior to 0
   * @throws IllegalStateException
   *           if the coordinate resolution of the X-Y axes is already defined
   *           for this structured input
   * 
   * @see IStructuredInput#getCoordinateResolution()
   */
  void setCoordinateResolution(float coordinateResolution)
      throws IllegalStateException, IllegalArgumentException;

  /**
   * <p>
   * Specifies the guide box information.
   * </p>
   * 
   * @param x
   *          the X-coordinate of the upper-left corner of the bounding box
   * @param y
   *          the Y-coordinate of the upper-left corner of the bounding box
   * @param width
   *          the width of the bounding box
   * @param height
   *          the height of the bounding box
   * 
   * @throws IllegalArgumentException
   *           if <i>width</i> is &lt;= 0, <i>or</i> if <i>height</i> is &lt; 0
   * @throws IllegalStateException
   *           if the guide box information is already specified for this
   *           structured input
   * 
   * @see #setGuideLines(float, float, float, float)
   * @see #setGuideLines(float)
   */
  void setGuideBox(float x, float y, float width, float height)
      throws IllegalStateException, IllegalArgumentException;

  /**
   * <p>
   * Specifies a unique guide lines that are all parallel to the reading
   * direction, with the first line immediately above the baseline (<i>i.e.</i>
   * with a negative offset which is the opposite of the specified spacing).
   * </p>
   * 
   * @param spacing
   *          the vertical spacing between guide lines
   * 
   * @throws IllegalArgumentException
   *           if the spacing is &lt;= 0.0f
   * @throws IllegalStateException
   *           if the guide lines are already defined for this structured input
   * 
   * @see #setMultipleGuideLines(int, float, float, float)
   * @see #setMultipleGuideLines(int, float, float)
   * @see #setGuideLines(float, float, float, float)
   * @see #setGuideBox(float, float, float, float)
   */
  void setGuideLines(float spacing) throws IllegalStateException,
      IllegalArgumentException;

  /**
   * <p>
   * Specifies guide lines that are all parallel to the reading direction. <br>
   * <code>offset &lt; 0</code> typically means that all lines are above the
   * baseline, while <code>offset &gt; 0</code> typically means that they are
   * below the baseline, and <code>offset == 0</code> typically means that the
   * baseline is the first guide line.
   * </p>
   * 
   * @param spacing
   *          the vertical spacing between guide lines
   * @param offset
   *          the vertical offset of the first guide line from the baseline
   * 
   * @throws IllegalArgumentException
   *           if the spacing is prior to 0.0f
   * @throws IllegalStateException
   *           if the guide lines are already defined for this structured input
   * 
   * @see #setMultipleGuideLines(int, float, float, float)
   * @see #setMultipleGuideLines(int, float, float)
   * @see #setGuideLines(float, float, float, float)
   * @see #setGuideBox(float, float, float, float)
   */
  void setGuideLines(float spacing, float offset)
      throws IllegalStateException, IllegalArgumentException;

  /**
   * <p>
   * Specifies the guide line information.
   * </p>
   * 
   * @param x
   *          the X-coordinate of the position of the first line
   * @param y
   *          the Y-coordinate of the position of the first line
   * @param dx
   *          the X-coordinate of the direction vector of the guide lines
   * @param dy
   *          the Y-coordinate of the direction vector of the guide lines
   * 
   * @throws IllegalStateException
   *           if the guide lines are already defined for this structured input
   * 
   * @see #setMultipleGuideLines(int, float, float, float)
   * @see #setGuideBox(float, float, float, float)
   * @see #setGuideLines(float)
   */
  void setGuideLines(float x, float y, float dx, float dy)
      throws IllegalStateException, IllegalArgumentException;

  /**
   * <p>
   * Specifies multiple horizontal guide lines.
   * </p>
   * 
   * @param lineCount
   *          the number of horizontal guide lines
   * @param spacing
   *          the vertical spacing between guide lines
   * @param offset
   *          the vertical offset of the first guide line from the baseline
   * 
   * @throws IllegalArgumentException
   *           if <i>lineCount</i> is less than 1 or <i>spacing</i> is less than
   *           0
   * @throws IllegalStateException
   *           if the guide lines are already defined for this structured input
   * 
   * @see #setMultipleGuideLines(int, float, float, float)
   * @see #setGuideBox(float, float, float, float)
   * @see #setGuideLines(float)
   */
  void setMultipleGuideLines(int lineCount, float spacing, float offset)
      throws IllegalStateException, IllegalArgumentException;

  /**
   * <p>
   * Specifies multiple guide lines.
   * </p>
   * 
   * @param lineCount
   *          the number of horizontal guide lines
   * @param spacing
   *          the vertical spacing between guide lines
   * @param offset
   *          the vertical offset of the first guide line from the baseline
   * @param direction
   *          the horizontal direction (in radian) of the guide lines from the
   *          +X-axis
   * 
   * @throws IllegalArgumentException
   *           if <i>lineCount</i> is less than 1 or <i>spacing</i> is less than
   *           0
   * @throws IllegalStateException
   *           if the guide lines are already defined for this structured input
   * 
   * @see #setMultipleGuideLines(int, float, float)
   * @see #setGuideBox(float, float, float, float)
   * @see #setGuideLines(float)
   */
  void setMultipleGuideLines(
    int lineCount,
    float spacing,
    float offset,
    float direction) throws IllegalStateException, IllegalArgumentException;

  /**
   * <p>
   * Specifies multiple guide lines.
   * </p>
   * 
   * @param lineCount
   *          the number of guide lines
   * @param offsetX
   *          the X-coordinate of the offset of first guide line from the
   *          baseline
   * @param offsetY
   *          the Y-coordinate of the offset of first guide line from the
   *          baseline
   * @param directionX
   *          the X-coordinate of the horizontal direction of the guide lines
   * @param directionY
   *          the Y-coordinate of the horizontal direction of the guide lines
   * @param spacing
   *          the vertical spacing between guide lines
   * 
   * @throws IllegalArgumentException
   *           if <i>lineCount</i> is less than 1 or <i>spacing</i> is less than
   *           0
   * @throws IllegalStateException
   *           if the guide lines are already defined for this structured input
   * 
   * @see #setMultipleGuideLines(int, float, float)
   * @see #setGuideBox(float, float, float, float)
   * @see #setGuideLines(float)
   */
  void setMultipleGuideLines(
    int lineCount,
    float offsetX,
    float offsetY,
    float directionX,
    float directionY,
    float spacing) throws IllegalStateException, IllegalArgumentException;
}
