/*
 * Wraps a native engine library behind static Java methods that take raw engine, object, type and
 * interface handles as numbers. Most methods follow one pattern: optional assertions on the
 * handles, a call to a private native vo* method, then a check of its sentinel result (0, -1 or
 * false) that routes to getError. getError reads the engine's error code and throws the exception
 * ExceptionFactory builds from it. The native library must be loaded first, so the static
 * initializer loads it through PrivilegedLoad before reading SIZE_OF_POINTER. The
 * pointer-returning invoke path uses that value to pick a 4- or 8-byte native call.
 */
package com.myscript.internal.engine;

import com.myscript.engine.Engine;
import com.myscript.engine.IEngineObject;
import com.myscript.engine.IOFailureException;
import com.myscript.engine.InvalidCertificateException;
import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.InvalidVersionException;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.NoSuchTypeException;
import com.myscript.engine.NotCompiledException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.engine.PrematureEndOfDataException;
import com.myscript.engine.ReadOnlyPropertyException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;

public final class Library
{
  /* Invalid reference */
  public static final int INVALID_REFERENCE = 0xFFFFFFFF;
  /* The size of a pointer */
  public static final int SIZE_OF_POINTER;

  /**
   * Private and empty, so the class is used only through its static members.
   */
  private Library()
  {
  }

  public static final boolean IsAuthorized(long engine, int type, int feature)
  {
    // Unlike the other wrappers, the native result is returned as is, with no assertion on the
    // handle and no error check.
    return voIsAuthorized(engine, type, feature);
  }

