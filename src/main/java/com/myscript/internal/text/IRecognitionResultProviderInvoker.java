/*
 * Exposes the engine's recognition-result-provider interface: fetching a RecognitionResult,
 * optionally with partial matches, or fetching an InputMethodResult built with a segment
 * separator. Each method resolves the interface on the target's native object, fills a
 * call-specific parameter list with native references and values, and invokes the native function
 * whose index is the Function ordinal. It then treats a zero pointer as failure and wraps any
 * other pointer through EngineObjectFactory. The input-method path also creates a temporary
 * UTF-16LE charset object that lives only for the duration of the native call.
 */
package com.myscript.internal.text;

import com.myscript.engine.Charset;
import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.UInt16;
import com.myscript.internal.engine.voString;
import com.myscript.text.InputMethodResult;
import com.myscript.text.RecognitionResult;

public final class IRecognitionResultProviderInvoker
{
	private static final class GetInputMethodResultParameters extends ParameterList
	{
		public final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
		public final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
		public final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
		/**
		 * Left unset when the caller passes a null separator, so the native side receives no
		 * separator string at all.
		 */
		public final ParameterList.Pointer separator = new ParameterList.Pointer();
	}

	private static final class GetResultParameters extends ParameterList
	{
		public final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
		public final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
	}

	private static final class GetResultExParameters extends ParameterList
	{
		public final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
		public final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
		/**
		 * Carries the boolean flag as 1 or 0, since the native parameter is an 8-bit integer.
		 */
		public final ParameterList.Int8 enablePartialMatches = new ParameterList.Int8();
	}

	// interface function indices, in ordinal order
	private static enum Function
	{
		/**
		 * GET_RESULT, GET_RESULT_EX and GET_INPUT_METHOD_RESULT map to native indices 0, 1 and 2
		 * by ordinal, so inserting or reordering constants changes which native function is
		 * called.
		 */
		GET_RESULT,
		GET_RESULT_EX,
		GET_INPUT_METHOD_RESULT
	};

	private static final int IFACE = VO_TEXT_I.VO_IRecognitionResultProvider.getValue();

	public final RecognitionResult getResult(EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
	{
		if (target == null)
			throw new NullPointerException("invalid target: null is not allowed");
		Engine engine = target.getEngine();
		final long ENGINE = engine.getNativeReference();
		final long TARGET = target.getNativeReference();
		// The interface handle is looked up on each call rather than cached, so each method works
		// on whatever target it is given.
		final long IID = Library.getInterface(ENGINE, TARGET, IFACE);
		final GetResultParameters parameters = new GetResultParameters();
		parameters.engine.set(ENGINE);
		parameters.target.set(TARGET);
		final long return_ = Library.invokePointerInterfaceFunction(ENGINE, IID, Function.GET_RESULT.ordinal(), parameters);
		if (return_ == 0L)
			Library.getError(ENGINE);
		assert(VO_TEXT_T.VO_RecognitionResult.getValue() == Library.getType(ENGINE, return_));
		final RecognitionResult return__ = (RecognitionResult)EngineObjectFactory.create(
			engine, VO_TEXT_T.VO_RecognitionResult.getValue(), return_);
		return return__;
	}

	/**
	 * Same flow as getResult, with one extra argument, enablePartialMatches, passed to a different
	 * native slot.
	 */
	public final RecognitionResult getResultEx(EngineObject target, boolean enablePartialMatches) throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
	{
		if (target == null)
			throw new NullPointerException("invalid target: null is not allowed");
		Engine engine = target.getEngine();
		final long ENGINE = engine.getNativeReference();
		final long TARGET = target.getNativeReference();
		final long IID = Library.getInterface(ENGINE, TARGET, IFACE);
		final GetResultExParameters parameters = new GetResultExParameters();
		parameters.engine.set(ENGINE);
		parameters.target.set(TARGET);
		parameters.enablePartialMatches.set(enablePartialMatches ? 1 : 0);
		final long return_ = Library.invokePointerInterfaceFunction(ENGINE, IID, Function.GET_RESULT_EX.ordinal(), parameters);
		if (return_ == 0L)
			Library.getError(ENGINE);
		assert(VO_TEXT_T.VO_RecognitionResult.getValue() == Library.getType(ENGINE, return_));
		final RecognitionResult return__ = (RecognitionResult)EngineObjectFactory.create(
			engine, VO_TEXT_T.VO_RecognitionResult.getValue(), return_);
		return return__;
	}

	/**
	 * Get the IME result representation of the recognition result.
	 * @param segmentSeparator approximate IME segmentation
	 */
	public final InputMethodResult getInputMethodResult(EngineObject target, String segmentSeparator)
	throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
	{
		if (target == null)
			throw new NullPointerException("invalid target: null is not allowed");
		Engine engine = target.getEngine();
		final long ENGINE = engine.getNativeReference();
		// The charset tells the native side how to read the separator bytes, so it has to match
		// the 16-bit little-endian units written below.
		Charset charset = Charset.create(engine, "UTF-16LE");
		final long return_;
		try
		{
			final long TARGET = target.getNativeReference();
			final long CHARSET = charset.getNativeReference();
			final long IID = Library.getInterface(ENGINE, TARGET, IFACE);
			final GetInputMethodResultParameters parameters = new GetInputMethodResultParameters();
			parameters.engine.set(ENGINE);
			parameters.target.set(TARGET);
			parameters.charset.set(CHARSET);
			if (segmentSeparator != null)
			{
				final voString string = new voString();
				if (0 < segmentSeparator.length())
				{
					// Each Java char becomes one 16-bit unit, so a separator of " / " yields three
					// units and a byteCount of 6; the native side receives a pointer to the first
					// unit.
					final UInt16[] buffer = UInt16.newArray(segmentSeparator.length());
					for (int i = 0; i < buffer.length; ++i)
						buffer[i].set(segmentSeparator.charAt(i));
					string.bytes.set(buffer[0]);
					string.byteCount.set(2 * buffer.length);
				}
				else
				{
					// An empty separator is still passed, with zero bytes and no buffer pointer
					// set, which differs from passing null.
					string.byteCount.set(0L);
				}
				parameters.separator.set(string);
			}
			return_ = Library.invokePointerInterfaceFunction(ENGINE, IID, Function.GET_INPUT_METHOD_RESULT.ordinal(), parameters);
		}
		finally
		{
			// The charset is released before the result is checked, so every failure path releases
			// it too.
			charset.dispose();
		}
		if (return_ == 0L)
			Library.getError(ENGINE);
		// Confirms the native object's type before the cast, but only when assertions are enabled.
		assert(VO_TEXT_T.VO_InputMethodResult.getValue() == Library.getType(ENGINE, return_));
		final InputMethodResult return__ = (InputMethodResult)EngineObjectFactory.create(
			engine, VO_TEXT_T.VO_InputMethodResult.getValue(), return_);
		return return__;
	}
}
