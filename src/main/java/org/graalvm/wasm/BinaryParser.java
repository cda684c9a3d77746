/*
 * Reads the module through one cursor, offset, which every reader advances, and one bound, limit,
 * which instantiate narrows to the end of the current section so that no reader can run into the
 * next one. The section readers add to shared state: memories and globals grow in the order they
 * are declared, and the export and data readers look entries up by index in those lists. Those
 * readers therefore only see memories and globals from sections read earlier. Each refusal is an
 * IllegalArgumentException built by fail, which names the module.
 */
package org.graalvm.wasm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.graalvm.options.OptionKey;
import org.graalvm.options.OptionValues;
import org.graalvm.wasm.api.Vector128;
import org.graalvm.wasm.memory.ByteArrayWasmMemory;
import org.graalvm.wasm.memory.UnsafeWasmMemory;
import org.graalvm.wasm.memory.WasmMemory;

/**
 * Decodes a binary module and instantiates it. Only what makes this program's values is read:
 * imports, memories, globals, exports and data; every other section is passed over by its size.
 * Functions are not executed and tables are not held, so imported functions and tables are passed
 * over, and an imported memory or global, which can't be linked, refuses the module.
 */
final class BinaryParser {

    /**
     * The only binary version accepted, read as the four little-endian bytes that follow the
     * magic.
     */
    private static final int VERSION = 1;

    /**
     * Section ids decoded here; ids up to SECTION_LAST that are not listed are passed over whole,
     * and any larger id refuses the module.
     */
    private static final int SECTION_IMPORT = 2;
    private static final int SECTION_MEMORY = 5;
    private static final int SECTION_GLOBAL = 6;
    private static final int SECTION_EXPORT = 7;
    private static final int SECTION_DATA = 11;
    private static final int SECTION_LAST = 12;

    /**
     * Kind bytes shared by import and export entries.
     */
    private static final int KIND_FUNCTION = 0x00;
    private static final int KIND_TABLE = 0x01;
    private static final int KIND_MEMORY = 0x02;
    private static final int KIND_GLOBAL = 0x03;

    private final String name;
    private final byte[] data;
    private final OptionValues options;
    /**
     * Memories and globals by index, in declaration order; exports by name, in the order each name
     * is first seen.
     */
    private final List<WasmMemory> memories = new ArrayList<>();
    private final List<Object> globals = new ArrayList<>();
    private final Map<String, Object> exports = new LinkedHashMap<>();
    /**
     * offset is the next byte to read; limit is the index just past the readable bytes, which is
     * data.length between sections and the section's end inside one.
     */
    private int offset;
    private int limit;

    BinaryParser(String name, byte[] data, OptionValues options) {
        this.name = name;
        this.data = data;
        this.options = options;
    }

    /**
     * Decodes the module and returns its instance, whose members are its exported memories and
     * globals.
     */
    WasmInstance instantiate() {
        limit = data.length;
        // The range form of Arrays.equals throws when the range runs past the array, so the length
        // check must come first.
        if (data.length < WasmFileDetector.MAGIC.length || !Arrays.equals(data, 0, WasmFileDetector.MAGIC.length, WasmFileDetector.MAGIC, 0, WasmFileDetector.MAGIC.length)) {
            throw fail("invalid magic number, this is not a binary WebAssembly module");
        }
        offset = WasmFileDetector.MAGIC.length;
        // The version is fixed-width and not LEB128: bytes 01 00 00 00 give 1.
        final int version = (int) readFixed(Integer.BYTES);
        if (version != VERSION) {
            throw fail("unsupported binary version " + version + ", only version " + VERSION + " is supported");
        }
        // Each section is an id byte, a LEB128 size, and that many bytes of content.
        while (offset < data.length) {
            final int id = readByte();
            final long size = readUnsigned(32);
            // The comparison is done as long, so a declared size up to 2^32-1 can't wrap; passing
            // it also means end fits an int.
            if (size > data.length - offset) {
                throw fail("section " + id + " is truncated: it declares " + size + " bytes, " + (data.length - offset) + " remain");
            }
            final int end = offset + (int) size;
            // A read past this point fails as the end of a section instead of consuming the next
            // section's bytes.
            limit = end;
            switch (id) {
                case SECTION_IMPORT:
                    readImportSection();
                    break;
                case SECTION_MEMORY:
                    readMemorySection();
                    break;
                case SECTION_GLOBAL:
                    readGlobalSection();
                    break;
                case SECTION_EXPORT:
                    readExportSection();
                    break;
                case SECTION_DATA:
                    readDataSection();
                    break;
                default:
                    if (id > SECTION_LAST) {
                        throw fail("unknown section id " + id);
                    }
            }
            // Jumping to the declared end skips any bytes a reader left unread, as well as whole
            // sections that are passed over; the bound then widens again for the next header.
            offset = end;
            limit = data.length;
        }
        // Only exports leave the parser; memories and globals that are not exported are built but
        // can't be reached from the instance.
        return new WasmInstance(name, exports);
    }

