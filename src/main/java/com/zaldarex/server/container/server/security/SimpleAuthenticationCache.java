/*
 * Keeps login sessions in memory, mapping random UUID-based tokens to user names, each valid for a
 * fixed timeout from its entry's creation. Lookups compare that creation time with the clock, so
 * expiry takes effect at once; a daemon Timer later purges expired entries by walking a queue kept
 * in insertion order. close cancels that timer.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.util.SystemTimestampService;
import com.zaldarex.server.container.server.util.TimestampService;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class SimpleAuthenticationCache implements AuthenticationCache {

    private static final long CACHE_CLEARDOWN_PERIOD = TimeUnit.HOURS.toMillis(1);

    private final Map<SecurityToken, AuthenticationEntry> cache = new ConcurrentHashMap<>();
    private final Queue<AuthenticationEntry> cacheQueue = new ConcurrentLinkedQueue<>();

    private final Timer timer;
    private final long timeout;
    private final TimestampService timestampService;

    public SimpleAuthenticationCache(long timeoutMins) {
        this(TimeUnit.MINUTES.toMillis(timeoutMins), CACHE_CLEARDOWN_PERIOD, new SystemTimestampService());
    }

    SimpleAuthenticationCache(final long timeout, final long cacheCleardownPeriod, final TimestampService timestampService) {
        this.timeout = timeout;
        this.timestampService = timestampService;
        // Daemon thread, so an unclosed cache does not keep the JVM alive.
        this.timer = new Timer("AuthenticationCacheHousekeeper", true);
        // The first sweep runs one timeout after construction and then every cleardown period;
        // between sweeps expired entries stay in the map but fail isAuthenticated.
        this.timer.schedule(new TokenExpirer(timestampService), timeout, cacheCleardownPeriod);
    }

    @Override
    public boolean isAuthenticated(SecurityToken token) {
        return isAuthenticated(token, false);
    }

    @Override
    public boolean isAuthenticated(SecurityToken token, boolean resetTimeout) {
        // ConcurrentHashMap rejects null keys, so a null token is turned into a missing entry
        // instead of a NullPointerException.
        final AuthenticationEntry entry = token != null ? cache.get(token) : null;
        // Valid up to and including created plus timeout: with a 1,800,000 ms timeout and creation
        // at 1,000, now 1,801,000 passes and 1,801,001 fails.
        boolean authenticated = entry != null && entry.getCreated().getTime() + timeout >= timestampService.currentTimeMillis();
        if (authenticated && resetTimeout) {
            // A refresh stores a new entry with the current time under the same token; the old
            // entry stays in the queue until the sweep discards it.
            addNewEntry(token, entry.getName());
        }
        return authenticated;
    }

    @Override
    public String getEntry(SecurityToken token) {
        final AuthenticationEntry entry = (token != null) ? cache.get(token) : null;
        // Returns the user name without checking expiry, so an expired entry not yet swept still
        // yields its name.
        return entry != null ? entry.getName() : null;
    }

    @Override
    public SecurityToken addEntry(String userName) {
        return addNewEntry(new SecurityToken(UUID.randomUUID().toString()), userName).getToken();
    }

    @Override
    public void removeEntry(SecurityToken token) {
        cache.remove(token);
    }

    @Override
    public long getSessionTimeout() {
        return this.timeout;
    }

    protected AuthenticationEntry addNewEntry(final SecurityToken token, final String userName) {
        final AuthenticationEntry entry = new AuthenticationEntry(token, userName, new Date(timestampService.currentTimeMillis()));
        this.cache.put(token, entry);
        this.cacheQueue.offer(entry);
        return entry;
    }

    @Override
    public void removeEntries(String username) {
        Set<SecurityToken> keySet = cache.keySet();

        final Set<SecurityToken> toRemove = new HashSet<>();
        for (SecurityToken securityToken : keySet) {
            AuthenticationEntry entry = cache.get(securityToken);
            if ((entry != null) && (entry.name != null) && entry.name.equals(username)) {
                this.cacheQueue.remove(entry);
                toRemove.add(securityToken);
            }
        }
        for (SecurityToken securityToken : toRemove) {
            cache.remove(securityToken);
        }
    }

    @Override
    public void close() {
        this.timer.cancel();
    }

    private final class TokenExpirer extends TimerTask {

        private final TimestampService timestampService;

        private TokenExpirer(final TimestampService timestampService) {
            this.timestampService = timestampService;
        }

        @Override
        public void run() {
            final long now = timestampService.currentTimeMillis();
            while (!cacheQueue.isEmpty()) {
                final AuthenticationEntry entry = cacheQueue.peek();

                // Entries sit in insertion order, so the first unexpired one ends the sweep; peek
                // can be null if removeEntries empties the queue after isEmpty.
                if (entry == null || entry.getCreated().getTime() + timeout >= now) {
                    break;
                }

                // Removes by entry rather than by token, so a stale queue entry whose token has
                // been refreshed matches no map value and the refreshed entry survives.
                cache.values().remove(cacheQueue.poll());
            }
        }
    }

    /**
     * Does not override equals, so removals from the map values and the queue match by identity.
     */
    static final class AuthenticationEntry {

        private final SecurityToken token;
        private final String name;
        private final Date created;

        private AuthenticationEntry(final SecurityToken token, final String name, final Date created) {
            this.token = token;
            this.name = name;
            this.created = created;
        }

        public String getName() {
            return name;
        }

        public Date getCreated() {
            return created;
        }

        public SecurityToken getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "AuthenticationEntry [token=" + token + ", name=" + name + ", created=" + created.getTime() + "]";
        }
    }
}
