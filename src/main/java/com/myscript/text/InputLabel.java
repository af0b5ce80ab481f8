/*
 * Pairs a label string with two parallel arrays, where index i in each array describes the same
 * item: its range and its flags.
 */
package com.myscript.text;

public class InputLabel
{
  public InputLabel(String string, InputMethodStringRange[] itemRanges, InputLabelItemFlags[] flags) throws NullPointerException, IllegalArgumentException
  {
    // Any null argument throws a NullPointerException without a message. Arrays of different
    // lengths are rejected, so getItemCount is valid for both arrays.
    if (string == null || itemRanges == null || flags == null)
      throw new NullPointerException();
    if (itemRanges.length != flags.length)
      throw new IllegalArgumentException();
    // The arrays are stored without copying, so later changes the caller makes to them show
    // through this object.
    this.string = string;
    this.itemRanges = itemRanges;
    this.flags = flags;
  }
  
  /**
   * An out-of-range index throws ArrayIndexOutOfBoundsException, which is a subtype of the
   * declared exception.
   */
  public final InputLabelItemFlags getFlagsAt(int index) throws IndexOutOfBoundsException
  {
    return flags[index];
  }
  
  public final int getItemCount()
  {
    return itemRanges.length;
  }
  
  public final InputMethodStringRange getItemRangeAt(int index) throws IndexOutOfBoundsException
  {
    return itemRanges[index];
  }
  
  public final String getString()
  {
    return string;
  }
  
  private final String string;
  private final InputMethodStringRange[] itemRanges;
  private final InputLabelItemFlags[] flags;
}
