/*
 * Reads input-method results (a prefix label, a list of filter strings and ranked candidates) from
 * a native engine object by calling functions of one native interface by index. Each public method
 * rejects a null target, resolves the engine, target and interface references, fills a parameter
 * list and invokes the function, passing any failure to Library.getError. The string and candidate
 * getters call the same function twice: the first call reports a size, the second fills memory
 * allocated here to that size. Candidates come back as structs whose pointers refer into one
 * shared byte buffer, and the private readers turn those addresses into buffer offsets to decode
 * strings, ranges and flags.
 */
package com.myscript.internal.text;

import com.myscript.engine.EngineObject;
import com.myscript.internal.engine.Int32;
import com.myscript.internal.engine.Int8;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.engine.Structure;
import com.myscript.internal.engine.TypeSafeBitFlags;
import com.myscript.internal.engine.UInt16;
import com.myscript.internal.engine.UInt32;
import com.myscript.internal.engine.voString;
import com.myscript.text.InputItemLocator;
import com.myscript.text.InputLabel;
import com.myscript.text.InputLabelItemFlags;
import com.myscript.text.InputMethodCandidate;
import com.myscript.text.InputMethodStringRange;
import com.myscript.text.InputRange;
import com.myscript.text.InputRangeElement;
import com.myscript.text.TransliterationLabel;
import com.myscript.text.TransliterationLabelItemFlags;

import java.lang.reflect.Array;

/**
 * This class calls into the native library.
 *
 * @exclude
 */
public class IInputMethodResultInvoker {
  /**
   * Resolves a class by name and turns the checked ClassNotFoundException into a
   * NoClassDefFoundError that keeps the original exception as its cause, so callers need no throws
   * clause.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
    }
  }

  /**
   * Interface identifier passed to every Library.getInterface call here; the GET_* constants below
   * index functions within it.
   */
  private static final int IFACE = VO_TEXT_I.VO_IInputMethodResult.getValue();
  /**
   * Function indices within that interface.
   */
  private static final int GET_PREFIX_LABEL = 0;
  private static final int GET_CANDIDATE_COUNT = 1;
  private static final int GET_CANDIDATES = 2;
  private static final int GET_FILTER_COUNT = 3;
  private static final int GET_FILTER_AT = 4;

  /**
   * Native range header: a pointer to the first element and a pointer-sized element count, read by
   * readInputRange.
   */
  public static final class voInputRange_ extends Structure
  {
    public final Structure.OpaquePointer elements = new Structure.OpaquePointer();
    public final Structure.OpaquePointer count = new Structure.OpaquePointer();
  }

  /**
   * Start and end are byte offsets into a UTF-16 string; readStringRanges halves them to get char
   * indices.
   */
  public static final class voInputMethodStringRange extends Structure
  {
    public final Structure.Int32 start = new Structure.Int32();
    public final Structure.Int32 end = new Structure.Int32();
  }

  /**
   * Pointer to UTF-16 data plus its length in bytes, not chars; readString halves byteCount.
   */
  public static final class voString_ extends Structure {
    public final Structure.OpaquePointer bytes = new Structure.OpaquePointer();
    public final Structure.OpaquePointer byteCount = new Structure.OpaquePointer();
  }

  /**
   * One native candidate, holding its two labels, transliteration label and range inline (through
   * inner) rather than as pointers, so a contiguous array of these can be filled by one native
   * call.
   */
  public static final class voInputMethodCandidate extends Structure
  {
    final IInputMethodResultInvoker.voInputLabel rawLabel = (IInputMethodResultInvoker.voInputLabel)inner(new IInputMethodResultInvoker.voInputLabel());
    final IInputMethodResultInvoker.voInputLabel label = (IInputMethodResultInvoker.voInputLabel)inner(new IInputMethodResultInvoker.voInputLabel());
    final IInputMethodResultInvoker.voTransliterationLabel transliterationLabel = (IInputMethodResultInvoker.voTransliterationLabel)inner(new IInputMethodResultInvoker.voTransliterationLabel());
    final IInputMethodResultInvoker.voInputRange_ inputRange = (IInputMethodResultInvoker.voInputRange_)inner(new IInputMethodResultInvoker.voInputRange_());

    /**
     * Caches the resolved class in a static field on first use so later calls skip the
     * Class.forName lookup.
     */
    static final voInputMethodCandidate[] newArray(int len) { Class candidateClass = voInputMethodCandidateClass;
      if (candidateClass == null) {
        candidateClass = classForName("com.myscript.internal.text.IInputMethodResultInvoker$voInputMethodCandidate");
        voInputMethodCandidateClass = candidateClass;
      }
      return (voInputMethodCandidate[])Structure.newArray(candidateClass, len);
    }
  }

