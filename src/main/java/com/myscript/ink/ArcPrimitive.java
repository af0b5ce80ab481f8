package com.myscript.ink;

import com.myscript.engine.Engine;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.geometry.CenterEllipticArc;
import com.myscript.geometry.EndpointEllipticArc;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.Pointer;
import com.myscript.internal.geometry.voCenterEllipticArc;
import com.myscript.internal.geometry.voEndpointEllipticArc;
import com.myscript.internal.ink.IPrimitiveInvoker;
import com.myscript.internal.ink.ServiceInitializer;
import com.myscript.internal.ink.VO_INK_T;
import com.myscript.internal.ink.voArcPrimitiveInitializer;
import com.myscript.internal.ink.voArcPrimitiveInitializer2;

import java.io.UnsupportedEncodingException;

/**
 * The arc primitive.
 * 
 */
public final class ArcPrimitive
extends InkStroke
{
    /**
     * One invoker is shared by all arc primitives; each call passes the target object as its first
     * argument.
     */
    private static final IPrimitiveInvoker
    iPrimitiveInvoker = new IPrimitiveInvoker();

    /**
     * Package-private, so code outside the package gets arcs through the create factories, which
     * build the native object first.
     */
    ArcPrimitive(Engine parent, long nativeReference)
    throws NullPointerException, IllegalArgumentException
    {
        super(parent, nativeReference);
    }

    /**
     * The class initializer runs ServiceInitializer.initialize() before any static create method
     * or constructor of this class can run.
     */
    static
    {
        ServiceInitializer.initialize();
    }

    /**
     * Helper method to create an arc primitive.
     * 
     * @param parent The parent engine of the object.
     * @param data An arc description.
     * @param firstDecoration The ink stroke decoration type of the first
     *                        extremity.
     * @param lastDecoration The ink stroke decoration type of the last
     *                       extremity.
     * @return The created arc primitive.
     * @throws NullPointerException If parent or data is null.
     * @throws IllegalStateException If parent is not alive.
     * @throws LimitExceededException If parent work threads limit is exceeded.
     * @throws OutOfMemoryException If not enough memory is available to
     *                              allocate the object.
     */
    public static final ArcPrimitive create(
            Engine parent,
            CenterEllipticArc data,
            DecorationType firstDecoration,
            DecorationType lastDecoration)
    throws NullPointerException,
    IllegalStateException,
    LimitExceededException,
    OutOfMemoryException
    {
        // Delegates with a null label, which the five-argument overload stores as a zero-byte
        // label.
        return create(parent,
                data,
                firstDecoration,
                lastDecoration,
                null);
    }

    /**
     * Helper method to create an arc primitive.
     * 
     * @param parent The parent engine of the object.
     * @param data An arc description.
     * @param firstDecoration The ink stroke decoration type of the first
     *                        extremity.
     * @param lastDecoration The ink stroke decoration type of the last
     *                       extremity.
     * @param label The arc label.
     * @return The created arc primitive.
     * @throws NullPointerException If parent or data is null.
     * @throws IllegalStateException If parent is not alive.
     * @throws LimitExceededException If parent work threads limit is exceeded.
     * @throws OutOfMemoryException If not enough memory is available to
     *                              allocate the object.
     */
    public static final ArcPrimitive create(
            Engine parent,
            CenterEllipticArc data,
            DecorationType firstDecoration,
            DecorationType lastDecoration,
            String label)
    throws NullPointerException,
    IllegalStateException,
    LimitExceededException,
    OutOfMemoryException
    {
        // Both null checks run before any native struct is built, so a null argument fails without
        // calling into the engine.
        if (parent == null)
            throw new NullPointerException("invalid parent engine: null is not allowed");
        if (data == null)
            throw new NullPointerException("invalid data: null is not allowed");
        // A null decoration is not rejected. It becomes DecorationType.NONE, so callers may pass
        // null for an undecorated end.
        firstDecoration = (firstDecoration == null) ?
                DecorationType.NONE : firstDecoration;
        lastDecoration = (lastDecoration == null) ?
                DecorationType.NONE : lastDecoration;

        voArcPrimitiveInitializer initializer =
            new voArcPrimitiveInitializer();
        initializer.data.copyFrom(data);
        initializer.firstDecoration.set(firstDecoration.getValue());
        initializer.lastDecoration.set(lastDecoration.getValue());

        // The charset is set before the label branch so it holds the same value whether or not a
        // label is given.
        initializer.charset.set(0L);
        if (label == null || label.length() == 0) 
        {
            // With no label, only the count is set to zero and the byte field is left as
            // constructed.
            initializer.unit.byteCount.set(0);
        }
        else
        {
            try 
            {
                // The byte count is the UTF-8 length, not the character count. For example, the
                // label "é" gives 2 bytes, so the count is 2 while label.length() is 1.
                byte[] bytes =  label.getBytes("UTF-8");

                Int8 nativeBytes[] = Int8.newArray(bytes);

                // The initializer holds only the first native element and the byte count, and that
                // pair stands for the whole label.
                initializer.unit.bytes.set(nativeBytes[0]);
                initializer.unit.byteCount.set(bytes.length);
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                // It is turned into an error rather than a checked exception.
                throw new AssertionError("Non conforming JVM");
            }
        }

        // The native object is created first from the engine reference, the arc type code, the
        // initializer and its size. Only then is the returned reference wrapped.
        return new ArcPrimitive(parent,
                Library.createObject(
                        parent.getNativeReference(),
                        VO_INK_T.VO_ArcPrimitive.getValue(),
                        new Pointer(initializer),
                        initializer.getSize()));
    }

    /**
     * Helper method to create an arc primitive.
     * 
     * @param parent The parent engine of the object.
     * @param data An arc description.
     * @param firstDecoration The ink stroke decoration type of the first
     *                        extremity.
     * @param lastDecoration The ink stroke decoration type of the last
     *                       extremity.
     * @return The created arc primitive.
     * @throws NullPointerException If parent or data is null.
     * @throws IllegalStateException If parent is not alive.
     * @throws LimitExceededException If parent work threads limit is exceeded.
     * @throws OutOfMemoryException If not enough memory is available to
     *                              allocate the object.
     */
    public static final ArcPrimitive create(
            Engine parent,
            EndpointEllipticArc data,
            DecorationType firstDecoration,
            DecorationType lastDecoration)
    throws NullPointerException,
    IllegalStateException,
    LimitExceededException,
    OutOfMemoryException
    {
        // Delegates with a null label, stored as a zero-byte label.
        return create(parent,
                data,
                firstDecoration,
                lastDecoration,
                null);

    }

    /**
     * Helper method to create an arc primitive.
     * 
     * @param parent The parent engine of the object.
     * @param data An arc description.
     * @param firstDecoration The ink stroke decoration type of the first
     *                        extremity.
     * @param lastDecoration The ink stroke decoration type of the last
     *                       extremity.
     * @param label The arc label.
     * @return The created arc primitive.
     * @throws NullPointerException If parent or data is null.
     * @throws IllegalStateException If parent is not alive.
     * @throws LimitExceededException If parent work threads limit is exceeded.
     * @throws OutOfMemoryException If not enough memory is available to
     *                              allocate the object.
     */
    public static final ArcPrimitive create(
            Engine parent,
            EndpointEllipticArc data,
            DecorationType firstDecoration,
            DecorationType lastDecoration,
            String label)
    throws NullPointerException,
    IllegalStateException,
    LimitExceededException,
    OutOfMemoryException
    {
        if (parent == null)
            throw new NullPointerException("invalid parent engine: null is not allowed");
        if (data == null)
            throw new NullPointerException("invalid data: null is not allowed");
        firstDecoration = (firstDecoration == null) ?
                DecorationType.NONE : firstDecoration;
        lastDecoration = (lastDecoration == null) ?
                DecorationType.NONE : lastDecoration;

        // The endpoint form uses the second initializer type. Both overloads pass the same
        // VO_ArcPrimitive type code; only the struct and its size differ.
        voArcPrimitiveInitializer2 initializer =
            new voArcPrimitiveInitializer2();
        initializer.data.copyFrom(data);
        initializer.firstDecoration.set(firstDecoration.getValue());
        initializer.lastDecoration.set(lastDecoration.getValue());

        // Same label encoding as the center-arc overload: charset first, then either a zero count
        // or the UTF-8 bytes and their length.
        initializer.charset.set(0L);
        if (label == null || label.length() == 0) 
        {
            initializer.unit.byteCount.set(0);
        }
        else
        {
            try 
            {
                // UTF-8 byte length, e.g. "日本" gives 6 bytes for 2 characters.
                byte[] bytes =  label.getBytes("UTF-8");

                Int8 nativeBytes[] = Int8.newArray(bytes);

                initializer.unit.bytes.set(nativeBytes[0]);
                initializer.unit.byteCount.set(bytes.length);
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("Non conforming JVM");
            }
        }

        return new ArcPrimitive(parent,
                Library.createObject(
                        parent.getNativeReference(),
                        VO_INK_T.VO_ArcPrimitive.getValue(),
                        new Pointer(initializer),
                        initializer.getSize()));
    }


    /**
     * Gets the arc data.
     * 
     * @param data An <code>Arc</code> Java object instance to be filled.
     * @throws NullPointerException If data is null.
     * @throws IllegalStateException If object is not alive.
     */
    public final void getData(CenterEllipticArc data)
    {
        // A fresh native struct is filled by the invoker and then copied into the caller's object,
        // which is filled in place. The data argument is first used at the copy step, after the
        // native read.
        voCenterEllipticArc nativeData = new voCenterEllipticArc();
        iPrimitiveInvoker.getData(this, nativeData);
        nativeData.copyTo(data);
    }

    /**
     * Gets the arc data.
     * 
     * @param data An <code>Arc</code> Java object instance to be filled.
     * @throws NullPointerException If data is null.
     * @throws IllegalStateException If object is not alive.
     */
    public final void getData(EndpointEllipticArc data)
    {
        // Either getData form can be called on any arc, whichever form it was created from.
        voEndpointEllipticArc nativeData = new voEndpointEllipticArc();
        iPrimitiveInvoker.getData(this, nativeData);
        nativeData.copyTo(data);
    }

    /**
     * Gets the first extremity decoration type.
     * 
     * @return The first extremity decoration type.
     * @throws IllegalStateException If object is not alive.
     */
    public DecorationType getFirstDecoration()
    {
        int nativeType = iPrimitiveInvoker.getFirstDecoration(this);
        // valueOf returns an array, and its first entry is taken as the decoration.
        return (DecorationType) DecorationType.valueOf(DecorationType.class, nativeType)[0];
    }

    /**
     * Gets the angle of the first extremity tangent to the arc.
     * 
     * @return The angle of the first extremity tangent.
     * @throws IllegalStateException If object is not alive.
     */
    public float getFirstTangentAngle()
    {
        return iPrimitiveInvoker.getFirstTangentAngle(this);
    }

    /**
     * Gets the last extremity decoration type.
     * 
     * @return The last extremity decoration type.
     * @throws IllegalStateException If object is not alive.
     */
    public DecorationType getLastDecoration()
    {
        int nativeType = iPrimitiveInvoker.getLastDecoration(this);
        return (DecorationType) DecorationType.valueOf(DecorationType.class, nativeType)[0];
    }

    /**
     * Gets the angle of the last extremity tangent to the arc.
     * 
     * @return The angle of the last extremity tangent.
     * @throws IllegalStateException If object is not alive.
     */
    public float getLastTangentAngle()
    {
        return iPrimitiveInvoker.getLastTangentAngle(this);
    }
}
