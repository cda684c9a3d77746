/*
 * Stand-in for the framework type org.graalvm.options.OptionDescriptor: what describes an option,
 * built with newBuilder(...)...build(), which keeps what it was given.
 */
package org.graalvm.options;

import java.util.Objects;

/**
 * Stub of the option descriptor: the builder stores every value it is given, but the descriptor
 * only lets callers read back the name, key, usage syntax and deprecation flag. The library's
 * descriptor also has getters for the help text, category, stability and deprecation message, so
 * code that reads those compiles only against the library.
 */
public final class OptionDescriptor {

    private final OptionKey<?> key;
    private final String name;
    private final String help;
    private final String usageSyntax;
    private final OptionCategory category;
    private final OptionStability stability;
    private final boolean deprecated;
    private final String deprecationMessage;

    private OptionDescriptor(Builder builder) {
        this.key = builder.key;
        this.name = builder.name;
        this.help = builder.help;
        this.usageSyntax = builder.usageSyntax;
        this.category = builder.category;
        this.stability = builder.stability;
        this.deprecated = builder.deprecated;
        this.deprecationMessage = builder.deprecationMessage;
    }

    public static <T> Builder newBuilder(OptionKey<T> key, String name) {
        return new Builder(Objects.requireNonNull(key), Objects.requireNonNull(name));
    }

    public String getName() {
        return name;
    }

    public OptionKey<?> getKey() {
        return key;
    }

    public String getUsageSyntax() {
        return usageSyntax;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    /**
     * Descriptors built from the same values are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OptionDescriptor)) {
            return false;
        }
        final OptionDescriptor other = (OptionDescriptor) obj;
        return key == other.key && name.equals(other.name) && Objects.equals(help, other.help) && Objects.equals(usageSyntax, other.usageSyntax) && category == other.category &&
                        stability == other.stability && deprecated == other.deprecated && Objects.equals(deprecationMessage, other.deprecationMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, help, usageSyntax, category, stability, deprecated, deprecationMessage);
    }

    public static final class Builder {

        private final OptionKey<?> key;
        private final String name;
        private String help = "";
        private String usageSyntax;
        private OptionCategory category = OptionCategory.INTERNAL;
        private OptionStability stability = OptionStability.EXPERIMENTAL;
        private boolean deprecated;
        private String deprecationMessage = "";

        private Builder(OptionKey<?> key, String name) {
            this.key = key;
            this.name = name;
        }

        public Builder help(String value) {
            this.help = value;
            return this;
        }

        public Builder usageSyntax(String value) {
            this.usageSyntax = value;
            return this;
        }

        public Builder category(OptionCategory value) {
            this.category = value;
            return this;
        }

        public Builder stability(OptionStability value) {
            this.stability = value;
            return this;
        }

        public Builder deprecated(boolean value) {
            this.deprecated = value;
            return this;
        }

        public Builder deprecationMessage(String value) {
            this.deprecationMessage = value;
            return this;
        }

        public OptionDescriptor build() {
            return new OptionDescriptor(this);
        }
    }
}
