/*
 * Stand-in for the framework type com.oracle.truffle.api.interop.InvalidBufferOffsetException: a
 * byte range outside the receiver's buffer.
 */
package com.oracle.truffle.api.interop;

/**
 * Offset and length go only into the message; Truffle also keeps them.
 */
public final class InvalidBufferOffsetException extends Exception {

    private static final long serialVersionUID = 1L;

    private InvalidBufferOffsetException(long byteOffset, long length) {
        super("Invalid buffer access of length " + length + " at byte offset " + byteOffset + ".");
    }

    public static InvalidBufferOffsetException create(long byteOffset, long length) {
        return new InvalidBufferOffsetException(byteOffset, length);
    }
}
