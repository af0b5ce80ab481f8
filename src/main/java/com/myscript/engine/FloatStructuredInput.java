/*
 * Wraps a native float structured input object owned by an engine: create asks the native library
 * for a new object of the float structured input type and wraps the handle it returns. Every add
 * and set method is a one-line pass-through to one static invoker, handing it this object and the
 * caller's arguments unchanged, so argument checks and native calls all happen inside the invoker.
 * Characters, strings and strokes are added through these methods, and resolution and guide
 * settings are applied the same way. The class keeps no fields of its own besides the shared
 * invoker.
 */
package com.myscript.engine;

import com.myscript.internal.engine.IFloatStructuredInputInvoker;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.VO_ENGINE_T;

/**
 * The {@code FloatStructuredInput} class defines the operations that may
 * be applied to a float structured input.
 *
 * Example of use (using guide boxes):
 * <blockquote>
 * <pre>
 *     // initialization
 *     FloatStructuredInput lInput = FloatStructuredInput.create(&lt;...&gt;);
 *     lInput.set&lt;...&gt;
 *
 *     // use case
 *     lInput.addString(&lt;...&gt;);
 *     lInput.addCharacter(&lt;...&gt;);
 *     lInput.addStroke(&lt;...&gt;);
 *
 *     // recognize (for example using a Recognizer instance)
 *     lRecognizer.doRecognition(&lt;...&gt;);
 *
 *     // reset
 *     ...
 *     ...
 * </pre>
 * </blockquote>
 *
 * <h2>Configuration</h2>
 *
 * If input has to configure on the fly.
 * <p>
 * Configuration order:
 * <ol>
 * <li>Input resolution.</li>
 * <li>Guide boxes, guide lines and guides areas (text definition).
 * </ol>
 *
 * @see StructuredInput
 */
public final class FloatStructuredInput extends StructuredInput implements IFloatStructuredInput
{
  /**
   * One invoker instance is shared by every FloatStructuredInput; because each call passes this as
   * the first argument, the invoker always knows which native object to act on.
   */
  private static final IFloatStructuredInputInvoker iFloatStructuredInputInvoker = new IFloatStructuredInputInvoker();

  /**
   * Package-private, so code outside this package obtains instances only through create; the
   * engine and native handle are handed straight to the superclass.
   */
  FloatStructuredInput(Engine aParent, long aReference) throws NullPointerException, IllegalArgumentException
  {
    super(aParent, aReference);
  }

  /**
   * Declared to throw IllegalStateException for a disposed engine and LimitExceededException or
   * OutOfMemoryException when the native side cannot allocate another object.
   */
  public final static FloatStructuredInput create(Engine aParentEngine) throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
  {
    // Checked here, before the native call, because aParentEngine is dereferenced to get its
    // native reference on the next statement.
    if(aParentEngine == null)
    {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }

    // The native object is created first and its handle passed to the constructor; if createObject
    // throws, no Java wrapper is built.
    return new FloatStructuredInput(aParentEngine, Library.createObject(aParentEngine.getNativeReference(), VO_ENGINE_T.VO_FloatStructuredInput.getValue()));
  }

  /**
   * {@inheritDoc}
   *
   * The character is added with an empty guide box.
   */
  public final void addCharacter(InputCharacter aCharacter) throws NullPointerException, InvalidObjectException, IllegalStateException
  {
    // Forwards an all-zero box (x, y, width and height of 0.0f), which the method comment
    // describes as an empty guide box; otherwise it behaves like the five-argument overload.
    iFloatStructuredInputInvoker.addCharacter(this, aCharacter, 0.0f, 0.0f, 0.0f, 0.0f);
  }

  /**
   * {@inheritDoc}
   *
   * <p>
   * This method sets the guide box corresponding to the current character.
   * <p>
   * Be aware of the order when adding strokes and adding characters.
   */
  public final void addCharacter(InputCharacter aCharacter, float anXGuideBox, float anYGuideBox, float aWidthGuideBox, float aHeightGuideBox) throws NullPointerException, InvalidObjectException, IllegalArgumentException, IllegalStateException
  {
    // The four box values are passed through in x, y, width, height order without checks here; any
    // IllegalArgumentException comes from the invoker.
    iFloatStructuredInputInvoker.addCharacter(this, aCharacter, anXGuideBox, anYGuideBox, aWidthGuideBox, aHeightGuideBox);
  }

