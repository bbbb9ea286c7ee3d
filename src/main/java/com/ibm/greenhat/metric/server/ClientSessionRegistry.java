/*
 * Creates client sessions and keeps two indexes over them that all sessions share: a multimap from
 * a tracker's metric context to the sessions holding a tracker with that context, and an expiring
 * map from reconnect token to session. Sessions made by newInstance keep both indexes in step as
 * trackers are added or removed and as tokens change. When a session closes with a resumable code,
 * it stays reachable by its token until the map expires it, and expiry clears it. resume looks
 * sessions up by token, and isUnique tells whether exactly one session holds a context.
 */
package com.ibm.greenhat.metric.server;

import com.ibm.greenhat.metric.comms.Bits;
import com.ibm.zaldarex.metric.server.util.ExpiringMap;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jakarta.websocket.CloseReason;

public class ClientSessionRegistry<M> {

    /**
     * Adds value to the set under key and returns whether it was newly added; a null key is
     * ignored and returns false.
     */
    private static <K, V> boolean addValue(final ConcurrentMap<K, Set<V>> multimap, final K key, final V value) {
        if (key == null) {
            return false;
        }

        for (;;) {
            Set<V> sets = multimap.get(key);
            if (sets == null) {
                sets = new CopyOnWriteArraySet<>();
                // When another thread wins the race to create the set, its set is used so both
                // values land in the same set.
                Set<V> exists = multimap.putIfAbsent(key, sets);
                if (exists != null) {
                    sets = exists;
                }
            }
            final boolean added = sets.add(value);
            // Retry if the set was detached from the map by a concurrent removal.
            if (multimap.get(key) == sets) {
                return added;
            }
        }
    }

    /**
     * Every code except GOING_AWAY and UNEXPECTED_CONDITION counts as resumable, a null code
     * included.
     */
    private static boolean isResumable(CloseReason.CloseCode code) {
        return !CloseReason.CloseCodes.GOING_AWAY.equals(code) && !CloseReason.CloseCodes.UNEXPECTED_CONDITION.equals(code);
    }

    /**
     * Returns true only when the value was present and its removal left the set empty.
     */
    private static <K, V> boolean removeValue(final ConcurrentMap<K, Set<V>> multimap, final K key, final V value) {
        if (key == null) {
            return false;
        }

        final Set<V> sets = multimap.get(key);
        if (sets == null) {
            return false;
        }

        if (!sets.remove(value)) {
            return false;
        }

        if (sets.isEmpty()) {
            // The entry is removed only if it still equals an empty set, so a value added
            // concurrently keeps the entry in place.
            multimap.remove(key, Collections.emptySet());
            return true;
        }

        return false;
    }

    private final ConcurrentMap<M, Set<ClientSession<M>>> metricCollision = new ConcurrentHashMap<>();

    private final ExpiringMap<String, ClientSession<M>> reconnect;

    ClientSessionRegistry(ScheduledExecutorService scheduler) {
        // The map is built with a 15-minute duration; on expiry the session is cleared, which
        // nulls its token and drops its metrics and trackers.
        this.reconnect = new ExpiringMap<String, ClientSession<M>>(scheduler, 15, TimeUnit.MINUTES) {
            @Override
            protected void doExpire(String key, ClientSession<M> value) {
                value.clear();
            }
        };
    }

    private M getComparisonContext(Tracker<M> tracker) {
        return tracker.getMetricContext();
    }

    /**
     * False when no session holds the context, and also when two or more sessions hold it.
     */
    public boolean isUnique(Tracker<M> tracker) {
        final Set<ClientSession<M>> clients = metricCollision.get(getComparisonContext(tracker));
        return clients != null && clients.size() == 1;
    }

    ClientSession<M> newInstance() {
        return new ClientSession<M>() {
            private volatile String reconnectToken;

            @Override
            public void close(CloseReason.CloseCode code) {
                final String token = getReconnectToken();
                if (token != null) {
                    if (isResumable(code)) {
                        reconnect.schedule(token, this);
                        return;
                    }
                    reconnect.remove(token, this);
                }
                clear();
            }

            @Override
            public String getReconnectToken() {
                return reconnectToken;
            }

            // Moves this session's index entry from the old token to the new one; passing null
            // just removes it.
            @Override
            public void setReconnectToken(String reconnectToken) {
                final String oldValue = this.reconnectToken;
                this.reconnectToken = reconnectToken;
                if (oldValue != null) {
                    reconnect.remove(oldValue, this);
                }
                if (reconnectToken != null) {
                    reconnect.put(reconnectToken, this);
                }
            }

            @Override
            public void addTracker(Bits.Tracker key, Tracker<M> value) {
                super.addTracker(key, value);
                addValue(metricCollision, getComparisonContext(value), this);
            }

            @Override
            public Tracker<M> removeTracker(int trackerId) {
                final Tracker<M> tracker = super.removeTracker(trackerId);
                final M comparisonContext = getComparisonContext(tracker);
                for (Tracker<M> t : getTrackers()) {
                    if (Objects.equals(comparisonContext, getComparisonContext(t))) {
                        return tracker;
                    }
                }

                removeValue(metricCollision, comparisonContext, this);
                return tracker;
            }

            @Override
            public void removeTrackers() {
                for (Tracker<M> tracker : getTrackers()) {
                    removeValue(metricCollision, getComparisonContext(tracker), this);
                }
                super.removeTrackers();
            }
        };
    }

    public ClientSession<M> resume(String reconnectToken) {
        return reconnect.get(reconnectToken);
    }
}
