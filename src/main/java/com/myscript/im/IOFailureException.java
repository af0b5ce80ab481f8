package com.myscript.im;

/**
 * The native library failed to read or write a file, for example a language resource.
 */
public class IOFailureException extends NativeException
{
  private static final long serialVersionUID = 1L;

  public IOFailureException(String message)
  {
    super(message);
  }
}
