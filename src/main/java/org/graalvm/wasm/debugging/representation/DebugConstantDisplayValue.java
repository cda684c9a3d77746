/*
 * Gives a debugger a value whose only exported interop behavior is a fixed display text, with
 * three shared instances for common placeholder texts.
 */
package org.graalvm.wasm.debugging.representation;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

@SuppressWarnings("javadoc")
@ExportLibrary(InteropLibrary.class)
public class DebugConstantDisplayValue implements TruffleObject {

    /**
     * Shared instances.
     */
    public static final DebugConstantDisplayValue UNDEFINED = new DebugConstantDisplayValue("undefined");
    public static final DebugConstantDisplayValue UNSUPPORTED = new DebugConstantDisplayValue("unsupported");
    public static final DebugConstantDisplayValue UNSPECIFIED = new DebugConstantDisplayValue("unspecified");

    /**
     * Held as Object but only ever set from the String constructor; toDisplayString relies on the
     * constructor's non-null assertion.
     */
    private final Object value;

    public DebugConstantDisplayValue(String value) {
        assert value != null : "the value of a debug constant display value must not be null";
        this.value = value;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    Object toDisplayString(boolean allowSideEffects) {
        // allowSideEffects is ignored because the text is fixed; for example UNDEFINED displays as
        // undefined.
        return value.toString();
    }

}
