/*
 * Read-only view of a native stroke format, describing the channels that make up each ink sample:
 * the number of channels, each channel's name, unit, range and quantization by index, plus the
 * sample rate and whether it is uniform. Every accessor forwards to one static invoker with this
 * object as the target. Equality is decided by the native comparison isSame, not by Java identity.
 */
package com.myscript.ink;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.internal.ink.IInkStrokeFormatInvoker;

public final class InkStrokeFormat extends EngineObject implements IInkStrokeFormat
{
    private static final IInkStrokeFormatInvoker iInkStrokeFormatInvoker = new IInkStrokeFormatInvoker();

    InkStrokeFormat(Engine engine, long nativeReference)
        throws NullPointerException,
               IllegalArgumentException
    {
        super(engine, nativeReference);
    }

    // from ----------------------------------------------------------------------------------------------------------
    // ----Object----------------------------------------------------------------------------------

    @Override
    public boolean equals(Object other)
    {
        // Null and objects of another class are unequal, and the same reference is equal. Any
        // other InkStrokeFormat is compared through isSame, so two distinct wrappers can compare
        // equal.
        if(other == null)
            return false;
        if(this == other)
            return true;
        if(getClass() != other.getClass())
            return false;
        return isSame((InkStrokeFormat)other);
    }

    // ----IInkStrokeFormat------------------------------------------------------------------------

    @Override
    public int getChannelCount()
    {
        return iInkStrokeFormatInvoker.getChannelCount(this);
    }

    /**
     * Index accessors expect i from 0 to getChannelCount() minus 1; for a format with 3 channels,
     * valid indices are 0, 1 and 2. Other values are declared to raise IndexOutOfBoundsException.
     */
    @Override
    public float getChannelMaxAt(int i)
        throws IndexOutOfBoundsException
    {
        return iInkStrokeFormatInvoker.getChannelMaxAt(this, i);
    }

    @Override
    public float getChannelMinAt(int i)
        throws IndexOutOfBoundsException
    {
        return iInkStrokeFormatInvoker.getChannelMinAt(this, i);
    }

    @Override
    public String getChannelNameAt(int i)
        throws IndexOutOfBoundsException
    {
        return iInkStrokeFormatInvoker.getChannelNameAt(this, i);
    }

    @Override
    public float getChannelQuantizationAt(int i)
        throws IndexOutOfBoundsException
    {
        return iInkStrokeFormatInvoker.getChannelQuantizationAt(this, i);
    }

    @Override
    public String getChannelUnitAt(int i)
        throws IndexOutOfBoundsException
    {
        return iInkStrokeFormatInvoker.getChannelUnitAt(this, i);
    }

    @Override
    public float getSampleRate()
    {
        return iInkStrokeFormatInvoker.getSampleRate(this);
    }

    @Override
    public boolean isSampleRateUniform()
    {
        return iInkStrokeFormatInvoker.isSampleRateUniform(this);
    }

    @Override
    public int lookupChannel(String name)
    {
        // Maps a channel name to the index used by the getChannel...At methods.
        return iInkStrokeFormatInvoker.lookupChannel(this, name);
    }

}
