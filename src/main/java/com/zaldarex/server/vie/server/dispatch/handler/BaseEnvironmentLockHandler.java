/*
 * Gives environment lock handlers a shared way to read the current lock state of one environment
 * from the domain service. Subclasses pass in the domain and environment they act on. The helper
 * re-reads both, converts them to client-side details through the factory, and bundles them with
 * any pending unlock request.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;

import net.customware.gwt.dispatch.shared.Result;

public abstract class BaseEnvironmentLockHandler<ActionType extends Action<ResultType>, ResultType extends Result>
        extends BaseHandler<ActionType, ResultType> {

    protected DomainService domainService;
    protected DomainDetailsFactory domainDetailsFactory;

    /**
     * Leaves both services null, so retrieveUpdatedEnvironmentLockStatus can only work once the
     * protected fields have been assigned.
     */
    BaseEnvironmentLockHandler() {

    }

    public BaseEnvironmentLockHandler(final DomainService domainService,
            final DomainDetailsFactory domainDetailsFactory) {
        this.domainService = domainService;
        this.domainDetailsFactory = domainDetailsFactory;
    }

    protected EnvironmentLockDetails retrieveUpdatedEnvironmentLockStatus(final Domain domain,
                                                                          final Environment environment) {
        // The passed domain and environment serve only as keys, so the details returned reflect
        // what the service holds now rather than the caller's copies.
        Domain updatedDomain = domainService.getDomain(domain);
        Environment updatedEnvironment = domainService.getEnvironment(domain, environment);
        DomainDetails domainDetails = domainDetailsFactory.toDomainDetails(updatedDomain);
        EnvironmentDetails environmentDetails = domainDetailsFactory.toEnvironmentDetails(updatedEnvironment);
        // The unlock request is looked up with the caller's original objects, not the refreshed
        // ones.
        EnvironmentUnlockRequest unlockRequest = domainService.getEnvironmentUnlockRequest(domain, environment);
        return new EnvironmentLockDetails(domainDetails, environmentDetails,
                unlockRequest);
    }
}
