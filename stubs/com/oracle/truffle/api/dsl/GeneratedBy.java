/*
 * Stand-in for the framework type com.oracle.truffle.api.dsl.GeneratedBy: names the class that a
 * generated class was made for; a marker only.
 */
package com.oracle.truffle.api.dsl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface GeneratedBy {
    Class<?> value();
}
