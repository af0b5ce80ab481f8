package com.myscript.im;

/**
 * The class Recognizer deliver one instance of recognition process.
 * 
 * @remarks Each object recognition is tied to one engine. There can be more than
 *          one recognizer object per engine instance enabling the usage of
 *          multiple concurrent recognition layers as well as multiple
 *          languages.
 * 
 * @seealso Engine.createRecognizer()
 */
public final class Recognizer
{
	/**
	 * Every operation checks the engine first, then this recognizer.
	 */
	final Engine engine;
	
	/**
	 * Native recognizer handle. 0 means destroyed, and checkNotDestroyed and isDestroyed rely on
	 * that.
	 */
	long handle;
	
	private NativeEventListenerStub eventListenerStub;
	
	/**
	 * The handle must already be a live native recognizer created on engine_. If registering the
	 * callback fails, the constructor throws, and the native recognizer is neither destroyed nor
	 * released here.
	 */
	Recognizer(Engine engine_, long handle_)
	{
		engine = engine_;
		handle = handle_;
		
		// initialize event listener stub
		eventListenerStub = new NativeEventListenerStub(this);
		// init() runs before the stub's callback and callbackUserParameter are read and handed to
		// native code.
		eventListenerStub.init();

		// set JNI callback on native recognizer
		if (!NativeLibrary.setNotificationCallback(engine.handle, handle, eventListenerStub.callback, eventListenerStub.callbackUserParameter))
			throw NativeLibrary.getErrorException(engine.handle);
	}

	/**
	 * Adds a string of characters to the recognition entry.
	 * 
	 * @param string
	 *            Specifies a string of UTF-8 characters to import into
	 *            recognition entry. All the characters must be available in the
	 *            current recognizer mode.
	 * 
	 * @remarks This method can appear anywhere between a call to newInputItem()
	 *          and a call to commit(), as long as the current mode supports
	 *          such strings.
	 * 
	 * @seealso setMode(String, String)
	 */
	public final void addString(String string) throws NativeException, IllegalStateException
	{
		// The argument is checked before the destroyed checks. A null string therefore throws
		// NullPointerException even on a destroyed recognizer.
		if (string == null)
			throw new NullPointerException("invalid argument: string is null");
		
		engine.checkNotDestroyed();
		checkNotDestroyed();

		if (!NativeLibrary.addString(engine.handle, handle, string))
			throw NativeLibrary.getErrorException(engine.handle);
	}

	/**
	 * Adds a Stroke object to the recognition entry
	 * 
	 * @param stroke
	 *            Specifies a Stroke object describing a full pen stroke.
	 * 
	 * @remarks This method can appear anywhere between a call to newInputItem()
	 *          and a call to commit().
	 */
	public final void addStroke(IStroke stroke) throws NativeException, IllegalStateException
	{
		if (stroke == null)
			throw new NullPointerException("invalid argument: stroke is null");
		
		engine.checkNotDestroyed();
		checkNotDestroyed();
		
		int pointCount = stroke.getPointCount();
		// Points are interleaved as x, y pairs. For example, 3 points give [x0, y0, x1, y1, x2,
		// y2], 6 floats in all. A stroke with 0 points sends an empty array.
		float[] points = new float[pointCount * 2];
		
		for (int i = 0; i < pointCount; i++) {
			points[2 * i] = stroke.getX(i);
			points[2 * i + 1] = stroke.getY(i);
		}

		if (!NativeLibrary.addStroke(engine.handle, handle, points))
			throw NativeLibrary.getErrorException(engine.handle);
	}

	/**
	 * Cancels the current recognition entry.
	 */
	public final void cancel() throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();
		
