/*
 * Walks the candidates of a recognition result. Most fields come from a byte snapshot read once at
 * construction, and the code falls back to the native invoker when no snapshot is available. In
 * snapshot mode, next only advances the Java-side index java_i and leaves the native cursor where
 * it was. Getters whose data is not in the snapshot first call super.next until native_i catches
 * up with java_i, so the native side answers for the same candidate. The native cursor therefore
 * lags behind and only ever moves forward. Without a snapshot, every call goes straight to the
 * invoker.
 */
package com.myscript.text;

import com.myscript.engine.Charset;
import com.myscript.engine.Engine;
import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.Iterator;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.text.ICandidateIteratorInvoker;

import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;

public final class CandidateIterator extends Iterator
{
  CandidateIterator(Engine engine, long instanceHandle) throws NullPointerException, IllegalArgumentException
  {
    super(engine, instanceHandle);
    // The snapshot as read here is laid out as follows: byte 0 is the format version, bytes 1 to 4
    // hold the little-endian candidate count, and from offset 5 there is one 24-byte record per
    // candidate. A buffer of any other version is dropped, which sends all later access down the
    // native path.
    dumpbuf = iCandidateIteratorInvoker.dump(this);
    if (dumpbuf != null)
    {
      // only dump format version 1 is read on the Java side
      if (dumpbuf[0] == 1)
      {
        count = readInt(dumpbuf, 1);
        java_i = 0;
        native_i = 0;
      }
      else
      {
        dumpbuf = null;
      }
    }
  }
  

  @Override
  public void dispose()
  {
    super.dispose();
    // Clearing the snapshot after the native release stops later calls from reading stale
    // Java-side data; they go to the invoker instead.
    dumpbuf = null;
  }
  
  public final CandidateFlags getFlags() throws IllegalStateException, NoSuchElementException
  {
    if (dumpbuf != null)
    {
      if (java_i >= count)
        throw new NoSuchElementException();
      
      // The class object is looked up by name once and cached in a static field. If the lookup
      // fails, loadClass throws NoClassDefFoundError.
      Class cls = CandidateIterator.candidateFlagsClass;
      if (cls == null)
        CandidateIterator.candidateFlagsClass = cls = loadClass("com.myscript.text.CandidateFlags");
      
      // The flags are the int at offset 16 of the current record. For example, with java_i 2 the
      // record starts at 5 + 2 * 24 = 53, so the flags are read at 69.
      return (CandidateFlags)CandidateFlags.valueOf(cls, readInt(dumpbuf, (5 + java_i * 24) + 16));
    }
    else
    {
      return iCandidateIteratorInvoker.getFlags(this);
    }
  }
  
  public final String getLabel() throws IllegalStateException, NoSuchElementException
  {
    if (dumpbuf != null)
    {
      if (java_i >= count)
        throw new NoSuchElementException();
              
      // Record offset 0 holds where the label's UTF-8 bytes begin in the buffer, and the value at
      // offset 4 is passed to the String constructor as the byte count.
      int position = readInt(dumpbuf, 5 + java_i * 24);
      int limit = readInt(dumpbuf, (5 + java_i * 24) + 4);
      String label;
      try
      {
        label = new String(dumpbuf, position, limit, "UTF-8");
      }
      catch (UnsupportedEncodingException exc)
      {
        // Every conforming JVM must support UTF-8, so this branch is only reached on a runtime
        // that breaks that rule.
        throw new AssertionError("Non conforming JVM");
      }
      return label;
    }
    else
    {
      return iCandidateIteratorInvoker.getLabel(this);
    }  
  }
  
  public final byte[] getLabel(Charset encoding) throws NullPointerException, IllegalStateException, InvalidObjectException, NoSuchElementException
  {
    if (dumpbuf != null)
    {
      // The encoded label is not in the snapshot, so the native cursor is first moved forward to
      // the current candidate. super.next is used so that this class's own next, which only moves
      // java_i, is bypassed.
      while (native_i < java_i)
      {
        super.next();
        ++native_i;
      }
    }
    return iCandidateIteratorInvoker.getLabel(this, encoding);
  }
  
  public final float getNormalizedRecognitionScore() throws IllegalStateException, NoSuchElementException
  {
    if (dumpbuf != null)
    {
      if (java_i >= count)
        throw new NoSuchElementException();
      // The normalized score is stored at record offset 8 as the raw bits of a float.
      float normalizedRecognitionScore = readFloat(dumpbuf, (5 + java_i * 24) + 8);
      return normalizedRecognitionScore;
    }
    else
    {
      return iCandidateIteratorInvoker.getNormalizedRecognitionScore(this);
    }
  }
  
  public final float getObservationScore() throws IllegalStateException, NoSuchElementException
  {
    if (dumpbuf != null)
    {
      if (java_i >= count)
        throw new NoSuchElementException();
      // The observation score sits at record offset 12.
      float observationScore = readFloat(dumpbuf, (5 + java_i * 24) + 12);
      return observationScore;
    }
    else
    {
      return iCandidateIteratorInvoker.getObservationScore(this);
    }
  }
  
