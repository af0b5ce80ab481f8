/*
 * Wraps a native JSON value that the engine holds as a long reference. Static factories and parse
 * ask the invoker to build a native value, then wrap the returned reference with its engine.
 * Accessors and mutators pass this object back to the same shared invoker, which reads or edits
 * the native value. Child values reached through arrays or objects come back as fresh Json
 * wrappers around the references the invoker returns.
 */
package com.myscript.json;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidOperationException;
import com.myscript.internal.engine.ServiceInitializer;
import com.myscript.internal.engine.TypeSafeEnum;
import com.myscript.internal.json.IJsonInvoker;

public class Json extends EngineObject
{
  static
  {
    // Runs before the invoker field below is initialized, because static initializers execute in
    // textual order, so services are set up before any invoker exists.
    ServiceInitializer.initialize();
  }

  /**
   * One invoker instance is shared by every Json object and makes all its native calls.
   */
  private static final IJsonInvoker iJsonInvoker = new IJsonInvoker();
  static Class jsonTypeClass;

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
    }
  }

  /**
   * Package-private, so code outside this package gets instances through the static factories or
   * from other Json methods.
   */
  Json(Engine engine, long reference)
  {
    super(engine, reference);
  }

  public static final Json createArray(Engine engine)
  {
    return new Json(engine, iJsonInvoker.createArray(engine));
  }

  public static final Json createBoolean(Engine engine, boolean value)
  {
    return new Json(engine, iJsonInvoker.createBoolean(engine, value));
  }

  public static final Json createInteger(Engine engine, long value)
  {
    return new Json(engine, iJsonInvoker.createInteger(engine, value));
  }

  public static final Json createNull(Engine engine)
  {
    return new Json(engine, iJsonInvoker.createNull(engine));
  }

  public static final Json createNumber(Engine engine, double value)
  {
    return new Json(engine, iJsonInvoker.createNumber(engine, value));
  }

  public static final Json createObject(Engine engine)
  {
    return new Json(engine, iJsonInvoker.createObject(engine));
  }

  public static final Json createString(Engine engine, String value)
  {
    return new Json(engine, iJsonInvoker.createString(engine, value));
  }

  public static final Json createStringFromTimestamp(Engine engine, long timestamp)
  {
    return new Json(engine, iJsonInvoker.createStringFromTimestamp(engine, timestamp));
  }

  public static final Json parse(Engine engine, String text)
  {
    return new Json(engine, iJsonInvoker.parse(engine, text));
  }

  public int getArrayLength()
    throws InvalidOperationException
  {
    return iJsonInvoker.getArrayLength(this);
  }

  public Json getArrayValueAt(int index)
    throws InvalidOperationException, IndexOutOfBoundsException
  {
    // Each call wraps the element's reference in a new Json, so two calls for the same index give
    // distinct wrapper objects.
    return new Json(getEngine(), iJsonInvoker.getArrayValueAt(this, index));
  }

  public boolean getBooleanValue()
    throws InvalidOperationException
  {
    return iJsonInvoker.getBooleanValue(this);
  }

  public long getIntegerValue()
    throws InvalidOperationException
  {
    return iJsonInvoker.getIntegerValue(this);
  }

  public double getNumberValue()
    throws InvalidOperationException
  {
    return iJsonInvoker.getNumberValue(this);
  }

  public JsonObjectIterator getObjectEntries()
    throws InvalidOperationException
  {
    return new JsonObjectIterator(getEngine(), iJsonInvoker.getObjectEntries(this));
  }

  public Json getObjectEntryValue(String key)
    throws InvalidOperationException
  {
    long entryValue = iJsonInvoker.getObjectEntryValue(this, key);
    // A zero reference from the invoker yields null instead of a wrapper, so callers must check
    // the result for null.
    return entryValue == 0L ? null : new Json(getEngine(), entryValue);
  }

  public String getStringValue()
    throws InvalidOperationException
  {
    return iJsonInvoker.getStringValue(this);
  }

  public long getStringValueAsTimestamp()
    throws InvalidOperationException, IllegalStateException
  {
    return iJsonInvoker.getStringValueAsTimestamp(this);
  }

  public final JsonType getType()
  {
    // Lazily resolve and cache the class object
    Object typeClass = jsonTypeClass;
    // Loads JsonType once and caches it, then maps the native type value to a constant by taking
    // element 0 of the array that TypeSafeEnum.valueOf returns.
    if (typeClass == null)
    {
      typeClass = loadClass("com.myscript.json.JsonType");
      jsonTypeClass = (Class)typeClass;
    }

    return (JsonType)(TypeSafeEnum.valueOf((Class)typeClass, iJsonInvoker.getType(this))[0]);
  }

  public void insertArrayValueAt(int index, Json json)
    throws InvalidOperationException
  {
    iJsonInvoker.insertArrayValueAt(this, index, json);
  }

  public void putObjectEntry(String key, Json json)
    throws InvalidOperationException
  {
    iJsonInvoker.putObjectEntry(this, key, json);
  }

  public void removeArrayValueAt(int index)
    throws InvalidOperationException, IndexOutOfBoundsException
  {
    iJsonInvoker.removeArrayValueAt(this, index);
  }

  public void removeObjectEntry(String key)
    throws InvalidOperationException
  {
    iJsonInvoker.removeObjectEntry(this, key);
  }
}
