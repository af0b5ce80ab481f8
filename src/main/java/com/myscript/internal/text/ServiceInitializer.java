/*
 * Binds the text engine's numeric type codes and error codes to Java classes so the two engine
 * factories can map a code to a class. A caller invokes initialize(), whose only effect is to
 * trigger class initialization. The static block then registers 23 type pairs with
 * EngineObjectFactory and 13 error pairs with ExceptionFactory, in the order written. Each step
 * resolves its class through classForName and stores it in one of 36 package-private cache fields
 * before registering it. If any lookup throws, the pairs before it are already registered and no
 * step after it runs.
 */
package com.myscript.internal.text;

import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.ExceptionFactory;

/**
 * Maps the engine's text type codes and text error codes to the Java classes that represent them.
 * All work is in the static initializer, so it runs once per class loader, on the first active use
 * of this class.
 */
public final class ServiceInitializer
{
  /**
   * Each field caches the Class looked up for one registration below. Lookup goes by name string,
   * so renaming or moving a class in com.myscript.text needs the matching string changed too.
   */
  static Class handwritingContextClass;
  /**
   * None of these fields has an initializer, so each one starts null when the static block begins.
   * In this file, only the static block assigns them.
   */
  static Class recognizerClass;
  static Class structuredInputRecognizerClass;
  static Class digitalTextMatcherClass;
  static Class resourceClass;
  static Class alphabetKnowledgeClass;
  static Class cursiveAlphabetKnowledgeClass;
  static Class handPrintedAlphabetKnowledgeClass;
  static Class isolatedAlphabetKnowledgeClass;
  static Class linguisticKnowledgeClass;
  static Class vocabularyClass;
  static Class lexicalUnitClass;
  static Class lexiconClass;
  static Class grammarClass;
  static Class subsetKnowledgeClass;
  static Class archiveClass;
  static Class wordIteratorClass;
  static Class recognitionResultClass;
  static Class candidateIteratorClass;
  static Class segmentIteratorClass;
  static Class textSegmenterClass;
  static Class linguisticKnowledgeBuilderClass;
  static Class inputMethodResultClass;
  /**
   * From here down, the fields hold exception classes. The block registers them with
   * ExceptionFactory, not EngineObjectFactory, so a new error class needs both its field here and
   * a step in the error section of the block.
   */
  static Class missingAlphabetKnowledgeExceptionClass;
  static Class missingSourceExceptionClass;
  static Class charStrokeLimitExceededExceptionClass;
  static Class regexSubExpImbalanceExceptionClass;
  static Class regexUnmatchedOpenSetExceptionClass;
  static Class regexUnmatchedOpenRefExceptionClass;
  static Class regexTrailingEscapeExceptionClass;
  static Class regexInvalidCharacterExceptionClass;
  static Class regexInvalidReferenceExceptionClass;
  static Class regexUnmatchedCloseSetExceptionClass;
  static Class regexUnmatchedCloseRefExceptionClass;
  static Class regexUnescapedOperatorExceptionClass;
  /**
   * Adding a registration means adding a field, a step in the static block and its class-name
   * string. The order of the fields here does not affect the order of registration, which only the
   * block sets.
   */
  static Class inputLimitExceededExceptionClass;
  
  /**
   * No instances; the class exists only for its static initializer.
   */
  private ServiceInitializer() {}
  
  /**
   * Empty on purpose. Calling any static method forces class initialization, so this call makes
   * sure every registration below has run before the factories are used. Repeated calls do nothing
   * more.
   */
  public static final void initialize() {}
  
  /**
   * The one-argument Class.forName also initializes the named class, so each of those classes' own
   * static initializers runs during this block.
   */
  static Class classForName(String className)
  {
    // The one-argument Class.forName resolves the name through the class loader that defined
    // ServiceInitializer, so every named class must be visible to that loader.
    try
    {
      // Only ClassNotFoundException is caught. If the named class is found but its own static
      // initializer throws, the resulting ExceptionInInitializerError passes out of this method
      // and out of the static block without being wrapped.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class becomes an Error, with the lookup failure kept as its cause. An Error
      // thrown from the static block passes through unchanged and leaves this class unusable.
      // Later uses fail with NoClassDefFoundError, and the block is not run again.
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
    }
  }
  