  /**
   * Input and output strings share itemCount; item i has one input range, one output range and one
   * flag word.
   */
  public static final class voTransliterationLabel extends Structure {
    final IInputMethodResultInvoker.voString_ inputString = (IInputMethodResultInvoker.voString_)inner(new IInputMethodResultInvoker.voString_());
    final IInputMethodResultInvoker.voString_ outputString = (IInputMethodResultInvoker.voString_)inner(new IInputMethodResultInvoker.voString_());

    final Structure.Int32 itemCount = new Structure.Int32();
    /**
     * On 64-bit pointers a 4-byte gap follows the 32-bit itemCount so the following pointer fields
     * start on an 8-byte boundary; on 32-bit no gap is needed and the field is null.
     */
    final Structure.Int32 padding = Library.SIZE_OF_POINTER == 8 ? new Structure.Int32() : null;
    final Structure.OpaquePointer inputItemRanges = new Structure.OpaquePointer();
    final Structure.OpaquePointer outputItemRanges = new Structure.OpaquePointer();
    final Structure.OpaquePointer flags = new Structure.OpaquePointer();
  }

  /**
   * Layout mirrors voTransliterationLabel with a single string, one range array and one flag array
   * of itemCount entries each.
   */
  public static final class voInputLabel extends Structure {
    final IInputMethodResultInvoker.voString_ string = (IInputMethodResultInvoker.voString_)inner(new IInputMethodResultInvoker.voString_());

    final Structure.Int32 itemCount = new Structure.Int32();
    final Structure.Int32 padding = Library.SIZE_OF_POINTER == 8 ? new Structure.Int32() : null;
    final Structure.OpaquePointer itemRanges = new Structure.OpaquePointer();
    final Structure.OpaquePointer flags = new Structure.OpaquePointer();
  }

  /**
   * Lazily resolved classes, filled on first use by readInputLabel,
   * voInputMethodCandidate.newArray and readTransliterationLabel respectively.
   */
  private static Class inputLabelItemFlagsClass;
  private static Class voInputMethodCandidateClass;
  private static Class transliterationLabelItemFlagsClass;

  /**
   * Decodes count consecutive 32-bit flag words starting at byte index start, advancing by the
   * word size each time. The array is created with flagsClass as its component type, which is why
   * callers can downcast the result to InputLabelItemFlags[] or TransliterationLabelItemFlags[].
   */
  private static final TypeSafeBitFlags[] readFlags(Int8[] buffer, int start, int count, Class flagsClass)
  {
    TypeSafeBitFlags[] flags = (TypeSafeBitFlags[])Array.newInstance(flagsClass, count);
    UInt32 word = new UInt32();
    for (int i = 0; i < count; ++i) {
      word.alias(buffer[start]);
      flags[i] = TypeSafeBitFlags.valueOf(flagsClass, (int)word.get());
      start += word.getSize();
    }
    return flags; }

  /**
   * Native pointers are absolute addresses; subtracting buffer[0]'s address turns them into
   * indices into buffer, since each Int8 element is one byte. For example, itemRanges at base plus
   * 64 gives offset 64.
   */
  private static final InputLabel readInputLabel(Int8[] buffer, voInputLabel label) {
    String string = readString(buffer, label.string);
    int itemCount = label.itemCount.get();
    int rangesOffset = (int)(label.itemRanges.get() - buffer[0].getAddress());
    InputMethodStringRange[] itemRanges = readStringRanges(buffer, rangesOffset, itemCount);
    int flagsOffset = (int)(label.flags.get() - buffer[0].getAddress());
    Class flagsClass = inputLabelItemFlagsClass;
    if (flagsClass == null) {
      flagsClass = classForName("com.myscript.text.InputLabelItemFlags");
      inputLabelItemFlagsClass = flagsClass;
    }
    // itemCount sizes both the range array and the flag array, so entry i of each describes the
    // same item.
    return new InputLabel(string, itemRanges, (InputLabelItemFlags[])readFlags(buffer, flagsOffset, itemCount, flagsClass));
  }

  /**
   * Walks count contiguous range elements from the offset the native pointer gives, copying each
   * first and last locator (unit, component, item index) into Java objects; a zero count yields an
   * empty InputRange.
   */
  private static final InputRange readInputRange(Int8[] buffer, voInputRange_ range) {
    int offset = (int)(range.elements.get() - buffer[0].getAddress());
    int count = (int)range.count.get();
    InputRangeElement[] elements = new InputRangeElement[count];
    // One struct is reused and re-aliased for each element, so its values must be copied out
    // before offset advances.
    voInputRangeElement element = new voInputRangeElement();
    for (int i = 0; i < count; ++i) {
      element.alias(buffer[offset]);
      InputItemLocator first = new InputItemLocator(element.first.unitIndex.get(), element.first.componentIndex.get(), element.first.itemIndex.get());

      InputItemLocator last = new InputItemLocator(element.last.unitIndex.get(), element.last.componentIndex.get(), element.last.itemIndex.get());

      elements[i] = new InputRangeElement(first, last);

      offset += element.getSize();
    }
    return new InputRange(elements);
  }

