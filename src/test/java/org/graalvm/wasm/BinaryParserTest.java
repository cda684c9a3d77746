/*
 * Builds WebAssembly binaries byte by byte with module and section, parses and runs them through
 * WasmLanguage, and checks through the uncached InteropLibrary what the scope, memories and
 * globals expose and which modules are refused with which message. Each test fills the options map
 * first, because context() hands that map to the Env of every new context. evaluate then parses a
 * module under a name and calls the target with that context. Modules evaluated into one context
 * are listed by the language's scope under their names. JUnit makes a fresh instance per test
 * method, so the options start empty for each test.
 */
package org.graalvm.wasm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.graalvm.options.OptionKey;
import org.graalvm.wasm.api.Vector128;
import org.graalvm.wasm.memory.UnsafeWasmMemory;
import org.junit.Test;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.TruffleLanguage.ParsingRequest;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.source.Source;

public class BinaryParserTest {

    private static final InteropLibrary INTEROP = InteropLibrary.getUncached();

    /**
     * One language instance serves every context a test creates, so two modules evaluated into one
     * context appear together in its scope.
     */
    private final WasmLanguage language = new WasmLanguage();
    /**
     * Options for the next context() call: tests put values here before creating it, and
     * assertRefused overwrites wasm.SIMD on each call.
     */
    private final Map<OptionKey<?>, Object> options = new HashMap<>();

    /**
     * One memory of one page, 65536 bytes, exported as "mem", with a data segment that writes 7,
     * 8, 9 at offsets 8 to 10. Three tests read this array.
     */
    private static final byte[] MEMORY_WITH_DATA = module(
                    section(5, 1, 0x00, 1), // one memory of one page
                    section(7, 1, 3, 'm', 'e', 'm', 0x02, 0), // exported as "mem"
                    section(11, 1, 0x00, 0x41, 8, 0x0B, 3, 7, 8, 9)); // bytes 7, 8, 9 at offset 8

    /**
     * A module: the header, then the given sections.
     */
    static byte[] module(byte[]... sections) {
        // The first eight bytes are the magic number and binary version 1.
        // modulesAreRefusedByTheirRules changes one of each to get its first two refusals.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x00, 0x61, 0x73, 0x6D, 0x01, 0x00, 0x00, 0x00});
        // Sections are joined in the given order with no checks, so tests can also build modules
        // that break the rules.
        for (byte[] section : sections) {
            out.writeBytes(section);
        }
        return out.toByteArray();
    }

    /**
     * A section of fewer than 128 bytes.
     */
    static byte[] section(int id, int... content) {
        // The length is one byte, which is a valid one-byte LEB128 only while content has fewer
        // than 128 entries. For example, section(5, 1, 0x00, 1) yields {5, 3, 1, 0, 1}.
        final byte[] result = new byte[content.length + 2];
        result[0] = (byte) id;
        result[1] = (byte) content.length;
        for (int i = 0; i < content.length; i++) {
            // Each int is cut to its low byte, so values such as 0xFF and 0xC0 can be written as
            // plain ints.
            result[i + 2] = (byte) content[i];
        }
        return result;
    }

    /**
     * Parses the bytes as a source of the given name and calls the target with the context as its
     * only argument. The result is the module object, whose members are its exports.
     */
    private Object evaluate(WasmContext context, String name, byte[] module) throws Exception {
        return language.parse(new ParsingRequest(new Source(name, module))).call(context);
    }

    private WasmContext context() {
        // Each call makes a new context from the current options, so an option put after an
        // earlier context() call affects only later contexts.
        return language.createContext(new TruffleLanguage.Env(options));
    }

