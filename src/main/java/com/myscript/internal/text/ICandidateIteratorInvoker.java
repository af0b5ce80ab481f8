/*
 * Wraps a native candidate-iterator interface for Java callers: each public method takes an
 * EngineObject, reads its engine and object native references, fetches the function table with
 * Library.getInterface under IFACE, fills a fresh parameter block and invokes one slot of that
 * table by its index constant. Scalar results are checked against a failure value (below zero for
 * numbers, zero for pointers) before Library.getError is called. String results use two calls,
 * where the first reports the byte count and the second fills a buffer of that size. Pointer
 * results become Java wrappers through EngineObjectFactory, and no state is kept between calls.
 */
package com.myscript.internal.text;

import com.myscript.engine.Charset;
import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.IIteratorInvoker;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.TypeSafeBitFlags;
import com.myscript.internal.engine.voString;
import com.myscript.text.CandidateFlags;
import com.myscript.text.CandidateIterator;
import com.myscript.text.LinguisticKnowledge;
import com.myscript.text.SegmentIterator;

import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;

/**
 * Every method takes its target object as an argument instead of holding one, so a single invoker
 * can serve any number of candidate iterators.
 */
public final
class ICandidateIteratorInvoker extends IIteratorInvoker
{
	/**
	 * Parameter block for string reads: engine, target, a charset reference that only the Charset
	 * overloads set, and a pointer to the voString the native call writes its size and bytes into.
	 */
	public final static
 class GetStringParameters extends ParameterList {
	final OpaquePointer engine = new OpaquePointer();
	final OpaquePointer target = new OpaquePointer();
	final OpaquePointer charset = new OpaquePointer();
	final Pointer string = new Pointer();
}

	/**
	 * Same as the string block without a charset field; it is used only by dump, which returns
	 * undecoded bytes.
	 */
	public final static
 class DumpParameters extends ParameterList {
	final OpaquePointer engine = new OpaquePointer();
	final OpaquePointer target = new OpaquePointer();
	final Pointer string = new Pointer();
}

    /**
     * Interface identifier given to Library.getInterface; the function table it returns is what
     * the slot constants below index into.
     */
    private final static
    int IFACE = VO_TEXT_I.VO_ICandidateIterator.getValue();

    /**
     * Slot indices within that function table, each passed to one Library.invoke call; a value
     * must match the native slot whose parameter layout the calling method builds, or another
     * function receives this block.
     */
    private static final int DUMP = 14;
	private static final int GET_LABEL = 3;
	private static final int GET_NORMALIZED_RECOGNITION_SCORE = 4;
	private static final int GET_OBSERVATION_SCORE = 6;
	private static final int GET_SEGMENTS = 5;
	private static final int GET_SELECTED_TRANSLITERATION_CANDIDATE_INDEX = 11;
	private static final int GET_SPELLING_DISTORTION_RATIO = 8;
	private static final int GET_TRANSLITERATION_CANDIDATES = 12;
	private static final int GET_SOURCE_LINGUISTIC_KNOWLEDGE = 9;
	private static final int GET_SOURCE_LINGUISTIC_KNOWLEDGE_NAME = 10;
	private static final int GET_FLAGS = 7;
	private static final int GET_SELECTED_TRANSLITERATION_CANDIDATE_LABEL = 13;

	/**
	 * Smallest parameter block, holding only engine and target, shared by the numeric, flag and
	 * pointer getters.
	 */
	private final static
	class GetParameters extends ParameterList
	{
		public 
		GetParameters() 
		{
			engine = new OpaquePointer();
			target = new OpaquePointer();
		}

		final OpaquePointer engine;

		final OpaquePointer target;
	}

    /**
     * Returns the dump as raw bytes, or null when either native call returns false or the first
     * call reports zero bytes; unlike the label getters it never calls Library.getError.
     */
    public final
    byte[] dump(EngineObject obj)
        throws NullPointerException,
               IllegalStateException,
               InvalidOperationException,
               NoSuchElementException
    {
        if (obj == null)
        {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        final long engine = obj.getEngine().getNativeReference();
        final long object = obj.getNativeReference();
        final long function = Library.getInterface(engine, object, IFACE);
        final DumpParameters parameters = new DumpParameters();
        parameters.engine.set(engine);
        parameters.target.set(object);

        // First pass: byteCount starts at 0 and no buffer is attached, so this call is only
        // expected to write the required size into byteCount.
        final voString string = new voString();
        string.byteCount.set(0);
        parameters.string.set(string);
        if (!Library.invokeBooleanInterfaceFunction(engine, function, DUMP, parameters))
        {
            return null;
        }
        final int byteCount = (int)string.byteCount.get();
        if (byteCount == 0)
        {
            return null;
        }

        // Second pass: allocate exactly the reported number of elements and point bytes at the
        // first one, so the same call can write the content; a reported 12 gives a 12-element
        // array and a 12-byte result.
        final Int8[] bytes = Int8.newArray(byteCount);
        string.bytes.set(bytes[0]);
        if (!Library.invokeBooleanInterfaceFunction(engine, function, DUMP, parameters))
        {
            return null;
        }
        return Int8.toByteArray(bytes);
    }

	/**
	 * The flags come back as an int; a negative value is taken as failure and sent to
	 * Library.getError, and otherwise the bits are turned into a CandidateFlags by
	 * TypeSafeBitFlags.valueOf.
	 */
	public final
	CandidateFlags getFlags(EngineObject obj)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidOperationException,
			   NoSuchElementException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = obj.getEngine().getNativeReference();
		final long object = obj.getNativeReference();
		final long function = Library.getInterface(engine, object, IFACE);
		final GetParameters parameters = new GetParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);

