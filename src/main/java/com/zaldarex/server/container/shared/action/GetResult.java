/*
 * Reports licence state to the client. The factory noKey describes a server without a licence,
 * while withKey records the domain limit, current domain count, expiry and agent limit. The
 * nullable Integer fields let a licence leave a limit or expiry unset.
 */
package com.zaldarex.server.container.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class GetResult implements Result {

    private boolean hasLicence;

    private Integer domainLimit;

    private int domainCount;

    private Integer expiry;

    private long agentLimit;

    /**
     * Without a key, limit and expiry are null, the domain count is 0 and the agent limit is -1.
     */
    public static GetResult noKey() {
        return new GetResult(false, null, 0, null, -1);
    }

    public static GetResult withKey(Integer domainLimit, int domainCount,
                                    Integer expiry, long agentLimit) {
        // hasLicence is true here, and null domainLimit or expiry values pass through unchanged.
        return new GetResult(true, domainLimit, domainCount, expiry, agentLimit);
    }

    @SuppressWarnings("unused")
    GetResult() {
    }

    private GetResult(boolean hasLicence, Integer domainLimit, int domainCount,
                      Integer expiry, long agentLimit) {
        this.hasLicence = hasLicence;
        this.domainLimit = domainLimit;
        this.domainCount = domainCount;
        this.expiry = expiry;
        this.agentLimit = agentLimit;
    }

    public boolean hasLicence() {
        return hasLicence;
    }

    public Integer getDomainLimit() {
        return domainLimit;
    }

    public int getDomainCount() {
        return domainCount;
    }

    public Integer getExpiry() {
        return expiry;
    }

    public long getAgentLimit() {
        return agentLimit;
    }

}
