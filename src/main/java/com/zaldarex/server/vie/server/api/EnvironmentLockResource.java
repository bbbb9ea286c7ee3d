/*
 * Body used both for lock requests and for lock responses. For responses it is built from an
 * Environment: a locked one copies the lock details and the caller's unlock right, while an
 * unlocked one carries only who unlocked it last. For requests Jackson uses the no-arg constructor
 * and the setters, and the controller reads locked, unlockRequested, the expected duration and the
 * reasons. Times are kept as epoch milliseconds and rendered by the getters as ISO-8601 strings.
 */
package com.zaldarex.server.vie.server.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.zaldarex.server.container.server.domains.alt.Environment;

import java.time.Instant;

public class EnvironmentLockResource {

  /**
   * The Environment constructor always sets this; it stays null only in a request body that leaves
   * it out.
   */
  private Boolean locked;
  private Long lockedAt;
  private String lockedBy;
  private String lockReason;
  private Long expectedLockDuration;

  private Boolean unlockRequested;
  /**
   * Holds the time an unlock was requested, not the time of unlocking; it is serialized as
   * unlockRequestedAt.
   */
  private Long unlockedAt;
  private String unlockBy;
  private String unlockReason;
  private Long unlockAutoApproveAt;

  /**
   * Set only when no lock is present, so it appears in JSON only for unlocked environments.
   */
  private String unlockedBy;

  /**
   * Set only when locked, so NON_NULL drops unlockable for an unlocked environment.
   */
  private Boolean canUnlock;

  public EnvironmentLockResource(final Environment environment, boolean canUnlock) {
    this.locked = environment.lock.isPresent();
    if (environment.lock.isPresent()) {
      Environment.Lock lock = environment.lock.get();
      this.lockedAt = lock.lockedAt;
      this.lockedBy = lock.lockedBy;
      this.lockReason = lock.lockReason;
      this.expectedLockDuration = lock.expectedLockDuration;

      // A pending unlock request is inferred from the request time being present; there is no
      // separate flag on the lock.
      this.unlockRequested = lock.unlockedAt != null;
      this.unlockedAt = lock.unlockedAt;
      this.unlockBy = lock.unlockBy;
      this.unlockReason = lock.unlockReason;
      this.unlockAutoApproveAt = lock.unlockAutoApproveAt;
      this.canUnlock = canUnlock;
    }
    else {
      this.unlockedBy = environment.lastUnlockedBy;
    }
  }

  public EnvironmentLockResource() {

  }

  /**
   * There is no NON_NULL here, so locked is written even when null.
   */
  @JsonGetter("locked")
  public Boolean isLocked() {
    return locked;
  }

  @JsonGetter("lockedAt")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getLockedAt() {
    if (lockedAt == null) {
      return null;
    }
    // Instant.toString gives UTC ISO-8601, for example 0 gives "1970-01-01T00:00:00Z".
    return Instant.ofEpochMilli(lockedAt).toString();
  }

  @JsonGetter("lockedBy")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getLockedBy() {
    return lockedBy;
  }

  @JsonGetter("lockReason")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getLockReason() {
    return lockReason;
  }

  @JsonGetter("expectedExpiration")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getExpectedExpiration() {
    // Both values are needed and both are in milliseconds; for example lockedAt 1000 and duration
    // 3600000 give "1970-01-01T01:00:01Z".
    if (expectedLockDuration == null || lockedAt == null) {
      return null;
    }
    return Instant.ofEpochMilli(lockedAt + expectedLockDuration).toString();
  }

  @JsonGetter("expectedDuration")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public Long getExpectedLockDuration() {
    return expectedLockDuration;
  }

  @JsonGetter("unlockRequested")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public Boolean isUnlockRequested() {
    return unlockRequested;
  }

  @JsonGetter("unlockRequestedBy")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getUnlockBy() {
    return unlockBy;
  }

  @JsonGetter("unlockRequestedAt")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getUnlockedAt() {
    // The same epoch-millisecond conversion is used for the unlock request time.
    if (unlockedAt == null) {
      return null;
    }
    return Instant.ofEpochMilli(unlockedAt).toString();
  }

  @JsonGetter("unlockRequestedAutoAcceptedAt")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getUnlockAutoApproveAt() {
    // The auto-approve time is rendered in the same way, and omitted when no unlock was requested.
    if (unlockAutoApproveAt == null) {
      return null;
    }
    return Instant.ofEpochMilli(unlockAutoApproveAt).toString();
  }

  @JsonGetter("unlockRequestReason")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getUnlockReason() {
    return unlockReason;
  }

  @JsonGetter("unlockable")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public Boolean getUnlockable() {
    return canUnlock;
  }

  @JsonGetter("unlockedBy")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getUnlockedBy() {
    return unlockedBy;
  }

  /**
   * Jackson uses the setters when reading a PATCH body; none of them recompute derived fields such
   * as unlockRequested.
   */
  public void setLocked(Boolean locked) {
    this.locked = locked;
  }

  public void setLockedAt(Long lockedAt) {
    this.lockedAt = lockedAt;
  }

  public void setLockedBy(String lockedBy) {
    this.lockedBy = lockedBy;
  }

  public void setLockReason(String lockReason) {
    this.lockReason = lockReason;
  }

  public void setExpectedLockDuration(Long expectedLockDuration) {
    this.expectedLockDuration = expectedLockDuration;
  }

  public void setUnlockRequested(Boolean unlockRequested) {
    this.unlockRequested = unlockRequested;
  }

  public void setUnlockedAt(Long unlockedAt) {
    this.unlockedAt = unlockedAt;
  }

  public void setUnlockBy(String unlockBy) {
    this.unlockBy = unlockBy;
  }

  public void setUnlockReason(String unlockReason) {
    this.unlockReason = unlockReason;
  }

  public void setUnlockAutoApproveAt(Long unlockAutoApproveAt) {
    this.unlockAutoApproveAt = unlockAutoApproveAt;
  }
}
