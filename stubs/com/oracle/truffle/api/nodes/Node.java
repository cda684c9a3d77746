/*
 * Stand-in for the framework type com.oracle.truffle.api.nodes.Node: a node of a tree, adopted by
 * the parent it is inserted into.
 */
package com.oracle.truffle.api.nodes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public abstract class Node {

    private Node parent;

    protected Node() {
    }

    /**
     * Marks a field that holds a child node; a marker only.
     */
    @Target(ElementType.FIELD)
    public @interface Child {
    }

    /**
     * Adopts the new child, unless it is unadoptable (a shared node), and returns it.
     */
    protected final <T extends Node> T insert(T newChild) {
        if (newChild != null && !(newChild instanceof UnadoptableNode)) {
            ((Node) newChild).parent = this;
        }
        return newChild;
    }

    /**
     * For assertions: true if this node has been adopted.
     */
    protected final boolean assertAdopted() {
        if (parent == null) {
            throw new AssertionError("Invalid usage of an unadopted node " + getClass().getName() + ".");
        }
        return true;
    }
}
