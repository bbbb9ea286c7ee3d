/*
 * Binds each WebSocket session to at most one client session, and each client session to at most
 * one WebSocket session. The forward link lives in the WebSocket session's user properties, and
 * the reverse link is a map to a weak reference of the WebSocket session. Binding a client session
 * to a new WebSocket session detaches it from the old one.
 */
package com.ibm.greenhat.metric.server;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jakarta.websocket.Session;

public final class ExclusiveBinder<T> implements Binder<Session, ClientSession<T>> {

    private static final String KEY = ClientSession.class.getName();

    private final Map<ClientSession<T>, WeakReference<Session>> unique = new HashMap<>();

    @Override
    public ClientSession<T> get(Session key) {
        return (ClientSession<T>) key.getUserProperties().get(KEY);
    }

    @Override
    public synchronized ClientSession<T> put(Session key, ClientSession<T> value) {
        if (value == null) {
            return remove(key);
        }

        // Rebinding to the same WebSocket session changes nothing and returns the value itself
        // rather than a previous binding.
        WeakReference<Session> refExistingKey = unique.put(value, new WeakReference<>(key));
        Session existingKey = null;
        if (refExistingKey != null && (existingKey = refExistingKey.get()) != null) {
            if (Objects.equals(existingKey, key)) {
                return value;
            }
            existingKey.getUserProperties().remove(KEY, value);
        }

        ClientSession<T> previous = (ClientSession<T>) key.getUserProperties().put(KEY, value);
        // The displaced client session loses its reverse entry, because it is no longer bound
        // anywhere.
        if (previous != null && !previous.equals(value)) {
            unique.remove(previous);
        }
        return previous;
    }

    @Override
    public synchronized ClientSession<T> remove(Session key) {
        ClientSession<T> value = (ClientSession<T>) key.getUserProperties().remove(KEY);
        if (value != null) {
            unique.remove(value);
        }
        return value;
    }

}
