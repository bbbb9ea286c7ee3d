/*
 * Holds a domain's id, name, description, agent tags and optional database connection overrides as
 * one serialisable value. The shorter constructors chain to the nine-argument one, filling in
 * empty strings and null database settings. Equality and hashing use only id, so two instances
 * with the same id but different names are equal, and two instances whose ids are both null are
 * also equal.
 */
package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class DomainDetails implements IsSerializable {

    public Long id; //allow null
    public String name; //allow null
    public String description; //allow null
    /**
     * Not marked as nullable; both shorter constructors set it to the empty string.
     */
    public String agentTags;
    public boolean usingDatabaseOverrides;
    public String databaseDriverClass; //allow null
    public String databaseUrl; //allow null
    public String databaseUsername; //allow null
    public String databasePassword; //allow null

    DomainDetails() {
        //GWT serialisation
    }

    /**
     * Gives an empty description and empty agent tags, no overrides and null connection fields.
     */
    public DomainDetails(final Long id, final String name) {
        this(id, name, "", false, null, null, null, null);
    }

    public DomainDetails(final Long id, final String name, final String description, final boolean usingDatabaseOverrides,
                         final String databaseDriverClass, final String databaseUrl, final String databaseUsername, final String databasePassword) {
        this(id, name, description, "", usingDatabaseOverrides, databaseDriverClass, databaseUrl, databaseUsername, databasePassword);
    }

    public DomainDetails(final Long id, final String name, final String description, final String agentTags, final boolean usingDatabaseOverrides,
                         final String databaseDriverClass, final String databaseUrl, final String databaseUsername, final String databasePassword) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.agentTags = agentTags;
        this.usingDatabaseOverrides = usingDatabaseOverrides;
        this.databaseDriverClass = databaseDriverClass;
        this.databaseUrl = databaseUrl;
        this.databaseUsername = databaseUsername;
        this.databasePassword = databasePassword;
    }

    /**
     * Returns null when id is null instead of wrapping it.
     */
    public DomainId getLogicalIdentifier() {
        if (id == null) {
            return null;
        } else {
            return new DomainId(id.longValue());
        }
    }

    /**
     * Unboxes id directly, so id must be set before calling; a null id throws
     * NullPointerException.
     */
    public DomainReference getDomainReference() {
        return new DomainReference(id.longValue(), name, description);
    }

    @Override
    public int hashCode() {
        // Starting from 1, the result is 31 plus the id hash, or just 31 when id is null.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DomainDetails other = (DomainDetails) obj;
        // Null ids equal each other and never equal a set id.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DomainDetails [id=" + id + ", name=" + name + ", description=" + description + ", agentTags=" + agentTags + ", usingDatabaseOverrides=" + usingDatabaseOverrides + ", databaseDriverClass=" + databaseDriverClass + ", databaseUrl=" + databaseUrl + ", databaseUsername=" + databaseUsername + ", databasePassword=" + databasePassword + "]";
    }

}
