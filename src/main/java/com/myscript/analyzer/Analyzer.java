package com.myscript.analyzer;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.internal.analyzer.IAnalyzerDocumentProcessorInvoker;
import com.myscript.internal.document.IContentFieldProcessorInvoker;
import com.myscript.internal.engine.IAttachTargetInvoker;

/**
 * Keeps the information, parameters and state required for analyzing a document.
 * 
 * com.myscript.document.ContentField can be analyzed by an Analyzer:
 * 
 *  Analyzer analyzer = Analyzer.create(engine);
 *  ContentField field;
 *  ...
 *  analyzer.process(field);
 * 
 */
public final class Analyzer extends EngineObject implements com.myscript.engine.IAttachTarget, IAnalyzerDocumentProcessor, com.myscript.document.IContentFieldProcessor{

  /**
   * Package-private: callers obtain instances through create(), which first allocates the native
   * object and then wraps its reference here.
   */
  Analyzer(Engine engine, long nativeReference)
    throws NullPointerException, IllegalArgumentException{
    super(engine, nativeReference);
  }
  
  /**
   * Analyzer instances are created through this function.
   * 
   * When the Analyzer instance is created, default values for configuration parameters are set.
   * 
   * @param engine The engine in which the Analyzer instance will be created.
   * @throws NullPointerException <code>engine</code> is <code>null</code>.
   * @throws IllegalStateException <code>engine</code> is suspended, being closed or closed.
   * @throws com.myscript.engine.LimitExceededException 
   * @throws com.myscript.engine.OutOfMemoryException 
   */
  public static final Analyzer create(Engine engine) throws NullPointerException
                                                     , IllegalStateException
                                                     , com.myscript.engine.LimitExceededException
                                                     , com.myscript.engine.OutOfMemoryException{
    // Checked explicitly so a null engine fails with a descriptive message rather than at the
    // getNativeReference() call below.
    if (engine == null) {
      throw new NullPointerException("invalid parent engine: null is not allowed");
    }
    // The native object is allocated before the Java wrapper exists; if createObject throws, no
    // Analyzer is constructed.
    long nativeReference = com.myscript.internal.engine.Library.createObject(engine.getNativeReference(), com.myscript.internal.analyzer.VO_ANALYZER_T.VO_Analyzer.getValue());
    return new Analyzer(engine, nativeReference);
  }
  
  /**
   * Attaches an object to this Analyzer.
   * 
   * This function acts as if the forward reference added from this Analyzer to <code>object</code> was a parent reference from <code>object</code> to this Analyzer.
   * This Analyzer created a strong reference to the attached object.
   * See {@link com.myscript.engine.Engine} for engine reference system.
   * 
   * @param object Object to attach.
   * @throws NullPointerException <code>object</code> is <code>null</code>.
   * @throws IllegalStateException This Analyzer is not in DECLARING, DECLARED, IDLE state.
   * @throws IllegalArgumentException This Analyzer is not an object of type Analyzer.
   * @throws com.myscript.engine.InvalidObjectException 
   * @throws com.myscript.engine.ModificationAccessDeniedException 
   */
  @Override
  public final void attach(com.myscript.engine.EngineObject object) throws IllegalStateException
                                                                    , NullPointerException
                                                                    , IllegalArgumentException
                                                                    , com.myscript.engine.InvalidObjectException
                                                                    , com.myscript.engine.ModificationAccessDeniedException{
    // Every attachment call goes through one static invoker shared by all Analyzer instances; this
    // instance is passed as the target on each call.
    iAttachTargetInvoker.attach(this, object);
  }
  
  /**
   * Detaches an object from this Analyzer.
   * 
   * See {@link com.myscript.engine.Engine} for engine reference system.
   * 
   * @param object Attached object to detach.
   * @throws NullPointerException <code>object</code> is <code>null</code>.
   * @throws IllegalStateException This Analyzer is not in DECLARING, DECLARED, IDLE state.
   * @throws IllegalArgumentException This Analyzer is not an object of type Analyzer.
   * @throws com.myscript.engine.InvalidObjectException 
   * @throws com.myscript.engine.ModificationAccessDeniedException 
   */
  @Override
  public final void detach(com.myscript.engine.EngineObject object) throws IllegalStateException
                                                                    , NullPointerException
                                                                    , IllegalArgumentException
                                                                    , com.myscript.engine.InvalidObjectException
                                                                    , com.myscript.engine.ModificationAccessDeniedException{
    iAttachTargetInvoker.detach(this, object);
  }
  
