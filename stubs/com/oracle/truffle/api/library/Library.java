/*
 * Stand-in for the framework type com.oracle.truffle.api.library.Library: the base of libraries,
 * nodes that answer messages for the receivers they accept.
 */
package com.oracle.truffle.api.library;

import com.oracle.truffle.api.nodes.Node;

public abstract class Library extends Node {

    protected Library() {
    }

    public abstract boolean accepts(Object receiver);
}
