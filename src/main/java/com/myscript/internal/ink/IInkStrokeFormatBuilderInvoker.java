/*
 * Wraps the native stroke-format builder interface for Java callers. Each public method resolves
 * the engine's and the target's native references, looks up the IFACE interface, fills a small
 * ParameterList subclass and invokes one interface function by its fixed index. Strings go to the
 * native side as voString values: a pointer to UTF-8 bytes plus a byte count, with a charset
 * argument of 0. A false boolean result or a zero pointer result leads to Library.getError on the
 * engine. createStrokeFormat returns a native pointer taken from a builder target, while
 * parseStrokeFormat works from the engine alone, without a target.
 */
package com.myscript.internal.ink;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public class IInkStrokeFormatBuilderInvoker
{
	/**
	 * Interface identifier from the VO_INK_I enumeration. Every method passes it to
	 * Library.getInterface to get the interface reference that its invoke call uses.
	 */
	private static final int IFACE = VO_INK_I.VO_IInkStrokeFormatBuilder.getValue();

	/**
	 * The indices 0 through 8 select functions within that interface. Each constant is used by
	 * exactly one method, so changing a value redirects that method's call to another native
	 * function.
	 */
	private static final int CLEAR = 0;
	public final void clear(EngineObject target)
	{
		long nEngine = target.getEngine().getNativeReference();
		long nTarget = target.getNativeReference();
		// The interface is looked up again on every call rather than cached, so each method works
		// on whichever target it is given.
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		final DefaultParameters parameters = new DefaultParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);

		// A false return from the native function leads to Library.getError with the engine
		// reference. The method returns nothing in either case.
		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, CLEAR, parameters))
			Library.getError(nEngine);
	}

	private static final int ADD_CHANNEL = 1;
	public final void addChannel(EngineObject target, String name)
	{
		long nEngine = target.getEngine().getNativeReference();
		long nTarget = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		// The voString carries a pointer and a length rather than a Java string. bytes is set to
		// the first element of the Int8 array built from the UTF-8 encoding, and byteCount to the
		// encoded length, for example 3 for "abc" or 2 for "é".
		voString nName = new voString();
		try
		{
			byte[] data = name.getBytes("UTF-8");
			nName.bytes.set(Int8.newArray(data)[0]);
			nName.byteCount.set(data.length);
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this branch is treated as unreachable.
			throw new AssertionError("Non conforming JVM");
		}

		final AddChannelParameters parameters = new AddChannelParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);
		// The charset argument is 0 in every call in this class. The bytes actually sent are
		// always the UTF-8 encoding produced by getBytes.
		parameters.charset.set(0);
		parameters.name.set(nName);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, ADD_CHANNEL, parameters))
			Library.getError(nEngine);
	}

	private static final int SET_CHANNEL_UNIT = 2;
	public final void setChannelUnit(EngineObject target, String name, String unit)
	{
		long nEngine = target.getEngine().getNativeReference();
		long nTarget = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		// Both strings are encoded inside one try block, so a failure on either one ends the call
		// before any native invocation.
		voString nName = new voString();
		voString nUnit = new voString();
		try
		{
			byte[] data = name.getBytes("UTF-8");
			nName.bytes.set(Int8.newArray(data)[0]);
			nName.byteCount.set(data.length);

			data = unit.getBytes("UTF-8");
			nUnit.bytes.set(Int8.newArray(data)[0]);
			nUnit.byteCount.set(data.length);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AssertionError("Non conforming JVM");
		}

		// name and unit fill separate Pointer slots, declared after the engine, target and charset
		// slots.
		final SetChannelUnitParameters parameters = new SetChannelUnitParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);
		parameters.charset.set(0);
		parameters.name.set(nName);
		parameters.unit.set(nUnit);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, SET_CHANNEL_UNIT, parameters))
			Library.getError(nEngine);
	}

	private static final int SET_CHANNEL_QUANTIZATION = 3;
	public final void setChannelQuantization(EngineObject target, String name, float quantization)
	{
		long nEngine = target.getEngine().getNativeReference();
		long nTarget = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		voString nName = new voString();
		try
		{
			byte[] data = name.getBytes("UTF-8");
			nName.bytes.set(Int8.newArray(data)[0]);
			nName.byteCount.set(data.length);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AssertionError("Non conforming JVM");
		}

		// SetChannelFloatParameters is shared by the quantization, min and max setters. Only the
		// function index passed to the invoke call differs between them.
		final SetChannelFloatParameters parameters = new SetChannelFloatParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);
		parameters.charset.set(0);
		parameters.name.set(nName);
		// The float goes into a Float32 slot directly, not through a pointer.
		parameters.value.set(quantization);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, SET_CHANNEL_QUANTIZATION, parameters))
			Library.getError(nEngine);
	}

	private static final int SET_CHANNEL_MIN = 4;
	public final void setChannelMin(EngineObject target, String name, float min)
	{
		long nEngine = target.getEngine().getNativeReference();
		long nTarget = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		voString nName = new voString();
		try
		{
			byte[] data = name.getBytes("UTF-8");
			nName.bytes.set(Int8.newArray(data)[0]);
			nName.byteCount.set(data.length);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AssertionError("Non conforming JVM");
		}

		final SetChannelFloatParameters parameters = new SetChannelFloatParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);
		parameters.charset.set(0);
		parameters.name.set(nName);
		parameters.value.set(min);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, SET_CHANNEL_MIN, parameters))
			Library.getError(nEngine);
	}

	private static final int SET_CHANNEL_MAX = 5;
	public final void setChannelMax(EngineObject target, String name, float max)
	{
		long nEngine = target.getEngine().getNativeReference();
		long nTarget = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		voString nName = new voString();
		try
		{
			byte[] data = name.getBytes("UTF-8");
			nName.bytes.set(Int8.newArray(data)[0]);
			nName.byteCount.set(data.length);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AssertionError("Non conforming JVM");
		}

		final SetChannelFloatParameters parameters = new SetChannelFloatParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);
		parameters.charset.set(0);
		parameters.name.set(nName);
		parameters.value.set(max);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, SET_CHANNEL_MAX, parameters))
			Library.getError(nEngine);
	}

	private static final int SET_SAMPLE_RATE = 6;
	public final void setSampleRate(EngineObject target, float rate, boolean uniform)
	{
		long nEngine = target.getEngine().getNativeReference();
		long nTarget = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		final SetSampleRateParameters parameters = new SetSampleRateParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);
		parameters.rate.set(rate);
		// The boolean is packed into a UInt8: 1 for true, 0 for false.
		parameters.uniform.set(uniform ? 1 : 0);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, SET_SAMPLE_RATE, parameters))
			Library.getError(nEngine);
	}

	private static final int CREATE_STROKE_FORMAT = 7;
	public final long createStrokeFormat(EngineObject target)
	{
		long nEngine = target.getEngine().getNativeReference();
		long nTarget = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		final DefaultParameters parameters = new DefaultParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);

		// A zero pointer means failure and triggers Library.getError. The result, zero included,
		// is returned to the caller as a raw native reference.
		long result = Library.invokePointerInterfaceFunction(nEngine, nIFace, CREATE_STROKE_FORMAT, parameters);
		if (result == 0)
			Library.getError(nEngine);
		return result;
	}

	private static final int PARSE_STROKE_FORMAT = 8;
	public final long parseStrokeFormat(Engine engine, String stringifiedStrokeFormat)
	{
		long nEngine = engine.getNativeReference();
		// Only the engine reference is available here, so the interface is looked up on the engine
		// itself and no target takes part in the call.
		long nIFace = Library.getInterface(nEngine, IFACE);

		voString nString = new voString();
		try
		{
			byte[] data = stringifiedStrokeFormat.getBytes("UTF-8");
			nString.bytes.set(Int8.newArray(data)[0]);
			nString.byteCount.set(data.length);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AssertionError("Non conforming JVM");
		}

		// This parameter list has no target slot. Its fields are engine, charset and string, in
		// that declared order.
		final ParseStrokeFormatParameters parameters = new ParseStrokeFormatParameters();
		parameters.engine.set(nEngine);
		parameters.string.set(nString);
		parameters.charset.set(0);

		long result = Library.invokePointerInterfaceFunction(nEngine, nIFace, PARSE_STROKE_FORMAT, parameters);
		if (result == 0)
			Library.getError(nEngine);
		return result;
	}


	/**
	 * Typed argument slots filled by the methods above before each invoke. This class serves the
	 * calls that need only the engine and the target.
	 */
	private static final class DefaultParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
	}

	/**
	 * Arguments for a call that takes one string: engine, target, charset, then a Pointer to the
	 * name's voString.
	 */
	private static final class AddChannelParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer name = new Pointer();
	}

	private static final class SetChannelUnitParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer name = new Pointer();
		final Pointer unit = new Pointer();
	}

	/**
	 * Shared by the three per-channel float setters: a name Pointer followed by a Float32 value.
	 */
	private static final class SetChannelFloatParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer name = new Pointer();
		final Float32 value = new Float32();
	}

	/**
	 * Sample-rate arguments: the rate as a Float32 and the uniform flag as a UInt8.
	 */
	private static final class SetSampleRateParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Float32 rate = new Float32();
		final UInt8 uniform = new UInt8();
	}

	private static final class ParseStrokeFormatParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer string = new Pointer();
	}
}
