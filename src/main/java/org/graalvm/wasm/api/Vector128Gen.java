/*
 * Exposes Vector128 values to Truffle interop as byte buffers that can be read. A static
 * initializer registers InteropLibraryExports for Vector128. That export hands out one shared
 * Cached instance and one shared Uncached instance, whatever the receiver. Both accept any
 * Vector128 instance. They forward hasBufferElements and getBufferSize to static Vector128
 * methods, and each typed read (single byte, bulk copy, short, int, long, float, double) to the
 * matching instance method, passing the caller's ByteOrder and offset through. Only read messages
 * are forwarded; no buffer write message appears here.
 */
package org.graalvm.wasm.api;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidBufferOffsetException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.UnadoptableNode;

import java.nio.ByteOrder;

@GeneratedBy(Vector128.class)
final class Vector128Gen {
    /**
     * Resolved once and used only by the accepts assertions in both nested classes. Those
     * assertions check that no Vector128 receiver also reports a dynamic dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(
                    DynamicDispatchLibrary.class);

    private Vector128Gen() {
    }

    static {
        // Registration happens when the class is initialized, so InteropLibrary can locate the
        // export below for Vector128 receivers.
        LibraryExport.register(Vector128.class, new InteropLibraryExports());
    }

    @GeneratedBy(Vector128.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {
        /**
         * Neither singleton holds any fields, so one instance of each can serve every Vector128
         * receiver and every call site. Both are created when this nested class is initialized.
         */
        private static final InteropLibraryExports.Uncached UNCACHED = new InteropLibraryExports.Uncached();
        private static final InteropLibraryExports.Cached CACHE = new InteropLibraryExports.Cached();

        private InteropLibraryExports() {
            super(InteropLibrary.class, Vector128.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof Vector128;
            // The receiver is used only in the assertion, and every Vector128 gets the same
            // UNCACHED object.
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof Vector128;
            // Handing out one shared node works only because Cached is unadoptable and stateless;
            // an adoptable node could belong to just one parent.
            return CACHE;
        }

        @GeneratedBy(Vector128.class)
        private static final class Cached extends InteropLibrary implements UnadoptableNode {
            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiver_) {
                assert !(receiver_ instanceof Vector128) || Vector128Gen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Unlike an exact-class check, instanceof also accepts subclasses of Vector128.
                // That is why one shared instance needs no per-class state.
                return receiver_ instanceof Vector128;
            }

            @Override
            public boolean hasBufferElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // hasBufferElements and getBufferSize go to static Vector128 methods that take the
                // receiver as an argument, while the reads below are instance calls.
                return Vector128.hasBufferElements((Vector128) receiver);
            }

            @Override
            public long getBufferSize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // UnsupportedMessageException is only declared here; if it is raised, it comes
                // from Vector128.getBufferSize.
                return Vector128.getBufferSize((Vector128) receiver);
            }

            @Override
            public byte readBufferByte(Object receiver, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The byteOffset is not checked here, so any InvalidBufferOffsetException comes
                // from Vector128.readBufferByte.
                return ((Vector128) receiver).readBufferByte(byteOffset);
            }

            @Override
            public void readBuffer(Object receiver, long byteOffset, byte[] destination, int destinationOffset, int length) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((Vector128) receiver).readBuffer(byteOffset, destination, destinationOffset, length);
            }

            @Override
            public short readBufferShort(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Vector128) receiver).readBufferShort(order, byteOffset);
            }

            @Override
            public int readBufferInt(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Vector128) receiver).readBufferInt(order, byteOffset);
            }

            /**
             * Like the other typed reads, the long read does no offset arithmetic of its own: the
             * width of the value and any range check belong to Vector128.
             */
            @Override
            public long readBufferLong(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Vector128) receiver).readBufferLong(order, byteOffset);
            }

            @Override
            public float readBufferFloat(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Vector128) receiver).readBufferFloat(order, byteOffset);
            }

            @Override
            public double readBufferDouble(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Vector128) receiver).readBufferDouble(order, byteOffset);
            }
        }

        @GeneratedBy(Vector128.class)
        @DenyReplace
        private static final class Uncached extends InteropLibrary implements UnadoptableNode {
            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                assert !(receiver_ instanceof Vector128) || Vector128Gen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Uses the same instanceof rule and assertion as Cached.accepts. The boundary
                // keeps the dispatch lookup out of partial evaluation.
                return receiver_ instanceof Vector128;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasBufferElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return Vector128.hasBufferElements((Vector128) receiver);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public long getBufferSize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The result and any UnsupportedMessageException come straight from the static
                // Vector128.getBufferSize, as in Cached.
                return Vector128.getBufferSize((Vector128) receiver);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public byte readBufferByte(Object receiver, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Vector128) receiver).readBufferByte(byteOffset);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void readBuffer(Object receiver, long byteOffset, byte[] destination, int destinationOffset, int length) throws UnsupportedMessageException, InvalidBufferOffsetException {
                // Declared exceptions pass through untouched, and no length or offset validation
                // happens before the call.
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((Vector128) receiver).readBuffer(byteOffset, destination, destinationOffset, length);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public short readBufferShort(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Vector128) receiver).readBufferShort(order, byteOffset);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public int readBufferInt(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Vector128) receiver).readBufferInt(order, byteOffset);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public long readBufferLong(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Vector128) receiver).readBufferLong(order, byteOffset);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public float readBufferFloat(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Vector128) receiver).readBufferFloat(order, byteOffset);
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public double readBufferDouble(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Like the other uncached reads, the double read is a plain delegation whose
                // behaviour matches Cached.readBufferDouble; only compilation treatment differs.
                return ((Vector128) receiver).readBufferDouble(order, byteOffset);
            }
        }
    }
}
