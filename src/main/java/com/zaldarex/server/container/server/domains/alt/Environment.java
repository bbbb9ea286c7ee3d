/*
 * Models a named environment of a domain, with an optional base, an optional description, a copied
 * tag map and an optional lock, built through the nested Builder. The builder collects flat lock
 * and unlock fields, and the constructor turns them into a Lock only when lockedBy is set, so the
 * other lock fields are dropped when no owner is given. Validation throws IllegalStateException in
 * a fixed order: a missing domain id first, then the lock owner and lock time inside Lock, and the
 * environment name last. Lock supplies value equality over its eight fields, while Environment
 * itself keeps identity equality.
 */
package com.zaldarex.server.container.server.domains.alt;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base and description are absent if they were not specified. Name is required.
 * 
 * The environment is locked when a lock owner is set; a lock also requires a lock time, otherwise there is an error.
 * 
 */
public class Environment {
    
    public final long domainId;
    public final String name;
    public final Optional<String> base;
    public final Optional<String> description;
    /**
     * Present only when the builder had a non-null lockedBy; in that case Lock's checks guarantee
     * a non-null lockedAt.
     */
    public final Optional<Lock> lock;
    public final Map<String, String> tags;
    /**
     * Kept outside the lock, so it is carried whether or not the environment is currently locked;
     * it may be null.
     */
    public final String lastUnlockedBy;

    private Environment(final Builder builder) {
        // Checked before anything is copied, so a builder without a domainId fails with a clear
        // message instead of a NullPointerException from unboxing the null Long into the primitive
        // field.
        Preconditions.checkState(builder.domainId != null, "Missing domain id");
        this.domainId = builder.domainId;
        this.name = builder.name;
        this.base = Optional.fromNullable(builder.base);
        this.description = Optional.fromNullable(builder.description);
        // Copies the builder's map, so later edits through tags() do not affect this environment;
        // a null key or value in the builder map makes copyOf throw NullPointerException.
        this.tags = ImmutableMap.copyOf(builder.tags);
        // An empty-string owner still enters this branch and is then rejected by Lock's
        // constructor, so lockedBy("") makes build() fail rather than produce an unlocked
        // environment.
        if (builder.lockedBy != null) {
            this.lock = Optional.of(new Lock(builder.lockedBy, builder.lockedAt, builder.expectedLockDuration,
                    builder.lockReason, builder.unlockBy, builder.unlockAt, builder.unlockAutoApprovedAt, builder.unlockReason));
        } else {
            this.lock = Optional.absent();
        }
        this.lastUnlockedBy = builder.lastUnlockedBy;
        // Runs after the lock is built, so a builder with both a bad lock and no name reports the
        // lock problem first.
        Preconditions.checkState(!Strings.isNullOrEmpty(name), "Missing environment name");
    }

