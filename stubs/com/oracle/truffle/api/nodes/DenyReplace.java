/*
 * Stand-in for the framework type com.oracle.truffle.api.nodes.DenyReplace: marks a node that may
 * not be replaced; a marker only.
 */
package com.oracle.truffle.api.nodes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface DenyReplace {
}
