/*
 * Wraps a native callback stub whose address is kept in callback; a nonzero address is the only
 * sign of being initialized. initialize builds the stub through Library from the subclass's
 * getCallInterface and the shared Context. destroy frees the stub and resets the address, and
 * finalize calls destroy for a stub still alive.
 */
package com.myscript.internal.engine;

public abstract class NativeCallback
{
  static final class Context extends Structure
  {
    final Structure.OpaquePointer target = new Structure.OpaquePointer();
    final Structure.OpaquePointer stub = new Structure.OpaquePointer();
    final Structure.OpaquePointer valuePointers = new Structure.OpaquePointer();
  }

  final Context context = new Context();
  protected long callback = 0L;

  protected NativeCallback()
  {
    context.target.set(0L);
    context.stub.set(0L);
    context.valuePointers.set(0L);
    callback = 0L;
  }

  public final void destroy()
  {
    if (isInitialized())
    {
      Library.destroyCallbackStub(this);
      callback = 0L;
    }
  }

  protected void finalize()
      throws Throwable
  {
    if (isInitialized())
      destroy();
  }

  public final long getAddress()
      throws IllegalStateException
  {
    if (isInitialized())
      return callback;
    else
      throw new IllegalStateException("not initialized");
  }

  protected abstract NativeFunctionCallInterface getCallInterface();

  public final void initialize()
      throws IllegalStateException, RuntimeException
  {
    if (isInitialized())
      throw new IllegalStateException("already initialized");
    // Throws if already initialized; a 0 address from native code leaves the callback
    // uninitialized and throws.
    callback = Library.initializeCallbackStub(this);
    if (callback == 0L)
      throw new RuntimeException("Failed to initialize callback stub");
    else
      return;
  }

  protected abstract void invoke();

  public final boolean isInitialized()
  {
    return callback != 0L;
  }
}
