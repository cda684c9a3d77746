/*
 * Connects Sequence objects to Truffle's InteropLibrary so that other languages can treat them as
 * arrays. A static initializer registers one export object for the Sequence class, and the library
 * then asks that object for a Cached or an Uncached instance for each receiver. Both kinds capture
 * the receiver's concrete class and check each later receiver against it in accepts. They forward
 * every array message (size, element read and write, and the readable, modifiable and insertable
 * checks) to the method of the same name on the Sequence itself. Apart from that class, neither
 * keeps any state.
 */
package org.graalvm.wasm.api;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.UnadoptableNode;

@GeneratedBy(Sequence.class)
public final class SequenceGen {
    /**
     * Resolved once and used only in the accepts assertions. Those assertions fail if a receiver
     * of the captured class also answers DynamicDispatchLibrary.dispatch with a non-null class.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private SequenceGen() {
    }

    static {
        // Runs when the class is initialized, so the library can find InteropLibraryExports
        // whenever an InteropLibrary message is sent to a Sequence receiver.
        LibraryExport.register(Sequence.class, new InteropLibraryExports());
    }

    @GeneratedBy(Sequence.class)
    public static class InteropLibraryExports extends LibraryExport<InteropLibrary> {
        private InteropLibraryExports() {
            // Binds this export to InteropLibrary messages whose receiver class is Sequence.
            super(InteropLibrary.class, Sequence.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof Sequence;
            // Each call builds a new Uncached bound to this receiver's runtime class, so receivers
            // of different Sequence subclasses get separate instances.
            return new Uncached(receiver);
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof Sequence;
            // As with the uncached variant, each call builds a new node that is tied to one exact
            // receiver class, so its compiled code can rely on a single type.
            return new Cached(receiver);
        }

        @GeneratedBy(Sequence.class)
        public static class Cached extends InteropLibrary {
            /**
             * The exact runtime class of the receiver the node was created for. It is fixed for
             * the node's life and is the basis of accepts and of every castExact below.
             */
            private final Class<? extends Sequence<?>> receiverClass_;

            protected Cached(Object receiver) {
                Sequence<?> castReceiver = (Sequence<?>) receiver;
                // The cast widens getClass() to the generic Sequence class type. It is
                // unchecked, and the cast on the line above already guarantees that the receiver
                // is a Sequence.
                this.receiverClass_ = (Class<? extends Sequence<?>>) castReceiver.getClass();
            }

            @Override
            public boolean accepts(Object receiver_) {
                // The assertion is checked only for receivers of exactly the captured class; for
                // any other receiver the left side is already true.
                assert receiver_.getClass() != this.receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // This is an exact class match, not instanceof: a receiver of a different Sequence
                // subclass is rejected, so the library needs another Cached for it. Using isExact
                // also lets the compiler treat the class as known.
                return CompilerDirectives.isExact(receiver_, this.receiverClass_);
            }

            @Override
            public boolean hasArrayElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // castExact gives the compiler the receiver's exact type for the delegated call.
                // It is correct only because accepts has already confirmed that class.
                return CompilerDirectives.castExact(receiver, this.receiverClass_).hasArrayElements();
            }

            /**
             * TruffleBoundary keeps the delegated getArraySize out of partial evaluation, so it
             * runs as an ordinary call. hasArrayElements, isArrayElementModifiable and
             * isArrayElementInsertable carry no boundary and can be inlined.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public long getArraySize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return CompilerDirectives.castExact(receiver, this.receiverClass_).getArraySize();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementReadable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return CompilerDirectives.castExact(receiver, this.receiverClass_).isArrayElementReadable(index);
            }

            public boolean isArrayElementModifiable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return CompilerDirectives.castExact(receiver, this.receiverClass_).isArrayElementModifiable(index);
            }

            public boolean isArrayElementInsertable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return CompilerDirectives.castExact(receiver, this.receiverClass_).isArrayElementInsertable(index);
            }

            /**
             * Nothing is caught here, so an UnsupportedMessageException or
             * InvalidArrayIndexException thrown by the Sequence reaches the caller unchanged.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return CompilerDirectives.castExact(receiver, this.receiverClass_).readArrayElement(index);
            }

            /**
             * The value is handed to the Sequence as a plain Object, and any of the three declared
             * exceptions it throws propagates unchanged.
             */
            @CompilerDirectives.TruffleBoundary
            public void writeArrayElement(Object receiver, long index, Object value) throws UnsupportedMessageException, UnsupportedTypeException, InvalidArrayIndexException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                CompilerDirectives.castExact(receiver, this.receiverClass_).writeArrayElement(index, value);
            }
        }

        @GeneratedBy(Sequence.class)
        public static class Uncached extends InteropLibrary implements UnadoptableNode {
            private final Class<? extends Sequence<?>> receiverClass_;

            protected Uncached(Object receiver) {
                // This is the same unchecked widening of getClass() as in the cached constructor,
                // folded into a single expression.
                this.receiverClass_ = (Class<? extends Sequence<?>>) ((Sequence<?>) receiver).getClass();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                assert receiver_.getClass() != this.receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // This applies the same exact-class rule as Cached.accepts, but behind a boundary
                // because this path is not partially evaluated.
                return CompilerDirectives.isExact(receiver_, this.receiverClass_);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasArrayElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // A plain cast is enough here, since the boundary keeps this body out of compiled
                // code and castExact would give the compiler nothing to use.
                return ((Sequence<?>) receiver).hasArrayElements();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public long getArraySize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Sequence<?>) receiver).getArraySize();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementReadable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Sequence<?>) receiver).isArrayElementReadable(index);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementModifiable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Sequence<?>) receiver).isArrayElementModifiable(index);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementInsertable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Sequence<?>) receiver).isArrayElementInsertable(index);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((Sequence<?>) receiver).readArrayElement(index);
            }

            /**
             * As in Cached, the write is forwarded with index and value unchanged, and its
             * exceptions are not intercepted.
             */
            @CompilerDirectives.TruffleBoundary
            public void writeArrayElement(Object receiver, long index, Object value) throws UnsupportedMessageException, UnsupportedTypeException, InvalidArrayIndexException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((Sequence<?>) receiver).writeArrayElement(index, value);
            }
        }
    }
}
