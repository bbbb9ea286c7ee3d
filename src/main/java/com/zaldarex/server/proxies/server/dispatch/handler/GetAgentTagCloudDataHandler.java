/*
 * Answers a tag cloud request for one domain. It reads a multiset of agent tags for the domain ID
 * in the action and flattens it into a map from each tag to its count, which the result carries to
 * the client.
 */
package com.zaldarex.server.proxies.server.dispatch.handler;

import com.google.common.collect.Multiset;
import com.zaldarex.server.proxies.shared.action.GetAgentTagCloudDataAction;
import com.zaldarex.server.proxies.shared.action.GetAgentTagCloudDataResult;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;

import java.util.HashMap;
import java.util.Map;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Responsible for servicing requests for the tag cloud, which is a custom data structure in the code and a list of strings
 * and weights after serialising.
 */
public class GetAgentTagCloudDataHandler extends BaseHandler<GetAgentTagCloudDataAction, GetAgentTagCloudDataResult> {

    private final AgentReadService agentService;

    public GetAgentTagCloudDataHandler(final AgentReadService agentService) {
        this.agentService = agentService;
    }

    @Override
    public GetAgentTagCloudDataResult execute(final GetAgentTagCloudDataAction action, final ExecutionContext context)
    throws DispatchException {
        final Map<String, Integer> agentTags = new HashMap<>();
        // The raw id field of the action's domain ID is what gets passed; the multiset's count per
        // tag becomes the weight in the cloud.
        final Multiset<String> tagData = agentService.readAgentTagCloud(action.getDomainId().id);
        // entrySet yields each distinct tag once with its total count, so put never overwrites.
        // Example: tags a, a and b give {a=2, b=1}. An empty multiset gives an empty map.
        for (final Multiset.Entry<String> tag : tagData.entrySet()) {
            agentTags.put(tag.getElement(), tag.getCount());
        }
        return new GetAgentTagCloudDataResult(agentTags);
    }
}