    @Override
    public String toString() {
        if (this.lock.isPresent()) {
            return MessageFormat.format("Environment[{0} - locked by {1}]", this.name, this.lock.get().lockedBy);
        } else {
            return MessageFormat.format("Environment[{0}]", this.name);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Immutable snapshot of a lock plus any pending unlock data; only the owner and the lock time
     * are required, and every other field may be null.
     */
    public static class Lock {
        public final String lockedBy;
        public final Long lockedAt;
        public final Long expectedLockDuration;
        public final String lockReason;
        public final String unlockBy;
        public final Long unlockedAt;
        public final Long unlockAutoApproveAt;
        public final String unlockReason;

        /**
         * Fields are assigned before the checks, but a failed check throws, so no Lock with an
         * empty owner or a null lock time is ever returned.
         */
        private Lock(final String lockedBy, final Long lockedAt, final Long expectedLockDuration,
                final String lockReason, String unlockBy, Long unlockedAt, Long unlockAutoApproveAt, String unlockReason) {
            this.lockedBy = lockedBy;
            this.lockedAt = lockedAt;
            this.expectedLockDuration = expectedLockDuration;
            this.lockReason = lockReason;
            this.unlockBy = unlockBy;
            this.unlockedAt = unlockedAt;
            this.unlockAutoApproveAt = unlockAutoApproveAt;
            this.unlockReason = unlockReason;

            Preconditions.checkState(!Strings.isNullOrEmpty(lockedBy), "Missing locked owner");
            Preconditions.checkState(lockedAt != null, "Missing lock time");
        }

        /**
         * Uses the usual 31-multiplier scheme over the same eight fields that equals compares,
         * counting null as 0, so equal locks give equal hashes; with only lockedBy and lockedAt
         * set, the six null fields each add 0 at their step.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((expectedLockDuration == null) ? 0 : expectedLockDuration.hashCode());
            result = prime * result + ((lockReason == null) ? 0 : lockReason.hashCode());
            result = prime * result + ((lockedAt == null) ? 0 : lockedAt.hashCode());
            result = prime * result + ((lockedBy == null) ? 0 : lockedBy.hashCode());
            result = prime * result + ((unlockAutoApproveAt == null) ? 0 : unlockAutoApproveAt.hashCode());
            result = prime * result + ((unlockBy == null) ? 0 : unlockBy.hashCode());
            result = prime * result + ((unlockReason == null) ? 0 : unlockReason.hashCode());
            result = prime * result + ((unlockedAt == null) ? 0 : unlockedAt.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Lock other = (Lock) obj;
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
            if (unlockAutoApproveAt == null) {
                if (other.unlockAutoApproveAt != null) {
                    return false;
                }
            } else if (!unlockAutoApproveAt.equals(other.unlockAutoApproveAt)) {
                return false;
            }
            if (unlockBy == null) {
                if (other.unlockBy != null) {
                    return false;
                }
            } else if (!unlockBy.equals(other.unlockBy)) {
                return false;
            }
            if (unlockReason == null) {
                if (other.unlockReason != null) {
                    return false;
                }
            } else if (!unlockReason.equals(other.unlockReason)) {
                return false;
            }
            if (unlockedAt == null) {
                if (other.unlockedAt != null) {
                    return false;
                }
            } else if (!unlockedAt.equals(other.unlockedAt)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // lockedAt is non-null after construction, so unboxing it for new Date cannot fail; it
            // is read as epoch milliseconds, and MessageFormat renders the Date with the default
            // locale's short date and time style.
            return MessageFormat.format("Lock[Locked at {0} by {1}]", new Date(this.lockedAt), this.lockedBy);
        }
    }

    /**
     * Mutable collector in which each setter overwrites the previous value and returns this for
     * chaining; build() copies the tags, so repeated calls give independent Environment instances.
     */
    public static class Builder {
        private Long domainId;
        private String name;
        private String base;
        private String description;
        private final Map<String, String> tags = new HashMap<>();
        
        // lock
        private String lockedBy;
        private Long lockedAt;
        private Long expectedLockDuration;
        private String lockReason;

        // unlock
        private String unlockReason;
        private String unlockBy;
        private Long unlockAt;
        /**
         * Stored under this name here but passed to Lock as unlockAutoApproveAt; likewise,
         * unlockAt becomes Lock.unlockedAt.
         */
        private Long unlockAutoApprovedAt;
        
        // last unlock
        private String lastUnlockedBy;

        public Builder domainId(final Long domainId) {
            this.domainId = domainId;
            return this;
        }

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder base(final String base) {
            this.base = base;
            return this;
        }

        public Builder description(final String description) {
            this.description = description;
            return this;
        }

        public Builder lockedBy(final String lockedBy) {
            this.lockedBy = lockedBy;
            return this;
        }

        public Builder lockedAt(final Long lockedAt) {
            this.lockedAt = lockedAt;
            return this;
        }

        public Builder expectedLockDuration(final Long expectedLockDuration) {
            this.expectedLockDuration = expectedLockDuration;
            return this;
        }

        public Builder lockReason(final String lockReason) {
            this.lockReason = lockReason;
            return this;
        }

        public Builder unlockAt(final Long unlockAt) {
            this.unlockAt = unlockAt;
            return this;
        }

        public Builder unlockBy(final String unlockBy) {
            this.unlockBy = unlockBy;
            return this;
        }
        
        public Builder unlockAutoApprovedAt(final Long unlockAutoApprovedAt) {
            this.unlockAutoApprovedAt = unlockAutoApprovedAt;
            return this;
        }
        
        public Builder unlockReason(final String unlockComment) {
            this.unlockReason = unlockComment;
            return this;
        }
        
        /**
         * Returns the live mutable map, so callers can add tags directly before build(); entries
         * added after build() do not reach an environment that is already built.
         */
        public Map<String, String> tags() {
            return this.tags;
        }
        
        /**
         * Merges into the existing tags, so a repeated tag name takes the new value; a null map
         * argument makes putAll throw NullPointerException.
         */
        public Builder tags(final Map<String, String> tags) {
            this.tags.putAll(tags);
            return this;
        }

        /**
         * Adds or replaces one tag; HashMap accepts a null name or value here, but build() then
         * fails when the map is copied.
         */
        public Builder tags(final String tagName, final String tagValue) {
            this.tags.put(tagName, tagValue);
            return this;
        }

        public Builder lastUnlockedBy(String lastUnlockedBy) {
            this.lastUnlockedBy = lastUnlockedBy;
            return this;
        }
        public Environment build() {
            return new Environment(this);
        }
    }

}
