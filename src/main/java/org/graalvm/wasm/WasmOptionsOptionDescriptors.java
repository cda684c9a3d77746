/*
 * Maps the prefixed names of the eighteen wasm options to descriptors built from the matching
 * WasmOptions keys, each carrying help text, usage syntax, category and stability. get answers a
 * lookup by exact name, getSandboxPolicy relies on get only to assert that the name is known, and
 * iterator yields all descriptors in the same case-sensitive alphabetical order that get's cases
 * use. No state is kept between calls: every lookup and every iteration builds new descriptor
 * objects. The builder chains in get and iterator repeat each other, so a change to one option
 * must be made in both places to keep lookup and enumeration in agreement.
 */
package org.graalvm.wasm;

import com.oracle.truffle.api.TruffleOptionDescriptors;
import com.oracle.truffle.api.dsl.GeneratedBy;

import java.util.Iterator;
import java.util.List;

import org.graalvm.options.OptionCategory;
import org.graalvm.options.OptionDescriptor;
import org.graalvm.options.OptionStability;
import org.graalvm.polyglot.SandboxPolicy;

// CheckStyle: stop header check
// CheckStyle: stop line length check
@GeneratedBy(WasmOptions.class)
final class WasmOptionsOptionDescriptors implements TruffleOptionDescriptors {

