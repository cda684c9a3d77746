/*
 * Exposes WasmType objects through Truffle's InteropLibrary as meta objects. A static initializer
 * registers an export, and each cached or uncached request builds a new library object bound to
 * the exact runtime class of the receiver it was created for. Such a library accepts only
 * receivers of that exact class, so receivers of different classes get separate library objects.
 * Each message asserts acceptance, casts the receiver and forwards to WasmType for the language,
 * meta-object, name, display and instance-test queries. The uncached form puts every message
 * behind a TruffleBoundary, while the cached form uses exact-class casts and no boundaries, so its
 * calls can be compiled inline.
 */
package org.graalvm.wasm;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.library.LibraryExport;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.UnadoptableNode;

@GeneratedBy(WasmType.class)
public final class WasmTypeGen {
    /**
     * Consulted only by the assertions in both accepts methods.
     */
    private static final LibraryFactory<DynamicDispatchLibrary> DYNAMIC_DISPATCH_LIBRARY = LibraryFactory.resolve(DynamicDispatchLibrary.class);

    static {
        // Registered once, during class initialization.
        LibraryExport.register(WasmType.class, new LibraryExport[]{new InteropLibraryExports()});
    }

    private WasmTypeGen() {
    }

    @GeneratedBy(WasmType.class)
    public static class InteropLibraryExports extends LibraryExport<InteropLibrary> {

        private InteropLibraryExports() {
            super(InteropLibrary.class, WasmType.class, false, false, 0);
        }

        @Override
        protected InteropLibrary createUncached(Object receiverValue) {
            assert receiverValue instanceof WasmType;
            return new Uncached(receiverValue);
        }

        @Override
        protected InteropLibrary createCached(Object receiverValue) {
            assert receiverValue instanceof WasmType;
            return new Cached(receiverValue);
        }

        @GeneratedBy(WasmType.class)
        public static class Uncached extends InteropLibrary implements UnadoptableNode {

            /**
             * The exact runtime class of the receiver this library was made for. It is fixed for
             * the object's lifetime and used by every accepts test.
             */
            private final Class<? extends WasmType> receiverClass_;

            protected Uncached(Object receiverValue) {
                WasmType value = (WasmType) receiverValue;
                // getClass gives the concrete class: for a receiver whose class is a subclass S of
                // WasmType, receiverClass_ is S, not WasmType.
                receiverClass_ = value.getClass();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean accepts(Object receiver_) {
                // The dispatch check runs only for receivers of the recorded class, the same ones
                // accepts would admit.
                assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // isExact tests class equality, not instanceof. A library made for class S returns
                // false for an instance of a subclass of S, so that receiver needs its own
                // library.
                return CompilerDirectives.isExact(receiver_, receiverClass_);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean hasLanguage(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = (WasmType) receiver_;
                return receiver.hasLanguage();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver_) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = (WasmType) receiver_;
                return receiver.getLanguage();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMetaObject(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = (WasmType) receiver_;
                return receiver.isMetaObject();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object getMetaQualifiedName(Object receiver_) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = (WasmType) receiver_;
                // The qualified name and the simple name are both answered by the same getName
                // call on the receiver.
                return receiver.getName();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object getMetaSimpleName(Object receiver_) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = (WasmType) receiver_;
                return receiver.getName();
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public Object toDisplayString(Object receiver_, boolean allowSideEffects) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = (WasmType) receiver_;
                return receiver.toDisplayString(allowSideEffects);
            }

            @Override
            @CompilerDirectives.TruffleBoundary
            public boolean isMetaInstance(Object receiver_, Object instance) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = (WasmType) receiver_;
                // instance is passed on untouched; WasmType alone decides whether it counts as an
                // instance.
                return receiver.isMetaInstance(instance);
            }
        }

        @GeneratedBy(WasmType.class)
        public static class Cached extends InteropLibrary {

            private final Class<? extends WasmType> receiverClass_;

            protected Cached(Object receiverValue) {
                WasmType value = (WasmType) receiverValue;
                receiverClass_ = value.getClass();
            }

            @Override
            public boolean accepts(Object receiver_) {
                assert receiver_.getClass() != receiverClass_ || DYNAMIC_DISPATCH_LIBRARY.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
                // Same exact-class rule as Uncached. receiverClass_ is final, which lets compiled
                // code treat it as fixed for this library.
                return CompilerDirectives.isExact(receiver_, receiverClass_);
            }

            @Override
            public boolean hasLanguage(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                // castExact gives the compiler the receiver's precise class, so the call below can
                // be bound without a virtual lookup. It relies on accepts having been checked
                // first.
                WasmType receiver = CompilerDirectives.castExact(receiver_, receiverClass_);
                return receiver.hasLanguage();
            }

            @Override
            public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver_) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = CompilerDirectives.castExact(receiver_, receiverClass_);
                return receiver.getLanguage();
            }

            @Override
            public boolean isMetaObject(Object receiver_) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = CompilerDirectives.castExact(receiver_, receiverClass_);
                return receiver.isMetaObject();
            }

            @Override
            public Object getMetaQualifiedName(Object receiver_) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = CompilerDirectives.castExact(receiver_, receiverClass_);
                return receiver.getName();
            }

            @Override
            public Object getMetaSimpleName(Object receiver_) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = CompilerDirectives.castExact(receiver_, receiverClass_);
                return receiver.getName();
            }

            @Override
            public Object toDisplayString(Object receiver_, boolean allowSideEffects) {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = CompilerDirectives.castExact(receiver_, receiverClass_);
                return receiver.toDisplayString(allowSideEffects);
            }

            @Override
            public boolean isMetaInstance(Object receiver_, Object instance) throws UnsupportedMessageException {
                assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
                WasmType receiver = CompilerDirectives.castExact(receiver_, receiverClass_);
                return receiver.isMetaInstance(instance);
            }
        }
    }
}
