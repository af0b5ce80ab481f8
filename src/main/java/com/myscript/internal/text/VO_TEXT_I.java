/*
 * Lists the text interface identifiers as TypeSafeEnum constants, with values given here at 350,
 * 400, 406 and 410 and the rest left to the superclass's no-argument constructor.
 */
package com.myscript.internal.text;

import com.myscript.internal.engine.TypeSafeEnum;

public final class VO_TEXT_I extends TypeSafeEnum
{
  private static final long serialVersionUID = 1L;
  
  public static final VO_TEXT_I VO_ILexicalUnit = new VO_TEXT_I(350);
  public static final VO_TEXT_I VO_ILexicon = new VO_TEXT_I();
  public static final VO_TEXT_I VO_ISubsetKnowledge = new VO_TEXT_I();
  public static final VO_TEXT_I VO_IWordIterator = new VO_TEXT_I();
  public static final VO_TEXT_I VO_IRecognitionResult = new VO_TEXT_I();
  public static final VO_TEXT_I VO_ICandidateIterator = new VO_TEXT_I();
  public static final VO_TEXT_I VO_ISegmentIterator = new VO_TEXT_I();
  /**
   * Computed from VO_ISegmentIterator, which must stay declared above because static fields
   * initialize in textual order; a value of s gives s + 2.
   */
  public static final VO_TEXT_I VO_IDigitalTextMatcher = new VO_TEXT_I(VO_ISegmentIterator.getValue() + 2);
  public static final VO_TEXT_I VO_IAlphabet = new VO_TEXT_I(400);
  public static final VO_TEXT_I VO_IRecognitionResultProvider = new VO_TEXT_I();
  public static final VO_TEXT_I VO_ITextSegmenter = new VO_TEXT_I(406);
  public static final VO_TEXT_I VO_ILinguisticKnowledgeBuilder = new VO_TEXT_I();
  public static final VO_TEXT_I VO_IInputMethodResult = new VO_TEXT_I(410);
  
  private VO_TEXT_I() {}
  
  private VO_TEXT_I(int value)
  {
    super(value);
  }
}
