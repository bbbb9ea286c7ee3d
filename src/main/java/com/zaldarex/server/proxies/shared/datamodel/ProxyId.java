/*
 * GWT-serializable wrapper around a proxy id string, where equality, hashing and toString all
 * follow that string.
 */
package com.zaldarex.server.proxies.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The id a proxy was given when it registered.
 */
public class ProxyId implements IsSerializable {

    public String id;

    /**
     * Leaves id null.
     */
    ProxyId() {
        // For serialization
    }

    public ProxyId(final String id) {
        this.id = id;
    }

    @Override
    public boolean equals(final Object obj) {
        // Null-aware, so two ProxyIds with null ids are equal. hashCode returns 0 for a null id to
        // stay consistent with this.
        return obj instanceof ProxyId && (id == null ? ((ProxyId) obj).id == null : id.equals(((ProxyId) obj).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
