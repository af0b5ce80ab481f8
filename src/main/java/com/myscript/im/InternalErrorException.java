package com.myscript.im;

/**
 * The native library reported an internal error, or a failure without a known error code.
 */
public class InternalErrorException extends NativeException
{
  private static final long serialVersionUID = 1L;

  public InternalErrorException(String message)
  {
    super(message);
  }
}
