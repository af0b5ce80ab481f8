/*
 * Bridges Java code to the native tag-iterator interface, giving the current tag's id, name,
 * segment and attached data, and letting the caller replace that data or remove the tag. Every
 * method follows the same path: take the engine and target native references, resolve the
 * interface with IFACE, fill a parameter list whose first two fields are engine and target, invoke
 * one numbered slot, and hand failures to getError. The failure signal differs by slot:
 * GET_SEGMENT fails on 0, GET_DATA and GET_ID fail on -1, and boolean slots fail on false.
 */
package com.myscript.internal.ink;

import static com.myscript.internal.engine.Library.getError;
import static com.myscript.internal.engine.Library.getInterface;
import static com.myscript.internal.engine.Library.invokeBooleanInterfaceFunction;
import static com.myscript.internal.engine.Library.invokeLongInterfaceFunction;
import static com.myscript.internal.engine.Library.invokePointerInterfaceFunction;

import com.myscript.engine.EngineObject;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.voString;

import java.io.UnsupportedEncodingException;

final public class IInkTagIteratorInvoker {

    private static final int IFACE = VO_INK_I.VO_IInkTagIterator.getValue();

    /**
     * Slot numbers of the native interface; slots 0 to 2 are not invoked by this class.
     */
    private static final int REMOVE = 3;
    private static final int GET_ID = 4;
    private static final int GET_NAME = 5;
    private static final int GET_SEGMENT = 6;
    private static final int GET_DATA = 7;
    private static final int SET_DATA = 8;

    public IInkTagIteratorInvoker() {

    }

    /**
     * Returns the raw native reference to the data attached to the current tag; only -1 triggers
     * getError, so a 0 result is returned without calling it.
     */
    public final long getData(EngineObject target) {
        long nativeEngine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = getInterface(nativeEngine, nativeTarget, IFACE);

        DefaultParameters parameters = new DefaultParameters();
        parameters.engine.set(nativeEngine);
        parameters.target.set(nativeTarget);

        long rc = invokePointerInterfaceFunction(nativeEngine, iface, GET_DATA, parameters);
        if (rc == -1) {
            getError(nativeEngine);
        }
        return rc;
    }

    public final long getId(EngineObject target) {
        long nativeEngine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = getInterface(nativeEngine, nativeTarget, IFACE);

        DefaultParameters parameters = new DefaultParameters();
        parameters.engine.set(nativeEngine);
        parameters.target.set(nativeTarget);

        long rc = invokeLongInterfaceFunction(nativeEngine, iface, GET_ID, parameters);
        if (rc == -1) {
            getError(nativeEngine);
        }
        return rc;
    }

    /**
     * Reads the tag name in two native calls: the first, with byteCount 0 and no buffer, only
     * learns the length, and the second fills a buffer of that many bytes, which is then decoded
     * as UTF-8. For example, a reported byteCount of 5 allocates five Int8 cells and decodes those
     * five bytes into the returned string.
     */
    public final String getName(EngineObject target) {
        long nativeEngine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = getInterface(nativeEngine, nativeTarget, IFACE);

        voString string = new voString();
        string.byteCount.set(0);

        GetNameParameters parameters = new GetNameParameters();
        parameters.engine.set(nativeEngine);
        parameters.target.set(nativeTarget);
        parameters.string.set(string);
        parameters.charset.set(0); /* UTF-8*/

        if (!invokeBooleanInterfaceFunction(nativeEngine, iface, GET_NAME, parameters)) {
            getError(nativeEngine);
        }

        int nbBytes = (int) string.byteCount.get();
        // An empty name skips the second native call, since there is nothing to fill.
        if (0 == nbBytes) {
            return "";
        }
        Int8[] buffer = Int8.newArray(nbBytes);
        // The buffer is attached to the same voString that parameters.string was given, so the
        // reused parameters carry it into the second call.
        string.bytes.set(buffer[0]);
        if (!invokeBooleanInterfaceFunction(nativeEngine, iface, GET_NAME, parameters)) {
            getError(nativeEngine);
        }

        try {
        	return new String(Int8.toByteArray(buffer), "UTF-8");
        } catch(UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to be
            // reached.
            throw new java.lang.AssertionError("Non comforming JVM");
        }
    }

    public final long getSegment(EngineObject target) {
        long nativeEngine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = getInterface(nativeEngine, nativeTarget, IFACE);

        DefaultParameters parameters = new DefaultParameters();
        parameters.engine.set(nativeEngine);
        parameters.target.set(nativeTarget);

        long rc = invokePointerInterfaceFunction(nativeEngine, iface, GET_SEGMENT, parameters);
        if (rc == 0) {
            getError(nativeEngine);
        }
        return rc;
    }

    /**
     * Removes the current tag through the iterator; a false result is reported through getError.
     */
    public final void remove(EngineObject target) {
        long nativeEngine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        long iface = getInterface(nativeEngine, nativeTarget, IFACE);

        DefaultParameters parameters = new DefaultParameters();
        parameters.engine.set(nativeEngine);
        parameters.target.set(nativeTarget);

        if (!invokeBooleanInterfaceFunction(nativeEngine, iface, REMOVE, parameters)) {
            getError(nativeEngine);
        }
    }

    public final void setData(EngineObject target, EngineObject param0) {
        long nativeEngine = target.getEngine().getNativeReference();
        long nativeTarget = target.getNativeReference();
        // A null param0 is passed to native code as a 0 reference instead of being dereferenced.
        long nativeParam0 = param0 == null ? 0L : param0.getNativeReference();
        long iface = getInterface(nativeEngine, nativeTarget, IFACE);

        SetDataParameters parameters = new SetDataParameters();
        parameters.engine.set(nativeEngine);
        parameters.target.set(nativeTarget);
        parameters.data.set(nativeParam0);

        if (!invokeBooleanInterfaceFunction(nativeEngine, iface, SET_DATA, parameters)) {
            getError(nativeEngine);
        }
    }

    private static final class DefaultParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
    }

    private static final class SetDataParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer data = new OpaquePointer();
    }

    private static final class GetNameParameters extends ParameterList {
        final OpaquePointer engine = new OpaquePointer();
        final OpaquePointer target = new OpaquePointer();
        final OpaquePointer charset = new OpaquePointer();
        final Pointer string = new Pointer();
    }
}
