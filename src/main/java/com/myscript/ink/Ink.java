package com.myscript.ink;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.HistoryManager;
import com.myscript.engine.IVersionable;
import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.geometry.Transform;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.IVersionableInvoker;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.Pointer;
import com.myscript.internal.engine.VO_ENGINE_T;
import com.myscript.internal.ink.IInkInvoker;
import com.myscript.internal.ink.IInkStrokeSetInvoker;
import com.myscript.internal.ink.ServiceInitializer;
import com.myscript.internal.ink.VO_INK_T;
import com.myscript.internal.ink.voInkInitializer;
import com.myscript.internal.ink.voInkInterval;
import com.myscript.internal.ink.voInkStrokeId;
import com.myscript.internal.ink.voInkTagQuery;

import java.io.UnsupportedEncodingException;

/**
 * The ink instance.
 * 
 * Ink is a storage for ink strokes. Ink strokes can have tags. Tagging
 * strokes allows to further identify strokes and add new information.
 * 
 */
public final class Ink
        extends EngineObject
        implements IInkStrokeSet, IVersionable
{
    /**
     * Three shared invokers cover stroke-set access, ink-specific operations and versioning; each
     * call passes this object.
     */
    private final static IInkStrokeSetInvoker
    iInkStrokeSetInvoker = new IInkStrokeSetInvoker();
    private final static IInkInvoker
    iInkInvoker = new IInkInvoker();
    private final static IVersionableInvoker
    iVersionableInvoker = new IVersionableInvoker();

    static
    {
        ServiceInitializer.initialize();
    }

    /**
     * Package-private, so outside code obtains inks through the create factories.
     */
    Ink(Engine parent, long nativeReference)
            throws NullPointerException, IllegalArgumentException
    {
        super(parent, nativeReference);
    }

    /**
     * Creates an empty ink instance.
     * 
     * @param parent The parent engine of the object.
     * @throws NullPointerException If parent is null.
     * @throws IllegalStateException If parent is not alive.
     * @throws LimitExceededException If parent work threads limit is exceeded.
     * @throws OutOfMemoryException If not enough memory is available to
     *                              allocate the object.
     */
    public final static Ink create(Engine parent)
            throws NullPointerException,
            IllegalStateException,
            LimitExceededException,
            OutOfMemoryException
    {
        // Checked first, because the engine's native reference is read in the same expression that
        // creates the object.
        if (parent == null)
            throw new NullPointerException(
                    "invalid parent engine: null is not allowed");

        // No initializer is passed, unlike the format overload, so the ink is created with engine
        // defaults.
        return new Ink(parent,
                Library.createObject(
                        parent.getNativeReference(),
                        VO_INK_T.VO_Ink.getValue()));
    }

    /**
     * Creates an empty ink instance holding ink strokes that are exported with
     * a specific format.
     * 
     * 
     * @param parent The parent engine of the object.
     * @param strokeFormat The ink stroke format.
     * @throws NullPointerException If parent or strokeFormat is null.
     * @throws IllegalStateException If parent is not alive.
     * @throws LimitExceededException If parent work threads limit is exceeded.
     * @throws OutOfMemoryException If not enough memory is available to
     *                              allocate the object.
     */
    public final static Ink create(Engine parent, InkStrokeFormat strokeFormat)
            throws NullPointerException,
            IllegalStateException,
            LimitExceededException,
            OutOfMemoryException
    {
        if (parent == null)
            throw new NullPointerException(
                    "invalid parent engine: null is not allowed");
        if (strokeFormat == null)
            throw new NullPointerException(
                    "invalid stroke format: null is not allowed");

        // Only the native reference of the format goes into the initializer.
        long nativeStrokeFormat = strokeFormat.getNativeReference();

        voInkInitializer initializer = new voInkInitializer();
        initializer.strokeFormat.set(nativeStrokeFormat);

        return new Ink(parent,
                Library.createObject(
                        parent.getNativeReference(),
                        VO_INK_T.VO_Ink.getValue(),
                        new Pointer(initializer),
                        initializer.getSize()));
    }

    /**
     * Adds an update listener to the ink instance.
     * 
     * @param listener The update listener.
     * @throws NullPointerException If listener is null.
     * @throws IllegalStateException If object is not alive.
     */
    public void addListener(InkUpdateListener listener)
    {
        if (listener == null)
            throw new NullPointerException(
                    "invalid listener: null is not allowed");

        iInkInvoker.addListener(this, listener);
    }

    /**
     * Adds an ink stroke to the ink object.
     * 
     * @param stroke The new ink stroke to add to ink.
     * @throws NullPointerException If stroke is null.
     * @throws IllegalStateException If object is not alive.
     */
    public void addStroke(InkStroke stroke)
    {
        if (stroke == null)
            throw new NullPointerException(
                    "invalid stroke: null is not allowed");

        iInkInvoker.addStroke(this, stroke);
    }

    /**
     * Adds an ink stroke with tags to the ink object.
     * 
     * @param stroke The atomic stroke to add to ink.
     * @param tags The tags of the stroke.
     * @throws NullPointerException If stroke is null.
     * @throws NullPointerException If tags is null.
     * @throws IllegalStateException If object is not alive.
     */
    public void addStroke(InkStroke stroke, long[] tags)
    {
        if (stroke == null)
            throw new NullPointerException(
                    "invalid stroke: null is not allowed");
        if (tags == null)
            throw new NullPointerException(
                    "invalid tags: null is not allowed");

        // Only a null tags array is refused; an empty array is passed through as given.
        iInkInvoker.addStrokeEx(this, stroke, tags);
    }

    /**
     * Adds a tag to the ink instance on the specified intervals.
     * 
     * The tag can be attached to a custom data. If you wish no data to be
     * attached, simply set data to null.
     * 
     * Intervals can be <em>null</em>, in that case, the tag is "empty". It has
     * a name and data but no stroke subset.
     * 
     * @param name The tag name.
     * @param intervals The subset of the ink instance the tag is applied to.
     *                  Can be null, but if not null, it must be an interval set
     *                  belonging to the current instance.
     * @param data The tag data (can be null).
     * @return The new tag ID.
     * @throws IllegalStateException If object is not alive.
     */
    public long addTag(String name,
            InkIntervals intervals, EngineObject data)
    {
        // No Java-side checks here; name, intervals and data go to the invoker as given, and
        // intervals and data may be null.
        return iInkInvoker.addTag(this, name, intervals, data);
    }

    /**
     * Same as <em> public long addTag(String name, InkIntervals intervals,
     *             EngineObject data) </em> with no data parameter.
     * @see #addTag(String, InkIntervals, EngineObject)
     */
    public long addTag(String name, InkIntervals intervals)
    {
        return iInkInvoker.addTag(this, name, intervals, null);
    }

    /**
     * Same as <em> public long addTag(String name, InkIntervals intervals,
     *             EngineObject data) </em> with no data, no intervals
     * parameters.
     * @see #addTag(String, InkIntervals, EngineObject)
     */
    public long addTag(String name)
    {
        return iInkInvoker.addTag(this, name, null, null);
    }

    /**
     * Splits strokes at intervals limits.
     * @param intervals The intervals used to split strokes.
     * @throws NullPointerException If intervals is null.
     * @throws IllegalStateException If object is not alive.
     */
    public void chop(InkIntervals intervals)
    {
        // Intervals are required; a null value fails before the native call.
        if (intervals == null)
            throw new NullPointerException(
                    "invalid intervals: null is not allowed");

        iInkInvoker.chop(this, intervals);
    }

    /**
     * Deletes strokes within the intervals limits.
     * @param intervals The intervals of the strokes to delete.
     * @throws NullPointerException If intervals is null.
     * @throws IllegalStateException If object is not alive.
     */
    public void erase(InkIntervals intervals)
    {
        if (intervals == null)
            throw new NullPointerException(
                    "invalid intervals: null is not allowed");

        iInkInvoker.erase(this, intervals);
    }

    @Override
    public HistoryManager getHistoryManager()
    throws IllegalStateException
    {
        long nativeHistoryManager = iVersionableInvoker
                .getHistoryManager(this);

        // A zero native reference means the ink has no history manager, and null is returned
        // instead of wrapping it.
        return (nativeHistoryManager == 0) ? null : (HistoryManager) EngineObjectFactory
                .create(
                        getEngine(),
                        VO_ENGINE_T.VO_HistoryManager.getValue(),
                        nativeHistoryManager);
    }

    /**
     * Gets the raw ink stroke set.
     * @return An unfiltered vector of original ink strokes.
     * @throws IllegalStateException If object is not alive.
     */
    public IInkStrokeSet getRawStrokes()
    {
        // Each call wraps the returned native reference in a new InkStrokeSet.
        return new InkStrokeSet(
                getEngine(),
                iInkInvoker.getRawStrokes(this));
    }

    /**
     * Gets the stroke at specified location.
     * 
     * @param index The index of the stroke.
     * @return The stroke at specified index.
     * @throws IndexOutOfBoundsException If index is invalid.
     * @throws IllegalStateException If object is not alive.
     */
    @Override
    public InkStroke getStrokeAt(int index)
    throws IndexOutOfBoundsException
    {
        // The index is checked on the Java side against the current count, so a bad index throws
        // before the native call. This costs one extra native count call per access.
        if (index < 0 || index >= getStrokeCount())
            throw new IndexOutOfBoundsException();

        // No type code is passed to the factory here, unlike getHistoryManager; the cast gives the
        // declared return type.
        return (InkStroke) EngineObjectFactory.create(
                getEngine(),
                iInkStrokeSetInvoker.getStrokeAt(this, index));
    }

    /**
     * Gets the count of ink strokes.
     * 
     * @return The count of ink strokes.
     * @throws IllegalStateException If object is not alive.
     */
    @Override
    public int getStrokeCount()
    {
        return iInkStrokeSetInvoker.getStrokeCount(this);
    }

    /**
     * Gets the stroke associated to specified stroke id.
     * 
     * @param id The stroke id.
     * @return The stroke associated to the specified stroke id.
     * @throws IllegalStateException If object is not alive.
     */
    public InkStroke getStrokeFromId(InkStrokeId id)
    {
        // The ten id bytes are copied one field at a time. id.data must hold at least ten entries
        // or an ArrayIndexOutOfBoundsException is thrown, and a null id throws
        // NullPointerException on the first access.
        voInkStrokeId nativeStrokeId = new voInkStrokeId();
        nativeStrokeId.data_0.set(id.data[0]);
        nativeStrokeId.data_1.set(id.data[1]);
        nativeStrokeId.data_2.set(id.data[2]);
        nativeStrokeId.data_3.set(id.data[3]);
        nativeStrokeId.data_4.set(id.data[4]);
        nativeStrokeId.data_5.set(id.data[5]);
        nativeStrokeId.data_6.set(id.data[6]);
        nativeStrokeId.data_7.set(id.data[7]);
        nativeStrokeId.data_8.set(id.data[8]);
        nativeStrokeId.data_9.set(id.data[9]);

        // The result is built directly as an InkStroke, not through EngineObjectFactory as in
        // getStrokeAt.
        return new InkStroke(
                getEngine(),
                iInkInvoker.getStrokeFromId(this, nativeStrokeId));
    }

    /**
     * Retrieves the specified stroke ID.
     * 
     * @param stroke The stroke
     * @return Its assigned stroke ID.
     * @throws NullPointerException If stroke is null.
     * @throws IllegalStateException If object is not alive.
     */
    public InkStrokeId getStrokeId(InkStroke stroke)
    throws NullPointerException
    {
        if (stroke == null)
            throw new NullPointerException(
                    "invalid stroke: null is not allowed");

        voInkStrokeId strokeId = iInkInvoker.getStrokeId(this, stroke);

        // Each native field is narrowed to a byte by the cast, so values above 127 wrap to
        // negative, e.g. 200 becomes -56. The ten bytes follow the same order that getStrokeFromId
        // writes back, so an id read here can be passed there.
        byte intermediateId[] = {
                (byte)strokeId.data_0.get(),
                (byte)strokeId.data_1.get(),
                (byte)strokeId.data_2.get(),
                (byte)strokeId.data_3.get(),
                (byte)strokeId.data_4.get(),
                (byte)strokeId.data_5.get(),
                (byte)strokeId.data_6.get(),
                (byte)strokeId.data_7.get(),
                (byte)strokeId.data_8.get(),
                (byte)strokeId.data_9.get()};

        return new InkStrokeId(intermediateId);
    }

    /**
     * Gets the interval associated to the specified stroke.
     * 
     * @param stroke The stroke to retrieve the interval of.
     * @return The interval associated to stroke.
     * @throws IllegalStateException If object is not alive.
     */
    public InkInterval getStrokeInterval(InkStroke stroke)
    {
        voInkInterval nativeInterval = new voInkInterval();
        iInkInvoker.getStrokeInterval(this, stroke, nativeInterval);
        return new InkInterval(nativeInterval);
    }

    /**
     * lock and unlock both go to the versionable invoker and are meant to be called as a pair.
     */
    @Override
    public void lock()
    throws IllegalStateException
    {
        iVersionableInvoker.lock(this);
    }

    /**
     * Pastes the given stroke set in ink.
     * @param strokeSet The stroke set to be pasted in ink.
     * @throws NullPointerException If strokeSet is null.
     * @throws InvalidObjectException If strokeSet is not an <em>EngineObject</em>.
     * @throws IllegalStateException If object is not alive.
     */
    public void paste(IInkStrokeSet strokeSet)
    {
        if (strokeSet == null)
            throw new NullPointerException(
                    "invalid strokeSet: null is not allowed");
        // The native paste needs an engine object, so an IInkStrokeSet implemented only in Java is
        // refused with InvalidObjectException.
        if (!(strokeSet instanceof EngineObject))
            throw new InvalidObjectException(
                    "invalid strokeSet: must be an EngineObject");

        iInkInvoker.paste(
                this,
                (EngineObject)strokeSet);
    }

    /**
     * Removes an update listener from the ink instance.
     * 
     * @param listener The update listener.
     * @throws NullPointerException If listener is null.
     * @throws IllegalStateException If object is not alive.
     */
    public void removeListener(InkUpdateListener listener)
    {
        if (listener == null)
            throw new NullPointerException(
                    "invalid listener: null is not allowed");

        iInkInvoker.removeListener(this, listener);
    }

    @Override
    public void unlock()
    throws IllegalStateException
    {
        iVersionableInvoker.unlock(this);
    }

    /**
     * Lookup ink tags by a query.
     * 
     * @param query The query object.
     * 
     * @return An iterator over tags matching the filter.
     * 
     * @throws NullPointerException If query is <em>null</em>.
     * @throws IllegalArgumentException If query is invalid. For instance, if
     *                                  <em>intervals</em> is valid but
     *                                  intervals <em>mode</em> is
     *                                  <em>null</em>.
     * @throws IllegalStateException If object is not alive.
     */
    public InkTagIterator tagLookup(InkTagQuery query)
    {
        if (query == null)
            throw new NullPointerException(
                    "invalid query: null is not allowed");
        // Intervals without a match mode are refused. A mode without intervals is accepted and
        // sent as given.
        if ((query.intervals != null) && (query.mode == null))
            throw new IllegalArgumentException(
                    "invalid query: match mode must be set if intervals is"
                    + " set");

        voInkTagQuery nativeQuery = new voInkTagQuery();

        // The native query has no nulls, so each absent field gets a fixed value: id -1, a
        // zero-byte name, intervals 0 and mode 0.
        nativeQuery.id.set((query.id == null) ? -1 : query.id);

        if (query.name == null || query.name.length() == 0) 
        {
            nativeQuery.name.byteCount.set(0);
        } else {
            try 
            {
                // The name is sent as UTF-8 bytes with their byte length, e.g. "é" gives a count
                // of 2.
                byte[] bytes =  query.name.getBytes("UTF-8");

                Int8 nativeBytes[] = Int8.newArray(bytes);

                nativeQuery.name.bytes.set(nativeBytes[0]);
                nativeQuery.name.byteCount.set(bytes.length);
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("Non conforming JVM");
            }
        }
        
        // The charset is set to the same value whether or not a name is given, as for arc labels.
        nativeQuery.charset.set(0L);
        
        nativeQuery.intervals.set((query.intervals != null) ?
                query.intervals.getNativeReference() : 0);

        nativeQuery.mode.set((query.mode != null) ?
                query.mode.getValue() :
                0);

        return new InkTagIterator(
                getEngine(),
                iInkInvoker.tagLookup(this, nativeQuery));
    }

    /**
     * Counts the number of ink tags that match the given query.
     * 
     * @param query The query object.
     * @return The return value.
     * @throws NullPointerException If query is <em>null</em>.
     * @throws IllegalArgumentException If query is invalid. For instance, if
     *                                  <em>intervals</em> is valid but
     *                                  intervals <em>mode</em> is
     *                                  <em>null</em>.
     * @throws IllegalStateException If object is not alive.
     */
    public int tagLookupCount(InkTagQuery query)
    {
        if (query == null)
            throw new NullPointerException(
                    "invalid query: null is not allowed");
        if ((query.intervals != null) && (query.mode == null))
            throw new IllegalArgumentException(
                    "invalid query: match mode must be set if intervals is"
                    + " set");

        // This builds exactly the same native query as tagLookup. A change to one should be made
        // in the other so the count matches what the iterator yields.
        voInkTagQuery nativeQuery = new voInkTagQuery();

        nativeQuery.id.set((query.id == null) ? -1 : query.id);

        if (query.name == null || query.name.length() == 0) 
        {
            nativeQuery.name.byteCount.set(0);
        } else {
            try 
            {
                byte[] bytes =  query.name.getBytes("UTF-8");

                Int8 nativeBytes[] = Int8.newArray(bytes);

                nativeQuery.name.bytes.set(nativeBytes[0]);
                nativeQuery.name.byteCount.set(bytes.length);
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("Non conforming JVM");
            }
        }
        
        nativeQuery.charset.set(0L);

        nativeQuery.intervals.set((query.intervals != null) ?
                query.intervals.getNativeReference() : 0);

        nativeQuery.mode.set((query.mode != null) ?
                query.mode.getValue() :
                0);

        return iInkInvoker.tagLookupCount(this, nativeQuery);
    }

    /**
     * Transforms an ink subset.
     * 
     * @param intervals An interval set to describe the transformed
     *                  subset.
     * @param transform The transformation to apply on the ink subset.
     * @throws NullPointerException If intervals or transform are <em>null</em>.
     * @throws IllegalStateException If object is not alive.
     */
    public void transform(InkIntervals intervals, Transform transform)
    {
        if (intervals == null)
            throw new NullPointerException(
                    "invalid intervals: null is not allowed");
        if (transform == null)
            throw new NullPointerException(
                    "invalid transform: null is not allowed");

        iInkInvoker.transform(this, intervals, transform);
    }

    /**
     * Updates the specified ink tag.
     * 
     * The stroke subset, its data or both can be updated at the same time.
     * At least one of intervals or data parameter must be not null.
     * @param id The ID of the tag to update.
     * @param newIntervals The new stroke subset.
     * @param newData The new tag data.
     * 
     * @throws NullPointerException If both newIntervals and newData are null.
     * @throws IllegalStateException If object is not alive.
     */
    public void updateTag(long id, InkIntervals newIntervals,
            EngineObject newData)
    {
        // At least one of intervals or data must be given. A NullPointerException is thrown only
        // when both are null.
        if ((newIntervals == null) && (newData == null))
            throw new NullPointerException(
                    "newIntervals and newData can't be both null");

        iInkInvoker.updateTag(this, id, newIntervals, newData);
    }

    /**
     * @see #updateTag(long, InkIntervals, EngineObject)
     * @param id ID of the tag to update.
     * @param newIntervals The new stroke subset.
     * @throws NullPointerException If newIntervals is null.
     */
    public void updateTag(long id, InkIntervals newIntervals)
    {
        // This form always passes null data, so intervals are required; otherwise both would be
        // null.
        if (newIntervals == null)
            throw new NullPointerException("newIntervals can't be null");

        iInkInvoker.updateTag(this, id, newIntervals, null);
    }
}
