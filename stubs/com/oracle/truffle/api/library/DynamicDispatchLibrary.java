/*
 * Stand-in for the framework type com.oracle.truffle.api.library.DynamicDispatchLibrary: names
 * the class whose exports a receiver dispatches to. No class exports it here, so every receiver
 * dispatches to none (null).
 */
package com.oracle.truffle.api.library;

import com.oracle.truffle.api.nodes.UnadoptableNode;

public abstract class DynamicDispatchLibrary extends Library {

    static {
        new LibraryFactory<DynamicDispatchLibrary>(DynamicDispatchLibrary.class) {
            @Override
            protected DynamicDispatchLibrary createDispatchImpl(int limit) {
                return new NoDispatch();
            }

            @Override
            protected DynamicDispatchLibrary createDefault(Object receiver) {
                return new NoDispatch();
            }
        };
    }

    protected DynamicDispatchLibrary() {
    }

    public Class<?> dispatch(Object receiver) {
        return null;
    }

    private static final class NoDispatch extends DynamicDispatchLibrary implements UnadoptableNode {

        @Override
        public boolean accepts(Object receiver) {
            return true;
        }
    }
}
