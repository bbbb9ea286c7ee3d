package com.zaldarex.server.vie.client.datamodel;

/**
 * Told when a value of the stub configuration changes.
 */
public interface StubConfigValueChangeListener {

    void valueChanged();
}
