package com.zaldarex.server.container.client.datamodel;

/**
 * Client-side view of an environment of a domain.
 */
public class Environment {
    private final String name;

    public Environment(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
