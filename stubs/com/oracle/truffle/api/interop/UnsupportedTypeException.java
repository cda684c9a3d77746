/*
 * Stand-in for the framework type com.oracle.truffle.api.interop.UnsupportedTypeException: a
 * value given to a message has a type that the receiver does not take.
 */
package com.oracle.truffle.api.interop;

public final class UnsupportedTypeException extends Exception {

    private static final long serialVersionUID = 1L;

    private UnsupportedTypeException(String hint) {
        super(hint);
    }

    /**
     * The supplied values are dropped; Truffle keeps them for getSuppliedValues.
     */
    public static UnsupportedTypeException create(Object[] suppliedValues, String hint) {
        return new UnsupportedTypeException(hint);
    }
}
