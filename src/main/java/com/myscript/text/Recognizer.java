package com.myscript.text;

import com.myscript.engine.CanceledException;
import com.myscript.engine.Engine;
import com.myscript.engine.IProgress;
import com.myscript.engine.IRunnable;
import com.myscript.internal.engine.IRunnableInvoker;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.Pointer;
import com.myscript.internal.engine.TypeSafeBitFlags;
import com.myscript.internal.engine.TypeSafeEnum;
import com.myscript.internal.engine.UInt32;
import com.myscript.internal.engine.UInt8;
import com.myscript.internal.text.IRecognitionResultProviderInvoker;
import com.myscript.internal.text.VO_RECOGNIZER_PROP;

/**
* <p><code>Recognizer</code> class is the base class of the two types of recognizers,
* {@link TextLineRecognizer} and {@link TextBlockRecognizer}. </p>
*/
public abstract class Recognizer extends HandwritingContext implements IRunnable, IRecognitionResultProvider {


    /**
     * The constructor is package-private, so only classes in com.myscript.text can extend
     * Recognizer. This body does nothing but call the superclass constructor. The declared
     * NullPointerException and IllegalArgumentException can therefore only come from
     * HandwritingContext.
     */
    Recognizer(Engine engine, long nativeReference)
            throws
            NullPointerException,
            IllegalArgumentException {
        super(engine, nativeReference);
    }

    /**
     * These Class fields cache the enum and flag types that the getters turn native values into.
     * Each starts null and is filled by the matching getter through loadClass on first use. The
     * fields are neither volatile nor guarded, so two threads may both do the lookup.
     * Class.forName returns the same Class for the same name and class loader, so the race only
     * costs a repeated lookup.
     */
    static Class accentuationSchemeClass;
    static Class casingSchemeClass;
    static Class fuzzyPinyinFlagsClass;
    static Class halfWidthFullWidthSchemeClass;
    static Class superimposedSchemeClass;
    static Class transliterationSchemeClass;

    /**
     * Resolves a class by fully qualified name. The checked ClassNotFoundException is rethrown as
     * NoClassDefFoundError, which is an Error, so the getters that call this need no checked
     * exception in their signatures. The original exception is kept as the cause.
     */
    static Class loadClass(String className) {
        try {
            // The one-argument Class.forName resolves the name through the class loader that
            // loaded Recognizer.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // initCause returns Throwable, so the result is cast back to NoClassDefFoundError
            // before it is thrown.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }


    /**
    * <p>Returns the number of characters to be recognized for each text element (word, line or block).</p>
    * <p>Default value is {@link #DEFAULT_CHARACTER_LIST_SIZE}.</p>
    *
    * @return Maximum number of recognized characters for each text element. Must be > 0.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setCharacterCandidateListSize(int)
    * @see #resetCharacterCandidateListSize()
    */
    public final int getCharacterCandidateListSize()
            throws
            IllegalStateException {
        // Every getter follows the same shape. A fresh holder (UInt32 here; UInt8 for booleans and
        // distortions) is wrapped in a Pointer, and Library.getProperty fills it using both the
        // engine's and this recognizer's native references. The holder is then read. The holder
        // type must match the one the corresponding setter writes for the same property.
        UInt32 value = new UInt32();
        // The engine is looked up through getEngine() on every call rather than stored. Each
        // property access therefore uses whatever engine the recognizer is attached to at that
        // moment.
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_CHAR_CANDIDATE_LIST_SIZE.getValue(), new Pointer(value));

        // The setter only accepts 1 to 20, so any value stored through it survives the narrowing
        // to int unchanged.
        return (int)value.get();
    }

    /**
    * <p>Indicates whether character candidates can contain whitespace characters.</p>
    *
    * @return {@code true} if candidates cannot contain whitespaces, otherwise {@code false}.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setDisableSpaceInLabel(boolean)
    * @see #resetDisableSpaceInLabel()
    */
    public final boolean getDisableSpaceInLabel()
            throws
            IllegalStateException {
        UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_DISABLE_SPACE_IN_LABEL.getValue(), new Pointer(value));

        // Any nonzero byte reads as true, not only the 1 that the setters write.
        return value.get() != 0;
    }

    /**
    * <p>Indicates whether accentuation variations of words will be considered as distinct words
    * when searching {@link RecognitionResult}.</p>
    * <p>Default value is {@code false}.</p>
    * <p>This property has no effect if recognition is configured with the {@link AccentuationScheme#IGNORE}
    * override accentuation scheme, as accentuation variations will be filtered out from
    * recognition results.</p>
    *
    * @return {@code true} if accentuation variations are discarded, otherwise {@code false}.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setDiscardAccentuationVariations(boolean)
    * @see #resetDiscardAccentuationVariations()
    */
    public final boolean getDiscardAccentuationVariations()
            throws
            IllegalStateException {
        UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_DISCARD_ACCENTUATION_VARIATIONS.getValue(), new Pointer(value));

