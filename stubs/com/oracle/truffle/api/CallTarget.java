/*
 * Stand-in for the framework type com.oracle.truffle.api.CallTarget: what parsing a source gives.
 * There is no engine to enter a context, so the host passes the context the target runs in as its
 * first argument.
 */
package com.oracle.truffle.api;

@FunctionalInterface
public interface CallTarget {

    Object call(Object... arguments);
}
