/*
 * Empty callbacks for recognition events, with each success callback paired with a Failed variant
 * that carries an exception built from the engine's last native error. Applications subclass it
 * and override only what they need, and NativeEventListenerStub forwards native notifications to
 * the registered instance.
 */
package com.myscript.im;

/**
 * Event listener interface.
 *
 * Has default implementation to allow applications to override only methods they need.
 */
public abstract class EventListener
{
  /**
   * NativeEventListenerStub passes its recognitionGeneration and stringUnitCount arguments as
   * itemIndex and index.
   */
  public void onAddString(int itemIndex, int index)
  {
  }

  public void onAddStringFailed(int itemIndex, int index, RuntimeException reason)
  {
  }

  /**
   * The stub passes its strokeCount and meanPageId arguments as itemIndex and index.
   */
  public void onAddStroke(int itemIndex, int index)
  {
  }

  public void onAddStrokeFailed(int itemIndex, int index, RuntimeException reason)
  {
  }

  public void onCancel()
  {
  }

  public void onCancelFailed(RuntimeException reason)
  {
  }

  public void onCommit()
  {
  }

  public void onCommitFailed(RuntimeException reason)
  {
  }

  /**
   * Receives the stub's status value unchanged as count.
   */
  public void onFlowSync(int count)
  {
  }

  public void onNewInputItem()
  {
  }

  public void onNewInputItemFailed(RuntimeException reason)
  {
  }

  public void onRecognitionEnd()
  {
  }

  public void onRecognitionFailed(RuntimeException reason)
  {
  }

  public void onRecognitionProgress(int recognizedStrokeCount,
    int unrecognizedStrokeCount)
  {
  }

  public void onRecognitionStart(int recognizedStrokeCount,
    int unrecognizedStrokeCount, int modifiedStrokeCount)
  {
  }

  /**
   * The stub destroys this language right after the call returns, so it must not be kept.
   */
  public void onSetMode(Language language, String modeName)
  {
  }

  public void onSetModeFailed(Language language, String modeName, RuntimeException reason)
  {
  }

  /**
   * scalingFactor receives the stub's refSize argument.
   */
  public void onSetPositionAndScaleIndicator(float x, float y, float scalingFactor)
  {
  }

  public void onSetPositionAndScaleIndicatorFailed(float x, float y,
    float scalingFactor, RuntimeException reason)
  {
  }

  /**
   * dictionary is null when the native handle was zero; otherwise it is destroyed once this
   * returns.
   */
  public void onSetUserDictionary(Dictionary dictionary)
  {
  }

  public void onSetUserDictionaryFailed(Dictionary dictionary, RuntimeException reason)
  {
  }
}
