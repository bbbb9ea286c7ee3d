package com.zaldarex.server.container.shared.datamodel;

import java.io.Serializable;

/**
 * An environment by its domain and name, with the reference of the environment it is based on
 * (null for none). Equality goes by domain and name.
 */
public class EnvironmentReference implements Serializable {

    private static final long serialVersionUID = 1L;

    public DomainReference domain;
    public EnvironmentReference baseEnvironment;
    public String name;

    EnvironmentReference() {
        //GWT serialisation
    }

    public EnvironmentReference(final DomainReference domain, final EnvironmentReference baseEnvironment, final String name) {
        this.domain = domain;
        this.baseEnvironment = baseEnvironment;
        this.name = name;
    }

    public EnvironmentId getLogicalIdentifier() {
        return new EnvironmentId(domain.getLogicalidentifier(), name);
    }

    @Override
    public int hashCode() {
        return getLogicalIdentifier().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof EnvironmentReference && getLogicalIdentifier().equals(((EnvironmentReference) obj).getLogicalIdentifier());
    }

    @Override
    public String toString() {
        return "EnvironmentReference [domain=" + domain + ", baseEnvironment=" + baseEnvironment + ", name=" + name + "]";
    }
}
