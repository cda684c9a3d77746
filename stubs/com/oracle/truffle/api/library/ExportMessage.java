/*
 * Stand-in for the framework type com.oracle.truffle.api.library.ExportMessage: marks a method
 * that a Gen export forwards a message to; a marker only.
 */
package com.oracle.truffle.api.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface ExportMessage {
}
