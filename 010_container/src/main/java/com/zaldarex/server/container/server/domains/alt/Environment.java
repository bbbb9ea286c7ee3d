/*
 * Immutable environment value belonging to a domain, built through its Builder: the builder
 * gathers flat lock fields, tags and descriptive fields. The private constructor validates them,
 * copies the tags and folds the lock fields into an optional Lock. A lock exists exactly when
 * lockedBy was set on the builder; otherwise lock is absent even if other lock fields were given.
 * Validation uses checkState, so missing data surfaces as IllegalStateException from build().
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

public class Environment
{
	public final long domainId;
	public final String name;
	public final Optional<String> base;
	public final Optional<String> description;
	public final Optional<Lock> lock;
	/**
	 * Immutable copy of the builder's tags, so later changes to the builder do not reach it.
	 */
	public final Map<String, String> tags;
	/**
	 * Taken from the builder whether or not a lock is present.
	 */
	public final String lastUnlockedBy;

	/**
	 * Lock state of an environment; toString passes lockedAt to new Date, so that value is read as
	 * epoch milliseconds.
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

		private Lock(
				String lockedBy,
				Long lockedAt,
				Long expectedLockDuration,
				String lockReason,
				String unlockBy,
				Long unlockedAt,
				Long unlockAutoApproveAt,
				String unlockReason)
		{
			super();
			this.lockedBy = lockedBy;
			this.lockedAt = lockedAt;
			this.expectedLockDuration = expectedLockDuration;
			this.lockReason = lockReason;
			this.unlockBy = unlockBy;
			this.unlockedAt = unlockedAt;
			this.unlockAutoApproveAt = unlockAutoApproveAt;
			this.unlockReason = unlockReason;

			// A lock needs a non-empty owner and a lock time, while the other fields may be null.
			// For example, setting lockedBy without lockedAt makes build() throw
			// IllegalStateException with "Missing lock time".
			Preconditions.checkState(!Strings.isNullOrEmpty(this.lockedBy), "Missing locked owner");
			Preconditions.checkState(this.lockedAt != null, "Missing lock time");
		}

		/**
		 * Combines each field with the usual multiply-by-31 scheme, using 0 for null, so the hash
		 * agrees with equals, which compares the same eight fields.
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
			result = prime * result
					+ ((unlockAutoApproveAt == null) ? 0 : unlockAutoApproveAt.hashCode());
			result = prime * result + ((unlockBy == null) ? 0 : unlockBy.hashCode());
			result = prime * result + ((unlockReason == null) ? 0 : unlockReason.hashCode());
			result = prime * result + ((unlockedAt == null) ? 0 : unlockedAt.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Comparing exact classes means an instance of a subclass never equals a Lock.
			if (getClass() != obj.getClass())
				return false;
			Lock other = (Lock) obj;
			// Each field is compared null-safely: two nulls match, a null and a non-null differ,
			// and otherwise equals decides.
			if (expectedLockDuration == null) {
				if (other.expectedLockDuration != null)
					return false;
			}
			else if (!expectedLockDuration.equals(other.expectedLockDuration))
				return false;
			if (lockReason == null) {
				if (other.lockReason != null)
					return false;
			}
			else if (!lockReason.equals(other.lockReason))
				return false;
			if (lockedAt == null) {
				if (other.lockedAt != null)
					return false;
			}
			else if (!lockedAt.equals(other.lockedAt))
				return false;
			if (lockedBy == null) {
				if (other.lockedBy != null)
					return false;
			}
			else if (!lockedBy.equals(other.lockedBy))
				return false;
			if (unlockAutoApproveAt == null) {
				if (other.unlockAutoApproveAt != null)
					return false;
			}
			else if (!unlockAutoApproveAt.equals(other.unlockAutoApproveAt))
				return false;
			if (unlockBy == null) {
				if (other.unlockBy != null)
					return false;
			}
			else if (!unlockBy.equals(other.unlockBy))
				return false;
			if (unlockReason == null) {
				if (other.unlockReason != null)
					return false;
			}
			else if (!unlockReason.equals(other.unlockReason))
				return false;
			if (unlockedAt == null) {
				if (other.unlockedAt != null)
					return false;
			}
			else if (!unlockedAt.equals(other.unlockedAt))
				return false;
			return true;
		}

		@Override
		public String toString() {
			// lockedAt cannot be null here because the constructor enforces it, so new Date cannot
			// fail on unboxing.
			return MessageFormat.format("Lock[Locked at {0} by {1}]", new Date(lockedAt), lockedBy);
		}
	}


	private Environment(Builder builder) {
		// Checked first, so a missing domain id is reported before any lock or name problem.
		Preconditions.checkState(builder.domainId != null, "Missing domain id");

		this.domainId = builder.domainId;
		this.name = builder.name;
		this.base = Optional.fromNullable(builder.base);
		this.description = Optional.fromNullable(builder.description);
		// Guava's copyOf rejects null keys and values, so a tag with a null name or value makes
		// build() throw NullPointerException.
		this.tags = ImmutableMap.copyOf(builder.tags);
		// Only lockedBy decides whether a Lock is created; an empty string still enters this
		// branch and then fails the Lock's non-empty check.
		if (builder.lockedBy != null) {
			// Builder names map onto Lock fields: unlockAt becomes unlockedAt and
			// unlockAutoApprovedAt becomes unlockAutoApproveAt.
			this.lock = Optional.of(new Lock(builder.lockedBy, builder.lockedAt,
					builder.expectedLockDuration, builder.lockReason, builder.unlockBy,
					builder.unlockAt, builder.unlockAutoApprovedAt, builder.unlockReason));
		}
		else {
			this.lock = Optional.absent();
		}
		this.lastUnlockedBy = builder.lastUnlockedBy;

		// Runs after the lock is built, so a bad lock is reported ahead of a missing name.
		Preconditions.checkState(!Strings.isNullOrEmpty(this.name), "Missing environment name");
	}

	@Override
	public String toString() {
		if (this.lock.isPresent()) {
			return MessageFormat.format("Environment[{0} - locked by {1}]",
					name, this.lock.get().lockedBy);
		} else {
			return MessageFormat.format("Environment[{0}]", name);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	static public class Builder {
		private Long domainId;
		private String name;
		private String base;
		private String description;
		/**
		 * Mutable working map: both tags methods write into it, and a later entry with the same
		 * name replaces an earlier one.
		 */
		private final Map<String, String> tags = new HashMap<String, String>();
		private String lockedBy;
		private Long lockedAt;
		private Long expectedLockDuration;
		private String lockReason;
		private String unlockReason;
		private String unlockBy;
		private Long unlockAt;
		private Long unlockAutoApprovedAt;
		private String lastUnlockedBy;

		public Builder domainId(Long domainId) {
			this.domainId = domainId;
			return this;
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder base(String base) {
			this.base = base;
			return this;
		}

		public Builder description(String description) {
			this.description = description;
			return this;
		}

		public Builder lockedBy(String lockedBy) {
			this.lockedBy = lockedBy;
			return this;
		}

		public Builder lockedAt(Long lockedAt) {
			this.lockedAt = lockedAt;
			return this;
		}

		public Builder expectedLockDuration(Long expectedLockDuration) {
			this.expectedLockDuration = expectedLockDuration;
			return this;
		}

		public Builder lockReason(String lockReason) {
			this.lockReason = lockReason;
			return this;
		}

		public Builder unlockAt(Long unlockAt) {
			this.unlockAt = unlockAt;
			return this;
		}

		public Builder unlockBy(String unlockBy) {
			this.unlockBy = unlockBy;
			return this;
		}

		public Builder unlockAutoApprovedAt(Long unlockAutoApprovedAt) {
			this.unlockAutoApprovedAt = unlockAutoApprovedAt;
			return this;
		}

		public Builder unlockReason(String unlockReason) {
			this.unlockReason = unlockReason;
			return this;
		}

		/**
		 * Returns the live map, so callers can edit tags directly before build().
		 */
		public Map<String, String> tags() {
			return this.tags;
		}

		public Builder tags(Map<String, String> tags) {
			this.tags.putAll(tags);
			return this;
		}

		public Builder tags(String tagName, String tagValue) {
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
