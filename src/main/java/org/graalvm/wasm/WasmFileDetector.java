package org.graalvm.wasm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import com.oracle.truffle.api.TruffleFile;

/**
 * Names a WebAssembly file by its name or by its content, before any context exists.
 */
public final class WasmFileDetector implements TruffleFile.FileTypeDetector {

    static final String WASM_MIME_TYPE = "application/wasm";
    static final byte[] MAGIC = {0x00, 0x61, 0x73, 0x6D};

    /**
     * A file named *.wasm, or one that starts with the magic bytes of a binary module, is
     * WebAssembly; for any other file the answer is null.
     */
    @Override
    public String findMimeType(TruffleFile file) throws IOException {
        final String name = file.getName();
        // The name alone decides, without opening the file.
        if (name != null && name.endsWith(".wasm")) {
            return WASM_MIME_TYPE;
        }
        try (InputStream in = file.newInputStream()) {
            // A file shorter than the magic bytes gives a shorter array, which never equals MAGIC,
            // so the answer is null.
            return Arrays.equals(in.readNBytes(MAGIC.length), MAGIC) ? WASM_MIME_TYPE : null;
        }
    }

    /**
     * Modules are binary, so they have no encoding.
     */
    @Override
    public Charset findEncoding(TruffleFile file) {
        return null;
    }
}
