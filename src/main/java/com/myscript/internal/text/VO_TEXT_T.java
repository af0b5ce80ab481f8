/*
 * Lists the text type identifiers as TypeSafeEnum constants, and VO_RECOGNIZER_PROP builds its
 * property ids from the VO_Recognizer value here. The values given at 300, 303, 317, 327 and 333
 * fix the numbering at those points. The other constants rely on the superclass's no-argument
 * constructor.
 */
package com.myscript.internal.text;

import com.myscript.internal.engine.TypeSafeEnum;

public final class VO_TEXT_T extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;
  
  public static final VO_TEXT_T VO_HandwritingContext = new VO_TEXT_T(300);
  /**
   * Read by VO_RECOGNIZER_PROP, whose first property id is 65536 times this value plus 1, so
   * changing this value changes that id.
   */
  public static final VO_TEXT_T VO_Recognizer = new VO_TEXT_T();
  public static final VO_TEXT_T VO_StructuredInputRecognizer = new VO_TEXT_T(303);
  public static final VO_TEXT_T VO_TextRecognizer = new VO_TEXT_T();
  /**
   * Derived from VO_TextRecognizer, which stays declared just above because static initializers
   * run in textual order; a value of t yields t + 2.
   */
  public static final VO_TEXT_T VO_DigitalTextMatcher = new VO_TEXT_T(VO_TextRecognizer.getValue() + 2);
  public static final VO_TEXT_T VO_Resource = new VO_TEXT_T();
  public static final VO_TEXT_T VO_AlphabetKnowledge = new VO_TEXT_T();
  public static final VO_TEXT_T VO_CursiveAlphabetKnowledge = new VO_TEXT_T();
  public static final VO_TEXT_T VO_HandPrintedAlphabetKnowledge = new VO_TEXT_T();
  public static final VO_TEXT_T VO_IsolatedAlphabetKnowledge = new VO_TEXT_T();
  public static final VO_TEXT_T VO_LinguisticKnowledge = new VO_TEXT_T();
  public static final VO_TEXT_T VO_Vocabulary = new VO_TEXT_T();
  public static final VO_TEXT_T VO_LexicalUnit = new VO_TEXT_T();
  public static final VO_TEXT_T VO_Lexicon = new VO_TEXT_T();
  public static final VO_TEXT_T VO_Grammar = new VO_TEXT_T(317);
  public static final VO_TEXT_T VO_SubsetKnowledge = new VO_TEXT_T();
  public static final VO_TEXT_T VO_Archive = new VO_TEXT_T();
  public static final VO_TEXT_T VO_WordIterator = new VO_TEXT_T();
  public static final VO_TEXT_T VO_RecognitionResult = new VO_TEXT_T();
  public static final VO_TEXT_T VO_CandidateIterator = new VO_TEXT_T();
  public static final VO_TEXT_T VO_SegmentIterator = new VO_TEXT_T();
  public static final VO_TEXT_T VO_TextSegmenter = new VO_TEXT_T(327);
  public static final VO_TEXT_T VO_LinguisticKnowledgeBuilder = new VO_TEXT_T();
  public static final VO_TEXT_T VO_InputMethodResult = new VO_TEXT_T(333);
  
  private VO_TEXT_T() {}
  
  /**
   * Used where a constant needs a value fixed in this class rather than left to TypeSafeEnum.
   */
  private VO_TEXT_T(int value)
  {
    super(value);
  }
}
