/*
 * Stand-in for the framework type org.graalvm.polyglot.SandboxPolicy: the sandbox policy under
 * which an option may be set.
 */
package org.graalvm.polyglot;

public enum SandboxPolicy {
    TRUSTED
}
