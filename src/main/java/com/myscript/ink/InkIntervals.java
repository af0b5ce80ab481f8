package com.myscript.ink;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Int32;
import com.myscript.internal.engine.UInt8;
import com.myscript.internal.ink.IInkIntervalsInvoker;
import com.myscript.internal.ink.IInkStrokeSetInvoker;
import com.myscript.internal.ink.ServiceInitializer;
import com.myscript.internal.ink.voInkCursor;
import com.myscript.internal.ink.voInkInterval;

/**
 * The ink intervals (proxy).
 * 
 * @remark Intervals are immutable, one can only get information from an
 *         instance of <code>InkIntervals</code>, but not modify it.
 * 
 * @see InkInterval
 * @see InkSegment
 * 
 */
public class InkIntervals
        extends EngineObject
        implements IInkStrokeSet
{
    
    /**
     * Shared invokers split stroke-set access from interval-specific queries; each call passes
     * this object.
     */
    private final static IInkStrokeSetInvoker
    iInkStrokeSetInvoker = new IInkStrokeSetInvoker();
    private final static IInkIntervalsInvoker
    iInkIntervalsInvoker = new IInkIntervalsInvoker();

    static
    {
        ServiceInitializer.initialize();
    }
    
    InkIntervals(Engine parent, long nativeReference)
            throws NullPointerException, IllegalArgumentException
    {
        super(parent, nativeReference);
    }
    
    /**
     * Tells if instance's range intersects the given intervals.
     * @see #intersects(InkIntervals)
     */
    @Override
    public boolean equals(Object object)
    {
        if (object == null)
            return false;
        if (this == object)
            return true;
        // An exact class match is required, so a subclass instance is never equal to a base
        // instance, even when they overlap.
        if (getClass() != object.getClass())
            return false;

        InkIntervals other = (InkIntervals)object;
        UInt8 intersectionResult = new UInt8();
        
        // Equality here means overlap: both the invoker's return value and the filled result byte
        // must indicate an intersection. Two different instances that overlap compare equal.
        return ((iInkIntervalsInvoker.intersects(this, other,
                intersectionResult))
                && (intersectionResult.get() == 1));
    }

    /**
     * Gets the interval at specified location.
     * 
     * @param index The index of the interval.
     * @return The interval at specified index.
     * @throws IndexOutOfBoundsException If index is invalid.
     */
    public InkInterval getIntervalAt(int index)
    throws IndexOutOfBoundsException
    {
        // Unlike getStrokeAt, the index is passed to the invoker without a Java-side range check.
        voInkInterval nativeInterval = new voInkInterval();
        iInkIntervalsInvoker.getIntervalAt(this, index, nativeInterval);
        return new InkInterval(nativeInterval);
    }

    /**
     * Gets the count of intervals in this object.
     * 
     * The value returned can be 0, the strokes system holds no intervals and
     * should not be interpreted as an error.
     * 
     * @return The number of intervals in this list.
     */
    public int getIntervalCount()
    {
        return iInkIntervalsInvoker.getIntervalCount(this);
    }

    /**
     * Gets the stroke at specified location.
     * 
     * @param index The index of the ink stroke.
     * @return The stroke at specified index.
     * @throws IndexOutOfBoundsException If index is invalid.
     */
    @Override
    public InkStroke getStrokeAt(int index)
    throws IndexOutOfBoundsException
    {
        // Checked against the current stroke count, so a bad index throws before the native call.
        if (index < 0 || index >= getStrokeCount())
            throw new IndexOutOfBoundsException();

        return (InkStroke) EngineObjectFactory.create(
                getEngine(),
                iInkStrokeSetInvoker.getStrokeAt(this, index));
    }

    /**
     * Gets the count of ink strokes.
     * 
     * @return The count of ink strokes.
     */
    @Override
    public int getStrokeCount()
    {
        return iInkStrokeSetInvoker.getStrokeCount(this);
    }

    /**
     * Tells if this range intersects the given intervals.
     * 
     * @param other The other intervals.
     * @return true if other intervals intersects this range, false otherwise.
     */
    public boolean intersects(InkIntervals other)
    {
        UInt8 intersectionResult = new UInt8();
        return iInkIntervalsInvoker.intersects(
                this,
                other,
                intersectionResult);
    }

    /**
     * Tells if the specified cursor lies into the intervals.
     * 
     * @param cursor The cursor to check.
     * @return The index of the interval the cursor lies into, -1 otherwise.
     */
    public int lookup(InkCursor cursor)
    {
        voInkCursor nativeCursor = new voInkCursor();
        nativeCursor.stroke.set(cursor.stroke);
        nativeCursor.point.set(cursor.point);
        // The native cursor stores the boolean as an integer: 1 for included, 0 otherwise.
        nativeCursor.included.set(cursor.included? 1 : 0);
        Int32 nativeIntervalIndex = new Int32();
        // When the invoker returns false, the filled index is ignored and -1 is returned.
        return iInkIntervalsInvoker.lookup(
                this,
                nativeCursor,
                nativeIntervalIndex)
                ? nativeIntervalIndex.get()
                        : -1;
    }

    /**
     * Creates a <code>InkSegment</code> object instance from this ink ranges.
     * 
     * @return A InkSegment instance.
     */
    public InkSegment toSegment()
    {
        // Each call wraps a new native reference in a new InkSegment.
        return new InkSegment(
                getEngine(),
                iInkIntervalsInvoker.toSegment(this));
    }
}
