/*
 * Wraps a user name, with no roles attached. Hashing, equality and toString all use the name, and
 * a null name equals only another null name.
 */
package com.zaldarex.server.container.shared.datamodel;

import java.io.Serializable;

/**
 * A user named by id alone, without roles.
 */
public class UserId implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    UserId() {
        //GWT serialisation
    }

    public UserId(final String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof UserId && (name == null ? ((UserId) obj).name == null : name.equals(((UserId) obj).name));
    }

    @Override
    public String toString() {
        // Returns the bare name, which is null when none was set.
        return name;
    }
}
