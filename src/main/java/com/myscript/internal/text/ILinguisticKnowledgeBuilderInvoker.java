/*
 * Drives the native linguistic-knowledge builder interface of an engine object. It can add word
 * sequences, optionally with transliterations, prune a word, and build a Resource. Each method
 * checks its input, resolves the engine, target and interface references, fills a ParameterList
 * subclass, and calls the interface function by index. A false or zero result is handed to
 * Library.getError. Words are always encoded as UTF-8 with the charset slot set to zero. A
 * sequence travels as one concatenated byte buffer plus one end offset per word.
 */
package com.myscript.internal.text;

import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.UInt32;
import com.myscript.internal.engine.UInt8;
import com.myscript.internal.engine.voString;
import com.myscript.text.Resource;

import java.io.UnsupportedEncodingException;

public final class ILinguisticKnowledgeBuilderInvoker
{

    /**
     * Argument block for BUILD, which needs only the engine and target references.
     */
    private static final class BuildParameters extends ParameterList
    {

        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;

        private BuildParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
        }

    }

    /**
     * Argument block for PRUNE_WORD; pruned points at a UInt8 that pruneWord reads after the call
     * to form its result.
     */
    private static final class PruneWordParameters extends ParameterList
    {

        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;
        final ParameterList.OpaquePointer charset;
        final ParameterList.Pointer string;
        final ParameterList.Pointer pruned;

        private PruneWordParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
            charset = new ParameterList.OpaquePointer();
            string = new ParameterList.Pointer();
            pruned = new ParameterList.Pointer();
        }

    }

    /**
     * Argument block carrying two concatenated strings, each with its own end-offset array. One
     * count serves both, since each offset array has one entry per word.
     */
    private static final class AddSequenceWithTransliterationParameters extends ParameterList
    {

        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;
        final ParameterList.OpaquePointer charset;
        final ParameterList.Pointer sequence;
        final ParameterList.Pointer ends;
        final ParameterList.Pointer transliteration;
        final ParameterList.Pointer transliterationEnds;
        final ParameterList.Int32 count;

        private AddSequenceWithTransliterationParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
            charset = new ParameterList.OpaquePointer();
            sequence = new ParameterList.Pointer();
            ends = new ParameterList.Pointer();
            transliteration = new ParameterList.Pointer();
            transliterationEnds = new ParameterList.Pointer();
            count = new ParameterList.Int32();
        }

    }

    /**
     * Argument block for ADD_SEQUENCE: one concatenated string, its end offsets, and the number of
     * words.
     */
    private static final class AddSequenceParameters extends ParameterList
    {

        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;
        final ParameterList.OpaquePointer charset;
        final ParameterList.Pointer sequence;
        final ParameterList.Pointer ends;
        final ParameterList.Int32 count;

        private AddSequenceParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
            charset = new ParameterList.OpaquePointer();
            sequence = new ParameterList.Pointer();
            ends = new ParameterList.Pointer();
            count = new ParameterList.Int32();
        }

    }


    /**
     * Function indices within the builder interface.
     */
    private static final int ADD_SEQUENCE = 0;
    private static final int ADD_SEQUENCE_WITH_TRANSLITERATION = 1;
    private static final int PRUNE_WORD = 2;
    private static final int BUILD = 3;
    /**
     * Interface id of the builder, resolved once when the class is initialized and used by every
     * Library.getInterface call here.
     */
    private static final int IFACE = VO_TEXT_I.VO_ILinguisticKnowledgeBuilder.getValue();

    public ILinguisticKnowledgeBuilderInvoker()
    {
    }

    /**
     * Adds a sequence of words to the builder. A null target or array throws NullPointerException,
     * and an empty array throws IllegalArgumentException. A null element throws
     * NullPointerException when it is encoded. Individual words may be empty, but the sequence as
     * a whole must encode to at least one byte.
     */
    public void addSequence(EngineObject target, String sequence[])
        throws NullPointerException, IllegalStateException, InvalidOperationException
    {
        if(target == null)
            throw new NullPointerException("invalid target: null is not allowed");
        if(sequence == null)
            throw new NullPointerException("invalid sequence: null is not allowed");
        if(sequence.length == 0)
            throw new IllegalArgumentException("invalid sequence: empty sequence is not allowed");
        long engineRef = target.getEngine().getNativeReference();
        long targetRef = target.getNativeReference();
        long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
        AddSequenceParameters parameters = new AddSequenceParameters();
        parameters.engine.set(engineRef);
        parameters.target.set(targetRef);
        // The charset slot is zero here; this method takes no Charset and sends UTF-8 bytes.
        parameters.charset.set(0L);
        // The first pass encodes each word and totals the bytes, so the native buffer can be
        // allocated once at exactly the needed size.
        byte wordBytes[][] = new byte[sequence.length][];
        int index = 0;
        int byteCount = 0;
        for(; index < sequence.length; index++)
            try
            {
                wordBytes[index] = sequence[index].getBytes("UTF-8");
                byteCount += wordBytes[index].length;
            }
            catch(UnsupportedEncodingException e)
            {
                throw new AssertionError("i hate Java checked exceptions !");
            }

        // Rejects a sequence whose words are all empty, such as {"", ""}, which gives byteCount 0.
        // It also ensures chars[0] exists for the voString below.
        if(byteCount == 0)
            throw new IllegalArgumentException();
        // Concatenate the encoded words; each end entry holds the offset just past its word
        com.myscript.internal.engine.Int8 chars[] = Int8.newArray(byteCount);
        UInt32 ends[] = UInt32.newArray(sequence.length);
        int offset = 0;
        // Worked example: {"ab", "c"} fills chars with a, b, c and ends with {2, 3}. An empty
        // middle word, as in {"ab", "", "c"}, repeats the previous offset and gives {2, 2, 3}.
        for(int wordIndex = 0; wordIndex < sequence.length; wordIndex++)
        {
            for(int byteIndex = 0; byteIndex < wordBytes[wordIndex].length; byteIndex++)
                chars[offset++].set(wordBytes[wordIndex][byteIndex]);

            ends[wordIndex].set(offset);
        }

        com.myscript.internal.engine.voString string = new voString();
        // chars[0] and ends[0] stand for the start of their native arrays; byteCount and the word
        // count give how far each extends.
        string.bytes.set(chars[0]);
        string.byteCount.set(byteCount);
        parameters.sequence.set(string);
        parameters.ends.set(ends[0]);
        // count is the number of words, which equals the number of entries written into ends.
        parameters.count.set(sequence.length);
        if(!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, ADD_SEQUENCE, parameters))
            Library.getError(engineRef);
    }

    /**
     * Like addSequence, but each word also has a transliteration encoded into a second buffer with
     * its own offsets. A null transliteration array throws NullPointerException at its length
     * check, before any native work.
     */
    public void addSequenceWithTransliteration(EngineObject target, String sequence[], String transliteration[])
        throws NullPointerException, IllegalStateException, InvalidOperationException
    {
        if(target == null)
            throw new NullPointerException("invalid target: null is not allowed");
        if(sequence == null)
            throw new NullPointerException("invalid sequence: null is not allowed");
        if(sequence.length == 0)
            throw new IllegalArgumentException("invalid sequence: empty sequence is not allowed");
        if(transliteration.length == 0)
            throw new IllegalArgumentException("invalid transliterated sequence: empty transliteration sequence is not allowed");
        // Both offset arrays share one count, so the arrays must pair one-to-one; for example, 2
        // words with 3 transliterations are rejected here.
        if(sequence.length != transliteration.length)
            throw new IllegalArgumentException("sequence / transliteration sequence length mismatch");
        long engineRef = target.getEngine().getNativeReference();
        long targetRef = target.getNativeReference();
        long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
        AddSequenceWithTransliterationParameters parameters = new AddSequenceWithTransliterationParameters();
        parameters.engine.set(engineRef);
        parameters.target.set(targetRef);
        parameters.charset.set(0L);
        byte wordBytes[][] = new byte[sequence.length][];
        int index = 0;
        int byteCount = 0;
        for(; index < sequence.length; index++)
            try
            {
                wordBytes[index] = sequence[index].getBytes("UTF-8");
                byteCount += wordBytes[index].length;
            }
            catch(UnsupportedEncodingException e)
            {
                throw new AssertionError("i hate Java checked exceptions !");
            }

        if(byteCount == 0)
            throw new IllegalArgumentException();
        // Concatenate the encoded words; each end entry holds the offset just past its word
        com.myscript.internal.engine.Int8 chars[] = Int8.newArray(byteCount);
        UInt32 ends[] = UInt32.newArray(sequence.length);
        int offset = 0;
        for(int wordIndex = 0; wordIndex < sequence.length; wordIndex++)
        {
            for(int byteIndex = 0; byteIndex < wordBytes[wordIndex].length; byteIndex++)
                chars[offset++].set(wordBytes[wordIndex][byteIndex]);

            ends[wordIndex].set(offset);
        }

        com.myscript.internal.engine.voString string = new voString();
        string.bytes.set(chars[0]);
        string.byteCount.set(byteCount);
        parameters.sequence.set(string);
        parameters.ends.set(ends[0]);
        // Transliterations are concatenated the same way but measured on their own. For sequence
        // {"ab"} and transliteration {"xyz"}, ends is {2} while transliterationEnds is {3}.
        byte transliterationBytes[][] = new byte[transliteration.length][];
        int transliterationByteCount = 0;
        for(int wordIndex = 0; wordIndex < transliteration.length; wordIndex++)
            try
            {
                transliterationBytes[wordIndex] = transliteration[wordIndex].getBytes("UTF-8");
                transliterationByteCount += transliterationBytes[wordIndex].length;
            }
            catch(UnsupportedEncodingException e)
            {
                throw new AssertionError("i hate Java checked exceptions !");
            }

        // A separate check from the sequence one: at least one transliteration must be non-empty,
        // so transliterationChars[0] exists.
        if(transliterationByteCount == 0)
            throw new IllegalArgumentException();
        com.myscript.internal.engine.Int8 transliterationChars[] = Int8.newArray(transliterationByteCount);
        UInt32 transliterationEnds[] = UInt32.newArray(transliteration.length);
        int transliterationOffset = 0;
        for(int wordIndex = 0; wordIndex < transliteration.length; wordIndex++)
        {
            for(int byteIndex = 0; byteIndex < transliterationBytes[wordIndex].length; byteIndex++)
                transliterationChars[transliterationOffset++].set(transliterationBytes[wordIndex][byteIndex]);

            transliterationEnds[wordIndex].set(transliterationOffset);
        }

        com.myscript.internal.engine.voString transliterationString = new voString();
        transliterationString.bytes.set(transliterationChars[0]);
        transliterationString.byteCount.set(transliterationByteCount);
        parameters.transliteration.set(transliterationString);
        parameters.transliterationEnds.set(transliterationEnds[0]);
        // sequence.length is used for count; the earlier length check makes it equal to
        // transliteration.length.
        parameters.count.set(sequence.length);
        if(!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, ADD_SEQUENCE_WITH_TRANSLITERATION, parameters))
            Library.getError(engineRef);
    }

    /**
     * Asks the builder to produce a Resource from what has been added so far. A zero pointer means
     * failure and is passed to Library.getError.
     */
    public final Resource build(EngineObject target)
        throws NullPointerException, IllegalStateException, InvalidOperationException, LimitExceededException
    {
        if(target == null)
            throw new NullPointerException("invalid target: null is not allowed");
        Engine engine = target.getEngine();
        long engineRef = engine.getNativeReference();
        long targetRef = target.getNativeReference();
        long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
        BuildParameters parameters = new BuildParameters();
        parameters.engine.set(engineRef);
        parameters.target.set(targetRef);
        long resourceRef = Library.invokePointerInterfaceFunction(engineRef, interfaceRef, BUILD, parameters);
        if(resourceRef == 0L)
            Library.getError(engineRef);
        // No type id is given to EngineObjectFactory.create, so the wrapper's class comes from the
        // factory itself; if it is not a Resource, the cast throws ClassCastException.
        return (Resource)EngineObjectFactory.create(engine, resourceRef);
    }

    /**
     * Prunes one word, given as a String encoded as UTF-8 with charset zero. A null target or word
     * throws NullPointerException and an empty word throws IllegalArgumentException.
     */
    public final boolean pruneWord(EngineObject target, String word)
        throws IllegalStateException, NullPointerException, IllegalArgumentException, InvalidOperationException
    {
        if(target == null)
            throw new NullPointerException("invalid target: null is not allowed");
        if(word == null)
            throw new NullPointerException("invalid word: null is not allowed");
        if(word.length() == 0)
            throw new IllegalArgumentException("invalid word: empty string is not allowed");
        long engineRef = target.getEngine().getNativeReference();
        long targetRef = target.getNativeReference();
        long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
        PruneWordParameters parameters = new PruneWordParameters();
        parameters.engine.set(engineRef);
        parameters.target.set(targetRef);
        parameters.charset.set(0L);
        voString string = new voString();
        try
        {
            byte bytes[] = word.getBytes("UTF-8");
            string.bytes.set(Int8.newArray(bytes)[0]);
            string.byteCount.set(bytes.length);
        }
        catch(UnsupportedEncodingException e)
        {
            throw new AssertionError("i hate Java checked exceptions !");
        }
        parameters.string.set(string);
        UInt8 pruned = new UInt8();
        parameters.pruned.set(pruned);
        if(!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, PRUNE_WORD, parameters))
            Library.getError(engineRef);
        // The result comes from the flag read back after the call: a nonzero value such as 1 gives
        // true, and 0 gives false.
        return pruned.get() != 0;
    }
}