  private static final int[] readIntegers(Int8[] buffer, int start, int count) {
    int[] values = new int[count];
    Int32 value = new Int32();
    for (int i = 0; i < count; ++i) {
      value.alias(buffer[start]);
      values[i] = value.get();
      start += value.getSize();
    }
    return values; }

  /**
   * Decodes UTF-16 by reading byteCount / 2 sixteen-bit units from the buffer offset of the
   * string's address. For example, byteCount 10 at base plus 32 reads five chars from indices 32,
   * 34, 36, 38 and 40; byteCount 0 gives an empty string.
   */
  private static final String readString(Int8[] buffer, voString_ string) {
    long address = string.bytes.get();
    int offset = (int)(address - buffer[0].getAddress());
    int length = (int)string.byteCount.get() / 2;
    char[] chars = new char[length];
    UInt16 unit = new UInt16();
    for (int i = 0; i < length; ++i) {
      unit.alias(buffer[offset]);
      chars[i] = (char)unit.get();
      offset += unit.getSize();
    }
    return new String(chars); }

  private static final InputMethodStringRange[] readStringRanges(Int8[] buffer, int start, int count) {
    InputMethodStringRange[] ranges = new InputMethodStringRange[count];
    voInputMethodStringRange range = new voInputMethodStringRange();
    for (int i = 0; i < count; ++i) {
      range.alias(buffer[start]);
      // Byte offsets become char indices, e.g. native start 4 and end 10 become 2 and 5.
      ranges[i] = new InputMethodStringRange(range.start.get() / 2, range.end.get() / 2);

      start += range.getSize();
    }
    return ranges; }

  /**
   * Reads both strings, then itemCount input ranges, itemCount output ranges and itemCount flags,
   * each array located by its own pointer into the shared buffer.
   */
  private static final TransliterationLabel readTransliterationLabel(Int8[] buffer, voTransliterationLabel label) {
    String inputString = readString(buffer, label.inputString);
    String outputString = readString(buffer, label.outputString);
    int itemCount = label.itemCount.get();
    int inputRangesOffset = (int)(label.inputItemRanges.get() - buffer[0].getAddress());
    InputMethodStringRange[] inputItemRanges = readStringRanges(buffer, inputRangesOffset, itemCount);
    int outputRangesOffset = (int)(label.outputItemRanges.get() - buffer[0].getAddress());
    InputMethodStringRange[] outputItemRanges = readStringRanges(buffer, outputRangesOffset, itemCount);
    int flagsOffset = (int)(label.flags.get() - buffer[0].getAddress());
    Class flagsClass = transliterationLabelItemFlagsClass;
    if (flagsClass == null) {
      flagsClass = classForName("com.myscript.text.TransliterationLabelItemFlags");
      transliterationLabelItemFlagsClass = flagsClass;
    }
    return new TransliterationLabel(inputString, outputString, inputItemRanges, outputItemRanges, (TransliterationLabelItemFlags[])readFlags(buffer, flagsOffset, itemCount, flagsClass));
  }

  /**
   * Returns how many candidates the target holds for the given filter; the native function returns
   * -1 on failure, which is passed to Library.getError before the value is returned.
   */
  public static final int getCandidateCount(EngineObject target, int filter)
  {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    GetCandidateCountParameters parameters = new GetCandidateCountParameters();

    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.filter.set(filter); int count = Library.invokeIntInterfaceFunction(engineRef, interfaceRef, GET_CANDIDATE_COUNT, parameters);
    if (count == -1) {
      Library.getError(engineRef);
    }
    return count; }

