package com.myscript.configurationmanager;

/**
 * The ConfigurationBundleNotFoundException is thrown when a requested configuration bundle cannot be found.
 */
public final class ConfigurationBundleNotFoundException extends RuntimeException
{
  /**
   * Constructs a new ConfigurationBundleNotFoundException
   */
  public ConfigurationBundleNotFoundException()
  {
  }

  /**
   * Constructs a new ConfigurationBundleNotFoundException with the specified message
   * @param message The error message
   */
  public ConfigurationBundleNotFoundException(String message)
  {
    super(message);
  }

  /**
   * Keeps the lower-level failure as the cause, so the stack trace shows why the bundle lookup
   * failed.
   */
  public ConfigurationBundleNotFoundException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ConfigurationBundleNotFoundException(Throwable cause)
  {
    super(cause);
  }

  /**
   * Fixed serialization version; change it only when the serialized form of this class changes.
   */
  private static final long serialVersionUID = 1L;
}
