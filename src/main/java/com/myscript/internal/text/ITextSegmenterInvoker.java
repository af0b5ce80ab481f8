/*
 * Splits a string into segments using the engine's text segmenter. The string is sent as UTF-8
 * bytes with no charset, and the native split function is called once to learn how many segments
 * there are. It is called again to fill an array of end offsets, and those offsets are then used
 * to cut the same UTF-8 byte array into Java strings.
 */
package com.myscript.internal.text;

import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidOperationException;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.UInt32;
import com.myscript.internal.engine.voString;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class ITextSegmenterInvoker
{
	private static final class SplitParameters extends ParameterList
	{
		public final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
		public final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
		public final ParameterList.OpaquePointer charset = new ParameterList.OpaquePointer();
		public final ParameterList.Pointer string = new ParameterList.Pointer();
		public final ParameterList.Pointer ends = new ParameterList.Pointer();
		public final ParameterList.Int32 capacity = new ParameterList.Int32();
	}

	// interface function indices, in ordinal order
	private static enum Function
	{
		SPLIT
	};

	private static final int IFACE = VO_TEXT_I.VO_ITextSegmenter.getValue();

	/**
	 * Rejects null and empty input before any native call, so the engine never receives a
	 * zero-length string.
	 */
	public String[] split(EngineObject target, String string)
	throws NullPointerException, IllegalStateException, InvalidOperationException
	{
		if (target == null)
			throw new NullPointerException("invalid target: null is not allowed");
		if (string == null)
			throw new NullPointerException("invalid string: null is not allowed");
		if (string.length() == 0)
			throw new IllegalArgumentException("invalid string: emtpty string is not allowed");
		final long ENGINE = target.getEngine().getNativeReference();
		final long TARGET = target.getNativeReference();
		final long IID = Library.getInterface(ENGINE, TARGET, IFACE);
		final SplitParameters parameters = new SplitParameters();
		parameters.engine.set(ENGINE);
		parameters.target.set(TARGET);
		parameters.charset.set(0L);
		final voString buffer = new voString();
		// no charset given: the string is passed as UTF-8 bytes
		final byte[] bytes;
		try {
			bytes = string.getBytes("UTF-8");
			buffer.bytes.set(Int8.newArray(bytes)[0]);
			buffer.byteCount.set(bytes.length);
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError("i hate Java checked exceptions !");
		}
		parameters.string.set(buffer);
		// first, get the count of split segments
		final int size = Library.invokeIntInterfaceFunction(ENGINE, IID, Function.SPLIT.ordinal(), parameters);
		// -1 is the failure value for both split calls.
		if (size == -1)
			Library.getError(ENGINE);
		// then, get the actual segment splitting points
		final UInt32[] ends = UInt32.newArray(size);
		// The ends buffer and its capacity are set only now, so the first call ran with no output
		// buffer and returned just the count.
		parameters.ends.set(ends[0]);
		parameters.capacity.set(size);
		int count = Library.invokeIntInterfaceFunction(ENGINE, IID, Function.SPLIT.ordinal(), parameters);
		if (count == -1)
			Library.getError(ENGINE);
		// finally, build the string segments
		final String[] segments = new String[count];
		// Offsets are byte positions in the UTF-8 array, and each segment starts at the previous
		// end: for "ab cd" with ends 3 and 5, the segments are "ab " and "cd".
		for (int i = 0, begin = 0; i < count; ++i)
		{
			final int end;
			end = (int)ends[i].get();
			try {
				// Decoding each byte range separately relies on the end offsets falling on UTF-8
				// character boundaries.
				segments[i] = new String(Arrays.copyOfRange(bytes, begin, end), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new AssertionError("unreachable code");
			}
			begin = end;
		}
		return segments;
	}
}