  /**
   * Steps run top to bottom, so the named classes are initialized in this order. For example, a
   * failure at the fifth step (Resource) leaves the first four codes registered and the other 31
   * unregistered. That partial state then lasts for the life of the class loader.
   */
  static
  {
    // Each step reads the numeric code, reuses the cached Class if one is set, otherwise looks it
    // up by name, then registers the pair. The codes come from VO_TEXT_T, so the pairing follows
    // those constant values.
    int code = VO_TEXT_T.VO_HandwritingContext.getValue();
    // classForName either returns a class or throws, so the field is never left null once its step
    // completes.
    Class clazz = handwritingContextClass;
    // When the field is null, the lookup runs and its result is cached before registering, so the
    // field and the factory end up holding the same Class object.
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.HandwritingContext");
      handwritingContextClass = clazz;
    }
    // Registration happens only after the class has been found and initialized, so a failed lookup
    // never reaches the factory with a null class.
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_Recognizer.getValue();
    clazz = recognizerClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.Recognizer");
      recognizerClass = clazz;
    }
    // Recognizer comes before StructuredInputRecognizer here, so Recognizer's static initializer
    // runs first if neither class was initialized before this block.
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_StructuredInputRecognizer.getValue();
    clazz = structuredInputRecognizerClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.StructuredInputRecognizer");
      structuredInputRecognizerClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    // This code is computed from VO_TextRecognizer, which has no class registered here.
    code = VO_TEXT_T.VO_DigitalTextMatcher.getValue();
    clazz = digitalTextMatcherClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.DigitalTextMatcher");
      digitalTextMatcherClass = clazz;
    }
    // Like every other step, this one looks up its class by a literal name, so a typo in the
    // string only shows up at run time, as the NoClassDefFoundError from classForName.
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_Resource.getValue();
    clazz = resourceClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.Resource");
      resourceClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_AlphabetKnowledge.getValue();
    clazz = alphabetKnowledgeClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.AlphabetKnowledge");
      alphabetKnowledgeClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_CursiveAlphabetKnowledge.getValue();
    clazz = cursiveAlphabetKnowledgeClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.CursiveAlphabetKnowledge");
      cursiveAlphabetKnowledgeClass = clazz;
    }
    // AlphabetKnowledge and its three variants are four separate registrations, each with its own
    // code and class, not one shared entry.
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_HandPrintedAlphabetKnowledge.getValue();
    clazz = handPrintedAlphabetKnowledgeClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.HandPrintedAlphabetKnowledge");
      handPrintedAlphabetKnowledgeClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_IsolatedAlphabetKnowledge.getValue();
    clazz = isolatedAlphabetKnowledgeClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.IsolatedAlphabetKnowledge");
      isolatedAlphabetKnowledgeClass = clazz;
    }
    // This step closes the group of four alphabet knowledge steps. A failure in any of them stops
    // all later knowledge, lexicon, iterator and error registrations.
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_LinguisticKnowledge.getValue();
    clazz = linguisticKnowledgeClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.LinguisticKnowledge");
      linguisticKnowledgeClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_Vocabulary.getValue();
    clazz = vocabularyClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.Vocabulary");
      vocabularyClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_LexicalUnit.getValue();
    clazz = lexicalUnitClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.LexicalUnit");
      lexicalUnitClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_Lexicon.getValue();
    clazz = lexiconClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.Lexicon");
      lexiconClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_Grammar.getValue();
    clazz = grammarClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.Grammar");
      grammarClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_SubsetKnowledge.getValue();
    clazz = subsetKnowledgeClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.SubsetKnowledge");
      subsetKnowledgeClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_Archive.getValue();
    clazz = archiveClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.Archive");
      archiveClass = clazz;
    }
    // Moving a step changes only the order of class initialization and of calls into the factory,
    // not which code is paired with which class.
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_WordIterator.getValue();
    clazz = wordIteratorClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.WordIterator");
      wordIteratorClass = clazz;
    }
    // The word, candidate and segment iterators are registered separately, each with its own code
    // from VO_TEXT_T.
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_RecognitionResult.getValue();
    clazz = recognitionResultClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.RecognitionResult");
      recognitionResultClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_CandidateIterator.getValue();
    clazz = candidateIteratorClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.CandidateIterator");
      candidateIteratorClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_SegmentIterator.getValue();
    clazz = segmentIteratorClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.SegmentIterator");
      segmentIteratorClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_TextSegmenter.getValue();
    clazz = textSegmenterClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.TextSegmenter");
      textSegmenterClass = clazz;
    }
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_LinguisticKnowledgeBuilder.getValue();
    clazz = linguisticKnowledgeBuilderClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.LinguisticKnowledgeBuilder");
      linguisticKnowledgeBuilderClass = clazz;
    }
    // LinguisticKnowledge was registered earlier under its own code. The builder gets a distinct
    // code and class here.
    EngineObjectFactory.register(code, clazz);
    
    code = VO_TEXT_T.VO_InputMethodResult.getValue();
    clazz = inputMethodResultClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.InputMethodResult");
      inputMethodResultClass = clazz;
    }
    // This is the last EngineObjectFactory step. After it, the block registers only error codes.
    EngineObjectFactory.register(code, clazz);
    
    
    // Error codes from VO_TEXT_ERR go to ExceptionFactory instead of EngineObjectFactory, using
    // the same cache-then-lookup steps as the type codes above.
    code = VO_TEXT_ERR.VO_MISSING_ALPHABET_KNOWLEDGE.getValue();
    clazz = missingAlphabetKnowledgeExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.MissingAlphabetKnowledgeException");
      missingAlphabetKnowledgeExceptionClass = clazz;
    }
    // Error classes are registered after all object types, so an exception class is mapped only
    // once every type lookup above has succeeded.
    ExceptionFactory.register(code, clazz);
    
    code = VO_TEXT_ERR.VO_MISSING_SOURCE.getValue();
    clazz = missingSourceExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.MissingSourceException");
      missingSourceExceptionClass = clazz;
    }
    ExceptionFactory.register(code, clazz);
    
    code = VO_TEXT_ERR.VO_CHAR_STROKE_LIMIT_EXCEEDED.getValue();
    clazz = charStrokeLimitExceededExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.CharStrokeLimitExceededException");
      charStrokeLimitExceededExceptionClass = clazz;
    }
    ExceptionFactory.register(code, clazz);
    
    // This step and the next eight map regex error codes, so nine regex codes get nine distinct
    // exception classes.
    code = VO_TEXT_ERR.VO_REGEX_SUBEXP_IMBALANCE.getValue();
    clazz = regexSubExpImbalanceExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.RegexSubExpImbalanceException");
      regexSubExpImbalanceExceptionClass = clazz;
    }
    ExceptionFactory.register(code, clazz);
    
    code = VO_TEXT_ERR.VO_REGEX_UNMATCHED_OPEN_SET.getValue();
    clazz = regexUnmatchedOpenSetExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.RegexUnmatchedOpenSetException");
      regexUnmatchedOpenSetExceptionClass = clazz;
    }
    ExceptionFactory.register(code, clazz);
    
    code = VO_TEXT_ERR.VO_REGEX_UNMATCHED_OPEN_REF.getValue();
    clazz = regexUnmatchedOpenRefExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.RegexUnmatchedOpenRefException");
      regexUnmatchedOpenRefExceptionClass = clazz;
    }
    ExceptionFactory.register(code, clazz);
    
    code = VO_TEXT_ERR.VO_REGEX_TRAILING_ESCAPE.getValue();
    clazz = regexTrailingEscapeExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.RegexTrailingEscapeException");
      regexTrailingEscapeExceptionClass = clazz;
    }
    ExceptionFactory.register(code, clazz);
    
    code = VO_TEXT_ERR.VO_REGEX_INVALID_CHARACTER.getValue();
    clazz = regexInvalidCharacterExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.RegexInvalidCharacterException");
      regexInvalidCharacterExceptionClass = clazz;
    }
    ExceptionFactory.register(code, clazz);
    
    code = VO_TEXT_ERR.VO_REGEX_INVALID_REFERENCE.getValue();
    clazz = regexInvalidReferenceExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.RegexInvalidReferenceException");
      regexInvalidReferenceExceptionClass = clazz;
    }
    ExceptionFactory.register(code, clazz);
    
    code = VO_TEXT_ERR.VO_REGEX_UNMATCHED_CLOSE_SET.getValue();
    clazz = regexUnmatchedCloseSetExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.RegexUnmatchedCloseSetException");
      regexUnmatchedCloseSetExceptionClass = clazz;
    }
    ExceptionFactory.register(code, clazz);
    
    code = VO_TEXT_ERR.VO_REGEX_UNMATCHED_CLOSE_REF.getValue();
    clazz = regexUnmatchedCloseRefExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.RegexUnmatchedCloseRefException");
      regexUnmatchedCloseRefExceptionClass = clazz;
    }
    ExceptionFactory.register(code, clazz);
    
    code = VO_TEXT_ERR.VO_REGEX_UNESCAPED_OPERATOR.getValue();
    clazz = regexUnescapedOperatorExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.RegexUnescapedOperatorException");
      regexUnescapedOperatorExceptionClass = clazz;
    }
    ExceptionFactory.register(code, clazz);
    
    code = VO_TEXT_ERR.VO_INPUT_LIMIT_EXCEEDED.getValue();
    clazz = inputLimitExceededExceptionClass;
    if (clazz == null)
    {
      clazz = classForName("com.myscript.text.InputLimitExceededException");
      inputLimitExceededExceptionClass = clazz;
    }
    // This final registration ends the block. Only when it returns is ServiceInitializer marked
    // initialized, and only then can a pending initialize() call return to its caller.
    ExceptionFactory.register(code, clazz);
  }
}
