/*
 * Holds an environment's settings without its domain, so callers must pass the owning
 * DomainDetails to build an EnvironmentId or EnvironmentReference from it. The shorter
 * constructors delegate to the three-argument one and leave the base environment and the lock null
 * when they are not given. Hashing and equality use the name only, so environments in different
 * domains that share a name are equal here.
 */
package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An environment's name, the environment it is based on (null for none) and its lock (null while
 * unlocked). Equality goes by name.
 */
public class EnvironmentDetails implements IsSerializable {

    public String name;
    public EnvironmentReference baseEnvironment;
    public EnvironmentLock lock;

    EnvironmentDetails() {
        //GWT serialisation
    }

    public EnvironmentDetails(final String name) {
        this(name, null, null);
    }

    public EnvironmentDetails(final String name, final EnvironmentLock lock) {
        this(name, null, lock);
    }

    public EnvironmentDetails(final String name, final EnvironmentReference baseEnvironment, final EnvironmentLock lock) {
        this.name = name;
        this.baseEnvironment = baseEnvironment;
        this.lock = lock;
    }

    public String getName() {
        return name;
    }

    /**
     * Throws NullPointerException when domain is null, because the domain's identifier is read
     * first.
     */
    public EnvironmentId getLogicalIdentifier(final DomainDetails domain) {
        return new EnvironmentId(domain.getLogicalIdentifier(), name);
    }

    /**
     * Passes the held base environment through as it is, so the returned reference shares that
     * object.
     */
    public EnvironmentReference getEnvironmentReference(final DomainDetails domain) {
        return new EnvironmentReference(domain.getDomainReference(), baseEnvironment, name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof EnvironmentDetails
                && (name == null ? ((EnvironmentDetails) obj).name == null : name.equals(((EnvironmentDetails) obj).name));
    }

    @Override
    public String toString() {
        return "EnvironmentDetails [name=" + name + ", baseEnvironment=" + baseEnvironment + ", lock=" + lock + "]";
    }
}
