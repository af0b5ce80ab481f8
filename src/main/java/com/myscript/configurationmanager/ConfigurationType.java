/*
 * Defines the set of configuration kinds as type-safe enum constants; each constant is a distinct
 * instance made with the no-argument constructor, so instances are told apart by identity rather
 * than by any stored value.
 */
package com.myscript.configurationmanager;

import com.myscript.internal.engine.TypeSafeEnum;

public final class ConfigurationType extends TypeSafeEnum
{
  public static final ConfigurationType UNTYPED = new ConfigurationType();
  public static final ConfigurationType TEXT = new ConfigurationType();
  public static final ConfigurationType SHAPE = new ConfigurationType();
  public static final ConfigurationType MATH = new ConfigurationType();
  public static final ConfigurationType MUSIC = new ConfigurationType();
  public static final ConfigurationType ANALYZER = new ConfigurationType();
  public static final ConfigurationType GESTURE = new ConfigurationType();

  private final static long serialVersionUID = 1l;
}