    @Test
    public void modulesAreFoundThroughTheScopeWithTheirMemoriesAndGlobals() throws Exception {
        final WasmContext context = context();
        evaluate(context, "data", MEMORY_WITH_DATA);
        // Four globals: i32 -1 (0x7F is signed LEB128 for -1), mutable i64 128 (0x80 0x01), f32
        // 1.5 (little-endian 0x3FC00000) and a v128.const with lanes 1 to 16. Globals 0, 1 and 3
        // are exported as a, b and v.
        evaluate(context, "values", module(
                        section(6, 4,
                                        0x7F, 0x00, 0x41, 0x7F, 0x0B, // i32 -1
                                        0x7E, 0x01, 0x42, 0x80, 0x01, 0x0B, // mutable i64 128
                                        0x7D, 0x00, 0x43, 0x00, 0x00, 0xC0, 0x3F, 0x0B, // f32 1.5
                                        0x7B, 0x00, 0xFD, 0x0C, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 0x0B),
                        section(7, 3, 1, 'a', 0x03, 0, 1, 'b', 0x03, 1, 1, 'v', 0x03, 3)));

        final Object scope = language.getScope(context);
        assertTrue(INTEROP.isScope(scope));
        assertEquals(WasmLanguage.class, INTEROP.getLanguage(scope));
        final Object modules = INTEROP.getMembers(scope, false);
        // Module names come back in the order they were evaluated.
        assertEquals(2L, INTEROP.getArraySize(modules));
        assertEquals("data", INTEROP.readArrayElement(modules, 0));
        assertEquals("values", INTEROP.readArrayElement(modules, 1));
        assertThrows(UnknownIdentifierException.class, () -> INTEROP.readMember(scope, "other"));

        final Object memory = INTEROP.readMember(INTEROP.readMember(scope, "data"), "mem");
        assertEquals(65536L, INTEROP.getBufferSize(memory));
        final byte[] bytes = new byte[4];
        // Offset 7 is one byte before the data segment and stays 0. Offsets 8 to 10 then hold the
        // segment's 7, 8, 9.
        INTEROP.readBuffer(memory, 7, bytes, 0, 4);
        assertArrayEquals(new byte[]{0, 7, 8, 9}, bytes);

        final Object values = INTEROP.readMember(scope, "values");
        // Only the three exports are members: global 2, the f32, is not exported, and no name c
        // exists.
        assertEquals(3L, INTEROP.getArraySize(INTEROP.getMembers(values, false)));
        assertEquals(-1, INTEROP.readMember(values, "a"));
        // The i32 comes back as an Integer and the i64 as a Long.
        assertEquals(128L, INTEROP.readMember(values, "b"));
        final Object vector = INTEROP.readMember(values, "v");
        assertTrue(vector instanceof Vector128);
        // Lane 15 is the last byte of the v128.const, 16.
        assertEquals(16, INTEROP.readBufferByte(vector, 15));
        assertThrows(UnknownIdentifierException.class, () -> INTEROP.readMember(values, "c"));
    }

    @Test
    public void optionsChooseTheMemoryAndItsInitialization() throws Exception {
        // With unsafe memory the exported memory is an UnsafeWasmMemory. With MemoryOverheadMode
        // as well, the data segment is not applied, so byte 9, which MEMORY_WITH_DATA sets to 8,
        // reads 0.
        options.put(WasmOptions.UseUnsafeMemory, true);
        options.put(WasmOptions.MemoryOverheadMode, true);
        final Object memory = INTEROP.readMember(evaluate(context(), "m", MEMORY_WITH_DATA), "mem");
        assertTrue(memory instanceof UnsafeWasmMemory);
        assertEquals(0, INTEROP.readBufferByte(memory, 9));
    }

