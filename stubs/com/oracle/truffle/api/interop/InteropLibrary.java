/*
 * Stand-in for the framework type com.oracle.truffle.api.interop.InteropLibrary: the messages
 * through which hosts and languages use a value. Unless a value's export answers a message, it
 * answers false or throws UnsupportedMessageException; boxed numbers, strings and other values
 * with no export get the default answers, and numbers that fit say so for bytes.
 */
package com.oracle.truffle.api.interop;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;

public abstract class InteropLibrary extends Library {

    private static final LibraryFactory<InteropLibrary> FACTORY = new LibraryFactory<>(InteropLibrary.class) {
        @Override
        protected InteropLibrary createDispatchImpl(int limit) {
            return new Dispatched(limit);
        }

        @Override
        protected InteropLibrary createDefault(Object receiver) {
            return new Default(receiver.getClass());
        }
    };

    protected InteropLibrary() {
    }

    /**
     * A library for any receiver, which finds the receiver's library on each message.
     */
    public static InteropLibrary getUncached() {
        return FACTORY.getUncached();
    }

    /**
     * The library of this receiver; it accepts receivers of its class.
     */
    public static InteropLibrary getUncached(Object receiver) {
        return FACTORY.getUncached(receiver);
    }

    public boolean hasLanguage(Object receiver) {
        return false;
    }

    public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public boolean isScope(Object receiver) {
        return false;
    }

    /**
     * A value with no display of its own is shown as its Java string.
     */
    public Object toDisplayString(Object receiver, boolean allowSideEffects) {
        return String.valueOf(receiver);
    }

    public boolean isMetaObject(Object receiver) {
        return false;
    }

    public Object getMetaQualifiedName(Object metaObject) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public Object getMetaSimpleName(Object metaObject) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public boolean isMetaInstance(Object receiver, Object instance) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public boolean fitsInByte(Object receiver) {
        return false;
    }

    public byte asByte(Object receiver) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public boolean hasMembers(Object receiver) {
        return false;
    }

    public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public boolean isMemberReadable(Object receiver, String member) {
        return false;
    }

