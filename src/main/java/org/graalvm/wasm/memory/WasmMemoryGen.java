/*
 * Connects WasmMemory to the Truffle interop protocol, so that a Wasm memory can be read and
 * written by other languages and tools both as a byte buffer and as an array. A static initializer
 * registers one InteropLibrary export for WasmMemory. That export hands out a Cached library node,
 * which is adopted into a caller's tree, or an Uncached one that runs behind Truffle boundaries.
 * Both variants accept only receivers whose class exactly matches the class recorded at
 * construction. Both then forward each message to the matching WasmMemory method, passing
 * themselves as the node along with a branch profile. The Cached variant keeps its profile bit and
 * a specialization flag in a single int state field, and it creates a child InteropLibrary lazily,
 * the first time writeArrayElement runs.
 */
package org.graalvm.wasm.memory;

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
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.UnadoptableNode;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.nio.ByteOrder;
import java.util.Objects;

/**
 * Holder for the two library factories and for the export registration. Its static initializer
 * runs when the class is initialized, and that is the step that makes the export known to the
 * library framework.
 */
@GeneratedBy(WasmMemory.class)
@SuppressWarnings("javadoc")
public final class WasmMemoryGen {

    /**
     * Resolved once and used only inside the accepts assertions. There it checks that a receiver
     * of the recorded class does not also report a dynamic dispatch target, a combination this
     * export does not expect.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);
    /**
     * Supplies the InteropLibrary used to inspect values passed to writeArrayElement: a dispatched
     * instance in the cached path and the uncached instance in the slow path.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    static {
        // The array holds exactly one export, for InteropLibrary. Without this registration,
        // interop messages sent to a WasmMemory would have no export here to route them to these
        // forwarding methods.
        LibraryExport.register(WasmMemory.class, new LibraryExport[]{new InteropLibraryExports()});
    }

    /**
     * Private and empty because every member is static. The class exists only for its static state
     * and its nested types.
     */
    private WasmMemoryGen() {
    }

    /**
     * Factory the framework calls to obtain library instances for a WasmMemory receiver. The
     * receiver is used only to record its concrete class, so one instance can serve every receiver
     * of that exact class.
     */
    @GeneratedBy(WasmMemory.class)
    public static class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        /**
         * Private: the only instance is the one created in WasmMemoryGen's static initializer. It
         * binds InteropLibrary to WasmMemory as the receiver class.
         */
        private InteropLibraryExports() {
            super(InteropLibrary.class, WasmMemory.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            // When assertions are off, a receiver that is not a WasmMemory still fails, with a
            // ClassCastException from the cast in the Uncached constructor.
            assert receiver instanceof WasmMemory;
            return new Uncached(receiver);
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            // As in createUncached, a receiver that is not a WasmMemory also fails through the
            // cast in the Cached constructor, even when assertions are disabled.
            assert receiver instanceof WasmMemory;
            return new Cached(receiver);
        }

        /**
         * Library node specialized for one concrete WasmMemory class. It is adopted into a
         * caller's tree, so its profile bit and its child library persist across calls, and
         * compiled code can treat its state as constant.
         */
        @GeneratedBy(WasmMemory.class)
        public static class Cached extends InteropLibrary {

            /**
             * Access handle to this node's state_0_ field. Inlined objects use it to read and
             * update their own bits of that int.
             */
            private static final InlineSupport.StateField STATE_0_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
            /**
             * Branch profile whose state lives in bit 1 of state_0_ (offset 1, length 1), which
             * leaves bit 0 for the writeArrayElement flag. The profile object is static and holds
             * no state itself, so every call passes this node alongside it, and the profile
             * touches the bit inside that node.
             */
            private static final InlinedBranchProfile INLINED_ERROR_BRANCH = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_UPDATER.subUpdater(1, 1)));

            /**
             * Exact class captured at construction. Both accepts and castExact compare against it,
             * so an instance of a subclass is not treated as this class.
             */
            private final Class<? extends WasmMemory> receiverClass_;
            /**
             * Bit 0 means the writeArrayElement child is installed, and bit 1 belongs to the error
             * profile. CompilationFinal lets compiled code fold these bits, which is why
             * writeArrayElement invalidates compiled code before it sets bit 0.
             */
            @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;
            /**
             * Child library used to inspect the value argument of writeArrayElement. It is null
             * until the first write specializes, and in this class nothing replaces it afterwards.
             */
            @Node.Child private InteropLibrary writeArrayElementNode__writeArrayElement_valueLib_;

