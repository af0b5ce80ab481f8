package com.myscript.im;

import java.io.File;
import java.util.Properties;

/**
 * Handwriting engine, owner of the native objects created from it.
 */
public final class Engine
{
  private static boolean libraryLoaded = false;

  /**
   * Call create(certificateData, activationFile, null).
   *
   * @param certificateData [in] the certificate bytes.
   * @param activationFile [in] the activation file.
   *
   * @return the new Engine
   *
   * @throws NativeException
   *
   * @see #create(byte[],File,Properties)
   */
  public static Engine create(byte[] certificateData, File activationFile)
  {
    return create(certificateData, activationFile, null);
  }

  /**
   * Creates a new handwriting engine.
   *
   * @param certificateData [in] the certificate bytes.
   * @param activationFile [in] the activation file.
   * @param properties [in] /optional is the list of properties associated
   * with the engine instance.
   *
   * @return the new Engine
   *
   * @throws NativeException
   */
  public static synchronized Engine create(byte[] certificateData,
    File activationFile, Properties properties) throws NativeException {
    // The native library is loaded at most once. This is guarded by the class lock of this
    // synchronized method, which the two-argument create also reaches.
    if (!libraryLoaded)
      {
	final String lib = PropertyUtils.getNativeLibrary(activationFile,
							  properties);
	final File libFile = new File(lib);
	// An existing absolute path is loaded as a file. Any other value is treated as a library name
	// and resolved through java.library.path.
	if (libFile.exists() && libFile.isAbsolute())
	  System.load(libFile.toString());
	else
	  System.loadLibrary(lib);
	// The flag is set only after loading succeeds, so a load that throws is tried again on the
	// next create.
	libraryLoaded = true;
      }
    // Unlike createLanguageManager and createRecognizer, this passes properties to
    // PropertyUtils.toString even when it is null.
    final String propStr = PropertyUtils.toString(properties);
    // activationFile is dereferenced here, so a null file throws NullPointerException after the
    // library has already been loaded.
    long handle = NativeLibrary.createEngine(certificateData,
					     activationFile.toString(),
					     propStr);
    // No engine handle exists yet to ask for an error, so a generic NativeException is thrown
    // instead of getErrorException.
    if (handle == 0)
    	throw new NativeException("failed to create the handwriting engine native object");
    return new Engine(handle);
  }

  Engine(long handle) {
    this.handle = handle;
  }

  void checkNotDestroyed() throws IllegalStateException {
    if (handle == 0)
    	throw new IllegalStateException("object destroyed");
  }

  /**
   * Creates a Dictionary object.
   *
   * @return the new Dictionary
   *
   * @throws IllegalStateException
   * @throws NativeException
   */
  public final Dictionary createDictionary() throws NativeException, IllegalStateException
  {
    checkNotDestroyed();
    // This local shadows the field; this.handle is the engine's own handle.
    long handle = NativeLibrary.createDictionary(this.handle);
    if (handle == 0)
      throw NativeLibrary.getErrorException(this.handle);
    return new Dictionary(this, handle);
  }

	public LanguageManager createLanguageManager(File contentDirectory) {
		return createLanguageManager(contentDirectory, null);
	}

	public LanguageManager createLanguageManager(File contentDirectory,
			Properties properties) {
		checkNotDestroyed();
		// A null directory or null properties reach the native side as null strings.
		String dirStr = contentDirectory == null ? null : contentDirectory.getPath();
		String propStr = properties == null ? null : PropertyUtils.toString(properties);
		long handle = NativeLibrary.createLanguageManager(this.handle, dirStr, propStr);
		if (handle == 0)
			throw NativeLibrary.getErrorException(this.handle);
		return new LanguageManager(this, handle);
	}

  /**
   * call createRecognizer(languageManager, null, null).
   *
   * @param languageManager [in]
   *
   * @return the new Recognizer object.
   *
   * @throws IllegalStateException
   * @throws NativeException
   */
  public final Recognizer createRecognizer(LanguageManager languageManager)
    throws IllegalStateException, NativeException
  {
    return createRecognizer(languageManager, null, null);
  }

  /**
   * call createRecognizer(languageManager, contentPart, null).
   *
   * @param languageManager [in]
   * @param contentPart [in]
   *
   * @return the new Recognizer object.
   *
   * @throws IllegalStateException
   * @throws NativeException
   */
  public final Recognizer createRecognizer(LanguageManager languageManager,
      File contentPart)
    throws IllegalStateException, NativeException
  {
    return createRecognizer(languageManager, contentPart, null);
  }

  /**
   *
  * Creates a new recognizer.
  *
  * @param languageManager [in] the language manager reference.
  * @param contentPart [in] /optional content part file, may be null.
  * @param properties [in] /optional the recognizer properties, may be null.
  *
  * @return the new Recognizer object.
  *
  * @throws NullPointerException
  * @throws IllegalStateException
  * @throws NativeException
  */
  public final Recognizer createRecognizer(LanguageManager languageManager,
      File contentPart, Properties properties)
    throws NullPointerException, IllegalStateException, NativeException
  {
    checkNotDestroyed();
    // The engine state is checked first, so a destroyed engine reports IllegalStateException even
    // when languageManager is null.
    if (languageManager == null)
      throw new NullPointerException("invalid argument: languageManager is null");
    String contentPartStr = contentPart == null ? null : contentPart.getPath();
    String propStr = properties == null ? null : PropertyUtils.toString(properties);
    long handle = NativeLibrary.createRecognizer(this.handle,
                                                 languageManager.handle,
                                                 contentPartStr, propStr);
    if (handle == 0)
      throw NativeLibrary.getErrorException(this.handle);
    return new Recognizer(this, handle);
  }

  /**
   * Call createRecognizer(languageManager, null, properties).
   *
   * @param languageManager [in]
   * @param properties [in]
   *
   * @return the new Recognizer object.
   *
   * @throws IllegalStateException
   * @throws NativeException
   */
  public final Recognizer createRecognizer(LanguageManager languageManager,
      Properties properties)
    throws IllegalStateException, NativeException
  {
    return createRecognizer(languageManager, null, properties);
  }

  /**
   * Release the native engine object.
   */
  public final void destroy() throws NativeException
  {
    // The native result is ignored and the handle is always cleared. Dictionaries and languages
    // then fail their engine checks, including in their own destroy, so destroy them before the
    // engine.
    if (handle != 0) {
      NativeLibrary.destroyEngine(handle);
      handle = 0;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    destroy();
  }

  /**
   * Checks wether the native object is destroyed.
   *
   * @return wether the native object is destroyed.
   */
  public final boolean isDestroyed()
  {
    return handle == 0;
  }

  long handle;
}
