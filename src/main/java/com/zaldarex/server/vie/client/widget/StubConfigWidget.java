package com.zaldarex.server.vie.client.widget;

/**
 * A widget showing the configuration held by a StubConfigDataProvider.
 */
public interface StubConfigWidget {
}
