package com.zaldarex.server.container.server.security;

import java.util.Date;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Cache to hold authentication information for logged in users.
 * <p />
 * Cache entries are pruned every {@code cacheCleardownPeriod} milliseconds to remove elderly entries,
 * elderly being an entry that is older than the {@code timeout} value passed to the constructor.
 */
class AuthenticationCache {

    /**
     * A holder for meta-information, specifically authentication token and creation date, about authenticated users.
     * <p />
     * {@code AuthenticationEntry} instances are used by the parent {@link AuthenticationCache} class as values in a {@link java.util.Map},
     * with tokens used as keys.
     */
    private final class AuthenticationEntry {

        private final String token;
        private final String name;
        private final Date created;

        private AuthenticationEntry(String token, String name) {
            this.token = token;
            this.name = name;
            this.created = new Date();
        }

        public String getName() {
            return name;
        }

        public Date getCreated() {
            return created;
        }

        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "AuthenticationEntry [token=" + token + ", name=" + name
                    + ", created=" + created.getTime() + "]";
        }

    }

    /**
     * Map of currently authenticated users.
     * <ul>
     * <li> Keys are the tokens generated as a result of successful log in
     * <li> Values are {@code AuthenticationEntry} objects holding the user name, token and creation date
     * </ul>
     */
    private final Map<String, AuthenticationEntry> cache = new ConcurrentHashMap<>();
    /**
     * A queue holding the {@code AuthenticationEntry} instances added to the {@code cache} {@code Map}, in creation order.
     * It is used during cache pruning to decide if an authentication entry has expired and needs to be removed from the {@code cache}.
     */
    private final Queue<AuthenticationEntry> cacheQueue = new ConcurrentLinkedQueue<>();
    private final long timeout;

    /**
     * Creates a new instance.
     *
     * @param timeout cache entry expiry timeout
     */
    AuthenticationCache(final long timeout) {
        this.timeout = timeout;
        final Timer timer = new Timer("AuthenticationCacheHousekeeper", true);
        final long cacheCleardownPeriod = getCacheCleardownPeriod(timeout);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();

                while (!cacheQueue.isEmpty()) {
                    AuthenticationEntry entry = cacheQueue.peek();
                    if ((entry != null) && entry.getCreated().getTime() + timeout < now) {
                        cache.values().remove(cacheQueue.poll());
                    } else {
                        break;
                    }
                }
            }
        }, timeout, cacheCleardownPeriod);
    }

    /**
     * Checks if the user associated with the {@code token} specified is currently authenticated. This call will not have any effects of the authentication entry associated with the token.
     *
     * @param token token to use for authentication checks
     * @return {@code true} if user associated with the {@code token} specified is currently authenticated, {@code false} otherwise
     */
    public boolean isAuthenticated(String token) {
        return isAuthenticated(token, false);
    }

    /**
     * Checks if the user associated with the {@code token} specified is currently authenticated.
     *
     * @param token token to use for authentication checks
     * @param resetTimeout {@code true} to reset the authentication cache entry timeout, {@code false} otherwise
     * @return {@code true} if user associated with the token {@code token} specified is currently authenticated, {@code false}
     *         otherwise
     */
    public boolean isAuthenticated(String token, boolean resetTimeout) {
        AuthenticationEntry current = (token != null) ? cache.get(token) : null;
        boolean authenticated = current != null && current.getCreated().getTime() + timeout >= System.currentTimeMillis();
        if (authenticated && resetTimeout) {
            addNewEntry(token, current.getName());
        }
        return authenticated;
    }

    /**
     * Retrieves the user name from the authentication cache for the given token,if one exists, {@code null} otherwise.
     * Given that the cache is keyed on token rather than user name, this call will not have any effects of the
     * authentication entry and is best used in conjunction with {@link #isAuthenticated(String)} to ensure
     * that a valid authentication entry is obtained.
     *
     * @param token token to use for authentication checks
     * @return user name from the authentication cache for the given token if one exists, {@code null} otherwise
     */
    public String getEntry(String token) {
        AuthenticationEntry entry = (token != null) ? cache.get(token) : null;
        return entry != null ? entry.getName() : null;
    }

    /**
     * Creates a new authentication entry associated with the user {@code userName} and returns the generated token. All
     * API calls that want to make use of the authentication cache once a user has been authenticated
     * should call this method and pass the token back to the client so that subsequent calls can be easily associated with the relevant user.
     *
     * @param userName user for whom a token is required
     * @return generated token for the newly created authentication cache entry
     */
    public String addEntry(String userName) {
        String token = UUID.randomUUID().toString();
        return addNewEntry(token, userName).getToken();
    }

    /**
     * Removes the authentication entry, and implicitly renders invalid any users tokens generated previously. The {@code token}
     * that would have been used by the user whose authentication entry has been removed will also have been invalidated since
     * the cache entry it was used to lookup no longer exists.
     *
     * @param token token to remove
     */
    public void removeEntry(String token) {
        cache.remove(token);
    }

    /**
     * Returns the period in milliseconds at which the cache housekeeper runs to remove expired cache entries.
     * <p />
     * Note: This class does not make use of {@code timeout} except to calculate and return a default {@code cacheCleardownPeriod}.
     *
     * @param timeout timeout in milliseconds for cache entries
     * @return cache cleardown period
     */
    protected long getCacheCleardownPeriod(final long timeout) {
        return 3600000;
    }

    private AuthenticationEntry addNewEntry(String token, String userName) {
        AuthenticationEntry authenticationEntry = new AuthenticationEntry(token, userName);
        cache.put(token, authenticationEntry);
        cacheQueue.offer(authenticationEntry);
        return authenticationEntry;
    }

}
