package com.myscript.engine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a version consisting of a major, a minor, and an
 * optional revision version number.
 * 
 */
public final class Version
{
  private final static Pattern PATTERN;

  static
  {
    // Used with matches(), so the whole string must fit: one to three digits for major and minor,
    // then an optional dot plus one to five digits for revision. Group 3 is the optional
    // ".REVISION" part and group 4 its digits.
    PATTERN = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})(\\.(\\d{1,5}))?");
  }

  /**
   * Packed as 0xMMmmRRRR: major in bits 24-31, minor in bits 16-23, revision in bits 0-15.
   */
  private final int version;

  /**
   * Creates a new {@code Version} object from the specified version value.
   * 
   * @param version
   *          the version value
   * 
   * @see #getValue()
   */
  public Version(int version)
  {
    // The value is coded as 0xMMmmRRRR (major, minor, revision).
    //
    // Values below 0x1000000 use an older layout, with the major number in
    // bits 16-23 and the minor number in bits 0-7; they are converted to the
    // current layout.
    this.version = version >= 0x1000000 ? version
        : (0xFF0000 & version) << 8 | (0xFF & version) << 16;
  }

  /**
   * Creates a new {@code Version} object from the specified major and minor
   * version numbers.
   * 
   * @param major
   *          the major version number (must lie in the [0, 127] range)
   * @param minor
   *          the minor version number (must lie in the [0, 127] range)
   * 
   * @throws IllegalArgumentException
   *           if <i>major</i> is prior to 0, <i>major</i> &gt; 127, <i>minor</i>
   *           is prior to 0, <i>minor</i> &gt; 127
   */
  public Version(int major, int minor) throws IllegalArgumentException
  {
    if (major < 0 || major > 127)
    {
      throw new IllegalArgumentException(
          "invalid major version number: must lie in the 0 ... 127 range");
    }
    if (minor < 0 || minor > 127)
    {
      throw new IllegalArgumentException(
          "invalid minor version number: must lie in the 0 ... 127 range");
    }
    // Revision is 0. With major at most 127 the sign bit stays clear, so the value is never
    // negative. Example: (2, 1) gives 0x02010000.
    this.version = (major << 24) | (minor << 16);
  }

  /**
   * Creates a new {@code Version} object from the specified major, minor, and
   * revision version numbers.
   * 
   * @param major
   *          the major version number (must lie in the [0, 127] range)
   * @param minor
   *          the minor version number (must lie in the [0, 127] range)
   * @param revision
   *          the revision version number (must lie in the [0, 32767] range)
   * 
   * @throws IllegalArgumentException
   *           if <i>major</i> is prior to 0, <i>major</i> &gt; 127, <i>minor</i>
   *           is prior to 0, <i>minor</i> &gt; 127, <i>revision</i> is prior to
   *           0, <i>revision</i> &gt; 32767
   */
  public Version(int major, int minor, int revision)
      throws IllegalArgumentException
  {
    if (major < 0 || major > 127)
    {
      throw new IllegalArgumentException(
          "invalid major version number: must lie in the 0 ... 127 range");
    }
    if (minor < 0 || minor > 127)
    {
      throw new IllegalArgumentException(
          "invalid minor version number: must lie in the 0 ... 127 range");
    }
    if (revision < 0 || revision > 32767)
    {
      throw new IllegalArgumentException(
          "invalid revision version number: must lie in the 0 ... 32767 range");
    }
    // Example: (2, 1, 300) gives 0x0201012C.
    this.version = (major << 24) | (minor << 16) | revision;
  }

  /**
   * Returns a new {@code Version} object parsed from the specified
   * <i>MAJOR.MINOR[.REVISION]</i> string.
   * 
   * @param str
   *          the string representation (cannot be <i>null</i>)
   * 
   * @return a new {@code Version} object parsed from the specified
   *         <i>MAJOR.MINOR[.REVISION]</i> string
   * 
   * @throws NullPointerException
   *           if <i>str</i> is <i>null</i>
   * @throws IllegalArgumentException
   *           if <i>str</i> does not belong to this format, <i>or</i> if
   *           <i>str</i> contains numbers that exceed their respective limits
   * 
   * @see #Version(int, int, int)
   */
  public static final Version valueOf(final String str)
      throws NullPointerException, IllegalArgumentException
  {
    Version result;

    if (str == null)
    {
      throw new NullPointerException(
          "invalid version string: null is not allowed");
    }
    Matcher matcher = PATTERN.matcher(str);

    if (!matcher.matches())
    {
      throw new IllegalArgumentException("invalid version format: " + str);
    }
    try
    {
      int version0;
      int version1;
      int version2 = 0;

      version0 = Integer.parseInt(matcher.group(1));
      version1 = Integer.parseInt(matcher.group(2));
      // Group 3 is null when no revision is given, so "1.2" and "1.2.0" produce equal versions.
      if (matcher.group(3) != null)
      {
        version2 = Integer.parseInt(matcher.group(4));
      }
      // The digit counts alone allow 999 or 99999. The constructor's range checks reject such
      // values, and its IllegalArgumentException passes through unwrapped.
      result = new Version(version0, version1, version2);
    } catch (final NumberFormatException e)
    {
      throw (IllegalArgumentException)new IllegalArgumentException(
          "invalid version format: " + str).initCause(e);
    }
    return result;
  }

  public final boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || obj.getClass() != this.getClass())
    {
      return false;
    }
    return this.version == ((Version)obj).version;
  }

  /**
   * Returns the major version number.
   * 
   * @return the major version number
   */
  public final int getMajor()
  {
    // The shift binds tighter than the mask, so this is (version >> 24) & 0xFF. Example:
    // 0x0201012C gives 2.
    return version >> 24 & 0xFF;
  }

  /**
   * Returns the minor version number.
   * 
   * @return the minor version number
   */
  public final int getMinor()
  {
    // Example: 0x0201012C gives 1.
    return version >> 16 & 0xFF;
  }

  /**
   * Returns the revision version number.
   * 
   * @return the revision version number
   */
  public final int getRevision()
  {
    // Low 16 bits. Example: 0x0201012C gives 300.
    return version & 0xFFFF;
  }

  /**
   * Returns the integer value of this {@code Version} object.
   * 
   * @return the integer value of this {@code Version} object.
   * 
   * @see #Version(int)
   */
  public final int getValue()
  {
    return version;
  }

  /**
   * The packed value alone decides equality, so it serves directly as the hash.
   */
  public final int hashCode()
  {
    return version;
  }

  public final String toString()
  {
    // All three numbers are always printed, so a version parsed from "1.2" prints as "1.2.0". The
    // capacity only presizes the buffer, which grows for longer text.
    StringBuffer result = new StringBuffer(5);

    result.append(getMajor());
    result.append('.');
    result.append(getMinor());
    result.append('.');
    result.append(getRevision());
    return result.toString();
  }
}
