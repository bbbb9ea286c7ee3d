/*
 * Asks for the structure of an environment, naming the domain and environment by plain strings
 * rather than detail objects; both are fixed at construction.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;

public class GetVieStructureAction extends BaseAction<GetVieStructureResult> {

    private String domainName;
    private String environmentName;

    GetVieStructureAction() {

    }


    public GetVieStructureAction( String domainName, String environmentName ) {
        this.domainName = domainName;
        this.environmentName = environmentName;
    }


    public String getDomainName() {
        return domainName;
    }


    public String getEnvironmentName() {
        return environmentName;
    }


}
