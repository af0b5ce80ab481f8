package com.myscript.configurationmanager;

/**
 * The InvalidConfigurationException is thrown when one of the predefined configuration detail is invalid (unknown key for example).
 */
public final class InvalidConfigurationException extends RuntimeException
{
  /**
   * Constructs a new InvalidConfigurationException
   */
  public InvalidConfigurationException()
  {
  }

  /**
   * Constructs a new InvalidConfigurationException with the specified message
   * @param message The error message
   */
  public InvalidConfigurationException(String message)
  {
    super(message);
  }

  /**
   * Keeps the failure that made the configuration detail invalid as the cause.
   */
  public InvalidConfigurationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public InvalidConfigurationException(Throwable cause)
  {
    super(cause);
  }

  /**
   * Fixed serialization version; change it only if the serialized form changes.
   */
  private static final long serialVersionUID = 1L;
}
