package com.myscript.engine;

import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.OpaquePointer;
import com.myscript.internal.engine.Pointer;
import com.myscript.internal.engine.ServiceInitializer;
import com.myscript.internal.engine.UInt32;
import com.myscript.internal.engine.VO_ENGINEOBJECT_PROP;
import com.myscript.internal.engine.VO_ENGINEOBJECT_TPROP;
import com.myscript.internal.engine.VO_ENGINE_T;
import com.myscript.internal.io.ToStringHelper;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * The EngineObject class is the base class for all MyScript Engine components that need to hold a reference to the Engine.
 * <p>
 * 
 * In addition to the Engine reference, each {@link com.myscript.engine.EngineObject} own a pointer on a native object, and can be duplicated using {@code acquire}
 * <p>
 * 
 */
public abstract class EngineObject implements IEngineObject, Cloneable
{
  /**
   * Default value for the user limit.
   */
  public static final int DEFAULT_USER_LIMIT = 128;

  /**
   * Returns the number of user objects for a given engine instance.
   * 
   * @param engine
   *    The engine instance to query
   * @return
   *    The number of user objects
   * @throws IllegalStateException
   *    If {@code engine} was previously disposed of
   * @throws NullPointerException
   *    If {@code engine} is null
   */
  public static int getUserCount(Engine engine) throws NullPointerException, IllegalStateException
  {
    // Checked explicitly for a clear message; a disposed engine is reported by getNativeReference
    // as IllegalStateException.
    if (engine == null)
    {
      throw new NullPointerException("invalid engine: null is not allowed");
    }

    UInt32 tmpCount = new UInt32();

    // This type property is scoped to one engine, unlike the Engine-level counters that are
    // queried with reference 0.
    Library.getTypeProperty(engine.getNativeReference(), VO_ENGINE_T.VO_EngineObject.getValue(), VO_ENGINEOBJECT_TPROP.VO_USER_OBJ_COUNT.getValue(), new Pointer(tmpCount));

    // The unsigned count is narrowed to int; values above 2^31-1 would turn negative.
    return (int)tmpCount.get();
  }

  /**
   * Returns the maximum number of user objects for a given engine instance.
   * 
   * @param engine
   *    The engine instance to query
   * @return
   *    The user limit
   * @throws IllegalStateException
   *    If {@code engine} was previously disposed of
   * @throws NullPointerException
   *    If {@code engine} is null
   */
  public static int getUserLimit(Engine engine) throws NullPointerException, IllegalStateException
  {
    if (engine == null)
    {
      throw new NullPointerException("invalid engine: null is not allowed");
    }

    UInt32 tmpLimit = new UInt32();

    Library.getTypeProperty(engine.getNativeReference(), VO_ENGINE_T.VO_EngineObject.getValue(), VO_ENGINEOBJECT_TPROP.VO_USER_OBJ_LIMIT.getValue(), new Pointer(tmpLimit));

    return (int)tmpLimit.get();
  }

