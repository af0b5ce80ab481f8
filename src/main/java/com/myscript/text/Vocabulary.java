package com.myscript.text;

import com.myscript.engine.Engine;
import com.myscript.engine.ModificationAccessDeniedException;
import com.myscript.internal.engine.Float32;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.Pointer;
import com.myscript.internal.engine.TypeSafeEnum;
import com.myscript.internal.engine.UInt32;
import com.myscript.internal.text.VO_VOCABULARY_PROP;

/**
 * This class represents a vocabulary.
 */
public abstract class Vocabulary extends LinguisticKnowledge
{
  /**
   * Retrieves the accentuation scheme of this vocabulary.
   *
   * @return the accentuation scheme
   * @throws IllegalStateException if this object is closed
   */
  public final AccentuationScheme getAccentuationScheme() throws IllegalStateException
  {
    // The native call writes the scheme into this holder; it is then narrowed to int for the enum
    // lookup.
    final UInt32 scheme = new UInt32();
    Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_ACCENTUATION_SCHEME.getValue(), new Pointer(scheme));
    // The enum class is resolved by name on first use and kept in a static field. Only the first
    // entry of the returned array is used.
    return (AccentuationScheme)TypeSafeEnum.valueOf(accentuationSchemeClass != null ? accentuationSchemeClass : (
      accentuationSchemeClass = loadClass("com.myscript.text.AccentuationScheme")), (int)scheme.get())[0];
  }

  /**
   * Retrieves the casing scheme of this vocabulary.
   *
   * @return the casing scheme
   * @throws IllegalStateException if this object is closed
   */
  public final CasingScheme getCasingScheme() throws IllegalStateException
  {
    final UInt32 scheme = new UInt32();
    Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_CASING_SCHEME.getValue(), new Pointer(scheme));
    return (CasingScheme)TypeSafeEnum.valueOf(casingSchemeClass != null ? casingSchemeClass : (casingSchemeClass
        = loadClass("com.myscript.text.CasingScheme")), (int)scheme.get())[0];
  }

  /**
   * Retrieves the frequency scale of this vocabulary.
   *
   * @return the frequency scale
   * @throws IllegalStateException if this object is closed
   */
  public final float getFrequencyScale() throws IllegalStateException
  {
    // Like the other getters, this reads into a fresh holder on each call, so nothing is cached on
    // the Java side.
    final Float32 scale = new Float32();
    Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_FREQUENCY_SCALE.getValue(), new Pointer(scale));
    return (float)scale.get();
  }

  /**
   * Retrieves the recognition path limit of this vocabulary.
   *
   * @return the recognition path limit
   * @throws IllegalStateException if this object is closed
   */
  public final float getRecognitionPathLimit() throws IllegalStateException
  {
    final Float32 limit = new Float32();
    Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_RECOGNITION_PATH_LIMIT.getValue(), new Pointer(limit));
    return (float)limit.get();
  }

  /**
   * Retrieves the reserved recognition paths of this vocabulary.
   *
   * @return the reserved recognition paths
   * @throws IllegalStateException if this object is closed
   */
  public final float getReservedRecognitionPaths() throws IllegalStateException
  {
    final Float32 paths = new Float32();
    Library.getProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_RESERVED_RECOGNITION_PATHS.getValue(), new Pointer(paths));
    return (float)paths.get();
  }

  /**
   * Passes Pointer.NULL instead of a value buffer, so no value is supplied for the property. The
   * same pattern is used by every reset method below.
   */
  public final void resetAccentuationScheme() throws IllegalStateException, ModificationAccessDeniedException
  {
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_ACCENTUATION_SCHEME.getValue(), Pointer.NULL);
  }

  public final void resetCasingScheme() throws IllegalStateException, ModificationAccessDeniedException
  {
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_CASING_SCHEME.getValue(), Pointer.NULL);
  }

  /**
   * Unlike the scheme resets, this one declares no ModificationAccessDeniedException.
   */
  public final void resetFrequencyScale() throws IllegalStateException
  {
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_FREQUENCY_SCALE.getValue(), Pointer.NULL);
  }

  public final void resetRecognitionPathLimit() throws IllegalStateException
  {
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_RECOGNITION_PATH_LIMIT.getValue(), Pointer.NULL);
  }

  public final void resetReservedRecognitionPaths() throws IllegalStateException
  {
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_RESERVED_RECOGNITION_PATHS.getValue(), Pointer.NULL);
  }

  /**
   * Sets the accentuation scheme of this vocabulary.
   *
   * @param accentuationScheme the accentuation scheme
   * @throws IllegalStateException if this object is closed
   * @throws NullPointerException if <code>accentuationScheme == null</code>
   * @throws ModificationAccessDeniedException if this vocabulary is not modifiable
   * @see #resetAccentuationScheme
   * @see #getAccentuationScheme
   */
  public final void setAccentuationScheme(AccentuationScheme accentuationScheme) throws IllegalStateException, NullPointerException, ModificationAccessDeniedException
  {
    // Rejected here before any native call, so a null scheme never reaches the engine.
    if(accentuationScheme == null)
      throw new NullPointerException("invalid accentuation scheme: null is not allowed");
    final UInt32 scheme = new UInt32();
    // The scheme's integer value is what crosses to native code, the same value
    // getAccentuationScheme maps back from.
    scheme.set(accentuationScheme.getValue());
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_ACCENTUATION_SCHEME.getValue(), new Pointer(scheme));
  }

  /**
   * Sets the casing scheme of this vocabulary.
   *
   * @param casingScheme the casing scheme
   * @throws IllegalStateException if this object is closed
   * @throws NullPointerException if <code>casingScheme == null</code>
   * @throws ModificationAccessDeniedException if this vocabulary is not modifiable
   * @see #resetCasingScheme
   * @see #getCasingScheme
   */
  public final void setCasingScheme(CasingScheme casingScheme) throws IllegalStateException, NullPointerException, ModificationAccessDeniedException
  {
    if(casingScheme == null)
      throw new NullPointerException("invalid casing scheme: null is not allowed");
    final UInt32 scheme = new UInt32();
    scheme.set(casingScheme.getValue());
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_CASING_SCHEME.getValue(), new Pointer(scheme));
  }

  /**
   * Sets the frequency scale of this vocabulary.
   *
   * @param frequencyScale the frequency scale
   * @throws IllegalStateException if this object is closed
   * @throws IllegalArgumentException if <code>frequencyScale</code>:
   * <ul>
   *   <li>is NaN</li>
   *   <li>has infinitely large magnitude</li>
   *   <li>is not a strictly positive number</li>
   * </ul>
   * @throws ModificationAccessDeniedException if this vocabulary is not modifiable
   * @see #resetFrequencyScale
   * @see #getFrequencyScale
   */
  public final void setFrequencyScale(float frequencyScale) throws IllegalStateException, IllegalArgumentException, ModificationAccessDeniedException
  {
    // NaN must be checked first, because every comparison with NaN is false and it would pass the
    // sign check below.
    if(Float.isNaN(frequencyScale))
      throw new IllegalArgumentException("invalid frequency scale: NaN is not allowed");
    // This step matters for positive infinity, which would otherwise pass the sign check. Negative
    // infinity is also caught by it.
    if(Float.isInfinite(frequencyScale))
      throw new IllegalArgumentException("invalid frequency scale: infinitely large magnitude is not allowed");
    // Both 0.0f and -0.0f are rejected, since -0.0f <= 0.0f is true. The smallest accepted value
    // is Float.MIN_VALUE.
    if(frequencyScale <= 0.0f)
      throw new IllegalArgumentException("invalid frequency scale: must be a strictly positive float value");
    final Float32 scale = new Float32();
    scale.set(frequencyScale);
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_FREQUENCY_SCALE.getValue(), new Pointer(scale));
  }

  /**
   * Sets the recognition path limit of this vocabulary.
   *
   * @param recognitionPathLimit the recognition path limit
   * @throws IllegalStateException if this object is closed
   * @throws IllegalArgumentException if <code>recognitionPathLimit</code>:
   * <ul>
   *   <li>is NaN</li>
   *   <li>has infinitely large magnitude</li>
   *   <li>has a value outside the <code>0.0f ... 1.0f</code> range</li>
   * </ul>
   * @throws ModificationAccessDeniedException if this vocabulary is not modifiable
   * @see #resetRecognitionPathLimit
   * @see #getRecognitionPathLimit
   */
  public final void setRecognitionPathLimit(float recognitionPathLimit) throws IllegalStateException, IllegalArgumentException, ModificationAccessDeniedException
  {
    // NaN would slip past the range comparisons below, so it is checked separately.
    if(Float.isNaN(recognitionPathLimit))
      throw new IllegalArgumentException("invalid frequency scale: NaN is not allowed");
    if(Float.isInfinite(recognitionPathLimit))
      throw new IllegalArgumentException("invalid frequency scale: infinitely large magnitude is not allowed");
    // Both bounds are inclusive: 0.0f and 1.0f are accepted, while 1.0000001f is rejected.
    if(recognitionPathLimit < 0.0f || recognitionPathLimit > 1.0f)
      throw new IllegalArgumentException("invalid reserved recognition paths: must lie in the 0.0f ... 1.0f range");
    final Float32 limit = new Float32();
    limit.set(recognitionPathLimit);
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_RECOGNITION_PATH_LIMIT.getValue(), new Pointer(limit));
  }

  /**
   * Sets the reserved recognition paths of this vocabulary.
   *
   * @param reservedRecognitionPaths the reserved recognition paths
   * @throws IllegalStateException if this object is closed
   * @throws IllegalArgumentException if <code>reservedRecognitionPaths</code>:
   * <ul>
   *   <li>is NaN</li>
   *   <li>has infinitely large magnitude</li>
   *   <li>has a value outside the <code>0.0f ... 1.0f</code> range</li>
   * </ul>
   * @throws ModificationAccessDeniedException if this vocabulary is not modifiable
   * @see #resetReservedRecognitionPaths
   * @see #getReservedRecognitionPaths
   */
  public final void setReservedRecognitionPaths(float reservedRecognitionPaths) throws IllegalStateException, IllegalArgumentException, ModificationAccessDeniedException
  {
    if(Float.isNaN(reservedRecognitionPaths))
      throw new IllegalArgumentException("invalid frequency scale: NaN is not allowed");
    if(Float.isInfinite(reservedRecognitionPaths))
      throw new IllegalArgumentException("invalid frequency scale: infinitely large magnitude is not allowed");
    // Inclusive range, for example 0.5f passes and -0.01f fails. Infinities would fail here too,
    // so the earlier check only gives them a distinct message.
    if(reservedRecognitionPaths < 0.0f || reservedRecognitionPaths > 1.0f)
      throw new IllegalArgumentException("invalid reserved recognition paths: must lie in the 0.0f ... 1.0f range");
    final Float32 paths = new Float32();
    paths.set(reservedRecognitionPaths);
    Library.setProperty(getEngine().getNativeReference(), getNativeReference(), VO_VOCABULARY_PROP.VO_RESERVED_RECOGNITION_PATHS.getValue(), new Pointer(paths));
  }

  /**
   * Wraps the checked ClassNotFoundException in an Error with the cause kept, so callers need not
   * declare it.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Only subclasses in this package can create instances. Argument checks on engine and reference
   * are left to the superclass constructor.
   */
  Vocabulary(Engine engine, long reference)
    throws NullPointerException, IllegalArgumentException
  {
    super(engine, reference);
  }

  // lazily resolved enum classes
  static Class accentuationSchemeClass;
  /**
   * Resolved lazily by loadClass; null until the first matching getter runs.
   */
  static Class casingSchemeClass;
}
