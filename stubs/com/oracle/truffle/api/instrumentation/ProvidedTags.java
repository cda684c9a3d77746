/*
 * Stand-in for the framework type com.oracle.truffle.api.instrumentation.ProvidedTags: the tags a
 * language provides to tools; a marker only.
 */
package com.oracle.truffle.api.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface ProvidedTags {
    Class<?>[] value();
}
