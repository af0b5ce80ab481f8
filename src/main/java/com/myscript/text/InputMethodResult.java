/*
 * Wraps an engine-bound input method result; every query forwards this object and its arguments to
 * static methods of IInputMethodResultInvoker, which compute the answer, so this class keeps no
 * state beyond what EngineObject holds.
 */
package com.myscript.text;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.internal.text.IInputMethodResultInvoker;

public class InputMethodResult extends EngineObject
{
  /**
   * Package-private, so instances are created only from inside com.myscript.text.
   */
  InputMethodResult(Engine engine, long handle) throws NullPointerException, IllegalArgumentException
  {
    super(engine, handle);
  }
  
  /**
   * The overloads without a filter index pass -1 to the invoker.
   */
  public final int getCandidateCount()
  {
    return IInputMethodResultInvoker.getCandidateCount(this, -1);
  }
  
  /**
   * filterIndex is forwarded unchanged, so passing -1 makes the same call as the overload without
   * it.
   */
  public final int getCandidateCount(int filterIndex)
  {
    return IInputMethodResultInvoker.getCandidateCount(this, filterIndex);
  }
  
  /**
   * startIndex and count are not checked here but passed straight to the invoker.
   */
  public final InputMethodCandidate[] getCandidates(int startIndex, int count)
  {
    return IInputMethodResultInvoker.getCandidates(this, -1, startIndex, count);
  }
  
  public final InputMethodCandidate[] getCandidates(int filterIndex, int startIndex, int count)
  {
    return IInputMethodResultInvoker.getCandidates(this, filterIndex, startIndex, count);
  }
  
  public final String getFilterAt(int index)
  {
    return IInputMethodResultInvoker.getFilterAt(this, index);
  }
  
  public final int getFilterCount()
  {
    return IInputMethodResultInvoker.getFilterCount(this);
  }
  
  public final String getPrefixLabel()
  {
    return IInputMethodResultInvoker.getPrefixLabel(this);
  }
}
