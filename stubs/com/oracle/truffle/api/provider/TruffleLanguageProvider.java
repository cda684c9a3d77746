/*
 * Stand-in for the framework type com.oracle.truffle.api.provider.TruffleLanguageProvider: the
 * service a host finds with java.util.ServiceLoader, carrying the language's registration.
 */
package com.oracle.truffle.api.provider;

import java.util.Collection;
import java.util.List;

public abstract class TruffleLanguageProvider {

    protected TruffleLanguageProvider() {
    }

    protected abstract String getLanguageClassName();

    protected abstract Object create();

    protected abstract Collection<String> getServicesClassNames();

    protected abstract List<?> createFileTypeDetectors();

    protected abstract List<String> getInternalResourceIds();

    protected abstract Object createInternalResource(String id);
}
