package com.myscript.text;

import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.LimitExceededException;
import com.myscript.engine.ModificationAccessDeniedException;
import com.myscript.engine.OutOfMemoryException;
import com.myscript.internal.document.IContentFieldProcessorInvoker;
import com.myscript.internal.engine.IAttachTargetInvoker;
import com.myscript.internal.text.VO_HANDWRITINGCONTEXT_PROP;
import com.myscript.internal.text.VO_RECOGNIZER_PROP;
import com.myscript.internal.text.VO_TEXT_T;

/**
 * Text recognizer.
 * 
 * <p>This class represents the recognizer for handwriting input.</p>
 * 
 * <p>A <code>TextRecognizer</code> object is meant to be attached to a
 * {@link com.myscript.text.TextSegmenter TextSegmenter}:
 * 
 * <blockquote>
 * <pre>
 * TextSegmenter textSegmenter = TextSegmenter.create(engine);
 * TextRecognizer textRecognizer = TextRecognizer.create(engine);
 * textSegmenter.attach(textRecognizer);
 * </pre>
 * </blockquote>
 * </p>
 * 
 * @see TextSegmenter
 */
public final class TextRecognizer extends com.myscript.engine.EngineObject implements com.myscript.engine.IAttachTarget, com.myscript.document.IContentFieldProcessor
{
   /**
	 * Default size of character candidate lists: {@value}.
	 */
	public static final int DEFAULT_CHARACTER_LIST_SIZE = 2;

	/**
	 * Default size of text candidate lists: {@value}.
	 */
	public static final int DEFAULT_TEXT_LIST_SIZE = 2;

	/**
	 * Default size of word candidate lists: {@value}.
	 */
	public static final int DEFAULT_WORD_LIST_SIZE = 2;

	/**
	 * Cached class object of {@link AccentuationScheme}, loaded on first use.
	 */
	static Class accentuationSchemeClass;

	/**
	 * Cached class object of {@link CasingScheme}, loaded on first use.
	 */
	static Class casingSchemeClass;

	/**
	 * A single invoker is shared by all recognizers. Attach, detach and the attached-object
	 * queries all go through it, so the attachment rules and their exceptions are enforced there
	 * and not in this class.
	 */
	private final static IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();
	/**
	 * Shared invoker that runs the native processing of a content field, but only after process
	 * has checked the field itself.
	 */
	private final static IContentFieldProcessorInvoker iContentFieldProcessorInvoker = new IContentFieldProcessorInvoker();

	/**
	 * Package-private, so instances come from create. That method supplies the native reference
	 * returned by Library.createObject under the same parent engine.
	 */
	TextRecognizer(com.myscript.engine.Engine parent, long reference)
		throws NullPointerException, IllegalArgumentException
	{
		// The base class records the parent engine and native reference, and it declares
		// NullPointerException and IllegalArgumentException for bad arguments.
		super(parent, reference);
	}

	/**
	 * Resolves a class by name for the lazily cached enum classes. A missing class is rethrown as
	 * NoClassDefFoundError with the ClassNotFoundException kept as its cause, so callers need no
	 * checked-exception handling.
	 */
	static final Class classForName(String classForName)
	{
		try
		{
			return Class.forName(classForName);
		}
		catch(ClassNotFoundException exception)
		{
			// initCause is declared to return Throwable, hence the cast back to
			// NoClassDefFoundError before throwing.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
		}
	}

	/**
	 * Create a new text recognizer instance.
	 * 
	 * @param parent Engine that will administrate the new object.
	 * @return The new object just allocated.
	 * @throws NullPointerException if <code>parent</code> is <code>null</code>.
	 * @throws IllegalStateException if <code>parent</code> has been {@link
	 * com.myscript.engine.Engine#destroy() destroyed}.
	 * @throws LimitExceededException if the maximum number of instances are already allocated.
	 * @throws OutOfMemoryException if is not enough memory available to allocate the new
	 * object.
	 */
	public static final TextRecognizer create(com.myscript.engine.Engine parent)
		throws NullPointerException, IllegalStateException, LimitExceededException, OutOfMemoryException
	{
		// Checked before parent.getNativeReference() is reached, so a null parent fails with this
		// message instead of a bare NullPointerException from the dereference.
		if(parent == null)
		{
			throw new NullPointerException("invalid parent engine: null is not allowed");
		}
		// The native recognizer is allocated first and wrapped only if allocation returns. A
		// LimitExceededException or OutOfMemoryException from createObject therefore leaves no
		// half-built Java object behind.
		return new TextRecognizer(parent, com.myscript.internal.engine.Library.createObject(
			parent.getNativeReference(), VO_TEXT_T.VO_TextRecognizer.getValue()));
	}

