/*
 * Serves a request for one proxy's observation data by reading from the observation service and
 * returning it as a single result. The proxy id from the action is passed to the service's
 * statistics, resources and subscription-level calls in that order, and the three answers are
 * packed together.
 */
package com.zaldarex.server.proxies.server.dispatch.handler;

import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.proxies.server.observation.AgentPageProxyObservationService;
import com.zaldarex.server.proxies.shared.action.GetProxyObservationDataAction;
import com.zaldarex.server.proxies.shared.action.GetProxyObservationDataResult;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.server.proxies.shared.datamodel.ProxyObservationStatisticsMatrix;
import com.zaldarex.server.proxies.shared.datamodel.ProxyObservedResourcesMatrix;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetProxyObservationDataHandler extends BaseHandler<GetProxyObservationDataAction, GetProxyObservationDataResult> {
    private final AgentPageProxyObservationService service;

    public GetProxyObservationDataHandler(final AgentPageProxyObservationService service) {
        this.service = service;
    }

    @SuppressWarnings("PMD.AvoidCatchingGenericException")
    @Override
    public GetProxyObservationDataResult execute(final GetProxyObservationDataAction action, final ExecutionContext context)
    throws DispatchException {
        // Statistics, resources and subscription level are read by three separate calls for the
        // same id.
        final ProxyId proxyId = action.getProxyId();
        try {
            final ProxyObservationStatisticsMatrix statsMatrix = service.getStatistics(proxyId);
            final ProxyObservedResourcesMatrix resourcesMatrix = service.getResources(proxyId);
            final int level = service.getSubscriptionLevel(proxyId);
            // The result is built only after all three reads succeed.
            return new GetProxyObservationDataResult(statsMatrix, resourcesMatrix, level);
        } catch (Exception e) {
            // Any exception from the three calls, checked or unchecked, is rethrown as
            // ServerSideException, so callers see one exception type and never get a partial
            // result.
            throw new ServerSideException(e);
        }
    }
}
