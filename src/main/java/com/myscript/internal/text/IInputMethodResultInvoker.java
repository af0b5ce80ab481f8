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
   * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError and keeps
   * it as the cause, so the lazy class lookups below need no throws clause.
   */
  static Class classForName(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(localClassNotFoundException));
    }
  }

  /**
   * Native interface id for IInputMethodResult; each call below looks up this interface on the
   * target object before invoking a function by index.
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
   * In-buffer mirror of a native input range: a pointer to consecutive range elements and a
   * pointer-sized element count.
   */
  public static final class voInputRange_ extends Structure
  {
    public final Structure.OpaquePointer elements = new Structure.OpaquePointer();
    public final Structure.OpaquePointer count = new Structure.OpaquePointer();
  }

  public static final class voInputMethodStringRange extends Structure
  {
    public final Structure.Int32 start = new Structure.Int32();
    public final Structure.Int32 end = new Structure.Int32();
  }

  /**
   * In-buffer mirror of a native string: a pointer to UTF-16 bytes and a pointer-sized byte count,
   * not a character count.
   */
  public static final class voString_ extends Structure {
    public final Structure.OpaquePointer bytes = new Structure.OpaquePointer();
    public final Structure.OpaquePointer byteCount = new Structure.OpaquePointer();
  }

  /**
   * Field order is the native layout: raw label, label, transliteration label, then input range.
   * Reordering the fields shifts every offset the native side writes.
   */
  public static final class voInputMethodCandidate extends Structure
  {
    final IInputMethodResultInvoker.voInputLabel rawLabel = (IInputMethodResultInvoker.voInputLabel)inner(new IInputMethodResultInvoker.voInputLabel());
    final IInputMethodResultInvoker.voInputLabel label = (IInputMethodResultInvoker.voInputLabel)inner(new IInputMethodResultInvoker.voInputLabel());
    final IInputMethodResultInvoker.voTransliterationLabel transliterationLabel = (IInputMethodResultInvoker.voTransliterationLabel)inner(new IInputMethodResultInvoker.voTransliterationLabel());
    final IInputMethodResultInvoker.voInputRange_ inputRange = (IInputMethodResultInvoker.voInputRange_)inner(new IInputMethodResultInvoker.voInputRange_());

    /**
     * Builds a contiguous native-backed array of candidates. The Class is resolved once and cached
     * in a static field.
     */
    static final voInputMethodCandidate[] newArray(int len) { Class localClass = voInputMethodCandidateClass;
      if (localClass == null) {
        localClass = classForName("com.myscript.internal.text.IInputMethodResultInvoker$voInputMethodCandidate");
        voInputMethodCandidateClass = localClass;
      }
      return (voInputMethodCandidate[])Structure.newArray(localClass, len);
    }
  }

  public static final class voTransliterationLabel extends Structure {
    final IInputMethodResultInvoker.voString_ inputString = (IInputMethodResultInvoker.voString_)inner(new IInputMethodResultInvoker.voString_());
    final IInputMethodResultInvoker.voString_ outputString = (IInputMethodResultInvoker.voString_)inner(new IInputMethodResultInvoker.voString_());

    final Structure.Int32 itemCount = new Structure.Int32();
    /**
     * With 8-byte pointers, these 4 bytes keep the next pointer field on an 8-byte boundary after
     * the 4-byte item count. With 4-byte pointers no filler is needed.
     */
    final Structure.Int32 padding = Library.SIZE_OF_POINTER == 8 ? new Structure.Int32() : null;
    final Structure.OpaquePointer inputItemRanges = new Structure.OpaquePointer();
    final Structure.OpaquePointer outputItemRanges = new Structure.OpaquePointer();
    final Structure.OpaquePointer flags = new Structure.OpaquePointer();
  }

  public static final class voInputLabel extends Structure {
    final IInputMethodResultInvoker.voString_ string = (IInputMethodResultInvoker.voString_)inner(new IInputMethodResultInvoker.voString_());

    final Structure.Int32 itemCount = new Structure.Int32();
    final Structure.Int32 padding = Library.SIZE_OF_POINTER == 8 ? new Structure.Int32() : null;
    final Structure.OpaquePointer itemRanges = new Structure.OpaquePointer();
    final Structure.OpaquePointer flags = new Structure.OpaquePointer();
  }

  private static Class inputLabelItemFlagsClass;
  private static Class voInputMethodCandidateClass;
  private static Class transliterationLabelItemFlagsClass;

  /**
   * Reads count consecutive 32-bit flag words starting at byte offset start, advancing 4 bytes
   * each. Each word is mapped through the given flags class.
   */
  private static final TypeSafeBitFlags[] readFlags(Int8[] paramArrayOfInt8, int paramInt1, int paramInt2, Class paramClass)
  {
    TypeSafeBitFlags[] arrayOfTypeSafeBitFlags = (TypeSafeBitFlags[])Array.newInstance(paramClass, paramInt2);
    UInt32 localUInt32 = new UInt32();
    for (int i = 0; i < paramInt2; ++i) {
      localUInt32.alias(paramArrayOfInt8[paramInt1]);
      arrayOfTypeSafeBitFlags[i] = TypeSafeBitFlags.valueOf(paramClass, (int)localUInt32.get());
      paramInt1 += localUInt32.getSize();
    }
    return arrayOfTypeSafeBitFlags; }

  /**
   * Item ranges and flags share one item count. Both pointers point into the same buffer, so
   * subtracting the buffer's base address gives a byte offset into it.
   */
  private static final InputLabel readInputLabel(Int8[] paramArrayOfInt8, voInputLabel paramvoInputLabel) {
    String str = readString(paramArrayOfInt8, paramvoInputLabel.string);
    Structure.Int32 localInt32 = paramvoInputLabel.itemCount;
    int i = localInt32.get();
    int j = (int)(paramvoInputLabel.itemRanges.get() - paramArrayOfInt8[0].getAddress());
    InputMethodStringRange[] arrayOfInputMethodStringRange = readStringRanges(paramArrayOfInt8, j, i);
    int k = (int)(paramvoInputLabel.flags.get() - paramArrayOfInt8[0].getAddress());
    Class localClass = inputLabelItemFlagsClass;
    if (localClass == null) {
      localClass = classForName("com.myscript.text.InputLabelItemFlags");
      inputLabelItemFlagsClass = localClass;
    }
    return new InputLabel(str, arrayOfInputMethodStringRange, (InputLabelItemFlags[])readFlags(paramArrayOfInt8, k, i, localClass));
  }

  /**
   * The element count is stored pointer-sized, so it is read as a long and narrowed to int. A
   * single struct view is re-aliased onto each element in turn instead of allocating one per
   * element.
   */
  private static final InputRange readInputRange(Int8[] paramArrayOfInt8, voInputRange_ paramvoInputRange_) {
    int i = (int)(paramvoInputRange_.elements.get() - paramArrayOfInt8[0].getAddress());
    Structure.OpaquePointer localOpaquePointer = paramvoInputRange_.count;
    int j = (int)localOpaquePointer.get();
    InputRangeElement[] arrayOfInputRangeElement = new InputRangeElement[j];
    voInputRangeElement localvoInputRangeElement = new voInputRangeElement();
    for (int k = 0; k < j; ++k) {
      localvoInputRangeElement.alias(paramArrayOfInt8[i]);
      InputItemLocator localInputItemLocator1 = new InputItemLocator(localvoInputRangeElement.first.unitIndex.get(), localvoInputRangeElement.first.componentIndex.get(), localvoInputRangeElement.first.itemIndex.get());

      InputItemLocator localInputItemLocator2 = new InputItemLocator(localvoInputRangeElement.last.unitIndex.get(), localvoInputRangeElement.last.componentIndex.get(), localvoInputRangeElement.last.itemIndex.get());

      arrayOfInputRangeElement[k] = new InputRangeElement(localInputItemLocator1, localInputItemLocator2);

      i += localvoInputRangeElement.getSize();
    }
    return new InputRange(arrayOfInputRangeElement);
  }

  private static final int[] readIntegers(Int8[] paramArrayOfInt8, int paramInt1, int paramInt2) {
    int[] arrayOfInt = new int[paramInt2];
    Int32 localInt32 = new Int32();
    for (int i = 0; i < paramInt2; ++i) {
      localInt32.alias(paramArrayOfInt8[paramInt1]);
      arrayOfInt[i] = localInt32.get();
      paramInt1 += localInt32.getSize();
    }
    return arrayOfInt; }

  /**
   * Pointers inside the buffer are turned into indices by subtracting the address of element 0.
   * For example, bytes at base+40 with byteCount 10 give offset 40 and 5 UTF-16 chars. Odd byte
   * counts drop the last byte.
   */
  private static final String readString(Int8[] paramArrayOfInt8, voString_ paramvoString_) {
    long l = paramvoString_.bytes.get();
    int i = (int)(l - paramArrayOfInt8[0].getAddress());
    int j = (int)paramvoString_.byteCount.get() / 2;
    char[] arrayOfChar = new char[j];
    UInt16 localUInt16 = new UInt16();
    for (int k = 0; k < j; ++k) {
      localUInt16.alias(paramArrayOfInt8[i]);
      arrayOfChar[k] = (char)localUInt16.get();
      i += localUInt16.getSize();
    }
    return new String(arrayOfChar); }

  /**
   * Native ranges are byte offsets into UTF-16 text. Halving gives char indices, so start 4 and
   * end 10 become 2 and 5.
   */
  private static final InputMethodStringRange[] readStringRanges(Int8[] paramArrayOfInt8, int paramInt1, int paramInt2) {
    InputMethodStringRange[] arrayOfInputMethodStringRange = new InputMethodStringRange[paramInt2];
    voInputMethodStringRange localvoInputMethodStringRange = new voInputMethodStringRange();
    for (int i = 0; i < paramInt2; ++i) {
      localvoInputMethodStringRange.alias(paramArrayOfInt8[paramInt1]);
      arrayOfInputMethodStringRange[i] = new InputMethodStringRange(localvoInputMethodStringRange.start.get() / 2, localvoInputMethodStringRange.end.get() / 2);

      paramInt1 += localvoInputMethodStringRange.getSize();
    }
    return arrayOfInputMethodStringRange; }

  /**
   * Input and output ranges both use the single item count, so the native side must supply that
   * many entries in each array and in flags.
   */
  private static final TransliterationLabel readTransliterationLabel(Int8[] paramArrayOfInt8, voTransliterationLabel paramvoTransliterationLabel) {
    String str1 = readString(paramArrayOfInt8, paramvoTransliterationLabel.inputString);
    String str2 = readString(paramArrayOfInt8, paramvoTransliterationLabel.outputString);
    Structure.Int32 localInt32 = paramvoTransliterationLabel.itemCount;
    int i = localInt32.get();
    int j = (int)(paramvoTransliterationLabel.inputItemRanges.get() - paramArrayOfInt8[0].getAddress());
    InputMethodStringRange[] arrayOfInputMethodStringRange1 = readStringRanges(paramArrayOfInt8, j, i);
    int k = (int)(paramvoTransliterationLabel.outputItemRanges.get() - paramArrayOfInt8[0].getAddress());
    InputMethodStringRange[] arrayOfInputMethodStringRange2 = readStringRanges(paramArrayOfInt8, k, i);
    int l = (int)(paramvoTransliterationLabel.flags.get() - paramArrayOfInt8[0].getAddress());
    Class localClass = transliterationLabelItemFlagsClass;
    if (localClass == null) {
      localClass = classForName("com.myscript.text.TransliterationLabelItemFlags");
      transliterationLabelItemFlagsClass = localClass;
    }
    return new TransliterationLabel(str1, str2, arrayOfInputMethodStringRange1, arrayOfInputMethodStringRange2, (TransliterationLabelItemFlags[])readFlags(paramArrayOfInt8, l, i, localClass));
  }

  /**
   * The native function returns -1 on failure, in which case the engine's pending error is
   * fetched.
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
   * Arguments are the filter, the index of the first candidate and the number of candidates. The
   * result has exactly count entries.
   */
  public static final InputMethodCandidate[] getCandidates(EngineObject target, int filter, int offset, int count) {
    if (target == null) {
      throw new NullPointerException("invalid target: null is not allowed");
    }
    long engineRef = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long interfaceRef = Library.getInterface(engineRef, targetRef, IFACE);
    if (count == 0) {
      return new InputMethodCandidate[0];
    }
    // The native side fills these structs, but their pointers refer into the byte buffer allocated
    // later. That is why decoding takes the buffer as well.
    voInputMethodCandidate[] candidates = voInputMethodCandidate.newArray(count);
    Int32 bufferSize = new Int32();
    // Starting from a size of 0 with no buffer makes the first call report the byte size it needs
    // rather than fill anything.
    bufferSize.set(0);

    GetCandidatesParameters parameters = new GetCandidatesParameters();

    parameters.engine.set(engineRef);
    parameters.target.set(targetRef);
    parameters.filter.set(filter);
    // Element 0 stands for the whole contiguous struct array.
    parameters.candidates.set(candidates[0]);
    parameters.offset.set(offset);
    parameters.count.set(count);
    parameters.bufferSize.set(bufferSize);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, GET_CANDIDATES, parameters)) {
      Library.getError(engineRef);
    }
    // Second call of the same function, now with a buffer of the reported size. It rewrites the
    // candidate structs so their pointers point into this buffer.
    Int8[] buffer = Int8.newArray(bufferSize.get());
    parameters.buffer.set(buffer[0]);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, GET_CANDIDATES, parameters)) {
      Library.getError(engineRef);
    }
    InputMethodCandidate[] result = new InputMethodCandidate[count];
    // Each candidate is decoded against the same buffer, because all label strings, ranges and
    // flags live in it.
    for (int i = 0; i < count; ++i) {
      InputLabel rawLabel = readInputLabel(buffer, candidates[i].rawLabel);

      InputLabel label = readInputLabel(buffer, candidates[i].label);

      TransliterationLabel transliterationLabel = readTransliterationLabel(buffer, candidates[i].transliterationLabel);

      InputRange inputRange = readInputRange(buffer, candidates[i].inputRange);

      result[i] = new InputMethodCandidate(rawLabel, label, transliterationLabel, inputRange);
    }

    return result; }

  /**
   * Same two-call pattern: byteCount 0 asks for the length, and a second call copies the UTF-16
   * text into a buffer of that size.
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
    // A zero length returns "" without a second call or an empty buffer.
    if (byteCount == 0) {
      return "";
    }
    // byteCount is in bytes, two per UTF-16 unit, so 12 bytes need 6 units.
    UInt16[] chars = UInt16.newArray(byteCount / 2);
    filter.bytes.set(chars[0]);
    if (!Library.invokeBooleanInterfaceFunction(engineRef, interfaceRef, GET_FILTER_AT, parameters)) {
      Library.getError(engineRef);
    }
    return new String(UInt16.toCharArray(chars)); }

  /**
   * Returns -1 from native on failure, after which the engine error is fetched.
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
   * Field order defines the native argument order. buffer stays unset on the first call and
   * bufferSize points to an Int32 that receives the required size.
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

  private static final class GetCandidateCountParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 filter = new Int32();
  }

  private static final class GetFilterAtParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Int32 index = new Int32();
    final Pointer filter = new Pointer();
  }

  private static final class GetFilterCountParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer(); }

  private static final class GetPrefixLabelParameters extends ParameterList {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer string = new Pointer();
  }
}
