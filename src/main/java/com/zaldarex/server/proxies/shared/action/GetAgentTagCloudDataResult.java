/*
 * Reply that holds a map from String keys to Integer values, exposed directly as a public field
 * rather than through a getter.
 */
package com.zaldarex.server.proxies.shared.action;

import java.util.Map;

import net.customware.gwt.dispatch.shared.Result;

@SuppressWarnings("serial")
public class GetAgentTagCloudDataResult implements Result {

    /**
     * Stored by reference, so any holder can replace it or change its entries.
     */
    public Map<String, Integer> agentTags;

    GetAgentTagCloudDataResult() {
        // For serialization
    }

    public GetAgentTagCloudDataResult(final Map<String, Integer> agentTags) {
        this.agentTags = agentTags;
    }
}
