/*
 * Stand-in for the framework type com.oracle.truffle.api.TruffleLanguage: the base of a language,
 * its registration and the environment of a context. There is no engine; the host makes the
 * environment and the parsing request itself.
 */
package com.oracle.truffle.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

import org.graalvm.options.OptionDescriptors;
import org.graalvm.options.OptionKey;
import org.graalvm.options.OptionValues;

import com.oracle.truffle.api.source.Source;

public abstract class TruffleLanguage<C> {

    protected TruffleLanguage() {
    }

    /**
     * Read by the host from the language's provider.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Registration {
        /**
         * Every attribute must be given here; in Truffle most have defaults.
         */
        String id();

        String name();

        boolean interactive();

        ContextPolicy contextPolicy();

        String website();

        String defaultMimeType();

        String[] byteMimeTypes();
    }

    /**
     * Only SHARED exists here; Truffle also has EXCLUSIVE and REUSE.
     */
    public enum ContextPolicy {
        SHARED
    }

    protected abstract C createContext(Env env);

    protected abstract OptionDescriptors getOptionDescriptors();

    protected abstract CallTarget parse(ParsingRequest request) throws Exception;

    protected abstract Object getScope(C context);

    /**
     * What a context is made with: the option values the host gave it.
     */
    public static final class Env {

        private final Map<OptionKey<?>, Object> options;

        public Env(Map<OptionKey<?>, Object> options) {
            this.options = Map.copyOf(options);
        }

        /**
         * An option's value is the one the host gave, or else the key's default.
         */
        public OptionValues getOptions() {
            return new OptionValues() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> T get(OptionKey<T> key) {
                    return options.containsKey(key) ? (T) options.get(key) : key.getDefaultValue();
                }
            };
        }
    }

    public static final class ParsingRequest {

        private final Source source;

        public ParsingRequest(Source source) {
            this.source = source;
        }

        public Source getSource() {
            return source;
        }
    }
}
