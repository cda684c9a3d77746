/*
 * Defines the interop face shared by every linear memory: a writable buffer and an array with one
 * element per byte. Subclasses supply byteSize and raw accessors that read and write little-endian
 * values at an address without checking it. Each interop message here first checks the range
 * against byteSize, through checkBounds or isArrayElementReadable, and only then calls a raw
 * accessor. Buffer messages swap bytes when the caller asks for big-endian order. Float and double
 * messages pass through the int and long paths, so they share those checks and conversions.
 */
package org.graalvm.wasm.memory;

import java.nio.ByteOrder;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.InvalidBufferOffsetException;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

/**
 * A linear memory, shown as a writable buffer and as an array with one element per byte. The
 * implementations hold the bytes; values are stored little-endian, as WebAssembly does, and the
 * buffer messages convert to the byte order they are given.
 */
@ExportLibrary(InteropLibrary.class)
public abstract class WasmMemory implements TruffleObject {

    /**
     * One page is 65536 bytes.
     */
    public static final int PAGE_SIZE = 1 << 16;

    /**
     * The size in pages.
     */
    public final long size() {
        // This is integer division; a memory of 131072 bytes reports 2 pages.
        return byteSize() / PAGE_SIZE;
    }

    /**
     * Every bounds check in this class compares against this value.
     */
    public abstract long byteSize();

    /**
     * The raw accessors trust their caller: address plus access width must already be known to be
     * within byteSize. Values are little-endian.
     */
    protected abstract byte load_i8(long address);

    protected abstract short load_i16(long address);

    protected abstract int load_i32(long address);

    protected abstract long load_i64(long address);

    /**
     * Stores follow the same rules as loads: the range is already checked and values are written
     * little-endian.
     */
    protected abstract void store_i8(long address, byte value);

    protected abstract void store_i16(long address, short value);

    protected abstract void store_i32(long address, int value);

    protected abstract void store_i64(long address, long value);

    /**
     * Copies length bytes from the memory at address into the array.
     */
    protected abstract void copyToArray(long address, byte[] destination, int destinationOffset, int length);

    /**
     * Copies length bytes of the array into the memory at address, as a data segment does.
     */
    public abstract void initialize(byte[] source, int sourceOffset, long address, int length);

    private void checkBounds(long offset, long length, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        // This form avoids overflowing offset + length. With 65536 bytes, an 8-byte read at 65528
        // passes, while one at 65530 throws because 65530 > 65528. A negative offset or length
        // also throws.
        if (offset < 0 || length < 0 || offset > byteSize() - length) {
            errorBranch.enter(node);
            throw InvalidBufferOffsetException.create(offset, length);
        }
    }

    private static boolean isLittleEndian(ByteOrder order) {
        // ByteOrder has only two constants, so any other order means big-endian and a byte swap.
        return order == ByteOrder.LITTLE_ENDIAN;
    }

    @ExportMessage
    boolean hasBufferElements() {
        return true;
    }

    @ExportMessage
    long getBufferSize() {
        return byteSize();
    }

    @ExportMessage
    boolean isBufferWritable() {
        return true;
    }

    @ExportMessage
    void readBuffer(long offset, byte[] buffer, int bufferOffset, int length, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        // Only the memory range is checked here; the destination array range is left to
        // copyToArray in each implementation.
        checkBounds(offset, length, node, errorBranch);
        copyToArray(offset, buffer, bufferOffset, length);
    }

    @ExportMessage
    byte readBufferByte(long offset, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        checkBounds(offset, Byte.BYTES, node, errorBranch);
        return load_i8(offset);
    }

    @ExportMessage
    short readBufferShort(ByteOrder order, long offset, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        checkBounds(offset, Short.BYTES, node, errorBranch);
        final short value = load_i16(offset);
        // If memory holds 01 02 at the offset, load_i16 gives 0x0201; for big-endian order the
        // reverse returns 0x0102.
        return isLittleEndian(order) ? value : Short.reverseBytes(value);
    }

    @ExportMessage
    int readBufferInt(ByteOrder order, long offset, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        checkBounds(offset, Integer.BYTES, node, errorBranch);
        final int value = load_i32(offset);
        return isLittleEndian(order) ? value : Integer.reverseBytes(value);
    }