	/**
	 * Attach a new object.
	 * 
	 * @param object Value of the newly-attached object.
	 * @throws NullPointerException if <code>object</code> is <code>null</code>.
	 * @throws IllegalArgumentException if <code>object</code> is currently attached to
	 * another engine object.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}, or if <code>object</code> is
	 * already attached to this engine object.
	 * @throws com.myscript.engine.InvalidObjectException if <code>object</code> has been
	 * {@link com.myscript.engine.EngineObject#destroy() destroyed}, or if this engine object
	 * is not compatible with <code>object</code>.
	 * @throws com.myscript.engine.ModificationAccessDeniedException if object modifications
	 * are currently forbidden.
	 */
	public final void attach(com.myscript.engine.EngineObject object)
		throws IllegalStateException, NullPointerException, IllegalArgumentException,
		       InvalidObjectException, ModificationAccessDeniedException
	{
		// No checks are added here. Null, double attachment, destroyed objects and forbidden
		// modifications are reported by the invoker as listed above.
		iAttachTargetInvoker.attach(this, object);
	}

	/**
	 * Detach an attached object.
	 * 
	 * @param object Value of the object to detach.
	 * @throws NullPointerException if <code>object</code> is <code>null</code>.
	 * @throws IllegalArgumentException if <code>object</code> is currently attached to
	 * another engine object.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}, or if <code>object</code> is
	 * not currently attached to this engine object.
	 * @throws com.myscript.engine.InvalidObjectException if <code>object</code> has been
	 * {@link com.myscript.engine.EngineObject#destroy() destroyed}, or if this engine object
	 * is not compatible with <code>object</code>.
	 * @throws com.myscript.engine.ModificationAccessDeniedException if object modifications
	 * are currently forbidden.
	 */
	public final void detach(com.myscript.engine.EngineObject object)
		throws IllegalStateException, NullPointerException, IllegalArgumentException,
		       InvalidObjectException, ModificationAccessDeniedException
	{
		// Detaching follows the same rules as attaching and is handled by the same invoker.
		iAttachTargetInvoker.detach(this, object);
	}

	/**
	 * Return the value of an attached object given its index.
	 * 
	 * @param index 0-based index of the object to return.
	 * @return Attached object matching <code>index</code>.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * @throws IndexOutOfBoundsException if <code>index</code> does not refer to an item
	 * currently present in this engine object.
	 * @throws LimitExceededException when attempting to get the n-th attached object and
	 * the number of currently attached objects is less than n.
	 */
	public final com.myscript.engine.EngineObject getAttachedAt(int index)
		throws IllegalStateException, IndexOutOfBoundsException, LimitExceededException
	{
		// Both an out-of-range index and too few attached objects are reported by the invoker.
		return iAttachTargetInvoker.getAttachedAt(this, index);
	}

	/**
	 * Return the number of attached objects.
	 * 
	 * @return Number of currently attached objects.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 */
	public final int getAttachedCount() throws IllegalStateException
	{
		return iAttachTargetInvoker.getAttachedCount(this);
	}

