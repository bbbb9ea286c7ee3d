package com.zaldarex.server.container.server.rest.environments;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * An environment lock in REST bodies: the lock itself, or whether there is one and its link. A
 * lock request fills expectedLockDuration and reason.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Lock {
    public Boolean locked;
    public String href;
    public String lockedBy;
    public Long lockedAt;
    public Long expectedLockDuration;
    public String reason;

    public Lock() {
    }

    public Lock(final String lockedBy, final Long lockedAt, final Long expectedLockDuration, final String reason) {
        this.locked = Boolean.TRUE;
        this.lockedBy = lockedBy;
        this.lockedAt = lockedAt;
        this.expectedLockDuration = expectedLockDuration;
        this.reason = reason;
    }

    public Lock(final boolean locked, final String href) {
        this.locked = locked;
        this.href = href;
    }
}
