/*
 * Base class for ink change notifications: subclasses override added, removed and onUpdate, which
 * do nothing by default. The constructor builds three native callbacks, places their addresses in
 * a three-slot function table ordered added, removed, onUpdate, and registers that table as this
 * user object's ink update listener interface. When native code calls a slot, the matching
 * callback wraps the incoming ink handle in a temporary Ink, converts any extra arguments into
 * Java objects, calls the hook, then disposes the wrapper and signals a void return. finalize
 * destroys the three callbacks.
 */
package com.myscript.ink;

import com.myscript.engine.Engine;
import com.myscript.engine.UserObject;
import com.myscript.geometry.Extent;
import com.myscript.internal.engine.IUserObjectInvoker;
import com.myscript.internal.engine.NativeCallback;
import com.myscript.internal.engine.NativeFunctionCallInterface;
import com.myscript.internal.engine.OpaquePointer;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.geometry.voExtent;
import com.myscript.internal.ink.VO_INK_I;
import com.myscript.internal.ink.voInkUpdateTagInfo;

public class InkUpdateListener extends UserObject
{
    public static final int CF_DATA_CHANGED = 1;            // ink data changed
    public static final int CF_TRANSFORM_APPLIED = 2;       // geometric transform applied

    public static final int TAG_ADDED = 0;                  // tag added
    public static final int TAG_UPDATED = 1;                // tag updated
    public static final int TAG_DELETED = 2;                // tag deleted

    /**
     * Kept as fields so finalize can destroy them and so they stay referenced while native code
     * holds their addresses.
     */
    private final AddedCallback     addedCallback;
    private final RemovedCallback   removedCallback;
    private final OnUpdateCallback  onUpdateCallback;

    /**
     * Slot order matters: index 0 is added, 1 is removed and 2 is onUpdate, matching the
     * registered interface's function order.
     */
    private final OpaquePointer[] interfaceFunctions;

    protected InkUpdateListener(Engine engine)
        throws NullPointerException
    {
        super(engine);

        init();

        addedCallback = new AddedCallback(this);
        removedCallback = new RemovedCallback(this);
        onUpdateCallback = new OnUpdateCallback(this);

        // Each callback is initialized before its address is read into the table.
        addedCallback.initialize();
        removedCallback.initialize();
        onUpdateCallback.initialize();

        interfaceFunctions = OpaquePointer.newArray(3);

        interfaceFunctions[0].set(addedCallback.getAddress());
        interfaceFunctions[1].set(removedCallback.getAddress());
        interfaceFunctions[2].set(onUpdateCallback.getAddress());

        // Registration comes last, after the table is filled, so the interface is never registered
        // with empty slots.
        IUserObjectInvoker.registerInterface(this, VO_INK_I.VO_IInkUpdateListener.getValue(), interfaceFunctions);
    }

    // from ----------------------------------------------------------------------------------------------------------
    // ----Object----------------------------------------------------------------------------------

    @Override
    protected void finalize()
    {
        // The superclass is finalized first, then each callback is released.
        super.finalize();

        addedCallback.destroy();
        removedCallback.destroy();
        onUpdateCallback.destroy();
    }

    // ----IInkUpdateListener----------------------------------------------------------------------

    protected void added(Ink data)
    {
    }

    /**
     * The Ink is disposed as soon as this hook returns, so an override should not keep it.
     * tagInfos is empty when the update carries no tag changes.
     */
    protected void onUpdate(Ink data, Extent bounds, TagInfo[] tagInfos)
    {
    }

    /**
     * As with the other hooks, the Ink passed here is disposed right after the call.
     */
    protected void removed(Ink data)
    {
    }

    /**
     * Immutable copy of one native tag update record. The constructor is private, so instances are
     * built only by the update callback in this class.
     */
    public static final class TagInfo
    {
        private final long tagId;
        private final int action;
        private final int flags;

        private TagInfo(long tagId, int action, int flags)
        {
            this.tagId = tagId;
            this.action = action;
            this.flags = flags;
        }

        public int getAction()
        {
            return action;
        }

        public int getFlags()
        {
            return flags;
        }

        public long getTagId()
        {
            return tagId;
        }
    }

