package com.myscript.im;

/**
 * The native library could not allocate memory.
 */
public class OutOfMemoryException extends NativeException
{
  private static final long serialVersionUID = 1L;

  public OutOfMemoryException(String message)
  {
    super(message);
  }
}
