/*
 * Holds an immutable domain record assembled through the nested Builder: callers start with
 * builder(id), set a name, an optional description and an optional database, add environments,
 * then call build(). The private constructor wraps the optional values in Guava Optional. It
 * indexes the environments in an immutable map keyed by their English-lowercased names, so lookups
 * must pass names through comparableEnvironmentKey. A missing or empty name makes build() throw
 * IllegalArgumentException.
 */
package com.zaldarex.server.container.server.domains.alt;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Description can be absent but not null.
 * Database can be absent but not null.
 * 
 * Environments can be an empty map but not null.
 */
public class Domain {
    public final Long id;
    public final String name;
    public final Optional<String> description;
    public final Optional<DatabaseDescriptor> database;
    /**
     * Keys are comparableEnvironmentKey of each environment name. Environment does not override
     * equals, so the builder's set drops only repeated instances; two distinct environments named
     * "Dev" and "dev" give the same key, and build() throws IllegalArgumentException from
     * ImmutableMap.
     */
    public final Map<String, Environment> environments;
    
    /**
     * Locale.ENGLISH keeps the folding independent of the default locale, so "QA-INT" becomes
     * "qa-int" on any machine; null passes through as null.
     */
    public static String comparableEnvironmentKey(String original) {
        return original!=null ? original.toLowerCase(Locale.ENGLISH) : null;
    }

    private Domain(final Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.description = Optional.fromNullable(builder.description);
        this.database = Optional.fromNullable(builder.database);
        ImmutableMap.Builder<String, Environment> b = ImmutableMap.builder();
        for(Environment e : builder.environments) {
            b.put(comparableEnvironmentKey(e.name), e);
        }
        this.environments = b.build();
        Preconditions.checkArgument(this.id!=null, "Missing id");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "Missing name");
    }

    @Override
    public String toString() {
        return MessageFormat.format(
                "Domain[{0} ''{1}'']",
                id,
                name);
    }

    public static Builder builder(final long id) {
        return new Builder(id);
    }

    public static class Builder {
        public final long id;
        private String name;
        private String description;
        private DatabaseDescriptor database;
        private final Set<Environment> environments = new HashSet<>();

        protected Builder(final long id) {
            this.id = id;
        }

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder description(final String description) {
            this.description = description;
            return this;
        }

        public Builder database(final DatabaseDescriptor database) {
            this.database = database;
            return this;
        }

        /**
         * Returns the live set, so callers may add to it directly; changes made after build() do
         * not reach the built domain, because the constructor copies the set into an immutable
         * map.
         */
        public Set<Environment> environments() {
            return this.environments;
        }

        public Builder environments(final Environment ... environments) {
            this.environments.addAll(Arrays.asList(environments));
            return this;
        }

        public Builder environments(final Iterable<? extends Environment> environments) {
            this.environments.addAll(ImmutableList.copyOf(environments));
            return this;
        }
        
        public Domain build() {
            return new Domain(this);
        }
    }

}
