package com.myscript.text;

/**
 * Transliteration result holding input and output strings with per-item ranges and flags. Entries
 * at the same index in the three arrays describe the same item.
 */
public class TransliterationLabel 
{

	private final String inputString;
	private final String outputString;
	private final InputMethodStringRange[] inputItemRanges;
	private final InputMethodStringRange[] outputItemRanges;
	private final TransliterationLabelItemFlags[] flags;
	
	/**
	 * The arrays are stored as passed, without copies or null checks. A null array fails only when
	 * an accessor reads it.
	 */
	public TransliterationLabel(String inputString,
								String outputString,
								InputMethodStringRange[] inputItemRanges,
								InputMethodStringRange[] outputItemRanges,
								TransliterationLabelItemFlags[] flags)
	{
		this.inputString = inputString;
		this.outputString = outputString;
		this.inputItemRanges = inputItemRanges;
		this.outputItemRanges = outputItemRanges;
		this.flags = flags;
	}
	
	/**
	 * @param itemIndex The 0-based index identifying the item.
	 */
	public final TransliterationLabelItemFlags getFlagsAt(int itemIndex)
	{
		return flags[itemIndex];
	}

	/**
	 * Returns the range of input characters corresponding to the item at the specified index.
	 */
	public final InputMethodStringRange getInputItemRangeAt(int itemIndex) throws IndexOutOfBoundsException
	{
		return inputItemRanges[itemIndex];
	}

	public final String getInputString()
	{
		return inputString;
	}

	/**
	 * The count comes from the input ranges alone. The output ranges and flags are indexed
	 * separately, so they throw if they are shorter.
	 */
	public final int getItemCount()
	{
		return inputItemRanges.length;
	}

	/**
	 * Returns the range of output characters corresponding to the item at the specified index.
	 */
	public final InputMethodStringRange getOutputItemRangeAt(int itemIndex) throws IndexOutOfBoundsException
	{
		return outputItemRanges[itemIndex];
	}

	public final String getOutputString()
	{
		return outputString;
	}	
}
