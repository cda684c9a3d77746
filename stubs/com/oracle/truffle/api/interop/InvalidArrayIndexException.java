/*
 * Stand-in for the framework type com.oracle.truffle.api.interop.InvalidArrayIndexException: an
 * array index outside the receiver's elements.
 */
package com.oracle.truffle.api.interop;

/**
 * Extends Exception directly, unlike Truffle, where InteropException is the base.
 */
public final class InvalidArrayIndexException extends Exception {

    private static final long serialVersionUID = 1L;

    private InvalidArrayIndexException(long invalidIndex) {
        super("Invalid array index " + invalidIndex + ".");
    }

    public static InvalidArrayIndexException create(long invalidIndex) {
        return new InvalidArrayIndexException(invalidIndex);
    }
}
