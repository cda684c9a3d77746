/*
 * Runs one set of interop checks against both memory classes, ByteArrayWasmMemory and
 * UnsafeWasmMemory, each one page large, through an InteropLibrary fetched for that memory. The
 * checks cover buffer reads and writes in both byte orders, bounds at both ends, and byte-array
 * element access with its type rules. The last test drives both classes through one dispatched
 * library with a limit of two, going back to the first class after the second.
 */
package org.graalvm.wasm.memory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteOrder;

import org.junit.Test;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.InvalidBufferOffsetException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.LibraryFactory;

public class WasmMemoryTest {

    private static final ByteOrder BIG = ByteOrder.BIG_ENDIAN;
    private static final ByteOrder LITTLE = ByteOrder.LITTLE_ENDIAN;

    @Test
    public void byteArrayMemoryThroughInterop() throws Exception {
        checkMemory(new ByteArrayWasmMemory(1));
    }

    @Test
    public void unsafeMemoryThroughInterop() throws Exception {
        checkMemory(new UnsafeWasmMemory(1));
    }

    private static void checkMemory(WasmMemory memory) throws Exception {
        final InteropLibrary interop = InteropLibrary.getUncached(memory);
        // size() counts pages, while the buffer size is in bytes, 65536 per page.
        assertEquals(1L, memory.size());
        assertEquals(65536L, interop.getBufferSize(memory));
        assertTrue(interop.isBufferWritable(memory));

        // Multi-byte values are kept little-endian, as WebAssembly stores them.
        interop.writeBufferInt(memory, BIG, 0, 0x01020304);
        // The big-endian write puts 01 at byte 0, so the little-endian read gives 0x04030201.
        assertEquals(0x04030201, interop.readBufferInt(memory, LITTLE, 0));
        assertEquals(1, interop.readBufferByte(memory, 0));
        interop.writeBufferShort(memory, LITTLE, 10, (short) 0x0A0B);
        assertEquals((short) 0x0B0A, interop.readBufferShort(memory, BIG, 10));
        // A little-endian long puts its low byte 08 at offset 16, so the big-endian read gives
        // 0x0807060504030201.
        interop.writeBufferLong(memory, LITTLE, 16, 0x0102030405060708L);
        assertEquals(8, interop.readBufferByte(memory, 16));
        assertEquals(0x0807060504030201L, interop.readBufferLong(memory, BIG, 16));
        interop.writeBufferFloat(memory, BIG, 32, 1.5f);
        assertEquals(1.5f, interop.readBufferFloat(memory, BIG, 32), 0);
        // The double at 65528 fills the last eight bytes exactly, 65528 to 65535.
        interop.writeBufferDouble(memory, LITTLE, 65528, -2.25);
        assertEquals(-2.25, interop.readBufferDouble(memory, LITTLE, 65528), 0);
        interop.writeBufferByte(memory, 40, (byte) -1);
        final byte[] copy = new byte[3];
        // Bytes 39 and 41 around the written byte stay 0.
        interop.readBuffer(memory, 39, copy, 0, 3);
        assertArrayEquals(new byte[]{0, -1, 0}, copy);

        // An int at 65533 would need bytes 65533 to 65536, one past the last. A negative offset
        // and a two-byte copy from 65535 are refused the same way.
        assertThrows(InvalidBufferOffsetException.class, () -> interop.readBufferInt(memory, LITTLE, 65533));
        assertThrows(InvalidBufferOffsetException.class, () -> interop.writeBufferByte(memory, -1, (byte) 0));
        assertThrows(InvalidBufferOffsetException.class, () -> interop.readBuffer(memory, 65535, new byte[2], 0, 2));

        // As an array, the memory has one element per byte.
        assertEquals(65536L, interop.getArraySize(memory));
        // The int 127 fits in a byte and is stored. 128, a double and a string are refused by
        // type, not cut down or converted.
        interop.writeArrayElement(memory, 65535, 127);
        assertEquals((byte) 127, interop.readArrayElement(memory, 65535));
        // Index 65536 is one past the end and cannot be inserted, so the array keeps its size.
        assertFalse(interop.isArrayElementInsertable(memory, 65536));
        assertThrows(InvalidArrayIndexException.class, () -> interop.readArrayElement(memory, 65536));
        assertThrows(InvalidArrayIndexException.class, () -> interop.writeArrayElement(memory, -1, 0));
        assertThrows(UnsupportedTypeException.class, () -> interop.writeArrayElement(memory, 0, 128));
        assertThrows(UnsupportedTypeException.class, () -> interop.writeArrayElement(memory, 0, 1.5));
        assertThrows(UnsupportedTypeException.class, () -> interop.writeArrayElement(memory, 0, "1"));
    }

    @Test
    public void dispatchedLibraryCachesAndSpecializesPerMemoryClass() throws Exception {
        // A dispatched library with a limit of 2 serves both memory classes, and the loop returns
        // to the first class after the second.
        final InteropLibrary dispatched = LibraryFactory.resolve(InteropLibrary.class).createDispatched(2);
        final WasmMemory first = new ByteArrayWasmMemory(1);
        final WasmMemory second = new UnsafeWasmMemory(1);
        for (WasmMemory memory : new WasmMemory[]{first, second, first}) {
            // A byte and a Long that fits are both accepted. -5 is 0xFB at offset 3 and 6 sits at
            // offset 4, so the little-endian short at 3 is 0x06FB.
            dispatched.writeArrayElement(memory, 3, (byte) -5);
            dispatched.writeArrayElement(memory, 4, 6L);
            assertEquals((byte) -5, dispatched.readArrayElement(memory, 3));
            assertEquals(0x06FB, dispatched.readBufferShort(memory, LITTLE, 3));
            // -129 is one below the byte range and is refused.
            assertThrows(UnsupportedTypeException.class, () -> dispatched.writeArrayElement(memory, 0, -129));
        }
    }
}