  /**
   * Retrieves the nth reference attached to this Analyzer.
   * 
   * @param index Index of attachment to retrieve.
   * @return Nth attached engine object.
   * @throws IndexOutOfBoundsException Index is greater than or equal to the number of references attached to this Analyzer.
   * @throws IllegalStateException This Analyzer is not of type Analyzer or is released.
   * @throws com.myscript.engine.LimitExceededException 
   */
  @Override
  public final com.myscript.engine.EngineObject getAttachedAt(int index) throws IllegalStateException
                                                                            , IndexOutOfBoundsException
                                                                            , com.myscript.engine.LimitExceededException{
    return iAttachTargetInvoker.getAttachedAt(this, index);
  }
  
  /**
   * Retrieves the number of objects attached to this Analyzer.
   * 
   * @return Number of attached objects.
   * @throws IllegalStateException
   */
  @Override
  public final int getAttachedCount() throws IllegalStateException {
    return iAttachTargetInvoker.getAttachedCount(this);
  }
  
  /**
   * Reads the level as an unsigned 32-bit native value, then maps it to the matching
   * AnalyzerProcessingLevel constant.
   */
  public final com.myscript.analyzer.AnalyzerProcessingLevel getProcessingLevel() throws IllegalStateException{
    // getProperty writes into this holder through valuePtr, so value is read only after that call
    // returns.
    com.myscript.internal.engine.UInt32 value = new com.myscript.internal.engine.UInt32();
    com.myscript.internal.engine.Pointer valuePtr = new com.myscript.internal.engine.Pointer(value);
    com.myscript.internal.engine.Library.getProperty(getEngine().getNativeReference(), getNativeReference(), com.myscript.internal.analyzer.VO_ANALYZER_PROP.VO_ANALYZER_PROCESSING_LEVEL.getValue(), valuePtr);
    // The enum class is resolved on first use and cached in a static field shared by all
    // instances; concurrent first calls may each resolve it, and each stores the same Class.
    if (analyzerProcessingLevelClass == null) {
      analyzerProcessingLevelClass = classForName("com.myscript.analyzer.AnalyzerProcessingLevel");
    }
    // The unsigned value is narrowed to int, so a value above Integer.MAX_VALUE turns negative
    // (0x80000000 becomes -2147483648); only the first element returned by valueOf is used.
    return(com.myscript.analyzer.AnalyzerProcessingLevel)com.myscript.internal.engine.TypeSafeEnum.valueOf(analyzerProcessingLevelClass, (int)value.get())[0];
  }
  
  /**
   * Processes the document.
   * 
   * Depending on what is already present in the document and on the arguments of the Analyzer, this process may (re)recognize characters, words, text blocks, drawings, etc. as well as fine-tune (recovering temporal information or reassessing previously recognized characters) in the document.
   * 
   * @param document The document to process.
   * @throws IllegalStateException <code>document</code> is closed and there is some call to write data.
   * @throws NullPointerException <code>document</code> is <code>null</code>.
   * @throws com.myscript.engine.InvalidObjectException <code>document</code> does not belong to the same engine as this Analyzer.
   * @throws com.myscript.analyzer.MissingAnalyzerKnowledgeException<code>document</code> does not have the appropriate knowledge associated.
   * @see #process(AnalyzerDocument, com.myscript.engine.IProgress)
   */
  @Override
  public final void process(AnalyzerDocument document) throws IllegalStateException
                                                            , com.myscript.engine.InvalidObjectException
                                                            , MissingAnalyzerKnowledgeException{
    // Same path as the two-argument overload with a null progress object; unlike that overload,
    // this one does not declare CanceledException.
    iAnalyzerDocumentProcessorInvoker.process(this, document, null);
  }
  
  /**
   * Processes the document.
   * 
   * Depending on what is already present in the document and on the arguments of the Analyzer, this process may (re)recognize characters, words, text blocks, drawings, etc. as well as fine-tune (recovering temporal information or reassessing previously recognized characters) in the document.
   * 
   * @param document The document to process.
   * @throws IllegalStateException <code>document</code> is closed and there is some call to write data.
   * @throws NullPointerException <code>document</code> is <code>null</code>.
   * @throws com.myscript.engine.InvalidObjectException <code>document</code> does not belong to the same engine as this Analyzer.
   * @throws com.myscript.analyzer.MissingAnalyzerKnowledgeException<code>document</code> does not have the appropriate knowledge associated.
   */
  @Override
  public final void process(AnalyzerDocument document, com.myscript.engine.IProgress progress) throws IllegalStateException
                                                                                                       , com.myscript.engine.InvalidObjectException
                                                                                                       , MissingAnalyzerKnowledgeException
                                                                                                       , com.myscript.engine.CanceledException{
    iAnalyzerDocumentProcessorInvoker.process(this, document, progress);
  }
  