    @ExportMessage
    long readBufferLong(ByteOrder order, long offset, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        checkBounds(offset, Long.BYTES, node, errorBranch);
        final long value = load_i64(offset);
        return isLittleEndian(order) ? value : Long.reverseBytes(value);
    }

    @ExportMessage
    float readBufferFloat(ByteOrder order, long offset, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        // Going through the int read reuses its bounds check and byte-order swap, and the bits are
        // then reinterpreted as a float.
        return Float.intBitsToFloat(readBufferInt(order, offset, node, errorBranch));
    }

    @ExportMessage
    double readBufferDouble(ByteOrder order, long offset, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        return Double.longBitsToDouble(readBufferLong(order, offset, node, errorBranch));
    }

    @ExportMessage
    void writeBufferByte(long offset, byte value, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        checkBounds(offset, Byte.BYTES, node, errorBranch);
        store_i8(offset, value);
    }

    @ExportMessage
    void writeBufferShort(ByteOrder order, long offset, short value, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        checkBounds(offset, Short.BYTES, node, errorBranch);
        // The swap happens before the little-endian store, so a big-endian caller's 0x0102 lands
        // in memory as 01 02.
        store_i16(offset, isLittleEndian(order) ? value : Short.reverseBytes(value));
    }

    @ExportMessage
    void writeBufferInt(ByteOrder order, long offset, int value, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        checkBounds(offset, Integer.BYTES, node, errorBranch);
        store_i32(offset, isLittleEndian(order) ? value : Integer.reverseBytes(value));
    }

    @ExportMessage
    void writeBufferLong(ByteOrder order, long offset, long value, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        checkBounds(offset, Long.BYTES, node, errorBranch);
        store_i64(offset, isLittleEndian(order) ? value : Long.reverseBytes(value));
    }

    @ExportMessage
    void writeBufferFloat(ByteOrder order, long offset, float value, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        // floatToRawIntBits keeps the exact bits of a NaN, so a NaN payload survives the write
        // unchanged.
        writeBufferInt(order, offset, Float.floatToRawIntBits(value), node, errorBranch);
    }

    @ExportMessage
    void writeBufferDouble(ByteOrder order, long offset, double value, Node node, InlinedBranchProfile errorBranch) throws InvalidBufferOffsetException {
        // doubleToRawLongBits likewise keeps a double's exact bits, and the long path supplies the
        // check and the swap.
        writeBufferLong(order, offset, Double.doubleToRawLongBits(value), node, errorBranch);
    }

    @ExportMessage
    boolean hasArrayElements() {
        return true;
    }

    @ExportMessage
    long getArraySize() {
        return byteSize();
    }

    @ExportMessage
    boolean isArrayElementReadable(long index) {
        // The array view covers the same range as the buffer, one element per byte.
        return index >= 0 && index < byteSize();
    }

    @ExportMessage
    boolean isArrayElementModifiable(long index) {
        return isArrayElementReadable(index);
    }

    @ExportMessage
    boolean isArrayElementInsertable(@SuppressWarnings("unused") long index) {
        // A memory's size is fixed by these messages, so no element can be inserted.
        return false;
    }

    @ExportMessage
    Object readArrayElement(long index, Node node, InlinedBranchProfile errorBranch) throws InvalidArrayIndexException {
        if (!isArrayElementReadable(index)) {
            errorBranch.enter(node);
            throw InvalidArrayIndexException.create(index);
        }
        // The element comes back as a boxed Byte holding the raw byte.
        return load_i8(index);
    }

    @ExportMessage
    void writeArrayElement(long index, Object value, Node node, InteropLibrary valueLib, InlinedBranchProfile errorBranch)
                    throws InvalidArrayIndexException, UnsupportedMessageException, UnsupportedTypeException {
        if (!isArrayElementModifiable(index)) {
            errorBranch.enter(node);
            throw InvalidArrayIndexException.create(index);
        }
        // The type check comes before the store, so a rejected value such as 200 leaves memory
        // unchanged; 100 is stored as (byte) 100.
        if (!valueLib.fitsInByte(value)) {
            errorBranch.enter(node);
            throw UnsupportedTypeException.create(new Object[]{value}, "Only bytes can be stored into WebAssembly memory.");
        }
        store_i8(index, valueLib.asByte(value));
    }
}
