/*
 * Carries a domain's id together with its display name and description. getLogicalidentifier
 * reduces it to a DomainId. Hashing and equality use only the id, so two references that give one
 * id different names still count as equal.
 */
package com.zaldarex.server.container.shared.datamodel;

import java.io.Serializable;

/**
 * A domain's id with the name and description to show for it. Equality goes by id alone.
 */
public class DomainReference implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public String description;

    DomainReference() {
        //GWT serialisation
    }

    public DomainReference(final long id, final String name, final String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * Builds a new DomainId on each call, so callers must compare results with equals and not ==.
     */
    public DomainId getLogicalidentifier() {
        return new DomainId(id);
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof DomainReference && id == ((DomainReference) obj).id;
    }

    @Override
    public String toString() {
        return "DomainReference [id=" + id + ", name=" + name + ", description=" + description + "]";
    }
}
