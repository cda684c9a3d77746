package org.graalvm.wasm;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.source.Source;

import org.graalvm.options.OptionDescriptors;

/**
 * The WebAssembly language, which WasmLanguageProvider registers. Parsing a source gives a call
 * target that, run in a context, decodes the binary module, instantiates it there under the
 * source's name and returns the instance.
 */
public final class WasmLanguage extends TruffleLanguage<WasmContext> {

    public WasmLanguage() {
    }

    @Override
    protected WasmContext createContext(Env env) {
        return new WasmContext(env);
    }

    @Override
    protected OptionDescriptors getOptionDescriptors() {
        return new WasmOptionsOptionDescriptors();
    }

    @Override
    protected CallTarget parse(ParsingRequest request) {
        final Source source = request.getSource();
        final String name = source.getName();
        final byte[] data = source.getBytes();
        // Name and bytes are taken once at parse time; every call of the target decodes them again
        // and registers a new instance.
        return arguments -> {
            // The caller must pass the context as the first argument; an empty array or an
            // argument of another type fails here.
            final WasmContext context = (WasmContext) arguments[0];
            final WasmInstance instance = new BinaryParser(name, data, context.options()).instantiate();
            context.register(instance);
            return instance;
        };
    }

    @Override
    protected Object getScope(WasmContext context) {
        return context.scope();
    }
}
