/*
 * Registers the InteropLibrary export for DebugConstantDisplayValue, whose only forwarded message
 * is toDisplayString. Instead of sharing one stateless library, each library created here
 * remembers the exact runtime class of the receiver it was made for. It accepts only receivers of
 * that exact class, so an instance of a subclass gets a separate library. The cached variant uses
 * that class to give the compiler an exact type, while the uncached variant simply casts to the
 * base class.
 */
package org.graalvm.wasm.debugging.representation;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.UnadoptableNode;

@SuppressWarnings("javadoc")
@GeneratedBy(DebugConstantDisplayValue.class)
public final class DebugConstantDisplayValueGen {

    /**
     * Consulted only in the accepts assertions, for receivers of the remembered class.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY_ = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    private DebugConstantDisplayValueGen() {
    }

    @GeneratedBy(DebugConstantDisplayValue.class)
    public static class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            super(InteropLibrary.class, DebugConstantDisplayValue.class,  false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiver) {
            assert receiver instanceof DebugConstantDisplayValue;
            // A fresh library on each call, since it captures the receiver's class rather than
            // being shared.
            return new Uncached(receiver);
        }

        @Override
        protected InteropLibrary createCached(Object receiver) {
            assert receiver instanceof DebugConstantDisplayValue;
            return new Cached(receiver);
        }

        /**
         * Unlike Uncached, this is not an UnadoptableNode, so each instance is adopted as an
         * ordinary child of the node that caches it.
         */
        @GeneratedBy(DebugConstantDisplayValue.class)
        public static class Cached extends InteropLibrary {

            /**
             * Captured once in the constructor; for example, a library made for UNDEFINED holds
             * DebugConstantDisplayValue.class and also accepts UNSUPPORTED and UNSPECIFIED, but
             * not an instance of a subclass.
             */
            private final Class<? extends DebugConstantDisplayValue> receiverClass_;

            protected Cached(Object receiver) {
                DebugConstantDisplayValue castReceiver = (DebugConstantDisplayValue) receiver;
                this.receiverClass_ = castReceiver.getClass();
            }

            @Override
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // isExact compares classes exactly rather than through instanceof, matching the
                // class stored at creation.
                return CompilerDirectives.isExact(receiver, this.receiverClass_);
            }

            @TruffleBoundary
            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // castExact tells the compiler the receiver's precise class, so the call to
                // toDisplayString can be bound directly rather than dispatched virtually.
                return CompilerDirectives.castExact(receiver, receiverClass_).toDisplayString(allowSideEffects);
            }
        }

        @GeneratedBy(DebugConstantDisplayValue.class)
        public static class Uncached extends InteropLibrary implements UnadoptableNode {

            private final Class<? extends DebugConstantDisplayValue> receiverClass_;

            protected Uncached(Object receiver) {
                this.receiverClass_ = ((DebugConstantDisplayValue) receiver).getClass();
            }

            @TruffleBoundary
            @Override
            public boolean accepts(Object receiver) {
                assert receiver.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                return CompilerDirectives.isExact(receiver, this.receiverClass_);
            }

            @TruffleBoundary
            @Override
            public Object toDisplayString(Object receiver, boolean allowSideEffects) {
                assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
                // Plain cast to the base type; accepts has already ensured the exact class when
                // assertions are on.
                return ((DebugConstantDisplayValue) receiver).toDisplayString(allowSideEffects);
            }
        }
    }

    static {
        LibraryExport.register(DebugConstantDisplayValue.class, new InteropLibraryExports());
    }

}
