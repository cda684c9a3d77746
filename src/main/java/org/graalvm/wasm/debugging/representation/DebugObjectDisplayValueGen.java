/*
 * Registers DebugObjectDisplayValue with the InteropLibrary so a debugger can treat it as an
 * object with named members and as a scope bound to a language. The export returns one of two
 * shared, stateless libraries: a cached one for nodes that may be compiled, and an uncached one
 * for slow-path lookups. Each accepts any DebugObjectDisplayValue, including subclasses. Every
 * message, covering member reads, member listing, language queries and toDisplayString, goes to
 * the same-named method on the receiver, with arguments and exceptions passed through unchanged.
 */
package org.graalvm.wasm.debugging.representation;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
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

@SuppressWarnings("javadoc")
@GeneratedBy(DebugObjectDisplayValue.class)
final class DebugObjectDisplayValueGen {

    /**
     * Loaded once and referenced only by the accepts assertions, which fail if a receiver of this
     * type also reports a dynamic dispatch class.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private DebugObjectDisplayValueGen() {
    }

    @GeneratedBy(DebugObjectDisplayValue.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        /**
         * Shared for all receivers because neither library stores anything about the receiver;
         * UnadoptableNode allows the same instance to be handed to every caller.
         */
        private static final InteropLibraryExports.Uncached UNCACHED = new InteropLibraryExports.Uncached();
        private static final InteropLibraryExports.Cached CACHE = new InteropLibraryExports.Cached();

        private InteropLibraryExports() {
            // Ties this export to InteropLibrary and to DebugObjectDisplayValue, the same class
            // used as the key when the static block registers it.
            super(InteropLibrary.class, DebugObjectDisplayValue.class,  false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            // Checked only with assertions enabled; otherwise the argument is ignored, since the
            // singleton serves all receivers.
            assert receiver instanceof DebugObjectDisplayValue;
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof DebugObjectDisplayValue;
            return CACHE;
        }

        @GeneratedBy(DebugObjectDisplayValue.class)
        private static final class Cached extends InteropLibrary implements UnadoptableNode {

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiver) {
                // instanceof admits subclasses too, so a subclass shares these libraries and its
                // overrides are reached through the virtual calls below.
                assert !(receiver instanceof DebugObjectDisplayValue) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof DebugObjectDisplayValue;
            }

            /**
             * In this cached variant the first five messages carry no TruffleBoundary and may be
             * inlined into compiled callers; the three member messages after them are kept behind
             * a boundary.
             */
            @Override
            public boolean hasMembers(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // With assertions off, the cast is what enforces the receiver type: a foreign
                // receiver fails here with ClassCastException.
                return ((DebugObjectDisplayValue)receiver).hasMembers();
            }

            @Override
            public boolean isScope(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugObjectDisplayValue)receiver).isScope();
            }

            @Override
            public boolean hasLanguage(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugObjectDisplayValue)receiver).hasLanguage();
            }

            @Override
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // An UnsupportedMessageException thrown by the receiver passes straight to the
                // caller; nothing is caught here.
                return ((DebugObjectDisplayValue)receiver).getLanguage();
            }

            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugObjectDisplayValue)receiver).toDisplayString(allowSideEffects);
            }

            @TruffleBoundary
            @Override
            public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Looking up the name, and choosing between returning a value and throwing
                // UnknownIdentifierException, is entirely the receiver's job.
                return ((DebugObjectDisplayValue)receiver).readMember(member);
            }

            @TruffleBoundary
            @Override
            public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // includeInternal is forwarded untouched, and whatever object the receiver returns
                // is given back as the member list.
                return ((DebugObjectDisplayValue)receiver).getMembers(includeInternal);
            }

            @TruffleBoundary
            @Override
            public boolean isMemberReadable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // The receiver answers readability per name; this layer keeps no member table of
                // its own.
                return ((DebugObjectDisplayValue)receiver).isMemberReadable(member);
            }
        }

        /**
         * DenyReplace keeps this node from being replaced, and every message, accepts included,
         * sits behind TruffleBoundary, unlike the cached variant, where only the member messages
         * do.
         */
        @GeneratedBy(DebugObjectDisplayValue.class)
        @DenyReplace
        private static final class Uncached extends InteropLibrary implements UnadoptableNode {

            protected Uncached() {
            }

            @TruffleBoundary
            @Override
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof DebugObjectDisplayValue) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Same instanceof rule as the cached variant, so both libraries accept exactly the
                // same receivers.
                return receiver instanceof DebugObjectDisplayValue;
            }

            @TruffleBoundary
            @Override
            public boolean hasMembers(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugObjectDisplayValue)receiver).hasMembers();
            }

            @TruffleBoundary
            @Override
            public boolean isScope(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugObjectDisplayValue)receiver).isScope();
            }

            @TruffleBoundary
            @Override
            public boolean hasLanguage(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugObjectDisplayValue)receiver).hasLanguage();
            }

            @TruffleBoundary
            @Override
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugObjectDisplayValue)receiver).getLanguage();
            }

            @TruffleBoundary
            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugObjectDisplayValue)receiver).toDisplayString(allowSideEffects);
            }

            @TruffleBoundary
            @Override
            public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugObjectDisplayValue)receiver).readMember(member);
            }

            @TruffleBoundary
            @Override
            public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugObjectDisplayValue)receiver).getMembers(includeInternal);
            }

            @TruffleBoundary
            @Override
            public boolean isMemberReadable(Object receiver, String member) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugObjectDisplayValue)receiver).isMemberReadable(member);
            }
        }
    }

    static {
        // Runs once when this class is loaded, handing the export to LibraryExport keyed by the
        // receiver class.
        LibraryExport.register(DebugObjectDisplayValue.class, new InteropLibraryExports());
    }

}
