/*
 * Answers a client's poll for environment locks. Under a lock on the domain service, it walks each
 * domain returned for the action and skips domains where the caller lacks module-view permission.
 * In the rest, it reports each environment that is locked by the requesting user or matches the
 * requested lock id, together with any pending unlock request. Matched entries are struck from the
 * client's cached set. What is left is checked against the domains, and entries whose domain or
 * environment can no longer be found come back flagged as deleted. The reply also carries the
 * server clock and the auto-approve interval.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.server.util.TimestampService;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetailsId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.vie.shared.action.GetEnvironmentLockDetailsAction;
import com.zaldarex.server.vie.shared.action.GetEnvironmentLockDetailsResult;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetEnvironmentLockDetailsHandler extends BaseHandler<GetEnvironmentLockDetailsAction, GetEnvironmentLockDetailsResult> {
    private final DomainService domainService;
    private final PermissionsServiceFactory permissionsServiceFactory;
    private final TimestampService timestampService;
    private final DomainDetailsFactory domainDetailsFactory;
    /**
     * Passed through unchanged into every result; nothing else in this handler reads it.
     */
    private final long autoApproveInterval;

    public GetEnvironmentLockDetailsHandler(final DomainService domainService,
                                            final PermissionsServiceFactory permissionsServiceFactory,
                                            final ContextService contextService,
                                            final TimestampService timestampService,
                                            final DomainDetailsFactory domainDetailsFactory,
                                            final long autoApproveInterval) {
        this.domainService = domainService;
        this.timestampService = timestampService;
        this.domainDetailsFactory = domainDetailsFactory;
        this.permissionsServiceFactory = permissionsServiceFactory;
        this.autoApproveInterval = autoApproveInterval;
    }

    @Override
    public GetEnvironmentLockDetailsResult execute(final GetEnvironmentLockDetailsAction action, final ExecutionContext context) throws DispatchException {
        // Live entries are added first, in scan order, and deleted entries follow them.
        List<EnvironmentLockDetails> lockedEnvironments = new LinkedList<EnvironmentLockDetails>();

        // The set of locked environments the client currently knows about
        Set<EnvironmentLockDetails> clientCacheLockedEnvs = action.currentlyLockedEnvironments;
        // A missing client set is treated as empty, so the deleted-entry pass afterwards adds
        // nothing.
        if (clientCacheLockedEnvs == null)
            clientCacheLockedEnvs = new HashSet<EnvironmentLockDetails>();

        // Must synchronise to allow the environments to be read atomically. Callers will need to synchronise on the domain service when updating environments.
        synchronized (domainService) {
            // Scan through the locked environments to reconcile them with the domains and decorate the lock entries with display information
            for (Domain domain : domainService.getDomains(action)) {
                // Permissions are checked per domain, using the caller's token scoped to that
                // domain's id, so one caller can see locks in some domains and not in others.
                SecurityContext domainSecurityContext = new SecurityContext(action.getSecurityToken(), new DomainId(domain.getId()));
                PermissionsService permissionService = permissionsServiceFactory.getPermissionService(domainSecurityContext);

                if(permissionService.isPermissioned(Permission.VIE_MODULE_VIEW)) {
                    for (Environment environment : domainService.getEnvironments(domain)) {
                        DomainDetails domainDetails = domainDetailsFactory.toDomainDetails(domain);
                        EnvironmentDetails environmentDetails = domainDetailsFactory.toEnvironmentDetails(environment);
                        EnvironmentLockDetailsId dashboardId = new EnvironmentLockDetailsId(domainDetails, environmentDetails);
                        // Only the action side is null-guarded. With no user, or with a user named
                        // x against an environment whose lockedBy is y or null, this is false, and
                        // only an exact id match can still include the environment.
                        boolean userMatches = action.user != null && action.user.getName().equals(environment.getLockedBy());

                        // The match relies on EnvironmentLockDetailsId equality, built from the
                        // converted domain and environment details.
                        if (userMatches || dashboardId.equals(action.environmentLockDetailsId)) {
                            // The unlock request is fetched while the domain service lock is still
                            // held, so it reflects the same state as the environment just read.
                            EnvironmentUnlockRequest unlockRequest = domainService.getEnvironmentUnlockRequest(domain, environment);
                            lockedEnvironments.add(new EnvironmentLockDetails(domainDetails, environmentDetails, unlockRequest));
                            // Remove this entry from the clientCache set since it is active
                            clientCacheLockedEnvs.remove(dashboardId);
                        }
                    }
                }
            }
        }

        // Any remaining client entries whose environment no longer exists are marked as deleted
        for (EnvironmentLockDetails unlocatedLock : clientCacheLockedEnvs) {
            // A null result means the domain itself is gone, and control falls through to the
            // deleted case.
            Domain domain = domainService.getDomainById(unlocatedLock.domain.id);
            if (domain != null) {
                Environment environmentPreviouslyLocked = domainService.getEnvironment(domain, unlocatedLock.environment.name);

                // The environment still exists, so it is not reported as deleted
                if (environmentPreviouslyLocked != null) {
                    // An environment that still exists but was not matched above is left out of
                    // the reply entirely, neither live nor deleted. An example is a lock the user
                    // has since released.
                    continue;
                }
            }

            // Flag the lock as deleted so the client knows the environment is gone
            EnvironmentLockDetails deletedLock = new EnvironmentLockDetails(unlocatedLock.domain, unlocatedLock.environment, unlocatedLock.request);
            deletedLock.deleted = true;
            lockedEnvironments.add(deletedLock);
        }

        // Server time is stamped once, after both passes.
        return new GetEnvironmentLockDetailsResult(lockedEnvironments, timestampService.currentTimeMillis(), autoApproveInterval);
    }

    @Override
    public Permission getRequiredPermission() {
        // This handler-level permission differs from the per-domain VIE_MODULE_VIEW check inside
        // execute.
        return Permission.RTCP_VIEW;
    }


}
