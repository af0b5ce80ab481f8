/*
 * Converts this package's engine and recognition result into objects of the com.myscript engine
 * and text APIs by asking the native library for the underlying pointer; a zero pointer raises
 * RuntimeException.
 */
package com.myscript.im;

import com.myscript.engine.APIBridgeEngineFactory;
import com.myscript.text.APIBridgeRecognitionResultFactory;
import com.myscript.text.RecognitionResult;

public final class APIBridge
{
  public final static com.myscript.engine.Engine getMyScriptEngine(Engine engine)
  {
    long nativeEngine = NativeLibrary.getMyScriptEngine(engine.handle);
    if (nativeEngine == 0)
      throw new RuntimeException("failed to retrieve underlying engine from native side");
    return APIBridgeEngineFactory.newEngine(nativeEngine);
  }

  /**
   * The given engine only goes to the factory; the native lookup uses the result's own engine
   * handle.
   */
  public final static RecognitionResult getMyScriptTextResult(
    com.myscript.engine.Engine myScriptEngine, Result result)
  {
    long nativeRecognitionResult =
      NativeLibrary.getMyScriptTextResult(result.engine.handle, result.handle);
    if (nativeRecognitionResult == 0)
      throw new RuntimeException("failed to retrieve underlying recognition result from native side");
    return APIBridgeRecognitionResultFactory.newRecognitionResult(
      myScriptEngine, nativeRecognitionResult);
  }
}
