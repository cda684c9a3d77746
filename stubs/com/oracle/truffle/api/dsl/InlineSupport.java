/*
 * Stand-in for the framework type com.oracle.truffle.api.dsl.InlineSupport: the state fields of
 * inlined profiles. Profiles do nothing here (there is no compiler), so these keep no state.
 */
package com.oracle.truffle.api.dsl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.invoke.MethodHandles;

public final class InlineSupport {

    private InlineSupport() {
    }

    /**
     * Marks a field that inlined nodes read and write; a marker only.
     */
    @Target(ElementType.FIELD)
    public @interface UnsafeAccessedField {
    }

    public static final class StateField {

        private StateField() {
        }

        public static StateField create(MethodHandles.Lookup lookup, String field) {
            return new StateField();
        }

        /**
         * Returns this same field, unlike Truffle, which narrows to those bits.
         */
        public StateField subUpdater(int bitOffset, int bitLength) {
            return this;
        }
    }

    public static final class InlineTarget {

        private InlineTarget() {
        }

        public static InlineTarget create(Class<?> type, StateField... updaters) {
            return new InlineTarget();
        }
    }
}
