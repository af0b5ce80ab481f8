package com.myscript.im;

/**
 * Holds the list of languages the engine finds in its language search path. Created by
 * Engine.createLanguageManager and handed to Engine.createRecognizer.
 */
public final class LanguageManager
{
  /**
   * Every operation checks the engine first, then this manager.
   */
  final Engine engine;

  /**
   * Native language manager handle. 0 means destroyed.
   */
  long handle;

  LanguageManager(Engine engine, long handle)
  {
    this.engine = engine;
    this.handle = handle;
  }

  final void checkNotDestroyed() throws IllegalStateException
  {
    if (handle == 0)
      throw new IllegalStateException("object destroyed");
  }

  /**
   * Scans the language search path again, so languages installed since the manager was created
   * (for example by a download) can be used by setMode.
   */
  public final void refreshLanguageList() throws NativeException, IllegalStateException
  {
    engine.checkNotDestroyed();
    checkNotDestroyed();

    if (!NativeLibrary.refreshLanguageList(engine.handle, handle))
      throw NativeLibrary.getErrorException(engine.handle);
  }

  /**
   * Calling this again does nothing. The handle is cleared only after the native destroy
   * succeeds.
   */
  public final void destroy() throws NativeException, IllegalStateException
  {
    if (handle != 0) {
      engine.checkNotDestroyed();
      if (!NativeLibrary.destroyLanguageManager(engine.handle, handle))
        throw NativeLibrary.getErrorException(engine.handle);
      handle = 0;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    destroy();
  }

  public final boolean isDestroyed()
  {
    return handle == 0;
  }
}
