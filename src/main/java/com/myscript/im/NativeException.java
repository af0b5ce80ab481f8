package com.myscript.im;

/**
 * Failure reported by the native handwriting library. NativeLibrary.getErrorException maps the
 * library's error codes to this class's subclasses, or to the standard runtime exceptions.
 */
public class NativeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public NativeException(String message)
  {
    super(message);
  }
}
