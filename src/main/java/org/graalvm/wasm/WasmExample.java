/*
 * Runs one module as a host would: it loads the provider, creates the language and a context from
 * command-line options, checks the file with the provider's type detectors, then parses the module
 * and calls it with that context. Afterwards it walks the language's scope through InteropLibrary,
 * printing each module's export names and values. Bad input surfaces as IllegalArgumentException
 * or IOException, which main turns into a message and exit status 1.
 */
package org.graalvm.wasm;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import com.oracle.truffle.api.TruffleFile;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.TruffleLanguage.ParsingRequest;
import com.oracle.truffle.api.TruffleLanguage.Registration;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.provider.TruffleLanguageProvider;
import com.oracle.truffle.api.source.Source;

import org.graalvm.options.OptionDescriptor;
import org.graalvm.options.OptionDescriptors;
import org.graalvm.options.OptionKey;

/**
 * An example host, doing the host's part and no more: it finds the language through its
 * provider, starts it with the options given, evaluates one module file and prints the top
 * scope's modules and their exports.
 *
 * Usage: WasmExample FILE [wasm.Name=value ...]
 */
public final class WasmExample {

    private WasmExample() {
    }

    /**
     * Exit status 2 means no arguments and 1 means a refused module, a bad option or an unreadable
     * file; any other exception propagates.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: WasmExample FILE [wasm.Name=value ...]");
            System.exit(2);
        }
        try {
            run(args, System.out);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        } catch (IOException e) {
            // A NoSuchFileException gets a fixed wording instead of its message.
            System.err.println("Can't read " + args[0] + ": " + (e instanceof NoSuchFileException ? "no such file" : e.getMessage()) + ".");
            System.exit(1);
        }
    }

    static void run(String[] args, PrintStream out) throws Exception {
        // The provider's methods are the engine's to call; this host lives in the language's
        // package, so it calls them through the language's own provider class.
        final WasmLanguageProvider provider = (WasmLanguageProvider) ServiceLoader.load(TruffleLanguageProvider.class).stream().filter(
                        p -> p.type().isAnnotationPresent(Registration.class) && "wasm".equals(p.type().getAnnotation(Registration.class).id())).findFirst().orElseThrow().get();
        final Registration registration = provider.getClass().getAnnotation(Registration.class);
        out.println("Language " + registration.id() + " (" + registration.name() + "), MIME type " + registration.defaultMimeType());

        final WasmLanguage language = (WasmLanguage) provider.create();
        final OptionDescriptors descriptors = language.getOptionDescriptors();
        final Map<OptionKey<?>, Object> options = new HashMap<>();
        // The arguments after the file are options, split at the first '='; an argument without
        // '=' or with an unknown name is refused.
        for (int i = 1; i < args.length; i++) {
            final int equals = args[i].indexOf('=');
            final OptionDescriptor descriptor = equals < 0 ? null : descriptors.get(args[i].substring(0, equals));
            if (descriptor == null) {
                throw new IllegalArgumentException("Unknown option " + args[i] + ": options are given as wasm.Name=value.");
            }
            if (descriptor.isDeprecated()) {
                out.println("Warning: the option " + descriptor.getName() + " is deprecated.");
            }
            options.put(descriptor.getKey(), convert(descriptor, args[i].substring(equals + 1)));
        }
        // The context receives the options when it is created, so every option must be converted
        // first.
        final WasmContext context = language.createContext(new TruffleLanguage.Env(options));

        final Path path = Path.of(args[0]);
        final TruffleFile file = new TruffleFile(path);
        String mimeType = null;
        // The first detector that names a type decides, and later detectors are not asked.
        for (Object detector : provider.createFileTypeDetectors()) {
            if (mimeType == null) {
                mimeType = ((TruffleFile.FileTypeDetector) detector).findMimeType(file);
            }
        }
        // If every detector answers null, mimeType stays null and the file is refused as well.
        if (!registration.defaultMimeType().equals(mimeType)) {
            throw new IllegalArgumentException(path + " is not a WebAssembly file.");
        }
        out.println(path + ": " + mimeType);
        // Parsing yields a call target, which is called with the context to evaluate the module.
        language.parse(new ParsingRequest(new Source(file.getName(), Files.readAllBytes(path)))).call(context);

        final InteropLibrary interop = InteropLibrary.getUncached();
        final Object scope = language.getScope(context);
        // getMembers gives an array-like object read by index: first the scope's module names,
        // then each module's export names.
        final Object modules = interop.getMembers(scope, false);
        for (long i = 0; i < interop.getArraySize(modules); i++) {
            final String moduleName = (String) interop.readArrayElement(modules, i);
            final Object module = interop.readMember(scope, moduleName);
            out.println("Module " + moduleName + ":");
            final Object exports = interop.getMembers(module, false);
            for (long j = 0; j < interop.getArraySize(exports); j++) {
                final String exportName = (String) interop.readArrayElement(exports, j);
                out.println("  " + exportName + " = " + describe(interop, interop.readMember(module, exportName)));
            }
        }
    }

    /**
     * Converts an option's text to the type of its key's default.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(OptionDescriptor descriptor, String text) {
        final Object defaultValue = descriptor.getKey().getDefaultValue();
        try {
            if (defaultValue instanceof Boolean) {
                // Boolean.valueOf would read any other text as false, so only true and false are
                // accepted.
                if (!text.equals("true") && !text.equals("false")) {
                    throw new IllegalArgumentException();
                }
                return Boolean.valueOf(text);
            } else if (defaultValue instanceof Integer) {
                return Integer.valueOf(text);
            } else if (defaultValue instanceof Enum) {
                return Enum.valueOf((Class) ((Enum<?>) defaultValue).getDeclaringClass(), text);
            }
            return text;
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid value " + text + " for the option " + descriptor.getName() + ".");
        }
    }

    /**
     * A buffer (a memory or a v128 value) by its size and first bytes, any other value by its
     * display string.
     */
    private static String describe(InteropLibrary interop, Object value) throws Exception {
        if (!interop.hasBufferElements(value)) {
            return String.valueOf(interop.toDisplayString(value, false));
        }
        // At most 16 bytes are shown; %02x prints a byte as unsigned, so -1 prints ff.
        final long size = interop.getBufferSize(value);
        final StringBuilder text = new StringBuilder(size + " bytes:");
        for (long i = 0; i < Math.min(size, 16); i++) {
            text.append(String.format(" %02x", interop.readBufferByte(value, i)));
        }
        return text.toString();
    }
}
