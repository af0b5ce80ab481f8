/*
 * Wraps the shape history manager interface of a native engine object. Each public method rejects
 * null arguments, checks that any extra objects share the target's engine, resolves the interface
 * on the target with Library.getInterface, fills a fresh parameter object with native references
 * and invokes one function slot. canUndo and canRedo read an int answer, while undoLastStroke and
 * redoLastStroke send a recognizer and an optional beautifier and read a boolean. Failures go to
 * Library.getError on the engine. No state is shared between calls apart from the static
 * constants.
 */
package com.myscript.internal.shape;

public final class IShapeHistoryManagerInvoker {
    /**
     * Resolved once when the class is initialized, then passed to getInterface by every method to
     * pick this interface on the target.
     */
    private static final int IFACE = VO_SHAPE_I.VO_IShapeHistoryManager.getValue();
    /**
     * Slot indices passed to the native interface; reordering them would call a different
     * function.
     */
    private static final int CAN_UNDO = 0;
    private static final int CAN_REDO = 1;
    private static final int UNDO_LAST_STROKE = 2;
    private static final int REDO_LAST_STROKE = 3;

    /**
     * Returns true only when the engine answers 1; any other value, including -1 after an error,
     * gives false.
     */
    public final boolean canRedo(com.myscript.engine.EngineObject target) throws NullPointerException, IllegalStateException, com.myscript.engine.InvalidOperationException {
        // Checked first, so a null target gets a named message instead of failing inside
        // target.getEngine().
        if (target == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        // The interface handle belongs to nativeTarget, and each invoke call pairs it with a slot
        // index to reach one native function.
        long iface = com.myscript.internal.engine.Library.getInterface(engine, nativeTarget, IFACE);
        CanUndoRedoParameters parameters = new CanUndoRedoParameters();
        parameters.engine.set(engine);
        parameters.target.set(nativeTarget);
        // The engine answers 1 for yes, 0 for no and -1 for an error.
        int result = com.myscript.internal.engine.Library.invokeIntInterfaceFunction(engine, iface, CAN_REDO, parameters);
        // -1 signals failure. If getError returns without throwing, the method still answers
        // false.
        if (result == -1) {
            com.myscript.internal.engine.Library.getError(engine);
        }
        // For example, 1 gives true, while 0 and a -1 that getError did not turn into an exception
        // both give false.
        return result == 1;
    }

    /**
     * Same contract as canRedo, using the CAN_UNDO slot.
     */
    public final boolean canUndo(com.myscript.engine.EngineObject target) throws NullPointerException, IllegalStateException, com.myscript.engine.InvalidOperationException {
        if (target == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = com.myscript.internal.engine.Library.getInterface(engine, nativeTarget, IFACE);
        CanUndoRedoParameters parameters = new CanUndoRedoParameters();
        parameters.engine.set(engine);
        parameters.target.set(nativeTarget);
        // Same three-way answer as in canRedo, read from the CAN_UNDO slot instead.
        int result = com.myscript.internal.engine.Library.invokeIntInterfaceFunction(engine, iface, CAN_UNDO, parameters);
        if (result == -1) {
            com.myscript.internal.engine.Library.getError(engine);
        }
        return result == 1;
    }

    /**
     * The recognizer is required. The beautifier is optional and is sent as a 0 pointer when
     * absent.
     */
    public final void redoLastStroke(com.myscript.engine.EngineObject target, com.myscript.shape.ShapeRecognizer recognizer, com.myscript.shape.ShapeBeautifier beautifier) throws NullPointerException, IllegalStateException, com.myscript.engine.InvalidOperationException {
        if (target == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        if (recognizer == null) {
            throw new NullPointerException("invalid recognizer: null is not allowed");
        }
        // The recognizer is matched to the target's engine before any native reference is read, so
        // objects from another engine are rejected before the native call is reached.
        com.myscript.internal.engine.Library.checkEngine(target, recognizer);
        // The beautifier's engine is checked only when one is given, since null has no engine to
        // compare.
        if (beautifier != null) {
            com.myscript.internal.engine.Library.checkEngine(target, beautifier);
        }
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeRecognizer = recognizer.getNativeReference();
        // 0 stands for a null pointer on the native side when no beautifier is passed.
        long nativeBeautifier = (beautifier != null ? beautifier.getNativeReference() : 0);
        long iface = com.myscript.internal.engine.Library.getInterface(engine, nativeTarget, IFACE);
        UndoRedoLastStrokeParameters parameters = new UndoRedoLastStrokeParameters();
        parameters.engine.set(engine);
        parameters.target.set(nativeTarget);
        parameters.recognizer.set(nativeRecognizer);
        parameters.beautifier.set(nativeBeautifier);
        // False means the redo failed, and the engine error is fetched.
        boolean result = com.myscript.internal.engine.Library.invokeBooleanInterfaceFunction(engine, iface, REDO_LAST_STROKE, parameters);
        // No value is returned, so the caller sees failure only through an exception from
        // getError; if it returns quietly, the method returns normally.
        if (!result) {
            com.myscript.internal.engine.Library.getError(engine);
        }
    }

    /**
     * Mirror of redoLastStroke using the UNDO_LAST_STROKE slot, with the same null and engine
     * rules.
     */
    public final void undoLastStroke(com.myscript.engine.EngineObject target, com.myscript.shape.ShapeRecognizer recognizer, com.myscript.shape.ShapeBeautifier beautifier) throws NullPointerException, IllegalStateException, com.myscript.engine.InvalidOperationException {
        if (target == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        if (recognizer == null) {
            throw new NullPointerException("invalid recognizer: null is not allowed");
        }
        // Same order as in redoLastStroke: both null checks, then the engine checks, then the
        // native references.
        com.myscript.internal.engine.Library.checkEngine(target, recognizer);
        if (beautifier != null) {
            com.myscript.internal.engine.Library.checkEngine(target, beautifier);
        }
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeRecognizer = recognizer.getNativeReference();
        long nativeBeautifier = (beautifier != null ? beautifier.getNativeReference() : 0);
        long iface = com.myscript.internal.engine.Library.getInterface(engine, nativeTarget, IFACE);
        UndoRedoLastStrokeParameters parameters = new UndoRedoLastStrokeParameters();
        parameters.engine.set(engine);
        parameters.target.set(nativeTarget);
        parameters.recognizer.set(nativeRecognizer);
        parameters.beautifier.set(nativeBeautifier);
        // The slot constant is the only thing that sets this call apart from the redo path.
        boolean result = com.myscript.internal.engine.Library.invokeBooleanInterfaceFunction(engine, iface, UNDO_LAST_STROKE, parameters);
        if (!result) {
            com.myscript.internal.engine.Library.getError(engine);
        }
    }

    /**
     * Shared by canUndo and canRedo, which pass only the engine and the target.
     */
    private final static class CanUndoRedoParameters extends com.myscript.internal.engine.ParameterList {
        /**
         * Both fields are filled from the target alone, so the can methods need no engine check.
         */
        final com.myscript.internal.engine.ParameterList.OpaquePointer engine = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        final com.myscript.internal.engine.ParameterList.OpaquePointer target = new com.myscript.internal.engine.ParameterList.OpaquePointer();

        CanUndoRedoParameters() {
        }
    }

    /**
     * Shared by undo and redo; beautifier holds 0 when no beautifier was given.
     */
    private final static class UndoRedoLastStrokeParameters extends com.myscript.internal.engine.ParameterList {
        final com.myscript.internal.engine.ParameterList.OpaquePointer engine = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        final com.myscript.internal.engine.ParameterList.OpaquePointer target = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        /**
         * Never left unset, because both callers reject a null recognizer before building the
         * parameters.
         */
        final com.myscript.internal.engine.ParameterList.OpaquePointer recognizer = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        final com.myscript.internal.engine.ParameterList.OpaquePointer beautifier = new com.myscript.internal.engine.ParameterList.OpaquePointer();

        UndoRedoLastStrokeParameters() {
        }
    }
}
