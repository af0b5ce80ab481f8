package com.myscript.ink;

import com.myscript.engine.Engine;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.geometry.LineSegment;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.Pointer;
import com.myscript.internal.geometry.voLineSegment;
import com.myscript.internal.ink.IPrimitiveInvoker;
import com.myscript.internal.ink.ServiceInitializer;
import com.myscript.internal.ink.VO_INK_T;
import com.myscript.internal.ink.voLinePrimitiveInitializer;

import java.io.UnsupportedEncodingException;

/**
 * Stroke made of a straight segment with optional decorations at each end.
 */
public final class LinePrimitive extends InkStroke
{
    private static final IPrimitiveInvoker iPrimitiveInvoker = new IPrimitiveInvoker();

    static
    {
        // Runs once when the class loads, so it is done before any create() call reaches the
        // native library.
        ServiceInitializer.initialize();
    }

    /**
     * Create a new line primitive.
     * @param parent Parent engine (cannot be null)
     * @param data Line data (cannot be null)
     * @param firstDecoration First decoration
     * @param lastDecoration Last decoration
     * @return A valid primitive if success, otherwise an exception.
     * @throws NullPointerException {@code parent} or {@code data} is null.
     * @throws LimitExceededException Object limit reached.
     * @throws OutOfMemoryException
     */
    public static final LinePrimitive create(Engine parent,
                                             LineSegment data,
                                             DecorationType firstDecoration,
                                             DecorationType lastDecoration)
        throws NullPointerException,
               IllegalStateException,
               LimitExceededException,
               OutOfMemoryException
    {
        // Same as the five-argument form with a null unit, so the unit byte count is 0.
        return create(parent, data, firstDecoration, lastDecoration, null);
    }

    /**
     * Create a new line primitive with unit.
     * @param parent Parent engine (cannot be null)
     * @param data Line data (cannot be null)
     * @param firstDecoration First decoration
     * @param lastDecoration Last decoration
     * @param unit Unit (may be null)
     * @return A valid primitive if success, otherwise an exception.
     * @throws NullPointerException {@code parent} or {@code data} is null.
     * @throws LimitExceededException Object limit reached.
     * @throws OutOfMemoryException
     */
    public static final LinePrimitive create(Engine parent,
                                             LineSegment data,
                                             DecorationType firstDecoration,
                                             DecorationType lastDecoration,
                                             String unit)
        throws NullPointerException,
               IllegalStateException,
               LimitExceededException,
               OutOfMemoryException
    {
        // Both required arguments are checked before anything is built, so failure allocates
        // nothing.
        if(parent == null) {
            throw new NullPointerException("invalid parent engine: null is not allowed");
        }
        if(data == null) {
            throw new NullPointerException("invalid data: null is not allowed");
        }

        // A null decoration means no decoration at that end.
        firstDecoration = firstDecoration == null ? DecorationType.NONE : firstDecoration;
        lastDecoration = lastDecoration == null ? DecorationType.NONE : lastDecoration;

        voLinePrimitiveInitializer init = new voLinePrimitiveInitializer();

        init.data.copyFrom(data);
        init.firstDecoration.set(firstDecoration.getValue());
        init.lastDecoration.set(lastDecoration.getValue());
        init.charset.set(0);


        // With a null unit, only a byte count of 0 is passed and the byte field is never set.
        if(unit == null || unit.length() == 0) {
            init.unit.byteCount.set(0);
        } else {
            try {
                // The unit is sent as UTF-8 bytes plus a byte count, and the count is in bytes,
                // not chars. "mm" gives 2, while "µm" gives 3 because µ takes two bytes.
                byte[] bytes = unit.getBytes("UTF-8");

                // The byte field receives element 0 of the array built from bytes, and the count
                // below gives its length.
                init.unit.bytes.set(Int8.newArray(bytes)[0]);
                init.unit.byteCount.set(bytes.length);
            }catch(UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch cannot be reached on a
                // conforming JVM.
                throw new AssertionError("Non conforming JVM");
            }
        }

        // Here the initializer's size is passed along with its pointer.
        long nativeReference = Library.createObject(parent.getNativeReference(),
                                                    VO_INK_T.VO_LinePrimitive.getValue(),
                                                    new Pointer(init),
                                                    init.getSize());

        return new LinePrimitive(parent, nativeReference);
    }

    LinePrimitive(Engine engine, long nativeReference)
        throws NullPointerException,
               IllegalArgumentException
    {
        super(engine, nativeReference);
    }

    // Inspectors

    /**
     * Get line data.
     * @param data [out] Line data.
     */

    public final void getData(LineSegment data)
    {
        // The data is read into a native struct first and then copied into the caller's segment.
        // The caller must supply a non-null segment.
        voLineSegment _data = new voLineSegment();

        iPrimitiveInvoker.getData(this, _data);

        _data.copyTo(data);
    }

    /**
     * Get first decoration type.
     * @return first decoration type.
     */
    public DecorationType getFirstDecoration()
    {
        int value = iPrimitiveInvoker.getFirstDecoration(this);

        // The native int is mapped back to its DecorationType constant.
        return (DecorationType)DecorationType.valueOf(DecorationType.class, value)[0];
    }

    /**
     * Get tangent angle at first point.
     * @return tangent angle at first point.
     */
    public float getFirstTangentAngle()
    {
        return iPrimitiveInvoker.getFirstTangentAngle(this);
    }

    /**
     * Get last decoration type.
     * @return last decoration type.
     */
    public DecorationType getLastDecoration()
    {
        int value = iPrimitiveInvoker.getLastDecoration(this);

        return (DecorationType)DecorationType.valueOf(DecorationType.class, value)[0];
    }

    /**
     * Get tangent angle at last point.
     * @return tangent angle at last point.
     */
    public float getLastTangentAngle()
    {
        return iPrimitiveInvoker.getLastTangentAngle(this);
    }
}
