/*
 * Keeps two int character positions in a value object that is compared and hashed by both fields.
 * The constructor stores them unchecked, so the first position may exceed the last, and negative
 * values are kept as given.
 */
package com.myscript.analyzer;

/**
 * Immutable value holding the first and last character positions of an underline.
 */
public final class AnalyzerUnderlineData
{
  private final int firstCharacter;
  private final int lastCharacter;

  /**
   * The first position comes before the last; both are int, so swapped arguments still compile.
   */
  AnalyzerUnderlineData(int firstCharacter, int lastCharacter)
  {
    this.firstCharacter = firstCharacter;
    this.lastCharacter = lastCharacter;
  }

  public final boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if ((obj == null) || (obj.getClass() != getClass()))
    {
      return false;
    }
    AnalyzerUnderlineData data = (AnalyzerUnderlineData)obj;
    return (this.firstCharacter == data.firstCharacter) && (this.lastCharacter == data.lastCharacter);
  }

  public final int getFirstCharacter()
  {
    return this.firstCharacter;
  }

  public final int getLastCharacter()
  {
    return this.lastCharacter;
  }

  public final int hashCode()
  {
    int result = 17;
    // With first 4 and last 9: (37 * 17 + 4) * 37 + 9 = 633 * 37 + 9 = 23430.
    result = 37 * result + this.firstCharacter;
    result = 37 * result + this.lastCharacter;
    return result;
  }

  /**
   * Formats as first-last, for example "4-9".
   */
  public final String toString()
  {
    StringBuffer buf = new StringBuffer();
    // A negative position prints with its own minus sign, so first -1 and last 3 give "-1-3".
    buf.append(this.firstCharacter);
    buf.append('-');
    buf.append(this.lastCharacter);
    return buf.toString();
  }
}
