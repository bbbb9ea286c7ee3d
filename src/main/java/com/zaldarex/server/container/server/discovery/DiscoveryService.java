package com.zaldarex.server.container.server.discovery;

import java.util.List;

/**
 * The services this server offers and the base URI they sit under.
 */
public interface DiscoveryService {

    List<ServiceDefinition> getServices();

    /** The server's base URL, without a trailing slash. */
    String getBaseURI();
}