  /**
   * Loads an object from a file.
   * The type of the object loaded is determined on the fly.
   * 
   * @param engine
   *    The engine with which to create the object
   * @param fileName
   *    The name of the file from which the object will be loaded
   * @return
   *    The new object
   * @throws IllegalArgumentException 
   *    If file name is an empty string
   * @throws IllegalStateException 
   *    If engine was previously disposed of
   * @throws IOFailureException
   *    On I/O failure, a refined I/O exception is thrown for convenience (see below)
   * @throws LimitExceededException
   *    If user limit is exceeded
   * @throws NoSuchTypeException
   *    If the type of the object is not defined
   * @throws NoSuchFileException
   *    If given file not found
   * @throws NullPointerException
   *    If either engine or file name is null
   * @throws OutOfMemoryException
   *    If system runs out of memory
   * @throws PrematureEndOfDataException
   *    If no or insufficient data to load the object
   */
  public final static EngineObject load(Engine engine, String fileName) throws NullPointerException,
                                                                               IllegalArgumentException,
                                                                               IllegalStateException,
                                                                               PrematureEndOfDataException,
                                                                               IOFailureException,
                                                                               LimitExceededException,
                                                                               OutOfMemoryException,
                                                                               NoSuchFileException,
                                                                               NoSuchTypeException
  {
    // Checks run in this order: null engine, null path, empty path. Engine disposal is then
    // detected by getNativeReference.
    if (engine == null)
    {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }
    if (fileName == null)
    {
      throw new NullPointerException("invalid path: null is not allowed");
    }
    if (fileName.length() == 0)
    {
      throw new IllegalArgumentException("invalid path: empty string is not allowed");
    }
    
    long tmpEngineReference = engine.getNativeReference(); // Get the engine native reference (check that engine is not disposed at the same time)
    long tmpObjectReference = Library.loadObject(engine.getNativeReference(), fileName, null);
    // The native type id of the loaded object selects which Java wrapper class the factory builds.
    long tmpObjectType = Library.getType(tmpEngineReference, tmpObjectReference);
    // The caller owns the returned object and must dispose it.
    return EngineObjectFactory.create(engine, tmpObjectType, tmpObjectReference);
  }

  /**
   * Loads an object from a file.
   * The type of the object loaded is determined on the fly.
   * 
   * @param engine
   *    The engine with which to create the object
   * @param fileName
   *    The name of the file from which the object will be loaded
   * @param subType
   *    The sub type of the file 
   * @return
   *    The new object
   * @throws IllegalArgumentException 
   *    If file name is an empty string
   * @throws IllegalStateException 
   *    If engine was previously disposed of
   * @throws IOFailureException
   *    On I/O failure, a refined I/O exception is thrown for convenience (see below)
   * @throws LimitExceededException
   *    If user limit is exceeded
   * @throws NoSuchTypeException
   *    If the type of the object is not defined
   * @throws NoSuchFileException
   *    If given file not found
   * @throws NullPointerException
   *    If either engine or file name is null
   * @throws OutOfMemoryException
   *    If system runs out of memory
   * @throws PrematureEndOfDataException
   *    If no or insufficient data to load the object
   */
  public final static EngineObject load(Engine engine, String fileName, String subType) throws NullPointerException,
                                                                                               IllegalArgumentException,
                                                                                               IllegalStateException,
                                                                                               PrematureEndOfDataException,
                                                                                               IOFailureException,
                                                                                               LimitExceededException,
                                                                                               OutOfMemoryException,
                                                                                               NoSuchFileException,
                                                                                               NoSuchTypeException
  {
    if (engine == null)
    {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }
    if (fileName == null)
    {
      throw new NullPointerException("invalid path: null is not allowed");
    }
    if (fileName.length() == 0)
    {
      throw new IllegalArgumentException("invalid path: empty string is not allowed");
    }
    
    long tmpEngineReference = engine.getNativeReference(); // Get the engine native reference (check that engine is not disposed at the same time)
    // subType is passed through unchecked; null behaves exactly like the two-argument load.
    long tmpObjectReference = Library.loadObject(engine.getNativeReference(), fileName, subType);
    long tmpObjectType = Library.getType(tmpEngineReference, tmpObjectReference);
    return EngineObjectFactory.create(engine, tmpObjectType, tmpObjectReference);
    
  }
  
  /**
   * Loads an engine object from a readable byte channel.
   * The type of the object loaded is determined on the fly.
   * 
   * @param engine
   *    The engine with which to create the object.
   * @param channel
   *    The readable byte channel.
   * @return The new object.
   * @throws NullPointerException
   *    If either {@code engine} or {@code channel} is null
   * @throws IllegalStateException
   *    If {@code engine} was previously disposed of
   * @throws LimitExceededException
   *    If user limit is exceeded.
   * @throws PrematureEndOfDataException
   *    If no or insufficient data to load the object.
   * @throws OutOfMemoryException
   *    If system runs out of memory
   */
  public final static EngineObject load(Engine engine, ReadableByteChannel channel) throws NullPointerException, IllegalStateException, PrematureEndOfDataException, IOFailureException,
          LimitExceededException, OutOfMemoryException
  {
    if (engine == null)
    {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }

    if (channel == null)
    {
      throw new NullPointerException("invalid channel: null is not allowed");
    }

    long tmpEngineReference = engine.getNativeReference();	// Get the engine native reference (check that engine is not disposed at the same time)
    // There are no path checks on this route; read failures surface from the native call as the
    // declared exceptions.
    long tmpObjectReference = Library.loadObject(tmpEngineReference, channel);
    long tmpObjectType = Library.getType(tmpEngineReference, tmpObjectReference);
    
    return EngineObjectFactory.create(engine, tmpObjectType, tmpObjectReference);
  }
  