        return value.get() != 0;
    }

    /**
    * <p>Indicates whether case variations of words will be considered as distinct words
    * when searching {@link RecognitionResult}.</p>
    * <p>Default value is {@code false}.</p>
    * <p>This property has no effect if recognition is configured with the {@link CasingScheme#IGNORE} override
    * casing scheme, as case variations will be filtered out from recognition results.</p>
    *
    * @return {@code true} if case variations are discarded, otherwise {@code false}.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setDiscardCaseVariations(boolean)
    * @see #resetDiscardCaseVariations()
    */
    public final boolean getDiscardCaseVariations()
            throws
            IllegalStateException {
        UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_DISCARD_CASE_VARIATIONS.getValue(), new Pointer(value));

        return value.get() != 0;
    }

    /**
    * <p>Returns true if alien characters latches are enabled.</p>
    * <p>If a single character is input whereas a text unit composed of several characters
    * is expected, the character will be tagged with an "alien" helper character, typically the "?" character.</p>
    *
    * <p>Default value is {@code true}.</p>
    *
    * @return {@code true} if alien characters latches are enabled.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setEnableAlienCharacters(boolean)
    * @see #resetEnableAlienCharacters()
    */
    public final boolean getEnableAlienCharacters()
            throws
            IllegalStateException {
        UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_ALIEN_CHARACTERS.getValue(), new Pointer(value));

        return value.get() != 0;
    }

    /**
    * <p>Indicates whether automatic spacing between units is enabled.</p>
    * <p>Default value is {@code true}.</p>
    *
    * @return {@code true} if automatic spaces are added between units, otherwise {@code false}.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setEnableAutoSpaceBetweenUnits(boolean)
    * @see #resetEnableAutoSpaceBetweenUnits()
    */
    public final boolean getEnableAutoSpaceBetweenUnits()
            throws
            IllegalStateException {
        UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_AUTO_SPACE_BETWEEN_UNITS.getValue(), new Pointer(value));

        return value.get() != 0;
    }

    /**
    * <p>Indicates whether the input method mode is enabled.</p>
    * <p>Default value is {@code false}.</p>
    * <p>When the input method mode is enabled, the result provided by {@link #getInputMethodResult()} is filled with the
    * candidates returned by the recognition process.</p>
    * <p>The IME mode must be enabled when configuring the recognizer with the pen and touch hybrid input mode, which is used by
    * some MyScript engines providing handwriting recognition.</p>
    *
    * @return {@code true} if the input method mode is enabled.
    * @see #setEnableInputMethodMode(boolean)
    * @see #resetEnableInputMethodMode()
    */
    public final boolean getEnableInputMethodMode() {
        UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_INPUT_METHOD_MODE.getValue(), new Pointer(value));

        return value.get() != 0;
    }

    /**
    * <p>Returns {@code true} if recognition of out of lexicon words is enabled.</p>
    * <p>Default value is {@code true}.</p>
    *
    * @return {@code true} if recognition of out of lexicon words is enabled.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setEnableOutOfLexicon(boolean)
    * @see #resetEnableOutOfLexicon()
    */
    public final boolean getEnableOutOfLExicon()
            throws
            IllegalStateException {
        UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_OUT_OF_LEXICON.getValue(), new Pointer(value));

        return value.get() != 0;
    }

    /**
    * <p>Returns {@code true} if all parts of the input text are considered to be rotated.</p>
    * <p>Default value is {@code false}.</p>
    * <p>This property should be enabled if the entire text (local strokes, block, paragraph,
    * text lines and words) is rotated, for example after rotating the tablet and the input text.</p>
    * <p>This property has no effect if the input device has been configured as containing rotated text.</p>
    * <p>Enabling rotated text support may reduce the quality of the recognition for non-rotated text.</p>
    * <p>Note that some features available in non-rotated text are not available in rotated mode.</p>
    *
    * @return {@code true} if rotated text is enabled.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setEnableRotatedText(boolean)
    * @see #resetEnableRotatedText()
    */
    public final boolean getEnableRotatedText()
            throws
            IllegalStateException {
        UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_ROTATED_TEXT.getValue(), new Pointer(value));

        return value.get() != 0;
    }

    /**
    * <p>Indicates whether recognition of transliteration is enabled.</p>
    * <p>Default value is {@code false}.</p>
    *
    * @return {@code true} if transliteration recognition is enabled otherwise {@code false}.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setEnableTransliteration(boolean)
    * @see #resetEnableTransliteration()
    */
    public final boolean getEnableTransliteration()
            throws
            IllegalStateException {
        UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_TRANSLITERATION.getValue(), new Pointer(value));

        return value.get() != 0;
    }

    /**
    * <p>Returns the fuzzy pinyin flags to be used when searching the candidate net
    * for matching pinyin.</p>
    * <P>Default value is {@link FuzzyPinyinFlags#ALL}.
    *
    * @return Currently used pinyin fuzziness flags.
    */
    public final FuzzyPinyinFlags getFuzzyPinyinFlags() {
        UInt32 value = new UInt32();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_FUZZY_PINYIN_FLAGS.getValue(), new Pointer(value));

        // Bit flags go through TypeSafeBitFlags rather than TypeSafeEnum, because the stored value
        // is a combination of flags, not a single constant. The flags class is resolved on the
        // first call and cached in fuzzyPinyinFlagsClass.
        return (FuzzyPinyinFlags)TypeSafeBitFlags.valueOf(fuzzyPinyinFlagsClass!=null?fuzzyPinyinFlagsClass:(fuzzyPinyinFlagsClass = loadClass("com.myscript.text.FuzzyPinyinFlags")), (int)value.get());
    }

    /**
    * <p>Returns the amount of distortion to be considered for glyph recognition,
    * in the range <i>[0...255]</i>.</p>
    * <p>A value of 0 means no glyph distortion: handwriting is recognized as is.</p>
    * <p>A value of 255 means maximum glyph distortion: characters may be tagged as
    * other characters (eg. 'l' recognized as 'i', '5' tagged as 'S' ...)</p>
    *
    * @return Amount of glyph distortion.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setGlyphDistortion(short)
    * @see #resetGlyphDistortion()
    */
    public final short getGlyphDistortion()
            throws
            IllegalStateException {
        UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_GLYPH_DISTORTION.getValue(), new Pointer(value));

        // The UInt8 holder carries 0 to 255, which does not fit Java's signed byte. Returning
        // short keeps the full range without negative values and matches what setGlyphDistortion
        // accepts.
        return value.get();
    }

    /**
    * <p>Returns the half width / full width scheme for the recognizer.</p>
    *
    * @return Half width / full width scheme for the recognizer.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setHalfWidthFullWidthScheme(HalfWidthFullWidthScheme)
    * @see #resetHalfWidthFullWidthScheme()
    */
    public final HalfWidthFullWidthScheme getHalfWidthFullWidthScheme()
            throws
            IllegalStateException {
        UInt32 value = new UInt32();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_HALF_WIDTH_FULL_WIDTH_SCHEME.getValue(), new Pointer(value));

        // TypeSafeEnum.valueOf yields an array, and only its first element is returned. The enum
        // class is resolved on the first call and cached in halfWidthFullWidthSchemeClass.
        return (HalfWidthFullWidthScheme)TypeSafeEnum.valueOf(halfWidthFullWidthSchemeClass!=null?halfWidthFullWidthSchemeClass:(halfWidthFullWidthSchemeClass = loadClass("com.myscript.text.HalfWidthFullWidthScheme")), (int)value.get())[0];
    }

    /**
    * <p>Returns an input method result from a recognizer.</p>
    * <p>This method can only be called if the input method mode is enabled (see {@link #setEnableInputMethodMode(boolean)}).</p>
    * <p>If recognition is being performed, the method blocks until the result is ready.</p>
    * <p>This method can be called several times for the same result as long as the associated input has not been cleared or modified.</p>
    * <p>As a result obtained from this method is not validated, any recognition result previously
    * obtained from this recognizer must no longer be used, unless a copy has been previously made.</p>
    *
    * @return Result for the currently attached input if the input method mode is enabled, otherwise {@code null}.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    */
    @Override
    public final InputMethodResult getInputMethodResult()
            throws
            IllegalStateException {
        // Passing null as the label requests the result without a label override. The one-argument
        // overload forwards the caller's label through the same invoker call.
        return iRecognitionResultProviderInvoker.getInputMethodResult(this, null);
    }

    /**
    * <p>Returns an input method result from a recognizer.</p>
    * <p>This method can only be called if the input method mode is enabled (see {@link #setEnableInputMethodMode(boolean)}).</p>
    * <p>If recognition is being performed, the method blocks until the result is ready.</p>
    * <p>This method can be called several times for the same result as long as the associated input has not been cleared or modified.</p>
    * <p>As a result obtained from this method is not validated, any recognition result previously
    * obtained from this recognizer must no longer be used, unless a copy has been previously made.</p>
    *
    * @param label Label to be used to override and retrieve the recognition result.
    * @return Result for the currently attached input if the input method mode is enabled, otherwise {@code null}.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    */
    @Override
    public final InputMethodResult getInputMethodResult(String label)
            throws
            IllegalStateException {
        // The label goes to the shared invoker unchanged. This method does no null or empty check
        // of its own.
        return iRecognitionResultProviderInvoker.getInputMethodResult(this, label);
    }

    /**
    * <p>Returns the accentuation scheme override for the recognizer.</p>
    * <p>Default value is {@link AccentuationScheme#DEFAULT}.</p>
    *
    * @return Accentuation scheme override for the recognizer.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setOverrideAccentuationScheme(AccentuationScheme)
    * @see #resetOverrideAccentuationScheme()
    */
    public final AccentuationScheme getOverrideAccentuationScheme()
            throws
            IllegalStateException {
        UInt32 value = new UInt32();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_OVERRIDE_ACCENTUATION_SCHEME.getValue(), new Pointer(value));

        // This uses the same lazy lookup and first-element pick as the other scheme getters,
        // cached in accentuationSchemeClass.
        return (AccentuationScheme)TypeSafeEnum.valueOf(accentuationSchemeClass!=null?accentuationSchemeClass:(accentuationSchemeClass = loadClass("com.myscript.text.AccentuationScheme")), (int)value.get())[0];
    }

    /**
    * <p>Returns the casing scheme override for the recognizer.</p>
    * <p>Default value is {@link CasingScheme#DEFAULT}.</p>
    *
    * @return Casing scheme override for the recognizer.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setOverrideCasingScheme(CasingScheme)
    * @see #resetOverrideCasingScheme()
    */
    public final CasingScheme getOverrideCasingScheme()
            throws
            IllegalStateException {
        UInt32 value = new UInt32();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_OVERRIDE_CASING_SCHEME.getValue(), new Pointer(value));

        // This uses the same lazy lookup and first-element pick, cached in casingSchemeClass.
        return (CasingScheme)TypeSafeEnum.valueOf(casingSchemeClass!=null?casingSchemeClass:(casingSchemeClass = loadClass("com.myscript.text.CasingScheme")), (int)value.get())[0];
    }

    /**
    * <p>Returns a {@link RecognitionResult} from a recognizer.</p>
    * <p>This method blocks until the recognition is performed. If the recognition process is canceled or fails to complete successfully,
    * {@code null} is returned.</p>
    * <p>This method can be called several times for the same result as long as the associated input has not been cleared or modified.</p>
    * <p>As a result obtained from this method is not validated, any recognition result previously
    * obtained from this recognizer must no longer be used, unless a copy has been previously made.</p>
    *
    * @return Provided result if present in the host system, otherwise {@code null}.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    */
    @Override
    public final RecognitionResult getResult()
            throws
            IllegalStateException {
        // This delegates to the shared static invoker. The blocking behaviour and the null result
        // on cancellation described above come from that call, not from this class.
        return iRecognitionResultProviderInvoker.getResult(this);
    }

    /**
    * <p>Returns a recognition result with dictionary alignment from a recognizer.</p>
    * <p>This method blocks until the recognition is performed. If the recognition process is canceled or fails to complete successfully,
    * {@code null} is returned.</p>
    * <p>This method can be called several times for the same result as long as the associated input has not been cleared or modified.</p>
    * <p>As a result obtained from this method is not validated, any recognition result previously
    * obtained from this recognizer must no longer be used, unless a copy has been previously made.</p>
    * <p>Dictionary alignments are returned if the argument is set to true, and disabled otherwise.</p>
    *
    * @param enableAlignment {@code true} if dictionary alignments are requested, otherwise {@code false}.
    * @return Provided result if present in the host system, otherwise {@code null}.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    */
    @Override
    public final RecognitionResult getResult(boolean enableAlignment)
            throws
            IllegalStateException {
        // This goes through the invoker's getResultEx variant, which takes the alignment flag.
        // getResult() without arguments goes through the plain getResult call instead.
        return iRecognitionResultProviderInvoker.getResultEx(this, enableAlignment);
    }

    /**
    * <p>Returns the amount of distortion to be considered for spelling recognition,
    * in the range <i>[0...255]</i>.</p>
    * <p>A value of 0 means no spelling distortion: word is correctly spelled by the user.</p>
    * <p>A value of 255 means maximum spelling distortion: word may be recognized as a word
    * with same letters but with all possible permutations</p>
    *
    * @return Amount of spelling distortion.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setSpellingDistortion(short)
    * @see #resetSpellingDistortion()
    */
    public final short getSpellingDistortion()
            throws
            IllegalStateException {
        UInt8 value = new UInt8();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_SPELLING_DISTORTION.getValue(), new Pointer(value));

        // This returns the same unsigned 0 to 255 range as the glyph distortion, hence the short
        // return type.
        return value.get();
    }

    /**
    * <p>Returns the superimposed scheme to be used for the recognizer.</p>
    * <p>This feature is mainly used for CJK recognition.</p>
    * <p>Default value is {@link SuperimposedScheme#TOP}.</p>
    *
    * @return Superimposed scheme used for the recognizer.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setSuperimposedScheme(SuperimposedScheme)
    * @see #resetSuperimposedScheme()
    */
    public final SuperimposedScheme getSuperimposedScheme()
            throws
            IllegalStateException {
        UInt32 value = new UInt32();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_SUPERIMPOSED_SCHEME.getValue(), new Pointer(value));

        // This uses the same lazy lookup and first-element pick, cached in
        // superimposedSchemeClass.
        return (SuperimposedScheme)TypeSafeEnum.valueOf(superimposedSchemeClass!=null?superimposedSchemeClass:(superimposedSchemeClass = loadClass("com.myscript.text.SuperimposedScheme")), (int)value.get())[0];
    }

    /**
    * <p>Returns the number of lines to be recognized for each text block.</p>
    * <p>Default value is {@link #DEFAULT_TEXT_LIST_SIZE}.</p>
    * <p>This property has no effect when running a {@link TextLineRecognizer}.</p>
    *
    * @return Maximum number of recognized text lines for each text block. Must be > 0.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setTextCandidateListSize(int)
    * @see #resetTextCandidateListSize()
    */
    public final int getTextCandidateListSize()
            throws
            IllegalStateException {
        UInt32 value = new UInt32();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_TEXT_CANDIDATE_LIST_SIZE.getValue(), new Pointer(value));

        return (int)value.get();
    }

    /**
    * <p>Returns the transliteration scheme to be used for the transliteration recognition.</p>
    * <p>Default value is {@link TransliterationScheme#AUTO}.</p>
    *
    * @return Scheme to be used for transliteration recognition.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setTransliterationScheme(TransliterationScheme)
    * @see #resetTransliterationScheme()
    */
    public final TransliterationScheme getTransliterationScheme()
            throws
            IllegalStateException {
        UInt32 value = new UInt32();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_TRANSLITERATION_SCHEME.getValue(), new Pointer(value));

        // This uses the same lazy lookup and first-element pick, cached in
        // transliterationSchemeClass.
        return (TransliterationScheme)TypeSafeEnum.valueOf(transliterationSchemeClass!=null?transliterationSchemeClass:(transliterationSchemeClass = loadClass("com.myscript.text.TransliterationScheme")), (int)value.get())[0];
    }

    /**
    * <p>Returns the number of words to be recognized for each text line.</p>
    * <p>Default value is {@link #DEFAULT_WORD_LIST_SIZE}.</p>
    *
    * @return Maximum number of recognized words for each text line. Must be > 0.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #setWordCandidateListSize(int)
    * @see #resetWordCandidateListSize()
    */
    public final int getWordCandidateListSize()
            throws
            IllegalStateException {
        UInt32 value = new UInt32();
        Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_WORD_CANDIDATE_LIST_SIZE.getValue(), new Pointer(value));

        return (int)value.get();
    }

    /**
    * <p>Resets to default the maximum number of recognized characters for each text element (word, line or block).</p>
    * <p>The default value is {@link #DEFAULT_CHARACTER_LIST_SIZE}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getCharacterCandidateListSize()
    * @see #setCharacterCandidateListSize(int)
    */
    public final void resetCharacterCandidateListSize()
            throws
            IllegalStateException {
        // Every reset method passes Pointer.NULL in place of a value holder, and that is how a
        // property returns to its default. No holder is allocated.
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_CHAR_CANDIDATE_LIST_SIZE.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to default whether character candidates can contain whitespace characters.</p>
    * <p>Default value is {@code false}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getDisableSpaceInLabel()
    * @see #setDisableSpaceInLabel(boolean)
    */
    public final void resetDisableSpaceInLabel()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_DISABLE_SPACE_IN_LABEL.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to default whether accentuation variations of words will be considered as distinct words
    * when searching {@link RecognitionResult}.</p>
    * <p>Default value is {@code false}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getDiscardAccentuationVariations()
    * @see #setDiscardAccentuationVariations(boolean)
    */
    public final void resetDiscardAccentuationVariations()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_DISCARD_ACCENTUATION_VARIATIONS.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to default whether case variations of words will be considered as distinct words
    * when searching {@link RecognitionResult}.</p>
    * <p>Default value is {@code false}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getDiscardCaseVariations()
    * @see #setDiscardCaseVariations(boolean)
    */
    public final void resetDiscardCaseVariations()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_DISCARD_CASE_VARIATIONS.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to default whether alien characters latches are enabled.</p>
    *
    * <p>If a single character is input whereas a text unit composed of several characters
    * is expected, the character will be tagged with an "alien" helper character, typically the "?" character.</p>
    *
    * <p>Default value is {@code true}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getEnableAlienCharacters()
    * @see #setEnableAlienCharacters(boolean)
    */
    public final void resetEnableAlienCharacters()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_ALIEN_CHARACTERS.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to default whether automatic spacing between units is enabled.</p>
    * <p>Default value is {@code true}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getEnableAutoSpaceBetweenUnits()
    * @see #setEnableAutoSpaceBetweenUnits(boolean)
    */
    public final void resetEnableAutoSpaceBetweenUnits()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_AUTO_SPACE_BETWEEN_UNITS.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to default whether the input method mode is enabled.</p>
    * <p>Default value is {@code false}</p>
    *
    * @see #getEnableInputMethodMode()
    * @see #setEnableInputMethodMode(boolean)
    */
    public final void resetEnableInputMethodMode() {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_INPUT_METHOD_MODE.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to default the enabling of the recognition of out of lexicon words.</p>
    * <p>The default value is {@code true}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getEnableOutOfLExicon()
    * @see #setEnableOutOfLexicon(boolean)
    */
    public final void resetEnableOutOfLexicon()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_OUT_OF_LEXICON.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to default the enabling of rotated text.</p>
    * <p>The default value is {@code false}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getEnableRotatedText()
    * @see #setEnableRotatedText(boolean)
    */
    public final void resetEnableRotatedText()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_ROTATED_TEXT.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to default whether recognition of transliteration is enabled.</p>
    * <p>Default value is {@code false}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getEnableTransliteration()
    * @see #setEnableTransliteration(boolean)
    */
    public final void resetEnableTransliteration()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_TRANSLITERATION.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets the fuzzy pinyin flags to be used when searching the candidate net
    * for matching pinyin.</p>
    * <p>Default value is {@link FuzzyPinyinFlags#ALL}.</p>
    */
    public final void resetFuzzyPinyinFlags() {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_FUZZY_PINYIN_FLAGS.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to the default amount of distortion to be considered for glyph recognition,
    * in the range <i>[0...255]</i>.</p>
    * <p>A value of 0 means no glyph distortion: handwriting is recognized as is.</p>
    * <p>A value of 255 means maximum glyph distortion: characters may be tagged as
    * other characters (eg. 'l' recognized as 'i', '5' tagged as 'S' ...)</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getGlyphDistortion()
    * @see #setGlyphDistortion(short)
    */
    public final void resetGlyphDistortion()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_GLYPH_DISTORTION.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to the default half width / full width scheme for the recognizer.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getHalfWidthFullWidthScheme()
    * @see #setHalfWidthFullWidthScheme(HalfWidthFullWidthScheme)
    */
    public final void resetHalfWidthFullWidthScheme()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_HALF_WIDTH_FULL_WIDTH_SCHEME.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to default the accentuation scheme override for the recognizer.</p>
    * <p>Default value is {@link AccentuationScheme#DEFAULT}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getOverrideAccentuationScheme()
    * @see #setOverrideAccentuationScheme(AccentuationScheme)
    */
    public final void resetOverrideAccentuationScheme()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_OVERRIDE_ACCENTUATION_SCHEME.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to default the casing scheme override for the recognizer.</p>
    * <p>Default value is {@link CasingScheme#DEFAULT}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getOverrideCasingScheme()
    * @see #setOverrideCasingScheme(CasingScheme)
    */
    public final void resetOverrideCasingScheme()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_OVERRIDE_CASING_SCHEME.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to the default amount of distortion to be considered for spelling recognition,
    * in the range <i>[0...255]</i>.</p>
    * <p>A value of 0 means no spelling distortion: word is correctly spelled by the user.</p>
    * <p>A value of 255 means maximum spelling distortion: word may be recognized as a word
    * with same letters but with all possible permutations</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getSpellingDistortion()
    * @see #setSpellingDistortion(short)
    */
    public final void resetSpellingDistortion()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_SPELLING_DISTORTION.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to default the superimposed scheme to be used for the recognizer.</p>
    * <p>This feature is mainly used for CJK recognition.</p>
    * <p>Default value is {@link SuperimposedScheme#TOP}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getSuperimposedScheme()
    * @see #setSuperimposedScheme(SuperimposedScheme)
    */
    public final void resetSuperimposedScheme()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_SUPERIMPOSED_SCHEME.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to the default number of lines to be recognized for each text block.</p>
    * <p>This property has no effect when running a {@link TextLineRecognizer}.</p>
    * <p>Default value is {@link #DEFAULT_TEXT_LIST_SIZE}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getTextCandidateListSize()
    * @see #setTextCandidateListSize(int)
    */
    public final void resetTextCandidateListSize()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_TEXT_CANDIDATE_LIST_SIZE.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to the default transliteration scheme to be used for the transliteration recognition.</p>
    * <p>Default value is {@link TransliterationScheme#AUTO}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getTransliterationScheme()
    * @see #setTransliterationScheme(TransliterationScheme)
    */
    public final void resetTransliterationScheme()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_TRANSLITERATION_SCHEME.getValue(), Pointer.NULL);
    }

    /**
    * <p>Resets to the default number of words to be recognized for each text line.</p>
    * <p>Default value is {@link #DEFAULT_WORD_LIST_SIZE}.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getWordCandidateListSize()
    * @see #setWordCandidateListSize(int)
    */
    public final void resetWordCandidateListSize()
            throws
            IllegalStateException {
        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_WORD_CANDIDATE_LIST_SIZE.getValue(), Pointer.NULL);
    }

    /**
    * <p>Runs incremental recognition.</p>
    * <p>Freeing or modifying the content of the attached {@link InputManager}
    * while this method is executing has an undefined behavior.</p>
    * <p>This method blocks until the recognition is finished.</p>
    * <p>In the case of a {@link TextLineRecognizer}, this method performs text line recognition.</p>
    * <p>In the case of a {@link TextBlockRecognizer}, this method performs text block recognition.</p>
    *
    * @throws IllegalStateException If recognizer is not attached to an input manager, input manager is not attached to the engine, or input manager is empty.
    * @throws MissingAlphabetKnowledgeException If the selected languages are not available.
    * @throws MissingSourceException If source was not set.
    * @throws CharStrokeLimitExceededException If the number of strokes in the input of a word exceeds the character strokes limit.
    * @throws InputLimitExceededException If the number of strokes in the input exceeds the input strokes limit.
    */
    @Override
    public final void run()
            throws
            IllegalStateException,
            MissingAlphabetKnowledgeException,
            MissingSourceException,
            CharStrokeLimitExceededException,
            InputLimitExceededException {
        // A null progress argument runs recognition without a progress interface. run(IProgress)
        // passes the caller's object through the same invoker.
        iRunnableInvoker.run(this, null);
    }

    /**
    * <p>Runs incremental recognition.</p>
    * <p>Freeing or modifying the content of the attached {@link InputManager}
    * while this method is executing has an undefined behavior.</p>
    * <p>This method blocks until the recognition is finished.</p>
    * <p>In the case of a {@link TextLineRecognizer}, this method performs text line recognition.</p>
    * <p>In the case of a {@link TextBlockRecognizer}, this method performs text block recognition.</p>
    *
    * @param system Interface used to signal progression and update running status.
    * @throws IllegalStateException If recognizer is not attached to an input manager, input manager is not attached to the engine, or input manager is empty.
    * @throws MissingAlphabetKnowledgeException If the selected languages are not available.
    * @throws MissingSourceException If source was not set.
    * @throws CanceledException If recognition has been cancelled.
    * @throws InputLimitExceededException If the number of strokes in the input exceeds the input strokes limit.
    */
    @Override
    public final void run(IProgress system)
            throws
            IllegalStateException,
            MissingAlphabetKnowledgeException,
            MissingSourceException,
            CanceledException,
            InputLimitExceededException {
        // The same invoker serves both run overloads; only the progress argument differs.
        iRunnableInvoker.run(this, system);
    }

    /**
    * <p>Sets the number of characters to be recognized for each text element (word, line or block).</p>
    * <p>Default size is {@link #DEFAULT_CHARACTER_LIST_SIZE}.</p>
    *
    * @param size Maximum number of recognized characters for each text element.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @throws IllegalArgumentException If size is not within the allowed range of values.
    * @see #getCharacterCandidateListSize()
    * @see #resetCharacterCandidateListSize()
    */
    public final void setCharacterCandidateListSize(int size)
            throws
            IllegalStateException,
            IllegalArgumentException {
        // The accepted range is 1 to 20 inclusive, checked before any native call, so an
        // out-of-range size never reaches the engine. 0 and negative values fail this test, and 21
        // and above fail the next one.
        if(size < 1) {
            throw new IllegalArgumentException("invalid size: must be >= 1");
        }

        if(size > 20) {
            throw new IllegalArgumentException("invalid size: must be <= 20");
        }

        UInt32 value = new UInt32();
        // size is known to lie between 1 and 20 here, so storing it in the unsigned 32-bit holder
        // loses nothing.
        value.set(size);

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_CHAR_CANDIDATE_LIST_SIZE.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets whether character candidates can contain whitespace characters.</p>
    * <p>Default value is {@code false}.</p>
    *
    * @param disabled {@code true} if candidates cannot contain whitespaces, otherwise {@code false} if candidates can contain whitespaces.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getDisableSpaceInLabel()
    * @see #resetDisableSpaceInLabel()
    */
    public final void setDisableSpaceInLabel(boolean disabled)
            throws
            IllegalStateException {
        // Only true writes 1. When disabled is false, the holder is left as constructed.
        UInt8 value = new UInt8();

        if(disabled) {
            value.set(1);
        }

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_DISABLE_SPACE_IN_LABEL.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets whether accentuation variations of words will be considered as distinct words
    * when searching {@link RecognitionResult}.</p>
    * <p>Default value is {@code false}.</p>
    * <p>This property has no effect if recognition is configured with the {@link AccentuationScheme#IGNORE}
    * override accentuation scheme, as accentuation variations will be filtered out from
    * recognition results.</p>
    *
    * @param enabled {@code true} to discard accentuation variations, otherwise {@code false}.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getDiscardAccentuationVariations()
    * @see #resetDiscardAccentuationVariations()
    * @see #getOverrideAccentuationScheme()
    * @see #setOverrideAccentuationScheme(AccentuationScheme)
    */
    public final void setDiscardAccentuationVariations(boolean enabled)
            throws
            IllegalStateException {
        UInt8 value = new UInt8();

        if(enabled) {
            value.set(1);
        }

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_DISCARD_ACCENTUATION_VARIATIONS.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets whether case variations of words will be considered as distinct words
    * when searching {@link RecognitionResult}.</p>
    * <p>Default value is {@code false}.</p>
    * <p>This property has no effect if recognition is configured with the {@link CasingScheme#IGNORE} override
    * casing scheme, as case variations will be filtered out from recognition results.</p>
    *
    * @param enabled {@code true} to discard case variations, otherwise {@code false}.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getDiscardCaseVariations()
    * @see #resetDiscardCaseVariations()
    * @see #getOverrideCasingScheme()
    * @see #setOverrideCasingScheme(CasingScheme)
    */
    public final void setDiscardCaseVariations(boolean enabled)
            throws
            IllegalStateException {
        UInt8 value = new UInt8();

        if(enabled) {
            value.set(1);
        }

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_DISCARD_CASE_VARIATIONS.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets whether alien characters latches are enabled.</p>
    *
    * <p>If a single character is input whereas a text unit composed of several characters
    * is expected, the character will be tagged with an "alien" helper character, typically the "?" character.</p>
    *
    * <p>Default value is {@code true}.</p>
    *
    * @param enabled {@code true} to enable alien characters latches.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getEnableAlienCharacters()
    * @see #resetEnableAlienCharacters()
    */
    public final void setEnableAlienCharacters(boolean enabled)
            throws
            IllegalStateException {
        UInt8 value = new UInt8();

        if(enabled) {
            value.set(1);
        }

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_ALIEN_CHARACTERS.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets whether automatic spacing between units is enabled.</p>
    * <p>Default value is {@code true}.</p>
    *
    * @param enabled {@code true} to add automatic spaces between units.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getEnableAutoSpaceBetweenUnits()
    * @see #resetEnableAutoSpaceBetweenUnits()
    */
    public final void setEnableAutoSpaceBetweenUnits(boolean enabled)
            throws
            IllegalStateException {
        UInt8 value = new UInt8();

        if(enabled) {
            value.set(1);
        }

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_AUTO_SPACE_BETWEEN_UNITS.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets the recognition configuration for input method mode.</p>
    * <p>Default value is {@code false}.</p>
    * <p>When the input method mode is enabled, the result provided by {@link #getInputMethodResult()} is filled with the
    * candidates returned by the recognition process.</p>
    * <p>The IME mode must be enabled when configuring the recognizer with the pen and touch hybrid input mode, which is used by
    * some MyScript engines providing handwriting recognition.</p>
    *
    * @param enabled {@code true} to enable the input method mode, otherwise {@code false}.
    * @see #getEnableInputMethodMode()
    * @see #resetEnableInputMethodMode()
    */
    public final void setEnableInputMethodMode(boolean enabled) {
        UInt8 value = new UInt8();
        // Unlike the other boolean setters, this one writes 0 or 1 explicitly rather than leaving
        // the false case to the holder's initial value.
        value.set(enabled ? 1 : 0);

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_INPUT_METHOD_MODE.getValue(), new Pointer(value));
    }

    /**
    * <p>Enables or disables recognition of out of lexicon words.</p>
    * <p>Default value is {@code true}.</p>
    *
    * @param enabled {@code true} to enable recognition of out of lexicon words.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getEnableOutOfLExicon()
    * @see #resetEnableOutOfLexicon()
    */
    public final void setEnableOutOfLexicon(boolean enabled)
            throws
            IllegalStateException {
        UInt8 value = new UInt8();

        if(enabled) {
            value.set(1);
        }

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_OUT_OF_LEXICON.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets whether all parts of the input text are considered to be rotated.</p>
    * <p>Default value is {@code false}.</p>
    * <p>This property should be enabled if the entire text (local strokes, block, paragraph,
    * text lines and words) is rotated, for example after rotating the tablet and the input text.</p>
    * <p>This property has no effect if the input device has been configured as containing rotated text.</p>
    * <p>Enabling rotated text support may reduce the quality of the recognition for non-rotated text.</p>
    * <p>Note that some features available in non-rotated text are not available in rotated mode.</p>
    *
    * @param enabled {@code true} to enable rotated text recognition.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getEnableRotatedText()
    * @see #resetEnableRotatedText()
    */
    public final void setEnableRotatedText(boolean enabled)
            throws
            IllegalStateException {
        UInt8 value = new UInt8();

        if(enabled) {
            value.set(1);
        }

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_ROTATED_TEXT.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets whether recognition of transliteration is enabled.</p>
    * <p>Default value is {@code false}.</p>
    *
    * @param enabled {@code true} to enable transliteration recognition.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @see #getEnableTransliteration()
    * @see #resetEnableTransliteration()
    */
    public final void setEnableTransliteration(boolean enabled)
            throws
            IllegalStateException {
        UInt8 value = new UInt8();

        if(enabled) {
            value.set(1);
        }

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_TRANSLITERATION.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets the fuzzy pinyin flags to be used when searching the candidate net
    * for matching pinyin.</p>
    * <p>Default value is {@link FuzzyPinyinFlags#ALL}.</p>
    *
    * @param flags Pinyin fuzziness flags combination.
    */
    public final void setFuzzyPinyinFlags(FuzzyPinyinFlags flags) {
        UInt32 value = new UInt32();
        // A null flags argument throws NullPointerException at the getValue call, before anything
        // is sent to the native side. That exception carries the JVM's message, not one of the
        // explicit messages the scheme setters use.
        value.set(flags.getValue());

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_FUZZY_PINYIN_FLAGS.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets the amount of distortion to be considered for glyph recognition,
    * in the range <i>[0...255]</i>.</p>
    * <p>A value of 0 means no glyph distortion: handwriting is recognized as is.</p>
    * <p>A value of 255 means maximum glyph distortion: characters may be tagged as
    * other characters (eg. 'l' recognized as 'i', '5' tagged as 'S' ...)</p>
    *
    * @param distortion Amount of glyph distortion.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @throws IllegalArgumentException If distortion is not within the allowed range of values.
    * @see #getGlyphDistortion()
    * @see #resetGlyphDistortion()
    */
    public final void setGlyphDistortion(short distortion)
            throws
            IllegalStateException,
            IllegalArgumentException {
        // 0XFF is 255. The parameter is a short so callers can pass the whole unsigned byte range.
        // Negative values and values from 256 upward are rejected here. For example, 300 fails
        // instead of being narrowed to fit a single byte.
        if(distortion < 0 || distortion > 0XFF) {
            throw new IllegalArgumentException("invalid distortion: must lie in the 0 ... 255 range");
        }

        UInt8 value = new UInt8();
        // distortion lies within 0 to 255 at this point, so it fits the UInt8 holder exactly.
        value.set(distortion);

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_GLYPH_DISTORTION.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets the half width / full width scheme for the recognizer.</p>
    *
    * @param scheme Half width / full width scheme to be used by the recognizer.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @throws NullPointerException If scheme is {@code null}.
    * @see #getHalfWidthFullWidthScheme()
    * @see #resetHalfWidthFullWidthScheme()
    */
    public final void setHalfWidthFullWidthScheme(HalfWidthFullWidthScheme scheme)
            throws
            IllegalStateException,
            NullPointerException {
        // Null is rejected with a descriptive message before any holder is created or any native
        // call is made. Without this check, the getValue call below would throw a
        // NullPointerException without that message.
        if(scheme == null) {
            throw new NullPointerException("invalid half width / full width scheme: null is not allowed");
        }

        UInt32 value = new UInt32();
        // The native property stores the scheme's integer value. The getter maps it back through
        // TypeSafeEnum.valueOf.
        value.set(scheme.getValue());

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_HALF_WIDTH_FULL_WIDTH_SCHEME.getValue(), new Pointer(value));
    }

    /**
    * <p>This function sets the accentuation scheme override for the recognizer.</p>
    * <p>Default value is {@link AccentuationScheme#DEFAULT}.</p>
    *
    * @param scheme Scheme to override the recognized accentuation.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @throws NullPointerException If scheme is {@code null}.
    * @see #getOverrideAccentuationScheme()
    * @see #resetOverrideAccentuationScheme()
    */
    public final void setOverrideAccentuationScheme(AccentuationScheme scheme)
            throws
            IllegalStateException,
            NullPointerException {
        // This is the same explicit null rejection as the other scheme setters, done before
        // anything reaches the native side.
        if(scheme == null) {
            throw new NullPointerException("invalid accentuation scheme: null is not allowed");
        }

        UInt32 value = new UInt32();
        value.set(scheme.getValue());

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_OVERRIDE_ACCENTUATION_SCHEME.getValue(), new Pointer(value));
    }

    /**
    * <p>This function sets the casing scheme override for the recognizer.</p>
    * <p>Default value is {@link CasingScheme#DEFAULT}.</p>
    *
    * @param scheme Scheme to override the recognized casing.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @throws NullPointerException If scheme is {@code null}.
    * @see #getOverrideCasingScheme()
    * @see #resetOverrideCasingScheme()
    */
    public final void setOverrideCasingScheme(CasingScheme scheme)
            throws
            IllegalStateException,
            NullPointerException {
        if(scheme == null) {
            throw new NullPointerException("invalid casing scheme: null is not allowed");
        }

        UInt32 value = new UInt32();
        value.set(scheme.getValue());

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_OVERRIDE_CASING_SCHEME.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets the amount of distortion to be considered for spelling recognition,
    * in the range <i>[0...255]</i>.</p>
    * <p>A value of 0 means no spelling distortion: word is correctly spelled by the user.</p>
    * <p>A value of 255 means maximum spelling distortion: word may be recognized as a word
    * with same letters but with all possible permutations</p>
    *
    * @param distortion Amount of spelling distortion.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @throws IllegalArgumentException If distortion is not within the allowed range of values.
    * @see #getSpellingDistortion()
    * @see #resetSpellingDistortion()
    */
    public final void setSpellingDistortion(short distortion)
            throws
            IllegalStateException,
            IllegalArgumentException {
        // This is the same check as setGlyphDistortion: 0 to 255 inclusive, with anything else
        // rejected before the native property is touched.
        if(distortion < 0 || distortion > 0XFF) {
            throw new IllegalArgumentException("invalid distortion: must lie in the 0 ... 255 range");
        }

        UInt8 value = new UInt8();
        value.set(distortion);

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_SPELLING_DISTORTION.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets the superimposed scheme to be used for the recognizer.</p>
    * <p>This feature is mainly used for CJK recognition.</p>
    * <p>Default value is {@link SuperimposedScheme#TOP}.</p>
    *
    * @param scheme Superimposed scheme to be used for superimposed recognition.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @throws NullPointerException If scheme is {@code null}.
    * @see #getSuperimposedScheme()
    * @see #resetSuperimposedScheme()
    */
    public final void setSuperimposedScheme(SuperimposedScheme scheme)
            throws
            IllegalStateException,
            NullPointerException {
        if(scheme == null) {
            throw new NullPointerException("invalid scheme: null is not allowed");
        }

        UInt32 value = new UInt32();
        value.set(scheme.getValue());

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_SUPERIMPOSED_SCHEME.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets the number of lines to be recognized for each text block.</p>
    * <p>This property has no effect when running a {@link TextLineRecognizer}.</p>
    * <p>Default value is {@link #DEFAULT_TEXT_LIST_SIZE}.</p>
    *
    * @param size Maximum number of recognized text lines for each text block.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @throws IllegalArgumentException If size is not within the allowed range of values.
    * @see #getTextCandidateListSize()
    * @see #resetTextCandidateListSize()
    */
    public final void setTextCandidateListSize(int size)
            throws
            IllegalStateException,
            IllegalArgumentException {
        // These are the same 1 to 20 bounds as the character list size. According to the method
        // documentation, the value is stored even for a TextLineRecognizer, where it has no
        // effect.
        if(size < 1) {
            throw new IllegalArgumentException("invalid size: must be >= 1");
        }

        if(size > 20) {
            throw new IllegalArgumentException("invalid size: must be <= 20");
        }

        UInt32 value = new UInt32();
        value.set(size);

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_TEXT_CANDIDATE_LIST_SIZE.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets the transliteration scheme to be used for the transliteration recognition.</p>
    * <p>Default value is {@link TransliterationScheme#AUTO}.</p>
    *
    * @param scheme Scheme to be used for transliteration recognition.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @throws NullPointerException If scheme is {@code null}.
    * @see #getTransliterationScheme()
    * @see #resetTransliterationScheme()
    */
    public final void setTransliterationScheme(TransliterationScheme scheme)
            throws
            IllegalStateException,
            NullPointerException {
        if(scheme == null) {
            throw new NullPointerException("invalid scheme: null is not allowed");
        }

        UInt32 value = new UInt32();
        value.set(scheme.getValue());

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_TRANSLITERATION_SCHEME.getValue(), new Pointer(value));
    }

    /**
    * <p>Sets the number of words to be recognized for each text line.</p>
    * <p>Default value is {@link #DEFAULT_WORD_LIST_SIZE}.</p>
    *
    * @param size Maximum number of recognized words for each text line.
    * @throws IllegalStateException If recognizer is not attached to an engine.
    * @throws IllegalArgumentException If size is not within the allowed range of values.
    * @see #getWordCandidateListSize()
    * @see #resetWordCandidateListSize()
    */
    public final void setWordCandidateListSize(int size)
            throws
            IllegalStateException,
            IllegalArgumentException {
        // These are the same 1 to 20 bounds as the other candidate list sizes.
        if(size < 1) {
            throw new IllegalArgumentException("invalid size: must be >= 1");
        }

        if(size > 20) {
            throw new IllegalArgumentException("invalid size: must be <= 20");
        }

        UInt32 value = new UInt32();
        value.set(size);

        Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_RECOGNIZER_PROP.VO_WORD_CANDIDATE_LIST_SIZE.getValue(), new Pointer(value));
    }

    /**
    * <p>Default number of recognized characters for each text element.</p>
    */
    public static final int DEFAULT_CHARACTER_LIST_SIZE = 2;

    /**
    * <p>Default number of lines to be recognized for each text block.</p>
    */
    public static final int DEFAULT_TEXT_LIST_SIZE = 2;

    /**
    * <p>Default number of words to be recognized for each text line.</p>
    */
    public static final int DEFAULT_WORD_LIST_SIZE = 2;


    /**
     * One invoker of each kind is shared by every recognizer instance. They are created once when
     * the class initializes, so run and the result getters never allocate an invoker per call.
     * Each call passes this, which tells the shared invoker which recognizer it acts on.
     */
    private final static IRunnableInvoker iRunnableInvoker;
    private final static IRecognitionResultProviderInvoker iRecognitionResultProviderInvoker;
    static {
        // The final static fields are assigned in this static block. An instance can only exist
        // after class initialization, so both invokers are set before any instance method can use
        // them.
        iRunnableInvoker = new IRunnableInvoker();
        iRecognitionResultProviderInvoker = new IRecognitionResultProviderInvoker();
    }
}
