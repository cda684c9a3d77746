package org.graalvm.wasm;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import org.graalvm.wasm.api.Vector128;

/**
 * The meta object of a WebAssembly value type. Its instances are the values of that type as the
 * program holds them: i32 as Integer, i64 as Long, f32 as Float, f64 as Double, v128 as Vector128.
 */
@ExportLibrary(InteropLibrary.class)
public class WasmType implements TruffleObject {

    /**
     * The constructor is private, so these five are the only types and can be compared by
     * identity.
     */
    public static final WasmType I32_TYPE = new WasmType("i32", Integer.class);
    public static final WasmType I64_TYPE = new WasmType("i64", Long.class);
    public static final WasmType F32_TYPE = new WasmType("f32", Float.class);
    public static final WasmType F64_TYPE = new WasmType("f64", Double.class);
    public static final WasmType V128_TYPE = new WasmType("v128", Vector128.class);

    private final String name;
    private final Class<?> valueClass;

    private WasmType(String name, Class<?> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    @ExportMessage
    boolean hasLanguage() {
        return true;
    }

    @ExportMessage
    Class<? extends TruffleLanguage<?>> getLanguage() {
        return WasmLanguage.class;
    }

    @ExportMessage
    boolean isMetaObject() {
        return true;
    }

    /**
     * Serves both getMetaQualifiedName and getMetaSimpleName.
     */
    @ExportMessage
    Object getName() {
        return name;
    }

    @ExportMessage
    Object toDisplayString(@SuppressWarnings("unused") boolean allowSideEffects) {
        return name;
    }

    @ExportMessage
    boolean isMetaInstance(Object instance) {
        // Matches the exact boxed class: a Short or Byte is no i32 instance, and a Long is i64
        // even when its value fits in an int.
        return valueClass.isInstance(instance);
    }
}
