/*
 * Walks the tags of an ink through a native iterator inherited from Iterator. Each accessor reads
 * a property of the tag at the current position (id, name, covered segment, attached data), and
 * remove and setData change it, all through one static invoker. getData turns an untyped native
 * handle into the matching Java wrapper.
 */
package com.myscript.ink;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.Iterator;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Library;
import com.myscript.internal.ink.IInkTagIteratorInvoker;

import java.util.NoSuchElementException;

public final class InkTagIterator extends Iterator
{
    /**
     * Package-private rather than private, so other classes in this package can reach it.
     */
    static final IInkTagIteratorInvoker iInkTagIteratorInvoker = new IInkTagIteratorInvoker();

    InkTagIterator(Engine engine, long nativeReference)
        throws NullPointerException,
               IllegalArgumentException
    {
        super(engine, nativeReference);
    }

    public final EngineObject getData()
        throws IllegalStateException,
               NoSuchElementException
    {
        Engine engine = getEngine();
        long engineRef = engine.getNativeReference();
        long nativeRef = iInkTagIteratorInvoker.getData(this);

        // A zero handle means nothing is attached and is returned as null rather than wrapped.
        if(nativeRef == 0)
            return null;
        else {
            // The engine reports the object's runtime type, so the factory can build the concrete
            // wrapper subclass instead of a generic EngineObject.
            int dataType = Library.getType(engineRef, nativeRef);
            return EngineObjectFactory.create(engine, dataType, nativeRef);
        }
    }

    public final long getId()
        throws IllegalStateException,
               NoSuchElementException
    {
        return iInkTagIteratorInvoker.getId(this);
    }

    public final String getName()
        throws IllegalStateException,
               NoSuchElementException
    {
        return iInkTagIteratorInvoker.getName(this);
    }

    public final InkSegment getSegment()
        throws IllegalStateException,
               NoSuchElementException
    {
      // A new InkSegment wrapper is built on every call.
      return new InkSegment(getEngine(), iInkTagIteratorInvoker.getSegment(this));
    }

    public final void remove()
        throws IllegalStateException,
               NoSuchElementException
    {
        iInkTagIteratorInvoker.remove(this);
    }

    public final void setData(EngineObject data)
        throws IllegalStateException,
               NoSuchElementException
    {
        iInkTagIteratorInvoker.setData(this, data);
    }

}