		int result = Library.invokeIntInterfaceFunction(engine,
														function,
														GET_FLAGS,
														parameters);
		if (result < 0)
		{
			Library.getError(engine);
		}
		return (CandidateFlags) TypeSafeBitFlags.valueOf(CandidateFlags.class, result);
	}

	/**
	 * UTF-8 label read with the two-pass protocol; the charset field stays unset, and an empty
	 * label returns "" without a second native call.
	 */
	public final
	String getLabel(EngineObject obj)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidOperationException,
			   NoSuchElementException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = obj.getEngine().getNativeReference();
		final long object = obj.getNativeReference();
		final long function = Library.getInterface(engine, object, IFACE);
		final GetStringParameters parameters = new GetStringParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);

		final voString string = new voString();
		string.byteCount.set(0);
		parameters.string.set(string);
		if(!Library.invokeBooleanInterfaceFunction(engine, function, GET_LABEL, parameters))
		{
			Library.getError(engine);
		}

		// The size is narrowed to int with a cast because it becomes a Java array length below.
		final int byteCount = (int)string.byteCount.get();
		if (byteCount == 0)
		{
			return "";
		}

		final Int8[] bytes = Int8.newArray(byteCount);
		string.bytes.set(bytes[0]);
		if (!Library.invokeBooleanInterfaceFunction(engine, function, GET_LABEL, parameters))
		{
			Library.getError(engine);
		}
		try {
			return new String(Int8.toByteArray(bytes), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 charset always available
			throw new AssertionError("unreachable code");
		}
	}

	/**
	 * Charset overload: the caller's charset reference goes into the parameters and the bytes are
	 * returned without decoding; an empty label gives a zero-length array, not null.
	 */
	public final
	byte[] getLabel(EngineObject obj, Charset charset)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidObjectException,
			   InvalidOperationException,
			   NoSuchElementException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		if (charset == null)
		{
			throw new NullPointerException("invalid charset: null is not allowed");
		}
		// Run on both objects before any native reference is read, since the target and the
		// charset are passed together in one call.
		Library.checkEngine(obj, charset);
		final long engine = obj.getEngine().getNativeReference();
		final long object = obj.getNativeReference();
		final long charsetRef = charset.getNativeReference();
		final long function = Library.getInterface(engine, object, IFACE);
		final GetStringParameters parameters = new GetStringParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);
		parameters.charset.set(charsetRef);

		final voString string = new voString();
		string.byteCount.set(0);
		parameters.string.set(string);
		if(!Library.invokeBooleanInterfaceFunction(engine, function, GET_LABEL, parameters))
		{
			Library.getError(engine);
		}

		final int byteCount = (int)string.byteCount.get();
		if (byteCount == 0)
		{
			return new byte[0];
		}

		final Int8[] bytes = Int8.newArray(byteCount);
		string.bytes.set(bytes[0]);
		if (!Library.invokeBooleanInterfaceFunction(engine, function, GET_LABEL, parameters))
		{
			Library.getError(engine);
		}
		return Int8.toByteArray(bytes);
	}

	/**
	 * A negative score is the failure value here; zero and all positive scores are returned
	 * unchanged.
	 */
	public final
	float getNormalizedRecognitionScore(EngineObject obj)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidOperationException,
			   NoSuchElementException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = obj.getEngine().getNativeReference();
		final long object = obj.getNativeReference();
		final long function = Library.getInterface(engine, object, IFACE);
		final GetParameters parameters = new GetParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);

		float result = Library.invokeFloatInterfaceFunction(engine,
															function,
															GET_NORMALIZED_RECOGNITION_SCORE,
															parameters);
		if (result < 0)
		{
			Library.getError(engine);
		}
		return result;
	}


	/**
	 * Same rule as the normalized score: below 0 goes to Library.getError, while 0.0 passes
	 * through as a real score.
	 */
	public final
	float getObservationScore(EngineObject obj)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidOperationException,
			   NoSuchElementException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = obj.getEngine().getNativeReference();
		final long object = obj.getNativeReference();
		final long function = Library.getInterface(engine, object, IFACE);
		final GetParameters parameters = new GetParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);

		float result = Library.invokeFloatInterfaceFunction(engine,
															function,
															GET_OBSERVATION_SCORE,
															parameters);
		if (result < 0)
		{
			Library.getError(engine);
		}
		return result;
	}


	/**
	 * Returns the segments as a SegmentIterator built from the native pointer, with 0 as the
	 * failure value.
	 */
	public final
	SegmentIterator getSegments(EngineObject obj)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidOperationException,
			   NoSuchElementException,
			   LimitExceededException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		// The Engine itself is kept, not only its native reference, because
		// EngineObjectFactory.create needs it to build the wrapper.
		final Engine engine = obj.getEngine();
		final long engineRef = engine.getNativeReference();
		final long object = obj.getNativeReference();
		final long function = Library.getInterface(engineRef, object, IFACE);
		final GetParameters parameters = new GetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(object);

		final long result = Library.invokePointerInterfaceFunction(engineRef,
																   function,
																   GET_SEGMENTS,
																   parameters);
		if (result == 0)
		{
			Library.getError(engineRef);
		}
		// Only evaluated when assertions are enabled: the native type of the returned object must
		// equal the type id the factory is told to build.
		assert VO_TEXT_T.VO_SegmentIterator.getValue() == Library.getType(engineRef, result);
		return (SegmentIterator) EngineObjectFactory.create(engine,
																   VO_TEXT_T.VO_SegmentIterator.getValue(),
																   result);
	}

	/**
	 * No failure value is tested on the returned int; the index is returned after
	 * Library.getError(engine, false) has run.
	 */
	public final
	int getSelectedTransliterationCandidateIndex(EngineObject obj)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidOperationException,
			   NoSuchElementException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = obj.getEngine().getNativeReference();
		final long object = obj.getNativeReference();
		final long function = Library.getInterface(engine, object, IFACE);
		final GetParameters parameters = new GetParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);

		int candidateIndex = Library.invokeIntInterfaceFunction(engine,
													function,
													GET_SELECTED_TRANSLITERATION_CANDIDATE_INDEX,
													parameters);
		// the error state is checked whatever index was returned
		Library.getError(engine, false);
		return candidateIndex;
	}

	/**
	 * UTF-8 read of the selected transliteration label, with the same two passes and empty-label
	 * shortcut as getLabel(obj).
	 */
	public final
	String getSelectedTransliterationCandidateLabel(EngineObject obj)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidOperationException,
			   NoSuchElementException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = obj.getEngine().getNativeReference();
		final long object = obj.getNativeReference();
		final long function = Library.getInterface(engine, object, IFACE);
		final GetStringParameters parameters = new GetStringParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);

		final voString string = new voString();
		string.byteCount.set(0);
		parameters.string.set(string);
		if(!Library.invokeBooleanInterfaceFunction(engine, function, GET_SELECTED_TRANSLITERATION_CANDIDATE_LABEL, parameters))
		{
			Library.getError(engine);
		}

		final int byteCount = (int)string.byteCount.get();
		if (byteCount == 0)
		{
			return "";
		}

		final Int8[] bytes = Int8.newArray(byteCount);
		string.bytes.set(bytes[0]);
		if (!Library.invokeBooleanInterfaceFunction(engine, function, GET_SELECTED_TRANSLITERATION_CANDIDATE_LABEL, parameters))
		{
			Library.getError(engine);
		}
		try {
			return new String(Int8.toByteArray(bytes), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 charset always available
			throw new AssertionError("unreachable code");
		}
	}

	/**
	 * Charset overload returning raw bytes, like getLabel(obj, charset) but calling the
	 * selected-transliteration slot in both passes.
	 */
	public final
	byte[] getSelectedTransliterationCandidateLabel(EngineObject obj, Charset charset)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidObjectException,
			   InvalidOperationException,
			   NoSuchElementException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		if (charset == null)
		{
			throw new NullPointerException("invalid charset: null is not allowed");
		}
		Library.checkEngine(obj, charset);
		final long engine = obj.getEngine().getNativeReference();
		final long object = obj.getNativeReference();
		final long charsetRef = charset.getNativeReference();
		final long function = Library.getInterface(engine, object, IFACE);
		final GetStringParameters parameters = new GetStringParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);
		parameters.charset.set(charsetRef);

		final voString string = new voString();
		string.byteCount.set(0);
		parameters.string.set(string);
		if(!Library.invokeBooleanInterfaceFunction(engine, function, GET_SELECTED_TRANSLITERATION_CANDIDATE_LABEL, parameters))
		{
			Library.getError(engine);
		}

		final int byteCount = (int)string.byteCount.get();
		if (byteCount == 0)
		{
			return new byte[0];
		}

		final Int8[] bytes = Int8.newArray(byteCount);
		string.bytes.set(bytes[0]);
		if (!Library.invokeBooleanInterfaceFunction(engine, function, GET_SELECTED_TRANSLITERATION_CANDIDATE_LABEL, parameters))
		{
			Library.getError(engine);
		}
		return Int8.toByteArray(bytes);
	}

	/**
	 * Same negative-means-failure rule as the score getters; 0.0 is returned as a valid ratio.
	 */
	public final
	float getSpellingDistortionRatio(EngineObject obj)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidOperationException,
			   NoSuchElementException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = obj.getEngine().getNativeReference();
		final long object = obj.getNativeReference();
		final long function = Library.getInterface(engine, object, IFACE);
		final GetParameters parameters = new GetParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);

		float result = Library.invokeFloatInterfaceFunction(engine,
															function,
															GET_SPELLING_DISTORTION_RATIO,
															parameters);
		if (result < 0)
		{
			Library.getError(engine);
		}
		return result;
	}

	/**
	 * Unlike getSegments, the factory gets only the engine and the pointer, with no type id and no
	 * type assertion, and the result is cast to LinguisticKnowledge.
	 */
	public final
	LinguisticKnowledge getSourceLinguisticKnowledge(EngineObject obj)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidOperationException,
			   NoSuchElementException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final Engine engine = obj.getEngine();
		final long engineRef = obj.getEngine().getNativeReference();
		final long object = obj.getNativeReference();
		final long function = Library.getInterface(engineRef, object, IFACE);
		final GetParameters parameters = new GetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(object);

		final long result = Library.invokePointerInterfaceFunction(engineRef,
																   function,
																   GET_SOURCE_LINGUISTIC_KNOWLEDGE,
																   parameters);
		if (result == 0)
		{
			Library.getError(engineRef);
		}
		return (LinguisticKnowledge)EngineObjectFactory.create(engine, result);
	}

	/**
	 * UTF-8 read of the source knowledge name with the two-pass protocol; an empty name returns
	 * "".
	 */
	public final
	String getSourceLinguisticKnowledgeName(EngineObject obj)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidOperationException,
			   NoSuchElementException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final long engine = obj.getEngine().getNativeReference();
		final long object = obj.getNativeReference();
		final long function = Library.getInterface(engine, object, IFACE);
		final GetStringParameters parameters = new GetStringParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);

		final voString string = new voString();
		string.byteCount.set(0);
		parameters.string.set(string);
		if(!Library.invokeBooleanInterfaceFunction(engine, function, GET_SOURCE_LINGUISTIC_KNOWLEDGE_NAME, parameters))
		{
			Library.getError(engine);
		}

		final int byteCount = (int)string.byteCount.get();
		if (byteCount == 0)
		{
			return "";
		}

		final Int8[] bytes = Int8.newArray(byteCount);
		string.bytes.set(bytes[0]);
		if (!Library.invokeBooleanInterfaceFunction(engine, function, GET_SOURCE_LINGUISTIC_KNOWLEDGE_NAME, parameters))
		{
			Library.getError(engine);
		}
		try {
			return new String(Int8.toByteArray(bytes), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 charset always available
			throw new AssertionError("unreachable code");
		}
	}

	/**
	 * Wraps the returned pointer as a CandidateIterator, the type this invoker serves, after the
	 * zero-pointer check and an assertion-only type check.
	 */
	public final
	CandidateIterator getTransliterationCandidates(EngineObject obj)
		throws NullPointerException,
			   IllegalStateException,
			   InvalidOperationException,
			   NoSuchElementException,
			   LimitExceededException
	{
		if (obj == null)
		{
			throw new NullPointerException("invalid target: null is not allowed");
		}
		final Engine engine = obj.getEngine();
		final long engineRef = engine.getNativeReference();
		final long object = obj.getNativeReference();
		final long function = Library.getInterface(engineRef, object, IFACE);
		final GetParameters parameters = new GetParameters();
		parameters.engine.set(engineRef);
		parameters.target.set(object);

		final long result = Library.invokePointerInterfaceFunction(engineRef,
																   function,
																   GET_TRANSLITERATION_CANDIDATES,
																   parameters);
		if (result == 0)
		{
			Library.getError(engineRef);
		}
		assert VO_TEXT_T.VO_CandidateIterator.getValue() == Library.getType(engineRef, result);
		return (CandidateIterator) EngineObjectFactory.create(engine,
																   VO_TEXT_T.VO_CandidateIterator.getValue(),
																   result);
	}
}