    /**
     * Each import is a module name, a field name, a kind byte and a description of that kind.
     * Functions and tables are read only to move past them, so the globals list starts with the
     * module's own globals at index 0.
     */
    private void readImportSection() {
        final long count = readUnsigned(32);
        for (long i = 0; i < count; i++) {
            final String module = readName();
            final String field = readName();
            final int kind = readByte();
            switch (kind) {
                case KIND_FUNCTION:
                    // The function's type index.
                    readUnsigned(32);
                    break;
                case KIND_TABLE:
                    // One byte is passed over, then a flags byte whose bit 0 says a maximum
                    // follows the minimum.
                    readByte();
                    final int flags = readByte();
                    readUnsigned(64);
                    if ((flags & 0x01) != 0) {
                        readUnsigned(64);
                    }
                    break;
                case KIND_MEMORY:
                    throw fail("the imported memory " + module + "." + field + " can't be linked");
                case KIND_GLOBAL:
                    throw fail("the imported global " + module + "." + field + " can't be linked");
                default:
                    throw fail("unknown import kind " + kind + " of " + module + "." + field);
            }
        }
    }

    /**
     * Each memory is a flags byte, a minimum and an optional maximum, counted in pages; only the
     * minimum is kept, as the memory's size.
     */
    private void readMemorySection() {
        final long count = readUnsigned(32);
        for (long i = 0; i < count; i++) {
            // The first memory needs no option; every later one, even within this section, needs
            // MultiMemory.
            if (!memories.isEmpty()) {
                require(WasmOptions.MultiMemory, "more than one memory");
            }
            final int flags = readByte();
            // Only bits 0 to 2 may be set: bit 0 means a maximum follows, bit 1 means shared, bit
            // 2 means a 64-bit index. Flags 0x08, for example, are refused.
            if ((flags & ~0x07) != 0) {
                throw fail("invalid memory limits flags " + flags);
            }
            if ((flags & 0x02) != 0) {
                require(WasmOptions.Threads, "a shared memory");
            }
            final boolean indexType64 = (flags & 0x04) != 0;
            if (indexType64) {
                require(WasmOptions.Memory64, "a 64-bit memory");
            }
            // The LEB128 width follows the index type, so a 32-bit memory's minimum that needs
            // more than 32 bits already fails in readLEB128.
            final long minPages = readUnsigned(indexType64 ? 64 : 32);
            if ((flags & 0x01) != 0) {
                // The maximum: memories don't grow here, as no code runs.
                readUnsigned(indexType64 ? 64 : 32);
            }
            // A 32-bit index addresses at most 65536 pages; a 64-bit memory's size in bytes must
            // fit a long.
            final long maxPages = indexType64 ? Long.MAX_VALUE / WasmMemory.PAGE_SIZE : 1 << 16;
            // Compared unsigned because a 64-bit minimum can have its top bit set and would look
            // negative. With a 32-bit index, 65536 pages pass and 65537 are refused.
            if (Long.compareUnsigned(minPages, maxPages) > 0) {
                throw fail("a memory of " + Long.toUnsignedString(minPages) + " pages is larger than " + maxPages + " pages");
            }
            // A signed comparison is enough here, as the check above keeps minPages below a
            // positive bound. Past this count the bytes would not fit an int-indexed array.
            if (minPages > Integer.MAX_VALUE / WasmMemory.PAGE_SIZE) {
                require(WasmOptions.UseUnsafeMemory, "a memory of " + minPages + " pages, more than a byte array holds,");
            }
            // The memory class follows UseUnsafeMemory alone, so with that option on even a small
            // memory is an UnsafeWasmMemory.
            memories.add(options.get(WasmOptions.UseUnsafeMemory) ? new UnsafeWasmMemory(minPages) : new ByteArrayWasmMemory(minPages));
        }
    }

