/*
 * Stand-in for the framework type com.oracle.truffle.api.interop.UnknownIdentifierException: a
 * member name that the receiver does not have.
 */
package com.oracle.truffle.api.interop;

/**
 * Extends Exception directly, unlike Truffle, where InteropException is the base.
 */
public final class UnknownIdentifierException extends Exception {

    private static final long serialVersionUID = 1L;

    private UnknownIdentifierException(String unknownIdentifier) {
        super("Unknown identifier: " + unknownIdentifier);
    }

    public static UnknownIdentifierException create(String unknownIdentifier) {
        return new UnknownIdentifierException(unknownIdentifier);
    }
}
