/*
 * Wraps a native ink selection object. The static create method fills an initializer with the
 * target ink's native handle and asks the engine library to allocate the object. Every later query
 * or edit passes this instance to one of two shared static invokers: one for generic selection
 * operations (shapes, all, none, combine, listeners) and one for ink-specific ones (boundaries,
 * hits, intervals, strokes, tags, parsing). Geometry arguments are copied into native structures
 * before the call, and each method taking a modifier replaces a null modifier with SET. Because
 * the class extends InkIntervals, an instance can be passed wherever InkIntervals is expected.
 */
package com.myscript.ink;

import com.myscript.engine.Engine;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.geometry.Circle;
import com.myscript.geometry.Point;
import com.myscript.geometry.Rectangle;
import com.myscript.internal.engine.Int64;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.Pointer;
import com.myscript.internal.geometry.voCircle;
import com.myscript.internal.geometry.voPoint;
import com.myscript.internal.geometry.voRectangle;
import com.myscript.internal.ink.IInkSelectionInvoker;
import com.myscript.internal.ink.ISelectionInvoker;
import com.myscript.internal.ink.VO_INK_T;
import com.myscript.internal.ink.voInkInterval;
import com.myscript.internal.ink.voInkSelectionInitializer;

public final class InkSelection extends InkIntervals implements ISelection, IInkSelection
{
    /**
     * Static, so one invoker serves every selection; each call passes the selection itself as the
     * first argument.
     */
    private static final ISelectionInvoker iSelectionInvoker = new ISelectionInvoker();

    /**
     * Same pattern as the generic invoker, used only by the IInkSelection methods below.
     */
    private static final IInkSelectionInvoker iInkSelectionInvoker = new IInkSelectionInvoker();

    /**
     * Creates an ink selection for the specified ink.
     * @param ink The target ink.
     * @return A valid selection if success, otherwise an exception.
     * @throws NullPointerException {@code ink} is null.
     * @throws LimitExceededException if the engine's object limit is reached.
     * @throws OutOfMemoryException if an out-of-memory error occurs while creating the instance.
     */
    public static final InkSelection create(Ink ink)
        throws NullPointerException,
               IllegalStateException,
               LimitExceededException,
               OutOfMemoryException
    {
        // Checked before ink.getEngine() is called, so a null ink fails with this message instead
        // of an implicit dereference error.
        if(ink == null) {
            throw new NullPointerException("invalid format: ink is not allowed");
        }

        // The selection is created in the ink's own engine, whose native handle is the allocation
        // context for createObject.
        Engine engine = ink.getEngine();

        voInkSelectionInitializer init = new voInkSelectionInitializer();

        // The ink handle is the only field this code sets in the initializer; it is how the native
        // selection is tied to its ink.
        init.ink.set(ink.getNativeReference());

        // Failures surface as the declared exceptions, such as LimitExceededException when the
        // engine's object limit is reached; on success the returned handle is wrapped and owned by
        // the new InkSelection.
        long nativeReference = Library.createObject(engine.getNativeReference(),
                                                    VO_INK_T.VO_InkSelection.getValue(), new Pointer(init));

        return new InkSelection(engine, nativeReference);
    }

    /**
     * Package-private, so code in this package can wrap an existing native handle without
     * allocating a new object.
     */
    InkSelection(Engine engine, long nativeReference)
        throws NullPointerException,
               IllegalArgumentException
    {
        super(engine, nativeReference);
    }

    // from ----------------------------------------------------------------------------------------------------------
    // ----ISelection------------------------------------------------------------------------------

    @Override
    public final void addChangeListener(SelectionChangeListener listener)
    {
        iSelectionInvoker.addChangeListener(this, listener);
    }

    @Override
    public final void combine(ISelection other, SelectionModifier modifier)
    {
        // Exact class comparison; InkSelection is final, so this requires another InkSelection and
        // the cast below cannot fail. A null other throws NullPointerException from
        // other.getClass() before this message is reached.
        if(getClass() != other.getClass()) {
            throw new IllegalArgumentException("invalid other: don't have the same class");
        }

        final InkSelection inkSelection = (InkSelection)other;

        // The modifier decides how the other selection is merged into this one; null falls back to
        // SET, as in every method here.
        iSelectionInvoker.combine(this, inkSelection, modifier == null ? SelectionModifier.SET : modifier);
    }

    @Override
    public final boolean isEmpty()
    {
        return iSelectionInvoker.isEmpty(this);
    }

    @Override
    public final void removeChangeListener(SelectionChangeListener listener)
    {
        iSelectionInvoker.removeChangeListener(this, listener);
    }

    @Override
    public final void selectAll()
    {
        iSelectionInvoker.selectAll(this);
    }

    @Override
    public final void selectCircle(Circle circle, SelectionModifier modifier)
    {
        if(circle == null) {
            throw new NullPointerException("invalid circle: null is not allowed");
        }

        // The Java circle is converted into a native voCircle before the call.
        iSelectionInvoker.selectCircle(this, new voCircle(circle), modifier == null ? SelectionModifier.SET : modifier);
    }

    @Override
    public final void selectNone()
    {
        iSelectionInvoker.selectNone(this);
    }

