/*
 * Typed bit-flag value for one transliteration label item, returned per item by
 * TransliterationLabel.getFlagsAt; storage and bit handling come from TypeSafeBitFlags.
 */
package com.myscript.text;

import com.myscript.internal.engine.TypeSafeBitFlags;

public class TransliterationLabelItemFlags extends com.myscript.internal.engine.TypeSafeBitFlags
{
	private static final long serialVersionUID = 1L;

	private TransliterationLabelItemFlags()
	{
	}

	protected TransliterationLabelItemFlags(int flags)
	{
		super(flags);
	}

	protected TransliterationLabelItemFlags(TypeSafeBitFlags flags)
	{
		super(flags);
	}
	
	/**
	 * The only constant here, built through the private no-argument constructor, so outside code
	 * gets flags only from this or subclasses.
	 */
	public static final TransliterationLabelItemFlags NONE = new TransliterationLabelItemFlags();
}
