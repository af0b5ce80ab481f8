/*
 * Calls the native analyzer group interface of an engine object to read its type, its element
 * count and the element at an index. Each method checks the target and resolves the IFACE
 * interface from the engine and object native references. It then fills a small ParameterList
 * subclass and invokes the function slot named by one of the constants. Failure is detected by a
 * sentinel return, -1 for the integers and 0 for the element pointer, and is then passed to
 * Library.getError. A returned element pointer is wrapped in a Java object through
 * EngineObjectFactory.
 */
package com.myscript.internal.analyzer;

import com.myscript.analyzer.AnalyzerElement;
import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;

public final class IAnalyzerGroupInvoker {

	/**
	 * Each constant is a function index within the group interface, handed to Library together
	 * with the resolved interface.
	 */
	private static final int GET_TYPE          = 0;
	private static final int GET_ELEMENT_COUNT = 1;
	private static final int GET_ELEMENT_AT    = 2;
	private static final int IFACE             = (int) (VO_ANALYZER_I.VO_IAnalyzerGroup.getValue());

	public IAnalyzerGroupInvoker() {
	}

	public final AnalyzerElement getElementAt(final EngineObject target, final int index)
	        throws NullPointerException, IllegalStateException, InvalidOperationException, IndexOutOfBoundsException,
	        LimitExceededException {
		/* check parameters */
		if (target == null) {
			throw new NullPointerException("invalid target: " + "null is not allowed");
		}
		// Only the lower bound is checked here, and the upper bound is left to the native call.
		// The index is marshalled as a UInt32, so rejecting -1 here keeps it from reaching native
		// code as a large unsigned number.
		if (index < 0) {
			throw new IndexOutOfBoundsException("invalid index: " + "must be >= 0");
		}
		/* get parameters */
		Engine        engine      = target.getEngine();
		final long    engineReference   = engine.getNativeReference();
		final long    objectReference   = target.getNativeReference();
		final long    interfaceReference = Library.getInterface(engineReference, objectReference, IFACE);
		/* marshal parameters */
		final GetElementAtParameters parameters = new GetElementAtParameters();
		parameters.engine.set(engineReference);
		parameters.target.set(objectReference);
		parameters.index.set(index);
		/* invoke native */
		final long    object    = Library.invokePointerInterfaceFunction(engineReference, interfaceReference, GET_ELEMENT_AT, parameters);
		if (object == 0) {
			Library.getError(engineReference);
		}
		assert (VO_ANALYZER_T.VO_AnalyzerElement.getValue() != Library.getType(engineReference, object));
		// The native type of the returned object is queried, so the factory can choose the Java
		// class for that exact type before the cast to AnalyzerElement.
		return (AnalyzerElement) EngineObjectFactory.create(engine, Library.getType(engineReference, object), object);
	}

	public final int getElementCount(final EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		/* check parameters */
		if (target == null) {
			throw new NullPointerException("invalid target: " + "null is not allowed");
		}
		/* get parameters */
		final long    engine    = target.getEngine().getNativeReference();
		final long    object    = target.getNativeReference();
		final long    interface_ = Library.getInterface(engine, object, IFACE);
		/* marshal parameters */
		final GetElementCountParameters parameters = new GetElementCountParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);
		/* invoke native */
		final int retval = Library.invokeIntInterfaceFunction(engine, interface_, GET_ELEMENT_COUNT, parameters);
		// -1 is the failure sentinel. Any other value, such as 0 for a group with no elements, is
		// returned unchanged.
		if (retval == -1) {
			Library.getError(engine);
		}
		return retval;
	}

	public final int getType(final EngineObject target) throws NullPointerException, IllegalStateException, InvalidOperationException {
		/* check parameters */
		if (target == null) {
			throw new NullPointerException("invalid target: " + "null is not allowed");
		}
		/* get parameters */
		final long    engine    = target.getEngine().getNativeReference();
		final long    object    = target.getNativeReference();
		final long    interface_ = Library.getInterface(engine, object, IFACE);
		/* marshal parameters */
		final GetTypeParameters parameters = new GetTypeParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);
		/* invoke native */
		final int retval = Library.invokeIntInterfaceFunction(engine, interface_, GET_TYPE, parameters);
		// Same -1 sentinel as for the count, so a valid type value of -1 could not be told apart
		// from a failure.
		if (retval == -1) {
			Library.getError(engine);
		}
		return retval;
	}

	private static final class GetElementAtParameters extends ParameterList {

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();
		final UInt32         index  = new UInt32();

		GetElementAtParameters() {
		}
	}

	private static final class GetElementCountParameters extends ParameterList {

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

		GetElementCountParameters() {
		}
	}

	private static final class GetTypeParameters extends ParameterList {

		final OpaquePointer engine = new OpaquePointer();
		final OpaquePointer target = new OpaquePointer();

		GetTypeParameters() {
		}
	}

}