  /**
   * Segments come only from the native side, so the same catch-up runs before delegating to it.
   */
  public final SegmentIterator getSegments() throws IllegalStateException, NoSuchElementException, LimitExceededException
  {
    if (dumpbuf != null)
    {
      while (native_i < java_i)
      {
        super.next();
        ++native_i;
      }
    }
    return iCandidateIteratorInvoker.getSegments(this);
  }
  
  public final int getSelectedTransliterationCandidateIndex() throws IllegalStateException, NoSuchElementException
  {
    if (dumpbuf != null)
    {
      while (native_i < java_i)
      {
        super.next();
        ++native_i;
      }
    }
    return iCandidateIteratorInvoker.getSelectedTransliterationCandidateIndex(this);  
  }
  
  public final String getSelectedTransliterationCandidateLabel() throws IllegalStateException, NoSuchElementException
  {
    if (dumpbuf != null)
    {
      while (native_i < java_i)
      {
        super.next();
        ++native_i;
      }
    }
    return iCandidateIteratorInvoker.getSelectedTransliterationCandidateLabel(this);
  }
  
  public final byte[] getSelectedTransliterationCandidateLabel(Charset encoding) throws NullPointerException, IllegalStateException, InvalidObjectException, NoSuchElementException
  {
    if (dumpbuf != null)
    {
      while (native_i < java_i)
      {
        super.next();
        ++native_i;
      }
    }
    return iCandidateIteratorInvoker.getSelectedTransliterationCandidateLabel(this, encoding);
  }
  
  public final LinguisticKnowledge getSourceLinguisticKnowledge() throws IllegalStateException, NoSuchElementException
  {
    if (dumpbuf != null)
    {
      while (native_i < java_i)
      {
        super.next();
        ++native_i;
      }
    }
    return iCandidateIteratorInvoker.getSourceLinguisticKnowledge(this);
  }
  
  public final String getSourceLinguisticKnowledgeName() throws IllegalStateException, NoSuchElementException
  {
    if (dumpbuf != null)
    {
      while (native_i < java_i)
      {
        super.next();
        ++native_i;
      }
    }
    return iCandidateIteratorInvoker.getSourceLinguisticKnowledgeName(this);
  }
  
  public final float getSpellingDistortionRatio() throws IllegalStateException, NoSuchElementException
  {
    if (dumpbuf != null)
    {
      if (java_i >= count)
        throw new NoSuchElementException();
      // Offset 20 holds the last 4 bytes of the 24-byte record.
      float spellingDistortionRatio = readFloat(dumpbuf, (5 + java_i * 24) + 20);
      return spellingDistortionRatio;
    }
    else
    {
      return iCandidateIteratorInvoker.getSpellingDistortionRatio(this);
    }
  }
  
  public final CandidateIterator getTransliterationCandidates() throws IllegalStateException, NoSuchElementException, LimitExceededException
  {
    if (dumpbuf != null)
    {
      while (native_i < java_i)
      {
        super.next();
        ++native_i;
      }
    }
    return iCandidateIteratorInvoker.getTransliterationCandidates(this);
  }
  
  @Override
  public boolean isAtEnd() throws IllegalStateException
  {
    final boolean isAtEnd;
    if (dumpbuf != null)
    {
      // In snapshot mode the end is reached once java_i reaches count; a snapshot with count 0 is
      // at its end straight away.
      isAtEnd = (java_i >= count);
    }
    else
    {
      isAtEnd = super.isAtEnd();
    }
    return isAtEnd;
  }
  
  @Override
  public void next() throws IllegalStateException, NoSuchElementException
  {
    if (dumpbuf != null)
    {
      // next throws at the end rather than moving further, and it never moves the native cursor.
      if (java_i >= count)
        throw new NoSuchElementException();
      ++java_i;
    }
    else
    {
      super.next();
    }
  }
  

  /**
   * Converts the checked ClassNotFoundException into a NoClassDefFoundError with the original
   * exception as its cause, so callers need no try block.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException exc)
    {
      Object o = new NoClassDefFoundError();
      ((NoClassDefFoundError)o).initCause(exc);
      throw (NoClassDefFoundError)o;
    }
  }

  private static float readFloat(byte[] buf, int position)
  {
    return Float.intBitsToFloat(readInt(buf, position));
  }

  private static int readInt(byte[] buf, int position)
  {
    // Decodes a little-endian int, with the byte at position as the least significant. For
    // example, bytes 01 02 00 00 give 0x0201 = 513. A read past the end of buf throws
    // ArrayIndexOutOfBoundsException.
    int value = (buf[(position + 0)] & 0xFF)
    | (buf[(position + 1)] & 0xFF) << 8
    | (buf[(position + 2)] & 0xFF) << 16
    | (buf[(position + 3)] & 0xFF) << 24;
    return value;
  }


  /**
   * java_i is the current candidate in the snapshot. native_i counts how far the native cursor has
   * been moved, and it stays at most java_i.
   */
  private int java_i;
  private int native_i;
  private byte[] dumpbuf;
  private int count;
  /**
   * A lazily filled cache that getFlags shares across all instances.
   */
  static Class candidateFlagsClass;
  private static final ICandidateIteratorInvoker iCandidateIteratorInvoker;
  
  static
  {
    // A single invoker is created when the class loads and is shared by every instance.
    iCandidateIteratorInvoker = new ICandidateIteratorInvoker();
  }
}
