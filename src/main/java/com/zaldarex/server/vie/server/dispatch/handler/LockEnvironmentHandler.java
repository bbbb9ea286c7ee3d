/*
 * Takes an exclusive lock on an environment for the calling user and reports whether it succeeded,
 * along with the environment's details. execute maps the client's domain and environment details
 * to server objects, rejects a request with no lock details, then asks the domain service for the
 * lock with the requested duration and reason.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.EnvironmentLockedException;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.shared.action.LockEnvironmentAction;
import com.zaldarex.server.vie.shared.action.LockEnvironmentResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class LockEnvironmentHandler extends BaseHandler<LockEnvironmentAction, LockEnvironmentResult> {

    DomainService domainService;
    DomainDetailsFactory domainDetailsFactory;

    public LockEnvironmentHandler(DomainService domainService, DomainDetailsFactory domainDetailsFactory) {
        this.domainService = domainService;
        this.domainDetailsFactory = domainDetailsFactory;
    }

    @Override
    public LockEnvironmentResult execute(LockEnvironmentAction action, ExecutionContext context) throws DispatchException {
        Domain domain = domainDetailsFactory.toRealDomain(action.domain);
        Environment environment = domainDetailsFactory.toRealEnvironment(domain, action.environment);
        EnvironmentLock lock = action.lock;

        if (lock == null) {
            // A missing lock object is the only input rejected here; it is checked before any lock
            // attempt is made.
            throw new ServerSideException("No lock details provided");
        }

        try {
            domainService.getExclusiveLockForCurrentUser(domain, environment, lock.expectedLockDuration, lock.lockReason);
        } catch (EnvironmentLockedException e) {
            // A lock held elsewhere is not treated as an error: the result reports false with
            // details built from the environment object mapped at the start.
            EnvironmentDetails environmentDetails = domainDetailsFactory.toEnvironmentDetails(environment);
            return new LockEnvironmentResult(false, environmentDetails);
        }

        // Re-reads the environment after a successful lock so the returned details include the new
        // lock, instead of reusing the object mapped before locking.
        environment = domainService.getEnvironment(domain, environment);
        EnvironmentDetails environmentDetails = domainDetailsFactory.toEnvironmentDetails(environment);
        return new LockEnvironmentResult(true, environmentDetails);
    }
}
