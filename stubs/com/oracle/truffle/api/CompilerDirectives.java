/*
 * Stand-in for the framework type com.oracle.truffle.api.CompilerDirectives: there is no
 * compiler, so the hints do nothing; the exact class checks are real.
 */
package com.oracle.truffle.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public final class CompilerDirectives {

    private CompilerDirectives() {
    }

    /**
     * Marks a method that compiled code calls instead of inlining; a marker only.
     */
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    public @interface TruffleBoundary {
    }

    /**
     * Marks a field that compiled code treats as a constant; a marker only.
     */
    @Target(ElementType.FIELD)
    public @interface CompilationFinal {
    }

    /**
     * Empty here; in Truffle this also invalidates the compiled code it is reached from.
     */
    public static void transferToInterpreterAndInvalidate() {
    }

    /**
     * True if the value's class is exactly the given class, not a subclass of it.
     */
    public static boolean isExact(Object value, Class<?> clazz) {
        return value != null && value.getClass() == clazz;
    }

    /**
     * Casts a value whose class is exactly the given class; any other value is refused.
     */
    @SuppressWarnings("unchecked")
    public static <T> T castExact(Object value, Class<T> clazz) {
        if (value != null && !isExact(value, clazz)) {
            throw new ClassCastException(value.getClass().getName() + " is not exactly " + clazz.getName());
        }
        return (T) value;
    }
}
