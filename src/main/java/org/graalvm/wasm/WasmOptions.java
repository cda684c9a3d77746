/*
 * Declares the language's option keys as constants, each carrying the default that is used when
 * the option is not set. A context reads them through its options, as WasmLanguage.parse does when
 * it hands context.options() to the parser.
 */
package org.graalvm.wasm;

import org.graalvm.options.OptionKey;

/**
 * The keys of the language's options, described by WasmOptionsOptionDescriptors. Each key holds
 * its default: for a boolean, the first value of its usage syntax.
 */
public final class WasmOptions {
    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private WasmOptions() {
        // No instances.
    }

    /**
     * Values of the deprecated StoreConstantsPolicy option.
     */
    public enum ConstantsStorePolicy {
        /**
         * These three values are the only ones StoreConstantsPolicy can take.
         */
        NONE,
        ALL,
        LARGE_ONLY
    }

    /**
     * Integer keys: AsyncParsingBinarySize defaults to 100_000 and AsyncParsingStackSize to 0.
     */
    public static final OptionKey<Integer> AsyncParsingBinarySize = new OptionKey<>(100_000);
    public static final OptionKey<Integer> AsyncParsingStackSize = new OptionKey<>(0);
    public static final OptionKey<String> Builtins = new OptionKey<>("");
    public static final OptionKey<Boolean> BulkMemoryAndRefTypes = new OptionKey<>(true);
    public static final OptionKey<String> DebugCompDirectory = new OptionKey<>("");
    public static final OptionKey<Boolean> ExtendedConstExpressions = new OptionKey<>(false);
    public static final OptionKey<Boolean> Memory64 = new OptionKey<>(false);
    public static final OptionKey<Boolean> MemoryOverheadMode = new OptionKey<>(false);
    public static final OptionKey<Boolean> MultiMemory = new OptionKey<>(false);
    public static final OptionKey<Boolean> MultiValue = new OptionKey<>(true);
    public static final OptionKey<Boolean> SIMD = new OptionKey<>(true);
    public static final OptionKey<Boolean> SaturatingFloatToInt = new OptionKey<>(true);
    public static final OptionKey<Boolean> SignExtensionOps = new OptionKey<>(true);
    /**
     * NONE is the policy used unless another one is chosen.
     */
    public static final OptionKey<ConstantsStorePolicy> StoreConstantsPolicy = new OptionKey<>(ConstantsStorePolicy.NONE);
    public static final OptionKey<Boolean> Threads = new OptionKey<>(false);
    /**
     * The default false leaves memories in ByteArrayWasmMemory; true selects UnsafeWasmMemory.
     */
    public static final OptionKey<Boolean> UseUnsafeMemory = new OptionKey<>(false);
    public static final OptionKey<Boolean> WasiConstantRandomGet = new OptionKey<>(false);
    public static final OptionKey<String> WasiMapDirs = new OptionKey<>("");
}
