/*
 * Registers WasmInstance's InteropLibrary export with the Truffle library framework and supplies
 * its two receiver libraries. Both accept only WasmInstance receivers and forward each message
 * unchanged to the matching WasmInstance method, so all behavior lives there and these classes
 * only add casts and assertions. createUncached and createCached return one shared node each,
 * whatever receiver they are given.
 */
package org.graalvm.wasm;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.UnadoptableNode;

/**
 * Has no state of its own; loading the class is what runs the registration.
 */
@GeneratedBy(WasmInstance.class)
final class WasmInstanceGen {
    /**
     * Used only inside assertions, to confirm that a WasmInstance does not also declare dynamic
     * dispatch.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Registration runs when this class is initialized. Until then the library framework
        // cannot find an InteropLibrary export for WasmInstance.
        LibraryExport.register(WasmInstance.class, new LibraryExport[]{new InteropLibraryExports()});
    }

    private WasmInstanceGen() {
    }

    @GeneratedBy(WasmInstance.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        /**
         * WasmInstance is final and neither node keeps state per receiver, so one shared instance
         * of each serves every module instance.
         */
        private static final Uncached UNCACHED = new Uncached();
        private static final Cached CACHE = new Cached();

        private InteropLibraryExports() {
            super(InteropLibrary.class, WasmInstance.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiverValue) {
            assert receiverValue instanceof WasmInstance;
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiverValue) {
            assert receiverValue instanceof WasmInstance;
            return CACHE;
        }

        /**
         * Every method of this class is a TruffleBoundary, so compiled code calls it instead of
         * inlining it.
         */
        @GeneratedBy(WasmInstance.class)
        @DenyReplace
        private static final class Uncached extends InteropLibrary implements UnadoptableNode {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                // With assertions on, a WasmInstance that also resolves through
                // DynamicDispatchLibrary is an error; otherwise accepting is the instanceof check
                // alone.
                assert !(receiver_ instanceof WasmInstance) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof WasmInstance;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasMembers(Object receiver_) {
                // Without assertions a wrong receiver fails at the cast with a ClassCastException.
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmInstance receiver = (WasmInstance) receiver_;
                return receiver.hasMembers();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readMember(Object receiver_, String member) throws UnsupportedMessageException, UnknownIdentifierException {
                // An UnknownIdentifierException from WasmInstance.readMember passes through
                // unchanged.
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmInstance receiver = (WasmInstance) receiver_;
                return receiver.readMember(member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberReadable(Object receiver_, String member) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmInstance receiver = (WasmInstance) receiver_;
                return receiver.isMemberReadable(member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object getMembers(Object receiver_, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmInstance receiver = (WasmInstance) receiver_;
                return receiver.getMembers(includeInternal);
            }
        }

        /**
         * Unlike Uncached, this class carries no DenyReplace, and accepts and hasMembers are not
         * boundaries, so compiled code can inline them.
         */
        @GeneratedBy(WasmInstance.class)
        private static final class Cached extends InteropLibrary implements UnadoptableNode {

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiver_) {
                // Same acceptance rule as Uncached, without a boundary so that compiled code can
                // inline the instanceof check.
                assert !(receiver_ instanceof WasmInstance) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof WasmInstance;
            }

            @Override
            public boolean hasMembers(Object receiver_) {
                // WasmInstance.hasMembers always returns true, so a compiled call site can fold
                // this call.
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmInstance receiver = (WasmInstance) receiver_;
                return receiver.hasMembers();
            }

            /**
             * Member access stays behind a TruffleBoundary even in the cached variant, as it looks
             * up a map.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readMember(Object receiver_, String member) throws UnsupportedMessageException, UnknownIdentifierException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmInstance receiver = (WasmInstance) receiver_;
                return receiver.readMember(member);
            }

            /**
             * isMemberReadable and getMembers read the exports map as well, so they also stay
             * behind a boundary.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberReadable(Object receiver_, String member) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmInstance receiver = (WasmInstance) receiver_;
                return receiver.isMemberReadable(member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object getMembers(Object receiver_, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmInstance receiver = (WasmInstance) receiver_;
                return receiver.getMembers(includeInternal);
            }
        }
    }
}
