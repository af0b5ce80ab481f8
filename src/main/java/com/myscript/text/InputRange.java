/*
 * An ordered list of input range elements, copied on the way in and on the way out. Equality
 * compares elements pairwise in order, and toString renders each element as the unit, component
 * and item indexes of its first and last positions.
 */
package com.myscript.text;

public final class InputRange
{
  public InputRange(InputRangeElement[] elements) throws NullPointerException
  {
    // A null array throws NullPointerException here. Elements are not checked, but equals,
    // hashCode and toString call methods on each one, so the elements must not be null.
    int length = elements.length;
    this.elements = new InputRangeElement[length];
    // Copying the array means later changes the caller makes to it do not affect this range.
    System.arraycopy(elements, 0, this.elements, 0, length);
  }
  
  public final boolean equals(Object object)
  {
    final boolean equals;
    if (object == this)
    {
      equals = true;
    }
    else if (object == null || object.getClass() != getClass())
    {
      equals = false;
    }
    else
    {
      InputRange obj = (InputRange)object;
      // A length mismatch decides the result before any element is compared.
      if (obj.elements.length != elements.length)
      {
        equals = false;
      }
      else
      {
        // Returns false at the first pair that differs and only reaches true after all pairs
        // match.
        for (int i = 0; i < elements.length; i++)
        {
          if (!elements[i].equals(obj.elements[i]))
          {
            equals = false;
            return equals;
          }
        }
        equals = true;
      }
    }
    return equals;
  }
  
  public final int getCount()
  {
    return elements.length;
  }
  
  public final InputRangeElement[] getElements()
  {
    InputRangeElement[] copy;
    int length = elements.length;
    copy = new InputRangeElement[length];
    // Callers receive a fresh array, so they cannot replace or reorder this range's elements,
    // although the element objects themselves are shared.
    System.arraycopy(elements, 0, copy, 0, length);
    return copy;
  }
  
  public final int hashCode()
  {
    int hashCode = 17;
    for (int i = 0; i < elements.length; i++)
      hashCode += hashCode * 37 + elements[i].hashCode();
    return hashCode;
  }
  
  public final String toString()
  {
    StringBuffer sbuf = new StringBuffer();
    // An element from 0:1:2 to 0:1:5 prints as "0:1:2-0:1:5", elements are separated by commas,
    // and an empty range gives "".
    for (int i = 0; i < elements.length; i++)
    {
      if (i > 0)
        sbuf.append(',');
      sbuf.append(elements[i].getFirst().getUnitIndex());
      sbuf.append(':');
      sbuf.append(elements[i].getFirst().getComponentIndex());
      sbuf.append(':');
      sbuf.append(elements[i].getFirst().getItemIndex());
      sbuf.append("-");
      sbuf.append(elements[i].getLast().getUnitIndex());
      sbuf.append(':');
      sbuf.append(elements[i].getLast().getComponentIndex());
      sbuf.append(':');
      sbuf.append(elements[i].getLast().getItemIndex());
    }
    return sbuf.toString();
  }
  
  private final InputRangeElement[] elements;
}
