/*
 * Stand-in for the framework type org.graalvm.options.OptionKey: the key of an option, holding
 * its default value.
 */
package org.graalvm.options;

public final class OptionKey<T> {

    private final T defaultValue;

    public OptionKey(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T getDefaultValue() {
        return defaultValue;
    }
}
