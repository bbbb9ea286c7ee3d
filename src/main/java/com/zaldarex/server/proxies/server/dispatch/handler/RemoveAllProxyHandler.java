/*
 * Handles the remove-all-proxies action by asking the agent management service to remove its lost
 * agents, then returns an empty result. Neither the action nor the context is read, so the request
 * carries no selection; the service decides which agents count as lost.
 */
package com.zaldarex.server.proxies.server.dispatch.handler;

import com.zaldarex.server.proxies.shared.action.RemoveAllProxiesAction;
import com.zaldarex.server.proxies.shared.action.RemoveAllProxiesResult;
import com.zaldarex.server.vie.server.agent.alt.AgentManagementService;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class RemoveAllProxyHandler extends BaseHandler<RemoveAllProxiesAction, RemoveAllProxiesResult> {
    private final AgentManagementService agentService;

    public RemoveAllProxyHandler(final AgentManagementService agentService) {
        this.agentService = agentService;
    }

    @Override
    public RemoveAllProxiesResult execute(final RemoveAllProxiesAction action, final ExecutionContext context)
            throws DispatchException {
        this.agentService.removeLostAgents();

        return new RemoveAllProxiesResult();
    }
}
