package com.myscript.engine;

import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.Pointer;
import com.myscript.internal.engine.ServiceInitializer;
import com.myscript.internal.engine.UInt32;
import com.myscript.internal.engine.VO_ENGINE_T;
import com.myscript.internal.engine.VO_ENGINE_TPROP;
import com.myscript.internal.engine.voMemoryStatistics;

/**
 * The Engine class is the MyScript SDK top level container class.
 * <p>
 * 
 * All other engine components that you can use in your application must always hold a reference to an Engine instance to create and manipulate their own C/C++ engine object.
 * In other way, a Engine instance is also the representation of an initialized MyScript Engine.
 * <p>
 * 
 * In order to create an initialized Engine instance, you need an Engine certificate.
 * 
 *  
 * <h1>Manual life-cycle</h1>
 * <p>
 * 
 * <h2>Creation</h2>
 * <p>
 * 
 * Engine creation can be made using {@link com.myscript.engine.Engine#create} method call,
 * with the certificate as its only argument. The native version used is {@link com.myscript.engine.Engine#NATIVE_VERSION}.
 * 
 * <blockquote>
 * 
 * <pre>
 * 
 * Engine engine = Engine.create(certificate);
 * 
 * </pre>
 * 
 * </blockquote>
 * 
 * 
 * <h2>Destruction</h2>
 * <p>
 * 
 * When you want to get rid of an Engine instance, call {@link com.myscript.engine.Engine#dispose}.
 * <p>
 * 
 * Do not forget to destroy all object instantiated with this engine prior destroy the engine itself.
 * <p>
 * 
 * 
 * <blockquote>
 * 
 * <pre>
 * 
 * // Destroy all interpreters, recognizers, analyzers, etc used with the engine.
 * 
 * engine.dispose();
 * 
 * // You must not user engine anymore
 * 
 * </pre>
 * 
 * </blockquote>
 * 
 */
public final class Engine implements IDisposable
{
  /**
   * Default limit on the memory usage.
   */
  public static final int DEFAULT_LIMIT = 128;

  /**
   * The Engine native version.
   */
  public static final int NATIVE_VERSION = new Version(8, 7, 1).getValue();

  static
  {
    // Native services must be ready before any Library call, including the static getters that run
    // without an instance.
    ServiceInitializer.initialize();
  }

  /**
   * A zero reference is the disposed marker. Instance methods that touch native state call this
   * first.
   */
  private final void checkDisposed() throws IllegalStateException
  {
    if (reference == 0)
    {
      throw new IllegalStateException("invalid method invocation : this Engine object has been disposed of");
    }
  }

  /**
   * Creates a new Engine with a certificate, using {@link com.myscript.engine.Engine#NATIVE_VERSION} as native version.
   * 
   * @param certificate
   *    The Certificate for the new Engine
   * @return
   *    A new Engine instance
   * @throws NullPointerException
   *    If certificate is null
   * @throws InvalidCertificateException
   *    If certificate is malformed
   * @throws LimitExceededException
   *    If no more Engine can be used (the limit was already reached)
   */
  public static final Engine create(byte[] certificate) throws NullPointerException, InvalidCertificateException, LimitExceededException
  {
    // Rejected here so that a null never reaches the native createEngine.
    if (certificate == null)
    {
      throw new NullPointerException("invalid certificate: null it not allowed");
    }
    try
    {
      // Only InvalidVersionException is intercepted below. Certificate and limit errors from the
      // native call propagate unchanged.
      final long tmpReference = Library.createEngine(NATIVE_VERSION, certificate);
      return new Engine(tmpReference);
    }
    catch(InvalidVersionException invalidVersionException)
    {
      // Rethrown with a clearer message but with the original's cause, so the original exception's
      // own stack trace is not kept.
      throw new InvalidVersionException("invalid version: this version is not supported by the native side of the MyScript Engine", invalidVersionException.getCause());
    }
  }

  /**
   * Retrieves the number of opened Engine instances.
   * 
   * @return
   *    The number of opened Engine instances
   */
  public final static int getCount()
  {
    UInt32 tmpCount = new UInt32();

    // A zero engine reference reads the type-level property, which is shared by all engines rather
    // than tied to one instance.
    Library.getTypeProperty(0, VO_ENGINE_T.VO_Engine.getValue(), VO_ENGINE_TPROP.VO_ENGINE_COUNT.getValue(), new Pointer(tmpCount));

    // The unsigned 32-bit value is narrowed to int; anything above 2^31-1 would come out negative.
    return (int)tmpCount.get();
  }

