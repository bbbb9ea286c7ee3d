/*
 * Records who holds a lock, when it was taken, how long it is expected to last and why, as a
 * serialisable value. The two-argument constructor fills only the duration and reason, leaving
 * lockedBy and lockedAt null. Equality and hashing cover all four fields, each compared
 * null-safely.
 */
package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class EnvironmentLock implements IsSerializable {
    public String lockedBy;
    /**
     * Boxed, so it stays null when the two-argument constructor is used.
     */
    public Long lockedAt;
    public Long expectedLockDuration;
    public String lockReason;

    EnvironmentLock() {
        //GWT serialisation
    }

    public EnvironmentLock(final String lockedBy, final Long lockedAt, final Long expectedLockDuration, final String lockReason) {
        this.lockedBy = lockedBy;
        this.lockedAt = lockedAt;
        this.expectedLockDuration = expectedLockDuration;
        this.lockReason = lockReason;
    }

    /**
     * Builds a lock carrying only duration and reason; until lockedBy and lockedAt are set, it
     * equals another lock only if that lock's lockedBy and lockedAt are null too.
     */
    public EnvironmentLock(final Long expectedLockDuration, final String lockReason) {
        this.expectedLockDuration = expectedLockDuration;
        this.lockReason = lockReason;

    }

    @Override
    public String toString() {
        return "EnvironmentLock [lockedBy=" + lockedBy + ", lockedAt=" + lockedAt + ", expectedLockDuration=" + expectedLockDuration + ", lockReason=" + lockReason + "]";
    }

    @Override
    public int hashCode() {
        // Folds the four fields in a fixed order, multiplying by 31 before each; a null field adds
        // 0, so a lock with all fields null hashes to 923521, which is 31 to the fourth power.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((expectedLockDuration == null) ? 0 : expectedLockDuration.hashCode());
        result = prime * result + ((lockReason == null) ? 0 : lockReason.hashCode());
        result = prime * result + ((lockedAt == null) ? 0 : lockedAt.hashCode());
        result = prime * result + ((lockedBy == null) ? 0 : lockedBy.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EnvironmentLock other = (EnvironmentLock) obj;
        if (expectedLockDuration == null) {
            if (other.expectedLockDuration != null) {
                return false;
            }
        } else if (!expectedLockDuration.equals(other.expectedLockDuration)) {
            return false;
        }
        if (lockReason == null) {
            if (other.lockReason != null) {
                return false;
            }
        } else if (!lockReason.equals(other.lockReason)) {
            return false;
        }
        if (lockedAt == null) {
            if (other.lockedAt != null) {
                return false;
            }
        } else if (!lockedAt.equals(other.lockedAt)) {
            return false;
        }
        if (lockedBy == null) {
            if (other.lockedBy != null) {
                return false;
            }
        } else if (!lockedBy.equals(other.lockedBy)) {
            return false;
        }
        return true;
    }

}
