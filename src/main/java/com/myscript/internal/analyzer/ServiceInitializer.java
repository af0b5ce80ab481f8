/*
 * Registers the analyzer's engine object types and one analyzer error code with the shared engine
 * factories, so those factories can map native codes to Java classes. The work happens once, in
 * the static initializer, when the class is first initialized; initialize() exists only to trigger
 * that. Each target class is loaded by name through loadClass, and any class that cannot be found
 * stops the initialization.
 */
package com.myscript.internal.analyzer;

import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.ExceptionFactory;

public final class ServiceInitializer {

	/**
	 * Private, so no instances exist; the class is used only for its static state and methods.
	 */
	private ServiceInitializer() {
	}

    /**
     * These fields hold the Class objects loaded by the static initializer, one per registered
     * type or exception.
     */
    static Class analyzerClass;
    static Class analyzerDocumentClass;
    static Class analyzerKnowledgeClass;
    static Class analyzerElementClass;
    static Class analyzerUnderlineClass;
    static Class analyzerTextLineClass;
    static Class analyzerLineClass;
    static Class analyzerCellClass;
    static Class analyzerTableClass;
    static Class analyzerShapeClass;
    static Class analyzerGroupClass;
    static Class missingAnalyzerKnowledgeExceptionClass;

    // Maps the engine's analyzer type and error codes to their Java classes.
    static {

        // Each ternary loads the class only if its field is still null, keeps it in that field,
        // then registers it under the engine's type code from VO_ANALYZER_T. If any load fails,
        // the remaining registrations in the block are not run.
        EngineObjectFactory.register(VO_ANALYZER_T.VO_Analyzer.getValue(), (analyzerClass != null) ? analyzerClass : (analyzerClass = loadClass("com.myscript.analyzer.Analyzer")));
        EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerDocument.getValue(), (analyzerDocumentClass != null) ? analyzerDocumentClass : (analyzerDocumentClass = loadClass("com.myscript.analyzer.AnalyzerDocument")));
        EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerKnowledge.getValue(), (analyzerKnowledgeClass != null) ? analyzerKnowledgeClass : (analyzerKnowledgeClass = loadClass("com.myscript.analyzer.AnalyzerKnowledge")));
        EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerElement.getValue(), (analyzerElementClass != null) ? analyzerElementClass : (analyzerElementClass = loadClass("com.myscript.analyzer.AnalyzerElement")));
        EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerUnderline.getValue(), (analyzerUnderlineClass != null) ? analyzerUnderlineClass : (analyzerUnderlineClass = loadClass("com.myscript.analyzer.AnalyzerUnderline")));
        EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerTextLine.getValue(), (analyzerTextLineClass != null) ? analyzerTextLineClass : (analyzerTextLineClass = loadClass("com.myscript.analyzer.AnalyzerTextLine")));
        EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerLine.getValue(), (analyzerLineClass != null) ? analyzerLineClass : (analyzerLineClass = loadClass("com.myscript.analyzer.AnalyzerLine")));
        EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerCell.getValue(), (analyzerCellClass != null) ? analyzerCellClass : (analyzerCellClass = loadClass("com.myscript.analyzer.AnalyzerCell")));
        EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerTable.getValue(), (analyzerTableClass != null) ? analyzerTableClass : (analyzerTableClass = loadClass("com.myscript.analyzer.AnalyzerTable")));
        EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerShape.getValue(), (analyzerShapeClass != null) ? analyzerShapeClass : (analyzerShapeClass = loadClass("com.myscript.analyzer.AnalyzerShape")));
        EngineObjectFactory.register(VO_ANALYZER_T.VO_AnalyzerGroup.getValue(), (analyzerGroupClass != null) ? analyzerGroupClass : (analyzerGroupClass = loadClass("com.myscript.analyzer.AnalyzerGroup")));
        // The error code goes to ExceptionFactory rather than EngineObjectFactory, so that native
        // error maps to this exception class.
        ExceptionFactory.register(VO_ANALYZER_ERR.VO_MISSING_ANALYZER_KNOWLEDGE.getValue(), (missingAnalyzerKnowledgeExceptionClass != null) ? missingAnalyzerKnowledgeExceptionClass : (missingAnalyzerKnowledgeExceptionClass = loadClass("com.myscript.analyzer.MissingAnalyzerKnowledgeException")));
    }

    /**
     * Turns a checked ClassNotFoundException into an Error that keeps the original as its cause.
     * An Error thrown from the static initializer propagates unchanged, and the class then fails
     * to initialize.
     */
    static Class loadClass(String s) {
        try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			// initCause returns Throwable, so the cast is needed to throw the NoClassDefFoundError
			// type.
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
		}
    }

    /**
     * Does nothing itself; calling it makes sure the class is loaded and its registrations have run.
     */

    public static final void initialize()
    {
    }
}
