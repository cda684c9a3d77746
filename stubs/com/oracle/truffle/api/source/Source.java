/*
 * Stand-in for the framework type com.oracle.truffle.api.source.Source: a named byte source.
 */
package com.oracle.truffle.api.source;

public final class Source {

    private final String name;
    private final byte[] bytes;

    /**
     * Framework uses newBuilder instead.
     */
    public Source(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes.clone();
    }

    public String getName() {
        return name;
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
