/*
 * Builds the JSON notice sent when a proxy rule is deleted. It has the same shape as the creation
 * notice, and only the type tag differs. The rule is converted through the read services at
 * construction, and serialization later emits a type and a single-entry content array.
 */
package com.zaldarex.server.proxies.server.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.collect.ImmutableList;
import com.zaldarex.server.proxies.ProxyRule;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.stub.StubReadService;

import java.util.Collection;

public class InterceptRuleDeletedNotification {
    private final InterceptRuleResponseBody rule;

    public InterceptRuleDeletedNotification( final ProxyRule agent, final DomainReadService domainReadService,
                                             final AgentReadService agentService,
                                             final StubReadService stubReadService,
                                             final ProjectReadService projectService ) {
        // The conversion happens eagerly, so a failure inside InterceptRuleResponseBody surfaces
        // when the notice is constructed, not during serialization.
        rule = new InterceptRuleResponseBody( agent, domainReadService, agentService, stubReadService, projectService );
    }

    public @JsonGetter("type") String getType() {
        // Fixed tag that distinguishes this message from rules_created.
        return "rules_deleted"; //$NON-NLS-1$
    }

    public @JsonGetter("content") @JsonInclude(JsonInclude.Include.ALWAYS) Collection< InterceptRuleResponseBody > getContent() {
        // Returns a fresh immutable one-element list on each call; the list never holds null
        // because the field is always assigned a new body.
        return ImmutableList.of( rule );
    }
}
