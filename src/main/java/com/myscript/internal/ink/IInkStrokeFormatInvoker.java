/*
 * Reads the properties of a native stroke format through its IInkStrokeFormat interface: channel
 * count, each channel's name, unit, quantization, min and max by index, the sample rate and its
 * uniformity, and channel lookup by name. Each method resolves the native engine and target
 * references, gets the interface, fills a ParameterList subclass and invokes a function by fixed
 * index. The string getters make two calls: the first learns the UTF-8 byte count, and the second
 * fills a buffer of that size. The float getters pass a Float32 out slot, and sentinel results
 * (-1, a negative rate, false) lead to Library.getError.
 */
package com.myscript.internal.ink;

import com.myscript.engine.EngineObject;
import com.myscript.internal.engine.Float32;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public class IInkStrokeFormatInvoker
{
	/**
	 * Interface identifier passed to Library.getInterface. The constants 0 through 8 below index
	 * functions within it.
	 */
	private static final int IFACE = VO_INK_I.VO_IInkStrokeFormat.getValue();

	private static final int GET_CHANNEL_COUNT = 0;
	public final int getChannelCount(EngineObject target)
	{
		long nEngine  = target.getEngine().getNativeReference();
		long nTarget  = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		final DefaultParameters parameters = new DefaultParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);

		int result = Library.invokeIntInterfaceFunction(nEngine, nIFace, GET_CHANNEL_COUNT, parameters);
		// -1 is the failure sentinel. Any other value, 0 included, is returned as the count.
		if (result == -1)
			Library.getError(nEngine);
		return result;
	}

	private static final int GET_CHANNEL_NAME_AT = 1;
	public final String getChannelNameAt(EngineObject target, int channelIndex)
	{
		long nEngine  = target.getEngine().getNativeReference();
		long nTarget  = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		voString nValue = new voString();
		// byteCount starts at 0 and bytes is left unset, so the first call carries no buffer. The
		// byte count read after this call is taken as the string's encoded length.
		nValue.byteCount.set(0);

		final GetChannelStringAtParameters parameters0 = new GetChannelStringAtParameters();
		parameters0.engine.set(nEngine);
		parameters0.target.set(nTarget);
		parameters0.integer.set(channelIndex);
		parameters0.charset.set(0);
		parameters0.value.set(nValue);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, GET_CHANNEL_NAME_AT, parameters0))
			Library.getError(nEngine);
		// A reported count of zero returns an empty string without making the second call.
		int byteCount = (int) nValue.byteCount.get();
		if (byteCount == 0)
			return "";

		// The buffer is sized to the reported count. For example, if the first call reports 7
		// bytes, a 7-element Int8 array is allocated and bytes points at its first element.
		Int8[] data = Int8.newArray(byteCount);
		nValue.bytes.set(data[0]);

		// A fresh parameter list is built around the same nValue. The second call therefore
		// carries both the buffer and the byte count left by the first call.
		final GetChannelStringAtParameters parameters1 = new GetChannelStringAtParameters();
		parameters1.engine.set(nEngine);
		parameters1.target.set(nTarget);
		parameters1.integer.set(channelIndex);
		parameters1.charset.set(0);
		parameters1.value.set(nValue);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, GET_CHANNEL_NAME_AT, parameters1))
			Library.getError(nEngine);

		try
		{
			// The filled Int8 buffer is converted to a byte array and decoded as UTF-8.
			return new String(Int8.toByteArray(data), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AssertionError("Non comforming JVM");
		}
	}

	private static final int GET_CHANNEL_UNIT_AT = 2;
	/**
	 * Same two-call pattern as getChannelNameAt, using the unit function index instead.
	 */
	public final String getChannelUnitAt(EngineObject target, int channelIndex)
	{
		long nEngine  = target.getEngine().getNativeReference();
		long nTarget  = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		voString nValue = new voString();
		nValue.byteCount.set(0);

		final GetChannelStringAtParameters parameters0 = new GetChannelStringAtParameters();
		parameters0.engine.set(nEngine);
		parameters0.target.set(nTarget);
		parameters0.integer.set(channelIndex);
		parameters0.charset.set(0);
		parameters0.value.set(nValue);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, GET_CHANNEL_UNIT_AT, parameters0))
			Library.getError(nEngine);
		int byteCount = (int) nValue.byteCount.get();
		if (byteCount == 0)
			return "";

		Int8[] data = Int8.newArray(byteCount);
		nValue.bytes.set(data[0]);

		final GetChannelStringAtParameters parameters1 = new GetChannelStringAtParameters();
		parameters1.engine.set(nEngine);
		parameters1.target.set(nTarget);
		parameters1.integer.set(channelIndex);
		parameters1.charset.set(0);
		parameters1.value.set(nValue);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, GET_CHANNEL_UNIT_AT, parameters1))
			Library.getError(nEngine);

		try
		{
			return new String(Int8.toByteArray(data), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AssertionError("Non comforming JVM");
		}
	}

	private static final int GET_CHANNEL_QUANTIZATION_AT = 3;
	public final float getChannelQuantizationAt(EngineObject target, int channelIndex)
	{
		long nEngine  = target.getEngine().getNativeReference();
		long nTarget  = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		// Out slot. The parameter list holds a Pointer to this Float32, and its value is read
		// after the native call.
		final Float32 nValue = new Float32();

		final GetChannelFloatAtParameters parameters = new GetChannelFloatAtParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);
		parameters.integer.set(channelIndex);
		parameters.value.set(nValue);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, GET_CHANNEL_QUANTIZATION_AT, parameters))
			Library.getError(nEngine);
		return nValue.get();
	}

	private static final int GET_CHANNEL_MIN_AT = 4;
	/**
	 * Same out-slot pattern as getChannelQuantizationAt, with the min function index.
	 */
	public final float getChannelMinAt(EngineObject target, int channelIndex)
	{
		long nEngine  = target.getEngine().getNativeReference();
		long nTarget  = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		final Float32 nValue = new Float32();

		final GetChannelFloatAtParameters parameters = new GetChannelFloatAtParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);
		parameters.integer.set(channelIndex);
		parameters.value.set(nValue);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, GET_CHANNEL_MIN_AT, parameters))
			Library.getError(nEngine);
		return nValue.get();
	}

	private static final int GET_CHANNEL_MAX_AT = 5;
	/**
	 * Same out-slot pattern, with the max function index.
	 */
	public final float getChannelMaxAt(EngineObject target, int channelIndex)
	{
		long nEngine  = target.getEngine().getNativeReference();
		long nTarget  = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		final Float32 nValue = new Float32();

		final GetChannelFloatAtParameters parameters = new GetChannelFloatAtParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);
		parameters.integer.set(channelIndex);
		parameters.value.set(nValue);

		if (!Library.invokeBooleanInterfaceFunction(nEngine, nIFace, GET_CHANNEL_MAX_AT, parameters))
			Library.getError(nEngine);
		return nValue.get();
	}

	private static final int GET_SAMPLE_RATE = 6;
	public final float getSampleRate(EngineObject target)
	{
		long nEngine  = target.getEngine().getNativeReference();
		long nTarget  = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		final DefaultParameters parameters = new DefaultParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);

		// The float comes back as the function result itself. Any negative value is treated as a
		// failure signal, and the result is then returned unchanged.
		float result = Library.invokeFloatInterfaceFunction(nEngine, nIFace, GET_SAMPLE_RATE, parameters);
		if (result < 0)
			Library.getError(nEngine);
		return result;
	}

	private static final int IS_SAMPLE_RATE_UNIFORM = 7;
	public final boolean isSampleRateUniform(EngineObject target)
	{
		long nEngine  = target.getEngine().getNativeReference();
		long nTarget  = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		final DefaultParameters parameters = new DefaultParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);

		// Three-way int result: -1 triggers Library.getError, 1 gives true, and any other value,
		// such as 0, gives false.
		int result = Library.invokeIntInterfaceFunction(nEngine, nIFace, IS_SAMPLE_RATE_UNIFORM, parameters);
		if (result == -1)
			Library.getError(nEngine);
		return result == 1;
	}

	private static final int LOOKUP_CHANNEL = 8;
	public final int lookupChannel(EngineObject target, String channelName)
	{
		long nEngine  = target.getEngine().getNativeReference();
		long nTarget  = target.getNativeReference();
		long nIFace = Library.getInterface(nEngine, nTarget, IFACE);

		voString nName = new voString();
		try
		{
			byte[] data = channelName.getBytes("UTF-8");
			// An empty name leaves bytes unset and sends a byteCount of 0.
			if (data.length != 0)
				nName.bytes.set(Int8.newArray(data)[0]);
			nName.byteCount.set(data.length);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AssertionError("Non conforming JVM");
		}

		final LookupChannelParameters parameters = new LookupChannelParameters();
		parameters.engine.set(nEngine);
		parameters.target.set(nTarget);
		parameters.charset.set(0);
		parameters.name.set(nName);

		// The int result is returned unchanged, without a Library.getError call, so whatever the
		// native function returns reaches the caller, negative values included.
		return Library.invokeIntInterfaceFunction(nEngine, nIFace, LOOKUP_CHANNEL, parameters);
	}


	private static final class DefaultParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
	}

	/**
	 * Arguments for the string getters: engine, target, the channel index as an Int32, charset,
	 * then a Pointer to the voString being filled.
	 */
	private static final class GetChannelStringAtParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 integer = new Int32();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer value = new Pointer();
	}

	/**
	 * Like the string variant but without a charset slot. Here value points at a Float32 out slot.
	 */
	private static final class GetChannelFloatAtParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final Int32 integer = new Int32();
		final Pointer value = new Pointer();
	}

	/**
	 * Arguments for lookup by name: engine, target, charset, then a Pointer to the name's
	 * voString.
	 */
	private static final class LookupChannelParameters extends ParameterList
	{
		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final OpaquePointer charset = new OpaquePointer();
		final Pointer name = new Pointer();
	}
}
