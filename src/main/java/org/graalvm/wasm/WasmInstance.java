/*
 * Serves a module's exports to interop as readable members, whose names are listed in the order of
 * the export map.
 */
package org.graalvm.wasm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import org.graalvm.wasm.api.Sequence;

/**
 * An instantiated module, registered in its context under its name. Its members are its exports
 * by export name: memories as WasmMemory, globals as their values.
 */
@ExportLibrary(InteropLibrary.class)
public final class WasmInstance implements TruffleObject {

    private final String name;
    private final Map<String, Object> exports;

    WasmInstance(String name, Map<String, Object> exports) {
        this.name = name;
        // The constructor copies the map, so later changes to the caller's map don't reach the
        // instance; LinkedHashMap keeps the order for getMembers.
        this.exports = new LinkedHashMap<>(exports);
    }

    public String name() {
        return name;
    }

    @ExportMessage
    boolean hasMembers() {
        return true;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    Object readMember(String member) throws UnknownIdentifierException {
        // An unknown name raises UnknownIdentifierException rather than returning null.
        if (!exports.containsKey(member)) {
            throw UnknownIdentifierException.create(member);
        }
        return exports.get(member);
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    boolean isMemberReadable(String member) {
        return exports.containsKey(member);
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    Object getMembers(@SuppressWarnings("unused") boolean includeInternal) {
        return new Sequence<>(new ArrayList<>(exports.keySet()));
    }
}
