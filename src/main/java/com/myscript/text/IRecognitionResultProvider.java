/*
 * The contract for engine objects that produce a recognition result or an input-method result. The
 * result can optionally include candidates for characters that are not supported, and the
 * input-method result can optionally be narrowed by a filter string. All four methods declare
 * IllegalStateException, and the two getResult methods also declare LimitExceededException.
 */
package com.myscript.text;

import com.myscript.engine.IEngineObject;
import com.myscript.engine.LimitExceededException;

public interface IRecognitionResultProvider extends IEngineObject
{
  public abstract RecognitionResult getResult() throws IllegalStateException, LimitExceededException;
  public abstract RecognitionResult getResult(boolean addNonSupportedCharacterCandidates) throws IllegalStateException, LimitExceededException;
  public abstract InputMethodResult getInputMethodResult(String filter) throws IllegalStateException;
  public abstract InputMethodResult getInputMethodResult() throws IllegalStateException;
}
