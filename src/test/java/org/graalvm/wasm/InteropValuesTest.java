/*
 * Exercises the interop behaviour of small value types through the uncached InteropLibrary.
 * Sequence acts as a fixed-size writable array, ByteArrayBuffer as both a byte array and a buffer,
 * and Vector128 as a read-only 16-byte buffer. WasmType constants act as meta objects, and the
 * debug display values as arrays, scopes and constants. Each test builds its values directly,
 * without a context, and checks values, byte orders and the exception thrown at each boundary. The
 * last test covers TableKind's byte round trip and WasmUtil.prepend.
 */
package org.graalvm.wasm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.graalvm.wasm.api.ByteArrayBuffer;
import org.graalvm.wasm.api.Sequence;
import org.graalvm.wasm.api.TableKind;
import org.graalvm.wasm.api.Vector128;
import org.graalvm.wasm.debugging.representation.DebugArrayDisplayValue;
import org.graalvm.wasm.debugging.representation.DebugConstantDisplayValue;
import org.graalvm.wasm.debugging.representation.DebugObjectDisplayValue;
import org.junit.Test;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.InvalidBufferOffsetException;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;

public class InteropValuesTest {

    private static final InteropLibrary INTEROP = InteropLibrary.getUncached();

    @Test
    public void sequenceIsAModifiableArrayOfFixedSize() throws Exception {
        // Writes change elements, but index 2 is neither readable nor insertable, so the size
        // stays 2.
        final Sequence<String> sequence = new Sequence<>(new ArrayList<>(List.of("a", "b")));
        assertTrue(INTEROP.hasArrayElements(sequence));
        assertEquals(2L, INTEROP.getArraySize(sequence));
        INTEROP.writeArrayElement(sequence, 1, "c");
        assertEquals("c", INTEROP.readArrayElement(sequence, 1));
        assertFalse(INTEROP.isArrayElementInsertable(sequence, 2));
        assertThrows(InvalidArrayIndexException.class, () -> INTEROP.readArrayElement(sequence, 2));
        // Negative indices are refused as well.
        assertThrows(InvalidArrayIndexException.class, () -> INTEROP.writeArrayElement(sequence, -1, "d"));
    }

    @Test
    public void byteArrayBufferIsAnArrayAndABuffer() throws Exception {
        final byte[] data = {1, 2, 3, 4, 5, 6, 7, 8};
        final ByteArrayBuffer buffer = new ByteArrayBuffer(data);
        // A short of -128 fits in a byte, so the write is taken. 200 does not fit and is refused
        // rather than cut down.
        INTEROP.writeArrayElement(buffer, 0, (short) -128);
        assertEquals((byte) -128, INTEROP.readArrayElement(buffer, 0));
        assertThrows(UnsupportedTypeException.class, () -> INTEROP.writeArrayElement(buffer, 0, 200));
        assertThrows(InvalidArrayIndexException.class, () -> INTEROP.readArrayElement(buffer, 8));

        assertEquals(8L, INTEROP.getBufferSize(buffer));
        // Byte 0 is now 0x80. Big-endian at offset 1 reads bytes 2, 3 as 0x0203. The little-endian
        // int at 1 reads 2, 3, 4, 5 as 0x05040302, and the long at 0 ends in the 0x80 written
        // above.
        assertEquals(0x0203, INTEROP.readBufferShort(buffer, ByteOrder.BIG_ENDIAN, 1));
        assertEquals(0x05040302, INTEROP.readBufferInt(buffer, ByteOrder.LITTLE_ENDIAN, 1));
        assertEquals(0x0807060504030280L, INTEROP.readBufferLong(buffer, ByteOrder.LITTLE_ENDIAN, 0));
        final byte[] copy = new byte[2];
        INTEROP.readBuffer(buffer, 6, copy, 0, 2);
        assertArrayEquals(new byte[]{7, 8}, copy);
        // A double at offset 1 would need bytes 1 to 8 of an 8-byte buffer, and a 2-byte copy from
        // 7 would reach byte 8, so both are refused.
        assertThrows(InvalidBufferOffsetException.class, () -> INTEROP.readBufferDouble(buffer, ByteOrder.BIG_ENDIAN, 1));
        assertThrows(InvalidBufferOffsetException.class, () -> INTEROP.readBuffer(buffer, 7, copy, 0, 2));
    }

