/*
 * Takes the proxy id and the requested level from the action and hands both to the agent-page
 * observation service. An empty result is returned only after that call has returned normally.
 */
package com.zaldarex.server.proxies.server.dispatch.handler;

import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.proxies.server.observation.AgentPageProxyObservationService;
import com.zaldarex.server.proxies.shared.action.SetProxySubscriptionLevelAction;
import com.zaldarex.server.proxies.shared.action.SetProxySubscriptionLevelResult;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Sets the observation subscription level for one proxy. Any exception from the service, checked
 * or unchecked, is rethrown wrapped in ServerSideException, and no result is returned in that
 * case.
 */
public class SetProxySubscriptionLevelHandler
        extends BaseHandler<SetProxySubscriptionLevelAction, SetProxySubscriptionLevelResult> {
    private final AgentPageProxyObservationService service;

    public SetProxySubscriptionLevelHandler(final AgentPageProxyObservationService service) {
        this.service = service;
    }

    @Override
    public SetProxySubscriptionLevelResult execute(final SetProxySubscriptionLevelAction action, final ExecutionContext context)
            throws DispatchException {
        ProxyId proxyId = action.getProxyId();
        // The level is forwarded as given; this handler applies no range or validity check of its
        // own.
        int subscriptionLevel = action.getSubscriptionLevel();
        try {
            service.setSubscriptionLevel(proxyId, subscriptionLevel);
        } catch (Exception e) {
            // The service's exception is passed to the wrapper's constructor, so the request ends
            // here and the empty result below is never built.
            throw new ServerSideException(e);
        }
        return new SetProxySubscriptionLevelResult();
    }
}
