/*
 * Identifies an environment by its DomainId and its name, which is what EnvironmentReference
 * reduces to. Both parts take part in hashing and equality, and null in either part matches only
 * null.
 */
package com.zaldarex.server.container.shared.datamodel;

import java.io.Serializable;

/**
 * The logical identifier of an environment: its domain and its name.
 */
public class EnvironmentId implements LogicalIdentifier<EnvironmentReference>, Serializable {

    private static final long serialVersionUID = 1L;

    public DomainId domainId;
    public String name;

    EnvironmentId() {
        //GWT serialisation
    }

    public EnvironmentId(final DomainId domainId, final String name) {
        this.domainId = domainId;
        this.name = name;
    }

    public EnvironmentId(final long domainId, final String name) {
        // Wraps a raw database id in a DomainId, so equality still goes through DomainId.equals.
        this(new DomainId(domainId), name);
    }

    @Override
    public int hashCode() {
        // Combines the two parts with the multiplier 31: domain id 1 and name "a" give 31*1 + 97 =
        // 128.
        return 31 * (domainId == null ? 0 : domainId.hashCode()) + (name == null ? 0 : name.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof EnvironmentId)) {
            return false;
        }
        final EnvironmentId other = (EnvironmentId) obj;
        return (domainId == null ? other.domainId == null : domainId.equals(other.domainId))
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public String toString() {
        return "EnvironmentId [domainId=" + domainId + ", name=" + name + "]";
    }
}