    /**
     * Each global is a value type, a mutability byte and a constant expression whose value becomes
     * its content. A value that fails the declared type's isMetaInstance refuses the module,
     * naming the global's index.
     */
    private void readGlobalSection() {
        final long count = readUnsigned(32);
        for (long i = 0; i < count; i++) {
            final WasmType type = readValueType();
            // The mutability: no code runs, so a global keeps its first value either way.
            readByte();
            final Object value = readConstantExpression();
            if (!type.isMetaInstance(value)) {
                throw fail("the initial value of global " + globals.size() + " is not of type " + type.getName());
            }
            // Added only after its expression is read, so a global.get inside it can name earlier
            // globals only; naming itself fails as unknown.
            globals.add(value);
        }
    }

    private WasmType readValueType() {
        final int type = readByte();
        switch (type) {
            case 0x7F:
                return WasmType.I32_TYPE;
            case 0x7E:
                return WasmType.I64_TYPE;
            case 0x7D:
                return WasmType.F32_TYPE;
            case 0x7C:
                return WasmType.F64_TYPE;
            case 0x7B:
                require(WasmOptions.SIMD, "the type v128");
                return WasmType.V128_TYPE;
            default:
                throw fail("unsupported global type 0x" + Integer.toHexString(type));
        }
    }

    /**
     * Evaluates a constant expression, which must leave one value.
     */
    private Object readConstantExpression() {
        // Instructions are evaluated on this stack as they are read, until end. Example: 41 02 41
        // 03 6B 0B pushes 2 and 3; i32.sub then pops 3 as right and 2 as left and pushes -1, and
        // end returns that one value.
        final Deque<Object> stack = new ArrayDeque<>();
        while (true) {
            final int opcode = readByte();
            switch (opcode) {
                case 0x0B: // end
                    // An empty stack or two leftover values, as with i32.const 1 i32.const 2 end,
                    // refuses the expression.
                    if (stack.size() != 1) {
                        throw fail("a constant expression must give one value, not " + stack.size());
                    }
                    return stack.pop();
                case 0x23: // global.get
                    stack.push(element(globals, readUnsigned(32), "global"));
                    break;
                case 0x41: // i32.const
                    // The value is read as signed LEB128 within 32 bits, so the cast loses
                    // nothing: the byte 7F gives -1.
                    stack.push((int) readSigned(32));
                    break;
                case 0x42: // i64.const
                    stack.push(readSigned(64));
                    break;
                case 0x43: // f32.const
                    // Floats are fixed-width little-endian bit patterns, not LEB128.
                    stack.push(Float.intBitsToFloat((int) readFixed(Float.BYTES)));
                    break;
                case 0x44: // f64.const
                    stack.push(Double.longBitsToDouble(readFixed(Double.BYTES)));
                    break;
                case 0xFD: // v128.const, the one vector instruction of a constant expression
                    // The opcode after the 0xFD prefix is an unsigned LEB128; only 0x0C is
                    // accepted, followed by Vector128.BYTES immediate bytes.
                    final long vectorOpcode = readUnsigned(32);
                    if (vectorOpcode != 0x0C) {
                        throw fail("unsupported instruction 0xFD " + vectorOpcode + " in a constant expression");
                    }
                    checkRemaining(Vector128.BYTES);
                    stack.push(new Vector128(Arrays.copyOfRange(data, offset, offset + Vector128.BYTES)));
                    offset += Vector128.BYTES;
                    break;
                case 0x6A: // i32.add
                case 0x6B: // i32.sub
                case 0x6C: // i32.mul
                    require(WasmOptions.ExtendedConstExpressions, "an arithmetic constant expression");
                    // The right operand is popped first because it was pushed last. Java int
                    // arithmetic wraps, so 0x7FFFFFFF + 1 gives 0x80000000.
                    final int right32 = pop(stack, Integer.class);
                    final int left32 = pop(stack, Integer.class);
                    stack.push(opcode == 0x6A ? left32 + right32 : opcode == 0x6B ? left32 - right32 : left32 * right32);
                    break;
                case 0x7C: // i64.add
                case 0x7D: // i64.sub
                case 0x7E: // i64.mul
                    require(WasmOptions.ExtendedConstExpressions, "an arithmetic constant expression");
                    final long right64 = pop(stack, Long.class);
                    final long left64 = pop(stack, Long.class);
                    stack.push(opcode == 0x7C ? left64 + right64 : opcode == 0x7D ? left64 - right64 : left64 * right64);
                    break;
                default:
                    throw fail("unsupported instruction 0x" + Integer.toHexString(opcode) + " in a constant expression");
            }
        }
    }

