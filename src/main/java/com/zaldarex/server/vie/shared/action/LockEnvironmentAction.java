/*
 * Requests that a lock be applied to an environment in a domain; domain, environment and lock are
 * public fields set by the constructor, or left null by the package-private one.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;

public class LockEnvironmentAction extends BaseAction<LockEnvironmentResult> {


    public DomainDetails domain;
    public EnvironmentDetails environment;
    public EnvironmentLock lock;

    LockEnvironmentAction() {

    }

    public LockEnvironmentAction( DomainDetails domain, EnvironmentDetails environment, EnvironmentLock lock ) {
        this.domain = domain;
        this.environment = environment;
        this.lock = lock;
    }


}
