/*
 * Builds the JSON message sent to clients when an agent or proxy changes. Each constructor wraps
 * its source in a different AgentResponseBody subtype, and Jackson then writes it as a "type" of
 * "agents_updated" and a "content" list holding that one body.
 */
package com.zaldarex.server.proxies.server.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.collect.ImmutableList;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;

import java.util.Collection;

public class AgentUpdatedNotification {

    /**
     * Holds the single body, built once at construction from either an agent or a proxy.
     */
    private final AgentResponseBody agent;

    public AgentUpdatedNotification(Agent agent, DomainReadService domainReadService, ProjectReadService projectReadService) {
        this.agent = new ExecutorResponseBody(agent, domainReadService, projectReadService);
    }

    public AgentUpdatedNotification(ConfiguredProxy proxy) {
        this.agent = new InterceptResponseBody(proxy);
    }

    @JsonGetter("type")
    public String getType() {
        return "agents_updated";
    }

    /**
     * The content is a list even though it always holds exactly one body, matching a list-shaped
     * message format; ALWAYS keeps the property in the output whatever the inclusion settings
     * elsewhere.
     */
    @JsonGetter("content")
    @JsonInclude(JsonInclude.Include.ALWAYS)
    public Collection<AgentResponseBody> getContent() {
        return ImmutableList.of(agent);
    }

}