  /**
   * Reset the maximum number of user objects.
   * 
   * @param engine
   *    The engine instance on which to reset the user limit
   * @throws IllegalStateException
   *    If {@code engine} was previously disposed of
   * @throws NullPointerException
   *    If {@code engine} is null
   */
  public static void resetUserLimit(Engine engine) throws NullPointerException, IllegalStateException
  {
    if (engine == null)
    {
      throw new NullPointerException("invalid engine: null is not allowed");
    }
    
    // A null pointer means reset to the default, not a limit of zero.
    Library.setTypeProperty(engine.getNativeReference(), VO_ENGINE_T.VO_EngineObject.getValue(), VO_ENGINEOBJECT_TPROP.VO_USER_OBJ_LIMIT.getValue(), Pointer.NULL);
  }

  /**
   * Sets the maximum number of user objects for a given engine instance.
   * 
   * @param engine
   *    The engine instance on which to set the user limit
   * @param limit
   *    New limit value (must not be negative)
   * @throws IllegalArgumentException 
   *    If limit is negative
   * @throws IllegalStateException
   *    If {@code engine} was previously disposed of
   * @throws NullPointerException
   *    If {@code engine} is null
   */
  public static void setUserLimit(Engine engine, int limit) throws NullPointerException, IllegalStateException, IllegalArgumentException
  {
    if (engine == null)
    {
      throw new NullPointerException("invalid engine: null is not allowed");
    }
    // The native limit is unsigned, so negative values are refused here.
    if (limit < 0)
    {
      throw new IllegalArgumentException("invalid limit: must be >= 0");
    }
    
    UInt32 tmpLimit = new UInt32();
    tmpLimit.set(limit);

    Library.setTypeProperty(engine.getNativeReference(), VO_ENGINE_T.VO_EngineObject.getValue(), VO_ENGINEOBJECT_TPROP.VO_USER_OBJ_LIMIT.getValue(), new Pointer(tmpLimit));
  }
    
  /**
   * Read once at class load. It decides whether unreachable or leaked states raise AssertionError
   * or are tolerated.
   */
  private final static boolean assertionsOff;

  static
  {
    if (EngineObject.class.desiredAssertionStatus() == false)
    {
      assertionsOff = true;
    }
    else
    {
      assertionsOff = false;
    }
    // Native services must be ready before any subclass reaches Library.
    ServiceInitializer.initialize();
  }

  /**
   * The Engine instance onto which this {@link com.myscript.engine.EngineObject} was created.
   */
  protected Engine engine; // Is set to null when disposed, check "isDisposed"

  /**
   * The C/C++ object native pointer for the wrapped object.
   */
  protected long reference; // Is set to zero when disposed, check "isDisposed"

  /**
   * Leaves reference at 0, so the object counts as disposed until a subclass assigns a native
   * reference.
   */
  EngineObject(Engine engine) throws NullPointerException
  {
    if (engine == null)
    {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }

    this.engine = engine;
    this.reference = 0;
  }

  /**
   * Zero is the disposed marker, so a live object cannot be built around it.
   */
  protected EngineObject(Engine engine, long reference) throws NullPointerException, IllegalArgumentException
  {
    if (engine == null)
    {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }
    if (reference == 0)
    {
      throw new IllegalArgumentException("invalid reference: null is not allowed");
    }

    this.engine = engine;
    this.reference = reference;
  }
  
