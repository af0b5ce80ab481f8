/*
 * Exposes the engine's shape-knowledge interface so callers can count the shape models it holds
 * and fetch one by index. Each method resolves the native interface on the target's engine, fills
 * a small parameter list with the engine and target handles, and invokes a function by slot
 * number: 0 for the count, 1 for a model. Failures come back as sentinel results, -1 for the count
 * and 0 for a model pointer, and are passed to Library.getError.
 */
package com.myscript.internal.shape;

public final class IShapeKnowledgeInvoker {
    private static final int IFACE = VO_SHAPE_I.VO_IShapeKnowledge.getValue();
    private static final int GET_MODEL_COUNT = 0;
    private static final int GET_MODEL_AT = 1;


    public final com.myscript.shape.ShapeModel getModelAt(com.myscript.engine.EngineObject target, int index) throws NullPointerException, IllegalStateException, com.myscript.engine.InvalidOperationException, IndexOutOfBoundsException, com.myscript.engine.LimitExceededException {
        if (target == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        // Only negative indexes are rejected here. The upper bound is left to the native call,
        // whose failure goes through the zero-result path below.
        if (index < 0) {
            throw new IndexOutOfBoundsException("invalid index: must be >= 0");
        }
        // The Java Engine object is kept, not just its handle, because the factory needs it to
        // wrap the returned pointer.
        com.myscript.engine.Engine e = target.getEngine();
        long engine = e.getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = com.myscript.internal.engine.Library.getInterface(engine, nativeTarget, IFACE);
        GetModelAtParameters parameters = new GetModelAtParameters();
        parameters.engine.set(engine);
        parameters.target.set(nativeTarget);
        parameters.index.set(index);
        long result = com.myscript.internal.engine.Library.invokePointerInterfaceFunction(engine, iface, GET_MODEL_AT, parameters);
        // A zero pointer is the native failure signal.
        if (result == 0) {
            com.myscript.internal.engine.Library.getError(engine);
        }
        // Runs only when assertions are enabled, and confirms the native object really is a shape
        // model before the cast below.
        assert(VO_SHAPE_T.VO_ShapeModel.getValue() == com.myscript.internal.engine.Library.getType(engine, result));
        // The factory builds the Java wrapper from the engine, the shape model type code and the
        // native pointer. The cast relies on the factory returning a ShapeModel for that code.
        return (com.myscript.shape.ShapeModel) com.myscript.internal.engine.EngineObjectFactory.create(e, VO_SHAPE_T.VO_ShapeModel.getValue(),result);
    }

    public final int getModelCount(com.myscript.engine.EngineObject target) throws NullPointerException, IllegalStateException, com.myscript.engine.InvalidOperationException {
        if (target == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = com.myscript.internal.engine.Library.getInterface(engine, nativeTarget, IFACE);
        GetModelCountParameters parameters = new GetModelCountParameters();
        parameters.engine.set(engine);
        parameters.target.set(nativeTarget);
        int result = com.myscript.internal.engine.Library.invokeIntInterfaceFunction(engine, iface, GET_MODEL_COUNT, parameters);
        // -1 is the native error sentinel. Any other value, including 0 when no models exist, is
        // returned as the count.
        if (result == -1) {
            com.myscript.internal.engine.Library.getError(engine);
        }
        return result;
    }

    private final static class GetModelAtParameters extends com.myscript.internal.engine.ParameterList {
        final com.myscript.internal.engine.ParameterList.OpaquePointer engine = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        final com.myscript.internal.engine.ParameterList.OpaquePointer target = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        /**
         * The index travels in an unsigned 32-bit slot; negative Java ints are rejected before
         * they reach it.
         */
        final com.myscript.internal.engine.ParameterList.UInt32 index = new com.myscript.internal.engine.ParameterList.UInt32();

        GetModelAtParameters() {
        }
    }

    private final static class GetModelCountParameters extends com.myscript.internal.engine.ParameterList {
        final com.myscript.internal.engine.ParameterList.OpaquePointer engine = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        final com.myscript.internal.engine.ParameterList.OpaquePointer target = new com.myscript.internal.engine.ParameterList.OpaquePointer();

        GetModelCountParameters() {
        }
    }

}
