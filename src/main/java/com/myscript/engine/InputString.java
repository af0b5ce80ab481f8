package com.myscript.engine;

import com.myscript.internal.engine.IInputStringInvoker;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.VO_ENGINE_T;

/**
 * <p>
 * An eventual {@code InputString} instance represents the description of one
 * eventual string, or one non-eventual element that contains a single input
 * item based on this string.
 * </p>
 * 
 * <i>See {@link Engine} for details about the hierarchy of engine object
 * instances.</i>
 * 
 */
public final class InputString extends EngineObject
{
  /**
   * One invoker instance is shared by every InputString; each call below passes it the string it
   * acts on.
   */
  private final static IInputStringInvoker iInputStringInvoker = new IInputStringInvoker();

  /**
   * Package-private, so outside code gets instances only through create, which supplies a
   * reference newly allocated inside the parent engine.
   */
  InputString(Engine parent, long nativeReference)
      throws NullPointerException, IllegalArgumentException
  {
    super(parent, nativeReference);
  }

  /**
   * <p>
   * Creates a new empty, <i>non-NULL</i>, eventual {@code InputString} instance
   * inside the specified parent engine.
   * </p>
   * <p>
   * In order to be used, the {@code InputString} instance will need to be added
   * into an empty eventual string element of an
   * {@link IStructuredInput structured input}.
   * </p>
   * <p>
   * If no point stroke has been added to the
   * {@link IStructuredInput structured input} from which the <i>inputString</i>
   * derives, then note that the string is fully specified as soon as characters
   * are added to it.
   * </p>
   * 
   * @param parent
   *          the engine instance that owns the new string to be created (cannot
   *          be <i>null</i>)
   * 
   * @return a new <i>non-NULL</i>, empty {@code InputString} instance inside
   *         the specified parent engine
   * @throws NullPointerException
   *           if <i>parent</i> is <i>null</i>
   * @throws IllegalStateException
   *           if the <i>parent</i> engine is disposed (<i>.i.e</i> if
   *           {@link Engine#isDisposed() parent.isDisposed()} returns
   *           <i>true</i>)
   * @throws LimitExceededException
   *           if the maximum number of <i>non-NULL</i> object instances is
   *           reached (no disposal is done at this time)
   * @throws OutOfMemoryException
   *           if the total allocated memory size is too large for the system
   *           (no disposal is done, no limit is met)
   * @see IFloatStructuredInput#addString(InputString)
   */
  public static final InputString create(final Engine parent)
      throws NullPointerException, IllegalStateException,
      LimitExceededException, OutOfMemoryException
  {
    // Checked before parent is dereferenced, so a null parent fails with this message and not with
    // a bare NullPointerException from getNativeReference.
    if (parent == null)
    {
      throw new NullPointerException(
          "invalid parent engine: null is not allowed");
    }
    // The native object is allocated in the parent engine first and only then wrapped. If
    // createObject throws, no wrapper is built.
    return new InputString(parent, Library.createObject(
        parent.getNativeReference(), VO_ENGINE_T.VO_InputString.getValue()));
  }

  /**
   * <p>
   * Adds the specified string alternate with the specified confidence weight
   * into the {@code InputString} instance.
   * </p>
   * 
   * @param charset
   *          the charset of <i>upstring</i> (cannot be <i>null</i>)
   * @param upstring
   *          the Unicode string to be added (cannot be <i>null</i>)
   * @param weight
   *          the relative importance (<i>i.e.</i> the confidence) of this
   *          alternate (cannot lie outside the [0, 1] range)
   * 
   * @throws IllegalStateException
   *           if the {@code InputString} instance is already fully specified
   * @throws NullPointerException
   *           if <i>upstring</i> is <i>null</i>
   * @throws IllegalArgumentException
   *           if <i>upstring</i> is empty, <i>or</i> if <i>weight</i> is
   *           prior to 0, <i>weight</i> is &gt; 1
   * @throws InvalidOperationException
   *           if the parent engine has disposed linguistic knowledge
   * 
   * @see #addAlternate(String, float)
   * @see #clear()
   */
  public final void addAlternate(Charset charset, byte[] upstring, float weight)
      throws IllegalStateException, NullPointerException,
      IllegalArgumentException, InvalidOperationException
  {
    // No argument check is made here. Null, empty or out-of-range input and state errors are all
    // left to the invoker.
    iInputStringInvoker.addAlternate(this, charset, upstring, weight);
  }

  /**
   * <p>
   * Adds the specified default (UTF-8-encoded) string alternate with the
   * specified confidence weight into the {@code InputString} instance.
   * </p>
   * 
   * @param str
   *          the default (UTF-8-encoded) string to be added (cannot be
   *          <i>null</i>)
   * @param weight
   *          the relative importance (<i>i.e.</i> the confidence) of this
   *          alternate (cannot lie outside the [0, 1] range)
   * 
   * @throws IllegalStateException
   *           if the {@code InputString} instance is already fully specified
   * @throws NullPointerException
   *           if <i>str</i> is <i>null</i>
   * 
   * @throws IllegalArgumentException
   *           if <i>str</i> is empty, <i>or</i> if <i>weight</i> is prior to 0,
   *           <i>weight</i> is &gt; 1
   * @throws InvalidOperationException
   *           if the parent engine has disposed linguistic knowledge
   * @see #addAlternate(Charset, byte[], float)
   * @see #clear()
   */
  public final void addAlternate(String str, float weight)
      throws IllegalStateException, NullPointerException,
      IllegalArgumentException, InvalidOperationException
  {
    // Same delegation as the charset overload. Any conversion of the Java string happens in the
    // invoker, not here.
    iInputStringInvoker.addAlternate(this, str, weight);
  }

  /**
   * <p>
   * Clears the contents of an eventual {@code InputString} instance back to
   * an empty {@code InputString} instance.
   * </p>
   * 
   * @throws IllegalStateException
   *           if the {@code InputString} does not belong to any element
   *           of a {@link IStructuredInput structured input}
   */
  public final void clear() throws IllegalStateException
  {
    // Delegates entirely. Whether the string belongs to an element is decided by the invoker.
    iInputStringInvoker.clear(this);
  }
}
