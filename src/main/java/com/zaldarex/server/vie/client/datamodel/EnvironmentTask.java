package com.zaldarex.server.vie.client.datamodel;

/**
 * A task run in the environment when a stub starts.
 */
public class EnvironmentTask {

    private final String name;
    private final String description;

    public EnvironmentTask(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