  /**
   * {@inheritDoc}
   */
  public final void addString(InputString anInputString) throws NullPointerException, InvalidObjectException, IllegalStateException
  {
    // Pass-through; null and invalid-object checks for the string happen in the invoker.
    iFloatStructuredInputInvoker.addString(this, anInputString);
  }


  /**
    {@inheritDoc}
  */
  public final void addStroke(IFloatStroke anInputFloatStroke) throws IllegalStateException, NullPointerException
  {
    // Adds a whole stroke object without a time interval; compare the next overload.
    iFloatStructuredInputInvoker.addStroke(this, anInputFloatStroke);
  }

  /**
    {@inheritDoc}
  */
  public final void addStroke(IFloatStroke anInputFloatStroke, int aTimeInterval) throws IllegalStateException, NullPointerException, IllegalArgumentException
  {
    // Same as the previous overload, with aTimeInterval forwarded as an extra argument.
    iFloatStructuredInputInvoker.addStroke(this, anInputFloatStroke, aTimeInterval);
  }

  /**
    {@inheritDoc}
  */
  public final void addStroke(float[] anXCoordinateBuffer, int anXCoordinateInitialIndex, int anXCoordinateStep, float[] anYCoordinateBuffer, int anYCoordinateInitialIndex, int anYCoordinateStep, int aLength) throws IllegalStateException, NullPointerException, IllegalArgumentException
  {
    // Each axis has its own start index and step, and aLength is forwarded unchanged; no bounds
    // checks on these values happen here.
    iFloatStructuredInputInvoker.addStroke(this, anXCoordinateBuffer, anXCoordinateInitialIndex, anXCoordinateStep, anYCoordinateBuffer, anYCoordinateInitialIndex, anYCoordinateStep, aLength);
  }

  /**
    {@inheritDoc}
  */
  public final void addStroke(float[] anXCoordinateBuffer, int anXCoordinateInitialIndex, int anXCoordinateStep, float[] anYCoordinateBuffer, int anYCoordinateInitialIndex, int anYCoordinateStep, int aLength, int aTimeInterval) throws IllegalStateException, NullPointerException, IllegalArgumentException
  {
    // Identical to the previous overload, with aTimeInterval appended as the last argument.
    iFloatStructuredInputInvoker.addStroke(this, anXCoordinateBuffer, anXCoordinateInitialIndex, anXCoordinateStep, anYCoordinateBuffer, anYCoordinateInitialIndex, anYCoordinateStep, aLength, aTimeInterval);
  }

  /**
    {@inheritDoc}
  */
  public final void addStroke(float[] anXCoordinateBuffer, int anXCoordinateInitialIndex, float[] anYCoordinateBuffer, int anYCoordinateInitialIndex, int aLength) throws IllegalStateException, NullPointerException, IllegalArgumentException
  {
    // Same as the strided form, minus the two step arguments.
    iFloatStructuredInputInvoker.addStroke(this, anXCoordinateBuffer, anXCoordinateInitialIndex, anYCoordinateBuffer, anYCoordinateInitialIndex, aLength);
  }

  /**
    {@inheritDoc}
  */
  public final void addStroke(float[] anXCoordinateBuffer, int anXCoordinateInitialIndex, float[] anYCoordinateBuffer, int anYCoordinateInitialIndex, int aLength, int aTimeInterval) throws IllegalStateException, NullPointerException, IllegalArgumentException
  {
    // Start-index form with aTimeInterval appended.
    iFloatStructuredInputInvoker.addStroke(this, anXCoordinateBuffer, anXCoordinateInitialIndex, anYCoordinateBuffer, anYCoordinateInitialIndex, aLength, aTimeInterval);
  }

  /**
    {@inheritDoc}
  */
  public final void addStroke(float[] anXCoordinateBuffer, float[] anYCoordinateBuffer) throws IllegalStateException, NullPointerException, IllegalArgumentException
  {
    // Simplest array form: only the two coordinate arrays are forwarded, with no index, step or
    // length.
    iFloatStructuredInputInvoker.addStroke(this, anXCoordinateBuffer, anYCoordinateBuffer);
  }

