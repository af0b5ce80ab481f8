/*
 * Fixed set of transliteration schemes, each a TypeSafeEnum holding the native value of its
 * matching VO_TRANSLITERATION_SCHEME constant.
 */
package com.myscript.text;

import com.myscript.internal.engine.TypeSafeEnum;
import com.myscript.internal.text.VO_TRANSLITERATION_SCHEME;

/**
 * The private constructor keeps new schemes from being created outside this class. Each constant
 * wraps its native VO_TRANSLITERATION_SCHEME value.
 */
public final class TransliterationScheme extends com.myscript.internal.engine.TypeSafeEnum
{
	/**
	 * Keeps the serialized form stable when this class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	private TransliterationScheme(TypeSafeEnum other)
	{
		super(other);
	}

	/**
	 * Each constant is created once, when the class loads, and then reused. A new scheme is added
	 * the same way, from its matching native constant.
	 */
	public static final TransliterationScheme DEFAULT_TRANSLITERATION =
		new TransliterationScheme(VO_TRANSLITERATION_SCHEME.VO_DEFAULT_TRANSLITERATION);
	public static final TransliterationScheme INITIAL_AND_SMART_TRANSLITERATION =
		new TransliterationScheme(VO_TRANSLITERATION_SCHEME.VO_INITIAL_AND_SMART_TRANSLITERATION);
	public static final TransliterationScheme INITIAL_TRANSLITERATION =
		new TransliterationScheme(VO_TRANSLITERATION_SCHEME.VO_INITIAL_TRANSLITERATION);
	public static final TransliterationScheme FULL_SYLLABLE_TRANSLITERATION =
		new TransliterationScheme(VO_TRANSLITERATION_SCHEME.VO_FULL_SYLLABLE_TRANSLITERATION);
}
