package com.myscript.engine;

/**
 * 
 * This class is an helper to instantiate an {@link com.myscript.engine.Engine} from a bridge API.
 * <p>
 * 
 * Bridge API will usually provide you a reference to their internal {@code MyScriptEngine}, whose role is to encapsulate the {@code Engine Context}.
 * This simple API provides you the required static method to create an {@link com.myscript.engine.Engine} instance from the "internal" {@code MyScriptEngine}.
 * Engine instance is now usable to manipulate engine objects such as interpreters or recognizers.
 * 
 * <h2>Example</h2>
 * <p>
 * Let's imagine that a bridge API allows you to retrieve its internal {@code MyScriptEngine} instance if you call {@code MyScriptEngine.getMyScriptEngine()}
 * <blockquote>
 * 
 * <pre>
 * 
 * MyScriptEngine myScriptEngine = MyScriptEngine.getMyScriptEngine();
 * 
 * // Convert the bridge API engine to MyScript SDK Engine instance
 * Engine engine = APIBridgeEngineFactory.newEngine(myScriptEngine.getReference());
 * 
 * </pre>
 * 
 * </blockquote>
 */
public class APIBridgeEngineFactory
{
  /**
   * Create MyScript SDK Engine instance from a reference created by a bridge SDK Engine instance.
   * 
   * @param reference
   *  Long C reference created by bridge API SDK  
   * @return
   *    Engine instance
   */
  public static final Engine newEngine(long reference)
  {
    // The reference is wrapped as is, with no zero check and no native call. A zero reference
    // gives an Engine that already reports itself disposed. Disposing or finalizing the result
    // destroys the native engine behind the bridge.
    return new Engine(reference);
  }
}
