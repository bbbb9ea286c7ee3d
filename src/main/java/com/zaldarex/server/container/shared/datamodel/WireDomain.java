/*
 * Carries a domain between client and server as a bean. The constructors fix the id and the name,
 * and setters fill in the description and the database connection settings. The id is a boxed
 * Long, so a domain without a database id can travel with null. Equality and hashing use only that
 * id, so any two domains with a null id compare equal.
 */
package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The older wire form of a domain: id (null while unknown), name, description and the database
 * it overrides the default with. Equality goes by id alone.
 */
public class WireDomain implements IsSerializable {

    private Long id;
    private String name;
    private String description;
    /**
     * Nothing in this class ties the four database fields to this flag, and changing the flag
     * leaves those fields as they are.
     */
    private boolean usingDatabaseOverrides;
    private String databaseDriverClass;
    private String databaseUrl;
    private String databaseUsername;
    private String databasePassword;

    WireDomain() {
        //GWT serialisation
    }

    /**
     * Accepts a null id, for a domain that has no database id yet.
     */
    public WireDomain(final Long id, final String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Boxes a primitive id, so a domain built this way always has a non-null id.
     */
    public WireDomain(final long id, final String name) {
        this(Long.valueOf(id), name);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public void setDatabasePassword(final String databasePassword) {
        this.databasePassword = databasePassword;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof WireDomain && (id == null ? ((WireDomain) obj).id == null : id.equals(((WireDomain) obj).id));
    }

    @Override
    public String toString() {
        // Leaves out the description and all database settings, including the password.
        return "WireDomain [id=" + id + ", name=" + name + "]";
    }
}
