/*
 * Wraps the engine's recognition-result interface for Java callers: each method looks up the
 * interface on the target's native object, packs the engine and target references into a parameter
 * list, invokes one native function by index and checks that function's failure value before
 * returning. Scores come back as a float, and candidates come back as a new CandidateIterator that
 * EngineObjectFactory builds around the returned native pointer.
 */
package com.myscript.internal.text;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.text.CandidateIterator;

public final class IRecognitionResultInvoker
{
	/**
	 * Argument block shared by both calls; each method fills both fields with native references
	 * before invoking.
	 */
	private static final class GetParameters extends ParameterList
	{
		public final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
		public final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
	}

	// interface function indices, in ordinal order
	private static enum Function
	{
		/**
		 * Ordinals are the native slot numbers, so GET_OBSERVATION_SCORE sends 0 and
		 * GET_CANDIDATES sends 1.
		 */
		GET_OBSERVATION_SCORE,
		GET_CANDIDATES
	};

	private static final int IFACE = VO_TEXT_I.VO_IRecognitionResult.getValue();

	public final float getObservationScore(EngineObject target)
	throws NullPointerException, IllegalStateException, InvalidOperationException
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
		final float return_ = Library.invokeFloatInterfaceFunction(ENGINE, IID, Function.GET_OBSERVATION_SCORE.ordinal(), parameters);
		// A negative score is the failure value, so the engine's error is fetched instead of
		// trusting the number.
		if (return_ < 0.0f)
			Library.getError(ENGINE);
		return return_;
	}

	public final CandidateIterator getCandidates(EngineObject target)
	throws IllegalStateException, InvalidOperationException, LimitExceededException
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
		final long return_ = Library.invokePointerInterfaceFunction(ENGINE, IID, Function.GET_CANDIDATES.ordinal(), parameters);
		// A zero pointer means the native call produced no iterator.
		if (return_ == 0L)
			Library.getError(ENGINE);
		// Checked only when assertions are enabled; the factory is then told the expected type
		// explicitly.
		assert(VO_TEXT_T.VO_CandidateIterator.getValue() == Library.getType(ENGINE, return_));
		final CandidateIterator return__ = (CandidateIterator)EngineObjectFactory.create(
			engine, VO_TEXT_T.VO_CandidateIterator.getValue(), return_);
		return return__;
	}
}
