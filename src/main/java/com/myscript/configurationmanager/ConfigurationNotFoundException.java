package com.myscript.configurationmanager;

/**
 * The ConfigurationNotFoundException is thrown when requested configuration sub-bundle cannot be found.
 */
public final class ConfigurationNotFoundException extends RuntimeException
{
  /**
   * Constructs a new ConfigurationNotFoundException
   */
  public ConfigurationNotFoundException()
  {
  }

  /**
   * Constructs a new ConfigurationNotFoundException with the specified message
   * @param message The error message
   */
  public ConfigurationNotFoundException(String message)
  {
    super(message);
  }

  /**
   * Keeps the lower-level failure as the cause, so the stack trace shows why the sub-bundle was
   * not found.
   */
  public ConfigurationNotFoundException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ConfigurationNotFoundException(Throwable cause)
  {
    super(cause);
  }

  /**
   * Fixed serialization version; keep it while the serialized form stays compatible.
   */
  private static final long serialVersionUID = 1L;
}
