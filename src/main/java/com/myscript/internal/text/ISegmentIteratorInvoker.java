/*
 * Wraps the engine's segment-iterator interface, extending IIteratorInvoker with segment queries
 * for score, selected candidate, input range and candidates. Each method resolves the interface
 * for the target's native object, passes engine and target references in a parameter list and
 * calls a fixed interface slot. It fetches the engine error when the result equals that call's
 * failure value: a negative score, an index of -1, false, or a zero pointer. getInputRange uses
 * two passes, in which the native function first reports the element count and then fills a
 * caller-allocated array.
 */
package com.myscript.internal.text;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.IIteratorInvoker;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.text.CandidateIterator;

import java.util.NoSuchElementException;

public final class ISegmentIteratorInvoker extends IIteratorInvoker
{
	private static final class GetParameters extends ParameterList
	{
		public final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
		public final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
	}

	private static final class GetInputRangeParameters extends ParameterList
	{
		public final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
		public final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
		/**
		 * Points at a voInputRange whose count and elements fields are read and written by the
		 * native function across two calls.
		 */
		public final ParameterList.Pointer range = new ParameterList.Pointer();
	}

	// interface function indices
	private static final int GET_INPUT_RANGE = 3;
	/**
	 * Slot numbers are fixed constants rather than enum ordinals, so each one has to match the
	 * native interface's function order exactly.
	 */
	private static final int GET_SELECTED_CANDIDATE_INDEX = 4;
	private static final int GET_OBSERVATION_SCORE = 5;
	private static final int GET_CANDIDATES = 6;

	private static final int IFACE = VO_TEXT_I.VO_ISegmentIterator.getValue();

	public final float getObservationScore(EngineObject target)
	throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException
	{
		if (target == null)
			throw new NullPointerException("invalid target: null is not allowed");
		final long ENGINE = target.getEngine().getNativeReference();
		final long TARGET = target.getNativeReference();
		final long IID = Library.getInterface(ENGINE, TARGET, IFACE);
		final GetParameters parameters = new GetParameters();
		parameters.engine.set(ENGINE);
		parameters.target.set(TARGET);
		final float return_ = Library.invokeFloatInterfaceFunction(ENGINE, IID, GET_OBSERVATION_SCORE, parameters);
		if (return_ < 0.0f)
			Library.getError(ENGINE);
		return return_;
	}

	public final int getSelectedCandidateIndex(EngineObject target)
	throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException
	{
		if (target == null)
			throw new NullPointerException("invalid target: null is not allowed");
		final long ENGINE = target.getEngine().getNativeReference();
		final long TARGET = target.getNativeReference();
		final long IID = Library.getInterface(ENGINE, TARGET, IFACE);
		final GetParameters parameters = new GetParameters();
		parameters.engine.set(ENGINE);
		parameters.target.set(TARGET);
		final int return_ = Library.invokeIntInterfaceFunction(ENGINE, IID, GET_SELECTED_CANDIDATE_INDEX, parameters);
		// -1 is the failure value for the selected index; any other value is returned unchanged.
		if (return_ == -1)
			Library.getError(ENGINE);
		return return_;
	}

	/*
	 * the first call only fills in the element count, the second one
	 * fills in the elements themselves
	 */
	public final voInputRangeElement[] getInputRange(EngineObject target)
	throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException
	{
		if (target == null)
			throw new NullPointerException("invalid target: null is not allowed");
		final long ENGINE = target.getEngine().getNativeReference();
		final long TARGET = target.getNativeReference();
		final long IID = Library.getInterface(ENGINE, TARGET, IFACE);
		final GetInputRangeParameters parameters = new GetInputRangeParameters();
		parameters.engine.set(ENGINE);
		parameters.target.set(TARGET);
		final voInputRange return_ = new voInputRange();
		return_.count.set(0L);
		parameters.range.set(return_);
		final boolean __return = Library.invokeBooleanInterfaceFunction(ENGINE, IID, GET_INPUT_RANGE, parameters);
		if (!__return)
			Library.getError(ENGINE);
		// The native count is cast to int for the array size; with a count of 3, three elements
		// are allocated and the second call writes into them.
		final voInputRangeElement[] return__ = voInputRangeElement.newArray((int)return_.count.get());
		// With a count of zero the second native call is skipped and an empty array is returned.
		if (0 < return__.length)
		{
			// The elements pointer is set to the first element so the native side writes the whole
			// array in place; the same parameters object is reused, so count still holds the size
			// reported by the first call.
			return_.elements.set(return__[0]);
			final boolean ___return = Library.invokeBooleanInterfaceFunction(ENGINE, IID, GET_INPUT_RANGE, parameters);
			if (!___return)
				Library.getError(ENGINE);
		}
		return return__;
	}

	public final CandidateIterator getCandidates(EngineObject target)
	throws NullPointerException, IllegalStateException, InvalidOperationException, NoSuchElementException, LimitExceededException
	{
		if (target == null)
			throw new NullPointerException("invalid target: null is not allowed");
		Engine engine = target.getEngine();
		final long ENGINE = engine.getNativeReference();
		final long TARGET = target.getNativeReference();
		final long IID = Library.getInterface(ENGINE, TARGET, IFACE);
		final GetParameters parameters = new GetParameters();
		parameters.engine.set(ENGINE);
		parameters.target.set(TARGET);
		// A zero pointer means no candidate iterator was produced; otherwise the factory wraps it
		// as a CandidateIterator tied to the same engine.
		final long return_ = Library.invokePointerInterfaceFunction(ENGINE, IID, GET_CANDIDATES, parameters);
		if (return_ == 0L)
			Library.getError(ENGINE);
		assert(VO_TEXT_T.VO_CandidateIterator.getValue() == Library.getType(ENGINE, return_));
		final CandidateIterator return__ = (CandidateIterator)EngineObjectFactory.create(
			engine, VO_TEXT_T.VO_CandidateIterator.getValue(), return_);
		return return__;
	}
}
