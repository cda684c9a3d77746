/*
 * Stand-in for the framework type org.graalvm.options.OptionCategory: who an option is meant for.
 */
package org.graalvm.options;

public enum OptionCategory {
    USER,
    EXPERT,
    INTERNAL
}
