/*
 * Gives Java code a fixed-size block of native-ordered memory whose absolute address can be handed
 * to native code. Each instance holds a byte offset into an IBufferProvider, which is created
 * lazily from the current size on first use, so size changes must come before the first address or
 * buffer request. The nested BufferProvider owns one direct ByteBuffer, either allocated on demand
 * or wrapping existing memory through mapAddress. Several instances can share one provider at
 * different offsets, through alias or through setBufferProvider and setOffset.
 */
package com.myscript.internal.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class NativeType implements IBufferProvider {
    private int offset;
    private int size;
    private IBufferProvider bufferProvider;
    /**
     * Set by alias; it stops setSize from resizing a provider that belongs to another instance.
     */
    private boolean aliased;

    NativeType(int size) {
        assert size > 0 : "invalid size: must be > 0";

        offset = 0;
        this.size = size;
    }

    NativeType() {}

    public final long getAddress() {
        return getBufferProvider().getAddress() + offset;
    }

    /**
     * Takes the other instance's provider and absolute offset, so both read and write the same
     * bytes; the other instance's provider is created first if it did not exist yet.
     */
    public final void alias(NativeType sharedPtr) {
        setBufferProvider(sharedPtr.getBufferProvider());
        setOffset(sharedPtr.getOffset());
        aliased = true;
    }

    final IBufferProvider getBufferProvider() {
        if (bufferProvider == null) {
            bufferProvider = new BufferProvider(size);
        }

        return bufferProvider;
    }

    public final ByteBuffer getByteBuffer() {
        return getBufferProvider().getByteBuffer();
    }

    public int getOffset() {
        return offset + getBufferProvider().getOffset();
    }

    public final int getSize() {
        return size;
    }

    /**
     * Allowed only while this instance owns a BufferProvider with no buffer yet; a shared provider
     * of another type, or one already allocated or mapped, throws IllegalStateException.
     */
    public final void mapAddress(long programAddress) throws IllegalStateException {
        if (bufferProvider == null) {
            bufferProvider = new BufferProvider(size);
        } else if (!(bufferProvider instanceof BufferProvider)) {
            throw new IllegalStateException();
        }

        BufferProvider bufferProvider_ = (BufferProvider)bufferProvider;
        if (bufferProvider_.buffer != null) {
            throw new IllegalStateException();
        }

        bufferProvider_.mapAddress(programAddress);
    }

    final void setBufferProvider(IBufferProvider bufferProvider) {
        this.bufferProvider = bufferProvider;
    }

    void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSize(int size) {
        this.size = size;

        if (bufferProvider != null && !aliased) {
            bufferProvider.setSize(size);
        }
    }

    static final class BufferProvider implements IBufferProvider {
        private int size;
        private ByteBuffer buffer;
        private long address;

        BufferProvider(int size) {
            this.size = size;
        }

        BufferProvider() {}

        private final void allocateBuffer() {
            assert buffer == null;
            assert address == 0;

            // With size 0 nothing is allocated, so buffer stays null and address stays 0.
            if (size > 0) {
                buffer = ByteBuffer.allocateDirect(size);
                buffer.order(ByteOrder.nativeOrder());
                address = Library.voGetDirectBufferAddress(buffer);
            }
        }

        // Wraps existing native memory instead of allocating a new buffer.
        private final void mapAddress(long programAddress) {
            if (size > 0) {
                buffer = Library.voNewDirectByteBuffer(programAddress, size);
                buffer.order(ByteOrder.nativeOrder());
                address = programAddress;
            }
        }

        public final long getAddress() {
            // Address 0 means neither allocated nor mapped yet, so the first call allocates.
            if (address == 0) {
                allocateBuffer();
            }

            assert address == Library.voGetDirectBufferAddress(buffer);

            return address;
        }

        public final ByteBuffer getByteBuffer() {
            if (buffer == null) {
                allocateBuffer();
            }

            return buffer;
        }

        public final int getOffset() {
            return 0;
        }

        public final void setSize(int size) {
            assert buffer == null;

            this.size = size;
        }
    }
}
