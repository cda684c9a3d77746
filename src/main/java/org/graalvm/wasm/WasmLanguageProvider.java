/*
 * Registers WebAssembly with the Truffle framework under the id wasm, with application/wasm as its
 * byte MIME type. It also hands the framework the pieces it needs: the language class name, a new
 * language instance, a single file type detector, and empty lists of services and internal
 * resources.
 */
package org.graalvm.wasm;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.instrumentation.ProvidedTags;

/**
 * Declares the root, root-body and statement instrumentation tags that this language's nodes can
 * carry.
 */
@GeneratedBy(WasmLanguage.class)
@ProvidedTags({
                com.oracle.truffle.api.instrumentation.StandardTags.RootTag.class,
                com.oracle.truffle.api.instrumentation.StandardTags.RootBodyTag.class,
                com.oracle.truffle.api.instrumentation.StandardTags.StatementTag.class
})
@TruffleLanguage.Registration(id = "wasm", name = "WebAssembly", interactive = false, contextPolicy = TruffleLanguage.ContextPolicy.SHARED, website = "https://www.graalvm.org/", defaultMimeType = "application/wasm", byteMimeTypes = {
                "application/wasm"
})
public final class WasmLanguageProvider extends com.oracle.truffle.api.provider.TruffleLanguageProvider {

    @Override
    protected java.lang.String getLanguageClassName() {
        return "org.graalvm.wasm.WasmLanguage";
    }

    @Override
    protected java.lang.Object create() {
        // Each call builds a new WasmLanguage instance.
        return new org.graalvm.wasm.WasmLanguage();
    }

    @Override
    protected java.util.Collection<java.lang.String> getServicesClassNames() {
        return java.util.List.of();
    }

    @Override
    protected java.util.List<?> createFileTypeDetectors() {
        return java.util.List.of(new org.graalvm.wasm.WasmFileDetector());
    }

    @Override
    protected java.util.List<java.lang.String> getInternalResourceIds() {
        return java.util.List.of();
    }

    @Override
    protected java.lang.Object createInternalResource(java.lang.String id) {
        // getInternalResourceIds returns an empty list, so every id reaches this throw.
        throw new IllegalArgumentException(java.lang.String.format("Unsupported internal resource id %s, supported ids are ", id));
    }
}
