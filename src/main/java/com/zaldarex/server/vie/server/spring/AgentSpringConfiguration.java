/*
 * Declares Spring beans for agent capacity and agent reads. Spring resolves each method parameter
 * from the context, so both services receive the same InMemoryAgentStore bean. The capacity
 * service is additionally wired to the DomainService bean.
 */
package com.zaldarex.server.vie.server.spring;

import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.vie.server.agent.alt.AgentCapacityService;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.agent.alt.InMemoryAgentStore;

import org.springframework.context.annotation.Bean;

public class AgentSpringConfiguration {
    @Bean
    public AgentCapacityService agentCapacityService(final InMemoryAgentStore agentStore,
                                                     final DomainService domainService) {
        return new AgentCapacityService(agentStore, domainService, null);
    }

    @Bean
    public AgentReadService agentReadService(final InMemoryAgentStore agentStore) {
        return new AgentReadService(agentStore);
    }
}
