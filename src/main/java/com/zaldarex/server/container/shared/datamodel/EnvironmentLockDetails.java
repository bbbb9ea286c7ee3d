package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A locked environment with its domain and the pending unlock request (null for none).
 */
public class EnvironmentLockDetails implements IsSerializable {

    public DomainDetails domain;
    public EnvironmentDetails environment;
    public EnvironmentUnlockRequest request;

    /**
     * Set when the environment itself no longer exists.
     */
    public boolean deleted;

    EnvironmentLockDetails() {
        //GWT serialisation
    }

    public EnvironmentLockDetails(final DomainDetails domain, final EnvironmentDetails environment, final EnvironmentUnlockRequest request) {
        this.domain = domain;
        this.environment = environment;
        this.request = request;
    }

    public EnvironmentLockDetailsId getLogicalIdentifier() {
        return new EnvironmentLockDetailsId(domain, environment);
    }
}
