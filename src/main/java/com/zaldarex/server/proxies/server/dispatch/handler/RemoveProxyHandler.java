/*
 * Handles the removal of a single proxy by passing the id of the action's proxy to the agent
 * management service's removeLostAgent, then returns an empty result. The action must carry a
 * proxy, because its id is read without a null check.
 */
package com.zaldarex.server.proxies.server.dispatch.handler;

import com.zaldarex.server.proxies.shared.action.RemoveProxyAction;
import com.zaldarex.server.proxies.shared.action.RemoveProxyResult;
import com.zaldarex.server.vie.server.agent.alt.AgentManagementService;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class RemoveProxyHandler extends BaseHandler<RemoveProxyAction, RemoveProxyResult> {
    private final AgentManagementService agentService;

    public RemoveProxyHandler(final AgentManagementService agentService) {
        this.agentService = agentService;
    }

    @Override
    public RemoveProxyResult execute(final RemoveProxyAction action, final ExecutionContext context) throws DispatchException {
        this.agentService.removeLostAgent(action.getProxy().getId());

        return new RemoveProxyResult();
    }
}
