/*
 * Gives interop two views of one byte array: an array of bytes that can be read and written, and a
 * buffer that can be read. Array writes go straight into the shared array, so buffer reads see
 * them. Every buffer read is bounds-checked by checkOffset before the array is touched. Multi-byte
 * reads wrap the array in a ByteBuffer with the caller's byte order.
 */
package org.graalvm.wasm.api;

import java.nio.ByteBuffer;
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
 * A byte array shown as an interop array of bytes and as a buffer.
 */
@ExportLibrary(InteropLibrary.class)
public class ByteArrayBuffer implements TruffleObject {

    /**
     * This array is shared with whoever passed it in, so changes made on either side are visible
     * on the other.
     */
    private final byte[] data;

    /**
     * The array is used as it is, not copied.
     */
    public ByteArrayBuffer(byte[] data) {
        this.data = data;
    }

    @ExportMessage
    boolean hasArrayElements() {
        return true;
    }

    @ExportMessage
    long getArraySize() {
        return data.length;
    }

    @ExportMessage
    boolean isArrayElementReadable(long index) {
        // The range is checked on the long index, so the later (int) casts never truncate an index
        // that passed.
        return index >= 0 && index < data.length;
    }

    @ExportMessage
    boolean isArrayElementModifiable(long index) {
        return isArrayElementReadable(index);
    }

    @ExportMessage
    boolean isArrayElementInsertable(@SuppressWarnings("unused") long index) {
        // The length is fixed, so no element can ever be inserted.
        return false;
    }

    @ExportMessage
    Object readArrayElement(long index, Node node, InlinedBranchProfile errorBranch) throws InvalidArrayIndexException {
        if (!isArrayElementReadable(index)) {
            // Entering the profile records that the error path has run, so compiled code includes
            // that path only after it has been taken.
            errorBranch.enter(node);
            throw InvalidArrayIndexException.create(index);
        }
        return data[(int) index];
    }

    @ExportMessage
    void writeArrayElement(long index, Object value) throws InvalidArrayIndexException, UnsupportedMessageException, UnsupportedTypeException {
        if (!isArrayElementModifiable(index)) {
            throw InvalidArrayIndexException.create(index);
        }
        // The value's type is unknown here, so an uncached library is used. fitsInByte accepts
        // only values exactly representable as a byte: 100 is stored as (byte) 100, while 200 is
        // rejected and the array is left unchanged.
        final InteropLibrary values = InteropLibrary.getUncached(value);
        if (!values.fitsInByte(value)) {
            throw UnsupportedTypeException.create(new Object[]{value}, "Only bytes can be stored in a byte array buffer.");
        }
        data[(int) index] = values.asByte(value);
    }

    @ExportMessage
    boolean hasBufferElements() {
        return true;
    }

    @ExportMessage
    long getBufferSize() {
        return data.length;
    }

    @ExportMessage
    void readBuffer(long byteOffset, byte[] destination, int destinationOffset, int length) throws InvalidBufferOffsetException {
        // checkOffset guards only the source range. A bad destination range makes System.arraycopy
        // throw IndexOutOfBoundsException.
        System.arraycopy(data, checkOffset(byteOffset, length), destination, destinationOffset, length);
    }

    @ExportMessage
    byte readBufferByte(long byteOffset) throws InvalidBufferOffsetException {
        return data[checkOffset(byteOffset, Byte.BYTES)];
    }

    @ExportMessage
    short readBufferShort(ByteOrder order, long byteOffset) throws InvalidBufferOffsetException {
        // A fresh view per call carries the requested order and reads at an absolute index, so no
        // shared position changes. The bytes 01 02 read as 0x0201 (513) little-endian and as
        // 0x0102 (258) big-endian.
        return view(order).getShort(checkOffset(byteOffset, Short.BYTES));
    }

    @ExportMessage
    int readBufferInt(ByteOrder order, long byteOffset) throws InvalidBufferOffsetException {
        return view(order).getInt(checkOffset(byteOffset, Integer.BYTES));
    }

    @ExportMessage
    long readBufferLong(ByteOrder order, long byteOffset) throws InvalidBufferOffsetException {
        return view(order).getLong(checkOffset(byteOffset, Long.BYTES));
    }

    @ExportMessage
    float readBufferFloat(ByteOrder order, long byteOffset) throws InvalidBufferOffsetException {
        return view(order).getFloat(checkOffset(byteOffset, Float.BYTES));
    }

    @ExportMessage
    double readBufferDouble(ByteOrder order, long byteOffset) throws InvalidBufferOffsetException {
        return view(order).getDouble(checkOffset(byteOffset, Double.BYTES));
    }

    private ByteBuffer view(ByteOrder order) {
        // wrap shares the array rather than copying it, so the view always reflects current
        // contents.
        return ByteBuffer.wrap(data).order(order);
    }

    /**
     * The offset as an index, if length bytes from it lie within the array.
     */
    private int checkOffset(long byteOffset, long length) throws InvalidBufferOffsetException {
        // The test is written as byteOffset > length of array minus length so that byteOffset +
        // length cannot overflow. With 16 bytes, a long (8 bytes) at offset 8 passes, while offset
        // 9 gives 9 > 8 and throws.
        if (byteOffset < 0 || length < 0 || byteOffset > data.length - length) {
            throw InvalidBufferOffsetException.create(byteOffset, length);
        }
        // Passing the check implies byteOffset is at most data.length, so the int cast is exact.
        return (int) byteOffset;
    }
}
