/*
 * Turns domains read from a DomainService into builder-made Domain values, each with nested
 * Environment values. readDomain looks a domain up by id and findDomainByName looks it up by name.
 * Both return null when the service finds nothing; otherwise they hand the datamodel domain to the
 * private build. That build copies the plain fields, converts each environment through the static
 * build, and adds a database descriptor only when overrides are in use. The static build calls the
 * service again for a pending unlock request, so converting one domain can take several service
 * calls.
 */
package com.zaldarex.server.vie.server.ext;

import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.alt.DatabaseDescriptor;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;

public class DomainReadService {
    private final DomainService service;

    public DomainReadService(final DomainService service) {
        this.service = service;
    }

    public Domain readDomain(final Long domainId) {
        final com.zaldarex.server.container.server.datamodel.Domain domain = service.getDomainById(domainId);
        if (domain == null) {
            return null;
        }
        return build(domain);
    }

    public Domain findDomainByName(final String name) {
        final com.zaldarex.server.container.server.datamodel.Domain domain = service.getDomain(name);
        if (domain != null) {
            return build(domain);
        }
        return null;
    }

    private Domain build(final com.zaldarex.server.container.server.datamodel.Domain src) {
        final Domain.Builder domain = Domain.builder(src.getId());
        domain.name(src.getName());
        domain.description(src.getDescription());
        // Each environment goes through the static build below, which queries the service once for
        // every locked environment.
        for (final Environment env : src.getEnvironments()) {
            domain.environments(build(service, src, env));
        }
        // Without overrides no descriptor is set, so the Domain keeps whatever database value its
        // builder defaults to.
        if (src.isUsingDatabaseOverrides()) {
            final DatabaseDescriptor.Builder database = DatabaseDescriptor.builder();
            database.driver(src.getDatabaseDriverClass());
            database.url(src.getDatabaseUrl());
            database.user(src.getDatabaseUsername());
            // The password is passed in the encrypted form the datamodel returns; nothing here
            // decrypts it.
            database.password(src.getEncryptedDatabasePassword());
            domain.database(database.build());
        }
        return domain.build();
    }

    public static com.zaldarex.server.container.server.domains.alt.Environment build(
            final DomainService service,
            final com.zaldarex.server.container.server.datamodel.Domain domain,
            final Environment src) {
        final com.zaldarex.server.container.server.domains.alt.Environment.Builder environment = com.zaldarex.server.container.server.domains.alt.Environment
                .builder();
        environment.domainId(domain.getId());
        environment.name(src.getName());
        environment.description(src.getDescription());
        // Lock details and unlock-request details are filled only for a locked environment, and an
        // unlocked one gets only its last unlocker, so the two groups never appear together.
        if (src.isLocked()) {
            environment.lockedAt(src.getLockedAt());
            environment.lockedBy(src.getLockedBy());
            environment.lockReason(src.getLockReason());
            environment.expectedLockDuration(src.getExpectedLockDuration());
            // A null request means no unlock is pending, and the four unlock fields stay unset.
            final EnvironmentUnlockRequest request = service.getEnvironmentUnlockRequest(domain, src);
            if (request != null) {
                environment.unlockAt(request.unlockRequestTime);
                environment.unlockAutoApprovedAt(request.unlockRequestAutoApproveTime);
                environment.unlockBy(request.user);
                environment.unlockReason(request.unlockReason);
            }
        } else {
            environment.lastUnlockedBy(src.getLastUnlockedBy());
        }
        // Tag overrides are copied whether or not the environment is locked.
        environment.tags(src.getTagOverrides());
        return environment.build();
    }
}