  /**
   * Processes raw input data, provided through a content field.
   * 
   * Depending on what is already present in the document and on the arguments of the Analyzer, this process may (re)recognize characters, words, text blocks, drawings, etc. as well as fine-tune (recovering temporal information or reassessing previously recognized characters) in the document.
   * 
   * @param field The content field to process.
   * @throws IllegalStateException
   * @throws NullPointerException <code>field</code> is <code>null</code>.
   * @throws com.myscript.engine.InvalidObjectException <code>field</code> is not a content field.
   * @see #process(com.myscript.engine.EngineObject, com.myscript.engine.IProgress)
   */
  @Override
  public void process(com.myscript.engine.EngineObject field){
    // Delegates so the null and type checks below run for both overloads.
    process(field, null);
  }
  
  /**
   * Processes raw input data, provided through a content field.
   * 
   * Depending on what is already present in the document and on the arguments of the Analyzer, this process may (re)recognize characters, words, text blocks, drawings, etc. as well as fine-tune (recovering temporal information or reassessing previously recognized characters) in the document.
   * 
   * @param field The content field to process.
   * @param progress The progress object associated with this process call.
   * @throws IllegalStateException
   * @throws NullPointerException <code>field</code> is <code>null</code>.
   * @throws com.myscript.engine.InvalidObjectException <code>field</code> is not a content field.
   */
  @Override
  public void process(com.myscript.engine.EngineObject field, com.myscript.engine.IProgress progress){
    // Rejected here, before field.getNativeReference() is called, so the message names the
    // argument.
    if (field == null) {
      throw new NullPointerException("invalid field: null is not allowed");
    }
    long nativeReference = getEngine().getNativeReference();
    // Both the type lookup and the compatibility test use this Analyzer's engine reference, not
    // one taken from field.
    int nativeType = com.myscript.internal.engine.Library.getType(nativeReference, field.getNativeReference());
    // 3204 is the native type of a content field
    if (com.myscript.internal.engine.Library.isCompatible(nativeReference, nativeType, 3204) == false) {
      throw new com.myscript.engine.InvalidObjectException("invalid field: must have class com.myscript.document.ContentField");
    }
    // Reached only for objects whose native type passes the compatibility test against the
    // content-field type.
    iContentFieldProcessorInvoker.process(this, field, progress);
  }
  
  /**
   * Differs from setProcessingLevel only in passing Pointer.NULL instead of a pointer to a value;
   * no level argument is taken, so there is nothing to null-check.
   */
  public final void resetProcessingLevel() throws IllegalStateException{
    com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(), getNativeReference(), com.myscript.internal.analyzer.VO_ANALYZER_PROP.VO_ANALYZER_PROCESSING_LEVEL.getValue(), com.myscript.internal.engine.Pointer.NULL);
  }
  
  /**
   *  Selects the processing level used by the Analyzer.
   *  
   *  @param level The processing level to set.
   *  @throws IllegalStateException This Analyzer is not in DECLARING or DECLARED properties setting state.
   *  @throws NullPointerException <code>level</code> is <code>null</code>.
   */
  public final void setProcessingLevel(com.myscript.analyzer.AnalyzerProcessingLevel level) throws IllegalStateException
                                                                                                , NullPointerException{
    // Checked before level.getValue() so a null level fails with a descriptive message.
    if (level == null) {
      throw new NullPointerException("invalid processing level: null is not allowed");
    }
    com.myscript.internal.engine.UInt32 value = new com.myscript.internal.engine.UInt32();
    com.myscript.internal.engine.Pointer valuePtr = new com.myscript.internal.engine.Pointer(value);
    // The value must be in the holder before setProperty reads it through valuePtr.
    value.set(level.getValue());
    com.myscript.internal.engine.Library.setProperty(getEngine().getNativeReference(), getNativeReference(), com.myscript.internal.analyzer.VO_ANALYZER_PROP.VO_ANALYZER_PROCESSING_LEVEL.getValue(), valuePtr);
  }
  
  
  /* package */ static Class analyzerProcessingLevelClass;
  /**
   * The invokers are static and final, so one instance of each serves every Analyzer.
   */
  private static final IAttachTargetInvoker iAttachTargetInvoker = new IAttachTargetInvoker();
  private static final IAnalyzerDocumentProcessorInvoker iAnalyzerDocumentProcessorInvoker = new IAnalyzerDocumentProcessorInvoker();
  private static final IContentFieldProcessorInvoker iContentFieldProcessorInvoker = new IContentFieldProcessorInvoker();
  
  static{
    // Runs once when the class is initialized, which happens before create() or any constructor
    // can execute.
    com.myscript.internal.analyzer.ServiceInitializer.initialize();
  }
  
  /* package */ static Class classForName(String className){
    try{
      return Class.forName(className);
    }catch (ClassNotFoundException e){
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
  
}
