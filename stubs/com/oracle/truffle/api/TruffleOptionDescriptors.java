/*
 * Stand-in for the framework type com.oracle.truffle.api.TruffleOptionDescriptors: a language's
 * option descriptors, with the sandbox policy of each option.
 */
package com.oracle.truffle.api;

import org.graalvm.options.OptionDescriptors;
import org.graalvm.polyglot.SandboxPolicy;

public interface TruffleOptionDescriptors extends OptionDescriptors {

    SandboxPolicy getSandboxPolicy(String optionName);
}
