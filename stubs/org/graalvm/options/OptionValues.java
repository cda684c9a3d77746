/*
 * Stand-in for the framework type org.graalvm.options.OptionValues: the option values of a
 * context.
 */
package org.graalvm.options;

public interface OptionValues {

    <T> T get(OptionKey<T> key);
}
