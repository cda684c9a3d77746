/*
 * Stand-in for the framework type com.oracle.truffle.api.library.LibraryFactory: gives the library
 * for a receiver. That is the export registered for its class or nearest superclass; a class that
 * carries ExportLibrary has its "Gen" class initialized first, which registers the export. A
 * receiver with no export gets the library's default answers.
 */
package com.oracle.truffle.api.library;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LibraryFactory<T extends Library> {

    private static final Map<Class<?>, LibraryFactory<?>> FACTORIES = new ConcurrentHashMap<>();

    private final Class<T> libraryClass;
    private final ClassValue<LibraryExport<T>> exports = new ClassValue<>() {
        @Override
        protected LibraryExport<T> computeValue(Class<?> receiverClass) {
            return findExport(receiverClass);
        }
    };
    private volatile T uncached;

    /**
     * Each library makes its factory when it is initialized.
     */
    protected LibraryFactory(Class<T> libraryClass) {
        this.libraryClass = libraryClass;
        FACTORIES.put(libraryClass, this);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Library> LibraryFactory<T> resolve(Class<T> libraryClass) {
        try {
            Class.forName(libraryClass.getName(), true, libraryClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return (LibraryFactory<T>) FACTORIES.get(libraryClass);
    }

    /**
     * A library that finds the library of each receiver it is given, keeping up to limit of them
     * as its children; limit 0 keeps none.
     */
    protected abstract T createDispatchImpl(int limit);

    /**
     * The library of a receiver whose class exports none.
     */
    protected abstract T createDefault(Object receiver);

    public final T getUncached() {
        T result = uncached;
        if (result == null) {
            result = createDispatchImpl(0);
            uncached = result;
        }
        return result;
    }

    public final T getUncached(Object receiver) {
        final LibraryExport<T> export = exports.get(receiver.getClass());
        return export == null ? createDefault(receiver) : export.createUncached(receiver);
    }

    /**
     * A new cached library for this receiver, to be adopted by the node that uses it.
     */
    public final T create(Object receiver) {
        final LibraryExport<T> export = exports.get(receiver.getClass());
        return export == null ? createDefault(receiver) : export.createCached(receiver);
    }

    public final T createDispatched(int limit) {
        return createDispatchImpl(limit);
    }

    private LibraryExport<T> findExport(Class<?> receiverClass) {
        for (Class<?> c = receiverClass; c != null; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(ExportLibrary.class)) {
                try {
                    Class.forName(c.getName() + "Gen", true, c.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("No export class found for " + c.getName(), e);
                }
            }
            final LibraryExport<T> export = LibraryExport.lookup(c, libraryClass);
            if (export != null) {
                return export;
            }
        }
        return null;
    }
}
