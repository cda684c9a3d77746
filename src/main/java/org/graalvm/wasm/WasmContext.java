package org.graalvm.wasm;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.oracle.truffle.api.TruffleLanguage;

import org.graalvm.options.OptionValues;

/**
 * What the language keeps per context: its option values and its module instances by name.
 */
public final class WasmContext {

    private final OptionValues options;
    private final Map<String, WasmInstance> instances = new LinkedHashMap<>();
    private final WasmScope scope = new WasmScope(this);

    WasmContext(TruffleLanguage.Env env) {
        this.options = env.getOptions();
    }

    OptionValues options() {
        return options;
    }

    WasmScope scope() {
        return scope;
    }

    /**
     * The module instances in the order they were registered.
     */
    Map<String, WasmInstance> instances() {
        // The view is read-only but live, so it shows instances registered later.
        return Collections.unmodifiableMap(instances);
    }

    /**
     * Registers an instance under its name; a name that is already taken is refused.
     */
    void register(WasmInstance instance) {
        // putIfAbsent keeps the first instance. The refused one is never stored.
        if (instances.putIfAbsent(instance.name(), instance) != null) {
            throw new IllegalArgumentException("A module named " + instance.name() + " already exists in this context.");
        }
    }
}
