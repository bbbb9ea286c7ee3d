/*
 * Wraps one removed agent or proxy as a JSON message whose type is "agents_deleted" and whose
 * content is a one-element collection holding its AgentResponseBody, built at construction.
 */
package com.zaldarex.server.proxies.server.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.vie.server.agent.alt.Agent;

import java.util.Collection;

public class AgentDeletedNotification {

    private final AgentResponseBody agent;

    public AgentDeletedNotification(Agent agent) {
        this.agent = new AgentResponseBody(agent);
    }

    public AgentDeletedNotification(ConfiguredProxy proxy) {
        agent = new AgentResponseBody(proxy);
    }

    @JsonGetter("type")
    public String getType() {
        return "agents_deleted";
    }

    @JsonGetter("content")
    @JsonInclude(JsonInclude.Include.ALWAYS)
    public Collection<AgentResponseBody> getContent() {
        // A one-element set serializes as a JSON array, just like the list used for creation.
        return ImmutableSet.of(agent);
    }
}
