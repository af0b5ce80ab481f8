/*
 * Lays out a call's parameters in one native buffer: each nested parameter object, when
 * constructed, appends its slot through declare and keeps that slot's byte offset for its typed
 * get and set methods. The buffer holds the parameter data first, then one pointer-sized entry per
 * parameter, which applyOffsets fills with each parameter's absolute address once the layout is
 * final. signature and offsets record a type code and a data offset for each parameter in
 * declaration order, and Pointer parameters also keep their target's buffer in pointees. All
 * parameters must be declared before the buffer is first touched, because the provider can only be
 * resized before allocation.
 */
package com.myscript.internal.engine;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public abstract class ParameterList extends NativeType {

    /**
     * Indexed by declaration order below count; a 33rd declaration throws
     * ArrayIndexOutOfBoundsException.
     */
    final int[] signature = new int[32];
    final int[] offsets = new int[32];
    /**
     * Number of declared parameters, and so the index of the next free entry in signature and
     * offsets.
     */
    int count = 0;
    // Keeps the buffers of pointed-to values reachable while referenced.
    private final List pointees = new LinkedList();

    // Reserves space for a parameter and records its type and offset.
    final int declare(int size, int type) {
        // Data is packed back to back with no padding, starting from size 0 because the implicit
        // constructor calls NativeType's no-argument constructor: declaring a 4-byte then an
        // 8-byte parameter gives offsets 0 and 4 and a data size of 12.
        int offset = getSize();
        int size_ = offset + size;

        // Updates this list's size, and the provider's size too when one exists and is not
        // aliased.
        setSize(size_);

        signature[count] = type;
        offsets[count] = offset;
        ++count;

        // Leaves room for the address table after the data: with 8-byte pointers the two
        // parameters above need 12 + 2*8 = 28 bytes. BufferProvider.setSize asserts that no buffer
        // exists, so every declaration must come before the first buffer or address access.
        getBufferProvider().setSize(size_ + count*Library.SIZE_OF_POINTER);

        return offset;
    }

    // Writes the absolute address of each parameter after the parameter data.
    final void applyOffsets() {
        IBufferProvider bufferProvider = getBufferProvider();
        ByteBuffer buffer = bufferProvider.getByteBuffer();
        long address = bufferProvider.getAddress();

        // The table starts right after the data with one entry per parameter; in the example
        // above, address+0 goes to byte 12 and address+4 to byte 20. Reading the address here
        // allocates the buffer, which fixes the layout.
        for (int i = 0, offset = getSize(); i < count; ++i, offset += Library.SIZE_OF_POINTER) {
            switch (Library.SIZE_OF_POINTER) {
                case 4 :
                    buffer.putInt(offset, (int)(offsets[i] + address));
                    break;
                case 8 :
                    buffer.putLong(offset, offsets[i] + address);
                    break;
                default:
                    assert false: "unreachable code";
            }
        }
    }

    /**
     * Inner class, so each parameter is bound to its enclosing list, and the order in which
     * parameters are constructed decides their offsets.
     */
    class Parameter {
        protected final int offset;

        Parameter(int size, int type) {
            offset = ParameterList.this.declare(size, type);
        }
    }

    /**
     * Pointer-sized slot that holds a raw address value under type code 9, the same code Pointer
     * uses; unlike Pointer it keeps no reference to any Java object.
     */
    public final class OpaquePointer extends Parameter {
        public OpaquePointer() {
            super(Library.SIZE_OF_POINTER, 9);
        }

        public OpaquePointer(long value) {
            super(Library.SIZE_OF_POINTER, 9);
            set(value);
        }

        public final long get() {
            return getValue();
        }

        final long getValue() {
            switch (Library.SIZE_OF_POINTER) {
                case 4 :
                    // On 4-byte pointers the int is sign-extended into the long result.
                    return getByteBuffer().getInt(offset);
                case 8 :
                    return getByteBuffer().getLong(offset);
            }

            assert false: "unreachable code";

            return 0;
        }

        public final void set(long value) {
            switch (Library.SIZE_OF_POINTER) {
                case 4 :
                    getByteBuffer().putInt(offset, (int)value);
                    break;
                case 8 :
                    getByteBuffer().putLong(offset, value);
                    break;
                default:
                    assert false: "unreachable code";
            }
        }
    }

    public final class Pointer extends Parameter {
        /**
         * The object whose address is stored in this slot, or null while the slot holds 0.
         */
        private NativeType pointee;

        public Pointer() {
            super(Library.SIZE_OF_POINTER, 9);
        }

        public Pointer(NativeType nativeType) {
            super(Library.SIZE_OF_POINTER, 9);
            set(nativeType);
        }

        public final NativeType get() {
            return pointee;
        }

        /**
         * Size and address of the current target, or 0 for both when none is set.
         */
        final int getSize() {
            return (pointee != null) ? pointee.getSize() : 0;
        }

        final long getValue() {
            return (pointee != null) ? pointee.getAddress() : 0;
        }

        public final void set(NativeType nativeType) {
            // Removes one entry for the previous target's buffer from pointees, so a replaced
            // object is no longer held through this list.
            if (pointee != null) {
                pointees.remove(pointee.getByteBuffer());

                pointee = null;
            }

            // Passing null stores address 0. Otherwise the target's address is read, which
            // allocates its buffer if needed, and that buffer is added to pointees.
            long address = 0;
            if (nativeType != null) {
                address = nativeType.getAddress();

                pointees.add(nativeType.getByteBuffer());

                pointee = nativeType;
            }

            switch (Library.SIZE_OF_POINTER) {
                case 4 :
                    getByteBuffer().putInt(offset, (int)address);
                    break;
                case 8 :
                    getByteBuffer().putLong(offset, address);
                    break;
                default:
                    assert false: "unreachable code";
            }
        }
    }

    /**
     * 8-byte slot read and written as a native-order double.
     */
    public final class Float64 extends Parameter implements IFloat64 {
        public Float64() {
            super(8, 8);
        }

        public final double get() {
            return getByteBuffer().getDouble(offset);
        }

        public final void set(double value) throws IllegalArgumentException {
            // Every finite double lies within plus or minus Double.MAX_VALUE, so in effect only
            // NaN and the two infinities are rejected.
            if ((value < -Double.MAX_VALUE) || (value > Double.MAX_VALUE) || Double.isNaN(value) || Double.isInfinite(value)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + -Double.MAX_VALUE + " ... " + Double.MAX_VALUE + " range");
            }

            getByteBuffer().putDouble(offset, value);
        }

        /**
         * The float is widened to double for both the check and the store, so every finite float
         * is accepted.
         */
        public final void set(float value) throws IllegalArgumentException {
            if ((value < -Double.MAX_VALUE) || (value > Double.MAX_VALUE) || Float.isNaN(value) || Float.isInfinite(value)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + -Double.MAX_VALUE + " ... " + Double.MAX_VALUE + " range");
            }

            getByteBuffer().putDouble(offset, value);
        }

        public final String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * 4-byte slot holding a native-order float.
     */
    public final class Float32 extends Parameter implements IFloat32 {
        public Float32() {
            super(4, 7);
        }

        public final float get() {
            return getByteBuffer().getFloat(offset);
        }

        public final void set(float value) throws IllegalArgumentException {
            // The infinities fall outside the bounds and are rejected; NaN compares false against
            // both bounds, so it passes and is stored.
            if ((value < -Float.MAX_VALUE) || (value > Float.MAX_VALUE)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + -Float.MAX_VALUE + " ... " + Float.MAX_VALUE + " range");
            }

            getByteBuffer().putFloat(offset, value);
        }

        public final String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * Unsigned 32-bit value kept in the bits of a Java int.
     */
    public final class UInt32 extends Parameter implements IUInt32 {
        public UInt32() {
            super(4, 6);
        }

        public final long get() {
            // The mask turns the signed int into its unsigned value: stored bits of -1 read back
            // as 4294967295.
            return 0xFFFFFFFFL & getByteBuffer().getInt(offset);
        }

        /**
         * Zero-extends the byte, so (byte)-1 is stored as 255; set(short) does the same with
         * 0xFFFF, so (short)-1 is stored as 65535.
         */
        public final void set(byte value) throws IllegalStateException {
            getByteBuffer().putInt(offset, 0xFF & value);
        }

        public final void set(int value) throws IllegalStateException {
            getByteBuffer().putInt(offset, value);
        }

        public final void set(long value) throws IllegalArgumentException {
            // Accepts both the signed and the unsigned 32-bit range and keeps the low 32 bits, so
            // 4294967295 and -1 store the same bits.
            if ((value < Integer.MIN_VALUE) || (value > 0xFFFFFFFFL)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + 0 + " ... " + 0xFFFFFFFFL + " range");
            }

            getByteBuffer().putInt(offset, (int)value);
        }

        public final void set(short value) throws IllegalStateException {
            getByteBuffer().putInt(offset, 0xFFFF & value);
        }

        public final String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * Unsigned 16-bit value in a 4-byte slot; only the slot's first two bytes are read and
     * written.
     */
    public final class UInt16 extends Parameter implements IUInt16 {
        public UInt16() {
            super(4, 5);
        }

        public final int get() {
            // Masks to 0 ... 65535, so stored bits of -1 read back as 65535.
            return 0xFFFF & getByteBuffer().getShort(offset);
        }

        public final void set(byte value) throws IllegalStateException {
            // Zero-extends the byte: (byte)-1 becomes 255.
            getByteBuffer().putShort(offset, (short)(0xFF & (short)value));
        }

        public final void set(int value) throws IllegalStateException {
            // Accepts -32768 ... 65535 and keeps the low 16 bits, so 65535 and -1 store the same
            // bits; set(long) uses the same bounds.
            if ((value < Short.MIN_VALUE) || (value > 0xFFFF)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + 0 + " ... " + 65535 + " range");
            }

            getByteBuffer().putShort(offset, (short)value);
        }

        public final void set(long value) throws IllegalArgumentException {
            if ((value < -32768L) || (value > 0xFFFFL)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + 0 + " ... " + 65535 + " range");
            }

            getByteBuffer().putShort(offset, (short)(int)value);
        }

        /**
         * Stored unchanged and read back unsigned, so (short)-1 reads back as 65535.
         */
        public final void set(short value) throws IllegalStateException {
            getByteBuffer().putShort(offset, value);
        }

        public final String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * Unsigned 8-bit value in a 4-byte slot; only the slot's first byte is read and written.
     */
    public final class UInt8 extends Parameter implements IUInt8 {
        public UInt8() {
            super(4, 4);
        }

        public final short get() {
            // Returns a short so the whole 0 ... 255 range fits: a stored byte of -56 reads back
            // as 200.
            return (short)(0xFF & getByteBuffer().get(offset));
        }

        public final void set(byte value) throws IllegalStateException {
            getByteBuffer().put(offset, value);
        }

        public final void set(int value) throws IllegalStateException {
            // Accepts -128 ... 255 and keeps the low 8 bits, so 200 is stored as byte -56; the
            // long and short overloads use the same bounds.
            if ((value < -128) || (value > 255)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + 0 + " ... " + 255 + " range");
            }

            getByteBuffer().put(offset, (byte)value);
        }

        public final void set(long value) throws IllegalArgumentException {
            if ((value < -128L) || (value > 255L)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + 0 + " ... " + 255 + " range");
            }

            getByteBuffer().put(offset, (byte)(int)value);
        }

        public final void set(short value) throws IllegalStateException {
            if ((value < -128) || (value > 255)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + 0 + " ... " + 255 + " range");
            }

            getByteBuffer().put(offset, (byte)value);
        }

        public final String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * Signed 64-bit slot; every narrower input fits, so none of the setters checks a range.
     */
    public final class Int64 extends Parameter implements IInt64 {
        public Int64() {
            super(8, 3);
        }

        public final long get() {
            return getByteBuffer().getLong(offset);
        }

        /**
         * Widening sign-extends, so (byte)-1 is stored as -1L.
         */
        public final void set(byte value) {
            getByteBuffer().putLong(offset, (long)value);
        }

        public final void set(int value) {
            getByteBuffer().putLong(offset, (long)value);
        }

        public final void set(long value) {
            getByteBuffer().putLong(offset, value);
        }

        public final void set(short value) {
            getByteBuffer().putLong(offset, (long)value);
        }

        public final String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * Signed 32-bit slot.
     */
    public final class Int32 extends Parameter implements IInt32 {
        public Int32() {
            super(4, 2);
        }

        public final int get() {
            return getByteBuffer().getInt(offset);
        }

        public final void set(byte value) {
            getByteBuffer().putInt(offset, (int)value);
        }

        public final void set(int value) {
            getByteBuffer().putInt(offset, value);
        }

        public final void set(long value) throws IllegalArgumentException {
            // Only a long can fall outside the int range, so only this overload checks; byte and
            // short inputs widen with sign extension.
            if ((value < Integer.MIN_VALUE) || (value > Integer.MAX_VALUE)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + Integer.MIN_VALUE + " ... " + Integer.MAX_VALUE + " range");
            }

            getByteBuffer().putInt(offset, (int)value);
        }

        public final void set(short value) {
            getByteBuffer().putInt(offset, (int)value);
        }

        public final String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * Signed 16-bit value in a 4-byte slot; only the slot's first two bytes are read and written.
     */
    public final class Int16 extends Parameter implements IInt16 {
        public Int16() {
            super(4, 1);
        }

        public final short get() {
            return getByteBuffer().getShort(offset);
        }

        public final void set(byte value) {
            getByteBuffer().putShort(offset, (short)value);
        }

        public final void set(int value) throws IllegalArgumentException {
            // int and long inputs must fit in -32768 ... 32767; a byte always fits and is widened
            // with sign extension.
            if ((value < Short.MIN_VALUE) || (value > Short.MAX_VALUE)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + Short.MIN_VALUE + " ... " + Short.MAX_VALUE + " range");
            }

            getByteBuffer().putShort(offset, (short)value);
        }

        public final void set(long value) throws IllegalArgumentException {
            if ((value < Short.MIN_VALUE) || (value > Short.MAX_VALUE)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + Short.MIN_VALUE + " ... " + Short.MAX_VALUE + " range");
            }

            getByteBuffer().putShort(offset, (short)(int)value);
        }

        public final void set(short value) {
            getByteBuffer().putShort(offset, value);
        }

        public final String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * Signed 8-bit value in a 4-byte slot; only the slot's first byte is read and written.
     */
    public final class Int8 extends Parameter implements IInt8 {
        public Int8() {
            super(4, 0);
        }

        public final byte get() {
            return getByteBuffer().get(offset);
        }

        public final void set(byte value) {
            getByteBuffer().put(offset, value);
        }

        public final void set(int value) throws IllegalArgumentException {
            // Wider inputs must lie in -128 ... 127, unlike UInt8, which also accepts values up to
            // 255.
            if ((value < Byte.MIN_VALUE) || (value > Byte.MAX_VALUE)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + Byte.MIN_VALUE + " ... " + Byte.MAX_VALUE + " range");
            }

            getByteBuffer().put(offset, (byte)value);
        }

        public final void set(long value) throws IllegalArgumentException {
            if ((value < Byte.MIN_VALUE) || (value > Byte.MAX_VALUE)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + Byte.MIN_VALUE + " ... " + Byte.MAX_VALUE + " range");
            }

            getByteBuffer().put(offset, (byte)(int)value);
        }

        public final void set(short value) throws IllegalArgumentException {
            if ((value < Byte.MIN_VALUE) || (value > Byte.MAX_VALUE)) {
                throw new IllegalArgumentException("invalid value: " + value + " does not lie in the " + Byte.MIN_VALUE + " ... " + Byte.MAX_VALUE + " range");
            }

            getByteBuffer().put(offset, (byte)value);
        }

        public final String toString() {
            return String.valueOf(get());
        }
    }
}
