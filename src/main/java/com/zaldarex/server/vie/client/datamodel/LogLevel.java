/*
 * Config parameter keyed "Log level" that supplies no default value and returns null instead.
 */
package com.zaldarex.server.vie.client.datamodel;

public class LogLevel implements ConfigParameter {

    @Override
    public String getKey() {
        return "Log level";
    }

    @Override
    public String getDefaultValue() {
        return null;
    }
}
