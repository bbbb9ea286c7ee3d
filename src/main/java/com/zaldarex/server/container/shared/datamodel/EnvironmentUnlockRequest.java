package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A user's request that the holder of an environment lock release it; the lock is released for
 * the requester once unlockRequestAutoApproveTime has passed.
 */
public class EnvironmentUnlockRequest implements IsSerializable {

    public String user;
    public long unlockRequestTime;
    public long unlockRequestAutoApproveTime;
    public String unlockReason;

    EnvironmentUnlockRequest() {
        //GWT serialisation
    }

    public EnvironmentUnlockRequest(final String user, final long unlockRequestTime, final long unlockRequestAutoApproveTime,
            final String unlockReason) {
        this.user = user;
        this.unlockRequestTime = unlockRequestTime;
        this.unlockRequestAutoApproveTime = unlockRequestAutoApproveTime;
        this.unlockReason = unlockReason;
    }

    @Override
    public String toString() {
        return "EnvironmentUnlockRequest [user=" + user + ", unlockRequestTime=" + unlockRequestTime
                + ", unlockRequestAutoApproveTime=" + unlockRequestAutoApproveTime + ", unlockReason=" + unlockReason + "]";
    }
}
