/*
 * Stand-in for the framework type com.oracle.truffle.api.instrumentation.StandardTags: the tags
 * that ProvidedTags names.
 */
package com.oracle.truffle.api.instrumentation;

/**
 * Truffle also defines further tags, such as CallTag.
 */
public final class StandardTags {

    private StandardTags() {
    }

    public static final class RootTag {
        private RootTag() {
        }
    }

    public static final class RootBodyTag {
        private RootBodyTag() {
        }
    }

    public static final class StatementTag {
        private StatementTag() {
        }
    }
}
