/*
 * Immutable description of an operation belonging to a component, built through a Builder. The id
 * is fixed when the builder is created, either supplied or a random UUID; component id, name and
 * database flag are set afterwards, and build then validates the result.
 */
package com.zaldarex.server.vie.server;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.UUID;

/**
 * An operation associated with a particular {@link Component} by a {@link Project}.
 */
public class Operation {

    public final String componentId;

    public final String id;

    public final String name;

    public final boolean isDatabase;

    private Operation(final Builder builder) {
        id = builder.id;
        componentId = builder.componentId;
        name = builder.name;
        isDatabase = builder.isDatabase;

        // Validation runs after the fields are copied; a null or empty id, component id or name
        // throws IllegalArgumentException, so no Operation exists without all three. isDatabase
        // stays false if database is never called.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "Id must be provided");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(componentId), "Component id must be provided");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "Name must be provided");
    }

    @Override
    public String toString() {
        return String.format("Operation[{%s %s]", id, name);
    }

    // ------------------------------------------------------------------------

    public static Builder builder(final String id) {
        return new Builder(id);
    }

    /**
     * Each call generates a new random UUID string as the id.
     */
    public static Builder builder() {
        return new Builder(UUID.randomUUID().toString());
    }

    /**
     * A builder to construct operations.
     */
    public static class Builder {

        public final String id;
        private String componentId;
        private String name;
        private boolean isDatabase;

        protected Builder(final String id) {
            this.id = id;
        }

        public Builder componentId(final String componentId) {
            this.componentId = componentId;
            return this;
        }

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder database(final boolean database) {
            isDatabase = database;
            return this;
        }

        public Operation build() {
            return new Operation(this);
        }
    }
}
