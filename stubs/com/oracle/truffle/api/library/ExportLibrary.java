/*
 * Stand-in for the framework type com.oracle.truffle.api.library.ExportLibrary: marks a class
 * whose export of a library lives in the class of its name with "Gen" appended, in the same
 * package. LibraryFactory initializes that class on first use, and its static block registers the
 * export.
 */
package com.oracle.truffle.api.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExportLibrary {
    Class<? extends Library> value();
}
