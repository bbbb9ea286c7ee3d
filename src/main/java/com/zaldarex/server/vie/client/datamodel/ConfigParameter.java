package com.zaldarex.server.vie.client.datamodel;

/**
 * A parameter whose value is set in a configuration table row.
 */
public interface ConfigParameter {

    String getKey();

    String getDefaultValue();
}