	/**
	 * Size of character candidate lists.
	 * 
	 * <p>This value determines the maximum size of the character candidate lists.</p>
	 * 
	 * <p>Its value must lie in the 1...20 range, otherwise an
	 * <code>IllegalArgumentException</code> is thrown when setting this property.</p>
	 * 
	 * @return Value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetCharacterCandidateListSize()
	 * @see #setCharacterCandidateListSize(int)
	 */
	public final int getCharacterCandidateListSize() throws IllegalStateException
	{
		// The candidate list size is an unsigned 32-bit native property, so it is read into a
		// UInt32 holder passed by Pointer.
		com.myscript.internal.engine.UInt32 value = new com.myscript.internal.engine.UInt32();
		com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_CHAR_CANDIDATE_LIST_SIZE.getValue(),
			new com.myscript.internal.engine.Pointer(value));
		// Sizes stored through setCharacterCandidateListSize lie in 1...20, so this narrowing cast
		// leaves them unchanged.
		return (int)value.get();
	}

	/**
	 * Whether to discard accentuation variations from candidate lists.
	 * 
	 * @return Value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetDiscardAccentuationVariations()
	 * @see #setDiscardAccentuationVariations(boolean)
	 */
	public final boolean getDiscardAccentuationVariations() throws IllegalStateException
	{
		// Boolean properties travel as one unsigned byte. Reading treats 0 as false and any other
		// value as true, so a native 2 still reads as true.
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_DISCARD_ACCENTUATION_VARIATIONS.getValue(),
			new com.myscript.internal.engine.Pointer(value));
		return value.get() != 0;
	}

	/**
	 * Whether to discard case variations from candidate lists.
	 * 
	 * @return Value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetDiscardCaseVariations()
	 * @see #setDiscardCaseVariations(boolean)
	 */
	public final boolean getDiscardCaseVariations() throws IllegalStateException
	{
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_DISCARD_CASE_VARIATIONS.getValue(),
			new com.myscript.internal.engine.Pointer(value));
		return value.get() != 0;
	}

	/**
	 * Whether to perform out-of-lexicon recognition.
	 * 
	 * @return Value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetEnableOutOfLexicon()
	 * @see #setEnableOutOfLexicon(boolean)
	 */
	public final boolean getEnableOutOfLExicon() throws IllegalStateException
	{
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_OUT_OF_LEXICON.getValue(),
			new com.myscript.internal.engine.Pointer(value));
		return value.get() != 0;
	}

	/**
	 * Whether to perform rotated text recognition.
	 * 
	 * @return Value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetEnableRotatedText()
	 * @see #setEnableRotatedText(boolean)
	 */
	public final boolean getEnableRotatedText() throws IllegalStateException
	{
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_ROTATED_TEXT.getValue(),
			new com.myscript.internal.engine.Pointer(value));
		return value.get() != 0;
	}

	/**
	 * Effect of ideal glyph reference shapes on recognition.
	 * 
	 * <p>Its value must lie in the 0...255 range, otherwise an
	 * <code>IllegalArgumentException</code> is thrown when setting this property.</p>
	 * 
	 * @return Value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetGlyphDistortion()
	 * @see #setGlyphDistortion(short)
	 */
	public final short getGlyphDistortion() throws IllegalStateException
	{
		// The result type is short so the whole 0...255 range of the unsigned byte fits. A signed
		// Java byte would stop at 127.
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_GLYPH_DISTORTION.getValue(),
			new com.myscript.internal.engine.Pointer(value));
		return value.get();
	}

	/**
	 * Override an automatically determined accentuation scheme before recognizing.
	 * 
	 * @return Value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetOverrideAccentuationScheme()
	 * @see #setOverrideAccentuationScheme(AccentuationScheme)
	 */
	public final AccentuationScheme getOverrideAccentuationScheme()
		throws IllegalStateException
	{
		// The override scheme is stored natively as a 32-bit code and turned back into its
		// AccentuationScheme constant below.
		com.myscript.internal.engine.UInt32 value = new com.myscript.internal.engine.UInt32();
		com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_OVERRIDE_ACCENTUATION_SCHEME.getValue(),
			new com.myscript.internal.engine.Pointer(value));
		// The AccentuationScheme class is resolved by name on the first call and kept in
		// accentuationSchemeClass for later calls. TypeSafeEnum.valueOf returns an array, and its
		// first element is the result.
		return (AccentuationScheme)com.myscript.internal.engine.TypeSafeEnum.valueOf(
			(accentuationSchemeClass != null) ? accentuationSchemeClass
				: (accentuationSchemeClass = classForName("com.myscript.text.AccentuationScheme")), (int)value.get())[0];
	}

	/**
	 * Override an automatically determined casing scheme before recognizing.
	 * 
	 * @return Value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetOverrideCasingScheme()
	 * @see #setOverrideCasingScheme(CasingScheme)
	 */
	public final CasingScheme getOverrideCasingScheme() throws IllegalStateException
	{
		com.myscript.internal.engine.UInt32 value = new com.myscript.internal.engine.UInt32();
		com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_OVERRIDE_CASING_SCHEME.getValue(),
			new com.myscript.internal.engine.Pointer(value));
		// Same lazy lookup as for the accentuation scheme, cached in casingSchemeClass.
		return (CasingScheme)com.myscript.internal.engine.TypeSafeEnum.valueOf(
			(casingSchemeClass != null) ? casingSchemeClass
				: (casingSchemeClass = classForName("com.myscript.text.CasingScheme")), (int)value.get())[0];
	}

	/**
	 * Speed/quality compromise.
	 * 
	 * <p>Although this setting exists in the handwriting context, it can also be set on
	 * the recognizer.</p>
	 * 
	 * @return Value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetSpeedQualityCompromise()
	 * @see #setSpeedQualityCompromise(SpeedQualityCompromise)
	 */
	public final SpeedQualityCompromise getSpeedQualityCompromise()
		throws IllegalStateException
	{
		// This property id belongs to the handwriting-context set, yet it is read from the
		// recognizer's own native reference. Getter, setter and reset all use this same id.
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_HANDWRITINGCONTEXT_PROP.VO_SPEED_QUALITY_COMPROMISE.getValue(),
			new com.myscript.internal.engine.Pointer(value));
		// The one-byte native code is mapped to its SpeedQualityCompromise constant by make.
		return SpeedQualityCompromise.make(value.get());
	}

	/**
	 * Effect of the dictionaries on recognition.
	 * 
	 * <p>Its value must lie in the 0...255 range, otherwise an
	 * <code>IllegalArgumentException</code> is thrown when setting this property.</p>
	 * 
	 * @return Value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetSpellingDistortion()
	 * @see #setSpellingDistortion(short)
	 */
	public final short getSpellingDistortion() throws IllegalStateException
	{
		// Like glyph distortion, this is an unsigned byte widened to short so that values
		// 128...255 stay positive.
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_SPELLING_DISTORTION.getValue(),
			new com.myscript.internal.engine.Pointer(value));
		return value.get();
	}

	/**
	 * Size of text candidate lists.
	 * 
	 * <p>This value determines the maximum size of the text candidate lists.</p>
	 * 
	 * <p>Its value must lie in the 1...20 range, otherwise an
	 * <code>IllegalArgumentException</code> is thrown when setting this property.</p>
	 * 
	 * @return Value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetTextCandidateListSize()
	 * @see #setTextCandidateListSize(int)
	 */
	public final int getTextCandidateListSize() throws IllegalStateException
	{
		com.myscript.internal.engine.UInt32 value = new com.myscript.internal.engine.UInt32();
		com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_TEXT_CANDIDATE_LIST_SIZE.getValue(),
			new com.myscript.internal.engine.Pointer(value));
		// Sizes stored through setTextCandidateListSize lie in 1...20, so the cast keeps them
		// unchanged.
		return (int)value.get();
	}

	/**
	 * Size of word candidate lists.
	 * 
	 * <p>This value determines the maximum size of the word candidate lists.</p>
	 * 
	 * <p>Its value must lie in the 1...20 range, otherwise an
	 * <code>IllegalArgumentException</code> is thrown when setting this property.</p>
	 * 
	 * @return Value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetWordCandidateListSize()
	 * @see #setWordCandidateListSize(int)
	 */
	public final int getWordCandidateListSize() throws IllegalStateException
	{
		com.myscript.internal.engine.UInt32 value = new com.myscript.internal.engine.UInt32();
		com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_WORD_CANDIDATE_LIST_SIZE.getValue(),
			new com.myscript.internal.engine.Pointer(value));
		// Sizes stored through setWordCandidateListSize lie in 1...20, so the cast keeps them
		// unchanged.
		return (int)value.get();
	}

	/**
	 * Overload without progress reporting. All checks happen in the two-argument form.
	 */
	public void process(com.myscript.engine.EngineObject field)
	{
		process(field, null);
	}

	/**
	 * Runs recognition on a content field. A null field throws NullPointerException, and a field
	 * whose native type is not compatible with the content-field type throws
	 * InvalidObjectException. Both are raised before any native processing starts.
	 */
	public void process(com.myscript.engine.EngineObject field, com.myscript.engine.IProgress progress)
	{
		if(field == null)
		{
			throw new NullPointerException("invalid field: null is not allowed");
		}
		else
		{
			// The engine reference is fetched once and used for both the getType and isCompatible
			// calls.
			final long engine = getEngine().getNativeReference();
			// 3204 is the native type of com.myscript.document.ContentField
			if(!com.myscript.internal.engine.Library.isCompatible(engine,
				com.myscript.internal.engine.Library.getType(engine, field.getNativeReference()), 3204))
			{
				// Raised for any engine object that is not a content field, so a wrong object
				// never reaches the invoker.
				throw new com.myscript.engine.InvalidObjectException("invalid field: must have class com.myscript.document.ContentField");
			}
		}
		// Reached only when both checks pass. progress may be null, as the one-argument overload
		// shows.
		iContentFieldProcessorInvoker.process(this, field, progress);
	}

	/**
	 * Reset the recognizer's {@link #characterCandidateListSize} property to its
	 * engine-wide default value.
	 * 
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #getCharacterCandidateListSize()
	 * @see #setCharacterCandidateListSize(int)
	 */
	public final void resetCharacterCandidateListSize() throws IllegalStateException
	{
		// Passing Pointer.NULL instead of a value holder is how every reset here restores the
		// engine-wide default.
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_CHAR_CANDIDATE_LIST_SIZE.getValue(),
			com.myscript.internal.engine.Pointer.NULL);
	}

	/**
	 * Reset the recognizer's {@link #discardAccentuationVariations} property to its
	 * engine-wide default value.
	 * 
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #getDiscardAccentuationVariations()
	 * @see #setDiscardAccentuationVariations(boolean)
	 */
	public final void resetDiscardAccentuationVariations() throws IllegalStateException
	{
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_DISCARD_ACCENTUATION_VARIATIONS.getValue(),
			com.myscript.internal.engine.Pointer.NULL);
	}

	/**
	 * Reset the recognizer's {@link #discardCaseVariations} property to its
	 * engine-wide default value.
	 * 
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #getDiscardCaseVariations()
	 * @see #setDiscardCaseVariations(boolean)
	 */
	public final void resetDiscardCaseVariations() throws IllegalStateException
	{
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_DISCARD_CASE_VARIATIONS.getValue(),
			com.myscript.internal.engine.Pointer.NULL);
	}

	/**
	 * Reset the recognizer's {@link #enableOutOfLExicon} property to its
	 * engine-wide default value.
	 * 
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #getEnableOutOfLExicon()
	 * @see #setEnableOutOfLexicon(boolean)
	 */
	public final void resetEnableOutOfLexicon() throws IllegalStateException
	{
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_OUT_OF_LEXICON.getValue(),
			com.myscript.internal.engine.Pointer.NULL);
	}

	/**
	 * Reset the recognizer's {@link #enableRotatedText} property to its
	 * engine-wide default value.
	 * 
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #getEnableRotatedText()
	 * @see #setEnableRotatedText(boolean)
	 */
	public final void resetEnableRotatedText() throws IllegalStateException
	{
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_ROTATED_TEXT.getValue(),
			com.myscript.internal.engine.Pointer.NULL);
	}

	/**
	 * Reset the recognizer's {@link #glyphDistortion} property to its
	 * engine-wide default value.
	 * 
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #getGlyphDistortion()
	 * @see #setGlyphDistortion(short)
	 */
	public final void resetGlyphDistortion() throws IllegalStateException
	{
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_GLYPH_DISTORTION.getValue(),
			com.myscript.internal.engine.Pointer.NULL);
	}

	/**
	 * Reset the recognizer's {@link #overrideAccentuationScheme} property to its
	 * engine-wide default value.
	 * 
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #getOverrideAccentuationScheme()
	 * @see #setOverrideAccentuationScheme(AccentuationScheme)
	 */
	public final void resetOverrideAccentuationScheme() throws IllegalStateException
	{
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_OVERRIDE_ACCENTUATION_SCHEME.getValue(),
			com.myscript.internal.engine.Pointer.NULL);
	}

	/**
	 * Reset the recognizer's {@link #overrideCasingScheme} property to its
	 * engine-wide default value.
	 * 
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #getOverrideCasingScheme()
	 * @see #setOverrideCasingScheme(CasingScheme)
	 */
	public final void resetOverrideCasingScheme() throws IllegalStateException
	{
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_OVERRIDE_CASING_SCHEME.getValue(),
			com.myscript.internal.engine.Pointer.NULL);
	}

	/**
	 * Reset the recognizer's {@link #speedQualityCompromise} property to its
	 * engine-wide default value.
	 * 
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #getSpeedQualityCompromise()
	 * @see #setSpeedQualityCompromise(SpeedQualityCompromise)
	 */
	public final void resetSpeedQualityCompromise() throws IllegalStateException
	{
		// Resets through the handwriting-context property id, matching the getter and setter.
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_HANDWRITINGCONTEXT_PROP.VO_SPEED_QUALITY_COMPROMISE.getValue(),
			com.myscript.internal.engine.Pointer.NULL);
	}

	/**
	 * Reset the recognizer's {@link #spellingDistortion} property to its default
	 * value.
	 * 
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #getSpellingDistortion()
	 * @see #setSpellingDistortion(short)
	 */
	public final void resetSpellingDistortion() throws IllegalStateException
	{
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_SPELLING_DISTORTION.getValue(),
			com.myscript.internal.engine.Pointer.NULL);
	}

	/**
	 * Reset the recognizer's {@link #textCandidateListSize} property to its
	 * engine-wide default value.
	 * 
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #getTextCandidateListSize()
	 * @see #setTextCandidateListSize(int)
	 */
	public final void resetTextCandidateListSize() throws IllegalStateException
	{
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_TEXT_CANDIDATE_LIST_SIZE.getValue(),
			com.myscript.internal.engine.Pointer.NULL);
	}

	/**
	 * Reset the recognizer's {@link #wordCandidateListSize} property to its
	 * engine-wide default value.
	 * 
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #getWordCandidateListSize()
	 * @see #setWordCandidateListSize(int)
	 */
	public final void resetWordCandidateListSize() throws IllegalStateException
	{
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_WORD_CANDIDATE_LIST_SIZE.getValue(),
			com.myscript.internal.engine.Pointer.NULL);
	}

	/**
	 * Set the value of the recognizer's {@link #characterCandidateListSize} property.
	 * 
	 * @param size New value of the corresponding property. Must lie in the 1...20 range.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * @throws IllegalArgumentException if <code>size</code> is outside the range declared
	 * above.
	 * 
	 * @see #resetCharacterCandidateListSize()
	 * @see #getCharacterCandidateListSize()
	 */
	public final void setCharacterCandidateListSize(int size)
		throws IllegalStateException, IllegalArgumentException
	{
		// The 1...20 range is enforced in Java, so 0, negative or oversized sizes throw before any
		// native call is made.
		if(size < 1)
		{
			throw new IllegalArgumentException("invalid size: must be >= 1");
		}
		if(size > 20)
		{
			throw new IllegalArgumentException("invalid size: must be <= 20");
		}
		// A validated size of 1...20 fits the unsigned 32-bit holder unchanged.
		com.myscript.internal.engine.UInt32 value = new com.myscript.internal.engine.UInt32();
		value.set(size);
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_CHAR_CANDIDATE_LIST_SIZE.getValue(),
			new com.myscript.internal.engine.Pointer(value));
	}

	/**
	 * Set the value of the recognizer's {@link #discardAccentuationVariations} property.
	 * 
	 * @param discard New value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetDiscardAccentuationVariations()
	 * @see #getDiscardAccentuationVariations()
	 */
	public final void setDiscardAccentuationVariations(boolean discard)
		throws IllegalStateException
	{
		// Only true writes 1. For false, the newly created holder is sent as it was created.
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		if(discard)
		{
			value.set(1);
		}
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_DISCARD_ACCENTUATION_VARIATIONS.getValue(),
			new com.myscript.internal.engine.Pointer(value));
	}

	/**
	 * Set the value of the recognizer's {@link #discardCaseVariations} property.
	 * 
	 * @param discard New value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetDiscardCaseVariations()
	 * @see #getDiscardCaseVariations()
	 */
	public final void setDiscardCaseVariations(boolean discard) throws IllegalStateException
	{
		// Only true writes 1. For false, the newly created holder is sent as it was created.
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		if(discard)
		{
			value.set(1);
		}
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_DISCARD_CASE_VARIATIONS.getValue(),
			new com.myscript.internal.engine.Pointer(value));
	}

	/**
	 * Set the value of the recognizer's {@link #enableOutOfLExicon} property.
	 * 
	 * @param enable New value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetEnableOutOfLexicon()
	 * @see #getEnableOutOfLExicon()
	 */
	public final void setEnableOutOfLexicon(boolean enable) throws IllegalStateException
	{
		// Only true writes 1. For false, the newly created holder is sent as it was created.
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		if(enable)
		{
			value.set(1);
		}
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_OUT_OF_LEXICON.getValue(),
			new com.myscript.internal.engine.Pointer(value));
	}

	/**
	 * Set the value of the recognizer's {@link #enableRotatedText} property.
	 * 
	 * @param enable New value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * 
	 * @see #resetEnableRotatedText()
	 * @see #getEnableRotatedText()
	 */
	public final void setEnableRotatedText(boolean enable) throws IllegalStateException
	{
		// Only true writes 1. For false, the newly created holder is sent as it was created.
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		if(enable)
		{
			value.set(1);
		}
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_ENABLE_ROTATED_TEXT.getValue(),
			new com.myscript.internal.engine.Pointer(value));
	}

	/**
	 * Set the value of the recognizer's {@link #glyphDistortion} property.
	 * 
	 * @param distortion New value of the corresponding property. Must lie in the 0...255 range.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * @throws IllegalArgumentException if <code>distortion</code> is outside the range declared
	 * above.
	 * 
	 * @see #resetGlyphDistortion()
	 * @see #getGlyphDistortion()
	 */
	public final void setGlyphDistortion(short distortion)
		throws IllegalStateException, IllegalArgumentException
	{
		// A short can hold values such as -1 or 256 that an unsigned byte cannot. Those values are
		// rejected here rather than passed on to UInt8.
		if(distortion < 0 || distortion > 255)
		{
			throw new IllegalArgumentException("invalid distortion: must lie in the 0...255 range");
		}
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		value.set(distortion);
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_GLYPH_DISTORTION.getValue(),
			new com.myscript.internal.engine.Pointer(value));
	}

	/**
	 * Set the value of the recognizer's {@link #overrideAccentuationScheme} property.
	 * 
	 * @param scheme New value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * @throws NullPointerException if <code>scheme</code> is <code>null</code>.
	 * 
	 * @see #resetOverrideAccentuationScheme()
	 * @see #getOverrideAccentuationScheme()
	 */
	public final void setOverrideAccentuationScheme(AccentuationScheme scheme)
		throws IllegalStateException, NullPointerException
	{
		// Checked before scheme.getValue() is reached, so null fails with a message naming the
		// argument.
		if(scheme == null)
		{
			throw new NullPointerException("invalid accentuation scheme: null is not allowed");
		}
		com.myscript.internal.engine.UInt32 value = new com.myscript.internal.engine.UInt32();
		// The scheme's numeric code is what the native side stores, and
		// getOverrideAccentuationScheme maps it back.
		value.set(scheme.getValue());
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_OVERRIDE_ACCENTUATION_SCHEME.getValue(),
			new com.myscript.internal.engine.Pointer(value));
	}

	/**
	 * Set the value of the recognizer's {@link #overrideCasingScheme} property.
	 * 
	 * @param scheme New value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * @throws NullPointerException if <code>scheme</code> is <code>null</code>.
	 * 
	 * @see #resetOverrideCasingScheme()
	 * @see #getOverrideCasingScheme()
	 */
	public final void setOverrideCasingScheme(CasingScheme scheme)
		throws IllegalStateException, NullPointerException
	{
		if(scheme == null)
		{
			throw new NullPointerException("invalid casing scheme: null is not allowed");
		}
		com.myscript.internal.engine.UInt32 value = new com.myscript.internal.engine.UInt32();
		// The scheme's numeric code is stored, and getOverrideCasingScheme maps it back.
		value.set(scheme.getValue());
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_OVERRIDE_CASING_SCHEME.getValue(),
			new com.myscript.internal.engine.Pointer(value));
	}

	/**
	 * Set the value of the recognizer's {@link #speedQualityCompromise} property.
	 * 
	 * @param compromise New value of the corresponding property.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * @throws NullPointerException if <code>compromise</code> is <code>null</code>.
	 * 
	 * @see #resetSpeedQualityCompromise()
	 * @see #getSpeedQualityCompromise()
	 */
	public final void setSpeedQualityCompromise(SpeedQualityCompromise compromise)
		throws IllegalStateException, NullPointerException
	{
		// Checked before compromise.getValue() is reached, so null fails with a message naming the
		// argument.
		if(compromise == null)
		{
			throw new NullPointerException("invalid compromise: null is not allowed");
		}
		// The compromise code is written as one unsigned byte, the same width the getter reads.
		com.myscript.internal.engine.UInt8 compromise_value = new com.myscript.internal.engine.UInt8();
		compromise_value.set(compromise.getValue());
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_HANDWRITINGCONTEXT_PROP.VO_SPEED_QUALITY_COMPROMISE.getValue(),
			new com.myscript.internal.engine.Pointer(compromise_value));
	}

	/**
	 * Set the value of the recognizer's {@link #spellingDistortion} property.
	 * 
	 * @param distortion New value of the corresponding property. Must lie in the 0...255 range.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * @throws IllegalArgumentException if <code>distortion</code> is outside the range declared
	 * above.
	 * 
	 * @see #resetSpellingDistortion()
	 * @see #getSpellingDistortion()
	 */
	public final void setSpellingDistortion(short distortion)
		throws IllegalStateException, IllegalArgumentException
	{
		// Same 0...255 guard as for glyph distortion. For example, 300 or -5 are rejected before
		// reaching the UInt8 holder.
		if(distortion < 0 || distortion > 255)
		{
			throw new IllegalArgumentException("invalid distortion: must lie in the 0...255 range");
		}
		com.myscript.internal.engine.UInt8 value = new com.myscript.internal.engine.UInt8();
		value.set(distortion);
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_SPELLING_DISTORTION.getValue(),
			new com.myscript.internal.engine.Pointer(value));
	}

	/**
	 * Set the value of the recognizer's {@link #textCandidateListSize} property.
	 * 
	 * @param size New value of the corresponding property. Must lie in the 1...20 range.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * @throws IllegalArgumentException if <code>size</code> is outside the range declared
	 * above.
	 * 
	 * @see #resetTextCandidateListSize()
	 * @see #getTextCandidateListSize()
	 */
	public final void setTextCandidateListSize(int size)
		throws IllegalStateException, IllegalArgumentException
	{
		// The 1...20 range is enforced in Java before any native call is made.
		if(size < 1)
		{
			throw new IllegalArgumentException("invalid size: must be >= 1");
		}
		if(size > 20)
		{
			throw new IllegalArgumentException("invalid size: must be <= 20");
		}
		com.myscript.internal.engine.UInt32 value = new com.myscript.internal.engine.UInt32();
		value.set(size);
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_TEXT_CANDIDATE_LIST_SIZE.getValue(),
			new com.myscript.internal.engine.Pointer(value));
	}

	/**
	 * Set the value of the recognizer's {@link #wordCandidateListSize} property.
	 * 
	 * @param size New value of the corresponding property. Must lie in the 1...20 range.
	 * @throws IllegalStateException if this engine object has been {@link
	 * com.myscript.engine.EngineObject#destroy() destroyed}.
	 * @throws IllegalArgumentException if <code>size</code> is outside the range declared
	 * above.
	 * 
	 * @see #resetWordCandidateListSize()
	 * @see #getWordCandidateListSize()
	 */
	public final void setWordCandidateListSize(int size)
		throws IllegalStateException, IllegalArgumentException
	{
		// The 1...20 range is enforced in Java before any native call is made.
		if(size < 1)
		{
			throw new IllegalArgumentException("invalid size: must be >= 1");
		}
		if(size > 20)
		{
			throw new IllegalArgumentException("invalid size: must be <= 20");
		}
		com.myscript.internal.engine.UInt32 value = new com.myscript.internal.engine.UInt32();
		value.set(size);
		com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(),
			getNativeReference(), VO_RECOGNIZER_PROP.VO_WORD_CANDIDATE_LIST_SIZE.getValue(),
			new com.myscript.internal.engine.Pointer(value));
	}
}
