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
    //An housekeeping thread will run every hour to clear down the cache.
    private static final long CACHE_CLEARDOWN_PERIOD = 1000 * 60 * 60;

    /**
     * A token is authenticated while its entry here is not older than timeout. TokenExpirer removes
     * the expired entries.
     */
    private final Map<SecurityToken, AuthenticationEntry> cache = new ConcurrentHashMap<SecurityToken, AuthenticationEntry>();
    //Queue for storing all cached entries in the order of creation for easy housekeeping (removing expired).
    private final Queue<AuthenticationEntry> cacheQueue = new ConcurrentLinkedQueue<AuthenticationEntry>();

    private final Timer timer;

    private final long timeout;

    private final TimestampService timestampService;

    /**
     * Constructs cache. Will start timer task responsible for timing out old entries in cache.
     * @param timeoutMins time to logout when inactive in minutes
     */
    public SimpleAuthenticationCache(long timeoutMins) {
        this(TimeUnit.MINUTES.toMillis(timeoutMins), CACHE_CLEARDOWN_PERIOD, new SystemTimestampService());
    }

    /**
     * Constructs cache. Will start timer task responsible for timing out old entries in cache. With ability to set custom timeout, cleardown period and timestamp service.
     * @param timeoutMs time to logout when inactive in ms
     * @param cacheCleardownPeriod how often to run housekeeping
     * @param timestampService provides access to the current time
     */
    SimpleAuthenticationCache(long timeoutMs, long cacheCleardownPeriod, TimestampService timestampService){
        this.timeout = timeoutMs;
        this.timestampService = timestampService;
        // A daemon timer, so housekeeping does not keep the JVM running. The first run waits
        // timeoutMs because nothing can expire sooner.
        this.timer = new Timer("AuthenticationCacheHousekeeper", true);
        // Example: with a 30 min timeout and a 60 min period, runs happen at 30, 90, 150 min. An
        // entry created at minute 5 expires at 35 but is removed at 90.
        timer.schedule(new TokenExpirer(timestampService), timeoutMs, cacheCleardownPeriod);
    }

    /**
     * Checks if entry is in cache and has not expired
     * @param token
     * @return true if is in cache
     */
    @Override
    public boolean isAuthenticated(final SecurityToken token) {
       return isAuthenticated(token, false);
    }

    /**
     * Checks if entry is in cache and has not expired.
     * Allows to reset timout (effectivley keeping session alive).
     * @param token
     * @param resetTimeout
     * @return true if is in cache
     */
    @Override
    public boolean isAuthenticated(final SecurityToken token, boolean resetTimeout) {
        AuthenticationEntry current = token != null ? cache.get(token) : null;
        boolean authenticated = current != null && current.getCreated().getTime() + timeout >= timestampService.currentTimeMillis();
        if(authenticated && resetTimeout){
            // A fresh entry with a new creation time replaces the old one in the map. The old
            // entry stays queued and, once expired, matches nothing in the map.
            addNewEntry(token, current.getName());
        }
        return authenticated;
    }

    /**
     * Returns the name of the entry if it exists in cache.
     * @param token
     * @return name of entry from cache
     */
    @Override
    public String getEntry(final SecurityToken token) {
        // Returns null for a null or unknown token.
        AuthenticationEntry entry = token != null ? cache.get(token) : null;
        return entry != null ? entry.getName() : null;
    }
    /**
     * Adds entry to the authentication cache, will create a new token and return
     * @param name
     * @return token
     */
    @Override
    public SecurityToken addEntry( final String name) {
        // A new random token is issued on every call, so one name can hold several live tokens.
        return addNewEntry(new SecurityToken(UUID.randomUUID().toString()), name).getToken();
    }

    /**
     * Removes entry from the authentication cache.
     */
    @Override
    public void removeEntry(final SecurityToken token) {
        // Only the map entry goes; its queued entry stays until it expires and is then removed
        // from the map as a no-op.
        cache.remove(token);
    }

    /**
     * Returns the session timeout in milliseconds.
     *
     * @return the session timeout in milliseconds
     */
    @Override
    public long getSessionTimeout() {
        return timeout;
    }

    protected AuthenticationEntry addNewEntry(final SecurityToken token, final String name){
        AuthenticationEntry entry = new AuthenticationEntry(token, name, new Date(timestampService.currentTimeMillis()));
        cache.put( token, entry);
        cacheQueue.offer(entry);
        return entry;
    }

    @Override
    public void removeEntries(String username) {
        Set<SecurityToken> keySet = cache.keySet();
        Set<SecurityToken> toRemove = new HashSet<SecurityToken>();
        // Matches are collected first and removed after the loop. Entries with a null name never
        // match.
        for (SecurityToken securityToken : keySet) {
            AuthenticationEntry entry = cache.get(securityToken);
            if (entry != null && entry.name != null && entry.name.equals(username)) {
                cacheQueue.remove(entry);
                toRemove.add(securityToken);
            }
        }
        for (SecurityToken securityToken : toRemove) {
            cache.remove(securityToken);
        }
    }

    /**
     * Stops housekeeping thread
     * */
    @Override
    public void close() {
        // After this, nothing removes expired entries any more. They stay in the map, no longer
        // authenticated, until removed explicitly.
        timer.cancel();
    }

    private final class TokenExpirer extends TimerTask {
        private final TimestampService timestampService;

        private TokenExpirer(TimestampService timestampService) {
            this.timestampService = timestampService;
        }

        @Override
        public void run() {
            long now = timestampService.currentTimeMillis();
            while (!cacheQueue.isEmpty()) {
                AuthenticationEntry entry = cacheQueue.peek();
                // Entries later in the queue were created no earlier, so the loop stops at the
                // first entry not yet past timeout.
                if (entry!=null && entry.getCreated().getTime() + timeout < now) {
                    // AuthenticationEntry does not override equals, so this removes only this
                    // exact entry. A token refreshed since then keeps its newer entry.
                    cache.values().remove(cacheQueue.poll());
                } else {
                    break;
                }
            }
        }

    }
    static final class AuthenticationEntry{
        private final SecurityToken token;
        private final String name;
        private final Date created;

        private AuthenticationEntry( SecurityToken token, String name){
            this(token, name, new Date());
        }

        private AuthenticationEntry( SecurityToken token, String name, Date created){
            this.token = token;
            this.name = name;
            // The creation time is supplied by the caller and is what housekeeping
            // compares against timeout.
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
        public String toString(){
            return "AuthenticationEntry [token=" + token + ", name=" + name + ", created=" +
                    created.getTime() + "]";
        }
    }
}