  /**
   * Class name without its package; for example, com.myscript.engine.Recognizer gives
   * "Recognizer".
   */
  private final String friendlyName()
  {
    Class tmpClass = this.getClass();
    final String tmpFullName = tmpClass.getName();
    final String tmpPackageName = tmpClass.getPackage().getName();
    final String tmpFriendlyName = tmpFullName.substring(tmpPackageName.length() + 1, tmpFullName.length());
    return tmpFriendlyName;
  }

  /**
   * The returned wrapper shares the same native object through a new native reference rather than
   * a copy. Each wrapper must be disposed separately, and a limit failure comes from the native
   * side.
   */
  public final EngineObject acquire() throws IllegalStateException, LimitExceededException
  {
    checkDisposed();

    try
    {
      // Shallow copy is done
      EngineObject tmpEngineObject = (EngineObject)super.clone();
      
      // Engine object is acquired on the native side
      tmpEngineObject.reference = 0;
      tmpEngineObject.reference = Library.acquireObject(engine.getNativeReference(), reference);

      return tmpEngineObject;
    }
    catch (java.lang.CloneNotSupportedException e)
    {
      // Will never be reached
      if (assertionsOff == false)
      {
        // This class implements Cloneable, so this branch is unreachable; with assertions off it
        // returns null instead of throwing.
        throw new AssertionError();
      }
      else 
      {
        return null;
      }
    }
    // LimitExceededException is thrown on native side
  }

  /**
   * Own fields are tested first, so the message uses friendlyName. The parent check uses toString,
   * which then prints "(DISPOSED)" because isDisposed counts a dead parent.
   */
  protected final void checkDisposed() throws IllegalStateException
  {
    if ((engine == null) || (reference == 0))
    {
      throw new IllegalStateException(new StringBuffer().append("invalid method invocation : this ").append(friendlyName()).append(" object has been disposed of").toString());
    }
    else if (engine.isDisposed())
    {
      throw new IllegalStateException(new StringBuffer().append("invalid method invocation : the parent Engine object of this ").append(toString()).append(" object has been disposed of").toString());
    }
  }

  /**
   * Deep copy on the native side. Native types that cannot copy raise InvalidOperationException,
   * reported as CloneNotSupportedException.
   */
  public final Object clone() throws IllegalStateException, CloneNotSupportedException
  {
    checkDisposed();

    // All engine object are cloneable by nature (shallow copy, then "acquire"),
    // but not all engine object can deep copy.

    // Shallow copy is done
    EngineObject tmpEngineObject = (EngineObject)super.clone();

    try
    {
      // Engine object is cloned on the native side
      tmpEngineObject.reference = 0;
      tmpEngineObject.reference = Library.cloneObject(engine.getNativeReference(), reference);

      return tmpEngineObject;
    }
    catch(InvalidOperationException e)
    {
      throw new CloneNotSupportedException();
    }
  }
  
  /**
   * Idempotent. It releases this wrapper's native reference, then clears both fields. If the
   * parent Engine was disposed first, isDisposed is already true and nothing is released.
   */
  public void dispose()
  {
    if (!isDisposed())
    {
      // Dispose engine object on the native side
      Library.releaseObject(engine.getNativeReference(), reference);

      // Clear "engine object side" references
      engine = null;
      reference = 0;
    }
  }
  
  /**
   * With assertions on, an undisposed object throws here and the dispose call below is never
   * reached.
   */
  protected void finalize()throws Throwable
  {
    if ((assertionsOff == false) && (isDisposed() == false))
    {
      throw new AssertionError("object should have been disposed manually");
    }

    dispose();
  }

