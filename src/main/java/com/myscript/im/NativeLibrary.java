/*
 * Declares the Java-side entry points into a native recognition library and turns that library's
 * numeric error codes into Java exceptions. Almost every method is a native declaration that takes
 * a long engine handle first, usually followed by other long handles such as recognizer, language
 * manager, dictionary, language or result. createEngine and the other create methods return such
 * handles, and the matching destroy methods release them. getErrorException is the one method
 * implemented in Java: it reads the engine's error code through getError and maps it to an
 * exception object.
 */
package com.myscript.im;

/**
 * Interface to native functions.
 */
final class NativeLibrary {
	/**
	 * The private constructor blocks instantiation, since every member is static.
	 */
	private NativeLibrary() {
	}

	static final native boolean addString(long engine, long recognizer, String string);

	static final native boolean addStroke(long engine, long recognizer, float[] points);

	/**
	 * The words arrive as one char array with an explicit length, so the native side is told how
	 * many chars to read rather than relying on the array size.
	 */
	static final native boolean addWordsToDictionary(long engine, long dictionary, char[] words, int length);

	static final native boolean cancel(long engine, long recognizer);

	static final native boolean commit(long engine, long recognizer);

	static final native long createDictionary(long engine);

	/**
	 * The returned long is the engine handle that every other native here takes as its first
	 * argument, and it is finally passed to destroyEngine.
	 */
	static final native long createEngine(byte[] certificate, String library, String properties);

	static final native long createLanguageManager(long engine, String path, String options);

	static final native long createRecognizer(long engine, long languageManager, String languageName, String modeName);

	static final native boolean destroyDictionary(long engine, long dictionary);

	static final native void destroyEngine(long engine);

	/**
	 * It pairs with initEventListenerStub, taking the same kind of stub object rather than a long
	 * handle.
	 */
	static final native boolean destroyEventListenerStub(NativeEventListenerStub stub);

	static final native boolean destroyLanguage(long engine, long language);

	static final native boolean destroyLanguageManager(long engine, long languageManager);

	static final native boolean destroyRecognizer(long engine, long recognizer);

	static final native boolean destroyResult(long engine, long result);

	static final native boolean flowSync(long engine, long recognizer, int flow);

	/**
	 * It is private, so the raw code is reachable only through getErrorException.
	 */
	private static final native int getError(long engine);

	/**
	 * Builds and returns the exception but does not throw it, so the caller decides whether to
	 * throw. Each known code maps to one exception type, and any other code yields an
	 * InternalErrorException that carries the number, for example code 42 gives "Unknown error
	 * reported by native library: #42".
	 */
	static final RuntimeException getErrorException(long engine_)
	{
		RuntimeException result;
		int error = getError(engine_);

		// native error codes
		switch (error) {
		// Even a zero code produces an exception object, so this method never returns null.
		case 0:
			result = new InternalErrorException("No error reported by native library");
			break;

		case 67108868:
			result = new InternalErrorException("Internal error reported by native library");
			break;

		case 67108865:
			result = new OutOfMemoryException("Memory allocation failure reported by native library");
			break;

		case 67108866:
			result = new IOFailureException("I/O failure reported by native library");
			break;

		// The next three codes map to standard java.lang exceptions, while the cases above use
		// exception types declared without an import.
		case 16908290:
			result = new IndexOutOfBoundsException("Index out-of-bounds reported by native library");
			break;

		case 16777216:
			result = new IllegalArgumentException("Illegal argument reported by native library");
			break;

		case 33554432:
			result = new IllegalStateException("Illegal state reported by native library");
			break;

		default:
			result = new InternalErrorException("Unknown error reported by native library: #" + error);
			break;
		}

		return result;
	}

	static final native int getItemCandidateCompletedOffset(long engine, long result, int index, int which);

	static final native int getItemCandidateCount(long engine, long result, int index);

	static final native String getItemCandidateLabel(long engine, long result, int index, int which);

	static final native int getItemCandidatePredictedOffset(long engine, long result, int index, int which);

	static final native float getItemCandidateScore(long engine, long result, int index, int which);

	static final native int getItemCount(long engine, long result);

	static final native int getItemInkElementCount(long engine, long result, int index);

	static final native int getItemInkElementFirstPoint(long engine, long result, int index, int inkElement);

	static final native int getItemInkElementFirstStroke(long engine, long result, int index, int inkElement);

	static final native int getItemInkElementLastPoint(long engine, long result, int index, int inkElement);

	static final native int getItemInkElementLastStroke(long engine, long result, int index, int inkElement);

	static final native long getLanguage(long engine, long languageManager, String name);

	static final native String getLanguageAttribute(long engine, long language, String name);

	static final native int getLanguageCount(long engine, long languageManager);

	static final native String getLanguageFileName(long engine, long language);

	static final native String getLanguageModeAttribute(long engine, long language, int mode, String name);

	static final native int getLanguageModeCount(long engine, long language);

	static final native int getLanguageModeInputType(long engine, long language, int mode);

	static final native String getLanguageModeNameAt(long engine, long language, int mode);

	static final native int getLanguageModeResultItemType(long engine, long language, int mode);

	static final native String getLanguageName(long engine, long language);

	static final native String getLanguageNameAt(long engine, long languageManager, int index);

	static final native long getMyScriptEngine(long engine);

	static final native long getMyScriptTextResult(long engine, long result);

	/**
	 * The two boolean flags are passed through unchanged, and the long returned is a result handle
	 * used by the getItem methods and by destroyResult.
	 */
	static final native long getResult(long engine, long recognizer, boolean copy, boolean flush);

	static final native boolean initEventListenerStub(NativeEventListenerStub stub);

	static final native int isLanguageModeUsingUserDictionary(long engine, long language, int mode);

	static final native int isResultIntermediate(long engine, long result);

	static final native boolean newInputItem(long engine, long recognizer);

	static final native boolean refreshLanguageList(long engine, long languageManager);

	static final native boolean setMode(long engine, long recognizer, String languageName, String modeName);

	/**
	 * Both the callback and its user parameter cross the boundary as raw long values.
	 */
	static final native boolean setNotificationCallback(long engine, long recognizer, long callback, long userParameter);

	static final native boolean setPositionAndScaleIndicator(long engine, long recognizer, float x, float y, float scale);

	static final native boolean setUserDictionary(long engine, long recognizer, long dictionary);
}
