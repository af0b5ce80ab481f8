package com.myscript.im;

/**
 * The result in form of a collection of items and candidates relative to the
 * data received.
 * 
 * The recognition Result object describes input data state based on successive
 * data reception. Results have a dual structure, tree-like relations and
 * paragraph-like structure. This contributes to the progressive structure of
 * input representation.
 * 
 * @remarks Results are output by the Recognizer object. A recognizer can/must
 *          manipulate more than one result.
 * 
 * @note Theoretically a result can be a one-element candidate list, particular
 *       object situations would be optimized out.
 * 
 * @seealso Recognizer
 */
public final class Result
{
	/**
	 * Invalid input UTF-8 string.
	 */
	public static final String INVALID_INPUT = "\uFFFD";

	/**
	 * The engine must still be alive for every call, including destroy.
	 */
	final Engine engine;
	
	/**
	 * Native result handle. 0 means destroyed.
	 */
	long handle;

	Result(Engine engine_, long handle_)
	{
		engine = engine_;
		handle = handle_;
	}
	
	void checkNotDestroyed() throws IllegalStateException {
		if (handle == 0)
			throw new IllegalStateException("object destroyed");
	}

	/**
	 * Specifies the lifetime of the Result object to be determined by the
	 * engine alone, independently of the existence of the initial Recognizer
	 * object.
	 */
	public final void destroy() throws NativeException, IllegalStateException {
		// Repeated calls do nothing. If native destruction fails, handle stays set and the call
		// can be retried.
		if (handle != 0) {
			engine.checkNotDestroyed();
			
			if (!NativeLibrary.destroyResult(engine.handle, handle))
				throw NativeLibrary.getErrorException(engine.handle);
			
			handle = 0;
		}
	}
	
	@Override
		protected void finalize() throws Throwable
	{
		// Exceptions thrown here are ignored by the JVM, so a failed destroy at collection time is
		// silent.
		destroy();
	}

	/**
	 * Returns the engine as known by the object.
	 * 
	 * @return The engine as known by the object.
	 */
	public Engine getEngine()
	{
		return engine;
	}

	/**
	 * Provides the completed offset of the candidate <em>which</em> of item
	 * <em>index</em>.
	 * 
	 * @param index
	 *            Item position among the result's items.
	 * 
	 * @param which
	 *            Candidate position among the result's item candidates.
	 * 
	 * @return Completed offset of the given candidate.
	 */
	public final int getItemCandidateCompletedOffset(int index, int which) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		int result = NativeLibrary.getItemCandidateCompletedOffset(engine.handle, handle, index, which);

		// Only -1 is treated as an error. Any other negative value is returned to the caller.
		if (result == -1)
			throw NativeLibrary.getErrorException(engine.handle);

