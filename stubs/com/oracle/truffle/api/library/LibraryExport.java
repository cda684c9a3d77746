/*
 * Stand-in for the framework type com.oracle.truffle.api.library.LibraryExport: a receiver class's
 * export of a library, which makes the libraries for its receivers. Exports are kept by receiver
 * class from register on.
 */
package com.oracle.truffle.api.library;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LibraryExport<T extends Library> {

    private static final Map<Class<?>, List<LibraryExport<?>>> EXPORTS = new ConcurrentHashMap<>();

    private final Class<? extends T> library;

    /**
     * The flags and the priority are taken and not used: the stand-in has no default exports, no
     * dynamic dispatch and no ahead-of-time compilation.
     */
    protected LibraryExport(Class<? extends T> library, Class<?> receiverClass, boolean defaultExport, boolean dynamicDispatch, int priority) {
        this.library = library;
    }

    protected abstract T createUncached(Object receiver);

    protected abstract T createCached(Object receiver);

    public static void register(Class<?> receiverClass, LibraryExport<?>... exports) {
        EXPORTS.put(receiverClass, List.of(exports));
    }

    /**
     * The export of the library registered for exactly this receiver class, or null.
     */
    @SuppressWarnings("unchecked")
    static <T extends Library> LibraryExport<T> lookup(Class<?> receiverClass, Class<T> library) {
        for (LibraryExport<?> export : EXPORTS.getOrDefault(receiverClass, List.of())) {
            if (export.library == library) {
                return (LibraryExport<T>) export;
            }
        }
        return null;
    }
}
