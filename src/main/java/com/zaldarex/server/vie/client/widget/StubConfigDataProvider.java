package com.zaldarex.server.vie.client.widget;

/**
 * Supplies stub configuration data to the display widgets added to it.
 */
public interface StubConfigDataProvider {
    void addDisplay(StubConfigWidget display);
}