    @Test
    public void vector128IsAReadOnlyBuffer() throws Exception {
        final byte[] bytes = new byte[16];
        // Bytes 0x3F 0x80 at offset 4, read big-endian as a float, give 0x3F800000 = 1.0f. Read
        // little-endian as a short they give 0x803F, which is masked to compare without its sign.
        bytes[4] = 0x3F;
        bytes[5] = (byte) 0x80;
        final Vector128 vector = new Vector128(bytes);
        assertTrue(INTEROP.hasBufferElements(vector));
        assertEquals(16L, INTEROP.getBufferSize(vector));
        assertEquals(1.0f, INTEROP.readBufferFloat(vector, ByteOrder.BIG_ENDIAN, 4), 0);
        assertEquals(0x803F, INTEROP.readBufferShort(vector, ByteOrder.LITTLE_ENDIAN, 4) & 0xFFFF);
        // The vector does not answer the writability query: the query throws instead of returning
        // false.
        assertThrows(UnsupportedMessageException.class, () -> INTEROP.isBufferWritable(vector));
        // A long at offset 9 would need bytes 9 to 16 of a 16-byte buffer.
        assertThrows(InvalidBufferOffsetException.class, () -> INTEROP.readBufferLong(vector, ByteOrder.BIG_ENDIAN, 9));
    }

    @Test
    public void wasmTypesAreMetaObjectsOfTheirValues() throws Exception {
        // The qualified name, simple name and display string are all the type's text form.
        assertTrue(INTEROP.isMetaObject(WasmType.I64_TYPE));
        assertEquals("i64", INTEROP.getMetaQualifiedName(WasmType.I64_TYPE));
        assertEquals("i64", INTEROP.getMetaSimpleName(WasmType.I64_TYPE));
        assertEquals("i64", INTEROP.toDisplayString(WasmType.I64_TYPE, false));
        assertEquals(WasmLanguage.class, INTEROP.getLanguage(WasmType.I64_TYPE));
        // Instances are matched by Java box type: a Long is an i64 and an Integer is not, a
        // Vector128 is a v128, and a Double is not an f32.
        assertTrue(INTEROP.isMetaInstance(WasmType.I64_TYPE, 1L));
        assertFalse(INTEROP.isMetaInstance(WasmType.I64_TYPE, 1));
        assertTrue(INTEROP.isMetaInstance(WasmType.V128_TYPE, new Vector128(new byte[16])));
        assertFalse(INTEROP.isMetaInstance(WasmType.F32_TYPE, 1.0));
    }

    @Test
    public void debugDisplayValuesShowArraysObjectsAndConstants() throws Exception {
        // The display string is the label given to the constructor, not the elements.
        final DebugArrayDisplayValue array = new DebugArrayDisplayValue("locals", List.of(DebugConstantDisplayValue.UNDEFINED, 7));
        assertEquals("locals", INTEROP.toDisplayString(array, false));
        assertEquals(2L, INTEROP.getArraySize(array));
        assertEquals("undefined", INTEROP.toDisplayString(INTEROP.readArrayElement(array, 0), false));
        assertThrows(InvalidArrayIndexException.class, () -> INTEROP.readArrayElement(array, 2));

        // A LinkedHashMap keeps insertion order, and the member list follows it, so items is
        // member 1.
        final Map<String, Object> members = new LinkedHashMap<>();
        members.put("x", 1);
        members.put("items", array);
        final DebugObjectDisplayValue object = new DebugObjectDisplayValue("point", members);
        // An object display value is a scope of the language, like the module scope.
        assertTrue(INTEROP.isScope(object));
        assertEquals(WasmLanguage.class, INTEROP.getLanguage(object));
        assertEquals("point", INTEROP.toDisplayString(object, false));
        assertEquals("items", INTEROP.readArrayElement(INTEROP.getMembers(object, false), 1));
        assertEquals(array, INTEROP.readMember(object, "items"));
        assertThrows(UnknownIdentifierException.class, () -> INTEROP.readMember(object, "y"));

        assertEquals("unsupported", INTEROP.toDisplayString(DebugConstantDisplayValue.UNSUPPORTED, false));
        // An anonymous subclass displays the text passed to the constructor.
        assertEquals("custom", INTEROP.toDisplayString(new DebugConstantDisplayValue("custom") {
        }, false));
    }

    @Test
    public void tableKindsAndPrepend() {
        for (TableKind kind : TableKind.values()) {
            // Each kind's byte value maps back to its name.
            assertEquals(kind.name(), TableKind.toString(kind.byteValue()));
        }
        // A byte that matches no kind gives the empty string rather than an error.
        assertEquals("", TableKind.toString((byte) 0x7F));
        // prepend returns an array one longer, with the element first. On an empty array it gives
        // just that element.
        assertArrayEquals(new String[]{"a", "b", "c"}, WasmUtil.prepend(new String[]{"b", "c"}, "a"));
        assertArrayEquals(new String[]{"a"}, WasmUtil.prepend(new String[0], "a"));
    }
}
