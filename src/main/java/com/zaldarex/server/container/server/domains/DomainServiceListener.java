package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;

public interface DomainServiceListener {

    /**
     * Called when an environment is added to a specified domain. The supplied arguments represent server-side objects,
     * so don't pass them back to the client.
     *
     * @param domain      the server-side domain that the environment was added to.
     * @param environment the server-side environment that was added.
     */
    void environmentAdded(Domain domain, Environment environment);


    /**
     * Called when an environment is deleted from a domain. The supplied arguments represent server-side objects, so
     * don't pass them back to the client.
     *
     * @param domain      the server-side domain that the environment was deleted from.
     * @param environment the server-side environment that was deleted.
     */
    void environmentDeleted(Domain domain, Environment environment);


    /**
     * Called when a domain is added to the repository. The supplied arguments represent server-side objects, so don't
     * pass them back to the client.
     *
     * @param domain the server-side domain that was added.
     */
    void domainAdded(Domain domain);


    /**
     * Called when a domain is deleted. The supplied arguments represent server-side objects, so don't pass them back to
     * the client.
     *
     * @param domain the server-side domain that was deleted.
     */
    void domainDeleted(Domain domain);

    /**
     * Called when an environment's lock is changed.
     *
     * @param domain      the server-side domain.
     * @param environment the envirionment whose lock status changed.
     */
    void onLockChanged(final Domain domain, final Environment environment);


    /**
     * Returns if the domain is being used.
     *
     * @param domain the domain to check if it is in use.
     * @return a non-null {@link DomainInUseResponse} if the domain is in use, the response detailing what about the
     * domain is in use; if the domain is not in use, then null is returned.
     */
    DomainInUseResponse isDomainInUse(Domain domain);

    /**
     * List of operations will be tracked and each one of them should return monitor object that reflects its operation
     * readiness status.
     *
     * @param environmentId id of an environment that is about to be deleted.
     * @return {@link DeletionReadinessMonitor} object if the
     *         {@link DeletionReadinessMonitor#isReady()} method returns false on at least one of them.
     * @throws EnvironmentCannotBeDeletedException the error for the {@link DomainService} to be able to inform user if
     *                                             the environment could not be deleted.
     */
    DeletionReadinessMonitor prepareEnvironmentForDeletion(EnvironmentId environmentId);

    interface DeletionReadinessMonitor {

        DeletionReadinessMonitor ALWAYS_READY = new DeletionReadinessMonitor() {
            @Override
            public boolean isReady() {
                return true;
            }
        };

        /**
         * Returns true if the object being monitored has finished any requested operation and is ready for deletion.
         *
         * @return true if the object being monitored has finished any requested operation and is ready for deletion.
         */
        boolean isReady();
    }

}
