/*
 * Keys an environment lock by the domain's id and the environment's name. Both are read out of the
 * DomainDetails and EnvironmentDetails at construction, so reassigning those objects' fields
 * afterwards does not change the key. Hashing and equality compare both parts, with null matching
 * null.
 */
package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Identifies the lock of one environment by domain id and environment name.
 */
public class EnvironmentLockDetailsId implements LogicalIdentifier<EnvironmentLockDetails>, IsSerializable {

    public Long domainId;
    public String environmentName;

    EnvironmentLockDetailsId() {
        //GWT serialisation
    }

    public EnvironmentLockDetailsId(final DomainDetails domain, final EnvironmentDetails environment) {
        // Both arguments must be non-null, because their fields are read directly.
        this.domainId = domain.id;
        this.environmentName = environment.name;
    }

    @Override
    public int hashCode() {
        // A null domain id or name contributes 0 instead of throwing.
        return 31 * (domainId == null ? 0 : domainId.hashCode()) + (environmentName == null ? 0 : environmentName.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof EnvironmentLockDetailsId)) {
            return false;
        }
        final EnvironmentLockDetailsId other = (EnvironmentLockDetailsId) obj;
        return (domainId == null ? other.domainId == null : domainId.equals(other.domainId))
                && (environmentName == null ? other.environmentName == null : environmentName.equals(other.environmentName));
    }
}