            /**
             * Only the receiver's class is kept, not the receiver itself, so this node can serve
             * any receiver of that same class.
             */
            protected Cached(Object receiver) {
                WasmMemory castReceiver = (WasmMemory) receiver;
                this.receiverClass_ = castReceiver.getClass();
            }

            @Override
            public boolean accepts(Object receiver) {
                // Runs only with assertions enabled. It fails if a receiver of the cached class
                // also reports a dynamic dispatch target.
                assert receiver.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // isExact tests class identity, not instanceof. If receiverClass_ is a subclass A,
                // an instance of a further subclass B of A yields false.
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }

            @Override
            public boolean hasBufferElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Cached instances must be adopted into a tree before use. The Uncached variant is
                // an UnadoptableNode and makes no such check.
                assert assertAdopted();
                // castExact lets compiled code treat the receiver as exactly receiverClass_, so
                // the forwarded call can bind without a further type check.
                return CompilerDirectives.castExact(receiver, receiverClass_).hasBufferElements();
            }

            @Override
            public long getBufferSize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).getBufferSize();
            }

            @Override
            public void readBuffer(Object receiverValue, long offset, byte[] buffer, int bufferOffset, int length) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                // Passes this node together with the shared profile, so any branch WasmMemory
                // profiles with it is recorded per call site in bit 1 of this node's state.
                // Exceptions thrown by WasmMemory reach the interop caller unchanged.
                wasmMemory.readBuffer(offset, buffer, bufferOffset, length, this, INLINED_ERROR_BRANCH);
            }

            public byte readBufferByte(Object receiverValue, long offset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                // Single-byte read. It takes no byte order; the wider reads below forward their
                // ByteOrder argument unchanged for WasmMemory to apply.
                return wasmMemory.readBufferByte(offset, this, INLINED_ERROR_BRANCH);
            }

            public short readBufferShort(Object receiverValue, ByteOrder byteOrder, long offset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                // Same pattern as readBufferByte, with the byte order passed first as WasmMemory's
                // method expects. The same holds for the int, long, float and double reads.
                return wasmMemory.readBufferShort(byteOrder, offset, this, INLINED_ERROR_BRANCH);
            }

            public int readBufferInt(Object receiverValue, ByteOrder byteOrder, long offset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                return wasmMemory.readBufferInt(byteOrder, offset, this, INLINED_ERROR_BRANCH);
            }

            public long readBufferLong(Object receiverValue, ByteOrder byteOrder, long offset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                return wasmMemory.readBufferLong(byteOrder, offset, this, INLINED_ERROR_BRANCH);
            }

            public float readBufferFloat(Object receiverValue, ByteOrder byteOrder, long offset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                return wasmMemory.readBufferFloat(byteOrder, offset, this, INLINED_ERROR_BRANCH);
            }

            public double readBufferDouble(Object receiverValue, ByteOrder byteOrder, long offset) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                return wasmMemory.readBufferDouble(byteOrder, offset, this, INLINED_ERROR_BRANCH);
            }

            public boolean isBufferWritable(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                // Writability is answered entirely by WasmMemory. This node adds no state of its
                // own for it.
                return CompilerDirectives.castExact(receiver, receiverClass_).isBufferWritable();
            }

            public void writeBufferByte(Object receiverValue, long offset, byte value) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                // Writes pair this node with the same profile as the reads, so reads and writes
                // through one node share the single profile bit.
                wasmMemory.writeBufferByte(offset, value, this, INLINED_ERROR_BRANCH);
            }

            public void writeBufferShort(Object receiverValue, ByteOrder byteOrder, long offset, short value) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                // Argument order for WasmMemory is byte order, offset, then value, which differs
                // from the order of this method's own parameters.
                wasmMemory.writeBufferShort(byteOrder, offset, value, this, INLINED_ERROR_BRANCH);
            }

            public void writeBufferInt(Object receiverValue, ByteOrder byteOrder, long offset, int value) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                wasmMemory.writeBufferInt(byteOrder, offset, value, this, INLINED_ERROR_BRANCH);
            }

            public void writeBufferLong(Object receiverValue, ByteOrder byteOrder, long offset, long value) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                wasmMemory.writeBufferLong(byteOrder, offset, value, this, INLINED_ERROR_BRANCH);
            }

            public void writeBufferFloat(Object receiverValue, ByteOrder byteOrder, long offset, float value) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                wasmMemory.writeBufferFloat(byteOrder, offset, value, this, INLINED_ERROR_BRANCH);
            }

            public void writeBufferDouble(Object receiverValue, ByteOrder byteOrder, long offset, double value) throws UnsupportedMessageException, InvalidBufferOffsetException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                wasmMemory.writeBufferDouble(byteOrder, offset, value, this, INLINED_ERROR_BRANCH);
            }

            @Override
            public boolean hasArrayElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                // WasmMemory answers the array view separately from the buffer view. This node
                // forwards both unchanged.
                return CompilerDirectives.castExact(receiver, receiverClass_).hasArrayElements();
            }

            @Override
            public long getArraySize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                return CompilerDirectives.castExact(receiver, receiverClass_).getArraySize();
            }

            public boolean isArrayElementReadable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                // The readable, modifiable and insertable checks take no profile and no node, and
                // they declare no checked exceptions, so they forward the index as a plain query.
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

            @Override
            public Object readArrayElement(Object receiverValue, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                // Uses the same profile bit as the buffer messages. Unlike writeArrayElement, it
                // needs no child library.
                return wasmMemory.readArrayElement(index, this, INLINED_ERROR_BRANCH);
            }

            public void writeArrayElement(Object receiverValue, long index, Object value) throws UnsupportedMessageException, UnsupportedTypeException, InvalidArrayIndexException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                assert assertAdopted();
                WasmMemory wasmMemory = CompilerDirectives.castExact(receiverValue, receiverClass_);
                // Reads the state once into a local, so the test below works on one consistent
                // value.
                int state_0 = state_0_;
                // Fast path: bit 0 set means the child library has already been inserted.
                if ((state_0 & 0b1) != 0 /* is-active writeArrayElement(long, Object, Node, InteropLibrary, InlinedBranchProfile) */) {
                    InteropLibrary valueLib__ = this.writeArrayElementNode__writeArrayElement_valueLib_;
                    // The child is stored before bit 0 is set, and this null check still guards
                    // the fast path. If the check fails, control falls through to the specializing
                    // method.
                    if (valueLib__ != null) {
                        wasmMemory.writeArrayElement(index, value, this, valueLib__, INLINED_ERROR_BRANCH);
                        return;
                    }
                }
                // Bit 0 is about to change, and state_0_ is compilation-final. Compiled code is
                // therefore left and discarded before the state is modified.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                // The specializing method performs the write itself, so no code follows this call.
                writeArrayElementNode_AndSpecialize(wasmMemory, index, value);
            }

            /**
             * Slow path that installs the child InteropLibrary, records bit 0, and then performs
             * the write. Once bit 0 is set, the fast path handles later calls, so normally only
             * one child is inserted.
             */
            private void writeArrayElementNode_AndSpecialize(WasmMemory wasmMemory, long index, Object value) throws InvalidArrayIndexException, UnsupportedMessageException, UnsupportedTypeException {
                int state_0 = state_0_;
                // createDispatched(3) yields a library that specializes for up to three distinct
                // value classes before it goes generic. insert adopts it as a child of this node.
                InteropLibrary valueLib__ = insert(INTEROP_LIBRARY_.createDispatched(3));
                // A null cache value could not be told apart from an uninitialized field, so it is
                // rejected here instead of being stored.
                Objects.requireNonNull(valueLib__, "A specialization cache returned a default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns the default value.");
                // Orders the creation and adoption of the new child before its reference is
                // stored. A thread reading the field then does not see a partly built node.
                VarHandle.storeStoreFence();
                this.writeArrayElementNode__writeArrayElement_valueLib_ = valueLib__;
                // Only bit 0 is added, and bit 1 keeps the value it had when the state was read on
                // entry. For example, a state of 0b10 becomes 0b11.
                state_0 = state_0 | 0b1 /* add-active writeArrayElement(long, Object, Node, InteropLibrary, InlinedBranchProfile) */;
                state_0_ = state_0;
                // Performs the write that triggered specialization, with the same arguments the
                // fast path would have used.
                wasmMemory.writeArrayElement(index, value, this, valueLib__, INLINED_ERROR_BRANCH);
            }
        }

        /**
         * Library that cannot be adopted into a tree, so it keeps no per-call-site state. On each
         * call it passes uncached profiles and libraries to WasmMemory.
         */
        @GeneratedBy(WasmMemory.class)
        public static class Uncached extends InteropLibrary implements UnadoptableNode {

            /**
             * Exact class captured from the receiver. accepts compares against it exactly as the
             * cached variant does.
             */
            private final Class<? extends WasmMemory> receiverClass_;

            protected Uncached(Object receiver) {
                // The cast fails with a ClassCastException for a receiver that is not a
                // WasmMemory, even when assertions are off.
                this.receiverClass_ = ((WasmMemory) receiver).getClass();
            }

            /**
             * TruffleBoundary keeps this method, and each other uncached message here, out of
             * partial evaluation, so compiled callers make a plain call into it.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver, receiverClass_);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasBufferElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // A plain cast replaces castExact because this method sits behind a boundary. The
                // exact-class test happens only in the assertion.
                return ((WasmMemory) receiver).hasBufferElements();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public long getBufferSize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((WasmMemory) receiver).getBufferSize();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public void readBuffer(Object receiverValue, long offset, byte[] buffer, int bufferOffset, int length) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                // The uncached profile records nothing, so WasmMemory's profiled branches carry no
                // state on this path.
                wasmMemory.readBuffer(offset, buffer, bufferOffset, length, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public byte readBufferByte(Object receiverValue, long offset) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                // Same forwarding as the cached readBufferByte, minus the adoption check and with
                // the uncached profile.
                return wasmMemory.readBufferByte(offset, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public short readBufferShort(Object receiverValue, ByteOrder byteOrder, long offset) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                return wasmMemory.readBufferShort(byteOrder, offset, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public int readBufferInt(Object receiverValue, ByteOrder byteOrder, long offset) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                return wasmMemory.readBufferInt(byteOrder, offset, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public long readBufferLong(Object receiverValue, ByteOrder byteOrder, long offset) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                return wasmMemory.readBufferLong(byteOrder, offset, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public float readBufferFloat(Object receiverValue, ByteOrder byteOrder, long offset) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                return wasmMemory.readBufferFloat(byteOrder, offset, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public double readBufferDouble(Object receiverValue, ByteOrder byteOrder, long offset) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                return wasmMemory.readBufferDouble(byteOrder, offset, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isBufferWritable(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Forwards directly, as in the cached variant. No profile is involved.
                return ((WasmMemory) receiver).isBufferWritable();
            }

            @CompilerDirectives.TruffleBoundary
            public void writeBufferByte(Object receiverValue, long offset, byte value) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                // Writes mirror the reads on this path: the same plain cast and the same uncached
                // profile.
                wasmMemory.writeBufferByte(offset, value, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public void writeBufferShort(Object receiverValue, ByteOrder byteOrder, long offset, short value) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                wasmMemory.writeBufferShort(byteOrder, offset, value, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public void writeBufferInt(Object receiverValue, ByteOrder byteOrder, long offset, int value) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                wasmMemory.writeBufferInt(byteOrder, offset, value, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public void writeBufferLong(Object receiverValue, ByteOrder byteOrder, long offset, long value) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                wasmMemory.writeBufferLong(byteOrder, offset, value, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public void writeBufferFloat(Object receiverValue, ByteOrder byteOrder, long offset, float value) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                wasmMemory.writeBufferFloat(byteOrder, offset, value, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public void writeBufferDouble(Object receiverValue, ByteOrder byteOrder, long offset, double value) throws InvalidBufferOffsetException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                wasmMemory.writeBufferDouble(byteOrder, offset, value, this, InlinedBranchProfile.getUncached());
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasArrayElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((WasmMemory) receiver).hasArrayElements();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public long getArraySize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((WasmMemory) receiver).getArraySize();
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementReadable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The index is forwarded unchanged, and WasmMemory decides readability. The
                // modifiable and insertable checks below do the same.
                return ((WasmMemory) receiver).isArrayElementReadable(index);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementModifiable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((WasmMemory) receiver).isArrayElementModifiable(index);
            }

            @CompilerDirectives.TruffleBoundary
            public boolean isArrayElementInsertable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((WasmMemory) receiver).isArrayElementInsertable(index);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readArrayElement(Object receiverValue, long index) throws InvalidArrayIndexException, UnsupportedMessageException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                // Uses the same uncached profile as the buffer messages, and no state is kept
                // between calls.
                return wasmMemory.readArrayElement(index, this, InlinedBranchProfile.getUncached());
            }

            @CompilerDirectives.TruffleBoundary
            public void writeArrayElement(Object receiverValue, long index, Object value) throws InvalidArrayIndexException, UnsupportedMessageException, UnsupportedTypeException {
                assert accepts(receiverValue) : "Invalid library usage. Library does not accept given receiver.";
                WasmMemory wasmMemory = (WasmMemory) receiverValue;
                // The uncached InteropLibrary takes the place of the cached child. It handles any
                // value type on every call, without specializing.
                wasmMemory.writeArrayElement(index, value, this, INTEROP_LIBRARY_.getUncached(), InlinedBranchProfile.getUncached());
            }
        }
    }
}
