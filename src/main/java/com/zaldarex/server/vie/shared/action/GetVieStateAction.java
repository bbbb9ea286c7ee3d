/*
 * Asks for the runtime state of one environment within a domain; both values are set once by the
 * public constructor and read through getters, and the package-private constructor leaves them
 * null.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

public class GetVieStateAction extends BaseAction<GetVieStateResult> {

    private DomainDetails domain;
    private EnvironmentDetails environment;

    GetVieStateAction() {
    }

    public GetVieStateAction( DomainDetails domain, EnvironmentDetails environment ) {
        this.domain = domain;
        this.environment = environment;
    }

    public DomainDetails getDomain() {
        return domain;
    }

    public EnvironmentDetails getEnvironment() {
        return environment;
    }


}
