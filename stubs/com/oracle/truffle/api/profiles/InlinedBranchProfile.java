/*
 * Stand-in for the framework type com.oracle.truffle.api.profiles.InlinedBranchProfile: records
 * that a branch was taken, for the compiler. There is no compiler, so it does nothing.
 */
package com.oracle.truffle.api.profiles;

import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.nodes.Node;

public final class InlinedBranchProfile {

    private static final InlinedBranchProfile UNCACHED = new InlinedBranchProfile();

    private InlinedBranchProfile() {
    }

    /**
     * Target is ignored; the framework needs it.
     */
    public static InlinedBranchProfile inline(InlineTarget target) {
        return new InlinedBranchProfile();
    }

    public static InlinedBranchProfile getUncached() {
        return UNCACHED;
    }

    public void enter(Node node) {
    }
}