  /**
   * Returns the number of (internal and user) references this {@link com.myscript.engine.EngineObject} has on other {@link com.myscript.engine.EngineObject} .
   * Certain {@link com.myscript.engine.EngineObject} instances require others (for instance a {@link com.myscript.engine.Recognizer} requires a
   * {@link com.myscript.engine.Grammar}). By this, {@code attach reference count} refers to the {@link com.myscript.engine.EngineObject} instances that are
   * required. This method returns the number of such {@link com.myscript.engine.EngineObject} instances.
   * 
   * @return
   *    Reference count
   * @throws IllegalStateException 
   *    If {@code this} was previously disposed of
   */
  public final int getAttachReferenceCount() throws IllegalStateException
  {
    // Counts references this object holds on other engine objects, not references held on it.
    checkDisposed();
 
    UInt32 tmpCount = new UInt32();

    Library.getProperty(engine.getNativeReference(), reference, VO_ENGINEOBJECT_PROP.VO_ATTACH_REFERENCE_COUNT.getValue(), new Pointer(tmpCount));

    return (int)tmpCount.get();
  }

  /**
   * Returns the {@link com.myscript.engine.Engine} instance with which this {@link com.myscript.engine.EngineObject} was created.
   * 
   * @return
   *    The {@link com.myscript.engine.Engine} instance with which this {@link com.myscript.engine.EngineObject} was created
   * @throws IllegalStateException 
   *    If {@code this} was previously disposed of
   */
  public final Engine getEngine() throws IllegalStateException
  {
    checkDisposed();

    return engine;
  }

  /**
   * Returns the memory usage of this {@link com.myscript.engine.EngineObject} .
   * 
   * @return
   *    Memory usage
   * @throws InvalidOperationException 
   *    If the associated library does not implement the VO_MEMORY_USAGE property
   * @throws IllegalStateException 
   *    If {@code this} was previously disposed of
   */
  public final int getMemoryUsage() throws IllegalStateException, InvalidOperationException
  {
    checkDisposed();

    OpaquePointer tmpUsage = new OpaquePointer();

    Library.getProperty(engine.getNativeReference(), reference, VO_ENGINEOBJECT_PROP.VO_MEMORY_USAGE.getValue(), new Pointer(tmpUsage));

    // The pointer-sized usage value is narrowed to int, so usage above 2^31-1 bytes would come out
    // negative.
    return (int)tmpUsage.get(); 
  }

  public final long getNativeReference() throws IllegalStateException
  {
    checkDisposed();

    return reference;
  }

  /**
   * Returns the number of references available through this {@link com.myscript.engine.EngineObject} for the user.
   * "Engine object side" references are not counted.
   * 
   * @return
   *    Reference count
   * @throws IllegalStateException 
   *    If {@code this} was previously disposed of
   */
  public final int getUserReferenceCount() throws IllegalStateException
  {
    checkDisposed();

    UInt32 tmpReferenceCount = new UInt32();

    Library.getProperty(engine.getNativeReference(), reference, VO_ENGINEOBJECT_PROP.VO_USER_REFERENCE_COUNT.getValue(), new Pointer(tmpReferenceCount));

    return (int)tmpReferenceCount.get();
  }

  /**
   * Returns {@code boolean} {@code true } on engine object disposed, else
   * returns {@code boolean} {@code false }.
   */
  public final boolean isDisposed()
  {
    // Also true once the parent Engine is disposed, even if this object's own dispose was never
    // called.
    return (engine == null) || (reference == 0) || engine.isDisposed();
  }

  /**
   * Tests whether or not this {@link com.myscript.engine.EngineObject} is the same as a given object.
   * 
   * @param anObject
   *    The object to compare {@code this} with
   * @return
   *    Result of the test: {@code true} if the objects are the same, {@code false} otherwise
   */
  public final boolean isSame(EngineObject anObject) throws IllegalStateException
  {
    checkDisposed();

    // Identity shortcut that needs no native call.
    if (this == anObject)
    {
      return true;
    }
    else if((anObject == null) || (engine != anObject.getEngine()))
    {
      return false;
    }
    else
    {
      // anObject.getNativeReference throws IllegalStateException if anObject is disposed.
      return Library.isSame(engine.getNativeReference(), reference, anObject.getNativeReference());
    }
  }

