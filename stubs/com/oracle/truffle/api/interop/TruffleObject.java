/*
 * Stand-in for the framework type com.oracle.truffle.api.interop.TruffleObject: marks an object
 * that the language hands to other languages and hosts.
 */
package com.oracle.truffle.api.interop;

public interface TruffleObject {
}