    private <T> T pop(Deque<Object> stack, Class<T> type) {
        // poll gives null on an empty stack and null fails isInstance, so a missing operand is
        // reported as a type mismatch.
        final Object value = stack.poll();
        if (!type.isInstance(value)) {
            throw fail("type mismatch in a constant expression");
        }
        return type.cast(value);
    }

    /**
     * Memory and global exports are kept by name; other kinds are read for their index and
     * dropped. Indices resolve against what is already read, so the memory and global sections
     * must come before this one.
     */
    private void readExportSection() {
        final long count = readUnsigned(32);
        for (long i = 0; i < count; i++) {
            final String exportName = readName();
            final int kind = readByte();
            final long index = readUnsigned(32);
            if (kind == KIND_MEMORY) {
                // put replaces an earlier export of the same name: the later value wins, while the
                // name keeps its first position in the LinkedHashMap.
                exports.put(exportName, element(memories, index, "memory"));
            } else if (kind == KIND_GLOBAL) {
                exports.put(exportName, element(globals, index, "global"));
            }
        }
    }

    /**
     * Flags 0 writes to memory 0, flags 2 reads a memory index first, and flags 1 has neither a
     * memory nor an offset, so its bytes are only passed over.
     */
    private void readDataSection() {
        final long count = readUnsigned(32);
        for (long i = 0; i < count; i++) {
            final long flags = readUnsigned(32);
            if (flags > 2) {
                throw fail("invalid data segment flags " + flags);
            }
            if (flags != 0) {
                require(WasmOptions.BulkMemoryAndRefTypes, "a passive data segment or a memory index");
            }
            WasmMemory memory = null;
            long address = 0;
            if (flags != 1) {
                memory = element(memories, flags == 2 ? readUnsigned(32) : 0, "memory");
                final Object start = readConstantExpression();
                // An i32 offset counts as unsigned: i32.const -1 addresses byte 4294967295.
                if (start instanceof Integer) {
                    address = Integer.toUnsignedLong((Integer) start);
                } else if (start instanceof Long) {
                    address = (Long) start;
                } else {
                    throw fail("the offset of data segment " + i + " is not an integer");
                }
            }
            // A length of 2^31 or more turns negative in the cast, and checkRemaining refuses it
            // together with lengths past the section's end.
            final int length = (int) readUnsigned(32);
            checkRemaining(length);
            if (memory != null) {
                // Written as a subtraction so that address + length can't overflow. Example: a
                // memory of 65536 bytes takes a 16-byte segment at 65520 but refuses it at 65521.
                if (address < 0 || address > memory.byteSize() - length) {
                    throw fail("data segment " + i + " lies past the end of its memory");
                }
                // With MemoryOverheadMode on, the segment is still bounds-checked but not copied.
                if (!options.get(WasmOptions.MemoryOverheadMode)) {
                    memory.initialize(data, offset, address, length);
                }
            }
            // The segment's bytes are passed over in every case.
            offset += length;
        }
    }

