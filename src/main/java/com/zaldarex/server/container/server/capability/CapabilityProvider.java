package com.zaldarex.server.container.server.capability;

import com.zaldarex.server.container.shared.capability.MutableCapability;

import java.util.Map;

/**
 * Provider of capabilities, from a server side perspective.
 */
public interface CapabilityProvider
{
    /**
     * Get the capabilities provided by this provider.
     * @param service The capability creator to use
     * @return The provided capabilities.
     */
    Map<String, MutableCapability> getCapabilities (CapabilityCreator service);
}
