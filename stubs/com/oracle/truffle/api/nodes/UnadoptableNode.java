/*
 * Stand-in for the framework type com.oracle.truffle.api.nodes.UnadoptableNode: a node that is
 * shared and so never adopted by a parent.
 */
package com.oracle.truffle.api.nodes;

public interface UnadoptableNode {
}