  /**
   * Stores this {@link com.myscript.engine.EngineObject} to a file with default file options.
   * 
   * @param fileName
   *    Path name of the file
   * @throws IOFailureException
   *    On I/O failure
   * @throws IllegalStateException 
   *    If {@code this} was previously disposed of
   * @throws IllegalArgumentException 
   *    If file name is an empty string
   * @throws NullPointerException
   *    If file name is null
   */
  public final void store(String fileName) throws IllegalStateException, NullPointerException, IllegalArgumentException, IOFailureException
  {
    // Path checks come before the disposal check in getEngine, so a null path raises
    // NullPointerException even on a disposed object.
    if (fileName == null)
    {
      throw new NullPointerException("invalid path: null is not allowed");
    }
    if (fileName.length() == 0)
    {
      throw new IllegalArgumentException("invalid path: empty string is not allowed");
    }
    
    Library.storeObject(getEngine().getNativeReference(), getNativeReference(), fileName, null);
  }
  
  /**
   * Stores this {@link com.myscript.engine.EngineObject} to a file with specific file options.
   * 
   * @param fileName
   *    Path name of the file
   * @param fileOptions
   *    Options for file saving
   * @throws IOFailureException
   *    On I/O failure
   * @throws IllegalStateException 
   *    If {@code this} was previously disposed of
   * @throws IllegalArgumentException 
   *    If file name is an empty string
   * @throws NullPointerException
   *    If file name is null
   */
  public final void store(String fileName, String fileOptions) throws IllegalStateException, NullPointerException, IllegalArgumentException, IOFailureException
  {
    if (fileName == null)
    {
      throw new NullPointerException("invalid path: null is not allowed");
    }
    if (fileName.length() == 0)
    {
      throw new IllegalArgumentException("invalid path: empty string is not allowed");
    }
    
    // A null fileOptions makes the same native call as store(fileName).
    Library.storeObject(getEngine().getNativeReference(), getNativeReference(), fileName, fileOptions);
  }

  /**
   * Stores this {@link com.myscript.engine.EngineObject} to a writable byte channel.
   * 
   * @param channel
   *      The writable byte channel.
   * @throws NullPointerException
   *       If {@code channel} is null.
   * @throws IllegalStateException
   *       If Engine was previously disposed of
   * @throws IOFailureException
   *       On I/O failure
   */
  public final void store(WritableByteChannel channel) throws IllegalStateException, NullPointerException, IOFailureException
  {
    // The disposal check happens afterwards, inside getEngine and getNativeReference.
    if (channel == null)
    {
      throw new NullPointerException("invalid channel: null is not allowed");
    }

    Library.storeObject(getEngine().getNativeReference(), getNativeReference(), channel);
  }

  public String toString()
  {
    String tmpProxyString;

    // Try to use IToString method if it is available (224 is its interface type)
    if((isDisposed() == false) && Library.doesImplement(engine.getNativeReference(), Library.getType(engine.getNativeReference(), reference), 224))
    {
      // A helper engine object is created per call and disposed right after use.
      ToStringHelper tmpToStringHelper = ToStringHelper.create(getEngine());
      tmpProxyString = tmpToStringHelper.toString(this);
      tmpToStringHelper.dispose();
    }
    else
    {
      String tmpClassName = this.getClass().getName();
      final String tmpPackageName = this.getClass().getPackage().getName();

      // friendly name to facilitate comparisons between log messages
      tmpClassName = tmpClassName.substring(tmpPackageName.length() + 1, tmpClassName.length());

      StringBuffer tmpProxyStringBuilder = new StringBuffer(tmpClassName.length() + 17);

      tmpProxyStringBuilder.append(tmpClassName);
      // Re-checked because the first test may have failed only for the interface check while the
      // object is still live.
      if(isDisposed())
      {
        tmpProxyStringBuilder.append("(DISPOSED)");
      }
      else
      {
        // For example, engine 1a and object 2f give "Recognizer(1a,2f)".
        tmpProxyStringBuilder.append('(').append(Long.toHexString(engine.getNativeReference())).append(',').append(Long.toHexString(reference)).append(')');
      }
      tmpProxyString = tmpProxyStringBuilder.toString();
    }

    return tmpProxyString;
  }
}
