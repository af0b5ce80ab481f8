/*
 * Reads a shape model's label from the native engine, either decoded as a Java String or as raw
 * bytes in a caller-chosen charset. Both getLabel overloads share GetLabelParameters and the same
 * two-pass protocol on interface function 0. The first call uses an empty voString to learn the
 * byte count; a buffer of that size is then allocated and a second call fills it. A false result
 * from either call goes to Library.getError, and a zero byte count returns early without the
 * second call.
 */
package com.myscript.internal.shape;

public final class IShapeModelInvoker {
    private static final int IFACE = VO_SHAPE_I.VO_IShapeModel.getValue();
    private static final int GET_LABEL = 0;

    /**
     * Only the byte-array overload sets the charset slot. The String overload leaves it at its
     * default and decodes the result as UTF-8.
     */
    public static final class GetLabelParameters extends com.myscript.internal.engine.ParameterList {
        final com.myscript.internal.engine.ParameterList.OpaquePointer engine = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        final com.myscript.internal.engine.ParameterList.OpaquePointer target = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        final com.myscript.internal.engine.ParameterList.OpaquePointer charset = new com.myscript.internal.engine.ParameterList.OpaquePointer();
        final com.myscript.internal.engine.ParameterList.Pointer string = new com.myscript.internal.engine.ParameterList.Pointer();

        GetLabelParameters() {
        }
    }

    public final String getLabel(com.myscript.engine.EngineObject target) throws NullPointerException, IllegalStateException, com.myscript.engine.InvalidOperationException {
        if (target == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();

        long iface = com.myscript.internal.engine.Library.getInterface(engine, nativeTarget, IFACE);
        GetLabelParameters parameters = new GetLabelParameters();
        parameters.engine.set(engine);
        parameters.target.set(nativeTarget);
        com.myscript.internal.engine.voString vo_string = new com.myscript.internal.engine.voString();
        // byteCount starts at 0 and no bytes pointer is attached before the first call.
        vo_string.byteCount.set(0);

        // first call only queries the byte count, the second fills the buffer
        parameters.string.set(vo_string);
        boolean result = com.myscript.internal.engine.Library.invokeBooleanInterfaceFunction(engine, iface, GET_LABEL, parameters);
        if (!result) {
            com.myscript.internal.engine.Library.getError(engine);
        }
        // The size written back by the first call sets the buffer length, for example 5 for a
        // five-byte label.
        int byteCount = (int) vo_string.byteCount.get();
        // An empty label skips the second native call entirely.
        if (byteCount == 0) {
            return "";
        }
        com.myscript.internal.engine.Int8[] data = com.myscript.internal.engine.Int8.newArray(byteCount);
        // The bytes pointer is aimed at the first element of the new Int8 array. byteCount still
        // holds the size from the first call, so the second call writes exactly that many
        // elements.
        vo_string.bytes.set(data[0]);
        result = com.myscript.internal.engine.Library.invokeBooleanInterfaceFunction(engine, iface, GET_LABEL, parameters);
        if (!result) {
            com.myscript.internal.engine.Library.getError(engine);
        }
        try {
            // The native bytes are decoded as UTF-8, so a five-byte label can yield fewer than
            // five chars when it holds multi-byte characters.
            return new String(com.myscript.internal.engine.Int8.toByteArray(data), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError("unreachable code");
        }
    }


    public final byte[] getLabel(com.myscript.engine.EngineObject target, com.myscript.engine.Charset charset) throws NullPointerException, IllegalStateException, com.myscript.engine.InvalidObjectException, com.myscript.engine.InvalidOperationException {
        if (target == null) {
            throw new NullPointerException("invalid target: null is not allowed");
        }
        if (charset == null) {
            throw new NullPointerException("invalid charset: null is not allowed");
        }
        // Target and charset are both checked against the engine before their handles go into one
        // native call.
        com.myscript.internal.engine.Library.checkEngine(target, charset);
        long engine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long nativeCharset = charset.getNativeReference();

        long iface = com.myscript.internal.engine.Library.getInterface(engine, nativeTarget, IFACE);
        GetLabelParameters parameters = new GetLabelParameters();
        parameters.engine.set(engine);
        parameters.target.set(nativeTarget);
        parameters.charset.set(nativeCharset);
        com.myscript.internal.engine.voString vo_string = new com.myscript.internal.engine.voString();
        vo_string.byteCount.set(0);

        // first call only queries the byte count, the second fills the buffer
        parameters.string.set(vo_string);
        boolean result = com.myscript.internal.engine.Library.invokeBooleanInterfaceFunction(engine, iface, GET_LABEL, parameters);
        if (!result) {
            com.myscript.internal.engine.Library.getError(engine);
        }
        int byteCount = (int) vo_string.byteCount.get();
        if (byteCount == 0) {
            // An empty label yields a fresh empty array, never null.
            return new byte[0];
        }
        com.myscript.internal.engine.Int8[] data = com.myscript.internal.engine.Int8.newArray(byteCount);
        vo_string.bytes.set(data[0]);
        result = com.myscript.internal.engine.Library.invokeBooleanInterfaceFunction(engine, iface, GET_LABEL, parameters);
        if (!result) {
            com.myscript.internal.engine.Library.getError(engine);
        }
        // The bytes are returned exactly as the engine encoded them in the requested charset, with
        // no decoding.
        return com.myscript.internal.engine.Int8.toByteArray(data);
    }
}