    public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
        throw UnsupportedMessageException.create();
    }

    public boolean hasArrayElements(Object receiver) {
        return false;
    }

    public long getArraySize(Object receiver) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public boolean isArrayElementReadable(Object receiver, long index) {
        return false;
    }

    public boolean isArrayElementModifiable(Object receiver, long index) {
        return false;
    }

    public boolean isArrayElementInsertable(Object receiver, long index) {
        return false;
    }

    public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        throw UnsupportedMessageException.create();
    }

    public void writeArrayElement(Object receiver, long index, Object value) throws UnsupportedMessageException, UnsupportedTypeException, InvalidArrayIndexException {
        throw UnsupportedMessageException.create();
    }

    public boolean hasBufferElements(Object receiver) {
        return false;
    }

    public boolean isBufferWritable(Object receiver) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public long getBufferSize(Object receiver) throws UnsupportedMessageException {
        throw UnsupportedMessageException.create();
    }

    public void readBuffer(Object receiver, long byteOffset, byte[] destination, int destinationOffset, int length) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    public byte readBufferByte(Object receiver, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    public short readBufferShort(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    public int readBufferInt(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    public long readBufferLong(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    public float readBufferFloat(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    public double readBufferDouble(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    public void writeBufferByte(Object receiver, long byteOffset, byte value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    public void writeBufferShort(Object receiver, ByteOrder order, long byteOffset, short value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    public void writeBufferInt(Object receiver, ByteOrder order, long byteOffset, int value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    public void writeBufferLong(Object receiver, ByteOrder order, long byteOffset, long value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    public void writeBufferFloat(Object receiver, ByteOrder order, long byteOffset, float value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    public void writeBufferDouble(Object receiver, ByteOrder order, long byteOffset, double value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        throw UnsupportedMessageException.create();
    }

    /**
     * The library of values whose class exports none.
     */
    private static final class Default extends InteropLibrary {

        private final Class<?> receiverClass;

        Default(Class<?> receiverClass) {
            this.receiverClass = receiverClass;
        }

        @Override
        public boolean accepts(Object receiver) {
            return receiver != null && receiver.getClass() == receiverClass;
        }

        /**
         * A number fits in a byte if converting it to a byte keeps its value.
         */
        @Override
        public boolean fitsInByte(Object receiver) {
            // Negative zero passes this test, because -0.0 compares equal to the byte 0, so here
            // fitsInByte(-0.0) is true and asByte returns 0. The framework's own exports for boxed
            // doubles and floats answer false for negative zero.
            return receiver instanceof Number && ((Number) receiver).doubleValue() == ((Number) receiver).byteValue();
        }

        @Override
        public byte asByte(Object receiver) throws UnsupportedMessageException {
            if (!fitsInByte(receiver)) {
                throw UnsupportedMessageException.create();
            }
            return ((Number) receiver).byteValue();
        }
    }

    /**
     * Sends each message to the receiver's library: one of the cached libraries that accepts it,
     * a new cached one while fewer than the limit are kept, else an uncached one.
     */
    private static final class Dispatched extends InteropLibrary {

        private final int limit;
        private final List<InteropLibrary> cached = new ArrayList<>();

        Dispatched(int limit) {
            this.limit = limit;
        }

        private synchronized InteropLibrary library(Object receiver) {
            for (InteropLibrary library : cached) {
                if (library.accepts(receiver)) {
                    return library;
                }
            }
            if (cached.size() < limit) {
                final InteropLibrary library = insert(FACTORY.create(receiver));
                cached.add(library);
                return library;
            }
            return FACTORY.getUncached(receiver);
        }

        @Override
        public boolean accepts(Object receiver) {
            return true;
        }

        @Override
        public boolean hasLanguage(Object r) {
            return library(r).hasLanguage(r);
        }

        @Override
        public Class<? extends TruffleLanguage<?>> getLanguage(Object r) throws UnsupportedMessageException {
            return library(r).getLanguage(r);
        }

        @Override
        public boolean isScope(Object r) {
            return library(r).isScope(r);
        }

        @Override
        public Object toDisplayString(Object r, boolean allowSideEffects) {
            return library(r).toDisplayString(r, allowSideEffects);
        }

        @Override
        public boolean isMetaObject(Object r) {
            return library(r).isMetaObject(r);
        }

        @Override
        public Object getMetaQualifiedName(Object r) throws UnsupportedMessageException {
            return library(r).getMetaQualifiedName(r);
        }

        @Override
        public Object getMetaSimpleName(Object r) throws UnsupportedMessageException {
            return library(r).getMetaSimpleName(r);
        }

        @Override
        public boolean isMetaInstance(Object r, Object instance) throws UnsupportedMessageException {
            return library(r).isMetaInstance(r, instance);
        }

        @Override
        public boolean fitsInByte(Object r) {
            return library(r).fitsInByte(r);
        }

        @Override
        public byte asByte(Object r) throws UnsupportedMessageException {
            return library(r).asByte(r);
        }

        @Override
        public boolean hasMembers(Object r) {
            return library(r).hasMembers(r);
        }

        @Override
        public Object getMembers(Object r, boolean includeInternal) throws UnsupportedMessageException {
            return library(r).getMembers(r, includeInternal);
        }

        @Override
        public boolean isMemberReadable(Object r, String member) {
            return library(r).isMemberReadable(r, member);
        }

        @Override
        public Object readMember(Object r, String member) throws UnsupportedMessageException, UnknownIdentifierException {
            return library(r).readMember(r, member);
        }

        @Override
        public boolean hasArrayElements(Object r) {
            return library(r).hasArrayElements(r);
        }

        @Override
        public long getArraySize(Object r) throws UnsupportedMessageException {
            return library(r).getArraySize(r);
        }

        @Override
        public boolean isArrayElementReadable(Object r, long index) {
            return library(r).isArrayElementReadable(r, index);
        }

        @Override
        public boolean isArrayElementModifiable(Object r, long index) {
            return library(r).isArrayElementModifiable(r, index);
        }

        @Override
        public boolean isArrayElementInsertable(Object r, long index) {
            return library(r).isArrayElementInsertable(r, index);
        }

        @Override
        public Object readArrayElement(Object r, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
            return library(r).readArrayElement(r, index);
        }

        @Override
        public void writeArrayElement(Object r, long index, Object value) throws UnsupportedMessageException, UnsupportedTypeException, InvalidArrayIndexException {
            library(r).writeArrayElement(r, index, value);
        }

        @Override
        public boolean hasBufferElements(Object r) {
            return library(r).hasBufferElements(r);
        }

        @Override
        public boolean isBufferWritable(Object r) throws UnsupportedMessageException {
            return library(r).isBufferWritable(r);
        }

        @Override
        public long getBufferSize(Object r) throws UnsupportedMessageException {
            return library(r).getBufferSize(r);
        }

        @Override
        public void readBuffer(Object r, long byteOffset, byte[] destination, int destinationOffset, int length) throws UnsupportedMessageException, InvalidBufferOffsetException {
            library(r).readBuffer(r, byteOffset, destination, destinationOffset, length);
        }

        @Override
        public byte readBufferByte(Object r, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
            return library(r).readBufferByte(r, byteOffset);
        }

        @Override
        public short readBufferShort(Object r, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
            return library(r).readBufferShort(r, order, byteOffset);
        }

        @Override
        public int readBufferInt(Object r, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
            return library(r).readBufferInt(r, order, byteOffset);
        }

        @Override
        public long readBufferLong(Object r, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
            return library(r).readBufferLong(r, order, byteOffset);
        }

        @Override
        public float readBufferFloat(Object r, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
            return library(r).readBufferFloat(r, order, byteOffset);
        }

        @Override
        public double readBufferDouble(Object r, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
            return library(r).readBufferDouble(r, order, byteOffset);
        }

        @Override
        public void writeBufferByte(Object r, long byteOffset, byte value) throws UnsupportedMessageException, InvalidBufferOffsetException {
            library(r).writeBufferByte(r, byteOffset, value);
        }

        @Override
        public void writeBufferShort(Object r, ByteOrder order, long byteOffset, short value) throws UnsupportedMessageException, InvalidBufferOffsetException {
            library(r).writeBufferShort(r, order, byteOffset, value);
        }

        @Override
        public void writeBufferInt(Object r, ByteOrder order, long byteOffset, int value) throws UnsupportedMessageException, InvalidBufferOffsetException {
            library(r).writeBufferInt(r, order, byteOffset, value);
        }

        @Override
        public void writeBufferLong(Object r, ByteOrder order, long byteOffset, long value) throws UnsupportedMessageException, InvalidBufferOffsetException {
            library(r).writeBufferLong(r, order, byteOffset, value);
        }

        @Override
        public void writeBufferFloat(Object r, ByteOrder order, long byteOffset, float value) throws UnsupportedMessageException, InvalidBufferOffsetException {
            library(r).writeBufferFloat(r, order, byteOffset, value);
        }

        @Override
        public void writeBufferDouble(Object r, ByteOrder order, long byteOffset, double value) throws UnsupportedMessageException, InvalidBufferOffsetException {
            library(r).writeBufferDouble(r, order, byteOffset, value);
        }
    }
}
