/*
 * Keeps a memory's bytes in one native block and addresses them as startAddress plus offset. Bytes
 * are kept little-endian on every host: on a big-endian machine each multi-byte load and store
 * swaps bytes. The loads and stores do no bounds checks of their own; WasmMemory checks the range
 * first. A Cleaner frees the block after the memory object becomes unreachable.
 */
package org.graalvm.wasm.memory;

import java.lang.ref.Cleaner;
import java.lang.reflect.Field;
import java.nio.ByteOrder;
import java.util.Objects;

import sun.misc.Unsafe;

/**
 * A memory held off the Java heap and read and written through sun.misc.Unsafe, chosen by the
 * option wasm.UseUnsafeMemory. Its native memory is freed once the memory is unreachable.
 */
public final class UnsafeWasmMemory extends WasmMemory {

    /**
     * If the reflective lookup fails, the IllegalStateException is thrown during class
     * initialization, so the class cannot be used at all.
     */
    private static final Unsafe UNSAFE = loadUnsafe();
    /**
     * One Cleaner, with its one thread, is shared by every memory of this kind.
     */
    private static final Cleaner CLEANER = Cleaner.create();
    /**
     * The host byte order is read once and decides on every access whether to swap.
     */
    private static final boolean NATIVE_LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

    private final long startAddress;
    private final long byteSize;

    /**
     * A zeroed memory of the given number of pages.
     */
    public UnsafeWasmMemory(long pages) {
        // The size is held as a long, so, unlike the array version, it is not capped at int range.
        this.byteSize = pages * PAGE_SIZE;
        final long start = UNSAFE.allocateMemory(byteSize);
        // allocateMemory leaves the contents undefined, so the block is zeroed to match a fresh
        // memory.
        UNSAFE.setMemory(start, byteSize, (byte) 0);
        this.startAddress = start;
        // The action captures only the address, not this. Capturing this would keep the object
        // reachable, and the block would never be freed.
        CLEANER.register(this, () -> UNSAFE.freeMemory(start));
    }

    private static Unsafe loadUnsafe() {
        try {
            final Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("sun.misc.Unsafe is not available", e);
        }
    }

    @Override
    public long byteSize() {
        return byteSize;
    }

    @Override
    protected byte load_i8(long address) {
        return UNSAFE.getByte(startAddress + address);
    }

    @Override
    protected short load_i16(long address) {
        final short value = UNSAFE.getShort(startAddress + address);
        // On a big-endian host the swap returns the value WebAssembly expects. The i32 0x01020304
        // sits in memory as bytes 04 03 02 01 on either kind of host.
        return NATIVE_LITTLE_ENDIAN ? value : Short.reverseBytes(value);
    }

    @Override
    protected int load_i32(long address) {
        final int value = UNSAFE.getInt(startAddress + address);
        return NATIVE_LITTLE_ENDIAN ? value : Integer.reverseBytes(value);
    }

    @Override
    protected long load_i64(long address) {
        final long value = UNSAFE.getLong(startAddress + address);
        return NATIVE_LITTLE_ENDIAN ? value : Long.reverseBytes(value);
    }

    @Override
    protected void store_i8(long address, byte value) {
        UNSAFE.putByte(startAddress + address, value);
    }

    @Override
    protected void store_i16(long address, short value) {
        UNSAFE.putShort(startAddress + address, NATIVE_LITTLE_ENDIAN ? value : Short.reverseBytes(value));
    }

    @Override
    protected void store_i32(long address, int value) {
        UNSAFE.putInt(startAddress + address, NATIVE_LITTLE_ENDIAN ? value : Integer.reverseBytes(value));
    }

    @Override
    protected void store_i64(long address, long value) {
        UNSAFE.putLong(startAddress + address, NATIVE_LITTLE_ENDIAN ? value : Long.reverseBytes(value));
    }

    @Override
    protected void copyToArray(long address, byte[] destination, int destinationOffset, int length) {
        // copyMemory does not check Java array ranges, so the array side is checked here. An
        // invalid range throws IndexOutOfBoundsException before any byte is copied.
        Objects.checkFromIndexSize(destinationOffset, length, destination.length);
        UNSAFE.copyMemory(null, startAddress + address, destination, Unsafe.ARRAY_BYTE_BASE_OFFSET + destinationOffset, length);
    }

    @Override
    public void initialize(byte[] source, int sourceOffset, long address, int length) {
        // This is the same array-side check as in copyToArray, applied to the source array before
        // copying into native memory.
        Objects.checkFromIndexSize(sourceOffset, length, source.length);
        UNSAFE.copyMemory(source, Unsafe.ARRAY_BYTE_BASE_OFFSET + sourceOffset, null, startAddress + address, length);
    }
}