  public static final long acquireObject(long engine, long object) throws NoSuchEngineException, NoSuchObjectException, LimitExceededException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert object != 0L : "invalid object: null is not allowed";
    // A 0 address signals failure; getError(engine) then always throws, so 0 is never returned to
    // the caller.
    long addr = voAcquireObject(engine, object);
    if (addr == 0L)
      getError(engine);
    return addr;
  }

  public static final void checkEngine(Engine engine, IEngineObject child)
  {
    // Compares engines by identity, not equals; a child whose getEngine returns a different Engine
    // instance raises InvalidObjectException.
    if (engine != child.getEngine())
      throw new InvalidObjectException("invalid object: parent engine mismatch");
  }

  public static final void checkEngine(IEngineObject parent, IEngineObject child)
  {
    // Same identity check, but the engine is taken from both objects.
    if (parent.getEngine() != child.getEngine())
      throw new InvalidObjectException("invalid object: parent engine mismatch");
  }

  public static final void checkImplements(long engine, long object, int intf)
  {
    // Because the whole check sits inside an assert, getType and doesImplement run only when
    // assertions are enabled; otherwise this method has no effect. A failed check raises
    // AssertionError rather than an engine exception.
    assert doesImplement(engine, getType(engine, object), intf) : "invalid target: does not implement the interface";
  }

  public static final long cloneObject(long engine, long object) throws NoSuchEngineException, NoSuchObjectException, InvalidOperationException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert object != 0L : "invalid object: null is not allowed";
    // Same rule as acquireObject: 0 means failure and getError throws.
    long clone = voCloneObject(engine, object);
    if (clone == 0L)
      getError(engine);
    return clone;
  }

  public static final long createEngine(int version, byte[] certificate) throws InvalidVersionException, InvalidCertificateException
  {
    // No engine exists yet, so the error is read with a 0 handle; 0 is also passed as the options
    // value.
    long engine = voCreateEngine(version, certificate, 0L);
    if (engine == 0L)
      getError(0L);
    return engine;
  }

  public static final long createEngine(int version, byte[] certificate, Pointer options) throws InvalidVersionException, InvalidCertificateException, InvalidOptionException
  {
    // options must not be null, since getValue() is called on it directly; its native value is
    // passed as the options argument.
    long engine = voCreateEngine(version, certificate, options.getValue());
    if (engine == 0L)
      getError(0L);
    return engine;
  }

  public static final long createObject(long engine, int type) throws NoSuchEngineException, NoSuchTypeException, TypeNotConcreteException, NoSuchConstructorException, LimitExceededException, OutOfMemoryException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    // Returns the native handle; 0 means failure and leads to getError, which always throws.
    long object = voCreateObject(engine, type);;
    if (object == 0L)
      getError(engine);
    return object;
  }

  public static final long createObject(long engine, int type, Pointer parameters) throws NoSuchEngineException, NoSuchTypeException, TypeNotConcreteException, NoSuchConstructorException, LimitExceededException, OutOfMemoryException, InvalidSizeException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert parameters != null : "invalid initializer: null is not allowed";
    // The initializer is passed as the address from parameters.getValue(), with
    // parameters.getPointeeSize() as its byte size.
    long object = voCreateObjectEx(engine, type, parameters.getValue(), parameters.getPointeeSize());;
    if (object == 0L)
      getError(engine);
    return object;
  }

  public static final long createObject(long engine, int type, Pointer parameters, int parametersSize) throws NoSuchEngineException, NoSuchTypeException, TypeNotConcreteException, NoSuchConstructorException, LimitExceededException, OutOfMemoryException, InvalidSizeException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert parameters != null : "invalid initializer: null is not allowed";
    // Same as the overload above, but the caller supplies the size, widened from int to the long
    // the native call takes; it need not match the pointee size.
    long object = voCreateObjectEx(engine, type, parameters.getValue(), parametersSize);;
    if (object == 0L)
      getError(engine);
    return object;
  }

  static final void destroyCallbackStub(NativeCallback callback)
  {
    NativeCallback.Context context = callback.context;
    ByteBuffer contextBuffer = context.getByteBuffer();

    // The stub is identified to native code only through the callback's Context buffer, the same
    // buffer passed when the stub was created in initializeCallbackStub.
    voDestroyCallbackStub(contextBuffer);
  }

  public static final void destroyEngine(long engine) throws NoSuchEngineException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    // On failure the error is read with a 0 handle instead of the engine just passed.
    if (!voDestroyEngine(engine))
      getError(0L);
  }

  public static final boolean doesImplement(long engine, int type, int iface) throws NoSuchEngineException, NoSuchTypeException, NoSuchInterfaceException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    // The native result is tri-state: -1 is an error and throws, 1 is true, any other value is
    // false; for example 0 returns false without calling getError.
    int does = voImplements(engine, type, iface);
    if (does == -1)
      getError(engine);
    return (does == 1);
  }

  public static final void getError(long engine, boolean allowSuccess) throws NoSuchEngineException, RuntimeException
  {
    // When allowSuccess is true an exception is thrown even for a 0 error code; when false, a 0
    // code returns normally and any other code throws.
    int type = voGetError(engine);
    if (allowSuccess || (type != 0))
      throw ExceptionFactory.create(type);
  }

  public static final void getError(long engine) throws NoSuchEngineException, RuntimeException
  {
    // Always throws, so callers place it after a failed native call and rely on it never
    // returning. The overloads below differ only in the message and cause handed to
    // ExceptionFactory along with the code.
    int type = voGetError(engine);
    throw ExceptionFactory.create(type);
  }

  public static final void getError(long engine, Throwable cause) throws NoSuchEngineException, RuntimeException
  {
    int type = voGetError(engine);
    throw ExceptionFactory.create(type, cause);
  }

  public static final void getError(long engine, String message) throws NoSuchEngineException, RuntimeException
  {
    int type = voGetError(engine);
    throw ExceptionFactory.create(type, message);
  }

  public static final void getError(long engine, String message, Throwable cause) throws NoSuchEngineException, RuntimeException
  {
    int type = voGetError(engine);
    throw ExceptionFactory.create(type, message, cause);
  }

  public static final long getInterface(long engine, long object, int intf) throws NoSuchEngineException, NoSuchInterfaceException, InvalidOperationException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert object != 0L : "invalid object: 0 is not allowed";
    assert intf != 0 : "invalid interface id: 0 is not allowed";
    // object is used only for this assertion-only check; the native lookup below receives just the
    // engine and the interface id.
    checkImplements(engine, object, intf);
    long result = voGetInterface(engine, intf);;
    if (result == 0L)
      getError(engine);
    return result;
  }

  public static final long getInterface(long engine, int intf) throws NoSuchEngineException, NoSuchInterfaceException, InvalidOperationException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert intf != 0 : "invalid interface id: 0 is not allowed";
    // Looks the interface up on the engine alone; 0 means failure.
    long result = voGetInterface(engine, intf);;
    if (result == 0L)
      getError(engine);
    return result;
  }

  public static final void getProperty(long engine, long object, int property, Pointer value) throws NoSuchEngineException, NoSuchObjectException, NoSuchPropertyException
  {
    // value must be non-null; its address and pointee size tell the native call where to write the
    // property and how many bytes are available. No assertions guard the handles here.
    if (!voGetProperty(engine, object, property, value.getValue(), value.getPointeeSize()))
      getError(engine);
  }

  public static final int getType(long engine, long object) throws NoSuchEngineException, NoSuchObjectException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert object != 0L : "invalid object: null is not allowed";
    // -1 means failure, so a returned type id is never -1.
    int type = voGetType(engine, object);;
    if (type == -1)
      getError(engine);
    return type;
  }

  public static final void getTypeProperty(long engine, int type, int property, Pointer value) throws NoSuchEngineException, NoSuchTypeException, NoSuchPropertyException
  {
    // Same contract as getProperty, keyed by type instead of object.
    if (!voGetTypeProperty(engine, type, property, value.getValue(), value.getPointeeSize()))
      getError(engine);
  }

  static final long initializeCallbackStub(NativeCallback callback)
  {
    NativeCallback.Context context = callback.context;

    NativeFunctionCallInterface callInterface = callback.getCallInterface();
    // Offsets are applied before the buffers are taken, so the native stub receives the call
    // interface in its final layout.
    callInterface.applyOffsets();

    ByteBuffer callInterfaceBuffer, contextBuffer;
    contextBuffer = context.getByteBuffer();
    callInterfaceBuffer = callInterface.getByteBuffer();

    // The callback object is passed too, with the parameter count, type signature and size. The
    // returned address is 0 on failure, which NativeCallback.initialize checks.
    long address = voInitializeCallbackStub(callback, contextBuffer, callInterfaceBuffer, callInterface.count, callInterface.signature, callInterface.getSize());

    return address;
  }

  public static final boolean invokeBooleanInterfaceFunction(long engine, long object, int intf, ParameterList list)
  {
    // Every invoke*InterfaceFunction method applies the list's offsets first, then passes the list
    // with its count, signature and size; none of them reads the engine error afterwards.
    list.applyOffsets();
    return voInvokeBooleanInterfaceFunction(engine, object, intf, list, list.count, list.signature, list.getSize());
  }

  public static final byte invokeByteInterfaceFunction(long engine, long object, int intf, ParameterList list)
  {
    list.applyOffsets();
    return voInvokeByteInterfaceFunction(engine, object, intf, list, list.count, list.signature, list.getSize());
  }

  public static final double invokeDoubleInterfaceFunction(long engine, long object, int intf, ParameterList list)
  {
    list.applyOffsets();
    return voInvokeDoubleInterfaceFunction(engine, object, intf, list, list.count, list.signature, list.getSize());
  }

  public static final float invokeFloatInterfaceFunction(long engine, long object, int intf, ParameterList list)
  {
    list.applyOffsets();
    return voInvokeFloatInterfaceFunction(engine, object, intf, list, list.count, list.signature, list.getSize());
  }

  public static final int invokeIntInterfaceFunction(long engine, long object, int intf, ParameterList list)
  {
    list.applyOffsets();
    return voInvokeIntInterfaceFunction(engine, object, intf, list, list.count, list.signature, list.getSize());
  }

  public static final long invokeLongInterfaceFunction(long engine, long object, int intf, ParameterList list)
  {
    list.applyOffsets();
    return voInvokeLongInterfaceFunction(engine, object, intf, list, list.count, list.signature, list.getSize());
  }

  static final void invokeNativeFunction(long address, int nativeFuncIndex, NativeFunctionCallInterface callInterface)
  {
    // Same preparation as the interface calls, but the target is a raw function address and index
    // rather than an engine object and interface.
    callInterface.applyOffsets();
    voInvokeNativeFunction(address, nativeFuncIndex, callInterface, callInterface.count, callInterface.signature, callInterface.getSize());
  }

  public static final long invokePointerInterfaceFunction(long engine, long object, int intf, ParameterList list)
  {
    list.applyOffsets();
    // Picks the native call whose return width matches a native pointer: with 4-byte pointers the
    // int variant is used and its result widened to long, with 8-byte pointers the long variant.
    // Any other size throws AssertionError even with assertions disabled, since it is an explicit
    // throw.
    switch (SIZE_OF_POINTER)
    {
    default:
      throw new AssertionError("Unsupported architecture");
    case 4:
      return voInvokeIntInterfaceFunction(engine, object, intf, list, list.count, list.signature, list.getSize());
    case 8:
      return voInvokeLongInterfaceFunction(engine, object, intf, list, list.count, list.signature, list.getSize());
    }
  }

  public static final short invokeShortInterfaceFunction(long engine, long object, int intf, ParameterList list)
  {
    list.applyOffsets();
    return voInvokeShortInterfaceFunction(engine, object, intf, list, list.count, list.signature, list.getSize());
  }

  public static final void invokeVoidInterfaceFunction(long engine, long object, int intf, ParameterList list)
  {
    list.applyOffsets();
    voInvokeVoidInterfaceFunction(engine, object, intf, list, list.count, list.signature, list.getSize());
  }

  public static final boolean isCompatible(long engine, int type1, int type2) throws NoSuchEngineException, NoSuchTypeException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    // Same tri-state as doesImplement: -1 throws, 1 is true, otherwise false.
    int compatible = voIsCompatible(engine, type1, type2);
    if (compatible == -1)
      getError(engine);
    return (compatible == 1);
  }

  public static final boolean isSame(long engine, long object1, long object2) throws NoSuchEngineException, NoSuchObjectException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert object1 != 0L : "invalid object1: null is not allowed";
    assert object2 != 0L : "invalid object2: null is not allowed";
    // Tri-state comparison of two handles; 1 means both refer to the same object.
    int same = voIsSame(engine, object1, object2);
    if (same == -1)
      getError(engine);
    return (same == 1);
  }

  public static final long loadObject(long engine, ReadableByteChannel channel) throws NoSuchEngineException, PrematureEndOfDataException, IOFailureException, LimitExceededException, OutOfMemoryException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert channel != null : "invalid channel: null is not allowed";
    try
    {
      long object = voLoadObject(engine, channel);
      if (object == 0L)
        getError(engine);
      return object;
    }
    catch (Throwable throwable)
    {
      // Any throwable from the try lands here, including the exception getError raises for a 0
      // result, and is rethrown through getError with its message and itself as the cause.
      getError(engine, throwable.getMessage(), throwable);
    }
    // getError always throws, so this point is never reached; the return only satisfies the
    // compiler.
    assert false : "unreachable code";
    return 0L;
  }

  public static final long loadObject(long engine, String fileName, String buildFileName) throws NoSuchEngineException, PrematureEndOfDataException, IOFailureException, LimitExceededException, OutOfMemoryException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert fileName != null : "invalid fileName: null is not allowed";
    long object = 0L;
    try
    {
      // Only fileName is asserted non-null; buildFileName is passed as given.
      object = voLoadObjectFromFile(engine, fileName, buildFileName);
    }
    catch (Throwable throwable)
    {
      // A throwable from the native call is rethrown via getError, so the 0 check below sees only
      // a normal return.
      getError(engine, throwable.getMessage(), throwable);
    }
    // A 0 result without an exception is reported with the file's canonical path. If that path
    // cannot be resolved, the error is reported with the file name as given.
    if (object == 0L)
      try
      {
        getError(engine, "failed to load object from \"" + new File(fileName).getCanonicalPath() + "\"");
      }
      catch (IOException ioe)
      {
        getError(engine, "failed to load object from \"" + fileName + "\"", ioe);
      }
    // Reaching here means object is nonzero, since every 0 path above throws.
    return object;
  }

  public static final void releaseObject(long engine, long object) throws NoSuchEngineException, NoSuchObjectException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert object != 0L : "invalid object: null is not allowed";
    if (!voReleaseObject(engine, object))
      getError(engine);
  }

  public static final void setProperty(long engine, long object, int property, Pointer value) throws NoSuchEngineException, NoSuchObjectException, NoSuchPropertyException, ReadOnlyPropertyException, IllegalArgumentException
  {
    // A false result is turned into the exception matching the engine's error code.
    if (!voSetProperty(engine, object, property, value.getValue(), value.getPointeeSize()))
      getError(engine);
  }

  public static final void setTypeProperty(long engine, int type, int property, Pointer value) throws NoSuchEngineException, NoSuchTypeException, NoSuchPropertyException, ReadOnlyPropertyException, IllegalArgumentException
  {
    if (!voSetTypeProperty(engine, type, property, value.getValue(), value.getPointeeSize()))
      getError(engine);
  }

  public static final void storeObject(long engine, long object, String fileName, String buildFileName) throws NoSuchEngineException, NoSuchObjectException, NotCompiledException, IOFailureException, InvalidOptionException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert fileName != null : "invalid fileName: null is not allowed";
    boolean stored = false;
    try
    {
      // Unlike the channel overload, object is not asserted non-zero here.
      stored = voStoreObjectToFile(engine, object, fileName, buildFileName);
    }
    catch (Throwable throwable)
    {
      getError(engine, throwable.getMessage(), throwable);
    }
    // Reached only when the native call returned false. The message names the canonical path, and
    // if that cannot be resolved it names the file as given.
    if (!stored)
      try
      {
        getError(engine, "failed to store object to \"" + new File(fileName).getCanonicalPath() + "\"");
      }
      catch (IOException ioe)
      {
        getError(engine, "failed to store object to \"" + fileName + "\"", ioe);
      }
  }

  public static final void storeObject(long engine, long object, WritableByteChannel channel) throws NoSuchEngineException, NoSuchObjectException, NotCompiledException, IOFailureException, InvalidOptionException
  {
    assert engine != 0L : "invalid parent engine: null is not allowed";
    assert object != 0L : "invalid object: null is not allowed";
    assert channel != null : "invalid channel: null is not allowed";
    try
    {
      // A false result throws from getError inside the try; the catch below then reports it again
      // with that exception as the cause, as in loadObject.
      if (!voStoreObject(engine, object, channel))
        getError(engine);
    }
    catch (Throwable throwable)
    {
      getError(engine, throwable.getMessage(), throwable);
    }
  }

  private static final native long voAcquireObject(long engine, long object);

  private static final native long voCloneObject(long engine, long object);

  private static final native long voCreateEngine(int version, byte[] certificate, long options);

  private static final native long voCreateObject(long engine, int type);

  private static final native long voCreateObjectEx(long engine, int type, long parameters, long parametersSize);

  private static final native void voDestroyCallbackStub(ByteBuffer context);

  private static final native boolean voDestroyEngine(long engine);

  /**
   * Package-private natives such as this one, voNewDirectByteBuffer and voTypeToServiceName are
   * called directly by other classes, with no error check in this class.
   */
  static final native long voGetDirectBufferAddress(ByteBuffer directBuffer);

  private static final native int voGetError(long engine);

  private static final native long voGetInterface(long engine, int intf);

  private static final native boolean voGetProperty(long engine, long object, int property, long value, long valueSize);

  private static final native int voGetType(long engine, long object);

  private static final native boolean voGetTypeProperty(long engine, int type, int property, long value, long valueSize);

  private static final native int voImplements(long engine, int type, int intf);

  private static final native long voInitializeCallbackStub(NativeCallback callback, ByteBuffer context, ByteBuffer callInterface, int parameterCount, int[] types, int typesSize);

  private static final native boolean voInvokeBooleanInterfaceFunction(long engine, long object, int intf, ParameterList list, int paramCount, int[] paramTypes, int paramSize);

  private static final native byte voInvokeByteInterfaceFunction(long engine, long object, int intf, ParameterList list, int paramCount, int[] paramTypes, int paramSize);

  private static final native double voInvokeDoubleInterfaceFunction(long engine, long object, int intf, ParameterList list, int paramCount, int[] paramTypes, int paramSize);

  private static final native float voInvokeFloatInterfaceFunction(long engine, long object, int intf, ParameterList list, int paramCount, int[] paramTypes, int paramSize);

  private static final native int voInvokeIntInterfaceFunction(long engine, long object, int intf, ParameterList list, int paramCount, int[] paramTypes, int paramSize);

  private static final native long voInvokeLongInterfaceFunction(long engine, long object, int intf, ParameterList list, int paramCount, int[] paramTypes, int paramSize);

  private static final native void voInvokeNativeFunction(long address, int nativeFuncIndex, NativeFunctionCallInterface callInterface, int paramCount, int[] paramTypes, int paramSize);

  private static final native short voInvokeShortInterfaceFunction(long engine, long object, int intf, ParameterList list, int paramCount, int[] paramTypes, int paramSize);

  private static final native void voInvokeVoidInterfaceFunction(long engine, long object, int intf, ParameterList list, int paramCount, int[] paramTypes, int paramSize);

  private static final native boolean voIsAuthorized(long engine, int type, int feature);

  private static final native int voIsCompatible(long engine, int type1, int type2);

  private static final native int voIsSame(long engine, long object1, long object2);

  /**
   * Declared to throw Throwable so native code can raise any exception; the loadObject wrappers
   * catch it.
   */
  private static final native long voLoadObject(long engine, ReadableByteChannel channel) throws Throwable;

  private static final native long voLoadObjectFromFile(long engine, String fileName, String buildFileName) throws Throwable;

  static final native ByteBuffer voNewDirectByteBuffer(long address, long capacity);

  public static final native String voNewStringUTF(long address);

  private static final native boolean voReleaseObject(long engine, long object);

  private static final native boolean voSetProperty(long engine, long object, int property, long value, long valueSize);

  private static final native boolean voSetTypeProperty(long engine, int type, int property, long value, long valueSize);

  /**
   * Called once, with index 0, to set SIZE_OF_POINTER.
   */
  private static final native int voSizeOf(int index);

  private static final native boolean voStoreObject(long engine, long object, WritableByteChannel channel) throws Throwable;

  private static final native boolean voStoreObjectToFile(long engine, long object, String fileName, String buildFileName) throws Throwable;

  static final native String voTypeToServiceName(long engine, int type);

  static
  {
    // The native library is loaded first, inside doPrivileged; voSizeOf on the next line is native
    // and can only be linked after that load, so the order matters.
    AccessController.doPrivileged(new PrivilegedLoad(), AccessController.getContext());
    SIZE_OF_POINTER = voSizeOf(0);
  }

  /**
   * Raw PrivilegedAction whose run returns null, since its only effect is loading the library.
   */
  private static final class PrivilegedLoad implements PrivilegedAction
  {
    public final Object run()
    {
      // The library can be overridden with the system property com.myscript.engine.library; when
      // it is unset a default base name is used.
      String libraryName = System.getProperty("com.myscript.engine.library", "MyScriptEngine");
      File library = new File(libraryName);
      // An absolute path is loaded as an exact file with System.load; any other value is treated
      // as a name that System.loadLibrary maps to the platform file name and searches on
      // java.library.path. For example, a relative "lib/x.so" goes to loadLibrary, not load.
      if (library.isAbsolute())
        System.load(library.toString());
      else
        System.loadLibrary(libraryName);
      return null;
    }
  }
}