    @Override
    public final void selectPolygon(Point[] vertices, SelectionModifier modifier)
    {
        if(vertices == null) {
            throw new NullPointerException("invalid vertices: null is not allowed");
        }
        // Fewer points cannot enclose an area, so a two-point array is rejected here before any
        // native work.
        if(vertices.length < 3) {
            throw new IllegalArgumentException("invalid vertices: a polygon must have at least 3 vertices");
        }

        // Every entry is checked before native memory is allocated, so a null at index 2 fails
        // with "invalid vertices[2]" and nothing is sent.
        for(int i = 0; i < vertices.length; ++i) {
            if(vertices[i] == null) {
                throw new NullPointerException("invalid vertices["+i+"]: null is not allowed");
            }
        }

        // Elements are written in place below without being created, so the array from newArray
        // already holds one voPoint per vertex.
        voPoint[] nativeVertices = voPoint.newArray(vertices.length);

        for(int i = 0; i < vertices.length; ++i) {
            nativeVertices[i].x.set(vertices[i].x);
            nativeVertices[i].y.set(vertices[i].y);
        }

        iSelectionInvoker.selectPolygon(this, nativeVertices, modifier == null ? SelectionModifier.SET : modifier);
    }

    @Override
    public final void selectRectangle(Rectangle rectangle, SelectionModifier modifier)
    {
        if(rectangle == null) {
            throw new NullPointerException("invalid rectangle: null is not allowed");
        }

        // Fields are copied one by one; width and height are passed on without any sign or size
        // check.
        voRectangle r = new voRectangle();
        r.x.set(rectangle.x);
        r.y.set(rectangle.y);
        r.width.set(rectangle.width);
        r.height.set(rectangle.height);

        iSelectionInvoker.selectRectangle(this, r, modifier == null ? SelectionModifier.SET : modifier);
    }

    // ----IInkSelection---------------------------------------------------------------------------

    @Override
    public final void adjustToStrokeBoundaries(float tolerance)
    {
        iInkSelectionInvoker.adjustToStrokeBoundaries(this, tolerance);
    }

    @Override
    public final void adjustToTagBoundaries(String tagName, float tolerance)
    {
        iInkSelectionInvoker.adjustToTagBoundaries(this, tagName, tolerance);
    }

    @Override
    public final Ink getInk()
    {
        Engine engine = getEngine();

        // Each call wraps the handle from the invoker in a new Ink object, so repeated calls
        // return distinct wrappers.
        return new Ink(engine, iInkSelectionInvoker.getInk(this));
    }

    @Override
    public final void hitStroke(Circle circle, SelectionModifier modifier)
    {
        if(circle == null) {
            throw new NullPointerException("invalid circle: null is not allowed");
        }

        iInkSelectionInvoker.hitStroke(this, new voCircle(circle), modifier == null ? SelectionModifier.SET : modifier);
    }

    @Override
    public final long hitTag(String tagName, Circle locus, SelectionModifier modifier)
    {
        if(locus == null) {
            throw new NullPointerException("invalid circle: null is not allowed");
        }

        // Out-parameter: the native hitTag call writes the id of the tag it hit into this holder,
        // which is then returned.
        Int64 id = new Int64();
        iInkSelectionInvoker.hitTag(this, tagName, new voCircle(locus), id, modifier == null ? SelectionModifier.SET : modifier);

        return id.get();
    }

    @Override
    public final void parse(String selection, SelectionModifier modifier)
    {
        if(selection == null) {
            throw new NullPointerException("invalid string: null is not allowed");
        }

        iInkSelectionInvoker.parse(this, selection, modifier == null ? SelectionModifier.SET : modifier);
    }

    @Override
    public final void selectInterval(InkInterval interval, SelectionModifier modifier)
    {
        if(interval == null) {
            throw new NullPointerException("invalid interval: null is not allowed");
        }

        // The native struct stores each endpoint's included flag as an integer, so true becomes 1
        // and false becomes 0; stroke and point indices are copied unchanged.
        voInkInterval i = new voInkInterval();

        i.from.stroke.set(interval.from.stroke);
        i.from.point.set(interval.from.point);
        i.from.included.set(interval.from.included ? 1 : 0);

        i.to.stroke.set(interval.to.stroke);
        i.to.point.set(interval.to.point);
        i.to.included.set(interval.to.included ? 1 : 0);

        iInkSelectionInvoker.selectInterval(this, i, modifier == null ? SelectionModifier.SET : modifier);
    }

    @Override
    public final void selectIntervals(InkIntervals intervals, SelectionModifier modifier)
    {
        if(intervals == null) {
            throw new NullPointerException("invalid stroke: null is not allowed");
        }

        // Any InkIntervals can be passed, including another InkSelection since it is a subclass.
        iInkSelectionInvoker.selectIntervals(this, intervals, modifier == null ? SelectionModifier.SET : modifier);
    }

    @Override
    public final void selectStroke(InkStroke stroke, SelectionModifier modifier)
    {
        if(stroke == null) {
            throw new NullPointerException("invalid stroke: null is not allowed");
        }

        iInkSelectionInvoker.selectStroke(this, stroke, modifier == null ? SelectionModifier.SET : modifier);
    }

    @Override
    public final void selectTag(long id, SelectionModifier modifier)
    {
        // The tag id is passed through without a local check; a value such as one returned by
        // hitTag fits here.
        iInkSelectionInvoker.selectTag(this, id, modifier == null ? SelectionModifier.SET : modifier);
    }

}
