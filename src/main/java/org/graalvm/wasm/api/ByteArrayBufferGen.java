/*
 * Exposes ByteArrayBuffer to Truffle's InteropLibrary, so that other languages and tools can read
 * it as an array and as a byte buffer. The static block at the bottom registers
 * InteropLibraryExports for the ByteArrayBuffer class, and that export hands out either a Cached
 * or an Uncached library object for a given receiver. Each library method first asserts that the
 * receiver is accepted, meaning its runtime class is exactly the one captured when the library was
 * made, and then forwards the call to the same-named method on the receiver. Cached keeps
 * per-instance profiling state used only by readArrayElement, and Uncached keeps none.
 */
package org.graalvm.wasm.api;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.InvalidBufferOffsetException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.UnadoptableNode;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

import java.lang.invoke.MethodHandles;
import java.nio.ByteOrder;

/**
 * Non-instantiable holder whose only static state is the dispatch-library factory and the export
 * registration done at class initialization.
 */
@GeneratedBy(ByteArrayBuffer.class)
public final class ByteArrayBufferGen {

    private ByteArrayBufferGen() {
    }

    /**
     * Binds InteropLibrary messages to ByteArrayBuffer receivers and picks the cached or uncached
     * implementation that the library system asks for.
     */
    @GeneratedBy(ByteArrayBuffer.class)
    public static class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            // Names InteropLibrary as the library and ByteArrayBuffer as the receiver class this
            // export serves.
            super(InteropLibrary.class, ByteArrayBuffer.class, false, false, 0);
        }

        /**
         * Called for receivers that have no specializing node; the assert documents the
         * precondition that only ByteArrayBuffer instances reach here.
         */
        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof ByteArrayBuffer;
            return new Uncached(receiver);
        }

        /**
         * Called when a call site wants a library it can adopt into its node tree and specialize,
         * so the result keeps its own profile state.
         */
        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof ByteArrayBuffer;
            return new Cached(receiver);
        }

        /**
         * Library used from compiled call sites; castExact tells the compiler the receiver's exact
         * class, so the delegated calls can be bound directly.
         */
        @GeneratedBy(ByteArrayBuffer.class)
        public static class Cached extends InteropLibrary {

            // Backing state bits for the inlined error branch profile.
            @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
            /**
             * Runtime class of the first receiver; accepts compares against it, so one Cached
             * instance only ever serves that one class.
             */
            private final Class<? extends ByteArrayBuffer> receiverClass_;

            /**
             * The cast fails with ClassCastException for anything that is not a ByteArrayBuffer,
             * so createCached's assert only adds a clearer message when assertions are on.
             */
            protected Cached(Object receiver) {
                ByteArrayBuffer castReceiver = (ByteArrayBuffer) receiver;
                this.receiverClass_ = castReceiver.getClass();
            }

            /**
             * Gatekeeper that callers must consult before any other message; every method below
             * asserts it.
             */
            @Override
            public boolean accepts(Object receiver) {
                // Only checked when the class matches: such a receiver must not also declare
                // dynamic dispatch, because an export registered by class would then be the wrong
                // one to use.
                assert !(receiver.getClass() == receiverClass_) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Exact match, not instanceof: a receiver of a different runtime class, subclass
                // included, returns false and needs a different library instance.
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }

            /**
             * This method and the ones after it share one shape: assert acceptance, assert
             * adoption, cast exactly, delegate, and let any interop exception from the receiver
             * pass through unchanged.
             */
            @Override
            public boolean hasArrayElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // A cached library holds node state, so it must be adopted into a node tree before
                // use; Uncached skips this check because it is never adopted.
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).hasArrayElements();
            }

            @Override
            public long getArraySize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).getArraySize();
            }

            /**
             * The three element-state queries just forward the index; range handling, including
             * negative indexes, is left to the receiver.
             */
            public boolean isArrayElementReadable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).isArrayElementReadable(index);
            }

            public boolean isArrayElementModifiable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).isArrayElementModifiable(index);
            }

            public boolean isArrayElementInsertable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).isArrayElementInsertable(index);
            }

            /**
             * The only cached message that supplies a node and a profile, so the receiver can mark
             * its error path as taken.
             */
            @Override
            public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                ByteArrayBuffer buffer = CompilerDirectives.castExact(receiver, receiverClass_);
                // Passing this as the node ties INLINED_ERROR_BRANCH_ to this instance's state_0_
                // field, so each call site profiles its own errors; before the first error,
                // compiled code can treat that branch as never reached.
                return buffer.readArrayElement(index, this, INLINED_ERROR_BRANCH_);
            }

            /**
             * Marked as a boundary, so compiled code calls the receiver's write out of line
             * instead of inlining it; failures surface as the declared interop exceptions.
             */
            @CompilerDirectives.TruffleBoundary
            public void writeArrayElement(Object receiver, long index, Object value) throws UnsupportedMessageException, UnsupportedTypeException, InvalidArrayIndexException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                CompilerDirectives.castExact(receiver, receiverClass_).writeArrayElement(index, value);
            }

            /**
             * Buffer queries: hasBufferElements and getBufferSize describe the byte view, which
             * readBuffer and the typed reads below index by byte offset.
             */
            @Override
            public boolean hasBufferElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).hasBufferElements();
            }

            @Override
            public long getBufferSize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).getBufferSize();
            }

            /**
             * Forwards the bulk copy unchanged; checking the offset, the length and the
             * destination bounds is left to the receiver, which reports a bad byte offset through
             * InvalidBufferOffsetException.
             */
            @Override
            public void readBuffer(Object receiver, long byteOffset, byte[] destination, int destinationOffset, int length) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                CompilerDirectives.castExact(receiver, receiverClass_).readBuffer(byteOffset, destination, destinationOffset, length);
            }

            public byte readBufferByte(Object receiver, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).readBufferByte(byteOffset);
            }

            /**
             * The typed reads pass the caller's ByteOrder straight through, so the same bytes give
             * different values for BIG_ENDIAN and LITTLE_ENDIAN.
             */
            public short readBufferShort(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).readBufferShort(order, byteOffset);
            }

            public int readBufferInt(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).readBufferInt(order, byteOffset);
            }

            public long readBufferLong(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).readBufferLong(order, byteOffset);
            }

            public float readBufferFloat(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).readBufferFloat(order, byteOffset);
            }

            public double readBufferDouble(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).readBufferDouble(order, byteOffset);
            }

            /**
             * Updater for the state_0_ field of this class, found through a lookup made in this
             * class so that the private field can be reached.
             */
            private static final InlineSupport.StateField STATE_0_ReadArrayElementNode__UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
            /**
             * Gives the branch profile one bit of state_0_, starting at bit 0 with width 1;
             * further inlined profiles would have to take other bits of the same field.
             */
            private static final InlinedBranchProfile INLINED_ERROR_BRANCH_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_ReadArrayElementNode__UPDATER.subUpdater(0, 1)));

        }

        /**
         * Shared, never-adopted library for slow-path and interpreter calls; it has no profile
         * state, so one instance can serve many call sites at once.
         */
        @GeneratedBy(ByteArrayBuffer.class)
        public static class Uncached extends InteropLibrary implements UnadoptableNode {

            /**
             * Same exact-class rule as in Cached: accepts rejects receivers whose runtime class
             * differs from the one seen at construction.
             */
            private final Class<? extends ByteArrayBuffer> receiverClass_;

            protected Uncached(Object receiver) {
                ByteArrayBuffer castReceiver = (ByteArrayBuffer) receiver;
                this.receiverClass_ = castReceiver.getClass();
            }

            /**
             * Every Uncached method is a boundary, so compiled code treats each one as an opaque
             * call and does not inline the receiver's code.
             */
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean accepts(Object receiver) {
                // Same dynamic-dispatch consistency check as in Cached, done on the slow path.
                assert !(receiver.getClass() == receiverClass_) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }

            /**
             * Plain casts replace castExact here, since no exact-type information is wanted
             * outside compiled code.
             */
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean hasArrayElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).hasArrayElements();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public long getArraySize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).getArraySize();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementReadable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).isArrayElementReadable(index);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementModifiable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).isArrayElementModifiable(index);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementInsertable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).isArrayElementInsertable(index);
            }

            /**
             * Mirrors the cached read, but with no per-instance state to profile into.
             */
            @CompilerDirectives.TruffleBoundary
            @Override
            public Object readArrayElement(Object receiver, long index) throws InvalidArrayIndexException, UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ByteArrayBuffer buffer = (ByteArrayBuffer) receiver;
                // The uncached profile records nothing, so the receiver's error path behaves the
                // same but leaves no profile for later compilation.
                return buffer.readArrayElement(index, this, InlinedBranchProfile.getUncached());
            }

            /**
             * Forwards the write as is; the receiver alone decides index validity and which value
             * types it takes.
             */
            @CompilerDirectives.TruffleBoundary
            public void writeArrayElement(Object receiver, long index, Object value) throws UnsupportedMessageException, UnsupportedTypeException, InvalidArrayIndexException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((ByteArrayBuffer) receiver).writeArrayElement(index, value);
            }

            /**
             * The buffer messages below follow the cached ones one for one, without the adoption
             * assert.
             */
            @CompilerDirectives.TruffleBoundary
            @Override
            public boolean hasBufferElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).hasBufferElements();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public long getBufferSize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).getBufferSize();
            }

            @CompilerDirectives.TruffleBoundary
            @Override
            public void readBuffer(Object receiver, long byteOffset, byte[] destination, int destinationOffset, int length) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                ((ByteArrayBuffer) receiver).readBuffer(byteOffset, destination, destinationOffset, length);
            }

            /**
             * Single-byte read, so it takes no ByteOrder, unlike the wider typed reads after it.
             */
            @CompilerDirectives.TruffleBoundary
            public byte readBufferByte(Object receiver, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).readBufferByte(byteOffset);
            }

            @CompilerDirectives.TruffleBoundary
            public short readBufferShort(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).readBufferShort(order, byteOffset);
            }

            @CompilerDirectives.TruffleBoundary
            public int readBufferInt(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).readBufferInt(order, byteOffset);
            }

            @CompilerDirectives.TruffleBoundary
            public long readBufferLong(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).readBufferLong(order, byteOffset);
            }

            @CompilerDirectives.TruffleBoundary
            public float readBufferFloat(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).readBufferFloat(order, byteOffset);
            }

            @CompilerDirectives.TruffleBoundary
            public double readBufferDouble(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((ByteArrayBuffer) receiver).readBufferDouble(order, byteOffset);
            }
        }
    }

    /**
     * Resolved once and used only in the accepts assertions to ask whether a receiver declares
     * dynamic dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Static initializers run in textual order, so DYNAMIC_DISPATCH_LIBRARY_ is already set
        // when this export is registered and any accepts call can run.
        LibraryExport.register(ByteArrayBuffer.class, new InteropLibraryExports());
    }

}
