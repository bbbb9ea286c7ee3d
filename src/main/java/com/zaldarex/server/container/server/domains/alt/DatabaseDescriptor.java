/*
 * Immutable holder of database connection settings, filled through a fluent Builder whose setters
 * each return the builder; build hands the builder to a private constructor that copies its four
 * fields.
 */
package com.zaldarex.server.container.server.domains.alt;

/**
 * The results database of a domain or project: JDBC driver class, URL, user and (encrypted)
 * password. Immutable; made with {@link #builder()}.
 */
public class DatabaseDescriptor {
    public final String driver;
    public final String url;
    public final String user;
    public final String password;

    /**
     * Fields are copied once, so later changes to the builder never alter a built descriptor;
     * unset fields stay null.
     */
    private DatabaseDescriptor(final Builder builder) {
        this.driver = builder.driver;
        this.url = builder.url;
        this.user = builder.user;
        this.password = builder.password;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String driver;
        private String url;
        private String user;
        private String password;

        /**
         * Protected, so outside this package a builder comes only from builder() or a subclass.
         */
        protected Builder() {
        }

        public Builder driver(final String driver) {
            this.driver = driver;
            return this;
        }

        public Builder url(final String url) {
            this.url = url;
            return this;
        }

        public Builder user(final String user) {
            this.user = user;
            return this;
        }

        public Builder password(final String password) {
            this.password = password;
            return this;
        }

        /**
         * May be called again; each call yields a separate descriptor from the builder's current
         * values.
         */
        public DatabaseDescriptor build() {
            return new DatabaseDescriptor(this);
        }
    }
}
