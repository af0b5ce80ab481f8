/*
 * Relays notifications from the native recognizer to the EventListener set through
 * setEventListener. init asks the native library to set up the callback and is skipped when
 * callback is already nonzero, while destroy releases it only when callback is nonzero; finalize
 * calls destroy. Each handler reads the listener under the lock, then calls it outside the lock.
 * The succeeded flag picks the success or Failed callback, and failures carry an exception fetched
 * from the recognizer's engine.
 */
package com.myscript.im;

class NativeEventListenerStub
{
  NativeEventListenerStub(Recognizer recognizer)
  {
    this.recognizer = recognizer;
    eventListener = null;
    callback = 0;
    callbackUserParameter = 0;
  }

  /**
   * Skipping the native call when callback is zero keeps an uninitialised stub from touching
   * native state; synchronized so it cannot interleave with init.
   */
  synchronized void destroy()
  {
    if (callback != 0) NativeLibrary.destroyEventListenerStub(this);
  }

  @Override
  protected void finalize() throws Throwable {
    destroy();
  }

  synchronized EventListener getEventListener()
  {
    return eventListener;
  }

  synchronized void init()
  {
    // A false native result raises RuntimeException, leaving the stub uninitialised.
    if (callback == 0 && !NativeLibrary.initEventListenerStub(this))
      throw new RuntimeException("failed to initialize NativeEventListenerStub");
  }

  final void onAddString(int recognitionGeneration, int stringUnitCount, boolean succeeded)
  {
	// A local copy taken through the synchronized getter gives one consistent listener even if
	// setEventListener runs concurrently, and the user callback runs without holding the lock.
	final EventListener eventListener = getEventListener();
    if (eventListener != null)
      if (succeeded)
        eventListener.onAddString(recognitionGeneration, stringUnitCount);
      else
        eventListener.onAddStringFailed(recognitionGeneration, stringUnitCount,
          NativeLibrary.getErrorException(recognizer.engine.handle));
  }

  final void onAddStroke(int strokeCount, int meanPageId, boolean succeeded)
  {
	final EventListener eventListener = getEventListener();
    if (eventListener != null)
      if (succeeded)
        eventListener.onAddStroke(strokeCount, meanPageId);
      else
        eventListener.onAddStrokeFailed(strokeCount, meanPageId,
          NativeLibrary.getErrorException(recognizer.engine.handle));
  }

  final void onCancel(boolean succeeded)
  {
	final EventListener eventListener = getEventListener();
    if (eventListener != null)
      if (succeeded)
        eventListener.onCancel();
      else
        eventListener.onCancelFailed(NativeLibrary.getErrorException(recognizer.engine.handle));
  }

  final void onCommit(boolean succeeded)
  {
	final EventListener eventListener = getEventListener();
    if (eventListener != null)
      if (succeeded)
        eventListener.onCommit();
      else
        eventListener.onCommitFailed(NativeLibrary.getErrorException(recognizer.engine.handle));
  }

  /**
   * The status is forwarded without translation and with no success flag.
   */
  final void onFlowSync(int status)
  {
	final EventListener eventListener = getEventListener();
    if (eventListener != null)
      eventListener.onFlowSync(status);
  }

  final void onNewInputItem(boolean succeeded)
  {
	final EventListener eventListener = getEventListener();
    if (eventListener != null)
      if (succeeded)
        eventListener.onNewInputItem();
      else
        eventListener.onNewInputItemFailed(NativeLibrary.getErrorException(recognizer.engine.handle));
  }

  final void onRecognitionEnd(boolean succeeded)
  {
	final EventListener eventListener = getEventListener();
    if (eventListener != null)
      if (succeeded)
        eventListener.onRecognitionEnd();
      else
        eventListener.onRecognitionFailed(NativeLibrary.getErrorException(recognizer.engine.handle));
  }

  final void onRecognitionProgress(int recognizedStrokeCount,
    int unrecognizedStrokeCount)
  {
	final EventListener eventListener = getEventListener();
    if (eventListener != null)
      eventListener.onRecognitionProgress(recognizedStrokeCount, unrecognizedStrokeCount);
  }

  final void onRecognitionStart(int recognizedStrokeCount, int unrecognizedStrokeCount,
    int modifiedStrokeCount)
  {
	final EventListener eventListener = getEventListener();
    if (eventListener != null)
      eventListener.onRecognitionStart(recognizedStrokeCount, unrecognizedStrokeCount,
        modifiedStrokeCount);
  }

  final void onSetMode(long languageHandle, int modeIndex, boolean succeeded) {
	final EventListener eventListener = getEventListener();
	if (eventListener != null) {
	  // A temporary Language wraps the native handle only for this callback and is destroyed in
	  // the finally block.
	  final Language language = new Language(recognizer.engine, languageHandle);
      try {
    	  // The engine's error is read before the mode-name lookup, so no other call made here on
    	  // that engine runs in between.
    	  final RuntimeException error = succeeded ? null : NativeLibrary.getErrorException(recognizer.engine.handle);
    	  // modeIndex selects an entry of the language's mode names; for example 0 gives the
    	  // first.
    	  final String modeName = language.getModeNames().get(modeIndex);
	      if (succeeded)
	        eventListener.onSetMode(language, modeName);
	      else
	        eventListener.onSetModeFailed(language, modeName, error);
      } finally {
    	  language.destroy();
      }
	}
  }

  final void onSetPositionAndScaleIndicator(float x, float y, float refSize,
    boolean succeeded)
  {
	final EventListener eventListener = getEventListener();
    if (eventListener != null)
      if (succeeded)
        eventListener.onSetPositionAndScaleIndicator(x, y, refSize);
      else
        eventListener.onSetPositionAndScaleIndicatorFailed(x, y, refSize,
          NativeLibrary.getErrorException(recognizer.engine.handle));
  }

  final void onSetUserDictionary(long dictionaryHandle, boolean succeeded)
  {
	final EventListener eventListener = getEventListener();
    if (eventListener != null) {
      Dictionary dictionary = null;
      try {
        // A zero handle leaves dictionary null, and the listener receives null.
        if (dictionaryHandle != 0)
          dictionary = new Dictionary(recognizer.engine, dictionaryHandle);
        if (succeeded)
          eventListener.onSetUserDictionary(dictionary);
        else
          eventListener.onSetUserDictionaryFailed(dictionary,
            NativeLibrary.getErrorException(recognizer.engine.handle));
      } finally {
        // Dictionary.destroy calls the native destroy for this handle, so the wrapper is only
        // valid during the callback.
        if (dictionary != null) dictionary.destroy();
      }
    }
  }

  /**
   * Passing null stops forwarding, because every handler checks for a null listener first.
   */
  synchronized void setEventListener(EventListener eventListener)
  {
    this.eventListener = eventListener;
  }

  /**
   * Supplies the engine whose handle is used for error lookup and for wrapping Language and
   * Dictionary objects.
   */
  private final Recognizer recognizer;
  private EventListener eventListener;
  /**
   * Zero means no native callback is installed; init and destroy both test it.
   */
  long callback;
  long callbackUserParameter;
}
