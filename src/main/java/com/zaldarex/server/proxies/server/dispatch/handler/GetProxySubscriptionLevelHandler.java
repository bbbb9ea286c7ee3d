/*
 * Reads the proxy id from the action, asks the agent-page observation service for that id's level
 * and wraps the integer in a new result, with no state kept between calls.
 */
package com.zaldarex.server.proxies.server.dispatch.handler;

import com.zaldarex.server.proxies.server.observation.AgentPageProxyObservationService;
import com.zaldarex.server.proxies.shared.action.GetProxySubscriptionLevelAction;
import com.zaldarex.server.proxies.shared.action.GetProxySubscriptionLevelResult;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Reports the observation subscription level the agent page holds for one proxy, as returned by
 * the observation service.
 */
public class GetProxySubscriptionLevelHandler
        extends BaseHandler<GetProxySubscriptionLevelAction, GetProxySubscriptionLevelResult> {
    /**
     * The handler's only state; it is set once by the constructor and never reassigned.
     */
    private final AgentPageProxyObservationService service;

    public GetProxySubscriptionLevelHandler(final AgentPageProxyObservationService service) {
        this.service = service;
    }

    @Override
    public GetProxySubscriptionLevelResult execute(final GetProxySubscriptionLevelAction action, final ExecutionContext context)
            throws DispatchException {
        ProxyId proxyId = action.getProxyId();
        // The level is returned unchanged and nothing is caught here, so range, unknown ids and
        // service failures are all left to the service.
        int level = service.getSubscriptionLevel(proxyId);
        return new GetProxySubscriptionLevelResult(level);
    }
}
