/*
 * Runs a native processing step on an analyzer object for a given AnalyzerDocument. process checks
 * both references and that they share an engine, then resolves the processor interface on the
 * target. It fills a ProcessParameters block and calls function slot PROCESS through Library. A
 * progress listener, when given, is wrapped in a native callback that exists only for that one
 * call. A false result leads to Library.getError.
 */
package com.myscript.internal.analyzer;

import com.myscript.analyzer.AnalyzerDocument;
import com.myscript.engine.CanceledException;
import com.myscript.engine.EngineObject;
import com.myscript.engine.IProgress;
import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.InvalidOperationException;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.voNotifyProgressFunc;

public final class IAnalyzerDocumentProcessorInvoker {

	public final void process(final EngineObject target, final AnalyzerDocument document, final IProgress progress)
	        throws NullPointerException, IllegalStateException, InvalidOperationException, InvalidObjectException,
	        CanceledException {
		/* check parameters */
		if (target == null) {
			throw new NullPointerException("invalid target: " + "null is not allowed");
		}
		if (document == null) {
			throw new NullPointerException("invalid document: " + "null is not allowed");
		}
		/* check engine */
		Library.checkEngine(target, document);
		/* get parameters */
		final long    engine    = target.getEngine().getNativeReference();
		final long    object    = target.getNativeReference();
		final long    documentReference = document.getNativeReference();
		// The interface is looked up by the IFACE id on the target object, and the function within
		// it is then chosen by slot index.
		final long    interface_ = Library.getInterface(engine, object, IFACE);
		/* marshal parameters */
		final ProcessParameters parameters = new ProcessParameters();
		parameters.engine.set(engine);
		parameters.target.set(object);
		parameters.document.set(documentReference);
		/* invoke native */
		if (progress != null) {
			final voNotifyProgressFunc func = new voNotifyProgressFunc(progress);
			// The callback is initialized before its address is read, so the native side receives
			// a usable function address.
			func.initialize();
			parameters.progress.set(func.getAddress());
			// The user parameter handed back to the progress function is left as 0.
			parameters.param.set(0);
			boolean retval = Library.invokeBooleanInterfaceFunction(engine, interface_, PROCESS, parameters);
			// Destroyed right after the native call returns, whether processing succeeded or not,
			// and before any error handling.
			func.destroy();
			if (retval) {
				return;
			}
		} else {
			if (Library.invokeBooleanInterfaceFunction(engine, interface_, PROCESS, parameters)) {
				return;
			}
		}
		/* error handling */
		Library.getError(engine);
	}

	private static final class ProcessParameters extends ParameterList {

		final OpaquePointer engine   = new OpaquePointer();
		final OpaquePointer target   = new OpaquePointer();
		final OpaquePointer document = new OpaquePointer();
		final OpaquePointer progress = new OpaquePointer();
		final OpaquePointer param    = new OpaquePointer();

		public ProcessParameters() {
		}
	}
	/**
	 * Index of the process function within the processor interface, passed to Library on each
	 * call.
	 */
	private static final int PROCESS  = 0;
	private static final int IFACE    = (int)(VO_ANALYZER_I.VO_IAnalyzerDocumentProcessor.getValue());
}