    /**
     * Builds a new descriptor on every call for the one option whose full name matches, or returns
     * null when no case matches.
     */
    @SuppressWarnings("unchecked")
    @Override
    public OptionDescriptor get(String optionName) {
        // A Java string switch matches by equals, so the lookup is exact and case-sensitive, and
        // the prefix is required: "wasm.simd" or "SIMD" falls through to null, and a null
        // optionName throws a NullPointerException instead of returning null.
        switch (optionName) {
            // User-facing and stable; the usage syntax "[0, inf)" documents a non-negative numeric
            // value, and the help text says threading support is also needed before async parsing
            // is used.
            case "wasm.AsyncParsingBinarySize": {
                return OptionDescriptor.newBuilder(WasmOptions.AsyncParsingBinarySize, "wasm.AsyncParsingBinarySize").deprecated(false).help("The minimal binary size for which to use async parsing. If threads are not supported, async parsing will not be used.").usageSyntax("[0, inf)").category(OptionCategory.USER).stability(OptionStability.STABLE).build();
            }
            // Also a non-negative number, in kilobytes according to the help text, where zero
            // selects default stack sizes instead of a fixed one.
            case "wasm.AsyncParsingStackSize": {
                return OptionDescriptor.newBuilder(WasmOptions.AsyncParsingStackSize, "wasm.AsyncParsingStackSize").deprecated(false).help("The stack size in kilobytes to use during async parsing, or zero to use defaults.").usageSyntax("[0, inf)").category(OptionCategory.USER).stability(OptionStability.STABLE).build();
            }
            // The value is a comma-separated list whose entries have an optional "<linkingName>:"
            // prefix; in "a:x,y" the first entry names linking name a for module x, and the second
            // gives module y without a linking name.
            case "wasm.Builtins": {
                return OptionDescriptor.newBuilder(WasmOptions.Builtins, "wasm.Builtins").deprecated(false).help("A comma-separated list of builtin modules to use.").usageSyntax("[<linkingName>:]<builtinModuleName>,[<linkingName>:]<builtinModuleName>,...").category(OptionCategory.USER).stability(OptionStability.STABLE).build();
            }
            // The first of the EXPERT, EXPERIMENTAL feature switches; these boolean options share
            // the usage syntax "true|false" or "false|true".
            case "wasm.BulkMemoryAndRefTypes": {
                return OptionDescriptor.newBuilder(WasmOptions.BulkMemoryAndRefTypes, "wasm.BulkMemoryAndRefTypes").deprecated(false).help("Enable bulk-memory operations and support for reference types").usageSyntax("true|false").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
            // INTERNAL category keeps this option apart from the user options; its value is a
            // directory path, and its help text ties it to debugger testing.
            case "wasm.DebugCompDirectory": {
                return OptionDescriptor.newBuilder(WasmOptions.DebugCompDirectory, "wasm.DebugCompDirectory").deprecated(false).help("Test dir used for testing the debugger.").usageSyntax("<dir>").category(OptionCategory.INTERNAL).stability(OptionStability.EXPERIMENTAL).build();
            }
            // Turns support for extended constant expressions on or off, as a boolean experimental
            // switch.
            case "wasm.ExtendedConstExpressions": {
                return OptionDescriptor.newBuilder(WasmOptions.ExtendedConstExpressions, "wasm.ExtendedConstExpressions").deprecated(false).help("Enable support for extended const expressions").usageSyntax("false|true").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
            // The help text also points to the description of the 64-bit memory proposal.
            case "wasm.Memory64": {
                return OptionDescriptor.newBuilder(WasmOptions.Memory64, "wasm.Memory64").deprecated(false).help("Enable support for 64-bit memory addresses (More details at https://github.com/WebAssembly/memory64/blob/main/proposals/memory64/Overview.md)").usageSyntax("false|true").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
            // INTERNAL; per its help text, memories and tables are left uninitialized when this
            // mode is on.
            case "wasm.MemoryOverheadMode": {
                return OptionDescriptor.newBuilder(WasmOptions.MemoryOverheadMode, "wasm.MemoryOverheadMode").deprecated(false).help("In this mode memories and tables are not initialized.").usageSyntax("false|true").category(OptionCategory.INTERNAL).stability(OptionStability.EXPERIMENTAL).build();
            }
            // Boolean switch allowing a single module to declare more than one memory.
            case "wasm.MultiMemory": {
                return OptionDescriptor.newBuilder(WasmOptions.MultiMemory, "wasm.MultiMemory").deprecated(false).help("Enable support for multiple memories within a single module").usageSyntax("false|true").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
            // Boolean switch for multi-value support.
            case "wasm.MultiValue": {
                return OptionDescriptor.newBuilder(WasmOptions.MultiValue, "wasm.MultiValue").deprecated(false).help("Enable multi-value support").usageSyntax("true|false").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
            // Boolean switch for the v128 type and the vector instructions that operate on it.
            case "wasm.SIMD": {
                return OptionDescriptor.newBuilder(WasmOptions.SIMD, "wasm.SIMD").deprecated(false).help("Enable support for the v128 type and vector instructions").usageSyntax("true|false").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
            // Boolean switch for the saturating float-to-int conversions.
            case "wasm.SaturatingFloatToInt": {
                return OptionDescriptor.newBuilder(WasmOptions.SaturatingFloatToInt, "wasm.SaturatingFloatToInt").deprecated(false).help("Use saturating-float-to-int conversion").usageSyntax("true|false").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
            // Boolean switch for the sign-extension operators.
            case "wasm.SignExtensionOps": {
                return OptionDescriptor.newBuilder(WasmOptions.SignExtensionOps, "wasm.SignExtensionOps").deprecated(false).help("Use sign-extension operators").usageSyntax("true|false").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
            // The only descriptor built with deprecated(true); the help text says the value no
            // longer has any effect, while the usage syntax still lists the three accepted names
            // NONE, ALL and LARGE_ONLY.
            case "wasm.StoreConstantsPolicy": {
                return OptionDescriptor.newBuilder(WasmOptions.StoreConstantsPolicy, "wasm.StoreConstantsPolicy").deprecated(true).deprecationMessage("").help("Whenever to store the constants in a pool or not. Deprecated: no longer has any effect.").usageSyntax("NONE|ALL|LARGE_ONLY").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
            // Boolean switch for threads and atomics, which the help text of
            // AsyncParsingBinarySize also depends on.
            case "wasm.Threads": {
                return OptionDescriptor.newBuilder(WasmOptions.Threads, "wasm.Threads").deprecated(false).help("Enable support for threads and atomics").usageSyntax("false|true").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
            // Boolean switch selecting memory backed by sun.misc.Unsafe.
            case "wasm.UseUnsafeMemory": {
                return OptionDescriptor.newBuilder(WasmOptions.UseUnsafeMemory, "wasm.UseUnsafeMemory").deprecated(false).help("Use sun.misc.Unsafe-based memory.").usageSyntax("false|true").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build();
            }
            // INTERNAL test switch; per the help text it makes WASI random_get return the same
            // numbers on each run.
            case "wasm.WasiConstantRandomGet": {
                return OptionDescriptor.newBuilder(WasmOptions.WasiConstantRandomGet, "wasm.WasiConstantRandomGet").deprecated(false).help("Make WASI random_get always return the same random numbers. For testing purpose only.").usageSyntax("false|true").category(OptionCategory.INTERNAL).stability(OptionStability.EXPERIMENTAL).build();
            }
            // Like Builtins, a comma-separated list, but each entry's optional virtual directory
            // is separated from the host directory by a double colon "::" rather than a single
            // ":".
            case "wasm.WasiMapDirs": {
                return OptionDescriptor.newBuilder(WasmOptions.WasiMapDirs, "wasm.WasiMapDirs").deprecated(false).help("A comma-separated list of pre-opened Wasi directories.").usageSyntax("[<virtualDir>::]<hostDir>,[<virtualDir>::]<hostDir>,...").category(OptionCategory.USER).stability(OptionStability.STABLE).build();
            }
        }
        // Reached for every name that no case matched, so callers must treat null as an unknown
        // option.
        return null;
    }

    /**
     * Reports the sandbox policy for one option; the caller is expected to pass only names that
     * get recognizes.
     */
    @Override
    public SandboxPolicy getSandboxPolicy(String optionName) {
        // The assertion runs only when assertions are enabled; without them an unknown name is not
        // rejected and receives the same policy as a known one.
        assert get(optionName) != null : "Unknown option " + optionName;
        // Every option, whatever its category or stability, reports this same single policy
        // constant.
        return SandboxPolicy.TRUSTED;
    }

    /**
     * Enumerates every descriptor, in the same order as the cases in get.
     */
    @Override
    public Iterator<OptionDescriptor> iterator() {
        // List.of creates a new unmodifiable list on each call, so the returned iterator's remove
        // throws UnsupportedOperationException, and the descriptors are fresh objects rather than
        // the ones a call to get returns.
        return List.<OptionDescriptor> of(
            OptionDescriptor.newBuilder(WasmOptions.AsyncParsingBinarySize, "wasm.AsyncParsingBinarySize").deprecated(false).help("The minimal binary size for which to use async parsing. If threads are not supported, async parsing will not be used.").usageSyntax("[0, inf)").category(OptionCategory.USER).stability(OptionStability.STABLE).build(),
            OptionDescriptor.newBuilder(WasmOptions.AsyncParsingStackSize, "wasm.AsyncParsingStackSize").deprecated(false).help("The stack size in kilobytes to use during async parsing, or zero to use defaults.").usageSyntax("[0, inf)").category(OptionCategory.USER).stability(OptionStability.STABLE).build(),
            OptionDescriptor.newBuilder(WasmOptions.Builtins, "wasm.Builtins").deprecated(false).help("A comma-separated list of builtin modules to use.").usageSyntax("[<linkingName>:]<builtinModuleName>,[<linkingName>:]<builtinModuleName>,...").category(OptionCategory.USER).stability(OptionStability.STABLE).build(),
            OptionDescriptor.newBuilder(WasmOptions.BulkMemoryAndRefTypes, "wasm.BulkMemoryAndRefTypes").deprecated(false).help("Enable bulk-memory operations and support for reference types").usageSyntax("true|false").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.DebugCompDirectory, "wasm.DebugCompDirectory").deprecated(false).help("Test dir used for testing the debugger.").usageSyntax("<dir>").category(OptionCategory.INTERNAL).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.ExtendedConstExpressions, "wasm.ExtendedConstExpressions").deprecated(false).help("Enable support for extended const expressions").usageSyntax("false|true").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.Memory64, "wasm.Memory64").deprecated(false).help("Enable support for 64-bit memory addresses (More details at https://github.com/WebAssembly/memory64/blob/main/proposals/memory64/Overview.md)").usageSyntax("false|true").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.MemoryOverheadMode, "wasm.MemoryOverheadMode").deprecated(false).help("In this mode memories and tables are not initialized.").usageSyntax("false|true").category(OptionCategory.INTERNAL).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.MultiMemory, "wasm.MultiMemory").deprecated(false).help("Enable support for multiple memories within a single module").usageSyntax("false|true").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.MultiValue, "wasm.MultiValue").deprecated(false).help("Enable multi-value support").usageSyntax("true|false").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.SIMD, "wasm.SIMD").deprecated(false).help("Enable support for the v128 type and vector instructions").usageSyntax("true|false").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.SaturatingFloatToInt, "wasm.SaturatingFloatToInt").deprecated(false).help("Use saturating-float-to-int conversion").usageSyntax("true|false").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.SignExtensionOps, "wasm.SignExtensionOps").deprecated(false).help("Use sign-extension operators").usageSyntax("true|false").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.StoreConstantsPolicy, "wasm.StoreConstantsPolicy").deprecated(true).deprecationMessage("").help("Whenever to store the constants in a pool or not. Deprecated: no longer has any effect.").usageSyntax("NONE|ALL|LARGE_ONLY").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.Threads, "wasm.Threads").deprecated(false).help("Enable support for threads and atomics").usageSyntax("false|true").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.UseUnsafeMemory, "wasm.UseUnsafeMemory").deprecated(false).help("Use sun.misc.Unsafe-based memory.").usageSyntax("false|true").category(OptionCategory.EXPERT).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.WasiConstantRandomGet, "wasm.WasiConstantRandomGet").deprecated(false).help("Make WASI random_get always return the same random numbers. For testing purpose only.").usageSyntax("false|true").category(OptionCategory.INTERNAL).stability(OptionStability.EXPERIMENTAL).build(),
            OptionDescriptor.newBuilder(WasmOptions.WasiMapDirs, "wasm.WasiMapDirs").deprecated(false).help("A comma-separated list of pre-opened Wasi directories.").usageSyntax("[<virtualDir>::]<hostDir>,[<virtualDir>::]<hostDir>,...").category(OptionCategory.USER).stability(OptionStability.STABLE).build()).iterator();
    }
}
