/*
 * Holds one immutable 16-byte vector value and exposes it only as a read-only buffer. Every read
 * is forwarded to a private ByteArrayBuffer over the same bytes, so bounds checks and byte-order
 * handling are those of that class. No array or write messages are exported, so interop cannot
 * change the value.
 */
package org.graalvm.wasm.api;

import java.nio.ByteOrder;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidBufferOffsetException;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/**
 * A value of type v128: 16 bytes, shown as a read-only buffer.
 */
@ExportLibrary(InteropLibrary.class)
public final class Vector128 implements TruffleObject {

    /**
     * Sixteen bytes is the fixed size of every v128 value.
     */
    public static final int BYTES = 16;

    /**
     * The wrapper is private and only its read messages are called, so nothing outside can reach
     * its array-write path.
     */
    private final ByteArrayBuffer buffer;

    /**
     * The bytes in memory order (little-endian lanes); the array is not copied and must not be
     * changed afterwards.
     */
    public Vector128(byte[] bytes) {
        // This length check runs only when assertions are enabled.
        assert bytes.length == BYTES : "a v128 value has 16 bytes";
        this.buffer = new ByteArrayBuffer(bytes);
    }

    @ExportMessage
    static boolean hasBufferElements(@SuppressWarnings("unused") Vector128 receiver) {
        return true;
    }

    @ExportMessage
    static long getBufferSize(@SuppressWarnings("unused") Vector128 receiver) {
        // The size is returned as a constant, which matches the wrapped array's length as long as
        // the assertion above holds.
        return BYTES;
    }

    @ExportMessage
    void readBuffer(long byteOffset, byte[] destination, int destinationOffset, int length) throws InvalidBufferOffsetException {
        // The delegate applies checkOffset, so reading 8 bytes at offset 12 fails because 12 > 16
        // − 8.
        buffer.readBuffer(byteOffset, destination, destinationOffset, length);
    }

    @ExportMessage
    byte readBufferByte(long byteOffset) throws InvalidBufferOffsetException {
        return buffer.readBufferByte(byteOffset);
    }

    @ExportMessage
    short readBufferShort(ByteOrder order, long byteOffset) throws InvalidBufferOffsetException {
        // The caller's order is applied to the stored bytes: the bytes 01 00 read as 1
        // little-endian and as 256 big-endian.
        return buffer.readBufferShort(order, byteOffset);
    }

    @ExportMessage
    int readBufferInt(ByteOrder order, long byteOffset) throws InvalidBufferOffsetException {
        return buffer.readBufferInt(order, byteOffset);
    }

    @ExportMessage
    long readBufferLong(ByteOrder order, long byteOffset) throws InvalidBufferOffsetException {
        return buffer.readBufferLong(order, byteOffset);
    }

    @ExportMessage
    float readBufferFloat(ByteOrder order, long byteOffset) throws InvalidBufferOffsetException {
        return buffer.readBufferFloat(order, byteOffset);
    }

    @ExportMessage
    double readBufferDouble(ByteOrder order, long byteOffset) throws InvalidBufferOffsetException {
        return buffer.readBufferDouble(order, byteOffset);
    }
}
