/*
 * Withdraws a pending unlock request on an environment and returns the environment's lock status
 * afterwards. The domain and environment come from the action's details, the request is removed
 * through the domain service, and the status is then re-read by the inherited
 * retrieveUpdatedEnvironmentLockStatus.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.vie.shared.action.RemoveEnvironmentUnlockRequestAction;
import com.zaldarex.server.vie.shared.action.RemoveEnvironmentUnlockRequestResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class RemoveEnvironmentUnlockRequestHandler
        extends
        BaseEnvironmentLockHandler<RemoveEnvironmentUnlockRequestAction, RemoveEnvironmentUnlockRequestResult> {

    public RemoveEnvironmentUnlockRequestHandler(DomainService domainService,
            DomainDetailsFactory domainDetailsFactory) {
        // The base class holds both services; the domainService and domainDetailsFactory used in
        // execute come from it.
        super(domainService, domainDetailsFactory);
    }

    @Override
    public RemoveEnvironmentUnlockRequestResult execute(RemoveEnvironmentUnlockRequestAction action,
            ExecutionContext context) throws DispatchException {
        Domain domain = domainDetailsFactory.toRealDomain(action.domain);
        Environment environment = domainDetailsFactory.toRealEnvironment(domain, action.environment);

        domainService.removeEnvironmentUnlockRequest(domain, environment);

        // Must run after the removal; reading the status first would return it with the request
        // still present.
        EnvironmentLockDetails dashboardLockDetails = retrieveUpdatedEnvironmentLockStatus(domain, environment);
        return new RemoveEnvironmentUnlockRequestResult(dashboardLockDetails);
    }
}