    @Test
    public void extendedConstantExpressionsComputeFromEarlierGlobals() throws Exception {
        // Global 1 is global.get 0, i32.const 7, i32.mul, i32.const 2, i32.sub, giving 6 * 7 - 2 =
        // 40. The multiply and subtract are what call for the extended option.
        final byte[] module = module(
                        section(6, 2,
                                        0x7F, 0x00, 0x41, 6, 0x0B, // i32 6
                                        0x7F, 0x00, 0x23, 0, 0x41, 7, 0x6C, 0x41, 2, 0x6B, 0x0B), // global 0 * 7 - 2
                        section(7, 1, 1, 'x', 0x03, 1));
        // Without the option the parse is refused, and the message names the option to set.
        final IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> evaluate(context(), "off", module));
        assertTrue(refused.getMessage(), refused.getMessage().contains("wasm.ExtendedConstExpressions"));
        options.put(WasmOptions.ExtendedConstExpressions, true);
        // A context made after the put sees the option, so the same bytes now load.
        assertEquals(40, INTEROP.readMember(evaluate(context(), "on", module), "x"));
    }

    @Test
    public void modulesAreRefusedByTheirRules() throws Exception {
        // The reason must follow "Module bad refused: " at the start of the message. Here the
        // fourth magic byte is wrong, and in the next case the version byte is 2.
        assertRefused("invalid magic number", new byte[]{0x00, 0x61, 0x73, 0x6E, 1, 0, 0, 0});
        assertRefused("unsupported binary version 2", new byte[]{0x00, 0x61, 0x73, 0x6D, 2, 0, 0, 0});
        // The section claims 9 bytes, but only 1 follows.
        assertRefused("section 5 is truncated", module(new byte[]{5, 9, 1}));
        assertRefused("unknown section id 13", module(section(13)));
        // An import of memory env.mem with limits 0x00 1. The fresh context has no module env to
        // link it to.
        assertRefused("the imported memory env.mem can't be linked", module(section(2, 1, 3, 'e', 'n', 'v', 3, 'm', 'e', 'm', 0x02, 0x00, 1)));
        // A v128 global with SIMD turned off. The expected reason is the type check, even though
        // the global has no init expression.
        assertRefused("the type v128 needs the option wasm.SIMD", false, module(section(6, 1, 0x7B, 0x00)));
        // Limits flag 0x03 marks a shared memory with a maximum, here 1 and 1.
        assertRefused("a shared memory needs the option wasm.Threads", module(section(5, 1, 0x03, 1, 1)));
        // 0xC0 0xB8 0x02 is LEB128 for 0x40 + (0x38 << 7) + (2 << 14) = 40000 pages. Times 65536
        // that is 2621440000 bytes, above Integer.MAX_VALUE.
        assertRefused("a memory of 40000 pages, more than a byte array holds, needs the option wasm.UseUnsafeMemory", module(section(5, 1, 0x00, 0xC0, 0xB8, 0x02)));
        assertRefused("more than one memory needs the option wasm.MultiMemory", module(section(5, 2, 0x00, 1, 0x00, 1)));
        // The i64 global is initialised with an i32.const.
        assertRefused("the initial value of global 0 is not of type i64", module(section(6, 1, 0x7E, 0x00, 0x41, 1, 0x0B)));
        // The offset 0xFF 0xFF 0x03 is signed LEB128 for 65535. The two data bytes would then
        // cover offsets 65535 and 65536 of a 65536-byte memory.
        assertRefused("data segment 0 lies past the end of its memory", module(section(5, 1, 0x00, 1), section(11, 1, 0x00, 0x41, 0xFF, 0xFF, 0x03, 0x0B, 2, 1, 2)));
        // A five-byte LEB128 whose last byte 0x10 sets bit 32, beyond what an i32.const holds.
        assertRefused("integer too large", module(section(6, 1, 0x7F, 0x00, 0x41, 0x80, 0x80, 0x80, 0x80, 0x10, 0x0B)));
        // Here it is the section length, 0x81 0x80 0x80 0x80 0x10 = 2^32 + 1, that is too large.
        assertRefused("integer too large", module(section(5, 0x81, 0x80, 0x80, 0x80, 0x10, 0x00, 1)));
        // These two options stay set for the rest of the test, and every later context() sees
        // them, while assertRefused keeps setting SIMD to true.
        options.put(WasmOptions.UseUnsafeMemory, true);
        options.put(WasmOptions.Memory64, true);
        // 0x81 0x80 0x04 is 1 + (4 << 14) = 65537 pages, one over the limit even with unsafe
        // memory and Memory64.
        assertRefused("a memory of 65537 pages is larger than 65536 pages", module(section(5, 1, 0x00, 0x81, 0x80, 0x04)));
        // Flag 0x04 marks a 64-bit memory. Nine 0xFF bytes and a final 0x01 encode 2^64 - 1 pages,
        // which the message prints as an unsigned number.
        assertRefused("a memory of 18446744073709551615 pages", module(section(5, 1, 0x04, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x01)));

        // The same name evaluated twice in one context: the second evaluation is refused.
        final WasmContext context = context();
        evaluate(context, "twice", MEMORY_WITH_DATA);
        assertThrows(IllegalArgumentException.class, () -> evaluate(context, "twice", MEMORY_WITH_DATA));
    }

    private void assertRefused(String reason, byte[] module) {
        assertRefused(reason, true, module);
    }

    /**
     * Sets wasm.SIMD before making a fresh context, so each refusal runs in a new context. If the
     * check fails, the message is shown.
     */
    private void assertRefused(String reason, boolean simd, byte[] module) {
        options.put(WasmOptions.SIMD, simd);
        final IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> evaluate(context(), "bad", module));
        assertTrue(refused.getMessage(), refused.getMessage().startsWith("Module bad refused: " + reason));
    }
}
