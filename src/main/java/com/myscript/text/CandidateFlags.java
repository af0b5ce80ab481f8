/*
 * A typed bit-flag set that describes a recognition candidate. It has one constant for each
 * VO_CANDIDATE_FLAG code used below, plus NONE for the empty set.
 */
package com.myscript.text;

import com.myscript.internal.engine.TypeSafeBitFlags;
import com.myscript.internal.text.VO_CANDIDATE_FLAG;

public class CandidateFlags extends TypeSafeBitFlags
{
  private static final long serialVersionUID = 1L;
  public static final CandidateFlags NONE = new CandidateFlags();
  public static final CandidateFlags OMITTED = new CandidateFlags(VO_CANDIDATE_FLAG.OMITTED);
  public static final CandidateFlags SUPERFLUOUS = new CandidateFlags(VO_CANDIDATE_FLAG.SUPERFLUOUS);
  public static final CandidateFlags SUBSTITUTED = new CandidateFlags(VO_CANDIDATE_FLAG.SUBSTITUTED);
  public static final CandidateFlags UNKNOWN = new CandidateFlags(VO_CANDIDATE_FLAG.UNKNOWN);
  public static final CandidateFlags OUT_OF_LEXICON = new CandidateFlags(VO_CANDIDATE_FLAG.OUT_OF_LEXICON);
  public static final CandidateFlags PARTIAL = new CandidateFlags(VO_CANDIDATE_FLAG.PARTIAL);
  
  /**
   * This private no-argument constructor is used only for NONE.
   */
  private CandidateFlags()
  {
  }

  /**
   * The protected constructors let subclasses build further flag sets from a raw int or from an
   * existing set.
   */
  protected CandidateFlags(int value)
  {
    super(value);
  }

  protected CandidateFlags(TypeSafeBitFlags flags)
  {
    super(flags);
  }

  /**
   * Tries to load two optional subclasses by name so that they initialize along with this class. A
   * missing class is ignored, but if the first lookup fails, the second one is never attempted.
   */
  static
  {
    try
    {
      Class.forName("com.myscript.prediction.PredictionCandidateFlags");
      Class.forName("com.myscript.keyboard.KeyboardCandidateFlags");
    }
    catch (ClassNotFoundException exc)
    {
      // ignore silently
    }
  }
}
