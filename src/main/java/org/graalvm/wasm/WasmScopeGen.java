/*
 * Connects WasmScope to Truffle's InteropLibrary. A static initializer registers an export, and
 * the export hands out one of two shared library objects, one uncached and one cached, whichever
 * form the caller asks for. Neither object stores anything about a receiver, so one instance
 * serves every WasmScope. Each message asserts that the receiver is accepted, casts it to
 * WasmScope and forwards to the same-named method, passing arguments, results and declared
 * exceptions through unchanged. The two objects differ only in their TruffleBoundary marks: every
 * method carries one in the uncached object, but only readMember, isMemberReadable, getMembers and
 * toDisplayString do in the cached one.
 */
package org.graalvm.wasm;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.UnadoptableNode;

@GeneratedBy(WasmScope.class)
final class WasmScopeGen {
    /**
     * Resolved once at class load and used only inside the assertions of both accepts methods, to
     * check that a WasmScope receiver reports no dynamic dispatch target.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Registers the single InteropLibrary export for WasmScope once, when this class is
        // initialized.
        LibraryExport.register(WasmScope.class, new LibraryExport[]{new InteropLibraryExports()});
    }

    /**
     * Only static state lives here, so no instances are made.
     */
    private WasmScopeGen() {
    }

    @GeneratedBy(WasmScope.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        /**
         * Shared by every uncached lookup, which works because it keeps no per-receiver fields.
         */
        private static final Uncached UNCACHED = new Uncached();
        /**
         * Likewise one instance for every cached lookup rather than one per call site.
         */
        private static final Cached CACHE = new Cached();

        private InteropLibraryExports() {
            super(InteropLibrary.class, WasmScope.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiverValue) {
            // The assertion states the precondition only; with assertions off any object receives
            // the same library, and rejecting wrong receivers is left to accepts.
            assert receiverValue instanceof WasmScope;
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiverValue) {
            assert receiverValue instanceof WasmScope;
            return CACHE;
        }

        @GeneratedBy(WasmScope.class)
        @DenyReplace
        private static final class Uncached extends InteropLibrary implements UnadoptableNode {

            protected Uncached() {
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                // The left operand short-circuits for non-WasmScope receivers, so the dispatch
                // check only runs for receivers that would be accepted. The check must hold
                // because this export binds by static type, not by a dispatched class.
                assert !(receiver_ instanceof WasmScope) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // An instanceof test, so any subclass instance of WasmScope is accepted as well,
                // and null yields false.
                return receiver_ instanceof WasmScope;
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasLanguage(Object receiver_) {
                // Callers must check accepts first; with assertions off, a wrong receiver fails at
                // the cast below with a ClassCastException instead.
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.hasLanguage();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver_) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.getLanguage();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasMembers(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.hasMembers();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readMember(Object receiver_, String member) throws UnsupportedMessageException, UnknownIdentifierException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                // An unknown member name surfaces as the UnknownIdentifierException thrown by
                // WasmScope.readMember, passed through as is.
                return receiver.readMember(member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberReadable(Object receiver_, String member) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.isMemberReadable(member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object getMembers(Object receiver_, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                // includeInternal is forwarded unchanged; what it includes or drops is decided by
                // WasmScope.
                return receiver.getMembers(includeInternal);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isScope(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.isScope();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object toDisplayString(Object receiver_, boolean allowSideEffects) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.toDisplayString(allowSideEffects);
            }
        }

        @GeneratedBy(WasmScope.class)
        private static final class Cached extends InteropLibrary implements UnadoptableNode {

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiver_) {
                // Same instanceof rule and same dispatch assertion as in Uncached.
                assert !(receiver_ instanceof WasmScope) || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver_ instanceof WasmScope;
            }

            @Override
            public boolean hasLanguage(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.hasLanguage();
            }

            @Override
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver_) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.getLanguage();
            }

            @Override
            public boolean hasMembers(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.hasMembers();
            }

            /**
             * Member reads stay behind a boundary here too, so compiled code calls
             * WasmScope.readMember instead of inlining it.
             */
            @Override
            @CompilerDirectives.TruffleBoundary
            public Object readMember(Object receiver_, String member) throws UnsupportedMessageException, UnknownIdentifierException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.readMember(member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMemberReadable(Object receiver_, String member) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.isMemberReadable(member);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object getMembers(Object receiver_, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.getMembers(includeInternal);
            }

            @Override
            public boolean isScope(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.isScope();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object toDisplayString(Object receiver_, boolean allowSideEffects) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmScope receiver = (WasmScope) receiver_;
                return receiver.toDisplayString(allowSideEffects);
            }
        }
    }
}
