/*
 * Forwards lexicon operations on an engine object to a native interface function: adding a word,
 * listing the words, and removing a word. Each public method first checks its arguments. It then
 * turns the engine, the target and any charset into native references and looks up the lexicon
 * interface through IFACE. It packs the arguments into a small ParameterList subclass and calls
 * the function by its index. A false or zero result is handed to Library.getError. Byte overloads
 * pass the caller's Charset after Library.checkEngine; String overloads encode the word as UTF-8
 * and never set the charset slot.
 */
package com.myscript.internal.text;

import com.myscript.engine.Charset;
import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidObjectException;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.UInt8;
import com.myscript.internal.engine.voString;
import com.myscript.text.WordIterator;

import java.io.UnsupportedEncodingException;

public final class ILexiconInvoker
{

    /**
     * Argument block for ADD_WORD: engine and target references, an optional charset reference,
     * and a pointer to a voString that describes the word bytes.
     */
    private static final class AddWordParameters extends ParameterList
    {

        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;
        final ParameterList.OpaquePointer charset;
        final ParameterList.Pointer string;

        private AddWordParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
            charset = new ParameterList.OpaquePointer();
            string = new ParameterList.Pointer();
        }
    }

    /**
     * Argument block for GET_WORDS, which needs only the engine and target references.
     */
    private static final class GetWordsParameters extends ParameterList
    {

        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;

        private GetWordsParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
        }
    }

    /**
     * Argument block for REMOVE_WORD; removed points at a UInt8 that removeWord reads after the
     * native call to decide its return value.
     */
    private static final class RemoveWordParameters extends ParameterList
    {

        final ParameterList.OpaquePointer engine;
        final ParameterList.OpaquePointer target;
        final ParameterList.OpaquePointer charset;
        final ParameterList.Pointer string;
        final ParameterList.Pointer removed;

        private RemoveWordParameters()
        {
            engine = new ParameterList.OpaquePointer();
            target = new ParameterList.OpaquePointer();
            charset = new ParameterList.OpaquePointer();
            string = new ParameterList.Pointer();
            removed = new ParameterList.Pointer();
        }
    }


    /**
     * Function indices within the lexicon interface.
     */
    private static final int ADD_WORD = 0;
    private static final int GET_WORDS = 1;
    private static final int REMOVE_WORD = 2;
    /**
     * Holds this class's Class object, filled once by the static block below; its only use is to
     * compute assertionsDisabled.
     */
    static Class cachedClass;
    /**
     * Static initializers run in textual order, so this block runs before assertionsDisabled is
     * initialized further down; without it cachedClass would still be null there and class
     * initialization would fail with a NullPointerException.
     */
    static 
    {
        Class cls = cachedClass;
        if(cls == null)
        {
            cls = loadClass("com.myscript.internal.text.ILexiconInvoker");
            cachedClass = cls;
        }
    }

    /**
     * Wraps Class.forName so a missing class surfaces as an unchecked NoClassDefFoundError, with
     * the ClassNotFoundException kept as its cause, which a static initializer can throw.
     */
    static Class loadClass(String className)
    {
        Class cls;
        try
        {
            cls = Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
        return cls;
    }


    public ILexiconInvoker()
    {
    }

    /**
     * Adds a word given as raw bytes in the supplied charset. A null target, charset or word
     * throws NullPointerException and an empty array throws IllegalArgumentException, all before
     * any native reference is read.
     */
    public final void addWord(EngineObject target, Charset charset, byte word[])
        throws IllegalStateException, NullPointerException, InvalidObjectException, IllegalArgumentException, InvalidOperationException
    {
        if(target == null)
            throw new NullPointerException("invalid target: null is not allowed");
        if(charset == null)
            throw new NullPointerException("invalid charset: null is not allowed");
        if(word == null)
            throw new NullPointerException("invalid word: null is not allowed");
        if(word.length == 0)
            throw new IllegalArgumentException("invalid word: empty string is not allowed");
        // Runs before any native reference is taken, so a target and charset that fail
        // Library.checkEngine stop the call before the native function is reached.
        Library.checkEngine(target, charset);
        long engineRef = target.getEngine().getNativeReference();
        long targetRef = target.getNativeReference();
        long charsetRef = charset.getNativeReference();
        // The same three-step lookup (engine reference, target reference, interface reference for
        // IFACE) opens every method in this class.
        long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
        AddWordParameters parameters = new AddWordParameters();
        parameters.engine.set(engineRef);
        parameters.target.set(targetRef);
        parameters.charset.set(charsetRef);
        voString string = new voString();
        // string.bytes points at element 0 of the Int8 array built from word, and byteCount
        // carries its length; for a 3-byte word the voString describes 3 bytes starting at that
        // element.
        string.bytes.set(Int8.newArray(word)[0]);
        string.byteCount.set(word.length);
        parameters.string.set(string);
        // The native function reports success as a boolean; on false the error is left to
        // Library.getError for this engine, and the method returns without a value.
        if(!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, ADD_WORD, parameters))
            Library.getError(engineRef);
    }

    /**
     * String overload: it takes no Charset, so there is no Library.checkEngine call and the
     * charset slot is left unset. A non-empty String always encodes to at least one UTF-8 byte, so
     * the length check on characters also rules out an empty byte buffer.
     */
    public final void addWord(EngineObject target, String word)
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
        AddWordParameters parameters = new AddWordParameters();
        parameters.engine.set(engineRef);
        parameters.target.set(targetRef);
        voString string = new voString();
        try
        {
            // "UTF-8" is a charset every Java platform must support, so the catch below turns a
            // checked exception that cannot occur in practice into an AssertionError.
            byte bytes[] = word.getBytes("UTF-8");
            string.bytes.set(Int8.newArray(bytes)[0]);
            string.byteCount.set(bytes.length);
        }
        catch(UnsupportedEncodingException e)
        {
            throw new AssertionError("i hate Java checked exceptions !");
        }
        parameters.string.set(string);
        if(!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, ADD_WORD, parameters))
            Library.getError(engineRef);
    }

    /**
     * Asks the native side for an iterator over the target's words and wraps it as a WordIterator.
     * A zero pointer means failure and is passed to Library.getError.
     */
    public final WordIterator getWords(EngineObject target)
        throws IllegalStateException, InvalidOperationException, LimitExceededException
    {
        if(target == null)
            throw new NullPointerException("invalid target: null is not allowed");
        Engine engine = target.getEngine();
        long engineRef = engine.getNativeReference();
        long targetRef = target.getNativeReference();
        long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
        GetWordsParameters parameters = new GetWordsParameters();
        parameters.engine.set(engineRef);
        parameters.target.set(targetRef);
        long iteratorRef = Library.invokePointerInterfaceFunction(engineRef, interfaceRef, GET_WORDS, parameters);
        if(iteratorRef == 0L)
            Library.getError(engineRef);
        // With assertions enabled, the native type of the returned object must be VO_WordIterator
        // or an AssertionError is thrown. With them disabled, the object is wrapped as that type
        // without checking.
        if(!(assertionsDisabled || VO_TEXT_T.VO_WordIterator.getValue() == Library.getType(engineRef, iteratorRef)))
            throw new AssertionError();
        else
            return (WordIterator)EngineObjectFactory.create(engine, VO_TEXT_T.VO_WordIterator.getValue(), iteratorRef);
    }

    /**
     * Removes a word given as raw bytes in the supplied charset, with the same argument checks as
     * the byte addWord. It returns true only when the native side leaves a nonzero value in
     * removed.
     */
    public final boolean removeWord(EngineObject target, Charset charset, byte word[])
        throws IllegalStateException, NullPointerException, InvalidObjectException, IllegalArgumentException, InvalidOperationException
    {
        if(target == null)
            throw new NullPointerException("invalid target: null is not allowed");
        if(charset == null)
            throw new NullPointerException("invalid charset: null is not allowed");
        if(word == null)
            throw new NullPointerException("invalid word: null is not allowed");
        if(word.length == 0)
            throw new IllegalArgumentException("invalid word: empty string is not allowed");
        Library.checkEngine(target, charset);
        long engineRef = target.getEngine().getNativeReference();
        long targetRef = target.getNativeReference();
        long charsetRef = charset.getNativeReference();
        long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
        RemoveWordParameters parameters = new RemoveWordParameters();
        parameters.engine.set(engineRef);
        parameters.target.set(targetRef);
        parameters.charset.set(charsetRef);
        voString string = new voString();
        string.bytes.set(Int8.newArray(word)[0]);
        string.byteCount.set(word.length);
        parameters.string.set(string);
        // A fresh UInt8 is passed by pointer and read back after the call; a value of 1 gives true
        // and 0 gives false.
        UInt8 removed = new UInt8();
        parameters.removed.set(removed);
        if(!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, REMOVE_WORD, parameters))
            Library.getError(engineRef);
        return removed.get() != 0;
    }

    /**
     * String overload of removeWord: the word is encoded as UTF-8, no charset is passed, and the
     * result comes from the removed flag as in the byte version.
     */
    public final boolean removeWord(EngineObject target, String word)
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
        RemoveWordParameters parameters = new RemoveWordParameters();
        parameters.engine.set(engineRef);
        parameters.target.set(targetRef);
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
        UInt8 removed = new UInt8();
        parameters.removed.set(removed);
        if(!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, REMOVE_WORD, parameters))
            Library.getError(engineRef);
        return removed.get() != 0;
    }

    /**
     * Derived from the assertion status requested for this class (for example via -ea), so the
     * type check in getWords follows that setting.
     */
    private static final boolean assertionsDisabled = !cachedClass.desiredAssertionStatus();
    /**
     * Interface id of the lexicon, assigned once in the static block below and passed to every
     * Library.getInterface call in this class.
     */
    private static final int IFACE;

    static 
    {
        IFACE = VO_TEXT_I.VO_ILexicon.getValue();
    }
}
