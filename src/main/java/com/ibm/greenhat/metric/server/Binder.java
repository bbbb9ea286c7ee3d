/*
 * Key-to-value binding interface that ExclusiveBinder implements over WebSocket sessions.
 */
package com.ibm.greenhat.metric.server;

public interface Binder<K, V> {

    V get(K key);

    V put(K key, V value);

    V remove(K key);

}
