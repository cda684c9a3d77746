package org.graalvm.wasm.debugging.representation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import org.graalvm.wasm.WasmLanguage;
import org.graalvm.wasm.api.Sequence;

/**
 * A named object of named display values shown to the debugger, such as the fields of a structure
 * or the variables of a scope. It is presented as a scope of the WebAssembly language, its members
 * in the order they were given; toDisplayString shows the name.
 */
@SuppressWarnings("javadoc")
@ExportLibrary(InteropLibrary.class)
public final class DebugObjectDisplayValue implements TruffleObject {

    private final String name;
    private final Map<String, Object> members;

    public DebugObjectDisplayValue(String name, Map<String, Object> members) {
        this.name = name;
        // Copied into a LinkedHashMap so the members keep the order of the given map, which
        // getMembers reports, and later changes to that map are not seen.
        this.members = new LinkedHashMap<>(members);
    }

    @ExportMessage
    boolean hasMembers() {
        return true;
    }

    @ExportMessage
    boolean isScope() {
        return true;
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
    @CompilerDirectives.TruffleBoundary
    Object toDisplayString(@SuppressWarnings("unused") boolean allowSideEffects) {
        return name;
    }

    @ExportMessage
    Object readMember(String member) throws UnknownIdentifierException {
        // Presence is tested by key, so a member given with a null value is found and its null
        // returned.
        if (!members.containsKey(member)) {
            throw UnknownIdentifierException.create(member);
        }
        return members.get(member);
    }

    @ExportMessage
    Object getMembers(@SuppressWarnings("unused") boolean includeInternal) {
        // A fresh list of names per call; writing to the sequence does not rename members.
        return new Sequence<>(new ArrayList<>(members.keySet()));
    }

    @ExportMessage
    boolean isMemberReadable(String member) {
        return members.containsKey(member);
    }
}
