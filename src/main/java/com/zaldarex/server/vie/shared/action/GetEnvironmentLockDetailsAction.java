/*
 * Asks for environment lock details, built one of two ways: from a single lock details id, or from
 * a user plus the set of environments currently locked.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetailsId;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Set;

public class GetEnvironmentLockDetailsAction extends BaseAction<GetEnvironmentLockDetailsResult> {
    
    public User user;
    public EnvironmentLockDetailsId environmentLockDetailsId;
    public Set<EnvironmentLockDetails> currentlyLockedEnvironments;

    GetEnvironmentLockDetailsAction() {
        
    }
    
    /**
     * Sets only the id; user and currentlyLockedEnvironments stay null.
     */
    public GetEnvironmentLockDetailsAction( EnvironmentLockDetailsId environmentLockDetailsId ) {
        this.environmentLockDetailsId = environmentLockDetailsId;
    }
    
    /**
     * Sets the user and the lock set; environmentLockDetailsId stays null.
     */
    public GetEnvironmentLockDetailsAction( User user, Set<EnvironmentLockDetails> currentlyLockedEnvironments ) {
        this.user = user;
        this.currentlyLockedEnvironments = currentlyLockedEnvironments;
    }

}
