/*
 * Handles a request to unlock an environment and returns the environment's details as they stand
 * afterwards. The domain and environment in the action are first turned into server-side objects.
 * The unlock request is then passed to the domain service with the given reason. In both outcomes,
 * a new request recorded or one already pending, the environment is read again and converted back
 * to details. When a request was already pending, that existing request is returned alongside the
 * details.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.EnvironmentAlreadyHasUnlockRequestException;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.shared.action.RequestEnvironmentUnlockAction;
import com.zaldarex.server.vie.shared.action.RequestEnvironmentUnlockResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class RequestEnvironmentUnlockHandler
        extends BaseHandler<RequestEnvironmentUnlockAction, RequestEnvironmentUnlockResult> {
    private final DomainService domainService;
    private final DomainDetailsFactory domainDetailsFactory;

    public RequestEnvironmentUnlockHandler(final DomainService domainService,
            final DomainDetailsFactory domainDetailsFactory) {
        this.domainService = domainService;
        this.domainDetailsFactory = domainDetailsFactory;
    }

    @Override
    public RequestEnvironmentUnlockResult execute(final RequestEnvironmentUnlockAction action,
            final ExecutionContext context) throws DispatchException {
        // The domain must be resolved first, because turning the environment into a server object
        // needs the resolved domain.
        Domain domain = domainDetailsFactory.toRealDomain(action.domain);
        Environment environment = domainDetailsFactory.toRealEnvironment(domain, action.environment);

        try {
            domainService.requestEnvironmentUnlock(domain, environment, action.unlockReason);
            // The environment is read again rather than reusing the one above, so the result shows
            // whatever the unlock request changed.
            Environment updatedEnvironment = domainService.getEnvironment(domain, environment);
            EnvironmentDetails updatedEnvironmentDetails = domainDetailsFactory
                    .toEnvironmentDetails(updatedEnvironment);
            return new RequestEnvironmentUnlockResult(updatedEnvironmentDetails);

        } catch (EnvironmentAlreadyHasUnlockRequestException e) {
            // An unlock request that is already pending is not reported as an error. The client
            // gets the current environment plus the request already on record, through the
            // two-argument result constructor.
            Environment updatedEnvironment = domainService.getEnvironment(domain, environment);
            EnvironmentDetails updatedEnvironmentDetails = domainDetailsFactory
                    .toEnvironmentDetails(updatedEnvironment);
            return new RequestEnvironmentUnlockResult(updatedEnvironmentDetails, e.getExistingRequest());
        }
    }

}
