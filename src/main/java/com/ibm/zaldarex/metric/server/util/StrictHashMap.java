/*
 * HashMap whose put throws when a key already holds a non-null value.
 */
package com.ibm.zaldarex.metric.server.util;

import java.util.HashMap;

public final class StrictHashMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    @Override
    public V put(final K key, final V value) {
        final V existing = super.put(key, value);
        // The new value is already stored before this throws; a key mapped to null is overwritten
        // silently.
        if (existing != null) {
            throw new IllegalStateException();
        }
        return existing;
    }
}
