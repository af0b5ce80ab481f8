package com.myscript.ink;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.UserObject;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.IUserObjectInvoker;
import com.myscript.internal.engine.NativeCallback;
import com.myscript.internal.engine.NativeFunctionCallInterface;
import com.myscript.internal.engine.OpaquePointer;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.ink.VO_INK_I;

/**
 * Adapts the native selection change notifications to the overridable added, changed and removed
 * methods. The default methods do nothing, so a subclass overrides only the ones it needs.
 */
public class SelectionChangeListener extends UserObject {

	/**
	 * Denotes the binary flag used to indicate that changes has been made to the data set 
	 * while a selection object is active.
	 */
	public static final int CF_DATA_CHANGED      = 0x00000001;

	/**
	 * Denotes the binary flag used to indicate that a spatial transformation has been
	 * applied to the data set while a selection object is active.
	 */
	public static final int CF_TRANSFORM_APPLIED = 0x00000002;

	/**
	 * Callback that is invoked when a selection has been added to an ink model object.
	 */
	protected void added(ISelection selection) {
	}

	/**
	 * Callback that is invoked when a selection has changed; <i>changes</i> holds the
	 * <i>CF_*</i> flags describing the change.
	 */
	protected void changed(ISelection selection, int changes) {
	}

	/**
	 * Callback that is invoked when a selection is removed from an ink model object.
	 */
	protected void removed(ISelection selection) {
	}

	/**
	 * The callbacks are held in fields so that they stay reachable while their addresses are
	 * registered with the native side. They are destroyed only in finalize.
	 */
	private final AddedCallback          addedCallback;
	private final RemovedCallback        removedCallback;
	private final ChangedCallback       changedCallback;
	private final OpaquePointer[]      interfaceFunctions;

	/**
	 * Creates a new selection change listener.
	 * @param engine the engine that will be used to create this object
	 * @throws NullPointerException if  <i>engine</i> is null
	 */
	public SelectionChangeListener(Engine engine)
	        throws NullPointerException
	{
		super(engine);
		this.init();
		this.addedCallback    = new AddedCallback(this);
		this.removedCallback  = new RemovedCallback(this);
		this.changedCallback  = new ChangedCallback(this);
		// Each callback is initialized before its address is read into the function table below.
		this.addedCallback.initialize();
		this.removedCallback.initialize();
		this.changedCallback.initialize();
		// Slot order is added, removed, changed. The native side calls the entries by position, so
		// swapping two entries would route a notification to the wrong method.
		this.interfaceFunctions     = OpaquePointer.newArray(3);
		this.interfaceFunctions[0].set(this.addedCallback.getAddress());
		this.interfaceFunctions[1].set(this.removedCallback.getAddress());
		this.interfaceFunctions[2].set(this.changedCallback.getAddress());
		// Registers the three-entry table for this object under the selection change listener
		// interface id.
		IUserObjectInvoker.registerInterface(this, VO_INK_I.VO_ISelectionChangeListener.getValue(), this.interfaceFunctions);
	}

	@Override
	protected void finalize() {
		// The native callbacks outlive every notification, because they are destroyed only once
		// the listener itself is finalized.
		super.finalize();
		this.addedCallback.destroy();
		this.removedCallback.destroy();
		this.changedCallback.destroy();
	}

	private static final class AddedCallback extends NativeCallback {

		private final SelectionChangeListener target;
		private final CallInterface          callInterface;

		public AddedCallback(SelectionChangeListener target) {
			this.target   = target;
			this.callInterface = new CallInterface();
		}

		@Override
		protected void invoke() {
			/* get parameters */
			@SuppressWarnings("unused")
			final long    engine      = this.callInterface.engine.get();
			@SuppressWarnings("unused")
			final long    target      = this.callInterface.target.get();
			// Only the selection pointer is used. The engine and target parameters are read but
			// ignored.
			final long    selection   = this.callInterface.selection.get();
			/* invoke callback */
			final EngineObject wrapper = EngineObjectFactory.create(this.target.getEngine(), selection);
			// The cast assumes that the factory returns an ISelection for this pointer. Any other
			// type throws ClassCastException.
			this.target.added((ISelection) wrapper);
			// This step and the return value are reached only if added returns normally. An
			// exception thrown by added skips both.
			wrapper.dispose();
			/* return value */
			this.callInterface.retval.set();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return this.callInterface;
		}

		private static final class CallInterface extends NativeFunctionCallInterface {

			final Void         retval    = new Void();

			final ParameterList.OpaquePointer  engine    = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer  target    = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer  selection = new ParameterList.OpaquePointer();

			public CallInterface() {
			}
		}
	}
	private static final class RemovedCallback extends NativeCallback {

		private final SelectionChangeListener  target;
		private final CallInterface          callInterface;

		public RemovedCallback(SelectionChangeListener target) {
			this.target   = target;
			this.callInterface = new CallInterface();
		}

		@Override
		protected void invoke() {
			/* get parameters */
			@SuppressWarnings("unused")
			final long    engine = this.callInterface.engine.get();
			@SuppressWarnings("unused")
			final long    target = this.callInterface.target.get();
			// The page parameter carries the removed selection and is wrapped as an ISelection.
			final long    page   = this.callInterface.page.get();
			/* invoke callback */
			final EngineObject wrapper = EngineObjectFactory.create(this.target.getEngine(), page);
			// As in added, the wrapper is disposed right after the call, so it must not be
			// retained.
			this.target.removed((ISelection) wrapper);
			wrapper.dispose();
			/* return value */
			this.callInterface.retval.set();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return this.callInterface;
		}

		private static final class CallInterface
		extends NativeFunctionCallInterface
		{
			final Void         retval    = new Void();

			final ParameterList.OpaquePointer  engine   = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer  target   = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer  page     = new ParameterList.OpaquePointer();

			public CallInterface() {
			}
		}
	}

	private static final class ChangedCallback extends NativeCallback {

		private final SelectionChangeListener  target;
		private final CallInterface          callInterface;

		public ChangedCallback(SelectionChangeListener target) {
			this.target   = target;
			this.callInterface = new CallInterface();
		}

		@Override
		protected void invoke() {
			/* get parameters */
			@SuppressWarnings("unused")
			final long    engine = this.callInterface.engine.get();
			@SuppressWarnings("unused")
			final long    target = this.callInterface.target.get();
			final long    selection = this.callInterface.selection.get();
			// Holds the CF_* bits, which can be combined. For example, 3 means both
			// CF_DATA_CHANGED and CF_TRANSFORM_APPLIED; test each one with a bitwise AND.
			final int   flags = this.callInterface.flags.get();
			/* invoke callback */
			final EngineObject wrapper = EngineObjectFactory.create(this.target.getEngine(), selection);
			this.target.changed((ISelection) wrapper, flags);
			wrapper.dispose();
			/* return value */
			this.callInterface.retval.set();
		}

		@Override
		protected NativeFunctionCallInterface getCallInterface() {
			return this.callInterface;
		}

		/**
		 * The fields mirror the native callback's parameters: engine, target, selection and flags,
		 * with a void return.
		 */
		private static final class CallInterface extends NativeFunctionCallInterface {

			final Void         retval    = new Void();

			final ParameterList.OpaquePointer  engine    = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer  target    = new ParameterList.OpaquePointer();
			final ParameterList.OpaquePointer  selection = new ParameterList.OpaquePointer();
			final ParameterList.Int32          flags     = new ParameterList.Int32();

			public CallInterface() {
			}
		}
	}
}
