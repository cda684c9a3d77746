/*
 * Checks how the language is wired up outside an engine. It covers the provider found through
 * ServiceLoader, its registration and the language it creates, and the WasmExample command line
 * run into a captured PrintStream. It also covers the option descriptors' names, order, defaults
 * and policies, and the file detector that names a MIME type by file name or first bytes. Example
 * runs take the module path first and options as wasm.Name=value after it. The temporary folder
 * rule gives the detector test files that are deleted after each test.
 */
package org.graalvm.wasm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.graalvm.options.OptionDescriptor;
import org.graalvm.options.OptionDescriptors;
import org.graalvm.polyglot.SandboxPolicy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.oracle.truffle.api.TruffleFile;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.TruffleOptionDescriptors;
import com.oracle.truffle.api.provider.TruffleLanguageProvider;

public class WasmLanguageTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void providerFoundThroughServiceLoaderStartsTheLanguage() {
        final List<TruffleLanguageProvider> providers = new ArrayList<>();
        // Exactly one provider must be registered, so any second provider on the class path
        // changes this count.
        ServiceLoader.load(TruffleLanguageProvider.class).forEach(providers::add);
        assertEquals(1, providers.size());
        final WasmLanguageProvider provider = (WasmLanguageProvider) providers.get(0);
        final TruffleLanguage.Registration registration = provider.getClass().getAnnotation(TruffleLanguage.Registration.class);
        assertEquals("wasm", registration.id());
        assertEquals("WebAssembly", registration.name());
        assertEquals("application/wasm", registration.defaultMimeType());

        // create() returns an instance of the class the provider names, which can then build a
        // context from an empty option map and give its scope.
        final Object language = provider.create();
        assertEquals(provider.getLanguageClassName(), language.getClass().getName());
        final WasmContext context = ((WasmLanguage) language).createContext(new TruffleLanguage.Env(Map.of()));
        assertTrue(((WasmLanguage) language).getScope(context) instanceof WasmScope);

        // The provider declares no internal resources, so asking for any id, here libs, is
        // refused.
        assertTrue(provider.getInternalResourceIds().isEmpty());
        assertThrows(IllegalArgumentException.class, () -> provider.createInternalResource("libs"));
    }

    @Test
    public void exampleEvaluatesTheSampleModule() throws Exception {
        // The output's first line names the language and MIME type, and exported memories and
        // vectors are shown as byte counts followed by bytes in hex.
        final String output = runExample("examples/sample.wasm", "wasm.UseUnsafeMemory=true");
        assertTrue(output, output.startsWith("Language wasm (WebAssembly), MIME type application/wasm"));
        assertTrue(output, output.contains("Module sample.wasm:"));
        assertTrue(output, output.contains("memory = 65536 bytes: 48 65 6c 6c 6f"));
        assertTrue(output, output.contains("answer = 42"));
        assertTrue(output, output.contains("lanes = 16 bytes: 01 02 03"));
    }

    @Test
    public void exampleRefusesUnknownOptionsBadValuesAndOtherFiles() throws Exception {
        // Option names are matched exactly, so the lower-case simd is unknown, and the whole
        // message is checked.
        assertEquals("Unknown option wasm.simd=true: options are given as wasm.Name=value.",
                        assertThrows(IllegalArgumentException.class, () -> runExample("examples/sample.wasm", "wasm.simd=true")).getMessage());
        // Known names with values the option cannot parse, and a file that is not a module, are
        // refused too.
        assertThrows(IllegalArgumentException.class, () -> runExample("examples/sample.wasm", "wasm.SIMD=yes"));
        assertThrows(IllegalArgumentException.class, () -> runExample("examples/sample.wasm", "wasm.AsyncParsingStackSize=big"));
        assertThrows(IllegalArgumentException.class, () -> runExample("pom.xml"));
        // The deprecated option is still accepted, with a warning in the output.
        assertTrue(runExample("examples/sample.wasm", "wasm.StoreConstantsPolicy=ALL").contains("wasm.StoreConstantsPolicy is deprecated"));
    }

    private static String runExample(String... args) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        WasmExample.run(args, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        // Decoded as UTF-8, the charset the PrintStream was given.
        return bytes.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void optionDescriptorsAreListedInOrderAndLookedUpByExactName() {
        // Every descriptor must be found by its own name and report TRUSTED as its sandbox policy,
        // and only wasm.StoreConstantsPolicy may be deprecated.
        final OptionDescriptors descriptors = new WasmLanguage().getOptionDescriptors();
        final List<String> names = new ArrayList<>();
        for (OptionDescriptor descriptor : descriptors) {
            names.add(descriptor.getName());
            assertEquals(descriptor, descriptors.get(descriptor.getName()));
            assertEquals(SandboxPolicy.TRUSTED, ((TruffleOptionDescriptors) descriptors).getSandboxPolicy(descriptor.getName()));
            assertEquals(descriptor.getName().equals("wasm.StoreConstantsPolicy"), descriptor.isDeprecated());
            final String syntax = descriptor.getUsageSyntax();
            // For boolean options the usage syntax lists the default first, so true|false means a
            // default of true.
            if (syntax.equals("true|false") || syntax.equals("false|true")) {
                assertEquals(descriptor.getName(), syntax.startsWith("true"), descriptor.getKey().getDefaultValue());
            }
        }
        // Eighteen options, listed in name order.
        assertEquals(18, names.size());
        final List<String> sorted = new ArrayList<>(names);
        sorted.sort(null);
        assertEquals(sorted, names);
        assertEquals(WasmOptions.ConstantsStorePolicy.NONE, descriptors.get("wasm.StoreConstantsPolicy").getKey().getDefaultValue());
        // Lookup is exact: neither another case nor the name without the wasm. prefix is found.
        assertNull(descriptors.get("wasm.simd"));
        assertNull(descriptors.get("SIMD"));
    }

    @Test
    public void detectorNamesWasmFilesByNameOrContent() throws Exception {
        // The detector is the first one the provider creates.
        final WasmFileDetector detector = (WasmFileDetector) new WasmLanguageProvider().createFileTypeDetectors().get(0);
        // A .wasm name is enough, even though the file does not exist.
        assertEquals("application/wasm", detector.findMimeType(new TruffleFile(folder.getRoot().toPath().resolve("absent.wasm"))));
        final Path binary = folder.newFile("module.bin").toPath();
        // A file with another name is recognised by the eight header bytes.
        Files.write(binary, new byte[]{0x00, 0x61, 0x73, 0x6D, 0x01, 0x00, 0x00, 0x00});
        assertEquals("application/wasm", detector.findMimeType(new TruffleFile(binary)));
        final Path text = folder.newFile("notes.txt").toPath();
        // Three bytes of text match neither the name nor the header, so the detector answers null,
        // meaning it does not know. It names no encoding for the binary either.
        Files.writeString(text, "asm");
        assertNull(detector.findMimeType(new TruffleFile(text)));
        assertNull(detector.findEncoding(new TruffleFile(binary)));
    }
}
