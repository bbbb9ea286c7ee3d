/*
 * Provides one shared, fixed response that reports a domain as in use because agents remain in it.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.container.server.domains.usage.AbstractDomainInUseResponse;

/**
 * Domain which contains agents cannot be deleted.
 */
public class AgentUsingDomainResponse extends AbstractDomainInUseResponse {

    /**
     * This is the only instance, because the constructor is private.
     */
    public static final AgentUsingDomainResponse INSTANCE =
            new AgentUsingDomainResponse();

    private AgentUsingDomainResponse() {
        super(true, "This domain contains one or more agents.");
    }

}
