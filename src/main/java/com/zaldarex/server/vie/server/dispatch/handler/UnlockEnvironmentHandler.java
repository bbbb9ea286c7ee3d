/*
 * Releases the current user's exclusive lock on an environment and reports the lock state that
 * results. The client-side domain and environment are first resolved to server objects through the
 * details factory, and then the domain service releases the lock. The lock status is read
 * afterwards through the base class, so the reply reflects whatever holds after the attempt.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.EnvironmentLockedException;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.vie.shared.action.UnlockEnvironmentAction;
import com.zaldarex.server.vie.shared.action.UnlockEnvironmentResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Handler for releasing the lock on an active environment.
 */
public class UnlockEnvironmentHandler
        extends BaseEnvironmentLockHandler<UnlockEnvironmentAction, UnlockEnvironmentResult> {
    UnlockEnvironmentHandler() {
    }

    public UnlockEnvironmentHandler(final DomainService domainService,
            final DomainDetailsFactory domainDetailsFactory) {
        super(domainService, domainDetailsFactory);
    }

    @Override
    public UnlockEnvironmentResult execute(final UnlockEnvironmentAction action, final ExecutionContext context)
            throws DispatchException {
        Domain domain = domainDetailsFactory.toRealDomain(action.domain);
        Environment environment = domainDetailsFactory.toRealEnvironment(domain, action.environment);

        // An EnvironmentLockedException from the release is swallowed. Execute still returns
        // normally, and the returned details show the lock as it currently stands instead of
        // raising an error.
        try {
            domainService.releaseExclusiveLockForCurrentUser(domain, environment);
        } catch (EnvironmentLockedException e) {
            // do nothing - fall through to returning the current lock status
        }

        EnvironmentLockDetails requestReference = retrieveUpdatedEnvironmentLockStatus(domain, environment);
        return new UnlockEnvironmentResult(requestReference);
    }
}
