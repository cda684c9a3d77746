package org.graalvm.wasm.api;

/**
 * Represents a kind of values that can be stored in table instances.
 */
public enum TableKind {
    /**
     * The byte is the encoding used in a table's element type, and toString(byte) must match these
     * constants.
     */
    externref((byte) 0x6f),
    anyfunc((byte) 0x70);

    private final byte byteValue;

    TableKind(byte byteValue) {
        this.byteValue = byteValue;
    }

    public byte byteValue() {
        return byteValue;
    }

    /**
     * Returns the name of the kind with the given byte value, or an empty string if there is none.
     */
    public static String toString(byte byteValue) {
        switch (byteValue) {
            case 0x6f:
                return "externref";
            case 0x70:
                return "anyfunc";
            default:
                // An unknown byte yields an empty string rather than an exception, so callers must
                // check for "" themselves.
                return "";
        }
    }
}
