/*
 * Asks for scenarios scoped one of three ways: by domain through the superclass constructor, by
 * environment reference, or by user. Each public constructor sets one scope and leaves the others
 * at their defaults.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.container.shared.datamodel.User;

public class GetScenariosAction extends BaseUserAction<GetScenariosResult> {

    public EnvironmentReference environment;
    public User user;

    GetScenariosAction() {

    }
    
    public GetScenariosAction(DomainId domainId) {
        super( domainId );
        
    }

    public GetScenariosAction( EnvironmentReference environment ) {
        this.environment = environment;
    }
    
    public GetScenariosAction( User user ) {
        super();
        this.user = user;
    }

}
