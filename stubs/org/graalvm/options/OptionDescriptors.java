/*
 * Stand-in for the framework type org.graalvm.options.OptionDescriptors: a set of option
 * descriptors, looked up by name or listed.
 */
package org.graalvm.options;

public interface OptionDescriptors extends Iterable<OptionDescriptor> {

    /**
     * The descriptor of the option with this name, or null if there is none.
     */
    OptionDescriptor get(String optionName);
}
