/*
 * Pairs an optional agent id with a required host; construction throws IllegalArgumentException
 * when the host is null or empty.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

public class AgentOverride {

    public final Optional<String> agentId;
    public final String host;

    public AgentOverride(final String agentId, final String host) {
        this.agentId = Optional.fromNullable(agentId);
        this.host = host;
        Preconditions.checkArgument(!Strings.isNullOrEmpty(host), "Host is required");
    }

}
