/*
 * Stand-in for the framework type com.oracle.truffle.api.TruffleFile: a file of the host's file
 * system, which the host makes from a path, and the detectors that name a file's MIME type.
 */
package com.oracle.truffle.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

public final class TruffleFile {

    private final Path path;

    /**
     * Public here; Truffle hands out files only through the language environment.
     */
    public TruffleFile(Path path) {
        this.path = path;
    }

    /**
     * The last element of the path, or null for a path that has none.
     */
    public String getName() {
        final Path name = path.getFileName();
        return name == null ? null : name.toString();
    }

    public InputStream newInputStream() throws IOException {
        return Files.newInputStream(path);
    }

    /**
     * Names the MIME type and the encoding of files; a null answer means that the detector does
     * not know.
     */
    public interface FileTypeDetector {

        String findMimeType(TruffleFile file) throws IOException;

        Charset findEncoding(TruffleFile file) throws IOException;
    }
}
