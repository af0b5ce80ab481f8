/*
 * Bundles two input labels, a transliteration label and an input range into one candidate; each
 * reference is stored once and handed back by its getter as the same object, never copied.
 */
package com.myscript.text;

public class InputMethodCandidate
{
  /**
   * No null checks: any part may be null, and the getters return it exactly as stored.
   */
  public InputMethodCandidate(InputLabel rawLabel, InputLabel label, TransliterationLabel transliterationLabel, InputRange inputRange)
  {
    this.rawLabel = rawLabel;
    this.label = label;
    this.transliterationLabel = transliterationLabel;
    this.inputRange = inputRange;
  }
  
  public final InputRange getInputRange()
  {
    return inputRange;
  }
  
  public final InputLabel getLabel()
  {
    return label;
  }
  
  public final InputLabel getRawLabel()
  {
    return rawLabel;
  }
  
  public final TransliterationLabel getTransliterationLabel()
  {
    return transliterationLabel;
  }
  
  /**
   * Final fields, so a candidate can't be repointed after construction.
   */
  private final InputLabel rawLabel;
  private final InputLabel label;
  private final TransliterationLabel transliterationLabel;
  private final InputRange inputRange;
}
