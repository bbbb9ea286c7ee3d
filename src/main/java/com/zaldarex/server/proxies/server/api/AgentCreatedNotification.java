/*
 * Wraps one newly created agent or proxy as a JSON message with the fixed type "agents_created"
 * and a content list holding its single AgentResponseBody. Both constructors convert their
 * argument to that body immediately, and the property order puts "type" first.
 */
package com.zaldarex.server.proxies.server.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.collect.ImmutableList;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.vie.server.agent.alt.Agent;

import java.util.Collection;

@JsonPropertyOrder(value = "type")
public class AgentCreatedNotification {

    private final AgentResponseBody created;

    public AgentCreatedNotification(Agent agent) {
        created = new AgentResponseBody(agent);
    }

    public AgentCreatedNotification(ConfiguredProxy proxy) {
         created = new AgentResponseBody(proxy);
    }

    @JsonGetter("type")
    public String getType() {
        return "agents_created";
    }

    @JsonGetter("content")
    @JsonInclude(JsonInclude.Include.ALWAYS)
    public Collection<AgentResponseBody> getContent() {
        // The list always holds exactly one element.
        return ImmutableList.of(created);
    }
}
