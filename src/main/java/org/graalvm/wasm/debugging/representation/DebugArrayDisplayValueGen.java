/*
 * Attaches the InteropLibrary messages of DebugArrayDisplayValue to the library system. The static
 * initializer registers an export object for that class. When a caller asks for a library for such
 * a receiver, the export returns one of two shared instances: a cached one for use inside nodes
 * that may be compiled, and an uncached one for slow-path calls. Neither instance holds state, and
 * both accept any DebugArrayDisplayValue, including subclasses. Each array message and
 * toDisplayString is forwarded straight to the matching method on the receiver, so all behavior
 * lives in that class.
 */
package org.graalvm.wasm.debugging.representation;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.UnadoptableNode;

@SuppressWarnings("javadoc")
@GeneratedBy(DebugArrayDisplayValue.class)
final class DebugArrayDisplayValueGen {

    /**
     * Resolved once per class load and used only inside the accepts assertions, to check that a
     * receiver does not also redirect its messages through dynamic dispatch, which this export
     * does not handle.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private DebugArrayDisplayValueGen() {
    }

    @GeneratedBy(DebugArrayDisplayValue.class)
    private static final class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        /**
         * Both libraries are singletons because they keep no per-receiver state; UnadoptableNode
         * lets the same node be handed to every caller without being adopted into any one tree.
         */
        private static final InteropLibraryExports.Uncached UNCACHED = new InteropLibraryExports.Uncached();
        private static final InteropLibraryExports.Cached CACHE = new InteropLibraryExports.Cached();

        private InteropLibraryExports() {
            super(InteropLibrary.class, DebugArrayDisplayValue.class,  false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            // The assertion checks the caller's contract only when assertions are enabled; the
            // receiver is not stored, so this one instance serves every array value.
            assert receiver instanceof DebugArrayDisplayValue;
            return UNCACHED;
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof DebugArrayDisplayValue;
            return CACHE;
        }

        @GeneratedBy(DebugArrayDisplayValue.class)
        private static final class Cached extends InteropLibrary implements UnadoptableNode {

            protected Cached() {
            }

            @Override
            public boolean accepts(Object receiver) {
                // Uses instanceof, so a subclass instance is also accepted by this shared library;
                // the assertion fails only when such a receiver also reports a non-null dynamic
                // dispatch class.
                assert !(receiver instanceof DebugArrayDisplayValue) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof DebugArrayDisplayValue;
            }

            /**
             * Messages without TruffleBoundary in this variant, this one and toDisplayString, may
             * be inlined into compiled callers; the boundary-marked ones stay as calls.
             */
            @Override
            public boolean hasArrayElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugArrayDisplayValue)receiver).hasArrayElements();
            }

            @TruffleBoundary
            @Override
            public long getArraySize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // An UnsupportedMessageException from the receiver passes through unchanged; with
                // assertions off, a wrong receiver reaches the cast and fails with
                // ClassCastException instead.
                return ((DebugArrayDisplayValue)receiver).getArraySize();
            }

            @TruffleBoundary
            @Override
            public boolean isArrayElementReadable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugArrayDisplayValue)receiver).isArrayElementReadable(index);
            }

            @TruffleBoundary
            @Override
            public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Index checking is left to the receiver, which may throw
                // InvalidArrayIndexException; this layer adds no bounds check of its own.
                return ((DebugArrayDisplayValue)receiver).readArrayElement(index);
            }

            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugArrayDisplayValue)receiver).toDisplayString(allowSideEffects);
            }
        }

        /**
         * DenyReplace keeps this node from being replaced, and every message, accepts included, is
         * behind TruffleBoundary, so none of them is inlined when a compiled caller uses the
         * uncached library.
         */
        @GeneratedBy(DebugArrayDisplayValue.class)
        @DenyReplace
        private static final class Uncached extends InteropLibrary implements UnadoptableNode {

            protected Uncached() {
            }

            @Override
            @TruffleBoundary
            public boolean accepts(Object receiver) {
                assert !(receiver instanceof DebugArrayDisplayValue) || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return receiver instanceof DebugArrayDisplayValue;
            }

            @TruffleBoundary
            @Override
            public boolean hasArrayElements(Object receiver) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugArrayDisplayValue)receiver).hasArrayElements();
            }

            @TruffleBoundary
            @Override
            public long getArraySize(Object receiver) throws UnsupportedMessageException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugArrayDisplayValue)receiver).getArraySize();
            }

            @TruffleBoundary
            @Override
            public boolean isArrayElementReadable(Object receiver, long index) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugArrayDisplayValue)receiver).isArrayElementReadable(index);
            }

            @TruffleBoundary
            @Override
            public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugArrayDisplayValue)receiver).readArrayElement(index);
            }

            @TruffleBoundary
            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                return ((DebugArrayDisplayValue)receiver).toDisplayString(allowSideEffects);
            }
        }
    }

    static {
        // Runs once when this class is loaded, handing the export to LibraryExport under the
        // receiver class so that library lookups for that class find it.
        LibraryExport.register(DebugArrayDisplayValue.class, new InteropLibraryExports());
    }

}
