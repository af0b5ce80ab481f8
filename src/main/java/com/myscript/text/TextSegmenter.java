package com.myscript.text;

import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.ModificationAccessDeniedException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.internal.engine.IAttachTargetInvoker;
import com.myscript.internal.text.ITextSegmenterInvoker;
import com.myscript.internal.text.VO_TEXT_T;

/**
 * Text segmenter.
 * 
 * <p>This class represents the segmenter for handwriting input. A
 * {@link com.myscript.text.TextRecognizer TextRecognizer} object can be attached
 * to it.</p>
 * 
 * @see com.myscript.text.TextRecognizer
 */
public final class TextSegmenter extends com.myscript.engine.EngineObject
	implements com.myscript.engine.IAttachTarget
{
	/**
	 * A single invoker is shared by all segmenters. It performs the native split of a logical
	 * string into items.
	 */
	private final static ITextSegmenterInvoker iTextSegmenterInvoker = new ITextSegmenterInvoker();
	/**
	 * Attach, detach and the attached-object queries are delegated to this shared invoker. Its
	 * rules and exceptions apply unchanged here.
	 */
	private final static IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();

	/**
	 * Package-private, so instances come from create, which supplies the native reference.
	 */
	TextSegmenter(com.myscript.engine.Engine parent, long reference)
		throws NullPointerException, IllegalArgumentException
	{
		super(parent, reference);
	}

	/**
	 * Create a new text segmenter instance.
	 * 
	 * @param parent Engine that will administrate the new object.
	 * @return The new object just allocated.
	 * @throws NullPointerException if <code>parent</code> is <code>null</code>.
	 * @throws IllegalStateException if <code>parent</code> has been {@link
	 * com.myscript.engine.Engine#destroy() destroyed}.
	 * @throws LimitExceededException if the maximum number of instances are already allocated.
	 * @throws OutOfMemoryException if is not enough memory available to allocate the new
	 * object.
	 */
	public static final TextSegmenter create(com.myscript.engine.Engine parent)
		throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
	{
		// Checked before parent.getNativeReference() is reached, so a null parent fails with this
		// message.
		if(parent == null)
		{
			throw new NullPointerException("invalid parent engine: null is not allowed");
		}
		// The native segmenter is allocated first and wrapped only if allocation returns, so a
		// failure leaves no Java object behind.
		return new TextSegmenter(parent, com.myscript.internal.engine.Library.createObject(
			parent.getNativeReference(), VO_TEXT_T.VO_TextSegmenter.getValue()));
	}

	/**
	 * Attach a new object.
	 * 
	 * @param object Value of the newly-attached object.
	 * @throws NullPointerException if <code>object</code> is <code>null</code>.
	 * @throws IllegalArgumentException if <code>object</code> is currently attached to
	 * another engine object.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}, or if <code>object</code> is
	 * already attached to this engine object.
	 * @throws com.myscript.engine.InvalidObjectException if <code>object</code> has been
	 * {@link com.myscript.engine.EngineObject#destroy() destroyed}, or if this engine object
	 * is not compatible with <code>object</code>.
	 * @throws com.myscript.engine.ModificationAccessDeniedException if object modifications
	 * are currently forbidden.
	 */
	public final void attach(com.myscript.engine.EngineObject object)
		throws IllegalStateException, NullPointerException, IllegalArgumentException,
		       InvalidObjectException, ModificationAccessDeniedException
	{
		// A recognizer is attached here, as in the class example. Compatibility and duplicate
		// attachment are reported by the invoker.
		iAttachTargetInvoker.attach(this, object);
	}

	/**
	 * Detach an attached object.
	 * 
	 * @param object Value of the object to detach.
	 * @throws NullPointerException if <code>object</code> is <code>null</code>.
	 * @throws IllegalArgumentException if <code>object</code> is currently attached to
	 * another engine object.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}, or if <code>object</code> is
	 * not currently attached to this engine object.
	 * @throws com.myscript.engine.InvalidObjectException if <code>object</code> has been
	 * {@link com.myscript.engine.EngineObject#destroy() destroyed}, or if this engine object
	 * is not compatible with <code>object</code>.
	 * @throws com.myscript.engine.ModificationAccessDeniedException if object modifications
	 * are currently forbidden.
	 */
	public final void detach(com.myscript.engine.EngineObject object)
		throws IllegalStateException, NullPointerException, IllegalArgumentException,
		       InvalidObjectException, ModificationAccessDeniedException
	{
		iAttachTargetInvoker.detach(this, object);
	}

	/**
	 * Return the value of an attached object given its index.
	 * 
	 * @param index 0-based index of the object to return.
	 * @return Attached object matching <code>index</code>.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * @throws IndexOutOfBoundsException if <code>index</code> does not refer to an item
	 * currently present in this engine object.
	 * @throws LimitExceededException when attempting to get the n-th attached object and
	 * the number of currently attached objects is less than n.
	 */
	public final com.myscript.engine.EngineObject getAttachedAt(int index)
		throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
	{
		return iAttachTargetInvoker.getAttachedAt(this, index);
	}

	/**
	 * Return the number of attached objects.
	 * 
	 * @return Number of currently attached objects.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 */
	public final int getAttachedCount() throws IllegalStateException
	{
		return iAttachTargetInvoker.getAttachedCount(this);
	}

	/**
	 * Split a logical input string into items.
	 * 
	 * @param string Logical string to split into items.
	 * @return The array of items corresponding to <code>string</code>.
	 * @throws NullPointerException if <code>string</code> is <code>null</code>.
	 * @throws IllegalArgumentException if any error occurs during the processing.
	 */
	public final String[] split(String string)
		throws IllegalStateException, NullPointerException, IllegalArgumentException
	{
		// No argument check is made here. The documented NullPointerException for null and
		// IllegalArgumentException for processing errors come from the invoker.
		return iTextSegmenterInvoker.split(this, string);
	}
}
