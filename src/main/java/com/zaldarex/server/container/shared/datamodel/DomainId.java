/*
 * Wraps a domain's numeric id as a value whose hashing, equality and serialisation depend on that
 * id alone.
 */
package com.zaldarex.server.container.shared.datamodel;

import java.io.Serializable;

/**
 * The logical identifier of a domain: its database id.
 */
public class DomainId implements LogicalIdentifier<DomainReference>, Serializable {

    private static final long serialVersionUID = 1L;

    public long id;

    DomainId() {
        //GWT serialisation
    }

    public DomainId(final long id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, so an id of 5 hashes to 5.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof DomainId && id == ((DomainId) obj).id;
    }

    @Override
    public String toString() {
        return "DomainId [id=" + id + "]";
    }
}
