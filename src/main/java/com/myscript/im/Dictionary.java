package com.myscript.im;

/**
 * A user dictionary owned by an {@link Engine}.
 *
 * Words are buffered on the Java side and pushed to the native dictionary
 * when the buffer is full or when {@link #sync()} is called.
 */
public final class Dictionary
{
  private static final int DEFAULT_BUFFER_SIZE = 1024;

  Dictionary(Engine engine, long handle)
  {
    this.engine = engine;
    this.handle = handle;
    buffer = null;
    position = 0;
  }

  /**
   * Adds a word to the dictionary buffer.
   *
   * Each word is stored as its length followed by its characters.
   *
   * @param word [in] the word to add.
   */
  public final void addWord(String word) throws NativeException, NullPointerException,
    IllegalStateException, IllegalArgumentException
  {
    if (word == null)
      throw new NullPointerException("invalid argument: word is null");

    int wordLength = word.length();
    if (wordLength == 0)
      throw new IllegalArgumentException("invalid argument: word is empty");

    engine.checkNotDestroyed();
    checkNotDestroyed();

    int bufferSize = (buffer == null) ? Dictionary.DEFAULT_BUFFER_SIZE : buffer.length;
    // One char of each entry holds the length, so the longest word that fits is 1023 chars: 1023 +
    // 1 = 1024 is accepted, 1024 + 1 is rejected.
    if (wordLength + 1 > bufferSize) /* + 1 for size char */
      throw new IllegalArgumentException("invalid argument: word is too long");
    // The buffer is created on the first add, so it can still be null after a sync.
    if (buffer == null)
      buffer = new char[bufferSize];
    // Flushes the full buffer before the word is stored. position is reset only after the native
    // side accepts the words, so a failed flush keeps them buffered.
    if (position + wordLength + 1 > bufferSize) { /* + 1 for size char */
      if (!NativeLibrary.addWordsToDictionary(engine.handle, handle, buffer, position))
        throw NativeLibrary.getErrorException(engine.handle);
      position = 0;
    }

    // The length prefix always fits in one char, because words are at most 1023 chars long.
    buffer[position++] = (char)wordLength;
    word.getChars(0, wordLength, buffer, position);
    position += wordLength;
  }

  final void checkNotDestroyed() throws IllegalStateException
  {
    if (handle == 0) throw new IllegalStateException("object destroyed");
  }

  /**
   * Destroys the native dictionary object.
   */
  public final void destroy() throws NativeException, IllegalStateException
  {
    // Calling this again does nothing. The handle is cleared only after a successful native
    // destroy, so a failed call can be retried and finalize will try again.
    if (handle != 0) {
      engine.checkNotDestroyed();
      if (!NativeLibrary.destroyDictionary(engine.handle, handle))
        throw NativeLibrary.getErrorException(engine.handle);
      handle = 0;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    destroy();
  }

  /**
   * Checks whether the dictionary is destroyed.
   *
   * @return Whether the object is destroyed.
   */
  public final boolean isDestroyed()
  {
    return handle == 0;
  }

  /**
   * Pushes the buffered words to the native dictionary.
   */
  public final void sync() throws NativeException, IllegalStateException
  {
    engine.checkNotDestroyed();
    checkNotDestroyed();
    // Nothing is sent while the buffer is empty.
    if (position > 0) {
      if (!NativeLibrary.addWordsToDictionary(engine.handle, handle, buffer, position))
        throw NativeLibrary.getErrorException(engine.handle);
      position = 0;
    }
  }

  private final Engine engine;
  long handle;
  private char[] buffer;
  private int position;
}
