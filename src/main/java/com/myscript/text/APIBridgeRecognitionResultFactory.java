/*
 * Gives public code a static way to wrap an engine and a native job result handle in a new
 * RecognitionResult.
 */
package com.myscript.text;

import com.myscript.engine.Engine;

public final class APIBridgeRecognitionResultFactory
{
  public static final RecognitionResult newRecognitionResult(Engine engine, long jobResult)
  {
    return new RecognitionResult(engine, jobResult);
  }
}