  /**
   * Accesses the global memory statistics. Those statistics will track memory usage for all Engine instances.
   * 
   * @return
   *    The {@link com.myscript.engine.MemoryStatistics} object which contains detailed informations about memory usage for all opened engine instances.
   */
  public final static MemoryStatistics getGlobalMemoryStatistics()
  {
    voMemoryStatistics tmpMemoryStatistics = new voMemoryStatistics();

    Library.getTypeProperty(0, VO_ENGINE_T.VO_Engine.getValue(), VO_ENGINE_TPROP.VO_MEM_STATS.getValue(), new Pointer(tmpMemoryStatistics));

    return new MemoryStatistics(tmpMemoryStatistics.currentMemoryUsage.get(),
                                tmpMemoryStatistics.maximumMemoryUsage.get(),
                                tmpMemoryStatistics.currentAllocationCount.get(),
                                tmpMemoryStatistics.totalAllocationCount.get());
  }

  /**
   * Retrieves the global allocation limit.
   * 
   * @return
   *    The limit
   */
  public final static int getLimit()
  {
    UInt32 tmpLimit = new UInt32();

    Library.getTypeProperty(0, VO_ENGINE_T.VO_Engine.getValue(), VO_ENGINE_TPROP.VO_ENGINE_LIMIT.getValue(), new Pointer(tmpLimit));

    return (int)tmpLimit.get();
  }

  /**
   * Resets the global allocation limit to its default value.
   */
  public final static void resetLimit()
  {
    // A null pointer restores the default limit; it does not set the limit to zero.
    Library.setTypeProperty(0, VO_ENGINE_T.VO_Engine.getValue(), VO_ENGINE_TPROP.VO_ENGINE_LIMIT.getValue(), Pointer.NULL);
  }

  /**
   * Sets global memory allocation limit.
   * 
   * @param limit 
   *    New limit
   * @throws IllegalArgumentException 
   *    If limit is a negative integer
   */
  public final static void setLimit(int limit) throws IllegalArgumentException
  {
    // The native limit is unsigned, so negative values are refused before conversion.
    if (limit < 0)
    {
      throw new IllegalArgumentException("invalid limit: must be >= 0");
    }

    UInt32 tmpLimit = new UInt32();
    tmpLimit.set(limit);

    Library.setTypeProperty(0, VO_ENGINE_T.VO_Engine.getValue(), VO_ENGINE_TPROP.VO_ENGINE_LIMIT.getValue(), new Pointer(tmpLimit));
  }

  /**
   * Native engine handle. Zero means disposed, which is why the field is not final: dispose clears
   * it.
   */
  private long reference;

  /**
   * Package-private; instances come only from create or APIBridgeEngineFactory.
   */
  Engine(long reference)
  {
    this.reference = reference;
  }

  /**
   * Idempotent: a second call sees zero and does nothing. Dispose every object made with this
   * engine first, because they pass this handle to native calls.
   */
  public final void dispose()
  {
    if (!isDisposed())
    {
      Library.destroyEngine(reference);
      reference = 0;
    }
  }
  
  /**
   * Identity equality, consistent with identityHashCode; two wrappers around the same native
   * handle are not equal.
   */
  public final boolean equals(Object aObject)
  {
    return this == aObject;
  }

  /**
   * Frees the native engine if the owner never called dispose; this runs on the finalizer thread.
   */
  protected final void finalize()throws Throwable
  {
    dispose();
  }

  public final MemoryStatistics getMemoryStatistics() throws IllegalStateException
  {
    checkDisposed();

    voMemoryStatistics tmpMemoryStatistics = new voMemoryStatistics();

    Library.getTypeProperty(reference, VO_ENGINE_T.VO_Engine.getValue(), VO_ENGINE_TPROP.VO_MEM_STATS.getValue(), new Pointer(tmpMemoryStatistics));

    return new MemoryStatistics(tmpMemoryStatistics.currentMemoryUsage.get(),
                                tmpMemoryStatistics.maximumMemoryUsage.get(),
                                tmpMemoryStatistics.currentAllocationCount.get(),
                                tmpMemoryStatistics.totalAllocationCount.get());
  }

  /**
   * Throws once disposed, which is how EngineObject methods detect a dead parent.
   */
  public final long getNativeReference() throws IllegalStateException
  {
    checkDisposed();

    return reference;
  }

  public final int hashCode()
  {
    return System.identityHashCode(this);
  }

  public final boolean isDisposed()
  {
    return reference == 0;
  }

  public final String toString()
  {
    // The handle is printed in hex; for example, reference 255 gives "Engine(ff)".
    if (isDisposed()) 
      return "Engine(DISPOSED)";
    else 
      return new StringBuffer().append("Engine(").append(Long.toHexString(reference)).append(')').toString();
  }
}