    private void require(OptionKey<Boolean> option, String what) {
        if (!options.get(option)) {
            throw fail(what + " needs the option " + optionName(option));
        }
    }

    /**
     * The key is matched by identity among the generated descriptors; a key with none is an
     * IllegalStateException, not a refusal of the module.
     */
    private static String optionName(OptionKey<?> option) {
        for (var descriptor : new WasmOptionsOptionDescriptors()) {
            if (descriptor.getKey() == option) {
                return descriptor.getName();
            }
        }
        throw new IllegalStateException("undescribed option");
    }

    /**
     * The index is checked while still a long, so a large index is reported as unknown instead of
     * wrapping in the int cast.
     */
    private <T> T element(List<T> list, long index, String what) {
        if (index < 0 || index >= list.size()) {
            throw fail("unknown " + what + " " + index);
        }
        return list.get((int) index);
    }

    private void checkRemaining(long length) {
        // Both offset and limit lie within data, so the subtraction can't overflow; the message
        // tells a section from the module by whether limit is data.length.
        if (length < 0 || length > limit - offset) {
            throw fail("unexpected end of " + (limit == data.length ? "module" : "section"));
        }
    }

    private int readByte() {
        checkRemaining(1);
        // Masked to 0..255 because Java bytes are signed.
        return data[offset++] & 0xFF;
    }

    /**
     * Reads a little-endian number of the given number of bytes.
     */
    private long readFixed(int bytes) {
        checkRemaining(bytes);
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (data[offset++] & 0xFFL) << (8 * i);
        }
        return value;
    }

    private long readUnsigned(int bits) {
        return readLEB128(bits, false);
    }

    private long readSigned(int bits) {
        return readLEB128(bits, true);
    }

    /**
     * Reads a LEB128 integer of at most the given number of bits.
     */
    private long readLEB128(int bits, boolean signed) {
        // Each byte adds its low seven bits, least significant first, and its high bit says
        // another byte follows. Example: E5 8E 26 gives 101 + 14·128 + 38·16384 = 624485.
        long result = 0;
        int shift = 0;
        int b;
        do {
            // A 32-bit value fits 5 bytes and a 64-bit value fits 10; one more byte fails here.
            if (shift >= bits) {
                throw fail("integer representation too long");
            }
            b = readByte();
            result |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        // Past the width, the last byte holds only zeros, or for a signed number copies of its sign.
        final int used = bits - (shift - 7);
        if (used < 7) {
            final int rest = (b & 0x7F) >> (signed ? used - 1 : used);
            if (rest != 0 && !(signed && rest == 0x7F >> (used - 1))) {
                throw fail("integer too large");
            }
        }
        // Sign-extends from bit 6 of the last byte: 7F gives 0x7F, then every bit from 7 up is
        // set, which is -1. Java masks shift counts to six bits, so at 64 or more, -1L << shift
        // would set the wrong bits.
        if (signed && shift < 64 && (b & 0x40) != 0) {
            result |= -1L << shift;
        }
        return result;
    }

    /**
     * The string is a LEB128 byte length followed by UTF-8 bytes; this String constructor replaces
     * malformed sequences rather than failing.
     */
    private String readName() {
        final int length = (int) readUnsigned(32);
        checkRemaining(length);
        final String result = new String(data, offset, length, StandardCharsets.UTF_8);
        offset += length;
        return result;
    }

    /**
     * The exception is returned rather than thrown, so callers write throw fail(...) and the
     * compiler sees that branch end.
     */
    private IllegalArgumentException fail(String message) {
        return new IllegalArgumentException("Module " + name + " refused: " + message + ".");
    }
}
