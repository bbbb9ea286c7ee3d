/*
 * Asks for an environment's unlock request to be removed, naming the domain and environment in
 * public fields that the package-private constructor leaves null.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

public class RemoveEnvironmentUnlockRequestAction extends BaseAction<RemoveEnvironmentUnlockRequestResult> {


    public DomainDetails domain;
    public EnvironmentDetails environment;

    RemoveEnvironmentUnlockRequestAction() {

    }

    public RemoveEnvironmentUnlockRequestAction( DomainDetails domain, EnvironmentDetails environment ) {
        this.domain = domain;
        this.environment = environment;
    }


}
