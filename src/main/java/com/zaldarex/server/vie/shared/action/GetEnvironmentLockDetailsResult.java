package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Returns a list of lock detail requests together with a server timestamp and an auto-approve
 * interval, all in public fields set as given.
 */
public class GetEnvironmentLockDetailsResult implements Result {
    
    public List<EnvironmentLockDetails> requests;
    public long serverTimestamp;
    public long autoApproveInterval;

    /**
     * Leaves the list null and both longs 0.
     */
    GetEnvironmentLockDetailsResult() {
        
    }
    
    public GetEnvironmentLockDetailsResult( List<EnvironmentLockDetails> requests, long serverTimestamp, long autoApproveInterval ) {
        this.requests = requests;
        this.serverTimestamp = serverTimestamp;
        this.autoApproveInterval = autoApproveInterval;
    }

}
