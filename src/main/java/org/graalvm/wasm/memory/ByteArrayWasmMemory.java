/*
 * Keeps a memory's bytes in a heap array, alongside a little-endian ByteBuffer view over that same
 * array for multi-byte access. The accessors cast addresses to int without their own checks; they
 * rely on WasmMemory checking every address against byteSize first, and byteSize never exceeds
 * Integer.MAX_VALUE.
 */
package org.graalvm.wasm.memory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A memory held in a byte array, the default implementation.
 */
public final class ByteArrayWasmMemory extends WasmMemory {

    private final byte[] bytes;
    private final ByteBuffer view;

    /**
     * A zeroed memory of the given number of pages; it must fit in one array.
     */
    public ByteArrayWasmMemory(long pages) {
        // toIntExact throws ArithmeticException when the size leaves int range. 32767 pages give
        // 2147418112 bytes and fit, but 32768 pages give 2^31 bytes and throw. New Java arrays are
        // already zero.
        this.bytes = new byte[Math.toIntExact(pages * PAGE_SIZE)];
        // The view is little-endian, like WebAssembly memory, so loads and stores need no byte
        // swapping here.
        this.view = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public long byteSize() {
        return bytes.length;
    }

    @Override
    protected byte load_i8(long address) {
        return bytes[(int) address];
    }

    @Override
    protected short load_i16(long address) {
        return view.getShort((int) address);
    }

    @Override
    protected int load_i32(long address) {
        return view.getInt((int) address);
    }

    @Override
    protected long load_i64(long address) {
        return view.getLong((int) address);
    }

    @Override
    protected void store_i8(long address, byte value) {
        bytes[(int) address] = value;
    }

    @Override
    protected void store_i16(long address, short value) {
        view.putShort((int) address, value);
    }

    @Override
    protected void store_i32(long address, int value) {
        view.putInt((int) address, value);
    }

    @Override
    protected void store_i64(long address, long value) {
        view.putLong((int) address, value);
    }

    @Override
    protected void copyToArray(long address, byte[] destination, int destinationOffset, int length) {
        // A bad destination range makes System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(bytes, (int) address, destination, destinationOffset, length);
    }

    @Override
    public void initialize(byte[] source, int sourceOffset, long address, int length) {
        System.arraycopy(source, sourceOffset, bytes, (int) address, length);
    }
}
