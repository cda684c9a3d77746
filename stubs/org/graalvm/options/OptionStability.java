/*
 * Stand-in for the framework type org.graalvm.options.OptionStability: how settled an option is.
 */
package org.graalvm.options;

public enum OptionStability {
    STABLE,
    EXPERIMENTAL
}
