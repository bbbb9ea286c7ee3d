package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.util.TimestampService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache that allows for keeping track of accounts that may need to be locked out. The
 * implementation has a threshold for login failures and an expiry minutes.
 * 
 * In order to prevent unbounded growth of the internal structure, timed out entries need to be
 * removed by client code, for example when the cache is checked with
 * {@link #isAccountLocked(String)}, or when the user logs in successfully with
 * {@link #remove(String)} or after a failed login with
 * {@link #handleLoginFailure(String)}.
 * 
 */
class AccountLockoutCache {

    /**
     * Keys present here are accounts with a recorded lock time. loginFailureCounts is a plain
     * HashMap and must only be touched while holding its monitor.
     */
    private final Map<String, Long> lockedTimeMillisMap = new ConcurrentHashMap<String, Long>();
    private final Map<String, Integer> loginFailureCounts = new HashMap<String, Integer>();
    private final int loginFailuresThreshold;
    private final int expiryMinutes;
    private final TimestampService timestampService;

    /**
     * Creates a new {@link AccountLockoutCache} without locking any accounts.
     */
    AccountLockoutCache() {
        // With expiry -1 the limit is -60000 ms, so any elapsed time of zero or more reads as
        // unlocked. isAccountLocked then clears the entry, even though threshold -1 makes every
        // failure record a lock time.
        this(-1, -1);
    }

    /**
     * Creates a new {@link AccountLockoutCache} with the specified login failure threshold and
     * expiry minutes (the length of time before a locked account is unlocked again).
     * @param loginFailuresThreshold Determines when an account becomes locked (when failed login
     *  count reaches this threshold).
     * @param expiryMinutes Determines when an account automatically becomes unlocked (this many
     *  minutes after it first became locked).
     */
    AccountLockoutCache(final int loginFailuresThreshold, final int expiryMinutes) {
        this(loginFailuresThreshold, expiryMinutes, new TimestampService() {

            @Override
            public long currentTimeMillis() {
                return System.currentTimeMillis();
            }
        });
    }

    /**
     * Creates a new {@link AccountLockoutCache} with the specified login failure threshold and
     * expiry minutes and uses the specified {@link TimestampService} as a time source (for testing
     * purposes).
     * @param loginFailuresThreshold Determines when an account becomes locked (when failed login
     *  count reaches this threshold).
     * @param expiryMinutes Determines when an account automatically becomes unlocked (this many
     *  minutes after it first became locked).
     * @param timestampService The {@link TimestampService} used as a time source (useful for
     *  mocking in unit tests).
     */
    AccountLockoutCache(final int loginFailuresThreshold, final int expiryMinutes,
            final TimestampService timestampService) {
        this.loginFailuresThreshold = loginFailuresThreshold;
        this.expiryMinutes = expiryMinutes;
        this.timestampService = timestampService;
    }

    /**
     * Handles a login failure for the specified user name.
     * @param userName The user name to handle.
     */
    void handleLoginFailure(final String userName) {
        if (userName == null) {
            throw new IllegalArgumentException("userName cannot be null");
        }
        // Updating the count and the lock time under one monitor keeps the two maps consistent
        // with each other and with remove().
        synchronized (loginFailureCounts) {
            loginFailureCounts.put(userName,
                    loginFailureCounts.containsKey(userName) ? loginFailureCounts.get(userName) + 1
                            : 1);
            // Example: with threshold 3, the third failure locks the account. Later failures keep
            // counting but do not start a new lock.
            if (loginFailureCounts.get(userName) >= loginFailuresThreshold) {
                // The first lock time is kept, so further failures during a lockout do not extend
                // it.
                if (!lockedTimeMillisMap.containsKey(userName)) {
                    lockedTimeMillisMap.put(userName, timestampService.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Removes any account lockout cache entry and login failure count for the specified user name.
     * @param userName The user name to remove from the cache.
     */
    void remove(final String userName) {
        if (userName == null) {
            throw new IllegalArgumentException("userName cannot be null");
        }
        // Both maps are cleared under the same monitor used by handleLoginFailure, so a success
        // cannot interleave with a half-applied failure.
        synchronized (loginFailureCounts) {
            lockedTimeMillisMap.remove(userName);
            loginFailureCounts.remove(userName);
        }
    }

    /**
     * Determines whether the user account is locked.
     * @param userName Determines whether this user is locked.
     * @return True if the user account is locked, otherwise false.
     */
    boolean isAccountLocked(final String userName) {
        if (userName == null) {
            throw new IllegalArgumentException("userName cannot be null");
        }
        // Unlike the other methods, this reads the lock map without the monitor and takes it only
        // through remove() once the lock has expired.
        final Long lockedTimeMillis = lockedTimeMillisMap.get(userName);
        if (lockedTimeMillis != null) {
            final long diffInMillis = timestampService.currentTimeMillis()
                    - lockedTimeMillis;
            // Example: expiryMinutes 30 gives 1,800,000 ms. The account is locked while less than
            // that has elapsed since the first lock.
            if (diffInMillis < (expiryMinutes * 60000)) {
                return true;
            } else {
                // The account's lockout has expired. Remove it from the cache and consider it
                // unlocked.
                remove(userName);
            }
        }
        return false;
    }

    /**
     * @return Returns the length of time in minutes that an account is locked for.
     */
    int getExpiryMinutes() {
        return expiryMinutes;
    }
}
