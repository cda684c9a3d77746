package org.graalvm.wasm.api;

import java.util.List;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/**
 * A list shown as an interop array: its elements can be read and replaced, but none can be added.
 * The member lists of the top scope and of module instances are sequences.
 */
@ExportLibrary(InteropLibrary.class)
public class Sequence<T> implements TruffleObject {

    private final List<T> elements;

    /**
     * The list is used as it is, not copied; replacing an element replaces it in the list.
     */
    public Sequence(List<T> elements) {
        this.elements = elements;
    }

    @ExportMessage
    boolean hasArrayElements() {
        return true;
    }

    @ExportMessage
    long getArraySize() {
        return elements.size();
    }

    @ExportMessage
    boolean isArrayElementReadable(long index) {
        // Checked on the long index before the int cast, so no index wraps into range.
        return index >= 0 && index < elements.size();
    }

    @ExportMessage
    boolean isArrayElementModifiable(long index) {
        return isArrayElementReadable(index);
    }

    @ExportMessage
    boolean isArrayElementInsertable(@SuppressWarnings("unused") long index) {
        // The size is fixed from the interop side; it changes only when the underlying list
        // changes.
        return false;
    }

    @ExportMessage
    Object readArrayElement(long index) throws InvalidArrayIndexException {
        if (!isArrayElementReadable(index)) {
            throw InvalidArrayIndexException.create(index);
        }
        return elements.get((int) index);
    }

    @ExportMessage
    @SuppressWarnings("unchecked")
    void writeArrayElement(long index, Object value) throws InvalidArrayIndexException {
        if (!isArrayElementModifiable(index)) {
            throw InvalidArrayIndexException.create(index);
        }
        // The cast is unchecked under erasure, so a value of the wrong type is stored and fails
        // only when it is used as T.
        elements.set((int) index, (T) value);
    }
}
