/*
 * Carries a Java request to run shape processing on a document into the native engine's
 * document-processor interface. process checks its arguments and resolves the interface on the
 * target's engine. It then packs the engine, target and document handles into a ProcessParameters
 * list and invokes interface function 0, passing a native progress callback only when a listener
 * is supplied. A false result is handed to Library.getError.
 */
package com.myscript.internal.shape;

public final class IShapeDocumentProcessorInvoker {
    /**
     * Interface id used to look up the function table on the target object.
     */
    private static final int IFACE = VO_SHAPE_I.VO_IShapeDocumentProcessor.getValue();
    private static final int PROCESS = 0;

    public final void process(com.myscript.engine.EngineObject target, com.myscript.shape.ShapeDocument document, com.myscript.engine.IProgress progress) throws NullPointerException, IllegalStateException, com.myscript.engine.InvalidOperationException, com.myscript.engine.InvalidObjectException, com.myscript.engine.CanceledException {
        if (target == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        if (document == null) {
            throw new NullPointerException("invalid document: null is not allowed");
        }
        // Both objects are checked against the target's engine before their native handles are
        // read and combined in one call.
        com.myscript.internal.engine.Library.checkEngine(target, document);

        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeDocument = document.getNativeReference();
        long iface = com.myscript.internal.engine.Library.getInterface(engine, nativeTarget, IFACE);
        ProcessParameters parameters = new ProcessParameters();
        parameters.engine.set(engine);
        parameters.target.set(nativeTarget);
        parameters.document.set(nativeDocument);
        // The callback wrapper is built only for a non-null listener; otherwise the progress and
        // param slots keep their defaults.
        if (progress != null) {
            com.myscript.internal.engine.voNotifyProgressFunc p = new com.myscript.internal.engine.voNotifyProgressFunc(progress);
            // The wrapper is initialized before its address is taken and destroyed right after the
            // call, so it lives only for this one invocation.
            p.initialize();
            parameters.progress.set(p.getAddress());
            parameters.param.set(0);
            boolean result = com.myscript.internal.engine.Library.invokeBooleanInterfaceFunction(engine, iface, PROCESS, parameters);
            p.destroy();
            if (result) {
                return;
            }
        } else {
            boolean result = com.myscript.internal.engine.Library.invokeBooleanInterfaceFunction(engine, iface, PROCESS, parameters);
            if (result) {
                return;
            }
        }
        // Reached only when the native call returned false; the engine's error is passed to
        // Library.getError.
        com.myscript.internal.engine.Library.getError(engine);
    }

    /**
     * Holds the five argument slots filled by process: engine, target, document, progress callback
     * and callback parameter.
     */
    private final static class ProcessParameters extends com.myscript.internal.engine.ParameterList {
        final com.myscript.internal.engine.ParameterList.OpaquePointer engine = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        final com.myscript.internal.engine.ParameterList.OpaquePointer target = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        final com.myscript.internal.engine.ParameterList.OpaquePointer document = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        final com.myscript.internal.engine.ParameterList.OpaquePointer progress = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        final com.myscript.internal.engine.ParameterList.OpaquePointer param = new com.myscript.internal.engine.ParameterList.OpaquePointer();

        public ProcessParameters() {
        }
    }
}