  /**
   * Fetches count candidates starting at offset for the given filter. The first native call, with
   * no buffer set, writes the needed byte count into bufferSize; a buffer of that size is then
   * allocated and the call repeated so the native side fills both the candidate structs and the
   * string, range and flag data they point to.
   */
  public static final InputMethodCandidate[] getCandidates(EngineObject target, int filter, int offset, int count) {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    // A zero count returns at once, before any struct array is allocated or the native function is
    // called.
    if (count == 0) {
      return new InputMethodCandidate[0];
    }
    voInputMethodCandidate[] candidates = voInputMethodCandidate.newArray(count);
    Int32 bufferSize = new Int32();
    bufferSize.set(0);

    GetCandidatesParameters parameters = new GetCandidatesParameters();

    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.filter.set(filter);
    // The struct array is contiguous, so the address of its first element stands for the whole
    // array.
    parameters.candidates.set(candidates[0]);
    parameters.offset.set(offset);
    parameters.count.set(count);
    // The native side writes the required buffer size through this pointer during the first call.
    parameters.bufferSize.set(bufferSize);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, GET_CANDIDATES, parameters)) {
      Library.getError(engineRef);
    }
    // Allocated only after the first call, since its size is what that call reported.
    Int8[] buffer = Int8.newArray(bufferSize.get());
    parameters.buffer.set(buffer[0]);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, GET_CANDIDATES, parameters)) {
      Library.getError(engineRef);
    }
    // Every pointer in the filled candidate structs refers into buffer, so each reader converts it
    // to an offset relative to buffer[0].
    InputMethodCandidate[] result = new InputMethodCandidate[count];
    for (int i = 0; i < count; ++i) {
      InputLabel rawLabel = readInputLabel(buffer, candidates[i].rawLabel);

      InputLabel label = readInputLabel(buffer, candidates[i].label);

      TransliterationLabel transliterationLabel = readTransliterationLabel(buffer, candidates[i].transliterationLabel);

      InputRange inputRange = readInputRange(buffer, candidates[i].inputRange);

      result[i] = new InputMethodCandidate(rawLabel, label, transliterationLabel, inputRange);
    }

    return result; }

  /**
   * Returns the filter string at index. The first call, with byteCount preset to 0 and no data
   * pointer, reports the string's byte length; an empty filter returns "" without a second call.
   */
  public static final String getFilterAt(EngineObject target, int index) {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    voString filter = new voString();
    filter.byteCount.set(0L);
    GetFilterAtParameters parameters = new GetFilterAtParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.index.set(index);
    parameters.filter.set(filter);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, GET_FILTER_AT, parameters))
      Library.getError(engineRef);
    int byteCount = (int)filter.byteCount.get();
    if (byteCount == 0) {
      return "";
    }
    // Allocates byteCount / 2 UTF-16 units, e.g. 6 bytes gives 3 chars, and points the struct at
    // them so the second call copies the text in.
    UInt16[] chars = UInt16.newArray(byteCount / 2);
    filter.bytes.set(chars[0]);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, GET_FILTER_AT, parameters)) {
      Library.getError(engineRef);
    }
    return new String(UInt16.toCharArray(chars)); }

  /**
   * Returns the number of filters; as with getCandidateCount, -1 from the native side means
   * failure and is passed to Library.getError.
   */
  public static final int getFilterCount(EngineObject target) {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    GetFilterCountParameters parameters = new GetFilterCountParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    int count = Library.invokeIntInterfaceFunction(engineRef, interfaceRef, GET_FILTER_COUNT, parameters);
    if (count == -1) {
      Library.getError(engineRef);
    }
    return count; }

  /**
   * Same length-then-fill protocol as getFilterAt, using function GET_PREFIX_LABEL.
   */
  public static final String getPrefixLabel(EngineObject target) {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    voString string = new voString();
    string.byteCount.set(0L);
    GetPrefixLabelParameters parameters = new GetPrefixLabelParameters();
    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.string.set(string);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, GET_PREFIX_LABEL, parameters))
      Library.getError(engineRef);
    // A zero length after the first call means there is no prefix label, and "" is returned
    // without a second call.
    int byteCount = (int)string.byteCount.get();
    if (byteCount == 0) {
      return "";
    }
    UInt16[] chars = UInt16.newArray(byteCount / 2);
    string.bytes.set(chars[0]);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, GET_PREFIX_LABEL, parameters)) {
      Library.getError(engineRef);
    }
    return new String(UInt16.toCharArray(chars)); }

  /**
   * bufferSize holds the address of an Int32 the native side writes into, and buffer stays unset
   * until getCandidates has read that size.
   */
  private static final class GetCandidatesParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();

    final Int32 filter = new Int32();

    final Pointer candidates = new Pointer();
    final Int32 offset = new Int32();
    final Int32 count = new Int32();

    final Pointer buffer = new Pointer();
    final Pointer bufferSize = new Pointer(); }

  /**
   * Engine and target references plus the filter whose candidates are counted.
   */
  private static final class GetCandidateCountParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 filter = new Int32();
  }

  /**
   * filter points at a voString the native side fills: first its byteCount, then its characters
   * once bytes is set.
   */
  private static final class GetFilterAtParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 index = new Int32();
    final Pointer filter = new Pointer();
  }

  /**
   * Only the engine and target references, since the filter count takes no other input.
   */
  private static final class GetFilterCountParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer(); }

  /**
   * string points at a voString filled the same way as in GetFilterAtParameters.
   */
  private static final class GetPrefixLabelParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer string = new Pointer();
  }
}
