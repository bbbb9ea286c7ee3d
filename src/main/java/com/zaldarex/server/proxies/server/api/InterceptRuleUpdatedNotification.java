/*
 * Builds a JSON message announcing an updated intercept rule. The constructor converts one
 * ProxyRule into a response body using the read services. Jackson then writes a fixed "type" of
 * "rules_updated" and a "content" array holding that single body.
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

public class InterceptRuleUpdatedNotification {

  private final InterceptRuleResponseBody rule;

  public InterceptRuleUpdatedNotification(ProxyRule agent, DomainReadService domainReadService, AgentReadService agentService, 
      StubReadService stubReadService, ProjectReadService projectService) {
    // The parameter named agent is the rule itself, and all four services are passed through
    // unchanged.
    rule = new InterceptRuleResponseBody(agent, domainReadService, agentService, stubReadService, projectService);
  }

  @JsonGetter("type")
  public String getType() {
    return "rules_updated";
  }

  @JsonGetter("content")
  @JsonInclude(JsonInclude.Include.ALWAYS)
  public Collection<InterceptRuleResponseBody> getContent() {
    // Wraps the single body in a one-element immutable list, so content always serializes as a
    // JSON array.
    return ImmutableList.of(rule);
  }
}
