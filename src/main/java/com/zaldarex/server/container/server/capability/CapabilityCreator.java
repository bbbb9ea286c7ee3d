/*
 * Creates capabilities for providers: plain static ones, or dynamic ones whose children come from
 * a server factory evaluated per context. It also looks up those children for a given context.
 */
package com.zaldarex.server.container.server.capability;

import com.zaldarex.server.container.shared.capability.CapabilityContext;
import com.zaldarex.server.container.shared.capability.MutableCapability;

import java.util.Map;

/**
 * Capability creator used by capability providers.
 */
public interface CapabilityCreator
{
    public Map<String, MutableCapability> getChildren(final CapabilityContext context);

    MutableCapability makeCapability ();

    MutableCapability makeCapability (ServerCapabilityFactory factory, boolean caching);
}