		return result;
	}

	/**
	 * Returns the number of candidates found for this item, i.e an index
	 * limit for candidates of this result's item<em>index</em>.
	 * 
	 * @param index
	 *            Index of the item relative to the current result.
	 * 
	 * @return Number of item's candidates.
	 */
	public final int getItemCandidateCount(int index) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		int result = NativeLibrary.getItemCandidateCount(engine.handle, handle, index);

		// Any negative count is treated as an error, so a successful result is always 0 or more.
		if (result < 0)
			throw NativeLibrary.getErrorException(engine.handle);

		return result;
	}

	/**
	 * Provides the alternate expression <em>which</em> of item<em>index</em>
	 * 
	 * @param index
	 *            Index of the item relative to the current result.
	 * 
	 * @param which
	 *            Alternate expression position relative to the current item.
	 * 
	 * @return Current alternate expression of item<em>index</em>
	 */
	public final String getItemCandidateLabel(int index, int which) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		String result = NativeLibrary.getItemCandidateLabel(engine.handle, handle, index, which);

		// A null label always means an error, never an empty candidate.
		if (result == null)
			throw NativeLibrary.getErrorException(engine.handle);

		return result;
	}

	/**
	 * Provides the predicted offset of the candidate <em>which</em> of item
	 * <em>index</em>.
	 * 
	 * @param index
	 *            Item position among the result's items.
	 * 
	 * @param which
	 *            Candidate position among the result's item candidates.
	 * 
	 * @return Predicted offset of the given candidate.
	 */
	public final int getItemCandidatePredictedOffset(int index, int which) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		int result = NativeLibrary.getItemCandidatePredictedOffset(engine.handle, handle, index, which);

		// Same rule as the completed offset: only -1 signals an error.
		if (result == -1)
			throw NativeLibrary.getErrorException(engine.handle);

		return result;
	}

	/**
	 * Calculates a rating for the candidate <em>which</em> of item
	 * <em>index</em> based on the recognition quality.
	 * 
	 * @param index
	 *            Specifies the item index within the result items.
	 * 
	 * @param which
	 *            Specifies the candidate index within the item candidates.
	 * 
	 * @return Rating for <em>which</em> candidate of item <em>index</em>.
	 */
	public final float getItemCandidateScore(int index, int which) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		float result = NativeLibrary.getItemCandidateScore(engine.handle, handle, index, which);

		// Any negative score is treated as an error, so returned scores are never negative.
		if (result < 0)
			throw NativeLibrary.getErrorException(engine.handle);

		return result;
	}

	/**
	 * Returns the input elements/items count.
	 * 
	 * @return The number of items the result refers to.
	 */
	public final int getItemCount() throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		int result = NativeLibrary.getItemCount(engine.handle, handle);

		if (result < 0)
			throw NativeLibrary.getErrorException(engine.handle);

		return result;
	}

	/**
	 * Provides the number of input elements composing the item<em>index</em>.
	 * Every input element corresponds to one or, less usually, more strokes
	 * producing a fully recognized UTF-8 symbol or string, e.g. 'M', '&', 'tion'
	 * strokes etc.
	 * 
	 * @param index
	 *            Index of the item relative to the current result.
	 * 
	 * @return Input elements count.
	 */
	public final int getItemInkElementCount(int index) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		int result = NativeLibrary.getItemInkElementCount(engine.handle, handle, index);

		if (result < 0)
			throw NativeLibrary.getErrorException(engine.handle);

		return result;
	}

	/**
	 * Provides the absolute position of the first input point transfused to
	 * item <em>index</em> element <em>inkElement</em>.
	 * 
	 * @param index
	 *            Item index relative to the current result.
	 * 
	 * @param inkElement
	 *            Input element position relative to the current item.
	 * 
	 * @return Absolute position of the first input element point.
	 */
	public final int getItemInkElementFirstPoint(int index, int inkElement) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		int result = NativeLibrary.getItemInkElementFirstPoint(engine.handle, handle, index, inkElement);

		if (result < 0)
			throw NativeLibrary.getErrorException(engine.handle);

		return result;
	}

	/**
	 * Provides the absolute position of the first input stroke transfused to
	 * item <em>index</em> element <em>inkElement</em>.
	 * 
	 * @param index
	 *            Item index relative to the current result.
	 * 
	 * @param inkElement
	 *            Input element position relative to the current item.
	 * 
	 * @return Absolute position of the first input element stroke.
	 */
	public final int getItemInkElementFirstStroke(int index, int inkElement) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		int result = NativeLibrary.getItemInkElementFirstStroke(engine.handle, handle, index, inkElement);

		if (result < 0)
			throw NativeLibrary.getErrorException(engine.handle);

		return result;
	}

	/**
	 * Provides the absolute position of the last input point transfused to
	 * item <em>index</em> element <em>inkElement</em>.
	 * 
	 * @param index
	 *            Item index relative to the current result.
	 * 
	 * @param inkElement
	 *            Input element position relative to the current item.
	 * 
	 * @return Absolute position of the last input element point.
	 */
	public final int getItemInkElementLastPoint(int index, int inkElement) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		int result = NativeLibrary.getItemInkElementLastPoint(engine.handle, handle, index, inkElement);

		if (result < 0)
			throw NativeLibrary.getErrorException(engine.handle);

		return result;
	}

	/**
	 * Provides the absolute position of the last input stroke transfused to
	 * item <em>index</em> element <em>inkElement</em>.
	 * 
	 * @param index
	 *            Item index relative to the current result.
	 * 
	 * @param inkElement
	 *            Input element position relative to the current item.
	 * 
	 * @return Absolute position of the last input element stroke.
	 */
	public final int getItemInkElementLastStroke(int index, int inkElement) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		int result = NativeLibrary.getItemInkElementLastStroke(engine.handle, handle, index, inkElement);

		if (result < 0)
			throw NativeLibrary.getErrorException(engine.handle);

		return result;
	}

	/**
	 * Returns <code>true</code> if the object is destroyed.
	 */
	public final boolean isDestroyed() 
	{
		return handle == 0;
	}

	/**
	 * Tells whether the result is intermediate or final.
	 * 
	 * @return true, if the result is intermediate.
	 */
	public final boolean isIntermediate() throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		int result = NativeLibrary.isResultIntermediate(engine.handle, handle);

		// Native returns -1 for error and 1 for intermediate. Any other value means final.
		if (result == -1)
			throw NativeLibrary.getErrorException(engine.handle);

		return result == 1;
	}

	@Override
		public String toString()
	{
		// Joins the top candidate (index 0) of each item with no separator. Items "hel" and "lo"
		// give "hello". This throws, like the getters, once the result or the engine is destroyed.
		StringBuilder buffer = new StringBuilder();

		for (int i = 0; i < getItemCount(); i++)
			buffer.append(getItemCandidateLabel(i, 0));

		return buffer.toString();
	}
}
