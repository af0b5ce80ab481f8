/*
 * Fetches the shape segment behind an analyzer shape object through the native analyzer shape
 * interface. getSegment checks the target, resolves IFACE for it, marshals the engine and target
 * references into GetSegmentParameters and calls slot GET_SEGMENT. A null pointer result is passed
 * to Library.getError. Otherwise the pointer is wrapped as a ShapeSegment by EngineObjectFactory.
 */
package com.myscript.internal.analyzer;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.shape.VO_SHAPE_T;
import com.myscript.shape.ShapeSegment;

public final class IAnalyzerShapeInvoker {

	private static final int GET_SEGMENT = 0;
	private static final int IFACE       = (int) (VO_ANALYZER_I.VO_IAnalyzerShape.getValue());

	public IAnalyzerShapeInvoker() {
	}

	public final ShapeSegment getSegment(final EngineObject target)
	        throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException {
		/* check parameters */
		if (target == null) {
			throw new NullPointerException("invalid target: " + "null is not allowed");
		}
		/* get parameters */
		Engine        engine      = target.getEngine();
		final long    engineReference   = engine.getNativeReference();
		final long    objectReference   = target.getNativeReference();
		final long    interfaceReference = Library.getInterface(engineReference, objectReference, IFACE);
		/* marshal parameters */
		final GetSegmentParameters parameters = new GetSegmentParameters();
		parameters.engine.set(engineReference);
		parameters.target.set(objectReference);
		/* invoke native */
		final long    object    = Library.invokePointerInterfaceFunction(engineReference, interfaceReference, GET_SEGMENT, parameters);
		if (object == 0) {
			Library.getError(engineReference);
		}
		assert (VO_SHAPE_T.VO_ShapeSegment.getValue() == Library.getType(engineReference, object));
		// The type is fixed to VO_ShapeSegment instead of being queried, so the wrapper is always
		// built as a ShapeSegment. The assert above checks that type only when assertions are
		// enabled.
		return (ShapeSegment) EngineObjectFactory.create(engine, VO_SHAPE_T.VO_ShapeSegment.getValue(), object);
	}

	private static final class GetSegmentParameters extends ParameterList {

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

		public GetSegmentParameters() {
		}
	}

}
