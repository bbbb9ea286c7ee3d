/*
 * Asks for the projects of one domain; domainId is not declared here, so the constructor assigns a
 * field inherited from BaseUserAction.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.container.shared.datamodel.DomainId;

public class GetProjectsAction extends BaseUserAction<GetProjectsResult> {


    GetProjectsAction() {
        
    }

    public GetProjectsAction( DomainId domainId ) {
        this.domainId = domainId;
    }
    
    
}
