package com.zaldarex.server.vie.client.datamodel;

/**
 * One custom JVM option entered for a dedicated stub engine.
 */
public class EngineConfigurationJvmOption {

    private String value = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
