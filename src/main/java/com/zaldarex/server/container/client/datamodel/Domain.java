/*
 * Holds a domain's editable name, description and database connection settings, plus an id,
 * password and environment list fixed by the constructor. Identity rests on the id alone: equals
 * and hashCode read only it, so two instances with different names but the same id count as equal
 * in sets and maps. getLogicalIdentifier wraps the id in a new DomainId on each call.
 */
package com.zaldarex.server.container.client.datamodel;

import com.zaldarex.server.container.shared.datamodel.DomainId;

import java.util.List;

/**
 * Client-side view of a domain with its database settings and environments.
 */
public class Domain {
    private final long id;
    private String name;
    private String description;
    private boolean usingDatabaseOverrides;
    private String databaseDriverClass;
    private String databaseUrl;
    private String databaseUsername;
    private final String databasePassword;
    /**
     * Null while the environments are not known.
     */
    private final List<Environment> environments;

    /**
     * The id arrives as a boxed Long and is unboxed into the primitive field, so passing null
     * throws a NullPointerException here.
     */
    public Domain(final Long id, final String name, final String description, final boolean usingDatabaseOverrides,
            final String databaseDriverClass, final String databaseUrl, final String databaseUsername,
            final String databasePassword, final List<Environment> environments) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.usingDatabaseOverrides = usingDatabaseOverrides;
        this.databaseDriverClass = databaseDriverClass;
        this.databaseUrl = databaseUrl;
        this.databaseUsername = databaseUsername;
        this.databasePassword = databasePassword;
        this.environments = environments;
    }

    public long getId() {
        return id;
    }

    public DomainId getLogicalIdentifier() {
        return new DomainId(id);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public boolean isUsingDatabaseOverrides() {
        return usingDatabaseOverrides;
    }

    public void setUsingDatabaseOverrides(final boolean usingDatabaseOverrides) {
        this.usingDatabaseOverrides = usingDatabaseOverrides;
    }

    public String getDatabaseDriverClass() {
        return databaseDriverClass;
    }

    public void setDatabaseDriverClass(final String databaseDriverClass) {
        this.databaseDriverClass = databaseDriverClass;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public void setDatabaseUrl(final String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    public String getDatabaseUsername() {
        return databaseUsername;
    }

    public void setDatabaseUsername(final String databaseUsername) {
        this.databaseUsername = databaseUsername;
    }

    public String getDatabasePassword() {
        return databasePassword;
    }

    public List<Environment> getEnvironments() {
        return environments;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits as Long.hashCode does. For example, id 5 gives 5, while
        // id 4294967296 (2^32) gives 1 because its high half is XORed onto the low half.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(final Object obj) {
        // Uses instanceof, so a subclass instance with the same id equals this one, and null is
        // never equal.
        return obj instanceof Domain && ((Domain) obj).id == id;
    }

    @Override
    public String toString() {
        // Returns the name, which is null if the constructor was given null.
        return name;
    }
}