  /**
    {@inheritDoc}
  */
  public final void addStroke(float[] anXCoordinateBuffer, float[] anYCoordinateBuffer, int aTimeInterval) throws IllegalStateException, NullPointerException, IllegalArgumentException
  {
    // Two-array form with aTimeInterval appended.
    iFloatStructuredInputInvoker.addStroke(this, anXCoordinateBuffer, anYCoordinateBuffer, aTimeInterval);
  }

  /**
    {@inheritDoc}
  */
  public final void setCoordinateResolution(float anHorizontalAndVerticalCoordinateResolution) throws IllegalStateException, IllegalArgumentException
  {
    // A single value is forwarded for both the horizontal and the vertical resolution.
    iFloatStructuredInputInvoker.setCoordinateResolution(this, anHorizontalAndVerticalCoordinateResolution);
  }

  /**
    {@inheritDoc}
  */
  public final void setGuideBox(float x, float y, float w, float h) throws IllegalStateException, IllegalArgumentException
  {
    // The four values are forwarded in the same x, y, w, h order as the guide box in addCharacter.
    iFloatStructuredInputInvoker.setGuideBox(this, x, y, w, h);
  }

  /**
    {@inheritDoc}
  */
  public final void setGuideLines(float aBaselineDistance) throws IllegalStateException, IllegalArgumentException
  {
    // Shortest guide-lines form, taking only the baseline distance; the longer overloads below add
    // axis origin, length and angle.
    iFloatStructuredInputInvoker.setGuideLines(this, aBaselineDistance);
  }

  /**
    {@inheritDoc}
  */
  public final void setGuideLines(float anAxisOrigin, float aBaselineDistance) throws IllegalStateException, IllegalArgumentException
  {
    // Adds the axis origin ahead of the baseline distance; the argument order is kept when
    // forwarding.
    iFloatStructuredInputInvoker.setGuideLines(this, anAxisOrigin, aBaselineDistance);
  }

  /**
    {@inheritDoc}
  */
  public final void setGuideLines(float anAxisOrigin, float aBaselineDistance, float anAxisLength, float anAxisAngle) throws IllegalStateException, IllegalArgumentException
  {
    // Full single-axis form: origin, baseline distance, axis length and axis angle, forwarded in
    // that order.
    iFloatStructuredInputInvoker.setGuideLines(this, anAxisOrigin, aBaselineDistance, anAxisLength, anAxisAngle);
  }

  /**
    {@inheritDoc}
  */
  public final void setMultipleGuideLines(int aNumberOfBaselines, float aBaselineDistance, float anAxisAngle) throws IllegalStateException, IllegalArgumentException
  {
    // Multi-line form taking a baseline count, distance and angle, with no origin argument.
    iFloatStructuredInputInvoker.setMultipleGuideLines(this, aNumberOfBaselines, aBaselineDistance, anAxisAngle);
  }

  /**
    {@inheritDoc}
  */
  public final void setMultipleGuideLines(int aNumberOfBaselines, float anAxisOrigin, float aBaselineDistance, float anAxisAngle) throws IllegalStateException, IllegalArgumentException
  {
    // Adds an axis origin between the baseline count and the distance.
    iFloatStructuredInputInvoker.setMultipleGuideLines(this, aNumberOfBaselines, anAxisOrigin, aBaselineDistance, anAxisAngle);
  }

  /**
    {@inheritDoc}
  */
  public final void setMultipleGuideLines(int aNumberOfBaselines, float anAxisOrigin, float aBaselineDistance, float anAxisLength, float anAxisAngle, float anAxisOriginAngle) throws IllegalStateException, IllegalArgumentException
  {
    // Longest form: adds an axis length and an origin angle after the axis angle; all six values
    // are forwarded unchanged.
    iFloatStructuredInputInvoker.setMultipleGuideLines(this, aNumberOfBaselines, anAxisOrigin, aBaselineDistance, anAxisLength, anAxisAngle, anAxisOriginAngle);
  }




}
