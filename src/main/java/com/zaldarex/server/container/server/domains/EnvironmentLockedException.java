/*
 * Unchecked exception for an environment locked by another user. The no-argument constructor uses
 * a fixed English message. The other constructors resolve the environment name, domain name and
 * lock holder and pass them to the private constructor, which builds the message from an NLS
 * resource entry.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

public class EnvironmentLockedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EnvironmentLockedException() {
        super("The environment has been locked by another user");
    }

    public EnvironmentLockedException(final DomainReference domainReference, final EnvironmentDetails environmentDetails) {
        this(environmentDetails.name, domainReference.name, getLockedBy(environmentDetails));
    }

    public EnvironmentLockedException(final Domain domain, final Environment environment) {
        this(environment.getName(), domain.getName(), environment.getLockedBy());
    }

    private EnvironmentLockedException(final String environmentName, final String domainName, final String lockedBy) {
        super(NLSResources.getInstance().get("EnvironmentLockedException_environmentLocked", environmentName, domainName, lockedBy));
    }

    /**
     * This method is static because it is called in the argument list of this(...), where no
     * instance exists yet. Details without a lock raise IllegalArgumentException instead of the
     * locked exception.
     */
    public static String getLockedBy(final EnvironmentDetails environmentDetails) {
        if (environmentDetails.lock != null) {
            return environmentDetails.lock.lockedBy;
        }
        throw new IllegalArgumentException("EnvironmentLockedException must be passed a locked environment");
    }
}
