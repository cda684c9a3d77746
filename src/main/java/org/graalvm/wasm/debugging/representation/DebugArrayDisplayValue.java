/*
 * Holds a name and a fixed snapshot of values for the debugger as a read-only interop array.
 * Elements can only be read by index; no modify or insert messages are exported.
 */
package org.graalvm.wasm.debugging.representation;

import java.util.List;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/**
 * A named list of display values shown to the debugger, such as the elements of an array
 * variable; toDisplayString shows the name.
 */
@SuppressWarnings("javadoc")
@ExportLibrary(InteropLibrary.class)
public final class DebugArrayDisplayValue implements TruffleObject {

    private final String name;
    private final List<Object> values;

    public DebugArrayDisplayValue(String name, List<Object> values) {
        this.name = name;
        // List.copyOf takes a snapshot, so later changes to the caller's list are not seen. It
        // throws NullPointerException if any element is null.
        this.values = List.copyOf(values);
    }

    @ExportMessage
    boolean hasArrayElements() {
        return true;
    }

    @ExportMessage
    long getArraySize() {
        return values.size();
    }

    @ExportMessage
    boolean isArrayElementReadable(long index) {
        // The range is tested on the long index, so the int cast in readArrayElement never
        // truncates.
        return index >= 0 && index < values.size();
    }

    @ExportMessage
    Object readArrayElement(long index) throws InvalidArrayIndexException {
        if (!isArrayElementReadable(index)) {
            throw InvalidArrayIndexException.create(index);
        }
        return values.get((int) index);
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    Object toDisplayString(@SuppressWarnings("unused") boolean allowSideEffects) {
        // The name is the whole display string, whatever the elements are.
        return name;
    }
}
