/*
 * Presents the instances of one context as the members of an interop scope, keyed by the name that
 * WasmLanguage.parse registered them under. Each message reads context.instances() at the moment
 * it is called, so instances registered after the scope was created are seen.
 */
package org.graalvm.wasm;

import java.util.ArrayList;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import org.graalvm.wasm.api.Sequence;

/**
 * The top scope of a context: its module instances, as members by name.
 */
@ExportLibrary(InteropLibrary.class)
public final class WasmScope implements TruffleObject {

    /**
     * The scope reads this context's instance map and never keeps its own copy of it.
     */
    private final WasmContext context;

    WasmScope(WasmContext context) {
        this.context = context;
    }

    @ExportMessage
    boolean hasLanguage() {
        return true;
    }

    @ExportMessage
    Class<? extends TruffleLanguage<?>> getLanguage() {
        return WasmLanguage.class;
    }

    @ExportMessage
    boolean hasMembers() {
        return true;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    Object readMember(String member) throws UnknownIdentifierException {
        // An unknown name gives a null lookup and becomes an UnknownIdentifierException rather
        // than a null member.
        final WasmInstance instance = context.instances().get(member);
        if (instance == null) {
            throw UnknownIdentifierException.create(member);
        }
        return instance;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    boolean isMemberReadable(String member) {
        return context.instances().containsKey(member);
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    Object getMembers(@SuppressWarnings("unused") boolean includeInternal) {
        // The keys are copied into a new list because a Sequence writes through to its list.
        // Replacing an element of the result therefore changes only the copy, not the map or any
        // instance's name.
        return new Sequence<>(new ArrayList<>(context.instances().keySet()));
    }

    @ExportMessage
    boolean isScope() {
        return true;
    }

    @ExportMessage
    Object toDisplayString(@SuppressWarnings("unused") boolean allowSideEffects) {
        return "wasm top scope";
    }
}
