package com.zaldarex.server.container.shared.datamodel;

import java.io.Serializable;

/**
 * A role is identified solely by its id string. The ids "admin" and "user" are the ones the
 * credentials files have always held.
 */
public class Role implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Role SERVER_ADMIN = new Role("admin");
    public static final Role USER = new Role("user");
    public static final Role DOMAIN_ADMIN = new Role("domainAdmin");
    public static final Role API_USER = new Role("apiUser");

    private static final Role[] ROLES = { SERVER_ADMIN, USER, DOMAIN_ADMIN, API_USER };

    private String id;

    Role() {
        //GWT serialisation
    }

    private Role(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the role with the given id (surrounding blanks ignored), or null when no role has it.
     */
    public static Role fromString(final String id) {
        for (Role role : ROLES) {
            if (id != null && role.id.equals(id.trim())) {
                return role;
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Role && (id == null ? ((Role) obj).id == null : id.equals(((Role) obj).id));
    }

    @Override
    public String toString() {
        return id;
    }
}
