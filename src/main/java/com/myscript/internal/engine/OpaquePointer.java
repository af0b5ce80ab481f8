/*
 * Holds one pointer-sized value in native memory, read and written as a 4- or 8-byte integer
 * depending on Library.SIZE_OF_POINTER. newArray builds several of these over one contiguous
 * buffer, so the whole array can be passed to native code as a single block.
 */
package com.myscript.internal.engine;

public final class OpaquePointer extends NativeType {
    public static final OpaquePointer[] newArray(int size) throws IllegalArgumentException {
        if (size <= 0) {
            throw new IllegalArgumentException("invalid length: must be > 0");
        }

        OpaquePointer[] array = new OpaquePointer[size];

        // All items share a single buffer, each at its own offset.
        BufferProvider bufferProvider = new BufferProvider(Library.SIZE_OF_POINTER*size);

        // With 8-byte pointers and size 3 this gives one 24-byte buffer with items at offsets 0, 8
        // and 16; setting the provider keeps each item from allocating a buffer of its own.
        for (int i = 0, offset = 0; i < size; ++i, offset += Library.SIZE_OF_POINTER) {
            OpaquePointer item = new OpaquePointer();
            item.setOffset(offset);
            item.setBufferProvider(bufferProvider);

            array[i] = item;
        }

        return array;
    }

    public OpaquePointer() {
        super(Library.SIZE_OF_POINTER);
    }

    public OpaquePointer(long value) {
        super(Library.SIZE_OF_POINTER);
        set(value);
    }

    public final long get() {
        return getValue();
    }

    final long getValue() {
        switch (Library.SIZE_OF_POINTER) {
            case 4 :
                // The int is sign-extended when widened to long, so a stored value with its top
                // bit set reads back negative.
                return getByteBuffer().getInt(getOffset());
            case 8 :
                return getByteBuffer().getLong(getOffset());
        }

        assert false: "unreachable code";

        return 0;
    }

    public final void set(long value) {
        switch (Library.SIZE_OF_POINTER) {
            case 4 :
                getByteBuffer().putInt(getOffset(), (int)value);
                break;
            case 8 :
                getByteBuffer().putLong(getOffset(), value);
                break;
            default:
                assert false: "unreachable code";
        }
    }
}