    private static final class AddedCallback extends NativeCallback
    {
        private final InkUpdateListener target;
        private final CallInterface callInterface;

        public AddedCallback(InkUpdateListener target)
        {
            this.target = target;
            callInterface = new CallInterface();
        }

        @Override
        protected NativeFunctionCallInterface getCallInterface()
        {
            return callInterface;
        }

        @Override
        protected void invoke()
        {
            callInterface.engine.get();
            callInterface.target.get();

            // The page argument is the native handle of the affected ink, wrapped with the
            // listener's engine.
            long caPage = callInterface.page.get();

            Ink data = new Ink(target.getEngine(), caPage);

            target.added(data);

            // Disposed as soon as the hook returns, so the wrapper does not outlive the
            // notification.
            data.dispose();

            // Completes the void return back to the native caller.
            callInterface.retval.set();
        }

        /**
         * Describes the native signature: a void return value and three pointer parameters.
         */
        private static final class CallInterface extends NativeFunctionCallInterface
        {
            final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();

            final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer page = new ParameterList.OpaquePointer();
        }
    }

    private static final class RemovedCallback extends NativeCallback
    {
        private final InkUpdateListener target;
        private final CallInterface callInterface;

        public RemovedCallback(InkUpdateListener target)
        {
            this.target = target;
            callInterface = new CallInterface();
        }

        @Override
        protected NativeFunctionCallInterface getCallInterface()
        {
            return callInterface;
        }

        @Override
        protected void invoke()
        {
            callInterface.engine.get();
            callInterface.target.get();

            long caPage = callInterface.page.get();

            Ink data = new Ink(target.getEngine(), caPage);

            target.removed(data);

            data.dispose();

            callInterface.retval.set();
        }

        private static final class CallInterface extends NativeFunctionCallInterface
        {
            final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();

            final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer page = new ParameterList.OpaquePointer();
        }
    }

    private static final class OnUpdateCallback extends NativeCallback
    {
        private final InkUpdateListener target;
        private final CallInterface callInterface;

        public OnUpdateCallback(InkUpdateListener target)
        {
            this.target = target;
            callInterface = new CallInterface();
        }

        @Override
        protected NativeFunctionCallInterface getCallInterface()
        {
            return callInterface;
        }

        @Override
        protected void invoke()
        {
            callInterface.engine.get();
            callInterface.target.get();

            long caPage = callInterface.page.get();
            // Extent and tag infos arrive as raw addresses, with the record count passed
            // separately.
            long caExtent = callInterface.extent.get();
            long caTagInfos = callInterface.tagInfos.get();
            int count = callInterface.tagInfoCount.get();

            voExtent cExtent = new voExtent();
            // The struct is mapped onto the native memory rather than filled, and toExtent
            // converts it later.
            cExtent.mapAddress(caExtent);

            // Only element 0 is mapped, yet the loop reads every index, so it relies on the
            // array's elements following the first in memory.
            voInkUpdateTagInfo[] cTagInfos = voInkUpdateTagInfo.newArray(count);
            // an update may carry no tag changes
            if(count > 0)
                cTagInfos[0].mapAddress(caTagInfos);

            // Each record is copied into a TagInfo; with count 2, records 0 and 1 become two Java
            // objects, and with count 0 the array is empty.
            TagInfo[] tagInfos = new TagInfo[count];

            for(int i = 0; i < count; ++i) {
                tagInfos[i] = new TagInfo(cTagInfos[i].tagId.get(), cTagInfos[i].action.get(),
                        cTagInfos[i].flags.get());
            }

            Ink data = new Ink(target.getEngine(), caPage);

            target.onUpdate(data, cExtent.toExtent(), tagInfos);

            data.dispose();

            callInterface.retval.set();
        }

        private static final class CallInterface extends NativeFunctionCallInterface
        {
            final NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();

            final ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer target = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer page = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer extent = new ParameterList.OpaquePointer();
            final ParameterList.OpaquePointer tagInfos = new ParameterList.OpaquePointer();
            /**
             * The one integer parameter: the number of tag info records at the tagInfos address.
             */
            final ParameterList.Int32 tagInfoCount = new ParameterList.Int32();
        }
    }

}
