package com.zaldarex.server.container.server.capability;

import com.zaldarex.server.container.shared.capability.CapabilityContext;
import com.zaldarex.server.container.shared.capability.MutableCapability;

import java.util.Map;

/**
* Capability factory for the server, possibly including metadata.
*/
public interface ServerCapabilityFactory
{
    /**
     * Get children, given the context which also provides the user.
     * @param context The capability context
     * @return The children
     */
    Map<String, MutableCapability> getCapabilities (final CapabilityContext context);
}
