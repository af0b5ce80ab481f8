/*
 * Asks a native matcher whether a string matches, given either as bytes in a caller-supplied
 * charset or as a Java String sent as UTF-8 with no charset set. Both overloads reject null and
 * empty input before any native access, wrap the input in a voString that Java fills before the
 * call, and invoke the single MATCHES slot of the interface fetched under IFACE. The int result is
 * mapped so that -1 goes to Library.getError, 1 means true, and any other value gives false.
 */
package com.myscript.internal.text;

import com.myscript.engine.Charset;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.InvalidOperationException;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.voString;

import java.io.UnsupportedEncodingException;

public final
class IDigitalTextMatcherInvoker
{
	/**
	 * Parameter block whose string is input, filled by Java before the call, unlike the iterator
	 * getters where native code fills it; the charset stays unset in the String overload.
	 */
	private final static
	class MatchesParameters extends ParameterList
	{
		public 
		MatchesParameters() 
		{
			engine = new OpaquePointer();
			target = new OpaquePointer();
			charset = new OpaquePointer();
			string = new Pointer();
		}

		final OpaquePointer engine;

		final OpaquePointer target;

		final OpaquePointer charset;

		final Pointer string;       // in
	}

    private final static
    int IFACE = VO_TEXT_I.VO_IDigitalTextMatcher.getValue();

    private static final int MATCHES = 0;

    /**
     * Byte overload: the bytes must already be in the given charset, and checkEngine runs on the
     * matcher and the charset before their references are combined.
     */
    public final
    boolean matches(EngineObject obj, Charset charset, byte[] string)
        throws IllegalStateException,
               NullPointerException,
               InvalidObjectException,
               IllegalArgumentException,
               InvalidOperationException
    {
        if (obj == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        if (charset == null)
        {
            throw new NullPointerException("invalid charset: null is not allowed");
        }
        if (string == null)
        {
            throw new NullPointerException("invalid string: null is not allowed");
        }
        // Empty input is refused here instead of being sent with a zero byte count.
        if (string.length == 0)
        {
            throw new IllegalArgumentException("invalid string: empty string is not allowed");
        }

        Library.checkEngine(obj, charset);
        final long engine = obj.getEngine().getNativeReference();
        final long matcher = obj.getNativeReference();
        final long charsetRef = charset.getNativeReference();
        final long function = Library.getInterface(engine, matcher, IFACE);
        final MatchesParameters parameters = new MatchesParameters();
        parameters.engine.set(engine);
        parameters.target.set(matcher);
        parameters.charset.set(charsetRef);

        // The buffer pointer is the first element of an Int8 array made from the input, and
        // byteCount is the input length, so the native side reads exactly that many bytes.
        final voString voString = new voString();
        voString.bytes.set(Int8.newArray(string)[0]);
        voString.byteCount.set(string.length);
        parameters.string.set(voString);
        final int result = Library.invokeIntInterfaceFunction(engine, function, MATCHES, parameters);
        if (result == -1)
        {
            Library.getError(engine);
        }
        // Only 1 counts as a match; 0 and every other value give false.
        return result == 1;
    }

    /**
     * String overload: encodes to UTF-8 and skips checkEngine, since only the matcher's engine is
     * involved.
     */
    public final
    boolean matches(EngineObject obj, String string)
        throws IllegalStateException,
               NullPointerException,
               IllegalArgumentException,
               InvalidOperationException
    {
        if (obj == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        if (string == null)
        {
            throw new NullPointerException("invalid string: null is not allowed");
        }
        if (string.length() == 0)
        {
            throw new IllegalArgumentException("invalid string: empty string is not allowed");
        }

        final long engine = obj.getEngine().getNativeReference();
        final long matcher = obj.getNativeReference();
        final long function = Library.getInterface(engine, matcher, IFACE);
        final MatchesParameters parameters = new MatchesParameters();
        parameters.engine.set(engine);
        parameters.target.set(matcher);

        voString voString = new voString();
        try
        {
            final byte[] utf8Bytes = string.getBytes("UTF-8");
            voString.bytes.set(Int8.newArray(utf8Bytes)[0]);
            // The count is the encoded length, not string.length(): "é" is one char but two UTF-8
            // bytes, so byteCount becomes 2.
            voString.byteCount.set(utf8Bytes.length);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AssertionError("i hate Java checked exceptions !");
        }
        parameters.string.set(voString);
        final int result = Library.invokeIntInterfaceFunction(engine, function, MATCHES, parameters);
        if (result == -1)
        {
            Library.getError(engine);
        }
        return result == 1;
    }
}
