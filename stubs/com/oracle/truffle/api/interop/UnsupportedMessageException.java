/*
 * Stand-in for the framework type com.oracle.truffle.api.interop.UnsupportedMessageException: the
 * receiver does not support the message.
 */
package com.oracle.truffle.api.interop;

/**
 * Extends Exception directly, unlike Truffle, where InteropException is the base.
 */
public final class UnsupportedMessageException extends Exception {

    private static final long serialVersionUID = 1L;

    private UnsupportedMessageException() {
        super("Message not supported.");
    }

    public static UnsupportedMessageException create() {
        return new UnsupportedMessageException();
    }
}