		if (!NativeLibrary.cancel(engine.handle, handle))
			throw NativeLibrary.getErrorException(engine.handle);
	}

	/**
	 * Throws an exception if the object is destroyed.
	 * 
	 * @throws IllegalStateException
	 */
	final void checkNotDestroyed() throws IllegalStateException
	{
		// Same 0-handle rule that isDestroyed uses.
		if (handle == 0)
			throw new IllegalStateException("object destroyed");
	}

	/**
	 * Confirms the new input item - stroke and string concatenation.
	 * 
	 * The recognition result mutates accordingly, only appending the newly
	 * created portion of text or, if the current mode doesn't support input
	 * concatenation, triggering (and returning) a totally new result.
	 * 
	 * @remarks When referring to "modes", this includes "user mode".
	 * 
	 * @see setMode
	 */
	public final void commit() throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		if (!NativeLibrary.commit(engine.handle, handle))
			throw NativeLibrary.getErrorException(engine.handle);
	}
	
	/**
	 * Free internal resources associated with the recognizer.
	 */
	public final void destroy() throws NativeException, IllegalStateException
	{
		// A second call, or a call after a failed constructor handle reset, does nothing.
		if (handle != 0) {
			engine.checkNotDestroyed();

			// If native destruction fails, the exception leaves handle and stub untouched, so
			// destroy can be retried.
			if (!NativeLibrary.destroyRecognizer(engine.handle, handle))
				throw NativeLibrary.getErrorException(engine.handle);

			// The handle is cleared before the stub is destroyed, so the recognizer already
			// reports itself destroyed at that point.
			handle = 0;

			eventListenerStub.destroy();
		}
	}

	@Override
		protected void finalize() throws Throwable
	{
		// Exceptions thrown from finalize are ignored by the JVM. A failure here is therefore
		// silent.
		destroy();
	}

	/**
	 * Advertises the Engine of an expected user pause lapse synchronizing
	 * inactivity times between user and engine.
	 * 
	 * @param flow
	 *            Pause length since last input.
	 * 
	 * @remarks This method may be useful to synchronize pauses between user
	 *          activity and engine processing, for a better CPU usage.
	 */
	public final void flowSync(int flow) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		if (!NativeLibrary.flowSync(engine.handle, handle, flow))
			throw NativeLibrary.getErrorException(engine.handle);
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
	 * Retrieve the current recognition result.
	 * 
	 * @param copy
	 *            Provides a method for a deep copy when false and a copy by
	 *            reference when true.
	 * 
	 * @param flush
	 *            Provides more flexibility in generation of search candidates.
	 *            It indicates whether the most recently received input should
	 *            come into play in the search process, or should the search
	 *            finish processing everything received up to the moment just
	 *            prior to its reception (false). In other words, true means
	 *            that a search should include all input received till the
	 *            moment of the call, while false means a search should take
	 *            into account all input besides the one that triggered it.
	 * 
	 * @see Result
	 * 
	 * @return Result object reference, or null if there is no result.
	 */
	public final Result getResult(boolean copy, boolean flush) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		// Each non-zero handle gets a new Result wrapper, which frees that handle through its own
		// destroy or finalize.
		long resultid = NativeLibrary.getResult(engine.handle, handle, copy, flush);

		return (resultid == 0) ? null : new Result(engine, resultid);
	}

	/**
	 * Returns <code>true</code> if the object is destroyed.
	 */
	public final boolean isDestroyed()
	{
		return handle == 0;
	}

	/**
	 * Starts a new input item.
	 * 
	 * The newInputItem() method identifies the first step of a new recognition
	 * entry, as defined by the recognizer methods.
	 * 
	 * Consecutive similar calls to this method will result in either invalid
	 * recognition results, ignoring the latest call, or the complete cancelling
	 * of all methods called since the previous newInputItem() call. In other
	 * words this effectively resets the recognizer. In case of any error,
	 * should be followed by a cancel() call. Duplicate or orphaned calls to
	 * commit() and cancel() are also checked for.
	 * 
	 * The newInputItem() method must be called between each call to the methods
	 * addString and addStroke, or two addString methods and between the last
	 * such call and a forthcoming call to commit().
	 * 
	 * @seealso Recognizer.addStroke
	 * 
	 * @seealso Recognizer.addString
	 */
	public final void newInputItem() throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		if (!NativeLibrary.newInputItem(engine.handle, handle))
			throw NativeLibrary.getErrorException(engine.handle);
	}

	/**
	 * Sets the event listener to be notified on recognition events.
	 * 
	 * @param eventHandler
	 *            Listener to notify.
	 */
	public final void setEventListener(EventListener eventHandler) throws NativeException, IllegalStateException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();
		
		// No native call is made here. The listener is only stored on the stub.
		eventListenerStub.setEventListener(eventHandler);
	}

	/**
	 * Sets the mode of the recognizer.
	 * 
	 * The mode of a recognizer defines the type of the input requested as well
	 * as the segmentation and recognition procedures, associated dictionaries
	 * and various misc processes related to the input items.
	 * 
	 * @param languageName
	 *            Specifies the language to use.
	 * 
	 * @param modeName
	 *            Specifies the mode to use.
	 * 
	 * @remark The mode specified in languageName and modeName must be a
	 *         supported language mode.
	 * 
	 * @seealso Engine.createRecognizer
	 */
	public final void setMode(String languageName, String modeName) throws NativeException, NullPointerException, IllegalStateException, IllegalArgumentException
	{
		// Null and empty names are rejected before the state checks. Names made only of whitespace
		// pass through to native code.
		if (languageName == null)
			throw new NullPointerException("invalid argument: language name is null");
		
		if (languageName.equals(""))
			throw new IllegalArgumentException("invalid argument: language name is empty");

		if (modeName == null)
			throw new NullPointerException("invalid argument: mode name is null");
		
		if (modeName.equals(""))
			throw new IllegalArgumentException("invalid argument: mode name is empty");

		engine.checkNotDestroyed();
		checkNotDestroyed();

		if (!NativeLibrary.setMode(engine.handle, handle, languageName, modeName))
			throw NativeLibrary.getErrorException(engine.handle);
	}

	/**
	 * Tells the recognizer the indicator position and scale when a position
	 * indicator such as m-pen or palm is moved.
	 * 
	 * The position and scale values help resolve the ambiguity of the acquired
	 * pen input items, especially when the items seem to be identical.
	 * 
	 * @param x
	 *            Specifies the indicator absolute position horizontal
	 *            coordinate, in the range [-1.0 to +1.0]. The digitizer widest
	 *            dimension corresponds to x = [-1.0 to +1.0] and the
	 *            proportional height by a multiplication of the minimum ratio.
	 * 
	 * @param y
	 *            Specifies the indicator absolute position vertical coordinate,
	 *            in the range [-1.0 to +1.0]. The digitizer widest dimension
	 *            corresponds to x = [-1.0 to +1.0] and the proportional height
	 *            by a multiplication of the minimum ratio.
	 * 
	 * @param scale
	 *            Specifies the indicator absolute size. The values range from
	 *            1.0 (within normal range size) upwards, influencing
	 *            recognition by extending the context.
	 */
	public final void setPositionAndScaleIndicator(float x, float y, float scale) throws NativeException, IllegalStateException, IllegalArgumentException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		if (!NativeLibrary.setPositionAndScaleIndicator(engine.handle, handle, x, y, scale))
			throw NativeLibrary.getErrorException(engine.handle);
	}

	/**
	 * Sets the user dictionary
	 * 
	 * The user dictionary allows either to carry text from previous sessions
	 * with the engine or to do a bulk import of words to assist recognition.
	 * Concatenated words, i.e. a whole listing of words and an extra space, are
	 * expected to be the user dictionary.
	 * 
	 * Once successfully set the user dictionary is available in every
	 * subsequent session, unless it is reset or removed. Note that the user
	 * dictionary is mode-specific.
	 * 
	 * @param dictionary
	 *            Specifies the user dictionary, or null to remove it.
	 */
	public final void setUserDictionary(Dictionary dictionary) throws NativeException, IllegalStateException, IllegalArgumentException
	{
		engine.checkNotDestroyed();
		checkNotDestroyed();

		// sync() runs before the dictionary's handle is read and passed on.
		if (dictionary != null)
			dictionary.sync();

		// A null dictionary is sent as handle 0.
		if (!NativeLibrary.setUserDictionary(engine.handle, handle, (dictionary != null) ? dictionary.handle : 0))
			throw NativeLibrary.getErrorException(engine.handle);
	}
}
