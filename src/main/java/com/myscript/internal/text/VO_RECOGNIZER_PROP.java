/*
 * Defines the fixed set of text recognizer property identifiers as TypeSafeEnum constants. Each
 * constant is a single shared instance whose integer value is either given here or left to the
 * superclass's no-argument constructor. The first constant takes its value from
 * VO_TEXT_T.VO_Recognizer, so loading this class also initializes VO_TEXT_T.
 */
package com.myscript.internal.text;

import com.myscript.internal.engine.TypeSafeEnum;

public final class VO_RECOGNIZER_PROP extends TypeSafeEnum
{
  /**
   * Set explicitly so the serialized form does not rely on a default computed from the class
   * shape.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Multiplying by 65536 places the owning type's value above the low 16 bits, and adding 1 gives
   * the property index there; for a type value of v the id is 65536 * v + 1, so changing
   * VO_Recognizer's value changes this id.
   */
  public static final VO_RECOGNIZER_PROP VO_CHAR_CANDIDATE_LIST_SIZE = new VO_RECOGNIZER_PROP(65536 * VO_TEXT_T.VO_Recognizer.getValue() + 1);
  public static final VO_RECOGNIZER_PROP VO_WORD_CANDIDATE_LIST_SIZE = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_TEXT_CANDIDATE_LIST_SIZE = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_DISCARD_CASE_VARIATIONS = new VO_RECOGNIZER_PROP();
  /**
   * A literal rather than an expression, so unlike the first constant it does not follow a change
   * to VO_Recognizer's value.
   */
  public static final VO_RECOGNIZER_PROP VO_OVERRIDE_CASING_SCHEME = new VO_RECOGNIZER_PROP(19726342);
  public static final VO_RECOGNIZER_PROP VO_OVERRIDE_ACCENTUATION_SCHEME = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_DISCARD_ACCENTUATION_VARIATIONS = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_GLYPH_DISTORTION = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_SPELLING_DISTORTION = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_ENABLE_OUT_OF_LEXICON = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_ENABLE_ROTATED_TEXT = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_ENABLE_TRANSLITERATION = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_HALF_WIDTH_FULL_WIDTH_SCHEME = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_ENABLE_ALIEN_CHARACTERS = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_FUZZY_PINYIN_FLAGS = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_SUPERIMPOSED_SCHEME = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_ENABLE_AUTO_SPACE_BETWEEN_UNITS = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_DISABLE_SPACE_IN_LABEL = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_TRANSLITERATION_SCHEME = new VO_RECOGNIZER_PROP();
  public static final VO_RECOGNIZER_PROP VO_ENABLE_INPUT_METHOD_MODE = new VO_RECOGNIZER_PROP();
  
  /**
   * Private constructors make the declared constants the only instances; this form leaves the
   * value to TypeSafeEnum.
   */
  private VO_RECOGNIZER_PROP() {}
  
  private VO_RECOGNIZER_PROP(int value)
  {
    super(value);
  }
}
